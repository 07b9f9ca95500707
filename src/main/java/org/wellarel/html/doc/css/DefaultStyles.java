/*
 * Maps the HTML presentational attributes of one element to style property values. Each attribute
 * is handled on its own: lengths become pixel counts or percentages, colors become Color objects,
 * and a border is spread over all four sides. Values that cannot be parsed are left out. compute
 * is the single entry point, and the private helpers parse one value each.
 */
package org.wellarel.html.doc.css;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.wellarel.html.doc.ElementType;
import org.wellarel.html.doc.HtmlElements;

/**
 * Turns the presentational attributes of a tag (width, bgcolor, align, border, font size...) into
 * style properties with the value types StyleApplier gives, so style sheet rules can override them.
 */
public class DefaultStyles extends HtmlElements {

    /**
     * Pixel sizes for font size 1 to 7, indexed from 0.
     */
    private static final int[] FONT_SIZES = { 10, 13, 16, 18, 24, 32, 48 };

    /**
     * @param tag the element type
     * @param attrs attribute name to text value ("undefined" for an attribute without one), or null
     * @param rules the style sheet rules (not consulted: attributes never depend on them)
     * @param scale the device scale for physical units, or -1
     * @return the properties, or null for null attributes
     */
    public static HashMap compute(ElementType tag, HashMap attrs, List rules, double scale) {
        // A null attribute map gives null instead of an empty map.
        if (attrs == null) {
            return null;
        }
        // The extra capacity leaves room for properties added beyond one per attribute, such as
        // the four side colors of bordercolor.
        HashMap result = new HashMap(attrs.size() + 4);
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            Object raw = entry.getValue();
            // Values that are not text pass through unchanged under their own name.
            if (!(raw instanceof String)) {
                result.put(name, raw);
                continue;
            }
            String value = ((String) raw).trim();
            if (name.equals("width") || name.equals("height")) {
                // A width or height that cannot be read as a length is dropped, not copied through
                // as text.
                Object length = length(value);
                if (length != null) {
                    result.put(name, length);
                }
            } else if (name.equals("bgcolor")) {
                putColor(result, "background-color", value);
            } else if (name.equals("color") || name.equals("bordercolor")) {
                putColor(result, name, value);
                // bordercolor is stored under its own name and also as the color of each of the
                // four sides.
                if (name.equals("bordercolor")) {
                    putColor(result, "border-top-color", value);
                    putColor(result, "border-right-color", value);
                    putColor(result, "border-bottom-color", value);
                    putColor(result, "border-left-color", value);
                }
            } else if (name.equals("background")) {
                result.put("background-image", value);
            } else if (name.equals("align")) {
                result.put(name, value.toLowerCase());
                // For images, tables, inputs, objects, applets and embeds, align positions the box
                // itself, so it is not also turned into text alignment.
                if (tag != IMG && tag != TABLE && tag != INPUT && tag != OBJECT && tag != APPLET && tag != EMBED) {
                    result.put("text-align", value.toLowerCase());
                }
            } else if (name.equals("valign")) {
                result.put("vertical-align", value.toLowerCase());
            } else if (name.equals("nowrap")) {
                result.put("white-space", "nowrap");
            } else if (name.equals("dir")) {
                result.put("direction", value.toLowerCase());
            } else if (name.equals("face")) {
                // A comma-separated face list becomes an array, e.g. "Arial, sans" gives ["Arial",
                // "sans"].
                StringTokenizer st = new StringTokenizer(value, ",");
                String[] families = new String[st.countTokens()];
                for (int i = 0; i < families.length; i++) {
                    families[i] = st.nextToken().trim();
                }
                result.put("font-family", families);
            } else if (name.equals("size") && tag == FONT) {
                Integer size = integer(value.startsWith("+") ? value.substring(1) : value);
                if (size != null) {
                    // A signed size is relative to size 3 and a plain one is absolute, then
                    // clamped to 0..6. For example, "+2" gives index 3+2-1=4, which is 24; "-1"
                    // gives 3-1-1=1, which is 13; and "3" gives index 2, which is 16.
                    int index = (value.startsWith("+") || value.startsWith("-") ? 3 + size.intValue() : size.intValue()) - 1;
                    result.put("font-size", Integer.valueOf(FONT_SIZES[Math.max(0, Math.min(6, index))]));
                }
            } else if (name.equals("border")) {
                // A bare border attribute arrives as "undefined" and counts as width 1.
                Integer border = "undefined".equals(value) ? Integer.valueOf(1) : integer(value);
                if (border != null) {
                    if (tag == TABLE) {
                        result.put("table-border", border);
                    }
                    String[] sides = { "top", "right", "bottom", "left" };
                    for (int i = 0; i < sides.length; i++) {
                        result.put("border-" + sides[i] + "-width", border);
                        // A zero width sets the widths but no style. Tables get an outset style
                        // and all other elements a solid one.
                        if (border.intValue() > 0) {
                            result.put("border-" + sides[i] + "-style", tag == TABLE ? "outset" : "solid");
                        }
                    }
                }
            } else if (name.equals("href") && tag == A) {
                // the link target the text inside the link takes
                result.put(name, value);
                // The link target is stored twice, under href and under the anchor property.
                result.put("pd4ml-anchor-href", value);
            } else if (name.equals("type") && (tag == OL || tag == UL || tag == LI)) {
                result.put("list-style-type", value);
            } else if (name.equals("hspace") || name.equals("vspace")) {
                Integer space = integer(value);
                if (space != null) {
                    // hspace sets both horizontal margins and vspace both vertical ones, to the
                    // same number.
                    result.put(name.equals("hspace") ? "margin-left" : "margin-top", space);
                    result.put(name.equals("hspace") ? "margin-right" : "margin-bottom", space);
                }
            } else {
                Integer number = integer(value);
                // Any other attribute becomes an Integer when it parses as one. "value" always
                // stays text, so value="007" keeps its leading zeros.
                result.put(name, number != null && !name.equals("value") ? (Object) number : value);
            }
        }
        return result;
    }

    /**
     * "50%" as a percentage, "120" or "120px" as pixels; null for anything else.
     */
    private static Object length(String value) {
        if (value.endsWith("%")) {
            try {
                // "50%" becomes a Percentage of 50, which resolves to half of the containing size.
                return new CssValue.Percentage(Double.parseDouble(value.substring(0, value.length() - 1).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (value.toLowerCase().endsWith("px")) {
            value = value.substring(0, value.length() - 2).trim();
        }
        try {
            // Plain numbers and px values are rounded to whole pixels, e.g. "120.6px" gives 121.
            return Integer.valueOf((int) Math.round(Double.parseDouble(value)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null instead of throwing, so callers can skip values that are not numbers.
     */
    private static Integer integer(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void putColor(HashMap result, String name, String value) {
        // An unreadable color leaves the property unset, so no value is put in its place.
        Color color = StyleApplier.parseColor(value);
        if (color != null) {
            result.put(name, color);
        }
    }
}
