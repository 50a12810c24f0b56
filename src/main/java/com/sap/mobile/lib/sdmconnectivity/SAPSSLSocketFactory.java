/*
 * Extends Apache's SSLSocketFactory so that sockets come from an SSLContext whose key manager and
 * trust manager are the same HttpsTrustManager. The constructor builds that manager from the given
 * trust managers and then initialises the context. The createSocket overrides ask this context,
 * not the base class's, for sockets, so the manager's listener callbacks run during handshakes.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * To use the customized HttpsTrustManager
 */
@Deprecated
public class SAPSSLSocketFactory extends SSLSocketFactory
{
	/**
	 * Static, so each new factory replaces the reference held here. A context built by an earlier
	 * factory keeps its own manager.
	 */
	private static HttpsTrustManager s_oInstance = null;
	/**
	 * Field initialisers run after super(truststore) returns and before the constructor body, so
	 * the context already exists, uninitialised, when init is called below.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	private ISDMLogger mLogger= new SDMLogger();

	/**
	 * @param truststore - Keystore storing the trusted certificates
	 * @param trustManagers
	 * @throws NoSuchAlgorithmException - No provider exception
	 * @throws KeyManagementException - Key exception
	 * @throws KeyStoreException - Keystore exception
	 * @throws UnrecoverableKeyException - No key found exception
	 */
	public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
	{		
		super(truststore);
		try
		{		
			s_oInstance = new HttpsTrustManager(trustManagers);
		}
		catch (GeneralSecurityException e)
		{
			// Setup failures are rethrown as KeyManagementException to fit the declared exception
			// list, keeping the original as the cause.
			throw new KeyManagementException(e);
		} 
		sslContext.init(new X509KeyManager[] {s_oInstance}, new X509TrustManager[] { s_oInstance }, new SecureRandom());
		mLogger.i(HttpsTrustManager.TAG,"SSL Contect initialized with HttpsTrustManager");		
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		// Layers TLS over an existing connected socket. The base class's verifier then checks the
		// host name against the peer certificate and throws an IOException on a mismatch, before
		// the socket is returned.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// Returns an unconnected socket from the same context; no host-name check happens in this
		// method.
		return sslContext.getSocketFactory().createSocket();
	}

}
