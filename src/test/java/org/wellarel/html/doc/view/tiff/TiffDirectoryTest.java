/*
 * Writes a two-page CCITT T.6 TIFF in memory with the platform ImageIO writer, then reads it back
 * through TiffDirectory one directory at a time by index. It checks tags, strip bounds, and the
 * failures on a missing index or a non-TIFF header.
 */
package org.wellarel.html.doc.view.tiff;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

class TiffDirectoryTest {

    @Test
    void readsTheTagsOfEachDirectory() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        // Closing the stream before reading the bytes makes sure everything has been written out.
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType("CCITT T.6");
            writer.prepareWriteSequence(null);
            // T.6 compresses bilevel data only, so both images use one bit per pixel.
            writer.writeToSequence(new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY), null, null), param);
            writer.writeToSequence(new IIOImage(new BufferedImage(8, 4, BufferedImage.TYPE_BYTE_BINARY), null, null), param);
            writer.endWriteSequence();
        }
        ByteSeekReader in = new ByteSeekReader(out.toByteArray());
        TiffDirectory first = new TiffDirectory(in, 0);
        // In the TIFF standard, tag 256 is the width, 257 the height and 259 the compression,
        // where 4 stands for T.6.
        assertEquals(40, first.getLongValue(256));
        assertEquals(30, first.getLongValue(257));
        assertEquals(4, first.getLongValue(259));
        // Tags 273 and 279 give strip offsets and byte counts, and the first strip must end within
        // the data.
        long[] offsets = TiffDirectory.getLongArray(first, 273);
        long[] counts = TiffDirectory.getLongArray(first, 279);
        assertTrue(offsets[0] + counts[0] <= in.length());
        assertEquals(8, new TiffDirectory(in, 1).getLongValue(256));
        // Only two directories exist, so index 2 fails, as does a header that is not TIFF.
        assertThrows(IOException.class, () -> new TiffDirectory(in, 2));
        assertThrows(IOException.class, () -> new TiffDirectory(new ByteSeekReader("GIF89a..".getBytes()), 0));
    }
}
