package org.wellarel.pd4ml;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * Page header or footer definition: a title template and a page-number template (plain text with
 * $[page], $[total] and $[title] placeholders, also written ${...}) or an HTML template, the area
 * height in points, font, colour and alignments (0 left, 1 center, 2 right), the page numbering
 * start, the number of leading pages without the mark, a watermark image and a page background.
 * The page-indexed getters give the value for a 1-based page; every page gets the same one.
 */
public class PD4PageMark {

	/**
	 * Defaults are a 20 point area, numbering from 1, no skipped pages, 10 point Helvetica, a
	 * centered title and the page number on the right.
	 */
	private int areaHeight = 20;
	private int initialPageNumber = 1;
	private int pagesToSkip = 0;
	private Font font = new Font("Helvetica", Font.PLAIN, 10);
	private Color color = Color.black;
	private int titleAlignment = 1;
	private int pageNumberAlignment = 2;
	/**
	 * All templates are null until set.
	 */
	private String titleTemplate;
	private String pageNumberTemplate;
	private String htmlTemplate;
	private String watermarkUrl;
	private Rectangle watermarkBounds;
	/**
	 * Opaque until setWatermark gives another value.
	 */
	private int watermarkOpacity = 100;
	/**
	 * A null colour or image URL means no page background.
	 */
	private Color pageBackgroundColor;
	private String pageBackgroundImageUrl;

	public int getAreaHeight() {
		return areaHeight;
	}

	public void setAreaHeight(int areaHeight) {
		this.areaHeight = areaHeight;
	}

	public int getInitialPageNumber() {
		return initialPageNumber;
	}

	public void setInitialPageNumber(int initialPageNumber) {
		this.initialPageNumber = initialPageNumber;
	}

	public int getPagesToSkip() {
		return pagesToSkip;
	}

	public void setPagesToSkip(int pagesToSkip) {
		this.pagesToSkip = pagesToSkip;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * Every page gets the same font; the page argument only keeps the per-page signature, in line
	 * with firstPageDiffers returning false.
	 */
	public Font getFont(int page) {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getFontSize() {
		// font must not be null here, nor in setFontSize and toString.
		return font.getSize();
	}

	public void setFontSize(int size) {
		// deriveFont keeps the family and style and changes only the size. A later setFont
		// replaces the whole font, size included.
		font = font.deriveFont((float) size);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getTitleAlignment() {
		return titleAlignment;
	}

	public void setTitleAlignment(int titleAlignment) {
		this.titleAlignment = titleAlignment;
	}

	public int getPageNumberAlignment() {
		return pageNumberAlignment;
	}

	public void setPageNumberAlignment(int pageNumberAlignment) {
		this.pageNumberAlignment = pageNumberAlignment;
	}

	public String getTitleTemplate() {
		return titleTemplate;
	}

	public String getTitleTemplate(int page) {
		return titleTemplate;
	}

	public void setTitleTemplate(String titleTemplate) {
		this.titleTemplate = titleTemplate;
	}

	public String getPageNumberTemplate() {
		return pageNumberTemplate;
	}

	public String getPageNumberTemplate(int page) {
		return pageNumberTemplate;
	}

	public void setPageNumberTemplate(String pageNumberTemplate) {
		this.pageNumberTemplate = pageNumberTemplate;
	}

	public String getHtmlTemplate() {
		return htmlTemplate;
	}

	public String getHtmlTemplate(int page) {
		return htmlTemplate;
	}

	public void setHtmlTemplate(String htmlTemplate) {
		this.htmlTemplate = htmlTemplate;
	}

	/**
	 * @param opacity 0 (invisible) .. 100 (opaque)
	 */
	public void setWatermark(String url, Rectangle bounds, int opacity) {
		// Stored as given; opacity is not clamped to 0..100.
		this.watermarkUrl = url;
		this.watermarkBounds = bounds;
		this.watermarkOpacity = opacity;
	}

	public String getWatermarkUrl() {
		return watermarkUrl;
	}

	public Rectangle getWatermarkBounds() {
		return watermarkBounds;
	}

	public int getWatermarkOpacity() {
		return watermarkOpacity;
	}

	public Color getPageBackgroundColor(int page) {
		return pageBackgroundColor;
	}

	public void setPageBackgroundColor(Color pageBackgroundColor) {
		this.pageBackgroundColor = pageBackgroundColor;
	}

	public String getPageBackgroundImageUrl(int page) {
		return pageBackgroundImageUrl;
	}

	public void setPageBackgroundImageUrl(String pageBackgroundImageUrl) {
		this.pageBackgroundImageUrl = pageBackgroundImageUrl;
	}

	/**
	 * True when page 1 gets other templates than the following pages.
	 */
	public boolean firstPageDiffers() {
		// Always false here, so the same templates serve every page.
		return false;
	}

	/**
	 * Shows the HTML template only as a flag, and the watermark only when a URL is set.
	 */
	public String toString() {
		// one line: it goes into the diagnostic comment of the first page
		return ("area: " + areaHeight + ", skip: " + pagesToSkip + ", start: " + initialPageNumber
				+ ", font: " + font.getName() + " " + font.getSize() + ", title: " + titleTemplate
				+ ", page number: " + pageNumberTemplate + (htmlTemplate != null ? ", html" : "")
				+ (watermarkUrl != null ? ", watermark: " + watermarkUrl : "")).replace('\n', ' ').replace('\r', ' ');
	}
}
