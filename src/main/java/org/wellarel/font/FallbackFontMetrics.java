package org.wellarel.font;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.CharacterIterator;

import org.wellarel.html.doc.LineBreaker;

/**
 * Encapsulates the metrics for a Font and provides useful methods to allow for using a
 * fallback font when the primary font in the font family cannot display some glyphs.
 *
 */
public class FallbackFontMetrics extends FontMetrics {
    private float fontSize;
    private String familyName;
    private int style;
    private boolean synthesizedItalic;
    private boolean synthesizedBold;
   
   private FontMetrics delegate;
   private FallbackFontMetrics fallback;
   private TrueType trueType;
   /**
    * Fallback lists are tried in order when none of the requested names can display the sample
    * text; which list is used is chosen by resolveFallbacks().
    */
   private static String[] serifFallbacks = {"Times New Roman", "MS Mincho", "MingLiU", "SimSun", "Mangal", "David", "Batang", "Lucida Sans Regular"};
   private static String[] sansFallbacks = {"Arial", "MS Gothic", "MingLiU", "SimSun", "Mangal", "David", "Gulim", "Lucida Sans Regular"};
   private static String[] monospaceFallbacks = {"Courier New", "MS Gothic", "MingLiU", "SimSun", "Mangal", "David", "GulimChe", "Lucida Sans Regular"};
   
   private boolean monospaced = false;
   private double[] charWidths;
    
   /*
    * Constructor for string or named font styles.
    */
   public FallbackFontMetrics(String names[],
                              int style,
                              int size,
                              boolean preferPdfStandard) {
      // No Font is known yet; initFont() assigns the inherited font field and builds the delegate.
      super(null);
      initFont(names, style, size, preferPdfStandard);      
   }
   
   /**
    * With preferPdfStandard false a Java font family is looked up; otherwise a PDF standard family
    * is chosen and its width table loaded.
    */
   private void initFont(String names[], int style, int size, boolean preferPdfStandard) {
      String fontName = null;
      
      if (!preferPdfStandard) {
         // preference is to attempt to load a named Java font.
         // if none of the names is a Java font family, the first name is mapped
         // to a known family name, or "Times New Roman" is used.
         
         boolean foundMatch = false;
         
         // start by trying the names given as Java font families
         for (int i = 0; names != null && i < names.length; i++) {
            font = new Font(names[i], style, size);
            // Java substitutes a default family for unknown names, so a family name matching the
            // request is the only sign the font exists.
            if (font.getFamily().equalsIgnoreCase(names[i])) {
               // a match
               foundMatch = true;
               fontName = names[i];
               break;
            }
         }
         
         if (!foundMatch) {
            // didn't find any matches for the given names, try with the first name mapped
            // to a known family name
            if (names == null) {
               // A one-element array holds null, so the check below picks "Times New Roman".
               names = new String[1];
            }
            if (names[0] == null) {
               fontName = "Times New Roman";
            }
            else {
               fontName = FontUtil.mapFamilyName(names[0]);
               if (fontName == null) {
                  fontName = "Times New Roman";
               }
            }
            font = new Font(fontName, style, size);
         }
         familyName = fontName;
      }
      else {
         // preference is to load an internal PDF standard font
         for (int k=0; k<names.length; k++) {
            // find the first name possible for a factory method name
            familyName = names[k].toLowerCase();
            if (familyName.startsWith("times") ||
                familyName.startsWith("tms") ||
                familyName.startsWith("courier") ||
                familyName.startsWith("helv") ||
                familyName.startsWith("arial") ||
                familyName.startsWith("serif") ||
                familyName.startsWith("sansserif") ||
                familyName.startsWith("monospace")) {
               break;
            }
         }
         
         // familyName was only null if names is empty, in which case names[0] throws.
         if (familyName == null) {
            // couldn't find a good factory name, so take the first and see if
            // the font map can map it somewhere.
            familyName = FontUtil.mapFamilyName(names[0]);
         }
         else {
            // The last name is mapped when no name matched the prefixes, since the loop keeps
            // overwriting familyName.
            familyName = FontUtil.mapFamilyName(familyName);
         }
         
         if (familyName == null) {
            // if names[] does not map to a standard font name, use Times New Roman
            familyName = "Times New Roman";
         }

         // is it a supported PDF font family?
         String lowerName = familyName.toLowerCase();
         if (lowerName.startsWith("times") ||
             lowerName.startsWith("tms") ||
             lowerName.startsWith("serif")) {
            // Times Roman (serif)
            switch (style) {
               case Font.BOLD:
                  charWidths = FontWidthTables.SERIF_BOLD;
                  break;
               case Font.ITALIC:
                  charWidths = FontWidthTables.SERIF_ITALIC;
                  break;
               case Font.BOLD | Font.ITALIC:
                  charWidths = FontWidthTables.SERIF_BOLD_ITALIC;
                  break;
               default:
                  // assume plain
                  charWidths = FontWidthTables.SERIF_PLAIN;
                  break;
            }
         }
         else if (lowerName.startsWith("courier") ||
             lowerName.startsWith("monospace")) {
            // monospace
            monospaced = true;
            // Every char in 0-255 gets 0.6 em, the fixed advance of the monospace standard font.
            charWidths = new double[256];
            for (int k=0; k<256; k++) {
               charWidths[k] = 0.6D;
            }
         }
         else {
            // Helvetica/Arial (sans serif)
            switch (style) {
               case Font.BOLD:
                  charWidths = FontWidthTables.SANS_BOLD;
                  break;
               case Font.ITALIC:
                  charWidths = FontWidthTables.SANS_ITALIC;
                  break;
               case Font.BOLD | Font.ITALIC:
                  charWidths = FontWidthTables.SANS_BOLD_ITALIC;
                  break;
               default:
                  // assume plain
                  charWidths = FontWidthTables.SANS_PLAIN;
                  break;
            }
         }
         // Built from the lower-cased family name; the PDF width table, not this font, drives
         // measurement.
         font = new Font(lowerName, style, size);
      }
      
      // The delegate supplies ascent, descent and leading and measures text when no width table or
      // TrueType is available.
      delegate = Toolkit.getDefaultToolkit().getFontMetrics(font);
      fontSize = (float)size;
      this.style = style;
   }
   
