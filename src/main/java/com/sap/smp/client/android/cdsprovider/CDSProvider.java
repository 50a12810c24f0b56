/*
 * Obtains a client X.509 certificate through an OAuth2 authorization-code flow, keeps it with its
 * private key in a PrivateDataVault, and serves it as an X509KeyManager. setParameters must run
 * first, because it fills the static context, logger, endpoints and vault password that the other
 * methods read. When no certificate is flagged as stored, initialize opens CDSProviderActivity.
 * downloadCertificate then chains asynchronous HTTP conversations: access token, certificate
 * attributes, key pair and CSR creation, certificate request, and vault storage. A
 * SharedPreferences boolean records that storage finished and gates initialize and
 * deleteStoredCertificate, while getStoredCertificate reads the vault directly.
 */
package com.sap.smp.client.android.cdsprovider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sap.smp.client.android.certificateprovider.CertificateProvider;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.PrivateDataVault;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.X509KeyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.spongycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemWriter;

/**
 * CDSProvider implements the SAP Certificate Delivery Service of SMP for the Android platform.
 * The provider handles the following requests:
 * - Initialize: Starts the end user authorization flow and stores the signed user certificate using PrivateDataVault.
 * - getCertificate (getStoredCertificate): Retrieves the user certificate from PrivateDataVault and return an instance of the KeyManager.
 * - deleteStoredCertificate: Deletes the user certificate if there is any.
 */


public class CDSProvider implements CertificateProvider {
    public static final String LOGGER_ID = "com.sap.smp.client.android.certificatedelivery";
    /**
     * SharedPreferences file and boolean key that hold the "certificate stored" flag written by
     * writeStoredFlag.
     */
    private static final String SHARED_PREFS = "provider_preferences";
    private static final String FLAG_STORED = "initialized";
    /**
     * Vault name plus the two vault keys: one for the UTF-8 keystore password and one for the
     * serialized PKCS12 keystore bytes.
     */
    private static final String DATAVAULT_ID = "CDS_DATAVAULT";
    private static final String DATAVAULT_KEYSTORE_PASS = "keystore_pass";
    private static final String DATAVAULT_KEYSTORE_ID = "keystore_id";
    /**
     * Single alias used for both the certificate entry and the key entry in the keystore, and the
     * only alias MyX509KeyManager reports.
     */
    private static final String ALIAS = "mzperx";

    /**
     * Keys looked up in the parameter map given to setParameters.
     */
    private static final String ANDROID_CDS_OAUTH2_CERTIFICATE_ATTR_ENDPOINT = "com.sap.mobilesecure.certificateService.attributesEndpoint";
    private static final String ANDROID_CDS_REQUEST_USER_CERT_ENDPOINT = "com.sap.mobilesecure.certificateService.requestEndpoint";
    private static final String ANDROID_CDS_OAUTH2_TOKEN_ENDPOINT = "tokenEndpoint";
    /**
     * These three are package-visible because they double as Intent extra names in putExtras.
     */
    static final String ANDROID_CDS_OAUTH2_AUTH_ENDPOINT = "authorizationEndpoint";
    static final String ANDROID_CDS_OAUTH2_REDIRECT_URI = "redirect_uri";
    static final String ANDROID_CDS_OAUTH2_CLIENT_ID = "client_id";
    /**
     * Same key is read in setParameters and written into the map passed to initializationComplete,
     * so the vault password can make the round trip back on the next start.
     */
    private static final String ANDROID_CDS_DATAVAULT_PASS = "cds_datavault_pass";

    private static final String LISTENER_TYPE_ERROR = "CDSProvider expects a CertificateProviderListenerPlus instance as callback!";
    /**
     * Static so the asynchronous download chain can reach the listener registered by the most
     * recent getCertificate or initialize call, whichever instance made it.
     */
    private static CertificateProviderListenerPlus certificateProviderListener;


