/*
 * Shared helper for a small phone game that loads images and text resources, wraps text to a pixel
 * width, keeps a small on-screen log and reads device settings into global constants. The
 * constructor stores itself in the static instance field, which logMemory checks before copying
 * messages into the log; logMemory runs from loadImage and the text loaders. loadDeviceData chains
 * loadTextArray, stripComments and parseIntOrDefault to fill Constants, then builds the sound
 * volume table and the icon clip rectangles from those values.
 */
import java.io.InputStream;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AppUtils {
	
	private static Random random;
	private static Image blankImage;
	public static int logSize = 100;
	/**
	 * Ring buffer of wrapped log lines; logIndex is the next slot written and wraps back to 0 at
	 * logSize.
	 */
	public static String[] logLines = new String[logSize];
	public static int logIndex = 0;
	public static AppUtils instance;
	private static String urlSafeChars = "-_.!~*'()\"";
	
	public AppUtils() {
		instance = this;
		initRandom();
	}
	
	/**
	 * The ring length is recomputed on every call from the screen height at 15 pixels per line,
	 * minus one, e.g. a height of 208 gives 208 / 15 - 1 = 12 lines. Zero sizes fall back to 176 x
	 * 208.
	 */
	public void addLogLine(String s) {
		int wrapHeight =  GameMainCanvas.screenHeight;
		if(wrapHeight == 0) wrapHeight = 208;
		logSize =  (wrapHeight / 15) - 1;
		Font font = Font.getFont(0, 0, 8);
		int wrapWidth =  GameMainCanvas.screenWidth;
		if(wrapWidth == 0) wrapWidth = 176;
		String[] split = wrapText(font, s, wrapWidth);
		for(int i = 0; i < split.length; i++) {
			AppUtils.logLines[AppUtils.logIndex] = split[i];
			AppUtils.logIndex++;
			if(AppUtils.logIndex >= logSize) AppUtils.logIndex = 0;
		}
	}
	
	public void initRandom() {
		Date now = new Date();
		random = new Random(now.getTime());
	}
	
	/**
	 * One 2 x 2 image is created on first use and the same instance is returned afterwards.
	 */
	public Image getBlankImage() {
		if(blankImage == null) blankImage = Image.createImage(2, 2);
		return blankImage;
	}
	
	/**
	 * Tries up to three times, forcing garbage collection before each attempt and pausing 83 ms
	 * after each failure, so a load that fails for lack of memory gets another chance. If all
	 * three attempts fail, the shared blank image is returned, so callers never receive null.
	 */
	public Image loadImage(String path) {
		Image returnImage = null;
		boolean loaded = false;
		for(int i = 0; i < 3; i++) {			
			// Load image 
			logMemory("Loading Image: " + path + " ------------------------");
			System.gc();			
			try {
				returnImage = Image.createImage(path);
				System.out.println("Loaded image: " + path);				
				loaded = true;
				break;
			} catch (Exception e) {
				returnImage = null;
				System.out.println("Problem loading " + path + " image. ****************");					
				System.out.println("Exception: " + e);
				try {
					Thread.sleep(83L);
				} catch (InterruptedException e2) {
					// Do nothing
				}
			}
		}
		
		if(!loaded) returnImage = getBlankImage();
		
		// Report loading stats
		System.gc();		
		int maxFreeMem = (int) Runtime.getRuntime().freeMemory();
		logMemory("Free mem now: " + maxFreeMem);
		return returnImage;
	}

	/**
	 * Casting the long millisecond count to int keeps only its low 32 bits, so the value wraps and
	 * can be negative.
	 */
	public int getTimeMillis() {
		Date now = new Date();
		return (int) now.getTime();
	}
	
	/**
	 * Splits text into lines no wider than wrapWidth, breaking at the last space or newline seen.
	 * With 6-pixel characters and a width of 20, "ab cd" reaches 24 pixels at 'c', is cut at the
	 * space into "ab", and resumes at that space, giving "ab" and " cd".
	 */
	public String[] wrapText(Font font, String textIn, int wrapWidth) {
		int lineCount = 0;
		int charWidth = 0;
		char c;
		Vector stringVect = new Vector();
		int size = textIn.length();

		int startPos = 0;
		int linePos = 0;
		int curMaxWidth = 0;
		int i = 0;
		while (true) {
			if ((curMaxWidth > wrapWidth) || (i >= size)) {
				// If no break point was seen since the line started, the line is cut at the
				// current character. A single long word is therefore split rather than looping
				// forever. A newline at the start of a line ends it empty.
				if (i >= size || (linePos == startPos && textIn.charAt(linePos) != '\n'))
					linePos = i;

				stringVect.addElement(textIn.substring(startPos, linePos));
				lineCount++;

				if (i >= size) {
					String[] strArray = new String[stringVect.size()];
					for (int j = 0; j < stringVect.size(); j++) {
						strArray[j] = (String) stringVect.elementAt(j);
					}
					return strArray;
				}

				// The next line starts at the break character itself. A space is measured again and
				// stays at the start of the following line; a newline is skipped.
				if (textIn.charAt(linePos) == '\n') linePos++;
				startPos = linePos;
				curMaxWidth = 0;
				i = startPos;
			}

			c = textIn.charAt(i);

			if (c == '\n') {
				// A newline counts as a full line width, so it forces a break as soon as anything
				// stands before or after it.
				charWidth = wrapWidth;
			} else {
				charWidth = font.charWidth(c);
			}
			if (c == ' ' || c == '\n')
				linePos = i;
			curMaxWidth += charWidth;
			i++;
		}
	}
	 
	/**
	 * Prints used and free heap in kilobytes, then the mark. The mark reaches the on-screen log
	 * only after an AppUtils has been constructed.
	 */
	public static void logMemory(String mark) {
		int maxMem = (int) Runtime.getRuntime().totalMemory() / 1024;
		int freeMem = (int) Runtime.getRuntime().freeMemory() / 1024;

		System.out.println((maxMem - freeMem) + ":" + freeMem + " " + mark);
		if(instance != null) {
			instance.addLogLine(mark);
		}
	}
	
	/**
	 * Reads the resource one byte at a time and turns each byte into one char. Each '\n' closes a
	 * string, carriage returns and tabs are dropped, and a character matching newLineChar becomes
	 * '\n' inside the string. End of stream also closes a string, so "abc\n" yields "abc" and an
	 * empty string. A missing resource makes the read throw, and null is returned.
	 */
	public Vector loadTextVector(String extrasFile, Object handler, char newLineChar) {
		try {
			Vector mystring = new Vector();
			StringBuffer buf = new StringBuffer();
			InputStream is = handler.getClass().getResourceAsStream(extrasFile);
			byte[] bchar = new byte[1];
			char c;
			int bytesRead;

			do {
				// Read a byte
				bytesRead = is.read(bchar);
				// Convert to a string and check for newline
				c = (char) bchar[0];
				if ((bytesRead == -1) || (c == '\n')) {
					mystring.addElement(buf.toString());
					buf = new StringBuffer();
				}
				if (bytesRead != -1) {
					if (!(c == '\n') && !(c == '\r')
							&& !(c == '\t')) {
						if (c == newLineChar)
							buf.append('\n');
						else
							buf.append(c);
					}
				}
			} while (bytesRead != -1);
			is.close();
			return mystring;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("loadTextFileToStringArray: " + extrasFile + " not found.");
			return null;
		}
	}
	
	/**
	 * "12" gives 12; null or non-numeric text gives def.
	 */
	public int parseIntOrDefault(String str, int def) {		
		int num = 0; 
		try {
			num = Integer.parseInt(str);
		} catch (Exception e) {
			return def;
		}
		return num;
	}
	
	/**
	 * clip holds source x, source y, width and height. For {16, 0, 16, 16} drawn at (40, 10), the
	 * clip covers 40..55 and the image is placed at (24, 10), so source pixels 16..31 appear
	 * there.
	 */
	public void drawClipped(Graphics gfx, Image img, int x, int y, int[] clip) {
		gfx.setClip(x, y, clip[2], clip[3]);
		gfx.drawImage(img, (x - clip[0]), (y - clip[1]), Graphics.TOP | Graphics.LEFT);
	}

	public String[] loadTextArray(String extrasFile, Object handler, char newLineChar) {
		try {
			Vector mystring = new Vector();
			StringBuffer buf = new StringBuffer();
			InputStream is = handler.getClass().getResourceAsStream(extrasFile);
			byte[] bchar = new byte[1];
			char c;
			int bytesRead;

			do {
				// Read a byte
				bytesRead = is.read(bchar);
				// Convert to a string and check for newline
				c = (char) bchar[0];
				if ((bytesRead == -1) || (c == '\n')) {
					mystring.addElement(buf.toString());
					buf = new StringBuffer();
				}
				if (bytesRead != -1) {
					if (!(c == '\n') && !(c == '\r')
							&& !(c == '\t')) {
						if (c == newLineChar)
							buf.append('\n');
						else
							buf.append(c);
					}
				}
			} while (bytesRead != -1);
			is.close();

			String[] helpStrings = new String[mystring.size()];
			for (int i = 0; i < mystring.size(); i++) {
				helpStrings[i] = (String) mystring.elementAt(i);
			}

			return helpStrings;
		} catch (Exception e) {
			e.printStackTrace();
			logMemory("loadTextFileToStringArray: " + extrasFile + " not found.");
			return null;
		}
	}
	
	/**
	 * Cuts each line in place at its first "//" and trims the rest, e.g. "12 // soft left" becomes
	 * "12"; lines without "//" are not trimmed.
	 */
	public void stripComments(String[] data) {
		/* Check data for comments */
		int x;
		for(int e = 0; e < data.length; e++) {
			logMemory(e + ": " + data[e]);
			
			x = data[e].indexOf("//");
			if(x >= 0) {
				data[e] = data[e].substring(0, x).trim();
			}
		}
	}
	
	public void loadDeviceData() {		
		logMemory("LoadDeviceData -----------------------------------------");
		String[] phoneData = loadTextArray("device.txt", SHMidlet.instance, '\u00ac');
		if(phoneData == null) {
			logMemory("devicedata: vector was null");
			return;
		}
		
		logMemory("Got: " + phoneData.length + " lines");
		stripComments(phoneData);
		// Values that are not valid ints are left defaulted to 0
		Constants.softLeftKey = parseIntOrDefault(phoneData[0], 0);
		Constants.softRightKey = parseIntOrDefault(phoneData[1], 0);
		Constants.selectKey = parseIntOrDefault(phoneData[20], 0);
		Constants.upKey = parseIntOrDefault(phoneData[21], 0);
		Constants.downKey = parseIntOrDefault(phoneData[4], 0);
		Constants.leftKey = parseIntOrDefault(phoneData[5], 0);
		Constants.rightKey = parseIntOrDefault(phoneData[6], 0);
		Constants.aButtonKey = parseIntOrDefault(phoneData[7], 0);
		Constants.bButtonKey = parseIntOrDefault(phoneData[8], 0);
		Constants.backKey = parseIntOrDefault(phoneData[9], 0);
		Constants.altBackKey = parseIntOrDefault(phoneData[10], 0);
		Constants.starKey = parseIntOrDefault(phoneData[11], 0);
		Constants.poundKey = parseIntOrDefault(phoneData[12], 0);
		Constants.xMax = parseIntOrDefault(phoneData[13], 0);
		logMemory("Device.X_MAX: " + Constants.xMax);
		Constants.yMax = parseIntOrDefault(phoneData[14], 0);
		Constants.layoutLeft = parseIntOrDefault(phoneData[15], 0);
		Constants.layoutTop = parseIntOrDefault(phoneData[16], 0);
		Constants.layoutRight = parseIntOrDefault(phoneData[17], 0);
		Constants.layoutBottom = parseIntOrDefault(phoneData[18], 0);
		Constants.iconSize = parseIntOrDefault(phoneData[19], 0);
		Constants.screenWidth = parseIntOrDefault(phoneData[2], 0);
		Constants.screenHeight = parseIntOrDefault(phoneData[3], 0);
		Constants.lowVolume = parseIntOrDefault(phoneData[22], 0);
		Constants.mediumVolume = parseIntOrDefault(phoneData[23], 0);
		Constants.highVolume = parseIntOrDefault(phoneData[24], 0);
		
		// Slot 0 of volumes holds offVolume, and slots 1 to 3 hold the low, medium and high
		// levels.
		SoundManager.volumes = new int[] { SoundManager.offVolume, Constants.lowVolume, Constants.mediumVolume, Constants.highVolume };

		// The icon sheet is laid out in iconSize squares. The block and gem rectangles point at
		// the same second cell.
		Sprites.heartClip = new int[] {0, 0, Constants.iconSize, Constants.iconSize };
		Sprites.blockClip = new int[] {Constants.iconSize, 0, Constants.iconSize, Constants.iconSize };
		Sprites.gemRect = new int[] {Constants.iconSize, 0, Constants.iconSize, Constants.iconSize };
		logMemory("~LoadDeviceData -----------------------------------------");
	}
}
