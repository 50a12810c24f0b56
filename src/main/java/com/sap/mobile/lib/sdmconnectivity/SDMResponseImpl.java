package com.sap.mobile.lib.sdmconnectivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Default AoD implementation for parsing AoD responses.
 *
 * @deprecated SDM library internal use only.
 */

@Deprecated
public class SDMResponseImpl extends BasicHttpResponse implements ISDMResponse{
	
	/**
	 * Never read or written within this class.
	 */
	HashMap<ISDMRequest,HttpResponse> batchResponseMap = new HashMap<ISDMRequest,HttpResponse>();

	ArrayList<HttpResponse> batchResponses = new ArrayList<HttpResponse>();
	
	/**
	 * Creates a new SDMResponseImpl object with values of the specified parameters.
	 * 
	 * @param statusline Specifies the HTTP status for the created HTTP response object.
	 */
	public SDMResponseImpl(BasicStatusLine statusline) {
		super(statusline);
	}

	/**
	 * Not supported by this implementation.
	 * 
	 * @return Always 0.
	 */
	public int getDataStream(byte[] chunk, int bytes) {
		return 0;
	}

	/**
	 * Not supported by this implementation.
	 * 
	 * @return Always 0.
	 */
	public int getDataStream(byte[] chunk, int bytes, int requestID, String requestFile) {
		return 0;
	}

	/**
	 * Not supported by this implementation; always returns false.
	 */
	public boolean isDataAvailable() {
		return false;
	}

	/**
	 * Returns null;
	 * 
	 * @return null;
	 */
	public String getCookie() {
		return null;
	}


	/**
	 * Not supported by this implementation; the correlation ID is ignored.
	 * 
	 * @param correlationId The value of the correlation ID to assign.
	 */
	public void setCorelationId(String correlationId) {
		
	}

	/**
	 * Not supported by this implementation.
	 * 
	 * @return Always null.
	 */
	public String getCorelationId() {
		return null;
	}


	public int getCurrentOffset() {
		return 0;
	}

	public Map<String, String> getHeadersMap() {
		// Built fresh on every call, so changes to the returned map do not affect the response
		// headers.
		Map<String, String> mHeaders  = new HashMap<String, String>();
        // Walks every header in arrival order, including repeated names.
        for (HeaderIterator hIt = super.headerIterator(); hIt.hasNext();) {
            Header tHead = hIt.nextHeader();
            // With duplicate header names, the later value replaces the earlier one, so only the
            // last of each name is kept. Name matching is case-sensitive here, so names differing
            // only in case stay as separate entries.
            mHeaders.put(tHead.getName(), tHead.getValue());
        }
		return mHeaders;
	}

	
}
