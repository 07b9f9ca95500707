/*
 * Holds constant names for style properties: three single keys and an array of property names,
 * which StyleRule inherits by extending this class.
 */
package org.wellarel.html.doc.css;

/**
 * Names of style properties.
 */
public class ElementStyle {

   public static final String FONT = "font";

   public static final String CONTENT = "content";

   /**
    * TITLE has the same value as the "title" entry of PROPERTY_NAMES.
    */
   public static final String TITLE = "title";

   /**
    * Mixes standard CSS property names with non-standard ones, such as the anchor, method, action
    * and date-format entries.
    */
   public static final String[] PROPERTY_NAMES = {
      "font-family",
      "font-style",
      "font-variant",
      "font-weight",
      "font-size",
      "color",
      "text-decoration",
      "text-decoration-u",
      "text-decoration-s",
      "text-decoration-o",
      "word-spacing",
      "letter-spacing",
      "line-height",
      "white-space",
      "text-align",
      "vertical-align",
      "pd4ml-anchor-href",
      "pd4ml-anchor-name",
      "pd4ml-anchor-title",
      "display",
      "position",
      "left",
      "right",
      "top",
      "bottom",
      "method",
      "action",
      "text-transform",
      "title",
      "direction",
      "date-format",
   };
}
