/*
 * Subclass of the Apache SSLSocketFactory that keeps the parent's host name verifier but creates
 * its sockets from its own TLS context. Unlike InternalTlsSocketFactory, it sets no SNI name and
 * does not start the handshake itself before verifying.
 */
package com.sap.mobile.lib.request;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS scheme factory without SNI: its TLS context uses an HttpsTrustManager, so the app's CAs
 * (the given trust managers, else the request manager's connectivity parameters), the
 * TrustManagerListener and the client certificate listener take part in every handshake.
 */
@Deprecated
final class TrustSAPSSLSocketFactory extends SSLSocketFactory {
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustSAPSSLSocketFactory(KeyStore truststore, TrustManager[] trust, IRequestManager requestManager)
			throws GeneralSecurityException {
		super(truststore);
		// Trust managers passed in take precedence; the request manager's are used only when none
		// are given and both the manager and its parameters exist.
		if (trust == null && requestManager != null && requestManager.getConnectivityParameters() != null) {
			trust = requestManager.getConnectivityParameters().getTrustManagers();
		}
		// The same object acts as both key manager and trust manager for this context.
		HttpsTrustManager manager = new HttpsTrustManager(trust);
		sslContext.init(new X509KeyManager[] { manager }, new X509TrustManager[] { manager }, new SecureRandom());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// Uses whatever verifier is currently set on this factory, so a setHostnameVerifier call
		// on it changes this check.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
