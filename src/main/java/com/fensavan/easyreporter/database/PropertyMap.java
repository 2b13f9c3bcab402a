/*
 * Lists the course-run table's columns, with each enum constant pairing a column name with its SQL
 * type definition. DbUtil reads several columns through getColumnName, and it names two columns in
 * a query projection by the constant name itself. getSql returns the definition text, such as
 * "integer primary key".
 */
package com.fensavan.easyreporter.database;

/** The name of the sql column, and its definition. */
public enum PropertyMap {
	/**
	 * The integer primary key that DbUtil matches with the "_id = ?" selection.
	 */
	_ID("_id", "integer primary key"), 
	SUMMARY("summary", "varchar"),
	COURSENUMBER("coursenumber", "integer"),
	SEQUENCENUMBER("sequencenumber", "varchar(10)"),
	STARTDATE("startdate", "date"),
	/**
	 * Declared boolean with default 0; DbUtil writes 1 or 0 to it and reads any positive value as
	 * true.
	 */
	HOMESTUDIO("homestudio", "boolean default(0)"),
	LOCATION("location", "varchar"),
	OPSUNIT("opsunit", "char(2)"), 
	CUSTOMER("customer", "varchar"),
	ARRIVALSENT("arrivalSent", "boolean"), 
	ARRIVALSENTTIM("arrivalSentTime", "date"),
	SETUPSENT("setupSent", "boolean"), 
	SETUPSENTTIME("setupSentTime", "date"),
	SETUPHOURS("setupHours", "double"),
	SETUPKITCONDITION("setupKitCondition", "integer"),
	SETUPINVENVORYISSUES("setupInvenvoryIssues", "varchar(6)"),
	SETUPINVENVORYCOMMENTS("setupInvenvoryComments", "varchar"),
	SETUPDEFECTS("setupDefects", "varchar(10)"),
	SETUPDEFECTSCOMMENTS("setupDefectsComments", "varchar"),
	SETUPIMAGEFILES("setupImageFiles", "varchar"),
	ATTENDEESSENT("attendeesSent", "boolean"),
	ATTENDEESSENTTIME("attendeesSentTime", "date"),
	ATTENDEESCOUNTS("attendeesCount", "integer"),
	ATTENDEESIMAGEFILES("attendeesImageFiles", "varchar");
	
	private final String colName;
	private final String sql;
	
	private PropertyMap(final String colName, final String sql) {
		this.colName = colName;
		this.sql = sql;
	}
	
	public String getColumnName() {
		return colName;
	}
	
	public String getSql() {
		return sql;
	}
}
