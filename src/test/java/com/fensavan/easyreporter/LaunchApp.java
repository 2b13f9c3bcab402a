/*
 * Starts the app the way a device would and prints what the first screen shows. It asks the
 * package manager for the launcher intent, builds that activity through its whole lifecycle and
 * drains the main looper. It then prints the activity's title, each list row's start date and
 * summary, and every activity it started.
 */
package com.fensavan.easyreporter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (README): Robolectric, as the device, creates the Application and provider from
 * AndroidManifest.xml, then the launcher activity; this prints what the launcher shows.
 * Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher entry; if there is none, this is null and
		// the next line throws a NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls =
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() drives create, start, post-create, resume and visible in order, so the list is
		// already inflated.
		Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
		// Runs whatever the activity posted to the main looper, so the list is counted after that
		// work is done.
		ShadowLooper.idleMainLooper();
		System.out.println("Launcher: " + cls.getSimpleName() + " \"" + activity.getTitle() + "\"");
		ListView list = activity.findViewById(R.id.listview);
		System.out.println("Course runs: " + list.getCount());
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for every position, so rows
			// that are off screen print too.
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.startdate)).getText()
					+ "  " + ((TextView) row.findViewById(R.id.summary)).getText());
		}
		// getNextStartedActivity hands intents back oldest first and removes each one. Pushing
		// them onto a deque reverses that order, so the activity started last prints first.
		java.util.Deque<String> opened = new java.util.ArrayDeque<>();
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
			opened.push(next.getComponent().getShortClassName());
		}
		opened.forEach(name -> System.out.println("Opened on top: " + name));
	}
}
