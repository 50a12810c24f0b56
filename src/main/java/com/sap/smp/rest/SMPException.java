package com.sap.smp.rest;

/**
 * This exception is thrown when an error occurs during connecting to a client to an SMP Server 
 */
@Deprecated
public class SMPException extends Exception {

	/**
	 * An input field is null
	 */
	public static final int ANY_INPUT_FIELD_NULL = 70000;

	/**
	 * The register method is called when the user is already registered
	 */
	public static final int APPLICATION_USER_ALREADY_REGISTERED = 70001;

	/**
	 * Any method that requires the user to be registered is called when the user is not yet registered
	 */
	public static final int APPLICATION_USER_NOT_REGISTERED = 70002;

	/**
	 * Registration has failed due to an unknown error
	 */
	public static final int REGISTRATION_FAILED_UNKNOWN_ERROR = 70003;

	/**
	 * A registration listener must be set which is not yet done
	 */
	public static final int REGISTRATION_LISTENER_NULL = 70004;

	/**
	 * An internal error
	 */
	public static final int SUP_INTERNAL_PARSING_ERROR = 70005;

	/**
	 *  Response body is empty from the server
	 */
	public static final int EMPTY_RESPONSE_FROM_SERVER = 70006;

	/**
	 * The SMP Client Singleton initialization has failed: something went wrong during the creation of the object
	 */
	public static final int SINGLETON_INITIALIZATION_FAILED = 70007;

	/**
	 * The registration update failed because it contains a modification of a read-only property
	 */
	public static final int UPDATE_SETTINGS_CONTAINS_READONLY_FIELDS = 70008;

	/**
	 * A captcha challenge occurred, but no captcha listener has been set 
	 */
	public static final int CAPTCHA_LISTENER_NULL = 70009;

	public static final int CLASS_INITIALIZATION_FAILED = 70010;
	
	public static final int E2E_NOT_STARTED = 70011;
	/**
	 * The BTX dataintegration archive upload failed
	 */
	public static final int BTX_UPLOAD_ERROR = 70012;
	
	
	/**
	 * Error in parsing JSON
	 */
	
	public static final int JSON_PARSING_FAILED = 71002;
	
	/**
	 * Error applicationID is null
	 */
	public static final int APPLICATION_ID_NULL =71001;
	
	/**
	 * An HTTP error occurred
	 */
	public static final int HTTP_ERROR = 80001;

	/**
	 * An error occurred during the parsing of the response
	 */
	public static final int PARSE_ERROR = 80002;

	/**
	 * A network error occurred
	 */
	public static final int NETWORK_ERROR = 80003;

	/**
	 * An authentication error occurred
	 */
	public static final int AUTHENTICATION_ERROR = 80004;
	
	
	/**
	 * Error due to an invalid module id
	 */
	public static final int INVALID_MODULE_ID = 73004;

	
	/**
	 * Stays 0 when a constructor without a code is used. UserManager also stores raw HTTP status
	 * codes here (such as 401) and 80000 plus a request state code, so values are not limited to
	 * the constants above.
	 */
	private int errorCode = 0;

	/**
	 * Creates a new SMPException with an error code and a message. The static constants defined in this class
	 * should be used as an error code. 
	 * @param errorCode the error code
	 * @param message The message
	 */
	public SMPException(final int errorCode, final String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new SMPException with an error code.
	 * @param errorCode the error code
	 */
	public SMPException(final int errorCode) {
		// No message is set, so getMessage() returns null and toString() appends " Message: null".
		this.errorCode = errorCode;
	}

	/**
	 * Creates a new SMPException with a message.
	 * @param message The message
	 */
	public SMPException(final String message) {
		// The error code stays 0, so toString() starts with "Error: 0".
		super(message);
	}

	/**
	 * Creates a new SMPException with a message in relation with an Exception. 
	 * @param message The message
	 * @param throwable The exception 
	 */
	public SMPException(final String message, final Throwable throwable) {
		super(message, throwable);
	}
	
	/**
	 * The error code of the SMPException.
	 * @return The error code as an integer.
	 */
	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * Returns the error code and the message as a String.
	 * @return String which holds the error code and the Message
	 */
	@Override
	public String toString() {
		String sMsg = "Error: " + this.errorCode;
		// Only an exactly empty message is left out; a null message still appends " Message:
		// null". For example, code 70004 with "Registration Listener is null" gives "Error: 70004
		// Message: Registration Listener is null".
		if (!"".equals(getMessage())) {
			sMsg += " Message: " + getMessage();
		}
		return sMsg;
	}
}
