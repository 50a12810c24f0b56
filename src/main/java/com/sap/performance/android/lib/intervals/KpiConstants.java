package com.sap.performance.android.lib.intervals;

/**
 * Enumeration of all possible KPI that can be measured.
 *
 */

public enum KpiConstants {
	
	/**
	 * The name() of a constant is used as the counter key in the values map.
	 */
	ELAPSED_TIME,
	
	CPU_TIME,
	
	TRAFFIC_TOTAL,
	
	ROUNDTRIPS,
	
	MEMORY_ALLOCATED,
	
	TRAFFIC_SENT,
	
	TRAFFIC_RECEIVED,
	
	PACKETS_SENT,
	
	PACKETS_RECEIVED,
	
	MEMORY_MAX, 
	
	START_TIMESTAMP,
	
	STOP_TIMESTAMP
	
}
