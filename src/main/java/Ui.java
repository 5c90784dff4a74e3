import javax.microedition.lcdui.Graphics;

/**
 * The flashing "new high score" line of the name-entry screen.
 */
public class Ui {
    public static Ui banner = new Ui();

    /**
     * For example, frames 0 to 3 use font 0, frames 4 to 7 use font 1, and frame 8 starts over.
     */
    public void drawText(Graphics g, int x, int y, String text, int frame) {
        // Switches between the white and the black font every four frames.
        Fonts.instance.drawText(g, text, x, y, (frame / 4) % 2);
    }
}
