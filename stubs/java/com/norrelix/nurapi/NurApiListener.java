// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** Receives the reader's events, on the main looper. */
public interface NurApiListener {
	void logEvent(int level, String text);
	void connectedEvent();
	void disconnectedEvent();
	void bootEvent(String text);
	void inventoryStreamEvent(NurEventInventory event);
	void inventoryExtendedStreamEvent(NurEventInventory event);
	void IOChangeEvent(NurEventIOChange event);
	void epcEnumEvent(NurEventEpcEnum event);
	void nxpEasAlarmEvent(NurEventNxpAlarm event);
	void traceTagEvent(NurEventTraceTag event);
	void triggeredReadEvent(NurEventTriggeredRead event);
	void frequencyHopEvent(NurEventFrequencyHop event);
	void programmingProgressEvent(NurEventProgrammingProgress event);
	void deviceSearchEvent(NurEventDeviceInfo event);
	void clientConnectedEvent(NurEventClientInfo event);
	void clientDisconnectedEvent(NurEventClientInfo event);
	void autotuneEvent(NurEventAutotune event);
	void tagTrackingScanEvent(NurEventTagTrackingData event);
	void tagTrackingChangeEvent(NurEventTagTrackingChange event);
	void debugMessageEvent(String text);
}
