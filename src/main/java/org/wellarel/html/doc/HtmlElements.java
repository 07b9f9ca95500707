/*
 * Creates one shared ElementType instance for each supported HTML tag and for a set of pd4ml-
 * extension tags. Each instance is built from a tag-name string and six integer flags whose
 * meaning is defined in ElementType. A static block then registers the instances in the public
 * tagsByName HashMap, keyed by each instance's toString() result. The extension types also get
 * dotted pd4ml: keys that map to the same objects. Several constants near the end are second names
 * for existing instances rather than new types. Because every constant is created once during
 * class initialisation and then shared, references taken from the fields and from the map can be
 * compared by identity.
 */
package org.wellarel.html.doc;

import java.util.HashMap;
import org.wellarel.html.doc.css.ElementStyle;

/**
 * Only static members are declared here, so the class is used through its constants and tagsByName
 * rather than through instances. ElementType is used without an import, so the name resolves
 * either to a type in this package or to a member type inherited from ElementStyle; moving either
 * class changes how it is found.
 */
public class HtmlElements extends ElementStyle {

	// ------------------ Head -----------------

    /**
     * <html> ... </html>
     */
    public static final ElementType HTML =
        new ElementType("html", 1, 0, 0, 0, 0, 0);

    /**
     * <title>the title </title>
     */
    public static final ElementType TITLE =
        new ElementType("title", 1, 0, 0, 1, 0, 1);

    /**
     * <isindex>
     */
    public static final ElementType ISINDEX =
        new ElementType("isindex", 0, 0, 1, 1, 0, 0);

    /**
     * <meta>
     */
    public static final ElementType META =
        new ElementType("meta", 0, 0, 1, 1, 0, 0);

    /**
     * <link>
     */
    public static final ElementType LINK =
        new ElementType("link", 0, 0, 1, 1, 0, 0);

    /**
     * <base>
     */
    public static final ElementType BASE =
        new ElementType("base", 0, 0, 1, 1, 0, 0);

    /**
     * <script>
     */
    public static final ElementType SCRIPT =
        new ElementType("script", 0, 0, 0, 1, 0, 0);

    /**
     * <style>
     */
    public static final ElementType STYLE =
        new ElementType("style", 0, 0, 0, 1, 0, 0);

    // ----- Headings -----

    /**
     * <h1> heading </h1>
     */
    public static final ElementType H1 =
        new ElementType("h1", 1, 0, 0, 0, 0, 0);

    /**
     * <h2> heading </h2>
     */
    public static final ElementType H2 =
        new ElementType("h2", 1, 0, 0, 0, 0, 0);

    /**
     * <h3> heading </h3>
     */
    public static final ElementType H3 =
        new ElementType("h3", 1, 0, 0, 0, 0, 0);

    /**
     * <h4> heading </h4>
     */
    public static final ElementType H4 =
        new ElementType("h4", 1, 0, 0, 0, 0, 0);
    
    /**
     * <h5> heading </h5>
     */
    
    public static final ElementType H5 =
        new ElementType("h5", 1, 0, 0, 0, 0, 0);
    /**
     * <h6> heading </h6>
     */
    public static final ElementType H6 =
        new ElementType("h6", 1, 0, 0, 0, 0, 0);
    
    

    // ----- Lists -----

    /**
     * <ul><li>item</li></ul>
     */
    public static final ElementType UL =
        new ElementType("ul", 1, 0, 0, 0, 0, 0);

    /**
     * <ol><li>item</li></ol>
     */
    public static final ElementType OL =
        new ElementType("ol", 1, 0, 0, 0, 0, 0);

    /**
     * <dir><li>item</li></dir>
     */
    public static final ElementType DIR =
        new ElementType("dir", 1, 0, 0, 0, 0, 0);

    /**
     * <menu><li>item</li></menu>
     */
    public static final ElementType MENU =
        new ElementType("menu", 1, 0, 0, 0, 0, 0);

    /**
     * <ul><li>item</li></ul>
     * <ol><li>item</li></ol>
     * <dir><li>item</li></dir>
     * <menu><li>item</li></menu>
     */
    public static final ElementType LI =
        new ElementType("li", 1, 0, 0, 0, 0, 0);

    /**
     * <dl><dt><dd> </dd></dt></dl>
     */
    public static final ElementType DL =
        new ElementType("dl", 1, 0, 0, 0, 0, 0);

    /**
     * <dl><dt><dd> </dd></dt></dl>
     */
    public static final ElementType DT =
        new ElementType("dt", 1, 0, 0, 0, 0, 0);

