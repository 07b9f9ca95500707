/*
 * Identifies an image from its raw bytes by its leading signature, and records its type, size and
 * format-specific data. load resets all state and reads the first bytes through readPos-based
 * helpers. It then hands off to the GIF, PNG, TIFF, BMP, notes-bitmap, JPEG or SVG checks, and
 * finally builds an AWT Image for the formats that need one. When caching is on, the raw bytes
 * move to a temporary file, and getData and getImage2 reload them on demand. getStreamBytes
 * supplies dictionary text for PNG or CCITT TIFF data. The fields describe only the most recent
 * load call.
 */
package org.wellarel.html.doc.view;

import java.awt.Image;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import javax.swing.ImageIcon;

import org.wellarel.html.doc.SvgElement;
import org.wellarel.html.doc.view.tiff.ByteSeekReader;
import org.wellarel.html.doc.view.tiff.TiffDirectory;
import org.wellarel.svg.parser.SvgParseException;
import org.wellarel.svg.parser.SvgParser;

public class ImageLoader {
    /**
     * Stay -1 until a format check finds the dimensions.
     */
    public int width;
    public int height;

    // read position in the raw data while sniffing the format
    private int readPos = 0;

    /**
     * Image type: 1 gif, 2 jpeg, 3 png, 4 png that needs reformatting,
     * 5 tiff, 6 bmp, 7 svg, 8 notes bitmap, -1 unknown or invalid
     */
    private int type = -1;

    private Image image;
    private String name;

    /**
     * Starts as the input bytes. The TIFF path replaces them with the strip bytes and the PNG path
     * with the decoder's image data. Caching sets them to null.
     */
    private byte[] data;
    /**
     * Set only by the TIFF path, to the strip byte count.
     */
    public int dataLength;

    public PngImage decoder = null;
    /**
     * Precision times component count from the JPEG frame header. For example, 8 * 3 = 24 for a
     * color JPEG.
     */
    public int bitsPerSample = 0;

    // K parameter of the CCITT fax decode filter
    private int ccittK = -1;

    // cache the raw data in a temporary file
    private boolean cacheEnabled = false;
    private File cacheFile;

    private boolean debug = false;

    public ImageLoader(boolean cache, boolean debug) {
        this.debug = debug;
        this.cacheEnabled = cache;
    }

    public boolean isCompressedFormat() {
        // 2 is JPEG, 3 is PNG without reformatting, and 5 is CCITT TIFF; these keep their own
        // compressed data.
        return type == 2 || type == 3 || type == 5;
    }

    public boolean isRasterFormat() {
        // Besides TIFF, this is true when the JPEG check found 8 bits in total, which is one 8-bit
        // component.
        return type == 5 || bitsPerSample == 8;
    }

    /**
     * Prefers the PNG decoder's dictionary and returns null if that throws. Otherwise it gives
     * CCITT parameters for TIFF, and null for every other type.
     */
    public byte[] getStreamBytes() {
        if (decoder != null) {
            try {
                return decoder.getImageDictionary();
            } catch (Exception e) {
                return null;
            }
        }
        if (type == 5) {
            return getCcittParams();
        }
        return null;
    }

    /**
     * Builds the text of a PDF image dictionary for CCITT fax data using the dimensions and K
     * value from readTiff. K is -1 for group 4 and 0 or 1 for group 3 one- or two-dimensional
     * coding.
     */
    public byte[] getCcittParams() {
        StringBuffer sb = new StringBuffer();
        sb.append("/Filter /CCITTFaxDecode\n");
        sb.append("/Type /XObject\n");
        sb.append("/Subtype /Image\n");
        sb.append("/BitsPerComponent 1\n");
        sb.append("/Length ").append(dataLength).append("\n");
        sb.append("/Height ").append(height).append("\n");
        sb.append("/Width ").append(width).append("\n");
        sb.append("/ColorSpace /DeviceGray\n");
        sb.append("/DecodeParms <<\n");
        sb.append("\t/Rows ").append(height).append("\n");
        sb.append("\t/Columns ").append(width).append("\n");
        sb.append("\t/K ").append(ccittK).append("\n");
        sb.append(">>\n");
        // The content is pure ASCII, so the platform default charset doesn't change the bytes.
        return sb.toString().getBytes();
    }

