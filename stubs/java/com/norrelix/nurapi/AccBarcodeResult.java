// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** The end of a barcode read: status 0 with the barcode, or another status without one. */
public class AccBarcodeResult {
	/** The stand-in's statuses besides 0: nothing under the imager, and a cancelled read. */
	public static final int NO_BARCODE = 13, CANCELLED = 32;

	public int status;
	public String strBarcode;

	public AccBarcodeResult(int status, String strBarcode) {
		this.status = status;
		this.strBarcode = strBarcode;
	}
}
