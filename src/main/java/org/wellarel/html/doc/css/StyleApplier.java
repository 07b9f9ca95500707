/*
 * Each declaration passes through apply, which first drops the commas from the value's lexical
 * chain and then sends shorthands to helpers (fourSides, border, font, textDecoration) and every
 * other property to convert. Every stored value goes through put, which keeps one entry per name
 * in the rule's properties array and grows that array as needed. The helpers turn each unit into
 * the model's value with convert, color and parseColor, and share no state beyond the constant
 * tables. The rule passed in is the only thing changed.
 */
package org.wellarel.html.doc.css;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.w3c.css.sac.LexicalUnit;

/**
 * Turns CSS declarations into the values the document model reads and stores them in a rule.
 * Lengths become Integer pixels, em/ex and font-size percentages CssParser.CssLength (relative),
 * other percentages CssValue.Percentage, plain numbers Double, colors java.awt.Color, font
 * families String[], anything else a String. Shorthands (margin, padding, border, background,
 * font, list-style, text-decoration) are split into the single properties.
 */
public class StyleApplier {

    /**
     * The index order top, right, bottom, left matches the slots fourSides fills, so side i takes
     * v[i].
     */
    private static final String[] SIDES = { "top", "right", "bottom", "left" };

    /**
     * parseColor looks these up without regard to case, and position i here pairs with position i
     * in COLOR_VALUES, so both arrays must keep the same length and order.
     */
    private static final String[] COLOR_NAMES = { "black", "silver", "gray", "grey", "white", "maroon", "red",
            "purple", "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua", "orange",
            "lightgray", "lightgrey", "darkgray", "darkgrey", "cyan", "magenta", "brown", "pink" };

    private static final int[] COLOR_VALUES = { 0x000000, 0xc0c0c0, 0x808080, 0x808080, 0xffffff, 0x800000,
            0xff0000, 0x800080, 0xff00ff, 0x008000, 0x00ff00, 0x808000, 0xffff00, 0x000080, 0x0000ff, 0x008080,
            0x00ffff, 0xffa500, 0xd3d3d3, 0xd3d3d3, 0xa9a9a9, 0xa9a9a9, 0x00ffff, 0xff00ff, 0xa52a2a, 0xffc0cb };

    /**
     * Adds a property already converted (taken from another rule).
     */
    public static void apply(StyleRule.Property property, StyleRule rule, double scale) {
        // The value is stored as it is, without conversion, and going through put keeps the rule
        // that an important value is not overwritten by a normal one.
        put(rule, property.name, property.value, property.important);
    }

