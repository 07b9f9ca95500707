package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import org.wellarel.html.util.ClipRectangle;

/**
 * &lt;pd4ml:page.header&gt; / &lt;pd4ml:page.footer&gt;: content repeated on the pages from the
 * place it is defined. It takes no room in the body; it is laid out and painted (visible) only
 * while the page headers and footers are generated, with $[page], $[total] and $[title] filled in.
 */
public class PageHeaderElement extends BlockElement {

    /** added to the page index for $[page] */
    public int pageNumber = 1;

    /** order among the headers (or footers) of the document, see Document.getHeader */
    private int cumulativeOffset = 0;

    /**
     * Takes no style node. A header type registers as a header; every other type registers as a
     * footer.
     */
    public PageHeaderElement(ElementStyle parent, HashMap attributes, ElementType type, Document document) {
        super(parent, attributes, type, document, null);
        if (type == PD4ML_PAGE_HEADER)
            document.addHeader(this);
        else
            document.addFooter(this);
    }

    /**
     * Used by the document to order headers or footers that share a page range.
     */
    public int getCumulativeOffset() {
        return cumulativeOffset;
    }

    public void incrementOffset() {
        cumulativeOffset++;
    }

    /**
     * Sets the value that $[page] adds to the page index; it defaults to 1.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * The page generator switches this on only while it lays out and paints headers and footers.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Fills $[name] placeholders in the text with the values of params.
     */
    public void setVariables(Map params, int phase) {
        collectInto(params, phase);
    }

    /**
     * Zero while invisible, through getOuterHeight.
     */
    public int getPreferredHeight() {
        return getOuterHeight();
    }

    /** cuts the content to the height the page leaves for it */
    public void setBodyHeight(int height) {
        // The content keeps what the height leaves after padding, top margin and inset, never less
        // than 0. For example, height 100, padding 5 and 5, margin 10 and inset 0 give 80.
        setContentHeight(Math.max(0, height - getPaddingTopAll() - getPaddingBottomAll() - getMarginTopAll() - getReturnedInset()));
    }

    /**
     * While invisible the element is not laid out, so it takes no room in the body.
     */
    public void layout(ClipRectangle availableSpace, int level) {
        if (visible)
            super.layout(availableSpace, level);
    }

    /**
     * Zero while invisible, so the body flow leaves no gap.
     */
    public int getOuterHeight() {
        return visible ? super.getOuterHeight() : 0;
    }

    public int getOuterWidth() {
        return visible ? super.getOuterWidth() : 0;
    }

    /**
     * Painted only during header and footer generation.
     */
    public void paint(int x0, int y0, Rectangle drawingRect, Graphics g) {
        if (visible)
            super.paint(x0, y0, drawingRect, g);
    }
}
