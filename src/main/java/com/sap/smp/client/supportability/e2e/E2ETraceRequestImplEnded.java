/*
 * Final state of a traced request. Every recording call only logs a warning and discards its
 * argument, so the values recorded before the end stay as they were. The status is always Ended,
 * and the header and transaction ID getters delegate back to the owning E2ETraceRequestImpl, so
 * they return the same values as before the end.
 */
package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

import java.util.Map;

/**
 * Implementation of the ended state of an {@link com.sap.smp.client.supportability.E2ETraceRequest} instance.
 */
class E2ETraceRequestImplEnded implements E2ETraceRequest {
	private final static String LOG_TAG = "SAP-E2ETraceRequest-Ended";
	/**
	 * A separate TraceInfo bound to this state object; the owning request's getTraceInfo returns
	 * its own instance instead.
	 */
	private final TraceInfo traceInfo = new TraceInfoImpl(this);
	/**
	 * Back-reference used only by the header and transaction ID getters.
	 */
	private final E2ETraceRequestImpl requestContext; // context pattern

	/**
	 * Constructor.
	 * 
	 * @param context context reference with the implementation pattern.
	 */
	E2ETraceRequestImplEnded(E2ETraceRequestImpl context) {
		requestContext = context;
	}

	/**
	 * Reached only when this state is called directly, because the owning request's endRequest
	 * skips a request that has already ended.
	 */
	@Override
	public void endRequest() {
		// already ended, ignore
		Log.w(LOG_TAG, "endRequest() was called on an already ended request.");
	}

	@Override
	public TraceInfo getTraceInfo() {
		return traceInfo;
	}

	@Override
	public String getPassportHttpHeader() {
		// Delegates to the owner's synchronized getter; the lock is reentrant, so a call arriving
		// while the owner already holds its monitor on the same thread does not block.
		return requestContext.getPassportHttpHeader();
	}

	@Override
	public String getCorrelationIDHttpHeader() {
		return requestContext.getCorrelationIDHttpHeader();
	}

	@Override
	public String getTransactionID() {
		return requestContext.getTransactionID();
	}

	@Override
	public void markSending() {
		// After the end, recording calls never throw; the request keeps whatever was recorded
		// before it ended.
		Log.w(LOG_TAG, "markSending() was called on an ended request, returning silently.");
	}

	@Override
	public void markSent() {
		Log.w(LOG_TAG, "markSent() was called on an ended request, returning silently.");
	}

	@Override
	public void markReceiving() {
		Log.w(LOG_TAG, "markReceiving() was called on an ended request, returning silently.");
	}

	@Override
	public void markReceived() {
		Log.w(LOG_TAG, "markReceived() was called on an ended request, returning silently.");
	}
	
	@Override
	public void setByteCountSent(long count) {
		Log.w(LOG_TAG, "setByteCountSent() was called on an ended request, returning silently.");
	}

	@Override
	public void setByteCountReceived(long count) {
		Log.w(LOG_TAG, "setByteCountReceived() was called on an ended request, returning silently.");
	}

	@Override
	public void setRequestHeaders(String headers) {
		Log.w(LOG_TAG, "setRequestHeaders() was called on an ended request, returning silently.");
	}

	@Override
	public void setRequestHeaders(Map<String, String> headers) {
		Log.w(LOG_TAG, "setRequestHeaders() was called on an ended request, returning silently.");
	}

	@Override
	public void setResponseHeaders(String headers) {
		Log.w(LOG_TAG, "setResponseHeaders() was called on an ended request, returning silently.");
	}

	@Override
	public void setResponseHeaders(Map<String, String> headers) {
		Log.w(LOG_TAG, "setResponseHeaders() was called on an ended request, returning silently.");
	}

	@Override
	public void setRequestLine(String requestLine) {
		Log.w(LOG_TAG, "setRequestLine() was called on an ended request, returning silently.");
	}

	@Override
	public void setReturnCode(String returnCode) {
		Log.w(LOG_TAG, "setReturnCode() was called on an ended request, returning silently.");
	}

	@Override
	public void setDuration(long duration) {
		Log.w(LOG_TAG, "setDuration() was called on an ended request, returning silently.");
	}

	@Override
	public RequestStatus getStatus() {
		// This constant is what lets the owner's endRequest recognise that the request has already
		// ended.
		return RequestStatus.Ended;
	}
}
