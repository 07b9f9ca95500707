package org.wellarel.html.doc.util;

import java.util.Iterator;
import java.util.List;

import org.wellarel.html.doc.CellElement;
import org.wellarel.html.doc.css.CssParser;

/**
 * Column widths of a table. Each column gets a minimum and a preferred width from the cells that
 * start in it (a cell spanning columns spreads what its columns lack evenly over them), fixed and
 * percentage widths from the cells or the COL elements. The columns then share the table's
 * content width: from minimum towards preferred widths, beyond the preferred widths in proportion
 * to them when the width is given, never below the minimum widths. Positions are in the table's
 * content box: the first column at 0, columns cellSpacing apart.
 */
public class TableLayout {
	private List[] rowCells;
	private CellElement[][] grid;
	private Object[] columnWidths;
	private int columnCount;
	private int innerWidth;
	private int availableWidth;
	private int extraWidth;
	private int cellSpacing;
	private boolean widthAuto;

	private int[] widths;
	private int[] lefts;
	private int width;

	/**
	 * @param rowCells the cells that start in each row
	 * @param innerWidth the table's content width plus a cell spacing on each side
	 * @param availableWidth the width of the area the table is laid out in
	 * @param extraWidth the table's margins, borders and paddings
	 */
	public TableLayout(List[] rowCells, CellElement[][] grid, Object[] columnWidths, int columnCount,
			int innerWidth, int availableWidth, int extraWidth, int tableLeftSpace, int cellSpacing,
			boolean widthAuto, int mode) {
		this.rowCells = rowCells;
		this.grid = grid;
		this.columnWidths = columnWidths;
		this.columnCount = columnCount;
		this.innerWidth = innerWidth;
		this.availableWidth = availableWidth;
		this.extraWidth = extraWidth;
		this.cellSpacing = cellSpacing;
		this.widthAuto = widthAuto;
	}

