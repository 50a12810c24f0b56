package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

/** 
 * Extension of {@link CertificateProviderListener} that is notified of the
 * initialization result with additional data, or of an initialization failure.
 */
public interface CertificateProviderListenerPlus extends CertificateProviderListener{
	
	/**
	 * Called when the initialization completes.
	 *  
	 * @param tokenMap This map may include information about the result
	 */
	void initializationComplete(Map<Object, Object> tokenMap);

	/**
	 * Reports an initialization failure with a numeric status and a message, the counterpart of
	 * initializationComplete(Map) for callers implementing this extended listener.
	 */
	void initializationFailed(int initFailed, String message);

}
