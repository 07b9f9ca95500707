package org.wellarel.html.doc;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class DummyCellElement extends CellElement {

    /**
     * Always 1 for this element; nothing shown here changes them.
     */
    private int rows = 1;
    private int columns = 1;
    private Vector items;
    private long uniqueId;

    /**
     * Constructor with element style, attributes, 
     * rows count, columns count and parent document.
     * 
     * @param currentStyleList  cascading style list
     * @param attrs             html attributes list
     * @param row               rows count
     * @param col               columns count
     * @param parent            parent document
     */
    public DummyCellElement(ElementStyle currentStyleList, HashMap attrs, int row, int col, Document parent) {
        super(currentStyleList, attrs, row, col, parent, null);
        items = new Vector();
        // The id combines the creation time in milliseconds with the identity hash.
        uniqueId = System.currentTimeMillis()+hashCode();
    }

    public String toString() {
        return "DummyCellElement(" + getType() + ") ";
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public void applyStyle(Map styleRules, int rowCount) {
    }

}
