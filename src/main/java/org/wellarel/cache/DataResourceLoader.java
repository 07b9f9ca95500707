/*
 * Turns a data: URI into its bytes and records any declared charset in encoding for getEncoding().
 */
package org.wellarel.cache;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Base64;

/**
 * Decodes "data:" URIs (RFC 2397): "data:image/png;base64,iVBOR..." or percent-encoded text.
 */
public class DataResourceLoader extends ResourceProvider {

	public byte[] getResourceAsBytes(String source, boolean log) throws IOException {
		int comma = source.indexOf(',');
		if (comma < 0) {
			throw new IOException("invalid data URI");
		}
		String header = source.substring(0, comma).toLowerCase();
		String data = source.substring(comma + 1);
		int n = header.indexOf("charset=");
		// ";charset=utf-8;base64" gives "utf-8"; with no charset, encoding becomes null.
		encoding = n >= 0 ? header.substring(n + 8).split(";")[0] : null;
		if (header.endsWith(";base64")) {
			try {
				return Base64.getMimeDecoder().decode(data);
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid base64 data: " + e.getMessage());
			}
		}
		// ISO-8859-1 turns each %xx into exactly one byte; '+' is escaped first so it stays a plus
		// instead of becoming a space.
		return URLDecoder.decode(data.replace("+", "%2B"), "ISO-8859-1").getBytes("ISO-8859-1");
	}
}
