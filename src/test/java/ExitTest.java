/*
 * Walks the exit question twice. First FIRE on the default "no" goes from 45 back to the menu
 * (21); then RIGHT and the left soft key confirm yes and end the loop.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Game.start();
        Game.toMenu();
        Game.choose(TitleScreen.exitEntry);
        assertEquals(45, Game.core.state);
        Game.press(Game.FIRE);
        assertEquals(21, Game.core.state);
        Game.choose(TitleScreen.exitEntry);
        Game.press(Game.RIGHT, Game.SOFT_LEFT);
        assertTrue(Game.canvas.stopping);
        // Polls for up to 100 × 20 ms for the loop to stop.
        for (int i = 0; i < 100 && Game.canvas.running; i++) {
            Thread.sleep(20);
        }
        assertFalse(Game.canvas.running);
    }
}
