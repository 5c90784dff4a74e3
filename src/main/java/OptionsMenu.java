/*
 * Keeps the selected row and the sub-screen flags, and turns key codes into volume changes, help,
 * confirm screens or leaving the menu. AppCore is expected to call setInGame first, which fixes
 * the row count, and then route keys to onKey and drawing to drawOptions. Volume changes go
 * straight into SoundManager and set settingsChanged. The new levels are written through
 * Persistence only when the menu is left or a quit question opens. While showingSubScreen is set,
 * onKey hands every key to onSubKey, and drawOptions draws the confirm screen instead of the list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Options screen for the sfx and music levels, plus in game a help entry over the paused round and
 * a quit entry, and one extra entry otherwise. It also holds a yes/no confirm sub-screen.
 */
public class OptionsMenu  {
	public static OptionsMenu instance;
	public int selectedOption;
	public int optionCount;
	public boolean inGame = false;
	
	public boolean confirmYes;
	public boolean soundYes;
	
	public Sprites ui;
	public Fonts fonts;
	public boolean showingSubScreen;
	public boolean settingsChanged = false;

	/*
	 * Options screen
	 * 
	 */

	public OptionsMenu() {
		instance = this;
		ui = Sprites.instance;
		fonts = Fonts.instance;
	}

	/**
	 * Gives 4 rows in game (sfx, music, help, quit) and 3 otherwise (sfx, music, extra entry),
	 * always starting on row 0.
	 */
	public void setInGame(boolean b) {
		selectedOption = 0;
		inGame = b;
		if (inGame) {
			optionCount = 3;
		} else {
			optionCount = 2;
		}
		optionCount++;
	}

	/**
	 * Drawn by drawSubScreen with soundQuestion set. LEFT and RIGHT set the answer, and the soft
	 * left key or FIRE commits it.
	 */
	public void onSoundQuestionKey(int key, int kc) {

		if (key == Constants.softLeftKey || kc == Canvas.FIRE) {
			// soundYes carries the confirm answer here; it is applied before moving on to state 17.
			SoundManager.instance.setSoundsEnabled(soundYes);
			AppCore.instance.setState(17);
			return;
		} else if (kc == Canvas.LEFT) {
			// toggle
			soundYes = false;
		} else if (kc == Canvas.RIGHT) {
			// toggle
			soundYes = true;
		}
	}

	public void onSubKey(int key, int kc) {
		// The soft right key closes the confirm screen without acting on it.
		if (key == Constants.softRightKey) {
			showingSubScreen = false;
			return;
		}

		if ( (key == Constants.softLeftKey || kc == Canvas.FIRE ) ) {
			// confirm
			if (confirmYes) {
				// A confirmed "yes" resets the high scores when row 2 is selected; otherwise it
				// leaves the round for the menu.
				if (selectedOption == 2) {
					AppCore.instance.highScores.resetHighScores();
				} else {
					AppCore.instance.inPopup = false;
					AppCore.instance.showMainScreen(true);
				}

			}
			showingSubScreen = false;
			return;
		} else if (kc == Canvas.LEFT) {
			confirmYes = false;
		} else if (kc == Canvas.RIGHT) {
			confirmYes = true;
		}

	}

	public void onKey(int key, int kc) {
		
		if(showingSubScreen) {
			onSubKey(key, kc);
			return;
		}

		// Soft right leaves the menu. Out of game it saves if anything changed and then shows the
		// main screen. In game it resets Sprites and clears inPopup, returning to the paused
		// round, and saves only when settings changed.
		if (key == Constants.softRightKey) {
			if (!inGame) {
				if (!settingsChanged) {
					AppCore.instance.showMainScreen(false);
					return;
				}
				saveSettings();
				AppCore.instance.showMainScreen(false);
			} else {
				Sprites.instance.reset();
				AppCore.instance.inPopup = false;
				if (settingsChanged) {
					saveSettings();
				}

			}
			return;
		} else if ((key == Constants.softLeftKey || kc == Canvas.FIRE)) {
			selectOption();
			return;
		} else {
			// LEFT and RIGHT change a level only on rows 0 and 1; on other rows they do nothing.
			switch (kc) {
			case Canvas.RIGHT:
				if (selectedOption == 0) {
					adjustSfx(1);
				}
				if (selectedOption == 1) {

					adjustMusic(1);
				}
				break;
			case Canvas.LEFT:
				if (selectedOption == 0) {
					adjustSfx(-1);
				}
				if (selectedOption == 1) {
					adjustMusic(-1);
				}
				break;
			}
		}

		// UP and DOWN wrap around the rows. Example: in game, UP on row 0 moves to row 3, and DOWN
		// on row 3 moves to row 0.
		if (kc == Canvas.UP) {
			selectedOption--;
			if (selectedOption < 0) {
				selectedOption = optionCount - 1;
			}
			return;
		}
		if (kc == Canvas.DOWN) {
			selectedOption++;
			if (selectedOption >= optionCount) {
				selectedOption = 0;
			}
			return;
		}

	}

