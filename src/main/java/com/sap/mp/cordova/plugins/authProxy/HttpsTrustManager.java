/*
 * Validates certificate chains against the platform's default trust store. Each X509TrustManager
 * call is delegated to a trust manager obtained afresh from a default TrustManagerFactory. A
 * rejected server chain is also reported to HttpsConnection as an AuthProxyException before the
 * original error is rethrown.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
* Encapsulates access to system's trust store.
*
*/
class HttpsTrustManager implements X509TrustManager {

	// constructor
	HttpsTrustManager()
	throws AuthProxyException
	{
	}

	// interface implementations

	/*
	* Overrides X509TrustManager,
	*
	* @param aoChain
	* @param sAuthType
	*
	* @throws CertificateException
	*/
	public void checkClientTrusted(X509Certificate[] aoChain, String sAuthType)
	throws CertificateException
	{
		// There is no catch here, so a rejected client chain propagates without being reported.
		getSystemTrustManager().checkClientTrusted(aoChain, sAuthType);		
	}

	/*
	* Overrides X509TrustManager,
	*
	* @param moChain
	* @param sAuthType
	*
	* @throws CertificateException
	*/
	public void checkServerTrusted(X509Certificate[] moChain, String sAuthType)
	throws CertificateException
	{				
		try {
			getSystemTrustManager().checkServerTrusted(moChain, sAuthType);
		} catch (CertificateException x) {
			AuthProxy.clientLogger.logDebug("Server not trusted: " + x.toString());
			
			AuthProxyException ape = new AuthProxyException(-109, 
					String.format("The server certificate failed validation on client side. Details :%s.",x.getLocalizedMessage()),				
					x);
			HttpsConnection.suppressException(ape);
			// The original CertificateException is rethrown so the server check still fails. The
			// -109 exception is only handed to HttpsConnection.suppressException.
			throw x;
		}

	}

	/*
	* Overrides X509TrustManager,
	*/
	public X509Certificate[] getAcceptedIssuers() {
		
		X509Certificate[] aoRet = getSystemTrustManager().getAcceptedIssuers();
		
		return aoRet;
	}


	
	/**
	 * Builds a new factory on every call, and init with a null KeyStore selects the platform's
	 * default trust anchors. The first X509TrustManager found is returned. When none is found,
	 * IllegalStateException is thrown.
	 */
	private X509TrustManager getSystemTrustManager() {
		TrustManagerFactory oTMF = null;
				
		try {
			
			oTMF = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			oTMF.init((KeyStore)null);
		}
		catch (GeneralSecurityException gse) {
			// The failure is reported but not rethrown, so the method carries on and ends with an
			// IllegalStateException when no trust manager can be obtained.
			HttpsConnection.suppressException(new AuthProxyException(-1,
					String.format("Unknown Error. Details : %s.",gse.getLocalizedMessage()),
					gse));
		}
		
		if (oTMF != null) {
				
			for (TrustManager oTM : oTMF.getTrustManagers()) {
				if (oTM instanceof X509TrustManager)
					return (X509TrustManager)oTM;
			}
		}
	
		throw new IllegalStateException("Cannot find the system trust manager.");
	}
}
