/*
 * Attendee report: sent flag and time, attendee count, and attached image URIs.
 */
package com.fensavan.easyreporter.model;

import android.net.Uri;

import java.util.ArrayList;

import misc.MyDate;

public class ReportAttendees {
	public ArrayList<Uri> imageFiles = new ArrayList<Uri>();
	public boolean sent;	
	public MyDate sentTime; // null if not sent

	public int count;
}
