package com.sap.smp.client.android.certificateprovider;

import javax.net.ssl.X509KeyManager;

/** 
 * Listener notified by a {@link CertificateProvider} about the state of its operations.
 */
public interface CertificateProviderListener {
	
	/**
	 * Called when the initialization completes. 
	 */
	void initializationComplete();
	/**
	 * Deprecated result callbacks belong to the getCertificate flow; initialize reports completion
	 * through initializationComplete instead.
	 */
	@Deprecated
	void onGetCertificateSuccess(X509KeyManager keyManager);
	@Deprecated
	void onGetCertificateFailure(int status, String errorMessage);
	@Deprecated
	public void showUI(Object object) throws CertificateProviderException;
}
