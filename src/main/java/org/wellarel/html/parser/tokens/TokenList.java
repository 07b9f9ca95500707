package org.wellarel.html.parser.tokens;

import java.util.ArrayList;

/**
 * The tokens of a document in source order. remove leaves a null in the slot, so the indices of
 * the other tokens stay valid while the list is being rearranged.
 */
public class TokenList extends ArrayList {

    /**
     * Shifts the later tokens up by one index, unlike remove.
     */
    public void insert(int index, Token token) {
        add(index, token);
    }

    /**
     * The size stays the same, so get may return null and readers must skip nulls.
     */
    public Object remove(int index) {
        return set(index, null);
    }
}
