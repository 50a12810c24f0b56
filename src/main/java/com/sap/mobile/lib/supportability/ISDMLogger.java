package com.sap.mobile.lib.supportability;

/**
 * 
 * Interface for all Supportability Loggers.
 * 
 */
@Deprecated
public interface ISDMLogger {

	/**
	 * Priorities rise with severity; a logger keeps an entry only when its level is at or below
	 * the entry's priority.
	 */
	public static final int PERFORMANCE = 1;
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	/**
	 * FATAL is the highest value, so a level above 8 keeps nothing.
	 */
	public static final int FATAL = 8;

	/**
	 * Returns whether it can log or not.
	 * 
	 * @return {@code true} if it can log, {@code false} means it cannot!
	 */
	public boolean canLog();

	/**
	 * Log a debug message.
	 * 
	 * @param tag
	 *            The tag of the log.
	 * @param msg
	 *            The message of the log.
	 */
	public void d(String tag, String msg);

	/**
	 * Log a debug message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void d(String tag, String msg, Throwable tr);

	/**
	 * Log a debug message with an associated stack location.
	 * 
	 * @param tag
	 *            The tag of the log.
	 * @param msg
	 *            The message of the log.
	 * @param location
	 *            The stack location.
	 */
	public void d(String tag, String msg, String location);

	/**
	 * Log a debug message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void d(String tag, String msg, Throwable tr, String location);

	/**
	 * Log an info message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void i(String tag, String msg);

	/**
	 * Log an info message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void i(String tag, String msg, Throwable tr);

	/**
	 * Log an info message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void i(String tag, String msg, String location);

	/**
	 * Log an info message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void i(String tag, String msg, Throwable tr, String location);

	/**
	 * Set the log level of this logger
	 * 
	 * @param level
	 */
	public void setLogLevel(int level);

	/**
	 * Get the log level of this logger
	 * 
	 * @return the log level of this logger
	 */
	public int getLogLevel();

	/**
	 * Log an Error message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void e(String tag, String msg);

	/**
	 * Log an Error message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void e(String tag, String msg, Throwable tr);

	/**
	 * Log an Error message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void e(String tag, String msg, String location);

	/**
	 * Log an Error message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void e(String tag, String msg, Throwable tr, String location);

	/**
	 * Log a warn message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void w(String tag, String msg);

	/**
	 * Log a warn message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void w(String tag, String msg, Throwable tr);

	/**
	 * Log a warn message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void w(String tag, String msg, String location);

	/**
	 * Log a warn message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void w(String tag, String msg, Throwable tr, String location);

	/**
	 * Log a warn message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param tr
	 */
	public void w(String tag, Throwable tr);

	/**
	 * Log a warn message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param tr
	 * @param location
	 */
	public void w(String tag, Throwable tr, String location);

	/**
	 * Log a verbose message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void v(String tag, String msg);

	/**
	 * Log a verbose message with an associated {@link Throwable}.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void v(String tag, String msg, Throwable tr);

	/**
	 * Log a verbose message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void v(String tag, String msg, String location);

	/**
	 * Log a verbose message with an associated {@link Throwable} and a stack
	 * location.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void v(String tag, String msg, Throwable tr, String location);

	/**
	 * Log a performance message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void p(String tag, String msg);

	/**
	 * Log a performance message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void p(String tag, String msg, String location);

	/**
	 * Log a WTF message with an associated stack location.
	 * 
	 * @param tag
	 * @param msg
	 * @param location
	 */
	public void wtf(String tag, String msg, String location);

	/**
	 * Log a WTF exception. <code>WTF</code> stands for <code>What a Terrible Failure</code>
	 * 
	 * @param tag
	 * @param tr
	 * @param location
	 */
	public void wtf(String tag, Throwable tr, String location);

	/**
	 * Log a WTF exception with an associated message and a stack location.<br>
	 * Check {@link #wtf(String, Throwable, String)} for more info.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 * @param location
	 */
	public void wtf(String tag, String msg, Throwable tr, String location);

	/**
	 * Log a WTF exception with an associated message. <br>
	 * Check {@link #wtf(String, Throwable, String)} for more info.
	 * 
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public void wtf(String tag, String msg, Throwable tr);

	/**
	 * Log a WTF exception. <br>
	 * Check {@link #wtf(String, Throwable, String)} for more info.
	 * 
	 * @param tag
	 * @param os
	 */
	public void wtf(String tag, Throwable os);

	/**
	 * Log a WTF message.<br>
	 * Check {@link #wtf(String, Throwable, String)} for more info.
	 * 
	 * @param tag
	 * @param msg
	 */
	public void wtf(String tag, String msg);

	/**
	 * Sets the data shown in the header of the log.
	 */
	public void setHeaderData(String x, String y, String z, String t, String u,
			String v, String w, String s, String r);

	/**
	 * Sets whether the caller's location is logged when none is given.
	 * 
	 * @param logFullLocation
	 */
	public void logFullLocation(boolean logFullLocation);

	/**
	 * 
	 * @return whether the caller's location is logged when none is given
	 */
	public boolean logsFullLocation();
}
