/*
 * Renders the document's pages to images with PageImageRenderer, then writes them as one TIFF
 * image sequence with the first ImageIO writer registered for "tiff". Pages are written in order
 * between prepareWriteSequence and endWriteSequence, and the writer and image stream are released
 * even when writing fails.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.wellarel.html.doc.Document;

/**
 * Writes the pages of a laid-out document as a TIFF file, one image per page.
 */
public class TiffRenderer {

    /**
     * @param multiPage all pages (true) or the first page only
     * @param compressed Deflate compression instead of none
     */
    public void render(Document doc, int width, int height, boolean multiPage, OutputStream out,
                       boolean compressed) throws IOException {
        // Starts at page 1; the count is -1 (all pages) when multiPage is set, else 1.
        Vector pages = new PageImageRenderer().renderPages(doc, 1, multiPage ? -1 : 1, width, height, false);
        Iterator writers = ImageIO.getImageWritersByFormatName("tiff");
        if (!writers.hasNext())
            throw new IOException("No TIFF writer available");
        ImageWriter writer = (ImageWriter) writers.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (compressed) {
                // ImageIO accepts setCompressionType only in MODE_EXPLICIT, so the mode must be
                // set first.
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionType("Deflate");
            }
            // No stream metadata is passed, so the writer uses its defaults.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < pages.size(); i++)
                writer.writeToSequence(new IIOImage((BufferedImage) pages.get(i), null, null), param);
            writer.endWriteSequence();
        } finally {
            writer.dispose();
            ios.close();
        }
        // This method never closes the caller's stream; it only flushes it.
        out.flush();
    }
}
