/*
 * Sizes and draws form controls as fixed boxes that hold their option texts: textareas, multi-row
 * list selects and single-row dropdown selects. Option texts arrive through addOption and are kept
 * as OptionItem entries. layoutControl then picks a numeric control type (7 textarea, 8 list, 9
 * dropdown) and derives width and height; the size getters and paintControl run it lazily before
 * first use. Painting draws the background, the option text, a simulated scrollbar with arrow
 * icons and the borders, or writes bracketed plain text for RTF output. During PDF generation with
 * forms enabled it also registers an interactive form field with the device.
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
import java.util.List;
import java.util.Map;

import org.wellarel.html.doc.bidi.BidiConverter;
import org.wellarel.html.doc.view.ImageLoader;
import org.wellarel.html.util.ClipRectangle;
import org.wellarel.html.util.Effect;
import org.wellarel.pd4ml.pdf.PD4Device;
import org.wellarel.pd4ml.pdf.RtfOptions;
import org.wellarel.pd4ml.pdf.RtfSink;

/**
 * A form control - INPUT, TEXTAREA, SELECT.
 */
public class FormControlElement extends ContainerElement {

  /**
   * Set once layoutControl finishes. The size, baseline and paint methods check it, so on those
   * paths layout runs at most once, while layout() always reruns it.
   */
  private boolean layoutDone = false;

  /**
   * 7 for a textarea, 8 for a select with size above 1, 9 for a select with size 1. Any other
   * element, or a select with size 0 or less, keeps 0 and gets no computed width, height or option
   * painting.
   */
  private int controlType;

  /**
   * OptionItem entries in document order; for a textarea each entry is either one text run or a
   * single newline.
   */
  private List options = new ArrayList();

  /**
   * Field initializers run after the superclass constructor, so the element's properties are
   * already available here.
   */
  private String controlName = getStringProperty("name", (String) null, false);

  private ImageLoader upArrowImage, downArrowImage;
  /**
   * Index 0 is the up-arrow icon and index 1 the down-arrow icon; both are loaded through the data
   * cache with a "java:" prefix.
   */
  public static final String ARROW_ICON_PATHS[] = {
      "/resources/icons/arrow-up.gif",
      "/resources/icons/arrow-dn.gif"
  };


  public FormControlElement(ElementStyle style, HashMap properties, ElementType type,
                             Document document, StyleNode parentStyle) {
    super(style, properties, type, document, parentStyle);
  }

  public String toString() {
    return "InputElement(" + getElementType() + ") " + controlName;
  }

  /**
   * Adds the control height, which layoutControl stores through setOffsetX, to the border, padding
   * and bottom inset values.
   */
  public int getOuterHeight() {
    if (!layoutDone)
      layoutControl();
    return super.getOffsetX() + getBorderRight() + getPaddingLeft() + getPaddingTop() + getBottomInset();
  }

  /**
   * Adds the control width, which layoutControl stores through setOffsetY, to the insets, the left
   * margin and the left offset.
   */
  public int getOuterWidth() {
    if (!layoutDone)
      layoutControl();
    return super.getOffsetY() + getLeftInset() + getRightInset() + getMarginLeft() + getOffsetLeft();
  }

  /**
   * The baseline of the text for purposes of aligning the control
   * with surrounding text in the line.
   */
  public int getBaseline() {
    // Text bottom of the first line: the top border and padding plus the control height, less the
    // font descent.
    if (!layoutDone)
      layoutControl();
    return getBorderRight() + getPaddingTop() + super.getOffsetX() - fontMetrics.getDescent();
  }

