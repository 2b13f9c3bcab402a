package com.fensavan.easyreporter;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import zallator.client.ZallaTor;

import java.io.InputStream;
import java.util.Properties;

/**
 * Basic Application for Android, used to set up the ZallaTor exception logger
 * and to hold the GeoHelper singleton.
 */
public class AndroidApplication extends Application {

	static final String TAG = AndroidApplication.class.getSimpleName();

	/**
	 * The ZallaTor API key, loaded from the keyprops raw resource
	 */
	private String zallatorApiKey;
	/**
	 * Computed once at class load from the device brand; a brand of "generic" in any letter case
	 * counts as the emulator.
	 */
	private static final boolean brandIsEmulator = Build.BRAND.equalsIgnoreCase("generic");

	/**
	 * These hold preference key names read from string resources, and stay null until onCreate()
	 * has run.
	 */
	public static String KEY_INSTR_NAME, KEY_INSTR_CELL, KEY_INSTR_CODE, KEY_DFLT_COURSE_LEN,
		KEY_TEST_MODE, KEY_IMAGE_NUMBER, KEY_DELETE_IMAGES_TOO, KEY_DELETE_IMAGES_WHEN;

	/**
	 * The singleton instance, set in onCreate().
	 */
	private static AndroidApplication INSTANCE;
	private GeoHelper geo;
	SharedPreferences mPrefs;

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before anything else so that code reached from the later steps can already call
		// getInstance().
		INSTANCE = this;

		// Keys must be loaded before registering, since registration is skipped while the API key
		// is null.
		loadKeys();

		if (zallatorApiKey != null) {
			ZallaTor.register("iCheckIn", 1L, zallatorApiKey);
		}

		geo = new GeoHelper();
		geo.start(this);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Key names come from resources so they match the keys used by the preference screens.
		KEY_INSTR_NAME = getString(R.string.key_instructorname);
		KEY_INSTR_CELL = getString(R.string.key_instructorcell);
		KEY_INSTR_CODE = getString(R.string.key_instructorcode);
		KEY_DFLT_COURSE_LEN = getString(R.string.key_dflt_course_len);
		KEY_TEST_MODE = getString(R.string.key_useSandbox);
		KEY_IMAGE_NUMBER = getString(R.string.key_image_number);
		KEY_DELETE_IMAGES_TOO = getString(R.string.key_delete_images_too);
		KEY_DELETE_IMAGES_WHEN = getString(R.string.key_delete_images_when);

	}

	public GeoHelper getGeoHelper() {
		return geo;
	}

	/**
	 * Returns whether the app is running on the emulator or not.
	 */
	public static boolean isEmulator() {
		return brandIsEmulator;
	}

	public static AndroidApplication getInstance() {
		return INSTANCE;
	}

	/**
	 * Load the configuration data from the keyprops raw resource.
	 */
	public void loadKeys() {
		// Get resources
		Resources resources = getResources();
		if (resources == null) {
			throw new ExceptionInInitializerError(
				"getResources() returned null");
		}

		// Load properties
		try (InputStream is = resources.openRawResource(R.raw.keyprops)){
			// A null stream only logs a warning and leaves the API key null, so the app starts
			// without crash reporting.
			if (is == null) {
				Log.w(TAG, "loadKeys: getResources().openRawResource() returned null");
			} else {
				Properties props = new Properties();
				props.load(is);
				zallatorApiKey = props.getProperty("CRASHBURN_API_KEY");
				// catch misspelled key
				if (zallatorApiKey == null) {
					Log.w(TAG, "Could not find CRASHBURN_API_KEY in props");
				} else {
					Log.d(TAG, "CRASHBURN_API_KEY loaded OK");
				}
			}
		} catch (Exception e) {
			String msg = "Error loading properties: " + e;
			Log.d(TAG, msg);
			// Any read or parse failure stops startup with an error rather than running half
			// configured.
			throw new ExceptionInInitializerError(msg);
		}
	}
}
