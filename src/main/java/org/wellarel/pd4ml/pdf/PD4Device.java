/*
 * Adapts the Graphics2D drawing calls of a layout engine to a StringUtil writer that builds the
 * document on an OutputStream, passing coordinates, colours, fonts, strokes, transforms and images
 * through largely unchanged. Each device keeps its own copies of colour, font, clip bounds,
 * origin, stroke and transform so the getters can answer, while the writer receives every change.
 * Clones made by create share the master's writer and stream; only the master's dispose closes
 * them, writer first, and a clone's dispose moves the writer back by the translation the clone
 * added. Page flow runs through startNewPage, pageBreak and the offset methods, which read the
 * writer's current offset back into the clip bounds.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.wellarel.cache.ResourceCache;
import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.pd4ml.PD4PageMark;
import org.wellarel.pd4ml.pdf.parser.PageSource;

/**
 * Class that replaces AWT Graphics object to generate PDF output.
 * Partial implementation of the Graphics, Graphics2D interface, very limited clipping function for images.
 */

public class PD4Device extends Graphics2D implements RtfOptions {

    /**
     * Every diagnostic message in the class goes here; the body is empty, so messages are dropped
     * and the calls cost only the building of their strings.
     */
    protected static void log(String message) {
    }

    /**
     * Stream the writer writes to; clones hold the same object, and only a device with shared
     * false closes it in dispose.
     */
    private OutputStream outputStream = null;
    private Component component = null; // not set
    /**
     * Handed to every clone by reference, so line settings, translations and drawing sent through
     * any clone land on this same writer.
     */
    private StringUtil writer = null; // writes the PDF content
    private Color color = Color.white; // default color is white
    private Font font = new Font("Helvetica", Font.PLAIN, 12); // initial font is Helvetica, non-bold, 12 pt
    /**
     * Last clip rectangle in user-space units; null only after setClip(null). A clone starts with
     * the master's very Rectangle object, so setActualDocumentHeight, which edits the height in
     * place, changes both until one of them assigns a new rectangle.
     */
    private Rectangle clipBounds;
    /**
     * Each device owns its own Point, but only translate(int, int) moves it. The writer it mirrors
     * is shared, so a clone takes its own moves off the writer again when it is disposed.
     */
    private Point origin = new Point(0, 0);
    private Point cloneOrigin = null; // a clone's origin when it was made
    /**
     * Width stored by the constructor, setUserSpaceWidth and pageBreak with a positive width; the
     * clip rectangles built here use it, while getUserSpaceWidth() asks the writer instead.
     */
    private int userSpaceWidth = 0;
    /**
     * Stroke state mirrored for getStroke; a clone starts from these defaults rather than the
     * master's values, because the clone constructor does not copy them.
     */
    private float strokeWidth = 1f;
    private int strokeCap = BasicStroke.CAP_SQUARE;
    private int strokeJoin = BasicStroke.JOIN_BEVEL;
    private float[] dashArray = null;
    private float dashPhase = 0f;

    /**
     * Set by clipRect to the requested width; read only by drawImage(Image, int, int,
     * ImageObserver), which scales images to it when background scaling is on.
     */
    private int clipWidth = -1; // negative value means unused
    private int backgroundScale = -1; // 0 - no scaling, 1 - scale background images to the clip width,
    // -1 :- undefined yet
    private boolean idle = false;
    private boolean shared = false; // true for clones that use the master's writer and stream

    /**
     * Same as the full constructor with forceLazyMode false.
     */
    public PD4Device(OutputStream outputStream, Dimension dimForPaper, Insets insetsForPage, Insets insetsForPaper,
                     int userSpaceWidth, int userSpaceHeight, Properties props, int currentOffset, boolean createAllInstances) {
        this(outputStream, dimForPaper, insetsForPage, insetsForPaper, userSpaceWidth, userSpaceHeight, props,
                currentOffset, createAllInstances, false);
    }

    /**
     * @param insetsForPaper - Desired insets between edges of a printable area and a paper edge.
     */
    public PD4Device(OutputStream outputStream, Dimension dimForPaper, Insets insetsForPage, Insets insetsForPaper,
                     int userSpaceWidth, int userSpaceHeight, Properties props, int currentOffset, boolean createAllInstances,
                     boolean forceLazyMode) {

        log("new graphics device");
        this.outputStream = outputStream;
        // A null stream falls back to System.err, so the writer is always built with a stream.
        if (outputStream == null) {
            this.outputStream = System.err;
        }
        // The writer is built from the page geometry before any setter runs on it; afterwards the
        // width in user-space units, the paper insets and the page insets are applied, then line
        // cap square and line width -1, the same pair the clone constructor sends.
        this.writer = new StringUtil(this.outputStream, createAllInstances, dimForPaper, insetsForPaper, props,
                userSpaceHeight, currentOffset, forceLazyMode);
        this.writer.setScaleUnits(userSpaceWidth);
        this.writer.setMargins(insetsForPaper);
        this.writer.applyMargins(insetsForPage);
        this.writer.setLineCap(BasicStroke.CAP_SQUARE);
        this.writer.setLineWidth(-1);

        this.idle = createAllInstances;
        this.userSpaceWidth = userSpaceWidth;
        // The initial clip covers the full user-space width and the writer's page height, starting
        // at y 0.
        this.clipBounds = new Rectangle(0, 0, this.userSpaceWidth, this.writer.getPageHeight());
    }

    /**
     * Copies font, colour and component and takes a private copy of the origin, remembering it in
     * cloneOrigin so dispose can undo later translations; the writer, stream and clip Rectangle
     * are the master's own objects, and shared keeps dispose from closing them.
     */
    protected PD4Device(PD4Device master) {
        this.font = master.getFont();
        this.color = master.getColor();
        this.origin = new Point(master.origin);
        this.cloneOrigin = new Point(master.origin);
        this.outputStream = master.outputStream;
        this.component = master.component;
        this.writer = master.writer;
        this.idle = master.isIdle();
        this.shared = true;
        log("graphics device cloned");
        this.userSpaceWidth = master.userSpaceWidth;
        this.clipBounds = master.clipBounds;
        // These go to the shared writer, so they also reset line cap and width for drawing done
        // through the master afterwards, while the master's stroke fields keep their old values.
        this.writer.setLineCap(BasicStroke.CAP_SQUARE);
        this.writer.setLineWidth(-1);
    }

