// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import android.os.Handler;
import android.os.Looper;

/** The accessory of the connected reader: imager, beeper and vibrator. */
public class AccessoryExtension {
	private final NurApi mApi;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private AccBarcodeResultListener mListener;

	public AccessoryExtension(NurApi api) {
		mApi = api;
	}

	public void registerBarcodeResultListener(AccBarcodeResultListener listener) {
		mListener = listener;
	}

	public boolean isSupported() throws Exception {
		return mApi.reader().accessory;
	}

	private SimReader accessory() throws Exception {
		SimReader r = mApi.reader();
		if (!r.accessory) throw new Exception("Accessory extension not supported");
		return r;
	}

	public AccConfig getConfig() throws Exception {
		return new AccConfig(accessory().vibrator);
	}

	public void beepAsync(int ms) throws Exception {
		accessory().beeps++;
	}

	public void vibrate(int ms) throws Exception {
		SimReader r = accessory();
		if (!r.vibrator) throw new Exception("No vibrator");
		r.vibrations++;
	}

	public void imagerAIM(boolean on) throws Exception {
		accessory().aiming = on;
	}

	/** Reads the barcode under the imager and reports it later. */
	public void readBarcodeAsync(int timeoutMs) throws Exception {
		String barcode = accessory().barcode;
		report(barcode != null ? new AccBarcodeResult(0, barcode) : new AccBarcodeResult(AccBarcodeResult.NO_BARCODE, null));
	}

	public void cancelBarcodeAsync() throws Exception {
		accessory();
		report(new AccBarcodeResult(AccBarcodeResult.CANCELLED, null));
	}

	private void report(AccBarcodeResult result) {
		mMain.post(() -> {
			if (mListener != null) mListener.onBarcodeResult(result);
		});
	}
}
