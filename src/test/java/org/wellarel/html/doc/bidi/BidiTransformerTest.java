package org.wellarel.html.doc.bidi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BidiTransformerTest {

	@Test
	void hebrewRunInLeftToRightTextIsReversed() {
		// In a left-to-right paragraph only the Hebrew run is reversed; the Latin words keep their
		// place.
		assertEquals("abc \u05D2\u05D1\u05D0 def", new BidiTransformer("abc \u05D0\u05D1\u05D2 def", false).getReordered());
	}

	@Test
	void rightToLeftTextMirrorsBrackets() {
		// In right-to-left text the order flips and the parentheses swap, so they still enclose
		// beth.
		assertEquals("(\u05D1)\u05D0", new BidiConverter("\u05D0(\u05D1)", true).convert());
	}

	@Test
	void arabicIsShapedWithLamAlefLigatureAndReordered() {
		// seen, lam, alef, meem: initial seen, final lam-alef, isolated meem, shown right to left
		assertEquals("\uFEE1\uFEFC\uFEB3", new BidiTransformer("\u0633\u0644\u0627\u0645", true).getReordered());
	}

	@Test
	void presentationFormsAreShapedAgainByTheirNeighbours() {
		// an isolated beh followed by a beh joins: initial then final
		assertEquals("\uFE91\uFE90", new BidiTransformer("\uFE8F\u0628", false).getText());
	}
}