    /**
     * Determines the image type and loads the image, returns the type or -1
     *
     * @param imageData
     * @param imgName
     */
    public int load(byte[] imageData, String imgName, boolean isWmfSvg, boolean isDebug, int viewWidth, int viewHeight) {
        // Clears the previous call's results so a failed detection can't report stale dimensions
        // or type.
        width = -1;
        height = -1;
        this.name = imgName;
        data = imageData;
        readPos = 0;
        type = -1;

        if (isDebug) {
            System.out.println("image size: " + imageData.length);
        }

        // At least two bytes are needed for the signature read below.
        if (imageData.length < 2) {
            return -1;
        }

        // determine the file type
        try {
            int byte0 = readByte(imageData) & 0xff;
            int byte1 = readByte(imageData) & 0xff;
            // 'G','I' starts a GIF; isGif checks the rest of the signature.
            if (byte0 == 71 && byte1 == 73) {
                if (isGif(imageData)) {
                    type = 1;
                }
            } else if (byte0 == 137 && byte1 == 80) {
                // png, read with the png decoder
                type = decodeWithDecoder(imageData, imgName, isDebug);
            } else if ((byte0 == 73 && byte1 == 73) || (byte0 == 77 && byte1 == 77)) {
                type = -1; // prepare to fail
                if (readTiff(imageData)) {
                    type = 5;
                }
            } else if (byte0 == 66 && byte1 == 77) {
                // 'BM' starts a bitmap. Only the header is checked here; decoding happens below.
                if (BmpLoader.isSupportedBmp(imageData)) {
                    type = 6;
                }
            } else if (byte0 == 149 && byte1 == 0) {
                if (NotesBitmapLoader.isNotesBitmap(imageData)) {
                    type = 8;
                }
            } else if (byte0 == 255 && byte1 == 216) {
                // 0xFF,0xD8 is the JPEG start marker. readJpeg continues at readPos 2, right after
                // it.
                if (readJpeg(imageData)) {
                    type = 2;
                }
            } else if (Character.isWhitespace(byte0) || byte0 == '<' || byte0 == 0xef) {
                // probably an svg vector drawing
                int offset = 0;
                // Skips a UTF-8 byte order mark (EF BB BF) before looking for markup.
                if ((0xFF & ((int) imageData[0])) == 0xef && (0xFF & ((int) imageData[1])) == 0xbb && (0xFF & ((int) imageData[2])) == 0xbf) {
                    offset = 3;
                }
                int i = offset;
                // Leading whitespace is skipped. The first other byte decides: '<' triggers an SVG
                // parse, and anything else ends the loop with type still -1.
                while (i < imageData.length) {
                    if (Character.isWhitespace(imageData[i])) {
                        i++;
                        continue;
                    } else if (imageData[i] == '<') {
                        // try to read it as svg
                        SvgParser p = SvgElement.createTextMeasurer();
                        try {
                            // The text is decoded with the platform default charset. The parsed
                            // size is rounded half up, so 10.5 becomes 11.
                            p.parse(new StringReader(new String(imageData, offset, imageData.length - offset)), viewWidth, viewHeight);
                            width = (int) (p.width + 0.5f);
                            height = (int) (p.height + 0.5f);
                            type = 7;
                        } catch (SvgParseException e) {
                            // A parse failure returns right away, skipping the loading and caching
                            // steps.
                            return -1;
                        }
                    }
                    break;
                }
            }
        } catch (IOException e) {
        }

        // try to load the image into memory
        if (type == 8) {
            // Notes bitmaps are decoded here, and the dimensions come from the decoded image.
            image = NotesBitmapLoader.loadNotesBitmap2(new ByteArrayInputStream(imageData), imgName);
            if (image == null) {
                type = -1;
            } else {
                height = image.getHeight(null);
                width = image.getWidth(null);
            }
        } else if (type == 6) {
            image = BmpLoader.loadBmp(new ByteArrayInputStream(imageData), imgName);
            if (image == null) {
                type = -1;
            } else {
                height = image.getHeight(null);
                width = image.getWidth(null);
            }
        } else if (isWmfSvg || (type != -1 && type != 5 && type != 7)) {
            try {
                image = new ImageIcon(imageData).getImage();
                // A negative width or height means the toolkit could not decode the bytes, so the
                // result is discarded.
                if (image == null || image.getHeight(null) < 0 || image.getWidth(null) < 0) {
                    type = -1;
                    image = null;
                }
            } catch (java.lang.IllegalArgumentException iae) {
                type = -1;
            }
        }

        // write the raw data to a temporary file
        if (cacheEnabled && type != -1) {
            try {
                // Writes data as it is now: strip bytes for TIFF, decoder data for PNG, the
                // original bytes otherwise.
                cacheFile = writeCache(data);
                // Only a type 3 PNG image stays in memory; other images are rebuilt from the cache
                // by getImage2.
                if (type != 3) {
                    image = null;
                }
                data = null;
            } catch (IOException e) {
                System.out.println("Cannot localy cache " + imgName + ", " + e.getMessage());
                // After a failed write, caching stays off for this instance and data and image
                // remain in memory.
                cacheEnabled = false;
            }
        }

        return type;
    }

