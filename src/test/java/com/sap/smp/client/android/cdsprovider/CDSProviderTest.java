package com.sap.smp.client.android.cdsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sybase.persistence.PrivateDataVault;

import org.junit.After;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.X509KeyManager;

import tr.valrizo.fiori.server.CertificateDeliveryService;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class CDSProviderTest {
    private static final String REDIRECT = "http://127.0.0.1/cds/done";
    private MobilePlatformServer server;
    private Application app;
    private Activity host;
    /**
     * Parameter names map to string values, except androidContext, which holds the host activity.
     */
    private Map<Object, Object> params;

    @Before
    public void setUp() throws Exception {
        // As on a device, PKCS12 key stores come from the Bouncy Castle provider: it protects key
        // entries with the store password (the JDK's PKCS12 keeps a null entry password).
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        server = new MobilePlatformServer();
        server.addUser("alice", "secret1");
        // Key strength is sent as a string attribute; the second test raises it and checks the bit
        // length of the issued key.
        server.cds().keyStrength = "1024";
        app = RuntimeEnvironment.getApplication();
        // setup() takes the host activity through create, start and resume, so the provider can
        // start CDSProviderActivity from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        params = new HashMap<>();
        params.put("androidContext", host);
        params.put("authorizationEndpoint", server.url() + CertificateDeliveryService.AUTHORIZE);
        params.put("tokenEndpoint", server.url() + CertificateDeliveryService.TOKEN);
        params.put("com.sap.mobilesecure.certificateService.attributesEndpoint", server.url() + CertificateDeliveryService.ATTRIBUTES);
        params.put("com.sap.mobilesecure.certificateService.requestEndpoint", server.url() + CertificateDeliveryService.REQUEST);
        params.put("redirect_uri", REDIRECT);
        params.put("client_id", "fiori-client");
    }

    @After
    public void tearDown() {
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        server.close();
    }

    /** The user's sign-in on the authorization page: the redirect that carries the code. */
    private String signIn(String authorizeUrl) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header, which carries the code,
        // can be read. Credentials go as HTTP basic authentication instead of through the page.
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("alice:secret1".getBytes(StandardCharsets.UTF_8)));
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String code(String redirect) {
        // Everything after the first "code=" is taken, so code must be the last query parameter:
        // "done?code=abc" gives "abc".
        return redirect.substring(redirect.indexOf("code=") + 5);
    }

    /** Enrolment: activity login, code, token, attributes, CSR signed by the server, key in the vault; then delete. */
    @Test
    public void enrolsThroughTheActivityStoresAndDeletesTheCertificate() throws Exception {
        CDSProvider provider = new CDSProvider();
        provider.setParameters(params);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Map<Object, Object>> result = new AtomicReference<>();
        // Only the map form of the callback is overridden. It stores the result and releases the
        // latch from whichever thread completes the flow.
        provider.initialize(new Listener() {
            @Override
            public void initializationComplete(Map<Object, Object> tokenMap) {
                result.set(tokenMap);
                done.countDown();
            }
        });

        // initialize starts CDSProviderActivity from the host. Robolectric does not launch it, so
        // the test builds it from that intent.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CDSProviderActivity.class.getName(), started.getComponent().getClassName());
        CDSProviderActivity activity = Robolectric.buildActivity(CDSProviderActivity.class, started).setup().get();
        WebView webView = activity.findViewById(tr.valrizo.fiori.R.id.webView1);
        ShadowWebView shadowWebView = shadowOf(webView);
        // The activity's first page in its web view is the authorization URL, which asks for a
        // code response.
        String authorizeUrl = shadowWebView.getLastLoadedUrl();
        assertTrue(authorizeUrl, authorizeUrl.contains("response_type=code"));

        String redirect = signIn(authorizeUrl);
        assertTrue(redirect, redirect.startsWith(REDIRECT + "?code="));
        // Passing the redirect to onPageStarted is how the activity learns the code; the page
        // itself is never loaded.
        shadowWebView.getWebViewClient().onPageStarted(webView, redirect, null);
        awaitOnMainLooper(done);

        // The token map hands back the vault password as a char array.
        assertTrue(result.get().get("cds_datavault_pass") instanceof char[]);
        assertEquals("fiori-client", result.get().get("client_id"));
        X509KeyManager km = provider.getStoredCertificate();
        assertNotNull(km);
        // The first RSA client alias holds the certificate the server issued.
        X509Certificate cert = km.getCertificateChain(km.getClientAliases("RSA", null)[0])[0];
        assertEquals(server.cds().issued.get(0), cert);
        assertTrue(cert.getSubjectX500Principal().getName().contains("CN=alice"));
        // verify throws unless the certificate was signed with the server's CA key.
        cert.verify(server.cds().caCertificate.getPublicKey());
        // The private key under the alias mzperx has the certificate's modulus, so the stored key
        // pair matches the certificate.
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(),
                ((java.security.interfaces.RSAPrivateCrtKey) km.getPrivateKey("mzperx")).getModulus());

        // A new provider object with the handed-back vault password finds the stored certificate.
        CDSProvider again = new CDSProvider();
        Map<Object, Object> next = new HashMap<>(params);
        next.put("cds_datavault_pass", result.get().get("cds_datavault_pass"));
        again.setParameters(next);
        final CountDownLatch stored = new CountDownLatch(1);
        // With a stored certificate, the no-argument callback fires and no activity is started.
        again.initialize(new Listener() {
            @Override
            public void initializationComplete() {
                stored.countDown();
            }
        });
        awaitOnMainLooper(stored);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Deleting the certificate also removes the vault, so a later check finds no
        // CDS_DATAVAULT.
        again.deleteStoredCertificate();
        assertNull(again.getStoredCertificate());
        // The vault library is initialised with the application context before it is queried.
        PrivateDataVault.init(app);
        assertFalse(PrivateDataVault.vaultExists("CDS_DATAVAULT"));
    }

    /** The key pair follows the attributes (type and strength as the server gives them); a type the device lacks, a used code and an unknown token are errors. */
    @Test
    public void attributesDecideTheKeyAndErrorsReachTheListener() throws Exception {
        // downloadCertificate is static, and this test relies on the parameters set through this
        // throwaway instance.
        new CDSProvider().setParameters(params);
        // No activity runs in this test, so the authorization URL is built by hand with a code
        // response type.
        String authorize = params.get("authorizationEndpoint") + "?client_id=fiori-client&redirect_uri=" + REDIRECT + "&response_type=code";

        server.cds().keyStrength = "1536";
        final CountDownLatch done = new CountDownLatch(1);
        // The completion listener of this second instance is what the direct download below
        // releases.
        new CDSProvider().initialize(new Listener() {
            @Override
            public void initializationComplete(Map<Object, Object> tokenMap) {
                done.countDown();
            }
        });
        // Consumes the activity intent that initialize started; this test never runs that
        // activity.
        shadowOf(host).getNextStartedActivity();
        Errors errors = new Errors();
        String code = code(signIn(authorize));
        CDSProvider.downloadCertificate(code, errors);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The issued key has exactly the 1536 bits the attributes asked for.
        assertEquals(1536, ((RSAPublicKey) server.cds().issued.get(0).getPublicKey()).getModulus().bitLength());

        // The same code a second time: the token endpoint refuses it.
        errors = new Errors();
        CDSProvider.downloadCertificate(code, errors);
        // A code is single-use: exchanging it a second time gets status 400 from the token
        // endpoint.
        assertTrue(errors.await().startsWith("Unable to request access token from server. Response status code: 400"));

        server.cds().keyType = "NOSUCHKEY";
        errors = new Errors();
        CDSProvider.downloadCertificate(code(signIn(authorize)), errors);
        // An unknown key type in the attributes is reported as a missing algorithm.
        assertEquals("No such encryption algorithm.", errors.await());

        // A key the CSR signer cannot use (the request is always signed with SHA256withRSA).
        server.cds().keyType = "EC";
        server.cds().keyStrength = "256";
        errors = new Errors();
        CDSProvider.downloadCertificate(code(signIn(authorize)), errors);
        assertEquals("Unable to create certificate signing request.", errors.await());
        // Only the first, 1536-bit download produced a certificate; none of the three failures
        // added one.
        assertEquals(1, server.cds().issued.size());
    }

    /**
     * Checks the latch every 10 ms and idles the main looper between checks so that callbacks
     * posted there run. It fails once 20 seconds have passed.
     */
    private static void awaitOnMainLooper(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Keeps the last error reported, with a Throwable passed on in its string form. await fails if
     * no error arrives within 20 seconds.
     */
    private static class Errors extends CDSProvider.OnErrorListener {
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * volatile makes the message written on the reporting thread visible to the test thread.
         */
        private volatile String message;

        @Override
        public void onError(String message) {
            this.message = message;
            latch.countDown();
        }

        @Override
        public void onError(Throwable t) {
            onError(String.valueOf(t));
        }

        String await() throws InterruptedException {
            assertTrue("no error reported", latch.await(20, TimeUnit.SECONDS));
            return message;
        }
    }

    /**
     * A no-op listener, so each test overrides only the callback it waits for.
     */
    private static class Listener implements CertificateProviderListenerPlus {
        @Override public void initializationComplete(Map<Object, Object> tokenMap) { }
        @Override public void initializationFailed(int initFailed, String message) { }
        @Override public void initializationComplete() { }
        @Override public void onGetCertificateSuccess(X509KeyManager keyManager) { }
        @Override public void onGetCertificateFailure(int status, String errorMessage) { }
        @Override public void showUI(Object object) { }
    }
}
