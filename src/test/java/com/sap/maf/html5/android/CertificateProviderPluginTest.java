/*
 * Runs certificate enrolment through the logon plug-in end to end: the plug-in call, the
 * provider's activity, a scripted browser step against the server's authorize endpoint, and then
 * reading and deleting the stored key. The test walks the web page flow by hand. It idles the main
 * looper, builds the activity from the started intent, fetches the page's redirect with basic
 * credentials, and feeds the Location header back to the web view client. Only after that can the
 * pending plug-in callback finish. setUp and tearDown bracket each run with a fresh server and the
 * Bouncy Castle provider.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.smp.client.android.cdsprovider.CDSProvider;
import com.sap.smp.client.android.cdsprovider.CDSProviderActivity;
import com.sybase.persistence.PrivateDataVault;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Base64;
import java.util.UUID;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.CertificateDeliveryService;
import tr.valrizo.fiori.server.MobilePlatformServer;

/** The logon plug-in drives the CDS provider named by its manifest key, the way the page does. */
@RunWith(RobolectricTestRunner.class)
public class CertificateProviderPluginTest {
    /**
     * Plug-in service name passed to every exec; the expected answers also embed it as the prefix
     * of the callback id.
     */
    private static final String S = "MAFLogonCoreCDVPlugin";
    private MobilePlatformServer server;
    private CordovaHarness harness;

    @Before
    public void setUp() throws Exception {
        // As on a device, PKCS12 key stores come from the Bouncy Castle provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
        server = new MobilePlatformServer();
        server.addUser("alice", "secret1");
        // The CDS side of the server issues certificates with this key strength; 1024 keeps key
        // generation short.
        server.cds().keyStrength = "1024";
        harness = CordovaHarness.start();
    }

    @After
    public void tearDown() {
        // Removes the provider inserted at position 1 so that later tests in the same JVM resolve
        // key stores as before.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        server.close();
    }

    private String exec(String action, Object... args) throws Exception {
        // Sends the arguments as a JSON array, then blocks up to 20000 ms for the answer string of
        // the callback id that exec returned.
        return harness.await(harness.exec(S, action, new JSONArray(args).toString()), 20000);
    }

    /** provisionCertificate runs the enrolment with the (nested) parameters the page passes; the key goes to LogonCore; deleteStoredCertificate removes it. */
    @Test
    public void provisionsGetsAndDeletesTheCertificate() throws Exception {
        // A random id gives LogonCore state that no earlier run touched, for example "app"
        // followed by 32 hex digits.
        String appId = "app" + UUID.randomUUID().toString().replace("-", "");
        // The init answer is the success form for the plug-in's first callback, carrying the
        // number 0. The second argument names the provider by its manifest key.
        assertEquals("S01 " + S + "1 n0", exec("initWithApplicationId", appId, "CDSProvider"));

        // The cds object nests the OAuth endpoints and an endpoints map keyed by
        // certificate-service names. All of them point at the server's CertificateDeliveryService
        // paths.
        JSONObject config = new JSONObject().put("appID", appId).put("cds", new JSONObject()
                .put("authorizationEndpoint", server.url() + CertificateDeliveryService.AUTHORIZE)
                .put("tokenEndpoint", server.url() + CertificateDeliveryService.TOKEN)
                .put("redirect_uri", "http://127.0.0.1/cds/done").put("client_id", "fiori-client")
                .put("endpoints", new JSONObject()
                        .put("com.sap.mobilesecure.certificateService.attributesEndpoint", server.url() + CertificateDeliveryService.ATTRIBUTES)
                        .put("com.sap.mobilesecure.certificateService.requestEndpoint", server.url() + CertificateDeliveryService.REQUEST)));
        // The call is not awaited here, because enrolment cannot finish until the browser step
        // below has run; the returned callback id is awaited later.
        String callback = harness.exec(S, "provisionCertificate", new JSONArray().put("CDSProvider").put(true).put(config).toString());

        // Idling the main looper lets the plug-in start CDSProviderActivity, so its intent can be
        // taken from the harness activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(harness.activity).getNextStartedActivity();
        // setup() drives the activity through its lifecycle, which loads the authorization URL
        // into webView1 for the next step to read.
        CDSProviderActivity activity = Robolectric.buildActivity(CDSProviderActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(tr.valrizo.fiori.R.id.webView1);
        ShadowWebView shadowWebView = shadowOf(webView);
        // The test fetches the page itself with alice's basic credentials and with redirects off.
        // That way the response's Location header holds the redirect target instead of being
        // followed.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowWebView.getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:secret1".getBytes(StandardCharsets.UTF_8)));
        // Reporting that Location as a page start is how the activity sees the redirect to
        // redirect_uri and continues the token and certificate requests.
        shadowWebView.getWebViewClient().onPageStarted(webView, c.getHeaderField("Location"), null);
        String provisioned = harness.await(callback, 20000);
        assertTrue(provisioned, provisioned.startsWith("S01 " + callback));

        String got = exec("getCertificateFromProvider", false);
        assertTrue(got, got.startsWith("S01 "));
        // The certificate LogonCore keeps under "x509" for this application must be the first one
        // the server issued.
        assertEquals(server.cds().issued.get(0), LogonCore.getClientCertInfoMap(appId).get("x509"));

        assertTrue(exec("deleteStoredCertificate").startsWith("S01 "));
        // The vault library is initialised with a context before it is asked whether the
        // CDS_DATAVAULT vault still exists.
        PrivateDataVault.init(harness.activity);
        assertFalse(PrivateDataVault.vaultExists("CDS_DATAVAULT"));
        // After deletion the plug-in answers with failure text, and a new provider finds no stored
        // certificate either.
        String none = exec("getCertificateFromProvider", false);
        assertTrue(none, none.startsWith("F") && none.contains("Could not retrieve stored certificate."));
        assertNull(new CDSProvider().getStoredCertificate());
    }
}
