package com.sap.mobile.lib.sdmconfiguration;

/**
 * 
 * @exclude
 * A set of preference keys that can be used to call getters and setters of ISDMPreferences.
 * 
 */
@Deprecated
public interface ISDMPreferences {
	/**
	 * Boolean property which if set to  <b>TRUE</b>  will store the persistence file in a secure location.
	 * */
	public static final String SDM_PERSISTENCE_SECUREMODE = "SDM_PERSISTENCE_SECUREMODE";
	
	/**
	 * This key defines the folder path for the persistence directory. 
	 * */
	public static final String SDM_PERSISTENCE_FOLDER_PATH = "SDM_PERSISTENCE_FOLDER_PATH";
	
	/**
	 * Size of the persistence byte buffer.
	 * */
	public static final String SDM_PERSISTENCE_BYTE_BUFFER_SIZE = "SDM_PERSISTENCE_BYTE_BUFFER_SIZE";
	
	/**
	 * Defines the transformation for Cipher operation.
	 * */
	public static final String SDM_PERSISTENCE_CIPHER_TRANSFORMATION = "SDM_PERSISTENCE_CIPHER_TRANSFORMATION";
	
	/**
	 * Class name of the connectivity handler implementation.
	 * */
	public static final String SDM_CONNECTIVITY_HANDLER_CLASS_NAME = "SDM_CONNECTIVITY_HANDLER_CLASS_NAME";
	
	/**
	 * This key defines the folder path which will be used to store the parser files.  
	 * */						
	public static final String SDM_PARSER_FOLDER_PATH = "SDM_PARSER_FOLDER_PATH";						
	
	/**
	 * Capacity of the cache.
	 * */
	public static final String SDM_CACHE_CAPACITY = "SDM_CACHE_CAPACITY";
	
	/**
	 * Max Search Results to render as the result of the search.
	 * */
	public static final String SDM_CACHE_MAX_SEARCH_RESULTS = "SDM_CACHE_MAX_SEARCH_RESULTS";

	/**
	 * Defining the entry attribute(s) to search upon.
	 * */
	public static final String SDM_CACHE_PARSER_SEARCH_ATTRIBUTE = "SDM_CACHE_PARSER_SEARCH_ATTRIBUTE";
	
	/**
	 * This is required to be set in order to restrict the search for the matches within the feeds for a particular Entity Type. That means this identifier has to be a substring in the XMLNS.
	 * */
	public static final String SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS = "SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS";
	
	/**
	 * This value defines the connection timeout.
	 * */
	public static final String SDM_CONNECTIVITY_CONNTIMEOUT = "SDM_CONNECTIVITY_CONNECTION_TIMEOUT";
	
	/**
	 * This value defines the socket connection timeout.
	 * */
	public static final String SDM_CONNECTIVITY_SCONNTIMEOUT = "SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT";
	
	/**
	 * Proxy host defined by name.
	 * */
	public static final String SDM_CONNECTIVITY_PROXY_HOST = "SDM_CONNECTIVITY_PROXY_HOST";
	
	/**
	 * Proxy port represented by a value defined by integer.
	 * */
	public static final String SDM_CONNECTIVITY_PROXY_PORT = "SDM_CONNECTIVITY_PROXY_PORT";
	
	/**
	 * This Boolean value will define if the Proxy must be skipped or is to be used.
	 * */
	public static final String BYPASS_PROXY = "BYPASS_PROXY";
	
	/**
	 * HTTP port number which will be used in case of no specification in the URLs. 
	 * */
	public static final String SDM_CONNECTIVITY_HTTP_PORT = "SDM_CONNECTIVITY_HTTP_PORT";
	
	/**
	 * HTTPS port number which will be used in case of no specification of port in the URLs.
	 * */
	public static final String SDM_CONNECTIVITY_HTTPS_PORT = "SDM_CONNECTIVITY_HTTPS_PORT";
	
	/**
	 * Enable Business Transaction reporting in the application. 
	 * */
	public static final String BUSINESSTRANSACTION_ENABLED = "BUSINESSTRANSACTION_ENABLED";

