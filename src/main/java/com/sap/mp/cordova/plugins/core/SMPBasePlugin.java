/*
 * Base Cordova plugin that gives subclasses loggers from one shared client log manager. initialize
 * stores the application context and fetches the manager, and getLogger points each logger at the
 * file system and the console.
 */
package com.sap.mp.cordova.plugins.core;

import android.content.Context;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.EnumSet;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * This class provides an base plugin
 */
public class SMPBasePlugin extends CordovaPlugin {

	/**
	 * Static, so it is shared by all plugin instances, and each initialize replaces it.
	 */
	protected static ClientLogManager logManager;
	private Context appContext;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		appContext = cordova.getActivity().getApplicationContext();
		logManager = Supportability.getInstance().getClientLogManager(appContext);
	}

	/**
	 * The manager is fetched again if it is still null. The destinations are reset on every call
	 * for the given ID.
	 */
	protected ClientLogger getLogger(String loggerID) {
		if (logManager == null) {
			logManager = Supportability.getInstance().getClientLogManager(appContext);
		}

		logManager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM, ClientLogDestination.CONSOLE), loggerID);
		return logManager.getLogger(loggerID);
	}
	
	/**
	 * Writes the exception class and message first, then one error entry per stack frame.
	 */
	public static void logStackTrace(ClientLogger clientLogger, Exception e) {

		clientLogger.logError(e.getClass().getName() + ": " + e.getLocalizedMessage());
		
		StackTraceElement[] stElements = e.getStackTrace();

		for(int i = 0; i < stElements.length; i++) {
			clientLogger.logError(stElements[i].toString());
		}
	}
}
