/*
 * Lays out block content so it fits a fixed width and height, first by shrinking it within a limit
 * and then by splitting it into more columns, and draws the result. layout tries successive scale
 * factors and column counts. For each attempt it calls layoutContent to rebuild the child views in
 * an enlarged area, and measureColumnsHeight to check how they split into columns. The chosen
 * scale, column count and column size are stored in fields. paint walks the same child list with
 * the same splitting rule and draws each column shifted sideways and upwards under a transform
 * that shrinks everything by 1/scale. layout must run before paint, since paint depends on those
 * fields and on the child list that layoutContent builds.
 */
package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.doc.view.BaseView;
import org.wellarel.html.doc.view.BoxView;
import org.wellarel.html.doc.view.DelegatingView;
import org.wellarel.html.doc.view.FloatManager;
import org.wellarel.html.doc.view.FootnoteBox;
import org.wellarel.html.doc.view.LineBox;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * The child views in childBoxes form one vertical flow. Columns are never stored; measuring and
 * painting both derive them by cutting that flow wherever a column's height would be exceeded.
 */
public class MultiColumnBox extends BlockElement {

    /**
     * Highest column count that layout tries, from the maxcols attribute (default 4); the last
     * layout phase always uses this count.
     */
    private int maxCols;
    /**
     * Gap between columns. layout rereads it from colspacing and then multiplies it by the chosen
     * scale, truncating to int, so it is in the same enlarged units as columnWidth.
     */
    private int columnSpacing;
    /**
     * Exclusive upper bound for scale factors in layout's first two phases, stored as the
     * reciprocal of the scalelimit attribute. The default 0.75 gives 1/0.75 ≈ 1.333, so in those
     * phases content is drawn at no less than about 75% of its size.
     */
    private double scaleLimit;

    public MultiColumnBox(ElementStyle parent, HashMap attributes, ElementType type, Document document, StyleNode styleNode) {
        super(parent, attributes, type, document, styleNode);
        maxCols = getIntAttribute("maxcols", 4, false);
        columnSpacing = getIntAttribute("colspacing", 20, false);
        String scaleLimitStr = getStringAttribute("scalelimit", "0.75");
        double value;
        try {
            value = Double.parseDouble(scaleLimitStr);
            // A zero, negative or unparsable limit falls back to 0.75, which also keeps the
            // reciprocal below from dividing by zero.
            if (value <= 0) value = 0.75;
        } catch (NumberFormatException nfe) {
            value = 0.75;
        }
        scaleLimit = 1 / value;
        String scaleStepStr = getStringAttribute("scalestep", "0.02");
        double step;
        try {
            step = Double.parseDouble(scaleStepStr);
            // A step of zero or less would keep the factor loops in layout from ever reaching
            // scaleLimit, so it falls back to 0.02.
            if (step <= 0) step = 0.02;
        } catch (NumberFormatException nfe) {
            step = 0.02;
        }
        scaleStep = step;
    }

    /**
     * Factor chosen by layout: content is laid out at scale times the box size and painted at
     * 1/scale, so 1 means no shrinking.
     */
    private double scale = 1;
    /**
     * Number of columns the flow is cut into when painting; layout resets it to 1 each time it
     * runs.
     */
    private int columnCount = 1;
    /**
     * Size of one column in enlarged layout units (the unscaled column size times scale);
     * columnHeight is the cut-off that paint uses.
     */
    private int columnWidth;
    private int columnHeight;
    /**
     * Increment between the scale factors layout tries, from the scalestep attribute (default
     * 0.02).
     */
    private double scaleStep;

