/*
 * Holds an element's CSS property map and a link to its parent node. It reads typed properties
 * with defaults and sums relative-position offsets up the parent chain. The position mode is read
 * once, in the constructor.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.util.HashMap;

/**
 * Basic wrapper for relative and absolute positioning of elements.
 */
public class StyleNode {

  /**
   * CSS properties.
   */
  protected HashMap properties;

  /**
   * Next element up the tree.
   */
  protected StyleNode parent;

  /**
   * 1 for absolute, 2 for relative positioning, else 0.
   */
  protected short positionMode = 0;

  protected short zOrder = -1;


  public StyleNode(HashMap properties, StyleNode parent) {
    this.properties = properties;
    this.parent = parent;
    // Matched case-insensitively; any other or missing value leaves mode 0.
    String pos = getStringProperty("position", (String) null);
    if (pos != null) {
      if ("absolute".equalsIgnoreCase(pos))
        positionMode = 1;
      if ("relative".equalsIgnoreCase(pos))
        positionMode = 2;
    }
  }

  /**
   * Sums the left values of every relatively positioned node up to the root. Example: a relative
   * node with left 5 under a relative parent with left 10 gives 15. Other nodes add 0 but still
   * pass on their parents' sum.
   */
  public int getLeftOffset() {
    int ofs = 0;
    if (positionMode == 2) {
      ofs = getIntProperty("left", 0);
    }
    return ofs + (parent == null ? 0 : parent.getLeftOffset());
  }

  public int getTopOffset() {
    int ofs = 0;
    if (positionMode == 2) {
      ofs = getIntProperty("top", 0);
    }
    return ofs + (parent == null ? 0 : parent.getTopOffset());
  }

  public String getStringProperty(String name, String defaultValue) {
    if (properties == null)
      return defaultValue;
    Object ret = properties.get(name);
    if (ret == null)
      return defaultValue;
    else
      return ret.toString();
  }

  public Color getColorProperty(String name, Color defaultValue) {
    if (properties == null)
      return defaultValue;
    // transparent and inherit return null rather than the default; non-Color values fall back to
    // the default.
    Object ret = properties.get(name);
    if (ret == null)
      return defaultValue;
    else if ("transparent".equalsIgnoreCase(ret.toString())
        || "inherit".equalsIgnoreCase(ret.toString())
    )
      return null;
    else if (ret instanceof Color)
      return (Color) ret;
    else
      return defaultValue;
  }

  public int getIntProperty(String name, int defaultValue) {
    if (properties == null)
      return defaultValue;
    // Double values are truncated toward zero, so 12.7 becomes 12; any other type gives the
    // default.
    Object ret = properties.get(name);
    if (ret == null)
      return defaultValue;
    else if (ret instanceof Integer)
      return ((Integer) ret).intValue();
    else if (ret instanceof Double)
      return (int) ((Double) ret).doubleValue();
    else
      return defaultValue;
  }

}
