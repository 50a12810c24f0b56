/*
 * Declares the logging calls of the request library without implementing them. Each single-letter
 * method takes a tag and a message, with overloads that add a Throwable, a location string or
 * both. w also accepts a Throwable with no message, and p has no Throwable form. The level and the
 * full-location switch are each set and read through a matching setter and getter pair.
 */
package com.sap.mobile.lib.supportability;

/**
 * Logger contract of the request library: the methods of {@link ISDMLogger} without the wtf
 * variants. Levels are the ISDMLogger priorities (1 PERFORMANCE ... 8 FATAL).
 */
@Deprecated
public interface ILogger {

	public boolean canLog();

	public void setLogLevel(int level);

	public int getLogLevel();

	/**
	 * Takes every header field in one call, so an implementation receives them together. The nine
	 * parameters are all strings, so swapping two of them still compiles.
	 */
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty,
			String hwVersion, String user, String timezone, String language, String baseUrl);

	public void d(String tag, String msg);

	public void d(String tag, String msg, Throwable tr);

	public void d(String tag, String msg, String location);

	public void d(String tag, String msg, Throwable tr, String location);

	public void e(String tag, String msg);

	public void e(String tag, String msg, Throwable tr);

	public void e(String tag, String msg, String location);

	public void e(String tag, String msg, Throwable tr, String location);

	public void i(String tag, String msg);

	public void i(String tag, String msg, Throwable tr);

	public void i(String tag, String msg, String location);

	public void i(String tag, String msg, Throwable tr, String location);

	public void v(String tag, String msg);

	public void v(String tag, String msg, Throwable tr);

	public void v(String tag, String msg, String location);

	public void v(String tag, String msg, Throwable tr, String location);

	public void w(String tag, String msg);

	public void w(String tag, String msg, Throwable tr);

	public void w(String tag, String msg, String location);

	public void w(String tag, String msg, Throwable tr, String location);

	public void w(String tag, Throwable tr);

	public void w(String tag, Throwable tr, String location);

	public void p(String tag, String msg);

	public void p(String tag, String msg, String location);

	public boolean logsFullLocation();

	public void logFullLocation(boolean logFullLocation);
}
