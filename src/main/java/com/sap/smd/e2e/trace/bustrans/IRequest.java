package com.sap.smd.e2e.trace.bustrans;

import java.util.Map;

/**
 * Holds request that were captured in a specific cycle
 */
public interface IRequest {

    /**
     * Gets the number of bytes sent for this request.
     */
    long getSentBytes();

    /**
     * Sets the sent bytes
     */
    void setSentBytes( final long sentBytes );

    /**
     * Sets the headers for this request
     */
    void setHeaders( final String headers );

    /**
     * Sets the headers for this request
     */
    void setHeaders( final Map<String, String> headers );

    /**
     * Gets the headers of this request
     * 
     * @return value of headers
     */
    String getHeaders();

    /**
     * Sets the content for this request
     */
    void setContent( final String content );

    /**
     * Gets the content of this request
     * 
     * @return value of content
     */
    String getContent();

}
