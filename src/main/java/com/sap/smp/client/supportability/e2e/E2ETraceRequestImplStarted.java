package com.sap.smp.client.supportability.e2e;

import android.util.Log;

import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.TraceInfo;

import java.math.BigInteger;
import java.util.Map;

/**
 * Represents a started request. A request in this state can be used to mark its request and response timestamps.
 */
class E2ETraceRequestImplStarted implements E2ETraceRequest {
    
    private static final String LOG_TAG = "SAP-E2ETraceRequest-Started";
    
    /**
     * The constructor stamps this placeholder as the return code, so a started request reports
     * "(OPEN)" until setReturnCode() supplies a real value.
     */
    private static final String RETURN_CODE_OPEN = "(OPEN)";
    
    private final TraceController btxController = TraceController.getInstance();
    
    private final E2ETraceRequestImpl requestContext;
    
    /**
     * Create a new started e2e trace request.
     * @param requestContext - The e2e trace request context.
     */
    E2ETraceRequestImplStarted(final E2ETraceRequestImpl requestContext) {
        this.requestContext = requestContext;
        // Every request entering the started state is marked open here, which overwrites any
        // return code set on the message before this point.
        this.requestContext.message.setReturnCode(RETURN_CODE_OPEN);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endRequest() {
        this.requestContext.endRequest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TraceInfo getTraceInfo() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPassportHttpHeader() {
        return this.requestContext.getPassportHttpHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCorrelationIDHttpHeader() {
        return this.requestContext.getCorrelationIDHttpHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTransactionID() {
        return this.requestContext.getTransactionID();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markSending() {
        this.requestContext.firstByteSent = System.currentTimeMillis();
        this.requestContext.message.setFirstByteSent(this.btxController.formatTimeStamp(this.requestContext.firstByteSent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markSent() {
        this.requestContext.lastByteSent = System.currentTimeMillis();
        this.requestContext.message.setLastByteSent(this.btxController.formatTimeStamp(this.requestContext.lastByteSent));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markReceiving() {
        this.requestContext.firstByteReceived = System.currentTimeMillis();
        this.requestContext.message.setFirstByteReceived(this.btxController.formatTimeStamp(this.requestContext.firstByteReceived));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void markReceived() {
        this.requestContext.lastByteReceived = System.currentTimeMillis();
        this.requestContext.message.setLastByteReceived(this.btxController.formatTimeStamp(this.requestContext.lastByteReceived));
        // The duration runs from the first byte sent to the last byte received; if markSending()
        // was never called, firstByteSent keeps its field value and the duration is measured from
        // that instead.
        setDuration(this.requestContext.lastByteReceived - this.requestContext.firstByteSent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setByteCountSent(long byteCount) {
        // Negative counts are clamped to 0 rather than rejected, so the message never carries a
        // negative byte count.
        if (byteCount < 0) {
            Log.w(LOG_TAG, "setByteCountSent() was called with negative value:" + byteCount + ", setting 0.");
            byteCount = 0;
        }
        
        this.requestContext.message.setSent(BigInteger.valueOf(byteCount));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setByteCountReceived(long byteCount) {
        // Same clamping as for sent bytes: for example, -5 is recorded as 0 and a warning is
        // logged.
        if (byteCount < 0) {
            Log.w(LOG_TAG, "setByteCountReceived() was called with negative value:" + byteCount + ", setting 0.");
            byteCount = 0;
        }
        
        this.requestContext.message.setRcvd(BigInteger.valueOf(byteCount));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestHeaders(final String headers) {
        if (headers == null) {
            Log.w(LOG_TAG, "setRequestHeaders() was called with null, returning silently.");
            return;
        }
        this.requestContext.message.setRequestHeader(headers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestHeaders(final Map<String, String> headers) {
        if (headers == null) {
            Log.w(LOG_TAG, "setRequestHeaders() was called with null, returning silently.");
            return;
        }
        
        // The map form needs the request line to be prepended, so if none is set yet the map is
        // parked on the context and setRequestLine() finishes the work later.
        if (this.requestContext.message.getRequestLine() == null) {
            /*
             * Keep reference for later and silently return. Request line must be set first as the whole set of headers needs
             * to be sent to the BTX.
             */
            this.requestContext.requestHeadersMap = headers;
        } else {
            // The request line and the flattened map are combined into one string, which replaces
            // any request header set before.
            setRequestHeaders(this.assembleRequestHeaders(this.requestContext.message.getRequestLine(), headers));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResponseHeaders(final String headers) {
        if (headers == null) {
            Log.w(LOG_TAG, "setResponseHeaders() was called with null, returning silently.");
            return;
        }
        
        this.requestContext.message.setResponseHeader(headers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setResponseHeaders(final Map<String, String> headers) {
        // A null map flattens to null, which the String overload then ignores with a warning.
        setResponseHeaders(this.btxController.flattenHeaders(headers));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRequestLine(final String requestLine) {
        this.requestContext.message.setRequestLine(requestLine);
        
        /*
         * If previously map stored set the request header full line with status line prepended.
         */
        if (this.requestContext.requestHeadersMap != null && this.requestContext.message.getRequestHeader() == null) {
            setRequestHeaders(assembleRequestHeaders(requestLine, this.requestContext.requestHeadersMap));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setReturnCode(final String returnCode) {
        if (returnCode == null) {
            Log.w(LOG_TAG, "setReturnCode() was called with null, returning silently.");
            return;
        }
        
        this.requestContext.message.setReturnCode(returnCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDuration(final long duration) {
        // A second call replaces the earlier duration, including the one markReceived() computes;
        // the warning is the only trace of the old value.
        if (this.requestContext.duration != null) {
            Log.w(LOG_TAG, "Duration with value:" + this.requestContext.duration + " is overwritten with new value:" + duration);
        }
        
        this.requestContext.duration = BigInteger.valueOf(duration);
        this.requestContext.message.setDuration(this.requestContext.duration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestStatus getStatus() {
        return RequestStatus.Started;
    }
    
    /**
     * Assemble the flattened request headers by prepending the request line at the beginning.
     * Ex. GET http://service/name HTTP/1.1 \r\n Accept: text/html... Content-Type: application/json ...
     * @param requestLine - The request line.
     * @param headersMap - The map holding the headers.
     * @return A string representing the flattened headers with the request line at the beginning.
     */
    private String assembleRequestHeaders(final String requestLine, final Map<String, String> headersMap) {
        // The flattened headers end with CRLF after every entry, so the result is the request
        // line, then CRLF, then one "key: value\r\n" line per header.
        final String flattenedHeaders = this.btxController.flattenHeaders(headersMap);
        
        /*
         * Prepend the request line to the whole set of request headers. The request line doesn't include CRLF, so let's add one.
         */
        return requestLine + "\r\n" + flattenedHeaders;
    }

}
