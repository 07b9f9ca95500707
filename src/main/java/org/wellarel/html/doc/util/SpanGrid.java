package org.wellarel.html.doc.util;

import org.wellarel.html.doc.CellElement;

/**
 * Row heights of a table. Each cell asks that the rows it spans, with the spacing between them,
 * be at least as high as the cell; rows get what single-row cells ask, a cell spanning rows adds
 * what its rows lack to its last row, and a given table height taller than the rows is shared
 * evenly by them. Row tops are in the table's content box: the first row at 0, rows cellSpacing
 * apart.
 */
public class SpanGrid {
	private int rowCount;
	private int cellSpacing;
	private int tableHeight;
	/** Per start row and end row (exclusive): the height the rows must reach, 0 for none. */
	private int[][] needed;
	private int[] heights;
	private int[] tops;

	public SpanGrid(int rowCount, int cellSpacing, int tableHeight) {
		this.rowCount = rowCount;
		this.cellSpacing = cellSpacing;
		this.tableHeight = tableHeight;
		// "to" runs up to rowCount, hence rowCount + 1 columns.
		needed = new int[rowCount][rowCount + 1];
	}

	/**
	 * Returns the number of rows the cell spans if it starts in this row, else 0.
	 */
	public int computeRowIncrement(CellElement[][] grid, int row, CellElement cell) {
		int col = columnOf(grid, row, cell);
		// A cell that also fills the slot above started in an earlier row, so it is counted there
		// only.
		if (col < 0 || (row > 0 && col < grid[row - 1].length && grid[row - 1][col] == cell)) {
			return 0;
		}
		// Clamped to the rows left, and a rowspan of 0 or less counts as 1.
		return Math.max(1, Math.min(cell.getRowspan(), rowCount - row));
	}

	/** The rows from..to (exclusive) must be at least height high. */
	public void addMinDistance(int from, int to, int height) {
		needed[from][to] = Math.max(needed[from][to], height);
	}

	/** The rows from..to (exclusive) must be at least the cell's given height high. */
	public void addMaxDistance(int from, int to, int height) {
		addMinDistance(from, to, height);
	}

	public void layout() {
		heights = new int[rowCount];
		// Shorter spans go first, so a spanning cell adds only what its single rows still lack,
		// and all of it goes to its last row.
		for (int span = 1; span <= rowCount; span++) {
			for (int from = 0; from + span <= rowCount; from++) {
				int to = from + span;
				int have = (span - 1) * cellSpacing;
				for (int r = from; r < to; r++) {
					have += heights[r];
				}
				if (needed[from][to] > have) {
					heights[to - 1] += needed[from][to] - have;
				}
			}
		}
		int total = (rowCount - 1) * cellSpacing;
		for (int r = 0; r < rowCount; r++) {
			total += heights[r];
		}
		if (rowCount > 0 && tableHeight > total) {
			int extra = tableHeight - total;
			for (int r = 0; r < rowCount; r++) {
				// The remainder goes to the first rows: 10 over 3 rows gives 4, 3, 3.
				heights[r] += extra / rowCount + (r < extra % rowCount ? 1 : 0);
			}
		}
		// layout must run before the getters, which read tops. Each top includes the spacing below
		// the row above it.
		tops = new int[rowCount + 1];
		for (int r = 0; r < rowCount; r++) {
			tops[r + 1] = tops[r] + heights[r] + cellSpacing;
		}
	}

	/** The height of the rows row..row+rowSpan and the spacing between them. */
	public int computeSpanHeight(CellElement[][] grid, int row, int rowSpan, CellElement cell) {
		// The last row's trailing spacing is taken off: rows 0..2 of heights 10 and 20 with
		// spacing 2 give 32.
		return tops[row + rowSpan] - tops[row] - cellSpacing;
	}

	public int getRowTop(CellElement[][] grid, int row, int rowSpan, CellElement cell) {
		return tops[row];
	}

	/** The height of all rows, each with the spacing below it. */
	public int getHeight() {
		return tops[rowCount];
	}

	private static int columnOf(CellElement[][] grid, int row, CellElement cell) {
		for (int c = 0; c < grid[row].length; c++) {
			if (grid[row][c] == cell) {
				return c;
			}
		}
		return -1;
	}
}
