/*
 * Answers property and attribute lookups for one SVG element, turning text values into colours,
 * numbers, lengths and number lists. Property lookups ask the style field first and fall back to
 * the element's attributes, while the geometry lookups read attributes only. Lengths go through
 * toLength, which converts units at 96 pixels per inch.
 */
package org.wellarel.svg.parser;

import java.awt.Color;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

import b.b.b.c.hb;

/**
 * The attributes of one SVG element together with its computed style: properties come from the
 * style (which holds presentation attributes, style sheets and inline style), geometry from the
 * attributes.
 */
public class StyleAttributes {

    /**
     * Only the leading number counts: group 1 is the number and group 4 the unit letters or %, so
     * " 12.5px" gives 12.5 and px.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\s*([-+]?(\\d*\\.\\d+|\\d+\\.?)([eE][-+]?\\d+)?)\\s*([a-zA-Z%]*)");

    private static final HashMap NAMED = new HashMap();

    static {
        // Names and hex values alternate, which is why the loop below steps by two.
        String[] names = {"black", "000000", "white", "ffffff", "red", "ff0000", "green", "008000",
                "blue", "0000ff", "yellow", "ffff00", "cyan", "00ffff", "aqua", "00ffff",
                "magenta", "ff00ff", "fuchsia", "ff00ff", "gray", "808080", "grey", "808080",
                "silver", "c0c0c0", "maroon", "800000", "olive", "808000", "lime", "00ff00",
                "navy", "000080", "purple", "800080", "teal", "008080", "orange", "ffa500",
                "brown", "a52a2a", "pink", "ffc0cb", "lightgray", "d3d3d3", "lightgrey", "d3d3d3",
                "darkgray", "a9a9a9", "darkgrey", "a9a9a9", "gold", "ffd700"};
        for (int i = 0; i < names.length; i += 2)
            NAMED.put(names[i], Integer.valueOf(names[i + 1], 16));
    }

    private final Attributes attributes;
    private final hb style;

    public StyleAttributes(Attributes attributes, hb style) {
        this.attributes = attributes;
        this.style = style;
    }

    public String getProperty(String name) {
        String value = style == null ? null : style.getPropertyValue(name);
        if (value == null)
            value = getAttribute(name);
        // Trimming applies to both sources, and an empty value stays empty rather than becoming
        // null.
        return value == null ? null : value.trim();
    }

    /**
     * The attribute as written; "href" also finds "xlink:href".
     */
    public String getAttribute(String name) {
        // Without attributes every attribute lookup answers null.
        if (attributes == null)
            return null;
        String value = attributes.getValue(name);
        if (value == null && "href".equals(name))
            value = attributes.getValue("xlink:href");
        return value;
    }

    /**
     * Reads the attribute only, never the style.
     */
    public String getValue(String name, String defaultValue) {
        String value = getAttribute(name);
        return value == null ? defaultValue : value;
    }

