package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.wellarel.html.util.ClipRectangle;

/**
 * A table row (&lt;tr&gt;). Its children are its own cells; getCells gives the row of the table
 * grid, one slot per column: a cell spanning columns fills several slots, a cell of a row above
 * spanning down fills its slots here too, and slots left over get a DummyCellElement. The table
 * (SpaceElement) builds the grid through computeSpacing, applySpacing and normalizeCells and lays
 * the cells out; the row paints only its background.
 */
public class TableRow extends ContainerElement {

    /**
     * Empty until normalizeCells runs, so rows below that read it see no cells from this row.
     */
    private CellElement[] cells = new CellElement[0];

    private int columns;

    private int rowTop;

    private boolean headerRow;

    private boolean needsSpacing;

    private boolean keepTogether;

    private boolean pageBroken;

    public TableRow(ElementStyle parent, HashMap attributes, boolean headerRow, Document document, StyleNode styleNode) {
        super(parent, attributes, TR, document, styleNode);
        this.headerRow = headerRow;
    }

    /**
     * Only cells are kept (the placeholder cells of the grid are not children).
     */
    public void addChild(ElementStyle e) {
        // Other children are dropped without notice, and grid placeholders never become children.
        if (e instanceof CellElement && !(e instanceof DummyCellElement)) {
            super.addChild(e);
        }
    }

    public int getRowIndex() {
        // The parent must be the table (SpaceElement), otherwise the cast fails.
        return ((SpaceElement) getParent()).indexOfRow(this);
    }

    /**
     * Counts the columns of this row: its cells' colspans plus the columns cells of the rows above
     * take by spanning down (spanned, by row index), and adds its own cells' columns to the rows
     * they span into.
     */
    public int computeSpacing(int[] spanned) {
        // Rows must be counted top to bottom: spanned[index] holds only the columns of rows
        // already done. For example, a cell with colspan 2 and rowspan 2 in row 0 adds 2 to
        // spanned[1], so row 1 with one plain cell counts 3.
        int index = getRowIndex();
        int n = spanned[index];
        for (Iterator it = iterator(); it.hasNext();) {
            CellElement cell = (CellElement) it.next();
            n += cell.getColspan();
            // Rowspans that run past the last row are cut at the table's end.
            for (int k = 1; k < cell.getRowspan() && index + k < spanned.length; k++) {
                spanned[index + k] += cell.getColspan();
            }
        }
        return n;
    }

    /** the number of columns of the table */
    public void applySpacing(int columns) {
        this.columns = columns;
    }

    /**
     * Fills the grid row; the rows above must be done first.
     */
    public void normalizeCells() {
        // Needs applySpacing first; columns sets the grid width.
        cells = new CellElement[columns];
        int index = getRowIndex();
        SpaceElement table = (SpaceElement) getParent();
        for (int r = 0; r < index; r++) {
            TableRow above = table.getRow(r);
            // A row above that is not yet normalized has no cells, so it would add nothing here.
            for (int c = 0; c < above.cells.length && c < columns; c++) {
                CellElement cell = above.cells[c];
                // Only cells owned by that row are taken, so a cell is met once, from its own row.
                // It reaches this row when r + rowspan > index: a cell in row 0 with rowspan 2
                // covers row 1 but not row 2.
                if (cell.getParent() == above && !(cell instanceof DummyCellElement) && r + cell.getRowspan() > index) {
                    cells[c] = cell;
                }
            }
        }
        int col = 0;
        for (Iterator it = iterator(); it.hasNext();) {
            CellElement cell = (CellElement) it.next();
            // Own cells fill the free slots left to right, skipping slots taken from above.
            while (col < columns && cells[col] != null) {
                col++;
            }
            // Columns past the grid width are dropped, and a cell with no free slot left gets
            // none.
            for (int k = 0; k < cell.getColspan() && col < columns; k++) {
                cells[col++] = cell;
            }
        }
        for (int c = 0; c < columns; c++) {
            // After this no slot is null, which the rows below rely on.
            if (cells[c] == null) {
                cells[c] = new DummyCellElement(this, new HashMap(), 1, 1, getDocument());
            }
        }
    }

    public CellElement[] getCells() {
        return cells;
    }

    public void setCells(CellElement[] cells) {
        this.cells = cells;
    }

    public int getCellCount() {
        return cells.length;
    }

    public Vector getCellVector() {
        // The row's own cells, without grid placeholders; an empty vector when there are none.
        return children != null ? children : new Vector();
    }

    public boolean isHeaderRow() {
        return headerRow;
    }

    /** a page break stood before this row */
    public void setPageBreakBefore(boolean before) {
        // false leaves an earlier page-break-before as it is.
        if (before) {
            setAttribute("page-break-before", "always");
        }
    }

    /** the row's top in the table */
    public int getTop() {
        return rowTop;
    }

    public int getTopOffset() {
        return rowTop;
    }

    public void setRowTop(int top) {
        rowTop = top;
    }

    public int getContentHeight() {
        return getHeight();
    }

    /** a row without visible content, collapsed in the table */
    public boolean isSpacerRow() {
        return needsSpacing;
    }

    public void setNeedsSpacing(boolean needsSpacing) {
        this.needsSpacing = needsSpacing;
    }

    public boolean isSuppressed() {
        return isHidden();
    }

    public void setKeepTogether(boolean keepTogether) {
        this.keepTogether = keepTogether;
    }

    public void setPageBroken(boolean pageBroken) {
        this.pageBroken = pageBroken;
    }

    /** the table lays the cells out */
    public void layout(ClipRectangle rect, int level) {
    }

    /**
     * Paints the row's background; the table paints the cells. The table's painted height
     * (contentHeight, from paintTop) grows to the row's bottom.
     */
    public void paint(int x, int y, Rectangle clip, Graphics g) {
        // A hidden row paints nothing and does not grow the table's painted height.
        if (isHidden()) {
            return;
        }
        // a page break between rows (page-break-before on the row) breaks at the row's top
        paintPageBreaks(y, clip, g, 0);
        if (getParent() instanceof SpaceElement) {
            SpaceElement table = (SpaceElement) getParent();
            // For example, y 0, rowTop 40, height 20 and paintTop 0 make the table at least 60
            // high.
            table.contentHeight = Math.max(table.contentHeight, y + rowTop + getHeight() - table.paintTop);
        }
        paintBackground(x + getLeftOffset(), y + rowTop, g, getWidth(), getHeight(), null, true);
    }

    public String toString() {
        return "TableRow(" + getType() + ") " + attributes;
    }
}
