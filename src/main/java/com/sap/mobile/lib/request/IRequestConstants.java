/*
 * Holds the logger id that HttpsTrustManager passes to Supportability when supportability logging
 * is on.
 */
package com.sap.mobile.lib.request;

/**
 * Constants shared by the request classes.
 */
public interface IRequestConstants {
	public static final String LOGGER_ID = "com.sap.smp.request";
}
