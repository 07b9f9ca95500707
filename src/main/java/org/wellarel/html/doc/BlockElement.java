/*
 * Lays out and paints a block-level HTML element. layout walks the children in order: text,
 * images, inline blocks and inline elements are packed into LineBox rows, nested containers are
 * wrapped in BlockView boxes, and all of these views are collected in childBoxes, while a
 * FloatManager tracks left and right floats that narrow each row. paint replays childBoxes from
 * the block's content origin: floats first, then regular views with list bullets or numbers beside
 * the first view, then borders and any fieldset legend, then views on layers 1 and 2. When the
 * Graphics is an RtfSink, paint hands off to paintPdf instead, which emits block, list and cell
 * structure calls and lets each child paint itself. The width children are laid out in is read
 * through getOffsetY and the stored height through getOffsetX, and paint draws views only after
 * layout has filled childBoxes.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.wellarel.html.doc.css.CssValue;
import org.wellarel.html.doc.view.BaseView;
import org.wellarel.html.doc.view.BlockView;
import org.wellarel.html.doc.view.FloatManager;
import org.wellarel.html.doc.view.FloatView;
import org.wellarel.html.doc.view.FootnoteView;
import org.wellarel.html.doc.view.LineBox;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.html.doc.view.PositionedView;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.html.util.LayoutRect;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * The element's children (childAt/childCount) are element nodes, while childBoxes holds the views
 * built from them, so the two lists differ in length and order: one text child may span several
 * LineBoxes, and positioned views are inserted by z-index rather than appended.
 */
public class BlockElement extends ContainerElement
{
    /**
     * Child boxes (views) list.
     */
    protected List childBoxes;

    /**
     * Current content width (fitting into available area).
     */
    protected int contentWidth = 0;

    /**
     * Added to y0 to get childY0, the y every child view is painted from, and to the top of the
     * overflow clip; it is subtracted again before paintFloats, so borders stay at the box top
     * while the content shifts.
     */
    protected int contentOffset = 0;

    /**
     * Total height of view (including all views children).
     */
	private int contentHeight;

    /**
     * This is only for LIs.
     */
    private short listIndex;

    /**
     * Floating elements manager.
     */
    protected FloatManager floatManager;
	  /**
	   * Returned by paintBackground on each paint and handed back to it on the next paint,
	   * together with overflowPending.
	   */
	  protected ImageLoader overflowSegment;
	  /**
	   * Set to true when paintBackground returns null and then passed into later paintBackground
	   * calls; this class never sets it back to false.
	   */
	  protected boolean overflowPending = false;

	/**
	 * Builds the element through ContainerElement and, only for LI, fixes listIndex, the
	 * zero-based number the list markers print as listIndex + 1. The scan of the parent's children
	 * stops at this element, so it must already be among them, and earlier LI siblings must have
	 * been constructed first for their listIndex to be set.
	 */
	public BlockElement(ElementStyle parent, HashMap map, ElementType type, Document document, StyleNode sn)
	{
		super(parent, map, type, document, sn);

		if (type == LI)
		{
			// -1 marks a missing value attribute; any value of zero or more is used directly at
			// the end of the constructor.
			int valueAttr = getIntProperty("value", -1, false);
			if (valueAttr < 0)
			{
				int count = parent.childCount();
				BlockElement first = null, prev = null;
				// One pass records the first LI child of the parent and the last LI before this
				// element; because the loop breaks on reaching this element, later siblings never
				// count.
				for (int i = 0; i < count; i++)
				{
					if (first == null && parent.childAt(i).getType() == LI)
						first = (BlockElement)parent.childAt(i);
			        if (parent.childAt(i) == this)
			            break;
			        if (parent.childAt(i).getType() == LI)
			            prev = (BlockElement)parent.childAt(i);
				}

				if (first == this)
				{
				    // start is read from the parent and truncated to short; zero or a negative
				    // value falls through to the previous-sibling rule, which gives 0 for a first
				    // item. Example: start="5" makes the first item 4, printed as 5.
				    short start = (short)parent.getIntProperty("start", -1, false);
				    if (start > 0)
				    {
				    	listIndex = (short)(start - 1);
				    	return;
				    }
				}

			    if (prev == null)
			    {
			    	listIndex = 0;
			    	return;
			    }

				// Chaining from the previous LI means an explicit value renumbers the following
				// items too: value="10" followed by two plain items gives indexes 9, 10, 11,
				// printed 10, 11, 12.
				listIndex = (short)(prev.getListIndex() + 1);
				return;
			}
			// Explicit value n gives n - 1, so value="3" prints as 3. with the decimal style.
			listIndex = (short)(valueAttr - 1);
		}
	}
	
    /**
     * Set while laying out a floated block or one with an explicit width: it does not take the
     * parent's float offsets.
     */
    protected boolean floated;

    public int getContentHeight()
    {
        return contentHeight;
    }

    /**
     * Sets the height of the content, at least the height the style asks for; getRequiredHeight
     * reads it as getOffsetX.
     */
    public void setBlockHeight(int height)
    {
        // getExplicitHeight returns -1 when no height is set, so the max leaves the laid-out
        // height unchanged; with height 200 and 150 of content the stored height becomes 200.
        height = Math.max(height, getExplicitHeight());
        setOffsetX(height);
        setContentHeight(height);
    }

    public boolean isDisplayNone()
    {
        // Only the element's own display value is read (no inheritance); a null property gives
        // false.
        return "none".equalsIgnoreCase(getStringProperty("display", (String) null, false));
    }

    /** the height of the box inside its border */
    public int getBoxHeight()
    {
        // paint uses this as the clip height for overflow:hidden, and getLastLineY returns it when
        // there are no views.
        return getPaddingTop() + getContentHeight() + getPaddingBottom();
    }

    /** x of the border box inside the parent's content */
    public int getContentLeft()
    {
        // paint adds this to x0 first and the left padding afterwards, so together they move from
        // the parent's content edge to this block's content edge.
        return getOffsetLeft() + getMarginLeft() + getBorderLeft();
    }

    /**
     * Returns only the left padding; paint subtracts it, with border and margin, when anchoring
     * the clip box of a positioned block.
     */
    public int getContentLeftOuter()
    {
        return getPaddingLeft();
    }

    /** y of the border box inside the parent's content */
    public int getPaddingTopAll()
    {
        return getMarginTop() + getBorderTop();
    }

    /**
     * Sum of top and bottom padding; layout subtracts it from an explicit height for
     * overflow:hidden and for table cells, so height 100 with 10 padding on each side leaves 80.
     */
    public int getPaddingBottomAll()
    {
        return getPaddingTop() + getPaddingBottom();
    }

    /**
     * Returns bottom padding plus bottom border; getRequiredHeight adds it below the stored height
     * before adding getReturnedInset.
     */
    public int getMarginTopAll()
    {
        return getPaddingBottom() + getBorderBottom();
    }

    /**
     * The bottom margin, the last part getRequiredHeight adds to reach the outer bottom edge.
     */
    public int getReturnedInset()
    {
        return getMarginBottom();
    }

    /**
     * The right padding; right-to-left list markers are placed relative to the parent's value of
     * this.
     */
    public int getRightOffsetBase()
    {
        return getPaddingRight();
    }

    public int getHorizontalMargins()
    {
        // Both margins, borders and paddings together; layoutContent subtracts this from the
        // available width, e.g. 600 available with margin 10, border 1 and padding 5 per side
        // leaves 568.
        return getMarginLeft() + getMarginRight() + getBorderLeft() + getBorderRight() + getPaddingLeft() + getPaddingRight();
    }

    public String getBookmarkKey()
    {
        // The key under which headings add PDF destinations and look up their TOC page entry; null
        // skips both.
        return getDestinationName();
    }

    protected void paintPdfPrelude(int y, Rectangle clip, Graphics g, int spacing)
    {
        // paint calls this with y already past the top margin and border but before the top
        // padding is added.
        paintPageBreaks(y, clip, g, spacing);
    }

    protected void paintFloats(int x, int y, Graphics g, int width, int gapWidth, int gapLeft)
    {
        // Draws this block's borders; gapWidth and gapLeft carry the fieldset legend gap computed
        // in paint.
        paintBorders(x, y, g, width, gapWidth, gapLeft);
    }

    /** 1 when the width includes padding and border (box-sizing: border-box) */
    public int getSizingMode()
    {
        return "border-box".equalsIgnoreCase(getStringProperty("box-sizing", (String) null, false)) ? 1 : 0;
    }

    public void resetWidth(boolean keep)
    {
        // Only keep == false zeroes the inner width; layout skips the call for a fitted table cell
        // so its width survives.
        if (!keep)
            setOffsetY(0);
    }

    /**
     * Takes the margins, borders and paddings and sets the width the children are laid out in
     * (getOffsetY) from the available space.
     */
    protected void layoutContent(ClipRectangle availableSpace)
    {
        // The origin comes from the available space, and computeBorderAndPadding must run before
        // getHorizontalMargins below reads the resolved insets.
        moveTo(availableSpace.getX(), availableSpace.getY());
        setContentX(availableSpace.getX());
        computeBorderAndPadding(this, false);
        // A positive contentWidth, set by layout for an explicit width, is used as is; otherwise
        // margins, borders and paddings come off the available width.
        int width = contentWidth > 0 ? contentWidth : availableSpace.getWidth() - getHorizontalMargins();
        // A negative result, from insets larger than the available width, is clamped to 0.
        setOffsetY(Math.max(0, width));
    }

    public int getTextBaseline()
    {
        return getBaseline();
    }

    protected int getHeightValue()
    {
        return getExplicitHeight();
    }

    protected int getSpecifiedHeight()
    {
        return getExplicitHeight();
    }

    /** the number of blocks in this subtree, this one included */
    public int countBlocks()
    {
        // Only BlockElement children recurse; text and other nodes add nothing. A block with two
        // block children, each holding one block, gives 1 + 2 + 2 = 5.
        int n = 1;
        for (int i = 0; i < childCount(); i++)
            if (childAt(i) instanceof BlockElement)
                n += ((BlockElement) childAt(i)).countBlocks();
        return n;
    }

    protected short getListIndex()
    {
        return listIndex;
    }

