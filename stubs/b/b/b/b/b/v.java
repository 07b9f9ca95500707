/*
 * Stand-in for an outside CSS engine that no registry serves (used by the SVG renderer,
 * org.wellarel.svg.parser.SvgRenderHandler). Only the members that class calls exist here.
 * v: the attributes of an element as the engine sees them.
 */
package b.b.b.b.b;

public interface v {

    int getLength();

    String getName(int i);

    String getValue(int i);
}
