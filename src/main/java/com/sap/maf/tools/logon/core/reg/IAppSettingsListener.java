package com.sap.maf.tools.logon.core.reg;

/**
 * Base interface of the application settings listeners; meant for extension only.
 */
public interface IAppSettingsListener {
}