	/**
	 * Defines the application ID header value for the requests.
	 * */
	public static final String SAP_APPLICATIONID_HEADER_VALUE = "SAP_APPLICATIONID_HEADER_VALUE";

	/**
	 * Toggle the SAPPASSPORT header value onto the requests.
	 * */
	public static final String SAPPASSPORT_ENABLED = "SAPPASSPORT_ENABLED";
	
	/**
	 * Define Log level for the debugging infrastructure.
	 * */
	public static final String SDM_LOG_LEVEL = "SDM_LOG_LEVEL";
	
	/**
	 * Method to get Boolean value of a preference.
	 * @param key the lookup key.
	 * @return Boolean value or null if key does not exists.
	 * @throws SDMPreferencesException if the key exists but the value is not a Boolean.
	 */
	public Boolean getBooleanPreference(String key) throws SDMPreferencesException;

	/** 
	 * Sets the value of a preference
	 * @param key the lookup key.
	 * @param value to be stored for the preference.
	 */
	public void setBooleanPreference(String key, boolean value) throws SDMPreferencesException;

	/**
	 * Method to get String value of a preference.
	 * @param key the lookup key.
	 * @return String value or null if key does not exists.
	 * @throws SDMPreferencesException if the key exists but the value is not a String.
	 */
	public String getStringPreference(String key) throws SDMPreferencesException;

	/** 
	 * Sets the value of a preference
	 * @param key the lookup key.
	 * @param value to be stored for the preference.
	 */
	public void setStringPreference(String key, String value) throws SDMPreferencesException;

	/**
	 * Method to get Long value of a preference.
	 * @param key the lookup key.
	 * @return Long value or null if key does not exists.
	 * @throws SDMPreferencesException if the key exists but the value is not a Long.
	 */
	public Long getLongPreference(String key) throws SDMPreferencesException;

	/** 
	 * Sets the value of a preference
	 * @param key the lookup key.
	 * @param value to be stored for the preference.
	 */
	public void setLongPreference(String key, long value) throws SDMPreferencesException;

	/**
	 * Method to get Float value of a preference.
	 * @param key the lookup key.
	 * @return Float value or null if key does not exists.
	 * @throws SDMPreferencesException if the key exists but the value is not a Float.
	 */
	public Float getFloatPreference(String key) throws SDMPreferencesException;

	/** 
	 * Sets the value of a preference
	 * @param key the lookup key.
	 * @param value to be stored for the preference.
	 */
	public void setFloatPreference(String key, float value) throws SDMPreferencesException;

	/**
	 * Method to get Integer value of a preference.
	 * @param key the lookup key.
	 * @return Integer value or null if key does not exists.
	 * @throws SDMPreferencesException if the key exists but the value is not a Integer.
	 */
	public Integer getIntPreference(String key) throws SDMPreferencesException;

	/** 
	 * Sets the value of a preference
	 * @param key the lookup key.
	 * @param value to be stored for the preference.
	 */
	public void setIntPreference(String key, int value) throws SDMPreferencesException;
	
	/**
	 * Checked if a preference with this key has been set
	 * @param key the lookup key.
	 * @return True if the preference includes this value
	 */
	public boolean containsPreference(String key);

	/**
	 * Method to remove a preference form the preferences store.
	 * @param key the lookup key.
	 * @throws SDMPreferencesException if the preference could not be found or deleted.
	 */
	public void removePreference(String key) throws SDMPreferencesException;

	/**
	 * Registers for changes in the preferences store. 
	 * @param key the lookup key.
	 * @param listener the callback object.
	 */	
	public void registerPreferenceChangeListener(String key, ISDMPreferenceChangeListener listener);
	
	/**
	 * Unregister a preference change listener.
	 * @param key the lookup key.
	 * @param listener the callback object.
	 */	
	public void unRegisterPreferenceChangeListener(String key, ISDMPreferenceChangeListener listener);
	
	/**
	 * Try to reset the value of a preference to it's default value.
	 * @param key the lookup key.
	 */	
	public void resetPreference(String key);
}