    public boolean isIdle() {
        return this.idle;
    }

    /**
     * Both scale queries are answered by the writer: with no argument from its base scale, with a
     * width from its page scale for that width.
     */
    public double getScaleFactor() {
        return this.writer.computeBaseScale();
    }

    public double getScaleFactor(int currentWidth) {
        return this.writer.getPageScale(currentWidth);
    }

    /**
     * Updates the writer's scale units and the stored width, and resets the clip to the full page
     * at y 0, dropping any clip set before.
     */
    public void setUserSpaceWidth(int width) {
        this.writer.setScaleUnits(width);
        this.userSpaceWidth = width;
        this.clipBounds = new Rectangle(0, 0, this.userSpaceWidth, this.writer.getPageHeight());
    }

    public void setPageInsets(Insets insets) {
        this.writer.applyMargins(insets);
    }

    public int getUserSpaceHeight() {
        return this.writer.getUsableHeight();
    }

    /**
     * Answered by the writer's getFitCount, not by the userSpaceWidth field that setUserSpaceWidth
     * and pageBreak store.
     */
    public int getUserSpaceWidth() {
        return this.writer.getFitCount();
    }

    public int getUserSpaceWidth(int height) {
        return this.writer.getPageFitCount(height);
    }

    public int computeWidthByHeight(int desiredHeight) {
        return this.writer.getRowHeight(desiredHeight);
    }

    public Graphics create() {
        log("create graphics clone");
        return new PD4Device(this);
    }

