/*
 * Loads a PKCS#12 file into a JDK key manager and wraps it so that alias choice prefers the
 * CertSource's CertificateKey. When the file lies outside the app's storage, it first asks for the
 * storage permission and blocks on the answer. The wait is a static handshake:
 * requestStoragePermissionIfNeeded waits on a shared lock until userPermissionResult sets the flag
 * and notifies.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CordovaInterface;

/**
 * Client certificate from a PKCS#12 file (certSource {Source:"FILE", Path, Password,
 * CertificateKey}). The file is loaded once per CertSource (HttpsKeyManager caches it); this
 * wrapper answers with the CertificateKey alias when the file holds it, otherwise with the alias
 * the loaded key store chooses.
 */
class FileKeyManager implements X509KeyManager {

	private static final Object _permissionLock = new Object();
	/**
	 * Guarded by _permissionLock. It is reset before each request, so an earlier answer cannot end
	 * a new wait.
	 */
	private static boolean _permissionAnswered = false;

	private final X509KeyManager _loaded;
	private final CertSource _source;

	FileKeyManager(X509KeyManager loaded, CertSource source) {
		_loaded = loaded;
		_source = source;
	}

	/**
	 * Loads the PKCS#12 file. A file outside the app's own storage needs the storage permission:
	 * it is requested (request code 0) and this call waits for the user's answer.
	 *
	 * @return the key manager of the file's keys
	 * @throws AuthProxyException -3 without a path, -404 when the file cannot be found or read, -2
	 *             when it is not a PKCS#12 file or the password is wrong
	 */
	static Object loadCertificates(String path, String password) throws AuthProxyException {
		if (path == null) {
			throw new AuthProxyException(-3, String.format("Missing a required parameter: %s.", CertSource.CERT_PATH));
		}
		File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
		// Runs before the file is opened, so a permission granted now lets the read succeed.
		requestStoragePermissionIfNeeded(file);
		// A null password is treated as an empty one, for both the store and its keys.
		char[] passwordChars = password != null ? password.toCharArray() : new char[0];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, passwordChars);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keyStore, passwordChars);
			// The first X509 key manager from the factory is returned. With none, the file is
			// reported as an invalid path.
			for (KeyManager keyManager : factory.getKeyManagers()) {
				if (keyManager instanceof X509KeyManager) {
					return keyManager;
				}
			}
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", CertSource.CERT_PATH));
		} catch (FileNotFoundException e) {
			AuthProxy.clientLogger.logError("Certificate file not found: " + path);
			throw new AuthProxyException(-404, "File not found: " + path, e);
		} catch (IOException e) {
			// KeyStore.load reports a wrong password as an IOException too.
			AuthProxy.clientLogger.logError("Could not read certificate file " + path + ": " + e.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", CertSource.CERT_PASSWORD), e);
		} catch (GeneralSecurityException e) {
			AuthProxy.clientLogger.logError("Could not load certificate file " + path + ": " + e.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", CertSource.CERT_PATH), e);
		} finally {
			// The stream is closed whether loading succeeded or failed, and a close error is only
			// logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AuthProxy.clientLogger.logWarning("IOException closing certificate file: " + e.getLocalizedMessage());
				}
			}
		}
	}

	private static void requestStoragePermissionIfNeeded(File file) {
		CordovaInterface cordova = AuthProxy.getCordovaInterface();
		Context context = AuthProxy.getCordovaActivity();
		String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
		// There is no wait when Cordova is not ready, the file is in app storage, or the
		// permission is already held.
		if (cordova == null || context == null || isAppStorage(context, file) || cordova.hasPermission(permission)) {
			return;
		}
		synchronized (_permissionLock) {
			_permissionAnswered = false;
			cordova.requestPermission(AuthProxy.getAnInstance(), 0, permission);
			// Looping on the flag covers spurious wakeups. The calling thread blocks until
			// userPermissionResult runs on another thread, so this must not run on the thread that
			// delivers that answer.
			while (!_permissionAnswered) {
				try {
					_permissionLock.wait();
				} catch (InterruptedException e) {
					AuthProxy.clientLogger.logWarning("Interrupted while waiting for the storage permission.");
					// On interrupt, the load goes on without an answer.
					return;
				}
			}
		}
	}

	private static boolean isAppStorage(Context context, File file) {
		String path = file.getAbsolutePath();
		File external = context.getExternalFilesDir(null);
		// Covers the internal data directory and the parent of the external files directory. For
		// example, everything under .../Android/data/<package>/ counts when the files directory is
		// .../Android/data/<package>/files.
		return path.startsWith(context.getApplicationInfo().dataDir + "/")
				|| (external != null && path.startsWith(external.getParent() + "/"));
	}

	/**
	 * Called with the answer to the storage permission request; the load goes on whether or not it
	 * was granted, and fails with -404 if the file stays unreadable.
	 */
	static void userPermissionResult() {
		synchronized (_permissionLock) {
			_permissionAnswered = true;
			_permissionLock.notifyAll();
		}
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		String alias = CertSource.getCertAlias(_source);
		// The configured alias is used only when the file holds a private key for it. Otherwise,
		// or without a CertificateKey, the loaded manager chooses.
		if (alias != null && _loaded.getPrivateKey(alias) != null) {
			return alias;
		}
		return _loaded.chooseClientAlias(keyType, issuers, socket);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return _loaded.chooseServerAlias(keyType, issuers, socket);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		return _loaded.getCertificateChain(alias);
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return _loaded.getClientAliases(keyType, issuers);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return _loaded.getServerAliases(keyType, issuers);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return _loaded.getPrivateKey(alias);
	}
}
