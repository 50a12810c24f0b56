/*
 * A process-wide singleton that ties registration, secure store and provisioning together for one
 * application id. init must run first: it replaces the placeholder context, builds the
 * configuration, store, conversation and registration managers, and derives the registered flag
 * from whether the store exists. Store calls turn DataVaultException into LogonCoreException
 * carrying the vault's error code, and data calls first pass checkOpen. persistRegistration writes
 * the registration under VK_ keys that unlockStore reads back into the context and the
 * registration manager. Callbacks from the registration manager arrive here, update the context,
 * then go on to the application listener.
 */
package com.sap.maf.tools.logon.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.sap.maf.tools.logon.core.config.ConfigurationManager;
import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sap.maf.tools.logon.core.reg.AppSettingsReadOnlyProperty;
import com.sap.maf.tools.logon.core.reg.IAppSettingsDownloadListener;
import com.sap.maf.tools.logon.core.reg.LogonChannel;
import com.sap.maf.tools.logon.core.reg.RegistrationManager;
import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.authflows.OTPConfig;
import com.sap.smp.client.httpc.authflows.OTPConfigProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.net.ssl.X509KeyManager;

/**
 * The logon core of an application: it registers the application with a mobile platform server or a gateway
 * server (through the {@link RegistrationManager}), keeps the registration in the secure store (a data vault with
 * the application id as id) and provisions the logon data from the preferences, the device management agent or
 * ClientHub (through the {@link ConfigurationManager}). The results of the asynchronous calls reach the
 * application's {@link LogonCoreListener}; the core is the listener of its channels and passes them on.
 */
public class LogonCore implements LogonCoreListener {

	private static final String LOG_TAG = "LogonCore";
	private static final String PREFERENCE_FILE = "MAF_PREFERENCE_FILE";
	private static final String LOGGER_ID = "com.sap.smp.logoncore";
	/**
	 * Store keys written by persistRegistration and read back by unlockStore; VK_APP_SETTINGS
	 * names both the store entry and a key inside its serialized map, VK_SERVICE_VERSION only a
	 * key in that map.
	 */
	private static final String VK_TIMEOUT = "VK_TIMEOUT";
	private static final String VK_APP_SETTINGS = "VK_APP_SETTINGS";
	private static final String VK_SERVICE_VERSION = "VK_SERVICE_VERSION";

	/**
	 * Channel of the registration.
	 */
	public enum Channel {
		/**
		 * The constant's name is what persistRegistration writes to the preferences, so renaming
		 * one changes the stored value.
		 */
		REST, GATEWAY, IMO
	}

	/**
	 * Passcode use of the secure store: always a passcode, never one, or a default either way the user may change.
	 */
	public enum DVType {
		alwayson, alwaysoff, defaulton, defaultoff
	}

	/**
	 * How the user of a registration is created on the server.
	 */
	public enum UserCreationPolicy {
		automatic, manual, certificate
	}

	/**
	 * State of the provisioning through ClientHub.
	 */
	public enum MCIMStatus {
		mcimNotInstalled, mcimNoPin, mcimInvalidPin, mcimValidPin, mcimSkipped, mcimNoInformation,
		mcimProvisionUnexpectedError, mcimProvisionedLogonData, mcimProvisionedCredentials, mcimProvisionComplete
	}

	/**
	 * State of the provisioning through the device management agent.
	 */
	public enum AfariaStatus {
		kAfariaStatusProvisionAfariaNotInstalled, kAfariaStatusProvisionRequestedFromAfaria,
		kAfariaStatusProvisionComplete, kAfariaStatusProvisionedPartially, kAfariaStatusProvisionDataVaultLocked,
		kAfariaStatusProvisionUnexpectedError, kAfariaStatusProvisionUrlNotFromAfaria,
		kAfariaStatusSettingsProvisioningNotImplemented, kAfariaStatusProvisionFormatError,
		kAfariaStatusProvisionDataNotAvailable, kAfariaStatusCredentialsNeeded
	}

