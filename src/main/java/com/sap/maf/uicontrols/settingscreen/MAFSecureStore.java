package com.sap.maf.uicontrols.settingscreen;

/**
 * A store of secure strings, for helpers that need one without knowing where it is kept.
 */
public interface MAFSecureStore {

	/**
	 * @return The string stored under the key, or null.
	 */
	String getObjectFromStore(String key);

	/**
	 * Stores the string under the key; null deletes the entry.
	 */
	void addObjectToStore(String key, String value);
}
