/*
 * Encodes blank in-memory images with ImageIO and passes the bytes to ImageLoader.load. Each test
 * then checks the type code that load returns and the state it leaves behind: the size, whether
 * compressed data is kept, the stream dictionary text, or the decoded image. A hand-built byte
 * buffer covers an input for which load must return -1.
 */
package org.wellarel.html.doc.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageLoaderTest {

	/**
	 * A new BufferedImage has all-zero pixels, so RGB images come out black and ARGB images fully
	 * transparent. The result is a complete file in the named format.
	 */
	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	@Test
	void opaquePngIsEmbeddedAsItsCompressedData() throws IOException {
		ImageLoader loader = new ImageLoader(false, false);
		int type = loader.load(encode(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png"), "a.png", false, false, 0, 0);
		assertEquals(3, type);
		assertEquals(5, loader.width);
		assertEquals(3, loader.height);
		assertTrue(loader.isCompressedFormat());
		String dictionary = new String(loader.getStreamBytes());
		// The /Length value must equal the byte count of getData() exactly. /Predictor 15 is the
		// PDF decode parameter for PNG-filtered rows, which goes with keeping the PNG's own
		// compressed rows.
		assertTrue(dictionary.contains("/Length " + loader.getData().length + "\n"), dictionary);
		assertTrue(dictionary.contains("/Predictor 15"), dictionary);
	}

	@Test
	void pngWithAlphaIsDecodedInstead() throws IOException {
		ImageLoader loader = new ImageLoader(false, false);
		// TYPE_INT_ARGB makes the PNG carry an alpha channel. For this input load returns 4
		// instead of 3, and a decoded image must be available.
		int type = loader.load(encode(new BufferedImage(4, 2, BufferedImage.TYPE_INT_ARGB), "png"), "b.png", false, false, 0, 0);
		assertEquals(4, type);
		assertNotNull(loader.getImage2());
	}

	@Test
	void jpegSizeIsReadFromItsFrameHeader() throws IOException {
		ImageLoader loader = new ImageLoader(false, false);
		assertEquals(2, loader.load(encode(new BufferedImage(7, 9, BufferedImage.TYPE_INT_RGB), "jpg"), "c.jpg", false, false, 0, 0));
		assertEquals(7, loader.width);
		assertEquals(9, loader.height);
	}

	@Test
	void notesBitmapOfOneBitPerPixelIsNotLoadedAsABlackImage() {
		// The buffer is a header of 0x26 bytes, 18 more bytes, and then one scanline of 16 one-bit
		// pixels, which is 2 bytes.
		byte[] notes = new byte[0x26 + 18 + 2];
		notes[0] = (byte) 0x95;
		notes[2] = 0x26;
		notes[22] = 16; // width
		notes[24] = 1; // height
		notes[26] = 1; // bits per pixel
		notes[28] = 1; // samples per pixel
		notes[30] = 1; // bits per sample
		notes[0x26] = (byte) 0x96; // line data of one scanline, all pixels set
		notes[0x26 + 2] = 20;
		notes[0x26 + 14] = 1;
		notes[0x26 + 16] = 2;
		notes[0x26 + 18] = (byte) 0xff;
		notes[0x26 + 19] = (byte) 0xff;
		assertEquals(-1, new ImageLoader(false, false).load(notes, "d.ntb", false, false, 0, 0));
	}
}
