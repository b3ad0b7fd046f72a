// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A reader as the device picker hands it on: "type=BLE;addr=...;name=...". */
public class NurDeviceSpec {
	private final String mSpec;
	private final Map<String, String> mParts = new HashMap<>();

	public NurDeviceSpec(String spec) {
		mSpec = spec;
		for (String part : spec.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) mParts.put(part.substring(0, eq), part.substring(eq + 1));
		}
	}

	public String getSpec() {
		return mSpec;
	}

	public String getAddress() {
		return mParts.get("addr");
	}

	public String getName() {
		return mParts.get("name");
	}

	public static NurApiAutoConnectTransport createAutoConnectTransport(Context context, NurApi api, NurDeviceSpec spec) throws Exception {
		if (!"BLE".equals(spec.mParts.get("type"))) throw new Exception("Unknown transport: " + spec.getSpec());
		return new NurApiBLEAutoConnect(context, api);
	}
}
