package com.landezo.locationmanager;

import android.compat.Compatibility;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric: builds the real MainActivity, keeps it going and
 * prints what the screen shows. It asserts nothing and is not part of the test run.
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.landezo.locationmanager.StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The host's part: Robolectric turns every compatibility change on, so the app's target SDK
	 * is applied to the one it meets (GpsStatus stays usable below SDK 30, as on a device), then
	 * MainActivity is built, started and shown.
	 */
	static ActivityController<MainActivity> startMain() {
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			@Override
			public boolean isChangeEnabled(long changeId) {
				return changeId != LocationManager.BLOCK_GPS_STATUS_USAGE;
			}
		});
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return controller;
	}

	@Test
	public void start() {
		MainActivity activity = startMain().get();
		System.out.println("Title: " + activity.getActionBar().getTitle());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			System.out.println("Drawer " + i + ": " + texts(row).trim());
		}
		System.out.println("Screen:" + texts(activity.findViewById(R.id.content_frame)));
	}

	/** The texts of the shown views below view. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		String text = "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text = " [" + ((TextView) view).getText() + "]";
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				text += texts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
