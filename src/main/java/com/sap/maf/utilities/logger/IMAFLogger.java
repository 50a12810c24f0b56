package com.sap.maf.utilities.logger;

import java.io.Writer;
import java.util.Vector;

/**
 * <p>
 * Interface for a MAF Logger.
 * </p>
 * 
 * <p>
 * Implementations of this class contain the actual implementation of the logging. The MAFLogger has setter methods to set the logger implementation. <br>
 * The implementation used is best defined on Application startup to avoid the loss of early logs.
 * </p>
 * 
 */
@Deprecated
public interface IMAFLogger {
	/** Log Level 1 (dedicated for performance logs). */
	public static final int PERFORMANCE = 1;

	/** Log Level 2, threshold value from which the mobile framework can expect to log (<code>VERBOSE</code>). */
	public static final int VERBOSE = 2;

	/** Log Level 3, log this message (<code>DEBUG</code>). */
	public static final int DEBUG = 3;

	/** Log Level 4 (<code>INFO</code>). */
	public static final int INFO = 4;

	/** Log Level 5 (<code>WARNING</code>). */
	public static final int WARN = 5;

	/** Log Level 6 (<code>ERROR</code>).*/
	public static final int ERROR = 6;

	/** Log Level 7 (<code>ASSERT</code>). */
	public static final int ASSERT = 7;

	/**
	 * Highest level, one above ASSERT. Levels rise with severity, so a higher number means a more
	 * severe message. MAFAndroidLogAdapter has no FATAL branch, and its log() sends FATAL to the
	 * debug output.
	 */
	public static final int FATAL = 8;

