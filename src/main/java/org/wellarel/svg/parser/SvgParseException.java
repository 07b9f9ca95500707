package org.wellarel.svg.parser;

/**
 * An SVG document that cannot be read.
 */
public class SvgParseException extends Exception {

    /**
     * Carries the parser or handler failure as its cause and in its message.
     */
    public SvgParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
