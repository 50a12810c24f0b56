package com.sap.maf.utilities.logger;

import android.util.Log;

import com.sap.smp.client.version.maflogger.ComponentVersion;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * <p>
 * MAF Logging class.
 * </p>
 * 
 * <p>
 * This is an utility for logging. The implementation used is best defined on <br>
 * Application startup to avoid the loss of early logs.<br>
 * It is also possible to hide the used implementation and just log.
 * </p>
 * 
 */
@Deprecated
public final class MAFLogger {

	static {
		// Runs once when the class is loaded, writing the component version straight to the
		// Android log before any logger is chosen.
		Log.i("com.sap.maf.utilities.logger", ComponentVersion.getAllInfo());
	}
	
	/** Current logger implementation */
	private static IMAFLogger logger = null;
	/**
	 * Refreshed on every setLogger call and printed by logMafVersion.
	 */
	private static String mafBuildVersion = null;

	private static final String MAF_LOGGER_TAG = "MAFLogger";

	/**
	 * Sets the logger implementation to use.
	 * 
	 * @param loggerImpl
	 *            <code>IMAFLogger</code> implementation. If it is null, the default implementation will be used.
	 * 
	 */

	public static void setLogger(IMAFLogger loggerImpl) {
		// A null argument does not stay null. logMafVersion below calls i(), which calls
		// getLogger(), and that installs a default logger right away.
		logger = loggerImpl;
		// Logging the version through the new logger puts it at the start of that logger's output.
		mafBuildVersion = ComponentVersion.getVersion();
		logMafVersion();
	}

	/**
	 * Retrieves a MAF logger instance
	 * 
	 * @return the current logger, a default one if none is set
	 */
	public static IMAFLogger getLogger() {
		// There is no synchronization. Threads making the first call at the same time can each
		// build an adapter, and the last assignment wins.
		if (logger == null) {
			try {
				// The SDM-backed adapter is preferred. Its constructor throws the exception below
				// when it cannot be used, and the Android-only adapter is the fallback.
				setLogger(new MAFSDMLoggerAdapter());
			} catch (MAFLoggerImplementationNotFoundException e) {
				setLogger(new MAFAndroidLogAdapter());
			}
		}

		return logger;
	}

