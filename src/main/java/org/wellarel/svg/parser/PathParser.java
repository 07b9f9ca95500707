/*
 * Turns SVG path data into a java.awt GeneralPath. The text is first split into tokens, each a
 * command letter or one number. A single loop then walks the tokens, tracking the current point,
 * the start of the subpath and the last control point. Numbers that follow without a new letter
 * repeat the previous command, and elliptical arcs are handed to arcTo.
 */
package org.wellarel.svg.parser;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the d attribute of an SVG path (M L H V C S Q T A Z, absolute and relative) into a
 * GeneralPath.
 */
public class PathParser {

    /**
     * Separators need no rule of their own because find skips commas and white space, and a sign
     * or a second dot starts a new number, so "10-5" yields 10 and -5 and ".5.5" yields .5 and .5.
     */
    private static final Pattern TOKEN = Pattern.compile("[MmLlHhVvCcSsQqTtAaZz]|[-+]?(\\d*\\.\\d+|\\d+\\.?)([eE][-+]?\\d+)?");

    public static GeneralPath parse(String d) {
        GeneralPath path = new GeneralPath();
        if (d == null)
            return path;
        java.util.List tokens = new java.util.ArrayList();
        Matcher m = TOKEN.matcher(d);
        while (m.find())
            tokens.add(m.group());

        // ctrlX and ctrlY keep the last control point of a C, S, Q or T segment so that S and T
        // can mirror it; last records the previous command so they can tell whether mirroring
        // applies.
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 0, last = 0;
        int i = 0;
        while (i < tokens.size()) {
            String t = (String) tokens.get(i);
            // A letter sets the command for the numbers after it; a number seen before any letter
            // ends parsing and keeps what was built so far.
            if (Character.isLetter(t.charAt(0))) {
                cmd = t.charAt(0);
                i++;
                // Closing moves the current point back to the subpath start, so a following
                // relative command is measured from there.
                if (cmd == 'Z' || cmd == 'z') {
                    path.closePath();
                    x = startX;
                    y = startY;
                    last = cmd;
                    continue;
                }
            } else if (cmd == 0)
                break;
            boolean rel = Character.isLowerCase(cmd);
            // For "l 5 5" at current point (10,10), ox and oy are 10, giving an end point of
            // (15,15).
            float ox = rel ? x : 0, oy = rel ? y : 0;
            float[] a = new float[7];
            // Numbers per segment: two for M, L and T, one for H and V, four for S and Q, six for
            // C, and seven for A, whose two flags are read as floats.
            int n = "MmLlTt".indexOf(cmd) >= 0 ? 2 : "HhVv".indexOf(cmd) >= 0 ? 1 : "SsQq".indexOf(cmd) >= 0 ? 4 : "Cc".indexOf(cmd) >= 0 ? 6 : 7;
            // A trailing segment without all its numbers is dropped and parsing stops.
            if (i + n > tokens.size())
                break;
            for (int k = 0; k < n; k++)
                a[k] = Float.parseFloat((String) tokens.get(i + k));
            i += n;
            switch (Character.toUpperCase(cmd)) {
                case 'M':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // following pairs are line-tos
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = a[0] + ox;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = a[0] + (rel ? y : 0);
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.curveTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, a[4] + ox, a[5] + oy);
                    ctrlX = a[2] + ox;
                    ctrlY = a[3] + oy;
                    x = a[4] + ox;
                    y = a[5] + oy;
                    break;
                case 'S': {
                    // After C or S the first control point mirrors the stored one about the
                    // current point, so current (10,10) and stored (5,0) give (15,20); after any
                    // other command it is the current point itself.
                    boolean smooth = "CcSs".indexOf(last) >= 0;
                    float c1x = smooth ? 2 * x - ctrlX : x, c1y = smooth ? 2 * y - ctrlY : y;
                    path.curveTo(c1x, c1y, a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                }
                case 'Q':
                    path.quadTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                case 'T': {
                    // Quadratic curves are mirrored the same way, and the mirrored point is
                    // stored, so a run of T segments keeps reflecting.
                    boolean smooth = "QqTt".indexOf(last) >= 0;
                    ctrlX = smooth ? 2 * x - ctrlX : x;
                    ctrlY = smooth ? 2 * y - ctrlY : y;
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                case 'A': {
                    float ex = a[5] + ox, ey = a[6] + oy;
                    arcTo(path, x, y, a[0], a[1], a[2], a[3] != 0, a[4] != 0, ex, ey);
                    x = ex;
                    y = ey;
                    break;
                }
            }
            last = cmd;
        }
        return path;
    }

    /**
     * Elliptical arc from (x0,y0) to (x,y), converted from endpoint to centre form (SVG 1.1
     * implementation notes, F.6.5).
     */
    private static void arcTo(GeneralPath path, float x0, float y0, float rx, float ry, float angle,
                              boolean largeArc, boolean sweep, float x, float y) {
        // Coinciding endpoints draw nothing, and a zero radius turns the arc into a straight line.
        if (x0 == x && y0 == y)
            return;
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            path.lineTo(x, y);
            return;
        }
        double phi = Math.toRadians(angle % 360), cos = Math.cos(phi), sin = Math.sin(phi);
        double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
        double x1 = cos * dx2 + sin * dy2, y1 = -sin * dx2 + cos * dy2;
        double rxs = rx * rx, rys = ry * ry, x1s = x1 * x1, y1s = y1 * y1;
        double check = x1s / rxs + y1s / rys;
        // A sum over 1 means the radii cannot reach both endpoints, so both grow by sqrt(check):
        // endpoints (0,0) and (10,0) with radius 2 give check 6.25 and radius 5, a half circle
        // centred between them.
        if (check > 1) {
            rx = (float) (Math.sqrt(check) * rx);
            ry = (float) (Math.sqrt(check) * ry);
            rxs = rx * rx;
            rys = ry * ry;
        }
        // The sign picks which of the two possible centres is used; it is negative when the
        // large-arc and sweep flags agree.
        double sign = (largeArc == sweep) ? -1 : 1;
        double sq = (rxs * rys - rxs * y1s - rys * x1s) / (rxs * y1s + rys * x1s);
        // Clamping at zero stops rounding after the radius scale-up from taking the square root of
        // a negative.
        double coef = sign * Math.sqrt(Math.max(0, sq));
        double cx1 = coef * (rx * y1 / ry), cy1 = coef * -(ry * x1 / rx);
        double cx = (x0 + x) / 2.0 + (cos * cx1 - sin * cy1), cy = (y0 + y) / 2.0 + (sin * cx1 + cos * cy1);
        double ux = (x1 - cx1) / rx, uy = (y1 - cy1) / ry, vx = (-x1 - cx1) / rx, vy = (-y1 - cy1) / ry;
        double start = Math.toDegrees(Math.atan2(uy, ux));
        // The extent is the signed angle from u to v, taken from atan2 of their cross and dot
        // products; the step below makes its sign follow the sweep flag.
        double extent = Math.toDegrees(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy));
        if (!sweep && extent > 0)
            extent -= 360;
        else if (sweep && extent < 0)
            extent += 360;
        // Arc2D measures angles counter-clockwise with y up, so both are negated
        Arc2D arc = new Arc2D.Double(cx - rx, cy - ry, rx * 2, ry * 2, -start, -extent, Arc2D.OPEN);
        // The arc is built axis-aligned around the centre, then rotated by phi about it;
        // connect=true joins it to the current point instead of starting a new subpath.
        path.append(AffineTransform.getRotateInstance(phi, cx, cy).createTransformedShape(arc), true);
    }
}
