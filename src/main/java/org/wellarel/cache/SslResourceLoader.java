package org.wellarel.cache;

/**
 * Loader for https: URLs. The JDK's HttpsURLConnection does the TLS work, so this is the plain
 * ResourceLoader under the name its callers use.
 */
public class SslResourceLoader extends ResourceLoader {
}
