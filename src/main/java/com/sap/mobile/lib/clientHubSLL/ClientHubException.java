package com.sap.mobile.lib.clientHubSLL;

public class ClientHubException extends Exception
{
	/**
	 * Stays 0 only if a subclass does not pass a code; both constructors set it.
	 */
	private int errorCode = 0;
	
	/**
	 * Unable to set credentials in MCIM
	 */
	public static final int COULD_NOT_SET_CREDENTIALS = 1001;
	
	/**
	 * Unable read the settings from the properties file
	 */
	public static final int COULD_NOT_READ_PROPERTIES = 1003;
	
	/**
	 * UserCredentials not shareable.
	 */
	public static final int CREDENTIALS_NOT_SHAREABLE = 1004;
	
	/**
	 * Unable to retrieve credentials from MCIM
	 */
	public static final int UNABLE_TO_GET_CREDENTIALS = 1005;
	
	/**
	 * Unable to find the ClientHub
	 */
	public static final int CLIENTHUB_NOT_INSTALLED = 1011;
	
	/**
	 * Security Configuration not defined
	 */
	public static final int SECURITY_CONFIG_UNDEFINED = 1012;
	
	/**
	 * Passcode has not been validated yet.
	 */
	public static final int PASSCODE_NOT_VALIDATED = 1013;
	
	/**
	 * Credentials not found for security configuration received 
	 */
	public static final int CREDENTIALS_NOT_FOUND_FOR_SECURTITY_CONFIG = 1014;
	
	protected ClientHubException(int _errorCode, String message) {
		super(message);
		this.errorCode = _errorCode;
	}
	
	/**
	 * Carries only a code with no message, so getMessage returns null for these; callers should
	 * read getErrorCode.
	 */
	protected ClientHubException(int _errorCode) {
		this.errorCode = _errorCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
}
