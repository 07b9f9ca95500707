package org.wellarel.html.doc.bidi;

import java.text.Normalizer;

/**
 * Arabic shaping: letters of U+0600-U+06FF become their isolated, final, initial or medial
 * presentation forms by their neighbours, and lam followed by alef becomes one ligature. The form
 * tables are built from the JDK's Unicode data (names and compatibility decompositions of the
 * presentation form blocks).
 */
public class ArabicShaper {
	/**
	 * Indexes into the four-slot form arrays.
	 */
	private static final int ISOLATED = 0, FINAL = 1, INITIAL = 2, MEDIAL = 3;
	private static final char LAM = '\u0644';

	/** Presentation forms by letter - 0x600, then by form. */
	private static final char[][] forms = new char[0x100][];
	/** Lam-alef ligatures by alef - 0x600, isolated and final. */
	private static final char[][] lamAlef = new char[0x100][];

	static {
		// The Arabic Presentation Forms-A block is read before -B, so a form found there wins a
		// shared slot.
		addForms(0xFB50, 0xFBFF);
		addForms(0xFE70, 0xFEFC);
	}

	private static void addForms(int from, int to) {
		for (int c = from; c <= to; c++) {
			// Unassigned code points have no name and are skipped.
			String name = Character.getName(c);
			if (name == null) {
				continue;
			}
			// The form comes from the character name's suffix; names with no form suffix are
			// skipped.
			int form = name.endsWith(" ISOLATED FORM") ? ISOLATED : name.endsWith(" FINAL FORM") ? FINAL
					: name.endsWith(" INITIAL FORM") ? INITIAL : name.endsWith(" MEDIAL FORM") ? MEDIAL : -1;
			if (form < 0) {
				continue;
			}
			// NFKC turns a presentation form back into the letter or letters it shows.
			String base = Normalizer.normalize(String.valueOf((char) c), Normalizer.Form.NFKC);
			char[][] table;
			int key;
			if (base.length() == 1) {
				table = forms;
				key = base.charAt(0) - 0x600;
			} else if (base.length() == 2 && base.charAt(0) == LAM) {
				table = lamAlef;
				key = base.charAt(1) - 0x600;
			} else {
				continue;
			}
			// Only base letters in U+0600-U+06FF get a slot.
			if (key < 0 || key >= 0x100) {
				continue;
			}
			if (table[key] == null) {
				table[key] = new char[4];
			}
			// The first form found for a slot is kept.
			if (table[key][form] == 0) {
				table[key][form] = (char) c;
			}
		}
	}

	/**
	 * Replaces presentation forms by the letters they stand for, so text that arrives already
	 * shaped is shaped again by its new neighbours. The length does not change.
	 */
	public static void normalize(char[] text, int start, int length, int flags) {
		for (int i = start; i < start + length; i++) {
			char c = text[i];
			// Ligatures, which decompose to more than one char, are left as they are, so the
			// length stays the same.
			if (c >= 0xFB50 && c <= 0xFEFF) {
				String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFKC);
				if (base.length() == 1) {
					text[i] = base.charAt(0);
				}
			}
		}
	}

	/**
	 * Shapes the run src[srcStart..srcStart+srcLength) into dst from dstStart (dst may be src with
	 * dstStart not after srcStart). Returns the number of chars written, at most dstCapacity.
	 */
	public static int shapeRun(char[] src, int srcStart, int srcLength, char[] dst, int dstStart,
			int dstCapacity, int flags) {
		int end = srcStart + srcLength;
		int out = dstStart;
		boolean prevJoins = false; // the previous letter joins the one after it
		// Output stops at dstCapacity even when input remains.
		for (int i = srcStart; i < end && out - dstStart < dstCapacity; i++) {
			char c = src[i];
			if (isTransparent(c)) {
				// Marks are copied and leave prevJoins as it was, so letters join across them.
				dst[out++] = c;
				continue;
			}
			int next = i + 1;
			// The neighbour that decides the form is the next char that is not a mark.
			while (next < end && isTransparent(src[next])) {
				next++;
			}
			char n = next < end ? src[next] : 0;
			// Only a letter that has a lam-alef ligature (for example alef) merges with a lam
			// before it.
			char[] lig = c == LAM && n >= 0x600 && n <= 0x6FF ? lamAlef[n - 0x600] : null;
			if (lig != null) {
				// The ligature never joins the letter after it, so only the side before it
				// matters.
				dst[out++] = lig[prevJoins ? FINAL : ISOLATED];
				// marks between lam and alef are kept after the ligature
				for (int j = i + 1; j < next && out - dstStart < dstCapacity; j++) {
					dst[out++] = src[j];
				}
				// Skips the alef; the loop's increment moves past it.
				i = next;
				prevJoins = false;
				continue;
			}
			char[] f = c >= 0x600 && c <= 0x6FF ? forms[c - 0x600] : null;
			boolean dual = isDualJoining(c);
			if (f == null) {
				dst[out++] = c;
				// A char with no forms still passes on whether it joins, so a tatweel joins its
				// neighbours.
				prevJoins = dual;
				continue;
			}
			// Only a dual-joining letter connects to the letter after it, and only if that letter
			// joins backwards.
			boolean nextJoins = dual && n != 0 && joins(n);
			int form;
			if (prevJoins) {
				// For example, beh between two behs becomes MEDIAL, and beh at the end after beh
				// becomes FINAL.
				form = nextJoins ? MEDIAL : FINAL;
			} else {
				form = nextJoins ? INITIAL : ISOLATED;
			}
			char shaped = f[form];
			if (shaped == 0) {
				// A missing medial form falls back to the final form and a missing initial to the
				// isolated form; with neither, the letter stays unshaped.
				shaped = f[form == MEDIAL ? FINAL : form == INITIAL ? ISOLATED : form];
			}
			dst[out++] = shaped != 0 ? shaped : c;
			prevJoins = dual;
		}
		return out - dstStart;
	}

	private static boolean isTransparent(char c) {
		// Non-spacing marks (e.g. harakat) do not break joining.
		return Character.getType(c) == Character.NON_SPACING_MARK;
	}

	/** Joins on both sides: has initial forms, or is the tatweel. */
	private static boolean isDualJoining(char c) {
		if (c == '\u0640') {
			return true;
		}
		char[] f = c >= 0x600 && c <= 0x6FF ? forms[c - 0x600] : null;
		// Letters that only join backwards (e.g. alef) have final forms only.
		return f != null && (f[INITIAL] != 0 || f[MEDIAL] != 0);
	}

	/** Joins to the letter before it. */
	private static boolean joins(char c) {
		// Tatweel joins on both sides.
		if (c == '\u0640') {
			return true;
		}
		return c >= 0x600 && c <= 0x6FF && forms[c - 0x600] != null && forms[c - 0x600][FINAL] != 0;
	}
}