    /**
     * Converts a declaration of a style sheet and adds it to the rule.
     *
     * @param scale the device scale for physical units, or -1 for the default (97.2 pixels an inch)
     */
    public static void apply(String name, LexicalUnit value, boolean important, StyleRule rule, double scale) {
        // A declaration with no value adds nothing to the rule.
        if (value == null) {
            return;
        }
        List parts = new ArrayList();
        // Commas are dropped here, so "Arial, serif" gives two parts; font reads the raw chain
        // instead because it needs the slash.
        for (LexicalUnit lu = value; lu != null; lu = lu.getNextLexicalUnit()) {
            if (lu.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA) {
                parts.add(lu);
            }
        }
        // fourSides expands one to four values, so "margin: 1px 2px" stores margin-top 1,
        // margin-right 2, margin-bottom 1 and margin-left 2.
        if (name.equals("margin") || name.equals("padding")) {
            Object[] v = fourSides(parts, scale, name);
            for (int i = 0; i < 4; i++) {
                put(rule, name + "-" + SIDES[i], v[i], important);
            }
        } else if (name.equals("border-width") || name.equals("border-style") || name.equals("border-color")) {
            // "border-color" leaves "color", so the names stored are border-top-color and so on,
            // while convert still sees the full name and recognizes colors because it ends with
            // "color".
            String what = name.substring("border-".length());
            Object[] v = fourSides(parts, scale, name);
            for (int i = 0; i < 4; i++) {
                put(rule, "border-" + SIDES[i] + "-" + what, v[i], important);
            }
        } else if (name.equals("border") || name.equals("border-top") || name.equals("border-right")
                || name.equals("border-bottom") || name.equals("border-left")) {
            for (int i = 0; i < 4; i++) {
                // For "border" every side matches; for "border-left" only the side it ends with
                // matches, so only that side's width, style and color are set.
                if (name.equals("border") || name.endsWith(SIDES[i])) {
                    border(rule, "border-" + SIDES[i] + "-", parts, important, scale);
                }
            }
        } else if (name.equals("background")) {
            for (Object o : parts) {
                LexicalUnit lu = (LexicalUnit) o;
                Object color = color(lu);
                // A URI is tested first, a color second, and an identifier containing "repeat"
                // (repeat, repeat-x, no-repeat) last; other units are not stored.
                if (lu.getLexicalUnitType() == LexicalUnit.SAC_URI) {
                    put(rule, "background-image", lu.getStringValue(), important);
                } else if (color != null) {
                    put(rule, "background-color", color, important);
                } else if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT
                        && lu.getStringValue().toLowerCase().indexOf("repeat") >= 0) {
                    put(rule, "background-repeat", lu.getStringValue().toLowerCase(), important);
                }
            }
        } else if (name.equals("background-position")) {
            // One value serves both axes: "center" sets x and y to "center", and "10px 20%" sets x
            // to 10 and y to a Percentage of 20.
            if (parts.size() > 0) {
                put(rule, "background-position-x", convert(name, (LexicalUnit) parts.get(0), scale), important);
                put(rule, "background-position-y",
                        convert(name, (LexicalUnit) parts.get(parts.size() > 1 ? 1 : 0), scale), important);
            }
        } else if (name.equals("font")) {
            // Gets the raw value rather than the parts because the slash before the line height is
            // needed.
            font(rule, value, important, scale);
        } else if (name.equals("list-style")) {
            for (Object o : parts) {
                LexicalUnit lu = (LexicalUnit) o;
                // inside and outside go lowercased to the position, any other identifier goes as
                // written to the type, a URI goes to the image, and other units are not stored.
                if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT
                        && (lu.getStringValue().equalsIgnoreCase("inside")
                                || lu.getStringValue().equalsIgnoreCase("outside"))) {
                    put(rule, "list-style-position", lu.getStringValue().toLowerCase(), important);
                } else if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
                    put(rule, "list-style-type", lu.getStringValue(), important);
                } else if (lu.getLexicalUnitType() == LexicalUnit.SAC_URI) {
                    put(rule, "list-style-image", lu.getStringValue(), important);
                }
            }
        } else if (name.equals("text-decoration")) {
            textDecoration(rule, parts, important);
        } else if (name.equals("font-family")) {
            // Every part becomes one entry in order, so "Arial, serif" gives {Arial, serif}.
            String[] families = new String[parts.size()];
            for (int i = 0; i < families.length; i++) {
                families[i] = text((LexicalUnit) parts.get(i));
            }
            put(rule, name, families, important);
        } else if (parts.size() > 0) {
            // Other properties take only the first part and ignore the rest.
            put(rule, name, convert(name, (LexicalUnit) parts.get(0), scale), important);
        }
    }

    /**
     * "utf-8" from e.g. "\"UTF-8\";".
     */
    public static String normalizeCharset(String charset) {
        // For example "\"UTF-8\";" is trimmed, cut at the semicolon to "\"UTF-8\"", stripped of
        // its quotes and lowercased to "utf-8".
        String cs = charset.trim();
        int semicolon = cs.indexOf(';');
        if (semicolon >= 0) {
            cs = cs.substring(0, semicolon).trim();
        }
        if (cs.length() > 1 && (cs.charAt(0) == '"' || cs.charAt(0) == '\'')) {
            cs = cs.substring(1);
        }
        if (cs.length() > 0 && (cs.endsWith("\"") || cs.endsWith("'"))) {
            cs = cs.substring(0, cs.length() - 1);
        }
        return cs.toLowerCase();
    }

    /**
     * Stores a property; a value marked important is not replaced by one that is not.
     */
    private static void put(StyleRule rule, String name, Object value, boolean important) {
        // A null from a conversion stores nothing and leaves any earlier value in place.
        if (value == null) {
            return;
        }
        // Searches the used slots by name and replaces an existing entry where it stands, so each
        // name appears at most once and keeps its position.
        for (int i = 0; i < rule.propertyCount; i++) {
            StyleRule.Property p = rule.properties[i];
            if (p != null && p.name.equals(name)) {
                // Only a normal value meeting an important one is dropped; an important value
                // replaces anything, and a normal value replaces a normal one.
                if (p.important && !important) {
                    return;
                }
                rule.properties[i] = new StyleRule.Property(name, value, important);
                return;
            }
        }
        if (rule.propertyCount == rule.properties.length) {
            // The array grows from length L to 2L+4, for example 0 to 4 to 12, and only the used
            // slots are copied.
            StyleRule.Property[] grown = new StyleRule.Property[rule.properties.length * 2 + 4];
            System.arraycopy(rule.properties, 0, grown, 0, rule.propertyCount);
            rule.properties = grown;
        }
        rule.properties[rule.propertyCount++] = new StyleRule.Property(name, value, important);
    }

    /**
     * One to four values for top, right, bottom, left as CSS repeats them.
     */
    private static Object[] fourSides(List parts, double scale, String name) {
        Object[] v = new Object[4];
        int n = parts.size();
        for (int i = 0; i < 4 && n > 0; i++) {
            // With three parts "1 2 3" the sides are top 1, right 2, bottom 3 and left from index
            // 1, so 2; with two parts bottom takes index 0 and left index 1. Only the first four
            // parts are read, and with none every slot stays null, which put skips.
            int from = i < n ? i : (i == 3 && n == 3 ? 1 : i % 2);
            // Needed because i % 2 would give index 1 for right and left, which one part does not
            // have.
            if (n == 1) {
                from = 0;
            }
            v[i] = convert(name, (LexicalUnit) parts.get(from), scale);
        }
        return v;
    }

    /**
     * Sorts each part into color, width or style by the part alone, so the parts may come in any
     * order.
     */
    private static void border(StyleRule rule, String prefix, List parts, boolean important, double scale) {
        for (Object o : parts) {
            LexicalUnit lu = (LexicalUnit) o;
            // The color test comes first, so only identifiers that are not colors reach the
            // keyword checks.
            Object color = color(lu);
            if (color != null) {
                put(rule, prefix + "color", color, important);
            } else if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
                String s = lu.getStringValue().toLowerCase();
                if (s.equals("thin") || s.equals("medium") || s.equals("thick")) {
                    // The keywords give 1, 3 and 5 pixels.
                    put(rule, prefix + "width", Integer.valueOf(s.equals("thin") ? 1 : s.equals("medium") ? 3 : 5),
                            important);
                } else {
                    put(rule, prefix + "style", s, important);
                    if (s.equals("none") || s.equals("hidden")) {
                        // none and hidden also set the width to 0.
                        put(rule, prefix + "width", Integer.valueOf(0), important);
                    }
                }
            } else {
                // Other units are converted as a border width: 2px gives 2, and 1pt gives 1.35,
                // rounded to 1.
                put(rule, prefix + "width", convert("border-width", lu, scale), important);
            }
        }
    }

    /**
     * Before the size, identifiers set style, weight or variant; the first other unit is the size;
     * every later unit is a family. For example "bold 12px/1.5 Arial, serif" gives weight "bold",
     * size 12, line-height 1.5 as a Double, and families {Arial, serif}.
     */
    private static void font(StyleRule rule, LexicalUnit value, boolean important, double scale) {
        List families = new ArrayList();
        boolean sizeSeen = false;
        for (LexicalUnit lu = value; lu != null; lu = lu.getNextLexicalUnit()) {
            int type = lu.getLexicalUnitType();
            if (type == LexicalUnit.SAC_OPERATOR_COMMA) {
                continue;
            }
            // The slash is checked before sizeSeen so that the line height after the size is not
            // taken as a family; advancing lu here consumes the unit after the slash.
            if (type == LexicalUnit.SAC_OPERATOR_SLASH) {
                lu = lu.getNextLexicalUnit();
                if (lu != null) {
                    put(rule, "line-height", convert("line-height", lu, scale), important);
                }
                continue;
            }
            if (sizeSeen) {
                families.add(text(lu));
                continue;
            }
            // s is null for units that are not identifiers, so all the keyword tests fail and such
            // units go to the weight (integers from 100) or to the size.
            String s = type == LexicalUnit.SAC_IDENT ? lu.getStringValue().toLowerCase() : null;
            if ("italic".equals(s) || "oblique".equals(s)) {
                put(rule, "font-style", s, important);
            } else if ("bold".equals(s) || "bolder".equals(s) || "lighter".equals(s)
                    || type == LexicalUnit.SAC_INTEGER && lu.getIntegerValue() >= 100) {
                put(rule, "font-weight", convert("font-weight", lu, scale), important);
            } else if ("small-caps".equals(s)) {
                put(rule, "font-variant", s, important);
            } else if ("normal".equals(s)) {
                // keeps the defaults
            } else {
                // Any unit not recognized above becomes the size, including keywords such as
                // "large" and any unknown identifier.
                put(rule, "font-size", convert("font-size", lu, scale), important);
                sizeSeen = true;
            }
        }
        // Families are stored only when something followed the size.
        if (!families.isEmpty()) {
            put(rule, "font-family", families.toArray(new String[families.size()]), important);
        }
    }

    private static void textDecoration(StyleRule rule, List parts, boolean important) {
        for (Object o : parts) {
            String s = text((LexicalUnit) o).toLowerCase();
            // Each keyword overwrites text-decoration, so the last one wins, while the flags add
            // up: "underline overline" gives text-decoration "overline", -u "underline" and -o
            // "overline".
            put(rule, "text-decoration", s, important);
            // "none" sets all three flags to "none".
            if (s.equals("none")) {
                put(rule, "text-decoration-u", s, important);
                put(rule, "text-decoration-s", s, important);
                put(rule, "text-decoration-o", s, important);
            } else if (s.equals("underline")) {
                put(rule, "text-decoration-u", s, important);
            } else if (s.equals("line-through")) {
                put(rule, "text-decoration-s", s, important);
            } else if (s.equals("overline")) {
                put(rule, "text-decoration-o", s, important);
            }
        }
    }

    /**
     * The value of a single lexical unit for the given property.
     */
    static Object convert(String name, LexicalUnit lu, double scale) {
        // Names ending in "color" try a color first; a unit that is not a color goes on to the
        // switch, so "inherit" still gives "inherit".
        if (name.endsWith("color")) {
            Object color = color(lu);
            if (color != null) {
                return color;
            }
        }
        float f;
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_INTEGER:
            if (name.equals("font-weight")) {
                // For a numeric weight, 700 gives "bold" and 400 gives "normal".
                return lu.getIntegerValue() >= 600 ? "bold" : "normal";
            }
            return Integer.valueOf(lu.getIntegerValue());
        case LexicalUnit.SAC_REAL:
            return Double.valueOf(lu.getFloatValue());
        case LexicalUnit.SAC_PIXEL:
            // Pixels are rounded to the nearest whole, so 1.5px gives 2.
            return Integer.valueOf(Math.round(lu.getFloatValue()));
        case LexicalUnit.SAC_POINT:
            return physical(lu.getFloatValue(), 1, scale);
        case LexicalUnit.SAC_PICA:
            return physical(lu.getFloatValue(), 12, scale);
        case LexicalUnit.SAC_INCH:
            return physical(lu.getFloatValue(), 72, scale);
        case LexicalUnit.SAC_CENTIMETER:
            // With 72 points and 2.54 cm to an inch, 1cm is 28.35 points.
            return physical(lu.getFloatValue(), 72 / 2.54, scale);
        case LexicalUnit.SAC_MILLIMETER:
            return physical(lu.getFloatValue(), 72 / 25.4, scale);
        case LexicalUnit.SAC_EM:
            return new CssParser.CssLength(lu.getFloatValue(), true);
        case LexicalUnit.SAC_EX:
            // An ex counts as half an em, so 2ex gives a relative length of 1.0.
            return new CssParser.CssLength(lu.getFloatValue() / 2, true);
        case LexicalUnit.SAC_PERCENTAGE:
            f = lu.getFloatValue();
            // Percentages of font-size and line-height become relative factors, so 150% gives 1.5;
            // other properties keep 150 as a Percentage.
            if (name.equals("font-size") || name.equals("line-height")) {
                return new CssParser.CssLength(f / 100, true);
            }
            return new CssValue.Percentage(f);
        case LexicalUnit.SAC_INHERIT:
            return "inherit";
        case LexicalUnit.SAC_IDENT:
            String s = lu.getStringValue();
            if (name.equals("font-weight")) {
                // bold and bolder are kept lowercased; every other identifier, lighter included,
                // gives "normal".
                return s.equalsIgnoreCase("bolder") || s.equalsIgnoreCase("bold") ? s.toLowerCase() : "normal";
            }
            if (name.equals("font-size")) {
                int i = indexOf(new String[] { "xx-small", "x-small", "small", "medium", "large", "x-large", "xx-large" },
                        s);
                if (i >= 0) {
                    // Keywords map to pixels by position, so "large" gives 18.
                    return Integer.valueOf(new int[] { 9, 10, 13, 16, 18, 24, 32 }[i]);
                }
                if (s.equalsIgnoreCase("larger") || s.equalsIgnoreCase("smaller")) {
                    // larger multiplies by 1.2 and smaller by 0.83, as relative lengths.
                    return new CssParser.CssLength(s.equalsIgnoreCase("larger") ? 1.2 : 0.83, true);
                }
            }
            // Other identifiers are kept as written.
            return s;
        default:
            return text(lu);
        }
    }

    private static Integer physical(float value, double points, double scale) {
        // With a positive scale the points are divided by it; by default a point is 1.35 pixels,
        // so 12pt gives 16.2, rounded to 16, and 1in gives 97.
        double px = scale > 0 ? value * points / scale : value * points * 1.35;
        return Integer.valueOf((int) Math.round(px));
    }

    /**
     * A Color for a color value, "transparent" kept as text; null when the unit is not a color.
     */
    private static Object color(LexicalUnit lu) {
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_RGBCOLOR) {
            LexicalUnit p = lu.getParameters();
            int[] c = new int[3];
            for (int i = 0; i < 3 && p != null; i++) {
                // The parameter chain has commas between components, which are skipped before each
                // one.
                while (p != null && p.getLexicalUnitType() == LexicalUnit.SAC_OPERATOR_COMMA) {
                    p = p.getNextLexicalUnit();
                }
                if (p == null) {
                    break;
                }
                if (p.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE) {
                    // 50% gives 127.5, rounded to 128; reals are rounded; every component is
                    // clamped, so rgb(300, -5, 0) gives (255, 0, 0), and missing components stay
                    // 0.
                    c[i] = Math.round(p.getFloatValue() * 255 / 100);
                } else if (p.getLexicalUnitType() == LexicalUnit.SAC_INTEGER) {
                    c[i] = p.getIntegerValue();
                } else {
                    c[i] = Math.round(p.getFloatValue());
                }
                c[i] = Math.max(0, Math.min(255, c[i]));
                p = p.getNextLexicalUnit();
            }
            return new Color(c[0], c[1], c[2]);
        }
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT) {
            String s = lu.getStringValue();
            if (s.equalsIgnoreCase("transparent")) {
                // Returned as text because it has no Color, which is why this method returns
                // Object.
                return "transparent";
            }
            return parseColor(s);
        }
        return null;
    }

    /**
     * A color written in HTML: a name, #rgb or #rrggbb (the # may be left out); null when not a
     * color.
     */
    static Color parseColor(String s) {
        s = s.trim();
        // Names are tried first, without regard to case, and hex digits second, with or without
        // '#'.
        int i = indexOf(COLOR_NAMES, s);
        if (i >= 0) {
            return new Color(COLOR_VALUES[i]);
        }
        String hex = s.startsWith("#") ? s.substring(1) : s;
        if (hex.length() == 3) {
            // Three digits are doubled: "#abc" becomes "aabbcc".
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
        }
        if (hex.length() == 6) {
            try {
                // Letters that are not hex digits throw, giving null, so six-letter words such as
                // "dotted" are not colors.
                return new Color(Integer.parseInt(hex, 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String text(LexicalUnit lu) {
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_IDENT:
        case LexicalUnit.SAC_STRING_VALUE:
        case LexicalUnit.SAC_URI:
            // These three kinds carry a string value; any other unit falls back to the
            // LexicalUnit's toString.
            return lu.getStringValue();
        default:
            return lu.toString();
        }
    }

    private static int indexOf(String[] names, String s) {
        for (int i = 0; i < names.length; i++) {
            // Matches without regard to case, returns the first match, and returns -1 when there
            // is none.
            if (names[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }
}