     /*
    * Constructor for string or named font styles.
    * Only tries to load Java font files that can profile glyphs from the given sample text.
    * The sample text is allowed to be null, but only use this if you don't care what font you end up with and are worried about
    * the overhead of font sampling.
    */
   public FallbackFontMetrics(String names[],
                              int style,
                              int size,
                              String truetypeFontDir,
                              boolean useTruetype,
                              boolean allowDecorativeFonts,
                              String sampleText)
      throws FileNotFoundException {
      super(null);
      
      boolean foundFont = false;
      // A null sample skips the glyph checks and the load by name below is used instead.
      if (sampleText != null) {
         // each name is tried until there's a hit that has all the glyphs
         Font lastFont = null;
         boolean synthesized = false;
         for (int k = 0; k < names.length; k++) {
            lastFont = FontUtil.loadFont(truetypeFontDir, new String[]{names[k]}, style, size, useTruetype, allowDecorativeFonts);
            if (lastFont != null) {
               // canDisplayUpTo() returns -1 when every character in the sample has a glyph.
               if (lastFont.canDisplayUpTo(sampleText) < 0) {
                  // found a mapping
                  foundFont = true;
                  break;
               }
               else {
                  // a decorative font is accepted as well
                  TrueType tt = FontUtil.getTrueType(lastFont.getName().toLowerCase());
                  // A decorative font is accepted even if it lacks glyphs for the sample.
                  if (tt != null && tt.isDecoFont()) {
                     foundFont = true;
                     break;
                  }
               }
            }
         }

         if (!foundFont) {
            // fallback names for the family of the first name
            String familyNames[] = resolveFallbacks(names);

            // none of the given names were any good, give the fallbacks a try
            for (int k=0; k<familyNames.length; k++) {
               lastFont = FontUtil.loadFont(truetypeFontDir, new String[] {familyNames[k]}, style, size, useTruetype, allowDecorativeFonts);
               if (lastFont != null) {
                  if (lastFont.canDisplayUpTo(sampleText) < 0) {
                     // found a mapping
                     foundFont = true;
                     break;
                  }
                  else {
                     // a decorative font is accepted as well
                     TrueType tt = FontUtil.getTrueType(lastFont.getName().toLowerCase());
                     if (tt != null && tt.isDecoFont()) {
                        foundFont = true;
                        break;
                     }
                  }
               }
            }
         }

         // The third pass loads PLAIN faces and marks the requested style as synthesized, so a
         // real bold or italic face is always preferred over a synthesized one.
         if (!foundFont && style != Font.PLAIN) {
            // none of the given names were any good, give synthesized styles a try
            // if the requested style isn't PLAIN
            for (int k=0; k<names.length; k++) {
               lastFont = FontUtil.loadFont(truetypeFontDir, new String[] {names[k]}, Font.PLAIN, size, useTruetype, allowDecorativeFonts);
               if (lastFont != null) {
                  if (lastFont.canDisplayUpTo(sampleText) < 0) {
                     // found a mapping
                     foundFont = true;
                     synthesized = true;
                     break;
                  }
                  else {
                     // a decorative font is accepted as well
                     TrueType tt = FontUtil.getTrueType(lastFont.getName().toLowerCase());
                     if (tt != null && tt.isDecoFont()) {
                        foundFont = true;
                        synthesized = true;
                        break;
                     }
                  }
               }
            }
         }

         // The last pass tries PLAIN fallback faces with synthesized style.
         if (!foundFont && style != Font.PLAIN) {
            // none of the given names were any good, give synthesized styles
            // of the fallback names a try if the requested style isn't PLAIN
            String familyNames[] = resolveFallbacks(names);
            for (int k=0; k<familyNames.length; k++) {
               lastFont = FontUtil.loadFont(truetypeFontDir, new String[] {familyNames[k]}, Font.PLAIN, size, useTruetype, allowDecorativeFonts);
               if (lastFont != null) {
                  if (lastFont.canDisplayUpTo(sampleText) < 0) {
                     // found a mapping
                     foundFont = true;
                     synthesized = true;
                     break;
                  }
                  else {
                     // a decorative font is accepted as well
                     TrueType tt = FontUtil.getTrueType(lastFont.getName().toLowerCase());
                     if (tt != null && tt.isDecoFont()) {
                        foundFont = true;
                        synthesized = true;
                        break;
                     }
                  }
               }
            }
         }
         
         if (foundFont) {
            // use the font
            font = lastFont;

            // successfully found the name
            if (useTruetype) {
               // attempt to get a loaded TrueType instance for this font/name
               trueType = FontUtil.getTrueType(font.getName().toLowerCase());
            }
            delegate = Toolkit.getDefaultToolkit().getFontMetrics(font);
            fontSize = (float)size;
            familyName = font.getName();
            this.style = style;

            // Only Courier families are treated as monospaced here; charWidths stays null on this
            // path.
            monospaced = familyName.toLowerCase().startsWith("courier");

            if (synthesized) {
               switch (style) {
                  case Font.BOLD:
                     synthesizedBold = true;
                     break;
                  case Font.ITALIC:
                     synthesizedItalic = true;
                     break;
                  case Font.BOLD | Font.ITALIC:
                     synthesizedItalic = true;
                     synthesizedBold = true;
                     break;
                  default:
                     // assume plain - NEVER synthesized
                     break;
               }
            }
         }
         else if (!allowDecorativeFonts) {
            // fall back to PDF standard font mode if they're OK to use, and decorative
            // Java fonts are not found
            initFont(names, style, size, useTruetype);
            foundFont = true; // let the logic below know to stop
         }
      }
      
      if (!foundFont) {
         // track down a TTF for the given name
         if (names == null) {
            names = new String[1];
            names[0] = null;
         }
         
         // try to load the given names, one at a time
         font = FontUtil.loadFont(truetypeFontDir, names, style, size, useTruetype, allowDecorativeFonts);

         // if that didn't work, see if the request is for BOLD or ITALIC styles
         // an try to synthesize it
         if (font == null) {
            boolean synthesized = false;
            switch (style) {
               case Font.BOLD:
                  // try loading ourselves with synthetized emboldening
                  font = FontUtil.loadFont(truetypeFontDir, names, Font.PLAIN, size, useTruetype, allowDecorativeFonts);
                  if (font != null) {
                     synthesizedBold = true;
                     synthesized = true;
                  }
                  break;
               case Font.ITALIC:
                  // try loading ourselves with synthetized italic
                  font = FontUtil.loadFont(truetypeFontDir, names, Font.PLAIN, size, useTruetype, allowDecorativeFonts);
                  if (font != null) {
                     synthesizedItalic = true;
                     synthesized = true;
                  }
                  break;
               case Font.BOLD | Font.ITALIC:
                  // try loading ourselves with synthetized italic and/or bold
                  font = FontUtil.loadFont(truetypeFontDir, names, Font.BOLD, size, useTruetype, allowDecorativeFonts);
                  if (font != null) {
                     synthesizedItalic = true;
                     synthesized = true;
                  }
                  else {
                     font = FontUtil.loadFont(truetypeFontDir, names, Font.ITALIC, size, useTruetype, allowDecorativeFonts);
                     if (font != null) {
                        synthesizedBold = true;
                        synthesized = true;
                     }
                     else {
                        // try plain, synthesizing both styles
                        font = FontUtil.loadFont(truetypeFontDir, names, Font.PLAIN, size, useTruetype, allowDecorativeFonts);
                        if (font != null) {
                           synthesizedItalic = true;
                           synthesizedBold = true;
                           synthesized = true;
                        }
                     }
                  }
                  break;
               default:
                  // assume plain - never synthesized
                  break;
            }

            // PLAIN requests and failed synthesis end here with an exception rather than a null
            // font.
            if (!synthesized) {
               // couldn't find the font; jump out
               throw new FileNotFoundException(
                  "font(s) " + names.toString() + " is not available as TTF for " +
                  truetypeFontDir);
            }
         }

         if (useTruetype) {
            // attempt to get a loaded TrueType instance for this font/name
            trueType = FontUtil.getTrueType(font.getName().toLowerCase());
         }
         delegate = Toolkit.getDefaultToolkit().getFontMetrics(font);
         fontSize = (float)size;
         familyName = font.getName();
         this.style = style;
         
         monospaced = familyName.toLowerCase().startsWith("courier");
      }
   }

   
   /**
    * Returns the string representation of this object.
    * @return the string
    */
   public String toString() {
      return font.getFontName();
   }
   
