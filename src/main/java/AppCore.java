/*
 * Runs the game as a state machine over integer states, driven by tick, paint and handleKey calls.
 * setState only records a request, and the next tick commits it through applyState, so at most one
 * change takes effect per tick. States 1 to 15 create one resource per tick, and 16 to 22 cover
 * the sound question, splashes, main menu and level picker. States 23 to 36 carry a round from
 * intro through play, crash, bonus count, picture and game over, and 37 to 48 cover name entry,
 * saving, score list, menus and settings saves. Timed states pair scheduleWait with timeReached,
 * Fire usually skips the wait, and the more-games, help and popup flags override input and
 * drawing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AppCore {
    /**
     * state is what tick, paint and handleKey act on; requestedState holds the change setState
     * asked for until applyState commits it.
     */
    public int state, requestedState;
    public static AppCore instance;

    public static Fonts font;

    public GameGrid board;
    public Snake player;
    public TitleScreen menu;
    public HighScores highScores;
    public OptionsMenu options;
    public TextPager help;
    public AboutScreen about;
    public LevelPicker levelPicker;
    /**
     * statusUntil is a millisecond deadline for statusText; timeLeftMs is the round clock and
     * secondsLeft its whole seconds, rounded down.
     */
    public int statusUntil, timeLeftMs, secondsLeft;
    /**
     * nextActionTime is an absolute time from AppUtils.getTimeMillis that timeReached compares
     * against; lastState is the state drawn by the last paint that reached the state switch.
     */
    public int nextActionTime, lastState;
    /**
     * Set to 0 or 6 by showMainScreen and cleared by handleResult.
     */
    public int pendingAction;
    public String statusText = "";
    /**
     * True between a setState request and the applyState that commits it; while it is set, further
     * requests are dropped.
     */
    public boolean stateChanged;
    /**
     * inPopup freezes play behind the options popup; inHelp routes keys and drawing to the help
     * pager.
     */
    public boolean inPopup = false, inHelp = false;
    public int frameCounter = 0;
    /**
     * True for a run started from the level picker: that run ends after one level and goes back to
     * the main screen without score entry.
     */
    public boolean singleLevel = false;
    public static boolean debugMode = false;
	
    public static String moreGamesLabel = null;
	public static String moreGamesUrl = null;
	public boolean moreGamesEnabled = false;
	public boolean inMoreGames = false;
	public String moreGamesTitle = "";
	public String moreGamesLink = "";
	

    public AppCore() {
        instance = this;

        new SoundManager();

		// Try to get MoreGames link settings.
		try {
            // A failing lookup leaves the values null, and the feature stays off unless both label
            // and URL are non-empty.
            moreGamesLabel = SHMidlet.instance.getAppProperty("GetMoreLabel");
            moreGamesUrl = SHMidlet.instance.getAppProperty("GetMoreURL");
        } catch (Exception e) { }

		if ((moreGamesLabel != null) && (moreGamesLabel.length() > 0)) {
		    if ((moreGamesUrl != null) && (moreGamesUrl.length() > 0)) {
			    moreGamesEnabled = true;
			}
		}


        AppUtils.logMemory("strGetMoreGames: " + moreGamesLabel);
        AppUtils.logMemory("strMoreGamesURL: " + moreGamesUrl);
    }

    public void resetTimer() {
        // Each round gets 90 seconds; addTime caps the clock at the same 90000.
        timeLeftMs = 90000;
        secondsLeft = timeLeftMs / 1000;
    }

    public void startLevel(int levelIndex, boolean fromPicker) {
        // Read later by nextLevel, checkLevelUnlock and handleResult.
        singleLevel = fromPicker;
        board.setLevel(levelIndex);
        player.resetState();
        showLevelIntro();
    }

    public void showLevelIntro() {
        resetTimer();
        // The intro shows for one second before tick calls beginRound from state 23.
        scheduleWait(1000);
        setState(23);
        Sprites.instance.reset();

        // The status message deadline is set to the present moment, so it counts as already
        // elapsed.
        statusUntil = AppUtils.instance.getTimeMillis();
    }

    public void showPickupMessage(int offset) {
        // Offsets outside Sprites.levelNames are logged and ignored.
        if (offset < 0) {
            AppUtils.logMemory("Eep. too low.");
            return;
        }

        if (offset >= Sprites.levelNames.length) {
            AppUtils.logMemory("Eep. too high.");
            return;
        }

        statusText = Sprites.levelNames[offset];
        statusUntil = AppUtils.instance.getTimeMillis() + 1000;
        // Negating offset + 1 maps the cases to offsets 7, 5, 3, 2 and 1: offset 2 gives -3 and
        // plays sound 4, while offset 0 gives -1 and stays silent.
        switch (-(offset + 1)) {
              case -8:
              case -6:
              case -4:
              case -3:
              case -2:
                // Make a sound effect
                SoundManager.instance.playNow(4);
                break;
        }
    }


    public void nextLevel() {
        if (GameMainCanvas.showDebug) {
            // In debug mode. Disable this feature.
            return;
        }

        if (singleLevel) {
            showMainScreen(true);
        } else {
            // A full run ends with the game-complete screen after level 6.
            if (board.level == 6) {
                showGameComplete();
            } else {
                // Move on to next girl.
                board.nextGirl();
                showLevelIntro();
            }
        }
    }

    public void beginRound() {
        menu.onRoundStart();

        board.loadLevel();
        // Move player back to center
        player.spawn(GameGrid.columns / 2, GameGrid.rows / 2,
                     Snake.RIGHT, 1);
        // State 24 holds for the 0.5 seconds scheduled below, then tick calls showGetReady.
        setState(24);

        // Show this message for .5 seconds
        scheduleWait(500);
    }

    public void handleKey(int keyCode, int gameAction) {
        // Input goes to the more-games screen first, then help, then the in-round popup, and only
        // then to the current state's handler.
        if (inMoreGames) {
			if (keyCode == Constants.backKey) {
			    // Back copies the canvas soft-key labels before closing the more-games screen;
			    // every other key is swallowed.
			    moreGamesTitle = GameMainCanvas.instance.leftLabel;
			    moreGamesLink = GameMainCanvas.instance.rightLabel;	
                disableMoreGames();
			}
            return;
		}

        if (inHelp) {
            help.onKey(keyCode, gameAction, true);
			return;
        }

        // In states 25 to 32 the select and back keys open the options popup instead of reaching
        // the switch, and while it is open every key goes to it.
        if ((state >= 25) && (state < 33)) {
            if (inPopup) {
                options.onKey(keyCode, gameAction);
                return;
            }

            if ((keyCode == Constants.selectKey) || (keyCode == Constants.backKey)) {
                options.setInGame(true);
                inPopup = true;
                return;
            }
        }
    
        switch (state) {
      case 16:
            options.onSoundQuestionKey(keyCode, gameAction);
            break;

      case 18:
            if (gameAction == Canvas.FIRE || keyCode == Constants.selectKey) {
                showSplash();
            }
            break;

      // Any key leaves the second splash for the main screen; only the logging differs for Fire or
      // select.
      case 19:
            if (gameAction == Canvas.FIRE || keyCode == Constants.selectKey) {
                AppUtils.logMemory("Phone is MIDP2, not doing getMoreGames splash. GMG is: " + this.moreGamesEnabled);
            }
            AppUtils.logMemory("Not doing getMoreGames splash. GMG is: " + this.moreGamesEnabled);
            showMainScreen(true);
            break;

      case 20:
            if (gameAction == Canvas.FIRE || keyCode == Constants.selectKey) {
                showMainScreen(true);
            }
            break;

      case 21:
		    menu.handleMainMenuKey(keyCode, gameAction);
		    break;

      case 22:
            levelPicker.handleInput(keyCode, gameAction);
            break;

       // Fire ends the wait early and takes the same step tick takes when the deadline passes;
       // most timed states below follow this pattern.
       case 24:
            if (gameAction == Canvas.FIRE) {
                showGetReady();
            }
            break;

       case 25:
            if (gameAction == Canvas.FIRE) {
                startPlay();
            }
            break;

      // During play, keys steer the snake instead of skipping ahead.
      case 26:
           handleCommand(keyCode, gameAction);
             break;

      case 27:
            if (gameAction == Canvas.FIRE) {
                afterCrash();
            }
            break;

      case 28:
            if (gameAction == Canvas.FIRE) {
                showLevelEnd();
            }
            break;

        case 29:
            if (gameAction == Canvas.FIRE) {
                waitThenShowLevel();
            }
            break;

        case 30:
            if (gameAction == Canvas.FIRE) {
                showLevelStep();
            }
            break;

        case 31:
            if (gameAction == Canvas.FIRE) {
                addBonusTime();
            }
            break;

        case 32:
            if (gameAction == Canvas.FIRE) {
                showPicture();
            }
            break;

        // State 33 is outside the popup range, so select reaches it and counts like Fire.
        case 33:
            if ( (gameAction == Canvas.FIRE) ||
                 (keyCode == Constants.selectKey) ) {
                checkLevelUnlock();
            }
            break;

        case 35:
        case 36:
            if (gameAction == Canvas.FIRE) {
                handleResult();
            }
            break;

        case 37:
            highScores.handleKey(keyCode, gameAction);
            break;

        case 40:
            if (gameAction == Canvas.FIRE) {
                showHighScores();
            }
            break;

        // The score list (41) and the about text (44) both use AboutScreen's back-key handling.
        case 41:
            about.onSoftKey(keyCode, gameAction);
            break;

      case 42:
            options.onKey(keyCode, gameAction);
            break;

      case 43:
            help.onKey(keyCode, gameAction, false);
            break;

      case 44:
            about.onSoftKey(keyCode, gameAction);
            break;

        case 45:
            menu.handleSubMenuKey(keyCode, gameAction);
            break;

    }
    }

    public void scheduleIntro() {
        // Wait a bit, then move to next state
        scheduleWait(2000);
        setState (18);
    }

    public void handleCommand(int keyCode, int gameAction) {
        // Keypad digits and game actions both count. Keypad 5 or Fire calls onIdle instead.
        if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
            player.queueDirection(Snake.LEFT);
         } else {
            if (keyCode == Canvas.KEY_NUM6
                || gameAction == Canvas.RIGHT) {
            player.queueDirection(Snake.RIGHT);
        } else {
            if (keyCode == Canvas.KEY_NUM2
                || gameAction == Canvas.UP) {
                    player.queueDirection(Snake.UP);
            } else {
                if (keyCode == Canvas.KEY_NUM8
                || gameAction == Canvas.DOWN) {
                    player.queueDirection(Snake.DOWN);
                } else {
                    if (keyCode == Canvas.KEY_NUM5
                    || gameAction == Canvas.FIRE) {
                        player.onIdle();
                    }
                 }
            }
          }
          }
    }

    /**
     * Releases are ignored; steering reacts only to presses.
     */
    public void handleKeyReleased(int keyCode, int gameAction) {
    }

    public void suspend() {
        // Hiding the game mid-round opens the options popup, as the Back key does in handleKey.
        if ((state >= 25) && (state < 33) && !inPopup) {
            options.setInGame(true);
            inPopup = true;
        }
    }

    /**
     * Each loading state builds one piece and requests the next, so loading is spread over ticks
     * and paint can show progress from state 3 on. The order matters: the grid exists before the
     * Snake that takes it, and the Snake exists before its image loads.
     */
    public void advanceState() {
        switch (state) {
        case 1: Sprites.load(); break;
        case 2: font = new Fonts(5); break;
        case 3: board = new GameGrid(); break;
        case 4: Sprites.instance.initScreen(); break;
        case 5: player = new Snake(board); break;
        case 6: player.loadNormalImages(); break;
        case 7: player.loadFastImages(); break;
        case 8: player.loadSlowImages(); break;
        case 9: menu = new TitleScreen(); break;
        case 10: highScores = new HighScores(); break;
        case 11: levelPicker = new LevelPicker(); break;
        case 12: options = new OptionsMenu(); break;
        case 13: help = new TextPager(); break;
        case 14: about = new AboutScreen(); break;
        // The last step loads saved data and returns, so startMainMenu's request to state 16 is
        // the only one made.
        case 15: new Persistence();
                 Persistence.instance.load();
                 startMainMenu(); 
                 return;

        }
        setState (state + 1);
    }

    public void startMainMenu() {
        Sprites.instance.reset();
        setState(16);
    }

    public void waitThenShowLevel() {
        // Wait a bit before moving to next screen
        scheduleWait(2000);
        setState (30);
    }

    public void showLevelStep() {
        setState (31);
    }

    /**
     * Pays 10 points per second still on the clock in one lump, which is the path when Fire skips
     * the count; after drainTimer has emptied the clock, nothing is added here.
     */
    public void addBonusTime() {
        // Add any leftover time to score
        if (secondsLeft > 0) {
            // For example, 37 seconds left adds 370.
            player.scoreAccum = player.scoreAccum + (10 * secondsLeft);
            secondsLeft = 0;
        }

        // Wait a bit before moving on
        scheduleWait(2000);
        setState (32);
    }

    /**
     * The clock is reset on every get-ready, so a respawn after a crash also restarts the 90
     * seconds.
     */
    public void showGetReady() {
        Sprites.instance.reset();
        // Wait a bit, then show preload screen
        resetTimer();
        scheduleWait(2000);
        setState(25);
    }

    public void startPlay() {
        // Sound 4, the one showPickupMessage plays, is loaded here, and frameCounter restarts for
        // the round.
        setState(26);
        // Preload the game sound
        preloadAssets();
        frameCounter = 0;
    }

    /* When called this method should move the game forward by one frame */
    public void tick() {
        // Counts every call, even while the more-games screen holds everything else back.
        frameCounter++;

        // Returning before applyState leaves any requested state pending until the more-games
        // screen closes.
        if (inMoreGames) {
		    return;
		}


        // Committing first means the switch acts on the state requested during the previous tick
        // or key press.
        applyState();
        if (inPopup) {
            // Wait for user to acknowledge warning message.
            return;
        }

        switch (state) {
      case 0:
            setState(1);
            break;

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            advanceState();
            break;

    case 17:
            scheduleIntro();
            break;

      case 18:
            if (timeReached()) {
                showSplash();
            }
            break;

      case 19:
            if (timeReached()) {
                AppUtils.logMemory("Phone is MIDP2, not doing getMoreGames splash. GMG is: " + this.moreGamesEnabled);
                AppUtils.logMemory("Not doing getMoreGames splash. GMG is: " + this.moreGamesEnabled);
                showMainScreen(true);
            }
            break;

      case 20:
            if (timeReached()) {
                showMainScreen(true);
            }
            break;

      case 21:
            menu.updateMainMenu();
            break;

      case 23:
            if (timeReached()) {
                beginRound();
            }
            break;

      case 24:
            if (timeReached()) {
                showGetReady();
            }
            break;

      case 25:
            if (timeReached()) {
                startPlay();
            }
            break;

      case 26:
            // Each frame counts down the clock and moves the round; no case here leaves state 26,
            // since showCrash and showLevelWon request the next state.
            updateTimer();
            break;

      case 27:
            if (timeReached()) {
                afterCrash();
            }
            break;

      case 28:
            if (timeReached()) {
                showLevelEnd();
            }
            break;

      case 29:
            if (timeReached()) {
                waitThenShowLevel();
            }
            break;

      case 30:
            if (timeReached()) {
                showLevelStep();
            }
            break;

      case 31:
            // Each tick moves one second and 10 points until the clock is empty.
            if (drainTimer()) {
                addBonusTime();
            }
            break;

      case 32:
            if (timeReached()) {
                showPicture();
            }
            break;

      case 33:
            if (timeReached()) {
                checkLevelUnlock();
            }
            break;

      case 34:
            if (timeReached()) {
                nextLevel();
            }
            break;

    case 35:
        case 36:
        if (timeReached()) {
                handleResult();
        }
        break;

      case 38:
            // Switch to this state instantly
            setState (39);
            break;

      case 39:
            // saveScores requests state 40, so it runs on one tick only.
            saveScores();
            break;

      case 40:
            if (timeReached()) {
                showHighScores();
            }
            break;

      case 46:
            if (timeReached()) {
                showGetReady();
            }
            break;

        case 47:
            // Changed settings are saved once and the flag is cleared; when the wait ends, 47
            // returns to the main screen and 48 resumes play.
            if (options.settingsChanged) {
                Persistence.instance.save();
                options.settingsChanged = false;
            }
            if (timeReached()) {
                showMainScreen(false);
            }
            break;

        case 48:
            if (options.settingsChanged) {
                Persistence.instance.save();
                options.settingsChanged = false;
            }
            if (timeReached()) {
                setState(26);
            }
            break;

    }
    }

        public void saveScores() {
        // Wait a bit, then save.
        scheduleWait(2000);

        // The save happens at once; the 2-second wait only delays the step from state 40 to the
        // score list.
        Persistence.instance.save();

        setState (40);
    }

    public void finishNameEntry() {
        // Starts the save sequence that runs through states 38, 39 and 40.
        setState (38);
    }

    public void checkLevelUnlock() {
        if (!singleLevel) {
            // A newly unlocked next level gets its notice screen for 2 seconds, and then
            // nextLevel runs from state 34.
            if (instance.levelPicker.checkMaxLevel(board.level + 1)) {
                showUnlockNotice();
                return;
            }
        }

        nextLevel();
    }
    public void showUnlockNotice() {
        Sprites.instance.reset();
        scheduleWait(2000);
        setState (34);
    }

    /**
     * Returns true once the clock is empty: with 3 seconds left, the third call returns true after
     * 30 points in total.
     */
    public boolean drainTimer() {
        // Subtract from the timer & add to player score too.
        secondsLeft--;
        player.scoreAccum = player.scoreAccum + 10;

        if (secondsLeft <= 0) {
            secondsLeft = 0;
            return true;
        } else {
            return false;
        }
    }

    public void handleResult() {
        pendingAction = 0;

        // A single level from the picker never reaches high-score entry or the score list.
        if (singleLevel) {
            showMainScreen(true);
        } else {
            if (highScores.isHighScore(player.scoreAccum)) {
                // Show high score entry screen
                showNameEntry();
            } else {
                showHighScores();
            }
        }
    }
    public void showSplash() {
        scheduleWait(2000);
        setState(19);

    }

    /**
     * autoPlay true clears pendingAction and false sets it to 6; the zero wait makes timeReached
     * true at once.
     */
    public void showMainScreen(boolean autoPlay) {
        board.releaseGirl();

        menu.select(3);

        if (autoPlay) {
            pendingAction = 0;
        } else {
            pendingAction = 6;
        }

        scheduleWait(0);
        menu.start();

        setState(21);
    }


    public void showLevelPicker() {
        Sprites.instance.reset();

        // Reset level selection pointer to top of list.
        levelPicker.reset();

        // Show the list of levels & allow selection.
        setState(22);
    }


    /* Load the game sound. */
    public void preloadAssets() {
        AppUtils.logMemory("PRELOADING");

        SoundManager.instance.loadSound(4);
    }

    /**
     * The deadline itself counts as reached.
     */
    public boolean timeReached() {
        if (AppUtils.instance.getTimeMillis() < nextActionTime) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Every timed state sets this before its setState; a later call replaces the deadline.
     */
    public void scheduleWait(int delay) {
        // Wait a bit then go to next state.
        nextActionTime = AppUtils.instance.getTimeMillis() + delay;
    }

    public void paint(Graphics g) {

        // Clear the screen.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Sprites.screenWidth, Sprites.screenHeight);

		// Overlays take precedence in this order: more-games, help, then the options popup. Each
		// one skips the state drawing.
		if (inMoreGames) {
		    paintMoreGames(g);
			return;
		}

        if (inHelp) {
            help.paint(g);
            return;
        }

        if (inPopup) {
            options.drawOptions(g, true);
            return;
        }

        // States without a case here, such as 0 to 2 and 17, show only the white clear.
        switch (state) {
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            Sprites.instance.drawLoading(g);
            break;

    case 16:
            options.drawSubScreen(g, true);
            break;

      case 18:
            menu.drawFirstSplash(g);
            break;

            case 19:
            menu.drawSecondSplash(g);
            break;

        case 20:
            menu.drawThirdSplash(g);
            break;

        case 21:
            menu.drawMainMenu(g);
            break;

      case 22:
            levelPicker.draw(g);
            break;

      case 23:
      case 24:
      case 46:
            Sprites.instance.drawLevelIntro(g, board.level);
            break;

      case 25:
            // The get-ready overlay is drawn over the board and snake.
            board.render(g, false);
            player.paint(g);
            Sprites.instance.drawOverlay(g);
            break;

      case 26:
            board.render(g, false);
            player.paint(g);
            break;

    case 27:
            board.render(g, false);
            player.paint(g);
            Sprites.instance.drawCrash(g);
        break;

        case 28:
            board.render(g, false);
            player.paint(g);
        break;

      case 29:
        case 30:
        case 31:
        case 32:
            board.render(g, false);
            player.paint(g);
        // Show level's remaining time & current score
            Sprites.instance.drawLevelEnd(g, state, secondsLeft,
                         board.targetCount);
            break;

      case 33:
            // true is passed on the picture, unlock and game-complete screens, where the snake is
            // not drawn.
            board.render(g, true);
            break;

      case 34:
            board.render(g, true);
            Sprites.instance.drawUnlock(g);
            break;

            case 35:
            board.render(g, false);
            player.paint(g);

          Sprites.instance.drawGameOver(g);
          break;

          case 36:
            board.render(g, true);
            Sprites.instance.drawGameComplete(g);
          break;

            case 37:
            highScores.drawNameEntry(g);
            break;

        case 38:
        case 39:
        case 40:
        case 47:
        case 48:
            Sprites.instance.drawSaving(g);
            break;

     case 41:
            about.paintMenu(g);
            break;

     case 42:
            options.drawOptions(g, false);
            break;

    case 43:
            help.paint(g);
            break;

    case 44:
            about.paintMenu(g);
            break;

      case 45:
            menu.drawSubMenu(g);
            break;

        }
        // Not updated when an overlay returned early.
        lastState = state;
    }

    public void showGameComplete() {
        Sprites.instance.reset();
        scheduleWait(4000);
        setState(36);
    }

    public void setState (int newState) {
        if (stateChanged) {
            // Already in transition to next state, ignore.
            return;
        }

        if (newState == requestedState) {
            // Inside this state, no need for change.
            return;
        }

        // If a crash and a key both request a state before the next tick, only the first request
        // is applied.
        requestedState = newState;
        stateChanged = true;
    }
    public void showPicture() {
        scheduleWait(4000);
        // The picture screen sets its own soft-key labels.
        GameMainCanvas.instance.setSoftKeys(Sprites.getText(65), "");
        setState(33);
    }

    public void applyState() {
        // Called at the start of each tick; clearing stateChanged lets setState accept the next
        // request.
        if (state == requestedState) {
            // No change at this time.
            return;
        }

        state = requestedState;
        stateChanged = false;
    }
    public void showCrash() {
        Sprites.instance.reset();
        // Wait four seconds.
        scheduleWait(4000);
        SoundManager.instance.queueSound(1);
        // The crash screen stays for 4 seconds unless Fire cuts it short.
        setState(27);
   }

    public void afterCrash() {
        // With lives left, the snake respawns at the centre facing right and play restarts from
        // get-ready with a fresh clock; otherwise game over shows for 4 seconds.
        if (player.lives > 0) {
            // Move player back to center
            player.spawn(GameGrid.columns / 2, GameGrid.rows / 2,
                         Snake.RIGHT, 1);
            showGetReady();

        } else {
            scheduleWait(4000);
            setState (35);
        }

    }

    public void showLevelWon() {
        Sprites.instance.reset();
        scheduleWait(2000);
        SoundManager.instance.queueSound(2);
        setState(28);
    }

    public void showLevelEnd() {
        scheduleWait(2000);
        setState(29);
    }

    public void updateTimer() {
        // Update time remaining
        timeLeftMs -= GameMainCanvas.frameTime;
        if (timeLeftMs < 0) {
            timeLeftMs = 0;
        }
        secondsLeft = timeLeftMs / 1000;

        if (secondsLeft <= 0) {
            // Time over.
            player.onHit(true);
        } else {
            // Move the player.
            player.update();

            // Advance timed entities
            board.advanceFrame();
        }

    }



    /* This should return how many milliseconds to wait until the next frame */
    public int frameDelay () {
        // During play the delay follows the snake's speed, so a speed of 10 gives 100 ms per
        // frame; elsewhere, and while help or the popup is open, frames are 83 ms apart.
        if (!inHelp && !inPopup && state == 26) {
            // In the middle of the game, use whatever speed the player has.
            return 1000 / player.getSpeed();
        }

        return 83;
    }

    public void showHelp() {
        help.reset();

        setState(43);
    }


    public void showOptions() {
        options.setInGame(false);
        setState(42);
    }

    public void showAbout() {
        // One AboutScreen serves both the about text and the score list, so its buffer is rebuilt
        // before the state changes.
        about.buildAbout();
        setState(44);
    }

    public void showHighScores() {
        about.buildScores();
        setState(41);
    }

    public void showExitQuestion() {
        Sprites.instance.reset();
        menu.openSubMenu();
        setState(45);

    }

    public void addTime() {
        // Add 30 seconds, capped at 90 seconds
        timeLeftMs = timeLeftMs + 30 * 1000;
        if (timeLeftMs > (90 * 1000)) {
            timeLeftMs = (90 * 1000);
        }
    }

    public void showNameEntry() {
        // Show high score noise
        SoundManager.instance.queueSound(3);

        Sprites.instance.reset();
        highScores.startEntry(player.scoreAccum);
        setState(37);
    }

	public void enableMoreGames() {
	    if (inMoreGames) {return;}
        inMoreGames = true;
		

        // The canvas soft-key labels are kept while the more-games screen is open.
        moreGamesTitle = GameMainCanvas.instance.leftLabel;
        moreGamesLink = GameMainCanvas.instance.rightLabel;	
	}

	public void disableMoreGames() {
	    inMoreGames = false;
	}

    public void paintMoreGames(Graphics g) {
        // Drawn in place of every state while inMoreGames is set.
        Sprites.drawBackground(g);
        
        Sprites.instance.drawTitle(g, Sprites.getText(62));
        Sprites.instance.drawSoftKeys(g, "", Sprites.getText(61));
    }
}
