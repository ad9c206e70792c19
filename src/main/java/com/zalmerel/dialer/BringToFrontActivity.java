/*
 * Brings the existing Main instance to the front of its task instead of starting a new one, then
 * finishes itself so no empty screen stays behind.
 */
package com.zalmerel.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Brings the dialer's main screen back to the front and finishes.
 */
public class BringToFrontActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
