package org.wellarel.svg.parser;

/**
 * A box given by its corners, in SVG user units.
 */
public class Bounds {

    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    /**
     * All corners start at zero.
     */
    public Bounds() {
    }

    public Bounds(float minX, float minY, float maxX, float maxY) {
        set(minX, minY, maxX, maxY);
    }

    /**
     * No order is enforced; min may exceed max.
     */
    public void set(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }
}
