package org.wellarel.html.parser.tokens;

/**
 * A tag attribute. value is null for an attribute written without one (e.g. nowrap).
 */
public class Attribute {

    public String name;

    public String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Tells nowrap (null) apart from nowrap="" (empty string).
     */
    public boolean isValueless() {
        return value == null;
    }
}
