/*
 * Each test builds a fresh created service, feeds it start intents that carry a state ordinal and
 * an optional base, and reads back the notification posted under the service_running string id.
 */
package com.zalmerel.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import com.component.CkslibraryEnum;
import com.gold.dialer.R;

/**
 * The service's status notification, and what its destroy releases.
 */
@RunWith(RobolectricTestRunner.class)
public class CksTabServiceTest {

	private Application app;
	private ServiceController<CksTabService> service;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// create runs once per test, and each start reuses the same instance.
		service = Robolectric.buildService(CksTabService.class).create();
		notifications = app.getSystemService(NotificationManager.class);
	}

	/**
	 * Returns the notification currently posted, or null when the command posted none.
	 */
	private Notification start(Intent intent) {
		service.withIntent(intent).startCommand(0, 1);
		return shadowOf(notifications).getNotification(R.string.service_running);
	}

	private static Intent status(CkslibraryEnum state) {
		return new Intent().putExtra("state", state.ordinal());
	}

	@Test
	public void aStatePostsItsMessageWithTheTimerWhenABaseIsGiven() {
		long base = SystemClock.elapsedRealtime();
		// The base comes from the current elapsed time, the same clock DialerFlags uses for
		// startTime.
		Notification notification = start(status(CkslibraryEnum.ECallEstablished).putExtra("base", base));
		assertEquals("Call Established", notification.tickerText.toString());
		View content = notification.contentView.apply(app, null);
		assertEquals("Call Established", ((TextView) content.findViewById(R.id.dialerState)).getText().toString());
		assertEquals(View.VISIBLE, content.findViewById(R.id.callTime).getVisibility());
		// Exactly FLAG_NO_CLEAR, so the user cannot swipe the status away and no other flag is
		// set.
		assertEquals(Notification.FLAG_NO_CLEAR, notification.flags);

		notification = start(status(CkslibraryEnum.ERinging));
		content = notification.contentView.apply(app, null);
		assertEquals("Ringing...", ((TextView) content.findViewById(R.id.dialerState)).getText().toString());
		// A state without a base hides the timer but keeps its space, INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, content.findViewById(R.id.callTime).getVisibility());
	}

	@Test
	public void statesWithNoMessageOrNoExtrasChangeNothing() {
		// A missing state, EIdle's empty message, one past the last ordinal and -1 must all leave
		// no notification.
		assertNull(start(new Intent()));
		assertNull(start(status(CkslibraryEnum.EIdle)));
		assertNull(start(new Intent().putExtra("state", CkslibraryEnum.values().length)));
		assertNull(start(new Intent().putExtra("state", -1)));
	}

	@Test
	public void destroyReleasesWhatCreateTook() {
		start(status(CkslibraryEnum.ECalling));
		service.destroy();
		// Destroy must remove the notification, release the wake lock, unregister receivers and
		// clear the static context, so DialerFlags stops sending intents.
		assertNull(shadowOf(notifications).getNotification(R.string.service_running));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		assertNull(CksTabService.getAppContext());
	}
}
