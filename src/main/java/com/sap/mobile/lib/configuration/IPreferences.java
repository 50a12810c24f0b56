package com.sap.mobile.lib.configuration;

import android.content.Context;

import java.util.Map;

/**
 * <p>
 * Available preferences for configuration at runtime.
 * </p>
 * 
 */
@Deprecated
public interface IPreferences {

	/*******************************************************************************************************************************************************
	 * General Preferences. 
	 * The following preference keys are used by the Sybase MobileSDK framework only for the settings. 
	 * Do not modify the values of this elements
	 ******************************************************************************************************************************************************/

	/**
	 * Log level
	 */
	public static final String LOG_LEVEL = "LOG_LEVEL";

	/*******************************************************************************************************************************************************
	 * Connectivity Preferences. The following preferences are used by the Sybase
	 * MobileSDK Framework for any network communication.
	 ******************************************************************************************************************************************************/

	/**
	 * Connection Handler class name
	 */
	public static final String CONNECTIVITY_HANDLER_CLASS_NAME = "CONNECTIVITY_HANDLER_CLASS_NAME";

	/**
	 * Socket connection timeout
	 */
	public static final String CONNECTIVITY_SCONNTIMEOUT = "CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT";

	/**
	 * HTTP connection timeout
	 */
	public static final String CONNECTIVITY_CONNTIMEOUT = "CONNECTIVITY_CONNECTION_TIMEOUT";

	/**
	 * HTTP port
	 */
	public static final String CONNECTIVITY_HTTP_PORT = "CONNECTIVITY_HTTP_PORT";

	/**
	 * HTTPS port
	 */
	public static final String CONNECTIVITY_HTTPS_PORT = "CONNECTIVITY_HTTPS_PORT";

	/**
	 * Proxy Host
	 */
	public static final String CONNECTIVITY_PROXY_HOST = "CONNECTIVITY_PROXY_HOST";

	/**
	 * Proxy Port
	 */
	public static final String CONNECTIVITY_PROXY_PORT = "CONNECTIVITY_PROXY_PORT";

	/*******************************************************************************************************************************************************
	 * Persistence Preferences. 
	 * The following preferences are used by Sybase MobileSDK Framework
	 * for all the data operations.
	 ******************************************************************************************************************************************************/

	/**
	 * Persistence data buffer size.
	 */
	public static final String PERSISTENCE_BYTE_BUFFER_SIZE = "PERSISTENCE_BYTE_BUFFER_SIZE";

	/**
	 * Secure mode enabled.
	 */
	public static final String PERSISTENCE_SECUREMODE = "PERSISTENCE_SECUREMODE";

	/**
	 * Cipher mode name
	 */
	public static final String PERSISTENCE_CIPHER_TRANSFORMATION = "PERSISTENCE_CIPHER_TRANSFORMATION";

	/**
	 * Application Data folder path.
	 */
	public static final String PERSISTENCE_FOLDER_PATH = "PERSISTENCE_FOLDER_PATH";

	/*******************************************************************************************************************************************************
	 * Cache Preferences. 
	 * The following preferences are used by the Sybase MobileSDK Framework at runtime.
	 ******************************************************************************************************************************************************/
	/**
	 * Cache Store Capacity
	 */
	public static final String CACHE_CAPACITY = "CACHE_CAPACITY";

	/**
	 * Cache Parser Search Attribute
	 */
	public static final String CACHE_PARSER_SEARCH_ATTRIBUTE = "CACHE_PARSER_SEARCH_ATTRIBUTE";

	/**
	 * Cache Search Attribute XMLNS
	 */
	public static final String CACHE_SEARCH_ATTRIBUTE_XMLNS = "CACHE_SEARCH_ATTRIBUTE_XMLNS";

	/**
	 * Cache Maximum Search Results
	 */
	public static final String CACHE_MAX_SEARCH_RESULTS = "CACHE_MAX_SEARCH_RESULTS";

	/**
	 * Parser Default Folder Path
	 */
	public static final String PARSER_FOLDER_PATH = "PARSER_FOLDER_PATH";

	/*******************************************************************************************************************************************************
	 * Request Preferences. 
	 * The following preferences are used by the Sybase Mobile Framework at runtime.
	 ******************************************************************************************************************************************************/

	/**
	 * Proxy Bypass.
	 */
	public static final String BYPASS_PROXY = "BYPASS_PROXY";
	
	/**
	 * Key for a setting that switches the request layer to a TLS socket factory with SNI support.
	 */
	public static final String REQUEST_ENABLE_SNI_TLS_FACTORY = "REQUEST_ENABLE_SNI_TLS_FACTORY";
	

	/*******************************************************************************************************************************************************
	 * SAP PassPort settings. 
	 * The following preferences are used by the Sybase Mobile Framework at runtime.
	 ******************************************************************************************************************************************************/

