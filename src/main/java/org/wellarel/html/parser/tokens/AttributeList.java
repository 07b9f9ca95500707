package org.wellarel.html.parser.tokens;

import java.util.ArrayList;

/**
 * The attributes of a tag, in source order.
 */
public class AttributeList extends ArrayList {

    /**
     * The value of the first attribute with the given name, or null.
     */
    public String getAttribute(String name) {
        for (int i = 0; i < size(); i++) {
            Attribute attr = (Attribute) get(i);
            // Case is ignored. When a name appears twice, the later attribute is never returned.
            if (attr.name.equalsIgnoreCase(name)) {
                return attr.value;
            }
        }
        return null;
    }
}
