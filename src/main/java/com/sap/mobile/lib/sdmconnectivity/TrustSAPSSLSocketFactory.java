/*
 * Supplies TLS sockets for the legacy HTTP client from a TLS context of its own, built once in the
 * constructor, instead of the context the superclass builds from the truststore. The trust
 * managers come from the caller or, when those are null, from the request manager's connectivity
 * parameters. Layered sockets get a hostname check before they are returned.
 */
package com.sap.mobile.lib.sdmconnectivity;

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
 * HTTPS scheme factory of the SDM stack: its TLS context uses an {@link HttpsTrustManager}, so the
 * app's CAs (the given trust managers, else the request manager's connectivity parameters), the
 * TrustManagerListener and the client certificate listener take part in every handshake.
 */
@Deprecated
public class TrustSAPSSLSocketFactory extends SSLSocketFactory
{
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustSAPSSLSocketFactory(KeyStore truststore, TrustManager[] trustManagers, ISDMRequestManager requestManager)
			throws GeneralSecurityException
	{
		super(truststore);
		// A non-null trustManagers argument always wins. A null one with no request manager or no
		// parameters is passed on as null.
		if (trustManagers == null && requestManager != null && requestManager.getConnectivityParameters() != null)
		{
			trustManagers = requestManager.getConnectivityParameters().getTrustManagers();
		}
		// The same object acts as both key manager and trust manager for this context.
		HttpsTrustManager manager = new HttpsTrustManager(trustManagers);
		sslContext.init(new X509KeyManager[] { manager }, new X509TrustManager[] { manager }, new SecureRandom());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The superclass's verifier throws on a mismatch, so a wrong host fails here instead of
		// handing back a connected socket.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		// Unconnected sockets are returned without a hostname check.
		return sslContext.getSocketFactory().createSocket();
	}
}
