/*
 * Generates a PDF file from laid-out content: coordinates in layout units are mapped to points
 * through a Y-flipping transform, and each page's operators are buffered and then written as one
 * stream by flushPage. Pagination rests on shared state (usableHeight, the three break markers,
 * contentTop, currentOffset, yOffset) that absY combines to place items; an item crossing the
 * bottom only lowers the markers and is drawn again after startNextPage shifts currentOffset. The
 * constructor writes the header, beginPage or beginContentObject opens a page, drawing calls
 * append to it, and close writes every remaining object, the xref and the trailer.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.color.ICC_Profile;
import java.awt.font.GlyphVector;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.font.FontUtil;
import org.wellarel.font.TrueType;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.pd4ml.PD4ML;
import org.wellarel.pd4ml.PD4PageMark;
import org.wellarel.pd4ml.pdf.parser.PageSource;

/**
 * Fields such as pages, images, gStates, objects, cipher, compression, currentPage and title are
 * not declared here and are inherited from PdfDocument, as are the write, flush, newObject and
 * writeStream helpers that every object writer in this class calls.
 */
public class StringUtil extends PdfDocument
{

    /**
     * Static and constant: the result is false whatever the state of any instance.
     */
    public static final boolean isEnabled()
    {
        return false;
    }


    /**
     * Turned on by the system property or the document property pd4ml.cache.images.in.tmp.dir;
     * when true, flushPage calls writeDeferredObjects after each page, so image objects are
     * written page by page rather than all at once in writeCatalog.
     */
    private boolean cacheImagesInTmp = false;
    /**
     * Passed on to writeJpeg and writeImage; changed only through setCompressImages.
     */
    private boolean compressImages = false;
    /**
     * The graphic state of the active font; the setFont overloads assign it, and writeText takes
     * its resource name from it and, in TrueType mode, feeds it the text so the font subset knows
     * which glyphs are used.
     */
    private GraphicState currentFont;
    /**
     * Font size in points; writeText also uses it as the downward step between lines of multi-line
     * text ("0 -size TD"), and several placement checks add it to a top position to test whether
     * the item reaches usableHeight.
     */
    private int fontSize = 12;

    /**
     * Synthesized styles copied from FallbackFontMetrics; only the TrueType branch of writeText
     * applies them, italic as a sheared text matrix and outlined as stroked glyphs.
     */
    private boolean italic = false;
    private boolean outlined = false;
    /**
     * Current page size in points; setPageSizeFromSpec may change these two while initialPageWidth
     * and initialPageHeight keep the size given to setPageSize.
     */
    protected int pageHeight = 842;
    protected int pageWidth = 595;
    /**
     * The size passed to setPageSize; recalcLayout, computeBaseScale and getRowHeight derive scale
     * from these, so a later size spec alters the page without altering the scale.
     */
    protected int initialPageHeight = pageHeight;
    protected int initialPageWidth = pageWidth;
    /**
     * Height recorded by the first advanceCursor call; later calls use it to size the reserved
     * area when linkIndex is still 0.
     */
    protected int lastTop = 0;
    /**
     * Header and footer heights in layout units, subtracted from pageLimit to give usableHeight;
     * startNextPage sets both back to 0 for each new page or column.
     */
    protected int headerHeight = 0;
    protected int footerHeight = 0;
    /**
     * Margins in points used for layout, clipping and device coordinates; only applyMargins
     * changes them, while insets, set by the constructor and setMargins, are what PageInfo and
     * linesPerPage use.
     */
    protected Insets margins = new Insets(25, 50, 25, 25);
    protected Insets insets = new Insets(25, 50, 25, 25);
    /**
     * Bottom of the area that may be drawn on the current page, in layout units relative to the
     * page top; content at or below it is held back for the next page, and several calls shrink it
     * during layout.
     */
    private int usableHeight = 842;
    /**
     * Full content height of a page in layout units (height inside margins divided by scale);
     * usableHeight is rebuilt from it whenever header, footer or page change.
     */
    private int pageLimit = 842;
    /**
     * Number of layout units across the content width; scale is that width in points divided by
     * fitCount. With width 520 points and fitCount 595, scale is about 0.874 points per unit.
     */
    private int fitCount = 595;
    /**
     * When false, placeImage and placeEncodedImage refuse images that cross usableHeight and
     * record a break instead.
     */
    private boolean flowing = true;
    /**
     * A non-blank value switches usesTrueTypeFonts on.
     */
    public String ttFontName = null;


    /**
     * The three break candidates start at usableHeight on each page and are lowered by items that
     * begin above the bottom but cross it; getNextBreakPos returns the smaller of nextBreak and
     * lowestBreakTop, pendingBreakTop also works as a cutoff for drawing, and startNextPage
     * derives contentTop from two of them.
     */
    protected int lowestBreakTop = 842;
    protected int pendingBreakTop = 842;
    /**
     * Set on each new page or column to pendingBreakTop minus lowestBreakTop from the previous
     * one; items whose page-relative top lies above it were already drawn before the break and are
     * skipped.
     */
    protected int contentTop = 0;
    private int nextBreak = 842;
    /**
     * Bottom of the whole document in layout units; drawRect treats a rectangle of this height at
     * the origin as a full-area clip, and needsScroll compares against it.
     */
    private int scrollBottom = 0;
    /**
     * Sum of the break positions of all earlier pages and columns; absY subtracts it, so after
     * breaks totalling 1800 an item at layout y 1850 is drawn at 50.
     */
    private int currentOffset = 0;
    /**
     * Number of open q operators counted for the page stream; flushPage appends this many Q
     * operators and startColumn closes one more than this count.
     */
    private int graphicsStateDepth = 0;
    /**
     * Number of q levels opened by setCTM and concatCTM; setCTM pops all of them before pushing
     * its single new level.
     */
    private int ctmDepth = 0;
    /**
     * True from beginPage or beginContentObject until flushPage; it stops flushPage from writing a
     * page stream twice and makes the openers flush a page still open.
     */
    private boolean contentStarted = false;
    /**
     * content receives the drawing operators, postContent is written after the page's closing Q
     * operators (watermarks go there), and pageContent holds the page prologue: clip, coordinate
     * transform and diagnostics.
     */
    private StringBuffer content = new StringBuffer();
    private StringBuffer postContent = new StringBuffer();
    private StringBuffer pageContent = new StringBuffer();
    /**
     * Added to every y by absY; translate, setDrawOffset and resetOffsets change it, and
     * setDeferredLayout saves and restores it.
     */
    private int yOffset = 0;
    /**
     * The last colour set for the main stream; restoreState and the clip methods emit it again
     * because Q discards the colour in effect.
     */
    private Color defaultColor = Color.black;
    /**
     * The last explicit line width; moveTo and lineTo shift coordinates by half of it, and
     * drawFrame shifts the rectangle origin by the same amount.
     */
    private float lineWidth = 1.0f;
    /**
     * The encryption dictionary object, created at most once by writeXref and referenced from the
     * trailer.
     */
    private ObjectRef encryptRef = null;

    /**
     * Parameter names do not match their effects: docHasOutlines becomes graphicsDisabled, which
     * turns off most drawing calls; cols and extraColWidth become columns and columnGap;
     * skipBullets becomes trueTypeForced, which forces TrueType mode and changes image mask and
     * font output.
     */
    public StringUtil(OutputStream outputStream, boolean docHasOutlines, Dimension pageSize,
                       Insets margins, Properties props, int cols, int extraColWidth,
                       boolean skipBullets)
    {
        super(outputStream);
        // Runs before columns and columnGap are assigned below, so this first layout pass computes
        // width and scale without dividing into columns.
        setPageSize(pageSize);
        // Only insets take the argument; the margins field keeps its default until applyMargins,
        // so layout uses the default margins while PageInfo uses these.
        insets = margins;
        properties = props;
        // Any exception from the PageInfo constructor is swallowed, and currentPage then keeps
        // whatever value it had.
        try
        {
            currentPage = new PageInfo(pageWidth, pageHeight, initialPageHeight, insets, fitCount,
                    scale, false);
        }
        catch (Exception e)
        {
        }
        // The header has to be the first bytes written, so it comes before any object is
        // allocated.
        writeHeader();
        graphicsDisabled = docHasOutlines;
        scaleLocked = false;
        columns = cols;
        columnGap = extraColWidth;
        trueTypeForced = skipBullets;

        // Compression 0 also disables encryption in this class, since every cipher step except the
        // creation date is gated on compression > 0.
        if (props != null && "false".equalsIgnoreCase(props.getProperty("pd4ml.compression")))
        {
            compression = 0;
        }

        // Reading a system property can throw under a restrictive security manager, so the whole
        // lookup is wrapped and any failure leaves caching off.
        try
        {
            String setting = System.getProperty("pd4ml.cache.images.in.tmp.dir");
            if ("true".equalsIgnoreCase(setting))
            {
                cacheImagesInTmp = true;
            }
        }
        catch (Throwable e)
        {
        }

        // Either source can turn caching on; neither can turn it off once the other has set it.
        if (props != null && "true"
                .equalsIgnoreCase(props.getProperty("pd4ml.cache.images.in.tmp.dir")))
        {
            cacheImagesInTmp = true;
        }
    }

