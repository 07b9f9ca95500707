/*
 * Places an image in the document. It loads the picture through the document's resource cache,
 * works out the box size from width, height, max-width and max-height using the natural aspect
 * ratio, and draws the image to a plain Graphics, the PDF device or an RTF sink. resolveImage runs
 * first inside resolveSize and fills imageWidth and imageHeight, which the size rules read. paint
 * and the outer-size queries call resolveSize while attributes are unapplied or the width is
 * relative, so a relative width is sized again on each use. Mobile optimisation may store the box
 * rotated; paint swaps the sides back and restores the graphics state afterwards.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.wellarel.cache.ResourceCache;
import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfOptions;
import org.wellarel.pd4ml.pdf.RtfSink;

public class ImageElement extends BoxElement2 {

    /**
     * Set by the first resolveSize call so that border and padding are computed only once.
     */
    private boolean attributesApplied = false;

    private ImageLoader image = null;

    /**
     * Once set, resolveImage returns immediately, so a failed source is never retried.
     */
    private boolean loadFailed = false;

    private java.net.URL imageUrl;

    private String textContent;

    protected String linkTarget;

    /** flag to indicate scaling for mobile devices */
    private boolean scaledForMobile = false;
    /** width depends on the context and is resolved again on each use */
    private boolean widthRelative = false;

    /**
     * Stay -1 until resolveImage runs; after that they hold the natural size, or 30 by 30 when no
     * image arrived.
     */
    int imageHeight = -1;

    int imageWidth = -1;

    public ImageElement(ElementStyle style, HashMap hashMap, org.wellarel.html.doc.Document document, StyleNode p) {
        super(style, hashMap, HtmlElements.IMG, document, p);
    }

    /**
     * Loads the image once. data:image, java: and cid: sources go to the cache under their own
     * string; other sources are first resolved against the document base URL. A null result for a
     * cid: source is only logged and leaves loadFailed false, so a later call tries again. Other
     * null results, bad URLs and a cached image of type -1 mark the load as failed.
     */
    private void resolveImage() {
        if (loadFailed) {
            return;
        }
        ResourceCache dataCache = getDocument().getDataCache();
        if (image == null && !loadFailed) {
            imageWidth = 30;
            imageHeight = 30;
            String str = this.getStringAttribute("src", null);
            if (str == null) {
                loadFailed = true;
                return;
            }
            // The length check guards the ten-character prefix test: "data:" alone fails it and is
            // treated as a URL.
            if (str.length() > 9 && (str.substring(0, 10).equalsIgnoreCase("data:image")
                    || str.startsWith("java:") || str.startsWith("cid:"))) {
                image = dataCache.getImage(str, str, false, getContentWidthValue(), getContentHeight());
            } else {
                java.net.URL docBase = this.getDocument().getBase();
                imageUrl = null;
                try {
                    imageUrl = new java.net.URL(docBase, str);
                } catch (MalformedURLException me) {
                    debugLog("invalid image URL: " + str);
                    loadFailed = true;
                    return;
                }
                image = dataCache.getImage(imageUrl.toString(), str, getDocument().useNativeImageObjects(), getContentWidthValue(), getContentHeight());
            }
            if (image != null) {
                if (image.getType() == -1) {
                    loadFailed = true;
                    return;
                }
                imageWidth = image.width;
                imageHeight = image.height;
            } else {
                if (str.startsWith("cid:")) {
                    debugLog("expecting image: " + str);
                } else {
                    loadFailed = true;
                    debugLog("can not load image: " + str);
                }
            }
        }
    }

    public String toString() {
        return "ImageElement(" + getElementType() + ") " + attributes;
    }

    public int getOuterHeight() {
        if (!attributesApplied || widthRelative) {
            resolveSize();
        }
        // The size is resolved first, so the sum uses current content dimensions.
        return getContentHeight() + getMarginTop() + getPaddingBottom() + getBorderTopWidth() + getBorderBottomWidth();
    }

    public int getOuterWidth() {
        if (!attributesApplied || widthRelative) {
            resolveSize();
        }
        return getContentWidthValue() + getMarginLeft() + getPaddingLeft() + getBorderLeftWidth() + getBorderRightWidth();
    }

    /**
     * With neither width nor height set, the natural size is shrunk to max-width and then to
     * max-height, or the other way round, keeping the ratio. With either one set, an explicit
     * value is capped by its maximum and a missing side is derived from the other through ratio =
     * imageHeight / imageWidth.
     */
    private void resolveSize() {
        resolveImage();
        if (attributes.get("width") instanceof CssParser.Scale){
            widthRelative = true;
        }
        if (!attributesApplied) {
            attributesApplied = true;
            computeBorderAndPadding(this, true);
        }
        int attrWidth = getIntAttributeOr("width", extraSpace, -1);
        int attrHeight = getIntAttribute("height", -1, false);
        int maxWidth = getIntAttributeOr("max-width", extraSpace, -1);
        int maxHeight = getIntAttribute("max-height", -1, false);
        // ratio stays 1 when imageWidth is not positive, so a clamped side then copies the other
        // side.
        double ratio = 1d;
        if ( imageWidth > 0){
            ratio = (double)imageHeight / (double)imageWidth;
        }
        if (attrWidth < 0 && attrHeight < 0) {
            int w = imageWidth;
            int h = imageHeight;
            // For an 800×600 image with max-width 400, the ratio is 0.75, w becomes 400 and h 300;
            // if max-height is 200, h becomes 200 and w becomes 266.
            if (maxWidth >= 0 && w > maxWidth){
                w = maxWidth;
                h = (int)(ratio * w);
                if (maxHeight >= 0 && h > maxHeight){
                    h = maxHeight;
                    w = (int)(h / ratio);
                }
            } else if (maxHeight >= 0 && h > maxHeight){
                h = maxHeight;
                w = (int)(h / ratio);
                if (maxWidth >= 0 && w > maxWidth){
                    w = maxWidth;
                    h = (int)(ratio * w);
                }
            }
            // The width goes to setContentWidthValue and the height to setContentWidth, the same
            // pairing used throughout this class.
            setContentWidthValue(w);
            setContentWidth(h);
        } else {
            int newWidth = 0;
            int newHeight = 0;
            // An explicit width is capped by max-width, e.g. width 500 with max-width 300 gives
            // 300; without max-width the width stands.
            if (attrWidth >= 0){
                if (maxWidth < 0){
                    maxWidth = attrWidth;
                }
                newWidth = Math.min(maxWidth, attrWidth);
                attrWidth = newWidth;
            } else if (attrHeight > 0 && imageWidth > 0 && ratio > .0) {
                newWidth = (int)(attrHeight / ratio);
                if (maxWidth >= 0 && maxWidth < newWidth){
                    newWidth = maxWidth;
                }
            }
            if (attrHeight >= 0){
                if (maxHeight < 0){
                    maxHeight = attrHeight;
                }
                newHeight = Math.min(maxHeight, attrHeight);
            } else if (imageWidth > 0){
                // With only a width given, height = ratio × width, e.g. width 400 on 800×600 gives
                // 300, then capped by max-height; a width of 0 leaves the height at 0.
                if (attrWidth > 0){
                    newHeight = (int)(ratio * attrWidth);
                    if (maxHeight >= 0 && maxHeight < newHeight){
                        newHeight = maxHeight;
                    }
                } else if (attrWidth < 0)
                {
                    newHeight = (int)(ratio * newWidth);
                    if (maxHeight >= 0 && maxHeight < newHeight){
                        newHeight = maxHeight;
                    }
                }
            }
            setContentWidthValue(newWidth);
            setContentWidth(newHeight);
        }

        // Applies when the image is wider than the mobile limit. If it is less than 10% over, 20
        // or fewer tall, or taller than wide, it is scaled to the limit keeping the ratio.
        // Otherwise it is stored rotated with its sides swapped and the long side capped at the
        // limit. With a limit of 300 and a 1000×400 image, 400 exceeds 300, so w becomes 750 and h
        // 300: 300 goes to setContentWidthValue and 750 to setContentWidth.
        if (getDocument().isMobileOptimize() && getDocument().getMobileWidthRestriction() > 0
                && getContentWidthValue() > getDocument().getMobileWidthRestriction()) {
            int limit = getDocument().getMobileWidthRestriction();
            if (((float)getContentWidthValue() / limit < 1.1)
                    || getContentHeight() <= 20
                    || getContentHeight() > getContentWidthValue()) {
                // scale down to the width limit
                setContentWidth(heightForWidth(limit));
                setContentWidthValue(limit);
            } else {
                // the image is painted rotated by 90 degrees
                int h = getContentHeight();
                int w = getContentWidthValue();
                if (h > limit) {
                    w = (int)((double)w / h * limit);
                    h = limit;
                }
                setContentWidth(w);
                setContentWidthValue(h);
                scaledForMobile = true;
            }
        }

    }

    /**
     * Uses the natural ratio rather than the current box, e.g. 800×600 at width 300 gives 225.
     */
    private int heightForWidth(int width) {
        return (int)((double)imageHeight / imageWidth * width);
    }

    public void paint(int x0, int y0, Rectangle r, Graphics g) {
        if (isHidden()) {
            return;
        }

        if (!attributesApplied || widthRelative) {
            resolveSize();
        }

        paintPageBreaks(y0, r, g, 0);
        // In RTF output, an image marked page-break-inside avoid that does not fit the rest of the
        // page triggers a page break and is not drawn in this call.
        if ((g instanceof RtfOptions)
                && !getDocument().isHeaderfooterGeneration()
                && getContentHeight() > 0 && "avoid".equalsIgnoreCase(
                        this.getStringAttribute("page-break-inside", "auto", false))
                && !((RtfOptions)g).fitsTheCurrentPage(y0 + getOffsetTop(), getContentHeight())) {
            ((RtfOptions)g).pageBreak(y0 + getOffsetTop());
            return;
        }
        // Missing offsets default to margin plus border, so an image painted before layout still
        // sits inside its box.
        if (getOffsetLeft() <= 0) {
            setOffsetLeft(getMarginLeft() + getBorderLeftWidth());
        }
        if (getOffsetTop() <= 0) {
            setBoxTop(getMarginTop() + getBorderTopWidth());
        }

        int xOffset = x0 + getOffsetLeft();
        int yOffset = y0 + getOffsetTop();

        int x = xOffset + getRelativeLeft();
        int y = yOffset + getRelativeTop();


        // Position type 1 passes the point through the float adjustments.
        if (getPositionType() == 1) {
            x = adjustForLeftFloat(x);
            y = adjustForTopFloat(y);
        }

        // imageUrl stays null for data, java and cid sources; resolveImage then returns without
        // reloading once an image is held.
        if (this.imageUrl == null && !loadFailed) {
            resolveImage();
        }
        java.awt.geom.AffineTransform at = null;

        // The stored box is rotated, so width and height are swapped back for drawing. The output
        // is turned a quarter turn, either by a translated and rotated AffineTransform on screen
        // graphics or by updateCTM on the PDF device.
        if (scaledForMobile) {
            int saveWidth = getContentWidthValue();
            int saveHeight = getContentHeight();

            // swap height and width on paper
            setContentWidthValue(saveHeight);
            setContentWidth(saveWidth);

            if (!getDocument().isPdfGeneration()) {
                if (!PD4Device.isVersionOlder14()) {
                    java.awt.Graphics2D g2d = (java.awt.Graphics2D) g;
                    at = g2d.getTransform();

                    java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
                    transform.setToTranslation(x + getContentWidthValue(), y);
                    transform.rotate(Math.PI / 2);
                    transform.translate(-x, -y);
                    g2d.setTransform(transform);
                }
            } else {
                PD4Device d = (PD4Device) g;
                d.updateCTM(0d, 1d, 1d, 0d, x, y, saveHeight);
            }
        }

        // For output other than RTF, the background is painted first, then the image in the form
        // the device accepts, then the borders and an optional hyperlink over the drawn area.
        if (!(g instanceof RtfSink)) {
            paintBackground(x, y, g, getContentWidthValue(), null, true);

            if (this.image != null) {
                if (getDocument().isPdfGeneration()) {
                    PD4Device pd4g = (PD4Device) g;
                    // Compressed sources are embedded from their stream bytes, decoded images are
                    // drawn directly, and type 7 objects go to SvgElement.renderSvg inside a
                    // nested context that is closed afterwards.
                    if (image.isCompressedFormat()) {
                        pd4g.embedImage(
                                                image.getData(),
                                                image.getStreamBytes(),
                                                image.getName(),
                                                x, y,
                                                getDrawWidth(), getDrawHeight(),
                                                image.width, image.height,
                                                image.getName(),
                                                image.isRasterFormat());
                    } else if (image.getImage2() != null) {
                        pd4g.drawImage(image, x, y, getDrawWidth(), getDrawHeight());
                    } else if (image.getType() == 7
                            && pd4g.beginNested(y, getContentHeight())) {
                        SvgElement.renderSvg(pd4g, image.getObject(), x, y,
                                        getContentWidthValue(), getContentHeight());
                        pd4g.setTransform(null);
                        pd4g.endNested();
                    }
                } else {
                    if (image.getImage2() != null) {
                        g.drawImage(image.getImage2(), x, y,
                                    getDrawWidth(), getDrawHeight(), null);
                    } else if (image.getType() == 7) {
                        SvgElement.renderSvg((Graphics2D)g, image.getObject(), x, y,
                                             getContentWidthValue(), getContentHeight());
                    }
                }
            }
            // paintBorders may change the colour, so the previous colour is restored afterwards.
            Color oldColor = g.getColor();
            paintBorders(x, y, g, getContentWidthValue());
            g.setColor(oldColor);

            if (getDocument().isPdfGeneration() &&
                    !getDocument().isDisableHyperlinks()) {
                String linkAddress = getAnchorHref();
                if (linkAddress != null) {
                    String linkTitle = getAnchorTitle();
                    // Without a title, the link address serves as its own title.
                    if (linkTitle == null) {
                        linkTitle = linkAddress;
                    }
                    Rectangle bounds = new java.awt.Rectangle(x, y,
                                getDrawWidth(), getDrawHeight());
                    ((PD4Device) g).addHyperlink(bounds, linkAddress,
                                getDocument().getBase(), linkTitle);
                }
            }

        } else {
            // For RTF output, the hyperlink and alignment are set on the sink before the image and
            // the link is cleared after it.
            if (this.image != null) {
                String link = null;
                if (!getDocument().isDisableHyperlinks()) {
                    link = getAnchorHref();
                    URL url = getDocument().getBase();
                    String ref = url.toString().toLowerCase();
                    // A link is made absolute only when the base is http or https; a malformed
                    // result keeps the raw href.
                    if (ref.startsWith("http:") || ref.startsWith("https:")) {
                        try {
                            URL anchor = new URL(url, link);
                            link = anchor.toString();
                        } catch (java.net.MalformedURLException ee) {}
                    }
                }
                if (link != null) {
                    ((RtfSink)g).setHyperlink(link, false);
                }
                String align = getStringAttribute("text-align", (String)null, true);
                ((RtfSink)g).setTextAlign(align);
                align = getStringAttribute("vertical-align", (String)null, true);
                ((RtfSink)g).setVerticalAlign(align);

                // Types 1, 2 and 3 are sent as their stored data unless native image objects are
                // in use; other types are drawn from the decoded image when one exists.
                if (getDocument().useNativeImageObjects() ||
                    (image.getType() != 2 &&
                    image.getType() != 3 &&
                    image.getType() != 1))
                    {
                    if (image.getImage2() != null) {
                        g.drawImage(image.getImage2(), x, y,
                                getDrawWidth(), getDrawHeight(), null);
                    }
                } else { // send compressed data
                    ((RtfSink)g).drawImageData(
                    image.getData(),
                    image.getStreamBytes(),
                    image.getName(),
                    x, y, getDrawWidth(), getDrawHeight(),
                    image.width, image.height, image.getType());
                }

                if (link != null) { // reset the pointer to no link
                    ((RtfSink)g).setHyperlink(false);
                }
            }
        }

        // ----- restore states after mobile optimizations, for every output
        if (scaledForMobile) {
            // The swap is undone so the next size query sees the stored rotated box again, and the
            // saved transform or the PDF context is restored.
            int saveWidth = getContentWidthValue();
            setContentWidthValue(getContentHeight());
            setContentWidth(saveWidth);

            if (!getDocument().isPdfGeneration()) {
                if (!PD4Device.isVersionOlder14()) {
                    ((java.awt.Graphics2D) g).setTransform(at);
                }
            } else {
                ((PD4Device) g).restoreContext();
            }
        }
    }

    /**
     * Adds nothing to the target map.
     */
    public void collectInto(java.util.Map target, int plane) {}

    /**
     * getName and getId return the values set by setTextContent and setLinkTarget, not the
     * element's attributes.
     */
    public String getName() {
        return textContent;
    }

    public String getId() {
        return linkTarget;
    }

    public void setTextContent(String src) {
        textContent = src;
    }

    public void setLinkTarget(String trg) {
        linkTarget = trg;
    }

}
