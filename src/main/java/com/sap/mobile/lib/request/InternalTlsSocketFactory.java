/*
 * Creates TLS sockets for the Apache client's layered scheme from one SSLContext, in which a
 * single HttpsTrustManager built from the request manager's trust managers acts as both key
 * manager and trust manager. Both connect paths set the SNI name, complete the handshake and then
 * check the host name against the certificate, so a socket is returned only after that check
 * passes. connectSocket makes a direct connection, with the bind, connect timeout and read timeout
 * taken from the HttpParams; createSocket with a socket argument layers TLS over an existing
 * connection.
 */
package com.sap.mobile.lib.request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Default HTTPS scheme factory: like TrustSAPSSLSocketFactory it trusts and authenticates through
 * an HttpsTrustManager, and it also names the target host (SNI) in each TLS handshake.
 */
@Deprecated
final class InternalTlsSocketFactory implements LayeredSocketFactory {
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public InternalTlsSocketFactory(IRequestManager requestManager) throws GeneralSecurityException {
		// The connectivity parameters are checked for null before their trust managers are read;
		// requestManager itself must not be null.
		HttpsTrustManager manager = new HttpsTrustManager(requestManager.getConnectivityParameters() == null ? null
				: requestManager.getConnectivityParameters().getTrustManagers());
		sslContext.init(new X509KeyManager[] { manager }, new X509TrustManager[] { manager }, new SecureRandom());
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// The handshake is started explicitly before verification, so the verifier sees the peer
		// certificate; verify throws on a mismatch and the socket is then not returned.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		setServerName(sslSocket, host);
		sslSocket.startHandshake();
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		SSLSocket sslSocket = (SSLSocket) (sock != null ? sock : createSocket());
		// Binds only when a local address or a positive port is given; a negative port becomes 0,
		// which lets the system choose a free port.
		if (localAddress != null || localPort > 0) {
			sslSocket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		try {
			// A connection timeout of 0 in the params means connect waits without limit; a timeout
			// is rethrown as ConnectTimeoutException, the type the Apache client expects for
			// connect failures.
			sslSocket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
		}
		// The read timeout is set before the handshake, so a server that stalls during TLS setup
		// also trips it.
		sslSocket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		setServerName(sslSocket, host);
		sslSocket.startHandshake();
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		if (sock == null) {
			throw new IllegalArgumentException("Socket may not be null.");
		}
		if (!(sock instanceof SSLSocket)) {
			throw new IllegalArgumentException("Socket not created by this factory.");
		}
		// A closed socket reports not secure; any SSLSocket passes the type check, even one made
		// elsewhere.
		return !sock.isClosed();
	}

	/**
	 * A host that is not a valid SNI host name is left out of the handshake.
	 */
	private static void setServerName(SSLSocket sslSocket, String host) {
		try {
			// SNIHostName throws IllegalArgumentException for a host it cannot accept; the catch
			// then leaves the socket's parameters as they were and the handshake goes on without
			// SNI.
			SSLParameters parameters = sslSocket.getSSLParameters();
			parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
			sslSocket.setSSLParameters(parameters);
		} catch (IllegalArgumentException e) {
			// no SNI for this host
		}
	}
}
