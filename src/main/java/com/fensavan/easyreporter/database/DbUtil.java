/*
 * Converts course runs between the model objects and the SQLite-backed course-run content
 * provider, and deletes runs. courseRunToContentValues flattens a CourseRun and its arrival, setup
 * and attendee reports into column values. cursorToCourseRun reads one cursor row back into a new
 * CourseRun, and cursorToCourseRuns repeats that over a whole cursor. deleteCourseRun first reads
 * the row's two image-file list columns and removes the listed files when the preference allows,
 * and only then deletes the row, since the file lists are gone once the row is. Column names are
 * partly string literals and partly taken from PropertyMap.
 */
package com.fensavan.easyreporter.database;

import static com.fensavan.easyreporter.database.PropertyMap.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fensavan.easyreporter.AndroidApplication;
import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.Defects;
import com.fensavan.easyreporter.model.InventoryIssues;
import com.fensavan.easyreporter.model.OpsUnit;
import com.fensavan.easyreporter.model.ReportArrival;
import com.fensavan.easyreporter.model.ReportAttendees;
import com.fensavan.easyreporter.model.ReportSetup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import misc.MyDate;

/** Functions to do with the SQLite database 
 * Must KNOW the content provider to be here.
 * */
public final class DbUtil {

	static final String TAG = DbUtil.class.getSimpleName();

	/** delete a course run */
	public static int deleteCourseRun(final Context ctx, long id) {
		// The id is the single bind argument for the "_id = ?" selection, shared by the file query
		// and the row delete.
		final String[] args = { Long.toString(id) };
		
		// If we're set to wipe images, and our content provider has full paths, remove them!
		final boolean deleteImagesAlso = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getBoolean(AndroidApplication.KEY_DELETE_IMAGES_TOO, true);
		// The preference defaults to true, so image files are removed unless the user has turned
		// this off.
		if (deleteImagesAlso) {
			Cursor c = null;
			try {
				// The projection uses the enum constant names, which differ from the column names
				// only in letter case, and SQLite treats identifiers case-insensitively.
				c = ctx.getContentResolver().query(CourseRunsContentProvider.CONTENT_URI,
						new String[] {
							SETUPIMAGEFILES.name(), ATTENDEESIMAGEFILES.name()
						},
						"_id = ?", args, null);
				if (c.moveToNext()) {
					// Get values from filenames(=ListFormat) columns
					for (int i = 0; i < 2; i++) {
						// Column 0 is the setup image list and column 1 the attendee image list,
						// in projection order; each holds a ListFormat string of image URIs.
						String allFiles = c.getString(i);
						List<Uri> files = ListFormat.parse(allFiles);
						for (Uri uri : files) {
							// Only the path part of each URI is used as a file path; a URI without
							// a path is logged and skipped.
							String file = uri.getPath();
							if (file != null) {
								Log.d(TAG, "Removing image: " + file);
								new File(file).delete();
							} else {
								Log.e(TAG, "Got null image path while deleting " + id);
							}
						}
					}
				}
			} finally {
				if (c != null) 
					c.close();
			}
		}

		// Returns the number of rows deleted as reported by the provider.
		return ctx.getContentResolver().delete(CourseRunsContentProvider.CONTENT_URI,
				"_id = ?", args);
	}

	public static ContentValues courseRunToContentValues(CourseRun cr) {
		ContentValues values = new ContentValues();
		// An id of 0 or less marks a run not yet stored, so no _id is written for it.
		if (cr.getId() > 0) {
			values.put("_id", cr.getId());
		}
		values.put("summary", cr.getSummary());
		values.put("sequenceNumber", cr.getSequenceNumber());
		values.put("courseNumber", cr.getCourseNumber());
		values.put("startDate", cr.getStartDate().toString());
		// Null optional fields are left out rather than written as null, so on an update the
		// stored value for that column stays unchanged.
		if (cr.getCustomer() != null) {
			values.put("customer", cr.getCustomer());
		}
		// Stored as 1 or 0; cursorToCourseRun reads any value above 0 as true.
		values.put("homestudio", cr.isHomeStudio()?1:0); 
		if (cr.isHomeStudio()) {
			// A home-studio run writes an explicit null so an earlier location is cleared,
			// matching cursorToCourseRun, which ignores location for home-studio rows.
			values.put("location", (String) null);
		} else {
			if (cr.getLocation() != null) {
				values.put("location", cr.getLocation());
			}
		}
		if (cr.getOpsUnit() != null) {
			// Stored by enum constant name and read back with OpsUnit.valueOf.
			values.put("opsUnit", cr.getOpsUnit().name());
		}
		values.put("arrivalSent", cr.getArrivalReport().sent);
		if (cr.getArrivalReport().sentTime != null) {
			values.put("arrivalSentTime", cr.getArrivalReport().sentTime.toString());
		}
		ReportSetup sr = cr.getSetupReport();
		values.put("setupSent", sr.sent);
		if (sr.sentTime != null) {
			values.put("setupSentTime", sr.sentTime.toString());
		}
		values.put("setupHours", sr.hours);
		values.put("setupKitCondition", sr.kitCondition);
		values.put("setupInvenvoryIssues", sr.inventoryIssues.name());
		if (sr.inventoryComments != null) {
			values.put("setupInvenvoryComments", sr.inventoryComments);
		}
		values.put("setupDefects", sr.defects.name());
		if (sr.defectsComments != null) {
			values.put("setupDefectsComments", sr.defectsComments);
		}
		if (sr.imageFiles != null) {
			// Image lists are written with ListFormat, the same form that deleteCourseRun and
			// cursorToCourseRun parse.
			values.put("setupImageFiles", ListFormat.format(sr.imageFiles));
		}
		ReportAttendees ar = cr.getAttendeesReport();
		values.put("attendeesSent", ar.sent);
		if (ar.sentTime != null) {
			values.put("attendeesSentTime", ar.sentTime.toString());
		}
		values.put("attendeesCount", ar.count);
		if (ar.imageFiles != null) {
			values.put("attendeesImageFiles", ListFormat.format(ar.imageFiles));
		}

		return values;
	}
	