    /**
     * Draws the background, then the children column by column, then the borders. In that order
     * the children cover the background and the borders cover the children.
     */
    public void paint(int offsetX, int offsetY, Rectangle p_clip, Graphics g) {
        if (g == null) return;
        if (isHidden()) return;

        // Page breaks are painted from the caller's offset, before the content and relative
        // offsets are added.
        paintPageBreaks(offsetY, p_clip, g, 0);

        offsetX += getContentLeftOffset();
        offsetY += getContentTopOffset();

        offsetX += getRelativeLeft();
        offsetY += getRelativeTop();

        // RTF output skips the scaled column painting and goes through paintPdf with the adjusted
        // offsets.
        if (g instanceof RtfSink) {
            paintPdf(offsetX, offsetY, p_clip, g);
            return;
        }

        // Saved so each later exit restores the caller's clip, including the early return when the
        // PDF matrix cannot be applied.
        Shape oldClip = g.getClip();
        // For position type 1 the position is recomputed, and an optional clip attribute is parsed
        // relative to the outer edge of the margin box.
        if (getPositionType() == 1) {
            offsetX = computeLeft(offsetX);
            offsetY = computeTop(offsetY);
            String clipAttr = getStringAttribute("clip", (String) null, false);
            if (clipAttr != null) {
                Rectangle clip = parseBox(offsetX - getBorderLeftWidth() - getMarginLeft() - getPaddingLeft(),
                        offsetY - getBorderTopWidth() - getPaddingBottomOffset() - getMarginTop(),
                        clipAttr);
                if (clip != null) g.setClip(clip);
            }
        }

        // paint background, if any
        overflowSegment = paintBackground(offsetX, offsetY, g, contentWidth, overflowSegment, overflowPending);
        // paintBackground returns the next overflow segment; a null result sets overflowPending.
        if (overflowSegment == null) overflowPending = true;
        offsetY += contentOffset;

        // This clip is set before the transform below, so it bounds the content area at its
        // unscaled size.
        g.setClip(offsetX, offsetY, getContentWidthValue(), getContentHeight());

        // Kept so the borders can use the page offsets again after the PDF branch replaces them
        // with device coordinates.
        int saved_x = offsetX;
        int saved_y = offsetY;
        AffineTransform at = null;
        if (!getDocument().isPdfGeneration()) {
            if (!PD4Device.isVersionOlder14()) {
                Graphics2D g2d = (Graphics2D) g;
                at = g2d.getTransform();
                // Builds a scale of 1/scale about the content origin: translate there, scale, then
                // translate back. offsetX/offsetY still address the top-left corner, while
                // everything laid out at scale times the size shrinks into the box. For example,
                // at scale 1.1 a 330-wide layout is drawn 300 wide.
                AffineTransform ta = new AffineTransform();
                ta.setToTranslation(offsetX, offsetY);
                ta.scale(1 / scale, 1 / scale);
                ta.translate(-offsetX, -offsetY);
                g2d.setTransform(ta);
            }
        } else {
            // In PDF generation the device applies the same 1/scale matrix itself. If updateCTM
            // fails, the clip is restored and nothing more is painted, not even the borders.
            PD4Device device = (PD4Device) g;
            if (!device.updateCTM(1 / scale, 0, 0, 1 / scale, offsetX, offsetY, -getContentWidthValue())) {
                g.setClip(oldClip);
                return;
            }
            // After the matrix change, child coordinates are relative to the device's current
            // offset rather than the page offsets.
            offsetX = 0;
            offsetY = device.getCurrentOffset();
        }
        // paint children, column by column
        if (childBoxes != null) {
            // prevView is the last view painted. When a column overflows, clearTillNextBand makes
            // the next column skip every view up to and including it.
            BaseView prevView = null;
            boolean clearTillNextBand = false;

            // height is the flow height used by earlier columns and is subtracted from offsetY, so
            // a column's first view lands at the column top. col_height counts the current column;
            // total_height counts the whole flow painted so far.
            int height = 0;
            int col_height = 0;
            int total_height = 0;
            // Each column restarts iteration from the first child, so painting walks the list up
            // to columnCount times.
            for (int j = 0; j < columnCount; j++) {
                int col_height_save = height;
                for (Iterator it = childBoxes.iterator(); it.hasNext();) {
                    BaseView element = (BaseView) it.next();
                    // skip everything up to and including the last view painted in the previous column
                    if (clearTillNextBand && prevView == element) {
                        clearTillNextBand = false;
                        continue;
                    } else if (clearTillNextBand) continue;

                    // Views on layer 3 are never culled. Other views are tested against the clip's
                    // vertical extent with 2 units of slack.
                    if (element.getLayer() != 3) {
                        // skip painting of items that are not visible anyway
                        if (element.getAbsoluteBottom(offsetY - height) + 2 < p_clip.getY()) {
                            continue;
                        }
                        if (element.getAbsoluteTop(offsetY - height) - 2 > p_clip.getY() + p_clip.getHeight()) {
                            // A view wholly below the clip ends this column's walk.
                            break;
                        }
                    }

                    // Line boxes are measured by box height and other views by outer height.
                    // measureColumnsHeight uses the same rule, so measuring and painting cut the
                    // flow at the same places.
                    int h = 0;
                    if (element instanceof LineBox) {
                        h = ((LineBox) element).getBoxHeight();
                    } else {
                        h = element.getOuterHeight();
                    }

                    // The last column takes all remaining views whatever their height; other
                    // columns accept a view while it fits, and the -1 lets it overrun by one unit.
                    // Example with columnHeight 100 and views of 40: the first two fit (40, then
                    // 40+40-1=79). The third gives 80+40-1=119, so it starts the next column,
                    // which is shifted up by total_height 80.
                    if ((j == columnCount - 1) || (col_height + h - 1 <= columnHeight)) {
                      // Each column sits columnWidth+columnSpacing to the right of the previous
                      // one, in the enlarged units that the transform shrinks.
                      element.paint(offsetX + j * (columnWidth + columnSpacing), offsetY - height, p_clip, g);
                    } else {
                      col_height = 0;
                      height = total_height;
                      clearTillNextBand = true;
                      break;
                    }

                    col_height += h;
                    total_height += h;

                    prevView = element;
                }
                // Floats are painted once per column, at that column's x position and with the
                // vertical shift the column started with.
                if (floatManager != null) {
                    floatManager.paint2(offsetX + j * (columnWidth + columnSpacing), offsetY - col_height_save, p_clip, g);
                }
            }
        }
        // Restores the transform or the PDF graphics state, so the borders are drawn at full size.
        if (!getDocument().isPdfGeneration()) {
            if (!PD4Device.isVersionOlder14()) {
                ((Graphics2D) g).setTransform(at);
            }
        } else {
            ((PD4Device) g).restoreContext();
            offsetX = saved_x;
            offsetY = saved_y;
        }
        // Restores the caller's clip. The borders then use the original offsets (restored for PDF)
        // minus contentOffset, which matches where the background was painted.
        g.setClip(oldClip);

        // paint borders, if any
        paintBorders(offsetX, offsetY - contentOffset, g, getContentWidthValue(), 0, 0);
    }