	/**
	 * Sets the header information which is logged.
	 * 
	 * @param osVersion
	 *            the OS version
	 * @param appName
	 *            the application name
	 * @param appVersion
	 *            the application version
	 * @param thirdParty
	 *            the third party information
	 * @param hwVersion
	 *            the HW version
	 * @param user
	 *            the user name
	 * @param timezone
	 *            the timezone
	 * @param language
	 *            the language
	 * @param baseUrl
	 *            the base url
	 */
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timezone, String language, String baseUrl);

	/**
	 * Sets the current log level of the logger.
	 * 
	 * @param level
	 *            the log level
	 */
	public void setLogLevel(int level);

	/**
	 * Gets the current log level of the logger.
	 * 
	 * @return the log level
	 */
	public int getLogLevel();

	/**
	 * Shows wether the logger is able to log in its current state.
	 * 
	 * @return <code>true</code> if the logger can log in its current state, else <code>false</code>
	 */
	public boolean canLog();

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void v(String tag, String msg);

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	void v(String tag, String msg, String location);

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void v(String tag, String msg, Throwable tr);

	/**
	 * Verbose message with both a throwable and a location prefix. Implementations shown here
	 * write the location as "[location]" before the message.
	 */
	void v(String tag, String msg, Throwable tr, String location);

	/**
	 * D (debug) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void d(String tag, String msg);

	/**
	 * D (debug) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	void d(String tag, String msg, String location);

	/**
	 * D log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void d(String tag, String msg, Throwable tr);

	/**
	 * Debug message with both a throwable and a location prefix.
	 */
	void d(String tag, String msg, Throwable tr, String location);

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void i(String tag, String msg);

	/**
	 * Info message prefixed with the location.
	 */
	void i(String tag, String msg, String location);

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void i(String tag, String msg, Throwable tr);

	/**
	 * Info message with both a throwable and a location prefix.
	 */
	void i(String tag, String msg, Throwable tr, String location);

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void w(String tag, String msg);

	/**
	 * Warning message prefixed with the location.
	 */
	void w(String tag, String msg, String location);

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void w(String tag, String msg, Throwable tr);

	/**
	 * Warning message with both a throwable and a location prefix.
	 */
	void w(String tag, String msg, Throwable tr, String location);

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param tr
	 */
	void w(String tag, Throwable tr);

	/**
	 * Warning for a throwable with only a location and no message text.
	 */
	void w(String tag, Throwable tr, String location);

	/**
	 * E (error) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void e(String tag, String msg);

	/**
	 * Error message prefixed with the location.
	 */
	void e(String tag, String msg, String location);

	/**
	 * E(error) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void e(String tag, String msg, Throwable tr);

	/**
	 * Error message with both a throwable and a location prefix.
	 */
	void e(String tag, String msg, Throwable tr, String location);

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param tr
	 */
	void wtf(String tag, Throwable tr);

	/**
	 * Terrible failure for a throwable with only a location and no message text.
	 */
	void wtf(String tag, Throwable tr, String location);

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 */
	void wtf(String tag, String msg);

	/**
	 * Terrible failure message prefixed with the location.
	 */
	void wtf(String tag, String msg, String location);

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	void wtf(String tag, String msg, Throwable tr);

	/**
	 * Terrible failure with both a throwable and a location prefix.
	 */
	void wtf(String tag, String msg, Throwable tr, String location);

	/**
	 * write performance measures log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	void p(String tag, String msg);

	/**
	 * Performance message prefixed with the location.
	 */
	void p(String tag, String msg, String location);

	/**
	 * Generic entry point: priority is expected to be one of the level constants above. How
	 * unknown values are handled is up to the implementation.
	 */
	void log(int priority, String tag, String msg, Throwable tr, String location);
	/**
	 * Retrieves all recorded log elements with a log level above the specified level.<br>
	 * 
	 * The method returns a list of <code>ISAPLogElement</code>
	 * 
	 * @param logLevel
	 *            The requested log level
	 * 
	 * @return List of log elements
	 */
	public Vector<?> getLogElements(int logLevel);

	/**
	 * Retrieves all recorded ISAPLogElements that match the given tag.<br>
	 * 
	 * The method returns a list of <code>ISAPLogElement</code>
	 * 
	 * @param aTag
	 *            The requested log element tag.
	 * 
	 * @return List of log elements that match the given tag.
	 */
	public Vector<?> getLogElementsByTag(String aTag);

	/**
	 * Retrieves all recorded ISAPLogElements that were recorded within the given time range.
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return List of log elements that lie within the given time range
	 */
	public Vector<?> getLogElementsByTimeStamp(long startTime, long endTime);

	/**
	 * Retrieves all recorded ISAPLogElements that match the given process ID.
	 * 
	 * @param aPID
	 *            - The requested log element PID
	 * 
	 * @return List of log elements that match the given PID
	 */
	public Vector<?> getLogElementsByPID(long aPID);

	/**
	 * Retrieves all recorded ISAPLogElements that match the given correlation ID.
	 * 
	 * @param correlationId
	 *            - the correlation ID to search for
	 * 
	 * @return List of log elements that match the given correlation ID
	 */
	public Vector<?> getLogElementsByCorrelationId(String correlationId);

	/**
	 * Set this to true to log to Android Device Log.
	 * 
	 * AS android.util.Log.
	 * 
	 * @param doIt
	 *            - Set to true to log to Android DeviceLog.
	 */
	public void logToAndroid(boolean doIt);

	/**
	 * Returns the status of the flag for android.util.Log output.
	 * 
	 * @return <code>true</code> if set to output to Android's LOG, <code>false</code> otherwise
	 * 
	 * @see #logToAndroid(boolean)
	 */
	public boolean logsToAndroid();
	
	/**
	 * Whether location prefixes are written in full rather than shortened.
	 */
	public boolean logsFullLocation();

	/**
	 * Switches full location prefixes on or off. Implementations may ignore this.
	 */
	public void logFullLocation(boolean logFullLocation);

	/**
	 * Removes all log-entries until timestamp tsCutOff from the logger.
	 * 
	 * @param tsCutOff
	 *            Timestamp till which the log content is removed from the logger.
	 */
	public void cleanUp(int tsCutOff);

	/**
	 * Terminates the logger.
	 */
	public void terminate();

	/**
	 * Writes this log file to a provided Writer, which you can also get from the underlying file stream.<br>
	 * This makes the code independent of how you provide a writer and this removes also the MAFLogger from the developers responsibility for closing the stream.
	 * 
	 * @param writer
	 */
	void write(Writer writer);

	/**
	 * Turns on logging that is not critical. What counts as non-critical is defined by the
	 * implementation.
	 */
	void enableNonCriticalLogging();
	
	/**
	 * Turns off logging that is not critical.
	 */
	void disableNonCriticalLogging();
	
	/**
	 * Reports the non-critical logging flag. MAFAndroidLogAdapter always returns false.
	 */
	boolean isNonCriticalLoggingEnabled();
}
