package org.wellarel.html.doc.view;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.BlockElement;
import org.wellarel.html.doc.DotsElement;
import org.wellarel.html.doc.ElementStyle;
import org.wellarel.html.doc.EmbedElement;
import org.wellarel.html.doc.FormControlElement;
import org.wellarel.html.doc.GenericElement;
import org.wellarel.html.doc.ImageElement;
import org.wellarel.html.doc.InlineElement;
import org.wellarel.html.doc.LineBreaker;
import org.wellarel.html.doc.LineBreaker.Word;
import org.wellarel.html.doc.SvgElement;
import org.wellarel.pd4ml.pdf.PD4Device;

/**
 * A line box represents single line in a text flow, e.g. it is a vessel for the
 * inline content of block elements.
 */

public final class LineBox extends BaseView {

	/**
	 * Can go negative: addBox only admits a word that overshoots when it is forced or is the first
	 * item, and consumeTrailingSpace never clamps it; callers read a negative value as "line
	 * full".
	 */
	private int remainingWidth; // leftover space for additional words
	private int usedWidth = 0; // gross size of all words, spaces and elements
	private int availableWidth = 0; // actual space available for content
	private List items; // content words and elements
	private int ascent = 0; // ascent from the top of line box to the baseline
	private int descent = 0; // descent from the baseline to bottom of line box
	private String textAlign; // text alignment
	/**
	 * Bit 1 collapsible, 2 fixed width, 4 preformatted, 8 pending break, 16 after a break, 32 inline
	 * context; the initial 0x03 starts a line as collapsible and fixed width.
	 */
	private short flags = (short) 0x03; // collapsible, fixed width, etc
	/**
	 * Stored as a short, so setBounds truncates any X outside -32768..32767.
	 */
	private short originX = 0; // top X, in absolute pixels
	private int originY = 0; // top Y, in relative-parent pixels
	/**
	 * Also a short; setWidthLimit truncates used widths above 32767 pixels.
	 */
	private short widthLimit = 0; // width, in pixels
	private int lineHeight = 0; // height, in pixels

	/**
	 * Creates a new line box.
	 * 
	 * @param parent
	 *            parent window
	 * @param x
	 *            the top X position, in pixels
	 * @param y
	 *            the top Y position, in pixels
	 * @param width
	 *            the maximum width available, in pixels
	 * @param fixedWidth
	 *            initial value of the fixed width flag
	 */
	public LineBox(BlockElement box, BaseView parent, int x, int y, int width,
			boolean fixedWidth) {
		// A negative width is clamped to 0, so remaining and available widths start non-negative.
		width = Math.max(0, width);
		setBounds(x, y, width, 0);
		this.parent = parent;
		this.remainingWidth = width;
		this.availableWidth = width;
		setFixedWidth(fixedWidth);
		String align = "left"; 		
		if (box.isRightToLeft()) {
			align =  "right";		
		}
		// An explicit text-align attribute wins; otherwise the default follows the block's
		// direction.
		textAlign = box.getAttribute("text-align", align);
	}
	
	/**
	 * Narrows the line to n pixels and takes the same difference off the remaining width, so space
	 * already used stays counted. Example: available 500, remaining 300, n 400 gives w 100 and
	 * remaining 200.
	 */
	public void setAvailableWidth(int n) {
		setWidthLimit(n);
		int w = availableWidth - n;
		remainingWidth -= w;
		availableWidth = n;
	}
	
	public int getRemainingWidth() {
		return remainingWidth;
	}

	/**
	 * Removes trailing space, if there is any.
	 */
	public void consumeTrailingSpace() {
		if (items == null || items.isEmpty()) {
			return;
		}
		Object item = items.get(items.size() - 1);
		if (item instanceof Word == false) {
			return;
		}
		Word word = (Word) item;
		// Only a space word's trailing space is charged; the word stays in the list, and
		// remainingWidth may go below zero.
		if (word.isSpace()) {			
			int w = word.getTrailingSpace();
			usedWidth += w;
			remainingWidth -= w;			
		}
	}
	
