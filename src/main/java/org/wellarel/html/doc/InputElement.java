/*
 * Lays out and paints HTML form inputs, plus INPUT display elements that only carry an anchor, as
 * a box element. Attributes are parsed lazily on the first size query or paint. parseAttributes
 * maps the type attribute to an integer code in inputType, fixes the content width and height, and
 * prepares the display value by masking passwords or bidi-reordering text; it then sets
 * initialized so the work runs once. paint draws icons, button chrome, or background, borders and
 * text, and in PDF form generation it also registers an interactive field on the PD4Device;
 * RtfSink graphics get plain text from drawTextFallback instead. collectInto rewrites the value
 * from a placeholder map, keeping the unsubstituted text in baseValue.
 */
package org.wellarel.html.doc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.PdfWriterBase;
import org.wellarel.pd4ml.pdf.RtfOptions;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * Renders form input elements: text and password fields, buttons,
 * checkboxes, radio buttons and hidden fields.
 */
public class InputElement extends BoxElement2 {

    /**
     * Guards the lazy parseAttributes call made by getOuterHeight, getOuterWidth,
     * getPreferredHeight and paint; every branch of parseAttributes sets it, including the early
     * return for hidden fields.
     */
    private boolean initialized = false;
    // 0 text, 1 submit/button, 2 hidden, 3 radio, 4 checkbox, 5 password,
    // 6 anchor display type, 12 reset, 14 signature
    private int inputType;
    /**
     * Display text: the value attribute after masking or bidi reordering, replaced by collectInto
     * when substitutions run; stays null for radio and checkbox types because their branch never
     * reads it.
     */
    private String value;
    /**
     * Snapshot of value taken by collectInto, so every substitution pass starts from the
     * placeholder text rather than from the previous pass's result.
     */
    private String baseValue;
    /**
     * Last vstate applied by collectInto; -1 means no pass has run, so the first call with any
     * other state substitutes.
     */
    private int substitutionState = -1;

    /**
     * Initialised after the superclass constructor has stored the attributes; passed as the field
     * name to every addFormElement call in paint.
     */
    private String fieldName = getStringAttribute("name", (String) null, false);
    /**
     * Cached by the static-icon path of paint and reused on later paints; the PDF-form path
     * overwrites it with the on and off icons it registers.
     */
    private ImageLoader iconImage;
    /**
     * Only stored and returned by setTextContent and getTextContent; nothing in this class paints
     * it.
     */
    private String caption;
    protected String linkTarget;

    /**
     * Constructor initializes the styles for this element.
     * @param style the style of this element
     * @param attributes name/value pairs that are contained in the element
     *        definition, for example <pre> "align=center" </pre>
     * @param elementType the type of this element
     * @param doc the document that contains this element
     * @param parentNode this element's parent style node
     */
    public InputElement(ElementStyle style, HashMap attributes, ElementType elementType
    , Document doc, StyleNode parentNode) {
        super(style, attributes, elementType, doc, parentNode);
    }

    public String toString() {
        return "InputElement(" + getDisplayType() + ") " + getName();
    }

    // ---- public methods (for box model entities) -----------------------------

    /**
     * Returns the outer height, which is the space this BoxElement occupies
     * 
     * @return the height.
     */
    public int getOuterHeight() {
        // Content sizes exist only after parseAttributes, so each size getter triggers it first.
        if (!initialized) {
            parseAttributes();
        }
        return getContentHeight() + getMarginTop() + getPaddingBottom() + getBorderTopWidth() + getBorderBottomWidth();
    }

    /**
     * Returns the outer width, which is the space this BoxElement occupies
     * 
     * @return the width.
     */
    public int getOuterWidth() {
        if (!initialized) {
            parseAttributes();
        }
        // Width counts content, horizontal padding and borders but no margins; e.g. content 100,
        // padding 2+2, borders 1+1 gives 106.
        return getContentWidthValue() + getPaddingLeft() + getPaddingRight() + getBorderLeftWidth() + getBorderRightWidth();
    }


