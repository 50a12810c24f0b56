package com.sap.maf.tools.logon.core;

import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;

/**
 * This class hides access to LogonCore and propagates only read or write operations with storing secure data. It might be
 * useful in case you have a helper class without having knowledge of LogonCore/ClientHub. It implements MAFSecureStore
 * interface.
 *
 */
public class SecureStoreProxy implements MAFSecureStore {

	/**
	 * logon core instance
	 */
	private LogonCore lgCore;

	/**
	 * Constructor
	 */
	public SecureStoreProxy() {
		super();
		// The LogonCore instance is captured once at construction and used for every later call.
		lgCore = LogonCore.getInstance();
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.uicontrols.settingscreen.MAFSecureStore#getObjectFromStore(java.lang.String)
	 */
    public String getObjectFromStore(final String key) {
		try {
            return lgCore.getObjectFromStore(key);
        } catch (LogonCoreException e) {
            // The checked exception is rethrown unchecked with the original kept as the cause.
            // Callers get IllegalArgumentException for any store failure, not only for a bad key.
            throw new IllegalArgumentException("Secure store access error!", e);
        }
	}

	/* (non-Javadoc)
	 * @see com.sap.maf.uicontrols.settingscreen.MAFSecureStore#addObjectToStore(java.lang.String, java.lang.String)
	 */
	public void addObjectToStore(final String key, final String value) {
		try {
			lgCore.addObjectToStore(key, value);
        } catch (LogonCoreException e) {
            // This works the same as the read path: any store failure surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Secure store access error!", e);
        }
	}
}
