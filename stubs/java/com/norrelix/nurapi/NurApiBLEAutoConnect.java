// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import android.content.Context;

/** A Bluetooth LE link to the reader at one address; it reconnects on resume. */
public class NurApiBLEAutoConnect implements NurApiAutoConnectTransport {
	private final NurApi mApi;
	private String mAddress;
	private SimReader mReader;

	public NurApiBLEAutoConnect(Context context, NurApi api) {
		mApi = api;
	}

	/** Connects to the reader in range with that address; an unknown one stays disconnected. */
	@Override
	public void setAddress(String address) {
		dispose();
		mAddress = address;
		connect();
	}

	/** Connects again when the reader is back in range and the NurApi is free. */
	@Override
	public void onResume() {
		if (mAddress != null && !mApi.isConnected()) connect();
	}

	private void connect() {
		SimReader reader = SimReader.find(mAddress);
		if (reader != null) {
			mReader = reader;
			reader.linked = true;
			mApi.connect(reader);
		}
	}

	@Override
	public void dispose() {
		if (mReader != null) {
			mReader.linked = false;
			mApi.disconnect(mReader);
			mReader = null;
		}
		mAddress = null;
	}

	@Override
	public void onDestroy() {
		dispose();
	}
}
