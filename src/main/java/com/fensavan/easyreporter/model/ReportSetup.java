/*
 * Setup report state; a new one starts with kit condition 10, no inventory issues or defects, and
 * an empty image list.
 */
package com.fensavan.easyreporter.model;

import android.net.Uri;

import java.util.ArrayList;

import misc.MyDate;

public class ReportSetup {
	public boolean sent;
	public MyDate sentTime;
	
	public double hours; 
	public int kitCondition = 10;
	public InventoryIssues inventoryIssues = InventoryIssues.NONE;
	public String inventoryComments;
	public Defects defects = Defects.NONE;
	public String defectsComments;
	public ArrayList<Uri> imageFiles = new ArrayList<Uri>();
}
