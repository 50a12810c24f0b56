/*
 * Acts as the client side of a TLS key exchange against one host and port. The TLS stack first
 * asks for an alias through chooseClientAlias or getClientAliases, then passes that alias to
 * getCertificateChain and getPrivateKey, which read it from the KeyChain. Remembered choices live
 * in one static map shared by every instance. That map's monitor guards both the map and the
 * preferences file. Server-side methods return null because only the client role is served.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.X509KeyManager;

/**
 * Client certificate from the Android KeyChain. The alias is the CertSource's CertificateKey when
 * given; otherwise the user picks one in the system chooser, and the choice is kept per host:port
 * for the rest of the run (and across runs, in shared preferences, when config.xml sets
 * SAPKapselRemeberSystemCertificateSelection).
 */
class SystemKeyManager implements X509KeyManager {

	private static final String PREFERENCES = "AuthProxySystemCertificateAliases";
	/**
	 * Keyed by "host:port" and kept for the life of the process; every static method below locks
	 * on this map before touching it or the preferences.
	 */
	private static final HashMap<String, String> _storedAliases = new HashMap<String, String>();

	private final Activity _activity;
	private final CertSource _source;
	private final String _hostPort;
	private final String _host;
	private final int _port;

	SystemKeyManager(Activity activity, CertSource source, String host, int port) {
		_activity = activity;
		_source = source;
		_host = host;
		_port = port;
		_hostPort = host + ":" + port;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// An alias from the CertSource wins and is never written to the map or preferences.
		String alias = CertSource.getCertAlias(_source);
		if (alias != null) {
			return alias;
		}
		alias = getStoredAlias(_hostPort);
		if (alias != null) {
			return alias;
		}
		// Only a non-null choice is stored; a cancelled chooser leaves nothing behind, so the next
		// handshake to this host and port shows the chooser again.
		alias = askUserForAlias(keyType, issuers);
		if (alias != null) {
			storeAlias(_hostPort, alias);
		}
		return alias;
	}

	/**
	 * Shows the system chooser and blocks until the user picks a certificate or cancels (null).
	 * Must not be called on the UI thread.
	 */
	private String askUserForAlias(String[] keyType, Principal[] issuers) {
		// One-element arrays let the callback, which runs on another thread, hand back its result;
		// answered also serves as the monitor both sides lock.
		final String[] chosen = new String[1];
		final boolean[] answered = new boolean[1];
		KeyChain.choosePrivateKeyAlias(_activity, new KeyChainAliasCallback() {
			@Override
			public void alias(String alias) {
				synchronized (answered) {
					chosen[0] = alias;
					answered[0] = true;
					answered.notifyAll();
				}
			}
		}, keyType, issuers, _host, _port, null);
		synchronized (answered) {
			// The flag, not the notify alone, ends the wait, which covers a callback that fires
			// before this thread starts waiting and spurious wakeups.
			while (!answered[0]) {
				try {
					answered.wait();
				} catch (InterruptedException e) {
					AuthProxy.clientLogger.logWarning("Interrupted while waiting for the certificate choice.");
					// An interrupt gives null, which chooseClientAlias treats like a cancel and
					// does not store.
					return null;
				}
			}
		}
		return chosen[0];
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		try {
			// KeyChain may block while it reaches the system service; any failure is logged and
			// answered with null.
			return KeyChain.getCertificateChain(_activity, alias);
		} catch (KeyChainException e) {
			AuthProxy.clientLogger.logError("KeyChainException getting certificate chain: " + e.getLocalizedMessage());
		} catch (InterruptedException e) {
			AuthProxy.clientLogger.logError("Interrupted getting certificate chain: " + e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		// Goes through chooseClientAlias, so it may show the chooser and store the choice; no
		// socket is needed for that.
		String alias = chooseClientAlias(new String[] { keyType }, issuers, null);
		return alias == null ? null : new String[] { alias };
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		try {
			return KeyChain.getPrivateKey(_activity, alias);
		} catch (KeyChainException e) {
			AuthProxy.clientLogger.logError("KeyChainException getting private key: " + e.getLocalizedMessage());
		} catch (InterruptedException e) {
			AuthProxy.clientLogger.logError("Interrupted getting private key: " + e.getLocalizedMessage());
		}
		return null;
	}

	private static SharedPreferences getPreferences() {
		Context context = AuthProxy.getCordovaActivity();
		// Null when there is no Cordova activity; callers then use only the in-memory map.
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String getStoredAlias(String hostPort) {
		synchronized (_storedAliases) {
			String alias = _storedAliases.get(hostPort);
			SharedPreferences prefs = getPreferences();
			// Memory first; preferences are read only on a miss and only while remembering is on,
			// so turning it off hides saved choices without deleting them.
			if (alias == null && AuthProxy.getRememberSystemCertificateSelection() && prefs != null) {
				alias = prefs.getString(hostPort, null);
			}
			return alias;
		}
	}

	private static void storeAlias(String hostPort, String alias) {
		synchronized (_storedAliases) {
			_storedAliases.put(hostPort, alias);
			SharedPreferences prefs = getPreferences();
			if (AuthProxy.getRememberSystemCertificateSelection() && prefs != null) {
				// apply writes asynchronously; the map already holds the alias, so the next lookup
				// sees it at once.
				prefs.edit().putString(hostPort, alias).apply();
			}
		}
	}

	/**
	 * Forgets the certificate chosen for the request's host and port, so the next request asks
	 * again.
	 */
	static void removeStoredAlias(RequestInfo requestInfo) {
		Uri uri = Uri.parse(requestInfo.getUrl());
		String hostPort = uri.getHost() + ":" + uri.getPort();
		synchronized (_storedAliases) {
			// Preferences are cleared below whether or not remembering is on, so a saved choice
			// cannot return when it is switched back on.
			_storedAliases.remove(hostPort);
			SharedPreferences prefs = getPreferences();
			if (prefs != null) {
				prefs.edit().remove(hostPort).apply();
			}
		}
	}

	static void removeAllStoredAliases() {
		synchronized (_storedAliases) {
			_storedAliases.clear();
			SharedPreferences prefs = getPreferences();
			if (prefs != null) {
				prefs.edit().clear().apply();
			}
		}
	}
}
