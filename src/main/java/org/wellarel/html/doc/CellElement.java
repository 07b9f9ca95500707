/*
 * Models one table cell as a block element that carries its colspan and rowspan and adds
 * cell-specific layout, width measurement and painting. Width probes lay the cell out in a very
 * wide clip for its preferred width and in a zero-width clip for its minimum width, and cache each
 * result so later calls skip the layout. layout maps the incoming mode to 0, 1 or 2 before
 * delegating to BlockElement, and on the first pass resets margins and paddings from the table's
 * cellpadding. Painting and the row and column queries reach the table through
 * getParent().getParent() cast to SpaceElement, so a cell must sit in a row inside that table
 * element.
 */
package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.RtfSink;

public class CellElement extends BlockElement {

    /**
     * Spans are stored as short, so values outside the short range wrap when they are cast in the
     * constructors and setters.
     */
    private short colspan = 1;
    private short rowspan = 1;
    /**
     * cachedWidth and minWidth hold -1 until measured; a measured 0 is returned by the getters as
     * it is, but it does not stop computeWidth or computeMinWidth from laying out again.
     */
    private long cachedWidth = -1;
    private long minWidth = -1;
    /**
     * Stays -1 until getSpecifiedWidth resolves it; after that it holds either the absolute width
     * or 0.
     */
    private float specifiedWidth = -1;

    /**
     * Used when the spans are already known; the element type is always TD.
     */
    public CellElement(ElementStyle style, HashMap hashMap, int colspan, int rowspan, Document document, StyleNode p) {
        super(style, hashMap, HtmlElements.TD, document, p);
        this.colspan = (short)colspan;
        this.rowspan = (short)rowspan;
    }

    /**
     * Reads the spans from the attribute map. A missing key or a value that is not an Integer
     * keeps the default of 1: colspan stored as Integer 3 gives 3, while a String value throws
     * ClassCastException, which is caught and leaves 1.
     */
    public CellElement(ElementStyle style, HashMap hashMap, ElementType type, Document document, StyleNode p) {
        super(style, hashMap, type, document, p);
        Integer val = null;
        try {
            val = (Integer)hashMap.get("colspan");
        } catch (java.lang.ClassCastException ce) {}
        if (val != null) {
            colspan = (short)val.intValue();
        }
        try {
            // val is cleared first so that a failed rowspan cast cannot reuse the colspan value.
            val = null;
            val = (Integer)hashMap.get("rowspan");
        } catch (java.lang.ClassCastException ce) {}
        if (val != null) {
            rowspan = (short)val.intValue();
        }
    }


    /**
     * The full block is painted only when the cell has area and either holds content or the table
     * shows empty cells; otherwise an RTF sink has cell background and borders switched off so it
     * does not draw them.
     */
    public void paint(int x0, int y0, Rectangle r, Graphics g) {
        if (isHidden()) {
            return;
        }

        if (getContentHeight() > 0 && getContentWidthValue() > 0
                && (!isEmpty()
                    || ((SpaceElement)getParent().getParent()).isEmptyCellsShown())) {
            super.paint(x0, y0, r, g);
        } else if (g instanceof RtfSink) {
            ((RtfSink)g).setCellBackground(false);
            ((RtfSink)g).setCellBorders(false);
        }
        // empty cell: only the background is painted
        if (isEmpty()
                && !((SpaceElement)getParent().getParent()).isEmptyCellsShown()) {
            // An empty cell in a table that hides empty cells still gets its background; the
            // returned segment is kept for the next call, and a null return sets overflowPending.
            overflowSegment = paintBackground(x0 + getOffsetLeft(), y0 + getOffsetTop(), g, contentWidth, overflowSegment, overflowPending);
            if (overflowSegment == null) {
                overflowPending = true;
            }
        }
    }

