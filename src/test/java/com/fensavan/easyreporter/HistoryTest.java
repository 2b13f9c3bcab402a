/*
 * Drives the start-up and history list activity under Robolectric, with AsyncTask work forced onto
 * the calling thread so that each idle() leaves the list loaded and any export or import done. The
 * list is read row by row through its adapter, menus are clicked through the shadow, and popup
 * items are invoked by title. stored() reads the database directly, so data checks do not depend
 * on the list. Tests that call nameSaved() start with no Settings or Welcome screen opened; the
 * others see the first-start screens.
 */
package com.fensavan.easyreporter;

import static com.fensavan.easyreporter.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.view.menu.MenuItemImpl;
import com.fensavan.easyreporter.database.CourseRunsContentProvider;
import com.fensavan.easyreporter.database.DbUtil;
import com.fensavan.easyreporter.model.CourseRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import misc.MyDate;

/** Jobs 1-9: the start and the history screen, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private FirstAndHistoryListActivity activity;

	@Before
	public void runTasksInline() {
		// Background tasks (the list's loader, export, import) run on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Idles first so the loader's result is in the list, then renders each row and joins its date
	 * and summary; the B200 row, for example, starts "2027-03-01 B200".
	 */
	private List<String> rows() {
		idle();
		ListView list = activity.findViewById(R.id.listview);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.startdate)).getText() + " "
					+ ((TextView) row.findViewById(R.id.summary)).getText());
		}
		return rows;
	}

	/**
	 * Returns a started activity's intent and removes it, or returns null once none are left.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Long-presses a row and picks an item of its popup menu, by title. */
	private void popup(int position, String title) {
		idle();
		ListView list = activity.findViewById(R.id.listview);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list),
				position, list.getItemIdAtPosition(position));
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < menu.getMenu().size(); i++) {
			MenuItem item = menu.getMenu().getItem(i);
			if (item.getTitle().equals(title)) {
				((MenuItemImpl) item).invoke();
			}
		}
		// Idles so that work queued by the chosen item finishes before the test checks.
		idle();
	}

	private List<CourseRun> stored() {
		// Ascending start-date order, the reverse of the list's order.
		return DbUtil.cursorToCourseRuns(app().getContentResolver()
				.query(CourseRunsContentProvider.CONTENT_URI, null, null, null, "startdate"));
	}

	@Test
	public void firstStartOpensSettingsAndWelcomeOnceAndListsRunsNewestFirst() {
		insert(fullRun("B100", new MyDate(2027, 1, 5)));
		insert(fullRun("B200", new MyDate(2027, 3, 1)));
		// Runs inserted before the first launch are listed newest first.
		activity = launch().get();
		assertNotNull(AndroidApplication.KEY_INSTR_NAME);
		assertNotNull(AndroidApplication.getInstance().getGeoHelper());
		// The default crash handler's class lies in ZallaTor's package, which shows that the crash
		// reporter was registered at start-up.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("zallator.client"));
		assertEquals(List.of("2027-03-01 B200 Acme Lyon, Rhone FR ", "2027-01-05 B100 Acme Lyon, Rhone FR "), rows());
		// The first start opens both Welcome and Settings.
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A second start without a saved name opens Settings again, but not Welcome.
		activity = launch().get();
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	@Test
	public void laterStartOffersReleaseNotesOnce() {
		nameSaved();
		activity = launch().get();
		assertNull(nextStarted());
		// Once a name is saved, start-up opens nothing and instead offers the release notes.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.update_offer_release_notes),
				shadowOf(offer).getMessage().toString());
		// Accepting the offer opens the release-notes URI.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(FirstAndHistoryListActivity.RELNOTES_URI_STRING, view.getDataString());

		// Clears the recorded dialogs so the next launch can be seen to offer nothing.
		ShadowDialog.reset();
		activity = launch().get();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void addButtonInsertsRunForTomorrowAndEditsIt() {
		nameSaved();
		activity = launch().get();
		// The add button is expected to store a run dated tomorrow and pass its row URI under the
		// "url" extra.
		activity.findViewById(R.id.addButton).performClick();
		Uri row = nextStarted().getParcelableExtra("url");
		assertEquals(MyDate.now().plusDays(1), load(ContentUris.parseId(row)).getStartDate());
		assertEquals(1, rows().size());
	}

	@Test
	public void tappingRowOpensEditorOnThatRow() {
		nameSaved();
		long id = ContentUris.parseId(insert(fullRun("B300", new MyDate(2027, 2, 2))));
		insert(fullRun("B100", new MyDate(2027, 1, 1)));
		activity = launch().get();
		ListView list = activity.findViewById(R.id.listview);
		// Position 0 is the 2027-02-02 run, the newest, so the editor must open on its id.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		Intent open = nextStarted();
		assertEquals(EntryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(id, ContentUris.parseId(open.getParcelableExtra("url")));
		EntryActivity editor = edit(open.getParcelableExtra("url")).get();
		assertEquals("B300", ((TextView) editor.findViewById(R.id.course_number_tf)).getText().toString());
		assertEquals("Acme", ((TextView) editor.findViewById(R.id.course_customer_tf)).getText().toString());
	}

	@Test
	public void cloneCopiesRunAsNewUnsentWithoutImages() {
		nameSaved();
		CourseRun run = fullRun("B100", new MyDate(2027, 1, 5));
		run.getSetupReport().imageFiles.add(Uri.parse("file:///data/p1.jpg"));
		insert(run);
		activity = launch().get();
		popup(0, "Clone");
		assertEquals("Duplicated", ShadowToast.getTextOfLatestToast());
		CourseRun copy = stored().get(0); // dated today, before the original
		// The copy keeps the customer but gets the course number NEW, today's date, all reports
		// unsent and no images.
		assertEquals("NEW", copy.getCourseNumber());
		assertEquals(MyDate.now(), copy.getStartDate());
		assertEquals("Acme", copy.getCustomer());
		assertFalse(copy.getArrivalReport().sent || copy.getSetupReport().sent || copy.getAttendeesReport().sent);
		assertTrue(copy.getSetupReport().imageFiles.isEmpty());
		assertEquals(2, rows().size());
	}

	@Test
	public void deleteRemovesRowAndItsImagesWhileTheSettingIsOn() throws Exception {
		nameSaved();
		File keep = new File(app().getFilesDir(), "keep.jpg"), gone = new File(app().getFilesDir(), "gone.jpg");
		Files.write(keep.toPath(), new byte[] { 1 });
		Files.write(gone.toPath(), new byte[] { 1 });
		CourseRun withImage = fullRun("B100", new MyDate(2027, 1, 5));
		withImage.getAttendeesReport().imageFiles.add(Uri.fromFile(gone));
		long id = ContentUris.parseId(insert(withImage));
		activity = launch().get();
		popup(0, "Delete");
		// With the delete-images setting left untouched, the image file is removed along with the
		// row.
		assertEquals("Deleted id# " + id, ShadowToast.getTextOfLatestToast());
		assertFalse(gone.exists());
		assertTrue(rows().isEmpty());

		// Deleting again after the row is gone is expected to fail and to name the same id.
		activity.doDelete(null);
		assertEquals("Failed to DELETE id# " + id, ShadowToast.getTextOfLatestToast());

		// With the setting off, a deleted row's images stay on disk.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(AndroidApplication.KEY_DELETE_IMAGES_TOO, false).commit();
		CourseRun other = fullRun("B200", new MyDate(2027, 1, 6));
		other.getSetupReport().imageFiles.add(Uri.fromFile(keep));
		insert(other);
		popup(0, "Delete");
		assertTrue(rows().isEmpty());
		assertTrue(keep.exists());
	}

	@Test
	public void clearAllAsksFirstAndCancelKeepsRuns() {
		nameSaved();
		insert(fullRun("B100", new MyDate(2027, 1, 5)));
		insert(fullRun("B200", new MyDate(2027, 1, 6)));
		activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.action_clear);
		// Cancelling the confirmation keeps both runs; confirming removes them all.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows().size());
		shadowOf(activity).clickMenuItem(R.id.action_clear);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(rows().isEmpty());
	}

	@Test
	public void exportAsksForStorageThenClearThenImportGivesTheSameRuns() throws Exception {
		nameSaved();
		// Export and import need external storage to be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CourseRun first = fullRun("B100", new MyDate(2027, 1, 5)), second = fullRun("B200", new MyDate(2027, 2, 6));
		second.setIsHomeStudio(true);
		second.setLocation(null);
		second.getSetupReport().imageFiles.add(Uri.parse("file:///data/p1.jpg"));
		insert(first);
		insert(second);
		activity = launch().get();
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"iCheckIn.json");

		// Export first asks for permission with PERMISSIONS_REQUEST_EXPORT and writes nothing
		// until that permission is granted.
		shadowOf(activity).clickMenuItem(R.id.action_export);
		assertEquals(FirstAndHistoryListActivity.PERMISSIONS_REQUEST_EXPORT,
				shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(file.exists());
		// Delivering the grant by hand starts the export.
		activity.onRequestPermissionsResult(FirstAndHistoryListActivity.PERMISSIONS_REQUEST_EXPORT,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		assertEquals("Exported 2 CourseRuns to " + file.getCanonicalPath(), ShadowToast.getTextOfLatestToast());
		String json = new String(Files.readAllBytes(file.toPath()));
		// The JSON is an array with imageFiles written as null, so no image paths end up in the
		// file.
		assertTrue(json.startsWith("[") && json.contains("\"imageFiles\":null") && !json.contains("p1.jpg"));

		shadowOf(activity).clickMenuItem(R.id.action_clear);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored().isEmpty());

		// With read permission already held, import runs without asking.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(activity).clickMenuItem(R.id.action_import);
		idle();
		assertEquals("Imported 2 courses.", ShadowToast.getTextOfLatestToast());
		List<CourseRun> back = stored();
		// The imported runs match the originals field for field, in start-date order.
		assertEquals(fields(first), fields(back.get(0)));
		assertEquals(fields(second), fields(back.get(1)));
		assertEquals(2, rows().size());
	}

	@Test
	public void importWithoutFileSaysNotFound() {
		nameSaved();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.action_import);
		idle();
		// A missing file is reported with a message that starts with IMPORT FAILED: file not
		// found.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("IMPORT FAILED: file not found "));
	}

	@Test
	public void menusOpenSettingsAboutAndWelcome() {
		nameSaved();
		activity = launch().get();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_about);
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.action_welcome);
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
