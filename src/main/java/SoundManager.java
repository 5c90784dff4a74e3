/**
 * Plays five named sounds through one shared MidiSfxPlayer. queueSound records a request that
 * update, run each frame by the canvas, plays later, while playNow plays at once. A sound file is
 * loaded only when the wanted id differs from lastSound. stopAll resets lastSound to -1, so the
 * next play reloads. Each sound's volume comes from the music or sfx level through the volumes
 * table.
 */
public class SoundManager {
	public static SoundManager instance;
    public static final String[] soundNames = new String[] {"sfx_intro", "sfx_died", "sfx_won", "sfx_highscore", "sfx_pickup"};
    private MidiSfxPlayer player;
    public static int offVolume = 0;
    public int requestedSound = -1;
    public int playingSound = -1;
    public int queuedSound = -1;
    public int sfxVolume = 2;
    public int musicVolume = 2;
    
	/**
	 * Maps a volume level 0..3 to a player volume. Entry 0 is offVolume, so level 0 is
	 * silent.
	 */
	public static int[] volumes = new int[] { offVolume, Constants.lowVolume, Constants.mediumVolume, Constants.highVolume };
    
    public int lastSound = -1;

	public SoundManager() {
		instance = this;
        AppUtils.logMemory("Sound Manager initialising...");

		player = new MidiSfxPlayer();
		player.load(soundNames[0]);
		lastSound = -1;
	}

	public void update() {
		if (requestedSound == -1) {
			return;
		}
		
		if(lastSound!=requestedSound) {
	        AppUtils.logMemory("New sound to play:" + requestedSound);
			loadSound(requestedSound);
		}

        AppUtils.logMemory("Playing:------------------------------");

		MidiSfxPlayer ps = getPlayer(requestedSound);
		ps.setVolume(getVolume(requestedSound));
		ps.play();
		lastSound = requestedSound;
		requestedSound = -1;

	}

	/**
	 * Sounds 0 and 3 follow the music level, and sounds 1, 2 and 4 follow the sfx level. An
	 * unknown id, or a level that fails to index the table, returns 3.
	 */
	public int getVolume(int sound) {
		try {
			switch (sound) {
			case 0: // sfx_intro
			case 3: // sfx_highscore
				AppUtils.logMemory("volumeByType Music: " + volumes[musicVolume]);
				return volumes[musicVolume];
			case 1: // sfx_died
			case 2: // sfx_won
			case 4: // sfx_pickup
				AppUtils.logMemory("volumeByType SFX: " + volumes[sfxVolume]);
				return volumes[sfxVolume];
			default:
				AppUtils.logMemory("EEEEEEEEEEEEEEEEEK. Default max sound.");
				break;
			}
			return 3;
		} catch(Exception ex) {
			return 3;
		}
	}

	public synchronized void stopAll() {
        player.stop();
        player.currentFile = "d";
        lastSound = -1;
	}

	public void queueSound(int sid) {
		// A level of 0 maps to offVolume, so the request is dropped and any earlier request is
		// left in place.
		if (getVolume(sid) == 0) {
            AppUtils.logMemory("Play - not playing - volume is off");
			return;
		}
		

        AppUtils.logMemory("Sound Manager: Play: " + sid + " -------------------------------");

		requestedSound = sid;
	}

	public void playNow(int sid) {
		if (getVolume(sid) == 0) {
            AppUtils.logMemory("PlayImmediate - not playing - volume is off");
			return;
		}
		// As in update(): the shared player holds the last sound loaded, so a different one is
		// loaded first.
		if(lastSound!=sid) {
			loadSound(sid);
		}
		MidiSfxPlayer ps = getPlayer(sid);
		ps.setVolume(getVolume(sid));
		ps.play();
		lastSound = sid;
	}

	public void loadSound(int sid) {
        AppUtils.logMemory("init: " + sid);
		player.load(soundNames[sid]);
		lastSound = sid;
		player.setVolume(getVolume(sid));
	}

	public MidiSfxPlayer getPlayer(int sid) {
		// a single player is shared by all sounds
		return player;
	}

	public void setSoundsEnabled(boolean b) {
		// Turning sound off zeroes both levels without saving. Turning it on raises both to 3 only
		// if both were 0, then saves.
		if (b == false) {
			AppUtils.logMemory("Set all sounds to OFF");
			sfxVolume = 0;
			musicVolume = 0;
			return;
		}
		AppUtils.logMemory("Set all sounds to ON");
		if (sfxVolume == 0 && musicVolume == 0) {
			AppUtils.logMemory("Both sounds were previously off, setting to medium.");
			sfxVolume = 3;
			musicVolume = 3;
		}
		Persistence.instance.save();
	}

}
