package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * The footnote element.
 */
public class Footnote extends BlockElement {

	/**
	 * Constructor
	 * @param parent
	 * @param attributes
	 * @param doc dom container
	 * @param style
	 */
	public Footnote(
		ElementStyle parent,
		HashMap attributes,
		Document doc,
		StyleNode style) {
		super(parent, attributes, HtmlElements.PD4ML_FOOTNOTE, doc, style);
	}

	/**
	 * Constructor
	 * @param parent ElementStyle
	 * @param attributes  HashMap
	 * @param eltype ElementType
	 * @param doc Document
	 * @param style StyleNode
	 */
	public Footnote(
		ElementStyle parent,
		HashMap attributes,
		ElementType eltype,
		Document doc,
		StyleNode style) {
		super(parent, attributes, eltype, doc, style);
	}

	/**
	 * toString
	 * @return String
	 */
	public String toString() {
		return new StringBuffer().append("Footnote(").append(getDisplayType()).append(") ").append(attributes)
			.toString();
	}

	/**
	 * Renders nothing unless footnote generation is active.
	 */
	public void paint(int offsetX, int offsetY, Rectangle clip, Graphics g) {

		// The horizontal position comes from the document's left body margin, not from offsetX.
		int offsetXTrue = getDocument().getLeftBodyMargin(); 
		
		if (isHidden())
			return;

		// Footnotes are painted only while footnote generation is active. The box's own top offset
		// is taken off offsetY.
		if ( getDocument().isFootnoteGeneration()) {
			// shift footnotes into proper horizontal position
			super.paint(offsetXTrue, offsetY - getTopOffset(), clip, g);
		}
	}

	/**
	 * Won't increase height of any line.
	 */
	public int getRequiredHeight(int offsetY) {
		// This returns 0 so the footnote never adds height to the line that holds it.
		return 0;
	}

}