  /**
   * Computes the size of this element.
   */
  private void layoutControl() {
    // determine the control type
    getFontSize();
    // Font metrics must be ready before charWidth and stringWidth measure widths below.
    initFont(null);
    if (getElementType() == TEXTAREA)
      controlType = 7;
    else if (getElementType() == SELECT) {
      // The size attribute separates a dropdown (1) from a list box (above 1).
      int size = getIntProperty("size", 1, false);
      if (size == 1)
        controlType = 9;
      else if (size > 1)
        controlType = 8;
    }

    // set text, using the option texts
    String text = "";
    // Option texts are concatenated without separators, so the element's text content reflects
    // what the control holds.
    for (Iterator it = options.iterator(); it.hasNext();) {
      OptionItem item = (OptionItem) it.next();
      text += item.getText();
    }
    setTextContent(text);

    // set the width
    int width = getIntProperty("width", -1);
    // An explicit width property overrides every computed width below.
    if (width >= 0) {
      super.setOffsetY(width);
    }
    else
      switch (controlType) {
        case 7:
          boolean hideBar = false;
          if (getElementType() == TEXTAREA) {
            String overflow = getStringProperty("overflow", "visible", false);
            if ("hidden".equalsIgnoreCase(overflow))
              hideBar = true;
          }
          int cols = getIntProperty("cols", 20);
          // Example: 20 columns with a 'W' 7 pixels wide give 20*7 + 17 + 5 = 162. With overflow
          // hidden the 17-pixel scrollbar allowance is dropped, giving 145.
          int twidth = cols * fontMetrics.charWidth('W') + (hideBar ? 0 : 17) + 5;
          super.setOffsetY(twidth);
          break;
        case 8:
        case 9:
          // The widest option text (at least 10 pixels) plus a 17-pixel scrollbar and 5 pixels of
          // text margin.
          super.setOffsetY(
              maxOptionWidth() + 17 + 5  // scrollbar width plus text
              );
          break;
      }

    // set the height
    int height = getIntProperty("height", -1);
    // An explicit height property overrides the computed heights below.
    if (height >= 0) {
      super.setOffsetX(height);
    }
    else {
      int lineHeight = getLineHeight();
      switch (controlType) {
        case 7:
          // Example: 2 rows at line height 15 give 32, which is raised to the 38-pixel minimum; 4
          // rows give 62.
          super.setOffsetX(Math.max(38,
              lineHeight * getIntProperty("rows", 2, false) + 2
              ));
          break;
        case 8:
          super.setOffsetX(Math.max(38,
              lineHeight * getIntProperty("size", 1, false) + 2
              ));
          break;
        case 9:
          // A dropdown is always a single 19-pixel row.
          super.setOffsetX(19);
          break;
      }
    }
    // Border and padding are computed after the size, so the outer-size getters can combine the
    // two.
    computeBorderAndPadding(this, true);
    layoutDone = true;
  }

  public void layout(ClipRectangle rect, int level) {
    // Reruns on every call regardless of layoutDone, which picks up changed options or properties.
    layoutControl();
  }

  public void paint(int x, int y, Rectangle bounds, Graphics graphics) {
    paintControl(x, y, bounds, graphics);
  }

  public void paintAsText(int x, int y, Rectangle bounds, Graphics graphics) {
    Font font = new Font("Courier New", Font.PLAIN, getFontSize());

    switch (controlType) {
      case 7: {
        // For a textarea, newline entries are skipped and the remaining texts are joined with the
        // RTF line break "\line". Example: "a", newline, "b" gives "[a\lineb] ".
        String line = "[";
        for (Iterator it = options.iterator(); it.hasNext();) {
          OptionItem item = (OptionItem) it.next();
          String escaped = LineBreaker.escapeText(item.getText(), false, false);
          if ("\n".equals(item.getText()))
            continue;
          line += escaped + "\\line";
        }
        // Drops the separator after the last entry, which is 5 characters long.
        if (line.endsWith("\\line"))
          line = line.substring(0, line.length()-5);
        String out = line + "] ";
        graphics.setFont(font);
        graphics.drawString(out, x, y);
      }
      break;
      case 8:
      case 9: {
        // For a select, selected entries are marked with an asterisk and the others are padded
        // with spaces. Example: "a" selected, then "b", gives "[*a\line   b ] ".
        String line = "[ ";
        boolean first = true;
        for (Iterator it = options.iterator(); it.hasNext();) {
          OptionItem item = (OptionItem) it.next();
          String escaped = LineBreaker.escapeText(item.getText(), false, false);
          if (item.isSelected()) {
            if (first)
              line = "[*";
            else
              line += " *";
          } else {
            if (!first)
              line += "  ";
          }
          line += escaped + "\\line ";
          first = false;
        }
        // Removes the trailing "\line " separator, which is 6 characters including its space.
        if (line.endsWith("\\line "))
          line = line.substring(0, line.length()-6);
        String out = line + " ] ";
        graphics.setFont(font);
        graphics.drawString(out, x, y);
      }
      break;
    }
  }

