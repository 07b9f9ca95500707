/*
 * Models one laid-out box of the document tree and the shared logic its element subclasses build
 * on. The constructor reads the element's attribute map for size, display, visibility, writing
 * mode, direction and position, then registers the box with its parent; createElement picks the
 * concrete subclass from the display type. Attribute lookups can climb the parent chain for names
 * that isAttributeInheritable allows, and getFontSize caches its answer. computeBorderAndPadding
 * turns margin, border, padding and table frame/rules attributes into box edges, and the size
 * helpers call it lazily. Painting fills backgrounds (colour, then a tiled or scaled image) and
 * four border sides, solid ones before dotted or dashed ones, on a screen Graphics or a PD4Device,
 * and marks page breaks. Most geometry getters and setters here answer zero or do nothing.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.css.CssParser.Scale;
import org.wellarel.html.doc.css.CssValue;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfOptions;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * Base class of laid-out boxes: holds margins, borders, paddings and bounds
 * and paints borders and backgrounds.
 */
public abstract class BoxElement extends HtmlElements implements ElementStyle {

    /**
     * The box this one was added to in the constructor. Inherited lookups climb through it, and
     * getStringAttribute casts it to BoxElement. setParent can replace it.
     */
    private ElementStyle parent;

    /** Element attributes and style properties */
    protected HashMap attributes;

    /** The box display type */
    public ElementType displayType;

    /**
     * Supplies the base font size, the RTL flag, the data cache and the PDF, debug and
     * header/footer mode flags. The constructor already calls getDocument, so it must be non-null.
     */
    private Document document;
    /**
     * -1 means not computed yet. getFontSize stores its answer here and returns it while it is
     * positive, so later changes to font-size attributes are not seen. Narrowing to short wraps
     * values above 32767.
     */
    protected short cachedFontSize = -1;
    /**
     * Built lazily by initFont and rebuilt whenever a non-empty sample string is passed to it.
     */
    protected FallbackFontMetrics fontMetrics = null;

    /**
     * Bit 1 holds the hidden flag and bit 2 holds the vertical writing-mode flag.
     */
    private short stateFlags = 0;

    /**
     * Set only in the constructor. Any other position value, or none at all, leaves 0.
     */
    protected short positionType = 0; // 1 - absolute, 2 - relative

    /**
     * Adds extra left and top offsets in getRelativeLeft and getRelativeTop. It may be null, in
     * which case it adds nothing.
     */
    protected StyleNode boxInfo;

    /**
     * True when the whole document is RTL or the element's own or inherited direction is "rtl". It
     * is never cleared afterwards.
     */
    protected boolean rtl;

    /**
     * Fields are assigned first because every attribute lookup below reads attributes and parent.
     */
    public BoxElement(ElementStyle parent, HashMap attributes, ElementType displayType, Document toc, StyleNode boxInfo) {
        this.parent = parent;
        this.displayType = displayType;
        this.attributes = attributes;
        this.document = toc;
        this.boxInfo = boxInfo;

        // LineBreaker instances skip all edge initialisation. The others start with margins of -1
        // and zero offsets and paddings, passed through hooks that are empty in this class. The
        // arguments follow the hooks' order: left, right, bottom, top.
        if (!(this instanceof LineBreaker)) {
            setMarginsTop(-1, -1, -1, -1);
            setOffsetsHook(0, 0, 0, 0);
            setPaddingsTop(0, 0, 0, 0);

            // SpaceElement boxes skip the bounds hook and keep whatever bounds they set
            // themselves.
            if (!(this instanceof SpaceElement))
                setBoundsHook(0, 0, 0, 0);
            // Height and width are never inheritable, so only the element's own values count. Only
            // a positive value sets the content size, so 0 or a missing entry leaves the default.
            if (attributes != null) {
                int height = getIntAttribute("height", 0);
                if (height > 0)
                    setContentHeight(height);
                int width = getIntAttribute("width", 0);
                if (width > 0)
                    setContentWidth(width);
            }
        }

        // display is not inheritable, so only the own value is read. A box with display "none" is
        // still built and returned, but it is never put into its parent's child list.
        String display = getStringAttribute("display", "undefined", true);
        if (parent != null && !display.equalsIgnoreCase("none"))
            parent.addChild(this);

        // visibility is inheritable, so a hidden ancestor's value hides this box too. The
        // comparison ignores case.
        String visibility = getStringAttribute("visibility", "undefined", true);
        if (visibility.equalsIgnoreCase("hidden"))
            setHidden(true);

        // Only the exact value "tb-rl", in any case, turns on the vertical flag. Other writing
        // modes leave it off.
        String writingMode = getStringAttribute("writing-mode", null, true);
        if ("tb-rl".equalsIgnoreCase(writingMode))
            setWritingModeVertical(true);

        // direction is inheritable, so an "rtl" on any ancestor is enough. A document-wide RTL
        // flag overrides everything.
        if (getDocument().isRtl() || "rtl".equalsIgnoreCase(getStringAttribute("direction", null, true)))
            this.rtl = true;
        // position is read without inheritance. Only "absolute" (1) and "relative" (2) change the
        // type. A value such as "fixed" leaves 0.
        String position = getStringAttribute("position", null, false);
        if (position != null) {
            if ("absolute".equalsIgnoreCase(position))
                positionType = 1;
            if ("relative".equalsIgnoreCase(position))
                positionType = 2;
        }
    }

    /**
     * Chooses the subclass for a display type by testing the branches in order. The first match
     * wins, so an INPUT of type "image" becomes an ImageElement before the generic INPUT branch
     * runs. Each constructor registers the new box with the parent unless display is none, so the
     * result is already a child. Returns null for BR inside tables and rows, and for non-void
     * types that match no branch. For INPUT the attribute map must be non-null, because its "type"
     * entry is read.
     */
    public static BoxElement createElement(ElementStyle parent, HashMap attributes, ElementType displayType, Document toc, StyleNode boxInfo, String classAttr,
            Vector pathList) {

        // TABLE boxes are SpaceElement instances. paintBorders and computeBorderAndPadding rely on
        // this when they cast.
        if (displayType == TABLE) {
            return new SpaceElement(parent, attributes, displayType, toc, boxInfo);
        } else if (displayType == TR) {
            // Rows get false as the flag; the meaning of that flag is defined in TableRow.
            return new TableRow(parent, attributes, false, toc, boxInfo);
        } else if (displayType == TD || displayType == TH) {
            return new CellElement(parent, attributes, displayType, toc, boxInfo);
        } else if (displayType == IMG) {
            return new ImageElement(parent, attributes, toc, boxInfo);
        } else if (displayType == OPTION) {
            return new OptionElement(parent, attributes, toc, boxInfo);
        } else if (displayType == PD4ML_DOTS) {
            return new DotsElement(parent, attributes, toc, boxInfo);

        } else if (displayType == INPUT && "image".equalsIgnoreCase((String) attributes.get("type"))) {
            return new ImageElement(parent, attributes, toc, boxInfo);

        } else if (displayType == TEXTAREA || displayType == SELECT)
            return new FormControlElement(parent, attributes, displayType, toc, boxInfo);

        else if (displayType == PD4ML_LAYOUTBOX)
            return new MultiColumnBox(parent, attributes, displayType, toc, boxInfo);

        else if (displayType == PD4ML_INCLUDE)
            return new IncludeElement(parent, attributes, displayType, toc, boxInfo);
        else if (displayType == BR) {
            // A BR directly inside a table or row produces no box. The parent must be non-null
            // here, because its display type is read.
            if (parent.getDisplayType() == TABLE || parent.getDisplayType() == TR)
                return null;
            return new LineBreakElement(parent, attributes, toc);
        } else if (pathList != null && displayType == CANVAS) {

            return new CanvasElement(parent, attributes, toc, boxInfo, classAttr, pathList);
        } else if (displayType == INPUT) {
            return new InputElement(parent, attributes, displayType, toc, boxInfo);
        }

        else if (displayType == HR)
            return new HrElement(parent, attributes, toc, boxInfo);

        else if (displayType == SPACER || displayType == AUDIO || displayType == VIDEO || displayType == OBJECT)
            return new InputElement(parent, attributes, displayType, toc, boxInfo);
        else if (displayType == PD4ML_PAGE_BREAK)
            return new PageBreakElement(parent, attributes, toc);
        else if (displayType == PD4ML_PAGE_HEADER || displayType == PD4ML_PAGE_FOOTER)
            return new PageHeaderElement(parent, attributes, displayType, toc);
        else if (displayType == PD4ML_ATTACHMENT)
            return new AttachmentElement(parent, attributes, toc, boxInfo);
        else if (displayType == PD4ML_FOOTNOTE)
            return new Footnote(parent, attributes, toc, boxInfo);
        else if (displayType == PD4ML_FOOTNOTE_CAPTION)
            return new FootnoteCaption(parent, attributes, toc, boxInfo);
        else if (displayType == SVG)
            return new SvgElement(parent, attributes, toc, boxInfo);
        else if (displayType.isVoid()) {
            // Any other type whose isVoid answers true becomes a plain BlockElement.
            return new BlockElement(parent, attributes, displayType, toc, boxInfo);
        } else {

            // Callers must handle null here, because no box exists and nothing was added to the
            // parent.
            return null;
        }
    }

    /**
     * Restarts layout: clears earlier results, computes margins and borders with isTable set to
     * true so paddings are not read, then places the content origin. The width and height
     * arguments serve as the outer x and y origin, and width is clamped at 0 first. For example,
     * width -5 with margin 10, border 1 and padding 4 gives a content x of 15.
     */
    public void layoutChildren(int width, int height) {
        resetLayout();

        resetMargins();
        computeBorderAndPadding(this, true);
        setContentX(Math.max(0, width) + getMarginLeft() + getBorderLeftWidth() + getPaddingLeft());
        setContentY(height + getMarginTop() + getBorderTopWidth() + getPaddingTop());

    }

    /**
     * @return Returns the document.
     */
    public Document getDocument() {
        return document;
    }

    public ElementStyle getParent() {
        return parent;
    }

    public HashMap getAttributes() {
        return attributes;
    }

    /**
     * Clones the map before writing, so any other element holding the same map does not see the
     * change. The clone is shallow, and the map must already exist.
     */
    public void setAttribute(String attr, Object value) {

        attributes = (HashMap) attributes.clone();
        attributes.put(attr, value);

    }

    /**
     * Returns the element's own value as a String through toString. When the value is missing and
     * traverseUp is set, it asks the parent, but only for names isAttributeInheritable allows. An
     * element without any attribute map answers the default and does not inherit. For example, a
     * missing font-family on a child is taken from the nearest ancestor that has one.
     */
    public String getStringAttribute(String name, String defaultValue, boolean traverseUp) {

        String res;
        if (attributes == null)
            return defaultValue;

        Object obj = attributes.get(name);
        if (obj == null) {
            if (traverseUp && parent != null && isAttributeInheritable(name, parent.getDisplayType(), getDisplayType())) {
                // Guards against a box that is its own parent, which would otherwise recurse
                // forever.
                if (parent == this)
                    return defaultValue;
                res = ((BoxElement) parent).getStringAttribute(name, defaultValue, true);
            } else
                return defaultValue;
        } else {
            res = obj.toString();
        }
        return res;
    }

    /**
     * method overloaded to make traverseUp optional - defaulting to true.
     */

    public String getStringAttribute(String name, String defaultValue) {
        return getStringAttribute(name, defaultValue, true);
    }

    /**
     * Unlike the string and int lookups, this one skips isAttributeInheritable, so with traverseUp
     * set even background-color climbs the chain. "transparent" gives a fully transparent colour,
     * and "inherit" gives null. A stored Color is returned as is. Any other stored type, such as
     * an unparsed string, gives the default. Every caller in this class passes false.
     */
    public Color getColorAttribute(String name, Color defaultValue, boolean traverseUp) {

        if (attributes == null)
            return defaultValue;
        Object obj = attributes.get(name);
        if (obj == null) {
            if (traverseUp && parent != null)
                return parent.getColorAttribute(name, defaultValue, true);
            else
                return defaultValue;
        } else if ("transparent".equalsIgnoreCase(obj.toString()))
            return new Color(0, 0, 0, 0);
        else if ("inherit".equalsIgnoreCase(obj.toString()))
            return null;
        else if (obj instanceof Color)
            return (Color) obj;
        return defaultValue;
    }

