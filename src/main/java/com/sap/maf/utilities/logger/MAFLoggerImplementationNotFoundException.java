package com.sap.maf.utilities.logger;

/**
 * Exception thrown when a logger implementation cannot be found.
 * 
 */
@Deprecated
public class MAFLoggerImplementationNotFoundException extends Exception {
	/**
	 * Keep this value fixed so serialized instances remain compatible across builds.
	 */
	private static final long serialVersionUID = 7384395349283529504L;

	/**
	 * Exception constructor.
	 */
	public MAFLoggerImplementationNotFoundException() {
		// Thrown when a logger implementation cannot be used. MAFLogger.getLogger catches it from
		// the SDM adapter and falls back to MAFAndroidLogAdapter.
		super();
	}

	/**
	 * Exception constructor.
	 * 
	 * @param message
	 *            the error message
	 */
	public MAFLoggerImplementationNotFoundException(String message) {
		super(message);
	}

	/**
	 * Exception constructor.
	 * 
	 * @param cause
	 *            the <code>Throwable</code> that is causing the exception
	 */
	public MAFLoggerImplementationNotFoundException(Throwable cause) {
		super(cause);
	}

	/**
	 * Exception constructor.
	 * 
	 * @param message
	 *            the error message 
	 * @param cause the <code>Throwable</code> that is causing the exception
	 */
	public MAFLoggerImplementationNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
