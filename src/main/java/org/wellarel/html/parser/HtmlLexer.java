/*
 * Pulls tokens one at a time through next, which first returns a pushed-back token if one is set
 * and otherwise follows the Token chain. It asks the token manager for a new token only when the
 * chain ends. parseDocument dispatches on each token's kind and appends the results to one
 * TokenList until EOF. Tags go to readStartTag and readEndTag, while comments and directives are
 * handled in place. Script, style and svg bodies are read by switching the token manager's lexical
 * state and then back. A TokenMgrError becomes an HtmlParseException.
 */
package org.wellarel.html.parser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import org.wellarel.html.doc.ElementType;
import org.wellarel.html.doc.HtmlElements;
import org.wellarel.html.parser.tokens.Attribute;
import org.wellarel.html.parser.tokens.AttributeList;
import org.wellarel.html.parser.tokens.DirectiveToken;
import org.wellarel.html.parser.tokens.EndTagToken;
import org.wellarel.html.parser.tokens.ScriptToken;
import org.wellarel.html.parser.tokens.StartTagToken;
import org.wellarel.html.parser.tokens.StyleToken;
import org.wellarel.html.parser.tokens.TextToken;
import org.wellarel.html.parser.tokens.TokenList;
import org.wellarel.html.parser.tokens.WhitespaceToken;

/**
 * Reads the tokens of HtmlTokenManager into a flat token list: tags with their attributes, text
 * (entities decoded), line ends, style and script blocks and directives. Comments are dropped.
 * Nothing is checked for nesting: DocumentFixer repairs the structure afterwards.
 */
public class HtmlLexer {

    // token kinds, see TokenManager.tokenImages
    static final int EOF = 0, EOL = 9, TAG_START = 11, COMMENT_START = 12, ENDTAG_START = 14, DECL_START = 15,
            PCDATA = 16, SCRIPT = 17, STYLE = 18, SVG = 19, TAG_ID = 20, ATTR_NAME = 23, TAG_END = 24,
            TAG_SLASHEND = 25, ATTR_EQ = 26, ATTR_VALUE = 31, ATTR_ERROR = 32, DECL = 33, COMMENT_END = 40,
            STYLE_END = 35, SVG_END = 36, BLOCK_EOL = 37, BLOCK_LT = 38, BLOCK_WORD = 39, SCRIPT_END = 44;

    // lexical states, see HtmlTokenManager.lexStateNames
    static final int STATE_SCRIPT = 1, STATE_SVG = 2, STATE_STYLE = 3, STATE_DEFAULT = 8;

    private final HtmlTokenManager tokenManager;

    private final String encoding;

    private final boolean ignoreCharset;

    /**
     * The last token handed out. It starts as an empty placeholder whose next field is filled by
     * the first call to next.
     */
    private Token token = new Token();

    /**
     * One token of lookahead, given back by readAttributes and text when they read a token they
     * cannot use. next returns it before anything else.
     */
    private Token pushedBack;

    /**
     * @param encoding the encoding the reader decodes with
     * @param ignoreCharset true to read on whatever charset a &lt;meta&gt; tag declares
     */
    public HtmlLexer(Reader reader, String encoding, boolean ignoreCharset) throws IOException {
        this.tokenManager = new HtmlTokenManager(new CharStream(reader));
        this.encoding = encoding;
        this.ignoreCharset = ignoreCharset;
    }

