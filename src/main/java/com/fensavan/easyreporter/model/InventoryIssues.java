/*
 * Severity of setup inventory issues, stored in the database by name.
 */
package com.fensavan.easyreporter.model;

public enum InventoryIssues {
	NONE, MINOR, MAJOR;
}