    // ---- public methods (for Renderable entities) ------------------------------

    /**
     * Returns the preferred height for this element.
     * @return The preferred height.
     */
    public int getPreferredHeight() {
        if (!initialized) {
            parseAttributes();
        }
        // Text-like types return top margin, top border and the same baseline offset paint uses;
        // e.g. ascent 10 and font size 12 give (10 + (int)14.04) / 2 = 12.
        if (isTextType()) {
            return getMarginTop() + getBorderTopWidth() 
                    + (fontMetrics.getAscent() + (int) (cachedFontSize * 1.17)) / 2;
        } else {
            return getContentHeight() + getMarginTop() + getPaddingBottom()
                 + getBorderTopWidth() + getBorderBottomWidth();
        }
    }

    private void parseAttributes() {
        // Anchor-only INPUT elements default both sizes to 1, get type code 6 and are marked laid
        // out, so no font, value or border work happens for them.
        if (getDisplayType() == HtmlElements.INPUT) {
            setContentWidthValue(getIntAttribute("width", 1, false));
            // The height attribute goes to setContentWidth while the width attribute goes to
            // setContentWidthValue; the same pairing is used in every branch below.
            setContentWidth(getIntAttribute("height", 1, false));
            inputType = 6;
            setLayoutDone(true);
            initialized = true;
        } else {

            // FORM element
            String strType = getStringAttribute("type", null);

            // respect the element type:
            if (strType != null) {
                if ("submit".equalsIgnoreCase(strType)) {
                    inputType = 1;
                } else if ("button".equals(strType)) {
                    inputType = 1;
                } else if ("reset".equalsIgnoreCase(strType)) {
                    inputType = 12;
                } else if ("hidden".equalsIgnoreCase(strType)) {
                    inputType = 2;
                } else if ("password".equalsIgnoreCase(strType)) {
                    inputType = 5;
                } else if ("radio".equalsIgnoreCase(strType)) {
                    inputType = 3;
                } else if ("checkbox".equalsIgnoreCase(strType)) {
                    inputType = 4;
                } else if ("signature".equalsIgnoreCase(strType)) {
                    inputType = 14;
                }
            }

            // Hidden fields get zero size and no layout, margins or padding; they then pass into
            // the else branch below, which reads the value and returns before font and size work.
            if (inputType == 2) {
                setContentWidth(0);
                setContentWidthValue(0);
                resetLayout();
                resetMargins();
                resetPadding();
                initialized = true;
            }
            // Radio and checkbox boxes default to 17 by 17 unless width or height attributes are
            // given; they skip value, font and border setup entirely.
            if (inputType == 3
                    || inputType == 4) {
                setContentWidthValue(getIntAttribute("width", 17, false));
                setContentWidth(getIntAttribute("height", 17, false));
                resetLayout();
                resetMargins();
                resetPadding();
                initialized = true;
            } else {
                // set INPUT_TYPE_VALUE:
                value = getStringAttribute("value", "", false);
                // An empty value skips both masking and reordering.
                if (value != null && value.length() > 0) {
                    // check for password first, because password can contain RTL characters ... 
                    if (inputType==5 && (!getDocument().isPdfGeneration() || !getDocument().isGenerateForms()) ) {
                        value = maskedValue();
                    } else if (!getDocument().disableArabicConversion()){
                        // Non-password values, and passwords in form mode, are reordered for bidi
                        // display unless the document disables that conversion.
                        value = (new org.wellarel.html.doc.bidi.BidiTransformer(value, isRtl())).getReordered();
                    }
                }
                if (inputType == 2) {
                    return;
                }

                // Font metrics set here are used for the default width below and for drawing text
                // in paint.
                initFont(value);

                // now try to get the width:
                int width = getIntAttribute("width", -1);
                // An explicit width attribute wins, even when it is 0.
                if (width >= 0) {
                    setContentWidthValue(width);
                } else {

                    // decide the default size:
                    switch (inputType) {
                        case 0:
                        case 5:
                        case 14:
                            // Default field width comes from half the width of 'W' per column plus
                            // three extra columns; e.g. 'W' 9 wide and size 20 give 9/2*(23)+6 =
                            // 98. Sizes below 1 are clamped to 1.
                            int nWidth = fontMetrics.charWidth('W');
                            int size = getIntAttribute("size", 20);
                            size = Math.max(1, size);
                            setContentWidthValue(nWidth / 2 * (size + 3) + 6);
                            break;

                        case 1:
                        case 12:
                            // Buttons fit the caption plus four spaces; a negative measurement
                            // leaves the width unchanged.
                            int td = fontMetrics.stringWidth(value + "    ");
                            if (td >= 0) {
                                setContentWidthValue(td);
                            }
                            break;
                    }
                }

                // now try to get the height:
                int height = getIntAttribute("height", -1);
                if (height >= 0) {
                    setContentWidth(height);
                } else {
                    // Without a height attribute, the height is the line height plus 2; a negative
                    // line height leaves it unchanged.
                    int lineHeight = getLineHeight();
                    if (lineHeight >= 0) {
                        setContentWidth(lineHeight + 2);
                    }
                }

                // Borders and padding are computed only on this path; hidden and checkable types
                // reset them instead.
                computeBorderAndPadding(this, true);
                initialized = true;
            }
        }
    }

