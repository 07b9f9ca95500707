/*
 * Layout tests for the html document engine. Each test builds a Document from an html string, lays
 * it out at a given width, and checks line boxes, cells and element sizes. Helpers walk the
 * element tree depth first through ContainerElement children, collecting either blocks that hold
 * LineBoxes or elements of a given type, in document order. Tests pick results by index, so a
 * change in tree shape shifts what they read. Some tests also paint the document into a
 * BufferedImage and check pixels.
 */
package org.wellarel.html.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.wellarel.html.doc.view.LineBox;

class LayoutTest {

	/**
	 * Long enough to wrap into several lines at the 200 and 300 px widths used below.
	 */
	private static final String WORDS = "Lorem ipsum dolor sit amet consectetur adipiscing elit sed do eiusmod tempor "
			+ "incididunt ut labore et dolore magna aliqua ut enim ad minim veniam quis nostrud exercitation";

	private static Document parse(String body) {
		// The body gets margin 0 so content starts at x 0, which several assertions compare
		// against; the other parser arguments are left at null, false or -1.
		return new PD4MLHtmlParser("<html><body style=\"margin:0\">" + body + "</body></html>", null, null,
				null, null, null, false, null, null, false, null, null, -1, false, null).buildDocument();
	}

	private static Document layout(String body, int width) {
		Document doc = parse(body);
		// layout works on the document in place; the same object is returned for chaining.
		doc.layout(width);
		return doc;
	}

	private static String png(int w, int h) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh TYPE_INT_RGB image is all black; it is encoded as a png data URI so the img tags
		// need no file.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** The blocks of the tree that hold line boxes, in document order. */
	private static List<BlockElement> blocksWithLines(ElementStyle e, List<BlockElement> found) {
		// childBoxes may be null, and a block is kept only if at least one of its boxes is a
		// LineBox.
		if (e instanceof BlockElement && ((BlockElement) e).childBoxes != null) {
			for (Object v : ((BlockElement) e).childBoxes) {
				if (v instanceof LineBox) {
					// The break ensures a block is added at most once, however many lines it
					// holds.
					found.add((BlockElement) e);
					break;
				}
			}
		}
		if (e instanceof ContainerElement) {
			ContainerElement c = (ContainerElement) e;
			for (int i = 0; i < c.childCount(); i++) {
				// The block is checked before its children, so results come in document order with
				// parents before descendants.
				blocksWithLines(c.childAt(i), found);
			}
		}
		return found;
	}

	/** The block's lines that hold something. */
	private static List<LineBox> lines(BlockElement block) {
		List<LineBox> lines = new ArrayList<LineBox>();
		for (Object v : block.childBoxes) {
			// Blank lines are skipped, so index 0 is the first line with content.
			if (v instanceof LineBox && !((LineBox) v).isBlank()) {
				lines.add((LineBox) v);
			}
		}
		return lines;
	}

	/**
	 * A pre-order search like blocksWithLines that includes e itself when it matches; tests rely
	 * on that order when they pick by index.
	 */
	private static <T> List<T> find(ElementStyle e, Class<T> type, List<T> found) {
		if (type.isInstance(e)) {
			found.add(type.cast(e));
		}
		if (e instanceof ContainerElement) {
			ContainerElement c = (ContainerElement) e;
			for (int i = 0; i < c.childCount(); i++) {
				find(c.childAt(i), type, found);
			}
		}
		return found;
	}

	@Test
	void textWrapsIntoLinesBelowEachOther() {
		Document doc = layout("<p>" + WORDS + "</p>", 200);
		List<LineBox> lines = lines(blocksWithLines(doc.getRoot(), new ArrayList<BlockElement>()).get(0));
		assertTrue(lines.size() >= 3, "lines: " + lines);
		for (int i = 1; i < lines.size(); i++) {
			// Each line must start at or below the bottom of the line before it, so lines never
			// overlap, and none may be wider than the 200 px layout width.
			assertTrue(lines.get(i).getTop() >= lines.get(i - 1).getTop() + lines.get(i - 1).getLineHeight(), "" + lines);
			assertTrue(lines.get(i).getWidthLimit() <= 200, "" + lines.get(i));
		}
		assertTrue(doc.getHeight() >= lines.size() * lines.get(0).getLineHeight());
	}

