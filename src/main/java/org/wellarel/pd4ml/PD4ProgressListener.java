package org.wellarel.pd4ml;

/**
 * Receives rendering progress: a percentage (0..100) and an optional note, such as the page
 * number or the document count.
 */
public interface PD4ProgressListener {

	/**
	 * Gets the stage value as given, except during text block layout, where ProgressMeter sends
	 * 30..50.
	 */
	void progressUpdate(int percent, String note);
}
