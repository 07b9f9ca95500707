package org.wellarel.svg.parser;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * A linear or radial gradient paint server with its stops (colors and offsets).
 */
public class Gradient {

    public String id;
    public String href;
    public boolean linear;

    public float x1, y1, x2, y2;
    public boolean x1Percent, y1Percent, x2Percent, y2Percent;

    public float cx, cy, fx, fy, r;
    public boolean cxPercent, cyPercent, fxPercent, fyPercent, rPercent;

    public AffineTransform transform;

    /**
     * mergeInto copies colors and offsets together, so the two lists stay index-aligned.
     */
    public List colors = new ArrayList();
    public List offsets = new ArrayList();

    /**
     * Completes a gradient that refers to this one (xlink:href): it takes this one's stops and
     * transform when it has none of its own.
     */
    public Gradient mergeInto(Gradient target) {
        // Stops are taken only when the target has none; an own stop list is kept whole, not
        // merged.
        if (target.colors.isEmpty()) {
            target.colors.addAll(colors);
            target.offsets.addAll(offsets);
        }
        if (target.transform == null)
            target.transform = transform;
        return target;
    }
}
