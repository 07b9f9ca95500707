/*
 * Forwards height, top, baseline, z-index and painting to the ContainerElement it holds.
 * layoutElement or attachElement must be called before any getter or paint, because each reads the
 * element. The horizontal shift moves only the painting, not the reported positions.
 */
package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.wellarel.html.doc.BlockElement;
import org.wellarel.html.doc.ContainerElement;
import org.wellarel.html.util.ClipRectangle;

/**
 * A block-level child in its parent's flow, shifted right by its alignment.
 */
public class BlockView extends BaseView {
	protected BlockElement owner;
	protected ContainerElement element;
	/**
	 * Added to x in paint only, so it does not change the top, bottom or width.
	 */
	private int shift = 0;

	public BlockView(BlockElement owner, BaseView parent) {
		this.owner = owner;
		this.parent = parent;
	}

	public void layoutElement(ContainerElement element, ClipRectangle rect, int level) {
		this.element = element;
		// Lays the element out in the given rectangle and level before it is used for sizes.
		element.layout(rect, level);
	}

	/** Takes an element that is already laid out. */
	public void attachElement(ContainerElement element) {
		this.element = element;
	}

	public void setHorizontalShift(int shift) {
		this.shift = shift;
	}

	public int getOuterHeight() {
		return element.getOuterHeight();
	}

	public int getInnerHeight() {
		// Returns the element's outer width, as BaseView uses this name for the width.
		return element.getOuterWidth();
	}

	public int getAbsoluteTop(int y) {
		// y is the owning block's reference top, and the element's own offset is added to it.
		return y + element.getOffsetTop();
	}

	public int getAbsoluteBottom(int y) {
		return getAbsoluteTop(y) + element.getOuterHeight();
	}

	public int getNodeIndex() {
		if (element instanceof BlockElement) {
			// Blocks report their baseline; any other element reports its outer height, so its
			// bottom edge serves as the baseline.
			return ((BlockElement) element).getBaseline();
		}
		return element.getOuterHeight();
	}

	public short getZIndex() {
		// Reads the z-index attribute with a default of 0.
		return (short) element.getIntAttribute("z-index", 0, false);
	}

	public void paint(int x, int y, Rectangle clip, Graphics g) {
		element.paint(x + shift, y, clip, g);
	}

	public String toString() {
		return "BlockView " + element;
	}
}
