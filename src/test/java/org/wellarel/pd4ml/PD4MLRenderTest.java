/*
 * Renders HTML into an in-memory PDF with PD4ML, resolving relative resources against a JUnit
 * temporary directory. It then inspects either the raw bytes read as Latin-1 or the strings that
 * text() recovers from the content streams. The tests cover several cases: text and a table across
 * a forced page break, and a page-number footer that skips the first page. They also cover an
 * embedded TrueType subset with a PNG image, a missing image reported on System.out, a height-less
 * layout box finishing within a time limit, an internal link, and the xref offsets.
 */
package org.wellarel.pd4ml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PD4ML.render as PdfExporter.exportProjectPdf drives it; the PDF is read back by inflating its
 * streams and decoding the shown strings (TrueType text through the ToUnicode maps).
 */
class PD4MLRenderTest {

	/**
	 * A new directory is made for each test; render passes its URL as the base, so files copied
	 * into it, such as planta.png, are found by relative name.
	 */
	@TempDir
	Path dir;

	/** The settings of PdfExporter.exportProjectPdf. */
	private PD4ML exporter(boolean pageNumbers) {
		PD4ML pd4ml = new PD4ML();
		pd4ml.setHtmlWidth(600);
		if (pageNumbers) {
			PD4PageMark footer = new PD4PageMark();
			footer.setAreaHeight(30);
			footer.setFontSize(10);
			footer.setInitialPageNumber(1);
			// Numbering starts at 1 and one page is skipped, so the first page has no footer and
			// the second reads "página : 2"; reportPagesHoldTextTableAndPageNumberFooter checks
			// both.
			footer.setPagesToSkip(1);
			footer.setPageNumberTemplate("página : $[page]");
			footer.setPageNumberAlignment(1);
			pd4ml.setPageFooter(footer);
		}
		// java.awt.Insets takes top, left, bottom, right, so the margins are 30, 20, 25 and 8 mm.
		pd4ml.setPageInsetsMM(new Insets(30, 20, 25, 8));
		pd4ml.addStyle("TABLE,DIV {page-break-inside: auto !important}", true);
		pd4ml.enableSmartTableBreaks(true);
		pd4ml.enableImgSplit(false);
		Map<String, String> m = new HashMap<String, String>();
		m.put("pd4ml.cache.images.in.tmp.dir", "true");
		pd4ml.setDynamicParams(m);
		return pd4ml;
	}

