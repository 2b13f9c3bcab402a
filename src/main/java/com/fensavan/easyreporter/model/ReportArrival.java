package com.fensavan.easyreporter.model;

import misc.MyDate;

/**
 * The sent flag and its time are stored in separate columns.
 */
public class ReportArrival {
	public boolean sent;	
	public MyDate sentTime; // null if not sent
}