    /**
     * <dl><dt><dd> </dd></dt></dl>
     */
    public static final ElementType DD =
        new ElementType("dd", 1, 0, 0, 0, 0, 0);

    

    // ----- Body Text -----

    public static final ElementType P =
        new ElementType("p", 1, 0, 0, 0, 1, 0);

    /**
     * <pre> a = 1; </pre>
     */
    public static final ElementType PRE =
        new ElementType("pre", 1, 0, 0, 0, 1, 0);

    /**
     * <xmp> a = 1 </xmp>
     */
    public static final ElementType XMP =
        new ElementType("xmp", 1, 0, 0, 0, 1, 0);

    /**
     * <blockquote> a = 1 </blockquote>
     */
    public static final ElementType BLOCKQUOTE =
        new ElementType("blockquote", 1, 0, 0, 0, 1, 0);

    /**
     * <address> a = 1 </address>
     */
    public static final ElementType ADDRESS =
        new ElementType("address", 0, 1, 0, 0, 1, 0);

    /**
     * <div> a = 1 </div>
     */
    public static final ElementType DIV =
        new ElementType("div", 1, 0, 0, 0, 1, 0);
            
    /**
     * <section> a = 1 </section>
     */
    public static final ElementType SECTION =
            new ElementType("section", 1, 0, 0, 0, 1, 0);
    
    /**
     * <article> a = 1 </article>
     */
    public static final ElementType ARTICLE =
                new ElementType("article", 1, 0, 0, 0, 1, 0);
            
    /**
     * <aside> a = 1 </aside>
     */
    public static final ElementType ASIDE =
                new ElementType("aside", 1, 0, 0, 0, 1, 0);
    
    
    /**
     * <hgroup> a = 1 </hgroup>
     */
    public static final ElementType HGROUP =
                new ElementType("hgroup", 1, 0, 0, 0, 1, 0);
    
    /**
     * <header> a = 1 </header>
     */
    public static final ElementType HEADER =
                new ElementType("header", 1, 0, 0, 0, 1, 0);
    
    /**
     * <footer> a = 1 </footer>
     */
    public static final ElementType FOOTER =
                new ElementType("footer", 1, 0, 0, 0, 1, 0);
    
    /**
     * <nav> a = 1 </nav>
     */
    public static final ElementType NAV =
                new ElementType("nav", 1, 0, 0, 0, 1, 0);


        
    /**
     * <figure> a = 1 </figure>
     */
    public static final ElementType FIGURE =
                new ElementType("figure", 0, 1, 0, 0, 1, 0);
    
    /**
     * <figcaption> a = 1 </figcaption>
     */
    public static final ElementType FIGCAPTION =
                new ElementType("figcaption", 0, 1, 0, 0, 1, 0);


    /**
     * <video> 
     */
    public static final ElementType VIDEO =
            new ElementType("video", 0, 0, 1, 0, 0, 0);
    
    /**
     * <audio> 
     */
    public static final ElementType AUDIO =
            new ElementType("audio", 0, 0, 1, 0, 0, 0);
    
    
        /**
     * <mark> a = 1 </mark>
     */
    public static final ElementType MARK =
                new ElementType("mark", 0, 1, 0, 0, 1, 0);
    
        /**
     * <progress> a = 1 </progress>
     */
    public static final ElementType PROGRESS =
                new ElementType("progress", 0, 1, 0, 0, 1, 0);
    

        /**
     * <meter> a = 1 </meter>
     */
    public static final ElementType METER =
                new ElementType("meter", 0, 1, 0, 0, 1, 0);
    
    
    /**
     * <time> a = 1 </time>
     */
    public static final ElementType TIME =
                new ElementType("time", 0, 1, 0, 0, 1, 0);
    
    /**
     * <output>  </output>
     */
    public static final ElementType OUTPUT =
                new ElementType("output", 0, 0, 1, 0, 1, 0);

    /**
     * <ruby> a = 1 </ruby>
     */
    public static final ElementType RUBY =
                new ElementType("ruby", 0, 1, 0, 0, 1, 0);


    /**
     * <wbr>  means word break
     */
    public static final ElementType WBR =
            new ElementType("wbr", 0, 0, 1, 0, 0, 0);

    
    /**
     * <canvas> a = 1 </canvas>
     */
    public static final ElementType CANVAS =
            new ElementType("canvas", 1, 0, 0, 0, 0, 0);
    
    
    /**
     * <command> a = 1 </command>
     */
    public static final ElementType COMMAND =
            new ElementType("command", 0, 1, 0, 0, 1, 0);

    
    /**
     * <details></details>
     */
    public static final ElementType DETAILS =
                new ElementType("details", 0, 1, 0, 0, 1, 0);


