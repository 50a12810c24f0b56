package com.sap.smp.client.supportability;

/**
 * Traces an entire set of operations as a transaction. A transaction may have
 * several steps inside. Every step may hold one (or multiple) requests.
 *
 */
public interface E2ETraceTransaction {
    /**
     * Starts a new step in this transaction.
     *
     * @return {@link E2ETraceStep} object for the transaction step that just started.
     */
    E2ETraceStep startStep();

    /**
     * Ends the given transaction step.
     *
     * @param step {@link E2ETraceStep} to end.
     * @deprecated Replaced by {@link E2ETraceStep#endStep()}
     */
    @Deprecated
    void endStep(E2ETraceStep step);

    /**
     * This method ends the current step and indicates the end of the business-transaction (BTX).
     * All received responses must be marked as "received" before the transaction is ended.
     */
    void endTransaction();

    /**
     * @return Currently active {@link E2ETraceStep}.
     */
    E2ETraceStep getActiveStep();

    /**
     * Current status of this transaction.
     *
     * @return {@link TransactionStatus} object that marks the current status.
     */
    TransactionStatus getStatus();

    /**
     * Gets the BTX in JSON format.
     *
     * @return String representation of business transaction in json format.
     * @throws E2ETraceException
     */
    String getBTX() throws E2ETraceException;

    /**
     * Marks the transaction's status as started or ended.
     */
    public enum TransactionStatus { Started, Ended }
}
