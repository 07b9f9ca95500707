/*
 * Stand-in for an outside CSS engine that no registry serves (see v.java).
 * t: an element without attributes.
 */
package b.b.b.b.b;

public class t implements v {

    public int getLength() {
        return 0;
    }

    public String getName(int i) {
        return null;
    }

    public String getValue(int i) {
        return null;
    }
}
