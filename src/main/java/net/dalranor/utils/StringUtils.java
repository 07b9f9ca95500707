package net.dalranor.utils;

import java.text.Normalizer;

/**
 * Small text helpers for names shown in reports and for comparing names typed in other forms.
 */
public class StringUtils {

	/**
	 * Capitalises the first letter of every word, e.g. "vila nova de gaia" gives "Vila Nova De Gaia".
	 * The other letters are left as they are.
	 */
	public static String toTitleCase(String aText) {
		StringBuilder res = new StringBuilder(aText.length());
		boolean nextUpper = true;
		for (char ch : aText.toCharArray()) {
			// Any whitespace, tab or newline too, makes the next non-blank character upper case.
			if (Character.isWhitespace(ch)) {
				nextUpper = true;
				res.append(ch);
			} else if (nextUpper) {
				res.append(Character.toUpperCase(ch));
				nextUpper = false;
			} else {
				res.append(ch);
			}
		}
		return res.toString();
	}

	/**
	 * Drops accents, case and surrounding blanks, so "Escritório " and "escritorio" compare equal.
	 */
	public static String normalizeString(String aText) {
		String res = Normalizer.normalize(aText, Normalizer.Form.NFD);
		// NFD splits "ó" into "o" plus a combining mark, which \p{M} then removes.
		return res.replaceAll("\\p{M}", "").toLowerCase().trim();
	}

	/**
	 * True when the number, written as Java writes a double (12.5 gives "12.5"), has fewer than
	 * aChars characters.
	 */
	public static boolean numberLessThanXChars(double aValue, int aChars) {
		// Whole numbers carry ".0" and large ones an exponent: 3 gives "3.0" (3 characters), 1e7
		// gives "1.0E7".
		return Double.toString(aValue).length() < aChars;
	}
}
