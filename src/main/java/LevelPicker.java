/*
 * Runs a level-select screen over levels 0 to 6, where a level can be played only when its index
 * is below the static maxLevel. handleInput moves currentLevel with wrap-around or calls select,
 * which starts the level through AppCore. draw renders the level's picture, a title bar and a
 * bottom bar whose colours and text change for locked levels. The picture lives in the board's
 * silhouetteImage and is cached through imageLevel. reset sets imageLevel to -1 so the next draw
 * loads the picture, and clearImage drops it when the screen is left.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LevelPicker
{
	/**
	 * Static, so it is shared across pickers; checkMaxLevel only ever raises it.
	 */
	public static int maxLevel = 0;
	public int currentLevel;
	public int imageLevel;
	public boolean dirty = false;
	
	public boolean checkMaxLevel(int _maxLevel) 
	{		
		AppUtils.logMemory("checkMaxLevel: " + _maxLevel);
		
		// Equal or lower progress changes nothing and returns false, so a save happens only on a
		// new high.
		if (_maxLevel <= maxLevel)
		{
			AppUtils.logMemory("_maxLevel: " + _maxLevel + " <= maxLevel: " + maxLevel + " - not saving.");
			return false;
		}
		
		AppUtils.logMemory("_maxLevel: " + _maxLevel + " > maxLevel: " + maxLevel + " - saving.");
			
		maxLevel = _maxLevel;
		
		// Called only after maxLevel has been raised.
		Persistence.instance.save();
		
		return true;
	}

	public void reset() 
	{
		currentLevel = 0; 
		imageLevel = -1;		
	}

	public void draw(Graphics g) {
		// With maxLevel 2, for example, levels 0 and 1 are unlocked.
		boolean unlocked = currentLevel < maxLevel;
		final int x = Sprites.centerX;
		
		// The image is loaded only when the shown level changes, or after reset sets imageLevel to
		// -1.
		if (imageLevel != currentLevel) {
			// reload image
			final String levelImagePath = (unlocked ? "/girl" : "/silh") + (currentLevel) + ".png";
			AppCore.instance.board.silhouetteImage = (AppUtils.instance.loadImage(levelImagePath));
			imageLevel = currentLevel;
		}
		
		final int startingYDrawPos = Fonts.charHeight + 4;
		final int bottomReduction = (Sprites.lineGap * 2);
		
		// Example: screenHeight 208, charHeight 8 and lineGap 12 give a start of 12, a bottom
		// reduction of 24 and a height of 172, so a 150-pixel image is drawn at 208 - 24 - 150 =
		// 34.
		int height = Sprites.screenHeight - startingYDrawPos - bottomReduction;
		
		int imageHeight = AppCore.instance.board.silhouetteImage.getHeight();
		
		int imageDrawPos = startingYDrawPos;
		
		// Taller images stay top-aligned under the bar, and the bottom bar, drawn later, covers
		// any overlap.
		if (imageHeight < height) 
		{
			// align to the bottom of the screen
			imageDrawPos = Sprites.screenHeight - bottomReduction - imageHeight;
		}
		
		// background
		if (unlocked) {
			g.setColor(0xFFFFFF);
		} else {
			g.setColor(0xE5EAF0);
		}
		g.fillRect(0, 0, Sprites.screenWidth, Sprites.screenHeight);

		// draw image
		if (AppCore.instance.board.silhouetteImage != null) {
			g.drawImage(AppCore.instance.board.silhouetteImage, x, imageDrawPos, Graphics.HCENTER | Graphics.TOP);
		}

		// draw top bar
		g.setColor(Sprites.titleColour);				
		g.fillRect(0, 0, Sprites.screenWidth, startingYDrawPos);
		Sprites.drawText(g, Sprites.getText(63), x, 2, 0, false);

		// bottom menu
		final int startY = Sprites.screenHeight - Sprites.lineGap - Fonts.charHeight;
		if (unlocked) {
			g.setColor(Sprites.barColour);
		} else {
			g.setColor(0xFF0000);
		}

		// draw text background box
		g.fillRect(0, startY - 1, Sprites.screenWidth, Fonts.charHeight + 1);

		String levelString;

		if (currentLevel < maxLevel) {
			// Levels are shown numbered from 1.
			levelString = "< " + Sprites.getText(3) + " " + Sprites.getText(36) + " " + (currentLevel + 1) + " >";
		} else {
			levelString = "< " + Sprites.getText(36) + " " + (currentLevel + 1) + " " + Sprites.getText(64) + " >";
		}
		Sprites.drawText(g, levelString, x, startY, 0, true);

		// softkeys
		Sprites.instance.drawSoftKeys(g, Sprites.getText(24), Sprites.getText(25));
	}

	public void clearImage() {
		AppCore.instance.board.silhouetteImage = null;
	}
	
	public void handleInput(int keyCode, int gameAction) 
	{
		if (keyCode == Constants.selectKey) 
		{
			select();
			return;
		}
		if (keyCode == Constants.backKey) 
		{
			// Leaves for the main screen and releases the picture.
			AppCore.instance.showMainScreen(false);
			clearImage();
			return;
		}

		switch (gameAction) 
		{
			case Canvas.RIGHT:
				currentLevel++;
				// Stepping right past level 6 wraps to level 0, and stepping left below 0 wraps to
				// 6.
				if (currentLevel > 6) 
				{
					currentLevel = 0;
				}
				break;
	
			case Canvas.LEFT:
				currentLevel--;
				if (currentLevel < 0) 
				{
					currentLevel = 6;
				}
				break;
	
			case Canvas.FIRE:
				select();
				break;
			}
	

	}

	public void select() 
	{
		boolean unlocked = currentLevel < maxLevel;
		// Selecting a locked level does nothing.
		if (!unlocked) 
		{
			return;
		}
		// The picture is released before the level starts.
		clearImage();
		AppCore.instance.startLevel(currentLevel, true);
	}
}
