/*
 * Places floated views of one block container into left and right bands and answers layout queries
 * about the space those bands take. addFloat queues floats and raises lowestY, and the floats are
 * laid out only when placePending runs with the line box they follow. Each band groups floats that
 * share one top and one owner view. Queries such as leftClearance, clearLeft, nextFreeY and
 * nextBandBoundary read the band lists afterwards, and paint draws the floats of every band. A
 * float whose repeating flag is set goes to the left bands and any other to the right, and lowestY
 * is the full span from which clearances are subtracted.
 */
package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.wellarel.html.doc.BlockElement;

/**
 * Keeps the left and right float bands of a block container and places
 * pending floats into them.
 */
public final class FloatManager {
	private BlockElement container;
	/**
	 * Raised by addFloat to the largest inner height registered; free-space checks and right-float
	 * positions subtract clearances from it.
	 */
	public int lowestY;
	/**
	 * A band list stays null until the first band of that side is created, so every reader checks
	 * for null; pending holds the floats queued by addFloat until placePending empties it.
	 */
	private List leftBands, rightBands, pending;

	public FloatManager(BlockElement container, int lowestY) {
		this.lowestY = lowestY;
		this.container = container;
		pending = new ArrayList();
	}

	public boolean isEmpty() {
		return ((leftBands == null || leftBands.isEmpty()) && (rightBands == null || rightBands
				.isEmpty()));
	}

	/**
	 * This method places floats that are registered in the manager as a list of
	 * pending floats. It only allocates space, but does not paint.
	 * 
	 * @param lineBox
	 *            - the line box below which new bands start
	 */
	public void placePending(LineBox lineBox) {
		// Both side markers start at the bottom of the line box; a relocated float moves only its
		// own side's marker, except when it is placed below both sides.
		int lastLeftY = lineBox.getTop() + lineBox.getOuterHeight();
		int lastRightY = lastLeftY;
		for (Iterator it = pending.iterator(); it.hasNext();) {
			DelegatingView dvx = (DelegatingView) it.next();
			BaseView node = dvx.parent;
			// findBand returns the newest band of this side owned by the same parent view, so
			// floats of one owner keep sharing a band while they fit.
			FloatBand band = findBand(node, dvx.repeating);
			int availableWidth;
			boolean newBand = false;
			// A band created here can end up without floats when the float is moved to a newer
			// band below; such a band keeps height 0, and findFloatPosition and nextFreeY skip it
			// because its float list is null.
			if (band == null) {
				band = new FloatBand(node,
						(dvx.repeating) ? lastLeftY : lastRightY,
						dvx.repeating);
				if (dvx.repeating) {
					if (leftBands == null)
						leftBands = new ArrayList();
					leftBands.add(band);
				} else {
					if (rightBands == null)
						rightBands = new ArrayList();
					rightBands.add(band);
				}
			}
			String clearMode = dvx.getClearMode();
			boolean clear;
			// Clearing applies only for the float's own side or for both; any other clear mode,
			// null included, leaves clear false.
			if (dvx.repeating) {
				clear = "left".equalsIgnoreCase(clearMode);
				if (!clear && "both".equalsIgnoreCase(clearMode)) {
					clear = true;
				}
			} else {
				clear = "right".equalsIgnoreCase(clearMode);
				if (!clear && "both".equalsIgnoreCase(clearMode)) {
					clear = true;
				}
			}
			if (clear) {
				availableWidth = 0;
			} else {
				// A cleared float is forced to 0 here so that it always takes the relocation path
				// below.
				availableWidth = freeWidthAt((dvx.repeating) ? lastLeftY
						: lastRightY);
			}
			if (clear || (availableWidth < dvx.getInnerHeight())) {
				// addFloat raises lowestY to at least every float's inner height, so this holds
				// only for the widest float so far; it goes below the bands of both sides.
				if (dvx.getInnerHeight() >= lowestY) {
					lastLeftY = clearLeft(lastLeftY);
					lastRightY = clearRight(lastRightY);
					band = new FloatBand(node, Math.max(lastLeftY, lastRightY),
							dvx.repeating);
					newBand = true;
				} else {
					// A cleared float starts below every band of its side; a float that merely
					// does not fit searches band ends for the first height with enough room, and
					// falls back to clearing when no ends are known.
					if (clear) {
						if (dvx.repeating) {
							lastLeftY = clearLeft(lastLeftY);
						} else {
							lastRightY = clearRight(lastRightY);
						}
					} else {
						if (dvx.repeating) {
							lastLeftY = findFloatPosition(lastLeftY,
									clearLeft(lastLeftY), dvx);
						} else {
							lastRightY = findFloatPosition(lastRightY,
									clearRight(lastRightY), dvx);
						}
					}
					band = new FloatBand(node,
							(dvx.repeating) ? lastLeftY : lastRightY,
							dvx.repeating);
					newBand = true;
				}
				// This side's list is non-null here, because findBand found a band in it or one
				// was just added to it.
				if (newBand) {
					if (dvx.repeating) {
						leftBands.add(band);
					} else {
						rightBands.add(band);
					}
				}
			}
			// The band places the float at its own start, so the float's top is the band's top.
			band.addFloat(dvx);
		}
		// With the queue cleared, a second call without new addFloat calls places nothing.
		pending.clear();
	}

