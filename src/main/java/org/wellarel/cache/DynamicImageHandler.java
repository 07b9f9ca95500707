package org.wellarel.cache;

import java.util.HashMap;
import java.util.Vector;

/**
 * Implemented by a class named PD4CanvasHandler on the classpath: it draws a &lt;canvas&gt;
 * element and returns the image bytes (PNG, JPEG...), or null.
 */
public interface DynamicImageHandler {

	byte[] getImage(String name, int width, int height, String cssId, HashMap styles,
			String className, Vector contents);
}
