package com.sap.maf.tools.logon.core.reg;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;

import java.util.HashMap;

/**
 * Interface for classes that wish to provide a 'Channel' implementation for the
 * Logon Core Library
 */
public interface LogonChannel {

	/**
	 * Settings held by the channel; may be replaced through setApplicationSettings.
	 */
	AppSettings getApplicationSettings();

	void setApplicationSettings(AppSettings aSettings);

	void downloadAppSettings(LogonCoreContext lcCtx);

	void register(LogonCoreContext lcCtx);

	/**
	 * Kept for existing callers; the overload taking an explicit settings map exists alongside it.
	 */
	@Deprecated
	void updateAppSettings(LogonCoreContext lcCtx);

	void updateAppSettings(LogonCoreContext lcCtx,
			HashMap<String, String> appSettings);

	void deregister(LogonCoreContext lcCtx);

	boolean isUserRegistered();

	/**
	 * Identifies which LogonCore.Channel this implementation represents.
	 */
	LogonCore.Channel getChannelId();
}