	/**
	 * Emits this block to an RtfSink: structure calls (cell mode, inline flag or beginBlock, list
	 * begin, list marker) go out first, then each child paints itself into the sink, then the
	 * matching end calls close what was opened. The cast requires g to be an RtfSink; paint only
	 * calls this when it is.
	 */
	protected void paintPdf(int offsetX, int offsetY, Rectangle drawingRect, Graphics g)
	{
        RtfSink device = (RtfSink)g;

        // Only BODY passes its margins, as page margins; -1 goes out for any margin that is not
        // set.
        if (getType() == BODY)
        {
            device.setMargins(getIntProperty("margin-left", -1, false),
            		 		getIntProperty("margin-top", -1, false),
            		 		getIntProperty("margin-right", -1, false),
            		 		getIntProperty("margin-bottom", -1, false));
        }

        // Font metrics
        if (fontMetrics == null)
            initFont(null);
        // Font metrics are initialized on first use and handed to the sink before any child text
        // is written.
        device.setFontMetrics(fontMetrics);
        
        // These flags record what this call opened so the end of the method closes exactly those;
        // newListItem is only set in the marker branches below, so it is false at each of its
        // checks.
        boolean newCell = false, newBlock = false, newListItem = false;

        if (getType() != HTML && getType() != BODY)
        {
            if (this instanceof CellElement)
            {
                // A cell turns cell mode off and is closed with endCell(false) after its children.
                device.setCellMode(false);
                newCell = true;
            }
            else
            {
                boolean inlineFlag = false;
                // A list opens no block of its own; it only sets the inline flag, and only when
                // its parent is not OL or UL and no sibling list precedes it inside an LI, DD or
                // DT.
                if (getType() == OL || getType() == UL || getType() == DIR || getType() == MENU)
                {
                    boolean createNewBlockFlag = false;
                    // When this is a nested list
                    if (getParent().getType() == LI
                            || getParent().getType() == DD
                            || getParent().getType() == DT)
                    {
                        // Search backward for a preceding list among the siblings
                        int i = getParent().indexOf(this) - 1;
                        // Walks backward over DotsElement siblings to the nearest other sibling;
                        // if that is a list, createNewBlockFlag keeps the inline flag from being
                        // set.
                        while (i >= 0)
                        {
                            ElementStyle es = getParent().childAt(i);
                            if (es instanceof DotsElement)
                                i--;
                            else
                            {
                                if (es.getType() == OL || es.getType() == UL || es.getType() == DIR || es.getType() == MENU)
                                    createNewBlockFlag = true;
                                break;
                            }
                        }
                    }
                    if (createNewBlockFlag == false
                            && getParent().getType() != OL
                            && getParent().getType() != UL)
                    {
                        // After the parent checks above, the flag ends up true only for a parent
                        // that is LI, DIR or MENU.
                        inlineFlag = false;
                        if (getParent().getType() == LI
                                || getParent().getType() == OL
                                || getParent().getType() == UL
                                || getParent().getType() == DIR
                                || getParent().getType() == MENU)
                            inlineFlag = true;
                        if (createNewBlockFlag == false)
                            device.setInlineFlag(inlineFlag);
                    }
                }
                else if (getType() != LI
                        && getType() != DD
                        && getType() != DT
                        && getParent().getType() != OL
                        && getParent().getType() != UL
                        && !(getParent() instanceof CellElement && ((ContainerElement)getParent()).isFirstChild(this)))
                {
                    // Any other block opens a sink block with its four margins and background
                    // color, except LI, DD, DT, children of OL or UL, and the first child of a
                    // cell. inlineFlag is still false on this path because only the list branch
                    // assigns it.
                    device.beginBlock(inlineFlag, getIntProperty("margin-left", -1, false),
                            getIntProperty("margin-top", -1, false),
                            getIntProperty("margin-right", -1, false),
                            getIntProperty("margin-bottom", -1, false),
                            getColorProperty("background-color", (Color)null, false));
                    newBlock = true;
                }
            }
        }
        
        // Alignment is read with inheritance, so an unset block passes on its ancestor's value;
        // null goes to the sink unchanged.
        String align = getStringProperty("text-align", (String)null, true);
        device.setTextAlign(align);

        String valign = getStringProperty("vertical-align", (String)null, true);
        device.setVerticalAlign(valign);

		if (getType() == OL)
		{
            String listStyle = getStringProperty("list-style-type", (String)null, false);
            if (listStyle == null)
                listStyle = "default";

            // 1: lower alpha, 2: upper alpha, 3: lower roman, 4: upper roman, 0: none
            int listType = -1;
            // The short forms are compared case-sensitively because a/A and i/I select different
            // styles, while none ignores case; any other value, the default placeholder included,
            // leaves -1.
            if (listStyle.equals("a") || listStyle.equals("lower-alpha"))
                listType = 1;
            else
            if (listStyle.equals("A") || listStyle.equals("upper-alpha"))
                listType = 2;
            else
            if (listStyle.equals("i") || listStyle.equals("lower-roman"))
                listType = 3;
            else
            if (listStyle.equals("I") || listStyle.equals("upper-roman"))
                listType = 4;
            else if (listStyle.equalsIgnoreCase("none"))
                listType = 0;

            // The OL's hashCode identifies the list; its items pass their parent's hashCode to
            // addListMarker, tying each marker to this list.
            device.beginListItem(true, listType, this.hashCode());
		}
        else
        if (getType() == UL)
        {
            String listStyle = getStringProperty("list-style-type", (String) null, false);
            // A missing UL style becomes the placeholder default only when a parent exists; that
            // value matches no case below, so the type stays -1 either way.
            if (listStyle == null && getParent() != null)
				listStyle = "default";
            // 5: disc, 6: circle, 7: square, 0: none
            int listType = -1;
            // Bullet names ignore case; null or unknown styles send -1.
            if (listStyle != null)
            {
                if (listStyle.equalsIgnoreCase("disc"))
                    listType = 5;
                else if (listStyle.equalsIgnoreCase("circle"))
                    listType = 6;
                else if (listStyle.equalsIgnoreCase("square"))
                    listType = 7;
                else if (listStyle.equalsIgnoreCase("none"))
                    listType = 0;
            }
            device.beginListItem(false, listType, this.hashCode());
        }

        // List markers
		if (getParent() != null && getParent().getType() == OL)
		{
            // Numbered marker for an item of an OL, computed from listIndex in the same way the
            // screen painter below computes it.
            if (getType() == LI && newListItem == false)
            {
				int nestedLevel = -1;
				String listStyle = getStringProperty("list-style-type", (String) null, false);
				if (listStyle == null)
					listStyle = getParent().getStringProperty("list-style-type", "1", false);
				// Counts OL and UL ancestors in an unbroken chain of LI, OL and UL, starting from
				// -1: an item of a top-level list gets 0, an item of a list nested in an item gets
				// 1.
				for (ElementStyle el = getParent(); el != null; el = el.getParent())
				{
					ElementType t = el.getType();
					if (t != LI && t != OL && t != UL)
						break;
					if (t == UL || t == OL)
						nestedLevel++;
				}
				// Decimal by default: listIndex 2 gives "3."; the item's own list-style-type wins
				// over the parent's, which defaults to "1".
				String textOl = "" + (listIndex + 1) + ".";

				//Alphabetic
				if (listStyle.equals("a") || listStyle.equals("lower-alpha"))
					textOl = "" + (char)(97 + listIndex) + "."; //a,b,c
				else
				if (listStyle.equals("A") || listStyle.equals("upper-alpha"))
					textOl = "" + (char)(65 + listIndex) + "."; //A,B,C
				else
				//ROMAN
				if (listStyle.equals("i") || listStyle.equals("lower-roman"))
				{
					// RomanNumeral throws NumberFormatException when listIndex + 1 is outside 1 to
					// 3999; index 3 gives "iv.".
					RomanNumeral rm = new RomanNumeral(listIndex + 1);
					textOl = rm.toString().toLowerCase() + ".";
				}
				else
				if (listStyle.equals("I") || listStyle.equals("upper-roman"))
				{
					RomanNumeral rm = new RomanNumeral(listIndex + 1);
					textOl = rm.toString() + ".";
				}
				else if (listStyle.equalsIgnoreCase("none"))
					textOl = "";
        
				// The parent's hashCode links this marker to the list opened by that OL's
				// beginListItem.
				device.addListMarker(nestedLevel, true, textOl, getParent().hashCode());
				newListItem = true;
            }
		}
        else
		if ((getType() == LI || getType() == DD || getType() == DT) && newListItem == false)
		{
            // Items of other lists, DD and DT get an unnumbered marker; the level counts UL, OL,
            // DIR and MENU ancestors in an unbroken chain of LI, OL, UL, DIR and MENU.
            int nestedLevel = -1;
            for (ElementStyle el = getParent(); el != null; el = el.getParent())
            {
                ElementType t = el.getType();
                if (t != LI && t != OL && t != UL && t != DIR && t != MENU)
                    break;
                if (t == UL || t == OL || t == DIR || t == MENU || t == DT)
                    nestedLevel++;
            }
			
			device.addListMarker(nestedLevel, false, null, getParent().hashCode());
			newListItem = true;
		}

        // Paint children
		for (int i = 0; i < childCount(); i++)
		{
			// Children paint in document order into the same sink, with the offsets computed by
			// paint.
			ElementStyle es = childAt(i);

            if (es instanceof DotsElement)
            {
                // A BR becomes a sink newline instead of painting.
                if (es.getType() == BR)
                {
                    device.newLine();
                    continue;
                }
                // Skip blank text directly inside a list, and a trailing single space
                if ((getType() == OL || getType() == UL) && es instanceof LineBreaker && "".equals(((LineBreaker)es).getText().trim())
                        || i == childCount() - 1 && es instanceof LineBreaker && " ".equals(((LineBreaker)es).getText()))
                    continue;
            }
		    // Whitespace-only text directly inside OL or UL, and a last child that is exactly one
		    // space, have been dropped above.
		    es.paint(offsetX, offsetY, drawingRect, g);
		}

        // Closes in the reverse of the opening order: list item, then block, then cell.
        if (getType() != HTML && getType() != BODY)
        {
        	if (newListItem)
        	{
        		// The last child that is not a DotsElement decides whether the item ends with a
        		// nested list; it is the only child inspected.
        		boolean lastNested = false;
	            for (int i = childCount() - 1; i >= 0; i--)
	            {
	                ElementStyle es = childAt(i);
	                if (es instanceof DotsElement)
	                    continue;
	                
	                if (es.getType() == OL || es.getType() == UL || es.getType() == DIR || es.getType() == MENU)
	                	lastNested = true;
	                break;
	            }
        		device.endListItem(align, lastNested);
        	}
            if (newBlock)
            {
                if (getParent() instanceof CellElement && ((ContainerElement)getParent()).isLastChild(this) && newCell)
                {
                  device.endInlineBox();
                }
                else
                    device.endBlock();
            }
            if (newCell)
                device.endCell(false);
        }
	}
	
    public int getFirstLineTop()
    {
        // Node index of the first view in childBoxes, or 0 when layout produced none or has not
        // run.
        if (childBoxes == null || childBoxes.isEmpty())
            return 0;

        return ((BaseView)childBoxes.get(0)).getNodeIndex();
    }

    public int getLastLineY()
    {
        if (childBoxes == null || childBoxes.isEmpty())
            return getBoxHeight();

        BaseView last = (BaseView)childBoxes.get(childBoxes.size() - 1);
        // Measured up from the stored height: example, height 120 and a last view of outer height
        // 20 with node index 15 give 120 - (20 - 15) = 115.
        return getOffsetX() - (last.getOuterHeight() - last.getNodeIndex());
    }

