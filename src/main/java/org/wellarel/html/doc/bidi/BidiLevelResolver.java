package org.wellarel.html.doc.bidi;

import java.text.Bidi;

/**
 * Resolves the embedding level of each character with the Unicode bidirectional algorithm of
 * java.text.Bidi; odd levels are right-to-left.
 */
public class BidiLevelResolver {
	private byte[] levels;

	public BidiLevelResolver(char[] text, int start, int length, byte baseLevel) {
		// Empty text gives an empty array.
		levels = new byte[length];
		if (length == 0) {
			return;
		}
		// Only baseLevel 1 sets a right-to-left base; any other value is taken as left-to-right.
		Bidi bidi = new Bidi(text, start, null, 0, length,
				baseLevel == 1 ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
		for (int i = 0; i < length; i++) {
			// The levels are relative to start, one per char of the run.
			levels[i] = (byte) bidi.getLevelAt(i);
		}
	}

	public byte[] getLevels() {
		return levels;
	}
}
