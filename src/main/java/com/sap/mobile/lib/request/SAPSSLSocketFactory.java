/*
 * Socket factory for HttpClient that builds its own TLS SSLContext around a single
 * HttpsTrustManager, created from the TrustManager array passed to the constructor. That one
 * object serves as both the key manager and the trust manager. Sockets from both createSocket
 * methods come from this context, and the layered variant also checks the host name with the
 * inherited verifier. The manager is held in a static field, so each new factory replaces the one
 * stored by an earlier factory.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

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
 * 
 * @exclude
 * SAPSSLSocketFactory provides trust management for various secure connections(SSL) required. 
 * This uses API provided by Apache to create custom SSL contexts.
 * 
 *
 */

@Deprecated
final class SAPSSLSocketFactory extends SSLSocketFactory {
	/**
	 * This runs before the constructor body, and a missing TLS provider surfaces as the
	 * NoSuchAlgorithmException declared on the constructor.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	private static HttpsTrustManager s_oInstance = null;
	private ILogger mLogger = new Logger();
	/**
	 * The supportability logger is resolved when the factory is created, from the application
	 * context held by RequestSupportabilitySettings.
	 */
	private ClientLogger clientLogger = Supportability.getInstance().getClientLogger(RequestSupportabilitySettings.getInstance().getApplicationContext(), "com.sap.smp.request");

	public SAPSSLSocketFactory(KeyStore truststore, TrustManager[] trust) 
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
	{

		super(truststore);

		// If building the manager fails, the failure is printed and construction fails.
		try {
			s_oInstance = new HttpsTrustManager(trust);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			// The GeneralSecurityException is wrapped so that callers only handle the declared
			// KeyManagementException, with the cause kept.
			throw new KeyManagementException("Unable to create HttpsTrustManager", e);
		}
		// The same object is passed as both the key manager and the trust manager, so
		// HttpsTrustManager must implement both X509 interfaces.
		sslContext.init(new X509KeyManager[] {s_oInstance}, new X509TrustManager[] {s_oInstance}, new SecureRandom());

		// When supportability is enabled the message goes to the client logger; otherwise it goes
		// to the older Logger.
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
			mLogger.i("Connectivity", "SSL Contect initialized with HttpsTrustManager");
		}else{
			clientLogger.logInfo("SSL Contect initialized with HttpsTrustManager");
		}

	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The TLS socket is layered over the existing connection and then the host name is
		// checked; a mismatch throws out of this method instead of returning the socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket, with no host name check because no host is known yet.
		return sslContext.getSocketFactory().createSocket();
	}
}
