/*
 * Extends the Apache HttpResponse with a correlation id, a header map, the cookie, buffered reads
 * of the body and per-request results for batch calls.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * HTTP response of a request.
 */
@Deprecated
public interface IResponse extends HttpResponse { 
	public void  setCorelationId(String correlationId);
	public String getCorelationId();
	public String getCookie();
	public Map<String, String> getHeadersMap();	
	
	public int getDataStream(byte[] buff, int length);
	public int getDataStream(byte[] buff, int offset, int length, String transId);	
	public  boolean isDataAvailable();
	/**
	 * Batch results come both as a list and as a map keyed by the request that produced each one.
	 */
	public ArrayList<IResponse> getBatchResponse();
	public HashMap<IRequest, IResponse> getBatchResponseMap();

	public int getCurrentOffset();
}
