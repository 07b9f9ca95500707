/*
 * Renders plain HTML with PD4ML's default settings and counts the page objects in the output to
 * check page breaking. Content taller than a page must spill onto at least three pages, and a
 * one-line paragraph must give exactly one.
 */
package org.wellarel.pd4ml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class PagesTest {

	private static int pages(String body) throws Exception {
		PD4ML pd4ml = new PD4ML();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pd4ml.render(new StringReader("<html><body>" + body + "</body></html>"), out);
		// "[^s]" after Page keeps the /Pages tree node from being counted, so only /Page objects
		// add to n.
		Matcher m = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(out.toByteArray(), "ISO-8859-1"));
		int n = 0;
		while (m.find()) {
			n++;
		}
		return n;
	}

	@Test
	void contentTallerThanAPageBreaksIntoPages() throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			body.append("<div style=\"height:40px\">line ").append(i).append("</div>");
		}
		// 60 blocks of 40px, 2400px: more than two A4 pages at the default html width
		int n = pages(body.toString());
		// The check is a lower bound, so the result does not depend on the exact page height.
		assertTrue(n >= 3, "pages: " + n);
	}

	@Test
	void shortContentFillsOnePage() throws Exception {
		assertEquals(1, pages("<p>one line</p>"));
	}
}
