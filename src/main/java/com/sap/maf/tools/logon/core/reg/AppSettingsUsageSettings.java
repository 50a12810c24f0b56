package com.sap.maf.tools.logon.core.reg;

/**
 * Defines the fields for the application setting UsageSettings
 */
public class AppSettingsUsageSettings {
	
	/**
	 * Value holder for the UsageSettings setting: all fields are set once in the constructor and
	 * exposed only through getters.
	 */
	private boolean shouldCollectClientUsageReports;
	
	private int usage3GUploadTime;
	
	private boolean isAppSpecificClientUsageKeysEnabled;

	/**
	 * Constructor which sets all attributes of the usage settings 
	 * @param isAppSpecificClientUsageKeysEnabled
	 * @param shouldCollectClientUsageReports
	 * @param usage3gUploadTime
	 */
	public AppSettingsUsageSettings(boolean isAppSpecificClientUsageKeysEnabled,
			boolean shouldCollectClientUsageReports, int usage3gUploadTime) {
		super();
		this.isAppSpecificClientUsageKeysEnabled = isAppSpecificClientUsageKeysEnabled;
		this.shouldCollectClientUsageReports = shouldCollectClientUsageReports;
		// The upload time is stored as given, with no range check. Its unit is not defined by this
		// class.
		this.usage3GUploadTime = usage3gUploadTime;
	}

	/**
	 * @return the isAppSpecificClientUsageKeysEnabled
	 */
	public boolean getIsAppSpecificClientUsageKeysEnabled() {
		return isAppSpecificClientUsageKeysEnabled;
	}
	
	/**
	 * @return the shouldCollectClientUsageReports
	 */
	public boolean getShouldCollectClientUsageReports() {
		return shouldCollectClientUsageReports;
	}

	/**
	 * @return the usage3GUploadTime
	 */
	public int getUsage3GUploadTime() {
		return usage3GUploadTime;
	}
}
