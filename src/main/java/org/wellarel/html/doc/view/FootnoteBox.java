/*
 * Holds one footnote, laid out by attach, and during PDF generation reserves page space for it
 * before its content is painted. paint depends on the phase: in the allocation pass it probes the
 * device and either records the footnote's page or defers it to a later page, and in the footnote
 * pass it paints the footnote itself. reset clears the allocation state so that a later pass can
 * allocate again.
 */
package org.wellarel.html.doc.view;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.wellarel.html.doc.Footnote;
import org.wellarel.html.doc.FootnoteCaption;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.PD4Device;

public class FootnoteBox extends FootnoteElement {
	public Footnote footnote = null;
	private boolean spaceAllocated = false;
	private boolean deferred = false;
	/**
	 * Stays -1 until paint or setPageIfUnset records a page; paint sets 0 when it gives up on a
	 * footnote.
	 */
	public int pageNumber = -1;
	/**
	 * Set by the first paint that records a page; reset keeps it, so the give-up limit counts from
	 * the first attempt.
	 */
	private int firstPage = -1;

	public boolean isCaption() {
		return (footnote instanceof FootnoteCaption);
	}

	public FootnoteBox(BaseView parent) {
		this.parent = parent;
	}

	public String toString() {
		return ((isCaption() ? "FootnoteCaption" : "Footnote")) + " " + getNumber() +
				", page: " + pageNumber;
	}

	public String getNumber() {
		return (isCaption() ? "" : ((footnote != null) ?
				footnote.getStringAttribute("nr", "?", false) : ""));
	}

	public String getIndex() {
		return (isCaption() ? "" : ((footnote != null) ?
				footnote.getStringAttribute("index", "?", false) : "-1"));
	}

	public void reset() {
		spaceAllocated = false;
		deferred = false;
	}

	public boolean isPageFull() {
		return deferred;
	}

	public void attach(Footnote footnote, ClipRectangle clip, int width) {
		this.footnote = footnote;
		footnote.layout(clip, width);
	}

	public void paint(int startX, int startY, Rectangle viewRect,
			Graphics g) {
		if (footnote != null) {
			// In this pass g must be a PD4Device, or the casts below fail; a deferred footnote is
			// probed at startY itself, otherwise one pixel above its offset top.
			if (footnote.getDocument().isPdfGeneration()
					&& !footnote.getDocument().isFootnoteGeneration()
					&& !spaceAllocated) {
				// Check PageBreak and allocate space, but do not paint
				if (((PD4Device) g).probe(startY + (deferred
						? 0 : footnote.getOffsetTop() - 1), getOuterHeight())) {
					PD4Device dev = (PD4Device) g;
					if (!dev.allocateFoonoteSpace(startY + footnote.getOffsetTop(),
							getOuterHeight(), isCaption(), deferred)) {
						// When allocation fails, the footnote is deferred at the current page, and
						// the next paint tries again because spaceAllocated stays false.
						deferred = true;
						pageNumber = dev.getCurrentPageNumber();
					}
					else {
						// On success, the page before the current one is recorded as the
						// footnote's page.
						pageNumber = dev.getCurrentPageNumber() - 1;
						spaceAllocated = true;
						deferred = false;
					}
				}
				else {
					pageNumber = ((PD4Device) g).getCurrentPageNumber();
				}
				// Gives up after more than five pages pass without allocation: firstPage 3 with
				// pageNumber 9 skips the footnote, while pageNumber 8 does not.
				if (!spaceAllocated && firstPage >= 0 &&
						pageNumber > firstPage + 5) {
					pageNumber = 0;
					spaceAllocated = true;
					deferred = false;
					if (footnote != null && footnote.getDocument().isDebugOn()) {
						System.out.println("Insufficient page space for Footnote #" +
								getNumber() + ". Skip.");
					}
				}
				if (firstPage < 0) {
					firstPage = pageNumber;
				}
			}
			// Content is painted only in the footnote pass, never in the allocation pass.
			if (footnote.getDocument().isFootnoteGeneration()) {
				footnote.paint(startX, startY, viewRect, g);
			}
		}
	}

	public int getOuterHeight() {
		if (footnote != null) {
			return footnote.getOuterHeight();
		}
		return 0;
	}

	public int getInnerHeight() {
		if (footnote != null) {
			return footnote.getInnerHeight();
		}
		return 0;
	}

	public int getAbsoluteBottom(int startY) {
		if (footnote != null) {
			return startY + footnote.getOffsetTop() + footnote.getOuterHeight();
		}
		return 0;
	}

	public int getAbsoluteTop(int startY) {
		if (footnote != null) {
			return startY + footnote.getOffsetTop();
		}
		return 0;
	}

	public int getNodeIndex() {
		return -1;
	}

	public int getPageNumber() {
		// Adds the inherited skipCount to the stored page.
		return pageNumber + skipCount;
	}

	public void setPageIfUnset(int page) {
		if (pageNumber < 0) {
			pageNumber = page;
		}
	}
}
