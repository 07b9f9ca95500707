package org.wellarel.html.parser.tokens;

/**
 * A &lt;script&gt; element: its attributes and the code it holds.
 */
public class ScriptToken extends Token {

    public AttributeList attributes;

    public StringBuffer content;

    /**
     * Both references are stored as given. content is exactly what stood between the tags.
     */
    public ScriptToken(AttributeList attributes, StringBuffer content) {
        this.attributes = attributes;
        this.content = content;
    }
}
