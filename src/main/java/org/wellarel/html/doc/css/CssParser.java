/*
 * Turns CSS text into a flat list of one-selector style rules, then resolves the style map for an
 * element by scoring each rule's selector against the element's tag, class, id, attributes and
 * ancestor stack. parseStylesheet strips an HTML comment wrapper and has StyleSheetParser read the
 * rules. It follows @import through the cache with a child parser that shares the include chain,
 * and appends everything through addRule after the built-in defaults, which the static initializer
 * parses once into a shared list. resolveStyle runs matchSelector, which recurses through
 * combinators and hands conditions to matchCondition and matchSimpleCondition; it then sorts the
 * matches by score, merges them with the inline style and caches the map. The nested Scale classes
 * multiply an int by a stored factor with rounding.
 */
package org.wellarel.html.doc.css;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.css.sac.SimpleSelector;
import org.wellarel.cache.ResourceCache;
import org.wellarel.html.doc.BlockElement;
import org.wellarel.html.doc.ContainerElement;
import org.wellarel.html.doc.ElementStyle;
import org.wellarel.html.doc.ElementType;
import org.wellarel.html.doc.HtmlElements;
import org.wellarel.html.doc.LineBreaker;

/**
 * Extends HtmlElements, whose inherited constants TABLE, BODY and PROPERTY_NAMES are used
 * unqualified below.
 */
public class CssParser extends HtmlElements {

    /**
     * Shared result that resolveStyle returns when neither rules nor element attributes produce a
     * map; every such call gets this same instance, which also goes into styleCache.
     */
    private static final HashMap emptyMap = new HashMap(0);

    /**
     * Rules parsed from defaultCss once by the static initializer and appended to each instance
     * that does not skip defaults; stays null only if that initializer fails before assigning it.
     */
    private static List defaultSheet = null;

