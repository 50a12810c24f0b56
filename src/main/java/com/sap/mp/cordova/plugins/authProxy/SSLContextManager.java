/*
 * Caches one socket factory per key in a static map. The key is the CertSource itself, or for
 * SYSTEM and ALL_PURPOSE sources a list of source, host and port. A miss builds a TLS context from
 * HttpsKeyManager's key manager and a new HttpsTrustManager.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.net.Uri;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

/**
 * Builds and caches the socket factories of HTTPS requests: the client certificate comes from the
 * key manager of the request's CertSource (none without one), and the server is checked against
 * the system trust store. A cached factory keeps its TLS sessions, so later requests with the same
 * source reuse them.
 */
final class SSLContextManager {

	private static final HashMap<Object, SSLSocketFactory> _socketFactories = new HashMap<Object, SSLSocketFactory>();

	private SSLContextManager() {
	}

	static SSLSocketFactory getSSLContextFactory(CertSource certSource, RequestInfo requestInfo) throws AuthProxyException {
		Object key = certSource;
		String sourceType = CertSource.getCertSourceType(certSource);
		// Keychain-backed sources choose their certificate per host and port.
		if ("SYSTEM".equals(sourceType) || "ALL_PURPOSE".equals(sourceType)) {
			Uri uri = Uri.parse(requestInfo.getUrl());
			key = Arrays.asList(certSource, uri.getHost(), uri.getPort());
		}
		// Lookup and creation share the lock, so one key never gets two factories. Loading a key
		// manager also holds the lock, blocking other requests meanwhile.
		synchronized (_socketFactories) {
			SSLSocketFactory factory = _socketFactories.get(key);
			if (factory == null) {
				X509KeyManager keyManager = HttpsKeyManager.getKeyManager(certSource, requestInfo);
				try {
					SSLContext context = SSLContext.getInstance("TLS");
					// A null key manager list offers no client certificate, and the null random
					// source lets the context use its default.
					context.init(keyManager != null ? new KeyManager[] { keyManager } : null,
							new TrustManager[] { new HttpsTrustManager() }, null);
					factory = context.getSocketFactory();
				} catch (GeneralSecurityException e) {
					AuthProxy.clientLogger.logError("Could not create the SSL context: " + e.toString());
					throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
				}
				// Stored only after a successful build, so a failure leaves no entry and the next
				// request tries again.
				_socketFactories.put(key, factory);
			}
			return factory;
		}
	}

	/**
	 * Forgets every factory, so the next request loads its certificate again and opens new TLS
	 * sessions.
	 */
	static void clearSocketFactories() {
		synchronized (_socketFactories) {
			_socketFactories.clear();
		}
	}
}
