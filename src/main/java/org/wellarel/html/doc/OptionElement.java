package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;

import org.wellarel.html.util.ClipRectangle;

/**
 * An &lt;option&gt;. Its text goes to the select control it belongs to (see getControl), which
 * shows it; the option itself takes no room.
 */
public class OptionElement extends ContainerElement {

    public OptionElement(ElementStyle parent, HashMap attributes, Document document, StyleNode styleNode) {
        super(parent, attributes, OPTION, document, styleNode);
    }

    /**
     * No layout: the option takes no room, since its text is shown by the select control.
     */
    public void layout(ClipRectangle rect, int level) {
    }

    /**
     * Nothing is drawn here; the select control paints the option text.
     */
    public void paint(int x, int y, Rectangle clip, Graphics g) {
    }
}
