package com.sap.smp.client.supportability;

import java.util.EnumSet;

/**
 * Client logger that can be used for direct logging and also provides
 * convenience methods to log throwables. The logger is configured with a ID that
 * uniquely identifies it within an application and a set of log destinations for which
 * the log entries should be recorded; each of its logging methods receives a log level parameter.
 * Only log entries with a level higher or equal than the configured one are written.
 */
public interface ClientLogger {

    /**
     * Determines whether the given {@link ClientLogDestination} is set.
     * @return <code>true</code> if the given {@link ClientLogDestination} is set for this logger, <code>false</code> - if not
     */
    boolean isDestinationSet(ClientLogDestination destination);

    /**
     * Getter for the set of {@link ClientLogDestination}s.
     *
     * @return the set of {@link ClientLogDestination}s
     */
    EnumSet<ClientLogDestination> getLogDestinations();

    /**
     * returns the current {@link ClientLogLevel}.
     * @return The ClientLogLevel.
     */
    ClientLogLevel getLogLevel();

    /**
     * Log a message with an {@link ClientLogLevel#INFO} log level.
     *
     * @param message The message to log.
     */
    void logInfo(String message);

    /**
     * Log a message with an {@link ClientLogLevel#INFO} log level.
     *
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logInfo(String message, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#INFO} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logInfo(String message, Throwable throwable, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#INFO} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     */
    void logInfo(String message, Throwable throwable);

    /**
     * Log a message with an {@link ClientLogLevel#WARNING} log level.
     *
     * @param message The message to log.
     */
    void logWarning(String message);

    /**
     * Log a message with an {@link ClientLogLevel#WARNING} log level.
     *
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logWarning(String message, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#WARNING} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     */
    void logWarning(String message, Throwable throwable);

    /**
     * Log a message with an {@link ClientLogLevel#WARNING} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logWarning(String message, Throwable throwable, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#ERROR} log level.
     *
     * @param message The message to log.
     */
    void logError(String message);

    /**
     * Log a message with an {@link ClientLogLevel#ERROR} log level.
     *
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logError(String message, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#ERROR} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log
     */
    void logError(String message, Throwable throwable);

    /**
     * Log a message with an {@link ClientLogLevel#ERROR} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logError(String message, Throwable throwable, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#FATAL} log level.
     *
     * @param message The message to log.
     */
    void logFatal(String message);

    /**
     * Log a message with an {@link ClientLogLevel#FATAL} log level.
     *
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logFatal(String message, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#FATAL} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     */
    void logFatal(String message, Throwable throwable);

    /**
     * Log a message with an {@link ClientLogLevel#FATAL} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logFatal(String message, Throwable throwable, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#DEBUG} log level.
     *
     * @param message The message to log.
     */
    void logDebug(String message);

    /**
     * Log a message with an {@link ClientLogLevel#DEBUG} log level.
     *
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logDebug(String message, TraceInfo traceInfo);

    /**
     * Log a message with an {@link ClientLogLevel#DEBUG} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     */
    void logDebug(String message, Throwable throwable);

    /**
     * Log a message with an {@link ClientLogLevel#DEBUG} log level.
     *
     * @param message   The message to log.
     * @param throwable The throwable to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void logDebug(String message, Throwable throwable, TraceInfo traceInfo);

    /**
     * Generic log.
     *
     * @param level   The log level.
     * @param message The message to log.
     */
    void log(ClientLogLevel level, String message);

    /**
     * Generic log.
     *
     * @param level     The log level.
     * @param message   The message to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void log(ClientLogLevel level, String message, TraceInfo traceInfo);

    /**
     * Generic log.
     *
     * @param level     The log level.
     * @param message   The message to log.
     * @param throwable The throwable to log.
     */
    void log(ClientLogLevel level, String message, Throwable throwable);

    /**
     * Generic log.
     *
     * @param level     The log level.
     * @param message   The message to log.
     * @param throwable The throwable to log.
     * @param traceInfo Metadata that may be attached to the logger message.
     */
    void log(ClientLogLevel level, String message, Throwable throwable, TraceInfo traceInfo);

}
