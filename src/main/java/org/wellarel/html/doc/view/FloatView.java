package org.wellarel.html.doc.view;

import org.wellarel.html.doc.ContainerElement;
import org.wellarel.html.doc.ImageElement;
import org.wellarel.html.util.ClipRectangle;

/**
 * A left (left true) or right float, holding an image or a laid-out container.
 */
public class FloatView extends DelegatingView {

	/**
	 * left picks the side: true floats left, false right. It is passed to DelegatingView as is.
	 */
	public FloatView(BaseView parent, boolean left) {
		super(parent, left);
	}

	/**
	 * The image goes to setParent; this class keeps no field of its own for it.
	 */
	public void setImage(ImageElement image) {
		setParent(image);
	}

	public void attachContainer(ContainerElement container, ClipRectangle rect, int level) {
		attachTo(container, rect, level);
	}
}