    /**
     * <center> a = 1 </center>
     */
    public static final ElementType CENTER =
        new ElementType("center", 1, 0, 0, 0, 1, 0);



    // ----- Text Markup -----
    // Physical markup
    // <b><big><i><s><small><sub><sup><tt><u>
    // <font>
    //
    // Intermediate markup
    // <basefont>

    /**
     * <em> some text </em>
     */
    public static final ElementType EM =
        new ElementType("em", 0, 1, 0, 0, 0, 0);

    /**
     * <strong> some text </strong>
     */
    public static final ElementType STRONG =
        new ElementType("strong", 0, 1, 0, 0, 0, 0);

    /**
     * <dfn> some text </dfn>
     */
    public static final ElementType DFN =
        new ElementType("dfn", 0, 1, 0, 0, 0, 0);

    /**
     * <code> a = 1 </code>
     */
    public static final ElementType CODE =
        new ElementType("code", 0, 1, 0, 0, 0, 0);

    /**
     * <samp> a = 1 </samp>
     */
    public static final ElementType SAMP =
        new ElementType("samp", 0, 1, 0, 0, 0, 0);

    /**
     * <kbd> a = 1 </kbd>
     */
    public static final ElementType KBD =
        new ElementType("kbd", 0, 1, 0, 0, 0, 0);

    /**
     * <var> a = 1 </var>
     */
    public static final ElementType VAR =
        new ElementType("var", 0, 1, 0, 0, 0, 0);

    /**
     * <cite> a = 1 </cite>
     */
    public static final ElementType CITE =
        new ElementType("cite", 0, 1, 0, 0, 0, 0);

    /**
     * <tt> a = 1 </tt>
     */
    public static final ElementType TT =
        new ElementType("tt", 0, 1, 0, 0, 0, 0);

    /**
     * <i> a = 1 </i>
     */
    public static final ElementType I =
        new ElementType("i", 0, 1, 0, 0, 0, 0);

    /**
     * <b> a = 1 </b>
     */
    public static final ElementType B =
        new ElementType("b", 0, 1, 0, 0, 0, 0);

    /**
     * <u> a = 1 </u>
     */
    public static final ElementType U =
        new ElementType("u", 0, 1, 0, 0, 0, 0);


    /**
     * <ins> insert </ins>
     */
    public static final ElementType INS =
        new ElementType("ins", 0, 1, 0, 0, 0, 0);

    /**
     * <strike> strike </strike>
     */
    public static final ElementType STRIKE =
        new ElementType("strike", 0, 1, 0, 0, 0, 0);

    /**
     * <s> strike </s>
     */
    public static final ElementType S =
        new ElementType("s", 0, 1, 0, 0, 0, 0);

    /**
     * <del> delete </del>
     */
    public static final ElementType DEL =
        new ElementType("del", 0, 1, 0, 0, 0, 0);

    /**
     * <big> big </big>
     */
    public static final ElementType BIG =
        new ElementType("big", 0, 1, 0, 0, 0, 0);

    /**
     * <small> small </small>
     */
    public static final ElementType SMALL =
        new ElementType("small", 0, 1, 0, 0, 0, 0);

    /**
     * <sub> sub </sub>
     */
    public static final ElementType SUB =
        new ElementType("sub", 0, 1, 0, 0, 0, 0);

    /**
     * <sup> sup </sup>
     */
    public static final ElementType SUP =
        new ElementType("sup", 0, 1, 0, 0, 0, 0);

    /**
     * <font> sup </font>
     */
    public static final ElementType FONT =
        new ElementType("font", 0, 1, 0, 0, 0, 0);
    
    /**
     * <body> some text </body>
     */
    public static final ElementType BODY =
        new ElementType("body", 1, 0, 0, 0, 0, 0);
    
    /**
     * <head> some text </head>
     */
    public static final ElementType HEAD =
        new ElementType("head", 1, 0, 0, 0, 0, 0);

    /**
     * <tbody> some text </tbody>
     */
    public static final ElementType TBODY =
        new ElementType("tbody", 0, 1, 0, 0, 0, 0);

    /**
     * <thead> some text </thead>
     */
    public static final ElementType THEAD =
        new ElementType("thead", 0, 1, 0, 0, 0, 0);

    /**
     * <nobr> no break </nobr>
     */
    public static final ElementType NOBR =
        new ElementType("nobr", 0, 1, 0, 0, 0, 0);

    /**
     * <abbr> some text </abbr>
     */
    public static final ElementType ABBR =
        new ElementType("abbr", 0, 1, 0, 0, 0, 0);

