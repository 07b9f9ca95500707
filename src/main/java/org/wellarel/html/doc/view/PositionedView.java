/*
 * Holds one element that is laid out and painted outside the normal flow. attachElement stores the
 * element and lays it out in the given rectangle at the given level, and attachContainer makes the
 * same call. paint, getZIndex and toString read the stored element, so attachElement must run
 * first. The zero heights, and the top and bottom that return y unchanged, let the surrounding
 * layout pass over this view without advancing.
 */
package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.wellarel.html.doc.BlockElement;
import org.wellarel.html.doc.ElementStyle;
import org.wellarel.html.util.ClipRectangle;

/**
 * An absolutely positioned element: out of the flow (no height), painted after it in z-index
 * order; the element places itself.
 */
public class PositionedView extends BaseView {
	private BlockElement owner;
	private ElementStyle element;

	public PositionedView(BlockElement owner, BaseView parent) {
		this.owner = owner;
		this.parent = parent;
	}

	public void attachElement(ElementStyle element, ClipRectangle rect, int level) {
		this.element = element;
		element.layout(rect, level);
	}

	public void attachContainer(ElementStyle container, ClipRectangle rect, int level) {
		attachElement(container, rect, level);
	}

	public int getLayer() {
		return 1;
	}

	public short getZIndex() {
		return (short) element.getIntAttribute("z-index", 0, false);
	}

	public int getOuterHeight() {
		return 0;
	}

	public int getInnerHeight() {
		return 0;
	}

	public int getAbsoluteTop(int y) {
		return y;
	}

	public int getAbsoluteBottom(int y) {
		return y;
	}

	public int getNodeIndex() {
		return -1;
	}

	public void paint(int x, int y, Rectangle clip, Graphics g) {
		element.paint(x, y, clip, g);
	}

	public String toString() {
		return "PositionedView " + element;
	}
}
