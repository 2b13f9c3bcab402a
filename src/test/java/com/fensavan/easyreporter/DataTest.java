/*
 * Runs the course-run content provider and its helpers under Robolectric. Rows are inserted and
 * read back through the app's ContentResolver or through the provider object itself. A version-1
 * database file is built by hand to check the upgrade. ListFormat, MyDate and OpsUnit are checked
 * directly.
 */
package com.fensavan.easyreporter;

import static com.fensavan.easyreporter.TestApp.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fensavan.easyreporter.database.CourseRunsContentProvider;
import com.fensavan.easyreporter.database.ListFormat;
import com.fensavan.easyreporter.model.CourseRun;
import com.fensavan.easyreporter.model.OpsUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import misc.MyDate;

/** Job 20: the provider, DbUtil, ListFormat and the model's rules. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
	/**
	 * Directory URI covering every run; a row URI is this with the row id appended.
	 */
	private final Uri all = CourseRunsContentProvider.CONTENT_URI;

	/**
	 * Gets the provider instance itself rather than going through the resolver, so tests can call
	 * findById, getType and query on it directly.
	 */
	private CourseRunsContentProvider provider() {
		return (CourseRunsContentProvider) app().getContentResolver()
				.acquireContentProviderClient(CourseRunsContentProvider.AUTHORITY).getLocalContentProvider();
	}

	@Test
	public void providerInsertQueryUpdateDelete() {
		ContentResolver cr = app().getContentResolver();
		Uri row = insert(fullRun("B123", new MyDate(2027, 3, 15)));
		long id = ContentUris.parseId(row);
		assertTrue(id > 0);
		assertEquals(1, cr.query(all, null, null, null, null).getCount());
		assertEquals("Acme", load(id).getCustomer());

		CourseRun run = load(id);
		run.setCustomer("Globex");
		ContentValues values = com.fensavan.easyreporter.database.DbUtil.courseRunToContentValues(run);
		// Update by row URI plus an _id selection; the expected count of 1 shows that exactly that
		// row changed.
		assertEquals(1, cr.update(row, values, "_id = ?", new String[] { "" + id }));
		assertEquals("Globex", provider().findById(id).getCustomer());

		assertEquals(1, cr.delete(all, "_id = ?", new String[] { "" + id }));
		assertEquals(0, cr.query(all, null, null, null, null).getCount());
	}

	@Test
	public void rowUriWithNoSelectionActsOnThatRowAlone() {
		ContentResolver cr = app().getContentResolver();
		Uri row = insert(fullRun("B123", new MyDate(2027, 3, 15)));
		long other = ContentUris.parseId(insert(fullRun("C7", new MyDate(2027, 1, 2))));
		ContentValues values = new ContentValues();
		values.put("customer", "Globex");
		// With a row URI and no selection, the update must touch only that row, so the second run
		// keeps its customer.
		assertEquals(1, cr.update(row, values, null, null));
		assertEquals("Globex", load(ContentUris.parseId(row)).getCustomer());
		assertEquals("Acme", load(other).getCustomer());

		assertEquals(1, cr.delete(row, null, null));
		assertEquals("C7", load(other).getCourseNumber());
		assertEquals(1, cr.query(all, null, null, null, null).getCount());
	}

	@Test
	public void providerTypesAndUnknownUris() {
		CourseRunsContentProvider p = provider();
		assertEquals("vnd.android.cursor.dir/vnd.learningtree.courserun", p.getType(all));
		assertEquals("vnd.android.cursor.item/vnd.learningtree.courserun",
				p.getType(ContentUris.withAppendedId(all, 4)));
		Uri other = Uri.parse("content://" + CourseRunsContentProvider.AUTHORITY + "/other");
		// A path the provider does not know is rejected with IllegalArgumentException by both
		// getType and query.
		assertThrows(IllegalArgumentException.class, () -> p.getType(other));
		assertThrows(IllegalArgumentException.class, () -> p.query(other, null, null, null, null));
	}

	@Test
	public void everyFieldSurvivesSaveAndLoad() {
		CourseRun run = fullRun("B123", new MyDate(2027, 3, 15));
		run.getSetupReport().imageFiles.add(Uri.fromFile(new File("/data/photo000001.jpg")));
		run.getAttendeesReport().imageFiles.add(Uri.fromFile(new File("/data/photo000002.jpg")));
		// A file name with a space checks that the image list's text form survives the round trip.
		run.getAttendeesReport().imageFiles.add(Uri.fromFile(new File("/data/photo 3.jpg")));
		CourseRun back = load(ContentUris.parseId(insert(run)));
		assertEquals(fields(run), fields(back));
		assertEquals(run.getSetupReport().imageFiles, back.getSetupReport().imageFiles);
		assertEquals(run.getAttendeesReport().imageFiles, back.getAttendeesReport().imageFiles);

		CourseRun home = fullRun("C7", new MyDate(2027, 1, 2));
		home.setIsHomeStudio(true);
		back = load(ContentUris.parseId(insert(home)));
		assertTrue(back.isHomeStudio());
		// A home-studio run is expected to load with no location at all.
		assertNull(back.getLocation());
	}

	@Test
	public void versionOneDatabaseGetsHomeStudio() {
		// Builds, at the path the provider opens, an old database lacking the homestudio column;
		// the test expects the provider to upgrade it on the first query.
		File file = app().getDatabasePath("crs_run_data.sqlite");
		file.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		StringBuilder columns = new StringBuilder();
		for (String column : CourseRunsContentProvider.columnNames()) {
			if (!column.equals("homestudio")) {
				columns.append(columns.length() == 0 ? "" : ",").append(column);
			}
		}
		// Turns the bare column list into a schema, e.g. "_id,startdate,..." becomes "_id integer
		// primary key,startdate,...".
		v1.execSQL("create table courseruns(" + columns.toString().replace("_id", "_id integer primary key") + ")");
		v1.execSQL("insert into courseruns(startdate, location, setupInvenvoryIssues, setupDefects)"
				+ " values('2020-05-06', 'Paris', 'NONE', 'NONE')");
		// The old row must still be there afterwards, so version 1 has to lead to the column being
		// added rather than to the data being lost.
		v1.setVersion(1);
		v1.close();

		Cursor c = app().getContentResolver().query(all, null, null, null, null);
		CourseRun old = com.fensavan.easyreporter.database.DbUtil.cursorToCourseRun(c);
		// The added column reads as false for a row written before it existed.
		assertFalse(old.isHomeStudio());
		assertEquals("Paris", old.getLocation());
		assertEquals(new MyDate(2020, 5, 6), old.getStartDate());
	}

	@Test
	public void listFormatEmptyNullAndRoundTrip() {
		assertTrue(ListFormat.parse(null).isEmpty());
		assertTrue(ListFormat.parse("").isEmpty());
		String empty = ListFormat.format(Collections.emptyList());
		// Whatever the empty list formats to, parse must treat it as empty, which its length check
		// does for two characters or fewer.
		assertTrue(empty.length() <= 2);
		assertTrue(ListFormat.parse(empty).isEmpty());
		// The separator is a comma plus a space, so a, whose comma has no following space, must
		// stay one element; b is written twice to check that order and duplicates survive.
		Uri a = Uri.parse("file:///data/a,b.jpg"), b = Uri.fromFile(new File("/data/x, y.jpg"));
		assertEquals(Arrays.asList(b, b), ListFormat.parse(ListFormat.format(Arrays.asList(b, b))));
		assertEquals(1, ListFormat.parse(ListFormat.format(Collections.singletonList(a))).size());
	}

	@Test
	public void myDateTextArithmeticAndJson() throws Exception {
		MyDate d = new MyDate(2026, 12, 30);
		assertEquals("2026-12-30", d.toString());
		assertEquals(d, new MyDate(d.toString()));
		// Crosses a year end: 2026-12-30 plus 4 days is 2027-01-03. The next line crosses a leap
		// day.
		assertEquals(new MyDate(2027, 1, 3), d.plusDays(4));
		assertEquals(new MyDate(2028, 2, 29), new MyDate(2028, 2, 28).plusDays(1));
		// Allows one hour either way, as two local midnights can be a daylight-saving shift apart.
		assertEquals(4L * 24 * 3600 * 1000, d.plusDays(4).getMilliseconds() - d.getMilliseconds(), 3600 * 1000);
		assertTrue(new MyDate(2027, 1, 1).toString().compareTo(d.toString()) > 0);
		assertThrows(IllegalArgumentException.class, () -> new MyDate("20261230"));
		ObjectMapper json = new ObjectMapper();
		// The date goes to JSON as its text and comes back through the String constructor.
		assertEquals(d, json.readValue(json.writeValueAsString(d), MyDate.class));
	}

	@Test
	public void opsUnitForCountryCode() {
		// Codes are matched regardless of case, and a code with no unit gives null.
		assertEquals(OpsUnit.NA, OpsUnit.forCountryCode("us"));
		assertEquals(OpsUnit.NA, OpsUnit.forCountryCode("CA"));
		assertEquals(OpsUnit.FR, OpsUnit.forCountryCode("fr"));
		assertEquals(OpsUnit.JP, OpsUnit.forCountryCode("JP"));
		assertNull(OpsUnit.forCountryCode("DE"));
	}
}
