/*
 * Holds the measured data for one HTTP request and response within a transaction step: timings,
 * byte counts, request line and headers, response code and headers, a result status, the hex form
 * of a GUID and an optional client trace. Apart from getAdditionalInfo and addClientTrace, the
 * members just store and return fields. TraceController.addMessage creates one for each traced
 * request, fills it through the setters and keys it by the request's position. getAdditionalInfo
 * turns the status and any ErrorInfo entries into a text summary.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IMessageResult;
import com.sap.smd.e2e.trace.passport.IGuid;

import java.util.Iterator;
import java.util.List;

public class MessageResult implements IMessageResult {

	/**
	 * Stays -1 until setIndex is called; TraceController.addMessage sets it to 1.
	 */
	protected int _index = -1;
	protected String _dsrGuid = "00000000000000000000000000000000";
	protected String name;
	protected String url;
	protected TransactionStepResult stepResult = null;
	/**
	 * Raw list whose elements getAdditionalInfo casts to ErrorInfo; it stays null unless assigned,
	 * and getAdditionalInfo checks for that.
	 */
	protected List exceptions;  
	protected String _requestLine = null;
	protected String _requestHeader = null;
	protected String _responseHeader = null;
	/**
	 * 0 is ResultStatus.RESULT_UNDEFINED, so isOk returns false until setStatus(RESULT_OK) is
	 * called.
	 */
	protected int _status = 0;
	protected int responseCode = 0;
	/**
	 * TraceController.addMessage sets this to lastByteReceived minus firstByteSent, for example
	 * 1500 - 1200 = 300.
	 */
	protected long duration;
	protected long firstByteSent;
	protected long firstByteRcvd;
	protected long lastByteSent;
	protected long lastByteRcvd;
	protected long _sentBytes = 0;
	protected long _recvBytes = 0;
	protected long startAll = 0;
	/**
	 * This default is kept when addClientTrace receives a null content type.
	 */
	private String clientTraceContentType = "text/plain";
	protected String clientTrace;
	private String clientTraceFormat;
	
	public long getFirstByteRcvd() {
		return firstByteRcvd;
	}
	public void setFirstByteRcvd(long firstByteRcvd) {
		this.firstByteRcvd = firstByteRcvd;
	}
	public long getFirstByteSent() {
		return firstByteSent;
	}
	public void setFirstByteSent(long firstByteSent) {
		this.firstByteSent = firstByteSent;
	}
	public long getLastByteRcvd() {
		return lastByteRcvd;
	}
	public void setLastByteRcvd(long lastByteRcvd) {
		this.lastByteRcvd = lastByteRcvd;
	}
	public long getLastByteSent() {
		return lastByteSent;
	}
	public void setLastByteSent(long lastByteSent) {
		this.lastByteSent = lastByteSent;
	}
	public int getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseFileName() {
		return null;
	}
	public String getResponseHeader() {
		return _responseHeader;
	}
	public void setResponseHeader(String responseHeader) {
		this._responseHeader = responseHeader;
	}
	
	public long getStartAll() {
		return this.startAll;
	}

	void addException(Throwable exception, int resultStatus) {
		
	}

	public boolean isOk() {
    return getStatus() == ResultStatus.RESULT_OK;
  }

	void setStepResult(TransactionStepResult result) {
	  stepResult = result;
	  
	}

	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
    return _status;
  }

	/**
	 * @param status The status to set.
	 */
	public void setStatus(int status) {
    _status = status;
  }

	public void setDsrGuid(IGuid dsrGuid) {
		// Only the hex string is kept, so dsrGuid must be non-null, and getDsrGuid returns that
		// string rather than the IGuid.
		this._dsrGuid = dsrGuid.getHex();
	}

	public String getDsrGuid() {
		return _dsrGuid;
	}

	/**
	 * @return Returns the duration.
	 */
	public long getDuration() {
    return duration;
  }

	/**
	 * @param duration The duration to set.
	 */
	public void setDuration(long duration) {
    this.duration = duration;
  }

	public void setStartAll(long startAll) {
    this.startAll = startAll;
  }
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
    return name;
  }

	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
    this.name = name;
  }
	/**
	 * @return Returns the url.
	 */
	public String getUrl() {
    return url;
  }
	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
    return _index;
  }
	public String getResponseBody() {
		
		return null;
	}
	public TransactionStepResult getStepResult() {
		return this.stepResult;
	}
	public void setIndex(int index) {
    this._index = index;
  }
	
	/**
	 * @return Returns the _requestLine.
	 */
	public String getRequestLine() {
		return _requestLine;
	}
	/**
	 * @param requestLine The _requestLine to set.
	 */
	public void setRequestLine(String requestLine) {
		this._requestLine = requestLine;
	}

  public void setRequestHeader(String requestHeader) {
    _requestHeader = requestHeader;
  }

  public String getRequestHeader() {
    return _requestHeader;
  }

  /**
   * Fixed protocol label that does not depend on the url field.
   */
  public String getProtocolForBusTransXml() {
    return "http";
  }

  public String getAdditionalInfo() {
    // The output always starts with the numeric status, not its name. Exception messages are added
    // only when the status is not RESULT_OK and the list is set. Example: status 4 with two
    // entries, one with message "timeout" and one with no throwable, gives
    // "ResultStatus:4\r\nException:timeout;;".
    StringBuffer additionalInfo = new StringBuffer();

    // Append result status
    additionalInfo.append("ResultStatus:"+getStatus());

    if(!isOk() && getExceptions()!=null) {
      additionalInfo.append("\r\n"+"Exception:");
      Iterator iterator = getExceptions().iterator();
      while (iterator.hasNext()) {
        ErrorInfo ei = (ErrorInfo) iterator.next();
        if(ei.getException() != null) {
          // A throwable whose getMessage returns null appends the text "null", because that is
          // what StringBuffer.append does with a null String.
          additionalInfo.append(ei.getException().getMessage());
        }
        // The separator is written for every entry, including one without a throwable, so the
        // number of semicolons equals the list size.
        additionalInfo.append(";");
      }
    }

    return additionalInfo.toString();
  }
  
  List getExceptions( ) {
	 return exceptions;
  }

  public long getRecBytes() {
    return _recvBytes;
  }

  public long getSentBytes() {
    return _sentBytes;
  }

  public void setSentBytes(long _sentBytes) {
    this._sentBytes = _sentBytes;
  }

  public void setRecvBytes(long _recvBytes) {
    this._recvBytes = _recvBytes;
  }
  
  public void addClientTrace(String clientTrace, String contentType, String clientTraceFormat) {
	  this.clientTrace = clientTrace;
	  // A null contentType keeps the previous value, which starts as text/plain. clientTrace and
	  // clientTraceFormat are overwritten even with null.
	  if(contentType != null) {
		  this.clientTraceContentType = contentType;
	  }
	  this.clientTraceFormat = clientTraceFormat;
  }
  
  public String getClientTrace() {
	  return this.clientTrace;
  }
  
  public String getClientTraceContentType() {
	  return this.clientTraceContentType;
  }
  
  public String getClientTraceFormat() {
	  return this.clientTraceFormat;
  }
}
