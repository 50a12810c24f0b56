package com.sap.smp.client.android.federation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.util.Log;

import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 *Provides the functionality for share client certificate and client datavault password amongst applications signed with the same developer certificate.
 */
public class Federation {
	/**
	 * Static but written by init on the singleton; stays null when no matching permission is
	 * declared, which missingPermissionError turns into a rejected promise.
	 */
	private static String FEDERATION_PERMISSION_NAME;
	private static final String NOT_INITIALIZED_ERROR = "Federation was not initialized. Federation.init() must be called.";
	private Context context;
	private ClientLogger clientLogger;
	private String currentPackageName;
	private boolean initialized = false;
	private ArrayList<String> appList;

	/**
	 * Holder idiom: the instance is created lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static class SingletonHolder {
		private static final Federation INSTANCE = new Federation();
	}

	private Federation() {
	}

	public static Federation getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Initializes Federation module and Supportability Module. The application
	 * must call this method to initialize the Federation module before using it.
	 * @param context Android application context.
	 */
	public void init(Context context) {
		// Every public operation checks the initialized flag, so init must run first or they throw
		// IllegalStateException.
		this.context = context;
		currentPackageName = context.getPackageName();
		clientLogger = Supportability.getInstance().getClientLogger(context,
				"com.sap.smp.client.android.federation");
		initialized = true;
		try {
			// Looked up after initialized is set, so a missing permission only logs; the broadcast
			// methods later reject instead of throwing.
			FEDERATION_PERMISSION_NAME = getFederatedPermissionName();
		} catch (PackageManager.NameNotFoundException e) {
			clientLogger
					.logError("Could not find federated permission name, among the used permission");
		}
	}

	/**
	 * This method will create data vault object with provided password and if
	 * the data vault already exists then it will rewrite it with new password.
	 * 
	 * @param dataVaultPass
	 *            {@code String} datavault password required to create it first time
	 *            or provided during resetting of password
	 * @param dataVaultPasswordPolicy
	 *            PasswordPolicy instance which provide data vault password
	 *            preference constraints
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public void createDataVault(String dataVaultPass,
			DataVault.DVPasswordPolicy dataVaultPasswordPolicy)
			throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		// Any existing vault is deleted first, so recreating drops a stored certificate.
		if (isDataVaultExists()) {
			deleteDataVault();
		}
		PrivateDataVault.init(context);
		// The vault is created under a fixed password and immediately changed to the caller's, so
		// the policy set below applies to the new password.
		String defaultPass = "abcd1234";
		PrivateDataVault vault = PrivateDataVault.createVault(
				"FederationDataVaultForApplicationSettings",
				defaultPass.toCharArray());
		if (dataVaultPasswordPolicy != null) {
			vault.setPasswordPolicy(dataVaultPasswordPolicy);
		} else {
			vault.setPasswordPolicy(createDataVaultPasswordPolicy());
		}
		// A null dataVaultPass throws NullPointerException here; on any failure the vault created
		// with the fixed password is deleted again.
		boolean passwordModified = false;
		try {
			vault.modifyPassword(defaultPass.toCharArray(),
					dataVaultPass.toCharArray());
			passwordModified = true;
		} finally {
			if (!passwordModified) {
				deleteDataVault();
			}
		}
		if (ClientLogLevel.DEBUG.isEnabled(clientLogger.getLogLevel())) {
			clientLogger
					.logDebug("Data vault created with vault ID: FederationDataVaultForApplicationSettings");
		}

	}

	/**
	 * Default used when the caller passes no policy: ten retries and a minimum length of eight.
	 */
	private DataVault.DVPasswordPolicy createDataVaultPasswordPolicy() {
		DataVault.DVPasswordPolicy policy = new DataVault.DVPasswordPolicy();
		policy.setRetryLimit(10);
		policy.setMinLength(8);
		return policy;
	}

