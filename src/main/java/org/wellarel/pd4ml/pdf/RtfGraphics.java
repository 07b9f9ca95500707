/*
 * Turns the calls a layout engine makes while painting into an RTF document printed to an output
 * stream. Work runs in two phases set by beginPhase: in phase 1 registerColor and
 * defineListTemplate fill the color table and list templates (setFont and setFallbackFont fill the
 * font table whenever called), while writeText, writeRaw and writeControl drop their output;
 * beginPhase(2) prints the header, page setup and those tables, and from then on text and control
 * words go to the pending buffer or, while a table is open, to the current RtfTable's buffer.
 * Nested tables wait on tableStack; when the outermost table ends its buffer is copied into
 * pending, and flushBuffer moves pending to the stream. dispose closes the document group and the
 * stream. Many Graphics2D drawing methods only call trace, whose body is empty.
 */
package org.wellarel.pd4ml.pdf;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.html.doc.view.BmpEncoder;

/**
 * RTF export graphics.
 */
public class RtfGraphics extends Graphics2D implements RtfSink, RtfOptions {

    /**
     * Number of layout units that fill the content width: scale divides the content width in twips
     * by it.
     */
    private int dpi;
    private Dimension pageSize;
    private Insets margins;
    /**
     * Content width in twips: page width minus left and right margins, times 20 twips per page
     * unit.
     */
    private int pageWidthTwips;
    /**
     * Twips per layout unit, applied to every size taken from the layout (spacing, indents, cells,
     * pictures, fonts, extra margins). Example: a 612-wide page with margins of 72 gives 20 × 468
     * = 9360 twips; with dpi 800 scale is 11.7, so a 10-unit gap becomes (int)(117 + 0.5) = 117
     * twips.
     */
    private double scale;

    private int lastFontIndex = -1;
    private int paragraphCount = 0;
    /**
     * RTF text collected outside tables; flushBuffer prints it and starts a new buffer.
     */
    private StringBuffer pending = new StringBuffer();
    private Color foreground = null;
    private Color background = null;
    /**
     * Last font whose control words were written; null forces the next setFont or setFallbackFont
     * to write them again, which is why closing a group resets it.
     */
    private Font currentFont = null;
    /**
     * Control words of the current font, copied into list templates and list markers so they use
     * the same font.
     */
    private String fontCode = "\\f1";
    /**
     * Last \cf word from setColor, repeated in list item paragraphs.
     */
    private String colorCode = "";
    private Rectangle clip;
    private String title;
    private String author;
    /**
     * Body of \colortbl: one "\redR\greenG\blueB;" entry per distinct color, in index order.
     */
    private String colorTable = "";
    /**
     * Maps Color.toString() to its 1-based color table index; index 0 is the empty default entry
     * that beginPhase prints before the first ";".
     */
    private HashMap colorIndex = new HashMap();
    /**
     * Body of \fonttbl, one "{\fN face;}" entry per distinct face name.
     */
    private String fontTable = "";
    /**
     * Maps a face name to its 1-based \f index.
     */
    private HashMap fontIndex = new HashMap();
    /**
     * The \list groups for \listtable, printed by beginPhase(2) together with listOverrides.
     */
    private String listTemplates = "";
    private String listOverrides = "";
    /**
     * Left indent in twips for list levels 0 to 8, 360 twips apart; writeListItem clamps the level
     * into this range.
     */
    private static final int[] indents = {720, 1080, 1440, 1800, 2160, 2520, 2880, 3240, 3600};
    /**
     * Maps a list's item code, as a string, to the template id assigned in phase 1; created on
     * first use.
     */
    private HashMap listLevelIds;
    private int listTemplateCounter = 0;
    /**
     * Table being written, or null; while set, text and control words go to its buffer instead of
     * pending.
     */
    private RtfTable table;
    /**
     * Enclosing tables of the current one, innermost on top; endNestedTable pops back to them.
     */
    private Stack tableStack = new Stack();
    /**
     * Checked by most writers, which return early when it is false.
     */
    private boolean enabled = true;
    /**
     * When true, the next writeText puts a space before its text so it is not read as part of the
     * control word written just before; every raw or control write sets it.
     */
    private boolean needsSpace = true;
    /**
     * True from beginParagraph or a new cell until text is written; together with afterParagraph
     * it makes writeText drop leading spaces and whitespace-only text.
     */
    private boolean atParagraphStart = true;
    /**
     * True after a paragraph or table has closed and before any text follows.
     */
    private boolean afterParagraph = false;
    /**
     * Adds \titlepg to the section so \headerf and \footerf groups apply to the first page.
     */
    private boolean titlePage;
    /**
     * Makes setMargins take effect only once.
     */
    private boolean boundsSet = false;
    /**
     * Extra margins in layout units, scaled to twips and added to the page margins in the header.
     */
    private int leftMarginPx = 0;
    private int topMarginPx = 0;
    private int rightMarginPx = 0;
    private int bottomMarginPx = 0;
    /**
     * Right-to-left output: adds \rtlpar, \rtlch and \rtlrow words to paragraphs, cells and rows.
     */
    public boolean rtl;
    private PrintStream out;
    /**
     * Set by setAlignment("justify") and cleared by closeParagraph; while set, newLine ends lines
     * with \par instead of \line.
     */
    private boolean justified;
    /**
     * 1 collects fonts, colors and lists; 2 writes the document. Most writers check for 2. It
     * starts at 0 until beginPhase is called.
     */
    private int phase;
    /**
     * Set on graphics made by create(), which share out with their creator; dispose then leaves
     * the stream open.
     */
    private boolean isClone = false;

    /**
     * Creates RtfGraphics.
     */
    public RtfGraphics(OutputStream os, int dpi,
                       Dimension pageSize, Insets margins,
                       boolean titlePage, boolean rtl) {

        this.dpi = dpi;
        this.pageSize = pageSize;
        this.margins = margins;
        this.titlePage = titlePage;
        this.rtl = rtl;

        // Example: width 612 with margins 72 and 72 gives 20 × 468 = 9360 twips.
        pageWidthTwips = 20 * (pageSize.width - margins.left - margins.right);
        // Math.max turns a dpi of 0 or below into 1 so the division cannot fail; the cast to
        // double keeps the fraction.
        scale = pageWidthTwips / (double) Math.max(1, dpi);
        // All output of this instance, and of its clones, goes through this stream.
        out = new PrintStream(os);
    }

    /**
     * Prints RTF header if necessary.
     */
    public void beginPhase(int phase) {
        this.phase = phase;
        // A null font makes the first font call in the new phase write its control words again,
        // since phase 1 calls wrote nothing.
        currentFont = null;
        // Only phase 2 prints the header; entering phase 1 just resets the font state.
        if (phase == 2) {
            // Title and author were escaped by their setters; a null field leaves its group out,
            // but setTitle(null) stores "" and so prints an empty group.
            String header = "{\\rtf1\n" + "{\\info"
                    + (title != null ? "\n{\\title " + title + "}" : "")
                    + (author != null ? "\n{\\author " + author + "}" : "")
                    + "\n}\n";

            // Sizes are in twips, 20 per page unit. Each margin is the page margin in twips plus
            // the extra margin from setMargins times scale, rounded: left 36, extra 10, scale 11.7
            // gives (int)(720 + 117 + 0.5) = 837. The same values go out as document (\margl) and
            // section (\marglsxn) margins.
            String headerEnd = (titlePage ? "\\titlepg\\sbkpage" : "")
                    + "\\pgwsxn" + (int) (pageSize.getWidth() * 20.0)
                    + "\\pghsxn" + (int) (pageSize.getHeight() * 20.0)
                    + "\\paperw" + (int) (pageSize.getWidth() * 20.0)
                    + "\\paperh" + (int) (pageSize.getHeight() * 20.0)
                    + "\\headery" + margins.top * 20
                    + "\\footery" + margins.bottom * 20
                    + "\\margl" + ((int) (margins.left * 20 + leftMarginPx * scale + 0.5))
                    + "\\margr" + ((int) (margins.right * 20 + rightMarginPx * scale + 0.5))
                    + "\\margt" + ((int) (margins.top * 20 + topMarginPx * scale + 0.5))
                    + "\\margb" + ((int) (margins.bottom * 20 + bottomMarginPx * scale + 0.5))
                    + "\\marglsxn" + ((int) (margins.left * 20 + leftMarginPx * scale + 0.5))
                    + "\\margrsxn" + ((int) (margins.right * 20 + rightMarginPx * scale + 0.5))
                    + "\\margtsxn" + ((int) (margins.top * 20 + topMarginPx * scale + 0.5))
                    + "\\margbsxn" + ((int) (margins.bottom * 20 + bottomMarginPx * scale + 0.5))
                    + "\\widowctrl\\f1\\i0\\b0\\fs16";

            // The "{\rtf1" group stays open; dispose writes its closing brace.
            out.print(header + headerEnd);

            // The font, color and list tables are printed only here, so entries must be registered
            // before beginPhase(2) to appear in them.
            if (!"".equals(fontTable)) {
                out.print("{\\fonttbl" + fontTable + "\n}\n");
            }
            if (!"".equals(colorTable)) {
                // The leading ";" is the empty entry 0, which is why colorIndex numbers colors
                // from 1.
                out.print("{\\colortbl;" + colorTable + "\n}\n");
            }
            out.print("{\\stylesheet{\\s17\\snext17 Text body;}}\n");
            // Both list tables are written only when at least one list template was defined.
            if (!"".equals(listTemplates)) {
                out.print("{\\*\\listtable" + listTemplates + "}\n");
                out.print("{\\listoverridetable" + listOverrides + "}\n");
            }
            // Prints whatever pending holds right after the header.
            flushBuffer();
        }
    }

