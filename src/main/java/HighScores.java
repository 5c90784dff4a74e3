/*
 * Holds the high-score table and runs the name-entry screen for a new score. The table keeps ten
 * visible entries in slots 0 to 9, plus slot 10 as a staging slot. addScore puts a new entry there
 * and sortScores bubbles it into place. startEntry must run before the entry screen is drawn,
 * handleKey moves the cursor and letters, and confirmEntry writes the score and hands control back
 * to AppCore.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class HighScores
{
    /**
     * Static and shared: each constructor call resets them to the defaults.
     */
    public static String[] names = new String[11];
    public static int[] scores = new int[11];
    public static final String[] defaultNames =
    {
        "MARGO",
        "TILDA",
        "NELL",
        "OPAL",
        "WREN"
    };
    /**
     * Cursor from 0 to 8: 0 to 7 are letter slots, and 8 is the confirm item.
     */
    public int selected;
    public int pendingScore;
    /**
     * Each entry indexes the character string, where 0 is a space.
     */
    public int[] letters = new int[8];
    
    public static HighScores instance;
    
    public HighScores()
    {
        instance = this;
        
        initTable();
    }
    
    public void initTable()
    {
        // Slot 0 starts at 20000 and each slot is 2000 lower, so slot 9 holds 2000 and slot 10
        // holds 0. Names cycle through the five defaults, so slot 5 repeats slot 0's name.
        int pts = 20000;
        final int step = 2000;
        
        for (int a = 0; a < 11; a++)
        {
            scores[a] = pts;
            pts -= step;
            
            names[a] = defaultNames[a % defaultNames.length];
        }
    }
    
    /**
     * Also saves through Persistence, so the reset lasts beyond this session.
     */
    public void resetHighScores()
    {
        AppUtils.logMemory("HIGHSCORE RESET--------------------------");
        
        initTable();
        Persistence.instance.save();
    }

    /**
     * A score qualifies when it reaches the lowest visible slot 9; on a tie, sortScores puts it
     * above that entry.
     */
    public boolean isHighScore(final int score)
    {
        if (score >= scores[9]) return true;
        
        return false;
    }
    
    /**
     * The new entry overwrites slot 10; after sorting, the lowest score ends up there and drops
     * off the visible table.
     */
    public void addScore(final String name, final int score)
    {
        AppUtils.logMemory("Adding new score: " + name + " - " + score);
        
        scores[10] = score;
        names[10] = name;
        
        sortScores();
    }
    
    public void sortScores()
    {
        // A tie with slot 9 lowers slot 9 by one, so the strict comparison below moves the new
        // entry above it.
        if (scores[10] == scores[9]) scores[9]--;
        
        boolean changed;
        
        // Bubble sort in descending order; equal scores are not swapped. For example, 5000 rises
        // past 2000 and 4000 and stops below 6000, ending in slot 8.
        do
        {
            changed = false;
            for (int s = 0; s < 10; s++)
            {
                if (scores[s + 1] > scores[s])
                {
                    changed = true;
                    
                    int tempScore = scores[s + 1];
                    scores[s + 1] = scores[s];
                    scores[s] = tempScore;
                    
                    String tempName = names[s + 1];
                    names[s + 1] = names[s];
                    names[s] = tempName;
                }
            }
        } 
        while (changed == true);
    }
    
    public void drawNameEntry(final Graphics g)
    {
        Sprites.drawBackground(g);
        
        // When text 66 has more than one character, the dialog grows by two lines to show it under
        // the name.
        final boolean longMessage = (Sprites.getText(66).length() > 1);
        
        int panHeight;
        if (longMessage == true) panHeight = Fonts.lineHeight * 9;
        else                     panHeight = Fonts.lineHeight * 7;
        
        if (!Sprites.instance.drawDialog(g, panHeight, false)) return;
        
        int curX = Sprites.centerX;
        int curY;
        // Starts the content so that its block of lines is roughly centred on the screen.
        if (longMessage == true) curY = Sprites.centerY - (Fonts.lineHeight * 7 / 2);
        else                     curY = Sprites.centerY - (Fonts.lineHeight * 5 / 2);
        
        curY += 2;
        
        final int nameStartX = curX - Fonts.stringWidth(Sprites.getText(28)) / 2;
        
        Ui.banner.drawText(g, nameStartX, curY, Sprites.getText(28), GameMainCanvas.instance.frameCount);
        
        curX = Sprites.centerX;
        curY += Fonts.lineHeight * 2;
            
        Sprites.drawTextBox(g, Sprites.getText(29), curX, curY, 0, false);
        
        curY += Fonts.lineHeight * 2;
        
        // At index 8 the cursor is on the confirm label, which is then drawn in the selected
        // colour.
        final boolean highlight = (selected >= 8);
        
        final String name = buildName() + " " + Sprites.getText(27);
        // Centring width: 8 letters and two gap spaces (10 characters) plus the label, at
        // charWidth + 1 each.
        final int nameLength = 10 + Sprites.getText(27).length();
        final int nameX = Sprites.centerX - (nameLength * (Fonts.charWidth + 1)) / 2;
        int xx = nameX;
        
        for (int a = 0; a < 8; a++)
        {
            final char num = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!*-".charAt(letters[a]);
            final String chr = "" + num;
            
            final int color;
            
            // The selected letter gets colour 0 and an underscore one line lower; the others use
            // colour 1.
            if (a == selected)
            {
                color = 0;
                Fonts.instance.drawText(g, "_", xx, curY + Fonts.lineHeight - 2, color);
            }
            else color = 1;
            
            Sprites.drawText(g, chr, xx, curY, color);
            
            xx += Fonts.stringWidth(" ");
        }
        
        // Two spaces separate the last letter from the confirm label.
        xx += Fonts.stringWidth("  ");
        
        Sprites.drawText(g, Sprites.getText(27), xx, curY,
                         highlight ? 0 : 1);
     
        curY += Fonts.lineHeight * 2;
        
        if (longMessage == true) Sprites.drawTextBox(g, Sprites.getText(66), Sprites.centerX, 
                                                    curY, 0, false);
        
        Sprites.instance.drawSoftKeys(g, Sprites.getText(24), Sprites.getText(51));
    }
    
    /**
     * Back or LEFT clears the current letter and steps back. Select or FIRE steps forward, and
     * confirms once the cursor reaches index 8.
     */
    public void handleKey(final int key, final int act)
    {
        if ((key == Constants.backKey) || (act == Canvas.LEFT)) 
        {
            // On the confirm item (8) there is no letter to clear, so it only steps back to the
            // last letter.
            if (selected < letters.length) letters[selected] = 0;
            
            if (selected > 0) selected--;
            
            return;
        }
        
        if ((key == Constants.selectKey) || (act == Canvas.FIRE)) 
        {
            // Select on a letter moves right, and select on the confirm item saves.
            if (selected < 8) selected++;
            else
            {
                confirmEntry();
            }
            
            return;
        }
        
        switch (act)
        {
            case Canvas.UP:
                if (selected < 8)
                {
                    letters[selected]--;
                    
                    // UP steps back through the characters and wraps from the space to the last
                    // character; DOWN wraps the other way.
                    if (letters[selected] < 0)
                    {
                        letters[selected] = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!*-".length() - 1;
                    }
                }
            break;

            case Canvas.RIGHT:
                if (selected < 8) selected++;
            break;

            case Canvas.DOWN:
                if (selected < 8)
                {
                    letters[selected]++;
                    
                    if (letters[selected] >= " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!*-".length())
                    {
                        letters[selected] = 0;
                    }
                }
            break;
                    
            default:
            break;
        }
    }
    
    /**
     * Saves the trimmed name with the score recorded by startEntry, then hands control back to
     * AppCore.
     */
    public void confirmEntry()
    {
        addScore(buildName(), pendingScore);
        
        AppCore.instance.finishNameEntry();
    }
    
    public String buildName()
    {
        String n = "";
        
        for (int a = 0; a < letters.length; a++)
        {
            final char num = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!*-".charAt(letters[a]);
            n = n + "" + num;
        }
        
        // Trimming removes leading and trailing spaces; a name of all spaces becomes an empty
        // string.
        return n.trim();
    }
    
    /**
     * Clears all eight letters to spaces, then sets the first to index 1 ('A'), puts the cursor on
     * it and stores the score to save on confirm.
     */
    public void startEntry(final int score)
    {
        for (int a = 0; a < 8; a++)
        {
            letters[a] = 0;
        }
        
        letters[0] = 1;
        selected = 0;
        
        pendingScore = score;
    }
}
