package org.wellarel.svg.parser;

import java.awt.Color;

/**
 * Position and text style of a text or tspan element; null fields are taken from the enclosing
 * text element or group.
 */
public class TextContext {

    public Float x;
    public Float y;
    public Float dx;
    public Float dy;
    public Color fillColor;
    public String textAnchor;
    public String fontFamily;
    public Float fontSize;
    public String fontStyle;
    public String fontWeight;

    public TextContext(StyleAttributes atts, StyleState current) {
        // Missing attributes stay null, so position and style can come from the enclosing element.
        x = atts.getCoordinate("x");
        y = atts.getCoordinate("y");
        dx = atts.getCoordinate("dx");
        dy = atts.getCoordinate("dy");
        // Also null for url(...) paint and unknown colours.
        fillColor = atts.getColor("fill", current);
        textAnchor = atts.getProperty("text-anchor");
        fontFamily = atts.getProperty("font-family");
        // The default is null, so an unset size stays unset rather than becoming 16.
        fontSize = atts.getSizeProperty("font-size", null);
        fontStyle = atts.getProperty("font-style");
        fontWeight = atts.getProperty("font-weight");
    }

    /**
     * The same style without position: text that continues after a tspan goes on where the
     * previous text ended.
     */
    TextContext(TextContext style) {
        // x, y, dx and dy are left null.
        fillColor = style.fillColor;
        textAnchor = style.textAnchor;
        fontFamily = style.fontFamily;
        fontSize = style.fontSize;
        fontStyle = style.fontStyle;
        fontWeight = style.fontWeight;
    }
}
