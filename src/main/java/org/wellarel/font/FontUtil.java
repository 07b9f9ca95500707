package org.wellarel.font;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.wellarel.cache.ResourceCache;

/**
 * TrueType fonts of a font directory (a path, a URL or "java:dir" on the classpath). The
 * directory holds an index, fonts.properties, written by PD4Util.generateFontPropertiesFile():
 * "family,style=file" lines, family in lower case and style an AWT style. Fonts are read on first
 * use; each loaded face is known by its lower-case AWT font name.
 */
public class FontUtil {

	public static final String INDEX_FILE = "fonts.properties";

	/**
	 * All four maps are static, and every method touching them is synchronized on the class.
	 */
	private static HashMap indexes = new HashMap();// directory -> Properties
	private static HashMap caches = new HashMap();// directory -> ResourceCache
	private static HashMap fonts = new HashMap();// directory/file -> Font
	private static HashMap trueTypes = new HashMap();// lower-case font name -> TrueType

	private static String strip(String dir) {
		// Removes one trailing separator so the "/" added by callers is not doubled.
		return dir.endsWith("/") || dir.endsWith("\\") ? dir.substring(0, dir.length() - 1) : dir;
	}

	/**
	 * Reads the index of a font directory. Returns false when there is none or it lists no font.
	 */
	public static synchronized boolean loadFonts(String dir, ResourceCache cache, boolean debug, boolean pdfa)
			throws FileNotFoundException {
		byte[] bytes = cache.getObject(strip(dir) + "/" + INDEX_FILE, true);
		if (bytes == null) {
			if (debug) {
				System.out.println("no font index " + INDEX_FILE + " in " + dir);
			}
			return false;
		}
		Properties index = new Properties();
		try {
			index.load(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return false;
		}
		// An empty index is still stored; it only makes the result false.
		indexes.put(dir, index);
		caches.put(dir, cache);
		return !index.isEmpty();
	}

	/**
	 * The first of the families that the directory has in the given style, at the given size; null
	 * when none.
	 */
	public static synchronized Font loadFont(String dir, String[] names, int style, int size,
			boolean useTruetype, boolean allowDecorativeFonts) {
		Properties index = (Properties) indexes.get(dir);
		for (int i = 0; index != null && names != null && i < names.length; i++) {
			if (names[i] == null) {
				continue;
			}
			// A key like "arial,1" for Font.BOLD; the style must match exactly, with no fallback
			// to plain.
			String file = index.getProperty(names[i].trim().toLowerCase() + "," + style);
			if (file == null) {
				continue;
			}
			String key = strip(dir) + "/" + file;
			Font font = (Font) fonts.get(key);
			if (font == null) {
				byte[] bytes = ((ResourceCache) caches.get(dir)).getObject(key, true);
				if (bytes == null) {
					// A missing or invalid file moves on to the next family instead of failing.
					continue;
				}
				try {
					// Parsed as TrueType first, so a file it rejects is neither cached nor given
					// to AWT. Faces with the same AWT name overwrite each other in trueTypes.
					TrueType tt = new TrueType(bytes);
					font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
					trueTypes.put(font.getName().toLowerCase(), tt);
					fonts.put(key, font);
				} catch (IOException e) {
					System.err.println("invalid font " + key + ": " + e.getMessage());
					continue;
				} catch (FontFormatException e) {
					System.err.println("invalid font " + key + ": " + e.getMessage());
					continue;
				}
			}
			// The cached Font keeps its base size; each call derives a new one at size.
			return font.deriveFont((float) size);
		}
		return null;
	}

	/**
	 * The TrueType of a loaded face, by lower-case AWT font name.
	 */
	public static synchronized TrueType getTrueType(String name) {
		return (TrueType) trueTypes.get(name);
	}

	/**
	 * Maps a family name to the standard family it looks like ("Times New Roman", "Helvetica" or
	 * "Courier New"); null for other families.
	 */
	public static String mapFamilyName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim().toLowerCase();
		if (n.startsWith("\"") || n.startsWith("'")) {
			// Only a leading quote is dropped; a trailing one does not affect startsWith.
			n = n.substring(1);
		}
		// Prefix tests: "monospace" gives Courier New, "sans-serif" Helvetica, "serif" Times New
		// Roman.
		if (n.startsWith("courier") || n.startsWith("mono") || n.startsWith("lucida console")
				|| n.startsWith("consolas")) {
			return "Courier New";
		}
		if (n.startsWith("times") || n.startsWith("tms") || n.startsWith("serif") || n.startsWith("georgia")
				|| n.startsWith("roman") || n.startsWith("book antiqua") || n.startsWith("garamond")) {
			return "Times New Roman";
		}
		if (n.startsWith("arial") || n.startsWith("helv") || n.startsWith("sans") || n.startsWith("verdana")
				|| n.startsWith("tahoma") || n.startsWith("dialog") || n.startsWith("calibri")
				|| n.startsWith("trebuchet") || n.startsWith("segoe") || n.startsWith("lucida sans")) {
			return "Helvetica";
		}
		return null;
	}

	public static synchronized void clearCache() {
		indexes.clear();
		caches.clear();
		fonts.clear();
		trueTypes.clear();
	}
}
