/*
 * Stand-in for an outside CSS engine that no registry serves (used by the SVG renderer,
 * org.wellarel.svg.parser.SvgRenderHandler). Only the members that class calls exist here.
 * f: the cascade. Elements are pushed as the document is read; each gets the inherited
 * properties of its parent, its presentation attributes, the matching rules of the style sheets
 * (type, .class, #id and * selectors; of a descendant selector only the last part is matched)
 * and its inline style, in that order.
 */
package b.b.b.c;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import b.b.b.b.b.v;

public class f {

    private static final Set PROPERTIES = new HashSet(Arrays.asList(new String[]{
            "fill", "fill-opacity", "fill-rule", "stroke", "stroke-width", "stroke-opacity",
            "stroke-linecap", "stroke-linejoin", "stroke-dasharray", "stroke-miterlimit",
            "font-family", "font-size", "font-style", "font-weight", "text-anchor", "visibility",
            "color", "display", "opacity", "stop-color", "stop-opacity"}));

    private static final Set NOT_INHERITED = new HashSet(Arrays.asList(new String[]{
            "display", "opacity", "stop-color", "stop-opacity"}));

    private final Stack elements = new Stack();
    private final List sheets = new ArrayList();

    /** starts an element */
    public void Ò00000(String namespace, String name, v attributes) {
        hb style = new hb();
        if (!elements.isEmpty()) {
            Iterator i = ((hb) elements.peek()).properties.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                if (!NOT_INHERITED.contains(e.getKey()))
                    style.properties.put(e.getKey(), e.getValue());
            }
        }
        String id = null, classes = "";
        for (int i = 0; i < attributes.getLength(); i++) {
            String attr = attributes.getName(i);
            if (PROPERTIES.contains(attr))
                style.properties.put(attr, attributes.getValue(i).trim());
            else if ("id".equals(attr))
                id = attributes.getValue(i);
            else if ("class".equals(attr))
                classes = " " + attributes.getValue(i).trim() + " ";
        }
        for (int s = 0; s < sheets.size(); s++) {
            ob sheet = (ob) sheets.get(s);
            for (int r = 0; r < sheet.selectors.size(); r++)
                if (matches((String) sheet.selectors.get(r), name, id, classes))
                    style.properties.putAll(((hb) sheet.declarations.get(r)).properties);
        }
        elements.push(style);
    }

    private static boolean matches(String group, String name, String id, String classes) {
        String[] selectors = group.split(",");
        for (int i = 0; i < selectors.length; i++) {
            String[] parts = selectors[i].trim().split("[\\s>+~]+");
            String sel = parts[parts.length - 1];
            if (sel.length() == 0)
                continue;
            boolean ok = true;
            String[] simple = sel.replaceAll("([.#])", " $1").trim().split(" ");
            for (int k = 0; k < simple.length && ok; k++) {
                String s = simple[k];
                if (s.startsWith("#"))
                    ok = s.substring(1).equals(id);
                else if (s.startsWith("."))
                    ok = classes.indexOf(" " + s.substring(1) + " ") >= 0;
                else
                    ok = "*".equals(s) || s.equals(name);
            }
            if (ok)
                return true;
        }
        return false;
    }

    /** adds the inline style of the current element */
    public void o00000(hb inline) {
        if (!elements.isEmpty())
            ((hb) elements.peek()).properties.putAll(inline.properties);
    }

    /** the current element's computed style */
    public hb o00000() {
        return elements.isEmpty() ? new hb() : (hb) elements.peek();
    }

    /** ends the current element */
    public void Ò00000() {
        if (!elements.isEmpty())
            elements.pop();
    }

    /** adds a style sheet for the elements that follow */
    public void o00000(ob sheet, String media) {
        if (sheet != null)
            sheets.add(sheet);
    }
}
