/*
 * Helpers the tests import statically: the Robolectric application, draining the main looper,
 * pressing dialog buttons, seeding a saved name, starting activities, and sending CourseRun rows
 * through the content provider. Each helper that builds an activity or presses a button idles the
 * main looper before it returns. As a result, callers see the state after any posted work has run.
 */
package com.fensavan.easyreporter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.fensavan.easyreporter.database.CourseRunsContentProvider;
import com.fensavan.easyreporter.database.DbUtil;
import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.Defects;
import com.fensavan.easyreporter.model.InventoryIssues;
import com.fensavan.easyreporter.model.OpsUnit;
import com.fensavan.easyreporter.model.ReportSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import misc.MyDate;

/** Test helpers: the app as Robolectric built it from the manifest, and course runs to feed it. */
final class TestApp {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		// Runs every task queued on the main looper up to now, including tasks those tasks post,
		// without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last. */
	static void press(int button) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Lets work the button's handler posted finish before the caller checks the result.
		idle();
	}

	/** A later start: the instructor's name is saved. */
	static void nameSaved() {
		// commit() writes synchronously, unlike apply(), so an activity started right after
		// already reads the name.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(AndroidApplication.KEY_INSTR_NAME, "Ann Smith").commit();
	}

	/** The launcher activity, found from the manifest as a device finds it. */
	static ActivityController<FirstAndHistoryListActivity> launch() {
		// The intent is resolved from the manifest's launcher entry; the cast type below assumes
		// that entry is FirstAndHistoryListActivity.
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<FirstAndHistoryListActivity> c =
				Robolectric.buildActivity(FirstAndHistoryListActivity.class, launcher).setup();
		idle();
		return c;
	}

	static ActivityController<EntryActivity> edit(Uri row) {
		// EntryActivity is handed the row to edit as a Uri under the extra "url".
		ActivityController<EntryActivity> c = Robolectric.buildActivity(EntryActivity.class,
				new Intent(app(), EntryActivity.class).putExtra("url", row)).setup();
		idle();
		return c;
	}

	static Uri insert(CourseRun run) {
		// Returns the new row's URI, whose last segment is the id that load() takes.
		return app().getContentResolver().insert(CourseRunsContentProvider.CONTENT_URI,
				DbUtil.courseRunToContentValues(run));
	}

	static CourseRun load(long id) {
		// Appends the id to the provider URI so the query targets one row, and DbUtil turns that
		// cursor into a CourseRun.
		return DbUtil.cursorToCourseRun(app().getContentResolver().query(
				ContentUris.withAppendedId(CourseRunsContentProvider.CONTENT_URI, id), null, null, null, null));
	}

	/** A run with every field set away from its default. */
	static CourseRun fullRun(String course, MyDate start) {
		CourseRun run = new CourseRun();
		run.setCourseNumber(course);
		// Each value differs from a default, so a field that is dropped or swapped on a save and
		// load round trip changes the fields() line.
		run.setSequenceNumber("27AB12CD");
		run.setStartDate(start);
		run.setLocation("Lyon, Rhone FR");
		run.setCustomer("Acme");
		run.setOpsUnit(OpsUnit.FR);
		run.getArrivalReport().sent = true;
		run.getArrivalReport().sentTime = start;
		ReportSetup setup = run.getSetupReport();
		setup.sent = true;
		// Sent times are start, start plus 1 day and start plus 2 days, so swapping two reports'
		// times is caught.
		setup.sentTime = start.plusDays(1);
		// A fractional 2.5 hours catches storage that keeps only whole numbers.
		setup.hours = 2.5;
		setup.kitCondition = 7;
		setup.inventoryIssues = InventoryIssues.MAJOR;
		setup.inventoryComments = "two mice missing";
		setup.defects = Defects.HERE;
		setup.defectsComments = "projector flickers";
		run.getAttendeesReport().sent = true;
		run.getAttendeesReport().sentTime = start.plusDays(2);
		run.getAttendeesReport().count = 12;
		return run;
	}

	/** Every stored field of a run and its reports, images left out, as one comparable line. */
	static String fields(CourseRun r) {
		ReportSetup s = r.getSetupReport();
		// String.join writes a null element as "null", and String.valueOf does the same for dates,
		// booleans and enums. Unset fields therefore still compare equal rather than throwing. The
		// home-studio flag and summary are included even though fullRun never sets them, so their
		// defaults must also survive a round trip.
		return String.join("|", r.getCourseNumber(), r.getSequenceNumber(), String.valueOf(r.getStartDate()),
				String.valueOf(r.isHomeStudio()), r.getLocation(), r.getCustomer(), String.valueOf(r.getOpsUnit()),
				r.getSummary(), r.getArrivalReport().sent + " " + r.getArrivalReport().sentTime,
				s.sent + " " + s.sentTime + " " + s.hours + " " + s.kitCondition + " " + s.inventoryIssues + " "
						+ s.inventoryComments + " " + s.defects + " " + s.defectsComments,
				r.getAttendeesReport().sent + " " + r.getAttendeesReport().sentTime + " "
						+ r.getAttendeesReport().count);
	}
}
