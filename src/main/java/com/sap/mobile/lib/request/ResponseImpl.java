/*
 * Wraps an HttpCore BasicHttpResponse as an IResponse. The streaming, cookie, offset and
 * correlation methods return fixed zero, false or null values. getHeadersMap flattens the
 * inherited headers into a map. Batch sub-responses are collected in a list and in a request-keyed
 * map, which addBatchResponse keeps in step.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

@Deprecated
public class ResponseImpl extends BasicHttpResponse implements IResponse {

	public ResponseImpl(BasicStatusLine statusline) {
		super(statusline);
	}

	@Override
	public int getDataStream(byte[] buffer, int size) {
		return 0;
	}

	@Override
	public int getDataStream(byte[] buffer, int size, int offset, String cookie) {
		return 0;
	}

	@Override
	public boolean isDataAvailable() {
		return false;
	}

	@Override
	public String getCookie() {
		return null;
	}

	@Override
	public int getCurrentOffset() {
		return 0;
	}

	@Override
	public Map<String, String> getHeadersMap() {
		// Headers sharing a name collapse into one entry and the last one iterated wins, so two
		// Set-Cookie headers leave only the second value.
		Map<String,String> mHeaders = new HashMap<String,String>();
		HeaderIterator hIt = super.headerIterator();
		while(hIt.hasNext()){
			Header tHead = hIt.nextHeader();
			mHeaders.put(tHead.getName(),  tHead.getValue());
		}
		return mHeaders;
	}
	
	@Override
	public void setCorelationId(String crId) {

	}

	@Override
	public String getCorelationId() {
		return null;
	}

	/**
	 * The list keeps insertion order and repeats, while the map keeps one response per request;
	 * both getters return these live collections, so caller changes show here.
	 */
	ArrayList<IResponse> batchResponses = new ArrayList<IResponse>();
	HashMap<IRequest, IResponse> batchResponseMap = new HashMap<IRequest, IResponse>();

	@Override
	public ArrayList<IResponse> getBatchResponse() {
		return batchResponses;
	}

	private void setBatchResponses(ArrayList<IResponse> batchResponses) {
		this.batchResponses = batchResponses;
	}

	/** Used to add Responses for the Batch Request */
	protected void addBatchResponse(IRequest reqItem, IResponse resItem) {
		// If a request equal to an earlier one is added, the map entry is replaced but the list
		// gains a second element, so the two sizes can differ.
		this.batchResponseMap.put(reqItem, resItem);
		this.batchResponses.add(resItem);
	}

	@Override
	public HashMap<IRequest, IResponse> getBatchResponseMap() {
		return batchResponseMap;
	}
}
