/*
 * Keeps a process-wide flag and Context for the supportability library and forwards every change
 * to RequestSupportabilitySettings, so both stay in step. The flag starts as true with a null
 * context.
 */
package com.sap.maf.tools.logon.core;

import android.content.Context;

import com.sap.mobile.lib.request.RequestSupportabilitySettings;

public class MAFLogonCoreSupportabilitySettings {
	private static MAFLogonCoreSupportabilitySettings inst;
	private boolean use_new_library = true;
	private Context ctx = null;

	private MAFLogonCoreSupportabilitySettings() {
	}
	
	public static MAFLogonCoreSupportabilitySettings getInstance() {
		if (inst == null)
			inst = new MAFLogonCoreSupportabilitySettings();
		return inst;
	}
	
	public boolean isUsingSupportability() {
		return use_new_library;
	}
	
	public void useSupportability(boolean useSupportability, Context context) {
		// Only enabling requires a context. Disabling accepts null, which then replaces the stored
		// context.
		if (useSupportability == true) {
			if (context == null)
				throw new IllegalArgumentException("Context cannot be null in case new supportability library is used.");
		}
		
		use_new_library = useSupportability;
		ctx = context;
		RequestSupportabilitySettings.getInstance().useSupportability(useSupportability, context);
	}
	
	/**
	 * Returns null until useSupportability has been called with a non-null context.
	 */
	public Context getApplicationContext() {
		return ctx;
	}
}