    /**
     * Only the first call counts; later calls are ignored. beginPhase(2) reads the values, so they
     * must be set before it.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        if (!boundsSet) {
            leftMarginPx = left;
            topMarginPx = top;
            rightMarginPx = right;
            bottomMarginPx = bottom;
            boundsSet = true;
        }
    }

    /**
     * Opens a header group for all pages or, with firstPage, for the title page; the group stays
     * open until endHeader. Like every writeRaw call, this writes nothing outside phase 2.
     */
    public void beginHeader(boolean firstPage) {
        if (firstPage)
            writeRaw("\n{\\headerf\\pard");
        else
            writeRaw("\n{\\header\\pard");
    }

    public void endHeader() {
        writeRaw("}");
    }

    /**
     * Same as beginHeader but for the footer; endFooter closes the group.
     */
    public void beginFooter(boolean firstPage) {
        if (firstPage)
            writeRaw("\n{\\footerf\\pard");
        else
            writeRaw("\n{\\footer\\pard");
    }

    public void endFooter() {
        writeRaw("}");
    }

    /**
     * Only pending is printed; the content of an open table stays in its buffer until
     * endNestedTable copies the outermost table into pending.
     */
    public void flushBuffer() {
        out.print(pending.toString());
        out.flush();
        pending = new StringBuffer();
    }