    /**
     * Produces one bullet (U+2022) per character of value; value must be non-null. E.g. "abc"
     * becomes three bullets.
     */
    private String maskedValue() {
        String s = "";
        for (int i = 0; i < value.length(); i++) {
            s += "\u2022";
        }
        return s;
    }

    /**
     * For radio or checkbox item
     * @return true if the element is checkable 
     */
    public boolean isCheckable() {
        return inputType == 3
                || inputType == 4;
    }

    /**
     * For text box type item
     * @return true if the element is a text box type field
     */
    public boolean isTextType() {
        // Only these four codes use the baseline-based preferred height; signature, hidden,
        // checkable and anchor types use the box height.
        return inputType == 5
                || inputType == 0
                || inputType == 1
                || inputType == 12;
    }

    /**
     * Paint in text mode only, used for fallback mode.
     * 
     * @param xPos x-position
     * @param yPos y-position
     * @param clip clip area
     * @param g graphics for output
     */
    public void drawTextFallback(int xPos, int yPos, Rectangle clip, Graphics g) {

        // Anchor-only INPUT elements produce no fallback text; all other types draw bracketed text
        // in a monospaced font at the given position.
        if (getDisplayType() == HtmlElements.INPUT) {
            return;
        }

        Font font = new Font("Courier New", 0, getFontSize());

        if (isCheckable()) {
            String checked = getStringAttribute("checked", (String) null, false);
            String string = "";
            // Radio buttons become "( ) " or "(\bullet) " and checkboxes "[ ] " or "[x] "; the
            // backslash sequences are part of the drawn string. Any checked attribute, whatever
            // its value, counts as checked.
            if (inputType == 3) {
                String e = "(";
                if (checked != null) {
                    e += "\\bullet";
                } else {
                    e += " ";
                }
                string = e + ") ";
            } else if (inputType == 4) {
                String e = "[";
                if (checked != null) {
                    e += "x";
                } else {
                    e += " ";
                }
                string = e + "] ";
            }
            g.setFont(font);
            g.drawString(string, xPos, yPos);
        } else if (inputType == 1
                || inputType == 12) {
            // Buttons draw their value in brackets wrapped in the \b1 and \b0 sequences.
            String value = " \\b1[ " + this.value + " ]\\b0 ";
            g.setFont(font);
            g.drawString(value, xPos, yPos);

        } else {

            // others
            String value = this.value;
            String start = "[";
            int size = getIntAttribute("size", -1);
            // An empty value becomes one space, and the padding size is capped at 20 in that case.
            if (value == null || value.length() == 0) {
                value = " ";
                if (size > 20) {
                    size = 20;
                }
            }

            // Passwords emit one \bullet per character, then spaces until the count reaches
            // size+1; e.g. "ab" with size 5 gives two bullets and four spaces.
            if (inputType == 5) {
                String e = "";
                int i = 0;
                for (; i < value.length(); i++) {
                    e += "\\bullet";
                }
                if (size > 0 && size > i) {
                    for (; i < (size + 1); i++) {
                        e += " ";
                    }
                }
                value = e;
            } else { // text
                // Text pads with spaces to exactly size characters; e.g. "ab" with size 5 becomes
                // "[ab   ] ".
                if (size > 0 && size > value.length()) {
                    int i = value.length();
                    for (; i < size; i++) {
                        value += " ";
                    }
                }
            }
            value = start + value;
            value += "] ";
            g.setFont(font);
            g.drawString(value, xPos, yPos);
        }
    }

