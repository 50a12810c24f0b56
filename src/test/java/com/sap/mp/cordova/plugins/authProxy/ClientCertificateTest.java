/*
 * Checks client-certificate authentication in AuthProxy against an https WebServer that asks for a
 * client certificate. A PKCS#12 file given as the request's certificate source is presented, and
 * the server answers with its subject; a wrong password and alias fail. clearClientCertPreferences
 * empties both the socket factories cached in SSLContextManager and the remembered
 * system-certificate aliases. The trust store properties and the factory cache are process-wide,
 * so they are set here and reset after the test.
 */
package com.sap.mp.cordova.plugins.authProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class ClientCertificateTest {

    @After
    public void tearDown() {
        // Removing the properties keeps later tests in the same process from using this test's
        // trust store.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
        SSLContextManager.clearSocketFactories();
    }

    /**
     * Reads the private static _socketFactories map by reflection, since the number of cached
     * factories is visible only there.
     */
    private static int cachedFactories() throws Exception {
        Field field = SSLContextManager.class.getDeclaredField("_socketFactories");
        field.setAccessible(true);
        return ((Map<?, ?>) field.get(null)).size();
    }

    @Test
    public void fileCertificateAnswersTheServersRequestAndClearingForgetsTheChoices() throws Exception {
        SSLContextManager.clearSocketFactories(); // process-wide: earlier tests' requests may have cached some
        CordovaHarness harness = CordovaHarness.start();
        try (WebServer server = WebServer.https(true)) {
            // The device trusts the server's CA.
            File trust = new File(harness.activity.getCacheDir(), "trust.p12");
            // The properties set next must describe the file the server writes: type PKCS12 with
            // password changeit.
            server.trustStore(trust);
            System.setProperty("javax.net.ssl.trustStore", trust.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            File p12 = new File(harness.activity.getFilesDir(), "client.p12");
            // Writes a client key store protected by secret, whose entry mykey holds a certificate
            // for the given subject; the server later echoes that subject as CN=... in
            // responseText.
            server.clientPkcs12(p12, "secret", "mykey", "alice");

            String certSource = "{\"Source\":\"FILE\",\"Path\":" + JSONObject.quote(p12.getPath()) + ",\"Password\":\"secret\",\"CertificateKey\":\"mykey\"}";
            String result = harness.await(harness.exec("AuthProxy", "sendRequest",
                    "[\"GET\"," + JSONObject.quote(server.url() + "/cert") + ",null,null,null,null,10," + certSource + "]"), 20000);
            assertTrue(result, result.startsWith("S01"));
            assertEquals("CN=alice", AuthProxyTest.payload(result).getString("responseText"));

            // Both the password and the key alias are changed, so the certificate cannot be loaded
            // and the call fails with -2.
            String wrongPassword = certSource.replace("\"secret\"", "\"wrong\"").replace("mykey", "other");
            String refused = harness.await(harness.exec("AuthProxy", "sendRequest",
                    "[\"GET\"," + JSONObject.quote(server.url() + "/cert") + ",null,null,null,null,10," + wrongPassword + "]"), 20000);
            assertTrue(refused, refused.startsWith("F09"));
            assertEquals(-2, AuthProxyTest.payload(refused).getInt("errorCode"));

            // A remembered keychain choice and the socket factories are forgotten.
            SharedPreferences aliases = harness.activity.getSharedPreferences("AuthProxySystemCertificateAliases", Context.MODE_PRIVATE);
            // The preference key is host:port; the single cached factory comes from the successful
            // request above.
            aliases.edit().putString("127.0.0.1:443", "remembered").commit();
            assertEquals(1, cachedFactories());
            // The clearing runs on the UI thread; the web view's own clearing then sends the result.
            harness.exec("AuthProxy", "clearClientCertPreferences", "[]");
            // Draining the main looper runs the clearing posted to the UI thread before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, cachedFactories());
            assertFalse(aliases.contains("127.0.0.1:443"));
        }
    }
}
