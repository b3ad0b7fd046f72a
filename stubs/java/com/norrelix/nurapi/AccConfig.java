// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** What the accessory has. */
public class AccConfig {
	private final boolean mVibrator;

	AccConfig(boolean vibrator) {
		mVibrator = vibrator;
	}

	public boolean hasVibrator() {
		return mVibrator;
	}
}
