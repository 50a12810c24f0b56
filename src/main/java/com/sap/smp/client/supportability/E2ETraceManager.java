package com.sap.smp.client.supportability;

import android.content.Context;

/**
 * This interface groups all methods needed for managing the end-to-end tracing
 * mechanism. It provides methods for initializing and for starting / ending
 * tracing. Uploading captured data to the server is also incorporated in this
 * API.
 */
public interface E2ETraceManager {
    /**
     * Setup/initialization needs to be performed first. It should be called before any other methods on the instance.
     * @param ctx Android application context
     */
    void init(Context ctx);

    /**
     * Starts a new trace transaction.
     *
     * @return {@link E2ETraceTransaction} object that marks the beginning of the transaction.
     */
    E2ETraceTransaction startTransaction(String name);

    /**
     * Ends the given transaction; the transaction's duration gets calculated
     * internally in this method.
     *
     * @param transaction Transaction to end.
     * @deprecated Replaced by {@link E2ETraceTransaction#endTransaction()}
     */
    @Deprecated
    void endTransaction(E2ETraceTransaction transaction);

    /**
     * Gets the current {@link E2ETraceTransaction}.
     *
     * @return The current {@link E2ETraceTransaction} as set before by {@link #startTransaction(String)}.
     */
    E2ETraceTransaction getActiveTransaction();

    /**
     * Gets the current {@link E2ETraceLevel}.
     * @return The E2ETraceLevel.
     */
    E2ETraceLevel getE2ETraceLevel();

    /**
     * Sets the value of the {@link E2ETraceLevel}.
     * @param e2eTraceLevel The value of the {@link E2ETraceLevel}.
     */
    void setE2ETraceLevel(E2ETraceLevel e2eTraceLevel);

    /**
     * Gets the active e2e-trace.
     *
     * @return The active {@link E2ETrace}.
     */
    E2ETrace getActiveTrace();

    /**
     * Gets the BTX as a string.
     *
     * @return String representation of the business transaction that gets uploaded to the server.
     * @throws E2ETraceException
     * @deprecated Use {@link E2ETraceTransaction#getBTX()} for a more specific transaction instead.
     */
    @Deprecated
    String getBTX() throws E2ETraceException;

    /**
     * Uploads the BTX to the SMP.
     *
     * @param uploader uploader to send the trace data to the server
     * @param listener listener to receive completion notifications
     * @throws E2ETraceException
     */
    void uploadBTX(final Uploader uploader, final UploadListener listener) throws E2ETraceException;
}