	/**
	 * This method will check the existence of datavault
	 * 
	 * @return boolean
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public boolean isDataVaultExists() throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		PrivateDataVault.init(context);
		boolean vaultExists = PrivateDataVault
				.vaultExists("FederationDataVaultForApplicationSettings");
		if (ClientLogLevel.DEBUG.isEnabled(clientLogger.getLogLevel())) {
			clientLogger.logDebug("Data vault existence status: " + vaultExists);
		}
		return vaultExists;
	}

	/**
	 * This method will open the data vault with password supplied
	 * 
	 * @param vault
	 *            {@code PrivateDataVault} object
	 * @param dataVaultPass
	 *            {@code String} password
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	private void openDataVault(PrivateDataVault vault, String dataVaultPass)
			throws DataVaultException {
		// Unlocks only a locked vault; an already open vault is used without checking the
		// password.
		if (vault.isLocked()) {
			if (dataVaultPass != null) {
				vault.unlock(dataVaultPass.toCharArray());
			} else {
				vault.unlock(null);
			}
			if (ClientLogLevel.DEBUG.isEnabled(clientLogger.getLogLevel())) {
				clientLogger
						.logDebug("Data vault with ID FederationDataVaultForApplicationSettings opened.");
			}
		}
	}

	/**
	 * Checks the data vault password by unlocking the data vault, if it exists.
	 * 
	 * @param dataVaultPass
	 *            {@code String} password
	 * @throws DataVaultException
	 *             is thrown from data vault API if the password is wrong or errors occur
	 */
	void isDataVaultPasswordCorrect(String dataVaultPass)
			throws DataVaultException {
		// Returns normally when the password unlocks the vault or when no vault exists; a wrong
		// password surfaces as DataVaultException.
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		PrivateDataVault.init(context);
		if (isDataVaultExists()) {
			PrivateDataVault vault = PrivateDataVault
					.getVault("FederationDataVaultForApplicationSettings");
			if (dataVaultPass != null) {
				vault.unlock(dataVaultPass.toCharArray());
			} else {
				vault.unlock(null);
			}
		}
	}

