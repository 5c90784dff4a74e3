/*
 * Draws and drives the splash screens and main menu for AppCore. The constructor fixes the entry
 * list, adding moreGamesEntry only when AppCore.moreGamesEnabled is set. selected indexes that
 * list, and key handling maps the chosen entry to an AppCore call. The exit question keeps its own
 * yes/no flag, which openSubMenu resets. It is drawn through the options menu's confirm box, and a
 * confirmed yes sets GameMainCanvas.stopping.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The splash screens, the main menu and its exit question. Each menu entry is named by the text
 * index of its label; the more-games entry, shown only when the descriptor enables it, by
 * moreGamesEntry.
 */
public class TitleScreen {
    /**
     * The values double as text indexes, so label() passes them to Sprites.getText.
     * moreGamesEntry, -1, is no text index, so label() handles it first. All values are switch
     * cases and must stay distinct.
     */
    public static final int playEntry = 3, levelsEntry = 63, optionsEntry = 5, helpEntry = 4,
            scoresEntry = 7, aboutEntry = 6, moreGamesEntry = -1, exitEntry = 8;

    public int[] entries;
    public int selected;
    public boolean exitYes;

    public TitleScreen() {
        // The order here is the on-screen order and the order that UP and DOWN wrap across.
        if (AppCore.instance.moreGamesEnabled) {
            entries = new int[] { playEntry, levelsEntry, optionsEntry, helpEntry, scoresEntry, aboutEntry,
                    moreGamesEntry, exitEntry };
        } else {
            entries = new int[] { playEntry, levelsEntry, optionsEntry, helpEntry, scoresEntry, aboutEntry,
                    exitEntry };
        }
    }

    /**
     * Queues the intro music.
     */
    public void start() {
        SoundManager.instance.queueSound(0);
    }

    public void onRoundStart() {
        SoundManager.instance.stopAll();
    }

    /**
     * Puts the cursor on the entry with this label.
     */
    public void select(int entry) {
        // A label that is not in the list leaves selected unchanged.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] == entry) {
                selected = i;
            }
        }
    }

    public void updateMainMenu() {
        GameMainCanvas.instance.setSoftKeys(Sprites.getText(24), "");
    }

    public String label(int entry) {
        if (entry == moreGamesEntry) {
            return AppCore.moreGamesLabel;
        }
        return Sprites.getText(entry);
    }

    /**
     * A splash: the game's name in the title bar and text i below.
     */
    public void drawSplash(Graphics g, int i) {
        Sprites.drawBackground(g);
        Sprites.instance.drawTitle(g, SHMidlet.instance.getAppProperty("MIDlet-Name"));
        Sprites.drawText(g, Sprites.getText(i), Sprites.centerX, Sprites.centerY, 1, true);
    }

    public void drawFirstSplash(Graphics g) {
        drawSplash(g, 20);
    }

    public void drawSecondSplash(Graphics g) {
        drawSplash(g, 26);
    }

    public void drawThirdSplash(Graphics g) {
        drawSecondSplash(g);
    }

    public void drawMainMenu(Graphics g) {
        Sprites.drawBackground(g);
        Sprites.instance.drawTitle(g, SHMidlet.instance.getAppProperty("MIDlet-Name"));
        // Each entry takes two line heights plus one line of margin. With seven entries h is 15
        // line heights, centred on centerY.
        int h = Fonts.lineHeight * (entries.length * 2 + 1);
        Sprites.instance.drawPanel(g, Sprites.centerY - h / 2, h, true);
        int y = Sprites.centerY - h / 2 + Fonts.lineHeight;
        for (int i = 0; i < entries.length; i++) {
            String c = label(entries[i]);
            // The selected entry is bracketed and drawn in colour 0 (white) on the panel; the rest
            // are drawn in colour 1 (black).
            if (i == selected) {
                c = ">" + c + "<";
            }
            Sprites.drawText(g, c, Sprites.centerX, y, i == selected ? 0 : 1, true);
            y += Fonts.lineHeight * 2;
        }
        Sprites.instance.drawSoftKeys(g, Sprites.getText(24), "");
    }

    public void handleMainMenuKey(int keyCode, int gameAction) {
        if (gameAction == Canvas.UP) {
            // Adding entries.length before subtracting keeps the value non-negative. UP from 0
            // with seven entries gives (0 + 7 - 1) % 7 = 6, the last entry.
            selected = (selected + entries.length - 1) % entries.length;
        } else if (gameAction == Canvas.DOWN) {
            selected = (selected + 1) % entries.length;
        } else if (gameAction == Canvas.FIRE || keyCode == Constants.selectKey) {
            AppCore game = AppCore.instance;
            switch (entries[selected]) {
            case playEntry: game.startLevel(0, false); break;
            case levelsEntry: game.showLevelPicker(); break;
            case optionsEntry: game.showOptions(); break;
            case helpEntry: game.showHelp(); break;
            case scoresEntry: game.showHighScores(); break;
            case aboutEntry: game.showAbout(); break;
            case moreGamesEntry: game.enableMoreGames(); break;
            case exitEntry: game.showExitQuestion(); break;
            }
        }
    }

    public void openSubMenu() {
        exitYes = false;
    }

    public void drawSubMenu(Graphics g) {
        AppCore.instance.options.drawConfirm(g, exitYes, Sprites.getText(23));
    }

    /**
     * Left and right choose no or yes; select confirms, and yes stops the loop, which then quits.
     * Cancel returns to the menu.
     */
    public void handleSubMenuKey(int keyCode, int gameAction) {
        // The key code is tested before the game actions, so the right soft key always cancels.
        if (keyCode == Constants.softRightKey) {
            AppCore.instance.showMainScreen(false);
        } else if (keyCode == Constants.softLeftKey || gameAction == Canvas.FIRE) {
            if (exitYes) {
                // ExitTest shows the canvas's running flag turning false shortly after this is
                // set.
                GameMainCanvas.instance.stopping = true;
            } else {
                AppCore.instance.showMainScreen(false);
            }
        } else if (gameAction == Canvas.LEFT) {
            exitYes = false;
        } else if (gameAction == Canvas.RIGHT) {
            exitYes = true;
        }
    }
}
