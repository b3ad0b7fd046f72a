// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * The reader API. A transport connects it to a simulated reader; calls that talk to the reader
 * throw while none is connected. Events reach the listener later, on the main looper.
 */
public class NurApi {
	/** Time between two rounds of the inventory stream. */
	public static final int ROUND_MS = 200;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private NurApiListener mListener;
	private SimReader mReader;
	private final NurTagStorage mStorage = new NurTagStorage();
	private boolean mStreamRunning;
	private final Runnable mRound = this::inventoryRound;

	public void setListener(NurApiListener listener) {
		mListener = listener;
	}

	public boolean isConnected() {
		return mReader != null;
	}

	SimReader reader() throws Exception {
		if (mReader == null) throw new Exception("Reader not connected");
		return mReader;
	}

	void post(Consumer<NurApiListener> event) {
		mMain.post(() -> {
			if (mListener != null) event.accept(mListener);
		});
	}

	void connect(SimReader reader) {
		mReader = reader;
		reader.api = this;
		post(NurApiListener::connectedEvent);
	}

	void disconnect(SimReader reader) {
		if (mReader != reader) return;
		stopInventoryStream();
		reader.api = null;
		mReader = null;
		post(NurApiListener::disconnectedEvent);
	}

	public void setSetupTxLevel(int level) throws Exception {
		reader().txLevel = level;
	}

	public int getSetupTxLevel() throws Exception {
		return reader().txLevel;
	}

	public void setSetupAntennaMaskEx(int mask) throws Exception {
		reader().antennaMask = mask;
	}

	public int getSetupAntennaMaskEx() throws Exception {
		return reader().antennaMask;
	}

	public void storeSetup(int flags) throws Exception {
		reader().storedSetup = flags;
	}

	public AntennaMapping[] getAntennaMapping() throws Exception {
		String[] names = reader().antennaNames;
		AntennaMapping[] map = new AntennaMapping[names.length];
		for (int i = 0; i < names.length; i++) map[i] = new AntennaMapping(i, names[i]);
		return map;
	}

	public boolean isAntennaEnabled(int antennaId) throws Exception {
		return (reader().antennaMask & (1 << antennaId)) != 0;
	}

	public NurTagStorage getStorage() {
		return mStorage;
	}

	/** Two upper-case hex digits per byte. */
	public static String byteArrayToHexString(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data) s.append(String.format("%02X", b));
		return s.toString();
	}

	public void clearIdBuffer() throws Exception {
		reader();
		mStorage.clear();
	}

	/** Runs inventory rounds until stopped: each adds the tags in the field that the storage lacks. */
	public void startInventoryStream() throws Exception {
		reader();
		mStreamRunning = true;
		mMain.removeCallbacks(mRound);
		mMain.post(mRound);
	}

	public boolean isInventoryStreamRunning() {
		return mStreamRunning;
	}

	public void stopInventoryStream() {
		mStreamRunning = false;
		mMain.removeCallbacks(mRound);
	}

	private void inventoryRound() {
		if (!mStreamRunning) return;
		NurEventInventory event = new NurEventInventory();
		for (NurTag tag : mReader.field) {
			if (find(tag.getEpc()) == null) {
				mStorage.add(new NurTag(tag.getEpc(), tag.getSignalStrength()));
				event.tagsAdded++;
			}
		}
		if (mListener != null) mListener.inventoryStreamEvent(event);
		mMain.postDelayed(mRound, ROUND_MS);
	}

	private NurTag find(byte[] epc) {
		for (NurTag t : mStorage)
			if (Arrays.equals(t.getEpc(), epc)) return t;
		return null;
	}
}