    /**
     * "none" and "transparent" give a fully transparent colour, "currentColor" the color
     * property; paint server references (url(...)) and unknown values give null.
     */
    public Color getColor(String name, StyleState current) {
        String value = getProperty(name);
        if (value == null)
            return null;
        // Lower-casing makes keyword, hex and rgb( matching case-insensitive.
        value = value.toLowerCase();
        if ("none".equals(value) || "transparent".equals(value))
            return new Color(0, 0, 0, 0);
        // For the color property itself currentColor answers null, which stops the lookup from
        // recursing; any other property takes the colour resolved for color.
        if ("currentcolor".equals(value))
            return "color".equals(name) ? null : getColor("color", current);
        if (value.startsWith("#")) {
            String hex = value.substring(1);
            // Three digits double up, so "#f0a" becomes "ff00aa"; the colour is opaque because new
            // Color(int) ignores the top byte.
            if (hex.length() == 3)
                hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
            try {
                return new Color(Integer.parseInt(hex, 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (value.startsWith("rgb(")) {
            // Takes the text between "rgb(" and the first ")", or the end when there is none, and
            // needs exactly three comma-separated parts.
            String[] parts = value.substring(4, value.indexOf(')') > 0 ? value.indexOf(')') : value.length()).split(",");
            if (parts.length != 3)
                return null;
            int[] c = new int[3];
            for (int i = 0; i < 3; i++) {
                String p = parts[i].trim();
                // Percentages are scaled by 2.55 and every part is rounded and clamped to 0..255,
                // so "100%" gives 255.
                float f = p.endsWith("%") ? Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f : Float.parseFloat(p);
                c[i] = Math.max(0, Math.min(255, Math.round(f)));
            }
            return new Color(c[0], c[1], c[2]);
        }
        // Anything else, url(...) references included, is looked up by name and gives null when
        // unknown.
        Integer rgb = (Integer) NAMED.get(value);
        return rgb == null ? null : new Color(rgb.intValue());
    }

    /**
     * A number property; a percentage gives its fraction ("50%" is 0.5), units are dropped.
     */
    public Float getFloatProperty(String name) {
        String value = getProperty(name);
        Matcher m = value == null ? null : NUMBER.matcher(value);
        if (m == null || !m.find())
            return null;
        float f = Float.parseFloat(m.group(1));
        // Group 4 is the unit, so "50%" gives 0.5 while "2px" gives 2.
        return new Float("%".equals(m.group(4)) ? f / 100 : f);
    }

    /**
     * A font size in pixels: px, pt, em and the absolute keywords.
     */
    public Float getSizeProperty(String name, Float defaultValue) {
        String value = getProperty(name);
        if (value == null)
            return defaultValue;
        String[] keywords = {"xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large"};
        // Pixel sizes for the keywords in the same order; other values go through toLength with 16
        // as the percentage base, so "150%" and "1.5em" both give 24.
        float[] sizes = {9, 10, 13, 16, 18, 24, 32};
        for (int i = 0; i < keywords.length; i++)
            if (keywords[i].equals(value))
                return new Float(sizes[i]);
        Float size = toLength(value, 16);
        return size == null ? defaultValue : size;
    }

    public NumberList getNumberList(String name) {
        String value = getProperty(name);
        // The value none counts as no list.
        if (value == null || "none".equals(value))
            return null;
        return new NumberList(value);
    }

    /**
     * A number attribute; a percentage gives the number before "%".
     */
    public Float getNumber(String name, Float defaultValue) {
        String value = getAttribute(name);
        Matcher m = value == null ? null : NUMBER.matcher(value);
        if (m == null || !m.find())
            return defaultValue;
        // The unit is ignored, so "50%" gives 50, and a value without a leading number gives the
        // default.
        return Float.valueOf(m.group(1));
    }

    /**
     * A coordinate attribute in user units, or null when missing.
     */
    public Float getCoordinate(String name) {
        String value = getAttribute(name);
        // A percentage is taken of zero, so any percentage coordinate gives 0.
        return value == null ? null : toLength(value, 0);
    }

    /**
     * A length attribute in pixels; a percentage is taken of the default value.
     */
    public Float getLength(String name, Float defaultValue) {
        String value = getAttribute(name);
        if (value == null)
            return defaultValue;
        if (value.trim().endsWith("%")) {
            Float pc = getNumber(name, null);
            // With a default of 200, "50%" gives 100; without a default there is no base, so null
            // comes back.
            return pc == null || defaultValue == null ? defaultValue : new Float(pc.floatValue() * defaultValue.floatValue() / 100);
        }
        Float length = toLength(value, 0);
        return length == null ? defaultValue : length;
    }

    private static Float toLength(String value, float percentBase) {
        Matcher m = NUMBER.matcher(value);
        if (!m.find())
            return null;
        float f = Float.parseFloat(m.group(1));
        // Factors assume 96 pixels per inch and a fixed 16-pixel em, so "10mm" gives about 37.8;
        // px, no unit and unknown units leave the number unchanged.
        String unit = m.group(4).toLowerCase();
        if ("pt".equals(unit))
            f = f * 4 / 3;
        else if ("pc".equals(unit))
            f = f * 16;
        else if ("mm".equals(unit))
            f = f * 96 / 25.4f;
        else if ("cm".equals(unit))
            f = f * 96 / 2.54f;
        else if ("in".equals(unit))
            f = f * 96;
        else if ("em".equals(unit))
            f = f * 16;
        else if ("%".equals(unit))
            f = f * percentBase / 100;
        return new Float(f);
    }
}
