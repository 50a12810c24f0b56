package com.sap.smp.client.httpc;

/**
 * Handle of a running conversation flow, used to cancel it from outside and by the request and response
 * streams to find out whether they should stop.
 */
interface CancellationCallback {

	/**
	 * Requests the cancellation of the flow.
	 */
	void cancel();

	/**
	 * @return <code>true</code> if {@link #cancel()} has been called.
	 */
	boolean isCancelled();
}
