package org.wellarel.html.doc.view;

/**
 * A footnote as the page loop sees it: skipCount moves it on by one page each time the page it
 * belongs to has no room left for it.
 */
public abstract class FootnoteElement extends BaseView {
	/**
	 * Starts at 0 and goes up by one for every page the footnote is pushed past.
	 */
	public int skipCount = 0;

	/** True when the footnote found no room left on its page. */
	public abstract boolean isPageFull();

	/**
	 * The page loop measures a footnote by its outer height.
	 */
	public int getHeight() {
		return getOuterHeight();
	}
}
