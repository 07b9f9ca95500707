package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * Horizontal rule
 */
public class HrElement extends BoxElement2 {

	private boolean stylesApplied = false;
	private boolean shaded = true;

	/**
	 * Constructor
	 * @param parent ElementStyle
	 * @param attr HashMap
	 * @param document dom container
	 * @param style StyleNode
	 */
	public HrElement(
		ElementStyle parent,
		HashMap attr,
		Document document,
		StyleNode style) {

		super(parent, attr, HtmlElements.SPACER, document, style);
	}

  /**
	 * toString
	 * @return String
	 */
	public String toString() {
		return new StringBuffer().append("HrElement(").append(getDisplayType()).append(") ").append(attributes)
			.toString();
	}

	/**
	 * Returns the vertical size of the surrounding boxes.
	 *
	 * @return int
	 */
	public int getOuterHeight() {
		if (!stylesApplied)
			applyAttributes();

		// The sum starts at the rule's own height from size or height.
		return getContentHeight()
		+ getMarginTop()
		+ getPaddingBottom()
		+ getBorderTopWidth()
		+ getBorderBottomWidth();
	}

	/**
	 * Returns the required width in abstract units.
	 * @return The required width in abstract units
	 */
	public int getOuterWidth() {
		if (!stylesApplied)
			applyAttributes();
		return getContentWidthValue() + getPaddingLeft() + getPaddingRight() + getBorderLeftWidth() + getBorderRightWidth();
	}

	/**
	 * Init styles
	 */
	private void applyAttributes() {
		computeBorderAndPadding(this, true);
		stylesApplied = true;
	}


	/**
	 * paint
	 * @param maxX int
	 * @param maxY int
	 * @param imageArea Rectangle
	 * @param g Graphics
	 */
	public void paint(int maxX, int maxY, Rectangle imageArea, Graphics g) {
		if ( isHidden())
			return;

		if (!stylesApplied)
			applyAttributes();

		paintPageBreaks(maxY, imageArea, g, 0);

		if ( g instanceof  RtfSink) {
			((RtfSink)g).drawRule(getContentHeight(), getContentWidthValue(), getStringAttribute("text-align", null, false));
			return;
		}

		int drawX = maxX + getLeftOffset();
		int drawY = maxY + getTopOffset();

		// These are the light and dark bevel colours, given as packed RGB ints.
		Color light = new Color( 15526360 );
		Color dark = new Color( 11315353 );

		if ( shaded ) {

			Color oldColor = g.getColor();

			int hrShaded = getContentHeight();

			// Size 1 draws one dark line. Larger sizes draw an inset bevel, dark at top and left
			// and light at bottom and right.
			if ( hrShaded == 1 ) {
				g.setColor( dark );
				g.drawLine( drawX, drawY, drawX + getContentWidthValue(), drawY );

			} else {
				// Here we assume LINE_STYLE_INSET
				g.setColor( dark );
				g.drawLine( drawX, drawY, drawX + getContentWidthValue() - 1, drawY );
				g.drawLine( drawX, drawY, drawX, drawY + hrShaded - 1 );

				g.setColor( light );
				g.drawLine( drawX, drawY + hrShaded - 1, drawX + getContentWidthValue() - 1, drawY + hrShaded - 1 );
				g.drawLine( drawX + getContentWidthValue() - 1, drawY, drawX + getContentWidthValue() - 1, drawY + hrShaded - 1 );
			}

			g.setColor( oldColor );

		} else {

			Color oldColor = g.getColor();
			g.setColor( dark );
			g.fillRect( drawX, drawY, getContentWidthValue(), getContentHeight() );
			g.setColor( oldColor );
		}

		paintBackground(drawX, drawY, g, getContentWidthValue(), null, true);
		paintBorders(drawX, drawY, g, getContentWidthValue());
	}


	/**
	 * Will read the width and height and the <i>size</i> and <i>noshade</i>
	 * attributes.
	 *
	 * @param clip ClipRectangle
	 * @param dpi int
	 */
	public void prepareLayout(ClipRectangle clip, int dpi) {
		// The value -1 marks the offset and width as unresolved before computeSize.
		setLeftOffset(-1);
		setContentWidthValue(-1);

		int windowWidth = clip.getWidth();
		int width = getIntAttributeOr("width", windowWidth, -1);
		// A negative width, or a window wider than 31767, falls back to the window width. The clip
		// width is kept at least 1.
		if (width < 0 || windowWidth > 31767)
			width = windowWidth;
		clip.setWidth(Math.max(1, width));

		String value = getStringAttribute("noshade", null, false);
		// Any noshade value other than "false" switches to a solid dark fill.
		if (value != null && !value.equalsIgnoreCase("false"))
			shaded = false;
		
		computeSize(clip);
		setContentWidthValue(Math.max(0, clip.getWidth() - getHorizontalInsets()));
		// The height attribute wins over size, and the default is 2.
		setContentWidth(
			getIntAttribute("height", getIntAttribute("size", 2, false), false));

	}

	/**
	 * Apply any 2.0 styles.
	 * @param globalStyles all style for the document.
	 * @param DPI - from the user (for scaling)
	 */
	public void applyStyles(Map globalStyles, int DPI) {
	}
	
}
