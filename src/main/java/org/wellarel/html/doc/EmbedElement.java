package org.wellarel.html.doc;

/**
 * Embedded content drawn in a line of text (a canvas): it sits on the baseline by its bottom.
 */
public interface EmbedElement extends ElementStyle {

    /**
     * The horizontal shift of the canvas from its place in the line.
     */
    public int getOffsetX();

    /**
     * The vertical shift of the canvas from its place on the baseline.
     */
    public int getOffsetY();
}
