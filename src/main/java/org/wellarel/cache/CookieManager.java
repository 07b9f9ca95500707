package org.wellarel.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Cookies sent with every HTTP resource request of a conversion.
 */
public class CookieManager {

	/**
	 * Insertion order is kept, so the header lists cookies in the order first added; adding a key
	 * again replaces its value in place.
	 */
	private LinkedHashMap cookies = new LinkedHashMap();

	public void addCookie(String key, String value) {
		cookies.put(key, value);
	}

	/**
	 * The value of a Cookie request header ("a=1; b=2"), or null when there are no cookies.
	 */
	public String getCookieHeader() {
		if (cookies.isEmpty()) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator it = cookies.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(key).append('=').append(cookies.get(key));
		}
		return sb.toString();
	}
}