	@Test
	void linesBesideALeftFloatStartRightOfIt() throws IOException {
		Document doc = layout("<p><img src=\"" + png(60, 50) + "\" width=\"60\" height=\"50\" align=\"left\">" + WORDS
				+ " " + WORDS + "</p>", 300);
		BlockElement p = blocksWithLines(doc.getRoot(), new ArrayList<BlockElement>()).get(0);
		assertNotNull(p.floatManager);
		boolean below = false;
		for (LineBox line : lines(p)) {
			// 50 is the float's height: lines above it must start right of the 60 px image, and
			// lines below it must start at 0.
			if (line.getTop() < 50) {
				assertTrue(line.getOriginX() >= 60, "" + line);
			} else {
				below = true;
				assertEquals(0, line.getOriginX(), "" + line);
			}
		}
		// Ensures the text runs past the float, so the else branch was actually checked.
		assertTrue(below);
	}

	@Test
	void inlineImageRaisesItsLine() throws IOException {
		Document doc = layout("<p>a <img src=\"" + png(20, 70) + "\" width=\"20\" height=\"70\"> b</p>", 300);
		LineBox line = lines(blocksWithLines(doc.getRoot(), new ArrayList<BlockElement>()).get(0)).get(0);
		// The 70 px image is taller than the text, so the line must grow to at least 70.
		assertTrue(line.getLineHeight() >= 70, "" + line);
	}

	@Test
	void tableCellsSpanColumnsAndRows() {
		Document doc = layout("<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\">"
				+ "<tr><td colspan=\"2\">wide</td></tr>"
				+ "<tr><td rowspan=\"2\">" + WORDS + "</td><td>a</td></tr>"
				+ "<tr><td>b</td></tr></table>", 300);
		List<CellElement> cells = find(doc.getRoot(), CellElement.class, new ArrayList<CellElement>());
		assertEquals(4, cells.size());
		CellElement wide = cells.get(0), tall = cells.get(1), a = cells.get(2), b = cells.get(3);
		// With spacing, padding and border all 0, the spanning cell's width is exactly the sum of
		// the two cells below it.
		assertEquals(tall.getOuterWidth() + a.getOuterWidth(), wide.getOuterWidth());
		assertTrue(tall.getOuterHeight() >= a.getOuterHeight() + b.getOuterHeight());
		// The spanning cell holds WORDS, which wraps at 300 px, so it ends up taller than a single
		// line cell.
		assertTrue(tall.getOuterHeight() > a.getOuterHeight(), "the long text wraps in the spanning cell");
	}

	@Test
	void theFirstLineStartsAtTheLeftEdge() {
		Document doc = layout("<p>" + WORDS + "</p>", 200);
		assertEquals(0, lines(blocksWithLines(doc.getRoot(), new ArrayList<BlockElement>()).get(0)).get(0).getOriginX());
	}

	@Test
	void cellsOfATableWithoutWidthKeepTheirTextOnOneLine() {
		Document doc = layout("<table border=\"1\"><tr><th>Classe Classe</th><td align=\"center\">Classe Classe</td></tr></table>", 800);
		for (CellElement cell : find(doc.getRoot(), CellElement.class, new ArrayList<CellElement>())) {
			// At 800 px there is room enough, so each cell must lay out its text in exactly one
			// line.
			assertEquals(1, lines(cell).size(), "" + lines(cell));
		}
	}

	@Test
	void cellsFillTheirRowsAndThePaintedTableCoversThem() {
		Document doc = layout("<table border=\"1\"><tr><td>a</td></tr><tr><td>b</td></tr></table>", 300);
		for (CellElement cell : find(doc.getRoot(), CellElement.class, new ArrayList<CellElement>())) {
			// A cell's outer height must equal its row's height.
			assertEquals(((TableRow) cell.getParent()).getHeight(), cell.getOuterHeight());
		}
		doc.paint(0, 0, new Rectangle(0, 0, 300, 300), new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		SpaceElement table = find(doc.getRoot(), SpaceElement.class, new ArrayList<SpaceElement>()).get(0);
		// After paint, the stored contentHeight field must agree with getContentHeight.
		assertEquals(table.getContentHeight(), table.contentHeight);
	}

	@Test
	void rightToLeftTextIsShownInVisualOrder() {
		Document doc = parse("<p dir=\"rtl\">\u05D0\u05D1\u05D2</p>");
		doc.setDisableArabicConversion(false);
		doc.layout(300);
		LineBox line = lines(blocksWithLines(doc.getRoot(), new ArrayList<BlockElement>()).get(0)).get(0);
		// The three Hebrew letters are given in logical order and must appear reversed at the end
		// of the line's string.
		assertTrue(line.toString().endsWith("[\u05D2\u05D1\u05D0]"), line.toString());
	}

	@Test
	void aTextareaIsSizedFromItsFont() {
		Document doc = layout("<p>Notas <textarea cols=\"10\">x</textarea></p>", 400);
		FormControlElement area = find(doc.getRoot(), FormControlElement.class, new ArrayList<FormControlElement>()).get(0);
		// The bound is 10 × 5 + 17 = 67 px; the width must exceed it.
		assertTrue(area.getOuterWidth() > 10 * 5 + 17, "" + area.getOuterWidth());
	}

	@Test
	void cellpaddingSurroundsTheCellText() {
		CellElement tight = find(layout("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td>a</td></tr></table>", 300).getRoot(),
				CellElement.class, new ArrayList<CellElement>()).get(0);
		CellElement padded = find(layout("<table cellpadding=\"10\" cellspacing=\"0\"><tr><td>a</td></tr></table>", 300).getRoot(),
				CellElement.class, new ArrayList<CellElement>()).get(0);
		// cellpadding 10 adds 10 on each side, so both outer width and height grow by 20.
		assertEquals(tight.getOuterWidth() + 20, padded.getOuterWidth());
		assertEquals(tight.getOuterHeight() + 20, padded.getOuterHeight());
	}

	@Test
	void cellBordersEncloseTheirPadding() {
		Document doc = layout("<table style=\"border-collapse:collapse\"><tr><td style=\"border:1px solid #000;padding:0 6px\">a</td>"
				+ "<td style=\"border:1px solid #000;padding:0 6px\">b</td></tr></table>", 300);
		CellElement a = find(doc.getRoot(), CellElement.class, new ArrayList<CellElement>()).get(0);
		BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_ARGB);
		doc.paint(0, 0, new Rectangle(0, 0, 300, 100), image.getGraphics());
		// Samples the middle row of the first cell; both its last column and column 0 must be
		// opaque black in the ARGB image.
		int y = a.getOuterHeight() / 2;
		assertEquals(0xff000000, image.getRGB(a.getOuterWidth() - 1, y), "right border of the first cell");
		assertEquals(0xff000000, image.getRGB(0, y), "left border of the first cell");
	}

