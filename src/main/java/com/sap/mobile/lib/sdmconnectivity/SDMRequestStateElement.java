package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * Default AoD implementation for specifying details about a failed AoD request.
 *
 * @deprecated SDM library internal use only. 
 */
@Deprecated
public class SDMRequestStateElement implements ISDMRequestStateElement {

	/**
	 * Stores the error code of the failed AoD request.
	 */
	protected int mErrorCode = -1;
	/**
	 * Stores the HTTP status of the failed AoD request.
	 */
	protected int mHttpStatus = -1;
	/**
	 * Stores an Exception object in case the failed AoD request encountered an exception during execution.
	 */
	protected Exception mException = null;
	/**
	 * Stores the HTTP response of the failed AoD request.
	 */
	protected HttpResponse mResponse;
	
	/**
	 * Creates an empty SDMRequestStateElement object.
	 */
	public SDMRequestStateElement() {
	}

	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from the failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode) {
		mErrorCode = errorCode;
	}
	
	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from the failed AoD request.
	 * @param response The HTTP response of the failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode, HttpResponse response) {
		// The single-argument constructor runs first, so the error code is set before the response
		// and status are read.
		this(errorCode);
		mResponse = response;
		try {
		    // A null response or a response without a status line throws here; the catch keeps -1
		    // as the "no status" value instead of failing construction.
		    mHttpStatus = response.getStatusLine().getStatusCode();
        } catch (NullPointerException e) {
            // Restores the field default, so -1 means the status could not be read from the
            // response.
            mHttpStatus = -1;
        }
	}

	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from the failed AoD request.
	 * @param response The HTTP response of the failed AoD request.
	 * @param exception The exception object from the failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode, HttpResponse response, Exception exception) {
		// Status is taken from the response by the chained constructor; the exception is added
		// afterwards and may be null.
		this(errorCode, response);
		mException = exception;
	}

	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from a failed AoD request.
	 * @param httpStatus The HTTP status of the failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode, int httpStatus) {
		// Unlike the response-based constructors, mResponse stays null here, so getHttpResponse
		// returns null for objects built from a bare status.
		this(errorCode);
		mHttpStatus = httpStatus;
	}

	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from the failed AoD request.
	 * @param httpStatus The HTTP status of the failed AoD request.
	 * @param exception The exception object from the failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode, int httpStatus, Exception exception) {
		// The response remains null; only the error code, status and exception are set.
		this(errorCode, httpStatus);
		mException = exception;
	}

	/**
	 * Creates a new SDMRequestStateElement object with values of the specified parameters.
	 * 
	 * @param errorCode The error code from a failed AoD request.
	 * @param exception An exception object from a failed AoD request.
	 */
	public SDMRequestStateElement(int errorCode, Exception exception) {
		// The HTTP status stays -1 and the response stays null, marking a failure that has no HTTP
		// result.
		this(errorCode);
		mException = exception;
	}

	/**
	 * Returns the error code assigned to a failed AoD request.
	 * 
	 * @return The error code of the failed AoD request.
	 */
	public int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Sets the specified error code parameter for the failed AoD request. 
	 * 
	 * @param code The error code to set.
	 */
	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	/**
	 * Returns the HTTP status assigned to a failed AoD request or an unsent AoD request.
	 * 
	 * @return The HTTP status of the failed AoD request. 
	 */
	public int getHttpStatusCode() {
		// Returns -1 when no status was given or the response had none.
		return mHttpStatus;
	}

	/**
	 * Sets the specified HTTP status code parameter for the failed AoD request. 
	 * 
	 * @param aHttpStatus The HTTP status code to set.
	 */
	public void setHttpStatusCode(int aHttpStatus) {
		// This does not update mResponse, so the stored status and response may disagree after
		// this call.
		mHttpStatus = aHttpStatus;
	}

	/**
	 * Returns the exception (assigned to a failed AoD request) or null if an exception has not occurred.
	 * 
	 * @return The exception of the failed AoD request. 
	 */
	public Exception getException() {
		return mException;
	}
	
	/**
	 * Sets the specified exception parameter for the failed AoD request. 
	 * 
	 * @param aException The exception to set.
	 */
	public void setException(Exception aException) {
		mException = aException;
	}

	public HttpResponse getHttpResponse() {
		return mResponse;
	}
	
	public void setHttpResponse(HttpResponse mResponse) {
		// Does not refresh mHttpStatus; the status is only taken from a response at construction.
		this.mResponse = mResponse;
	}
	
}
