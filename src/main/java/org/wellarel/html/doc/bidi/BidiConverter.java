package org.wellarel.html.doc.bidi;

/**
 * Reorders (and shapes) a form control's text for display.
 */
public class BidiConverter extends BidiTransformer {

	/**
	 * isRtl sets the base direction of the text.
	 */
	public BidiConverter(String text, boolean isRtl) {
		super(text, isRtl);
	}

	/**
	 * The visual order of the text, shaped as BidiTransformer does it.
	 */
	public String convert() {
		return getReordered();
	}
}
