// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** Keeps a NurApi connected to the reader at one address. */
public interface NurApiAutoConnectTransport {
	void setAddress(String address);
	void onResume();
	void dispose();
	void onDestroy();
}
