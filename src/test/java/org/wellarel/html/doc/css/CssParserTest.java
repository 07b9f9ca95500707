/*
 * Checks style resolution for a paragraph: shorthand expansion, !important against more specific
 * rules, inline style over sheet rules, and equal specificity settled by rule order.
 */
package org.wellarel.html.doc.css;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import org.junit.jupiter.api.Test;
import org.wellarel.html.doc.HtmlElements;

class CssParserTest {

    @Test
    void shorthandsImportanceAndInlineStyleResolve() throws Exception {
        CssParser css = new CssParser(null, false, -1);
        css.parseStylesheet("p { margin: 1px 2px 3px; color: red !important; font: italic bold 10px Arial, serif }"
                + " p.x { color: blue } #i { border: 2px solid #00ff00 }", new URL("file:."), false);
        // The arguments are the element type, its classes, its id, the ancestor stack, its
        // attributes and its inline style.
        HashMap style = css.resolveStyle(HtmlElements.P, "x", "i", new Stack(), null, "margin-left: 7px");
        // Three margin values mean top, then right and left, then bottom; the inline 7px then
        // replaces the left one.
        assertEquals(1, style.get("margin-top"));
        assertEquals(2, style.get("margin-right"));
        assertEquals(3, style.get("margin-bottom"));
        assertEquals(7, style.get("margin-left"));
        // Red is marked important, so it beats the more specific p.x rule.
        assertEquals(new Color(255, 0, 0), style.get("color"));
        // The border shorthand on #i expands into width, style and color for each side.
        assertEquals(2, style.get("border-left-width"));
        assertEquals("solid", style.get("border-bottom-style"));
        assertEquals(new Color(0, 255, 0), style.get("border-top-color"));
        assertEquals("italic", style.get("font-style"));
        assertEquals("bold", style.get("font-weight"));
        assertEquals(10, style.get("font-size"));
        // The font family is kept as an array in its written order.
        assertEquals("serif", ((String[]) style.get("font-family"))[1]);
    }

    @Test
    void classWithAttributeWeighsAsTwoConditions() throws Exception {
        CssParser css = new CssParser(null, false, -1);
        css.parseStylesheet("p.x[title] { color: red } p.x.y { color: blue }", new URL("file:."), false);
        HashMap attributes = new HashMap();
        attributes.put("title", "t");
        HashMap style = css.resolveStyle(HtmlElements.P, "x y", null, new Stack(), attributes, null);
        // Both rules weigh one element and two conditions, so the later one, blue, wins.
        assertEquals(new Color(0, 0, 255), style.get("color"));
    }
}
