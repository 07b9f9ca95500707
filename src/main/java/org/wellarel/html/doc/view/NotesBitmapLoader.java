/*
 * Decodes a chunked, little-endian bitmap format into an AWT image. parseHeader reads and
 * validates a fixed 0x26-byte header, and isNotesBitmap reuses it as a format probe.
 * loadNotesBitmap2 reads that header from a stream, then gathers line-data, color-table and
 * pattern chunks until end of stream. It then unpacks 8-bit indexed pixels through the color table
 * into one packed RGB array. NotesBitmapHeader carries the parsed fields from the first step to
 * the second.
 */
package org.wellarel.html.doc.view;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

/**
 * Holds only static methods; the one piece of class state is the debug flag.
 */
public class NotesBitmapLoader {

    /**
     * Gates every console trace in the class; the shown code only reads it, so tracing stays off
     * unless this initializer changes.
     */
    private static boolean debug = false;

    /**
     * True exactly when parseHeader accepts the buffer, so the same precondition holds: an array
     * shorter than the bytes parseHeader indexes throws ArrayIndexOutOfBoundsException rather than
     * returning false.
     */
    public static boolean isNotesBitmap(byte[] headerBuf) {
        return parseHeader(headerBuf) != null;
    }

    /**
     * Bytes 0 and 1 are never read. Returns null when the length field is not 0x26 or a depth
     * field falls outside its allowed set; otherwise it returns a header with every field filled.
     */
    public static NotesBitmapHeader parseHeader(byte[] headerBuf) {
        NotesBitmapHeader header = new NotesBitmapHeader();
        // Bytes 2 to 5 are assembled low byte first, so the bytes 26 00 00 00 give 0x26; masking
        // each with 0xFF stops bytes of 0x80 or more from sign-extending into the upper bits.
        header.headerLength = (headerBuf[5] & 0xFF) << 24 | (headerBuf[4] & 0xFF) << 16 | (headerBuf[3] & 0xFF) << 8 | headerBuf[2] & 0xFF;
        // sanity check of header
        if (header.headerLength != 0x26) {
            if (debug)
                System.out.println("-- ERROR: wrong header length");
            return null;
        } else {
            // Every remaining field is a 16-bit little-endian pair at consecutive even offsets
            // from 6 to 36; for example, width bytes 40 01 at offsets 22 and 23 give 0x140 = 320.
            header.version = (headerBuf[7] & 0xFF) << 8 | headerBuf[6] & 0xFF;
            header.type = (headerBuf[9] & 0xFF) << 8 | headerBuf[8] & 0xFF;
            header.reserved1 = (headerBuf[11] & 0xFF) << 8 | headerBuf[10] & 0xFF;
            header.reserved2 = (headerBuf[13] & 0xFF) << 8 | headerBuf[12] & 0xFF;
            header.flags = (headerBuf[15] & 0xFF) << 8 | headerBuf[14] & 0xFF;
            header.reserved3 = (headerBuf[17] & 0xFF) << 8 | headerBuf[16] & 0xFF;
            header.reserved4 = (headerBuf[19] & 0xFF) << 8 | headerBuf[18] & 0xFF;
            header.reserved5 = (headerBuf[21] & 0xFF) << 8 | headerBuf[20] & 0xFF;
            header.width = (headerBuf[23] & 0xFF) << 8 | headerBuf[22] & 0xFF;
            header.height = (headerBuf[25] & 0xFF) << 8 | headerBuf[24] & 0xFF;
            header.bitsPerPixel = (headerBuf[27] & 0xFF) << 8 | headerBuf[26] & 0xFF;
            header.samplesPerPixel = (headerBuf[29] & 0xFF) << 8 | headerBuf[28] & 0xFF;
            header.bitsPerSample = (headerBuf[31] & 0xFF) << 8 | headerBuf[30] & 0xFF;
            header.segmentCount = (headerBuf[33] & 0xFF) << 8 | headerBuf[32] & 0xFF;
            header.colorCount = (headerBuf[35] & 0xFF) << 8 | headerBuf[34] & 0xFF;
            header.patternCount = (headerBuf[37] & 0xFF) << 8 | headerBuf[36] & 0xFF;
            if (debug) {
                System.out.println("-- File type is: Notes Bitmap");
                System.out.println("-- width: " + header.width + ", height: " + header.height);
                System.out.println("-- flags: " + header.flags);
                System.out.println("-- bpp: " + header.bitsPerPixel + ", spp: " + header.samplesPerPixel + ", bps: " + header.bitsPerSample);
                System.out.println("-- reserved: " + header.reserved3 + ", " + header.reserved4 + ", " + header.reserved5);
                System.out.println("-- segments: " + header.segmentCount + ", colors: " + header.colorCount + ", patterns: " + header.patternCount);
            }
            // Accepts 1, 8 or 16 bits per pixel, though loadNotesBitmap2 decodes only 8.
            if (header.bitsPerPixel != 0x01 && header.bitsPerPixel != 0x08
                    && header.bitsPerPixel != 0x10) {
                if (debug)
                    System.out.println("-- ERROR: invalid bpp.");
                return null;
            }
            if (header.samplesPerPixel != 0x01 && header.samplesPerPixel != 0x03) {
                if (debug)
                    System.out.println("-- ERROR: invalid spp.");
                return null;
            }
            // The three depth checks are independent, so any mix of allowed values passes, such as
            // 1 bit per pixel with 3 samples per pixel.
            if (header.bitsPerSample != 0x01 && header.bitsPerSample != 0x08
                    && header.bitsPerSample != 0x05) {
                if (debug)
                    System.out.println("-- ERROR: invalid bps.");
                return null;
            }
        }
        return header;
    }

