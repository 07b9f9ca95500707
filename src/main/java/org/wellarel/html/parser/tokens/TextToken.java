package org.wellarel.html.parser.tokens;

/**
 * Text between tags, with its entities decoded.
 */
public class TextToken extends Token {

    public String text;

    public TextToken(String text) {
        this.text = text;
    }

    /**
     * Returns the decoded text as is, so joining the toString of these tokens gives the text back.
     */
    public String toString() {
        return text;
    }
}