   private String[] resolveFallbacks(String[] names) {
      String fallbacks[];
      String name = FontUtil.mapFamilyName(names[0]);
      if ("Helvetica".equals(name)) {
         fallbacks = sansFallbacks;
      }
      else if ("Times New Roman".equals(name)) {
         fallbacks = serifFallbacks;
      }
      else if ("Courier New".equals(name)) {
         fallbacks = monospaceFallbacks;
      }
      else {
         // Families other than these three get no fallbacks, so the fallback loops run zero times.
         fallbacks = new String[0];
      }
      return fallbacks;
   }
   
   /**
    * Returns the ascent of the font.
    * @return the ascent of the font
    */
   public int getAscent() {
      return delegate.getAscent();
   }

   /**
    * Returns the descent of the font.
    * @return the descent of the font
    */
   public int getDescent() {
      return delegate.getDescent();
   }
   
   /**
    * Returns the leading of the font.
    * @return the leading of the font
    */
   public int getLeading() {
      return delegate.getLeading();
   }

   /**
    * Gets the maximum advance width of any character in this 
    * <code>Font</code>.
    * @return the maximum advance width.
    */
   public int getMaxAdvance() {
      return delegate.getMaxAdvance();
   }
   
   /**
    * Gets an array of character advance widths (Windows-1252 only)
    * @return an array of character advance widths
    */
   public int[] getWidths() {
      // Each width is measured in device units and rounded, with or without a width table.
      int[] widths = new int[256];
      for (int k=0; k<256; k++) {
         widths[k] = charWidth((char)k);
      }
      return widths;
   }
   