	/**
	 * SAPPassPort Enabled
	 */
	public static final String SAPPASSPORT_ENABLED = "SAPPASSPORT_ENABLED";

	/**
	 * Business Transaction Enabled
	 */
	public static final String BUSINESSTRANSACTION_ENABLED = "BUSINESSTRANSACTION_ENABLED";

	/**
	 * SAP Application Id Header Key
	 */
	public static final String SAP_APPLICATIONID_HEADER_VALUE = "SAP_APPLICATIONID_HEADER_VALUE";

	/**
	 * Get the application context in which the preferences operate
	 * 
	 * @return The current application context.
	 */
	public Context getContext();

	/**
	 * Gets all the preferences.
	 * 
	 * @return the preferences as a <code>Map</code>.
	 */
	public Map<String, ?> getAllPreferences() throws PreferencesException;

	/**
	 * Gets the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be retrieved.
	 * @return The preference assigned to <code>key</code> as an
	 *         <code>Integer</code> or <code>null</code>.
	 */
	public Integer getIntPreference(String key) throws PreferencesException;

	/**
	 * Gets the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be retrieved.
	 * @return The preference assigned to <code>key</code> as a
	 *         <code>Long</code> or <code>null</code>.
	 */

	public Long getLongPreference(String key) throws PreferencesException;

	/**
	 * Gets the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be retrieved.
	 * @return The preference assigned to <code>key</code> as a
	 *         <code>Boolean</code> or <code>null</code>.
	 */

	public Boolean getBooleanPreference(String key) throws PreferencesException;

	/**
	 * Gets the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be retrieved.
	 * @return The preference assigned to <code>key</code> as a
	 *         <code>Float</code> or <code>null</code>.
	 */

	public Float getFloatPreference(String key) throws PreferencesException;

	/**
	 * Gets the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be retrieved.
	 * @return The preference assigned to <code>key</code> as a
	 *         <code>String</code> or <code>null</code>.
	 */

	public String getStringPreference(String key) throws PreferencesException;

	/**
	 * Sets the preference with the given <code>key</code>
	 * 
	 * @param key
	 *            , the key assigned to the preference to be set.
	 * @param value
	 *            , the value assigned to the key.
	 * @throws PreferencesException
	 */
	public void setIntPreference(String key, int value)
			throws PreferencesException;

	/**
	 * Sets the preference with the given <code>key</code>
	 * 
	 * @param key
	 *            the key assigned to the preference to be set.
	 * @param value
	 *            the value assigned to the key.
	 * @throws PreferencesException
	 */
	public void setLongPreference(String key, long value)
			throws PreferencesException;

	/**
	 * Sets the preference with the given <code>key</code>
	 * 
	 * @param key
	 *            the key assigned to the preference to be set.
	 * @param value
	 *            the value assigned to the key.
	 * @throws PreferencesException
	 */
	public void setBooleanPreference(String key, boolean value)
			throws PreferencesException;

	/**
	 * Sets the preference with the given <code>key</code>
	 * 
	 * @param key
	 *            the key assigned to the preference to be set.
	 * @param value
	 *            the value assigned to the key.
	 * @throws PreferencesException
	 */
	public void setFloatPreference(String key, float value)
			throws PreferencesException;

	/**
	 * Sets the preference with the given <code>key</code>
	 * 
	 * @param key
	 *            the key assigned to the preference to be set.
	 * @param value
	 *            the value assigned to the key.
	 * @throws PreferencesException
	 */
	public void setStringPreference(String key, String value)
			throws PreferencesException;

	/**
	 * Removes the preference with the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference to be removed.
	 * @throws PreferencesException
	 */
	public void removePreference(String key) throws PreferencesException;

	/**
	 * Checks if the preference exists for the given <code>key</code>.
	 * 
	 * @param key
	 *            The key assigned to the preference.
	 */
	public boolean containsPreference(String key);

	/**
	 * Resets the value <code>key</code> to its default value.
	 * 
	 * @param key
	 * @return void
	 */
	public void resetPreference(String key);

	/**
	 * Register a {@link IPreferenceChangeListener} for a particular preference
	 * key.
	 * 
	 * @param key
	 *            The preference key to register the listener
	 * @param changeListener
	 *            The {@link IPreferenceChangeListener} to register.
	 * @return void
	 */
	public void registerPreferenceChangeListener(String key,
			IPreferenceChangeListener changeListener);

	/**
	 * Un-register the {@link IPreferenceChangeListener} for a particular
	 * preference key.
	 * 
	 * @param key
	 *            The preference key to register the listener
	 * @param changeListener
	 *            The {@link IPreferenceChangeListener} to be unregistered.
	 * @return void
	 */
	public void unRegisterPreferenceChangeListener(String key,
			IPreferenceChangeListener changeListener);
}
