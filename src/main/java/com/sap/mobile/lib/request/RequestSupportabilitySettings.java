/*
 * Lazily created singleton shared by the whole process; PendingRequestProcessor reads
 * isUsingSupportability on every log call to choose between ClientLogger and ILogger.
 */
package com.sap.mobile.lib.request;

import android.content.Context;

/**
 * Process-wide switch between the Supportability library (ClientLogger) and the request
 * library's own ILogger. It defaults to Supportability.
 */
@Deprecated
public class RequestSupportabilitySettings {
	private static RequestSupportabilitySettings inst;
	/**
	 * Starts true, so every log goes through ClientLogger until useSupportability(false, ...)
	 * runs.
	 */
	private boolean use_new_library = true;
	private Context ctx = null;

	private RequestSupportabilitySettings() {
	}

	public static synchronized RequestSupportabilitySettings getInstance() {
		if (inst == null) {
			inst = new RequestSupportabilitySettings();
		}
		return inst;
	}

	public boolean isUsingSupportability() {
		return use_new_library;
	}

	/**
	 * The context may be null only when turning Supportability off.
	 */
	public void useSupportability(boolean useSupportability, Context context) {
		if (useSupportability && context == null) {
			throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
		}
		use_new_library = useSupportability;
		// The context is stored even when Supportability is turned off, so getApplicationContext
		// may then return null.
		ctx = context;
	}

	public Context getApplicationContext() {
		return ctx;
	}
}
