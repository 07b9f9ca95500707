package org.wellarel.pd4ml.pdf;

import java.util.HashSet;

import org.wellarel.font.TrueType;

/**
 * A TrueType font resource, written as a Type 0 font with Identity-H encoding (codes are glyph
 * ids) and a subset of the glyphs of the text shown with it. Registered under "TT" + name +
 * ":" + style.
 */
public class PdfTrueTypeFont extends GraphicState {

	private TrueType trueType;
	private StringBuffer outputText = new StringBuffer();
	private HashSet seen = new HashSet();

	public PdfTrueTypeFont(String fontName, int style, TrueType trueType, StringUtil writer, boolean embed) {
		super(fontName, style, writer);
		// Assigned after super() has registered the font, so getKey must not depend on trueType.
		this.trueType = trueType;
	}

	/**
	 * The TT prefix keeps this font apart from a standard font with the same name and style in the
	 * writer's registry.
	 */
	protected String getKey() {
		return "TT" + fontName + ":" + style;
	}

	public TrueType getTrueType() {
		return trueType;
	}

	/**
	 * Adds the characters of text to the ones the subset must hold.
	 */
	public void setOutputText(String text) {
		// text must not be null.
		for (int i = 0; i < text.length(); i++) {
			// seen keeps each character once, in the order it is first shown.
			if (seen.add(Character.valueOf(text.charAt(i)))) {
				outputText.append(text.charAt(i));
			}
		}
	}

	/**
	 * Every character shown with this font, each once.
	 */
	public String getOutputText() {
		return outputText.toString();
	}
}
