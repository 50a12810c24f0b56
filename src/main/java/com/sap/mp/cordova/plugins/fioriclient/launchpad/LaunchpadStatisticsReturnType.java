/*
 * Lists each outcome a launchpad load-timer start or stop can report, each paired with a fixed
 * human-readable message that callers read through getMessage when logging.
 */
package com.sap.mp.cordova.plugins.fioriclient.launchpad;

public enum LaunchpadStatisticsReturnType {
	
    STARTED("Timer is started"),
    STOPPED("Timer is stopped"),
    NOT_STARTED("Timer hasn't been started yet"),
    NOT_INITIALIZED("Native not initialized"),
    NOT_SUPPORTED("Usage is not supported"),
    UNKNOWN_ERROR("Unknown error happened");
    
    private final String message;
    
    private LaunchpadStatisticsReturnType(final String message) {
    	this.message = message;
    }
    
    public String getMessage() {
    	return message;
    }
}
