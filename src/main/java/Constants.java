/**
 * Layout values for MicroEmulator's 176x220 full-screen canvas, and the key and device values that
 * AppUtils.loadDeviceData fills from device.txt.
 */
public class Constants {
    // Board: gridColumns x gridRows cells of tilePx, split into zoneColumns x zoneRows zones.
    public static int gridColumns = 20;
    public static int gridRows = 20;
    public static int zoneColumns = 4;
    public static int zoneRows = 4;
    /**
     * 20 cells of 8 px make a 160 px square board.
     */
    public static int tilePx = 8;

    // Text wraps at the screen width less two paddings, measured without the 1 px gap between
    // glyphs, so 13 keeps a wrapped line inside 176 px.
    public static int padding = 13;
    public static int sideMargin = 13;
    public static int gap = 2;
    public static int lineSpacingScale = 12;
    public static int margin = 0;
    public static int topPad = 0;
    public static int textPad = 4;
    public static int rightPad = 0;
    public static int hudBase = 0;
    public static int hudOffset = 0;
    public static int panelGap = 0;

    // Filled from device.txt.
    public static int softLeftKey, softRightKey, selectKey, backKey;
    public static int upKey, downKey, leftKey, rightKey;
    public static int aButtonKey, bButtonKey, altBackKey, starKey, poundKey;
    public static int xMax, yMax;
    public static int layoutLeft, layoutTop, layoutRight, layoutBottom;
    /**
     * Starts equal to tilePx and is replaced by element 19 of device.txt.
     */
    public static int iconSize = tilePx;
    public static int screenWidth, screenHeight;
    /**
     * These are defaults until loadDeviceData replaces them with elements 22 to 24.
     */
    public static int lowVolume = 30;
    public static int mediumVolume = 60;
    public static int highVolume = 100;
}
