/*
 * Subclasses the native library wrapper and turns its incoming-call and state callbacks into
 * DialerFlags updates; the data string of a state report is ignored.
 */
package com.zalmerel.dialer.component;

import com.component.Ckslibrary;
import com.zalmerel.dialer.DialerFlags;

/**
 * The app's call component: the native library's events reach DialerFlags from here.
 */
public class ComponentVersion extends Ckslibrary {

	/**
	 * @return the component Main created, or null before it did
	 */
	public static ComponentVersion getInstance() {
		return DialerFlags.callEngine;
	}

	@Override
	public void IncommingCallFrom(String callerNumber) {
		DialerFlags.incomingCall(callerNumber);
	}

	@Override
	public void UpdateDialerState(int state, String data) {
		DialerFlags.updateState(state);
	}
}
