package com.sap.smp.client.android.certificateprovider;

import java.util.Map;

import javax.net.ssl.X509KeyManager;

/**
 * The {@link CertificateProvider} provides the SMP client implementation with a
 * {@link X509KeyManager}. This is needed for certificate based
 * authentication.
 *
 * In order to supply the implementation with the {@link X509KeyManager}, the
 * implementation needs to implement the {@link CertificateProvider}
 * interface.
 *
 * In the simplest form, if the implementation of the {@link CertificateProvider}
 * has the {@link X509KeyManager}, then it can directly supply it to the SMP client
 * implementation.
 *
 * {@code
 * class MyCertProviderImpl implement CertificateProvider {
 *
 *  public void initialize(
 *     CertificateProviderListener listener) {
 *
 *      // Load the keyStore, keyStorePassword with the appropriate certificate details.
 *      ...
 *
 *      // create a new KeyManagerFactory and get all KeyManagers
 *      KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
 *      kmf.init(ks, keyStorePassword);
 *      final KeyManager[] keyManagers = kmf.getKeyManagers();
 *
 *      for (KeyManager km : keyManagers) {
 *          if ((km instanceof X509KeyManager)) {
 *              // use the first X509KeyManager we get
 *              mKeyManager = (X509KeyManager)km;
 *              break;
 *          }
 *      }
 *
 *      // notify listener initialization is complete as this is asynchronous
 *      listener.initializationComplete();
 *  }
 *
 *  public X509KeyManager getStoredCertificate() {
 *      return mKeyManager;
 *  }
 *  }
 * }
 *
 * The {@link #setParameters(Map)} method can be used to provide the necessary
 * parameters to the implementation.
 */
public interface CertificateProvider {

	/**
	 * Key under which setParameters callers may pass the application ID; implementations look it
	 * up by this exact string.
	 */
	String ANDROID_APPID_KEY = "appID";

	/**
	 * Key under which setParameters callers may pass the Android context, typed as Object in the
	 * parameter map, so implementations must cast it themselves.
	 */
	String ANDROID_CONTEXT_KEY = "androidContext";

	/**
	 * Sets parameters for the certificate provider implementation.
	 * 
	 * @param parameters
	 *            Map<Object, Object> of the parameters.
	 */
	void setParameters(Map<Object, Object> parameters);

	/**
	 * Performs initialization of the certificate provider implementation.
	 * 
	 * @param listener
	 *            {@link CertificateProviderListener} that will be notified of the event states
	 * @throws CertificateProviderException if initialization fails
	 * @see #setParameters(Map)
	 */
	void initialize(CertificateProviderListener listener)
			throws CertificateProviderException ;

	/**
	 * Returns the X509KeyManager that was configured by the client to be used in SSL connections.
	 * 
	 * @return X509KeyManager for SSL connections, or null if none is available.
	 * @see #initialize(CertificateProviderListener)
	 */
	X509KeyManager getStoredCertificate();

	/**
	 * Deletes the certificate previously stored by the implementation.
	 * 
	 * @see #initialize(CertificateProviderListener)
	 */
	void deleteStoredCertificate();
	
	/**
	 * Use the {@link #initialize(CertificateProviderListener)} instead.
	 *
	 * @param listener
	 *            {@link CertificateProviderListener} that will be notified of the result
	 */
	@Deprecated
	void getCertificate(CertificateProviderListener listener);
}
