/*
 * Exercises the AuthProxy plugin's sendRequest and sendRequest2 actions end to end. Each call goes
 * through the Cordova harness to a local WebServer. The tests read the callback string the harness
 * returns, whose status prefix and JSON payload carry the response or an error code. Covered are
 * header and body passing, text versus Base64 bodies chosen by content type and charset, the
 * single Basic retry, timeouts, bad arguments, allow-list refusal, the SAML round trip with the
 * web view, redirect control and the https conversion host list. State the plugin keeps
 * process-wide is reset after every test so tests don't leak into each other.
 */
package com.sap.mp.cordova.plugins.authProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.apache.cordova.AllowList;
import org.apache.cordova.AllowListPlugin;
import org.json.JSONArray;
import com.sap.smp.client.httpc.SAPCookieManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.CookieHandler;
import java.net.URLEncoder;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.WebServer;

@RunWith(RobolectricTestRunner.class)
public class AuthProxyTest {
    private CordovaHarness harness;
    private WebServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh harness and server per test; the server knows one user so the Basic test has
        // credentials to match.
        harness = CordovaHarness.start();
        server = new WebServer();
        server.addUser("user", "pw");
    }

    @After
    public void tearDown() {
        server.close();
        // The cookie handler and the httpc cookie manager's override flag are process-wide.
        CookieHandler.setDefault(null);
        SAPCookieManager.getInstance().setForceOverride(true);
        // The https conversion list is static in AuthProxy; leaving the test server's host in it
        // would make later tests ask that plain-HTTP server over https.
        AuthProxy.getHttpsConversionUrls().clear();
    }

    /**
     * Builds one JSON argument: null becomes the literal null and anything else a quoted JSON
     * string, so optional arguments can be left out.
     */
    static String quote(String s) {
        return s == null ? "null" : JSONObject.quote(s);
    }

    /** Runs the action and returns its result: "S.." or "F..", the payload after the callback id. */
    String run(String action, String args) throws Exception {
        return harness.await(harness.exec("AuthProxy", action, args), 15000);
    }

    /**
     * A result reads status, callback id and payload separated by spaces, for example "S01 <id>
     * {...}"; splitting into at most three parts keeps spaces inside the JSON intact.
     */
    static JSONObject payload(String result) throws Exception {
        return new JSONObject(result.split(" ", 3)[2]);
    }

    /**
     * Header names are matched case-insensitively because the response may report them in any
     * capitalization; returns null when the header is absent.
     */
    static String header(JSONObject response, String name) throws Exception {
        JSONObject headers = response.getJSONObject("headers");
        for (java.util.Iterator<String> it = headers.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equalsIgnoreCase(name)) return headers.getString(key);
        }
        return null;
    }

    /**
     * Arguments go in the order method, URL, headers object, body, user, password, timeout and a
     * null certificate source; the test fails unless the callback reports success with S01.
     */
    JSONObject send(String method, String path, String headers, String body, String user, String password, int timeout) throws Exception {
        String result = run("sendRequest", "[" + quote(method) + "," + quote(server.url() + path) + "," + headers + "," + quote(body) + ","
                + quote(user) + "," + quote(password) + "," + timeout + ",null]");
        assertTrue(result, result.startsWith("S01"));
        return payload(result);
    }

    @Test
    public void sendRequestSendsHeadersAndBodyAnswersBasicAndReportsErrors() throws Exception {
        JSONObject get = send("GET", "/echo", "{\"X-Test\":\"t1\"}", null, null, null, 10);
        assertEquals(200, get.getInt("status"));
        // The echo endpoint answers the method, the X-Test header and the body separated by
        // spaces, so an empty body leaves the trailing space.
        assertEquals("GET t1 ", get.getString("responseText"));
        assertEquals("text/plain; charset=UTF-8", header(get, "content-type"));

        // The non-ASCII body must survive the round trip unchanged in both directions.
        JSONObject post = send("POST", "/echo", "{\"X-Test\":\"t2\"}", "body \u00fc", null, null, 10);
        assertEquals("POST t2 body \u00fc", post.getString("responseText"));

        // Here the headers argument is the JSON null rather than an object; the binary body comes
        // back only as responseBase64, 256 bytes whose last one is 255.
        JSONObject bin = send("GET", "/bin", "null", null, null, null, 10);
        assertFalse(bin.has("responseText"));
        byte[] bytes = Base64.decode(bin.getString("responseBase64"), Base64.DEFAULT);
        assertEquals(256, bytes.length);
        assertEquals((byte) 255, bytes[255]);

        // A 401 with a Basic challenge is answered once with the given user and password.
        JSONObject basic = send("GET", "/basic", "null", null, "user", "pw", 10);
        assertEquals(200, basic.getInt("status"));
        assertEquals("hello user", basic.getString("responseText"));
        // The last two recorded requests are the first try, sent without credentials, and the
        // single retry that carries them.
        int n = server.requests.size();
        assertNull(server.requests.get(n - 2).header("Authorization"));
        assertEquals("Basic dXNlcjpwdw==", server.requests.get(n - 1).header("Authorization"));
        // Wrong credentials: the second 401 is handed back.
        assertEquals(401, send("GET", "/basic", "null", null, "user", "bad", 10).getInt("status"));

        // With a timeout of 1 the slow endpoint does not answer in time, and the call fails with
        // F09 and error code -120.
        String timeout = run("sendRequest", "[\"GET\"," + quote(server.url() + "/slow") + ",null,null,null,null,1,null]");
        assertTrue(timeout, timeout.startsWith("F09"));
        assertEquals(-120, payload(timeout).getInt("errorCode"));

        // A string where the headers object belongs is rejected with error code -2.
        String badMethod = run("sendRequest", "[\"GET\"," + quote(server.url() + "/echo") + ",\"not an object\",null,null,null,10,null]");
        assertEquals(-2, payload(badMethod).getInt("errorCode"));

        // Only 127.0.0.1 is allowed: a request to another host is refused before it is sent.
        AllowList allowList = new AllowList();
        allowList.addAllowListEntry("http://127.0.0.1/*", false);
        AllowListPlugin allowListPlugin = harness.plugin(AllowListPlugin.PLUGIN_NAME);
        allowListPlugin.setAllowedNavigations(allowList);
        allowListPlugin.setAllowedRequests(allowList);
        String refused = run("sendRequest", "[\"GET\"," + quote(server.url().replace("127.0.0.1", "localhost") + "/echo") + ",null,null,null,null,10,null]");
        assertTrue(refused, refused.startsWith("F09"));
        assertEquals(-121, payload(refused).getInt("errorCode"));
        assertEquals(200, send("GET", "/echo", "null", null, null, null, 10).getInt("status"));
    }

    @Test
    public void sendRequest2ResendsAfterTheSamlLoginAndFollowsRedirectsAsConfigured() throws Exception {
        // The challenge header name, finish endpoint and redirect parameter tell the plugin how to
        // recognise the SAML challenge and the end of the login; the parameter name must match the
        // first argument later given to samlAuthenticationComplete.
        String config = "{\"handleChallenges\":true,\"saml2.web.post.authchallengeheader.name\":\"Saml-challenge\","
                + "\"saml2.web.post.finish.endpoint.uri\":" + quote(server.url() + "/finish")
                + ",\"saml2.web.post.finish.endpoint.redirectparam\":\"finished\"}";
        // The page starts: AuthProxy shares the web view's cookies with its native requests.
        harness.webView.getPluginManager().postMessage("onPageStarted", "https://localhost/index.html");
        // exec returns the callback id at once while the request runs, so the test waits up to ten
        // seconds for the server to record the first, challenged request.
        String callback = harness.exec("AuthProxy", "sendRequest2", "[\"GET\"," + quote(server.url() + "/saml") + ",null,null,10," + config + "]");
        long end = System.currentTimeMillis() + 10000;
        while (server.requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // The page's doSAMLAuthenticationInWebview logs on in the web view, then reports the outcome.
        harness.webView.getCookieManager().setCookie(server.url() + "/finish", "SAMLSESSION=ok; Path=/");
        harness.exec("AuthProxy", "samlAuthenticationComplete", "[\"finished\",true]");
        JSONObject saml = payload(harness.await(callback, 15000));
        assertEquals("protected", saml.getString("responseText"));
        // Exactly two requests: the challenged one and the resend after the login.
        assertEquals(2, server.requests.size());

        // The target is URL-encoded so its own query survives as the value of the to parameter.
        String redirect = "/redirect?to=" + URLEncoder.encode("/text?body=moved", "UTF-8");
        String followed = run("sendRequest2", "[\"GET\"," + quote(server.url() + redirect) + ",null,null,10,{\"followRedirects\":true}]");
        assertEquals("moved", payload(followed).getString("responseText"));
        String notFollowed = run("sendRequest2", "[\"GET\"," + quote(server.url() + redirect) + ",null,null,10,{\"followRedirects\":false}]");
        // With followRedirects false the 302 and its Location header are handed back untouched.
        assertEquals(302, payload(notFollowed).getInt("status"));
        assertEquals("/text?body=moved", payload(notFollowed).getJSONObject("headers").getString("Location"));
    }

    @Test
    public void responseTextIsDecodedWithTheDeclaredCharsetAndTextTypesOnly() throws Exception {
        // The declared charset differs from UTF-8; only decoding with it gives the original umlaut
        // text back.
        String latin = "/text?ct=" + URLEncoder.encode("text/html; charset=ISO-8859-1", "UTF-8") + "&body=" + URLEncoder.encode("Gr\u00fc\u00dfe", "UTF-8");
        assertEquals("Gr\u00fc\u00dfe", send("GET", latin, "null", null, null, null, 10).getString("responseText"));
        String json = "/text?ct=" + URLEncoder.encode("application/json; charset=UTF-8", "UTF-8") + "&body=%7B%7D";
        assertEquals("{}", send("GET", json, "null", null, null, null, 10).getString("responseText"));
        // These types declare no charset; the UTF-8 bytes %C3%A4 come back as one character, so
        // XML, Atom and CSV are treated as text and decoded as UTF-8.
        for (String type : new String[] { "application/xml", "application/atom+xml", "text/csv" }) {
            JSONObject text = send("GET", "/text?ct=" + URLEncoder.encode(type, "UTF-8") + "&body=%C3%A4", "null", null, null, null, 10);
            assertEquals(type, "\u00e4", text.getString("responseText"));
        }
        // An image type is not text, so only responseBase64 is set, holding the three body bytes.
        JSONObject binary = send("GET", "/text?ct=image%2Fpng&body=png", "null", null, null, null, 10);
        assertFalse(binary.has("responseText"));
        assertEquals("cG5n", binary.getString("responseBase64"));
    }

    @Test
    public void httpsConversionHostsAreKeptLowerCaseAndTurnHttpUrlsIntoHttps() throws Exception {
        // The host is stored without scheme, port or path and in lower case.
        assertEquals("S01", run("addHttpsConversionHostUrl", "[\"http://Gateway.Example.org:8080/sap\"]").substring(0, 3));
        assertEquals(new JSONArray("[\"gateway.example.org\"]").toString(), run("getHttpsConversionHosts", "[]").split(" ", 3)[2]);
        // A converted host is asked over https: the plain-HTTP test server cannot answer that.
        AuthProxy.getHttpsConversionUrls().add("127.0.0.1");
        String converted = run("sendRequest", "[\"GET\"," + quote(server.url() + "/echo") + ",null,null,null,null,10,null]");
        assertTrue(converted, converted.startsWith("F09"));
        assertTrue(server.requests.isEmpty());
    }
}
