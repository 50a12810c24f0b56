package com.sap.smp.client.android.federation;

import java.security.KeyStore;

/**
 * The class composed of KeyStore and password required to access the key store.
 */
public class Certificate {
	/**
	 * The Keystore
	 */
	public final KeyStore keyStore;
	/**
	 * The password required to access the key store
	 */
	public final String password;

	/**
	 * Constructs a immutable certificate object from required information
	 * 
	 * @param keyStore
	 *            The Keystore
	 * @param password
	 *            The password required to access the key store
	 */
	public Certificate(KeyStore keyStore, String password) {
		// The key store and password are stored as given, not copied or checked, so a caller
		// mutating the KeyStore later changes what this object holds.
		this.keyStore = keyStore;
		this.password = password;
	}
}
