/*
 * Carries a numeric code beside the message, so callers and tests can tell failures apart without
 * matching the text.
 */
package com.norrelix.tdt;

/**
 * Error of the tag engine, with its code: 5 bad character or digit, 11 out of bounds,
 * 12 serial missing, 13 invalid tag type.
 */
public class EPCTagEngineException extends Exception {
	private final int mCode;

	public EPCTagEngineException(String message, int code) {
		super(message);
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
