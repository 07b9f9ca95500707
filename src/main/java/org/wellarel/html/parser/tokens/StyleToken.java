package org.wellarel.html.parser.tokens;

/**
 * A &lt;style&gt; element: its attributes and the style sheet text it holds.
 */
public class StyleToken extends Token {

    public AttributeList attributes;

    public StringBuffer content;

    /**
     * Both references are stored as given. content is the sheet text exactly as it stood between
     * the tags.
     */
    public StyleToken(AttributeList attributes, StringBuffer content) {
        this.attributes = attributes;
        this.content = content;
    }
}
