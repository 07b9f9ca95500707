/*
 * Checks that the HTML parser builds an element tree with resolved styles, that the token fixer
 * repairs broken markup, and how inline SVG and empty input are handled. Pages go through build,
 * and the helper searches walk the built tree depth first to pick out elements by class or block
 * type. Each assertion therefore looks its element up rather than relying on fixed child
 * positions. The fixer test works on the lexer's token list directly and prints it back as tag
 * text.
 */
package org.wellarel.html.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.doc.css.CssValue;
import org.wellarel.html.parser.HtmlLexer;
import org.wellarel.html.parser.tokens.EndTagToken;
import org.wellarel.html.parser.tokens.StartTagToken;
import org.wellarel.html.parser.tokens.TextToken;

class PD4MLHtmlParserTest {

    private static Document build(String html) {
        // Only the markup is given; every other constructor option is null, false or -1.
        return new PD4MLHtmlParser(html, null, null, null, null, null, false, null, null, false, null, null, -1, false,
                null).buildDocument();
    }

    /**
     * Collects, depth first and parent before children, every element that is an instance of type,
     * descending only into containers; the list passed in is filled and returned.
     */
    private static <T> List<T> find(ElementStyle e, Class<T> type, List<T> found) {
        if (type.isInstance(e)) {
            found.add(type.cast(e));
        }
        for (int i = 0; e instanceof ContainerElement && i < e.childCount(); i++) {
            find(e.childAt(i), type, found);
        }
        return found;
    }

    private static BlockElement block(Document doc, ElementType type) {
        // Returns the first block of the given type in that depth-first order, or null when there
        // is none.
        for (BlockElement b : find(doc.getRoot(), BlockElement.class, new ArrayList<BlockElement>())) {
            if (b.getType() == type) {
                return b;
            }
        }
        return null;
    }

    @Test
    void buildsTheTreeOfAPageWithItsStyles() {
        Document doc = build("<html><head><title>Relat&oacute;rio</title><style type=\"text/css\">"
                + "h1 { color: #ff0000 } p.n { font-size: 12pt; margin-left: 2em } td { width: 50% }</style></head>"
                + "<body><h1>T&iacute;tulo</h1><p class=n>Um par&aacute;grafo.</p>"
                + "<table border=1><tr><td>a</td><td rowspan=2>b</td></tr><tr><td>c</td></tr></table>"
                + "<img src=\"x.png\" width=20 height=10><pd4ml:page.break><p>fim</body></html>");

        // Entities are decoded in the title and in the text.
        assertEquals("Relatório", doc.getTitle());
        assertEquals(HtmlElements.HTML, doc.getRoot().getType());
        BlockElement body = block(doc, HtmlElements.BODY);
        assertSame(doc.getRoot(), body.getParent());

        BlockElement h1 = block(doc, HtmlElements.H1);
        assertSame(body, h1.getParent());
        assertEquals(new Color(255, 0, 0), h1.getColorAttribute("color", null, false));
        assertEquals("Título", h1.getTextContent());

        BlockElement p = block(doc, HtmlElements.P);
        // 12 points at 96 pixels per 72 points comes out as 16.
        assertEquals(16, p.getIntAttribute("font-size", -1, false)); // 12pt
        // The em margin is kept as a length rather than resolved to a number.
        assertTrue(p.getAttributes().get("margin-left") instanceof CssParser.CssLength);
        assertEquals("Um parágrafo.", p.getTextContent());

        SpaceElement table = find(body, SpaceElement.class, new ArrayList<SpaceElement>()).get(0);
        assertEquals(2, table.childCount());
        assertEquals(2, table.getColumnCount());
        // Rows are indexed by position in the table grid, and column 1 of row 0 holds b.
        CellElement b = table.getRow(0).getCells()[1];
        assertEquals("b", b.getTextContent());
        // A cell spanning two rows fills the same grid slot in both, so row 1 has c at column 0
        // and b again at column 1.
        assertSame(b, table.getRow(1).getCells()[1]); // rowspan=2
        assertEquals("c", table.getRow(1).getCells()[0].getTextContent());
        assertTrue(b.getAttributes().get("width") instanceof CssValue.Percentage);
        // The border attribute is stored under table-border.
        assertEquals(1, table.getIntAttribute("table-border", -1, false));

        ImageElement img = find(body, ImageElement.class, new ArrayList<ImageElement>()).get(0);
        assertEquals("x.png", img.getStringAttribute("src", null));
        assertEquals(20, img.getIntAttribute("width", -1, false));
        // The custom page-break tag becomes an element of its own.
        assertEquals(1, find(body, PageBreakElement.class, new ArrayList<PageBreakElement>()).size());
        // The final paragraph has no closing tag, yet it still ends up as the body's last child
        // holding fim.
        assertEquals("fim", body.childAt(body.childCount() - 1) instanceof BlockElement
                ? ((BlockElement) body.childAt(body.childCount() - 1)).getTextContent() : null);
    }

    @Test
    void repairsUnclosedAndMisplacedTags() throws Exception {
        // The lexer reads the string as ISO8859_1 tokens, and normalize fixes them before any tree
        // is built.
        List tokens = DocumentFixer.normalize(new HtmlLexer(new StringReader(
                "Solto <table><td>1<td>2</table><p>um<p>dois<ul><li>a<li>b"), "ISO8859_1", false).parseDocument(),
                false);
        StringBuilder s = new StringBuilder();
        // Tokens are printed back as bare tags and text without attributes, so the expected string
        // shows only structure.
        for (Object t : tokens) {
            if (t instanceof StartTagToken) {
                s.append('<').append(((StartTagToken) t).type).append('>');
            } else if (t instanceof EndTagToken) {
                s.append("</").append(((EndTagToken) t).type).append('>');
            } else if (t instanceof TextToken) {
                s.append(((TextToken) t).text);
            }
        }
        // a P is closed by the next P only; the list stays inside it
        assertEquals("<html><body>Solto <table><tr><td>1</td><td>2</td></tr></table><p>um</p><p>dois"
                + "<ul><li>a</li><li>b</li></ul></p></body></html>", s.toString());
    }

    @Test
    void inlineSvgIsSizedFromItsMarkup() {
        Document doc = build("<html><body><svg width=\"120\" height=\"60\" viewBox=\"0 0 60 30\">"
                + "<rect width=\"60\" height=\"30\" fill=\"red\"/></svg></body></html>");
        SvgElement svg = find(doc.getRoot(), SvgElement.class, new ArrayList<SvgElement>()).get(0);
        // The width and height attributes set the outer size, not the viewBox's 60 by 30.
        assertEquals(120, svg.getOuterWidth());
        assertEquals(60, svg.getOuterHeight());
    }

    @Test
    void anEmptyDocumentStillGetsARoot() {
        Document doc = build("");
        assertNotNull(doc.getRoot());
        // Even with no markup, the builder supplies html and body.
        assertNotNull(block(doc, HtmlElements.BODY));
    }
}