    /**
     * Draws page breaks and borders after the content, under the same area and empty-cell test as
     * paint; RTF output skips this step.
     */
    public void paintForeground(int x0, int y0, Rectangle r, Graphics g) {
        if (isHidden()) {
            return;
        }
        if (g instanceof RtfSink) {
            return;
        }
        if (getContentHeight() > 0 && getContentWidthValue() > 0
                && (!isEmpty()
                || ((SpaceElement)getParent().getParent()).isEmptyCellsShown())) {
            paintPageBreaks(y0, r, g, 0);
            int x = x0 + getOffsetLeft() + getBorderLeft() + getPaddingLeft();
            int y = y0 + getOffsetTop() + contentOffset;

            int topEdge = 0;
            // The border call gets a top edge of 0 and half the font size, e.g. 7 for a font size
            // of 14.
            int cellHeight = getFontSize() / 2;
            paintBorders(x, y - contentOffset, g, contentWidth, topEdge, cellHeight);
        }
    }

    /**
     * Preferred width. A width attribute larger than the minimum width is used outright; otherwise
     * the cell is laid out in a clip 32767 wide and its layout width is cached. getMinWidth may
     * itself run a zero-width layout first. With width=200 and a minimum of 80 the result is 200;
     * with width=50 and a minimum of 80 the measured width is used.
     */
    public void computeWidth(int availableWidth) {
        if (cachedWidth > 0) { // not first call?
            return;
        }
        if (getIntAttribute("width", -1) > getMinWidth()) {
            cachedWidth = getWidthAttribute();
        } else {
            layout(new ClipRectangle(0, 0, 32767, Integer.MAX_VALUE), availableWidth);
            cachedWidth = getLayoutWidth();
        }
    }

    /**
     * Minimum width: a layout in a zero-width clip with mode 0 lets the content wrap as narrowly
     * as it can, and that width is cached.
     */
    public void computeMinWidth() {
        if (minWidth > 0) { // not first call?
            return;
        }
        layout(new ClipRectangle(0, 0, 0, Integer.MAX_VALUE), 0);
        minWidth = getLayoutWidth();
    }

    /**
     * Mode 2 passes through and is recorded in fitWidth. Any other nonzero mode becomes 1 when the
     * cell has no positive width attribute, and every other case becomes 0. For example, mode 5
     * with no width gives 1, mode 5 with width=100 gives 0, and mode 0 stays 0.
     */
    public void layout(ClipRectangle c, int layoutWidth) {
        fitWidth = layoutWidth == 2;
        // Runs only before the first layout, so repeated layouts keep any margins or paddings set
        // in between; the cellpadding default is 1.
        if (!isLayoutDone()) {// reset padding for default 1
            int cellPadding = getParent().getParent().getIntAttribute("cellpadding", 1, false);
            setMarginLeft(cellPadding);
            setMarginRight(cellPadding);
            setPaddingTop(cellPadding);
            setPaddingBottom(cellPadding);
        }
        if (layoutWidth != 2) {
            if (getIntAttribute("width", -1, false) <= 0 && layoutWidth != 0) {
                layoutWidth = 1;
            } else {
                layoutWidth = 0;
            }
        }
        super.layout(c, layoutWidth);
    }

    /**
     * Sets contentOffset from the space that content of actualHeight leaves over. Align 1 centres
     * the content, align 2 pushes it to the end, and other values leave the offset unchanged. In
     * vertical writing modes the space is measured along the content width. With a content height
     * of 100 and an actual height of 40, align 1 gives 30 and align 2 gives 60. An actualHeight
     * below 1 changes nothing.
     */
    public void alignVertically(int align, int actualHeight) {
        if (actualHeight < 1) {
            return;
        }
        if (isWritingModeVertical()) {
            switch (align) {
                case 1:
                    contentOffset = Math.max((getContentWidthValue() - actualHeight) / 2, 0);
                    break;
                case 2:
                    contentOffset = Math.max(getContentWidthValue() - actualHeight, 0);
                    break;
                default:
                    break;
            }
        } else {
            switch (align) {
                case 1:
                    contentOffset = Math.max((getContentHeight() - actualHeight) / 2, 0);
                    break;
                case 2:
                    contentOffset = Math.max(getContentHeight() - actualHeight, 0);
                    break;
                case 3:
                    // Case 3 subtracts the content left offset from actualHeight, clamped at 0,
                    // e.g. 40 and 12 give 28.
                    contentOffset = Math.max(actualHeight - getContentLeftOffset(), 0);

                    break;
                default:
                    break;
            }
        }
    }


