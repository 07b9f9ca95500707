/*
 * Turns HTML source, fetched from a URL or read from a Reader or string, into a Document tree of
 * layout elements with resolved CSS styles. buildDocument drives the work: parse() decodes and
 * lexes the source, re-parsing once if the markup declares another charset, and
 * DocumentFixer.normalize yields a flat token list that two passes walk. The first pass gathers
 * every stylesheet, script, base URL and TOC setting, so all CSS rules are known before any
 * element is styled. The second pass builds the element tree, keeping stacks of open containers,
 * inherited styles and span style nodes in step with start and end tags. A table of contents is
 * then filled from the collected headings.
 */
package org.wellarel.html.doc;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletContext;

import org.wellarel.cache.CookieManager;
import org.wellarel.cache.HttpsResourceLoader;
import org.wellarel.cache.JavaResourceLoader;
import org.wellarel.cache.LegacyHttpsResourceLoader;
import org.wellarel.cache.ResourceCache;
import org.wellarel.cache.ResourceLoader;
import org.wellarel.cache.ResourceProvider;
import org.wellarel.font.FontUtil;
import org.wellarel.html.doc.css.CssParser;
import org.wellarel.html.doc.css.DefaultStyles;
import org.wellarel.html.parser.HtmlLexer;
import org.wellarel.html.parser.HtmlParseException;
import org.wellarel.html.parser.ParsedDocument;
import org.wellarel.html.parser.tokens.AttributeList;
import org.wellarel.html.parser.tokens.Attribute;
import org.wellarel.html.parser.tokens.EndTagToken;
import org.wellarel.html.parser.tokens.ScriptToken;
import org.wellarel.html.parser.tokens.StartTagToken;
import org.wellarel.html.parser.tokens.StyleToken;
import org.wellarel.html.parser.tokens.TextToken;
import org.wellarel.html.parser.tokens.WhitespaceToken;
import org.wellarel.html.util.ProgressMeter;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.PdfWriterBase;

/**
 * Ties lexing/parsing and transforming html source into PD4ML Document
 * 
 */
public class PD4MLHtmlParser extends HtmlElements {

    /**
     * Shared empty style map: computeStyleInherited returns this same instance when there is
     * nothing to inherit or copy, and whitespace ImageElements in pre text use it, so a write to
     * it would show up for every holder.
     */
    private static final HashMap EMPTY_STYLE = new HashMap(0);

    /**
     * Set only by the URL constructors; when non-null, parse() fetches the source from it on every
     * call, including an encoding retry, instead of reading the reader field.
     */
    private URL sourceUrl = null;

    /**
     * Source for the Reader and string constructors; parse() replaces it with a decoding
     * InputStreamReader when sourceUrl is set, and closes it after a successful lex.
     */
    private Reader reader = null;

    /**
     * Resolves relative LINK, script and additional-style URLs; a BASE tag may replace it during
     * the first pass unless hasExplicitBase is set, and buildDocument falls back to file:. when it
     * is still null.
     */
    private URL baseUrl = null;

    /**
     * True when a Reader or string constructor got a non-null base URL and useNewHTML32Defaults
     * was false; BASE tags in the markup are then ignored.
     */
    private boolean hasExplicitBase = false;

    private boolean embedFonts;

    private CssParser cssParser;

    /**
     * buildDocument passes this to parse() as its force flag, so when true the charset from the
     * HTTP header is not applied on the first fetch.
     */
    private boolean ignoreCharset = false;

    /**
     * Charset used to decode fetched bytes on the first parse call; parse() overwrites it with the
     * charset actually used, which buildDocument then hands to the Document.
     */
    private String encoding = "ISO8859_1";

    private boolean profiling = false;

    private boolean debug = false;

    /**
     * Set at the end of init(); profile() prints the milliseconds elapsed since then.
     */
    private long startTime = 0;

    private ResourceCache cache;

    private CookieManager cookies;

    /**
     * Handed to CssParser and DefaultStyles.compute; -1 only until init() copies the constructor
     * value.
     */
    private double scale = -1;

    /**
     * Read for proxy, basic authentication, print media handling and the canvas switch; may be
     * null, in which case the lookups on it are skipped.
     */
    Properties properties = null;

    /**
     * Extra stylesheets parsed around the document's own ones; see loadAdditionalStyles for the
     * order and the meaning of each entry's inline flag.
     */
    private AdditionalStyle[] moreStyles;

    /**
     * Media switches for isMediaApplicable; init() sets them from pd4ml.media.type.print: 'add'
     * turns print on beside screen, 'override' turns print on and screen off, any other value
     * leaves print off.
     */
    private boolean printMediaEnabled = false;

    private boolean screenMediaEnabled = true;
    
    /**
     * When true, the Document is told so, and whitespace tokens become zero-length content pieces
     * rather than collapsed spaces.
     */
    private boolean structuredDocumentGeneration = false;
    
    /**
     * Set from the pd4ml.v370.compatibility system property; when true, a relative font-size on a
     * TABLE is resolved against the document base font size instead of the inherited size.
     */
    private boolean v370Compatibility = false;

	/**
	 * Optional; buildDocument reports 10 after normalization and 30 once the tree is built.
	 */
	private ProgressMeter progressMeter;

