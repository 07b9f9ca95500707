/*
 * An end tag reduced to its element type; attributes are not kept.
 */
package org.wellarel.html.parser.tokens;

import org.wellarel.html.doc.ElementType;

public class EndTagToken extends Token {

    public ElementType type;

    public EndTagToken(ElementType type) {
        this.type = type;
    }

    public String toString() {
        return "</" + type + ">";
    }
}
