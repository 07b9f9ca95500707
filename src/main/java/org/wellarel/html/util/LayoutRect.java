package org.wellarel.html.util;

/**
 * The layout area a block gives its children (the same area as a ClipRectangle).
 */
public class LayoutRect extends ClipRectangle {
	/**
	 * Only a typed name for a layout area; the coordinates are held as in a ClipRectangle.
	 */
	public LayoutRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}
}
