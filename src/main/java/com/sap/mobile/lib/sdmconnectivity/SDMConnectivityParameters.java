/*
 * Holds the settings a connection needs: base URL, language, credentials, and optional trust
 * managers built from server certificates. The XSRF and auto-redirect flags are static, so setting
 * them through any instance changes them for all instances. SDMBaseRequest.getHeaders reads the
 * XSRF flag directly.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This Class is for holding Connectivity info
 */
@Deprecated
public class SDMConnectivityParameters
	implements ISDMConnectivitiyParameters
{
	/**
	 * logical reference of the backend request url, format scheme://host:port
	 */
	private String baseUrl;

	/**
	 * logical reference to the language to be used 
	 */
	private String language = "en";

	/**
	 * logical reference to the user name
	 */
	private String userName;

	/**
	 * logical reference to the password
	 */
	private String userPassword;

	/**
	 * logical reference to the trustmanager array for server Authentication
	 */
	private  TrustManager[] trustManagers = null;


	
	/**
	 * XSRF token flag to enable or disable
	 */
	public static Boolean isXcsrfEnabled=false;

	/**
	 * Auto redirection
	 */

	public static Boolean autoredirectenabled = true;
	
	
	public void setUserName(String aUserName)
	{
		userName=aUserName;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserPassword(String aPassword)
	{
		userPassword=aPassword;	
	}

	public String getUserPassword()
	{
		return userPassword;
	}

	/**
	 * set the base url for the backend server
	 * 
	 * @param baseUrl - base url of the server in the format scheme://host:port
	 */
	public void setBaseUrl(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 *returns the base url for the backend server
	 * 
	 * @return Base url for the backend server
	 */
	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	/**
	 *returns the Language used for server communication while initializing
	 * 
	 * @return Language uses for backend server communication
	 */
	public String getLanguage()
	{
		return this.language;
	}

	/**
	 *sets the Language used for server communication while initializing
	 * 
	 * @param language - Language to be used for server communication
	 */
	public void setLanguage(String language)
	{
		this.language = language;
	}

	public void setServerCertificate(Certificate[] certificate)
	throws KeyStoreException
	{
		// A null array keeps the trust managers already set. Otherwise a new, empty BKS key store
		// is created and each certificate is stored under serverc plus its index, such as serverc0
		// and serverc1 for two certificates. An X509 TrustManagerFactory then wraps the store, and
		// its managers replace any earlier set, so certificates from previous calls are dropped.
		if (certificate !=null){
			try {
				char[] password = new String("KEYSTORE_PASSWORD").toCharArray();
				KeyStore keyS;

				keyS = KeyStore.Builder.newInstance("BKS", null, new KeyStore.PasswordProtection(password)).getKeyStore();

				for ( int i = 0;i<certificate.length;i++)
				{
					keyS.setCertificateEntry("serverc"+String.valueOf(i), certificate[i]);
				}
				TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
				tmf.init(keyS);
				this.trustManagers = tmf.getTrustManagers();

			} catch (NoSuchAlgorithmException e) {
			} 
			
		}
	}

	/* to add one cert at a time */
	public void setServerCertificate(Certificate certificate)
	{
		// Wraps one certificate in an array. Because the array form replaces the trust managers,
		// repeated calls keep only the last certificate. A KeyStoreException is printed, not
		// thrown.
		Certificate[] certificates = new Certificate[] { certificate };
		try
		{
			setServerCertificate(certificates);
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
		}	
	}

	/**
	 * return the TrustManager
	 */
	public final TrustManager[] getTrustManagers(){
		// Returns the stored array itself, or null when no certificate has been set.
		TrustManager[] tempTrustManager = this.trustManagers;
		return tempTrustManager;
	}

	
	/**
	 * sets the xsrf token in the header 
	 *  @param false - xsrf rtoken disable, true - enable xsrf token
	 */
	public void enableXsrf(Boolean isXsrfEnabled)
	{
		// Changes the static flag for every instance and for every header map built after the
		// call.
		isXcsrfEnabled= isXsrfEnabled;
	}
	
	/**
	 * Return true if the AUTO Redirect is enable otherwise false
	 */
	public boolean isAutoRedirectEnabled()
	{
		return autoredirectenabled;
	}
	
	/**
	 * sets the Auto redirect enable
	 *  @param false - Disable Auto Redirect enable, true - AutoRedirectEnabled
	 */
	public void setAutoRedirectEnabled(boolean enabled)
	{
		// Like the XSRF flag, this is a static value, so the change applies to all instances.
		autoredirectenabled= enabled;
	}
}
