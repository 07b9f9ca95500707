/*
 * Renders HTML fragments through PD4ML in several output formats and inspects the raw result. RTF
 * is checked as text with regular expressions and a brace count. PDF is parsed with PageSource,
 * and a page's content stream is inflated and searched for drawing operators. PNG and TIFF pages
 * are decoded with ImageIO and scanned for dark pixels. Every test builds a fresh PD4ML, sets its
 * format or merge input, and only then calls render.
 */
package org.wellarel.pd4ml;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Base64;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.wellarel.pd4ml.pdf.parser.PageSource;

/**
 * RTF output, PDF merge, page images and SVG images, each through PD4ML's own calls.
 */
class PD4MLOutputsTest {

    /**
     * Wraps the fragment in html and body tags and uses the working directory as the base URL for
     * relative resources. The output format set on pd4ml decides what the bytes are.
     */
    static byte[] render(PD4ML pd4ml, String html) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        URL base = new File(".").toURI().toURL();
        pd4ml.render(new StringReader("<html><body>" + html + "</body></html>"), out, base);
        return out.toByteArray();
    }

    @Test
    void rtfHoldsTheTextAndTheTable() throws Exception {
        PD4ML pd4ml = new PD4ML();
        pd4ml.outputFormat("rtf");
        String rtf = new String(render(pd4ml, "<p>Certificado energético</p>"
                + "<table border=1><tr><td>Fração A</td><td>Classe B</td></tr></table>"), "ISO-8859-1");
        assertTrue(rtf.startsWith("{\\rtf1"));
        assertTrue(rtf.contains("Certificado energ\\u233?tico"));
        assertTrue(rtf.contains("Classe B"));
        // \trowd opens an RTF row definition, \cellx gives a cell's right edge, and \row ends the
        // row.
        assertTrue(rtf.contains("\\trowd") && rtf.contains("\\cellx") && rtf.contains("\\row"));
        assertEquals(0, groupDepth(rtf));
    }

    @Test
    void rtfLineBreakInsideAParagraphStartsANewLine() throws Exception {
        PD4ML pd4ml = new PD4ML();
        pd4ml.outputFormat("rtf");
        String rtf = new String(render(pd4ml, "<p>Primeira linha<br>Segunda linha</p>"), "ISO-8859-1");
        // The pattern matches a literal \line control word ended by a word boundary. DOTALL lets
        // the gap before the second line cross newlines.
        assertTrue(Pattern.compile("Primeira linha\\\\line\\b.*Segunda linha", Pattern.DOTALL).matcher(rtf).find(), rtf);
    }

    @Test
    void mergedPdfHoldsThePagesOfBoth() throws Exception {
        byte[] first = render(new PD4ML(), "<p>Primeira</p>");
        PD4ML pd4ml = new PD4ML();
        // With a one-page source, the arguments 1 and -1 must bring in exactly that page, so
        // together with the newly rendered page the result holds 2 pages.
        pd4ml.merge(new ByteArrayInputStream(first), 1, -1, true);
        byte[] merged = render(pd4ml, "<p>Segunda</p>");
        PageSource result = new PageSource(new ByteArrayInputStream(merged));
        result.parse();
        assertEquals(2, result.getPageCount());
    }

    @Test
    void aMergedPageRangeAfterTheFirstPageIsAppended() throws Exception {
        byte[] three = render(new PD4ML(), "<p>Um</p><pd4ml:page.break><p>Dois</p><pd4ml:page.break><p>Tres</p>");
        PD4ML pd4ml = new PD4ML();
        // The source has three pages split by the page.break tags. Taking pages 2 to 3 and adding
        // the rendered page gives 2 + 1 = 3 pages.
        pd4ml.merge(new ByteArrayInputStream(three), 2, 3, true);
        byte[] merged = render(pd4ml, "<p>Quatro</p>");
        PageSource result = new PageSource(new ByteArrayInputStream(merged));
        result.parse();
        assertEquals(3, result.getPageCount());
    }

    @Test
    void compressedTiffOutputIsATiff() throws Exception {
        PD4ML tiff = new PD4ML();
        tiff.outputFormat("tiffcomp");
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(render(tiff, "<h1>Texto</h1>")));
        // This only checks that some registered ImageIO reader recognizes the bytes.
        assertTrue(ImageIO.getImageReaders(in).hasNext(), "not an image");
    }

    @Test
    void pagesAreRenderedAsPngAndTiff() throws Exception {
        PD4ML png = new PD4ML();
        // The two numbers must come back as the image's width and height in pixels.
        png.outputFormat("png24", 400, 300);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(render(png, "<h1>Texto</h1>")));
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        assertTrue(hasDarkPixel(image));

        PD4ML tiff = new PD4ML();
        tiff.outputFormat("tiff");
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(render(tiff, "<h1>Texto</h1>")));
        Iterator readers = ImageIO.getImageReaders(in);
        // next() throws if no reader recognizes the stream. getNumImages(true) may scan the whole
        // file, and one page is expected.
        ImageReader reader = (ImageReader) readers.next();
        reader.setInput(in);
        assertEquals(1, reader.getNumImages(true));
        assertTrue(hasDarkPixel(reader.read(0)));
    }

    @Test
    void svgImageIsDrawnInThePdf() throws Exception {
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='100' height='50'>"
                + "<rect width='100' height='50' fill='#ff0000'/></svg>";
        String src = "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(svg.getBytes("UTF-8"));
        byte[] pdf = render(new PD4ML(), "<p>Planta</p><img src=\"" + src + "\">");
        // The first page must set a red fill with the rg operator, written either as 1 0 0 or with
        // decimals such as 1.0 0.0 0.0. (?s) and the outer .* let matches() cover the whole
        // stream.
        assertTrue(pageContent(pdf, 0).matches("(?s).*\\b1(\\.0*)? 0(\\.0*)? 0(\\.0*)? rg.*"), "red fill of the SVG rect");
    }

    @Test
    void aTableBeforeAForcedPageBreakStaysWholeOnItsPage() throws Exception {
        byte[] pdf = render(new PD4ML(), "<table border=1><tr><td>a</td></tr></table>\n<pd4ml:page.break>\n<p>Dois</p>");
        String second = pageContent(pdf, 1);
        assertTrue(second.contains("(Dois) Tj"), second);
        // "(Dois) Tj" shows the text. A lineto followed by a stroke (" l\nS") would be a table
        // border, and none may appear on page two.
        assertFalse(second.contains(" l\nS"), "no table border on the second page: " + second);
    }

    @Test
    void aPageBreakBetweenTableRowsStartsANewPage() throws Exception {
        byte[] pdf = render(new PD4ML(), "<table border=1><tr><td>Um</td></tr>\n<pd4ml:page.break>\n<tr><td>Dois</td></tr></table>");
        assertFalse(pageContent(pdf, 0).contains("(Dois) Tj"));
        assertTrue(pageContent(pdf, 1).contains("(Dois) Tj"), pageContent(pdf, 1));
    }

    @Test
    void rtfCellEdgesRiseAlongEachRow() throws Exception {
        PD4ML pd4ml = new PD4ML();
        pd4ml.outputFormat("rtf");
        String rtf = new String(render(pd4ml, "<table border=1><tr><td>a</td><td>b</td></tr><tr><td>c</td></tr></table>"),
                "ISO-8859-1");
        String[] rows = rtf.split("\\\\trowd");
        // Text before the first \trowd becomes element 0, so two rows split into 3 parts.
        assertEquals(3, rows.length);
        for (int r = 1; r < rows.length; r++) {
            Matcher edge = Pattern.compile("\\\\cellx(\\d+)").matcher(rows[r]);
            // last starts at 0 and takes each edge after it is checked. Edges must therefore be
            // positive and strictly increasing within a row.
            for (int last = 0; edge.find(); last = Integer.parseInt(edge.group(1))) {
                assertTrue(Integer.parseInt(edge.group(1)) > last, rows[r]);
            }
        }
    }

    /** the inflated content stream of a page */
    static String pageContent(byte[] pdf, int index) throws Exception {
        // index is zero-based. Contents must be a single indirect reference, and any Filter is
        // inflated as zlib data.
        PageSource result = new PageSource(new ByteArrayInputStream(pdf));
        result.parse();
        PageSource.DictionaryObject page = (PageSource.DictionaryObject) result.getPages().get(index);
        Object ref = page.getEntry("Contents");
        PageSource.PdfParsedStream stream = (PageSource.PdfParsedStream) result.resolve(((PageSource.ObjectRef) ref).refNumber);
        byte[] data = stream.data;
        if (stream.dictionary.getEntry("Filter") != null)
            data = new InflaterInputStream(new ByteArrayInputStream(data)).readAllBytes();
        return new String(data, "ISO-8859-1");
    }

    /** open groups left at the end; escaped braces do not count */
    static int groupDepth(String rtf) {
        // A backslash skips the next char, so \{ and \} are not counted. The count returns as soon
        // as it goes negative: "}{" gives -1 rather than 0, while "{a\}}" gives 0.
        int depth = 0;
        for (int i = 0; i < rtf.length(); i++) {
            char c = rtf.charAt(i);
            if (c == '\\')
                i++;
            else if (c == '{')
                depth++;
            else if (c == '}' && --depth < 0)
                return depth;
        }
        return depth;
    }

    static boolean hasDarkPixel(BufferedImage image) {
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xff) < 0x80)
                    return true;
        return false;
    }

    @Test
    void rtfWideImageTurnedForMobileKeepsItsShape() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is 1000 by 300, so it is wider than tall.
        ImageIO.write(new BufferedImage(1000, 300, BufferedImage.TYPE_INT_RGB), "png", png);
        PD4ML pd4ml = new PD4ML();
        pd4ml.outputFormat("rtf");
        pd4ml.setDynamicParams(java.util.Map.of("pd4ml.mobile.device.optimize", "true", "pd4ml.mobile.device.width", "200"));
        String rtf = new String(render(pd4ml, "<img src=\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png.toByteArray()) + "\">"), "ISO-8859-1");
        // \picwgoal and \pichgoal are the target width and height. The width must stay larger for
        // the 1000x300 shape to hold, even with the 200-wide mobile setting.
        Matcher goal = Pattern.compile("\\\\picwgoal(\\d+)\\\\pich\\d+\\\\pichgoal(\\d+)").matcher(rtf);
        assertTrue(goal.find(), rtf);
        assertTrue(Integer.parseInt(goal.group(1)) > Integer.parseInt(goal.group(2)), goal.group());
    }
}
