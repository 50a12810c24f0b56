/*
 * Acts as both the X509 trust manager and the key manager for HTTPS, wrapping a default trust
 * manager and key manager picked in the constructor. A server check first matches the leaf
 * certificate against the static connectionHost, then defers to the default trust manager. If that
 * fails, a chain ending in a self-signed root is checked again against a one-entry keystore and is
 * accepted only if the registered TrustManagerListener approves. Client-certificate callbacks go
 * to the static ClientCertListener, whose last answer is cached in s_oLastClientCertInfo and
 * shared by getCertificateChain and getPrivateKey. Listeners, cache and host are static, so they
 * apply to every instance.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

@Deprecated
public class HttpsTrustManager implements X509TrustManager, X509KeyManager {
	private final ILogger mLogger = new Logger();
	protected static final String TAG = "Connectivity";
	/**
	 * Assigned only in the constructor, and only when supportability is in use; otherwise it stays
	 * null.
	 */
	private ClientLogger clientLogger;

	/*
	 * host name the server certificate is verified against
	 */
	protected static String connectionHost = "sample";

	/**
	 * Static and set through setTrustManagerListener; while it is null, a self-signed chain that
	 * fails default validation is always rejected.
	 */
	protected static TrustManagerListener s_oAppListener = null;

	protected static ClientCertListener c_oAppListener = null;

	/**
	 * Holds the most recent ClientCertListener answer: getClientPrivatekey clears and refills it,
	 * while getClientX509Certificate only reads it unless it is null.
	 */
	protected static HttpsClientCertInfo s_oLastClientCertInfo = null;

	public static class HttpsClientCertInfo {
		public HttpsClientCertInfo(X509Certificate xcer, PrivateKey pk) {
			X509Certificate = xcer;
			PrivateKey = pk;
		}

		public X509Certificate X509Certificate;

		public PrivateKey PrivateKey;
	}

	private X509TrustManager m_oDefaultTrustManager;

	private X509KeyManager m_oDefaultKeyManager;

	/**
	 * Public trust manager listener asked whether a self-signed server
	 * certificate chain is trusted
	 */
	public interface TrustManagerListener {
		public boolean checkServerTrusted(X509Certificate[] chain);
	}

	/**
	 * Public client certificate listener implemented by library client code
	 */
	public interface ClientCertListener {
		/** @return key and certificate, or null if none is provided */
		public HttpsClientCertInfo getClientCertificate(String csUrl);
	}

	/**
	 * A non-null trustManagers array supplies its first element as the default, and that element
	 * must be an X509TrustManager or the cast fails. A null array falls back to the platform trust
	 * store from a factory initialised with a null KeyStore, keeping the last X509TrustManager
	 * found. The key manager always comes from a KeyManagerFactory initialised with no keystore.
	 * If either lookup finds nothing, a GeneralSecurityException is thrown.
	 */
	public HttpsTrustManager(TrustManager[] trustManagers)
			throws GeneralSecurityException {

		if (RequestSupportabilitySettings.getInstance().isUsingSupportability())
			clientLogger = Supportability.getInstance().getClientLogger(
					RequestSupportabilitySettings.getInstance()
							.getApplicationContext(),
					IRequestConstants.LOGGER_ID);

		TrustManagerFactory oTMF = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		oTMF.init((KeyStore) null);
		m_oDefaultTrustManager = null;

		if (trustManagers != null) {
			m_oDefaultTrustManager = (X509TrustManager) trustManagers[0];
		} else {
			for (TrustManager oTM : oTMF.getTrustManagers()) {
				if (oTM instanceof X509TrustManager) {
					m_oDefaultTrustManager = (X509TrustManager) oTM;
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						mLogger.i(TAG, "Loaded default device trust store");
					else
						clientLogger
								.logInfo("Loaded default device trust store");
				}
			}
			if (m_oDefaultTrustManager == null) {
				throw new GeneralSecurityException(
						"No default trust manager found");
			}
		}
		KeyManagerFactory oKMF = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		m_oDefaultKeyManager = null;
		oKMF.init(null, null);
		for (KeyManager oKM : oKMF.getKeyManagers()) {
			if (oKM instanceof X509KeyManager) {
				m_oDefaultKeyManager = (X509KeyManager) oKM;
			}
		}

		if (m_oDefaultKeyManager == null) {
			throw new GeneralSecurityException("No default key manager found");
		}
	}

	/**
	 * Defer to the default trust manager. Throws if the certificate is not
	 * trusted
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] aoChain, String sAuthType)
			throws CertificateException {
		try {
			m_oDefaultTrustManager.checkClientTrusted(aoChain, sAuthType);
		} catch (CertificateException xcer) {
			// Wraps the original exception as the cause, so its validation message stays attached.
			throw new CertificateException(
					"Connection could not be extablished: Client certificate was not trusted\n"
							+ xcer.getMessage(), xcer);
		}
	}

	/**
	 * Defer to the default trust manager. If that throws and the chain ends in
	 * a self-signed certificate, asks the application listener
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] chain, String sAuthType)
			throws CertificateException {
		/*
		 * should match the DNS to the default X509Certificate default trust
		 * manager
		 */
		BrowserCompatHostnameVerifier bchv = new BrowserCompatHostnameVerifier();
		String msg;
		try {
			// chain[0] is the server's own certificate, so the chain must not be empty. A host
			// mismatch fails here, before any trust check, even for chains the listener would have
			// approved.
			bchv.verify(connectionHost, chain[0]);
		} catch (SSLException e) {
			msg = "Connection could not be extablished: Server certificate contained a different Hostname\n";
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.e(TAG, msg);
			else
				clientLogger.logError(msg);
			throw new CertificateException(msg, e);
		}

		// The last element is treated as the root; a three-certificate chain gives lastIndex 2.
		int lastIndex = chain.length - 1;
		try {
			m_oDefaultTrustManager.checkServerTrusted(chain, sAuthType);
		} catch (CertificateException certException) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.e(TAG, "Default certificate chain validation failed");
			else
				clientLogger.logError("Default certificate chain validation failed");

			/*
			 * If the last certificate in the chain is self-signed, we add this
			 * as the temporary trusted CA
			 */
			X509Certificate lastCert = chain[lastIndex];
			X500Principal issuer = lastCert.getIssuerX500Principal();
			X500Principal subject = lastCert.getSubjectX500Principal();
			// Self-signed is judged only by issuer equal to subject: a root with issuer and
			// subject both CN=Test goes on, while a chain ending in a certificate issued by
			// another CA rethrows the original exception.
			if (!issuer.equals(subject)) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.i(TAG, "the last cert is not self-signed");
				else
					clientLogger.logInfo("the last cert is not self-signed");
				throw certException;
			}
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.i(TAG, "the last cert is self-signed");
			else
				clientLogger.logInfo("the last cert is self-signed");

			X509TrustManager x509TrustManager = null;
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				KeyStore temporaryKeyStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				// load(null) creates an empty keystore, so the factory below trusts only the
				// chain's last certificate.
				temporaryKeyStore.load(null);
				KeyStore.TrustedCertificateEntry trustedCA = new KeyStore.TrustedCertificateEntry(
						chain[lastIndex]);
				temporaryKeyStore.setEntry("temporary CA", trustedCA, null);
				trustManagerFactory.init(temporaryKeyStore);

				TrustManager[] trustManagers = trustManagerFactory
						.getTrustManagers();
				for (TrustManager trustManager : trustManagers) {
					if (trustManager instanceof X509TrustManager) {
						x509TrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			} catch (Exception trustException) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager",
							trustException);
				else
					clientLogger.logInfo(
							"Couldn't create a temporary X509TrustManager",
							trustException);
				throw certException; // rethrow the exception
			}
			if (x509TrustManager == null) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.i(TAG, "Couldn't create a temporary X509TrustManager");
				else
					clientLogger
							.logInfo("Couldn't create a temporary X509TrustManager");
				throw certException; // rethrow the exception
			}
			/*
			 * Validate the chain against the temporary trust manager
			 */
			x509TrustManager.checkServerTrusted(chain, sAuthType);
			// Reaching this point means the chain validated against its own root, because the
			// check above throws a new CertificateException otherwise. Even so, acceptance still
			// needs a registered listener.
			if (s_oAppListener == null)
				throw certException;
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.i(TAG, "Call back to TrustManagerListener from client");
			else
				clientLogger.logInfo("Call back to TrustManagerListener from client");
			/*
			 * Dispatch to application trust manager. If this returns false,
			 * the original error is rethrown
			 */
			if (!s_oAppListener.checkServerTrusted(chain)) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.e(TAG,
							"Server certificate is refused by the TrustManagerListener from client");
				else
					clientLogger
							.logError("Server certificate is refused by the TrustManagerListener from client");
				throw certException;
			}
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.i(TAG,
						"Server certificate is accepted by the TrustManagerListener from client");
			else
				clientLogger
						.logInfo("Server certificate is accepted by the TrustManagerListener from client");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Reports only the default trust manager's issuers; the temporary self-signed root never
		// appears here.
		X509Certificate[] aoRet = m_oDefaultTrustManager.getAcceptedIssuers();
		return aoRet;
	}

	/**
	 * Replaces the listener for all instances; passing null stops self-signed chains from being
	 * accepted.
	 */
	public synchronized static void setTrustManagerListener(
			TrustManagerListener oListener) {
		s_oAppListener = oListener;
	}

	/**
	 * Replaces the client-certificate source for all instances; with null, getClientPrivatekey
	 * logs a warning and returns no key.
	 */
	public synchronized static void setClientCertificateListener(
			ClientCertListener clientListener) {
		c_oAppListener = clientListener;
	}

	/**
	 * Called by transport layer to choose a client alias for a client
	 * certificate
	 */
	@Override
	public String chooseClientAlias(String[] keyType,
			java.security.Principal[] issuers, Socket socket) {
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			mLogger.i(TAG, "Call back from transport layer for client certificate");
		else
			clientLogger
					.logInfo("Call back from transport layer for client certficate");

		// Builds the alias from the accepted issuers instead of looking in a keystore: each X500
		// issuer name is followed by a bar, so issuers CN=A and CN=B give "CN=A|CN=B|". Null
		// issuers give "Unknown" and an empty array gives an empty string.
		String sAlias;
		if (issuers == null) {
			sAlias = "Unknown";
		} else {
			sAlias = "";
			for (int i = 0; i < issuers.length; i++) {
				if (issuers[i] instanceof X500Principal) {
					X500Principal oPrince = (X500Principal) issuers[i];
					String sName = oPrince.getName();
					sAlias += sName + "|";
				}
			}
		}
		return sAlias;
	}

	@Override
	public String chooseServerAlias(String keyType,
			java.security.Principal[] issuers, Socket socket) {
		// Server-side alias choice and alias listings still come from the default key manager.
		return m_oDefaultKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	/**
	 * Called by transport layer to choose a client certificate
	 */
	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		X509Certificate[] certificates = null;
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			mLogger.i(TAG,
					"Call back to return client certificate to the transport layer");
		else
			clientLogger
					.logInfo("Call back to return client certificate to the transport layer");

		// Returns a one-element chain holding only the listener's certificate. Any exception,
		// including one caused by the listener giving no certificate info, is logged and yields
		// null.
		try {
			X509Certificate oClientCert = getClientX509Certificate(alias);
			if (oClientCert != null) {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.i(TAG,
							"Received a client certificate from the application");
				else
					clientLogger
							.logInfo("Received a client certificate from the application");
				certificates = new X509Certificate[] { oClientCert };
			}
		} catch (Exception x) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				mLogger.e(TAG,
						"ClientCertificates: Exception thrown retrieving client certificate:"
								+ x);
			else
				clientLogger
						.logError("ClientCertificates: Exception thrown retrieving client certificates:"
								+ x);
		}
		return certificates;
	}

	private X509Certificate getClientX509Certificate(String alias) {
		// Asks the listener only when nothing is cached, so a certificate fetched for an earlier
		// alias is reused. getPrivateKey always refreshes the cache, so if the chain is asked for
		// first the listener is called again when the key is requested.
		if (s_oLastClientCertInfo == null) {
			getClientPrivatekey(alias);
		}
		return s_oLastClientCertInfo.X509Certificate;
	}

	@Override
	public String[] getClientAliases(String keyType,
			java.security.Principal[] issuers) {
		return m_oDefaultKeyManager.getClientAliases(keyType, issuers);
	}

	/**
	 * Called by transport layer to get the client private key
	 */
	@Override
	public PrivateKey getPrivateKey(String alias) {
		PrivateKey clientPrivatekey = null;

		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			mLogger.i(TAG,
					"Call back to return client certificate to the transport layer");
		else
			clientLogger
					.logInfo("Call back to return client certificates to the transport layer");

		try {
			// Any exception from the listener leads to a null key.
			clientPrivatekey = getClientPrivatekey(alias);
		} catch (Exception e) {
			try {
				throw new Exception(
						"Client certificate error: No or invalid client certificate provided.");
			} catch (Exception e1) {
				e1.printStackTrace();
				clientPrivatekey = null;
			}
		}

		return clientPrivatekey;
	}

	@Override
	public String[] getServerAliases(String keyType,
			java.security.Principal[] issuers) {
		return m_oDefaultKeyManager.getServerAliases(keyType, issuers);
	}

	private PrivateKey getClientPrivatekey(String alias) {
		PrivateKey key = null;
		// Cleared first, so a missing listener or a null answer cannot leave an older certificate
		// cached.
		s_oLastClientCertInfo = null;
		if (c_oAppListener != null) {
			// The alias is passed on unchanged as the listener's csUrl argument.
			s_oLastClientCertInfo = c_oAppListener.getClientCertificate(alias);
			if (s_oLastClientCertInfo != null) {
				key = s_oLastClientCertInfo.PrivateKey;
			} else {
				if (!RequestSupportabilitySettings.getInstance()
						.isUsingSupportability())
					mLogger.w(TAG, "Application callback returned null certificate info!");
				else
					clientLogger
							.logWarning("Application callback returned null certificate info!");
			}
		} else {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				mLogger.w(TAG, "No certificate listener is registered!");
			else
				clientLogger
						.logWarning("No certificate listener is registered");
		}
		return key;
	}

	private static class HttpsHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			// Defers entirely to the platform's default verifier.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	}
}