    /**
     * Expects 'F8' then '9a' or '7a' at offsets 2..5. If found, the little-endian width and height
     * are read from offsets 6 and 8.
     */
    private boolean isGif(byte[] in) throws IOException {
        // check if it's actually a GIF
        byte[] sig = new byte[]{'F', '8', '9', 'a'};
        byte[] sig2 = new byte[]{'F', '8', '7', 'a'};
        if (matchBytes(in, 2, sig, 0, sig.length) || matchBytes(in, 2, sig2, 0, sig.length)) {
            width = readUint16Le(in, 6);
            height = readUint16Le(in, 8);
            return true;
        }
        return false;
    }
    /**
     * Accepts only the first directory of an untiled CCITT group 3 or 4 image held in a single
     * strip, and copies that strip into data. Every failure, including exceptions, gives false.
     */
    private boolean readTiff(byte[] data) throws IOException {
        try {
            ByteSeekReader in = new ByteSeekReader(data);
            // read the first directory
            TiffDirectory dir = new TiffDirectory(in, 0);
            // Tag 322 is TileWidth, 259 Compression, 257 ImageLength and 256 ImageWidth.
            if (dir.hasTag(322)) { // tile width
                throw new IllegalArgumentException("Tiles are not supported.");
            }
            switch ((int) dir.getLongValue(259)) { // compression
                case 3: // CCITT group 3
                case 4: // CCITT group 4
                    int rowsPerStrip = height = (int) dir.getLongValue(257); // image length
                    width = (int) dir.getLongValue(256); // image width
                    // Group 4 gives K = -1. Group 3 gives 1 when bit 0 of T4Options (tag 292)
                    // marks two-dimensional coding, else 0.
                    ccittK = dir.getLongValue(259) == 4 ? -1 : (dir.hasTag(292) && (dir.getLongValue(292) & 1) != 0 ? 1 : 0);
                    if (dir.hasTag(278)) { // rows per strip
                        rowsPerStrip = (int) dir.getLongValue(278);
                    }
                    // A rows-per-strip value that is missing, zero or larger than the height means
                    // one strip covers the image.
                    if (rowsPerStrip <= 0 || rowsPerStrip > height) {
                        rowsPerStrip = height;
                    }
                    long[] stripOffsets = TiffDirectory.getLongArray(dir, 273);
                    long[] stripByteCounts = TiffDirectory.getLongArray(dir, 279);

                    // handle missing or truncated byte count tag for single strip images
                    if (stripByteCounts == null
                            || (stripByteCounts.length == 1 && (stripByteCounts[0] == 0 || stripByteCounts[0]+stripOffsets[0] > in.length()))
                    ) {
                        // A missing, zero or overlong byte count is replaced by the rest of the
                        // file from the strip offset, but only for one-strip images.
                        if (height == rowsPerStrip) {
                            stripByteCounts = new long[]{in.length() - (int) stripOffsets[0]};
                        }
                    }

                    // read the data into the byte array
                    if (stripByteCounts != null && rowsPerStrip == height) {
                        // For example, a 5000-byte file with the strip at offset 200 gives a
                        // 4800-byte buffer.
                        this.data = new byte[(int) stripByteCounts[0]];
                        this.dataLength = this.data.length;
                        in.seek(stripOffsets[0]);
                        in.readFully(this.data);
                    } else {
                        // multiple strips, not supported
                        return false;
                    }
                    break;
                default:
                    // invalid or unsupported compression format
                    return false;
            }
            return true;
        } catch (Exception e) {
            // tiles or an unreadable file
            return false;
        }
    }
    /**
     * Walks segments from readPos. Each has a 2-byte marker and a 2-byte length that counts
     * itself, so skipping length-2 reaches the next marker.
     */
    private boolean readJpeg(byte[] data) throws IOException {
        // walk the segments until a SOF marker gives the bits, width and height
        byte[] buf = new byte[12];
        while (readBytes(data, buf, 0, 4) == 4) {
            int marker = readUint16Be(buf, 0);
            int length = readUint16Be(buf, 2);
            // check if it is still a marker
            if ((marker & 0xff00) != 0xff00) {
                return false;
            }
            // we look for SOF markers: 0xffc0 - 0xffcf except 0xffc4 and 0xffc8
            if (marker < 0xffc0 || marker > 0xffcf || marker == 0xffc4 || marker == 0xffc8) {
                // Skips the segment body past the 2 length bytes already read.
                skip(length - 2);
                continue;
            }
            // SOF marker reached => read next 6 bytes
            if (readBytes(data, buf, 0, 6) != 6) {
                return false;
            }
            // The frame header holds precision (1 byte), height (2), width (2) and component count
            // (1), in that order.
            int bits = buf[0] & 0xff;
            width = readUint16Be(buf, 3); // width at 3
            height = readUint16Be(buf, 1); // height at 1
            // For example, 8-bit precision with 3 components gives 24.
            bitsPerSample = bits * (buf[5] & 0xff);
            // done, return yes
            return true;
        }
        return false;
    }
    /**
     * If the decoder needs reformatting, returns 4 and keeps the original bytes in data. Otherwise
     * returns 3 and moves the decoder's image data into data.
     */
    private int decodeWithDecoder(byte[] is, String imgName, boolean debug) throws IOException {
        try {
            decoder = new PngImage(is, imgName, debug);
            height = decoder.getHeight();
            width = decoder.getWidth();
        } catch (Exception e) {
            return -1;
        }
        // The dimensions are already set at this point, so type 4 still reports its size.
        if (decoder.needsReformat) {
            return 4;
        }
        try {
            data = decoder.getImageData();
            decoder.clearImageData();
        } catch (Exception e) {
            // The failure is only printed; the result is still 3.
            e.printStackTrace();
        }
        return 3;
    }
    /**
     * Copies len bytes and advances readPos. If the request reaches the end of src it copies
     * nothing and returns -1, which ends readJpeg's loop.
     */
    private int readBytes(byte[] src, byte[] dest, int offset, int len) {
        if (readPos + len >= src.length) {
            return -1;
        }
        System.arraycopy(src, readPos, dest, offset, len);
        readPos += len;
        return len;
    }
    /**
     * Has no bounds check; load's two-byte minimum covers its two calls.
     */
    private final byte readByte(byte[] src) {
        return src[readPos++];
    }
    private static boolean matchBytes(byte[] a, int offs_a, byte[] b, int offs_b, int len) {
        while (len-- > 0) {
            if (a[offs_a++] != b[offs_b++]) {
                return false;
            }
        }
        return true;
    }
    private static int readUint16Be(byte[] in, int offs) {
        return ((in[offs] & 0xff) << 8) | (in[offs + 1] & 0xff);
    }
    private static int readUint16Le(byte[] in, int offs) {
        return (in[offs] & 0xff) | ((in[offs + 1] & 0xff) << 8);
    }
    private void skip(int n) {
        // May move readPos past the end; the next readBytes then returns -1.
        readPos += n;
    }

