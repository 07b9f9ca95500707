package org.wellarel.pd4ml.pdf;

/**
 * Page-flow questions an output device answers while elements paint: whether a block still fits
 * the current page and where to break it. PD4Device (PDF) and RtfGraphics implement it.
 */
public interface RtfOptions {

    /**
     * Called with the y at which the current page is to end.
     */
    void pageBreak(int y);

    /**
     * True when height from y still fits the current page.
     */
    boolean fitsTheCurrentPage(int y, int height);
}
