package org.wellarel.pd4ml.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.wellarel.html.doc.Document;

/**
 * Paints a laid-out document page by page into images: pages are slices of the document as tall
 * as the page, in layout pixels.
 */
public class PageImageRenderer {

    /**
     * Writes the first page, width x height pixels, as PNG: "png8" with a 256-colour palette,
     * "png24" in true colour.
     */
    public void render(Document doc, String format, int width, int height, OutputStream out) throws IOException {
        // Only page 1 is written, as width x height pixels, whatever the document height.
        BufferedImage page = renderPage(doc, 1, width, height);
        if ("png8".equalsIgnoreCase(format)) {
            // Drawing onto a TYPE_BYTE_INDEXED image maps each pixel to its default 256-colour
            // palette; any other format keeps true colour.
            BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
            indexed.getGraphics().drawImage(page, 0, 0, null);
            page = indexed;
        }
        ImageIO.write(page, "png", out);
        // out is flushed but left open for the caller.
        out.flush();
    }

    /**
     * Renders pages firstPage..lastPage (1-based; a lastPage below firstPage or past the end means
     * through the last page). The page width is the document's layout width and its height
     * follows the page format's proportions.
     */
    public Vector render(Document doc, int firstPage, int lastPage, boolean debug) {
        int width = doc.getInitialUserSpaceWidth();
        int height = width;
        String size = doc.getInitialPageSize();
        // The size is read as "WxH"; without an 'x' after the first character the page stays
        // square, and non-numeric parts throw NumberFormatException.
        if (size != null && size.indexOf('x') > 0) {
            int pw = Integer.parseInt(size.substring(0, size.indexOf('x')));
            int ph = Integer.parseInt(size.substring(size.indexOf('x') + 1));
            if (pw > 0)
                height = (int) ((long) width * ph / pw);
        }
        return renderPages(doc, firstPage, lastPage, width, height, debug);
    }

    Vector renderPages(Document doc, int firstPage, int lastPage, int width, int height, boolean debug) {
        int count = pageCount(doc, height);
        // If firstPage is past the last page, lastPage becomes count and the result is empty.
        if (firstPage < 1)
            firstPage = 1;
        if (lastPage < firstPage || lastPage > count)
            lastPage = count;
        Vector images = new Vector();
        for (int p = firstPage; p <= lastPage; p++) {
            images.add(renderPage(doc, p, width, height));
            if (debug)
                System.out.println("page image " + p + " of " + count);
        }
        return images;
    }

    static int pageCount(Document doc, int height) {
        // Ceiling division, with at least one page even for an empty document and the divisor kept
        // at 1 or more. Example: height 1000 and document height 2500 give 3 pages.
        return Math.max(1, (doc.getHeight() + height - 1) / Math.max(1, height));
    }

    static BufferedImage renderPage(Document doc, int page, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // TYPE_INT_RGB starts black, so the page is filled white before the document paints.
        g.setColor(Color.white);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Shifting up by the pages above puts the slice top at y 0; the rectangle passed stays in
        // document coordinates.
        int top = (page - 1) * height;
        g.translate(0, -top);
        doc.paint(0, 0, new Rectangle(0, top, width, height), g);
        g.dispose();
        return image;
    }
}