	public void saveSettings() {
		Persistence.instance.save();
		settingsChanged = false;
	}

	/**
	 * FIRE or soft left on a volume row steps it up by one, just like RIGHT. Row 2 out of game
	 * opens the confirm screen handled by onSubKey, row 2 in game opens help, and row 3 in game
	 * asks the quit question.
	 */
	public void selectOption() {
        AppUtils.logMemory("Options: Select. selected: " + selectedOption + " inGame: " + inGame);

		ui.clearKeys();
		if (selectedOption == 0) {
			adjustSfx(1);
			return;
		}
		if (selectedOption == 1) {
			adjustMusic(1);
			return;
		}
		if (inGame) {
			
	        AppUtils.logMemory("isGame: TRUE");
			if (selectedOption == 2) {
		        AppUtils.logMemory("Selected: " + selectedOption);
				showHelp();
				return;
			}
			if (selectedOption == 3) {
		        AppUtils.logMemory("Selected: " + selectedOption);
				showQuitQuestion();
				return;
			}
		} else {
			
	        AppUtils.logMemory("isGame: FALSE");
			if (selectedOption == 2) {
				showSubScreen();
				return;
			}
		}

	}

	public void drawOptions(Graphics g, boolean inGame) {
		if (inGame == false) {
			Sprites.drawBackground(g);
		}

		if (showingSubScreen) {
			drawSubScreen(g, false);
			return;
		}

		// Block height for a heading plus two line heights per row. Example: lineHeight 10 and 4
		// rows give 90, so the heading starts at centerY - 45 plus 1.
		final int topY = (Fonts.lineHeight * ((optionCount * 2) + 1));
		int y = Sprites.centerY - (topY / 2);

		// draw background
		Sprites.drawBackground(g);
		ui.drawDialog(g, topY + (Fonts.lineHeight * 2), true);

		// heading
		y = y + 1;
		Sprites.drawText(g, Sprites.getText(5) + ":", Sprites.centerX, y, 0, true);

		String c;
		y = y + (Fonts.lineHeight * 2);
		// volumeNames is indexed by the 0..3 level that adjustSfx and adjustMusic keep in range;
		// the selected row is wrapped in > and <.
		c = Sprites.getText(59) + " " + Sprites.volumeNames[SoundManager.instance.sfxVolume];
		if (selectedOption == 0) {
			c = ">" + c + "<";
		}
		Sprites.drawText(g, c, Sprites.centerX, y, 0, true);

		y = y + (Fonts.lineHeight * 2);
		c = Sprites.getText(60) + " " + Sprites.volumeNames[SoundManager.instance.musicVolume];
		if (selectedOption == 1) {
			c = ">" + c + "<";
		}
		Sprites.drawText(g, c, Sprites.centerX, y, 0, true);

		y = y + (Fonts.lineHeight * 2);

		if (inGame) {
			c = Sprites.getText(4);
			if (selectedOption == 2) {
				c = ">" + c + "<";
			}
			Sprites.drawText(g, c, Sprites.centerX, y, 0, true);
			y = y + (Fonts.lineHeight * 2);
			c = Sprites.getText(23);
			if (selectedOption == 3) {
				c = ">" + c + "<";
			}
			Sprites.drawText(g, c, Sprites.centerX, y, 0, true);
		} else {
			c = Sprites.getText(22);
			if (selectedOption == 2) {
				c = ">" + c + "<";
			}
			Sprites.drawText(g, c, Sprites.centerX, y, 0, true);
			y = y + (Fonts.lineHeight * 2);
		}
		ui.drawSoftKeys(g, Sprites.getText(24), Sprites.getText(25));
	}