    public String toString() {
        return "TableCellElement(" + getElementType() + ") " + attributes;
    }

    public int getColspan() {
        return colspan;
    }

    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int argSpan) {
        rowspan = (short)argSpan;
    }

    public void setColspan(int argSpan) {
        colspan = (short)argSpan;
    }

    /**
     * A missing or negative width attribute is reported as 0.
     */
    public int getWidthAttribute() {
        int w = getIntAttribute("width", -1);
        if (w < 0) {
            w = 0;
        }
        return w;
    }

    public int getHeightAttribute() {
        int h = getIntAttribute("height", -1);
        if (h < 0) {
            h = 0;
        }
        return h;
    }

    /**
     * Calls computeWidth with mode 0 only when no width has been cached yet.
     */
    public long getCachedWidth() {
        if (cachedWidth < 0) {
            computeWidth(0);
        }
        return cachedWidth;
    }

    public long getMinWidth() {
        if (minWidth < 0) {
            computeMinWidth();
        }
        return minWidth;
    }

    /**
     * queries the enclosing table element - just shortcut
     */
    boolean isFirstColumnCell() {
        return ((SpaceElement)getParent().getParent()).isFirstColumnCell(this);
    }

    boolean isLastColumnCell() {
        return ((SpaceElement)getParent().getParent()).isLastColumnCell(this);
    }
    /**
     * queries the enclosing table element - just shortcut
     */
    boolean isLastRowCell() {
        return ((SpaceElement)getParent().getParent()).isLastRowCell(this);
    }

    boolean isFirstRowCell() {
        return ((SpaceElement)getParent().getParent()).isFirstRowCell(this);
    }

    /**
     * Resolved once. An absolute CSS scale gives its getValue2 result, a Double gives its float
     * value, and anything else, including a relative scale, gives 0. Null attributes return 0
     * without caching.
     */
    public float getSpecifiedWidth() {
        if (attributes == null) {
            return 0;
        }
        if (specifiedWidth < 0) { // first call?
            Object width = attributes.get("width");
            if (width instanceof CssParser.Scale
                    && !((CssParser.Scale)width).isRelative()) {
                specifiedWidth = (float)((CssParser.Scale)width).getValue2();
            } else if (width instanceof Double) {
                specifiedWidth = ((Double)width).floatValue();
            } else {
                specifiedWidth = 0;
            }

        }
        return specifiedWidth;
    }
    /** laid out at the width the table gave it (mode 2) */
    private boolean fitWidth;

    public boolean isFitWidth() {
        return fitWidth;
    }

    /** the column of the table grid the cell starts in */
    public int getColumnIndex() {
        // Searches the row's cell array by identity and returns 0 when this cell is not in it.
        CellElement[] cells = ((TableRow) getParent()).getCells();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == this) {
                return i;
            }
        }
        return 0;
    }

    /** the width the content took in the last layout, with margins, borders and paddings */
    public int getLayoutWidth() {
        return contentWidth + getHorizontalMargins();
    }

    /**
     * Only the height attribute counts here; the content is not measured.
     */
    public int getMinHeight() {
        return getHeightAttribute();
    }

    public int getNaturalHeight() {
        return getContentHeight();
    }

    /** the cell's top in the table */
    public int getTop() {
        return getBoxY();
    }

    public boolean isTextAlignRequired() {
        // True when text-align resolves to any value for this cell.
        return getStringAttribute("text-align", null, true) != null;
    }

    public boolean isCollapseBorders() {
        return ((SpaceElement)getParent().getParent()).isCollapseBorders();
    }
}
