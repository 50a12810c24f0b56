/*
 * Implements a certificate provider that keeps one client certificate in a shared federation data
 * vault. The certificate comes either from another app through the federation or from an embedded
 * child provider whose class is named in the app's manifest meta-data. setParameters must run
 * first: it fills the static state (context, app id, vault pin, password policy, logger, params,
 * child provider) that initialize, the static download and reset entry points and every callback
 * read. For a CertificateProviderListenerPlus, initialize reports completion at once when a vault
 * already exists; otherwise it launches FederationProviderActivity on the main thread. The
 * package-level downloadCertificate then creates the vault and either fetches from another app or
 * runs the child provider. Both paths copy the key and chain into a new PKCS12 key store with a
 * random password, save it in the vault under the pin, and pass the caller's listener the
 * Serializable subset of the parameters plus the pin.
 */
package com.sap.smp.client.android.federationprovider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.android.federation.Certificate;
import com.sap.smp.client.android.federation.Federation;
import com.sap.smp.client.android.federation.FederationErrorObject;
import com.sap.smp.client.android.federation.SSOPasscodeHelper;
import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;

import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FederationProvider implements CertificateProvider {

	static final String BUNDLE_KEY_PW = "BUNDLE_SSO_PW";
	/**
	 * Static fields are shared by all instances and by the static entry points, so a second
	 * setParameters call replaces the context, pin and child provider used by any flow still in
	 * progress.
	 */
	private static Context ctx;
	private static CertificateProvider childProv;
	private static String dataVaultPin;
	private static CertificateProviderListenerPlus provListener;
	private static String appId;
	/**
	 * Intent extra names read by FederationProviderActivity: one marks the launch as coming from
	 * this provider, the other carries a preset vault pin.
	 */
	static final String EXTRA_CALLED_FROM_FEDERATION_PROVIDER = ".calledFromFederationProvider";
	static final String EXTRA_DATA_VAULT_PIN_CODE = ".dataVaultPinCode";
	/**
	 * Public parameter keys: the vault pin to reuse, and the manifest meta-data key that names the
	 * embedded provider class.
	 */
	public static final String ANDROID_FEDERATION_DATAVAULT_PASS = "federation_datavault_pass";
	public static final String ANDROID_FEDERATION_EMBEDDED_CERTIFICATE_PROVIDER = "federated_certificate";

	/**
	 * Each constant's name() is both the key looked up in the setParameters map and the key in the
	 * policy map handed to SSOPasscodeHelper.
	 */
	public enum ANDROID_FEDERATION_POLICY_DETAILS {
		expirationDays,
		hasDigits,
		hasLowerCaseLetters,
		hasSpecialLetters,
		hasUpperCaseLetters,
		defaultAllowed,
		lockTimeout,
		minLength,
		minUniqueChars,
		retryLimit
	}

	private static Federation federation;
	private static DataVault.DVPasswordPolicy policy;
	/**
	 * The full map from the last setParameters call; it is passed on to the child provider and,
	 * filtered, back to the caller's listener.
	 */
	private static Map<Object, Object> params;
	private static ClientLogger logger;
	private static String LOG_TAG = FederationProvider.class.getName();
	/**
	 * Instance field, unlike the rest of the state, so it is read only inside the setParameters
	 * call that sets it.
	 */
	private String childProvName;

	/**
	 * Relies on setParameters having run, since federation and logger are only assigned there.
	 */
	@Override public void initialize(final CertificateProviderListener certificateProviderListener)
			throws CertificateProviderException {

		// Any other listener type is ignored without a callback or an exception.
		if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
			provListener = (CertificateProviderListenerPlus) certificateProviderListener;

			// The vault already holds the certificate, so no UI is needed; completion is signalled
			// from a new thread rather than on the caller's thread.
			if (federation.isDataVaultExists()) {
				Thread bg = new Thread(new Runnable() {
					@Override public void run() {
						certificateProviderListener.initializationComplete();
					}
				});
				bg.start();
			}
			else {
				// Each logAndThrow call throws, so the activity is launched only when params,
				// appId, ctx and childProv are all set.
				if (params == null) {
					logAndThrow(FederationError.NO_PARAMS, certificateProviderListener);
				}
				else if (appId == null || appId.length() == 0 || ctx == null || childProv == null) {
					logAndThrow(FederationError.INCOMPLETE_PARAMS, certificateProviderListener);
				}

				// startActivity is always issued on the main thread; from a worker thread the same
				// intent is posted to a main-looper Handler.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					Intent intent = new Intent(ctx, FederationProviderActivity.class);
					intent.putExtra(FederationProvider.EXTRA_CALLED_FROM_FEDERATION_PROVIDER, true);
					if (dataVaultPin != null) {
						intent.putExtra(EXTRA_DATA_VAULT_PIN_CODE, dataVaultPin);
					}
					ctx.startActivity(intent);
				}
				else {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override public void run() {
							Intent intent = new Intent(ctx, FederationProviderActivity.class);
							intent.putExtra(FederationProvider.EXTRA_CALLED_FROM_FEDERATION_PROVIDER, true);
							if (dataVaultPin != null) {
								intent.putExtra(EXTRA_DATA_VAULT_PIN_CODE, dataVaultPin);
							}
							ctx.startActivity(intent);
						}
					});
				}
			}
		}
	}

	/**
	 * Reports the error twice: to the listener with code 0, then as an exception whose code is the
	 * enum ordinal, e.g. INCOMPLETE_PARAMS gives code 1.
	 */
	private void logAndThrow(FederationError error, CertificateProviderListener listener)
			throws CertificateProviderException {
		logger.logError(error.msg());
		listener.onGetCertificateFailure(0, error.msg());
		throw new CertificateProviderException(error.ordinal(), error.msg());
	}

	/**
	 * Opens the vault with the current static pin; returns null when the vault yields no
	 * certificate, key store or password, or when building the key manager fails.
	 */
	@Override public X509KeyManager getStoredCertificate() {
		X509KeyManager kMan = null;
		Certificate certificate = federation.getCertificateFromDataVault(dataVaultPin);

		if (certificate != null && certificate.keyStore != null && certificate.password != null) {
			try {
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
				keyManagerFactory.init(certificate.keyStore, certificate.password.toCharArray());
				// If the factory returned several X509 key managers, the last one wins.
				for (KeyManager km : keyManagerFactory.getKeyManagers()) {
					if (km instanceof X509KeyManager) {
						kMan = (X509KeyManager) km;
					}
				}
			}
			catch (NoSuchAlgorithmException e) {
				logger.logError(e.getLocalizedMessage(), e);
			}
			catch (UnrecoverableKeyException e) {
				logger.logError(e.getLocalizedMessage(), e);
			}
			catch (KeyStoreException e) {
				logger.logError(e.getLocalizedMessage(), e);
			}
		}

		return kMan;
	}

	/**
	 * The vault is removed first, then the child provider's own copy when a child exists.
	 */
	@Override public void deleteStoredCertificate() {
		federation.deleteDataVault();
		if (childProv != null) {
			childProv.deleteStoredCertificate();
		}
	}

	/**
	 * Reports success even when no certificate is stored, in which case the listener receives
	 * null.
	 */
	@Override public void getCertificate(CertificateProviderListener certificateProviderListener) {
		X509KeyManager certificate = getStoredCertificate();
		certificateProviderListener.onGetCertificateSuccess(certificate);
	}

	/**
	 * A null map leaves all earlier state unchanged.
	 */
	@Override public void setParameters(Map<Object, Object> map) {
		if (map != null) {
			ctx = (Context) map.get("androidContext");
			appId = (String) map.get("appID");
			// This value is a meta-data key, not a class name; the class name is looked up from
			// the manifest further down.
			childProvName = (String) map.get(ANDROID_FEDERATION_EMBEDDED_CERTIFICATE_PROVIDER);
			dataVaultPin = (String) map.get(ANDROID_FEDERATION_DATAVAULT_PASS);
			federation = Federation.getInstance();
			federation.init(ctx);
			params = map;

			// Only String, Integer and Boolean values are accepted, each turned into a string:
			// minLength given as Integer 8 becomes "8", while a value of any other type is
			// skipped.
			Map<String, String> policyMap = new HashMap<String, String>();
			ANDROID_FEDERATION_POLICY_DETAILS[] policyDetails = ANDROID_FEDERATION_POLICY_DETAILS.values();

			for (ANDROID_FEDERATION_POLICY_DETAILS policyDetail : policyDetails) {
				if (map.containsKey(policyDetail.name())) {
					Object pValue = map.get(policyDetail.name());
					if (pValue instanceof String) {
						policyMap.put(policyDetail.name(), (String) pValue);
					}
					else if (pValue instanceof Integer || pValue instanceof Boolean) {
						policyMap.put(policyDetail.name(), String.valueOf(pValue));
					}
				}
			}

			// Without any policy entries policy becomes null, and createDataVault later receives
			// that null.
			if (!policyMap.isEmpty()) {
				SSOPasscodeHelper.setPasswordPolicy(policyMap);
				policy = SSOPasscodeHelper.getEffectiveDVPasswordPolicy();
			}
			else {
				policy = null;
			}

			// The logger is only available from here on, so nothing before this point in the
			// method logs.
			ClientLogManager logMan = Supportability.getInstance().getClientLogManager(ctx);
			logger = logMan.getLogger(LOG_TAG);
			logMan.setLogLevel(ClientLogLevel.DEBUG, LOG_TAG);
			logMan.setLogDestination(
					EnumSet.of(ClientLogDestination.FILESYSTEM, ClientLogDestination.CONSOLE), LOG_TAG);

			// The manifest meta-data maps childProvName to a fully qualified class name that is
			// loaded by reflection and created with its no-argument constructor; each failure is
			// logged and leaves childProv as it was.
			if (childProvName != null) {
				try {
					ApplicationInfo appInfo = ctx.getPackageManager()
							.getApplicationInfo(ctx.getPackageName(),
									PackageManager.GET_META_DATA);
					String childProviderClassName = appInfo.metaData.getString(childProvName);

					Class<CertificateProvider> childProvClass = (Class<CertificateProvider>) Class
							.forName(childProviderClassName);
					childProv = childProvClass.newInstance();
					childProv.setParameters(map);
				}
				catch (ClassNotFoundException e) {
					logger.logError(FederationError.NO_PROV_CLASS.msg());
				}
				catch (InstantiationException | IllegalAccessException e) {
					logger.logError(FederationError.NO_PROV_INST.msg());

				}
				catch (PackageManager.NameNotFoundException e) {
					logger.logError(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Clears the local vault and the child's certificate, then asks the federation to delete the
	 * certificate in the other clients; resetCompleted is resolved with null only when that
	 * deletion's deferred is resolved, since no fail callback is attached.
	 */
	static void resetSSOPin(final Deferred resetCompleted) {
		federation.deleteDataVault();
		childProv.deleteStoredCertificate();
		Deferred deferred = new DeferredObject();
		Promise promise = deferred.promise();
		promise.done(new DoneCallback() {
			@Override public void onDone(Object o) {
				resetCompleted.resolve(null);
			}
		});
		federation.deleteCertificateInClients(deferred);
	}

	/**
	 * Saves the pin in the static field so later getStoredCertificate calls open the vault created
	 * here.
	 */
	static void downloadCertificate(final String pin, final boolean getFromOtherApp,
			final FederationProviderResponseListener federationProviderResponseListener) {
		dataVaultPin = pin;
		try {
			FederationProviderActivity.clearErrorMessage(ctx);

			// Creates the vault with the policy from setParameters; a DataVaultException here goes
			// only to the response listener, unlike the CertificateProviderException branch, which
			// is also logged.
			Federation.getInstance().createDataVault(pin, policy);
			if (getFromOtherApp) {
				getCertificateFromOtherApp(pin, provListener, federationProviderResponseListener);
			}
			else {
				downloadCertificate(provListener, pin, federationProviderResponseListener);
			}
		}
		catch (CertificateProviderException e) {
			logger.logError(e.getLocalizedMessage(), e);
			federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
		}
		catch (DataVaultException dve) {
			federationProviderResponseListener.onError(dve.getLocalizedMessage(), dve);
		}
	}

	/**
	 * Every success callback of the child follows the same order: read the child's stored key
	 * manager, delete the child's copy, save it into the federation vault and push it to the other
	 * clients, then report success to the response listener before notifying the caller.
	 */
	private static void downloadCertificate(final CertificateProviderListener certificateProviderListener,
			final String pin,
			final FederationProviderResponseListener federationProviderResponseListener)
			throws CertificateProviderException {
		if (childProv == null) {
			federationProviderResponseListener.onError(FederationError.NO_PROV_CLASS.msg);
		}
		else {
			// Hands the latest parameters to the child again before starting it.
			childProv.setParameters(params);
			childProv.initialize(new CertificateProviderListenerPlus() {
				@Override public void initializationComplete(Map<Object, Object> params) {
					X509KeyManager keyManager = childProv.getStoredCertificate();
					childProv.deleteStoredCertificate();
					storeCertificate(pin, keyManager, true, federationProviderResponseListener);

					if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
						// The parameter map here is the one the child passed in; the provider's
						// own params are merged into it before the Serializable filter and the pin
						// entry are applied.
						params.putAll(FederationProvider.params);
						Map<Object, Object> providerParams = createProviderParams(params);
						providerParams.put(ANDROID_FEDERATION_DATAVAULT_PASS, pin);
						federationProviderResponseListener.onSuccess();
						((CertificateProviderListenerPlus) certificateProviderListener)
								.initializationComplete(providerParams);
					}
					else {
						federationProviderResponseListener.onSuccess();
						certificateProviderListener.initializationComplete();
					}
				}

				// Same flow as above, but only the provider's own params are filtered and
				// returned.
				@Override public void initializationComplete() {
					X509KeyManager keyManager = childProv.getStoredCertificate();
					childProv.deleteStoredCertificate();
					storeCertificate(pin, keyManager, true, federationProviderResponseListener);
					if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
						Map<Object, Object> providerParams = createProviderParams(params);
						providerParams.put(ANDROID_FEDERATION_DATAVAULT_PASS, pin);
						federationProviderResponseListener.onSuccess();
						((CertificateProviderListenerPlus) certificateProviderListener)
								.initializationComplete(providerParams);
					}
					else {
						federationProviderResponseListener.onSuccess();
						certificateProviderListener.initializationComplete();
					}
				}

				// Logged, then reported to the caller's listener and the response listener.
				@Override public void initializationFailed(int eCode, String eMsg) {
					logger.logError(
							"Embedded provider initialization failed with error code: " + eCode + "and message: "
									+ eMsg);
					if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
						((CertificateProviderListenerPlus) certificateProviderListener)
								.initializationFailed(eCode, eMsg);
					}
					else {
						certificateProviderListener.onGetCertificateFailure(eCode, eMsg);
					}
					federationProviderResponseListener.onError(eMsg);
				}

				// The key manager handed in by the child is not used; the certificate is read back
				// from the child's own store, as in the other success callbacks.
				@Override public void onGetCertificateSuccess(X509KeyManager x509KeyManager) {
					X509KeyManager keyManager = childProv.getStoredCertificate();
					childProv.deleteStoredCertificate();
					storeCertificate(pin, keyManager, true, federationProviderResponseListener);
					if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
						Map<Object, Object> providerParams = createProviderParams(params);
						providerParams.put(ANDROID_FEDERATION_DATAVAULT_PASS, pin);
						// Merged after the pin was put, so a pin entry in the provider's params
						// replaces the one just set, and these values bypass the Serializable
						// filter.
						providerParams.putAll(FederationProvider.params);
						federationProviderResponseListener.onSuccess();
						((CertificateProviderListenerPlus) certificateProviderListener)
								.initializationComplete(providerParams);
					}
					else {
						federationProviderResponseListener.onSuccess();
						certificateProviderListener.initializationComplete();
					}
				}

				// Failure is passed on unchanged to the caller and then reported to the response
				// listener; no vault data is removed here.
				@Override public void onGetCertificateFailure(int errorCode, String errorMessage) {
					certificateProviderListener.onGetCertificateFailure(errorCode, errorMessage);
					federationProviderResponseListener.onError(errorMessage);
				}

				// UI requests from the child are forwarded to the caller's listener.
				@Override public void showUI(Object o) throws CertificateProviderException {
					certificateProviderListener.showUI(o);
				}
			});
		}
	}

	/**
	 * Asks the federation for the certificate already held by another app, using the pin as the
	 * vault password.
	 */
	private static void getCertificateFromOtherApp(final String pin,
			final CertificateProviderListener certificateProviderListener,
			final FederationProviderResponseListener federationProviderResponseListener) {
		Deferred<Certificate, FederationErrorObject, Void> deferred = federation.getCertificateFromClient(pin);
		Promise<Certificate, FederationErrorObject, Void> promise = deferred.promise();
		promise.done(new DoneCallback<Certificate>() {
			@Override public void onDone(Certificate certificate) {
				// A certificate without key store or password leads to no callback on either
				// listener.
				if (certificate.keyStore != null && certificate.password != null) {
					try {
						KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
						keyManagerFactory.init(certificate.keyStore, certificate.password.toCharArray());

						for (KeyManager km : keyManagerFactory.getKeyManagers()) {
							if (km instanceof X509KeyManager) {
								// The flag is false because the certificate came from another
								// client, so it is not sent back to the clients; success is
								// reported once for every X509 key manager found.
								FederationProvider.storeCertificate(pin, (X509KeyManager) km, false,
										federationProviderResponseListener);
								if (certificateProviderListener instanceof CertificateProviderListenerPlus) {
									Map<Object, Object> params = createProviderParams(FederationProvider.params);
									params.put(ANDROID_FEDERATION_DATAVAULT_PASS, pin);
									federationProviderResponseListener.onSuccess();
									((CertificateProviderListenerPlus) certificateProviderListener)
											.initializationComplete(params);
								}
								else {
									federationProviderResponseListener.onSuccess();
									certificateProviderListener.initializationComplete();
								}
							}
						}
					}
					catch (NoSuchAlgorithmException e) {
						logger.logError(e.getLocalizedMessage(), e);
						federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
					}
					catch (UnrecoverableKeyException e) {
						logger.logError(e.getLocalizedMessage(), e);
						federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
					}
					catch (KeyStoreException e) {
						logger.logError(e.getLocalizedMessage(), e);
						federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
					}
				}
			}
		}).fail(new FailCallback<FederationErrorObject>() {
			// Federation errors reach only the response listener, not the certificate provider
			// listener.
			@Override public void onFail(FederationErrorObject federationErrorObject) {
				federationProviderResponseListener.onError(federationErrorObject.getErrorMessage());
			}
		});
	}

	/**
	 * A null key manager returns without storing anything and without a callback.
	 */
	private static void storeCertificate(String pin, X509KeyManager keyManager,
			boolean updateCertInOtherApp, FederationProviderResponseListener federationProviderResponseListener) {
		if (keyManager != null) {
			// Only the first RSA client alias is used; keys of other types are not looked for.
			String[] aliases = keyManager.getClientAliases("RSA", null);
			if (aliases == null || aliases.length == 0) {
				logger.logError("No RSA client certificate found");
				federationProviderResponseListener.onError("No RSA client certificate found");
				return;
			}
			String alias = aliases[0];
			X509Certificate[] certificateChain = keyManager.getCertificateChain(alias);
			PrivateKey privateKey = keyManager.getPrivateKey(alias);

			try {
				// A new key store is built for each call, with its own random password that is
				// stored alongside it in the Certificate.
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				String keyStorePassword = generateRandomString();
				// Loading with a null stream creates an empty key store.
				keyStore.load(null, keyStorePassword.toCharArray());
				keyStore.setCertificateEntry(alias, certificateChain[0]);
				keyStore.setKeyEntry(alias, privateKey, keyStorePassword.toCharArray(), certificateChain);

				Certificate certificate = new Certificate(keyStore, keyStorePassword);
				// The vault is opened with the user's pin; the key store password is separate and
				// lives inside the stored Certificate.
				federation.storeCertificateInDataVault(pin, certificate);
				if (updateCertInOtherApp) {
					federation.updateCertificateInClients(pin, certificate);
				}
			}
			catch (KeyStoreException e) {
				logger.logError(e.getLocalizedMessage(), e);
				federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
			}
			catch (CertificateException e) {
				logger.logError(e.getLocalizedMessage(), e);
				federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
			}
			catch (NoSuchAlgorithmException e) {
				logger.logError(e.getLocalizedMessage(), e);
				federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
			}
			catch (IOException e) {
				logger.logError(e.getLocalizedMessage(), e);
				federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
			}
			catch (DataVaultException e) {
				logger.logError(e.getLocalizedMessage(), e);
				federationProviderResponseListener.onError(e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Hashes 32 random bytes with SHA-256 and hex-encodes the 32-byte digest, giving a
	 * 64-character lowercase string; if an algorithm is missing the error is logged and the
	 * initial value is returned.
	 */
	private static String generateRandomString() {
		String result = "";
		try {
			SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");
			// 32 random bytes, so the key store password is not limited to 2^32 values
			byte[] randomBytes = new byte[32];
			prng.nextBytes(randomBytes);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] bytes = sha.digest(randomBytes);
			result = hexEncode(bytes);
		}
		catch (NoSuchAlgorithmException e) {
			logger.logError("No such algorithm", e);
		}
		return result;
	}

	/**
	 * Two lowercase hex digits per byte, high nibble first.
	 */
	private static String hexEncode(byte[] s) {
		StringBuilder result = new StringBuilder();
		char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		for (int i = 0; i < s.length; ++i) {
			byte b = s[i];
			// The mask also drops the sign extension of a negative byte: for b = -1 (0xff), (b &
			// 0xf0) >> 4 is 15 and b & 0xf is 15, giving "ff".
			result.append(digits[(b & 0xf0) >> 4]).append(digits[b & 0xf]);
		}
		return result.toString();
	}

	/**
	 * Copies only entries whose value's class implements Serializable, e.g. a String value is
	 * kept, so the map handed to listeners holds no other values.
	 */
	private static Map<Object, Object> createProviderParams(Map<Object, Object> params) {
		Map<Object, Object> provParams = new HashMap<>();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Object, Object> pair = (Map.Entry) it.next();
			if (Serializable.class.isAssignableFrom(pair.getValue().getClass())) {
				provParams.put(pair.getKey(), pair.getValue());
			}
		}
		return provParams;
	}

	/**
	 * Outcome callbacks for the download and store steps; the two-argument onError also carries
	 * the exception that caused the error.
	 */
	public static abstract class FederationProviderResponseListener {
		public abstract void onSuccess();

		public abstract void onError(String errorMessage);

		public abstract void onError(String errorMessage, Throwable e);
	}

	/**
	 * The ordinal serves as the error code in logAndThrow, so inserting or reordering constants
	 * changes the reported codes.
	 */
	public enum FederationError {
		NO_PARAMS("Provider haven't got the necessary parameters. Call 'setParameters' first!"),
		INCOMPLETE_PARAMS("Incomplete configuration!"),
		NO_PROV_CLASS("Provider class isn't found!"),
		NO_PROV_INST("No provider instance!");

		private String msg;

		FederationError(String msg) {
			this.msg = msg;
		}

		String msg() {
			return this.msg;
		}
	}
}
