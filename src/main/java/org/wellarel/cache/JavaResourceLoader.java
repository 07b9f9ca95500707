/*
 * Reads a classpath resource named by a java: source into bytes, trying this class's loader first
 * and then the thread's context loader.
 */
package org.wellarel.cache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads "java:" sources from the classpath: "java:fonts/a.ttf" and "java:/fonts/a.ttf" both name
 * the resource /fonts/a.ttf.
 */
public class JavaResourceLoader extends ResourceProvider {

	public byte[] getResourceAsBytes(String source, boolean log) throws IOException {
		String path = source.startsWith("java:") ? source.substring(5) : source;
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (log) {
			System.out.println("loading from classpath " + path);
		}
		InputStream is = JavaResourceLoader.class.getResourceAsStream(path);
		// The context loader takes names without the leading slash, hence substring(1) below.
		if (is == null && Thread.currentThread().getContextClassLoader() != null) {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path.substring(1));
		}
		if (is == null) {
			// A missing resource throws rather than returning null.
			throw new FileNotFoundException(source);
		}
		return readAll(is);
	}
}
