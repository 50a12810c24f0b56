/*
 * Bridges JavaScript calls from a Cordova web view to the logon core and to a local secure store.
 * execute maps each action name to a private handler, and that handler answers through the given
 * CallbackContext. Two modes share the class: initWithApplicationId selects server registration
 * through the static LogonCore, and initWithSecureStoreId sets noSMPRegistration and sends store
 * operations to KapselSecureStoreManager instead; most handlers branch on that flag. Registration,
 * deletion, password-change and certificate results arrive later through listener callbacks, so
 * the handler saves its CallbackContext in a field for the callback to answer. Static fields hold
 * the logon core, the application id and a cached context map, which every instance shares.
 */
package com.sap.maf.html5.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.CookieManager;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCore.AfariaStatus;
import com.sap.maf.tools.logon.core.LogonCore.Channel;
import com.sap.maf.tools.logon.core.LogonCore.DVType;
import com.sap.maf.tools.logon.core.LogonCore.MCIMStatus;
import com.sap.maf.tools.logon.core.LogonCore.UserCreationPolicy;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.LogonState;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mp.cordova.plugins.authProxy.AuthProxy;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.httpc.SAPCookieManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This plug-in provides all the necessary functionality to perform registration
 * and authentication with MAF.
 */
public class MAFLogonCoreCDVPlugin extends SMPBasePlugin implements LogonCoreListener, 
	URLValidationListener, CertificateProviderListenerPlus {

	/**
	 * Set to the plug-in that last received an execute call, so getInstance returns null until the
	 * first JavaScript action arrives.
	 */
	private static MAFLogonCoreCDVPlugin instance;

	/**
	 * MAFLogonCoreCDVPlugin Log Tag literal.
	 */
	private static final String LOG_TAG = "MAFLogonCoreCDVPlugin";

	/**
	 * Tag passed to getLogger in initialize; it names the ClientLogger that most log calls in this
	 * class write to.
	 */
	static String LOGON_TAG = "SMP_LOGON";

	/**
	 * Compared as text with the code of a failed unlock; on a match, unlockSecureStore sends its
	 * error reply and then posts the reset message that deletes encrypted storage.
	 */
	static String UNLOCK_PASSCODE_POLICY_ERROR = "3";

	// MAFLogonCore
	private static LogonCore logonCore = null;

	// Application Id
	private static String _appId = null;

	/**
	 * Context map built by getContextMap and reused by pluginResultWithReturnObject while the
	 * status is fullRegistered; setBackendPassword clears it after a password is accepted, so the
	 * next reply rebuilds it.
	 */
	private static HashMap<String, Object> _cachedContextMap = null;

	/**
	 * Assigned in initialize; static helpers such as getContextMap and
	 * pluginResultWithReturnObject log through it, so they rely on initialize having run first.
	 */
	static ClientLogger clientLogger = null;

	/**
	 * Used only in store mode; set by initWithSecureStoreId or lazily by hasSecureStore, and null
	 * before either of them runs.
	 */
	private KapselSecureStoreManager secureStoreManager;

	/**
	 * Mode flag: false after initWithApplicationId and true after initWithSecureStoreId; handlers
	 * read it to choose between the logon core and secureStoreManager.
	 */
	private boolean noSMPRegistration;

	// Map from the restrictions pushed by MDM
	private JSONObject mdmConfig = new JSONObject();

	// If this is true we need to apply the DV policy, because the store was
	// not open.
	private boolean dvPolicyMustBeAppliedOnUnlock = false;

	/**
	 * Forwards the foreground and background transitions reported by ForegroundLifecycle to the
	 * store of the current mode.
	 */
	private class LogonForegroundListener implements ForegroundLifecycle.Listener
    {
    	public void onBecameForeground()
    	{
    		setForegroundState( true );
    	}
	 
    	public void onBecameBackground()
    	{
    		setForegroundState( false );
    	}

    	/**
    	 * In store mode the flag becomes one of two separate manager calls, while in server mode
    	 * it goes to the logon core as a boolean; when neither branch matches, for example before
    	 * any init call, the transition is dropped.
    	 */
    	private void setForegroundState(boolean foreground) 
    	{
			if (secureStoreManager != null && noSMPRegistration) 
			{
				if (foreground) 
				{
					secureStoreManager.setAppInForeground();
				} 
				else 
				{
					secureStoreManager.setAppInBackground();
				}
			} 
			else if (logonCore != null && !noSMPRegistration) 
			{
				logonCore.setAppInForegroundState(foreground);
			}
		}
	}

	/**
	 * Reply target for the registerWithContext call in flight; registrationFinished answers
	 * through it and then clears registrationContext.
	 */
	private CallbackContext registrationCallbackContext;
	/**
	 * Parsed context of the registration in progress, read by getRegistrationDetails and set to
	 * null when registrationFinished fires.
	 */
	private LogonCoreContext registrationContext;
	/**
	 * Shared by cancelRegistration and deleteRegistration, and answered by deregistrationFinished,
	 * so a newer call replaces the reply target of an older one.
	 */
	private CallbackContext deletionCallbackContext;
	/**
	 * Reply target for changePassword, read by setBackendPassword, by the OK button of its dialog
	 * through loadStartPage, and by backendPasswordChanged.
	 */
	private CallbackContext passwordChangeCallbackContext;
	/**
	 * Reply target for certificate provider requests; onGetCertificateSuccess,
	 * onGetCertificateFailure and initializationComplete answer through it, and
	 * initializationComplete also clears it.
	 */
	private CallbackContext getCertificateFromProviderCallbackContext;
	/**
	 * Either another Cordova plug-in that implements CertificateProvider or an instance built by
	 * reflection from a class name stored in the manifest metadata.
	 */
	private CertificateProvider certificateProvider;
	/**
	 * Provisioning parameters handed over by the provider's initializationComplete or read back
	 * from the store. They are merged into the parameters given to the provider, and because
	 * putAll runs last, these values win on key conflicts.
	 */
	private Map<Object, Object> provParams; 
	/**
	 * True while initWithApplicationId waits for the provider to deliver a certificate; the
	 * provider callbacks then answer with 1 or 0 instead of the full state and context.
	 */
	private boolean gettingCertificateFromProviderDuringInitialization = false;
	private static final String PROV_PARAM_KEY = "provParams";

	/**
	 * Set when initializationComplete answers a pending provider call; once true, the init and
	 * unlock paths hand parameters to the provider again and pass its stored certificate to the
	 * logon core.
	 */
	private boolean isCertProviderProvisioned = false;

	private Boolean changingPassword = new Boolean(false);

	/**
	 * Kept so that onDestroy removes exactly the listener that initialize registered.
	 */
	ForegroundLifecycle.Listener foregroundListener;

	/**
	 * Runs when Cordova loads the plug-in. It binds the logger, creates the shared
	 * ForegroundLifecycle only if none exists yet, and registers a new foreground listener for
	 * this instance.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		clientLogger = super.getLogger(LOGON_TAG);
		
		if (ForegroundLifecycle.getInstance() == null)
		{
			ForegroundLifecycle.init(cordova.getActivity().getApplication());
		}
		
		foregroundListener = new LogonForegroundListener();
		// Removed again in onDestroy; otherwise the shared lifecycle would keep a reference to a
		// destroyed plug-in and keep calling into it.
		ForegroundLifecycle.getInstance().addListener(foregroundListener);
		
		// If we have support set to true, initialize the logon core supportability
		MAFLogonCoreSupportabilitySettings.getInstance()
				.useSupportability(true, cordova.getActivity());
	}
	
	/**
	 * Dispatches each JavaScript action by its exact name. Returning false for an unknown name
	 * lets Cordova report the action as invalid. Every known action returns true, even when its
	 * handler later reports an error through the callback.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		// Recorded on every call, before the action runs, so getInstance reflects the plug-in that
		// JavaScript used most recently.
		instance = this;

		boolean retVal = true;

		if (action.equals("initWithApplicationId")) {

			initWithApplicationId(args, callbackContext);

		} else if (action.equals("initWithSecureStoreId")) {

			initWithSecureStoreId(args, callbackContext);

		} else if (action.equals("getState")) {
			
			getState(args, callbackContext);

		} else if (action.equals("getContext")) {

			getContext(args, callbackContext);

		} else if (action.equals("registerWithContext")) {

			registerWithContext(args, callbackContext);

		} else if (action.equals("cancelRegistration")) {

			cancelRegistration(args, callbackContext);

		} else if (action.equals("persistRegistration")) {

			persistRegistration(args, callbackContext);

		} else if (action.equals("deleteRegistration")) {

			deleteRegistration(args, callbackContext);

		} else if (action.equals("changePasscode")) {

			changePasscode(args, callbackContext);

		} else if (action.equals("changePassword")) {

			changePassword(args, callbackContext);

		} else if (action.equals("lockSecureStore")) {

			lockSecureStore(args, callbackContext);

		} else if (action.equals("unlockSecureStore")) {

			unlockSecureStore(args, callbackContext);

		} else if (action.equals("setSecureStoreObject")) {

			setSecureStoreObject(args, callbackContext);

		} else if (action.equals("getSecureStoreObject")) {

			getSecureStoreObject(args, callbackContext);

		} else if (action.equals("setSSOPasscode")) {

			setSSOPasscode(args, callbackContext);

		} else if (action.equals("skipClientHub")) {

			skipClientHub(callbackContext);

		} else if (action.equals("onEvent")) {

			onEvent(args, callbackContext);

		} else if (action.equals("setTimeout")) {

			setTimeout(args, callbackContext);

		} else if (action.equals("getTimeout")){
			
			getTimeout(callbackContext);
					
		} else if (action.equals("setAfariaCredential")) {

			setAfariaCredential(args, callbackContext);

		} else if (action.equals("getCertificateFromProvider")) {
			
			getCredentialFromProvider(args, callbackContext);
			
		} else if (action.equals("setParametersForProvider")) {
			
			setParametersForCertificateProvider(args, callbackContext);
			
		} else if (action.equals("createSecureStore")) {

			createSecureStore(args, callbackContext);

		} else if (action.equals("deleteSecureStore")) {

			deleteSecureStore(args, callbackContext);

		} else if (action.equals("setUserCreationPolicy")) {

			setUserCreationPolicy(args, callbackContext);

		} else if (action.equals("isRegistered")) {

			isRegistered(args, callbackContext);

		} else if (action.equals("reset")) {

			reset(args, callbackContext);

		} else if (action.equals("hasSecureStore")) {

			hasSecureStore(args, callbackContext);

		} else if (action.equals("provisionCertificate")) {

			provisionCertificate(args, callbackContext);
		} else if (action.equals("deleteStoredCertificate")) {

			deleteStoredCertificate(args, callbackContext);
		} else if (action.equals("getMDMConfiguration")) {
			// The fetched configuration also replaces mdmConfig, which applyPasscodePolicy and
			// unlockSecureStore read later, so JavaScript needs to request it before asking for
			// the policy to be applied.
			mdmConfig = getMDMConfiguration();
			PluginResult result = new PluginResult(PluginResult.Status.OK, mdmConfig.toString());
			callbackContext.sendPluginResult(result);
		} else if (action.equals("applyPasscodePolicy")) {
			// Answers success whether or not the policy was applied; while the store is locked,
			// the policy is deferred until the next unlock.
			applyPasscodePolicy();
			callbackContext.success();
		} else if (action.equals("loadStartPage")) {
			loadStartPage(callbackContext);
		} else if (action.equals("checkServerPasscodePolicyUpdate")) {
			checkServerPasscodePolicyUpdate(callbackContext);
		} else if (action.equals("getNativeAppName")) {
			getNativeAppName(callbackContext);
		} else {
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Applies the passcodePolicy object of mdmConfig to the local store, and only in store mode.
	 * If the store is closed, it sets dvPolicyMustBeAppliedOnUnlock so that unlockSecureStore
	 * retries after a successful unlock. A missing passcodePolicy key throws JSONException, which
	 * is logged and leaves the result false.
	 */
	private boolean applyPasscodePolicy() {
		boolean applied = false;
		if (noSMPRegistration) {
			try {
				JSONObject jsonPolicy = mdmConfig.getJSONObject("passcodePolicy");
				DVPasswordPolicy dvPolicy = convertJSONToDVPolicy(jsonPolicy);

				if (secureStoreManager.isStoreOpen()) {
					secureStoreManager.setSecureStorePasswordPolicy(dvPolicy);
					dvPolicyMustBeAppliedOnUnlock = false;
					applied = true;
				} else {
					dvPolicyMustBeAppliedOnUnlock = true;
				}
			} catch (JSONException e) {
				clientLogger.logError("JSONException while applying mdm pasword policy");
			}
		}
		return applied;
	}
	
	/**
	 * Selects server mode, resolves an optional certificate provider from args[1], and initializes
	 * the shared LogonCore for args[0]. A repeated call with the same id only rebinds the
	 * listeners; a new id re-runs init, applies provisioning parameters and then tries to give a
	 * certificate to the logon core. The callback receives 1 when a certificate came from the
	 * provider and 0 otherwise. When a provider request is still pending, the provider callbacks
	 * answer later instead.
	 */
	private void initWithApplicationId(JSONArray args, CallbackContext callbackContext) {

		noSMPRegistration = false;

		if (null == args || args.length() == 0) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {

			// Null when args[0] is JSON null, which leads to the error below, but only after
			// provider resolution has already run.
			String appId = getStringOrNullFromArray(args, 0);

			// CertificateProviderKey = args index 1
			String credentialProviderKey = args.optString(1, "");
			String credentialProviderClassName = null;
			if (credentialProviderKey != null
					&& credentialProviderKey.length() > 0
					&& !(credentialProviderKey.equals("null"))) {
				clientLogger.logDebug("CertificateProviderKey: "
						+ credentialProviderKey);
				// A Cordova plug-in registered under that name is used directly if it implements
				// CertificateProvider.
				CordovaPlugin plugin = webView.getPluginManager().getPlugin(
						credentialProviderKey);

				if (plugin != null && plugin instanceof CertificateProvider) {
					certificateProvider = (CertificateProvider) plugin;
				} else {
					try {
						// Otherwise the name is looked up as a key in the application's manifest
						// metadata, whose value must be a fully qualified class name.
						ApplicationInfo appInfo = cordova.getActivity()
								.getPackageManager()
								.getApplicationInfo(
								cordova.getActivity().getPackageName(),
								PackageManager.GET_META_DATA);

						if (appInfo != null && appInfo.metaData != null) {
							Bundle mdBundle = appInfo.metaData;
							credentialProviderClassName = mdBundle
									.getString(credentialProviderKey);
						}
					} catch (NameNotFoundException e) {
						clientLogger
								.logError("Name given for CertificateProvider does not match any in the AndroidManifest.xml file.");
					}

					// The class is built through its no-argument constructor. Any reflection
					// failure is only logged, so certificateProvider keeps its previous value and
					// initialization carries on.
					if (credentialProviderClassName != null
							&& certificateProvider == null) {
						Class<CertificateProvider> certificateProviderClass;
						try {
							certificateProviderClass = (Class<CertificateProvider>) Class
									.forName(credentialProviderClassName);
							certificateProvider = certificateProviderClass
									.newInstance();
						} catch (InstantiationException e) {
							clientLogger
									.logError("InstantiationException while instantiating the CertificateProvider: "
											+ e.getLocalizedMessage());
						} catch (IllegalAccessException e) {
							clientLogger
									.logError("IllegalAccessException while instantiating the CertificateProvider: "
											+ e.getLocalizedMessage());
						} catch (ClassNotFoundException e) {
							clientLogger
									.logError("ClassNotFoundException while instantiating the CertificateProvider: "
											+ e.getLocalizedMessage());
						}
					}
				}
			}

			if (appId == null) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else {
				int certificateSetFromProvider = 0;
				// Same id as the last init: the LogonCore singleton already holds that id, so only
				// this instance is attached as its listener.
				if (_appId != null && _appId.equals(appId)) {
					if (_appId.equals(appId)) {
						logonCore = LogonCore.getInstance();
						logonCore.setLogonCoreListener(this);
						logonCore.setUrlValidationListener(this);

					}
				} else {
					_appId = appId;
					logonCore = LogonCore.getInstance();
					Context ctx = cordova.getActivity();
					// init runs before the listeners are attached, and the provisioning parameters
					// are copied into the fresh logon context right after it.
					logonCore.init(ctx, appId);

					// If there are provisioning parameters set them on the
					// logoncore
					if (provParams != null && provParams.size() > 0) {
						logonCore.getLogonContext().setProvParameters(
								provParams);
					}

					logonCore.setLogonCoreListener(this);
					logonCore.setUrlValidationListener(this);

					// Provisioned provider path: only an unregistered app needs a certificate now.
					// The provider receives the stored provisioning parameters plus the activity
					// under the androidContext key.
					if (isCertProviderProvisioned  && certificateProvider != null) {
						// Now provisioned, so set the parameters and get the
						// stored certificate.

						// Only needed if not registered.

						if (!LogonCore.getInstance().isRegistered()) {
							Map<Object, Object> provParameters = logonCore
									.getLogonContext().getProvParameters(); // previously
																			// set
																			// in
																			// call
																			// to
																			// provisionCertificate
																			// with
																			// parameters.

							if (provParameters == null) {
								provParameters = new HashMap<Object, Object>();
							}

							provParameters.put(
									"androidContext",
									getActivity());
							certificateProvider.setParameters(provParameters);

							// A stored certificate goes straight to the logon core. Otherwise the
							// provider is initialized and this thread waits; afterwards whatever
							// certificate is then stored, possibly null, is passed on.
							X509KeyManager certificate = certificateProvider
									.getStoredCertificate();
							if (certificate == null) {
								// Temporarily initialize the certificate
								// provider to get a stored certificate.
								try {
									// The latch blocks this thread until the provider calls either
									// initializationComplete overload or initializationFailed.
									final CountDownLatch cdl = new CountDownLatch(
											1);
									EmptyCertificateProviderListener initListener = new EmptyCertificateProviderListener() {
										@Override
										public void initializationFailed(int eCode, String eMsg) {
											cdl.countDown();
										}
										@Override
										public void initializationComplete(
												Map<Object, Object> paramsForStore) {
											cdl.countDown();
										}

										@Override
										public void initializationComplete() {
											cdl.countDown();
										}
									};
									certificateProvider
											.initialize(initListener);
									cdl.await();
									// Runs whether initialization succeeded or failed, because all
									// three callbacks count down the same latch.
									logonCore.setCertificate(certificateProvider.getStoredCertificate());
								} catch (CertificateProviderException e) {
									clientLogger.logError(
											e.getLocalizedMessage(), e);
								} catch (InterruptedException e) {
									clientLogger.logError(
											e.getLocalizedMessage(), e);
								}
							} else {
								logonCore.setCertificate(certificate);
							}
						}

						// Reported as 1 whenever the provisioned branch is taken, including the
						// registered case where this block set no certificate.
						certificateSetFromProvider = 1;
					} else if (certificateProvider != null) {
						// If registered, get the stored certificate. If none is
						// stored, initialize the provider and wait with a
						// CountDownLatch, or ask the provider for a certificate
						// through getCertificateFromProviderCallbackContext.

						if (logonCore.isRegistered()) {
							X509KeyManager keyManager = null;
							// Does not call the certificate provider if no
							// certificate is stored.
							keyManager = certificateProvider
									.getStoredCertificate();
							clientLogger
									.logDebug("Got stored certificate from provider, giving it to Logon Core.");
							
							if (keyManager != null) {
								logonCore.setCertificate(keyManager);
								certificateSetFromProvider = 1;
							} else if(logonCore.getLogonState().isSecureStoreOpen()) {
								//If the store is open but there was no certificate, 
								//the certificate provider has not yet been intialized.
								
								Map<Object, Object> provParameters = logonCore.getLogonContext().getProvParameters(); // previously
																			// set
																			// in
																			// call
																			// to
																			// provisionCertificate
																			// with
																			// parameters.

								if (provParameters == null) {
									provParameters = new HashMap<Object, Object>();
								}
								provParameters.put(
									"androidContext",
									getActivity());
								certificateProvider.setParameters(provParameters);
						
								try {
									final CountDownLatch cdl = new CountDownLatch(
											1);
									EmptyCertificateProviderListener initListener = new EmptyCertificateProviderListener() {
										@Override
										public void initializationComplete(
												Map<Object, Object> paramsForStore) {
											cdl.countDown();
										}

										@Override
										public void initializationComplete() {
											cdl.countDown();
										}

										@Override
										public void initializationFailed(int eCode, String eMsg) {
											cdl.countDown();
										}
									};
									certificateProvider.initialize(initListener);
									cdl.await();
									certificateSetFromProvider = 1;
									logonCore.setCertificate(certificateProvider.getStoredCertificate());
								} catch (CertificateProviderException e) {
									clientLogger.logError(
											e.getLocalizedMessage(), e);
								} catch (InterruptedException e) {
									clientLogger.logError(
											e.getLocalizedMessage(), e);
								}
								
							} 
							// keyManager is still null here even after the latch path set a
							// certificate, so the provider is also asked for one. The callback is
							// kept and the method returns without answering;
							// onGetCertificateSuccess or onGetCertificateFailure then replies with
							// 1 or 0.
							if(keyManager == null){
								gettingCertificateFromProviderDuringInitialization = true;
								this.getCertificateFromProviderCallbackContext = callbackContext;
								certificateProvider.getCertificate(this);

								return;
							}
						} else {
							// Remove all stored data for the detached
							// certificate provider.
							Map<Object, Object> params = new HashMap<Object, Object>();
							params.put("androidContext", getActivity());
							certificateProvider.setParameters(params);
							certificateProvider.deleteStoredCertificate();
						}
					}
				}

				// Any path that reaches this point without setting a certificate answers 0.
				callbackContext.success(certificateSetFromProvider);
			}
		}
	}

	// Used in the case where there is no SMP registration
	private void initWithSecureStoreId(JSONArray args,
			CallbackContext callbackContext) {
		// Selects store mode. args[0], or an empty string when it is missing, serves as both the
		// application id and the id of the store manager. The reply is success with 0.
		noSMPRegistration = true;

		clientLogger.logDebug("Initialized as an online application.");

		_appId = args.optString(0);

		secureStoreManager = KapselSecureStoreManager.getInstance();
		secureStoreManager.init(cordova.getActivity(), _appId);

		// Interception starts here for store mode; in server mode it starts after a successful
		// registration or unlock instead.
		AuthProxy.startInterceptingIfNeeded();

		callbackContext.success(0);
	}

	/**
	 * Get a JSON object containing the current state of the system.
	 * 
	 */
	private void getState(JSONArray args, CallbackContext callbackContext) {
	
		//get state for an online app in the case there is no SMP Registration
		HashMap<String, Object> state = null;
		// Store mode builds the state from the secure store alone and needs no logon core; server
		// mode first checks that LogonCore was initialized.
		if (noSMPRegistration) {
			state = getStateOnlineApp();
		} else {
			if (!checkInitialization(callbackContext))
				return;
	
			state = getStateMap();
		}
	
		callbackContext.success(new JSONObject(state));
	}

	// Used in the case where there is no SMP registration
	private HashMap<String, Object> getStateOnlineApp() {
		HashMap<String, Object> retValue = new HashMap<String, Object>();
		retValue.put("applicationId", _appId);
		boolean storeAvailable = secureStoreManager.isStoreAvailable();
		retValue.put("hasSecureStore", storeAvailable);

		if (storeAvailable) {
			boolean isOpen = secureStoreManager.isStoreOpen();
			retValue.put("secureStoreOpen", isOpen);
			retValue.put("defaultPasscodeUsed", !(secureStoreManager.getPwdOn()));
			retValue.put("status", "fullRegistered");
			if(isOpen)
				retValue.put("defaultPasscodeAllowed",  secureStoreManager.getSecureStorePasswordPolicy().getIsDefaultPasswordAllowed());
			else
				retValue.put("defaultPasscodeAllowed",  true);
		} else {
			retValue.put("secureStoreOpen", false);
			retValue.put("defaultPasscodeUsed", false);
			retValue.put("status", "new");
		}

		return retValue;
	}


	// Used in the case where there is no SMP registration
	private HashMap<String, Object> getContextOnlineApp() {
		HashMap<String, Object> policyContext = new HashMap<String, Object>();

		boolean storeAvailable = secureStoreManager.isStoreAvailable();
		DVPasswordPolicy policy;
		if (storeAvailable) {
			policy = secureStoreManager.getSecureStorePasswordPolicy();
		} else {
			policy = convertJSONToDVPolicy(new JSONObject());
		}

		if (policy != null) {
			policyContext.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
			policyContext.put("expirationDays", policy.getExpirationDays());
			policyContext.put("hasDigits", policy.getHasDigits());
			policyContext.put("hasLowerCaseLetters", policy.getHasLower());
			policyContext.put("hasSpecialLetters", policy.getHasSpecial());
			policyContext.put("hasUpperCaseLetters", policy.getHasUpper());
			policyContext.put("lockTimeout", secureStoreManager.getTimeout());
			policyContext.put("minLength", policy.getMinLength());
			policyContext.put("minUniqueChars", policy.getMinUniqueChars());
			policyContext.put("retryLimit", policy.getRetryLimit());
		}

		HashMap<String, Object> contextMap = new HashMap<String, Object>();
		contextMap.put("policyContext", new JSONObject(policyContext));

		return contextMap;
	}

	/**
	 * Get context as a JSON object
	 */
	private void getContext(JSONArray args, CallbackContext callbackContext) {
		// Both branches reply with state plus context; in server mode,
		// pluginResultWithReturnObject may reuse the cached context map.
		if (noSMPRegistration) {
			callbackContext.sendPluginResult(pluginResultWithStateNoServer());
		} else if (checkInitialization(callbackContext)) {

			callbackContext
					.sendPluginResult(pluginResultWithReturnObject(false, null));
		}
	}

	/**
	 * Register with an SAP Mobile Platform server
	 * 
	 */
	private void registerWithContext(final JSONArray args,
			CallbackContext callbackContext) {
		// Starts a server registration on Cordova's thread pool. args[0] is a JSON string that is
		// parsed into a LogonCoreContext, given empty Afaria credentials if none were set, and
		// completed with farmId and resourcePath from the current logon context. The result
		// arrives later through registrationFinished on registrationCallbackContext, which is
		// stored before the task starts. Parse errors are answered directly from the worker
		// thread.
		if (checkInitialization(callbackContext)) {

			registrationCallbackContext = callbackContext;
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					if (null == args || args.length() == 0) {
						callbackContext.error(new PluginError(
								"3", "",
								"MAFLogonCoreCDVPluginErrorDomain")
								.getJSONObject());
					} else {
						String json_context = getStringOrNullFromArray(args, 0);
						if (json_context == null) {
							callbackContext.error(new PluginError(
									"3", "",
									"MAFLogonCoreCDVPluginErrorDomain")
									.getJSONObject());
						} else {
							LogonCoreContext ctx = null;

							try {

								JSONObject context = new JSONObject(
										json_context);

								// Convert values from the JSONObject to a
								// LogonCoreContext
								ctx = convertJSONToRegistrationContext(context);

								if (ctx.getAfariaUser() == null) {
									// Use empty Afaria credentials if none
									// were given.
									final char[] empty = {};
									ctx.setAfariaUser(empty);
									ctx.setAfariaPassword(empty);
								}

								// Properties that have not been set are taken
								// from the existing logon context
								ctx = updateRegistrationContext(ctx);

								// Stored before register so that getRegistrationDetails can read
								// the host, port and credentials while the registration runs.
								registrationContext = ctx;

							} catch (JSONException e) {
								callbackContext.error(new PluginError(
										"3", "",
										"MAFLogonCoreCDVPluginErrorDomain")
										.getJSONObject());
								return;
							} catch (LogonCoreException e) {
								callbackContext
										.error(new PluginError(e
												.getErrorCode(), e
												.getLocalizedMessage(),
												"MAFLogonCoreErrorDomain")
												.getJSONObject());
								return;
							}

							// register returns no result here; success or failure is delivered to
							// registrationFinished.
							logonCore.register(ctx);

						}
					}
				};

				// Fills only empty fields: with an existing farmId "F1", a given farmId of "" or
				// null becomes "F1", while a given "F2" is kept. Only farmId and resourcePath are
				// merged this way.
				private LogonCoreContext updateRegistrationContext(
						LogonCoreContext contextWithChanges) {

					LogonCoreContext existingContext = MAFLogonCoreCDVPlugin.logonCore
							.getLogonContext();

					String sItemValue = existingContext.getFarmId();
					if ( sItemValue != null && sItemValue.length() > 0 ) {
						String sGivenFarmId = contextWithChanges.getFarmId();
						if ( sGivenFarmId == null || sGivenFarmId.length() == 0 )
							contextWithChanges.setFarmId( sItemValue );
					}
					sItemValue = existingContext.getResourcePath();
					if ( sItemValue != null && sItemValue.length() > 0 ) {
						String sGivenResourcePath= contextWithChanges.getResourcePath();
						if ( sGivenResourcePath == null || sGivenResourcePath.length() == 0 )
							contextWithChanges.setResourcePath( sItemValue );
					}
				
					return contextWithChanges;
				}

			});
		}
	}

	
	/**
	 * Cancel an ongoing registration.
	 * 
	 */
	private void cancelRegistration(JSONArray args,
			CallbackContext callbackContext) {
		// Stores the callback in deletionCallbackContext, which deregistrationFinished answers; a
		// LogonCoreException thrown synchronously is reported here instead.
		if (checkInitialization(callbackContext)) {
			try {
				deletionCallbackContext = callbackContext;
				logonCore.cancelRegistration(logonCore.getLogonContext());
			} catch (LogonCoreException e) {

				callbackContext.error(new PluginError(e.getErrorCode(),
						e.getLocalizedMessage(), "MAFLogonCoreErrorDomain")
						.getJSONObject());
			}
		}
	}

	/**
	 * Create the secure store and persist the registration
	 * 
	 */
	private void persistRegistration(JSONArray args,
			CallbackContext callbackContext) {
		// Finishes server registration on a worker thread in a fixed order: parse the passcode and
		// policy from args[0], create the store, set its policy, unlock it, then persist the
		// registration. A failure while setting the policy or unlocking removes the store again.
		// Success replies with state and context.
		if (checkInitialization(callbackContext)) {
			{
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						if (null == args || args.length() == 0) {
							callbackContext.error(new PluginError(
									"3", "",
									"MAFLogonCoreCDVPluginErrorDomain")
									.getJSONObject());
						} else {
							String passcode = null;

							DVPasswordPolicy supDVPolicy = null;

							try {
								String json_context = getStringOrNullFromArray(
										args, 0);
								if (json_context == null) {
									callbackContext.error(new PluginError(
											"3",
											"",
											"MAFLogonCoreCDVPluginErrorDomain")
											.getJSONObject());
									return;
								} else {
									JSONObject context = new JSONObject(
											json_context);
									JSONObject policyContext = getObjectOrNullFromObject(
											context, "policyContext");
									supDVPolicy = convertJSONToDVPolicy(policyContext);
									passcode = getStringOrNullFromObject(
											context, "passcode");

								}

							} catch (JSONException e) {
								callbackContext.error(new PluginError(
										"3", "",
										"MAFLogonCoreCDVPluginErrorDomain")
										.getJSONObject());
								return;
							}
							try {
								// The second argument is passcode != null, so a JSON null passcode
								// passes null together with false.
								logonCore.createStore(passcode,
										passcode != null);
							
							} catch (LogonCoreException e) {
								callbackContext
										.error(getSecureStoreError(e).getJSONObject());
								return;
							}
							try {
								logonCore.setSecureStorePasswordPolicy(supDVPolicy);
								logonCore.unlockStore(passcode);
								// With no passcode, a defaulton vault type is switched to
								// defaultoff and persisted, so getStateMap later reports
								// defaultPasscodeUsed as true.
								if (passcode == null) {
									LogonCore.DVType type = logonCore.getLogonContext().getDVType();
									if (type == DVType.defaulton) {
										logonCore.getLogonContext().setDVType(LogonCore.DVType.defaultoff);
										logonCore.persistDV();
									}
								}
							} catch (LogonCoreException e) {
								try {
									// Rolls back the store created above; a failure to remove it
									// is only logged, and the original error is still reported.
									logonCore.removeStore();
								} catch (LogonCoreException e1) {
									Log.e(LOG_TAG,
											"Deletion of secure store failed.");
								}
								callbackContext
										.error(getSecureStoreError(e).getJSONObject());
								return;
							}

							try {
								logonCore.persistRegistration();
							} catch (LogonCoreException e) {
								callbackContext.error(new PluginError(e
										.getErrorCode(), e
										.getLocalizedMessage(),
										"MAFLogonCoreErrorDomain")
										.getJSONObject());
								return;
							}

							callbackContext
									.sendPluginResult(pluginResultWithReturnObject(
											true, null));
						}
					};
				});
			}
		}
	}

	/**
	 * Create a secure store using the given passcode and passcode policy
	 * 
	 */
	private void createSecureStore(JSONArray args,
			CallbackContext callbackContext) {

		// Creates the store-mode store from a JSON string in args[0] that holds an optional
		// passcode and policyContext. Called in server mode, it logs an error and still proceeds.
		// On any DataVaultException during create, policy, unlock, parameter save or timeout, the
		// store is removed and a mapped error is returned.
		if (!noSMPRegistration) {
			clientLogger.logError("createSecureStore invoked when noSMPRegistration is false.");
		}
		
		if (null == args || args.length() == 0) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {
			String json_context = getStringOrNullFromArray(args, 0);
			if (json_context == null) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else {
				DVPasswordPolicy supDVPolicy = null;
				String passcode = null;
				int timeout = KapselSecureStoreManager.DEFAULT_TIMEOUT;
				try {

					// might throw exception
					JSONObject context = new JSONObject(json_context);
					JSONObject policyContext = getObjectOrNullFromObject(
							context, "policyContext");
					supDVPolicy = convertJSONToDVPolicy(policyContext);
					passcode = getStringOrNullFromObject(context, "passcode");
					String sTimeout = null;
					// getString turns a numeric lockTimeout such as 300 into "300", which parses
					// back to 300; a value such as "5m" logs the warning and keeps
					// DEFAULT_TIMEOUT.
					if (policyContext != null) {
						sTimeout = getStringOrNullFromObject(policyContext,
								"lockTimeout");
					}
					if (sTimeout != null) {
						try {
							timeout = Integer.parseInt(sTimeout);
						} catch (NumberFormatException ex) {
							clientLogger
									.logWarning("Invalid format for lockTimeout; using default value = "
											+ KapselSecureStoreManager.DEFAULT_TIMEOUT);
						}
					}

				} catch (JSONException e) {
					callbackContext.error(new PluginError(
							"3", "",
							"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
					return;
				}
				try {
					secureStoreManager.createStore(passcode, _appId);
					if (supDVPolicy != null) {
						secureStoreManager
								.setSecureStorePasswordPolicy(supDVPolicy);
					}
					secureStoreManager.unlockStore(passcode);

					// If there are any authentication parameters pre-provided (i.e. by a provisioner, store them.
					if (provParams != null && provParams.size() > 0) {
						byte[] pbytes = LogonCoreContext.mapToBytes(provParams);
						secureStoreManager.addDataToStore(PROV_PARAM_KEY, pbytes);	
					}

					secureStoreManager.setTimeout(timeout);
				} catch (DataVaultException e) {
					clientLogger.logError("Exception creating secure store: "
							+ e.getLocalizedMessage());
					try {
						secureStoreManager.removeStore();
					} catch (DataVaultException e1) {
						clientLogger
								.logError("Exception removing store: "
										+ e1.getLocalizedMessage());
					}
					callbackContext
					.error(getSecureStoreError(e).getJSONObject());
					return;
				}

				callbackContext
						.sendPluginResult(pluginResultWithStateNoServer());
			}
		}

	}

	/**
	 * Reset the application back to the server configuration after deleting the
	 * secure store.
	 * 
	 */
	private void reset(JSONArray args, CallbackContext callbackContext) {
		// Returns the app to its start state. It deletes any provider certificate, clears the
		// default shared preferences and re-saves the pairs given in args[0]. On the UI thread it
		// empties WebView and java.net cookies, cache and history, then loads the start page. It
		// also finishes deregistration if the app is still registered. The callback succeeds only
		// from the UI-thread task.
		if (certificateProvider != null) {
			Map<Object, Object> params = new HashMap<Object, Object>();
			params.put(
					"androidContext",
					getActivity());
			certificateProvider.setParameters(params);
			certificateProvider.deleteStoredCertificate();
		}
		
		clientLogger.logDebug("reset() called");
		
		// A missing or non-JSON argument only logs a warning and leaves jsonPrefsToReSave null, so
		// no preferences are restored.
		final String strPrefsToReSave = args.optString(0);
		JSONObject jsonPrefsToReSave = null;
		try {
			jsonPrefsToReSave = new JSONObject(strPrefsToReSave);
		} catch (JSONException e) {
			clientLogger.logWarning("JSONException while parsing argument in call to reset: " + e.getLocalizedMessage());
		}
		
		cordova.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {

				// Wait a second before going through the sup routes.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					clientLogger.logDebug("InterruptedException waiting before clearing cookie on supRoute");
				}
				
				final HashMap<String, SUPRoute> supRoutes = RouteManager.getAllRoutes();
				if (supRoutes != null) {
					Set<String> keys = supRoutes.keySet();
					Iterator<String> iter = keys.iterator();
					while (iter.hasNext()) {
						final String key = iter.next();
						SUPRoute route = supRoutes.get(key);
					}
				}
			}
		});

		// Remove all the shared preferences

		// Get the shared preferences
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.cordova.getActivity());

		// Clear all the shared preferences
		sharedPrefs.edit().clear().commit();

		if (jsonPrefsToReSave != null) {
			// Get the keys
			Iterator<String> iter = jsonPrefsToReSave.keys();

			// While there are keys remaining
			while (iter.hasNext()) {
				String strKey = iter.next();
				try {
					String strValue = jsonPrefsToReSave.getString(strKey);
					// Every value is stored as a string; for example, a JSON 5 is saved as "5",
					// because getString coerces it.
					sharedPrefs.edit().putString(strKey, strValue).apply();
				} catch (JSONException e) {
					clientLogger.logWarning("JSONException while resaving preferences: " + e.getLocalizedMessage());
				}
			}
		}

		// Delete all the cookies
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Deleting cookies from the WebView cookie manager
				android.webkit.CookieManager cookieManager = android.webkit.CookieManager
						.getInstance();
				// Both the WebView cookie jar and the process-wide java.net handler are emptied,
				// because native requests and web content keep separate cookie stores.
				if (cookieManager != null) {
					// Clear all the cookies
					cookieManager.removeAllCookie();
					cookieManager.removeSessionCookie();
				}

				// Deleting cookies in the default java.net cookie handler
				CookieHandler cookieHandler = CookieHandler.getDefault();
				if (cookieHandler != null
						&& cookieHandler instanceof java.net.CookieManager) {
					java.net.CookieManager sapCookieManager = (java.net.CookieManager) cookieHandler;

					CookieStore sapCookieStore = sapCookieManager
							.getCookieStore();
					if (sapCookieStore != null) {
						sapCookieStore.removeAll();
					}
				}

				// Delete all the cached data
				webView.clearCache(true);
				webView.clearHistory();

				// Load the start page
				webView.loadUrlIntoView(Config.getStartUrl(), false);

				callbackContext.success();
			}
		});

		// Finish the deregistration if the app is still registered
		if (logonCore != null && logonCore.isRegistered()) {
			logonCore.deregistrationFinished(true);
		}
	}
	
	/**
	 * Reloads the configured start URL; callbackContext may be null, for example when the password
	 * dialog passes a reply target that was never set.
	 */
	private void loadStartPage(CallbackContext callbackContext) {
		webView.loadUrlIntoView(Config.getStartUrl(), false);
		if (callbackContext != null) {
			callbackContext.success();
		}
	}
	
	/**
	 * Replies with the app's display label as resolved by PackageManager, or with the exception
	 * message if the package is not found.
	 */
	private void getNativeAppName(CallbackContext callbackContext) {
		final PackageManager pm = cordova.getActivity().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(cordova.getActivity().getPackageName(), 0);
            callbackContext.success((String) pm.getApplicationLabel(ai));
        } catch (final NameNotFoundException e) {
        	callbackContext.error(e.getMessage());
        }
	}

	/**
	 * Delete secure store for an online application
	 * 
	 */
	private void deleteSecureStore(JSONArray args,
			CallbackContext callbackContext) {
		// Deletes the store-mode store and any stored provider certificate, and refuses with code
		// "4" while the store is locked. The provider certificate is deleted before the lock
		// check, so it is gone even when the store deletion is refused.
		if (!noSMPRegistration) {
			clientLogger.logError("deleteSecureStore invoked when noSMPRegistration is false.");
		}
		
		if (certificateProvider != null) {
			certificateProvider.deleteStoredCertificate();
		}

		if (secureStoreManager != null) {
			if (!secureStoreManager.isStoreOpen()) {
				callbackContext.error(new PluginError("4",
						"Cannot delete datavault while it is locked.",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
				return;
			}
			secureStoreManager.removeStore();
		}

		callbackContext.sendPluginResult(pluginResultWithStateNoServer());
	}

	/**
	 * Returns 1 if a vault exists for the given application id, otherwise 0.
	 * 
	 */
	private void isRegistered(JSONArray args, CallbackContext callbackContext) {
		// Answers by checking whether a vault exists for the id in args[0], independent of the
		// logon core and the current mode; PrivateDataVault is initialized with the application
		// context on every call.
		String appID = args.optString(0);

		PrivateDataVault.init(cordova.getActivity().getApplicationContext());

		if (PrivateDataVault.vaultExists(appID)) {
			callbackContext.success(1);
		} else {
			callbackContext.success(0);
		}
	}

	/**
	 * Stores the user creation policy and, if given, the registration context
	 * values in the shared preferences.
	 * 
	 */
	private void setUserCreationPolicy(JSONArray args,
			CallbackContext callbackContext) {

		// Writes the user creation policy, defaulting to automatic, into the MAF_PREFERENCE_FILE
		// preferences. When args[2] is an object, it also writes the server host, port, https
		// flag, farm id and resource path there. The https text is stored as a boolean that is
		// true only for a case-insensitive "true", so "yes" is saved as false.
		String userCreationPolicyToSet = args.optString(0,
				LogonCore.UserCreationPolicy.automatic.toString());
		args.optString(1);
		JSONObject registrationContext = args.optJSONObject(2);

		final SharedPreferences prefs = cordova.getActivity()
				.getSharedPreferences("MAF_PREFERENCE_FILE",
						Context.MODE_PRIVATE);

		prefs.edit()
				.putString(
						LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY
								.toString(), userCreationPolicyToSet).apply();

		prefs
				.getString(
						LogonCore.SharedPreferenceKeys.PREFERENCE_ID_USERCREATIONPOLICY
								.toString(),
						LogonCore.UserCreationPolicy.automatic.toString());

		// Set the registration context properties in shared preferences if it
		// exists
		if (registrationContext != null) {
			// optString returns an empty string for a missing key, so absent fields are skipped
			// and never overwrite a previously stored value.
			String serverHost = registrationContext.optString("serverHost");
			if (serverHost != null && !serverHost.isEmpty()) {
				prefs.edit()
						.putString(
								LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERURL
										.toString(), serverHost).apply();
			}

			String serverPort = registrationContext.optString("serverPort");
			if (serverPort != null && !serverPort.isEmpty()) {
				prefs.edit()
						.putString(
								LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERPORT
										.toString(), serverPort).apply();
			}

			String https = registrationContext.optString("https");
			if (https != null && !https.isEmpty()) {
				boolean httpsStatus = false;
				if (https.equalsIgnoreCase("true")) {
					httpsStatus = true;
				}

				prefs.edit()
						.putBoolean(
								LogonCore.SharedPreferenceKeys.PREFERENCE_ID_HTTPSSTATUS
										.toString(), httpsStatus).apply();
			}

			String farmId = registrationContext.optString("farmId");
			if (farmId != null && !farmId.isEmpty()) {
				prefs.edit()
						.putString(
								LogonCore.SharedPreferenceKeys.PREFERENCE_ID_SUPSERVERFARMID
										.toString(), farmId).apply();
			}

			String resourcePath = registrationContext.optString("resourcePath");
			if (resourcePath != null && !resourcePath.isEmpty()) {
				prefs.edit()
						.putString(
								LogonCore.SharedPreferenceKeys.PREFERENCE_ID_URLSUFFIX
										.toString(), resourcePath).apply();
			}
		}

		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	void sendJSEvent(final String event) {
		webView.sendJavascript(event);
	}
	
	private void deleteEncryptedStorage() {
		// Broadcasts the smp-reset-data message with null data through Cordova's plugin manager;
		// any plug-in that handles that id in onMessage receives it.
		webView.getPluginManager().postMessage("smp-reset-data", null);
	}

	private void deleteRegistration(JSONArray args,
			CallbackContext callbackContext) {
		// Clears the cached application id first. Store mode removes the store, broadcasts the
		// reset message, deletes the provider certificate and replies at once. Server mode
		// deregisters on a worker thread and leaves the reply to deregistrationFinished through
		// deletionCallbackContext.
		_appId = null;
		if (noSMPRegistration && secureStoreManager != null) {
			secureStoreManager.removeStore();
			deleteEncryptedStorage();
			JSONObject jsonObj = new JSONObject();
			try {
				// The reply wraps the store-mode context under a context key; a JSONException here
				// is only logged, and the reply still goes out.
				jsonObj.put("context", new JSONObject(getContextOnlineApp()));
			} catch (JSONException e) {
				clientLogger.logDebug("JSONException while getting context: " + e);
			}
			if (certificateProvider != null) {
				Map<Object, Object> params = new HashMap<Object, Object>();
				params.put(
						"androidContext",
						getActivity());
				certificateProvider.setParameters(params);
				certificateProvider.deleteStoredCertificate();
			}
			callbackContext.success(jsonObj);
		} else if (checkInitialization(callbackContext)) {

			deletionCallbackContext = callbackContext;
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					logonCore.deregister();
					// If a certificate provider was used, also provide it with
					// the deletion call:
					if (certificateProvider != null) {
						Map<Object, Object> params = new HashMap<Object, Object>();
						params.put(
								"androidContext",
								getActivity());
						certificateProvider.setParameters(params);
						certificateProvider.deleteStoredCertificate();
					}
				};
			});
		}
	}

	/**
	 * Change the passcode. It is only possible to update a secure store that
	 * was created with a custom passcode
	 * 
	 */
	private void changePasscode(JSONArray args, CallbackContext callbackContext) {
		// Needs both passcodes, old in args[0] and new in args[1], and either may be JSON null. In
		// server mode, the third argument to changeApplicationPassword is true for the alwayson
		// and defaulton vault types and false for the others.
		if (null == args || args.length() < 2) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {
			String oldPasscode = getStringOrNullFromArray(args, 0);
			String newPasscode = getStringOrNullFromArray(args, 1);

			if (noSMPRegistration) {
				try {
					secureStoreManager.changeApplicationPassword(oldPasscode,
							newPasscode);
				} catch (DataVaultException e) {
					callbackContext.error(getSecureStoreError(e)
							.getJSONObject());
					return;
				}
				callbackContext.sendPluginResult(pluginResultWithStateNoServer());
			} else if (checkInitialization(callbackContext)) {

				try {
					DVType datavaultType = logonCore.getLogonContext()
							.getDVType();
					logonCore
							.changeApplicationPassword(
									oldPasscode,
									newPasscode,
									(datavaultType == DVType.alwayson || datavaultType == DVType.defaulton));
				} catch (LogonCoreException e) {
					callbackContext.error(getSecureStoreError(e)
							.getJSONObject());
					return;
				}

				callbackContext
						.sendPluginResult(pluginResultWithReturnObject(true,
								null));
			}
		}
	}
	
	/**
	 * Translates a logon core store error code into the code space of
	 * MAFSecureStoreManagerErrorDomain through a fixed table; for example, "52" becomes "10".
	 * Known codes carry an empty message, while any unknown code passes through unchanged together
	 * with its localized message.
	 */
	private PluginError getSecureStoreError(LogonCoreException e)
	{
		String errorCode = e.getErrorCode();
		String newErrorCode = "";
		String newMsg = "";
		
		if(errorCode.equals("0"))
		{
			//OK error
			newErrorCode = "0";			
		}
		else if(errorCode.equals("50")){
			//No such user
			newErrorCode = "9";	
		}
		else if(errorCode.equals("51")){
			//Already exists
			newErrorCode = "14";	
		}
		else if(errorCode.equals("52")){
			//accessKeyError
			newErrorCode = "10";	
		}
		else if(errorCode.equals("53")){
			//passwordChanged
			newErrorCode = "13";	
		}
		else if(errorCode.equals("54")){
			//couldNotChangePW
			newErrorCode = "11";	
		}
		else if(errorCode.equals("55")){
			//couldNotGeneratePW
			newErrorCode = "12";	
		}
		else if(errorCode.equals("56")){
			//no such datavault
			newErrorCode = "15";	
		}
		else if(errorCode.equals("57")){
			//password policy error
			newErrorCode = "8";	
		}
		else if(errorCode.equals("5")){
			//invalid path
			newErrorCode = "5";	
		}
		else if(errorCode.equals("3")){
			//invalid argument
			newErrorCode = "16";	
		}
		else
		{
			newErrorCode = errorCode;
			newMsg = e.getLocalizedMessage();
		}		
	
		return new PluginError(newErrorCode, newMsg, "MAFSecureStoreManagerErrorDomain");		
	}
	
	/**
	 * Same translation for DataVaultException, whose numeric code is first turned into text. For
	 * the policy error "57", the vault's policy is also attached as a JSON string, so JavaScript
	 * receives the rules that the passcode did not meet.
	 */
	private PluginError getSecureStoreError(DataVaultException e)
	{
		String errorCode = String.valueOf(e.getErrorCode());
		String newErrorCode = "";
		String newMsg = "";
        String stringifiedPasscodePolicy = null;
		
		if(errorCode.equals("0"))
		{
			//OK error
			newErrorCode = "0";			
		}
		else if(errorCode.equals("50")){
			//No such user
			newErrorCode = "9";	
		}
		else if(errorCode.equals("51")){
			//Already exists
			newErrorCode = "14";	
		}
		else if(errorCode.equals("52")){
			//accessKeyError
			newErrorCode = "10";	
		}
		else if(errorCode.equals("53")){
			//passwordChanged
			newErrorCode = "13";	
		}
		else if(errorCode.equals("54")){
			//couldNotChangePW
			newErrorCode = "11";	
		}
		else if(errorCode.equals("55")){
			//couldNotGeneratePW
			newErrorCode = "12";	
		}
		else if(errorCode.equals("56")){
			//no such datavault
			newErrorCode = "15";	
		}
		else if(errorCode.equals("57")){
			//password policy error
			newErrorCode = "8";	
            DVPasswordPolicy passcodePolicy = e.getDvPasswordPolicy();

            if (null != passcodePolicy) {
                HashMap<String, Object> policyMap = dvPolicyToHashMap(passcodePolicy);
                JSONObject jsonObject = new JSONObject(policyMap);
                stringifiedPasscodePolicy = jsonObject.toString();
            }
		}
		else if(errorCode.equals("5")){
			//invalid path
			newErrorCode = "5";	
		}
		else if(errorCode.equals("3")){
			//invalid argument
			newErrorCode = "16";	
		}
		else
		{
			newErrorCode = errorCode;
			newMsg = e.getLocalizedMessage();
		}		
	
		return new PluginError(newErrorCode, newMsg, "MAFSecureStoreManagerErrorDomain", stringifiedPasscodePolicy);		
	}

	/**
	 * Change the backend password
	 * 
	 */
	private void changePassword(JSONArray args, CallbackContext callbackContext) {
		// Stores the reply target before validating the arguments, then runs setBackendPassword on
		// a worker thread; a JSON null in args[0] becomes an empty password. This method sends no
		// reply on success: the dialog's OK button, a LogonCoreException or backendPasswordChanged
		// answers instead.
		if (checkInitialization(callbackContext)) {
			passwordChangeCallbackContext = callbackContext;

			if (null == args || args.length() == 0) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else {
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						String pwdString = "";
						try {
							if (args.isNull(0)) {
								pwdString = "";
							} else {
								pwdString = args.getString(0);
							}
						} catch (JSONException e) {
							callbackContext.error(new PluginError(
									"3", "",
									"MAFLogonCoreCDVPluginErrorDomain")
									.getJSONObject());
							return;
						}

						setBackendPassword(pwdString);

					};
				});
			}

		}
	}

	/**
	 * Sets a new backend password on the current logon context. When the password is accepted, it
	 * drops the cached context map and shows a non-cancelable dialog. The dialog's OK button
	 * reloads the start page, answers the pending change and releases the guard. The dialog is
	 * shown only while the activity is not finishing.
	 */
	public void setBackendPassword(final String pwdString) {
		if (logonCore != null) {
			final LogonCoreContext context = logonCore.getLogonContext();
			if (context != null) {
				// changingPassword acts as a guard that lets only one password change run at a
				// time. It is set to true here and set back to false when the user dismisses
				// the confirmation dialog or when the password is rejected. A second request that
				// arrives before then is logged and dropped.
				synchronized (changingPassword) {
					if (changingPassword) {
						clientLogger
								.logDebug("Ignoring duplicate request to change password.");
						return;
					} else {
						changingPassword = new Boolean(true);
					}
				}
				
				try {
					context.setBackendPassword(pwdString);
					//The password has been accepted
					_cachedContextMap = null;

					// The strings are looked up and the dialog is built on the calling worker
					// thread; only show is posted to the UI thread.
					final String localizedOK = cordova.getActivity().getString(
									R.string.logon_ok);
					String localizedPasswordChanged = cordova.getActivity().getString(
									R.string.logon_password_changed);
					String localizedAppWillReload = cordova.getActivity().getString(
									R.string.logon_app_will_reload);
					final AlertDialog.Builder authDialog =
							new AlertDialog.Builder(cordova.getActivity())
							.setTitle(localizedPasswordChanged)
							.setCancelable(false)
							.setMessage(localizedAppWillReload)
							.setPositiveButton(localizedOK, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									loadStartPage(passwordChangeCallbackContext);
									
									synchronized (changingPassword) {
										changingPassword = new Boolean(false);
									}
								}
							});
					if (!cordova.getActivity().isFinishing()) {
						cordova.getActivity().runOnUiThread(new Runnable() {
							public void run() {
								authDialog.show();
							}
						});
					}
				} catch (LogonCoreException e) {
					clientLogger.logError("LogonCoreException while setting backend password.");
					synchronized (changingPassword) {
						changingPassword = new Boolean(false);
					}
					SMPBasePlugin.logStackTrace(clientLogger, e);
					if (passwordChangeCallbackContext != null) {
						passwordChangeCallbackContext
								.error("LogonCoreException while setting backend password.");
					}
				}
			}
		}
	}

	/**
	 * Lock the secure store
	 * 
	 */
	private void lockSecureStore(JSONArray args, CallbackContext callbackContext) {
		// Locks the store of the current mode; server-mode errors use MAFLogonCoreErrorDomain with
		// the logon core's own code.
		if (noSMPRegistration) {
			try {
				secureStoreManager.lockStore();
			} catch (DataVaultException e) {
				clientLogger.logError("DataVaultException while locking secure store: " + e.getLocalizedMessage());
			    callbackContext.error(getSecureStoreError(e).getJSONObject());
			}
			callbackContext.success();
		} else if (checkInitialization(callbackContext)) {

			try {
				logonCore.lockStore();
			} catch (LogonCoreException e) {
				callbackContext.error(new PluginError(e.getErrorCode(),
						e.getLocalizedMessage(), "MAFLogonCoreErrorDomain")
						.getJSONObject());
				return;
			}

			callbackContext.success();
		}
	}

	/**
	 * Unlock the secure store with the given passcode
	 * 
	 */
	private void unlockSecureStore(JSONArray args,
			CallbackContext callbackContext) {
		// Unlocks the store of the current mode with args[0], which may be null. In store mode,
		// success restores saved provisioning parameters to a provisioned provider and applies a
		// deferred MDM policy. In server mode, the default cookie handler is detached during the
		// unlock, and afterwards a provisioned provider gets its parameters and its stored
		// certificate goes to the logon core. A failure replies with the mapped error plus a
		// passcodePolicy object.
		if (null == args || args.length() == 0) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {
			String passcode = getStringOrNullFromArray(args, 0);

			if (noSMPRegistration) {
				try {
					secureStoreManager.unlockStore(passcode);

					if ((null != certificateProvider) && isCertProviderProvisioned) {
						// need to reinitialize certificate provider
						Map<Object, Object> parameters = new HashMap<Object, Object>();
						parameters.put(
								"androidContext",
								getActivity());
						// Parameters reach the provider only when the store holds a non-empty
						// saved blob; otherwise the provider keeps what it had.
						byte[] pbytes = secureStoreManager.getByteDataFromStore(PROV_PARAM_KEY);
						if ((null != pbytes) && (pbytes.length > 0)) {
							provParams = LogonCoreContext.mapFromBytes(pbytes);
							if (provParams != null && provParams.size() > 0) {
								parameters.putAll(provParams);
							}
							certificateProvider.setParameters(parameters);
						}
					}
					if (dvPolicyMustBeAppliedOnUnlock) {
						applyPasscodePolicy();
					}
				} catch (DataVaultException e) {
					clientLogger.logError("DataVaultException while unlocking secure store: " + e.getLocalizedMessage());
					// The exception carries the policy that the passcode was checked against, if
					// any. Without one, the MDM policy from mdmConfig is used, and an mdmConfig
					// lacking passcodePolicy leaves the map empty.
					DVPasswordPolicy supPolicy = e.getDvPasswordPolicy();
					if ((supPolicy == null) && (mdmConfig != null)) {
						try {
							JSONObject jsonPolicy = mdmConfig.getJSONObject("passcodePolicy");
							supPolicy = convertJSONToDVPolicy(jsonPolicy);
						} catch (JSONException ex) {
							clientLogger.logWarning("JSONException getting passcodePolicy from mdmConfig: " + ex.getLocalizedMessage());
						}
					}
					HashMap<String, Object> policyMap = new HashMap<String, Object>();

					if (supPolicy != null) {
						policyMap.put("defaultAllowed", supPolicy.getIsDefaultPasswordAllowed());
						policyMap.put("hasDigits", supPolicy.getHasDigits());
						policyMap.put("hasLowerCaseLetters", supPolicy.getHasLower());
						policyMap.put("hasSpecialLetters", supPolicy.getHasSpecial());
						policyMap.put("hasUpperCaseLetters", supPolicy.getHasUpper());
						policyMap.put("minLength", supPolicy.getMinLength());
						policyMap.put("minUniqueChars", supPolicy.getMinUniqueChars());
					}
					JSONObject error = getSecureStoreError(e).getJSONObject();
					try {
						error.put("passcodePolicy", new JSONObject(policyMap));
						if (passcode == null) error.put("defaultPasscodeUsed", true);
					} catch (JSONException ex) {
						clientLogger.logError("JSONException putting passcode policy in error object: " + ex.getLocalizedMessage());
					}
					callbackContext.error(error);
					
					// The error reply goes out first; the encrypted-storage reset is broadcast
					// afterwards, and only for code UNLOCK_PASSCODE_POLICY_ERROR.
					if (String.valueOf(e.getErrorCode()).equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
						deleteEncryptedStorage();
					}
					return;
				}

				callbackContext.sendPluginResult(pluginResultWithStateNoServer());

			} else if (checkInitialization(callbackContext)) {
				CookieHandler cookieHandler = CookieHandler.getDefault();
				// We don't want cookies to be sent while unlocking the data
				// vault
				CookieHandler.setDefault(null);
				try {
					logonCore.unlockStore(passcode);
					
					AuthProxy.startInterceptingIfNeeded();
					
				} catch (LogonCoreException e) {
					DVPasswordPolicy supPolicy = null;
					// The policy is found only when the logon core wrapped a DataVaultException as
					// the cause; otherwise the error carries an empty passcodePolicy object.
					if (e.getCause() instanceof DataVaultException) {
						DataVaultException exc = (DataVaultException) e
								.getCause();
						supPolicy = exc.getDvPasswordPolicy();
					}
					HashMap<String, Object> policyMap = new HashMap<String, Object>();

					if (supPolicy != null) {
						policyMap.put("defaultAllowed",
								supPolicy.getIsDefaultPasswordAllowed());
						policyMap.put("hasDigits", supPolicy.getHasDigits());
						policyMap.put("hasLowerCaseLetters",
								supPolicy.getHasLower());
						policyMap.put("hasSpecialLetters",
								supPolicy.getHasSpecial());
						policyMap.put("hasUpperCaseLetters",
								supPolicy.getHasUpper());
						policyMap.put("minLength", supPolicy.getMinLength());
						policyMap.put("minUniqueChars",
								supPolicy.getMinUniqueChars());
					}
					JSONObject error = getSecureStoreError(e).getJSONObject();
					
					try {
						error.put("passcodePolicy", new JSONObject(policyMap));
					} catch (JSONException ex) {
						clientLogger.logError("JSONException putting passcode policy in error object: " + ex.getLocalizedMessage());
					}
					callbackContext.error(error);
					if (e.getErrorCode().equals(UNLOCK_PASSCODE_POLICY_ERROR)) {
						deleteEncryptedStorage();
					}
					return;
				} finally {
					// Runs after success and failure alike, so the handler saved above is always
					// put back, even when it was null.
					CookieHandler.setDefault(cookieHandler);
				}
				
				if (isCertProviderProvisioned && certificateProvider != null) {
					// need to reinitialize certificate provider
					Map<Object, Object> parameters = new HashMap<Object, Object>();
					parameters.put("androidContext",
							getActivity());
					// This local map shadows the field; a non-empty map is also saved into the
					// field, so later provider calls reuse it.
					Map<Object, Object> provParams = LogonCore.getInstance()
							.getLogonContext().getProvParameters();

					if (provParams != null && provParams.size() > 0) {
						this.provParams = provParams;
						parameters.putAll(provParams);
					}
					certificateProvider.setParameters(parameters);
					LogonCore
							.getInstance()
							.setCertificate(certificateProvider.getStoredCertificate());
				    
				}

				callbackContext
						.sendPluginResult(pluginResultWithReturnObject(true,
								null));
			}
		}
	}

	/**
	 * Set a custom object in the secure store
	 * 
	 */
	private void setSecureStoreObject(JSONArray args,
			CallbackContext callbackContext) {
		// Key and value must both be non-null strings. Storage goes through the mode-dependent
		// overload below, and each exception type maps to its own error domain.
		if (null == args || args.length() < 2) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {
			String key = getStringOrNullFromArray(args, 0);
			String object = getStringOrNullFromArray(args, 1);

			if (key == null || object == null) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else if (noSMPRegistration || checkInitialization(callbackContext)) {
				try {
					setSecureStoreObject(key, object);
				} catch (DataVaultException e) {
					clientLogger.logError("DataVaultException while settings secure store object: " + e.getLocalizedMessage());
					callbackContext.error(getSecureStoreError(e).getJSONObject());
					return;
				} catch (LogonCoreException e) {
					callbackContext.error(new PluginError(e.getErrorCode(), e
							.getLocalizedMessage(), "MAFLogonCoreErrorDomain")
							.getJSONObject());
					return;
				}

				callbackContext.success();
			}
		}
	}

	/**
	 * Asks the logon core whether the server policy changed, using logonCore without
	 * checkInitialization, so initWithApplicationId must have run. The listener answers success on
	 * passcodePolicyUpdated, whatever the state, and -1 on a download failure; a synchronous
	 * LogonCoreException also gives -1.
	 */
	public void checkServerPasscodePolicyUpdate(
			final CallbackContext callbackContext) {
		LogonCore.PasscodePolicyChangedListener listener = new LogonCore.PasscodePolicyChangedListener() {

			public void passcodePolicyUpdated(
					LogonCore.PasscodePolicyState state, DVPasswordPolicy policy) {
				clientLogger.logDebug("Passcode policy is being updated");
				callbackContext.success();
			}

			public void passcodePolicyDownloadFailed() {
				clientLogger.logDebug("Passcode policy download failed");
				callbackContext.error(-1);
			}
		};

		try {
			logonCore.hasPasscodePolicyChanged(listener);
		} catch (LogonCoreException e) {
			clientLogger.logDebug("Passcode policy download failed");
			callbackContext.error(-1);
		}
	}

	/**
	 * Routes a string write by mode: store mode goes through secureStoreManager and server mode
	 * through logonCore. It is public for callers that hold the plug-in through getInstance.
	 */
	public void setSecureStoreObject(String key, String object)
			throws DataVaultException, LogonCoreException {
		if (noSMPRegistration) {
			secureStoreManager.addDataToStore(key, object);
		} else {
			logonCore.addObjectToStore(key, object);
		}
	}

	/**
	 * Byte-array counterpart of setSecureStoreObject with the same mode routing;
	 * getSecureStoreBytes reads these values back.
	 */
	public void setSecureStoreBytes(String key, byte[] bytes)
			throws DataVaultException, LogonCoreException {
		if (noSMPRegistration) {
			secureStoreManager.addDataToStore(key, bytes);
		} else {
			logonCore.addObjectToStore(key, bytes);
		}
	}

	/**
	 * Get a custom object from the secure store
	 * 
	 */
	private void getSecureStoreObject(JSONArray args,
			CallbackContext callbackContext) {
		// Reads one string value by key and replies with it unchanged; the key must be a non-null
		// string.
		if (null == args || args.length() == 0) {
			callbackContext.error(new PluginError(
					"3", "",
					"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
		} else {
			String key = getStringOrNullFromArray(args, 0);

			if (key == null) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else if (noSMPRegistration || checkInitialization(callbackContext)) {
				String retValue;
				try {
					retValue = getSecureStoreObject(key);
				} catch (DataVaultException e) {
					clientLogger.logError("DataVaultException while gettings secure store object: " +
							e.getLocalizedMessage());
					callbackContext.error(getSecureStoreError(e).getJSONObject());
					return;
				} catch (LogonCoreException e) {
					callbackContext.error(new PluginError(e.getErrorCode(), e
							.getLocalizedMessage(), "MAFLogonCoreErrorDomain")
							.getJSONObject());
					return;
				}

				callbackContext.success(retValue);
			}
		}

	}

	/**
	 * Mode-routed read used by the handler above and by getSAMLSettings.
	 */
	public String getSecureStoreObject(String key) throws DataVaultException,
			LogonCoreException {
		String retValue;
		if (noSMPRegistration) {
			retValue = secureStoreManager.getDataFromStore(key);
		} else {
			retValue = logonCore.getObjectFromStore(key);
		}
		return retValue;
	}

	/**
	 * Returns the host, port, backend user and backend password of the
	 * registration in progress, or null if there is none.
	 * Use this function cautiously.
	 */
	public String[] getRegistrationDetails() {
		
		String[] retValue;
		
		if ( registrationContext != null ) {
		
			retValue = new String[4];
			
			retValue[0] = registrationContext.getHost();
			// The port becomes text, for example 8443 becomes "8443". If reading the backend user
			// or password throws, the whole array is discarded and null is returned.
			retValue[1] = String.valueOf(registrationContext.getPort());
		
	
			try {
				retValue[2] = registrationContext.getBackendUser();
				retValue[3] = registrationContext.getBackendPassword();

			} catch (LogonCoreException e) {
				//log error, return null
				clientLogger.logDebug("LogonCoreException while getting registration details: " + e.getLocalizedMessage());
				retValue = null;
			}
		}
		else
			retValue = null;

		return retValue;
	}

	/**
	 * Mode-routed byte read that matches setSecureStoreBytes.
	 */
	public byte[] getSecureStoreBytes(String key) throws DataVaultException,
			LogonCoreException {
		byte[] retValue;
		if (noSMPRegistration) {
			retValue = secureStoreManager.getByteDataFromStore(key);
		} else {
			retValue = logonCore.getByteObjectFromStore(key);
		}
		return retValue;
	}

	/**
	 * Set the SSO passcode
	 * 
	 */
	private void setSSOPasscode(JSONArray args,
			final CallbackContext callbackContext) {
		// Runs on a worker thread. args[0] must be a non-null string, and success replies with the
		// refreshed state and context.
		if (checkInitialization(callbackContext)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					if (null == args || args.length() == 0) {
						callbackContext
								.error(new PluginError(
										"3", "",
										"MAFLogonCoreCDVPluginErrorDomain")
										.getJSONObject());
					} else {
						String ssoPasscode = getStringOrNullFromArray(args, 0);

						if (ssoPasscode == null) {
							callbackContext
									.error(new PluginError(
											"3",
											"",
											"MAFLogonCoreCDVPluginErrorDomain")
											.getJSONObject());
						} else {
							try {
								logonCore.setSSOPasscode(ssoPasscode);
							} catch (LogonCoreException e) {
								callbackContext.error(new PluginError(e
										.getErrorCode(), e.getMessage(),
										"MAFLogonCoreErrorDomain")
										.getJSONObject());
								return;
							}

							callbackContext
									.sendPluginResult(pluginResultWithReturnObject(
											true, null));
						}
					}
				};
			});
		}
	}

	/**
	 * Skip the Client Hub if mobile user chooses to do so
	 * 
	 */
	private void skipClientHub(CallbackContext callbackContext) {
		// Tells the logon core to skip the SSO passcode and replies with the refreshed state and
		// context.
		if (checkInitialization(callbackContext)) {

			logonCore.skipSSOPasscode();

			callbackContext
					.sendPluginResult(pluginResultWithReturnObject(true, null));
		}
	}

	/**
	 * Handle an event by responding with the current state and context.
	 * 
	 */
	private void onEvent(JSONArray args, CallbackContext callbackContext) {
		// The event id is only checked for presence; its value does not change the reply, which is
		// the current state and context of the active mode.
		if (noSMPRegistration || checkInitialization(callbackContext)) {
			if (null == args || args.length() == 0) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else {
				String eventId = getStringOrNullFromArray(args, 0);

				if (eventId == null) {
					callbackContext.error(new PluginError(
							"3", "",
							"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
				} else {

					if (noSMPRegistration) {
						callbackContext
								.sendPluginResult(pluginResultWithStateNoServer());

					} else {
						callbackContext
								.sendPluginResult(pluginResultWithReturnObject(
										true, null));
					}
				}
			}
		}
	}

	/**
	 * Sets timeout for a secure store
	 * 
	 */
	private void setTimeout(JSONArray args, CallbackContext callbackContext) {
		// Server mode only. args[0] is parsed as an integer, so "300" sets a vault timeout of 300,
		// while "5m" answers with error "3". Success replies with state and context.
		if (checkInitialization(callbackContext)) {

			if (null == args || args.length() == 0) {
				callbackContext.error(new PluginError(
						"3", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			} else {
				String timeout = getStringOrNullFromArray(args, 0);

				if (timeout == null) {
					callbackContext.error(new PluginError(
							"3", "",
							"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
				} else {
					try {
						logonCore
								.getLogonContext()
								.setVaultTimeout(
										Integer.parseInt(timeout));
					} catch (NumberFormatException e) {
						callbackContext.error(new PluginError(
								"3", "",
								"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
						return;
					}

					callbackContext
							.sendPluginResult(pluginResultWithReturnObject(
									true, null));
				}
			}

		}
	}

	/**
	 * Replies with a bare integer: the store manager's timeout in store mode, or the logon
	 * context's vault timeout in server mode after the initialization check.
	 */
	private void getTimeout(CallbackContext callbackContext) {
		int timeout;
		if (noSMPRegistration) {
			timeout = secureStoreManager.getTimeout();
		} else {
			if (checkInitialization(callbackContext)) {
				timeout = logonCore.getLogonContext().getVaultTimeout();
			} else {
				return;
			}
		}
		callbackContext.sendPluginResult(new PluginResult(Status.OK, timeout));
	}

	/**
	 * Set the Afaria credential name an password
	 * 
	 */
	private void setAfariaCredential(JSONArray args,
			final CallbackContext callbackContext) {
		// Parses afariaUser and afariaPassword from the JSON string in args[0] on a worker thread
		// and hands them to the logon core. A missing or null key yields an empty string. The
		// Afaria state read afterwards decides between an error and the state-and-context reply.
		if (checkInitialization(callbackContext)) {
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					if (null == args || args.length() == 0) {
						callbackContext
								.error(new PluginError(
										"3", "",
										"MAFLogonCoreCDVPluginErrorDomain")
										.getJSONObject());
					} else {

						String json_context = getStringOrNullFromArray(args, 0);
						if (json_context == null) {
							callbackContext
									.error(new PluginError(
											"3",
											"",
											"MAFLogonCoreCDVPluginErrorDomain")
											.getJSONObject());
						} else {

							String afariaUser;
							String afariaPassword;

							try {
								JSONObject context = new JSONObject(
										json_context);

								afariaUser = getValueForKeyInJSONObject(
										context, "afariaUser");
								afariaPassword = getValueForKeyInJSONObject(
										context, "afariaPassword");

							} catch (JSONException e) {
								callbackContext
										.error(new PluginError(
												"3",
												"",
												"MAFLogonCoreCDVPluginErrorDomain")
												.getJSONObject());
								return;
							}

							logonCore.setAfariaCredentials(afariaUser,
									afariaPassword);

							/**
							 * If the kapsel obtained credentials are incorrect,
							 * we receive a
							 * kAfariaStatusCredentialsNeeded. If we send a true
							 * option back, we receive the same status again.
							 * Hence, we would keep on looping without resolving
							 * the issue.
							 */
							AfariaStatus afariaState = logonCore
									.getLogonState().getAfariaState();
							if (afariaState == AfariaStatus.kAfariaStatusCredentialsNeeded) {
								PluginError error = new PluginError(
										"", "",
										"MAFLogonCoreCDVPluginErrorDomain");
								callbackContext.error(error.getJSONObject());
							} else {

								// The credentials have been set
								callbackContext
										.sendPluginResult(pluginResultWithReturnObject(
												true, null));
							}
						}
					}
				};
			});
		}
	}

	/**
	 * Copies the registration fields from JavaScript into a new LogonCoreContext through
	 * getValueForKeyInJSONObject, so a missing or null key arrives as an empty string. A missing
	 * https therefore parses to false. communicatorId must match a Channel constant by its exact
	 * name, because valueOf rejects any other non-empty text with IllegalArgumentException.
	 */
	private static LogonCoreContext convertJSONToRegistrationContext(
			JSONObject context) throws LogonCoreException {
		LogonCoreContext retValue = new LogonCoreContext();
		retValue.setHost(getValueForKeyInJSONObject(context, "serverHost"));
		retValue.setResourcePath(getValueForKeyInJSONObject(context,
				"resourcePath"));

		String https = getValueForKeyInJSONObject(context, "https");
		if (https != null) {
			boolean httpsBoolean = false;
			try {
				httpsBoolean = Boolean.parseBoolean(https);
			} catch (NumberFormatException e) {
				Log.d("MAFLogonCDVPlugin", "Could not format https value.");
			}

			retValue.setHttps(httpsBoolean);
		}

		String portString = getValueForKeyInJSONObject(context, "serverPort");
		if (portString != null) {
			// A numeric serverPort is used as given. Non-numeric text falls back to 443 with https
			// and 80 without; for example, "abc" with https "false" gives 80. An empty or missing
			// port takes the same fallback, and https is read first so that the fallback can
			// depend on it.
			Integer port = 443; // HTTPS Default Port
			
			try {
				port = Integer.parseInt(portString);
			} catch (NumberFormatException e) {
				Log.d("MAFLogonCDVPlugin",
						"Could not format integer value from given port, using default port.");
				if (retValue.isHttps()) {
					// Default HTTPS Port
					port = 443;
				} else {
					// If not https, use http default port
					port = 80;
				}
			}

			retValue.setPort(port);
		}

		retValue.setBackendUser(getValueForKeyInJSONObject(context, "user"));
		retValue.setBackendPassword(getValueForKeyInJSONObject(context,
				"password"));
		retValue.setFarmId(getValueForKeyInJSONObject(context, "farmId"));
		retValue.setDomain(getValueForKeyInJSONObject(context, "domain"));
		retValue.setGatewayClient(getValueForKeyInJSONObject(context, PluginConstants.keyLogonRegistrationContextGatewayClient));
		retValue.setPingpath(getValueForKeyInJSONObject(context, PluginConstants.keyLogonRegistrationContextGatewayPingPath));

		String channelString = getValueForKeyInJSONObject(context,
				"communicatorId");
		Channel channel = null;
		if (channelString != null && !(channelString.equals(""))) {
			channel = Channel.valueOf(channelString);
		}
		retValue.setChannel(channel);

		retValue.setSecurtityConfig(getValueForKeyInJSONObject(context,
				"securityConfig"));
		retValue.setSupUserName(getValueForKeyInJSONObject(context, "mobileUser"));
		retValue.setSupPassword(getValueForKeyInJSONObject(context,
				"activationCode"));

		String serviceVersionString = getValueForKeyInJSONObject(context,
				"registrationServiceVersion");

		// A missing registrationServiceVersion key and unknown text both fall back to
		// VERSION_DEFAULT.
		if (serviceVersionString == null) {
			serviceVersionString = "";
		}
		// Each version accepts a short alias or the enum's own name, ignoring case; for example,
		// "V2" and "v2" both select VERSION_V2.
		if (serviceVersionString.equalsIgnoreCase("latest")
				|| serviceVersionString
						.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_LATEST
								.toString())) {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_LATEST);
		} else if (serviceVersionString.equalsIgnoreCase("v1")
				|| serviceVersionString
						.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_V1
								.toString())) {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V1);
		} else if (serviceVersionString.equalsIgnoreCase("v2")
				|| serviceVersionString
						.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_V2
								.toString())) {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V2);
		} else if (serviceVersionString.equalsIgnoreCase("v3")
				|| serviceVersionString
						.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_V3
								.toString())) {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V3);
		} else if (serviceVersionString.equalsIgnoreCase("v4")
				|| serviceVersionString
						.equalsIgnoreCase(AppSettings.SETTINGS_VERSION.VERSION_V4
								.toString())) {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V4);
		} else {
			retValue.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_DEFAULT);
		}

		return retValue;
	}

	/**
	 * isNull is true for both a missing key and JSON null, so both return an empty string; any
	 * other value is coerced to text, for example 443 becomes "443". null comes back only if
	 * getString throws, which is logged.
	 */
	private static String getValueForKeyInJSONObject(JSONObject object,
			String key) {
		String retValue = null;
		try {
			if (object.isNull(key)) {
				retValue = "";
			} else {
				retValue = object.getString(key);
			}
		} catch (JSONException e) {
			Log.w("MAFLogonCDVPlugin", "Could not find value for key " + key
					+ " in registration context.");
		}

		return retValue;
	}

	/**
	 * Returns 0 for a missing, null or non-numeric value. "12" gives 12 and "twelve" gives 0. A
	 * JSON number 12 is first coerced to "12", and 1.5 becomes "1.5", which also yields 0.
	 */
	private static Integer getIntegerFromJSONObject(JSONObject object, String prop) {
		Integer retValue = 0;
		String stringValue = getStringOrNullFromObject(object, prop);
		if (stringValue != null) {
			try {
				retValue = Integer.parseInt(stringValue);
			} catch (NumberFormatException e) {
				Log.d(LOG_TAG, "Could not parse integer value.");
			}
		}

		return retValue != null ? retValue : 0;
	}

	/**
	 * true only for text equal to "true" ignoring case, so JSON true, "TRUE" and "True" map to
	 * true; anything else, including a missing key, maps to false.
	 */
	private static Boolean getBooleanFromJSONObject(JSONObject object,
			String prop) {
		Boolean retValue = false;
		String stringValue = getStringOrNullFromObject(object, prop);
		if (stringValue != null) {
			try {
				retValue = Boolean.parseBoolean(stringValue);
			} catch (NumberFormatException e) {
				Log.d("LOG_TAG", "Could not parse boolean value");
			}
		}

		return retValue != null ? retValue : false;
	}

	/**
	 * Returns null for a null or empty object. Otherwise the policy starts with the default
	 * passcode allowed, minimum length 8 and retry limit 20, and each present, non-null field
	 * overrides its default. For example, {"minLength": 6} yields minimum length 6 and retry limit
	 * 20, with the default passcode still allowed.
	 */
	private static DVPasswordPolicy convertJSONToDVPolicy(JSONObject policy) {
		DVPasswordPolicy retValue;
		// If the policy is null, that's okay. Return null;
		if (policy == null || policy.length() == 0) {
			retValue = null;
		} else {
			retValue = new DVPasswordPolicy();

			/**
			 * Defaults
			 */
			
			retValue.setIsDefaultPasswordAllowed(true);
			retValue.setMinLength(8);
			retValue.setRetryLimit(20);
			
			if ( !policy.isNull("expirationDays"))
				retValue.setExpirationDays(getIntegerFromJSONObject(policy,
						"expirationDays"));
	
			if ( !policy.isNull("hasDigits") )
				retValue.setHasDigits(getBooleanFromJSONObject(policy, "hasDigits"));
			if ( !policy.isNull("hasLowerCaseLetters") )
				retValue.setHasLower(getBooleanFromJSONObject(policy,
					"hasLowerCaseLetters"));
			if ( !policy.isNull("hasSpecialLetters") )
				retValue.setHasSpecial(getBooleanFromJSONObject(policy,
					"hasSpecialLetters"));
			if ( !policy.isNull("hasUpperCaseLetters") )
				retValue.setHasUpper(getBooleanFromJSONObject(policy,
					"hasUpperCaseLetters"));
	
			if (!policy.isNull("defaultAllowed"))
				retValue.setIsDefaultPasswordAllowed(getBooleanFromJSONObject(
						policy, "defaultAllowed"));
	
			if (!policy.isNull("lockTimeout"))
				retValue.setLockTimeout(getIntegerFromJSONObject(policy,
						"lockTimeout"));
	
			if (!policy.isNull("minLength"))
				retValue.setMinLength(getIntegerFromJSONObject(policy, "minLength"));
			if (!policy.isNull("minUniqueChars"))
				retValue.setMinUniqueChars(getIntegerFromJSONObject(policy, "minUniqueChars"));
	
			if (!policy.isNull("retryLimit"))
				retValue.setRetryLimit(getIntegerFromJSONObject(policy, "retryLimit"));
		}

		return retValue;
	}


	/**
	 * Create an object to contain the logon context.
	 * 
	 * @return The LogonCoreContext object as a hashmap
	 */
	private static HashMap<String, Object> getContextMap(
			DVPasswordPolicy supDVPolicy) throws LogonCoreException {
		HashMap<String, Object> retValue = new HashMap<String, Object>();

		HashMap<String, Object> registrationContext = new HashMap<String, Object>();
		LogonCoreContext context = logonCore.getLogonContext();
		registrationContext.put("activationCode", context.getSupPassword());

		Channel channel = context.getChannel();
		registrationContext.put("communicatorId",
				channel == null ? null : channel.toString());

		registrationContext.put("domain", context.getDomain());

		String farmId = context.getFarmId();
		// A farm id of "0" is reported as null, so JavaScript sees no farm id in that case.
		if (farmId != null && farmId.equals("0")) {
			farmId = null;
		}
		registrationContext.put("farmId", farmId);

		registrationContext.put("https", context.isHttps());
		registrationContext.put("mobileUser", context.getSupUserName());
		registrationContext.put("password", context.getBackendPassword());
		registrationContext.put("resourcePath", context.getResourcePath());
		registrationContext
				.put("securityConfig", context.getSecurtityConfig());

		registrationContext.put("serverHost", context.getHost());

		registrationContext.put("serverPort", context.getPort());

		registrationContext.put("user", context.getBackendUser());

		registrationContext.put("registrationServiceVersion", context
				.getRegistrationServiceVersion().toString());

		registrationContext.put("serviceVersionForRegistration", context
				.getServiceVersionForRegistration().toString());

		retValue.put("registrationContext", new JSONObject(registrationContext));

		HashMap<String, Object> policyMap = new HashMap<String, Object>();

		DVType datavaultType = logonCore.getLogonContext().getDVType();

		DVPasswordPolicy dvPolicy = supDVPolicy;
		if (dvPolicy == null) {
			try {
				dvPolicy = logonCore.getSecureStorePasswordPolicy();
			} catch (LogonCoreException e) {
				Log.e(LOG_TAG,
						"CORECDVPlugin: Could not retrieve secure store policy.");
			}
		}

		if (dvPolicy != null) {
			policyMap.put("alwaysOff",
					datavaultType == DVType.alwaysoff ? true
							: false);
			policyMap.put("alwaysOn",
					datavaultType == DVType.alwayson ? true : false);

			policyMap.put("defaultAllowed",
					dvPolicy.getIsDefaultPasswordAllowed());

			policyMap.put("defaultOn",
					datavaultType == DVType.defaulton ? true
							: false);

			policyMap.put("expirationDays", dvPolicy.getExpirationDays());

			policyMap.put("hasDigits", dvPolicy.getHasDigits());
			policyMap.put("hasLowerCaseLetters", dvPolicy.getHasLower());
			policyMap.put("hasSpecialLetters", dvPolicy.getHasSpecial());
			policyMap.put("hasUpperCaseLetters", dvPolicy.getHasUpper());
			policyMap.put("lockTimeout", logonCore.getLogonContext()
					.getVaultTimeout());

			policyMap.put("minLength", dvPolicy.getMinLength());
			policyMap.put("minUniqueChars", dvPolicy.getMinUniqueChars());

			policyMap.put("retryLimit", dvPolicy.getRetryLimit());
		}

		retValue.put("policyContext", new JSONObject(policyMap));

		// Client Hub
		MCIMStatus mcimState = logonCore.getLogonState().getMcimState();

		// registrationReadOnly is true when Client Hub provisioned the logon data, and
		// credentialsByClientHub when it provisioned the credentials; mcimProvisionComplete sets
		// both.
		retValue.put("registrationReadOnly",
				(mcimState == MCIMStatus.mcimProvisionedLogonData)
						|| (mcimState == MCIMStatus.mcimProvisionComplete));

		retValue.put("credentialsByClientHub",
				(mcimState == MCIMStatus.mcimProvisionedCredentials)
						|| (mcimState == MCIMStatus.mcimProvisionComplete));

		retValue.put("applicationConnectionId", context.getConnId());

		retValue.put("applicationEndpointURL", context.getAppEndPointUrl());

		retValue.put("policyReadOnly", !context.isVaultTimeoutWritable());

		UserCreationPolicy userCreationPolicy = logonCore.getLogonContext()
				.getUserCreationPolicy();

		if (userCreationPolicy == null)
			clientLogger.logWarning("UserCreationPolicy on Logon context is null.");

		// The string "null" rather than JSON null is sent when the context has no user creation
		// policy.
		retValue.put("afariaRegistration",
				userCreationPolicy != null ? userCreationPolicy.toString()
						: "null");
		return retValue;
	}
	
	/**
	 * Create an object to contain just the policy context.
	 * 
	 * @return The DVPasswordPolicy object as a map
	 */
	private HashMap<String, Object> dvPolicyToHashMap(DVPasswordPolicy dvPolicy) {
		HashMap<String, Object> retValue = new HashMap<String, Object>();
		HashMap<String, Object> policyMap = new HashMap<String, Object>();

		DVPasswordPolicy policy = dvPolicy;
		if (policy != null) {
			policyMap.put("defaultAllowed", policy.getIsDefaultPasswordAllowed());
			policyMap.put("expirationDays", policy.getExpirationDays());
			policyMap.put("hasDigits", policy.getHasDigits());
			policyMap.put("hasLowerCaseLetters", policy.getHasLower());
			policyMap.put("hasSpecialLetters", policy.getHasSpecial());
			policyMap.put("hasUpperCaseLetters", policy.getHasUpper());
			int timeout = -1;
			if (noSMPRegistration) {
				timeout = KapselSecureStoreManager.getInstance().getTimeout();
			} else {
				timeout = logonCore.getLogonContext().getVaultTimeout();
			}
			policyMap.put("lockTimeout", timeout);
			policyMap.put("minLength", policy.getMinLength());
			policyMap.put("minUniqueChars", policy.getMinUniqueChars());
			policyMap.put("retryLimit", policy.getRetryLimit());
		}

		retValue.put("policyContext", new JSONObject(policyMap));
		return retValue;
	}

	/**
	 * Server-mode state: status is new when unregistered, registered when registered without a
	 * store, and fullRegistered with one. Once credentials were provided, an Afaria state of
	 * initializationNotStarted or provisionDataUnavailable is reported as
	 * initializationSuccessful. defaultPasscodeUsed is true for the alwaysoff and defaultoff vault
	 * types.
	 */
	private static HashMap<String, Object> getStateMap() {
		HashMap<String, Object> retValue = new HashMap<String, Object>();

		LogonState state = logonCore.getLogonState();
		retValue.put("applicationId", state.getAppId());
		retValue.put("secureStoreOpen", state.isSecureStoreOpen());

		AfariaStatus afariaStatus = state.getAfariaState();
		boolean areAfariaCredentialsProvided = state
				.isAfariaCredentialsProvided();
		String afariaState = null;
		if (afariaStatus != null) {
			afariaState = convertAfariaState(afariaStatus);
		}

		if (areAfariaCredentialsProvided && afariaState != null
				&& (afariaState.equals("initializationNotStarted")
						|| afariaState.equals("provisionDataUnavailable"))) {
			afariaState = "initializationSuccessful";
		}
		retValue.put("stateAfaria", afariaState);

		String status;
		if (logonCore.isRegistered()) {
			if (logonCore.isStoreAvailable()) {
				status = "fullRegistered";
			} else {
				status = "registered";
			}
		} else {
			status = "new";
		}
		retValue.put("status", status);

		retValue.put("isAfariaCredentialsProvided", areAfariaCredentialsProvided);

		MCIMStatus mcimstate = state.getMcimState();
		String stateClientHub = null;

		if (mcimstate != null) {
			stateClientHub = convertMCIMState(mcimstate);
		}

		retValue.put("stateClientHub", stateClientHub);

		DVType type = logonCore.getLogonContext().getDVType();
		retValue.put("defaultPasscodeUsed", (type == DVType.alwaysoff) || (type == DVType.defaultoff));

		return retValue;
	}

	/**
	 * Maps each Client Hub status to the string JavaScript expects. The information state and the
	 * four valid-pin or provisioning states all become availableValidSSOPin, and any unlisted
	 * status falls to error.
	 */
	private static String convertMCIMState(MCIMStatus status) {
		String retValue;
		switch (status) {
		case mcimNoInformation:
		case mcimValidPin:
		case mcimProvisionedLogonData:
		case mcimProvisionedCredentials:
		case mcimProvisionComplete:
			retValue = "availableValidSSOPin";
			break;

		case mcimNoPin:
			retValue = "availableNoSSOPin"; // No Pin Set, provisioning ends
			break;

		case mcimProvisionUnexpectedError:
			retValue = "error";
			break;

		case mcimInvalidPin:
			retValue = "availableInvalidSSOPin"; // Valid Pin Needed to unlock
													// Key to Success State
			break;

		case mcimNotInstalled:
			retValue = "notAvailable"; // Client hub is not installed, offline
			break;

		case mcimSkipped:
			retValue = "skipped"; // Client hub is present, user selects skip
									// option
			break;
		default:
			retValue = "error";
			break;
		}

		return retValue;
	}

	/**
	 * Maps Afaria statuses to JavaScript strings. Complete and partial provisioning both count as
	 * success, five failure statuses become initializationFailed, and any unlisted status reads as
	 * initializationNotStarted.
	 */
	private static String convertAfariaState(AfariaStatus status) {
		String retVal;
		switch (status) {
		case kAfariaStatusProvisionRequestedFromAfaria:
			retVal = "initializationInProgress";
			break;
		case kAfariaStatusProvisionComplete:
		case kAfariaStatusProvisionedPartially:
			retVal = "initializationSuccessful";
			break;
		case kAfariaStatusProvisionDataVaultLocked:
		case kAfariaStatusProvisionUnexpectedError:
		case kAfariaStatusProvisionUrlNotFromAfaria:
		case kAfariaStatusSettingsProvisioningNotImplemented:
		case kAfariaStatusProvisionFormatError:
			retVal = "initializationFailed";
			break;
		case kAfariaStatusProvisionDataNotAvailable:
			retVal = "provisionDataUnavailable";
			break;
		case kAfariaStatusCredentialsNeeded:
			retVal = "credentialNeeded";
			break;
		default:
			retVal = "initializationNotStarted";
			break;
		}

		return retVal;
	}

	/**
	 * Guard for server-mode handlers: while logonCore is null, it replies with error "2" and
	 * returns false, and the caller then returns without sending another reply.
	 */
	private boolean checkInitialization(CallbackContext callbackContext) {

		if (logonCore == null) {
			PluginError error = new PluginError(
					"2", "",
					"MAFLogonCoreCDVPluginErrorDomain");
			callbackContext.error(error.getJSONObject());
			return false;
		}
		return true;
	}

	@Override
	public void applicationSettingsUpdated() {

	}

	/**
	 * Logon core callback for a backend password change; a failure replies with an error whose
	 * code, message and domain are all empty.
	 */
	@Override
	public void backendPasswordChanged(boolean success) {
		if (passwordChangeCallbackContext != null) {
			if (success) {
				passwordChangeCallbackContext
						.sendPluginResult(pluginResultWithReturnObject(true,
								null));
			} else {
				passwordChangeCallbackContext.error(new PluginError("", "", "")
						.getJSONObject());
			}
		}
	}

	/**
	 * Removes the store in both outcomes. Only success also broadcasts the encrypted-storage
	 * reset, clears expired and session cookies in the WebView and the engine's cookie manager,
	 * and replies with state and context. A failure replies with an error that has an empty code.
	 */
	@Override
	public void deregistrationFinished(boolean success) {
		if (success) {
			try {
				// Make sure that the store is indeed removed
				logonCore.removeStore();
			} catch (LogonCoreException e) {
				Log.e("LOG_TAG", "Could not remove store after deregistration.");
			}
			
			deleteEncryptedStorage();

			CookieManager cm = CookieManager.getInstance();
			if (cm != null) {
				cm.removeExpiredCookie();
				cm.removeSessionCookie();
			}

			webView.getCookieManager().clearCookies();

			if (deletionCallbackContext != null) {
				deletionCallbackContext.sendPluginResult(pluginResultWithReturnObject(true, null));
			}
		} else {
			try {
				// Remove the secure store
				logonCore.removeStore();
			} catch (LogonCoreException e) {
				Log.e("LOG_TAG", "Could not remove store after deregistration.");
			}

			if (deletionCallbackContext != null) {
				deletionCallbackContext.error(new PluginError("", "",
						"MAFLogonCoreCDVPluginErrorDomain").getJSONObject());
			}
		}
	}

	/**
	 * Provider callback that also carries parameters to keep; they replace provParams before the
	 * pending call is answered.
	 */
	@Override
	public void initializationComplete(
			Map<Object, Object> paramsForStore) {
		this.provParams = paramsForStore;
		initializationComplete();
	}

	@Override
	public void initializationFailed(int eCode, String eMsg) 
	{
	}

	/**
	 * Builds the standard state-and-context reply for server mode. The context map is rebuilt
	 * unless a cached one exists and the status is fullRegistered; after full registration, a
	 * second call reuses the first map even if the policy argument differs. A LogonCoreException
	 * while building yields an error object, sent with OK status when success is true and with
	 * ERROR otherwise.
	 */
	private static PluginResult pluginResultWithReturnObject(boolean success,
			DVPasswordPolicy supDVPolicy) {

		if (supDVPolicy == null) {
			try {
				supDVPolicy = logonCore.getSecureStorePasswordPolicy();
			} catch (LogonCoreException e) {
				clientLogger
						.logWarning("LogonCoreException when getting passcode policy: "
								+ e.getLocalizedMessage());
				logStackTrace(clientLogger, e);
			}
		}

		PluginResult retValue;
		JSONObject returnObject = new JSONObject();
		try {
			HashMap<String, Object> state = getStateMap();
			String status = (String) state.get("status");
			// Reuse the cached context only once fully registered
			if (_cachedContextMap == null || status == null
					|| !status.equals("fullRegistered")) {

				_cachedContextMap = getContextMap(supDVPolicy);

			}
			try {
				returnObject.put("state", new JSONObject(state));
				returnObject.put("context", new JSONObject(_cachedContextMap));
			} catch (JSONException e) {
				Log.e(LOG_TAG, "JSONException when creating JSON return object.");
			}

			retValue = new PluginResult(Status.OK, returnObject);
		} catch (LogonCoreException e) {
			returnObject = new PluginError(e.getErrorCode(),
					e.getLocalizedMessage(), "MAFLogonCoreErrorDomain")
					.getJSONObject();
			retValue = new PluginResult(success ? Status.OK : Status.ERROR,
					returnObject);
		}

		return retValue;
	}

	/**
	 * Store-mode counterpart that sends OK status; a JSON failure is logged and leaves the object
	 * partly filled.
	 */
	private PluginResult pluginResultWithStateNoServer() {
		JSONObject stateAndContext = new JSONObject();
		try {
			stateAndContext.put("state", new JSONObject(getStateOnlineApp()));
			stateAndContext.put("context", new JSONObject(getContextOnlineApp()));
		} catch (JSONException e) {
			clientLogger.logError("JSONException while setting the state for an online app: " + e.getLocalizedMessage());
		}

		return new PluginResult(Status.OK, stateAndContext);

	}

	/**
	 * Returns null for an index that is out of range or holds JSON null; other values, including
	 * numbers, are coerced to text, for example 5 becomes "5".
	 */
	private String getStringOrNullFromArray(JSONArray array, int index) {
		String retValue = null;

		if (!array.isNull(index)) {
			try {
				retValue = array.getString(index);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONarray element.");
			}
		}

		return retValue;
	}

	/**
	 * Null for a missing key, for JSON null, or for a value that is not an object; the last case
	 * is logged.
	 */
	private JSONObject getObjectOrNullFromObject(JSONObject object, String prop) {
		JSONObject retValue = null;

		if (!object.isNull(prop)) {
			try {
				retValue = object.getJSONObject(prop);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONObject element.");
			}
		}

		return retValue;
	}

	/**
	 * Null for a missing key or JSON null; any other value is coerced to text.
	 */
	private static String getStringOrNullFromObject(JSONObject object,
			String prop) {
		String retValue = null;

		if (!object.isNull(prop)) {
			try {
				retValue = object.getString(prop);
			} catch (JSONException e) {
				Log.d(LOG_TAG, "JSONException when getting JSONObject element.");
			}
		}

		return retValue;
	}

	/**
	 * Logon core callback for registerWithContext. Success copies session cookies into a Crosswalk
	 * cookie manager, starts AuthProxy interception and replies with state and context built with
	 * the returned policy. Failure replies with the numeric code as text. Either way
	 * registrationContext is cleared, and a callback with no pending reply target is only logged.
	 */
	@Override
	public void registrationFinished(boolean success, String message, int errorCode, DVPasswordPolicy policy) {
		clientLogger.logDebug("registrationFinished with success=" + success + ", message: " + message + ", and code: " + errorCode );
		if (registrationCallbackContext != null) {
			if (success) {
				putCookiesIntoXWalCookieManager();
				
				AuthProxy.startInterceptingIfNeeded();
				
				registrationCallbackContext
						.sendPluginResult(pluginResultWithReturnObject(true, policy));
			} else {
				registrationCallbackContext.error(new PluginError(String.valueOf(errorCode),
						message, "MAFLogonCoreErrorDomain").getJSONObject());
			}

			registrationContext = null;
		}
		else
		{
			clientLogger.logWarning("MAFLogonCoreCDVPlugin registrationFinished called unexpectedly.");
		}
	}
	
	private void putCookiesIntoXWalCookieManager() {
		ICordovaCookieManager cookieManager = webView.getCookieManager();
		if (cookieManager != null && cookieManager.getClass().getName().equals("org.crosswalk.engine.XWalkCordovaCookieManager")) {
			java.net.CookieManager sapCookieManager = SAPCookieManager.getInstance();
			String host = logonCore.getLogonContext().getHost();
			int port = logonCore.getLogonContext().getPort();
			String scheme;
			if ( logonCore.getLogonContext().isHttps() )
				scheme = "https://";
			else
				scheme = "http://";
			String uriString = scheme + host.toString() + ":" + port;
			URI uri = URI.create(uriString);
			try {
				Map<String, List<String>> cookies = sapCookieManager.get(uri, new HashMap<String, List<String>>());
				if (cookies != null) {
					List<String> cookieList = cookies.get("Cookie");
					for (String cookieString:cookieList) {
						String[] cookieStrings = cookieString.split(";");
						if (cookieStrings != null) {
							for (int i = 0; i < cookieStrings.length; i++) {
								if (cookieStrings[i].contains("X-SMP-SESSID") || cookieStrings[i].contains("X-SMP-SESSIDSSO")) {
									cookieManager.setCookie(uriString, cookieStrings[i].trim() + "; Path=/; Secure; HttpOnly");
								}
							}
						}
					}
				}
			} catch (IOException e) {
				clientLogger.logError("IOException getting cookies from SAPCookieManager after registration: " + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void traceUploaded() {

	}

	/**
	 * URL validation requested by the logon core defers to the request allow rules of Cordova's
	 * plugin manager.
	 */
	@Override
	public boolean isValidURL(String url) {
		return webView.getPluginManager().shouldAllowRequest(url);
	}
	
	/**
	 * Requires certificateProvider to be set. With args[0] true, the stored certificate is deleted
	 * first, which forces the provider to obtain a new one. The reply comes from
	 * onGetCertificateSuccess or onGetCertificateFailure.
	 */
	private void getCredentialFromProvider(JSONArray args,
			final CallbackContext callbackContext) {
		clientLogger.logDebug("getCredentialsFromProvider invoked");
		
		this.getCertificateFromProviderCallbackContext = callbackContext;

		boolean forceRefresh = args.optBoolean(0, false);

		if (forceRefresh) {
			// Called whenever a new certificate is needed (i.e. was deleted
			// previously)
			certificateProvider.deleteStoredCertificate();
		}
		certificateProvider.getCertificate(this);
	}

	/**
	 * Collects provider parameters from every JSONObject in args and flattens nested objects so
	 * that inner keys land at the top level; the last non-null appID found is kept. A quoted
	 * "cancelled" string ends a provider request pending from initWithApplicationId with 0. The
	 * final map applies the flattened values, then androidContext, then provParams and the logon
	 * context's provisioning parameters, with later puts winning.
	 */
	private void setParametersForCertificateProvider(JSONArray args,
			CallbackContext callbackContext) {
		clientLogger.logDebug("setParametersForCertificateProvider invoked.");
		try {
			String appID = null;
			Map<Object, Object> parameters = new HashMap<Object, Object>();

			for (int i = 0; i < args.length(); i++) {
				Object o = args.get(i);
				
				if (o instanceof String) {
					String sParameters = (String) o;
					// The comparison includes the surrounding quote characters, so the bare word
					// cancelled without quotes does not match.
					if (sParameters.equals("\"" + "cancelled" + "\"") && 
							gettingCertificateFromProviderDuringInitialization && 
							getCertificateFromProviderCallbackContext != null) {
						gettingCertificateFromProviderDuringInitialization = false;
						getCertificateFromProviderCallbackContext.success(0);
						
						return;
					}
				} else if (o instanceof JSONObject) {
					String appIdFromJsonObject = getAppIDFromConfiguration((JSONObject) o);
					collectCertificateProviderParameters((JSONObject) o, parameters);

					// Non-null AppID will overwrite previous app ids;
					// Not all appIDs will be non-null, so preserve old appIDs.
					if (appIdFromJsonObject != null) {
						appID = appIdFromJsonObject;
					}
				}
			}

			if (certificateProvider == null) {
				String msg = "Certificate provider was not initialized.";
				clientLogger.logError(msg);
				callbackContext.error(msg);
			} else {
				parameters.put(
						"androidContext",
						getActivity());

				if (provParams != null && provParams.size() > 0) {
					// combine provParams with parameters preserving provParams
					// values on conflict

					parameters.putAll(provParams);
				}

				if (appID != null) {
					// When server mode was never initialized, the logon core is initialized here
					// with the found appID so that its provisioning parameters can be read.
					if (logonCore == null) {
						logonCore = LogonCore.getInstance();
						logonCore.init(cordova.getActivity()
								.getApplicationContext(), appID);
					}
					LogonCoreContext logonContext = LogonCore.getInstance()
							.getLogonContext();
					Map<Object, Object> provParams = logonContext
							.getProvParameters();
					if (provParams != null && provParams.size() > 0) {
						this.provParams = provParams;

						// combine provParams with parameters preserving
						// provParams values on conflict
						parameters.putAll(provParams);
					}

				} else {
					String msg = "AppID must be not null!";
					clientLogger.logError(msg);
					callbackContext.error(msg);
				}

				certificateProvider.setParameters(parameters);
			}
		} catch (JSONException e) {
			String msg = "JSONException while processing parameters for the CertificateProvider: "
					+ e.getLocalizedMessage();
			clientLogger.logError(msg);
			callbackContext.error(msg);
		}
	}

	/**
	 * Depth-first search for the first key named appID at any nesting level, in the order that
	 * names() lists the keys; for {"a":{"appID":"x"}} it returns "x".
	 */
	private String getAppIDFromConfiguration(JSONObject jsonObject)
			throws JSONException {
		JSONArray names = jsonObject.names();
		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				Object value = jsonObject.get(name);
				if (name.equals("appID")) {
					return (String) value;
				} else if (value instanceof JSONObject) {
					String result = getAppIDFromConfiguration((JSONObject) value);
					if (result != null) {
						return result;
					}
				}
			}

			return null;
		}
		return null;
	}

	/**
	 * Flattens nested objects into one map. A name repeated at different depths keeps whichever
	 * value is visited last, so {"k":1,"o":{"k":2}} can end with k=2 depending on key order.
	 * Arrays are stored as JSONArray values and are not expanded.
	 */
	private void collectCertificateProviderParameters(JSONObject jsonObject,
			Map<Object, Object> parameters) throws JSONException {
		JSONArray names = jsonObject.names();
		if (names != null) {
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				Object value = jsonObject.get(name);
				if (value instanceof JSONObject) {
					collectCertificateProviderParameters((JSONObject) value,
							parameters);
				} else {
					parameters.put(name, value);
				}
			}
		}
	}

	/**
	 * During initWithApplicationId a failure is not reported as an error: the pending call
	 * succeeds with 0, meaning no certificate was set. Otherwise the caller receives an object
	 * with code and message.
	 */
	@Override
	public void onGetCertificateFailure(int errorCode, String errorMessage) {
		clientLogger.logError("CertificateProvider called onGetCertificateFailure with error code " + errorCode + 
				" and error message: " + errorMessage);

		if (getCertificateFromProviderCallbackContext != null) {
			if (this.gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false;
				getCertificateFromProviderCallbackContext.success(0);
			} else {
				JSONObject errorInfo = new JSONObject();
				try {
					errorInfo.put("code", errorCode);
					errorInfo.put("message", errorMessage);
				} catch (JSONException e) {
					clientLogger.logError("JSONException while processing CertificateProvider onGetCertificateFailure: " 
							+ e.getLocalizedMessage());
				}

				getCertificateFromProviderCallbackContext.error(errorInfo);
			}
		}
	}

	/**
	 * Hands the certificate to the logon core before replying: 1 for a request made during
	 * initialization, otherwise the full state and context.
	 */
	@Override
	public void onGetCertificateSuccess(X509KeyManager cert) {
		if (getCertificateFromProviderCallbackContext != null) {
			clientLogger.logDebug("CertificateProvider delivered certificate, now setting it with Logon core.");
				LogonCore.getInstance().setCertificate(cert);
			
			if (this.gettingCertificateFromProviderDuringInitialization) {
				gettingCertificateFromProviderDuringInitialization = false;
				getCertificateFromProviderCallbackContext.success(1);
			} else {
				getCertificateFromProviderCallbackContext
						.sendPluginResult(pluginResultWithReturnObject(true,
								null));
			}
		} else {
			clientLogger.logError("CertificateProvider delivered certificate, but it was not expected.");
		}
	}

	@Override
	public void showUI(Object aUIDefinition)
			throws CertificateProviderException {
		// Only Map definitions are forwarded, and any other type is ignored. The map is serialized
		// to JSON, so the JavaScript screen function receives JSON text that it has to parse.
		if (aUIDefinition instanceof Map<?, ?>) {
			@SuppressWarnings("unchecked")
			Map<String, Object> uiInfo = (Map<String, Object>) aUIDefinition;
			JSONObject viewIDSettings = new JSONObject(uiInfo);
			String viewIDJSONString = viewIDSettings.toString();
			// Pass the JSON as a quoted JavaScript string literal
			webView.sendJavascript("sap.Logon.showCertificateProviderScreen("
					+ JSONObject.quote(viewIDJSONString) + ");");
		}
	}

	public Activity getActivity() {
		return cordova.getActivity();
	}

	/**
	 * No-op implementation of every listener method, so the anonymous latch listeners only
	 * override the initialization callbacks they need.
	 */
	public static class EmptyCertificateProviderListener implements
			CertificateProviderListenerPlus {
		@Override
		public void initializationComplete(
				Map<Object, Object> paramsForStore) {
		}

		@Override
		public void initializationFailed(int eCode, String eMsg) {

		}

		@Override
		public void initializationComplete() {

		}

		@Override
		public void onGetCertificateSuccess(X509KeyManager keyManager) {

		}

		@Override
		public void onGetCertificateFailure(int errorCode, String errorMessage) {

		}

		@Override
		public void showUI(Object aUIDefinition)
				throws CertificateProviderException {

		}

	}

	/**
	 * Returns the logon certificate: from the certificate provider if one is
	 * set, otherwise from Afaria.
	 */
	public synchronized X509KeyManager getLogonCertificate(
			String appID) throws LogonManagerKeyManagerException {
		// Synchronized on the plug-in, so concurrent calls run one at a time. Without a provider
		// it builds a LogonManagerKeyManager for appID. With a provider it reads the stored
		// certificate; when none is stored and the store is open, it initializes the provider,
		// waits on a latch and hands the resulting certificate to the logon core.
		X509KeyManager keyManager = null;
		clientLogger.logDebug("getLogonCertificate invoked.");

		if (certificateProvider == null) {
			clientLogger.logDebug("Returning a certificate from Afaria.");
			keyManager = new LogonManagerKeyManager(appID);
		} else {
			clientLogger.logDebug("Returning a certificate from provider.");
			keyManager = certificateProvider.getStoredCertificate();
			if (keyManager == null && logonCore.getLogonState().isSecureStoreOpen()) {
				//If the store is open but there was no certificate, 
				//the certificate provider has not yet been intialized.
				
				Map<Object, Object> provParameters = logonCore.getLogonContext().getProvParameters(); // previously
															// set
															// in
															// call
															// to
															// provisionCertificate
															// with
															// parameters.

				if (provParameters == null) {
					provParameters = new HashMap<Object, Object>();
				}
				provParameters.put(
					"androidContext",
					getActivity());
				certificateProvider.setParameters(provParameters);
				
				try {
					final CountDownLatch cdl = new CountDownLatch(
							1);
					EmptyCertificateProviderListener initListener = new EmptyCertificateProviderListener() {
						@Override
						public void initializationFailed(int eCode, String eMsg) {
							cdl.countDown();
						}
						@Override
						public void initializationComplete(
								Map<Object, Object> paramsForStore) {
							cdl.countDown();
						}

						@Override
						public void initializationComplete() {
							cdl.countDown();
						}
					};
					certificateProvider.initialize(initListener);
					cdl.await();
					logonCore.setCertificate(certificateProvider.getStoredCertificate());
				} catch (CertificateProviderException e) {
					clientLogger.logError(
							e.getLocalizedMessage(), e);
				} catch (InterruptedException e) {
					clientLogger.logError(
							e.getLocalizedMessage(), e);
				}
				
			} 
		}
		return keyManager;
	}

	/**
	 * Reads the JSON stored under %%providedContext, scans its auth array and returns the config
	 * of the last entry whose type is saml2.web.post. It returns null when no entry matches or
	 * when a store or JSON exception is logged.
	 */
	public JSONObject getSAMLSettings() {

		JSONObject samlSettings = null;
		try {
			String savedValue = getSecureStoreObject("%%providedContext");
			JSONArray auths = (new JSONObject(savedValue)).getJSONArray("auth");
			for (int i = 0; i < auths.length(); i++) {
				JSONObject auth = auths.getJSONObject(i);
				if (auth.optString("type").equals("saml2.web.post")) {
					samlSettings = auth.getJSONObject("config");
				}

			}

		} catch (DataVaultException e) {
			clientLogger.logError("DataVaultException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger, e);
		} catch (LogonCoreException e) {
			clientLogger.logError("LogonCoreException while getting SAML configuration: " + e.getLocalizedMessage());
			logStackTrace(clientLogger, e);
		} catch (JSONException e) {
			clientLogger.logWarning("JSONException while getting SAML configuration (probably there is no stored SAML configuration): " + e.getLocalizedMessage());
		}

		return samlSettings;

	}
	
	public static MAFLogonCoreCDVPlugin getInstance() {
		return instance;
	}
	
	/**
	 * Removes only expired WebView cookies, leaving session cookies in place, and detaches this
	 * instance's foreground listener.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		CookieManager cm = CookieManager.getInstance(); 
		if (cm != null) {
			cm.removeExpiredCookie();
		}

		if (foregroundListener != null) {
			ForegroundLifecycle.getInstance().removeListener(foregroundListener);
		}
	}
	
	/**
	 * Static accessor for the id set by the last init call; it is null before any init and after
	 * deleteRegistration.
	 */
	public static String getAppID() {
		return (_appId);
	}

	
	/**
	 * Answers success even when no provider is configured.
	 */
	private void deleteStoredCertificate(JSONArray args,
			CallbackContext callbackContext) {
		if (certificateProvider != null) {
			certificateProvider.deleteStoredCertificate();
		}
		callbackContext.success();
	}
	
	/**
	 * Reads the app restrictions delivered through RestrictionsManager, which needs API level 21
	 * or later; older devices get an empty object. Nothing is added unless both appID and fioriURL
	 * are non-empty. Then optional fields and a passcodePolicy object are added, with defaults for
	 * missing entries: expiration days 0, lock timeout 300, minimum length 8, unique characters 0,
	 * retry limit 10 and the default passcode allowed.
	 */
	private JSONObject getMDMConfiguration() {

		JSONObject config = new JSONObject();

		// Check for minimum API level that supports application restrictions.
		if (Build.VERSION.SDK_INT > 20) {

			// Get the application restrictions.
			RestrictionsManager restrictionsManager = (RestrictionsManager) getActivity().getSystemService(Context.RESTRICTIONS_SERVICE);
			Bundle mdmConfiguration = restrictionsManager.getApplicationRestrictions();

			try {
				String appID = mdmConfiguration.getString("appID");
				clientLogger.logError("getMDMConfiguration appID = " + appID);
				String fioriURL = mdmConfiguration.getString("fioriURL");
				clientLogger.logError("getMDMConfiguration fioriURL = " + fioriURL);
				if (appID != null && appID.length() > 0 && fioriURL != null && fioriURL.length() > 0) {
					config.put("appID", appID);
					config.put("fioriURL", fioriURL);

					String appName = mdmConfiguration.getString("appName");
					clientLogger.logError("getMDMConfiguration appName = " + appName);
					if ((null != appName) && (appName.trim().length() > 0)) {
						config.put("appName", appName);
					}

					boolean fioriURLIsSMP = mdmConfiguration.getBoolean("fioriURLIsSMP", false);
					clientLogger.logError("getMDMConfiguration fioriURLIsSMP = " + fioriURLIsSMP);
					config.put("fioriURLIsSMP", fioriURLIsSMP);

					boolean prefetch = mdmConfiguration.getBoolean("prefetch", false);
					clientLogger.logError("getMDMConfiguration prefetch = " + prefetch);
					config.put("prefetch", prefetch);

					String certificate = mdmConfiguration.getString("certificate");
					clientLogger.logError("getMDMConfiguration certificate = "
							+ certificate);
					if ((null != certificate)
							&& (certificate.trim().length() > 0)) {
						config.put("certificate", certificate);
					} else {
						// An absent or blank certificate entry is sent as an empty string, so the
						// key is present whenever appID and fioriURL are.
						config.put("certificate", "");
					}

					boolean autoSelectSingleCert = mdmConfiguration.getBoolean("autoSelectSingleCert", false);
					clientLogger.logError("getMDMConfiguration autoSelectSingleCert = " + autoSelectSingleCert);
					config.put("autoSelectSingleCert", autoSelectSingleCert);
					
					JSONObject passcodePolicy = new JSONObject();

					int passcodePolicyExpirationDays = mdmConfiguration.getInt("passcodePolicyExpirationDays");
					clientLogger.logError("getMDMConfiguration passcodePolicyExpirationDays = " + passcodePolicyExpirationDays);
					passcodePolicy.put("expirationDays", passcodePolicyExpirationDays);

					boolean passcodePolicyHasDigits = mdmConfiguration.getBoolean(
							"passcodePolicyHasDigits", false);
					clientLogger.logError("getMDMConfiguration passcodePolicyHasDigits = " + passcodePolicyHasDigits);
					passcodePolicy.put("hasDigits", passcodePolicyHasDigits);

					boolean passcodePolicyHasLowerCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasLowerCaseLetters", false);
					clientLogger.logError("getMDMConfiguration passcodePolicyHasLowerCaseLetters = " + passcodePolicyHasLowerCaseLetters);
					passcodePolicy.put("hasLowerCaseLetters", passcodePolicyHasLowerCaseLetters);

					boolean passcodePolicyHasSpecialLetters = mdmConfiguration.getBoolean("passcodePolicyHasSpecialLetters", false);
					clientLogger.logError("getMDMConfiguration passcodePolicyHasSpecialLetters = " + passcodePolicyHasSpecialLetters);
					passcodePolicy.put("hasSpecialLetters", passcodePolicyHasSpecialLetters);

					boolean passcodePolicyHasUpperCaseLetters = mdmConfiguration.getBoolean("passcodePolicyHasUpperCaseLetters", false);
					clientLogger.logError("getMDMConfiguration passcodePolicyHasUpperCaseLetters = " + passcodePolicyHasUpperCaseLetters);
					passcodePolicy.put("hasUpperCaseLetters", passcodePolicyHasUpperCaseLetters);

					boolean passcodePolicyDefaultAllowed = mdmConfiguration.getBoolean("passcodePolicyDefaultAllowed", true);
					clientLogger.logError("getMDMConfiguration passcodePolicyDefaultAllowed = " + passcodePolicyDefaultAllowed);
					passcodePolicy.put("defaultAllowed", passcodePolicyDefaultAllowed);

					int passcodePolicyLockTimeout = mdmConfiguration.getInt(
							"passcodePolicyLockTimeout", 300);
					clientLogger.logError("getMDMConfiguration passcodePolicyLockTimeout = " + passcodePolicyLockTimeout);
					passcodePolicy.put("lockTimeout", passcodePolicyLockTimeout);

					int passcodePolicyMinLength = mdmConfiguration.getInt("passcodePolicyMinLength", 8);
					clientLogger.logError("getMDMConfiguration passcodePolicyMinLength = " + passcodePolicyMinLength);
					passcodePolicy.put("minLength", passcodePolicyMinLength);

					int passcodePolicyMinUniqueChars = mdmConfiguration.getInt("passcodePolicyMinUniqueChars", 0);
					clientLogger.logError("getMDMConfiguration passcodePolicyMinUniqueChars = " + passcodePolicyMinUniqueChars);
					passcodePolicy.put("minUniqueChars", passcodePolicyMinUniqueChars);

					int passcodePolicyRetryLimit = mdmConfiguration.getInt("passcodePolicyRetryLimit", 10);
					clientLogger.logError("getMDMConfiguration passcodePolicyRetryLimit = " + passcodePolicyRetryLimit);
					passcodePolicy.put("retryLimit", passcodePolicyRetryLimit);

					config.put("passcodePolicy", passcodePolicy);
				}
			} catch (JSONException e) {
				clientLogger.logError("getMDMConfiguration JSONException:  ", e);
			}
		}
		clientLogger.logError("getMDMConfiguration config = " + config.toString());

		return config;
	}
	
	/**
	 * The first call, while no manager exists yet, binds KapselSecureStoreManager to args[0].
	 * After that the argument is ignored and the existing manager is queried.
	 */
	private void hasSecureStore(JSONArray args, CallbackContext callbackContext) {
		boolean hasStore = false;
		if (secureStoreManager == null) {
			String vId = args.optString(0);
			if (vId != null) {
				secureStoreManager = KapselSecureStoreManager.getInstance();
				secureStoreManager.init(cordova.getActivity(), vId);
				hasStore = secureStoreManager.isStoreAvailable();
			}
		} else {
			hasStore = secureStoreManager.isStoreAvailable();
		}
		PluginResult result = new PluginResult(PluginResult.Status.OK,
				hasStore);
		callbackContext.sendPluginResult(result);
	}
	
	/**
	 * Exposes the mode flag, which is true after initWithSecureStoreId.
	 */
	public boolean isPasscodeManager() {
		return noSMPRegistration;
	}

	/**
	 * If no provider is set yet, resolves one by name the same way initWithApplicationId does.
	 * With args[1] true, it passes the args to setParametersForCertificateProvider, deletes the
	 * stored certificate and initializes the provider with this plug-in as listener, so
	 * initializationComplete answers later. Without refresh, it answers immediately through
	 * initializationComplete and marks the provider as provisioned.
	 */
	private void provisionCertificate(JSONArray args, CallbackContext callbackContext) {
		String certificateProviderName = args.optString(0);
		boolean refresh = args.optBoolean(1);

		String certificateProviderClassName = null;
		getCertificateFromProviderCallbackContext = callbackContext;

		if (certificateProvider == null) {
			if ((certificateProviderName != null) && (!certificateProviderName.isEmpty()) && (!certificateProviderName.equals("null"))) {
				CordovaPlugin plugin = webView.getPluginManager().getPlugin(certificateProviderName);

				if (plugin != null && plugin instanceof CertificateProvider) {
					certificateProvider = (CertificateProvider) plugin;
				} else {
					try {
						ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
						Bundle mdBundle = appInfo.metaData;
						certificateProviderClassName = mdBundle.getString(certificateProviderName);
					} catch (NameNotFoundException e) {
						String msg = "Name given for CertificateProvider does not match any in the AndroidManifest.xml file.";
						clientLogger.logError(msg);
						callbackContext.error(msg);
					}

					Class<CertificateProvider> certificateProviderClass;
					try {
						certificateProviderClass = (Class<CertificateProvider>) Class.forName(certificateProviderClassName);
						certificateProvider = certificateProviderClass.newInstance();
					} catch (InstantiationException e) {
						String msg = "InstantiationException while instantiating the CertificateProvider: " + e.getLocalizedMessage();
						clientLogger.logError(msg);
						callbackContext.error(msg);
					} catch (IllegalAccessException e) {
						String msg = "IllegalAccessException while instantiating the CertificateProvider: " + e.getLocalizedMessage();
						clientLogger.logError(msg);
						callbackContext.error(msg);
					} catch (ClassNotFoundException e) {
						String msg = "ClassNotFoundException while instantiating the CertificateProvider:" + e.getLocalizedMessage();
						clientLogger.logError(msg);
						callbackContext.error(msg);
					}
				}
			}
		}

		// With refresh and no provider after resolution, the request fails here. Otherwise
		// parameters are applied before the stored certificate is deleted, so initialize sees the
		// new settings.
		if (refresh) {
			if (certificateProvider == null) {
				String msg = "certificateProvider is still null; cannot provision certificate.";
				clientLogger.logError(msg);
				callbackContext.error(msg);
			} else {
				setParametersForCertificateProvider(args, callbackContext);
				certificateProvider.deleteStoredCertificate();
					try {
						certificateProvider.initialize(this);
					} catch (CertificateProviderException e) {
						String msg = "CertificateProviderException while initializing: " + e.getLocalizedMessage() +
								"\nCertificateProvider error code: " + e.getErrorCode() +
								"\nCertificateProvider message: " + e.getMessage();
						clientLogger.logError(msg);
						callbackContext.error(msg);
					}
			}
		} else {
			// Without refresh no provisioning runs; the request is treated as already complete.
			initializationComplete();
		}

	}

	/**
	 * Answers the pending provider request with plain success, clears it and marks the provider as
	 * provisioned. A completion with nothing pending only logs a warning and leaves the flag
	 * unchanged.
	 */
	@Override
	public void initializationComplete() {
		if (getCertificateFromProviderCallbackContext != null) {
			isCertProviderProvisioned = true;
			getCertificateFromProviderCallbackContext.success();
			getCertificateFromProviderCallbackContext = null;
		} else {
			clientLogger.logWarning("CertificateProvider finished initialization, but it was not expected.");
		}
	}
	
	@Override
	public Object onMessage(String id, Object data) {
		Object result = super.onMessage(id, data);
		return result;
	}

    /**
     * Error payload for JavaScript, carrying a code, a message and a domain, and optionally a
     * passcode policy.
     */
    private static class PluginError {
        private String errorCode;
        private String errorMessage;
        private String errorDomain;
        private String passcodePolicy;

        public PluginError(String errorCode, String errorMessage,
                           String errorDomain) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDomain = errorDomain;
        }

        public PluginError(String errorCode, String errorMessage,
                String errorDomain, String passcodePolicy) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDomain = errorDomain;
            this.passcodePolicy = passcodePolicy;
        }

        public JSONObject getJSONObject() {
            HashMap<String, String> map = new HashMap<>();
            map.put("errorCode", this.errorCode);
            map.put("errorMessage", this.errorMessage);
            map.put("errorDomain", this.errorDomain);

            // The passcodePolicy entry appears only when it was set, and it holds JSON text rather
            // than a nested object, so JavaScript has to parse it.
            if (null != this.passcodePolicy) {
                map.put("passcodePolicy", this.passcodePolicy);
            }

            JSONObject jsonObj = new JSONObject(map);
            return jsonObj;
        }
    }
    
}