    /**
     * Ignored outside phase 2 and for null or empty input.
     */
    public void writeText(String htmlText) {
        if (!(phase == 2 && enabled && htmlText != null && !htmlText.equals("")))
            return;

        String text = escapeRtf(htmlText);

        // Tested on the escaped text; trim treats every char up to the space char as whitespace.
        boolean emptyString = text.trim().equals("");

        // eat leading white space on first line
        if (!emptyString && (atParagraphStart || afterParagraph) && text.startsWith(" ")) {
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != ' ') {
                    text = text.substring(i);
                    break;
                }
            }
        }
        // Added before the blank check below, so a blank string at paragraph start is still
        // dropped.
        if (needsSpace) {
            text = " " + text;
        }
        // skip whitespace on new paragraph
        if (emptyString && (atParagraphStart || afterParagraph))
            return;

        // Inside a table the text counts as cell content, because writeContent sets hasContent.
        if (table != null)
            table.writeContent(text);
        else
            pending.append(text);

        // Any written text, even a blank one in mid-paragraph, ends the paragraph-start state.
        atParagraphStart = afterParagraph = needsSpace = false;
    }

    private String escapeRtf(String htmlText) {
        if (htmlText == null || htmlText.length() == 0)
            return "";
        StringBuffer str = new StringBuffer();

        for (int i = 0; i < htmlText.length(); i++) {
            char ch = htmlText.charAt(i);
            if (ch == '{' || ch == '}' || ch == '\\')
                str.append('\\').append(ch);
            else {
                if (ch <= 0x001F || ch >= 0x0080) {
                    if (ch != '\n') {
                        str.append("\\u").append((short) ch).append('?');
                        continue;
                    }
                }
                str.append(ch);
            }
        }

        // When "$[/]" is present, the tokens "$[/]", "$[<]" and "$[>]" are handed to
        // StringUtil.replace after escaping, to become a backslash, "{" and "}", so callers can
        // embed control words. A "$[<]" without any "$[/]" in the text is left as it is.
        if (htmlText.indexOf("$[/]") >= 0) {
            return StringUtil.replace(StringUtil.replace(StringUtil.replace(str.toString(), "$[/]", "\\"), "$[<]", "{"), "$[>]", "}");
        }
        return str.toString();
    }

    /**
     * Writes the RTF as given, with no escaping.
     */
    public void writeRaw(String text) {
        if (!(phase == 2 && enabled))
            return;
        // In a table this counts as cell content and, in a cell where a nested table began, first
        // replays the collected control words (see RtfTable.writeContent).
        if (table != null)
            table.writeContent(text);
        else
            pending.append(text);
        needsSpace = true;
    }

    /**
     * In a table, control words go through appendPending, so they do not mark the cell as having
     * content and isTableCellEmpty stays true.
     */
    public void writeControl(String text) {
        if (!(phase == 2 && enabled))
            return;
        if (table != null)
            table.appendPending(text);
        else
            pending.append(text);
        needsSpace = true;
    }

    private boolean isAtParagraphStart() {
        return atParagraphStart;
    }

    /**
     * Outside a table the answer is false.
     */
    public boolean isTableCellEmpty() {
        return table != null ? !table.hasContentFlag() : false;
    }

    /**
     * Deletes the last occurrence of text from the active buffer (the table's, if one is open)
     * when only whitespace follows it, and returns whether it did. Example: buffer "ab\par} \n"
     * with text "\par}" becomes "ab" and returns true; buffer "ab\par}x" stays as it is and
     * returns false. Trailing whitespace is removed along with the match.
     */
    public boolean removeTrailing(String text) {
        if (text == null || text.equals(""))
            return false;
        StringBuffer buffer = table != null ? table.buffer : pending;
        if (buffer.length() == 0)
            return false;
        int pos = buffer.lastIndexOf(text);
        if (pos < 0)
            return false;
        for (int i = pos + text.length(); i < buffer.length(); i++) {
            if (!Character.isWhitespace(buffer.charAt(i)))
                return false;
        }
        if (table != null)
            table.buffer.setLength(pos);
        else
            pending.setLength(pos);
        return true;
    }

    /**
     * JPEG placeholder implementation.
     */
    public void writePicture(int width, int height, String align) {

        // Width and height arrive in layout units; the picture goals are in twips.
        width = (int) (width * scale + 0.5);
        height = (int) (height * scale + 0.5);

        String alignStyle = "";
        if ("left".equals(align))
            alignStyle = "\\ql";
        else if ("right".equals(align))
            alignStyle = "\\qr";
        else if ("center".equals(align))
            alignStyle = "\\qc";

        // The \pard written after the picture resets paragraph state, so inside a table the
        // in-table words are added back.
        String tableWrap = "";
        if (table != null)
            tableWrap = "\\intbl\\itap" + table.getDepth();

        // A picture group with a \shppict variant and a \nonshppict fallback, both with fixed hex
        // data and a 26 × 26 size; only the goal size and the alignment change from call to call.
        String jpeg = "{{\\line" + alignStyle + "{\\*\\shppict"
                + "{\\pict{\\*\\picprop\\shplid1026}"
                + "\\picw26\\pich26"
                + "\\picwgoal" + width + "\\pichgoal" + height
                + "\\jpegblip\n"
                + "ffd8ffe000104a46494600010200006400640000ffec00114475636b7900010004000000640000ffee000e41646f62650064c000000001ffdb00840001010101\n"
                + "01010101010101010101010101010101010101010101010101010101010101010101010101010102020202020202020202020303030303030303030301010101\n"
                + "01010102010102020201020203030303030303030303030303030303030303030303030303030303030303030303030303030303030303030303030303ffc000\n"
                + "11080001000103011100021101031101ffc4004a00010000000000000000000000000000000b0101000000000000000000000000000000001001000000000000\n"
                + "00000000000000000000110100000000000000000000000000000000ffda000c03010002110311003f003ff07fffd9"
                + "}}{\\nonshppict\n"
                + "{\\pict\\picw26\\pich26"
                + "\\picwgoal" + width + "\\pichgoal" + height
                + "\\wmetafile8\\blipupi-96"
                + "\n"
                + "0100090000036602000000000a02000000000a02000026060f000a04574d46430100000000000100c51c0000000001000000e803000000000000e80300000100\n"
                + "00006c000000000000000000000000000000000000000000000000000000130000001300000020454d4600000100e80300000c00000001000000000000000000\n"
                + "00000000000040060000b004000040010000f000000000000000000000000000000000e2040080a90300460000002c00000020000000454d462b014001001c00\n"
                + "0000100000000210c0db0100000060000000600000004600000000020000f4010000454d462b224004000c000000000000001e4009000c000000000000002440\n"
                + "01000c000000000000003040020010000000040000000000803f214007000c0000000000000008400005580100004c0100000210c0db01000000000000000000\n"
                + "0000000000000000000001000000ffd8ffe000104a46494600010200006400640000ffec00114475636b7900010004000000640000ffee000e41646f62650064\n"
                + "c000000001ffdb008400010101010101010101010101010101010101010101010101010101010101010101010101010101010101010202020202020202020202\n"
                + "03030303030303030303010101010101010201010202020102020303030303030303030303030303030303030303030303030303030303030303030303030303\n"
                + "0303030303030303030303ffc00011080001000103011100021101031101ffc4004a00010000000000000000000000000000000b010100000000000000000000\n"
                + "000000000000100100000000000000000000000000000000110100000000000000000000000000000000ffda000c03010002110311003f003ff07fffd9000840\n"
                + "010824000000180000000210c0db01000000030000000000000000000000000000001b40004034000000280000000100000002000000000000bf000000bf0000\n"
                + "803f0000803f030000000000000001000000000001002100000008000000620000000c00000001000000150000000c00000004000000150000000c0000000400\n"
                + "00005100000084000000000000000000000000000000000000000000000000000000000000000000000001000000010000005000000030000000800000000400\n"
                + "0000000000002000cc0001000000010000002800000001000000010000000100010000000000000000000000000000000000020000000000000000000000ffff\n"
                + "ff0000f8ce0e4c0000006400000000000000000000000000000000000000000000000000000001000000010000002900aa0000000000000000000000803f0000\n"
                + "0000000000000000803f0000000000000000000000000000000000000000000000000000000000000000220000000c000000ffffffff460000001c0000001000\n"
                + "0000454d462b024000000c000000000000000e000000140000000000000010000000140000000400000003010800050000000b0200000000050000000c020100\n"
                + "0100030000001e000400000007010400040000000701040027000000410b2000cc00010001000000000001000100000000002800000001000000010000000100\n"
                + "010000000000000000000000000000000000020000000000000000000000ffffff0000f8ce0e0c00000040092900aa0000000000000001000100000000000400\n"
                + "00002701ffff030000000000"
                + "}}\\par" +
                "\\pard" +
                "}}" +
                "\\pard" + tableWrap + "";
        // Alignment goes out as a control word before the picture; "justify" also sets justified.
        // The picture is written only in phase 2, through writeRaw.
        setAlignment(align);
        writeRaw(jpeg);
    }

    /**
     * Closes the document group opened in beginPhase(2) and closes the underlying stream. Nothing
     * may be written afterwards. A graphics made by create() only flushes its buffer.
     */
    public void dispose() {
        // Clones share out with their creator, so only the creator closes it; a clone's buffered
        // text is still printed.
        flushBuffer();
        if (isClone)
            return;
        // Closes the "{\rtf1" group opened in beginPhase(2).
        out.print("}\n");
        out.flush();
        out.close();
    }

    public void setTitle(String title) {
        // Escaped once here because beginPhase(2) prints it as it is; escapeRtf turns null into
        // "".
        this.title = escapeRtf(title);
    }

    public void setAuthor(String author) {
        this.author = escapeRtf(author);
    }

    /**
     * Bookmark names are escaped like text.
     */
    public void beginBookmark(String id) {
        writeRaw("{\\*\\bkmkstart " + escapeRtf(id) + "}");
    }

    public void endBookmark(String id) {
        writeRaw("{\\*\\bkmkend " + escapeRtf(id) + "}");
    }

    /**
     * Opens a HYPERLINK field: the instruction group closes here, while the result group and an
     * inner group stay open for the link text, and endLink closes all three.
     */
    public void beginLink(String destination, boolean underlined) {
        if (underlined)
            writeRaw("{\\field{\\*\\fldinst{HYPERLINK \"" + escapeRtf(destination) + "\"}}{\\fldrslt{\\ul\n");
        else
            writeRaw("{\\field{\\*\\fldinst{HYPERLINK \"" + escapeRtf(destination) + "\"}}{\\fldrslt{\n");
    }

    public void endLink(boolean underlined) {
        if (underlined)
            writeRaw("\\ul0}}} ");
        else
            writeRaw("}}} ");
        // Closing groups drops the font words set inside them, so the next font call must write
        // them again.
        currentFont = null;
    }

    /**
     * Adds one \list group to listTemplates and a matching \listoverride. linkType 0 to 6 picks a
     * \levelnfc number format, and other values leave it null. A new template id is assigned and
     * stored under itemCode only in phase 1; in any other phase the id stays 0.
     */
    public void defineListTemplate(boolean numbered, int linkType, int itemCode) {
        if (!enabled)
            return;

        String levelType = "\\levelnfc";
        String linkString = null;
        switch (linkType) {
            case 0:
                linkString = levelType + "255";
                break;
            case 1:
                linkString = levelType + "4";
                break;
            case 2:
                linkString = levelType + "3";
                break;
            case 3:
                linkString = levelType + "2";
                break;
            case 4:
                linkString = levelType + "1";
                break;
            case 5:
                linkString = levelType + "23";
                break;
            case 6:
                linkString = levelType + "18";
                break;
        }

        int templateId = 0;
        if (phase == 1) {
            listTemplateCounter++;
            templateId = listTemplateCounter;
            if (listLevelIds == null)
                listLevelIds = new HashMap();
            listLevelIds.put(itemCode + "", new Integer(templateId));
        }
        if (!numbered) {
            linkString = "\\levelnfc23";

            listTemplates += "{\\list\\listtemplateid" + templateId
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u8226 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[0] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9702 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[1] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9642 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[2] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u8226 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[3] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9702 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[4] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9642 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[5] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u8226 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[6] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9702 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[7] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'01\\u9642 ?;}{\\levelnumbers;}" + fontCode + "\\dbch\\fi-360\\li" + indents[8] + "}"
                    + "\\listid" + templateId + "}\n";
            // The override's \ls number equals the template id, which writeListItem writes as \ls.
            listOverrides
                    += "{\\listoverride\\listid" + templateId + "\\listoverridecount0\\ls" + templateId + "}\n";
        }
        if (numbered) {
            // Unknown list types fall back to \levelnfc0.
            if (linkString == null)
                linkString = "\\levelnfc0";
            // Each level text is two chars long (\'02): the number of that level (\'00 to \'08)
            // followed by a period, and \levelnumbers\'01 marks the first char as that number.
            listTemplates += "{\\list\\listtemplateid" + templateId
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'00.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[0] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'01.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[1] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'02.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[2] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'03.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[3] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'04.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[4] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'05.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[5] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'06.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[6] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'07.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[7] + "}\n"
                    + "{\\listlevel" + linkString + "\\leveljc0\\levelstartat1\\levelfollow0{\\leveltext \\'02\\'08.;}{\\levelnumbers\\'01;}" + fontCode + "\\fi-360\\li" + indents[8] + "}"
                    + "\\listid" + templateId + "}\n";
            listOverrides
                    += "{\\listoverride\\listid" + templateId + "\\listoverridecount0\\ls" + templateId + "}\n";
        }
    }

    /**
     * Opens a list item paragraph and leaves two groups open for its text; writeParagraphEnd,
     * reached through endListItem, closes them.
     */
    public void writeListItem(int level, boolean numbered, String text, int itemCode) {
        if (!enabled)
            return;

        // Levels are clamped to 0–8 so indents[level] stays in range: -1 gives 0 and 12 gives 8.
        if (level < 0) {
            level = 0;
        }
        if (level > 8) {
            level = 8;
        }

        // A list not registered in phase 1 falls back to template 1.
        int templateId = 1;
        if (listLevelIds != null) {
            Integer i = (Integer) listLevelIds.get(itemCode + "");
            if (i != null) {
                templateId = i.intValue();
            }
        }

        String intbl = "";
        if (table != null) {
            intbl = "\\intbl\\itap" + table.getDepth();
        }

        if (numbered) {
            writeRaw("{\\pard\n"
                    + intbl + "\\plain " + fontCode + "\\nowidctlpar{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}" + colorCode + "\\kerning1\\hich" + "\\dbch\\loch{\\listtext\\pard" + intbl + fontCode + "\\plain  " + escapeRtf(text) + "  }\\ilvl" + level + "\\ls" + templateId + " " + "\\li" + indents[level] + "\\ri0\\lin" + indents[level] + "\\rin0\\fi-360{\\rtlch \\ltrch\\loch ");
        } else {
            writeRaw("{\\pard\n"
                    + intbl + "\\plain " + fontCode + "\\nowidctlpar{\\*\\hyphen2\\hyphlead2\\hyphtrail2\\hyphmax0}" + colorCode + "\\kerning1\\hich" + "\\dbch" + fontCode + "\\loch{\\listtext\\pard" + intbl + fontCode + "\\plain \\hich\\dbch" + "\\loch {\\u8226  } }\\ilvl" + level + "\\ls" + templateId + " "
                    + "\\li" + indents[level] + "\\ri0\\lin" + indents[level] + "\\rin0\\fi-360{\\rtlch \\ltrch\\loch ");
        }

    }

    /**
     * The first brace closes the run group from writeListItem, and the alignment word then applies
     * to the item paragraph. In a table cell the outer group closes without \par, since the cell
     * mark ends the paragraph.
     */
    public void writeParagraphEnd(String align, boolean isInTableCell) {
        if (!enabled)
            return;
        writeRaw("}");
        if ("left".equals(align)) {
            writeRaw("\\ql");
        } else if ("right".equals(align)) {
            writeRaw("\\qr");
        } else if ("center".equals(align)) {
            writeRaw("\\qc");
        } else if ("justify".equals(align)) {
            writeRaw("\\qj");
        }
        if (isInTableCell) {
            writeRaw("}");
        } else {
            writeRaw("\\par}");
        }
    }

    /**
     * All sizes are scaled to twips. In both branches indent, width and cellSpacing reach the
     * table's indent, width and spacing fields; spacing fills the constructor's indwidth
     * parameter, which the constructor does not store.
     */
    public void beginTable(Color background, boolean wrap,
                           int indent, int width, int spacing, int cellSpacing) {
        if (!enabled)
            return;
        if (table == null) {
            table = new RtfTable(
                    null, this,
                    (int) (indent * scale + 0.5),
                    (int) (width * scale + 0.5),
                    (int) (spacing * scale + 0.5),
                    (int) (cellSpacing * scale + 0.5));
        } else {
            // The current table is saved and becomes the parent; nestedTable sets its firstCell.
            tableStack.push(table);
            table = table.nestedTable(wrap,
                    (int) (indent * scale + 0.5),
                    (int) (width * scale + 0.5),
                    (int) (spacing * scale + 0.5),
                    (int) (cellSpacing * scale + 0.5));
        }
        // Opens the first cell's group; the cell color is registered, which has an effect only in
        // phase 1.
        table.openCell(background, wrap);
        needsSpace = true;
    }

    /**
     * Rewrites each cell's width, height, margins and borders from layout units to twips in place,
     * so the same array must not be passed twice. Example at scale 11.7: width 100 becomes 1170
     * and border 1 becomes 12. Does nothing outside a table.
     */
    public void writeTableRow(TableCell[] cells, Color background,
                              boolean keepWithNext, boolean keepWholeRow) {
        if (!enabled)
            return;
        if (table != null) {
            needsSpace = true;
            for (int i = 0; i < cells.length; i++) {
                cells[i].width = (int) (scale * cells[i].width + 0.5);
                cells[i].height = (int) (scale * cells[i].height + 0.5);
                cells[i].margins.left = (int) (scale * cells[i].margins.left + 0.5);
                cells[i].margins.right = (int) (scale * cells[i].margins.right + 0.5);
                cells[i].margins.top = (int) (scale * cells[i].margins.top + 0.5);
                cells[i].margins.bottom = (int) (scale * cells[i].margins.bottom + 0.5);
                cells[i].borders.left = (int) (scale * cells[i].borders.left + 0.5);
                cells[i].borders.right = (int) (scale * cells[i].borders.right + 0.5);
                cells[i].borders.top = (int) (scale * cells[i].borders.top + 0.5);
                cells[i].borders.bottom = (int) (scale * cells[i].borders.bottom + 0.5);
            }
            table.defineRow(cells, background, keepWithNext, keepWholeRow);
        }
    }

    /**
     * definition true ends the cell with its cell mark; false starts the next cell's paragraph
     * with keep and RTL words (see RtfTable.endCell).
     */
    public void setCellMode(boolean definition) {
        if (!enabled)
            return;
        if (table != null) {
            table.endCell(definition);
            atParagraphStart = true;
        }
    }

    /**
     * The line control goes through writeRaw, so inside a table it counts as cell content.
     */
    public void newLine() {
        if (justified)
            writeRaw("\\par");
        else
            writeRaw("\\line");
    }

    /**
     * Opens a paragraph group that closeParagraph or closeGroup closes. Spacing and indent values
     * below 0 mean unset and are skipped; others are scaled, e.g. topSpacing 10 at scale 11.7
     * gives \sb117. In the first branch (not inline, not in an empty cell, not at a paragraph
     * start) an empty "{\par}" is written first unless the last paragraph or table end set
     * afterParagraph; after that both branches write the same words.
     */
    public void beginParagraph(boolean wrap,
                               int topIndent, int topSpacing,
                               int bottomIndent, int bottomSpacing, Color background) {
        if (!enabled)
            return;

        boolean startEmpty = isTableCellEmpty();
        if (!wrap && !startEmpty && !isAtParagraphStart()) {
            if (!atParagraphStart && !afterParagraph) {
                writeRaw("{\\par}");
            }
            if (bottomSpacing >= 0) {
                writeRaw("\\sa" + (int) (bottomSpacing * scale + 0.5));
            }
            if (topSpacing >= 0) {
                writeRaw("\\sb" + (int) (topSpacing * scale + 0.5));
            }
            if (topIndent >= 0) {
                writeRaw("\\li" + (int) (topIndent * scale + 0.5));
            }
            if (bottomIndent >= 0) {
                writeRaw("\\ri" + (int) (bottomIndent * scale + 0.5));
            }
            writeRaw("{");
        } else {
            if (bottomSpacing >= 0) {
                writeRaw("\\sa" + (int) (bottomSpacing * scale + 0.5));
            }
            if (topSpacing >= 0) {
                writeRaw("\\sb" + (int) (topSpacing * scale + 0.5));
            }
            if (topIndent >= 0) {
                writeRaw("\\li" + (int) (topIndent * scale + 0.5));
            }
            if (bottomIndent >= 0) {
                writeRaw("\\ri" + (int) (bottomIndent * scale + 0.5));
            }
            writeRaw("{");
        }
        // Background shading goes through writeControl, so it does not mark a table cell as having
        // content.
        if (background != null) {
            int bk = colorIndex(background);
            writeControl("\\cbpat" + bk);
            needsSpace = true;
        }
        writeRaw("\\widctlpar\\dbch");
        // Inside a table every paragraph repeats \intbl and its nesting level \itap.
        if (table != null)
            writeRaw("\\intbl\\itap" + table.getDepth());
        if (rtl)
            writeRaw("\\rtlpar\\rtlch");
        // Marks a fresh paragraph, so writeText drops leading blanks.
        atParagraphStart = true;
        afterParagraph = false;
    }

    /**
     * Returns the color's table index, adding a new entry when it is missing. The key is
     * Color.toString(), which holds red, green and blue only, so colors that differ only in alpha
     * share an entry. Indices count from 1: the first new color gets 1, the next 2, and a repeated
     * color gets its old index.
     */
    private int colorIndex(Color color) {
        int bk = 0;
        Integer val = (Integer) colorIndex.get(color.toString());
        if (val == null) {
            bk = colorIndex.size() + 1;
            colorIndex.put(color.toString(), new Integer(bk));
            colorTable += "\\red" + color.getRed()
                    + "\\green" + color.getGreen()
                    + "\\blue" + color.getBlue() + ";";
        } else
            bk = val.intValue();
        return bk;
    }

    /**
     * When the buffer already ends with "\n\par}" (a nested paragraph just closed), that ending is
     * cut to "\n}" so only the outer paragraph gets the mark: "x\n\par}" becomes "x\n}\n\par}".
     */
    public void closeParagraph() {
        if (!enabled)
            return;
        // Justified mode ends with the paragraph.
        justified = false;
        if (removeTrailing("\n\\par}"))
            writeRaw("\n}");
        writeRaw("\n\\par}");
        needsSpace = true;
        atParagraphStart = false;
        // Sets afterParagraph so writeText drops the leading blanks of the next text.
        afterParagraph = true;
        currentFont = null;
    }

    /**
     * Closes a group without a paragraph mark, for places where a cell mark or the caller ends the
     * paragraph.
     */
    public void closeGroup() {
        if (!enabled)
            return;
        writeRaw("}");
        needsSpace = true;
        currentFont = null;
    }

    /**
     * isFirst adds a paragraph mark inside the open group; otherwise a separate empty paragraph is
     * written that repeats the in-table words.
     */
    public void endBlock(boolean isFirst) {
        if (!enabled)
            return;
        if (isFirst)
            writeRaw("\\par");
        else
            writeRaw("\n{\\pard"
                    + (table != null ? "\\intbl\\itap" + table.getDepth() : "")
                    + "\\par}\n");
        needsSpace = true;
        currentFont = null;
    }

    /**
     * Single-cell tables write no cell end here. A trailing "\par}" followed by whitespace is
     * rewritten without the whitespace, and a cell ending in "\line\line\n}" loses both line
     * breaks before the cell is closed.
     */
    public void endTable(boolean isSingleCell) {
        if (!enabled || isSingleCell)
            return;
        if (removeTrailing("\\par}"))
            writeRaw("\\par}");
        if (removeTrailing("\\line\\line\n}"))
            writeRaw("}");

        if (table != null) {
            table.closeCell();
        }

        needsSpace = true;
        currentFont = null;
    }

    /**
     * Ends the current row: outermost tables get \row, nested ones their row properties.
     */
    public void endRow() {
        if (!enabled)
            return;

        needsSpace = true;
        if (table != null) {
            table.endRow();
        }
    }

    /**
     * Ends the current table. closeRowDefs finishes its buffer, and a nested table also copies
     * itself into its parent. The parent then becomes current again; for the outermost table, its
     * buffer plus a closing brace is appended to pending in phase 2 and table becomes null.
     */
    public void endNestedTable() {
        if (!enabled)
            return;
        needsSpace = true;

        if (table != null) {
            table.closeRowDefs();

            if (tableStack.size() > 0) {
                table = (RtfTable) tableStack.pop();
            } else {
                if (phase == 2) {
                    pending.append(table.toString()).append("}\n");
                }
                table = null;
            }
        }
        atParagraphStart = false;
        afterParagraph = true;
        currentFont = null;
    }

    /**
     * Alignment words go through writeControl, so they are not cell content; unknown values write
     * nothing. Only "justify" changes what newLine writes.
     */
    public void setAlignment(String alignment) {
        if (!enabled || alignment == null)
            return;
        if (alignment.equals("left")) {
            writeControl("\\ql");
        } else if (alignment.equals("right")) {
            writeControl("\\qr");
        } else if (alignment.equals("center")) {
            writeControl("\\qc");
        } else if (alignment.equals("justify")) {
            writeControl("\\qj");
            justified = true;
        }
    }

    /**
     * "center" and "middle" write the same word; other values write nothing.
     */
    public void setVerticalAlign(String alignment) {
        if (!enabled || alignment == null)
            return;
        if (alignment.equals("center") || alignment.equals("middle")) {
            writeControl("\\tsvertalc");
        } else if (alignment.equals("top")) {
            writeControl("\\tsvertalt");
        } else if (alignment.equals("bottom")) {
            writeControl("\\tsvertalb");
        }
    }

    /**
     * pageNum is not used; \sect starts a new section.
     */
    public void pageBreak(int pageNum) {
        if (!enabled)
            return;
        needsSpace = false;
        writeRaw("\\sect\n");
    }

    /* RtfSink: the calls elements make while painting into this device */

    /**
     * Closes the cell opened by setCellMode(false): false writes the cell mark.
     */
    public void endCell(boolean definition) {
        // Inverts the flag: endCell(false) calls setCellMode(true), which reaches
        // RtfTable.endCell(true); endCell(true) instead opens the next cell's paragraph.
        setCellMode(!definition);
    }

    public void setFontMetrics(FallbackFontMetrics fontMetrics) {
        setFallbackFont(fontMetrics);
    }

    public void setTextAlign(String align) {
        setAlignment(align);
    }

    public void flush() {
        flushBuffer();
    }

    /**
     * A break outside a paragraph is an empty paragraph of its own.
     */
    public void lineBreak(boolean newParagraph, int left, int top, int right, int bottom, Color background) {
        // newParagraph becomes wrap = false, the only case in which beginParagraph may first write
        // an empty "{\par}"; closeGroup then closes the new group at once.
        beginParagraph(!newParagraph, left, top, right, bottom, background);
        closeGroup();
    }

    public void beginBlock(boolean inline, int left, int top, int right, int bottom, Color background) {
        // An inline block maps to wrap = true, so no separating paragraph mark is written.
        beginParagraph(inline, left, top, right, bottom, background);
    }

    public void endBlock() {
        closeParagraph();
    }

    /**
     * The last block of a cell ends without a paragraph mark; the cell mark ends it.
     */
    public void endInlineBox() {
        closeGroup();
    }

    /**
     * A list that does not continue an item starts on a paragraph of its own.
     */
    public void setInlineFlag(boolean inline) {
        // The \par is written only when text has followed the last paragraph start or end.
        if (!inline && !atParagraphStart && !afterParagraph) {
            writeRaw("\\par");
            atParagraphStart = true;
        }
    }

    public void beginListItem(boolean numbered, int listType, int listId) {
        // listType becomes the \levelnfc selector, and listId the key that addListMarker later
        // uses.
        defineListTemplate(numbered, listType, listId);
    }

    public void addListMarker(int level, boolean numbered, String text, int listId) {
        writeListItem(level, numbered, text, listId);
    }

    public void endListItem(String align, boolean lastNested) {
        // lastNested is passed as the in-cell flag, so such an item ends without \par.
        writeParagraphEnd(align, lastNested);
    }

    public void startTable(Color background, boolean firstCellInLine, int left, int top, int right, int bottom) {
        // Maps onto beginTable as wrap = firstCellInLine, indent = left, width = 0, spacing = top
        // and cellSpacing = bottom; right is not passed on. With width 0, openCell adds a \par
        // only when wrap is false.
        beginTable(background, firstCellInLine, left, 0, top, bottom);
    }

    public void addCellBackground(Color color) {
        // Only registers the color, and only in phase 1.
        registerColor(color);
    }

    public void writeRow(TableCell[] cells, Color background, boolean keepWithNext, boolean keepWholeRow) {
        writeTableRow(cells, background, keepWithNext, keepWholeRow);
    }

    /**
     * A slot continuing a cell from above is painted as an empty cell, so the row keeps one cell
     * per \\cellx.
     */
    public void setCellMerged(boolean merged) {
        // setCellMode(false) starts the cell's paragraph and endCell(false) then writes the cell
        // mark, leaving the slot empty. When merged is false nothing is written.
        if (merged) {
            setCellMode(false);
            endCell(false);
        }
    }

    /**
     * The merge itself is written with the row definition (\\clvmrg).
     */
    public void setPendingMerge(boolean pending) {
    }

    /**
     * An empty cell paints nothing but its cell mark.
     */
    public void setCellBackground(boolean paint) {
        // Same sequence as setCellMerged, for a cell with nothing to paint.
        if (!paint) {
            setCellMode(false);
            endCell(false);
        }
    }

    /**
     * Cell borders are written with the row definition.
     */
    public void setCellBorders(boolean paint) {
    }

    public void endTable() {
        endNestedTable();
    }

    public void beginAnchor(String name) {
        beginBookmark(name);
    }

    public void endAnchor(String name) {
        endBookmark(name);
    }

    public void setHyperlink(String destination, boolean underlined) {
        beginLink(destination, underlined);
    }

    public void setHyperlink(boolean underlined) {
        endLink(underlined);
    }

    public void drawImageData(byte[] data, byte[] streamBytes, String name, int x, int y, int width, int height,
                              int imageWidth, int imageHeight, int type) {
        // Only data, width, height and type reach the output: streamBytes and name fill the mask
        // and colorSpace slots, and 8 and 3 the bit depth and component count, none of which
        // drawEncodedImage writes.
        drawEncodedImage(data, streamBytes, name, x, y, width, height, 8, 3, type);
    }

    public void embedImage(byte[] data, byte[] streamBytes, String name, int x, int y, int width, int height,
                           int imageWidth, int imageHeight, int type) {
        drawImageData(data, streamBytes, name, x, y, width, height, imageWidth, imageHeight, type);
    }

    /**
     * A horizontal rule is an empty paragraph with a bottom border as thick as the rule (at least
     * one pixel).
     */
    public void drawRule(int height, int width, String align) {
        // Example at scale 11.7: height 2 gives a border width of 23 twips, and height 0 is raised
        // to 1 and gives 12. width and align do not affect the output.
        writeRaw("{\\pard" + (table != null ? "\\intbl\\itap" + table.getDepth() : "")
                + "\\brdrb\\brdrs\\brdrw" + (int) (Math.max(1, height) * scale + 0.5) + "\\par}");
    }

    /**
     * With an empty body, trace calls do nothing, though their string arguments are still built.
     */
    protected static void trace(String s) {
    }

    public Graphics create() {
        // The clone starts with empty font, color and list tables, no open table and phase 0, so
        // its writers drop their output until beginPhase is called on it; it shares out, and
        // dispose on it leaves the stream open.
        trace("create graphics clone");
        RtfGraphics clone = new RtfGraphics(
                out, dpi, pageSize, margins, titlePage, rtl);
        clone.isClone = true;
        return clone;
    }

    public Graphics create(int x, int y, int width, int height) {
        trace("create graphics clone (clipped) " + x + " " + y);
        // clipRect stores the rectangle; translate(int, int) has an empty body, so the origin does
        // not move.
        Graphics graphics = create();
        graphics.clipRect(x, y, width, height);
        graphics.translate(x, y);
        return graphics;
    }

    public Color getColor() {
        return foreground;
    }

    public void setHighlight(Color color) {
        if (!enabled || color == null)
            return;
        // \cb sets the character highlight to the color's index.
        int colorIndex = colorIndex(color);
        writeControl("\\cb" + colorIndex);
        needsSpace = true;
    }

    public void setColor(Color color) {
        if (!enabled || color == null)
            return;
        // The color is also kept in colorCode for list item paragraphs and in foreground for
        // getColor.
        int colorIndex = colorIndex(color);
        writeControl("\\cf" + colorIndex);
        colorCode = "\\cf" + colorIndex;
        needsSpace = true;
        foreground = color;
    }

    /**
     * A null color clears an earlier background by writing white; null with no background set
     * writes nothing.
     */
    public void setBackground(Color color) {
        if (!enabled)
            return;
        boolean colorIsNull = false;
        if (color == null && background != null) {
            colorIsNull = true;
            color = Color.white;
        }
        if (color == null)
            return;
        int colorIndex = colorIndex(color);
        // \chcbpat sets the character shading color.
        writeControl("\\chcbpat" + colorIndex);
        needsSpace = true;
        if (colorIsNull)
            background = null;
        else
            background = color;
    }

    /**
     * Uses the same numbering as colorIndex(), so phase 2 lookups return the indices assigned
     * here. Unlike colorIndex(), it returns nothing and does nothing outside phase 1.
     */
    public void registerColor(Color color) {
        if (phase != 1 || !enabled || color == null)
            return;
        int colorIndex = 0;
        Integer val = (Integer) this.colorIndex.get(color.toString());
        if (val == null) {
            colorIndex = this.colorIndex.size() + 1;
            this.colorIndex.put(color.toString(), new Integer(colorIndex));
            colorTable += "\\red" + color.getRed()
                    + "\\green" + color.getGreen()
                    + "\\blue" + color.getBlue() + ";";
        }
    }

    public void setPaintMode() {
        trace("NOT IMPLEMENTED: set default paint mode");
    }

    public void setXORMode(Color color) {
        trace("NOT IMPLEMENTED: attempt to set XOR mode");
    }

    public Font getFont() {
        trace("font request");
        return currentFont;
    }

    /**
     * Registers the font's family in the font table and, when the font differs from currentFont,
     * writes \f, bold and italic words and \fs. The generic names "serif" and "sanserif" become
     * Times New Roman and Arial.
     */
    public void setFallbackFont(FallbackFontMetrics fontMetrics) {
        if (!enabled)
            return;
        String face = fontMetrics.getFont().getFamily(Locale.ENGLISH);
        if (face.equalsIgnoreCase("serif")) {
            face = "Times New Roman";
        } else if (face.equalsIgnoreCase("sanserif")) {
            face = "Arial";
        }
        if (fontMetrics.getFont() != null) {
            int fontIndex = 0;
            Integer val = (Integer) this.fontIndex.get(face);
            if (val == null) { // new font
                fontIndex = this.fontIndex.size() + 1;
                this.fontIndex.put(face, new Integer(fontIndex));
                fontTable = fontTable + "{\\f" + fontIndex + " " + face + ";}";
            } else
                fontIndex = val.intValue();
            // Fonts are compared with Font.equals, so a change in size or style alone also
            // rewrites the words, with the same \f index.
            if (currentFont == null || !currentFont.equals(fontMetrics.getFont())) {
                // change in font
                writeControl("\\f" + fontIndex);
                fontCode = "\\f" + fontIndex;
                switch (fontMetrics.getStyle()) {
                    case Font.PLAIN: {
                        writeControl("\\i0\\b0");
                        fontCode = fontCode + "\\i0\\b0";
                        break;
                    }
                    case Font.BOLD: {
                        writeControl("\\b\\i0");
                        fontCode = fontCode + "\\i0\\b";
                        break;
                    }
                    case Font.ITALIC: {
                        writeControl("\\i\\b0");
                        fontCode = fontCode + "\\i\\b0";
                        break;
                    }
                    case Font.ITALIC | Font.BOLD: {
                        writeControl("\\b\\i");
                        fontCode = fontCode + "\\i\\b";
                        break;
                    }
                }
                // \fs is in half points: twips divided by 20 gives points, truncated, then
                // doubled. Example: size 12 at scale 11.7 gives 140.4 / 20 = 7.02, truncated to 7,
                // so \fs14.
                writeControl("\\fs" +
                        (2 * (int) ((fontMetrics.getFontSize() * scale) / 20)));
                fontCode += "\\fs" + (2 * (int) ((fontMetrics.getFontSize() * scale) / 20));
            }
            // Stored even when nothing was written, so a later call with an equal font writes
            // nothing.
            currentFont = fontMetrics.getFont();
            needsSpace = true;
        }
    }

    /**
     * Works like setFallbackFont, but the font table entry is keyed on the font's face name
     * (getFontName) rather than its family name.
     */
    public void setFont(Font f) {
        if (!enabled || f == null)
            return;
        String face = f.getFontName(Locale.ENGLISH);
        if (face.equalsIgnoreCase("serif")) {
            face = "Times New Roman";
        } else if (face.equalsIgnoreCase("sanserif")) {
            face = "Arial";
        }
        if (f != null) {
            int fontIndex = 0;
            Integer val = (Integer) this.fontIndex.get(face);
            if (val == null) { // new font
                fontIndex = this.fontIndex.size() + 1;
                this.fontIndex.put(face, new Integer(fontIndex));
                fontTable = fontTable + "{\\f" + fontIndex + " " + face + ";}";
            } else
                fontIndex = val.intValue();
            if (currentFont == null || !currentFont.equals(f)) {
                // change in font
                writeControl("\\f" + fontIndex);
                fontCode = "\\f" + fontIndex;
                switch (f.getStyle()) {
                    case Font.PLAIN: {
                        writeControl("\\i0\\b0");
                        fontCode = fontCode + "\\i0\\b0";
                        break;
                    }
                    case Font.BOLD: {
                        writeControl("\\b\\i0");
                        fontCode = fontCode + "\\b\\i0";
                        break;
                    }
                    case Font.ITALIC: {
                        writeControl("\\i\\b0");
                        fontCode = fontCode + "\\i\\b0";
                        break;
                    }
                    case Font.ITALIC | Font.BOLD: {
                        writeControl("\\b\\i");
                        fontCode = fontCode + "\\b\\i";
                        break;
                    }
                }
                writeControl("\\fs" +
                        (2 * (int) ((f.getSize() * scale) / 20)));
                fontCode += "\\fs" + (2 * (int) ((f.getSize() * scale) / 20));
            }
            currentFont = f;
            needsSpace = true;
        }
    }

    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from the default toolkit, not from anything in the RTF output.
        return Toolkit.getDefaultToolkit().getFontMetrics(f);
    }

    public Rectangle getClipBounds() {
        trace("clip bounds request 2");
        if (clip == null)
            trace("clip rectangle is null");
        else
            trace("return " + clip.toString());
        // Returns the stored rectangle itself, so changing it changes the clip.
        return clip;
    }

    public void setClip(int x, int y, int width, int height) {
        if (!enabled)
            return;
        trace("set clip " + x + " " + y + " " + width + " " + height);
        this.clip = new Rectangle(x, y, width, height);
    }

    /* java2d methods */
    public void setClip(Shape clip) {
        if (!enabled)
            return;
        // Only the bounding rectangle of the shape is kept.
        if (clip == null)
            this.clip = null;
        else
            this.clip = clip.getBounds();
    }

    public Shape getClip() {
        trace("get clip shape");
        return clip;
    }

    public void clipRect(int x, int y, int width, int height) {
        if (!enabled)
            return;
        // Replaces the clip with the rectangle rather than intersecting it with the current one.
        clip = new Rectangle(x, y, width, height);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        trace("NOT IMPLEMENTED: draw polyline");
    }

    /**
     * Writes already-encoded image bytes as a hex \pict group, only in phase 2, and returns
     * whether it wrote. type picks the blip word: 1, 3 and 4 give png, 2 gives jpeg, and any other
     * value gif. Only data, width, height and type are used.
     */
    public boolean drawEncodedImage(byte[] data, byte[] mask,
                                    String colorSpace, int x, int y, int width, int height,
                                    int bitsPerComponent, int componentCount, int type) {

        trace("embed PNG/JPG image " + width + " " + height);
        if (phase == 2 && enabled) {

            String blipType = "gif";
            switch (type) {
                case 1:
                    blipType = "png";
                    break;
                case 2:
                    blipType = "jpeg";
                    break;
                case 3:
                case 4:
                    blipType = "png";
                    break;
            }

            StringBuffer sb = new StringBuffer();
            int j = 0;
            String word;
            // Each byte becomes two hex digits: toHexString sign-extends negative bytes, so -1
            // gives "ffffffff" and the last two chars "ff" are kept, while 10 gives "a", padded to
            // "0a". A newline follows every 64 bytes (128 digits).
            for (int i = 0; i < data.length; i++) {
                word = Integer.toHexString(data[i]);
                if (word.length() == 1) word = "0" + word;
                if (word.length() > 2) word = word.substring(word.length() - 2);
                sb.append(word);
                j++;
                if ((j % 64) == 0) sb.append('\n');
            }

            // \picw and \pich are the given width and height; the goals are the same values scaled
            // to twips.
            writeRaw("\n{\\*\\shppict{"
                    + "\\pict\\" + blipType + "blip"
                    + "\\picw" + width + "\\picwgoal" + (int) (width * scale + 0.5)
                    + "\\pich" + height + "\\pichgoal" + (int) (height * scale + 0.5)
                    + "\n");
            writeRaw(sb.toString());
            writeRaw("}}\n");
            // Prints pending at once; inside a table the picture stays in the table buffer.
            flushBuffer();
            // The picture ends with closing braces, so following text needs no separating space.
            needsSpace = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Embeds the image as a metafile picture.
     */
    public boolean drawImage(Image img, int x, int y,
                             int width, int height, ImageObserver observer) {
        // Converts the image with BmpEncoder and writes the bytes, in hex, as a \wmetafile8
        // picture; x and y are not used.
        trace("draw image #2 " + width + " " + height);
        if (phase == 2 && enabled) {

            // Pixel size as reported at this moment; AWT returns -1 while it is not yet known.
            int w = img.getWidth(observer);
            int h = img.getHeight(observer);

            BmpEncoder enc = new BmpEncoder();
            enc.convertImage(img, w, h);
            byte[] data = enc.getData();

            StringBuffer sb = new StringBuffer();
            int j = 0;
            String word;
            for (int i = 0; i < data.length; i++) {
                word = Integer.toHexString(data[i]);
                if (word.length() == 1) word = "0" + word;
                if (word.length() > 2) word = word.substring(word.length() - 2);
                sb.append(word);
                j++;
                if ((j % 64) == 0) sb.append('\n');
            }

            // \picw and \pich hold the image's pixel size; the goals hold the requested width and
            // height in twips.
            writeRaw("\n{{\\pict\\wmetafile8"
                    + "\\picw" + w + "\\picwgoal" + (int) (width * scale + 0.5)
                    + "\\pich" + h + "\\pichgoal" + (int) (height * scale + 0.5)
                    + "\n");
            writeRaw(sb.toString());
            writeRaw("}}\n");
            flushBuffer();
            needsSpace = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports success but writes nothing, as do the other drawImage overloads below that only
     * trace.
     */
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        if (!enabled)
            return false;
        return true;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
                             Color color, ImageObserver observer) {
        if (!enabled)
            return false;
        trace("draw image #4");
        return true;
    }

    public boolean drawImage(Image img, int x, int y, Color color,
                             ImageObserver observer) {
        if (!enabled)
            return false;
        trace("draw image #3");
        return true;
    }

    public boolean drawImage(Image img, int xdst1, int ydst1, int xdst2,
                             int ydst2, int xsrc1, int ysrc1, int xsrc2, int ysrc2,
                             ImageObserver observer) {
        if (!enabled) return false;
        trace("draw image");
        return true;
    }

    public boolean drawImage(Image img, int xdst1, int ydst1, int xdst2,
                             int ydst2, int xsrc1, int ysrc1, int xsrc2, int ysrc2,
                             Color color, ImageObserver observer) {
        if (!enabled)
            return false;
        trace("draw image with bgcolor");
        return true;
    }

    /**
     * Always reports that content fits, so this device never asks the layout for a page break.
     */
    public boolean fitsTheCurrentPage(int height, int delta) {
        return true;
    }

    public int getUserSpaceHeight() {
        return 0;
    }

    public void shiftOrigin(int pageNum) {
    }

    /**
     * The origin is not tracked: positions are ignored because RTF text flows.
     */
    public void translate(int x, int y) {
    }

    public void copyArea(int x, int y, int width, int height,
                         int dx, int dy) {
        trace("NOT IMPLEMENTED: copy area");
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        trace("NOT IMPLEMENTED: draw line " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void fillRect(int x1, int y1, int width, int height) {
        trace("NOT IMPLEMENTED: fill rect at " + x1 + " " + y1);
    }

    public void drawRect(int x1, int y1, int width, int height) {
        trace("NOT IMPLEMENTED: draw rect at " + x1 + " " + y1);
    }

    public void clearRect(int x, int y, int width, int height) {
        trace("NOT IMPLEMENTED: clear rect");
    }

    public void drawRoundRect(int x1, int y1, int width, int height,
                              int dx, int dy) {
        trace("NOT IMPLEMENTED: draw round rect at " + x1 + " " + y1);
    }

    public void fillRoundRect(int x1, int y1, int width, int height,
                              int dx, int dy) {
        trace("NOT IMPLEMENTED: fill round rect at " + x1 + " " + y1);
    }

    public void draw3DRect(int x, int y, int width, int height, boolean raised) {
        trace("NOT IMPLEMENTED: draw 3D rect");
    }

    public void fill3DRect(int x, int y, int width, int height, boolean raised) {
        trace("NOT IMPLEMENTED: fill 3D rect");
    }

    public void drawOval(int x, int y, int width, int height) {
        trace("NOT IMPLEMENTED: draw oval");
    }

    public void fillOval(int x, int y, int width, int height) {
        trace("NOT IMPLEMENTED: fill oval");
    }

    public void drawArc(int x, int y, int width, int height,
                        int startAngle, int arcAngle) {
        trace("NOT IMPLEMENTED: draw arc");
    }

    public void fillArc(int x, int y, int width, int height,
                        int startAngle, int arcAngle) {
        trace("NOT IMPLEMENTED: fill arc");
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        trace("NOT IMPLEMENTED: draw poly");
    }

    public void drawPolygon(Polygon polygon) {
        trace("NOT IMPLEMENTED: draw poly");
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        trace("NOT IMPLEMENTED: fill poly []");
    }

    public void fillPolygon(Polygon polygon) {
        trace("NOT IMPLEMENTED: fill poly");
    }

    /**
     * x and y are ignored; the text flows into the current paragraph through writeText.
     */
    public void drawString(String string, int x, int y) {
        if (!enabled)
            return;
        trace("draw string [" + string + "] " + y);
        writeText(string);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        trace("NOT IMPLEMENTED: draw string");
    }

    public void drawChars(char[] data, int offset, int length, int x, int y) {
        if (!enabled)
            return;
        // As with the String constructor, an offset and length that fall outside data throw.
        writeText(new String(data, offset, length));
    }

    public void drawBytes(byte[] data, int offset, int length, int x, int y) {
        trace("NOT IMPLEMENTED: draw bytes");
    }

    public void finalize() {
    }

    /* java2d methods */

    public void rotate(double theta) {
        trace("NOT IMPLEMENTED: rotate");
    }

    public void scale(double sx, double sy) {
        trace("NOT IMPLEMENTED: scale");
    }

    public void shear(double shx, double shy) {
        trace("NOT IMPLEMENTED: shear");
    }

    public void rotate(double theta, double x, double y) {
        trace("NOT IMPLEMENTED: rotate");
    }

    public Color getBackground() {
        return background;
    }

    public Composite getComposite() {
        trace("NOT IMPLEMENTED: getComposite");
        return null;
    }

    public void setComposite(Composite composite) {
        trace("NOT IMPLEMENTED: setComposite");
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        trace("NOT IMPLEMENTED: getDeviceConfiguration");
        return null;
    }

    public Paint getPaint() {
        trace("NOT IMPLEMENTED: getPaint");
        return null;
    }

    public void setPaint(Paint paint) {
        trace("NOT IMPLEMENTED: setPaint");
    }

    public RenderingHints getRenderingHints() {
        trace("NOT IMPLEMENTED: getRenderingHints");
        return null;
    }

    public void clip(Shape clip) {
        trace("NOT IMPLEMENTED: clip");
    }

    public void draw(Shape shape) {
        trace("NOT IMPLEMENTED: draw");
    }

    public void fill(Shape shape) {
        trace("NOT IMPLEMENTED: fill");
    }

    public Stroke getStroke() {
        trace("NOT IMPLEMENTED: getStroke");
        return null;
    }

    public void setStroke(Stroke stroke) {
        trace("NOT IMPLEMENTED: setStroke");
    }

    public FontRenderContext getFontRenderContext() {
        // A null transform means identity; no antialiasing and no fractional metrics.
        return new FontRenderContext(null, false, false);
    }

    public AffineTransform getTransform() {
        trace("NOT IMPLEMENTED: drawGlyphVector");
        return null;
    }

    public void setTransform(AffineTransform transform) {
        trace("NOT IMPLEMENTED: setTransform");
    }

    public void transform(AffineTransform transform) {
        trace("NOT IMPLEMENTED: transform");
    }

    /**
     * Unlike drawString(String, int, int), this float overload writes no text.
     */
    public void drawString(String str, float x, float y) {
        trace("NOT IMPLEMENTED: drawString");
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        trace("NOT IMPLEMENTED: drawString");
    }

    public void addRenderingHints(Map hints) {
        trace("NOT IMPLEMENTED: addRenderingHints");
    }

    public void setRenderingHints(Map hints) {
        trace("NOT IMPLEMENTED: setRenderingHints");
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        trace("NOT IMPLEMENTED: hit");
        return false;
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        trace("NOT IMPLEMENTED: drawRenderedImage");
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        trace("NOT IMPLEMENTED: drawRenderableImage");
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        trace("NOT IMPLEMENTED: drawImage");
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        trace("NOT IMPLEMENTED: getRenderingHint");
        return null;
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        trace("NOT IMPLEMENTED: setRenderingHint");
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        trace("NOT IMPLEMENTED: drawImage");
        return false;
    }


    public void translate(double tx, double ty) {
        trace("translate double params to origin " + tx + " " + ty);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        trace("draw glyph vector");
    }

    /**
     * Holds the RTF of one table while it is being written. A nested table has its own instance
     * with parent set and copies its text into the parent when it ends; depth counts ancestors, 0
     * for the outermost table.
     */
    public static class RtfTable {
        private RtfTable parent;
        private StringBuffer buffer = new StringBuffer();
        private int depth = 0;
        private RtfGraphics graphics;
        /**
         * Cell definitions of the current row: an outermost table moves them into buffer at once,
         * while a nested one keeps them until endRow writes them in \nesttableprops.
         */
        private String rowDefs = "";
        /**
         * Set on a table when a nested table starts inside it; the next content written to it
         * first replays pendingText.
         */
        private boolean firstCell = false;
        /**
         * Cleared when a cell paragraph starts and set by writeContent.
         */
        private boolean hasContent = false;
        /**
         * Control words collected by appendPending since the last closeCell.
         */
        private String pendingText;
        /**
         * Background from openCell, used for cells and rows that have no color of their own.
         */
        private Color color;
        /**
         * Keep flags from the last defineRow, applied when endCell(false) starts a cell paragraph.
         */
        private boolean keepNext;
        private boolean keepTogether;
        private int indent = 0;
        private int width = 0;
        private int spacing = 0;

        public String getRowDefs() {
            return rowDefs;
        }

        public boolean hasContentFlag() {
            return hasContent;
        }

        public int getDepth() {
            // The \itap level: 1 for the outermost table, 2 for a table nested in it, and so on.
            return depth + 1;
        }

        /**
         * indwidth is not stored.
         */
        public RtfTable(RtfTable parent, RtfGraphics gr, int indent,
                        int width, int indwidth, int spacing) {
            this.parent = parent;
            this.indent = indent;
            this.width = width;
            this.spacing = spacing;
            graphics = gr;
            // Counts ancestors: a table nested in the outermost gets depth 1, and one nested in
            // that gets 2.
            if (parent != null) {
                depth++;
                RtfTable parentTable = parent;
                while ((parentTable = parentTable.getParent()) != null) {
                    depth++;
                }
            }
        }

        /**
         * Opens the cell's groups, two for the outermost table and one for nested ones. A \par is
         * added when wrap is false or a width is set, and the outermost table also adds \line
         * before it when width > 0. The background is registered only in phase 1.
         */
        public void openCell(Color background, boolean wrap) {
            color = background;
            graphics.registerColor(background);
            if (depth == 0) {
                if (!wrap || width > 0) {
                    if (width > 0)
                        buffer.append("\\line");
                    buffer.append("{{\n\\par\n");
                } else
                    buffer.append("{{\n");
            } else {
                if (!wrap || width > 0)
                    buffer.append("{\n\\par\n");
                else
                    buffer.append("{\n");
            }
        }

        /**
         * The outermost table closes with "\pard}". A nested table closes its group, appends the
         * parent's row definitions and copies its whole buffer into the parent's cell. A positive
         * spacing then adds \line, which for a nested table comes after the copy.
         */
        public void closeRowDefs() {
            if (depth == 0) {
                buffer.append("\\pard}\n");
            } else {
                buffer.append("}").append(parent.getRowDefs());
                parent.writeContent(toString());
            }
            if (spacing > 0) {
                buffer.append("\\line");
            }
        }

        /**
         * Writes the cell definitions for one row and stores the keep flags for the next
         * endCell(false). The row alignment comes from the first cell.
         */
        public void defineRow(TableCell[] cells, Color background,
                              boolean keepWithNext, boolean keepWholeRow) {
            if (cells == null || cells.length == 0) return;
            keepNext = keepWithNext;
            keepTogether = keepWholeRow;
            // The loop keeps the smallest cell height; \trrh is left out when that height reaches
            // Short.MAX_VALUE × scale.
            int maxHeight = cells[0].height;
            for (int i = 1; i < cells.length; i++) {
                maxHeight = Math.min(maxHeight, cells[i].height);
            }
            graphics.registerColor(background);
            rowDefs = "";
            String halign = "";
            if ("left".equals(cells[0].align))
                halign = "\\trql";
            else if ("right".equals(cells[0].align))
                halign = "\\trqr";
            else if ("center".equals(cells[0].align))
                halign = "\\trqc";

            // For the outermost table, \trowd and the definitions go to buffer at once. For a
            // nested table only "\pard\itapN" and the alignment go out now, and the definitions
            // wait in rowDefs for endRow.
            if (depth == 0) {
                rowDefs += "\\trowd" + halign;
                if (graphics.rtl)
                    rowDefs += "\\rtlrow";
                if (maxHeight < (int) (Short.MAX_VALUE * graphics.scale))
                    rowDefs += "\\trrh" + maxHeight;
                if (indent > 0)
                    rowDefs += "\\tblindtype3\\tblind" + indent;
                rowDefs += "\n";
                for (int i = 0; i < cells.length; i++) {
                    // A cell spanned from its left neighbour gets no definition, so the row has
                    // one \cellx per visible cell.
                    if (!cells[i].spannedLeft) {
                        // Vertical alignment defaults to centered; only "top" and "bottom" change
                        // it.
                        String valign = "\\clvertalc";
                        if (cells[i].verticalAlign != null) {
                            if (cells[i].verticalAlign.equals("top"))
                                valign = "\\clvertalt";
                            else if (cells[i].verticalAlign.equals("bottom"))
                                valign = "\\clvertalb";
                        }

                        String vmerge = "";
                        // \clvmgf starts a vertical merge and \clvmrg continues one; a cell
                        // spanned both ways counts as a start.
                        if (cells[i].spannedBelow)
                            vmerge = "\\clvmgf";
                        else if (cells[i].spannedAbove)
                            vmerge = "\\clvmrg";

                        // The shading color is taken from the cell, then the row, then the table;
                        // a color missing from the color table gives -1 and \clshdrawnil.
                        int color = -1;
                        if (cells[i].backgroundColor != null) {
                            Integer val = (Integer) graphics.colorIndex.get(cells[i].backgroundColor.toString());
                            if (val != null) color = val.intValue();
                        } else if (background != null) {
                            Integer val = (Integer) graphics.colorIndex.get(background.toString());
                            if (val != null) color = val.intValue();
                        } else if (this.color != null) {
                            Integer val = (Integer) graphics.colorIndex.get(this.color.toString());
                            if (val != null) color = val.intValue();
                        }

                        // A border width of 0 becomes \brdrnil. Border colors use
                        // graphics.colorIndex, which adds a color not yet in the table.
                        // \clpadf...3 marks the padding values as twips, and \cellx is capped at
                        // 31500.
                        rowDefs += valign + vmerge + "\\clbrdrt"
                                + ((cells[i].borders.top == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.top)
                                + ((cells[i].borderColors != null && cells[i].borderColors.topColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.topColor) :
                                "")
                                + "\\clbrdrb"
                                + ((cells[i].borders.bottom == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.bottom)
                                + ((cells[i].borderColors != null && cells[i].borderColors.bottomColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.bottomColor) :
                                "")
                                + "\\clbrdrl"
                                + ((cells[i].borders.left == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.left)
                                + ((cells[i].borderColors != null && cells[i].borderColors.leftColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.leftColor) :
                                "")
                                + "\\clbrdrr"
                                + ((cells[i].borders.right == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.right)
                                + ((cells[i].borderColors != null && cells[i].borderColors.rightColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.rightColor) :
                                "")
                                + "\\clpadl" + cells[i].margins.left
                                + "\\clpadr" + cells[i].margins.right
                                + "\\clpadt" + cells[i].margins.top
                                + "\\clpadb" + cells[i].margins.bottom
                                + "\\clpadfl3\\clpadfr3\\clpadft3\\clpadfb3"
                                + ((color < 0) ?
                                "\\clshdrawnil" :
                                "\\clcbpat" + color + "\\clcbpatraw" + color)
                                + "\\cellx" + Math.min(cells[i].width, 31500) + "\n";
                    }
                }
                // rowDefs is emptied so that the outermost table's endRow does not write it again.
                buffer.append(rowDefs);
                rowDefs = "";
            } else {
                // The row alignment sits on the \pard of a nested row; endRow adds \rtlrow or
                // \ltrrow later.
                buffer.append("\\pard\\itap").append((depth + 1) + halign);
                if (maxHeight < (int) (Short.MAX_VALUE * graphics.scale))
                    rowDefs += "\\trrh" + maxHeight;
                if (indent > 0)
                    rowDefs += "\\tblindtype3\\tblind" + indent;
                rowDefs += "\n";
                for (int i = 0; i < cells.length; i++) {
                    if (!cells[i].spannedLeft) {
                        String valign = "\\clvertalc";
                        if (cells[i].verticalAlign != null) {
                            if (cells[i].verticalAlign.equals("top"))
                                valign = "\\clvertalt";
                            else if (cells[i].verticalAlign.equals("bottom"))
                                valign = "\\clvertalb";
                        }
                        // Same color order as for the outermost table.
                        int color = -1;
                        if (cells[i].backgroundColor != null) {
                            Integer val = (Integer) graphics.colorIndex.get(cells[i].backgroundColor.toString());
                            if (val != null) color = val.intValue();
                        } else if (background != null) {
                            Integer val = (Integer) graphics.colorIndex.get(background.toString());
                            if (val != null) color = val.intValue();
                        } else if (this.color != null) {
                            Integer val = (Integer) graphics.colorIndex.get(this.color.toString());
                            if (val != null) color = val.intValue();
                        }

                        String vmerge = "";
                        if (cells[i].spannedBelow)
                            vmerge = "\\clvmgf";
                        else if (cells[i].spannedAbove)
                            vmerge = "\\clvmrg";

                        rowDefs += valign + vmerge + "\\clbrdrt"
                                + ((cells[i].borders.top == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.top)
                                + ((cells[i].borderColors != null && cells[i].borderColors.topColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.topColor) :
                                "")
                                + "\\clbrdrb"
                                + ((cells[i].borders.bottom == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.bottom)
                                + ((cells[i].borderColors != null && cells[i].borderColors.bottomColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.bottomColor) :
                                "")
                                + "\\clbrdrl"
                                + ((cells[i].borders.left == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.left)
                                + ((cells[i].borderColors != null && cells[i].borderColors.leftColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.leftColor) :
                                "")
                                + "\\clbrdrr"
                                + ((cells[i].borders.right == 0) ?
                                "\\brdrnil" :
                                "\\brdrs\\brdrw" + cells[i].borders.right)
                                + ((cells[i].borderColors != null && cells[i].borderColors.rightColor != null) ?
                                "\\brdrcf" + graphics.colorIndex(cells[i].borderColors.rightColor) :
                                "")
                                + "\\clpadl" + cells[i].margins.left
                                + "\\clpadr" + cells[i].margins.right
                                + "\\clpadt" + cells[i].margins.top
                                + "\\clpadb" + cells[i].margins.bottom
                                + "\\clpadfl3\\clpadfr3\\clpadft3\\clpadfb3"
                                + ((color < 0) ?
                                "\\clshdrawnil" :
                                "\\clcbpat" + color + "\\clcbpatraw" + color)
                                + "\\cellx" + Math.min(cells[i].width, 31500) + "\n";
                    }
                }
            }
        }

        /**
         * A nested row repeats its definitions inside \nesttableprops and then writes a
         * \nonesttables paragraph for readers without nested tables; rowDefs is cleared for the
         * next row.
         */
        public void endRow() {
            if (depth == 0) {
                buffer.append("\\pard\\intbl\\row\n");
            } else {
                buffer.append("{{\\*\\nesttableprops\\trowd ");
                if (graphics.rtl) buffer.append("\\rtlrow");
                else buffer.append("\\ltrrow");
                buffer.append(rowDefs).append("\\nestrow}{\\nonesttables\\par}");
                if (graphics.rtl) buffer.append("\\rtlrow}\n");
                else buffer.append("\\ltrrow}\n");
                rowDefs = "";
            }
        }

        /**
         * endRow true closes the cell: \cell for the outermost table, or \nestcell with a
         * \nonesttables paragraph for nested ones. false starts a cell paragraph, resets
         * hasContent and applies the keep flags of the last row.
         */
        public void endCell(boolean endRow) {
            if (endRow) {
                if (depth == 0) {
                    buffer.append("\\pard\\intbl\\cell\n");
                } else {
                    buffer.append("{}");
                    buffer.append("\\nestcell{\\nonesttables\\par}\n");
                }
            } else {
                hasContent = false;
                if (depth == 0) {
                    buffer.append("\\pard\\intbl" +
                            (keepNext ? "\\keepn" : "") +
                            (keepTogether ? "\\keep" : ""));
                } else {
                    buffer.append((keepNext ? "\\keepn" : "") +
                            (keepTogether ? "\\keep" : ""));
                }
                if (graphics.rtl)
                    buffer.append("\\rtlpar\\rtlch");
            }
        }

        /**
         * Writes the closing cell mark; an outermost table whose firstCell is still set gets a
         * \cell in its own group, and the flag is cleared. pendingText is dropped so control words
         * do not carry into the next cell.
         */
        public void closeCell() {
            if (depth == 0) {
                if (firstCell) {
                    buffer.append("\\pard\\intbl{\\cell}");
                    firstCell = false;
                } else
                    buffer.append("\\plain\\cell");
            } else {
                buffer.append("\\nestcell{\\nonesttables\\par}");
            }
            buffer.append("\n");
            pendingText = null;
        }

        /**
         * Marks the cell as having content. If a nested table started here and nothing has been
         * written since, pendingText is written again first and firstCell is cleared.
         */
        public void writeContent(String text) {
            hasContent = true;
            if (firstCell) {
                if (pendingText != null) {
                    buffer.append(pendingText);
                }
                firstCell = false;
            }
            buffer.append(text);
        }

        /**
         * Control words are written at once and also collected in pendingText.
         */
        public void appendPending(String text) {
            if (pendingText == null) pendingText = text;
            else pendingText += text;
            buffer.append(text);
        }

        /**
         * Marks this table as holding a nested table. The arguments land in the child's indent,
         * width, indwidth (not stored) and spacing in that order, matching beginTable's indent,
         * width, spacing and cellSpacing.
         */
        public RtfTable nestedTable(boolean wrap, int width,
                                    int paddingLeft, int paddingRight, int spacing) {
            firstCell = true;
            return new RtfTable(this, graphics, width, paddingLeft, paddingRight, spacing);
        }

        /**
         * The full RTF of the table, copied by endNestedTable and closeRowDefs.
         */
        public String toString() {
            return buffer.toString();
        }

        public RtfTable getParent() {
            return parent;
        }
    }

}
