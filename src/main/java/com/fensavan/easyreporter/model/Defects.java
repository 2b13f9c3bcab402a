/*
 * Outcome recorded for setup defects, stored by constant name.
 */
package com.fensavan.easyreporter.model;

public enum Defects {
	NONE, REPORTED, HERE
}