    private static ClientLogger logger;
    private static Context ctx;
    /**
     * Unlike the other configuration values this one is per instance, so putExtras sends the
     * endpoint of the instance that received setParameters.
     */
    private String auth_endpoint;
    private static String request_user_cert_endpoint;
    private static String cert_attr_endpoint;
    private static String token_endpoint;
    private static String client_id;
    private static String redirect_uri;
    private static Map<Object, Object> confParams;
    /**
     * Vault password, taken from the parameters when a vault already exists or replaced by a fresh
     * random value in storeCertificate.
     */
    private static char[] dvpwd;
    /**
     * Set by parseTokenServerResponse and read as the Bearer header by the attributes and
     * certificate requests, so those must run after the token response is parsed.
     */
    private static String access_token;

    /**
     * Returns the stored certificate from Android secure store.
     * @param callback The callback interface to receive the X.509 certificate.
     */
    @Override
    public void getCertificate(CertificateProviderListener callback) {
        // Only the richer listener type is accepted; any other callback is just logged and
        // receives no call at all.
        if(callback instanceof CertificateProviderListenerPlus) {
            certificateProviderListener = (CertificateProviderListenerPlus) callback;

            // Runs synchronously, so the callback fires on the caller's thread before
            // getCertificate returns.
            X509KeyManager keyManager = getStoredCertificate();
            if (keyManager != null) {
                callback.onGetCertificateSuccess(keyManager);
            } else {
                // Error code 0 is used for every failure here, whatever the cause inside
                // getStoredCertificate.
                callback.onGetCertificateFailure(0, "Could not retrieve stored certificate.");
            }
        } else {
            logger.logError(LISTENER_TYPE_ERROR);
        }

    }

    /**
     * Initializes the provider. If user certificate hasn't been acquired and stored
     * yet, the user will be prompted for credentials and the certificate will be acquired.
     *
     * @param callback The callback interface to handle initialization completion.
     */
    @Override
    public void initialize(CertificateProviderListener callback) throws CertificateProviderException {
        // Unlike getCertificate, a wrong listener type here throws instead of only logging.
        if(!(callback instanceof CertificateProviderListenerPlus)) {
            logger.logError(LISTENER_TYPE_ERROR);

            throw new CertificateProviderException(0, LISTENER_TYPE_ERROR);
        }

        certificateProviderListener = (CertificateProviderListenerPlus) callback;

        // True only after storeCertificate completed once and no delete happened since; the
        // callback runs on a new thread, so initialize returns before initializationComplete is
        // called.
        if (readStoredFlag()) {
            Thread bg = new Thread(new Runnable() {
                @Override
                public void run() {
                    certificateProviderListener.initializationComplete();
                }
            });
            bg.start();
        } else {
            // ctx comes only from setParameters, so calling initialize first lands here.
            if (ctx == null) {
                String eMsg = "Certificate couldn't be downloaded, context is null!";
                logger.logError(eMsg);
                throw new CertificateProviderException(0, eMsg);
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                Intent intent = new Intent(ctx, CDSProviderActivity.class);
                putExtras(intent);
                ctx.startActivity(intent);
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ctx, CDSProviderActivity.class);
                        CDSProvider.this.putExtras(intent);
                        ctx.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Passes the authorization endpoint, redirect URI and client id to the activity under the same
     * key strings used in the parameter map; null values are put as null extras.
     */
    private void putExtras(Intent intent) {
        intent.putExtra(ANDROID_CDS_OAUTH2_AUTH_ENDPOINT, auth_endpoint);
        intent.putExtra(ANDROID_CDS_OAUTH2_REDIRECT_URI, redirect_uri);
        intent.putExtra(ANDROID_CDS_OAUTH2_CLIENT_ID, client_id);
    }

    /**
     * Sets parameters from the provider map in MobileSecure configuration.
     *
     * @param parameters The provider parameters.
     */
    @Override
    public void setParameters(Map<Object, Object> parameters) {

        // Each cast throws ClassCastException if the map holds a value of another type under that
        // key.
        ctx = (Context) parameters.get("androidContext");
        auth_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_AUTH_ENDPOINT);
        token_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_TOKEN_ENDPOINT);
        cert_attr_endpoint = (String) parameters.get(ANDROID_CDS_OAUTH2_CERTIFICATE_ATTR_ENDPOINT);
        redirect_uri = (String) parameters.get(ANDROID_CDS_OAUTH2_REDIRECT_URI);
        client_id = (String) parameters.get(ANDROID_CDS_OAUTH2_CLIENT_ID);
        request_user_cert_endpoint = (String) parameters.get(ANDROID_CDS_REQUEST_USER_CERT_ENDPOINT);
        // The logger exists only after this call, so every method that logs depends on
        // setParameters having run.
        logger = Supportability.getInstance().getClientLogger(ctx, LOGGER_ID);
        // Kept whole so storeCertificate can later copy its serializable entries back to the
        // listener.
        confParams = parameters;

        PrivateDataVault.init(ctx);
        // The password is taken only when a vault already exists; an empty array counts as missing
        // and leaves dvpwd as it was.
        if (PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            char[] p = (char[]) parameters.get(ANDROID_CDS_DATAVAULT_PASS);
            if(p != null && p.length > 0)
                dvpwd = p;
            else {
                logger.logError("Provider datavault password isn't received");
            }
        }

    }