	/**
	 * Sets the header.
	 * 
	 * @param osVersion
	 *            the OS version
	 * @param appName
	 *            the application name
	 * @param appVersion
	 *            the application version
	 * @param thirdParty
	 *            the third party
	 * @param hwVersion
	 *            the HW version
	 * @param user
	 *            the user
	 * @param timeZone
	 *            the time zone
	 * @param language
	 *            the language
	 * @param baseURL
	 *            the base URL
	 */
	public static void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timeZone, String language, String baseURL) {
		getLogger().setHeaderData(osVersion, appName, appVersion, thirdParty, hwVersion, user, timeZone, language, baseURL);
	}

	/**
	 * Sets the log level.
	 * 
	 * @param level
	 *            the log level
	 */
	public static void setLogLevel(int level) {
		getLogger().setLogLevel(level);
	}

	/**
	 * Gets the log level.
	 * 
	 * @return the log level
	 */
	public static int getLogLevel() {
		return getLogger().getLogLevel();
	}
	
	/**
	 * Passes through unchanged. Whether the level filter applies depends on the implementation;
	 * MAFAndroidLogAdapter skips it here.
	 */
	public static void log(int priority, String tag, String msg, Throwable tr, String location) {
		getLogger().log(priority, tag, msg, tr, location);
	}
		
	/**
	 * D (debug) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		getLogger().d(tag, msg);
	}

	/**
	 * D log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void d(String tag, String msg, Throwable tr) {
		getLogger().d(tag, msg, tr);
	}

	/**
	 * D log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void d(String tag, String msg, String location) {
		getLogger().d(tag, msg, location);

	}

	/**
	 * D (debug) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void d(String tag, String msg, Throwable tr, String location) {
		getLogger().d(tag, msg, tr, location);
	}

	/**
	 * E (error) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		getLogger().e(tag, msg);
	}

	/**
	 * E(error) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		getLogger().e(tag, msg, tr);
	}

	/**
	 * E (error) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void e(String tag, String msg, String location) {
		getLogger().e(tag, msg, location);

	}

	/**
	 * E (error) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void e(String tag, String msg, Throwable tr, String location) {
		getLogger().e(tag, msg, tr, location);
	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param tr
	 */
	public static void w(String tag, Throwable tr) {
		getLogger().w(tag, tr);
	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void w(String tag, String msg, Throwable tr) {
		getLogger().w(tag, msg, tr);
	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void w(String tag, String msg) {
		getLogger().w(tag, msg);
	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param tr
	 * @param location
	 */
	public static void w(String tag, Throwable tr, String location) {
		getLogger().w(tag, tr, location);
	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void w(String tag, String msg, String location) {
		getLogger().w(tag, msg, location);

	}

	/**
	 * W (warning) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void w(String tag, String msg, Throwable tr, String location) {
		getLogger().w(tag, msg, tr, location);
	}

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		getLogger().i(tag, msg);
	}

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void i(String tag, String msg, Throwable tr) {
		getLogger().i(tag, msg, tr);
	}

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void i(String tag, String msg, String location) {
		getLogger().i(tag, msg, location);

	}

	/**
	 * I (info) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void i(String tag, String msg, Throwable tr, String location) {
		getLogger().i(tag, msg, tr, location);
	}

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		getLogger().v(tag, msg);
	}

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void v(String tag, String msg, Throwable tr) {
		getLogger().v(tag, msg, tr);
	}

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void v(String tag, String msg, String location) {
		getLogger().v(tag, msg, location);

	}

	/**
	 * V (verbose) log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void v(String tag, String msg, Throwable tr, String location) {
		getLogger().v(tag, msg, tr, location);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param tr
	 */
	public static void wtf(String tag, Throwable tr) {
		getLogger().wtf(tag, tr);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void wtf(String tag, String msg) {
		getLogger().wtf(tag, msg);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void wtf(String tag, String msg, Throwable tr) {
		getLogger().wtf(tag, msg, tr);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param tr
	 * @param location
	 */
	public static void wtf(String tag, Throwable tr, String location) {
		getLogger().wtf(tag, tr, location);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void wtf(String tag, String msg, String location) {
		getLogger().wtf(tag, msg, location);
	}

	/**
	 * What a Terrible Failure. Report a condition that should never happen.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public static void wtf(String tag, String msg, Throwable tr, String location) {
		getLogger().wtf(tag, msg, tr, location);
	}

	/**
	 * write performance measures log message;
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void p(String tag, String msg) {
		getLogger().p(tag, msg);
	}

	/**
	 * write performance measures log message;
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public static void p(String tag, String msg, String location) {
		getLogger().p(tag, msg, location);
	}
	
	/**
	 * Removes all log-entries until timestamp tsCutOff from the logger.
	 * 
	 * @param tsCutOff
	 *            Timestamp till which the log content is removed from the logger.
	 */
	public static void cleanUp(int tsCutOff) {
		getLogger().cleanUp(tsCutOff);
	}

	/**
	 * Removes all log data from the logger.
	 */
	public static void clearLogData() {
		// Implemented as terminate() on the current logger. The logger stays installed afterwards.
		getLogger().terminate();
	}

	/**
	 * Returns the string representation of the current logger.
	 * 
	 */

	@SuppressWarnings("javadoc")
	public static String getLogFile() {
		// Returns whatever toString of the current implementation gives, not a file path, unless
		// the implementation's toString produces one.
		return getLogger().toString();
	}

	/**
	 * Returns the current status of the flag for forwarding log-data to android.util.Log
	 * 
	 * @return <code>true</code> if set to forward log-entries to Android's Log output, <code>false</code> otherwise
	 */
	public static boolean logsToAndroid() {
		return getLogger().logsToAndroid();
	}

	/**
	 * Set this to true in order to forward log entries to Android Device Log (android.util.Log).<br>
	 * 
	 * @param doIt
	 *            - if <code>true</code> forwarding is activated, <code>false</code> otherwise
	 */
	public static void logToAndroid(boolean doIt) {
		getLogger().logToAndroid(doIt);
		// The version is logged again after forwarding is switched on, so it also reaches the
		// Android log.
		if (doIt) {
			logMafVersion();
		}
	}

	/**
	 * Returns the current status of the flag defining whether the part of the logs are prefixed with the full location name or not.
	 * 
	 * @return <code>true</code> if the location prefixes are full, else <code>false</code> is returned
	 */
	public static boolean logsFullLocation() {
		return getLogger().logsFullLocation();
	}

	/**
	 * Sets the current status of the flag defining whether the part of the logs are prefixed with the full location name or not.
	 * 
	 * @param logFullLocation
	 *            if set to <code>true</code>, the part of the logs which use prefixing with the <code>location</code> parameter are prefixed with the full location name
	 */
	public static void logFullLocation(boolean logFullLocation) {
		getLogger().logFullLocation(logFullLocation);
	}

	/**
	 * Retrieves all recorded log elements with a log level above the specified level.<br>
	 * 
	 * The method returns a list of <code>ISAPLogElement</code>
	 * 
	 * @param logLevel
	 *            The requested log level
	 * 
	 * @return List of <code>ISAPLogElement</code>
	 */
	public static Vector<?> getLogElements(int logLevel) {
		return getLogger().getLogElements(logLevel);
	}

	/**
	 * Writes the log file to a Writer instance. Useful for writing logs to streams.<br>
	 * 
	 * 
	 * @param writer
	 *            Writer instance
	 */

	public static void write(BufferedWriter writer) {
		try {
			getLogger().write(writer);
			// The caller's writer is flushed but never closed; the caller keeps ownership of it.
			writer.flush();
		} catch (IOException e) {
			// Failures, including UnsupportedOperationException from loggers without storage, are
			// logged at debug level and never rethrown.
			d(MAF_LOGGER_TAG, "Exception in write() ", e);
		} catch (Exception e) {
			d(MAF_LOGGER_TAG, "Exception in write() ", e);
		}
	}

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
	public static Vector<?> getLogElementsByTag(String aTag) {
		return getLogger().getLogElementsByTag(aTag);
	}

	/**
	 * Retrieves all recorded ISAPLogElements that were recorded within the given time range.
	 * 
	 * @param startTime
	 * @param endTime
	 * 
	 * @return List of log elements that lie within the given time range
	 */
	public static Vector<?> getLogElementsByTimeStamp(long startTime, long endTime) {
		return getLogger().getLogElementsByTimeStamp(startTime, endTime);
	}

	/**
	 * Retrieves all recorded ISAPLogElements that match the given process ID.
	 * 
	 * @param aPID
	 *            - The requested log element PID
	 * 
	 * @return List of log elements that match the given PID
	 */
	public static Vector<?> getLogElementsByPID(long aPID) {
		return getLogger().getLogElementsByPID(aPID);
	}

	/**
	 * Retrieves all recorded ISAPLogElements that match the given correlation ID.
	 * 
	 * @param correlationId
	 *            the correlation ID to search for.
	 * 
	 * @return List of log elements that match the given correlation ID.
	 */
	public static Vector<?> getLogElementsByCorrelationId(String correlationId) {
		return getLogger().getLogElementsByCorrelationId(correlationId);
	}

	private static void logMafVersion() {
		// mafBuildVersion is null when ComponentVersion.getVersion() returns null.
		if (mafBuildVersion==null) {
			i(MAF_LOGGER_TAG, "Cannot determine MAFBuild version");
		}else{
			i(MAF_LOGGER_TAG, "MAFBuild version: [" + mafBuildVersion + "]");
		}
	}
	
	
	/**
	 * Returns null unless the current logger is the SDM adapter. Calling this installs a default
	 * logger if none is set.
	 */
	public static Object getSDMLoggerAsObject() {
		Object o = null;
		IMAFLogger currentLogger = getLogger();
		if (currentLogger instanceof MAFSDMLoggerAdapter) {
			MAFSDMLoggerAdapter sdmAdapter = (MAFSDMLoggerAdapter) currentLogger;
			o = sdmAdapter.getSDMLoggerAsObject();
		}
		return o;
	}

}
