package com.sap.performance.android.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.HttpRequestInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;
import com.sap.performance.android.lib.intervals.MeasurementInterval;
import com.sap.performance.android.lib.intervals.TotalInterval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class PerformanceAgentImpl.
 * 
 */
public class PerformanceAgentImpl implements PerformanceAgent {

	/** The instance. */
	private static PerformanceAgent instance;

	/** The context. */
	private Context context;

	/** The local binder. */
	private PhoneStateService.LocalBinder localBinder;

	/** The battery receiver. */
	private MyBatteryStateReceiver batteryReceiver;

	/** log to console */
	private boolean log = true;

	/** flag if console logs should be saved to file */
	private boolean consoleToFile = false;

	/** The flag for logging to file. */
	private boolean saveToExternalStorage = true;

	/** The log filename. */
	private String logFilename;

	/** The flag for memory tracing. */
	private boolean memoryTrace = false;

	/** The flag for method tracing. */
	private boolean methodTrace = false;

	/** The flag for interval measurement. */
	private boolean intervalEnabled = true;

	/** The name of collection of interval measurements. */
	private String stepName = "";

	/** The collection of started intervals. */
	private Map<String, BaseInterval> started = new HashMap<String, BaseInterval>();

	/** The collection of stopped intervals. */
	private List<BaseInterval> stopped = new ArrayList<BaseInterval>();

	/** The data logger instance. */
	private DataLogger dataLogger;

