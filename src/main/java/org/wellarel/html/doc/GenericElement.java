package org.wellarel.html.doc;

/**
 * Any other box placed in a line of text (e.g. a table inside inline content).
 */
public interface GenericElement extends ElementStyle {
}
