/*
 * Holds shared string constants that the plugins use as message identifiers.
 */
package com.sap.mp.cordova.plugins.core;

public class SharedConstants {

	public static final String MESSAGE_RESET_DATA = "smp-reset-data";

}
