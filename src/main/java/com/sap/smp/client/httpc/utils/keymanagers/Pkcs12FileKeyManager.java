/*
 * Serves one client certificate and private key, read from a PKCS12 stream, to TLS as an
 * X509KeyManager; it offers no server aliases. The alias is asked of the access info once and
 * cached, and the client-alias methods return it. The key store is opened lazily, on the first
 * chain or key request, and only if an alias was chosen. Chain and key lookups return null for any
 * alias other than the cached one. Key store errors are rethrown as IllegalStateException.
 */
package com.sap.smp.client.httpc.utils.keymanagers;

import com.sap.smp.client.httpc.utils.InputStreamWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509KeyManager;

/**
 * X509KeyManager reading the key from a PKCS12 file
 */

public final class Pkcs12FileKeyManager implements X509KeyManager {

    private final InputStreamWrapper is;
    private String alias;
    /**
     * Separate flag so that a null alias from the access info is cached too and not asked for
     * again.
     */
    private boolean aliasCached;
    private final IKeyStoreAccessInfo accessInfo;
    private KeyStore keyStore;
    /**
     * Guards ensureKeyStoreOpen so that loading is attempted at most once per instance.
     */
    private boolean keyStoreOpened;

    public Pkcs12FileKeyManager(InputStreamWrapper is, IKeyStoreAccessInfo accessInfo) {
        this.is = is;
        this.accessInfo = accessInfo;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // The single key type is wrapped in an array; the result is either a one-element array or
        // null when no alias is configured.
        String alias = getAlias(new String[]{keyType}, issuers);
        return alias == null ? null : new String[] { alias };
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return getAlias(keyType, issuers);
    }
    
    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // Before any alias has been chosen this.alias is null, so a non-null argument yields null
        // without opening the key store.
        return !alias.equals(this.alias) ? null : getCertificateChain();
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return !alias.equals(this.alias) ? null : getPrivateKeyFromAccessInfo(alias);
    }
    

    private String getAlias(String[] keyType, Principal[] issuers) {
        if(!aliasCached) {
            alias = accessInfo.getCertificateAlias(keyType, issuers);
            aliasCached = true;
        }

        return alias;
    }

    private X509Certificate[] getCertificateChain() {
        ensureKeyStoreOpen();

        X509Certificate[] rv = null;

        if (keyStore != null) {
            try {
                Certificate [] chain = keyStore.getCertificateChain(alias);

                if (chain.length > 0 && !(chain[0] instanceof X509Certificate)) {
                    throw new IllegalStateException(
                            "Certificate chain returned from the file is not a chain of X.509 certificates: " +
                                    Arrays.toString(chain));
                }

                rv = new X509Certificate[chain.length];

                for (int i = 0; i < chain.length; i++) {
                    rv[i] = (X509Certificate) chain[i];
                }
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Error accessing key store", e);
            }
        }

        return rv;
    }

    private PrivateKey getPrivateKeyFromAccessInfo(String alias) {
        ensureKeyStoreOpen();

        PrivateKey rv = null;

        if (keyStore != null) {
            try {
                // The key password is requested per alias from the access info.
                Key key = keyStore.getKey(alias, accessInfo.getPrivateKeyPassword(alias));

                // A null key, as for an alias missing from the store, also fails this check and
                // ends in an IllegalStateException.
                if (!(key instanceof PrivateKey)) {
                    throw  new IllegalStateException("Key returned from the file is not a private key");
                }

                rv = (PrivateKey) key;
            } catch (KeyStoreException e) {
                throw new IllegalStateException("Error accessing key store", e);
            } catch (UnrecoverableKeyException e) {
                throw new IllegalStateException("Error recovering key", e);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No algorithm found", e);
            }
        }

        return rv;
    }

    private void ensureKeyStoreOpen() {
        if (!keyStoreOpened) {
            // Set before loading, so a failed or skipped load is not retried; later calls see a
            // null keyStore and return null.
            keyStoreOpened = true;

            // With no alias nothing is served, so the stream is never read and keyStore stays
            // null.
            if (alias != null) {
                boolean okay = false;

                try {
                    keyStore = KeyStore.getInstance("PKCS12");

                    InputStream is = null;

                    try {
                        is = this.is.get();

                        // A null stream from the wrapper leaves okay false, so the finally block
                        // below discards the unloaded key store.
                        if (is != null) {
                            char[] password = accessInfo.getPasswordToLoad();

                            keyStore.load(is, password);

                            okay = true;
                        }
                    } finally {
                        if (is != null) is.close();
                    }
                } catch (KeyStoreException e) {
                    throw new IllegalStateException("Error accessing key store", e);
                } catch (CertificateException e) {
                    throw new IllegalStateException("Certificate related error", e);
                } catch (NoSuchAlgorithmException e) {
                    throw new IllegalStateException("No algorithm found", e);
                } catch (IOException e) {
                    throw new IllegalStateException("IO error accessing key store", e);
                } finally {
                    // Keeps keyStore non-null only after a successful load, so the null checks in
                    // the getters mean the store is usable.
                    if (!okay) keyStore = null;
                }
            }
        }
    }
}
