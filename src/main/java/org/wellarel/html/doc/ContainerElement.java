package org.wellarel.html.doc;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import org.wellarel.font.FallbackFontMetrics;

/**
 * Base for elements that hold an ordered list of child elements, plus the box sizes (margins,
 * borders, padding, offsets) used in layout. The child list is created lazily, so it may be null
 * until the first child is added or an iterator is requested.
 */
public abstract class ContainerElement extends BoxElement implements GenericElement {

    /** Sub elements. */
    protected Vector children;

    /** Flag indicating that element is visible. */
    public boolean visible = false;

    /** Element name attribute. */
    private String name;

    /** Element id attribute. */
    protected String id;

    /** Flag indicating that element is fresh. */
    private boolean fresh = false;

    /** Element width. */
    private short width = 0;

    /** Element height. */
    private int height = 0;

    /** Offset on y. */
    private int offsetY = 0;

    /** Offset on x. */
    private int offsetX = 0;

    /** Element left margin size. */
    private short marginLeft = 0;

    /** Element left offset size. */
    private short offsetLeft = 0;

    /** Element top padding size. */
    private short paddingTop = 0;

    /** Element top border size. */
    private short borderTop = 0;

    /** Element bottom margin size. */
    private short marginBottom = 0;

    /** Element right margin size. */
    private short marginRight = 0;

    /** Element top margin size. */
    private short marginTop = 0;

    /** Element bottom border size. */
    private short borderBottom = 0;

    /** Element right padding size. */
    private short paddingRight = 0;

    /** Element left border size. */
    private short borderLeft = 0;

    /** Element right border size. */
    private short borderRight = 0;

    /** Element left padding size. */
    private short paddingLeft = 0;

    
    /**
     * Constructor with element style, attributes, element type,
     * parent document and parent style node.
     * 
     * @param currentStyleList  cascading style list
     * @param attrs             html attributes list
     * @param type              element type
     * @param parent            parent document
     * @param node              parent style node
     */
    public ContainerElement(ElementStyle currentStyleList, HashMap attrs, ElementType type, Document parent, StyleNode node) {
        super(currentStyleList, attrs, type, parent, node);
    }

    /**
     * Returns ElementStyle at index i in children.
     * 
     * @param i child index
     * @return the child, or null if there is none at that index
     */
    public ElementStyle childAt(int i) {
        // An element with no children yet answers null, the same as an index past the end.
        if (children == null) {
            return null;
        }
        // Only the upper bound is checked; a negative index reaches elementAt and throws.
        if (i < children.size()) {
            return (ElementStyle) children.elementAt(i);
        }
        return null;
    }

    /**
     * Returns the children count.
     * 
     * @return the children count.
     */
    public int childCount() {
        if (children == null) {
            return 0;
        }
        return children.size();
    }

    /**
     * Returns children iterator.
     * 
     * @return the iterator of children.
     */
    public Iterator iterator() {
        // The list is created here so that callers always get an iterator, empty when there are no
        // children.
        if (children == null) {
            children = new Vector();
        }
        return children.iterator();
    }

    /**
     * Returns children.
     * @return children
     */
    public Vector getChildren() {
        // May return null when no child has ever been added.
        return children;
    }
    
    /**
     * Returns <code>false</code>; container elements are searched
     * through their children.
     * 
     * @return false
     */
    public boolean isContainer() {
        return false;
    }

    /**
     * Adds a child (sub element).
     * 
     * @param e the child
     */
    public void addChild(ElementStyle e) {
        // First child: the list is created on demand.
        if (children == null) {
            children = new Vector();
        }
        children.addElement(e);
    }

