/*
 * Read-only settings that request managers and handlers consume; the interface has no setters, so
 * the implementing class fixes the values.
 */
package com.sap.mobile.lib.sdmconnectivity;

import javax.net.ssl.TrustManager;

/**
 * Connectivity settings of an SDM request manager.
 */
@Deprecated
public interface ISDMConnectivitiyParameters {
	/** Base url of the server, scheme://host:port; relative request urls are resolved against its host. */
	public String getBaseUrl();
	public String getLanguage();
	public String getUserName();
	public String getUserPassword();
	/** Trust managers for server authentication; null means the device trust store. */
	public TrustManager[] getTrustManagers();
	public boolean isAutoRedirectEnabled();
}
