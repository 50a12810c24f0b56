/*
 * Process-wide facade over one SecureStoreManager. init binds it to a store id, and every other
 * call goes through store(), which throws DataVaultException with code 4 until init has run.
 * createStore may switch the facade to another store id first. Apart from getTimeout and getPwdOn,
 * which add small defaults, the methods pass straight through to the store manager.
 */
package com.sap.maf.html5.android;

import android.content.Context;

import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;

/**
 * The secure store of an application that uses no registration (initWithSecureStoreId). Errors are
 * {@link DataVaultException}s.
 */
public class KapselSecureStoreManager {

	/**
	 * Lock timeout in seconds of a new store.
	 */
	public static final int DEFAULT_TIMEOUT = 300;

	private static KapselSecureStoreManager instance = null;

	/**
	 * The application context, kept so a later createStore for another id can build a manager
	 * without holding on to an activity.
	 */
	private Context context;

	private SecureStoreManager store;

	public static synchronized KapselSecureStoreManager getInstance() {
		if (instance == null) {
			instance = new KapselSecureStoreManager();
		}
		return instance;
	}

	/**
	 * Selects the store with the given id.
	 */
	public void init(Context ctx, String storeId) {
		// Calling init again replaces the store manager, so later calls act on the new id.
		context = ctx.getApplicationContext();
		store = new SecureStoreManager(context, storeId);
	}

	public boolean isStoreAvailable() {
		return store().isStoreAvailable();
	}

	public boolean isStoreOpen() {
		return store().isStoreOpen();
	}

	/**
	 * Creates the store with the passcode (null for the default passcode) and the default timeout; it is open
	 * afterwards.
	 */
	public void createStore(String passcode, String storeId) {
		// When storeId names a different store, a new manager for it replaces the current one;
		// store() in the condition throws first if init was never called.
		if (storeId != null && !storeId.equals(store().getStoreId())) {
			store = new SecureStoreManager(context, storeId);
		}
		store.createStore(passcode);
		// Every new store starts with the default 300-second lock timeout.
		store.setTimeout(DEFAULT_TIMEOUT);
	}

	public void unlockStore(String passcode) {
		store().unlockStore(passcode);
	}

	public void lockStore() {
		store().lockStore();
	}

	public void removeStore() {
		store().removeStore();
	}

	public void changeApplicationPassword(String oldPass, String newPass) {
		store().changePassword(oldPass, newPass);
	}

	public void setSecureStorePasswordPolicy(DVPasswordPolicy policy) {
		store().setPasswordPolicy(policy);
	}

	public DVPasswordPolicy getSecureStorePasswordPolicy() {
		return store().getPasswordPolicy();
	}

	/**
	 * @return true if the store has a passcode of its own, not the default passcode
	 */
	public boolean getPwdOn() {
		// A missing store gives false; the default-passcode check runs only when the store exists.
		return store().isStoreAvailable() && !store.isDefaultPasscodeUsed();
	}

	/**
	 * @return the lock timeout in seconds; the default one while there is no store
	 */
	public int getTimeout() {
		// Unlike the other methods this does not throw before init: with no store manager or no
		// store it returns 300.
		return store != null && store.isStoreAvailable() ? store.getTimeout() : DEFAULT_TIMEOUT;
	}

	public void setTimeout(int seconds) {
		store().setTimeout(seconds);
	}

	public void addDataToStore(String key, String value) {
		store().addObjectToStore(key, value);
	}

	public void addDataToStore(String key, byte[] value) {
		store().addObjectToStore(key, value);
	}

	public String getDataFromStore(String key) {
		return store().getObjectFromStore(key);
	}

	public byte[] getByteDataFromStore(String key) {
		return store().getByteObjectFromStore(key);
	}

	public void setAppInForeground() {
		store().setAppInForeground();
	}

	public void setAppInBackground() {
		store().setAppInBackground();
	}

	private SecureStoreManager store() {
		if (store == null) {
			throw new DataVaultException("Secure store not initialized", 4);
		}
		return store;
	}
}
