/*
 * Plays rounds on the shared headless game. Before each test a fresh game starts from the menu and
 * runs until the snake moves (state 26). Tests then set Snake, GameGrid or AppCore fields directly
 * to reach a case quickly. At the starting speed the head moves one cell every two frames, which
 * press and moveToColumn rely on. States checked include 27 after a crash, 25 on respawn, 28 after
 * the last target and 41 for the high-score table.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A round: steering, eating, walls, lives, pickups, the timer, winning, and the in-game menu.
 */
public class RoundTest {
    static AppCore core;
    static Snake snake;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        core = Game.core;
    }

    @Before
    public void newGame() throws Exception {
        Game.toRound();
        snake = core.player;
        assertEquals(26, core.state);
    }

    /** Moves straight on until the head reaches that column. */
    static void moveToColumn(int column) {
        // Checks every two frames, one cell per check, so a faster snake could pass the column and
        // never stop.
        while (snake.xs[0] != column) {
            Game.frames(2);
        }
    }

    @Test
    public void steersEatsAndGrows() {
        int x = snake.xs[0];
        // The snake starts on row 10 heading right.
        assertEquals(10, snake.ys[0]);
        Game.press(Game.DOWN);
        assertEquals(x, snake.xs[0]);
        assertEquals(11, snake.ys[0]);
        Game.frames(2);
        Game.press(Game.RIGHT);
        moveToColumn(12);

        // The target at (12, 12) was the only one in its zone.
        assertEquals(100, snake.scoreAccum);
        // One target gave 100 points and raised targetLength to 4. On a 20×20 grid of 5-cell
        // zones, cell (12, 12) lies in zone 12 / 5 = 2 on both axes.
        assertEquals(4, snake.targetLength);
        assertEquals(15, core.board.remaining);
        assertEquals(0, GameGrid.cells[12][12]);
        assertEquals(0, GameGrid.zoneCounts[2][2]);
        int[] pixel = new int[1];
        // Samples the board buffer one pixel inside tile (10, 10), the first cell of zone (2, 2):
        // 10 * 8 + 1 = 81 with 8 px tiles.
        core.board.buffer.getRGB(pixel, 0, 1, 10 * 8 + 1, 10 * 8 + 1, 1, 1);
        assertEquals(0xF4B6C2, pixel[0] & 0xFFFFFF);
        Game.frames(2);
        // The body catches up with targetLength over the following frames.
        assertEquals(4, snake.length);
    }

    @Test
    public void cannotTurnBackIntoItsBodyAndWrapsAtTheEdge() {
        // LEFT is the reverse of the current heading and is ignored.
        Game.press(Game.LEFT);
        assertEquals(Snake.RIGHT, snake.direction);
        // Column 19 is the last of 20, and two more frames wrap the head to 0 without a crash.
        moveToColumn(19);
        Game.frames(2);
        assertEquals(0, snake.xs[0]);
        assertEquals(26, core.state);
    }

    @Test
    public void hittingAWallCostsALifeAndRespawns() {
        // Heading up from row 10, the head crashes at row 6 and one of three lives is lost. FIRE
        // then respawns the snake at (10, 10) in state 25.
        Game.press(Game.UP);
        while (core.state == 26) {
            Game.frames(1);
        }
        assertEquals(27, core.state);
        assertEquals(6, snake.ys[0]);
        assertEquals(2, snake.lives);
        Game.press(Game.FIRE);
        assertEquals(25, core.state);
        assertEquals(10, snake.xs[0]);
        assertEquals(10, snake.ys[0]);
    }

    @Test
    public void runningIntoItsOwnBodyCostsALife() {
        // A targetLength of 10 grows the body over 16 frames, and the down, left, up turns run the
        // head back into it.
        snake.targetLength = 10;
        Game.frames(16);
        Game.press(Game.DOWN);
        Game.frames(2);
        Game.press(Game.LEFT);
        Game.press(Game.UP);
        Game.frames(3);
        assertEquals(27, core.state);
        assertEquals(2, snake.lives);
    }

    @Test
    public void slideEffectTurnsAsideInsteadOfCrashing() {
        // With effectTimer set, the same run at the wall keeps state 26 and all three lives.
        snake.effectTimer = 100;
        Game.press(Game.UP);
        Game.frames(12);
        assertEquals(26, core.state);
        assertEquals(6, snake.ys[0]);
        assertEquals(3, snake.lives);
    }

    @Test
    public void lastLifeEndsTheGameThenNameEntryOrTable() throws Exception {
        // A score equal to the tenth slot goes to name entry through 35 and 37.
        snake.scoreAccum = HighScores.scores[9];
        snake.lives = 1;
        Game.press(Game.UP);
        Game.frames(12);
        assertEquals(27, core.state);
        Game.press(Game.FIRE);
        assertEquals(35, core.state);
        Game.press(Game.FIRE);
        assertEquals(37, core.state);

        // A score below the lowest visible slot goes straight to the table.
        Game.toRound();
        // One point less skips to the table. A 1 placed ahead of the head on row 10 crashes the
        // last life.
        snake.scoreAccum = HighScores.scores[9] - 1;
        snake.lives = 1;
        GameGrid.cells[10][snake.xs[0] + 1] = 1;
        Game.frames(4);
        Game.press(Game.FIRE, Game.FIRE);
        assertEquals(41, core.state);
    }

    @Test
    public void eachPickupHasItsEffectAndMessage() {
        // A preview from the in-game options leaves another sound in the shared player.
        SoundManager.instance.sfxVolume = 2;
        core.options.adjustSfx(1);
        SoundManager.instance.update();
        // Pickup cell values -2 to -7 each show levelNames[i + 1] and play the pickup sound.
        // Resetting targetLength and the timer each pass makes the checks independent.
        int[] kinds = { -2, -3, -4, -5, -6, -7 };
        for (int i = 0; i < kinds.length; i++) {
            snake.targetLength = 6;
            core.timeLeftMs = 70000;
            int score = snake.scoreAccum;
            GameGrid.cells[snake.ys[0]][snake.nextX(snake.xs[0], Snake.RIGHT)] = kinds[i];
            Game.frames(2);
            assertEquals(Sprites.levelNames[i + 1], core.statusText);
            assertEquals("sfx_pickup.mid", SoundManager.instance.getPlayer(4).currentFile);
            assertEquals(0, GameGrid.cells[snake.ys[0]][snake.xs[0]]);
            switch (kinds[i]) {
            case -2: assertEquals(3, snake.getSpeed()); break;
            case -3: assertEquals(score + 100, snake.scoreAccum); assertEquals(7, snake.getSpeed()); break;
            case -4: assertEquals(3, snake.targetLength); break;
            case -5: assertEquals(6, snake.moveSpeed); break;
            case -6: assertTrue(core.timeLeftMs > 89000 && core.timeLeftMs <= 90000); break;
            case -7: assertTrue(snake.effectTimer >= 99); break;
            }
        }
        // addTime alone raises 40000 to 70000 ms.
        core.timeLeftMs = 40000;
        core.addTime();
        assertEquals(70000, core.timeLeftMs);

        // A 100-point target takes 9950 past 10000 and adds a fourth life, with levelNames[7] as
        // the message.
        snake.scoreAccum = 9950;
        GameGrid.cells[snake.ys[0]][snake.nextX(snake.xs[0], Snake.RIGHT)] = -1;
        Game.frames(2);
        assertEquals(4, snake.lives);
        assertEquals(Sprites.levelNames[7], core.statusText);
    }

    @Test
    public void timerRunningOutCostsALife() {
        // With 1 ms left, the timer expires within two frames and costs a life.
        core.timeLeftMs = 1;
        Game.frames(2);
        assertEquals(27, core.state);
        assertEquals(2, snake.lives);
    }

    @Test
    public void winningALevelAddsTheBonusShowsThePictureAndUnlocksTheNext() throws Exception {
        // Eating the last target gives 28, and three FIREs reach 31. There the remaining seconds
        // turn into score at 10 points each, one per frame, reaching 32. FIRE leads to 33 and the
        // left soft key to 34, which unlocks and saves level 1.
        LevelPicker.maxLevel = 0;
        Game.eatLastTarget();
        assertEquals(28, core.state);
        int seconds = core.secondsLeft;
        int score = snake.scoreAccum;
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(31, core.state);
        Game.frames(seconds + 2);
        assertEquals(32, core.state);
        assertEquals(score + 10 * seconds, snake.scoreAccum);
        Game.press(Game.FIRE);
        assertEquals(33, core.state);
        Game.press(Game.SOFT_LEFT);
        assertEquals(34, core.state);
        assertEquals(1, LevelPicker.maxLevel);
        LevelPicker.maxLevel = 0;
        Persistence.instance.load();
        assertEquals(1, LevelPicker.maxLevel);
        // Level 1 then starts on its own, and cell (2, 2) holds a target.
        assertTrue(Game.waitFor(23, 3000));
        assertEquals(1, core.board.level);
        assertTrue(Game.waitFor(24, 3000));
        assertEquals(-1, GameGrid.cells[2][2]);
    }

    @Test
    public void winningTheSeventhLevelCompletesTheGame() throws Exception {
        // Level 6 is the last. Winning it with a qualifying score passes 33 and 36 to name entry,
        // 37.
        Game.toRound(6);
        snake.scoreAccum = HighScores.scores[9];
        Game.eatLastTarget();
        Game.press(Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE, Game.FIRE);
        assertEquals(33, core.state);
        Game.press(Game.FIRE);
        assertTrue(Game.waitFor(36, 3000));
        Game.press(Game.FIRE);
        assertEquals(37, core.state);
    }

    @Test
    public void inGameMenuSetsSoundShowsHelpQuitsAndResumes() throws Exception {
        OptionsMenu menu = core.options;
        // The left soft key opens the in-game popup, and the head stays still while it is open.
        Game.press(Game.SOFT_LEFT);
        assertTrue(core.inPopup);
        int x = snake.xs[0];
        Game.frames(4);
        assertEquals(x, snake.xs[0]);

        SoundManager.instance.sfxVolume = 1;
        // RIGHT raises sfx from 1 to 2, and DOWN moves to option 1.
        Game.press(Game.RIGHT);
        assertEquals(2, SoundManager.instance.sfxVolume);
        Game.press(Game.DOWN, Game.LEFT);
        assertEquals(1, menu.selectedOption);

        // Help opens from the popup, and the right soft key returns there, then closes the popup
        // so the snake moves again.
        Game.press(Game.DOWN, Game.FIRE);
        assertTrue(core.inHelp);
        Game.press(Game.RIGHT);
        assertEquals(1, core.help.currentPage);
        Game.press(Game.SOFT_RIGHT);
        assertFalse(core.inHelp);
        assertTrue(core.inPopup);

        Game.press(Game.SOFT_RIGHT);
        assertFalse(core.inPopup);
        Game.frames(4);
        assertTrue(snake.xs[0] != x);

        // Hidden mid-round, the game shows the menu on return.
        Game.canvas.hideNotify();
        assertTrue(core.inPopup);

        // The fourth row asks to quit. FIRE on the default stays in the round, while RIGHT then
        // FIRE confirms and returns to the menu.
        Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        assertTrue(menu.showingSubScreen);
        Game.press(Game.FIRE);
        assertTrue(core.inPopup);
        assertEquals(26, core.state);
        Game.press(Game.FIRE, Game.RIGHT, Game.FIRE);
        assertFalse(core.inPopup);
        assertEquals(21, core.state);
    }
}
