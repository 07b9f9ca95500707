/*
 * Style class names for JMetro-styled controls, plus a helper that appends a style class to a list
 * only when the list does not already hold it, so no class is added twice.
 */
package jfxtras.styles.jmetro;

import java.util.List;

public class JMetroStyleClass
{
    public final static String BACKGROUND = "background";

    public final static String LIGHT_BUTTONS = "light";

    public final static String ALTERNATING_ROW_COLORS = "alternating-row-colors";
    public final static String TABLE_GRID_LINES = "column-grid-lines";
    public final static String UNDERLINE_TAB_PANE = "underlined";

    public static void addIfNotPresent(List<String> collection, String styleclass)
    {
        if (!collection.contains(styleclass)) {
            collection.add(styleclass);
        }
    }
}
