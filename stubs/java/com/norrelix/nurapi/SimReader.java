// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SIMULATION SET-UP: the one place where whoever runs the app (a test, or the README's start)
 * puts readers in Bluetooth range and sets what each one has: antennas, accessory extension,
 * the tags in its field, the barcode under its imager, and its trigger.
 */
public class SimReader {
	/** The readers in Bluetooth range. */
	public static final List<SimReader> inRange = new ArrayList<>();

	public final String name;
	public final String address;
	public final String[] antennaNames;
	/** The accessory extension: imager, beeper and, with vibrator, a vibration motor. */
	public boolean accessory = true;
	public boolean vibrator = true;
	/** The tags in the reader's field, with the signal strength it sees them at. */
	public final List<NurTag> field = new ArrayList<>();
	/** The barcode under the imager, or null. */
	public String barcode;

	// What the app has done to the reader
	public int txLevel;
	public int antennaMask;
	public int storedSetup;
	public int beeps;
	public int vibrations;
	public boolean aiming;
	/** True while a transport holds this reader: connected, or to reconnect when back in range. */
	public boolean linked;

	NurApi api;

	public SimReader(String name, String address, String... antennaNames) {
		this.name = name;
		this.address = address;
		this.antennaNames = antennaNames;
		antennaMask = (1 << antennaNames.length) - 1;
	}

	/** Puts a reader in range and returns it. */
	public static SimReader add(String name, String address, String... antennaNames) {
		SimReader r = new SimReader(name, address, antennaNames);
		inRange.add(r);
		return r;
	}

	static SimReader find(String address) {
		for (SimReader r : inRange)
			if (r.address.equals(address)) return r;
		return null;
	}

	/** Takes the reader out of range: the NurApi connected to it loses it. */
	public void leave() {
		inRange.remove(this);
		if (api != null) api.disconnect(this);
	}

	/** Presses (true) or releases (false) the trigger: IO source 100, direction 1 or 0. */
	public void trigger(boolean pressed) {
		if (api != null) api.post(l -> l.IOChangeEvent(new NurEventIOChange(100, pressed ? 1 : 0)));
	}

	@Override
	public String toString() {
		return name + " " + address + " " + Arrays.toString(antennaNames);
	}
}
