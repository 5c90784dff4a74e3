/*
 * Checks the boot sequence: the game waits in state 16 for a sound choice, no sets both volume
 * levels to 0, yes after both were off sets both to 3, and FIRE then UP move through states 18, 19
 * and 21.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void loadsAsksForSoundThenShowsSplashesAndMenu() throws Exception {
        assertEquals(16, Game.core.state);

        // No: both levels off.
        Game.press(Game.LEFT, Game.SOFT_LEFT);
        assertEquals(0, SoundManager.instance.sfxVolume);
        assertEquals(0, SoundManager.instance.musicVolume);
        assertEquals(18, Game.core.state);

        // Asked again, yes: both were off, so both go to level 3.
        Game.core.setState(16);
        // Two frames let the question screen come up again before input.
        Game.frames(2);
        Game.press(Game.RIGHT, Game.FIRE);
        assertEquals(3, SoundManager.instance.sfxVolume);
        assertEquals(3, SoundManager.instance.musicVolume);

        assertEquals(18, Game.core.state);
        Game.press(Game.FIRE);
        assertEquals(19, Game.core.state);
        Game.press(Game.UP);
        assertEquals(21, Game.core.state);
    }
}
