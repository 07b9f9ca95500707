package org.wellarel.pd4ml.pdf;

/**
 * A font resource of the document: a standard Type 1 font (fontName is its PDF base name, e.g.
 * Helvetica-Bold) written with WinAnsiEncoding. Pages refer to it as /F1, /F2...; it registers
 * itself with the writer under "fontName:style".
 */
public class GraphicState {

	protected String fontName;
	protected int style;
	protected StringUtil writer;
	private String name;
	/**
	 * -1 until setObjectNumber is called.
	 */
	private int objectNumber = -1;

	public GraphicState(String fontName, int style, StringUtil writer) {
		this.fontName = fontName;
		this.style = style;
		this.writer = writer;
		// Numbered from the states already registered, so the first is F1.
		this.name = "F" + (writer.gStates.size() + 1);
		// getKey is overridable and is called here during construction, so a subclass key such as
		// "TT" + fontName may read only fontName and style, which are already set.
		writer.addGState(getKey(), this);
	}

	protected String getKey() {
		return fontName + ":" + style;
	}

	/**
	 * Resource name, without the leading slash.
	 */
	public String getName() {
		return name;
	}

	public int getStyle() {
		return style;
	}

	public String getFontName() {
		return fontName;
	}

	public int getObjectNumber() {
		return objectNumber;
	}

	public void setObjectNumber(int objectNumber) {
		this.objectNumber = objectNumber;
	}

	/**
	 * Writes the font dictionary of a standard font and returns its object number; baseFont
	 * replaces the font's own name when given.
	 */
	public int getStandardObject(String baseFont) {
		// objectNumber is not set here; the caller keeps the returned number.
		int number = writer.newObject().number;
		writer.write(number + " 0 obj\n<< /Type /Font /Subtype /Type1 /BaseFont /"
				+ (baseFont != null ? baseFont : fontName) + " /Encoding /WinAnsiEncoding >>\nendobj\n");
		return number;
	}
}
