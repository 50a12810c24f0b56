package com.sap.smp.client.supportability;

/**
 * This interface groups all methods needed for implementing end to end tracing
 * of client-server interactions.
 */
public interface E2ETrace {
    /**
     * Starts a new request (connection) object.
     * @return the started request
     */
    E2ETraceRequest startRequest();

    /**
     * Ends the provided trace request; calling this method ends the request and
     * all its steps.
     * @param e2ETraceRequest the request to end
     */
    @Deprecated
    void endTraceRequest(E2ETraceRequest e2ETraceRequest);

    /**
     * The current {@link E2ETraceLevel}.
     * @return The E2ETraceLevel.
     */
    E2ETraceLevel getE2ETraceLevel();
}
