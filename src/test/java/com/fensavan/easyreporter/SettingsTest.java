/*
 * Drives SettingsActivity under Robolectric: typing values through preference dialogs, the Done
 * row, and the permission flow that fills the instructor's name and cell from contacts and the
 * phone line. Tests share the default SharedPreferences and two static fields on SettingsActivity,
 * which are cleared before each test so an owner found earlier can't leak into the next one.
 */
package com.fensavan.easyreporter;

import static com.fensavan.easyreporter.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set up per test instance, from the application Robolectric built for the running test.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());

	/** The device owner's profile, as the contacts app would serve it. */
	public static class OwnerProfile extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection and returns the same single DISPLAY_NAME row
		 * each time. Any lookup against the contacts authority therefore finds "Olive Owner".
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME });
			c.addRow(new Object[] { "Olive Owner" });
			return c;
		}
		/**
		 * The remaining methods are no-ops that exist only because ContentProvider declares them
		 * abstract.
		 */
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void noOwnerKnownYet() {
		// These statics live as long as the class does. Without this reset, a name or number found
		// in one test would be the default in the next.
		SettingsActivity.deviceOwnerName = null;
		SettingsActivity.devicePhoneNumber = null;
	}

	private SettingsActivity open() {
		// setup() runs the full lifecycle, and the idle lets work the activity posted finish
		// before the test inspects the screen.
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return a;
	}

	/** Taps a preference's row, types the value into its dialog and presses OK. */
	private void type(SettingsActivity a, String key, String value) {
		EditTextPreference p = (EditTextPreference) a.findPreference(key);
		// onItemClick needs an adapter position, so the loop finds the row that holds this exact
		// preference object. If the key is not on the screen, nothing opens and the OK press hits
		// whatever dialog was shown last.
		ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == p) {
				a.getPreferenceScreen().onItemClick(a.getListView(), null, i, i);
			}
		}
		// Only the OK press makes the EditTextPreference save the typed text; setText alone stores
		// nothing.
		p.getEditText().setText(value);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void valuesAreStoredUnderTheResourceKeysAndDoneCloses() {
		SettingsActivity a = open();
		// Checked before anything is touched: opening the screen alone must store true for
		// delete-images-too.
		assertTrue(prefs.getBoolean(a.getString(R.string.key_delete_images_too), false));
		type(a, a.getString(R.string.key_instructorname), "Ann Smith");
		type(a, a.getString(R.string.key_instructorcell), "555-0142");
		type(a, a.getString(R.string.key_instructorcode), "99999");
		((CheckBoxPreference) a.findPreference(a.getString(R.string.key_useSandbox))).setChecked(true);
		((CheckBoxPreference) a.findPreference(a.getString(R.string.key_delete_images_too))).setChecked(false);
		// Values typed under the string-resource keys are read back through the AndroidApplication
		// constants, so the two must name the same keys.
		assertEquals("Ann Smith", a.findPreference(AndroidApplication.KEY_INSTR_NAME).getSummary());
		assertEquals("555-0142", a.findPreference(AndroidApplication.KEY_INSTR_CELL).getSummary());
		assertEquals("Ann Smith", SettingsActivity.getInstructorName(a));
		assertEquals("555-0142", SettingsActivity.getInstrCellNumber(a));
		assertEquals("99999", prefs.getString(AndroidApplication.KEY_INSTR_CODE, null));
		// The useSandbox checkbox is what isTestMode reports.
		assertTrue(SettingsActivity.isTestMode(a));
		assertFalse(prefs.getBoolean(AndroidApplication.KEY_DELETE_IMAGES_TOO, true));

		Preference done = a.findPreference("settingsDoneButton");
		// Calls the listener directly rather than clicking, so the test checks only what Done
		// does: it finishes the activity.
		done.getOnPreferenceClickListener().onPreferenceClick(done);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withContactsGrantedOwnerNameAndNumberAreTheDefaults() {
		// With contacts granted and the contacts authority served by OwnerProfile, the screen can
		// find an owner name. The TelephonyManager shadow supplies the line number.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Robolectric.setupContentProvider(OwnerProfile.class, ContactsContract.AUTHORITY);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("555-0177");
		SettingsActivity a = open();
		// Contacts is already granted here, so the first request the screen makes is for phone
		// state.
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });

		// The summaries are checked on a newly opened screen, after both permissions have been
		// granted.
		a = open();
		assertEquals("Olive Owner", a.findPreference(AndroidApplication.KEY_INSTR_NAME).getSummary());
		assertEquals("555-0177", a.findPreference(AndroidApplication.KEY_INSTR_CELL).getSummary());
	}

	@Test
	public void contactsRefusedSaysToTypeTheName() {
		// Nothing is granted, so the first request is for contacts.
		SettingsActivity a = open();
		assertEquals(Manifest.permission.READ_CONTACTS,
				shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.READ_CONTACTS }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("OK, but you'll have to type your name out by hand.", ShadowToast.getTextOfLatestToast());
		// Refusal leaves no owner name, and none was typed, so the name stays null.
		assertNull(SettingsActivity.getInstructorName(a));
	}
}
