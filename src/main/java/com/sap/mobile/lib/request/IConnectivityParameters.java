/*
 * Serializable holder of the language, base URL, user credentials, trust material, redirect switch
 * and XSRF switch used to set up HTTP requests.
 */
package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.security.KeyStoreException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;

/**
 * Connectivity settings used for HTTP requests.
 */
@Deprecated
public interface IConnectivityParameters extends Serializable {
	public String getLanguage();

	public void setLanguage(String lang);

	public String getBaseUrl();

	public void setBaseUrl(String url);

	public String getUserName();

	public void setUserName(String pat);

	public String getUserPassword();

	public void setUserPassword(String pw);

	
	/**
	 * An HttpsTrustManager built from such an array uses only its first element.
	 */
	public TrustManager[] getTrustManagers();	

	public void setServerCertificate(Certificate keystore);
	public void setServerCertificate(Certificate[] trustCertificateChain)
			throws KeyStoreException;

	public boolean isAutoRedirectEnabled();

	public void setAutoRedirectEnabled(boolean enabled);
	
	public  void enableXsrf(Boolean enable);
}
