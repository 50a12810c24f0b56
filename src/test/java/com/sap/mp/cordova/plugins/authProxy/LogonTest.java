/*
 * Runs AuthProxy features that depend on a Logon registration, against a mock mobile platform
 * server shared by the class and a WebServer made for each test. Each test starts from a reset and
 * a fresh registration, whose connection id AuthProxy exposes. The tests check that this id is set
 * as cookies in the web view and the java.net cookie jar. They check that the local intercepting
 * proxy forwards the web view's requests with the registered credentials and rewrites https links
 * and redirects to http. They also check that a conversation manager set up by
 * AuthProxyManagerConfigurator answers Basic challenges with those credentials.
 */
package com.sap.mp.cordova.plugins.authProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.SAPCookieManager;
import com.sap.smp.client.httpc.Recorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.LogonRegistration;
import tr.valrizo.fiori.server.MobilePlatformServer;
import tr.valrizo.fiori.server.WebServer;

/** The jobs that use a Logon registration: its cookies, its credentials in the local proxy and in httpc conversations. */
@RunWith(RobolectricTestRunner.class)
public class LogonTest {
    private CordovaHarness harness;
    /** One server for the class: Logon keeps the server of its first registration in the process. */
    private static MobilePlatformServer platform;
    private WebServer web;
    /**
     * Connection id of this test's registration; the cookie checks compare against it.
     */
    private String connectionId;

    @BeforeClass
    public static void startPlatform() throws Exception {
        platform = new MobilePlatformServer();
    }