	public void calculate() {
		int n = columnCount;
		if (n == 0) {
			widths = lefts = new int[0];
			return;
		}
		int[] min = new int[n];
		int[] max = new int[n];
		boolean[] fixed = new boolean[n];
		// Two outer spacings and n-1 inner ones are taken off: innerWidth 300, spacing 2 and 3
		// columns give 292.
		int target = Math.max(0, innerWidth - 2 * cellSpacing - (n - 1) * cellSpacing);
		if (widthAuto) {
			// An auto width is also bounded by the room the area leaves.
			target = Math.min(target, Math.max(0, availableWidth - extraWidth - (n - 1) * cellSpacing));
		}
		// widths of the COL elements
		if (columnWidths != null) {
			for (int c = 0; c < Math.min(n, columnWidths.length); c++) {
				int w = specified(columnWidths[c], target);
				if (w > 0) {
					// A COL width sets the preferred width and marks the column fixed.
					max[c] = w;
					fixed[c] = true;
				}
			}
		}
		// cells spanning one column first, then the wider ones
		for (int pass = 0; pass < 2; pass++) {
			for (int r = 0; r < rowCells.length; r++) {
				for (Iterator it = rowCells[r].iterator(); it.hasNext();) {
					CellElement cell = (CellElement) it.next();
					int col = columnOf(cell, r);
					int span = Math.min(cell.getColspan(), n - col);
					// Single-column cells go first, so spanning cells only add what those columns
					// still lack. Cells not found in the grid are skipped.
					if (col < 0 || (span > 1) != (pass == 1)) {
						continue;
					}
					int cellMin = (int) cell.getMinWidth();
					int cellMax = Math.max(cellMin, (int) cell.getCachedWidth());
					int w = specified(cell.getAttributes() == null ? null : cell.getAttributes().get("width"), target);
					if (w > 0) {
						// A given width replaces the preferred width but never goes below the
						// minimum.
						cellMax = Math.max(cellMin, w);
					}
					spread(min, col, span, cellMin);
					spread(max, col, span, cellMax);
					if (w > 0 && span == 1) {
						fixed[col] = true;
					}
				}
			}
		}
		int sumMin = 0, sumMax = 0;
		for (int c = 0; c < n; c++) {
			max[c] = Math.max(max[c], min[c]);
			sumMin += min[c];
			sumMax += max[c];
		}
		if (widthAuto) {
			// An auto table never grows past its preferred widths. Neither kind of table goes
			// below the minimum widths.
			target = Math.min(target, sumMax);
		}
		target = Math.max(target, sumMin);
		widths = new int[n];
		if (target <= sumMax) {
			// from the minimum widths towards the preferred ones
			int room = target - sumMin;
			int span = sumMax - sumMin;
			int given = 0;
			for (int c = 0; c < n; c++) {
				// Linear from min towards max, in long to avoid overflow. With min 50/100, max
				// 150/300 and target 300, room 150 over span 300 gives 100 and 200.
				widths[c] = min[c] + (span == 0 ? 0 : (int) ((long) (max[c] - min[c]) * room / span));
				given += widths[c];
			}
			// The rounding remainder goes to the last column.
			widths[n - 1] += target - given;
		} else {
			// beyond the preferred widths: columns without a fixed width grow, all if every one has
			int growing = 0;
			for (int c = 0; c < n; c++) {
				if (!fixed[c]) {
					growing += max[c];
				}
			}
			boolean all = growing == 0;
			if (all) {
				growing = sumMax;
			}
			int extra = target - sumMax;
			int given = 0;
			int last = n - 1;
			for (int c = 0; c < n; c++) {
				widths[c] = max[c];
				if (all || !fixed[c]) {
					// growing is 0 only when every max is 0, and then the extra is split evenly.
					widths[c] += growing == 0 ? extra / n : (int) ((long) max[c] * extra / growing);
					last = c;
				}
				given += widths[c];
			}
			// The remainder goes to the last column that grew.
			widths[last] += target - given;
		}
		lefts = new int[n];
		int x = 0;
		for (int c = 0; c < n; c++) {
			lefts[c] = x;
			x += widths[c] + cellSpacing;
		}
		// The width leaves out the spacing after the last column.
		width = Math.max(0, x - cellSpacing);
	}

	/** A fixed width, a percentage of the given width, or 0 when there is none. */
	private static int specified(Object w, int of) {
		if (w instanceof CssParser.Scale) {
			CssParser.Scale s = (CssParser.Scale) w;
			// A relative value is taken of "of", here the target width.
			return s.isRelative() ? s.scale(of) : (int) s.getValue2();
		}
		if (w instanceof Number) {
			return ((Number) w).intValue();
		}
		return 0;
	}

	/** Widens columns col..col+span so that they and the spacing between them hold w. */
	private void spread(int[] widths, int col, int span, int w) {
		int have = (span - 1) * cellSpacing;
		for (int c = col; c < col + span; c++) {
			have += widths[c];
		}
		if (w <= have) {
			return;
		}
		int lack = w - have;
		for (int c = col; c < col + span; c++) {
			// The remainder goes to the first columns: 7 over 3 gives 3, 2, 2.
			widths[c] += lack / span + (c - col < lack % span ? 1 : 0);
		}
	}

	private int columnOf(CellElement cell, int row) {
		for (int c = 0; c < grid[row].length; c++) {
			if (grid[row][c] == cell) {
				return c;
			}
		}
		return -1;
	}

	/** The width of the table's content: the columns and the spacing between them. */
	public int getWidth() {
		return width;
	}

	/**
	 * calculate must run first.
	 */
	public int getCellWidth(CellElement cell, int row) {
		int col = columnOf(cell, row);
		int span = Math.min(cell.getColspan(), columnCount - col);
		int w = (span - 1) * cellSpacing;
		for (int c = col; c < col + span; c++) {
			w += widths[c];
		}
		return w;
	}

	public int getCellLeft(CellElement cell, int row) {
		return lefts[columnOf(cell, row)];
	}
}
