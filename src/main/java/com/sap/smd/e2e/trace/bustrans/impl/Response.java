/*
 * Holds a received HTTP response: a header block, a body, a response code that defaults to 200,
 * and a received-byte count. Unlike Request, getHeaders returns only the header block.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IResponse;

import java.util.Map;

public class Response implements IResponse {
  private String headers = "";
  private String content = "";
  private int responseCode = 200;
  private long bytesReceived;
  private Map<String, String> headerMap;

  public int getResponseCode() {
    return responseCode;
  }

  public long getReceivedBytes() {
    return bytesReceived;
  }

  public void setResponseCode(int responseCode) {
    this.responseCode = responseCode;
  }

  public void setReceivedBytes(long totalBytes) {
    this.bytesReceived = totalBytes;
  }

  public String getHeaders() {
    return headers;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setHeaders(Map<String, String> headers) {
  	// A null map is ignored, so the earlier headers are kept.
  	if (headers != null)
  		this.headers = serializeHeaders(headers);
  }

  public void setHeaders(String headers) {
    this.headers = headers;
    
  }
  
  private String serializeHeaders(Map<String, String> headers) {
      String returnValue = "";
	// Each entry becomes "name: value\r\n" in the map's key iteration order; for example,
	// {Server=x} gives "Server: x\r\n", and an empty map gives an empty string.
	for (String key : headers.keySet()) {
		returnValue += key + ": " + headers.get(key) + "\r\n";
	}
      return returnValue;
  }
}
