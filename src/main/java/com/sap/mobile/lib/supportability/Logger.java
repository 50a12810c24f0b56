/*
 * Collects log entries in memory, filtered by a minimum level, and can mirror them to the Android
 * log, render them as text, and persist or restore them line by line. Every logging overload
 * funnels into log, which stamps the time and PID and, when asked, the caller's class, method and
 * line. It then appends the entry to the shared logData Vector and checks its size, which may
 * start a background thread that drops the oldest 200 entries. Queries, cleanUp, toString, write
 * and read lock on logData so each sees a stable list while it works. write and read must agree on
 * the eight-line record layout and on the date pattern.
 */
package com.sap.mobile.lib.supportability;

import android.text.format.Time;
import android.util.Log;

import com.sap.mobile.lib.persistence.IPersistable;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.smp.client.version.common.ComponentVersion;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

@Deprecated
public final class Logger implements ILogger, IPersistable {
	private static final String TAG = "com.sap.mobile.lib.supportability.Logger";

	public static int passportTraceLevel = 0xA89;
	public static int e2eStep = 0;

	private static final String LEVEL_VERBOSE = "VERBOSE";
	private static final String LEVEL_DEBUG = "DEBUG";
	private static final String LEVEL_INFO = "INFO";
	private static final String LEVEL_WARN = "WARN";
	private static final String LEVEL_ERROR = "ERROR";
	private static final String LEVEL_ASSERT = "ASSERT";
	private static final String LEVEL_FATAL = "FATAL";
	private static final String LEVEL_PERF = "PERF";
	private static final String BRACKET_OPEN = "(";
	private static final String BRACKET_CLOSE = ")";
	private static final String COLON = ":";
	private static final String SPACE = " ";
	/**
	 * Number of oldest entries one rotation removes; with the 10000 threshold the store falls back
	 * to roughly 9800 entries.
	 */
	private static final int LOGSIZE_ROTATE = 200;
	/**
	 * Once the store reaches 10000 entries, a rotation thread is started unless one is still pending.
	 */
	private static final int LOGSIZE_THRESHOLD = 10000;

	/**
	 * Set while a rotation thread is pending; guarded by the logData lock.
	 */
	private boolean rotating = false;

	private boolean logToAndroid = false;
	private boolean logFullLocation = true;

	/**
	 * Minimum priority kept by log; with the default ERROR (6), WARN (5) and lower calls are
	 * dropped while ASSERT and FATAL pass.
	 */
	private int mLogLevel = ISDMLogger.ERROR;

	/**
	 * Both write and read use this pattern, so persisted timestamps keep millisecond precision and
	 * parse back to the same instant in the same zone.
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	static
	{
		// Runs once when the class is loaded, before any instance exists, and reports component
		// version info to the Android log.
		android.util.Log.i(TAG, ComponentVersion.getAllInfo());
	}

	public Logger()
	{
		// make sure we use the same timezone while persisting and reading!
		mDateFormat.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * Every method that locks, iterates or reads the store goes through this Vector; the Vector's
	 * own methods are synchronized, so the synchronized blocks below use the same monitor as plain
	 * add and remove calls.
	 */
	private volatile Vector<LogEntry> logData = new Vector<LogEntry>();
	private final LogHeader header = new LogHeader();

	public Enumeration<LogEntry> getLogElements()
	{
		return logData.elements();
	}

	@Override
	public void setHeaderData(String osVersion, String appName, String appVersion, String thirdParty, String hwVersion, String user, String timezone, String language, String baseUrl)
	{
		// Each field is set only while it is still empty, so the first non-null value passed wins
		// and later calls cannot overwrite it.
		if (appName != null && header.appName.equals(""))
			header.appName = appName;
		if (appVersion != null && header.appVersion.equals(""))
			header.appVersion = appVersion;
		if (thirdParty != null && header.thirdParty.equals(""))
			header.thirdParty = thirdParty;
		if (hwVersion != null && header.hwVersion.equals(""))
			header.hwVersion = hwVersion;
		if (user != null && header.user.equals(""))
			header.user = user;
		if (timezone != null && header.timezone.equals(""))
			header.timezone = timezone;
		if (language != null && header.language.equals(""))
			header.language = language;
		if (baseUrl != null && header.baseUrl.equals(""))
			header.baseUrl = baseUrl;
	}

