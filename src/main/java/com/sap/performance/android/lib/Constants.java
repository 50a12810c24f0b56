/*
 * Collects the package's shared constants: default output path prefixes, the column labels that
 * DataLogger puts before each value in its readable summary line, a date pattern for timestamps, a
 * host and port pair, and the text for a notification ticker. Every field in an interface is
 * implicitly public, static and final, so each of these is fixed once the interface is
 * initialized.
 */
package com.sap.performance.android.lib;

public interface Constants {
	/**
	 * Log tag of the performance agent
	 */
	public static final String PERFLIB_LOG_TAG = "PerformanceAgent";
	
	
	
	/**
	 * Default file name where the records are writen. If the appName is set via @see PerformanceAgent#setApplicationName
	 * then this appName will be appended to the LOG_FILE.
	 */
	public static final String LOG_FILE = "/mnt/sdcard/performanceRecords.";
	
	/**
	 * Default file name for the console logging
	 */
	public static final String CONSOLE_LOG_FILE = "/mnt/sdcard/performanceAgent";
	
	/**
	 * Although declared without final, an interface field is implicitly final, so this stays 0L;
	 * Long.valueOf(0) is unboxed to the primitive long on assignment.
	 */
	public static long prefill = Long.valueOf(0);
	
	/**
	 * Each KEY_ label carries its unit in brackets and is written as "label: value" by
	 * DataLogger.getSummaryLine; the CSV header in DataLogger.writeLogHeader spells the same texts
	 * as literals, so renaming a label here does not change the file header.
	 */
	public static final String KEY_TOTAL_TIME = "totalTime [ms]";
	
	public static final String KEY_TOTAL_CPU_TIME = "totalCpuTime [ms]";
	
	public static final String KEY_PARSING_TIME = "parsingTime [ms]";

	public static final String KEY_PARSING_CPU_TIME = "parsingCpuTime [ms]";
	
	public static final String KEY_NETWORK_TIME = "networkTime [ms]";
	
	public static final String KEY_PERSISTENCE_READ_TIME = "persistenceReadTime [ms]";
	
	public static final String KEY_PERSISTENCE_WRITE_TIME = "persistenceWriteTime [ms]";
	
	public static final String KEY_REQUEST_TIME = "requestTime [ms]";
	
	public static final String KEY_RESPONSE_TIME = "responseTime [ms]";
	
	public static final String KEY_RENDERING_TIME = "renderingTime [ms]";
	
	public static final String KEY_MEMORY_MAX = "memMax [kB]";
	
	public static final String KEY_SENT_PACKETS = "sentPackets";
	
	public static final String KEY_RECEIVED_PACKETS = "receivedPackets";
	
	public static final String KEY_TOTAL_PACKETS = "totalPackets";
	
	public static final String KEY_SENT_BYTES = "sentBytes [B]";
	
	public static final String KEY_RECEIVED_BYTES = "receivedBytes [B]";
	
	public static final String KEY_TOTAL_BYTES = "totalBytes [B]";
	
	public static final String KEY_ROUNDTRIPS = "roundtrips";
	
	public static final String KEY_REQUEST_TYPE = "requestType";
	
	public static final String KEY_PERSISTENCE_NUMBER_READS = "persistenceReads";
	
	public static final String KEY_PERSISTENCE_NUMBER_WRITES = "persistenceWrites";
	
	public static final String KEY_UNZIP_TIME = "unzipTime [ms]";
	
	public static final String KEY_UNZIP_CPU_TIME = "unzipCpuTime [ms]";
	
	public static final String KEY_PERSISTENCE_READ_CPU_TIME = "persistenceReadCpuTime [ms]";
	
	public static final String KEY_PERSISTENCE_WRITE_CPU_TIME = "persistenceWriteCpuTime [ms]";
	
	public static final String KEY_RENDERING_CPU_TIME = "renderingTime [ms]";
	
	/**
	 * KEY_OTHERS and KEY_COMMENTS name the last two CSV columns, which DataLogger.getContent
	 * always leaves empty.
	 */
	public static final String KEY_OTHERS = "otherKPIs";
	
	public static final String KEY_COMMENTS = "comments";
	
	public static final String KEY_STEP_NUMBER = "stepNumber";
	
	public static final String KEY_INTERACTION_NAME = "interactionName";
	
	public static final String KEY_TIMESTAMP = "timestamp";
	
	public static final String KEY_MEM_ALLOCATED = "memAllocated [kB]";
	
	public static final String KEY_NETWORK_TYPE = "networkType";
	
	public static final String KEY_SIGNAL_STRENGTH = "signalStrength [dBm]";
	
	public static final String KEY_PROVIDER = "provider";
	
	public static final String KEY_BATTERY_LEVEL = "batteryLevel [%]";
	
	public static final String KEY_DEVICE_TYPE = "deviceType";
	
	public static final String KEY_DEVICE_ID = "deviceId";
	
	public static final String PROXY_HOSTNAME = "webcache.example";
	public static final int PROXY_PORT = 8080;

	public static final String KEY_LOCATION = "location";
	
	/**
	 * This date is the default date format
	 */
	public static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";
	
	/**
	 * Static interface methods need Java 8 or later; this one returns fixed ticker text and runs
	 * once, when the interface is initialized, to set STATRECORDS_NOTIFICATION_TICKER.
	 */
	public static CharSequence beginStatRecordsNotificationTicker()
	{
		return "Performance records";
	}
	public static final CharSequence STATRECORDS_NOTIFICATION_TICKER = beginStatRecordsNotificationTicker();

	
}
