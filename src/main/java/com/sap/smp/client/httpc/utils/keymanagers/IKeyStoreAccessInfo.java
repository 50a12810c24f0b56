package com.sap.smp.client.httpc.utils.keymanagers;

import java.security.Principal;

/**
 * Encapsulates access details to a PKCS12 key store, such as password to open the key store, password
 * for certain keys and alias to choose a certain key.
 */
public interface IKeyStoreAccessInfo {
    /**
     * @return the password to open the key store
     * @see java.security.KeyStore#load(java.io.InputStream, char[])
     */
     char[] getPasswordToLoad();

    /**
     * @return the password of the private key corresponding to the given alias
     * @see java.security.KeyStore#getKey(String, char[])
     */
     char[] getPrivateKeyPassword(String alias);

    /**
     * @return key store alias to use; <code>null</code> means no key is provided
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(String[], Principal[], java.net.Socket)
     */
     String getCertificateAlias(String[] keyType, Principal[] issuers);
}
