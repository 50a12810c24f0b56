package com.sap.performance.android.lib.intervals;

/**
 * Interface for Measurement intervals.
 * 
 *
 */
public interface MeasurementInterval {

	/**
	 * Returns the measured values depending on the
	 * implementation of the interval. 
	 * In case of the BaseInterval class, a string representation
	 * of the counter values will be returned. Each
	 * counter represents a kpi value.
	 * @return the measured values
	 */
	public String getIntervalDataAsString();
	
	/**
	 * Returns the names of the measured values.
	 * @return names of the measured values
	 */
	public String getIntervalDescriptionAsString();
	
	/**
	 * Sets the counter with the given name to
	 * given value.
	 * @param counterName name of the counter
	 * @param value value of the counter
	 */
	public void setCounterValue(String counterName, long value);
	
	/**
	 * Returns the value of the counter
	 * with the specified name.
	 * @param counterName name of the counter
	 * @return counter value
	 */
	public Long getCounterValue(String counterName);
	
}