    /**
     * @throws HtmlParseException "ENCODING_CHANGE: name" when a &lt;meta&gt; tag declares a charset
     *             other than the reader's
     */
    public ParsedDocument parseDocument() throws HtmlParseException {
        TokenList tokens = new TokenList();
        try {
            while (true) {
                Token t = next();
                switch (t.kind) {
                    case EOF:
                        return new ParsedDocument(tokens);
                    case EOL:
                        tokens.add(new WhitespaceToken());
                        break;
                    case TAG_START:
                        readStartTag(tokens);
                        break;
                    case ENDTAG_START:
                        readEndTag(tokens);
                        break;
                    case COMMENT_START:
                        // Every token up to the comment end is discarded. EOF also stops the loop,
                        // so an unclosed comment does not loop forever.
                        do {
                            t = next();
                        } while (t.kind != COMMENT_END && t.kind != EOF);
                        break;
                    case DECL_START:
                        StringBuffer decl = new StringBuffer();
                        // The directive text is the concatenation of the DECL images. The token
                        // that stops the run is consumed here and not added.
                        while ((t = next()).kind == DECL) {
                            decl.append(t.image);
                        }
                        tokens.add(new DirectiveToken(decl.toString()));
                        break;
                    default:
                        // PCDATA, and a '<' run split off by the token manager
                        tokens.add(new TextToken(ParsedDocument.decodeEntities(t.image)));
                        break;
                }
            }
        } catch (TokenMgrError e) {
            // The lexical error's message, which holds its line and column, is carried into the
            // checked exception that callers handle.
            throw new HtmlParseException(e.getMessage());
        }
    }

    private void readStartTag(TokenList tokens) throws HtmlParseException {
        Token name = next();
        // A '<' that is not followed by a tag name is kept as text together with the token after
        // it.
        if (!isTagName(name)) {
            text(tokens, "<", name);
            return;
        }
        AttributeList attributes = new AttributeList();
        Token end = readAttributes(attributes);
        StartTagToken tag = new StartTagToken(name.image.toLowerCase(), attributes);
        // For example, <br/> ends with TAG_SLASHEND and sets voidTag, while <br> ends with TAG_END
        // and leaves it unset.
        tag.voidTag = end.kind == TAG_SLASHEND;
        // The charset is checked as soon as the meta tag is complete. A mismatch throws out of
        // parseDocument and discards the tokens read so far.
        if (tag.type == HtmlElements.META) {
            checkCharset(tag);
        }
        // Only a script, style or svg tag that closes with a plain '>' gets a raw body. <script/>,
        // or a tag cut off by EOF, is added as an ordinary start tag.
        if (end.kind != TAG_END || (name.kind != SCRIPT && name.kind != STYLE && name.kind != SVG)) {
            tokens.add(tag);
            return;
        }
        // the content of script, style and svg is read as is up to its end tag
        tokenManager.SwitchTo(name.kind == SCRIPT ? STATE_SCRIPT : name.kind == STYLE ? STATE_STYLE : STATE_SVG);
        StringBuffer content = new StringBuffer();
        Token t;
        // The first token of any other kind ends the body. It is consumed here and not added.
        while ((t = next()).kind == BLOCK_EOL || t.kind == BLOCK_LT || t.kind == BLOCK_WORD) {
            content.append(t.image);
        }
        // The default state is restored before the next token is read.
        tokenManager.SwitchTo(STATE_DEFAULT);
        if (name.kind == SCRIPT) {
            tokens.add(new ScriptToken(attributes, content));
        } else if (name.kind == STYLE) {
            tokens.add(new StyleToken(attributes, content));
        } else {
            // SvgElement reads the whole markup from the svg-content attribute
            StringBuffer markup = new StringBuffer("<svg");
            for (int i = 0; i < attributes.size(); i++) {
                Attribute a = (Attribute) attributes.get(i);
                // For example, viewbox="0 0 10 10" and width=5 become <svg viewBox="0 0 10 10"
                // width="5">. viewBox gets its capital back because attribute names were
                // lowercased. A quote inside a value becomes &quot;, and a valueless attribute is
                // written as an empty string.
                markup.append(' ').append("viewbox".equals(a.name) ? "viewBox" : a.name).append("=\"")
                        .append(a.value == null ? "" : a.value.replace("\"", "&quot;")).append('"');
            }
            // The svg start tag itself carries the rebuilt markup, and no separate tokens are
            // added for the body.
            attributes.add(new Attribute("svg-content", markup.append('>').append(content).append("</svg>").toString()));
            tokens.add(tag);
        }
    }

    private void readEndTag(TokenList tokens) throws HtmlParseException {
        Token name = next();
        if (!isTagName(name)) {
            text(tokens, "</", name);
            return;
        }
        // The attributes of an end tag are read only to reach the tag's end, and are then dropped.
        readAttributes(new AttributeList());
        tokens.add(new EndTagToken(ElementType.forName(name.image.toLowerCase())));
    }

