/*
 * Draws text from a bitmap font held in two glyph strips, one white and one black, each cut into
 * 32 columns by 3 rows of equal cells. A per-language lookup turns each character into a cell
 * index: characters 0..255 go through charMap, and the four characters above 255 listed in
 * extraChars go through extraCharIndex. setLanguage rebuilds that lookup and loads the images that
 * set the static charWidth, charHeight and lineHeight. drawText, the centring helpers, stringWidth
 * and wrapText all read those values, so setLanguage has to run first, as the constructor does.
 * Lowercase letters have no cells of their own and reuse the cell of their uppercase partner.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fonts 
{
	/**
	 * Indexes here line up with languageCharSets, so the index given to setLanguage selects both a
	 * name and a character set.
	 */
	public final String[] languageNames = { "english", "french", "german", "spanish", "italian", "all" };
	
	// character maps
	public final String upperCaseBasic = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"$%&*()-=_+;:'@#~,<.>/?\\" + (char)169;
	
	public final String poundSign = "" + (char)163; // £
	
	public final String upperAccentsAll = "" + (char)192 + (char)193 + (char)196 + (char)194 + (char)200 + (char)201 + (char)203 + (char)202 + (char)207 + (char)206 + (char)210 +
		(char)211 + (char)214 + (char)212 + (char)338 + (char)376 + (char)199 + (char)171 + (char)187 + (char)8364; // UC accents (not Ü) + OE, Y diaeresis, C cedilla + <<>> + €
	public final String germanChars = (char)196 +"" + (char)214 +"" + (char)220 +"" + (char)223 +"" + (char)171 +"" + (char)187 +"" + (char)8364; // Ä ,Ö ,Ü ,SS ,<<>> ,€,
	public final String spanishChars = (char)193 + "" + (char)201 + "" + (char)205 + "" + (char)209 + "" + (char)211 + "" + (char)218 + "" + (char)220 + "" + (char)171 + "" + (char)187 + "" + (char)191 + "" + (char)161; // Á É Í Ñ Ó Ú Ü << >> ¿ ¡
	public final String italianChars = (char)192 + "" + (char)200 + "" + (char)201 + "" + (char)204 + "" + (char)210 + "" + (char)211 + "" + (char)217 + "" + (char)171 + "" + (char)187 + "" + (char)8364; // À È É Ì Ò Ó Ù << >> €
	public final String allLanguageChars = poundSign + upperAccentsAll + (char)220 + "" + (char)223 + "" + (char)205 + "" + (char)209 + "" + (char)218 + "" + (char)204 + "" + (char)217 + "" + (char)195 + "" + (char)213; // £, the French set and the other languages' extra letters
	
	/**
	 * Each set is mapped right after upperCaseBasic, starting at cell 62, in the same order as
	 * languageNames.
	 */
	public final String languageCharSets[] = { poundSign, upperAccentsAll, germanChars, spanishChars, italianChars, allLanguageChars };  	
	// end character maps

	public final String lowerCaseChars = "abcdefghijklmnopqrstuvwxyz" + (char)224 + "" + (char)225 + "" + (char)228 + "" + (char)226 + 	"" + (char)232 + "" + (char)233 + "" + 
												(char)235+ "" +(char)234+ "" + (char)236+ "" + (char)237+ "" + (char)239+ "" + (char)238+ "" + (char)242+ "" + (char)243+
												"" + (char)246 + "" + (char)244 + "" + (char)249 + "" + (char)250 + "" + (char)252+ "" + (char)251+ "" + (char)339 +
												"" + (char)255 + "" + (char)231 + "" + (char)241+ "" + (char)227+ "" + (char)245;
	/**
	 * Paired position by position with lowerCaseChars, both 52 characters long: addConversions
	 * gives the lowercase character at index i the cell of the uppercase character at index i, so
	 * an edit to one string needs the same edit to the other.
	 */
	public final String upperCaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + (char)192 + "" + (char)193 + "" + (char)196 + "" + (char)194 + "" +
													(char)200 + "" + (char)201 + "" + (char)203 + "" + (char)202 + "" + (char)204 + "" + (char)205 + "" + 
													(char)207 + "" + (char)206 + "" + (char)210 + "" + (char)211 + "" + (char)214+ "" + (char)212+ "" + 
													(char)217 + "" + (char)218+ "" + (char)220+ "" + (char)219+ "" + (char)338 + "" + (char)376 +
													"" + (char)199+ "" + (char)209 + "" + (char)195+ "" + (char)213;	
	
	public boolean[] firstFlags = new boolean[256];
	public boolean[] secondFlags = new boolean[256];
	public final int noImage = -1;
	public int languageIndex; 
	/**
	 * Cell indices are stored as signed bytes, so only cells up to 127 fit; noImage (-1) marks an
	 * unmapped character.
	 */
	public byte[] charMap = new byte[256];	
	
	public final int oeUpper = 338;
	public final int oeLower = 339;
	public final int ydiaeresisUpper = 376;
	public final int euroSign = 8364;
	public final int[] extraChars = {oeUpper, oeLower, ydiaeresisUpper, euroSign};
	/**
	 * Holds the cell of each entry in extraChars at the same index, or -1 when the current
	 * language has no glyph for it.
	 */
	public final int[] extraCharIndex = new int[extraChars.length];
	/**
	 * Indexed by drawText's colorIndex: 0 is the white strip and 1 the black one.
	 */
	public Image[] fontImages = new Image[2];

	public static final String[] colorNames = { "white", "black", "red" };
	
	public static Fonts instance;

	public Fonts(int language) 
	{					
		instance = this;
		// Must run before lineHeight is read, because setLanguage loads the images that set
		// charHeight.
		setLanguage(language);
		Fonts.lineHeight = Fonts.charHeight;
		if (Fonts.lineHeight == 11) 
		{
			Fonts.lineHeight = 9;
		}
	}

	public void setLanguage(int index) 
	{
		System.out.println("Setting language to: " + index + " - " + languageNames[index] + "-------------------------------");
		languageIndex = index;
		
		reloadLookup();			
			
		// Both strips are loaded for every language, and only the lookup differs between
		// languages.
		fontImages[0] = AppUtils.instance.loadImage("/microfont_all_white.png");
		fontImages[1] = AppUtils.instance.loadImage("/microfont_all_black.png");
		
		// Cell size is taken from the white strip alone, so the black strip must share its layout;
		// imageWidth spans the 32 columns and lets drawText wrap a cell index onto the next row.
		imageWidth = fontImages[0].getWidth();
		charWidth = fontImages[0].getWidth() / 32;		
		charHeight = fontImages[0].getHeight() / 3;
			
		Sprites.lineGap = charHeight + 2 + Constants.margin;
	}

	public void reloadLookup() 
	{
		// Clearing first keeps cells from a previously selected language from surviving in the
		// lookup.
		clearMappings();
		addCharMappings(upperCaseBasic, 0);
		addCharMappings(languageCharSets[languageIndex], upperCaseBasic.length());
		// Must follow both addCharMappings calls, because it copies the uppercase cells they just
		// set.
		addConversions();
	}	
		
	public void addCharMappings(String s, int offset) 
	{
		for (int i = 0; i < s.length(); i++) 
		{
			char ch = s.charAt(i);
			
			// A character that appears twice keeps the later cell. For example, 'A' at position 0
			// of upperCaseBasic gets cell 0, and the first character of a language set gets cell
			// 62.
			if (ch <= 255 && ch >= 0) // normal char
			{
				log("Adding to lookup: " + (int)ch + ": " + s.charAt(i) + " -> " + (i + offset));
				charMap[ch] = (byte) (i + offset);
			}
			else // otherwise must be special
			{
				// j is declared outside the loop so that j equal to extraChars.length afterwards
				// means no match was found.
				int j = 0;
				
				// add to extras
				for (j = 0; j < extraChars.length; j++) 
				{
					if (extraChars[j] == ch) 
					{
						log("Added EXTRA source char: " + (int)ch + ": " + s.charAt(i) + " -> " + (i + offset));
						extraCharIndex[j] = i + offset;
						break;
					}
				}
				
				// Characters neither in 0..255 nor in extraChars get no cell, and drawText later
				// treats them as spaces.
				if (j >= extraChars.length) // no match
				{
					log("Skipping source char from lookup: " + (int)ch + ": " + s.charAt(i));
				}
			} 					 
		}
	}
	
	public void clearMappings() 
	{
		for (int i = 0; i < charMap.length; i++) 
		{
			// The byte -1 compares equal to noImage after promotion to int, and addConversions
			// relies on that.
			charMap[i] = (byte)noImage;
		}
		
		for (int i = 0; i < extraCharIndex.length; i++) 
		{
			extraCharIndex[i] = noImage;
		}
	}

	public void addConversions() 
	{
		for (int i = 0; i < upperCaseChars.length(); i++) 
		{
			int charIndex = noImage;
			char convChar = upperCaseChars.charAt(i);
					
			if (convChar >= 256 || convChar < 0) // outside 0..255
			{
				int j = 0;
				for (j = 0; j < extraChars.length; j++) 
				{
					if (extraChars[j] == convChar) 
					{
						// This can be -1 when the current set lacks the uppercase character, and
						// then the lowercase character ends up unmapped too.
						charIndex = extraCharIndex[j];
						break;
					}
				}
				
				if (j >= extraChars.length) 
				{
					log("Not adding conversion (no output in extra table): " + (int)convChar + ": " + upperCaseChars.charAt(i));
					continue;
				}
			}
			else
			{
				// An uppercase letter without a cell in this language leaves its lowercase partner
				// unmapped. For example, 'a' gets charMap['A'], which is 0, and 'b' gets 1.
				if (charMap[convChar] == noImage) 
				{
					log("Not adding conversion (no output in lookup): " + (int)convChar + ": " + upperCaseChars.charAt(i));
					continue;
				}
				charIndex = charMap[convChar];
			}
			char lowerCase = lowerCaseChars.charAt(i);
			if (lowerCase < 256 && lowerCase >= 0) // between 0 and 255
			{
				log("Adding conversion from: " + lowerCaseChars.charAt(i) + " -> " + upperCaseChars.charAt(i) + ": " + (int)convChar + " Pos: " + charIndex);
				charMap[lowerCase] = (byte) charIndex;
			}
			else
			{							
				log("Adding EXTRA conversion from: " + lowerCaseChars.charAt(i) + " -> " + upperCaseChars.charAt(i) + ": " + (int)convChar + " Pos: " + charIndex);
				// A lowercase character above 255 has no charMap slot, so its cell goes into
				// extraCharIndex instead.
				for (int j = 0; j < extraChars.length; j++) 
				{
					if (extraChars[j] == lowerCase) 
					{
						extraCharIndex[j] = charIndex;
						break;
					}
				}
			}
		}
	} 
	
	public int imageWidth;
	/**
	 * The clip and the cell row both start cBase pixels above y, so each glyph's top lands two
	 * pixels above the y passed in.
	 */
	final static int cBase = 2;
	public static int charWidth;
	public static int charHeight;
	public static int lineHeight; // charHeight, with 11 reduced to 9
	
	public void drawText(Graphics g, String s, int x, int y, int colorIndex) 
	{
		// Every font height except 11 is nudged down one pixel.
		if (Fonts.charHeight != 11)
		{
			y += 1;
		}
		
		int charIndex = 0;
		
		Image fontImage = fontImages[colorIndex];
		// With no image loaded nothing is drawn, and the clip is left untouched.
		if (fontImage == null) { return; }
		
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			// is it a space?
			if (c == ' ') 
			{
				// A space advances the pen by the same amount as a glyph: one cell plus a 1-pixel
				// gap.
				x += charWidth + 1;
				continue;
			} 
			
			if (c < 256 && c >= 0) {
				// An unmapped character yields -1 here and is not skipped.
				charIndex = charMap[c];
			} else { // it's something else

				int j = 0;

				// unknown chars outside 0..255 are treated as spaces
				for (j = 0; j < extraChars.length; j++) {
					if (extraChars[j] == c) {
						charIndex = extraCharIndex[j];
						break;
					}
				}

				if (j >= extraChars.length) {
					x += charWidth + 1;
					continue;
				}
			}

			// clip to one glyph cell, then shift the font strip so the glyph lands in it
			g.setClip(x, y - cBase, charWidth, charHeight);

			// Example: cell 40 gives an xPos of 40 cells, which is at least imageWidth, so one
			// pass of the loop leaves column 8 with yPos = cBase + charHeight, the second row.
			// Cell -1 gives a negative xPos, which places the strip just right of the clip, so
			// nothing shows but the pen still advances.
			int xPos = (charIndex * charWidth);
			int yPos = cBase;
			while (xPos >= imageWidth) {
				xPos -= imageWidth;
				yPos += charHeight;
			}
			g.drawImage(fontImage, x - xPos, y - yPos, 0);

			x += charWidth + 1;
		}

		// Each glyph narrowed the clip to one cell, so the full-screen clip is restored
		// afterwards.
		g.setClip(0, 0, Sprites.screenWidth, Sprites.screenHeight);
	}

	public int drawTextCentered(Graphics g, String s, int x, int y, int color) {
		final int length = s.length();
		// Every character, spaces and unmapped ones included, takes charWidth plus a 1-pixel gap,
		// except that the last has no gap. For example, 5 characters with charWidth 5 give 29
		// pixels.
		final int width = (length * charWidth) + (length - 1);
		drawText(g, s, x - width / 2, y, color);

		return width;
	}

	public int drawTextRight(Graphics g, String s, int x, int y, int color) {
		final int length = s.length();
		final int width = (length * charWidth) + (length - 1);
		// Shifts the text left by its full width, so it ends at x.
		drawText(g, s, x - width, y, color);

		return width;
	}	

	/**
	 * The body is empty, so every log call only builds its string.
	 */
	public void log(String _s) {}
	
	public String[] wrapText(String wrapString, int screenWidth) 
	{
	        if (wrapString == null)
	            return null;
	        if (wrapString.length() == 0)
	            return null;
	 
	        Vector list = new Vector();
	        // The appended space guarantees that the last word ends with a separator.
	        String str = wrapString + " ";
	        int start = 0;
	        int strLen = str.length();
	        int index = 0;
	        char c = ' ';
	        
	 
	        String word = "";
	        String line = "";
	        int lineWidth = 0;
	        int wordWidth = 0;
	        
	 
	        while (start < strLen) 
	        {
	        	if (start < strLen)
	        	{
	        		do 
	        		{
		        		// Get the next word 
		        	    c = str.charAt(start);
		                start++;
		                
		                // Newline, carriage return and tab are dropped, but a space stays in the
		                // word. Widths count charWidth per character with no gap, the trailing
		                // space included.
		                if ((c != '\n') && (c != '\r') && (c != '\t'))
		                {
		                	word += c;
			                wordWidth += charWidth;
		                }
	        		}
	         		// is it a space, newline, carriage return or tab? if so it's the end of the word
	        		while ((c != ' ') && (c != '\n') && (c != '\r') && (c != '\t') && start < strLen);
	                    
	        	}
	                
             	// end of a word?
	            if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '\t') || start >= strLen) 
	            {
	            	
	                // A new line starts only if the current one already has content, so a word
	                // wider than screenWidth sits alone on its own line without being split.
	                if ((lineWidth + wordWidth) > screenWidth && lineWidth > 0) 
	                {
	                    // Add the line to the list
	                    list.addElement(line);
	                    index++;
	                    // clear the line
	                    line = "";
	                    lineWidth = 0;
	                }                               
	                
	                line += word;
	                lineWidth += wordWidth;

	                // is it a line break or the end of the text?
	                if ((c == '\n') || (c == '\t') || start >= strLen) 
	                {	                
		                // Add the line to the list
		                list.addElement(line);
		                index++;
		                // clear the line
		                line = "";
		                lineWidth = 0;
		                
		                if (start >= strLen) // finished
		                {		                
			                String[] result = new String[list.size()];
			                for (int i = 0; i < list.size(); i++) 
			                {
			                    // trim removes the trailing space that each word carries.
			                    result[i] = ((String)list.elementAt(i)).trim();
			                }
			                return result;
		                }
	                }
	            	// clear the word
	                word = "";
	                wordWidth = 0;
	            }           
	        }
	 
	        return null;
	}

	public static int stringWidth(String whatTxt) {
		// Counts the gap after every character, so the result is one pixel wider than the width
		// used by drawTextCentered.
		return whatTxt.length() * (charWidth + 1);
	}	
}