	/**
	 * Keys of the logon values in the preference file "MAF_PREFERENCE_FILE".
	 */
	public enum SharedPreferenceKeys {
		/**
		 * toString of each constant is the preference key itself, so renaming a constant orphans
		 * values already stored under the old name.
		 */
		PREFERENCE_ID_AFARIASTATUS, PREFERENCE_ID_CHANNEL, PREFERENCE_ID_HTTPSSTATUS, PREFERENCE_ID_KEYSIZE,
		PREFERENCE_ID_MCIMSTATUS, PREFERENCE_ID_PREFERRED_CHANNEL, PREFERENCE_ID_SECCONFIG,
		PREFERENCE_ID_SUPSERVERDOMAIN, PREFERENCE_ID_SUPSERVERFARMID, PREFERENCE_ID_SUPSERVERPORT,
		PREFERENCE_ID_SUPSERVERURL, PREFERENCE_ID_URLSUFFIX, PREFERENCE_ID_USEAFARIA,
		PREFERENCE_ID_USERCREATIONPOLICY, PREFERENCE_ID_VAULTPOLICY
	}

	/**
	 * Whether the passcode policy the server gives differs from the one of the secure store.
	 */
	public enum PasscodePolicyState {
		policyUnchanged, policyChanged
	}

	/**
	 * Result of {@link LogonCore#hasPasscodePolicyChanged(PasscodePolicyChangedListener)}.
	 */
	public interface PasscodePolicyChangedListener {
		void passcodePolicyUpdated(PasscodePolicyState state, DVPasswordPolicy policy);

		void passcodePolicyDownloadFailed();
	}

	/**
	 * Answers Basic authentication with the back-end user and password of a logon context: up front, and once per
	 * conversation on a challenge. A second challenge of the same conversation means the credentials are wrong:
	 * no credentials are given then, which cancels the conversation.
	 */
	public static class LogonCoreUserNamePasswordProvider implements UsernamePasswordProvider {

		/**
		 * Names both the conversation's state map and the single flag kept in it.
		 */
		private static final String CHALLENGE_KEY = "LogonCoreBasicChallenge";

		private final LogonCoreContext lgCtx;
		private final ClientLogger logger;

		public LogonCoreUserNamePasswordProvider(LogonCoreContext lgCtx, ClientLogger logger) {
			this.lgCtx = lgCtx;
			this.logger = logger;
		}

		@Override
		public Object onCredentialsNeededUpfront(ISendEvent event) {
			return token();
		}

		@Override
		public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
			// The map belongs to the conversation context, so the flag counts challenges per
			// conversation, not globally.
			ConcurrentMap<String, Object> state = event.getConversationContext().getStateMap(CHALLENGE_KEY, true);
			// putIfAbsent is atomic: the first challenge finds no flag and gets credentials, any
			// later one finds TRUE and gets null.
			if (state.putIfAbsent(CHALLENGE_KEY, Boolean.TRUE) != null) {
				return null;
			}
			return token();
		}

