package org.wellarel.html.parser.tokens;

/**
 * A declaration or processing instruction, e.g. &lt;!DOCTYPE html&gt;.
 */
public class DirectiveToken extends Token {

    public String text;

    /**
     * HtmlLexer passes the joined DECL token images; the token that closes the declaration is not
     * part of it.
     */
    public DirectiveToken(String text) {
        this.text = text;
    }
}
