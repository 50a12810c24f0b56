/*
 * Mutable value object that the request code fills when a request fails. Getters return -1 for a
 * code or status that was never set, and null for a missing exception or response. Every
 * constructor chains down to the one-int form, so the error code is set first and later arguments
 * only add to it.
 */
package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * State of a failed (or unsent) request: error code, HTTP status, exception and response. -1
 * means "none" for the error code and the status.
 */
@Deprecated
public class RequestStateElement implements IRequestStateElement {

	protected int mErrorCode = -1;
	protected int mHttpStatus = -1;
	protected Exception mException = null;
	protected HttpResponse mResponse;

	public RequestStateElement() {
	}

	public RequestStateElement(int errorCode) {
		mErrorCode = errorCode;
	}

	/**
	 * The HTTP status is taken from the response; it stays -1 if the response or its status line
	 * is missing.
	 */
	public RequestStateElement(int errorCode, HttpResponse response) {
		// The status stays -1 until the response supplies one; for example, a response whose
		// status line is 404 gives getHttpStatusCode() 404.
		this(errorCode);
		mResponse = response;
		if (response != null && response.getStatusLine() != null) {
			mHttpStatus = response.getStatusLine().getStatusCode();
		}
	}

	public RequestStateElement(int errorCode, HttpResponse response, Exception exception) {
		this(errorCode, response);
		mException = exception;
	}

	/**
	 * Takes the status directly, for failures that have no response object; getHttpResponse then
	 * stays null.
	 */
	public RequestStateElement(int errorCode, int httpStatus, Exception exception) {
		this(errorCode);
		mHttpStatus = httpStatus;
		mException = exception;
	}

	public RequestStateElement(int errorCode, Exception exception) {
		this(errorCode);
		mException = exception;
	}

	@Override
	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	@Override
	public int getHttpStatusCode() {
		return mHttpStatus;
	}

	@Override
	public void setHttpStatusCode(int aHttpStatus) {
		mHttpStatus = aHttpStatus;
	}

	@Override
	public Exception getException() {
		return mException;
	}

	@Override
	public void setException(Exception aException) {
		mException = aException;
	}

	@Override
	public HttpResponse getHttpResponse() {
		return mResponse;
	}

	@Override
	public void setHttpResponse(HttpResponse response) {
		this.mResponse = response;
	}
}
