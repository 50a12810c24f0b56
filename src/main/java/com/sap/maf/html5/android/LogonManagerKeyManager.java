/*
 * Loads the registration's certificate and private key once, in the constructor, through
 * LogonCore.getClientCertInfoMap, and then serves them to TLS client authentication under the
 * fixed alias MAF_LOGON. Loading failures are mapped to distinct LogonManagerKeyManagerException
 * reasons. The server-side methods return null, so the manager supports only the client role.
 */
package com.sap.maf.html5.android;

import com.sap.maf.html5.android.LogonManagerKeyManagerException.Reason;
import com.sap.maf.tools.logon.core.LogonCore;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager holding the client certificate of the logon registration (the one LogonCore got from the device
 * management agent or the key store of the registration). It offers that certificate under a single alias.
 */
public class LogonManagerKeyManager implements X509KeyManager {

	private static final String ALIAS = "MAF_LOGON";

	private final X509Certificate certificate;
	private final PrivateKey privateKey;

	/**
	 * @param appId the application id of the registration
	 * @throws LogonManagerKeyManagerException NOCERTIFICATE if the registration has no client certificate,
	 *             LOGONEXCEPTION if it can't be read, CERTNOTVALID if it has expired or is not valid yet
	 */
	public LogonManagerKeyManager(String appId) throws LogonManagerKeyManagerException {
		Map<String, Object> info;
		try {
			// A RuntimeException while reading becomes LOGONEXCEPTION; a null map, which LogonCore
			// returns before its init, on a read error or when nothing is found, becomes
			// NOCERTIFICATE.
			info = LogonCore.getClientCertInfoMap(appId);
		} catch (RuntimeException e) {
			throw new LogonManagerKeyManagerException(Reason.LOGONEXCEPTION, e);
		}
		if (info == null || info.get("x509") == null || info.get("pkey") == null) {
			throw new LogonManagerKeyManagerException(Reason.NOCERTIFICATE);
		}
		certificate = (X509Certificate) info.get("x509");
		privateKey = (PrivateKey) info.get("pkey");
		try {
			// Validity is checked against the current time only here; a certificate that expires
			// later is still offered.
			certificate.checkValidity();
		} catch (CertificateException e) {
			throw new LogonManagerKeyManagerException(Reason.CERTNOTVALID, e);
		}
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		// Key types and issuers are ignored, so this certificate is offered to every server that
		// asks.
		return ALIAS;
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		// The chain holds only the leaf certificate; any other alias yields null.
		return ALIAS.equals(alias) ? new X509Certificate[] { certificate } : null;
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return new String[] { ALIAS };
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		return ALIAS.equals(alias) ? privateKey : null;
	}
}
