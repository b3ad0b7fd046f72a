// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Finds the readers in Bluetooth range. */
public class BleScanner {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/** The readers in range now, as device specs. */
	public static List<NurDeviceSpec> scan() {
		if (sContext == null) throw new IllegalStateException("BleScanner.init was not called");
		List<NurDeviceSpec> found = new ArrayList<>();
		for (SimReader r : SimReader.inRange)
			found.add(new NurDeviceSpec("type=BLE;addr=" + r.address + ";name=" + r.name));
		return found;
	}
}