    /**
     * <acronym> some text </acronym>
     */
    public static final ElementType ACRONYM =
        new ElementType("acronym", 0, 1, 0, 0, 0, 0);


    // ----- Links -----

    /**
     * <a> some text </a>
     */
    public static final ElementType A =
        new ElementType("a", 0, 1, 0, 0, 0, 0);
    
    /**
     * <label> some text </label>
     */
    public static final ElementType LABEL =
        new ElementType("label", 0, 1, 0, 0, 0, 0);    

    // ----- Images, inserted objects, image maps -----

    /**
     * <basefont>
     */
    public static final ElementType BASEFONT =
        new ElementType("basefont", 0, 1, 1, 0, 0, 0);

    /**
     * <img>
     */
    public static final ElementType IMG =
        new ElementType("img", 0, 0, 1, 0, 0, 0);

    /**
     * <applet>
     */
    public static final ElementType APPLET =
        new ElementType("applet", 1, 0, 0, 0, 0, 0);

    /**
     * <param>
     */
    public static final ElementType PARAM =
        new ElementType("param", 1, 0, 1, 0, 0, 0);

    /**
     * <object>
     */
    public static final ElementType OBJECT =
        new ElementType("object", 1, 0, 0, 0, 0, 0);

    /**
     * <EMBED SRC="..." WIDTH="..." HEIGHT="...">
     */
    public static final ElementType EMBED =
        new ElementType("embed", 1, 0, 0, 0, 0, 0);

    /**
     * <svg> a = 1 </svg>
     */
    public static final ElementType SVG =
                new ElementType("svg", 0, 0, 1, 0, 0, 0);
    
    
    /**
     * <hr>
     */
    public static final ElementType HR =
        new ElementType("hr", 1, 0, 1, 0, 0, 0);

    /**
     * <br>
     */
    public static final ElementType BR =
        new ElementType("br", 0, 0, 1, 0, 0, 0);

    /**
     * <map><area /></map>
     */
    public static final ElementType MAP =
        new ElementType("map", 1, 0, 0, 0, 0, 0);

    /**
     * <area>
     */
    public static final ElementType AREA =
        new ElementType("area", 0, 0, 1, 0, 0, 0);


    // ----- Forms -----

    /**
     * <FORM><INPUT><SELECT><TEXTAREA><BUTTON></FORM>
     */
    public static final ElementType FORM =
        new ElementType("form", 0, 1, 0, 0, 0, 0);
    
    /**
     * <FIELDSET><INPUT><SELECT><TEXTAREA><LEGEND></FIELDSET>
     */
    public static final ElementType FIELDSET =
            new ElementType("fieldset", 1, 0, 0, 0, 1, 0);
    
    /**
     * <LEGEND> 
     */
    public static final ElementType LEGEND =
            new ElementType("legend", 1, 0, 0, 0, 1, 0);


    /**
     * INPUT has the same six flags as IMG, BR, AREA, COL, SPACER, WBR, VIDEO and AUDIO. Any code
     * that branches on those flags therefore treats an input field like those elements. Changing
     * one value here moves input alone into a different group.
     */
    public static final ElementType INPUT =
        new ElementType("input", 0, 0, 1, 0, 0, 0);

    /**
     * SELECT uses the flags 1,0,0,0,0,0, shared with TABLE, UL and the headings, while OPTION adds
     * a final 1. They are separate instances, so an identity check for one never matches the
     * other, even where their flags coincide.
     */
    public static final ElementType SELECT =
        new ElementType("select", 1, 0, 0, 0, 0, 0);

    /**
     * <select><option>
     */
    public static final ElementType OPTION =
        new ElementType("option", 1, 0, 0, 0, 0, 1);

    /**
     * TEXTAREA shares its 1,0,0,0,0,1 pattern only with OPTION. TITLE and PD4ML_TITLE also end in
     * 1 but differ in the fourth position, so code that tests just the last flag groups all four
     * together.
     */
    public static final ElementType TEXTAREA =
        new ElementType("textarea", 1, 0, 0, 0, 0, 1);

    /**
     * Of the input controls, BUTTON alone has the fifth flag set. It matches the 1,0,0,0,1,0
     * pattern of DIV, P, FIELDSET and LEGEND rather than that of INPUT, SELECT or TEXTAREA.
     */
    public static final ElementType BUTTON =
        new ElementType("button", 1, 0, 0, 0, 1, 0);


    // ----- Tables -----

    public static final ElementType TABLE =
        new ElementType("table", 1, 0, 0, 0, 0, 0);

