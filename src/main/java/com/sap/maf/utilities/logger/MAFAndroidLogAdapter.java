/*
 * Forwards each logging call straight to android.util.Log, keeping no copy of the messages. The
 * only state is logLevel: each leveled method writes only when logLevel is at or below that
 * method's level constant. Location overloads put "[location]" in front of the message. Because
 * nothing is stored, the query methods return null, write throws, and the housekeeping calls do
 * nothing.
 */
package com.sap.maf.utilities.logger;

import android.util.Log;

import java.io.Writer;
import java.util.Vector;

@Deprecated
public class MAFAndroidLogAdapter implements IMAFLogger {

	/**
	 * Never set in a constructor, so it starts at 0. That is below every level constant, so until
	 * setLogLevel is called every gated call is written.
	 */
	private int logLevel;

	/**
	 * Put in front of the message with no separator: msg "load 12ms" is written as
	 * "[PERFORMANCE]load 12ms".
	 */
	private static final String PERFORMANCE_PREXIX = "[PERFORMANCE]";

	@Override
	public boolean canLog() {
		// Returns true whatever the level or any other state.
		return true;
	}

	@Override
	public void setLogLevel(int level) {
		// No range check. A value above ASSERT (7), such as 8, silences every gated method, but
		// log(...) still writes because it never reads this field.
		logLevel = level;

	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void p(String tag, String msg) {
		// Gated at VERBOSE (2), not PERFORMANCE (1), and written at debug priority. Levels 0 to 2
		// write performance lines; 3 and above drop them.
		if (logLevel <= VERBOSE) {
			Log.d(tag, PERFORMANCE_PREXIX + msg);
		}
	}

	@Override
	public void p(String tag, String msg, String location) {
		if (logLevel <= VERBOSE) {
			// Prefixes are stacked: location "Sync" and msg "12ms" give "[PERFORMANCE][Sync]12ms".
			Log.d(tag, PERFORMANCE_PREXIX + "[" + location + "]" + msg);
		}
	}

	@Override
	public void d(String tag, String msg) {
		if (logLevel <= DEBUG) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void d(String tag, String msg, String location) {
		if (logLevel <= DEBUG) {
			// Location "Sync" and msg "done" give "[Sync]done"; a null location becomes
			// "[null]done" through string concatenation.
			Log.d(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void d(String tag, String msg, Throwable tr) {
		if (logLevel <= DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	@Override
	public void d(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= DEBUG) {
			Log.d(tag, "[" + location + "]" + msg, tr);
		}
	}

	@Override
	public void e(String tag, String msg) {
		if (logLevel <= ERROR) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void e(String tag, String msg, String location) {
		if (logLevel <= ERROR) {
			Log.e(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void e(String tag, String msg, Throwable tr) {
		if (logLevel <= ERROR) {
			Log.e(tag, msg, tr);

		}
	}

	@Override
	public void e(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= ERROR) {
			Log.e(tag, "[" + location + "]" + msg, tr);

		}
	}

	@Override
	public void i(String tag, String msg) {
		if (logLevel <= INFO) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void i(String tag, String msg, String location) {
		if (logLevel <= INFO) {
			Log.i(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void i(String tag, String msg, Throwable tr) {
		if (logLevel <= INFO) {
			Log.i(tag, msg, tr);
		}
	}

	@Override
	public void i(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= INFO) {
			Log.i(tag, "[" + location + "]" + msg, tr);
		}
	}

	@Override
	public void v(String tag, String msg) {
		if (logLevel <= VERBOSE) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void v(String tag, String msg, String location) {
		if (logLevel <= VERBOSE) {
			Log.v(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void v(String tag, String msg, Throwable tr) {
		if (logLevel <= VERBOSE) {
			Log.v(tag, msg, tr);
		}

	}

	@Override
	public void v(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= VERBOSE) {
			Log.v(tag, "[" + location + "]" + msg, tr);
		}
	}

	@Override
	public void w(String tag, Throwable tr) {
		if (logLevel <= WARN) {
			Log.w(tag, tr);
		}

	}

	@Override
	public void w(String tag, Throwable tr, String location) {
		if (logLevel <= WARN) {
			// There is no message text here, so the written text is only "[location]", followed by
			// the throwable.
			Log.w(tag, "[" + location + "]", tr);
		}
	}

	@Override
	public void w(String tag, String msg, Throwable tr) {
		if (logLevel <= WARN) {
			Log.w(tag, msg, tr);
		}
	}

	@Override
	public void w(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= WARN) {
			Log.w(tag, "[" + location + "]" + msg, tr);
		}
	}

	@Override
	public void w(String tag, String msg) {
		if (logLevel <= WARN) {
			Log.w(tag, msg);
		}

	}

	@Override
	public void w(String tag, String msg, String location) {
		if (logLevel <= WARN) {
			Log.w(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void wtf(String tag, Throwable tr) {
		// ASSERT is 7, the highest gate, so wtf output is dropped only when logLevel is 8 or more.
		if (logLevel <= ASSERT) {
			Log.wtf(tag, tr);
		}

	}

	@Override
	public void wtf(String tag, Throwable tr, String location) {
		if (logLevel <= ASSERT) {
			Log.wtf(tag, "[" + location + "]", tr);
		}
	}

	@Override
	public void wtf(String tag, String msg) {
		if (logLevel <= ASSERT) {
			Log.wtf(tag, msg);
		}
	}

	@Override
	public void wtf(String tag, String msg, String location) {
		if (logLevel <= ASSERT) {
			Log.wtf(tag, "[" + location + "]" + msg);
		}
	}

	@Override
	public void wtf(String tag, String msg, Throwable tr) {
		if (logLevel <= ASSERT) {
			Log.wtf(tag, msg, tr);
		}

	}

	@Override
	public void wtf(String tag, String msg, Throwable tr, String location) {
		if (logLevel <= ASSERT) {
			Log.wtf(tag, "[" + location + "]" + msg, tr);
		}
	}

	@Override
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timezone, String language, String baseUrl) {
		// Nothing is kept. When logLevel is DEBUG (3) or lower, the values are written as nine
		// debug lines under the tag "HEADER DATA"; otherwise they are discarded.
		if (logLevel <= DEBUG) {
			Log.d("HEADER DATA", "osVersion = " + osVersion);
			Log.d("HEADER DATA", "appName = " + appName);
			Log.d("HEADER DATA", "appVersion = " + appVersion);
			Log.d("HEADER DATA", "thirdParty = " + thirdParty);
			Log.d("HEADER DATA", "hwVersion = " + hwVersion);
			Log.d("HEADER DATA", "user = " + user);
			Log.d("HEADER DATA", "timeZone = " + timezone);
			Log.d("HEADER DATA", "language = " + language);
			Log.d("HEADER DATA", "baseUrl = " + baseUrl);
		}
	}

	@Override
	public boolean logsFullLocation() {
		// Always false; logFullLocation ignores its argument, so this never changes.
		return false;
	}

	@Override
	public void logFullLocation(boolean logFullLocation) {

	}

	@Override
	public void log(int priority, String tag, String msg, Throwable tr, String location) {
		// Ignores logLevel and always writes. INFO, WARN, ERROR and ASSERT map to their Log
		// methods; every other value, including VERBOSE, PERFORMANCE and FATAL, falls through to
		// Log.d. For example, priority 8 is written at debug.
		switch (priority) {
		case INFO:
			Log.i(tag, "[" + location + "]" + msg, tr);
			break;
		case WARN:
			Log.w(tag, "[" + location + "]" + msg, tr);
			break;
		case ERROR:
			Log.e(tag, "[" + location + "]" + msg, tr);
			break;
		case ASSERT:
			Log.wtf(tag, "[" + location + "]" + msg, tr);
			break;
		case DEBUG:
		default:
			Log.d(tag, "[" + location + "]" + msg, tr);
			break;
		}
	}

	@Override
	public void cleanUp(int tsCutOff) {

	}

	@Override
	public void terminate() {

	}

	@Override
	public boolean logsToAndroid() {
		// Android logger always logs to Android Device Log.
		return true;
	}

	@Override
	public void logToAndroid(boolean doIt) {
		// Android logger always logs to Android Device Log, this is not
		// configurable
		if (!doIt) {
			// Passing true does nothing; only false reaches this throw, and the message names the
			// runtime class.
			throw new IllegalArgumentException("This value is not changeable for " + getClass().getSimpleName());
		}
	}

	@Override
	public Vector<?> getLogElements(int logLevel) {
		// These queries return null rather than an empty Vector, so callers, including the
		// MAFLogger pass-throughs, must null-check the result.
		return null;
	}

	@Override
	public Vector<?> getLogElementsByTag(String aTag) {
		return null;
	}

	@Override
	public Vector<?> getLogElementsByTimeStamp(long startTime, long endTime) {
		return null;
	}

	@Override
	public Vector<?> getLogElementsByPID(long aPID) {
		return null;
	}

	@Override
	public Vector<?> getLogElementsByCorrelationId(String correlationId) {
		return null;
	}

	@Override
	public void write(Writer writer) {
		// Always throws. MAFLogger.write catches this and reports it as a debug line.
		throw new UnsupportedOperationException("This method is not supported for " + getClass().getSimpleName());
	}

	@Override
	public void enableNonCriticalLogging() {
		
	}

	@Override
	public void disableNonCriticalLogging() {
		
	}

	@Override
	public boolean isNonCriticalLoggingEnabled() {
		// Always false; the enable and disable calls above change nothing.
		return false;
	}
}
