/*
 * Measures a completed user action on top of the base elapsed and CPU time, and adds memory
 * figures and method tracing when the performance agent enables them. With memory tracing on,
 * start runs dumpsys meminfo for this process to record allocated memory. Stop reads meminfo again
 * for allocated and size, then sums the memory freed by this process's dalvikvm GC lines in logcat
 * that fall inside the interval's time window. Stop turns off each trace flag it used on the
 * agent, so later intervals skip that tracing until it is enabled again.
 */
package com.sap.performance.android.lib.intervals;

import android.os.Build;
import android.os.Debug;
import android.util.Log;

import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Representation of a interval measuring the time and cpu values of a completed user action.
 * In addition to common interval, it will also track garbage collection and method trace
 * information if enabled.
 * 
 */
public class TotalInterval extends BaseInterval {

	private int allocMemStart = 0;
	private int allocMem = 0;
	private int sizeMem = 0;
	private long sumFreed = 0;
	private Date startdate;
	/**
	 * Tells getAllocationMemory which fields to fill. It is set in stop and reset in start, so a
	 * second start after a stop parses in start mode again.
	 */
	boolean end = false;
	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd HH:mm:ss");
	
	/**
	 * Constructor of a Total Interval.
	 * @param name name of the interval
	 */
	public TotalInterval(String name) {
		super(name, IntervalsType.EndToEnd.toString());
	}
	
	/**
	 * Starts the interval mesaurement.
	 */
	@Override
	public void start() {
		// Taken before the meminfo and tracing work, so GC lines logged during start still count
		// as inside the window.
		startdate = new Date();
		end = false;
		PerformanceAgent pa = PerformanceAgentImpl.getInstance();
		
		if( pa.isMemoryTrace()){
			Debug.MemoryInfo mi = new Debug.MemoryInfo();
			Debug.getMemoryInfo(mi);
			try {
				int pid = android.os.Process.myPid();
				String cmd =  "/system/bin/dumpsys meminfo " + pid;
				Process processMemInfo = Runtime.getRuntime().exec(cmd);
				getAllocationMemory(processMemInfo , end);
			} catch (IOException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
		}	
		
		if( pa.isMethodTrace() ){
			Debug.startMethodTracing();
		}
		
		// Put before super.start, so on a first start these two keys come before the base keys in
		// the ordered map and in every string output.
		values.put(KpiConstants.MEMORY_MAX.toString(), 0L);
		values.put(KpiConstants.MEMORY_ALLOCATED.toString(), 0L);
		
		super.start();
	}

	@Override
	public void stop() throws Exception {
		// Runs first, so elapsed and CPU time leave out the meminfo and logcat sleeps below, and a
		// stop without a start throws before any process is spawned.
		super.stop();
		end = true;
		PerformanceAgent pa = PerformanceAgentImpl.getInstance();
		
		if( pa.isMemoryTrace() ){
			Debug.MemoryInfo mi = new Debug.MemoryInfo();
			Debug.getMemoryInfo(mi);
			Process processMemInfo = Runtime.getRuntime().exec("/system/bin/dumpsys meminfo " + android.os.Process.myPid());
			getAllocationMemory(processMemInfo , end);
			
			Date enddate = new Date();
			// Dumps the main buffer with timestamps, showing only dalvikvm debug lines and
			// silencing every other tag.
			Process process = Runtime.getRuntime().exec("/system/bin/logcat -b main -v time dalvikvm:D *:S");
			sumFreed = getFreedMemory(enddate, process, sumFreed);
			
			// Example: allocMemStart 5000, allocMem 5200 and sumFreed 307200 bytes give 200 + 300
			// = 500.
			long allocMemUserInteraction = (allocMem - allocMemStart) + (sumFreed / 1024);
			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(sizeMem));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(allocMemUserInteraction));
			PerformanceAgentImpl.getInstance().disableMemoryTrace();
		}else{
			values.put(KpiConstants.MEMORY_MAX.toString(), new Long(0));
			values.put(KpiConstants.MEMORY_ALLOCATED.toString(), new Long(0));
		}
		
		if( pa.isMethodTrace() ){
			Debug.stopMethodTracing();
			PerformanceAgentImpl.getInstance().disableMethodTrace();
		}
	}
	
	private long getFreedMemory(Date enddate, Process process, long sumFreed) throws InterruptedException, ParseException {
		try {
			BufferedReader reader = new BufferedReader( new InputStreamReader(process.getInputStream()));
	    	String line = "";
	    	// Gives logcat time to write; the loop ends as soon as the reader has nothing
	    	// buffered.
	    	Thread.sleep(1000);
	    	while (line != null && reader.ready()) {
	    		line = reader.readLine();
	    		
	    		if( line != null ){
	    			if( line.contains("): GC_") ){
	    				
	    				// Keeps the text before the first dot, the date and time without
	    				// milliseconds, to match the formatter.
	    				String timestamp = line.split("\\.")[0];
						Date d = dateFormatter.parse(timestamp);
						// logcat timestamps carry no year, so use the year of the interval start
						d.setYear(startdate.getYear());
						if( d.after(startdate) && d.before(enddate)){
							// Only GC lines tagged with this process's pid are added.
							if( line.matches(".*dalvikvm\\(\\s*" + android.os.Process.myPid() + "\\).*") ){
								int i = 0;
								// On SDK 8 and below the number after "objects / " is added as it
								// is; later lines give "freed NK," with an optional "<" prefix, so
								// "freed <1K," adds 1024.
								if( Build.VERSION.SDK_INT <= 8 ){
									String[] parts = line.split("\\): GC_.*objects \\/ ");
									String objectMem = parts[1].split(" ")[0];
									i = Integer.parseInt(objectMem);
								}else{
									String[] parts = line.split("\\): GC_.*freed ");
									String objectMem = parts[1].split("K,")[0];
									objectMem =objectMem.replace("<", "");
									i = Integer.parseInt(objectMem);
									i = i*1024;
								}
								sumFreed += i;
							}
						}
	    			}
	    		}
	    	}
	    	reader.close();
	    	process.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
		return sumFreed;
	}

	private void getAllocationMemory(Process processMemInfo, boolean end) {
		
		try {
			BufferedReader readerMemInfo;
			
			readerMemInfo = new BufferedReader(new InputStreamReader(processMemInfo.getInputStream()));
			String line = "";
			try {
				// Lets dumpsys finish writing before readiness is polled.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Log.v("PerformanceAgent", e.getMessage());
			}
			while (line != null && readerMemInfo.ready()) {
				line = readerMemInfo.readLine();
				
	    		if( line.matches("\\s*allocated:.*") ){
	    			// Takes the second number after the label, e.g. "allocated: 3000 5000 8000"
	    			// yields "5000", since the leading-digits split drops the first column.
	    			String value = line.split("allocated:")[1].trim().split("^\\d*")[1].trim().split("\\s")[0].trim();
	    			if( !end ){
	    				allocMemStart = Integer.parseInt(value);
	    			}else{
	    				allocMem = Integer.parseInt(value);
	    			}	
	    		}
	    		
	    		// Size is read only at stop and becomes MEMORY_MAX.
	    		if( end && line.matches("\\s*size:.*") ){
	    			String value = line.split("size:")[1].trim().split("^\\d*")[1].trim().split("\\s")[0].trim();
	    			sizeMem = Integer.parseInt(value);
	    		}
	    	}
			readerMemInfo.close();
			processMemInfo.destroy();
		} catch (IOException e) {
			Log.v("PerformanceAgent", e.getMessage());
		}
	}

}
