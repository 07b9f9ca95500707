package org.wellarel.html.doc.view;

import org.wellarel.html.doc.Footnote;
import org.wellarel.html.util.ClipRectangle;

/**
 * A footnote box under the names a block's layout uses.
 */
public class FootnoteView extends FootnoteBox {

	public FootnoteView(BaseView parent) {
		super(parent);
	}

	/**
	 * These are the names a block's layout calls. The work is done by FootnoteBox.attach.
	 */
	public void attachFootnote(Footnote footnote, ClipRectangle rect, int level) {
		attach(footnote, rect, level);
	}

	/**
	 * The page goes through setPageIfUnset and is not stored here.
	 */
	public void setPageNumber(int page) {
		setPageIfUnset(page);
	}
}
