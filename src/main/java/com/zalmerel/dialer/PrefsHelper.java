/*
 * Reads integer settings from the app's default shared preferences and tolerates a null context.
 */
package com.zalmerel.dialer;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsHelper {

	/**
	 * @return the value stored in the default shared preferences, or the default when there is
	 *         none or no context
	 */
	public static int getInt(Context context, String key, int defaultValue) {
		if (context == null)
			return defaultValue;
		// A key stored with a type other than int makes getInt throw instead of falling back.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}
}
