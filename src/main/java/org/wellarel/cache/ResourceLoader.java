/*
 * Fetches a source as bytes, from the servlet context for paths starting with "/" when it has
 * them, otherwise through a URLConnection, then records the response charset and gzip flag for
 * getEncoding() and isGzipped().
 */
package org.wellarel.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

/**
 * Loads file:, http: and https: URLs (and, within a web application, context-relative paths
 * starting with "/"), sending the cookies, the proxy and the basic authentication set on it.
 */
public class ResourceLoader extends ResourceProvider {

	public byte[] getResourceAsBytes(String source, boolean log) throws IOException {
		// Reset first so the getters never describe an earlier resource, also after a
		// servlet-context hit.
		encoding = null;
		gzipped = false;
		if (servletContext != null && source.startsWith("/")) {
			InputStream is = servletContext.getResourceAsStream(source);
			if (is != null) {
				return readAll(is);
			}
		}
		if (log) {
			System.out.println("loading " + source);
		}
		URL url = new URL(source);
		URLConnection conn;
		if (proxy != null && proxy.trim().length() > 0 && url.getProtocol().startsWith("http")) {
			// "host:3128" splits at the last colon into host and port 3128; with no colon the port
			// is 80, and a non-numeric port throws NumberFormatException.
			int n = proxy.lastIndexOf(':');
			String host = n > 0 ? proxy.substring(0, n).trim() : proxy.trim();
			int port = n > 0 ? Integer.parseInt(proxy.substring(n + 1).trim()) : 80;
			conn = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
		} else {
			conn = url.openConnection();
		}
		String cookie = cookies == null ? null : cookies.getCookieHeader();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (basicAuthentication != null) {
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString(basicAuthentication.getBytes("ISO-8859-1")));
		}
		byte[] bytes = readAll(conn.getInputStream());
		String type = conn.getContentType();
		if (type != null) {
			int n = type.toLowerCase().indexOf("charset=");
			if (n >= 0) {
				// For 'text/html; charset="utf-8"' the quotes become blanks and trim leaves utf-8.
				encoding = type.substring(n + 8).replace('"', ' ').trim();
			}
		}
		gzipped = "gzip".equalsIgnoreCase(conn.getContentEncoding());
		return bytes;
	}
}
