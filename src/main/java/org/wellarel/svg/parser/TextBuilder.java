package org.wellarel.svg.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Collects the character data of a text element as chunks, one per run of text between tspan
 * boundaries. White space is collapsed as SVG does by default.
 */
public class TextBuilder {

    public final TextContext context;
    public final List chunks = new ArrayList();

    /**
     * The text element's context stays at the bottom, because endSpan never pops the last one.
     */
    private final Stack spans = new Stack();
    /** contexts that already placed a chunk, so a later chunk of theirs has no position */
    private final List placed = new ArrayList();

    public TextBuilder(TextContext context) {
        this.context = context;
        spans.push(context);
    }

    public void addSpan(TextContext span) {
        spans.push(span);
    }

    public void endSpan() {
        if (spans.size() > 1)
            spans.pop();
    }

    public void appendText(String s) {
        // Runs of white space become one space. A leading space is dropped only before the first
        // chunk, so "\n  Hi\n" starts as "Hi ".
        String text = s.replaceAll("\\s+", " ");
        if (chunks.isEmpty())
            text = text.replaceAll("^ ", "");
        if (text.length() == 0)
            return;
        TextContext current = (TextContext) spans.peek();
        // Compared by identity, since TextContext keeps Object.equals.
        if (placed.contains(current))
            current = new TextContext(current);
        else
            placed.add(current);
        chunks.add(new TextChunk(current, text));
    }
}
