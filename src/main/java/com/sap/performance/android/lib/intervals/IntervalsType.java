package com.sap.performance.android.lib.intervals;

/**
 * Enumeration of all possible interval types.
 * 
 *
 */
public enum IntervalsType {
	/**
	 * The name() of a constant is stored as the interval type string.
	 */
	HttpRequest, Unzip, Parsing, EndToEnd, PersistenceRead, PersistenceWrite
}