    /**
     * CAPTION, TR, TH and TD all use 1,0,0,0,0,0 like TABLE, whereas TBODY, THEAD and TFOOT use
     * 0,1,0,0,0,0. A change meant for every table part has to touch both groups.
     */
    public static final ElementType CAPTION =
        new ElementType("caption", 1, 0, 0, 0, 0, 0);

    public static final ElementType TR =
        new ElementType("tr", 1, 0, 0, 0, 0, 0);

    /**
     * TH and TD are distinct instances with identical flags. Code that must tell a header cell
     * from a data cell has to compare the instance, not the flags.
     */
    public static final ElementType TH =
        new ElementType("th", 1, 0, 0, 0, 0, 0);

    public static final ElementType TD =
        new ElementType("td", 1, 0, 0, 0, 0, 0);

    /**
     * COL takes the 0,0,1,0,0,0 pattern of IMG and BR, not the pattern shared by the other table
     * parts.
     */
    public static final ElementType COL =
        new ElementType("col", 0, 0, 1, 0, 0, 0);

    /**
     * <p-implied>
     */
    public static final ElementType P_IMPLIED =
        new ElementType("p-implied", 0, 0, 0, 0, 0, 0);

    /**
     * SPAN matches the 0,1,0,0,0,0 pattern of EM, B, A and the other text markup, not DIV's
     * 1,0,0,0,1,0.
     */
    public static final ElementType SPAN =
        new ElementType("span", 0, 1, 0, 0, 0, 0);
    
    /**
     * NOSCRIPT and NOFRAMES are declared side by side but differ. NOSCRIPT uses 0,1,0,0,0,0 and
     * NOFRAMES uses 1,0,0,0,0,0, so they fall into different flag groups.
     */
    public static final ElementType NOSCRIPT =
    new ElementType("noscript", 0, 1, 0, 0, 0, 0);
    //
    public static final ElementType NOFRAMES =
    new ElementType("noframes", 1, 0, 0, 0, 0, 0);

    // <spacer>
    public static final ElementType SPACER = new ElementType("spacer", 0, 0, 1, 0, 0, 0);

    /**
     * <pd4content>
     */
    public static final ElementType PD4CONTENT =
        new ElementType("pd4content", 0, 0, 0, 0, 0, 0);

    /**
     * <pd4ml-page-break>  extension tag
     */
    public static final ElementType PD4ML_PAGE_BREAK =
        new ElementType("pd4ml-page-break", 0, 0, 1, 0, 0, 0);

    /**
     * <pd4ml-toc>  extension tag
     */
    public static final ElementType PD4ML_TOC =
        new ElementType("pd4ml-toc", 0, 0, 1, 0, 0, 0);

    /**
     * Shares the 1,0,0,0,0,0 flags with PD4ML_PAGE_HEADER, PD4ML_PAGE_FOOTER, PD4ML_FOOTNOTE and
     * PD4ML_FOOTNOTE_CAPTION, and differs from them only by instance.
     */
    public static final ElementType PD4ML_ATTACHMENT =
        new ElementType("pd4ml-attachment", 1, 0, 0, 0, 0, 0);

    /**
     * Unlike most extension tags, PD4ML_DOTS gets no dotted pd4ml: alias in tagsByName. It is
     * found only under its toString() key.
     */
    public static final ElementType PD4ML_DOTS = new ElementType("pd4ml-dots", 0, 0, 1, 0, 0, 0);

    /**
     * The header and footer types take identical flags and are told apart only by reference. Each
     * also gets a dotted alias in the static block.
     */
    public static final ElementType PD4ML_PAGE_HEADER =
        new ElementType("pd4ml-page-header", 1, 0, 0, 0, 0, 0);

    public static final ElementType PD4ML_PAGE_FOOTER =
        new ElementType("pd4ml-page-footer", 1, 0, 0, 0, 0, 0);

    /**
     * PD4ML_TITLE repeats TITLE's flags exactly. Flag-based handling treats both alike, while
     * reference checks still distinguish them.
     */
    public static final ElementType PD4ML_TITLE = 
            new ElementType("pd4ml-title", 1, 0, 0, 1, 0, 1);

    /**
     * Also reachable as FOOTNOTE_SUP, which is this same instance rather than a separate type.
     */
    public static final ElementType PD4ML_FOOTNOTE =
            new ElementType("pd4ml-footnote", 1, 0, 0, 0, 0, 0);

    /**
     * The reference marker uses the 0,1,0,0,0,0 text-markup pattern, while the footnote body and
     * caption use 1,0,0,0,0,0.
     */
    public static final ElementType PD4ML_FOOTNOTE_REF =
            new ElementType("pd4ml-footnote-ref", 0, 1, 0, 0, 0, 0);

