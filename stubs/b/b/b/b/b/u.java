/*
 * Stand-in for an outside CSS engine that no registry serves (see v.java).
 * u: the attributes of a SAX element.
 */
package b.b.b.b.b;

import org.xml.sax.Attributes;

public class u implements v {

    private final Attributes attributes;

    public u(Attributes attributes) {
        this.attributes = attributes;
    }

    public int getLength() {
        return attributes.getLength();
    }

    public String getName(int i) {
        return attributes.getQName(i);
    }

    public String getValue(int i) {
        return attributes.getValue(i);
    }
}
