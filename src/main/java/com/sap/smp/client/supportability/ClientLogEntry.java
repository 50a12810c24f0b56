package com.sap.smp.client.supportability;

import java.util.Date;
import java.util.TimeZone;

/**
 * Interface representing a client log entry.
 */
public interface ClientLogEntry {
    /**
     * SMP application connection ID.
     * @return the application connection id for the entry
     */
    String getApplication();

    /**
     * SMP correlation ID.
     * @return the correlation id for the entry
     */
    String getCorrelationId();

    /**
     * DC component of the entry.
     */
    String getDCComponent();

    /**
     * Timestamp of the entry.
     * @return timestamp
     */
    Date getDate();

    /**
     * Throwable included in the log entry.
     * @return The throwable included in the log entry, or null if no throwable was associated with this log entry
     */
    Throwable getException();

    /**
     * GUID of the entry.
     */
    String getGUID();

    /**
     * Source code location as string.
     */
    String getLocation();

    /**
     * Log level for the entry.
     */
    ClientLogLevel getLogLevel();

    /**
     * Log message.
     */
    String getMessage();

    /**
     * Message code of the entry.
     */
    int getMessageCode();

    /**
     * Message type of the entry.
     */
    MessageType getMessageType();

    /**
     * Root context ID of the entry.
     */
    String getRootContextId();

    /**
     * Name of the logger that generated the entry.
     */
    String getSourceName();

    /**
     * Gets the {@link TimeZone} in which the log entry was generated.
     */
    TimeZone getTimeZone();

    /**
     * Transaction ID for the entry.
     */
    String getTransactionId();

    /**
     * User of the entry.
     */
    String getUser();

    /**
     * Type of a log message.
     */
    public enum MessageType { PLAIN, JAVA }
}