	/**
	 * Adds a new word to this line box.
	 * 
	 * @param b
	 *            line breaker to extract the word from
	 * @return remaining character index within the breaker content
	 */
	public int addBox(int start, LineBreaker b, boolean force, boolean saveSpace) {
		// A negative remaining width means the line is full; unless forced, the caller gets its
		// start index back and opens a new line.
		if (remainingWidth < 0 && force == false) {
			return start; // not enough space, so just return untouched
		}		
		
		// With force the word gets a large fixed limit, so nextWord is not held back by the
		// remaining width.
		Word word = b.nextWord(start, force ? 31767 : remainingWidth,
				isCollapsible(), isFixedWidth(), false, saveSpace);

		if (word.isDeferred() && !word.isForced()) {
			return word.getAdvance(); // word is not placed on this line
		}
		
		// A float is turned away from a line that is waiting to break, even if it would fit.
		if (isPendingBreak() && isCollapsible() && word.isFloat()) {
			return word.getAdvance(); // need to add a float that won't fit into this line			
		}
		
		if (isPendingBreak() && word.getWidth() > remainingWidth) { // rem width is negative, new line needed anyway
			if (word.isFloat()) { // float might go to next line to prevent cross borders issue
				return word.getAdvance();
			}
		}
		
		// From here on the word will be measured, so the line stops being collapsible even if the
		// word is rejected further down.
		setCollapsible(false); // if line contains any contents then it is no longer collapsible
		
		// calculate the minimum ascent and descent to hold the word		
		int dh = ((word.getDecorations() & 1) > 0) ? 1 : 0;
		String txt = word.getText();
		// Whitespace-only words do not raise the line height, so a space in a large font cannot
		// make an empty-looking line tall.
		if ((word.getHeight() + Math.max(0, word.getLeading())) > getLineHeight() && 
			"".equals(txt.trim()) == false) {
			setLineHeight(word.getHeight() + dh + Math.max(0, word.getLeading()));
		}
		
		descent = Math.max(descent, word.getHeight() + dh - word.getAscent());
		// A whitespace-only zero-advance word may set the ascent only while it is still 0, which
		// gives an empty line a baseline.
		if ((ascent < word.getAscent() && "".equals(txt.trim()) == false) || 
				ascent == 0 && "".equals(txt.trim()) && word.getAdvance() == 0) {
			ascent = word.getAscent();
		}

		// The four-pixel slack keeps small rounding differences between ascent and descent from
		// growing the height set above.
		if (ascent + descent > getLineHeight() + 4) { 
			setLineHeight(ascent + descent);
		}

		// A fixed-width line that holds only whitespace gets height 1, so it is not taken as
		// having no height.
		if (isFixedWidth() && getLineHeight() == 0 && "".equals(txt.trim())) {
			setLineHeight(1);
		}

		int w = word.getWidth();
		int fullWidth = w;
		// For justified text, the width is measured as tokens plus one space width per gap, the
		// same way paint lays them out. Example: "a b" with a and b 5 px each and spaces 3 px
		// gives 5+3+5+3-3 = 13.
		if (!isPreformatted() && "justify".equalsIgnoreCase(textAlign)) {
			StringTokenizer st = new StringTokenizer(txt, " ");
			int ww = 0;
			int sw = word.getSpaceWidth();
			if (txt.startsWith(" ")) {
				ww += sw;
			}
			while (st.hasMoreTokens()) {
				ww += word.measureText(st.nextToken()) + sw;
			}
			if (!txt.endsWith(" ")) {
				ww -= sw;
			}
			w = Math.max(0, ww);
		}
		
		// If the justified measure overflows but the word's own width fits, the own width is used
		// so the word is not pushed off the line.
		if (w > remainingWidth && fullWidth <= remainingWidth) {
			w = fullWidth;
		}
		
		// advance horizontally by the width of this word
		usedWidth += w; 
		
		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}

		remainingWidth -= w;

		// The word is rejected after its width has been charged; the caller must drop the line.
		// The first item is always kept so an overlong word still gets a line.
		if (remainingWidth < 0 && availableWidth > 0 && items != null) {
			return start; // don't exceed line width, unless it is first item
		}

		// add word
		if (items == null) {
			items = new ArrayList();
		}
		
		// insert word before first break point word		
		int idx;
		// idx ends at the first break-point word, or at the end of the list if there is none.
		// Left-to-right words are inserted there; right-to-left words always go to the front.
		for (idx=0; idx < items.size(); idx++) {
			Object oo = items.get(idx);
			if (oo instanceof Word == false) {
				continue;
			}
			Word ww = (Word) oo;
			if (ww.isBreakPoint()) {
				break;
			}
		}
		
		if (b.isRightToLeft()) {
			items.add(0, word);		
		} else {
			items.add(idx, word);
		}

