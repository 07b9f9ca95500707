/*
 * Lays out and paints a table whose children are rows of cells. normalizeGrid, reached through
 * finish, builds grid: a rectangular array in which a spanning cell fills every slot it covers as
 * the same object. It also drops rows and columns that only repeat their neighbours. doLayout
 * measures each distinct cell, asks TableLayout for column positions and SpanGrid for row tops and
 * heights, and writes the results back into cells and rows; relayout repeats it with the saved box
 * and mode. paint draws the background, rows, cells, foregrounds and borders in turn, while an
 * RtfSink target goes through paintPdfTable, which walks grid slot by slot; layout reads grid,
 * which only normalizeGrid fills.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.wellarel.html.doc.util.SpanGrid;
import org.wellarel.html.doc.util.TableLayout;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.html.util.CellInsets;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfOptions;
import org.wellarel.pd4ml.pdf.RtfSink;
import org.wellarel.pd4ml.pdf.TableCell;

public class SpaceElement extends ContainerElement {
	/**
	 * -1 until getColumnCount first reads the first row's cell count; normalizeGrid lowers it by
	 * one for each column it drops.
	 */
	private int columnCount;
	/**
	 * Rows by columns; a cell with rowspan 2 and colspan 2 sits in four slots as one object, so
	 * identity (==) between neighbouring slots is how spans are detected everywhere in this class.
	 */
	private CellElement[][] grid;
	/**
	 * -1 until the first doLayout resolves it; collapsed borders force it to 0 on every layout.
	 */
	private int cellSpacing;
	/**
	 * Clone of the box given to the latest doLayout, kept with layoutMode so relayout can repeat
	 * that call.
	 */
	private ClipRectangle availableBox;
	private int layoutMode;
	/**
	 * Painting stops after this many rows, counted from 1 with skipped rows included; -1 or 0
	 * means no limit.
	 */
	private int rowLimit;
	/**
	 * Rows whose 0-based index is below this are skipped when painting; -1 skips none.
	 */
	private int firstRow;
	private ImageLoader floatView;
	private boolean floatOverflow;
	/**
	 * Cache for isEmptyCellsShown: -1 not yet computed, 0 false, 1 true.
	 */
	private int emptyCellsCache;
	private boolean collapseBorders;
	/**
	 * Set by a page-break element and used up by the next row added.
	 */
	private boolean pageBreakPending;
	/**
	 * COL children seen before the first row; turned into columnWidths and released when that row
	 * arrives.
	 */
	private ArrayList colElements;
	/**
	 * One raw width attribute value per COL, or null when there were no COL elements or one had a
	 * colspan other than 1.
	 */
	private Object[] columnWidths;
	/**
	 * Set by paint to the y at which rows start; contentHeight is reset to 0 before the rows are
	 * painted and read afterwards to size the PDF background.
	 */
	public int paintTop;
	public int contentHeight;

	public SpaceElement(ElementStyle style,
						HashMap attr,
						ElementType elementType,
						Document doc,
						StyleNode styleNode) {
		super(style, attr, elementType, doc, styleNode);
		grid = null;
		columnCount = -1;
		cellSpacing = -1;
		layoutMode = 0;
		rowLimit = -1;
		firstRow = -1;
		emptyCellsCache = -1;
		// border-collapse is read once, at construction; every later use reads this field.
		collapseBorders = "collapse".equalsIgnoreCase(getStringAttribute("border-collapse", (String) null, false));
		floatOverflow = false;
		pageBreakPending = false;
	}

	public String toString() {
		return new StringBuffer().append("TableElement(").append(getType()).append(") ").toString();
	}

	/**
	 * Runs in three phases: every row gets one shared spacing value, the largest computeSpacing
	 * result over all rows (all computed against one shared array), then redundant rows go, then
	 * redundant columns. Each child must be a TableRow, and each column removal writes the new
	 * slots back through setCells so grid and the rows stay in step.
	 */
	public void normalizeGrid() {
		int[] arrn = new int[this.childCount()];
		Arrays.fill(arrn, 0);
		int n = 0;
		for (int i = 0; i < this.childCount(); ++i) {
			n = Math.max(this.getRow(i).computeSpacing(arrn), n);
		}
		for (int i = 0; i < this.childCount(); ++i) {
			this.getRow(i).applySpacing(n);
		}
		for (int i = 0; i < this.childCount(); ++i) {
			this.getRow(i).normalizeCells();
		}
		// drop rows that repeat the previous row or hold only placeholder cells
		CellElement[] previous = new CellElement[this.getColumnCount()];
		Iterator rows = this.iterator();
		while (rows.hasNext()) {
			boolean changed;
			TableRow row = (TableRow) rows.next();
			CellElement[] current = row.getCells();
			changed = false;
			boolean allDummy = true;
			// A row is removed when every non-placeholder cell is the same object as the previous
			// row's cell in that column, so it only continues cells spanning down, or when all its
			// slots are placeholders. The first row is compared with an all-null array, so it goes
			// only when it holds placeholders alone.
			for (int col = 0; col < current.length; ++col) {
				if (current[col] instanceof DummyCellElement)
					continue;
				allDummy = false;
				if (previous[col] == current[col])
					continue;
				changed = true;
				break;
			}
			if (!(changed) || allDummy) {
				rows.remove();
			}
			// previous advances even past a removed row, so each row is compared with the one
			// directly before it in the original order.
			previous = current;
		}
		// Rebuilt after the removals so grid row indices match the surviving children.
		this.grid = new CellElement[this.childCount()][];
		int rowIdx = 0;
		Iterator rows1 = this.iterator();
		while (rows1.hasNext()) {
			TableRow row = (TableRow) rows1.next();
			this.grid[rowIdx++] = row.getCells();
		}
		// drop columns that repeat their neighbour or hold only placeholder cells
		for (int col = 0; col < this.getColumnCount() - 1; ++col) {
			int r;
			boolean dup = false;
			boolean freeCol = true;
			for (r = 0; r < this.childCount(); ++r) {
				if (!(this.grid[r][col + 1] instanceof DummyCellElement)) {
					freeCol = false;
				}
				if (this.grid[r][col] == this.grid[r][col + 1])
					continue;
				dup = true;
				freeCol = false;
				break;
			}
			// True when every row holds the same object in col and col+1, so col+1 adds nothing;
			// freeCol also means col+1 is all placeholders, and then the slot cut is col+1 instead
			// of col. The final --col makes the loop test the same index again against its new
			// neighbour. Example: rows all [A,A,B] lose one A to become [A,B]; then A and B differ
			// and both stay.
			if (!(dup) || freeCol) {
				if (freeCol) {
					++col;
				}
				// The loop bound reads columnCount, so it shrinks with each removal.
				--this.columnCount;
				for (r = 0; r < this.childCount(); ++r) {
					TableRow row = this.getRow(r);
					CellElement[] newRow = new CellElement[this.columnCount];
					// Copies the slots before col and then those after it, leaving col out; the
					// length check covers cutting the last slot.
					System.arraycopy(this.grid[r], 0, newRow, 0, col);
					if (col + 1 < this.grid[r].length) {
						System.arraycopy(this.grid[r], col + 1, newRow, col, newRow.length - col);
					}
					this.grid[r] = newRow;
					row.setCells(newRow);
				}
				if (freeCol) {
					--col;
				}
				--col;
			}
		}
	}

	/**
	 * Searches by identity; -1 when the row is not a child.
	 */
	public int indexOfRow(TableRow row) {
		for (int i = 0; i < this.childCount(); ++i) {
			if (row != this.getRow(i))
				continue;
			return i;
		}
		return -1;
	}

	/**
	 * Returns null past the last child or for a child that is not a row.
	 */
	public TableRow getRow(int index) {
		if (index >= this.childCount())
			return null;
		ContainerElement child = (ContainerElement) this.childAt(index);
		if (child instanceof TableRow) {
			return ((TableRow) child);
		}
		return null;
	}

	/**
	 * Cached from the first row's cell count; with no rows it returns 0 without caching, so a
	 * later call reads again.
	 */
	public int getColumnCount() {
		if (this.columnCount < 0) {
			if (this.childCount() <= 0)
				return 0;
			this.columnCount = ((TableRow) this.childAt(0)).getCellCount();
		}
		return this.columnCount;
	}

	/**
	 * Only TR elements reach the container, so every child is a row; COL elements are kept aside,
	 * a page-break element only sets a flag for the next row, and other types are not passed on
	 * here.
	 */
	public void addChild(ElementStyle style) {
		if (style.getType() == TR) {
			if (pageBreakPending) {
				((TableRow) style).setPageBreakBefore(true);
			}
			super.addChild(style);
			pageBreakPending = false;
			// column widths come from the col elements seen before the first row
			if (this.columnWidths == null && this.colElements != null) {
				int index = 0;
				this.columnWidths = new Object[this.colElements.size()];
				for (ElementStyle col : (ArrayList<ElementStyle>) colElements) {
					// One COL with a colspan other than 1 discards all widths, since the list
					// index would then no longer match a column.
					if (col.getIntAttribute("colspan", 1) != 1) {
						this.columnWidths = null;
						break;
					}
					Object width = col.getAttributes().get("width");
					this.columnWidths[index++] = width;
				}
				this.colElements.clear();
				this.colElements = null;
			}
		}
		// COL elements count only while no row has been added.
		if (style.getType() == COL && (this.childCount() < 1)) {
			if (this.colElements == null) {
				this.colElements = new ArrayList<ElementStyle>();
			}
			this.colElements.add(style);
		}
		if (style.getType() == PD4ML_PAGE_BREAK) {
			pageBreakPending = true;
		}
	}

	/**
	 * Repeats the latest doLayout with its saved box and mode; availableBox is null before any
	 * layout.
	 */
	public void relayout() {
		this.layout(this.availableBox, this.layoutMode);
	}

	public void layout(ClipRectangle clip, int mode) {
		this.doLayout(clip, mode);
	}

	public void doLayout(ClipRectangle clip, int mode) {
		// Paging state is cleared, so a row range from a previous paint does not survive a new
		// layout.
		this.firstRow = -1;
		this.rowLimit = -1;
		this.availableBox = ((ClipRectangle) clip.clone());
		this.layoutMode = mode;
		// cellspacing defaults to 2 and is clamped at 0; a non-negative border-spacing replaces
		// it. Resolved once and kept across layouts.
		if (this.cellSpacing < 0) {
			this.cellSpacing = this.getIntAttribute("cellspacing", 2, false);
			this.cellSpacing = Math.max(0, cellSpacing);
			int borderSpacing = this.getIntAttribute("border-spacing", -1);
			if (borderSpacing >= 0) {
				this.cellSpacing = borderSpacing;
			}
		}
		boolean zeroSpacing = false;
		if (this.collapseBorders) {
			this.cellSpacing = 0;
			zeroSpacing = true;
		}
		// The cell spacing also becomes the table's padding on all four sides, unless isFresh()
		// reports true.
		if (!this.isFresh()) {
			setPadding(this.cellSpacing, this.cellSpacing, this.cellSpacing, this.cellSpacing);
			computeBorderAndPadding(this, zeroSpacing);
		}
		int extraWidth = getLeftSpace() + getRightSpace();
		int available = clip.getWidth();
		int tableIndent = 0;
		boolean widthAuto = false;
		int tableWidth;
		// Width resolves to the available width less side space when a size converter exists for
		// width in mode 1 or when no width is given (a negative result); a converted width is used
		// as is; a plain width gets the side space added. Example: available 600, side space 10
		// and 10, no width gives 580.
		if ((getSizeConverter2("width") != null) && (mode == 1)) {
			widthAuto = true;
			tableWidth = available - extraWidth;
		} else {
			int widthValue = getIntAttribute("width", available, -1);
			if (widthValue < 0) {
				widthAuto = true;
				tableWidth = available - extraWidth;
			} else if (getSizeConverter2("width") != null) {
				tableWidth = widthValue;
			} else {
				tableWidth = widthValue + extraWidth;
			}
		}
		// A table wider than the document's mobile width restriction is forced to the available
		// width less side space and is no longer treated as auto width.
		if (this.getDocument().isMobileOptimize() && (this.getDocument().getMobileWidthRestriction() > 0) && (tableWidth > this.getDocument().getMobileWidthRestriction())) {
			widthAuto = false;
			tableWidth = available - extraWidth;
		}
		clip.setWidth(tableWidth);
		setLeftOffset(-1);
		setWidth(-1);
		computeSize(clip);
		// Still negative only when normalizeGrid never saw a row; the table then takes no height
		// and no cells are laid out.
		if (this.columnCount < 0) {
			this.setHeight(0);
			return;
		}
		// Mode 2 is kept; any other mode becomes 1 when the width attribute gives no positive
		// value (in mode 1 only the first lookup counts), otherwise 0.
		if (mode != 2) {
			if ((this.getIntAttribute("width", -1, false) <= 0) && ((mode == 1) || (this.getIntAttribute("width", available, -1) <= 0))) {
				mode = 1;
			} else {
				mode = 0;
			}
		}
		int cellPadding = this.getIntAttribute("cellpadding", -1, false);
		// lists[row] gets each cell that starts in that row once, in column order, for
		// TableLayout.
		List[] lists = new List[this.grid.length];
		for (int row = 0; row < this.grid.length; row += 1) {
			lists[row] = new ArrayList();
			for (int col = 0; col < this.grid[row].length; col += 1) {
				CellElement cell = this.grid[row][col];
				// With collapsed borders, slots that continue a cell from the row above are
				// skipped before any border work, so each cell's box is adjusted at its top row
				// only; RTF output skips the adjustment.
				if (this.collapseBorders) {
					if ((row > 0) && (cell == this.grid[row - 1][col])) {
						continue;
					}
					if (!this.getDocument().isRtfGeneration()) {
						this.adjustCellBox(cell, this.grid, row, col, cellPadding);
					}
				}
				// endCol is the rightmost slot of this row holding the same cell, found by
				// scanning from the right; jumping there visits a colspan once. Example: [A,A,B]
				// handles A at 0, jumps to 1, then handles B at 2.
				int endCol = col;
				for (int c = this.grid[row].length - 1; c >= col; c -= 1) {
					if (this.grid[row][c] == cell) {
						endCol = c;
						break;
					}
				}
				// A cell spanning down from the row above was measured and given its spans in its
				// first row.
				if ((row > 0) && (this.grid[row - 1][col] == cell)) {
					if (endCol > col) {
						col = endCol;
					}
					continue;
				} else {
					cell.computeMinWidth();
					cell.computeWidth(mode);
					lists[row].add(cell);
					setCellSpan(cell, row, col);
				}
				if (endCol > col) {
					col = endCol;
				}
			}
		}
		int tableLeftSpace = this.getBorderLeftWidth() + this.getBorderRightWidth();
		// Gets the per-row cell lists, the grid, the COL widths, the content width plus two
		// spacings, the available width and the side space; calculate() runs before getWidth,
		// getCellWidth and getCellLeft are read.
		TableLayout tableLayout = new TableLayout(
				lists,
				this.grid,
				this.columnWidths,
				this.columnCount,
				this.getContentWidthValue() + (this.cellSpacing * 2),
				this.availableBox.getWidth(),
				extraWidth,
				tableLeftSpace,
				this.cellSpacing,
				widthAuto,
				mode);
		tableLayout.calculate();
		int tableTotal = tableLayout.getWidth();
		// Built from the row count, the spacing and the table's height attribute; the first pass
		// below feeds it distance constraints, and layout() resolves them before the second pass
		// reads row tops and heights.
		SpanGrid spanGrid = new SpanGrid(
			this.childCount(),
			this.cellSpacing,
			getIntAttribute("height", 0, false)
		);
		// Right-to-left mirrors each cell inside the table width, except in legacy RTL mode or RTF
		// output. Example: total 300, cell left 20, width 100 gives left 180.
		boolean rtl = (this.rtl && !this.getDocument().isLegacyRtl());
		if (this.getDocument().isRtfGeneration()) {
			rtl = false;
		}
		for (int row = 0; row < this.childCount(); row += 1) {
			TableRow currentRow = (TableRow) this.childAt(row);
			Iterator cells = currentRow.iterator();
			while (cells.hasNext()) {
				CellElement cell = (CellElement) cells.next();
				int cellWidth = tableLayout.getCellWidth(cell, row);
				int cellLeft = tableLayout.getCellLeft(cell, row);
				// Height falls back from the cell's height attribute to the table's, then to the
				// table's content height; cells are laid out at top 0 and placed vertically in the
				// second pass.
				int cellHeight = cell.getIntAttribute("height", -1, false);
				if (cellHeight < 0)
					cellHeight = this.getIntAttribute("height", -1, false);
				if (cellHeight < 0)
					cellHeight = this.getContentHeight();
				cell.layout((new ClipRectangle(
					rtl ? (tableTotal - cellLeft - cellWidth) : cellLeft,
					0,
					cellWidth,
					cellHeight
				)),
				(mode == 1) ? 2 : 0);
				// The column width replaces the outer width when the cell came out wider than its
				// column, or when its content width is 1 while the column is wider.
				if ((cellWidth < cell.getOuterWidth()) || ((cellWidth > 1) && (cell.getContentWidthValue() == 1))) {
					cell.setOuterWidth(cellWidth);
				}
				// When computeRowIncrement gives a positive count, the cell's outer height becomes
				// a minimum distance from row to row plus that count, and a positive minimum
				// height becomes a maximum distance.
				int rowSpan = spanGrid.computeRowIncrement(this.grid, row, cell);
				if (rowSpan > 0) {
					spanGrid.addMinDistance(
						row,
						row +rowSpan,
						cell.getOuterHeight()
					);
					int minHeight = cell.getMinHeight();
					if (minHeight > 0) {
						spanGrid.addMaxDistance(
							row,
							row + rowSpan,
							minHeight
						);
					}
				}
			}
			// Placeholder slots get their column's place too, so the cell edges sent to RTF rise.
			for (int col = 0; col < this.grid[row].length; col += 1) {
				if (this.grid[row][col] instanceof DummyCellElement) {
					this.grid[row][col].setLeftOffset(tableLayout.getCellLeft(this.grid[row][col], row));
					this.grid[row][col].setOuterWidth(tableLayout.getCellWidth(this.grid[row][col], row));
				}
			}
		}
		spanGrid.layout();
		int rowOffset = 0;
		// Height, with spacing, of the collapsed rows so far; subtracted from every later top and
		// from the table height.
		int accumulatedHeader  = 0;
		for (int r = 0; r < this.childCount(); r += 1) {
			TableRow row = (TableRow) this.childAt(r);
			Iterator cells = row.iterator();
			int rowMaxTop = 0;
			int rowMaxHeight = 0;
			// Starts true only when every slot of the row belongs to the row's own cells, so a row
			// crossed by a cell from above never collapses; a cell with natural or minimum height,
			// or shown empty cells, clears it.
			boolean rowIsHeader = this.allCellsIn(row.getCellVector(), r);
			int baselineCandidate = -1;
			while (cells.hasNext()) {
				CellElement cell = (CellElement) cells.next();
				int rowSpan = spanGrid.computeRowIncrement(this.grid, r, cell);
				if (rowSpan > 0) {
					int cellHeight = spanGrid.computeSpanHeight(this.grid, r, rowSpan, cell);
					int cellTop = spanGrid.getRowTop(this.grid, r, rowSpan, cell);
					int naturalHeight = cell.getNaturalHeight();
					if ((naturalHeight > 0) || (cell.getMinHeight() > 0) || (this.isEmptyCellsShown())) {
						rowIsHeader = false;
					} else {
						// A cell with nothing to show gets height 0 so it does not hold the row
						// open.
						cellHeight = 0;
					}
					rowMaxTop = Math.max(rowMaxTop, cellTop);
					rowMaxHeight = Math.max(rowMaxHeight, cellHeight);
					// Cells with a non-left text-align are laid out again, in their column width,
					// at their final height plus one. The width set by that layout is then
					// replaced by the saved content width.
					if ((cell.isTextAlignRequired() && !("left".equalsIgnoreCase(cell.getStringAttribute("text-align", "left"))))) {
						int savedWidth = cell.getContentWidthValue();
						cell.layout(new ClipRectangle(
							cell.getContentX(),
							0,
							cell.getOuterWidth(),
							cellHeight + 1),
							(mode == 1) ? 2 : 0);
						cell.setWidth(savedWidth);
					}
					cell.setOuterHeight(cellHeight);
					// Tops move up by the height of the collapsed rows above.
					cell.setContentTop(cellTop - accumulatedHeader);
					row.setContentTop(cellTop - accumulatedHeader);
					// Unset vertical-align acts as center: center and middle use mode 1, bottom
					// mode 2; baseline cells are only collected here, and top or other values keep
					// the first layout's position.
					String verticalAlign = cell.getStringAttribute("vertical-align", "center", true);
					if (("middle".equalsIgnoreCase(verticalAlign)) || ("center".equalsIgnoreCase(verticalAlign))) {
						cell.alignVertically(1, naturalHeight);
					} else {
						if ("bottom".equalsIgnoreCase(verticalAlign)) {
							cell.alignVertically(2, naturalHeight);
						} else {
							if ("baseline".equalsIgnoreCase(verticalAlign)) {
								// The row's shared baseline is the largest cell baseline less 2.
								baselineCandidate = Math.max(baselineCandidate, cell.getBaseline() - 2);
							}
						}
					}
				}
			}
			// A second pass aligns the row's baseline cells to that value with mode 3; it is
			// skipped when no positive baseline was found.
			if (baselineCandidate > 0) {
				Iterator baselineCells = row.iterator();
				while (baselineCells.hasNext()) {
					CellElement cell = (CellElement) baselineCells.next();
					int rowSpan = spanGrid.computeRowIncrement(this.grid, r, cell);
					if (rowSpan > 0) {
						String verticalAlign = cell.getStringAttribute("vertical-align", "center", true);
						if ("baseline".equalsIgnoreCase(verticalAlign)) {
							cell.alignVertically(3, baselineCandidate);
						}
					}
				}
			}
			row.setLeftOffset(rowOffset);
			row.setRowTop(rowMaxTop - accumulatedHeader);
			row.setWidth(tableTotal);
			row.setHeight(rowMaxHeight);
			// rows without visible content collapse and shift the following rows up
			if (rowIsHeader) {
				// Example: a collapsed row of height 0 with spacing 2 moves every later row up by
				// 2.
				accumulatedHeader  += (rowMaxHeight + this.cellSpacing);
				row.setNeedsSpacing(true);
			}
		}
		// Example: SpanGrid height 200, spacing 2, collapsed rows totalling 4 give a table height
		// of 194.
		this.setHeight(spanGrid.getHeight()
			- this.cellSpacing - accumulatedHeader);
		this.setWidth(tableLayout.getWidth());
	}

	/**
	 * True when every slot of that grid row holds a cell contained in the vector; false at the
	 * first one that is not.
	 */
	private boolean allCellsIn(Vector vector, int row) {
		for (int col = 0; col < this.grid[row].length; ++col) {
			if (vector.contains(this.grid[row][col])) continue;
			return false;
		}
		return true;
	}

	/**
	 * Used only with collapsed borders: where a cell's border is wider than the border it meets
	 * (the table's edge or a different neighbouring cell), the excess becomes padding; a
	 * cellpadding value, when given, is first applied as the cell's four margins.
	 */
	private void adjustCellBox(
		CellElement cell,
		CellElement[][] grid,
		int row,
		int col,
		int padding) {
		CellElement current;
		if (!cell.isFresh()) {
			if (padding >= 0) {
				cell.setMarginBottom(padding);
				cell.setMarginRight(padding);
				cell.setMarginTop(padding);
				cell.setMarginLeft(padding);
			}
			cell.computeBorderAndPadding(cell, false);
		}
		current = cell;
		CellInsets insets = new CellInsets(
			0,
			current.getBorderRightWidth(),
			current.getBorderBottomWidth(),
			0
		);
		// Top edge: in row 0 the excess of the cell's top border over the table's top border, or
		// all of it when the table has none; lower down the excess over the bottom border of a
		// different cell above, stored through setLeft. Example: top border 3 over a bottom border
		// of 1 gives 2.
		if (row == 0) {
			if (this.getBorderTopWidth() == 0) {
				insets.setLeft(current.getBorderTopWidth());
			} else {
				if (current.getBorderTopWidth() > this.getBorderTopWidth()) {
					insets.setLeft(current.getBorderTopWidth() - this.getBorderTopWidth());
				}
			}
		} else {
			if ((grid[row - 1][col] != cell) && (grid[row - 1][col].getBorderBottomWidth() < current.getBorderTopWidth())) {
				insets.setLeft(current.getBorderTopWidth() - grid[row - 1][col].getBorderBottomWidth());
			}
		}
		// For a cell reaching the last row, per the rowspan from setCellSpan, the value read by
		// getBottom is reduced by the table's bottom border, not below 0, and stored through
		// setTop.
		if ((row == grid.length - 1) || (grid[row][col].getRowspan() + row == grid.length)) {
			if (this.getBorderBottomWidth() >= insets.getBottom()) {
				insets.setTop(0);
			} else {
				insets.setTop(insets.getBottom() - this.getBorderBottomWidth());
			}
		}
		// The left edge follows the top-edge rule with the table's left border and the right
		// border of a different cell to the left, stored through setRight.
		if (col == 0) {
			if (this.getBorderLeftWidth() == 0) {
				insets.setRight(current.getBorderLeftWidth());
			} else {
				if (current.getBorderLeftWidth() > this.getBorderLeftWidth()) {
					insets.setRight(current.getBorderLeftWidth() - this.getBorderLeftWidth());
				}
			}
		} else {
			if ((grid[row][col - 1] != cell) && (grid[row][col - 1].getBorderRightWidth() < current.getBorderLeftWidth())) {
				insets.setRight(current.getBorderLeftWidth() - grid[row][col - 1].getBorderRightWidth());
			}
		}
		// For a cell reaching the last column, the value read by getLeft is reduced by the table's
		// right border, not below 0, and stored through setBottom.
		if ((col == grid[0].length - 1) || (grid[row][col].getColspan() + col == grid[0].length)) {
			if (this.getBorderRightWidth() >= insets.getLeft()) {
				insets.setBottom(0);
			} else {
				insets.setBottom(insets.getLeft() - this.getBorderRightWidth());
			}
		}
		current.setPaddingsTop(insets.getTop(),
							   insets.getLeft(),
							   insets.getBottom(),
							   insets.getRight());
	}

	/**
	 * Counts identical slots straight below and straight right of (row, col). Example: a cell at
	 * [0][0] that is also at [1][0] and [0][1] gets rowspan 2 and colspan 2.
	 */
	private void setCellSpan(CellElement cell, int row, int col) {
		int rowSpan = 1;
		int colSpan = 1;
		for (int r = row + 1; r < this.grid.length; r += 1) {
			if (this.grid[r][col] == cell) {
				rowSpan += 1;
				continue;
			}
			break;
		}
		for (int c = col + 1; c < this.grid[row].length; c += 1) {
			if (this.grid[row][c] == cell) {
				colSpan += 1;
				continue;
			}
			break;
		}
		cell.setRowspan(rowSpan);
		cell.setColspan(colSpan);
	}

	/**
	 * Applies only to spacer rows with a cell lacking a top border: returns the thinnest positive
	 * bottom border in the previous row plus the cell spacing, or 0 when there is none. Example:
	 * borders 0, 2, 3 and spacing 2 give 4.
	 */
	private int computeRowSpacingAdjust(TableRow row) {
		int prevSpacing;
		if (!(row.isSpacerRow())) {
			return 0;
		}
		boolean hasEmpty = false;
		int c = 0;
		while (c < row.childCount()) {
			if (((CellElement) row.childAt(c)).getBorderTopWidth() < 1) {
				hasEmpty = true;
			}
			c += 1;
		}
		if (!hasEmpty) {
			return 0;
		}
		prevSpacing = -1;
		int prevIndex = row.getRowIndex() - 1;
		if (prevIndex >= 0) {
			TableRow previous = this.getRow(prevIndex);
			if (previous != null) {
				c = 0;
				while (c < previous.childCount()) {
					int border = ((CellElement) previous.childAt(c)).getBorderBottomWidth();
					if (border > 0) {
						if (prevSpacing < 0) {
							prevSpacing = border;
						} else {
							prevSpacing = Math.min(prevSpacing, border);
						}
					}
					c += 1;
				}
			}
		}
		if (prevSpacing < 0) {
			prevSpacing = 0;
		}
		if (prevSpacing > 0) {
			prevSpacing += this.cellSpacing;
		}
		return prevSpacing;
	}

	/**
	 * After the background, three row passes paint rows, then cells, then cell foregrounds, and
	 * the borders come last. Rows and cells wholly above the rectangle, widened by 2 units, are
	 * skipped, and each pass stops at the first one below it.
	 */
	public void paint(int x, int y, Rectangle rectangle, Graphics graphics) {
		if (this.isHidden())
			return;
		this.firstRow = -1;
		// The document's TOC table is laid out again before each paint.
		if (this.getDocument().isTocDefined()) {
			if (this == this.getDocument().getTocTable()) {
				this.relayout();
			}
		}
		this.paintPageBreaks(y, rectangle, graphics, 0);
		// RTF output takes the grid path instead of any step below.
		if (graphics instanceof RtfSink) {
			this.paintPdfTable(x, y, rectangle, graphics);
			return;
		}
		y += this.getTopOffset();
		x += this.getLeftOffset();
		x += this.getRelativeLeft();
		y += this.getTopSpace();
		this.paintTop = y;
		this.contentHeight = this.getContentHeight();
		if (this.getPositionType() == 1) {
			x = this.computeLeft(x);
			y = this.computeTop(y);
		}
		// For a table with content and page-break-inside: avoid, outside header/footer generation:
		// when it does not fit the current page and neither it nor any ancestor is positioned (or
		// the legacy absolute address space is on), a page break goes at the table top and nothing
		// is painted.
		if ((graphics instanceof RtfOptions) && !(this.getDocument().isHeaderfooterGeneration()) && (this.getContentHeight() > 0) && "avoid".equalsIgnoreCase((this.getStringAttribute("page-break-inside", "auto", false)))) {
			if (!(((RtfOptions) graphics).fitsTheCurrentPage(y - this.getPaddingTop() - this.getBorderTopWidth(), this.getOuterHeight()))) {
				boolean positioned = this.getPositionType() == 1;
				ContainerElement ancestor = (BlockElement) this.getParent();
				if (!positioned && (ancestor != null)) {
					do {
						if (ancestor.getPositionType() == 1)
							positioned = true;
					}
					while ((!positioned) && ((ancestor = (ContainerElement) ancestor.getParent()) != null));
				}
				if ((!positioned) || (this.getDocument().isLegacyAbsoluteAddressSpace())) {
					((RtfOptions) graphics).pageBreak(y - this.getPaddingTop() - this.getBorderTopWidth());
					return;
				}
			}
			// keep a header row together with the first body row
			TableRow headRow = this.getRow(0);
			if ((headRow != null) && headRow.isHeaderRow()) {
				// The header row and the second row count with one cell spacing each; if together
				// they do not fit, the page breaks at y instead.
				int headerEnd = headRow.getOuterHeight() + this.getCellSpacing();
				TableRow secondRow = this.getRow(1);
				if (secondRow != null) {
					headerEnd += secondRow.getOuterHeight() + this.getCellSpacing();
					if (!(((RtfOptions) graphics).fitsTheCurrentPage(y, headerEnd))) {
						((RtfOptions) graphics).pageBreak(y);
						return;
					}
				}
			}
		}
		// Saved so a positioned table's clip box can be undone after the borders.
		Shape clip = graphics.getClip();
		boolean clipApplied = false;
		String clipAttribute = this.getStringAttribute("clip", (String) null, false);
		if ((clipAttribute != null) && (this.getPositionType() == 1)) {
			Rectangle clipBox = this.parseBox(x - this.getBorderLeftWidth() - this.getMarginLeft() - this.getLeftSpace(), y - this.getBorderTopWidth() - this.getMarginTop() - this.getPaddingTop(), clipAttribute);
			if (clipBox != null) {
				graphics.setClip(clipBox);
				clipApplied = true;
			}
		}
		// PDF output reserves a placeholder now and fills it with the background after the rows,
		// when paintTop and contentHeight give the painted height; other output paints the
		// background first. A null floatView sets floatOverflow, which is never cleared here.
		int placeholder = 0;
		if (this.getDocument().isPdfGeneration()) {
			placeholder = ((PD4Device) graphics).addPlaceholder();
		} else {
			this.floatView = this.paintBackground(x, y, graphics, this.getContentWidthValue(), this.floatView, this.floatOverflow);
			if (this.floatView == null)
				this.floatOverflow = true;
		}
		int childNr = 0;
		// Visible range in table coordinates, widened by 2 units at each end.
		double visibleTop = rectangle.getY() - 2.0 - y;
		double visibleBottom = (rectangle.getY() + rectangle.getHeight()) - y + 2.0;
		TableRow lastVisibleRow = null;
		this.paintTop = y;
		this.contentHeight = 0;
		Iterator rows = this.iterator();
		while (rows.hasNext()) {
			TableRow row = (TableRow) rows.next();
			if (row.getTop() + row.getOuterHeight() < visibleTop)
				continue;
			if (row.getTop() > visibleBottom)
				break;
			// A spacer row's adjustment shifts the PDF origin, except when table breaks are
			// enabled and the first row is a header row.
			int adjust = this.computeRowSpacingAdjust(row);
			if (adjust > 0) {
				boolean shiftable = true;
				if (this.getDocument().isEnableTableBreaks()) {
					TableRow first = this.getRow(0);
					if ((first != null) && first.isHeaderRow()) {
						shiftable = false;
					}
				}
				if (shiftable && (graphics instanceof PD4Device)) {
					((PD4Device) graphics).shiftOrigin(adjust);
				}
			}
			row.paint(x, y, rectangle, graphics);
		}
		if (!rows.hasNext()) {
		}
		if (placeholder > 0) {
			((PD4Device) graphics).startPlaceholderWrite(placeholder);
			this.floatView = this.paintBackground(x, y, graphics, this.getContentWidthValue(), this.paintTop + this.contentHeight - y, this.floatView, this.floatOverflow);
			if (this.floatView == null)
				this.floatOverflow = true;
			((PD4Device) graphics).endPlaceholderWrite(placeholder);
		}
		// rowNr counts from 1 after the increment, so rows with index below firstRow are skipped
		// and rowLimit caps the count including them.
		int rowNr = 0;
		boolean brokePage = false;
		rows = this.iterator();
		while (rows.hasNext()) {
			Iterator cells;
			TableRow row = (TableRow) rows.next();
			// Once a row has caused a page break, every later row has its page-broken flag
			// cleared.
			if (brokePage)
				row.setPageBroken(false);
			if (rowNr++ < this.getFirstRow())
				continue;
			if ((this.rowLimit > 0) && (rowNr > this.rowLimit))
				break;
			int pageBreaksBefore = 0;
			// The PDF page-break count before the row is compared with the count after it to
			// detect a break inside the row.
			if ((graphics != null) && this.getDocument().isPdfGeneration())
				pageBreaksBefore = ((PD4Device) graphics).getPageBreaksNr();
			if (this.getDocument().isPdfGeneration() && (row.isSuppressed()))
				continue;
			boolean cellBeyond = false;
			cells = row.iterator();
			while (cells.hasNext()) {
				CellElement cell = (CellElement) cells.next();
				// With no graphics the cells are printed to standard output instead.
				if (graphics == null) {
					System.out.println(cell.toString());
					continue;
				} else {
					if (cell.getTop() + cell.getOuterHeight() < visibleTop)
						continue;
					if (cell.getTop() > visibleBottom) {
						cellBeyond = true;
						break;
					}
					cell.paint(x, y, rectangle, graphics);
					lastVisibleRow = row;
				}
			}
			// With row-break avoidance on, a PDF row with page-break-inside: avoid is kept
			// together when probe succeeds and the device is not idle.
			if ((graphics != null) && this.getDocument().avoidRowBreaks && (this.getDocument().isPdfGeneration()) && !(this.getDocument().isHeaderfooterGeneration()) && "avoid".equals(row.getStringAttribute("page-break-inside", "auto", false)))
				if (((PD4Device) graphics).probe(y + row.getTopOffset(), row.getContentHeight()))
					if (!(((PD4Device) graphics).isIdle()))
						row.setKeepTogether(true);
			// A page break inside the row lifts the row limit.
			if ((graphics != null) && (this.getDocument().isPdfGeneration()) && (pageBreaksBefore != ((PD4Device) graphics).getPageBreaksNr())) {
				this.setRowLimit(-1);
				brokePage = true;
			}
			if (cellBeyond) {
				this.incrementDebugCounter2();
				break;
			}
		}
		// Foregrounds go over all cell backgrounds; this pass ignores rowLimit and ends after the
		// last row that had a cell painted above, or at a cell at or below the visible bottom less
		// 2.
		rowNr = 0;
		for (rows = this.iterator(); rows.hasNext(); ) {
			TableRow row = (TableRow) rows.next();
			if (rowNr++ < this.getFirstRow())
				continue;
			boolean cellBeyond = false;
			for (Iterator cells = row.iterator(); cells.hasNext(); ) {
				CellElement cell = (CellElement) cells.next();
				if (graphics == null)
					continue;
				if (cell.getTop() + cell.getOuterHeight() < visibleTop)
					continue;
				if (cell.getTop() >= visibleBottom - 2.0) {
					cellBeyond = true;
					break;
				}
				cell.paintForeground(x, y, rectangle, graphics);
			}
			if (!(cellBeyond) && (row != lastVisibleRow))
				continue;
			break;
		}
		// Borders go over everything, then a clip set for a positioned table is undone.
		this.paintBorders(x, y, graphics, this.getContentWidthValue());
		if ((graphics != null) && clipApplied) {
			graphics.setClip(clip);
		}
	}

	/**
	 * Sends the grid to the RTF sink row by row: one TableCell per slot, including slots covered
	 * by a span, then each cell's content at its first slot.
	 */
	public void paintPdfTable(
		int x,
		int y,
		Rectangle rectangle,
		Graphics graphics) {
		String align;
		boolean firstCellInLine;
		BlockElement parent;
		RtfSink rtf = (RtfSink) graphics;
		boolean avoidBreak = "avoid".equalsIgnoreCase(this.getStringAttribute("page-break-inside", "auto", false));
		// Alignment comes from align, else text-align, and is given to every cell.
		align = this.getStringAttribute("align", (String) null, true);
		if (align == null) {
			align = this.getStringAttribute("text-align", (String) null, true);
		}
		firstCellInLine = true;
		// firstCellInLine stays true unless a LineBreaker with non-blank text precedes the table
		// among the parent's children; the backwards scan stops at the first element of another
		// type.
		parent = (BlockElement) this.getParent();
		if (parent != null) {
			int index = 0;
			while (index < parent.childCount()) {
				if (this == parent.childAt(index)) break;
				index += 1;
			}
			index -= 1;
			while (index >= 0) {
				ElementStyle previous = parent.childAt(index);
				if (!(previous instanceof LineBreaker)) {
					break;
				}
				if (!("".equals((((LineBreaker) previous).getText().trim())))) {
					firstCellInLine = false;
					break;
				}
				index -= 1;
			}
		}
		// Margins that are not set are passed as -1.
		int marginTop = this.getIntAttribute("margin-top", -1, false);
		int marginBottom = this.getIntAttribute("margin-bottom", -1, false);
		rtf.startTable(
			this.getColorAttribute(
				"background-color",
				(Color) null,
				true),
			firstCellInLine,
			this.getIntAttribute("margin-left", -1, false),
			marginTop,
			this.getIntAttribute("margin-right", -1, false),
			marginBottom);
		// Without a table height, a cell lacking its own height attribute gets the fixed value
		// 32767; otherwise its laid-out outer height is used.
		boolean heightSet = (this.getIntAttribute("height", -1, false) > 0) ? true : false;
		// Each side's border color falls back to the table's bordercolor attribute, which has its
		// own default.
		Color borderColor = this.getColorAttribute("bordercolor", new Color(15526360), false);
		for (int r = 0; r < this.grid.length; r += 1) {
			TableCell[] pdfCells = new TableCell[this.grid[r].length];
			TableRow row = this.getRow(r);
			boolean rowAvoid = "avoid".equalsIgnoreCase(row.getStringAttribute("page-break-inside", "auto", false));
			for (int c = 0; c < this.grid[r].length; c += 1) {
				// The width sent is the slot cell's outer width plus its left offset.
				int cellWidth = this.grid[r][c].getOuterWidth() + this.grid[r][c].getLeftOffset();
				pdfCells[c] = new TableCell();
				pdfCells[c].align = align;
				pdfCells[c].width = cellWidth;
				if (!(heightSet) && (this.grid[r][c].getIntAttribute("height", -1, false) <= 0)) {
					pdfCells[c].height = 32767;
				} else {
					pdfCells[c].height = this.grid[r][c].getOuterHeight();
				}
				pdfCells[c].margins.left = this.grid[r][c].getMarginLeft();
				pdfCells[c].margins.right = this.grid[r][c].getMarginRight();
				pdfCells[c].margins.top = this.grid[r][c].getMarginTop();
				pdfCells[c].margins.bottom = this.grid[r][c].getMarginBottom();
				pdfCells[c].borders.left = this.grid[r][c].getBorderLeftWidth();
				pdfCells[c].borders.right = this.grid[r][c].getBorderRightWidth();
				pdfCells[c].borders.top = this.grid[r][c].getBorderTopWidth();
				pdfCells[c].borders.bottom = this.grid[r][c].getBorderBottomWidth();
				pdfCells[c].borderColors = new TableCell.BorderColors();
				Color topColor = this.grid[r][c].getColorAttribute("border-top-color", borderColor, false);
				if (topColor != null)
					pdfCells[c].borderColors.topColor = topColor;
				Color leftColor = this.grid[r][c].getColorAttribute("border-left-color", borderColor, false);
				if (leftColor != null)
					pdfCells[c].borderColors.leftColor = leftColor;
				Color bottomColor = this.grid[r][c].getColorAttribute("border-bottom-color", borderColor, false);
				if (bottomColor != null)
					pdfCells[c].borderColors.bottomColor = bottomColor;
				Color rightColor = this.grid[r][c].getColorAttribute("border-right-color", borderColor, false);
				if (rightColor != null)
					pdfCells[c].borderColors.rightColor = rightColor;
				pdfCells[c].textAlign = this.grid[r][c].getStringAttribute("text-align", row.getStringAttribute("text-align", (String) null, false), false);
				pdfCells[c].verticalAlign = this.grid[r][c].getStringAttribute("vertical-align", row.getStringAttribute("vertical-align", (String) null, false), false);
				pdfCells[c].backgroundColor = this.grid[r][c].getColorAttribute("background-color", (Color) null, false);
				// spannedLeft marks slots repeating the cell to the left; spannedAbove those
				// repeating the one above, and only otherwise spannedBelow those whose cell
				// continues down.
				if ((c > 0) && (this.grid[r][c] == this.grid[r][c - 1]))
					pdfCells[c].spannedLeft = true;
				if ((r > 0) && (this.grid[r][c] == this.grid[r - 1][c])) {
					pdfCells[c].spannedAbove = true;
				} else if ((r < this.grid.length - 1) && (this.grid[r][c] == this.grid[r + 1][c])) {
					pdfCells[c].spannedBelow = true;
				}
				rtf.addCellBackground(pdfCells[c].backgroundColor);
			}
			// With page-break-inside: avoid on the table, every row but the last is written with
			// that flag on; the row's own avoid setting is passed as well.
			rtf.writeRow(pdfCells, row.getColorAttribute("background-color", (Color) null, false), (avoidBreak) && (r < this.grid.length - 1), rowAvoid);
			// After the row is written, the first slot of a cell continuing from above marks a
			// merge instead of painting, and other cells are painted once, at their leftmost slot.
			for (int c = 0; c < this.grid[r].length; c += 1) {
				if ((r > 0) && (this.grid[r][c] == this.grid[r - 1][c])) {
					if (!(pdfCells[c].spannedLeft)) {
						rtf.setCellMerged(true);
						rtf.setPendingMerge(true);
					}
				} else {
					if (!(pdfCells[c].spannedLeft)) {
						this.grid[r][c].paint(x, y, rectangle, graphics);
					}
				}
			}
			rtf.endRow();
		}
		rtf.endTable();
	}

	/**
	 * Paints the leading run of header rows and returns their total height; returns 0 when
	 * headerLimit is 0 or equals firstRow, or as soon as a header row or cell lies outside the
	 * rectangle widened by 2 units, even after some painting.
	 */
	public int paintHeaderRows(
		int x,
		int y,
		Rectangle rectangle,
		Graphics graphics,
		int headerLimit) {
		int result = 0;
		if ((headerLimit == 0) || (this.getFirstRow() == headerLimit))
			return result;
		Iterator rows = this.iterator();
		while (rows.hasNext()) {
			TableRow row = (TableRow) rows.next();
			if (!(row.isHeaderRow())) break;
			if (y + row.getTop() + row.getOuterHeight() + 2 < rectangle.getY())
				return 0;
			if (y + row.getTop() - 2 > rectangle.getY() + rectangle.getHeight()) {
				return 0;
			}
			row.paint(x, y, rectangle, graphics);
		}
		int total = 0;
		rows = this.iterator();
		while (rows.hasNext()) {
			TableRow row = (TableRow) rows.next();
			if (!(row.isHeaderRow())) break;
			// A row's height is its content height, lowered to the outer height plus spacing of
			// any cell with content. Example: content height 40, cell outer height 30, spacing 2
			// give 32.
			int rowHeight = row.getContentHeight();
			Iterator cells = row.iterator();
			while (cells.hasNext()) {
				CellElement cell = (CellElement) cells.next();
				if (graphics == null) {
					System.out.println(cell.toString());
					continue;
				} else {
					if (y + cell.getTop() + cell.getOuterHeight() + 2 < rectangle.getY()) {
						return 0;
					}
					if (y + cell.getTop() - 2 > rectangle.getY() + rectangle.getHeight()) {
						return 0;
					}
					cell.paint(x, y, rectangle, graphics);
					cell.paintForeground(x, y, rectangle, graphics);
					if (cell.getContentHeight() > 0)
						rowHeight = Math.min(rowHeight, cell.getOuterHeight() + this.getCellSpacing());
				}
			}
			total += rowHeight;
		}
		return total;
	}

	/**
	 * Identity scans over the first column of grid; the next three scan the last column, last row
	 * and first row.
	 */
	boolean isFirstColumnCell(CellElement cell) {
		for (int i = 0; i < this.grid.length; i += 1) {
			if (this.grid[i][0] == cell)
				return true;
		}
		return false;
	}

	boolean isLastColumnCell(CellElement cell) {
		for (int i = 0; i < this.grid.length; i += 1) {
			if (this.grid[i][this.grid[i].length - 1] == cell)
				return true;
		}
		return false;
	}

	boolean isLastRowCell(CellElement cell) {
		for (int i = 0; i < this.grid[this.grid.length - 1].length; i += 1) {
			if (this.grid[this.grid.length - 1][i] == cell)
				return true;
		}
		return false;
	}

	boolean isFirstRowCell(CellElement cell) {
		for (int i = 0; i < this.grid[0].length; i += 1) {
			if (this.grid[0][i] == cell)
				return true;
		}
		return false;
	}

	public int getRowLimit() {
		return this.rowLimit;
	}

	public void setRowLimit(int limit) {
		this.rowLimit = limit;
	}

	public int getCellSpacing() {
		return this.cellSpacing;
	}

	public int getFirstRow() {
		return this.firstRow;
	}

	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}

	/**
	 * Computed on the first call: true for empty-cells: show or collapsed borders, false
	 * otherwise; the cache is never reset.
	 */
	public boolean isEmptyCellsShown() {
		if (this.emptyCellsCache < 0) {
			if (("show".equalsIgnoreCase(this.getStringAttribute("empty-cells", "inherit", false)))) {
				this.emptyCellsCache = 1;
			} else {
				if (this.collapseBorders) {
					this.emptyCellsCache = 1;
				} else {
					this.emptyCellsCache = 0;
				}
			}
		}
		return this.emptyCellsCache > 0;
	}

	public boolean isCollapseBorders() {
		return this.collapseBorders;
	}

	/**
	 * Called at the table's end tag: builds the grid of the rows read.
	 */
	public void finishTable() {
		normalizeGrid();
	}

	/**
	 * Builds the grid through finishTable and normalizeGrid.
	 */
	public void finish() {
		finishTable();
	}

	/** margin, border and padding on the left */
	public int getLeftSpace() {
		return getMarginLeft() + getBorderLeftWidth() + getPaddingLeft();
	}

	public int getRightSpace() {
		return getMarginRight() + getBorderRightWidth() + getPaddingRight();
	}

	/** the rows start at the content top (getTopOffset) */
	public int getTopSpace() {
		return 0;
	}
}