	public void addFloat(DelegatingView node) {
		pending.add(node);
		// lowestY only grows, so a float's inner height never exceeds it after this call.
		lowestY = Math.max(lowestY, node.getInnerHeight());
	}

	/**
	 * The line box is not consulted; the result only reports whether floats are queued.
	 */
	public boolean hasPending(LineBox lineBox) {
		return !pending.isEmpty();
	}

	/**
	 * Finds a Y position for the float. Collects the band ends below currentY
	 * and returns the first one where the float fits.
	 * 
	 * @param currentY
	 * @param nextY
	 *            - the position returned when no band ends are known
	 * @param dvx
	 * @return the Y position for the float
	 */
	private int findFloatPosition(int currentY, int nextY, DelegatingView dvx) {
		List list1, list2;
		if (dvx.repeating) {
			list1 = leftBands;
			list2 = rightBands;
		} else {
			list1 = rightBands;
			list2 = leftBands;
		}
		List ends = null;
		if (list1 != null && !list1.isEmpty()) {
			FloatBand band;
			Object[] arr1 = list1.toArray();
			// Own-side bands are walked from newest to oldest, and collection stops at the first
			// band that starts above currentY, so only bands at or below the marker contribute
			// ends.
			for (int i = arr1.length - 1; i >= 0; i--) {
				band = (FloatBand) arr1[i];
				if (band.floats == null) {
					continue;
				}
				if (band.start < currentY) {
					break;
				}
				if (ends == null) {
					ends = band.getEnds();
				} else {
					ends.addAll(band.getEnds());
					Collections.sort(ends);
				}
			}
		}
		// Only the newest band of the opposite side contributes ends; each band's ends arrive in
		// ascending order, so sorting is needed only after two lists are merged.
		if (list2 != null && !list2.isEmpty()) {
			FloatBand band = (FloatBand) list2.get(list2.size() - 1);
			if (ends == null) {
				ends = band.getEnds();
			} else {
				ends.addAll(band.getEnds());
				Collections.sort(ends);
			}
		}
		if (ends == null) {
			return nextY;
		}
		// Returns the first end with enough free width, or else the largest end: ends 130 and 180
		// with room only at 180 give 180, and room at neither also gives 180.
		int lastV = 0;
		for (Iterator it = ends.iterator(); it.hasNext();) {
			lastV = ((Integer) it.next()).intValue();
			if (freeWidthAt(lastV) >= dvx.getInnerHeight()) {
				return lastV;
			}
		}
		return lastV;
	}

