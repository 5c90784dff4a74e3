/*
 * Plays one MIDI sound effect at a time, loaded from a resource whose name is the given name plus
 * ".mid". load tears down any earlier player, then creates, realizes and prefetches a new one, and
 * play and stop act on whatever load last set up. play rewinds to the start before each start. The
 * stored volume is applied when a player is loaded and again on setVolume. Each state change is
 * awaited by polling every 10 ms for at most 250 ms instead of failing.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiSfxPlayer implements PlayerListener {
	private Player player = null;
	private VolumeControl volumeControl;
	/**
	 * Holds the loaded resource name including the ".mid" suffix, and is null once a player has
	 * been torn down.
	 */
	public String currentFile;
	public int volume = 100;
	
	public long mediaTime = 0;

	// Implement interface: PlayerListener
	public void playerUpdate(Player player, String event, Object eventData) {}
	  
	public MidiSfxPlayer() {
		
	}
	
	public void load(String name) {
		
		String fileName = name + ".mid";
		
		AppUtils.logMemory("SFX Device: Init: " + fileName);
		
		// A repeated load of the same name is skipped, so the already prefetched player is kept.
		if (fileName == null || !fileName.equals(currentFile)) {
			
			long startTime;
			// Stop current player
			if (player != null) {
				// Teardown runs stop, deallocate and close in that order, each in its own try, so
				// one failure does not skip the later steps.
				try  {
					if (player.getState() == Player.STARTED) {
						player.stop();
					}
				}
				catch (Exception e) {
					AppUtils.logMemory("Could not stop current sound: " + e);
				}
				try  {
					if (player.getState() != Player.CLOSED && player.getState() != Player.UNREALIZED) {
						player.deallocate();
					}
				}
				catch (Exception e) {
					AppUtils.logMemory("Could not deallocate current sound: " + e);
				}
				try  {
					player.close();
				}
				catch (Exception e) {
					AppUtils.logMemory("Could not close current sound: " + e);
				}
				// The deadline is now plus 250 ms, so with 10 ms sleeps the loop ends after about
				// 25 checks; after that the reference is dropped whatever its state.
				startTime = System.currentTimeMillis() + 250;
				// dont wait longer than 250 ms for the player to close
				while (player.getState() != Player.CLOSED) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
					if (System.currentTimeMillis() >= startTime) break;
				}
				currentFile = null;
				player = null;
			}
			
			if (fileName != null) {
				try {
					player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName), "audio/midi");
					player.realize();
					startTime = System.currentTimeMillis() + 250;
					// dont wait longer than 250 ms
					while (player.getState() != Player.REALIZED) {
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
						if (System.currentTimeMillis() >= startTime) break;
					}
					// The volume is applied only if realizing finished within the wait.
					if (player.getState() == Player.REALIZED) {
			    		VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			    		if (vc != null) {
			    			vc.setLevel(volume);
			    		}
					}
					player.prefetch();
					// dont wait longer than 250 ms
					startTime = System.currentTimeMillis() + 250;
					while (player.getState() != Player.PREFETCHED) {
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
						if (System.currentTimeMillis() >= startTime) break;
					}
					// currentFile is recorded even if prefetching timed out, so a later load of
					// the same name will not retry.
					currentFile = fileName;
				} catch (Exception e) {
					// On any failure the partly built player is closed and cleared, so play and
					// stop do nothing until a later load succeeds.
					AppUtils.logMemory("Player is null: " + e);
					if (player != null) player.close();
					player = null;
				}
			}
		}
	}

	public synchronized void play() {
		
		if (player != null) {
			long mt = 0;
			try {
				mt = player.getMediaTime();
			} catch (Exception e) {
				System.out.println("Exception on GetMediaTime. " + e);
			}
			
			// The player is rewound only when its position is past zero; if getMediaTime threw, mt
			// stays 0 and no rewind happens.
			try {
				if (mt > 0) {
					player.setMediaTime(0);
				}
			} catch (Exception e) {
				System.out.println("Exception on SetMediaTime." + e);
			}
			try {
				player.start();
	        } catch (Exception ex) {
	        }
		}
	}
	
	public synchronized void stop() {
		if (player != null) {
			try {
				if (player.getState() == Player.STARTED) {
					player.stop();
				}
			}
			catch (Exception e) {
				AppUtils.logMemory("Could not stop: " + e);
			}
		}
	}

	public void setVolume(int volume) {
		// The volume is stored before the control lookup, so a later load applies it even if no
		// player exists yet.
		this.volume = volume;
	    AppUtils.logMemory("setVolume: " + volume);
		// 0 == min 100 == max
	    try {
	    	volumeControl = (VolumeControl) player.getControl("VolumeControl");
	    } catch (Exception e) {
	    	AppUtils.logMemory("Error getting volume control: " + e);
	    }
	    if (volumeControl == null) {
	      System.out.println("Failed to create the VolumeControl");
	      return; //simply escape from this method
	    }
	    
	    try {
	      volumeControl.setLevel(volume);
	    }
	    catch (Exception e) {
	      System.out.println("Failed to set the Volume");
	    }
	}
}
