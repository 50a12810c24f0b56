package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.bustrans.impl.TransactionStepResult;

/**
 * Message result interface -- used to store/retrieve specific attributes
 * of a captured message
 */
public interface IMessageResult {

    /**
     * Adds a clientTrace to the MessageData
     * 
     * @param clientTrace
     * @param contentType
     * @param format
     */
    void addClientTrace(String clientTrace, String contentType, String format);

    /**
     * gets current client trace from the MessageData; this serves as a getter to pass it to the
     * bussTransXMLWriter.
     * 
     * @return null or client trace
     */
    String getClientTrace();

    /**
     * Value written as the content-type attribute of the message ClientTrace element; null leaves
     * the attribute out.
     */
    String getClientTraceContentType();

    /**
     * Value written as the format attribute of the message ClientTrace element; null leaves the
     * attribute out.
     */
    String getClientTraceFormat();

    /**
     * Get additionalInfo field
     * 
     * @return the additionalInfo Field
     */
    String getAdditionalInfo();

    /**
     * Gets the received bytes
     * 
     * @return received Bytes
     */
    public long getRecBytes();

    /**
     * Gets the start timestamp of this Request
     * 
     * @return start timestamp
     */
    public long getStartAll();

    /**
     * Gets the dsr guid
     * 
     * @return dsr guid as String
     */
    public String getDsrGuid();

    /**
     * Gets the MessageData index
     * 
     * @return index
     */
    public int getIndex();

    /**
     * Gets the MessageData name
     * 
     * @return name
     */
    public String getName();

    /**
     * Written as the protocol attribute of the Message element.
     */
    public String getProtocolForBusTransXml();
    
    /**
     * Epoch milliseconds; 0 means not recorded, and the writer then leaves out the firstByteSent
     * element.
     */
    public long getFirstByteSent();

    /**
     * Epoch milliseconds; 0 means not recorded and the lastByteSent element is left out.
     */
    public long getLastByteSent();

    /**
     * Epoch milliseconds; 0 means not recorded and the firstByteReceived element is left out.
     */
    public long getFirstByteRcvd();

    /**
     * Epoch milliseconds; 0 means not recorded and the lastByteReceived element is left out.
     */
    public long getLastByteRcvd();

    /**
     * Gets the path to the respFile containing the response body
     * 
     * @return path to respFile
     */
    public String getResponseFileName();

    /**
     * Gets the request header for this message cycle
     * 
     * @return request header
     */
    public String getRequestHeader();

    /**
     * Gets the response header for this message cycle
     * 
     * @return response header
     */
    public String getResponseHeader();

    /**
     * Gets the response body for this message cycle
     * 
     * @return response body
     */
    public String getResponseBody();

    /**
     * Gets the messageData response code
     * 
     * @return response code
     */
    public int getResponseCode();

    /**
     * Gets the request line for this message cycle
     * 
     * @return request line
     */
    public String getRequestLine();

    /**
     * Gets the sent bytes
     * 
     * @return sent bytes
     */
    public long getSentBytes();

    /**
     * Getter for duration
     * 
     * @return duration
     */
    public long getDuration();

    /**
     * Getter for url
     * 
     * @return url
     */
    public String getUrl();

    /**
     * Getter for transactionStepResult
     * 
     * @return transaction step result
     */
    public TransactionStepResult getStepResult();

}
