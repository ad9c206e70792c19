/*
 * Every test starts from a cleared DialerFlags and a launched app, then installs a RecordingEngine
 * that logs each engine call as text. Screens are checked by building the intent the app last
 * started. Service intents are drained to find the last status handed to CksTabService.
 */
package com.zalmerel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import com.component.CkslibraryEnum;
import com.gold.dialer.R;
import com.zalmerel.dialer.component.ComponentVersion;

/**
 * What starts on Main or comes from the engine: start, placing, progress, incoming and
 * ending a call, connectivity and About.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

	private Application app;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// DialerFlags is static and outlives each test, so its fields are reset before launch;
		// launch then creates a fresh engine because callEngine is null.
		DialerFlags.callEngine = null;
		DialerFlags.currentCall = null;
		DialerFlags.callState = null;
		DialerFlags.callActive = false;
		app = RuntimeEnvironment.getApplication();
		main = AppHost.launch();
	}

	/**
	 * The engine is installed before the click, so the call the click places is logged.
	 */
	private RecordingEngine placeCall(String number) {
		RecordingEngine engine = RecordingEngine.install();
		((EditText) main.findViewById(R.id.number)).setText(number);
		main.findViewById(R.id.button_call).performClick();
		return engine;
	}

	/** The in-call screen that the last state change brought to the front, resumed. */
	private ActivityController<IncallActivity> incall() {
		// Takes the next started activity, so each call consumes one queued start; a start that is
		// not read here stays queued.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(IncallActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(IncallActivity.class, started).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The last state and base handed to CksTabService. */
	private long[] lastStatus() {
		Intent status = null;
		// Drains every queued service start and keeps the last, so earlier states are discarded;
		// at least one start must have been queued.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; )
			status = next;
		// Returns the state and the base, with a base of 0 when the intent carries none.
		return new long[] {status.getIntExtra("state", -1), status.getLongExtra("base", 0)};
	}

	@Test
	public void startCreatesTheComponentAndRunsTheService() {
		assertTrue(main instanceof Main);
		assertNotNull(DialerFlags.callEngine);
		assertSame(DialerFlags.callEngine, ComponentVersion.getInstance());
		assertNotNull(CksTabService.getAppContext());
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals("channel_gold_lite", nm.getNotificationChannels().get(0).getId());
		assertEquals("Running", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(r -> r.getBroadcastReceiver() instanceof ConnectivityReceiver));
	}

	@Test
	public void aLibraryThatFailsToLoadLeavesTheComponentUnloaded() throws Exception {
		// the app's class loader holds the libraries, so another loader fails to link them
		ClassLoader other = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, null);
		// Creating the library in the isolated loader must not throw; it only leaves its loaded
		// field false.
		Object library = other.loadClass("com.component.Ckslibrary").getConstructor().newInstance();
		assertFalse(library.getClass().getField("loaded").getBoolean(library));
	}

	@Test
	public void placingACallShowsTheInCallScreen() {
		// The padded number checks that Main trims before dialing.
		RecordingEngine engine = placeCall(" 5551234 ");
		assertEquals(Collections.singletonList("CallToNumber 5551234"), engine.calls);
		IncallActivity screen = incall().get();
		assertEquals("5551234", text(screen, R.id.incall_number));
		assertEquals("Calling...", text(screen, R.id.incall_state));
		assertEquals(CkslibraryEnum.ECalling.ordinal(), lastStatus()[0]);
	}

	@Test
	public void anEmptyNumberPlacesNoCall() {
		RecordingEngine engine = placeCall("  ");
		assertTrue(engine.calls.isEmpty());
		// No activity start shows setState never ran, since every state change starts the in-call
		// screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(DialerFlags.currentCall);
	}

	@Test
	public void engineReportsShowTheCallsProgress() {
		RecordingEngine engine = placeCall("5551234");
		ActivityController<IncallActivity> screen = incall();

		engine.UpdateDialerState(CkslibraryEnum.ERinging.ordinal(), "");
		assertEquals(CkslibraryEnum.ERinging, DialerFlags.callState);
		// The screen reads the state in onResume, so a pause and resume stands in for the reorder
		// that brings it to the front.
		screen.pause().resume();
		assertEquals("Ringing...", text(screen.get(), R.id.incall_state));
		assertEquals(CkslibraryEnum.ERinging.ordinal(), lastStatus()[0]);

		engine.UpdateDialerState(CkslibraryEnum.ECallEstablished.ordinal(), "");
		long start = DialerFlags.currentCall.startTime;
		// A nonzero start shows that setState stamped the transition into established.
		assertTrue(start > 0);
		screen.pause().resume();
		assertEquals("Call Established", text(screen.get(), R.id.incall_state));
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.callElapsed).getVisibility());
		// The chronometer's base must equal startTime, the same value sent to the service as the
		// base.
		assertEquals(start, ((android.widget.Chronometer) screen.get().findViewById(R.id.callElapsed)).getBase());
		assertTrue(Arrays.equals(new long[] {CkslibraryEnum.ECallEstablished.ordinal(), start}, lastStatus()));

		// an unknown code changes nothing
		engine.UpdateDialerState(99, "");
		assertEquals(CkslibraryEnum.ECallEstablished, DialerFlags.callState);
		// No service start proves that updateState skipped setState entirely for code 99.
		assertNull(shadowOf(app).getNextStartedService());

		// idle, like an ended call, is no call
		engine.UpdateDialerState(CkslibraryEnum.EIdle.ordinal(), "");
		assertFalse(DialerFlags.callActive);
	}

	@Test
	public void anIncomingCallIsAccepted() {
		RecordingEngine engine = RecordingEngine.install();
		// The callback arrives without any placed call, so currentCall comes only from
		// incomingCall.
		engine.IncommingCallFrom("5559876");
		IncallActivity screen = incall().get();
		assertEquals("5559876", text(screen, R.id.incall_number));
		assertEquals("Incoming Call", text(screen, R.id.callType));
		// An incoming call shows Ringing... in the state view, while the call type view shows the
		// incoming message.
		assertEquals("Ringing...", text(screen, R.id.incall_state));
		View accept = screen.findViewById(R.id.button_accept_call);
		assertEquals(View.VISIBLE, accept.getVisibility());

		accept.performClick();
		assertEquals(Collections.singletonList("AcceptCall"), engine.calls);
		// The state is established right after the click, before any report from the engine.
		assertEquals(View.GONE, accept.getVisibility());
		assertEquals(CkslibraryEnum.ECallEstablished, DialerFlags.callState);
	}

	@Test
	public void endingACallReturnsToMain() {
		RecordingEngine engine = placeCall("5551234");
		ActivityController<IncallActivity> screen = incall();
		screen.get().findViewById(R.id.button_end_call).performClick();
		assertEquals(Arrays.asList("CallToNumber 5551234", "CancelCall"), engine.calls);
		assertFalse(DialerFlags.callActive);
		assertEquals(CkslibraryEnum.ECallTerminated.ordinal(), lastStatus()[0]);

		// Resuming after the end shows the terminated text; the screen then hands off to
		// BringToFrontActivity after a delay of at most two seconds.
		screen.pause().resume();
		assertEquals("Call Terminated", text(screen.get(), R.id.incall_state));
		// Earlier starts are cleared so only the delayed one remains.
		shadowOf(app).clearNextStartedActivities();
		// Running the main looper two seconds ahead fires the screen's delayed return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent back = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(BringToFrontActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(screen.get().isFinishing());

		Activity front = Robolectric.buildActivity(BringToFrontActivity.class, back).setup().get();
		Intent toMain = shadowOf(front).getNextStartedActivity();
		assertEquals(Main.class.getName(), toMain.getComponent().getClassName());
		assertTrue(front.isFinishing());
	}

	@Test
	public void networkChangesReachTheEngine() {
		RecordingEngine engine = RecordingEngine.install();
		// The first broadcast uses Robolectric's default active network, which counts as connected
		// here.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idle delivers the queued broadcast before the network is changed.
		shadowOf(Looper.getMainLooper()).idle();
		// A disconnected Wi-Fi network is present but not connected, so the receiver reports it as
		// lost.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("ConnectionStablished", "ConnectionLost"), engine.calls);
	}

	@Test
	public void aboutShowsTheVersionsAndOpensPages() {
		main.findViewById(R.id.button_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// The version text depends on whether an engine exists: with one it is the longer form,
		// and with callEngine cleared the build below expects the shorter one.
		assertEquals("Version 1.0.1", text(screen, R.id.version));

		int[] ids = {R.id.fb, R.id.twitter, R.id.gplus};
		for (int id : ids) {
			screen.findViewById(id).performClick();
			Intent page = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			// Each link must open a web page, and the host is used as the failure message.
			assertTrue(page.getData().getHost(), page.getData().getScheme().startsWith("http"));
		}

		DialerFlags.callEngine = null;
		screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", text(screen, R.id.version));
	}
}
