/*
 * Stand-in for an outside CSS engine that no registry serves (used by the SVG renderer,
 * org.wellarel.svg.parser.SvgRenderHandler). Only the members that class calls exist here.
 * hb: a style declaration, property name to value, in the order given.
 */
package b.b.b.c;

import java.util.LinkedHashMap;

public class hb {

    final LinkedHashMap properties = new LinkedHashMap();

    public String getPropertyValue(String name) {
        return (String) properties.get(name);
    }

    /** the declaration itself */
    public hb Ò00000() {
        return this;
    }

    /** a copy that later changes to this declaration leave alone */
    public hb super_() {
        hb copy = new hb();
        copy.properties.putAll(properties);
        return copy;
    }
}
