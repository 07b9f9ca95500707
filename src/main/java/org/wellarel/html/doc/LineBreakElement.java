/*
 * Represents a BR element that draws nothing on ordinary graphics. When the target is an RtfSink,
 * it looks at its neighbours in the parent's child list and decides whether to emit an RTF
 * paragraph break, an RTF line break or nothing.
 */
package org.wellarel.html.doc;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import org.wellarel.pd4ml.pdf.RtfSink;

public class LineBreakElement extends BreakBaseElement {

    /**
     * Constructor with element style, attributes and 
     * parent document.
     * 
     * @param currentStyleList  cascading style list
     * @param attrs             html attributes list
     * @param parent            parent document
     */
    public LineBreakElement(ElementStyle currentStyleList, HashMap attrs, Document parent) {
        super(currentStyleList, attrs, BR, parent, null);
    }

    public String toString() {
        return "LineBreakElement(" + getType() + ") ";
    }

    public void paint(int x, int y, Rectangle bounds, Graphics g) {
        // Non-RTF targets return without output.
        if (g instanceof RtfSink) {
            boolean notInParagraph = false;
            BlockElement parent = (BlockElement) getParent();

            // For children ["Hello", br, "World"], the forward scan finds "World" and the backward
            // scan finds "Hello", so both flags are true and an RTF line break is written.
            boolean after = false;
            boolean before = false;
            if (parent != null) {
                for (int i = 0; i < parent.childCount(); i++) {
                    if (this == parent.childAt(i)) {
                        // A break that is the parent's first child counts as outside a paragraph.
                        if (i == 0) {
                            notInParagraph = true;
                            break;
                        }
                        // The first non-blank text run after the break sets before. A space
                        // element marks the break as outside a paragraph but the scan goes on. Any
                        // other element ends the scan.
                        for (int j = i + 1; j < parent.childCount(); j++) {
                            ElementStyle e1 = parent.childAt(j);
                            if (e1 instanceof LineBreaker) {
                                if (!"".equals(((LineBreaker) e1).getText().trim())) {
                                    before = true;
                                    break;
                                }
                            } else if (e1 instanceof SpaceElement) {
                                notInParagraph = true;
                            } else {
                                break;
                            }
                        }
                        if (!notInParagraph) {
                            int j;
                            // Scans back over text runs; the nearest non-blank one sets after, and
                            // any non-text element stops the scan.
                            for (j = i - 1; j >= 0; j--) {
                                ElementStyle e1 = parent.childAt(j);
                                if (e1 instanceof LineBreaker) {
                                    if (!"".equals(((LineBreaker) e1).getText().trim())) {
                                        after = true;
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                            // If every earlier child is blank text, the scan runs past index 0 and
                            // text after the break is enough. For example, [" ", br, "World"] ends
                            // with j = -1 and before true, so a line break is written.
                            if (j < 0 && before) {
                                after = true;
                            }
                        }
                        break;
                    }
                }
            }
            // A break outside a paragraph is emitted and flushed as an RTF paragraph break; one
            // between two text runs becomes an RTF line break.
            if (notInParagraph) {
                ((RtfSink) g).lineBreak(notInParagraph, 0, 0, 0, 0, null);
                ((RtfSink) g).flush();
            } else if (before && after) {
                ((RtfSink) g).newLine();
            }
        }
    }

    public void applyStyle(Map styleRules, int rowCount) {}
}