    /**
     * Built-in sheet text; it is declared before the static initializer, so it is already built
     * when that block parses it.
     */
    private static final StringBuffer defaultCss = new StringBuffer().append("ADDRESS,\n").append("BLOCKQUOTE,\n").append("BODY, DD, DIV,\n").append("DL, DT,\n").append("H1, H2, H3, H4,\n").append("H5, H6,\n").append("OBJECT, OL, P,\n").append("UL, APPLET,\n").append("DIR,\n").append("HR, MENU, PRE   { display: block }\n").append("LI              { display: list-item }\n").append("HEAD            { display: none }\n").append("TABLE           { display: table }\n").append("TD, TH          { display: table-cell }\n").append("CAPTION         { display: table-caption }\n").append("TH              { font-weight: bolder }\n").append("CAPTION         { text-align: center }\n").append("BODY            { margin: 8px; line-height: 1.2 }\n").append("H1              { font-size: 2em; margin: 100000.50em 0 }\n").append("H2              { font-size: 1.5em; margin: 100000.67em 0 }\n").append("H3              { font-size: 1.17em; margin: 100001em 0 }\n").append("H4              { font-size: 1em; margin: 100001.33em 0 }\n").append("H5              { font-size: .83em; margin: 100001.17em 0 }\n").append("H6              { font-size: .67em; margin: 100002.33em 0 }\n").append("BLOCKQUOTE      { margin:  100001.17em 40px 100001.17em 40px }\n").append("H1, H2, H3, H4,\n").append("H5, H6, B,\n").append("STRONG          { font-weight: bolder }\n").append("ADDRESS, XMP, UL, OL, DL, DIR, MENU\n").append("                { margin: 100001.17em 0 100001.17em 0 }\n").append("P               { margin: 100001.17em 0 100001.17em 0 }\n").append("EMPTYBLOCK      { margin: 100001.17em 0 0 0 }\n").append("P:first-child, ADDRESS:first-child, BLOCKQUOTE:first-child, XMP:first-child,\n").append("UL:first-child, OL:first-child, DL:first-child, DIR:first-child,\n").append("H1:first-child, H2:first-child, H3:first-child, H4:first-child, H5:first-child, H6:first-child, ").append("DT:first-child, MENU:first-child ").append("                { margin-top: 0 }\n").append("I, CITE, EM,\n").append("VAR, ADDRESS, DFN { font-style: italic }\n").append("PRE, TT, CODE,\n").append("KBD, SAMP, XMP  { font-family: monospace }\n").append("PRE, XMP        { white-space: pre; font-size: 0.83em; margin: 100001.17em 0 100001.17em 0 }\n").append("TD > PRE:first-child { margin-top: 0 }\n").append("BIG             { font-size: 1.17em }\n").append("SMALL, SUB, SUP { font-size: .83em }\n").append("SUB             { vertical-align: sub }\n").append("SUP             { vertical-align: super }\n").append("S, STRIKE, DEL  { text-decoration: line-through }\n").append("HR              { margin-top: 10; margin-bottom: 9 }\n").append("OL UL, UL OL, DT DD,\n").append("UL UL, OL OL    { margin-top: 0; margin-bottom: 0 }\n").append("U, INS          { text-decoration: underline }\n").append("CENTER          { text-align: center }\n").append("BODY            { font-family: Serif; font-size: 16 }\n").append("H1 + H1, H1 + H2, H1 + H3, H1 + H4, H1 + H5, H1 + H6,").append("H2 + H1, H2 + H2, H2 + H3, H2 + H4, H2 + H5, H2 + H6,").append("H3 + H1, H3 + H2, H3 + H3, H3 + H4, H3 + H5, H3 + H6,").append("H4 + H1, H4 + H2, H4 + H3, H4 + H4, H4 + H5, H4 + H6,").append("H5 + H1, H5 + H2, H5 + H3, H5 + H4, H5 + H5, H5 + H6,").append("H6 + H1, H6 + H2, H6 + H3, H6 + H4, H6 + H5, H6 + H6 ").append("{margin-top: 0}\n").append("INPUT, SELECT { margin: 1; margin-right: 3; border: solid 1 #7F9DB9; font-family: SansSerif; ").append("font-size: 13; font-weight: normal; text-decorations: none; background-color: white; page-break-inside: avoid }\n").append("INPUT[type=image], INPUT[type=checkbox], INPUT[type=radio] ").append("{ border-width: 0; margin: 1; margin-right: 3; }\n").append("TEXTAREA         { margin: 1; border: solid 1 #7F9DB9; page-break-inside: avoid; font-family: monospace; font-size: 14; line-height: 1.16 }\n").append("SELECT           { line-height: 1.17; margin: 2 }\n").append("BUTTON           { border: 1 outset; margin: 2; padding: 3; overflow: hidden; background-color: white }\n").append("FIELDSET         { border: 1 outset; margin: 2; margin-top: .64em; padding: 3; padding-top: .64em; }\n").append("AUDIO, VIDEO, EMBED, CANVAS { width: 300; height: 150 }\n").append(".ptoc1-style-left { margin-left: 0 }\n").append(".ptoc2-style-left { margin-left: 16 }\n").append(".ptoc3-style-left { margin-left: 32 }\n").append(".ptoc4-style-left { margin-left: 48 }\n").append(".ptoc5-style-left { margin-left: 64 }\n").append(".ptoc6-style-left { margin-left: 80 }\n").append(".ptoc-table { border: 0; width: 100% }\n").append(".ptoc-left-col { width: 99%; padding-right: 0 }\n").append(".ptoc-right-col { text-align: right; padding-left: 0; vertical-align: bottom }\n").append(".ptoc-link { text-decoration: none; color: black }\n").append("pd4ml-footnote-ref { vertical-align: super; font-size: 0.8em; }\n").append("pd4ml-page-footer, pd4ml-page-header { clear: both; }\n").append("pd4ml-title { display: none }\n");

    /**
     * Per-instance guard so the default rules are appended once, however many times
     * parseStylesheet runs.
     */
    private boolean defaultsLoaded = false;

    /**
     * Built with this instance's scale; the constructor sets its media flags from the cache's
     * extra properties.
     */
    private StyleSheetParser parser;

    /**
     * Supplies the bytes of imported sheets and the extra properties read by the constructor.
     */
    private ResourceCache cache;

    private boolean debug = false;

    /**
     * True for imported sheets and for the default sheet itself, so their parsers never add the
     * defaults a second time.
     */
    private boolean skipDefaults = false;

    private List includeChain = null;

    /**
     * One StyleRule per selector, in insertion order: defaults first (unless skipped), then each
     * sheet's rules and imports in the order parsed. resolveStyle relies on this order to break
     * ties between equal scores.
     */
    private List rules = null;

    private double scale = -1; // definitely will be set by constructor

    /**
     * Maps a key built from the element's inputs plus every matched selector to the resolved map,
     * so repeated lookups skip merging; matching itself still runs on each call.
     */
    private HashMap styleCache = new HashMap();