  /**
   * Draws the control with borders and contents.
   */
  public void paintControl(int x, int y, Rectangle bounds, Graphics graphics) {

    // A hidden control draws nothing and registers no form field.
    if (isHidden())
      return;

    if (!layoutDone)
      layoutControl();

    // as plain text for RTF
    if (graphics instanceof RtfSink) {
      // RTF sinks take the plain-text form, and no other drawing is done.
      paintAsText(x, y, bounds, graphics);
      return;
    }

    paintPageBreaks(y, bounds, graphics, 0);

    // page break
    if (graphics instanceof RtfOptions
        && getOffsetX() > 0
        && "avoid".equalsIgnoreCase(
            getStringProperty("page-break-inside", "auto", false))
        && !((RtfOptions)graphics).fitsTheCurrentPage(y + getContentOffsetY(), getOffsetX())
      ) {
      ((RtfOptions)graphics).pageBreak(y + getContentOffsetY());
      // When page-break-inside is avoid and the control does not fit the current page, a page
      // break is inserted at its top and nothing is drawn in this pass.
      return;
    }

    // Content offsets are set only once, from the left inset plus the margin and the top border
    // plus the padding. Later paints reuse them.
    if (getContentOffsetX() <= 0) {
      setContentOffsetX(getLeftInset() + getMarginLeft());
      setContentOffsetY(getBorderRight() + getPaddingTop());
    }
    x += getContentOffsetX();
    y += getContentOffsetY();
    x += getPositionX();
    y += getPositionY();

    // Absolutely positioned controls (mode 1) take their left and top from computeLeft and
    // computeTop.
    if (getPositionMode() == 1) {
      x = computeLeft(x);
      y = computeTop(y);
    }

    Shape oldClip = graphics.getClip();
    boolean hideBar = false;
    // With overflow hidden on a textarea, drawing is clipped to the control box and no scrollbar
    // space is reserved or drawn.
    if (getElementType() == TEXTAREA) {
      String overflow = getStringProperty("overflow", "visible", false);
      if ("hidden".equalsIgnoreCase(overflow)) {
        graphics.setClip(x, y, getOffsetY(), getOffsetX());
        hideBar = true;
      }
    }

    // frame
    paintBackground(x, y, graphics, getOffsetY(), null, true);

    int lineHeight = getLineHeight();
    // Baseline offset of the first text line inside the box: half the spare leading plus the font
    // size, less 2. Example: line height 16 and font size 12 give (16-12+1)/2 + 12 - 2 = 12.
    int ofs = (getLineHeight() - getFontSize() + 1)/2 + getFontSize() - 2;

    String disabledAttr = getStringProperty("disabled", (String)null, false);
    // Any present value except "false" or "off" (case-insensitive) counts as disabled; readonly
    // follows the same rule.
    boolean disabled = disabledAttr != null && !"false".equalsIgnoreCase(disabledAttr)
       && !"off".equalsIgnoreCase(disabledAttr);

    String readonlyAttr = getStringProperty("readonly", (String)null, false);
    boolean readonly = readonlyAttr != null && !"false".equalsIgnoreCase(readonlyAttr)
       && !"off".equalsIgnoreCase(readonlyAttr);

    // options
    if (options != null) {
      Color oldColor = graphics.getColor();
      Shape oldClip1 = graphics.getClip();
      // Option text is clipped to the control box. The clip and the color are both restored after
      // the switch.
      graphics.setClip(x, y, getOffsetY(), getOffsetX());
      if (disabled)
        graphics.setColor(Color.lightGray);
      else
        graphics.setColor(Color.black);

      // The PDF device takes the font metrics directly; other graphics get the AWT font derived
      // with the bold and italic flags.
      if (getContext().isPdfGeneration()) {
        PD4Device out = (PD4Device) graphics;
        out.setFont(fontMetrics);
      }
      else {
        Font f = fontMetrics.getFont();
        int modifier = 0;
        if (fontMetrics.isBold())
          modifier = modifier | Font.BOLD;
        if (fontMetrics.isItalic())
          modifier = modifier | Font.ITALIC;
        graphics.setFont(f.deriveFont(modifier));
      }

      switch (controlType) {
        case 7:
          boolean wrap = true;
          // The soft, hard, virtual and physical wrap modes enable wrapping. Any other value, such
          // as off, draws each text on one line.
          String mode = getStringProperty("wrap", "soft", false);
          if (!"soft".equalsIgnoreCase(mode) && !"hard".equalsIgnoreCase(mode)
              && !"virtual".equalsIgnoreCase(mode) && !"physical".equalsIgnoreCase(mode))
            wrap = false;
          // A leading newline entry is ignored because the first line already sits at ofs. Every
          // later newline moves down one line.
          boolean firstLine = false;
          for (Iterator it = options.iterator(); it.hasNext();) {
            OptionItem item = (OptionItem) it.next();
            String escaped = LineBreaker.escapeText(item.getText(), wrap, false);
            if ("\n".equals(item.getText())) {
              if (!firstLine)
                firstLine = true;
              else
                ofs += lineHeight;
              continue;
            }
            firstLine = true;

            String ln = convertArabic(escaped);
            // Wrapping applies only when bidi conversion left the text unchanged; converted text
            // is drawn as a single line.
            if (wrap && ln != null && ln.equals(escaped)) {
              String partial;
              do {
                // The 18-pixel scrollbar strip is taken out of the available width unless the bar
                // is hidden.
                int width = getOffsetY() - (hideBar ? 0 : 18);
                partial = fontMetrics.truncateToWidth(ln, width);
                graphics.drawString(partial, x + 2, y + ofs);
                // After each line, the whitespace at the break is skipped so the next line does
                // not start with spaces.
                int skipSpace=partial.length();
                while (skipSpace < ln.length() && Character.isWhitespace(ln.charAt(skipSpace)))
                  skipSpace++;
                ln = ln.substring(skipSpace);
                ofs += lineHeight;
              } while (ln != null && ln.length() > 0);
              // Undoes the extra advance made after the last wrapped line; the following newline
              // entry moves down instead.
              ofs -= lineHeight;
            }
            else
              graphics.drawString(ln, x + 2, y + ofs);

          }
          // The PDF textarea field uses the first entry's text as its initial value and a
          // rectangle inset from the outer size.
          if (getContext().isPdfGeneration() && getContext().isGenerateForms() && !disabled) {
            String initialValue = "";
            if (options != null && !options.isEmpty())
              initialValue = ((OptionItem)options.get(0)).getText();
            PD4Device out = (PD4Device) graphics;
            out.addFormElement(7,
                new Rectangle(x + 1, y + 1, getOuterWidth() - 5, getOuterHeight() - 5),
                initialValue, controlName, false, options, false, readonly, 1);
          }
          break;
        case 8:
          int line = 0;
          for (Iterator it = options.iterator(); it.hasNext();) {
            OptionItem item = (OptionItem) it.next();
            if (!item.isSelected())
              graphics.drawString(convertArabic(LineBreaker.escapeText(item.getText(), false, false)), x + 2, y + ofs);
            else {
              if (disabled)
                graphics.setColor(new Color(191, 215, 237));
              else
                graphics.setColor(new Color(49, 106, 197));
              // A selected option gets a highlight across its whole row, paler when disabled. Its
              // text is drawn in white, and then the text color is restored.
              graphics.fillRect(x + 1, y + line * lineHeight, getOffsetY() - 2, lineHeight);
              graphics.setColor(Color.white);
              graphics.drawString(convertArabic(LineBreaker.escapeText(item.getText(), false, false)), x + 2, y + ofs);
              if (disabled) graphics.setColor(Color.lightGray);
              else graphics.setColor(Color.black);
            }
            line += 1;
            ofs += lineHeight;
          }
          if (getContext().isPdfGeneration() && getContext().isGenerateForms() && !disabled) {
            String initialValue = null;
            // The visible row count for the PDF list field defaults to 4. Multiple selection is
            // enabled only for the literal value "true".
            int visibleOptions = getIntProperty("size", 4, false);
            String multiple = getStringProperty("multiple", "false", false);
            PD4Device out = (PD4Device) graphics;
            out.addFormElement(8,
                new Rectangle(x + 1, y + 1, getOuterWidth() - 6, getOuterHeight() - 6),
                initialValue, controlName, false, options, "true".equalsIgnoreCase(multiple), readonly, visibleOptions);
          }
          break;
        case 9:
          // With PDF forms on, the interactive field replaces the drawn selection text.
          if (getContext().isPdfGeneration() && getContext().isGenerateForms() && !disabled) {
            PD4Device out = (PD4Device) graphics;
            out.addFormElement(9,
                new Rectangle(x-1, y-1, getOuterWidth()-2, getOuterHeight()-2),
                null, controlName, false, options, false, readonly, 1);
          }
          else {
            // Otherwise shows the first selected option, or the first option when none is
            // selected; an empty list draws nothing.
            boolean shown = false;
            for (Iterator it = options.iterator(); it.hasNext();) {
              OptionItem item = (OptionItem) it.next();
              if (item.isSelected()) {
                graphics.drawString(convertArabic(LineBreaker.escapeText(item.getText(), false, false)), x + 2, y + ofs);
                shown = true;
                break;
              }
            }
            if (!shown) {
              for (Iterator it = options.iterator(); it.hasNext();) {
                OptionItem item = (OptionItem) it.next();
                graphics.drawString(convertArabic(LineBreaker.escapeText(item.getText(), false, false)), x + 2, y + ofs);
                break;
              }
            }
          }
          break;
      }
      graphics.setClip(oldClip1);
      graphics.setColor(oldColor);
    }

    // scrollbar of the control
    if (!hideBar
        && (!getContext().isPdfGeneration()
        || !getContext().isGenerateForms()
        || disabled)) {
      // The simulated scrollbar is drawn only when no interactive PDF field covers the control:
      // outside PDF generation, with forms off, or when the control is disabled. It fills an
      // 18-pixel strip at the right edge.
      graphics.setColor(new Color(246, 245, 240));
      graphics.fillRect(x + getOffsetY() - 18, y, 18, getOffsetX());
      // Disabled controls show the bar without arrow buttons.
      if (!disabled) {
        // top scrollbar button
        if (controlType != 9) {
          // Dropdowns skip the up button and show only the down button at the bottom of the strip.
          // Icons are fetched once and kept in fields, and a missing icon or image skips drawing
          // that button.
          if (upArrowImage == null) {
            String path = ARROW_ICON_PATHS[0];
            upArrowImage = getContext().getDataCache().getImage("java:"+path, false);
          }
          if (upArrowImage != null && upArrowImage.getImage2() != null) {
            // The PDF device draws from the loader itself; other graphics draw the AWT image.
            if (graphics instanceof PD4Device)
              ((PD4Device)graphics).drawImage(upArrowImage, x + getOffsetY() - 18, y, 17, 17);
            else
              graphics.drawImage(upArrowImage.getImage2(), x + getOffsetY() - 18, y, 17, 17, null);
          }
        }
        // bottom scrollbar button
        if (downArrowImage == null) {
          String path = ARROW_ICON_PATHS[1];
          downArrowImage = getContext().getDataCache().getImage("java:"+path, false);
        }
        if (downArrowImage != null && downArrowImage.getImage2() != null) {
          if (graphics instanceof PD4Device)
            ((PD4Device)graphics).drawImage(downArrowImage, x + getOffsetY() - 18, y+getOffsetX() - 18, 17, 17);
          else
            graphics.drawImage(downArrowImage.getImage2(), x + getOffsetY() - 18, y+getOffsetX() - 18, 17, 17, null);
        }
      }
    }
    // Restores the clip set for hidden overflow before the borders, which are painted last, over
    // the content.
    if (hideBar)
      graphics.setClip(oldClip);
    paintBorders(x, y, graphics, getOffsetY());
  }

