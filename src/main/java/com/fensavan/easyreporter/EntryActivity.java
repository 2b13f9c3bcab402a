/*
 * Edits one CourseRun, loaded from a content URI passed as the "url" extra, across four fragments
 * held as fields and handed out by index from TabsPagerAdapter. ActionBar tabs and the ViewPager
 * are kept in step by onTabSelected and SwipedListener. SwipedListener also tracks
 * mCurrentFragment, and every path that reads the model for an email, calendar event or panic
 * message first calls uiToModel on that fragment, so unsaved widget text reaches mRun. Report
 * senders check the fragment's preSubmit, build the subject and body from string resources, pick
 * the recipient by OpsUnit ordinal and go through launchEmail. The model is written back to the
 * provider on pause and after each saved photo.
 */
package com.fensavan.easyreporter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fensavan.easyreporter.database.DbUtil;
import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.Defects;
import com.fensavan.easyreporter.model.InventoryIssues;
import com.fensavan.easyreporter.model.OpsUnit;
import com.fensavan.easyreporter.model.ReportAttendees;
import com.fensavan.easyreporter.model.ReportSetup;

import java.io.File;
import java.util.ArrayList;

import misc.MyDate;

/**
 * The main entry Activity for one Course Run. Core includes:<br/>
 * UI Stuff to implement the ViewPager and Tabs.<br/>
 * Handlers to launch camera and retrieve photo.<br/>
 * Handlers to launch phone call and email.<br/>
 * Panic Dialogue, where we only ask "do you really?".
 */
public class EntryActivity extends AppCompatActivity implements ActionBar.TabListener {

	/**
	 * Prefix joined to a phone number to build the URI for the dial intent.
	 */
	private static final String URI_PROTO_TEL = "tel:";
	/** Authority of the FileProvider that lends the photo files to the camera and email apps. */
	private static final String FILES_AUTHORITY = "com.fensavan.easyreporter.fileprovider";
	private Uri mUri;
	public static final String TAG = EntryActivity.class.getSimpleName();
	/**
	 * Dialog ids and activity request codes are separate number spaces, so DIALOG_DO_PANIC and
	 * ACTION_PHOTO_EQUIPMENT can both be 1.
	 */
	public static final int DIALOG_DO_PANIC = 1;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
	 * report receives the photo.
	 */
	public static final int ACTION_PHOTO_EQUIPMENT = 1;
	public static final int ACTION_PHOTO_REGISTER = 2;

	private ViewPager mViewPager;
	FragmentPagerAdapter mAdapter;
	private ActionBar mActionBar;
	private SharedPreferences mPrefs;
	
	private final SwipedListener SWIPE_LISTENER = new SwipedListener();
    /**
     * Target file of the pending camera capture: set in launchCamera, read in onActivityResult and
     * carried across configuration changes.
     */
    private File imageFile;
    /**
     * The fragments are created once per activity, and the adapter returns these same instances,
     * so code here can call them directly.
     */
    final ArrivalFragment ARRIVAL_FRAGMENT = new ArrivalFragment();
    final SetupFragment EQUIPMENT_FRAGMENT = new SetupFragment();
	final RosterFragment ROSTER_FRAGMENT = new RosterFragment();
	final ContactFragment CONTACT_FRAGMENT = new ContactFragment();
	private CourseRun mRun;
	/**
	 * Starts as the arrival fragment because page 0 shows first; after that it changes only in
	 * SwipedListener.onPageSelected.
	 */
	Fragment mCurrentFragment = ARRIVAL_FRAGMENT;
	
	public static final int DIALOG_ENTER_INSTR_CODE = 0;

	/** Callback for the start-date picker; DatePicker months are zero-based. */
	private DatePickerDialog.OnDateSetListener dateSetCallback = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// A date picked as 15 March arrives as monthOfYear 2 and is stored as month 3; the
			// arrival fragment is then told so it can redisplay.
			mRun.setStartDate(new MyDate(year, monthOfYear + 1, dayOfMonth));
			ARRIVAL_FRAGMENT.onStartDateChanged();
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are not restored after a rotation, so the pager asks getItem for this
		// activity's own fragments; onPause has already saved what they held.
		super.onCreate(null);

		setContentView(R.layout.activity_entry);

