/*
 * Collects compile-time default values for connectivity and persistence settings in one interface,
 * so other classes can read them as static fields. The connectivity group names handler classes as
 * fully qualified strings and gives timeout, port, proxy and header defaults. The persistence
 * group gives cipher, secure-mode, store-capacity, buffer-size, log-level and search-limit
 * defaults.
 */
package com.sap.mobile.lib.configuration;

/**
 * Defines the {@link Constants} interface to be used across the other Interfaces
 * 
 */
@Deprecated
public interface Constants {
	/*****************************************************************************************************************************************************
	 * Connectivity specific default values, handler class name and parameters
	 ****************************************************************************************************************************************************/
	public static final String HTTP_HANDLER_CLASS = "com.sap.mobile.lib.request.SocketConnectionHandler";
	public static final String IMO_HANDLER_CLASS = "com.sybase.mobile.lib.client.IMOConnectionHandler";
	public static final int DEFAULT_CONNECTION_TIMEOUT = 20000;
	public static final int DEFAULT_SOCKET_CONNECTION_TIMEOUT = 20000;
	public static final int DEFAULT_HTTP_PORT = 1080;
	public static final int DEFAULT_HTTPS_PORT = 443;
	public static final String DEFAULT_PROXY_HOST = "";
	public static final int DEFAULT_PROXY_PORT = 0;
	/**
	 * Aliases the HTTP handler entry, so changing HTTP_HANDLER_CLASS also changes the default
	 * handler.
	 */
	public static final String DEFAULT_HANDLER_CLASS_NAME = HTTP_HANDLER_CLASS;
	public static final boolean DEFAULT_SAPPASSPORT_ENABLED = false;
	public static final boolean DEFAULT_BUSINESSTRANSACTION_ENABLED = false;
	public static final String DEFAULT_SAP_APPLICATIONID_HEADER_VALUE = "APP.1.0.0.0";
	/*******************************************************************************************************************************************************
	 * Persistence specific default values, cipher transformation name
	 ****************************************************************************************************************************************************/
	public static final String DEFAULT_CIPHER_TRANSFORMATION = "AES";
	public static final boolean DEFAULT_PERSISTENCE_BOOLEAN_SECUREMODE = true;
	/**
	 * The store capacity is bounded by this maximum; the default of 250 below is a quarter of it.
	 */
	public static final int MAXIMUM_STORE_CAPACITY = 1000;
	public static final int DEFAULT_STORE_CAPACITY = 250;
	/**
	 * Buffer sizes are written in hex: the default 0x04000 is 16384, between the minimum 0x00400
	 * (1024) and the maximum 0x20000 (131072).
	 */
	public static final int DEFAULT_PERSISTENCE_BYTE_BUFFER_SIZE = 0x04000;
	public static final int MAX_PERSISTENCE_BYTE_BUFFER_SIZE = 0x20000;
	public static final int MIN_PERSISTENCE_BYTE_BUFFER_SIZE = 0x00400;
	public static final int DEFAULT_LOG_LEVEL = 6;
	public static final String SHARED_PREFERENCES = "SHARED_PREFERENCES";
	public static final int DEFAULT_SEARCH_LIMIT = 25;
}
