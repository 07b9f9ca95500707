package org.wellarel.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the resource loaders. A class named in pd4ml.extra.resource.loaders extends it and
 * implements getResourceAsBytes(); it returns null when it cannot load the source.
 */
public abstract class ResourceProvider {

	/**
	 * Set before a load. Each load rewrites encoding and gzipped without synchronisation, so run
	 * one load at a time per instance.
	 */
	protected ServletContext servletContext;
	protected HttpServletRequest httpRequest;
	protected HttpServletResponse httpResponse;
	protected CookieManager cookies;
	protected String proxy;
	protected String basicAuthentication;
	protected String sessionId;
	protected String encoding;
	protected boolean gzipped;

	public abstract byte[] getResourceAsBytes(String source, boolean log) throws IOException;

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setHttpRequest(HttpServletRequest request, HttpServletResponse response) {
		this.httpRequest = request;
		this.httpResponse = response;
	}

	public void setCookies(CookieManager cookies) {
		this.cookies = cookies;
	}

	/**
	 * @param proxy "host:port", or null for a direct connection
	 */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	/**
	 * @param credentials "user:password", or null
	 */
	public void setBasicAuthentication(String credentials) {
		this.basicAuthentication = credentials;
	}

	public void setSessionID(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * The charset the last loaded resource declared, or null.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * True when the last loaded resource came gzip-encoded (still compressed).
	 */
	public boolean isGzipped() {
		return gzipped;
	}

	/**
	 * Always closes the stream, also on failure; the caller hands it over and must not reuse it.
	 */
	protected static byte[] readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream; the buffer is never empty, so 0 does not occur.
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
