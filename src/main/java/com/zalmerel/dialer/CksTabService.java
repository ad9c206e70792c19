/*
 * Runs as a started service that keeps the dialer's state in an ongoing notification while holding
 * the CPU and Wi-Fi awake. On Android O and later, onCreate creates a notification channel and
 * enters the foreground. It then registers a ConnectivityReceiver for connectivity, data-state and
 * phone-state broadcasts and acquires the locks. Each onStartCommand turns the state code in its
 * intent into a message and posts it through buildNotification under one fixed id, so a new state
 * replaces the old one. onDestroy undoes the registration, locks and notification, and clears the
 * static context that getAppContext hands out.
 */
package com.zalmerel.dialer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.component.CkslibraryEnum;
import com.gold.dialer.R;

/**
 * A service that creates status bar notifications and displays them to the user
 */

public class CksTabService extends Service {

	private NotificationManager notificationManager;

	/**
	 * Built on the first buildNotification call and reused, so the icon and tap intent are set
	 * once, while content and ticker change on every call.
	 */
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Static so other classes can reach an application context through getAppContext; it is set in
	 * onCreate and reset in onDestroy, so callers get null while the service is not running.
	 */
	private static Context	appContext = null;
	private ConnectivityReceiver receiver;
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	

	/**
	 * @see android.app.Service#onBind(Intent)
	 */
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is driven only by start intents.
		return null;
	}

	@SuppressWarnings("deprecation")
	private Notification buildNotification(String message, long when) {
		Notification notification = null;
		try {
			RemoteViews contentview = new RemoteViews(getPackageName(),R.layout.layout_notification);
			// A positive when is used as the chronometer base, which the platform counts in the
			// elapsedRealtime time base, so the call-time view counts up from it; zero or less
			// hides that view.
			if (when > 0) {
				contentview.setViewVisibility(R.id.callTime,View.VISIBLE);
				contentview.setChronometer(R.id.callTime, when, null, true);
			} else {
				contentview.setViewVisibility(R.id.callTime,View.INVISIBLE);
			}
			contentview.setTextViewText(R.id.dialerState, message);
			
			if (notificationBuilder == null) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

				builder.setSmallIcon(R.drawable.ic_launcher);

				Intent mainIntent = new Intent(getApplicationContext(),
						Main.class);

				mainIntent.setAction(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				// Tapping the notification starts Main as a launcher entry.
				PendingIntent activityIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, mainIntent, 0);				
				builder.setContentIntent(activityIntent);
				notificationBuilder = builder;
			}
			notificationBuilder.setContent(contentview); 
			// The ticker is cut to its first 5120 characters: a 6000-character message shows
			// characters 0 to 5119, and a null message passes through unchanged.
			notificationBuilder.setTicker((message != null && message.length() > 5120) ? message.subSequence(0, 5120) : message);
			
			notification = notificationBuilder.build();
			// Assigning flags replaces whatever flags the builder set with only FLAG_NO_CLEAR, so
			// clearing all notifications leaves this one.
			notification.flags = Notification.FLAG_NO_CLEAR;
		} catch (Exception e) {
		}

		// Null comes back when any step throws, and onStartCommand then posts nothing.
		return notification;
	}

	/**
	 * Called by the system when the service is first
	 * created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_gold_lite";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Gold Lite Notification Channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager channelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelManager != null) {
                channelManager.createNotificationChannel(channel);
            }

            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Running")
                    .setAutoCancel(true)
                    .build();
            // Posting this notification through startForeground puts the service in the
            // foreground.
            startForeground(1, notification); // cannot be 0!
        }
		appContext = this.getApplicationContext();
		// The receiver and the locks are set up only when no receiver exists yet.
		if (receiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
			intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			try {
				receiver = new ConnectivityReceiver();
				registerReceiver(receiver, intentFilter);
			} catch (Exception e) {}
			
			// The partial wake lock keeps the CPU running with the screen off, and the
			// high-performance Wi-Fi lock keeps Wi-Fi from sleeping; both stay held until
			// onDestroy.
			if (wakeLock == null && wifiLock == null) {
				PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
				WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Sipdroid.Receiver");
				wakeLock.acquire();
				wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,"Sipdroid.Receiver");
				wifiLock.acquire();
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (wakeLock != null && wifiLock != null) {
			wakeLock.release();
			wifiLock.release();
		}
		
		// Uses the same id as notify in onStartCommand, so this removes the status notification.
		if (notificationManager != null)
			notificationManager.cancel(R.string.service_running);
		
		appContext = null;	
	}

	/**
	 * Shows a status notification for the dialer state passed in the intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// If intent is null or has no extras, just return
		if (intent == null || intent.getExtras() == null) {
			return START_STICKY;
		}

		// A missing state or base reads as 0, and base 0 hides the call timer in
		// buildNotification.
		int status = intent.getExtras().getInt("state");
		long when = intent.getExtras().getLong("base");
		String statusMessage = CkslibraryEnum.getStatusMessage(status);
		
		// Only a non-empty message is posted; a null or empty one leaves the current notification
		// as it was.
		if (statusMessage != null && statusMessage.length() > 0) {
			
			Notification notification = buildNotification(statusMessage,when);
			if (notification != null) {
				if (notificationManager == null) {
					notificationManager = (NotificationManager) this
							.getSystemService(Context.NOTIFICATION_SERVICE);
				}

				notificationManager.notify(R.string.service_running, notification);								
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which can
		// deliver a null intent that the first check handles.
		return START_STICKY;
	}

	/**
	 * @return the appContext
	 */
	public static Context getAppContext() {
		return appContext;
	}
	

	
}
