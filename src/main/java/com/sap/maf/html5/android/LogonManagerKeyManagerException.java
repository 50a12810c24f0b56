package com.sap.maf.html5.android;

/**
 * This exceptions signals the LogonManager that the Key Manager wasn't able to retrieve client certificate
 *
 */
public class LogonManagerKeyManagerException extends Exception {

	public LogonManagerKeyManagerException(Reason reason) {
		_reason = reason;
	}

	public LogonManagerKeyManagerException(Reason reason, Exception originalException){
		_reason = reason;
		// Exception(Throwable) is not used, so the cause is set here; initCause works only once,
		// while no cause has been set yet.
		initCause(originalException);
	}

	private Reason _reason;
	
	public Reason getReason() {
		return _reason;
	}

	public enum Reason {
		NOCERTIFICATE, LOGONEXCEPTION, CERTNOTVALID
	}
}
