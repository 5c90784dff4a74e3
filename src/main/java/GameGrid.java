/*
 * Keeps the playing field as a grid of cell codes and draws it, with the playing screen around it
 * (HUD, timer bar, lives row and the picture view). loadLevel runs in order: it parses a text file
 * into cells, lets classifyWalls pick wall tiles and fill the zone lists, loads the picture
 * images, then paints the silhouette and every zone into an off-screen buffer. During play,
 * clearCell and redrawCell patch that buffer as targets go, and render copies it to the screen
 * each frame. Animated obstacles are drawn straight to the screen on top of the buffer, stepped by
 * frameCounter. The grid arrays are static and shared, so constructing another instance replaces
 * them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameGrid
{
    public static final int columns = Constants.gridColumns;
    public static final int rows = Constants.gridRows;
    
    public static final int zoneColumns = Constants.zoneColumns;
    public static final int zoneRows = Constants.zoneRows;
    
    /**
     * Cells per zone, by integer division; zoneColumn and zoneRow clamp, so any leftover cells
     * join the last zone.
     */
    public static final int zoneWidth = columns / zoneColumns;
    public static final int zoneHeight = rows / zoneRows;
    
    /**
     * Cell codes: 0 empty, -1 target, -2 to -7 animated obstacles, 1 a raw wall from the file, and
     * 2 to 16 a wall after classifyWalls has chosen its tile.
     */
    public static int[][] cells;
    
    // Indexes to frame sets - matches index of blob rendering
    public static final int[] frameSetA = new int[] { 3, 13, 14, 15 };
    public static final int[] frameSetB = new int[] { 4, 10, 11, 12 };
    public static final int[] frameSetC = new int[] { 5, 21, 22, 23 };
    public static final int[] frameSetD = new int[] { 6, 16, 17 };
    public static final int[] frameSetE = new int[] { 7, 18, 19, 20 };
    public static final int[] frameSetF = new int[] { 8, 24, 25, 24, 26, 24 };
    
    /**
     * Indexed by obstacle code (-2 gives 0, -7 gives 5). Each set lists iconSheet strip positions
     * that play in turn as frameCounter rises. drawTimerBar also uses set 4 for its left icon.
     */
    public static final int[][] frameSets = {
                                             frameSetA,
                                             frameSetB,
                                             frameSetC,
                                             frameSetD,
                                             frameSetE,
                                             frameSetF };

    /**
     * Static, but set in the constructor; it must be set before any static user relies on it.
     */
    public static int tileSize;
    
    public static int boardWidth;
    public static int boardHeight;
    public int zoneWidthPx;
    public int zoneHeightPx;
    
    public Image wallImage;
    public Image silhouetteImage;
    public Image girlImage;
    
    /**
     * Drives every frame animation in this class: obstacles and the timer icon. It is reset by
     * setLevel and raised by advanceFrame.
     */
    public int frameCounter;
    public int boardX;
    public int boardY;
    
    /**
     * Blocks nextGirl from advancing the level twice; only a successful loadLevel clears it.
     */
    public boolean changingGirl = false;
    
    /**
     * Resetting frameCounter makes each animation start from its first frame. The level is only
     * loaded when loadLevel is called.
     */
    public void setLevel(final int aLevel)
    {
        level = aLevel;
        frameCounter = 0;
    }
    
    public int level;
    /**
     * remaining counts targets still to clear; clearCell ends the level when it reaches zero.
     * targetCount keeps the total loaded.
     */
    public int remaining;
    public int targetCount;
    public int panelY;
    public int girlY;
    /**
     * Height reserved above the board for the HUD; loadGirl keeps the picture below it.
     */
    public int topMargin;
    
    /**
     * Targets still uncleared in each zone. When one reaches zero, clearCell reveals that zone's
     * picture.
     */
    public static int[][] zoneCounts;
    /**
     * Lists every Cell in each zone, filled by classifyWalls, so one zone can be redrawn without
     * scanning the whole grid.
     */
    public static Vector[][] zoneCells;    
    
    public static int barHeight = 8;
    
    /**
     * Sizes the board from the tile size, centres it across the screen and fits it vertically
     * between the HUD and the bottom panel. It then makes the off-screen buffer the board is
     * painted into.
     */
    public GameGrid()
    {
        allocateGrid();
        
        font = Fonts.instance;
        
        tileSize = Constants.tilePx;
        boardWidth = tileSize * columns;
        boardHeight = tileSize * rows;
        zoneWidthPx = boardWidth / zoneColumns;
        zoneHeightPx = boardHeight / zoneRows;
        
        // boardY set here is a first guess; it is replaced below, after the vertical margins are
        // known.
        boardX = (Sprites.screenWidth - boardWidth) / 2;
        boardY = (Sprites.screenHeight - boardHeight) / 2;

        // Matches drawHud, whose text box starts at 3 + topPad and is lineHeight + 4 high, so the
        // board starts below the HUD.
        topMargin = 3 + Constants.topPad;
        topMargin += Fonts.lineHeight + 4;
        
        // Bottom limit for the board: the screen height, less the timer bar, one text line and
        // heartClip[3] for the lives row.
        int bottomY = Sprites.screenHeight;

        bottomY -= barHeight;
        bottomY -= Fonts.lineHeight;
        bottomY -= Sprites.heartClip[3];
        
        final int freeSpace = bottomY - topMargin;
        
        // Centres the board in the free space. With topMargin 20, bottomY 300 and boardHeight 200:
        // freeSpace 280, boardY = 140 + 20 - 100 = 60, then 62 after the extra 2.
        boardY = freeSpace / 2 + topMargin - boardHeight / 2;
        boardY += 2;
        
        // Holds the silhouette, walls, targets and revealed picture in board coordinates (origin
        // at the board's top-left), so drawing uses cell * tileSize with no board offset.
        buffer = Image.createImage(boardWidth, boardHeight);
        
        if (buffer != null)
        {
            bufferWidth = buffer.getWidth();
            bufferHeight = buffer.getHeight();
        }
        
        wallImage = AppUtils.instance.loadImage("/walls0.png");
        
        // Top of the bottom panel (lives row, picture-view soft keys). loadGirl also aligns the
        // bottom of the picture to it.
        panelY = (Sprites.screenHeight - (barHeight + Fonts.lineHeight)) + Constants.panelGap;
    }
    
    /**
     * Called once to allocate.
     */
    public void allocateGrid()
    {
        // Makes the static arrays once, sized by rows and columns; clearGrid later only resets
        // them.
        cells = new int[rows][];
        for (int a = 0; a < cells.length; a++)
        {
            cells[a] = new int[columns];
        }
        
        zoneCounts = new int[zoneRows][];
        
        for (int a = 0; a < zoneCounts.length; a++)
        {
            zoneCounts[a] = new int[zoneColumns];
        }
        
        zoneCells = new Vector[zoneRows][];
        
        for (int a = 0; a < zoneCells.length; a++)
        {
            zoneCells[a] = new Vector[zoneColumns];
            
            for (int b = 0; b < zoneCells[a].length; b++)
            {
                zoneCells[a][b] = new Vector();
            }
        }
    }
    
    /**
     * Called before reloading level.
     */
    public void clearGrid()
    {
        // Empties the zone lists as well as the counts. classifyWalls appends every cell again on
        // each load, so skipping this would make the lists grow.
        for (int a = 0; a < cells.length; a++)
        {
            for (int b = 0; b < cells[a].length; b++)
            {
                cells[a][b] = 0;
            }
        }
        
        for (int a = 0; a < zoneCounts.length; a++)
        {
            for (int b = 0; b < zoneCounts[a].length; b++)
            {
                zoneCounts[a][b] = 0;
                zoneCells[a][b].removeAllElements();
            }
        }
    }
    
    public void drawBoard(final Graphics g)
    {
        // Copies the whole buffer in one call; all static content has been painted into it ahead
        // of time.
        g.drawImage(buffer, boardX, boardY, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Picture mode: the full picture on a white board, drawn through a full-screen clip so no
     * earlier clip cuts it off.
     */
    public void drawPicture(final Graphics g)
    {
        g.setClip(0, 0, Sprites.screenWidth, Sprites.screenHeight);

        g.setColor(0x00FFFFFF);
        g.fillRect(boardX, boardY, boardWidth, boardHeight);
        g.drawImage(girlImage, Sprites.centerX, boardY + girlY, 
                    Graphics.HCENTER | Graphics.TOP);
    }
    
    /**
     * One step for every animation that reads frameCounter; nothing here calls it.
     */
    public void advanceFrame()
    {
        frameCounter++;
    }
    
    /**
     * Draws one frame: either the board or the full picture, then the timer bar or a picture-mode
     * panel and the lives row (only when not paused), then the HUD.
     */
    public void render(final Graphics g, final boolean showPicture)
    {
        int oldX = boardX;
        int oldY = boardY;
        
        // Clears the middle half of the screen so obstacle frames from the last frame don't
        // linger, then lays the buffer and the live obstacles over it.
        if (!showPicture)
        {
            g.setColor(Sprites.backgroundColour);
	    g.fillRect(0, Sprites.screenHeight / 4,
                       Sprites.screenWidth, Sprites.screenHeight / 2);

            drawBoard(g);
            drawObstacles(g);
        }
        else
        {
            drawPicture(g);
        }

	// While paused, the timer bar, soft keys and lives row are skipped; the HUD is still drawn.
	if (!GameMainCanvas.instance.paused)
        {
            if (!showPicture)
            {
                drawTimerBar(g, showPicture);
            }
            else
            {
                g.setColor(0x00FFFFFF);
                g.fillRect(0, panelY, Sprites.screenWidth, (Sprites.screenHeight - panelY));
                Sprites.instance.drawSoftKeys(g, Sprites.getText(65), "");
            }
            
            drawBottomRow(g);
        }
        
        boardX = oldX;
        boardY = oldY;
        
        // The HUD is drawn last, so it sits above anything drawn before it.
        drawHud(g);
    }
    
    public Fonts font;
    public Image buffer;
    public int bufferWidth;
    public int bufferHeight;
    
    /**
     * Draws the level and score boxes on the top line. While a status message is current
     * (statusUntil still ahead of the clock), the message replaces them.
     */
    public void drawHud(final Graphics g)
    {
        final int hudBase = Constants.hudBase;
        
        Sprites.resetClip(g);
        
        int curY = 3;
        curY += Constants.topPad;
        final int totalHeight = Fonts.lineHeight + 4;
        
        if (AppCore.instance.statusUntil < AppUtils.instance.getTimeMillis())
        {
            // level is zero-based, so level 0 is shown as 1.
            final String levelText = Sprites.getText(43) + (level + 1);
            
            g.setColor(0x00FF0000);
            
            final int width = Fonts.stringWidth(levelText) + Constants.textPad * 2;
            g.fillRect(0, curY - 2, width, totalHeight);
            font.drawText(g, levelText, 4,
                                      curY, 0);

            // The score box is sized to the text and pinned to the right edge; drawTextRight
            // aligns the text to its right side.
            final String scoreText = "" + AppCore.instance.player.scoreAccum;
            
            g.setColor(Sprites.barColour);
            final int swidth = Fonts.stringWidth(scoreText) + Constants.textPad * 2;
            g.fillRect(Sprites.screenWidth - swidth, curY - 2,
                       swidth, totalHeight);
            font.drawTextRight(g, scoreText, Sprites.screenWidth - 4 + 1
                                         + Constants.rightPad,
                                         curY, 0);
        }
        else
        {
            // While the status message shows, every fourth frame skips it, which makes it blink.
            if (GameMainCanvas.instance.frameCount % 4 == 0) return;
            
            Sprites.drawTextBox(g, AppCore.instance.statusText,
                                  Sprites.centerX, curY, Graphics.HCENTER, false);
        }
    }
    
    /**
     * Draws the bottom timer row: an animated icon at the left, a fixed icon at the right, and
     * between them a bar framed three times, filled in proportion to timeLeftMs.
     */
    public void drawTimerBar(final Graphics g, final boolean showPicture)
    {
        final int xx = 0;
        int yy = (Sprites.screenHeight - barHeight) + Constants.hudOffset;
        int bHeight = barHeight;
        
        int xx2 = xx + 1;
        
        // The left icon cycles frameSets[4] with frameCounter; that set has 4 entries, so frame 5
        // shows entry 1.
        final int frame = frameCounter % frameSets[4].length;
        
        final int frameIndex = frameSets[4][frame];
        
        g.setClip(xx2, yy, tileSize, tileSize);
        
        int frameX = xx2;
        // iconSheet is a horizontal strip of tiles. Shifting it left by frameIndex tiles under a
        // one-tile clip shows just that tile.
        frameX -= (frameIndex * tileSize);
        
         g.drawImage(Sprites.instance.iconSheet,
                     frameX, yy,
                     Graphics.LEFT | Graphics.TOP);
        
        final int xx3 = Sprites.screenWidth - tileSize - 1;
        
        // The right icon is placed one tile plus 1 pixel in from the right edge.
        AppUtils.instance.drawClipped(g, Sprites.instance.iconSheet, xx3, yy, Sprites.blockClip);
        
        xx2 = tileSize * 2;
        // The bar runs from two tiles in and leaves two tiles free at the right for the icons.
        int barWidth = Sprites.screenWidth - (tileSize * 4);
        
        Sprites.resetClip(g);

        g.setColor(0x00333E7B);
        // Each frame colour insets by 1 pixel on every side: x and y move by 1, width and height
        // shrink by 2. After three frames the inner width is screenWidth - 4 * tileSize - 6.
        g.fillRect(xx2, yy, barWidth, bHeight); xx2++; yy++;
        barWidth -= 2;
        bHeight -= 2;
        
        g.setColor(0x004051A7);
        g.fillRect(xx2, yy, barWidth, bHeight); xx2++; yy++;
        barWidth -= 2;
        bHeight -= 2;
        
        g.setColor(0x005463AB);
        g.fillRect(xx2, yy, barWidth, bHeight); xx2++; yy++;
        barWidth -= 2;
        bHeight -= 2;
        
        // timeLeftMs is scaled against 90000 as the full bar, so 45000 fills half of the inner
        // width. Values above 90000 overflow the bar.
        final int fillWidth = (barWidth * AppCore.instance.timeLeftMs) /
                                                         90000;
                                                         
        // White is the normal fill. For example, an inner width of 100 with timeLeftMs 30000 fills
        // 100 * 30000 / 90000 = 33 pixels, with integer truncation.
        g.setColor(0x00FFFFFF);
        // Under 30000 the fill turns red: steadily once state reaches 28 (round won), otherwise blinking
        // two ticks on and two off.
        if ((AppCore.instance.timeLeftMs < 30000) 
                                                 && 
            ((AppCore.instance.state >= 28) ||
             (AppCore.instance.frameCounter % 4 >= 2)))
        {
            g.setColor(0x00FF0000);
        }
        
        // The fill starts at the inner frame's corner and uses the inner height.
        g.fillRect(xx2, yy, fillWidth, bHeight);
        
        // render only calls this with false, so from there the soft keys are set on every frame.
        if (!showPicture) 
        {
            GameMainCanvas.instance.setSoftKeys(Sprites.getText(54), "");
        }
    }
    
    /**
     * Clears a strip at panelY as tall as the icon sheet, then draws one heart per life from x =
     * 4, stepping by heartClip[2] + 1. With no lives only the cleared strip remains.
     */
    public void drawBottomRow(final Graphics g)
    {
        g.setColor(Sprites.backgroundColour);
        g.fillRect(0, panelY, Sprites.screenWidth, Sprites.instance.iconSheet.getHeight());
        
        int xx = 4;
        
        for (int a = 0; a < AppCore.instance.player.lives; a++)
        {
            AppUtils.instance.drawClipped(g, Sprites.instance.iconSheet, xx, panelY, Sprites.heartClip);
            xx += Sprites.heartClip[2] + 1;
        }
    }
    
    /**
     * The starting backdrop for a level: a 1-pixel inset fill plus the silhouette. redrawCell uses
     * the same colour, so cleared cells in unfinished zones match it.
     */
    public void drawSilhouette(final Graphics g)
    {
        g.setColor(0x00E5EAF0);
        g.fillRect(1,1, bufferWidth - 2, bufferHeight - 2);
        
        if (silhouetteImage != null)
        {
            g.drawImage(silhouetteImage, bufferWidth / 2, girlY, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /**
     * Repaints every zone's walls and targets into the buffer; loadLevel calls it after the
     * silhouette is down.
     */
    public void redrawAll()
    {
        for (int zr = 0; zr < zoneRows; zr++)
        {
            for (int zc = 0; zc < zoneColumns; zc++)
            {
                drawZone(zc, zr);
            }
        }
    }
    
    /**
     * Draws the animated obstacles straight to the screen each frame, at board offset, because
     * they change with frameCounter and are never kept in the buffer.
     */
    public void drawObstacles(final Graphics g)
    {
        for (int rr = 0; rr < rows; rr++)
        {
            for (int cc = 0; cc < columns; cc++)
            {
                final int s = cells[rr][cc];
                
                // Animated obstacles are stored as -2 .. -7
                if ((s >= -1) || (s < -7)) continue;
                
                final int wallX = cc * tileSize + boardX;
                final int wallY = rr * tileSize + boardY;
                
                // Equals -s - 2: code -2 gives set 0, code -4 gives set 2, code -7 gives set 5.
                final int lookup = -(s - 1) - 3;
                
                final int frame = frameCounter % frameSets[lookup].length;
                
                final int frameIndex = frameSets[lookup][frame];
                
                // This clip is left set afterwards; later drawing in render resets the clip before
                // use.
                g.setClip(wallX, wallY, tileSize, tileSize);
                    
                int rendX = wallX;
                rendX -= (frameIndex * tileSize);

                g.drawImage(Sprites.instance.iconSheet,
                            rendX, wallY,
                            Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    
    /**
     * Repaints the targets and wall tiles of one zone into the buffer, leaving empty cells and
     * obstacles as they are. Any exception stops the zone part way and is swallowed.
     */
    public void drawZone(final int zoneColumn, final int zoneRow)
    {
        try
        {
            Graphics g = buffer.getGraphics();

            // Goes over the zone's Cell list instead of a pixel rectangle, so it only works once
            // classifyWalls has filled the lists.
            for (int a = 0; a < zoneCells[zoneRow][zoneColumn].size(); a++)
            {
                final Cell cell = (Cell)zoneCells[zoneRow][zoneColumn].elementAt(a);
                
                final int s = cells[cell.row][cell.column];

                int rendX = cell.column * tileSize;
                int rendY = cell.row * tileSize;
                
                g.setClip(rendX, rendY, tileSize, tileSize);
                
                if (s == -1)
                {
                    // A target (-1) always uses tile 2 of the tile strip.
                    final int frameIndex = -(s - 1);
                    
                    rendX -= (frameIndex * tileSize);

                    g.drawImage(Sprites.instance.iconSheet,
                                rendX, rendY,
                                Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    // Only wall codes 1 to 16 reach the wall strip; 0 and the obstacle codes draw
                    // nothing here.
                    if ((s < 1) || (s > 16)) continue;
                    
                    // Wall code n uses tile n - 1 of wallImage. A wall with no neighbours keeps
                    // code 1 and so uses tile 0.
                    final int tileIndex = s - 1;
                    
                    rendX -= (tileIndex * tileSize);

                    g.drawImage(wallImage,
                                rendX, rendY,
                                Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Marks one cell empty and repaints only that tile in the buffer. If its zone still holds
     * targets, the cell gets the silhouette backdrop; otherwise it gets the picture. The full-size
     * fill and image draws are limited to the tile by the clip.
     */
    public void redrawCell(final int xx, final int yy)
    {
        cells[yy][xx] = 0;
        
        final int zc = zoneColumn(xx);
        final int zr = zoneRow(yy);
        
        final Graphics g = buffer.getGraphics();
        
        final int x0 = xx * tileSize;
        final int y0 = yy * tileSize;
        
        g.setClip(x0, y0, tileSize, tileSize);
        
        // A zone count above zero means the zone is not yet revealed, so the cell must keep
        // matching the silhouette around it.
        if (zoneCounts[zr][zc] > 0)
	{
            g.setColor(0x00E5EAF0);
	    g.fillRect(x0, y0, tileSize, tileSize);
                    
            if (silhouetteImage != null)
            {
                g.drawImage(silhouetteImage, bufferWidth / 2, girlY, 
                            Graphics.HCENTER | Graphics.TOP);
            }
        }
	else
	{
            // The clip keeps this fill and the picture draw to the single tile.
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, bufferWidth, bufferHeight);
            g.drawImage(girlImage, bufferWidth / 2, girlY,
                        Graphics.HCENTER | Graphics.TOP);
	}
    }
    
    /**
     * Maps a grid column to its zone, clamping overflow to the last zone. For example, with 20
     * columns and 3 zone columns, zoneWidth is 6, and column 19 gives 3, which is clamped to 2.
     */
    public int zoneColumn(final int xx)
    {
        final int zoneColumn = xx / zoneWidth;
        
        if (zoneColumn <= (GameGrid.zoneColumns - 1)) return zoneColumn;
        return (GameGrid.zoneColumns - 1);
    }
    
    public int zoneRow(final int yy)
    {
        final int zoneRow = yy / zoneHeight;
        
        if (zoneRow <= (GameGrid.zoneRows - 1)) return zoneRow;
        return (GameGrid.zoneRows - 1);
    }
    
    /**
     * Counts one target as cleared. If that empties its zone, paints the picture over the whole
     * zone and redraws the zone's walls on top. It also ends the level once remaining reaches
     * zero. It does not change the cell code itself.
     */
    public void clearCell(final int xx, final int yy)
    {
        final int zc = zoneColumn(xx);
        final int zr = zoneRow(yy);

        // No lower bound here: calls beyond the loaded targets push the count below zero, and the
        // zone is repainted again each time.
        zoneCounts[zr][zc]--;
        
        // The zone's pixel rectangle uses zoneWidthPx and zoneHeightPx, which come from the board
        // size, not zoneWidth times tileSize.
        if (zoneCounts[zr][zc] <= 0)
        {
            final int x0 = zc * zoneWidthPx;
            final int y0 = zr * zoneHeightPx;
            
            Graphics g = buffer.getGraphics();
            
            g.setClip(x0, y0, zoneWidthPx, zoneHeightPx);
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, bufferWidth, bufferHeight);
            g.drawImage(girlImage, bufferWidth / 2, girlY,
                        Graphics.HCENTER | Graphics.TOP);
                        
                        // Redraw walls
            drawZone(zc, zr);
        }
        
        // remaining is decremented on every call, whether or not the zone emptied.
        remaining--;
        
        if (remaining <= 0)
        {
            AppCore.instance.showLevelWon();
        }
    }
    
    /**
     * Parses the level file for the current level into cells, then runs the full rebuild: wall
     * classification, picture load, silhouette and zone redraw.
     */
    public void loadLevel()
    {
        // showDebug acts as a busy flag: a call made while it is set returns at once, and a
        // completed load clears it.
        if (GameMainCanvas.showDebug) return;
        
        GameMainCanvas.showDebug = true;
        
        try
        {
            targetCount = 0;
            
            String filename = "/level";
            
            // Pads the number to two digits: level 3 reads /level03.txt and level 12 reads
            // /level12.txt.
            if (level < 10) filename += "0";
            
            filename += level + ".txt";
            
            char separator = '|';
            
            final Vector levelFile = AppUtils.instance.loadTextVector(filename, GameMainCanvas.instance, separator);
            
            if (levelFile == null) throw new Exception("Null text file");

            // Grid and zones are reset only after the file has loaded, so a missing file returns
            // before the old grid is touched.
            clearGrid();
            
            remaining = 0;
            
            // Extra file lines past the grid's rows are ignored. Missing lines, and short lines
            // (skipped below), leave cells at 0.
            for (int a = 0; a < cells.length; a++)
            {
                if (a < levelFile.size())
                {
                    final String line = (String)levelFile.elementAt(a);

                    for (int b = 0; b < cells[a].length; b++)
                    {
                        if (b >= line.length()) continue;

                        // Unlisted characters leave the cell empty (0).
                        switch (line.charAt(b))
                        {
                            case '-':
                                cells[a][b] = -2;
                            break;
                            
                            case '+':
                                cells[a][b] = -3;
                            break;
                            
                            case 'X':
                                cells[a][b] = -4;
                            break;
                            
                            case '>':
                                cells[a][b] = -5;
                            break;
                            
                            case 'V':
                                cells[a][b] = -6;
                            break;
                            
                            case 'H':
                                cells[a][b] = -7;
                            break;
                            
                            case '*':
                                cells[a][b] = 1;
                            break;
                            
                            case 'Q':
                                // Each target adds to its zone count, to remaining and to
                                // targetCount; clearCell later counts these down.
                                final int zc = zoneColumn(b);
                                final int zr = zoneRow(a);
                                
                                zoneCounts[zr][zc]++;
                                remaining++;
                                targetCount++;
                                cells[a][b] = -1;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logMemory("FUCK!! " + e);
            
            return;
        }
        
        // This order matters: classifyWalls fills the zone lists that redrawAll reads, and
        // loadGirl sets girlY and silhouetteImage before drawSilhouette uses them.
        classifyWalls();

        loadGirl();
        
        drawSilhouette(buffer.getGraphics());
        
        redrawAll();
        
        GameMainCanvas.showDebug = false;
        changingGirl = false;
        AppUtils.logMemory("~gamegrid loadlevel");
    }
    
    /**
     * Turns each raw wall (code 1) into a tile code from which of its four neighbours are also
     * walls, and adds every cell of the grid to its zone's list.
     */
    public void classifyWalls()
    {
        AppUtils.logMemory("Scanlevel:");
        
        // Neighbours are tested on this copy, which holds only 1 for walls. Once a cell is
        // rewritten to 2 to 16 in cells, testing cells directly would stop counting it as a wall.
        int[][] rawWalls = new int[rows][];
        
        for (int a = 0; a < rawWalls.length; a++)
        {
            rawWalls[a] = new int[columns];
            
            for (int b = 0; b < rawWalls[a].length; b++)
            {
                final int zc = zoneColumn(b);
                final int zr = zoneRow(a);
                
                // Add to zone
                zoneCells[zr][zc].addElement(new Cell(b, a));
                
                // Copy
                if (cells[a][b] == 1)
                {
                    rawWalls[a][b] = 1;
                }
            }
        }
        
        for (int a = 0; a < cells.length; a++)
        {
            for (int b = 0; b < cells[a].length; b++)
            {
                if (rawWalls[a][b] != 1) continue;
                
                final boolean filledTop = isFilledUp(rawWalls, b, a);
                final boolean filledBottom = isFilledDown(rawWalls, b, a);
                final boolean filledLeft = isFilledLeft(rawWalls, b, a);
                final boolean filledRight = isFilledRight(rawWalls, b, a);
                
                // Tests run from most neighbours to fewest, so the first match wins. A wall with
                // just left and right neighbours gets 15, and one with none keeps 1.
                if (filledLeft && filledRight &&filledTop && filledBottom)
                {
                    // Surrounded on all sides
                    cells[a][b] = 2;
                }
                else if (filledLeft && filledRight && filledTop)
                {
                    // Part horizontal with bottom cap
                    cells[a][b] = 3;
                }
                else if (filledLeft && filledRight && filledBottom)
                {
                    // Part horizontal with top cap
                    cells[a][b] = 4;
                }
                else if (filledTop && filledRight && filledBottom)
                {
                    // Part vertical with left cap
                    cells[a][b] = 5;
                }
                else if (filledLeft && filledBottom && filledTop)
                {
                    // Part vertical with right cap
                    cells[a][b] = 6;
                }
                else if (filledLeft && filledBottom)
                {
                    // Top right corner
                    cells[a][b] = 7;
                }
                else if (filledRight && filledBottom)
                {
                    // Top left corner
                    cells[a][b] = 8;
                }
                else if (filledLeft && filledTop)
                {
                    // Bottom right corner
                    cells[a][b] = 9;
                }
                else if (filledRight && filledTop)
                {
                    // Bottom left corner
                    cells[a][b] = 10;
                }
                else if (filledLeft && filledRight)
                {
                    // Single horizontal
                    cells[a][b] = 15;
                }
                else if (filledTop && filledBottom)
                {
                    // Single vertical
                    cells[a][b] = 16;
                }
                else if (filledBottom)
                {
                    // Top cap
                    cells[a][b] = 12;
                }
                else if (filledTop)
                {
                    // Bottom cap
                    cells[a][b] = 11;
                }
                else if (filledLeft)
                {
                    // Right cap
                    cells[a][b] = 13;
                }
                else if (filledRight)
                {
                    // Left cap
                    cells[a][b] = 14;
                }
            }
        }
    }
    
    /**
     * Positions outside the grid count as empty, so walls on the border get end-cap tiles on their
     * outer side.
     */
    public boolean isFilled(final int[][] scan, final int xx, final int yy)
    {
        if (xx < 0) return false;
        if (yy < 0) return false;
        
        if (yy >= scan.length) return false;
        if (xx >= scan[yy].length) return false;
        
        if (scan[yy][xx] == 1) return true;
        
        return false;
    }
    
    public boolean isFilledLeft(final int[][] scan, final int xx, final int yy)
    {
        return isFilled(scan, xx - 1, yy);
    }
    
    public boolean isFilledRight(final int[][] scan, final int xx, final int yy)
    {
        return isFilled(scan, xx + 1, yy);
    }
    
    public boolean isFilledUp(final int[][] scan, final int xx, final int yy)
    {
        return isFilled(scan, xx, yy - 1);
    }
    
    public boolean isFilledDown(final int[][] scan, final int xx, final int yy)
    {
        return isFilled(scan, xx, yy + 1);
    }
    
     /**
      * Loads the picture and silhouette pair for the current level and places the picture so its
      * bottom sits on panelY, without letting its top rise above topMargin.
      */
     public void loadGirl()
    {
        // Eight picture pairs in rotation: level 9 uses girl1.png and silh1.png.
        final int img = level % 8;
        
        String girlName = "/girl" + img + ".png";
        AppUtils.logMemory("Loading girl: " + girlName);
        
        // Both references are dropped first, so a failed load leaves null rather than the previous
        // level's image.
        girlImage = null;
        silhouetteImage = null;
        
        girlImage = AppUtils.instance.loadImage(girlName);

        if (girlImage != null)
        {
            // girlY is relative to the board. With panelY 290, boardY 62 and a 200-pixel image,
            // girlY = 228 - 200 = 28. If the image is null, girlY keeps its old value.
            girlY = (panelY - boardY) - girlImage.getHeight();
            
            
            // For example, a 260-pixel image gives girlY -32, a screen top of 30; with topMargin
            // 40, girlY is clamped to -22.
            if ((boardY + girlY) < topMargin)
            {
                girlY = topMargin - boardY;
            }
        }
        
        String silName = "/silh" + img + ".png";
        AppUtils.logMemory("Loading silhouette: " + silName);

        silhouetteImage = AppUtils.instance.loadImage(silName);
    }
    
    /**
     * Only the picture is dropped; the silhouette is kept. Drawing code that uses girlImage needs
     * a later loadGirl first.
     */
    public void releaseGirl()
    {
        AppUtils.logMemory("Ditching girl image...");
        girlImage = null;
    }
    
    /**
     * Moves to the next level and sets changingGirl, so repeated calls do nothing until loadLevel
     * finishes and clears it.
     */
    public void nextGirl()
    {
        if (changingGirl) return;
        
        changingGirl = true;

        level++;

        // After level 6 this wraps to 0.
        level %= 7;
    }
}