    /**
     * Reads the media-type extra property: the default "disable" gives screen only, "add" gives
     * screen and print, "override" gives print only. Without a cache or extra properties the
     * parser's flags are left as it sets them. Defaults are not loaded here; parseStylesheet loads
     * them unless skipDefaults is set.
     */
    public CssParser(ResourceCache cache, double scale) {
        rules = new ArrayList();
        includeChain = new ArrayList();
        this.cache = cache;
        this.scale = scale;
        parser = new StyleSheetParser(scale);
        if (cache != null && cache.getExtraProperties() != null) {
            boolean print = false;
            boolean screen = true;
            String prop = cache.getExtraProperties().getProperty("pd4ml.media.type.print", "disable");
            if ("add".equals(prop)) {
                print = true;
            } else if ("override".equals(prop)) {
                print = true;
                screen = false;
            }
            parser.setMediaFlags(screen, print);
        }
    }

    /**
     * Loads the default rules right away, so they sit at the start of rules before any sheet; a
     * CSSException is swallowed and printed only in debug mode.
     */
    public CssParser(ResourceCache cache, boolean doDebug, double scale) {
        this(cache, scale);
        this.debug = doDebug;
        try {
            loadDefaults();
        } catch (CSSException e) {
            if (doDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for imported sheets and for the default sheet: it replaces the fresh include list with
     * the caller's list and never loads defaults itself.
     */
    public CssParser(ResourceCache cache, List includes, boolean doDebug, boolean skipDefaults, double scale) {
        this(cache, scale);
        this.debug = doDebug;
        this.includeChain = includes;
        this.skipDefaults = skipDefaults;
    }

    static {
        // Static fields run in textual order, so defaultCss is built and defaultSheet's null
        // initializer has already run before this block assigns it. The bootstrap parser skips
        // defaults because loadDefaults would read defaultSheet while it is still null; the -1
        // scale is not kept, since each instance rebuilds these rules with its own scale in
        // addSelectorRule.
        try {
            CssParser parser = new CssParser(new ResourceCache(null, null, null, null, null, null, null, null, null,
                    null, false, false),
                    new ArrayList(), false, true, -1);
            // With include false, the base URL is not recorded in includeChain; it only serves to
            // resolve relative image values.
            parser.parseStylesheet(defaultCss.toString(), new URL("file:."), false);
            defaultSheet = parser.getRules();
        } catch (CSSException e) {
            System.err.println(defaultCss.toString());
            e.printStackTrace(System.err);
        } catch (MalformedURLException e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Parses one sheet and appends its rules to rules. With include set, a URL already in
     * includeChain is skipped, which stops import loops: if top-level a.css imports b.css, which
     * imports a.css, then b and a are recorded and the second import of b returns at once. The
     * top-level sheet (include false) is never recorded.
     */
    public void parseStylesheet(String cssText, URL url, boolean include) {
        if (include) {
            if (includeChain.contains(url.toString())) {
                debug("looping inclusions found: " + url.toString());
                return;
            }
            includeChain.add(url.toString());
        }
        String str = stripComments(cssText);
        InputSource inputSource = new InputSource(new StringReader(str));
        inputSource.setURI(url.toExternalForm());
        try {
            // Defaults are appended before this sheet's rules, so at equal specificity the sheet's
            // rules come later in rules.
            if (!skipDefaults) {
                loadDefaults();
            }
            List foundRules = parser.parseRules(inputSource);
            // A null result adds nothing; defaults already appended stay.
            if (foundRules == null) {
                return;
            }
            for (Object object : foundRules) {
                // The @import href is resolved against this sheet's URL and fetched from the
                // cache. A parser that shares includeChain and skips defaults parses it, and its
                // rules are appended here, at the import's position among this sheet's rules.
                // Missing bytes add nothing, and a malformed URL skips only this import.
                if (object instanceof StyleSheetParser.ImportRule) {
                    try {
                        String href = ((StyleSheetParser.ImportRule) object).href;
                        URL newURL = new URL(url, href);
                        debug("include: " + newURL.toString());
                        byte[] importedBytes = cache.getObject(newURL.toString());
                        CssParser importParser = new CssParser(cache, includeChain, debug, true, scale);
                        if (importedBytes != null) {
                            // Decoded with the platform default charset.
                            String importCss = new String(importedBytes);
                            importParser.parseStylesheet(importCss, newURL, true);
                            addRules(importParser.getRules());
                        }
                        debug("end of include: " + newURL.toString());
                    } catch (MalformedURLException e) {
                        if (debug) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Relative image URLs in background-image and list-style-image are made
                    // absolute against the sheet URL; none, inherit, data: URIs and non-string
                    // values are left alone. MalformedURLException is an IOException, so one
                    // thrown here falls to the outer catch and ends the loop.
                    StyleRule rule = (StyleRule) object;
                    for (int i = 0; i < rule.propertyCount; i++) {
                        String property = rule.properties[i].name;
                        if ("background-image".equals(property) || "list-style-image".equals(property)) {
                            Object value = rule.properties[i].value;
                            if (value instanceof String && !"none".equalsIgnoreCase((String) value) && !"inherit".equalsIgnoreCase((String) value) && !((String) value).toLowerCase().startsWith("data:")) {
                                URL bgURL = new URL(url, value.toString());
                                rule.properties[i].value = bgURL.toString();
                            }
                        }
                    }
                    addRule((StyleRule) object);
                }
            }
        } catch (IOException e) {
            if (debug) {
                e.printStackTrace();
            }
        } catch (CSSException e) {
            if (debug) {
                debug(str);
                e.printStackTrace();
            }
        }
    }

    /**
     * Casts each entry to StyleRule and splits it per selector through addRule.
     */
    private void addRules(List someRules) {
        for (Object object : someRules) {
            addRule((StyleRule) object);
        }
    }

    /**
     * Sends each shared default rule through addRule again, so this instance gets its own entries
     * built with its scale.
     */
    private void loadDefaults() {
        if (!defaultsLoaded) {
            addRules(defaultSheet);
            defaultsLoaded = true;
        }
    }

    /**
     * Returns the field itself, not a copy; parseStylesheet appends an import parser's rules by
     * reading them this way.
     */
    public List getRules() {
        return rules;
    }

    /**
     * Splits a rule by selector: "H1, H2 { ... }" yields two entries, each built from the same
     * source rule. A rule with neither a selector list nor a selector adds nothing.
     */
    private void addRule(StyleRule rule) {
        SelectorList list = rule.selectorList;
        if (list != null) {
            int len = list.getLength();
            for (int i = 0; i < len; i++) {
                Selector selector = list.item(i);
                addSelectorRule(rule, selector);
            }
        } else if (rule.selector != null) {
            addSelectorRule(rule, rule.selector);
        }
    }

    private void addSelectorRule(StyleRule rule, Selector selector) {
        StyleRule r = new StyleRule(selector, rule, scale);
        rules.add(r);
    }

    /**
     * A factor with a relative flag; scale multiplies an int by the factor and rounds the product.
     */
    public static class Scale {
        private double value;

        private boolean relative;

        public Scale(double value, boolean relative) {
            this.value = value;
            this.relative = relative;
        }

        /**
         * Rounds by adding 0.5 and then truncating. Values above 100000 have 100000 taken off
         * first, so 1.17 and 100001.17 both give 1.17 * 16 = 18.72, plus 0.5 is 19.22, which is
         * 19. Truncation goes toward zero, so a negative product such as -2.3 becomes -1.8 and
         * then -1.
         */
        public int scale(int i) {
            if (value > 100000) {
                return (int) (((value - 100000) * i) + 0.5);
            }

            return (int) ((value * i) + 0.5);
        }

        public double getValue2() {
            return value;
        }

        public boolean isRelative() {
            return relative;
        }

        public String toString() {
            return "scale (" + value + ")";
        }
    }

    /**
     * A length as StyleApplier stores it: relative values (em, ex, a font-size percentage) are
     * taken of the font size they resolve against.
     */
    public static class CssLength extends Scale {

        public CssLength(double value, boolean relative) {
            super(value, relative);
        }

        public boolean isPercent() {
            return isRelative();
        }

        public double getValue() {
            return getValue2();
        }

        /**
         * Scales base by the stored value: 1.5 against 16 gives 24 + 0.5 = 24.5, truncated to 24.
         */
        public int resolve(int base) {
            return scale(base);
        }
    }

    /**
     * A plain number (e.g. a line-height of 1.2) used as a factor.
     */
    public static class SizeConverter extends Scale {

        public SizeConverter(double rate, boolean relative) {
            super(rate, relative);
        }
    }

    /**
     * Removes an HTML comment wrapper only when "<!--" is preceded by nothing but whitespace;
     * otherwise the text comes back unchanged. Everything from "//-->" on is dropped, while a
     * wrapper closed by a plain "-->" keeps that marker. Example: "  <!-- P { } //-->" becomes " P
     * { } ".
     */
    private String stripComments(String cssText) {
        int beg;
        if ((beg = cssText.indexOf("<!--")) < 0) {
            return cssText;
        }
        for (int i = 0; i < beg; i++) {
            if (!Character.isWhitespace(cssText.charAt(i))) {
                return cssText;
            }
        }
        cssText = cssText.substring(beg + 4);
        int end;
        if ((end = cssText.indexOf("//-->")) >= 0) {
            cssText = cssText.substring(0, end);
        }
        return cssText;
    }

    /**
     * Uses the same parser as the sheets, so its scale and media flags apply; resolveStyle calls
     * it for the inline style.
     */
    public StyleRule parseDeclarations(String cssText) {
        // The text is read as a single declaration block. CSS and number errors return null, and
        // I/O errors are printed and also return null.
        InputSource inputSource = new InputSource(new StringReader(cssText));
        StyleRule rule = null;
        try {
            rule = parser.parseDeclarations(inputSource);
        } catch (CSSException e) {
            // ignore
        } catch (NumberFormatException e) {
            // ignore
        } catch (IOException e) {
            System.err.println("processing \"" + cssText + "\"");
            e.printStackTrace(System.err);
        }
        return rule;
    }

    /**
     * Finds every rule whose selector matches the element, orders the matches by ascending score
     * and merges them in that order. It then merges the inline style last and converts the result
     * to a map seeded with elementAttributes. The result is cached under a key that includes the
     * matched selectors.
     */
    public HashMap resolveStyle(ElementType tagName, String className, String id, Stack ancestors, HashMap elementAttributes, String elementStyle) {
        List orderedSpecificities = new ArrayList();
        List orderedRules = new ArrayList();
        // The key starts from all inputs and gets each matched selector appended below, so an
        // element under other ancestors hits the cache only when the same selectors match.
        String stylesKey = tagName + "&&&" + className + "&&&" + id + "&&&" + (elementAttributes == null ? "" : elementAttributes.toString()) + "&&&" + elementStyle;
        // Class tokens to try: a single null when there is no class, else each space-separated
        // class plus the whole string when it has an inner space. For example, "a b" gives ["a",
        // "b", "a b"].
        Object[] classNameTokens = new Object[] { null };
        if (className != null && !"".equals(className.trim())) {
            List classList = new ArrayList();
            StringTokenizer st = new StringTokenizer(className, " ");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token != null && token.length() != 0) {
                    classList.add(token);
                }
            }
            if (className.indexOf(' ') > 0) {
                classList.add(className);
            }
            classNameTokens = classList.toArray();
        }
        for (Object object : rules) {
            StyleRule rule = (StyleRule) object;
            int specificity = 0;
            // Each token is matched separately, so a rule that matches for several tokens, such as
            // a plain element rule, is inserted once per token.
            for (int i = 0; i < classNameTokens.length; i++) {
                // Matching starts with the full ancestor stack as depth and a sibling offset of 1.
                if ((specificity = matchSelector(rule.selector, tagName.toString(), (String) classNameTokens[i], id, elementAttributes, ancestors, ancestors.size(), 1)) > 0) {
                    Integer spec = new Integer(specificity);
                    // The insertion point keeps both lists sorted in ascending order. The scan
                    // stops only at a strictly larger score, so equal scores keep rules order:
                    // scores [1, 11, 11] with a new 11 insert at index 3.
                    int index = 0;
                    for (Object object2 : orderedSpecificities) {
                        Integer otherSpec = (Integer) object2;
                        if (otherSpec.intValue() > spec.intValue()) {
                            break;
                        }
                        index++;
                    }
                    stylesKey += "%%%" + rule.selector.toString();
                    orderedSpecificities.add(index, spec);
                    orderedRules.add(index, rule);
                }

            }

        }
        // The lookup comes after matching because the key depends on the matched selectors.
        HashMap cachedStyle = (HashMap) styleCache.get(stylesKey);
        if (cachedStyle != null) {
            return cachedStyle;
        }
        StyleRule newRule = null;
        // The first rule is copied and the rest are merged into the copy in ascending score order.
        for (Object object : orderedRules) {
            StyleRule nextRule = (StyleRule) object;
            if (newRule == null) {
                newRule = new StyleRule(null, nextRule, scale);
            } else {
                newRule.mergeFrom(nextRule, scale);
            }
        }
        // The inline style attribute is merged after every sheet rule.
        if (elementStyle != null) {
            StyleRule localRule = parseDeclarations(elementStyle);
            if (newRule == null) {
                newRule = new StyleRule(null, localRule, scale);
            } else {
                newRule.mergeFrom(localRule, scale);
            }
        }
        // With nothing matched and no inline style, the element attributes map itself is the
        // result.
        HashMap result = newRule == null ? elementAttributes : newRule.toMap(elementAttributes);
        if (result != null) {
            // Reference comparison with the inherited TABLE constant. A table with collapsed
            // borders gets cellspacing 0 unless one is already set.
            if (tagName == TABLE) {
                Object collapse = result.get("border-collapse");
                if (collapse != null && "collapse".equalsIgnoreCase(collapse.toString()) && result.get("cellspacing") == null) {
                    result.put("cellspacing", new Integer(0));
                }
            }
            // A height on BODY is dropped from the result.
            if (tagName == BODY && result.get("height") != null) {
                result.remove("height");
            }
        } else {
            result = emptyMap;
        }

        // The stored map is the one returned, so a caller that modifies it also changes later
        // cached results.
        styleCache.put(stylesKey, result);
        return result;
    }

    /**
     * Returns 0 for no match, else a score summed from parts: 1 per element selector, 10 per
     * class, attribute or pseudo-class condition, and 100 per id. ancestorsSize is how many
     * entries of ancestors sit above the subject, and siblingIndexOffset grows with chained "+".
     * For example, "UL LI" on an LI under a UL scores 1 + 1 = 2, and "DIV.note" scores 1 + 10 =
     * 11.
     */
    public int matchSelector(Selector selector, String tagName, String className, String id, HashMap elementAttributes, Stack ancestors, int ancestorsSize, int siblingIndexOffset) {
        switch (selector.getSelectorType()) {
        case Selector.SAC_CONDITIONAL_SELECTOR:
            // The element part is matched first, and its score is the base that the condition adds
            // to.
            ConditionalSelector conditionalSelector = (ConditionalSelector) selector;
            int csMatch = matchSelector(conditionalSelector.getSimpleSelector(), tagName, className, id, elementAttributes, ancestors, ancestorsSize, siblingIndexOffset);
            if (csMatch == 0) {
                return 0;
            }
            return matchCondition(className, id, elementAttributes, ancestors, ancestorsSize, conditionalSelector.getCondition(), csMatch);

        case Selector.SAC_ELEMENT_NODE_SELECTOR:
            ElementSelector eltSel = (ElementSelector) selector;
            // A null local name is the universal selector and matches any tag; names compare
            // case-insensitively.
            if (null == eltSel.getLocalName()) {
                return 1;
            }
            if (eltSel.getLocalName().equalsIgnoreCase(tagName)) {
                return 1;
            }
            break;

        case Selector.SAC_CHILD_SELECTOR:
            // Only the nearest ancestor entry is tried, and one fewer ancestor is passed on so
            // that its own combinators look above it.
            DescendantSelector dChild = (DescendantSelector) selector;
            SimpleSelector simpleSelChild = dChild.getSimpleSelector();
            if (ancestors.isEmpty()) {
                return 0;
            }
            int childMatch = matchSelector(simpleSelChild, tagName, className, id, elementAttributes, ancestors, ancestorsSize, siblingIndexOffset);
            if (childMatch == 0) {
                return 0;
            }
            // the parent is only checked when there is more than one ancestor
            if (ancestorsSize > 1) {
                Selector ancSelChild = dChild.getAncestorSelector();
                ElementStyle ancestorStyle = (ElementStyle) ancestors.get(ancestorsSize - 1);
                int m = matchSelector(ancSelChild, ancestorStyle.getTagName().toString(), ancestorStyle.getName(), ancestorStyle.getId(), elementAttributes, ancestors, ancestorsSize - 1, siblingIndexOffset);
                if (m <= 0) {
                    return 0;
                }
                childMatch += m;
            }
            return childMatch;

        case Selector.SAC_DESCENDANT_SELECTOR:
            // Ancestors are scanned from the nearest outward, and the first one that matches
            // ancSel adds its score. The recursion gets i as the size, so that ancestor's
            // combinators see only the entries above it.
            DescendantSelector dsel = (DescendantSelector) selector;
            SimpleSelector simpleSel = dsel.getSimpleSelector();
            if (ancestors.isEmpty()) {
                return 0;
            }
            int match = matchSelector(simpleSel, tagName, className, id, elementAttributes, ancestors, ancestorsSize, siblingIndexOffset);
            if (match == 0) {
                return 0;
            }
            Selector ancSel = dsel.getAncestorSelector();
            int parentMatch = 0;
            boolean found = false;
            for (int i = ancestorsSize - 1; i >= 0; i--) {
                ElementStyle ancestorStyle = (ElementStyle) ancestors.get(i);
                int m = matchSelector(ancSel, ancestorStyle.getTagName().toString(), ancestorStyle.getName(), ancestorStyle.getId(), elementAttributes, ancestors, i, siblingIndexOffset);
                if (m > 0) {
                    parentMatch = m;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return 0;
            }
            return match + parentMatch;

        case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
            // For "A + B", B is the subject matched here, and A is matched against an earlier
            // child of the parent on top of the stack.
            SiblingSelector sibSel = (SiblingSelector) selector;
            SimpleSelector sSel = sibSel.getSiblingSelector();
            if (ancestors.isEmpty()) {
                return 0;
            }
            int sibMatch = matchSelector(sSel, tagName, className, id, elementAttributes, ancestors, ancestorsSize, siblingIndexOffset);
            if (sibMatch == 0) {
                return 0;
            }
            Selector sMatch = sibSel.getSelector();
            ElementStyle parentStyle = (ElementStyle) ancestors.peek();
            int sibCount = parentStyle.childCount();
            if (sibCount < 1) {
                return 0;
            }
            if (!(parentStyle instanceof ContainerElement)) {
                return 0;
            }
            ContainerElement cont = (ContainerElement) parentStyle;
            // The lookup argument is the parent's child count minus the offset, and a chained
            // selector recurses with the offset plus one. For "A + B + C" under a parent with 5
            // children, B is checked against the child returned for 4 and A against the child
            // returned for 3.
            ElementStyle siblingStyle = cont.previousBlockChild(sibCount - siblingIndexOffset);
            if (siblingStyle == null) {
                return 0;
            }
            int m = matchSelector(sMatch, siblingStyle.getTagName().toString(), siblingStyle.getName(), siblingStyle.getId(), elementAttributes, ancestors, ancestorsSize, siblingIndexOffset + 1);
            return m > 0 ? sibMatch + m : 0;
        }
        return 0;
    }

    /**
     * count is the score already earned; a match returns count plus the condition's weight, and a
     * miss returns 0.
     */
    private int matchCondition(String className, String id, HashMap elementAttributes, Stack ancestors, int ancestorsSize, Condition condition, int count) {
        switch (condition.getConditionType()) {
        case Condition.SAC_ATTRIBUTE_CONDITION:
            AttributeCondition atc = (AttributeCondition) condition;
            String localName = atc.getLocalName();
            // nth-child supports only odd and even; any other argument gives no match.
            if (localName.equals("nth-child")) {
                ElementStyle parent = ancestorsSize < 1 ? null : (ElementStyle) ancestors.get(ancestorsSize - 1);
                if (parent instanceof ContainerElement) {
                    String arg = atc.getValue().trim();
                    boolean odd = "odd".equalsIgnoreCase(arg);
                    if (odd || "even".equalsIgnoreCase(arg)) {
                        ContainerElement cont = (ContainerElement) parent;
                        int siblings = 0;
                        for (int i = 0; i < cont.childCount(); i++) {
                            ElementStyle sibling = cont.childAt(i);
                            siblings ++;
                            if (sibling instanceof LineBreaker && ((LineBreaker) sibling).hasContent()) {
                                return 0;
                            }
                        }
                        if (siblings % 2 == 0 && odd) {
                            return count + 10; // odd sibling number is even
                        }
                        if (siblings % 2 == 1 && !odd) {
                            return count + 10; // even sibling number is odd
                        }
                    }
                }
            } else {
                // Attribute names compare case-insensitively, and if several keys differ only in
                // case, the last one visited with a non-null value wins. A condition without a
                // value only tests presence; otherwise the values compare case-insensitively.
                String attributeValue = null;
                if (elementAttributes != null) {
                    for (Object name : elementAttributes.keySet()) {
                        if (((String) name).equalsIgnoreCase(localName)) {
                            Object value = elementAttributes.get(name);
                            if (value != null) {
                                attributeValue = value.toString();
                            }
                        }
                    }
                }
                if (attributeValue == null) {
                    return 0;
                }
                String conditionValue = atc.getValue();
                return conditionValue == null || attributeValue.equalsIgnoreCase(conditionValue) ? count + 10 : 0;
            }
            break;

        case Condition.SAC_CLASS_CONDITION:
        case Condition.SAC_ID_CONDITION:
            // A class adds 10 to count and an id adds 100.
            int mtch = matchSimpleCondition(condition, className, id);
            return mtch == 0 ? 0 : count + mtch;

        case Condition.SAC_PSEUDO_CLASS_CONDITION:
            // Pseudo-classes need at least one ancestor entry; any pseudo-class other than
            // first-child and empty gives 0.
            if (ancestorsSize < 1) {
                break;
            }
            atc = (AttributeCondition) condition;
            // first-child holds when every child of the parent entry that comes before the current
            // element is a LineBreaker without content.
            if ("first-child".equalsIgnoreCase(atc.getValue())) {
                ElementStyle parent = (ElementStyle) ancestors.get(ancestorsSize - 1);
                ElementStyle currentElement = (ElementStyle) ancestors.peek();
                if (!(parent instanceof ContainerElement)) {
                    return 0;
                }
                ContainerElement cont = (ContainerElement) parent;
                for (int i = 0; i < cont.childCount(); i++) {
                    ElementStyle sibling = cont.childAt(i);
                    if (sibling == currentElement) {
                        break;
                    }
                    if (!(sibling instanceof LineBreaker)) {
                        return 0;
                    }
                    if (((LineBreaker) sibling).hasContent()) {
                        return 0;
                    }
                }
                return count + 10;
            } else if ("empty".equalsIgnoreCase(atc.getValue())) {
                // empty holds when the current element is a BlockElement whose children are all
                // LineBreakers without content; an element with no children also matches.
                ElementStyle currentElement = (ElementStyle) ancestors.peek();
                if (!(currentElement instanceof BlockElement)) {
                    return 0;
                }
                BlockElement cont = (BlockElement) currentElement;
                for (int i = 0; i < cont.childCount(); i++) {
                    ElementStyle sibling = cont.childAt(i);
                    if (!(sibling instanceof LineBreaker)) {
                        return 0;
                    }
                    if (((LineBreaker) sibling).hasContent()) {
                        return 0;
                    }
                }
                return count + 10;
            }
            break;

        case Condition.SAC_AND_CONDITION:
            // Each half is scored from 0, and count is added once. For ".a.b" on an element:
            // element 1, then 10 + 1 + 10 = 21. If either half misses, the result is 0, and a
            // nested AND inside a half recurses the same way.
            CombinatorCondition cmc = (CombinatorCondition) condition;
            Condition cond1 = cmc.getFirstCondition();
            Condition cond2 = cmc.getSecondCondition();
            int mt1 = 0;
            int mt2 = 0;
            if (cond1.getConditionType() == Condition.SAC_CLASS_CONDITION || cond1.getConditionType() == Condition.SAC_ID_CONDITION) {
                mt1 = matchSimpleCondition(cond1, className, id);
                if (mt1 == 0) {
                    return 0;
                }
            } else {
                mt1 = matchCondition(className, id, elementAttributes, ancestors, ancestorsSize, cond1, 0);
                if (mt1 == 0) {
                    return 0;
                }
            }
            mt1 += count;
            if (cond2.getConditionType() == Condition.SAC_CLASS_CONDITION || cond2.getConditionType() == Condition.SAC_ID_CONDITION) {
                mt2 = matchSimpleCondition(cond2, className, id);
                if (mt2 == 0) {
                    return 0;
                }
            } else {
                mt2 = matchCondition(className, id, elementAttributes, ancestors, ancestorsSize, cond2, 0);
                if (mt2 == 0) {
                    return 0;
                }
            }
            return mt1 + mt2;
        }

        return 0;
    }

    /**
     * Returns the bare weight: 100 for an id, 10 for a class, or 0. Comparisons ignore case, and a
     * class value with spaces matches when any of its tokens equals the condition, so "a b"
     * matches .b.
     */
    private int matchSimpleCondition(Condition condition, String cssClass, String id) {
        switch (condition.getConditionType()) {
        case Condition.SAC_ID_CONDITION:
            if (id != null && id.equalsIgnoreCase(((AttributeCondition) condition).getValue())) {
                return 100;
            }
            break;

        case Condition.SAC_CLASS_CONDITION:
            if (cssClass != null) {
                String cond = ((AttributeCondition) condition).getValue();
                if (cssClass.equalsIgnoreCase(cond)) {
                    return 10;
                }
                if (cssClass.indexOf(' ') >= 0) {
                    StringTokenizer st = new StringTokenizer(cssClass, " ");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (token != null && token.length() != 0 && token.equalsIgnoreCase(cond)) {
                            return 10;
                        }
                    }
                }
            }
            break;
        }
        return 0;
    }

    /**
     * Prints to standard output only when debug is set.
     */
    private void debug(String dbg) {
        if (debug) {
            System.out.println(dbg);
        }
    }

    /**
     * Linear scan of the inherited PROPERTY_NAMES array.
     */
    public static boolean isInheritable(String tag) {
        // Exact, case-sensitive comparison with PROPERTY_NAMES.
        for (int i = 0; i < PROPERTY_NAMES.length; i++) {
            if (PROPERTY_NAMES[i].equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared parser with its media flags already applied.
     */
    public StyleSheetParser getParser() {
        return parser;
    }

}