    /**
     * Returns null when the header is rejected, when the depth is not 8 bits, or when an exception
     * escapes the inner handlers; src is used only in the error message.
     */
    public static Image loadNotesBitmap2(ByteArrayInputStream bais, String src) {
        byte[] imgbytes = null, colortable = null, patterns = null;
        int opcode, runlength, color;

        try {
            byte[] t = new byte[0x26];
            // The count returned by read is not checked, so any header bytes the stream lacks stay
            // zero and reach parseHeader as zeros.
            bais.read(t, 0, 0x26);
            NotesBitmapHeader header = parseHeader(t);
            if (header == null)
                return null;

            // One packed int per pixel in row-major order; a 320 by 200 image needs 64000 entries,
            // and a single running index fills them so rows follow one another.
            int[] rgbData = new int[header.height * header.width];

            byte[] chunk = new byte[6];
            // Each chunk begins with a 16-bit signature and a 32-bit length that counts those 6
            // bytes, as the minus-6 adjustments below show. The loop ends when read returns -1 at
            // end of stream.
            while (bais.read(chunk, 0, 6) > 0) {
                int sig = (chunk[1] & 0xFF) << 8 | chunk[0] & 0xFF;
                int chunklength = (chunk[5] & 0xFF) << 24 | (chunk[4] & 0xFF) << 16 | (chunk[3] & 0xFF) << 8 | chunk[2] & 0xFF;
                int linecount, datasize;
                if (debug)
                    System.out.println("-- sig: " + sig + ", len: " + chunklength);

                switch (sig) {
                    case 0x0096: // line data
                        byte[] dim = new byte[12];
                        bais.read(dim, 0, 12);
                        // linecount and datasize are only traced; they do not bound the copy.
                        linecount = (dim[9] & 0xFF) << 8 | dim[8] & 0xFF;
                        datasize = (dim[11] & 0xFF) << 8 | dim[10] & 0xFF;
                        if (debug)
                            System.out.println("-- lines: " + linecount + ", data: " + datasize);
                        // copy data to our buffer
                        int tblength = Math.min(chunklength - 18, bais.available());
                        // The payload length is the chunk length minus the 6-byte chunk header and
                        // the 12-byte dim block, so 530 gives 512. Capping it with available lets
                        // a truncated stream yield what remains.
                        byte[] tb = new byte[tblength];
                        bais.read(tb, 0, tblength);
                        // Line-data chunks are appended in stream order into one buffer, which the
                        // decoder walks in a single pass as if it were one chunk.
                        if (imgbytes == null) {
                            imgbytes = tb;
                        } else {
                            // concat imgbytes with tb
                            byte[] concat = new byte[imgbytes.length + tb.length];
                            System.arraycopy(imgbytes, 0, concat, 0, imgbytes.length);
                            System.arraycopy(tb, 0, concat, imgbytes.length, tb.length);
                            imgbytes = concat;
                        }
                        break;

                    case 0x0097: // color table
                        int ctlength = Math.min(chunklength - 6, bais.available());
                        // A later color-table chunk replaces an earlier one. The decoder reads the
                        // table as 3-byte R, G, B entries indexed by color number.
                        colortable = new byte[ctlength];
                        bais.read(colortable, 0, ctlength);
                        break;

                    case 0x0098: // patterns
                        int ptlength = Math.min(chunklength - 6, bais.available());
                        // A later pattern chunk likewise replaces an earlier one; the decoder
                        // finds pattern n at byte offset n * 24.
                        patterns = new byte[ptlength];
                        bais.read(patterns, 0, ptlength);
                        break;

                    default: // skip unknown chunks
                        bais.skip(chunklength - 6);
                        break;
                }

            }   // end of while loop

            // 1. uncompress image bytes, create rgb array for actual image data
            switch (header.bitsPerPixel) {
                case 0x08:
                    int xpos = 0, ypos = 0;
                    // z walks imgbytes one opcode at a time. Cases that consume operand bytes
                    // advance z themselves, so the loop increment lands on the next opcode.
                    for (int z = 0; z < imgbytes.length; z++) {
                        // Errors are caught per byte: an exception, such as an index past the
                        // color table, is printed and decoding goes on with the next byte, leaving
                        // those pixels 0 (black).
                        try {
                            if ((header.flags & 0x01) != 0) {  // compressed
                                // The top two bits select the opcode and the low six give the run
                                // length; for example, 0xC5 gives opcode 3 with a run of 5.
                                opcode = (0xff & imgbytes[z]) >> 6;
                                runlength = 0x3f & imgbytes[z];
                                switch (opcode) {
                                    // The next runlength bytes are each a separate color index,
                                    // one pixel per byte.
                                    case 0: // DIS-contiguous color pixels
                                        for (int x = 0; x < runlength; x++) {
                                            color = 0xff & imgbytes[++z];
                                            rgbData[ypos++] =
                                                    ((0xff & colortable[color * 3 + 0]) << 16)
                                                            + ((0xff & colortable[color * 3 + 1]) << 8)
                                                            + (0xff & colortable[color * 3 + 2]);
                                            xpos++;
                                            // A run stops when xpos reaches the width, and xpos
                                            // restarts at 0 for the next row.
                                            if (xpos == header.width) {
                                                xpos = 0;
                                                break;
                                            }
                                        }
                                        break;
                                    case 1: // pattern pixels
                                        // Widens the count to 14 bits with the following byte:
                                        // 0x42 0x10 gives (2 << 8) + 16 = 528 repetitions.
                                        runlength = (runlength << 8) + (0xff & imgbytes[z + 1]);
                                        int pn = 0xff & imgbytes[z + 2];
                                        z += 2;
                                        // Pattern records lie 24 bytes apart, but only their first
                                        // 8 bytes are read. Each byte is a color index, so one
                                        // repetition writes 8 pixels.
                                        int pos = pn * 24;
                                        int pv;
                                        boolean newline = false;
                                        for (int x = 0; x < runlength; x++) {
                                            for (int y = 0; y < 8; y++) {
                                                pv = 0xff & patterns[pos + y];
                                                rgbData[ypos++] =
                                                        ((0xff & colortable[pv * 3 + 0]) << 16)
                                                                + ((0xff & colortable[pv * 3 + 1]) << 8)
                                                                + (0xff & colortable[pv * 3 + 2]);
                                                xpos++;
                                                if (xpos == header.width) {
                                                    xpos = 0;
                                                    // The flag lets the outer loop stop as well, since
                                                    // this break leaves only the 8-pixel loop.
                                                    newline = true;
                                                    break;
                                                }
                                            }
                                            if (newline)
                                                break;
                                        }
                                        break;
                                    case 2: // long run of one color
                                        // Builds the same 14-bit count as case 1, with the color
                                        // index in the third byte; z skips both operand bytes.
                                        runlength = (runlength << 8) + (0xff & imgbytes[z + 1]);
                                        color = 0xff & imgbytes[z + 2];
                                        z += 2;
                                        // The color is packed once before the loop: color 4 reads
                                        // table bytes 12, 13 and 14 and gives R << 16 | G << 8 |
                                        // B.
                                        int rgb = ((0xff & colortable[color * 3 + 0]) << 16)
                                                + ((0xff & colortable[color * 3 + 1]) << 8)
                                                + (0xff & colortable[color * 3 + 2]);
                                        for (int x = 0; x < runlength; x++) {
                                            rgbData[ypos++] = rgb;
                                            xpos++;
                                            if (xpos == header.width) {
                                                xpos = 0;
                                                break;
                                            }
                                        }
                                        break;
                                    case 3: // short run of one color
                                        // Uses the 6-bit count directly, so a run holds at most 63
                                        // pixels, followed by a single color byte.
                                        color = 0xff & imgbytes[z + 1];
                                        z++;
                                        for (int x = 0; x < runlength; x++) {
                                            rgbData[ypos++] =
                                                    ((0xff & colortable[color * 3 + 0]) << 16)
                                                            + ((0xff & colortable[color * 3 + 1]) << 8)
                                                            + (0xff & colortable[color * 3 + 2]);
                                            xpos++;
                                            if (xpos == header.width) {
                                                xpos = 0;
                                                break;
                                            }
                                        }
                                        break;
                                }
                            } else {  // uncompressed
                                // Without bit 0 of flags, every byte is one color index for one
                                // pixel, and xpos is not tracked.
                                color = 0xff & imgbytes[z];
                                rgbData[ypos++] =
                                        ((0xff & colortable[color * 3 + 0]) << 16)
                                                + ((0xff & colortable[color * 3 + 1]) << 8)
                                                + (0xff & colortable[color * 3 + 2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default: // 1 and 16 bits per pixel are not decoded: no image rather than a black one
                    return null;
            }

            // create Image from rgb array
            BufferedImage img = new java.awt.image.BufferedImage(header.width,
                    header.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            try {
                // A scansize equal to the width matches the row-major layout of rgbData.
                // TYPE_INT_RGB ignores the top byte, so the packed values need no alpha. A failure
                // is printed and img is still returned, possibly all black.
                img
                        .setRGB(0, 0, header.width, header.height, rgbData, 0,
                                header.width);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bais.close();

            return img;
        } catch (Exception e) {
            // Reached, for example, when no 0x0096 chunk appeared: imgbytes is still null when the
            // decode loop reads its length.
            System.out.println("Caught exception in loadNotesBitmap(): "
                    + e.getMessage() + " (" + src + ")");
            return null;
        }
    }

    /**
     * A plain mutable holder filled by parseHeader. In any instance it returns, headerLength is
     * 0x26 and the three depth fields have passed validation; the reserved fields are only traced.
     */
    public static class NotesBitmapHeader {

        public int headerLength;
        public int version;
        public int type;
        public int reserved1;
        public int reserved2;
        /**
         * Only bit 0 is read, and it selects compressed decoding.
         */
        public int flags;
        public int reserved3;
        public int reserved4;
        public int reserved5;
        /**
         * Together with height, sets the size of the pixel buffer and the image; it is also the
         * row length at which runs stop.
         */
        public int width;
        public int height;
        public int bitsPerPixel;
        public int samplesPerPixel;
        public int bitsPerSample;
        public int segmentCount;
        public int colorCount;
        public int patternCount;

    }
}
