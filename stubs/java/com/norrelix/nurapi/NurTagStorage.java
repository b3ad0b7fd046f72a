// Stand-in for the reader SDK (com.norrelix.nurapi), which no registry serves: written from the app's calls, it drives the simulated readers of SimReader.
package com.norrelix.nurapi;

import java.util.ArrayList;

/** The tags read since the last clearIdBuffer, in the order they were first seen. */
public class NurTagStorage extends ArrayList<NurTag> {
}
