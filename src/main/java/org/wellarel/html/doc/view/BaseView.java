package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A laid-out box in a block's flow: a line, a block, a float, a positioned element or a footnote.
 * Positions are relative to the top of the owning block's content; getInnerHeight gives the
 * width the view takes.
 */
public abstract class BaseView {
	/** The view this one follows in the flow. */
	public BaseView parent;

	public abstract int getOuterHeight();

	public abstract int getInnerHeight();

	/**
	 * y is the top of the owning block's content; the result is this view's top in that space.
	 */
	public abstract int getAbsoluteTop(int y);

	public abstract int getAbsoluteBottom(int y);

	/** The baseline below the top of the view. */
	public abstract int getNodeIndex();

	public abstract void paint(int x, int y, Rectangle clip, Graphics g);

	/** 0 in the flow, 1 absolutely positioned (painted after the flow, never culled). */
	public int getLayer() {
		return 0;
	}

	/**
	 * 0 unless a subclass reads one.
	 */
	public short getZIndex() {
		return 0;
	}
}