    /**
     * Retrieves the stored X.509 certificate in a key manager from secure store.
     * @return X509KeyManager instance containing the certificate.
     */
    @Override
    public X509KeyManager getStoredCertificate() {
        X509KeyManager keyManager = null;
        // Initialized again on each call so this method works with whatever ctx is current.
        PrivateDataVault.init(ctx);
        if (PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            PrivateDataVault datavault = PrivateDataVault.getVault(DATAVAULT_ID);
            // Unlocks with a clone so the dvpwd field keeps its own array independent of what the
            // vault does with the one it receives.
            if(datavault.isLocked()) {
                if (dvpwd == null) {
                    logger.logError("Provider datavault password isn't available.");
                    return null;
                }
                datavault.unlock(dvpwd.clone());
            }
            try {
                // Null here means the vault exists but holds no keystore, for example when
                // storeCertificate created the vault and then stopped on an exception before
                // setValue.
                byte[] keyStoreArray = datavault.getValue(DATAVAULT_KEYSTORE_ID);
                if(keyStoreArray == null) {
                    logger.logError("Key Store array retreived from secure store, must be not null.");
                } else {
                    ByteArrayInputStream ksInput = new ByteArrayInputStream(keyStoreArray);
                    KeyStore keyStore = KeyStore.getInstance("PKCS12");


                    // The keystore password was stored as UTF-8 bytes of a hex string and is
                    // turned back into chars; the same chars are used below to recover the private
                    // key.
                    char[] pass = new String(datavault.getValue(DATAVAULT_KEYSTORE_PASS), "UTF-8").toCharArray();
                    keyStore.load(ksInput, pass);
                    X509Certificate cert = (X509Certificate)keyStore.getCertificate(ALIAS);
                    PrivateKey privateKey = (PrivateKey)keyStore.getKey(ALIAS, pass);

                    // Each exception below is only logged, and the method then returns null.
                    keyManager = new MyX509KeyManager(ALIAS, privateKey, cert);

                }
            } catch (KeyStoreException e) {
                String msg = "Error occurred during accessing keystore!";
                logger.logError(msg, e);
            } catch (CertificateException e) {
                String msg = "Exception occurred while loading the certificate from keystore!";
                logger.logError(msg, e);
            } catch (NoSuchAlgorithmException e) {
                String msg = "Required algorithm is not available!";
                logger.logError(msg, e);
            } catch (IOException e) {
                String msg = "Exception occurred while reading keystore from stream";
                logger.logError(msg, e);
            } catch (UnrecoverableKeyException e) {
                String msg = "KeyStore private key is not recoverable!";
                logger.logError(msg, e);
            }
        }

        // Null when there is no vault, no password for a locked vault, no keystore bytes, or any
        // caught exception.
        return keyManager;
    }

