/*
 * Records why a request failed: an error category, the HTTP status, the exception and the raw
 * HttpResponse.
 */
package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * Error state of a request.
 */
@Deprecated
public interface IRequestStateElement {
	/**
	 * NO_ERROR is -1, so it cannot clash with the categories numbered 1 to 6; the HTTP status code
	 * is stored separately.
	 */
	public static final int NO_ERROR = -1;
	public static final int HTTP_ERROR = 1;
	public static final int PARSE_ERROR = 2;
	public static final int NETWORK_ERROR = 3;	
	public static final int AUTHENTICATION_ERROR = 4;
	public static final int CLIENT_ERROR = 5;
	public static final int REQUEST_ERROR = 6;
	
	public void setException(Exception e);	
	public Exception getException();
	public void setErrorCode(int errorCode);
	public int getErrorCode();
	public void setHttpStatusCode(int statusCode);
	public int getHttpStatusCode();	
	public void setHttpResponse(HttpResponse httpResponse);		
	public HttpResponse getHttpResponse();
}