    /**
     * Simulates how paint splits the flow into p_column_count columns of at most p_column_height
     * and returns the tallest resulting column. The last column absorbs all remaining views, so
     * any overflow shows up as a result above p_column_height. Example with views of 40, 40, 40
     * and two columns of 70: the second view gives 40+40-1=79>70, so the first column holds 40,
     * the second gets 80, and 80 is returned. With no child views the column height itself is
     * returned, which always passes layout's test.
     */
    public int measureColumnsHeight(int p_column_count, int p_column_height) {
        int max_col_height = 0;
        if (childBoxes != null) {
            BaseView prevView = null;
            boolean clearTillNextBand = false;

            int col_height = 0;
            for (int j = 0; j < p_column_count; j++) {
                for (Iterator it = childBoxes.iterator(); it.hasNext();) {
                    BaseView element = (BaseView) it.next();
                    if (clearTillNextBand && prevView == element) {
                        clearTillNextBand = false;
                        continue;
                    } else if (clearTillNextBand) continue;

                    int h = 0;
                    if (element instanceof LineBox) {
                        h = ((LineBox) element).getBoxHeight();
                    } else {
                        h = element.getOuterHeight();
                    }

                    if (j != p_column_count - 1 && col_height + h - 1 > p_column_height) {
                        max_col_height = Math.max(max_col_height, col_height);

                        col_height = 0;
                        // If even the first view overflows there is nothing to skip, so the next
                        // column restarts from the first view.
                        clearTillNextBand = prevView != null;

                        break;
                    }

                    col_height += h;

                    prevView = element;
                }
            }
            // col_height now holds the last column, which may be the tallest.
            return Math.max(max_col_height, col_height);
        }
        return p_column_height;
    }

    /**
     * Chooses scale and column count. Every attempt rebuilds the child views through
     * layoutContent, and each path stops right after the attempt it keeps, so the views left
     * behind match the stored fields.
     */
    public void layout(ClipRectangle p_clip, int level) {

      // Spacing is reread because a previous layout multiplied it by the scale it chose.
      this.columnSpacing = getIntAttribute("colspacing", 20, false);
      scale = 1;
      columnCount = 1;

      if (!isLayoutDone()) {
         computeBorderAndPadding(this, false);
      }

      // The column size is the height attribute minus vertical borders and padding, and the width
      // attribute minus horizontal borders and margins. A missing attribute starts from -1.
      int column_height = getIntAttribute("height", -1, false) - (getBorderTopWidth() + getBorderBottomWidth() + getPaddingTop() + getPaddingBottom());
      int column_width = getIntAttribute("width", -1, false) - (getBorderLeftWidth() + getBorderRightWidth() + getMarginLeft() + getMarginRight());

      setContentWidth(column_height);

      if (p_clip.getWidth() < column_width) {
          p_clip.setWidth(column_width);
      }

     // First layout at full size; its height decides whether any shrinking or splitting is needed.
     int initial_h = layoutContent(p_clip, level, column_width, column_height);

     double scale_factor2 = initial_h / (double)column_height;
     // Content that fits at full size, or a box without a positive column height, keeps one
     // unscaled column. Otherwise one column is tried at growing factors, then 2..maxCols columns,
     // and finally maxCols columns with no factor limit.
     if (column_height > 0 && initial_h > column_height) {
    	 // try a single column first, scaled down step by step
    	 for (double factor = 1; factor < scaleLimit; factor += scaleStep) {
    		// Width and height are both enlarged by the factor, so the box keeps its proportions;
    		// with the defaults the factors tried are 1, 1.02, and so on up to about 1.32.
    		// Example: a 300x200 box whose content needs 230 might fit at factor 1.1, laid out in
    		// 330x220 and painted at 1/1.1.
    		int h = layoutContent(p_clip, level, (int)(column_width * factor), (int)(column_height * factor));
    		if (h <= (int)(column_height * factor)) {
    			// On success the fields that paint reads are set, and the method returns at once,
    			// keeping this attempt's child views.
    			scale = factor;
    			columnWidth = (int)(column_width * scale);
    			columnHeight = (int)(column_height * scale);
    			// The compound assignment truncates back to int; for example, 20 at scale 1.1
    			// becomes 22.
    			columnSpacing *= scale;
    			setContentWidthValue(column_width);
    			return;
    		}
    		if (factor < scale_factor2) {
   				scale_factor2 = factor;
    		}
    	 }

        // then more columns, each scaled down step by step
        for (int cc = 2; cc <= maxCols; cc++) {
       	   // The box width minus the gaps is shared among the columns. For width 300, spacing 20
       	   // and 3 columns this is (300-40)/3 = 86, with integer division dropping the remainder.
       	   int col_width = (column_width - columnSpacing * (cc - 1)) / cc;
       	   for (double factor = 1; factor < scaleLimit; factor += scaleStep) {
     		  layoutContent(p_clip, level, (int)(col_width * factor), (int)(column_height * factor));
     		  // Here the height returned by layoutContent is not compared. Instead
     		  // measureColumnsHeight checks that the flow splits into cc columns, each within the
     		  // enlarged height.
     		  if (measureColumnsHeight(cc, (int)(column_height * factor)) <= (int)(column_height * factor)) {
        			scale = factor;
        			columnWidth = (int)(col_width * scale);
        			columnHeight = (int)(column_height * scale);
        			columnSpacing *= scale;
        			columnCount = cc;
        			setContentWidthValue(column_width);
        			return;
     		  }
     		  if (factor < scale_factor2) {
    			scale_factor2 = factor;
     		  }
        	}
       }
        // finally the maximum column count, scaled down beyond the limit until it fits
        int cc = maxCols;
       	// This loop has no upper bound on factor. It keeps enlarging the layout area for maxCols
       	// columns and stops at the first factor whose measured height fits, then falls through to
       	// the final width update.
       	int col_width = (column_width - columnSpacing * (cc - 1)) / cc;
	    for (double factor = 1; ; factor += scaleStep) {
	   	   layoutContent(p_clip, level, (int)(col_width * factor), (int)(column_height * factor));
	   	   if (measureColumnsHeight(cc, (int)(column_height * factor)) <= (int)(column_height * factor)) {
	   		   scale = factor;
	   		   columnWidth = (int)(col_width * scale);
	   		   columnHeight = (int)(column_height * scale);
	   		   columnSpacing *= scale;
	   		   columnCount = cc;
	   		   break;
	   	   }
 	    }
     } else {
    	 // Content that fits, or a box without a positive height, keeps the full-size layout
    	 // already built by the first layoutContent call.
    	 scale = 1;
    	 columnWidth = column_width;
    	 columnHeight = column_height;
     }
     // The content width value ends at the unscaled column width, replacing the enlarged value
     // that layoutContent set.
     setContentWidthValue(column_width);
  }

