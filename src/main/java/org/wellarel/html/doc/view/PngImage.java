package org.wellarel.html.doc.view;

import java.awt.color.ICC_Profile;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Reads a PNG file's chunks so that its compressed pixel data (the IDAT chunks) can go into a PDF
 * unchanged, as a FlateDecode stream with the PNG predictors. Interlaced images, 16-bit samples
 * and transparency (alpha channel or tRNS) cannot go that way: needsReformat is then set and the
 * image is drawn from its decoded pixels instead.
 */
public class PngImage {
	private int width, height, bitDepth, colorType;
	private byte[] palette;
	private byte[] imageData;
	private int dataLength;
	public boolean needsReformat = false;
	public ICC_Profile iccProfile;

	public PngImage(byte[] data, String name, boolean debug) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.skipBytes(8); // signature
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		// Runs until IEND. If the input ends before it, a read throws EOFException, which is an
		// IOException.
		while (true) {
			int length = in.readInt();
			byte[] type = new byte[4];
			in.readFully(type);
			String chunk = new String(type, "ISO-8859-1");
			byte[] body = new byte[length];
			in.readFully(body);
			in.skipBytes(4); // crc
			if (chunk.equals("IHDR")) {
				DataInputStream h = new DataInputStream(new ByteArrayInputStream(body));
				width = h.readInt();
				height = h.readInt();
				bitDepth = h.readUnsignedByte();
				colorType = h.readUnsignedByte();
				h.readUnsignedByte(); // compression
				h.readUnsignedByte(); // filter
				int interlace = h.readUnsignedByte();
				// Color types 4 and 6 carry an alpha channel beside the color samples. Like
				// interlacing and 16-bit samples, they keep the IDAT data from going into the PDF
				// unchanged.
				needsReformat = interlace != 0 || bitDepth == 16 || colorType == 4 || colorType == 6;
			} else if (chunk.equals("PLTE")) {
				// RGB triples, 3 bytes per entry. Only getImageDictionary reads them, for color
				// type 3.
				palette = body;
			} else if (chunk.equals("tRNS")) {
				needsReformat = true;
			} else if (chunk.equals("iCCP")) {
				// Finds the profile name's terminating zero. Example: the name "ICC" gives nameEnd
				// 3, so the compressed profile starts at byte 5.
				int nameEnd = 0;
				while (body[nameEnd] != 0) {
					nameEnd++;
				}
				// the name, its terminator and the compression method precede the profile
				InflaterInputStream profile = new InflaterInputStream(
						new ByteArrayInputStream(body, nameEnd + 2, body.length - nameEnd - 2));
				// Only a malformed profile is skipped. iccProfile then keeps its earlier value and
				// the rest of the file is still read. A read error inside the stream still ends
				// the constructor with IOException.
				try {
					iccProfile = ICC_Profile.getInstance(profile);
				} catch (IllegalArgumentException e) {
					if (debug) {
						System.out.println("invalid ICC profile in " + name);
					}
				}
			} else if (chunk.equals("IDAT")) {
				// IDAT chunks are parts of one zlib stream. Joined in file order, they form the
				// single FlateDecode stream the PDF gets.
				idat.write(body);
			} else if (chunk.equals("IEND")) {
				break;
			}
		}
		// With no IDAT chunk this is an empty array and dataLength is 0.
		imageData = idat.toByteArray();
		// Kept apart from imageData so that /Length stays right after clearImageData has dropped
		// the bytes.
		dataLength = imageData.length;
		if (debug) {
			System.out.println("png " + name + ": " + width + "x" + height + ", depth " + bitDepth
					+ ", color type " + colorType);
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * After this, getImageData returns null. getImageDictionary still works, because it uses
	 * dataLength.
	 */
	public void clearImageData() {
		imageData = null;
	}

	/**
	 * The entries of the image's PDF stream dictionary, without the enclosing brackets. /ColorSpace
	 * comes last: on encryption, PdfDocument takes the first hex string after it for the palette.
	 */
	public byte[] getImageDictionary() {
		// RGB (type 2) has 3 samples per pixel. Gray (0) and palette indices (3) have one.
		int colors = colorType == 2 ? 3 : 1;
		StringBuffer sb = new StringBuffer();
		sb.append("/Filter /FlateDecode\n");
		sb.append("/Type /XObject\n");
		sb.append("/Subtype /Image\n");
		sb.append("/Length ").append(dataLength).append("\n");
		sb.append("/BitsPerComponent ").append(bitDepth).append("\n");
		sb.append("/Height ").append(height).append("\n");
		sb.append("/Width ").append(width).append("\n");
		sb.append("/DecodeParms <<\n");
		// Predictor 15 means each row starts with its own PNG filter byte, which is how IDAT rows
		// are stored.
		sb.append("\t/Predictor 15\n");
		sb.append("\t/Colors ").append(colors).append("\n");
		sb.append("\t/BitsPerComponent ").append(bitDepth).append("\n");
		sb.append("\t/Columns ").append(width).append("\n");
		sb.append(">>\n");
		if (colorType == 3) {
			// The highest palette index. Example: a 768-byte palette holds 256 entries, giving
			// 255.
			sb.append("/ColorSpace [/Indexed /DeviceRGB ").append(palette.length / 3 - 1).append(" <");
			for (int i = 0; i < palette.length; i++) {
				String hex = Integer.toHexString(palette[i] & 0xff);
				// Keeps two hex digits per byte: 0x0a gives "a", written as "0a".
				sb.append(hex.length() == 1 ? "0" : "").append(hex);
			}
			sb.append(">]\n");
		} else {
			sb.append(colorType == 2 ? "/ColorSpace /DeviceRGB\n" : "/ColorSpace /DeviceGray\n");
		}
		// Everything appended is ASCII, so any ASCII-compatible default charset gives the same
		// bytes.
		return sb.toString().getBytes();
	}
}