    public static final ElementType PD4ML_FOOTNOTE_CAPTION =
            new ElementType("pd4ml-footnote-caption", 1, 0, 0, 0, 0, 0);


    // layout box 
    public static final ElementType PD4ML_LAYOUTBOX =
            new ElementType("pd4ml-layoutbox", 1, 0, 0, 0, 1, 0);

    // include 
    public static final ElementType PD4ML_INCLUDE =
            new ElementType("pd4ml-include", 1, 0, 0, 0, 1, 0);

    // <emptyblock> block is like div
    public static final ElementType EMPTYBLOCK =
        new ElementType("emptyblock", 1, 0, 0, 0, 1, 0);

    /**
     * <tfoot>; same flags as tbody and thead.
     */
    public static final ElementType TFOOT =
        new ElementType("tfoot", 0, 1, 0, 0, 0, 0);

    // names the code also uses for the types above
    public static final ElementType PD4ML_CONTENT = PD4CONTENT;
    /**
     * Each of these four fields is assigned an existing instance, so PD4ML_ANCHOR == A holds and
     * an identity test against either name matches the same element. They add no entries of their
     * own to tagsByName.
     */
    public static final ElementType PD4ML_ANCHOR = A;
    /**
     * FOOTNOTE_SUP points at PD4ML_FOOTNOTE, not at SUP. It therefore carries the footnote flags
     * 1,0,0,0,0,0 rather than SUP's 0,1,0,0,0,0.
     */
    public static final ElementType FOOTNOTE_SUP = PD4ML_FOOTNOTE;
    /**
     * DISP_TABLE is TABLE itself, so any change to TABLE's constructor arguments applies to it as
     * well.
     */
    public static final ElementType DISP_TABLE = TABLE;
    
    // tag name (and pd4ml: alias) to element type
    public static HashMap tagsByName = new HashMap();

