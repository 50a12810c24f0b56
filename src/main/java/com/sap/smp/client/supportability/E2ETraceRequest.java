package com.sap.smp.client.supportability;

import java.util.Map;

/**
 * Traces an HTTP request / response roundtrip (as an HTTP request represents the connection).
 *
 */
public interface E2ETraceRequest {
    /**
     * Marks this request and all its related objects as completed.
     */
    void endRequest();

    /**
     * Duration of the HTTP-roundtrip provided in ms.
     * @param duration The duration in milliseconds.
     */
    void setDuration(long duration);

    /**
     * The passport HTTP header.
     * @return String representation of the passport header.
     */
    String getPassportHttpHeader();

    /**
     * The correlation ID HTTP header.
     * @return String representation of the correlation ID header.
     */
    String getCorrelationIDHttpHeader();

    /**
     * @param requestLineValue String representation of the request line.
     */
    void setRequestLine(String requestLineValue);

    /**
     * Start of the request send operation.
     */
    void markSending();

    /**
     *
     * @param byteCountSent Number of bytes sent.
     */
    void setByteCountSent(long byteCountSent);

    /**
     * End of the request send operation.
     */
    void markSent();

    /**
     * @param returnCode Return code of the HTTP request as string.
     */
    void setReturnCode(String returnCode);

    /**
     * Start of the response receive operation.
     */
    void markReceiving();

    /**
     * @param byteCountReceived Number of bytes received.
     */
    void setByteCountReceived(long byteCountReceived);

    /**
     * End of the response receive operation.
     */
    void markReceived();

    /**
     * @param requestHeadersValue String representation of the request headers.
     */
    void setRequestHeaders(String requestHeadersValue);

    /**
     * @param requestHeaders All HTTP request headers as a map.
     */
    void setRequestHeaders(Map<String, String> requestHeaders);

    /**
     * @param responseHeadersValue String representation of the response headers.
     */
    void setResponseHeaders(String responseHeadersValue);

    /**
     * @param responseHeaders All HTTP response headers as a map.
     */
    void setResponseHeaders(Map<String, String> responseHeaders);

    /**
     * @return Current status of this request.
     */
    RequestStatus getStatus();

    /**
     * @return String representation of current transaction ID.
     */
    String getTransactionID();

    /**
     * @return Additional current trace information.
     * @see TraceInfo
     */
    TraceInfo getTraceInfo();

    /**
     * The request status, used during request start and end.
     */
    public enum RequestStatus { Started, Ended }
}