   /**
    * Returns the total advance width for showing the specified  
    * <code>char</code> 
    * <code>Graphics</code>.  This method is a convenience method for
    * {@link #measureChar(char)}, though it returns the measurement rounded as an
    * <code>int</code>.
    * @param c <code>char</code> to get advance width for
    * @return the advance width of this <code>char</code> in the 
    *         <code>Font</code> described by this 
    *         <code>Graphics</code> context.
    * @see #measureChar(char)
    */
   public int charWidth(char c) {
      // Adding 0.5 before the cast rounds non-negative widths to the nearest integer: 7.5 becomes
      // 8.
      return (int)(measureChar(c) + 0.5D);
   }
   
   /**
    * Gets the advance for the specified <code>String</code> in 
    * the <code>Font</code> of the specified
    * <code>Graphics</code>.
    * This method is a convenience method for
    * {@link #measureWidth(String)}, though it returns the measurement rounded as an
    * <code>int</code>.
    * @param str The <code>String</code> to be measured.
    * @return The advance of the specified <code>String</code>
    *          in the <code>Font</code> of the specified
    *          <code>Graphics</code>.
    * @see #measureWidth
    */
   public int stringWidth(String str) {
      return (int)(measureWidth(str) + 0.5D);
   }

   /**
    * Returns the bounds of the specified <code>String</code> in the
    * specified <code>Graphics</code> context.  The bounds is used 
    * to layout the <code>String</code>.
    * 
    * @param str The <code>String</code> to check.
    * @param context The specified <code>Graphics</code> context
    * @return The bounds of the specified <code>String</code> in the 
    *         specified <code>Graphics</code> context.
    */
   public Rectangle2D getStringBounds(String str, Graphics context) {
      char[] buffer = str.toCharArray();
      return getStringBounds(buffer, 0, buffer.length, context);
   }
   