    /**
     * Writes the version line and a comment line of bytes above 127, so tools that sniff the start
     * of a file treat it as binary; the encoding exception is caught and ignored.
     */
    private final void writeHeader()
    {
        try
        {
            byte[] headerLineBytes = "%PDF-1.4\n%".getBytes("ISO8859_1");
            byte[] binaryCommentBytes = new byte[]{(byte) 0xc7, (byte) 0xe5, (byte) 0xf4,
                    (byte) 0xe5, (byte) 0xf0, '\n'};
            writeBytes(headerLineBytes, 0, headerLineBytes.length);
            writeBytes(binaryCommentBytes, 0, binaryCommentBytes.length);
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }

    /**
     * Writes every image resource not yet released and then releases it, so a later call, or the
     * image loop in writeCatalog, skips it. The loop walks a copy of the map values rather than
     * the live collection.
     */
    public void writeDeferredObjects()
    {
        Collection imageObjects = images.values();
        Iterator imgIt = new ArrayList(imageObjects).iterator();

        while (imgIt.hasNext())
        {
            ImageResource res = (ImageResource) imgIt.next();
            if (res.isReleased())
            {
                continue;
            }
            // Images with raw data need one object, written from encoded data when present and as
            // JPEG otherwise; the other images need two objects, the mask first from writePixels
            // and then the image, which reuses the PixelGrabber the mask step returned.
            if (res.rawData != null)
            {
                ObjectRef objRef = newObject();
                res.objectNumber = objRef.number;
                // The object header is flushed before the resource writes its body through its own
                // calls.
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                flush();
                if (res.encodedData != null)
                {
                    res.writeEncodedData(objRef.number);
                }
                else
                {
                    res.writeJpeg(objRef.number, compressImages);
                }

                write("endobj\n");
            }
            else
            {
                ObjectRef objRef = newObject();
                res.maskObjectNumber = objRef.number;
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                PixelGrabber pxGrabber = res.writePixels(objRef.number);
                write("endobj\n");
                objRef = newObject();
                res.objectNumber = objRef.number;
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                res.writeImage(objRef.number, pxGrabber, compressImages);
                write("endobj\n");
            }
            res.release();
        }
    }

    /**
     * Walks back from the last page and removes clean pages until it meets a dirty page or a
     * non-PageInfo entry such as an imported page; index 0 is never removed. With five pages whose
     * last two are clean, pages 5 and 4 go and pageNumber drops by 2.
     */
    protected void removeBlankPages()
    {
        for (int i = pages.size() - 1; i > 0; i--)
        {
            Object pageObj = pages.get(i);
            if (!(pageObj instanceof PageInfo))
            {
                break;
            }
            PageInfo info = (PageInfo) pageObj;
            if (info.isDirty())
            {
                break;
            }
            PD4ML.debug(new StringBuffer().append("removing blank page #").append(i + 1)
                    .toString());
            pages.remove(i);
            pageNumber = pageNumber - 1;
        }
    }

    /**
     * Writes, in order, the encryption dictionary when needed, the catalog with every object it
     * depends on, the info dictionary, then the cross-reference table and trailer; the table can
     * only follow because every object's offset is known by then.
     */
    protected final void writeXref()
    {
        // Created only with a cipher and compression above 0; long keys get revision 3, version 2
        // and a 128-bit length, other keys revision 2, version 1.
        if (cipher != null && compression > 0 && encryptRef == null)
        {
            encryptRef = newObject();
            StringBuffer objBuf = new StringBuffer();
            objBuf.append(encryptRef.number).append(" 0 obj\n")
                    .append("<<\n/Filter /Standard\n").append("/P ").append(cipher
                    .getPermissions()).append("\n");
            if (cipher.isLongKey())
            {
                objBuf.append("/R 3\n").append("/V 2\n").append("/Length 128\n");
            }
            else
            {
                objBuf.append("/R 2\n").append("/V 1\n");
            }
            objBuf.append("/U (");
            // The user and owner keys are raw bytes, so the text before each one is flushed and
            // the bytes go through writeEscaped inside the literal string parentheses.
            write(objBuf.toString());
            flush();
            byte[] userKey = cipher.getUserKey();
            writeEscaped(userKey, 0, userKey.length);
            write(")\n/O (");
            flush();
            byte[] ownerKey = cipher.getOwnerKey();
            writeEscaped(ownerKey, 0, ownerKey.length);
            write(")\n>>\nendobj\n");
            flush();
        }
        int catalogObj = writeCatalog();
        int infoObj = writeInfo();
        // xrefPosition is read after the catalog and info objects are written and before the xref
        // keyword, and it becomes the startxref value.
        int i = xrefPosition;
        // The count includes the free entry for object 0, written next with generation 65535.
        write(new StringBuffer().append("xref\n0 ").append(objectCount + 1).append("\n")
                .toString());
        write("0000000000 65535 f \n");
        // Holds the first non-zero offset seen; an object with offset 0 is listed at that offset,
        // or at 0 when none has been seen yet.
        int xrefStart = 0;
        Iterator oIt = objects.iterator();
        while (oIt.hasNext())
        {
            ObjectRef oRef = (ObjectRef) oIt.next();
            int off = oRef.offset;
            if (off != 0 && xrefStart == 0)
            {
                xrefStart = off;
            }
            String offStr = off == 0 ? Integer.toString(xrefStart) : Integer.toString(off);
            // Offsets are left-padded with zeros to ten digits: 1234 becomes 0000001234; offsets
            // of ten or more digits are written as is.
            if (offStr.length() < 10)
            {
                write("0000000000".substring(offStr.length()));
            }

            write(new StringBuffer().append(offStr).append(" 00000 n \n").toString());
        }
        StringBuffer trailer = new StringBuffer();
        trailer.append("trailer\n").append("<<\n").append("/Info ").append(infoObj).append(" 0 R\n")
                .append("/Root ").append(catalogObj).append(" 0 R\n").append("/Size ").append
                (objectCount + 1).append("\n").append("/ID ").append(documentId()).append("\n");
        // /Encrypt is added only when compression and a cipher are present and the dictionary
        // above was created.
        if (compression > 0 && cipher != null)
        {
            if (encryptRef != null)
            {
                trailer.append("/Encrypt ").append(encryptRef.number).append(" 0 R\n");
            }
        }
        trailer.append(">>\n").append("startxref\n").append(i).append("\n").append
                ("%%EOF\n");
        write(trailer.toString());
    }

    /**
     * The open page's content stream is flushed before writeXref so it is written before the page
     * tree that refers to it; the superclass closes the stream last.
     */
    public final void close()
    {
        writeRaw("");
        flushPage();
        writeXref();
        super.close();
    }

    /**
     * Changes only insets and does not call recalcLayout; the margins field and the layout stay as
     * they were.
     */
    public void setMargins(Insets value)
    {
        insets = value;
    }

    /**
     * Derives scale from the content width and resets the height fields. With page 595x842,
     * margins left 50, right 25, top and bottom 25 and fitCount 595: width 520, scale about 0.874,
     * usableHeight 792/0.874 = 906 minus header and footer. With two columns and gap 20, width is
     * (520+20)/2-20 = 250.
     */
    private void recalcLayout()
    {
        int actualWidth = Math.max(1, (initialPageWidth - margins.left - margins.right));
        int actualHeight = Math.max(1, initialPageHeight - margins.top - margins.bottom);
        if (columns > 1)
        {
            actualWidth = Math.max(1, ((actualWidth + columnGap) / columns) - columnGap);
            columnWidth = actualWidth;
        }
        scale = (float) actualWidth / fitCount;
        // Guards the division by scale below.
        if (scale == 0.0f)
        {
            return;
        }
        usableHeight = (int) (actualHeight / scale) - footerHeight - headerHeight;
        // All four markers are reset to the new usable height, which drops any break candidates
        // recorded under the old scale.
        lowestBreakTop = usableHeight;
        pendingBreakTop = usableHeight;
        nextBreak = usableHeight;
        pageLimit = usableHeight;

        if (currentPage != null)
        {
            // A locked scale leaves the current page's lines per page, spacing and scale
            // untouched; note that this height uses pageHeight and insets, not the initial size
            // and margins.
            if (!scaleLocked)
            {
                int h = Math.max(1, pageHeight - insets.top - insets.bottom);
                currentPage.linesPerPage = (int) (h / scale);
                currentPage.pageSpacing = fitCount;
                currentPage.scale = scale;
            }
        }
    }

    /**
     * Sets both the current and the initial size and recomputes the layout.
     */
    public final void setPageSize(Dimension d)
    {
        pageWidth = d.width;
        pageHeight = d.height;
        initialPageWidth = d.width;
        initialPageHeight = d.height;
        recalcLayout();
    }

    /**
     * Stores the margins and recomputes scale and heights from them.
     */
    public final void applyMargins(Insets insets_)
    {
        margins = insets_;
        recalcLayout();
    }

    /**
     * A count of 0 is ignored, since it would make scale a division by zero; other values replace
     * fitCount and recompute the layout.
     */
    public final void setScaleUnits(int count)
    {
        if (count == 0)
        {
            return;
        }
        fitCount = count;
        recalcLayout();
    }

    /**
     * Computes the same column-aware width as recalcLayout but returns width/fitCount as a double
     * without storing anything; getPageScale uses it as its default.
     */
    public double computeBaseScale()
    {
        int width = Math.max(1, (initialPageWidth - margins.left - margins.right));
        if (columns > 1)
        {
            width = Math.max(1, ((width + columnGap) / columns) - columnGap);
        }
        return (double) width / fitCount;
    }

    /**
     * Returns the scale of the first PageInfo whose pageIndex matches and whose content ids are
     * non-null; a matching page with null ids does not stop the search, and with no match the base
     * scale is returned.
     */
    public double getPageScale(int pageId)
    {
        double base = computeBaseScale();
        Iterator i = pages.iterator();
        while (i.hasNext())
        {
            Object pageObj = i.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageEntry = (PageInfo) pageObj;
            if (pageEntry.pageIndex != pageId)
            {
                continue;
            }
            if (pageEntry.getContentIds() != null)
            {
                base = pageEntry.scale;
                break;
            }
        }
        return base;
    }

    /**
     * Returns the linkIndex of the first PageInfo whose pageIndex matches, or 0 when none does;
     * entries that are not PageInfo are passed over.
     */
    public int getPageFlags(int pageId)
    {
        int flags = 0;
        Iterator i = pages.iterator();
        while (i.hasNext())
        {
            Object pageObj = i.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageEntry = (PageInfo) pageObj;
            if (pageEntry.pageIndex == pageId)
            {
                return pageEntry.linkIndex;
            }
        }
        return flags;
    }

    public final void setCompressImages(boolean flag)
    {
        compressImages = flag;
    }

    /**
     * Applies an optional size spec of the form WIDTHxHEIGHT and an optional unit count. With
     * count 800, width 520 and spec "842x595": scale 520/800 = 0.65, pageLimit (595-50)/0.65 =
     * 838, fitCount max(800, 767/0.65 = 1180) = 1180, so a wider page gains units while scale
     * stays 0.65.
     */
    public final void setPageSizeFromSpec(int count, String sizeSpec)
    {
        boolean changed = false;
        if (sizeSpec != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(sizeSpec, "x");
            if (tokenizer.hasMoreTokens())
            {
                String widthStr = tokenizer.nextToken();
                if (tokenizer.hasMoreTokens())
                {
                    String heightStr = tokenizer.nextToken();
                    // Tokens that do not parse as integers, or zero or negative sizes, leave the
                    // size unchanged without any error.
                    try
                    {
                        int width = Integer.parseInt(widthStr);
                        int height = Integer.parseInt(heightStr);
                        if (width > 0 && height > 0)
                        {
                            pageWidth = width;
                            pageHeight = height;
                            changed = true;
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        if (count > 0)
        {
            fitCount = count;
            // Scale comes from the initial width, not the width just parsed from the spec.
            scale = (float) Math.max(1, (initialPageWidth - margins.left - margins.right)) / fitCount;
            changed = true;
        }
        // Nothing else changes unless a size or a count was applied.
        if (!changed || scale == 0.0f)
        {
            return;
        }
        pageLimit = (int) (Math.max(1, pageHeight - margins.top - margins.bottom) / scale);
        // Widens fitCount to cover the current page width at the existing scale: without a count,
        // the larger of the current and initial widths in units; with a count, at least that
        // count.
        if (count < 1)
        {
            int actualWidth = pageWidth - margins.left - margins.right;
            int initialWidth = initialPageWidth - margins.left - margins.right;
            fitCount = Math.max((int) (actualWidth / scale), (int) (initialWidth / scale));
        }
        else
        {
            fitCount = Math.max(count, (int) ((pageWidth - margins.left - margins.right) /
                    scale));
        }
    }

    /**
     * Reserves room at the top of the page for a block of the given height and returns false when
     * the cursor should stay; a page already marked hasContent always returns false. The first
     * call only records the height and adjusts linkIndex by the change from the previous height.
     */
    public boolean advanceCursor(int row, int height, boolean first, boolean overflow)
    {
        if (currentPage.hasContent)
        {
            return false;
        }
        int top = absY(row);
        if (first)
        {
            int adjustedTop = 0;
            if (currentPage.linkIndex > 0)
            {
                int delta = height - lastTop;
                currentPage.linkIndex += delta;
            }
            lastTop = height;
        }
        else
        {
            // overflow forces top to 1, which makes the test below return true whenever contentTop
            // is 1 or more.
            if (overflow)
            {
                top = 1;
            }
            // A top already inside the bottom band marks the page full. With usableHeight 900,
            // height 30, lastTop 40 and linkIndex 0, the band starts at 830, so a top of 850 sets
            // hasContent and returns false.
            if (top >= usableHeight - height - (currentPage.linkIndex == 0 ? lastTop : 0) && top <= pageLimit)
            {
                currentPage.hasContent = true;
                return false;
            }
            else if (top <= 0 || top > usableHeight || top <= contentTop)
            {
                return true;
            }
            // The reserved height grows with each block: the first adds lastTop + height + 8 (40 +
            // 30 + 8 = 78), later ones add only height; usableHeight then shrinks to pageLimit
            // minus header, footer and reserve when that is lower, here 900 - 78 = 822.
            if (currentPage.linkIndex == 0)
            {
                currentPage.linkIndex = lastTop + height + 8;
            }
            else
            {
                currentPage.linkIndex += height;
            }
            int newLimit = pageLimit - footerHeight - headerHeight - currentPage.linkIndex;
            if (newLimit < usableHeight)
            {
                usableHeight = newLimit;
                lowestBreakTop = usableHeight;
                pendingBreakTop = usableHeight;
                nextBreak = usableHeight;
            }
            currentPage.setDirty(true);
        }
        return true;
    }

    /**
     * isMain zeros usableHeight and every marker, so later placement checks fail. Otherwise the
     * header height in units is stored, the usable area is rebuilt, and formIndex gets that height
     * in points: region width 520, spacing 595, offset 50 gives 0.874*50 = 43.
     */
    public void setPageOffset(int offset, boolean isMain)
    {
        if (isMain)
        {
            usableHeight = 0;
            lowestBreakTop = usableHeight;
            pendingBreakTop = usableHeight;
            nextBreak = usableHeight;
            return;
        }
        headerHeight = offset;
        usableHeight = pageLimit - footerHeight - headerHeight;
        lowestBreakTop = usableHeight;
        pendingBreakTop = usableHeight;
        nextBreak = usableHeight;
        int regionWidth = Math.max(1, (currentPage.width - margins.left - margins.right));
        if (columns > 1)
        {
            regionWidth = Math.max(1, ((regionWidth + columnGap) / columns) - columnGap);
        }
        // A spacing of 0 or less counts as 1 to avoid dividing by zero.
        int scaleFactor = currentPage.pageSpacing <= 0 ? 1 : currentPage.pageSpacing;
        currentPage.formIndex = (int) (((float) regionWidth / scaleFactor) * offset);
    }

    /**
     * Same as setPageOffset but for the footer: headerHeight is kept, footerHeight is replaced,
     * and the point height goes to imageIndex, which clipToMargins and startColumn add to the
     * bottom of the clip.
     */
    public void setFooterOffset(int offset, boolean isMain)
    {
        if (isMain)
        {
            usableHeight = 0;
            lowestBreakTop = usableHeight;
            pendingBreakTop = usableHeight;
            nextBreak = usableHeight;
            return;
        }
        footerHeight = offset;
        usableHeight = pageLimit - footerHeight - headerHeight;
        lowestBreakTop = usableHeight;
        pendingBreakTop = usableHeight;
        nextBreak = usableHeight;
        int regionWidth = Math.max(1, (currentPage.width - margins.left - margins.right));
        if (columns > 1)
        {
            regionWidth = Math.max(1, ((regionWidth + columnGap) / columns) - columnGap);
        }
        int scaleFactor = currentPage.pageSpacing <= 0 ? 1 : currentPage.pageSpacing;
        currentPage.imageIndex = (int) (((float) regionWidth / scaleFactor) * offset);
    }

    /**
     * Returns how many units wide the content is when its height is divided into factor units:
     * width 520, height 792 and factor 906 give 792/906 = 0.874 points per unit and 520/0.874 =
     * 594; a factor of 0 returns fitCount.
     */
    public int getRowHeight(int factor)
    {
        if (factor == 0)
        {
            return fitCount;
        }
        int actualWidth = Math.max(1, (initialPageWidth - margins.left - margins.right));
        int actualHeight = Math.max(1, initialPageHeight - margins.top - margins.bottom);
        if (columns > 1)
        {
            actualWidth = Math.max(1, ((actualWidth + columnGap) / columns) - columnGap);
        }
        float evenScale = (float) actualHeight / factor;
        if (evenScale != 0.0f)
        {
            return (int) (actualWidth / evenScale);
        }
        return fitCount;
    }

    public final int getUsableHeight()
    {
        return usableHeight;
    }

    public int getFitCount()
    {
        return fitCount;
    }

    /**
     * Like getPageScale, but returns the matching page's pageSpacing, with fitCount as the
     * default.
     */
    public int getPageFitCount(int pageId)
    {
        int count = fitCount;
        Iterator i = pages.iterator();
        while (i.hasNext())
        {
            Object pageObj = i.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageEntry = (PageInfo) pageObj;
            if (pageEntry.pageIndex != pageId)
            {
                continue;
            }
            if (pageEntry.getContentIds() != null)
            {
                count = pageEntry.pageSpacing;
                break;
            }
        }
        return count;
    }

    /**
     * Rebuilds fitCount from the matching page's width and scale, with the scale held at 0.0001 or
     * more; scale and the height fields are not recomputed.
     */
    public void setPageScale(int pageId)
    {
        Iterator i = pages.iterator();
        while (i.hasNext())
        {
            Object pageObj = i.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageEntry = (PageInfo) pageObj;
            if (pageEntry.pageIndex != pageId)
            {
                continue;
            }
            if (pageEntry.getContentIds() != null)
            {
                fitCount = (int) ((float) Math.max(1, (pageEntry.width - margins.left - margins
                        .right)) / Math.max(0.0001d, pageEntry.scale));
                break;
            }
        }
    }

    /**
     * updateLowestRowTop, updateLowestBreakTop and updateNextBreakPos each lower one marker to y
     * when y is above usableHeight and below the marker. A y less than 10000 units below the last
     * recorded clip bottom is ignored; with the sentinel -1000000 no y is ignored.
     */
    private void updateLowestRowTop(int y)
    {
        if (y >= usableHeight)
        {
            return;
        }
        if (pendingBreakTop > y)
        {
            // With lastRectBottom 500, y = 400 gives -9600 <= 500 and is ignored, as is any y
            // below 10500.
            if (y - 10000 <= lastRectBottom)
            {
                return;
            }
            pendingBreakTop = y;
        }
    }

    private final void updateLowestBreakTop(int y)
    {
        if (y >= usableHeight)
        {
            return;
        }
        if (lowestBreakTop > y)
        {
            if (y - 10000 <= lastRectBottom)
            {
                return;
            }
            lowestBreakTop = y;
        }
    }

    private final void updateNextBreakPos(int y)
    {
        // Unlike the other two, this one also ignores y <= 0.
        if (y <= 0 || y >= usableHeight)
        {
            return;
        }
        if (nextBreak > y)
        {
            if (y - 10000 <= lastRectBottom)
            {
                return;
            }
            nextBreak = y;
        }
    }

    /**
     * Returns the smaller of nextBreak and lowestBreakTop; pendingBreakTop takes no part.
     */
    public final int getNextBreakPos()
    {
        if (nextBreak < lowestBreakTop)
        {
            return nextBreak;
        }
        return lowestBreakTop;
    }

    public final int getCurrentOffset()
    {
        return currentOffset;
    }

    public final int getRecentLineCount()
    {
        return recentLines.size();
    }

    public void clearRecentLines()
    {
        recentLines.clear();
    }

    public String getCurrentLinkText()
    {
        return currentLinkText;
    }

    public String getCurrentLinkUrl()
    {
        return currentLinkUrl;
    }

    /**
     * Records a line at row and may cut the page there; ignored while deferred layout holds saved
     * state. When pos lies in (contentTop, usableHeight], the markers and usableHeight drop to
     * pos, so the page will break at this line.
     */
    public final void addLine(int row, int height, String fontName, boolean flip, String linkUrl,
                               String linkText)
    {
        if (stateSaved)
        {
            return;
        }

        int pos = absY(row);

        // A row within two of one already recorded counts as a repeat: its rows are not cut again,
        // though the size spec is still applied. With row 100 recorded, rows 98 to 102 match.
        if (recentLines.contains(new Integer(row)) || recentLines.contains(new Integer(row + 1)) ||
                recentLines.contains(new Integer(row + 2)) ||
                recentLines.contains(new Integer(row - 1)) ||
                recentLines.contains(new Integer(row - 2)))
        {
            if (height > 0 || fontName != null)
            {
                // height and fontName are passed as setPageSizeFromSpec's unit count and size
                // spec, applied only when either is given.
                setPageSizeFromSpec(height, fontName);
            }
            return;
        }
        else if (pos <= 1)
        {
            return;
        }
        else if (pos > 0 && pos <= usableHeight && pos > contentTop)
        {

            // A flipped line makes startNextPage start a new page even when columns remain.
            if (flip)
            {
                pageBreakRequested = true;
            }
            // These markers are set directly, without the clip-proximity test the update helpers
            // apply.
            if (pos > 0 && pos < usableHeight && nextBreak > pos)
            {
                nextBreak = pos;
            }
            if (pos < usableHeight && pendingBreakTop > pos)
            {
                pendingBreakTop = pos;
            }
            if (pos < usableHeight && lowestBreakTop > pos)
            {
                lowestBreakTop = pos;
            }
            if (height > 0 || fontName != null)
            {
                setPageSizeFromSpec(height, fontName);
            }
            if (usableHeight > pos)
            {
                usableHeight = pos;
            }

            // Rows recorded below this one are forgotten, so only lines at or above the cut remain
            // for repeat detection.
            Iterator it = recentLines.iterator();
            while (it.hasNext())
            {
                Integer rec = (Integer) it.next();
                if (rec.intValue() > row)
                {
                    it.remove();
                }
            }
            if (linkText != null)
            {
                currentLinkText = linkText;
            }
            if (linkUrl != null)
            {
                currentLinkUrl = linkUrl;
            }

            recentLines.add(new Integer(row));
            return;
        }
    }

    /**
     * Moves layout to the next column when there are several, no forced break, and one is left;
     * otherwise writes the current page and opens a new one. Either way currentOffset advances by
     * the break position, at least 1 so the layout cannot stall, and the markers restart at
     * pageLimit.
     */
    public final void startNextPage() throws Exception
    {
        currentLinkText = null;
        currentLinkUrl = null;
        stateSaved = false;
        lastRectBottom = -1000000;
        if (!pageBreakRequested && columns > 1 && currentColumn < columns - 1)
        {
            currentColumn = currentColumn + 1;
            int th = getNextBreakPos();
            if (th <= 0)
            {
                th = 1;
            }
            currentOffset = currentOffset + th;

            yOffset = 0;
            footerHeight = 0;
            headerHeight = 0;
            // Must be computed before the markers are reset. With pendingBreakTop 880 and
            // lowestBreakTop 860, contentTop is 20 and the offset grows by 860, so an item at old
            // 870 now sits at 10, above 20, and is skipped as already drawn.
            contentTop = pendingBreakTop - lowestBreakTop;
            usableHeight = pageLimit - footerHeight - headerHeight;
            lowestBreakTop = usableHeight;
            pendingBreakTop = usableHeight;
            nextBreak = usableHeight;
            startColumn();
        }
        else
        {
            // The finished page is written before currentPage is replaced, because flushPage
            // writes the stream of currentPage's object.
            flushPage();
            currentPage = new PageInfo(pageWidth, pageHeight, initialPageHeight, insets, fitCount,
                    scale, false);

            int tmpOffset = getNextBreakPos();
            pageBreakRequested = false;
            if (tmpOffset <= 0)
            {
                tmpOffset = 1;
            }
            currentOffset = currentOffset + tmpOffset;
            yOffset = 0;
            footerHeight = 0;
            headerHeight = 0;
            contentTop = pendingBreakTop - lowestBreakTop;
            usableHeight = pageLimit - footerHeight - headerHeight;
            lowestBreakTop = usableHeight;
            pendingBreakTop = usableHeight;
            nextBreak = usableHeight;
            // A fresh prologue buffer is needed because beginContentObject adds to pageContent and
            // flushPage does not clear it.
            pageContent = new StringBuffer();

            currentColumn = 0;
            beginContentObject();
        }
    }

    /**
     * Removes the current page from the list; the currentPage field still points to it.
     */
    public void removePage()
    {
        pages.remove(currentPage);
    }

    /**
     * Opens page pageNo (0-based; pageNumber becomes pageNo + 1): writes any open page, starts
     * currentOffset at 0, writes the object header, and opens two q levels in the prologue,
     * counted in graphicsStateDepth. With a previous page, its height limits, scale and size carry
     * over.
     */
    public void beginPage(int pageNo, boolean first)
    {
        if (contentStarted)
        {
            flushPage();
        }
        pageNumber = pageNo + 1;
        currentOffset = 0;
        pageContent = new StringBuffer();
        ObjectRef objRef = newObject();
        PageInfo pi;
        write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n%he/foo\n")
                .toString());
        pageContent = new StringBuffer("q\n");
        graphicsStateDepth = 1;
        pi = new PageInfo(pageNo, objRef.number, first);
        currentPage = pi;
        currentPage.setPageObject(objRef);
        // A negative width re-emits the current line width without changing it, so each page
        // starts with explicit width, colour and cap operators.
        setLineWidth(-1.0f);
        setColor(defaultColor, false);
        setLineCapRound();
        contentStarted = true;
        pageContent.append("q\n");
        graphicsStateDepth = graphicsStateDepth + 1;
        if (pi.previousPage != null)
        {
            usableHeight = pi.previousPage.linesPerPage;
            pageLimit = pi.previousPage.linesPerPage;
            scale = pi.previousPage.scale;
            pageHeight = pi.previousPage.height;
            pageWidth = pi.previousPage.width;
        }
    }

    /**
     * Stores header and footer marks and a page-number override on the current page; the font
     * fields are saved and written back around these assignments.
     */
    public final void setPageMarks(PD4PageMark header, PD4PageMark footer, Integer skip)
    {
        GraphicState save = currentFont;
        int saveSize = fontSize;
        currentPage.headerMark = header;
        currentPage.footerMark = footer;
        currentPage.pageNumberOverride = skip;
        currentFont = save;
        fontSize = saveSize;
    }

    /**
     * In TrueType mode, a font found by FontUtil under its lowercased name becomes the current
     * PdfTrueTypeFont, registered on the page under "TT" + lowercase name + style, and clears
     * synthesized italic and outline. Otherwise a standard font is chosen by name and style; that
     * path leaves italic and outlined unchanged.
     */
    public final void setFont(Font f)
    {
        String fontNameStr = f.getName();
        String fontName = fontNameStr;
        if (usesTrueTypeFonts())
        {
            fontName = new StringBuffer().append("TT").append(f.getName().toLowerCase())
                    .toString();
            TrueType ttf = FontUtil.getTrueType(f.getName().toLowerCase());
            if (ttf != null)
            {
                GraphicState graphicState = getTrueTypeFont(f, ttf);
                currentPage.addGState(new StringBuffer().append(fontName).append(f.getStyle())
                        .toString(), graphicState);
                currentFont = graphicState;
                fontSize = f.getSize();
                italic = false;
                outlined = false;
                return;
            }
        }

        PD4ML.debug(new StringBuffer().append("set font: ").append(fontName).toString());

        String baseName = getStandardFontName(f.getName(), f.getStyle());
        GraphicState graphicState = getStandardFont(baseName, f.getStyle());


        currentPage.addGState(new StringBuffer().append(baseName).append(f.getStyle()).toString(),
                graphicState);

        currentFont = graphicState;
        fontSize = f.getSize();
    }

    /**
     * Null metrics are ignored. Without TrueType mode or a TrueType on the metrics a standard font
     * is chosen; otherwise the TrueType font is used and its synthesized italic and bold flags are
     * copied. Font sizes are truncated, so 11.8 points becomes 11.
     */
    public void setFont(FallbackFontMetrics fontm)
    {
        if (fontm == null)
        {
            return;
        }
        String fontName;
        if (!usesTrueTypeFonts() || (fontm.getTrueType() == null))
        {
            PD4ML.debug(new StringBuffer().append("set font: ").append(fontm.getFamilyName())
                    .toString());

            fontName = getStandardFontName(fontm.getFamilyName(), fontm.getStyle());
            GraphicState graphicState = getStandardFont(fontName, fontm.getStyle());

            currentPage.addGState(new StringBuffer().append(fontName).append(graphicState
                    .getStyle()).toString(), graphicState);

            currentFont = graphicState;
            fontSize = (int) fontm.getFontSize();
            return;
        }
        GraphicState graphicState = getTrueTypeFontByName(fontm.getFamilyName(), fontm.getStyle(),
                fontm.getTrueType());
        currentPage.addGState(new StringBuffer().append(fontm.getFamilyName()).append(fontm
                .getStyle()).toString(), graphicState);
        currentFont = graphicState;
        fontSize = (int) fontm.getFontSize();
        italic = fontm.isSynthesizedItalic();
        outlined = fontm.isSynthesizedBold();
    }

    /**
     * Looks the state up in gStates under "name:style" and builds a new GraphicState when absent;
     * this method does not put the new state into the map.
     */
    private final GraphicState getStandardFont(String fontName, int style)
    {
        GraphicState graphicState;
        graphicState = (GraphicState) gStates.get(new StringBuffer().append(fontName).append(":")
                .append(style).toString());
        if (graphicState == null)
        {
            graphicState = new GraphicState(fontName, style, this);
        }
        return graphicState;
    }

    /**
     * Same lookup under "TT" + name + ":" + style, building a PdfTrueTypeFont that embeds the font
     * when embedFonts is set.
     */
    private final GraphicState getTrueTypeFont(Font f, TrueType ttf)
    {
        GraphicState graphicState = (GraphicState) gStates.get(new StringBuffer().append("TT")
                .append(f.getName()).append(":").append(f.getStyle()).toString());
        if (graphicState == null)
        {
            graphicState = new PdfTrueTypeFont(f.getName(), f.getStyle(), ttf, this, embedFonts);
        }
        return graphicState;
    }

    private final GraphicState getTrueTypeFontByName(String typefaceName, int fontStyle,
                                                      TrueType ttf)
    {
        GraphicState graphicState = (GraphicState) gStates.get(new StringBuffer().append("TT")
                .append(typefaceName).append(":").append(fontStyle).toString());
        if (graphicState == null)
        {
            graphicState = new PdfTrueTypeFont(typefaceName, fontStyle, ttf, this, embedFonts);
        }
        return graphicState;
    }

    /**
     * Returns pageNumber, the 1-based number of the page being built.
     */
    public final int getPageObjectCount()
    {
        return pageNumber;
    }

    /**
     * Makes sure a page content object is open and that the margin clip and coordinate transform
     * are written once per page before any drawing; flushPage resets fontsWritten. Nothing happens
     * while writingPages is set during final output.
     */
    private final void ensureFontsWritten()
    {
        if (writingPages)
        {
            return;
        }
        if (!contentStarted)
        {
            beginContentObject();
        }
        if (!fontsWritten)
        {
            clipToMargins();
            modifyCTM();
            fontsWritten = true;
        }
    }

    /**
     * Writes every page and font object: placeholder streams for pages without content, each
     * page's own content, font objects, then one page dictionary per page with its resources,
     * contents and annotations, and finally form field widgets, which need the page object numbers
     * assigned above.
     */
    private final void writeFontsAndPages(int parentId)
    {
        Iterator pageIt = pages.iterator();
        while (pageIt.hasNext())
        {
            Object pageObj = pageIt.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageInfo = (PageInfo) pageObj;
            if (pageInfo.pageObject == null)
            {
                try
                {
                    // A page that never received a content object gets an empty stream so its
                    // /Contents has a target; any failure is printed and that page keeps no
                    // content object.
                    pageInfo.setPageObject(createPlaceholderPage());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        pageIt = pages.iterator();
        while (pageIt.hasNext())
        {
            Object pageObj = pageIt.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageInfo = (PageInfo) pageObj;
            // The flag makes ensureFontsWritten do nothing while a page writes its stored content.
            writingPages = true;
            pageInfo.writeContent(pageInfo.width, pageInfo.height, margins, title);
            writingPages = false;
        }
        Iterator fontIt = gStates.values().iterator();
        while (fontIt.hasNext())
        {
            GraphicState state = (GraphicState) fontIt.next();
            // Non-TrueType states, and every state outside TrueType mode, get a standard font
            // object.
            if (!usesTrueTypeFonts() || !(state instanceof PdfTrueTypeFont))
            {
                state.setObjectNumber(state.getStandardObject(null));
                continue;
            }
            PdfTrueTypeFont pdfFont = (PdfTrueTypeFont) state;
            String utf8Text = pdfFont.getOutputText();
            TrueType trueType = pdfFont.getTrueType();
            // With trueTypeForced and no text, "." is used, so the used-character set of that font
            // is not empty.
            boolean skipSymbols = trueTypeForced;
            if (skipSymbols && (utf8Text == null || "".equals(utf8Text)))
            {
                utf8Text = ".";
            }
            HashMap uniqueChars = trueType.setUsedChars(utf8Text);
            // A TrueType font that used no characters is written as Helvetica instead.
            if (uniqueChars.size() == 0)
            {
                state.setObjectNumber(state.getStandardObject("Helvetica"));
                continue;
            }
            try
            {
                int fontObjectId = -1;
                // Objects go in dependency order: the optional subset font stream, the descriptor
                // that refers to it, the CID font that refers to the descriptor, the ToUnicode
                // stream, and last the font object that the page resources name.
                if (embedFonts)
                {
                    byte[] fontBytes = trueType.getOptimizedFontBytes(uniqueChars);
                    fontObjectId = writeStream(fontBytes, fontObjectId);
                }
                int descriptorId = newObject().number;
                StringBuffer fontDesc = objectHeader(descriptorId);
                fontDesc.append(trueType.getFontDescriptor(fontObjectId, embedFonts));
                fontDesc.append(objectFooter());
                write(fontDesc.toString());
                int fontTypeId = newObject().number;
                StringBuffer fontHeader = objectHeader(fontTypeId);
                String identityValue = "Identity";String adobeValue = "Adobe";
                // With encryption the two CID system strings are encrypted under the CID font's
                // object number and written in hex; cipher.init is called again before the second
                // string so each starts from the same key state. Without encryption they are
                // literal strings.
                if (compression > 0 && cipher != null)
                {
                    byte[] identityBytes = identityValue.getBytes();
                    cipher.init(fontTypeId);
                    cipher.crypt(identityBytes, identityBytes);
                    identityValue = new StringBuffer().append("<").append(hexEncode
                            (identityBytes)).append(">").toString();
                    byte[] adobeBytes = adobeValue.getBytes();
                    cipher.init(fontTypeId);
                    cipher.crypt(adobeBytes, adobeBytes);
                    adobeValue = new StringBuffer().append("<").append(hexEncode(adobeBytes))
                            .append(">").toString();
                }
                else
                {
                    identityValue = new StringBuffer().append("(").append(identityValue)
                            .append(")").toString();
                    adobeValue = new StringBuffer().append("(").append(adobeValue).append(")")
                            .toString();
                }
                fontHeader.append(trueType.getCIDFontType2(descriptorId, uniqueChars, identityValue,
                        adobeValue, embedFonts));
                fontHeader.append(objectFooter());
                write(fontHeader.toString());
                int toUnicodeId = writeStream(trueType.getToUnicode(uniqueChars).getBytes
                        ("8859_1"), -1);
                int fontRefId = newObject().number;
                StringBuffer fontRef = objectHeader(fontRefId);
                fontRef.append(trueType.getFontBaseType(fontTypeId, toUnicodeId, embedFonts));
                fontRef.append(objectFooter());
                write(fontRef.toString());
                state.setObjectNumber(fontRefId);
            }
            catch (IOException io)
            {
                io.printStackTrace(System.err);
            }
        }
        pageIt = pages.iterator();
        while (pageIt.hasNext())
        {
            Object pageObj = pageIt.next();
            if (!(pageObj instanceof PageInfo))
            {
                continue;
            }
            PageInfo pageInfo = (PageInfo) pageObj;
            Iterator pt = pageInfo.patternSet.iterator();
            while (pageInfo.patternSet != null && pt.hasNext())
            {
                TilingPattern tp = (TilingPattern) pt.next();
                int pdfObjNum = -1;
                int pdfMaskObjNum = -1;
                // Finds the image whose resource name matches the pattern's; when several match
                // the last one wins, and with no match both numbers stay -1.
                Iterator keyIt = images.keySet().iterator();
                while (keyIt.hasNext())
                {
                    Object key = keyIt.next();
                    ImageResource imageRes = (ImageResource) images.get(key);
                    if (imageRes.name != null && imageRes.name.equals(tp.resourceName))
                    {
                        pdfObjNum = imageRes.objectNumber;
                        pdfMaskObjNum = imageRes.maskObjectNumber;
                    }
                }
                // The pattern origin is the left margin and the content top below the header, the
                // same origin modifyCTM uses for the page.
                tp.writePattern(pdfObjNum, pdfMaskObjNum, margins.left, pageHeight - margins.top -
                        pageInfo.formIndex, pageInfo.scale);
            }
            ObjectRef objRef = newObject();
            pageInfo.setObjectNumber(objRef.number);
            StringBuffer sb = new StringBuffer();
            sb.append(objectHeader(objRef.number).toString());
            sb.append("/Resources <<\n");
            // Declares the pattern colour space named PCSp that placeColorSpaceImage selects with
            // "/PCSp cs".
            if (pageInfo.patternSet != null && pageInfo.patternSet.size() > 0)
            {
                sb.append("\t/ColorSpace <</PCSp [/Pattern /DeviceRGB]>>\n");
            }
            // The page's images map holds font graphic states, and its values fill the /Font
            // dictionary, each with the object number set in the font loop above.
            Iterator pit = pageInfo.images.values().iterator();
            boolean hasFont = false;
            if (pit.hasNext())
            {
                sb.append("\t/Font <<\n");
                hasFont = true;
            }
            while (pit.hasNext())
            {
                GraphicState gs = (GraphicState) pit.next();
                sb.append("\t\t/").append(gs.getName()).append(" ").append(gs.getObjectNumber())
                        .append(" 0 R\n");
            }
            if (hasFont)
            {
                sb.append("\t>>\n");
            }
            boolean hasExts = false;
            if (gStateList != null)
            {
                pit = gStateList.iterator();
            }
            while (gStateList != null && pit.hasNext())
            {
                GStateResource gsr = (GStateResource) pit.next();
                // getGStateName matches getStrokeAlpha() against the 1-based pageNumber, so
                // subtracting 1 selects states created on this page, whose pageIndex is 0-based.
                if (gsr.strokeAlpha - 1 != pageInfo.pageIndex)
                {
                    continue;
                }
                if (!hasExts)
                {
                    sb.append("\t/ExtGState <<\n");
                    hasExts = true;
                }
                sb.append("\t\t").append(gsr.getName()).append(" ").append(gsr.getObjectNumber())
                        .append(" 0 R\n");
            }
            if (hasExts)
            {
                sb.append("\t>>\n");
            }
            boolean hasPatterns = false;
            if (pageInfo.patternSet != null)
            {
                pit = pageInfo.patternSet.iterator();
            }
            while (pageInfo.patternSet != null && pit.hasNext())
            {
                TilingPattern tp = (TilingPattern) pit.next();
                if (!hasPatterns)
                {
                    sb.append("\t/Pattern <<\n");
                    hasPatterns = true;
                }
                sb.append("\t\t").append(tp.key).append(" ").append(tp.patternObject.number).append
                        (" 0 R\n");
            }
            if (hasPatterns)
            {
                sb.append("\t>>\n");
            }
            HashSet set = pageInfo.imageSet;
            List imageList;
            imageList = new ArrayList(set);
            // Sorting by name keeps the XObject order stable; names sort as strings, so "/img10"
            // comes before "/img2".
            Collections.sort(imageList, new Comparator()
            {
                public int compare(Object r1, Object r2)
                {
                    return ((ImageResource) r1).name.compareTo(((ImageResource) r2).name);
                }
            });

            pit = imageList.iterator();
            boolean hasImages = false;
            if (pit.hasNext())
            {
                sb.append("\t/XObject <<\n");
                hasImages = true;
            }
            while (pit.hasNext())
            {
                ImageResource imageRes = (ImageResource) pit.next();
                // Resources not yet given an object number are left out; a mask, when present, is
                // listed under the image name plus "Mask".
                if (imageRes.objectNumber < 0)
                {
                    continue;
                }
                sb.append("\t\t").append(imageRes.name).append(" ").append(imageRes.objectNumber)
                        .append(" 0 R\n");
                if (imageRes.maskObjectNumber > 0)
                {
                    sb.append("\t\t").append(new StringBuffer().append(imageRes.name).append
                            ("Mask").toString()).append(" ").append(imageRes.maskObjectNumber)
                            .append(" 0 R\n");
                }
            }
            if (hasImages)
            {
                sb.append("\t>>\n");
            }
            sb.append("\t/ProcSet [/PDF /Text /ImageB /ImageC /ImageI]\n");
            sb.append(">>\n");
            // A transparency group is added only when the page uses an ExtGState.
            if (hasExts)
            {
                sb.append("\t/Group <</Type /Group /S /Transparency /I false /CS /DeviceRGB /K " +
                        "false>>\n");
            }
            sb.append("/Type /Page\n");
            sb.append("/Parent ").append(parentId).append(" 0 R\n");
            int contentRef = pageInfo.getContentId();
            List embeddedContentIds = pageInfo.getContentIds();
            List annotationRefs = pageInfo.getAnnotationIds();
            // One stream gives a single reference; otherwise the array lists annotation ids, then
            // the page's own stream, then embedded content ids, then contentRef.
            if (contentRef <= 0 && embeddedContentIds.isEmpty() && annotationRefs == null)
            {
                sb.append("/Contents ").append(pageInfo.pageObject.number).append(" 0 R\n");
            }
            else
            {
                sb.append("/Contents [\n");
                if (annotationRefs != null && !annotationRefs.isEmpty())
                {
                    Iterator annIt = annotationRefs.iterator();
                    while (annIt.hasNext())
                    {
                        String ref = (String) annIt.next();
                        sb.append(ref).append(" 0 R\n");
                    }
                }
                sb.append(pageInfo.pageObject.number).append(" 0 R\n");
                if (!embeddedContentIds.isEmpty())
                {
                    Iterator contentIt = embeddedContentIds.iterator();
                    while (contentIt.hasNext())
                    {
                        String ref = (String) contentIt.next();
                        sb.append(ref).append(" 0 R\n");
                    }
                }
                if (contentRef > 0)
                {
                    sb.append(contentRef).append(" 0 R\n");
                }
                sb.append("\n]\n");
            }
            sb.append("/MediaBox [0 0 ").append(pageInfo.width).append(" ").append(pageInfo.height)
                    .append("]\n");
            boolean annotsOpened = false;
            StringBuffer annotsBuffer = null;
            Iterator linkIt = deferred.iterator();
            while (linkIt.hasNext())
            {
                LinkAnnotation link = (LinkAnnotation) linkIt.next();
                // Link annotations store a 1-based page number, while pageIndex is 0-based.
                if (link.pageIndex != pageInfo.pageIndex + 1)
                {
                    continue;
                }
                if (!annotsOpened)
                {
                    annotsBuffer = new StringBuffer("/Annots [ ");
                    annotsOpened = true;
                }
                annotsBuffer.append(link.annotationObject.number).append(" 0 R ");
            }
            if (pageInfo.attachmentSet != null)
            {
                if (!annotsOpened)
                {
                    annotsBuffer = new StringBuffer("/Annots [ ");
                    annotsOpened = true;
                }
                Iterator fileIt = pageInfo.attachmentSet.iterator();
                while (fileIt.hasNext())
                {
                    FileAttachment attachment = (FileAttachment) fileIt.next();
                    annotsBuffer.append(attachment.fileObject.number);
                    annotsBuffer.append(" 0 R ");
                }
            }
            if (pageInfo.fieldSet != null)
            {
                if (!annotsOpened)
                {
                    annotsBuffer = new StringBuffer("/Annots [ ");
                    annotsOpened = true;
                }
                Iterator fieldIt = pageInfo.fieldSet.iterator();
                while (fieldIt.hasNext())
                {
                    FormField formField = (FormField) fieldIt.next();
                    annotsBuffer.append(formField.widgetObject.number);
                    annotsBuffer.append(" 0 R ");
                }
            }
            if (annotsOpened)
            {
                annotsBuffer.append("]\n");
                sb.append(annotsBuffer.toString());
            }
            sb.append(objectFooter());
            write(sb.toString());
        }
        if (formFields != null)
        {
            Iterator pageFormIt = pages.iterator();
            while (pageFormIt.hasNext())
            {
                Object pageObj = pageFormIt.next();
                PageInfo pageInfo;
                if (pageObj instanceof PageInfo)
                {
                    pageInfo = (PageInfo) pageObj;
                }
                else
                {
                    continue;
                }
                Iterator formFieldIt = formFields.iterator();
                while (formFieldIt.hasNext())
                {
                    FormField formField = (FormField) formFieldIt.next();
                    if (formField.pageNumber != pageInfo.pageIndex + 1)
                    {
                        continue;
                    }
                    // Type 3 fields, which addFormField groups by name into a parent with kids,
                    // write two appearances shared by every kid, and the parent widget gets none;
                    // other fields get three appearance streams, with modes 1, 2 and 3.
                    if (formField.fieldType == 3)
                    {
                        ObjectRef onDown = formField.writeAppearance(formField.bounds.width,
                                formField.bounds.height, 1);
                        ObjectRef onRollover = formField.writeAppearance(formField.bounds.width,
                                formField.bounds.height, 2);
                        Iterator radioIt = formField.kids.iterator();
                        while (radioIt.hasNext())
                        {
                            FormField child = (FormField) radioIt.next();
                            child.writeWidget(onDown, onRollover, null, pageInfo.objectNumber);
                        }
                        formField.writeWidget(null, null, null, pageInfo.objectNumber);
                    }
                    else
                    {
                        ObjectRef onDown = formField.writeAppearance(formField.bounds.width,
                                formField.bounds.height, 1);
                        ObjectRef onRollover = formField.writeAppearance(formField.bounds.width,
                                formField.bounds.height, 2);
                        ObjectRef offState = formField.writeAppearance(formField.bounds.width,
                                formField.bounds.height, 3);
                        formField.writeWidget(onDown, onRollover, offState, pageInfo
                                .objectNumber);
                    }
                }
            }
        }
    }

    public void setEmbedFonts(boolean embedFonts)
    {
        this.embedFonts = embedFonts;
    }

    /**
     * The Pages object number is taken before any page is written, because each page dictionary
     * names it as /Parent. Count includes imported pages, and Kids follow the order of the pages
     * list.
     */
    private final int writePagesTree()
    {
        ObjectRef objRef = newObject();
        writeFontsAndPages(objRef.number);
        objRef.resetCipherState();
        StringBuffer sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Type /Pages\n");
        sb.append("/Count ").append(pages.size()).append("\n");
        sb.append("/Kids [\n");
        boolean embedded = false;
        Iterator pit = pages.iterator();
        while (pit.hasNext())
        {
            Object pageObj = pit.next();
            if (pageObj instanceof PageInfo)
            {
                PageInfo pageInfo = (PageInfo) pageObj;
                sb.append(pageInfo.objectNumber).append(" 0 R\n");
            }
            else if (pageObj instanceof PageSource.DictionaryObject)
            {
                PageSource.DictionaryObject dictionaryObject = (PageSource.DictionaryObject)
                        pageObj;
                sb.append(dictionaryObject.objectNumber).append(" 0 R\n");
                embedded = true;
            }
        }
        sb.append("]\n");
        sb.append(objectFooter());
        write(sb.toString());
        // Imported page dictionaries are written after the tree, with this tree as their parent,
        // followed by the objects they refer to.
        if (embedded)
        {
            pit = pages.iterator();
            while (pit.hasNext())
            {
                Object pageObj = pit.next();
                if (pageObj instanceof PageSource.DictionaryObject)
                {
                    PageSource.DictionaryObject dictionaryObject = (PageSource.DictionaryObject)
                            pageObj;
                    writeDictionary(dictionaryObject, true, objRef.number);
                }
            }
        }


        // Link annotation objects are written here, after the page dictionaries that list them in
        // /Annots.
        Iterator lIt = deferred.iterator();
        while (lIt.hasNext())
        {
            LinkAnnotation link = (LinkAnnotation) lIt.next();
            link.writeAnnotation();
        }
        return objRef.number;
    }

    /**
     * Writes the named-destination array and a second dictionary whose /Dests points to it,
     * returning the second; with no local destinations it returns -1 without writing the imported
     * names. Local names go before the imported ones when prependImport is set, otherwise after
     * them.
     */
    private int writeNamesDict()
    {
        if (destinations == null)
        {
            return -1;
        }
        Iterator dit = destinations.keySet().iterator();
        while (dit.hasNext())
        {
            Destination dest = (Destination) destinations.get(dit.next());
            dest.writeDestination();
        }
        ObjectRef objRef = newObject();
        StringBuffer sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Names [");
        write(sb.toString());
        flush();
        if (prependImport)
        {
            dit = destinations.keySet().iterator();
            while (dit.hasNext())
            {
                Destination dest = (Destination) destinations.get(dit.next());
                dest.writeNameTreeEntry(objRef.number);
            }
        }

        if (sourceDocument != null)
        {
            HashMap namedDests = sourceDocument.getNamedDests();
            Iterator ndIt = namedDests.keySet().iterator();

            while (ndIt.hasNext())
            {
                Object oKey = ndIt.next();
                if (oKey instanceof PageSource.NameObject)
                {
                    PageSource.NameObject nameObj = (PageSource.NameObject) oKey;
                    PageSource.ObjectRef refObj = (PageSource.ObjectRef) namedDests.get(oKey);
                    // The target is renumbered into this file before its reference is written.
                    resolveReference(refObj);
                    write("\n\t<");
                    write(encodeString(nameObj.getName(), objRef.number, true));
                    write("> ");
                    write(refObj.toString());
                }
            }
        }
        if (!prependImport)
        {
            dit = destinations.keySet().iterator();
            while (dit.hasNext())
            {
                Destination dest = (Destination) destinations.get(dit.next());
                dest.writeNameTreeEntry(objRef.number);
            }
        }
        write("\n]\n");
        write(objectFooter());
        flush();
        int parentId = objRef.number;
        objRef = newObject();
        sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Dests ").append(parentId).append(" 0 R\n");
        write(sb.append(objectFooter()).toString());
        flush();
        return objRef.number;
    }

    /**
     * Written only when form fields exist: an encoding object whose /Differences array assigns
     * glyph names to fixed character codes, used by the form font and the form resources.
     */
    private int writeEncoding()
    {
        if (formFields == null)
        {
            return -1;
        }
        ObjectRef objRef = newObject();
        StringBuffer sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append(
                "/Type /Encoding /Differences [24 /breve /caron /circumflex /dotaccent /hungarumlaut /ogonek /ring /tilde 39 /quotesingle 96 /grave 128 /bullet /dagger /daggerdbl /ellipsis /emdash /endash /florin /fraction /guilsinglleft /guilsinglright /minus /perthousand /quotedblbase /quotedblleft /quotedblright /quoteleft /quoteright /quotesinglbase /trademark /fi /fl /Lslash /OE /Scaron /Ydieresis /Zcaron /dotlessi /lslash /oe /scaron /zcaron 160 /Euro 164 /currency 166 /brokenbar 168 /dieresis /copyright /ordfeminine 172 /logicalnot /.notdef /registered /macron /degree /plusminus /twosuperior /threesuperior /acute /mu 183 /periodcentered /cedilla /onesuperior /ordmasculine 188 /onequarter /onehalf /threequarters 192 /Agrave /Aacute /Acircumflex /Atilde /Adieresis /Aring /AE /Ccedilla /Egrave /Eacute /Ecircumflex /Edieresis /Igrave /Iacute /Icircumflex /Idieresis /Eth /Ntilde /Ograve /Oacute /Ocircumflex /Otilde /Odieresis /multiply /Oslash /Ugrave /Uacute /Ucircumflex /Udieresis /Yacute /Thorn /germandbls /agrave /aacute /acircumflex /atilde /adieresis /aring /ae /ccedilla /egrave /eacute /ecircumflex /edieresis /igrave /iacute /icircumflex /idieresis /eth /ntilde /ograve /oacute /ocircumflex /otilde /odieresis /divide /oslash /ugrave /uacute /ucircumflex /udieresis /yacute /thorn /ydieresis ]");
        write(sb.toString());
        flush();
        write(objectFooter());
        return objRef.number;
    }

    /**
     * A Type1 Helvetica resource named FormHelv that uses the encoding above.
     */
    private int writeFormFont(int encodingId)
    {
        if (formFields == null)
        {
            return -1;
        }
        ObjectRef objRef = newObject();
        StringBuffer sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Name /FormHelv /Subtype /Type1 /Encoding ");
        sb.append(encodingId);
        sb.append(" 0 R /Type /Font /BaseFont /Helvetica");
        write(sb.toString());
        flush();
        write(objectFooter());
        return objRef.number;
    }

    /**
     * Lists each registered field's widget in /Fields, the default resources with encoding and
     * FormHelv, and a default appearance with font size 0, which viewers treat as automatic size.
     */
    private int writeAcroForm(int fontId, int encodingId)
    {
        if (formFields == null)
        {
            return -1;
        }
        ObjectRef objRef = newObject();
        StringBuffer sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Fields [");
        write(sb.toString());
        flush();
        Iterator it = formFields.iterator();
        while (it.hasNext())
        {
            FormField formField = (FormField) it.next();
            write(new StringBuffer().append(formField.widgetObject.number).append(" 0 R ")
                    .toString());
        }
        write(
                new StringBuffer().append("]\n" + "/DR <</Encoding <</PDFDocEncoding ").append
                        (encodingId).append(
                        " 0 R >>" + "/Font <</FormHelv ").append(fontId).append(
                        " 0 R >>" + ">>" + "/DA (/FormHelv 0 Tf 0 g ) >>\n").toString());
        write(objectFooter());
        return objRef.number;
    }

    /**
     * Builds the outline root: imported outline roots and the generated items are joined into one
     * top-level chain, then every item is written, and the root receives the count and its /First
     * and /Last. Returns -1 when there are no outlines.
     */
    private final int writeOutlines()
    {
        Iterator olIt;
        int firstIndex = 0;
        OutlineItem first = null;
        OutlineItem last = null;
        if (importPages != null)
        {
            Iterator i = importPages.iterator();
            while (i.hasNext())
            {
                PageSource.DictionaryObject dictionaryObject = (PageSource.DictionaryObject) i.next();
                OutlineItem outlineItem = new OutlineItem(dictionaryObject);
                outlineItem.level = 1;
                PageSource.ObjectRef prev = (PageSource.ObjectRef) dictionaryObject.getEntry
                        ("Prev");
                if (prev == null)
                {
                    first = outlineItem;
                }
                PageSource.ObjectRef next = (PageSource.ObjectRef) dictionaryObject.getEntry
                        ("Next");
                if (next == null)
                {
                    last = outlineItem;
                }
                if (outlines == null)
                {
                    outlines = new ArrayList();
                }
                outlines.add(outlineItem);
                firstIndex++;
            }


            // Second pass: the /Prev and /Next of each root are pointed at the object numbers of
            // their neighbours, which the first pass assigned.
            i = importPages.iterator();
            while (i.hasNext())
            {
                PageSource.DictionaryObject dictionaryObject = (PageSource.DictionaryObject) i.next();
                PageSource.ObjectRef ref = (PageSource.ObjectRef) dictionaryObject.getEntry
                        ("Prev");
                if (ref != null)
                {
                    PageSource.DictionaryObject existingItem = (PageSource.DictionaryObject)
                            sourceDocument.resolve(ref.refNumber);
                    ref.resolvedNumber = existingItem.objectNumber;
                }
                ref = (PageSource.ObjectRef) dictionaryObject.getEntry("Next");
                if (ref != null)
                {
                    PageSource.DictionaryObject existingItem = (PageSource.DictionaryObject)
                            sourceDocument.resolve(ref.refNumber);
                    ref.resolvedNumber = existingItem.objectNumber;
                }
            }

        }
        if (outlines != null)
        {
            OutlineItem firstItem = null;
            OutlineItem lastItem = null;
            int count = 0;
            boolean[] levels = new boolean[7];
            levels[6] = false;
            levels[5] = false;
            levels[4] = false;
            levels[3] = false;
            levels[2] = false;
            levels[1] = false;
            OutlineItem firstOl = null;
            int minLevel = 6;
            // Finds the smallest level among generated items, skipping wrapper and imported ones,
            // and stops early at level 1.
            Iterator i = outlines.iterator();
            while (i.hasNext())
            {
                Object olObj = i.next();
                if (!(olObj instanceof OutlineItem))
                {
                    continue;
                }
                OutlineItem olItem = (OutlineItem) olObj;
                if (olItem.generated || olItem.imported != null)
                {
                    continue;
                }
                if (olItem.level < minLevel)
                {
                    minLevel = olItem.level;
                }
                if (minLevel == 1)
                {
                    break;
                }
            }

            // Marks every level in use and counts the items at the top level; the one with no
            // previous link starts the chain and the one with no next link ends it.
            i = outlines.iterator();
            while (i.hasNext())
            {
                Object olObj = i.next();
                if (!(olObj instanceof OutlineItem))
                {
                    continue;
                }
                OutlineItem olItem = (OutlineItem) olObj;
                if (olItem.generated || olItem.imported != null)
                {
                    continue;
                }
                levels[olItem.level] = true;
                if (olItem.level != minLevel)
                {
                    continue;
                }
                if (firstOl == null)
                {
                    firstOl = olItem;
                }
                if (olItem.prevObject < 0)
                {
                    firstItem = olItem;
                }
                if (olItem.nextObject < 0)
                {
                    lastItem = olItem;
                }
                count++;
            }

            // Joins the two chains: without prependImport the imported chain comes first and the
            // last imported root links to the first generated item; with it the generated chain
            // comes first and links to the first imported root.
            if (first != null && last != null)
            {
                if (!prependImport)
                {
                    if (firstItem != null)
                    {
                        firstItem.prevObject = last.objectRef.number;
                        last.nextObject = firstItem.objectRef.number;
                    }
                    firstItem = first;
                    if (lastItem == null)
                    {
                        lastItem = last;
                    }
                }
                else
                {
                    if (lastItem != null)
                    {
                        lastItem.nextObject = first.objectRef.number;
                        first.prevObject = lastItem.objectRef.number;
                    }
                    lastItem = last;
                    if (firstItem == null)
                    {
                        firstItem = first;
                    }
                }
            }

            ObjectRef objRef = newObject();
            int totalCount;
            // A single top-level wrapper is not shown itself: the code descends through wrappers
            // with exactly one wrapper child, and the imported items become children of the
            // deepest one, whose children become the top level.
            if (count == 1 && firstOl != null && firstOl.index == -1)
            {
                // descend through single generated wrapper items
                while (firstOl.children.size() == 1)
                {
                    OutlineItem onlyChild = (OutlineItem) firstOl.children.get(0);
                    if (onlyChild.index != -1)
                    {
                        break;
                    }
                    firstOl = onlyChild;
                }

                olIt = outlines.iterator();
                while (olIt.hasNext())
                {
                    Object into = olIt.next();
                    if (into instanceof OutlineItem)
                    {
                        OutlineItem olItem = (OutlineItem) into;
                        if (olItem.imported != null)
                        {
                            firstOl.addChild(olItem);
                            resolveReference(olItem.imported);
                        }
                    }
                }
                totalCount = count + firstIndex;
                firstItem = null;
                olIt = firstOl.children.iterator();
                while (olIt.hasNext())
                {
                    OutlineItem olItem = (OutlineItem) olIt.next();
                    if (olItem.imported != null)
                    {
                        PageSource.ObjectRef parentRef = (PageSource.ObjectRef) olItem.imported
                                .getEntry("/Parent");
                        // An imported item whose /Parent is unresolved is attached to the
                        // generated item that wraps the same source dictionary.
                        if (parentRef != null && parentRef.resolvedNumber < 0)
                        {
                            PageSource.PdfParsedObject parent = sourceDocument.resolve(parentRef.refNumber);
                            Iterator pit = outlines.iterator();
                            while (pit.hasNext())
                            {
                                Object into = pit.next();
                                if (into instanceof OutlineItem)
                                {
                                    OutlineItem prevItem = (OutlineItem) into;
                                    if (prevItem.imported == parent)
                                    {
                                        olItem.parent = prevItem;
                                    }
                                }
                            }
                        }
                    }
                    olItem.writeOutline(objRef.number, levels);
                    if (firstItem == null)
                    {
                        firstItem = olItem;
                    }
                    lastItem = olItem;
                }
            }
            else
            {
                // Otherwise imported items are renumbered and linked through linkOutlineItem,
                // level-1 items are written, and then everything reachable from the imported
                // dictionaries is written.
                i = outlines.iterator();
                while (i.hasNext())
                {
                    OutlineItem olItem = (OutlineItem) i.next();
                    if (olItem.imported != null)
                    {
                        linkOutlineItem(olItem, objRef.number);
                    }
                    if (olItem.level == 1)
                    {
                        olItem.writeOutline(objRef.number, levels);
                    }
                }

                i = outlines.iterator();
                while (i.hasNext())
                {
                    OutlineItem olItem = (OutlineItem) i.next();
                    if (olItem.imported != null)
                    {
                        walkEntries(olItem.imported);
                    }
                }
                totalCount = count + firstIndex;
            }
            objRef.resetCipherState();
            StringBuffer sb = new StringBuffer();
            sb.append(objectHeader(objRef.number).toString());
            sb.append("/Count ").append(totalCount).append("\n");
            sb.append("/Type /Outlines\n");
            sb.append("/First ").append(firstItem != null ? firstItem.objectRef.number : -1)
                    .append(" 0 R\n");
            sb.append("/Last ").append(lastItem != null ? lastItem.objectRef.number : -1).append
                    (" 0 R\n");
            sb.append(objectFooter());
            write(sb.toString());
            return objRef.number;
        }
        return -1;
    }

    /**
     * Writes most body objects before the catalog: colour profiles, transparency states, images
     * sorted by source, file attachments, the page tree, outlines, names and form objects; the
     * catalog then refers to their numbers.
     */
    private final int writeCatalog()
    {
        StringBuffer sb;
        if (colorSpaces != null)
        {
            Collection colorSpaces = this.colorSpaces.values();
            Iterator colorSpacesIt = colorSpaces.iterator();
            while (colorSpacesIt.hasNext())
            {
                IccColorSpace colorSpace = (IccColorSpace) colorSpacesIt.next();
                colorSpace.writeProfile();
            }
        }
        if (gStateList != null)
        {
            Iterator i = gStateList.iterator();
            while (i.hasNext())
            {
                GStateResource gs = (GStateResource) i.next();
                gs.writeObject();
            }
        }
        Collection imageObjects = this.images.values();
        List imageList = new ArrayList(imageObjects);
        Collections.sort(imageList, new Comparator()
        {
            public int compare(Object r1, Object r2)
            {
                return ((ImageResource) r1).source.compareTo(((ImageResource) r2).source);
            }
        });

        Iterator imgIt = imageList.iterator();

        while (imgIt.hasNext())
        {
            ImageResource res = (ImageResource) imgIt.next();
            if (res.isReleased())
            {
                continue;
            }

            if (res.rawData != null)
            {
                ObjectRef objRef = newObject();
                res.objectNumber = objRef.number;
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                flush();
                if (res.encodedData != null)
                {
                    res.writeEncodedData(objRef.number);
                }
                else
                {
                    res.writeJpeg(objRef.number, compressImages);
                }
                write("endobj\n");
            }
            else
            {
                ObjectRef objRef = newObject();
                res.maskObjectNumber = objRef.number;
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                PixelGrabber pxGrabber = res.writePixels(objRef.number);
                write("endobj\n");
                // With trueTypeForced the mask is still written but dropped from the image, so
                // page resources list no mask.
                if (trueTypeForced)
                {
                    res.maskObjectNumber = -1;
                }
                objRef = newObject();
                res.objectNumber = objRef.number;
                write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n")
                        .toString());
                res.writeImage(objRef.number, pxGrabber, compressImages);
                write("endobj\n");
            }
        }
        // The fonts list holds FileAttachment objects added by addPlacedImage; an empty one gets
        // only an annotation, and a full one gets a size object, the embedded file, a file spec
        // and, only when it has a MIME type, two empty appearance forms and an annotation.
        if (fonts != null)
        {
            Iterator i = fonts.iterator();
            while (i.hasNext())
            {
                ObjectRef objRef;
                FileAttachment attachment = (FileAttachment) i.next();
                if (attachment.isEmpty())
                {
                    attachment.writeAnnotation(-1, -1, -1);
                    continue;
                }
                objRef = newObject();
                attachment.writeSize(objRef);
                ObjectRef fileRef = newObject();
                attachment.writeEmbeddedFile(fileRef, objRef.number);
                flush();
                ObjectRef fileSpecRef = newObject();
                attachment.writeFileSpec(fileSpecRef, fileRef.number);
                if (attachment.mimeType != null)
                {
                    ObjectRef onState = newObject();
                    attachment.writeEmptyForm(onState, attachment.bounds.width, attachment
                            .bounds.height);
                    ObjectRef offState = newObject();
                    attachment.writeEmptyForm(offState, attachment.bounds.width, attachment
                            .bounds.height);
                    attachment.writeAnnotation(fileSpecRef.number, onState.number, offState.number);
                }
            }
        }
        int pagesId = writePagesTree();
        int outlinesId = writeOutlines();
        int namesDictId = writeNamesDict();
        int acroFormId = -1;
        if (formFields != null)
        {
            int encodingId = writeEncoding();
            int formFontId = writeFormFont(encodingId);
            acroFormId = writeAcroForm(formFontId, encodingId);
        }
        int metadataId = -1;
        if (trueTypeForced)
        {
        }
        ObjectRef objRef = newObject();
        sb = new StringBuffer();
        sb.append(objectHeader(objRef.number).toString());
        sb.append("/Pages ").append(pagesId).append(" 0 R\n");
        sb.append("/Type /Catalog\n");
        if (outlinesId > 0)
        {
            sb.append("/Outlines ").append(outlinesId).append(" 0 R\n");
            sb.append("/PageMode /UseOutlines\n");
        }
        if (metadataId > 0)
        {
            sb.append("/Metadata ").append(metadataId).append(" 0 R\n");
        }
        // The viewer is asked to show the Info /Title as the window title.
        if (title != null)
        {
            sb.append("/ViewerPreferences <</DisplayDocTitle true>>\n");
        }
        if (namesDictId > 0)
        {
            sb.append("/Names ").append(namesDictId).append(" 0 R\n");
        }
        if (acroFormId > 0)
        {
            sb.append("/AcroForm ").append(acroFormId).append(" 0 R\n");
        }
        String openActionScript = "";
        // Actions named OpenAction (any case) are joined into one script for /OpenAction; the
        // others become entries of the /AA dictionary.
        if (jsActions != null && jsActions.size() > 0)
        {
            sb.append("/AA <<");
            Iterator i = jsActions.iterator();
            while (i.hasNext())
            {
                JsAction jsAction = (JsAction) i.next();
                if ("OpenAction".equalsIgnoreCase(jsAction.getName()))
                {
                    openActionScript = new StringBuffer().append(openActionScript)
                            .append(jsAction.getScript()).toString();
                }
                else
                {
                    String entry = jsAction.toPdfEntry(objRef.number);
                    sb.append(entry);
                }
            }
            sb.append(">>\n");
        }
        // "printdialog" appends a print call with a dialog, "silentprint" a call without one; any
        // other value adds nothing.
        if (printAction != null)
        {
            if (printAction.indexOf("printdialog") >= 0)
            {
                openActionScript = new StringBuffer().append(openActionScript)
                        .append("this.print(true);").toString();
            }
            else if (printAction.indexOf("silentprint") >= 0)
            {
                openActionScript = new StringBuffer().append(openActionScript)
                        .append("this.print({bUI: false, bSilent: true});").toString();
            }
        }
        if (openActionScript.length() > 0)
        {
            // The script is encoded with the catalog's object number.
            sb.append(new StringBuffer().append("/OpenAction <</JS ").append(formatString
                    (openActionScript, objRef.number)).append("\n").toString());
            sb.append("/S /JavaScript>>\n");
        }
        if (properties != null)
        {
            String viewMode = properties.getProperty("pd4ml.document.view.mode");
            String pageLayout = null;
            // Recognised view modes match without regard to case; any other value, no value, or no
            // properties gives OneColumn.
            if ("SinglePage".equalsIgnoreCase(viewMode))
            {
                pageLayout = "SinglePage";
            }
            else if ("OneColumn".equalsIgnoreCase(viewMode))
            {
                pageLayout = "OneColumn";
            }
            else if ("TwoColumnLeft".equalsIgnoreCase(viewMode))
            {
                pageLayout = "TwoColumnLeft";
            }
            else if ("TwoColumnRight".equalsIgnoreCase(viewMode))
            {
                pageLayout = "TwoColumnRight";
            }
            else if ("TwoPageLeft".equalsIgnoreCase(viewMode))
            {
                pageLayout = "TwoPageLeft";
            }
            else if ("TwoPageRight".equalsIgnoreCase(viewMode))
            {
                pageLayout = "TwoPageRight";
            }
            if (pageLayout != null)
            {
                sb.append(new StringBuffer().append("/PageLayout /").append(pageLayout).append
                        ("\n").toString());
            }
            else
            {
                sb.append("/PageLayout /OneColumn\n");
            }
        }
        else
        {
            sb.append("/PageLayout /OneColumn\n");
        }
        sb.append(objectFooter());
        write(sb.toString());
        return objRef.number;
    }

    /**
     * Writes the Info dictionary with Creator, Producer, the optional Title, Keywords, Subject and
     * Author, and the creation date, all strings hex-encoded for this object number.
     */
    private final int writeInfo()
    {
        String creationDate = formatDate(properties, false);
        ObjectRef objRef = newObject();
        StringBuffer sb = objectHeader(objRef.number);
        write(sb.toString());
        String producer = getProducer();
        boolean wasCreatorSet = false;
        String creatorEntry = null;
        // The system property is read in a try block because access may be denied; a missing or
        // empty value leaves Creator to default to the producer string.
        try
        {
            String appCreator = System.getProperty("pd4ml.creator.application", null);
            if (appCreator != null && appCreator.length() > 0)
            {
                creatorEntry = appCreator;
                creatorEntry = encodeString(creatorEntry, objRef.number, false);
            }
        }
        catch (Throwable e)
        {
        }

        if (creatorEntry == null)
        {
            creatorEntry = producer;
            creatorEntry = encodeString(creatorEntry, objRef.number, false);
            wasCreatorSet = true;
        }
        write("/Creator <");
        write(creatorEntry);
        write(">\n");

        // When Creator already holds the encoded producer string it is reused for Producer;
        // otherwise Producer is the pd4ml.producer.application property when set, else the
        // producer string.
        if (!wasCreatorSet)
        {
            creatorEntry = null;
        }
        String producerEntry = creatorEntry;
        try
        {
            String appProducer = System.getProperty("pd4ml.producer.application", null);
            if (appProducer != null && appProducer.length() > 0)
            {
                producerEntry = appProducer;
                producerEntry = encodeString(producerEntry, objRef.number, false);
            }
        }
        catch (Throwable e)
        {
        }

        if (producerEntry == null)
        {
            producerEntry = producer;
            producerEntry = encodeString(producerEntry, objRef.number, false);
        }
        write("/Producer <");
        write(producerEntry);
        write(">\n");
        if (title != null)
        {
            write("/Title <");
            write(encodeString(title, objRef.number, false));
            write(">\n");
        }
        if (keywords != null)
        {
            write("/Keywords <");
            write(encodeString(keywords, objRef.number, false));
            write(">\n");
        }
        if (subject != null)
        {
            write("/Subject <");
            write(encodeString(subject, objRef.number, false));
            write(">\n");
        }
        if (author != null)
        {
            write("/Author <");
            write(encodeString(author, objRef.number, false));
            write(">\n");
        }
        write("/CreationDate (");
        // Here only the cipher is checked, not compression; the date bytes are encrypted in place
        // and escaped inside the literal string.
        if (cipher != null)
        {
            flush();
            byte[] data = creationDate.getBytes();
            cipher.init(objRef.number);

            cipher.crypt(data, data);
            writeEscaped(data, 0, data.length);
        }
        else
        {
            write(creationDate);
        }
        write(")\n");
        write(objectFooter());
        return objRef.number;
    }

    /**
     * Writes any open page, starts a new content object attached to currentPage, and writes
     * initial width, colour and cap into content; on page 1 the diagnostic text is appended to the
     * prologue unless the pd4ml.disable.diag system property is "true".
     */
    protected final ObjectRef beginContentObject()
    {
        if (contentStarted)
        {
            flushPage();
        }
        ObjectRef objRef = newObject();
        write(new StringBuffer().append("").append(objRef.number).append(" 0 obj\n").toString());
        currentPage.setPageObject(objRef);
        setLineWidth(-1.0f);
        setColor(defaultColor, false);
        setLineCapRound();
        if (this.pageNumber == 1)
        {
            String disableProp = null;
            try
            {
                disableProp = System.getProperty("pd4ml.disable.diag");
            }
            catch (Throwable e)
            {
            }

            if (disableProp == null || !disableProp.equalsIgnoreCase("true"))
            {
                pageContent.append(diagnosticInfo.toString());
            }
        }
        contentStarted = true;
        return objRef;

    }

    /**
     * Adds a clip to the content area: with page 595x842, margins 50/25/25/25 and no header or
     * footer it emits "50 25 520 792 re W n". A footer raises the bottom and shortens the height;
     * the header shortens the height too.
     */
    protected final void clipToMargins()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(margins.left).append(" ");
        sb.append(margins.bottom + currentPage.imageIndex).append(" ");
        // Column width is used only when a column layout set it and the scale is not locked.
        if (columnWidth > 0 && !scaleLocked)
        {
            sb.append(columnWidth).append(" ");
        }
        else
        {
            sb.append(currentPage.width - margins.left - margins.right).append(" ");
        }
        sb.append(currentPage.height - margins.top - margins.bottom - currentPage.imageIndex -
                currentPage.formIndex).append(" re W n\n");
        pageContent.append(sb.toString());
    }

    /**
     * Maps layout units to points with the Y axis flipped: x points = left + scale*x, y points =
     * top - scale*y, where top = pageHeight - margins.top - formIndex. With scale 0.874, y 100
     * lands at 842 - 25 - 87.4 = 729.6, matching toDeviceY.
     */
    public final void modifyCTM()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("% modifyCTM\n");
        sb.append(scale).append(" 0 0 ").append(-scale).append(" ").append(margins.left).append
                (" ").append(pageHeight - margins.top - currentPage.formIndex).append(" cm\n");
        pageContent.append(sb.toString());
    }

    /**
     * Closes graphicsStateDepth + 1 levels, then clips to the current column and sets the flipped
     * transform at its left edge: column width 250, gap 20, column 1 starts at 50 + 270 = 320. The
     * output goes to content, not to the prologue.
     */
    private final void startColumn()
    {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i <= graphicsStateDepth)
        {
            sb.append("Q\n");
            i++;
        }
        graphicsStateDepth = 0;

        sb.append("q\n% shiftCTM\n");
        sb.append(margins.left + (columnWidth + columnGap) * currentColumn).append(" ");
        sb.append(margins.bottom + currentPage.imageIndex).append(" ");
        sb.append(columnWidth).append(" ");
        sb.append(currentPage.height - margins.top - margins.bottom - currentPage.imageIndex -
                currentPage.formIndex).append(" re W n\n");
        sb.append(scale).append(" 0 0 ").append(-scale).append(" ").append(margins.left + (
                columnWidth + columnGap) * currentColumn).append(" ").append(pageHeight - margins
                .top - currentPage.formIndex).append(" cm\n");

        content.append(sb.toString());
    }

    /**
     * null pops every level opened by setCTM and concatCTM. Otherwise, when a string row is
     * pending, the translation y is converted by absY once and yFlipDone is set, so absY returns
     * later coordinates unchanged; the caller's array is modified in place.
     */
    public final void setCTM(double[] matrix)
    {
        StringBuffer sb = new StringBuffer();
        if (matrix == null)
        {
            int i = 0;
            while (i < ctmDepth)
            {
                sb.append("Q\n");
                i++;
            }
            ctmDepth = 0;
        }
        else
        {
            if (!yFlipDone && flipPending)
            {
                matrix[5] = absY((float) matrix[5]);
                yFlipDone = true;
            }

            int i = 0;
            while (i < ctmDepth)
            {
                sb.append("Q\n");
                i++;
            }
            ctmDepth = 1;
            sb.append("q\n% setCTM\n");
            sb.append(formatNumber(matrix[0])).append(" ").append(formatNumber(matrix[1])).append
                    (" ").append(formatNumber(matrix[2])).append(" ").append(formatNumber(matrix[
                    3])).append(" ").append(formatNumber(matrix[4])).append(" ").append
                    (formatNumber(matrix[5])).append(" ").append(" cm\n");
        }
        content.append(sb.toString());
    }

    /**
     * Pushes one level and concatenates a matrix, or with null pops one level; depth is not
     * checked against zero.
     */
    public final void concatCTM(double[] matrix)
    {
        StringBuffer sb = new StringBuffer();
        if (matrix == null)
        {
            ctmDepth = ctmDepth - 1;
            sb.append("Q\n");
        }
        else
        {
            ctmDepth = ctmDepth + 1;
            sb.append("q\n% concatCTM\n");
            sb.append(formatNumber(matrix[0])).append(" ").append(formatNumber(matrix[1])).append
                    (" ").append(formatNumber(matrix[2])).append(" ").append(formatNumber(matrix[
                    3])).append(" ").append(formatNumber(matrix[4])).append(" ").append
                    (formatNumber(matrix[5])).append(" ").append(" cm\n");
        }
        content.append(sb.toString());
    }

    /**
     * Builds the page stream as q, prologue, main content, Q, one Q for each counted open level,
     * then postContent, and writes it under the page's object number; the buffers and per-page
     * flags are then cleared. getBytes() uses the platform default charset.
     */
    private final void flushPage()
    {
        if (!contentStarted)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("q\n").append(pageContent.toString()).append("% main stream\n").append(content
                .toString()).append("Q\n");
        for (int i = 0; i < graphicsStateDepth; i++)
        {
            sb.append("Q\n");
        }

        sb.append(postContent.toString());
        postContent = new StringBuffer();
        graphicsStateDepth = 0;
        writeStream(sb.toString().getBytes(), currentPage.pageObject.number);
        content = new StringBuffer();
        contentStarted = false;
        fontsWritten = false;
        if (cacheImagesInTmp)
        {
            this.writeDeferredObjects();
        }
    }

    /**
     * Builds a placeholder page whose stream holds only the initial state, and makes it the
     * current page.
     */
    private final ObjectRef createPlaceholderPage() throws Exception
    {

        currentPage = new PageInfo(pageWidth, pageHeight, initialPageHeight, insets, fitCount,
                scale, true);
        ObjectRef objRef = beginContentObject();

        flushPage();
        return objRef;
    }

    /**
     * Only the horizontal move is written as a transform; the vertical move is added to yOffset,
     * which absY applies to every later y.
     */
    public final void translate(int xOffset, int yOffset)
    {
        if (xOffset == 0 && yOffset == 0)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("1 0 0 1 ").append(xOffset).append(" ").append("0").append(" cm %move " +
                "origin\n");
        content.append(sb.toString());
        this.yOffset += yOffset;
    }

    public void resetOffsets()
    {
        yOffset = 0;
        currentOffset = 0;
    }

    /**
     * State for setDeferredLayout: saveDepth counts nested calls, and the saved values restore the
     * layout when the outermost call ends; lastRectBottom uses -1000000 to mean no recorded clip
     * bottom.
     */
    private int saveDepth = 0;
    private boolean stateSaved = false;
    private int savedYOffset = -1;
    private int savedOffset = -1;
    private int savedLowest = -1;
    private int savedNextBreak = -1;
    private int savedPendingBreak = -1;
    private int savedUsableHeight = -1;
    private int lastRectBottom = -1000000;

    /**
     * Places the drawing origin so the given top falls at the page bottom: pageLimit 906, top 87.4
     * points, scale 0.874 and pageScale 50 give 906 - 100 - 50 + 1 = 757. The recorded clip bottom
     * is also cleared.
     */
    public void setDrawOffset(double top, int pageScale)
    {
        yOffset = pageLimit - (int) (top / scale) - pageScale + 1;
        lastRectBottom = -1000000;
    }

    public void subtractOffset(int decl)
    {
        currentOffset = currentOffset - decl;
    }

    /**
     * Nested calls: the first enable saves the offsets, markers and usable height, then lays out
     * as if pages were exactly pageLimit tall; page 3 with pageLimit 900 starts currentOffset at
     * 1800. Only the matching outermost disable restores the saved values, and addLine is ignored
     * meanwhile.
     */
    public void setDeferredLayout(boolean defer)
    {
        if (defer)
        {
            saveDepth++;
            if (stateSaved)
            {
                return;
            }
            savedYOffset = yOffset;
            savedOffset = currentOffset;
            savedLowest = lowestBreakTop;
            savedNextBreak = nextBreak;
            savedPendingBreak = pendingBreakTop;
            savedUsableHeight = usableHeight;
            stateSaved = true;
            yOffset = 0;
            currentOffset = (pageNumber - 1) * pageLimit;
            lowestBreakTop = pageLimit;
            pendingBreakTop = pageLimit;
            nextBreak = pageLimit;
            usableHeight = pageLimit;
        }
        else
        {
            saveDepth--;
            if (saveDepth > 0)
            {
                return;
            }
            if (!stateSaved)
            {
                return;
            }
            saveDepth = 0;
            yOffset = savedYOffset;
            currentOffset = savedOffset;
            lowestBreakTop = savedLowest;
            nextBreak = savedNextBreak;
            pendingBreakTop = savedPendingBreak;
            usableHeight = savedUsableHeight;
            stateSaved = false;
        }
    }

    /**
     * Sets the usable height and every marker to 0, so later placement checks find no room on the
     * page.
     */
    public void resetCoords()
    {
        lowestBreakTop = 0;
        pendingBreakTop = 0;
        nextBreak = 0;
        usableHeight = 0;
    }

    /**
     * Opens a q level with a transform at (offsetX, absY(offsetY)). A negative minimumOffset means
     * scaling only, refused when that point lies at or below usableHeight; otherwise the matrix is
     * followed by a translation back by the anchor, so it acts around that point.
     */
    public boolean updateCTM(double scale_, double shear1, double shear2, double scale2,
                              double offsetX, double offsetY, double minimumOffset)
    {
        StringBuffer sb = new StringBuffer();
        if (minimumOffset < 0)
        {
            int ofsY = absY((int) offsetY);
            if (ofsY >= usableHeight)
            {
                return false;
            }
            sb.append("q\n% updateCTM (scale)\n");
            graphicsStateDepth(1);
            sb.append(formatNumber(scale_)).append(" ").append(0).append(" ").append(0).append(
                    " ").append(formatNumber(scale2)).append(" ").append(formatNumber(offsetX))
                    .append(" ").append(formatNumber((double) ofsY)).append(" cm\n");
            content.append(sb.toString());
            return true;
        }
        int ofsY = absY((int) offsetY);
        sb.append("q\n% updateCTM (as a rule, rotate viewport)\n");
        graphicsStateDepth(1);
        // The extra shift goes on x, unless shear2 is positive, in which case it goes on y and
        // shear1 changes sign. With offsetX 100, y 200 and shift 30 on x, the first cm translates
        // by (130, 200) and the second by (-100, -200).
        double shiftX = minimumOffset;
        double shiftY = 0;
        if (shear2 > 0)
        {
            shear1 = -shear1;
            shiftY = minimumOffset;
            shiftX = 0;
        }
        sb.append(formatNumber(scale_)).append(" ").append(formatNumber(shear1)).append(" ")
                .append(formatNumber(shear2)).append(" ").append(formatNumber(scale2)).append(" " +
                "").append(formatNumber(offsetX + shiftX)).append(" ").append(formatNumber
                (ofsY + shiftY)).append(" cm\n");
        sb.append(1).append(" ").append(0).append(" ").append(0).append(" ").append(1).append(" "
                ).append(formatNumber(-offsetX)).append(" ").append(-ofsY).append(" cm\n");
        content.append(sb.toString());
        return true;
    }

    public final void saveState()
    {
        StringBuffer sb = new StringBuffer("q\n");
        graphicsStateDepth(1);
        content.append(sb.toString());
    }

    /**
     * Q discards the colour, cap and width in force, so the defaults are written again.
     */
    public final void restoreState()
    {
        StringBuffer sb = new StringBuffer("Q\n");
        graphicsStateDepth(-1);
        content.append(sb.toString());
        setColor(defaultColor, false);
        setLineCap(2);
        setLineWidth(-1.0f);
    }

    /**
     * Clips to a shape: anything other than a Polygon is clipped to its bounding box through
     * drawRect. The points go through absY, and the path ends with a line back to the first point.
     */
    public final void drawShape(Shape shape)
    {
        if (!(shape instanceof Polygon))
        {
            drawRect(shape.getBounds());
            return;
        }
        Polygon polygon = (Polygon) shape;
        StringBuffer sb = new StringBuffer();
        boolean setContext = false;
        // With an open level and no vertical offset, one level is closed first, so the new clip
        // replaces the previous one rather than being intersected with it; the colour, cap and
        // width lost with that level are written again after the clip.
        if (getGStateDepth() > 0)
        {

            if (yOffset == 0)
            {
                graphicsStateDepth(-1);
                sb.append("Q\n");
                setContext = true;
            }
        }
        sb.append("q\n");
        int i = 0;
        while (i < polygon.npoints)
        {
            int x = polygon.xpoints[i];
            int y = absY(polygon.ypoints[i]);
            sb.append(x).append(" ");
            sb.append(y).append(" ");
            if (i == 0)
            {
                sb.append(" m\n");
            }
            else
            {
                sb.append(" l\n");
            }
            i++;
        }
        if (polygon.npoints > 0)
        {
            sb.append(polygon.xpoints[0]).append(" ");
            sb.append(absY(polygon.ypoints[0])).append(" ");
            sb.append(" l\n");
        }

        sb.append(" W n\n");
        graphicsStateDepth(1);
        content.append(sb.toString());
        if (setContext)
        {
            setColor(defaultColor, false);
            setLineCap(2);
            setLineWidth(-1.0f);
        }
    }

    /**
     * Clips to a rectangle and records its bottom in lastRectBottom, which then suppresses text
     * and break candidates below it; the recorded value is cleared for zero-height rectangles and
     * for rectangles at the origin whose height equals scrollBottom, the page height or
     * usableHeight.
     */
    public final void drawRect(Rectangle r)
    {
        Rectangle localRect = (Rectangle) r.clone();
        localRect.y = absY(r.y);
        StringBuffer sb = new StringBuffer();
        boolean setContext = false;
        if (getGStateDepth() > 0)
        {

            if (yOffset == 0)
            {
                graphicsStateDepth(-1);
                sb.append("Q\n");
                setContext = true;
            }
        }
        if (r.height != 0 && (r.x != 0 || r.y != 0 || r.height != scrollBottom
                && r.height != currentPage.height && r.height != usableHeight))
        {
            lastRectBottom = localRect.y + r.height;
        }
        else
        {
            lastRectBottom = -1000000;
        }
        sb.append("q\n");
        sb.append(localRect.x).append(" ");
        // A top above -usableHeight is clamped to 0: with usableHeight 900, y -1000 becomes 0.
        sb.append(localRect.y < -usableHeight ? 0 : localRect.y).append(" ");
        sb.append(localRect.width).append(" ");
        sb.append(localRect.height).append(" re W n\n");
        graphicsStateDepth(1);
        content.append(sb.toString());
        if (setContext)
        {
            setColor(defaultColor, false);
            setLineCap(2);
            setLineWidth(-1.0f);
        }
    }

    /**
     * Draws a glyph vector only in TrueType mode and only when the page's graphic state is a
     * TrueType font: the glyph codes become a string through that font's table and go to
     * writeText; in other cases the font is set but nothing is drawn.
     */
    public void drawGlyphs(GlyphVector gv, int positionX, int positionY)
    {
        Font f = gv.getFont();
        FallbackFontMetrics fs = resourceCache.getFontMetrics(new String[]{f.getName()}, f.getStyle(), f
                .getSize(), true, null);
        setFont(fs);
        String fontName = currentFont.getFontName();

        if (currentFont instanceof PdfTrueTypeFont)
        {
            fontName = new StringBuffer().append("TT").append(fontName).toString();
        }
        currentPage.addGState(fontName, currentFont);

        int[] intArray = gv.getGlyphCodes(0, gv.getNumGlyphs(), null);

        if (usesTrueTypeFonts() && (currentPage.gState instanceof PdfTrueTypeFont))
        {
            writeText(positionX, positionY, (
                    (PdfTrueTypeFont) currentPage.gState).getTrueType().convertToString(intArray,
                    true), false);
            return;
        }

    }

    /**
     * True when the block ends within the usable height, or when it is taller than the usable
     * height and so would not fit any page. With usableHeight 900, a block at 850 of height 80
     * ends at 930 and returns false; one of height 950 returns true.
     */
    public boolean fitsOnPage(int top, int height)
    {
        int bottomCoord = absY(top) + height;
        if (bottomCoord > usableHeight)
        {
            if (height > usableHeight)
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * With skip set, the coordinates are taken as already on the page and the text goes to the
     * page buffer. Otherwise the y is converted and the text is dropped or deferred: with
     * usableHeight 900 and size 12, a baseline of 905 lowers the markers to 893 and the line is
     * drawn again on the next page.
     */
    public final void writeText(int xPos, int yPos, String text, boolean skip)
    {
        float fontAscent = 0.0f;
        float yPosAbsolute;
        if (skip)
        {
            yPosAbsolute = yPos;
        }
        else
        {
            yPosAbsolute = absY(yPos);
            float ascent = yPosAbsolute - fontSize;
            // The check against contentTop applies only when offsets moved the text; on the first
            // page nothing was drawn before, so no text is dropped here.
            if (yPosAbsolute < 0.0f || (ascent < contentTop && yPosAbsolute != yPos))
            {
                return;
            }

            if (lastRectBottom > -1000000)
            {
                if (yPosAbsolute >= lastRectBottom)
                {
                    return;
                }
            }
            // Blank text shows nothing, so it gives no reason to break the page above it.
            if (yPosAbsolute >= usableHeight && text.trim().length() == 0)
            {
                return;
            }
            if (yPosAbsolute >= usableHeight)
            {
                updateLowestBreakTop((int) ascent);
                updateLowestRowTop((int) ascent);
                updateNextBreakPos((int) ascent);
                return;
            }
        }
        writeText(xPos, yPosAbsolute, text, skip);
    }

    /**
     * Writes one text object. In TrueType mode each line becomes hex glyph codes, with a downward
     * move of fontSize between lines; otherwise the text is encoded to single bytes. In both cases
     * the text matrix flips the Y axis back, so glyphs stand upright at the given baseline in the
     * flipped page space.
     */
    public final void writeText(float xPos, float yPos, String text, boolean skip)
    {
        if (text == null || text.trim().length() == 0)
        {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        // A page without a graphic state gets the current font registered under its name plus
        // style.
        if (currentPage.gState == null)
        {
            currentPage.addGState(new StringBuffer().append(currentFont.getFontName())
                    .append(currentFont.getStyle()).toString(), currentFont);
        }
        ensureFontsWritten();
        currentPage.setDirty(true);
        if (usesTrueTypeFonts() && currentFont instanceof PdfTrueTypeFont)
        {
            ((PdfTrueTypeFont) currentFont).setOutputText(text);
            StringBuffer stringWithTags = new StringBuffer();
            StringTokenizer lines = new StringTokenizer(text, "\n");
            boolean firstLine = true;
            while (lines.hasMoreTokens())
            {
                if (!firstLine)
                {
                    stringWithTags.append(new StringBuffer().append("> Tj\n\t0 -").append(fontSize)
                            .toString()).append(" TD\n\t<");
                }
                String line = lines.nextToken();
                if (line.length() < 1)
                {
                    continue;
                }
                stringWithTags.append(((PdfTrueTypeFont) currentPage.gState).getTrueType()
                        .convertToHex(line));
                firstLine = false;
            }
            buffer.append("q\n").append("\t").append("1 0 0 -1 0 ").append(yPos).append(" cm\n")
                    .append("\t").append("BT\n").append("\t").append(xPos).append(" ").append("0")
                    .append(" Td\n").append("\t").append("/").append(currentFont.getName
                    ()).append(" ").append(fontSize).append(" Tf\n").append("\t");
            // The italic shear 0.21256 tilts glyphs by about 12 degrees; the matrix is reset after
            // the text.
            if (italic)
            {
                buffer.append(new StringBuffer().append("1 0 0.21256 1 ").append(xPos).append(" "
                        ).append(0).append(" Tm\n").append("\t").toString());
            }
            // Render mode 2 fills and strokes the glyphs; the stroke width is fontSize/40, so
            // 12-point text gets 0.3; mode 0 and width 1 are restored afterwards.
            if (outlined)
            {
                float outlineThickness = fontSize / 40.0f;
                buffer.append("2 Tr\n\t");
                buffer.append(formatNumber(outlineThickness));
                buffer.append(" w\n\t");
            }
            buffer.append("<").append(stringWithTags.toString()).append("> Tj\n\t");
            if (outlined)
            {
                buffer.append("0 Tr\n\t1 w\n\t");
            }
            if (italic)
            {
                buffer.append("1 0 0 1 0 0 Tm\n\t");
            }
            buffer.append("ET\n").append("Q\n");
        }
        else
        {
            try
            {
                text = encodeString(text, false);
                StringBuffer sb = new StringBuffer();
                char[] chars = text.toCharArray();
                int i = 0;
                while (i < chars.length)
                {
                    boolean escaped = false;
                    int code = 0;
                    // A few characters are mapped by hand: 1026 to octal \210 (-120 & 0xff = 136)
                    // and 8470 to \271; 8194, 8195, 8201, 8206 and 8207 fall through and become
                    // \40 (byte 32); 8204 and 8205 are dropped, since a code of 0 writes nothing.
                    switch (chars[i])
                    {
                        case 1026:
                            code = -120;
                            escaped = true;
                            break;
                        case 8194:
                        case 8195:
                        case 8201:
                        case 8206:
                        case 8207:
                            code = 32;
                            // falls through: these are escaped as well
                        case 8204:
                        case 8205:
                            escaped = true;
                            break;
                        case 8470:
                            code = -71;
                            escaped = true;
                            break;
                        default:
                            break;
                    }

                    if (escaped && code != 0)
                    {
                        sb.append(new StringBuffer().append("\\").append(Integer.toOctalString
                                (0xff & code)).toString());
                    }

                    if (!escaped)
                    {
                        // Other characters are encoded as Windows-1252: bytes above 127 become
                        // octal escapes, a newline ends the current string and starts a new line
                        // one font size lower, and anything else is written as is. Characters the
                        // charset cannot map are encoded as '?'.
                        byte[] winBytes = new String(new StringBuffer().append("").append(
                                chars[i]).toString()).getBytes("WINDOWS-1252");
                        if (winBytes.length > 0 && winBytes[0] < 0)
                        {
                            sb.append(new StringBuffer().append("\\").append(Integer
                                    .toOctalString(0xff & winBytes[0])).toString());
                        }
                        else if (winBytes[0] == 10)
                        {
                            sb.append(new StringBuffer().append(") Tj\n\t0 -").append(fontSize)
                                    .toString()).append(" TD\n\t(");
                        }
                        else
                        {
                            sb.append(chars[i]);
                        }
                    }
                    i++;
                }
                buffer.append("q\n").append("\t").append("1 0 0 -1 0 ").append(yPos).append(" " +
                        "cm\n").append("\t").append("BT\n").append("\t").append(xPos).append(" ")
                        .append("0").append(" Td\n").append("\t").append("/").append(currentFont
                        .getName()).append(" ").append(fontSize).append(" Tf\n").append
                        ("\t").append("(").append(sb.toString()).append(") Tj\n").append("\t").append
                        ("ET\n").append("Q\n");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace(System.err);
            }
        }
        if (skip)
        {
            currentPage.buffer.append(buffer.toString());
        }
        else
        {
            content.append(buffer.toString());
        }
        currentPage.setDirty(true);
    }

    /**
     * Adds a level-1 outline entry for a named anchor, linked after the last entry in the list; an
     * anchor close enough to the bottom that the font size reaches usableHeight only lowers the
     * markers. The hash code of name identifies it, so a second anchor with the same name is not
     * added.
     */
    public void addNamedDest(int top, String name, String anchor)
    {
        if (anchor == null && name == null)
        {
            return;
        }
        int topPos = absY(top);
        if (topPos < 0 || topPos < contentTop)
        {
            return;
        }
        else if (topPos + fontSize >= usableHeight)
        {
            updateLowestBreakTop(topPos);
            updateLowestRowTop(topPos);
            updateNextBreakPos(topPos);
            return;
        }
        OutlineItem parent = null;
        if (outlines == null)
        {
            outlines = new ArrayList();
        }
        else
        {
            parent = (OutlineItem) outlines.get(outlines.size() - 1);
        }
        // An empty or missing anchor text falls back to the name.
        if (anchor == null || anchor.length() == 0)
        {
            anchor = name;
        }
        int elevation = toDeviceY(topPos);

        int hash = name.hashCode();
        Iterator i = outlines.iterator();
        while (i.hasNext())
        {
            OutlineItem ol = (OutlineItem) i.next();
            if (ol.index == hash)
            {
                return;
            }
        }
        OutlineItem outlineItem = new OutlineItem(name, anchor, hash, pageNumber, elevation, 1);
        outlines.add(outlineItem);
        if (parent != null)
        {
            parent.nextObject = outlineItem.objectRef.number;
            outlineItem.prevObject = parent.objectRef.number;
        }
    }

    /**
     * Registers a destination at the converted position of the current page; the first
     * registration of a name wins, and a position at or below usableHeight only lowers the
     * markers.
     */
    public void addDestination(int top, String name)
    {
        int topPos = absY(top);
        if (topPos < 0 || topPos < contentTop)
        {
            return;
        }
        else if (topPos >= usableHeight)
        {
            updateLowestBreakTop(topPos);
            updateLowestRowTop(topPos);
            updateNextBreakPos(topPos);
            return;
        }
        if (destinations == null)
        {
            destinations = new HashMap();
        }
        int pdfY = toDeviceY(topPos);

        if (destinations.get(name) != null)
        {
            return;
        }
        Destination ds = new Destination(name, pageNumber, pdfY);
        destinations.put(name, ds);
    }

    /**
     * Adds an outline item at a level: level-1 items go into the top-level chain after the last
     * level-1 item, deeper ones under the parent that findOrCreateLevel returns. An index seen
     * before is not added again.
     */
    public void addOutlineChild(int top, int level, String title, int index)
    {
        if (title == null && level < 0)
        {
            return;
        }

        int y = absY(top);
        if (y < 0 || y < contentTop)
        {
            return;
        }
        else if (y + fontSize >= usableHeight)
        {
            updateLowestBreakTop(y);
            updateLowestRowTop(y);
            updateNextBreakPos(y);
            return;
        }
        OutlineItem parent = null;
        if (outlines == null)
        {
            outlines = new ArrayList();
        }
        int pdfY = toDeviceY(y);
        Iterator olIt = outlines.iterator();
        while (olIt.hasNext())
        {
            OutlineItem ol = (OutlineItem) olIt.next();
            if (ol.index == index)
            {
                return;
            }
            else if (ol.level == 1)
            {
                parent = ol;
            }
        }

        OutlineItem item = new OutlineItem(null, title, index, pageNumber, pdfY, level);
        if (level == 1)
        {
            outlines.add(item);
            if (parent != null)
            {
                parent.nextObject = item.objectRef.number;
                item.prevObject = parent.objectRef.number;
            }
        }
        else
        {
            OutlineItem parentItem = item.findOrCreateLevel(level);
            outlines.add(item);
            parentItem.addChild(item);
        }
    }

    /**
     * Builds a file attachment in device points at the converted position: x 100 and scale 0.874
     * give 50 + 87 = 137; width and height are scaled the same way. It goes into the fonts list,
     * which writeCatalog writes as attachments, and onto the current page's annotations.
     */
    public void addPlacedImage(Rectangle bounds, byte[] contents, int dataType,
                                URL sourceUrl, String alt, String fileName, String sourceFile)
    {
        int top = absY((int) bounds.getY());
        if (top < 0 || top < contentTop)
        {
            return;
        }
        else if (top + fontSize >= usableHeight)
        {
            updateLowestBreakTop(top);
            updateLowestRowTop(top);
            updateNextBreakPos(top);
            return;
        }
        int deviceX = toDeviceX((int) bounds.getX());
        int deviceY = toDeviceY(top);
        int w = (int) (bounds.getWidth() * scale);
        int h = (int) (bounds.getHeight() * scale);
        Rectangle r = new Rectangle(deviceX, deviceY, w, h);
        FileAttachment attachment = new FileAttachment("", pageNumber, r, alt, fileName, contents,
                dataType, sourceUrl, sourceFile);
        if (fonts == null)
        {
            fonts = new ArrayList();
        }
        fonts.add(attachment);

        currentPage.addAttachment(attachment);
    }

    public void addJsAction(String name, String script)
    {
        if (jsActions == null)
        {
            jsActions = new ArrayList();
        }
        JsAction action = new JsAction(name, script);
        jsActions.add(action);
    }

    /**
     * Converts the bounds to device points like addPlacedImage. Type 3 fields are grouped by name:
     * the first field of a name becomes the parent, created with that call's page number, and each
     * call adds a kid to it that is placed on the current page; other types are registered one by
     * one.
     */
    public void addFormField(int formFieldType, Rectangle bounds, String label, String name,
                              boolean value, List states, boolean hidden, boolean enabled, int
                              multiline)
    {
        int top = absY((int) bounds.getY());
        if (top < 0 || top < contentTop)
        {
            return;
        }
        else if (top + fontSize >= usableHeight)
        {
            updateLowestBreakTop(top);
            updateLowestRowTop(top);
            updateNextBreakPos(top);
            return;
        }
        int deviceX = toDeviceX((int) bounds.getX());
        int deviceY = toDeviceY(top);
        int w = (int) (bounds.getWidth() * scale);
        int h = (int) (bounds.getHeight() * scale);
        Rectangle r = new Rectangle(deviceX, deviceY, w, h);
        if (formFieldType == 3)
        {
            if (formFields == null)
            {
                formFields = new ArrayList();
            }
            FormField parent = null;
            Iterator ofdIt = formFields.iterator();
            while (ofdIt.hasNext())
            {
                FormField ff = (FormField) ofdIt.next();
                if (name != null && name.equals(ff.fieldName))
                {
                    parent = ff;
                    break;
                }
            }

            if (parent == null)
            {
                parent = new FormField(name, pageNumber, formFieldType, label, r, value, states,
                        hidden, enabled, multiline);
                formFields.add(parent);
            }
            FormField kid = parent.addChild(name, label, r, value);
            currentPage.addField(kid);
            return;
        }
        else
        {
            FormField ff = new FormField(name, pageNumber, formFieldType, label, r, value, states,
                    hidden, enabled, multiline);
            if (formFields == null)
            {
                formFields = new ArrayList();
            }
            formFields.add(ff);
            currentPage.addField(ff);
        }
    }

    /**
     * Delegates to addPlacedImage with no contents, passing the text as the file name.
     */
    public void addAnnotation(Rectangle bounds, String text)
    {
        addPlacedImage(bounds, null, 0, null, null, text, null);
    }

    /**
     * Builds a link annotation in device points; it is written by writePagesTree and listed on the
     * page whose 1-based number matches.
     */
    public void addLinkAnnotation(Rectangle bounds, String text, URL sourceUrl, String targetUrl)
    {
        if (targetUrl == null)
        {
            return;
        }
        if (targetUrl == null)
        {
            return;
        }
        int top = absY((int) bounds.getY());
        if (top < 0 || top < contentTop)
        {
            return;
        }
        else if (top + fontSize >= usableHeight)
        {
            updateLowestBreakTop(top);
            updateLowestRowTop(top);
            updateNextBreakPos(top);
            return;
        }
        int deviceX = toDeviceX((int) bounds.getX());
        int deviceY = toDeviceY(top);
        int w = (int) (bounds.getWidth() * scale);
        int h = (int) (bounds.getHeight() * scale);
        Rectangle r = new Rectangle(deviceX, deviceY, w, h);
        LinkAnnotation linkAnnotation = new LinkAnnotation(targetUrl, text, sourceUrl, pageNumber,
                r);
        deferred.add(linkAnnotation);
    }

    /**
     * Converts a page-relative unit y to points from the content top below the header: pageHeight
     * 842, top margin 25, no header and scale 0.874 put y 100 at 842 - 25 - 87 = 730.
     */
    private int toDeviceY(int aY)
    {
        return pageHeight - margins.top - currentPage.formIndex - (int) (aY * scale);
    }

    private int toDeviceX(int aX)
    {
        return margins.left + (int) (aX * scale);
    }

    /**
     * Draws an ellipse as four cubic curves whose control points lie 0.5522 of the radius from
     * each axis point, the usual quarter-circle factor, starting and ending at the top point. An
     * 8x8 box is shrunk to 4x4 about the same centre. b* closes, fills with the even-odd rule and
     * strokes; s closes and strokes.
     */
    public void drawEllipse(float x, float y, float width, float height, boolean fill)
    {
        if (width == 8f && height == 8f)
        {
            width = 4f;
            height = 4f;
            x += 2f;
            y += 2f;
        }
        float yPos = absY(y);
        // Before the Y flip, a shape starting more than one unit below pendingBreakTop, or missing
        // the visible band from contentTop to usableHeight, is skipped; the band width
        // fitCount*(columns+1) covers every column.
        if (!yFlipDone)
        {
            if (yPos - 1f > pendingBreakTop)
            {
                return;
            }
            Rectangle ovalBounds = new Rectangle((int) x, (int) yPos - 1, (int) width, (int)
                    height + 1);
            Rectangle pageBounds = new Rectangle(0, contentTop, fitCount * (columns + 1),
                    usableHeight - contentTop);
            if (!ovalBounds.intersects(pageBounds))
            {
                return;
            }
        }

        float rx = width / 2f;
        float ry = height / 2f;
        // With x 10, top 20, width 40 and height 20: radii 20 and 10, centre (30, 30), path
        // starting at (30, 20).
        float cx = x + rx;
        float cy = yPos + ry;
        final float k = 0.5522422f; // Bezier control point factor for quarter arcs
        float dx = k * rx;
        float dy = k * ry;

        StringBuffer sb = new StringBuffer();
        sb.append(formatNumber(cx)).append(' ').append(formatNumber(cy - ry)).append(" m\n").
                append(formatNumber(cx + dx)).append(' ').append(formatNumber(cy - ry)).append(' '
        ).
                append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy - dy)).append(' '
        ).
                append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy)).append(" c\n").
                append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy + dy)).append(' '
        ).
                append(formatNumber(cx + dx)).append(' ').append(formatNumber(cy + ry)).append(' '
        ).
                append(formatNumber(cx)).append(' ').append(formatNumber(cy + ry)).append(" c\n").
                append(formatNumber(cx - dx)).append(' ').append(formatNumber(cy + ry)).append(' '
        ).
                append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy + dy)).append(' '
        ).
                append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy)).append(" c\n").
                append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy - dy)).append(' '
        ).
                append(formatNumber(cx - dx)).append(' ').append(formatNumber(cy - ry)).append(' '
        ).
                append(formatNumber(cx)).append(' ').append(formatNumber(cy - ry)).append(" c\n");
        if (fill)
        {
            sb.append("b*\n");
        }
        else
        {
            sb.append("s\n");
        }
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);
    }

    /**
     * Strokes a rectangle with the origin moved by half the line width; unlike fillRect it always
     * checks visibility, even after the Y flip.
     */
    public final void drawFrame(float x, float y, float width, float height)
    {
        float yPos = absY(y);
        if (yPos - 1f > pendingBreakTop)
        {
            return;
        }
        Rectangle r1 = new Rectangle((int) x, (int) yPos, (int) width, (int) height);
        Rectangle r2 = new Rectangle(0, contentTop, fitCount * (columns + 1), usableHeight -
                contentTop);

        if (!r1.intersects(r2))
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(x + lineWidth / 2f).append(" ");
        sb.append(yPos + lineWidth / 2f).append(" ");
        sb.append(width).append(" ");
        sb.append(height).append(" re\nS\n");
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);
    }

    /**
     * True when a row starting at the converted y with the given height overlaps the visible band;
     * the fixed width 10 only gives the rectangle an x extent to test.
     */
    public final boolean isRectVisible(int y, int height)
    {
        y = absY(y);
        Rectangle r1 = new Rectangle(0, y, 10, height);
        Rectangle r2 = new Rectangle(0, contentTop, fitCount * (columns + 1), usableHeight -
                contentTop);
        if (!r1.intersects(r2))
        {
            return false;
        }
        return true;
    }

    /**
     * arcw and arch are corner diameters. With x 0, top 0, width 100, height 50 and arcs 20, the
     * path runs (10,0), line to (90,0), curve to (100,10), line to (100,40), curve to (90,50),
     * line to (10,50), curve to (0,40), line to (0,10), curve back to (10,0).
     */
    public void drawRoundedRect(float x, float y, float width, float height, float arcw, float
            arch, boolean fill)
    {
        if (width == 8f && height == 8f)
        {
            width = 4f;
            height = 4f;
            x += 2f;
            y += 2f;
        }
        float yPos = absY(y);
        if (!yFlipDone)
        {
            if (yPos - 1f > pendingBreakTop)
            {
                return;
            }
            Rectangle ovalBounds = new Rectangle((int) x, (int) yPos - 1, (int) width, (int)
                    height + 1);
            Rectangle pageBounds = new Rectangle(0, contentTop, fitCount * (columns + 1),
                    usableHeight - contentTop);
            if (!ovalBounds.intersects(pageBounds))
            {
                return;
            }
        }

        float rx = arcw / 2f;
        float ry = arch / 2f;
        float cx = x + rx;
        float cy = yPos + ry;
        final float k = 0.5522422f; // Bezier control point factor for quarter arcs
        float dx = k * rx;
        float dy = k * ry;

        StringBuffer sb = new StringBuffer();
        sb.append(formatNumber(cx)).append(' ').append(formatNumber(cy - ry)).append(" m\n");
        cx += width - rx * 2f;
        sb.append(formatNumber(cx)).append(' ').append(formatNumber(cy - ry)).append(" l\n");
        sb.append(formatNumber(cx + dx)).append(' ').append(formatNumber(cy - ry)).append(' ').
                append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy - dy)).append(' '
        ).
                append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy)).append(" c\n");
        cy += height - ry * 2f;
        sb.append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy)).append(" l\n");
        sb.append(formatNumber(cx + rx)).append(' ').append(formatNumber(cy + dy)).append(' ').
                append(formatNumber(cx + dx)).append(' ').append(formatNumber(cy + ry)).append(' '
        ).
                append(formatNumber(cx)).append(' ').append(formatNumber(cy + ry)).append(" c\n");
        cx -= width - rx * 2f;
        sb.append(formatNumber(cx)).append(' ').append(formatNumber(cy + ry)).append(" l\n");
        sb.append(formatNumber(cx - dx)).append(' ').append(formatNumber(cy + ry)).append(' ').
                append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy + dy)).append(' '
        ).
                append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy)).append(" c\n");
        cy -= height - ry * 2f;
        sb.append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy)).append(" l\n");
        sb.append(formatNumber(cx - rx)).append(' ').append(formatNumber(cy - dy)).append(' ').
                append(formatNumber(cx - dx)).append(' ').append(formatNumber(cy - ry)).append(' '
        ).
                append(formatNumber(cx)).append(' ').append(formatNumber(cy - ry)).append(" c\n");
        if (fill)
        {
            sb.append("b*\n");
        }
        else
        {
            sb.append("s\n");
        }
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);

    }

    /**
     * Uses at most nPoints points and no more than yPoints has; with fewer than two points nothing
     * is drawn. The path is drawn with line join 2, closed, filled and stroked with b, and join 0
     * is set again afterwards.
     */
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
    {
        int[] localYPoints = new int[yPoints.length];
        int j = 0;
        while (j < nPoints)
        {
            if (j >= yPoints.length)
            {
                break;
            }
            localYPoints[j] = absY(yPoints[j]);
            j++;
        }
        if (j < 2)
        {
            return;
        }
        Polygon polyBounds = new Polygon(xPoints, localYPoints, j);


        if (!polyBounds.getBounds().intersects(new Rectangle(0, contentTop, fitCount * (columns +
                1), usableHeight - contentTop)))
        {
            return;
        }
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer("2 j ");
        sb.append(xPoints[0]).append(" ");
        sb.append(localYPoints[0]).append(" m\n");
        int i = 1;
        while (i < j)
        {
            sb.append(xPoints[i]).append(" ");
            sb.append(localYPoints[i]).append(" l\n");
            i++;
        }
        sb.append(" b 0 j\n");
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);
    }

    /**
     * Fills the rectangle from (0,0) to the page width and height in the current coordinate system
     * of content, with both colours set inside q/Q so they do not outlast the fill.
     */
    public void fillPage(Color bgColor)
    {
        StringBuffer buf = new StringBuffer("q\n");
        buf.append((bgColor.getRed() & 0xff) / 255f).append(" ");
        buf.append((bgColor.getGreen() & 0xff) / 255f).append(" ");
        buf.append((bgColor.getBlue() & 0xff) / 255f).append(" ");
        buf.append("RG\n");
        buf.append((bgColor.getRed() & 0xff) / 255f).append(" ");
        buf.append((bgColor.getGreen() & 0xff) / 255f).append(" ");
        buf.append((bgColor.getBlue() & 0xff) / 255f).append(" ");
        buf.append("rg\n");
        buf.append(0).append(" ");
        buf.append(0).append(" ");
        buf.append(currentPage.width).append(" ");
        buf.append(currentPage.height).append(" re\nf\nQ\n");
        content.append(buf.toString());
    }

    /**
     * Fills a rectangle at the converted y; the visibility checks are skipped once the Y flip is
     * done.
     */
    public final void fillRect(float x, float y, float width, float height)
    {
        float yPos = absY(y);
        if (!yFlipDone)
        {
            if (yPos - 1f > pendingBreakTop)
            {
                return;
            }
            Rectangle r1 = new Rectangle((int) x, (int) yPos, (int) width, (int) height);
            Rectangle r2 = new Rectangle(0, contentTop, fitCount * (columns + 1), usableHeight -
                    contentTop);

            if (!r1.intersects(r2))
            {
                return;
            }
        }
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(x).append(" ");
        sb.append(yPos).append(" ");
        sb.append(width).append(" ");
        sb.append(height).append(" re\nf\n");
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);
    }

    public final void drawPath(Shape shape, boolean fill)
    {
        Rectangle localRect = shape.getBounds();
        float y = (float) localRect.getY();
        localRect.setFrame(localRect.getX(), y, localRect.getWidth() + 1f, localRect.getHeight() +
                1f);

        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer buf = new StringBuffer();
        float _x = 0, _y = 0;
        // The current point is tracked so a quadratic segment can be converted to a cubic one:
        // first control = current + 2/3*(control - current), second = end + 2/3*(control - end).
        // From (0,0) through (30,60) to (60,0), that gives controls (20,40) and (40,40).
        PathIterator pi = shape.getPathIterator(null);
        while (!pi.isDone())
        {
            double[] coords = new double[6]; //6-d coord for bezier curve
            switch (pi.currentSegment(coords))
            {
                case PathIterator.SEG_CLOSE:
                    buf.append("h\n");
                    break;
                case PathIterator.SEG_MOVETO:
                    _x = (float) coords[0];
                    _y = absY((float) coords[1]);
                    buf.append(formatNumber(_x)).append(" ").append(formatNumber(_y)).append
                            (" m\n");
                    break;
                case PathIterator.SEG_LINETO:
                    float ax = (float) coords[0];
                    float ay = absY((float) coords[1]);
                    buf.append(formatNumber(ax)).append(" ").append(formatNumber(ay)).append(" " +
                            "l\n");
                    _x = ax;
                    _y = ay;
                    break;
                case PathIterator.SEG_QUADTO: // quadratic segment emitted as an equivalent cubic
                    float q2x = (float) coords[0];
                    float q2y = absY((float) coords[1]);
                    float q3x = (float) coords[2];
                    float q3y = absY((float) coords[3]);
                    float c1x = q3x + 2f / 3f * (q2x - q3x);
                    float c1y = q3y + 2f / 3f * (q2y - q3y);
                    float c2x = _x + 2f / 3f * (q2x - _x);
                    float c2y = _y + 2f / 3f * (q2y - _y);
                    buf.append(formatNumber(c2x)).append(" ").append(formatNumber(c2y)).append(" "
                    );
                    buf.append(formatNumber(c1x)).append(" ").append(formatNumber(c1y)).append(" "
                    );
                    buf.append(formatNumber(q3x)).append(" ").append(formatNumber(q3y)).append(" "
                    );
                    buf.append("c\n");
                    _x = q3x;
                    _y = q3y;
                    break;
                case PathIterator.SEG_CUBICTO:
                    float x1 = (float) coords[0];
                    float y1 = absY((float) coords[1]);
                    float x2 = (float) coords[2];
                    float y2 = absY((float) coords[3]);
                    float x3 = (float) coords[4];
                    float y3 = absY((float) coords[5]);
                    buf.append(formatNumber(x1)).append(" ").append(formatNumber(y1)).append(" ");
                    buf.append(formatNumber(x2)).append(" ").append(formatNumber(y2)).append(" ");
                    buf.append(formatNumber(x3)).append(" ").append(formatNumber(y3)).append(" ");
                    buf.append("c\n");
                    _x = x3;
                    _y = y3;
                    break;
            }
            pi.next();
        }
        // The even-odd fill f* is chosen only for a GeneralPath with that rule; other shapes are
        // filled with f.
        if (fill)
        {
            buf.append("f");
            if (shape instanceof GeneralPath && ((GeneralPath) shape).getWindingRule() == GeneralPath.WIND_EVEN_ODD)
            {
                buf.append("*");
            }
            buf.append("\n");
        }
        else
        {
            buf.append("S\n");
        }
        ensureFontsWritten();
        content.append(buf.toString());
        currentPage.setDirty(true);
    }

    /**
     * Strokes a segment after converting both y values; before the flip, a segment whose padded
     * bounding box misses the visible band is skipped. forString is passed through to moveTo and
     * lineTo.
     */
    public final void drawLine(float fromX, float fromY, float toX, float toY, boolean forString)
    {
        fromY = absY(fromY);
        toY = absY(toY);
        if (!yFlipDone)
        {
            Rectangle r2 = new Rectangle(0, contentTop, fitCount * (columns + 1), usableHeight -
                    contentTop);
            Rectangle r1 = new Rectangle((int) fromX, (int) fromY, (int) (
                    toX > fromX ? toX - fromX + 1 : fromX - toX + 1) + 1, (int) (
                    toY > fromY ? toY - fromY + 1 : fromY - toY + 1) + 1);
            if (!r1.intersects(r2))
            {
                return;
            }
        }
        if (graphicsDisabled)
        {
            return;
        }
        moveTo(fromX, fromY, forString);
        lineTo(toX, toY, forString);
    }

    /**
     * With forString the coordinates are written raw; otherwise each is shifted by half the line
     * width and rounded up to four decimals, so with width 1, x 10 becomes 10.5000.
     */
    protected final void moveTo(float x, float y, boolean forString)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (forString)
        {
            sb.append(x).append(" ");
            sb.append(y).append(" m\n");
        }
        else
        {
            BigDecimal formattedX = new BigDecimal(lineWidth / 2f + x);
            BigDecimal formattedY = new BigDecimal(lineWidth / 2f + y);
            sb.append(formattedX.setScale(4, BigDecimal.ROUND_UP).toString()).append(" ");
            sb.append(formattedY.setScale(4, BigDecimal.ROUND_UP).toString()).append(" m\n");
        }
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);

    }

    /**
     * The flag chooses raw or half-width shifted coordinates, as in moveTo; both branches end with
     * a stroke.
     */
    protected final void lineTo(float x, float y, boolean doStroke)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (doStroke)
        {
            sb.append(x).append(" ");
            sb.append(y).append(" l\n");
            sb.append("S\n");
        }
        else
        {
            BigDecimal formattedX = new BigDecimal(lineWidth / 2f + x);
            BigDecimal formattedY = new BigDecimal(lineWidth / 2f + y);
            sb.append(formattedX.setScale(4, BigDecimal.ROUND_UP).toString()).append(" ");
            sb.append(formattedY.setScale(4, BigDecimal.ROUND_UP).toString()).append(" l\n");
            sb.append("S\n");
        }
        ensureFontsWritten();
        content.append(sb.toString());
        currentPage.setDirty(true);

    }

    /**
     * Returns one ExtGState per pair of page and alpha: a match on pageNumber and fill alpha is
     * reused, alpha 255 gets the fixed name /GStateReset, and other values get a name chosen by
     * GStateResource. The page dictionaries list only the states of their own page.
     */
    private String getGStateName(int strokeAlpha)
    {
        if (gStateList == null)
        {
            gStateList = new ArrayList();
        }
        else
        {
            Iterator i = gStateList.iterator();
            while (i.hasNext())
            {
                GStateResource gsr = (GStateResource) i.next();
                if (gsr.getStrokeAlpha() == pageNumber && gsr.getFillAlpha() == strokeAlpha)
                {
                    return gsr.getName();
                }
            }
        }
        GStateResource gsr;
        if (strokeAlpha == 255)
        {
            gsr = new GStateResource("/GStateReset", pageNumber, 255);
        }
        else
        {
            gsr = new GStateResource(null, pageNumber, strokeAlpha);
        }

        gStateList.add(gsr);
        return gsr.getName();
    }

    /**
     * alphaUsed is not set back to false in this class, so after the first translucent colour
     * every opaque setColor also writes the reset state.
     */
    private int alpha = 255;
    private boolean alphaUsed = false;

    /**
     * Sets stroke (RG) and fill (rg) to the same colour, each part divided by 255: (255, 128, 0)
     * gives 1.0 0.5019608 0.0. Colours for strings go to the page buffer and leave defaultColor
     * unchanged; others go into content and become the default that restoreState writes again.
     */
    public final void setColor(Color color, boolean forString)
    {
        if (graphicsDisabled)
        {
            return;
        }
        if (color == null)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (color.getAlpha() < 255)
        {
            alphaUsed = true;
            alpha = color.getAlpha();

            sb.append(getGStateName(alpha)).append(" gs\n");
        }
        else
        {
            if (alphaUsed || alpha != 255)
            {
                alpha = 255;
                sb.append(getGStateName(alpha)).append(" gs\n");
            }
        }
        sb.append((color.getRed() & 0xff) / 255f).append(" ");
        sb.append((color.getGreen() & 0xff) / 255f).append(" ");
        sb.append((color.getBlue() & 0xff) / 255f).append(" ");
        sb.append("RG\n");
        sb.append((color.getRed() & 0xff) / 255f).append(" ");
        sb.append((color.getGreen() & 0xff) / 255f).append(" ");
        sb.append((color.getBlue() & 0xff) / 255f).append(" ");
        sb.append("rg\n");
        if (forString)
        {
            currentPage.buffer.append(sb.toString());
        }
        else
        {
            defaultColor = color;
            content.append(sb.toString());
        }
    }

    /**
     * A negative width writes the current width again without changing it; callers use -1 to
     * restore it after Q.
     */
    public final void setLineWidth(float width)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        if (width >= 0)
        {
            lineWidth = width;
        }
        sb.append(formatNumber(lineWidth)).append(" w\n");
        content.append(sb.toString());
    }

    public final void setLineCapRound()
    {
        if (graphicsDisabled)
        {
            return;
        }
        setLineCap(2);
    }

    public final void setLineCap(int type)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(type).append(" J\n");
        content.append(sb.toString());
    }

    public final void setLineJoin(int type)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(type).append(" j\n");
        content.append(sb.toString());
    }

    /**
     * Dash lengths and phase are truncated to integers: {3.7, 2} with phase 1.5 gives "[3 2] 1 d",
     * and a null pattern gives "[] 1 d" or "[] 0 d", a solid line.
     */
    public final void setDashPattern(float[] pattern, float phase)
    {
        if (graphicsDisabled)
        {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (pattern != null)
        {
            int i = 0;
            while (i < pattern.length)
            {
                sb.append((int) pattern[i]);
                if (i < pattern.length - 1)
                {
                    sb.append(" ");
                }
                i++;
            }
        }
        sb.append("] ");
        sb.append((int) phase).append(" d\n");
        content.append(sb.toString());
    }

    /**
     * Draws the watermark after the page content, so it lies on top, at opacity percent (through
     * an alpha ExtGState). Skipped when graphics are off or the area misses the page. Data URIs
     * are loaded directly; other paths are resolved against src. suppressRemote is set to false
     * around the load and restored afterwards.
     */
    public void drawWatermark(URL src, String watermarkPath, Rectangle area, int opacity, boolean
            onTop)
    {
        if (graphicsDisabled)
        {
            return;
        }
        if (!area.intersects(new Rectangle(0, 0, currentPage.width, currentPage.height)))
        {
            return;
        }
        Image image = null;
        String name = watermarkPath;
        // When findImage already knows this path, image stays null and getImageName below finds
        // the same resource by path.
        if (findImage(watermarkPath, name, image) == null)
        {
            ImageLoader loader = null;
            // The length test makes substring(0, 10) safe.
            if (watermarkPath.length() > 9 && watermarkPath.substring(0, 10).equalsIgnoreCase(
                    "data:image"))
            {
                boolean loadRemote = false;
                boolean save = resourceCache.suppressRemote;
                resourceCache.suppressRemote = loadRemote;
                loader = resourceCache.getImage(watermarkPath, watermarkPath, false, 0, 0);
                resourceCache.suppressRemote = save;
            }
            else
            {
                URL fullURL = null;
                try
                {
                    fullURL = new URL(src, watermarkPath);
                }
                catch (MalformedURLException mfu)
                {
                    System.err.println(new StringBuffer().append("invalid watermark image URL: ")
                            .append(watermarkPath).toString());
                    return;
                }
                boolean loadRemote = false;
                boolean save = resourceCache.suppressRemote;
                resourceCache.suppressRemote = loadRemote;
                loader = resourceCache.getImage(fullURL.toString(), watermarkPath,
                        false, 0, 0);
                resourceCache.suppressRemote = save;
            }
            if (loader == null)
            {
                System.err.println(new StringBuffer().append("can not read watermark image: ")
                        .append(watermarkPath).toString());
                return;
            }
            else
            {
                image = loader.getImage2();
            }
        }
        String wmName = getImageName(image, watermarkPath, watermarkPath, null, null, -1);
        StringBuffer sb = new StringBuffer();
        // Opacity is a percentage: 50 becomes alpha 127. The matrix stretches the unit image over
        // the area, with y counted from the page top in points: area (50, 100, 200, 100) on an
        // 842-point page is drawn from y 642.
        sb.append("q\n").append(getGStateName(opacity * 255 / 100)).append(" gs\n")
                .append(area.width).append(" 0 0 ").append(area.height).append(" ").append
                (area.x).append(" ").append(pageHeight - area.y - area.height).append(" cm\n")
                .append("\t").append(wmName).append(" Do\n").append("Q\n");
        postContent.append(sb.toString());
    }

    /**
     * Registers the image and records its path as the header or footer image, or as the fill
     * image; nothing is drawn here.
     */
    public void drawImage(Image image, int width, int height, boolean header, boolean filled,
            String imgPath)
    {
        if (graphicsDisabled)
        {
            return;
        }
        getImageName(image, imgPath, imgPath, null, null, -1);
        if (header)
        {
            if (filled)
            {
                headerFillImage = imgPath;
            }
            else
            {
                headerImageName = imgPath;
            }
        }
        else
        {
            if (filled)
            {
                footerFillImage = imgPath;
            }
            else
            {
                footerImageName = imgPath;
            }
        }
    }

    public final boolean drawLoadedImage(ImageLoader aImageLoader, int imgX, int imgY, int
            imgWidth, int imgHeight)
    {
        ICC_Profile iccProfile = aImageLoader.getIccProfile();
        if (iccProfile != null)
        {
            // The colour space instance is not kept here.
            new IccColorSpace(iccProfile, aImageLoader.getName());
        }
        boolean res = placeImage(aImageLoader.getImage2(), imgX, imgY, imgWidth, imgHeight, null,
                null, aImageLoader.getName());
        return res;
    }

    /**
     * Draws an image into the flipped content space. When layout is not flowing and the image fits
     * a page, an image starting above the page top is refused, and one crossing usableHeight is
     * refused after lowering two markers. With graphics disabled it returns true as if placed.
     */
    public final boolean placeImage(Image image, int x, int y, int width, int height, Color bgColor
            , ImageObserver observer, String hashName)
    {
        int yPos = absY(y);
        if (!flowing && height <= usableHeight)
        {

            if (yPos < 0)
            {
                return false;
            }
            if (yPos + height >= usableHeight)
            {
                updateLowestBreakTop(yPos);
                updateNextBreakPos(yPos);
                return false;
            }
        }
        if (graphicsDisabled)
        {
            return true;
        }
        ensureFontsWritten();
        // Missing sizes come from the image; a missing height is scaled when the image is wider
        // than the requested width: 400x300 at width 200 gives height 300*200/400 = 150.
        if (height < 0)
        {
            height = image.getHeight(observer);
            if (width > 0)
            {
                int w = image.getWidth(observer);
                if (w > width)
                {
                    height = height * width / w;
                }
            }
        }
        if (width < 0)
        {
            width = image.getWidth(observer);
        }
        if (width < 1 || height < 1)
        {
            return false;
        }
        Rectangle r1 = new Rectangle(x, yPos, width, height);
        // The visible band here starts at yOffset rather than contentTop.
        Rectangle r2 = new Rectangle(0, yOffset, fitCount * (columns + 1), usableHeight);

        if (!r1.intersects(r2))
        {
            return false;
        }
        PD4ML.debug(new StringBuffer().append("dims ").append(width).append(" ").append(height)
                .toString());
        PD4ML.debug(new StringBuffer().append("hash ").append(hashName).toString());
        String name = getImageName(image, hashName, hashName, bgColor, observer, -1);
        StringBuffer sb = new StringBuffer();
        // The negative height with y at the bottom edge undoes the page flip, so the image stands
        // upright: width 100 and height 50 at (10, 20) give "100 0 0 -50 10 70 cm".
        sb.append("q\n").append(width).append(" 0 0 ").append(-height).append(" ").append(x).append
                (" ").append(yPos + height).append(" cm\n").append("\t").append(name).append(" " +
                "Do\n").append("Q\n");
        content.append(sb.toString());
        currentPage.setDirty(true);
        return true;
    }

    /**
     * Draws at the given coordinates without conversion or visibility checks, with a positive
     * height, and does not mark the page dirty.
     */
    public final boolean placeImageNoClip(Image image, int x, int y, int width, int height, Color
            bgColor, ImageObserver observer, String hashName)
    {
        if (width < 1 || height < 1)
        {
            return false;
        }
        PD4ML.debug(new StringBuffer().append("dims ").append(width).append(" ").append(height)
                .toString());
        PD4ML.debug(new StringBuffer().append("hash ").append(hashName).toString());
        String name = getImageName(image, hashName, hashName, bgColor, observer, -1);
        StringBuffer sb = new StringBuffer();
        sb.append("q\n").append(width).append(" 0 0 ").append(height).append(" ").append(x).append
                (" ").append(y).append(" cm\n").append("\t").append(name).append(" Do\n").append
                ("Q\n");
        content.append(sb.toString());
        return true;
    }

    /**
     * Same checks as placeImage, for pre-encoded data: defWidth and defHeight stand in for missing
     * sizes, and the band starts at 0 instead of yOffset.
     */
    public final boolean placeEncodedImage(byte[] encodedData, byte[] maskData, int filterType,
                                            int x, int y, int width, int height, int defWidth,
                                            int defHeight,
                                            String hash, String source, boolean forceRGB)
    {
        int yPos = absY(y);
        if (!flowing && height <= usableHeight)
        {
            if (yPos < 0)
            {
                return false;
            }
            if (yPos + height >= usableHeight)
            {
                updateLowestBreakTop(yPos);
                updateNextBreakPos(yPos);
                return false;
            }
        }
        if (graphicsDisabled)
        {
            return true;
        }
        ensureFontsWritten();
        if (height < 0)
        {
            height = defHeight;
        }
        if (width < 0)
        {
            width = defWidth;
        }
        if (width < 1 || height < 1)
        {
            return false;
        }
        Rectangle r1 = new Rectangle(x, yPos, width, height);
        Rectangle r2 = new Rectangle(0, 0, fitCount * (columns + 1), usableHeight);

        if (!r1.intersects(r2))
        {
            return false;
        }
        PD4ML.debug(new StringBuffer().append("dims ").append(width).append(" ").append(height)
                .toString());
        PD4ML.debug(new StringBuffer().append("hash ").append(source).toString());
        String name = getEncodedImageName(encodedData, maskData, source, hash, defWidth, defHeight,
                forceRGB);
        StringBuffer sb = new StringBuffer();
        sb.append("q\n").append(width).append(" 0 0 ").append(-height).append(" ").append(x).append
                (" ").append(yPos + height).append(" cm\n").append("\t").append(name).append(" " +
                "Do\n").append("Q\n");
        content.append(sb.toString());
        currentPage.setDirty(true);
        return true;
    }

    /**
     * Encoded counterpart of placeImageNoClip: no position checks, raw coordinates, positive
     * height.
     */
    public final boolean placeEncodedImageNoClip(byte[] encodedData, byte[] maskData, int
            filterType, int x, int y,
                                                  int width, int height, int defWidth, int
                                                          defHeight, String hash, String source,
                                                  boolean forceRGB)
    {
        if (width < 1 || height < 1)
        {
            return false;
        }
        PD4ML.debug(new StringBuffer().append("hash ").append(source).toString());
        String name = getEncodedImageName(encodedData, maskData, source, hash, defWidth, defHeight,
                forceRGB);
        StringBuffer sb = new StringBuffer();
        sb.append("q\n").append(width).append(" 0 0 ").append(height).append(" ").append(x).append
                (" ").append(y).append(" cm\n").append("\t").append(name).append(" Do\n").append
                ("Q\n");
        content.append(sb.toString());
        return true;
    }

    /**
     * Fills the rectangle at (x, absY(y)) with a tiling pattern of the image, each tile defWidth x
     * defHeight with its origin at (x + left, absY(y + top)); the pattern is selected in the /PCSp
     * colour space declared in each page's resources.
     */
    public final boolean placeColorSpaceImage(Image image, int x, int y, int left, int top, int
            width, int height, int defWidth, int defHeight, String source)
    {
        if (defWidth < 1 || defHeight < 1)
        {
            return false;
        }
        int pictureX = x + left;
        int pictureY = absY(y + top);
        String imageName = getImageName(image, source, source, null, null, -1);
        String name = getPatternName(imageName, pictureX, pictureY, defWidth, defHeight, source);
        StringBuffer sb = new StringBuffer();
        sb.append("q\n/PCSp cs ").append(name).append(" scn\n").append("q\n").append("\n").append
                (x).
                append(" ").append(absY(y)).append(" ").append(width).append(" ").append(height).
                append(" re f\n").append("Q\n").append("Q\n");
        content.append(sb.toString());
        return true;
    }

    /**
     * Encoded counterpart; it checks width and height instead of the tile size, and keys the
     * pattern by hash instead of source.
     */
    public final boolean placeEncodedColorSpaceImage(byte[] encodedData, byte[] maskData,
                                                      int x, int y, int left, int top,
                                                      int width, int height, int defWidth, int
                                                              defHeight, String hash, String
                                                              source,
                                                      boolean forceRGB)
    {
        if (width < 1 || height < 1)
        {
            return false;
        }
        int pictureX = x + left;
        int pictureY = absY(y + top);
        String imageName = getEncodedImageName(encodedData, maskData, source, hash, defWidth,
                defHeight, forceRGB);
        String name = getPatternName(imageName, pictureX, pictureY, defWidth, defHeight, hash);
        StringBuffer sb = new StringBuffer();
        sb.append("q\n/PCSp cs ").append(name).append(" scn\n").append("q\n").append("\n").append
                (x).
                append(" ").append(absY(y)).append(" ").append(width).append(" ").append(height).
                append(" re f\n").append("Q\n").append("Q\n");
        content.append(sb.toString());
        return true;
    }

    /**
     * Keys the resource by file path, or by its own name when the path is null; a resource already
     * stored under the same key is replaced.
     */
    public final void registerImage(String imageFile, ImageResource imageResource)
    {
        if (imageFile == null)
        {
            imageFile = imageResource.name;
        }
        images.put(imageFile, imageResource);
    }

    /**
     * Reuses an image found by path, hash or image object, otherwise creates "/img" plus the next
     * resource count; either way the image joins the current page's XObjects. The counter is
     * shared with patterns, so names run /img0, /pat1, /img2 and so on.
     */
    private final String getImageName(Image image, String imageFile, String hashName,
                                       Color bgColor,
                                       ImageObserver observer, int pdfQuality)
    {

        ImageResource res = findImage(imageFile, hashName, image);
        if (res == null)
        {
            String name = new StringBuffer().append("/img").append(resourceCount++).toString();
            res = new ImageResource(name, image, imageFile, hashName, bgColor, observer,
                    pdfQuality);
            registerImage(imageFile, res);
        }

        currentPage.addImage(res);
        return res.name;
    }

    /**
     * Creates a new pattern on every call, even for the same image and position.
     */
    private String getPatternName(String imageName, int x, int y, int width, int height, String f)
    {
        String name = new StringBuffer().append("/pat").append(resourceCount++).toString();
        TilingPattern p = new TilingPattern(name, imageName, x, y, width, height, f);
        currentPage.addPattern(p);
        return p.key;
    }

    private final String getEncodedImageName(byte[] encodedData, byte[] maskData, String source,
                                              String hashName,
                                              int width, int height, boolean forceRGB)
    {
        ImageResource res = findImage(source, hashName, (Image) null);
        if (res == null)
        {
            String name = new StringBuffer().append("/img").append(resourceCount++).toString();
            res = new ImageResource(name, encodedData, maskData, source, hashName, width, height,
                    forceRGB);
            registerImage(source, res);
        }
        currentPage.addImage(res);
        return res.name;
    }

    private final void graphicsStateDepth(int inc)
    {
        graphicsStateDepth = graphicsStateDepth + inc;
    }

    private final int getGStateDepth()
    {
        return graphicsStateDepth;
    }

    /**
     * For string rows, checks that the row overlaps the visible band and arms flipPending, so the
     * next setCTM converts its translation once; for other rows it clears both flags, so absY
     * applies offsets again.
     */
    public boolean checkRowVisible(boolean forString, int y, int height)
    {
        if (forString)
        {
            float yPos = absY(y);
            if (yPos - 1f > pendingBreakTop)
            {
                return false;
            }

            Rectangle r1 = new Rectangle(0, (int) yPos, 10, height);
            Rectangle r2 = new Rectangle(0, contentTop, fitCount * (columns + 1), usableHeight -
                    contentTop);

            if (!r1.intersects(r2))
            {
                return false;
            }
            flipPending = true;
        }
        else
        {
            flipPending = false;
            yFlipDone = false;
        }
        return true;
    }

    public final int absY(int y)
    {
        return (int) absY((float) y);
    }

    /**
     * Converts a layout y to the current page: y + yOffset - currentOffset, so with offset 1800, y
     * 1850 gives 50; once the Y flip is done the value is returned unchanged, because the
     * transform already holds the offset.
     */
    public final float absY(float y)
    {
        if (yFlipDone)
        {
            return y;
        }
        return y + yOffset - currentOffset;
    }

    public final void setScrollBottom(int scrollBottom)
    {
        this.scrollBottom = scrollBottom;
    }

    public final int getScrollBottom()
    {
        return scrollBottom;
    }

    /**
     * True while the document extends past the next break: currentOffset 1800 plus break 860 is
     * 2660, which is less than scrollBottom 3000.
     */
    public final boolean needsScroll()
    {
        PD4ML.debug(new StringBuffer().append("# needed scroll: ").append(getNextBreakPos())
                .toString());
        PD4ML.debug(new StringBuffer().append("# current offset: ").append(currentOffset)
                .toString());
        if (currentOffset + getNextBreakPos() >= scrollBottom)
        {
            return false;
        }
        return true;
    }

    public final void setFlowing(boolean flag)
    {
        flowing = flag;
    }

    public final boolean isFlowing()
    {
        return flowing;
    }

    /**
     * A non-null title is also written to the Info dictionary and asks viewers to show it as the
     * window title.
     */
    public final void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Returns at once while the inherited encrypted flag is true, and sets it after storing, so
     * only the first call takes effect.
     */
    public final void setKeywords(String keywords)
    {
        if (encrypted)
        {
            return;
        }
        this.keywords = keywords;
        encrypted = true;
    }


    public void setTtFontName(String ttf)
    {
        this.ttFontName = ttf;
    }

    /**
     * Forced mode, or any non-blank font name, turns TrueType output on.
     */
    public boolean usesTrueTypeFonts()
    {
        return trueTypeForced || (ttFontName != null && ttFontName.trim().length() > 0);
    }

    public String getTtFontName()
    {
        return ttFontName;
    }

    /**
     * Text appended to the prologue of page 1 by beginContentObject.
     */
    private StringBuffer diagnosticInfo;

    public void setDiagnosticInfo(StringBuffer diagnosticInfo)
    {
        this.diagnosticInfo = diagnosticInfo;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    /**
     * A locked scale stops recalcLayout from updating the current page and makes clipToMargins use
     * the full content width instead of the column width.
     */
    public void lockScale()
    {
        scaleLocked = true;
    }

    /**
     * Rows accepted by addLine, used to detect repeats within two rows; addLine drops rows below
     * each new cut, and clearRecentLines empties the list.
     */
    private ArrayList recentLines = new ArrayList();
    /**
     * Set by a flipped addLine; startNextPage then opens a new page even when columns remain, and
     * clears it.
     */
    private boolean pageBreakRequested = false;
    private boolean graphicsDisabled;
    private boolean scaleLocked;
    private int columns;
    private int columnGap;
    private int currentColumn;
    private int columnWidth;
    private boolean embedFonts = true;
    private String printAction;

    private String currentLinkText;
    private String currentLinkUrl;

    public void setPrintAction(String printAction)
    {
        this.printAction = printAction;
    }

    /**
     * Set by importSource: the parsed document, whether imported pages follow the generated ones
     * (it also orders names and outlines), and the source's outline roots.
     */
    private PageSource sourceDocument;
    private boolean prependImport;
    private Vector importPages;

    /**
     * Grows the usable height only; the break markers keep their values.
     */
    public void addToPageHeight(int h)
    {
        usableHeight += h;
    }

    /**
     * Returns the width in points, while getPageHeight returns pageLimit in units.
     */
    public int getPageWidth()
    {
        return pageWidth;
    }

    /**
     * Page height in layout units.
     */
    public int getPageHeight()
    {
        return pageLimit;
    }

    /**
     * Copies pages importFrom..importTo (1-based, from at least 1, with -1 or too large a value
     * meaning the last page) from a parsed document. Each page gets a new object number, and
     * everything it refers to is numbered; with setNamedDest, source pages 2 and 3 and pageNumber
     * 5 go to list positions 5 and 6, otherwise to positions 0 and 1, before the generated pages.
     */
    public void importSource(PageSource source, int importFrom, int importTo,
                              boolean setNamedDest)
    {
        if (source == null)
        {
            return;
        }
        // The source is kept even when the range turns out empty below.
        sourceDocument = source;
        prependImport = setNamedDest;
        int nPages = source.getPageCount();
        int firstPage = Math.max(importFrom, 1);
        if (nPages < firstPage)
        {
            return;
        }
        if (importTo == -1)
        {
            importTo = nPages;
        }
        if (importTo > nPages)
        {
            importTo = nPages;
        }
        if (importTo < firstPage)
        {
            return;
        }
        int pageNo = 0;
        Vector sourcePages = source.getPages();
        Iterator i = sourcePages.iterator();
        while (i.hasNext())
        {
            PageSource.DictionaryObject po = (PageSource.DictionaryObject) i.next();
            if (pageNo + 1 >= firstPage && pageNo + 1 <= importTo)
            {
                writeDictionaryObject(po, true, "page");
                pages.add(setNamedDest ? pageNo - firstPage + 1 + pageNumber : pageNo - firstPage + 1, po);

            }
            pageNo++;
        }

        importPages = source.getOutlineRoots();
    }

    private boolean yFlipDone;
    private boolean flipPending;
    private boolean writingPages;

    /**
     * Gives an imported dictionary an object number and numbers everything it refers to; nothing
     * is written yet. A dictionary that already has a number is left alone, which stops the
     * recursion on shared objects.
     */
    public void writeDictionaryObject(PageSource.DictionaryObject dictionaryObject, boolean
            setNumber, String label)
    {
        if (dictionaryObject == null || dictionaryObject.objectNumber > 0)
        {
            return;
        }
        if (setNumber)
        {
            ObjectRef objectRef = newNamedObject("parsed");
            dictionaryObject.objectNumber = objectRef.number;
        }
        Iterator i = dictionaryObject.entries.keySet().iterator();
        while (i.hasNext())
        {
            Object key = i.next();
            Object obj = dictionaryObject.entries.get(key);
            resolveReference(obj);
        }
    }

    /**
     * Array counterpart of writeDictionaryObject.
     */
    public void writeArrayObject(PageSource.ArrayObject arrayObject, boolean setNumber, String
            labelPrefix)
    {
        if (arrayObject.objectNumber > 0)
        {
            return;
        }

        if (setNumber)
        {
            ObjectRef objectRef = newNamedObject("parsed");
            arrayObject.objectNumber = objectRef.number;
        }

        Iterator i = arrayObject.elements.iterator();
        while (i.hasNext())
        {
            Object obj = i.next();
            resolveReference(obj);
        }
    }

    public int newParsedNumber()
    {
        ObjectRef objectRef = newNamedObject("parsed");
        return objectRef.number;
    }

    /**
     * Renumbers the neighbours of an imported outline item. An unnumbered /First or /Last target
     * becomes a child of this item, and a /Prev or /Next target shares its parent; each new item
     * gets its number before the recursion, so links back to it reuse that number and the
     * recursion ends. /Parent takes the given number, and other references are numbered as in
     * resolveReference.
     */
    private void linkOutlineItem(OutlineItem outlineItem, int parentObjectNumber)
    {
        if (outlineItem.imported == null || outlineItem.imported.written)
        {
            return;
        }
        Iterator i = outlineItem.imported.entries.keySet().iterator();
        while (i.hasNext())
        {
            Object key = i.next();
            Object obj = outlineItem.imported.entries.get(key);
            if (obj instanceof PageSource.ObjectRef)
            {
                if ("/First".equals(key) || "/Last".equals(key) || "/Prev".equals(key) || "/Next"
                        .equals(key))
                {
                    PageSource.ObjectRef ref = (PageSource.ObjectRef) obj;
                    PageSource.PdfParsedObject linkTo = sourceDocument.resolve(ref.refNumber);
                    if (linkTo instanceof PageSource.DictionaryObject)
                    {
                        PageSource.DictionaryObject po = (PageSource.DictionaryObject) linkTo;
                        if (po.objectNumber > 0)
                        {
                            ref.resolvedNumber = po.objectNumber;
                        }
                        else
                        {
                            OutlineItem oi = new OutlineItem(po);
                            ref.resolvedNumber = oi.objectRef.number;
                            po.objectNumber = ref.resolvedNumber;

                            if ("/First".equals(key) || "/Last".equals(key))
                            {
                                oi.parent = outlineItem;
                                if (outlineItem.children == null)
                                {
                                    outlineItem.children = new ArrayList();
                                }
                                outlineItem.children.add(oi);
                            }
                            else
                            {
                                oi.parent = outlineItem.parent;
                            }

                            linkOutlineItem(oi, outlineItem.objectRef.number);
                            // Each newly created item is written as soon as its own links are
                            // resolved.
                            oi.writeOutline(oi.parent.objectRef.number, null);
                        }
                    }
                }
                else if ("/Parent".equals(key))
                {
                    ((PageSource.ObjectRef) obj).resolvedNumber = parentObjectNumber;
                }
                else
                {
                    PageSource.ObjectRef ref = (PageSource.ObjectRef) obj;
                    PageSource.PdfParsedObject linkTo = sourceDocument.resolve(ref.refNumber);
                    if (linkTo instanceof PageSource.DictionaryObject)
                    {
                        PageSource.DictionaryObject linkToDict = (PageSource.DictionaryObject)
                                linkTo;
                        this.writeDictionaryObject(linkToDict, true, new StringBuffer().append
                                ("dict ").append(ref.refNumber).toString());
                        ref.resolvedNumber = linkToDict.objectNumber;
                    }
                    if (linkTo instanceof PageSource.PdfParsedStream)
                    {
                        PageSource.PdfParsedStream linkToDict = (PageSource.PdfParsedStream) linkTo;
                        this.writeDictionaryObject(linkToDict.dictionary, true, new StringBuffer()
                                .append("stream ").append(ref.refNumber).toString());
                        ref.resolvedNumber = linkToDict.dictionary.objectNumber;
                    }
                    if (linkTo instanceof PageSource.IntegerObject)
                    {
                        ref.resolvedNumber = this.newParsedNumber();
                        ((PageSource.IntegerObject) linkTo).objectNumber = ref.resolvedNumber;
                    }
                    if (linkTo instanceof PageSource.ArrayObject)
                    {
                        this.writeArrayObject((PageSource.ArrayObject) linkTo, true, new
                                StringBuffer().append("stream ").append(ref.refNumber).toString());
                        ref.resolvedNumber = ((PageSource.ArrayObject) linkTo).objectNumber;
                    }
                }
            }
            else if (obj instanceof PageSource.DictionaryObject)
            {
                this.writeDictionaryObject((PageSource.DictionaryObject) obj, false, null);
            }
            else if (obj instanceof PageSource.ArrayObject)
            {
                PageSource.ArrayObject arrayObject = (PageSource.ArrayObject) obj;
                Iterator arrayIterator = arrayObject.elements.iterator();
                while (arrayIterator.hasNext())
                {
                    Object arrayEntry = arrayIterator.next();
                    resolveReference(arrayEntry);
                }
            }
        }
    }

    /**
     * Maps a parsed reference to an object number in this file: dictionaries and streams through
     * writeDictionaryObject (a stream's dictionary carries the number), integers get a fresh
     * number, arrays go through writeArrayObject; inline dictionaries and arrays are walked.
     * Writing happens later through writeDictionary and writeObject.
     */
    private void resolveReference(Object obj)
    {
        if (obj == null)
        {
            return;
        }
        if (obj instanceof PageSource.ObjectRef)
        {
            PageSource.ObjectRef ref = (PageSource.ObjectRef) obj;
            PageSource.PdfParsedObject linkTo = sourceDocument.resolve(ref.refNumber);
            if (linkTo instanceof PageSource.DictionaryObject)
            {
                PageSource.DictionaryObject linkToDict = (PageSource.DictionaryObject) linkTo;
                this.writeDictionaryObject(linkToDict, true, new StringBuffer().append("dict ")
                        .append(ref.refNumber).toString());
                ref.resolvedNumber = linkToDict.objectNumber;
            }
            if (linkTo instanceof PageSource.PdfParsedStream)
            {
                PageSource.PdfParsedStream linkToDict = (PageSource.PdfParsedStream) linkTo;
                this.writeDictionaryObject(linkToDict.dictionary, true, new StringBuffer().append
                        ("stream ").append(ref.refNumber).toString());
                ref.resolvedNumber = linkToDict.dictionary.objectNumber;
            }
            if (linkTo instanceof PageSource.IntegerObject)
            {
                ref.resolvedNumber = this.newParsedNumber();
                ((PageSource.IntegerObject) linkTo).objectNumber = ref.resolvedNumber;
            }
            if (linkTo instanceof PageSource.ArrayObject)
            {
                this.writeArrayObject((PageSource.ArrayObject) linkTo, true, new StringBuffer()
                        .append("stream ").append(ref.refNumber).toString());
                ref.resolvedNumber = ((PageSource.ArrayObject) linkTo).objectNumber;
            }
        }
        if (obj instanceof PageSource.DictionaryObject)
        {
            this.writeDictionaryObject((PageSource.DictionaryObject) obj, false, null);
        }
        if (obj instanceof PageSource.ArrayObject)
        {
            PageSource.ArrayObject arrayObject = (PageSource.ArrayObject) obj;
            Iterator arrayIterator = arrayObject.elements.iterator();
            while (arrayIterator.hasNext())
            {
                Object arrayEntry = arrayIterator.next();
                resolveReference(arrayEntry);
            }
        }
    }

    /**
     * Writes an imported dictionary and then, through walkEntries, every object it refers to, so
     * parents come before children. A dictionary already written with a number is skipped, and so
     * is everything without a source document.
     */
    private void writeDictionary(PageSource.DictionaryObject dictionaryObject,
                                  boolean writeDictionary, int dictionaryObjectNumber)
    {
        if (sourceDocument == null)
        {
            return;
        }
        if (dictionaryObject.written && dictionaryObject.objectNumber > 0)
        {
            return;
        }
        if (writeDictionary)
        {
            findObject(dictionaryObject.objectNumber).resetCipherState();
            // With encryption, name objects inside the dictionary are encrypted in place under its
            // object number before it is turned into text.
            if (compression > 0 && cipher != null)
            {
                Iterator i = dictionaryObject.entries.keySet().iterator();
                while (i.hasNext())
                {
                    Object key = i.next();
                    Object obj = dictionaryObject.entries.get(key);
                    encryptObject(obj, dictionaryObject.objectNumber);
                }
            }
            StringBuffer ds = new StringBuffer();
            ds.append(dictionaryObject.objectNumber);
            ds.append(" 0 obj\n");
            ds.append(dictionaryObject.toPdfString(dictionaryObjectNumber));
            ds.append('\n');
            ds.append("endobj\n");
            write(ds.toString());
            dictionaryObject.written = true;
        }
        walkEntries(dictionaryObject);
    }

    private void walkEntries(PageSource.DictionaryObject dictionaryObject)
    {
        if (dictionaryObject == null)
        {
            return;
        }
        Iterator i = dictionaryObject.entries.keySet().iterator();
        while (i.hasNext())
        {
            Object key = i.next();
            Object obj = dictionaryObject.entries.get(key);
            writeObject(obj);
        }
    }

    /**
     * Walks inline dictionaries and arrays and encrypts the raw bytes of each name object,
     * restarting the cipher with the enclosing object's number for each one.
     */
    private void encryptObject(Object obj, int dictionaryObjectNumber)
    {
        if (obj instanceof PageSource.DictionaryObject)
        {
            Iterator i = ((PageSource.DictionaryObject) obj).entries.keySet().iterator();
            while (i.hasNext())
            {
                Object key = i.next();
                encryptObject(((PageSource.DictionaryObject) obj).entries.get(key),
                        dictionaryObjectNumber);
            }
        }
        if (obj instanceof PageSource.ArrayObject)
        {
            Iterator i = ((PageSource.ArrayObject) obj).elements.iterator();
            while (i.hasNext())
            {
                Object obj2 = i.next();
                encryptObject(obj2, dictionaryObjectNumber);
            }
        }
        if (obj instanceof PageSource.NameObject)
        {
            PageSource.NameObject nameObject = (PageSource.NameObject) obj;
            nameObject.written = true;
            cipher.init(dictionaryObjectNumber);
            cipher.crypt(nameObject.rawBytes, nameObject.rawBytes);
            return;
        }
    }

    /**
     * Writes an imported stream, encrypted in place with encryption on, then the objects its
     * dictionary refers to; empty data is followed straight by endstream.
     */
    private void writeParsedStream(PageSource.PdfParsedStream streamObject)
    {
        if (sourceDocument == null)
        {
            return;
        }
        if (streamObject.dictionary.written && streamObject.dictionary.objectNumber > 0)
        {
            return;
        }
        findObject(streamObject.dictionary.objectNumber).resetCipherState();
        StringBuffer ds = new StringBuffer();
        ds.append(streamObject.dictionary.objectNumber);
        ds.append(" 0 obj\n");
        ds.append(streamObject.dictionary.toString());
        ds.append('\n');
        ds.append("stream\n");
        write(ds.toString());
        if (streamObject.data.length > 0)
        {
            flush();
            if (compression > 0 && cipher != null)
            {
                cipher.init(streamObject.dictionary.objectNumber);
                cipher.crypt(streamObject.data, streamObject.data);

                writeBytes(streamObject.data, 0, streamObject.data.length);
            }
            else
            {
                writeBytes(streamObject.data, 0, streamObject.data.length);
            }


            write("\nendstream\nendobj\n");
        }
        else
        {
            write("endstream\nendobj\n");
        }
        streamObject.dictionary.written = true;
        Iterator i = streamObject.dictionary.entries.keySet().iterator();
        while (i.hasNext())
        {
            Object key = i.next();
            Object obj = streamObject.dictionary.entries.get(key);
            writeObject(obj);
        }
    }

    /**
     * Writes an imported integer as its own indirect object under the number resolveReference gave
     * it.
     */
    private void writeIntegerObject(PageSource.IntegerObject integerObject)
    {
        if (sourceDocument == null)
        {
            return;
        }
        findObject(integerObject.objectNumber).resetCipherState();
        StringBuffer is = new StringBuffer();
        is.append(integerObject.objectNumber);
        is.append(" 0 obj\n");
        is.append(integerObject.value);
        is.append("\nendobj\n");
        write(is.toString());
        integerObject.written = true;
    }

    /**
     * Writes an imported array under its number, then the objects its elements refer to.
     */
    private void writeArray(PageSource.ArrayObject arrayObject)
    {
        if (sourceDocument == null)
        {
            return;
        }
        ObjectRef objectRef = findObject(arrayObject.objectNumber);
        if (objectRef == null)
        {
            objectRef = newObject();
        }
        objectRef.resetCipherState();
        StringBuffer as = new StringBuffer();
        as.append(arrayObject.objectNumber);
        as.append(" 0 obj\n");
        as.append(arrayObject.toString());
        as.append("\nendobj\n");
        write(as.toString());
        arrayObject.written = true;
        Iterator i = arrayObject.elements.iterator();
        while (i.hasNext())
        {
            Object obj = i.next();
            writeObject(obj);
        }
    }

    /**
     * Writes the target of a reference according to its type; a referenced dictionary marked
     * inlined is not written as a separate object. Inline dictionaries and arrays are walked for
     * the references they hold.
     */
    private void writeObject(Object obj)
    {
        if (obj instanceof PageSource.ObjectRef)
        {
            PageSource.ObjectRef ref = (PageSource.ObjectRef) obj;
            PageSource.PdfParsedObject linkTo = sourceDocument.resolve(ref.refNumber);
            if (linkTo instanceof PageSource.DictionaryObject)
            {
                PageSource.DictionaryObject pageObject = (PageSource.DictionaryObject) linkTo;

                if (!pageObject.inlined)
                {
                    writeDictionary(pageObject, true, -1);
                }
            }
            if (linkTo instanceof PageSource.PdfParsedStream)
            {
                PageSource.PdfParsedStream streamObject = (PageSource.PdfParsedStream) linkTo;
                writeParsedStream(streamObject);
            }
            if (linkTo instanceof PageSource.IntegerObject)
            {
                PageSource.IntegerObject pageObject = (PageSource.IntegerObject) linkTo;
                writeIntegerObject(pageObject);
            }
            if (linkTo instanceof PageSource.ArrayObject)
            {
                PageSource.ArrayObject pageObject = (PageSource.ArrayObject) linkTo;
                writeArray(pageObject);
            }
        }
        if (obj instanceof PageSource.DictionaryObject)
        {

            this.writeDictionary((PageSource.DictionaryObject) obj, false, -1);
        }
        if (obj instanceof PageSource.ArrayObject)
        {
            PageSource.ArrayObject arrayObject = (PageSource.ArrayObject) obj;
            Iterator i = arrayObject.elements.iterator();
            while (i.hasNext())
            {
                Object subObj = i.next();
                writeObject(subObj);
            }
        }
    }



    private int placeholderCount = 0;

    /**
     * Writes a marker comment line into content and returns its number; endPlaceholder later
     * replaces the marker with the operators collected between beginPlaceholder and
     * endPlaceholder.
     */
    public int newPlaceholder()
    {
        placeholderCount++;
        String t = new StringBuffer().append("\n%% $[placeholder").
                append(placeholderCount).append("]\n").toString();
        content.append(t);

        return placeholderCount;
    }

    /**
     * Holds the outer content buffers while placeholder operators are collected, so placeholders
     * can nest.
     */
    private Stack bufferStack = new Stack();

    public void setPaint(Paint paint)
    {
    }

    /**
     * Later drawing goes to a fresh buffer until endPlaceholder restores the outer one.
     */
    public void beginPlaceholder(int id)
    {
        bufferStack.push(content);
        content = new StringBuffer();
    }

    /**
     * Puts the collected operators where the marker was: with content "A" + marker + "B" and
     * collected "X", the result is "AXB", since the marker includes its newlines. When the marker
     * is not found, the collected operators are dropped.
     */
    public void endPlaceholder(int id)
    {
        String t = new StringBuffer().append("\n%% $[placeholder").
                append(id).append("]\n").toString();
        int pos = -1;
        StringBuffer plc = content;
        if (bufferStack.size() > 0)
        {
            content = (StringBuffer) bufferStack.pop();
        }
        // StringBuffer.indexOf and append(StringBuffer) first appeared in Java 1.4, so older
        // runtimes go through toString().
        if (PD4Device.isVersionOlder14())
        {
            pos = content.toString().indexOf(t);
        }
        else
        {
            pos = content.indexOf(t);
        }

        if (pos >= 0)
        {
            if (pos + t.length() == content.length())
            {
                content.delete(pos, pos + t.length());
                if (PD4Device.isVersionOlder14())
                {
                    content.append(plc.toString());
                }
                else
                {
                    content.append(plc);
                }

            }
            else
            {
                content.replace(pos, pos + t.length(), plc.toString());
            }
        }

    }

    private int unusedCount = 0;

}
