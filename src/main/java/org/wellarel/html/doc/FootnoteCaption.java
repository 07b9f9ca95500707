package org.wellarel.html.doc;

import java.util.HashMap;

/**
 * The footnote caption element.
 */
public class FootnoteCaption extends Footnote {

	/**
	 * Creates a new FootnoteCaption object.
	 *
	 * @param parent ElementStyle
	 * @param attributes HashMap
	 * @param doc Document
	 * @param style StyleNode
	 */
	public FootnoteCaption(
		ElementStyle parent,
		HashMap attributes,
		Document doc,
		StyleNode style) {
		// The caption element type is used instead of the plain footnote type.
		super(parent, attributes, HtmlElements.PD4ML_FOOTNOTE_CAPTION, doc, style);
	}

	/**
	 * toString
	 * @return String
	 */
	public String toString() {
		return new StringBuffer().append("FootnoteCaption(").append(getDisplayType()).append(") ").append(attributes)
			.toString();
	}

	/**
	 * Won't increase height of any line.
	 */
	public int getRequiredHeight(int offsetY) {
		// This returns 0 so the caption never adds height to the line that holds it.
		return 0;
	}

}
