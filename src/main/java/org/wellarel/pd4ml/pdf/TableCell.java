package org.wellarel.pd4ml.pdf;

import java.awt.Color;
import java.awt.Insets;

/**
 * One slot of a table row as handed to an RtfSink: geometry in layout pixels (width is the
 * slot's right edge within the table), cell margins and border widths, colors and span flags.
 */
public class TableCell {

    public String align;
    public int width;
    public int height;
    /**
     * Margins and borders start at zero, so a cell that sets neither still has usable insets.
     */
    public Insets margins = new Insets(0, 0, 0, 0);
    public Insets borders = new Insets(0, 0, 0, 0);
    public BorderColors borderColors;
    public String textAlign;
    public String verticalAlign;
    public Color backgroundColor;
    /** covered by the cell to its left (colspan) */
    public boolean spannedLeft;
    /** continues the cell above (rowspan) */
    public boolean spannedAbove;
    /** top slot of a cell that spans down */
    public boolean spannedBelow;

    /**
     * One color per side; a side left unset stays null.
     */
    public static class BorderColors {
        public Color topColor;
        public Color leftColor;
        public Color bottomColor;
        public Color rightColor;
    }
}
