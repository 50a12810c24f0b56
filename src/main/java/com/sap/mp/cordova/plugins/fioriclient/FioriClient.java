/*
 * Cordova plugin that exposes launchpad load-timer statistics to JavaScript. At initialize it
 * checks by reflection whether the usage library is on the classpath. If it is,
 * LaunchpadStatistics is initialised, and each recognised action passed to execute runs on
 * Cordova's thread pool. Otherwise every recognised action gets an error callback at once. Pausing
 * the app suspends the statistics, and logging falls back to Android's log while the client logger
 * is null.
 */
package com.sap.mp.cordova.plugins.fioriclient;

import android.content.Context;
import android.util.Log;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.mp.cordova.plugins.fioriclient.launchpad.LaunchpadStatistics;
import com.sap.mp.cordova.plugins.fioriclient.launchpad.LaunchpadStatisticsInfoType;
import com.sap.mp.cordova.plugins.fioriclient.launchpad.LaunchpadStatisticsReturnType;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FioriClient extends SMPBasePlugin {
	
	private static final String LOGGER_ID = "com.sap.mp.fioriclient";
	private static ClientLogger logger;
	
	private Context context;
	/**
	 * Static, so one detection result is shared by all instances, and it is rewritten on each
	 * initialize.
	 */
	private static boolean usagePresent = false;

	/**
	 * Initializes the plugin: stores the application context, creates the logger
	 * and, if the usage library is present, initializes the launchpad statistics.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
	    super.initialize(cordova, webView);
	    this.context = this.cordova.getActivity().getApplicationContext();
		logger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);

		// Check if usage is present
		try {
			// Loading the class by name detects the library without a compile-time link to it.
			Class.forName("com.sap.smp.client.usage.Usage");
			usagePresent = true;
		} catch (ClassNotFoundException e) {
			usagePresent = false;
		}

		// Initialize Usage
		if (usagePresent) {
			LaunchpadStatistics.initialize(context, cordova);
		}
	}

	/**
	 * This method is called when the app goes in background
	 */
	@Override
	public void onPause (boolean multitasking) {
		if (usagePresent) {
			LaunchpadStatistics.onSuspend();
		}
	}

	/**
	* This method is the starting point of the plugin.
	*/
	@Override
	public boolean execute(final String actionString, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

			// Returning false for an unknown action lets Cordova report it as invalid.
			final FioriClientExecuteAction action = FioriClientExecuteAction.recognize(actionString);

			if (action == FioriClientExecuteAction.NOT_FOUND) {
				logError("Action not found: "+actionString);
				return false;
			}

			if (usagePresent) {
				// The work runs off the calling thread, so the callback is sent later from a pool
				// thread.
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						switch (action) {
							case START_LAUNCHPAD_LOAD_TIMER:
								jsStartLaunchpadLoadTimer(args, callbackContext);
								break;
							case STOP_LAUNCHPAD_LOAD_TIMER:
								jsStopLaunchpadLoadTimer(args, callbackContext);
								break;
							case IS_LAUNCHPAD_TIMER_RUNNING:
								jsIsLaunchpadTimerRunning(args, callbackContext);
								break;
							default:
								logError("Not handled FioriClient method: "+action.getName());
								callbackContext.error("Not handled FioriClient method: "+action.getName());
						}
					}
				});
			} else {
				// true is still returned below, because the error has already been delivered
				// through the callback.
				callbackContext.error("Usage not present.");
			}

		return true;
	}

	/**
	* Starts the launchpad load timer
	* Caller can specify an timer id and a timeout.
	*/
	private void jsStartLaunchpadLoadTimer(JSONArray args, CallbackContext callbackContext) {
		// Missing fields keep these defaults: an empty id, and a timeout of 0, which per the log
		// message means the timer stops only explicitly.
		String timerId = "";
		int timeout = 0;
		
		try {
			// Throws if args has no object at index 0, and then both defaults are used.
			JSONObject properties = args.getJSONObject(0);

			try {
				timerId = properties.getString("id");
			} catch (JSONException je) {
				timerId = "";
				logDebug("There is no timer id defined in the LaunchpadTimer. Default value will be used.");
			}

			try {
				timeout = properties.getInt("timeout");
			} catch (JSONException je) {
				timeout = 0;
				logDebug("No timeout property was defined in the LaunchpadTimer. The timer can only be stopped explicitly.");
			}
		} catch (JSONException je) {
			logDebug("No properties found in LaunchpadTimer. Default values will be used");
		}
		LaunchpadStatisticsReturnType result = LaunchpadStatistics.startLoadTimer(timerId, timeout);
		
		// Only STARTED counts as success, and any other result's message is sent as the error.
		if(result == LaunchpadStatisticsReturnType.STARTED) {
			logDebug("Launchpad-timer started");
			callbackContext.success(result.getMessage());
		} else {
			logError("Error during launchpad-load timer start: " + result.getMessage());
			callbackContext.error(result.getMessage());
		}
		
	}

	/**
	* Stops the launchpad load timer
	* Caller can specify the number of successfully 
	* loaded tiles (tileCount) and the type of this info.
	* If no properties are specified,
	* the timer will be stopped with a success-type and a tilecount of 0.
	*/
	private void jsStopLaunchpadLoadTimer(JSONArray args, CallbackContext callbackContext) {
		int tileCount = 0;
		// With no properties, the timer stops with SUCCESS and a count of 0.
		LaunchpadStatisticsInfoType infoType = LaunchpadStatisticsInfoType.SUCCESS;
		
		try {
			JSONObject properties = args.getJSONObject(0);
			
			try {
				tileCount = properties.getInt("tileCount");
			} catch (JSONException je) {
				tileCount = 0;
				logDebug("There is no tileCount in LaunchpadTimer");
			}
			
			try {
				String stringType = properties.getString("infoType");
				// An unknown type string comes back as UNDEFINED and is rejected below.
				infoType = LaunchpadStatisticsInfoType.recognize(stringType);
			} catch (JSONException je) {
				infoType = LaunchpadStatisticsInfoType.SUCCESS;
				logDebug("There is no type in LaunchpadTimer");
			}
			
		} catch (JSONException je) {
			logDebug("No properties found in LaunchpadTimer. Default values will be used");
		}
		// Check if the info type was recognized.
		if(infoType == LaunchpadStatisticsInfoType.UNDEFINED) {
			logError("Undefined launchpad-load info type");
			callbackContext.error("Undefined info type");
		} else {
			LaunchpadStatisticsReturnType result = LaunchpadStatistics.stopLoadTimer(tileCount, infoType);
			
			if(result == LaunchpadStatisticsReturnType.STOPPED) {
				logDebug("Launchpad-timer stopped");
				callbackContext.success(result.getMessage());
			} else {
				logError("Error during launchpad-load timer stop: " + result.getMessage());
				callbackContext.error(result.getMessage());
			}
		}
	}

	/**
	* Checks if the launchpad-timer is started
	*/
	private void jsIsLaunchpadTimerRunning(JSONArray args, CallbackContext callbackContext) {
		// args is ignored, and the boolean travels as an OK result with a boolean payload.
		boolean result = LaunchpadStatistics.isTimerRunning();
		PluginResult pr = new PluginResult(PluginResult.Status.OK, result);
		callbackContext.sendPluginResult(pr);
	}

	/**
	 * While the logger is null, the message goes to Android's debug log. Otherwise it is written
	 * only if the DEBUG level is enabled.
	 */
	private void logDebug(String message) {
		if (logger == null) {
			Log.d("FIORI_CLIENT", "Logger is not initialized! Debug: " + message);
		} else if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug(message);
		}
	}

	/**
	 * The fallback uses Log.d, so early errors appear at debug priority.
	 */
	private void logError(String message) {
		if (logger == null) {
			Log.d("FIORI_CLIENT", "Logger is not initialized! Error: " + message);
		} else if (ClientLogLevel.ERROR.isEnabled(logger.getLogLevel())) {
			logger.logError(message);
		}
	}
}
