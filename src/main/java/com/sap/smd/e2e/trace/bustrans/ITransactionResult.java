package com.sap.smd.e2e.trace.bustrans;

import com.sap.smd.e2e.trace.passport.IGuid;

/**
 * Transaction result interface -- used to store/retrieve specific attributes
 * of a captured transaction
 */
public interface ITransactionResult {

    /**
     * Method is use to set the scriptname
     * 
     * @param scriptName
     */
    void setBusTransName( String scriptName );

    /**
     * Method use to set the scriptid
     * 
     * @param scriptId
     */
    void setBusTransId( IGuid scriptId );

    /**
     * Getter for txId
     * 
     * @return txId as IGuid
     */
    IGuid getBusTransId();

    /**
     * Getter for scriptname
     * 
     * @return scriptname as String
     */
    String getBusTransName();

    /**
     * Getter for the start timestamp
     * 
     * @return start timestamp
     */
    long getStartTimestamp();

    /**
     * Set the starttimestamp of whole transaction
     * 
     * @param startTimestamp
     */
    void setStartTimestamp( final long startTimestamp );

    /**
     * Gets the trace flag
     * 
     * @return trcFlag
     */
    public int getTrcFlag();

    /**
     * Sets the trace flag
     * 
     * @param trcFlag
     */
    public void setTrcFlag( final int trcFlag );

    /**
     * @return the traceFlag
     */
    public int getTraceFlag();

    /**
     * @return the transaction process time
     */
    long getTransactionResponseTime();

    /**
     * @return ip or hostname of client
     */
    String getClientHost();

}
