package com.sap.performance.android.lib;

import android.content.Context;

import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.performance.android.lib.intervals.MeasurementInterval;

/**
 * Public API for recording interaction steps and named intervals, and for choosing where and how
 * the measured data is reported.
 */
public interface PerformanceAgent {

	
	/**
	 * This sets which Activity is running. Should be called in all life cycle methods of the activity
	 * @param interactionName - This is the method which the user is doing. For Example doing a login, on mobile
	 */
	public void startInteractionStep(String interactionName);

	
	/**
	 * Stops the measurement of the latest interaction sets via @see PerformanceAgent#startInteractionStep
	 */
	public void stopInteractionStep();

	
	/**
	 * Get the running interaction step from the agent
	 * @deprecated
	 * @return Name of the interaction
	 */
	@Deprecated
	public String getCurrentInteractionStep();

	
	/**
	 * Sets the Application Context for the PerformanceAgent. This context should be the main object
	 * instance context of the program. You could easy acquire it in your Activity by calling getApplicationContext method
	 * @param context - Application's main instance context
	 */
	public void setContext(Context context);
	

	/**
	 * Sets the reporting for this agent.
	 * 
	 * @param logToConsole - Report data to LogCat
	 * @param logToFile - Report data to file
	 * @param fileName - The file where the data should be reported
	 */
	public void setReportingBehaviour(boolean logToConsole, boolean logToFile, String fileName);


	/**
	 * Sets the reporting for this agent.
	 * 
	 * @param logToConsole - Report data to LogCat
	 * @param logToFile - Report data to file
	 */
	public void setReportingBehaviour(boolean logToConsole, boolean logToFile);
	
	/**
	 *  Starts a new interval with a standard interval type.
	 * 
	 * @param intervalName - Name of the interval.
	 * @param intervalType - Type of the interval. @see types 
	 */
	public void startInterval(String intervalName, String intervalType);
	
	
	/**
	 *  Starts a new interval with a standard interval type.
	 * 
	 * @param intervalName - Name of the interval.
	 * @param intervalType - Type of the interval.
	 */
	public void startInterval(String intervalName, IntervalsType intervalType);
	
	/**
	 * Ends an interval of a given name
	 * 
	 * @param intervalName
	 */
	public void stopInterval(String intervalName);

	/**
	 *  Returns the MeasurementInterval by a given interval name
	 *  
	 * @param intervalName -The Interval name
	 * @return MeasurementInterval object to be used for getting more information about the measured interval @see MeasurementInterval 
	 */
	public MeasurementInterval getInterval(String intervalName);

	/**
	 * Returns the a formatted string with the measured data. 
	 * @return String printout of the measured data
	 */
	public String getMeasuredDataAsString();

	/**
	 * Returns the a description of the measured data.
	 * @return String description of the measured data
	 */
	public String getMeasuredDataAsStringDescription();

	/**
	 *  Returns a formated data for an interval by the given interval name
	 *
	 * @param interval
	 * @return formated string with the measured data for the interval
	 */
	public String getIntervalDataAsString(String interval);

	/**
	 *  Returns a formated description of an interval by the given interval name
	 * 
	 * @param interval
	 * @return formated string with with the description of the interval
	 */
	public String getIntervalDescriptionAsString(String interval);

	/**
	 * @deprecated
	 */
	@Deprecated
	public long getCpuTime(String interval);

	/**
	 * @deprecated
	 */
	@Deprecated
	public long getTime(String interval);

	/**
	 * Enables the console logging no matter what the default reporting parameters were.
	 */
	public void enableConsoleLogfile();

	/**
	 * Disables the console logging no matter what the default reporting parameters were.
	 */
	public void disableConsoleLogfile();
	
	/**
	 * Enables the memory tracing. The data measured will be reported along the other points
	 * of interest.
	 */
	public void enableMemoryTrace();

	/**
	 * Disables the memory tracing. 
	 */
	public void disableMemoryTrace();

	/**
	 * Enables the Method tracing, which can tackle the performance of every single methods call into a stack trace.
	 */
	public void enableMethodTrace();

	/**Disables the Method tracing, which can tackle the performance of every single methods call into a stack trace.
	 */
	public void disableMethodTrace();

	/**
	 * Enables the Interval measurement, which measures the performance of the points of interest.
	 */
	public void enableIntervalMeasurement();

	/**
	 * Set the application name
	 * @param appName The name of the application
	 */
	public void setApplicationName(String appName);

	/**
	 * Disables the Interval measurement, which measures the performance of the points of interest.
	 */
	public void disableIntervalMeasurement();

	/**
	 * Verifies if the memory tracing is enabled or not. See also @see PerformanceAgent#enableMemoryTrace and @see PerformanceAgent#disableMemoryTrace
	 * @return True if the memory tracing is enabled
	 */
	public boolean isMemoryTrace();

	/**
	 * Verifies if the Method tracing is enabled or not. See also @see PerformanceAgent#enableMethodTrace and @see PerformanceAgent#disableMethodTrace
	 * @return True if the Method tracing is enabled
	 */
	public boolean isMethodTrace();

}
