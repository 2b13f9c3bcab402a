/*
 * Lists every stored course run, newest start date first, through a CursorLoader over
 * CourseRunsContentProvider, and turns user actions into provider calls. A tap opens EntryActivity
 * on the run's content URI. A long press stores the row id in selectedRowId and shows a popup
 * whose Clone and Delete handlers read that id. Export and import pass through PermissionUtils,
 * then run as AsyncTasks that move the whole table to or from one JSON array file in the public
 * Downloads directory.
 */
package com.fensavan.easyreporter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fensavan.easyreporter.database.CourseRunsContentProvider;
import com.fensavan.easyreporter.database.DbUtil;
import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.ReportAttendees;
import com.fensavan.easyreporter.model.ReportSetup;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import misc.MyDate;

/** Main screen: lists the history of course runs.
 */
public class FirstAndHistoryListActivity
        extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	
    private static final String TAG = FirstAndHistoryListActivity.class.getSimpleName();
	
    /** The column names to be shown in the UI */
    private String[] from = { "startdate", "summary" };
    /**
     * Parallel arrays: the column named in from[i] is bound to the view with id to[i], so both
     * keep the same order and length. Each column must be in the projection from
     * CourseRunsContentProvider.columnNames().
     */
    private int[] to = new int[] { R.id.startdate, R.id.summary };
    
    /** The adapter to show events to the user */
    private SimpleCursorAdapter mAdapter;
    
    /**
     * Row id of the last long-pressed item, kept from the long press until the popup handler acts
     * on it; it stays 0 until the first long press.
     */
    private long selectedRowId;

    /** User Preferences */
    private SharedPreferences mPrefs;
    
    private static final int DIALOG_UPDATE_OFFER_RELEASE_NOTES = 42,
        DIALOG_CONFIRM_LOSE_ALL_HISTORY = 43;

    /** Where to begin reading from the Web */
    static final String RELNOTES_URI_STRING = "https://releases.example/icheckin/release-notes.html";

    /** Key used for "seen Welcome Screen" */
    static final String KEY_SEEN_WELCOME = "sEeN wElCoMe";

    /** When one of the 2 permissions requests come back. */
    public final static int PERMISSIONS_REQUEST_EXPORT = 2, PERMISSIONS_REQUEST_IMPORT = 3;

    @Override
    protected void onCreate(Bundle state) {
        Log.d(TAG, "onCreate()");
        super.onCreate(state);
        setContentView(R.layout.activity_history);

        FloatingActionButton addFAB = findViewById(R.id.addButton);
        addFAB.setOnClickListener(v -> newEvent(v));

        // Starts with no cursor; rows appear once onLoadFinished hands over the loader's cursor.
        // CursorAdapter needs an _id column, and that value is the id passed to the click and
        // long-click listeners.
        mAdapter = new SimpleCursorAdapter(
				this, // context
				R.layout.history_list_item, // Layout to use
				null, // cursor to use (for now, none)
				from, // columns to show
				to,   // the corresponding Views
				0 // flags
				);
        ListView aListView = findViewById(R.id.listview);
        aListView.setAdapter(mAdapter);
        
        /* Initialize the ContentProvider for the events list. */
	    getLoaderManager().initLoader(0,  null,  this);
        
        // Initialize user preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If first use or not in settings, then bring up settings before we show the history.
	    String name = mPrefs.getString(AndroidApplication.KEY_INSTR_NAME, null);
        // No saved instructor name sends the user to Settings first, and the release-notes offer
        // is skipped on this path.
        if (name == null) {
			startActivity(new Intent(this, SettingsActivity.class));
			// Welcome is started after Settings, so it shows on top, and backing out of it lands
			// on Settings.
			if (!mPrefs.getBoolean(KEY_SEEN_WELCOME, false)) {
				// Bring up one-time welcome message
				startActivity(new Intent(this, WelcomeActivity.class));
				mPrefs.edit().putBoolean(KEY_SEEN_WELCOME, true).commit();
			}
		} else {
			// Detect new version, offer to show new release notes.
			if (mPrefs.getInt("MAX_RELEASE_SEEN", -1) < 16) {
				// The stored value is raised to 16 before the dialog shows, so the offer appears
				// once: a stored -1 shows it and stores 16, and the next launch finds 16 and skips
				// it. A first run with no name set defers the offer to a later launch.
				mPrefs.edit().putInt("MAX_RELEASE_SEEN", 16).commit();
				showDialog(DIALOG_UPDATE_OFFER_RELEASE_NOTES);
			}
        }
        
	    /* Prepare to listen to long-click on an item for popup menu ... */
	    aListView.setOnItemClickListener(listItemClickListener);
	    aListView.setLongClickable(true);
	    aListView.setFastScrollEnabled(true);
	    aListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, final View viewClicked,
						int position, long id) {
					Log.d(TAG, "FirstAndHistoryListActivity...onItemLongClick()");

					// Saved for doClone and doDelete, which run later from this popup's menu and
					// have no other way to learn which row was pressed.
					selectedRowId = id;

					PopupMenu popup = new PopupMenu(FirstAndHistoryListActivity.this, viewClicked);

					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.history_popup_menu, popup.getMenu());

					popup.show();

					return true;
				}					
        	});
	}


	@Override
    protected Dialog onCreateDialog(int id) {
		DialogInterface.OnClickListener listener;
		Dialog retval;
		
		switch(id) {
		case DIALOG_UPDATE_OFFER_RELEASE_NOTES:
			listener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(RELNOTES_URI_STRING));
					startActivity(i);
				}
			};
			retval = new AlertDialog.Builder(this)
				.setTitle("New Release")
				.setMessage(R.string.update_offer_release_notes)
				.setPositiveButton(R.string.carry_on, listener)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
			break;
		case DIALOG_CONFIRM_LOSE_ALL_HISTORY:
			listener = new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	ContentResolver cr = FirstAndHistoryListActivity.this.getContentResolver();
			    	// With no selection and no arguments, the provider is asked to delete every
			    	// course-run row.
			    	cr.delete(CourseRunsContentProvider.CONTENT_URI, null, null);
			    }
			};
			
			retval = new AlertDialog.Builder(this)
				.setTitle("Delete ALL History")
			    .setMessage(R.string.update_lose_all_history)
			    .setPositiveButton(R.string.carry_on, listener)
			    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			    	public void onClick(DialogInterface dialog, int whichButton) {
			    		dialog.cancel();
			    	}
			    })
			    .create();
			break;
		default:
			retval = super.onCreateDialog(id);
		}		
		return retval;
	}

	/** Called when Clone is chosen from the history popup menu */
	public void doClone(MenuItem item) {
		Log.d(TAG, "Clone " + selectedRowId);
		// Selects the single row whose _id equals the long-pressed id, passed as a bound argument
		// rather than pasted into the SQL.
		Cursor cursor = getContentResolver().query(
				CourseRunsContentProvider.CONTENT_URI,
				null,
				"_id = ?", // equal to
				// args for above
				new String[] { Long.toString(selectedRowId) }, null);

		CourseRun courseRun = DbUtil.cursorToCourseRun(cursor);
		cursor.close();
		
		// Reset the copy so it is saved as a new, unsent run
		courseRun.setId(0L);
		// Zeroing the id keeps the original row's id out of the insert below; the course number
		// becomes NEW and the start date becomes now.
		courseRun.setCourseNumber("NEW");
		courseRun.setStartDate(MyDate.now());
		courseRun.getArrivalReport().sent = false;
		
		// Setup report, aka "Site and setup report"
		final ReportSetup setupReport = courseRun.getSetupReport();
		setupReport.sent = false;
		setupReport.imageFiles.clear();
		
		// Attendees report
		final ReportAttendees attendeesReport = courseRun.getAttendeesReport();
		// Both reports lose their sent flags and image lists, so the copy neither shows as sent
		// nor shares the source run's pictures; every other field is copied as read.
		attendeesReport.sent = false;
		attendeesReport.imageFiles.clear();
		
		// save the new one.
		getContentResolver().insert(CourseRunsContentProvider.CONTENT_URI, DbUtil.courseRunToContentValues(courseRun));
		Toast.makeText(this, "Duplicated", Toast.LENGTH_SHORT).show();
	}

	/** Called when Delete is chosen from the history popup menu */
	public void doDelete(MenuItem item) {
		// Only a result of exactly 1 counts as success; any other value gets the longer failure
		// toast.
		if (DbUtil.deleteCourseRun(this, selectedRowId) == 1) {
			Toast.makeText(this, "Deleted id# " + selectedRowId, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Failed to DELETE id# " + selectedRowId, Toast.LENGTH_LONG).show();
		}
	}

	/** Called when one of the List items is clicked. */
    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		Log.d(TAG, "CLICK at " + position);
    		Intent intent = new Intent(FirstAndHistoryListActivity.this, EntryActivity.class);
    		// The tapped row's _id is appended to CONTENT_URI, giving the same kind of URI that
    		// newEvent passes under the same url key.
    		intent.putExtra("url", ContentUris.withAppendedId(CourseRunsContentProvider.CONTENT_URI, id));
    		startActivity(intent);
    	}
    };
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "MainActivity.onCreateLoader()");
        // No selection, so every row is loaded; ordering by startdate descending puts the newest
        // run at the top.
        return new CursorLoader(this,
                // Retrieve data rows for all sessions
                CourseRunsContentProvider.CONTENT_URI,
                CourseRunsContentProvider.columnNames(),
                null, null, 
            "startdate desc"); // newest first
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor newCursor) {
		mAdapter.changeCursor(newCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.changeCursor(null);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.removeItem(R.id.action_feedback);
        menu.removeItem(R.id.action_add_calendar);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            case R.id.action_clear:
                showDialog(DIALOG_CONFIRM_LOSE_ALL_HISTORY);
                return true;
			case R.id.action_export:
				// Export needs writable storage, so only MEDIA_MOUNTED proceeds; read-only and
				// absent media get the warning toast.
				switch (Environment.getExternalStorageState()) {
				case Environment.MEDIA_MOUNTED:
					// With a 0 rationale id, permissionsCheck shows no toast and requests the
					// permission whenever it is missing. On true the export starts now; otherwise
					// onRequestPermissionsResult starts it later.
					if (PermissionUtils.permissionsCheck(this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							new int[]{0},
							PERMISSIONS_REQUEST_EXPORT)) {
						new ExportTask().execute("");
					}
					break;
				default:
					Toast.makeText(this, "EXTERNAL STORAGE NOT WRITABLE: ", Toast.LENGTH_LONG).show();
				}
				return true;

			case R.id.action_exit:
                System.exit(0);
                return true;
			case R.id.action_import:
				// Reading also works on read-only media, so both mounted states reach the same
				// permission check.
				switch (Environment.getExternalStorageState()) {
					case Environment.MEDIA_MOUNTED:
					case Environment.MEDIA_MOUNTED_READ_ONLY:
						if (PermissionUtils.permissionsCheck(this,
								new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
								new int[]{0},
								PERMISSIONS_REQUEST_IMPORT)) {
							new ImportTask().execute("");
						}
						break;
					default:
						Toast.makeText(this, "EXTERNAL STORAGE NOT READABLE: ", Toast.LENGTH_LONG).show();
				}
				return false;

			case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_welcome:
                startActivity(new Intent(this, WelcomeActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	/** Called when "Add" button tapped */
	public void newEvent(View button) {
		// New run starts today plus one day.
		final CourseRun courseRun = new CourseRun();
		// A new run defaults to tomorrow. It is inserted right away, so EntryActivity opens an
		// existing row.
		courseRun.setStartDate(MyDate.now().plusDays(1));
		Uri runUri = getContentResolver().insert(CourseRunsContentProvider.CONTENT_URI, DbUtil.courseRunToContentValues(courseRun));
		long id = ContentUris.parseId(runUri);
		Log.d(TAG, "Created empty CR with id = " + id);
		
		Intent intent = new Intent(this, EntryActivity.class);
		intent.putExtra("url", runUri);
		startActivity(intent);
	}

	/* Export/Import */

	private final static String exportFileName = "iCheckIn.json", importFileName = "iCheckIn.json";

	/**
	 * Returns the public Downloads directory; the context argument is not read. ExportTask creates
	 * the directory if needed, and ImportTask checks that the file exists before reading.
	 */
	private static File getDirectory(Context context) {
		// callers should ensure it exists before using it
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		// Matches the request code given to permissionsCheck and starts whichever transfer was
		// waiting on that permission request.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_EXPORT:
				new ExportTask().execute("");
				break;
			case PERMISSIONS_REQUEST_IMPORT:
				new ImportTask().execute("");
				break;
		}
	}


	public class ExportTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			String message;
			try {
				File appFilesDir = getDirectory(FirstAndHistoryListActivity.this);
				ObjectMapper mapper = new ObjectMapper();

				List<CourseRun> course_runs = DbUtil.cursorToCourseRuns(
						getContentResolver().query(
								CourseRunsContentProvider.CONTENT_URI,
								null, null, null, null));

				Log.d(TAG, "Exporting " + course_runs.size() + " CourseRuns");
				// The file is deleted before a FileWriter opens it, so a previous export with the
				// same name is replaced.
				final File exportFile = new File(appFilesDir, exportFileName);
				appFilesDir.mkdirs();
				exportFile.delete();
				FileWriter os = new FileWriter(exportFile);
				Log.d(TAG, "Actual Export");
				ObjectWriter writer = mapper.writer();
				for (CourseRun aRun : course_runs) {
					// Image file paths are not exported, so strip them out:
					Log.d(TAG, "Exporting " + aRun);
					// Nulling the lists changes only these in-memory objects; nothing is written
					// back to the provider, so the stored runs keep their images.
					aRun.getSetupReport().imageFiles = null;
					aRun.getAttendeesReport().imageFiles = null;
				}
				// One JSON array, as ImportTask reads it back; this also closes os
				writer.writeValue(os, course_runs);
				Log.d(TAG, "Export survived!");
				os.close();

				message = "Exported " + course_runs.size() + " CourseRuns to " + exportFile.getCanonicalPath();
			} catch (IOException e) {
				// Jackson's processing errors extend IOException, so they also end up here and
				// become the toast message.
				Log.wtf("Import", "Import Failed", e);
				message = "EXPORT FAILED: " + e.toString() ;
			}
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(FirstAndHistoryListActivity.this, result, Toast.LENGTH_LONG).show();
			Log.d("Import", result);
		}

	}

	/**
	 * Reads the exported JSON array back and inserts each run as a new row, reporting the outcome
	 * through a message that onPostExecute shows.
	 */
	public class ImportTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String...params) {
			try {
				final File importFile = new File(getDirectory(FirstAndHistoryListActivity.this), importFileName);

				if (!importFile.exists() || !importFile.canRead()) {
					return "IMPORT FAILED: file not found " + importFile;
				} else {
					Log.d("Import", "Importing from " + importFile.length() + "-bytes-long file " + importFile);
					char[] data = new char[(int)importFile.length()];
					FileReader fileReader = new FileReader(importFile);
					fileReader.read(data);
					fileReader.close();
					ObjectMapper mapper = new ObjectMapper();
					// The TypeReference keeps the element type at run time, so Jackson builds
					// CourseRun objects rather than generic maps.
					List<CourseRun> arr = mapper.readValue(new String(data),
							new TypeReference<List<CourseRun>>() {});
					for (CourseRun aRun : arr) {
						// Import a new instance of each record.
						aRun.setId(0L);
						// Every run goes in with id 0 and is never matched to an existing row, so
						// importing the same file twice stores each run twice.
						getContentResolver().insert(CourseRunsContentProvider.CONTENT_URI,
								DbUtil.courseRunToContentValues(aRun));
					}
					return "Imported " + arr.size() + " courses.";
				}
			} catch (IOException e) {
				Log.wtf("Import", "Import Failed", e);
				return "IMPORT FAILED: " + e;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(FirstAndHistoryListActivity.this, result, Toast.LENGTH_LONG).show();
			Log.d("Import", result);
		}
	}
}
