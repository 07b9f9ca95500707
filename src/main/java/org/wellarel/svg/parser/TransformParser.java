/*
 * Builds one AffineTransform from an SVG transform attribute by matching each function call in
 * turn and concatenating it onto the result; a null text, or one with no recognised call, gives
 * the identity.
 */
package org.wellarel.svg.parser;

import java.awt.geom.AffineTransform;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an SVG transform list, e.g. "translate(10,20) rotate(45) scale(2)"; the transforms apply
 * from right to left as in SVG.
 */
public class TransformParser {

    /**
     * Group 1 is the function name and group 2 its argument text, which NumberList splits into
     * numbers.
     */
    private static final Pattern ITEM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

    public static AffineTransform parse(String text) {
        AffineTransform result = new AffineTransform();
        if (text == null)
            return result;
        Matcher m = ITEM.matcher(text);
        // Each call is concatenated on the right, so the leftmost acts last on a point:
        // "translate(10,0) scale(2)" sends (1,0) to (2,0) and then to (12,0). Calls with too few
        // numbers are skipped.
        while (m.find()) {
            float[] a = new NumberList(m.group(2)).numbers;
            String op = m.group(1);
            // SVG's a to f map to m00, m10, m01, m11, m02 and m12, the order this constructor
            // takes.
            if ("matrix".equals(op) && a.length >= 6)
                result.concatenate(new AffineTransform(a[0], a[1], a[2], a[3], a[4], a[5]));
            else if ("translate".equals(op) && a.length >= 1)
                result.translate(a[0], a.length > 1 ? a[1] : 0);
            else if ("scale".equals(op) && a.length >= 1)
                result.scale(a[0], a.length > 1 ? a[1] : a[0]);
            else if ("rotate".equals(op) && a.length >= 3)
                result.rotate(Math.toRadians(a[0]), a[1], a[2]);
            else if ("rotate".equals(op) && a.length >= 1)
                result.rotate(Math.toRadians(a[0]));
            else if ("skewX".equals(op) && a.length >= 1)
                result.shear(Math.tan(Math.toRadians(a[0])), 0);
            else if ("skewY".equals(op) && a.length >= 1)
                result.shear(0, Math.tan(Math.toRadians(a[0])));
        }
        return result;
    }
}
