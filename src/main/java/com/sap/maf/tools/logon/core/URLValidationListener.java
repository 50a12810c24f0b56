package com.sap.maf.tools.logon.core;

/**
 * This interface provides a mechanism for controlling whether the logon manager should be able to connect to a specific backend URL
 * The implementor of this interface should provide a list of URLs (white list) which should be allowed
 * If the URL is not in the white list, then the logon manager doesn't allow connection to this URL
 */
public interface URLValidationListener {

	/**
	 * Checks whether the logon manager may connect to the given URL
	 * @param url the backend URL
	 * @return true if the URL is allowed
	 */
	public boolean isValidURL(String url);

}