    /**
     * Fetch constructor: the source is loaded from sourceUrl at parse time; the same URL is the
     * initial base, and a BASE tag in the markup can replace it.
     */
    public PD4MLHtmlParser(URL sourceUrl, String ttfDir, String javax_servlet_context_tempdir, String cacheDir,
        String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies, boolean debug,
        ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults) {
        this.sourceUrl = sourceUrl;
        this.baseUrl = sourceUrl;
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, null, false);
    }

    /**
     * Same as the fetch constructor above, with runtime properties added.
     */
    public PD4MLHtmlParser(URL sourceUrl, String ttfDir, String javax_servlet_context_tempdir, String cacheDir,
        String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies, boolean debug,
        ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults, Properties properties) {
        this.sourceUrl = sourceUrl;
        this.baseUrl = sourceUrl;
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, false);
    }
    
    /**
     * Adds the PDF/A flag, which reaches font loading and, when no cache is passed in, the newly
     * built cache.
     */
    public PD4MLHtmlParser(URL sourceUrl, String ttfDir, String javax_servlet_context_tempdir, String cacheDir,
            String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies, boolean debug,
            ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults, Properties properties,
            boolean usePDFa) {
    	this.sourceUrl = sourceUrl;
        this.baseUrl = sourceUrl;
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, usePDFa);
    }

    /**
     * Reader constructor: a non-null base URL stays fixed unless useNewHTML32Defaults is true, in
     * which case BASE tags may still replace it. If the markup declares another charset, parse()
     * calls reset() on this reader and fails when it is not supported.
     */
    public PD4MLHtmlParser(Reader reader, URL baseUrl, String ttfDir, String javax_servlet_context_tempdir,
        String cacheDir, String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies,
        boolean debug, ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults,
        Properties properties) {
        this.reader = reader;
        this.baseUrl = baseUrl;
        if ( baseUrl != null && !useNewHTML32Defaults ) {
            hasExplicitBase = true;
        }
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, false);
    }

    /**
     * Wrapping the source in a StringReader makes reset() work, so a charset declared in the
     * markup can restart lexing from the first character.
     */
    public PD4MLHtmlParser(String htmlSource, URL baseUrl, String ttfDir, String javax_servlet_context_tempdir,
        String cacheDir, String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies,
        boolean debug, ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults,
        Properties properties) {
        this.reader = new StringReader(htmlSource);
        this.baseUrl = baseUrl;
        if ( baseUrl != null && !useNewHTML32Defaults ) {
            hasExplicitBase = true;
        }
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, false);
    }

    /**
     * Reader variant with the PDF/A flag; base handling as in the Reader constructor above.
     */
    public PD4MLHtmlParser(Reader reader, URL baseUrl, String ttfDir, String javax_servlet_context_tempdir,
        String cacheDir, String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies,
        boolean debug, ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults,
        Properties properties, boolean usePDFa) {
        this.reader = reader;
        this.baseUrl = baseUrl;
        if ( baseUrl != null && !useNewHTML32Defaults ) {
            hasExplicitBase = true;
        }
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, usePDFa);
    }
    
    /**
     * String variant with the PDF/A flag; base handling as in the string constructor above.
     */
    public PD4MLHtmlParser(String htmlSource, URL baseUrl, String ttfDir, String javax_servlet_context_tempdir,
            String cacheDir, String contextDir, boolean embedFonts, String proxyHost, CookieManager cookies,
            boolean debug, ResourceCache cache, ServletContext sc, double scale, boolean useNewHTML32Defaults,
            Properties properties, boolean usePDFa) {
        this.reader = new StringReader(htmlSource);
        this.baseUrl = baseUrl;
        if ( baseUrl != null && !useNewHTML32Defaults ) {
            hasExplicitBase = true;
        }
        init(ttfDir, embedFonts, proxyHost, cookies, debug, cache, sc, javax_servlet_context_tempdir, cacheDir,
            contextDir, scale, useNewHTML32Defaults, properties, usePDFa);
    }

    /**
     * Shared setup for every constructor. A missing cookie manager is replaced before the cache is
     * built, so a new cache shares it. A cache passed in is used as is; otherwise one is built
     * from the proxy, cookie manager and directories given and marked for PDF/A, so usePDFa
     * reaches the cache only in that case.
     */
    private void init(String ttfDir, boolean embedFonts, String proxyHost, CookieManager cookies, boolean debug,
        ResourceCache cache, ServletContext sc, String javax_servlet_context_tempdir, String cacheDir,
        String contextDir, double scale, boolean useNewHTML32Defaults, Properties properties, boolean usePDFa) {
        this.embedFonts = embedFonts;
        this.debug = debug;
        this.scale = scale;
        this.properties = properties;

        if ( cookies == null )
            cookies = new CookieManager();
        this.cookies = cookies;
        if ( cache != null ) {
            this.cache = cache;
        } else {
            this.cache = new ResourceCache(null, null, proxyHost, sc, cookies, ttfDir, javax_servlet_context_tempdir,
                cacheDir, contextDir, properties, false, this.debug);
            this.cache.setPdfa(usePDFa);
        }
        // Presence check for the CSS parser implementation class that CssParser relies on; a
        // missing class only prints an error, and construction goes on.
        try {
            Class.forName("com.steadystate.css.parser.SACParser");
        } catch (ClassNotFoundException e) {
            System.err.println("\nError. ss_css2.jar is not in the classpath. See README.txt\n");
        }
        cssParser = new CssParser(this.cache, this.debug, scale);
        // Fonts are loaded from ttfDir into the cache; when loadFonts reports failure the cache
        // drops the directory, and a missing directory only prints its message.
        if ( ttfDir != null ) {
            try {
                if ( !FontUtil.loadFonts(ttfDir, this.cache, debug, usePDFa) ) {
                    this.cache.resetTtfDir();
                }
            } catch (FileNotFoundException fnfe) {
                System.err.println(fnfe.getMessage());
            }
        }

        // System.getProperty can throw a SecurityException; any throwable leaves compatibility
        // mode off.
        try {
            if ( "true".equalsIgnoreCase(System.getProperty("pd4ml.v370.compatibility", "false")) )
                this.v370Compatibility = true;
        } catch ( Throwable ex ) {
            // ignore it
        }

        // Without properties both media flags keep their defaults: screen on, print off.
        if ( this.properties != null ) {
            String pMediaPrint = this.properties.getProperty("pd4ml.media.type.print", "disable");
            if ( "add".equals(pMediaPrint) ) {
                this.printMediaEnabled = true;
            } else if ( "override".equals(pMediaPrint) ) {
                this.printMediaEnabled = true;
                this.screenMediaEnabled = false;
            }
        }

        startTime = System.currentTimeMillis();
        
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setProfile(boolean profiling) {
        this.profiling = profiling;
    }

    /**
     * Builds the Document, or returns null after printing the stack trace when fetching, decoding
     * or lexing fails. Styles are parsed in the first pass and elements built in the second, so
     * each element sees every rule in the document no matter where its stylesheet appears.
     */
    public Document buildDocument() {

        // The file:. default makes relative references resolve against the working directory.
        if ( baseUrl == null ) {
            try {
                baseUrl = new URL("file:.");
            } catch (MalformedURLException e) {
            }
        }
        // The base is set here and again whenever a BASE tag in the first pass replaces it.
        Document doc = new Document(cache, embedFonts);
        doc.setDebugOn(debug);
        doc.setBase(baseUrl);
        doc.setStructuredDocumentGeneration(structuredDocumentGeneration);
        doc.setProgressMeter(progressMeter);
        
        // Canvas support needs both the switch and the handler class; only then are scripts
        // gathered into canvasCode and BODY's onload kept for element creation.
        boolean canvasOn = hasCanvasInterpreter();
        String onload = null;
        Vector canvasCode = null;
        if ( canvasOn )  {
        	canvasCode = new Vector();
        }

        ParsedDocument parsedDoc = null;
        try {
            // Call number 1 lets parse() apply an HTTP header charset and allows one
            // charset-change retry; the ignoreCharset flag goes in as force, which suppresses the
            // header charset.
            parsedDoc = parse(1, getEncoding(), isIgnoreCharset());
            profile("parsed");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (HtmlParseException e) {
            e.printStackTrace();
            return null;
        }
        // Set after parse() so that it carries the charset actually used, including one switched
        // to during a re-parse.
        doc.setEncoding(getEncoding());

        // Both passes walk this one list, and the second pass rewrites its entries as it goes.
        List tokens = DocumentFixer.normalize(parsedDoc, debug);
        profile("normalized");
        
        if (progressMeter != null) {
        	progressMeter.update(10, null);
        }

        // The argument is the inverse of the entries selected: this call parses additional styles
        // whose inline flag is false, before any of the document's own stylesheets; inline ones
        // wait for the BODY start tag in the second pass.
        loadAdditionalStyles(true);
        boolean additionalStylesLoaded = false;

        // Three stacks follow the markup: elementStack holds the open block containers that become
        // parents, htmlStyleStack the inherited style for each open start tag, and styleNodes the
        // chain of span styles, with empty markers for void types, handed to new content.
        Stack elementStack = new Stack();
        Stack htmlStyleStack = new Stack();
        Stack styleNodes = new Stack();
        StyleNode topStyleNode = null;

        // The empty bottom entry gives the first start tag an empty map to inherit from.
        htmlStyleStack.push(new HashMap(0));

        boolean inHead = false;
        boolean inBody = false;
        boolean lastWasText = false;
        // TOC state: tocTable and tocStyles come from the first PD4ML_TOC tag, ptocEnabled turns
        // on heading anchors, and tocEntries collects every heading block in document order.
        SpaceElement tocTable = null;
        HashMap tocStyles = null;
        boolean ptocEnabled = false;
        boolean ptocTableDebug = false;
        ArrayList tocEntries = new ArrayList();
        int tocAnchorIndex = 0;
        // lastFootnoteNumber is the last number shown on a footnote reference; footnoteSourceIndex
        // numbers every footnote tag, noref ones included.
        int lastFootnoteNumber = 0;
        int footnoteSourceIndex = 0;
        int titleState = 0; // 0: none, 1: from <title>, 2: from the PD4ML title

        // First pass: stylesheets from STYLE and LINK tags reach cssParser in document order, so a
        // STYLE block late in the body still styles earlier elements. A BASE tag met here changes
        // how every later LINK href resolves, but not earlier ones.
        loop: for (Iterator iter = tokens.iterator(); iter.hasNext();) {
            Object token = iter.next();

            if ( token instanceof StyleToken ) {
                StyleToken styleToken = (StyleToken) token;
                String content = styleToken.content.toString();
                // A stylesheet longer than 64000 characters that contains the marker text checked
                // here, after its first character, is skipped entirely.
                if ( content != null && content.length() > 64000 && content.indexOf("inserted by AdBlock") > 0 ) {
                    if ( debug )
                        System.out.println("AdBlock styles ignored");
                    continue loop;
                }
                // A STYLE without a media attribute always applies; otherwise isMediaApplicable
                // decides.
                if ( !isMediaApplicable(styleToken.attributes.getAttribute("media")) )
                    continue loop;
                // Prefix, substring and suffix attribute selectors become exact-match ones, so
                // [href^="http"] turns into [href="http"] and matches only that exact value.
                content = PdfWriterBase.replace(content, "^=", "=");
                content = PdfWriterBase.replace(content, "*=", "=");
                content = PdfWriterBase.replace(content, "$=", "=");
                // Drops the space after the colon in these pseudo-classes, so 'a: hover' becomes
                // 'a:hover'. Each pass removes only the first occurrence, so the loop repeats
                // until none remains past index 0.
                String[] parts = { ": hover", ": link", ": active", ": visited" };
                for (int i = 0; i < parts.length; i++) {
                    int pos = -1;
                    while ((pos = content.indexOf(parts[i])) > 0) {
                        content = new StringBuffer().append(content.substring(0, pos + 1)).append(
                            content.substring(pos + 2)).toString();
                    }
                }
                // Inline stylesheets get the current base URL and are flagged as not coming from a
                // file.
                cssParser.parseStylesheet(content, baseUrl, false/* not a file */);
            } else if ( canvasOn && canvasCode != null && token instanceof ScriptToken ) {   
                ScriptToken script = (ScriptToken) token;
                String type = script.attributes.getAttribute("type");
                if ( type != null && !type.equalsIgnoreCase("text/javascript") ) {
                    continue loop;
                }
                String runAt = script.attributes.getAttribute("runat");
                if ( runAt != null && runAt.equalsIgnoreCase("server")  ) {
                    continue loop;
                }
                String cUrl = script.attributes.getAttribute("src");
                if (cUrl != null) {
					try {
						URL loadUrl = new URL(baseUrl, cUrl);
						debugLog("loading JavaScript file " + loadUrl.toString());
						try {
							byte[] bytes = cache.getObject(loadUrl
									.toString());
							if (bytes == null) {
								debugLog("can not read "
										+ loadUrl.toString());
								continue loop;
							}
							canvasCode.add(new String(bytes));
						} catch (Throwable t) {
							System.err.println("processing "
									+ loadUrl.toString());
							t.printStackTrace(System.err);
						}
					} catch (MalformedURLException ex) {
						ex.printStackTrace();
					}
                }
				
				String content = script.content.toString();
				if (!"".equals(content.trim())) {
					canvasCode.add(content);
				}
            } else if ( token instanceof StartTagToken ) {
                StartTagToken tag = (StartTagToken) token;
                // The BODY onload handler is kept for the canvas-capable elements created in the
                // second pass.
                if ( canvasOn && tag.type == BODY ) {
                    onload = tag.getAttribute("onload");
                }
                // Any PD4ML_TOC tag turns on heading anchors for the whole document. Its debug
                // switch comes from a debug attribute or, failing that, a debug value in its
                // computed style, resolved against an empty element stack since no tree exists
                // yet.
                if ( tag.type == PD4ML_TOC ) {
                    ptocEnabled = true;
                    if ( tag.attributes != null && "true".equalsIgnoreCase(tag.attributes.getAttribute("debug")) ) {
                        ptocTableDebug = true;
                    } else {
                        HashMap style = computeElementStyle(tag.type, tag.attributes, new Stack());
                        if ( style != null && "true".equalsIgnoreCase((String) style.get("debug")) ) {
                            ptocTableDebug = true;
                        }
                    }
                }
                // Only an absolute href works: new URL(String) rejects relative ones, which are
                // ignored, as is every BASE when hasExplicitBase is set. Each accepted BASE
                // replaces the one before it.
                if ( tag.type == BASE ) {
                    String hrefStr = tag.getAttribute("href");
                    if ( hrefStr != null && !hasExplicitBase ) {
                        try {
                            URL b = new URL(hrefStr);
                            baseUrl = b; // fix base
                            doc.setBase(baseUrl);
                        } catch (MalformedURLException e1) {
                        }
                    }
                }
                // A linked stylesheet needs rel=stylesheet, a type of text/css or none, and an
                // applicable media; its href resolves against the current base and its bytes come
                // from the cache.
                if ( tag.type == LINK ) {
                    String rel = tag.getAttribute("rel");
                    if ( rel != null && rel.equalsIgnoreCase("stylesheet") ) {
                        String type = tag.getAttribute("type");
                        if ( type != null && !type.equalsIgnoreCase("text/css") ) {
                            continue loop;
                        }
                        String media = tag.getAttribute("media");
                        if ( !isMediaApplicable(media) )
                            continue loop;
                        String cUrl = tag.getAttribute("href");
                        if ( cUrl != null ) {
                            try {
                                URL loadUrl = new URL(baseUrl, cUrl);
                                debugLog("loading CSS file " + loadUrl.toString());
                                try {
                                    byte[] bytes = cache.getObject(loadUrl.toString(), loadUrl.toString(), false, false, true);
                                    if ( bytes == null ) {
                                        debugLog("can not read " + loadUrl.toString());
                                        continue loop;
                                    }
                                    // blank out a UTF-8 byte order mark
                                    if ( bytes != null && bytes.length > 2 && bytes[0] == -17 && bytes[1] == -69
                                        && bytes[2] == -65 ) {
                                        bytes[0] = 32;
                                        bytes[1] = 32;
                                        bytes[2] = 32;
                                    }
                                    // Decoded with the platform default charset; the stylesheet is
                                    // given its own URL as base and flagged as a file.
                                    String content = new String(bytes);
                                    content = PdfWriterBase.replace(content, "^=", "=");
                                    content = PdfWriterBase.replace(content, "*=", "=");
                                    content = PdfWriterBase.replace(content, "$=", "=");
                                    cssParser.parseStylesheet(content, loadUrl, true /* file */);
                                } catch (Throwable t) {
                                    System.err.println("processing " + loadUrl.toString());
                                    t.printStackTrace(System.err);
                                }
                            } catch (MalformedURLException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                if ( tag != null && canvasOn && canvasCode != null && tag.type == SCRIPT ) {   
                    String type = tag.getAttribute("type");
                    if ( type != null && !type.equalsIgnoreCase("text/javascript") ) {
                        continue loop;
                    }
                    String runAt = tag.getAttribute("runat");
                    if ( runAt != null && runAt.equalsIgnoreCase("server")  ) {
                    }
                }
            }
        }
        
        // Second pass: builds the element tree. xPos always points one past the current token, the
        // first slot the span look-ahead below may rewrite.
        int xPos = 0;

        loop: for (Iterator iter = tokens.iterator(); iter.hasNext();) {
            Object token = iter.next();

            // Each visited slot is cleared, so a look-ahead from xPos only sees tokens not yet
            // processed; entries already null are skipped.
            tokens.set(xPos++, null);
            if ( token == null )
                continue loop;

            if ( elementStack.size() == 0 && !(token instanceof StartTagToken) ) {
            }

            // New content goes to the innermost open block container, or to null at the top level.
            ContainerElement parent = (!elementStack.isEmpty() ? (ContainerElement) elementStack.peek() : null);

            if ( token instanceof StyleToken ) {
                // already processed in previous stage
            } else if ( token instanceof ScriptToken ) {
                // ignore it
            } else if ( token instanceof StartTagToken ) {
                StartTagToken tag = (StartTagToken) token;
                ElementType tagType = tag.type;
                lastWasText = false;
                // At the first BODY start tag the inline additional styles are parsed, after every
                // stylesheet the first pass collected, so their rules come last.
                if ( tagType == BODY ) {
                    inHead = false;
                    inBody = true;
                    if ( !additionalStylesLoaded ) {
                        loadAdditionalStyles(false);
                        additionalStylesLoaded = true;
                    }
                }
                // Named META tags inside HEAD become document metadata under a lower-cased name.
                if ( inHead && tagType == META && tag != null ) {
                    String name = tag.getAttribute("name");
                    String content = tag.getAttribute("content");
                    if ( name != null && content != null ) {
                        doc.addMeta(name.toLowerCase(), content);
                    }
                }

                // A BR inside TITLE adds a newline to the title being built; it is ignored once a
                // PD4ML_TITLE has set the title.
                if ( inHead && tagType == BR && parent != null && parent.getElementType() == TITLE ) {
                    if ( titleState > 1 )
                        continue loop;
                    String title = doc.getTitle();
                    doc.setTitle(title == null ? "" : title + "\n");
                    titleState = 1;
                } else {

                    // With a TOC present, each heading lacking a destination name gets ptoc-0,
                    // ptoc-1 and so on, in document order; writeTocEntry links to these names.
                    if ( ptocEnabled
                        && (tagType == H1 || tagType == H2 || tagType == H3 || tagType == H4 || tagType == H5 || tagType == H6) ) {
                        if ( tag.getAttribute("pd4ml-destination-name") == null ) {
                            tag.addAttribute(new Attribute("pd4ml-destination-name", "ptoc-" + (tocAnchorIndex++)));
                        }

                    }
                    // Links with an href get blue underlined defaults as plain attributes, so they
                    // enter the property map that computeElementStyle builds before CSS
                    // resolution.
                    if ( tagType == A && tag != null && tag.getAttribute("href") != null ) {
                        tag.addAttribute(new Attribute("color", "#0000ff"));
                        tag.addAttribute(new Attribute("text-decoration-u", "underline"));
                    }
                    HashMap attrStyle = computeElementStyle(tagType, tag.attributes, elementStack);

                    // For a void type inside a parent, a percentage margin-top above 100000 is set
                    // to 0 when the preceding block child is a BlockElement; a copy is changed so
                    // the map from computeElementStyle stays as it was.
                    if ( tagType.isVoid() && parent != null ) {
                        Object v = attrStyle.get("margin-top");
                        if ( v instanceof CssParser.CssLength && ((CssParser.CssLength) v).isPercent()
                            && ((CssParser.CssLength) v).getValue() > 100000.0 ) {
                            if ( parent.childCount() > 0 ) {
                                ElementStyle prevChild = parent.previousBlockChild(parent.childCount() - 1);
                                if ( prevChild instanceof BlockElement ) {
                                    attrStyle = (HashMap) attrStyle.clone();
                                    attrStyle.put("margin-top", new Integer(0));
                                }
                            }
                        }
                    }

                    ElementType parentType = null;
                    if ( parent != null )
                        parentType = parent.getElementType();

                    // A span styled position:absolute becomes a DIV. The look-ahead walks forward
                    // from xPos with a stack of open tag names: start tags push, end tags pop, and
                    // the first SPAN end tag met with an empty stack becomes a DIV end tag,
                    // keeping the pair balanced. For <span
                    // style="position:absolute"><b>x</b></span>, B is pushed and popped, then the
                    // SPAN end turns into a DIV end. Other spans put their inherited style on a
                    // new StyleNode above the current top.
                    if ( tagType == SPAN ) {
                        HashMap spanStyle = computeStyleInherited(doc, tagType, parentType, htmlStyleStack.isEmpty() ? null
                            : (HashMap) htmlStyleStack.peek(), attrStyle, false, false);
                        if ( "absolute".equalsIgnoreCase((String) spanStyle.get("position")) ) {
                            tagType = DIV;
                            String tagName;
                            Stack stack = new Stack();
                            for (int idx = xPos; idx < tokens.size(); idx++) {
                                Object closeToken = tokens.get(idx);
                                if ( closeToken == null ) {
                                    continue;
                                } else if ( closeToken instanceof EndTagToken ) {
                                    if ( stack.isEmpty() && ((EndTagToken) closeToken).type == SPAN ) {
                                        tokens.set(idx, new EndTagToken(DIV));
                                        break;
                                    } else {
                                        tagName = (String) stack.pop();
                                        // In debug mode a popped name that differs from the end
                                        // tag's type is only reported.
                                        if ( debug && tagName != null
                                            && !tagName.equals(((EndTagToken) closeToken).type.toString()) ) {
                                            System.out
                                                .println("warning: opening and closing tag mismatch: "
                                                    + tagName + " != "
                                                    + (((EndTagToken) closeToken).type.toString()));
                                        }
                                    }
                                } else if ( closeToken instanceof StartTagToken ) {
                                    stack.push(((StartTagToken) closeToken).type.toString());
                                }
                            }
                        } else {
                            topStyleNode = new StyleNode(spanStyle, topStyleNode);
                            styleNodes.push(topStyleNode);
                        }
                    }

                    // When no span node is open, or the innermost has no background colour, a
                    // void-type parent's background colour is dropped from the inherited map;
                    // position and offset properties are always stripped.
                    HashMap styleToUse = computeStyleInherited(doc, tagType, parentType, htmlStyleStack.isEmpty() ? null
                        : (HashMap) htmlStyleStack.peek(), attrStyle, true, styleNodes.isEmpty()
                        || ((StyleNode) styleNodes.peek()).getStringProperty("background-color", (String) null) == null);
                    // Pushed for every start tag, raw ones included, and popped by the matching
                    // end tag, so this stack's depth follows the markup rather than the element
                    // tree.
                    htmlStyleStack.push(styleToUse);

                    // Raw types get a style entry but no element.
                    if ( !tagType.isRaw() ) {

                        if ( tagType == HEAD && !inBody ) {
                            inHead = true;
                        }
                        String eName = (tag == null ? null : tag.getAttribute("class"));
                        String eId = (tag == null ? null : tag.getAttribute("id"));
                        if ( tagType == BODY ) {
                            inHead = false;
                            inBody = true;
                            if ( tag != null ) {
                                String dir = tag.getAttribute("dir");
                                if ( dir != null && dir.equalsIgnoreCase("rtl") ) {
                                    doc.setRtl(true);
                                }
                            }
                        }

                        LineBreaker footnoteContent = null;

                        // Footnote tags get a running index. Unless noref is set they also get a
                        // number: an Integer nr value is used and becomes the new counter,
                        // otherwise the counter is incremented, so three footnotes where only the
                        // second carries nr=10 are numbered 1, 10 and 11. The number is shown by a
                        // reference piece styled through the id fnref followed by that number.
                        if ( tagType == FOOTNOTE_SUP ) {
                            attrStyle = (HashMap) attrStyle.clone();
                            attrStyle.put("index", new Integer(footnoteSourceIndex++));
                            String paramNoref = (String) attrStyle.get("noref");
                            if ( paramNoref == null ) {
                                Object params = attrStyle.get("nr");
                                if ( params != null && params instanceof Integer ) {
                                    if ( params instanceof Integer )
                                        lastFootnoteNumber = (Integer) params;
                                } else {
                                    int idx = ++lastFootnoteNumber;
                                    params = new Integer(idx);
                                    attrStyle.put("nr", params);
                                }
                                HashMap contentStyle = cssParser.resolveStyle(PD4ML_FOOTNOTE_REF, null, "fnref"
                                    + params, elementStack, null, "");
                                contentStyle = computeStyleInherited(doc, PD4ML_FOOTNOTE_REF, parentType,
                                    htmlStyleStack.isEmpty() ? null : (HashMap) htmlStyleStack.peek(), contentStyle,
                                    false, styleNodes.isEmpty()
                                        || ((StyleNode) styleNodes.peek()).getStringProperty("background-color",
                                            (String) null) == null);
                                StyleNode sn = new StyleNode(contentStyle, topStyleNode);
                                footnoteContent = new LineBreaker(parent, contentStyle, PD4ML_CONTENT, ""
                                    + params, doc, sn);
                            }
                        }

                        // Only the first PD4ML_TOC creates the TOC table, styled by the ptoc-table
                        // class with zero cell spacing; it is not pushed as a parent, and its rows
                        // are written after the pass. A later PD4ML_TOC falls through and is built
                        // like any other element.
                        if ( tagType == PD4ML_TOC && tocTable == null ) {
                            attrStyle.put("cellspacing", new Integer(0));
                            HashMap tocStyle = cssParser.resolveStyle(TABLE, "ptoc-table", null, elementStack,
                                attrStyle, "");
                            BoxElement toc = ContainerElement.createElement(parent, tocStyle, TABLE, doc,
                                topStyleNode, onload, canvasCode);
                            if ( toc != null ) {
                                toc.setId(eId);
                                toc.setName("ptoc-table");
                                tocTable = (SpaceElement) toc;
                                tocStyles = styleToUse;
                                // set page number correction (if defined)
                                Object val = tocStyle.get("pncorr");
                                if ( val instanceof Integer ) {
                                    doc.setTocPageNumberCorrection(((Integer) val).intValue());
                                }
                            }
                            continue loop;
                        } else {
                            // The new block is created under parent, made the document root when
                            // no block is open, and pushed as the parent for what follows.
                            if ( !tagType.isInline() ) {
                                if ( inHead ) {
                                    parent = null; // ignore blocks in header
                                }
                                // Rows copy display:none and text-align from the inherited style
                                // into their own style, cloning the map before each change.
                                if (tagType == TR) {
                                    if ("none".equalsIgnoreCase((String) styleToUse.get("display")) ) {
                                        attrStyle = (HashMap) attrStyle.clone();
                                        attrStyle.put("display", "none");
                                    }
                                    // text-align in rows
                                    String value = (String) styleToUse.get("text-align");
                                    if (value != null) {
                                        attrStyle = (HashMap) attrStyle.clone();
                                        attrStyle.put("text-align", value);
                                    }
                                }  
                                // Lists take the inherited colour when they have none of their
                                // own.
                                if ( tagType == OL || tagType == UL ) {
                                    Object color = styleToUse.get("color");
                                    if ( color != null ) {
                                        if ( attrStyle.get("color") == null ) {
                                            attrStyle = (HashMap) attrStyle.clone();
                                            attrStyle.put("color", color);
                                        }
                                    }
                                }

                                BoxElement ce = ContainerElement.createElement(parent, attrStyle, tagType, doc,
                                    topStyleNode, onload, canvasCode);
                                if ( ce != null ) {
                                    ce.setId(eId);
                                    ce.setName(eName);
                                    if ( elementStack.size() == 0 ) {
                                        doc.setRoot((BlockElement) ce);
                                    }
                                    elementStack.push(ce);
                                    // Every heading block is collected whether or not a TOC
                                    // exists; entries are written only when a TOC table was
                                    // created.
                                    if ( tagType == H1 || tagType == H2 || tagType == H3 || tagType == H4
                                        || tagType == H5 || tagType == H6 ) {
                                        tocEntries.add(ce);
                                    }
                                    // The footnote number piece built above is added to the new
                                    // footnote element.
                                    if ( tagType == FOOTNOTE_SUP && footnoteContent != null )
                                        ce.addChild(footnoteContent);
                                }
                            } else {
                                // For these types the inherited style is merged in; putAll runs
                                // after the copy, so on a shared key the inherited value wins.
                                if ( tagType == IMG || tagType == PD4ML_DOTS || tagType == PD4ML_ATTACHMENT
                                    || tagType == INPUT || tagType == SVG ) {
                                    HashMap cloned = (HashMap) attrStyle.clone();
                                    cloned.putAll(styleToUse);
                                    attrStyle = cloned;
                                }

                                // Inline elements are created under parent but not pushed, so the
                                // text that follows still goes to the enclosing block.
                                BoxElement ce = ContainerElement.createElement(parent, attrStyle, tagType, doc,
                                    topStyleNode, onload, canvasCode);
                                if ( ce != null ) {
                                    ce.setId(eId);
                                    ce.setName(eName);
                                }
                            }
                        }
                    }

                    // Void types push an empty StyleNode with no parent, so span styles opened
                    // outside do not reach content created inside them; the matching end tag pops
                    // it.
                    if ( tagType.isVoid() ) {
                        topStyleNode = new StyleNode(null, null);
                        styleNodes.push(topStyleNode);
                    }
                }
            } else if ( token instanceof EndTagToken ) {
                EndTagToken etag = (EndTagToken) token;

                // End tags of SPAN and void types pop the node their start tag pushed and restore
                // the previous top.
                if ( !styleNodes.isEmpty()
                    && (etag.type == SPAN || etag.type.isVoid()) ) {
                    styleNodes.pop();
                    topStyleNode = (styleNodes.isEmpty() ? null : (StyleNode) styleNodes.peek());
                }
                lastWasText = false;
                // A HEAD end tag ends head mode even without a BODY start tag.
                if ( etag.type == HEAD ) {
                    inHead = false;
                    inBody = true;
                }
                if ( inHead && etag.type == LINK ) {
                } else {
                    if ( !htmlStyleStack.isEmpty() )
                        htmlStyleStack.pop();

                    // Only block end tags pop elementStack; the innermost open container is the
                    // one closed.
                    if ( !etag.type.isInline() && !etag.type.isRaw() ) {
                        if ( elementStack.isEmpty() ) {
                        }
                        ElementStyle e = (ElementStyle) elementStack.pop();
                        if ( etag.type != e.getElementType() ) {
                        }
                        // Closing an OPTION outside HEAD registers it with its form control, with
                        // empty text and the option's value and selected properties.
                        if ( !inHead && etag.type == OPTION ) {
                            String value = e.getProperty("value", (String) null, false);
                            String selected = e.getProperty("selected", (String) null, false);
                            ((FormControlElement) e.getControl()).addOption("", value, selected, e);
                        }

                        // When a void-type element closes inside a parent, its last child, if a
                        // BlockElement with a percentage margin-bottom above 100000, gets
                        // margin-bottom 0, unless the element is a DIV.
                        if ( etag.type == e.getElementType() && e.getElementType().isVoid() && parent != null ) {
                            for (int idx = 0; idx < e.childCount(); idx++) {
                                ElementStyle child = e.childAt(idx);
                                if ( child instanceof BlockElement ) {
                                    HashMap blMarStyle = child.getProperties();
                                    Object v = blMarStyle.get("margin-bottom");
                                    if ( v instanceof CssParser.CssLength && ((CssParser.CssLength) v).isPercent()
                                        && ((CssParser.CssLength) v).getValue() > 100000.0
                                        && e.getElementType() != DIV && idx == e.childCount() - 1 ) {
                                        child.setProperty("margin-bottom", new Integer(0));
                                    }
                                }
                            }
                        }
                        // finishTable() runs once every row of the table has been added.
                        if ( e.getElementType() == TABLE ) {
                            ((SpaceElement) e).finishTable();
                        }
                    }
                }
            } else if ( token instanceof TextToken ) {
                TextToken ttoken = (TextToken) token;
                // Text in TITLE builds the title, joined by single spaces, until a PD4ML_TITLE
                // sets it; text in PD4ML_TITLE first discards a title taken from TITLE, and from
                // then on TITLE text is ignored.
                if ( inHead && parent != null && parent.getElementType() == TITLE ) {
                    if ( titleState > 1 )
                        continue loop;
                    String title = doc.getTitle();
                    doc.setTitle(title == null ? ttoken.text : title + " " + ttoken.text);
                    titleState = 1;
                } else if ( parent != null && parent.getElementType() == PD4ML_TITLE ) {
                    if ( titleState == 1 ) {
                        // drops the value taken from <title>
                        doc.setTitle(null);
                    }
                    doc.setTitle(doc.getTitle() == null ? ttoken.text : (" " + ttoken.text));
                    titleState = 2;
                } else {
                    // Text under a display:none style is dropped; text in a TEXTAREA, or in an
                    // OPTION of a SELECT, feeds the form control instead of the layout.
                    HashMap style = (HashMap) htmlStyleStack.peek();
                    if ( style != null && "none".equalsIgnoreCase((String) style.get("display")) ) {
                    } else if ( parent != null && !inHead && parent.getElementType() == TEXTAREA ) {
                        ((FormControlElement) parent).addOption(ttoken.text, "" + parent.hashCode(), null, null);
                    } else if ( parent != null && !inHead && parent.getElementType() == OPTION
                        && parent.getControl().getElementType() == SELECT ) {
                        String value = parent.getProperty("value", (String) null, false);
                        String selected = parent.getProperty("selected", (String) null, false);
                        ((FormControlElement) parent.getControl()).addOption(ttoken.text, value, selected, parent);
                    } else if ( elementStack.size() > 1 ) {
                        boolean removeSpaces = true;
                        String ws = (parent != null ? parent.getWhiteSpace() : "normal");
                        if ( "pre".equalsIgnoreCase(ws) || "pre-wrap".equalsIgnoreCase(ws) )
                            removeSpaces = false;

                        if ( ttoken.text != null && ttoken.text.indexOf('\u00ad') >= 0 ) {
                            StringTokenizer parts = new StringTokenizer(ttoken.text, "\u00ad");
                            lastWasText = true;
                            while (parts.hasMoreTokens()) {
                                String part = parts.nextToken();
                                if ( part.trim().length() == 0 )
                                    continue;
                                if ( parts.hasMoreTokens() ) {
                                    if ( Character.isLetterOrDigit(part.charAt(part.length() - 1)) ) {
                                        part += '\u00ad';
                                    }
                                }
                                new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT, part, doc,
                                    topStyleNode);
                            }
                        } else
                        // appending text special case:
                        if ( removeSpaces && lastWasText && parent instanceof BlockElement && !parent.endsWithContainer() ) {
                            // Right after other text with collapsing on, appendText tries to merge
                            // into the block's last piece; a false result means it could not, and
                            // a new piece is made.
                            BlockElement blEl = (BlockElement) parent;
                            if ( !blEl.appendText(ttoken.text) ) {
                                new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT, ttoken.text,
                                    doc, topStyleNode);
                            }
                        } else {
                            boolean addIt = true;
                            // After a line break in a collapsing block, whitespace-only text is
                            // dropped; a single non-whitespace character keeps it all.
                            if ( removeSpaces && parent instanceof BlockElement && parent.endsWithBreak() ) {
                                // can ignore spaces
                                addIt = false;
                                for (int idx = 0; idx < ttoken.text.length(); idx++) {
                                    if ( !Character.isWhitespace(ttoken.text.charAt(idx)) ) {
                                        addIt = true;
                                        break;
                                    }
                                }
                            }
                            if ( addIt ) {
                                lastWasText = true;
                                // Text longer than one character that starts with , . ; : ! or ?
                                // is split after that mark and the whitespace following it, so ",
                                // and more" becomes ", " and "and more".
                                char ch = ttoken.text.charAt(0);
                                if ( ttoken.text.length() > 1 && (ch == ',' || ch == '.' || ch == ';' || ch == ':'
                                    || ch == '!' || ch == '?') ) {
                                    // make sure first char goes to the line
                                    // before
                                    int stop = 1; // after at least one
                                    for (; stop < ttoken.text.length(); stop++) {
                                        ch = ttoken.text.charAt(stop);
                                        if ( !Character.isWhitespace(ch) )
                                            break;
                                    }

                                    new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT,
                                        ttoken.text.substring(0, stop), doc, topStyleNode);
                                    new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT,
                                        ttoken.text.substring(stop, ttoken.text.length()), doc,
                                        topStyleNode);
                                } else {
                                    new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT,
                                        ttoken.text, doc, topStyleNode);
                                }
                            }
                        }
                    }
                }
            } else if ( token instanceof WhitespaceToken ) {
                // In structured generation, whitespace inside a block becomes a zero-length piece;
                // right after text, removeTrailingText() is tried first, and the piece is added
                // only if that returns false and the block is not BLOCKQUOTE or HEAD.
                if (doc.isStructuredDocumentGeneration()) {
                    if (parent instanceof BlockElement) {
                        if (lastWasText) {
                            if (!parent.removeTrailingText()) {
                                if (parent.getElementType() != BLOCKQUOTE && parent.getElementType() != HEAD)
                                    new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT, "", doc,
                                            topStyleNode); // add zero space
                            }
                        } else {
                            lastWasText = true;
                            new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT, "", doc,
                                    topStyleNode); // add zero space
                        }
                    }
                } else {
                    // A TEXTAREA receives each whitespace token as a newline.
                    if (parent != null && !inHead && parent.getElementType() == TEXTAREA) {
                        // change whitespace to \n
                        ((FormControlElement) parent).addOption("\n", "" + parent.hashCode(), null, null);
                    } else if (!inHead && elementStack.size() > 1) {

                        boolean removeSpaces = true;

                        String ws = (parent != null ? parent.getWhiteSpace() : "normal");
                        if ("pre".equalsIgnoreCase(ws) || "pre-wrap".equalsIgnoreCase(ws))
                            removeSpaces = false;

                        // In pre and pre-wrap, each whitespace token adds an ImageElement with the
                        // shared empty style, except directly inside a TABLE or TR.
                        if (!removeSpaces) {
                            if (parent != null && parent.getElementType() != TABLE && parent.getElementType() != TR) {
                                new ImageElement(parent, EMPTY_STYLE, doc, null);
                            }
                        } else {
                            // Collapsing mode adds nothing after a trailing container. Right after
                            // text, a space is added only if removeTrailingText() returns false
                            // and the block is not BLOCKQUOTE or HEAD; otherwise a space is added
                            // and counts as text.
                            if (parent instanceof BlockElement && !parent.endsWithContainer()) {
                                if (lastWasText) {
                                    if (!parent.removeTrailingText()) {
                                        if (parent instanceof BlockElement) {
                                            if (parent.getElementType() != BLOCKQUOTE && parent.getElementType() != HEAD)
                                                new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT,
                                                        " ", doc, topStyleNode);
                                        }
                                    }
                                } else {
                                    lastWasText = true;
                                    new LineBreaker(parent, (HashMap) htmlStyleStack.peek(), PD4ML_CONTENT, " ", doc,
                                            topStyleNode);
                                }
                            }
                        }
                    }
                }
            }
        }

        // TOC rows are written once the tree is complete, one per collected heading in order; then
        // the table is finished and handed to the document.
        if ( tocTable != null && !tocEntries.isEmpty() ) {
            doc.setTocDefined(true);
            for (Iterator iter = tocEntries.iterator(); iter.hasNext();) {
                BlockElement toce = (BlockElement) iter.next();
                writeTocEntry(tocTable, toce, tocStyles, ptocTableDebug);
            }
            tocTable.finishTable();
            doc.setTocTable(tocTable);
        }
        profile("structured");
        
        if (progressMeter != null) {
        	progressMeter.update(30, null);
        }

        // The document keeps the full rule set gathered from every stylesheet parsed.
        doc.setStylesheet(cssParser.getRules());
        doc.setRuntimeProperties(properties);

        return doc;
    }

    /**
     * Canvas support needs pd4ml.enable.canvas.interpreter set to true, taken from the runtime
     * properties or else the system property, and the PD4CanvasHandler class reachable through
     * Class.forName, the thread's context loader or the loader of ResourceCache, tried in that
     * order. Any other outcome, including a loader failure, yields false.
     */
    private boolean hasCanvasInterpreter() {
        String canvasOn = null;
        if ( properties != null ) {
            canvasOn = properties.getProperty("pd4ml.enable.canvas.interpreter");
        }
        if ( !("true".equalsIgnoreCase(canvasOn)) ) {
            try {
                canvasOn = System.getProperty("pd4ml.enable.canvas.interpreter");
            } catch (Throwable t) {
                if ( debug )
                    System.out.println("pd4ml warning: cannot read environment variables");
            }
        }
        if ( !("true".equalsIgnoreCase(canvasOn)) ) {
            return false;
        }
        try {
            Class clazz = null;
            try {
                clazz = Class.forName("PD4CanvasHandler");
            } catch (ClassNotFoundException e) {
                try {
                    // try to load using current thread class loader
                    clazz = Thread.currentThread().getContextClassLoader().loadClass("PD4CanvasHandler");
                } catch (ClassNotFoundException e2) {
                    // try to load using pd4ml class loader
                    clazz = ResourceCache.class.getClassLoader().loadClass("PD4CanvasHandler");
                }
            }
            if ( clazz != null ) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Reads a comma-separated media list; it applies when any entry, with leading whitespace
     * removed including characters such as U+3000 that trim() keeps, equals screen (when enabled),
     * print (when enabled), all or pdf, ignoring case. Whole entries are compared, so 'screen and
     * (color)' does not match. With defaults 'print, screen' applies and 'print' does not; with
     * print set to override, 'print' applies and 'screen' alone does not.
     */
    private boolean isMediaApplicable(String media) {
        if ( media == null )
            return true;
        StringTokenizer st = new StringTokenizer(media, ",");
        while (st.hasMoreTokens()) {
            String s = st.nextToken().trim();
            int stripLen = 0;
            for (int i = 0; i < s.length(); i++) {
                if ( Character.isWhitespace(s.charAt(i)) ) {
                    stripLen++;
                } else {
                    break;
                }
            }
            if ( stripLen > 0 ) {
                s = s.substring(stripLen);
            }
            if ( (screenMediaEnabled && s.equalsIgnoreCase("screen")) || (printMediaEnabled && s.equalsIgnoreCase("print"))
                || s.equalsIgnoreCase("all") || s.equalsIgnoreCase("pdf") )
                return true;
        }
        return false;
    }

    /**
     * Parses, in array order, the additional styles whose inline flag differs from the argument,
     * stopping at the first null entry. URL entries are fetched through the cache and parsed as
     * files with their own URL as base; content entries get a base such as addStyle[2] resolved
     * against baseUrl, or baseUrl itself when that fails. An unreadable URL or a parse failure
     * skips only that entry.
     */
    private void loadAdditionalStyles(boolean inline) {

        if ( moreStyles == null )
            return;
        for (int i = 0; i < moreStyles.length; i++) {
            AdditionalStyle as = moreStyles[i];
            if ( as == null ) {
                break;
            }
            if ( as.inline != inline ) {
                URL base = baseUrl;
                try {
                    base = new URL(baseUrl, "addStyle[" + i + "]");
                } catch (MalformedURLException e) {
                }
                String content = null;
                boolean file = false;
                if ( as.hasUrl() ) {
                    base = as.url;
                    file = true;
                    debugLog("loading additional CSS file " + base.toString());
                    byte[] bytes = cache.getObject(base.toString());
                    if ( bytes == null ) {
                        debugLog("can not read " + base.toString());
                        continue;
                    }
                    content = new String(bytes);
                } else {
                    content = as.content;
                }
                try {
                    cssParser.parseStylesheet(content, base, file /* might be file on local machine */);
                } catch (Throwable t) {
                    System.err.println("processing " + base.toString());
                    t.printStackTrace(System.err);
                }
            }
        }

    }

    /**
     * Appends one TOC row for a heading: a left cell with the caption and, unless the heading's
     * pd4toc property contains nopagenum, a dots element; and a right cell with the page number
     * placeholder, registered with the document under the heading's destination name. Headings
     * other than H1 to H6, or without a destination name, add nothing. Level N is styled through
     * classes ptocN-row, ptocN-style-left and ptocN-style-right, so an H2 row matches ptoc2-row.
     */
    private void writeTocEntry(SpaceElement tocTable, BlockElement toce, HashMap tocStyles, boolean debugOnOff) {
        // Structure dumps need both the TOC debug switch and the parser's own debug flag.
        boolean debugIsOn = debugOnOff & debug;
        int tocIndex = 0;
        if ( toce.getElementType() == H1 ) {
            tocIndex = 1;
        } else if ( toce.getElementType() == H2 ) {
            tocIndex = 2;
        } else if ( toce.getElementType() == H3 ) {
            tocIndex = 3;
        } else if ( toce.getElementType() == H4 ) {
            tocIndex = 4;
        } else if ( toce.getElementType() == H5 ) {
            tocIndex = 5;
        } else if ( toce.getElementType() == H6 ) {
            tocIndex = 6;
        } else {
            return;
        }
        String caption = toce.getTextContent();
        String destinationName = toce.getProperty("pd4ml-destination-name", (String) null, false);
        if ( destinationName == null )
            return;

        // stack mirrors the element path for selector matching in computeElementStyle, and styles
        // holds the inherited style at each level; both start at the TOC table.
        Stack stack = new Stack();
        stack.push(tocTable);
        Stack styles = new Stack();
        styles.push(tocStyles);

        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("class", "ptoc" + tocIndex + "-row"));
        HashMap rowStyle = computeElementStyle(TR, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TABLE, (HashMap) styles.peek(), rowStyle, true));
        BoxElement tocRow = ContainerElement.createElement(tocTable, rowStyle, TR, tocTable.getDocument(), null, null,
            null);
        tocRow.setName("ptoc" + tocIndex + "-row");
        stack.push(tocRow);
        attrs.clear();
        if ( debugIsOn ) {
            System.out.println("<tr class=ptoc" + tocIndex + "-row>");
        }
        boolean pageNumbersDisabled = false;
        String pd4toc = toce.getProperty("pd4toc", "");
        if ( pd4toc.indexOf("nopagenum") >= 0 ) {
            pageNumbersDisabled = true;
        }
        // ### is the page number placeholder; with nopagenum it is empty and the -justcaption
        // classes are used for both cells.
        String pageNo = "###";
        if ( pageNumbersDisabled ) {
            attrs.add(new Attribute("class", "ptoc-left-col-justcaption"));
            pageNo = "";
        } else {
            attrs.add(new Attribute("class", "ptoc-left-col"));
        }
        HashMap style = computeElementStyle(TD, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TR, (HashMap) styles.peek(), style, true));
        BoxElement tocCell = ContainerElement.createElement(tocRow, style, TD, tocTable.getDocument(), null, null, null);
        if ( tocCell != null ) {
            if ( pageNumbersDisabled ) {
                tocCell.setName("ptoc-left-col-justcaption");
            } else {
                tocCell.setName("ptoc-left-col");
            }
        }
        stack.push(tocCell);
        if ( debugIsOn ) {
            if ( pageNumbersDisabled ) {
                System.out.print("    <td class=ptoc-left-col-justcaption>");
            } else {
                System.out.print("    <td class=ptoc-left-col>");
            }
        }

        attrs.clear();
        attrs.add(new Attribute("href", "#" + destinationName));
        attrs.add(new Attribute("pd4ml-anchor-href", "#" + destinationName));
        attrs.add(new Attribute("class", "ptoc-link"));
        // The link adds a style level but no element and no path entry; its computed style reaches
        // the caption text through the styles stack.
        style = computeElementStyle(A, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TD, (HashMap) styles.peek(), style, true));
        if ( debugIsOn ) {
            System.out.print("<a class=ptoc-link href=\"#" + destinationName + "\">");
        }

        attrs.clear();
        attrs.add(new Attribute("class", "ptoc" + tocIndex + "-style-left"));
        style = computeElementStyle(DIV, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TD, (HashMap) styles.peek(), style, true));
        BoxElement tocFirst = ContainerElement.createElement(tocCell, style, DIV, tocTable.getDocument(), null, null,
            null);
        if ( tocFirst != null ) {
            tocFirst.setName("ptoc" + tocIndex + "-style-left");
        }
        stack.push(tocFirst);
        // The caption is styled with the top of styles, which holds the inherited properties of
        // the cell, the link and the DIV.
        new LineBreaker(tocFirst, (HashMap) styles.peek(), PD4ML_CONTENT, caption, tocTable
            .getDocument(), null);
        attrs.clear();
        if ( pageNumbersDisabled ) {
            attrs.add(new Attribute("nopagenum", "true"));
            if ( debugIsOn ) {
                System.out.print("<div class=ptoc" + tocIndex + "-style-left nopagenum=true>" + caption);
            }
        } else {
            // Unless page numbers are off, a PD4ML_DOTS element follows the caption inside the
            // left DIV.
            HashMap dotsStyle = computeElementStyle(PD4ML_DOTS, attrs, stack);
            computeStyle(toce.getDocument(), null, DIV, (HashMap) styles.peek(), dotsStyle, true);
            ContainerElement.createElement(tocFirst, dotsStyle, PD4ML_DOTS, tocTable.getDocument(), null, null, null);
            if ( debugIsOn ) {
                System.out.print("<div class=ptoc" + tocIndex + "-style-left>" + caption + "<pd4ml-dots>");
            }
        }
        // Three style levels (DIV, link, left cell) and two path entries (DIV, left cell) are
        // dropped, leaving the row level as the parent for the right cell.
        styles.pop();
        styles.pop();
        styles.pop();
        stack.pop();
        stack.pop();
        if ( debugIsOn ) {
            System.out.println("</div></a></td>");
        }
        attrs.clear();
        if ( pageNumbersDisabled ) {
            attrs.add(new Attribute("class", "ptoc-right-col-justcaption"));
            if ( debugIsOn ) {
                System.out.print("    <td class=ptoc-right-col-justcaption>");
            }
        } else {
            attrs.add(new Attribute("class", "ptoc-right-col"));
            if ( debugIsOn ) {
                System.out.print("    <td class=ptoc-right-col>");
            }
        }
        style = computeElementStyle(TD, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TR, (HashMap) styles.peek(), style, true));
        BoxElement tocLast = ContainerElement.createElement(tocRow, style, TD, tocTable.getDocument(), null, null, null);
        if ( tocLast != null ) {
            if ( pageNumbersDisabled ) {
                tocLast.setName("ptoc-right-col-justcaption");
            } else {
                tocLast.setName("ptoc-right-col");
            }
        }
        stack.push(tocLast);

        attrs.clear();
        attrs.add(new Attribute("href", "#" + destinationName));
        attrs.add(new Attribute("pd4ml-anchor-href", "#" + destinationName));
        attrs.add(new Attribute("class", "ptoc-link"));
        style = computeElementStyle(A, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TD, (HashMap) styles.peek(), style, true));
        if ( debugIsOn ) {
            System.out.print("<a class=ptoc-link href=\"#" + destinationName + "\">");
        }

        attrs.clear();
        attrs.add(new Attribute("class", "ptoc" + tocIndex + "-style-right"));
        style = computeElementStyle(DIV, attrs, stack);
        styles.push(computeStyle(toce.getDocument(), null, TD, (HashMap) styles.peek(), style, true));
        BoxElement tocSecond = ContainerElement.createElement(tocLast, style, DIV, tocTable.getDocument(), null, null,
            null);
        if ( tocSecond != null ) {
            tocSecond.setName("ptoc" + tocIndex + "-style-right");
        }
        stack.push(tocSecond);
        if ( debugIsOn ) {
            System.out.println("<div class=ptoc" + tocIndex + "-style-right>" + "XXX" + "</div></a></td>" + "\n"
                + "</tr>");
        }
        LineBreaker lb = new LineBreaker(tocSecond, (HashMap) styles.peek(), PD4ML_CONTENT, pageNo, tocTable
            .getDocument(), null);
        // The placeholder piece is registered under the destination name, tying the heading's
        // anchor to the text in the right column.
        tocTable.getDocument().addTocPageEntry(destinationName, lb);
    }

    /**
     * Shorthand used by the TOC builder, where allowToInherit is always true.
     */
    private HashMap computeStyle(Document doc, ElementType tag, ElementType parentType, HashMap prev, HashMap curr,
            boolean clearPositioning) {
        return computeStyleInherited(doc, tag, parentType, prev, curr, clearPositioning, true);
    }

    /**
     * Builds the style a child inherits: a copy of prev with table resets applied, then curr's
     * inheritable properties laid over it. Relative font sizes are resolved to pixels, so
     * descendants inherit a number rather than a relative length. Non-inheritable properties in
     * curr are dropped, except background-color on SPAN, FONT and A. Returns EMPTY_STYLE when prev
     * is null and curr is empty.
     */
    private HashMap computeStyleInherited(Document doc, ElementType tag, ElementType parentType, HashMap prev,
            HashMap curr, boolean clearPositioning, boolean allowToInherit) {
        HashMap result = null;
        if ( prev != null ) {
            result = (HashMap) prev.clone();
        }
        if ( result != null ) {
            // remove non inheritable properties
            if ( allowToInherit && parentType != null && parentType.isVoid() ) {
                result.remove("background-color");
            }
            // Tables reset inherited text settings: text-align and white-space are removed, and
            // font-size and font-family too unless white-space was exactly pre, so a TABLE inside
            // a pre block keeps the font but loses the white-space value.
            if ( tag != null && tag == TABLE ) {
                String ws = (String) result.get("white-space");
                if ( ws != null ) {
                    result.remove("white-space");
                    if ( !"pre".equals(ws) ) {
                        result.remove("font-size");
                        result.remove("font-family");
                    }
                } else {
                    result.remove("font-size");
                    result.remove("font-family");
                }
                String align = (String) result.get("text-align");
                if ( align != null ) {
                    result.remove("text-align");
                }
            }
        }

        for (Iterator iter = curr.keySet().iterator(); iter.hasNext();) {
            String name = (String) iter.next();

            if ( result == null ) {
                result = new HashMap(curr.size());
            }
            // A CssLength font-size becomes an Integer of pixels, resolved against the inherited
            // font-size or the document base size when none is inherited; a TABLE in v370 mode
            // always uses the base size. If prev is null or holds a non-Integer size, the length
            // falls through to the generic copy below; the string inherit is skipped, so the
            // inherited value stays.
            if ( "font-size".equals(name) ) {
                Object o = curr.get(name);
                if ( o instanceof CssParser.CssLength ) {
                    if ( tag != null && tag == TABLE && v370Compatibility ) {
                        int pixels = ((CssParser.CssLength) o).resolve(doc.getBaseFontSize());
                        result.put(name, new Integer(pixels));
                        continue;
                    }
                    if ( prev != null ) {
                        Object base = prev.get("font-size");
                        if ( base == null ) {
                            base = new Integer(doc.getBaseFontSize());
                        }
                        if ( base instanceof Integer ) {
                            int pixels = ((CssParser.CssLength) o).resolve((Integer) base);
                            result.put(name, new Integer(pixels));
                            continue;
                        }
                    }
                }
                if ( o instanceof String && "inherit".equals(o) ) {
                    // ignore it
                    continue;
                }
            }
            // For SPAN, FONT and A a non-inheritable background-color is copied as well; every
            // other non-inheritable property is dropped.
            if ( !CssParser.isInheritable(name) && (tag == SPAN || tag == FONT || tag == A)
                && "background-color".equals(name) ) {
                result.put(name, curr.get(name));
            } else {
                if ( CssParser.isInheritable(name) ) {
                    result.put(name, curr.get(name));
                }
            }
        }
        // Position and offsets are stripped whether inherited or set on curr.
        if ( result != null && clearPositioning ) {
            result.remove("position");
            result.remove("left");
            result.remove("right");
            result.remove("top");
            result.remove("bottom");
        }
        if ( result == null ) {
            result = EMPTY_STYLE;
        }
        return result;
    }

    /**
     * Splits the attributes into CSS inputs: a non-empty id, the first class trimmed, and every
     * style attribute joined with semicolons, so style="color:red" plus style="margin:0" gives
     * color:red;margin:0. All other attributes, entity-decoded or 'undefined' when valueless, go
     * into a map run through DefaultStyles.compute with the current rules and scale;
     * cssParser.resolveStyle then combines everything with the element stack.
     */
    private HashMap computeElementStyle(ElementType tag, AttributeList attrs, Stack elementStack) {
        String styleAttr = null;
        String classAttr = null;
        String idAttr = null;
        HashMap propMap = new HashMap((attrs == null ? 0 : attrs.size()));
        if ( attrs != null ) {
            for (Iterator iter = attrs.iterator(); iter.hasNext();) {
                Attribute attr = (Attribute) iter.next();

                String value = (attr.isValueless() ? "undefined" : ParsedDocument.decodeEntities(attr.value));
                if ( attr.name.equals("id") && !attr.isValueless() && !"".equals(value) ) {
                    idAttr = value;
                } else if ( attr.name.equals("class") && !attr.isValueless() ) {
                    if ( classAttr == null ) {
                        classAttr = value.trim();
                    }
                } else if ( attr.name.equals("style") && !attr.isValueless() && !"".equals(value) ) {
                    if ( styleAttr == null ) {
                        styleAttr = value.trim();
                    } else {
                        if ( !styleAttr.endsWith(";") ) {
                            styleAttr += ";";
                        }
                        styleAttr += value.trim();
                    }
                } else {
                    propMap.put(attr.name, value);
                }
            }
            propMap = DefaultStyles.compute(tag, propMap, cssParser.getRules(), scale);
        } else {
            // Without attributes only HTML gets defaults computed; any other tag passes an empty
            // map.
            if ( tag == HTML ) {
                propMap = DefaultStyles.compute(tag, null, cssParser.getRules(), scale);
            }
        }
        return cssParser.resolveStyle(tag, classAttr, idAttr, elementStack, propMap, styleAttr);
    }

    /**
     * Lexes the source into a ParsedDocument, fetching it first when sourceUrl is set. The
     * post-increment allows one re-parse: the first call (number 1) passes the check and continues
     * as 2, the retry it starts passes as 2 and continues as 3, and a further retry fails with
     * UnsupportedEncodingException. On an ENCODING_CHANGE report the source is re-read and lexed
     * again with the new charset and force set.
     */
    public ParsedDocument parse(int callNumber, String altEncoding, boolean force) throws UnsupportedEncodingException,
            IOException, HtmlParseException {

        if ( callNumber++ > 2 ) {
            throw new UnsupportedEncodingException("can not parse '" + altEncoding + "' encoded document");
        }

        String encoding = null;

        if ( sourceUrl != null ) {
            String urlString = sourceUrl.toString();
            ResourceProvider provider;
            // The provider follows the URL scheme: java: resources, https: with the legacy loader
            // when PD4Device.isVersionOlder14() is true, and the plain loader for everything else.
            if ( urlString.toLowerCase().startsWith("java:") ) {
                provider = new JavaResourceLoader();
            } else if ( urlString.toLowerCase().startsWith("https:") ) {
                if ( PD4Device.isVersionOlder14() )
                    provider = new LegacyHttpsResourceLoader();
                else
                    provider = new HttpsResourceLoader();
            } else {
                provider = new ResourceLoader();
            }
            provider.setCookies(cookies);
            if ( properties != null ) {
                provider.setProxy(properties.getProperty("pd4ml.http.proxy"));
                provider.setBasicAuthentication(properties.getProperty("pd4ml.basic.authentication"));
            }

            InputStream is = null;
            try {
                byte[] bytes = null;
                try {
                    bytes = provider.getResourceAsBytes(urlString, debug);
                } catch (IOException ie) {
                    // retry with the legacy provider when an older SSL version is reported
                    if ( "older ssl version".equals(ie.getMessage()) ) {
                        provider = new LegacyHttpsResourceLoader();
                        provider.setCookies(cookies);
                        if ( properties != null ) {
                            provider.setProxy(properties.getProperty("pd4ml.http.proxy"));
                        }
                        bytes = provider.getResourceAsBytes(urlString, debug);
                    } else {
                        throw ie;
                    }
                }
                // No bytes counts as a missing resource: it is logged and rethrown as an
                // IOException by the catch below.
                if ( bytes == null ) {
                    throw new IOException("empty content: " + urlString);
                }
                encoding = provider.getEncoding();
                is = new ByteArrayInputStream(bytes);
            } catch (IOException e) {
                debugLog(urlString + " not found.");
                throw e;
            }
            // The charset from the HTTP response replaces the caller's only on the first call and
            // only when force is false; a retry keeps the charset the markup asked for.
            if ( force == false && encoding != null && callNumber == 2 ) {
                altEncoding = encoding;
                setEncoding(altEncoding);
                debugLog("using content encoding from HTTP header: " + altEncoding);
            }
            // No charset means the platform default, whose name is then recorded; gzipped content
            // is unpacked first when the runtime is not older than 1.4; an unsupported charset
            // falls back to the platform default.
            if ( altEncoding == null ) {
                reader = new InputStreamReader(is); // default encoding
                altEncoding = ((InputStreamReader) reader).getEncoding();
            } else if ( provider.isGzipped() && !PD4Device.isVersionOlder14() ) {
                debugLog("content gzipped");
                reader = new InputStreamReader(new GZIPInputStream(is), altEncoding);
            } else {
                try {
                    reader = new InputStreamReader(is, altEncoding);
                } catch (UnsupportedEncodingException enc) {
                    debugLog("unsupported encoding: " + altEncoding);
                    reader = new InputStreamReader(is); // default encoding
                    altEncoding = ((InputStreamReader) reader).getEncoding();
                }
            }
        }
        // The reader is closed only after a successful lex, and encoding then records the charset
        // that worked.
        HtmlLexer lexer = new HtmlLexer(reader, altEncoding, force);

        try {
            ParsedDocument doc = lexer.parseDocument();
            reader.close();
            setEncoding(altEncoding);
            return doc;
        } catch (HtmlParseException e) {
            String msg = e.getMessage();
            // The lexer reports a charset declared in the markup through this message prefix. A
            // caller-supplied reader is rewound with reset(), and an IOException follows when it
            // cannot be; a fetched source is closed here and fetched again by the recursive call.
            if ( msg != null && msg.startsWith("ENCODING_CHANGE: ") ) {
                String newEncoding = msg.substring("ENCODING_CHANGE: ".length());
                if ( sourceUrl == null ) {
                    try {
                        reader.reset();
                    } catch (IOException ie) {
                        throw new IOException("can not change default encoding " + altEncoding + " to " + newEncoding
                            + " as specified in the source HTML: "
                            + "the given input stream reader does not support reset()");
                    }
                } else {
                    reader.close();
                }
                debugLog("new parse attempt with: " + newEncoding);
                setEncoding(newEncoding);
                return parse(callNumber, newEncoding, true /* force */);
            } else {
                throw e;
            }
        }
    }

    private void debugLog(String message) {
        if ( debug )
            System.out.println(message);
    }

    /**
     * Prints the milliseconds since init() with the step name when profiling is on; buildDocument
     * marks parsed, normalized and structured.
     */
    public void profile(String action) {
        if ( profiling )
            System.out.println((System.currentTimeMillis() - startTime) + ": " + action);
    }

    public boolean isIgnoreCharset() {
        return ignoreCharset;
    }

    public void setIgnoreCharset(boolean ignoreCharySet) {
        this.ignoreCharset = ignoreCharySet;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public ResourceCache getCache() {
        return cache;
    }

    /**
     * Returns the base in effect, which a BASE tag or the file:. default in buildDocument may have
     * replaced.
     */
    public URL getDocumentBase() {
        return baseUrl;
    }

    public AdditionalStyle[] getMoreStyles() {
        return moreStyles;
    }

    /**
     * Read during buildDocument, so it must be set before that call; a null entry ends the list.
     */
    public void setMoreStyles(AdditionalStyle[] moreStyles) {
        this.moreStyles = moreStyles;
    }

	public boolean isStructuredDocumentGeneration() {
		return structuredDocumentGeneration;
	}

	public void setStructuredDocumentGeneration(
			boolean structuredDocumentGeneration) {
		this.structuredDocumentGeneration = structuredDocumentGeneration;
	}
	
	public void setProgressMeter(ProgressMeter progressMeter) {
		this.progressMeter = progressMeter;
	}

    /**
     * A stylesheet given by URL or by content, the URL taking precedence when both are set.
     * Entries with inline false are parsed before the document's stylesheets, those with inline
     * true at the BODY start tag.
     */
    static public class AdditionalStyle {

        public boolean inline = false;

        public String content;

        public URL url;

        public AdditionalStyle(URL url, boolean inline) {
            this.url = url;
            this.inline = inline;
        }

        public AdditionalStyle(String content, boolean inline) {
            this.content = content;
            this.inline = inline;
        }

        boolean hasUrl() {
            return null != url;
        }

    }

}
