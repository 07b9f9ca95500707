package org.wellarel.html.parser;

/**
 * A token read by HtmlTokenManager: its kind (an index of TokenManager.tokenImages), its text and
 * its position. next links the token that follows it; specialToken the skipped one before it.
 */
public class Token {

    public int kind;

    public int beginLine, beginColumn, endLine, endColumn;

    public String image;

    public Token next;

    public Token specialToken;

    /**
     * Leaves kind 0, which HtmlLexer calls EOF, and image null. HtmlLexer uses such a token as the
     * empty head of its chain.
     */
    public Token() {
    }

    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    /**
     * Builds the same plain Token as the constructor, whatever the kind.
     */
    public static Token newToken(int ofKind, String image) {
        return new Token(ofKind, image);
    }

    public String toString() {
        return image;
    }
}