  /**
   * Every option receives the same variable map and substitution key.
   */
  public void substituteVariables(Map variables, int substitutionKey) {
    for (Iterator it = options.iterator(); it.hasNext(); ) {
      OptionItem item = (OptionItem) it.next();
      item.applyVariables(variables, substitutionKey);
    }
  }

  /**
   * Widths are measured with the current font metrics, so the font must be initialised first. 10
   * is the minimum, including for an empty list.
   */
  private int maxOptionWidth() {
    int max = 10;
    for (Iterator it = options.iterator(); it.hasNext();) {
      OptionItem item = (OptionItem) it.next();
        max = Math.max(max, fontMetrics.stringWidth(item.getText()));
    }
    return max;
  }

  public void addOption(String text, String value, String selectedAttr, ElementStyle style) {
    // Textarea text is kept as separate runs in arrival order, each unstyled and unselected.
    if (getElementType() == TEXTAREA) {
      OptionItem option = new OptionItem(text, value, false, null);
      options.add(option);
    } else {
      // Presence of the selected attribute, with any value, marks the option as selected.
      boolean selected = selectedAttr != null;
      OptionItem previous = null;
      // Finds the last option whose style is the same object; text with that style is merged into
      // it.
      for (Iterator it = options.iterator(); it.hasNext(); ) {
        OptionItem item = (OptionItem) it.next();
        if (item.getStyle() == style)
          previous = item;
      }
      // A style object not seen before starts a new option carrying the selected flag. Merged text
      // leaves the existing flag unchanged.
      if (previous == null) {
        OptionItem option = new OptionItem(text, value, selected, style);
        options.add(option);
      }
      else if (!"".equals(text)) { // append to the option with the same style
        previous.appendText(text);
      }
    }
  }


