/*
 * Abstract box element that reports having children yet exposes none: the count is zero, lookups
 * give null or -1, and adding a child or laying out does nothing.
 */
package org.wellarel.html.doc;

import java.util.HashMap;

public abstract class BreakBaseElement extends BoxElement {

	
	public BreakBaseElement(ElementStyle parent, HashMap attributes, ElementType displayType, Document document, StyleNode styleNode) {
		super(parent, attributes, displayType, document, styleNode);
	}
	
	public boolean hasChildren() {
		return true;
	}
	
	public int getChildCount() {
		return 0;
	}
	
	public ElementStyle getChild(int i) {
		return null;
	}
	
	public void addChild(ElementStyle node) {
	}
	
	public int indexOfChild(ElementStyle child) {
		return -1;
	}

	public void layout(org.wellarel.html.util.ClipRectangle clip, int currentInset) {
	}

}
