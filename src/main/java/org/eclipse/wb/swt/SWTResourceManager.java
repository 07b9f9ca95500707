/*
 * Hands out SWT colours, fonts and images from three static maps, creating each on the calling
 * thread's current display the first time its key is asked for and returning that same object
 * afterwards. Keys are the RGB, "name|size|style" and "class name|path", so one file loaded
 * through two classes is held twice. Nothing here disposes what the maps hold.
 */
package org.eclipse.wb.swt;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Cache of the colours, fonts and images the windows use, so each is made once and shared
 * (the WindowBuilder helper). An image missing from the classpath gives a blank 16x16 image.
 */
public class SWTResourceManager {

	private static final Map<RGB, Color> m_colorMap = new HashMap<>();
	private static final Map<String, Font> m_fontMap = new HashMap<>();
	private static final Map<String, Image> m_imageMap = new HashMap<>();

	/**
	 * System colours belong to the display, so they are passed through and not put in the map.
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		return m_colorMap.computeIfAbsent(new RGB(r, g, b), rgb -> new Color(Display.getCurrent(), rgb));
	}

	public static Font getFont(String name, int size, int style) {
		return m_fontMap.computeIfAbsent(name + '|' + size + '|' + style,
				k -> new Font(Display.getCurrent(), new FontData(name, size, style)));
	}

	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = m_imageMap.get(key);
		if (image == null) {
			try (InputStream stream = clazz.getResourceAsStream(path)) {
				image = new Image(Display.getCurrent(), new ImageData(stream));
			} catch (Exception e) {
				// An exception while opening or decoding lands here; the 1-bit blank has pixel 0
				// transparent and is cached like a real image, so the load is not retried.
				ImageData blank = new ImageData(16, 16, 1, new PaletteData(new RGB(255, 255, 255), new RGB(0, 0, 0)));
				blank.transparentPixel = 0;
				image = new Image(Display.getCurrent(), blank);
			}
			m_imageMap.put(key, image);
		}
		return image;
	}
}