		private Object token() {
			try {
				String user = lgCtx.getBackendUser();
				// An empty back-end user means none is configured, so no credentials are offered.
				if (user.length() == 0) {
					return null;
				}
				return new UsernamePasswordToken(user, lgCtx.getBackendPassword());
			} catch (LogonCoreException e) {
				// The logger may be null; a failed read is then dropped without a log entry.
				if (logger != null) {
					logger.logError("Credentials can't be read: " + e.getMessage());
				}
				return null;
			}
		}
	}

	/**
	 * One-time password configuration of the logon core. The logon data holds no one-time password settings, so
	 * it offers none and an OTP challenge is left to the other providers.
	 */
	public static class LogonCoreOTPProvider implements OTPConfigProvider {

		public LogonCoreOTPProvider() {
		}

		@Override
		public OTPConfig onOTPChallenge(IReceiveEvent event) {
			return null;
		}
	}

	private static LogonCore instance;

	private Context ctx;
	private LogonCoreContext lgCtx;
	private LogonCoreListener lcListener;
	private URLValidationListener urlValidationListener;
	private RegistrationManager regManager;
	private ConfigurationManager configManager;
	private SecureStoreManager storeManager;
	private HttpConversationManager conversationManager;
	private boolean convManagerFromOutside = false;
	/**
	 * Kept so a key manager set before init still reaches the registration manager that init
	 * creates.
	 */
	private X509KeyManager keyManager;
	private ClientLogger smpLogger;
	/** Time the application went to the background, 0 while in the foreground. */
	private long backgroundSince = 0;

	/**
	 * The context made here only keeps getLogonContext non-null before init, which replaces it.
	 */
	private LogonCore() {
		// ClientHubAccessHelper asks getInstance() for the logger: nothing here may touch it.
		lgCtx = new LogonCoreContext();
	}

	/**
	 * Synchronized so concurrent first calls share one instance; nothing in this class resets it.
	 */
	public static synchronized LogonCore getInstance() {
		if (instance == null) {
			instance = new LogonCore();
		}
		return instance;
	}

	/**
	 * Initializes the core for an application: reads the provisioned logon data and the state of an earlier
	 * registration (a secure store of the application means the application is registered).
	 * 
	 * @param context the application context
	 * @param appId the application id, also the id of the secure store
	 */
	public void init(Context context, String appId) {
		ctx = context;
		// The logger is created first so the new context can log through it.
		smpLogger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);
		// Anything a caller took from getLogonContext before init keeps pointing at the old
		// placeholder.
		lgCtx = new LogonCoreContext(smpLogger);
		lgCtx.setAppId(appId);

		configManager = new ConfigurationManager();
		// ClientHub must be initialised before anything reads the MCIM state.
		configManager.init(context, appId);
		storeManager = new SecureStoreManager(context, appId);

		// An existing vault for the application id is taken as proof of an earlier registration,
		// and such a registration counts as persisted.
		boolean registered = isStoreAvailable();
		lgCtx.getLogonState().setRegistered(registered);
		lgCtx.setPersisted(registered);
		lgCtx.getLogonState().setSecureStoreOpen(isStoreOpen());

		configManager.readProvisionedData(context, lgCtx);
		// Device management provisioning runs only when no registration exists; a registered
		// application is not provisioned again.
		if (!registered) {
			configManager.provisionFromAfaria(context, lgCtx);
		}

		conversationManager = new HttpConversationManager(context);
		convManagerFromOutside = false;

		regManager = new RegistrationManager();
		// The core becomes the manager's listener, so channel results pass through
		// registrationFinished and the other callbacks below before reaching the application.
		regManager.setLogonCoreListener(this);
		regManager.init(context, appId, lgCtx);
		// A URL validation listener or certificate set before init can only be applied now, once
		// the manager exists.
		regManager.setUrlValidationListener(urlValidationListener);
		if (keyManager != null) {
			regManager.setCertificate(keyManager);
		}
		// Clears any background time from before, so the first foreground event after init does
		// not lock the store.
		backgroundSince = 0;
	}

	public void setLogonCoreListener(LogonCoreListener listener) {
		lcListener = listener;
	}

	public void setUrlValidationListener(URLValidationListener listener) {
		urlValidationListener = listener;
		if (regManager != null) {
			regManager.setUrlValidationListener(listener);
		}
	}

	public LogonCoreContext getLogonContext() {
		return lgCtx;
	}

	public LogonState getLogonState() {
		return lgCtx.getLogonState();
	}

	public boolean isRegistered() {
		return lgCtx.getLogonState().isRegistered();
	}

	public ClientLogger getSMPLogger() {
		return smpLogger;
	}

	/**
	 * Registers with the server the context points at. The result reaches the listener.
	 * 
	 * @param context the registration context; it becomes the current context
	 */
	public void register(LogonCoreContext context) {
		LogonCoreContext old = lgCtx;
		// The new context shares the old LogonState object, so the registered and store-open flags
		// carry over.
		context.setLogonState(old.getLogonState());
		// Example: if neither context names a policy, automatic is used; if only the old one names
		// manual, manual carries over.
		if (context.getUserCreationPolicy() == null) {
			context.setUserCreationPolicy(old.getUserCreationPolicy() != null ? old.getUserCreationPolicy()
					: UserCreationPolicy.automatic);
		}
		if (context.getDVType() == null && old.getDVType() != null) {
			context.setDVType(old.getDVType());
		}
		// The context is swapped before the init check, so even a call that fails leaves it
		// current.
		lgCtx = context;
		if (regManager == null) {
			// Without init the failure is reported synchronously through the listener rather than
			// thrown.
			registrationFinished(false, "LogonCore is not initialized", ERROR_EXCEPTION, null);
			return;
		}
		regManager.register(context, context.getAppId());
	}

	/**
	 * Cancels a registration that is not persisted yet: the connection is deleted on the server. The result
	 * reaches the listener through deregistrationFinished.
	 * 
	 * @throws LogonCoreException if the core is not initialized or the registration is persisted already
	 */
	public void cancelRegistration(LogonCoreContext context) throws LogonCoreException {
		if (regManager == null) {
			throw new LogonCoreException("2", "LogonCore is not initialized");
		}
		// Code 4: a persisted registration has to go through deregister instead.
		if (context.isPersisted()) {
			throw new LogonCoreException("4", "The registration is persisted already, it can only be deleted");
		}
		// Registered on the server but not yet persisted: the server connection is removed; if
		// registration never got that far, success is reported at once without a request.
		if (context.isRegistered()) {
			regManager.deregister(context);
		} else {
			deregistrationFinished(true);
		}
	}

	/**
	 * Deletes the registration on the server. The result reaches the listener through deregistrationFinished.
	 */
	public void deregister() {
		if (regManager == null) {
			// Before init the failure is reported synchronously; on success the flags and
			// sensitive data are cleared in deregistrationFinished.
			deregistrationFinished(false);
			return;
		}
		regManager.deregister(lgCtx);
	}

	// Secure store

	/**
	 * Creates the secure store of the application; it is open afterwards.
	 * 
	 * @param passcode the passcode, null for the default passcode
	 * @param customPasscode whether the user chose the passcode
	 */
	public void createStore(String passcode, boolean customPasscode) throws LogonCoreException {
		try {
			// Without customPasscode the given passcode is discarded and the store gets the
			// default one.
			store().createStore(customPasscode ? passcode : null);
			// The open flag is set only after the vault accepted the call; a DataVaultException
			// leaves it unchanged.
			lgCtx.getLogonState().setSecureStoreOpen(true);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	public void unlockStore(String passcode) throws LogonCoreException {
		try {
			store().unlockStore(passcode);
			// Marked open before the stored values are read, and reset to closed in the catch if
			// any vault call below fails.
			lgCtx.getLogonState().setSecureStoreOpen(true);
			// Restores the values persistRegistration wrote; a store that was never persisted has
			// none, and the context keeps what it had.
			String timeout = store().getObjectFromStore(VK_TIMEOUT);
			if (timeout != null) {
				lgCtx.setVaultTimeout(Integer.parseInt(timeout));
			}
			byte[] settings = store().getByteObjectFromStore(VK_APP_SETTINGS);
			if (settings != null) {
				Map<Object, Object> stored = LogonCoreContext.mapFromBytes(settings);
				// The settings entry is null when no channel existed at persist time; the
				// registration manager's settings are then left as they are.
				if (stored.get(VK_APP_SETTINGS) != null) {
					regManager.setAppSettings((AppSettings) stored.get(VK_APP_SETTINGS));
				}
				// The service version is taken over even when absent, so it may become null.
				lgCtx.setServiceVersionForRegistration((AppSettings.SERVICE_REGISTRATION_VERSION) stored.get(VK_SERVICE_VERSION));
			}
		} catch (DataVaultException e) {
			lgCtx.getLogonState().setSecureStoreOpen(false);
			throw storeError(e);
		}
	}

	public void lockStore() throws LogonCoreException {
		try {
			store().lockStore();
			lgCtx.getLogonState().setSecureStoreOpen(false);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	/**
	 * Deletes the secure store with the registration data in it; the registration itself is kept.
	 */
	public void removeStore() throws LogonCoreException {
		try {
			// Removing an absent store is skipped, and the open flag is cleared either way.
			if (isStoreAvailable()) {
				store().removeStore();
			}
			lgCtx.getLogonState().setSecureStoreOpen(false);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	public boolean isStoreAvailable() {
		try {
			// Before init this is false; vault errors also read as false instead of being thrown.
			return storeManager != null && storeManager.isStoreAvailable();
		} catch (DataVaultException e) {
			return false;
		}
	}

	public boolean isStoreOpen() {
		try {
			return storeManager != null && storeManager.isStoreOpen();
		} catch (DataVaultException e) {
			return false;
		}
	}

	/**
	 * Applies the passcode policy to the open store; its lock timeout becomes the timeout of the context.
	 * 
	 * @param policy the policy, null for none
	 */
	public void setSecureStorePasswordPolicy(DVPasswordPolicy policy) throws LogonCoreException {
		if (policy == null) {
			// A null policy is a no-op; the context timeout follows the policy only after the
			// vault accepted it.
			return;
		}
		try {
			store().setPasswordPolicy(policy);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
		// This lock timeout is what setAppInForegroundState later compares the background time
		// against.
		lgCtx.setVaultTimeout(policy.getLockTimeout());
	}

	/**
	 * @return the passcode policy of the open store
	 * @throws LogonCoreException if there is no open store
	 */
	public DVPasswordPolicy getSecureStorePasswordPolicy() throws LogonCoreException {
		checkOpen();
		try {
			return store().getPasswordPolicy();
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	/**
	 * Changes the passcode of the store; the new one must follow the store's policy.
	 * 
	 * @param oldPass the current passcode, null for the default one
	 * @param newPass the new passcode, null for the default one
	 * @param customPasscode whether the vault type asks for a passcode of the user's
	 */
	public void changeApplicationPassword(String oldPass, String newPass, boolean customPasscode)
			throws LogonCoreException {
		try {
			store().changePassword(oldPass, newPass);
			// A successful change leaves the store open, so the flag is set.
			lgCtx.getLogonState().setSecureStoreOpen(true);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	/**
	 * @return whether the user may change the passcode policy and timeout: not when a mobile platform server
	 *         gives them
	 */
	public boolean isPolicyWritable() {
		// Example: registered over REST gives false; registered over GATEWAY, or not registered at
		// all, gives true.
		return lgCtx.getChannel() != Channel.REST || !isRegistered();
	}

	public void addObjectToStore(String key, String value) throws LogonCoreException {
		// Code 3 if no store exists, code 8 if it is locked, both before the vault is touched.
		checkOpen();
		try {
			store().addObjectToStore(key, value);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	public void addObjectToStore(String key, byte[] value) throws LogonCoreException {
		checkOpen();
		try {
			store().addObjectToStore(key, value);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	public String getObjectFromStore(String key) throws LogonCoreException {
		checkOpen();
		try {
			return store().getObjectFromStore(key);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	public byte[] getByteObjectFromStore(String key) throws LogonCoreException {
		checkOpen();
		try {
			return store().getByteObjectFromStore(key);
		} catch (DataVaultException e) {
			throw storeError(e);
		}
	}

	/**
	 * Copies the registration and its settings from memory into the open store, and keeps its channel in the preferences.
	 */
	public void persistRegistration() throws LogonCoreException {
		// Every write below also passes checkOpen; the first failure aborts with the registration
		// still unpersisted.
		checkOpen();
		LogonCoreContext c = lgCtx;
		Integer port = c.getPort();
		Channel channel = c.getChannel();
		addObjectToStore("VK_HOST_NAME", c.getHost());
		// A missing port is stored as null rather than the text "null".
		addObjectToStore("VK_HOST_PORT", port == null ? null : String.valueOf(port));
		addObjectToStore("VK_ISHTTPS", String.valueOf(c.isHttps()));
		addObjectToStore("VK_RESOURCEPATH", c.getResourcePath());
		addObjectToStore("VK_FARMID", c.getFarmId());
		addObjectToStore("VK_SEC_CONFIG", c.getSecurtityConfig());
		addObjectToStore("VK_GATEWAYCLIENT", c.getGatewayClient());
		addObjectToStore("VK_ENDPOINT_USER", c.getBackendUser());
		addObjectToStore("VK_ENDPOINT_PASSWORD", c.getBackendPassword());
		addObjectToStore("VK_ENDPOINT_URL", c.getAppEndPointUrl());
		addObjectToStore("VK_CONNECTION_ID", c.getConnId());
		// Stored as decimal text, which unlockStore parses back into the context.
		addObjectToStore(VK_TIMEOUT, String.valueOf(c.getVaultTimeout()));
		Map<Object, Object> settings = new HashMap<Object, Object>();
		// Settings are taken only when a channel is set; otherwise null goes into the map.
		LogonChannel logonChannel = channel == null ? null : regManager.getLogonChannel();
		settings.put(VK_APP_SETTINGS, logonChannel == null ? null : logonChannel.getApplicationSettings());
		settings.put(VK_SERVICE_VERSION, c.getServiceVersionForRegistration());
		addObjectToStore(VK_APP_SETTINGS, LogonCoreContext.mapToBytes(settings));
		// Marked persisted only after all entries were written.
		c.setPersisted(true);
		if (channel != null) {
			// commit writes synchronously, so the channel is on disk when this returns.
			preferences().edit().putString(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString(), channel.toString())
					.commit();
		}
	}

	/**
	 * Keeps the vault type of the current context in the preferences.
	 */
	public void persistDV() {
		// A no-op before init or when the context has no vault type.
		DVType type = lgCtx == null ? null : lgCtx.getDVType();
		if (ctx != null && type != null) {
			preferences().edit().putString(SharedPreferenceKeys.PREFERENCE_ID_VAULTPOLICY.toString(), type.toString())
					.commit();
		}
	}

	/**
	 * Locks the open store when the application comes back after more than the vault timeout in the
	 * background.
	 * 
	 * @param foreground whether the application came to the foreground (else it went to the background)
	 */
	public void setAppInForegroundState(boolean foreground) {
		if (!foreground) {
			// elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so the
			// measured background time is real.
			backgroundSince = SystemClock.elapsedRealtime();
			return;
		}
		long since = backgroundSince;
		backgroundSince = 0;
		int timeout = lgCtx.getVaultTimeout();
		// Example: timeout 300 s, background at 10,000 ms, foreground at 320,000 ms: 310,000 >
		// 300,000, so the store locks. A zero since, a zero or negative timeout, or a closed store
		// skips the lock; 1000L keeps the product in long.
		if (since > 0 && timeout > 0 && SystemClock.elapsedRealtime() - since > timeout * 1000L && isStoreOpen()) {
			try {
				lockStore();
			} catch (LogonCoreException e) {
				// A failed lock is only logged; the transition to the foreground itself still
				// completes.
				writeLog("Store could not be locked: " + e.getMessage());
			}
		}
	}

	// Certificates

	/**
	 * Sets the key manager with the client certificate of the registration (given by a certificate provider).
	 */
	public void setCertificate(X509KeyManager km) {
		// Kept even before init so that init can hand it on.
		keyManager = km;
		if (regManager != null) {
			regManager.setCertificate(km);
		}
	}

	/**
	 * @return the client certificate of the registration, {"x509": X509Certificate, "pkey": PrivateKey}, from
	 *         the key manager set or the key store of the registration; null if there is none
	 */
	public static Map<String, Object> getClientCertInfoMap(String appId) {
		LogonCore core = getInstance();
		RegistrationManager regMan = core.regManager;
		if (regMan == null) {
			return null;
		}
		try {
			// A key manager set by a provider wins over the registration key store; only its first
			// RSA client alias is used.
			X509KeyManager km = regMan.getCertificate();
			if (km != null) {
				String[] aliases = km.getClientAliases("RSA", null);
				if (aliases != null && aliases.length > 0 && km.getCertificateChain(aliases[0]) != null) {
					return certInfo(km.getCertificateChain(aliases[0])[0], km.getPrivateKey(aliases[0]));
				}
			}
			byte[] keyStoreArray = regMan.getKeyStoreArray();
			if (keyStoreArray != null) {
				// The PKCS12 store is opened with the back-end password, which also unlocks its
				// key entries; the first key entry found is returned.
				char[] password = core.lgCtx.getBackendPassword().toCharArray();
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(new ByteArrayInputStream(keyStoreArray), password);
				for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
					String alias = e.nextElement();
					if (ks.isKeyEntry(alias)) {
						return certInfo((X509Certificate) ks.getCertificate(alias),
								(PrivateKey) ks.getKey(alias, password));
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a wrong password or a malformed store, is logged and yields
			// null, the same as having no certificate.
			core.writeLog("Client certificate could not be read: " + e.getMessage());
		}
		return null;
	}

	/**
	 * The keys x509 and pkey are the ones LogonManagerKeyManager reads.
	 */
	private static Map<String, Object> certInfo(X509Certificate cert, PrivateKey key) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("x509", cert);
		info.put("pkey", key);
		return info;
	}

	public HttpConversationManager getLogonCoreConversationManager() {
		// Created on demand when init has not made one yet.
		if (conversationManager == null) {
			conversationManager = new HttpConversationManager(ctx);
		}
		return conversationManager;
	}

	/**
	 * @return whether the application gave the conversation manager configured for its own authentication;
	 *         the core's own manager is configured by the channels
	 */
	public boolean isConvMngrConfiguredFromOutside() {
		return convManagerFromOutside;
	}

	// Provisioning

	/**
	 * Provisions again from the device management agent with the given credentials.
	 */
	public void setAfariaCredentials(String user, String password) {
		try {
			// Stored as char arrays; if storing fails the error is only logged and provisioning
			// still runs.
			lgCtx.setAfariaUser(user == null ? null : user.toCharArray());
			lgCtx.setAfariaPassword(password == null ? null : password.toCharArray());
		} catch (LogonCoreException e) {
			writeLog("Device management credentials could not be kept: " + e.getMessage());
		}
		lgCtx.getLogonState().setIsAfariaCredentialsProvided(true);
		// Before init the credentials are only kept and no provisioning runs.
		if (configManager != null) {
			configManager.provisionFromAfaria(ctx, lgCtx);
		}
	}

	/**
	 * Provisions from ClientHub with the SSO passcode.
	 * 
	 * @throws LogonCoreException "16" for a wrong passcode
	 */
	public void setSSOPasscode(String pin) throws LogonCoreException {
		if (configManager == null) {
			throw new LogonCoreException("2", "LogonCore is not initialized");
		}
		configManager.provisionFromMCIM(ctx, lgCtx, pin);
	}

	public void skipSSOPasscode() {
		// Recorded in both the context and the configuration manager so both report mcimSkipped.
		lgCtx.setMCIMState(MCIMStatus.mcimSkipped);
		if (configManager != null) {
			configManager.setMCIMState(MCIMStatus.mcimSkipped);
		}
	}

	/**
	 * Downloads the settings of the registration again and compares their passcode policy with the store's; a
	 * changed policy is applied to the open store. The result reaches the listener.
	 * 
	 * @throws LogonCoreException if the registration has no settings to download
	 */
	public void hasPasscodePolicyChanged(final PasscodePolicyChangedListener listener) throws LogonCoreException {
		LogonChannel channel = regManager == null ? null : regManager.getLogonChannel();
		final AppSettings settings = channel == null ? null : channel.getApplicationSettings();
		if (settings == null) {
			throw new LogonCoreException("PasscodePolicy", "No application settings of a registration");
		}
		// The listener is attached before the download starts, so a quick completion is not
		// missed.
		settings.setListener(new IAppSettingsDownloadListener() {
			public void appSettingsDownloadFinished() {
				DVPasswordPolicy policy;
				try {
					// A missing property raises a NullPointerException and a wrong type a
					// ClassCastException; both are caught as RuntimeException and reported as a
					// failed download.
					policy = policyOf(settings.getSettingProperties());
				} catch (RuntimeException e) {
					writeLog("No passcode policy in the settings: " + e.getMessage());
					listener.passcodePolicyDownloadFailed();
					return;
				}
				// Starts as changed: with a locked store nothing is compared or applied, yet the
				// policy is still reported as changed.
				PasscodePolicyState state = PasscodePolicyState.policyChanged;
				try {
					if (isStoreOpen()) {
						if (samePolicy(policy, getSecureStorePasswordPolicy())) {
							state = PasscodePolicyState.policyUnchanged;
						} else {
							// Applying also moves the context's vault timeout to the policy's lock
							// timeout.
							setSecureStorePasswordPolicy(policy);
						}
					}
				} catch (LogonCoreException e) {
					// A store error is logged and the listener still receives a state, which stays
					// changed unless the comparison had finished.
					writeLog("Passcode policy could not be applied: " + e.getMessage());
				}
				listener.passcodePolicyUpdated(state, policy);
			}

			public void appSettingsDownloadFailed() {
				listener.passcodePolicyDownloadFailed();
			}
		});
		settings.downloadAppSettings();
	}

	private static DVPasswordPolicy policyOf(Map<String, Object> settings) {
		DVPasswordPolicy p = new DVPasswordPolicy();
		p.setExpirationDays(intValue(settings, "PasswordPolicyExpiresInNDays"));
		p.setLockTimeout(intValue(settings, "PasswordPolicyLockTimeout"));
		p.setMinLength(intValue(settings, "PasswordPolicyMinLength"));
		p.setMinUniqueChars(intValue(settings, "PasswordPolicyMinUniqueChars"));
		p.setRetryLimit(intValue(settings, "PasswordPolicyRetryLimit"));
		p.setHasDigits((Boolean) value(settings, "PasswordPolicyDigitRequired"));
		p.setHasLower((Boolean) value(settings, "PasswordPolicyLowerRequired"));
		p.setHasSpecial((Boolean) value(settings, "PasswordPolicySpecialRequired"));
		p.setHasUpper((Boolean) value(settings, "PasswordPolicyUpperRequired"));
		p.setIsDefaultPasswordAllowed((Boolean) value(settings, "PasswordPolicyDefaultPasswordAllowed"));
		return p;
	}

	private static Object value(Map<String, Object> settings, String name) {
		// Each setting is expected to be an AppSettingsReadOnlyProperty wrapping the value.
		return ((AppSettingsReadOnlyProperty) settings.get(name)).getValue();
	}

	private static int intValue(Map<String, Object> settings, String name) {
		Object v = value(settings, name);
		// An absent value counts as 0; any Number is truncated to int.
		return v == null ? 0 : ((Number) v).intValue();
	}

	private static boolean samePolicy(DVPasswordPolicy a, DVPasswordPolicy b) {
		// All ten fields must match; any difference counts as a changed policy.
		return a.getExpirationDays() == b.getExpirationDays() && a.getLockTimeout() == b.getLockTimeout()
				&& a.getMinLength() == b.getMinLength() && a.getMinUniqueChars() == b.getMinUniqueChars()
				&& a.getRetryLimit() == b.getRetryLimit() && a.getHasDigits() == b.getHasDigits()
				&& a.getHasLower() == b.getHasLower() && a.getHasSpecial() == b.getHasSpecial()
				&& a.getHasUpper() == b.getHasUpper()
				&& a.getIsDefaultPasswordAllowed() == b.getIsDefaultPasswordAllowed();
	}

	// LogonCoreListener: results of the channels, passed on to the application's listener

	@Override
	public void registrationFinished(boolean success, String mcimCredentials, int progress,
			DataVault.DVPasswordPolicy passwordPolicy) {
		if (success) {
			// Success marks the context registered; the store is not written here but by
			// persistRegistration.
			lgCtx.setRegistered(true);
			if (passwordPolicy != null) {
				// The server's lock timeout replaces the local one for the background lock check.
				lgCtx.setVaultTimeout(passwordPolicy.getLockTimeout());
			}
		}
		// The application listener is optional; without one the result ends after the context
		// update.
		if (lcListener != null) {
			lcListener.registrationFinished(success, mcimCredentials, progress, passwordPolicy);
		}
	}

	@Override
	public void backendPasswordChanged(boolean status) {
		if (lcListener != null) {
			lcListener.backendPasswordChanged(status);
		}
	}

	@Override
	public void deregistrationFinished(boolean success) {
		if (success) {
			// Success resets the context to unregistered, clears sensitive data and forgets the
			// channel preference; a failure leaves everything as it was.
			lgCtx.setRegistered(false);
			lgCtx.setPersisted(false);
			lgCtx.clearSensitiveData();
			// ctx is null before init, and preferences() needs it.
			if (ctx != null) {
				preferences().edit().remove(SharedPreferenceKeys.PREFERENCE_ID_CHANNEL.toString()).commit();
			}
		}
		if (lcListener != null) {
			lcListener.deregistrationFinished(success);
		}
	}

	@Override
	public void traceUploaded() {
		if (lcListener != null) {
			lcListener.traceUploaded();
		}
	}

	@Override
	public void applicationSettingsUpdated() {
		if (lcListener != null) {
			lcListener.applicationSettingsUpdated();
		}
	}

	// Helpers

	private SecureStoreManager store() throws LogonCoreException {
		if (storeManager == null) {
			// Code 2 marks calls made before init.
			throw new LogonCoreException("2", "LogonCore is not initialized");
		}
		return storeManager;
	}

	private void checkOpen() throws LogonCoreException {
		if (!isStoreAvailable()) {
			throw new LogonCoreException("3", "The secure store does not exist");
		}
		if (!isStoreOpen()) {
			// The cached flag is corrected when the vault turns out to be locked, so LogonState
			// stops reporting an open store.
			lgCtx.getLogonState().setSecureStoreOpen(false);
			throw new LogonCoreException("8", "The secure store is locked");
		}
	}

	/**
	 * The data vault's error with its code; the plugin reads the policy from the cause.
	 */
	private static LogonCoreException storeError(DataVaultException e) {
		// The vault's numeric error code becomes the string code, and the original exception is
		// kept as the cause.
		return new LogonCoreException(String.valueOf(e.getErrorCode()), e.getMessage(), e);
	}

	private SharedPreferences preferences() {
		// Requires init to have set ctx.
		return ctx.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
	}

	private void writeLog(String msg) {
		// Falls back to the platform log when supportability is off or no client logger exists
		// yet, as before init.
		if (!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability() || smpLogger == null) {
			MAFLogger.e(LOG_TAG, msg);
		} else {
			smpLogger.logError(msg);
		}
	}
}
