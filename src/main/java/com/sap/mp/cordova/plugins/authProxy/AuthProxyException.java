/*
 * Carries two codes: the error code chosen by the thrower, and a native code found once, at
 * construction, by walking the cause chain.
 */
package com.sap.mp.cordova.plugins.authProxy;

/**
 * Failure of an AuthProxy request. The error code is the one handed to JavaScript in the
 * errorCode field (for example -2 invalid parameter, -108 client certificate rejected, -109
 * server certificate not trusted, -120 timeout, -121 url not on the whitelist).
 */
public class AuthProxyException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int _errorCode;
	/**
	 * Code of the underlying library error (the first cause in the chain with an int getErrorCode(),
	 * such as a Logon or data vault exception), or null when there is none; createErrorObject leaves
	 * nativeErrorCode out when this is null.
	 */
	private final Integer _nativeErrorCode;

	public AuthProxyException(int errorCode, String message) {
		this(errorCode, message, null);
	}

	public AuthProxyException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		_errorCode = errorCode;
		_nativeErrorCode = findNativeErrorCode(cause);
	}

	private static Integer findNativeErrorCode(Throwable cause) {
		// InvocationTargetException keeps the library's exception as its cause, so reflective
		// calls into Logon are covered too.
		for (Throwable t = cause; t != null && t != t.getCause(); t = t.getCause()) {
			try {
				// Any class with a public no-argument getErrorCode qualifies. An int result
				// arrives boxed as Integer, while a missing method or any other return type moves
				// on to the next cause.
				Object code = t.getClass().getMethod("getErrorCode").invoke(t);
				if (code instanceof Integer) {
					return (Integer) code;
				}
			} catch (Exception e) {
				// no numeric code on this one; look further down the chain
			}
		}
		return null;
	}

	public int getErrorCode() {
		return _errorCode;
	}

	public Integer getNativeErrorCode() {
		return _nativeErrorCode;
	}

	@Override
	public String toString() {
		// For example: "AuthProxyException(-2): Invalid Parameter Value for parameter:
		// certSource."
		return "AuthProxyException(" + _errorCode + "): " + getMessage();
	}
}
