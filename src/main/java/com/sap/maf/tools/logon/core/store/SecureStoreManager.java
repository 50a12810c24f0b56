/*
 * Wraps one data vault, named by the store id, behind the secure store interface, and adds a lock
 * that starts when the app goes to the background. The background and foreground calls post and
 * cancel a delayed task on the main thread. That task locks the vault only if the vault is still
 * open when the delay ends. Each vault call looks up the vault by its id afresh.
 */
package com.sap.maf.tools.logon.core.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;
import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

/**
 * The secure store of an application: a {@link PrivateDataVault} with the store id as vault id. Passcodes are
 * strings, null meaning the default passcode. Errors are {@link DataVaultException}s.
 * <p>
 * The store's timeout is the vault's lock timeout: the store locks after that many seconds without access,
 * and after that many seconds in the background ({@link #setAppInBackground()}).
 */
public class SecureStoreManager implements MAFSecureStore {

	private final String storeId;

	/**
	 * Bound to the main looper, so the background lock always runs on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable lockTask = new Runnable() {
		public void run() {
			// Checked so that a store that was removed or already locked when the delay ended is
			// left alone.
			if (isStoreOpen()) {
				lockStore();
			}
		}
	};

	/**
	 * @param context
	 *            the application context
	 * @param storeId
	 *            id of the store
	 */
	public SecureStoreManager(Context context, String storeId) {
		// The vault library is initialized with the context before this store makes any vault
		// call.
		PrivateDataVault.init(context);
		this.storeId = storeId;
	}

	public String getStoreId() {
		return storeId;
	}

	public boolean isStoreAvailable() {
		return PrivateDataVault.vaultExists(storeId);
	}

	public boolean isStoreOpen() {
		return isStoreAvailable() && !vault().isLocked();
	}

	/**
	 * Creates the store; it is open afterwards.
	 */
	public void createStore(String passcode) {
		PrivateDataVault.createVault(storeId, toChars(passcode));
	}

	public void unlockStore(String passcode) {
		vault().unlock(toChars(passcode));
	}

	public void lockStore() {
		// A pending background lock is cancelled because the store is being locked now.
		handler.removeCallbacks(lockTask);
		vault().lock();
	}

	public void removeStore() {
		handler.removeCallbacks(lockTask);
		PrivateDataVault.deleteVault(storeId);
	}

	/**
	 * Changes the passcode; the new one must follow the policy. The store is open afterwards.
	 */
	public void changePassword(String oldPasscode, String newPasscode) {
		vault().modifyPassword(toChars(oldPasscode), toChars(newPasscode));
	}

	public void setPasswordPolicy(DVPasswordPolicy policy) {
		vault().setPasswordPolicy(policy);
	}

	public DVPasswordPolicy getPasswordPolicy() {
		return vault().getPasswordPolicy();
	}

	public boolean isDefaultPasscodeUsed() {
		return vault().isDefaultPasswordUsed();
	}

	/**
	 * @return the timeout in seconds, 0 for none
	 */
	public int getTimeout() {
		return vault().getLockTimeout();
	}

	public void setTimeout(int seconds) {
		vault().setLockTimeout(seconds);
	}

	public void addObjectToStore(String key, String value) {
		vault().setString(key, value);
	}

	/**
	 * Stores the bytes under the key; null deletes the entry.
	 */
	public void addObjectToStore(String key, byte[] value) {
		vault().setValue(key, value);
	}

	public String getObjectFromStore(String key) {
		return vault().getString(key);
	}

	public byte[] getByteObjectFromStore(String key) {
		return vault().getValue(key);
	}

	/**
	 * Starts the timeout after which an open store locks in the background.
	 */
	public void setAppInBackground() {
		handler.removeCallbacks(lockTask);
		// Any pending lock is dropped first, so at most one is ever queued; a timeout of 0 posts
		// nothing, and a timeout of 300 seconds posts the lock 300000 ms later.
		if (isStoreOpen() && getTimeout() > 0) {
			handler.postDelayed(lockTask, getTimeout() * 1000L);
		}
	}

	/**
	 * Stops the background timeout; a store it has locked stays locked.
	 */
	public void setAppInForeground() {
		handler.removeCallbacks(lockTask);
	}

	private PrivateDataVault vault() {
		return PrivateDataVault.getVault(storeId);
	}

	private static char[] toChars(String passcode) {
		// Null stays null, which stands for the default passcode.
		return passcode == null ? null : passcode.toCharArray();
	}
}
