/*
 * Drives one running game through Game's input helpers and checks name entry, the high-score
 * table, saving and reloading through Persistence, level unlocking, volume mapping, text wrapping
 * and wall shapes. Every test shares the core started once in start, and the table, level and
 * volume fields are static, so each test resets what it reads before asserting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Name entry, the high-score table, what is saved across a restart, and the rules under them.
 */
public class ScoresTest {
    /**
     * Set once in start and shared by every test, so state left by one test carries into the next.
     */
    static AppCore core;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        core = Game.core;
        Game.toMenu();
    }

    @Test
    public void nameEntryEditsConfirmsAndSavesTheName() throws Exception {
        // A fresh table puts 15000 at slot 3, between 16000 and 14000, as
        // scoresSortDescendingAndATieGoesAbove also shows.
        core.highScores.initTable();
        core.player.scoreAccum = 15000;
        core.showNameEntry();
        Game.frames(2);
        assertEquals(37, core.state);

        Game.press(Game.DOWN);                  // A -> B
        Game.press(Game.FIRE, Game.UP);         // second letter: blank -> '-'
        Game.press(Game.SOFT_RIGHT);            // delete it, back to the first
        assertEquals(0, core.highScores.selected);
        // The second letter starts blank, so two DOWN presses step it to B and buildName gives
        // "BB".
        Game.press(Game.RIGHT, Game.DOWN, Game.DOWN);
        assertEquals("BB", core.highScores.buildName());
        // Seven more confirmations keep the game in state 37; only the press after them ends
        // entry.
        for (int i = 0; i < 7; i++) {
            Game.press(Game.FIRE);
        }
        assertEquals(37, core.state);
        Game.press(Game.FIRE);
        // Waits for state 40, with 1000 as the limit, before reading the saved slot.
        assertTrue(Game.waitFor(40, 1000));
        assertEquals("BB", HighScores.names[3]);
        assertEquals(15000, HighScores.scores[3]);
        Game.press(Game.FIRE);
        assertEquals(41, core.state);

        // Overwriting the name in memory first means the load can only restore "BB" from saved
        // data.
        HighScores.names[3] = "X";
        Persistence.instance.load();
        assertEquals("BB", HighScores.names[3]);
    }

    @Test
    public void settingsUnlockedLevelsAndScoresSurviveARestart() throws Exception {
        SoundManager.instance.sfxVolume = 1;
        SoundManager.instance.musicVolume = 2;
        core.highScores.initTable();
        core.highScores.addScore("KEPT", 19999);
        // Starting from 0 makes checkMaxLevel(4) a raise, which is what gets stored.
        LevelPicker.maxLevel = 0;
        core.levelPicker.checkMaxLevel(4);

        // A restart: defaults back in memory, then the loading steps run again.
        SoundManager.instance.sfxVolume = SoundManager.instance.musicVolume = 3;
        LevelPicker.maxLevel = 0;
        // State 1 reruns loading, which ends in state 16, the sound question StartTest also
        // expects.
        core.setState(1);
        assertTrue(Game.waitFor(16, 5000));
        assertEquals(1, SoundManager.instance.sfxVolume);
        assertEquals(2, SoundManager.instance.musicVolume);
        assertEquals(4, LevelPicker.maxLevel);
        assertEquals("KEPT", HighScores.names[1]);
    }

    @Test
    public void scoresSortDescendingAndATieGoesAbove() {
        HighScores table = core.highScores;
        table.initTable();
        // Only a score that reaches the visible slot 9 asks for a name.
        assertFalse(table.isHighScore(HighScores.scores[9] - 1));
        assertTrue(table.isHighScore(HighScores.scores[9]));
        // 15000 is below 16000 at slot 2 and above 14000, so it lands at slot 3 and pushes 14000
        // to slot 4.
        table.addScore("NEW", 15000);
        assertEquals("NEW", HighScores.names[3]);
        assertEquals(16000, HighScores.scores[2]);
        assertEquals(14000, HighScores.scores[4]);
        // A score equal to slot 9 is placed at slot 9 itself, above the entry it ties.
        table.addScore("LOW", HighScores.scores[9]);
        assertEquals("LOW", HighScores.names[9]);
        assertEquals(HighScores.scores[9] - 1, HighScores.scores[10]);
    }

    @Test
    public void levelsOnlyUnlockUpwards() {
        LevelPicker.maxLevel = 2;
        // An equal or lower level returns false and leaves maxLevel alone; only 3, above 2,
        // returns true and raises it.
        assertFalse(core.levelPicker.checkMaxLevel(2));
        assertFalse(core.levelPicker.checkMaxLevel(1));
        assertTrue(core.levelPicker.checkMaxLevel(3));
        assertEquals(3, LevelPicker.maxLevel);
    }

    @Test
    public void volumeLevelsMapToPlayerVolumesAndOffDropsSounds() {
        SoundManager sound = SoundManager.instance;
        sound.sfxVolume = 0;
        sound.musicVolume = 1;
        assertEquals(0, sound.getVolume(2));
        assertEquals(Constants.lowVolume, sound.getVolume(0));
        // Presetting -1 shows that queueSound(1) leaves the request untouched while the sfx level
        // is 0.
        sound.requestedSound = -1;
        sound.queueSound(1);
        assertEquals(-1, sound.requestedSound);
        sound.sfxVolume = 3;
        assertEquals(Constants.highVolume, sound.getVolume(4));
        sound.queueSound(1);
        assertEquals(1, sound.requestedSound);
    }

    @Test
    public void textWrapsAtTheWidthAndAtLineBreaks() {
        Fonts font = Fonts.instance;
        int w = Fonts.charWidth;
        // With a width of 8 characters, "AAA BBB" (7) fits, but adding " CCC" would reach 11, so
        // CCC moves to a second line.
        String[] lines = font.wrapText("AAA BBB CCC", 8 * w);
        assertArrayEquals(new String[] { "AAA BBB", "CCC" }, lines);
        assertArrayEquals(new String[] { "AAA", "BBB" }, font.wrapText("AAA\nBBB", 80 * w));
        // Empty text gives null, not an empty array.
        assertNull(font.wrapText("", 10));
        // The debug log's wrap: a line after a newline starts after it, and two make a blank line.
        assertArrayEquals(new String[] { "AAA", "", "BBB CCC" },
                AppUtils.instance.wrapText(Font.getDefaultFont(), "AAA\n\nBBB CCC", 1000));
    }

    @Test
    public void wallsTakeTheirShapesFromTheirNeighbours() {
        GameGrid board = core.board;
        // setLevel has to come before loadLevel, which fills cells with the shapes derived from
        // neighbouring walls.
        board.setLevel(0);
        board.loadLevel();
        assertArrayEquals(new int[] { 14, 15, 15, 13 }, new int[] { GameGrid.cells[5][8], GameGrid.cells[5][9],
                GameGrid.cells[5][10], GameGrid.cells[5][11] });
        board.setLevel(2);
        board.loadLevel();
        assertEquals(8, GameGrid.cells[0][0]);
        assertEquals(13, GameGrid.cells[0][4]);
        assertEquals(11, GameGrid.cells[4][0]);
        assertEquals(9, GameGrid.cells[19][19]);
        assertEquals(16, GameGrid.cells[17][19]);
    }
}