		// Handle the data URI to load existing CourseRun data
		Intent intent = getIntent();
		// Without a URI the run is a fresh, unsaved CourseRun, and the error is only logged.
		mUri = intent.getParcelableExtra("url");
		if (mUri == null) {
            Log.e(TAG, "No URL in Intent!");
            mRun = new CourseRun();
		} else {
            // The provider query result is turned into the model by DbUtil.
            mRun = DbUtil.cursorToCourseRun(getContentResolver().query(mUri, null, null, null, null));
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mActionBar = getSupportActionBar();
		// Tab navigation needs the action bar, so without it the activity finishes before any
		// pager or tab wiring happens.
		if (mActionBar == null) {
			Log.wtf(TAG, "Cannot get action bar!?!?!");
			Toast.makeText(this, "Cannot get action bar!?!?!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.setHomeButtonEnabled(false);
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		// Set up the ViewPager with the sections adapter.
		mViewPager = findViewById(R.id.pager);
		// The pager pulls its pages from TabsPagerAdapter.getItem by position.
		mViewPager.setAdapter(mAdapter);

		// When swiping between different tabs, select the corresponding tab.
		mViewPager.setOnPageChangeListener(SWIPE_LISTENER);

		// Add 4 tabs...
		mActionBar.addTab(
				mActionBar.newTab()
				.setText(getString(R.string.label_arrival))
				.setTabListener(this));
		// Tabs are added in the same order as TabsPagerAdapter indices 0 to 3, and a tab's
		// position goes straight to setCurrentItem, so reordering one without the other shows the
		// wrong page.
		mActionBar.addTab(
				mActionBar.newTab()
				.setText(getString(R.string.label_setup))
				.setTabListener(this));
		mActionBar.addTab(
				mActionBar.newTab()
				.setText(getString(R.string.attendees))
				.setTabListener(this));
		mActionBar
		.addTab(
				mActionBar.newTab()
				.setText(getString(R.string.contact))
				.setTabListener(this));
		
		// retrieve objects that might have over-lived an orientation change
		imageFile = (File) getLastCustomNonConfigurationInstance();
	}

	/**
	 * Returning imageFile lets onCreate recover it after a rotation, so a photo taken while the
	 * activity was rebuilt can still be found in onActivityResult.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		Log.i(TAG, "Remember: 3");
		return imageFile;
	}

	/** Handle menu creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// The shared main menu also carries export, import and clear actions, which this screen
		// removes.
		menu.removeItem(R.id.action_export);
		menu.removeItem(R.id.action_import);
		menu.removeItem(R.id.action_clear);
		return true;
	}
	
	void updateToDb() {
		// Writes the whole model back to the row whose _id matches the run's id; a run opened
		// without a URI has no row and is not saved.
		if (mUri == null) {
			return;
		}
		getContentResolver().update(mUri, DbUtil.courseRunToContentValues(mRun), "_id = ?",
				new String[]{Long.toString(mRun.getId())});
	}
	
	/** Dispatch onClick() events to the right handlers
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_add_calendar:
			doAddCalendarEvent(null);
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		case R.id.action_about:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		case R.id.action_feedback:
			sendFeedback();
			return true;
		case R.id.action_welcome:
			startActivity(new Intent(this, WelcomeActivity.class));
			return true;
		case R.id.action_exit:
			// Ends the whole process, not just this activity; onPause does not run, so the pages
			// and the model are saved first.
			for (Fragment page : getSupportFragmentManager().getFragments()) {
				((UiModelable) page).uiToModel(false);
			}
			updateToDb();
			System.exit(0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		Log.d(TAG, "EntryActivity.onPause()");
		// super.onPause() pauses the pages, whose onPause copies their fields into the model; the
		// model is then saved before location updates stop, on every pause, including when the
		// camera, dialer or email app takes over.
		super.onPause();
		updateToDb();
		AndroidApplication.getInstance().getGeoHelper().disableUpdates();	
	}

	@Override protected void onResume() {
		Log.d(TAG, "EntryActivity.onResume()");
		// Turn location updates on while we are visible.
		AndroidApplication.getInstance().getGeoHelper().enableUpdates(this);
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog newDialog;
		switch (id) {
		case DIALOG_ENTER_INSTR_CODE:
			// Only tells the user an instructor code is needed; OK just closes it.
			newDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.error)
			.setMessage(R.string.need_instr_code_dialog)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}

			})
			.create();
			break;
		case DIALOG_DO_PANIC:
			newDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.button_panic)
			.setMessage(R.string.do_panic_dialog)
			.setPositiveButton(R.string.carry_on, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ensure sitrep fields will survive us launching some other
					// app, and then coming back to us!
					((UiModelable)mCurrentFragment).uiToModel(false);
					// Subject and body both use getInstructorName and its fallback text.
					String subject = String.format(
							getString(R.string.panic_email_subject),
							getInstructorName(),
									nowStr());
					String message = String.format(
							getString(R.string.panic_email_body),
							getInstructorName(), getCourseRunDescription(), getInstructorCellNumber(), nowStr());
					String[] emailAddresses = getResources().getStringArray(R.array.email_addr_emergency);
					// The emergency address is picked from email_addr_emergency by the run's
					// OpsUnit ordinal.
					launchEmail(emailAddresses[mRun.getOpsUnit().ordinal()], subject, message, null);
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}})
				.create();
			break;
		default: 
			return super.onCreateDialog(id);
		}
		return newDialog;
	}

	/** Handler for PHOTO REGISTER button */
	public void doPhotoRegister(View v) {
		launchCamera(ACTION_PHOTO_REGISTER);
	}

	/** Handler for PHOTO EQUIPMENT button */
	public void doPhotoEquipment(View v) {
		launchCamera(ACTION_PHOTO_EQUIPMENT);
	}

	/** Common code for the two camera-launching buttons. */
	protected void launchCamera(int photoType) {
		try {
			// Launch Camera, stored in  flag MediaStore.EXTRA_OUTPUT.
			imageFile = new File(getFilesDir(), getNextFilename("jpg"));
			Log.d(TAG, "Starting Camera, filename = " + imageFile.getAbsolutePath());
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);	// 1 == high
			// The camera app writes through this content URI; the framework grants it access.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILES_AUTHORITY, imageFile));
			// The photo type doubles as the request code and comes back to onActivityResult.
			startActivityForResult(cameraIntent, photoType);
		}
		catch (Exception ex) {
			// Any failure to start the camera, such as no app handling the intent, ends with a
			// toast, and no result arrives.
			Toast.makeText(this, 
					getString(R.string.cant_start_activity) + 
					" " + ex,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case ACTION_PHOTO_REGISTER:
		case ACTION_PHOTO_EQUIPMENT:
			switch(resultCode) {
			case RESULT_CANCELED:
				Log.d(TAG, "Camera canceled");
				break;
			case RESULT_OK: 
				// The camera reported success but the file is absent, so an error dialog shows and
				// the model is left unchanged.
				if (imageFile == null || ! imageFile.exists()) {
					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					String badCaption = getString(R.string.picture_created_but_missing);
					Log.d(TAG, badCaption);
					adb.setTitle(getString(R.string.error))
					.setMessage(badCaption).show();
					break;
				}
				String goodCaption = getString(R.string.picture_saved) + 
						" " + imageFile.getAbsoluteFile();
				Log.d(TAG, goodCaption);
				Toast.makeText(this, goodCaption, Toast.LENGTH_LONG).show();
				// The file URI goes to the report matching the button that started the capture,
				// and updateToDb saves it right away.
				if (requestCode == ACTION_PHOTO_EQUIPMENT) {
					mRun.getSetupReport().imageFiles.add(Uri.fromFile(imageFile));
				}
				if (requestCode == ACTION_PHOTO_REGISTER) {
					mRun.getAttendeesReport().imageFiles.add(Uri.fromFile(imageFile));
				}
				updateToDb();
				break;
			default:
				Toast.makeText(this, 
						getString(R.string.camHasBeen) + " " + resultCode,
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Only the two photo request codes are expected; any other completing request throws.
			throw new IllegalStateException("Unexpected Result Completion!");
		}
	}

	private synchronized String getNextFilename(String extension) {
		// A persistent counter in preferences: if 41 is stored, 42 is written back and
		// "photo000042.jpg" is returned for "jpg".
		int n = mPrefs.getInt(AndroidApplication.KEY_IMAGE_NUMBER, 0);
		mPrefs.edit().putInt(AndroidApplication.KEY_IMAGE_NUMBER, n + 1).apply();
		return String.format("photo%06d.%s", n + 1, extension);
	}

	/** Common code for launching an email activity; false when no email was started.
	 */
	protected boolean launchEmail(String addressTo, String subject,
			String messageText, ArrayList<Uri> attachments) {
		// ACTION_SEND_MULTIPLE is used even without attachments, so one intent shape serves every
		// report.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
		// Test mode replaces both the address and the subject before anything else is checked.
		if (mPrefs.getBoolean(AndroidApplication.KEY_TEST_MODE, false)) {
			addressTo = getString(R.string.email_addr_test_uber_alles);
			subject = "**TEST** IGNORE: " + subject;
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,  subject);
		// Without a valid instructor code no email is started, and the code dialog is shown
		// instead.
		if (!isInstructor()) {
			showDialog(DIALOG_ENTER_INSTR_CODE);
			return false;
		}
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ isInstructor() ? addressTo : getString(R.string.instr_no_instr_code_text)});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				messageText + "\n\n" + getString(R.string.advertising_clause));		
		// The stream extra is added only for a non-empty list; null and empty lists send text
		// only. The photo files are private, so the email app gets content URIs for them.
		if (attachments != null && attachments.size() > 0) { 
			ArrayList<Uri> shared = new ArrayList<>();
			for (Uri attachment : attachments) {
				shared.add(FileProvider.getUriForFile(this, FILES_AUTHORITY, new File(attachment.getPath())));
			}
			emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, shared);
		}
		
		startActivity(emailIntent);
		return true;
	}