   /**
    * Returns the bounds of the specified <code>String</code> in the
    * specified <code>Graphics</code> context.  The bounds is used 
    * to layout the <code>String</code>.
    * 
    * @param str The <code>String</code> to check.
    * @param beginIndex The offset of the beginning of str to check.
    * @param limit The end index of str to check.
    * @param context The specified <code>Graphics</code> context
    * @return The bounds of the specified <code>String</code> in the 
    *         specified <code>Graphics</code> context.
    */
   public Rectangle2D getStringBounds(String str, int beginIndex, int limit, Graphics context) {
      return getStringBounds(str.substring(beginIndex, limit), context);
   }
   
   /**
    * Returns the bounds of the specified <code>String</code> in the
    * specified <code>Graphics</code> context.  The bounds is used 
    * to layout the <code>String</code>.
    * 
    * @param chars The <code>String</code> to check as a char array
    * @param beginIndex The offset of the beginning of chars to check.
    * @param limit The end index of chars to check.
    * @param context The specified <code>Graphics</code> context
    * @return The bounds of the specified <code>String</code> in the 
    *         specified <code>Graphics</code> context.
    */
   public Rectangle2D getStringBounds(char chars[], int beginIndex, int limit, Graphics context) {
      
      if (beginIndex < 0) {
         throw new IndexOutOfBoundsException("beginIndex: " + beginIndex);
      }
      if (limit > chars.length) {
         throw new IndexOutOfBoundsException("limit: " + limit);
      }
      if (beginIndex > limit) {
         throw new IndexOutOfBoundsException("range length: " + (limit - beginIndex));
      }
      String str = new String(chars, beginIndex, limit - beginIndex);
      float width = (float)stringWidth(str);
      float ascent = (float)getAscent();
      // The box starts at -ascent so that y 0 is the baseline; the width is the rounded
      // stringWidth.
      return new Rectangle2D.Float(0F, -ascent, width, getHeight());
   }
   
