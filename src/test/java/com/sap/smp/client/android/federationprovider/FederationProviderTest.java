/*
 * Drives the federation provider end to end under Robolectric against an in-process mobile
 * platform server. setUp builds one parameter map, and start passes it to setParameters and then
 * initialize, whose listener counts down the latch and keeps the token map. The tests then work
 * each screen by typing into fields and clicking buttons, and wait on that latch. One path sets a
 * passcode and lets the embedded CDS provider enrol with the server; another takes the certificate
 * of a registered other app. Further tests cover a throwing embedded provider and the reset
 * screen.
 */
package com.sap.smp.client.android.federationprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.smp.client.android.cdsprovider.CDSProvider;
import com.sap.smp.client.android.cdsprovider.CDSProviderActivity;
import com.sap.smp.client.android.certificateprovider.CertificateProviderException;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListener;
import com.sap.smp.client.android.certificateprovider.CertificateProviderListenerPlus;
import com.sap.smp.client.android.federation.Federation;
import com.sap.smp.client.android.federation.OtherFederatedApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.X509KeyManager;

import tr.valrizo.fiori.server.CertificateDeliveryService;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FederationProviderTest {
    /**
     * Permission under which the other federated app is registered in the second-app test.
     */
    private static final String PERMISSION = "tr.valrizo.fiori.FEDERATION_PERMISSION";
    private MobilePlatformServer server;
    private Activity host;
    private Map<Object, Object> params;
    /**
     * Counted down by either initializationComplete overload; JUnit makes a new instance per test,
     * so each test gets a fresh latch.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Only the map overload of initializationComplete fills this; tests read it after awaitDone.
     */
    private final AtomicReference<Map<Object, Object>> result = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        // As on a device, PKCS12 key stores come from the Bouncy Castle provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        server = new MobilePlatformServer();
        server.addUser("alice", "secret1");
        server.cds().keyStrength = "1024";
        // setup() drives the host through its lifecycle; its shadow records the activities the
        // provider starts from it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        params = new HashMap<>();
        params.put("androidContext", host);
        params.put("appID", "com.example.fiori");
        // Names the embedded certificate provider; the throwing-provider test swaps in "Failing",
        // which it maps to a class through the app's metadata.
        params.put("federated_certificate", "CDSProvider");
        params.put("authorizationEndpoint", server.url() + CertificateDeliveryService.AUTHORIZE);
        params.put("tokenEndpoint", server.url() + CertificateDeliveryService.TOKEN);
        params.put("com.sap.mobilesecure.certificateService.attributesEndpoint", server.url() + CertificateDeliveryService.ATTRIBUTES);
        params.put("com.sap.mobilesecure.certificateService.requestEndpoint", server.url() + CertificateDeliveryService.REQUEST);
        // Nothing answers at this address: the first test reads the redirect carrying the code
        // from the Location header and hands it to the web view client itself.
        params.put("redirect_uri", "http://127.0.0.1/cds/done");
        params.put("client_id", "fiori-client");
        // minLength and hasDigits form the passcode policy checked on the Set screen; the length
        // is an Integer, the digit flag a string.
        params.put("minLength", 6);
        params.put("hasDigits", "true");
    }

    @After
    public void tearDown() {
        // insertProviderAt does nothing when the provider is already installed, so removing it
        // gives every setUp the same starting provider list.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        server.close();
    }

    /** setParameters, initialize: no vault yet, so the provider's activity starts. */
    private FederationProviderActivity start(FederationProvider provider) throws Exception {
        provider.setParameters(params);
        // Failure callbacks are ignored, so a failed initialization shows up only as the timeout
        // in awaitDone.
        provider.initialize(new CertificateProviderListenerPlus() {
            @Override public void initializationComplete(Map<Object, Object> tokenMap) { result.set(tokenMap); done.countDown(); }
            @Override public void initializationFailed(int initFailed, String message) { }
            @Override public void initializationComplete() { done.countDown(); }
            @Override public void onGetCertificateSuccess(X509KeyManager keyManager) { }
            @Override public void onGetCertificateFailure(int status, String errorMessage) { }
            @Override public void showUI(Object object) { }
        });
        // initialize starts an activity instead of returning a result; getNextStartedActivity
        // consumes the intent, so a later call returns the next one, such as the CDS activity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FederationProviderActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so the activity sees the extras the provider put there.
        FederationProviderActivity activity = Robolectric.buildActivity(FederationProviderActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // The main looper is paused in these tests, so posted work such as fragment transactions
        // runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private static String error(Activity activity) {
        idle();
        TextView text = activity.findViewById(R.id.text_error_main);
        // Returns null while the error view is hidden, so assertNull means no error is on screen.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void awaitDone() throws InterruptedException {
        // Polls the latch every 10 ms and idles in between, because callbacks may be posted to the
        // main looper; the 20000 ms deadline allows about 2000 polls.
        long end = System.currentTimeMillis() + 20000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // A last idle runs work posted after the count-down, such as finishing the activity
        // checked later.
        idle();
    }

    /** First app: the Set screen with the policy, the passcode creates the federation vault, the embedded CDS provider gets the certificate. */
    @Test
    public void firstAppSetsPasscodeByPolicyAndStoresTheDownloadedCertificate() throws Exception {
        FederationProvider provider = new FederationProvider();
        FederationProviderActivity activity = start(provider);
        // No vault exists yet, so the Set screen is shown.
        assertTrue(shown(activity) instanceof SetPinCodeFragment);
        assertEquals("\u2022 Minimum 8 characters",
                ((TextView) activity.findViewById(R.id.text_set_description_passcode_policy)).getText().toString());

        // The passcode policy given in the parameters: at least 6 characters and a digit.
        type(activity, R.id.edittext_set_pin_input, "ab1");
        type(activity, R.id.edittext_set_pin_confirm_input, "ab1");
        activity.findViewById(R.id.button_set_setbutton).performClick();
        // "ab1" has a digit but only 3 of 6 characters; "abcdefgh" then meets the length, so the
        // digit rule is what fails.
        assertEquals("The password must have at least 6 characters.", error(activity));
        type(activity, R.id.edittext_set_pin_input, "abcdefgh");
        type(activity, R.id.edittext_set_pin_confirm_input, "abcdefgh");
        activity.findViewById(R.id.button_set_setbutton).performClick();
        assertEquals("The password must contain a digit.", error(activity));
        // A refused passcode leaves no vault behind, and a confirmation that differs is refused.
        Federation.getInstance().init(host);
        assertFalse(Federation.getInstance().isDataVaultExists());
        type(activity, R.id.edittext_set_pin_input, "abc123");
        type(activity, R.id.edittext_set_pin_confirm_input, "abc124");
        // "abc123" meets both rules, so only the differing confirmation is refused.
        activity.findViewById(R.id.button_set_setbutton).performClick();
        assertEquals("The PINs do not match.", error(activity));

        type(activity, R.id.edittext_set_pin_input, "abc123");
        type(activity, R.id.edittext_set_pin_confirm_input, "abc123");
        // A valid passcode creates the vault and starts the CDS provider's activity from the host.
        activity.findViewById(R.id.button_set_setbutton).performClick();
        Federation.getInstance().init(host);
        assertTrue(Federation.getInstance().isDataVaultExists());

        // The embedded provider's enrolment: its activity, the sign-in, the code.
        Intent cds = shadowOf(host).getNextStartedActivity();
        CDSProviderActivity cdsActivity = Robolectric.buildActivity(CDSProviderActivity.class, cds).setup().get();
        WebView webView = cdsActivity.findViewById(tr.valrizo.fiori.R.id.webView1);
        ShadowWebView shadowWebView = shadowOf(webView);
        // Plays the browser: it requests the URL the web view loaded, sends the credentials of the
        // user added in setUp, and does not follow redirects, so the Location header holding the
        // code can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowWebView.getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret1".getBytes(StandardCharsets.UTF_8)));
        // Passing the redirect to onPageStarted lets the CDS activity see the redirect_uri and go
        // on to the token and certificate requests.
        shadowWebView.getWebViewClient().onPageStarted(webView, c.getHeaderField("Location"), null);
        awaitDone();

        assertEquals("abc123", result.get().get("federation_datavault_pass"));
        assertTrue(activity.isFinishing());
        assertNull(error(activity));
        X509KeyManager km = provider.getStoredCertificate();
        assertNotNull(km);
        // The chain of the first RSA alias starts with the first certificate the server issued.
        assertEquals(server.cds().issued.get(0), km.getCertificateChain(km.getClientAliases("RSA", null)[0])[0]);
        // The embedded provider's own copy is gone: the federation vault holds the certificate.
        Federation.getInstance().init(host);
        // Reading with the passcode shows that the federation vault holds the certificate.
        assertNotNull(Federation.getInstance().getCertificateFromDataVault("abc123"));
    }

    /** Second app: another app holds the passcode; a wrong one shows the error, the right one takes its certificate. */
    @Test
    public void secondAppChecksPasscodeWithTheOtherAppAndTakesItsCertificate() throws Exception {
        // Self-signed certificate for CN=bob with serial 1, valid from one minute ago to 86400000
        // ms (24 hours) ahead.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair keys = g.generateKeyPair();
        long now = System.currentTimeMillis();
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=bob"), BigInteger.ONE, new Date(now - 60000), new Date(now + 86400000L), new X500Name("CN=bob"),
                keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        // PKCS12 comes from the Bouncy Castle provider inserted in setUp; load(null, null) creates
        // an empty store.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("bob", keys.getPrivate(), "kspass".toCharArray(), new Certificate[]{cert});
        // Registers an app holding passcode "sso123" and this store, so the provider checks the
        // passcode with it instead of offering the Set screen.
        new OtherFederatedApp("tr.valrizo.other", "sso123", ks, "kspass").register(host.getApplicationContext(), PERMISSION);

        FederationProvider provider = new FederationProvider();
        FederationProviderActivity activity = start(provider);
        assertTrue(shown(activity) instanceof GetPinCodeFragment);

        type(activity, R.id.editText_fedpin_get_SSOinput, "wrong1");
        activity.findViewById(R.id.button_get_getbutton).performClick();
        // A wrong passcode keeps the Get screen and shows the incorrect-passcode string.
        assertEquals(activity.getString(R.string.error_incorrect_sso_pin), error(activity));

        type(activity, R.id.editText_fedpin_get_SSOinput, "sso123");
        activity.findViewById(R.id.button_get_getbutton).performClick();
        idle();
        assertNull(error(activity));
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.description_message_dialog_cert_source), shadowOf(source).getMessage().toString());
        // The positive choice leads to the other app's certificate being used, as the final
        // asserts show no certificate issued by the server.
        source.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDone();

        assertEquals("sso123", result.get().get("federation_datavault_pass"));
        assertEquals(cert, provider.getStoredCertificate().getCertificateChain("bob")[0]);
        assertTrue(server.cds().issued.isEmpty());
    }

    /** An embedded provider that cannot start: initialize throws. */
    public static class FailingProvider extends CDSProvider {
        /**
         * Throws before touching the listener, so downloadCertificate has to turn the exception
         * into onError itself.
         */
        @Override public void initialize(CertificateProviderListener listener) throws CertificateProviderException {
            throw new CertificateProviderException(0, "child failed");
        }
    }

    /** The embedded provider throws while the certificate is downloaded: the waiting screen is told. */
    @Test
    public void downloadReportsAThrowingEmbeddedProvider() throws Exception {
        // The metadata entry maps the name "Failing" to this class, so the provider resolves the
        // embedded provider by that name.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData.putString("Failing", FailingProvider.class.getName());
        params.put("federated_certificate", "Failing");
        // downloadCertificate is static, yet it uses the parameters set on this fresh instance.
        new FederationProvider().setParameters(params);
        AtomicReference<String> error = new AtomicReference<>();
        FederationProvider.downloadCertificate("abc123", false, new FederationProvider.FederationProviderResponseListener() {
            @Override public void onSuccess() { }
            @Override public void onError(String errorMessage) { error.set(errorMessage); }
            @Override public void onError(String errorMessage, Throwable e) { error.set(errorMessage); }
        });
        // Checked right after the call with no waiting, so the error arrives synchronously with
        // the exception's message.
        assertEquals("child failed", error.get());
    }

    /** The reset screen deletes the vault and the stored certificate, then shows the Set screen. */
    @Test
    public void resetDeletesTheVaultAndShowsTheSetScreen() throws Exception {
        FederationProviderActivity activity = start(new FederationProvider());
        Federation federation = Federation.getInstance();
        // The vault is created directly after start, so the reset screen has something to delete.
        federation.createDataVault("abcd1234", null);
        assertTrue(federation.isDataVaultExists());

        // commitNow puts the reset screen in place at once, before the click.
        activity.getFragmentManager().beginTransaction().replace(R.id.mainLayout, new ResetPinCodeFragment()).commitNow();
        activity.findViewById(R.id.fed_reset_button).performClick();
        // Runs the transaction the reset click committed, so shown() sees the Set screen.
        activity.getFragmentManager().executePendingTransactions();

        assertFalse(federation.isDataVaultExists());
        assertTrue(shown(activity) instanceof SetPinCodeFragment);
    }
}