    @AfterClass
    public static void stopPlatform() {
        platform.close();
    }

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        // A reset as Logon sends it: no connection id or cookies of an earlier registration are kept.
        harness.webView.getPluginManager().postMessage("smp-reset-data", null);
        web = new WebServer();
        web.addUser("alice", "secret1");
        // Registration comes after the reset so its connection id is the one kept; the web
        // server's user has the same name and password, so Basic challenges can be answered with
        // the logon credentials.
        LogonRegistration.register(harness, platform, "alice", "secret1");
        // The page starts: AuthProxy shares the web view's cookies with its native requests.
        harness.webView.getPluginManager().postMessage("onPageStarted", "https://localhost/index.html");
        connectionId = AuthProxy.getAppCID();
        // The id must be one the platform actually handed out.
        assertTrue(platform.connections.containsKey(connectionId));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the proxy only if a test left it running, so the next test starts without it.
        if (AuthProxy.isRedirectingRequests()) {
            run("stopIntercepting", "[]");
        }
        web.close();
        // The cookie handler and the httpc cookie manager's override flag are process-wide.
        CookieHandler.setDefault(null);
        SAPCookieManager.getInstance().setForceOverride(true);
        AuthProxy.getHttpsConversionUrls().clear();
    }

    private String run(String action, String args) throws Exception {
        return harness.await(harness.exec("AuthProxy", action, args), 15000);
    }

    @Test
    public void putLogonCookiesIntoWebviewSetsTheConnectionIdCookies() throws Exception {
        // Both connection id cookies must land in the web view for the page URL.
        assertTrue(run("putLogonCookiesIntoWebview", "[" + JSONObject.quote(web.url() + "/app/index.html") + "]").startsWith("S01"));
        String webViewCookies = harness.webView.getCookieManager().getCookie(web.url() + "/app/index.html");
        assertTrue(webViewCookies, webViewCookies.contains("X-SMP-APPCID=" + connectionId));
        assertTrue(webViewCookies, webViewCookies.contains("X-SUP-APPCID=" + connectionId));
        boolean inJar = false;
        // The default handler is read as a java.net CookieManager; the cookie set for the app page
        // also applies to another path on the same host.
        for (HttpCookie cookie : ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore().get(new URI(web.url() + "/other"))) {
            inJar |= cookie.getName().equals("X-SMP-APPCID") && cookie.getValue().equals(connectionId);
        }
        assertTrue(inJar);
        // Native requests carry them too.
        run("sendRequest", "[\"GET\"," + JSONObject.quote(web.url() + "/echo") + ",null,null,null,null,10,null]");
        // The last request the web server saw is the one just sent, and its Cookie header must
        // carry the id.
        String sent = web.requests.get(web.requests.size() - 1).header("Cookie");
        assertTrue(sent, sent.contains("X-SMP-APPCID=" + connectionId));
    }

    /** Sends one request through the local proxy as the web view does and returns the raw answer. */
    private static String throughProxy(String requestLine) throws Exception {
        // Connects to wherever RequestRedirector's proxy listens; the request line carries an
        // absolute URL as a proxy expects, and the Host header is taken from it.
        try (Socket socket = new Socket("127.0.0.1", RequestRedirector.getInterceptorProxyPort())) {
            socket.setSoTimeout(15000);
            OutputStream out = socket.getOutputStream();
            String host = new URL(requestLine.split(" ")[1]).getAuthority();
            out.write((requestLine + "\r\nHost: " + host + "\r\nAccept-Language: en-us,en\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            StringBuilder answer = new StringBuilder();
            byte[] buffer = new byte[4096];
            // Reads until the stream ends or the text ends with the chunked terminator, so a
            // kept-alive connection does not hang the test; an unchunked answer ends only on close
            // or the 15 s read timeout.
            for (int n; !answer.toString().endsWith("0\r\n\r\n") && (n = in.read(buffer)) > 0; ) {
                answer.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
            return answer.toString();
        }
    }

    @Test
    public void theLocalProxySendsTheWebViewsRequestsWithTheLogonCredentials() throws Exception {
        // Start from a stopped proxy whatever setUp left; the payloads n0 and n1 report it off and
        // on.
        run("stopIntercepting", "[]");
        assertEquals("n0", run("isInterceptingRequests", "[]").split(" ", 3)[2]);
        assertTrue(run("startInterceptingIfNeeded", "[]").startsWith("S01"));
        assertEquals("n1", run("isInterceptingRequests", "[]").split(" ", 3)[2]);

        String basic = throughProxy("GET " + platform.url() + "/sap/bc/ping HTTP/1.1");
        assertTrue(basic, basic.startsWith("HTTP/1.1 200"));
        // The platform records each request's user, showing the proxy added the registered
        // credentials.
        assertEquals("alice", platform.requests.get(platform.requests.size() - 1).user);

        // An https Location goes back to the web view as http, and its host is asked over https from then on.
        String redirect = throughProxy("GET " + web.url() + "/redirect?to=" + URLEncoder.encode("https://Gw.Example.org:8443/x?y=1", "UTF-8") + " HTTP/1.1");
        assertTrue(redirect, redirect.startsWith("HTTP/1.1 302"));
        // The rewritten Location keeps the host's case, while the conversion list stores it in
        // lower case.
        assertTrue(redirect, redirect.contains("Location: http://Gw.Example.org:8443/x?y=1\r\n"));
        assertTrue(run("getHttpsConversionHosts", "[]").contains("\"gw.example.org\""));
        // Links to https pages are turned into http ones the same way.
        String page = throughProxy("GET " + web.url() + "/text?ct=text%2Fhtml&body=" + URLEncoder.encode("<a href=\"https://pages.example.org/p\">", "UTF-8") + " HTTP/1.1");
        assertTrue(page, page.contains("<a href=\"http://pages.example.org/p\">"));
        assertTrue(run("getHttpsConversionHosts", "[]").contains("\"pages.example.org\""));

        assertTrue(run("stopIntercepting", "[]").startsWith("S01"));
        assertEquals("n0", run("isInterceptingRequests", "[]").split(" ", 3)[2]);
        // Nothing answers on the port any more.
        try (Socket socket = new Socket("127.0.0.1", RequestRedirector.getInterceptorProxyPort())) {
            socket.setSoTimeout(2500);
            socket.getOutputStream().write(("GET " + web.url() + "/echo HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            assertEquals(-1, socket.getInputStream().read());
        } catch (java.net.SocketTimeoutException | java.net.ConnectException e) {
            // no answer, or no listener
        }
        // The web server's last request is still the page fetched earlier, so the request written
        // after stopping never reached it.
        assertEquals("/text", web.requests.get(web.requests.size() - 1).path);
    }

    @Test
    public void configuredConversationsAnswerBasicWithTheLogonCredentials() throws Exception {
        // The configurator is built from the application context and applied before any
        // conversation is created; isConfiguredBy confirms it took.
        HttpConversationManager manager = new HttpConversationManager(harness.activity);
        AuthProxyManagerConfigurator configurator = new AuthProxyManagerConfigurator(harness.activity.getApplicationContext());
        configurator.configure(manager);
        assertTrue(manager.isConfiguredBy(configurator));
        Recorder recorder = new Recorder().run(manager.create(new URL(web.url() + "/basic")));
        assertEquals(200, recorder.response.getResponseStatusCode());
        // The Basic endpoint's greeting names the registered user, showing the logon credentials
        // answered the challenge.
        assertEquals("hello alice", recorder.text);
        assertFalse(web.requests.get(web.requests.size() - 1).header("Authorization") == null);
    }
}
