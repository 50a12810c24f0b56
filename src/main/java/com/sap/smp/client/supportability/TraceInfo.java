package com.sap.smp.client.supportability;

/**
 * Interface for binding an entity (e.g. {@link ClientLogEntry}) to a transaction (e.g {@link E2ETraceTransaction})
 *
 * <p>
 * This interface should normally never be implemented on the client side; client code should only
 * pass it around as is.
 * </p>
 */
public interface TraceInfo {
	/**
	 * 
	 * @return transaction ID of the transaction the object belongs to
	 */
	String getTransactionID();
}
