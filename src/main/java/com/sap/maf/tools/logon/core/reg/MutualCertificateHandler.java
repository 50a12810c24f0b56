package com.sap.maf.tools.logon.core.reg;

import com.sap.mobile.lib.request.HttpChannelListeners;
import com.sap.mobile.lib.request.HttpsTrustManager;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * This is the basic implementation of the <strong>IMutualSSLChallengeListener</strong> which is necessary to interact with the 
 * HTTP Challenge during a SSL handshake between the client and the server.
 */

class MutualCertificateHandler implements HttpChannelListeners.IMutualSSLChallengeListener {

	/**
	 * Built once in the constructor and returned unchanged on every handshake challenge.
	 */
	private HttpsTrustManager.HttpsClientCertInfo cInfo;

	/**
	 * Creates and instance of {@link	MutualCertificateHandler}
	 * @param clientCertificate The client certificates which will be used as part of the handshake between the server and the client
	 * @param clientCertificatePrivateKey The private key which will be used as part of the handshake between the server and the client
	 */
	public MutualCertificateHandler(X509Certificate clientCertificate, PrivateKey clientCertificatePrivateKey)
	{
		// The same certificate and key pair is offered for every mutual SSL challenge this handler
		// answers; a different client identity needs a new handler.
		this.cInfo = new HttpsTrustManager.HttpsClientCertInfo(clientCertificate, clientCertificatePrivateKey);
	}
		
	/**
	 * Returns the client certificate info used for authentication
	 */
	@Override
	public HttpsTrustManager.HttpsClientCertInfo getClientCertificate() {
		return cInfo;
	}
}