	/**
	 * Instantiates a new performance agent impl.
	 */
	private PerformanceAgentImpl() {
		// The logger is created once here, so the application name set through setApplicationName
		// is kept for every later summary.
		dataLogger = new DataLogger();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#isMemoryTrace()
	 */
	@Override
	public boolean isMemoryTrace() {
		return memoryTrace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#enableMemoryTrace()
	 */
	@Override
	public void enableMemoryTrace() {
		memoryTrace = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#disableMemoryTrace
	 * ()
	 */
	@Override
	public void disableMemoryTrace() {
		memoryTrace = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#isMethodTrace()
	 */
	@Override
	public boolean isMethodTrace() {
		return methodTrace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#enableMethodTrace()
	 */
	@Override
	public void enableMethodTrace() {
		methodTrace = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#disableMethodTrace
	 * ()
	 */
	@Override
	public void disableMethodTrace() {
		methodTrace = false;
	}

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Registers any services this Agent might use.
	 */
	private void registerServices() {
		Intent intent = new Intent(context, PhoneStateService.class);
		ServiceConnection serviceConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				localBinder = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				localBinder = (PhoneStateService.LocalBinder) service;
			}
		};
		// BIND_AUTO_CREATE starts the service if needed; localBinder stays null until
		// onServiceConnected runs, which happens later, so signal lookups right after setContext
		// fall back to "n/a".
		boolean success = context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		if (!success) {
			Log.v("Service Binding", "Service Binding not successful");
		}
	}

	/**
	 * Registers the intent receiver for BATTERY_CHANGED event.
	 */
	private void registerIntentReceiver() {
		batteryReceiver = new MyBatteryStateReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Without a context the receiver object still exists, so getBatteryLevel reads an
		// unregistered receiver instead of returning "n/a".
		if (context != null) {
			context.registerReceiver(batteryReceiver, filter);
		}
	}

	/**
	 * Gets the single instance of PerformanceAgent.
	 * 
	 * @return single instance of PerformanceAgent
	 */
	public static PerformanceAgent getInstance() {
		// Lazy creation without synchronization: two threads calling this at the same moment can
		// each build an instance, so the first call should come from a single thread.
		if (instance == null) {
			instance = new PerformanceAgentImpl();
		}
		return instance;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#setContext(android.content
	 * .Context)
	 */
	@Override
	public void setContext(Context ctx) {
		this.context = ctx;
		// Services and the battery receiver are registered on every call, so calling setContext
		// twice binds the service and registers the receiver a second time.
		registerServices();
		registerIntentReceiver();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#startInteractionStep(java
	 * .lang.String)
	 */
	@Override
	public void startInteractionStep(String name) {
		// Starting a step discards every running and finished interval of the previous step
		// without posting it.
		this.stepName = name;
		this.started.clear();
		this.stopped.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getCurrentInteractionStep
	 * ()
	 */
	@Override
	public String getCurrentInteractionStep() {
		return this.stepName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#stopInteractionStep()
	 */
	@Override
	public void stopInteractionStep() {

		// stop all measurements that are still running
		for (BaseInterval interval : started.values()) {
			try {
				interval.stop();
				stopped.add(interval);
			} catch (Exception e) {
				Log.e("PerfAgent", "Exception in stopInteractionStep: " + e.getMessage());
			}
		}
		// Cleared only after the loop, because removing entries while iterating over values()
		// would throw a ConcurrentModificationException.
		started.clear();

		// post results
		if (log || saveToExternalStorage) {
			// The poster copies the stopped list in its constructor, so the next
			// startInteractionStep can clear it without affecting the background write.
			postResults();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#startInterval(java.
	 * lang.String, com.sap.performance.android.lib.intervals.IntervalsType)
	 */
	@Override
	public void startInterval(String intervalName, IntervalsType type) {
		startInterval(intervalName, type.toString());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#startInterval(java.
	 * lang.String, java.lang.String)
	 */
	@Override
	public void startInterval(String intervalName, String type) {

		if (intervalEnabled) {
			if (type == null) {
				throw new IllegalArgumentException("interval type must not be null");
			}

			// A duplicate name is only logged: the put below replaces the earlier running
			// interval, which is then lost and never stopped.
			if (started.containsKey(intervalName)) {
				Log.e("Performance Agent", "Duplicate IntervalName: " + intervalName + ". Measurement not valid!");
			}

			BaseInterval interval;
			// Types are matched by their string form, so the enum overload and a plain string like
			// the enum name produce the same interval class.
			if (IntervalsType.EndToEnd.toString().equals(type)) {
				// total interval
				interval = new TotalInterval(intervalName);
			} else if (IntervalsType.HttpRequest.toString().equals(type)) {
				// prepare intermediate timeMeasurement object
				interval = new HttpRequestInterval(intervalName);
			} else {
				interval = new BaseInterval(intervalName, type);
			}

			// put the current measurement to collection of running intervals
			started.put(intervalName, interval);
			// Started after being stored, so the time spent inserting into the map is not part of
			// the measurement.
			interval.start();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#stopInterval(java.lang
	 * .String)
	 */
	@Override
	public void stopInterval(String intervalName) {

		if (intervalEnabled) {
			try {
				// An unknown name gives null here and the NullPointerException from stop is caught
				// and logged as a failed stop.
				BaseInterval interval = started.get(intervalName);
				interval.stop();

				// move the interval from started to stopped
				started.remove(intervalName);
				stopped.add(interval);

			} catch (Exception e) {
				Log.e("Performance Agent", "Interval " + intervalName + " could not be stopped: " + e.getMessage());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getTime(java.lang.String
	 * )
	 */
	@Override
	public long getTime(String intervalName) {
		MeasurementInterval interval = getInterval(intervalName);
		// Returns -1 when no interval of that name exists in either collection.
		return interval != null ? interval.getCounterValue(KpiConstants.ELAPSED_TIME.toString()).longValue()
				: -1;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getCpuTime(java.lang
	 * .String)
	 */
	@Override
	public long getCpuTime(String intervalName) {
		MeasurementInterval interval = getInterval(intervalName);
		return interval != null ? interval.getCounterValue(KpiConstants.CPU_TIME.toString()).longValue()
				: -1;
	}

	/**
	 * Posts the performance results to the specified output.
	 */
	private void postResults() {

		// create Runnable for posting
		ResultsPoster poster = new ResultsPoster(stepName, stopped);
		// Flags are copied into the poster now, so later setReportingBehaviour calls do not change
		// a post already under way.
		poster.setLogToConsole(log);
		poster.setConsoleToFile(consoleToFile);
		poster.setLogToFile(saveToExternalStorage);
		poster.setLogFilename(logFilename);

		// start new thread to log asynchronously
		Thread thread = new Thread(poster, "PerformanceDataLogger");
		// Writing runs on its own thread so the caller is not blocked by file or console output;
		// device info was already gathered on the calling thread in the poster constructor.
		thread.start();
	}

	/**
	 * Gets the signal strength.
	 * 
	 * @return the signal strength
	 */
	private String getSignalStrength() {

		if (context != null) {
			// The local shadows the field but holds the same object returned by getContext.
			Context context = this.getContext();
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				// wifi connection available
				String connectivity_context = Context.WIFI_SERVICE;
				WifiManager wifi = (WifiManager) context.getSystemService(connectivity_context);
				// The RSSI is returned as a plain decimal string, for example "-55".
				int rssi = wifi.getConnectionInfo().getRssi();
				return Integer.toString(rssi);
			}
		}

		// no wifi connection available, check for mobile signal strength

		return (localBinder != null && localBinder.getService() != null) ? localBinder
				.getService().getSignalStrength() : "n/a";
	}

	/**
	 * Gets the battery level.
	 * 
	 * @return the battery level
	 */
	private String getBatteryLevel() {
		String battLevel = "n/a";
		if (batteryReceiver != null) {
			// While charging the text "charging" is reported in place of a level.
			if (batteryReceiver.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
				battLevel = "charging";
			} else {
				battLevel = batteryReceiver.getBatteryLevel();
			}
		}
		return battLevel;
	}

	/**
	 * Gets the network type.
	 * 
	 * @return the network type
	 */
	private String getNetworkType() {
		String network = "n/a";
		if (this.context != null) {
			// return networkType
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				// wifi connection available
				network = "wifi";
			} else {
				TelephonyManager telephonyService = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int networkType = telephonyService.getNetworkType();
				// Only the listed radio types get their own label; any other value, including
				// newer types, is reported as "other".
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					network = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					network = "cdma";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					network = "edge";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					network = "gprs";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					network = "hsdpa";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					network = "hspa";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					network = "hsupa";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					network = "umts";
					break;
				default:
					network = "other";
					break;
				}
			}
		}
		return network;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#setApplicationName(
	 * java.lang.String)
	 */
	@Override
	public void setApplicationName(String name) {
		// check if context available
		if (context != null) {
			PackageManager pm = this.context.getPackageManager();
			String packageName = this.context.getPackageName();
			try {
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// When a context exists the passed name is replaced by the process name, so the
				// argument only counts without a context or when the lookup fails.
				name = info.processName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("PerformanceAgent", e.getMessage());
			}
		}
		// With name "com.example.app" the result is "app".
		name = calcAppName(name);

		dataLogger.setAppName(name);
	}

	/**
	 * Calculates the application name from the package name by removing the
	 * domain and company name. We try to guess a meaningful name from the
	 * package string by splitting it at the separator '.' and using the last
	 * part, or the whole string if there is no separator.
	 * 
	 * @param name
	 * @return the trunctated name
	 */
	private String calcAppName(String name) {

		// empty string?
		if (name == null || name.length() == 0) {
			// Null or empty both become an empty string, so the logger never gets null from here.
			name = "";
		}

		// one character string?
		else if (name.length() == 1) {
			return name;
		}

		else {
			// find the separator
			int pos = name.lastIndexOf('.');

			// Only the trailing separator is removed: "a.b." becomes "a.b", not "b".
			if (pos == (name.length() - 1)) {
				// difficult: name ends with a separator!
				name = name.substring(0, pos);
			} else if (pos != -1) {
				// delete everything up to the separator
				name = name.substring(pos + 1);
			}
			// else: take whole string

		}

		return name;
	}

	/**
	 * Gets the provider.
	 * 
	 * @return the provider
	 */
	private String getProvider() {
		String provider = "n/a";
		if (context != null) {
			TelephonyManager telephonyService = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			provider = telephonyService.getNetworkOperatorName();
		}
		return provider;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#setReportingBehaviour
	 * (boolean, boolean)
	 */
	@Override
	public void setReportingBehaviour(boolean enableLogging, boolean saveToExternalStorage) {
		this.setReportingBehaviour(enableLogging, saveToExternalStorage,
				"/mnt/sdcard/performanceRecords.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#setReportingBehaviour
	 * (boolean, boolean, java.lang.String)
	 */
	@Override
	public void setReportingBehaviour(boolean enableLogging, boolean saveToExternalStorage,
			String logFile) {
		this.log = enableLogging;
		this.logFilename = logFile;
		this.saveToExternalStorage = saveToExternalStorage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.performance.android.lib.PerformanceAgent#getMeasuredDataAsString()
	 */
	@Override
	public String getMeasuredDataAsString() {
		DeviceAndNetworkInfo info = new DeviceAndNetworkInfo();
		info.batteryLevel = this.getBatteryLevel();
		info.networkType = this.getNetworkType();
		info.provider = this.getProvider();
		info.signalStrength = this.getSignalStrength();

		// Summarizes only finished intervals; ones still running in started are not counted.
		DataLogger.SummaryData sum = dataLogger.aggregateIntervalData(this.stopped);
		return dataLogger.getSummaryLine(this.stepName, sum, info);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getMeasuredDataAsStringDescription
	 * ()
	 */
	@Override
	public String getMeasuredDataAsStringDescription() {
		// @formatter:off
		return "Timestamp, StepName, totalTime, requestTime, unzipTime, parsingTime, totalCpuTime, unzipCpuTime, parsingCpuTime, maxMemory";
		// @formatter:on
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getInterval(java.lang
	 * .String)
	 */
	@Override
	public MeasurementInterval getInterval(String intervalName) {
		// Running intervals take precedence over finished ones of the same name.
		MeasurementInterval interval = started.get(intervalName);
		if (interval == null) {
			for (BaseInterval base : stopped) {
				if (base.getName().equals(intervalName)) {
					// No break, so with duplicate names the last matching finished interval wins.
					interval = base;
				}
			}
		}
		return interval;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getIntervalDescriptionAsString
	 * (java.lang.String)
	 */
	@Override
	public String getIntervalDescriptionAsString(String intervalName) {
		// Throws NullPointerException when no interval has this name.
		return getInterval(intervalName).getIntervalDescriptionAsString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#getIntervalDataAsString(java
	 * .lang.String)
	 */
	@Override
	public String getIntervalDataAsString(String intervalName) {
		return getInterval(intervalName).getIntervalDataAsString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#enableIntervalMeasurement
	 * ()
	 */
	@Override
	public void enableIntervalMeasurement() {
		this.intervalEnabled = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#disableIntervalMeasurement
	 * ()
	 */
	@Override
	public void disableIntervalMeasurement() {
		this.intervalEnabled = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#enableConsoleLogfile()
	 */
	@Override
	public void enableConsoleLogfile() {
		consoleToFile = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.performance.android.lib.PerformanceAgent#disableConsoleLogfile()
	 */
	@Override
	public void disableConsoleLogfile() {
		consoleToFile = false;
	}

	/**
	 * The Class ResultsPoster used to send results to file or console.
	 * 
	 */
	private class ResultsPoster implements Runnable {

		/** The interval list. */
		private List<BaseInterval> intervals;

		/** The name of the measurement collection. */
		private String stepName;

		/** The container for network and device information. */
		private DeviceAndNetworkInfo info;

		/** log to console */
		private boolean logToConsole;

		/** flag if console logs should be saved to file */
		private boolean consoleToFile;

		/** The flag for logging to file. */
		private boolean logToFile;

		/** The log filename. */
		private String logFilename;

		/**
		 * Instantiates a new results poster and collects the respective
		 * information.
		 * 
		 * @param stepName
		 *            the step name
		 * @param intervals
		 *            the interval list
		 */
		public ResultsPoster(String stepName, List<BaseInterval> intervals) {

			this.stepName = stepName;
			// Copied so the background thread reads its own list while the agent keeps clearing
			// and filling the shared one.
			this.intervals = new ArrayList<BaseInterval>(intervals);

			info = new DeviceAndNetworkInfo();
			info.batteryLevel = getBatteryLevel();
			info.networkType = getNetworkType();
			info.provider = getProvider();
			info.signalStrength = getSignalStrength();
		}

		/**
		 * Sets the log to console.
		 * 
		 * @param log
		 *            the new log to console
		 */
		public void setLogToConsole(boolean log) {
			this.logToConsole = log;
		}

		/**
		 * Sets the console logs to be saved to file.
		 * 
		 * @param toFile
		 *            the new console to file
		 */
		public void setConsoleToFile(boolean toFile) {
			this.consoleToFile = toFile;
		}

		/**
		 * Sets the flag for logging to file.
		 * 
		 * @param save
		 *            the new log to file
		 */
		public void setLogToFile(boolean save) {
			this.logToFile = save;
		}

		/**
		 * Sets the log filename.
		 * 
		 * @param filename
		 *            the new log filename
		 */
		public void setLogFilename(String filename) {
			this.logFilename = filename;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			DataLogger.SummaryData sum = dataLogger.aggregateIntervalData(intervals);
			List<String> intervalLines = dataLogger.getIntervalLines(intervals);

			if (logToConsole) {
				// log to console
				String line = dataLogger.getSummaryLine(stepName, sum, info);
				dataLogger.logToConsole(line, consoleToFile);
				dataLogger.logToConsole(intervalLines, consoleToFile);
			}
			if (logToFile) {
				// log to file
				String content = dataLogger.getContent(stepName, sum, info);
				List<String> lines = new ArrayList<String>();
				lines.add(content);
				// Without a filename the logger keeps whatever file it was set to before.
				if (logFilename != null)
					dataLogger.setLogFile(logFilename);
				try {
					File file = dataLogger.getSummaryLog();
					dataLogger.logToFile(file, lines);
				} catch (IOException e) {
					Log.e("Performance Agent", "IO Exception: " + e.getMessage());
				}
			}
		}
	}

}