    /**
     * Returns true if the child child is first child, false otherwise.
     * 
     * @param child element child
     * @return true if the child child is first child, false otherwise
     */
    public boolean isFirstChild(ElementStyle child) {
        //see if child e is first, disregarding blank text
        for (int i = 0; i < childCount(); i++) {
            // Whitespace-only text runs are skipped, so a leading blank does not hide the real
            // first child. If every child is blank, or there are none, the answer is false.
            ElementStyle e = childAt(i);
            if (e instanceof LineBreaker && ((LineBreaker) e).getText().trim().length() == 0) {
                // continue looking while text is all blanks
                continue;
            }
            if (child != e) {
                // found something else
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true if the child child is last child, false otherwise.
     * 
     * @param e element child
     * @return true if the child child is last child, false otherwise
     */
    public boolean isLastChild(ElementStyle e) {
        // Mirror of isFirstChild, scanning backwards from the end and skipping blank text runs.
        for (int i = childCount() - 1; i >= 0; i--) {
            ElementStyle e1 = childAt(i);
            if (e1 instanceof LineBreaker && ((LineBreaker) e1).getText().trim().length() == 0) {
                continue;
            }
            if (e != e1) {
                // found something else
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns  the number of lines contained in this element.
     * 
     * @return the number of lines contained in this element.
     */
    public int countLines() {
        // Nested containers contribute their own line count, and text runs count one each. Other
        // elements add nothing.
        int c = 0;
        for (int i = 0; i < childCount(); i++) {
            ElementStyle child = childAt(i);
            if (child instanceof ContainerElement) {
                // cells count as 2.5 lines each
                double lines = ((ContainerElement) child).countLines();
                if (child instanceof CellElement) {
                    lines *= 2.5;
                }
                // The compound assignment truncates each addition to an int. For example, a cell
                // with 3 lines adds 7.5, so only 7 is kept.
                c += lines;
            } else if (child instanceof LineBreaker) {
                c++;
            }
        }
        return c;
    }

    /**
     * Computes the required width.
     * @param minWidth minimal value of the required width
     * @return the required width
     */
    public int computeRequiredWidth(int minWidth) {

        // Only HTML and BODY elements walk their children. Any other element answers from its own
        // sizes plus minWidth.
        if (getType() != HTML && getType() != BODY) {
            return minWidth + (getWidth() - getPaddingRight() - getMarginLeft() - getMarginBottom())
                    + getOuterHeight();
        }
        if (getType() == BODY) {
            // BODY discards the caller's minWidth and starts from its own insets.
            minWidth = getPaddingRight() + getMarginLeft() + getMarginBottom();

        }
        // With no children, the outer height is returned.
        if (children == null) {
            return getOuterHeight();
        }
        int maxw = 0;
        for (Iterator it = children.iterator(); it.hasNext();) {
            ElementStyle e = (ElementStyle) it.next();
            // Page headers are left out of the maximum. The result is 0 when no child is a
            // container.
            if (e instanceof ContainerElement && !(e instanceof PageHeaderElement)) {
                maxw = Math.max(maxw, ((ContainerElement) e).computeRequiredWidth(minWidth));
            }
        }

        return maxw;

    }

    /**
     * Returns the element if its ID is equal to the given ID.
     * 
     * @param id given id
     * 
     * @return the element if its ID is equal to the given ID
     */
    public ElementStyle findById(String id) {
        // A null id never matches this element, because a non-null id never equals null.
        if (getId() != null && getId().equals(id)) {
            return this;
        }
        if (children != null) {
            for (Iterator it = children.iterator(); it.hasNext();) {
                BoxElement e = (BoxElement) it.next();
                // Children reporting isContainer() are only compared, not descended into. The
                // others are searched recursively and must be ContainerElements for the cast.
                if (e.isContainer() && e.getId() != null && e.getId().equals(id)) {
                    return e;
                }
                if (!e.isContainer()) {
                    ElementStyle s = ((ContainerElement) e).findById(id);
                    if (s != null) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes trailing text.
     * 
     * @return true if deleted, false otherwise
     */
    public boolean removeTrailingText() {
        // An empty or missing child list leaves nothing to trim.
        if (children == null || children.isEmpty()) {
            return false;
        }
        ElementStyle e = (ElementStyle) children.lastElement();
        // Trailing spaces are stripped from a text run. A trailing line break also counts as
        // handled, though it is left unchanged.
        if (e != null && e instanceof LineBreaker) {
            ((LineBreaker) e).stripTrailingSpace();
            return true;
        } else if (e != null && e instanceof LineBreakElement) {
            return true;
        }
        return false;
    }

    /**
     * Flattens the children.
     */
    public void flattenChildren() {
        for (int i = 0; i < childCount(); i++) {
            ElementStyle e = childAt(i);
            if (e instanceof LineBreaker) {
                ArrayList a = ((LineBreaker) e).getParts();
                if (a != null) {
                    // The text run is replaced in place by its parts. The index then moves to the
                    // last inserted part, so the loop continues after them. An empty part list
                    // gives a step of -1, so index i is checked again and now holds the following
                    // element.
                    children.remove(i);
                    children.addAll(i, a);
                    i += a.size() - 1;
                }
            } else if (e instanceof ContainerElement) {
                ((ContainerElement) e).flattenChildren();
            }
        }
    }

    /**
     * Applies a font.
     * @param fontMetrics font
     */
    public void applyFont(FallbackFontMetrics fontMetrics) {
        for (int i = 0; i < childCount(); i++) {
            ElementStyle e = childAt(i);
            if (e instanceof LineBreaker) {
                ((LineBreaker) e).applyFont(fontMetrics);
            } else if (e instanceof ContainerElement) {
                ((ContainerElement) e).applyFont(fontMetrics);
            }
        }
    }

    /**
     * Returns <code>true</code> if, and only if, the last 
     * child is a container or a line break.
     * 
     * @return <code>true</code> if, and only if, the last 
     * child is a container or a line break
     */
    public boolean endsWithContainer() {
        if (children == null || children.isEmpty()) {
            return false;
        }
        ElementStyle e = (ElementStyle) children.lastElement();
        if (e != null && e instanceof ContainerElement) {
            return true;
        } else if (e != null && e instanceof LineBreakElement) {
            return true;
        }
        return false;
    }

    /**
     * Returns <code>true</code> if, and only if, the last 
     * child is a line break.
     * 
     * @return <code>true</code> if, and only if, the last 
     * child is a line break
     */
    public boolean endsWithBreak() {
        if (children == null || children.isEmpty()) {
            return false;
        }
        ElementStyle e = (ElementStyle) children.lastElement();
        if (e != null && e instanceof LineBreakElement) {
            return true;
        }
        return false;
    }

    /**
     * Parses a box given as "(top, right, bottom, left)" and moves it by (x, y).
     * 
     * @param x
     * @param y
     * @param raw the text
     * @return the transformed box
     */
    protected final static Rectangle parseBox(int x, int y, String raw) {
        Rectangle r = null;
        // The values must sit between '(' and the last ')'. Otherwise null is returned.
        int i1 = raw.indexOf('('), i2 = raw.lastIndexOf(')');
        if (i1 < 0 || i2 < 0 || i1 >= i2) {
            return r;
        }
        raw = raw.substring(i1 + 1, i2);
        // Values fill top, right, bottom, left in that order. Any slot that is not given stays 0.
        int c[] = new int[4], cindex = 0;
        for (StringTokenizer st = new StringTokenizer(raw, ","); st.hasMoreTokens();) {
            String s = st.nextToken().trim();
            if (s == null) {
                return null;
            }
            boolean isFloat = false;
            // Leading digits and dots form the number, and the rest is the unit. A leading '-'
            // yields an empty number, which fails to parse, so negative values make the whole box
            // null.
            for (i1 = 0; i1 < s.length() && (Character.isDigit(s.charAt(i1)) || s.charAt(i1) == '.'); i1++) {
                if (s.charAt(i1) == '.') {
                    isFloat = true;
                }
            }
            String units = s.substring(i1).trim();
            // Values with no unit, or an unknown unit, are taken at scale 1.
            double zoom = 1;
            if ("pt".equalsIgnoreCase(units)) {
                zoom = 1.35;
            } else if ("in".equalsIgnoreCase(units)) {
                zoom = 97.2;
            } else if ("mm".equalsIgnoreCase(units)) {
                zoom = 3.8272500000000003;
            } else if ("cm".equalsIgnoreCase(units)) {
                zoom = 38.27250000000001;
            } else if ("pc".equalsIgnoreCase(units)) {
                zoom = 16.200000000000003;
            }
            try {
                if (isFloat) {
                    float x1 = Float.parseFloat(s.substring(0, i1));
                    // The value is rounded half up. For example, "1.5pt" becomes 1.5 * 1.35 + 0.5
                    // = 2.525, which is kept as 2.
                    c[cindex] = (int) (x1 * zoom + 0.5f);
                    // A nonzero value that rounds to 0 becomes 1, so a thin but nonzero edge does
                    // not disappear. For example, "0.2" gives 0.7, which truncates to 0 and is
                    // raised to 1.
                    if (x1 != 0f && c[cindex] == 0) {
                        c[cindex] = 1;
                        // for very low resolution hack
                    }
                } else {
                    int x1 = Integer.parseInt(s.substring(0, i1));
                    c[cindex] = (int) (x1 * zoom + 0.5f);
                    if (x1 != 0 && c[cindex] == 0) {
                        c[cindex] = 1;
                        // for very low resolution hack
                    }
                }
            } catch (NumberFormatException ne) {
                return null;
            }
            cindex++;
        }
        // The box is built from left and top shifted by (x, y). The width is right minus left and
        // the height is bottom minus top.
        r = new Rectangle(c[3] + x, c[0] + y, c[1] - c[3], c[2] - c[0]);
        return r;
    }

    /**
     * Marks every ancestor that has no positioning yet.
     */
    protected void markPositioned() {
        // The walk goes all the way up to the root. Ancestors that already have a nonzero
        // positioning keep it, and the others are set to 3.
        ContainerElement e = this;
        while ((e = (ContainerElement) e.getParent()) != null) {
            if (e.positioning != 0) {
                continue;
            }
            e.positioning = 3;
        }
    }

    /**
     * Returns the previous block childn at a given index.
     * 
     * @param previousIndex the given index
     * 
     * @return the previous block child
     */
    public ElementStyle previousBlockChild(int previousIndex) {
        // The scan goes backwards from previousIndex and returns the first child that is not a
        // text run. It stops with null at a block break, at a missing child, or at the start of
        // the list.
        for (int i = previousIndex; i >= 0; i--) {
            ElementStyle child = childAt(i);
            if (child == null) {
                return null;
            }
            if (!(child instanceof LineBreaker)) {
                return child;
            }

            if (((LineBreaker) child).hasContent()) {
                return null;
            }
        }
        return null;
    }

    /**
     * Getter.
     * 
     * @return the height
     */
    public int getWidthValue() {
        return getHeight();
    }

    /**
     * Adds the argument to the width.
     * 
     * @param v
     */
    public void addWidth(int v) {
        setWidth(v + getWidth());
    }

    /**
     * Returns if width > 0.
     * 
     * @return true if width > 0, false otherwise
     */
    public boolean hasWidth() {
        return getIntStyle("width", 100, -1) > 0;
    }

    /**
     * Getter.
     * 
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Getter.
     * 
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * Setter.
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setter.
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Computes the left position.
     * 
     * @param x1 left
     * 
     * @return the corresponding left position
     */
    protected int computeLeft(int x1) {
        // The parent is cast to BlockElement, so it must be one.
        int pos = getPositioning();
        BlockElement parent = (BlockElement) getParent();
        // "left" takes precedence over "right" when both are set.
        if (getStringStyle("left", (String) null, false) != null) {
            int left = getIntStyle("left", 0, false);
            // For positioned elements, the offset is made relative to the nearest ancestor block
            // whose position kind is 1 or 2. The size and inset of each container passed on the
            // way up are subtracted.
            if (pos != 0) {
                x1 = x1 - parent.getMarginBottom() + left;
                ContainerElement e = (ContainerElement) getParent();
                do {
                    // stop at the nearest positioned block
                    if (e instanceof BlockElement && (e.getPositionKind() == 1 || e.getPositionKind() == 2)) {
                        return x1;
                    }
                    x1 -= e.getWidth() + e.getHorizontalInset();
                } while ((e = (ContainerElement) e.getParent()) != null);
                return x1;
            }
            x1 = left + getMarginLeft() + getMarginBottom() + getPaddingRight();
        } else if (getStringStyle("right", (String) null, false) != null) {
            int x2 = getIntStyle("right", 0, false);
            // Unpositioned elements measure "right" from the initial user-space width of the
            // document.
            if (pos == 0) {
                x1 = getDocument().getInitialUserSpaceWidth();
            } else {
                BoxElement e = this;
                // Finds the nearest ancestor whose position kind is 1 or 2. If none is found, the
                // direct parent is kept.
                while (true) {
                    if (((e = (BoxElement) e.getParent()) == null) || e.getPositionKind() == 1
                            || e.getPositionKind() == 2) {
                        if (e != null) {
                            parent = (BlockElement) e;
                        }
                        break;
                    }
                }
                x1 += parent.getRightInset() + parent.getMarginRight();
            }
            x1 -= (x2 + getOuterHeight());

        }
        return x1;
    }

    /**
     * Computes the top position.
     * 
     * @param y1 top
     * 
     * @return the corresponding top position
     */
    protected int computeTop(int y1) {
        int pos = getPositioning();
        BlockElement parent = (BlockElement) getParent();
        // Vertical counterpart of computeLeft: "top" takes precedence over "bottom". Positioned
        // elements are made relative to the nearest ancestor with position kind 1 or 2.
        if (getStringStyle("top", (String) null, false) != null) {
            int top = getIntStyle("top", 0, false);
            if (pos != 0) {
                y1 = y1 - parent.getMarginTop() + top;
                ContainerElement e = (ContainerElement) getParent();
                do {
                    // stop at the nearest positioned block
                    if (e instanceof BlockElement && (e.getPositionKind() == 1 || e.getPositionKind() == 2)) {
                        return y1;
                    }
                    y1 -= e.getHeight() + e.getVerticalInset();
                } while ((e = (ContainerElement) e.getParent()) != null);
                return y1;
            }
            y1 = top + getPaddingTop() + getMarginTop() + getBorderRight();
        } else if (getStringStyle("bottom", (String) null, false) != null) {
            int y2 = getIntStyle("bottom", 0, false);
            if (pos == 0) {
                // Unpositioned elements measure "bottom" from the user-space height of the
                // document.
                y1 = getDocument().getUserSpaceHeight();
            } else {
                BoxElement e = this;
                while (true) {
                    if (((e = (BoxElement) e.getParent()) == null) || e.getPositionKind() == 1
                            || e.getPositionKind() == 2) {
                        if (e != null) {
                            parent = (BlockElement) e;
                        }
                        break;
                    }
                }
                y1 += parent.getBottomInset() + parent.getBorderBottom();
            }
            y1 -= (y2 + getOuterWidth());
        }
        return y1;
    }

    /**
     * Sets the offsets.
     * 
     * @param width new width
     * @param height new height
     * @param dY new y offset
     * @param dX new x offset
     */
    public void setOffsets(int width, int height, int dY, int dX) {
        // The width is stored as a short, so values outside -32768..32767 wrap around.
        this.width = (short) width;
        this.height = height;
        this.offsetY = dY;
        this.offsetX = dX;
    }

    /**
     * Sets the margins.
     * 
     * @param ptop new padding top
     * @param offsetLeft2 new margin left offset
     * @param btop new border top
     * @param mleft new margin left 
     */
    public void setMargins(int ptop, int offsetLeft2, int btop, int mleft) {
        // Each value is narrowed to a short and wraps around when out of that range.
        this.paddingTop = (short) ptop;
        this.offsetLeft = (short) offsetLeft2;
        this.borderTop = (short) btop;
        this.marginLeft = (short) mleft;
    }

    /**
     * Sets the padding.
     * 
     * @param mtop new top margin
     * @param mright new right margin 
     * @param bbottom new bottom border
     * @param mbottom new bottom margin
     */
    public void setPadding(int mtop, int mright, int bbottom, int mbottom) {
        this.marginTop = (short) mtop;
        this.marginRight = (short) mright;
        this.borderBottom = (short) bbottom;
        this.marginBottom = (short) mbottom;
    }

    /**
     * Sets the borders.
     * 
     * @param brigth new right border
     * @param bleft new left border
     * @param pleft new left padding
     * @param pright new right padding
     */
    public void setBorders(int brigth, int bleft, int pleft, int pright) {
        this.borderRight = (short) brigth;
        this.borderLeft = (short) bleft;
        this.paddingLeft = (short) pleft;
        this.paddingRight = (short) pright;
    }

    /**
     * Returns the size of the border top.
     * 
     * @return the size of the border top
     */
    public int getBorderTop() {
        return borderTop;
    }

    /**
     * Sets the size of the border top.
     * 
     * @param v new border
     */
    public void setBorderTop(int v) {
        this.borderTop = (short) v;
    }

    /**
     * Returns the size of the left margin.
     * 
     * @return the size of the left margin
     */
    public int getMarginLeft() {
        return marginLeft;
    }

    /**
     * Sets the size of the left margin.
     * 
     * @param v new left margin
     */
    public void setMarginLeft(int v) {
        this.marginLeft = (short) v;
    }

    /**
     * Returns the left offset.
     * 
     * @return the left offset
     */
    public int getOffsetLeft() {
        return offsetLeft;
    }

    /**
     * Sets the left offset.
     * 
     * @param v new left offset
     */
    public void setOffsetLeft(int v) {
        this.offsetLeft = (short) v;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int v) {
        this.paddingTop = (short) v;
    }

    public void resetMargins() {
        this.paddingTop = 0;
        offsetLeft = 0;
        borderTop = 0;
        marginLeft = 0;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int v) {
        this.paddingLeft = (short) v;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int v) {
        this.paddingRight = (short) v;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public void setBorderLeft(int v) {
        this.borderLeft = (short) v;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public void setBorderRight(int v) {
        this.borderRight = (short) v;
    }

    public void resetBorders() {
        borderRight = 0;
        borderLeft = 0;
        paddingLeft = 0;
        paddingRight = 0;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public void setBorderBottom(int v) {
        borderBottom = (short) v;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int v) {
        this.marginBottom = (short) v;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int v) {
        this.marginRight = (short) v;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int v) {
        this.marginTop = (short) v;
    }

    public void resetPadding() {
        this.marginTop = 0;
        marginRight = 0;
        borderBottom = 0;
        marginBottom = 0;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int v) {
        width = (short) v;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int v) {
        height = v;
    }

    protected int positioning;

    private short paddingBottom;

    public ElementStyle getChild(int i) {
        return childAt(i);
    }

    public int getChildCount() {
        return childCount();
    }

    public boolean hasChildren() {
        return childCount() > 0;
    }

    public int getContentWidth() {
        return getWidth();
    }

    public int getContentHeight() {
        return getHeight();
    }

    public void setContentHeight(int v) {
        setHeight(v);
    }

    public void setContentWidth(int v) {
        setWidth(v);
    }

    /** the content box's place is kept as the box's left and top offsets */
    public int getContentX() {
        return getLeftOffset();
    }

    public void setContentX(int v) {
        setLeftOffset(v);
    }

    public int getContentY() {
        return getTopOffset();
    }

    public void setContentY(int v) {
        setBoxTop(v);
    }

    public int getBorderTopWidth() {
        return getBorderTop();
    }

    public void setBorderTopWidth(int v) {
        setBorderTop(v);
    }

    public int getBorderBottomWidth() {
        return getBorderBottom();
    }

    public void setBorderBottomWidth(int v) {
        setBorderBottom(v);
    }

    public int getBorderLeftWidth() {
        return getBorderLeft();
    }

    public void setBorderLeftWidth(int v) {
        setBorderLeft(v);
    }

    public int getBorderRightWidth() {
        return getBorderRight();
    }

    public void setBorderRightWidth(int v) {
        setBorderRight(v);
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int v) {
        paddingBottom = (short) v;
    }

    /**
     * 1 absolute, 2 relative, 3 an ancestor of a positioned element, 0 none.
     */
    public int getPositioning() {
        return positioning;
    }

    /**
     * Takes a positioned element out of the normal flow: its ancestors become its reference.
     */
    public void detachFromFlow() {
        markPositioned();
    }

    /**
     * A block with its own width or with overflow other than visible is not laid out beside
     * floats it does not fit next to.
     */
    public boolean avoidsFloats() {
        return hasWidth() || !"visible".equalsIgnoreCase(getStringStyle("overflow", "visible", false));
    }

    /** the top the parent's layout gave the box (see moveTo) */
    public int getTopInset() {
        return getTopOffset();
    }

    public int getHorizontalInset() {
        return getMarginLeft() + getBorderLeft() + getPaddingLeft();
    }

    public int getVerticalInset() {
        return getMarginTop() + getBorderTop() + getPaddingTop();
    }

    public int getLeftInset() {
        return getBorderLeft() + getPaddingLeft();
    }

    public int getRightInset() {
        return getBorderRight() + getPaddingRight();
    }

    public int getBottomInset() {
        return getBorderBottom() + getPaddingBottom();
    }

    public int getContentWidthValue() {
        return getWidth();
    }

    public void setContentWidthValue(int v) {
        setWidth(v);
    }

    public boolean isFresh() {
        return fresh;
    }

    public void setFresh(boolean fresh) {
        this.fresh = fresh;
    }

    /** BoxElement's layout-done flag is kept as fresh. */
    public boolean isLayoutDone() {
        return fresh;
    }

    public void setLayoutDone(boolean b) {
        fresh = b;
    }

    /**
     * Returns null when childNew is the first child. If childNew is not found, the last child is
     * returned.
     */
    public ElementStyle previousSibling(ElementStyle childNew) {
        if (children == null) {
            return null;
        }
        ElementStyle prev = null;
        for (Iterator it = children.iterator(); it.hasNext();) {
            ElementStyle next = (ElementStyle) it.next();
            if (next == childNew) {
                return prev;
            }
            prev = next;
        }
        return prev;
    }
}
