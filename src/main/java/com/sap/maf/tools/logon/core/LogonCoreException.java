package com.sap.maf.tools.logon.core;

/**
 * This exception is used for reporting error on creation or registration.
 */
public class LogonCoreException extends Exception {
	/**
	 * This is fixed so serialized instances stay readable across class changes. Changing it makes
	 * older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1022529251979729490L;

	/**
	 * error code, event as String
	 */
	private final String errorCode;
	
	/**
	 * returns the error code
	 * @return error code
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Constructor
	 * @param errorCode code for this exception
	 * @param message description to use
	 */
	public LogonCoreException(final String errorCode, final String message) {
		super(message);		
		// The code is final and set once. It is null if the caller passes null.
		this.errorCode = errorCode;
	}

	/**
	 * Constructor
	 * @param errorCode code for this exception
	 * @param message description to use
	 * @param root the cause for this exception
	 */
	public LogonCoreException(final String errorCode, final String message,
			final Throwable root) {
		super(message, root);		
		this.errorCode = errorCode;
	}
}
