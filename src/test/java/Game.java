import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts SHMidlet once per test JVM in MicroEmulator's headless mode, lets it load, then holds its
 * frame loop so that a test steps the game itself: keys through GameMainCanvas.keyPressed, frames
 * through AppCore.tick and AppCore.paint.
 */
public class Game {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static AppCore core;
    public static GameMainCanvas canvas;
    static Image screen;

    /**
     * Starts the MIDlet with the built descriptor's properties and waits for the sound question.
     */
    public static synchronized void start(String jad) throws Exception {
        // Only one MIDlet runs per JVM. A later call returns at once, whatever descriptor it
        // names.
        if (core != null) {
            return;
        }
        final String[] args = { "--usesystemclassloader", "--propertiesjad", jad, "SHMidlet" };
        // Headless.main runs on a thread of its own, so this thread is free to poll for the loaded
        // state.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(args);
            }
        }).start();
        long end = System.currentTimeMillis() + 30000;
        // Waits at most 30 seconds for the sound question, state 16. After a timeout, core may be
        // null or still loading.
        while ((AppCore.instance == null || AppCore.instance.state != 16) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        core = AppCore.instance;
        canvas = GameMainCanvas.instance;
        // The loop is held from here on, so only the test advances the game. The sleep gives the
        // loop time to see the pause.
        canvas.paused = true;
        Thread.sleep(300);
        // An off-screen image that stands in for the display as the target of each paint.
        screen = Image.createImage(Sprites.screenWidth, Sprites.screenHeight);
    }

    public static void start() throws Exception {
        start("target/snake-reveal.jad");
    }

    /**
     * One frame as the loop runs it: a tick, then a paint of the whole screen.
     */
    public static void frame() {
        core.tick();
        core.paint(screen.getGraphics());
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /**
     * Presses a key, then runs two frames so that a state it requests is in force.
     */
    public static void press(int... keys) {
        // Each key gets its own two frames, so with press(A, B) the state A asks for is in force
        // before B arrives.
        for (int k : keys) {
            canvas.keyPressed(k);
            frames(2);
        }
    }

    /**
     * Runs frames until the game is in the state, for at most the given milliseconds.
     */
    public static boolean waitFor(int state, int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // The state is checked after each frame. On timeout this returns false and leaves the
            // game in whatever state it reached.
            frame();
            if (core.state == state) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * From the sound question to the main menu.
     */
    public static void toMenu() throws InterruptedException {
        if (core.state == 16) {
            press(SOFT_LEFT, FIRE, FIRE);
        } else {
            // Clears every overlay flag first, so the main screen is not left hidden under a
            // popup, help or more games.
            core.inPopup = core.inHelp = core.inMoreGames = false;
            frames(1);
            core.showMainScreen(false);
            frames(2);
        }
    }

    /**
     * Moves the main-menu cursor to the entry with that label and selects it.
     */
    public static void choose(int entry) {
        core.menu.select(entry);
        press(FIRE);
    }

    /**
     * Starts a new game from the menu and runs it until the snake moves (state 26).
     */
    public static void toRound() throws InterruptedException {
        toMenu();
        choose(TitleScreen.playEntry);
        // State 24 comes before the snake moves. The two FIREs then take it on to state 26.
        waitFor(24, 3000);
        press(FIRE, FIRE);
    }

    /**
     * Starts level n of the campaign and runs it until the snake moves.
     */
    public static void toRound(int level) throws InterruptedException {
        core.startLevel(level, false);
        waitFor(24, 3000);
        press(FIRE, FIRE);
    }

    /**
     * Leaves one target on the board, puts it in front of the head and moves onto it.
     */
    public static void eatLastTarget() {
        // With one target left, eating this one ends the level. A cell value of -1 is a target.
        core.board.remaining = 1;
        GameGrid.cells[core.player.ys[0]][core.player.nextX(core.player.xs[0], Snake.RIGHT)] = -1;
        core.player.direction = Snake.RIGHT;
        frames(3);
    }
}
