/*
 * A mutable rectangle, changed only through setBounds and the single-field setters. clone builds a
 * new ClipRectangle from the four fields, so later changes to the clone leave the original
 * untouched. A clone of a Bounds comes back as a plain ClipRectangle. toString prints the fields
 * as [x,y,width,height].
 */
package org.wellarel.html.util;

/**
 * The area available to an element's layout: x, y, width and height in pixels.
 */
public class ClipRectangle implements Cloneable {
	private int x, y, width, height;

	public ClipRectangle(int x, int y, int width, int height) {
		setBounds(x, y, width, height);
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Object clone() {
		return new ClipRectangle(x, y, width, height);
	}

	public String toString() {
		return "[" + x + "," + y + "," + width + "," + height + "]";
	}
}
