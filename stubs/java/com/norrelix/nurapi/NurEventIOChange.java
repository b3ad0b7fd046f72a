// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** A change of one of the reader's inputs: source 100 is the trigger, direction 1 pressed and 0 released. */
public class NurEventIOChange {
	public int source;
	public int direction;

	public NurEventIOChange(int source, int direction) {
		this.source = source;
		this.direction = direction;
	}
}