	/**
	 * This method will store the provided certificate (keystore and password to
	 * access the keystore)
	 * 
	 * @param dataVaultPass
	 *            {@code String} password
	 * @param certificate
	 *            {@code Certificate} object
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public void storeCertificateInDataVault(String dataVaultPass,
			Certificate certificate) throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		PrivateDataVault.init(context);
		// Does nothing when no vault exists, so createDataVault must run before storing.
		if (PrivateDataVault
				.vaultExists("FederationDataVaultForApplicationSettings")) {
			PrivateDataVault vault = PrivateDataVault
					.getVault("FederationDataVaultForApplicationSettings");
			openDataVault(vault, dataVaultPass);
			// The key store is serialized with its own password, and that password is stored
			// beside it so getCertificateFromDataVault can reload it.
			byte[] keyStoreByteArray = Util.serialize(
					certificate.keyStore, certificate.password.toCharArray());
			vault.setValue(".keyStoreByteArray", keyStoreByteArray);
			vault.setString(".keyStorePassword", certificate.password);
			if (ClientLogLevel.DEBUG.isEnabled(clientLogger.getLogLevel())) {
				clientLogger.logDebug("Certificate stored in datavault.");
			}
		}
	}

	/**
	 * This method will retrieve the certificate stored in the datavault
	 * 
	 * @param dataVaultPass
	 *            {@code String} password
	 * @return certificate {@code Certificate} object
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public Certificate getCertificateFromDataVault(String dataVaultPass)
			throws DataVaultException {
		// Stays null when no vault exists or either stored value is missing.
		Certificate certificate = null;
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		if (isDataVaultExists()) {
			PrivateDataVault.init(context);
			PrivateDataVault vault = PrivateDataVault
					.getVault("FederationDataVaultForApplicationSettings");
			openDataVault(vault, dataVaultPass);
			byte[] keyStoreByteArray = vault.getValue(".keyStoreByteArray");
			String keyStorePassword = vault.getString(".keyStorePassword");
			if (keyStoreByteArray != null && keyStorePassword != null) {
				// Util.deserialize may return a KeyStore whose load failed; such failures are only
				// logged, so the certificate can hold an unloaded store.
				KeyStore keyStore = Util.deserialize(keyStoreByteArray,
						keyStorePassword.toCharArray());
				certificate = new Certificate(keyStore, keyStorePassword);
			}
		}
		return certificate;
	}

	/**
	 * This method will delete the certificate stored in the datavault
	 * 
	 * @param datavaultPass
	 *            {@code String} password
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public void deleteCertificateFromDataVault(String datavaultPass)
			throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		if (isDataVaultExists()) {
			PrivateDataVault.init(context);
			PrivateDataVault vault = PrivateDataVault
					.getVault("FederationDataVaultForApplicationSettings");
			openDataVault(vault, datavaultPass);
			vault.deleteValue(".keyStoreByteArray");
			vault.deleteValue(".keyStorePassword");
		}
	}

	/**
	 * This method will delete the datavault
	 * 
	 * @throws DataVaultException
	 *             is thrown from data vault API if errors occurs
	 */
	public void deleteDataVault() throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		if (isDataVaultExists()) {
			PrivateDataVault.init(context);
			PrivateDataVault
					.deleteVault("FederationDataVaultForApplicationSettings");
		}
	}

	/**
	 * This method will check for other client application signed with same developer
	 * certificate available on device. This asynchronous method returns a Promises/A+
	 * based {@link Deferred} object. You can register a handler for success callback
	 * and failure callback by using {@link Deferred} object's 'promise' method.
	 * 
	 * The callbacks are as follows.
	 * 
	 * <ol>
	 * <li>Resolve callback provides a boolean as a parameter, true if other
	 * applications were found.</li>
	 * <li>Reject callback provides an error object as a parameter.</li>
	 * </ol>
	 * 
	 * @return {@code Deferred<Boolean, FederationErrorObject, Void>} A Promise object used
	 *         for registering callbacks. {@code Boolean, FederationErrorObject, Void} are
	 *         the result, error and progress types respectively.
	 * 
	 */
	public Deferred<Boolean, FederationErrorObject, Void> checkDeviceForClients() {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		final Deferred<Boolean, FederationErrorObject, Void> result = new DeferredObject<Boolean, FederationErrorObject, Void>();
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		FederationErrorObject permissionError = missingPermissionError();
		if (permissionError != null) {
			result.reject(permissionError);
			return result;
		}
		Intent intent = new Intent();
		intent.setAction(".discoverApplications");
		intent.putExtra(".callerPackageName", currentPackageName);
		if (logDebugEnabled) {
			clientLogger
					.logDebug("Checking device for other applications signed by same developer certificate. Intent action name .discoverApplications Current app package name: "
							+ currentPackageName);
		}
		// Ordered broadcast limited to receivers holding the federation permission; the final
		// receiver below runs last and reads the result extras they collected.
		context.sendOrderedBroadcast(intent, FEDERATION_PERMISSION_NAME,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (logDebugEnabled) {
							clientLogger
									.logDebug("Response received from broadcast receivers signed by the same developer certificate.");
						}
						// true creates an empty bundle when no receiver set extras, so an empty
						// result resolves false rather than failing.
						Bundle bundle = getResultExtras(true);
						FederationErrorObject errorObject = (FederationErrorObject) bundle
								.getSerializable(".errorObject");
						if (errorObject != null) {
							result.reject(errorObject);
						} else {
							// Cached on the singleton and reused by getCertificateFromClient and
							// updateCertificateInClients.
							appList = bundle
									.getStringArrayList(".applicationPackageNames");
							if (logDebugEnabled && appList != null) {
								clientLogger
										.logDebug("List of applications signed by same developer certificate: "
												+ Arrays.toString(appList
														.toArray()));
							}
							if (appList != null && !appList.isEmpty()) {
								result.resolve(true);
							} else {
								result.resolve(false);
							}
						}
					}
				}, null, Activity.RESULT_OK, null, null);
		return result;
	}

	/**
	 * This method will check for correctness of client's data vault password.
	 * This asynchronous method returns a Promises/A+ based {@link Deferred}
	 * object. You can register a handler for success callback and failure
	 * callback by using {@link Deferred} object's 'promise' method.
	 * 
	 * The callbacks are as follows.
	 * 
	 * <ol>
	 * <li>Resolve callback provides {@code true} as a parameter.</li>
	 * <li>Reject callback provides an error object as a parameter.</li>
	 * </ol>
	 * 
	 * @param dataVaultPass
	 *            User Password/Token
	 * @return {@code Deferred<Boolean, FederationErrorObject, Void>} A Promise
	 *         object used for registering callbacks. {@code Boolean,
	 *         FederationErrorObject, Void} are the result, error and
	 *         progress types respectively.
	 * 
	 */
	public Deferred<Boolean, FederationErrorObject, Void> isClientDataVaultPasswordCorrect(
			String dataVaultPass) {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		final Deferred<Boolean, FederationErrorObject, Void> result = new DeferredObject<Boolean, FederationErrorObject, Void>();
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		FederationErrorObject permissionError = missingPermissionError();
		if (permissionError != null) {
			result.reject(permissionError);
			return result;
		}
		Intent intent = new Intent();
		intent.setAction(".checkDataVaultPassword");
		intent.putExtra(".callerPackageName", currentPackageName);
		// The password travels as an intent extra to every receiver holding the permission.
		intent.putExtra(".datavaultPin", dataVaultPass);
		if (logDebugEnabled) {
			clientLogger
					.logDebug("Checking client side data vaul password for correctness.");
		}
		context.sendOrderedBroadcast(intent, FEDERATION_PERMISSION_NAME,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Bundle bundle = getResultExtras(true);
						FederationErrorObject errorObject = (FederationErrorObject) bundle
								.getSerializable(".errorObject");
						if (errorObject != null) {
							result.reject(errorObject);
						} else {
							result.resolve(true);
						}
					}
				}, null, Activity.RESULT_OK, null, null);
		return result;

	}

	/**
	 * This method will notify all client application to update the certificate
	 * with the provided one. This asynchronous method returns a Promises/A+
	 * based {@link Deferred} object. You can register a handler for success
	 * callback and failure callback by using {@link Deferred} object's
	 * 'promise' method.
	 * 
	 * The callbacks are as follows.
	 * 
	 * <ol>
	 * <li>Resolve callback does not provide any value.</li>
	 * <li>Reject callback provides an error object as a parameter.</li>
	 * </ol>
	 * 
	 * @param datavaultPass
	 *            User Password/Token
	 * @param certificate
	 *            {@code Certificate}
	 * @return {@code Deferred<Void, FederationErrorObject, Void>} A Promise
	 *         object used for registering callbacks. {@code Void,
	 *         FederationErrorObject, Void} are the result, error and
	 *         progress types respectively.
	 * 
	 */
	public Deferred<Void, FederationErrorObject, Void> updateCertificateInClients(
			final String datavaultPass, final Certificate certificate)
			throws DataVaultException {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		final Deferred<Void, FederationErrorObject, Void> result = new DeferredObject<Void, FederationErrorObject, Void>();
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		if (logDebugEnabled) {
			clientLogger
					.logDebug("Updating certificates in clients which were already registered.");
		}
		FederationErrorObject permissionError = missingPermissionError();
		if (permissionError != null) {
			result.reject(permissionError);
			return result;
		}
		// Discovery runs first so appList is refreshed before it is attached to the update
		// broadcast.
		Deferred<Boolean, FederationErrorObject, Void> checkDeviceDeferred = checkDeviceForClients();
		Promise<Boolean, FederationErrorObject, Void> promise = checkDeviceDeferred
				.promise();
		promise.done(new DoneCallback<Boolean>() {
			@Override
			public void onDone(Boolean aBoolean) {
				Intent intent = new Intent();
				intent.setAction(".updateCertificate");
				byte[] keyStoreByteArray = Util.serialize(
						certificate.keyStore,
						certificate.password.toCharArray());
				intent.putExtra(".datavaultPin", datavaultPass);
				intent.putExtra(".keyStoreByteArray", keyStoreByteArray);
				intent.putExtra(".keyStorePassword", certificate.password);
				intent.putExtra(".callerPackageName", currentPackageName);
				intent.putExtra(".registeredClientsList", appList);
				// Plain broadcast, not ordered: the promise resolves once it is sent, with no
				// confirmation from receivers.
				context.sendBroadcast(intent, FEDERATION_PERMISSION_NAME);
				result.resolve(null);
			}
		}).fail(new FailCallback<FederationErrorObject>() {
			@Override
			public void onFail(FederationErrorObject federationErrorObjects) {
				result.reject(federationErrorObjects);
			}
		});

		return result;

	}

	/**
	 * This method will notify all client application to delete the certificate
	 * they were previously using. The provided {@link Deferred} is resolved
	 * with {@code null} once the broadcast has been processed.
	 * 
	 * @param deletionCompleted
	 *            {@link Deferred} resolved when the deletion request completed.
	 */
	public void deleteCertificateInClients(final Deferred deletionCompleted) {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		Intent intent = new Intent();
		intent.setAction(".deleteCertificate");
		intent.putExtra(".callerPackageName", currentPackageName);
		if (logDebugEnabled) {
			clientLogger.logDebug("Deleting certificates in clients.");
		}
		// The passed Deferred is resolved once all ordered receivers have run, whatever they
		// reported.
		context.sendOrderedBroadcast(intent, FEDERATION_PERMISSION_NAME,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						deletionCompleted.resolve(null);

					}
				}, null, Activity.RESULT_OK, null, null);
	}

	/**
	 * This method will ask for certificate from other android application
	 * signed with same developer certificate. The other application will call
	 * {@link #isDataVaultPasswordCorrect(String)} after the request is
	 * received. If it is ok to share certificate then other clients will start
	 * broadcasting certificate. This asynchronous method returns a Promises/A+
	 * based {@link Deferred} object. You can register a handler for success
	 * callback and failure callback by using {@link Deferred} object's
	 * 'promise' method.
	 * 
	 * The callbacks are as follows.
	 * 
	 * <ol>
	 * <li>Resolve callback provides Certificate object as a parameter, or
	 * {@code null} if no other application could provide one.</li>
	 * <li>Reject callback provides an error object as a parameter.</li>
	 * </ol>
	 * 
	 * @param dataVaultPass
	 *            User Password/Token
	 * @return {@code Deferred<Certificate, FederationErrorObject, Void>} A
	 *         Promise object used for registering callbacks.
	 *         {@code Certificate, FederationErrorObject, Void} are the
	 *         result, error and progress types respectively.
	 * 
	 */

	public Deferred<Certificate, FederationErrorObject, Void> getCertificateFromClient(
			final String dataVaultPass) {
		if (!initialized) {
			throw new IllegalStateException(NOT_INITIALIZED_ERROR);
		}
		final Deferred<Certificate, FederationErrorObject, Void> result = new DeferredObject<Certificate, FederationErrorObject, Void>();
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		// Discovery happens only when no list is cached yet; an earlier, possibly empty, list
		// skips it.
		if (appList == null) {
			Deferred<Boolean, FederationErrorObject, Void> deferred = checkDeviceForClients();
			Promise<Boolean, FederationErrorObject, Void> promise = deferred
					.promise();
			promise.done(new DoneCallback<Boolean>() {
				@Override
				public void onDone(Boolean checkResult) {
					if (checkResult) {
						// There is other client.
						Deferred<Certificate, FederationErrorObject, Void> fetchingCertDeferred = getCertificate(dataVaultPass);
						Promise<Certificate, FederationErrorObject, Void> fetchingCertPromise = fetchingCertDeferred
								.promise();
						fetchingCertPromise.done(
								new DoneCallback<Certificate>() {
									@Override
									public void onDone(
											Certificate certificate) {
										result.resolve(certificate);
									}
								}).fail(
								new FailCallback<FederationErrorObject>() {
									@Override
									public void onFail(
											FederationErrorObject federationErrorObjects) {
										result.reject(federationErrorObjects);
									}
								});
					} else {
						// There is no other client.
						if (logDebugEnabled) {
							clientLogger
									.logDebug("No other application is available on device, which could provision certificate.");
						}
						result.resolve(null);
					}
				}
			}).fail(new FailCallback<FederationErrorObject>() {
				@Override
				public void onFail(FederationErrorObject federationErrorObjects) {
					result.reject(federationErrorObjects);
				}
			});
		} else { // There are other clients.
			Deferred<Certificate, FederationErrorObject, Void> fetchingCertDeferred = getCertificate(dataVaultPass);
			Promise<Certificate, FederationErrorObject, Void> fetchingCertPromise = fetchingCertDeferred
					.promise();
			fetchingCertPromise.done(new DoneCallback<Certificate>() {
				@Override
				public void onDone(Certificate certificate) {
					result.resolve(certificate);
				}
			}).fail(new FailCallback<FederationErrorObject>() {
				@Override
				public void onFail(FederationErrorObject federationErrorObjects) {
					result.reject(federationErrorObjects);
				}
			});
		}
		return result;
	}

	private Deferred<Certificate, FederationErrorObject, Void> getCertificate(
			final String dataVaultPass) {
		final boolean logDebugEnabled = ClientLogLevel.DEBUG.isEnabled(clientLogger
				.getLogLevel());
		final Deferred<Certificate, FederationErrorObject, Void> result = new DeferredObject<Certificate, FederationErrorObject, Void>();
		FederationErrorObject permissionError = missingPermissionError();
		if (permissionError != null) {
			result.reject(permissionError);
			return result;
		}
		Intent intent = new Intent();
		intent.setAction(".getCertificate");
		intent.putExtra(".datavaultPin", dataVaultPass);
		// Only the first discovered package is named as the source; with an empty cached list
		// no source package is named.
		if (appList != null && !appList.isEmpty()) {
			intent.putExtra(".calledPackageName", appList.get(0));
		}
		if (logDebugEnabled && appList != null && !appList.isEmpty()) {
			clientLogger
					.logDebug("Acquiring certificate from application with package name: "
							+ appList.get(0));
		}
		context.sendOrderedBroadcast(intent, FEDERATION_PERMISSION_NAME,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						Bundle bundle = getResultExtras(true);
						FederationErrorObject errorObject = (FederationErrorObject) bundle
								.getSerializable(".errorObject");
						if (errorObject != null) {
							result.reject(errorObject);
						} else {
							byte[] keyStoreByteArray = bundle
									.getByteArray(".keyStoreByteArray");
							String keyStorePassword = bundle
									.getString(".keyStorePassword");
							// Missing key store data is treated as no provider, resolving null
							// rather than rejecting.
							if (keyStoreByteArray != null
									&& keyStorePassword != null) {
								KeyStore keyStore = Util.deserialize(
										keyStoreByteArray,
										keyStorePassword.toCharArray());
								result.resolve(new Certificate(keyStore,
										keyStorePassword));
							} else {
								if (logDebugEnabled) {
									clientLogger
											.logDebug("No other application is available on device, which could provision certificate.");
								}
								result.resolve(null);
							}
						}
					}
				}, null, Activity.RESULT_OK, null, null);
		return result;
	}

	/**
	 * Returns null when a permission name was found, otherwise logs and returns an error for the
	 * caller to reject with.
	 */
	private FederationErrorObject missingPermissionError() {
		if (FEDERATION_PERMISSION_NAME != null) {
			return null;
		}
		String message = "No signature level federation permission is declared by the application.";
		clientLogger.logError(message);
		return new FederationErrorObject(message);
	}

	private String getFederatedPermissionName()
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		if (packageInfo != null && packageInfo.permissions != null) {
			for (PermissionInfo permissionInfo : packageInfo.permissions) {
				// Only a signature-level permission whose name ends in FEDERATION_PERMISSION
				// qualifies; the first match in declaration order wins.
				if (permissionInfo.protectionLevel == PermissionInfo.PROTECTION_SIGNATURE
						&& permissionInfo.name.endsWith("FEDERATION_PERMISSION")) {
					return permissionInfo.name;
				}
			}
		}
		return null;
	}

	/**
	 * Both helpers log and swallow failures: serialize then returns whatever bytes were written,
	 * possibly none, and deserialize may return null or an unloaded store.
	 */
	public static class Util {
		public static byte[] serialize(KeyStore keyStore, char[] keyStorePassword){
			ByteArrayOutputStream bous = new ByteArrayOutputStream();
			try{
				 keyStore.store(bous, keyStorePassword);
			}catch(CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e){
				Log.e("Federation",e.getLocalizedMessage(),e);
			}
			return bous.toByteArray();
		}
		
		public static KeyStore deserialize(byte[] keyStoreByteArra, char[] keyStorePassword) {
			KeyStore ks = null;
			try {
				// Bytes are always read back as PKCS12, whatever type the serialized store had.
				ks = KeyStore.getInstance("PKCS12");
				ByteArrayInputStream ksInputStream = new ByteArrayInputStream(keyStoreByteArra);
				ks.load(ksInputStream,keyStorePassword);
			} catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException e){
				Log.e("Federation",e.getLocalizedMessage(),e);
			}
			return ks;
		}
	}

}
