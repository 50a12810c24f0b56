/*
 * Defines integer result codes ordered by severity and maps them to long and short names. Each
 * code's value is its index into both name arrays, and merge keeps the more severe code.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

public class ResultStatus {

	public static final int RESULT_ALL = -1;
	public static final int RESULT_UNDEFINED = 0;
	public static final int RESULT_OK = 1;
	public static final int RESULT_RESPONSE_CHECK_FAILED = 2;
	public static final int RESULT_PROTOCOL_ERROR = 3;
	public static final int RESULT_FAILED = 4;
	public static final int RESULT_INTERNAL_ERROR = 5;
	public static final int RESULT_AUTHENTICATION_FAILED = 6;
	
	private static String[] STATUS_NAMES = {
		"RESULT_UNDEFINED",
		"RESULT_OK",
		"RESULT_RESPONSE_CHECK_FAILED",
		"RESULT_PROTOCOL_ERROR",
		"RESULT_FAILED",
		"RESULT_INTERNAL_ERROR",
    "RESULT_AUTHENTICATION_FAILED"
  };
	
	private static String[] SHORT_STATUS_NAMES = {
    "UNDEFINED",
    "OK",
    "RESPONSE_CHECK_FAILED",
    "PROTOCOL_ERROR",
    "FAILED",
    "INTERNAL_ERROR",
    "AUTH_FAILED"
  };
	
	private ResultStatus() {
	}
	
	/**
	 * Keeps the larger number, so RESULT_OK (1) merged with RESULT_FAILED (4) gives 4, and
	 * RESULT_UNDEFINED (0) gives way to any other defined code.
	 */
	public static int merge(int status1, int status2) {
		return Math.max(status1, status2);
	}
	
	public static String toString(int status) {
		// Only codes 0 through 6 have names; RESULT_ALL (-1) or any other value throws
		// ArrayIndexOutOfBoundsException.
		return STATUS_NAMES[status];
	}
	
  public static String toShortString(int status) {
    return SHORT_STATUS_NAMES[status];
  }
  
  public static String[] getResultStatusNames() {
    // Entry i is the short name of code i.
    return SHORT_STATUS_NAMES;
  }
}
