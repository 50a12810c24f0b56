/*
 * Turns the trust and key managers handed to onFactoryNeeded into a socket factory by initializing
 * a fresh SSLContext of the configured protocol on every call. A failure to create or initialize
 * the context surfaces as an unchecked IllegalStateException.
 */
package com.sap.smp.client.httpc;

import android.content.Context;

import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.listeners.ISSLSocketFactoryListener;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * The SSL socket factory listener a manager uses when none is set: it builds a factory of the given protocol
 * from the manager's trust and key managers. When the manager has neither, it returns <code>null</code> and the
 * connection keeps the platform's default factory.
 */
public class DefaultSSLSocketFactoryListener implements ISSLSocketFactoryListener {

	private final String protocol;

	/**
	 * @param context the application context
	 * @param protocol the protocol given to {@link SSLContext#getInstance(String)}, for example "SSL" or "TLS"
	 */
	public DefaultSSLSocketFactoryListener(final Context context, final String protocol) {
		this.protocol = protocol;
	}

	@Override
	public SSLSocketFactory onFactoryNeeded(final ISendEvent event, final X509TrustManager[] trustManagers, final X509KeyManager[] keyManagers) {
		if (trustManagers == null && keyManagers == null) {
			return null;
		}
		try {
			final SSLContext sslContext = SSLContext.getInstance(this.protocol);
			// Key managers come first in init; a null array on either side makes the context use
			// the platform's default managers for that side, and the null random source selects
			// the default one.
			sslContext.init(keyManagers, trustManagers, null);
			return sslContext.getSocketFactory();
		} catch (final GeneralSecurityException e) {
			// Covers an unknown protocol name as well as a failed initialization.
			throw new IllegalStateException("Cannot create the SSL socket factory for protocol " + this.protocol, e);
		}
	}
}
