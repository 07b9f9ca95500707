package org.wellarel.html.doc.css;

import java.util.HashMap;

import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;

/**
 * A CSS rule: a selector with its set of properties.
 */
public class StyleRule extends ElementStyle {

    /**
     * Set only by the selector-list constructor; rules built for a single selector leave it null
     * and use selector instead.
     */
    public SelectorList selectorList = null;

    public Selector selector = null;

    public Property[] properties = null;

    public int propertyCount = 0;

    /**
     * New StyleRule for a selector list of the stylesheet.
     * @param selectorList a SAC selector list
     */
    public StyleRule(SelectorList selectorList) {
        this.selectorList = selectorList;
        // Initial capacity only; propertyCount, not the array length, tells how many slots are
        // filled.
        this.properties = new Property[10];
    }

    /**
     * New StyleRule for a single selector, taking over the properties
     * of an existing rule.
     * @param selector a single selector
     * @param rule the rule whose properties are applied, or null
     * @param specificity the specificity used when applying the properties
     */
    public StyleRule(Selector selector, StyleRule rule,
                     double specificity) {
        this.selector = selector;
        if (rule != null) {
            // Sized exactly to the source rule's filled slots. mergeFrom then applies each
            // property through StyleApplier with the given specificity.
            this.properties = new Property[rule.propertyCount];
            mergeFrom(rule, specificity);
        }
        else {
            this.properties = new Property[10];
        }
    }

    /**
     * Applies the properties of another rule to this one.
     * @param props the rule whose properties are applied
     * @param specificity the specificity used when applying the properties
     */
    public void mergeFrom(StyleRule props, double specificity) {
        if (props == null) {
            return;
        }
        for (int i = 0; i < props.propertyCount; i++) {
            // Slots below propertyCount can be null; those are skipped.
            if (props.properties[i] != null)
                StyleApplier.apply(props.properties[i], this, specificity);
        }
    }

    /**
     * Converts to a property map.
     * @param map to fill or null
     * @return the filled map, or the given map if there are no properties
     */
    public HashMap toMap(HashMap map) {
        // With no properties a null map is returned as null. Properties sharing a name overwrite
        // earlier ones, so the last wins.
        if (propertyCount > 0) {
            map = (map == null ? new HashMap(propertyCount) : map);
            for (int i = 0; i < propertyCount; i++) {
                if (properties[i] != null)
                    map.put(properties[i].name, properties[i].value);
            }
        }
        return map;
    }

    /**
     * String representation of the style rule.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append(selector).append(" {\n");
        for (int i = 0; i < propertyCount; i++) {
            Property prop = properties[i];
            if (prop != null)
                b.append(prop.toString());
        }
        b.append("}\n");
        return b.toString();
    }

    /**
     * A property.
     */
    public static class Property {

        public String name = null;

        public Object value = null;

        public boolean important = false;

        public Property(String name, Object value, boolean important) {
            // Names are stored lowercase, so lookups must use lowercase names. A null name throws
            // NullPointerException.
            this.name = name.toLowerCase();
            this.value = value;
            this.important = important;
        }

        public String toString() {
            StringBuffer b = new StringBuffer();
            b.append("\t").append(name).append(": ").append(value);
            if (important) {
                b.append(" ! important");
            }
            b.append("\n");
            return b.toString();
        }
    }
}
