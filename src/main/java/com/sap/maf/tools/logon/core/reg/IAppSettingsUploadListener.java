package com.sap.maf.tools.logon.core.reg;

/**
 * Implements a application upload listener.
 */
public interface IAppSettingsUploadListener extends IAppSettingsListener {

    /**
     * When the updateAppSettings operation is asynchronous, signals that the upload was completed.
     */
    public void updateAppSettingsFinished();
	
    /**
     * When the updateAppSettings operation is asynchronous, signals that the upload has failed.
     */
	public void updateAppSettingsFailed();
}
