// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** One antenna of the reader. */
public class AntennaMapping {
	public final int antennaId;
	public final String name;

	public AntennaMapping(int antennaId, String name) {
		this.antennaId = antennaId;
		this.name = name;
	}
}
