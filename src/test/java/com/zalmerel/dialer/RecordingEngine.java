/*
 * Test engine whose install step swaps itself into a static flag, so anything reading that flag
 * afterwards records into this instance's list.
 */
package com.zalmerel.dialer;

import java.util.ArrayList;
import java.util.List;

import com.zalmerel.dialer.component.ComponentVersion;

/**
 * The app's call component with the native library's calls recorded instead of made, so that
 * tests can see what the app told the engine.
 */
class RecordingEngine extends ComponentVersion {

	/**
	 * Each entry is the method name plus its argument in call order, e.g. SendDtmf(5) adds
	 * "SendDtmf 5"; nothing clears it, so install a fresh engine per test.
	 */
	final List<String> calls = new ArrayList<>();

	static RecordingEngine install() {
		RecordingEngine engine = new RecordingEngine();
		// Overwrites any engine set earlier, and stays set after the test.
		DialerFlags.callEngine = engine;
		return engine;
	}

	@Override public void CallToNumber(String number) { calls.add("CallToNumber " + number); }
	@Override public void CancelCall() { calls.add("CancelCall"); }
	@Override public void AcceptCall() { calls.add("AcceptCall"); }
	@Override public void SetMute(boolean enabled) { calls.add("SetMute " + enabled); }
	@Override public void SendDtmf(int dtmf) { calls.add("SendDtmf " + dtmf); }
	@Override public void ConnectionStablished() { calls.add("ConnectionStablished"); }
	@Override public void ConnectionLost() { calls.add("ConnectionLost"); }
}
