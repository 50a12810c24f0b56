package com.sap.performance.android.lib.intervals;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A basic implementation of a interval.
 * 
 *
 */
public class BaseInterval implements MeasurementInterval{

	private long uptimeMillisStart;
	
	private long cpuTimeStart;
	
	private boolean running;
	
	/**
	 * Map holding the counter-value pairs.
	 */
	protected Map<String, Long> values = new LinkedHashMap<String, Long>();
	
	/**
	 * Name and Type of the Interval. 
	 */
	private String name, type;
	
	/**
	 * The BaseInterval constructor
	 * @param name name of the Interval.
	 * @param type Type of the Interval.
	 */
	public BaseInterval(String name, String type) {
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Start the interval measurement.
	 * This call resets the elapsed time and cpu time counters to 0,
	 * records the start timestamp and marks the stop timestamp as -1.
	 */
	public void start() {
		// Sets the running flag first, so stop() is allowed once any subclass has finished its own
		// start work.
		running = true;
		uptimeMillisStart = SystemClock.uptimeMillis();
		cpuTimeStart = android.os.Process.getElapsedCpuTime();
		// Resets the counters on every start, so a restarted interval reports 0 until it is
		// stopped again. LinkedHashMap keeps these four keys first in the string outputs.
		values.put(KpiConstants.ELAPSED_TIME.toString(), 0L);
		values.put(KpiConstants.CPU_TIME.toString(), 0L);
		values.put(KpiConstants.START_TIMESTAMP.toString(), uptimeMillisStart);	
		// -1 marks an interval that has not been stopped.
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), -1L);
	}

	/**
	 * Stops the interval and sets the elapsed time and cpu time counter to the
	 * actual values.
	 */
	public void stop() throws Exception {
		// Calling stop twice without a new start throws, because stop clears the running flag.
		if (!running) {
			throw new Exception(
					"Interval cannot be stopped since it was not started");
		}
		// Both deltas use monotonic clocks, so changing the wall clock does not affect them.
		// Example: uptime 1000 at start and 1350 at stop gives an elapsed time of 350 ms.
		long cpuTimeDiff = android.os.Process.getElapsedCpuTime()
				- cpuTimeStart;
		long uptimeMillis = SystemClock.uptimeMillis();
		long uptimeMillisDiff = uptimeMillis - uptimeMillisStart;
		
		values.put(KpiConstants.ELAPSED_TIME.toString(), uptimeMillisDiff);
		values.put(KpiConstants.CPU_TIME.toString(), cpuTimeDiff);
		values.put(KpiConstants.STOP_TIMESTAMP.toString(), uptimeMillis);
		
		running = false;
	}

	/**
	 * Returns true if the interval is running, false otherwise. 
	 * @return running state
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Getter method for all counter objects.
	 * @return map with counter value pairs
	 */
	public Map<String, Long> getCounters() {
		return values;
	}
	
	public String getType(){
		return type;
	}
	
	public String getName(){
		return name;
	}

	/**
	 * Writes the values in key insertion order, for example "name;350;12;1000;1350;". Only the
	 * column order from getIntervalDescriptionAsString explains these values.
	 */
	public String getIntervalDataAsString() {
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(";");
		for (String kpi : keys) {
			sb.append(values.get(kpi).toString());
			sb.append(";");
		}
		return sb.toString();
	}
	
	public String getIntervalDataAndDescriptionAsString() {
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append("NAME: ");
		sb.append(name);
		sb.append("; ");
		for (String kpi : keys) {
			sb.append(kpi);
			sb.append(": ");
			sb.append(values.get(kpi).toString());
			sb.append("; ");
		}
		return sb.toString();
	}
	
	public String getIntervalDescriptionAsString() {
		Set<String> keys = values.keySet();
		StringBuffer sb = new StringBuffer();
		sb.append("NAME;");
		for (String kpi : keys) {
			sb.append(kpi);
			sb.append(";");
		}
		return sb.toString();
	}
	
	/**
	 * The derived time and memory counters are refused so that callers cannot overwrite measured
	 * values. START_TIMESTAMP and STOP_TIMESTAMP can still be set.
	 */
	public void setCounterValue(String counterName, long value){
		if(counterName == null){
			throw new IllegalArgumentException("counterName must not be null");
		}
		
		if(counterName.equals(KpiConstants.CPU_TIME.toString()) || counterName.equals(KpiConstants.ELAPSED_TIME.toString())
				|| counterName.equals(KpiConstants.MEMORY_ALLOCATED.toString()) || counterName.equals(KpiConstants.MEMORY_MAX.toString())){
			throw new IllegalArgumentException("value counter " + counterName + " should not be set");
		}
		
		values.put(counterName, value);
	}
	
	/**
	 * Returns null for a counter that has never been set.
	 */
	public Long getCounterValue(String counterName){
		return values.get(counterName);
	}

}
