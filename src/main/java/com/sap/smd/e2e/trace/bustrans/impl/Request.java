/*
 * Holds an outgoing HTTP request as a request line (content), a header block and a sent-byte
 * count. Headers arrive either as a ready string or as a map that is serialized to "name: value"
 * lines.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IRequest;

import java.util.Map;

public class Request implements IRequest {

    private String headers = "";
    private String content = "";
    private long bytesSent;
    private Map<String, String> headerMap;

    public long getSentBytes() {
        return bytesSent;
    }

    public void setSentBytes(long totalBytes) {
        this.bytesSent = totalBytes;
    }

	public String getHeaders() {
		// The request line comes first, so content "GET /a HTTP/1.1" and headers "Host: h\r\n"
		// give "GET /a HTTP/1.1\r\nHost: h\r\n".
		return content + "\r\n" + headers;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeaders(Map<String, String> headers) {
		// A null map leaves the previous headers in place; they start as an empty string.
		if(headers != null) {
			this.headers = serializeHeaders(headers);
		}
	}

	public void setHeaders(String headers) {
		this.headers = headers;
		
	}
	
	private String serializeHeaders(Map<String,String> headers) {
		String returnValue = "";
		for(String key : headers.keySet()) {
			returnValue += key + ": " + headers.get(key) + "\r\n";
		}
		return returnValue;
	}
}
