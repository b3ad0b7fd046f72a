// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** A tag: its EPC bytes and how strongly the reader sees it. */
public class NurTag {
	private final byte[] mEpc;
	private final int mSignal;

	/** @param signal signal strength, 0 to 100 */
	public NurTag(byte[] epc, int signal) {
		mEpc = epc;
		mSignal = signal;
	}

	public byte[] getEpc() {
		return mEpc;
	}

	/** @return signal strength, 0 to 100 */
	public int getSignalStrength() {
		return mSignal;
	}
}
