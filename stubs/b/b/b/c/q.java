/*
 * Stand-in for an outside CSS engine that no registry serves (see hb.java).
 * q: the CSS parser: declaration lists ("fill:red; stroke:blue") and style sheets.
 */
package b.b.b.c;

import java.io.IOException;
import java.io.Reader;

public class q {

    /** parses a declaration list */
    public hb Ò00000(String text) {
        hb style = new hb();
        String[] parts = text.split(";");
        for (int i = 0; i < parts.length; i++) {
            int colon = parts[i].indexOf(':');
            if (colon > 0)
                style.properties.put(parts[i].substring(0, colon).trim().toLowerCase(),
                        parts[i].substring(colon + 1).replace("!important", "").trim());
        }
        return style;
    }

    /** parses a style sheet of "selectors { declarations }" rules; at-rules are skipped */
    public ob o00000(Reader reader) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        for (int n; (n = reader.read(buf)) > 0; )
            sb.append(buf, 0, n);
        String text = sb.toString().replaceAll("(?s)/\\*.*?\\*/", "");
        ob sheet = new ob();
        int pos = 0;
        while (true) {
            int open = text.indexOf('{', pos);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0)
                break;
            String selector = text.substring(pos, open).trim();
            if (!selector.startsWith("@")) {
                sheet.selectors.add(selector);
                sheet.declarations.add(Ò00000(text.substring(open + 1, close)));
            }
            pos = close + 1;
        }
        return sheet;
    }
}
