/*
 * Builds and draws one scrolling list screen that shows either the app's name and version text or
 * the top-ten score list. The constructor wraps the version text and calls layoutRows to fix the
 * title bar and list geometry. buildAbout or buildScores then picks the line buffer, measures its
 * height into total and sets the starting scrollOffset. paintMenu draws from that offset and moves
 * it up one pixel on each call. The back key returns to the main screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scrolling text screen. While showingAbout is true it shows the app name and version lines. After
 * buildScores it shows the top 10 scores followed by footerLines.
 */
public class AboutScreen {
    /**
     * Static, so each new instance overwrites the wrapped lines shared by all instances.
     */
    public static String[] lines;
    public boolean        showingAbout = true;
    public int            rowHeight;
	public int            titleBottom, headerY, titleY;
	public int            listHeight, listTop, selectionY;
    /**
     * Entries starting with '-' become half-height separator rows; empty strings still take a full
     * row.
     */
    public String[] footerLines = { "", "", "-", "", "" };
    /**
     * Ten score rows followed by the five footer entries, 15 slots in all.
     */
    public String[] items = new String[10 + footerLines.length];
    public String         separator = "\n\n\n-\n\n\n";
    public String[]       lineBuffer;
    /**
     * scrollOffset is added to selectionY to place the first row; total is the buffer height from
     * measureItems and bounds the scroll wrap.
     */
    public int            scrollOffset, total;
    public boolean        scrolling = true;
    public int            textHeight;
    
	public AboutScreen () {
	    String appName = SHMidlet.instance.getAppProperty ("MIDlet-Name");
	    String version =  SHMidlet.instance.getAppProperty ("MIDlet-Version");

	    if (version == null) {
	        // A missing version property still gives a version line.
	        version = "0.0.0"; 
	    }
	    // Build the version line
        String  line = Sprites.getText(9) + "v" + version + separator;

	    // Prefix the app name
	    if ((appName != null) && (appName.length() > 0)) {
            line = appName + "\n\n" + line;
        }

        // Wrapped to the screen width minus one side margin on each side.
        lines = Fonts.instance.wrapText(line, Sprites.screenWidth - Constants.sideMargin * 2);

        textHeight = Fonts.charHeight;
        // A character height of 11 is laid out as 9.
        if (textHeight == 11) {
            textHeight = 9;
        }


        // Rows are one and a half text heights, rounded down: a text height of 9 gives 9 + 4 = 13.
        rowHeight = textHeight + textHeight / 2;

        // layoutRows reads textHeight and rowHeight, so both must be set first.
        layoutRows();
	}

    public void buildAbout() {
        showingAbout = true;

        int row;

        measureItems (lines);
        row = listHeight;

        // Starting two rows above the bottom of the list makes the text enter from below and
        // scroll up.
        scrollOffset = row - rowHeight * 2;

        lineBuffer = lines;
    }

    public void buildScores() {
        int i;

        for (i = 0; i < 10; i++) {
            items[i] = HighScores.names[i] + " - " + HighScores.scores[i];
        }

        // Ten rows measured as one text height plus nine row steps: with text height 9 and row 13
        // that is 126 pixels, so a list 126 pixels high or less scrolls.
        int totalHeight = textHeight + 9 * rowHeight;
        scrolling = (totalHeight >= listHeight);

        // Copy into final array
        for (int c = 0; c < footerLines.length; c++) {
            // i is 10 after the loop, so the footer fills items[10] to items[14].
            items[i + c] = footerLines[c];
        }

        // Length calculation.
        showingAbout = false;
        measureItems (items);

        int row;
        if (scrolling) {
            row = listHeight;

            scrollOffset = row - rowHeight * 2 ;
        } else {
            // Centred in the list: with listTop 25, listHeight 200 and totalHeight 126 the first
            // row is drawn at 25 + 100 - 63 = 62, because the non-scrolling branch of paintMenu
            // uses scrollOffset as the row y directly.
            scrollOffset = listTop + listHeight / 2;
            scrollOffset -= totalHeight / 2;
        }
        
        lineBuffer = items;
    }
    
    public void measureItems (String[] menuItems) {
        // Separator entries count half a row and every other entry, empty ones included, counts a
        // full row; with rowHeight 13, four text lines and one separator give 52 + 6 = 58.
        total = 0;
        for (int i = 0; i < menuItems.length; i++) {
            if ((menuItems[i].length() > 0) &&
                (menuItems[i].charAt(0) == '-')) {
                total += (rowHeight / 2);
            } else {
                total += rowHeight;
            }
        }
    }

