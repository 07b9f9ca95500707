package org.wellarel.html.doc;

/**
 * An atomic box placed in a line of text: form inputs, rules, page breaks and the like.
 */
public interface InlineElement extends ElementStyle {

    /** the baseline inside the box, or -1 when the box sits on the line by its bottom */
    public int getBaseline();

    /**
     * Whether getBaseline gives a real baseline rather than -1.
     */
    public boolean hasBaseline();

    /** replaced content (no text of its own) sits on the baseline by its bottom */
    public boolean isReplaced();

    /** the shift of a relatively positioned box */
    public int getOffsetX();

    /**
     * The vertical shift of a relatively positioned box.
     */
    public int getOffsetY();
}
