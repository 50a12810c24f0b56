/*
 * Process-wide switch, held by a lazily created singleton, that chooses between the Supportability
 * logger and the request managers' loggers; it starts enabled.
 */
package com.sap.smp.rest;

import android.content.Context;

import com.sap.mobile.lib.request.RequestSupportabilitySettings;

public class CoreServicesSupportabilitySettings {
	
	private static CoreServicesSupportabilitySettings inst;
	private boolean use_new_library			= true;
	private Context ctx 					= null;
	
	private CoreServicesSupportabilitySettings() {
		// default constructor
	}
	
	public static CoreServicesSupportabilitySettings getInstance() {
		if (inst == null) {
			inst = new CoreServicesSupportabilitySettings();
		}
		return inst;
	}
	
	public boolean isUsingSupportability() {
		return use_new_library;
	}
	
	public void useSupportability(boolean  useSupportability, Context context) {
		// A context is required only when enabling; the choice is also passed down to the lower
		// request library.
		if (useSupportability && context == null) {
			throw new IllegalArgumentException(("Context cannot be null in case "
					+ "new supportability library is used."));
		}
		use_new_library = useSupportability;
		ctx = context;
		// this line works for the lower level library
		RequestSupportabilitySettings.getInstance().useSupportability(useSupportability, context);
	}
	
	public Context getApplicationContext() {
		return ctx;
	}
}