   /**
    * Returns the bounds of the characters indexed in the specified
    * <code>CharacterIterator</code> in the
    * specified <code>Graphics</code> context.  The bounds is used 
    * to layout the <code>String</code>.
    * 
    * @param ci The <code>CharacterIterator</code> to check.
    * @param beginIndex The offset of the beginning of ci to check.
    * @param limit The end index of ci to check.
    * @param context The specified <code>Graphics</code> context.
    * @return The bounds of the specified <code>String</code> in the 
    *         specified <code>Graphics</code> context.
    */
   public Rectangle2D getStringBounds(CharacterIterator ci, int beginIndex, int limit, Graphics context) {
      
      int start = ci.getBeginIndex();
      int end   = ci.getEndIndex();
      
      if (beginIndex < start) {
         throw new IndexOutOfBoundsException("beginIndex: " + beginIndex);
      }
      if (limit > end) {
         throw new IndexOutOfBoundsException("limit: " + limit);
      }
      if (beginIndex > limit) {
         throw new IndexOutOfBoundsException("range length: " + (limit - beginIndex));
      }
      char[] buffer = new char[limit - beginIndex];
      ci.setIndex(beginIndex);
      // The iterator is moved to beginIndex and read forward, copying limit - beginIndex chars.
      for (int i = 0; i < buffer.length; i++, ci.next()) {
         buffer[i] = ci.current();
      }
      return getStringBounds(buffer, 0, buffer.length, context);
   }

   /**
    * Returns the bounds of the character "M" in the
    * specified <code>Graphics</code> context.
    * 
    * @param context The specified <code>Graphics</code> context.
    * @return The bounds of "M" in the 
    *         specified <code>Graphics</code> context.
    */
   public Rectangle2D getMaxCharBounds(Graphics context) {
      return getStringBounds("M", context);
   }
   
   /**
    * Calculates the width of a String in device units.
    * Loads metrics from the font if necessary.
    *
    * @param text - the string to meaasure
    *
    * @return the width of the string
    *
    */
   public double measureWidth(String text) {
      if (text == null) {
         return 0D;
      }
      // Without a width table the TrueType widths, in 1000 units per em, are used: 500 units at 12
      // pt give 6.0; else the AWT delegate measures.
      if (charWidths == null) {
         if (trueType != null) {
            // use the TrueType class to measure the string
            return trueType.getWidth(text) / 1000D * fontSize;
         }
         else {
            return (double)delegate.stringWidth(text);
         }
      }
      
      if (monospaced) {
         // Monospaced text is 0.6 em per char: 10 chars at 12 pt give 72.0.
         return text.length() * 0.600D * fontSize;
      }
      else {
         // handle em-dash characters here
         if (charWidths == null) {
            // get the metrics now
            return (double)delegate.stringWidth(text);
         }
         
         // character widths are available (normalized based on 1000 unit em square)
         double width = 0D;
         char[] chars = text.toCharArray();
         int length = chars.length;
         for (int k=0; k<length; k++) {
            // An em-dash is counted as 1.2 em, wider than the table would give.
            if (chars[k] == '\u2014') {
               // em-dash
               width += 1.2D;
            }
            else if (chars[k] > 0xff ||
                       chars[k] < 0x00) {
               // outside the width table
               width += 0.600D;
            }
            else {
               // Table entries are em fractions, so 0.5 summed over 4 chars at 10 pt totals 20.0
               // after scaling.
               width += charWidths[(int)chars[k]];
            }
         }
         
         // scale to font size
         return width * fontSize;
      }
   }

   
   /**
    * Truncate the text to fit in an area described by <code>width</code>.
    *
    * @param text text text
    * @param width available width
    * @return the truncated text
    */
   public String truncateToWidth(String text, int width) {
      if (text == null) {
         return null;
      }
      char[] chars = text.toCharArray();
      double sum = 0D;
      double temp = 0D;
      int lastSpaceWidth = -1;
      for (int k=0; k<chars.length; k++) {
         if (monospaced) {
            temp = (0.600D * fontSize);
         }
         else if (charWidths == null) {
            if (trueType != null) {
               temp = trueType.getWidth(""+chars[k]) / 1000D * fontSize;
            }
            else {
               temp = (double)delegate.charWidth(chars[k]);
            }
         }
         else {
            if (chars[k] > 0xff ||
                chars[k] < 0x00) {
               // outside the width table
               temp = (0.600D * fontSize);
            }
            else {
               temp = charWidths[(int)chars[k]] * fontSize;
            }
         }
         sum += temp;
         // The +1 leaves a unit of slack, so text stops once its truncated width reaches width
         // minus one.
         if ((int)sum + 1 > width) {
            if (k > 0) {
               // The break falls before the overflowing char when a break is allowed there or no
               // whitespace was seen; otherwise after the last whitespace, which stays in the
               // result.
               if (LineBreaker.canBreakBetween(chars[k-1], chars[k]) ||
                   lastSpaceWidth < 0) {
                  return new String(chars, 0, k);
               }
               else {
                  return new String(chars, 0, lastSpaceWidth+1);
               }
            }
            // Even the first char does not fit; the whole text is returned rather than an empty
            // string.
            return text;
         }
         if (Character.isWhitespace(chars[k])) {
            lastSpaceWidth = k;
         }
      }
      return text;
   }
   
