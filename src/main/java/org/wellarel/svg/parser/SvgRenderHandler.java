/*
 * Renders SVG as a SAX content handler, drawing each element onto a Graphics2D while it is parsed,
 * or, in measuring mode, only recording how far the content extends. startElement works out each
 * element's style and dispatches on its name: groups push style and transform state, shapes are
 * built as java.awt.geom shapes, filled through applyFill, stroked through createStroke and added
 * to totalBounds. Style, transform flags and offsets sit on stacks that endElement must pop in
 * step with startElement. Definitions and elements with ids are stored as markup and replayed
 * through this same handler when a use element refers to them. Gradients are collected from their
 * stop children, and text is gathered in a TextBuilder and drawn when the text element ends.
 */
package org.wellarel.svg.parser;

import b.b.b.b.b.t;
import b.b.b.b.b.u;
import b.b.b.b.b.v;
import b.b.b.c.hb;
import b.b.b.c.ob;
import b.b.b.c.q;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each instance holds the state of one document parse; replaying a use element calls startElement
 * and endElement again on the same instance, so every stack and flag is shared with the nested
 * parse.
 */
public class SvgRenderHandler extends DefaultHandler {

    /**
     * Device-space translation applied before any viewBox scaling, and only when drawing into a
     * caller-supplied Graphics2D; the own-image branch does not read it.
     */
    private int originX;
    private int originY;
    /**
     * Size fallbacks: defaultWidth is used when the root svg has no width attribute and also when
     * drawing to outputGraphics, while defaultHeight is only used in the outputGraphics case.
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * When null, the outermost svg element creates a new RGB image and draws into its graphics,
     * which is disposed at the final svg end; otherwise drawing goes to this object, which is
     * never disposed here.
     */
    private Graphics2D outputGraphics;
    /**
     * Multiplier used only in the own-image branch and only when a width attribute was given; the
     * constructor sets it to 1.
     */
    private float scale;

    /**
     * image is created only in the own-image, non-measuring case. graphics receives every fill,
     * stroke and text call and stays null in measuring mode, which is why the drawing branches
     * return early when measureOnly is set.
     */
    BufferedImage image;
    Graphics2D graphics;
    /**
     * Scratch rectangle overwritten by extendBoundsWith and by the ellipse branch; it holds no
     * lasting result.
     */
    Bounds bounds = new Bounds();
    /**
     * Set from a rect inside the g whose id is bounds; stays null when the document has no such
     * group.
     */
    Bounds viewportRect = null;

    // if true, then formatter is invoking to extract diagram bounds and size
    // only. Graphics2D-specific operations should be avoided.
    boolean measureOnly = false;

    // skip anything between <g display="none"> & </g>
    private boolean hidden = false;
    /**
     * Counts the g elements open since the first hidden one, so hidden clears only when that g
     * closes; for example, a hidden g with two nested g elements reaches 3 and falls back to 0
     * after three g ends.
     */
    private int hiddenDepth = 0;

    /**
     * boundsMode is on inside the g with id bounds. inPattern, inMetadata and inDefs each stop
     * drawing through grayOutElement. symbolInDefs remembers whether a symbol started inside defs,
     * so closing the symbol can restore inDefs.
     */
    private boolean boundsMode;
    private boolean inPattern;
    private boolean inMetadata;
    private boolean inDefs;
    private boolean symbolInDefs;

    // transform-stack for restoring nested transform-state
    private Stack transformStack = new Stack();

    // Style-stack for restoring element style-state
    private Stack styleStack = new Stack();
    // flag to record push/pop operations
    private Stack stackFlags = new Stack();

    // collects the text of an inline <style> element
    private boolean inStyleElement = false;
    /**
     * Collects every characters call made while inStyleElement is true; it is parsed as one style
     * sheet when the style element ends.
     */
    private String styleText = "";
    /**
     * Created at the start of a visible text element; tspan starts and ends and character data are
     * routed to it, and its chunks are drawn when the text element ends.
     */
    private TextBuilder textBuilder;
    /**
     * paintServers maps a gradient id to its Gradient for fill lookups. gradientsById holds the
     * same entries and resolves href inheritance between gradients. Only gradients with an id are
     * stored in either map.
     */
    HashMap paintServers = new HashMap();
    HashMap gradientsById = new HashMap();
    /**
     * Gradient under construction between a gradient start tag and its end tag; each stop element
     * in between adds to it.
     */
    Gradient currentGradient = null;
    /**
     * Every style sheet parsed from a style element is kept here, and each one is also passed to
     * cssEngine when its style element ends.
     */
    private Vector stylesheets = new Vector();
    private b.b.b.c.f cssEngine = new b.b.b.c.f();
    private q cssParser = new q();

    /**
     * Pixel size of the drawing, set by the outermost svg element. A size of zero is forced to 1,
     * and in the own-image case the size already includes scale.
     */
    public float width, height;

    /**
     * Taken from the third and fourth viewBox numbers; -1 means there is no usable viewBox. A rect
     * without width or height falls back to these values.
     */
    private float viewBoxWidth;
    private float viewBoxHeight;

    // font engine
    SvgParser fontRenderer;

    /**
     * Read only by popTransform, which then takes a different path instead of restoring the saved
     * transform.
     */
    private boolean identityTransform;

    /**
     * Integer translation of the nearest transform attribute, added to every point recorded in
     * totalBounds. It is saved for each element on offsetStack and restored when that element
     * ends.
     */
    private int offsetX = 0, offsetY = 0;
    // the offsets in force outside each open element, restored at its end
    private Stack offsetStack = new Stack();

    /**
     * Union of all recorded extents. Starting min at positive infinity and max at negative
     * infinity lets the first recorded point set both ends; the values stay infinite if nothing is
     * recorded.
     */
    Bounds totalBounds = new Bounds(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY);

    /**
     * Stores placement and fallback size only; the drawing state is created later by the outermost
     * svg element. setMeasureOnly and setIdentityTransform take effect from the next element
     * handled, so they belong before the parse starts.
     */
    public SvgRenderHandler(
            int x,
            int y,
            int width,
            int height,
            Graphics2D g,
            SvgParser fontRenderer) {
        this.originX = x;
        this.originY = y;
        this.defaultWidth = width;
        this.defaultHeight = height;
        this.outputGraphics = g;
        this.scale = 1.0f;
        this.fontRenderer = fontRenderer;
    }

