import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen and drawing helper: screen size, the texts, text and panel drawing, soft-key labels,
 * the tile strip, and the state screens that AppCore paints. GameMainCanvas.initScreen creates the
 * one instance.
 */
public class Sprites {
    public static Sprites instance;

    public static int screenWidth, screenHeight, canvasWidth, canvasHeight, centerX, centerY;
    public static int lineGap, softKeyHeight, panelHeight;
    public static int[] heartClip, blockClip, gemRect;

    public static String[] texts;
    public static String[] pageTexts, optionLabels, levelNames, volumeNames;

    public static final int backgroundColour = 0xDEE5ED;
    public static final int panelColour = 0x5463AB;
    public static final int barColour = 0x2A4F83;
    public static final int titleColour = 0xFF0000;

    /**
     * The tile strip: one row of iconSize cells.
     */
    public Image iconSheet;

    /**
     * Frames drawn since reset(); dialogs open over the first openFrames of them.
     */
    public int openStep;
    public static final int openFrames = 4;

    public Sprites() {
        instance = this;
        // The screen size is copied once here, so GameMainCanvas must already hold it when this
        // object is created.
        screenWidth = canvasWidth = GameMainCanvas.screenWidth;
        screenHeight = canvasHeight = GameMainCanvas.screenHeight;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
    }

    /**
     * Loading step 1: the texts and the tile strip.
     */
    public static void load() {
        // instance is used to find the resource, so the constructor must have run. texts.txt needs
        // at least 94 lines, because the slices cover 70 to 72, 73 to 81, 82 to 89 and 90 to 93.
        texts = AppUtils.instance.loadTextArray("/texts.txt", instance, '|');
        pageTexts = slice(70, 3);
        optionLabels = slice(73, 9);
        levelNames = slice(82, 8);
        volumeNames = slice(90, 4);
        instance.iconSheet = AppUtils.instance.loadImage("/tiles.png");
    }

    public static String[] slice(int from, int count) {
        String[] part = new String[count];
        // A null texts, as from a missing file, throws a NullPointerException here. Too few lines
        // throw an index exception.
        System.arraycopy(texts, from, part, 0, count);
        return part;
    }

    /**
     * Loading step 4: the layout that depends on the font.
     */
    public void initScreen() {
        // Soft-key text is drawn 3 px into the bar, so the extra 4 px leave a small margin above
        // and below the line.
        softKeyHeight = Fonts.lineHeight + 4;
        panelHeight = softKeyHeight;
    }

    public static String getText(int i) {
        return texts[i];
    }

    /**
     * Centred text; colour 0 is white and 1 is black.
     */
    public static void drawText(Graphics g, String s, int x, int y, int colour, boolean flag) {
        Fonts.instance.drawTextCentered(g, s, x, y, colour);
    }

    /**
     * Left-aligned text.
     */
    public static void drawText(Graphics g, String s, int x, int y, int colour) {
        Fonts.instance.drawText(g, s, x, y, colour);
    }

    /**
     * Centred text on a dark box of its own, so that it reads on any background.
     */
    public static void drawTextBox(Graphics g, String s, int x, int y, int anchor, boolean flag) {
        int w = Fonts.stringWidth(s) + Constants.textPad * 2;
        g.setColor(barColour);
        // The box adds textPad on each side and 2 px above and below the text line. With textPad
        // 4, a 40 px string gets a 48 px box.
        g.fillRect(x - w / 2, y - 2, w, Fonts.lineHeight + 4);
        drawText(g, s, x, y, 0, flag);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawBackground(Graphics g) {
        resetClip(g);
        g.setColor(backgroundColour);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public void reset() {
        openStep = 0;
    }

    /**
     * A full-width panel from y, h high.
     */
    public void drawPanel(Graphics g, int y, int h, boolean flag) {
        resetClip(g);
        g.setColor(panelColour);
        g.fillRect(0, y, screenWidth, h);
        g.setColor(barColour);
        // drawRect covers one pixel more than its size, so width and height less one keep the
        // outline inside the fill.
        g.drawRect(0, y, screenWidth - 1, h - 1);
    }

    /**
     * A panel centred on the screen that grows to height h over the frames after reset(). Returns
     * false while it is still opening.
     */
    public boolean drawDialog(Graphics g, int h, boolean flag) {
        if (openStep < openFrames) {
            openStep++;
        }
        // With h 60, the heights on the first four calls are 15, 30, 45 and 60, and true is
        // returned from the fourth call on. Only reset() starts the opening again.
        int height = h * openStep / openFrames;
        drawPanel(g, centerY - height / 2, height, flag);
        return openStep >= openFrames;
    }

    public void drawSoftKeys(Graphics g, String left, String right) {
        resetClip(g);
        int y = screenHeight - softKeyHeight;
        g.setColor(barColour);
        g.fillRect(0, y, screenWidth, softKeyHeight);
        drawText(g, left, 2, y + 3, 0);
        Fonts.instance.drawTextRight(g, right, screenWidth - 2, y + 3, 0);
    }

    public void drawTitle(Graphics g, String s) {
        resetClip(g);
        g.setColor(titleColour);
        g.fillRect(0, 0, screenWidth, softKeyHeight);
        drawText(g, s, centerX, 3, 0, true);
    }

    public void clearKeys() {
        GameMainCanvas.instance.setSoftKeys("", "");
    }

    /**
     * A dialog of text lines, centred on the screen, once it has opened.
     */
    public void drawLines(Graphics g, String[] lines) {
        int h = Fonts.lineHeight * (lines.length * 2 + 1);
        // These screens draw their text only once the dialog has fully opened, so reset() must be
        // called when one of them begins.
        if (!drawDialog(g, h, true)) {
            return;
        }
        int y = centerY - h / 2 + Fonts.lineHeight;
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], centerX, y, 0, true);
            y += Fonts.lineHeight * 2;
        }
    }

    public void drawOverlay(Graphics g) {
        drawLines(g, new String[] { getText(19) });
    }

    public void drawLoading(Graphics g) {
        drawBackground(g);
        drawText(g, getText(2), centerX, centerY, 1, true);
    }

    public void drawLevelIntro(Graphics g, int level) {
        drawBackground(g);
        // Levels are counted from 0 and shown from 1.
        drawLines(g, new String[] { getText(36) + " " + (level + 1) });
    }

    public void drawCrash(Graphics g) {
        drawLines(g, new String[] { getText(10), getText(21) + AppCore.instance.player.lives });
    }

    public void drawLevelEnd(Graphics g, int state, int secondsLeft, int targetCount) {
        drawLines(g, new String[] { getText(11), getText(14) + targetCount, getText(12) + secondsLeft,
                getText(13) + AppCore.instance.player.scoreAccum });
    }

    public void drawUnlock(Graphics g) {
        drawLines(g, new String[] { getText(36) + " " + (AppCore.instance.board.level + 1), getText(15) });
    }

    public void drawGameOver(Graphics g) {
        drawLines(g, new String[] { getText(16), getText(13) + AppCore.instance.player.scoreAccum });
    }

    public void drawGameComplete(Graphics g) {
        drawLines(g, new String[] { getText(17), getText(13) + AppCore.instance.player.scoreAccum });
    }

    public void drawSaving(Graphics g) {
        drawBackground(g);
        drawText(g, getText(18), centerX, centerY, 1, true);
    }
}
