/*
 * Holds the resolved element type, an attribute list that may be null, and the void flag.
 * getAttribute returns null when there is no list, and addAttribute creates the list on first use.
 * When the source has a list, the copy constructor shares it, so an attribute added to one token
 * shows in the other.
 */
package org.wellarel.html.parser.tokens;

import org.wellarel.html.doc.ElementType;

/**
 * A start tag. voidTag is set for a tag closed in itself ("/>").
 */
public class StartTagToken extends Token {

    public ElementType type;

    public AttributeList attributes;

    public boolean voidTag;

    public StartTagToken(ElementType type, AttributeList attributes) {
        this.type = type;
        this.attributes = attributes;
    }

    public StartTagToken(String name, AttributeList attributes) {
        this(ElementType.forName(name), attributes);
    }

    public StartTagToken(StartTagToken tag) {
        this(tag.type, tag.attributes);
        this.voidTag = tag.voidTag;
    }

    public String getAttribute(String name) {
        return attributes == null ? null : attributes.getAttribute(name);
    }

    public void addAttribute(Attribute attribute) {
        if (attributes == null) {
            attributes = new AttributeList();
        }
        attributes.add(attribute);
    }

    public String toString() {
        return "<" + type + ">";
    }
}