	public void drawSubScreen(Graphics g, boolean soundQuestion) {

		String ask = "";

		if (soundQuestion) {
			ask = Sprites.getText(48);
		} else {
			// The question follows the row that opened the screen: row 2 reuses that row's text
			// 22, and any other row uses the quit text 23.
			if(selectedOption==2) {
				ask = Sprites.getText(22);
			} else {
				ask = Sprites.getText(23);
			}
		}

		boolean on;
		if (soundQuestion) {
			on = soundYes;
		} else {
			on = confirmYes;
		}

		drawConfirm(g, on, ask);

	}

	public void drawConfirm(Graphics g, boolean on, String q) {
		Sprites.drawBackground(g);
		ui.drawSoftKeys(g, Sprites.getText(24), Sprites.getText(52));
		int h = 36;
		// If drawDialog returns false, only the background and soft keys are drawn.
		if (ui.drawDialog(g, h, false) == false) {
			return;
		}

		// question
		g.setColor(0xFFFFFF);
		int x = Sprites.centerX;
		int y = Sprites.centerY - ((Fonts.lineHeight + (Fonts.lineHeight / 2) + Fonts.lineHeight) / 2);
		y = y + 2;
		Sprites.drawText(g, q, x, y, 0, true);
		y = y + (Fonts.lineHeight + (Fonts.lineHeight / 2));

		// answers: text 0, " / ", text 1
		int w = Fonts.stringWidth(Sprites.getText(0) + " / " + Sprites.getText(1));
		x = Sprites.centerX - (w / 2);

		int s;
		// When on is false, the left answer (text 0) is drawn with style 0 and underlined, which
		// matches LEFT setting the flag to false. When on is true, the right answer gets that
		// treatment instead.
		if (on == false) {
			s = 0;
			g.setColor(0xFFFFFF);
			g.drawLine(x, y + Fonts.lineHeight, x + (Fonts.charWidth * Sprites.getText(0).length()), y + Fonts.lineHeight); // underline
		} else {
			s = 1;
		}
		Sprites.drawText(g, Sprites.getText(0), x, y, s);

		x = x + Fonts.stringWidth(Sprites.getText(0));
		Sprites.drawText(g, " / ", x, y, 0);

		x = x + Fonts.stringWidth(" / ");
		if (on == true) {
			s = 0;
			g.setColor(0xFFFFFF);
			g.drawLine(x, y + Fonts.lineHeight, x + (Fonts.charWidth * Sprites.getText(1).length()), y + Fonts.lineHeight); // underline
		} else {
			s = 1;
		}
		Sprites.drawText(g, Sprites.getText(1), x, y, s);

	}

	/**
	 * Wraps the music level within 0..3, so 3 + 1 becomes 0 and 0 - 1 becomes 3. It then stops
	 * playback and queues sound 3 as a preview; getVolume ties sound 3 to the music level, so the
	 * preview is dropped at level 0.
	 */
	public void adjustMusic(int p) {
		SoundManager.instance.musicVolume += p;
		if (SoundManager.instance.musicVolume >= 4) {
			SoundManager.instance.musicVolume = 0;
		}
		if (SoundManager.instance.musicVolume < 0) {
			SoundManager.instance.musicVolume = 3;
		}
		SoundManager.instance.stopAll();
		SoundManager.instance.queueSound(3);
		settingsChanged = true;
	}

	/*
	 * volume up or down sfx
	 */
	public void adjustSfx(int p) {
		// Same wrapping as adjustMusic. The preview is sound 2, which getVolume ties to the sfx
		// level.
		SoundManager.instance.sfxVolume += p;
		if (SoundManager.instance.sfxVolume >= 4) {
			SoundManager.instance.sfxVolume = 0;
		}
		if (SoundManager.instance.sfxVolume < 0) {
			SoundManager.instance.sfxVolume = 3;
		}
		SoundManager.instance.stopAll();
		SoundManager.instance.queueSound(2);
		settingsChanged = true;
	}

	/*
	 * from within game
	 */

	public void showHelp() {
		AppCore.instance.help.reset();
		AppCore.instance.inHelp = true;
	}

	/*
	 * From main menu
	 */

	public void showSubScreen() {
		// Each confirm screen opens with the answer set to false.
		confirmYes = false;
		showingSubScreen = true;
	}

	public void showQuitQuestion() {
		// Pending settings are saved before asking, because a confirmed yes leaves the round
		// through showMainScreen.
		if(settingsChanged) {
			Persistence.instance.save();
		}
		settingsChanged = false;
		confirmYes = false;
		showingSubScreen = true;
	}
}