    /**
     * Paints the edit field, button or checkbox.
     * @param x x-position
     * @param y y-position
     * @param clip clip area
     * @param g graphics for output
     */
    public void paint(int x, int y, Rectangle clip, Graphics g) {

        // isHidden elements draw nothing; this is separate from type="hidden", which is handled
        // below.
        if (isHidden()) {
            return;
        }
        if (!initialized) {
            parseAttributes();
        }

        // Hidden-type fields have no visible output; in PDF form mode they register a 1 by 1 field
        // with type code 0 at the content position. The cast requires g to be a PD4Device whenever
        // PDF generation is on.
        if (inputType == 2) {

            int xPos = x + getContentLeftOffset();
            int yPos = y + getContentTopOffset();
            // hidden fields will have to be handled explicitly...
            if (getDocument().isPdfGeneration() && getDocument().isGenerateForms()) {
                ((PD4Device) g).addFormElement(0, new Rectangle(xPos, yPos, 1, 1),
                        this.value, fieldName, false, null, false, true, 0);
            }
        } else {

            // RtfSink graphics receive only the text rendering; no shapes, icons or form fields
            // are produced for them.
            if (g instanceof RtfSink) {
                // calls to translate particular shapes back into fallback text mode
                drawTextFallback(x, y, clip, g);
                return;
            }

            paintPageBreaks(y, clip, g, 0);

            // before we do some painting, check that this element can "fit" onto the current page
            if ((g instanceof RtfOptions) && getContentHeight() > 0
                    && "avoid".equalsIgnoreCase(getStringAttribute("page-break-inside", "auto", false))) {

                if (!((RtfOptions) g).fitsTheCurrentPage(y + getContentTopOffset(), getContentHeight())) {
                    ((RtfOptions) g).pageBreak(y + getContentTopOffset());
                    return;
                }
            }

            // Unset content offsets are filled from padding, border and margin before the first
            // use below.
            if (getContentLeftOffset() <= 0) {
                setContentLeftOffset(getPaddingLeft() + getBorderLeftWidth());
                setBoxTop(getMarginTop() + getBorderTopWidth());
            }
            int xPos = x + getContentLeftOffset();
            int yPos = y + getContentTopOffset();

            xPos += getRelativeLeft();
            yPos += getRelativeTop();

            // Position type 1 shifts the origin around floats after the relative offsets have been
            // applied.
            if (getPositionType() == 1) { // check for floats
                xPos = adjustForLeftFloat(xPos);
                yPos = adjustForTopFloat(yPos);
            }

            // Anchor-only elements register a PDF destination one line height above the content
            // top, and optionally a bookmark titled by an attribute or, failing that, the anchor
            // name.
            if (getDisplayType() == HtmlElements.INPUT) {
                if (getDocument().isPdfGeneration()) {
                    String anchor = getAnchorName();
                    if (anchor != null) {
                        ((PD4Device) g).addDestination(yPos - getLineHeight(), anchor);
                        if (getDocument().isGenerateBookmarksFromAnchors()) {
                            String bmTitle = getStringAttribute("pd4ml-anchor-title", (String) null, false);
                            if (bmTitle == null) {
                                bmTitle = anchor;
                            }
                            ((PD4Device) g).addBookmark(yPos - getLineHeight(), anchor, bmTitle);
                        }
                    }
                }
            } else {

                String d = getStringAttribute("disabled", (String) null, false);
                // Disabled and readonly count as set when the attribute is present and is not
                // "false" or "off" in any case; e.g. disabled="" is disabled and disabled="Off" is
                // not.
                boolean disabled = (d != null && !"false".equalsIgnoreCase(d) && !"off".equalsIgnoreCase(d));

                String r = getStringAttribute("readonly", (String) null, false);
                boolean readonly = (r != null && !"false".equalsIgnoreCase(r) && !"off".equalsIgnoreCase(r));

                // The raw attribute is used here; static icons treat any presence as checked,
                // while form fields below count only "true", "on" or "undefined".
                String checked = getStringAttribute("checked", (String) null, false);


                if (isCheckable()) {

                    // The prefix selects the rb- or cb- icon family for both rendering paths.
                    String prefix = "";
                    if (inputType == 3) {
                        prefix = "rb-";
                    } else if (inputType == 4) {
                        prefix = "cb-";
                    }

                    // Static icons are used outside PDF form generation and for disabled controls,
                    // so a disabled control never becomes a form field. E.g. a checked, disabled
                    // checkbox in PDF output loads /resources/icons/cb-on-big-g.gif.
                    if (!getDocument().isPdfGeneration() || !getDocument().isGenerateForms() || disabled) {

                        String imageUrl = prefix;

                        if (checked != null) {
                            imageUrl += "on";
                        } else {
                            imageUrl += "off";
                        }

                        // use the large icon for PDF output
                        if (getDocument().isPdfGeneration()) {
                            imageUrl += "-big";
                        }

                        if (d != null && !"false".equalsIgnoreCase(d) && !"off".equalsIgnoreCase(d)) {
                            imageUrl += "-g";
                        }
                        imageUrl = "/resources/icons/" + imageUrl + ".gif";

                        // Loaded once through the data cache with the "java:" prefix; later paints
                        // reuse it without rechecking the checked or disabled state.
                        if (iconImage == null) {
                            iconImage = getDocument().getDataCache().getImage("java:" + imageUrl, false);
                        }
                        if (iconImage != null) {
                            if (iconImage.getImage2() != null) {
                                if (g instanceof PD4Device) {
                                    ((PD4Device) g).drawImage(iconImage, xPos, yPos + (inputType == 3 ? 3 : 2), getHeightValue(), getWidthValue());
                                } else {
                                    // Radio icons sit 3 pixels below the content top and checkbox
                                    // icons 2 pixels below.
                                    g.drawImage(iconImage.getImage2(), xPos, yPos + (inputType == 3 ? 3 : 2), getHeightValue(), getWidthValue(), null);
                                }
                            }
                        }
                        // Returning here skips the background, borders, button chrome and text
                        // drawing.
                        return;
                    } else {
                        // we are generating PDF forms:
                        // both the "on" and the "off" icons are registered for the form field
                        if (inputType == 3 || inputType == 4) {
                            String imageUrl = "/resources/icons/" + prefix + "on-big.gif";
                            iconImage = getDocument().getDataCache().getImage("java:" + imageUrl, false);
                            if (iconImage != null) {
                                if (iconImage.getImage2() != null) {
                                    ((PD4Device) g).registerImage(iconImage.getImage2(), getHeightValue(), getWidthValue(), (inputType == 3), true, imageUrl);
                                }
                            }
                            imageUrl = "/resources/icons/" + prefix + "off-big.gif";
                            iconImage = getDocument().getDataCache().getImage("java:" + imageUrl, false);
                            if (iconImage != null) {
                                if (iconImage.getImage2() != null) {
                                    ((PD4Device) g).registerImage(iconImage.getImage2(), getHeightValue(), getWidthValue(), (inputType == 3), false, imageUrl);
                                }
                            }
                        }
                    }
                }

                // Buttons are drawn as a light rounded rectangle with a 5-pixel white highlight at
                // the top, three shaded lines along the bottom and a dark outline, all with corner
                // radius 5.
                if (inputType == 1
                        || inputType == 12) {
                    g.setColor(new Color(248, 248, 248));
                    g.fillRoundRect(xPos, yPos, getContentWidthValue(), getContentHeight(), 5, 5);
                    g.setColor(Color.white);
                    g.fillRoundRect(xPos + 1, yPos + 1, getContentWidthValue() - 1, 5, 5, 5);

                    g.setColor(new Color(214, 208, 197));
                    g.drawLine(xPos + 1, yPos + getContentHeight() - 1, xPos + getContentWidthValue() - 1, yPos + getContentHeight() - 1);
                    g.setColor(new Color(226, 223, 214));
                    g.drawLine(xPos + 1, yPos + getContentHeight() - 2, xPos + getContentWidthValue() - 1, yPos + getContentHeight() - 2);
                    g.setColor(new Color(236, 235, 230));
                    g.drawLine(xPos, yPos + getContentHeight() - 3, xPos + getContentWidthValue(), yPos + getContentHeight() - 3);

                    g.setColor(new Color(0, 60, 116));
                    g.drawRoundRect(xPos, yPos, getContentWidthValue(), getContentHeight(), 5, 5);

                    // Submit buttons carry [action, method], with method defaulting to GET, when
                    // an action attribute exists; submit without one passes an empty list, and
                    // reset passes null.
                    ArrayList formAction = null;

                    if (inputType == 1) {
                        // the current working action ...
                        formAction = new ArrayList<String>();
                        String action = getStringAttribute("action", (String) null, false);
                        if (action != null) {
                            String method = getStringAttribute("method", "GET", false);
                            formAction.add(action);
                            formAction.add(method);
                        }
                    }

                    // Button fields cover the full outer box, shifted up and left by one pixel.
                    if (getDocument().isPdfGeneration() && getDocument().isGenerateForms() && !disabled) {
                        ((PD4Device) g).addFormElement(inputType, new Rectangle(xPos - 1, yPos - 1, getOuterWidth(), getOuterHeight())
                                , value, fieldName, false, formAction, false, readonly, 0);
                    }
                } else {
                    paintBackground(xPos, yPos, g, getContentWidthValue(), null, true);
                    paintBorders(xPos, yPos, g, getContentWidthValue());

                    if (getDocument().isPdfGeneration() && getDocument().isGenerateForms() && !disabled) {

                        String val;
                        if (inputType == 3
                                || inputType == 4) {
                            // Checkable fields submit their raw value attribute, since the display
                            // value is never set for them.
                            val = getStringAttribute("value", "", false);
                        } else {
                            val = this.value;
                        }
                        // Text and password fields are inset by one pixel and shrunk by 6 wide and
                        // 5 high, so the field sits inside the painted border; other types use the
                        // full outer box like buttons.
                        if (inputType == 0
                                || inputType == 5) {
                            ((PD4Device) g).addFormElement(inputType, new Rectangle(xPos + 1, yPos + 1, getOuterWidth() - 6, getOuterHeight() - 5)
                                    , val, fieldName,
                                    ("true".equalsIgnoreCase(checked) || "on".equalsIgnoreCase(checked) || "undefined".equalsIgnoreCase(checked)),
                                    null, // no form action on these types...
                                    false, readonly, 0);
                        } else {
                            ((PD4Device) g).addFormElement(inputType, new Rectangle(xPos - 1, yPos - 1, getOuterWidth(), getOuterHeight())
                                    , val, fieldName,
                                    ("true".equalsIgnoreCase(checked) || "on".equalsIgnoreCase(checked) || "undefined".equalsIgnoreCase(checked)),
                                    null, // no form action on these types...
                                    false, readonly, 0);
                        }
                    }
                }

                // Text is drawn only for buttons, text fields and passwords, clipped to the
                // content box; the clip and colour are restored afterwards.
                if (value != null
                        && (inputType == 1
                        || inputType == 12
                        || inputType == 0
                        || inputType == 5)) {


                    Color c = g.getColor();
                    Shape oldClip = g.getClip();

                    g.setClip(xPos, yPos, getContentWidthValue(), getContentHeight());
                    if (disabled) {
                        g.setColor(Color.lightGray);
                    } else {
                        g.setColor(Color.black);
                    }

                   // The PDF device takes the font metrics directly; other graphics get an AWT
                   // font derived with the bold and italic style bits.
                   if (getDocument().isPdfGeneration()) {
                       ((PD4Device)g).setFont(fontMetrics);
                   } else {

                       Font fs = fontMetrics.getFont();
                       int fontStyle = Font.PLAIN;
                       if (fontMetrics.isBold()) {
                              fontStyle |= Font.BOLD;
                       }
                       if (fontMetrics.isItalic()) {
                              fontStyle |= Font.ITALIC;
                       }
                       g.setFont(fs.deriveFont(fontStyle));
                   }
                    String s;
                    // Passwords are masked again at paint time, so the drawn text shows bullets
                    // even when value holds the real text for a form field.
                    if (inputType == 5) {
                        s = (inputType == 1
                                || inputType == 12) ? "  " : "";
                        s += maskedValue();
                    } else {
                        s = (inputType == 1
                                || inputType == 12) ? "  " : "";
                        s += value;
                    }


                    // The baseline uses the same formula as getPreferredHeight; button text starts
                    // at the content edge, and field text starts 2 pixels in.
                    int baseY = (fontMetrics.getAscent() + (int) (cachedFontSize * 1.17)) / 2;
                    yPos = yPos + baseY;
                    int textX = xPos + ((inputType == 1
                            || inputType == 12) ? 0 : 2);

                    // text-align ...
                    String align = getStringAttribute("text-align", (String) null, false);

                    // Right and center alignment measure the string; e.g. content width 100 and
                    // text width 40 centred start at xPos + 30. Both drop the 2-pixel inset.
                    if ("right".equalsIgnoreCase(align)) {
                        int wd = fontMetrics.stringWidth(s);
                        textX = xPos + getContentWidthValue() - wd;
                    } else if ("center".equalsIgnoreCase(align)) {
                        int wd = fontMetrics.stringWidth(s);
                        textX = xPos + (getContentWidthValue() - wd) / 2;
                    }


                    g.drawString(s, textX, yPos);
                    g.setClip(oldClip);
                    g.setColor(c);
                }
            }
        }
    }

