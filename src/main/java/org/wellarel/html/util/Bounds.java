package org.wellarel.html.util;

/**
 * The layout area of a page header or footer (the same area as a ClipRectangle).
 */
public class Bounds extends ClipRectangle {
	/**
	 * Adds no state. clone() still returns a plain ClipRectangle, not a Bounds.
	 */
	public Bounds(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
}