    /**
     * Deletes the stored certificate.
     */
    @Override
    public void deleteStoredCertificate() {
        // Clearing the flag and deleting the vault both happen only when the flag is set;
        // storeCertificate also deletes any existing vault before it creates a new one.
        if (readStoredFlag()) {
            writeStoredFlag(false);
            PrivateDataVault.init(ctx);

            if (PrivateDataVault.vaultExists(DATAVAULT_ID)) {
                PrivateDataVault.deleteVault(DATAVAULT_ID);
            }
        }
    }

    /**
     * OnErrorListener event handler
     * To be implemented by the class that handles various errors that could occur with the conversation.
     */
    public abstract static class OnErrorListener {
        /**
         * The download chain in this class reports errors through the String overload.
         */
        public abstract void onError(String message);
        public abstract void onError(Throwable t);
    }

    /**
     * Downloads and stores the certificate.
     *
     * @param authorizationCode Authorization code retrieved from SAP SMP authorization server.
     * @param listener          OnErrorListener to handle errors that could occur during the process of getting the certificate.
     */
    static void downloadCertificate(String authorizationCode, final OnErrorListener listener) {
        // Entry point of the download chain; it returns as soon as the token request starts. The
        // rest runs in response callbacks, ending in either listener.onError or
        // certificateProviderListener.initializationComplete(Map).
        getAccessToken(authorizationCode, listener);
    }

