package org.wellarel.svg.parser;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Reader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads SVG documents through SvgRenderHandler: measures them (width and height) or draws them
 * onto a Graphics2D, and picks the AWT font for their text.
 */
public class SvgParser {

    /** size found by the last parse, in pixels */
    public float width;
    public float height;

    /**
     * Measures the document; a size it does not give itself comes from the view size (300 x 150
     * when that is unknown).
     */
    public void parse(Reader in, int viewWidth, int viewHeight) throws SvgParseException {
        // Non-positive view sizes fall back to 300 x 150.
        SvgRenderHandler handler = new SvgRenderHandler(0, 0, viewWidth > 0 ? viewWidth : 300,
                viewHeight > 0 ? viewHeight : 150, null, this);
        handler.setMeasureOnly(true);
        run(handler, in);
        // Only parse updates width and height; render leaves them as they were.
        width = handler.width;
        height = handler.height;
    }

    /**
     * Draws the document into the box at (x, y), scaled to the box width.
     */
    public void render(Graphics2D g, Reader in, int x, int y, int boxWidth, int boxHeight) throws SvgParseException {
        run(new SvgRenderHandler(x, y, boxWidth, boxHeight, g, this), in);
    }

    private static void run(SvgRenderHandler handler, Reader in) throws SvgParseException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Turns off validation, the external DTD and external entities, so none of them is
            // loaded. A parser that does not recognise a feature throws, which ends in
            // SvgParseException.
            spf.setFeature("http://xml.org/sax/features/validation", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xr = saxParser.getXMLReader();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(in));
        } catch (Exception e) {
            throw new SvgParseException("Cannot read SVG: " + e.getMessage(), e);
        }
    }

    /**
     * Picks the font for an SVG text (default 16 px Times New Roman), sets it on the graphics
     * unless only measuring, and returns its metrics. A font that cannot show the text falls
     * back to Dialog.
     */
    public FontMetrics applyFont(Graphics2D g, String family, Float size, String style, String weight,
                                 String text, boolean measureOnly) {
        String name = "Times New Roman";
        if (family != null && family.trim().length() > 0) {
            // Only the first family counts, with quotes stripped: "'Arial', serif" gives Arial.
            name = family.split(",")[0].trim().replaceAll("^['\"]|['\"]$", "");
            if ("serif".equalsIgnoreCase(name))
                name = Font.SERIF;
            else if ("sans-serif".equalsIgnoreCase(name))
                name = Font.SANS_SERIF;
            else if ("monospace".equalsIgnoreCase(name))
                name = Font.MONOSPACED;
        }
        int awtStyle = Font.PLAIN;
        if ("italic".equalsIgnoreCase(style) || "oblique".equalsIgnoreCase(style))
            awtStyle |= Font.ITALIC;
        // Weights bold, bolder and numeric weights of 600 or more are bold; everything else is
        // plain.
        if (weight != null && ("bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight)
                || (weight.matches("\\d+") && Integer.parseInt(weight) >= 600)))
            awtStyle |= Font.BOLD;
        float px = size == null ? 16 : size.floatValue();
        // Derived from size 1 so that the pixel size can be fractional.
        Font font = new Font(name, awtStyle, 1).deriveFont(px);
        // canDisplayUpTo returns -1 only when every character can be shown.
        if (text != null && font.canDisplayUpTo(text) >= 0)
            font = new Font(Font.DIALOG, awtStyle, 1).deriveFont(px);
        // Without a graphics, a 1 x 1 image supplies one just for the metrics, and the font is not
        // set on it.
        if (g == null)
            g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
        else if (!measureOnly)
            g.setFont(font);
        return g.getFontMetrics(font);
    }
}
