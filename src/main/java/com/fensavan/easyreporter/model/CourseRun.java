/*
 * Holds one course run: its identifying numbers, start date, place and customer, ops unit, and
 * three reports. The reports are created with the run and returned by reference for callers to
 * fill in. Setting the course or sequence number stores toString into the summary field, while
 * getSummary rebuilds the text from toString on every call. toString gives a short label and
 * toFullString a longer one, and each falls back to fixed text when nothing is set.
 */
package com.fensavan.easyreporter.model;

import android.util.Log;

import misc.MyDate;

public class CourseRun {
	private final String TAG = getClass().getSimpleName();

	private long id;

	/** The course number */
	private String courseNumber; // numeric in SQL

	private String sequenceNumber;
	/**
	 * Defaults to the time of construction; DbUtil replaces it only when the stored date is
	 * non-null.
	 */
	private MyDate startDate = MyDate.now();
	private boolean homeStudio;
	private String location;
	private String customer;
	/**
	 * Starts as NA and cannot become null, because setOpsUnit ignores null.
	 */
	private OpsUnit opsUnit = OpsUnit.NA;

	private String summary;

	final ReportArrival arrivalReport = new ReportArrival();
	final ReportSetup setupReport = new ReportSetup();
	final ReportAttendees attendeesReport = new ReportAttendees();

	public CourseRun() {
		// Empty
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCourseNumber() {
		return courseNumber;
	}

	public void setCourseNumber(String courseNumber) {
		this.courseNumber = courseNumber;
		summary = toString();
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
		summary = toString();
	}

	public MyDate getStartDate() {
		return startDate;
	}

	public void setStartDate(MyDate startDate) {
		this.startDate = startDate;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public OpsUnit getOpsUnit() {
		return opsUnit;
	}

	public void setOpsUnit(OpsUnit opsUnit) {
		if (opsUnit == null) {
			Log.d(TAG, "setOpsUnit(null) ignored");
			return;
		} else {
			this.opsUnit = opsUnit;
		}
	}

	public ReportArrival getArrivalReport() {
		return arrivalReport;
	}

	public ReportSetup getSetupReport() {
		return setupReport;
	}

	public ReportAttendees getAttendeesReport() {
		return attendeesReport;
	}

	public String getSummary() {
		return toString();
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setIsHomeStudio(boolean b) {
		this.homeStudio = b;
	}

	public boolean isHomeStudio() {
		return homeStudio;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		if (courseNumber != null) {
			ret.append(courseNumber).append(' ');
		}
		// Example: course "42", no customer, not home studio and location "Room 3" gives "42 Room
		// 3 " with a trailing space.
		if (!empty(customer)) {
			ret.append(customer).append(' ');
		}
		if (homeStudio) {
			ret.append("<Home Studio>").append(' ');
		} else {
			if (!empty(location)) {
				ret.append(location).append(' ');
			}
		}

		if (ret.length() == 0) {
			return "New event";
		} else {
			return ret.toString();
		}
	}

	private boolean empty(String string) {
		// The literal text "null" also counts as empty.
		if (string == null || string.length() == 0 || "null".equals(string)) {
			return true;
		}
		return false;
	}

	/** For use in a touch-and-hold operation or similar: don't omit
	 * anything that would make it obviously not empty! 
	 */
	public String toFullString() {
		StringBuilder ret = new StringBuilder();
		if (startDate != null) {
			ret.append(startDate).append(' ');
		}
		if (courseNumber != null) {
			ret.append(courseNumber).append(' ');
		}
		if (sequenceNumber != null) {
			ret.append(sequenceNumber).append(' ');
		}
		if (!empty(customer)) {
			ret.append(customer).append(' ');
		}
		if (!empty(location)) {
			ret.append(location).append(' ');
		}
		ret.append(opsUnit);

		// opsUnit is always appended, so the text is at least two characters long; a length under
		// 3, such as just "NA", means nothing else was set.
		if (ret.length() < 3) {
			return "EMPTY event";
		} else {
			return ret.toString();
		}
	}


}
