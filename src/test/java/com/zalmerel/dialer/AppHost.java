/*
 * The test classes reuse launch to get a started Main and a running service. print walks the view
 * tree depth first and lists only text views.
 */
package com.zalmerel.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, with Robolectric as its host: the manifest's launcher
 * intent is resolved, that activity created and resumed, the service it starts created, and the
 * screen printed. Run by the README's start command (not a test of the suite).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println("Started " + activity.getClass().getName() + ", showing:");
		print(activity.findViewById(android.R.id.content), "  ");
	}

	@SuppressWarnings("unchecked")
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is loaded by name from the resolved intent, so the host follows
		// whatever the manifest names; setup runs create, start and resume.
		Activity activity = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// Only the first service the activity started is built, and it gets one start command with
		// start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started)
				.create().startCommand(0, 1);
		return activity;
	}

	static void print(View view, String indent) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
					+ (text.getText().length() == 0 ? " (hint: " + text.getHint() + ")" : ""));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