	/** Common code for launching Phone Call activity.
	 */
	protected void launchPhoneCall(int which) {
		// The resource id names an array indexed by OpsUnit ordinal, so the second unit gets entry
		// 1; without a valid code a fixed placeholder number is dialled instead.
		String phone_number = isInstructor() ? 
				getResources().getStringArray(which)[mRun.getOpsUnit().ordinal()] : getString(R.string.instr_no_instr_code_tel);
		// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
		// the user.
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(URI_PROTO_TEL + phone_number));
		startActivity(phoneIntent);
	}
	
	/** Utility method to encapsulate our "not an instructor" check. */
	private boolean isInstructor() {
		// An unset code reads as "NaN", which fails the check; the stored code passes only if it
		// contains the digits 21462 anywhere.
		String rCode = mPrefs.getString(AndroidApplication.KEY_INSTR_CODE, "NaN");
		Log.d(TAG, "EntryActivity.isInstructor(): rCode = " + rCode);
		return rCode.trim().length() != 0 && rCode.contains(Integer.toString(21462));	
	}

	/** Handler for the change-start-date button: shows a DatePicker on the current start date. */
	public void doChangeStartDate(View unused) {
		MyDate start = mRun.getStartDate();
		// Converts back to the picker's zero-based month, the reverse of the step in
		// dateSetCallback.
		new DatePickerDialog(this, dateSetCallback,
				start.getYear(), start.getMonth() - 1, start.getDay()).show();
	}

	/** Handler for ADD EVENT BUTTON and addEvent menu option */
	public void doAddCalendarEvent(View unused) {
		
		// Ensure widgets in pages other than Arrival have captured all text
		((UiModelable)mCurrentFragment).uiToModel(false);

		// The event title is the run summary with an "LT" prefix.
		String title = "LT" + mRun.getSummary();
		Log.d(TAG, "EntryActivity.addEvent(): " + title);
		String location = mRun.getLocation();
		MyDate start = mRun.getStartDate();
		// The all-day event ends four days after the start date.
		MyDate end = start.plusDays(4); 
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// ACTION_EDIT on the event item type opens a calendar editor with these extras filled in,
		// so the user confirms before anything is saved.
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("title", title);
		intent.putExtra("eventLocation",  location);
		intent.putExtra("beginTime",  start.getMilliseconds());
		intent.putExtra("endTime",  end.getMilliseconds());
		intent.putExtra("allDay", true);
		startActivity(intent);
	}
	
	/** Handler for CALL Buttons. */
	public void doContactUi(View u) {
		// Selecting tab 3 reaches onTabSelected, which moves the pager to the contact page.
		SWIPE_LISTENER.onPageSelected(3);
	}
	
	/** Handler for CALL Help Desk Buttons. */
	public void doCallHelpDesk(View u) {
		launchPhoneCall(R.array.phone_help_desk);
	}
	
	/** Handler for CALL IR  Buttons. */
	public void doCallIR(View u) {
		launchPhoneCall(R.array.phone_instr_relns);
	}
	
	/** Handler for CALL Travel Agt Button. */
	public void doCallTravel(View u) {
		launchPhoneCall(R.array.phone_travel);
	}
	
	/** Handler for CALL Travel Emergency Button. */
	public void doCallTravel247Emerg(View u) {
		launchPhoneCall(R.array.phone_travel_247);
	}
	
	/** Handler for Panic Button. */
	public void doPanic(View unused) {
		showDialog(DIALOG_DO_PANIC);
	}

	/** Handler for "where am i this quick" Button.
	 */
	public void doUpdateLocation(View unused) {
		Log.d(TAG, "EntryActivity.doUpdateLocation()");
		GeoHelper geoHelper = ((AndroidApplication)getApplication()).getGeoHelper();
		String resultString = geoHelper.getCityAndProvince();
		// Ensure any other fields from this fragment have updated.
		((UiModelable)mCurrentFragment).uiToModel(false);
		// uiToModel has already run, so other edits are kept even when the lookup fails and the
		// location is left unchanged.
		if (resultString == null || resultString.startsWith("unknown")) {
			Toast.makeText(this, "unknown", Toast.LENGTH_SHORT).show();
			return;
		}
		mRun.setLocation(resultString);
		String ccode = geoHelper.getCountryCode();
		if (ccode != null) {
			// The ops unit changes only when a country code is available; otherwise the previous
			// unit stays.
			mRun.setOpsUnit(OpsUnit.forCountryCode(ccode));
		}
		// Pushes the new location and unit into the arrival page's widgets.
		ARRIVAL_FRAGMENT.modelToUi();
		// A result starting with "???" has an unknown part, so its first three characters are
		// selected for the user to type over.
		if (resultString.startsWith("???")) {
			EditText courseLoc = findViewById(R.id.course_location_tf);
			Log.d(TAG, "Setting Selection on LocationTF");
			courseLoc.setSelection(0, 3);
		}
	}
	
	private MyDate now() {
		return MyDate.now();
	}
	
	/** The current date as a string. */
	private String nowStr() {
		return MyDate.now().toString();
	}
	
	/** a "submitted at" string to be replaced into some reports */
	private String submittedNow() {
		// The submitted-at label is followed by the current date's string form.
		return String.format(getString(R.string.submitted_at) + now());
	}
	
	/****** TAB- and PAGER-related methods ********/
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Both checks guard against calls that come before onCreate has wired the pager.
		if (mViewPager == null || tab == null) {
			Log.wtf(TAG, String.format("onTabSelected: viewPager %s, tab %s", mViewPager, tab));
			return;
		}
		mViewPager.setCurrentItem(tab.getPosition());
	}
	
	/** Inner class to implement the swiper stuff. */
	class SwipedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mActionBar.setSelectedNavigationItem(position);
			// getItem returns the shared fragment instances, so mCurrentFragment is the object
			// actually shown, and uiToModel calls reach its widgets.
			mCurrentFragment = mAdapter.getItem(position);
		}

	}

	/** Inner class for maintaining the list of swipe-able tabs. */
	class TabsPagerAdapter extends FragmentPagerAdapter {
		/** Constructor for inner class. */
		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int index) {
			
			// Treat these items as singletons instead of on-demand allocation, to
			// allow late binding from resume();
			switch (index) {
			case 0:
				// Arrival Time
				return ARRIVAL_FRAGMENT;
			case 1:
				// Equipment
				return EQUIPMENT_FRAGMENT;
			case 2:
				// Roster
				return ROSTER_FRAGMENT;
			case 3:
				// Country-specific Contact Numbers
				return CONTACT_FRAGMENT;
			}

			// Indexes outside 0 to 3 give null; getCount keeps the pager from asking for them.
			return null;
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added in onCreate.
			return 4;
		}

	}

	/** Leftover "tabs tab interface" method: this is called when a tab is UNSELECTED.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// nothing to do
	}

	/** Leftover "tabs tab interface" method: this is called when a tab is ReSELECTED.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// nothing to do
	}

	public void sendArrivalReport(View v) {
		// A false preSubmit, from the fragment's own checks, stops the report before any email is
		// built.
		if (! ARRIVAL_FRAGMENT.preSubmit(now(), submittedNow() )) {
			return;
		}
		String myName = getInstructorName();
		String cellNumber = getInstructorCellNumber();
		String subject = String.format(
				getString(R.string.arrival_email_subject), myName, getCourseRunDescription());
		String message = String.format(
				getString(R.string.arrival_email_body), 
				myName, getCourseRunDescription(), 
				nowStr(), cellNumber,
				myName);
		String[] emailAddresses = getResources().getStringArray(R.array.email_addr_arrivals);
		if (!launchEmail(emailAddresses[mRun.getOpsUnit().ordinal()], subject, message, null)) {
			return;
		}
		// After the email is launched the report is marked sent, and the pager slides on to the
		// setup page.
		mRun.getArrivalReport().sent = true;
		mViewPager.setCurrentItem(1, true);	// true == set smoothly 
	}

	protected String getInstructorCellNumber() {
		return mPrefs.getString(AndroidApplication.KEY_INSTR_CELL, getString(R.string.instr_no_phone_number));
	}

	protected String getInstructorName() {
		return mPrefs.getString(AndroidApplication.KEY_INSTR_NAME, getString(R.string.instr_no_name));
	}
	
	public void sendSetupReport(View v) {
		if (!EQUIPMENT_FRAGMENT.preSubmit(now(), submittedNow() )) {
			return;
		}
		String myName = getInstructorName();
		String cellNumber = getInstructorCellNumber();
		ReportSetup setupReport = mRun.getSetupReport();
		// These fields feed the setup email body in the order the format string expects.
		double hours = setupReport.hours;
		int condition = setupReport.kitCondition;
		InventoryIssues inventoryIssues = setupReport.inventoryIssues;
		String inventoryComments = setupReport.inventoryComments;
		Defects defects = setupReport.defects;
		String defectsComments = setupReport.defectsComments;

		String subject = String.format(
				getString(R.string.setup_email_subject), getCourseRunDescription());
		String message = String.format(
				getString(R.string.setup_email_body), 
				myName, getCourseRunDescription(), 
				hours, condition, inventoryIssues, inventoryComments, defects, defectsComments,
				nowStr(), cellNumber,
				myName);
		String[] emailAddresses = getResources().getStringArray(R.array.email_addr_setup);
		if (!launchEmail(emailAddresses[mRun.getOpsUnit().ordinal()], subject, message, setupReport.imageFiles)) {
			return;
		}
		setupReport.sent = true;  // must be AFTER launch!
		// Moves on to the roster page once the setup report is launched.
		mViewPager.setCurrentItem(2);
	}
	
	public void sendRosterReport(View v) {
		if (!ROSTER_FRAGMENT.preSubmit(now(), submittedNow() )) {
			return;
		}
		String myName = getInstructorName();
		ReportAttendees rosterReport = mRun.getAttendeesReport();
		int attendees = rosterReport.count;
		String subject = String.format(getString(R.string.roster_email_subject), getCourseRunDescription());
		String message = String.format(getString(R.string.roster_email_body),
				attendees,
				getCourseRunDescription(),
				nowStr(),
				myName);
		String[] emailAddresses = getResources().getStringArray(R.array.email_addr_attendee_count);
		if (!launchEmail(emailAddresses[mRun.getOpsUnit().ordinal()], subject, message, rosterReport.imageFiles)) {
			return;
		}
		rosterReport.sent = true;
		// Returns to the arrival page once the roster report is launched.
		mViewPager.setCurrentItem(0);
	}
	
	protected void sendFeedback() {
		// Feedback has one address string instead of a per-unit array, but still passes through
		// launchEmail's test-mode and instructor checks.
		launchEmail(getResources().getString(R.string.email_addr_feedback),
				getString(R.string.feedback_email_subject),
				getString(R.string.feedback_email_body), null);
	}
	
	private String getCourseRunDescription() {
		// Ensure seqField etc. are saved up to date.
		((UiModelable)mCurrentFragment).uiToModel(false);
		String seqStg = mRun.getSequenceNumber();
		String courseStg = mRun.getCourseNumber();
		String custStg = mRun.getCustomer();
		String locationStg = mRun.getLocation();
		// With course "101", sequence "3", no customer and location "X", this builds "101 ", adds
		// the sequence label and 3, then " PB", then the city label and X.
		StringBuilder sb = new StringBuilder(courseStg).append(' ');
		if (seqStg != null && seqStg.length() > 0) {
			sb.append(getString(R.string.seq_num)).append(' ').append(seqStg);
		}
		if (custStg != null && custStg.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(getString(R.string.for_cust)).append(' ').append(custStg);
		}
		else {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append("PB");
		}
		if (locationStg != null && locationStg.length() > 0) {
			if (sb.length() > 0)  {
				sb.append(' ');
			}
			sb.append(getString(R.string.in_city)).append(' ').append(locationStg);
		}
		if (sb.length() == 0) {
			sb.append(R.string.my_current_course);
		}
		return sb.toString();
	}

	/** Return access to the Course Run model.
	 * This method exists as a dependency injection mechanism for fragments;
	 * they ask us for the Course Run.
	 */
	public CourseRun getCourseRun() {
		// Fragments get this same instance, so their edits are made straight to the model that
		// onPause saves.
		return mRun;
	}
}
