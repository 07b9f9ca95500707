/*
 * Renames BlockView's methods for a multi-column box; each method only calls the BlockView method
 * it stands for.
 */
package org.wellarel.html.doc.view;

import org.wellarel.html.doc.BlockElement;
import org.wellarel.html.doc.ContainerElement;
import org.wellarel.html.util.ClipRectangle;

/**
 * A BlockView under the names a multi-column box uses.
 */
public class BoxView extends BlockView {

	public BoxView(BlockElement owner, BaseView parent) {
		super(owner, parent);
	}

	public void attachContent(ContainerElement element, ClipRectangle rect, int level) {
		layoutElement(element, rect, level);
	}

	public void setContent(ContainerElement element) {
		attachElement(element);
	}

	/**
	 * Sets the horizontal paint shift, not a height.
	 */
	public void setInnerHeight(int shift) {
		setHorizontalShift(shift);
	}
}
