/*
 * Forwards each connectivity broadcast to the shared call engine as a connected or lost event,
 * reading the active network when the broadcast arrives.
 */
package com.zalmerel.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the call engine whether the network is there after each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before Main creates the engine are dropped.
		if (DialerFlags.callEngine == null)
			return;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A missing active network counts as lost, the same as one that is present but not
		// connected.
		if (network != null && network.isConnected())
			DialerFlags.callEngine.ConnectionStablished();
		else
			DialerFlags.callEngine.ConnectionLost();
	}
}
