package com.sap.smd.e2e.trace.bustrans;

/**
 * Interface used to encapsulate steplevel components required by the BussTrans XML writer
 * 
 */

public interface ITransactionStepResult {

    /**
     * Request type value for HTTP steps, written as the reqType attribute of a TransactionStep.
     */
    static final String REQUEST_TYPE_HTTP = "http";

    /**
     * Returns the name of the transactionstep
     * 
     * @return the name of the transactionstep
     */
    public String getName();

    /**
     * Returns the transactionstepid
     * 
     * @return the transactionstepid as String
     */
    public String getTransactionStepId();

    /**
     * Returns the timestamp of when this step was initially called
     * 
     * @return the timestamp of when this step was initially called as long
     */
    public long getStartTime();

    /**
     * @return the transactionStepIndex
     */
    public int getIndex();

    /**
     * Returns the trace flag as String
     * 
     * @return the traceFlag as String
     */
    public String getTraceFlagAsString();

    /**
     * @return the traceFlag
     */
    public int getTraceFlag();

    /**
     * Gets the bytes send by this step
     * 
     * @return bytes send
     */
    public long getBytesSend();

    /**
     * Gets the bytes received by this step
     * 
     * @return bytes received
     */
    public long getBytesReceived();

    /**
     * Gets the readTime of this step
     * 
     * @return readTime
     */
    public long getReadTime();

    /**
     * Gets the duration of this step
     * 
     * @return duration
     */
    public long getDuration();

    /**
     * @return get requestType of used protocol
     */
    public String getRequestType();

    /**
     * @return get the parent transaction
     */
    public ITransactionResult getTransactionResult();

}
