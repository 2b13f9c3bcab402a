package com.fensavan.easyreporter.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.fensavan.easyreporter.model.CourseRun;

/**
 * The Data Class. All data accesses will eventually go through this class.
 */

@SuppressWarnings("deprecation")
public class CourseRunsContentProvider extends ContentProvider {

	//The following are the information that's needed by content providers for proper operation.
	public static final String AUTHORITY = "com.learningtree.courseruns";
	public static final String TABLE_NAME = "courseruns";
	public static final String MIME_VND_TYPE = "vnd.learningtree.courserun";
	public static final Uri CONTENT_URI =	
		Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), TABLE_NAME);

	/**
	 * Within the content provider, all data access are done by URI.
	 */
	private static final int ITEM = 1; // single entry URI
	private static final int ITEMS = 2; // entire table URI

	/** Map entire URI family, and the two above, into indices. */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// URI for a single row
		matcher.addURI(AUTHORITY, TABLE_NAME + "/#", ITEM);
		// URI for "everything in the CourseRuns".
		matcher.addURI(AUTHORITY, TABLE_NAME, ITEMS);
	}

	//Lastly, define the column names used by this class.
	public static final String ID_EQ_QUESTION = "_id = ?";
	
	// Your database-related objects.
	MyDatabaseHelper mDatabase;

	private static final String TAG = CourseRunsContentProvider.class.getSimpleName();

	/**
	 * An inner helper class that provides the necessary methods for creating,
	 * upgrading, and opening a database.
	 */
	static final class MyDatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising VERSION triggers onUpgrade, which handles only 1 to 2; any other step makes no
		 * schema change.
		 */
		public static final int VERSION = 2;
		public static final String DBNAME = "crs_run_data.sqlite";

		public MyDatabaseHelper(Context context) {
			super(context, DBNAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createDatabase(db);
		}

		private void createDatabase(SQLiteDatabase db) {
			// Need to generate the string from scratch here.
			StringBuilder sb = new StringBuilder("create table ");
			sb.append(TABLE_NAME);
			sb.append('(');
			
			boolean needComma = false;
			// Column order and SQL types come from PropertyMap's declaration order, which
			// columnNames() also uses.
			for (PropertyMap propertyMap : PropertyMap.values()) {
				if (needComma) {
					sb.append(',');
				}
				needComma = true;
				sb.append(propertyMap.getColumnName());
				sb.append(' ');
				sb.append(propertyMap.getSql());
			}
			sb.append(')'); // end of table definition
			String createStmt = sb.toString();
			Log.d(TAG, "Create statement = " + createStmt);

			db.execSQL(createStmt);
			Log.d(TAG, "Created database table using that statement!");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion == 1 && newVersion == 2) {
				// Databases created fresh at version 2 get their columns only from PropertyMap, so
				// homestudio must exist there as well.
				db.execSQL("alter table " + TABLE_NAME + " add column homestudio boolean default(0)");
			}
		}		
	}

	// Now, write the methods from your extension of ContentProvider
	// From here on we should avoid further referring to the particular
	// databases columns we are storing
	/**
	 * Lifecycle call. This is invoked when your application is first 
	 * launched.  So you can safely open your database here for the 
	 * whole time the application is running, unlike onStart and onResume
	 * of ordinary Android activities.
	 */
	public boolean onCreate() {
		mDatabase = new MyDatabaseHelper(this.getContext());
		return true;
	}

	@Override
	public void shutdown() {
		mDatabase.close();
	}

	/**
	 * Accepts a content URI and returns the corresponding MIME type of data
	 */
	public String getType(Uri uri) {
		int n = matcher.match(uri);
		Log.d("CourseRunCP.getType()", uri + " --> " + n);
		switch(n) {
			case ITEM:
				return "vnd.android.cursor.item/" + MIME_VND_TYPE;
			
            case ITEMS:
                    return "vnd.android.cursor.dir/" + MIME_VND_TYPE;
            
            default:
                    throw new IllegalArgumentException("Unknown or Invalid URI " + uri);
		}
	}

	/**
	 * Insert, given the URI of the table and a ContentValues with column 
	 * names and initial column values to initialize the row with.
	 */
	public Uri insert(Uri uri, ContentValues colVals) {

		Log.d(TAG, "CourseRunsContentProvider.insert()");
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		// "sequenceNumber" is the null-column hack, allowing an empty ContentValues to insert; on
		// failure result is -1 and the returned Uri ends in /-1.
		long result = db.insert(TABLE_NAME, "sequenceNumber", colVals);

		// Finish insertion, get the result row helpfully compose a Uri for the row
		Uri rslt = ContentUris.withAppendedId(CONTENT_URI, result);
				
		// Inform the world of the URI
		getContext().getContentResolver().notifyChange(rslt, null);
		
		return rslt;
	}

	/**
	 * Queries the table; a single-row URI selects that row by its ID.
	 */
	public Cursor query(Uri uri, String[] projection, String select, 
			String[] selectArgs, String sortOrder) {

		Log.d(TAG, "CourseRunsContentProvider.query()");
		// Select the URI invoked:
		int matchType = matcher.match(uri);
		String[] selectionArgs;
		switch (matchType) {
		// For a single-row URI, any caller selection and its arguments are replaced by the ID from
		// the path.
		case ITEM:
			// The row ID from the URI
			selectionArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
			// Select this row by Row ID
			select = ID_EQ_QUESTION;
			break;
		case ITEMS:
			// No arguments are needed, return the provided args intact.
			selectionArgs = selectArgs;
			break;
		default:
			// URI was not for this database
			throw new IllegalArgumentException("Did not recognize URI " + uri);

		}

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(TABLE_NAME);

		// Now, call the query, using our selection info
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		Cursor cursor = builder.query(db, projection, select, selectionArgs, null, null,
				sortOrder, null);

		// Lets cursors refresh when insert, update or delete call notifyChange on a matching URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	public CourseRun findById(long id) {
		
		CourseRun run;
		// The ID is concatenated into the selection, not bound; ITEMS keeps the passed selection
		// with null arguments.
		Cursor cursor = query(CONTENT_URI, columnNames(), "_id = " + id, null, null);
		run = DbUtil.cursorToCourseRun(cursor);
		cursor.close();
		return run;
	}

	/**
	 * Accepts the URI for the table, the new row info to update to,
	 * followed by a where clause, a selection argument if needed.
	 */
	public int update(Uri uri, ContentValues cv, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		// As in query, a single-row URI acts on that row alone, whatever selection is given.
		if (matcher.match(uri) == ITEM) {
			selection = ID_EQ_QUESTION;
			selectionArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
		}
		int result = db.update(TABLE_NAME, cv, selection, selectionArgs);
		Log.d(TAG, "CourseRunsContentProvider.update() -> " + result);

		// Inform the world
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		// No fancy business logic here, just fire & forget! A single-row URI deletes that row alone.
		if (matcher.match(uri) == ITEM) {
			selection = ID_EQ_QUESTION;
			selectionArgs = new String[] { Long.toString(ContentUris.parseId(uri)) };
		}
		int result = db.delete(TABLE_NAME, selection, selectionArgs);
		Log.d(TAG, "CourseRunsContentProvider.delete() -> " + result);
		
		// Inform the world
		getContext().getContentResolver().notifyChange(uri, null);

		return result;
	}
	
	public static String[] columnNames() {
		String[] colNames = new String[PropertyMap.values().length];
		for (int i = 0; i < PropertyMap.values().length; i++){
		    colNames[i] = PropertyMap.values()[i].getColumnName();
		}
		return colNames;
	}
}
