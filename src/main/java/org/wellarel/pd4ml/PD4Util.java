package org.wellarel.pd4ml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.wellarel.font.FontUtil;
import org.wellarel.font.TrueType;

/**
 * Tools around the converter.
 */
public class PD4Util {

	/**
	 * Writes the font index of a directory (FontUtil.INDEX_FILE) from the TrueType files in it.
	 * With a test text, only fonts that have all its characters are listed.
	 */
	public static void generateFontPropertiesFile(String dir, String test) throws IOException {
		File folder = new File(dir);
		File[] files = folder.listFiles();
		// listFiles returns null for a missing path or a non-directory.
		if (files == null) {
			throw new IOException("not a directory: " + dir);
		}
		Properties index = new Properties();
		for (int i = 0; i < files.length; i++) {
			// Only .ttf names are read, in any letter case.
			if (!files[i].getName().toLowerCase().endsWith(".ttf")) {
				continue;
			}
			try {
				TrueType tt = new TrueType(Files.readAllBytes(files[i].toPath()));
				boolean ok = true;
				// A null test accepts every font; a single missing character drops it.
				for (int c = 0; test != null && c < test.length(); c++) {
					ok &= tt.canDisplay(test.charAt(c));
				}
				if (ok) {
					// The key is the lower-case family plus the style, so a later file with the
					// same pair replaces the earlier entry.
					index.setProperty(tt.getFamilyName().toLowerCase() + "," + tt.getStyle(), files[i].getName());
					System.out.println(tt.getFullName() + ": " + files[i].getName());
				}
			} catch (IOException e) {
				System.err.println(files[i].getName() + ": " + e.getMessage());
			}
		}
		// Written inside dir, replacing any earlier index file.
		OutputStream out = new FileOutputStream(new File(folder, FontUtil.INDEX_FILE));
		try {
			index.store(out, "family,style=file");
		} finally {
			out.close();
		}
	}
}
