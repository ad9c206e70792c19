/*
 * Static call state shared by the screens, the engine callbacks and the connectivity receiver.
 * Every transition goes through setState, which updates the fields before it starts the service
 * and the in-call screen, so both read the new values.
 */
package com.zalmerel.dialer;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.component.CkslibraryEnum;
import com.zalmerel.dialer.component.ComponentVersion;

/**
 * The dialer's shared call state. Every state change brings the in-call screen to the front, which
 * reads the state in onResume, and hands the state to CksTabService for its notification.
 */
public class DialerFlags {

	public static class Call {
		public String name;
		public String number;
		// In SystemClock.elapsedRealtime() time, set once the call is established
		public long startTime;

		/**
		 * The name starts out as the number.
		 */
		Call(String number) {
			this.name = number;
			this.number = number;
		}
	}

	public static Call currentCall;
	public static CkslibraryEnum callState;
	public static boolean callActive;
	public static ComponentVersion callEngine;

	public static int micGainDb;
	public static float micGainFactor;
	public static int speakerGainDb;
	public static int speakerGainStep = 3;

	/**
	 * Places a call to the number; an empty number places none.
	 */
	public static void callNumber(String number) {
		if (number == null || number.length() == 0 || callEngine == null)
			return;
		// The call record exists before the state change so the in-call screen can show its
		// number.
		currentCall = new Call(number);
		callEngine.CallToNumber(number);
		setState(CkslibraryEnum.ECalling);
	}

	public static void incomingCall(String number) {
		currentCall = new Call(number);
		setState(CkslibraryEnum.ECallReceiving);
	}

	public static void acceptCall() {
		if (callEngine != null)
			callEngine.AcceptCall();
		// Established is set at once on accepting, and a later engine report of the same state
		// leaves startTime alone.
		setState(CkslibraryEnum.ECallEstablished);
	}

	public static void endCall() {
		if (callEngine != null)
			callEngine.CancelCall();
		setState(CkslibraryEnum.ECallTerminated);
	}

	/**
	 * A state code reported by the engine; unknown codes are ignored.
	 */
	public static void updateState(int state) {
		if (state >= 0 && state < CkslibraryEnum.values().length)
			setState(CkslibraryEnum.values()[state]);
	}

	static void setState(CkslibraryEnum state) {
		// The start time is stamped only on entering established, so a repeated report keeps the
		// timer's base.
		if (state == CkslibraryEnum.ECallEstablished && callState != state && currentCall != null)
			currentCall.startTime = SystemClock.elapsedRealtime();
		callState = state;
		// Only idle and terminated mean no call; ringing and every other state count as active.
		callActive = state != CkslibraryEnum.EIdle && state != CkslibraryEnum.ECallTerminated;

		Context context = CksTabService.getAppContext();
		// Before the service has a context, only the fields change.
		if (context == null)
			return;
		Intent status = new Intent(context, CksTabService.class);
		status.putExtra("state", state.ordinal());
		if (state == CkslibraryEnum.ECallEstablished && currentCall != null)
			status.putExtra("base", currentCall.startTime);
		context.startService(status);

		Intent incall = new Intent(context, IncallActivity.class);
		// NEW_TASK allows starting from a non-activity context, and REORDER_TO_FRONT reuses an
		// existing in-call screen instead of stacking another.
		incall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(incall);
	}
}