		// return remaining text start index
		return word.getAdvance();
	}

	/**
	 * Adds a new inline element to this line box.
	 * 
	 * @param ie
	 *            inline element
	 * @return true if the element is added successfully
	 */
	public boolean addInlineElement(ElementStyle ie, boolean saveSpace) {
		// A collapsible (still empty) line takes the element even if it is too wide, so oversized
		// content is not deferred forever.
		if (!isCollapsible() && !saveSpace && ie.getOuterWidth() > remainingWidth) {
			return false; // not enough space to add the element
		}
		setCollapsible(false);
		
		// calculate the minimum ascent and descent to hold the element
		
		int baseline = -1;
		if (ie instanceof InlineElement) {
			baseline = ((InlineElement) ie).getBaseline();
		}
		if (ie instanceof FormControlElement) {
			baseline = ((FormControlElement) ie).getBaseline();
		}
		// An embed's baseline is its full height, which fails the check below, so it is aligned by
		// its bottom like an element with no baseline.
		if (ie instanceof EmbedElement) {
			baseline = ((EmbedElement) ie).getOuterHeight();
		}
		
		// A baseline strictly inside the element splits it into ascent and descent; otherwise the
		// whole element sits above the baseline.
		if (baseline > 0 && baseline < ie.getOuterHeight()) {
			if (ascent < baseline) {
				ascent = baseline;
			}
			descent = Math.max(descent, ie.getOuterHeight() - baseline);
			if (ascent + descent > getLineHeight()) {
				setLineHeight(ascent + descent);
			}
		} else {
			if (ascent < ie.getOuterHeight()) {
				ascent = ie.getOuterHeight();
				if (ie.getOuterHeight() > getLineHeight()) {
					setLineHeight(ie.getOuterHeight() + descent);
				}			
			}	
		}
		
		// advance horizontally by the width of this element
		usedWidth += ie.getOuterWidth();

		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}

		remainingWidth -= ie.getOuterWidth();
		// Clamped at 0 so one overlong element does not leave a negative width that would make
		// addBox reject all later words.
		remainingWidth = Math.max(0, remainingWidth);

		// add inline element
		if (items == null) {
			items = new ArrayList();
		}
		
		if (ie.isRightToLeft()) {
			items.add(0, ie);
		} else {
			items.add(ie);
		}
			
		return true;
	}

	/**
	 * Adds a new image to this line box.
	 * 
	 * @param img
	 *            image box
	 * @return true if the image is added successfully
	 */
	public boolean addImage(ImageElement img, boolean saveSpace, int gap) {
		if (!isCollapsible() && !saveSpace && img.getOuterWidth() > remainingWidth) {
			return false; // not enough space to add the image
		}
		
		// A fixed-width line also needs gap pixels of room left after the image.
		if (isFixedWidth() && !saveSpace &&
				img.getOuterWidth() > remainingWidth - gap) { // leave empty place
			return false; 
		}
		setCollapsible(false);
		
		// calculate the required ascent and descent to hold that image
		String align = img.getAttribute("vertical-align", "bottom");
		if (align != null) {
			if (align.equalsIgnoreCase("top")) { // do we have some objects aligned to top already?
				if (img.getOuterHeight() > getLineHeight()) {
					setLineHeight(img.getOuterHeight()); // resize line height
				}
			} else if (align.equalsIgnoreCase("middle")) {
				// do we need to extend the above-baseline height?
				if (ascent < img.getOuterHeight() / 2) {
					ascent = img.getOuterHeight() / 2;
				}
				// do we need to extend the below-baseline height?
				if (ascent + img.getOuterHeight() / 2 > getLineHeight()) {
					setLineHeight(ascent + img.getOuterHeight() / 2);
					descent = Math.max(descent, (img.getOuterHeight() / 2) + 1);
				}
			} else {
				if (ascent < img.getOuterHeight()) {
					ascent = img.getOuterHeight();
					if (img.getOuterHeight() > getLineHeight()) {
						setLineHeight(img.getOuterHeight() + descent);
					}
				}
			}
		}
		
		// advance horizontally by the width of this image
		usedWidth += img.getOuterWidth();

		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}
 
		remainingWidth -= img.getOuterWidth();
		remainingWidth = Math.max(0, remainingWidth);

		// add image
		if (items == null) {
			items = new ArrayList();
		}
		
		if (img.isRightToLeft()) {
			items.add(0, img);
		} else {
			items.add(img);
		}

		return true;
	}

	/**
	 * Adds a new inline SVG box to this line box.
	 * 
	 * @param img
	 *            inline block
	 * @return true if the element is added successfully
	 */
	public boolean addInlineBlock(SvgElement img, boolean saveSpace, int gap) {
		if (!isCollapsible() && !saveSpace && img.getOuterWidth() > remainingWidth) {
			return false; // not enough space to add the image
		}
		
		if (isFixedWidth() && !saveSpace &&
				img.getOuterWidth() > remainingWidth - gap) { // leave empty place
			return false; 
		}
		setCollapsible(false);
		
		// calculate the required ascent and descent to hold that inline
		String align = img.getAttribute("vertical-align", "bottom");
		if (align != null) {
			if (align.equalsIgnoreCase("top")) { // do we have some objects aligned to top already?
				if (img.getOuterHeight() > getLineHeight()) {
					setLineHeight(img.getOuterHeight()); // resize line height
				}
			} else if (align.equalsIgnoreCase("middle")) {
				// do we need to extend the above-baseline height?
				if (ascent < img.getOuterHeight() / 2) {
					ascent = img.getOuterHeight() / 2;
				}
				// do we need to extend the below-baseline height?
				if (ascent + img.getOuterHeight() / 2 > getLineHeight()) {
					setLineHeight(ascent + img.getOuterHeight() / 2);
					descent = Math.max(descent, (img.getOuterHeight() / 2) + 1);
				}
			} else {
				if (ascent < img.getOuterHeight()) {
					ascent = img.getOuterHeight();
					if (img.getOuterHeight() > getLineHeight()) {
						setLineHeight(img.getOuterHeight() + descent);
					}
				}
			}
		}
		
		// advance horizontally by the width of this image
		usedWidth += img.getOuterWidth();

		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}
 
		remainingWidth -= img.getOuterWidth();
		remainingWidth = Math.max(0, remainingWidth);

		// add image
		if (items == null) {
			items = new ArrayList();
		}
		
		if (img.isRightToLeft()) {
			items.add(0, img);
		} else {
			items.add(img);
		}

		return true;
	}
	
	/**
	 * Adds a new inline block-box to this line box.
	 * 
	 * @param inline
	 *            inline block
	 * @return true if the element is added successfully
	 */
	public boolean addInlineBox(BlockElement inline, boolean saveSpace, int gap) {
		if (!isCollapsible() && !saveSpace && inline.getOuterWidth() > remainingWidth) {
			return false; // not enough space to add the image
		}
		
		if (isFixedWidth() && !saveSpace &&
				inline.getOuterWidth() > remainingWidth - gap) { // leave empty place
			return false; 
		}
		setCollapsible(false);
		
		// calculate the required ascent and descent to hold that inline
		String align = inline.getAttribute("vertical-align", "text-bottom");
		if (align != null) {
			if (align.equalsIgnoreCase("text-top")) {
				descent = Math.max(descent, inline.getOuterHeight() - 
						inline.getTextBaseline() + 1);

				ascent = Math.max(ascent, inline.getTextBaseline());
				if (descent + ascent > getLineHeight()) {
					setLineHeight(descent + ascent);
				}
			} else if (align.equalsIgnoreCase("middle")) {
				descent = Math.max(descent, inline.getOuterHeight() / 2 + 1);
				ascent = Math.max(ascent, inline.getOuterHeight() / 2);
				if (descent + ascent > getLineHeight()) {
					setLineHeight(descent + ascent);
				}				
			} else {
				descent = Math.max(descent, inline.getOuterHeight() - 
						inline.getBaseline() + 1);
				ascent = Math.max(ascent, inline.getBaseline());
				if (descent + ascent > getLineHeight()) {
					setLineHeight(descent + ascent);
				}				
			}
		}
		
		// advance horizontally by the width of this image
		usedWidth += inline.getOuterWidth();

		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}
 
		remainingWidth -= inline.getOuterWidth();
		remainingWidth = Math.max(0, remainingWidth);

		// add image
		if (items == null) {
			items = new ArrayList();
		}
		
		if (inline.isRightToLeft()) {
			items.add(0, inline);
		} else {
			items.add(inline);
		}

		return true;
	}	
	
	/**
	 * Adds a horizontal line following &lt;HR&gt; element. Width is set to 0 to
	 * prevent any more elements to be added to this line box.
	 * 
	 * @param line
	 *            horizontal rule syntetic dotted line
	 */
	public boolean addHorizontalRule(DotsElement line, boolean saveSpace) {
		setCollapsible(false);
		int as = line.computeDots();
		descent = Math.max(descent, line.getHeight() - as);
		
		if (ascent < as) {
			ascent = as;
		}
		
		if (ascent + descent > getLineHeight()) {
			setLineHeight(ascent + descent);
		}
		
		usedWidth += line.getOuterWidth();

		if (getWidthLimit() < usedWidth) {
			setWidthLimit(usedWidth);
		}
 
		// A rule fills the rest of the line; with remaining width 0, no more content fits.
		remainingWidth = 0;

		// add dots line
		if (items == null) {
			items = new ArrayList();
		}
		items.add(line);
		return true;
	}

	/**
	 * Returns true if this line box has no non-space items.
	 * 
	 * @return true if this line box has no non-space items
	 */
	public boolean isBlank() {
		if (items == null || items.isEmpty()) {
			return true;
		}

		// for each item check if it is a whitespace-only word
		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			Object item = iter.next();
			// Any non-word item, such as an image or element, makes the line non-blank.
			if (item instanceof Word == false) {
				return false;
			}
			Word word = (Word) item;
			String txt = word.getText();
			for (int i = 0; i < txt.length(); i++) {
				if (Character.isWhitespace(txt.charAt(i)) == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Removes last word to fit it on the next line.
	 */
	public void removeLastWord() {
		if (items == null || items.isEmpty()) {
			return;
		}
		Object item = items.get(items.size() - 1);
		Word word;
		if (item instanceof Word) {
			word = (Word) item;
		} else {
			return; // most likely an image
		}
		
		// we cannot remove manually added words, e.g. list prefix ones
		if (word.isNotRemovable()) { 
			return;
		}

		// Only widths are given back; the word stays in items. A negative remaining width is left
		// unchanged, so the line still counts as overflowed.
		int total = word.getSpan();
		usedWidth -= total;
		setWidthLimit(usedWidth);		
		if (remainingWidth >= 0) {
			remainingWidth += total;
		}		
	}
	
	public int getAbsoluteBottom(int yy) {
		return yy + getTop() + getLineHeight();
	}
	
	public int getAbsoluteTop(int yy) {
		return yy + getTop();
	}
	
	/**
	 * Returns used width, not a height.
	 */
	public int getInnerHeight() {
		return usedWidth; 
	}
	
	public int getOuterHeight() {
		return getLineHeight(); 
	}
	
	public int getTop() {
		return getOriginY(); 
	}	

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(describeBounds());
		if (getOriginX() > 0) {
			sb.append("<- ").append(getOriginX()).append(" ->");
		}		
		if (items == null) {
			return sb.toString();
		}
		for (Iterator it = items.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof Word) {
				sb.append('[').append(((Word)o).getText()).append(']');
			}
			if (o instanceof ImageElement) {
				sb.append("[img src=").append(((ImageElement) o).getAttribute("src", null)).append(']');
			}
		}
		return sb.toString();
	}
	
	/**
	 * Paints all the line's words and elements.
	 */	
	public void paint(int X, int Y, Rectangle clipBounds, Graphics g) {
		if (items == null) {
			return;
		}
		
		boolean isJustify = "justify".equalsIgnoreCase(textAlign);
		boolean rtlContent = false;
		
		// Each paint takes the last word's span out of used width and gives it back to remaining
		// width. Repeated paints keep adding, so alignment offsets can grow with each repaint.
		if (!items.isEmpty()) {
			Object o = items.get(items.size() - 1);
			if (o instanceof Word) {
				Word lastWord = (Word)o;
				int span = lastWord.getSpan();
				rtlContent = lastWord.getLineBreaker().isRightToLeft();
				remainingWidth += span;
				usedWidth -= span;
				setWidthLimit(usedWidth);
			}			
		}		
		
		int x = X + getOriginX();
		int y = Y + getOriginY();		
		int x0 = x;
		
		// text-align is implemented just before this run starts
		// left-align otherwise (default mode)
		if ("right".equalsIgnoreCase(textAlign) || 
				(isJustify && rtlContent && isPreformatted())) { 
			// Right alignment moves the start by the leftover width; a negative leftover counts as
			// 0.
			x += Math.max(0, remainingWidth);
		}
		if ("center".equalsIgnoreCase(textAlign)) {
			x = Math.max(0, x + Math.max(0, remainingWidth) / 2);
		}
		
		// support for justified text align
		int adv = 0;
		int rem = 0;
		int adv2 = 0;
		int spaces = 0;		
		// Justification splits the leftover width over the gaps. A leading or trailing space that
		// can be removed is not counted, and with one gap or fewer nothing is spread. Example: 17
		// px over 5 gaps gives adv 3 and rem 2, so the first two gaps get one more pixel.
		if (!isPreformatted() && remainingWidth >= 0 && isJustify) {
			Object oo = null;
			for ( Iterator it = items.iterator(); it.hasNext(); ) {
				oo = it.next();
				if (oo instanceof Word) {
					spaces += ((Word) oo).getGapCount();
				}
			}			
			
			if (oo instanceof Word && !((Word) oo).isNotRemovable()) {
				String w = ((Word) oo).getText();
				if (w.endsWith(" ")) {
					spaces--;
				}
			}	
			
			if (!items.isEmpty()) {
				Object oo2 = items.get(0);
				if (oo2 instanceof Word && !((Word) oo2).isNotRemovable()) {
					String w = ((Word) oo2).getText();
					if (w.startsWith(" ")) {
						spaces--;
					}
				}			
			}			
			
			if (spaces > 1) {  // compute justification abvances
				if (remainingWidth < 0) {
					adv = 0;
				} else {
					adv = remainingWidth / spaces;
					rem = remainingWidth % spaces;
				}
				adv2 = remainingWidth;
			}			
		}
		
		Color initialColor = g.getColor();
		int dx = 0; // element/word x advancement
		int dy = 0; // element/word y advancement
		int decX = -1; // x position of the start of decoration
		int prev = 0; // previous decoration type
		int decoratedX = -1; // x position of the start of background fill
		int dec = 0;	// decoration
		int ex = 0;

		for (Iterator it = items.iterator(); it.hasNext();) {
			Object o = it.next();
			// Each item's offset is taken off before the next is applied, so offsets do not add up
			// across items.
			x -= dx; // align frame of reference to the base of this line
			y -= dy;
			
			if (o instanceof Word) { // simply draw the text
				Word word = (Word) o;				
				LineBreaker lb = word.getLineBreaker();
				dx = lb.getOffsetX();
				dy = lb.getOffsetY();
				x += dx;
				y += dy;
				Color fg = word.getColor();
				
				// first paint any background that required
				Color bg = word.getBackgroundColor();
				// In justified flow the background is filled token by token below, so the
				// whole-word fill is skipped there.
				if (bg != null && (!isJustify || isPreformatted())) {
					g.setColor(bg);
					g.fillRect(x, y + ascent - word.getAscent(), 
							   word.getWidth(), word.getHeight());
				}
				prev = dec;
				dec = word.getDecorations();
				// decX marks where a run of the same decoration starts, so underlines stay
				// unbroken across words of the same kind.
				if (dec > 0 && decX < 0) {
					decX = x;
				}
				if (dec < 1) {
					decX = -1;
				} else if (dec != prev) {
					decX = x;
				}
				
				// Tooltips, links, destinations and bookmarks cast g to PD4Device; these settings
				// need a PDF device as g.
				if (word.getConfig().isGenerateTooltips()) {
					String t = lb.getAttribute("title", (String) null, true);
					if (t != null) {
						Rectangle r = new Rectangle(x, y + ascent - word.getAscent(), 
								word.getWidth(), word.getHeight());
						((PD4Device) g).addAnnotation(r, t);
					}
				}

				if (word.getConfig().isPdfGeneration()) {
					// add hyperlink mappings
					if (!word.getConfig().isDisableHyperlinks()) {
						String href = lb.getHref();
						if (href != null) {         
							String title = lb.getTitle();
							if (title == null) {
								title = href;
							}
							
							Rectangle r = new Rectangle(x, y + ascent - word.getAscent(), 
									word.getWidth(), word.getHeight());
							((PD4Device) g).addHyperlink(r, href, word.getConfig().getBase(), title);
						}
					}
					
					// add destinations
					String dest = lb.getDestination();
					if (dest != null) {
						((PD4Device) g).addDestination(y + ascent - word.getAscent(), dest);
					}
					
					// add destinations for anchors
					String anchor = lb.getAnchorName();
					if (anchor != null) {
						((PD4Device) g).addDestination(y + ascent - word.getAscent(), anchor);
						
						// add anchors as outlines
						if (word.getConfig().isGenerateBookmarksFromAnchors()) {
							String btitle = lb.getTitle(); 
							if (btitle == null) {
								btitle = word.getText();
							}
							((PD4Device) g).addBookmark(y + ascent - word.getAscent(),
									anchor, btitle);
						}				
					}
				}
				
				if (word.getConfig().isPdfGeneration()) {
					FallbackFontMetrics ffm = word.getFontMetrics();
					((PD4Device) g).setFont(ffm);
				} else {
					FallbackFontMetrics ffm = word.getFontMetrics();					
					if (ffm.getTrueType() == null) {
						Font font = word.getFont();
						int fontStyle = font.getStyle();
						if (word.getFontMetrics().isSynthesizedBold()) {
							fontStyle = fontStyle | Font.BOLD;
						}
						if (word.getFontMetrics().isSynthesizedItalic()) {
							fontStyle = fontStyle | Font.ITALIC;
						}
						g.setFont(font.deriveFont(fontStyle));
					} else {
						g.setFont(ffm.getFont());
						g.getFont().toString();
					}					
				}
				
				if (isJustify && !isPreformatted()) {
					String w = word.getText();
					StringTokenizer st = new StringTokenizer(w, " ");
					int ww = 0;
					int sw = word.getSpaceWidth();
					if (w.startsWith(" ")) { // double space before the word if needed
						ww += sw;
					}
					while (st.hasMoreTokens()) {
						ww += word.measureText(st.nextToken()) + sw;
					}
					if (!w.endsWith(" ")) {
						ww -= sw;
					}
					
					int maxWidth = Math.max(0, ww);
					
					// If the word's real width is smaller than its token measure, each later gap
					// gives up one pixel, one gap per pixel of excess.
					int excess = 0;
					if (word.getWidth() < maxWidth) {
						excess = maxWidth - word.getWidth(); // total excess to split between letters
					}					
					
					if (w.startsWith(" ")) { // move before the word but not paint any background				
						if (adv2 > 0) {
							adv2 -= (adv + ((rem > 0) ? 1 : 0));
						}
						x += word.getSpaceWidth() + adv + ((rem > 0) ?  1 : 0);
						rem--;
						rem = Math.max(0, rem);					
					}					
					
					st = new StringTokenizer(w, " ");
					while (st.hasMoreTokens()) {
						String txt = st.nextToken();						
						int tw = word.measureText(txt);
						// The last token of the last item is pushed to the right edge so a
						// justified line ends flush.
						if (!it.hasNext() && !st.hasMoreTokens() && spaces > 0) {  // last word
							x = x0 + availableWidth - tw;
						}						
						if (bg != null) {
							if (decoratedX < 0) {
								decoratedX = x;
							}

							Color c = g.getColor();
							g.setColor(bg);
							g.fillRect(decoratedX, y + ascent - word.getAscent(), x - decoratedX + tw,
						               word.getHeight());
							g.setColor(c);
							decoratedX = x + tw;
						} else {
							decoratedX = -1;
						}
					
						g.setColor(fg);					
						g.drawString(txt, x, y + ascent + word.getLeading());
							
						x += tw;
						
						// Only the gaps between tokens and a trailing space get widened.
						if (!st.hasMoreTokens() && !w.endsWith(" ")) {
							continue;
						}
							
						// now apply space expansion/shrinking
						if (adv2 > 0) {
							adv2 -= (adv + ((rem > 0) ? 1 : 0));
						}
						
						x += word.getSpaceWidth() + adv + ((rem > 0) ?  1 : 0) - 
								((excess > 0) ? 1 : 0);
						
						excess--;						
						rem--;
						rem = Math.max(0, rem);					
					}
					
					// paint decorations
					int b = ascent  + word.getLeading();
					if ((dec & 1) > 0) { // underline
						g.drawLine(decX, y + b + 2, x, y + b + 2);
					}
					if ((dec & 2) > 0) { // line-through
						g.drawLine(decX, y + b - (int)word.getFontMetrics().getFontSize() / 3, 
								x, y + b - (int) word.getFontMetrics().getFontSize() / 3);
					}
					if ((dec & 4) > 0) { // overline
						g.drawLine(decX, y + b - (int)word.getFontMetrics().getFontSize() * 5 / 6 - 1, 
								x, y + b - (int)word.getFontMetrics().getFontSize() * 5 / 6 - 1);						
					}
				} else {
					// paint
					g.setColor(fg);
					g.drawString(word.getText(), x, y + ascent + word.getLeading());
					decoratedX = -1;
					
					// paint decorations
					int b = ascent + word.getLeading();
					if ((dec & 1) > 0) { // underline
						g.drawLine(x, y + b + 2, x + word.getWidth(), y + b + 2);
					}
					if ((dec & 2) > 0) { // line-through
						g.drawLine(x, y + b - (int)word.getFontMetrics().getFontSize() / 3, 
								x + word.getWidth(), y + b - (int) word.getFontMetrics().getFontSize() / 3);
					}
					if ((dec & 4) > 0) { // overline
						g.drawLine(x, y + b  - (int)word.getFontMetrics().getFontSize() * 5 / 6 - 1, 
								x + word.getWidth(), y + b  - (int)word.getFontMetrics().getFontSize() * 5 / 6 - 1);						
					}
				
					x += word.getWidth();
				}
				
			} else if (o instanceof DotsElement) {
				DotsElement dots = (DotsElement) o;
				dx = dots.getOffsetX();
				dy = dots.getOffsetY();			
				x += dx;
				y += dy;
				
				// A dots leader runs to the right edge of the used width. Dots are drawn from
				// right to left so they line up at that edge, and the break ends painting.
				ex = getWidthLimit() + x0;
				
				int width = ex - x;
				if (!dots.isHidden()) {
					Color bg = dots.getBackgroundColor();
					if (bg != null) {
						g.setColor(bg);
						g.fillRect(x, y + ascent - dots.computeDots(), width, dots.getHeight());
					}					
					
					g.setColor(dots.getColor());
					if (dots.getConfig().isPdfGeneration()) {
						FallbackFontMetrics ffm = dots.getGraphicsFont(); 
						((PD4Device) g).setFont(ffm);
					} else {
						Font font = dots.getAwtFont();
						int style = Font.PLAIN;
						if (dots.getGraphicsFont().isSynthesizedBold()) {
							style = style | Font.BOLD;
						}
						if (dots.getGraphicsFont().isSynthesizedItalic()) {
							style = style | Font.ITALIC;
						}
						g.setFont(font.deriveFont(style));	
					}					
					
					int n = width / dots.getDotWidth();
					for (int i=0; i<n; i++) {
						ex -= dots.getDotWidth();
						g.drawString(" .", ex, y + ascent);
					}
				}
				break;
				
			} else if (o instanceof ImageElement) {
				ImageElement img = (ImageElement) o;
				dx = img.getOffsetX();
				dy = img.getOffsetY();			
				x += dx;
				y += dy;

				String align = img.getAttribute("vertical-align", "bottom");
				if (align != null) {
					if (align.equalsIgnoreCase("top")) {
						img.paint(x, y, clipBounds, g);
					} else if (align.equalsIgnoreCase("middle")) {
						img.paint(x, y + ascent - img.getOuterHeight() / 2, clipBounds, g);
					} else {
						img.paint(x, y + ascent - img.getOuterHeight(), clipBounds, g);
					}
				} else {
					img.paint(x, y + ascent - img.getOuterHeight(), clipBounds, g);
				}
				
				x += img.getOuterWidth();
				
			} else if (o instanceof SvgElement) {
				SvgElement img = (SvgElement) o;
				dx = img.getOffsetX();
				dy = img.getOffsetY();			
				x += dx;
				y += dy;

				String align = img.getAttribute("vertical-align", "bottom");
				if (align != null) {
					if (align.equalsIgnoreCase("top")) {
						img.paint(x, y, clipBounds, g);
					} else if (align.equalsIgnoreCase("middle")) {
						img.paint(x, y + ascent - img.getOuterHeight() / 2, clipBounds, g);
					} else {
						img.paint(x, y + ascent - img.getOuterHeight(), clipBounds, g);
					}
				} else {
					img.paint(x, y + ascent - img.getOuterHeight(), clipBounds, g);
				}
				
				x += img.getOuterWidth();								
				
			} else if (o instanceof BlockElement) {
				BlockElement box = (BlockElement) o;
				dx = 0;
				dy = 0;
				String align = box.getAttribute("vertical-align", "text-bottom");
				if (align != null) {
					if (align.equalsIgnoreCase("text-top")) {
						box.paint(x, y - box.getTopOffset() + ascent - box.getTextBaseline(), clipBounds, g);
					} else if (align.equalsIgnoreCase("middle")) {
						box.paint(x, y - box.getTopOffset() + ascent - box.getOuterHeight() / 2, clipBounds, g);
					} else {
						box.paint(x, y - box.getTopOffset() + ascent - box.getBaseline(), clipBounds, g);
					}
				} else {
					box.paint(x, y - box.getTopOffset() + ascent - box.getBaseline(), clipBounds, g);
				}					
				x += box.getOuterWidth();
				
			} else if (o instanceof InlineElement) { 
				InlineElement ie = (InlineElement) o;
				dx = ie.getOffsetX();
				dy = ie.getOffsetY();			
				x += dx;
				y += dy;

				// Replaced content sits on the baseline by its bottom; other elements with a
				// baseline line up on it.
				if (ie.isReplaced()) {  // replaced content, not <span>
					ie.paint(x, y + ascent - ie.getOuterHeight(), clipBounds, g);
					x += ie.getOuterWidth();
				} else if (ie.hasBaseline()) {
					ie.paint(x, y + ascent - ie.getBaseline(), clipBounds, g);
					x += ie.getOuterWidth();
				} else {
					ie.paint(x, y + ascent - ie.getOuterHeight(), clipBounds, g);
					x += ie.getOuterWidth();
				}				
				
			} else if (o instanceof FormControlElement) {
				FormControlElement fe = (FormControlElement) o;
				dx = 0;
				dy = 0;
				fe.paint(x, y + ascent - fe.getBaseline(), clipBounds, g);
				x += fe.getOuterWidth();
			
			} else if (o instanceof EmbedElement) {
				EmbedElement eb = (EmbedElement) o;
				dx = eb.getOffsetX();
				dy = eb.getOffsetY();			
				x += dx;
				y += dy;
							
				eb.paint(x, y + ascent - eb.getOuterHeight(), clipBounds, g);
				
				x += eb.getOuterWidth();
			
			} else if (o instanceof GenericElement) {
				GenericElement ge = (GenericElement) o;
				dx = 0;
				dy = 0;
				ge.paint(x, y + ascent - ge.getOuterHeight(), clipBounds, g);
				x += ge.getOuterWidth();
			}
		}
		
		g.setColor(initialColor);
	}
	
	/**
	 * Returns the ascent above the baseline, in pixels.
	 * 
	 * @return the ascent above the baseline, in pixels
	 */
	public int getNodeIndex() {
		return ascent;		
	}
	
	/**
	 * Returns true if this box is collapsible. Only such boxes are considered
	 * for removal.
	 * 
	 * @return true if this box is collapsible
	 */
	public boolean isCollapsible() {
		return (flags & 1) > 0;
	}

	/**
	 * Configures this box for removal.
	 * 
	 * @param set
	 *            the new value of this flag
	 */
	public void setCollapsible(boolean set) {
		if (set) {
			flags = (short) (flags | 1);
		} else {
			// The flag masks keep only the low byte; all flags here fit in bits 0-5.
			flags = (short) (flags & 0xFE);
		}
	}

	/**
	 * Returns true if this box has never been split.
	 * 
	 * @return true if this box has never been split
	 */
	public boolean isFixedWidth() {
		return (flags & 2) > 0;
	}

	/**
	 * Configures this box for split.
	 * 
	 * @param set
	 *            the new value of this flag
	 */
	public void setFixedWidth(boolean set) {
		if (set) {
			flags = (short) (flags | 2);
		} else {
			flags = (short) (flags & 0xFD);
		}
	}

	/**
	 * Returns true if this box should not split words across many lines but
	 * instead allow overflow.
	 * 
	 * @return true if words should not be split
	 */
	public boolean isPreformatted() {
		return (flags & 4) > 0;
	}

	/**
	 * Configures word split behavior.
	 * 
	 * @param set
	 *            the new value of this flag
	 */
	public void setParagraphEnd(boolean set) {
		setPreformatted(set);
	}

	public void setPreformatted(boolean set) {
		if (set) {
			flags = (short) (flags | 4);
		} else {
			flags = (short) (flags & 0xFB);
		}
	}

	/**
	 * Returns true if this line should be closed as close as possible to the
	 * next processed word.
	 * 
	 * @return true if to close this line immediately before new non-space words
	 */
	public boolean isPendingBreak() {
		return (flags & 8) > 0;
	}

	/**
	 * Sets if to close this line immediately before next non-space word.
	 * 
	 * @param set
	 *            the new value of this flag
	 */
	public void setPendingBreak(boolean set) {
		if (set) {
			flags = (short) (flags | 8);
		} else {
			flags = (short) (flags & 0xF7);
		}
	}

	/**
	 * Returns true if this line box was started by a line break.
	 * 
	 * @return true if this line box follows a line break
	 */
	public boolean isLineStart() {
		return (flags & 16) > 0;
	}
	
	/**
	 * Marks this line box as started by a line break.
	 * 
	 * @param set new value of this flag
	 */
	public void setAfterBreak(boolean set) {
		if (set) flags = (short)(flags| 0x10);
		else flags = (short)(flags & 0xEF);
	}	

	/**
	 * Returns true if this line box is used in an inline context.
	 * 
	 * @return true if this line box is used in an inline context
	 */
	public boolean isInlineContext() {
		return (flags & 32) > 0;
	}	
	
	/**
	 * Marks this line box to be used in an inline context.
	 * 
	 * @param set new value of this flag
	 */
	public void setInlineContext(boolean set) {
		if (set) flags = (short)(flags | 0x20);
		else flags = (short)(flags & 0xDF);
	}	
	
	/**
	 * Configures bounds for this view.
	 * 
	 * @param X
	 *            origin left X, in pixels
	 * @param Y
	 *            origin top Y, in pixels
	 * @param width
	 *            total width, in pixels
	 * @param height
	 *            total height, in pixels
	 */
	public void setBounds(int X, int Y, int width, int height) {
		originX = (short) X;
		originY = Y;
		widthLimit = (short) width;
		lineHeight = height;
	}

	/**
	 * Returns a human readable text describing coordinates of this line box.
	 * 
	 * @return a human readable text describing coordinates of this line box
	 */
	public String describeBounds() {
		return "[" + originX + "," + originY + "," + widthLimit + ","
				+ lineHeight + "]";
	}

	public int getLineHeight() {
		return lineHeight;
	}

	public int getBoxHeight() {
		return lineHeight;
	}

	public int getUsedHeight() {
		return lineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
	}

	public int getWidthLimit() {
		return widthLimit;
	}

	public void setWidthLimit(int widthLimit) {
		this.widthLimit = (short) widthLimit;
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}	
	
}
