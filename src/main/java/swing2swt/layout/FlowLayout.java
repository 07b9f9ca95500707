package swing2swt.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * SWT layout placing the children in rows, left to right, wrapping when a row is full, like
 * Swing's FlowLayout: align 0 = left, 1 = centre, 2 = right; hgap and vgap between children.
 */
public class FlowLayout extends Layout {

	private final int m_align;
	private final int m_hgap;
	private final int m_vgap;

	public FlowLayout(int align, int hgap, int vgap) {
		m_align = align;
		m_hgap = hgap;
		m_vgap = vgap;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// Wraps at wHint. SWT.DEFAULT is negative, so unconstrained children all go in one row.
		// hHint is not used.
		return place(composite, wHint, false);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		place(composite, composite.getClientArea().width, true);
	}

	// Lays the children out row by row within the width (no limit for SWT.DEFAULT); moves them if
	// asked, and returns the size taken.
	private Point place(Composite composite, int width, boolean move) {
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		int maxWidth = 0;
		int y = m_vgap;
		int i = 0;
		while (i < children.length) {
			// Row width counts a gap before every child and after the last: children of 50 and 30
			// with gap 5 give 95.
			int rowWidth = m_hgap;
			int rowHeight = 0;
			int first = i;
			for (; i < children.length; i++) {
				Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT);
				// The first child of a row is always taken, even when wider than the width, so
				// every row holds at least one child.
				if (i > first && width > 0 && rowWidth + size.x + m_hgap > width)
					break;
				rowWidth += size.x + m_hgap;
				rowHeight = Math.max(rowHeight, size.y);
			}
			if (move) {
				int x = m_hgap;
				if (m_align == 1)
					x = (area.width - rowWidth) / 2 + m_hgap;
				else if (m_align == 2)
					x = area.width - rowWidth + m_hgap;
				for (int j = first; j < i; j++) {
					Point size = children[j].computeSize(SWT.DEFAULT, SWT.DEFAULT);
					// Each child is centred vertically in its row.
					children[j].setBounds(area.x + x, area.y + y + (rowHeight - size.y) / 2, size.x, size.y);
					x += size.x + m_hgap;
				}
			}
			maxWidth = Math.max(maxWidth, rowWidth);
			y += rowHeight + m_vgap;
		}
		// The height includes vgap above the first row and below the last.
		return new Point(maxWidth, y);
	}
}
