package com.sap.smd.e2e.trace.bustrans;

import java.util.Map;

/**
 * Holds the response that were captured in a specific cycle
 */
public interface IResponse {

    /**
     * Gets the received bytes
     * 
     * @return value of receivedBytes
     */
    long getReceivedBytes();

    /**
     * Sets the received bytes
     * 
     * @param receivedBytes
     */
    void setReceivedBytes( long receivedBytes );

    /**
     * Sets the responseCode for this message cycle
     * 
     * @param code
     */
    void setResponseCode( final int code );

    /**
     * Gets the response code for this message cycle
     */
    int getResponseCode();

    /**
     * Sets the header for this response
     */
    void setHeaders( final String headers );

    /**
     * Sets the header for this response
     */
    void setHeaders( final Map<String, String> headers );

    /**
     * Gets the headers of this response
     * 
     * @return value of headers
     */
    String getHeaders();

    /**
     * Sets the content for this response
     */
    void setContent( final String content );

    /**
     * Gets the content of this response
     * 
     * @return value of content
     */
    String getContent();

}