    // reads / writes raw data into file
    private File writeCache(byte[] data) throws IOException {
        // deleteOnExit removes the file at JVM exit even if finalize never runs.
        File file = File.createTempFile("pxtempfile", ".dat");
        file.deleteOnExit();
        if (debug) System.out.println("write cache: " + name + " -> " + file.getAbsolutePath());
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }
    /**
     * Reads cacheFile in 2048-byte chunks until read returns -1. On an I/O error it prints and
     * returns null.
     */
    private byte[] readCache(File file) {
        if (cacheFile == null) {
            return null;
        }
        if (debug) System.out.println("read: " + cacheFile.getAbsolutePath());
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int read;
            FileInputStream in = new FileInputStream(cacheFile);
            do {
                read = in.read(buf, 0, buf.length);
                if (read > 0) {
                    out.write(buf, 0, read);
                }
            } while (read > -1);
            out.close();
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            System.out.println("Cannot read cached file: " + cacheFile.getAbsolutePath());
            return null;
        }
    }
    public byte[] getData() {
        // the data is null, if it has been cached in a file
        if (data == null && cacheFile != null) {
            return readCache(cacheFile);
        }
        return data;
    }
    public String getObject() {
        byte[] data = getData();
        // determine encoding by bom
        if ((0xFF & ((int) data[0])) == 0xef && (0xFF & ((int) data[1])) == 0xbb && (0xFF & ((int) data[2])) == 0xbf) {
            byte[] shortData = new byte[data.length - 3];
            System.arraycopy(data, 3, shortData, 0, data.length - 3);
            data = shortData;
        }
        // default encoding to utf-8
        try {
            // UTF-8 is always available in Java, so the fallback to the default charset is not
            // normally reached.
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }
    public Image getImage2() {
        // the image is null, if the data has been cached in a file (except for png)
        if (image == null && cacheFile != null) {
            // Rebuilds the image from the cache only for the types load decoded and then dropped.
            // A PNG of type 3 was kept, and TIFF and SVG never had an image.
            if (type != -1 && type != 3 && type != 5 && type != 7) {
                try {
                    byte[] data = readCache(cacheFile);
                    if (type == 6) {
                        image = BmpLoader.loadBmp(new ByteArrayInputStream(data), name);
                    } else if (type == 8) {
                        image = NotesBitmapLoader.loadNotesBitmap2(new ByteArrayInputStream(data), name);
                    } else {
                        image = new ImageIcon(data).getImage();
                    }
                } catch (java.lang.IllegalArgumentException iae) {
                    // A toolkit rejection marks the data as unknown, and the method returns null.
                    type = -1;
                }
            }
            return image;
        }
        return image;
    }

    public String getName() {
        return name;
    }
    public int getType() {
        return type;
    }
    public ICC_Profile getIccProfile() {
        if (decoder != null) {
            return decoder.iccProfile;
        }
        return null;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // cleanup temporary file
        if (cacheFile != null) {
            // Removes the temporary cache file once the loader is collected.
            cacheFile.delete();
        }
    }
}