    /**
     * Rebuilds childBoxes as one vertical flow for an area column_width wide: text and inline
     * content go into line boxes, blocks into box views, and floats through a new FloatManager.
     * Returns the bottom of the last child view, pushed below any unfinished floats and at least 1
     * for a non-empty element. Returns 0 if layout throws before the height is set.
     */
    public int layoutContent(ClipRectangle p_clip, int level, int column_width, int column_height) {
    	String str = "";
        int result = 0;
      try {
         if (getChildCount() > 0) {
            // layout calls this method repeatedly, so when there are children the list from the
            // previous attempt is cleared rather than added to.
            if (childBoxes == null) {
               childBoxes = new ArrayList();
            } else {
               childBoxes.clear();
            }
         }

         contentWidth = 0;

         setHeight(getMarginTop() + getBorderTopWidth() + getPaddingBottomOffset());

         setLayoutDone(false);

         setContentWidthValue(p_clip.getX() + getPaddingLeft() + getBorderLeftWidth() + getMarginLeft());
         setHeight(p_clip.getY() + getMarginTop() + getBorderTopWidth() + getPaddingBottomOffset());

         final String white_space = getWhiteSpace();
         // nowrap and pre suppress wrapping, but word-wrap: break-word turns it back on; pre-wrap
         // is passed separately to addBox.
         boolean noWrap = "nowrap".equalsIgnoreCase(white_space) || "pre".equalsIgnoreCase(white_space);
         final boolean preWrap = "pre-wrap".equalsIgnoreCase(white_space);

         String wordWrap = getStringAttribute("word-wrap", (String) null, true);
         if ("break-word".equalsIgnoreCase(wordWrap)) {
            noWrap = false;
         }

         visible = true;
         // contentWidth starts at column_width and later is only raised, by the child views and
         // the floats.
         contentWidth = column_width;

         int x_offset = 0;
         int x_r_offset = 0;

         x_offset = getLeftClearance(p_clip.getY());
         x_r_offset = getRightOffset(p_clip.getY());

         // The caller's clip rectangle is set to this attempt's column width.
         p_clip.setWidth(column_width);

         String floatAttr = getStringAttribute("float", (String) null, false);
         if (floatAttr != null && ("left".equalsIgnoreCase(floatAttr) || "right".equalsIgnoreCase(floatAttr))) {
             visible = true;
         }

         setContentWidthValue(column_width);
         int content_height = 0;

         // create a clip box for child elements
         ClipRectangle childClip = new ClipRectangle(0, 0, 0, 0);

         if (getChildCount() > 0) {

            int h = 0;
            int pos_x = visible ? 0 : x_offset;
            int r_pos_x = visible ? 0 : x_r_offset;
            // A fresh FloatManager per call, sized to the column width, so floats from earlier
            // attempts do not carry over; it is dropped at the end if it holds nothing.
            floatManager = new FloatManager(this, getContentWidthValue());
            // A 3-unit gap is kept beside floats, and a line starting more than 3 units in from
            // either side is flagged as preformatted.
            pos_x += (pos_x > 0) ? 3 : 0;
            r_pos_x += (r_pos_x > 0) ? 3 : 0;
            boolean preformatted = pos_x > 3 || r_pos_x > 3;
            // create first line box and make it present in the list of
            // child elements
            LineBox currentLine = new LineBox(this, null, pos_x, h, Math.max(0, getContentWidthValue() - r_pos_x - pos_x), preformatted);
            currentLine.setPendingBreak(true);

            for (int i = 0; i < getChildCount(); i++) {

                ElementStyle element = getChild(i);
                if (element instanceof LineBreaker) {

                    int pos = 0;
                    // Text is appended only while the collected string is shorter than 256
                    // characters; it is printed along with toString if layout throws.
                    if (str.length() < 256) {
                        str = str + ((LineBreaker) element).toString() + "\n";
                    }

                    // skip bands that are fully occupied by pending floats
                    if (currentLine.isPendingBreak() && floatManager
                                .hasPending(currentLine) && currentLine.isBlank()) {
                        // When pending floats leave no width on a blank line that has a pending
                        // break, the line is closed and new lines are started band by band until
                        // one has room. The check on content width stops the loop for a box with
                        // no width.
                        int next_y = closeLine(h, currentLine);
                        do {
                            currentLine = startNewLine(next_y, currentLine);
                            h = next_y;
                            next_y = floatManager.nextBandBoundary(next_y, next_y + getOuterHeight());
                        } while (getContentWidthValue() > 0
                            && currentLine.getRemainingWidth() == 0);
                        currentLine.setPendingBreak(true);
                    }

                    // addBox returns a non-negative position while text remains that did not fit.
                    // Each time, the line is closed, h advances past it, and the rest continues on
                    // a new line.
                    while ((pos = currentLine.addBox(pos, (LineBreaker) element,
                                                     noWrap, preWrap)) >= 0) {

                        h = closeLine(h, currentLine);

                        currentLine = startNewLine(h, currentLine);

                    }

                } else if (element instanceof ImageElement) {

                    String align = element.getStringAttribute("align", "bottom", false);
                    String floatAttr2 = element.getStringAttribute("float", (String) null, false);

                    // Images aligned or floated left or right become floats and join no line. The
                    // content width value is raised to the float manager's lowestY when that is
                    // larger.
                    if ("left".equalsIgnoreCase(align) || "left".equalsIgnoreCase(floatAttr2)) {
                        DelegatingView floatBox = new DelegatingView(currentLine, true);
                        floatBox.setParent((ImageElement) element);
                        floatManager.addFloat(floatBox);

                        if (floatManager.lowestY > getContentWidthValue()) setContentWidthValue(floatManager.lowestY);

                    } else if ("right".equalsIgnoreCase(align) || "right".equalsIgnoreCase(floatAttr2)) {

                        DelegatingView floatBox = new DelegatingView(currentLine, false);
                        floatBox.setParent((ImageElement) element);
                        floatManager.addFloat(floatBox);

                        if (floatManager.lowestY > getContentWidthValue()) setContentWidthValue(floatManager.lowestY);

                    } else {

                        // Before an inline image starts a blank line, pending floats are placed
                        // and h moves to the first y where the image's width is free; any
                        // pending-break flag is kept.
                        if (floatManager.hasPending(currentLine) && currentLine.isBlank()) {
                            boolean pending = currentLine.isPendingBreak();
                            floatManager.placePending(currentLine);

                            h = Math.max(h, floatManager.nextFreeY(h, h + element.getOuterHeight(), element.getOuterWidth()));

                            currentLine = startNewLine(h, currentLine);
                            if (pending) currentLine.setPendingBreak(true);
                        }

                        // The width free of floats at h is passed to the image as extra space
                        // before it is added to the line.
                        int f_space_l = getLeftClearance(h);
                        int f_space_r = getRightOffset(h);
                        ((BoxElement2) element).setExtraSpace(getContentWidthValue() - f_space_l - f_space_r);

                        // If the image does not fit, h moves past the current line unless the line
                        // is blank, using the image's height when the line has none. It then moves
                        // to the next y where the image's width is free, and the image goes on a
                        // new line.
                        if (!currentLine.addImage((ImageElement) element, noWrap, 0)) {
                            floatManager.placePending(currentLine);

                            // if the next cannot be placed on the same line
                            int line_height = currentLine.getOuterHeight();
                            if (line_height == 0) line_height = element.getOuterHeight();

                            h = currentLine.isBlank() ? h : h + line_height;
                            h = Math.max(h, floatManager.nextFreeY(h - line_height, h, element.getOuterWidth()));

                            currentLine = startNewLine(h, currentLine);
                            currentLine.addImage((ImageElement) element, noWrap, 0);
                        }

                    }

                } else if (element instanceof FormControlElement ||
                           element instanceof InlineElement ||
                           element instanceof InputElement) {

                    // Same placement rules as for inline images: pending floats first, then a wrap
                    // to the next free y when the element does not fit.
                    if (floatManager.hasPending(currentLine) && currentLine.isBlank()) {
                        boolean pending = currentLine.isPendingBreak();
                        floatManager.placePending(currentLine);

                        h = Math.max(h, floatManager.nextFreeY(h, h + element.getOuterHeight(), element.getOuterWidth()));

                        currentLine = startNewLine(h, currentLine);
                        if (pending) currentLine.setPendingBreak(true);
                    }

                    if (!currentLine.addInlineElement(element, noWrap)) {
                        floatManager.placePending(currentLine);

                        // if the next cannot be placed on the same line
                        int line_height = currentLine.getOuterHeight();
                        if (line_height == 0) line_height = element.getOuterHeight();

                        h = currentLine.isBlank() ? h : h + line_height;
                        h = Math.max(h, floatManager.nextFreeY(h - line_height, h, element.getOuterWidth()));

                        currentLine = startNewLine(h, currentLine);
                        currentLine.addInlineElement(element, noWrap);
                    }

                } else if (element instanceof PageBreakElement || element instanceof LineBreakElement && (("always".equalsIgnoreCase(element.getStringAttribute("page-break-before", "inherit", false)) || "always".equalsIgnoreCase(element.getStringAttribute("page-break-after", "inherit", false))))) {

                    // a line break with a forced page break is treated as a page break element
                    if (element instanceof LineBreakElement) {
                        element = new PageBreakElement(element.getParent(), element.getAttributes(), getDocument());
                    }

                    // The forced break places pending floats, moves below them or below a
                    // non-blank current line, whichever is lower, and puts the break on its own
                    // line.
                    floatManager.placePending(currentLine);

                    h = Math.max(floatManager.getAbsoluteTop(h), h + (currentLine.isBlank() ? 0 : currentLine.getOuterHeight()));

                    currentLine = startNewLine(h, currentLine);
                    currentLine.addInlineElement(element, noWrap);

                    // In PDF generation the break position becomes a document coordinate: the top
                    // offset, margin, border and padding of this box and of each ancestor are
                    // added, and the result is recorded one unit lower. The walk expects a chain
                    // of ContainerElement parents.
                    if (getDocument().isPdfGeneration()) {
                        int offset = getMarginTop() + getBorderTopWidth() + getPaddingBottomOffset();
                        ContainerElement el = (ContainerElement) getParent();
                        do {
                            offset += el.getContentTopOffset();
                            offset += el.getMarginTop();
                            offset += el.getBorderTopWidth();
                            offset += el.getPaddingBottomOffset();
                        } while ((el = (ContainerElement) el.getParent()) != null);

                        getDocument().pageBreaks.add(new Integer(h + offset + 1));
                    }

                    // The break's line is then closed, and a fresh line starts after it.
                    h = closeLine(h, currentLine);

                    currentLine = startNewLine(h, currentLine);
                } else if (element instanceof LineBreakElement) {

                    // A line break ends a non-empty line and marks it preformatted. On a blank
                    // line it instead moves h to the next float band boundary, passing the break's
                    // outer height plus 3 as the range end.
                    if (!currentLine.isBlank()) {
                        h = closeLine(h, currentLine);

                        currentLine.setPreformatted(true);
                        currentLine = startNewLine(h, currentLine);
                    } else {
                        boolean pending = currentLine.isPendingBreak();
                        floatManager.placePending(currentLine);

                        h = floatManager.nextBandBoundary(h, h + element.getOuterHeight() + 3);

                        currentLine = startNewLine(h, currentLine);
                        if (pending) currentLine.setPendingBreak(true);
                    }

                } else if (element instanceof HrElement) {

                    // A horizontal rule closes the line, clears floats as clearFloats decides, and
                    // is laid out between the float insets. If its outer width exceeds that space,
                    // it moves to the top given by getAbsoluteTop and is attached at full width.
                    h = closeLine(h, currentLine);

                    floatManager.placePending(currentLine);

                    int ftop = Math.max(floatManager.leftBandStart(h), floatManager.rightBandStart(h));
                    if (!currentLine.isBlank()) childBoxes.add(currentLine);

                    h = clearFloats(ftop, element);

                    x_offset = getLeftInset(h);
                    x_r_offset = getRightInset(h);

                    BoxView boxView = new BoxView(this, currentLine);

                    childClip.setBounds(x_offset, h, getContentWidthValue() - x_offset - x_r_offset, getContentHeight() - h);
                    element.layout(childClip, level);

                    boolean inFlow = element.getOuterWidth() > getContentWidthValue() - x_offset - x_r_offset;

                    // the element does not fit next to the floats - move it below them
                    if (inFlow) {
                        h = floatManager.getAbsoluteTop(h);
                        x_offset = getLeftInset(h);
                        x_r_offset = getRightInset(h);

                        childClip.setBounds(0, h, getContentWidthValue(), getContentHeight() - h);
                        boxView.attachContent((ContainerElement) element, childClip, level);
                    } else {
                        boxView.setContent((ContainerElement) element);
                    }

                    childBoxes.add(boxView);

                    int w = getContentWidthValue() - x_offset - x_r_offset;
                    if (w > boxView.getInnerHeight()) { // alignment seems to
                                                        // be in effect
                        int correction = w - boxView.getInnerHeight();

                        // The rule's own text-align, defaulting to center, sets the offset stored
                        // through setInnerHeight: the whole leftover width for right, half of it
                        // for center.
                        if ("right".equalsIgnoreCase(element.getStringAttribute("text-align", "center"))) {
                            boxView.setInnerHeight(correction);
                        }

                        if ("center".equalsIgnoreCase(element.getStringAttribute("text-align", "center"))) {
                            boxView.setInnerHeight(correction / 2);
                        }
                    }

                    h = h + boxView.getOuterHeight();

                    x_offset = getLeftInset(h);
                    x_r_offset = getRightInset(h);
                    boolean preformatted_waiting = x_offset > 3 || x_r_offset > 3;

                    currentLine = new LineBox(this, boxView, x_offset, h, Math.max(0, getContentWidthValue() - x_r_offset - x_offset), preformatted_waiting);

                } else if (element instanceof Footnote) {
                    // Footnotes are laid out at the page's usable width (initial user space width
                    // minus horizontal body margins) with a height of 8000, starting below the
                    // current line, and they do not advance h.
                    ClipRectangle box_clip = new ClipRectangle(0, h + currentLine.getBoxHeight(), getDocument().getInitialUserSpaceWidth() - getDocument().getHorizontalBodyMargins(), 8000);

                    FootnoteBox boxView = new FootnoteBox(currentLine);
                    boxView.attach((Footnote) element, box_clip, level);
                    childBoxes.add(boxView);

                } else if (element instanceof ContainerElement) {

                    String floatAttr2 = element.getStringAttribute("float", (String) null, false);

                    // A floated container first clears earlier floats on its own side when clear
                    // names that side or both; the current line is closed before clearing.
                    if (floatAttr2 != null) {
                        String clearAttr = element.getStringAttribute("clear", (String) null, false);
                        if ("left".equalsIgnoreCase(floatAttr2)) {
                            boolean clear_all = "left".equalsIgnoreCase(clearAttr);
                            if (!clear_all && "both".equalsIgnoreCase(clearAttr)) clear_all = true;
                            if (clear_all) {
                                h = closeLine(h, currentLine);

                                h = floatManager.clearLeft(h);
                            }
                        } else if ("right".equalsIgnoreCase(floatAttr2)) {
                            boolean clear_all = "right".equalsIgnoreCase(clearAttr);
                            if (!clear_all && "both".equalsIgnoreCase(clearAttr)) clear_all = true;
                            if (clear_all) {
                                h = closeLine(h, currentLine);

                                h = floatManager.clearRight(h);
                            }
                        }

                        int f_space_l = getLeftClearance(h);
                        int f_space_r = getRightOffset(h);

                        // The float is laid out in the width left between existing floats at h.
                        childClip.setBounds(f_space_l, h, getContentWidthValue() - f_space_l - f_space_r, getContentHeight() - h);

                        if ("left".equalsIgnoreCase(floatAttr2)) {
                            DelegatingView floatBox = new DelegatingView(currentLine, true);
                            floatBox.attachTo((ContainerElement) element, childClip, level);

                            // prerender
                            if (element instanceof MultiColumnBox) {
                            	MultiColumnBox mcb = (MultiColumnBox)element;
                            	mcb.fitWidth();
                            }

                            // Floats are registered and then skip the block path through continue,
                            // so h and the current line stay as they were.
                            floatManager.addFloat(floatBox);
                            if (floatManager.lowestY > getContentWidthValue()) setContentWidthValue(floatManager.lowestY);

                            continue;
                        }
                        if ("right".equalsIgnoreCase(floatAttr2)) {
                            DelegatingView floatBox = new DelegatingView(currentLine, false);
                            floatBox.attachTo((ContainerElement) element, childClip, level);

                            // prerender
                            if (element instanceof MultiColumnBox) {
                            	MultiColumnBox mcb = (MultiColumnBox)element;
                            	mcb.fitWidth();
                            }

                            floatManager.addFloat(floatBox);
                            if (floatManager.lowestY > getContentWidthValue()) setContentWidthValue(floatManager.lowestY);

                            continue;
                        }
                    }

                    // block element: close the current line, if any
                    int ftop;
                    if (!currentLine.isBlank()) {
                        // previous row was not closed, and exists
                        ftop = clearFloats(closeLine(h, currentLine), element);
                        childBoxes.add(currentLine);
                    } else {
                        floatManager.placePending(currentLine);
                        ftop = clearFloats(h, element);
                    }

                    // The insets at the block's top decide whether it starts beside floats;
                    // preformatted_waiting is true when either side is more than 3 units in.
                    x_offset = getLeftInset(ftop);
                    x_r_offset = getRightInset(ftop);
                    boolean preformatted_waiting = x_offset > 3 || x_r_offset > 3;

                    BoxView boxView = new BoxView(this, currentLine);

                    // float manager always returns absolute coordinates
                    if (element.getDisplayType() == DISP_TABLE)
                    	childClip.setBounds(x_offset, ftop, getContentWidthValue() - x_offset - x_r_offset, getContentHeight() - ftop);
                    else
                    	childClip.setBounds(0, ftop, getContentWidthValue(), getContentHeight() - ftop);

                    // Read as (a non-table without a width) or (no float insets). Such blocks are
                    // attached at the given clip directly, while tables and sized blocks beside
                    // floats are laid out first to see whether they fit between the float bands.
                    if ((element.getDisplayType() != DISP_TABLE) && !((ContainerElement)element).hasWidth() || !preformatted_waiting) {
                        boxView.attachContent((ContainerElement) element, childClip, level);
                    } else {
                        // if the element does not fit next to the floats, let it start below them
                        element.layout(childClip, level);
                    	int leftBand = floatManager.leftClearance(ftop);
                    	int rightBand = floatManager.rightClearance(ftop);
                    	// Each non-empty float band also reserves the 3-unit gap.
                    	leftBand += leftBand > 0 ? 3 : 0;
                    	rightBand += rightBand > 0 ? 3 : 0;
                    	// If the block is too wide for the space between floats, the line is
                    	// closed, h moves to the top given by getAbsoluteTop, and the block is
                    	// attached at full width.
                    	if ((leftBand + rightBand + element.getOuterWidth()) > getContentWidthValue()) {
                            ftop = floatManager.getAbsoluteTop(closeLine(ftop, currentLine));
                            x_offset = getLeftInset(ftop);
                            x_r_offset = getRightInset(ftop);
                            childClip.setBounds(0, ftop, getContentWidthValue(), getContentHeight() - ftop);
                            boxView.attachContent((ContainerElement) element, childClip, level);
                    	} else {
                            boxView.setContent((ContainerElement) element);
                    	}
                    }

                    // bubble, to preserve z-index from the incoming element
                    boolean inserted = false;
                    // For position type 2 the view is inserted before the first earlier view whose
                    // z-index is higher. paint and measureColumnsHeight walk this list in order,
                    // so this also changes the view's place in the column flow.
                    if (((BoxElement) element).getPositionType() == 2) {
                        int v_count = -1;
                        short current_z_index = boxView.getZIndex();
                        for (Iterator i_it = childBoxes.iterator(); i_it.hasNext();) {
                            BaseView prev_view = (BaseView) i_it.next();
                            v_count++;
                            if (current_z_index < prev_view.getZIndex()) {
                                childBoxes.add(v_count, boxView);
                                inserted = true;
                                break;
                            }
                        }
                        ((ContainerElement) element).markPositioned();
                    }

                    if (!inserted) childBoxes.add(boxView);

                    // Leftover width for alignment: the right inset is always subtracted, the left
                    // one only for tables.
                    int w = getContentWidthValue() - x_r_offset - (element.getDisplayType() == DISP_TABLE ? x_offset : 0);

                    if (w > boxView.getInnerHeight()) { // alignment seems to
                                                        // be in effect
                        int correction = w - boxView.getInnerHeight();

                        // Default alignment follows the text direction: left, or right for
                        // right-to-left content.
                        String defAlign = "left";
                        if (isRtl()) {
                           defAlign = "right";
                        }
                        // A table with align center is offset by half the leftover width. Other
                        // blocks follow this box's own text-align: right takes all of the leftover
                        // width, center takes half.
                        if ((element.getDisplayType() == DISP_TABLE) && "center".equalsIgnoreCase(element.getStringAttribute("align", defAlign, false))) {
                            boxView.setInnerHeight(correction / 2);
                        } else {
                           if ("right".equalsIgnoreCase(getStringAttribute("text-align", defAlign))) {
                              boxView.setInnerHeight(correction);
                           }

                           if ("center".equalsIgnoreCase(getStringAttribute("text-align", defAlign))) {
                              boxView.setInnerHeight(correction / 2);
                           }
                        }
                    }

                    // The next line starts below the block and carries a pending break.
                    h = ftop + boxView.getOuterHeight();

                    x_offset = getLeftInset(h);
                    x_r_offset = getRightInset(h);
                    preformatted_waiting = x_offset > 3 || x_r_offset > 3;

                    currentLine = new LineBox(this, boxView, x_offset, h, Math.max(0, getContentWidthValue() - x_r_offset - x_offset), preformatted_waiting);
                    currentLine.setPendingBreak(true);
                }
            }

            // the last line may be not empty
            if (!currentLine.isBlank()) {
               // A non-blank last line is added to the list before it is closed; otherwise only
               // its pending floats are placed.
               childBoxes.add(currentLine);
               closeLine(h, currentLine);
            } else {
               floatManager.placePending(currentLine);
            }

            // trailing line boxes: finish the last non-blank one
            Object objects[] = childBoxes.toArray();
            for (int i = objects.length - 1; i >= 0; i--) {

               // The backward walk stops at the first view from the end that is not a line box, so
               // a trailing block leaves every line untouched.
               if (!(objects[i] instanceof LineBox)) break;

               LineBox nextLine = (LineBox) objects[i];
               if (!nextLine.isBlank()) {
                   nextLine.removeLastWord();
                   break;
               }
            }

            LineBox prevLine = null;
            for (Iterator it = childBoxes.iterator(); it.hasNext();) {
               BaseView boxEl = (BaseView) it.next();

               int inner_height = boxEl.getInnerHeight();
               // Inner heights are capped at 31767 before they feed contentWidth, which keeps the
               // largest absolute value seen.
               if (inner_height > 31767) inner_height = 31767;

               contentWidth = Math.max(contentWidth, Math.abs(inner_height));
               // content_height ends as the bottom of the last view in list order.
               content_height = boxEl.getAbsoluteTop(0) + boxEl.getOuterHeight();
               // Each line box directly followed by a non-line view, and the final line box, are
               // marked preformatted.
               if (boxEl instanceof LineBox) {
                  prevLine = (LineBox) boxEl;
               } else {
                  if (prevLine != null) {
                     prevLine.setPreformatted(true); // commit end-line
                     prevLine = null;
                  }
               }
            }

            if (prevLine != null) {
               prevLine.setPreformatted(true); // commit last "end-line"
               prevLine = null;
            }

            // check if there are still unfinished floats
            content_height = floatManager.getAbsoluteTop(content_height);

            contentWidth = Math.max(contentWidth, floatManager.getZIndex());
         }

         // A non-empty element reports at least 1, so its height is never zero.
         if (content_height < 1 && !isEmpty()) {
            content_height = 1;
         }

         result = content_height;

         // add the page if an explicit page-break-before or page-break-after rule is in effect
         if (getDocument().isPdfGeneration()) {
            // page-break-after wins over page-break-before when both are always, because it is
            // assigned second. The position is then raised by each ancestor's content top offset
            // and recorded one unit lower.
            int page_break_after = -1;
            if ("always".equalsIgnoreCase(getStringAttribute("page-break-before", "inherit", false))) {
               page_break_after = getContentTopOffset() + getMarginTop();
            }

            if ("always".equalsIgnoreCase(getStringAttribute("page-break-after", "inherit", false))) {
               page_break_after = getContentTopOffset() + content_height;
            }

            if (page_break_after >= 0) {
               ContainerElement el = (ContainerElement) this.getParent();
               do {
                  page_break_after += el.getContentTopOffset();
               } while ((el = (ContainerElement) el.getParent()) != null);

               getDocument().pageBreaks.add(new Integer(page_break_after + 1));
            }
         }
         } catch (Throwable t) {
            // Any failure is reported with this box's description and the collected text; result
            // keeps its last value.
            System.err.println("" + toString() + "\n" + str);
            t.printStackTrace(System.err);
         }
        // Runs even after a failure; an empty float manager is dropped, so paint skips float
        // painting.
        if (floatManager != null && floatManager.isEmpty()) {
            floatManager = null;
         }

         return result;
    }

    /**
     * Resolves the box height in order: a non-negative integer attribute, then a raw Double
     * truncated to int, then a percentage scale resolved against the parent's height value, which
     * needs a BlockElement parent. Anything else gives -1.
     */
    protected int getHeightValue() {
       int height = getIntAttribute("height", -1, false);
       // try height attribute
       if (height >= 0)
          return height; // try styling coordinates
       Object obj = attributes.get("height");
       if (obj == null)
          return -1;
       if (obj instanceof Double) {
          return (int)((Double) obj).doubleValue();
       }
       // styling using percentage
       if (obj instanceof CssParser.Scale) {
          // height proportional to parent's height
          height = getIntAttributeOr("height", ((BlockElement) getParent()).getHeightValue(), -1);
          if (height >= 0) {
             return height;
          }
       }
       return -1;
    }

    /**
     * Used in layoutContent's error output; shows the display type, the id when present, and the
     * attribute map.
     */
    public String toString() {
        return "LayoutBoxElement(" + getDisplayType() + ") " + (id == null ? "" : " #" + id + ", ") + attributes;
     }
}
