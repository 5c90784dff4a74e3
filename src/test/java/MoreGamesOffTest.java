/*
 * Starts the game from src/test/resources/no-url.jad and checks that moreGamesEnabled is off and
 * the main menu holds no moreGamesEntry.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesOffTest {
    @Test
    public void noMoreGamesEntryWithoutTheUrl() throws Exception {
        Game.start("src/test/resources/no-url.jad");
        Game.toMenu();
        assertFalse(Game.core.moreGamesEnabled);
        for (int i = 0; i < Game.core.menu.entries.length; i++) {
            assertTrue(Game.core.menu.entries[i] != TitleScreen.moreGamesEntry);
        }
    }
}
