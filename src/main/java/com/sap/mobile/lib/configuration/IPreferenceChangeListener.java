package com.sap.mobile.lib.configuration;

/**
 * Implement this to be told of a change to a key registered through
 * IPreferences.registerPreferenceChangeListener.
 */
@Deprecated
public interface IPreferenceChangeListener {
	/**
	 * Invoked when the preference is changed.
	 * 
	 * @param key
	 * @param value
	 */
	public void onPreferenceChanged(String key, Object value);
}