    /**
     * Reads name[=value] pairs up to the end of the tag and returns the token that ends it.
     */
    private Token readAttributes(AttributeList attributes) {
        while (true) {
            Token t = next();
            if (t.kind == ATTR_NAME) {
                String value = null;
                // If the token after a name is not '=', it is given back through pushedBack and
                // the attribute keeps a null value.
                Token eq = next();
                if (eq.kind == ATTR_EQ) {
                    Token v = next();
                    if (v.kind == ATTR_VALUE) {
                        value = ParsedDocument.stripQuotes(v.image);
                    } else if (v.kind == ATTR_ERROR && ">".equals(v.image)) {
                        // a=> : the '>' ends the tag
                        tokenManager.SwitchTo(STATE_DEFAULT);
                        // For example, <td nowrap=> gives nowrap the value "" and returns the '>'
                        // token. That token is neither TAG_END nor TAG_SLASHEND, so readStartTag
                        // adds even a script tag written this way as a plain start tag.
                        attributes.add(new Attribute(t.image.toLowerCase(), ""));
                        return v;
                    } else {
                        // '=' was followed by no usable value: the token is given back and value
                        // stays null.
                        pushedBack = v;
                    }
                } else {
                    pushedBack = eq;
                }
                attributes.add(new Attribute(t.image.toLowerCase(), value));
            } else if (t.kind == TAG_END || t.kind == TAG_SLASHEND || t.kind == EOF) {
                // EOF is both returned and pushed back, so parseDocument sees it on its next read
                // and finishes.
                if (t.kind == EOF) {
                    pushedBack = t;
                }
                return t;
            }
            // other kinds are stray characters inside the tag: skipped
        }
    }

    private static boolean isTagName(Token t) {
        return t.kind == TAG_ID || t.kind == SCRIPT || t.kind == STYLE || t.kind == SVG;
    }

    /**
     * A '&lt;' that starts no tag is text.
     */
    private void text(TokenList tokens, String lt, Token t) {
        // At EOF, the lone '<' or '</' becomes text and EOF is pushed back for parseDocument.
        // Otherwise '<' and the following token's image are decoded together as one text token.
        if (t.kind == EOF) {
            pushedBack = t;
            tokens.add(new TextToken(lt));
        } else {
            tokens.add(new TextToken(ParsedDocument.decodeEntities(lt + t.image)));
        }
    }

    private void checkCharset(StartTagToken meta) throws HtmlParseException {
        String charset = meta.getAttribute("charset");
        String content = meta.getAttribute("content");
        // For example, http-equiv="Content-Type" with content="text/html; charset=ISO-8859-1"
        // gives ISO-8859-1. A charset attribute, when present, takes precedence.
        if (charset == null && "content-type".equalsIgnoreCase(meta.getAttribute("http-equiv")) && content != null) {
            int pos = content.toLowerCase().indexOf("charset=");
            if (pos >= 0) {
                charset = content.substring(pos + "charset=".length()).trim();
            }
        }
        // No check is made when told to ignore the charset, when none is declared, or when the
        // reader's encoding is not known.
        if (ignoreCharset || charset == null || charset.length() == 0 || encoding == null) {
            return;
        }
        try {
            // Charset.forName resolves aliases, so utf8 and UTF-8 count as equal. An unknown or
            // illegal name throws an IllegalArgumentException subtype, which is caught below.
            if (!Charset.forName(charset).equals(Charset.forName(encoding))) {
                throw new HtmlParseException("ENCODING_CHANGE: " + charset);
            }
        } catch (IllegalArgumentException e) {
            // an unknown charset name: keep reading as is
        }
    }

    private Token next() {
        if (pushedBack != null) {
            Token t = pushedBack;
            pushedBack = null;
            return t;
        }
        // Tokens are fetched lazily and linked into the chain, so each one is taken from the token
        // manager once.
        if (token.next == null) {
            token.next = tokenManager.getNextToken();
        }
        token = token.next;
        return token;
    }
}