    public String[] getStringArrayAttribute(String name, boolean traverseUp) {

        if (attributes == null)
            return null;

        // An empty array entry still counts as missing only when traverseUp is set. Without it,
        // such an array is returned as stored.
        Object obj = attributes.get(name);
        // a missing value or an array starting with an empty entry is inherited
        if ((obj == null || ((obj instanceof String[]) && "".equalsIgnoreCase(((String[]) obj)[0]))) && traverseUp) {
            // If the name is not inheritable, or the box has no parent, the method returns null
            // instead of the default.
            if (parent != null && isAttributeInheritable(name, parent.getDisplayType(), getDisplayType()))
                return parent.getStringArrayAttribute(name, true);
            else
                return null;
        } else if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            // A single String is wrapped in a new one-element array. A stored String[] is returned
            // as the same array, not a copy.
            return new String[] { (String) obj };
        } else if (obj instanceof String[])
            return (String[]) obj;
        else
            return null;
    }

    /**
     * Returns the element's own numeric value, or inherits it through getIntAttribute on the
     * parent for inheritable names.
     */
    public int getIntAttribute(String name, int defaultValue, boolean traverseUp) {

        if (attributes == null)
            return defaultValue;
        Object obj = attributes.get(name);
        if (obj == null) {
            if (traverseUp && parent != null && isAttributeInheritable(name, parent.getDisplayType(), getDisplayType())) {

                int value = parent.getIntAttribute(name, defaultValue);
                // Only border-*-width names reach this, because plain width is never inheritable.
                // A width above 1 that a cell inherits from its row, or a row from its table, is
                // capped at 1. For example, a table border-left-width of 3 gives a row 1, not 3.
                if (value > 1 && name.endsWith("width") && ((parent.getDisplayType() == TR && (getDisplayType() == TD || getDisplayType() == TH))
                        || (parent.getDisplayType() == TABLE && getDisplayType() == TR)))
                    return 1;
                else
                    return value;
            } else
                return defaultValue;
        }

        // A Double is truncated, so 12.9 becomes 12. A relative Scale is applied to this box's
        // font size, except for font-size itself, which would call back into getFontSize. An
        // absolute Scale, or any other stored type, gives the default.
        if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        else if (obj instanceof Double)
            return (int) ((Double) obj).doubleValue();
        else if (obj instanceof Scale && ((Scale) obj).isRelative() && !"font-size".equals(name)) {
            return ((Scale) obj).scale(getFontSize());
        }
        return defaultValue;
    }

    /**
     * overload for getIntAttribute(name, defaultValue, traverseUp) with
     * traverseUp defaulting to true.
     */

    public int getIntAttribute(String name, int defaultValue) {
        return getIntAttribute(name, defaultValue, true);
    }

    /**
     * Like getIntAttribute but with no inheritance. It also lets the caller pick the base for
     * absolute Scales and for a relative font-size. A relative font-size is scaled against
     * baseFontSize, normally the parent's size. Other relative values use this box's own font
     * size.
     */
    public int getIntAttributeOr(String name, int baseFontSize, int defaultValue) {
        if (attributes == null)
            return defaultValue;
        Object obj = attributes.get(name);
        if (obj == null) {
            return defaultValue;
        }

        if (obj instanceof Integer)
            return ((Integer) obj).intValue();
        else if (obj instanceof Double) {
            return (int) ((Double) obj).doubleValue();
        } else if (obj instanceof Scale) {

            if (((Scale) obj).isRelative()) {
                if ("font-size".equals(name))
                    return ((Scale) obj).scale(baseFontSize);

                else
                    return ((Scale) obj).scale(getFontSize());
            } else
                return ((Scale) obj).scale(baseFontSize);
        }
        return defaultValue;
    }

    /**
     * Returns the line height for this box's font size. A Scale (or a Double, turned into a Scale
     * by getSizeConverter2) wins and is applied to the size. Otherwise a positive own integer is
     * used. Otherwise the font size itself is the line height. Nothing is inherited here.
     */
    public int getLineHeight() {
        int size = getFontSize();

        Scale scaler = getSizeConverter2("line-height");
        if (scaler != null)
            return scaler.scale(size);

        int lineHeight = getIntAttribute("line-height", -1, false);

        if (lineHeight > 0)
            return lineHeight;
        return size;
    }

    /**
     * Works out the font size once and caches it. First it tries the element's own value; a
     * relative Scale is skipped there and yields -1. With no own value, it starts from the
     * parent's size and applies a relative value through getIntAttributeOr. For example, a parent
     * size of 16 and a relative font-size give scale(16). With no parent and no value, the
     * document's base size is used.
     */
    public int getFontSize() {
        int defaultFontSize;
        if (cachedFontSize > 0)
            return cachedFontSize;

        defaultFontSize = getIntAttribute("font-size", -1, false);

        if (defaultFontSize < 0 && parent != null) {

            defaultFontSize = parent.getFontSize();
            int tmp = getIntAttributeOr("font-size", defaultFontSize, -1);

            if (tmp > 0)
                defaultFontSize = tmp;
        }

        // Only -1 falls back to the base size. Another negative result from the own lookup is kept
        // as it is.
        if (defaultFontSize == -1)
            defaultFontSize = getDocument().getBaseFontSize();
        cachedFontSize = (short) defaultFontSize;
        return defaultFontSize;
    }

    /**
     * Converts a stored Double into a Scale from the document's data cache. It writes the Scale
     * straight back into the map without cloning, so the conversion happens only once and any
     * holder of the same map sees the change. Returns null for a missing map or any other stored
     * type.
     */
    public Scale getSizeConverter2(String name) {
        if (attributes == null)
            return null;
        Object obj = attributes.get(name);
        if (obj instanceof Scale)
            return (Scale) obj;
        if (obj instanceof Double) {
            Scale s = getDocument().getDataCache().getSizeConverter((Double) obj);
            attributes.put(name, s);
            return s;
        }
        return null;
    }

    /**
     * Decides whether a missing value may be taken from the parent. Sizes, margins, paddings,
     * display, background-color and the four offsets never inherit. Border entries inherit only as
     * widths, from a row to its cells or from a table to its rows. text-align and vertical-align
     * do not pass from a table to its rows. Every other name, including ones not listed, does
     * inherit.
     */
    static private boolean isAttributeInheritable(String name, ElementType displayTypeParent, ElementType displayTypeChild) {

        if (name.equals("height")) {
            return false;
        } else if (name.equals("width")) {
            return false;
        } else if (name.equals("text-align") && displayTypeParent == TABLE) {
            return false;
        } else if (name.equals("vertical-align") && displayTypeParent == TABLE) {
            return false;
        } else if (name.startsWith("border")) {
            if (name.endsWith("width")) {
                if ((displayTypeParent == TR && (displayTypeChild == TD || displayTypeChild == TH)) || (displayTypeParent == TABLE && displayTypeChild == TR))
                    return true;
            }
            return false;

        } else if (name.startsWith("margin")) {
            return false;
        } else if (name.startsWith("padding")) {
            return false;
        } else if (name.equals("display")) {
            return false;
        } else if (name.equals("background-color")) {
            return false;
        } else if (name.equals("left") || name.equals("right") || name.equals("top") || name.equals("bottom"))
            return false;
        return true;
    }

    public ElementType getDisplayType() {

        return displayType;
    }

    public abstract ElementStyle getChild(int i);

    public abstract int getChildCount();

    public abstract boolean hasChildren();

    /**
     * Scans from the last child back to the first and compares by identity, not equals. A child
     * present twice reports its last index, and a missing child gives -1.
     */
    public int indexOfChild(ElementStyle child) {

        int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            if (getChild(i) == child) {
                return i;
            }
        }
        return -1;
    }

    public abstract void layout(ClipRectangle rect, int lineHeight);

    /**
     * A hidden box skips its whole subtree, not only itself. Children are painted in index order,
     * each cast to BoxElement.
     */
    public void paint(int x, int y, Rectangle clip, Graphics graphics) {

        if (isHidden()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ((BoxElement) getChild(i)).paint(x, y, clip, graphics);
        }
    }

    public String getTextContent() {
        return null;
    }

    public String getLinkTarget() {
        return null;
    }

    public void setTextContent(String text) {

    }

    public void setLinkTarget(String link) {

    }

    /**
     * Maps the side's style to a code: 1 for dotted, 2 for dashed, -1 for double, 0 for anything
     * else, including solid, none and a missing value. The painters draw codes above 0 as
     * patterns, 0 as a filled band and -1 as two lines. Border styles never inherit, so only the
     * own value counts.
     */
    protected int getBorderStyleCode(String pname) {
        String style = getStringAttribute(pname, null);
        if (style != null) {
            if ("dotted".equalsIgnoreCase(style))
                return 1;
            else if ("dashed".equalsIgnoreCase(style))
                return 2;
            else if ("double".equalsIgnoreCase(style))
                return -1;
        }
        return 0;
    }

    /**
     * Returns the start offsets of the dots or dashes along one side. available is the side length
     * minus one, and the increment makes it inclusive. The step is size*(3-shift) for dots and
     * size*1.5, truncated, for dashes. num is how many segments fit. For example, a dash size of 4
     * on a length of 20 gives 21, a step of 6, num 3 and offsets 0, 6, 12. The 5 spare pixels are
     * then spread so the offsets become 0, 8, 17 and the last dash ends exactly at 21.
     */
    public static int[] dashPositions(int type, int size, int available, int shift) {

        available++;
        // Larger segments on a zero shift use a shift of 1, which tightens dots from three sizes
        // per step to two.
        if (shift == 0 && size > 7)
            shift = 1;

        int spaceMuliplier = type == 1 ? size * (3 - shift) : (int) (size * 1.5);

        int num = (available + spaceMuliplier - size) / spaceMuliplier;

        // num is 1 only when the side is shorter than size plus step. Then the step is stretched
        // so two segments sit at both ends. A side shorter than 2.5 segments plus one pixel gets
        // nothing. For example, dots of size 2 with no shift on available 7 use a step of 5 and
        // give offsets 0 and 5.
        if (num == 1) {
            if (size + spaceMuliplier > available) {
                spaceMuliplier = available - size;
                num = 2;
            }
            if (size * 2 + size / 2 + 1 > available)
                return new int[0];
        }

        int[] result = new int[num]; // calculate positions

        // The last iteration always sets slack, so its final value is the gap between the end of
        // the last segment and available. If that is negative, nothing is spread.
        int slack = 0;
        for (int i = 0; i < num; i++) {
            result[i] = i * spaceMuliplier;
            if (i == num - 1 || result[i] + size < available)
                slack = available - result[i] - size;
        }

        // spread the remaining pixels over the gaps, starting from the end
        if (slack > 0) {
            // Each pass pushes every segment from index i onward one pixel right. Reaching i == 1
            // with pixels still left restarts the walk at the last gap, so the pixels spread
            // round-robin and the first segment never moves.
            for (int i = num - 1; i > 0; i--) {
                shiftPositionsFrom(result, i);
                if (--slack == 0)
                    break;
                if (i == 1 && slack > 0) {
                    i = num;
                }
            }
        }

        return result;
    }

    /**
     * Adds one pixel to every offset from the given index to the end of the array.
     */
    private static void shiftPositionsFrom(int[] result, int from) {

        for (int i = from; i < result.length; i++)
            result[i]++;
    }

    protected void paintBorders(int x, int y, Graphics g, int spacing) {
        paintBorders(x, y, g, spacing, 0, 0);
    }

    /**
     * Paints all four sides of this box, with x and y at the content origin. RtfSink output gets
     * no borders at all. Sides with no explicit style colour fall back to the fixed default
     * colours chosen here, or black for images. The Graphics clip and colour are restored before
     * returning.
     */
    protected void paintBorders(int x, int y, Graphics g, int spacing, int drawLeft, int indLeft) {
        if (g instanceof RtfSink)
            return;
        Color bottomColor, rightColor, topColor, leftColor, defaultColor;
        Color lighterColor = new Color(0xece9d8);
        Color darkerColor = new Color(0xaca899);

        defaultColor = (this instanceof ImageElement) ? Color.black : new Color(0xece9d8);
        bottomColor = rightColor = topColor = leftColor = defaultColor;

        Shape prevClip = null;
        boolean isClipped = false;

        // With drawLeft set, clipping excludes a notch from painting. It starts indLeft plus left
        // margin and border to the right of the margin-box edge, is drawLeft wide, and runs from
        // the box top down to the content top. The polygon traces the margin box around that
        // notch, so borders in the notch are not painted.
        if (drawLeft > 0) {

            int topX = x - getPaddingLeft() - getBorderLeftWidth() - getMarginLeft();
            int topY = y - getPaddingTop() - getBorderTopWidth() - getMarginTop();
            int mBottom = topX + getOuterWidth();
            int mBottomB = topY + getOuterHeight();
            int mTop = topY + getMarginTop() + getBorderTopWidth() + getPaddingTop();

            int mb = indLeft + (getMarginLeft() + getBorderLeftWidth());

            int[] xpoints = { topX, topX + mb, topX + mb, topX + mb + drawLeft, topX + mb + drawLeft, mBottom, mBottom, topX };
            int[] ypoints = { topY, topY, mTop, mTop, topY, topY, mBottomB, mBottomB };

            Polygon cpoly = new Polygon(xpoints, ypoints, 8);

            prevClip = g.getClip();

            isClipped = true;
            g.setClip(cpoly);

        }

        // extra pixel added to dotted and dashed segments on screen
        int dotSpacing = 1;

        // PDF output draws patterns without the extra pixel. Tables there take their top from
        // SpaceElement.paintTop instead of the passed y.
        if (g instanceof PD4Device) {
            dotSpacing = 0;
            if (this.getDisplayType() == TABLE)
                y = ((SpaceElement) this).paintTop;
        }
        boolean isCell = false;
        if (this instanceof CellElement)
            isCell = true;

        Color prevColor = g.getColor();

        final int style1 = getBorderStyleCode("border-left-style");
        final int style2 = getBorderStyleCode("border-top-style");
        final int style3 = getBorderStyleCode("border-right-style");
        final int style4 = getBorderStyleCode("border-bottom-style");

        // solid borders first, dotted and dashed ones on top
        if (style1 <= 0)
            paintLeftBorder(x, y, g, lighterColor, darkerColor, leftColor, dotSpacing, isCell);
        if (style2 <= 0)
            paintTopBorder(x, y, g, lighterColor, darkerColor, topColor, dotSpacing, isCell);
        if (style3 <= 0)
            paintRightBorder(x, y, g, lighterColor, darkerColor, rightColor, dotSpacing, isCell);
        if (style4 <= 0)
            paintBottomBorder(x, y, g, lighterColor, darkerColor, bottomColor, dotSpacing, isCell);

        // The patterned sides are drawn in the order left, right, top, bottom. Double borders
        // count as solid and are drawn in the first pass.
        if (style1 > 0)
            paintLeftBorder(x, y, g, lighterColor, darkerColor, leftColor, dotSpacing, isCell);
        if (style3 > 0)
            paintRightBorder(x, y, g, lighterColor, darkerColor, rightColor, dotSpacing, isCell);
        if (style2 > 0)
            paintTopBorder(x, y, g, lighterColor, darkerColor, topColor, dotSpacing, isCell);
        if (style4 > 0)
            paintBottomBorder(x, y, g, lighterColor, darkerColor, bottomColor, dotSpacing, isCell);

        if (isClipped)
            g.setClip(prevClip);
        g.setColor(prevColor);
    }

    /**
     * Draws the bottom side when its width is positive. The colour is chosen in this order: an
     * explicit border-bottom-color; for cells, the table's bordercolor (the parent row's parent);
     * for tables, their own bordercolor; otherwise the inset/outset pick. If the chosen colour is
     * null, for example from "inherit", nothing is drawn.
     */
    private void paintBottomBorder(int x, int y, Graphics g, Color lighterColor, Color darkerColor, Color defaultColor, int spacing, boolean isCell) {
        if (getBorderBottomWidth() > 0) {

            // The lighter and darker colours are passed swapped compared with the top and left
            // sides. An inset box therefore gets a lighter bottom and right and a darker top and
            // left, and outset does the opposite.
            Color bottomColor = pickBorderColor(darkerColor, lighterColor, defaultColor, "border-bottom-style");
            Color aColor = getColorAttribute("border-bottom-color", (Color) null, false);

            if (aColor == null) {
                if (this instanceof CellElement) {
                    aColor = getParent().getParent().getColorAttribute("bordercolor", bottomColor, false);
                } else if (this instanceof SpaceElement)
                    aColor = getColorAttribute("bordercolor", bottomColor, false);
                else
                    aColor = bottomColor;
            }

            int elementHeight = getContentHeight();
            // For tables on PDF output, the printable area grows by the cell spacing plus the
            // bottom width before drawing and shrinks by the same amount after it, so the two
            // calls must stay paired.
            if (g instanceof PD4Device && this instanceof SpaceElement) {
                elementHeight = ((SpaceElement) this).contentHeight;
                ((PD4Device) g).modifyPrintableArea(((SpaceElement) this).getCellSpacing() + getBorderBottomWidth());

            }

            int borderStyle = getBorderStyleCode("border-bottom-style");

            if (aColor != null) {
                g.setColor(aColor);

                // One-pixel borders are stepped by hand from the right end leftward, 4 pixels at a
                // time, plus 1 extra for the first imprecisions steps. For example, a length of 20
                // with spacing 1 gives imprecisions 2 and marks at 18, 13, 8, 4 and 0. Each mark
                // is 2 pixels wide, so both ends are covered.
                if (getBorderBottomWidth() == 1) {

                    int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                    int toX = x + getContentWidth() + getPaddingRight() + getBorderRightWidth() - 1;
                    int topY = y + elementHeight + getPaddingBottom();

                    if (borderStyle > 0) {

                        int imprecisions = ((toX - fromX + 1) + 4 - getBorderBottomWidth() - spacing) % 4;

                        int i = toX - spacing;

                        while (i >= fromX) {
                            if (borderStyle == 2)
                                g.fillRect(i, topY, getBorderBottomWidth() + spacing, getBorderBottomWidth());
                            else
                                g.fillOval(i, topY, getBorderBottomWidth() + spacing, getBorderBottomWidth());
                            i -= 4 + ((imprecisions-- < 1) ? 0 : 1);
                        }
                    } else
                        g.drawLine(fromX, topY, toX, topY);
                } else {

                    if (borderStyle > 0) {

                        int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                        int toX = x + getContentWidth() + getPaddingRight() + getBorderRightWidth() - 1;
                        int topY = y + elementHeight + getPaddingBottom();
                        int width = getBorderBottomWidth();

                        // Dashes are twice the border width long and dots one width. spacing is
                        // passed as the shift, so screen dots step two sizes apart and PDF dots
                        // three.
                        int[] positions = dashPositions(borderStyle, borderStyle == 1 ? width : width * 2, toX - fromX, spacing);

                        for (int i = 0; i < positions.length; i++) {

                            // Two-pixel dots on screen are drawn as squares; other dots are drawn
                            // as ovals.
                            if (borderStyle == 1) // dots
                                if (spacing == 1 && width == 2)
                                    g.fillRect(positions[i] + fromX, topY, width, width);
                                else
                                    g.fillOval(positions[i] + fromX, topY, width, width);
                            else
                                g.fillRect(positions[i] + fromX, topY, width * 2, width);

                        }

                    } else {

                        // A wide solid side is a trapezoid. The outer corners are at the
                        // border-box edge, and the inner corners are inset by the left and right
                        // widths, so the joins with the neighbouring sides meet on a diagonal. A
                        // double style draws only the outer and inner edges.
                        int[] xpoints = new int[4];
                        int[] ypoints = new int[4];

                        xpoints[0] = x - getPaddingLeft() - getBorderLeftWidth();
                        xpoints[1] = x + getContentWidth() + getPaddingRight() + getBorderRightWidth();
                        xpoints[2] = xpoints[1] - getBorderRightWidth();
                        xpoints[3] = xpoints[0] + getBorderLeftWidth();

                        ypoints[0] = y + elementHeight + getPaddingBottom() + getBorderBottomWidth();
                        ypoints[1] = ypoints[0];

                        ypoints[2] = ypoints[0] - getBorderBottomWidth();
                        ypoints[3] = ypoints[2];

                        if (borderStyle == 0)
                            g.fillPolygon(xpoints, ypoints, 4);
                        else {
                            g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
                            g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
                        }
                    }
                }
            }

            if (this instanceof SpaceElement && g instanceof PD4Device) {
                int dummy = ((SpaceElement) this).contentHeight;

                ((PD4Device) g).modifyPrintableArea(-getBorderBottomWidth() - ((SpaceElement) this).getCellSpacing());
            }
        }
    }

    /**
     * Draws the right side with the same colour rules as the bottom side. It spans the full
     * border-box height, top and bottom widths included. For tables on PDF output, the height
     * comes from the SpaceElement field, but the printable area is left unchanged.
     */
    private void paintRightBorder(int x, int y, Graphics g, Color lighterColor, Color darkerColor, Color defaultColor, int spacing, boolean isCell) {
        if (getBorderRightWidth() > 0) {

            Color rightColor = pickBorderColor(darkerColor, lighterColor, defaultColor, "border-right-style");
            Color bColor = getColorAttribute("border-right-color", (Color) null, false);
            int elementHeight = getContentHeight();
            if (g instanceof PD4Device && this instanceof SpaceElement) {
                elementHeight = ((SpaceElement) this).contentHeight;
            }
            if (bColor == null) {
                if (this instanceof CellElement) {
                    bColor = getParent().getParent().getColorAttribute("bordercolor", rightColor, false);
                } else if (this instanceof SpaceElement)
                    bColor = getColorAttribute("bordercolor", rightColor, false);
                else
                    bColor = rightColor;
            }

            int b = getBorderStyleCode("border-right-style");

            if (bColor != null) {
                g.setColor(bColor);

                // right border
                if (getBorderRightWidth() == 1) {
                    // fromX is the first pixel of the border, just right of the padding. One-pixel
                    // marks are stepped upward from the bottom end in the same 4- or 5-pixel steps
                    // as the horizontal sides.
                    int fromX = x + getContentWidth() + getPaddingRight();
                    int fromY = y - getPaddingTop() - getBorderTopWidth();
                    int toY = y + elementHeight + getPaddingBottom() + getBorderBottomWidth() - 1;

                    if (b > 0) {

                        int imprecisions = ((toY - fromY + 1) + 4 - getBorderRightWidth() - spacing) % 4;

                        int i = toY - spacing;

                        while (i >= fromY) {
                            if (b == 2)
                                g.fillRect(fromX, i, getBorderRightWidth(), getBorderRightWidth() + spacing);
                            else
                                g.fillOval(fromX, i, getBorderRightWidth(), getBorderRightWidth() + spacing);
                            i -= 4 + ((imprecisions-- < 1) ? 0 : 1);

                        }

                    }
                    else
                        g.drawLine(fromX, fromY, fromX, toY);
                } else {
                    int[] xpoints, ypoints;

                    if (b > 0) {

                        int fromX = x + getContentWidth() + getPaddingRight();
                        int fromY = y - getPaddingTop() - getBorderTopWidth();
                        int toY = y + elementHeight + getPaddingBottom() + getBorderBottomWidth() - 1;
                        int width = getBorderRightWidth();

                        int[] positions = dashPositions(b, b == 1 ? width : width * 2, toY - fromY, spacing);

                        for (int i = 0; i < positions.length; i++) {

                            if (b == 1) // dots
                                if (spacing == 1 && width == 2)
                                    g.fillRect(fromX, positions[i] + fromY, width, width);
                                else
                                    g.fillOval(fromX, positions[i] + fromY, width, width);
                            else
                                g.fillRect(fromX, positions[i] + fromY, width, width * 2);

                        }
                    } else {

                        // In the trapezoid, the inner corners are inset vertically by the top and
                        // bottom widths. The inner edge sits one border width left of the outer
                        // edge.
                        xpoints = new int[4];
                        ypoints = new int[4];

                        xpoints[0] = x + getContentWidth() + getPaddingRight() + getBorderRightWidth();
                        xpoints[1] = xpoints[0];
                        xpoints[2] = xpoints[1] - getBorderRightWidth();
                        xpoints[3] = xpoints[2];

                        ypoints[0] = y - getPaddingTop() - getBorderTopWidth();
                        ypoints[1] = y + elementHeight + getPaddingBottom() + getBorderBottomWidth();

                        ypoints[2] = ypoints[1] - getBorderBottomWidth();

                        ypoints[3] = ypoints[0] + getBorderTopWidth();

                        if (b == 0)
                            g.fillPolygon(xpoints, ypoints, 4);
                        else {
                            g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
                            g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
                        }

                    }

                }

            }
        }
    }

    /**
     * Draws the top side. It uses the same colour order as the other sides, but with the lighter
     * and darker colours in the top/left order, so inset tops come out darker. The side spans the
     * full border-box width.
     */
    private void paintTopBorder(int x, int y, Graphics g, Color lighterColor, Color darkerColor, Color defaultColor, int spacing, boolean isCell) {

        if (getBorderTopWidth() > 0) {
            Color topColor = pickBorderColor(lighterColor, darkerColor, defaultColor, "border-top-style");
            Color aColor = getColorAttribute("border-top-color", (Color) null, false);

            if (aColor == null) {
                if (this instanceof CellElement) {
                    aColor = getParent().getParent().getColorAttribute("bordercolor", topColor, false);
                } else if (this instanceof SpaceElement)
                    aColor = getColorAttribute("bordercolor", topColor, false);
                else
                    aColor = topColor;
            }

            int b = getBorderStyleCode("border-top-style");

            if (aColor != null) {
                g.setColor(aColor);

                // border top

                if (getBorderTopWidth() == 1) {

                    int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                    int toX = x + getContentWidth() + getPaddingRight() + getBorderRightWidth() - 1;
                    int topY = y - getPaddingTop() - getBorderTopWidth();

                    if (b > 0) {

                        int imprecisions = ((toX - fromX + 1) + 4 - getBorderTopWidth() - spacing) % 4;

                        int i = toX - spacing;

                        while (i >= fromX) {
                            if (b == 2)
                                g.fillRect(i, topY, getBorderTopWidth() + spacing, getBorderTopWidth());
                            else
                                g.fillOval(i, topY, getBorderTopWidth() + spacing, getBorderTopWidth());
                            i -= 4 + ((imprecisions-- < 1) ? 0 : 1);

                        }
                    } else
                        g.drawLine(fromX, topY, toX, topY);
                } else {

                    if (b > 0) {

                        int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                        int toX = x + getContentWidth() + getPaddingRight() + getBorderRightWidth() - 1;
                        int topY = y - getPaddingTop() - getBorderTopWidth();
                        int width = getBorderTopWidth();

                        int[] positions = dashPositions(b, b == 1 ? width : width * 2, toX - fromX, spacing);

                        for (int i = 0; i < positions.length; i++) {

                            if (b == 1) // dots
                                if (spacing == 1 && width == 2)
                                    g.fillRect(positions[i] + fromX, topY, width, width);
                                else
                                    g.fillOval(positions[i] + fromX, topY, width, width);
                            else
                                g.fillRect(positions[i] + fromX, topY, width * 2, width);

                        }

                    } else {

                        // The inner corners are inset by the left and right widths and lie one top
                        // width below the outer edge.
                        int[] xpoints = new int[4];
                        int[] ypoints = new int[4];

                        // x = top left of the box
                        xpoints[0] = x - getPaddingLeft() - getBorderLeftWidth();
                        xpoints[1] = x + getContentWidth() + getPaddingRight() + getBorderRightWidth();
                        xpoints[2] = xpoints[1] - getBorderRightWidth();
                        xpoints[3] = xpoints[0] + getBorderLeftWidth();

                        ypoints[0] = y - getPaddingTop() - getBorderTopWidth();
                        ypoints[1] = ypoints[0];

                        ypoints[2] = ypoints[0] + getBorderTopWidth();
                        ypoints[3] = ypoints[2];

                        if (b == 0)
                            g.fillPolygon(xpoints, ypoints, 4);
                        else {
                            g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
                            g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the left side. A one-pixel solid line stops at the bottom of the padding, while the
     * patterned and wide variants also run over the bottom border width.
     */
    private void paintLeftBorder(int x, int y, Graphics g, Color lighterColor, Color darkerColor, Color defaultColor, int spacing, boolean isCell) {
        if (getBorderLeftWidth() > 0) {
            Color leftColor = pickBorderColor(lighterColor, darkerColor, defaultColor, "border-left-style");
            Color bColor = getColorAttribute("border-left-color", (Color) null, false);

            int elementHeight = getContentHeight();
            if (g instanceof PD4Device && this instanceof SpaceElement) {
                elementHeight = ((SpaceElement) this).contentHeight;
            }

            if (bColor == null) {
                if (this instanceof CellElement) {
                    bColor = getParent().getParent().getColorAttribute("bordercolor", leftColor, false);
                } else if (this instanceof SpaceElement)
                    bColor = getColorAttribute("bordercolor", leftColor, false);
                else
                    bColor = leftColor;
            }
            int b = getBorderStyleCode("border-left-style");

            if (bColor != null) {
                g.setColor(bColor);

                // left border
                if (getBorderLeftWidth() == 1) {

                    int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                    int topY = y - getPaddingTop() - getBorderTopWidth();
                    int toY = y + elementHeight + getPaddingBottom() - 1;

                    if (b > 0) {
                        toY += getBorderBottomWidth();
                        int imprecisions = ((toY - topY + 1) + 4 - getBorderLeftWidth() - spacing) % 4;

                        int i = toY - spacing;

                        while (i >= topY) {
                            if (b == 2)
                                g.fillRect(fromX, i, getBorderLeftWidth(), getBorderLeftWidth() + spacing);
                            else
                                g.fillOval(fromX, i, getBorderLeftWidth(), getBorderLeftWidth() + spacing);
                            i -= 4 + ((imprecisions-- < 1) ? 0 : 1);

                        }

                    }
                    else
                        g.drawLine(fromX, topY, fromX, toY);

                } else {
                    int[] xpoints, ypoints;

                    if (b > 0) {

                        int fromX = x - getPaddingLeft() - getBorderLeftWidth();
                        int topY = y - getPaddingTop() - getBorderTopWidth();
                        int toY = y + elementHeight + getPaddingBottom() - 1 + getBorderBottomWidth();
                        int width = getBorderLeftWidth();

                        int[] positions = dashPositions(b, b == 1 ? width : width * 2, toY - topY, spacing);

                        for (int i = 0; i < positions.length; i++) {

                            if (b == 1) // dots
                                if (spacing == 1 && width == 2)
                                    g.fillRect(fromX, positions[i] + topY, width, width);
                                else
                                    g.fillOval(fromX, positions[i] + topY, width, width);
                            else
                                g.fillRect(fromX, positions[i] + topY, width, width * 2);

                        }

                    } else {

                        xpoints = new int[4];
                        ypoints = new int[4];

                        // The outer edge is at the border-box left and the inner edge at the
                        // padding's left edge. The inner corners are inset by the top and bottom
                        // widths.
                        xpoints[0] = x - getPaddingLeft() - getBorderLeftWidth();
                        xpoints[1] = xpoints[0];

                        xpoints[2] = x - getPaddingLeft();
                        xpoints[3] = xpoints[2];

                        ypoints[0] = y - getPaddingTop() - getBorderTopWidth();
                        ypoints[1] = ypoints[0] + getPaddingTop() + getBorderTopWidth() + elementHeight + getPaddingBottom() + getBorderBottomWidth();

                        ypoints[2] = ypoints[1] - getBorderBottomWidth();

                        ypoints[3] = ypoints[2] - elementHeight - getPaddingTop() - getPaddingBottom();

                        if (b == 0)
                            g.fillPolygon(xpoints, ypoints, 4);
                        else {
                            g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
                            g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
                        }

                    }

                }

            }
        }
    }

    /**
     * Picks a side colour from its style name. Without an own style, cells act as inset, tables as
     * outset, and other boxes take the default at once. "inset" returns the second argument and
     * "outset" the first. Any other style, including solid, returns the default.
     */
    private Color pickBorderColor(Color lighterColor, Color darkerColor, Color defaultColor, String blayout) {
        Color aColor;
        String blayout5 = getStringAttribute(blayout, null);

        if (blayout5 == null) {
            if (this instanceof CellElement) // emulate bordercolor behaviour
                blayout5 = "inset";
            else if (this instanceof SpaceElement)
                blayout5 = "outset";
            else
                return defaultColor;
        }

        aColor = defaultColor;
        if (blayout5.equalsIgnoreCase("inset"))
            aColor = darkerColor;
        else if (blayout5.equalsIgnoreCase("outset"))
            aColor = lighterColor;

        return aColor;
    }

    /**
     * All four frame tests answer false in this class, so the available mask built in
     * computeBorderAndPadding is 0 unless they are overridden.
     */
    boolean hasLeftFrame() {
        return false;
    }

    boolean hasRightFrame() {
        return false;
    }

    boolean hasTopFrame() {
        return false;
    }

    boolean hasBottomFrame() {
        return false;
    }

    /**
     * Reads margins, border widths and paddings from the attributes into the box edges, then marks
     * layout done. Cells take frame and rules from their table, tables apply their own frame, and
     * other boxes just honour their styles. isTable set to true skips the padding step.
     */
    protected void computeBorderAndPadding(BoxElement owner, boolean isTable) {

        int fontSize2 = getFontSize();
        int rule = 0;
        boolean rtlAdjusted = false;

        // Cells and rows never read margins here. Relative margins are scaled by this box's font
        // size.
        if (!(this instanceof CellElement) && !(this instanceof TableRow)) {
            setMarginLeft(getIntAttributeOr("margin-left", fontSize2, 0));
            setMarginTop(getIntAttributeOr("margin-top", fontSize2, 0));
            setMarginRight(getIntAttributeOr("margin-right", fontSize2, 0));
            setMarginBottom(getIntAttributeOr("margin-bottom", fontSize2, 0));
            // A list with no start margin uses its own padding on that side as the margin, or 40
            // without one. rtlAdjusted then stops that padding from also being applied as padding
            // further down.
            if (displayType == OL || displayType == MENU || displayType == UL || displayType == DIR) {
                if (isRtl()) {
                    if (getMarginRight() == 0) {
                        setMarginRight(getIntAttribute("padding-right", 40, false));
                        rtlAdjusted = true;
                    }
                } else {
                    if (getMarginLeft() == 0) {
                        setMarginLeft(getIntAttribute("padding-left", 40, false));
                        rtlAdjusted = true;
                    }
                }
            }
        }

        /* applying box-edges attributes */

        if (this instanceof CellElement) {
            // The table is the cell's grandparent, reached through the row. A table-border of
            // exactly 0 skips the whole frame and rules logic, while -1 means the table has no
            // such attribute.
            int tableBorder = getParent().getParent().getIntAttribute("table-border", -1, false);
            if (tableBorder != 0) {
                String rules = getParent().getParent().getStringAttribute("rules", null, false);
                String frame = getParent().getParent().getStringAttribute("frame", null, false);

                // A positive table border with no rules counts as rules "all", and with no frame
                // it counts as frame "box".
                if (rules == null && tableBorder > 0)
                    rules = "all";

                if (frame == null && tableBorder > 0)
                    frame = "box";

                // bit mask: 8 - left, 4 - top, 2 - right, 1 - bottom
                int available = 0;
                int frame2 = 0;

                // The bits added here are left 8, bottom 4, right 2 and top 1. applyRules reads 1
                // as bottom, 2 as right, 4 as top and 8 as left.
                if (hasLeftFrame())
                    available += 8;
                if (hasBottomFrame())
                    available += 4;
                if (hasRightFrame())
                    available += 2;
                if (hasTopFrame())
                    available += 1;

                // Frame keywords map to side masks in applyRules' bit order: above 4, below 1,
                // hsides 5, vsides 10, lhs 8, rhs 2, void 0, box and border 15. box or border with
                // no rules also implies rules "all". An unknown keyword leaves 0.
                if (frame != null) {
                    if ("above".equalsIgnoreCase(frame)) {
                        frame2 = 4;
                    } else if ("below".equalsIgnoreCase(frame)) {
                        frame2 = 1;
                    } else if ("hsides".equalsIgnoreCase(frame)) {
                        frame2 = 5;
                    } else if ("vsides".equalsIgnoreCase(frame)) {
                        frame2 = 10;
                    } else if ("lhs".equalsIgnoreCase(frame)) {
                        frame2 = 8;
                    } else if ("rhs".equalsIgnoreCase(frame)) {
                        frame2 = 2;
                    } else if ("void".equalsIgnoreCase(frame)) {
                        frame2 = 0;
                    } else if ("box".equalsIgnoreCase(frame) || ("border".equalsIgnoreCase(frame))) {
                        frame2 = 15;
                        if (rules == null)
                            rules = "all";
                    }

                    // A visible frame, or rules "all", on a table with no border value still
                    // counts as a one-pixel table border for the cell's side widths below.
                    if (tableBorder < 0 && frame2 > 0)
                        tableBorder = 1;
                }

                if (tableBorder < 0 && rules != null && "all".equalsIgnoreCase(rules)) {
                    tableBorder = 1;
                }

                // Each rules value builds a mask from the frame sides the cell has, plus the sides
                // it does not have. rows adds top and bottom, cols adds left and right, and all
                // adds every missing side. For example, rows with frame void and an empty
                // available mask gives 5, so top and bottom become at least 1 and left and right
                // become 0. groups changes nothing.
                if (rules != null) {
                    if ("none".equalsIgnoreCase(rules))
                        applyRules(available & frame2);
                    else if ("rows".equalsIgnoreCase(rules))
                        applyRules((available & frame2) | ((available & 5) ^ 5));
                    else if ("cols".equalsIgnoreCase(rules))
                        applyRules((available & frame2) | ((available & 10) ^ 10));
                    else if ("all".equalsIgnoreCase(rules)) {
                        // With rules "all", a frame of 0 that did not come from "void" counts as a
                        // full frame.
                        if (frame2 == 0 && !"void".equalsIgnoreCase(frame))
                            frame2 = 15;
                        applyRules((available & frame2) | (available ^ 15));
                    } else if ("groups".equalsIgnoreCase(rules)) { // not supported
                    }
                } else if (frame2 > 0)
                    applyRules(available & frame2);

            }

            Color aColor;
            String aLayout, bLayout;

            // Transparent side colours count as style none. With no table border, a none or hidden
            // style zeroes the side. Otherwise the cell's own width is used, defaulting to the
            // current width. A result of 0 with no own width entry becomes 4. The same steps
            // repeat for the other three sides.
            aColor = getColorAttribute("border-left-color", (Color) null, false);
            bLayout = getStringAttribute("border-left-style", "none", false);
            if (aColor != null && aColor.getAlpha() == 0)
                bLayout = "none";

            if (tableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                setBorderLeftWidth(0);
            else {
                int borderLeft = getIntAttribute("border-left-width", getBorderLeftWidth(), false);

                if (borderLeft == 0 && getAttributes().get("border-left-width") == null)
                    borderLeft = 4;
                setBorderLeftWidth(borderLeft);

            }

            aColor = getColorAttribute("border-top-color", (Color) null, false);
            aLayout = getStringAttribute("border-top-style", "none", false);
            if (aColor != null && aColor.getAlpha() == 0)
                aLayout = "none";

            if (tableBorder <= 0 && ("none".equals(aLayout) || "hidden".equals(aLayout)))
                setBorderTopWidth(0);
            else {
                int borderTop = getIntAttribute("border-top-width", getBorderTopWidth(), false);

                if (borderTop == 0 && getAttributes().get("border-top-width") == null)
                    borderTop = 4;

                setBorderTopWidth(borderTop);
            }

            aColor = getColorAttribute("border-right-color", (Color) null, false);
            String layout = getStringAttribute("border-right-style", "none", false);
            if (aColor != null && aColor.getAlpha() == 0)
                layout = "none";

            if (tableBorder <= 0 && ("none".equals(layout) || "hidden".equals(layout)))
                setBorderRightWidth(0);
            else {
                int borderRight = getIntAttribute("border-right-width", getBorderRightWidth(), false);

                if (borderRight == 0 && getAttributes().get("border-right-width") == null)
                    borderRight = 4;
                setBorderRightWidth(borderRight);
            }

            aColor = getColorAttribute("border-bottom-color", (Color) null, false);
            bLayout = getStringAttribute("border-bottom-style", "none", false);
            if (aColor != null && aColor.getAlpha() == 0)
                bLayout = "none";

            if (tableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                setBorderBottomWidth(0);
            else {
                int borderBottom = getIntAttribute("border-bottom-width", getBorderBottomWidth(), false);

                if (borderBottom == 0 && getAttributes().get("border-bottom-width") == null)
                    borderBottom = 4;
                setBorderBottomWidth(borderBottom);
            }

        } else {

            if (this instanceof SpaceElement) {

                // spaceTableBorder keeps -1 for a missing attribute, so an explicit 0 can be told
                // apart. tableBorder treats a missing attribute as 0.
                int spaceTableBorder = getIntAttribute("table-border", -1, false);
                int tableBorder = getIntAttribute("table-border", 0, false);

                String frame = getStringAttribute("frame", null, false);
                String rules = getStringAttribute("rules", null, false);
                Color aColor;
                String aLayout, bLayout;

                // A positive border or rules "all" with no frame counts as frame "box".
                if (frame == null && (spaceTableBorder > 0 || "all".equalsIgnoreCase(rules)))
                    frame = "box";

                aColor = getColorAttribute("border-left-color", (Color) null, false);
                bLayout = getStringAttribute("border-left-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    bLayout = "none";

                // A positive table border becomes the default width of each side that has no own
                // width. A missing or zero border with a none or hidden style zeroes the side.
                if (tableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                    setBorderLeftWidth(0);
                else
                    setBorderLeftWidth(getIntAttribute("border-left-width", tableBorder > 0 ? tableBorder : getBorderLeftWidth(), false));

                aColor = getColorAttribute("border-top-color", (Color) null, false);
                aLayout = getStringAttribute("border-top-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    aLayout = "none";

                if (tableBorder <= 0 && ("none".equals(aLayout) || "hidden".equals(aLayout)))
                    setBorderTopWidth(0);
                else
                    setBorderTopWidth(getIntAttribute("border-top-width", (tableBorder > 0) ? tableBorder : getBorderTopWidth(), false));

                aColor = getColorAttribute("border-right-color", (Color) null, false);
                String layout = getStringAttribute("border-right-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    layout = "none";

                if (tableBorder <= 0 && ("none".equals(layout) || "hidden".equals(layout)))
                    setBorderRightWidth(0);
                else
                    setBorderRightWidth(getIntAttribute("border-right-width", (tableBorder > 0) ? tableBorder : getBorderRightWidth(), false));

                aColor = getColorAttribute("border-bottom-color", (Color) null, false);
                bLayout = getStringAttribute("border-bottom-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    bLayout = "none";

                if (tableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                    setBorderBottomWidth(0);
                else
                    setBorderBottomWidth((getIntAttribute("border-bottom-width", (tableBorder > 0) ? tableBorder : getBorderBottomWidth(), false)));

                // An explicit border of 0 or a missing frame skips this step. Otherwise the frame
                // mask is applied, and then each side is re-read with the width applyRules left as
                // its default. An unknown frame keyword applies no mask but still re-reads the
                // sides.
                if (spaceTableBorder != 0 && frame != null) {

                    if ("void".equalsIgnoreCase(frame)) {
                        applyRules(0);
                    } else if ("above".equalsIgnoreCase(frame)) {
                        applyRules(4);
                    } else if ("below".equalsIgnoreCase(frame)) {
                        applyRules(1);
                    } else if ("hsides".equalsIgnoreCase(frame)) {
                        applyRules(5);
                    } else if ("vsides".equalsIgnoreCase(frame)) {
                        applyRules(10);
                    } else if ("lhs".equalsIgnoreCase(frame)) {
                        applyRules(8);
                    } else if ("rhs".equalsIgnoreCase(frame)) {
                        applyRules(2);
                    } else if ("box".equalsIgnoreCase(frame) || ("border".equalsIgnoreCase(frame))) {
                        applyRules(15);
                        // box or border with no border attribute counts as a one-pixel border, so
                        // none or hidden styles no longer zero the sides below.
                        if (spaceTableBorder < 0)
                            spaceTableBorder = 1;
                    }

                    // apply borders:
                    aColor = getColorAttribute("border-left-color", (Color) null, false);
                    bLayout = getStringAttribute("border-left-style", "none", false);
                    if (aColor != null && aColor.getAlpha() == 0)
                        bLayout = "none";

                    if (spaceTableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                        setBorderLeftWidth(0);
                    else
                        setBorderLeftWidth(getIntAttribute("border-left-width", getBorderLeftWidth(), false));

                    aColor = getColorAttribute("border-top-color", (Color) null, false);
                    aLayout = getStringAttribute("border-top-style", "none", false);
                    if (aColor != null && aColor.getAlpha() == 0)
                        aLayout = "none";

                    if (spaceTableBorder <= 0 && ("none".equals(aLayout) || "hidden".equals(aLayout)))
                        setBorderTopWidth(0);
                    else
                        setBorderTopWidth(getIntAttribute("border-top-width", getBorderTopWidth(), false));

                    aColor = getColorAttribute("border-right-color", (Color) null, false);
                    layout = getStringAttribute("border-right-style", "none", false);
                    if (aColor != null && aColor.getAlpha() == 0)
                        layout = "none";

                    if (spaceTableBorder <= 0 && ("none".equals(layout) || "hidden".equals(layout)))
                        setBorderRightWidth(0);
                    else
                        setBorderRightWidth(getIntAttribute("border-right-width", getBorderRightWidth(), false));

                    aColor = getColorAttribute("border-bottom-color", (Color) null, false);
                    bLayout = getStringAttribute("border-bottom-style", "none", false);
                    if (aColor != null && aColor.getAlpha() == 0)
                        bLayout = "none";

                    if (spaceTableBorder <= 0 && ("none".equals(bLayout) || "hidden".equals(bLayout)))
                        setBorderBottomWidth(0);
                    else
                        setBorderBottomWidth((getIntAttribute("border-bottom-width", getBorderBottomWidth(), false)));

                }
            } else {

                // Ordinary boxes get a border only with a visible style and a non-transparent
                // colour. A style with no own width still gives 0.
                Color aColor = getColorAttribute("border-left-color", (Color) null, false);
                String aLayout = getStringAttribute("border-left-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    aLayout = "none";
                if ("none".equals(aLayout) || "hidden".equals(aLayout))
                    setBorderLeftWidth(0);
                else
                    setBorderLeftWidth(getIntAttribute("border-left-width", 0, false));

                aColor = getColorAttribute("border-top-color", (Color) null, false);
                aLayout = getStringAttribute("border-top-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    aLayout = "none";
                if ("none".equals(aLayout) || "hidden".equals(aLayout))
                    setBorderTopWidth(0);
                else
                    setBorderTopWidth((getIntAttribute("border-top-width", 0, false)));

                aColor = getColorAttribute("border-right-color", (Color) null, false);
                aLayout = getStringAttribute("border-right-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    aLayout = "none";
                if ("none".equals(aLayout) || "hidden".equals(aLayout))
                    setBorderRightWidth(0);
                else
                    setBorderRightWidth(getIntAttribute("border-right-width", 0, false));

                aColor = getColorAttribute("border-bottom-color", (Color) null, false);
                aLayout = getStringAttribute("border-bottom-style", "none", false);
                if (aColor != null && aColor.getAlpha() == 0)
                    aLayout = "none";
                if ("none".equals(aLayout) || "hidden".equals(aLayout))
                    setBorderBottomWidth(0);
                else
                    setBorderBottomWidth(getIntAttribute("border-bottom-width", 0, false));
            }
        }

        // Paddings are read with the current values as defaults. They never inherit, even though
        // the lookups ask for inheritance.
        if (!isTable) {

            if (!rtlAdjusted || !isRtl()) {
                setPaddingRight(getIntAttribute("padding-right", getPaddingRight()));
            }
            if (!rtlAdjusted || isRtl()) {
                setPaddingLeft(getIntAttribute("padding-left", getPaddingLeft()));
            }

            setPaddingTop(getIntAttribute("padding-top", getPaddingTop()));
            setPaddingBottom(getIntAttribute("padding-bottom", getPaddingBottom()));
        }
        // isLayoutDone in this class always answers true and this setter does nothing, so the lazy
        // calls to this method are skipped unless those two are overridden.
        setLayoutDone(true);

    }

    /**
     * Applies a side mask, with bit 1 for bottom, 2 for right, 4 for top and 8 for left. A set bit
     * raises a width below 1 to 1 and keeps a larger width. A clear bit forces the width to 0.
     */
    private void applyRules(int rule) {
        if (((rule & 1) > 0) && getBorderBottomWidth() < 1) {
            setBorderBottomWidth(1);
        } else if ((rule & 1) == 0)
            setBorderBottomWidth(0);

        if (((rule & 2) > 0) && getBorderRightWidth() < 1) {
            setBorderRightWidth(1);
        } else if ((rule & 2) == 0)
            setBorderRightWidth(0);

        if (((rule & 4) > 0) && getBorderTopWidth() < 1) {
            setBorderTopWidth(1);
        } else if ((rule & 4) == 0)
            setBorderTopWidth(0);

        if (((rule & 8) > 0) && getBorderLeftWidth() < 1) {
            setBorderLeftWidth(1);
        } else if ((rule & 8) == 0)
            setBorderLeftWidth(0);
    }

    /**
     * Uses the box's own content height as the height to fill.
     */
    public ImageLoader paintBackground(int x, int y, Graphics g, int width, ImageLoader image, boolean asPattern) {

        return paintBackground(x, y, g, width, getContentHeight(), image, asPattern);

    }

    /**
     * Fills the padding box with the background colour, then draws the background image over it,
     * and returns the image so the caller can pass it in again. The painted width is at least the
     * width argument. Tables and blocks are treated alike, while BODY fills a whole-page band.
     * Returns null when an image is wanted but cannot be used.
     */
    public ImageLoader paintBackground(int x, int y, Graphics g, int width, int contentHeight, ImageLoader image, boolean asPattern) {

        int toRight = Math.max(getContentWidth() + getPaddingLeft() + getPaddingRight(), width);
        int toBottom = contentHeight + getPaddingTop() + getPaddingBottom();
        // A first-column cell with no content height takes its height from the row's outer height
        // minus its own top and bottom borders.
        if (contentHeight == 0 && this instanceof CellElement && ((CellElement) this).getColumnIndex() == 0) {
            toBottom = ((CellElement) this).getParent().getOuterHeight() - getBorderTopWidth() - getBorderBottomWidth();
        }

        // A first-column cell in a row whose outer height is not positive paints neither colour
        // nor image.
        if (!(this instanceof CellElement) || ((CellElement) this).getParent().getOuterHeight() > 0 || ((CellElement) this).getColumnIndex() > 0) {
            Color oldColor = g.getColor();
            Color bgColor = getColorAttribute("background-color", (Color) null, false);
            if (bgColor != null && bgColor.getAlpha() > 0) {
                g.setColor(bgColor);

                // BODY starts at x 0 and spans its outer width. On screen, 8000 is added to its
                // height.
                if (getDisplayType() == BODY) {
                    int boxHeight = getOuterHeight();

                    if (getDocument().isPdfGeneration()) {
                        PD4Device dev = (PD4Device) g;
                        int pageSize = dev.getUserSpaceHeight();

                        // cover every page of the document
                        if (pageSize > 0) {
                            // On PDF output the height is rounded up to whole pages, plus one page
                            // per page break. For example, an outer height of 2500 with a page
                            // size of 1000 and one break gives (2 + 1 + 1) * 1000 = 4000. The cast
                            // relies on the Graphics being a PD4Device whenever the document
                            // reports PDF generation.
                            boxHeight = (boxHeight / pageSize + 1 + dev.getPageBreaksNr()) * pageSize;
                        }
                    } else
                        boxHeight += 8000;

                    g.fillRect(0, y - getPaddingTop(), getOuterWidth(), boxHeight);
                } else
                    g.fillRect(x - getPaddingLeft(), y - getPaddingTop(), toRight, toBottom);
                g.setColor(oldColor);
            }
        }

        String bgImage = getStringAttribute("background-image", null, false);

        if (bgImage != null && !bgImage.equalsIgnoreCase("none") &&
                (!(this instanceof CellElement) || ((CellElement) this).getParent().getOuterHeight() > 0 || ((CellElement) this).getColumnIndex() > 0)) {

            // An image passed in is reused. In pattern mode nothing is loaded, so a null image
            // returns null.
            if (image == null && !asPattern)
                image = loadImage(bgImage);

            if (image == null || image.height <= 0 || image.width <= 0)
                return null;

            // repeat is the default. no-repeat and any unknown value leave all four flags false,
            // so one tile is drawn. The scale-x, scale-y and scale-xy values stretch the image
            // instead of tiling it.
            String direction = getStringAttribute("background-repeat", "repeat", false);

            boolean repeatX, repeatY;
            boolean scaleX, scaleY;
            int x2 = 0, y2 = 0;

            scaleX = scaleY = repeatX = repeatY = false;

            if (direction.equalsIgnoreCase("repeat"))
                repeatX = repeatY = true;
            else if (direction.equalsIgnoreCase("repeat-x"))
                repeatX = true;
            else if (direction.equalsIgnoreCase("repeat-y"))
                repeatY = true;
            else if (direction.equalsIgnoreCase("scale-x"))
                scaleX = true;
            else if (direction.equalsIgnoreCase("scale-y"))
                scaleY = true;
            else if (direction.equalsIgnoreCase("scale-xy"))
                scaleY = scaleX = true;

            // -10000 marks a position that is not given in pixels
            x2 = getIntAttribute("background-position-x", -10000);
            y2 = getIntAttribute("background-position-y", -10000);

            Scale sc = null;
            Scale sc2 = null;
            if (x2 == -10000) {
                Object obj = attributes.get("background-position-x");
                if (obj != null && obj instanceof Scale) {
                    sc = (Scale) obj;
                }
            }
            if (y2 == -10000) {
                Object obj = attributes.get("background-position-y");
                if (obj != null && obj instanceof Scale) {
                    sc2 = (Scale) obj;
                }
            }

            // Keyword positions are measured in the padding box: center puts the image's middle at
            // the middle of toRight or toBottom, and right or bottom aligns its far edge.
            if (x2 == -10000) {
                String attr = getStringAttribute("background-position-x", null, false);
                if (attr != null) {
                    if ("left".equalsIgnoreCase(attr))
                        x2 = 0;
                    if ("center".equalsIgnoreCase(attr))
                        x2 = toRight / 2 - image.width / 2;
                    if ("right".equalsIgnoreCase(attr))
                        x2 = toRight - image.width;
                }
            }
            if (y2 == -10000) {
                String attr = getStringAttribute("background-position-y", null, false);
                if (attr != null) {
                    if ("top".equalsIgnoreCase(attr))
                        y2 = 0;
                    if ("center".equalsIgnoreCase(attr) || "middle".equalsIgnoreCase(attr))
                        y2 = toBottom / 2 - image.height / 2;
                    if ("bottom".equalsIgnoreCase(attr))
                        y2 = toBottom - image.height;
                }
            }

            // When only one axis is given, the other defaults to a Scale built from .5.
            if (x2 == -10000 && sc == null && (y2 != -10000 || sc2 != null)) {
                sc = new Scale(.5, false);
            }
            if (y2 == -10000 && sc2 == null && (x2 != -10000 || sc != null)) {
                sc2 = new Scale(.5, false);
            }

            // A Scale position is a factor of the spare content width (or height) that is not
            // covered by the image. With repeat, the offset is pulled back by whole tiles until it
            // is 0 or less, so tiling starts at or before the edge. For example, content 100,
            // image 30 and a factor of 0.5 give 35, then 5, then -25.
            if (x2 == -10000 && sc != null) {
                x2 = (int) ((getContentWidth() - image.width) * sc.getValue2());
                if (repeatX)
                    while (x2 > 0)
                        x2 -= image.width;
            }
            if (y2 == -10000 && sc2 != null) {
                y2 = (int) ((contentHeight - image.height) * sc2.getValue2());
                if (repeatY)
                    while (y2 > 0)
                        y2 -= image.height;

            }

            // Positions still unresolved, such as non-keyword strings, fall back to 0.
            if (x2 == -10000)
                x2 = 0;
            if (y2 == -10000)
                y2 = 0;

            if (image != null && image.height > 0 && image.width > 0) {

                boolean isSplit = true;
                // Image splitting is switched on for the background and restored to its earlier
                // state after the try block.
                if (getDocument().isPdfGeneration()) {

                    PD4Device pdfGenerationDevice = (PD4Device) g;
                    isSplit = pdfGenerationDevice.isImgSplitEnabled();

                    pdfGenerationDevice.enableImgSplit(true);

                }

                try {
                    // scale-x stretches the image to the painted width and keeps its aspect ratio,
                    // and scale-y does the same for the height. scale-xy stretches both. For
                    // example, a 200x100 image with toRight 300 under scale-x is drawn at 300x150.
                    // The clip is one pixel larger than the padding box.
                    if (scaleX || scaleY) {

                        double ratio = image.width / (double) image.height;
                        int width2 = toRight;
                        int height2 = toBottom;

                        if (scaleX) {
                            if (scaleY) {
                                width2 = toRight;
                                height2 = toBottom;
                            } else {
                                width2 = toRight;
                                height2 = (int) (toRight / ratio);
                            }
                        } else if (scaleY) {

                            height2 = toBottom;
                            width2 = (int) (toBottom * ratio);
                        }

                        Shape origClip = g.getClip();
                        g.setClip(x - getPaddingLeft(), y - getPaddingTop(), toRight + 1, toBottom + 1);

                        if (getDocument().isPdfGeneration()) {

                            PD4Device pdfGenerationDevice = (PD4Device) g;

                            if (image.isCompressedFormat())
                                pdfGenerationDevice.embedImage(image.getData(), image.getStreamBytes(), image.getName(), x - getPaddingLeft() + x2,
                                        y - getPaddingTop() + y2, width2, height2, image.width, image.height, image.getName(),
                                        image.isRasterFormat());
                            else if (image.getImage2() != null)
                                pdfGenerationDevice.drawImage(image, x - getPaddingLeft() + x2, y - getPaddingTop() + y2, width2, height2);
                        } else if (image.getImage2() != null)
                            g.drawImage(image.getImage2(), x - getPaddingLeft() + x2, y - getPaddingTop() + y2, width2, height2, null);

                        g.setClip(origClip);
                    } else {

                        Shape origClip = g.getClip();

                        // PDF pattern mode clips to the band the repeat covers: the whole box for
                        // both axes, or a strip one image high or wide at the offset for a single
                        // axis. The device then draws the pattern once instead of drawing tiles.
                        if (getDocument().isPdfGeneration() && getDocument().backgroundAsPatterns && (repeatX || repeatY)) {
                            // use clipping:
                            if (repeatX && repeatY)
                                g.setClip(x - getPaddingLeft(), y - getPaddingTop(), toRight, toBottom);
                            else if (repeatX)
                                g.setClip(x - getPaddingLeft(), y - getPaddingTop() + y2, toRight, image.height);
                            else if (repeatY)
                                g.setClip(x - getPaddingLeft() + x2, y - getPaddingTop(), image.width, toBottom);
                            else
                                g.setClip(x - getPaddingLeft() + x2, y - getPaddingTop() + y2, image.width, image.height);

                            PD4Device pdfGenerationDevice = (PD4Device) g;

                            if (getDocument().isPdfGeneration()) {
                                if (image.isCompressedFormat())
                                    pdfGenerationDevice.embedBackgroundPattern(image.getData(), image.getStreamBytes(), image.getName(), x
                                            - getPaddingLeft(), y - getPaddingTop(), x2, y2, toRight, toBottom, image.width, image.height, image.getName(),
                                            image.isRasterFormat());
                                else if (image.getImage2() != null)
                                    pdfGenerationDevice.drawBackgroundPattern(image.getImage2(), x - getPaddingLeft(), y - getPaddingTop(), x2, y2, toRight,
                                            toBottom, image.width, image.height, image.getName());
                            } else if (image.getImage2() != null)
                                pdfGenerationDevice.drawBackgroundPattern(image.getImage2(), x - getPaddingLeft(), y - getPaddingTop(), x2, y2, toRight,
                                        toBottom, image.width, image.height, image.getName());

                        } else {

                            g.setClip(x - getPaddingLeft(), y - getPaddingTop(), toRight, toBottom);

                            int hCount = 1;
                            int vCount = 1;

                            // The tile counts add two to cover the negative start offset and a
                            // partial last tile. For example, toRight 100 with a 30-pixel image
                            // gives 5 columns. Above 10000 tiles in total, nothing is drawn and
                            // only a debug note is written.
                            if (repeatX)
                                hCount = (toRight / image.width) + 2;
                            if (repeatY)
                                vCount = (toBottom / image.height) + 2;

                            boolean bgCheck = false;
                            boolean tooManyTiles = hCount * vCount > 10000;

                            if (tooManyTiles) {
                                debugLog("Background rendering requires too many image tiles (>10000). Skip.");
                            }

                            // bgCheck becomes true as soon as a second tile in either direction is
                            // drawn.
                            for (int i = 0; i < hCount && !tooManyTiles; i++) {

                                if (i > 0)
                                    bgCheck = true;

                                for (int j = 0; j < vCount; j++) {

                                    if (j > 0)
                                        bgCheck = true;

                                    if (getDocument().isPdfGeneration()) {

                                        PD4Device pdfGenerationDevice = (PD4Device) g;
                                        if (image.isCompressedFormat())
                                            pdfGenerationDevice.embedImage(image.getData(), image.getStreamBytes(), image.getName(), x - getPaddingLeft() + image.width
                                                    * i + x2, y - getPaddingTop() + image.height * j + y2, image.width, image.height, image.width, image.height,
                                                    image.getName(), image.isRasterFormat());
                                        else if (image.getImage2() != null)
                                            pdfGenerationDevice.drawImage(image, x - getPaddingLeft() + image.width * i + x2, y - getPaddingTop() + image.height * j + y2,
                                                    image.width, image.height);
                                    } else if (image.getImage2() != null)
                                        g.drawImage(image.getImage2(), x - getPaddingLeft() + image.width * i + x2, y - getPaddingTop() + image.height * j + y2,
                                                image.width, image.height, null);
                                }
                            }

                            // more than one tile drawn: finish with a spacer over the whole area
                            if (bgCheck) {
                                ImageLoader spacerImage = getDocument().getDataCache().getImage("java:/resources/icons/spacer.gif",
                                        getDocument().useNativeImageObjects());

                                if (spacerImage == null || spacerImage.getImage2() == null)
                                    g.drawImage(getDocument().getDataCache().getSpacerImage(), x - getPaddingLeft(), y - getPaddingTop(), toRight, toBottom, null);
                                else
                                    g.drawImage(spacerImage.getImage2(), x - getPaddingLeft(), y - getPaddingTop(), toRight, toBottom, null);
                            }

                        }

                        g.setClip(origClip);
                    }

                } catch (IllegalArgumentException iae) {
                }

                if (getDocument().isPdfGeneration())
                    ((PD4Device) g).enableImgSplit(isSplit);
            }

        }
        return image;
    }

    /**
     * Computes the edges if needed, with paddings skipped for tables. A positive content width
     * overwrites the width of the caller's rect.
     */
    protected void computeSize(ClipRectangle rect) {

        if (!isLayoutDone()) {
            boolean isTable = false;

            if (this instanceof SpaceElement)
                isTable = true;
            computeBorderAndPadding(this, isTable);
        }

        if (getContentWidth() > 0) {
            rect.setWidth(getContentWidth());
        }

        // A negative content x means the box has not been placed yet. It is then fitted inside
        // rect. For example, a rect width of 200 with margins 10, borders 1 and paddings 4 on each
        // side gives a content width of 170. The base getContentX answers 0, so this placement
        // runs only where it is overridden.
        if (getContentX() < 0) {

            setContentX(rect.getX() + getMarginLeft() + getBorderLeftWidth() + getPaddingLeft());
            setContentY(rect.getY() + getMarginTop() + getBorderTopWidth() + getPaddingTop());
            setContentWidth(Math.max(0, rect.getWidth() - getMarginRight() - getBorderRightWidth() - getPaddingRight() - getMarginLeft()
                    - getBorderLeftWidth() - getPaddingLeft()));

            setContentHeight(Math.max(0, rect.getHeight() - getMarginTop() - getBorderTopWidth() - getPaddingTop() - getMarginBottom() - getBorderBottomWidth()
                    - getPaddingBottom()));
        }
    }

    /**
     * Emits a page break, or draws a marker line, at the top of this box's border box for
     * page-break-before "always", or one pixel below its bottom border for page-break-after. Only
     * the own value counts, and "before" wins when both are set. Header and footer generation
     * never breaks.
     */
    protected void paintPageBreaks(int tableOffsetY, Rectangle clip, Graphics g, int spacing2) {

        if (getDocument().isHeaderfooterGeneration())
            return;

        if (getDocument().isPdfGeneration()) {

            if ("always".equalsIgnoreCase(getStringAttribute("page-break-before", "inherit", false))) {

                // In PDF mode, an absolutely positioned box or ancestor suppresses the break,
                // unless the document uses the legacy absolute address space. Each parent is cast
                // to ContainerElement while climbing.
                boolean posEl = getPositionType() == 1 ? true : false;

                ContainerElement cur = (ContainerElement) this.getParent();

                int avoidBreak = -1;
                if (!posEl && cur != null) {
                    do {
                        if (cur.getPositionType() == 1)
                            posEl = true;

                        // The nearest TR with page-break-inside "avoid" suppresses the break,
                        // unless a TABLE is met first. Only the first of the two found counts.
                        if (avoidBreak < 0 && cur.getDisplayType() == TR && "avoid".equalsIgnoreCase(cur.getStringAttribute("page-break-inside", "auto", true)))
                            avoidBreak = 1;
                        if (avoidBreak < 0 && cur.getDisplayType() == TABLE)
                            avoidBreak = 0;

                    } while (!posEl && (cur = (ContainerElement) cur.getParent()) != null);
                }

                if (posEl == false || getDocument().isLegacyAbsoluteAddressSpace()) {
                    if (avoidBreak != 1)
                        ((RtfOptions) g).pageBreak(tableOffsetY + getContentY() - getBorderTopWidth());
                }
            } else if ("always".equalsIgnoreCase(getStringAttribute("page-break-after", "inherit", false))) {

                boolean posEl = getPositionType() == 1 ? true : false;

                ContainerElement cur = (ContainerElement) this.getParent();
                int avoidBreak = -1;
                if (!posEl && cur != null)
                    do {
                        if (cur.getPositionType() == 1)
                            posEl = true;
                        if (avoidBreak < 0 && cur.getDisplayType() == TR && "avoid".equalsIgnoreCase(cur.getStringAttribute("page-break-inside", "auto", true)))
                            avoidBreak = 1;
                        if (avoidBreak < 0 && cur.getDisplayType() == TABLE)
                            avoidBreak = 0;
                    } while (!posEl && (cur = (ContainerElement) cur.getParent()) != null);
                if (posEl == false || getDocument().isLegacyAbsoluteAddressSpace()) {
                    if (avoidBreak != 1)
                        ((RtfOptions) g).pageBreak(tableOffsetY + getContentY() + getContentHeight() + getBorderBottomWidth() + 1);
                }
            }
        } else {
            // RtfOptions output gets the break directly, without the position and avoid checks.
            // Any other Graphics gets a coloured line across the clip width.
            if (g instanceof RtfOptions) {

                if ("always".equalsIgnoreCase(getStringAttribute("page-break-before", "inherit", false)))
                    ((RtfOptions) g).pageBreak(tableOffsetY + getContentY() - getBorderTopWidth());
                else if ("always".equalsIgnoreCase((getStringAttribute("page-break-after", "inherit", false))))
                    ((RtfOptions) g).pageBreak(tableOffsetY + getContentY() + getContentHeight() + getBorderBottomWidth() + 1);
            } else {
                if ("always".equalsIgnoreCase(getStringAttribute("page-break-before", "inherit", false))) {
                    g.setColor(new Color(0xfcdbd6));
                    g.drawLine(0, tableOffsetY + getContentY() - getBorderTopWidth(), (int) clip.getWidth(), tableOffsetY + getContentY() - getBorderTopWidth());
                } else if ("always".equalsIgnoreCase((getStringAttribute("page-break-after", "inherit", false)))) {
                    g.setColor(new Color(0xfcdbd6));
                    g.drawLine(0, tableOffsetY + getContentY() + getContentHeight() + getBorderBottomWidth() + 1, (int) clip.getWidth(), tableOffsetY + getContentY()
                            + getContentHeight() + getBorderBottomWidth() + 1);
                }
            }
        }
    }

    /**
     * @return the left edge of the margin box
     */
    public int getBoxX() {
        // Moves left from the content x by the left padding, border and margin.
        return getContentX() - getMarginLeft() - getBorderLeftWidth() - getPaddingLeft();
    }

    /**
     * @return the sum of horizontal margins, borders and paddings
     */
    public int getHorizontalInsets() {
        // The edges are computed lazily before they are summed.
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        return getMarginLeft() + getMarginRight() + getBorderLeftWidth() + getBorderRightWidth() + getPaddingLeft() + getPaddingRight();
    }

    /**
     * @return the sum of vertical margins, borders and paddings
     */
    public int getVerticalInsets() {
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        return getMarginTop() + getMarginBottom() + getBorderTopWidth() + getBorderBottomWidth() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Makes the content height at least h. An own height attribute, minus the vertical insets,
     * wins if larger. For example, height 100 with 20 of insets and h 50 gives 80.
     */
    protected void setMinHeight(int h) {
        setContentHeight(Math.max(h, getIntAttribute("height", h) - getVerticalInsets()));
    }

    public int getOuterHeight() {
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        // Outer height is the content height plus the top and bottom margins, borders and
        // paddings.
        return getContentHeight() + getMarginTop() + getMarginBottom() + getBorderTopWidth() + getBorderBottomWidth() + getPaddingTop() + getPaddingBottom();
    }

    public int getOuterWidth() {
        return getContentWidth() + getHorizontalInsets();
    }

    public void setOuterWidth(int w) {
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        // Takes the horizontal insets away from the outer width and clamps the result at 0.
        setContentWidth(Math.max(0, w - getHorizontalInsets()));
    }

    public void setOuterHeight(int h) {
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        // Takes every vertical margin, border and padding away from h and clamps the result at 0.
        setContentHeight(Math.max(0, h - getMarginTop() - getMarginBottom() - getBorderTopWidth() - getBorderBottomWidth() - getPaddingTop()
                - getPaddingBottom()));
    }

    public void setContentTop(int top) {
        if (!isLayoutDone())
            computeBorderAndPadding(this, false);
        // top is the border-box top: the margin is not added, and the result is clamped at 0.
        setContentY(Math.max(0, top + getBorderTopWidth() + getPaddingTop()));
    }

    /**
     * @return the top edge of the margin box
     */
    public int getBoxY() {
        // Moves up from the content y by the top border, margin and padding.
        return getContentY() - getBorderTopWidth() - getMarginTop() - getPaddingTop();
    }

    public int getInnerHeight() {
        return getContentHeight();
    }

    public int getInnerWidth() {
        return getContentWidth();
    }

    /**
     * Loads a background image through the document's data cache. data:image URLs (checked
     * ignoring case) and java: URLs (case-sensitive) are passed as is. Everything else is resolved
     * against the document base. "none", "inherit", malformed URLs and cache failures all return
     * null, with a debug message when debugging is on.
     */
    private final ImageLoader loadImage(String url) {
        if (!"none".equalsIgnoreCase(url) && !"inherit".equalsIgnoreCase(url)) {
            URL base = getDocument().getBase();
            ImageLoader image = null;
            if (!url.toLowerCase().startsWith("data:image") && !url.startsWith("java:")) {
                URL imageUrl;
                try {
                    imageUrl = new URL(base, url);
                } catch (MalformedURLException e) {
                    if (getDocument().isDebugOn()) {
                        System.out.println(new StringBuffer().append("invalid image URL: ").append(url).toString());
                    }
                    return null;
                }
                try {
                    image = getDocument().getDataCache().getImage(imageUrl.toString(), url, getDocument().useNativeImageObjects(), 0, 0);
                } catch (IllegalArgumentException e) {
                }
            } else {
                image = getDocument().getDataCache().getImage(url, getDocument().useNativeImageObjects());
            }
            if (image == null) {
                debugLog(new StringBuffer().append("can not load image: ").append(url).toString());
                return null;
            }
            return image;
        }
        return null;
    }

    /**
     * Builds font metrics from this box's font size, weight, style and family list. Style bit 1 is
     * set only for "bold" and "bolder", so numeric weights stay plain. Bit 2 is set only for
     * "italic". A missing family list falls back to Arial.
     */
    protected FallbackFontMetrics createFontMetrics(String sample) {
        int size = getFontSize();
        int style = 0;
        String weight = getStringAttribute("font-weight", "normal");
        if (weight.equals("bold") || weight.equals("bolder"))
            style |= 1;
        if (getStringAttribute("font-style", "normal").equals("italic"))
            style |= 2;

        // The array can be the one stored in the attribute map, so the Arial replacement below is
        // written back into that map.
        String[] families = getStringArrayAttribute("font-family", true);
        if (families == null) {
            families = new String[1];
            families[0] = "Arial";
        } else {
            // names that can not be encoded in windows-1252 fall back to Arial
            for (int i = 0; i < families.length; i++) {
                try {
                    byte[] bytes = families[i].getBytes("WINDOWS-1252");
                    for (int j = 0; j < bytes.length; j++) {
                        // One byte of 63 in the encoded name is enough to replace the whole family
                        // entry.
                        if (bytes[j] == 63) {
                            families[i] = "Arial";
                            break;
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                }
            }
        }
        return getDocument().getDataCache().getFontMetrics(families, style, size, getDocument().isPdfGeneration(), sample);
    }

    protected void initFont(String sample) {
        // Metrics are rebuilt when none exist yet or a non-empty sample is given. Otherwise the
        // cached ones are kept.
        if (fontMetrics == null || sample != null && sample.length() > 0)
            fontMetrics = createFontMetrics(sample);
    }

    /**
     * Adjust the left value of relatively positioned element.
     *
     * @return relative shift from the natural
     */

    public int getRelativeLeft() {
        int corr = 0;
        // Only relatively positioned boxes read their own left value. The boxInfo offset is added
        // whatever the position type.
        if (positionType == 2) {
            corr = getIntAttribute("left", 0, false);
        }
        return corr + (boxInfo == null ? 0 : boxInfo.getLeftOffset());
    }

    /**
     * Adjust the top value of relatively positioned element.
     *
     * @return relative shift from the natural
     */

    public int getRelativeTop() {
        int corr = 0;
        // Mirrors getRelativeLeft for the vertical shift: relative boxes add their own top value,
        // and the boxInfo offset is always added.
        if (positionType == 2) {
            corr = getIntAttribute("top", 0, false);
        }
        return corr + (boxInfo == null ? 0 : boxInfo.getTopOffset());
    }

    public String getAnchorTitle() {
        // These anchor and destination names are inheritable, so a box inside an anchor reports
        // the anchor's values.
        return getStringAttribute("pd4ml-anchor-title", null, true);
    }

    public String getAnchorHref() {
        return getStringAttribute("pd4ml-anchor-href", null, true);
    }

    public String getAnchorName() {
        return getStringAttribute("pd4ml-anchor-name", null, true);
    }

    public String getDestinationName() {
        return getStringAttribute("pd4ml-destination-name", null, true);
    }

    /**
     * Prints to standard output, and only when the document's debug flag is on.
     */
    protected void debugLog(String msg) {
        if (getDocument().isDebugOn()) {
            System.out.println(msg);
        }
    }

    public boolean isHidden() {
        return (this.stateFlags & 1) > 0;
    }

    /**
     * The clearing mask also zeroes the upper byte of the flags. Only bits 1 and 2 are used.
     */
    public void setHidden(boolean isHidden) {
        if (isHidden)
            this.stateFlags |= 1;
        else
            this.stateFlags &= 254;
    }

    public boolean isWritingModeVertical() {
        return (this.stateFlags & 2) > 0;
    }

    public void setWritingModeVertical(boolean mode) {
        if (mode)
            this.stateFlags |= 2;
        else
            this.stateFlags &= 253;
    }

    public String getWhiteSpace() {
        // Reads only the own value, never inheriting.
        return getStringAttribute("white-space", null, false);
    }

    /**
     * Hands the map and page number to every child in turn, depth first. This class adds nothing
     * of its own.
     */
    public void collectInto(Map map, int pageNo) {
        for (int i = 0; i < getChildCount(); i++) {
            ((BoxElement) getChild(i)).collectInto(map, pageNo);
        }
    }

    /**
     * This and the other edge hooks below are empty, and their getters answer 0, so in this class
     * every edge and content measure is 0 and setting them has no effect.
     */
    public void setMarginsTop(int marginLeft, int marginRight, int marginBottom, int marginTop) {

    }

    public void setPaddingsTop(int paddingLeft, int paddingRight, int paddingBottom, int paddingTop) {

    }

    public void setBoundsHook(int boxLeft, int boxWidth, int contentLeft, int contentWidth) {

    }

    public void setOffsetsHook(int borderLeft, int borderRight, int borderBottom, int borderTop) {

    }

    public int getBorderBottomWidth() {
        return 0;
    }

    public void setBorderBottomWidth(int c) {

    }

    public int getBorderLeftWidth() {
        return 0;
    }

    public void setBorderLeftWidth(int c) {

    }

    public int getBorderRightWidth() {
        return 0;
    }

    public void setBorderRightWidth(int c) {

    }

    public int getBorderTopWidth() {
        return 0;
    }

    public void setBorderTopWidth(int c) {

    }

    public void resetMargins() {
    }

    public int getMarginBottom() {
        return 0;
    }

    public void setMarginBottom(int c) {

    }

    public int getMarginLeft() {
        return 0;
    }

    public void setMarginLeft(int c) {

    }

    public int getMarginRight() {
        return 0;
    }

    public void setMarginRight(int c) {

    }

    public int getMarginTop() {
        return 0;
    }

    public void setMarginTop(int c) {

    }

    public void resetLayout() {

    }

    public int getPaddingBottom() {
        return 0;
    }

    public void setPaddingBottom(int c) {

    }

    public int getPaddingLeft() {
        return 0;
    }

    public void setPaddingLeft(int c) {

    }

    public int getPaddingRight() {
        return 0;
    }

    public void setPaddingRight(int c) {

    }

    public int getPaddingTop() {
        return 0;
    }

    public void setPaddingTop(int c) {

    }

    public int getContentHeight() {
        return 0;
    }

    public void setContentHeight(int c) {

    }

    public int getContentWidth() {
        return 0;
    }

    public void setContentWidth(int c) {

    }

    public int getContentX() {
        return 0;
    }

    public void setContentX(int c) {

    }

    public int getContentY() {
        return 0;
    }

    public void setContentY(int c) {

    }

    /**
     * Always true here, so the lazy computeBorderAndPadding calls in the size helpers do not run
     * unless this is overridden.
     */
    public boolean isLayoutDone() {
        return true;
    }

    public void setLayoutDone(boolean b) {
    }

    public short getPositionType() {
        return this.positionType;
    }

    /**
     * Returns this box's own type if it is absolute or relative, otherwise the nearest positioned
     * ancestor's type.
     */
    protected int getPositionedAncestorType() {
        if (getPositionType() == 1 || getPositionType() == 2) {
            return getPositionType();
        } else {
            return findPositionedAncestorType();
        }
    }

    /**
     * Returns the position type of the closest ancestor with 'position'
     * defined.
     *
     * @return 1 (absolute) or 2 (relative), or 0 if no such ancestor exists.
     */

    protected int findPositionedAncestorType() {
        // Each parent is cast to BoxElement. The walk stops at the first absolute or relative
        // ancestor.
        BoxElement elem = this;
        while ((elem = (BoxElement) elem.getParent()) != null) {

            if (elem.getPositionType() == 1 || elem.getPositionType() == 2)
                return elem.getPositionType();
        }
        return 0;
    }

    public void incrementDebugCounter2() {
        getDocument().incrementDebugCounter();
    }

    public void setParent(ElementStyle parent) {
        // Changes only this reference. Neither the old nor the new parent's child list is touched.
        this.parent = parent;
    }

    public boolean isRtl() {
        return rtl;
    }

    public ElementType getElementType() {
        return getDisplayType();
    }

    /**
     * Reads the attribute without inheritance: a CssValue.Percentage is taken of base, other
     * values as getIntAttribute reads them.
     */
    public int getIntAttribute(String name, int base, int defaultValue) {
        // A null map counts as missing. Non-percentage values go through the own-value lookup
        // without inheritance.
        Object obj = attributes == null ? null : attributes.get(name);
        if (obj instanceof CssValue.Percentage)
            return ((CssValue.Percentage) obj).resolve(base);
        if (obj == null)
            return defaultValue;
        return getIntAttribute(name, defaultValue, false);
    }

    /**
     * 1 absolute, 2 relative, 0 static.
     */
    public short getPositionMode() {
        return getPositionType();
    }

    public short getPositionKind() {
        return getPositionType();
    }

    /**
     * A box drawn turned by a quarter (vertical writing mode).
     */
    public boolean isRotated() {
        return isWritingModeVertical();
    }

    /**
     * True for boxes without children of their own: ContainerElement answers false.
     */
    public boolean isContainer() {
        return true;
    }

    //
    // Geometry under the names the element classes use. BoxElement2 and ContainerElement
    // override the ones they keep in fields of their own.
    //

    private int leftOffset, topOffset, offsetX, offsetY, width, height;

    /** x of the content inside the box (border and padding), set when first painted */
    public int getLeftOffset() { return leftOffset; }

    /**
     * Shared by every left-offset alias below: getOffsetLeft, getContentLeftOffset and
     * getContentOffsetX all read this same field.
     */
    public void setLeftOffset(int v) { leftOffset = v; }

    /** y of the content inside the box, set when first painted */
    public int getTopOffset() { return topOffset; }

    /**
     * Writes the top offset that getTopOffset and its aliases read.
     */
    public void setBoxTop(int v) { topOffset = v; }

    public int getOffsetLeft() { return getLeftOffset(); }

    public void setOffsetLeft(int v) { setLeftOffset(v); }

    public int getOffsetTop() { return getTopOffset(); }

    /** the place the parent's layout gives the box */
    public void moveTo(int x, int y) {
        // Sets only the left and top offset fields. The content x and y stay as they are.
        setOffsetLeft(x);
        setBoxTop(y);
    }

    public int getContentLeftOffset() { return getLeftOffset(); }

    public void setContentLeftOffset(int v) { setLeftOffset(v); }

    public int getContentTopOffset() { return getTopOffset(); }

    public int getContentOffsetX() { return getLeftOffset(); }

    public void setContentOffsetX(int v) { setLeftOffset(v); }

    public int getContentOffsetY() { return getTopOffset(); }

    public void setContentOffsetY(int v) { setBoxTop(v); }

    public int getContentWidthValue() { return getContentWidth(); }

    public void setContentWidthValue(int v) { setContentWidth(v); }

    /** the size an image or canvas is drawn at */
    public int getDrawWidth() { return getContentWidthValue(); }

    public int getDrawHeight() { return getContentHeight(); }

    public int getPaddingBottomOffset() { return getPaddingTop(); }

    /**
     * offsetX, offsetY, width and height are kept apart from the content measures. Setting one
     * does not change getContentWidth or getContentHeight.
     */
    public int getOffsetX() { return offsetX; }

    public void setOffsetX(int v) { offsetX = v; }

    public int getOffsetY() { return offsetY; }

    public void setOffsetY(int v) { offsetY = v; }

    public int getWidth() { return width; }

    public void setWidth(int v) { width = v; }

    public int getHeight() { return height; }

    public void setHeight(int v) { height = v; }

    public int getBorderLeft() { return getBorderLeftWidth(); }

    public int getBorderRight() { return getBorderRightWidth(); }

    public int getBorderTop() { return getBorderTopWidth(); }

    /** the shift of a relatively positioned box */
    public int getPositionX() { return getRelativeLeft(); }

    public int getPositionY() { return getRelativeTop(); }

    /** the place of an absolutely positioned box, from its left/right and top/bottom */
    protected int computeLeft(int x) { return x; }

    protected int computeTop(int y) { return y; }

    public int resolveLeft(int x) { return computeLeft(x); }

    public int resolveTop(int y) { return computeTop(y); }

    public int adjustForLeftFloat(int x) { return computeLeft(x); }

    public int adjustForTopFloat(int y) { return computeTop(y); }

    /** the document this box belongs to */
    public Document getContext() { return getDocument(); }

    public Document getConfig() { return getDocument(); }

    /**
     * The id and name are held apart from the attribute map, so getId does not read an "id"
     * attribute.
     */
    private String boxId;

    private String boxName;

    public String getId() {
        return boxId;
    }

    public void setId(String id) {
        boxId = id;
    }

    public String getName() {
        return boxName;
    }

    public void setName(String name) {
        boxName = name;
    }

}
