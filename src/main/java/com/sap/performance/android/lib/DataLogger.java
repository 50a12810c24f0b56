/*
 * Turns the intervals measured during one interaction step into a summary and writes it to Logcat
 * and to files on external storage. aggregateIntervalData folds the intervals into a SummaryData
 * by type; getSummaryLine renders that summary together with a DeviceAndNetworkInfo as one
 * readable "label: value" line, while getContent renders it as a CSV row whose columns follow the
 * header written by writeLogHeader. getSummaryLog resolves the CSV path from logFile and appName
 * and writes the header only when the file is new, so rows should be appended to the File it
 * returns. The only state is appName and logFile, which must be set before the file names are
 * resolved to take effect.
 */
package com.sap.performance.android.lib;

import android.util.Log;

import com.sap.performance.android.lib.intervals.BaseInterval;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.KpiConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class DataLogger {

	/**
	 * LOG Tag for Performance Agent 
	 */
	public static final String LOG_TAG = "Performance Agent";
	/**
	 * Null until setAppName is called; while null, neither file name gets an application suffix.
	 */
	private String appName;

	/**
	 * Prefix of the CSV path; getSummaryLog appends appName and the extension, and setLogFile
	 * replaces the whole prefix.
	 */
	private String logFile = Constants.LOG_FILE;

	
	/**
	 * Sets the logging file name. This can be used
	 * to log the data to a specific file
	 * having the package name for the process being measured
	 * 
	 * @param logFile - The file name to log the data in
	 */
	public void setLogFile(String logFile) {
		this.logFile = logFile;
	}

	/**
	 * Sets the name of the application
	 * @param appName - The name/tag of the application 
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	/**
	 * Joins each summary and device field as "label: value" separated by "; ", using the Constants
	 * labels in a fixed order; fields of info that were never filled appear as the text null
	 * through string concatenation.
	 */
	public String getSummaryLine(String stepName, SummaryData sum, DeviceAndNetworkInfo info) {
		String line = stepName + "; " + Constants.KEY_TOTAL_TIME + ": "
				+ sum.totalTime + "; " + Constants.KEY_NETWORK_TIME + ": "
				+ sum.networkTime + "; " + Constants.KEY_UNZIP_TIME + ": "
				+ sum.unzipTime + "; " + Constants.KEY_PARSING_TIME + ": "
				+ sum.parsingTime + "; " + Constants.KEY_PERSISTENCE_READ_TIME
				+ ": " + sum.persistenceReadTime + "; "
				+ Constants.KEY_PERSISTENCE_WRITE_TIME + ": "
				+ sum.persistenceWriteTime + "; " + Constants.KEY_TOTAL_CPU_TIME
				+ ": " + sum.totalCpuTime + "; " + Constants.KEY_UNZIP_CPU_TIME
				+ ": " + sum.unzipCpuTime + "; "
				+ Constants.KEY_PARSING_CPU_TIME + ": " + sum.parsingCpuTime
				+ "; " + Constants.KEY_PERSISTENCE_READ_CPU_TIME + ": "
				+ sum.persistenceReadCpuTime + "; "
				+ Constants.KEY_PERSISTENCE_WRITE_CPU_TIME + ": "
				+ sum.persistenceWriteCpuTime + "; "
				+ Constants.KEY_PERSISTENCE_NUMBER_READS + ": "
				+ sum.persistenceReads + "; "
				+ Constants.KEY_PERSISTENCE_NUMBER_WRITES + ": "
				+ sum.persistenceWrites + "; " + Constants.KEY_REQUEST_TYPE
				+ ": " + sum.requestType + "; " + Constants.KEY_ROUNDTRIPS
				+ ": " + sum.roundtrips + "; " + Constants.KEY_TOTAL_BYTES
				+ ": " + sum.trafficTotal + "; " + Constants.KEY_SENT_BYTES
				+ ": " + sum.trafficSent + "; " + Constants.KEY_RECEIVED_BYTES
				+ ": " + sum.trafficReceived + "; "
				+ Constants.KEY_TOTAL_PACKETS + ": " + sum.packetsTotal + "; "
				+ Constants.KEY_SENT_PACKETS + ": " + sum.packetsSent + "; "
				+ Constants.KEY_RECEIVED_PACKETS + ": " + sum.packetsReceived
				+ "; " + Constants.KEY_MEM_ALLOCATED + ": " + sum.memAlloc
				+ "; " + Constants.KEY_MEMORY_MAX + ": " + sum.memMax + "; "
				+ Constants.KEY_NETWORK_TYPE + ": " + info.networkType + "; "
				+ Constants.KEY_SIGNAL_STRENGTH + ": " + info.signalStrength
				+ "; " + Constants.KEY_PROVIDER + ": "
				+ info.provider + "; "
				+ Constants.KEY_BATTERY_LEVEL + ": " + info.batteryLevel + "; "
				+ Constants.KEY_DEVICE_TYPE + ": " + info.deviceType + "; "
				+ Constants.KEY_DEVICE_ID + ": " + info.deviceId + "; "
				+ Constants.KEY_COMMENTS + ": test";
		return line;
	}

	/**
	 * Produces one line per interval in the list's order; an empty list gives an empty list.
	 */
	public List<String> getIntervalLines(List<BaseInterval> intervals){
		List<String> lines = new ArrayList<String>();
		for (BaseInterval interval : intervals) {
			lines.add( interval.getIntervalDataAndDescriptionAsString());
		}
		return lines;	
	}
	
	/**
	 * Writes the line to Logcat at verbose level under PERFLIB_LOG_TAG and, only when
	 * consoleToFile is true, also appends it to the console log file from getConsoleLogfile.
	 */
	public void logToConsole(String measuredData, boolean consoleToFile) {		
		Log.v(Constants.PERFLIB_LOG_TAG, measuredData );
		if (consoleToFile){
			logToFile(getConsoleLogfile(), Collections.singletonList(measuredData));
		}
	}
	
	/**
	 * Logs each line separately to Logcat, then, when consoleToFile is true, appends all lines to
	 * the console log file in a single open and close.
	 */
	public void logToConsole(List<String> intervalLines, boolean consoleToFile) {		
		for (String line : intervalLines) {
			Log.v(Constants.PERFLIB_LOG_TAG, line );		
		}
		if (consoleToFile){
			logToFile(getConsoleLogfile(), intervalLines);
		}
	}

	/**
	 * Adds each interval's counters into the fields for its type, matching the interval's type
	 * string against the IntervalsType names; intervals of other types are ignored, and a counter
	 * missing from an interval is skipped. For two HttpRequest intervals with sent bytes 100 and
	 * 200 and received bytes 50 only on the first, trafficSent is 300, trafficReceived 50,
	 * trafficTotal 350 and roundtrips 2; an empty list returns a SummaryData with all defaults.
	 */
	public SummaryData aggregateIntervalData(List<BaseInterval> intervals) {

				
		SummaryData sum = new SummaryData();

		for (BaseInterval interval : intervals) {
			if (interval.getType().equals(IntervalsType.Parsing.toString())) {

				if (interval.getCounters().get(
						KpiConstants.CPU_TIME.toString()) != null) {
					sum.parsingCpuTime += interval
							.getCounters().get(
									KpiConstants.CPU_TIME.toString());
				}
				if (interval.getCounters().get(
						KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.parsingTime += interval.getCounters().get(
							KpiConstants.ELAPSED_TIME.toString());
				}

			}

			if (interval.getType().equals(IntervalsType.HttpRequest.toString())) {

				if (interval.getCounters().get(KpiConstants.TRAFFIC_SENT.toString()) != null) {
					sum.trafficSent += interval.getCounters()
							.get(KpiConstants.TRAFFIC_SENT.toString());
				}
				if (interval.getCounters().get(KpiConstants.TRAFFIC_RECEIVED.toString()) != null) {
					sum.trafficReceived += interval.getCounters()
							.get(KpiConstants.TRAFFIC_RECEIVED.toString());
				}
				if (interval.getCounters().get(KpiConstants.PACKETS_SENT.toString()) != null) {
					sum.packetsSent += interval.getCounters()
							.get(KpiConstants.PACKETS_SENT.toString());
				}
				if (interval.getCounters().get(KpiConstants.PACKETS_RECEIVED.toString()) != null) {
					sum.packetsReceived += interval.getCounters()
							.get(KpiConstants.PACKETS_RECEIVED.toString());
				}
				if (interval.getCounters().get(KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.networkTime += interval.getCounters().get(
							KpiConstants.ELAPSED_TIME.toString());	
				}
				// A request counts as a roundtrip even when it carries no counters, and any
				// HttpRequest sets requestType to S; with none the default "none" remains.
				sum.roundtrips += 1;
				sum.requestType = "S";
			}

			if (interval.getType().equals(IntervalsType.EndToEnd.toString())) {

				if (interval.getCounters().get(
						KpiConstants.CPU_TIME.toString()) != null) {
					sum.totalCpuTime += interval.getCounters().get(
							KpiConstants.CPU_TIME.toString());
				}
				if (interval.getCounters().get(
						KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.totalTime += interval
							.getCounters().get(
									KpiConstants.ELAPSED_TIME.toString());
				}

				// memMax keeps the largest value over all EndToEnd intervals, so
				// two intervals with 100 kB and 150 kB report 150.
				if (interval.getCounters().get(KpiConstants.MEMORY_MAX.toString()) != null) {
					sum.memMax = Math.max(sum.memMax, interval.getCounters()
							.get(KpiConstants.MEMORY_MAX.toString()));
				}

				// Allocated memory is summed across EndToEnd intervals, unlike memMax above, which
				// keeps only the peak.
				if (interval.getCounters().get(KpiConstants.MEMORY_ALLOCATED.toString()) != null) {
					sum.memAlloc += interval.getCounters()
							.get(KpiConstants.MEMORY_ALLOCATED.toString());
				}
				
			}
			if (interval.getType().equals(IntervalsType.Unzip.toString())) {
				if (interval.getCounters().get(
						KpiConstants.CPU_TIME.toString()) != null) {
					sum.unzipCpuTime += interval.getCounters()
							.get(KpiConstants.CPU_TIME
									.toString());
				}
				if (interval.getCounters().get(
						KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.unzipTime += interval.getCounters().get(
							KpiConstants.ELAPSED_TIME.toString());
				}
			}

			if (interval.getType().equals(IntervalsType.PersistenceRead.toString())) {
				if (interval.getCounters().get(
						KpiConstants.CPU_TIME.toString()) != null) {
					sum.persistenceReadCpuTime += interval
							.getCounters().get(
									KpiConstants.CPU_TIME.toString());
				}
				if (interval.getCounters().get(
						KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.persistenceReadTime += interval.getCounters()
							.get(KpiConstants.ELAPSED_TIME.toString());
				}
				// Reads, and below writes, are counted per interval whether or not their time
				// counters are present.
				sum.persistenceReads += 1;
			}
			if (interval.getType().equals(IntervalsType.PersistenceWrite.toString())) {
				if (interval.getCounters().get(
						KpiConstants.CPU_TIME.toString()) != null) {
					sum.persistenceWriteCpuTime += interval
							.getCounters().get(
									KpiConstants.CPU_TIME.toString());
				}
				if (interval.getCounters().get(
						KpiConstants.ELAPSED_TIME.toString()) != null) {
					sum.persistenceWriteTime += interval
							.getCounters().get(KpiConstants.ELAPSED_TIME.toString());
				}
				sum.persistenceWrites += 1;
			}

		}
		// Totals are derived once after the loop from the summed parts, so sent 300 and received
		// 50 give 350.
		sum.trafficTotal = sum.trafficSent + sum.trafficReceived;
		sum.packetsTotal = sum.packetsSent + sum.packetsReceived;

		return sum;

	}
	
	/**
	 * Mutable record of one step's aggregated values, read directly by getSummaryLine and
	 * getContent; times are in ms, traffic in bytes and memory in kB per the matching labels.
	 * Fields that aggregateIntervalData does not set keep these defaults.
	 */
	public static class SummaryData {
		/**
		 * Written as the first CSV column, so summary rows carry sum in the stepNumber column.
		 */
		String stepNumber = "sum";
		String requestType = "none";
		String otherKPIs = "";
		String comments = "";

		long parsingCpuTime = 0;
		long parsingTime = 0;
		long trafficTotal = 0;
		long trafficSent = 0;
		long trafficReceived = 0;
		long packetsTotal = 0;
		long packetsSent = 0;
		long packetsReceived = 0;
		long networkTime = 0;
		long requestTime = 0;
		long responseTime = 0;
		long renderingTime = 0;
		long renderingCpuTime = 0;
		long totalCpuTime = 0;
		long totalTime = 0;
		long roundtrips = 0;
		long unzipCpuTime = 0;
		long unzipTime = 0;
		long persistenceReadTime = 0;
		long persistenceReadCpuTime = 0;
		long persistenceWriteTime = 0;
		long persistenceWriteCpuTime = 0;
		long persistenceReads = 0;
		long persistenceWrites = 0;
		long memMax = 0;
		long memAlloc = 0;
	}


	/**
	 * Builds one comma-separated row in the same column order as the header from writeLogHeader,
	 * stamps it with the current time from getTimestamp, and ends with two empty columns for
	 * otherKPIs and comments.
	 */
	public String getContent(String stepName, SummaryData sum, DeviceAndNetworkInfo info) {
		String content = sum.stepNumber + "," + getTimestamp() + "," + stepName
				+ "," + String.valueOf(sum.totalTime) + ","
				+ String.valueOf(sum.networkTime) + ","
				+ String.valueOf(sum.requestTime) + ","
				+ String.valueOf(sum.responseTime) + ","
				+ String.valueOf(sum.unzipTime) + ","
				+ String.valueOf(sum.parsingTime) + ","
				+ String.valueOf(sum.persistenceReadTime) + ","
				+ String.valueOf(sum.persistenceWriteTime) + ","
				+ String.valueOf(sum.renderingTime) + ","
				+ String.valueOf(sum.totalCpuTime) + ","
				+ String.valueOf(sum.unzipCpuTime) + ","
				+ String.valueOf(sum.parsingCpuTime) + ","
				+ String.valueOf(sum.persistenceReadCpuTime) + ","
				+ String.valueOf(sum.persistenceWriteCpuTime) + ","
				+ String.valueOf(sum.persistenceReads) + ","
				+ String.valueOf(sum.persistenceWrites) + ","
				+ String.valueOf(sum.renderingCpuTime) + ","
				+ sum.requestType + ","
				+ String.valueOf(sum.roundtrips) + ","
				+ String.valueOf(sum.trafficTotal) + ","
				+ String.valueOf(sum.trafficSent) + ","
				+ String.valueOf(sum.trafficReceived) + ","
				+ String.valueOf(sum.packetsTotal) + ","
				+ String.valueOf(sum.packetsSent) + ","
				+ String.valueOf(sum.packetsReceived) + ","
				+ String.valueOf(sum.memAlloc) + ","
				+ String.valueOf(sum.memMax) + ","
				+ info.networkType + ","
				+ info.signalStrength + ","
				+ info.provider + ","
				+ info.batteryLevel + ","
				+ info.deviceType + ","
				+ info.deviceId + "," + "," + "";

		return content;
	}

	
	/**
	 * Formats the current time with DATE_FORMAT under an English locale, so weekday and month
	 * names stay English whatever the device language; a new formatter per call means no formatter
	 * instance is shared between calls.
	 */
	private String getTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, new Locale("en"));
		Date now = new Date();
		String dateString = dateFormat.format(now);
		return dateString;
	}

	/**
	 * Resolves the CSV path and makes sure it starts with a header: with the default prefix and
	 * appName demo the path is /mnt/sdcard/performanceRecords.demo.csv, and with no appName it is
	 * /mnt/sdcard/performanceRecords.csv. An existing file is returned untouched; an IOException
	 * from writing the header reaches the caller.
	 */
	public File getSummaryLog() throws IOException {
		String fileName;
		if (appName == null) {
			fileName = logFile;
		} else {
			fileName = logFile + appName;
		}

		// A prefix ending in a dot, as the default does when appName is null, only gets csv, which
		// avoids a double dot; any other name gets .csv.
		if (fileName.endsWith(".")) {
			fileName = fileName + "csv";
		} else {
			fileName = fileName + ".csv";
		}

		File file = new File(fileName);

		boolean fileExists = file.exists();
		if (!fileExists) {
			writeLogHeader(file);
		}
		
		return file;

	}
	
	/**
	 * The console log path is separate from logFile and unaffected by setLogFile:
	 * /mnt/sdcard/performanceAgent.log without appName, or /mnt/sdcard/performanceAgent_demo.log
	 * for appName demo.
	 */
	public File getConsoleLogfile(){
		String s;
		if(appName==null){
			s = Constants.CONSOLE_LOG_FILE+".log";
		}else{
			s = Constants.CONSOLE_LOG_FILE+"_"+appName+".log";
		}
		return new File(s);
	}
	
	/**
	 * Opens the file in append mode, writes each string followed by the platform line separator,
	 * and closes it; I/O failures are written to Logcat under LOG_TAG and not rethrown, so callers
	 * get no signal that lines were lost.
	 */
	public void logToFile(File file, List<String> lines){
		try { // catches IOException below
			FileWriter fWriterProd = new FileWriter(file, true);
			BufferedWriter bwWriteSd = new BufferedWriter(fWriterProd);
			
			for (String text : lines) {
				bwWriteSd.write(text);
				bwWriteSd.newLine();
			}					
			bwWriteSd.close();
		} catch (FileNotFoundException e) {
			Log.e(LOG_TAG, "File not found exception: " + e.getMessage());

		} catch (ArrayIndexOutOfBoundsException aioobe) {
			Log.e(LOG_TAG, "ArrayIndexOutOfBoundsException: "
					+ aioobe.getMessage());

		} catch (IOException ioe) {
			Log.e(LOG_TAG, "IO Exception: " + ioe.getMessage());
		}
	}
	
	/**
	 * Opens the file with append false, so any content is replaced, and writes a single header
	 * line; getSummaryLog calls it only when the file does not exist yet. Exceptions propagate
	 * instead of being logged.
	 */
	private void writeLogHeader(File file) throws IOException {

		File productsFile = file;
						FileWriter fWriterProd = new FileWriter(
								productsFile, false);
						BufferedWriter bwWriteSd = new BufferedWriter(
								fWriterProd);
						StringBuilder toFile = new StringBuilder();
						final String[] content = { "stepNumber", "timestamp",
								"interactionName", "totalTime [ms]",
								"networkTime [ms]", "requestTime [ms]",
								"responseTime [ms]", "unzipTime [ms]",
								"parsingTime [ms]",
								"persistenceReadTime [ms]",
								"persistenceWriteTime [ms]",
								"renderingTime [ms]", "totalCpuTime [ms]",
								"unzipCpuTime [ms]", "parsingCpuTime [ms]",
								"persistenceReadCpuTime [ms]",
								"persistenceWriteCpuTime [ms]",
								"persistenceReads", "persistenceWrites",
								"renderingTime [ms]", "requestType",
								"roundtrips", "totalBytes [B]", "sentBytes [B]",
								"receivedBytes [B]", "totalPackets",
								"sentPackets", "receivedPackets",
								"memAllocated [kB]", "memMax [kB]",
								"networkType", "signalStrength [dBm]",
								"provider", "batteryLevel [%]", "deviceType",
								"deviceId", "otherKPIs", "comments" };

						// Every name, the last included, gets a trailing comma.
						for (String chunk : content) {
							toFile.append(chunk).append(",");
						}
						bwWriteSd.write(toFile.toString());

						bwWriteSd.newLine();
						bwWriteSd.close();

	}
}
