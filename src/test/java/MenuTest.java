/*
 * Drives the main menu on the shared headless game, which Game.start launches once for the class.
 * Before each test the game returns to the menu, state 21. Tests set static game state directly,
 * such as LevelPicker.maxLevel, the volumes and the high scores. They then press keys and check
 * state numbers, cursor positions and stored values.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu and the screens it opens: level select, options, help, high scores, about and
 * more games.
 */
public class MenuTest {
    static AppCore core;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        core = Game.core;
    }

    @Before
    public void menu() throws Exception {
        Game.toMenu();
        assertEquals(21, core.state);
    }

    @Test
    public void eachEntryOpensItsScreenAndBackReturns() {
        int[] entries = { TitleScreen.levelsEntry, TitleScreen.optionsEntry, TitleScreen.helpEntry,
                TitleScreen.scoresEntry, TitleScreen.aboutEntry, TitleScreen.exitEntry };
        // The state each entry above opens, matched by position.
        int[] states = { 22, 42, 43, 41, 44, 45 };
        for (int i = 0; i < entries.length; i++) {
            Game.choose(entries[i]);
            assertEquals(states[i], core.state);
            // Runs some frames on the open screen before backing out with the right soft key.
            Game.frames(5);
            Game.press(Game.SOFT_RIGHT);
            assertEquals(21, core.state);
        }
        // Back on the menu the cursor is expected on the first entry, so down, down, up lands on
        // index 1.
        Game.press(Game.DOWN, Game.DOWN, Game.UP);
        assertEquals(TitleScreen.levelsEntry, core.menu.entries[core.menu.selected]);
        // From index 1, two UPs wrap past the top to the last entry.
        Game.press(Game.UP, Game.UP);
        assertEquals(TitleScreen.exitEntry, core.menu.entries[core.menu.selected]);

        Game.choose(TitleScreen.playEntry);
        assertEquals(23, core.state);
        assertEquals(0, core.board.level);
    }

    @Test
    public void lockedLevelCannotBeChosenAndAnUnlockedOnePlaysAlone() throws Exception {
        // With maxLevel 1, FIRE on level 1 leaves the picker open in state 22.
        LevelPicker.maxLevel = 1;
        Game.choose(TitleScreen.levelsEntry);
        Game.press(Game.RIGHT);
        assertEquals(1, core.levelPicker.currentLevel);
        Game.press(Game.FIRE);
        assertEquals(22, core.state);
        // Two LEFTs from level 1 wrap past 0 to 6; RIGHT wraps back to 0, which the left soft key
        // starts alone.
        Game.press(Game.LEFT, Game.LEFT);
        assertEquals(6, core.levelPicker.currentLevel);
        Game.press(Game.RIGHT, Game.SOFT_LEFT);
        assertEquals(23, core.state);
        assertTrue(core.singleLevel);

        assertTrue(Game.waitFor(24, 3000));
        Game.press(Game.FIRE, Game.FIRE);
        Game.eatLastTarget();
        // After the last target, six FIREs step through the end screens to the menu, and maxLevel
        // is still 1.
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(21, core.state);
        assertEquals(1, LevelPicker.maxLevel);
    }

    @Test
    public void optionsCycleLevelsResetScoresOnYesAndSaveOnLeaving() {
        Game.choose(TitleScreen.optionsEntry);
        // RIGHT from 3 gives 0 and LEFT from 0 gives 3, so each volume cycles through 0–3. FIRE
        // steps forward like RIGHT.
        SoundManager.instance.sfxVolume = 3;
        Game.press(Game.RIGHT);
        assertEquals(0, SoundManager.instance.sfxVolume);
        Game.press(Game.LEFT);
        assertEquals(3, SoundManager.instance.sfxVolume);
        Game.press(Game.DOWN);
        SoundManager.instance.musicVolume = 0;
        Game.press(Game.LEFT);
        assertEquals(3, SoundManager.instance.musicVolume);
        Game.press(Game.FIRE);
        assertEquals(0, SoundManager.instance.musicVolume);

        HighScores.scores[0] = 99999;
        // FIRE on the reset row opens a confirmation. FIRE on its default answer keeps the scores,
        // while RIGHT then FIRE resets them, putting 20000 in the top slot.
        Game.press(Game.DOWN, Game.FIRE);
        assertTrue(core.options.showingSubScreen);
        Game.press(Game.FIRE);
        assertEquals(99999, HighScores.scores[0]);
        Game.press(Game.FIRE, Game.RIGHT, Game.FIRE);
        assertEquals(20000, HighScores.scores[0]);
        assertEquals(42, core.state);

        // Leaving the options saves them, so load overwrites the in-memory 1 with the saved 3.
        Game.press(Game.SOFT_RIGHT);
        assertEquals(21, core.state);
        SoundManager.instance.sfxVolume = 1;
        Persistence.instance.load();
        assertEquals(3, SoundManager.instance.sfxVolume);
        assertEquals(0, SoundManager.instance.musicVolume);
    }

    @Test
    public void helpPagesWrapBothWays() {
        Game.choose(TitleScreen.helpEntry);
        // There is one page more than pageTexts. LEFT from page 0 wraps to the last, RIGHT from
        // the last wraps to 0, and DOWN and FIRE each move one page forward.
        int pages = TextPager.pageCount;
        assertEquals(Sprites.pageTexts.length + 1, pages);
        Game.press(Game.LEFT);
        assertEquals(pages - 1, core.help.currentPage);
        Game.frames(12);
        Game.press(Game.RIGHT);
        assertEquals(0, core.help.currentPage);
        Game.press(Game.DOWN, Game.FIRE);
        assertEquals(2, core.help.currentPage);
    }

    @Test
    public void highScoreTableAndAboutShowTheirLines() {
        HighScores.names[0] = "ZED";
        Game.choose(TitleScreen.scoresEntry);
        // Table lines read "name - score"; the about text's first and third lines are compared
        // case-insensitively.
        assertEquals("ZED - " + HighScores.scores[0], core.about.lineBuffer[0]);
        Game.press(Game.SOFT_RIGHT);
        Game.choose(TitleScreen.aboutEntry);
        assertEquals("SNAKE REVEAL", core.about.lineBuffer[0].toUpperCase());
        assertEquals("RELEASE V1.0.0", core.about.lineBuffer[2].toUpperCase());
    }

    @Test
    public void moreGamesEntryOpensItsScreenAndBackCloses() {
        // The label comes from AppCore.moreGamesLabel. Choosing it sets inMoreGames while the
        // state stays 21, and the right soft key clears it.
        assertEquals("More games", core.menu.label(TitleScreen.moreGamesEntry));
        Game.choose(TitleScreen.moreGamesEntry);
        assertTrue(core.inMoreGames);
        Game.frames(3);
        assertEquals(21, core.state);
        Game.press(Game.FIRE);
        assertTrue(core.inMoreGames);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(core.inMoreGames);
    }
}