	/**
	 * Translates to the content origin in two steps, diverts to paintPdf for an RtfSink, and
	 * otherwise paints in a fixed order: clip, bookmarks and destinations, background, overflow
	 * clip, rotation, floats, regular views with list markers, transform restore, legend and
	 * borders, layer 1 and 2 views, then the clip restore. Borders are drawn before the layer
	 * views unless overflow is hidden, in which case they come after.
	 */
	public void paint(int x0, int y0, Rectangle drawingRect, Graphics g)
	{
        // display:none paints nothing, descendants included.
        if (isDisplayNone())
            return;

        x0 += getContentLeft();
        y0 += getPaddingTopAll();

        // Page break marks use the y past margin and border, before padding and top inset are
        // added.
        paintPdfPrelude(y0, drawingRect, g, 0);

        x0 += getPaddingLeft();
        y0 += getTopInset();
        
        // The RtfSink path returns here, so clipping, bookmarks, backgrounds and list drawing
        // below never run for it.
        if (g instanceof RtfSink)
        {
            paintPdf(x0, y0, drawingRect, g);
            return;
        }

        // Clipping
        Shape oldClip;
        oldClip = g.getClip();
        boolean clipChanged = false;
        // Absolutely positioned blocks (mode 1) first move to their computed left and top; the
        // clip property is then parsed against a corner found by subtracting border, margin and
        // padding from that position.
        if (getPositionMode() == 1)
        {
            x0 = computeLeft(x0);
            y0 = computeTop(y0);

            String clip = getStringProperty("clip", (String) null, false);
            if (clip != null)
            {
                Rectangle clipRect = parseBox(
                        x0 - getBorderLeft() - getMarginLeft() - getContentLeftOuter(),
                        y0 - getPaddingTop() - getMarginTop() - getBorderTop(),
                        clip);
                // parseBox may return null, in which case the clip is neither changed nor restored
                // at the end.
                if (clipRect != null)
                {
                    g.setClip(clipRect);
                    clipChanged = true;
                }
            }
        }

        // Create bookmarks
		if (getDocument().isPdfGeneration())
		{
            // Heading levels are computed only when bookmarks come from headings or a TOC table
            // exists; H1 to H6 map to 1 to 6 and other types stay -1 and are skipped. The
            // PD4Device casts below require g to be one whenever isPdfGeneration is true.
            if (getDocument().isGenerateBookmarksFromHeadings() || getDocument().getTocTable() != null)
			{
				int bookmarkLevel = -1;
				if (getType() == H1)
					bookmarkLevel = 1;
				else
				if (getType() == H2)
					bookmarkLevel = 2;
				else
				if (getType() == H3)
					bookmarkLevel = 3;
				else
				if (getType() == H4)
                    bookmarkLevel = 4;
				else
				if (getType() == H5)
					bookmarkLevel = 5;
				else
				if (getType() == H6)
					bookmarkLevel = 6;
				if (bookmarkLevel > 0)
				{
					if (getDocument().isGenerateBookmarksFromHeadings())
					{
                        // Visibility defaults to show; only hidden, in any case, keeps the heading
                        // out of the outline, and the entry's text is the trimmed text content.
                        String value = getStringProperty("pd4ml-bookmark-visibility", "show", false);
                        if(!"hidden".equalsIgnoreCase(value))
                        {
                            String text = this.getTextContent();
                            ((PD4Device) g).addBookmark(y0, bookmarkLevel, text.trim(), this.hashCode());
                        }
					}
					// A destination named by the bookmark key is added only when a TOC table
					// exists, giving TOC links a target at this y.
					String bookmarkKey = getBookmarkKey();
					if (null != getDocument().getTocTable() && bookmarkKey != null)
                        ((PD4Device) g).addDestination(y0, bookmarkKey);
                    
					// When fitsTheCurrentPage accepts y0 and the block height, a TOC entry still
					// holding the placeholder ### gets the page number; an entry already filled is
					// left alone, so the first qualifying paint decides it.
					if (getDocument().isTocDefined() && bookmarkKey != null && ((PD4Device) g).fitsTheCurrentPage(y0, this.getOffsetX()))
					{
						//check if bookmarkKey was defined in TOC
						LineBreaker lb = getDocument().getTocPageEntry(bookmarkKey);
						if (lb != null && lb.getText().equals("###"))
						{
							int currPageNum = ((PD4Device) g).getCurrentPageNumber();
                            // The correction is added to the device page: page 3 with correction
                            // -1 writes "2".
                            lb.setText("" + (currPageNum + getDocument().getTocPageNumberCorrection()));
						}
					}
				}
			}
		}

        // Independent of headings: with ids used as destinations and hyperlinks enabled, any
        // element with an id becomes a named destination at y0.
        if (getDocument().isPdfGeneration() && getDocument().useIdsAsDestinations() && !this.getDocument().isDisableHyperlinks()) 
        {
            String bookmarkKey = getId();
            if (bookmarkKey != null)
                ((PD4Device) g).addDestination(y0, bookmarkKey);
        }

        // Overflow
        overflowSegment = paintBackground(x0, y0, g, contentWidth, overflowSegment, overflowPending);
        // A null result sets overflowPending, which the next paint passes back to paintBackground.
        if(overflowSegment == null)
        		overflowPending = true;
        
        boolean overflow = false;
        // The clip covers the outer width and the padded box height from the padding-box top
        // shifted by contentOffset; overflow = true moves the border painting after the layer
        // views and restores the clip at the end.
        if ("hidden".equalsIgnoreCase(getStringProperty("overflow", "visible", false)))
        {
        		g.setClip(x0 - getBorderLeft(), y0 - getPaddingTop() + contentOffset, getOuterWidth(), getBoxHeight());
            overflow = true;
        }

        // Rotation
        AffineTransform transform = null;
        // Only the outermost rotated block rotates; a rotated child of a rotated parent skips
        // this. The cast assumes the parent is a BoxElement, so a rotated block needs a parent.
        if (isRotated() && !((BoxElement)getParent()).isRotated())
        {
            if (!getDocument().isPdfGeneration())
            {
            	if (!PD4Device.isVersionOlder14())
            	{	
	                Graphics2D g2 = (Graphics2D)g;
	    			transform = g2.getTransform();
	
	    			// The transform replaces the current one rather than adding to it: it maps
	    			// (x0, y0) to (x0 + inner width, y0) and turns everything else a quarter turn
	    			// around that point; the saved transform is put back after the views.
	    			AffineTransform AT = new AffineTransform();
	    			AT.setToTranslation(x0 + getOffsetY(), y0);
	    			AT.rotate(Math.PI/2);
	    			AT.translate(-x0, -y0);
	    			g2.setTransform(AT);
            	}	
            }
            else
            {
                PD4Device device = (PD4Device)g;
                // For PDF the device's CTM takes a quarter turn at the content origin, undone
                // later by restoreContext.
                device.updateCTM(0.0, 1.0, -1.0, 0.0, x0, y0, getOffsetY());
            }
        }

        // childY0 is the y every child view is painted from; contentOffset shifts all of them
        // together.
        int childY0 = y0 + contentOffset;
        // Children of OL or UL set the graphics font to their own before painting, so the marker
        // drawn after the first view uses this item's font; on screen the bold and italic flags
        // are reapplied through deriveFont.
        if (getParent() != null && (getParent().getType()==OL || getParent().getType()==UL))
        {
        	initFont(null);
        	if (getDocument().isPdfGeneration())
				((PD4Device) g).setFont(fontMetrics);
			else
			{
				Font font = fontMetrics.getFont();
				// font style
				int style = Font.PLAIN;
				if (fontMetrics.isBold()) style |= Font.BOLD;
				if (fontMetrics.isItalic()) style |= Font.ITALIC;
				g.setFont(font.deriveFont(style));
			}
        }
        
        if (childBoxes != null)
        {
            // Floats go first, they are behind the inline text
        	if (floatManager != null)
                floatManager.paint(x0, childY0, drawingRect, g);

            // counter lets only the first painted view get a marker: the counter++ == 0 test is
            // true once, and only counts when the type test before it passes.
            int counter = 0;
            Iterator it = childBoxes.iterator();
            while (it.hasNext())
            {
                BaseView bw = (BaseView)it.next();
                
                // Layers 1 and 2 are painted after the regular content
                if (bw.getLayer() == 1 || bw.getLayer() == 2)
                    continue;
                    
                // Footnotes are registered once it is known on which page they are printed
                if(bw instanceof FootnoteView && getDocument().isPdfGeneration() && !getDocument().isFootnoteGeneration())
                {
                    ((FootnoteView) bw).setPageNumber(((PD4Device) g).getCurrentPageNumber()-1);
                    // Registered with the device's current page minus one, and only while
                    // footnotes are not themselves being generated.
                    this.getDocument().addFootnote((FootnoteView) bw);
                }
                
                // Skip views outside of the drawing area (except layer 3)
                if (bw.getLayer() != 3)
                {
                    // Views are expected in top-to-bottom order: one ending more than 2 units
                    // above the drawing area is skipped, and the first starting more than 2 below
                    // it ends the loop, so no later view or marker is painted. Layer 3 views are
                    // painted regardless.
                    if (bw.getAbsoluteBottom(childY0) + 2 < drawingRect.getY())
                        continue;
                    if (bw.getAbsoluteTop(childY0) - 2 > drawingRect.getY() + drawingRect.getHeight())
                        break;
                }

                // A null Graphics only prints each view's description to standard output.
                if (g == null)
                {
                    System.out.println(bw.toString());
                    continue;
                }

                bw.paint(x0, childY0, drawingRect, g);

                // Paint bullets...
                boolean isUlMenuDir = "list-item".equals(getStringProperty("display", (String) null, false));
                // Right-to-left: markers sit to the right of the content, relative to x0 plus the
                // inner width plus the parent's right padding; the parent is cast to BlockElement.
                if(isRtl())
                {
                    if (getParent() != null && getParent().getType() == OL)
                    {
                        if (getType() == LI && counter++ == 0)
                        {
                            g.setColor(getColorProperty("color",
                                    java.awt.Color.black, true));
                            // The first view's node index gives the marker baseline; a negative
                            // one falls back to the font baseline computed for this block's line
                            // height, and 1 is added either way.
                            int nodeIndex = bw.getNodeIndex();
                            if (nodeIndex < 0)
                            {
                                int lineHeight = getLineHeight();
                                int fitLineHeight = getOuterHeight();
                                nodeIndex = LineBreaker.computeLineHeight(fontMetrics, lineHeight, fitLineHeight);
                            }

                            nodeIndex++;
          
                            String listStyle = getStringProperty("list-style-type", (String) null, false);
                            if (listStyle == null)
                                listStyle = getParent().getStringProperty("list-style-type", "1", false);
                            // Numbers are written with the dot first, so listIndex 2 gives ".3",
                            // and the text ends 10 units before the parent's right padding edge
                            // after subtracting its width.
                            String textOl = "." + (listIndex + 1);
                            //Alphabetic
                            boolean noNumbers = false;
                            if (listStyle.equals("a") || listStyle.equals("lower-alpha"))
                                textOl = "." + (char) (97 + listIndex); //a,b,c
                            else
                            if (listStyle.equals("A") || listStyle.equals("upper-alpha"))
                                textOl = "." + (char) (65 + listIndex); //A,B,C
                            else
                            //ROMAN
                            if (listStyle.equals("i") || listStyle.equals("lower-roman"))
                            {
                                RomanNumeral rm = new RomanNumeral(listIndex + 1);
                                textOl = "." + rm.toString().toLowerCase();
                            }
                            else
                            if (listStyle.equals("I") || listStyle.equals("upper-roman"))
                            {
                                RomanNumeral rm = new RomanNumeral(listIndex + 1);
                                textOl = "." + rm.toString();
                            }
                            else if (listStyle.equalsIgnoreCase("none"))
                                noNumbers = true;
                            if (noNumbers == false)
                            {
                                // Width measured with this item's font metrics, the same metrics
                                // set on the graphics above.
                                int tw = fontMetrics.stringWidth(textOl);
                                g.drawString(textOl,
                                        x0 + getOffsetY() + ((BlockElement) getParent()).getRightOffsetBase() - tw - 10,
                                        childY0 + nodeIndex);
                            }
                        }
                    }
                    else
                    if ((getType() == LI || isUlMenuDir) && counter++ == 0)
                    {
                        g.setColor(getColorProperty("color",
                                java.awt.Color.black, true));

                        int nodeIndex = bw.getNodeIndex();
                        if (nodeIndex < 0)
                        {
                            int lineHeight = getLineHeight();
                            int fitLineHeight = getOuterHeight();
                            nodeIndex = LineBreaker.computeLineHeight(fontMetrics, lineHeight, fitLineHeight);
                        }

                        nodeIndex++;
                        // With no list-style-type on the item or its parent, the kind comes from
                        // depth: -1 plus one per OL or UL ancestor in the LI/OL/UL chain, so a
                        // top-level list gives 0 (filled circle), one nested level 1 (outline
                        // circle), deeper 2 or more (filled square). disc, circle and square set
                        // 0, 1 and 2 directly; none, -1 and unknown styles draw nothing.
                        int bulletKind = -1;
                        String listStyle = getStringProperty("list-style-type", (String) null, false);
                        if (listStyle == null && getParent() != null)
                            listStyle = getParent().getStringProperty("list-style-type", (String) null, false);
                        if (isUlMenuDir && listStyle == null)
                            listStyle = "disc";
            
                        boolean noBullets = false;
            
                        // Gives level of nesting
                        if (listStyle == null)
                        {
                            for (ElementStyle el = getParent(); el != null; el = el.getParent())
                            {
                                ElementType t = el.getType();
                                if (t == LI || t == OL || t == UL)
                                {
                                    if (t == UL || t == OL)
                                        bulletKind++;
                                } else
                                    break;
                            }
                        } else
                        if (listStyle.equalsIgnoreCase("disc"))
                            bulletKind = 0;
                        else
                        if (listStyle.equalsIgnoreCase("circle"))
                            bulletKind = 1;
                        else
                        if (listStyle.equalsIgnoreCase("square"))
                            bulletKind = 2;
                        else
                        if (listStyle.equalsIgnoreCase("none"))
                            noBullets = true;
            
                      if (noBullets == false)
                        {
                          if (bulletKind == 0)
                          {
                              // Each bullet is a 4 by 4 shape whose right edge is 10 units before
                              // the marker edge and whose bottom is 3 units above the baseline.
                              g.fillOval(x0 + getOffsetY() + ((BlockElement) getParent()).getRightOffsetBase() - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                          } else if (bulletKind == 1)
                              g.drawOval(x0 + getOffsetY() + ((BlockElement) getParent()).getRightOffsetBase() - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                          else if (bulletKind > 1)
                              g.fillRect(x0 + getOffsetY() + ((BlockElement) getParent()).getRightOffsetBase() - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                        }
                    }
                }
                else
                {
                	// Left-to-right: markers are drawn to the left of x0, the item's content edge.
                	if (getParent() != null && getParent().getType() == OL)
                    {
                        if (getType() == LI && counter++ == 0)
                        {
                            g.setColor(getColorProperty("color",
                                    java.awt.Color.black, true));

                            // Same baseline choice as the right-to-left branch: node index, or the
                            // computed font baseline when negative, plus 1.
                            int nodeIndex = bw.getNodeIndex();
                            if (nodeIndex < 0)
                            {
                                int lineHeight = getLineHeight();
                                int fitLineHeight = getOuterHeight();
                                nodeIndex = LineBreaker.computeLineHeight(fontMetrics, lineHeight, fitLineHeight);
                            }

                            nodeIndex++;
                            String listStyle = getStringProperty("list-style-type", (String) null, false);
                            if (listStyle == null)
                                listStyle = getParent().getStringProperty("list-style-type", "1", false);
                            // Decimal by default with the dot after, as in paintPdf: listIndex 0
                            // gives "1.".
                            String textOl = "" + (listIndex + 1) + ".";
                            //Alphabetic
                            boolean noNumbers = false;
                            if (listStyle.equals("a") || listStyle.equals("lower-alpha"))
                                textOl = "" + (char)(97 + listIndex) + "."; //a,b,c
                            else
                            if (listStyle.equals("A") || listStyle.equals("upper-alpha"))
                                textOl = "" + (char)(65 + listIndex) + "."; //A,B,C
                            else
                            //ROMAN
                            if (listStyle.equals("i") || listStyle.equals("lower-roman"))
                            {
                                RomanNumeral rm = new RomanNumeral(listIndex + 1);
                                textOl = rm.toString().toLowerCase() + ".";
                            }
                            else
                            if (listStyle.equals("I") || listStyle.equals("upper-roman"))
                            {
                                RomanNumeral rm = new RomanNumeral(listIndex + 1);
                                textOl = rm.toString() + ".";
                            }
                            else if (listStyle.equalsIgnoreCase("none"))
                                noNumbers = true;
                            if (noNumbers == false)
                            {
                                // The number ends 10 units left of x0: a 12-unit-wide "3." starts
                                // at x0 - 22.
                                g.drawString(textOl,
                                        x0 - 10 - fontMetrics.stringWidth(textOl),
                                        childY0 + nodeIndex);
                            }
                        }
                    }
                    else
                    if ((getType() == LI || isUlMenuDir) && counter++ == 0)
                    {
                        g.setColor(getColorProperty("color",
                                java.awt.Color.black, true));

                        int nodeIndex = bw.getNodeIndex();
                        if (nodeIndex < 0)
                        {
                            int lineHeight = getLineHeight();
                            int fitLineHeight = getOuterHeight();
                            nodeIndex = LineBreaker.computeLineHeight(fontMetrics, lineHeight, fitLineHeight);
                        }

                        nodeIndex++;
                        // Same depth and style rules as the right-to-left branch; only the x
                        // position differs.
                        int bulletKind = -1;
                        String listStyle = getStringProperty("list-style-type", (String) null, false);
                        if (listStyle == null && getParent() != null)
                            listStyle = getParent().getStringProperty("list-style-type", (String) null, false);
                        if (isUlMenuDir && listStyle == null)
                            listStyle = "disc";

                        boolean noBullets = false;

                        // Gives level of nesting
                        if (listStyle == null)
                        {
                            for (ElementStyle el = getParent(); el != null; el = el.getParent())
                            {
                                ElementType t = el.getType();
                                if (t == LI || t == OL || t == UL)
                                {
                                    if (t == UL || t == OL)
                                        bulletKind++;
                                } else
                                    break;
                            }
                        } else
                        if (listStyle.equalsIgnoreCase("disc"))
                            bulletKind = 0;
                        else
                        if (listStyle.equalsIgnoreCase("circle"))
                            bulletKind = 1;
                        else
                        if (listStyle.equalsIgnoreCase("square"))
                            bulletKind = 2;
                        else
                        if (listStyle.equalsIgnoreCase("none"))
                            noBullets = true;

                      if (noBullets == false)
                        {
                          if (bulletKind == 0)
                          {
                              // Bullet spans x0 - 14 to x0 - 10 horizontally and childY0 +
                              // nodeIndex - 7 to - 3 vertically.
                              g.fillOval(x0 - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                          } else if (bulletKind == 1)
                              g.drawOval(x0 - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                          else if (bulletKind > 1)
                              g.fillRect(x0 - 10 - 4, childY0 + nodeIndex - 3 - 4, 4, 4);
                        }
                    }
            	}
            }
        }

        // Rotation
        if (isRotated() && !((BoxElement)getParent()).isRotated())
        {
            // Mirrors the rotation setup; on screen a transform is restored only where one was
            // saved, i.e. unless PD4Device.isVersionOlder14() reports true.
            if (!getDocument().isPdfGeneration())
            {
            	if (!PD4Device.isVersionOlder14())
            	{
	    			((Graphics2D)g).setTransform(transform);
            	}	
            }
            else
            {
                PD4Device device = (PD4Device)g;
        		device.restoreContext();
            }
        }

        // Legend state stays null unless this is a FIELDSET with a LEGEND child, and only the
        // first LEGEND is used.
        int fieldsetBottomGap = 0;
        String legendText = null;
        BlockElement legendElement = null;
        Color color = null;
        // Half the line height, passed to paintFloats as the left position of the legend gap and
        // used for the legend x.
        int ww = getLineHeight() / 2;
        
        // FieldSet
        if(getType() == FIELDSET)
        		for (int i = 0; i < childCount(); i++)
            {
                ElementStyle es = childAt(i);
                if (es.getType() == LEGEND)
                {
                		legendText = ((BlockElement)es).getTextContent();
                		legendElement = (BlockElement)es;
                		// The legend's own color property, not inherited, with a fixed default
                		// color when unset.
                		color = es.getColorProperty("color", new Color(0, 70, 213), false);
                    break;
                }
            }
        
        if (legendText != null && legendElement != null)
    		{
        		if (legendElement.fontMetrics == null)
                legendElement.initFont(null);
            // Gap width is the legend text width plus 7, e.g. 80 units of text give 87; the
            // legend's font is initialized first if needed.
            fieldsetBottomGap = (int) legendElement.fontMetrics.measureWidth(legendText) + 7;
    		}
        //TD and TH must be drawn on before div overflow code
        if (getType() != TD && getType() != TH && overflow == false)
            paintFloats(x0, childY0 - contentOffset, g, contentWidth, fieldsetBottomGap, ww);

        // FieldSet Header
        if (legendText != null && legendElement != null)
		{
            g.setColor(color);
            if (getDocument().isPdfGeneration())
                ((PD4Device) g).setFont(legendElement.fontMetrics);
            else
                g.setFont(legendElement.fontMetrics.getFont());
            // x is x0 + ww - marginLeft + 4; y starts at childY0, moves up by the top margin and
            // half the top padding, and down by (int)(lineHeight * 0.67 / 2), which is 6 for a
            // line height of 20.
            g.drawString(legendText, x0 + ww - getMarginLeft() + 4, childY0 - getMarginTop() - getPaddingTop() / 2 + (int) (getLineHeight() * 0.67 / 2.0));
		}

        // Paint views of layers 1 and 2
        if (childBoxes != null)
        {
            Iterator it = childBoxes.iterator();
            // Layer 1 and 2 views ignore the vertical drawing range: the caller's drawingRect is
            // opened to 0..Integer.MAX_VALUE during this loop and restored after it.
            int savedClipY = drawingRect.y;
            int savedClipH = drawingRect.height;
            drawingRect.y = 0;
            drawingRect.height = Integer.MAX_VALUE;
            while (it.hasNext())
            {
                BaseView bw = (BaseView)it.next();
                if (bw.getLayer() != 1 && bw.getLayer() != 2)
                	continue;

                if (g == null)
                    System.out.println(bw.toString());
                else
                {
					// In the main PDF flow, outside header/footer generation and legacy mode, each
					// layer 1 view switches the device into absolute address space for its own
					// paint and back right after.
					if (bw.getLayer() == 1 && getDocument().isPdfGeneration() && !getDocument().isHeaderfooterGeneration() && !getDocument().isLegacyAbsoluteAddressSpace())
					    ((PD4Device) g).absoluteAddressSpace(true);
                    
                    bw.paint(x0, childY0, drawingRect, g);

                    if (bw.getLayer() == 1 && getDocument().isPdfGeneration() && !getDocument().isHeaderfooterGeneration() && !getDocument().isLegacyAbsoluteAddressSpace())
                        ((PD4Device) g).absoluteAddressSpace(false);
                }
            }
            drawingRect.y = savedClipY;
            drawingRect.height = savedClipH;
        }

        //TD and TH must be drawn on before div overflow code
        if (getType() != TD && getType() != TH && overflow == true)
            paintFloats(x0, childY0 - contentOffset, g, contentWidth, fieldsetBottomGap, ww);
        
        // Restores the clip saved at entry if overflow or the clip property changed it.
        if (overflow == true || clipChanged == true)
            g.setClip(oldClip);
	}

    /**
     * Concatenates the trimmed text of LineBreaker children and, recursively, of block children,
     * joined by single spaces; other children contribute nothing. Text " Intro " followed by a
     * block holding "Part" yields "Intro Part", and a block without text yields "".
     */
    public String getTextContent()
	{
    		String txtContent = "";
    		for (int i = 0; i < childCount(); i++)
    		{
        		ElementStyle es = childAt(i);
        		if (es instanceof LineBreaker)
        			txtContent += ((LineBreaker)es).getText().trim() + " ";
        		if (es instanceof BlockElement)
        			txtContent += ((BlockElement)es).getTextContent() + " ";
    		}
    		return txtContent.trim();
	}

	/**
	 * Calculate area needed to display element.
	 * 
	 * @param availableSpace
	 *            a space available to display element (may be smaller than
	 *            required)
	 * @param level
	 *            depth level of element within tree
	 */
	public void layout(ClipRectangle availableSpace, int level)
	{
		// Collects descriptions of the text items laid out until it reaches 256 characters, so the
		// catch block can print them alongside this element.
		String debugSt = "";
        // A rotated block lays out in swapped space: the available height becomes the width
        // children fill. The caller's ClipRectangle is changed in place here and again by setX and
        // setWidth below.
        if (isRotated())
        {
            // Width and height are switched
            int swap = availableSpace.getHeight();
            availableSpace.setHeight(availableSpace.getWidth());
            availableSpace.setWidth(swap);
        }

        try
        {

            // childBoxes is created or emptied only when there are children; a block never laid
            // out with children keeps it null, which isEmpty treats as empty.
            if (childCount() > 0)
            {
                if (childBoxes == null)
                    childBoxes = new ArrayList();
                else
                    childBoxes.clear();
            }

            // A fitted table cell keeps its width
            if (! (getType() == TD || getType() == TH) || ((CellElement) this).isFitWidth() == false)
                resetWidth(false);
            // Per-layout state restarts: contentWidth 0, left offset and width -1, and the height
            // begins at the top border, padding and margin.
            contentWidth = 0;
            setLeftOffset(-1);
            setHeight(getBorderTop() + getPaddingTop() + getMarginTop());
            setWidth(-1);

            String whiteSpace = getWhiteSpace();
            // nowrap and pre keep text on one line and pre-wrap sets suppressLF for the line
            // boxes.
            boolean nowrap =
                    "nowrap".equalsIgnoreCase(whiteSpace)
                        || "pre".equalsIgnoreCase(whiteSpace);
            boolean suppressLF = "pre-wrap".equalsIgnoreCase(whiteSpace);

            // Inherited word-wrap:break-word turns nowrap off, even under pre.
            if ("break-word".equalsIgnoreCase(getStringProperty("word-wrap", (String)null, true)))
            {
                //This forces the element to break line on word, not on one letter
                nowrap = false;
            }

            this.floated = false;
            // The parent's float widths at this block's y, without the 3-unit gap; they are taken
            // before floated can change.
            int leftOffset = getLeftOffset(availableSpace.getY());
            int rightOffset = getRightOffset(availableSpace.getY());

            // Table cells get their width from the table
            if (!(this instanceof CellElement))
            {
                // Non-cells resolve the width property against the available width; -1 means unset
                // and keeps the full width. An explicit width marks the block floated, so its
                // lines start without the parent's float offsets, and fixes contentWidth.
                int maxWidth = availableSpace.getWidth();
                int promoredWidth = getIntPropertyMin("width", maxWidth, -1);
                if(promoredWidth < 0)
                		promoredWidth = maxWidth;
                else
                {
                	  String float_ = getStringProperty("float", (String)null, false);
                	  // A percentage width on a right float is one unit narrower.
                	  if(attributes.get("width") instanceof CssValue.Percentage && "right".equalsIgnoreCase(float_))
                		    promoredWidth--;
                	  this.floated = true;
	                  // border-box subtracts getHorizontalInsets and adds the margins back: width
	                  // 200 with insets 60 and margins 10 each gives 160.
	                  if(getSizingMode() != 0)
	                	  contentWidth = promoredWidth - getHorizontalInsets() + getMarginLeft() + getMarginRight();
	                  else
	                	  contentWidth = promoredWidth;
	                  // x moves past a left float plus a 3-unit gap; with no left float it becomes
	                  // 0.
	                  availableSpace.setX(leftOffset + (leftOffset == 0 ? 0 : 3));
                }
                // The resolved width is what layoutContent then uses as the available width.
                availableSpace.setWidth(promoredWidth);
            }
            String float_ = getStringProperty("float", (String)null, false);
            // left and right floats also start their lines without the parent's float offsets.
            if (float_ != null && ("left".equalsIgnoreCase(float_) || "right".equalsIgnoreCase(float_)))
                this.floated = true;
                
            layoutContent(availableSpace);
            
            // Fieldsets
            if(getType() == FIELDSET)
            {
	            	 // A FIELDSET with a LEGEND widens itself to at least the legend text width
	            	 // plus 7 plus one line height, measured with the fieldset's own font.
	            	 String legendText = null;
	            	 // 1st: measure legend
	            	 for (int i = 0; i < childCount(); i++)
	                 {
	                     ElementStyle es = childAt(i);
	                     if (es.getType() == LEGEND)
	                     {
	                    		legendText = ((BlockElement)es).getTextContent();
	                        break;
	                     }
	                 }
	            	 // 2. Setting width
	                if(legendText != null)
	                {
	                    if (fontMetrics == null)
	                        initFont(null);
	                    // Example: legend text 80 wide with line height 20 gives 107.
	                    int textWidth = (int) fontMetrics.measureWidth(legendText) + 7 + getLineHeight();
	                    if(getOffsetY() < textWidth)
	                    	setWidth(textWidth);
	                }
            }
                
            // rect is reused for every child's layout bounds, so each use sets all four values
            // first.
            LayoutRect rect = new LayoutRect(0, 0, 0, 0);
            int contentHeight = 0;

            if (childCount() > 0)
            {
                int y = 0;
                // y runs down the content from 0; floated blocks start lines at the left edge,
                // others past the parent's floats plus a 3-unit gap.
                int xUsed = floated ? 0 : leftOffset;
                int rightUsed = floated ? 0 : rightOffset;

                // A new FloatManager per layout, sized to the inner width; it is dropped at the
                // end if no float was added.
                floatManager = new FloatManager(this, getOffsetY());

                // A first line is flagged as inset when either side, gap included, exceeds 3.
                int lineLeft = xUsed + (xUsed > 0 ? 3 : 0);
                int lineRight = rightUsed + (rightUsed > 0 ? 3 : 0);
                LineBox line = new LineBox(this, null,
                                                lineLeft,
                                                y,
                                                Math.max(0, getOffsetY() - lineRight - lineLeft),
                                                lineLeft > 3 || lineRight > 3);
                // Each fresh line starts with a pending break, the state under which a blank line
                // covered by floats is pushed below them.
                line.setPendingBreak(true);
                // Process children
                for (int childIx = 0; childIx < childCount(); childIx++)
                {
                    ElementStyle es = childAt(childIx);

                    // ignore display property of floated and absolutely positioned children
                    String display = es.getStringProperty("display", (String)null, false);
                    String childFloat = es.getStringProperty("float", (String) null, false);
                    // Floated and absolutely positioned children ignore their display value; the
                    // cast requires every child to be a BoxElement.
                    if(childFloat != null || ((BoxElement)es).getPositionMode() == 1)
                    		display = null;
                    	
                    // Text children are poured into the current line; see the flush loop below for
                    // how long text wraps.
                    if (es instanceof LineBreaker)
                    {
                        int x = 0;
                        if (getDocument().getProgressMeter() != null)
                            getDocument().getProgressMeter().update(40, null);

                        int spaceWidth = 0;
                        // For breakable, non-collapsed text, the following text items are scanned
                        // up to the first with a non-negative space width; negative widths count
                        // as positive amounts along the way. Example: next items report -3 and
                        // then 4, giving 3 + 4 = 7. Collapsed or no-break text gets 0.
                        if (((LineBreaker) es).isCollapsed() == false && ((LineBreaker) es).isNoBreak() == false)
                        {
                            // Sum up the space widths of the following text up to the next word
                            for (int ix1 = childIx + 1; ix1 < childCount(); ix1++)
                            {
                                ElementStyle es1 = childAt(ix1);
                                if (es1 instanceof LineBreaker == false)
                                    break;
                                int spaceWidthIx1 = ((LineBreaker) es1).getSpaceWidth();
                                if (spaceWidthIx1 >= 0)
                                {
                                    spaceWidth += spaceWidthIx1;
                                    break;
                                } else
                                    spaceWidth -= spaceWidthIx1;
                            }
                        }
                        ((LineBreaker) es).setTrailingSpace(spaceWidth);
                        // Only the first text items are described, until the debug string reaches
                        // 256 characters.
                        if(debugSt.length() < 256)
                          	debugSt += ((LineBreaker) es).toString() + "\n";
                        
                        // Line is covered by floats, move it below them
                        if (line.isPendingBreak() && floatManager != null && floatManager.overlaps(line)
                          && line.isBlank())
                        {
                            // Closes the blank line and starts new lines at the next float-fitted
                            // y, each probe one outer height tall (at least 1), until a line has
                            // width left or the block has no width; the last line keeps the
                            // pending break.
                            int nextY = closeLine(y, line);
                            while (true)
                            {
                                line = startNewLine(nextY, line);
                                y = nextY;
                                int ascentSpace = getOuterHeight();
                                if (ascentSpace == 0)
                                    ascentSpace = 1;
                                nextY = floatManager.fitFloats(nextY, nextY + ascentSpace);
                                if (getOffsetY() <= 0 || line.getRemainingWidth() != 0)
                                {
                                    line.setPendingBreak(true);
                                    break;
                                }
                            }
                        }
                        // Lines are flushed while addBox returns a non-negative offset
                        while ((x = line.addBox(x, (LineBreaker) es, nowrap, suppressLF)) >= 0)
                        {
                            y = closeLine(y, line);
                            line = startNewLine(y, line);
                        }
                    } 
                    else if (es instanceof ImageElement)
                    {
                        // Images float left or right by their align attribute or float property,
                        // going to the float manager instead of the line; other images stay
                        // inline.
                        String align = es.getStringProperty("align", "bottom", false);
                        if ("left".equalsIgnoreCase(align) || "left".equalsIgnoreCase(childFloat))
                        {
                            FloatView f = new FloatView(line, true);
                            f.setImage((ImageElement) es);
                            floatManager.addFloat(f);
                            
                            // floatManager.lowestY is compared to the inner width and replaces the
                            // width through setWidth when larger.
                            if(floatManager.lowestY > getOffsetY())
                            	setWidth(floatManager.lowestY);
                        } 
                        else if ("right".equalsIgnoreCase(align) || "right".equalsIgnoreCase(childFloat))
                        {
                            FloatView f = new FloatView(line, false);
                            f.setImage((ImageElement) es);
                            floatManager.addFloat(f);
                            
                            if(floatManager.lowestY > getOffsetY())
                            	setWidth(floatManager.lowestY);
                        } 
                        else
                        {
                            // A blank line overlapped by floats moves down to where placeFloat
                            // finds room for the element's outer box, keeping its pending break.
                            if (floatManager.overlaps(line) && line.isBlank())
                            {
                                boolean oldPending = line.isPendingBreak();
                                floatManager.attachLine(line);
                                y = Math.max(y, floatManager.placeFloat(y, y + es.getOuterHeight(), es.getOuterWidth()));
                                line = startNewLine(y, line);
                                if (oldPending)
                                		line.setPendingBreak(true);
                            } 
                            
                            // Absolutely positioned elements are ordered by z-index
                            if(((BoxElement)es).getPositionMode() == 1)
                            {
                                // Absolutely positioned images are laid out in an 8000 by 8000 box
                                // and inserted before the first view with a higher z-index, equal
                                // z-index going after; they take no room in the line.
                                LayoutRect posRect = new LayoutRect(0, 0, 8000, 8000);
                                PositionedView pv = new PositionedView(this, line);
                                pv.attachElement((ImageElement)es, posRect, level);
                                int pos = 0;
                                boolean done = false;
                                Iterator it1 = childBoxes.iterator();
                                while(it1.hasNext())
                                {
                                		BaseView ibv = (BaseView)it1.next();
                                		pos++;
                                        // pos counts views passed, so pos - 1 is the index of the
                                        // view with the higher z-index.
                                        if (pv.getZIndex() < ibv.getZIndex())
                                        {
                                        	childBoxes.add(pos - 1, pv);
                                        	done = true;
                                        	break;
                                        }
                                }
                                if(!done)
                                		childBoxes.add(pv);
                                continue;
                            } 

                            // The image gets the width between the float insets at y as extra
                            // space.
                            int xx = getLeftOffset(y);
                            int xr = getRightOffset(y);
                            ((BoxElement2) es).setExtraSpace(getOffsetY() - xx - xr);
                            // When the image does not fit, the line is closed: y advances by the
                            // line height (or the image's, if the line has none) only when the
                            // line has content, placeFloat may push it lower, and the image goes
                            // onto a fresh line.
                            if (line.addImage((ImageElement) es, nowrap, 0) == false)
                            {
                                floatManager.attachLine(line);
                                int lh = line.getOuterHeight();
                                if (lh == 0)
                                    lh = es.getOuterHeight();
                                if (line.isBlank() == false)
                                    y += lh;
                                y = Math.max(y, floatManager.placeFloat(y - lh, y, es.getOuterWidth()));
                                line = startNewLine(y, line);
                                line.addImage((ImageElement) es, nowrap, 0);
                            }
                        }
                    } 
                    else if (es instanceof SvgElement)
                    {
                        // SVG children are laid out between the floats at y with the height
                        // getOffsetX() - y, then added as inline blocks with the same float and
                        // wrap handling as images.
                        if (floatManager.overlaps(line) && line.isBlank())
                        {
                            boolean oldPending = line.isPendingBreak();
                            floatManager.attachLine(line);
                            y = Math.max(y, floatManager.placeFloat(y, y + es.getOuterHeight(), es.getOuterWidth()));
                            line = startNewLine(y, line);
                            if (oldPending)
                            		line.setPendingBreak(true);
                        }
                        
                        int xx = getLeftOffset(y);
                        int xr = getRightOffset(y);
                        // Bounds run from the left float inset to the right one at the current y.
                        rect.setBounds(xx, y, getOffsetY() - xx - xr, getOffsetX() - y);
                        es.layout(rect, level);

                        if (line.addInlineBlock((SvgElement) es, nowrap, 0) == false)
                        {
                            floatManager.attachLine(line);
                            int lh = line.getOuterHeight();
                            if (lh == 0)
                                lh = es.getOuterHeight();
                            if (line.isBlank() == false)
                                y += lh;
                            y = Math.max(y, floatManager.placeFloat(y - lh, y, es.getOuterWidth()));
                            line = startNewLine(y, line);
                            line.addInlineBlock((SvgElement) es, nowrap, 0);
                        }
                    }
                    else
                    if ("inline-block".equals(display) && es instanceof BlockElement)
                    {
                        // inline-block children get the same float handling as SVG children.
                        if (floatManager.overlaps(line) && line.isBlank())
                        {
                            boolean oldPending = line.isPendingBreak();
                            floatManager.attachLine(line);
                            y = Math.max(y, floatManager.placeFloat(y, y + es.getOuterHeight(), es.getOuterWidth()));
                            line = startNewLine(y, line);
                            if (oldPending)
                            		line.setPendingBreak(true);
                        }
                        
                        int xx = getLeftOffset(y);
                        int xr = getRightOffset(y);
                      	rect.setBounds(xx, y, getOffsetY() - xx - xr, getOffsetX() - y);
                    	// Laid out in the space between the floats, then shrunk to their content
                    	// width by fitWidth before joining the line.
                    	es.layout(rect, level);

                		((BlockElement)es).fitWidth();
                            
                        // Wrap retry as for images: close the line, move below it and the floats,
                        // and add the box to a fresh line.
                        if (line.addInlineBox((BlockElement) es, nowrap, 0) == false)
                        {
                            floatManager.attachLine(line);
                            int lh = line.getOuterHeight();
                            if (lh == 0)
                                lh = es.getOuterHeight();
                            if (line.isBlank() == false)
                                y += lh;
                            y = Math.max(y, floatManager.placeFloat(y - lh, y, es.getOuterWidth()));
                            line = startNewLine(y, line);
                            line.addInlineBox((BlockElement) es, nowrap, 0);
                        }
                    }
                    else if (es instanceof DotsElement)
                    {
                        // DotsElements join the line as horizontal rules.
                        line.addHorizontalRule((DotsElement)es, nowrap);
                    }
                    else if (!(es instanceof BoxElement2) &&
                            !(es instanceof FormControlElement) &&
                            !(es instanceof CanvasElement))
                    {
                        // PageBreakElements and line breaks with page-break-before or
                        // page-break-after always go to the page-break branch below; every other
                        // container or break is handled here.
                        if (!(es instanceof PageBreakElement) && (!(es instanceof LineBreakElement)
                                || !"always".equalsIgnoreCase(es.getStringProperty("page-break-before", "inherit", false))
                                && !"always".equalsIgnoreCase(es.getStringProperty("page-break-after", "inherit", false))))
                        {
                            if (es instanceof LineBreakElement)
                            {
                                // A BR ends a non-blank line as a paragraph end and applies its
                                // clear property.
                                if (!line.isBlank())
                                {
                                    int nextY = closeLine(y, line);
                                    line.setParagraphEnd(true);
                                    y = clearFloats(nextY, es);
                                    line = startNewLine(y, line);
                                    line.setAfterBreak(true);
                                }
                                else
                                {
                                    // On a blank line a BR only adds space when the line has a
                                    // pending break or is at a line start: its outer height plus
                                    // 3, fitted around floats, so consecutive breaks yield empty
                                    // lines.
                                    boolean oldPending = line.isPendingBreak();
                                    if (oldPending || line.isLineStart())
                                    {
                                        floatManager.attachLine(line);
                                        y = clearFloats(floatManager.fitFloats(y, y + es.getOuterHeight() + 3), es);
                                        line = startNewLine(y, line);
                                        line.setAfterBreak(true);
                                        if (oldPending)
                                            line.setPendingBreak(true);
                                    }
                                }
                            }
                            else if (es instanceof FootnoteCaption)
                            {
                                // A caption starts below both float bottoms and its own clear, and
                                // is first laid out in the width between the floats at that y.
                                int nextY = closeLine(y, line);
                                floatManager.attachLine(line);
                                int top = Math.max(floatManager.getLeftFloatBottom(nextY), floatManager.getRightFloatBottom(nextY));
                                if (!line.isBlank())
                                    childBoxes.add(line);
                                int blockY = clearFloats(top, es);
                                int leftIn = getLeftInset(blockY);
                                int rightIn = getRightInset(blockY);
                                BlockView view = new BlockView(this, line);
                                rect.setBounds(leftIn, blockY, getOffsetY() - leftIn - rightIn, getOffsetX() - blockY);
                                es.layout(rect, level);
                                // Wider than the space between the floats: it moves below all
                                // floats and is laid out again at the full inner width.
                                if (es.getOuterWidth() > getOffsetY() - leftIn - rightIn)
                                {
                                    // Does not fit beside the floats: place below them
                                    blockY = floatManager.clearBoth(blockY);
                                    leftIn = getLeftInset(blockY);
                                    rightIn = getRightInset(blockY);
                                    rect.setBounds(0, blockY, getOffsetY(), getOffsetX() - blockY);
                                    view.layoutElement((ContainerElement) es, rect, level);
                                }
                                else
                                    view.attachElement((ContainerElement) es);
                                childBoxes.add(view);
                                int free = getOffsetY() - leftIn - rightIn;
                                // The spare width is free minus view.getInnerHeight(); captions
                                // are centered by default and right-aligned by text-align right.
                                // Example: free 500, inner 300 gives a shift of 100 when centered.
                                if (free > view.getInnerHeight())
                                {
                                    int shift = free - view.getInnerHeight();
                                    String defaultAlign = "center";
                                    if ("right".equalsIgnoreCase(es.getStringProperty("text-align", defaultAlign)))
                                        view.setHorizontalShift(shift);
                                    if ("center".equalsIgnoreCase(es.getStringProperty("text-align", defaultAlign)))
                                        view.setHorizontalShift(shift / 2);
                                }
                                y = blockY + view.getOuterHeight();
                                int left = getLeftInset(y);
                                int right = getRightInset(y);
                                line = new LineBox(this, view, left, y,
                                        Math.max(0, getOffsetY() - right - left), left > 3 || right > 3);
                                line.setPendingBreak(true);
                            }
                            else if (es instanceof Footnote)
                            {
                                // Footnotes get a box just below the current line's used height,
                                // as wide as the initial user space minus body margins and 8000
                                // tall; they add a view but do not move y.
                                LayoutRect noteRect = new LayoutRect(0, y + line.getUsedHeight(),
                                        getDocument().getInitialUserSpaceWidth() - getDocument().getHorizontalBodyMargins(),
                                        8000);
                                FootnoteView fv = new FootnoteView(line);
                                fv.attachFootnote((Footnote) es, noteRect, level);
                                childBoxes.add(fv);
                            }
                            else if (es instanceof ContainerElement && es.getType() != LEGEND)
                            {
                                // A floated container first applies a matching clear: both clears
                                // only the float's own side. It is then laid out between the
                                // current floats, shrunk with fitWidth if it is a block, and added
                                // to the float manager instead of the flow. Float values other
                                // than left and right fall through to normal flow.
                                if (childFloat != null)
                                {
                                    String clear = es.getStringProperty("clear", (String) null, false);
                                    if ("left".equalsIgnoreCase(childFloat))
                                    {
                                        boolean clearLeft = "left".equalsIgnoreCase(clear);
                                        if (!clearLeft && "both".equalsIgnoreCase(clear))
                                            clearLeft = true;
                                        if (clearLeft)
                                        {
                                            int nextY = closeLine(y, line);
                                            y = floatManager.clearLeft(nextY);
                                        }
                                    }
                                    else if ("right".equalsIgnoreCase(childFloat))
                                    {
                                        boolean clearRight = "right".equalsIgnoreCase(clear);
                                        if (!clearRight && "both".equalsIgnoreCase(clear))
                                            clearRight = true;
                                        if (clearRight)
                                        {
                                            int nextY = closeLine(y, line);
                                            y = floatManager.clearRight(nextY);
                                        }
                                    }
                                    // Bounds between the float insets at the possibly cleared y.
                                    int xx = getLeftOffset(y);
                                    int xr = getRightOffset(y);
                                    rect.setBounds(xx, y, getOffsetY() - xx - xr, getOffsetX() - y);
                                    if ("left".equalsIgnoreCase(childFloat))
                                    {
                                        FloatView f = new FloatView(line, true);
                                        f.attachContainer((ContainerElement) es, rect, level);
                                        if (es instanceof BlockElement)
                                            ((BlockElement) es).fitWidth();
                                        floatManager.addFloat(f);
                                        if (floatManager.lowestY > getOffsetY())
                                            setWidth(floatManager.lowestY);
                                        continue;
                                    }
                                    if ("right".equalsIgnoreCase(childFloat))
                                    {
                                        FloatView f = new FloatView(line, false);
                                        f.attachContainer((ContainerElement) es, rect, level);
                                        if (es instanceof BlockElement)
                                            ((BlockElement) es).fitWidth();
                                        floatManager.addFloat(f);
                                        if (floatManager.lowestY > getOffsetY())
                                            setWidth(floatManager.lowestY);
                                        continue;
                                    }
                                }
                                // A blank line is reused and only the child's clear applies.
                                // Otherwise, and always for a list directly inside an LI, the
                                // current line is closed and added, and a SpaceElement clears both
                                // floats.
                                if (line.isBlank() && (getType() != LI || es.getType() != UL
                                        && es.getType() != OL && es.getType() != DL && es.getType() != DIR
                                        && es.getType() != MENU))
                                {
                                    if (floatManager != null)
                                    {
                                        floatManager.attachLine(line);
                                        y = clearFloats(y, es);
                                    }
                                }
                                else
                                {
                                    int nextY = closeLine(y, line);
                                    // The closed line is added to childBoxes below, after the
                                    // clearing.
                                    if (es instanceof SpaceElement)
                                        y = floatManager.clearBoth(nextY);
                                    else
                                        y = clearFloats(nextY, es);
                                    childBoxes.add(line);
                                }
                                // Insets at the child's y decide whether it sits beside floats;
                                // inset is true when either side exceeds the 3-unit gap.
                                int leftIn = getLeftInset(y);
                                int rightIn = getRightInset(y);
                                boolean inset = leftIn > 3 || rightIn > 3;
                                if (es instanceof BoxElement2)
                                    ((BoxElement2) es).setExtraSpace(getOffsetY() - leftIn - rightIn);
                                BlockView view = new BlockView(this, line);
                                // Tables get the space between the floats minus their own bottom
                                // margin, cast as SpaceElement; other blocks get the full inner
                                // width from y.
                                if (es.getType() == TABLE)
                                    rect.setBounds(leftIn, y, getOffsetY() - ((SpaceElement) es).getMarginBottom() - leftIn - rightIn, getOffsetX() - y);
                                else
                                    rect.setBounds(0, y, getOffsetY(), getOffsetX() - y);

                                // Absolutely positioned elements are ordered by z-index
                                if (((BoxElement) es).getPositionMode() == 1)
                                {
                                    // Absolutely positioned containers take width and height
                                    // properties resolved against this block, 8000 when unset, are
                                    // inserted by z-index as with images, and are detached from
                                    // the flow.
                                    int posWidth = es.getIntPropertyMin("width", getOffsetY(), 8000);
                                    int posHeight = es.getIntPropertyMin("height", getOffsetX(), 8000);
                                    LayoutRect posRect = new LayoutRect(0, 0, posWidth, posHeight);
                                    PositionedView pv = new PositionedView(this, line);
                                    pv.attachContainer((ContainerElement) es, posRect, level);
                                    int pos = 0;
                                    boolean done = false;
                                    Iterator it1 = childBoxes.iterator();
                                    while (it1.hasNext())
                                    {
                                        BaseView ibv = (BaseView) it1.next();
                                        pos++;
                                        if (pv.getZIndex() < ibv.getZIndex())
                                        {
                                            childBoxes.add(pos - 1, pv);
                                            done = true;
                                            break;
                                        }
                                    }
                                    if (!done)
                                        childBoxes.add(pv);
                                    ((ContainerElement) es).detachFromFlow();
                                    continue;
                                }

                                // Ordinary blocks, and any child when no float is beside it, go
                                // through BlockView.layoutElement. Tables and float-avoiding
                                // blocks beside floats are laid out first; when their width plus
                                // both float widths, each with a 3-unit gap, exceeds the inner
                                // width they move below all floats and are laid out again,
                                // otherwise that layout is attached.
                                if (es.getType() != TABLE && !((ContainerElement) es).avoidsFloats() || !inset)
                                    view.layoutElement((ContainerElement) es, rect, level);
                                else
                                {
                                    es.layout(rect, level);
                                    int leftFloat = floatManager.getLeftFloatWidth(y);
                                    int rightFloat = floatManager.getRightFloatWidth(y);
                                    if (leftFloat + (leftFloat > 0 ? 3 : 0) + (rightFloat + (rightFloat > 0 ? 3 : 0)) + es.getOuterWidth()
                                            > getOffsetY())
                                    {
                                        // Does not fit beside the floats: place below them
                                        int nextY = closeLine(y, line);
                                        y = floatManager.clearBoth(nextY);
                                        leftIn = getLeftInset(y);
                                        rightIn = getRightInset(y);
                                        rect.setBounds(0, y, getOffsetY(), getOffsetX() - y);
                                        view.layoutElement((ContainerElement) es, rect, level);
                                    }
                                    else
                                        view.attachElement((ContainerElement) es);
                                }
                                boolean inserted = false;
                                // Relatively positioned views go before the first view with a
                                // higher z-index and are detached from the flow, yet unlike
                                // absolute ones they still advance y below.
                                if (((BoxElement) es).getPositionMode() == 2)
                                {
                                    // Relatively positioned views are ordered by z-index
                                    int pos = -1;
                                    short zIndex = view.getZIndex();
                                    Iterator it1 = childBoxes.iterator();
                                    while (it1.hasNext())
                                    {
                                        BaseView ibv = (BaseView) it1.next();
                                        pos++;
                                        if (zIndex < ibv.getZIndex())
                                        {
                                            childBoxes.add(pos, view);
                                            inserted = true;
                                            break;
                                        }
                                    }
                                    ((ContainerElement) es).detachFromFlow();
                                }
                                if (!inserted)
                                    childBoxes.add(view);
                                // Tables subtract both insets, other blocks only the right one;
                                // the spare, free minus view.getInnerHeight(), shifts the view. A
                                // table with align=center is centered, otherwise this block's
                                // text-align right or center shifts fully or by half, with right
                                // as the default under RTL. Example: free 500, inner 300: 200 for
                                // right, 100 for center.
                                int free = getOffsetY() - rightIn - (es.getType() == TABLE ? leftIn : 0);
                                if (free > view.getInnerHeight())
                                {
                                    int shift = free - view.getInnerHeight();
                                    String defaultAlign = "left";
                                    if (isRtl())
                                        defaultAlign = "right";
                                    if (es.getType() == TABLE
                                            && "center".equalsIgnoreCase(es.getStringProperty("align", defaultAlign, false)))
                                        view.setHorizontalShift(shift / 2);
                                    else
                                    {
                                        if ("right".equalsIgnoreCase(getStringProperty("text-align", defaultAlign)))
                                            view.setHorizontalShift(shift);
                                        if ("center".equalsIgnoreCase(getStringProperty("text-align", defaultAlign)))
                                            view.setHorizontalShift(shift / 2);
                                    }
                                }
                                // Below the view a fresh pending-break line starts with the insets
                                // at the new y.
                                y += view.getOuterHeight();
                                int left = getLeftInset(y);
                                int right = getRightInset(y);
                                line = new LineBox(this, view, left, y,
                                        Math.max(0, getOffsetY() - right - left), left > 3 || right > 3);
                                line.setPendingBreak(true);
                            }
                        }
                        else
                        {
                            // Replace a forced page-breaking line break by an empty element owned by its parent
                            if (es instanceof LineBreakElement)
                            {
                                // A forced page-break line break is replaced by a PageBreakElement
                                // owned by the original parent; the parent cast assumes a
                                // BlockElement.
                                BlockElement parent = (BlockElement)es.getParent();
                                // The replacement keeps the original attribute map.
                                es = new PageBreakElement(null, es.getMap(), getDocument());
                                ((PageBreakElement)es).setParent(parent);
                            }
                            floatManager.attachLine(line);
                            // The break line starts below all floats or below the current line's
                            // content, whichever is lower.
                            int y2 = Math.max(floatManager.clearBoth(y), y + (line.isBlank() ? 0 : line.getOuterHeight()));
                            LineBox breakLine = startNewLine(y2, line);
                            breakLine.addInlineElement(es, nowrap);
                            if(getDocument().isPdfGeneration())
                            {
                            		  // For PDF the absolute y of the break is recorded: y2 plus
                            		  // this block's top border, padding and margin plus each
                            		  // ancestor's top inset, border, padding and margin. The loop
                            		  // requires a parent and casts every ancestor to
                            		  // ContainerElement.
                            		  int add = this.getBorderTop() + this.getPaddingTop() + this.getMarginTop();
                            		  ContainerElement be = (ContainerElement)getParent();
                            		  do
                            		  {
                            		  	add += be.getTopInset() + be.getBorderTop() + be.getPaddingTop() + be.getMarginTop();
                            		  }
                            		  while ((be = (ContainerElement)be.getParent()) != null);
                            		  // Example: y2 100, own top 10, one ancestor adding 5 stores
                            		  // 116.
                            		  getDocument().pageBreaks.add(new Integer(y2 + add + 1));
                            }
                            y = closeLine(y2, breakLine);
                            line = startNewLine(y, breakLine);
                            line.setPendingBreak(true);
                        }
                    }
                    else
                    {
                        // Other inline elements get the same float handling, positioned ordering
                        // and wrap retry as images; BoxElement2 children attach as elements,
                        // others as containers.
                        if (floatManager.overlaps(line) && line.isBlank())
                        {
                        		boolean oldPending = line.isPendingBreak();
                            floatManager.attachLine(line);
                            y = Math.max(y, floatManager.placeFloat(y, y + es.getOuterHeight(), es.getOuterWidth()));
                            line = startNewLine(y, line);
                            if (oldPending)
                            		line.setPendingBreak(true);
                        }
                        
                        // Absolutely positioned elements are ordered by z-index
                        if(((BoxElement)es).getPositionMode() == 1)
                        {
                            LayoutRect posRect = new LayoutRect(0, 0, 8000, 8000);
                            PositionedView pv = new PositionedView(this, line);
                            if (es instanceof BoxElement2)
                                pv.attachElement((BoxElement2)es, posRect, level);
                            else
                                pv.attachContainer((ContainerElement) es, posRect, level);
                            int pos = 0;
                            boolean done = false;
                            Iterator it1 = childBoxes.iterator();
                            while(it1.hasNext())
                            {
                            		BaseView ibv = (BaseView)it1.next();
                            		pos++;
                                    if (pv.getZIndex() < ibv.getZIndex())
                                    {
                                    	childBoxes.add(pos - 1, pv);
                                    	done = true;
                                    	break;
                                    }
                            }
                            if(!done)
                            		childBoxes.add(pv);
                            continue;
                        }

                        // A rule takes its width from the space beside the floats
                        if (es instanceof HrElement)
                        {
                            // An HR is laid out in the width between the floats at y before it
                            // joins the line.
                            int xx = getLeftOffset(y);
                            int xr = getRightOffset(y);
                            rect.setBounds(xx, y, getOffsetY() - xx - xr, getOffsetX() - y);
                            es.layout(rect, level);
                        }

                		// When the element does not fit, the line is closed and the element goes
                		// onto a fresh line below it and any floats.
                		if (line.addInlineElement(es, nowrap) == false)
                		{
                			floatManager.attachLine(line);
                			int lh = line.getOuterHeight();
                			if (lh == 0)
                				lh = es.getOuterHeight();
                			if (line.isBlank() == false)
                				y += lh;
                			y = Math.max(y, floatManager.placeFloat(y - lh, y, es.getOuterWidth()));
                			line = startNewLine(y, line);
                			line.addInlineElement(es, nowrap);
                		}
                    }
                }

                // After the last child a blank trailing line is not added, except in an LI; a
                // non-blank one is added and closed.
                if (line.isBlank() && getType() != LI)
                {
                    if (floatManager != null)
                        floatManager.attachLine(line);
                }
                else
                {
                    childBoxes.add(line);
                    closeLine(y, line);
                }

                // Drop the trailing word gap of the last non-blank line
                Object []vs = childBoxes.toArray();
                // Walks back only through trailing LineBoxes; the first view of another kind stops
                // the search.
                for (int wordIx = vs.length - 1; wordIx >= 0 && vs[wordIx] instanceof LineBox; wordIx--)
                {
			        LineBox tlb = (LineBox) vs[wordIx];
			        if (tlb.isBlank() == false)
			        {
			            tlb.removeLastWord();
			            break;
			        }
                }
                
                // Mark the last line of each run of lines as paragraph end
                LineBox lastLine = null;
                Iterator it;
                for (it = childBoxes.iterator(); it.hasNext(); )
                {
                	BaseView bv = (BaseView)it.next();
                    // Positioned and footnote views are left out of sizing and paragraph marking.
                    if (bv instanceof PositionedView == false 
                            && bv instanceof FootnoteView == false)
                    {
				         // contentWidth takes the largest absolute getInnerHeight value, capped at
				         // 31767, and contentHeight the lowest bottom edge of any view.
				         int bh = bv.getInnerHeight();
				         if(bh > 31767)
				    	       bh = 31767;
	  				     contentWidth = Math.max(contentWidth, Math.abs(bh));
	  				     contentHeight = Math.max(contentHeight, bv.getAbsoluteTop(0) + bv.getOuterHeight());
                    
                         if (bv instanceof LineBox)
                         {
                             lastLine = (LineBox) bv;
                             continue;
                         }
                         if (lastLine != null)
                         {
                             lastLine.setParagraphEnd(true);
                             lastLine = null;
                         }
                    }
                }
                // A run of lines at the end of the list is closed here.
                if (lastLine != null)
                    lastLine.setParagraphEnd(true);

                // contentHeight then extends below all floats, and contentWidth to the widest
                // float.
                contentHeight = floatManager.clearBoth(contentHeight);
                contentWidth = Math.max(contentWidth, floatManager.getMaxFloatWidth());

                if (contentWidth > 0)
                {
                    // A non-floated border-box block, or one whose inner width exceeds 31767,
                    // takes exactly the content width; others keep at least their inner width. A
                    // non-empty block with zero content width gets width 1.
                    if ((floated == false && getSizingMode() == 1) || getOffsetY() > 31767)
                    		setWidth(contentWidth);
                    else
                    		setWidth(Math.max(getOffsetY(), contentWidth));
                } 
                else if (isEmpty() == false)
                    setWidth(1);
            }

            // The unrotated content height is stored first; then height and width swap, the new
            // width being at least the available height minus the bottom margin when that is below
            // 31767.
            if (isRotated())
            {
                // width and height are switched...
                setContentHeight(contentHeight);
                int ch1 = contentHeight;
                // Available rect was also switched
                int aw1 = availableSpace.getHeight() - getMarginBottom();
                if (aw1 < 31767)
                    ch1 = Math.max(ch1, aw1);
                contentHeight = contentWidth;
                contentWidth = ch1;
                setWidth(ch1);
            }

            // Non-empty blocks get at least 1 unit of height.
            if (contentHeight < 1 && isEmpty() == false)
                contentHeight = 1;
            // overflow:hidden caps the content height at the explicit height minus vertical
            // padding (not for BODY) and takes the width property when given. Example: height 100,
            // padding 10 + 10, content 150 gives 80.
            if ("hidden".equalsIgnoreCase(getStringProperty("overflow", "visible", false)))
            {
                if (getType() != BODY)
                {
                    int ch = getExplicitHeight();
                    if (ch >= 0 && ch - getPaddingBottomAll() < contentHeight)
                        contentHeight = ch - getPaddingBottomAll();
                }
                int cw = getIntProperty("width", -1, false);
                if (cw >= 0)
                		setWidth(cw);
            }

            if (isRotated() == false)
                setContentHeight(contentHeight);

            // Cells store the larger of content height and height property minus padding; other
            // blocks go through setBlockHeight, which honours an explicit height.
            if (this instanceof CellElement)
            	setOffsetX(Math.max(contentHeight, getIntProperty("height", contentHeight) - getPaddingBottomAll()));
            else
            	setBlockHeight(contentHeight);

            if (getDocument().isPdfGeneration())
            {
                // For PDF, page-break-before records the top border position and page-break-after
                // the bottom of the content, after winning when both are set; -1 means neither.
                int add = -1;
                if("always".equalsIgnoreCase(getStringProperty("page-break-before", "inherit", false)))
                {
                    //When page-break-before, use top of the element
                    add = this.getTopInset() + this.getBorderTop();
                }
                if("always".equalsIgnoreCase(getStringProperty("page-break-after", "inherit", false)))
                {
                    //When page-break-after, use bottom of the content
                    add = this.getTopInset() + contentHeight;
                }
                if(add >= 0)
                {
                	  ContainerElement be = (ContainerElement)getParent();
                	  // Each ancestor's top inset is added, then 1; example: own top 20, two
                	  // ancestors with insets 5 and 10, stored as 36.
                	  do
                		add += be.getTopInset();
                  	while ((be = (ContainerElement)be.getParent()) != null);
                    getDocument().pageBreaks.add(new Integer(add + 1));
                }
            }
        }
        catch (Throwable ex)
        {
        		// Any failure is printed with this element and the collected text, and layout
        		// continues to the float-manager cleanup with whatever state was reached.
        		System.err.println("" + this.toString() + "\n" + debugSt);
        		ex.printStackTrace(System.err);
        }
        
        // Keep the float manager only if some float exists
        if (floatManager != null && floatManager.isEmpty())
            floatManager = null;
	}

    protected int getExplicitHeight()
    {
        // Resolution order: the integer height property, then a raw Double attribute truncated,
        // then a percentage against the parent block's explicit height; -1 when none applies.
        int ch1 = getIntProperty("height", -1, false);
        if (ch1 >= 0)
            return ch1;

        Object wsObj = attributes.get("height");
        if (wsObj == null)
            return -1;
        if (wsObj instanceof Double)
            return (int) ((Double) wsObj).doubleValue();
        // The percentage case recurses up through block parents, since the parent's value comes
        // from this same method.
        if (wsObj instanceof CssValue.Percentage && getParent() instanceof BlockElement)
        {
            ch1 = getIntPropertyMin("height", ((BlockElement) getParent()).getExplicitHeight(), -1);
            if (ch1 >= 0)
                return ch1;
        }
        return -1;
    }
    
    protected int clearFloats(int y, ElementStyle es)
    {
        // Break for clear property
        String clear = es.getStringProperty("clear", (String)null, false);
        // all counts as both; any other value, or none, leaves y unchanged. Needs a float manager
        // whenever clear is set.
        if (clear != null)
        {
            if ("left".equalsIgnoreCase(clear))
                y = floatManager.clearLeft(y);
            else if ("right".equalsIgnoreCase(clear))
                y = floatManager.clearRight(y);
            else if ("both".equalsIgnoreCase(clear) || "all".equalsIgnoreCase(clear))
                y = floatManager.clearBoth(y);
        }
        return y;
    }

    protected LineBox startNewLine(int y, LineBox line)
    {
        // The finished line is added to childBoxes before the next one is created, with the insets
        // at y and the previous line passed in.
        childBoxes.add(line);
        int left = getLeftInset(y);
        int right = getRightInset(y);
        return new LineBox(this, line, left, y,
                Math.max(0, getOffsetY() - right - left),
                left > 3 || right > 3);
    }

    protected int closeLine(int y, LineBox line)
    {
        // The trailing space is dropped before the height is read.
        line.consumeTrailingSpace();
        if (floatManager != null)
            floatManager.attachLine(line);
        int newY = y + line.getOuterHeight();
        // A blank line returns the y from fitFloats for its span instead, which requires a float
        // manager.
        if (line.isBlank())
            return floatManager.fitFloats(y, newY);
        return newY;
    }

    protected void fitWidth()
    {
        // -1 means no width property: the block shrinks to contentWidth; every LineBox is limited
        // to contentWidth either way.
        if(getIntPropertyMin("width", 1000, -1) < 0)
        		setWidth(contentWidth);
        
        if (childBoxes == null)
            return;

        Iterator it;
        for (it = childBoxes.iterator(); it.hasNext(); )
        {
            Object bv = it.next();
            // Only LineBoxes get the limit; block and positioned views keep their widths.
            if (bv instanceof LineBox == false)
                continue;
            ((LineBox) bv).setWidthLimit(contentWidth);
        }
    }

    public void setContentHeight(int height)
    {
        contentHeight = height;
    }

    public boolean isEmpty()
    {
        // Empty when layout built no view and the float manager, if kept, holds no float; a block
        // never laid out counts as empty.
        if (childBoxes == null)
            return true;
        return childBoxes.isEmpty() &&
                (floatManager == null || floatManager.isEmpty());
    }

    public int getFullContentWidth()
    {
        // contentWidth plus the bottom margin.
        return contentWidth + getMarginBottom();
    }


    public int getLeftOffset(int y)
    {
    		// BODY has no parent offset.
    		int rv = 0;
    		// The body has no containing block offset
    		if(getType() == BODY)
    			return rv;

    		ElementStyle es = getParent();
        // Only a block parent, and not a MultiColumnBox, supplies an offset; anything else gives
        // 0.
        if (es instanceof BlockElement && !(es instanceof MultiColumnBox))
        {
            // Queried at the parent's y for this line, this block's top inset plus y, without the
            // 3-unit gap; when the parent has no float there it falls back to its own
            // getLeftOffset, so the offset can come from any ancestor.
            rv = ((BlockElement) es).getLeftInsetWithGap(getTopInset() + y, false);
        }
        return rv;
    }

    public int getRightOffset(int y)
    {
    		int rv = 0;
		  if(getType() == BODY)
				return rv;

        ElementStyle es = getParent();
        if (es instanceof BlockElement && !(es instanceof MultiColumnBox))
        {
            rv = ((BlockElement) es).getRightInsetWithGap(getTopInset() + y, false);
        }
        return rv;
    }

    public int getLeftClearance(int y)
    {
        // Own left float width at y; a non-floated block adds the parent offset measured at the
        // float's edge when a float exists, else at y.
        int rv = floatManager == null
                ? 0
                : floatManager.getLeftFloatWidth(y);
        
        // Floated blocks don't add the offset of the parent block
        if(!floated)
        {
        	// Example: a 50-wide own float with edge 80 adds getLeftOffset(80).
        	int h = rv > 0 ? floatManager.getLeftFloatEdge(y) : y;
        	rv += getLeftOffset(h);
        }
        return rv;
    }

    public int getRightClearance(int y)
    {
        // Mirror of getLeftClearance for the right side.
        int rv = floatManager == null
                ? 0
                : floatManager.getRightFloatWidth(y);
        
        // Floated blocks don't add the offset of the parent block
        if(!floated)
        {
        	int h = rv > 0 ? floatManager.getRightFloatEdge(y) : y;
        	rv += getRightOffset(h);
        }
        return rv;
    }

  	public int getLeftInset(int y)
    {
        return getLeftInsetWithGap(y, true);
    }

    public int getLeftInsetWithGap(int y, boolean spacedFloat)
    {
        // Own float width at y; when there is none and this block is not floated, the parent
        // offset is used instead.
        int rv = floatManager == null
                ? 0
                : floatManager.getLeftFloatWidth(y);
        if(rv == 0 && !floated)
        		rv = getLeftOffset(y);
        // spacedFloat adds the 3-unit gap to any non-zero result: an own float of 50 gives 53, and
        // no float with a zero parent offset gives 0.
        if (spacedFloat && rv > 0)
            rv += 3;
        return rv;
    }

    public int getRightInset(int y)
    {
        return getRightInsetWithGap(y, true);
    }

    public int getRightInsetWithGap(int y, boolean spacedFloat)
    {
        // Mirror of getLeftInsetWithGap for right floats.
        int rv = floatManager == null
                ? 0
                : floatManager.getRightFloatWidth(y);
        if(rv == 0  && !floated)
    			rv = getRightOffset(y);
        if (spacedFloat && rv > 0)
            rv += 3;
        return rv;
    }

    public int getClearOffset()
    {
        // The field set through setContentHeight; inside layout a local variable of the same name
        // is used until it is stored.
        return contentHeight;
    }

    /**
     * Appends text to the last child if it is a text element.
     */
    public boolean appendText(String text)
    {
        // Only the last child is considered; false when there are no children or the last one is
        // not text, leaving the caller to add a new node.
        if (childCount() > 0)
        {
            ElementStyle es = childAt(childCount() - 1);
            if (es != null && es instanceof LineBreaker)
            {
                ((LineBreaker) es).appendText(text);
                return true;
            }
        }
        return false;
    }

    // Baseline of the first line or block view, or of the font if there are none
    public int getBaseline()
    {
        initFont(null);
        // The font-based baseline is computed on every call, even when a view supplies the result.
        int lineHeight = getLineHeight();
        int fitLineHeight = getOuterHeight();
        int baseline = LineBreaker.computeLineHeight(fontMetrics, lineHeight, fitLineHeight);

        // No views, before layout or for a childless block, give the font-based baseline.
        if (childBoxes == null || childBoxes.isEmpty())
            return baseline;

        Iterator it;
        for (it = childBoxes.iterator(); it.hasNext(); )
        {
            Object bv = it.next();
            if (bv instanceof LineBox)
            {
                return ((LineBox) bv).getNodeIndex();
            }
            if (bv instanceof BlockView)
            {
                return ((BlockView) bv).getNodeIndex();
            }
        }
        return baseline;
    }

    /**
     * Calculate height needed for current element (recursive).
     * Height includes all child elements (and their content).
     */
    public int getRequiredHeight(int y)
    {
        if (isDisplayNone())
            return 0;
            
        // The content top: y plus top inset, top margin and top border; positioned blocks move it
        // through computeTop.
        int y0 = y + getTopInset() + getPaddingTopAll();
        if (getPositionMode() == 1)
        		y0 = computeTop(y0);
        // Example: y 0, no top inset, margin 10, border 1, height 100, bottom padding 5, border 1,
        // margin 10 gives 11 + 100 + 6 + 10 = 127.
        int bottom = y0 + getOffsetX() + getMarginTopAll() + getReturnedInset();

        // overflow:hidden returns the own bottom only, so descendants that overflow do not extend
        // it.
        if ("hidden".equalsIgnoreCase(getStringProperty("overflow", "visible", false)))
        		return bottom;

		// Block children start at this block's content top, and the deepest bottom wins.
		for (int i = 0; i < childCount(); i++)
		{
			ElementStyle es = childAt(i);
			if (es instanceof BlockElement)
				bottom = Math.max(bottom, ((BlockElement)es).getRequiredHeight(y0));
		}
        
        return bottom;
    }

    public String toString()
    {
        // Used in layout failure reports; the id part appears only when set, followed by the
        // attribute map.
        return "BlockElement(" + this.getType() + ") " + (id == null ? "" : (" #" + id + ", ")) + attributes;
    }
    
    /**
     * Converts 1 to 3999 into Roman numerals by greedy subtraction over the paired value and
     * symbol tables, which include the subtractive pairs.
     */
    public static class RomanNumeral {

        private final int value;

        /**
         * VALUES and SYMBOLS are parallel and in descending order; the greedy loop depends on
         * both.
         */
        private static int[] VALUES
        = {
            1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1
        };
        private static String[] SYMBOLS
        = {
            "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"
        };

        /**
         * Out-of-range values fail at construction, so toString never sees zero or a negative;
         * list code passes listIndex + 1.
         */
        public RomanNumeral(int value) {
            if (value < 1) {
                throw new NumberFormatException(
                        "Value of RomanNumeral must be positive.");
            }
            if (value > 3999) {
                throw new NumberFormatException(
                        "Value of RomanNumeral must be 3999 or less.");
            }
            this.value = value;
        }

        public String toString() {
            // Example: 1994 takes M (994 left), CM (94), XC (4), IV, giving MCMXCIV.
            String s = "";
            int n = value;
            for (int i = 0; i < VALUES.length; i++) {
                // The inner while repeats a symbol as often as it fits, e.g. 3 gives III.
                while (n >= VALUES[i]) {
                    n -= VALUES[i];
                    s += SYMBOLS[i];
                }
            }
            return s;
        }
    }
}
