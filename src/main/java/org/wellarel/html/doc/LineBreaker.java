/*
 * Holds one run of styled text and breaks it into pieces that fit a given width for line layout.
 * Text comes from the constructor, from setText, or from chunks that appendText and appendSpace
 * queue until flushPending joins them; whitespace collapsing and text-transform are applied on the
 * way in. collectInto rebuilds the text from sourceText with "$[key]" placeholders filled in.
 * nextWord shapes right-to-left text once per change, guarded by the processed flag, then scans
 * with canBreakBetween, soft hyphens and font widths and returns Word objects whose indices point
 * into the current text. getParts splits text that one font cannot show into child runs, and paint
 * writes the run to an RtfSink.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wellarel.font.FallbackFontMetrics;
import org.wellarel.font.FontWidthTables;
import org.wellarel.html.doc.bidi.BidiTransformer;
import org.wellarel.html.doc.util.MimeReader;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.PdfWriterBase;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * Word is an inner class, so each Word reads this object's text, bidiProcessor, rtl and
 * trailingSpace directly; changing text after a Word is made changes what its indices select.
 */
public final class LineBreaker extends BreakBaseElement {

    /**
     * Text as it stood after construction, setText, a flush or stripping, before any placeholder
     * substitution; collectInto always starts again from this copy, so repeated passes never
     * substitute into text that was already replaced.
     */
    private String sourceText = null;

    /**
     * Current text used for measuring and breaking; once nextWord has run bidi processing it holds
     * the shaped text, and Word indices point into it.
     */
    private String text = null;

    /**
     * CSS text-transform value, read once in the constructor and reapplied to text given later
     * through setText and appendText; the value "base64" also makes flushPending decode the joined
     * text.
     */
    private String textTransform;

    /**
     * Non-null only while the current text holds right-to-left content shaped in nextWord;
     * Word.getText and consumeHyphen then read ranges through it instead of from text directly.
     */
    private BidiTransformer bidiProcessor;

    // which collect pass was applied before
    private short lastCollectId = -1;

    /**
     * Chunks from appendText and appendSpace wait here until flushPending joins them onto text;
     * the list is null whenever nothing waits, so a non-null list always holds at least one entry,
     * which endsWithSpace relies on.
     */
    private List/* <String> */pendingText = null;

    /**
     * Bit 0 processed, bit 1 preformatted, bit 2 nowrap, bit 3 break-word, bits 4 to 11 the margin
     * from setMargin; the accessors near the end of the class keep these fields apart.
     */
    private short flags = 0;

    private int textIndent;

    public LineBreaker(ElementStyle base, HashMap atts, ElementType displayType, String text, Document doc, StyleNode boxInfo) {
        super(base, atts, displayType, doc, boxInfo);
        // When the base style has a background color and no background image, a background-color
        // equal to it, given in atts or, if atts has none, in boxInfo, is removed from a cloned
        // attribute map; the caller's map stays unchanged and this run does not carry that same
        // color again.
        if (base != null && base != ElementStyle.nullStyle) {
            Color sColor = base.getColorAttribute("background-color", (Color) null, false);

            if (sColor != null && base.getStringAttribute("background-image", (String) null, false) == null) {
                Color backgroundColor = null;
                Object oBgColor = atts.get("background-color");
                if (oBgColor instanceof Color) {
                    backgroundColor = (Color) oBgColor;
                }
                Color styleBG = null;
                if (boxInfo != null) {
                    styleBG = boxInfo.getColorProperty("background-color", (Color) null);
                }
                if ((backgroundColor == null && styleBG != null && styleBG.equals(sColor))
                        || (backgroundColor != null && backgroundColor.equals(sColor))) {
                    attributes = (HashMap) atts.clone();
                    attributes.remove("background-color");
                }
            }
        }
        // Both pre and pre-wrap set the preformatted bit, which stops whitespace collapsing apart
        // from tab conversion.
        String style = getWhiteSpace();
        if ("pre".equalsIgnoreCase(style)) {
            setPreformatted(true);
        }
        if ("pre-wrap".equalsIgnoreCase(style)) {
            setPreformatted(true);
        }
        if ("nowrap".equalsIgnoreCase(style)) {
            setNoWrap(true);
        }
        if ("break-word".equalsIgnoreCase(getStringAttribute("word-wrap", (String) null, true))) {
            setBreakWord(true);
        }
        // break-word wins over nowrap, so white-space: nowrap together with word-wrap: break-word
        // still lets long words be split.
        if (isBreakWord()) {
            setNoWrap(false);
        }
        // Clears the margin bits while keeping the four boolean bits set just above.
        setMargin(0);
        // Whitespace is collapsed before the case transform here, while setText applies the
        // transform first.
        this.text = collapseWhitespace(text, isPreformatted(), isRtlInherited());

        textTransform = getStringAttribute("text-transform", null);

        textIndent = getIntAttribute("text-indent", 0, true);

        this.text = transformCase(this.text, textTransform);
        // Runs built by getParts pass a null base, so they skip this and get their metrics through
        // initWithFont instead.
        if (base != null)
            initFont(" ");

        sourceText = this.text;
    }

    /**
     * Loads font metrics for the full text only when none exist yet, so a run whose metrics came
     * from the constructor or initWithFont keeps them.
     */
    public void setParent(ElementStyle parent) {
        super.setParent(parent);
        if (fontMetrics == null) {
            initFont(text);
        }
    }

    /**
     * Sets up child runs from getParts: attaches the parent and takes ready metrics without a new
     * font lookup, then reads word-wrap again now that a parent is attached, since the run was
     * built without a base style.
     */
    private void initWithFont(ElementStyle parent, FallbackFontMetrics metrics) {
        super.setParent(parent);
        fontMetrics = metrics;
        if ("break-word".equalsIgnoreCase(getStringAttribute("word-wrap", (String) null, true))) {
            setBreakWord(true);
        }
        if (isBreakWord()) {
            setNoWrap(false);
        }
    }