    /**
     * In measuring mode no Graphics2D is created, so drawing steps return early; shapes only
     * extend totalBounds, and characters ignores all text.
     */
    public void setMeasureOnly(boolean b) {
        measureOnly = b;
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    /**
     * Prepares graphics for a fill and returns whether the shape should be filled. display none
     * gives false, and measuring mode gives true without touching graphics. A url(#id) fill uses
     * the first stop colour of a known gradient as a solid colour, and an unknown id gives false.
     * Otherwise a fill colour with alpha 0 means no fill, and an element with neither fill nor
     * stroke gets a black fill.
     */
    private boolean applyFill(
            StyleAttributes a,
            StyleState parentStyle,
            HashMap paintServers,
            float x,
            float y,
            float width,
            float height) {
        if ("none".equals(a.getProperty("display")))
            return false;
        if (measureOnly)
            return true;

        String paintServer = a.getProperty("fill");
        if (paintServer != null && paintServer.startsWith("url(")) {
            // Extracts the id between the # and the closing parenthesis. For example, url(#g1) has
            // # at index 4, leaving g1) and then dropping the ); url( #g1 ) has # at 5, is trimmed
            // to g1 ) and loses its last two characters.
            int loc = paintServer.indexOf("#");
            if (loc > 0) {
                String id = paintServer.substring(loc + 1);
                if (loc > 4) {
                    id = id.trim();
                    id = id.substring(0, id.length() - 2);
                } else if (id.endsWith(")")) {
                    id = id.substring(0, id.length() - 1);
                }
                Gradient g = (Gradient) paintServers.get(id);
                if (g != null) {
                    // A failure while reading the stop colours is printed, and the fill still
                    // counts as applied.
                    try {
                        if (g.colors != null && g.colors.size() > 0)
                            graphics.setColor((Color) g.colors.get(0));
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return true;
                } else
                    return false;
            }
        }
        graphics.setPaint(null);

        Color fillColour = null;
        fillColour = a.getColor("fill", currentStyle());
        if (fillColour != null) {
            if (fillColour.getAlpha() == 0)
                return false;
            graphics.setColor(fillColour);
            return true;
        } else if (a.getProperty("fill") == null && a.getProperty("stroke") == null) {
            graphics.setColor(Color.BLACK);
            return true;
        }
        return false;
    }

    /**
     * Builds the inherited style pushed by g and use elements. Each property comes from the
     * element when present and otherwise from currentStyle, so the result carries everything the
     * children need. A stroke colour with no width gets width 2, and a positive width with no
     * colour gets black. A url(#id) fill stores the gradient, and any other fill is stored as a
     * colour.
     */
    private StyleState buildStyle(
            StyleAttributes a,
            StyleState currentStyle,
            HashMap paintServers) {
        Color strokeColour = a.getColor("stroke", currentStyle);
        if (strokeColour == null && currentStyle != null)
            strokeColour = currentStyle.strokeColor;
        Float strokeWidth = a.getFloatProperty("stroke-width");
        if (strokeWidth == null && currentStyle != null)
            strokeWidth = currentStyle.strokeWidth;

        float lineWidth = 0.0f;
        if (strokeColour == null && strokeWidth != null && strokeWidth > 0)
            strokeColour = Color.BLACK;
        if (strokeWidth != null)
            lineWidth = strokeWidth.floatValue();
        else if (strokeColour != null)
            lineWidth = 2.0f;

        // Cap and join stay 0 when the keyword is not recognised, or when neither the element nor
        // the parent gives one; 0 equals BasicStroke.CAP_BUTT and JOIN_MITER.
        int lineCap = 0, lineJoin = 0;
        String cap = a.getProperty("stroke-linecap");
        if (cap == null && currentStyle != null)
            lineCap = currentStyle.lineCap;
        else {
            if ("round".equals(cap))
                lineCap = BasicStroke.CAP_ROUND;
            else if ("square".equals(cap))
                lineCap = BasicStroke.CAP_SQUARE;
            else if ("butt".equals(cap))
                lineCap = BasicStroke.CAP_BUTT;
        }
        String join = a.getProperty("stroke-linejoin");
        if (join == null && currentStyle != null)
            lineJoin = currentStyle.lineJoin;
        else {
            if ("miter".equals(join))
                lineJoin = BasicStroke.JOIN_MITER;
            else if ("round".equals(join))
                lineJoin = BasicStroke.JOIN_ROUND;
            else if ("bevel".equals(join))
                lineJoin = BasicStroke.JOIN_BEVEL;
        }

        // stroke & maybe font info
        StyleState style = new StyleState();
        style.fontFamily = a.getProperty("font-family");
        if (style.fontFamily == null && currentStyle != null)
            style.fontFamily = currentStyle.fontFamily;

        style.fontSize = a.getSizeProperty("font-size", null);
        if (style.fontSize == null && currentStyle != null)
            style.fontSize = currentStyle.fontSize;

        style.fontWeight = a.getProperty("font-weight");
        if (style.fontWeight == null && currentStyle != null)
            style.fontWeight = currentStyle.fontWeight;

        style.fontStyle = a.getProperty("font-style");
        if (style.fontStyle == null && currentStyle != null)
            style.fontStyle = currentStyle.fontStyle;

        style.textAnchor = a.getProperty("text-anchor");
        if (style.textAnchor == null && currentStyle != null)
            style.textAnchor = currentStyle.textAnchor;

        // set stroke
        if (strokeWidth != null || lineWidth > 0)
            style.strokeWidth = new Float(lineWidth);
        style.lineCap = lineCap;
        style.lineJoin = lineJoin;
        style.strokeColor = strokeColour;

        // note fillcolour may be a gradient
        String fillUrl = a.getProperty("fill");
        // For example, url(#grad) yields grad by dropping the five-character prefix and the final
        // parenthesis. An unknown id leaves fillGradient null, and fillColor is not set on this
        // path.
        if (fillUrl != null && fillUrl.startsWith("url(#")) {
            String name = fillUrl.substring("url(#".length(), fillUrl.length() - 1);
            style.fillGradient = (Gradient) paintServers.get(name);
        } else
            style.fillColor = a.getColor("fill", currentStyle());

        // opacity
        Float opacity = a.getFloatProperty("opacity");
        style.fillOpacity = a.getFloatProperty("fill-opacity");
        if (style.fillOpacity == null && currentStyle != null)
            style.fillOpacity = currentStyle.fillOpacity;
        if (style.fillOpacity == null)
            style.fillOpacity = opacity;

        style.strokeOpacity = a.getFloatProperty("stroke-opacity");
        if (style.strokeOpacity == null && currentStyle != null)
            style.strokeOpacity = currentStyle.strokeOpacity;
        if (style.strokeOpacity == null)
            style.strokeOpacity = opacity;

        // Stroke Dash Array, also check if it has once been set.
        NumberList list = a.getNumberList("stroke-dasharray");
        if (list != null && list.values.size() > 0)
            style.dashArray = list;
        else {
            if (currentStyle != null)
                style.dashArray = currentStyle.dashArray;
        }
        return style;
    }

    /**
     * Returns half the stroke width, which insets rect fills so the stroke covers the fill edge.
     * It returns 0 in measuring mode, for display none, when no stroke opacity is found on the
     * element, the parent or the opacity property, and when no width is known. For example,
     * stroke-width 4 with stroke-opacity 1 gives 2.
     */
    private float strokeHalfWidth(StyleAttributes a, StyleState currentStyle) {
        if (measureOnly)
            return 0;

        if ("none".equals(a.getProperty("display")))
            return 0.0f;

        // what's the stroke opacity?
        Float strokeOpacity = a.getFloatProperty("stroke-opacity");
        if (strokeOpacity == null) {
            if (currentStyle != null && currentStyle.strokeOpacity != null)
                strokeOpacity = currentStyle.strokeOpacity;
            else
                strokeOpacity = a.getFloatProperty("opacity");
        }
        if (strokeOpacity == null)
            return 0.0f; // no stroke

        // the stroke colour is not needed for the width
        Color strokeColour = a.getColor("stroke", currentStyle());
        if (strokeColour == null && currentStyle != null)
            strokeColour = currentStyle.strokeColor;

        // Get Width.
        Float strokeWidth = a.getFloatProperty("stroke-width");
        if (strokeWidth == null && currentStyle != null)
            strokeWidth = currentStyle.strokeWidth;
        if (strokeWidth == null)
            return 0.0f;
        return strokeWidth / 2.0f;
    }

    /**
     * Builds the BasicStroke for an element and, as a side effect, sets the graphics colour and
     * stroke, so callers save and restore the paint around it. It returns null and leaves graphics
     * unchanged in measuring mode, for display none, for a width under 0.001, and when there is
     * neither a colour nor a positive width. Width defaults to 2 when only a colour is known, and
     * colour defaults to black when only a width is known.
     */
    private BasicStroke createStroke(StyleAttributes a, StyleState currentStyle) {
        if (measureOnly)
            return null;

        if ("none".equals(a.getProperty("display")))
            return null;

        Color strokeColour = a.getColor("stroke", currentStyle());
        if (strokeColour == null && currentStyle != null)
            strokeColour = currentStyle.strokeColor;

        // Get Width.
        Float strokeWidth = a.getFloatProperty("stroke-width");
        if (strokeWidth == null && currentStyle != null)
            strokeWidth = currentStyle.strokeWidth;
        if (strokeWidth != null && strokeWidth < 0.001f)
            return null; // treat as none

        float lineWidth = 0.0f;
        if (strokeColour == null && strokeWidth != null && strokeWidth > 0)
            strokeColour = Color.BLACK;
        if (strokeWidth != null)
            lineWidth = strokeWidth.floatValue();
        else if (strokeColour != null)
            lineWidth = 2.0f;
        if (strokeColour == null && !(lineWidth > 0.0f))
            return null;
        if (strokeColour == null)
            strokeColour = Color.BLACK;

        int lineCap = 0, lineJoin = 0;
        String cap = a.getProperty("stroke-linecap");
        if (cap == null && currentStyle != null)
            lineCap = currentStyle.lineCap;
        else {
            if ("round".equals(cap))
                lineCap = BasicStroke.CAP_ROUND;
            else if ("square".equals(cap))
                lineCap = BasicStroke.CAP_SQUARE;
            else if ("butt".equals(cap))
                lineCap = BasicStroke.CAP_BUTT;
        }
        String join = a.getProperty("stroke-linejoin");
        if (join == null && currentStyle != null)
            lineJoin = currentStyle.lineJoin;
        else {
            if ("miter".equals(join))
                lineJoin = BasicStroke.JOIN_MITER;
            else if ("round".equals(join))
                lineJoin = BasicStroke.JOIN_ROUND;
            else if ("bevel".equals(join))
                lineJoin = BasicStroke.JOIN_BEVEL;
        }

        // Stroke Dash Array, also check if it has once been set.
        NumberList list = a.getNumberList("stroke-dasharray");
        BasicStroke stroke = null;
        // A dash list is inherited unless the element explicitly says none, which turns dashing
        // off for this element.
        if ((list == null || list.values.size() == 0)
                && currentStyle != null
                && !"none".equalsIgnoreCase(a.getProperty("stroke-dasharray")))
            list = currentStyle.dashArray;

        if (list != null && list.values.size() != 0) {
            // Copies the list into a float array; the stroke is built with miter limit 1 and dash
            // phase 0.
            float dashArray[] = new float[list.values.size()];
            int n = 0;
            for (int i = 0; i < dashArray.length; i++)
                dashArray[n++] = list.get(i);
            stroke = new BasicStroke(lineWidth, lineCap, lineJoin, 1.0F, dashArray, 0.0f);
        } else
            stroke = new BasicStroke(lineWidth, lineCap, lineJoin);

        if (strokeColour != null)
            graphics.setColor(strokeColour);
        graphics.setStroke(stroke);

        return stroke;
    }

    /**
     * Creates a Gradient from the element's geometry. Stops are added later by stop elements, and
     * the gradient is registered only when its end tag arrives. Missing coordinates default to 0,
     * except the radial focus, which defaults to 0.5. Returns null in measuring mode, and the stop
     * branch checks for that.
     */
    private Gradient createGradient(boolean linear, StyleAttributes a) {
        if (measureOnly)
            return null;

        Gradient g = new Gradient();
        g.id = a.getAttribute("id");
        g.linear = linear;

        if (linear) {
            g.x1 = a.getNumber("x1", new Float(0));
            g.x2 = a.getNumber("x2", new Float(0));
            g.y1 = a.getNumber("y1", new Float(0));
            g.y2 = a.getNumber("y2", new Float(0));
            // Concatenating with an empty string turns a missing attribute into the text null,
            // which never ends in %, so the flag is false.
            g.x1Percent = ("" + a.getAttribute("x1")).endsWith("%");
            g.x2Percent = ("" + a.getAttribute("x2")).endsWith("%");
            g.y1Percent = ("" + a.getAttribute("y1")).endsWith("%");
            g.y2Percent = ("" + a.getAttribute("y2")).endsWith("%");
        } else {
            g.cx = a.getNumber("cx", new Float(0));
            g.cy = a.getNumber("cy", new Float(0));
            g.fx = a.getNumber("fx", new Float(0.5));
            g.fy = a.getNumber("fy", new Float(0.5));
            g.r = a.getNumber("r", new Float(0));
            g.cxPercent = ("" + a.getAttribute("cx")).endsWith("%");
            g.cyPercent = ("" + a.getAttribute("cy")).endsWith("%");
            // fx and fy count as percentages when absent, because their fallback text is 50%.
            g.fxPercent = ("" + a.getValue("fx", "50%")).endsWith("%");
            g.fyPercent = ("" + a.getValue("fy", "50%")).endsWith("%");
            g.rPercent = ("" + a.getAttribute("r")).endsWith("%");
        }

        String transform = a.getAttribute("gradientTransform");
        if (transform != null) {
            g.transform = TransformParser.parse(transform);
        }

        // A leading # is removed so the href matches the ids used as keys in gradientsById.
        String href = a.getAttribute("href");
        if (href != null) {
            if (href.startsWith("#"))
                href = href.substring(1);
            g.href = href;
        }

        return g;
    }

    /**
     * Grows totalBounds to include the point shifted by the current integer offsets; for example,
     * with offsetX 10, x 5 is recorded as 15.
     */
    private void extendBounds(float x, float y) {
        if (x + offsetX < totalBounds.minX) {
            totalBounds.minX = x + offsetX;
        }
        if (x + offsetX > totalBounds.maxX) {
            totalBounds.maxX = x + offsetX;
        }
        if (y + offsetY < totalBounds.minY) {
            totalBounds.minY = y + offsetY;
        }
        if (y + offsetY > totalBounds.maxY) {
            totalBounds.maxY = y + offsetY;
        }
    }

    /**
     * Records the rectangle's two opposite corners through extendBounds. Only the translation kept
     * in offsetX and offsetY is added to them; bounds is used as scratch.
     */
    private void extendBoundsWith(Rectangle2D rect) {
        bounds.minX = (float) rect.getX();
        bounds.maxX = (float) (rect.getX() + rect.getWidth());
        bounds.minY = (float) rect.getY();
        bounds.maxY = (float) (rect.getY() + rect.getHeight());
        extendBounds(bounds.minX, bounds.minY);
        extendBounds(bounds.maxX, bounds.maxY);
    }

    /**
     * Applies an element's transform attribute and returns whether a transform was pushed; callers
     * store the result on stackFlags and check it before calling popTransform. The translation
     * part is truncated to int and replaces offsetX or offsetY when nonzero, even in measuring
     * mode. For example, a translation of 12.8 on x sets offsetX to 12 and leaves offsetY
     * unchanged.
     */
    private Boolean applyTransform(StyleAttributes attributes) {

        String transformStr = attributes.getAttribute(
                "transform");
        if (transformStr == null) {
            return Boolean.FALSE;
        }

        AffineTransform tn = TransformParser.parse(transformStr);

        if (tn.getTranslateX() != 0) {
            offsetX = (int) tn.getTranslateX();
        }
        if (tn.getTranslateY() != 0) {
            offsetY = (int) tn.getTranslateY();
        }

        // Only when drawing is the previous transform saved and the new one concatenated onto
        // graphics, which is why measuring mode reports false.
        if (measureOnly)
            return Boolean.FALSE;
        transformStack.push(graphics.getTransform());

        graphics.transform(tn);
        return Boolean.TRUE;
    }

    /**
     * Undoes the most recent applyTransform. Call it only when the matching flag popped from
     * stackFlags is true; otherwise transformStack falls out of step with the elements.
     */
    private void popTransform() {
        if (measureOnly)
            return;
        AffineTransform tn = (AffineTransform) transformStack.pop();
        if (identityTransform)
            graphics.transform(null);
        else
            graphics.setTransform(tn);
    }

    // if true we're handling a use element
    boolean inUse;

    /**
     * Dispatches on the element name. The element is first recorded as markup when it is inside
     * defs or carries an id, and then exactly one branch handles it: the outermost svg sets up the
     * drawing surface, groups push style and transform state, shapes draw at once, and gradients,
     * text and use collect or replay content.
     */
    public void startElement(String namespaceURI, String sName, String qName,
            Attributes attributes) throws SAXException {
        // Without namespace processing the local name can be empty, so the qualified name is used
        // instead.
        if (sName == null || sName.length() == 0)
            sName = qName;
        // Every call pushes the current offsets before any early return, matching the single pop
        // at the start of endElement.
        offsetStack.push(new int[] {offsetX, offsetY});

        // register the element with the CSS engine
        v attrs;
        if (attributes == null)
            attrs = new t();
        else
            attrs = new u(attributes);

        cssEngine.Ò00000(
                svgNamespace(),
                sName,
                attrs);

        String styleStr = attributes.getValue("style");
        if (styleStr != null) {
            // inline style attribute of this node
            hb sad = cssParser.Ò00000(styleStr);
            cssEngine.o00000(sad);
        }

        // computed style of the current element
        hb style = cssEngine.o00000().Ò00000().super_();

        // Computed before this element changes any flag, so a defs, pattern or metadata element
        // itself is still treated as visible.
        boolean grayOutElement = hidden | inPattern | inMetadata | inDefs;
        String id = attributes.getValue("id");

        // Ids are recorded only outside a replay, so that replayed markup does not overwrite the
        // stored definitions.
        if (id != null && !inUse) {
            // A g with an id inside defs starts a fresh buffer under that id; the g's own tag and
            // everything nested in it are then appended by the defs recording below, until the
            // buffer is replaced.
            if (sName.equals("g")) {
                if (inDefs) {
                    symbolBuffer = new StringBuffer();
                    symbols.put(id, symbolBuffer);
                }
            } else if (sName.equals("symbol")) {
                // A symbol starts its own buffer under its id, opened with a g tag; endElement
                // appends the matching closing g.
                symbolBuffer = new StringBuffer();
                symbols.put(id, symbolBuffer);
                symbolBuffer.append("<g>\n");
            } else {
                // store the element as markup for later <use> references
                StringBuffer buffer = new StringBuffer();
                appendTag(buffer, true, sName, attributes);
                appendTag(buffer, false, sName, null);
                symbols.put(id, buffer);
            }
        }

        // if symbol or some combo of parents is symbol, store in symbol
        // table for later use
        if (!inUse && inDefs)
            appendTag(symbolBuffer, true, sName, attributes);

        StyleAttributes atts = new StyleAttributes(
                attributes,
                style);

        // While boundsMode is on, this branch takes every element, so nothing inside the bounds
        // group is drawn. Only a rect there has an effect, setting viewportRect from x, y, width
        // and height; for example, x 10, y 20, width 100 and height 50 give 10,20 to 110,70.
        if (boundsMode) {
            if (sName.equals("rect")) {
                Float x = atts.getCoordinate("x");
                if (x == null)
                    x = new Float(0);
                Float y = atts.getCoordinate("y");
                if (y == null)
                    y = new Float(0);
                Float width = atts.getNumber("width", new Float(0));
                Float height = atts.getNumber("height", new Float(0));
                viewportRect = new Bounds(
                        x.floatValue(),
                        y.floatValue(),
                        x.floatValue() + width.floatValue(),
                        y.floatValue() + height.floatValue());
            }
        } else if (sName.equals("svg")) {
            // Nested svg elements only raise the depth count; only the outermost one sets up the
            // surface.
            svgDepth++;
            if (svgDepth > 1)
                return;
            // Own-image branch: the size comes from the width and height attributes, with the
            // viewBox aspect ratio as the fallback for height.
            if (outputGraphics == null) {
                // get Size
                boolean translateAndScale = true;
                String widthStr = atts.getAttribute("width");
                String heightStr = atts.getAttribute("height");
                viewBoxWidth = -1;
                viewBoxHeight = -1;
                float viewBoxRatio = 0.0f;
                // If reading the third or fourth viewBox number fails, the viewBox counts as
                // absent.
                NumberList viewBox = atts.getNumberList("viewBox");
                if (viewBox != null) {
                    try {
                        viewBoxWidth = viewBox.numbers[2];
                        viewBoxHeight = viewBox.numbers[3];
                        if (viewBoxHeight > 0)
                            viewBoxRatio = viewBoxWidth / viewBoxHeight;
                    } catch (Exception e) {
                        viewBoxWidth = -1;
                        viewBoxHeight = -1;
                    }
                }

                width = 0.0f;
                height = 0.0f;

                // translateAndScale becomes false whenever a dimension comes from a fallback,
                // which keeps scale out of the viewBox factor.
                if (widthStr != null) {
                    width = atts.getLength("width", new Float(
                            defaultWidth));
                } else {
                    width = defaultWidth;
                    translateAndScale = false;
                }

                // A height that reads as 0 is read again with defaultWidth divided by the viewBox
                // ratio as the fallback, or is set to the width when there is no ratio.
                if (heightStr != null) {
                    Float h = atts.getLength("height", new Float(
                            0));
                    if (h.floatValue() == 0) {
                        if (viewBoxRatio > 0)
                            height = atts.getLength(
                                    "height",
                                    new Float(defaultWidth / viewBoxRatio));
                        else
                            height = width; // assume 1:1 whenever no viewBox
                        // scheme

                    } else
                        height = h;
                } else {
                    // For example, width 200 and viewBox 0 0 100 50 give a ratio of 2, so the
                    // height becomes 100.
                    if (viewBoxRatio > 0)
                        height = width / viewBoxRatio;
                    else
                        height = width; // assume 1:1 whenever no viewBox scheme
                    // provided
                    translateAndScale = false;
                }

                AffineTransform at = null;
                // The viewBox maps to the pixel width with one uniform factor. For example, width
                // 200 over a viewBox width of 100 gives 2 on both axes, so the y axis follows the
                // width, not the height.
                if (width > 0 && viewBoxWidth > 0) {
                    // translateAndScale only if width or height attribute was
                    // provided
                    float sx = width / viewBoxWidth
                            * (translateAndScale ? scale : 1.0f);
                    at = new AffineTransform();
                    at.setToScale(sx, sx);
                }

                // With scale at its constructor value of 1, this leaves the size unchanged.
                if (translateAndScale && scale != 1.0f) {
                    height *= scale;
                    width *= scale;
                }
                // BufferedImage rejects a zero dimension, so both sizes are forced to at least 1
                // before the image is created.
                if (width == 0)
                    width = 1.0f;
                if (height == 0)
                    height = 1.0f;

                // The new image starts white, with a 16-point default font and antialiasing on;
                // the viewBox scale becomes the base transform for everything drawn.
                if (!measureOnly) {
                    image = new BufferedImage(
                            (int) width,
                            (int) height,
                            BufferedImage.TYPE_INT_RGB);
                    graphics = image.createGraphics();
                    graphics.setColor(Color.WHITE);
                    graphics.fillRect(0, 0, (int) width, (int) height);
                    graphics.setFont(new Font("Times New Roman", Font.PLAIN,
                            16));
                    graphics.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    if (at != null) {
                        graphics.setTransform(at);
                    }
                }
            } else {

                // get Size
                viewBoxWidth = -1;
                // Caller-surface branch: the size is always the constructor's default width and
                // height, and the svg width and height attributes are not read.
                viewBoxHeight = -1;
                float viewBoxRatio = 0.0f;
                NumberList viewBox = atts.getNumberList("viewBox");
                if (viewBox != null) {
                    try {
                        viewBoxWidth = viewBox.numbers[2];
                        viewBoxHeight = viewBox.numbers[3];
                        if (viewBoxHeight > 0)
                            viewBoxRatio = viewBoxWidth / viewBoxHeight;
                    } catch (Exception e) {
                        viewBoxWidth = -1;
                        viewBoxHeight = -1;
                    }
                }

                width = 0.0f;
                height = 0.0f;

                width = defaultWidth;
                height = defaultHeight;

                AffineTransform at = null;
                // The origin translation is set first and the viewBox scale concatenated after it,
                // so the origin stays in device units. For example, origin 50,0, width 400 and
                // viewBox width 100 draw user x 10 at device x 90.
                if (originX != 0 || originY != 0) {
                    at = new AffineTransform();
                    at.setToTranslation(originX, originY);
                }

                if (width > 0 && viewBoxWidth > 0) {
                    // Always auto scale to viewBox X axis
                    float sx = width / viewBoxWidth;
                    AffineTransform scale = new AffineTransform();
                    scale.setToScale(sx, sx);

                    if (at != null)
                        at.concatenate(scale);
                    else
                        at = scale;
                }

                if (width == 0)
                    width = 1.0f;
                if (height == 0)
                    height = 1.0f;

                // The computed transform replaces whatever transform the caller's Graphics2D had;
                // an identity transform is set when there is neither an origin nor a viewBox.
                if (!measureOnly) {
                    graphics = outputGraphics;
                    fontRenderer.applyFont(
                            graphics,
                            "Times New Roman",
                            new Float(16),
                            null,
                            null,
                            "",
                            measureOnly);

                    graphics.setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    if (at == null) {
                        at = new AffineTransform();
                    }

                    graphics.setTransform(at);
                }
            }
        } else if (!grayOutElement && sName.equals("tspan")) {
            // A tspan opens a new span in the active text builder, carrying the group style in
            // force at that point.
            if (textBuilder != null)
                textBuilder.addSpan(new TextContext(
                        atts,
                        currentStyle()));
        } else if (!grayOutElement && sName.equals("text")) {
            // The text element's transform stays pushed until the text end tag, where its flag is
            // popped.
            stackFlags.push(applyTransform(atts));
            textBuilder = new TextBuilder(new TextContext(
                    atts,
                    currentStyle()));
        } else if (sName.equals("use")) {
            // xlink:href is read first, then plain href; only local #id references are followed.
            String href = attributes.getValue(
                    "xlink:href");
            if (href == null)
                href = attributes.getValue("href");
            href = href.trim();
            if (href.startsWith("#")) {
                // inUse blocks nested use expansion and the recording of replayed markup. A use
                // inside defs, or one met while measuring, is not expanded.
                if (!inUse && !inDefs && !measureOnly) {
                    inUse = true;
                    StringBuffer symbolStrBuffer = (StringBuffer) symbols.get(href.substring(1));
                    if (symbolStrBuffer != null) {
                        // replay the stored markup through this handler
                        stackFlags.push(applyTransform(atts));
                        StyleState currentStyle = buildStyle(
                                atts,
                                currentStyle(),
                                paintServers);
                        styleStack.push(currentStyle);
                        Float x = atts.getCoordinate("x");
                        if (x == null)
                            x = new Float(0);
                        Float y = atts.getCoordinate("y");
                        if (y == null)
                            y = new Float(0);
                        graphics.translate(x.intValue(), y.intValue());
                        try {
                            StringReader sr = new StringReader(
                                    symbolStrBuffer.toString());
                            // A fresh parser is made for each replay, with validation and external
                            // DTD loading turned off. A parse failure is printed, and the state
                            // below is still unwound.
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            spf.setFeature(
                                    "http://xml.org/sax/features/validation",
                                    false);
                            spf.setFeature(
                                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                    false);
                            SAXParser saxParser = spf.newSAXParser();
                            XMLReader xr = saxParser.getXMLReader();
                            xr.setContentHandler(this);
                            xr.parse(new InputSource(sr));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        graphics.translate(-x.intValue(), -y.intValue());
                        styleStack.pop();
                        boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                        if (flag)
                            popTransform();
                    }
                    inUse = false;
                }
            }
        } else if (sName.equals("symbol")) {
            // in symbol
            symbolInDefs = inDefs;
            inDefs = true;
        } else if (sName.equals("defs")) {
            inDefs = true;
        } else if (sName.equals("linearGradient")) {
            // The stops that follow add to this gradient until its end tag registers it.
            currentGradient = createGradient(
                    true,
                    atts);
        } else if (sName.equals("radialGradient")) {
            currentGradient = createGradient(
                    false,
                    atts);
        } else if (sName.equals("stop")) {
            if (currentGradient != null) {
                if (atts != null) {
                    // stop element contains info for one gradient stop
                    Float ofs = atts.getFloatProperty("offset");
                    Color c = atts.getColor("stop-color", currentStyle());
                    if (c == null)
                        c = Color.BLACK;
                    if (ofs != null) {
                        currentGradient.offsets.add(ofs);
                    }
                    currentGradient.colors.add(c);
                }
            }
        } else if (sName.equals("g")) {
            // The g with id bounds switches on boundsMode, in which later elements only define
            // viewportRect.
            if ("bounds".equalsIgnoreCase(id))
                boundsMode = true;
            // Inside a hidden group each nested g deepens the count; only the outermost g with
            // display none or visibility hidden starts hiding.
            if (hidden)
                hiddenDepth++;
            if (("none".equals(atts.getProperty("display"))
                    || "hidden".equals(atts.getProperty("visibility")))
                    && !hidden) {
                hidden = true;
                hiddenDepth = 1;
            }

            // Pushes exactly one transform flag and one style, both popped when this g ends.
            stackFlags.push(applyTransform(atts));
            StyleState currentStyle = buildStyle(
                    atts,
                    currentStyle(),
                    paintServers);

            styleStack.push(currentStyle);
        } else if (!grayOutElement && sName.equals("rect")) {
            // Missing x or y default to 0, and a missing width or height falls back to the viewBox
            // size.
            Float x = atts.getCoordinate("x");
            if (x == null)
                x = new Float(0);
            Float y = atts.getCoordinate("y");
            if (y == null)
                y = new Float(0);
            Float width = atts.getLength("width", new Float(
                    viewBoxWidth));
            Float height = atts.getLength("height", new Float(
                    viewBoxHeight));
            Float radiusX = atts.getCoordinate("rx");
            Float radiusY = atts.getCoordinate("ry");

            stackFlags.push(applyTransform(atts));

            // The fill is moved in by the half stroke width w on the top and left, and shrunk by
            // 1.8 w in each size, so it sits under the stroke. For example, x 0, width 100 and
            // stroke-width 4 give w 2 and a fill from 2 to 98.4.
            float w = strokeHalfWidth(atts, currentStyle());
            RectangularShape r;
            if (radiusX != null && radiusY != null) {
                float x1 = x.floatValue();
                float y1 = y.floatValue();
                float dx = width.floatValue() - w * 1.8F;
                float dy = height.floatValue() - w * 1.8F;
                // Corner radii become arc diameters for RoundRectangle2D, reduced by the same 1.8
                // w.
                float rw = radiusX.floatValue() * 2.0F - w * 1.8F;
                float rh = radiusY.floatValue() * 2.0F - w * 1.8F;
                r = new RoundRectangle2D.Float(x1 + w, y1 + w, dx, dy, rw, rh);
            } else {
                r = new Rectangle2D.Float(
                        x.floatValue() + w,
                        y.floatValue() + w,
                        width.floatValue() - w * 1.8F,
                        height.floatValue() - w * 1.8F);
            }
            // The inset fill shape is what extends totalBounds.
            extendBoundsWith(r.getBounds2D());

            // In measuring mode the branch returns after recording bounds, whether the fill
            // applies or not.
            if (x != null && y != null && width != null && height != null
                    && applyFill(atts,
                            currentStyle(),
                            paintServers,
                            x.floatValue(),
                            y.floatValue(),
                            width.floatValue(),
                            height.floatValue())) {
                if (measureOnly)
                    return;
                graphics.fill(r);
            }

            if (measureOnly)
                return;
            // The stroke is drawn on the full rectangle, without the inset.
            if (radiusX != null && radiusY != null) {
                r = new RoundRectangle2D.Float(
                        x.floatValue(),
                        y.floatValue(),
                        width.floatValue(),
                        height.floatValue(),
                        radiusX.floatValue() * 2.0F,
                        radiusY.floatValue() * 2.0F);
            } else {
                r = new Rectangle2D.Float(
                        x.floatValue(),
                        y.floatValue(),
                        width.floatValue(),
                        height.floatValue());
            }

            // createStroke changes the graphics colour, so the paint is restored afterwards for
            // later siblings.
            Paint savePaint = graphics.getPaint();
            if (createStroke(
                    atts,
                    currentStyle()) != null)
                graphics.draw(r);
            graphics.setPaint(savePaint);

            // Pops the flag pushed before drawing; when it is true, the element's transform is
            // removed.
            boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
            if (flag)
                popTransform();
        } else if (!grayOutElement && sName.equals("line")) {
            // All four coordinates must be present, or nothing is recorded or drawn.
            Float x1 = atts.getCoordinate("x1");
            Float x2 = atts.getCoordinate("x2");
            Float y1 = atts.getCoordinate("y1");
            Float y2 = atts.getCoordinate("y2");

            Paint savePaint = null;
            if (graphics != null)
                savePaint = graphics.getPaint();

            if (x1 != null && x2 != null && y1 != null && y2 != null) {
                Line2D l = new Line2D.Float(
                        x1.floatValue(),
                        y1.floatValue(),
                        x2.floatValue(),
                        y2.floatValue());
                extendBoundsWith(l.getBounds2D());

                if (measureOnly)
                    return;

                // The transform is applied only around the draw call, after bounds were recorded
                // and only when a stroke exists; a line is never filled.
                if (createStroke(
                        atts,
                        currentStyle()) != null) {
                    stackFlags.push(applyTransform(atts));
                    graphics.draw(l);
                    boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                    if (flag)
                        popTransform();
                }
            }

            if (measureOnly)
                return;
            graphics.setPaint(savePaint);
        } else if (!grayOutElement && sName.equals("circle")) {
            // Centre and radius must all be present; for example, cx 50, cy 40 and r 10 give a 20
            // by 20 box from 40,30.
            Float x = atts.getCoordinate("cx");
            Float y = atts.getCoordinate("cy");
            Float r = atts.getCoordinate("r");
            if (x != null && y != null && r != null) {
                stackFlags.push(applyTransform(atts));
                Ellipse2D e = new Ellipse2D.Float(
                        x.floatValue() - r.floatValue(),
                        y.floatValue() - r.floatValue(),
                        r.floatValue() * 2,
                        r.floatValue() * 2);
                extendBoundsWith(e.getBounds2D());

                if (applyFill(atts,
                        currentStyle(),
                        paintServers,
                        x.floatValue() - r.floatValue(),
                        y.floatValue() - r.floatValue(),
                        r.floatValue() * 2,
                        r.floatValue() * 2)) {
                    if (measureOnly)
                        return;
                    graphics.fill(e);
                }

                if (measureOnly)
                    return;
                Paint savePaint = graphics.getPaint();
                if (createStroke(
                        atts,
                        currentStyle()) != null)
                    graphics.draw(e);
                graphics.setPaint(savePaint);

                boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                if (flag)
                    popTransform();
            }
        } else if (!grayOutElement && sName.equals("ellipse")) {
            Float x = atts.getCoordinate("cx");
            Float y = atts.getCoordinate("cy");
            Float rx = atts.getCoordinate("rx");
            Float ry = atts.getCoordinate("ry");
            if (x != null && y != null && rx != null && ry != null) {
                // The box is built in the shared bounds field and read back for the Ellipse2D;
                // extendBoundsWith then overwrites that field with the same values.
                stackFlags.push(applyTransform(atts));
                bounds.set(
                        x.floatValue() - rx.floatValue(),
                        y.floatValue() - ry.floatValue(),
                        x.floatValue() + rx.floatValue(),
                        y.floatValue() + ry.floatValue());
                Ellipse2D e = new Ellipse2D.Float(
                        bounds.minX,
                        bounds.minY,
                        bounds.maxX - bounds.minX,
                        bounds.maxY - bounds.minY);

                extendBoundsWith(e.getBounds2D());

                if (applyFill(atts,
                        currentStyle(),
                        paintServers,
                        x.floatValue() - rx.floatValue(),
                        y.floatValue() - ry.floatValue(),
                        rx.floatValue() * 2,
                        ry.floatValue() * 2)) {
                    if (measureOnly)
                        return;
                    graphics.fill(e);
                }

                if (measureOnly)
                    return;
                Paint savePaint = graphics.getPaint();
                if (createStroke(
                        atts,
                        currentStyle()) != null)
                    graphics.draw(e);
                graphics.setPaint(savePaint);

                boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                if (flag)
                    popTransform();
            }
        } else if (!grayOutElement
                && (sName.equals("polygon") || sName.equals("polyline"))) {
            // points is read as a flat x,y list. The first pair starts the path and each later
            // pair adds a line. fill-rule evenodd switches the winding rule; any other value keeps
            // nonzero.
            NumberList points = atts.getNumberList("points");
            if (points != null && points.numbers.length > 1) {
                float[] apointsf = points.numbers;
                String fillRule = atts.getProperty("fill-rule");
                int rule = GeneralPath.WIND_NON_ZERO;
                if ("evenodd".equalsIgnoreCase(fillRule))
                    rule = GeneralPath.WIND_EVEN_ODD;
                GeneralPath p = new GeneralPath(rule);

                stackFlags.push(applyTransform(atts));

                p.moveTo(apointsf[0], apointsf[1]);
                for (int i = 2; i < apointsf.length; i += 2)
                    p.lineTo(apointsf[i], apointsf[i + 1]);

                // Only polygon closes the path; a polyline stays open, but is still filled when
                // applyFill allows it.
                if (sName.equals("polygon"))
                    p.closePath();

                extendBoundsWith(p.getBounds2D());

                if (applyFill(atts,
                        currentStyle(),
                        paintServers,
                        p.getBounds().x,
                        p.getBounds().y,
                        p.getBounds().width,
                        p.getBounds().height)) {
                    if (measureOnly)
                        return;
                    graphics.fill(p);
                }

                if (measureOnly)
                    return;
                Paint savePaint = graphics.getPaint();
                if (createStroke(
                        atts,
                        currentStyle()) != null)
                    graphics.draw(p);
                graphics.setPaint(savePaint);

                boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                if (flag)
                    popTransform();
            }
        } else if (!grayOutElement && sName.equals("path")) {
            GeneralPath p = PathParser
                    .parse(atts.getAttribute("d"));

            // Bounds are taken from the path data before the element's transform is pushed.
            extendBoundsWith(p.getBounds2D());
            stackFlags.push(applyTransform(atts));
            if (applyFill(atts,
                    currentStyle(),
                    paintServers,
                    p.getBounds().x,
                    p.getBounds().y,
                    p.getBounds().width,
                    p.getBounds().height)) {
                if (measureOnly)
                    return;
                graphics.fill(p);
            }

            if (measureOnly)
                return;
            Paint savePaint = graphics.getPaint();
            if (createStroke(
                    atts,
                    currentStyle()) != null)
                graphics.draw(p);
            graphics.setPaint(savePaint);

            boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
            if (flag)
                popTransform();
        } else if (sName.equals("title") || sName.equals("desc")
                || sName.equals("metadata")) {
            // title, desc and metadata set inMetadata, which keeps their content from being drawn
            // until the matching end tag.
            inMetadata = true;
        } else if (sName.equals("style")) {
            // Character data is collected into styleText until the style element ends.
            inStyleElement = true;
        } else if (!grayOutElement && sName.equals("pattern")) {
            // Pattern content is not drawn until the pattern ends.
            inPattern = true;
        } else if (!grayOutElement && sName != null && sName.length() > 0) {
            // other elements are not rendered
        }
    }

    /**
     * Style of the innermost open g or use, or null at the top level; every inheritance lookup
     * starts here.
     */
    private StyleState currentStyle() {
        return styleStack.size() > 0 ? (StyleState) styleStack.peek() : null;
    }

    /**
     * In drawing mode only, routes character data to three places: into the current definition
     * buffer, escaped because that markup is parsed again; into the active text builder; and into
     * styleText inside a style element. The same characters can go to all three.
     */
    public void characters(char ch[], int start, int length) {
        if (measureOnly)
            return;
        String s = new String(ch, start, length);
        if (inDefs && !inUse) // save for possible later output
            symbolBuffer.append(escapeXml(s));
        // pass the character data to the text builder
        if (textBuilder != null) {
            textBuilder.appendText(s);
        }
        if (inStyleElement)
            styleText += s;
    }

    /**
     * Unwinds what startElement pushed for the same element: the offsets first, then the
     * per-element state. It also closes recorded markup, draws collected text, registers
     * gradients, installs style sheets, and ends hidden, metadata and pattern sections.
     */
    public void endElement(
            String uri,
            String sName,
            String qName) throws SAXException {
        String ss;
        if (sName == null || sName.length() == 0)
            ss = qName;
        else
            ss = sName;
        // Restores the offsets in force before this element, so a translation affects only the
        // element and its descendants.
        int[] offset = (int[]) offsetStack.pop();
        offsetX = offset[0];
        offsetY = offset[1];

        cssEngine.Ò00000();

        // Evaluated before any flag below is cleared, so closing tags of hidden content skip the
        // drawing branches.
        boolean grayOutElement = hidden | inPattern | inMetadata | inDefs;
        // A symbol end closes its g wrapper; other ends inside defs, apart from defs itself, are
        // recorded as closing tags.
        if (!inUse) {
            if (ss.equals("symbol")) {
                symbolBuffer.append("</g>");
            } else if (inDefs && !ss.equals("defs")) {
                appendTag(symbolBuffer, false, ss, null);
            }
        }

        if (ss.equals("svg")) {
            // Only the end of the outermost svg disposes the graphics of the image created here; a
            // caller's Graphics2D is left open.
            svgDepth--;
            if (!measureOnly && svgDepth == 0 && outputGraphics == null)
                graphics.dispose();
        } else if (ss.equals("defs") || ss.equals("symbol")) {
            if (!inUse) {
                // Closing defs clears inDefs, and closing a symbol restores the value saved at its
                // start. A fresh buffer stops further appends to the finished definition.
                inDefs = ss.equals("symbol") && symbolInDefs;
                symbolBuffer = new StringBuffer();
            }
        } else if (!grayOutElement && ss.equals("tspan")) {
            if (textBuilder != null) {
                textBuilder.endSpan();
            }
        } else if (!grayOutElement && ss.equals("text")) {
            if (textBuilder != null) {
                // Text properties fall back from the chunk to the text element and then to the
                // enclosing group style; an empty StyleState at the top level lets the lookups
                // skip null checks.
                StyleState currentStyle = styleStack.size() > 0 ? (StyleState) styleStack.peek()
                        : new StyleState();
                // x carries the pen position across chunks, y holds the last absolute position,
                // and lineY holds the sum of all dy shifts so far.
                float x = 0, y = 0;
                float lineY = 0;
                Iterator it = textBuilder.chunks.iterator();
                while (it.hasNext()) {
                    TextChunk chunk = (TextChunk) it.next();
                    String fontFamily, fontWeight, fontStyle, textAnchor;
                    Float fontSize;

                    if (!measureOnly) {
                        Color fillColour;
                        fillColour = chunk.context.fillColor;
                        // Fill colour follows the same chunk, text and group order, and defaults
                        // to black.
                        if (fillColour == null)
                            fillColour = (textBuilder.context.fillColor != null)
                                    ? textBuilder.context.fillColor : currentStyle.fillColor;
                        if (fillColour != null)
                            graphics.setColor(fillColour);
                        else
                            graphics.setColor(Color.BLACK);
                    }

                    if (chunk.context.x != null)
                        x = chunk.context.x;
                    if (chunk.context.y != null)
                        y = chunk.context.y;

                    textAnchor = (chunk.context.textAnchor == null)
                            ? (textBuilder.context.textAnchor == null) ? currentStyle.textAnchor
                                    : textBuilder.context.textAnchor
                            : chunk.context.textAnchor;

                    fontStyle = (chunk.context.fontStyle == null)
                            ? (textBuilder.context.fontStyle == null) ? currentStyle.fontStyle
                                    : textBuilder.context.fontStyle
                            : chunk.context.fontStyle;

                    fontWeight = (chunk.context.fontWeight == null)
                            ? (textBuilder.context.fontWeight == null) ? currentStyle.fontWeight
                                    : textBuilder.context.fontWeight
                            : chunk.context.fontWeight;

                    fontFamily = (chunk.context.fontFamily == null)
                            ? (textBuilder.context.fontFamily == null) ? currentStyle.fontFamily
                                    : textBuilder.context.fontFamily
                            : chunk.context.fontFamily;

                    fontSize = (chunk.context.fontSize == null)
                            ? (textBuilder.context.fontSize == null) ? currentStyle.fontSize
                                    : textBuilder.context.fontSize
                            : chunk.context.fontSize;

                    // Measuring uses a rough 10 units per character; for example, a 3-character
                    // chunk at x 5 records width 30 and moves x to 35.
                    if (measureOnly) {
                        // very approximate bounds for in-page text
                        int l = (chunk.text == null) ? 0 : chunk.text.length();
                        extendBoundsWith(new Rectangle2D.Float(
                                x,
                                y,
                                l * 10,
                                y));
                        x += l * 10;
                    } else {
                        // The metrics returned by fontRenderer.applyFont give the chunk's width; a
                        // chunk without text is skipped after the font call.
                        FontMetrics f = fontRenderer.applyFont(
                                graphics,
                                fontFamily,
                                fontSize,
                                fontStyle,
                                fontWeight,
                                chunk.text,
                                measureOnly);
                        if (chunk.text == null)
                            continue;
                        int w = f.stringWidth(chunk.text);

                        // dx is a shift added to x; middle anchoring halves it and end anchoring
                        // drops it. For example, a chunk of width 80 at x 100 is drawn from 60
                        // when anchored middle and from 20 when anchored end.
                        float letterSpacing = (chunk.context.dx == null) ? 0
                                : chunk.context.dx.floatValue();
                        int shift = 0;
                        if ("middle".equalsIgnoreCase(textAnchor)) {
                            shift = w / 2;
                            letterSpacing /= 2.0f;
                        } else if ("end".equalsIgnoreCase(textAnchor)) {
                            shift = w;
                            letterSpacing = 0.0f;
                        }
                        float targetX = x + letterSpacing - shift;
                        // dy accumulates, so each later chunk keeps the earlier vertical shifts.
                        if (chunk.context.dy != null)
                            lineY += chunk.context.dy;

                        graphics.drawString(
                                chunk.text,
                                targetX,
                                lineY + y);
                        // The pen advances by the measured width, without the dx shift, so a
                        // following chunk without its own x continues from here.
                        x += w;
                    }
                }
                // Pops the flag pushed when the text element started.
                boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
                if (flag)
                    popTransform();
            }
        } else if (ss.equals("linearGradient")) {
            if (measureOnly)
                return;
            // A gradient without an id is dropped. With an href to an earlier gradient, mergeInto
            // combines the two and the result is stored; an href to a gradient that ends later
            // finds nothing, because gradientsById is filled only at end tags.
            if (currentGradient.id != null) {
                if (currentGradient.href != null) {
                    Gradient g = (Gradient) gradientsById
                            .get(currentGradient.href);
                    if (g != null)
                        currentGradient = g.mergeInto(currentGradient);
                }
                paintServers.put(
                        currentGradient.id,
                        currentGradient);
                gradientsById.put(
                        currentGradient.id,
                        currentGradient);
            }
        } else if (ss.equals("radialGradient")) {
            if (measureOnly)
                return;
            // Registered the same way as linear gradients, so either kind can inherit from the
            // other through href.
            if (currentGradient.id != null) {
                if (currentGradient.href != null) {
                    Gradient g = (Gradient) gradientsById
                            .get(currentGradient.href);
                    if (g != null)
                        currentGradient = g.mergeInto(currentGradient);
                }
                paintServers.put(
                        currentGradient.id,
                        currentGradient);
                gradientsById.put(
                        currentGradient.id,
                        currentGradient);
            }
        } else if (ss.equals("title") || ss.equals("desc")
                || ss.equals("metadata")) {
            inMetadata = false;
        } else if (ss.equals("style")) {
            // The collected text is parsed as one style sheet, kept in stylesheets and passed to
            // cssEngine; a parse error is printed and drawing continues.
            inStyleElement = false;
            try {
                ob sheet = cssParser
                        .o00000(new StringReader(styleText));
                if (sheet != null) {
                    stylesheets.add(sheet);
                }
                cssEngine.o00000(sheet, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ss.equals("pattern")) {
            inPattern = false;
        } else if (ss.equals("g")) {
            // Any g end leaves boundsMode, and the end of the outermost hidden g ends hiding.
            if (boundsMode)
                boundsMode = false;
            if (hidden) {
                hiddenDepth--;
                if (hiddenDepth == 0)
                    hidden = false;
            }
            if (measureOnly)
                return;
            // Pops the style and the transform flag pushed by the matching g start.
            styleStack.pop();
            boolean flag = ((Boolean) stackFlags.pop()).booleanValue();
            if (flag)
                popTransform();
        }
    }

    /**
     * Writes an opening tag with every attribute by its qualified name, escaped and double-quoted,
     * or a closing tag when opening is false; each tag ends with a newline. For example, a rect
     * with width 10 gives <rect width="10">.
     */
    private void appendTag(
            StringBuffer svgBuffer,
            boolean opening,
            String ss,
            Attributes attributes) {
        svgBuffer.append("<");
        svgBuffer.append(opening ? "" : "/").append(ss);
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                String value = attributes.getValue(i);
                svgBuffer.append(" ").append(name).append("=\"")
                        .append(escapeXml(value)).append("\"");
            }
        }
        svgBuffer.append(">\n");
    }

    // stored markup is parsed again, so decoded text must be re-escaped
    private static String escapeXml(String s) {
        // Ampersands are replaced first, so the & of the entities added afterwards is not escaped
        // twice; for example, a<b becomes a&lt;b. Null passes through unchanged.
        if (s == null)
            return null;
        return s.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /**
     * Namespace passed to cssEngine for every element, whatever namespace the parser reports.
     */
    private static String svgNamespace() {
        return "http://www.w3.org/2000/svg";
    }

    /**
     * Maps an id to its stored markup; use elements look their targets up here.
     */
    HashMap symbols = new HashMap();
    /**
     * The definition currently being recorded; it is replaced when a new definition starts and
     * when defs or symbol ends.
     */
    StringBuffer symbolBuffer = new StringBuffer();
    /**
     * Counts open svg elements, so only the outermost one sets up and disposes the drawing
     * surface.
     */
    int svgDepth = 0;

    /**
     * Selects which branch popTransform takes when it removes an element's transform.
     */
    public void setIdentityTransform(boolean b) {
        identityTransform = b;
    }

}