	@Test
	void anExplicitWidthFollowsBoxSizing() {
		// The shared tail of both divs: 20 px padding and 5 px border on each side.
		String box = "padding:20px;border:5px solid #000;margin-bottom:3px\">a</div>";
		BlockElement borderBox = find(layout("<div style=\"width:300px;box-sizing:border-box;" + box, 400).getRoot(),
				BlockElement.class, new ArrayList<BlockElement>()).get(2);
		assertEquals(300, borderBox.getOuterWidth(), "border-box: the width holds padding and border");
		Document doc = layout("<table cellpadding=\"0\" cellspacing=\"0\"><tr><td><div style=\"width:300px;" + box
				+ "</td></tr></table>", 400);
		BlockElement contentBox = find(doc.getRoot(), BlockElement.class, new ArrayList<BlockElement>()).get(3);
		// 300 + 2 × 20 padding + 2 × 5 border = 350 px.
		assertEquals(350, contentBox.getOuterWidth(), "content-box: padding and border come on top of the width");
	}

	@Test
	void leaderDotsTakeTheirStyledWidthAndHeight() {
		DotsElement dots = find(layout("<p>Capitulo<pd4ml-dots style=\"width:200px;height:10px\"></pd4ml-dots></p>", 400)
				.getRoot(), DotsElement.class, new ArrayList<DotsElement>()).get(0);
		assertEquals(200, dots.getOuterWidth());
		// The dots element takes its size from the width and height given in its style.
		assertEquals(10, dots.getOuterHeight());
	}

	@Test
	void aRuleIsPaintedAcrossTheWholeWidth() {
		Document doc = layout("<p>a</p><hr noshade><p>b</p>", 300);
		HrElement hr = find(doc.getRoot(), HrElement.class, new ArrayList<HrElement>()).get(0);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		doc.paint(0, 0, new Rectangle(0, 0, 300, 200), image.getGraphics());
		boolean painted = false;
		for (int y = 0; y < 200; y++) {
			// Looks for any non-black pixel at x 250 in all 200 rows; the image starts black, so a
			// hit means the rule was painted that far.
			painted |= (image.getRGB(250, y) & 0xffffff) != 0;
		}
		assertEquals(300, hr.getOuterWidth());
		assertTrue(painted, "the rule reaches x 250");
	}

	@Test
	void aThickerRulePushesTheFollowingTextDown() {
		List<BlockElement> thin = blocksWithLines(layout("<p>a</p><hr size=\"2\"><p>b</p>", 300).getRoot(), new ArrayList<BlockElement>());
		List<BlockElement> thick = blocksWithLines(layout("<p>a</p><hr size=\"12\"><p>b</p>", 300).getRoot(), new ArrayList<BlockElement>());
		// The sizes are 12 and 2, so the last text block must start exactly 10 px lower.
		assertEquals(thin.get(thin.size() - 1).getTopOffset() + 10, thick.get(thick.size() - 1).getTopOffset());
	}
}
