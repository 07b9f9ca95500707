/*
 * Checks that HtmlLexer turns HTML text into a token list. The list holds typed start and end tags
 * with their attributes, text with entities decoded, whitespace, style blocks and the pd4ml
 * page-break tag. Each test lexes a string through lex and reads tokens by index, so the order and
 * count of tokens are also checked. A charset declared in a meta tag that differs from the
 * reader's encoding stops the parse with an exception, unless the names match or the third
 * constructor argument forces the read.
 */
package org.wellarel.html.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.wellarel.html.doc.HtmlElements;
import org.wellarel.html.parser.tokens.EndTagToken;
import org.wellarel.html.parser.tokens.StartTagToken;
import org.wellarel.html.parser.tokens.StyleToken;
import org.wellarel.html.parser.tokens.TextToken;
import org.wellarel.html.parser.tokens.TokenList;
import org.wellarel.html.parser.tokens.WhitespaceToken;

class HtmlLexerTest {

    /**
     * The lexer claims "ISO8859_1" as its encoding and does not force the read, so any other
     * charset declared in the document throws; the token list is taken from the result of
     * parseDocument.
     */
    private static TokenList lex(String html) throws Exception {
        return new HtmlLexer(new StringReader(html), "ISO8859_1", false).parseDocument().getTokenizer();
    }

    @Test
    void readsTagsAttributesTextAndStyleBlocks() throws Exception {
        // The style block becomes a single token holding its content and attributes, and the
        // newline after it becomes the WhitespaceToken at index 2.
        TokenList t = lex("<HTML><style media=print>p { color: red }</style>\n"
                + "<p Class='x' nowrap>a &amp; b<br/><pd4ml:page.break></P>");
        assertEquals(HtmlElements.HTML, ((StartTagToken) t.get(0)).type);
        StyleToken style = (StyleToken) t.get(1);
        assertEquals("p { color: red }", style.content.toString());
        assertEquals("print", style.attributes.getAttribute("media"));
        assertTrue(t.get(2) instanceof WhitespaceToken);
        StartTagToken p = (StartTagToken) t.get(3);
        assertEquals(HtmlElements.P, p.type);
        // The attribute is written as Class in the source but is found under the lower-case name.
        assertEquals("x", p.getAttribute("class"));
        // An attribute given without a value, such as nowrap, yields null here.
        assertNull(p.getAttribute("nowrap"));
        assertEquals("a & b", ((TextToken) t.get(4)).text);
        assertTrue(((StartTagToken) t.get(5)).voidTag);
        assertEquals(HtmlElements.PD4ML_PAGE_BREAK, ((StartTagToken) t.get(6)).type);
        assertEquals(HtmlElements.P, ((EndTagToken) t.get(7)).type);
        // Eight tokens: html, style, newline, p, text, br, page break and the closing P; nothing
        // else is produced.
        assertEquals(8, t.size());
    }

    @Test
    void aStrayLessThanIsText() throws Exception {
        // A '<' that does not start a tag name is kept as text, and the text is split into two
        // tokens at that point.
        TokenList t = lex("1 <2");
        assertEquals("1 ", ((TextToken) t.get(0)).text);
        assertEquals("<2", ((TextToken) t.get(1)).text);
    }

    @Test
    void anEndTagInsideAnUnclosedTagEndsIt() throws Exception {
        // The unclosed start tag ends where "</" begins, so the end tag and the text after it are
        // still read.
        TokenList t = lex("<b class=x </b>after");
        assertEquals(HtmlElements.B, ((StartTagToken) t.get(0)).type);
        assertEquals(HtmlElements.B, ((EndTagToken) t.get(1)).type);
        assertEquals("after", ((TextToken) t.get(2)).text);
    }

    @Test
    void aDeclaredCharsetOtherThanTheReadersAsksToReadAgain() throws Exception {
        String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head></html>";
        // The message names the charset found in the meta tag.
        HtmlParseException e = assertThrows(HtmlParseException.class, () -> lex(html));
        assertEquals("ENCODING_CHANGE: UTF-8", e.getMessage());
        // the same charset, or a forced read, goes on
        new HtmlLexer(new StringReader(html), "utf8", false).parseDocument();
        new HtmlLexer(new StringReader(html), "ISO8859_1", true).parseDocument();
    }
}
