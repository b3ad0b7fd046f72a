// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** One round of the inventory stream. */
public class NurEventInventory {
	/** True when the stream has ended. */
	public boolean stopped;
	/** Tags this round added to the storage. */
	public int tagsAdded;
}