    static {
        
    	// This block runs after every field initializer above it, because Java initialises static
    	// fields and static blocks in textual order. A constant declared below the block would
    	// still be null here, and its toString() call would throw during class loading.
    	// HashMap.put replaces any earlier value stored under an equal key. If two types ever
    	// returned the same toString(), only the later one would stay registered.
    	tagsByName.put(HTML.toString(), HTML);
        tagsByName.put(TITLE.toString(), TITLE);
        // ISINDEX, META, LINK and BASE share 0,0,1,1,0,0, and SCRIPT and STYLE drop the third
        // flag. Among these head tags, TITLE alone sets both the first and the last flag.
        tagsByName.put(ISINDEX.toString(), ISINDEX);
        tagsByName.put(META.toString(), META);
        tagsByName.put(LINK.toString(), LINK);
        tagsByName.put(BASE.toString(), BASE);
        tagsByName.put(SCRIPT.toString(), SCRIPT);
        tagsByName.put(STYLE.toString(), STYLE);
    	
    	
        // A get with a key that has no entry returns null, as HashMap does for absent keys, so a
        // tag name not registered here yields no type.
        tagsByName.put(H1.toString(), H1);
        tagsByName.put(H2.toString(), H2);
        tagsByName.put(H3.toString(), H3);
        tagsByName.put(H4.toString(), H4);
        tagsByName.put(H5.toString(), H5);
        tagsByName.put(H6.toString(), H6);
        tagsByName.put(UL.toString(), UL);
        tagsByName.put(OL.toString(), OL);
        tagsByName.put(DIR.toString(), DIR);
        tagsByName.put(MENU.toString(), MENU);
        tagsByName.put(LI.toString(), LI);
        tagsByName.put(DL.toString(), DL);
        tagsByName.put(DT.toString(), DT);
        tagsByName.put(DD.toString(), DD);

        tagsByName.put(P.toString(), P);
        tagsByName.put(PRE.toString(), PRE);
        tagsByName.put(XMP.toString(), XMP);
        tagsByName.put(BLOCKQUOTE.toString(), BLOCKQUOTE);
        // ADDRESS is 0,1,0,0,1,0, unlike the 1,0,0,0,1,0 pattern of its neighbours P, PRE, XMP,
        // BLOCKQUOTE and DIV.
        tagsByName.put(ADDRESS.toString(), ADDRESS);
        tagsByName.put(DIV.toString(), DIV);
       
        tagsByName.put(CENTER.toString(), CENTER);

        // Keys are Strings compared with equals, so lookups are case-sensitive. A name finds this
        // entry only if it matches the exact case of the registered key.
        tagsByName.put(EM.toString(), EM);
        tagsByName.put(STRONG.toString(), STRONG);
        tagsByName.put(DFN.toString(), DFN);
        tagsByName.put(CODE.toString(), CODE);
        tagsByName.put(SAMP.toString(), SAMP);
        tagsByName.put(KBD.toString(), KBD);
        tagsByName.put(VAR.toString(), VAR);
        tagsByName.put(CITE.toString(), CITE);
        tagsByName.put(TT.toString(), TT);
        tagsByName.put(I.toString(), I);
        tagsByName.put(B.toString(), B);
        tagsByName.put(U.toString(), U);

        tagsByName.put(INS.toString(), INS);
        tagsByName.put(STRIKE.toString(), STRIKE);
        tagsByName.put(S.toString(), S);
        tagsByName.put(DEL.toString(), DEL);
        tagsByName.put(BIG.toString(), BIG);
        tagsByName.put(SMALL.toString(), SMALL);
        tagsByName.put(SUB.toString(), SUB);
        tagsByName.put(SUP.toString(), SUP);
        
        tagsByName.put(FONT.toString(), FONT);        
        // A is registered once. PD4ML_ANCHOR is the same instance, so it needs no entry of its own
        // and gets none.
        tagsByName.put(A.toString(), A);
        
        // BASEFONT is the only type with both the second and third flags set (0,1,1,0,0,0).
        tagsByName.put(BASEFONT.toString(), BASEFONT);
        tagsByName.put(IMG.toString(), IMG);
        tagsByName.put(APPLET.toString(), APPLET);
        // PARAM and HR share 1,0,1,0,0,0 and are the only types that set the first and third flags
        // together.
        tagsByName.put(PARAM.toString(), PARAM);
        tagsByName.put(OBJECT.toString(), OBJECT);
        tagsByName.put(EMBED.toString(), EMBED);
        tagsByName.put(HR.toString(), HR);
        tagsByName.put(BR.toString(), BR);
        tagsByName.put(MAP.toString(), MAP);
        tagsByName.put(AREA.toString(), AREA);

        tagsByName.put(FORM.toString(), FORM);
        tagsByName.put(FIELDSET.toString(), FIELDSET);
        tagsByName.put(LEGEND.toString(), LEGEND);
        
        tagsByName.put(INPUT.toString(), INPUT);
        tagsByName.put(SELECT.toString(), SELECT);
        tagsByName.put(OPTION.toString(), OPTION);
        tagsByName.put(TEXTAREA.toString(), TEXTAREA);
        tagsByName.put(BUTTON.toString(), BUTTON);
        
        tagsByName.put(TABLE.toString(), TABLE);
        tagsByName.put(CAPTION.toString(), CAPTION);
        tagsByName.put(TR.toString(), TR);
        tagsByName.put(TH.toString(), TH);
        tagsByName.put(TD.toString(), TD);
        tagsByName.put(COL.toString(), COL);
        // P_IMPLIED has an entry like any other tag, so a lookup under its key yields this
        // instance. It shares its flags with PD4CONTENT.
        tagsByName.put(P_IMPLIED.toString(), P_IMPLIED);
        tagsByName.put(SPAN.toString(), SPAN);
        tagsByName.put(TBODY.toString(), TBODY);
        tagsByName.put(THEAD.toString(), THEAD);
        // TFOOT is declared near the end of the constants but registered here beside TBODY and
        // THEAD. Registration order makes no difference to HashMap lookups; only the key does.
        tagsByName.put(TFOOT.toString(), TFOOT);
        tagsByName.put(BODY.toString(), BODY);
        tagsByName.put(HEAD.toString(), HEAD);
        tagsByName.put(NOSCRIPT.toString(), NOSCRIPT);
        tagsByName.put(NOFRAMES.toString(), NOFRAMES);
        tagsByName.put(SPACER.toString(), SPACER);
        // PD4CONTENT is registered only under its toString() key. PD4ML_CONTENT refers to this
        // same instance.
        tagsByName.put(PD4CONTENT.toString(), PD4CONTENT);
        tagsByName.put(PD4ML_PAGE_BREAK.toString(), PD4ML_PAGE_BREAK);
        // From here on, most extension types are registered twice: once under toString() and once
        // under a dotted pd4ml: key. Both entries hold the same object, so get("pd4ml:page.break")
        // == PD4ML_PAGE_BREAK holds and either spelling returns an identical reference.
        tagsByName.put("pd4ml:page.break", PD4ML_PAGE_BREAK);
        tagsByName.put(PD4ML_PAGE_HEADER.toString(), PD4ML_PAGE_HEADER);
        tagsByName.put("pd4ml:page.header", PD4ML_PAGE_HEADER);
        tagsByName.put(PD4ML_PAGE_FOOTER.toString(), PD4ML_PAGE_FOOTER);
        tagsByName.put("pd4ml:page.footer", PD4ML_PAGE_FOOTER);
        
        // Each alias put follows the put for its type's toString() key. If an alias ever equalled
        // that key, the second put would overwrite the entry with the same instance, so no mapping
        // would be lost.
        tagsByName.put(PD4ML_ATTACHMENT.toString(), PD4ML_ATTACHMENT);
        tagsByName.put("pd4ml:attachment", PD4ML_ATTACHMENT);
        tagsByName.put(PD4ML_FOOTNOTE.toString(), PD4ML_FOOTNOTE);
        tagsByName.put("pd4ml:footnote", PD4ML_FOOTNOTE);
        tagsByName.put(PD4ML_FOOTNOTE_REF.toString(), PD4ML_FOOTNOTE_REF);
        tagsByName.put("pd4ml:footnote.ref", PD4ML_FOOTNOTE_REF);
        tagsByName.put(PD4ML_FOOTNOTE_CAPTION.toString(), PD4ML_FOOTNOTE_CAPTION);
        tagsByName.put("pd4ml:footnote.caption", PD4ML_FOOTNOTE_CAPTION);
        tagsByName.put(PD4ML_INCLUDE.toString(), PD4ML_INCLUDE);
        tagsByName.put("pd4ml:include", PD4ML_INCLUDE);
        tagsByName.put(PD4ML_LAYOUTBOX.toString(), PD4ML_LAYOUTBOX);
        tagsByName.put("pd4ml:layoutbox", PD4ML_LAYOUTBOX);
        
        tagsByName.put(ACRONYM.toString(), ACRONYM);
        tagsByName.put(ABBR.toString(), ABBR);
        tagsByName.put(LABEL.toString(), LABEL);
        tagsByName.put(NOBR.toString(), NOBR);
        
        tagsByName.put(PD4ML_DOTS.toString(), PD4ML_DOTS);
        tagsByName.put(PD4ML_TOC.toString(), PD4ML_TOC);
        tagsByName.put("pd4ml:toc", PD4ML_TOC);
        tagsByName.put(PD4ML_TITLE.toString(), PD4ML_TITLE);
        tagsByName.put("pd4ml:title", PD4ML_TITLE);
        
        
        // SECTION, ARTICLE, ASIDE, HGROUP, HEADER, FOOTER and NAV share DIV's 1,0,0,0,1,0 flags.
        // FIGURE and FIGCAPTION, registered next, use 0,1,0,0,1,0.
        tagsByName.put(SECTION.toString(), SECTION);
        tagsByName.put(ARTICLE.toString(), ARTICLE);
        tagsByName.put(ASIDE.toString(), ASIDE);
        tagsByName.put(HGROUP.toString(), HGROUP);
        tagsByName.put(HEADER.toString(), HEADER);
        tagsByName.put(FOOTER.toString(), FOOTER);
        tagsByName.put(NAV.toString(), NAV);
        tagsByName.put(FIGURE.toString(), FIGURE);
        tagsByName.put(FIGCAPTION.toString(), FIGCAPTION);
        // VIDEO and AUDIO use 0,0,1,0,0,0 like IMG, not the 1,0,0,0,0,0 pattern of OBJECT or
        // EMBED.
        tagsByName.put(VIDEO.toString(), VIDEO);
        tagsByName.put(AUDIO.toString(), AUDIO);
        tagsByName.put(MARK.toString(), MARK);
        tagsByName.put(PROGRESS.toString(), PROGRESS);
        tagsByName.put(METER.toString(), METER);
        tagsByName.put(TIME.toString(), TIME);
        
        // RUBY, COMMAND and DETAILS share 0,1,0,0,1,0 with MARK, PROGRESS, METER and TIME. WBR
        // uses the IMG pattern and CANVAS uses the TABLE pattern.
        tagsByName.put(RUBY.toString(), RUBY);
        tagsByName.put(WBR.toString(), WBR);
        tagsByName.put(CANVAS.toString(), CANVAS);
        tagsByName.put(COMMAND.toString(), COMMAND);
        tagsByName.put(DETAILS.toString(), DETAILS);
        
        // OUTPUT is built with 0,0,1,0,1,0, a pattern no other type in this class uses.
        tagsByName.put(OUTPUT.toString(), OUTPUT);
        // SVG is declared beside OBJECT and EMBED, which use 1,0,0,0,0,0, yet it takes the IMG
        // pattern 0,0,1,0,0,0.
        tagsByName.put(SVG.toString(), SVG);
    }
    
    
    
}
