/*
 * Maps the action names received by FioriClient.execute to enum constants, with NOT_FOUND for
 * anything unknown.
 */
package com.sap.mp.cordova.plugins.fioriclient;

public enum FioriClientExecuteAction {
	
	NOT_FOUND ("not_found"),
	START_LAUNCHPAD_LOAD_TIMER ("startLaunchpadLoadTimer"),
	STOP_LAUNCHPAD_LOAD_TIMER ("stopLaunchpadLoadTimer"),
	IS_LAUNCHPAD_TIMER_RUNNING ("isLaunchpadTimerRunning");
	
	private final String name;
	
	/**
	 * Scans the constants in order. Null or unmatched input returns NOT_FOUND, and so does
	 * "not_found".
	 */
	public static FioriClientExecuteAction recognize(String action) {
		for (FioriClientExecuteAction element : values()) {
			if (element.getName().equals(action)) {
				return element;
			}
		}
		return FioriClientExecuteAction.NOT_FOUND;
	}
	
	FioriClientExecuteAction(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
}
