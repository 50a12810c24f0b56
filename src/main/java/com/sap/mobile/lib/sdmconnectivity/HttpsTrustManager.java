/*
 * Acts as both the X.509 trust manager and the key manager for TLS connections. Server chains are
 * first checked by a delegate trust manager, which is either the first entry of a caller-supplied
 * array or the platform default; if that check fails, the registered TrustManagerListener makes
 * the final decision. Client certificates and private keys come from the registered
 * ClientCertListener and are cached in a static field shared by all instances. Server-side alias
 * lookups and client alias listing go to the platform default key manager. Both listeners are
 * static, so they apply to every instance and must be set before a handshake needs them.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

/**
 * The customized TrustManager allows for an application callback for handling
 * the return of the client certificate. Also this TrustManager can handle a
 * self-signed certificate with default client cert logic
 **/
@Deprecated
public class HttpsTrustManager
	implements X509TrustManager, X509KeyManager
{
	/**
	 * defining the log message tag
	 */
	protected static final String TAG = "SDMConnectivity";

	/**
	 * reference to app's trust manager listener
	 */
	protected static TrustManagerListener s_oAppListener = null;

	/**
	 * reference to app's client cert listener
	 */
	protected static ClientCertListener c_oAppListener = null;

	/**
	 * client certificate info last returned by the app's client cert listener
	 */
	protected static HttpsClientCertInfo s_oLastClientCertInfo = null;

	/**
	 * used for certificate CN validation
	 */
	protected static String connectionHost = "sample";

	/**
	 * reference to default X509 trust manager
	 */
	private X509TrustManager m_oDefaultTrustManager;

	/**
	 * reference to default X509 key manager
	 */
	private X509KeyManager m_oDefaultKeyManager;
	/**
	 * Instance logger used for the informational and error messages written during checks and
	 * callbacks.
	 */
	private final ISDMLogger mLogger= new SDMLogger();

	/**
	 * Pass a custom or null truststore. The latter makes the SDM use the device
	 * truststore for server authentication
	 * 
	 * @param trustStore - take a truststore as the input for server
	 *            authentication. If you choose to null, the SDM will
	 *            automatically load the device default trust store
	 * @throws GeneralSecurityException - underlying security issue
	 */
	public HttpsTrustManager(TrustManager[] trustStore)
		throws GeneralSecurityException
	{
		// The factory is always initialised with a null key store, which under the JSSE API means
		// the platform's default trust anchors. Its managers are only consulted when no trust
		// store is passed in.
		TrustManagerFactory oTMF = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		oTMF.init((KeyStore)null);
		m_oDefaultTrustManager = null;
		// Only the first element of a supplied array is used, and it must be an X509TrustManager
		// or the cast throws ClassCastException. An empty array throws
		// ArrayIndexOutOfBoundsException.
		if (trustStore != null)
		{
			//Users trust store is given higher priority
			m_oDefaultTrustManager = (X509TrustManager) trustStore[0];
		}
		else
		{
			// use the device native truststore, when a user trust store is not
			// provided
			for (TrustManager oTM : oTMF.getTrustManagers())
			{
				// If the factory returns several X.509 managers, the loop keeps the last one it
				// finds.
				if (oTM instanceof X509TrustManager)
				{
					m_oDefaultTrustManager = (X509TrustManager)oTM;
					mLogger.i(TAG,"Loaded default device trust store");					
				}
			}
			// null reference is an error, teh device always has a trust store by default																
			if (m_oDefaultTrustManager == null)
			{
				throw new GeneralSecurityException("No default trust manager found");
			}
		}
		// load default manager for client certs - we still need default
		// algorithm and default key store
		KeyManagerFactory oKMF = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		m_oDefaultKeyManager = null;
		// init(null, null) gives the default KeyManagerFactory its default key material. The
		// resulting manager only serves chooseServerAlias, getClientAliases and getServerAliases;
		// client certificates come from the listener instead.
		oKMF.init(null, null);
		for (KeyManager oKM: oKMF.getKeyManagers ()){
			if (oKM instanceof X509KeyManager){
				m_oDefaultKeyManager = (X509KeyManager)oKM;
			}
		}
		// Construction fails outright when no X.509 key manager is available, so every live
		// instance has a non-null delegate for the alias lookups.
		if (m_oDefaultKeyManager == null)
		{
			throw new GeneralSecurityException("No default key manager found");
		}
	}

	/**
	 * checks the client trusted
	 * 
	 * @param aoChain - array of X509Certificates
	 * @throws CertificateException
	 */
	public void checkClientTrusted(X509Certificate[] aoChain, String sAuthType)
		throws CertificateException
	{
		try
		{
			// On failure the delegate's message is appended after a newline, but the original
			// exception is not attached as the cause.
			m_oDefaultTrustManager.checkClientTrusted(aoChain, sAuthType);
		}
		catch (CertificateException x)
		{
			throw new CertificateException("Connection could not be extablished: Client certificate was not trusted\n" + x.getMessage());
		}
	}

	/**
	 * verifies the given certificate chain against the device truststore; the
	 * host name is verified by the socket factory against the actual host
	 * 
	 * @param chain - array of X509Certificates
	 * @throws CertificateException
	 */
	public void checkServerTrusted(X509Certificate[] chain, String sAuthType)
		throws CertificateException
	{
		try
		{
			// the whole chain has to be trusted, not just one of its certificates
			m_oDefaultTrustManager.checkServerTrusted(chain, sAuthType);
		}
		catch (CertificateException x)
		{
			// the chain is not trusted by the device, give event back to app for
			// user handling, that can handle the rest using it own
			// verification pattern
			
			mLogger.i(TAG,"Device doesnt contain the necessary CA certificate, call back to app made for the user to accept");
			// A failed default check is overridden only when a listener exists and returns true.
			// With no listener, or a false answer, the failure is rethrown with the delegate's
			// message. Example: a self-signed server chain fails the delegate, the listener shows
			// it to the user, and a true answer lets the handshake go on with no further check
			// here.
			if ((s_oAppListener == null) || (s_oAppListener.checkServerTrusted(chain) == false))
			{
				mLogger.e(TAG, "Server certificate not accepted by the user on call back");
				throw new CertificateException("Connection could not be extablished: Server certificate was not trusted\n" + x.getMessage());
			}
		}
	}

	/**
	 * this method is usually called before the actual authentication of the
	 * client. it can be queried by the client to know the trusted issuers for
	 * the given certificate
	 * 
	 * @return array of accepted issuers
	 */
	public X509Certificate[] getAcceptedIssuers()
	{
		// Reports only the delegate's issuers. Chains accepted through the listener do not change
		// this list.
		X509Certificate[] aoRet = m_oDefaultTrustManager.getAcceptedIssuers();
		return aoRet;
	}

	/**
	 * sets a TrustManagerListener which will process the android ssl
	 * certificate decisions instead of the native background methods. If this
	 * is null the decision is made based on default internal logic which
	 * basically rejects all invalid certificates.
	 * 
	 * @param oListener - to set for this trust manager
	 */
	public static synchronized void setTrustManagerListener(TrustManagerListener oListener)
	{
		// Static and synchronized, so the listener applies to every instance. Passing null
		// restores plain rejection of chains the delegate refuses.
		s_oAppListener = oListener;
	}

	/**
	 * sets a client certificate listener
	 * @param clientListener - to receive client certificate
	 */
	public static synchronized void setClientCertificateListener(
			ClientCertListener clientListener) {
		// Like the trust listener, this is static for all instances. Replacing it does not clear a
		// certificate already cached from the previous listener.
		c_oAppListener = clientListener;
		
	}

	/**
	 * used to return an alias of the certificate while authenticating client
	 * on the server
	 * 
	 * @param keyType - array passed by the system along with X509 certs
	 * @param issuers - array of X500Principal CA names supplied by the server
	 * @param socket - socket connection
	 * @return alias of the certificate
	 */
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
	{
		// Builds the alias from the server's accepted-issuer list rather than from a key store.
		// Each X500Principal's RFC 2253 name is appended followed by a pipe, and principals of
		// other types are skipped. Example: issuers CN=A and CN=B give "CN=A|CN=B|". An empty
		// array gives an empty string, and null gives "Unknown".
		String sAlias;
		mLogger.i(TAG,"Call back from transport layer for client certificate");
		if (issuers == null)
		{
			sAlias = "Unknown";
		}
		else
		{
			sAlias = "";
			for (int i = 0; i < issuers.length; i++)
			{
				if (issuers[i] instanceof X500Principal)
				{
					X500Principal oPrince = (X500Principal)issuers[i];
					String sName = oPrince.getName();

					sAlias += sName + "|";
				}
			}
		}
		return sAlias;
	}

	/**
	 * used to return an alias for the server certificate
	 * 
	 * @param keyType - array passed by the system along with API's
	 *            (RSA,DSA,EC)
	 * @param issuers - array of X500Principal CA names supplied by the server
	 * @param socket - socket connection.
	 * @return -alias of the certificate
	 */	
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
	{
		// Server-side alias selection is left entirely to the platform default key manager.
		return m_oDefaultKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	/**
	 * returns the certificate chain for the corresponding alias
	 * 
	 * @param alias - certificate alias used for authentication
	 * @return a trusted certificate. Only one trusted certificate is given 
	 */
	public X509Certificate[] getCertificateChain(String alias)
	{
		mLogger.i(TAG,"Call back to return client certificate to the transport layer");
		X509Certificate[] certificates = null; 
		// Any exception is logged and turns into a null result. This includes the
		// NullPointerException thrown when no certificate info was obtained. Otherwise the result
		// is a one-element chain holding only the client certificate, with no intermediates.
		try{
		X509Certificate oClientCert = getClientX509Certificate(alias);
		if (oClientCert != null)
		{
			mLogger.i(TAG,"Received a client certificate from the application");
			certificates = new X509Certificate[] { oClientCert };
		}
		}catch (Exception x)
		{
			mLogger.e(TAG,"ClientCertificates: Exception thrown retrieving client certificate:"+x);	
		}
		return certificates;
	}

	private X509Certificate getClientX509Certificate(String alias)
	{
		// The listener is called only while the static cache is empty. Once info has been
		// returned, it is reused for every later alias and every instance, because no code here
		// clears a filled cache. If the cache is still null after the call, reading the field
		// throws NullPointerException, and getCertificateChain catches it.
		if (s_oLastClientCertInfo == null)
		{
			callAppClientCertificateListener(alias);
		}
		return s_oLastClientCertInfo.X509Certificate;
	}

	/**
	 * returns the list of aliases that are in the trustmanager for the 
	 * corresponding key type
	 * 
	 * @param keyType - array passed by the system along with API's (RSA,DSA,EC)
	 * @param issuers - array of X500Principal CA names supplied by the server
	 * @return - array of certificate aliases
	 */
	public String[] getClientAliases(String keyType, Principal[] issuers)
	{
		// Lists aliases from the default key manager, not the listener, so they need not match
		// what chooseClientAlias returns.
		return m_oDefaultKeyManager.getClientAliases(keyType, issuers);

	}
	
	/**
	 * returns the private key associated with the corresponding alias
	 * 
	 * @param alias - certificate alias used for authentication
	 * @return - Private Key
	 */
	public PrivateKey getPrivateKey(String alias)
	{
		mLogger.i(TAG,"Call back to return client certificate to the transport layer");
		PrivateKey clientPrivatekey;
		// Any failure, including an empty cache, makes this return null after a stack trace is
		// printed.
		try{
			clientPrivatekey = getClientPrivatekey(alias);
		}catch(Exception e) {
				try {
					throw new Exception("Client certificate error: No or invalid client certificate provided.");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			clientPrivatekey = null;
		}
		
		return clientPrivatekey;
}

	
	/**
	 * returns the list of aliases that are in the trustmanager for the 
	 * corresponding key type
	 * 
	 * @param keyType -  array passed by the system along with API's (RSA,DSA,EC)
	 * @param  issuers - array of X500Principal CA names supplied by the server
	 * @return - array of certificate aliases in the trust manager that are issued by the issuers
	 */	
	public String[] getServerAliases(String keyType, Principal[] issuers)
	{
		// Delegates unchanged to the default key manager.
		return m_oDefaultKeyManager.getServerAliases(keyType, issuers);
	}

	
	/**
	 * Shares the cache with getClientX509Certificate, so the certificate and the key come from the
	 * same listener answer. Whichever of the two runs first triggers the callback.
	 */
	private PrivateKey getClientPrivatekey(String sAlias)
	{
		if (s_oLastClientCertInfo == null)
		{
			callAppClientCertificateListener(sAlias);
		}
		
		return s_oLastClientCertInfo.PrivateKey;
	}

	private void callAppClientCertificateListener(String alias)
	{
		// An exception from the listener is swallowed and leaves the cache null, as does a missing
		// listener. The next lookup then asks again.
		s_oLastClientCertInfo = null;
		if (c_oAppListener != null)
		{
			try
			{
				s_oLastClientCertInfo = c_oAppListener.getClientCertificate(alias);
			}
			catch (Exception x)
			{
				return;
			}
			if (s_oLastClientCertInfo == null)
			{
				mLogger.i(TAG,"ClientCertificates: Application callback return null."); 
			}
		}
	}

	
	/**
	 * hostname verifier that checks the host name against the server certificate
	 */
	private static class HttpsHostnameVerifier
		implements HostnameVerifier
	{
		public boolean verify(String host, SSLSession session)
		{
			// Creates a fresh Apache browser-compatible verifier on each call and returns its
			// result directly.
			return new BrowserCompatHostnameVerifier().verify(host, session);
		}
	}

	/**
	 * keeps the client certificate info on behalf of the app resquest
	 */
	@Deprecated
	public static class HttpsClientCertInfo
	{
		/**
		 * Read directly by the enclosing class through the static cache. Either field may be null
		 * if the listener supplies it that way.
		 */
		protected X509Certificate X509Certificate;
		protected PrivateKey PrivateKey;

		/**
		 * @param xcer - logical reference of X509Certificate for client authentication
		 * @param pk - reference of private key for the client certificate
		 */
		public HttpsClientCertInfo(X509Certificate xcer, PrivateKey pk)
		{
			this.X509Certificate = xcer;
			this.PrivateKey = pk;
		}
	}

	/**
	 * Standard interface to get the client certificate
	 */
	@Deprecated
	public interface ClientCertListener
	{
		/**
		 * Return a certificate/private key pair for the given alias
		 * @param alias - logical reference of X509Certificate for client authentication
		 * @return a certificate to be used for authentication
		 */
		HttpsClientCertInfo getClientCertificate(String alias);
	}

	/**
	 * Callback used by the trust manager when the device does not trust the
	 * server certificate
	 */
	@Deprecated
	public interface TrustManagerListener
	{
		/**
		 * calls the app's trust manager listener for a public key trust decision
		 * 
		 * @param oChain - cert chain to be validated
		 * @return - true if certificates are trusted by the user
		 */
		boolean checkServerTrusted(X509Certificate[] oChain);
	}

}
