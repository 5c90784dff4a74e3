/*
 * Paged help screen. The constructor wraps every page text to the canvas width minus padding and
 * computes one fixed layout tall enough for the longest page. The text pages are followed by one
 * last page of icons with labels. paint draws the panel, a page counter and the current page,
 * revealing one more line each frame through linesShown. onKey moves between pages with
 * wrap-around or leaves the help screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextPager {

	/**
	 * Layout line height: the font line height, with 11 treated as 8, raised to the icon sheet
	 * height if that is taller.
	 */
	public static int fontHeight;
	public int textTop;
	
	public int currentPage;
	public int linesShown;
	public int scrollY;
	public int imageY;
	public int pageLabelY;
	public int footerY;
	public int textY;
	public static String[][] pageLines;
	public static int pageCount;
	public int lineSpacing;
	public int iconX;
	public int blockHeight;
	public int totalHeight;

	public TextPager() {
		Sprites ui = Sprites.instance;
		fontHeight = Fonts.lineHeight;
		// a line height of 11 is laid out as 8
		if(fontHeight==11) {
			fontHeight = 8;
		}
		if (ui.iconSheet.getHeight() > fontHeight) {
			fontHeight = ui.iconSheet.getHeight();
		}

		pageLines = new String[Sprites.pageTexts.length][];
		// One extra page beyond the wrapped texts holds the icons.
		pageCount = Sprites.pageTexts.length + 1;

		int maxLines = 0;
		for (int i = 0; i < Sprites.pageTexts.length; i++) {
			pageLines[i] = Fonts.instance.wrapText(Sprites.pageTexts[i], Sprites.canvasWidth - (Constants.padding * 2));
			if(pageLines[i].length > maxLines) {
				maxLines = pageLines[i].length;
			}
		}
		
		int maxLabel = 0;
		for (int i = 0; i < Sprites.optionLabels.length; i++) {
			int w = Fonts.stringWidth(Sprites.optionLabels[i]);
			if(maxLabel<w) {
				maxLabel = w;
			}
		}
		// Centres a row made of a tile, padding and the widest label. Example: canvas 240, tile
		// 16, padding 4 and label 60 give a row width of 80, so x = 120 - 40 = 80.
		iconX = GameGrid.tileSize + Constants.padding + maxLabel;
		iconX = (Sprites.canvasWidth / 2) - (iconX / 2);
		
		// Example: a fontHeight of 10 with a scale of 15 gives 15 pixels between lines.
		lineSpacing = (fontHeight*Constants.lineSpacingScale)/10;

		int padding = Constants.gap;
		
		// Sized for the longest page plus one line, so every page uses the same panel height.
		maxLines = maxLines + 1;
		blockHeight = lineSpacing * maxLines;
		
		totalHeight += padding;
		totalHeight += fontHeight;
		totalHeight += padding;
		totalHeight += padding;
		totalHeight += padding;
		totalHeight += blockHeight;
		totalHeight += padding;
		

		int top = (Sprites.canvasHeight - Sprites.panelHeight) / 2;
		top = top - (totalHeight / 2);
		textTop = top;
		
		imageY = padding + fontHeight + padding;
		
		top = textTop;
		top += padding;
		
		pageLabelY = top+1;
		footerY = top + fontHeight + padding;
		footerY += padding;

		scrollY = padding + blockHeight + padding; 				
		
		textY = footerY + padding;
		textY+=1;

	}

	public void reset() {
		currentPage = 0;
		linesShown = 0;
		Sprites.instance.clearKeys();
	}

	public void paint(Graphics g) {
		Sprites ui = Sprites.instance;
		Sprites.drawBackground(g);

		int y = textTop;


		ui.drawPanel(g, y, (scrollY + imageY + fontHeight), true);
		
		Sprites.drawText(g, Sprites.getText(4) + " " + (currentPage + 1) + "/" + pageCount, Sprites.centerX, pageLabelY, 0, true);
		
		g.setColor(0x2A4F83);

		if (currentPage != (pageCount - 1)) {
			drawPageText(g);
		} else {
			drawPageIcons(g);
		}

		int border = Fonts.charWidth;
		int colBottom = (textY + blockHeight) - fontHeight;
		Sprites.drawText(g, "<", border, colBottom, 0, true);
		Sprites.drawText(g, ">", Sprites.canvasWidth - (Fonts.charWidth * 2), colBottom, 0, true);
		ui.drawSoftKeys(g, "", Sprites.getText(25));

		// linesShown counts frames since the page was entered and caps at 100; the draw loops show
		// one more line or icon per frame.
		if (linesShown < 100) {
			linesShown++;
		}
	}

	/*
	 * main info pages
	 */
	public int drawPageText(Graphics g) {
		int cx = Sprites.centerX;
		int y = textY;
		String[] pageText = pageLines[currentPage];

		for (int q = 0; (q < pageText.length && q < linesShown); q++) {
			Fonts.instance.drawTextCentered(g, pageText[q], cx, y, 0);
			y = y + lineSpacing;
		}

		return y;
	}

	/*
	 * last page: one icon from the icon strip per label
	 */
	public int drawPageIcons(Graphics g) {
		int x = iconX;
		int y = textY;

		// The last label gets no icon, and index 4 is skipped without moving y. Each icon clips to
		// one tile at x and draws the sheet shifted left by i + 2 tiles. Example: i = 0 shows the
		// sheet's third tile.
		for (int i = 0; (i < (Sprites.optionLabels.length - 1) && i < linesShown); i++) {
			if(i!=4) {
				int a = 0;
				g.setClip(x + a, y, GameGrid.tileSize, GameGrid.tileSize);
				a = -(i + 2) * GameGrid.tileSize;
				g.drawImage(Sprites.instance.iconSheet, x + a, y, Graphics.TOP | Graphics.LEFT);
				Fonts.instance.drawText(g, Sprites.optionLabels[i], (x + GameGrid.tileSize + Constants.padding), y, 0);
				y = y + lineSpacing;
			}
		}

		return y;
	}

	public void onKey(int key, int kc, boolean overGame) {
		// Soft right returns to the main screen, or, when help is shown over the game, only clears
		// inHelp.
		if (key == Constants.softRightKey) {
			if (!overGame) {
				AppCore.instance.showMainScreen(false);
			} else {
				AppCore.instance.inHelp = false;
			}
		} else {
			if ((kc == Canvas.LEFT) || (kc == Canvas.UP)) {
				previousPage();
			} else if ((kc == Canvas.RIGHT) || (kc == Canvas.DOWN) || (kc == Canvas.FIRE)) {
				nextPage();
			}
		}
	}

	public void previousPage() {
		// Resetting linesShown restarts the line-by-line reveal, and moving back from page 0 wraps
		// to the icon page.
		linesShown = 0;
		currentPage--;

		if (currentPage < 0) {
			currentPage = pageCount - 1;
		}

	}

	public void nextPage() {
		linesShown = 0;
		currentPage++;

		if (currentPage > pageCount - 1) {
			currentPage = 0;
		}

	}
}
