package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.wellarel.pd4ml.pdf.PD4Device;

/**
 * &lt;pd4ml:attachment src="..."&gt;: the file is embedded in the PDF as an attachment shown by an
 * icon where the element stands; its content is laid out as a block.
 */
public class AttachmentElement extends BlockElement {

    /**
     * Registers nothing itself; BlockElement lays out the content like any block.
     */
    public AttachmentElement(ElementStyle parent, HashMap attributes, Document document, StyleNode styleNode) {
        super(parent, attributes, PD4ML_ATTACHMENT, document, styleNode);
    }

    /**
     * The block's content is painted first, so the attachment icon is drawn over it.
     */
    public void paint(int x0, int y0, Rectangle drawingRect, Graphics g) {
        super.paint(x0, y0, drawingRect, g);
        String src = getStringProperty("src", (String) null, false);
        // The attachment is embedded only by a PD4Device during PDF generation; any other output
        // shows just the block content.
        if (src != null && g instanceof PD4Device && getDocument().isPdfGeneration()) {
            try {
                // src is resolved against the document base, so relative paths work.
                URL url = new URL(getDocument().getBase(), src);
                // The part after the last '/' names the file, e.g. "docs/a.txt" gives "a.txt". A
                // src ending in '/' gives an empty name.
                String name = src.substring(src.lastIndexOf('/') + 1);
                ((PD4Device) g).embedAttachment(new Rectangle(x0 + getContentLeft(), y0 + getPaddingTopAll(), 16, 16), url,
                        getIntProperty("type", 0, false), name, getStringProperty("description", name, false), null);
            } catch (MalformedURLException e) {
                // A src that cannot form a URL embeds nothing; painting goes on.
                debugLog("invalid attachment URL: " + src);
            }
        }
    }
}
