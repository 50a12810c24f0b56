package com.sap.maf.tools.logon.core.reg;

/**
 * Implements a application settings download listener.
 */
public interface IAppSettingsDownloadListener extends IAppSettingsListener {

	/**
	 * When the downloadAppSettings operation is asynchronous, signals that the download was completed.
	 */
	void appSettingsDownloadFinished();
	
	/**
	 * When the downloadAppSettings operation is asynchronous, signals that the download failed.
	 */
	void appSettingsDownloadFailed();
}
