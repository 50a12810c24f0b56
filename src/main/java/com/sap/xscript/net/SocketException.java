/*
 * Exception for socket failures, built only through static factories that pass message and cause
 * to the base constructor and also copy them into the cause_ and message_ fields it inherits.
 */
package com.sap.xscript.net;

import com.sap.xscript.core.ExceptionBase;

public class SocketException extends ExceptionBase {
	protected SocketException(String message, Throwable cause) {
		super(message, cause);
	}

	public SocketException() {
	}

	private static SocketException _new1(RuntimeException cause) {
		// The message passed up is null; only cause_ is assigned.
		SocketException x = new SocketException(null, cause);
		x.cause_ = cause;
		return x;
	}

	private static SocketException _new2(RuntimeException cause, String message) {
		SocketException x = new SocketException(message, cause);
		x.cause_ = cause;
		x.message_ = message;
		return x;
	}

	private static SocketException _new3(String message) {
		// No cause is passed, and only message_ is assigned, so cause_ keeps whatever the base
		// class gave it.
		SocketException x = new SocketException(message, null);
		x.message_ = message;
		return x;
	}

	public static SocketException withCause(RuntimeException cause) {
		return _new1(cause);
	}

	public static SocketException withCauseAndMessage(RuntimeException cause, String message) {
		return _new2(cause, message);
	}

	public static SocketException withMessage(String message) {
		return _new3(message);
	}
}
