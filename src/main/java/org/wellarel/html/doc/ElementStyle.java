/*
 * Declares the contract that document elements offer: typed attribute lookup with defaults, font
 * metrics, a parent and child tree, layout, painting and outer size. The abstract methods carry
 * the behaviour. The default methods are aliases that forward directly to them, so an
 * implementation supplies only the base methods and every alias reads the same attributes.
 * getControl walks up the parent chain to find an enclosing form control.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import org.wellarel.html.util.ClipRectangle;

public interface ElementStyle {

    /** no element: a text run built without a base gets its font later */
    public static final ElementStyle nullStyle = null;

    public ElementType getElementType();

    public String getId();

    public String getName();


    public HashMap getAttributes();

    public void setAttribute(String key, Object value);

    /**
     * The three-argument forms pass the modifiable flag through unchanged; the two-argument forms
     * leave that choice to the implementation.
     */
    public String getStringAttribute(String name, String defaultValue, boolean modifiable);

    public String getStringAttribute(String name, String defaultValue);

    public String[] getStringArrayAttribute(String name, boolean modifiable);

    public int getIntAttribute(String name, int defaultValue, boolean modifiable);

    public int getIntAttribute(String name, int defaultValue);

    /**
     * Colour lookup follows the same default and modifiable pattern as the string and int lookups.
     */
    public Color getColorAttribute(String key, Color defaultValue, boolean modifiable);

    public int getIntAttributeOr(String key1, int defaultValue, int value2);

    public int getLineHeight();

    public int getFontSize();

    //
    // interface for tree structure
    //

    public ElementStyle getParent();

    /**
     * The tree methods give index-based access to children; addChild attaches a child, and
     * getParent is what getControl climbs.
     */
    public int indexOfChild(ElementStyle element);

    public int getChildCount();

    public ElementStyle getChild(int idx);

    public void addChild(ElementStyle element);

    public boolean hasChildren();


    /**
     * layoutWidth is a mode number rather than a width: CellElement maps it to 0, 1 or 2 before
     * delegating.
     */
    public void layout(ClipRectangle layoutBox, int layoutWidth);

    public void paint(int x0, int y0, java.awt.Rectangle r, java.awt.Graphics g);

    /**
     * Outer sizes include box extras around the content; ImageElement resolves its size before
     * answering.
     */
    public int getOuterHeight();

    public int getOuterWidth();

    public boolean isRtl();

    //
    // the names callers use for the members above
    //

    public default ElementType getType() { return getElementType(); }

    public default ElementType getDisplayType() { return getElementType(); }

    public default ElementType getTagName() { return getElementType(); }

    public default HashMap getMap() { return getAttributes(); }

    public default HashMap getProperties() { return getAttributes(); }

    public default void setProperty(String key, Object value) { setAttribute(key, value); }

    /**
     * String aliases map to the two- or three-argument getStringAttribute according to their own
     * argument count.
     */
    public default String getStringProperty(String name, String defaultValue, boolean modifiable) { return getStringAttribute(name, defaultValue, modifiable); }

    public default String getStringProperty(String name, String defaultValue) { return getStringAttribute(name, defaultValue); }

    public default String getStringStyle(String name, String defaultValue, boolean modifiable) { return getStringAttribute(name, defaultValue, modifiable); }

    public default String getProperty(String name, String defaultValue, boolean modifiable) { return getStringAttribute(name, defaultValue, modifiable); }

    public default String getProperty(String name, String defaultValue) { return getStringAttribute(name, defaultValue); }

    public default String getAttribute(String name, String defaultValue, boolean modifiable) { return getStringAttribute(name, defaultValue, modifiable); }

    public default String getAttribute(String name, String defaultValue) { return getStringAttribute(name, defaultValue); }

    /**
     * Int aliases follow the same rule as the string aliases.
     */
    public default int getIntProperty(String name, int defaultValue, boolean modifiable) { return getIntAttribute(name, defaultValue, modifiable); }

    public default int getIntProperty(String name, int defaultValue) { return getIntAttribute(name, defaultValue); }

    public default int getIntStyle(String name, int defaultValue, boolean modifiable) { return getIntAttribute(name, defaultValue, modifiable); }

    public default int getIntStyle(String name, int defaultValue) { return getIntAttribute(name, defaultValue); }

    /**
     * The value in pixels, a percentage taken of base; defaultValue when not set here.
     */
    public int getIntAttribute(String name, int base, int defaultValue);

    /**
     * getIntPropertyMin does no clamping of its own; it forwards all three arguments to the
     * three-argument getIntAttribute.
     */
    public default int getIntPropertyMin(String name, int base, int defaultValue) { return getIntAttribute(name, base, defaultValue); }

    public default int getIntStyle(String name, int base, int defaultValue) { return getIntAttribute(name, base, defaultValue); }

    public default Color getColorProperty(String key, Color defaultValue, boolean modifiable) { return getColorAttribute(key, defaultValue, modifiable); }

    public default Color getColorStyle(String key, Color defaultValue, boolean modifiable) { return getColorAttribute(key, defaultValue, modifiable); }

    /**
     * Child and index aliases forward to the tree methods above.
     */
    public default ElementStyle childAt(int idx) { return getChild(idx); }

    public default int childCount() { return getChildCount(); }

    public default int indexOf(ElementStyle element) { return indexOfChild(element); }

    public default boolean isRightToLeft() { return isRtl(); }

    /**
     * The form control (select) this element belongs to: the nearest FormControlElement among
     * its ancestors, or null.
     */
    public default ElementStyle getControl() {
        // The search starts at the parent, so the element itself is never returned. The loop ends
        // when a FormControlElement is found or getParent returns null.
        ElementStyle e = getParent();
        while (e != null && !(e instanceof FormControlElement)) {
            e = e.getParent();
        }
        return e;
    }
}
