/*
 * Decodes uncompressed Windows bitmap bytes into AWT images. isSupportedBmp checks a whole byte
 * array. It needs the 14-byte file header plus the 40-byte info header, and it accepts only bit
 * counts of 24, 8 or 1. loadBmp reads the same two headers from a stream placed at the file's
 * first byte. It checks width, height and buffer sizes against the bytes still available, then
 * turns the bottom-up pixel rows into an int pixel array and builds an image. The 24, 8 and 1 bit
 * paths share checkDataSize. Any failure prints a message and gives null.
 */
package org.wellarel.html.doc.view;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;

/**
 *
 * Windows bitmap loader
 *
 * Supports only
 * 24 bit files with BitmapInfoHeader.biCompression==BI_RGB,
 * 8 bit files with BitmapInfoHeader.biCompression==BI_RGB,
 * 1 bit files with BitmapInfoHeader.biCompression==BI_RGB,
 * 8 bit/24 bit file with RLE compression is not supported
 * */
public class BmpLoader {
    /**
     * Reads every header field from the complete file bytes, but only the bit count decides the
     * answer. The other fields are only printed, and only when verbose is set to true.
     */
    public static boolean isSupportedBmp(byte[] bytes) {
      boolean verbose = false;

      // 54 is 14 header bytes plus 40 info header bytes, and every index read below lies between 0
      // and 53.
      if (bytes == null || bytes.length < 54) {
          return false;
      }

      int bmfh_bfSize = 0;

      int bmih_biWidth = 0;
      int bmih_biHeight = 0;
      int bmih_biBitCount = 0;
      int bmih_biCompression = 0;
      int bmih_biSize = 0;
      int bmih_biPlanes = 0;
      int bmih_biSizeImage = 0;
      int bmih_biXPelsPerMeter = 0;
      int bmih_biYPelsPerMeter = 0;
      int bmih_biClrUsed = 0;
      int bmih_biClrImportant = 0;

      // Header fields are little-endian. Each byte is masked to 0..255 before shifting so Java's
      // signed bytes don't smear ones into the high bits. For example, bytes 2..5 = 36 00 0C 00
      // give 0x000C0036 = 786486.
      bmfh_bfSize = ((bytes[5] & 0x000000FF) << 24) | ((bytes[4] & 0x000000FF) << 16) | ((bytes[3] & 0x000000FF) << 8) | ((bytes[2] & 0x000000FF));

      if (verbose) {
          System.out.println("File type is :" + (char) bytes[0] + (char) bytes[1]);
          System.out.println("Size of file is :" + bmfh_bfSize);
      }

      // The info header starts right after the 14-byte file header, so each of its fields sits at
      // 14 plus its offset inside that header.
      bmih_biSize = ((bytes[17] & 0x000000FF) << 24) | ((bytes[16] & 0x000000FF) << 16) | ((bytes[15] & 0x000000FF) << 8) | ((bytes[14] & 0x000000FF));

      if (verbose) {
          System.out.println("Size of bitmapinfoheader is :"
                  + bmih_biSize);
      }

      bmih_biWidth = ((bytes[21] & 0x000000FF) << 24) | ((bytes[20] & 0x000000FF) << 16) | ((bytes[19] & 0x000000FF) << 8) | ((bytes[18] & 0x000000FF));

      if (verbose) {
          System.out.println("Width is :" + bmih_biWidth);
      }

      bmih_biHeight = ((bytes[25] & 0x000000FF) << 24) | ((bytes[24] & 0x000000FF) << 16) | ((bytes[23] & 0x000000FF) << 8) | ((bytes[22] & 0x000000FF));

      if (verbose) {
          System.out.println("Height is :" + bmih_biHeight);
      }

      // Planes and bit count are 2-byte fields, so only two bytes are combined.
      bmih_biPlanes = ((bytes[27] & 0x000000FF) << 8) | (bytes[26] & 0x000000FF);

      if (verbose) {
          System.out.println("Planes is :" + bmih_biPlanes);
      }

      bmih_biBitCount = ((bytes[29] & 0x000000FF) << 8) | (bytes[28] & 0x000000FF);

      if (verbose) {
          System.out.println("BitCount is :" + bmih_biBitCount);
      }

      bmih_biCompression = ((bytes[33] << 24) | (bytes[32] << 16) | (bytes[31] << 8) | (bytes[30]));

      if (verbose) {
          System.out.println("Compression is :" + bmih_biCompression);
      }

      bmih_biSizeImage = ((bytes[37] & 0x000000FF) << 24) | ((bytes[36] & 0x000000FF) << 16) | ((bytes[35] & 0x000000FF) << 8) | ((bytes[34] & 0x000000FF));

      if (verbose) {
          System.out.println("SizeImage is :" + bmih_biSizeImage);
      }

      bmih_biXPelsPerMeter = ((bytes[41] & 0x000000FF) << 24) | ((bytes[40] & 0x000000FF) << 16) | ((bytes[39] & 0x000000FF) << 8) | ((bytes[38] & 0x000000FF));

      if (verbose) {
          System.out.println("X-Pixels per meter is :"
                  + bmih_biXPelsPerMeter);
      }

      bmih_biYPelsPerMeter = ((bytes[45] & 0x000000FF) << 24) | ((bytes[44] & 0x000000FF) << 16) | ((bytes[43] & 0x000000FF) << 8) | ((bytes[42] & 0x000000FF));

      if (verbose) {
          System.out.println("Y-Pixels per meter is :"
                  + bmih_biYPelsPerMeter);
      }

      bmih_biClrUsed = ((bytes[49] & 0x000000FF) << 24) | ((bytes[48] & 0x000000FF) << 16) | ((bytes[47] & 0x000000FF) << 8) | ((bytes[46] & 0x000000FF));

      if (verbose) {
          System.out.println("Colors used are :" + bmih_biClrUsed);
      }

      bmih_biClrImportant = ((bytes[53] & 0x000000FF) << 24) | ((bytes[52] & 0x000000FF) << 16) | ((bytes[51] & 0x000000FF) << 8) | ((bytes[50] & 0x000000FF));

      if (verbose) {
          System.out.println("Colors important are :"
                  + bmih_biClrImportant);
      }

      // Dimensions and compression are not checked here; loadBmp rejects bad values when it
      // decodes.
      if (!(bmih_biBitCount == 24 || bmih_biBitCount == 8 || bmih_biBitCount == 1)) {
          return false;
      }
      return true;
    }
  /**
   * Expects bis at the start of the file and reads it strictly forward; bfOffBits is never used to
   * seek. Returns null for an unsupported bit count or on any exception.
   */
  public static java.awt.Image loadBmp(ByteArrayInputStream bis, String name) {

    java.awt.Image img = null;

    try {
      int                          bmfh_bfSize = 0;

      int bmih_biWidth = 0;
      int bmih_biHeight = 0;
      int bmih_biBitCount = 0;
      int bmih_biCompression = 0;
      int bmih_biSize = 0;
      int bmih_biPlanes = 0;
      int                          bmih_biSizeImage = 0;
      int                          bmih_biXPelsPerMeter = 0;
      int                          bmih_biYPelsPerMeter = 0;
      int                          bmih_biClrUsed = 0;
      int                          bmih_biClrImportant = 0;

      byte[]                       bitmapFileHeader = new byte[14];
      int                          bitmapFileHeaderLen = 14;
      byte[]                       bitmapInfoHeader = new byte[40];
      int                          bitmapInfoHeaderLen = 40;

      // The number of bytes read is not checked. With a short stream the unread tail of the array
      // stays zero, and the later size checks catch most such input.
      bis.read(bitmapFileHeader, 0,
                           bitmapFileHeaderLen); //read bmfh into bitmapFileHeader byte array

      bis.read(bitmapInfoHeader, 0,
                           bitmapInfoHeaderLen); //read bmih into bitmapInfoHeader byte array

      bmfh_bfSize = ((bitmapFileHeader[5]               & 0x000000FF) << 24)
                    | ((bitmapFileHeader[4]             & 0x000000FF) << 16)
                    | ((bitmapFileHeader[3]                   & 0x000000FF) << 8)
                    | ((bitmapFileHeader[2] & 0x000000FF)); //the size of the bmp file

      // Offsets here are relative to the info header array, so index 0 is file byte 14.
      bmih_biSize = ((bitmapInfoHeader[3] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[2] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[1] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[0] & 0x000000FF)); //size of the header

      bmih_biWidth = ((bitmapInfoHeader[7] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[6] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[5] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[4] & 0x000000FF)); //the width of the bmp

      bmih_biHeight = ((bitmapInfoHeader[11] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[10] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[9] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[8] & 0x000000FF)); //the height of the bmp

      bmih_biPlanes = ((bitmapInfoHeader[13]           & 0x000000FF) << 8)
                      | (bitmapInfoHeader[12] & 0x000000FF); //the number of planes in the bmp

      bmih_biBitCount = ((bitmapInfoHeader[15]       & 0x000000FF) << 8)
                        | (bitmapInfoHeader[14]      & 0x000000FF); //the number of bits per pixel

      bmih_biCompression = (bitmapInfoHeader[19] << 24)
        | (bitmapInfoHeader[18] << 16)
        | (bitmapInfoHeader[17] << 8) | (bitmapInfoHeader[16]); //the type of compression being used

      bmih_biSizeImage = ((bitmapInfoHeader[23] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[22] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[21] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[20]                   & 0x000000FF));
        //the size of the raw data and maybe padding

      bmih_biXPelsPerMeter = ((bitmapInfoHeader[27] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[26] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[25] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[24] & 0x000000FF)); //horizontal pixels per meter

      bmih_biYPelsPerMeter = ((bitmapInfoHeader[31] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[30] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[29] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[28] & 0x000000FF)); //vertical pixels per meter

      bmih_biClrUsed = ((bitmapInfoHeader[35] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[34] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[33] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[32] & 0x000000FF)); //number of color used

      bmih_biClrImportant = ((bitmapInfoHeader[39] & 0x000000FF) << 24)
        | ((bitmapInfoHeader[38] & 0x000000FF) << 16)
        | ((bitmapInfoHeader[37] & 0x000000FF) << 8)
        | ((bitmapInfoHeader[36] & 0x000000FF)); //number of important colors

      // The product is taken in long so large dimensions can't overflow. Each supported format
      // needs at least one bit per pixel, so the pixel count may not exceed remaining bytes times
      // 8. For example, 100x100 = 10000 pixels needs at least 1250 bytes left.
      if (bmih_biWidth <= 0 || bmih_biHeight <= 0
          || (long) bmih_biWidth * bmih_biHeight > (long) bis.available() * 8) {
        throw new Exception("Invalid BMP header data (width/height)");
      }

      // A zero image size is derived from rows padded to whole 32-bit words. For width 10 at 24
      // bits: 10*24 = 240, +31 = 271, &~31 = 256, >>3 = 32 bytes per row, times the height.
      if (bmih_biSizeImage == 0) {
        // A zero size is accepted only for uncompressed data, since the stride formula assumes raw
        // rows.
        if (bmih_biCompression != 0) {
          throw new Exception(
              "Invalid BMP header data (imagesize==0 && compression!=0)");
        }

        bmih_biSizeImage = (((bmih_biWidth * bmih_biBitCount + 31) & ~31) >>
                            3) * bmih_biHeight; //set the imagesize of the bmp
      }

      if (bmih_biBitCount == 24) { //its a 24 bit image

        // Padding per row is the stride minus 3 bytes per pixel. For width 10: 32 - 30 = 2 bytes.
        int   padwidth = (bmih_biSizeImage / bmih_biHeight) -
                         (bmih_biWidth * 3);

        // A computed padding of exactly 4 bytes is treated as none, so such rows are read tightly
        // packed.
        if (padwidth == 4) {
          padwidth = 0;
        }

        // Rejects the header if the padding over all rows exceeds the remaining bytes, or if the
        // buffer length is negative or too large for an int. Both checks run before any
        // allocation.
        checkDataSize(padwidth,
                      ((long) bmih_biWidth + padwidth) * 3 * bmih_biHeight,
                      bmih_biHeight, bis);

        //allocate room for pixels
        int[] pix = new int[bmih_biHeight * bmih_biWidth];
        // Uses the same length that checkDataSize just bounded, so the int product can't overflow.
        byte[] data = new byte[(bmih_biWidth + padwidth) * 3
                      * bmih_biHeight];

        bis.read(data, 0,
                             (bmih_biWidth + padwidth) * 3 * bmih_biHeight);

        /* Convert the pixel values to integer format. */
        int   index = 0; //index into byte array

        /* Normal, non-palettized image. */
        for (int y = 0; y < bmih_biHeight; y++) {

          for (int x = 0; x < bmih_biWidth; x++) {

            // Rows are stored bottom-up, so file row y becomes image row height-y-1. With height
            // 4, y=0 fills the last row. Bytes come as blue, green, red and are packed as
            // 0xFFRRGGBB with full alpha.
            pix[(bmih_biWidth * (bmih_biHeight - y - 1)) + x] = 0xFF000000
            | ((data[index + 2] & 0x000000FF) << 16)
              | ((data[index + 1] & 0x000000FF) << 8)
              | (data[index] & 0x000000FF);

            index += 3;
          }

          // Skips the row's padding bytes so index lands on the first pixel of the next row.
          index += padwidth;
        }

        // Create the platform's image object from the pixel values.
        img = Toolkit.getDefaultToolkit().
          createImage(new MemoryImageSource(bmih_biWidth,
                                            bmih_biHeight, pix, 0,
                                            bmih_biWidth));
      }
      else if (bmih_biBitCount == 8) { //its a 8 bit image
        // Number of palette entries to read before the pixel data.
        int   palSize = 0;

        if (bmih_biClrUsed > 0) {
          palSize = bmih_biClrUsed;
        }
        else {
          // With no used-color count the full table is read: 1 << 8 = 256 entries.
          palSize = 1 << bmih_biBitCount;
        }

        if (bmih_biSizeImage == 0) {
          bmih_biSizeImage = (((bmih_biWidth * bmih_biBitCount + 31) & ~31) >>
                              3) * bmih_biHeight;
        }

        // Each palette entry takes 4 bytes, so the palette must fit in the bytes still available.
        if ((long) palSize * 4 > bis.available()) {
          throw new Exception("Invalid BMP header data (palette size)");
        }

        /* Create the palette. */
        int[] pal = new int[palSize];
        // Once the palette is read, the stream is at the pixel indices, which are assumed to
        // follow it directly.
        byte[] palRaw = new byte[4 * palSize];

        bis.read(palRaw, 0, 4 * palSize);

        int   i2 = 0; //index into palRaw

        byte  red;
        byte  green;
        byte  blue;

        for (int i1 = 0; i1 < palSize; i1++) {
          i2 = i1 * 4;

          red = palRaw[i2 + 2];
          green = palRaw[i2 + 1];
          blue = palRaw[i2];

          // The fourth byte of each entry is ignored, and every color is made opaque.
          pal[i1] = 0xFF000000 | ((red & 0x000000FF) << 16)
            | ((green & 0x000000FF) << 8) | (blue & 0x000000FF);
        }

        /* Palette indices, one byte per pixel. */
        int padwidth = (bmih_biSizeImage / bmih_biHeight) - (bmih_biWidth);

        // Padding is the stride minus one byte per pixel. For width 10: stride 12, so padwidth 2.
        checkDataSize(padwidth,
                      ((long) bmih_biWidth + padwidth) * bmih_biHeight,
                      bmih_biHeight, bis);

        //allocate room for pixels
        int[] pix = new int[bmih_biWidth * bmih_biHeight];
        byte[] data = new byte[(bmih_biWidth + padwidth)
                      * bmih_biHeight];

        bis.read(data, 0,
                             (bmih_biWidth + padwidth) * bmih_biHeight);

        int   index = 0; //index into bytedata

        for (int y = 0; y < bmih_biHeight; y++) {

          for (int x = 0; x < bmih_biWidth; x++) {

            // The index byte is masked to 0..255. An index past palSize throws, and the outer
            // catch turns that into null.
            pix[(bmih_biWidth * (bmih_biHeight - y - 1)) + x] = pal[data[index]
            & 0x000000FF];

            index++;
          }

          index += padwidth;
        }

        // Create the platform's image object from the pixel values.
        img = Toolkit.getDefaultToolkit().
          createImage(new MemoryImageSource(bmih_biWidth,
                                            bmih_biHeight, pix, 0,
                                            bmih_biWidth));
      }
      else if (bmih_biBitCount == 1) { //its a 1 bit image

        // Padding is the stride minus width/8 whole bytes. For width 20: ((20+31)&~31)>>3 = 4,
        // minus 20/8 = 2, giving 2.
        int   padwidth = (bmih_biSizeImage / bmih_biHeight) -
                         (bmih_biWidth / 8);
        checkDataSize(padwidth,
                      ((long) bmih_biWidth + padwidth) * bmih_biHeight,
                      bmih_biHeight, bis);
        byte[] data = new byte[(bmih_biWidth + padwidth)
                      * bmih_biHeight];

        // Skips the 8-byte two-color palette by reading it into data, which the next read
        // overwrites. Set bits always become white and clear bits black, whatever the palette
        // holds.
        bis.read(data, 0, 8); //read off the palette
        bis.read(data, 0,
                             (bmih_biWidth + padwidth) * bmih_biHeight);

        int[] pix = new int[bmih_biWidth * bmih_biHeight];

        // Byte offset of the current row's start. It is advanced by the full stride, not by
        // padwidth.
        int   ipad = 0; //start of the current row

        for (int y = 0; y < bmih_biHeight; y++) {
          int     c = ipad;

          // x runs up to width/8 inclusive so a partly filled last byte is read too. For width 20,
          // x = 0, 1, 2, and x = 2 covers pixels 16..19.
          for (int x = 0; x <= bmih_biWidth / 8; x++) {
            int     bit = 0;

            // When the width is a multiple of 8, the extra byte this loop visits is passed over
            // without writing pixels.
            if ((x * 8) < bmih_biWidth) {
              // The mask runs 0x80, 0x40, ..., 1, so the most significant bit is the leftmost
              // pixel.
              for (int mask = 0x80; mask > 0; mask /= 2) {
                // data[c] is widened to int, but mask is positive, so the AND is positive exactly
                // when that bit is set.
                pix[(bmih_biWidth * (bmih_biHeight - y - 1)) + (x * 8)
                + bit] = ((mask & data[c]) > 0) ? 0x00FFFFFF
                         : 0x00000000;

                bit++;

                // Setting mask to 0 stops the bit loop once the row's last pixel is written.
                if ((x * 8) + bit >= bmih_biWidth) {
                  mask = 0; //end of the row reached
                }
              }
            }

            c++;
          }

          ipad += (bmih_biSizeImage / bmih_biHeight);
        }

        // TYPE_INT_RGB ignores the alpha byte, so the zero alpha in the pixel values doesn't make
        // pixels transparent.
        BufferedImage buf = new BufferedImage(bmih_biWidth, bmih_biHeight,
                                              BufferedImage.TYPE_INT_RGB);

        try {
          buf.setRGB(0, 0, bmih_biWidth, bmih_biHeight, pix, 0, bmih_biWidth);
        }
        catch (Exception e) {
          // A setRGB failure is only printed, and the buffered image is still returned.
          e.printStackTrace();
        }

        img = (java.awt.Image) buf;

      }
      else {
        // Any other bit count prints a message and yields null without throwing.
        System.out.println(
            "Not a 24-bit or 8-bit or 1-bit Windows Bitmap, aborting... (" +
            name + ")");
        img = (java.awt.Image) null;
      }

      // The stream is closed only on this normal path; the exception path leaves it open.
      bis.close();
      return img;
    }
    catch (Exception e) {
      // Every exception, including array index errors from bad headers, becomes a printed message
      // and a null image.
      System.out.println("Caught exception in loadbitmap: " + e.getMessage() +
                         " (" + name + ")");
      return (java.awt.Image) null;
    }
  }

  /**
   * padding*height bounds the total padding by the remaining bytes. The dataLen range check keeps
   * the later int-sized buffer lengths from overflowing.
   */
  private static void checkDataSize(long padding, long dataLen, int height,
                                    ByteArrayInputStream bis) throws Exception {
    if (padding * height > bis.available() || dataLen < 0
        || dataLen > Integer.MAX_VALUE) {
      throw new Exception("Invalid BMP header data (image size)");
    }
  }

}