	/**
	 * Collects the ends of every band holding floats on both sides and sorts them in ascending
	 * order. Returns the first end below from that leaves free width for requestedInnerHeight.
	 * When none qualifies, the loop leaves the largest end as the result, and with no ends
	 * repeatingLineBoxY is returned.
	 */
	public int nextFreeY(int from, int repeatingLineBoxY,
			int requestedInnerHeight) {
		List ends = new ArrayList();
		if (leftBands != null && !leftBands.isEmpty()) {
			for (Iterator it = leftBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				if (band.floats == null) {
					continue;
				}
				ends.addAll(band.getEnds());
			}
		}
		if (rightBands != null && !rightBands.isEmpty()) {
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				if (band.floats == null) {
					continue;
				}
				ends.addAll(band.getEnds());
			}
		}
		if (ends.isEmpty()) {
			return repeatingLineBoxY;
		}
		Collections.sort(ends);
		int nextYPos = 0;
		for (Iterator it = ends.iterator(); it.hasNext();) {
			nextYPos = ((Integer) it.next()).intValue();
			if (nextYPos > from) {
				if (freeWidthAt(nextYPos) >= requestedInnerHeight) {
					break;
				}
			}
		}
		return nextYPos;
	}

	private int freeWidthAt(int y) {
		int leftClearance = container.getLeftClearance(y);
		int rightClearance = container.getRightClearance(y);
		// For example, lowestY 600, left clearance 150 and right clearance 100 leave 350.
		return lowestY - rightClearance - leftClearance;
	}

	public int leftClearance(int y) {
		if (leftBands == null) {
			return 0;
		}
		// Takes the widest extent among left bands whose range from start to start plus height
		// contains y, with the bottom excluded: a band at 100 of height 50 covers 100 to 149. A
		// band without floats has height 0, so it never reaches extentAt, which needs a float
		// list.
		int lc = 0;
		for (Iterator it = leftBands.iterator(); it.hasNext();) {
			FloatBand band = (FloatBand) it.next();
			if (y >= band.getStart() && y < band.getStart() + band.getHeight()) {
				lc = Math.max(lc, band.extentAt(y));
			}
		}
		return lc;
	}

	public int rightClearance(int y) {
		if (rightBands == null) {
			return 0;
		}
		int rc = 0;
		for (Iterator it = rightBands.iterator(); it.hasNext();) {
			FloatBand band = (FloatBand) it.next();
			if (y >= band.getStart() && y < band.getStart() + band.getHeight()) {
				rc = Math.max(rc, band.extentAt(y));
			}
		}
		return rc;
	}

	/**
	 * Returns the start of the first left band that contains y.
	 * 
	 * @param y
	 *            - a minimal y border
	 * @return fixed y
	 */
	public int getLeftFloatEdge(int y) {
		if (leftBands == null) {
			return y;
		}
		// Bands are checked in insertion order and the first band that contains y wins, which is
		// not necessarily the one that starts lowest.
		for (Iterator it = leftBands.iterator(); it.hasNext();) {
			FloatBand band = (FloatBand) it.next();
			if (y >= band.getStart() && y < band.getHeight() + band.getStart()) {
				return band.getStart();
			}
		}
		return y;
	}

	public int getRightFloatEdge(int y) {
		if (rightBands == null) {
			return y;
		}
		for (Iterator it = rightBands.iterator(); it.hasNext();) {
			FloatBand band = (FloatBand) it.next();
			if (y >= band.getStart() && y < band.getHeight() + band.getStart()) {
				return band.getStart();
			}
		}
		return y;
	}

	private FloatBand findBand(BaseView node, boolean left) {
		List bands = left ? leftBands : rightBands;
		FloatBand candidate = null;
		if (bands != null) {
			// There is no break, so a later matching band replaces an earlier one; the newest band
			// of the owner is returned, or null.
			for (Iterator it = bands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				if (band.matches(node)) {
					candidate = band;
				}
			}
		}
		return candidate;
	}

	/**
	 * Determine the closest free Y position for a float to be placed on the left
	 * hand side.
	 * 
	 * @param y
	 *            - the requested minimum Y
	 * @return the next free Y location beginning at param y
	 */
	public int clearLeft(int y) {
		// Takes the lowest bottom of all left bands: bands at 100 plus 50 and 200 plus 30 give
		// 230, so clearLeft(120) is 230 and clearLeft(300) is 300; with no bands y is returned.
		int last = 0;
		if (leftBands != null) {
			for (Iterator it = leftBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				last = Math.max(last, band.getStart() + band.getHeight());
			}
		}
		return Math.max(y, last);
	}

	public int clearRight(int y) {
		int last = 0;
		if (rightBands != null) {
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				last = Math.max(last, band.getStart() + band.getHeight());
			}
		}
		return Math.max(y, last);
	}

	public int leftBandStart(int y) {
		// Uses the largest start of any left band, not its bottom, and never returns less than y.
		int first = 0;
		if (leftBands != null) {
			for (Iterator it = leftBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				first = Math.max(first, band.getStart());
			}
		}
		return Math.max(y, first);
	}

	public int rightBandStart(int y) {
		int first = 0;
		if (rightBands != null) {
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				first = Math.max(first, band.getStart());
			}
		}
		return Math.max(y, first);
	}

	/**
	 * Determine the maximum bottom of left and right bands and return it.
	 * 
	 * @param y
	 *            - the requested minimum Y
	 * @return the next free Y location beginning at param y
	 */
	public int getAbsoluteTop(int y) {
		int lastLeft = clearLeft(y);
		int lastRight = clearRight(y);
		return Math.max(y, Math.max(lastLeft, lastRight));
	}

	public int getZIndex() {
		// Left bands contribute their stored extent, and right bands the width plus inner height
		// of their first float; the maximum is returned, or 0 when there are no bands.
		int extent = 0;
		if (leftBands != null) {
			for (Iterator it = leftBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				extent = Math.max(extent, band.getExtent());
			}
		}
		if (rightBands != null) {
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				extent = Math.max(extent, band.getFirstBottom());
			}
		}
		return extent;
	}

	public int nextBandBoundary(int y, int docHeight) {
		int bottom = docHeight;
		// Only the newest left band is asked, and its answer replaces docHeight outright; each
		// right band can then only lower the result.
		if (leftBands != null && !leftBands.isEmpty()) {
			FloatBand band = (FloatBand) leftBands.get(leftBands.size() - 1);
			bottom = band.nextBoundary(y, docHeight);
		}
		if (rightBands != null && !rightBands.isEmpty()) {
			FloatBand band;
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				band = (FloatBand) it.next();
				bottom = Math.min(bottom, band.nextBoundary(y, docHeight));
			}
		}
		return bottom;
	}

	public void paint2(int startX, int startY, Rectangle viewRect, Graphics g) {
		if (leftBands != null) {
			for (Iterator it = leftBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				band.paint(startX, startY, viewRect, g);
			}
		}
		// Right bands paint after left bands, so they end up on top where floats overlap.
		if (rightBands != null) {
			for (Iterator it = rightBands.iterator(); it.hasNext();) {
				FloatBand band = (FloatBand) it.next();
				band.paint(startX, startY, viewRect, g);
			}
		}
	}

	// The same members under the names a block's layout uses.

	public void attachLine(LineBox lineBox) {
		placePending(lineBox);
	}

	public boolean overlaps(LineBox lineBox) {
		return hasPending(lineBox);
	}

	public int placeFloat(int from, int lineBoxY, int requestedInnerHeight) {
		return nextFreeY(from, lineBoxY, requestedInnerHeight);
	}

	public int fitFloats(int y, int docHeight) {
		return nextBandBoundary(y, docHeight);
	}

	public int clearBoth(int y) {
		return getAbsoluteTop(y);
	}

	public int getLeftFloatWidth(int y) {
		return leftClearance(y);
	}

	public int getRightFloatWidth(int y) {
		return rightClearance(y);
	}

	public int getLeftFloatBottom(int y) {
		return leftBandStart(y);
	}

	public int getRightFloatBottom(int y) {
		return rightBandStart(y);
	}

	public int getMaxFloatWidth() {
		return getZIndex();
	}

	public void paint(int startX, int startY, Rectangle viewRect, Graphics g) {
		paint2(startX, startY, viewRect, g);
	}

	public class FloatBand {
		// just an identifier
		private BaseView owner;
		private List floats;
		/**
		 * minTop starts at 0 and only takes minimums, so it never rises above 0.
		 */
		private int minTop = 0;
		private int start = 0;
		private int maxHeight = 0;
		/**
		 * For a left band, extent is recomputed from the latest float; for a right band, it
		 * accumulates the inner height of every float.
		 */
		private int extent = 0;
		private boolean left;

		public FloatBand(BaseView owner, int start, boolean left) {
			this.owner = owner;
			this.left = left;
			this.start = start;
		}

		public List getEnds() {
			List list = new ArrayList(); // Of Integer
			if (floats == null || floats.isEmpty()) {
				return list;
			}
			DelegatingView dvx;
			// Walks back from the newest float and stops at the first whose bottom does not exceed
			// the previous one, so the list strictly ascends: outer heights 50, 80 and 30 added at
			// start 100 give 130 and 180, and 150 is dropped.
			int lastEnd = 0, thisEnd = 0;
			Object[] arr1 = floats.toArray();
			for (int i = arr1.length - 1; i >= 0; i--) {
				dvx = (DelegatingView) arr1[i];
				thisEnd = start + dvx.getOuterHeight();
				if (thisEnd <= lastEnd) {
					break;
				}
				lastEnd = thisEnd;
				list.add(new Integer(thisEnd));
			}
			return list;
		}

		public int extentAt(int y) {
			Object[] arr1 = floats.toArray();
			DelegatingView dvx;
			// The newest float whose bottom lies past y decides the result: a left float reports
			// its width plus inner height, a right float reports lowestY minus its width, and the
			// result is 0 when all floats end at or above y.
			for (int i = arr1.length - 1; i >= 0; i--) {
				dvx = (DelegatingView) arr1[i];
				if (start + dvx.getOuterHeight() > y) {
					if (dvx.repeating) { // left
						return dvx.getWidth() + dvx.getInnerHeight();
					} else {
						return lowestY - dvx.getWidth();
					}
				}
			}
			return 0;
		}

		public int nextBoundary(int y, int docHeight) {
			if (floats == null || floats.isEmpty()) {
				return docHeight;
			}
			DelegatingView dvx = (DelegatingView) floats.get(floats.size() - 1);
			// Tries the newest float's bottom first and then the band's tallest bottom, each only
			// if it lies strictly between y and docHeight: start 100, last outer height 40,
			// maximum 90 and y 150 give 190.
			int thisEnd = start + dvx.getOuterHeight();
			if (thisEnd > y && thisEnd < docHeight) {
				return thisEnd;
			}
			thisEnd = start + maxHeight;
			if (thisEnd > y && thisEnd < docHeight) {
				return thisEnd;
			}
			return docHeight;
		}

		public void addFloat(DelegatingView dvx) {
			if (floats == null) {
				floats = new ArrayList();
			}
			int horOffset;
			// Every float in a band shares start as its top. A right float is placed against the
			// right clearance: lowestY 600, clearance 100 and inner height 80 give x 420.
			if (left) {
				// A left float sits at the left clearance measured at start: clearance 150 and
				// inner height 80 set extent to 230.
				horOffset = container.getLeftClearance(start);
				extent = horOffset + dvx.getInnerHeight();
			} else {
				horOffset = lowestY
						- container.getRightClearance(start)
						- dvx.getInnerHeight();
				extent = extent + dvx.getInnerHeight();
			}
			dvx.moveTo(horOffset, start);
			// The band's height is its tallest float, and clearLeft, clearRight and the range
			// tests in the clearance queries use that height.
			maxHeight = Math.max(maxHeight, dvx.getOuterHeight());
			minTop = Math.min(minTop, horOffset);
			floats.add(dvx);
		}

		public void paint(int startX, int startY, Rectangle viewRect, Graphics g) {
			if (floats == null) {
				return;
			}
			DelegatingView dvb;
			for (Iterator it = floats.iterator(); it.hasNext();) {
				dvb = (DelegatingView) it.next();
				dvb.paint(startX, startY, viewRect, g);
			}
		}

		public int getFirstBottom() {
			if (floats == null || floats.isEmpty()) {
				return 0;
			}
			DelegatingView dvx = (DelegatingView) floats.get(0);
			return dvx.getWidth() + dvx.getInnerHeight();
		}

		public int getHeight() {
			return maxHeight;
		}

		public int getExtent() {
			return extent;
		}

		public int getStart() {
			return start;
		}

		public boolean matches(BaseView node) {
			// Compares by identity, not by equals.
			return node == owner;
		}
	}
}