    /**
     * Splits text the current font cannot display into child runs, one per contiguous stretch of
     * one Unicode block, each with a font able to show it. Returns null when the text is empty,
     * when the current or a newly created font covers it, or when no block change is found; Latin
     * letters followed by CJK ideographs give two runs, the first ending where the block changes.
     */
    public java.util.ArrayList getParts() {
        if (pendingText != null && !pendingText.isEmpty()) {
            flushPending();
        }
        if (text.length() == 0 || fontMetrics.canDisplayText(text)) {
            return null;
        }
        fontMetrics = createFontMetrics(text);
        if (fontMetrics.canDisplayText(text)) {
            return null;
        }
        ArrayList contentElements = null;
        Character.UnicodeBlock previous = null;
        Character.UnicodeBlock current = Character.UnicodeBlock.of(text.charAt(0));
        int startIndex = 0;
        int endIndex = 1;
        String curCharText = "";
        int charCode;
        // Scanning starts at index 1 because current already holds the block of the first
        // character.
        for (int i = 1; i < text.length(); i++) {
            charCode = text.charAt(i);

            // Soft hyphens and spaces never start a new run, so they stay with the stretch they
            // sit in.
            if (charCode == 0xad || charCode == 0x20) {
                continue;
            }
            // Unless PD4Device.isVersionOlder14 reports true, the first right-to-left character
            // ends the scan, and everything from the last split goes into the final run.
            if (!PD4Device.isVersionOlder14()) {
                byte dir = Character.getDirectionality((char) charCode);
                if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                    break;
                }
            }
            previous = current;
            current = Character.UnicodeBlock.of((char) charCode);
            if (current != previous) {
                if (contentElements == null) {
                    contentElements = new ArrayList();
                }
                endIndex = i;
                // The text for the font check gathers every character of the finished block from
                // the whole text, not only from this stretch, so the chosen font covers all of
                // them.
                for (int j = 0; j < text.length(); j++) {
                    charCode = text.charAt(j);
                    if (previous == Character.UnicodeBlock.of((char) charCode)) {
                        curCharText += (char) charCode;
                    }
                }
                // Child runs pass a null base, so their constructor skips font setup and the
                // background check; initWithFont supplies parent and metrics right after.
                LineBreaker cont = new LineBreaker(null, attributes, getDisplayType(), text.substring(startIndex, endIndex), getDocument(), boxInfo);
                FallbackFontMetrics fm = fontMetrics;
                if (!fm.canDisplayText(curCharText)) {
                    fm = createFontMetrics(curCharText);
                }

                cont.initWithFont(getParent(), fm);
                cont.textIndent = textIndent;

                contentElements.add(cont);
                // The next run starts where this one ended, so the runs together cover the text
                // without gaps or overlap.
                startIndex = endIndex;
                curCharText = "";
            }
        }
        if (contentElements != null) {
            int j;
            for (j = 0; j < text.length(); j++) {
                charCode = text.charAt(j);
                if (current == Character.UnicodeBlock.of((char) charCode)) {
                    curCharText += (char) charCode;
                }
            }
            // The final run spans from the last split to the end and is the only one that copies
            // this run's rtl flag.
            LineBreaker cont = new LineBreaker(null, attributes, getDisplayType(), text.substring(startIndex), getDocument(), boxInfo);
            cont.rtl = rtl;
            FallbackFontMetrics fm = fontMetrics;
            if (!fm.canDisplayText(curCharText)) {
                fm = createFontMetrics(curCharText);
            }

            cont.initWithFont(getParent(), fm);
            contentElements.add(cont);
            return contentElements;
        }
        
        // Reached when the whole text lies in one block yet none of the fonts tried covers it;
        // initFont then sets up fallback for the full text.
        if (!fontMetrics.canDisplayText(text)) {
            initFont(text); // invoke font fallback init.
        }

