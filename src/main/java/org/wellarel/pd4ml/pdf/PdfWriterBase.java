package org.wellarel.pd4ml.pdf;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;

/**
 * Low level of the PDF writer: the byte output (text is written as ISO-8859-1, so a character
 * offset is a byte offset), object start offsets for the xref table, streams (deflated, then
 * encrypted), string encoding and the standard security handler (RC4, 40 or 128 bit).
 */
public abstract class PdfWriterBase {

	/**
	 * The 32-byte padding of the standard security handler. pad fills short passwords from its
	 * start, and with the empty user password all 32 bytes are used.
	 */
	private static final byte[] PASSWORD_PADDING = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E,
			(byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00,
			(byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08, (byte) 0x2E,
			(byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
			(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69,
			(byte) 0x7A};

	private OutputStream out;

	/**
	 * Number of bytes written so far, that is the offset at which the next write lands.
	 */
	protected int xrefPosition = 0;
	/**
	 * Standard security handler, null when the document is not encrypted.
	 */
	protected Encryption cipher = null;
	/**
	 * Deflater level of streams; 0 writes them uncompressed (and unencrypted).
	 */
	protected int compression = 6;
	protected int currentCipherState = 0;
	protected byte[] documentIdBytes;
	protected List gStateList = null;// of GStateResource
	protected List jsActions = null;// of JsAction
	protected List formFields = null;// of FormField
	/**
	 * 1-based number of the page being written.
	 */
	protected int pageNumber = 0;
	protected Properties properties;
	protected boolean trueTypeForced = false;
	protected boolean fontsWritten = false;
	protected String headerImageName, headerFillImage, footerImageName, footerFillImage;
	protected String radioOnImage, radioOffImage, checkboxOnImage, checkboxOffImage;
	private boolean rtl = false;

	public PdfWriterBase(OutputStream out) {
		// xrefPosition counts bytes handed to this buffer, not bytes flushed, and that count is
		// the file offset.
		this.out = new BufferedOutputStream(out, 65536);
		// setPassword derives keys from this ID, and the constructor sets it first. Time, nanoTime
		// and the identity hash make IDs differ between writers.
		documentIdBytes = md5(("" + System.currentTimeMillis() + System.nanoTime() + hashCode()).getBytes());
	}

	/**
	 * Writes text. Every "N 0 obj" at a line start records the offset of object N for the xref.
	 */
	public void write(String s) {
		// i > 0, because a match at 0 has no number in front of it. Example: "12 0 obj" at the
		// start of s gives i 2 and j 0, which registers object 12.
		for (int i = s.indexOf(" 0 obj"); i > 0; i = s.indexOf(" 0 obj", i + 6)) {
			int j = i;
			while (j > 0 && Character.isDigit(s.charAt(j - 1))) {
				j--;
			}
			// Digits must start s or follow a newline, so a number inside other text is not taken
			// for an object start.
			if (j < i && (j == 0 || s.charAt(j - 1) == '\n')) {
				// Requires this writer to be a PdfDocument; an object number it does not know gets
				// no offset.
				PdfDocument.ObjectRef ref = ((PdfDocument) this).findObject(Integer.parseInt(s.substring(j, i)));
				if (ref != null) {
					// Recorded before writeRaw advances xrefPosition. Adding j is valid only
					// because each char becomes one ISO-8859-1 byte.
					ref.offset = xrefPosition + j;
				}
			}
		}
		writeRaw(s);
	}

	public void writeRaw(String s) {
		try {
			// Characters above U+00FF become '?' with this charset.
			byte[] b = s.getBytes("ISO-8859-1");
			writeBytes(b, 0, b.length);
		} catch (UnsupportedEncodingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void writeBytes(byte[] b, int off, int len) {
		try {
			out.write(b, off, len);
			// Counted only after the write succeeds, so the offsets follow the bytes actually
			// handed to the stream.
			xrefPosition += len;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes bytes as the body of a literal string: parentheses, backslashes and line ends are
	 * escaped.
	 */
	public void writeEscaped(byte[] b, int off, int len) {
		StringBuffer sb = new StringBuffer();
		for (int i = off; i < off + len; i++) {
			// & 0xff maps bytes 128..255 to chars of the same value, which writeRaw turns back
			// into the same bytes.
			char c = (char) (b[i] & 0xff);
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\n') {
				sb.append("\\n");
			} else {
				sb.append(c);
			}
		}
		writeRaw(sb.toString());
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public StringBuffer objectHeader(int number) {
		// Pass the result to write rather than writeRaw, so that the object's offset is recorded.
		return new StringBuffer().append(number).append(" 0 obj\n<<\n");
	}

	public String objectFooter() {
		return "\n>>\nendobj\n";
	}

	public String objectTrailer() {
		return ">>\nendobj\n";
	}

	/**
	 * Writes a stream object, deflated when compression is on and then encrypted. A negative
	 * number allocates a new object and writes its "N 0 obj" line; otherwise that line has been
	 * written already. Returns the object number.
	 */
	public int writeStream(byte[] data, int number) {
		if (number < 0) {
			// Only a PdfDocument can allocate objects.
			number = ((PdfDocument) this).newObject().number;
			// Through write, so the offset of the new object is recorded.
			write(number + " 0 obj\n");
		}
		String filter = "";
		if (compression > 0) {
			Deflater deflater = new Deflater(compression);
			deflater.setInput(data);
			deflater.finish();
			// Half the input is only an initial size; the buffer grows as needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length / 2 + 64);
			byte[] buf = new byte[8192];
			// deflate is called until the deflater has emitted all output after finish.
			while (!deflater.finished()) {
				bos.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			data = bos.toByteArray();
			filter = "/Filter /FlateDecode ";
			if (cipher != null) {
				// Encrypted after deflating, with the key of this object's number.
				cipher.init(number);
				cipher.crypt(data, data);
			}
		}
		// Length is the byte count as written, after deflate and encryption.
		write("<<" + filter + "/Length " + data.length + ">>\nstream\n");
		writeBytes(data, 0, data.length);
		// The leading newline ends the data before endstream and is not counted in Length.
		write("\nendstream\nendobj\n");
		return number;
	}

	/**
	 * Hex form (without the angle brackets) of a text string: UTF-16BE with a byte order mark when
	 * unicode is set or the text has characters above U+00FF, Latin-1 otherwise; encrypted for the
	 * given object when the document is.
	 */
	public String encodeText(String text, int number, boolean unicode) {
		if (text == null) {
			text = "";
		}
		boolean wide = unicode;
		// Stops at the first char above U+00FF.
		for (int i = 0; i < text.length() && !wide; i++) {
			wide = text.charAt(i) > 0xff;
		}
		byte[] bytes;
		try {
			// U+FEFF becomes the bytes FE FF at the start. Example: "é" alone stays the single
			// byte E9, while "€" gives FE FF 20 AC.
			bytes = wide ? ("\uFEFF" + text).getBytes("UTF-16BE") : text.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new UncheckedIOException(e);
		}
		// Strings are encrypted only when streams are, so with compression 0 neither is encrypted.
		if (cipher != null && compression > 0) {
			cipher.init(number);
			cipher.crypt(bytes, bytes);
		}
		return toHex(bytes);
	}

	public String encodeString(String text, int number, boolean unicode) {
		return encodeText(text, number, unicode);
	}

	/**
	 * Body of a literal string for a content stream: the hex digits of its Latin-1 bytes when
	 * hex is set, otherwise the text with parentheses and backslashes escaped.
	 */
	public String encodeString(String text, boolean hex) throws UnsupportedEncodingException {
		return hex ? toHex(text.getBytes("ISO-8859-1")) : escape(text);
	}

	/**
	 * Only parentheses and backslashes are escaped; line ends pass through, unlike in
	 * writeEscaped.
	 */
	public String escape(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(hexByte(bytes[i]));
		}
		return sb.toString();
	}

	public String hexEncode(byte[] bytes) {
		return toHex(bytes);
	}

	public static String hexByte(byte b) {
		String s = Integer.toHexString(b & 0xff);
		// Pads to two lower-case digits: 0x0a gives "0a".
		return s.length() == 1 ? "0" + s : s;
	}

	/**
	 * Replaces every occurrence of what; a null replacement counts as empty text.
	 */
	public static String replace(String text, String what, String with) {
		// A null or empty search text returns text unchanged.
		if (text == null || what == null || what.length() == 0) {
			return text;
		}
		return text.replace(what, with == null ? "" : with);
	}

	/**
	 * Hook for attachments loaded with mode 1; the bytes are embedded as loaded.
	 */
	protected byte[] processAttachmentData(String source, String description, byte[] data, boolean debug) {
		return data;
	}

	public boolean textDirection() {
		return rtl;
	}

	public void setRtl(boolean rtl) {
		this.rtl = rtl;
	}

	/**
	 * Name of the standard Type 1 font for a family and an AWT style: Times for serif families,
	 * Courier for monospaced ones, Helvetica for everything else.
	 */
	public String getStandardFontName(String family, int style) {
		// A null family falls through to Helvetica.
		String f = family == null ? "" : family.toLowerCase();
		boolean bold = (style & java.awt.Font.BOLD) != 0;
		boolean italic = (style & java.awt.Font.ITALIC) != 0;
		// Prefix matches, so "times new roman" and "tms rmn" map to Times; "roman" must match
		// exactly.
		if (f.startsWith("times") || f.startsWith("tms") || f.startsWith("serif") || f.equals("roman")) {
			return bold ? (italic ? "Times-BoldItalic" : "Times-Bold") : (italic ? "Times-Italic" : "Times-Roman");
		}
		if (f.startsWith("courier") || f.startsWith("monospace")) {
			return "Courier" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
		}
		return "Helvetica" + (bold ? (italic ? "-BoldOblique" : "-Bold") : (italic ? "-Oblique" : ""));
	}

	/**
	 * Encrypts the document when an owner password is given: it opens without a password and
	 * grants the given permissions (PDF /P bits); strong selects 128-bit keys (revision 3) instead
	 * of 40-bit ones (revision 2).
	 */
	public void setPassword(String ownerPassword, int permissions, boolean strong) {
		// A null password removes any encryption set earlier.
		if (ownerPassword == null) {
			cipher = null;
			return;
		}
		cipher = new Encryption(ownerPassword, permissions, strong, documentIdBytes);
	}

	static byte[] md5(byte[]... parts) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte[] p : parts) {
				md.update(p);
			}
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * PDF standard security handler with an empty user password.
	 */
	public static class Encryption {
		private final int permissions;
		private final boolean longKey;
		private final byte[] key;
		private final byte[] ownerKey;
		private final byte[] userKey;
		private byte[] objectKey;

		Encryption(String ownerPassword, int permissions, boolean longKey, byte[] documentId) {
			// 0xFFFFF0C0 forces bits 6, 7 and 12..31 (counting from 0) to 1; only bits 0..5 and
			// 8..11 come from the caller. Example: 4 gives 0xFFFFF0C4.
			this.permissions = permissions | 0xFFFFF0C0;
			this.longKey = longKey;
			int keyLength = longKey ? 16 : 5;
			// The user password is always empty.
			byte[] user = pad("");
			byte[] hash = md5(pad(ownerPassword));
			if (longKey) {
				// 128-bit keys rehash the owner hash 50 more times; 40-bit keys use the first 5
				// bytes as they are.
				for (int i = 0; i < 50; i++) {
					hash = md5(hash);
				}
			}
			byte[] ownerRc4 = new byte[keyLength];
			System.arraycopy(hash, 0, ownerRc4, 0, keyLength);
			ownerKey = rc4(ownerRc4, user);
			if (longKey) {
				// 19 more RC4 passes, each keyed with the key XORed with the pass number.
				for (int i = 1; i <= 19; i++) {
					rc4InPlace(xor(ownerRc4, i), ownerKey);
				}
			}
			// Permissions enter the hash as 4 bytes, low byte first.
			byte[] p = {(byte) this.permissions, (byte) (this.permissions >> 8),
					(byte) (this.permissions >> 16), (byte) (this.permissions >> 24)};
			// The order of the parts is fixed: padded user password, owner key, permissions,
			// document ID.
			hash = md5(user, ownerKey, p, documentId);
			key = new byte[keyLength];
			if (longKey) {
				for (int i = 0; i < 50; i++) {
					// Each round hashes only the first keyLength bytes of the previous hash.
					byte[] k = new byte[keyLength];
					System.arraycopy(hash, 0, k, 0, keyLength);
					hash = md5(k);
				}
			}
			System.arraycopy(hash, 0, key, 0, keyLength);
			if (longKey) {
				// MD5 of the padding and the ID is encrypted, then 19 keyed passes are run. Only
				// 16 bytes are copied, so bytes 16..31 of userKey stay zero.
				byte[] u = rc4(key, md5(PASSWORD_PADDING, documentId));
				for (int i = 1; i <= 19; i++) {
					rc4InPlace(xor(key, i), u);
				}
				userKey = new byte[32];
				System.arraycopy(u, 0, userKey, 0, 16);
			} else {
				// 40-bit user key: the whole padding encrypted with the document key, 32 bytes.
				userKey = rc4(key, PASSWORD_PADDING);
			}
		}

		private static byte[] pad(String password) {
			byte[] b = new byte[32];
			byte[] pw;
			try {
				pw = password.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				pw = password.getBytes();
			}
			// Passwords longer than 32 bytes are cut; shorter ones are filled from the start of
			// the padding.
			int n = Math.min(32, pw.length);
			System.arraycopy(pw, 0, b, 0, n);
			System.arraycopy(PASSWORD_PADDING, 0, b, n, 32 - n);
			return b;
		}

		private static byte[] xor(byte[] k, int v) {
			byte[] r = new byte[k.length];
			for (int i = 0; i < k.length; i++) {
				r[i] = (byte) (k[i] ^ v);
			}
			return r;
		}

		private static byte[] rc4(byte[] k, byte[] data) {
			// Works on a copy, so the caller's data stays unchanged.
			byte[] r = data.clone();
			rc4InPlace(k, r);
			return r;
		}

		private static void rc4InPlace(byte[] k, byte[] data) {
			rc4(k, data, data);
		}

		private static void rc4(byte[] k, byte[] in, byte[] out) {
			int[] s = new int[256];
			for (int i = 0; i < 256; i++) {
				s[i] = i;
			}
			// RC4 key schedule, cycling through the key bytes.
			for (int i = 0, j = 0; i < 256; i++) {
				j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
			}
			// Stops at the shorter array. in and out may be one array, since each byte is read
			// before it is written.
			for (int n = 0, i = 0, j = 0; n < in.length && n < out.length; n++) {
				i = (i + 1) & 0xff;
				j = (j + s[i]) & 0xff;
				int t = s[i];
				s[i] = s[j];
				s[j] = t;
				out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) & 0xff]);
			}
		}

		/**
		 * Selects the key of an object (generation 0).
		 */
		public void init(int number) {
			// The key is followed by the 3 low bytes of the number, low first, and 2 zero bytes
			// for generation 0.
			byte[] k = new byte[key.length + 5];
			System.arraycopy(key, 0, k, 0, key.length);
			k[key.length] = (byte) number;
			k[key.length + 1] = (byte) (number >> 8);
			k[key.length + 2] = (byte) (number >> 16);
			byte[] hash = md5(k);
			// At most 16 bytes: 5 + 5 = 10 for 40-bit keys, 16 for 128-bit ones.
			objectKey = new byte[Math.min(key.length + 5, 16)];
			System.arraycopy(hash, 0, objectKey, 0, objectKey.length);
		}

		/**
		 * Encrypts in with the key of the object selected by init into out (which may be in).
		 */
		public void crypt(byte[] in, byte[] out) {
			// init must come first, because objectKey is null until then. Each call restarts the
			// keystream from the object key.
			rc4(objectKey, in, out);
		}

		public int getPermissions() {
			return permissions;
		}

		public boolean isLongKey() {
			return longKey;
		}

		public byte[] getUserKey() {
			return userKey;
		}

		public byte[] getOwnerKey() {
			return ownerKey;
		}
	}
}
