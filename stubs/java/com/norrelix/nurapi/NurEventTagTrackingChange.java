// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

/** An event that the simulated reader never sends; the app only overrides its handler. */
public class NurEventTagTrackingChange {
}
