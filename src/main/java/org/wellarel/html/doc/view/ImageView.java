package org.wellarel.html.doc.view;

/**
 * A loaded image as the resource cache hands it out.
 */
public class ImageView extends ImageLoader {

	/**
	 * cache and debug are passed to ImageLoader unchanged. This class only adds the name the cache
	 * uses.
	 */
	public ImageView(boolean cache, boolean debug) {
		super(cache, debug);
	}
}
