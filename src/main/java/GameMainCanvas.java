/*
 * Full-screen game canvas that runs the frame loop and forwards everything to AppCore. A thread
 * started from start() calls repaint at the interval that game.frameDelay() returns. Each paint
 * first runs update, which advances sounds, the soft-key delay, the frame counter and one game
 * tick, and then lets the game draw. Key events become game actions before reaching the game.
 * hideNotify pauses both the loop's repaints and the ticks, and showNotify resumes them. The game,
 * the canvas and the midlet are reached through static fields that other code reads.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameMainCanvas extends GameCanvas implements Runnable, CommandListener {


	public Display display;

	public static GameMainCanvas instance;
	public static SHMidlet midlet;
	
	/**
	 * Labels waiting to be applied once pendingDelay counts down to zero in update; a value of -1
	 * means nothing is pending, and commandAction ignores commands while the value is zero or
	 * more.
	 */
	public String pendingLeft = "";
	public String pendingRight = "";
	public int pendingDelay = -1;

	/**
	 * Default sizes used until initScreen replaces them with the real canvas size.
	 */
	public static int screenWidth = 512;

	public static int screenHeight = 512;
	public static int bufferHeight;


	public boolean started = false;
	public boolean running = false;
	public boolean paused = false;

	public int frameCount;

	public boolean stopping = false;

	public static long frameTime;

	public Image backBuffer;

	public static AppUtils logger;
	public static AppCore game;

	public static String debugText = "";
	public static boolean showDebug = false;

	public boolean ready;

	public String leftLabel = "";
	public String rightLabel = "";
	public Command leftCommand;
	public Command rightCommand;

	/**
	 * super(false) keeps key events flowing to keyPressed and keyReleased. The game is created
	 * last, so keyPressed's null check on game only matters during construction.
	 */
	public GameMainCanvas() {
		super(false);
		setFullScreenMode(true);
		AppUtils.logMemory("Canvas creator");

		instance = this;
		midlet = SHMidlet.instance;

		display = Display.getDisplay(midlet);

		AppUtils.logMemory("Softkeys: CUSTOM");

		game = new AppCore();
		AppUtils.logMemory("~Canvas creator");

	}

	/**
	 * Called once from update when frameCount reaches 3. Before that, screenWidth and screenHeight
	 * keep their defaults. The Sprites and AppUtils objects are built here, and loadDeviceData is
	 * reached through AppUtils.instance only after an AppUtils has been constructed.
	 */
	public void initScreen() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		bufferHeight = screenHeight;

		ready = true;
		AppUtils.logMemory("Canvas: " + screenWidth + " x " + screenHeight);

		instance = this;

		new Sprites();

		logger = new AppUtils();
		AppUtils.instance.loadDeviceData();
	}

	/**
	 * Because update runs first, every repaint advances the game by one tick before it is drawn.
	 * With a back buffer, the frame is drawn there and then copied to the screen; without one, it
	 * goes straight to the screen.
	 */
	public void paint(Graphics gp) {
		
		
		update();
		Graphics g;
		if (backBuffer != null) {
			g = backBuffer.getGraphics();
		} else {
			g = gp;
		}
		game.paint(g);
		
		// After initScreen, a 1-pixel black frame is drawn around the full screen.
		if (ready) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
		}

		// frameCount also rises in update. Starting from 0, the first paint takes it to 1 and then
		// 2, and the second paint's update reaches 3, which triggers initScreen.
		frameCount++;

		
		if (backBuffer != null) {
			gp.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		// When a back buffer is used, g is the buffer, so this bar reaches the screen only with
		// the next frame's copy.
		if (showDebug) {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth - 1, 15);

			g.setColor(0xFFFFFF);
			g.drawString(debugText, Sprites.canvasWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
		}
	}


	public void keyPressed(int keyCode) {

		// A code equal to the negated soft key constant is folded into the positive constant, so
		// the game sees one value for each soft key.
		if (keyCode == -Constants.softRightKey) {
			keyCode = Constants.softRightKey;
		}
		if (keyCode == -Constants.softLeftKey) {
			keyCode = Constants.softLeftKey;
		}

		int kc = 0;
		try {
			// getGameAction can throw for a code with no game action; kc then stays 0 and the raw
			// code is still passed on.
			kc = getGameAction(keyCode);
		} catch (Exception e) {

		}
		if (game != null) {
			game.handleKey(keyCode, kc);
		}
	}
	
	/*
	 * Lifecycle events
	 */	
	public void hideNotify()
	{
        AppUtils.logMemory("*** HIDENOTIFY() ***");
		pause();
	}	
	
	public void showNotify() {
		onShow();
		resume();
	}
	
	public void onShow() {
	}
	
    /**
     * Stops all sounds and sets paused, which makes update skip game.tick and makes run skip
     * repaint; the game is then told to suspend.
     */
    public void pause()
    {
    	if(SoundManager.instance!=null) {
    		SoundManager.instance.stopAll();
    	}
        AppUtils.logMemory("Pausing.");
        paused = true;  
        game.suspend();
    }	
    
    public void resume() {
        AppUtils.logMemory("UNpausing.");
        paused = false;  
    }	

	public void keyReleased(int keyCode) {
		
		int kc = 0;
		try {
			// As in keyPressed: getGameAction can throw on unmapped codes; kc then stays 0.
			kc = getGameAction(keyCode);
		} catch (Exception e) {

		}
		game.handleKeyReleased(keyCode, kc);
	}

	public void startThread() {
		Thread thread = new Thread(this);
		thread.start();
	}

	public void update() {
		
		if(SoundManager.instance!=null) {
			SoundManager.instance.update();
		}

		// Example: pendingDelay 2 becomes 1 on this frame, then 0 on the next, and the pending
		// labels are applied exactly once.
		if(pendingDelay>0) {
			pendingDelay--;
			if(pendingDelay==0) {
				applySoftKeys(pendingLeft, pendingRight);
			}
		}
		
		frameCount++;
		if (frameCount<3) {
			return;
		}
		if (frameCount==3) {
			initScreen();
		}

		if (paused == false) {
			game.tick();
		}


	}

	public void run() {
		resume();
		
		// The running guard makes a second thread on this canvas return at once, so only one loop
		// runs.
		if (running == true)
			return;

		running = true;

		long lastTime = 0;
		
		while (stopping == false) {
			long startTime = System.currentTimeMillis();			
			
			// Milliseconds since the previous pass; on the first pass it is the whole clock value,
			// because lastTime starts at 0.
			frameTime = startTime - lastTime;
			lastTime = startTime;
			
			
			if (paused == false) {
				repaint();
				
				if (stopping) {
					midlet.quit();
				}
			}
			
			long endTime = System.currentTimeMillis();
			int sleepTime = (int) (endTime - startTime);
			
			// This local shadows the static frameTime and holds the target frame length. Example:
			// a delay of 50 and 12 ms of work gives a 38 ms sleep, and work that takes 50 ms or
			// more gives no sleep.
			int frameTime = game.frameDelay();
				
			try {
				if (sleepTime < frameTime) {
					Thread.sleep(frameTime - sleepTime);
				}
			} catch (Exception e) {
			}
		}
		running = false;
        AppUtils.logMemory("Exited main program loop, shutting down.");
		midlet.quit();
	}

	public void destroy() {
        AppUtils.logMemory("*** Canvas destroy ***");
        AppUtils.logMemory("*** ~Canvas destroy ***");
	}

	public void onHide() {
		
	}

	/**
	 * Makes this canvas the current display if it is not already, swallowing any exception. It
	 * starts the loop thread only on the first call and resumes on every call.
	 */
	public void start() {
        AppUtils.logMemory("Canvas STARTING");

		try {
			AppUtils.logMemory("1");
			Display d;

			d = Display.getDisplay(midlet);
			if (d == null) {
				AppUtils.logMemory("e == null");
			}
			Displayable c;
			c = d.getCurrent();
			if (c == null) {
				AppUtils.logMemory("d == null");
			}
			AppUtils.logMemory("2");
			if (c != this) {

				AppUtils.logMemory("3");
				if (d == null) {
					
			        AppUtils.logMemory("e == null");
				}
				if (this == null) {
					
			        AppUtils.logMemory("this is null");
				}

				AppUtils.logMemory("Set current...");
				d.setCurrent(this);
				AppUtils.logMemory("~Set current...");
				AppUtils.logMemory("4");
			}

		} catch (Exception e) {
			AppUtils.logMemory("5");
		}

		if (started == false) {
			AppUtils.logMemory("... for the first time.");
			startThread(); // only once, at the very beginning
			started = true;
		} else {
			AppUtils.logMemory("was already started.");
		}

		AppUtils.logMemory("7");
		resume();
		AppUtils.logMemory("8");
	}

	/*
	 * Soft keys
	 */
	public void commandAction(Command c, Displayable d) {
		
		String s = c.getLabel();
		// Commands are dropped while a soft-key change is pending. Otherwise the left and right
		// commands are replayed as soft key presses through keyPressed.
		if(pendingDelay >= 0) {
			return;
		}
		
        AppUtils.logMemory("COMMAND ACTION! " + s);

		if (c == leftCommand) {
			onHide();
			keyPressed(Constants.softLeftKey);
		} else if (c == rightCommand) {
			onHide();
			keyPressed(Constants.softRightKey);
		}

	}

	public void setSoftKeys(String left, String right) {
		
		// Once stopping is set, soft-key changes are ignored.
		if(stopping == true) {
			return;
		}
		
		applySoftKeys(left, right);
	}	

	/**
	 * A null label becomes an empty string. When the new pair equals the current pair the method
	 * returns early; otherwise it only stores the labels.
	 */
	public void applySoftKeys(String left, String right) {
		if (left==null) {left = "";}
		if (right==null) {right = "";}

		if(leftLabel.compareTo(left)==0 && rightLabel.compareTo(right)==0) {
			return;
		}
        AppUtils.logMemory("Set Soft Keys: [" + left + "] [" + right + "]");
        leftLabel = left;
        rightLabel = right;
	}

}
