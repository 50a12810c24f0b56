/*
 * Chooses a client alias through a chain: the Logon key manager first, then a fresh system key
 * manager for the stored host and port. It remembers which manager answered, and the later key and
 * chain lookups go to that manager, so chooseClientAlias or getClientAliases must run before them.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Answers a client certificate request from whatever the app has: Logon's certificate first,
 * then a certificate from the system KeyChain (chosen by the user once per host:port). Used for
 * the web view's client certificate requests and as the pre-emptive source of requests that
 * handle challenges.
 */
class AllPurposeKeyManager implements X509KeyManager {

	private final Activity _activity;
	private final String _host;
	private final int _port;
	/**
	 * The manager that gave the last chosen alias; the key and chain are asked from the same one.
	 */
	private volatile X509KeyManager _chosenKeyManager;

	AllPurposeKeyManager(Activity activity, String host, int port) {
		_activity = activity;
		_host = host;
		_port = port;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		X509KeyManager logonKeyManager = AuthProxy.getLogonKeyManager();
		if (logonKeyManager != null) {
			try {
				String alias = logonKeyManager.chooseClientAlias(keyType, issuers, socket);
				if (alias != null) {
					AuthProxy.clientLogger.logDebug("Using the Logon certificate for " + _host + ":" + _port);
					_chosenKeyManager = logonKeyManager;
					return alias;
				}
			} catch (RuntimeException e) {
				// A failing Logon lookup is logged and treated as if there were no Logon
				// certificate.
				AuthProxy.clientLogger.logWarning("Logon certificate not available: " + e.getLocalizedMessage());
			}
		}
		// Reached when Logon has no key manager, returns no alias or throws.
		X509KeyManager systemKeyManager = new SystemKeyManager(_activity, null, _host, _port);
		String alias = systemKeyManager.chooseClientAlias(keyType, issuers, socket);
		// Clearing the field on a null alias makes later key and chain lookups return null instead
		// of using a manager from an earlier choice.
		_chosenKeyManager = alias != null ? systemKeyManager : null;
		return alias;
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		X509KeyManager keyManager = _chosenKeyManager;
		// The volatile field is read once, so the null check and the call use the same manager
		// even if another thread makes a choice in between.
		return keyManager != null ? keyManager.getCertificateChain(alias) : null;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		// Runs the same choice with no socket, so it also updates the remembered manager. At most
		// one alias is returned.
		String alias = chooseClientAlias(new String[] { keyType }, issuers, null);
		return alias == null ? null : new String[] { alias };
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		X509KeyManager keyManager = _chosenKeyManager;
		return keyManager != null ? keyManager.getPrivateKey(alias) : null;
	}
}
