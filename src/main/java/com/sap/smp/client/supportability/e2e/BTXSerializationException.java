package com.sap.smp.client.supportability.e2e;

/**
 * Exception in case a given {@link com.sap.smp.client.supportability.e2e.btxmodel.BusinessTransaction} cannot be serialized.
 */
public class BTXSerializationException extends Exception {

	/**
	 * Fixed serial version so serialized forms of this exception stay compatible.
	 */
	private static final long serialVersionUID = 8312739757515079108L;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            {@link String} to describe the problem that this exception is addressing.
	 * @param cause
	 *            {@link Throwable} that caused this exception.
	 */
	public BTXSerializationException(String message, Throwable cause) {
		// Keeps the cause so the failure that stopped serialization stays reachable from a stack
		// trace.
		super(message, cause);
	}
}