    /**
     * Retrieves access token using authorization code.
     *
     * @param code     Authorization code retrieved from SAP SMP authorization server.
     * @param listener OnErrorListener to handle errors that could occur during the process of getting the access token.
     */
    private static void getAccessToken(final String code, final OnErrorListener listener) {
        logger.logInfo("Getting access token.");

        // A new conversation manager is built for each request in the chain from the shared static
        // ctx.
        HttpConversationManager conversationManager = new HttpConversationManager(ctx);
        IHttpConversation conv = null;
        try {
            conv = conversationManager.create(new URL(token_endpoint));
            conv.setMethod(HttpMethod.POST);
            conv.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conv.addHeader("Accept", "application/json");

            conv.setRequestListener(new IRequestListener() {
                @Override
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {

                    return null;
                }

                @Override
                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {

                    // Form body for the authorization-code grant, e.g.
                    // grant_type=authorization_code&client_id=app&redirect_uri=cb&code=xyz, with
                    // the values concatenated as given.
                    String body = "grant_type=authorization_code&" +
                            "client_id=" + client_id + "&" +
                            "redirect_uri=" + redirect_uri + "&" +
                            "code=" + code;
                    iTransmitEvent.getWriter().write(body);

                    return null;
                }
            });

            conv.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream is = iReceiveEvent.getStream();
                    // The "\\A" delimiter makes the whole stream a single token; an empty body has
                    // no token, so result falls back to "".
                    Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    String result = s.hasNext() ? s.next() : "";

                    // Only status 200 advances the chain; any other status reports the code and
                    // body to the listener.
                    if (iReceiveEvent.getResponseStatusCode() == 200) {
                        parseTokenServerResponse(result, listener);

                        // After parsing the token the certificate download will happen.
                        logger.logInfo("Access token successfully fetched.");
                        // The next step starts inside this callback, so the attributes request
                        // always follows the token parse and reads the access_token it set.
                        getCertificateAttributes(listener);
                    } else {
                        String msg = "Unable to request access token from server. Response status code: " +
                                iReceiveEvent.getResponseStatusCode() + "\n" + result;
                        logger.logError(msg);
                        listener.onError(msg);
                    }
                }
            });

            conv.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed token endpoint.", e);
        }
    }

    /**
     * Parses token server Http response for access token.
     *
     * @param response Response from server.
     * @param listener OnErrorListener to handle error that could occur during the process of parsing the response.
     */
    private static void parseTokenServerResponse(String response, OnErrorListener listener) {
        try {
            JSONObject jObject = new JSONObject(response);
            // getString throws JSONException when "access_token" is absent or null, which is
            // reported to the listener as an invalid payload.
            access_token = jObject.getString("access_token");
        } catch (JSONException e) {
            String msg = "Invalid Json payload format.";
            logger.logError(msg, e);
            listener.onError(msg);
        }
    }

    /**
     * Retrieves certificate attributes object from server.
     *
     * @param listener OnErrorListener to handle error that could occur during the process of fetching certificate attributes.
     */
    private static void getCertificateAttributes(final OnErrorListener listener) {
        logger.logInfo("Getting certificate attributes.");
        HttpConversationManager conversationManager = new HttpConversationManager(ctx);
        try {
            IHttpConversation conv = conversationManager.create(new URL(cert_attr_endpoint));
            conv.setMethod(HttpMethod.POST);
            conv.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The header is built at this point from the static token, which getAccessToken set
            // just before calling this method.
            conv.addHeader("Authorization", "Bearer " + access_token);
            conv.addHeader("Accept", "application/json");

            conv.setRequestListener(new IRequestListener() {
                @Override
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {

                    return null;
                }

                @Override
                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {

                    // The attributes request sends only client_id and redirect_uri; the user is
                    // identified by the Bearer token.
                    String body =
                            "client_id=" + client_id + "&" +
                                    "redirect_uri=" + redirect_uri;
                    logger.logDebug("Certificate attributes request body: " + body);
                    iTransmitEvent.getWriter().write(body);

                    return null;
                }
            });

            conv.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream is = iReceiveEvent.getStream();
                    Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    String result = s.hasNext() ? s.next() : "";

                    if (iReceiveEvent.getResponseStatusCode() == 200) {
                        logger.logDebug("Certificate attributes: " + result);
                        // The raw JSON text is handed on and is parsed only in
                        // createCertificateSigningRequest.
                        createCertificateSigningRequest(result, listener);
                    } else {
                        String msg = "Unable to request certificate attributes from server. Response status code: " +
                                iReceiveEvent.getResponseStatusCode() + "\n" + result;
                        logger.logError(msg);
                        listener.onError(msg);
                    }
                }
            });

            conv.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed certificate attributes endpoint.", e);
        }
    }

    /**
     * Creates certificate signing request key pair and the request itself.
     *
     * @param listener OnErrorListener to handle error that could occur during the process of creating certificate signing request.
     */
    private static void createCertificateSigningRequest(String certificateAttributes, OnErrorListener listener) {
        logger.logInfo("Creating certificate signing request.");
        try {

            // Expects JSON such as
            // {"requiredKeyType":"RSA","minimumKeyStrength":"2048","Subject":"CN=user,O=org"}; a
            // missing field throws JSONException.
            JSONObject certAttrJson = new JSONObject(certificateAttributes);
            String requiredKeyType = certAttrJson.getString("requiredKeyType");
            // The key strength arrives as a string and is parsed to int, so "2048" becomes 2048.
            int minimumKeyStrength = Integer.valueOf(certAttrJson.getString("minimumKeyStrength"));
            String subject = certAttrJson.getString("Subject");

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(requiredKeyType);

            if (keyPairGenerator != null) {

                // The parsed strength is used as the key size, e.g. RSA with 2048 gives a 2048-bit
                // key pair.
                keyPairGenerator.initialize(minimumKeyStrength);
                KeyPair keyPair = keyPairGenerator.generateKeyPair();
                // The Subject string is parsed as an X.500 distinguished name and becomes the CSR
                // subject.
                X500Name x500Name = new X500Name(subject);

                PrivateKey privateKey = keyPair.getPrivate();
                PublicKey publicKey = keyPair.getPublic();

                PKCS10CertificationRequestBuilder pkcs10Builder = new JcaPKCS10CertificationRequestBuilder(x500Name, publicKey);
                // The signature algorithm is fixed here rather than taken from the attributes, and
                // it signs with the freshly generated private key.
                ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withRSA").build(privateKey);
                PKCS10CertificationRequest request = pkcs10Builder.build(contentSigner);

                // The private key travels in memory only; it is not sent and is stored later
                // alongside the certificate the server issues.
                requestUserCertificate(request, privateKey, listener);
            }
        } catch (OperatorCreationException e) {
            String msg = "Unable to create certificate signing request.";
            logger.logError(msg, e);
            listener.onError(msg);
        } catch (JSONException e) {
            String msg = "Invalid Json payload format.";
            logger.logError(msg, e);
            listener.onError(msg);
        } catch (NoSuchAlgorithmException e) {
            String msg = "No such encryption algorithm.";
            logger.logError(msg, e);
            listener.onError(msg);
        }
    }

    /**
     * Requests the user certificate from server.
     *
     * @param request  Certificate signing request in PKCS10CertificationRequest format.
     * @param listener OnErrorListener to handle error that could occur during the process of requesting certificate.
     */
    private static void requestUserCertificate(PKCS10CertificationRequest request, final PrivateKey privateKey, final OnErrorListener listener) {
        // Final so the anonymous request listener below can capture the PEM text.
        final String requestBody;

        try {
            // Wraps the DER encoding of the CSR as PEM with BEGIN and END CERTIFICATE REQUEST
            // lines.
            PemObject pemObject = new PemObject("CERTIFICATE REQUEST", request.getEncoded());

            StringWriter stringWriter = new StringWriter();
            PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            // Closing the PemWriter flushes its buffered text into the StringWriter before
            // toString is read.
            pemWriter.close();
            stringWriter.close();

            requestBody = stringWriter.toString();
        } catch (IOException e) {
            final String msg = "Cannot serialize certificate signing request into String.";
            logger.logError(msg, e);
            listener.onError(msg);
            // Stops here so no HTTP request is sent without a serialized CSR.
            return;
        }

        logger.logInfo("Getting user certificate.");

        HttpConversationManager conversationManager = new HttpConversationManager(ctx);

        try {
            IHttpConversation conv = conversationManager.create(new URL(request_user_cert_endpoint));
            conv.setMethod(HttpMethod.POST);
            // This request sends JSON, unlike the form-encoded bodies of the two earlier requests.
            conv.addHeader("Content-Type", "application/json; charset=utf-8");
            conv.addHeader("Authorization", "Bearer " + access_token);

            conv.setRequestListener(new IRequestListener() {
                @Override
                public Object onRequestHeaderSending(ISendEvent iSendEvent) {

                    return null;
                }

                @Override
                public Object onRequestBodySending(ITransmitEvent iTransmitEvent) throws IOException {
                    // Body has the form {"csr":"-----BEGIN CERTIFICATE REQUEST-----..."} with the
                    // PEM text as a JSON string.
                    JSONObject certRequestBody = new JSONObject();
                    try {
                        certRequestBody.put("csr", requestBody);
                    } catch (JSONException e) {
                        String msg = "The certificate signing request body has an invalid JSON format.";
                        logger.logError(msg);
                        listener.onError(msg);
                    }

                    iTransmitEvent.getWriter().write(certRequestBody.toString());
                    logger.logDebug("Certificate signing request body: " + certRequestBody.toString());

                    return null;
                }
            });

            conv.setResponseListener(new IResponseListener() {
                @Override
                public void onResponseReceived(IReceiveEvent iReceiveEvent) throws IOException {
                    InputStream is = iReceiveEvent.getStream();
                    Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
                    String result = s.hasNext() ? s.next() : "";

                    if (iReceiveEvent.getResponseStatusCode() == 200) {
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // The "userCertificate" value must be certificate text that
                            // CertificateFactory can parse in storeCertificate.
                            String certificate = jObject.getString("userCertificate");

                            logger.logInfo("User certificate fetched.");
                            logger.logDebug("User certificate: " + certificate);

                            storeCertificate(certificate, privateKey);
                            // SharedPreferences.apply updates the in-memory values at once, so
                            // this read sees a write made by storeCertificate; the flag stays
                            // false when storeCertificate stopped on an exception before writing
                            // it.
                            if (!readStoredFlag()) {
                                String msg = "Unable to store user certificate.";
                                logger.logError(msg);
                                listener.onError(msg);
                            }
                        } catch (JSONException e) {
                            String msg = "Certificate body has an invalid JSON format.";
                            logger.logError(msg, e);
                            listener.onError(msg);
                        }
                    } else {
                        String msg = "Unable to request user certificate from server. Response status code: " +
                                iReceiveEvent.getResponseStatusCode() + "\n" + result;
                        logger.logError(msg);
                        listener.onError(msg);
                    }
                }
            });

            conv.start();
        } catch (MalformedURLException e) {
            logger.logError("Malformed user certificate request endpoint.", e);
        }
    }

    /**
     * Stores the fetched certificate in the data vault.
     *
     * @param certificate User certificate in String format.
     */
    private static void storeCertificate(String certificate, PrivateKey privateKey) {
        logger.logInfo("Storing user certificate into datavault.");

        // A new 64-character hex password is generated for every store, replacing any password
        // received through setParameters.
        dvpwd = generateRandomString().toCharArray();

        PrivateDataVault.init(ctx);
        // Any previous vault is deleted first, so the new vault is created under the new password.
        if(PrivateDataVault.vaultExists(DATAVAULT_ID)) {
            PrivateDataVault.deleteVault(DATAVAULT_ID);
        }
        // Clones are passed so the dvpwd field keeps its own array apart from the arrays handed to
        // the vault.
        PrivateDataVault privateDataVault = PrivateDataVault.createVault(DATAVAULT_ID, dvpwd.clone());
        if (privateDataVault.isLocked()) {
            privateDataVault.unlock(dvpwd.clone());
        }

        try {
            // The certificate string is read back as UTF-8 bytes; CertificateFactory accepts PEM
            // text or DER bytes.
            InputStream is = new ByteArrayInputStream(certificate.getBytes("UTF-8"));
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);


            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // Loading with null initializes an empty in-memory keystore, which must happen before
            // any entry is set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(ALIAS, cert);
            Certificate[] chain = { cert };

            // The key entry carries a one-certificate chain under the same alias, so
            // getStoredCertificate can fetch both the certificate and the key with ALIAS.
            keyStore.setKeyEntry(ALIAS, privateKey, null, chain);

            ByteArrayOutputStream bous = new ByteArrayOutputStream();
            // A second random password, separate from the vault password, protects the serialized
            // keystore and is itself kept in the vault.
            String keyStorePass = generateRandomString();
            keyStore.store(bous, keyStorePass.toCharArray());
            privateDataVault.setValue(DATAVAULT_KEYSTORE_PASS, keyStorePass.getBytes("UTF-8"));
            byte[] keyStoreArray = bous.toByteArray();
            privateDataVault.setValue(DATAVAULT_KEYSTORE_ID, keyStoreArray);

            // The flag is set only after both vault values are written, so a true flag means the
            // keystore and its password are in place.
            writeStoredFlag(true);
            logger.logInfo("User certificate stored into datavault");

            // Only serializable configuration entries are handed back to the listener.
            Map<Object,Object> provParams = new HashMap<>();
            // Entries whose key or value is not Serializable, such as the Android Context, are
            // left out of the returned map.
            for(Map.Entry<Object,Object> pair : confParams.entrySet()) {

                if(Serializable.class.isAssignableFrom(pair.getValue().getClass())
                        && Serializable.class.isAssignableFrom(pair.getKey().getClass())) {
                    provParams.put(pair.getKey(), pair.getValue());
                }
            }
            // The vault password is added so the caller can keep it and pass it back under the
            // same key to setParameters, letting getStoredCertificate unlock the vault later.
            provParams.put(ANDROID_CDS_DATAVAULT_PASS, dvpwd.clone());
            // The success signal for the whole chain; it runs on whatever thread delivered the
            // certificate response.
            certificateProviderListener.initializationComplete(provParams);
        } catch (CertificateException e) {
            logger.logError("Certificate exception", e);
        } catch (KeyStoreException e) {
            logger.logError("Key store exception", e);
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such algorithm exception", e);
        } catch (IOException e) {
            logger.logError("IO Exception", e);
        }
    }

    /**
     * Stores a certificate initialized status flag in shared preferences.
     */
    private static void writeStoredFlag(boolean isStored) {
        // MODE_PRIVATE limits the preferences to this app; apply updates memory immediately and
        // writes to disk in the background.
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FLAG_STORED, isStored);
        editor.apply();
    }

    /**
     * Reads the stored certificate flag from shared preferences.
     */
    private static boolean readStoredFlag() {
        SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        // Defaults to false when the flag was never written.
        boolean stored = prefs.getBoolean(FLAG_STORED, false);

        return stored;
    }

    /**
     * Generates a random string.
     *
     * @return Generated random string.
     */
    private static String generateRandomString() {
        String result = "";
        try {
            SecureRandom prng = new SecureRandom();
            // 32 random bytes are hashed with SHA-256 into 32 bytes, which hexEncode turns into 64
            // characters.
            byte[] randomBytes = new byte[32];
            prng.nextBytes(randomBytes);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] bytes = sha.digest(randomBytes);
            result = hexEncode(bytes);
        } catch (NoSuchAlgorithmException e) {
            logger.logError("No such algorithm", e);
        }
        return result;
    }

    /**
     * Encodes a byte array into hex String
     *
     * @param input Input to be encoded in hex.
     * @return Hex String.
     */
    private static String hexEncode(byte[] input) {
        // Each input byte becomes two lowercase hex characters, high nibble first.
        StringBuilder result = new StringBuilder();
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        for (int idx = 0; idx < input.length; ++idx) {
            byte b = input[idx];
            // Masking before shifting keeps the index in 0..15 despite sign extension, e.g. byte
            // 0xAF (-81) gives (0xAF & 0xf0) >> 4 = 10 for 'a' and 0xAF & 0x0f = 15 for 'f'.
            result.append(digits[(b & 0xf0) >> 4]);
            result.append(digits[b & 0x0f]);
        }
        return result.toString();
    }

    /**
     * Local class implementing the X509KeyManager interface.
     */
    private static class MyX509KeyManager implements X509KeyManager {
        /**
         * Both maps hold exactly one entry, keyed by the alias given to the constructor.
         */
        private Map<String, PrivateKey> pKeys = new HashMap<>();
        private Map<String, X509Certificate[]> certChains = new HashMap<>();
        private String alias;

        public MyX509KeyManager(String alias, PrivateKey pKey, X509Certificate cert) {
            this.alias = alias;
            pKeys.put(alias, pKey);
            certChains.put(alias, new X509Certificate[] { cert } );

        }
        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // Always offers the single stored alias, whatever key types or issuers the TLS
            // handshake asks for.
            return alias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            // Server-side use is not supported; both server methods return null.
            return null;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            // Returns null for any alias other than the stored one.
            return certChains.get(alias);
        }

        @Override
        public String[] getClientAliases(String s, Principal[] principals) {
            String[] aliases = new String[pKeys.size()];
            pKeys.keySet().toArray(aliases);
            return aliases;
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            return pKeys.get(alias);
        }

        @Override
        public String[] getServerAliases(String s, Principal[] principals) {
            return null;
        }
    }
}
