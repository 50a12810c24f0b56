package com.sap.mp.cordova.plugins.fioriclient.launchpad;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.Usage;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaInterface;

/**
 * Static holder for one launchpad load timer at a time; all timer state changes happen while
 * holding timeoutObj.
 */
public class LaunchpadStatistics {
	
	private static final String LOGGER_ID = "com.sap.mp.fioriclient.launchpadstatistics";

	private static final String DEFAULT_TIMER_KEY = "FioriLaunchpadLoad"; //the default timer group-key

	private static CordovaInterface cordova;
	
	/**
	 * Each timeout thread captures this value at start; bumping it on stop tells older timeout
	 * threads their timer is gone.
	 */
	private static int globalTimerId = 0; //timer number increased at every stopLoadTimer
	
	private static String timerKey; //group-key of the current timer

	private static ClientLogger logger;
	
	private static Usage usage = null; //instance of the Usage class, should be null if Usage is not supported
	
	private static Timer timer = null; //instance of the Timer class, only if there is a timer running otherwise null
	
	private static Object timeoutObj = new Object(); //synchronization object used by timeout threads
	
	private static boolean initialized = false; //LaunchpadStatistics plugin is initialized
	
	private static boolean loadStarted = false; //a timer is currently running

	public static void initialize(Context context, CordovaInterface cordova) {
		LaunchpadStatistics.cordova = cordova;
		
		LaunchpadStatistics.logger = Supportability.getInstance()
				.getClientLogger(context, LOGGER_ID);
		
		LaunchpadStatistics.initialized = true;

		// Probing with Class.forName lets usage stay null when the Usage class is absent instead
		// of failing initialization.
		try { //try to find the Usage class
			Class.forName("com.sap.smp.client.usage.Usage");
			LaunchpadStatistics.usage = Usage.getInstance();
		} catch (ClassNotFoundException e) { //Usage is not supported
			logDebug("Usage is not supported");
		}
	}
	
	/*
	 * Starts a timer, interrupting the one already running if there is any
	 */
	public static LaunchpadStatisticsReturnType startLoadTimer(String tmpTimerKey, int timeout) {
		
		synchronized(timeoutObj) {  //only one timer should exist at a time
			
			if (!initialized || (usage != null && !usage.isInitialized())) {
				logInfo("Usage is not initialized in LaunchpadStatistics");
				return LaunchpadStatisticsReturnType.NOT_INITIALIZED;
			}
			// Without usage the makeTimer call below cannot run.
			if (usage == null) {
				logInfo("Usage is not supported in LaunchpadStatistics");
				return LaunchpadStatisticsReturnType.NOT_SUPPORTED;
			}
			
			if (loadStarted) { //a timer is already running but a start has been required (not normal usage)
				logDebug("A LaunchpadTimer is already progress, interrupting and starting a new one.");
				
				// Interrupting reports zero tiles, so no i_case entry is sent for the replaced
				// timer.
				LaunchpadStatisticsReturnType rtn = _stopLoadTimer(0, LaunchpadStatisticsInfoType.INTERRUPTED);
				
				if (rtn != LaunchpadStatisticsReturnType.STOPPED) { //the timer couldn't be stopped, we shouldn't start the new one
					logError("Couldn't stop the ongoing LaunchpadTimer: " + rtn.getMessage());
					return rtn;
				}
			}
			if (tmpTimerKey == null || tmpTimerKey.equals("")) {
				logDebug("No specified timer id, using default: " + DEFAULT_TIMER_KEY);
				timerKey = DEFAULT_TIMER_KEY;
			} else {
				timerKey = tmpTimerKey;
			}
			// The timeout below gets the current globalTimerId, which changes as soon as this
			// timer is stopped.
			timer = usage.makeTimer(timerKey);
			if (timeout > 0) 
				startTimeout(timeout, globalTimerId); //eventually stop the timer automatically after a timeout
			
			loadStarted = true;
			return LaunchpadStatisticsReturnType.STARTED;
		}
	}
	
	/*
	 * Stops the running timer
	 * The validation has been done by the startLoadTimer call
	 */
	public static LaunchpadStatisticsReturnType stopLoadTimer(int totalTiles, LaunchpadStatisticsInfoType statInfo) {
		
		synchronized (timeoutObj) { //only one thread should try to stop the timer at a time

			LaunchpadStatisticsReturnType rtn;

			if (!loadStarted) { //no timer is running
				logError(LaunchpadStatisticsReturnType.NOT_STARTED.getMessage());
				rtn = LaunchpadStatisticsReturnType.NOT_STARTED;
			} else {
				rtn = _stopLoadTimer(totalTiles, statInfo);
				// Waking the waiting timeout thread lets it see the changed id and exit early
				// instead of waiting out its full period.
				if (rtn == LaunchpadStatisticsReturnType.STOPPED) { //notify the timeout thread if there is one waiting about the stop
					timeoutObj.notifyAll();
				}
			}
			
			return rtn;
		}
	}

