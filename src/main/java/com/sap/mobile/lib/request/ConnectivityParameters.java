package com.sap.mobile.lib.request;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Holds log-on credentials, base URL, language and server certificates for requests. The XSRF and
 * auto-redirect flags are static, so setting them through any instance changes them for every
 * instance.
 */
@Deprecated
public class ConnectivityParameters implements IConnectivityParameters {
    private static final long serialVersionUID = 1L;
    /**
     * User Name
     */
    private String userName;
    /**
     * User password
     */
    private String userPassword;
    /**
     * Base Url
     */
    private String baseUrl;
    /**
     * Language Key that will be used by the requests issued by the calling
     * application. The default language is English.
     */
    private String language = "en";

    /**
     * Trust managers built from the server certificates
     */
    private transient TrustManager trustManagers[] = null;

    /**
     * setCertificate stores this array without building trust managers. getTrustManagers rebuilds
     * them from it on every call. Unlike trustManagers, this field is not transient, so it
     * survives serialization.
     */
    Certificate[] certificate = null;

    public Certificate[] getCertificate() {
        Certificate[] tempCertificate = certificate;
        return tempCertificate;
    }

    public void setCertificate(Certificate[] certificate) {
        this.certificate = certificate;
    }

    /**
     * Xcsrf is disabled by default
     */
    public static Boolean isXcsrfEnabled = false;
    public static boolean autoredirectenabled = true;

    /**
     * Set the Login User Name that will be used for log on Need to set this
     * before call to getConnection.
     * 
     * @param aUserName
     *            - The Login User Name
     */
    @Override
    public void setUserName(String aUserName) {
        this.userName = aUserName;
    }

    /**
     * Return the Login User Name that will be used for log on.
     * 
     * @return String The Login User Name
     */
    @Override
    public String getUserName() {
        return this.userName;
    }

    /**
     * Set the Login Password User that will be used for log on Need to set this
     * before call to getConnection.
     * 
     * @param aPassword
     *            - The User Login Password
     */
    @Override
    public void setUserPassword(String aPassword) {
        this.userPassword = aPassword;
    }

    /**
     * Return the Login Password that will be used for log on.
     * 
     * @return String The Login User Password
     */
    @Override
    public String getUserPassword() {
        return this.userPassword;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Return Language Key that will be used by the requests issued by the
     * calling application. The default language is English.
     * 
     * @return String Language key
     */
    @Override
    public String getLanguage() {
        return this.language;
    }

    /**
     * Set Language Key that will be used by the requests issued by the calling
     * application. The default language is English.
     * 
     * @param language
     *            - Language key
     */
    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Set server certificates that will be used by the requests issued to ensure
     * trust
     * 
     * @param certificate
     *            - server certificates
     */
    @Override
    public void setServerCertificate(Certificate[] certificate)
            throws KeyStoreException {
        // A null array is ignored, and the stored certificates and trust managers stay as they
        // were.
        if (certificate != null) {

            // The array is stored before the key store is built. If a KeyStoreException ends this
            // method, the array is still kept and getTrustManagers retries from it.
            this.certificate = certificate;

            TrustManagerFactory tmf;

            try {
                char[] password = new String("<keystore-password>").toCharArray();
                KeyStore.ProtectionParameter param = new KeyStore.PasswordProtection(
                        password);
                KeyStore.Builder builder = KeyStore.Builder.newInstance("BKS",
                        null, param);
                KeyStore keyS = builder.getKeyStore();
                int i = 0;
                // Aliases follow the array index, so three certificates become "serverc0",
                // "serverc1" and "serverc2".
                for (i = 0; i < certificate.length; i++) {

                    keyS.setCertificateEntry("serverc" + String.valueOf(i),
                            certificate[i]);
                }

                // If the "X509" algorithm is unavailable, the exception is swallowed and
                // trustManagers keeps its previous value.
                tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(keyS);

                trustManagers = tmf.getTrustManagers();

            } catch (NoSuchAlgorithmException e) {

            }

        }

    }

    @Override
    public void setServerCertificate(Certificate certificate) {
        // The wrapped array is never null, even for a null certificate, so the null check in the
        // array overload does not skip it.
        Certificate[] certificates = { certificate };
        try {
            setServerCertificate(certificates);
        } catch (KeyStoreException e) {
            // A key store failure is only printed, and the caller gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * Return trust managers built from the certificates set by user
     * 
     * @return TrustManager[] trust manager array
     * 
     */
    @Override
    public final TrustManager[] getTrustManagers() {
        // With no certificates, this returns the last managers built, or null if none were built.
        // That includes after deserialization, since the field is transient.
        if (certificate != null) {

            TrustManagerFactory tmf;

            try {
                char[] password = new String("<keystore-password>").toCharArray();
                KeyStore.ProtectionParameter param = new KeyStore.PasswordProtection(
                        password);
                KeyStore.Builder builder = KeyStore.Builder.newInstance("BKS",
                        null, param);
                KeyStore keyS = builder.getKeyStore();
                int i = 0;
                for (i = 0; i < certificate.length; i++) {

                    keyS.setCertificateEntry("serverc" + String.valueOf(i),
                            certificate[i]);
                }

                tmf = TrustManagerFactory.getInstance("X509");
                tmf.init(keyS);

                trustManagers = tmf.getTrustManagers();

            } catch (NoSuchAlgorithmException e) {

            } catch (KeyStoreException e) {
                e.printStackTrace();
            }

        }
        TrustManager[] tempTrustManager = trustManagers;
        return tempTrustManager;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.mobile.lib.request.IConnectivityParameters#enableXsrf(
     * java.lang.Boolean)
     */
    @Override
    public void enableXsrf(Boolean isXsrfEnabled) {
        isXcsrfEnabled = isXsrfEnabled;

    }

    @Override
    public boolean isAutoRedirectEnabled() {
        return autoredirectenabled;
    }

    @Override
    public void setAutoRedirectEnabled(boolean isAutoredirectEnabled) {
        autoredirectenabled = isAutoredirectEnabled;

    }

}
