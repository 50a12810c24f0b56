package com.sap.smp.client.supportability;

import android.content.Context;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

/**
 * Manager responsible for processing and providing client logs.
 */
public interface ClientLogManager {
    /**
     * Configures the given {@link ClientLogDestination}s for all existing {@link ClientLogger}s.
     *
     * @param destinations The log destination to enable or disable for all loggers
     */
    void setLogDestination(EnumSet<ClientLogDestination> destinations);

    /**
     * Configures the given {@link ClientLogDestination}s for the given logger.
     *
     * @param destinations The log destinations to enabled or disabled.
     * @param loggerID     The loggerID to configure.
     */
    void setLogDestination(EnumSet<ClientLogDestination> destinations, String loggerID);

    /**
     * Sets the SMP root context ID. This will be used by client loggers which are configured to log to the console as
     * well as by the BTX.
     * @param rootContextID the root context ID
     */
    void setRootContextId(String rootContextID);

    /**
     * SMP correlation ID.
     *
     * @return SMP correlation ID
     */
    String getSMPCorrelationId();

    /**
     * Setup/initialization needs to be performed first. It should be called before any other methods on the instance.
     * @param ctx Android application context
     */
    void init(Context ctx);

    /**
     * Gets a {@link ClientLogger} instance, either newly created or previously created (and cached).
     * @param id The LoggerID to pass to the ClientLogger
     * @return A ClientLogger instance, either newly created or previously created (and cached).
     */
    ClientLogger getLogger(String id);

    /**
     * Sets the {@link ClientLogLevel} for all {@link ClientLogger}s.
     *
     * @param level The log level to set to all loggers
     */
    void setLogLevel(ClientLogLevel level);

    /**
     * Sets the {@link ClientLogLevel} for the given logger.
     * @param level The log level.
     * @param loggerID The logger ID to set the log level for.
     */
    void setLogLevel(ClientLogLevel level, String loggerID);

    /**
     * Deletes all locally stored client logs data, including log entries and raw data.
     *
     * @param listener listener to receive completion notifications
     */
    boolean wipeClientLogs(WipeLogListener listener);

    /**
     * Uploads locally stored client logs to the server.
     * The upload will contain any unmarked log entries or raw-data chunks
     * and can be triggered repeatedly to upload multiple log batches.
     *
     * @param uploader uploader to send the log data to the server
     * @param listener listener to receive completion notifications
     */
    void uploadClientLogs(final Uploader uploader, final UploadListener listener);

    /**
     * Retrieves all log entries recorded for the given log level (or higher) by the
     * logger with the given name.
     * @param loggerName name of the logger
     * @param level log level to return
     * @return list of log entries
     * @deprecated Replaced by {@link ClientLogManager#iterateLogEntriesForLogger(String, ClientLogLevel)}
     */
    @Deprecated
    List<ClientLogEntry> getLogEntriesForLogger( final String loggerName, ClientLogLevel level );

    /**
     * Retrieves all log entries recorded for the given log level (or higher) for
     * all loggers. This list also includes the entries for those loggers that
     * only write to the console.
     *
     * @param minimumLevel minimum log level for the entries to be returned. Only unmarked
     *                     entries will be included.
     * @return a list of {@link ClientLogEntry} elements
     * @deprecated Replaced by {@link ClientLogManager#iterateLogEntries(ClientLogLevel)}
     */
    @Deprecated
    List<ClientLogEntry> getLogEntries(ClientLogLevel minimumLevel);

    /**
     * Creates a new iterator for all log entries with the given loggerName
     * that have at least the given log level. Old log entries appear before new ones.
     *
     * This method supports clients in reading arbitrary amounts of log entries - use with caution in
     * client code, however.
     *
     * @param loggerName name of the logger
     * @param level minimal log level
     * @return iterator over the log entries
     */
    Iterator<ClientLogEntry> iterateLogEntriesForLogger(String loggerName, ClientLogLevel level);

    /**
     * Creates a new iterator for all log entries across all loggers that have at least the given log level.
     *
     * This method supports clients in reading arbitrary amounts of log entries - use with caution in
     * client code, however.
     *
     * @param level minimal log level
     * @return iterator over the log entries
     */
    Iterator<ClientLogEntry> iterateLogEntries(ClientLogLevel level);

    /**
     * Retrieves the raw client-log data as a byte array.
     * @return a byte array
     * @deprecated Replaced by {@link ClientLogManager#iterateRawLogData()}
     */
    @Deprecated
    byte[] getRawLogData();

    /**
     * Allows to iterate through the client log lines as they were logged without
     * the need to know about the storage format.
     *
     * @return iterator over the raw log lines
     */
    Iterator<String> iterateRawLogData();
}
