// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** Receives the end of each barcode read, on the main looper. */
public interface AccBarcodeResultListener {
	void onBarcodeResult(AccBarcodeResult result);
}
