package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import org.wellarel.html.util.ClipRectangle;

/**
 * A styled node of the document tree, with typed attribute access, parent and child links, layout
 * and painting.
 */
public interface ElementStyle {

    public ElementType getElementType();

    public String getId();

    public String getName();


    public HashMap getAttributes();

    public void setAttribute(String key, Object value);

    public String getStringAttribute(String name, String defaultValue, boolean modifiable);

    public String getStringAttribute(String name, String defaultValue);

    public String[] getStringArrayAttribute(String name, boolean modifiable);

    public int getIntAttribute(String name, int defaultValue, boolean modifiable);

    public int getIntAttribute(String name, int defaultValue);

    public Color getColorAttribute(String key, Color defaultValue, boolean modifiable);

    public int getIntAttributeOr(String key1, int defaultValue, int value2);

    public int getLineHeight();

    public int getFontSize();

    //
    // interface for tree structure
    //

    public ElementStyle getParent();

    public int indexOfChild(ElementStyle element);

    public int getChildCount();

    public ElementStyle getChild(int idx);

    public void addChild(ElementStyle element);

    public boolean hasChildren();


    public void layout(ClipRectangle layoutBox, int layoutWidth);

    public void paint(int x0, int y0, java.awt.Rectangle r, java.awt.Graphics g);

    /**
     * In ImageElement, these calls resolve the size lazily before returning it.
     */
    public int getOuterHeight();

    public int getOuterWidth();

    public boolean isRtl();

}
