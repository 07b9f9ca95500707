package org.wellarel.html.util;

import java.util.Base64;

/**
 * Decodes Base64 text; line breaks and other characters outside the alphabet are skipped.
 */
public class Base64Decoder {

	public static byte[] decode(String text) {
		// The MIME decoder skips line breaks and other characters outside the alphabet. Bad
		// padding still throws IllegalArgumentException.
		return Base64.getMimeDecoder().decode(text);
	}

	public static byte[] decode(byte[] data, int offset, int length) {
		// offset + length must lie within data. The copy gives the decoder an array of just that
		// range.
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return Base64.getMimeDecoder().decode(part);
	}
}