    public void layoutRows() {
        // The first pass sums five paddings and the title text, and listHeight is what remains
        // above the soft keys. With padding 4, text height 9 and row 13 the second pass gives
        // headerY 4, titleY 9, listTop 25 and selectionY 39, so the list ends one padding above
        // the soft keys.
        int y = 0;
        
        y += Constants.padding;
        y += Constants.padding;
        y += textHeight; // Height of title text
        y += Constants.padding;
        
        y += Constants.padding;
        y += Constants.padding;

		// Used as the height of the title bar fill in paintMenu, not as a y position.
		titleBottom = Constants.padding + textHeight + Constants.padding;

        listHeight = Sprites.screenHeight - Sprites.softKeyHeight - y;

        y = 0;
        y += Constants.padding;

        headerY = y;
        y += Constants.padding;
        titleY = y + 1;
        y += textHeight;

        y += Constants.padding;
		y += Constants.padding;

        listTop = y;

        // First row starts just inside list
		selectionY = y + rowHeight + 1;
	}



    public void paintMenu(Graphics g) {

        Sprites.drawBackground(g);

		String title;

        // A strip padding minus 2 pixels high at the very top is painted in the background colour.
        int headerHeight = Constants.padding - 2;

        g.setColor(Sprites.backgroundColour);
		g.fillRect (0, 0, Sprites.screenWidth, headerHeight);

		int y = headerY;

        g.setColor (Sprites.titleColour);
		g.fillRect (0, y, Sprites.screenWidth, titleBottom);
    
		if (showingAbout) {
            title = Sprites.getText(6);
		} else {
		    title = Sprites.getText(7);
		}
        
        Sprites.drawText (g, title, Sprites.centerX, titleY, 
                   0, true);

        g.setColor (Sprites.backgroundColour);
        g.fillRect (0, listTop - Constants.padding / 2, 
                    Sprites.screenWidth,
                    listHeight + Constants.padding);

        // Background for the list
		g.setColor (Sprites.barColour);
		g.fillRect(0, listTop,  Sprites.screenWidth, listHeight);
	
        // Render list items from current position, top to bottom.
		int currentY = selectionY + scrollOffset;

        // This local headerY shadows the field and marks the list's first row (listTop + 1), which
        // stays covered.
        int headerY = selectionY - rowHeight;
		int footerY = listTop + listHeight - rowHeight;

        // The about text always scrolls; the score list scrolls only when buildScores found it at
        // least as tall as the list.
        if ((showingAbout) || (scrolling)) {
            // Up to two passes over the buffer, with the index taken modulo its length, so a
            // second copy follows the first; the loop stops once a row would start below footerY.
            for (int i = 0; 
                 (i < 2 * lineBuffer.length) && (currentY <= footerY); 
                 i++) {
                int c = i % lineBuffer.length;

                // Check whether this is really a line of text
                if ((lineBuffer[c].length() > 0) &&
                    (lineBuffer[c].charAt(0) == '-')) {
                    // Horizontal separator line
                    if (currentY > headerY) {
                        Sprites.resetClip (g);
                        
                        g.setColor (0xffffff);
                        g.drawLine (Sprites.screenWidth / 4, currentY, 
                                    Sprites.screenWidth * 3 / 4, currentY);
                    }

                    // Separators advance half a row, matching measureItems, so total equals the
                    // drawn height of one copy.
                    currentY = currentY + (rowHeight / 2);
                } else {

                    if (currentY > headerY) {
                        // Line of text, render if we're visible enough.
                        Fonts.instance.drawTextCentered (g, lineBuffer[c], Sprites.centerX, 
                                     currentY, 0);
                    }

                    currentY = currentY + rowHeight;
                }

            }

            // Update scroll position
            scrollOffset--;

            // Wrap around when entire thing is scrolling
            if (scrollOffset < -total) {
                // At -total the second copy's first row reaches selectionY, where the first copy
                // started at offset 0, so resetting to 0 looks continuous.
                scrollOffset = 0;
            }
        } else {
            // Everything fits, render the list without scrolling.
            int rowY = scrollOffset;
            int i;
            // Only the ten score rows are drawn here; the footer entries are not shown when the
            // list fits.
            for (i = 0; i < 10; i++) {
                int c = i % lineBuffer.length;

                Fonts.instance.drawTextCentered (g, lineBuffer[c], Sprites.centerX, 
                             rowY, 0);
                rowY += rowHeight;
            }
        }
        
        if ((showingAbout) || (scrolling)) {
            // Cover the rows above and below the list
            Sprites.resetClip (g);
		
            // Painting the first and last rows in the list colour hides rows that are only partly
            // inside the list.
            g.setColor (Sprites.barColour);
            g.fillRect (0,headerY, 
                        Sprites.screenWidth, rowHeight);

            g.fillRect (0,footerY, 
                        Sprites.screenWidth, rowHeight);
        }

		Sprites.instance.drawSoftKeys(g, "", Sprites.getText (25));

    }

    public void onSoftKey(int keyCode, int gameAction) {
        // Only the back key is handled; showMainScreen(false) sets AppCore.pendingAction to 6.
        if (keyCode == Constants.backKey) {
            AppCore.instance.showMainScreen(false);
            return;
        }

    }
}