	/**
	 * Read without the lock, so the result can be stale by the time the caller acts on it.
	 */
	public static boolean isTimerRunning() {
		return loadStarted;
	}

	/**
	 * Callers must hold timeoutObj; this changes loadStarted, timer and globalTimerId together.
	 */
	private static LaunchpadStatisticsReturnType _stopLoadTimer(int totalTiles, LaunchpadStatisticsInfoType statInfo) {
		
		LaunchpadStatisticsReturnType rtn;

		// A negative tile count sends nothing and leaves the timer running, so loadStarted stays
		// true.
		if (totalTiles < 0) { //invalid total tile number
			logError(LaunchpadStatisticsReturnType.UNKNOWN_ERROR.getMessage());
			rtn = LaunchpadStatisticsReturnType.UNKNOWN_ERROR;
		} else { //valid tile number
			Map<Usage.InfoKeys, String> infomap = new HashMap<Usage.InfoKeys, String>();
			
			infomap.put(Usage.InfoKeys.i_result, statInfo.toString());   
	    	// Zero tiles is treated as "no count", e.g. totalTiles 12 adds i_case "12" but 0 adds
	    	// nothing.
	    	if (totalTiles > 0) 
	    		infomap.put(Usage.InfoKeys.i_case, String.valueOf(totalTiles));
	    	
	    	if (timer != null) { //if a timer was running:
	    		
	    		usage.stopTimer(timer, infomap, "com.sap.sdk.kapsel.fioriclient"); //send the statistics
	    		loadStarted = false; //set timer-related flags accordingly
	    		globalTimerId++;
	    		timer = null;
	    		rtn = LaunchpadStatisticsReturnType.STOPPED;
	    		
	    	} else { //start never arrived, there was no timer
		    	rtn = LaunchpadStatisticsReturnType.UNKNOWN_ERROR;
	    	}
		}
    	return rtn;
	}
	
	/**
	 * Calling this with no running timer only logs NOT_STARTED as an error; nothing is sent.
	 */
	public static void onSuspend() {
		
		LaunchpadStatisticsReturnType ret = stopLoadTimer(0, LaunchpadStatisticsInfoType.INTERRUPTED);
		
		if (ret == LaunchpadStatisticsReturnType.STOPPED) {
			logDebug("LaunchpadStaticstics interrupted");
		}
	}

	/*
	 * Starts a timeout thread
	 * Every thread gets the id of the current timer; stopping a timer increases the id
	 * When the timeout is reached or the thread is notified, it checks if its timer is
	 * still running; if so, stops it with failed result
	 */
	private static void startTimeout(final int timeout, final int id) {
		final int myId = id;
		final int myTimeout = timeout;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {

					synchronized(timeoutObj) { //only one timer can exist at a moment
				
						// wait releases the lock, so start and stop calls can run during the wait;
						// returning after notify or timeout means the lock is held again.
						timeoutObj.wait(myTimeout); //timeout period or wake up at the notify
						
						// A matching id means no stop has happened since this thread started, e.g.
						// started at id 3 and globalTimerId still 3.
						if (myId == globalTimerId) { //if his timer is still running
							logDebug("LaunchpadTimer has timed out");
							//end the timer with "failed"
							_stopLoadTimer(0, LaunchpadStatisticsInfoType.FAILED); 
						}
					}
				} catch (InterruptedException ex) {
					logDebug("LaunchpadTimer timeout thread interrupted");
				}
			}
		});
	}
	
	/**
	 * Falls back to the Android log before initialize, since logger is null until then.
	 */
	private static void logDebug(String msg) {
		if (!initialized) {
			Log.d("FIORI_CLIENT", "LaunchpadStatistics is not initialized! Debug: " + msg);
		} else if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug(msg);
		}
	}
	
	private static void logError(String msg) {
		if (!initialized) {
			Log.d("FIORI_CLIENT", "LaunchpadStatistics is not initialized! Error: " + msg);
		} else if (ClientLogLevel.ERROR.isEnabled(logger.getLogLevel())) {
			logger.logError(msg);
		}
	}
	
	private static void logInfo(String msg) {
		if (!initialized) {
			Log.i("FIORI_CLIENT", "LaunchpadStatistics is not initialized! Info: " + msg);
		} else if (ClientLogLevel.INFO.isEnabled(logger.getLogLevel())) {
			logger.logInfo(msg);
		}
	}
	
}