	public static List<CourseRun> cursorToCourseRuns(Cursor cur) {
		List<CourseRun> ret = new ArrayList<CourseRun>();
		// Each moveToNext leaves the cursor on a row, so cursorToCourseRun reads that row in place
		// without moving the cursor.
		while (cur.moveToNext()) {
			ret.add(cursorToCourseRun(cur));
		}
		return ret;		
	}

	public static CourseRun cursorToCourseRun(Cursor cur) {
		// A cursor not yet moved is advanced to its first row, and an empty cursor throws; a
		// cursor already on a row is read where it is.
		if (cur.isBeforeFirst()) {
			if (!cur.moveToNext()) {
				throw new IllegalStateException("Trying to create CourseRun from empty cursor");
			}
		}
		CourseRun cr = new CourseRun();
		cr.setId(cur.getLong(cur.getColumnIndex("_id")));
		// This value does not last: the sequence and course number setters below overwrite the
		// summary field with toString.
		cr.setSummary(cur.getString(cur.getColumnIndex("summary")));
		cr.setSequenceNumber(cur.getString(cur.getColumnIndex("sequencenumber")));
		cr.setCourseNumber(cur.getString(cur.getColumnIndex("coursenumber")));
		String dateStr = cur.getString(cur.getColumnIndex("startdate"));
		if (dateStr != null) {
			cr.setStartDate(new MyDate(dateStr));
		}
		cr.setCustomer(cur.getString(cur.getColumnIndex("customer")));
		// Any positive stored value counts as home studio, so 1 gives true and 0 gives false.
		boolean isHomeStudio = cur.getInt(cur.getColumnIndex("homestudio")) > 0;
		cr.setIsHomeStudio(isHomeStudio);
		if (!isHomeStudio) {
			cr.setLocation(cur.getString(cur.getColumnIndex("location")));
		} else {
			cr.setLocation(null);
		}
		String opsUnitString = cur.getString(cur.getColumnIndex("opsunit"));
		if (opsUnitString != null) {
			// valueOf throws on a name that is not an OpsUnit constant; a null column keeps the NA
			// default.
			cr.setOpsUnit(OpsUnit.valueOf(opsUnitString));
		}
	
		ReportArrival arr = cr.getArrivalReport();
		arr.sent = cur.getInt(cur.getColumnIndex("arrivalSent")) > 0;
		String timeStr = cur.getString(cur.getColumnIndex("arrivalSentTime"));
		if (timeStr != null) {
			// if it has been reported...
			arr.sentTime = new MyDate(timeStr);
		}

		ReportSetup sr = cr.getSetupReport();
		sr.sent = cur.getInt(cur.getColumnIndex("setupSent")) > 0;
		timeStr = cur.getString(cur.getColumnIndex("setupSentTime"));
		if (timeStr != null) {
			sr.sentTime = new MyDate(timeStr);
		}
		sr.hours = cur.getDouble(cur.getColumnIndex(SETUPHOURS.getColumnName()));
		sr.kitCondition = cur.getInt(cur.getColumnIndex(SETUPKITCONDITION.getColumnName()));
		// A null or unknown stored name makes valueOf throw here, unlike opsunit above, which is
		// checked for null first.
		sr.inventoryIssues = InventoryIssues.valueOf(cur.getString(cur.getColumnIndex(SETUPINVENVORYISSUES.getColumnName())));
		sr.inventoryComments = cur.getString(cur.getColumnIndex(SETUPINVENVORYCOMMENTS.getColumnName()));
		sr.defects = Defects.valueOf(cur.getString(cur.getColumnIndex(SETUPDEFECTS.getColumnName())));
		sr.defectsComments = cur.getString(cur.getColumnIndex(SETUPDEFECTSCOMMENTS.getColumnName()));
		String files = cur.getString(cur.getColumnIndex("setupImageFiles"));
		// Strings of two characters or fewer are not parsed, leaving the report's initial empty
		// list.
		if (files != null && files.length() > 2) {
			sr.imageFiles = ListFormat.parse(files);
		}
		
		ReportAttendees ar = cr.getAttendeesReport();
		ar.sent = cur.getInt(cur.getColumnIndex("attendeesSent")) > 0;
		timeStr = cur.getString(cur.getColumnIndex("attendeesSentTime"));
		if (timeStr != null) {
			ar.sentTime = new MyDate(timeStr);
		}
		ar.count = cur.getInt(cur.getColumnIndex("attendeesCount"));
		files = cur.getString(cur.getColumnIndex("attendeesImageFiles"));
		if (files != null && files.length() > 2) {
			ar.imageFiles = ListFormat.parse(files);
		}	

		return cr;
	}

}
