/*
 * Shows and keeps the instructor name, cell number and delete-images choice in the app's default
 * shared preferences, offering the device owner's profile name and line number as defaults.
 * onCreate writes the current values back, loads the preference screen, and wires summaries and a
 * done button. It then asks for contact access and, once that is granted, for phone-state access,
 * one request after the other. Profile reads fill static fields that the static getters fall back
 * on when nothing is saved, so other code can read the settings through the static methods without
 * this screen being open.
 */
package com.fensavan.easyreporter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class SettingsActivity extends PreferenceActivity {
	

	/**
	 * Request codes for the two permission prompts; onRequestPermissionsResult tells the replies
	 * apart by these values, so the two must differ.
	 */
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 10;

	/** Default values for the name and phone fields in case the perms aren't there */
	static String 
		deviceOwnerName = null,
		devicePhoneNumber = null;
	
	/** The value of the directory-name field */
	static final String DIRECTORY_NAME = "none";

	/** The request code for the phone-state permission */
	private static final int REQUEST_PERMISSION_PHONE_STATE = 11;

	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
				
		// Writes back the saved name and number, or the profile defaults when none are saved,
		// before addPreferencesFromResource, so the fields built from the XML find them already
		// stored.
		setInstructorName(this, getInstructorName(this));
		setInstructorCellNumber(this, getInstrCellNumber(this));
		// Delete-images defaults to true when it has never been set.
		setDeleteImagesToo(this, PreferenceManager.getDefaultSharedPreferences(this)
						.getBoolean(AndroidApplication.KEY_DELETE_IMAGES_TOO, true));

		// Load the preferences from an XML "resource"
		addPreferencesFromResource(R.layout.settings);

		Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
			
			/* (non-Javadoc)
			 * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
			 */
			@Override
			public boolean onPreferenceChange(Preference preference, Object newVal) {
				// Shows the new value as the summary; returning true lets the preference save it.
				preference.setSummary(newVal.toString());
				return true;
			}
		};
		Preference p;
		p = findPreference(AndroidApplication.KEY_INSTR_NAME);
		// Summaries start from the same getters, since the listener only runs on later edits.
		p.setSummary(getInstructorName(SettingsActivity.this));
		p.setOnPreferenceChangeListener(listener);
		
		p = findPreference(AndroidApplication.KEY_INSTR_CELL);
		p.setSummary(getInstrCellNumber(SettingsActivity.this));
		p.setOnPreferenceChangeListener(listener);
		
		p = findPreference("settingsDoneButton");
		p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				finish();
				return true;
			}
		});
		
		// Contact access is asked first, with the request code that onRequestPermissionsResult
		// matches when the answer comes later. If the check returns true, the profile is read at
		// once and phone state is asked next.
		if (PermissionUtils.permissionsCheck(this, new String[] {
			Manifest.permission.READ_CONTACTS,
		}, new int[] {
			0,
		}, PERMISSIONS_REQUEST_READ_CONTACTS)) {
			readOwnersContact();
			askForPhoneState();
		}
	}

	/**
	 * The cell number is read through the owner's profile too, so it is asked for once contacts
	 * are allowed; Android takes one permission request at a time.
	 */
	private void askForPhoneState() {
		if (PermissionUtils.permissionsCheck(this, new String[] {
			Manifest.permission.READ_PHONE_STATE,
		}, new int[] {
			0,
		}, REQUEST_PERMISSION_PHONE_STATE)) {
			readDevicePhoneNumber();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// A granted contacts reply reads the profile and moves on to the phone-state request, and
		// a granted phone-state reply reads the number. A refusal only shows a toast, leaving that
		// field to be typed by hand.
		switch (requestCode) {
		case PERMISSIONS_REQUEST_READ_CONTACTS: {

			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				readOwnersContact();
				askForPhoneState();
			} else {
				Toast.makeText(this, "OK, but you'll have to type your name out by hand.", 
					Toast.LENGTH_LONG).show();				
			}
			break;
		}
		case REQUEST_PERMISSION_PHONE_STATE: {

			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				readDevicePhoneNumber();
			} else {
				Toast.makeText(this, "OK, but you'll have to type your phone number out by hand.", 
						Toast.LENGTH_LONG).show();				
			}
			break;
			
		}
		// Any other request code is treated as a programming error and throws.
		default:
			throw new IllegalStateException("Unexpected case");
		}
	}
	
	private void readDevicePhoneNumber() {
		Cursor cursor = null;
		try {
			cursor =
					getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null,
							null, null, null);
			// With no profile row, nothing is read, and both the field and the static default stay
			// as they were.
			if (!cursor.moveToFirst()) {
				return;
			}

			TelephonyManager phoneUtils = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			// The number comes from the telephony service, not the profile row; the row only
			// decides whether to go on.
			devicePhoneNumber = phoneUtils.getLine1Number();
			// Shown and stored at once, as on later visits; a saved number still comes first.
			EditTextPreference cell = (EditTextPreference) findPreference(AndroidApplication.KEY_INSTR_CELL);
			cell.setText(getInstrCellNumber(this));
			cell.setSummary(cell.getText());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void readOwnersContact() {
		Cursor cursor = null;
		try {
			cursor =
					getContentResolver().query(ContactsContract.Profile.CONTENT_URI, null,
							null, null, null);
			if (!cursor.moveToFirst()) {
				return;
			}

			// The display name of the first profile row becomes the default name.
			deviceOwnerName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			// Shown and stored at once, as on later visits; a saved name still comes first.
			EditTextPreference name = (EditTextPreference) findPreference(AndroidApplication.KEY_INSTR_NAME);
			name.setText(getInstructorName(this));
			name.setSummary(name.getText());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The Context is not used. Both getters return the static fields, which stay null until the
	 * profile reads run in this process.
	 */
	private static String getDeviceOwnerName(Context c) {
		return deviceOwnerName;
	}
	
	private static String getDevicePhoneNumber(Context c) {
		return devicePhoneNumber;
	}
	
	/**
	 * A saved value wins, and the profile value is only a fallback. Example: with nothing saved
	 * and owner name A read, this returns A; with B saved, it returns B.
	 */
	public static String getInstructorName(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getString(AndroidApplication.KEY_INSTR_NAME, getDeviceOwnerName(c));
	}
	
	public static void setInstructorName(Context c, String val) {
		PreferenceManager.getDefaultSharedPreferences(c).edit()
			.putString(AndroidApplication.KEY_INSTR_NAME, val).apply();
	}
	
	public static String getInstrCellNumber(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getString(AndroidApplication.KEY_INSTR_CELL, getDevicePhoneNumber(c));
	}
	
	public static void setInstructorCellNumber(Context c, String val) {
		PreferenceManager.getDefaultSharedPreferences(c).edit()
			.putString(AndroidApplication.KEY_INSTR_CELL, val).apply();
	}
	
	public static void setDeleteImagesToo(Context c, boolean deleteImagesToo) {
		PreferenceManager.getDefaultSharedPreferences(c).edit()
			.putBoolean(AndroidApplication.KEY_DELETE_IMAGES_TOO, deleteImagesToo).apply();
	}
	
	/**
	 * Test mode is off unless the preference holds true.
	 */
	public static boolean isTestMode(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c)
				.getBoolean(AndroidApplication.KEY_TEST_MODE, false);
	}
}