  /**
   * One option or text run. text is what gets drawn, displayText is returned as the value, and
   * rawText keeps the text as it was before substitution.
   */
  public static class OptionItem {
    private String text;
    private String rawText;
    private String displayText;
    private ElementStyle style;
    private boolean selected;
    private int substitutionKey = -1;
    private boolean labelOnly = false;

    public OptionItem(String text, String value, boolean selected, ElementStyle style) {
      this.text = text;
      this.displayText = value;
      this.selected = selected;
      this.style = style;
      // Null text becomes empty. A null value marks the item as label-only, so its value mirrors
      // the text, including after appends and substitutions.
      if (text == null)
        this.text = "";
      if (value == null) {
        labelOnly = true;
        this.displayText = text;
      }
    }

    public void appendText(String text) {
      if (this.text == null) {
        this.text = text;
      }
      else {
        // Joins with a space; for example, "Red" followed by "Apple" gives "Red Apple".
        this.text += " " + text;
      }
      if (labelOnly)
        displayText = this.text;
    }

    public void applyVariables(Map variables, int substitutionKey) {
      // The unsubstituted text is captured on the first call, so each substitution starts from it
      // rather than from text that was already replaced.
      if (rawText == null)
        rawText = text;
      // Repeated calls with the same key skip the work. Each map key replaces its "$[key]" tokens;
      // for example, "Hi $[name]" with name mapped to "Ann" becomes "Hi Ann".
      if (substitutionKey != this.substitutionKey) {
        String out = rawText;
        for (Iterator it = variables.keySet().iterator(); it.hasNext(); ) {
          String key = (String) it.next();
          String value = (String)variables.get(key);
          String nextOut = org.wellarel.pd4ml.pdf.PdfWriterBase.replace(out,
              "$["+key+"]", value);
          out = nextOut;
        }
        text = out;
        this.substitutionKey = substitutionKey;
      }
      if (labelOnly)
        displayText = text;
    }

    public ElementStyle getStyle() {
      return style;
    }

    public String getText() {
      return text;
    }

    public String getValue() {
      return displayText;
    }

    public boolean isSelected() {
      return selected;
    }
  }

  public void applyEffect(Effect style, int clipType) {
  }

  /**
   * Null or empty strings, or any string when conversion is disabled, pass through unchanged.
   * Otherwise BidiConverter reshapes the string using the element's direction.
   */
  private String convertArabic(String str) {
    String out = str;
    if (str != null && str.length() >= 1
        && !getContext().disableArabicConversion())
      out = new BidiConverter(str, isRtl()).convert();
    return out;
  }

}
