package org.wellarel.svg.parser;

/**
 * A run of text drawn with one context.
 */
public class TextChunk {

    public final TextContext context;
    public final String text;

    /**
     * The context may be a copy without position, made by TextBuilder.
     */
    public TextChunk(TextContext context, String text) {
        this.context = context;
        this.text = text;
    }
}
