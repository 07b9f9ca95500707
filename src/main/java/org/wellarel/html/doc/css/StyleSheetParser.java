package org.wellarel.html.doc.css;

import com.steadystate.css.parser.SACParserCSS3;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;

/**
 * A parser for CSS style sheet information.
 */
public class StyleSheetParser {

    private Parser parser = null;

    /**
     * Passed with every property to StyleApplier, so all rules from one parser share the same
     * specificity.
     */
    private double specificity = -1d;

    private boolean printMedia = false;

    private boolean screenMedia = true;


    public StyleSheetParser(double specificity) {
        this.specificity = specificity;
        try {
            parser = new SACParserCSS3();
        }
        catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Parse a style sheet or collection of rules from an inline style.
     * @param source the style sheet
     * @return a list of StyleRule and ImportRule objects
     */
    public List parseRules(InputSource source) throws IOException {
        StyleSheetHandler handler = new StyleSheetHandler();
        // A fresh handler per call keeps rules from an earlier parse out of this result. The
        // shared parser is re-pointed to it each time.
        parser.setDocumentHandler(handler);
        parser.parseStyleSheet(source);
        return handler.getRules();
    }

    /**
     * Parse a set of property declarations.
     * @param source the declaration statements
     * @return a set of style properties
     */
    public StyleRule parseDeclarations(InputSource source) throws IOException {
        StyleRule decl = new StyleRule(null);
        // The handler starts with decl as its current rule, so the declarations are applied
        // straight into it. The handler's own rule list is not returned.
        StyleSheetHandler handler = new StyleSheetHandler(decl);
        parser.setDocumentHandler(handler);
        parser.parseStyleDeclaration(source);
        return decl;
    }

    /**
     * Parse a property value.
     * @param val the expression
     * @return an object representing the value
     */
    public LexicalUnit parseValue(String val) throws IOException {
        InputSource src = new InputSource(new StringReader(val));
        return parser.parsePropertyValue(src);
    }

    /**
     * Set which media rules are taken into account.
     * @param screenMarker true if screen media rules are used
     * @param printMarker true if print media rules are used
     */
    public void setMediaFlags(boolean screenMarker, boolean printMarker) {
        screenMedia = screenMarker;
        printMedia = printMarker;
    }


    ///////////////////////////////////////////////////////////////////
    // Support classes
    ///////////////////////////////////////////////////////////////////

    /**
     * A simple class to hold any import information.
     * The object will be returned in the list of rules.
     */
    public static class ImportRule {

        public String href = null;

        public ImportRule(String href) {
            this.href = href;
        }
    }

    /**
     * SAC document handler collecting the rules.
     */
    class StyleSheetHandler implements DocumentHandler {

        private boolean active = true;

        private StyleRule currentRule = null;

        private List rules = null;


        public StyleSheetHandler(StyleRule decl) {
            rules = new ArrayList();
            currentRule = decl;
        }

        public StyleSheetHandler() {
            rules = new ArrayList();
        }

        public List getRules() {
            return rules;
        }

        public void startDocument(InputSource source) throws CSSException {
        }

        public void endDocument(InputSource source) throws CSSException {
            // Only a declaration-only parse reaches here with a rule still open, because
            // endSelector clears currentRule after each stylesheet rule.
            if (currentRule != null)
                rules.add(currentRule);
        }

        public void comment(String text) throws CSSException {
        }

        public void ignorableAtRule(String atRule) throws CSSException {
        }

        public void namespaceDeclaration(String prefix, String uri)
                throws CSSException {
        }

        public void importStyle(String uri,
                                SACMediaList media,
                                String defaultNamespaceURI)
                                throws CSSException {
            // Imports are listed in order with the other rules, whatever the active flag is. Their
            // media list is not kept.
            rules.add(new ImportRule(uri));
        }

        public void startMedia(SACMediaList media) throws CSSException {
            // Inactive unless one listed medium matches, ignoring case. screen and print follow
            // the flags; all and pdf are always accepted.
            active = false;
            for (int i = 0; i < media.getLength(); i++) {
                String item = media.item(i);
                if ((screenMedia && item.equalsIgnoreCase("screen"))
                        || (printMedia && item.equalsIgnoreCase("print"))
                        || item.equalsIgnoreCase("all")
                        || item.equalsIgnoreCase("pdf")) {
                    active = true;
                    break;
                }
            }
        }

        public void endMedia(SACMediaList media) throws CSSException {
            // Nesting is not tracked: the end of any media block turns collection back on.
            active = true;
        }

        public void startPage(String name,
                              String pseudo_page)
                              throws CSSException {
        }

        public void endPage(String name, String pseudo_page)
                            throws CSSException {
        }

        public void startFontFace() throws CSSException {
        }

        public void endFontFace() throws CSSException {
        }

        public void startSelector(SelectorList selectors)
                                  throws CSSException {
            if (!active) {
                return;
            }
            currentRule = new StyleRule(selectors);
        }

        public void endSelector(SelectorList selectors) throws CSSException {
            if (!active) {
                return;
            }
            // Added even when no property was collected, so empty rules can appear in the result.
            rules.add(currentRule);
            currentRule = null;
        }

        public void property(String name,
                             LexicalUnit value,
                             boolean important)
                             throws CSSException {
            if (!active) {
                return;
            }
            // In a stylesheet parse, a declaration outside a selector has no current rule and is
            // dropped. Names are lowercased to match Property.
            if (currentRule != null) {
                StyleApplier.apply(
                        name.toLowerCase(),
                        value,
                        important,
                        currentRule,
                        specificity);
            }
        }
    }
}
