/*
 * Reads an inline SVG drawing from the element's "svg-content" attribute, sizes the box once from
 * the drawing's parsed width and height, and paints it. Sizing is lazy: getOuterWidth,
 * getOuterHeight and paint all call resolveSize, and only the first call does the work. Painting
 * draws the background first, then the drawing, then the borders. For PDF output the drawing goes
 * into a nested region of the PD4Device; for any other output it goes through Graphics2D. The
 * static renderSvg is shared, so SVG bytes from elsewhere are drawn the same way.
 */
package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfSink;
import org.wellarel.svg.parser.SvgParseException;
import org.wellarel.svg.parser.SvgParser;

/**
 * Inline &lt;svg&gt; box. Its markup comes in the "svg-content" attribute; it is sized from the
 * drawing's own width and height and painted as vector graphics (PDF) or through AWT. Also draws
 * SVG images of img elements (renderSvg).
 */
public class SvgElement extends BoxElement2 {

    /**
     * Set once resolveSize has run, so the parse happens at most once per element.
     */
    private boolean sized = false;

    public SvgElement(ElementStyle style, HashMap attr, Document document, StyleNode sn) {
        super(style, attr, HtmlElements.SVG, document, sn);
    }

    /**
     * Returns a new parser on every call, so no parser state is shared between drawings.
     */
    public static SvgParser createTextMeasurer() {
        return new SvgParser();
    }

    /**
     * Draws an SVG document (markup as a String, or its bytes in UTF-8) into the box at (x, y).
     * Through AWT, the graphics' translation is kept and its transform restored afterwards.
     */
    public static void renderSvg(Graphics2D g, Object svg, int x, int y, int width, int height) {
        String markup;
        try {
            // Byte arrays are decoded as UTF-8, and any other object is taken through its string
            // form.
            markup = (svg instanceof byte[]) ? new String((byte[]) svg, "UTF-8") : String.valueOf(svg);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // A PD4Device gets no saved transform, so nothing is restored here; paint resets the
        // device transform itself.
        AffineTransform saved = (g instanceof PD4Device) ? null : g.getTransform();
        // Only a pure translation is folded into x and y. Any other transform is still saved and
        // restored, but it is not added to the position.
        if (saved != null && saved.getType() == AffineTransform.TYPE_TRANSLATION) {
            x += (int) saved.getTranslateX();
            y += (int) saved.getTranslateY();
        }
        try {
            createTextMeasurer().render(g, new StringReader(markup), x, y, width, height);
        } catch (SvgParseException e) {
            // A drawing that fails to parse is reported on standard error and skipped; the
            // caller's transform is still restored below.
            System.err.println(e.getMessage());
        }
        if (saved != null)
            g.setTransform(saved);
    }

    private String getMarkup() {
        Object markup = attributes.get("svg-content");
        return markup == null ? null : markup.toString();
    }

    private void resolveSize() {
        if (sized)
            return;
        // The flag is set before parsing, so a failed parse is not retried and the 300 by 150
        // default stays.
        sized = true;
        computeBorderAndPadding(this, true);
        int w = 300, h = 150;
        String markup = getMarkup();
        if (markup != null) {
            SvgParser p = createTextMeasurer();
            try {
                p.parse(new StringReader(markup), w, h);
                // Sizes are rounded to the nearest pixel, e.g. 99.6 becomes 100.
                w = (int) (p.width + 0.5f);
                h = (int) (p.height + 0.5f);
            } catch (SvgParseException e) {
                debugLog("invalid svg: " + e.getMessage());
            }
        }
        setContentWidthValue(w);
        setContentWidth(h);
    }

    public int getOuterHeight() {
        resolveSize();
        return getContentHeight() + getMarginTop() + getPaddingBottom() + getBorderTopWidth() + getBorderBottomWidth();
    }

    public int getOuterWidth() {
        resolveSize();
        return getContentWidthValue() + getMarginLeft() + getPaddingLeft() + getBorderLeftWidth() + getBorderRightWidth();
    }

    public void paint(int x0, int y0, Rectangle r, Graphics g) {
        // Hidden boxes and RTF output get nothing drawn, not even the background.
        if (isHidden() || g instanceof RtfSink)
            return;
        resolveSize();
        String markup = getMarkup();
        int x = x0 + getOffsetLeft() + getRelativeLeft();
        int y = y0 + getOffsetTop() + getRelativeTop();
        paintBackground(x, y, g, getContentWidthValue(), null, true);
        if (markup != null) {
            if (getDocument().isPdfGeneration()) {
                PD4Device device = (PD4Device) g;
                // If beginNested refuses the region, the drawing is skipped, but the background
                // and borders are still painted.
                if (device.beginNested(y, getContentHeight())) {
                    renderSvg(device, markup, x, y, getContentWidthValue(), getContentHeight());
                    device.setTransform(null);
                    device.endNested();
                }
            } else
                renderSvg((Graphics2D) g, markup, x, y, getContentWidthValue(), getContentHeight());
        }
        paintBorders(x, y, g, getContentWidthValue());
    }
}
