package com.sap.mobile.lib.sdmconfiguration;

/**
 * Implementations are called with the key that changed and its new value.
 */
@Deprecated
/**
 * 
 * @exclude
 * Provides an interface to listen to the changes in preference.
 * Any callback listening to any changes in preference should implement this interface.
 *
 */
public interface ISDMPreferenceChangeListener {
	
	/**
	 * 
	 * @param key Preference Key
	 * @param value Preference Value
	 */
	public void onPreferenceChanged(String key, Object value);
}
