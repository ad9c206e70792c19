/*
 * A process-wide singleton holding a mutable recording flag, which the in-call screen flips.
 */
package com.zalmerel.dialer;

/**
 * Holds whether the current call is being recorded.
 */
public class CallRecorder {

	private static final CallRecorder instance = new CallRecorder();

	public boolean recording;

	public static CallRecorder getInstance() {
		return instance;
	}
}
