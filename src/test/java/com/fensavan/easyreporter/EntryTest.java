/*
 * Drives the course-run editor under Robolectric through its views, tabs, dialogs and started
 * intents, then checks what reached the database by loading the run again. open() inserts a run
 * and starts the editor on its row URI, and every test begins there. leave() presses back and ends
 * the activity, after which the edits are expected to be stored. Camera, dialer, calendar and
 * email apps never run: their intents are only read back. A camera result is faked by creating the
 * output file and delivering RESULT_OK.
 */
package com.fensavan.easyreporter;

import static com.fensavan.easyreporter.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.Defects;
import com.fensavan.easyreporter.model.InventoryIssues;
import com.fensavan.easyreporter.model.OpsUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import misc.MyDate;

/** Jobs 11-19: the course-run editor, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	/**
	 * Lifecycle driver for the editor under test; a is its activity, which is replaced whenever
	 * the editor is recreated or reopened.
	 */
	private ActivityController<EntryActivity> controller;
	private EntryActivity a;
	/**
	 * Database id and row URI of the run opened by open(), used later to load what was saved.
	 */
	private long id;
	private Uri row;

	/** The device's geocoder, which places every fix in Lyon. */
	@Implements(Geocoder.class)
	public static class LyonGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address lyon = new Address(java.util.Locale.FRANCE);
			lyon.setLocality("Lyon");
			lyon.setAdminArea("Rhone");
			lyon.setCountryCode("FR");
			return Collections.singletonList(lyon);
		}
	}

	/** FileProvider keeps its folders in a static cache, but each test has new ones. */
	@Before
	public void forgetFileProviderFolders() throws Exception {
		// Reaches FileProvider's private static field by name through reflection and empties it
		// before each test.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	private void open(CourseRun run) {
		row = insert(run);
		id = ContentUris.parseId(row);
		controller = edit(row);
		a = controller.get();
	}

	private void leave() {
		// Presses back first, then runs the remaining lifecycle, so whatever the editor saves on
		// leaving is in the database before the test reads it.
		a.onBackPressed();
		controller.pause().stop().destroy();
	}

	private void tab(int position) {
		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(position));
		// Idles so that work queued by the tab change runs before the test looks at the page.
		idle();
	}

	private int page() {
		return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
	}

	private String text(int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	/**
	 * Sets the text directly. The arrival test shows that input filters still apply: "ab-12 c"
	 * shows as "AB12C".
	 */
	private void type(int viewId, String value) {
		((TextView) a.findViewById(viewId)).setText(value);
	}

	/** Taps the button on the shown pages that reads text. */
	private void tap(String text) {
		View button = find(a.findViewById(R.id.pager), text);
		assertNotNull(text, button);
		button.performClick();
		idle();
	}

	/**
	 * Depth-first search that returns the first shown TextView, buttons included, whose text
	 * matches exactly, or null if there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sending stops at the instructor-code check: its dialog shows, and no email app starts. */
	private void assertStoppedAtInstructorCode() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.need_instr_code_dialog), shadowOf(d).getMessage().toString());
		// No activity may have been started, which is how the tests tell that the report went
		// unsent.
		assertNull(shadowOf(a).getNextStartedActivity());
		d.dismiss();
	}

	/** Takes a photo with the page's button; the camera writes the file unless missing is set. */
	private Uri photo(String button, boolean missing) throws Exception {
		tap(button);
		// The button must start an image capture whose EXTRA_OUTPUT names where the camera should
		// write.
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		controller.pause(); // the camera app is in front
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		// The content URI's last segment is taken as the file's name under the app's files folder,
		// where the test expects the camera output to land.
		File file = new File(a.getFilesDir(), output.getLastPathSegment());
		if (!missing) {
			assertTrue(file.createNewFile());
		}
		// The result data stays null, as the photo is found through EXTRA_OUTPUT and not through
		// the result intent.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		controller.resume();
		idle();
		return Uri.fromFile(file);
	}

	@Test
	public void tabsFollowSwipesAndEveryPageKeepsWhatWasTypedAfterBack() {
		open(fullRun("B100", new MyDate(2027, 1, 5)));
		// fullRun's values show on the arrival page; later assertions show that it also sets 2.5
		// setup hours and 12 attendees.
		assertEquals("B100", text(R.id.course_number_tf));
		assertEquals("Lyon, Rhone FR", text(R.id.course_location_tf));
		tab(1);
		assertEquals(1, page());
		assertEquals("2.5", text(R.id.setupHoursTF));
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		idle();
		assertEquals(2, a.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("12", text(R.id.attendee_count));
		type(R.id.attendee_count, "15");
		tab(1);
		type(R.id.setupHoursTF, "3");
		type(R.id.defectDetailsTF, "lamp out");
		tab(0);
		type(R.id.course_customer_tf, "Globex");
		// An emptied location is expected back as an empty string, not null.
		type(R.id.course_location_tf, "");
		// Leaving must save the edits from all three pages, not only the one shown.
		leave();

		CourseRun saved = load(id);
		assertEquals("Globex", saved.getCustomer());
		assertEquals("", saved.getLocation());
		assertEquals(3.0, saved.getSetupReport().hours, 0);
		assertEquals("lamp out", saved.getSetupReport().defectsComments);
		assertEquals(15, saved.getAttendeesReport().count);
		// Reopens the same row in a new editor to check that the saved values show again.
		controller = edit(row);
		a = controller.get();
		assertEquals("Globex", text(R.id.course_customer_tf));
		tab(2);
		assertEquals("15", text(R.id.attendee_count));
	}

	@Test
	public void arrivalPageFiltersCourseNumberHomeStudioAndStartDate() {
		open(fullRun("B100", new MyDate(2027, 1, 5)));
		type(R.id.course_number_tf, "ab-12 c");
		assertEquals("AB12C", text(R.id.course_number_tf));
		((Spinner) a.findViewById(R.id.course_ops_unit)).setSelection(OpsUnit.JP.ordinal());
		type(R.id.course_seqnum_tf, "xyz");
		// Home studio clears the location and disables both the field and its refresh button.
		a.findViewById(R.id.home_studio_cb).performClick();
		assertEquals("", text(R.id.course_location_tf));
		assertFalse(a.findViewById(R.id.course_location_tf).isEnabled());
		assertFalse(a.findViewById(R.id.course_location_refresh_button).isEnabled());
		tap(a.getString(R.string.change_start_date));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 0 is the run's January start, and 2 below means
		// March.
		assertEquals(0, picker.getDatePicker().getMonth());
		picker.updateDate(2027, 2, 15);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("2027-03-15", text(R.id.course_startdate_tf));
		leave();
		// An odd sequence number only warns on leaving; it is still saved, as checked below.
		assertEquals("SeqNum 'xyz' looks a bit sketchy", toast());

		CourseRun saved = load(id);
		assertEquals("AB12C", saved.getCourseNumber());
		assertEquals(OpsUnit.JP, saved.getOpsUnit());
		assertEquals("xyz", saved.getSequenceNumber());
		assertTrue(saved.isHomeStudio());
		assertEquals(new MyDate(2027, 3, 15), saved.getStartDate());
	}

	@Test
	@Config(shadows = LyonGeocoder.class)
	public void findCityFillsLocationAndOpsUnitFromTheFix() {
		// Grants the location permissions so the refresh button can read a fix.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		CourseRun run = fullRun("B100", new MyDate(2027, 1, 5));
		run.setLocation(null);
		run.setOpsUnit(OpsUnit.NA);
		open(run);
		a.findViewById(R.id.course_location_refresh_button).performClick();
		// With no fix yet, the user is told "unknown".
		assertEquals("unknown", toast());

		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.76);
		fix.setLongitude(4.83);
		fix.setTime(System.currentTimeMillis());
		// A recent GPS fix is fed to the shadow location manager; the geocoder above ignores its
		// coordinates.
		shadowOf(lm).simulateLocation(fix);
		idle();
		a.findViewById(R.id.course_location_refresh_button).performClick();
		assertEquals("Lyon, Rhone FR", text(R.id.course_location_tf));
		// The address's country code FR is expected to set the ops unit in both the spinner and
		// the model.
		assertEquals(OpsUnit.FR.ordinal(), ((Spinner) a.findViewById(R.id.course_ops_unit)).getSelectedItemPosition());
		assertEquals(OpsUnit.FR, a.getCourseRun().getOpsUnit());
	}

	@Test
	public void sendArrivalChecksFieldsThenStopsAtInstructorCodeUnsent() {
		// A blank run shows the order of the checks: course number first, then location or
		// sequence number.
		open(new CourseRun());
		type(R.id.course_location_tf, "Lyon");
		tap(a.getString(R.string.send_arrival_report));
		assertEquals(a.getString(R.string.course_number_required), toast());
		type(R.id.course_number_tf, "B7");
		type(R.id.course_location_tf, "");
		tap(a.getString(R.string.send_arrival_report));
		assertEquals(a.getString(R.string.location_and_or_seqnum_is_required), toast());
		assertEquals(0, page());
		assertFalse(a.getCourseRun().getArrivalReport().sent);

		// Home studio stands in for a location, so this attempt gets past both field checks.
		a.findViewById(R.id.home_studio_cb).performClick();
		tap(a.getString(R.string.send_arrival_report));
		assertStoppedAtInstructorCode();
		assertFalse(a.getCourseRun().getArrivalReport().sent);
		assertEquals(0, page());
	}

	@Test
	public void setupPageChecksHoursTakesPhotosAndSends() throws Exception {
		CourseRun run = fullRun("B100", new MyDate(2027, 1, 5));
		// The report is marked unsent so the button reads send_setup_report; a sent report shows a
		// re-send label instead, as in the rotation test.
		run.getSetupReport().sent = false;
		open(run);
		tab(1);
		type(R.id.setupHoursTF, "");
		tap(a.getString(R.string.send_setup_report));
		assertEquals(a.getString(R.string.enter_number_of_setup_hours), toast());
		((SeekBar) a.findViewById(R.id.quality_slider)).setProgress(4);
		assertEquals("4", text(R.id.quality_slider_value));
		RadioGroup inventory = a.findViewById(R.id.group_inv_issues), defects = a.findViewById(R.id.group_defects);
		// Radio buttons are chosen by child index; the test expects index 2 to mean MINOR and
		// index 1 to mean NONE.
		inventory.getChildAt(2).performClick();
		defects.getChildAt(1).performClick();
		// Taking a photo saves the run straight away: the new image and the page's other choices
		// are read from the database without leaving.
		Uri taken = photo(a.getString(R.string.photo_equipment), false);
		CourseRun saved = load(id);
		assertEquals(Collections.singletonList(taken), saved.getSetupReport().imageFiles);
		assertEquals(InventoryIssues.MINOR, saved.getSetupReport().inventoryIssues);
		assertEquals(Defects.NONE, saved.getSetupReport().defects);
		assertEquals(4, saved.getSetupReport().kitCondition);

		type(R.id.setupHoursTF, "3");
		tap(a.getString(R.string.send_setup_report));
		assertStoppedAtInstructorCode();
		assertFalse(a.getCourseRun().getSetupReport().sent);
		assertEquals(1, page());
	}

	@Test
	public void attendeesPageChecksCountTakesPhotosAndSends() throws Exception {
		CourseRun run = fullRun("B100", new MyDate(2027, 1, 5));
		run.getAttendeesReport().sent = false;
		open(run);
		tab(2);
		String send = a.getString(R.string.send_attendee_report);
		// The count is checked first for empty, then for a non-number, whose text is appended to
		// the message, then for zero.
		type(R.id.attendee_count, "");
		tap(send);
		assertEquals(a.getString(R.string.number_of_students_required), toast());
		type(R.id.attendee_count, "abc");
		tap(send);
		assertEquals(a.getString(R.string.not_a_valid_number) + "abc", toast());
		type(R.id.attendee_count, "0");
		tap(send);
		assertEquals(a.getString(R.string.att_count_zero), toast());
		assertEquals(2, page());

		// The camera reports success but writes no file, so the editor must say so and store no
		// image.
		photo(a.getString(R.string.photo_register), true);
		assertEquals(a.getString(R.string.picture_created_but_missing),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(load(id).getAttendeesReport().imageFiles.isEmpty());
		Uri taken = photo(a.getString(R.string.photo_register), false);
		assertEquals(Collections.singletonList(taken), load(id).getAttendeesReport().imageFiles);

		type(R.id.attendee_count, "14");
		tap(send);
		assertStoppedAtInstructorCode();
		// The typed count is copied into the model even though sending stopped.
		assertEquals(14, a.getCourseRun().getAttendeesReport().count);
		assertFalse(a.getCourseRun().getAttendeesReport().sent);
		assertEquals(2, page());
	}

	@Test
	public void pagesStillWorkAfterRotation() {
		open(fullRun("B100", new MyDate(2027, 1, 5)));
		tab(2);
		type(R.id.attendee_count, "15");
		// Recreating stands for a rotation: the new activity must keep the page and the typed
		// count.
		controller.recreate();
		a = controller.get();
		idle();
		assertEquals(2, page());
		assertEquals("15", text(R.id.attendee_count));
		// fullRun's attendee report counts as sent, so the button offers a re-send.
		tap(a.getString(R.string.re_send_attendee_report));
		assertStoppedAtInstructorCode();
		assertEquals(15, a.getCourseRun().getAttendeesReport().count);
	}

	@Test
	public void contactPageLabelsAndDialsByOpsUnitAndPanicAsksFirst() {
		CourseRun run = fullRun("B100", new MyDate(2027, 1, 5));
		run.setOpsUnit(OpsUnit.UK);
		open(run);
		// The contact button jumps to the fourth page.
		tap(a.getString(R.string.contact));
		assertEquals(3, page());
		assertEquals("Help desk UK", text(R.id.buttonCallHelpDesk));
		assertEquals("Travel emergency UK", text(R.id.buttonCallTravelEmerg));
		// The UK labels name the unit, and the travel button is hidden for that unit.
		assertEquals(View.GONE, a.findViewById(R.id.buttonCallTravel).getVisibility());
		a.findViewById(R.id.buttonCallIR).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		assertEquals("tel:" + a.getString(R.string.instr_no_instr_code_tel), dial.getDataString());

		tap(a.getString(R.string.button_panic));
		assertEquals(a.getString(R.string.do_panic_dialog),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Panic asks first, and confirming leads to the same instructor-code check as the reports
		// do.
		press(DialogInterface.BUTTON_POSITIVE);
		assertStoppedAtInstructorCode();

		run.setOpsUnit(OpsUnit.SV);
		// Reusing the run object inserts a second row and opens a second editor on it.
		open(run);
		tab(3);
		assertEquals("Instructor relations SV", text(R.id.buttonCallIR));
		assertEquals(View.VISIBLE, a.findViewById(R.id.buttonCallTravel).getVisibility());
	}

	@Test
	public void menuAddsCalendarEventAndOpensScreens() {
		open(fullRun("B100", new MyDate(2027, 1, 5)));
		shadowOf(a).clickMenuItem(R.id.action_add_calendar);
		Intent event = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		// The title joins the course number with an LT prefix, the customer and the location, and
		// ends in a space.
		assertEquals("LTB100 Acme Lyon, Rhone FR ", event.getStringExtra("title"));
		assertEquals("Lyon, Rhone FR", event.getStringExtra("eventLocation"));
		assertEquals(new MyDate(2027, 1, 5).getMilliseconds(), event.getLongExtra("beginTime", 0));
		// The end is four days after the start: 2027-01-05 to 2027-01-09.
		assertEquals(new MyDate(2027, 1, 9).getMilliseconds(), event.getLongExtra("endTime", 0));
		assertTrue(event.getBooleanExtra("allDay", false));

		shadowOf(a).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.action_welcome);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.action_feedback);
		// Feedback also goes through the instructor-code check.
		assertStoppedAtInstructorCode();
	}
}
