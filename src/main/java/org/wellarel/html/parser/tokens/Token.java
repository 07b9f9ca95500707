package org.wellarel.html.parser.tokens;

/**
 * An item of a parsed HTML document: a start or end tag, text, whitespace, a style or script
 * block, or a directive.
 */
public abstract class Token {
}
