/*
 * Connects the MIDlet lifecycle to the game canvas: start, pause and destroy requests are passed
 * to GameMainCanvas, and quit runs destroyApp before telling the platform the app has ended.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// This is the main midlet
public class SHMidlet extends MIDlet {
    public SHMidlet () {
        System.out.println("SHBase creator...");
        // Set before the canvas is built, so code run during that construction can read app
        // properties through SHMidlet.instance.
        instance = this;
        // Make the actual game object.
        game = new GameMainCanvas();
    }

    public void startApp () throws MIDletStateChangeException {
        System.out.println("*** App started ***");
        // Tell our game to start
        game.start();
    }

    public void pauseApp () {
        System.out.println("*** App pause request ***");
        game.pause();
        this.notifyPaused();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        game.destroy();
        System.out.println("*** App destroyed ***");
    }

    public void quit() {
        try {
            // destroyApp runs before notifyDestroyed so the game is torn down first.
            this.destroyApp(false);
            this.notifyDestroyed();
        } catch (Exception e) {
            System.out.println("*** Exception exitting app ***");
            System.out.println(e);
        }
    }

    public GameMainCanvas game;
    public static SHMidlet instance;
}