   /**
    * Returns the width of a char, in device units.
    *
    * @param character
    *
    */
   public double measureChar(char character) {
      if (charWidths == null) {
         if (trueType != null) {
            // use the TrueType measurement
            return trueType.getWidth(""+character) / 1000D * fontSize;
         }
         else {
            return (double)delegate.stringWidth(""+character);
         }
      }
      else {
         // Chars above 0xff fall outside the 256-entry table and are measured as 0.6 em.
         if (character > 0xff ||
             character < 0x00) {
            // outside the width table
            return (0.600D * fontSize);
         }
         if (monospaced) {
            return (0.600D * fontSize);
         }
         else {
            if (charWidths == null) {
               return (double)delegate.stringWidth(""+character);
            }
            return charWidths[(int)character] * fontSize;
         }
      }
   }

   /**
    * Returns the family name for the font represented by this metrics.
    *
    * @return the family name
    */
   public String getFamilyName() {
	  return familyName;
   }

   public float getFontSize() {
	  return fontSize;
   }

   public int getStyle() {
	  return style;
   }

   /**
    * Returns the TrueType that this font's family is mapped to.
    * @return the TrueType
    */
   public TrueType getTrueType() {
      return trueType;
   }

   /**
    * The fallback font.
    */
   
   public FallbackFontMetrics getFallback() {
      return fallback;
   }

   public void setFallback(FallbackFontMetrics fallback) {
      this.fallback = fallback;
   }
   
   /**
    * Determines whether or not this font's can display the Unicode characters in the String.
    * @param text the text
    * @return TRUE if all characters in the marker string are rendered by this glyph; FALSE if any undisplayable glyphs are encountered
    */
   public boolean canDisplayText(String text) {
      if (trueType == null) {
         try {
            // Windows-1252 encodes one byte per char for the BMP, so byte a lines up with char a;
            // surrogate pairs would break that alignment.
            byte[] bytes = text.getBytes("WINDOWS-1252");
            for (int a=0; a<bytes.length; a++) {
               // unmappable characters are replaced by '?', so to determine any
               // failure, have to look in the original string
               if (bytes[a] == '?' &&
                   text.charAt(a) != '?') {
                  return false;
               }
            }
            return true;
         }
         catch (UnsupportedEncodingException e) {
            return false;
         }
      }
      else {
         // With a TrueType loaded the font's own glyph coverage decides.
         return getFont().canDisplayUpTo(text) < 0;
      }
   }

   public boolean isBold() {
      return (style & Font.BOLD) != 0;
   }

   public boolean isItalic() {
      return (style & Font.ITALIC) != 0;
   }

   public boolean isSynthesizedBold() {
      return synthesizedBold;
   }

   public boolean isSynthesizedItalic() {
      return synthesizedItalic;
   }
}
