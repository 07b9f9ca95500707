package org.wellarel.html.util;

import org.wellarel.pd4ml.PD4ProgressListener;

/**
 * Reports conversion progress (0-100) to a PD4ProgressListener. Stage 40 is the layout of one
 * text block: each such call moves the progress from 30 towards 50 by one block of the count set
 * with setBlockCount.
 */
public class ProgressMeter {
	private PD4ProgressListener listener;
	private int documentCount;
	private int blockCount;
	private int blocksDone;

	public ProgressMeter(PD4ProgressListener listener, int documentCount) {
		this.listener = listener;
		this.documentCount = documentCount;
	}

	public int getDocumentCount() {
		return documentCount;
	}

	public void setBlockCount(int blockCount) {
		this.blockCount = blockCount;
		// A new count restarts block progress at 30.
		blocksDone = 0;
	}

	public void update(int stage, String note) {
		int progress = stage;
		if (stage == 40) {
			// Without a block count, stage 40 reports nothing, which also avoids dividing by zero.
			if (blockCount <= 0) {
				return;
			}
			// Capped at blockCount, so extra calls stay at 50. Example: with 4 blocks, the second
			// call gives 30 + 20 * 2 / 4 = 40.
			blocksDone = Math.min(blockCount, blocksDone + 1);
			progress = 30 + 20 * blocksDone / blockCount;
		}
		listener.progressUpdate(progress, note);
	}
}