    /**
     * Clips the clone before translating it, so the clip uses the caller's coordinates. Example:
     * create(10, 20, 100, 50) clips the clone to (10, 20, 100, 50), records 100 as its clip width,
     * and moves the clone and the shared writer by (10, 20), which the clone's dispose moves back.
     */
    public Graphics create(int x, int y, int width, int height) {
        log("create graphics clone (clipped) " + x + " " + y);
        Graphics graphics = this.create();
        graphics.clipRect(x, y, width, height);
        graphics.translate(x, y);
        return graphics;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * Null is not filtered out: it is stored, so getColor and toString report null, and it is
     * passed to the writer unchanged.
     */
    public void setColor(Color color) {
        log("color changed to: " + (color != null ? color.toString() : "null"));
        // The colour is kept for getColor and also sent to the writer.
        this.color = color;
        this.writer.setColor(color, false);
    }

    public final void interpolateImages(boolean enable) {
        this.writer.setCompressImages(enable);
    }

    public final void setAuthorName(String name) {
        this.writer.setAuthor(name);
    }

    public final void setDocumentTitle(String title) {
        this.writer.setTitle(title);
    }

    public void setPaintMode() {
        log("NOT IMPLEMENTED: set default paint mode");
    }

    public void setXORMode(Color c1) {
        log("NOT IMPLEMENTED: attempt to set XOR mode");
    }

    public Font getFont() {
        log("font request");
        return this.font;
    }

    /**
     * A null font is ignored, leaving both the stored font and the writer unchanged.
     */
    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
            log("set font to: " + font.toString());
            this.writer.setFont(font);
        }
    }

    /**
     * Only the writer learns about this font; the stored Font is untouched, so getFont and
     * toString still report the last Font given to setFont(Font).
     */
    public void setFont(FallbackFontMetrics font) {
        if (font != null) {
            log("set font face to: " + font.getFamilyName());
            this.writer.setFont(font);
        }
    }

    /**
     * Metrics come from the default AWT toolkit for the given font and do not consult the writer
     * or the stored font.
     */
    public FontMetrics getFontMetrics(Font font) {
        return Toolkit.getDefaultToolkit().getFontMetrics(font);
    }

    public Rectangle getClipBounds() {
        log("clip bounds request 2");
        // Null only after setClip(null); callers must handle a null result.
        if (this.clipBounds == null) {
            log("clip rectangle is null");
            return null;
        }
        // When the stored height exceeds the user-space width, the clip is rebuilt at the writer's
        // current offset with the full width and usable height, and kept for later calls. Example:
        // after unsetClipRect the height is Integer.MAX_VALUE, so with width 600, current offset
        // 1200 and usable height 800 the next call stores and returns (0, 1200, 600, 800).
        if (this.clipBounds.height > this.userSpaceWidth) {
            // translate to page content coords
            this.clipBounds = new Rectangle(0, this.writer.getCurrentOffset(), this.userSpaceWidth,
                    this.getUserSpaceHeight());
        }
        log("return " + this.clipBounds.toString());
        return this.clipBounds;
    }

    public void setClip(int x, int y, int width, int height) {
        log("set clip " + x + " " + y + " " + width + " " + height);
        // A clip whose top, as converted by the writer's absY, is not above the usable height
        // becomes a zero-size rectangle at (x, y). Example: if absY(y) is 900 and the usable
        // height 800, the stored rectangle is (x, y, 0, 0).
        if (this.writer.absY(y) < this.writer.getUsableHeight()) {
            this.clipBounds = new Rectangle(x, y, width, height);
        } else {
            this.clipBounds = new Rectangle(x, y, 0, 0);
        }
        // Whichever rectangle was stored, zero-size included, is passed to the writer's drawRect.
        this.writer.drawRect(this.clipBounds);
    }

    /**
     * The shape must be a Rectangle, since it is cast for the writer; any other shape throws
     * ClassCastException after clipBounds has already been updated.
     */
    public void setClipArea(Shape shape) {
        this.clipBounds = shape.getBounds();
        this.writer.drawRect((Rectangle) shape);
    }

    /**
     * Null clears the stored bounds, so getClipBounds then returns null; the shape, null included,
     * still goes to the writer's drawShape.
     */
    public void setClip(Shape shape) {
        if (shape == null) {
            this.clipBounds = null;
        } else {
            this.clipBounds = shape.getBounds();
        }
        this.writer.drawShape(shape);
    }

    /**
     * Does not read clipBounds: the result is a rectangle at (0, 0) with the writer's fit width
     * and the larger of the usable height and the page height. Example: usable height 800 and page
     * height 1000 give height 1000.
     */
    public Shape getClip() {
        log("get clip shape");
        return new Rectangle(0, 0, this.getUserSpaceWidth(), (this.getUserSpaceHeight() > this.writer.getPageHeight()) ? this
                .getUserSpaceHeight() : this.writer.getPageHeight());
    }

    /**
     * Stores the caller's Rectangle object itself and does not tell the writer, unlike setClip.
     */
    public void setClipRect(Rectangle clip) {
        log("set clip rectangle 2");
        this.clipBounds = clip;
    }

    public void unsetClipRect() {
        log("unset clip rectangle");
        // Height Integer.MAX_VALUE leaves the clip open below the current offset; because that
        // height exceeds the width, getClipBounds later swaps it for a page-sized rectangle.
        this.clipBounds = new Rectangle(0, this.writer.getCurrentOffset(), this.userSpaceWidth, Integer.MAX_VALUE);
        // setClip(Shape) replaces the field with a bounds copy of this rectangle and sends the
        // rectangle to the writer's drawShape.
        this.setClip(this.clipBounds);
    }

    /**
     * Records the width for image scaling, then replaces the clip through setClip, which may
     * reduce it to zero size as described there.
     */
    public void clipRect(int x, int y, int width, int height) {
        log("set clip rectangle 1");
        this.clipWidth = width;
        this.setClip(x, y, width, height);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        log("NOT IMPLEMENTED: draw polyline");
    }

    public boolean probe(int x, int y) {
        return this.writer.isRectVisible(x, y);
    }

    /**
     * Only the destination corner dx1, dy1 reaches the writer, with -1 for width and height. The
     * image's hash code, as a decimal string, fills the name position, as in every overload here
     * that takes no name; a null image throws NullPointerException there.
     */
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        log("draw image");
        this.writer.placeImage(image, dx1, dy1, -1, -1, null, observer, "" + image.hashCode());
        return true;
    }

    /**
     * As the overload above, with the background colour also passed to the writer.
     */
    public boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             Color bgcolor, ImageObserver observer) {
        log("draw image with bgcolor");
        this.writer.placeImage(image, dx1, dy1, -1, -1, bgcolor, observer, "" + image.hashCode());
        return true;
    }

    /**
     * saveContext and restoreContext go straight to the writer's saveState and restoreState;
     * nothing held on this device, such as colour, font, clip or origin, is saved or restored with
     * them.
     */
    public void saveContext() {
        this.writer.saveState();
    }

    public void restoreContext() {
        this.writer.restoreState();
    }

    public void translate(int x, int y) {
        log("translate params to origin " + x + " " + y);
        // The local origin and the shared writer are both moved, so the writer's translation stays
        // in step with this device's origin; a clone's dispose moves the writer back.
        this.origin.translate(x, y);
        this.writer.translate(x, y);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        log("NOT IMPLEMENTED: copy area");
    }

    /**
     * The int form sends false as the last writer argument, while draw(Shape) sends true for
     * Line2D shapes.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        log("draw line " + x1 + " " + y1 + " " + x2 + " " + y2);
        this.writer.drawLine(x1, y1, x2, y2, false);
    }

    public void fillRect(int x, int y, int width, int height) {
        log("fill rect");
        this.writer.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        log("draw rect at " + x + " " + y);
        this.writer.drawFrame(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) {
        log("NOT IMPLEMENTED: clear rect");
    }

    /**
     * The six ints pass through in order with false for an outline; fillRoundRect sends the same
     * values with true.
     */
    public void drawRoundRect(int x1, int y1, int x2, int y2, int x3, int y3) {
        log("draw round rect at " + x1 + " " + y1);
        this.writer.drawRoundedRect(x1, y1, x2, y2, x3, y3, false);
    }

    public void fillRoundRect(int x1, int y1, int x2, int y2, int x3, int y3) {
        log("fill round rect at " + x1 + " " + y1);
        this.writer.drawRoundedRect(x1, y1, x2, y2, x3, y3, true);
    }

    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        log("NOT IMPLEMENTED: draw 3D rect");
    }

    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        log("NOT IMPLEMENTED: fill 3D rect");
    }

    /**
     * drawOval and fillOval share the writer's drawEllipse, told apart only by the last argument.
     */
    public void drawOval(int x, int y, int width, int height) {
        log("draw oval");
        this.writer.drawEllipse(x, y, width, height, false);
    }

    public void fillOval(int x, int y, int width, int height) {
        log("fill oval");
        this.writer.drawEllipse(x, y, width, height, true);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        log("NOT IMPLEMENTED: draw arc");
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        log("NOT IMPLEMENTED: fill arc");
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        log("NOT IMPLEMENTED: draw poly");
    }

    public void drawPolygon(Polygon p) {
        log("NOT IMPLEMENTED: draw poly");
    }

    /**
     * Forwards the arrays and count to the writer's drawPolygon; this device does not check the
     * array lengths against nPoints.
     */
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        this.writer.drawPolygon(xPoints, yPoints, nPoints);
    }

    public void fillPolygon(Polygon p) {
        log("NOT IMPLEMENTED: fill poly");
    }

    /**
     * Float coordinates pass to the writer as given; the int overload and drawChars use the same
     * writeText call with false.
     */
    public void drawString(String str, float x, float y) {
        log("draw string [" + str + "] (float coords)" + y);
        this.writer.writeText(x, y, str, false);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        log("NOT IMPLEMENTED: draw string");
    }

    /**
     * The characters from offset for length become a String, so an offset or length outside the
     * array throws StringIndexOutOfBoundsException before anything is written.
     */
    public void drawChars(char[] data, int offset, int length, int x, int y) {
        String str = new String(data, offset, length); // used for logging only
        this.writer.writeText(x, y, new String(data, offset, length), false);
        log("draw chars [" + str + "] " + y);
    }

    /**
     * Two bookmark forms: this one forwards page number, name and title to addNamedDest, the
     * int-level form forwards page, nesting level, name and y position to addOutlineChild.
     */
    public void addBookmark(int pageno, String name, String title) {
        this.writer.addNamedDest(pageno, name, title);
    }

    public void addDestination(int pageno, String name) {
        this.writer.addDestination(pageno, name);
    }

    public void addBookmark(int pageno, int level, String name, int y) {
        this.writer.addOutlineChild(pageno, level, name, y);
    }

    public void addHyperlink(Rectangle r, String name, URL url, String content) {
        this.writer.addLinkAnnotation(r, name, url, content);
    }

    public void addAnnotation(Rectangle r, String content) {
        this.writer.addAnnotation(r, content);
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        log("NOT IMPLEMENTED: draw bytes");
    }

    public boolean drawImage(Image image, int x, int y, ImageObserver observer) {
        log("draw image #1");
        // The scaling flag is worked out on the first call and cached for this device only; a
        // clone starts at -1 again and reads the property itself.
        if (this.backgroundScale < 0) {
            String scaleAtt = null;
            // A SecurityException or any other Throwable from reading the property is swallowed
            // and counts as the property being absent.
            try {
                scaleAtt = System.getProperty("pd4ml.scale.background.images");
            } catch (Throwable e) {
            }
            // Any non-empty value turns scaling on, whatever it says, for example no.
            if (scaleAtt != null && scaleAtt.length() != 0) {
                this.backgroundScale = 1;
            } else {
                this.backgroundScale = 0;
            }
        }

        // Scaling needs both an earlier clipRect with a positive width and the property. Example:
        // after clipRect(0, 0, 400, 300) with the property set, the image goes to the writer with
        // width 400 and height -1; otherwise both sizes are -1.
        if (this.clipWidth > 0 && this.backgroundScale > 0) {
            // scale the image to the clip width
            this.writer.placeImage(image, x, y, this.clipWidth, -1, null, observer, "" + image.hashCode());
        } else {
            this.writer.placeImage(image, x, y, -1, -1, null, observer, "" + image.hashCode());
        }
        return true;
    }

    public void registerImage(Image image, int preferredWidth, int preferredHeight, boolean forceTiff, boolean useNativeSize, String alt) {
        log("register image");
        // Goes to the writer's drawImage, not placeImage, with no position; the preferred size,
        // flags and alt text pass through unchanged.
        this.writer.drawImage(image, preferredWidth, preferredHeight, forceTiff, useNativeSize, alt);
    }

    public boolean embedImage(byte[] img, byte[] mask, String qualifiedName, int forPaperWidth, int y, int _imgWidth, int _imgHeight,
                              int widthHint, int heightHint, String shortName, boolean straitJpegClip) {
        log("embed PNG/JPG image " + _imgWidth + " " + _imgHeight);
        // The third writer argument is fixed at 0 and the rest, both byte arrays included, pass in
        // order. This and the other image methods return true whenever they return; a writer
        // failure can surface only as an exception.
        this.writer.placeEncodedImage(img, mask, 0, forPaperWidth, y, _imgWidth, _imgHeight, widthHint, heightHint, qualifiedName, shortName,
                straitJpegClip);
        return true;
    }

    public boolean embedBackgroundPattern(byte[] img, byte[] mask, String qualifiedName, int forPaperWidth, int y, int _imgWidth, int _imgHeight,
                                          int widthHint, int heightHint, int imgWidth, int imgHeight, String shortName,
                                          boolean straitJpegClip) {
        log("embed background PNG/JPG image " + widthHint + " " + heightHint);
        // Both the target size hints and the image's own width and height are forwarded to the
        // writer's colour-space variant.
        this.writer.placeEncodedColorSpaceImage(img, mask, forPaperWidth, y, _imgWidth, _imgHeight, widthHint, heightHint, imgWidth,
                imgHeight, qualifiedName, shortName, straitJpegClip);
        return true;
    }

    public boolean drawBackgroundPattern(Image img, int forPaperWidth, int y, int _imgWidth, int _imgHeight, int widthHint, int heightHint,
                                         int imgWidth, int imgHeight, String qualifiedName) {
        log("draw background image " + widthHint + " " + heightHint);
        this.writer.placeColorSpaceImage(img, forPaperWidth, y, _imgWidth, _imgHeight, widthHint, heightHint, imgWidth, imgHeight,
                qualifiedName);
        return true;
    }

    public boolean embedPageBackgroundImage(byte[] img, byte[] mask, String qualifiedName, int forPaperWidth, int y, int _imgWidth, int _imgHeight,
                                            int widthHint, int heightHint, String shortName, boolean straitJpegClip) {
        log("embed background PNG/JPG image " + _imgWidth + " " + _imgHeight);
        // Same arguments as embedImage, including the fixed 0, but sent to the writer's no-clip
        // variant.
        this.writer.placeEncodedImageNoClip(img, mask, 0, forPaperWidth, y, _imgWidth, _imgHeight, widthHint, heightHint, qualifiedName,
                shortName, straitJpegClip);
        return true;
    }

    public boolean drawPageBackgroundImage(Image img, int forPaperWidth, int y, int forPaperHeight, int imgHeight, String shortName,
                                           ImageObserver observer) {
        log("draw page background image " + forPaperHeight + " " + imgHeight);
        // forPaperHeight and imgHeight fill the two positions after y, followed by a null
        // background colour.
        this.writer.placeImageNoClip(img, forPaperWidth, y, forPaperHeight, imgHeight, null, observer, shortName);
        return true;
    }

    public boolean drawImage(Image image, int forPaperWidth, int y, int _imgWidth, int _imgHeight, ImageObserver observer) {
        log("draw image #2 " + _imgWidth + " " + _imgHeight);
        // This overload names the image by its hash code and delegates with the observer; the
        // String-named overload below delegates with a null observer; both end in the writer's
        // placeImage.
        this.drawImage(image, forPaperWidth, y, _imgWidth, _imgHeight, "" + image.hashCode(), observer);
        return true;
    }

    public boolean drawImage(Image image, int forPaperWidth, int y, int _imgWidth, int _imgHeight, String shortName) {
        log("draw image #2a " + _imgWidth + " " + _imgHeight);
        this.drawImage(image, forPaperWidth, y, _imgWidth, _imgHeight, shortName, null);
        return true;
    }

    public boolean drawImage(ImageLoader loader, int forPaperWidth, int y, int _imgWidth, int _imgHeight) {
        log("draw image #2b " + _imgWidth + " " + _imgHeight);
        // The loader, not an Image, goes to the writer's drawLoadedImage.
        this.writer.drawLoadedImage(loader, forPaperWidth, y, _imgWidth, _imgHeight);
        return true;
    }

    public boolean drawImage(Image image, int forPaperWidth, int y, int _imgWidth, int _imgHeight, String shortName, ImageObserver observer) {
        log("draw image #2.1 " + _imgWidth + " " + _imgHeight);
        this.writer.placeImage(image, forPaperWidth, y, _imgWidth, _imgHeight, null, observer, shortName);
        return true;
    }

    public boolean drawImage(Image image, int x, int y, Color bgcolor, ImageObserver observer) {
        log("draw image #3");
        this.writer.placeImage(image, x, y, -1, -1, bgcolor, observer, "" + image.hashCode());
        return true;
    }

    public boolean drawImage(Image image, int dx, int dy, int dx2, int dy2, Color bgcolor, ImageObserver observer) {
        log("draw image #4");
        // dx2 and dy2 land in the writer's width and height positions as given, with the
        // background colour.
        this.writer.placeImage(image, dx, dy, dx2, dy2, bgcolor, observer, "" + image.hashCode());
        return true;
    }

    public void startNewPage() throws Exception {
        // The clip is rebuilt only after startNextPage so that getCurrentOffset already reports
        // the new page; its width comes from the writer through getUserSpaceWidth(), not from the
        // userSpaceWidth field.
        this.writer.startNextPage();
        // set the clip to the offset of the new page content area and the
        // width of that page
        this.clipBounds = new Rectangle(0, this.writer.getCurrentOffset(), this.getUserSpaceWidth(), this.writer.getPageHeight());
        log("+++ start new page " + this.clipBounds);
    }

    public int getNeededScrollDistance() {
        return this.writer.getNextBreakPos();
    }

    public void dispose() {
        log("dispose");
        log("+++++++++++++++++++++++++++++++++++++++++++++++");
        // After dispose of a master device, writer is null, and any later call that forwards to
        // the writer throws NullPointerException. The writer is closed before the stream. Clones
        // leave the shared writer and stream open, with the writer's origin back at the master's.
        if (this.writer != null && this.shared) {
            // Example: a clone made at master origin (0, 0) and translated by (10, 20) sends
            // translate(-10, -20) and returns its origin to (0, 0); a second dispose then sends
            // translate(0, 0).
            this.writer.translate(this.cloneOrigin.x - this.origin.x, this.cloneOrigin.y - this.origin.y);
            this.origin.setLocation(this.cloneOrigin);
        }
        if (this.writer != null && !this.shared) {
            this.writer.close();
            this.writer = null;
        }
        // If close throws, the exception is ignored and the field keeps the stream, so a later
        // dispose tries to close it again.
        if (this.outputStream != null && !this.shared) {
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException io) {
              // Ignore
            }
        }
    }

    public void finalize() {
    }

    public String toString() {
        // getFont logs as it is read; the text shows the stored Font and colour, not a
        // FallbackFontMetrics font set through the writer.
        return this.getClass().getName() + "[font=" + this.getFont() + ",color=" + this.getColor() + "]";
    }

    public void setActualDocumentHeight(int height) {
        // Edits the height of the stored Rectangle in place, so a clone sharing it with its master
        // sees the change too; the writer is told in any case, even when the clip is null.
        if (this.clipBounds != null) {
            this.clipBounds.height = height;
        }
        this.writer.setScrollBottom(height);
    }

    public void updateInsets(Insets in) {
        this.writer.applyMargins(in);
    }

    public boolean isNewPageNeeded() {
        return this.writer.needsScroll();
    }

    public void drawGlyphVector(GlyphVector glyphVector, float x, float y) {
        log("draw glyph vector");
        this.writer.drawGlyphs(glyphVector, (int) x, (int) y);
    }

    public void embedFontsFrom(String location) {
        this.writer.setTtFontName(location);
    }

    public String ttfLocation() {
        return this.writer.getTtFontName();
    }

    public boolean shouldEmbedTTFs() {
        return this.writer.usesTrueTypeFonts();
    }

    public void enableImgSplit(boolean suffix) {
        this.writer.setFlowing(suffix);
    }

    public Point getOriginPosition() {
        // Returns the live Point, not a copy, so a caller that moves it changes the offset dispose
        // undoes without having moved the writer.
        return this.origin;
    }

    public void pageBreak(int breakPos, int newWidth, String qualifiedName, boolean narrowLandscape, String pageSizerDef,
                          String cacheSuffix) {
        // A positive newWidth replaces the stored width; zero or negative keeps it, but the value
        // is still sent to the writer. The clip bounds are not rebuilt here.
        if (newWidth > 0) {
            this.userSpaceWidth = newWidth;
        }
        this.writer.addLine(breakPos, newWidth, qualifiedName, narrowLandscape, pageSizerDef, cacheSuffix);
    }

    public void pageBreak(int sourceLine) {
        // The short form sends -1 for the width and null or false for the rest, so the stored
        // width never changes.
        this.writer.addLine(sourceLine, -1, null, false, null, null);
    }

    public static final boolean isVersionOlder14() {
        return isVersionOlder(4);
    }

    public static final boolean isVersionOlder15() {
        return isVersionOlder(5);
    }

    // compares the minor part of a "1.x" Java version with the given one
    public static final boolean isVersionOlder(int minorCount) {
        // Returns true whenever the version cannot be read or parsed, treating it as old.
        String ver = System.getProperty("java.version");
        if (ver == null) {
            return true;
        }
        // Examples with minorCount 5: 1.4.2 gives true because 4 is below 5; 1.8.0_292 gives false
        // since only the second token is parsed; 11.0.2 gives false at the major check; 17-ea
        // fails to parse and gives true; 1 alone gives true.
        StringTokenizer st = new StringTokenizer(ver, ".");
        if (!st.hasMoreTokens()) {
            return true;
        }
        String major = st.nextToken();
        try {
            // since Java 9 the version string starts with the major version
            if (Integer.parseInt(major) > 1) {
                return false;
            }
            if (st.hasMoreTokens()) {
                int i = Integer.parseInt(st.nextToken());
                if (i >= minorCount) {
                    return false;
                }
                return true;
            }
            return true;
        } catch (NumberFormatException nfe) {
        }
        return true;
    }

    public void printHeaderAndFooter(PD4PageMark header, PD4PageMark footer, Integer pageCount) {
        this.writer.setPageMarks(header, footer, pageCount);
    }

    public void printWatermarks(PD4PageMark header, PD4PageMark footer, URL baseURL, boolean wmUnderContent) {
        // Each mark is used only when it is non-null with a URL whose string form is not empty;
        // the header goes first, then the footer, so both watermarks are drawn when both are set,
        // with the same base URL and layering flag.
        if (header != null && header.getWatermarkUrl() != null && header.getWatermarkUrl().toString().length() > 0) {
            this.writer.drawWatermark(baseURL, header.getWatermarkUrl(), header.getWatermarkBounds(), header.getWatermarkOpacity(),
                    wmUnderContent);
        }
        if (footer != null && footer.getWatermarkUrl() != null && footer.getWatermarkUrl().toString().length() > 0) {
            this.writer.drawWatermark(baseURL, footer.getWatermarkUrl(), footer.getWatermarkBounds(), footer.getWatermarkOpacity(),
                    wmUnderContent);
        }
    }

    public void startExtraPageObject(int pageObjNo, boolean disposed) {
        this.writer.beginPage(pageObjNo, disposed);
    }

    public void resetOrigin() {
        this.writer.resetOffsets();
    }

    public void shiftOriginToBottom(double oneMoreWidth, int pageHeight) {
        this.writer.setDrawOffset(oneMoreWidth, pageHeight);
    }

    public void shiftOrigin(int shift) {
        // Only the writer's offset changes; the origin and clip held on this device stay as they
        // were.
        this.writer.subtractOffset(shift);
    }

    public int getCurrentOffset() {
        return this.writer.getCurrentOffset();
    }

    public void disablePageOutput() {
        this.writer.resetCoords();
    }

    public void setPassword(String userPwd, int permissons, boolean production) {
        this.writer.setPassword(userPwd, permissons, production);
    }

    public void rotate(double theta) {
        log("NOT IMPLEMENTED: rotate");
    }

    public void scale(double sx, double sy) {
        log("NOT IMPLEMENTED: scale");
    }

    public void shear(double shx, double shy) {
        log("NOT IMPLEMENTED: shear");
    }

    public void translate(double tx, double ty) {
        log("translate double params to origin " + tx + " " + ty);
    }

    public void rotate(double theta, double x, double y) {
        log("NOT IMPLEMENTED: rotate");
    }

    public Color getBackground() {
        log("NOT IMPLEMENTED: getBackground");
        return null;
    }

    public void setBackground(Color color) {
        log("NOT IMPLEMENTED: setBackground");
    }

    public Composite getComposite() {
        log("NOT IMPLEMENTED: getComposite");
        return null;
    }

    public void setComposite(Composite comp) {
        log("NOT IMPLEMENTED: setComposite");
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        log("NOT IMPLEMENTED: getDeviceConfiguration");
        return null;
    }

    public Paint getPaint() {
        log("NOT IMPLEMENTED: getPaint");
        return null;
    }

    public void setPaint(Paint paint) {
        // The paint is not kept on this device; only the writer receives it.
        this.writer.setPaint(paint);
    }

    public RenderingHints getRenderingHints() {
        log("NOT IMPLEMENTED: getRenderingHints");
        return null;
    }

    public void clip(Shape shape) {
        log("NOT IMPLEMENTED: clip");
    }

    public void draw(Shape shape) {
        // Chooses a writer call by shape family; Ellipse2D, Rectangle2D and RoundRectangle2D are
        // separate subclasses of RectangularShape, so the order of the tests decides nothing.
        // Shapes in none of the four families, such as a Path2D, go to drawPath with false.
        if (shape instanceof Ellipse2D) {
            this.writer.drawEllipse((float) ((Ellipse2D) shape).getX(), (float) ((Ellipse2D) shape).getY(),
                    (float) ((Ellipse2D) shape).getWidth(), (float) ((Ellipse2D) shape).getHeight(), false);
        } else if (shape instanceof Line2D) {
            // Line2D goes through the float drawLine with true as the last argument, unlike
            // drawLine(int, int, int, int), which sends false.
            this.writer.drawLine((float) ((Line2D) shape).getX1(), (float) ((Line2D) shape).getY1(),
                    (float) ((Line2D) shape).getX2(), (float) ((Line2D) shape).getY2(), true);
        } else if (shape instanceof Rectangle2D) {
            this.writer.drawFrame((float) ((Rectangle2D) shape).getX(), (float) ((Rectangle2D) shape).getY(),
                    (float) ((Rectangle2D) shape).getWidth(), (float) ((Rectangle2D) shape).getHeight());
        } else if (shape instanceof RoundRectangle2D) {
            this.writer.drawRoundedRect((float) ((RoundRectangle2D) shape).getX(), (float) ((RoundRectangle2D) shape).getY(),
                    (float) ((RoundRectangle2D) shape).getWidth(), (float) ((RoundRectangle2D) shape).getHeight(),
                    (float) ((RoundRectangle2D) shape).getArcWidth(), (float) ((RoundRectangle2D) shape).getArcHeight(), false);
        } else {
            this.writer.drawPath(shape, false);
        }
    }

    public void fill(Shape shape) {
        // There is no Line2D branch here: a line reaches drawPath with true, like any unlisted
        // shape.
        if (shape instanceof Ellipse2D) {
            this.writer.drawEllipse((float) ((Ellipse2D) shape).getX(), (float) ((Ellipse2D) shape).getY(),
                    (float) ((Ellipse2D) shape).getWidth(), (float) ((Ellipse2D) shape).getHeight(), true);
        } else if (shape instanceof Rectangle2D) {
            this.writer.fillRect((float) ((Rectangle2D) shape).getX(), (float) ((Rectangle2D) shape).getY(),
                    (float) ((Rectangle2D) shape).getWidth(), (float) ((Rectangle2D) shape).getHeight());
        } else if (shape instanceof RoundRectangle2D) {
            this.writer.drawRoundedRect((float) ((RoundRectangle2D) shape).getX(), (float) ((RoundRectangle2D) shape).getY(),
                    (float) ((RoundRectangle2D) shape).getWidth(), (float) ((RoundRectangle2D) shape).getHeight(),
                    (float) ((RoundRectangle2D) shape).getArcWidth(), (float) ((RoundRectangle2D) shape).getArcHeight(), true);
        } else {
            this.writer.drawPath(shape, true);
        }
    }

    public Stroke getStroke() {
        // Built from the stored width, cap and join only; the dash array and phase kept by
        // setStroke are not part of the returned stroke.
        return new BasicStroke(this.strokeWidth, this.strokeCap, this.strokeJoin);
    }

    public void setStroke(Stroke stroke) {
        // A null or non-BasicStroke is ignored, leaving the stored fields and the writer as they
        // were.
        if (stroke != null && (stroke instanceof BasicStroke)) {
            this.strokeCap = ((BasicStroke) stroke).getEndCap();
            this.strokeWidth = ((BasicStroke) stroke).getLineWidth();
            this.strokeJoin = ((BasicStroke) stroke).getLineJoin();
            this.dashArray = ((BasicStroke) stroke).getDashArray();
            this.dashPhase = ((BasicStroke) stroke).getDashPhase();
            this.writer.setLineCap(this.strokeCap);
            this.writer.setLineWidth(this.strokeWidth);
            this.writer.setLineJoin(this.strokeJoin);
            // The dash pattern is sent when the array is non-empty. A solid BasicStroke sends an
            // empty dash pattern to the writer.
            if (this.dashArray != null && this.dashArray.length > 0) {
                this.writer.setDashPattern(this.dashArray, this.dashPhase);
            } else {
                this.writer.setDashPattern(new float[0], 0f);
            }
        }
    }

    public FontRenderContext getFontRenderContext() {
        // A null transform means identity, and the two false flags mean no antialiasing and no
        // fractional metrics; each call returns a new instance.
        return new FontRenderContext(null, false, false);
    }

    /**
     * A null value means identity for getTransform. The stored object set directly is the caller's
     * own instance and is not copied.
     */
    public AffineTransform transform;

    public AffineTransform getTransform() {
        log("getTransform()");
        // Returns the stored object itself, so changes the caller makes to it alter this device's
        // transform without reaching the writer; only when none is stored is a fresh identity
        // returned.
        if (this.transform != null) {
            return this.transform;
        }
        return new AffineTransform();
    }

    public void setTransform(AffineTransform Tx) {
        log("setTransform()");
        // Stored by reference and sent to the writer as the six values from getMatrix, in the
        // order m00, m10, m01, m11, m02, m12; null goes on as a null matrix.
        this.transform = Tx;
        if (Tx == null) {
            this.writer.setCTM((double[]) null);
        } else {
            double[] m = new double[6];
            Tx.getMatrix(m);
            this.writer.setCTM(m);
        }
    }

    public void transform(AffineTransform Tx) {
        log("transform()");
        // A null argument still reaches the writer's concatCTM but leaves the stored transform
        // unchanged.
        if (Tx == null) {
            this.writer.concatCTM((double[]) null);
        } else {
            double[] m = new double[6];
            Tx.getMatrix(m);
            this.writer.concatCTM(m);
            // The first concatenation stores the caller's Tx object itself; later ones build a new
            // transform.
            if (this.transform == null) {
                this.transform = Tx;
            } else {
                // A copy of the stored transform is concatenated with Tx, so the caller's Tx is
                // not changed.
                AffineTransform t = new AffineTransform(this.transform);
                // Example: stored translate(10, 0) concatenated with scale(2, 2) maps (1, 1) first
                // by the scale to (2, 2), then by the translation to (12, 2), since concatenate
                // applies Tx first.
                t.concatenate(Tx);
                this.transform = t;
            }
        }
    }

    public boolean beginNested(int halfFontHeight, int distanceToEndTag) {
        // beginNested and endNested both call checkRowVisible, with true and the two sizes to
        // begin and with false and -1 for both sizes to end; only the begin call returns the
        // writer's answer.
        return this.writer.checkRowVisible(true, halfFontHeight, distanceToEndTag);
    }

    public void endNested() {
        this.writer.checkRowVisible(false, -1, -1);
    }

    public void drawString(String str, int x, int y) {
        log("draw string [" + str + "] " + y + "(int)");
        this.writer.writeText(x, y, str, false);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        log("NOT IMPLEMENTED: drawString");
    }

    public void addRenderingHints(Map hints) {
        log("NOT IMPLEMENTED: addRenderingHints");
    }

    public void setRenderingHints(Map hints) {
        log("NOT IMPLEMENTED: setRenderingHints");
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        log("NOT IMPLEMENTED: hit");
        return false;
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        log("NOT IMPLEMENTED: drawRenderedImage");
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        log("NOT IMPLEMENTED: drawRenderableImage");
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        log("NOT IMPLEMENTED: drawImage");
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        log("NOT IMPLEMENTED: getRenderingHint");
        return null;
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        log("NOT IMPLEMENTED: setRenderingHint");
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        log("NOT IMPLEMENTED: drawImage");
        return false;
    }

    public void setCallParameters(StringBuffer param) {
        this.writer.setDiagnosticInfo(param);
    }

    public ResourceCache getDataCache() {
        // Reads the writer's resourceCache field directly, while setDataCache goes through
        // setResourceCache.
        return this.writer.resourceCache;
    }

    public void setDataCache(ResourceCache cache) {
        this.writer.setResourceCache(cache);
    }

    public boolean isRtl() {
        return this.writer.textDirection();
    }

    public void setRtl(boolean rtl) {
        this.writer.setRtl(rtl);
    }

    public boolean fitsTheCurrentPage(int cellHeight, int forPaperWidth) {
        return this.writer.fitsOnPage(cellHeight, forPaperWidth);
    }

    public int getCurrentPageNumber() {
        return this.writer.getPageObjectCount();
    }

    public void embedAttachment(Rectangle r, byte[] data, int type, String name, String description, String mime) {
        // The two attachment forms differ only in the source: bytes with a null URL here, a URL
        // with null bytes in the overload below.
        this.writer.addPlacedImage(r, data, type, null, name, description, mime);
    }

    public void embedAttachment(Rectangle r, URL url, int type, String name, String description, String mime) {
        this.writer.addPlacedImage(r, null, type, url, name, description, mime);
    }

    public void addFormElement(int type, Rectangle r, String name, String action, boolean defval, List values, boolean ok, boolean disabled,
                               int maxLength) {
        this.writer.addFormField(type, r, name, action, defval, values, ok, disabled, maxLength);
    }

    public void setDescription(String description) {
        this.writer.setSubject(description);
    }

    public void setKeywords(String keywords) {
        this.writer.setKeywords(keywords);
    }

    public void paintBackground(Color panelBackground) {
        this.writer.fillPage(panelBackground);
    }

    public int getPageBreaksNr() {
        return this.writer.getRecentLineCount();
    }

    public boolean isImgSplitEnabled() {
        return this.writer.isFlowing();
    }

    public void allocateHeaderSpace(int topOffset, boolean viewer10) {
        this.writer.setPageOffset(topOffset, viewer10);
    }

    public void allocateFooterSpace(int bottomOffset, boolean viewer10) {
        this.writer.setFooterOffset(bottomOffset, viewer10);
    }

    public boolean allocateFoonoteSpace(int requiredHeight, int width, boolean essential, boolean horizontalDisplay) {
        return this.writer.advanceCursor(requiredHeight, width, essential, horizontalDisplay);
    }

    public void contentGenerationDone() {
        this.writer.lockScale();
    }

    public void selectPage(int pageSeq) {
        this.writer.setPageScale(pageSeq);
    }

    public void processNewDocument() {
        this.writer.clearRecentLines();
    }

    public boolean updateCTM(double a, double b, double c, double d, double e, double f, double g) {
        return this.writer.updateCTM(a, b, c, d, e, f, g);
    }

    public int getFootnoteHeight(int lowPos) {
        // The value is the writer's getPageFlags result for the given position, passed back
        // unchanged.
        return this.writer.getPageFlags(lowPos);
    }

    public void dropLastPage() {
        this.writer.removePage();
    }

    public void setEmbedTTFs(boolean suffix) {
        this.writer.setEmbedFonts(suffix);
    }

    public void setOpenAction(String action) {
        this.writer.setPrintAction(action);
    }

    public void addJavaScriptAction(String script, String actionType) {
        this.writer.addJsAction(script, actionType);
    }

    public String getPageBreakRepeatCondition() {
        return this.writer.getCurrentLinkText();
    }

    public String getOverridenPageNumber() {
        return this.writer.getCurrentLinkUrl();
    }

    public void absoluteAddressSpace(boolean lazy) {
        this.writer.setDeferredLayout(lazy);
    }

    public void modifyPrintableArea(int forPaperHeight) {
        this.writer.addToPageHeight(forPaperHeight);
    }

    public void suppressBlankTrailingPages() {
        this.writer.removeBlankPages();
    }

    public int getCurrentPageWidth() {
        return this.writer.getPageWidth();
    }

    /**
     * Appends external pages to the resulting pdf file.
     */
    public void addPages(PageSource srcPdf, int startIndex, int lastIndex, boolean inMaintenance) {
        this.writer.importSource(srcPdf, startIndex, lastIndex, inMaintenance);
    }

    public int addPlaceholder() {
        // Returns the writer's number for a new placeholder; startPlaceholderWrite and
        // endPlaceholderWrite forward their index unchanged to the writer's beginPlaceholder and
        // endPlaceholder.
        return this.writer.newPlaceholder();
    }

    public void startPlaceholderWrite(int index) {
        this.writer.beginPlaceholder(index);
    }

    public void endPlaceholderWrite(int index) {
        this.writer.endPlaceholder(index);
    }

}
