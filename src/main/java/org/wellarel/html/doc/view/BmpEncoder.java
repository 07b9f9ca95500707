package org.wellarel.html.doc.view;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
 * Puts an image into a Windows metafile (RTF \wmetafile8): the pixels as a 24-bit device
 * independent bitmap in one StretchDIB record over a w x h window.
 */
public class BmpEncoder {
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void convertImage(Image img, int w, int h) {
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = rgb.getGraphics();
		// The white background fills transparent pixels, because TYPE_INT_RGB keeps no alpha.
		g.drawImage(img, 0, 0, w, h, Color.white, null);
		g.dispose();

		// Rows are padded to 4 bytes: w = 5 gives 15 bytes, padded to 16. This keeps dibSize even,
		// so the division by 2 below is exact.
		int rowSize = (w * 3 + 3) & ~3;
		int dibSize = 40 + rowSize * h;
		// Record size in 16-bit words: 6 bytes of size and function, 4 of raster op, 9 parameter
		// words, then the bitmap.
		int stretchWords = (6 + 4 + 2 * 9 + dibSize) / 2;
		// Header 9 words, two 5-word records, the StretchDIB, and a 3-word end record. For w = 2,
		// h = 1 this gives 38 and 60.
		int totalWords = 9 + 5 + 5 + stretchWords + 3;

		// Each call replaces the previous data.
		out.reset();
		// metafile header
		short16(1);
		short16(9);
		short16(0x0300);
		int32(totalWords);
		short16(0);
		// The largest record, which is always the StretchDIB.
		int32(stretchWords);
		short16(0);
		// SetWindowOrg(0, 0) and SetWindowExt(h, w)
		int32(5);
		short16(0x020B);
		short16(0);
		short16(0);
		int32(5);
		short16(0x020C);
		short16(h);
		short16(w);
		// StretchDIB with SRCCOPY over the whole window
		int32(stretchWords);
		short16(0x0F43);
		int32(0x00CC0020);
		short16(0);
		short16(h);
		short16(w);
		short16(0);
		short16(0);
		short16(h);
		short16(w);
		short16(0);
		short16(0);
		// bitmap info header
		int32(40);
		int32(w);
		int32(h);
		short16(1);
		short16(24);
		int32(0);
		int32(rowSize * h);
		int32(0);
		int32(0);
		int32(0);
		int32(0);
		// rows bottom-up, blue green red
		for (int y = h - 1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				int p = rgb.getRGB(x, y);
				out.write(p & 0xff);
				out.write((p >> 8) & 0xff);
				out.write((p >> 16) & 0xff);
			}
			for (int i = w * 3; i < rowSize; i++) {
				out.write(0);
			}
		}
		// end of file
		int32(3);
		short16(0);
	}

	public byte[] getData() {
		return out.toByteArray();
	}

	private void short16(int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private void int32(int v) {
		// Low word first, little-endian like short16.
		short16(v);
		short16(v >> 16);
	}
}