    /**
     * Replaces the "$[key]" placeholders of the value with the given values.
     */
    public void collectInto(Map p2pvals, int vstate) {

        // Captured on the first call, or later if value was still null, so every later pass
        // substitutes into the original text.
        if (baseValue == null) {
            baseValue = value;
        }
        // Calls repeating the current state do nothing; a new state rebuilds value from baseValue,
        // so earlier substitutions never accumulate.
        if (vstate != substitutionState) {
            String val = baseValue;
            Iterator ki = p2pvals.keySet().iterator();
            while (ki.hasNext()) {
                String key = (String) ki.next();
                String p2 = (String) p2pvals.get(key);
                // Each key k is replaced as the literal token $[k], in map iteration order; keys
                // and values must be Strings because of the casts.
                val = PdfWriterBase.replace(val, "$[" + key + "]", p2);
            }
            value = val;
            substitutionState = vstate;
        }
    }

    public String getTextContent() {
        return caption;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setTextContent(String s) {
        caption = s;
    }

    public void setLinkTarget(String s) {
        linkTarget = s;
    }
    // ----------------------------------------------------------------------------
    public static final String[] ICON_PATHS = {
        "/resources/icons/cb-on.gif",
        "/resources/icons/cb-off.gif",
        "/resources/icons/cb-on-g.gif",
        "/resources/icons/cb-off-g.gif",

        "/resources/icons/rb-on.gif",
        "/resources/icons/rb-off.gif",
        "/resources/icons/rb-on-g.gif",
        "/resources/icons/rb-off-g.gif",

        "/resources/icons/arrow-up.gif",
        "/resources/icons/arrow-dn.gif"
    };
}