	private byte[] render(PD4ML pd4ml, String html) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pd4ml.render(new StringReader(html), out, dir.toUri().toURL());
		byte[] pdf = out.toByteArray();
		// Every test goes through this check, so each output must begin with the PDF 1.4 header.
		assertTrue(new String(pdf, 0, 8, StandardCharsets.ISO_8859_1).startsWith("%PDF-1.4"));
		return pdf;
	}

	@Test
	void reportPagesHoldTextTableAndPageNumberFooter() throws Exception {
		String html = "<html><body><p>Relatório de desempenho</p>"
				+ "<table border=1><tr><td>Área útil</td><td>120,5</td></tr></table>"
				+ "\n<pd4ml:page.break>\n<p>Segunda página</p></body></html>";
		byte[] pdf = render(exporter(true), html);
		String text = text(pdf);
		for (String word : new String[] {"Relatório", "desempenho", "Área", "útil", "120,5", "Segunda", "página : 2"}) {
			assertTrue(text.contains(word), word + " in " + text);
		}
		assertFalse(text.contains("página : 1"), "the first page is skipped");
		// The trailing newline keeps "/Type /Pages" of the page tree from matching, so 2 means one
		// page on each side of the page break.
		assertEquals(2, count(latin1(pdf), "/Type /Page\n"));
	}

	@Test
	void trueTypeFontAndPngImage() throws Exception {
		Path ttf = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		// The test is skipped, not failed, where the system font is absent.
		assumeTrue(Files.exists(ttf), "needs the DejaVu fonts");
		Files.copy(ttf, dir.resolve("DejaVuSans.ttf"));
		// The properties file is written into the same directory that useTTF is later pointed at.
		PD4Util.generateFontPropertiesFile(dir.toString(), null);
		BufferedImage img = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 30, 20);
		g.dispose();
		ImageIO.write(img, "png", dir.resolve("planta.png").toFile());

		PD4ML pd4ml = exporter(false);
		pd4ml.useTTF(dir.toString(), true);
		byte[] pdf = render(pd4ml, "<html><body><p style=\"font-family: 'DejaVu Sans'\">Olá fração</p>"
				+ "<img src=\"planta.png\" width=\"60\" height=\"40\"></body></html>");
		String raw = latin1(pdf);
		assertTrue(raw.contains("/FontFile2"), "font program embedded");
		// A subset font's name carries a tag before the plus sign, so "+DejaVuSans" shows that a
		// subset was embedded rather than the whole font.
		assertTrue(raw.contains("+DejaVuSans"), "subset of the TrueType font");
		assertTrue(raw.contains("/Subtype /Image"), "image");
		assertTrue(text(pdf).contains("Olá"), text(pdf));
	}

	@Test
	void missingImageIsReportedAndTheRestRendered() throws Exception {
		PD4ML pd4ml = exporter(false);
		pd4ml.enableDebugInfo();
		// System.out is swapped so the debug output can be searched; the finally block restores it
		// even when render throws.
		PrintStream saved = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		byte[] pdf;
		try {
			System.setOut(new PrintStream(log, true, "UTF-8"));
			pdf = render(pd4ml, "<html><body><p>Antes</p><img src=\"nao_existe.png\"><p>Depois</p></body></html>");
		} finally {
			System.setOut(saved);
		}
		assertTrue(log.toString("UTF-8").contains("nao_existe.png not found"), log.toString("UTF-8"));
		assertTrue(text(pdf).contains("Antes") && text(pdf).contains("Depois"));
	}

	@Test
	void layoutBoxWithoutHeightIsRendered() throws Exception {
		// The render runs in another thread and is aborted after 30 seconds, so a layout that
		// never finishes fails instead of hanging the build.
		byte[] pdf = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> render(exporter(false),
				"<html><body><pd4ml:layoutbox width=\"400\"><p>Caixa sem altura</p></pd4ml:layoutbox></body></html>"));
		assertTrue(text(pdf).contains("Caixa"), text(pdf));
	}

	@Test
	void linkToANamedAnchorAroundTextGoesToIt() throws Exception {
		String raw = latin1(render(exporter(false), "<html><body><p><a name=\"resumo\">Resumo</a></p>"
				+ "<p><a href=\"#resumo\">ver resumo</a></p></body></html>"));
		assertTrue(raw.contains("/S /GoTo"), raw);
		// The href to #resumo must become a GoTo action inside the document, not a URI action.
		assertFalse(raw.contains("/URI (#resumo)"), raw);
	}

	@Test
	void xrefEntriesPointAtTheirObjects() throws Exception {
		String pdf = latin1(render(exporter(true), "<p>Um</p><pd4ml:page.break><p>Dois</p>"));
		// Latin-1 maps each byte to one char, so string indexes are byte offsets; the pattern is
		// anchored at the end of the file.
		Matcher sx = Pattern.compile("startxref\n(\\d+)\n%%EOF\n$").matcher(pdf);
		assertTrue(sx.find());
		int xref = Integer.parseInt(sx.group(1));
		Matcher head = Pattern.compile("xref\n0 (\\d+)\n").matcher(pdf);
		// The xref keyword must sit exactly at the offset given by startxref.
		assertTrue(head.find(xref) && head.start() == xref);
		int n = Integer.parseInt(head.group(1));
		for (int i = 1; i < n; i++) {
			// Each xref entry is 20 bytes and entry 0 is the free entry, so entry i starts 20*i
			// bytes after the header line; for example, entry 3 is at head.end()+60, and its first
			// 10 digits are the object's offset.
			int entry = head.end() + 20 * i;
			int offset = Integer.parseInt(pdf.substring(entry, entry + 10));
			assertTrue(pdf.startsWith(i + " 0 obj", offset), "object " + i + " at " + offset);
		}
	}

	private static String latin1(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	private static int count(String s, String what) {
		int n = 0;
		// The search resumes one char past each hit, so overlapping occurrences are counted too.
		for (int i = s.indexOf(what); i >= 0; i = s.indexOf(what, i + 1)) {
			n++;
		}
		return n;
	}

	/**
	 * Strings shown by the content streams (Tj), one per line.
	 */
	private static String text(byte[] pdf) throws Exception {
		String raw = latin1(pdf);
		StringBuilder streams = new StringBuilder();
		for (String obj : raw.split("endobj")) {
			// Stream data lies between the 10 chars of ">>\nstream\n" and "\nendstream"; objects
			// without both markers are skipped.
			int dict = obj.indexOf(">>\nstream\n");
			int end = obj.lastIndexOf("\nendstream");
			if (dict < 0 || end < dict) {
				continue;
			}
			byte[] data = obj.substring(dict + 10, end).getBytes(StandardCharsets.ISO_8859_1);
			String head = obj.substring(0, dict);
			// Streams whose dictionary has /Subtype, such as image XObjects, stay compressed and
			// are only appended as raw bytes.
			if (head.contains("/FlateDecode") && !head.contains("/Subtype")) {
				Inflater inf = new Inflater();
				inf.setInput(data);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// The loop stops when the stream ends or the input runs out, keeping whatever was
				// inflated.
				while (!inf.finished() && !inf.needsInput()) {
					o.write(buf, 0, inf.inflate(buf));
				}
				data = o.toByteArray();
			}
			streams.append(latin1(data)).append('\n');
		}
		String all = streams.toString();
		Map<String, String> unicode = new HashMap<String, String>();
		// Each bfchar pair "<code> <unicode>" maps a four-digit glyph code to one UTF-16 char;
		// pairs from every stream go into one map.
		Matcher bf = Pattern.compile("<([0-9a-fA-F]{4})> <([0-9a-fA-F]{4})>").matcher(all);
		while (bf.find()) {
			unicode.put(bf.group(1).toLowerCase(), String.valueOf((char) Integer.parseInt(bf.group(2), 16)));
		}
		StringBuilder text = new StringBuilder();
		// The first branch matches a literal string whose closing parenthesis is not escaped; the
		// second matches a hex string.
		Matcher tj = Pattern.compile("\\((.*?)(?<!\\\\)\\) Tj|<([0-9a-fA-F]+)> Tj").matcher(all);
		while (tj.find()) {
			if (tj.group(1) != null) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				String s = tj.group(1);
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					// An octal escape takes up to three digits; for example, "\351" is 3*64+5*8+1
					// = 233, which is é in windows-1252.
					if (c == '\\' && Character.isDigit(s.charAt(i + 1))) {
						int j = i + 1;
						while (j < s.length() && j < i + 4 && Character.isDigit(s.charAt(j))) {
							j++;
						}
						b.write(Integer.parseInt(s.substring(i + 1, j), 8));
						i = j - 1;
					} else if (c == '\\') {
						// Other escapes, such as \( or \\, keep the char that follows the
						// backslash.
						b.write(s.charAt(++i));
					} else {
						b.write(c);
					}
				}
				text.append(new String(b.toByteArray(), "windows-1252"));
			} else {
				String hex = tj.group(2).toLowerCase();
				// Hex strings are read as two-byte codes, four digits at a time; a code with no
				// ToUnicode entry becomes "?".
				for (int i = 0; i + 4 <= hex.length(); i += 4) {
					String c = unicode.get(hex.substring(i, i + 4));
					text.append(c == null ? "?" : c);
				}
			}
			text.append('\n');
		}
		return text.toString();
	}
}