        return null;
    }

    public String toString() {
        return "ContentElement(" + getDisplayType() + ") [" + text + "] " + attributes;
    }

    /**
     * Queues a single space instead of touching text, so endsWithSpace sees it before any flush.
     */
    public void appendSpace() {
        if (pendingText == null)
            pendingText = new ArrayList();
        pendingText.add(" ");
    }

    /**
     * Drops queued chunks, since the new text replaces them, and clears the processed flag so
     * nextWord redoes bidi processing.
     */
    public void setText(String t) {
        pendingText = null;
        this.text = collapseWhitespace(transformCase(t, textTransform), isPreformatted(), isRtlInherited());
        sourceText = this.text;
        setProcessed(false);
    }

    /**
     * The case transform is applied per chunk here; whitespace is collapsed only once the chunks
     * are joined.
     */
    public void appendText(String text) {
        String additionalText = transformCase(text, textTransform);
        if (pendingText == null)
            pendingText = new ArrayList();
        pendingText.add(additionalText);
    }

    /**
     * Joins text and the queued chunks, then collapses whitespace over the whole result, so spaces
     * at chunk boundaries merge. With text-transform base64 the joined text is first decoded by
     * MimeReader.decodeMailHeader; if that gives 26 to 39 characters and a date-format attribute
     * is set, it is parsed in the "EEE, d MMM yyyy HH:mm:ss Z" pattern with an English locale and
     * rewritten in the given format, while a failed parse keeps the decoded text.
     */
    private void flushPending() {
        if (pendingText == null || pendingText.isEmpty())
            return;
        int newLen = 0;
        for (Iterator itr = pendingText.iterator(); itr.hasNext();) {
            newLen += ((String) itr.next()).length();
        }

        // Capacity is the summed chunk lengths plus the current text plus 16 spare characters.
        StringBuffer buffer = new StringBuffer(newLen + (text == null ? 0 : text.length()) + 16);
        buffer.append(text);
        for (Iterator itr = pendingText.iterator(); itr.hasNext();) {
            buffer.append((String) itr.next());
        }

        // The queue is emptied before any decoding, so a failed date parse still leaves nothing
        // queued.
        pendingText.clear();
        pendingText = null;

        if ("base64".equalsIgnoreCase(textTransform)) {
            buffer = new StringBuffer(MimeReader.decodeMailHeader(buffer.toString()));
            if (buffer.length() > 25 && buffer.length() < 40) {
                String format = getStringAttribute("date-format", null);
                if (format != null) {
                    String dateStr = buffer.toString();
                    Format parser = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", new Locale("en"));
                    Format formatter = new SimpleDateFormat(format);
                    try {
                        String convertedDate = formatter.format(parser.parseObject(dateStr));
                        buffer.setLength(0);
                        buffer.append(convertedDate);
                    } catch (ParseException e) {
                        debugLog("Error by date format conversion: [" + dateStr + "] " + e.getMessage());
                    }
                }
            }
        }

        this.text =  collapseWhitespace(buffer.toString(), isPreformatted(), isRtlInherited());
        
        sourceText = this.text;
    }

    /**
     * Preformatted runs count as content even when empty or all whitespace; otherwise any
     * non-whitespace character counts, after queued chunks are joined.
     */
    public boolean hasContent() {
        if (isPreformatted()) {
            return true;
        }
        flushPending();
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i)))
                return true;
        }
        return false;
    }

    public Font getFont() {
        return fontMetrics.getFont();
    }

    public Color getColor() {
        return getColorAttribute("color", Color.black, true);
    }

    public Color getBackgroundColor() {
        return getColorAttribute("background-color", (Color) null, false);
    }

    /**
     * The "height" argument is the font size and "ascent" is the line height, as nextWord passes
     * them. With a max ascent of 11, a descent of 3, size 12 and a line height of 16, the result
     * is 12 + ((16 - 12 - 3) / 2 - 1) + (12 - 16) / 2 = 9.
     */
    public static int computeLineHeight(FallbackFontMetrics fm, int height, int ascent) {
        // A font size larger than the line height gives line height plus one, skipping the
        // metric-based formula.
        if (height > ascent) {
            return ascent + 1;
        }
        int ascentBaseline = fm.getMaxAscent() + 1;

        // A zero here means getMaxAscent returned -1; the estimate then uses size and line height,
        // e.g. size 12 and line height 15 give 12 + 5 = 17.
        if (ascentBaseline == 0) {
            ascentBaseline = height + ascent / 3;
        }

        int descentBaseline = fm.getDescent();
        // With no descent reported, a third of the line height is assumed, e.g. 5 for a line
        // height of 16.
        if (descentBaseline == 0) {
            descentBaseline = ascent / 3;
        }

        return ascentBaseline + ((ascent - ascentBaseline - descentBaseline) / 2 - 1) + (height - ascent) / 2;
    }

    /**
     * Finds the next piece of text from index from that fits in fullWidth and returns it as a Word
     * whose getAdvance gives the index to continue at, or -1 when the text is used up. A Word with
     * start and end of -1 means nothing was placed; with stopIfWhat it returns from as the advance
     * so the caller can retry. whole turns off breaking at break opportunities and soft hyphens;
     * skipWhats makes plain and ideographic spaces break points that stay inside the Word.
     */
    public Word nextWord(int from, final int fullWidth, boolean isNewLine, boolean stopIfWhat, boolean whole, boolean skipWhats) {
        flushPending();
        // The rtl flag is reset when the text has no character in the Hebrew or Arabic ranges of
        // containsRtl and the document does not force right-to-left.
        if (rtl && !containsRtl(text) && !getDocument().isForceRTL()) {
            rtl = false;
        }
        if (fontMetrics == null) {
            initFont(text);
        }
        int margin = Math.max(0, getMargin());

        // Bidi processing runs once per text: the processed flag is set at the end and cleared by
        // setText and collectInto, so later calls for the same text reuse the shaped result.
        if (!isProcessed() && !getDocument().disableArabicConversion()) {
            if (!rtl && !PD4Device.isVersionOlder14()) {
                // check if it's necessary to reverse text
                byte dir;
                for (int i = 1; i < text.length(); i++) {
                    dir = Character.getDirectionality(text.charAt(i));
                    if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                            || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING
                            || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                            || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE) {
                        rtl = true;
                        break;
                    }
                }
            }
            // Cleared first so that text without right-to-left content is read directly again
            // after a change.
            bidiProcessor = null;
            if (text != null && text.length() > 0 && (isRtl() || getDocument().isForceRTL() || containsRtl(text))) {
                bidiProcessor = new BidiTransformer(text, isRtl());
                // From here on, chunk indices refer to the shaped text in logical order, and
                // Word.getText reorders them through bidiProcessor.
                text = bidiProcessor.getText();
            }
            setProcessed(true);
        }

        // break-word turns off the preformatted bit on every call, so such text breaks like normal
        // text even if the constructor marked it pre.
        if (isBreakWord()) {
            setPreformatted(false);
        }
        int size = getFontSize();
        int maxHeight = getLineHeight();
        // The local ascent is the baseline offset that computeLineHeight derives from font size
        // and line height, not the font's own ascent.
        int ascent = computeLineHeight(fontMetrics, size, maxHeight);

        int walign = 0, h;

        // A zero width with stopIfWhat returns a deferred Word whose advance is from, so nothing
        // is consumed.
        if (fullWidth == 0 && stopIfWhat) {
            return new Word(this, -1, -1, 0, maxHeight, ascent, 0, from);
        }

        // Empty text gives a deferred Word with advance -1, which marks this run as finished.
        if (text.length() == 0) {
            return new Word(this, -1, -1, 0, maxHeight, ascent, 0, -1);
        }

        // For size 12, sub shifts down by 4 and may enlarge maxHeight by half of what the shifted
        // text overhangs; super shifts up by 4, since -24 / 5 truncates to -4.
        String valign = getStringAttribute("vertical-align", "baseline");
        if (valign != null) {
            if (valign.equalsIgnoreCase("sub")) {
                walign = size / 3;
                h = ascent + fontMetrics.getDescent() + walign;
                if (h > maxHeight) {
                    maxHeight += (h - maxHeight) / 2;
                }
            } else if (valign.equalsIgnoreCase("super")) {
                walign = (-size * 2 / 5);
            }
        }
        if (from >= text.length()) {
            debugLog("index: " + from + ", content='" + text + "'");
        }

        // A lone punctuation mark that does not start a line is returned whole, whatever fullWidth
        // allows, so it stays on the line with the text before it.
        if (!isNewLine && from == 0 && text.length() == 1 && (text.charAt(from) == ',' || text.charAt(from) == '.' || text.charAt(from) == ';'
                || text.charAt(from) == ':' || text.charAt(from) == '!' || text.charAt(from) == '?')) {
            int width = fontMetrics.stringWidth("" + text.charAt(from));
            return new Word(this, 0, 1, width, maxHeight, ascent, walign, -1);
        }

        // A leading space on a new line is skipped, except in preformatted text that has other
        // characters; a run that is just one space returns it as a one-character Word with advance
        // -1.
        if (isNewLine && text.charAt(from) == ' ' && (!isPreformatted() || text.trim().length() == 0)) {
            if (text.length() == 1) {
                int width = fontMetrics.stringWidth(" ");
                return new Word(this, 0, 1, width, maxHeight, ascent, walign, -1);
            }
            from = from + 1;
        }

        // lastBreakIndex and lastBreakWidth hold the end and width of the longest prefix known to
        // fit; remainder is 1 when that end sits on a space the next Word should skip.
        int lastBreakIndex = from;
        int lastBreakWidth = 0;
        int remainder = 0;

        StringBuffer stringBuffer = new StringBuffer();
        // Trace for "ab cd" where only "ab" fits: the space at index 2 records a break at 2 with
        // remainder 1, then the last character makes the width overflow, so the Word covers 0 to 2
        // with the width of "ab" and advance 3.
        for (int i = from; i < text.length(); i++) {
            char thisChar = text.charAt(i);
            char nextChar = (i == text.length() - 1) ? (char) 0 : text.charAt(i + 1);

            // At a soft hyphen, the width of the text so far plus "-" decides: if below fullWidth,
            // the Word ends before the hyphen with the dashless width, keeps the dashed width as
            // hyphenWidth for consumeHyphen, and advances past the hyphen.
            if (!whole && thisChar == 0xad) {
                String str = stringBuffer.toString();
                int w = fontMetrics.stringWidth(str + '-');
                int w2 = fontMetrics.stringWidth(str);
                if (w < fullWidth) {
                    int r2 = i + 1 + remainder;
                    if (r2 >= text.length()) {
                        r2 = -1;
                    }
                    return new Word(this, from, i, w2, maxHeight, ascent, walign, r2, (short) w);
                } else {
                    if (i == 0) {
                        return new Word(this, 0, 1, w, maxHeight, ascent, walign, 1);
                    }
                    if (lastBreakIndex == from && stopIfWhat) { // the word is too big, signal that no work was done.
                        return new Word(this, -1, -1, 0, maxHeight, ascent, walign, from);
                    }
                    // We need to back up because the current word doesn't fit.
                    if (isNewLine && lastBreakIndex == from) {
                        lastBreakIndex = i + 1;
                        lastBreakWidth = w;
                        remainder = 0;
                    }
                    break;
                }
            }

            // Characters before the last one are handled here; the final character has its own
            // branches below, which add the margin to the width check.
            if (i != text.length() - 1) {
                // A break opportunity after thisChar: the character joins the buffer and, if the
                // prefix still fits, the break point moves past it with the width including it.
                if (!whole && canBreakBetween(thisChar, nextChar) || skipWhats && (thisChar == ' ' || thisChar == 0x3000)) {
                    stringBuffer.append(thisChar);
                    int a1 = fontMetrics.stringWidth(stringBuffer.toString());
                    if (a1 > fullWidth) { // next word doesn't fit on this line.
                        if (i == 0) { // force at least something on this line
                            return new Word(this, 0, 1, a1, maxHeight, ascent, walign, 1);
                        }
                        if (lastBreakIndex == from && stopIfWhat) {
                            return new Word(this, -1, -1, 0, maxHeight, ascent, walign, from);
                        }
                        // On a new line with no earlier break, the overflowing prefix is taken
                        // anyway so the line is never left empty.
                        if (isNewLine && lastBreakIndex == from) {
                            lastBreakIndex = i + 1;
                            lastBreakWidth = a1;
                            remainder = 0;
                        }
                        break;
                    }
                    lastBreakIndex = i + 1;
                    lastBreakWidth = a1;
                    remainder = 0;
                } else if (!whole && (thisChar == ' ' || thisChar == 0x3000)) {
                    int len = fontMetrics.stringWidth(stringBuffer.toString());
                    if (len > fullWidth) {
                        if (lastBreakIndex == from && stopIfWhat) {
                            return new Word(this, -1, -1, 0, maxHeight, ascent, walign, from);
                        }
                        if (isNewLine && lastBreakIndex == from) {
                            lastBreakIndex = i;
                            lastBreakWidth = len;
                            remainder = 0;
                        }
                        break;
                    }
                    lastBreakIndex = i;
                    stringBuffer.append(thisChar);
                    lastBreakWidth = len;
                    remainder = 1;
                } else {
                    // An ordinary character just extends the buffer. Only with break-word, when no
                    // break point has been found and the buffer has outgrown fullWidth, is the
                    // Word cut before this character; i == from keeps at least one character.
                    stringBuffer.append(thisChar);
                    if (!isBreakWord() || (lastBreakIndex != from) || fontMetrics.stringWidth(stringBuffer.toString()) <= fullWidth || i == from) {
                        continue;
                    }
                    lastBreakIndex = i;
                    String str = stringBuffer.toString();
                    lastBreakWidth = fontMetrics.stringWidth(str.substring(0, str.length() - 1));
                    remainder = 0;
                    break;
                }
                continue;

            } else if ((thisChar == ' ') && (fontMetrics.stringWidth(stringBuffer.toString()) != 0)
                    && (fontMetrics.stringWidth(stringBuffer.toString()) <= fullWidth)
                    && ((fontMetrics.stringWidth(stringBuffer.toString())) + getSpaceWidth() > fullWidth)) {
                // A final space after text that fits, but would not fit with one more space, ends
                // the Word before that space with remainder 0, so the advance lands on the space.
                lastBreakIndex = i;
                lastBreakWidth = fontMetrics.stringWidth(stringBuffer.toString());
                remainder = 0;
                break;
                
            } else {
                // last char
                stringBuffer.append(thisChar);
                int a1 = fontMetrics.stringWidth(stringBuffer.toString());
                // The margin from setMargin enters only this check, so it counts only for the
                // piece that reaches the end of the run.
                if ((a1 + margin) > fullWidth) { // next word doesn't fit on this line.

                    if (i == 0) { // force at least something on this line
                        return new Word(this, 0, 1, a1, maxHeight, ascent, walign, -1);
                    }

                    if (lastBreakIndex == from && stopIfWhat) {
                        return new Word(this, -1, -1, 0, maxHeight, ascent, walign, from);
                    }

                    if (isNewLine && lastBreakIndex == from) {
                        lastBreakIndex = i + 1;
                        lastBreakWidth = a1;
                        remainder = 0;
                    }
                    break;
                }
                lastBreakIndex = i + 1;
                lastBreakWidth = a1;
                remainder = 0;
            }
        }

        // An advance at or past the end of the text becomes -1.
        final int rest = lastBreakIndex + remainder;
        return new Word(this, from, lastBreakIndex, lastBreakWidth, maxHeight, ascent, walign, (rest >= text.length() ? -1 : rest));
    }

    /**
     * Rules apply to the gap after thisChar; nextChar 0 is the end of text. Examples: "3.5" gives
     * false at the dot, "a,b" gives true after the comma, "(" before a letter gives false, and two
     * Latin letters give false, since only the CJK range check can allow further breaks.
     */
    public static boolean canBreakBetween(char thisChar, char nextChar) {
        // Punctuation followed by a digit keeps the number together.
        if ((thisChar == ',' || thisChar == '.' || thisChar == '-' || thisChar == ':') && Character.isDigit(nextChar)) {
            return false;
        }

        // A comma, semicolon or hyphen allows a break after it.
        if (thisChar == ',' || thisChar == ';' || thisChar == '-') {
            return true;
        }
        // No break after opening quotes and brackets.
        if (thisChar == '"' || thisChar == '(' || thisChar == '<' || thisChar == '\'' || thisChar == '{' || thisChar == '[') {
            return false;
        }
        // No break before closing punctuation.
        if (nextChar == '.' || nextChar == ',' || nextChar == ';' || nextChar == '-' || nextChar == ')' || nextChar == ']' || nextChar == '}'
                || nextChar == '>') {
            return false;
        }

        // Other breaks are only allowed around CJK characters.
        boolean isTccText = thisChar >= 0x3000 && thisChar < 0xFB00 || nextChar >= 0x3000 && nextChar < 0xFB00;
        if (!isTccText)
            return false;
        if (FontWidthTables.isNoBreakAfterChar(thisChar) || FontWidthTables.isNoBreakAfterMark(thisChar))
            return false;

        // Inside that range, the end of text allows a break once the no-break-after tables have
        // passed.
        if (nextChar == 0)
            return true;
        boolean addBreak = true;

        if (FontWidthTables.isNoBreakBeforeChar(nextChar) || FontWidthTables.isNoBreakBeforeMark(nextChar)
                || FontWidthTables.isNoBreakBeforeSymbol(nextChar))
            addBreak = false;

        return addBreak;
    }

    /**
     * In non-preformatted text each run of whitespace other than the ideographic space U+3000
     * becomes one space, and U+3000 stays part of words; "  a \n b " becomes " a b ". Text without
     * whitespace comes back as the same string, and text made only of whitespace becomes one
     * space, or an empty string when isRTL is set.
     */
    public static String collapseWhitespace(String str, boolean isPreElement, boolean isRTL) {
        final int length = str.length();
        if (length < 1) {
            return str;
        }

        // Each tab becomes a single space with no tab-stop expansion, and no other character
        // changes.
        if (isPreElement) {
            // pre-formatted text: only tabs are converted to spaces
            if (str.indexOf(0x9) >= 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < str.length(); i++) {
                    char c = str.charAt(i);
                    if (c == '\t') {
                        sb.append(' ');
                    } else {
                        sb.append(c);
                    }
                }
                return sb.toString();
            } else {
                return str;
            }
        }

        StringBuffer result = new StringBuffer(str.length());
        boolean hadWhite = false;
        int wordBegin = -1;
        boolean ignoreWhite = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != 0x3000 && Character.isWhitespace(ch)) {
                if (ch != 0x3000 && Character.isWhitespace(ch)) {
                    hadWhite = true;

                    // Leading whitespace yields one space unless isRTL is set; callers pass
                    // isRtlInherited, which is true after a line break element or a run ending in
                    // whitespace, so no second space follows one already there.
                    if (i == 0) {
                        if (!isRTL) {
                            result.append(' ');
                        }
                    } else {
                        // A word is copied out with one trailing space when the first whitespace
                        // after it is met; further whitespace in the same run adds nothing because
                        // ignoreWhite is then false.
                        if (ignoreWhite) {
                            result.append(str.substring(wordBegin, i)).append(' ');
                        }
                        ignoreWhite = false;
                    }
                }
            } else if (!ignoreWhite) {
                wordBegin = i;
                ignoreWhite = true;
            }
        }
        if (wordBegin < 0) {
            return isRTL ? "" : " ";
        }
        if (!hadWhite) {
            return str;
        }

        // A word reaching the end of the string is copied without a trailing space.
        if (ignoreWhite) {
            result.append(str.substring(wordBegin));
        }
        return result.toString();
    }

    /**
     * Returns true only when the previous sibling in the parent container is a LineBreakElement,
     * or a LineBreaker whose text or last queued chunk ends in whitespace; collectively these feed
     * collapseWhitespace's leading-space rule.
     */
    private boolean isRtlInherited() {
        ContainerElement node = (ContainerElement) getParent();
        if (node == null) {
            return false;
        }
        ElementStyle previousSibling = node.previousSibling(this);
        if (previousSibling == null) {
            return false;
        }
        if (previousSibling instanceof LineBreakElement) {
            return true;
        }
        if (previousSibling instanceof LineBreaker) {
            return ((LineBreaker) previousSibling).endsWithSpace();
        }

        return false;
    }

    /**
     * Width of one plain space in the current metrics; Word.getSpan and the final-space check in
     * nextWord rely on it.
     */
    public int getSpaceWidth() {
        return fontMetrics.charWidth(' ');
    }

    public int measureString(String text) {
        return fontMetrics.stringWidth(text);
    }

    public FallbackFontMetrics getFontMetrics2() {
        return fontMetrics;
    }

    /**
     * Joins queued chunks first, so callers always see all appended text.
     */
    public String getText() {
        flushPending();
        return text;
    }

    /**
     * Replaces the metrics only when the given metrics have the current ones as their fallback;
     * otherwise the call has no effect.
     */
    public void applyFont(FallbackFontMetrics sourceMetrics) {
        if (sourceMetrics.getFallback() == fontMetrics) {
            fontMetrics = sourceMetrics;
        }
    }

    /**
     * Each "$[key]" in sourceText is replaced by the map value, once per collect pass; a repeated
     * call with the same collectCount does nothing. Clearing the processed flag makes the next
     * nextWord redo bidi processing on the new text.
     */
    public void collectInto(/* <String, String> */Map idBoxMap, int collectCount) {
        if (collectCount != lastCollectId) {
            String s = sourceText;
            for (Iterator itr = idBoxMap.keySet().iterator(); itr.hasNext();) {
                String key = (String) itr.next();
                String value = (String) idBoxMap.get(key);
                s = PdfWriterBase.replace(s, "$[" + key + "]", value);
            }
            text = s;
            lastCollectId = (short) collectCount;
            setProcessed(false);
        }
    }

    /**
     * Only one of the three values applies. With capitalize, a letter at the start or after any
     * non-letter is uppercased and other letters keep their case, so "o'neil x-ray" becomes
     * "O'Neil X-Ray".
     */
    private static String transformCase(String text, String type) {
        if (type != null && text != null && text.length() > 0) {
            if ("uppercase".equalsIgnoreCase(type)) {
                text = text.toUpperCase();
            }
            if ("lowercase".equalsIgnoreCase(type)) {
                text = text.toLowerCase();
            }
            if ("capitalize".equalsIgnoreCase(type)) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    if ((i == 0 || !Character.isLetter(text.charAt(i - 1))) && Character.isLetter(ch)) {
                        ch = Character.toUpperCase(ch);
                    }
                    buffer.append(ch);
                }
                text = buffer.toString();
            }
        }
        return text;
    }

    /**
     * The ranges are the Hebrew through Thaana blocks and the two Arabic presentation forms
     * blocks; the first match returns true at once.
     */
    public boolean containsRtl(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 0x0590 && ch <= 0x07bf) {
                return true;
            }
            if (ch >= 0xfb50 && ch <= 0xfdff) {
                return true;
            }
            if (ch >= 0xfe70 && ch <= 0xfeff) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------
    //        internal flags accessors
    // -------------------------------------------------

    public boolean isProcessed() {
        // Bit 0 is set once nextWord has done bidi processing for the current text.
        return (flags & 1) > 0;
    }

    public void setProcessed(boolean val) {
        if (val) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
    }

    public boolean isPreformatted() {
        return (flags & 2) > 0;
    }

    public void setPreformatted(boolean val) {
        if (val) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
    }

    public void setNoWrap(boolean val) {
        if (val) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }

    public boolean isBreakWord() {
        return (flags & 8) > 0;
    }

    public void setBreakWord(boolean val) {
        if (val) {
            flags |= 8;
        } else {
            flags &= ~8;
        }
    }

    /**
     * Reads bits 4 to 11 back as 0 to 255; after setMargin(5) flags carries 0x50 there and this
     * returns 5.
     */
    public short getMargin() {
        int value = flags & 0x0ff0;
        int result = ((0xff0 & value) >> 4) & 0xff;
        return (short) result;
    }

    /**
     * Values above 255 are clamped, so setMargin(300) stores 255; the four low flag bits are kept.
     */
    public void setMargin(int margin) {
        margin = Math.min(0xff, margin);
        margin = margin << 4;
        margin = margin & 0xff0;

        flags &= 0xf;
        flags |= margin;
    }

    /**
     * Draws only to an RtfSink; any other Graphics gets nothing. The link target is resolved
     * against the document base when that base is http or https, and kept as given if it cannot be
     * parsed; link markup and text color are set only for text that is not blank.
     */
    public void paint(final int startX, final int startY, final Rectangle clip, Graphics g) {
        if (!(g instanceof RtfSink)) {
            return;
        }
        
        String href = null;

        if (!getDocument().isDisableHyperlinks()) {
            href = getAnchorHref();

            URL docUrl = getDocument().getBase();
            String urlString = docUrl.toString().toLowerCase();
            if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
                try {
                    href = new URL(docUrl, href).toString();
                } catch (MalformedURLException e) {
                    // keep old hyperlink
                }
            }
        }

        String anchor = getAnchorName();
        String s = getText();
        if (anchor != null) {
            ((RtfSink) g).beginAnchor(anchor);
        }

        Color savedColor = null;
        Color savedBC = ((RtfSink) g).getBackground();

        if (!"".equals(s.trim())) {
            if (href != null) {
                ((RtfSink) g).beginLink(href, true);
            }
            g.setColor(getColor());
        }

        Graphics sink = g;
        Color backColor = getColorAttribute("background-color", (Color) null, true);
        ((RtfSink) sink).setBackground(backColor);

        ((RtfSink) sink).setFontMetrics(getFontMetrics2());

        g.drawString(s, startX, startY);

        if (!"".equals(s.trim()) && href != null) {
            ((RtfSink) g).endLink(true);
        }
        if (anchor != null) {
            ((RtfSink) g).endAnchor(anchor);
        }

        // The sink's earlier background is put back only when this run set a non-null one.
        if (backColor != null) { // restore
            ((RtfSink) sink).setBackground(savedBC);
        }
    }

    /**
     * Width of the text up to its first break point; 0 when the text is empty or starts with
     * whitespace other than U+3000. A negative value means the whole text is one unbroken stretch:
     * "abc" gives minus the width of "abc", "ab cd" the width of "ab", and "a-b" the width of
     * "a-", since a break is allowed after the hyphen.
     */
    public int getFirstWordWidth() {
        if (text.length() == 0) {
            return 0;
        }

        char thisChar = text.charAt(0);
        // With a single character the check uses 'W' as the next character, so for Latin text the
        // end of the string alone gives no break.
        char nextChar = 'W';

        if (text.length() > 1) {
            nextChar = text.charAt(1);
        }

        if (thisChar != 0x3000 && Character.isWhitespace(thisChar)) {
            return 0;

        } else {
            if (thisChar != 0x3000 && canBreakBetween(thisChar, nextChar)) {
                StringBuffer stringBuffer = new StringBuffer().append(thisChar);
                return fontMetrics.stringWidth(stringBuffer.toString());

            } else {
                char nextChar2;
                int i = 1;
                for (; i < text.length(); i++) {
                    thisChar = text.charAt(i);
                    nextChar2 = 'W';
                    if (text.length() - 1 > i) {
                        nextChar2 = text.charAt(i + 1);
                    }
                    if (thisChar != 0x3000 && Character.isWhitespace(thisChar)) {
                        break;
                    }
                    if (thisChar != 0x3000 && canBreakBetween(thisChar, nextChar2)) {
                        i += 1;
                        StringBuffer stringBuffer = new StringBuffer().append(text.substring(0, i));
                        return fontMetrics.stringWidth(stringBuffer.toString());
                    }
                }
                StringBuffer stringBuffer = new StringBuffer().append(text.substring(0, i));
                int width = fontMetrics.stringWidth(stringBuffer.toString());
                return i != text.length() ? width : -1 * width;
            }
        }
    }

    /**
     * True when the last character is whitespace other than U+3000, or one after which
     * canBreakBetween allows a break before a letter, such as ',', ';' or '-'.
     */
    public boolean endsWithBreak() {
        if (text == null || text.length() == 0) {
            return false;
        }
        char lastChar = text.charAt(text.length() - 1);

        if (lastChar == 0x3000) {
            return false;
        }
        return Character.isWhitespace(lastChar) || canBreakBetween(lastChar, 'W');
    }

    /**
     * Looks at the last queued chunk when chunks wait, since they are not yet part of text; U+3000
     * does not count as a space.
     */
    public boolean endsWithSpace() {
        String tmpText;
        if (pendingText != null) {
            tmpText = (String) pendingText.get(pendingText.size() - 1);
        } else {
            tmpText = text;
        }

        if (tmpText == null || tmpText.length() == 0) {
            return false;
        }
        char lastChar = tmpText.charAt(tmpText.length() - 1);

        if (lastChar == 0x3000) {
            return false;
        }

        return Character.isWhitespace(lastChar);
    }

    public int getTextIndent() {
        return textIndent;
    }

    /** the width of the space that follows this text (the next text's space), see Word */
    private int trailingSpace;

    public void setTrailingSpace(int width) {
        trailingSpace = width;
    }

    /**
     * Drops the spaces at the end of the text.
     */
    public void stripTrailingSpace() {
        // Only U+0020 is removed, and sourceText follows, so later collect passes start from the
        // stripped text.
        flushPending();
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        text = text.substring(0, end);
        sourceText = text;
    }

    /** preformatted text keeps its own spaces */
    public boolean isCollapsed() {
        return isPreformatted();
    }

    /** white-space: nowrap */
    public boolean isNoBreak() {
        // Bit 2, set in the constructor for white-space: nowrap and cleared again by break-word.
        return (flags & 4) > 0;
    }

    public String getHref() {
        return getAnchorHref();
    }

    public String getTitle() {
        return getAnchorTitle();
    }

    public String getDestination() {
        return getDestinationName();
    }

    /**
     * Text as a form control draws it: tabs become spaces and, unless it wraps, line ends too.
     * The third argument is not used.
     */
    public static String escapeText(String text, boolean wrap, boolean unused) {
        if (text == null) {
            return "";
        }
        // Non-breaking spaces also become plain spaces; carriage returns and line feeds are
        // replaced only when wrap is false.
        String s = text.replace('\t', ' ').replace('\u00a0', ' ');
        return wrap ? s : s.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * How many leader dots (" .") of the font fit into the given width.
     */
    public static int measure(FallbackFontMetrics fm, int width, int height) {
        // With " ." 7 units wide, a width of 100 holds 14; a zero dot width gives 0 instead of
        // dividing by zero. The height argument is not used.
        int dot = fm.stringWidth(" .");
        return dot > 0 ? Math.max(0, width / dot) : 0;
    }

    public final class Word {

        /**
         * Start and end index into the owner's current text; both -1 mark a deferred Word, equal
         * values an empty one.
         */
        private int startIndex = 0;

        private int endIndex = 0;

        private int width = 0;

        private short height = 0;

        private short ascent = 0;

        /**
         * Index where the next nextWord call should start, or -1 when the text is used up;
         * getAdvance returns it.
         */
        private int nextBreakIndex = -1;

        /**
         * Vertical shift from vertical-align, positive for sub and negative for super; getLeading
         * returns it.
         */
        private short verticalOffset = 0;

        /**
         * Width of the Word with a dash added at a soft hyphen; -1 when the Word does not end at
         * one.
         */
        private short hyphenWidth = -1;

        private LineBreaker owner = null;

        public Word(LineBreaker owner, int start, int end, int theWidth, int height, int ascent, int verticalOffset, int nextBreakIndex,
                short hyphenWidth) {
            this(owner, start, end, theWidth, height, ascent, verticalOffset, nextBreakIndex);
            this.hyphenWidth = hyphenWidth;
        }

        public Word(LineBreaker owner, int start, int end, int theWidth, int height, int ascent, int verticalOffset, int nextBreakIndex) {
            this.startIndex = start;
            this.endIndex = end;
            this.width = theWidth;
            this.height = (short) height;
            this.nextBreakIndex = nextBreakIndex;
            this.owner = owner;
            this.ascent = (short) ascent;
            this.verticalOffset = (short) verticalOffset;
        }

        public String toString() {
            return "'" + getText() + "'";
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public boolean isEmpty() {
            return startIndex == endIndex;
        }

        public boolean isDeferred() {
            return startIndex < 0;
        }

        /**
         * An empty Word counts as space; preformatted Words and any containing U+3000 never do.
         */
        public boolean isSpace() {
            if (isPreformatted()) {
                return false;
            }
            for (int i = startIndex; i < endIndex; i++) {
                char ch = text.charAt(i);
                if (ch == 0x3000) {
                    return false;
                }
                if (!Character.isWhitespace(ch)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Reads through bidiProcessor when the text was shaped, giving the range in display order;
         * an out-of-range index prints the trace and yields an empty string.
         */
        public String getText() {
            try {
                if (isEmpty()) {
                    return "";
                } else if (bidiProcessor != null) {
                    return bidiProcessor.reorderRange(startIndex, endIndex);
                } else {
                    return text.substring(startIndex, endIndex);
                }
            } catch (StringIndexOutOfBoundsException ex) {
                ex.printStackTrace();
                return "";
            }
        }

        public int getAdvance() {
            return nextBreakIndex;
        }

        public Color getColor() {
            return owner.getColor();
        }

        public Color getBackgroundColor() {
            return owner.getBackgroundColor();
        }

        public int getAscent() {
            return ascent;
        }

        public boolean isPreformatted() {
            return LineBreaker.this.isPreformatted();
        }

        /**
         * In left-to-right text a Word ending in a plain space loses it: endIndex moves back by
         * one and the space width is returned, so a second call shortens the Word again if another
         * space ends it. Right-to-left and empty Words give 0.
         */
        public int getSpan() {
            if (isEmpty()) {
                return 0;
            }
            String lineStr = text.substring(startIndex, endIndex);
            int len = lineStr.length() - 1;
            if (len < 0) {
                return 0;
            }

            if (!rtl) {
                if (lineStr.charAt(len) == ' ') {
                    endIndex--;
                    return owner.getSpaceWidth();
                }
            }

            return 0;
        }

        public Font getFont() {
            return owner.getFont();
        }

        public int getLeading() {
            return verticalOffset;
        }

        public int getSpaceWidth() {
            return owner.getSpaceWidth();
        }

        public int measureText(String text) {
            return owner.measureString(text);
        }

        /**
         * Counts only U+0020; tabs and ideographic spaces are not counted.
         */
        public int getGapCount() {
            int spaceCount = 0;
            for (int ix = startIndex; ix < endIndex; ix++) {
                if (text.charAt(ix) == ' ') {
                    spaceCount++;
                }
            }
            return spaceCount;
        }

        public Document getConfig() {
            return owner.getDocument();
        }

        public FallbackFontMetrics getFontMetrics() {
            return owner.getFontMetrics2();
        }

        public LineBreaker getLineBreaker() {
            return owner;
        }

        /**
         * Bit mask of 1 underline, 2 line-through and 4 overline, each taken from text-decoration
         * or its own -u, -s or -o attribute; underline with overline gives 5.
         */
        public int getDecorations() {
            int decor = 0;
            String attr = owner.getStringAttribute("text-decoration", (String) null, false);

            if ("underline".equalsIgnoreCase(owner.getStringAttribute("text-decoration-u", (String) null, false)) || "underline".equalsIgnoreCase(attr)) {
                decor += 1;
            }
            if ("line-through".equalsIgnoreCase(owner.getStringAttribute("text-decoration-s", (String) null, false))
                    || "line-through".equalsIgnoreCase(attr)) {
                decor += 2;
            }
            if ("overline".equalsIgnoreCase(owner.getStringAttribute("text-decoration-o", (String) null, false)) || "overline".equalsIgnoreCase(attr)) {
                decor += 4;
            }

            return decor;
        }

        public boolean hasHyphen() {
            return hyphenWidth > 0;
        }

        /**
         * When the character right after the Word is a soft hyphen, the Word takes it in, its
         * width becomes hyphenWidth and the extra width is returned, e.g. width 40 and hyphenWidth
         * 46 give 6. Any other character, or an index past the end whose exception is caught,
         * gives 0.
         */
        public int consumeHyphen() {
            try {
                char c;
                if (bidiProcessor != null) {
                    String unshaped = bidiProcessor.reorderRange(endIndex, endIndex + 1);
                    c = unshaped.charAt(0);
                } else {
                    c = text.charAt(endIndex);
                }
                if (c != 0xad) { // soft hyphen
                    return 0;
                }

                int residual = hyphenWidth - width;
                width = hyphenWidth;
                endIndex++;
                return residual;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        public boolean isRtl() {
            return rtl;
        }

        /**
         * Read from the owner, so all Words of one LineBreaker share the value last given to
         * setTrailingSpace.
         */
        public int getTrailingSpace() {
            return trailingSpace;
        }

        /** text is never placed on a line it does not fit */
        public boolean isForced() {
            return false;
        }

        public boolean isFloat() {
            return false;
        }

        public boolean isBreakPoint() {
            return false;
        }

        public boolean isNotRemovable() {
            return false;
        }
    } // end Word
}