	@Override
	public boolean canLog()
	{
		// True while the store reference is non-null; log and cleanUp do nothing when this is
		// false.
		if (logData != null)
			return true;
		else
			return false;
	}

	@Override
	public void setLogLevel(int level)
	{
		mLogLevel = level;
	}

	@Override
	public final int getLogLevel()
	{
		return mLogLevel;
	}

	public void log(int priority, String tag, String msg, Throwable ex, String location)
	{
		// Lower numbers are less severe, so an entry is kept when its priority is at least the
		// configured level.
		if (canLog() && mLogLevel <= priority)
		{
			Vector<LogEntry> data = logData;

			if (logFullLocation && (location == null || location.equals("")))
			{
				// Append the caller's location

				StringBuffer locationPath = new StringBuffer(SPACE);
				locationPath.append(BRACKET_OPEN);

				Throwable throwable = new Throwable();
				StackTraceElement[] caller = throwable.fillInStackTrace().getStackTrace();
				// Frame 0 is log itself and frame 1 its direct caller, such as d or e; frame 2 is
				// the code that called that wrapper, so wrapped calls report the user's site. A
				// direct call to log reports one frame further up.
				StackTraceElement stackTraceElement = (caller.length > 2 ? caller[2] : caller[1]);
				// Per definition, we use
				// className:MethodName:lineNumber

				locationPath.append(stackTraceElement.getClassName());
				locationPath.append(COLON);
				locationPath.append(stackTraceElement.getMethodName());
				locationPath.append(COLON);
				locationPath.append(stackTraceElement.getLineNumber());

				locationPath.append(BRACKET_CLOSE);

				// Only need to log location, instead of add location to the
				// end of the message string.
				location = (location == null ? "" : location) + locationPath.toString();
			}

			data.add(new LogEntry(priority, tag, msg, ex, location, android.os.Process.myPid()));

			// Check number of entries in the LOG
			this.checkLogSize();

			if (logToAndroid)
			{
				switch (priority)
				{
				case ISDMLogger.PERFORMANCE:
					// There is no Log.PERF in the Android Log class.
					android.util.Log.i(tag, msg, ex);
					break;

				case ISDMLogger.VERBOSE:
					android.util.Log.v(tag, msg, ex);
					break;

				case ISDMLogger.DEBUG:
					android.util.Log.d(tag, msg, ex);
					break;

				case ISDMLogger.INFO:
					android.util.Log.i(tag, msg, ex);
					break;

				case ISDMLogger.WARN:
					android.util.Log.w(tag, msg, ex);
					break;

				case ISDMLogger.ERROR:
					android.util.Log.e(tag, msg, ex);
					break;

				case ISDMLogger.ASSERT:
					// Android's ASSERT level has no overload taking a Throwable, so any exception
					// is not passed on for this level.
					android.util.Log.println(android.util.Log.ASSERT, tag, msg);
					break;

				case ISDMLogger.FATAL:
					android.util.Log.wtf(tag, msg, ex);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Removal runs later on a separate thread; only one rotation thread is pending at a time.
	 */
	private void checkLogSize()
	{
		// The lock makes the threshold test and the rotating flag one step, so concurrent loggers
		// cannot start two rotation threads.
		synchronized (logData)
		{
			if (logData.size() >= LOGSIZE_THRESHOLD && !rotating)
			{
				rotating = true;
				// Log has grown too much...rotate the logs!!!
				Thread logRotate = new Thread()
				{
					@Override
					public void run()
					{
						int n = LOGSIZE_ROTATE;
						synchronized (logData)
						{
						// Entries are appended at the end, so indices 0 to 199 are the oldest;
						// removing from the highest index down keeps the lower indices valid. A
						// shorter store ends the loop through the exception.
						for (int i = n - 1; i >= 0; i--)
						{
							try
							{
								// Drop the oldest entries
								logData.remove(i);
							}
							catch(IndexOutOfBoundsException e)
							{
								break;
							}
						}
						// Cleared under the same lock, so the next checkLogSize may start a new
						// rotation once this one has removed its entries.
						rotating = false;
						}
					}
				};
				logRotate.setName("Logger logRotate thread");
				logRotate.setPriority(Thread.MIN_PRIORITY);
				logRotate.start();
			}
		}
	}

	@Override
	public void d(String tag, String msg)
	{
		this.log(ISDMLogger.DEBUG, tag, msg, null, null);
	}

	@Override
	public void d(String tag, String msg, Throwable ex)
	{
		this.log(ISDMLogger.DEBUG, tag, msg, ex, null);
	}

	@Override
	public void d(String tag, String msg, String location)
	{
		this.log(ISDMLogger.DEBUG, tag, msg, null, location);
	}

	@Override
	public void d(String tag, String msg, Throwable tr, String location)
	{
		this.log(ISDMLogger.DEBUG, tag, msg, tr, location);
	}

	@Override
	public void e(String tag, String msg)
	{
		this.log(ISDMLogger.ERROR, tag, msg, null, null);
	}

	@Override
	public void e(String tag, String msg, Throwable ex)
	{
		this.log(ISDMLogger.ERROR, tag, msg, ex, null);
	}

	@Override
	public void e(String tag, String msg, String location)
	{
		this.log(ISDMLogger.ERROR, tag, msg, null, location);
	}

	@Override
	public void e(String tag, String msg, Throwable tr, String location)
	{
		this.log(ISDMLogger.ERROR, tag, msg, tr, location);
	}

	@Override
	public void w(String tag, Throwable ex)
	{
		this.log(ISDMLogger.WARN, tag, null, ex, null);
	}

	@Override
	public void w(String tag, String msg, Throwable ex)
	{
		this.log(ISDMLogger.WARN, tag, msg, ex, null);
	}

	@Override
	public void w(String tag, String msg)
	{
		this.log(ISDMLogger.WARN, tag, msg, null, null);
	}

	@Override
	public void w(String tag, Throwable tr, String location)
	{
		this.log(ISDMLogger.WARN, tag, null, tr, location);
	}

	@Override
	public void w(String tag, String msg, String location)
	{
		this.log(ISDMLogger.WARN, tag, msg, null, location);
	}

	@Override
	public void w(String tag, String msg, Throwable tr, String location)
	{
		this.log(ISDMLogger.WARN, tag, msg, tr, location);
	}

	@Override
	public void i(String tag, String msg)
	{
		this.log(ISDMLogger.INFO, tag, msg, null, null);
	}

	@Override
	public void i(String tag, String msg, Throwable ex)
	{
		this.log(ISDMLogger.INFO, tag, msg, ex, null);
	}

	@Override
	public void i(String tag, String msg, String location)
	{
		this.log(ISDMLogger.INFO, tag, msg, null, location);
	}

	@Override
	public void i(String tag, String msg, Throwable tr, String location)
	{
		this.log(ISDMLogger.INFO, tag, msg, tr, location);
	}

	@Override
	public void v(String tag, String msg)
	{
		this.log(ISDMLogger.VERBOSE, tag, msg, null, null);
	}

	@Override
	public void v(String tag, String msg, Throwable ex)
	{
		this.log(ISDMLogger.VERBOSE, tag, msg, ex, null);
	}

	@Override
	public void v(String tag, String msg, String location)
	{
		this.log(ISDMLogger.VERBOSE, tag, msg, null, location);
	}

	@Override
	public void v(String tag, String msg, Throwable tr, String location)
	{
		this.log(ISDMLogger.VERBOSE, tag, msg, tr, location);
	}

	@Override
	public void p(String tag, String msg)
	{
		this.log(ISDMLogger.PERFORMANCE, tag, msg, null, null);
	}

	@Override
	public void p(String tag, String msg, String location)
	{
		this.log(ISDMLogger.PERFORMANCE, tag, msg, null, location);
	}

	/**
	 * Holds the header text; every field starts empty so setHeaderData can tell which ones were
	 * already filled.
	 */
	private class LogHeader
	{
		public String osVersion = "";
		public String appName = "";
		public String appVersion = "";
		public String thirdParty = "";
		public String hwVersion = "";
		public String user = "";
		public String timezone = "";
		public String language = "";
		public String baseUrl = "";

		@Override
		public String toString()
		{
			return "Operating System version: " + osVersion + "\n" + "Application name: " + appName + "\n" + "Application version: " + appVersion + "\n" + "3rd-party products: " + thirdParty + "\n" + "Hardware version: " + hwVersion + "\n" + "User name: " + user + "\n" + "Timezone: " + timezone + "\n" + "Language: " + language + "\n" + "Base URL: " + baseUrl + "\n\n";
		}
	}

	/**
	 * Entries with a priority strictly below the argument are removed; cleanUp(INFO) drops PERF,
	 * VERBOSE and DEBUG entries and keeps INFO and above.
	 */
	public void cleanUp(int ignore)
	{
		// Remove all entries whose priority is below the given one
		if (canLog())
		{
			Vector<LogEntry> data = logData;
			synchronized (data)
			{
			Iterator<LogEntry> it = data.iterator();
			// Matches are collected first and removed afterwards, because removing from the Vector
			// while its iterator is running would make the next call to next() fail.
			Vector<LogEntry> deleted = new Vector<LogEntry>();
			while (it.hasNext())
			{
				LogEntry e = it.next();
				if (e.priority < ignore)
				{
					deleted.add(e);
				}
			}
			if (!deleted.isEmpty())
				logData.removeAll(deleted);
			}
		}
	}

	/**
	 * Only the entries are cleared; the header and the settings stay as they are.
	 */
	public void terminate()
	{
		// Clean up the collection from the memory
		logData.clear();
	}

	/**
	 * Produces the header block followed by one formatted entry per line, in insertion order.
	 */
	@Override
	public synchronized String toString()
	{
		StringBuffer ret = new StringBuffer();
		ret.append(header.toString());

		// Keep a local reference to the vector
		Vector<LogEntry> logs = logData;
		synchronized (logs)
		{
		int size = logs.size();

		for (int i = 0; i < size; i++)
		{
			LogEntry e = logs.elementAt(i);
			ret.append(e.toString());
			ret.append("\n");
		}
		}
		return (ret.toString());
	}

	public boolean logsToAndroid()
	{
		return logToAndroid;
	}

	public void logToAndroid(boolean doIt)
	{
		logToAndroid = doIt;
	}

	@Override
	public boolean logsFullLocation()
	{
		return logFullLocation;
	}

	@Override
	public void logFullLocation(boolean logFullLocation)
	{
		this.logFullLocation = logFullLocation;
	}

	/**
	 * Returns a new Vector holding the entries whose priority is at least minPriority, in stored
	 * order; the entries themselves are shared, not copied.
	 */
	public Vector<LogEntry> getLogElements(int minPriority)
	{
		Vector<LogEntry> msg = new Vector<LogEntry>();
		for (int i = 0; i < logData.size(); i++)
		{
			LogEntry e = logData.get(i);
			if (e.priority >= minPriority)
			{
				msg.add(e);
			}
		}
		return msg;
	}

	/**
	 * Free-text fields are stored one per line, so a backslash, \n or \r inside them is written as
	 * two characters and unescape turns them back; any other backslash is read as it is. SDMLogger
	 * stores its entries the same way.
	 */
	static String escape(String value)
	{
		// Backslashes must be doubled first; otherwise the backslash introduced for a line break
		// would itself be doubled. The text a, newline, b becomes the four characters a,
		// backslash, n, b.
		return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	static String unescape(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Only a backslash followed by a backslash, n or r is consumed as a pair; a lone
			// trailing backslash or one followed by another letter is kept as it is.
			if (c == '\\' && i + 1 < value.length() && "\\nr".indexOf(value.charAt(i + 1)) >= 0)
			{
				c = value.charAt(++i);
				c = (c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			}
			out.append(c);
		}
		return out.toString();
	}

	@Override
	public void write(final BufferedWriter writer) throws PersistenceException
	{
		synchronized (logData)
		{
			int size = logData.size();
			try
			{
				// The entry count is written as a single char through write(int), with no line
				// break, and read recovers it with a single read().
				writer.write(size);
				for (int i = 0; i < size; i++)
				{
					LogEntry entry = logData.elementAt(i);
					// The record layout is time, level, tag, message, caller, PID, exception
					// message, cause message, one per line; read expects this exact order. Line
					// breaks inside the free-text fields are escaped so they stay on their line.
					String when = mDateFormat.format(new Date(entry.when));
					writer.write(when);
					writer.newLine();

					// A priority outside the eight known levels is written as an empty line, and
					// setPriority(String) then leaves the restored entry at -1.
					String priority = "";
					switch(entry.priority)
					{
						case ISDMLogger.PERFORMANCE:
							priority = LEVEL_PERF;
							break;
						case ISDMLogger.VERBOSE:
							priority = LEVEL_VERBOSE;
							break;
						case ISDMLogger.INFO:
							priority = LEVEL_INFO;
							break;
						case ISDMLogger.WARN:
							priority = LEVEL_WARN;
							break;
						case ISDMLogger.ERROR:
							priority = LEVEL_ERROR;
							break;
						case ISDMLogger.DEBUG:
							priority = LEVEL_DEBUG;
							break;
						case ISDMLogger.ASSERT:
							priority = LEVEL_ASSERT;
							break;
						case ISDMLogger.FATAL:
							priority = LEVEL_FATAL;
							break;
					}

					writer.write(priority);
					writer.newLine();
					writer.write(entry.tag == null ? "" : escape(entry.tag));
					writer.newLine();
					writer.write(entry.message == null ? "" : escape(entry.message));
					writer.newLine();
					writer.write(entry.caller == null ? "" : escape(entry.caller));
					writer.newLine();
					writer.write(Integer.toString(entry.PID));
					writer.newLine();
					Throwable t = entry.ex;
					String exceptionHead = null;
					String exceptionCause = null;
					// Only the message of the Throwable and of its direct cause are stored; stack
					// traces and deeper causes are lost.
					if (t != null)
					{
						exceptionHead = t.getMessage();
						Throwable cause = t.getCause();
						if (cause != null)
						{
							exceptionCause = cause.getMessage();
						}
					}

					writer.write(exceptionHead == null ? "" : escape(exceptionHead));
					writer.newLine();
					writer.write(exceptionCause == null ? "" : escape(exceptionCause));
					writer.newLine();
				}
			}
			catch(IOException e)
			{
				// The failure is logged into this same store; the lock on logData is reentrant, so
				// this does not block.
				e("Logger", "Error in writing myself!", e);
			}
		}
	}

	@Override
	public void read(final BufferedReader inReader) throws PersistenceException
	{
		synchronized (logData)
		{
			try
			{
				// Protect against unexpectedly large lines in the persisted log
				BufferedReader reader = new BoundedBufferedReader(inReader);
				int size = reader.read();
				for (int i = 0; i < size; i++)
				{
					LogEntry entry = new LogEntry();
					Date d = new Date();
					try
					{
						// If the timestamp line does not parse, the entry keeps the current time
						// set just above.
						d = mDateFormat.parse(reader.readLine());
					}
					catch (ParseException e1)
					{
						e1.printStackTrace();
					}
					// The calls must read the lines in the order write produced them; a PID line
					// that is not a number throws NumberFormatException, which the catch below
					// does not handle.
					entry.setWhen(d.getTime()).setPriority(reader.readLine()).setTag(unescape(reader.readLine())).setMessage(unescape(reader.readLine())).setCaller(unescape(reader.readLine())).setPID(Integer.parseInt(reader.readLine()));

					String exceptionHead = unescape(reader.readLine());
					String exceptionCause = unescape(reader.readLine());
					if (exceptionHead != null && !exceptionHead.equals(""))
					{
						Throwable t = null;
						// An empty cause line yields a Throwable without a cause; otherwise a
						// cause Throwable carrying the stored message is attached. Both carry only
						// messages.
						if (exceptionCause != null && exceptionCause.equals(""))
						{
							t = new Throwable(exceptionHead);
						}
						else
						{
							Throwable cause = new Throwable(exceptionCause);
							t = new Throwable(exceptionHead, cause);
						}
						entry.setThrowable(t);
					}
					logData.add(entry);
				}
			}
			catch(IOException e)
			{
				e("Logger", "Error in reading myself!", e);
			}
		}
	}

	/**
	 * Returns null for a null or empty tag, but an empty Vector when the tag is valid and nothing
	 * matches, so callers can tell bad input from no results.
	 */
	public Vector<LogEntry> getLogElementsByTag(final String aTag)
	{
		Vector<LogEntry> msg = null;

		if (aTag != null && !aTag.equals(""))
		{
			msg = new Vector<LogEntry>();

			synchronized (logData)
			{
				int n = logData.size();
				for (int i = 0; i < n; i++)
				{
					LogEntry e = logData.get(i);
					if (e.tag != null && e.tag.equals(aTag))
					{
						msg.add(e);
					}
				}
			}
		}
		return msg;
	}

	public Vector<LogEntry> getLogElementsByTimeStamp(final long startTS, final long endTS)
	{
		Vector<LogEntry> msg = null;

		// The range is inclusive at both ends; it returns null when endTS is less than startTS or
		// less than 1, for example start 100 and end 50.
		if (endTS >= startTS && endTS >= 1)
		{
			msg = new Vector<LogEntry>();

			synchronized (logData)
			{
				int n = logData.size();
				for (int i = 0; i < n; i++)
				{
					LogEntry e = logData.get(i);
					if (e.when >= startTS && e.when <= endTS)
					{
						msg.add(e);
					}
				}
			}
		}
		return msg;
	}

	public Vector<LogEntry> getLogElementsByPID(final long PID)
	{
		Vector<LogEntry> msg = null;

		// Any PID of zero or below returns null instead of an empty result.
		if (PID != 0 && PID >= 0)
		{
			msg = new Vector<LogEntry>();

			synchronized (logData)
			{
				int n = logData.size();
				for (int i = 0; i < n; i++)
				{
					LogEntry e = logData.get(i);
					if (e.PID == PID)
					{
						msg.add(e);
					}
				}
			}
		}
		return msg;
	}

	public Vector<LogEntry> getLogElementsByCorrelationId(final String correlationId) {
		Vector<LogEntry> msg = null;

		if ((correlationId != null) && !correlationId.equals("")) {
			msg = new Vector<LogEntry>();

			synchronized (logData) {
				final int n = logData.size();
				for (int i = 0; i < n; i++) {
					LogEntry e = logData.get(i);
					// Matching is a substring search on the message text only; entries with a null
					// message never match.
					if ((e.message != null) && e.message.contains(correlationId))
					{
						msg.add(e);
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Being an inner class, each entry is bound to a Logger instance; all fields are public and
	 * the setters return this so they can be chained.
	 */
	public final class LogEntry
	{
		public long when = -1;
		public int priority = -1;
		public String tag = null;
		public String message = null;
		public String caller = null;
		public Throwable ex = null;
		public int PID = 0;

		/**
		 * Leaves when and priority at -1 until read fills them through the setters.
		 */
		public LogEntry()
		{
			super();
		}

		public LogEntry(int aPriority, String aTag, String aMessage, Throwable anEx, String aCaller, int aPID)
		{
			// The timestamp is taken at construction, that is when log adds the entry.
			this.setWhen(System.currentTimeMillis()).setPriority(aPriority).setTag(aTag).setMessage(aMessage).setThrowable(anEx).setCaller(aCaller).setPID(aPID);
		}

		public LogEntry setWhen(long when)
		{
			this.when = when;
			return this;
		}

		public LogEntry setTag(String tag)
		{
			this.tag = tag;
			return this;
		}

		public LogEntry setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public LogEntry setThrowable(Throwable ex)
		{
			this.ex = ex;
			return this;
		}

		public LogEntry setPriority(int priority)
		{
			this.priority = priority;
			return this;
		}

		/**
		 * Maps the labels written by write back to levels; an unknown label leaves the priority
		 * unchanged.
		 */
		public LogEntry setPriority(String logLevel)
		{
			if (LEVEL_PERF.equals(logLevel))
			{
				this.priority = ISDMLogger.PERFORMANCE;
			}
			else if (LEVEL_VERBOSE.equals(logLevel))
			{
				this.priority = ISDMLogger.VERBOSE;
			}
			else if (LEVEL_DEBUG.equals(logLevel))
			{
				this.priority = ISDMLogger.DEBUG;
			}
			else if (LEVEL_INFO.equals(logLevel))
			{
				this.priority = ISDMLogger.INFO;
			}
			else if (LEVEL_WARN.equals(logLevel))
			{
				this.priority = ISDMLogger.WARN;
			}
			else if (LEVEL_ERROR.equals(logLevel))
			{
				this.priority = ISDMLogger.ERROR;
			}
			else if (LEVEL_ASSERT.equals(logLevel))
			{
				this.priority = ISDMLogger.ASSERT;
			}
			else if (LEVEL_FATAL.equals(logLevel))
			{
				this.priority = ISDMLogger.FATAL;
			}
			return this;
		}

		public LogEntry setCaller(String caller)
		{
			this.caller = caller;
			return this;
		}

		public LogEntry setPID(int PID)
		{
			this.PID = PID;
			return this;
		}

		@Override
		public String toString()
		{
			// Use a more granular date format - millisecond included
			StringBuilder str = new StringBuilder(512);
			Time t = new Time();
			t.set(when);
			String tmp = t.format("%F %T");
			Time t1 = new Time();
			t1.parse3339(tmp.replace(" ", "T"));
			// Time holds only whole seconds, so reparsing the formatted text and subtracting
			// leaves the millisecond part; for a time of 12:00:05.123 the offset is 123, printed
			// as ".123".
			long offset = when - t1.toMillis(true);

			str.append(tmp + "." + String.format("%03d", offset));
			str.append(" | ");

			switch (this.priority)
			{
				case ISDMLogger.PERFORMANCE:
					str.append("PERF");
					break;
				case ISDMLogger.VERBOSE:
					str.append("VERBOSE");
					break;
				case ISDMLogger.DEBUG:
					str.append("DEBUG");
					break;
				case ISDMLogger.INFO:
					str.append("INFO");
					break;
				case ISDMLogger.WARN:
					str.append("WARN");
					break;
				case ISDMLogger.ERROR:
					str.append("ERROR");
					break;
				case ISDMLogger.ASSERT:
					str.append("ASSERT");
					break;
				case ISDMLogger.FATAL:
					str.append("FATAL");
					break;
				default:
					break;
			}

			str.append(" | ");
			// A null tag, caller or message is appended as the text "null".
			str.append(this.tag);
			str.append(" | ");
			str.append(this.caller);
			str.append(" | ");
			str.append(this.PID);
			str.append(" | ");
			str.append(this.message);
			if (this.ex != null)
			{
				str.append(" | ");
				str.append(this.ex.getMessage());
				Throwable c = this.ex.getCause();
				if (c != null)
				{
					str.append(" | ");
					str.append(c.getMessage());
				}
			}
			return str.toString();
		}
	}
}
