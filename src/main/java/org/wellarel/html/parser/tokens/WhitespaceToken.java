package org.wellarel.html.parser.tokens;

/**
 * A line end (with the blanks before it) between text and tags.
 */
public class WhitespaceToken extends Token {
}
