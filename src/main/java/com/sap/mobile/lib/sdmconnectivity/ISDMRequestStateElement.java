/*
 * Read-write view of one request's failure state: the error code and HTTP status can be set after
 * creation, while the exception and the HTTP response can only be read.
 */
package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * Details of a failed (or unsent) SDM request: an error code (-1 none, 1 HTTP, 3 network, 4
 * authentication, 5 client), the HTTP status (-1 none), an exception and the HTTP response.
 */
@Deprecated
public interface ISDMRequestStateElement {
	public void setErrorCode(int errorCode);
	public int getErrorCode();
	public void setHttpStatusCode(int statusCode);
	public int getHttpStatusCode();
	public Exception getException();
	public HttpResponse getHttpResponse();
}
