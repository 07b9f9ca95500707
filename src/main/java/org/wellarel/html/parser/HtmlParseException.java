package org.wellarel.html.parser;

/**
 * Thrown by HtmlLexer.parseDocument. The message "ENCODING_CHANGE: name" asks the caller to read
 * the source again with the charset the document declares.
 */
public class HtmlParseException extends Exception {

    /**
     * The message carries all the information; callers match its "ENCODING_CHANGE: " prefix.
     */
    public HtmlParseException(String message) {
        super(message);
    }
}
