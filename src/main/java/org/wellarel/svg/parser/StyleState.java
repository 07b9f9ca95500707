package org.wellarel.svg.parser;

import java.awt.Color;

/**
 * Style in force for the children of a group (g, use): stroke, fill, opacity and font.
 */
public class StyleState {

    public String fontFamily;
    public Float fontSize;
    public String fontWeight;
    public String fontStyle;
    public String textAnchor;

    public Float strokeWidth;
    /**
     * These are plain ints, so an unset cap or join reads as 0, while the boxed and object fields
     * can be null.
     */
    public int lineCap;
    public int lineJoin;
    public Color strokeColor;
    public NumberList dashArray;

    public Color fillColor;
    public Gradient fillGradient;
    public Float fillOpacity;
    public Float strokeOpacity;
}
