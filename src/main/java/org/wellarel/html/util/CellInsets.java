/*
 * A mutable holder of four inset values. The constructor takes them in the order top, left,
 * bottom, right rather than clockwise, so arguments must be passed in that order.
 */
package org.wellarel.html.util;

/**
 * The four border insets a table cell keeps after collapsing shared borders.
 */
public class CellInsets {
	private int top, left, bottom, right;

	public CellInsets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}
}
