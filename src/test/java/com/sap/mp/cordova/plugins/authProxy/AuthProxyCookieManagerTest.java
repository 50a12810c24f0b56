/*
 * Checks AuthProxyCookieManager as a java.net cookie handler backed by a fake of the web view's
 * Cordova cookie store. Set-Cookie headers from a response are forwarded to that store verbatim
 * and also kept for later requests. There, a Domain cookie reaches every host of its domain and a
 * host-only cookie reaches only its own host. The web view's cookies are merged in, and the
 * handler's value wins on a shared name.
 */
package com.sap.mp.cordova.plugins.authProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.ICordovaCookieManager;
import org.junit.Test;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AuthProxyCookieManagerTest {

    /** The web view's cookie store as Cordova hands it over: Set-Cookie strings in, a "name=value; ..." string out. */
    private static final class WebViewCookies implements ICordovaCookieManager {
        /**
         * Records each setCookie call as the URL, a space and the raw header, so the test can
         * compare exact order and content.
         */
        final List<String> set = new ArrayList<>();
        /**
         * Returned for every URL whatever the host; null until a test sets it, which stands for an
         * empty web view store.
         */
        String cookieString;

        @Override public void setCookiesEnabled(boolean accept) { }
        @Override public void setCookie(String url, String value) { set.add(url + " " + value); }
        @Override public String getCookie(String url) { return cookieString; }
        @Override public void clearCookies() { }
        @Override public void flush() { }
    }

    /**
     * Asks the manager for headers with no existing request headers and joins the Cookie values
     * with "; ". It yields an empty string when no Cookie header is produced, so the
     * unrelated-domain check is a plain equality.
     */
    private static String cookies(AuthProxyCookieManager manager, String uri) throws Exception {
        List<String> header = manager.get(new URI(uri), Collections.<String, List<String>>emptyMap()).get("Cookie");
        return header == null ? "" : String.join("; ", header);
    }

    @Test
    public void domainCookiesReachTheDomainsHostsAndTheWebViewGetsThemWithTheirAttributes() throws Exception {
        WebViewCookies webView = new WebViewCookies();
        AuthProxyCookieManager manager = new AuthProxyCookieManager(webView);
        Map<String, List<String>> response = Collections.singletonMap("Set-Cookie",
                Arrays.asList("sso=1; Domain=example.org; Path=/", "own=2; Path=/"));
        manager.put(new URI("http://a.example.org/login"), response);

        assertEquals(Arrays.asList("http://a.example.org/login sso=1; Domain=example.org; Path=/", "http://a.example.org/login own=2; Path=/"), webView.set);
        String sameHost = cookies(manager, "http://a.example.org/app");
        assertTrue(sameHost, sameHost.contains("sso=1") && sameHost.contains("own=2"));
        String otherHost = cookies(manager, "http://b.example.org/app");
        assertTrue(otherHost, otherHost.contains("sso=1"));
        assertFalse(otherHost, otherHost.contains("own=2"));
        // A host outside the cookie's domain gets nothing, and with cookieString still null the
        // web view adds nothing either.
        assertEquals("", cookies(manager, "http://example.com/app"));

        // The web view's own cookies go along; for a name in both stores the java.net value is sent.
        webView.cookieString = "page=3; sso=old";
        // Host b only matches the Domain cookie, so the merge can be seen: page=3 comes from the
        // web view, and sso keeps the handler's value 1 over the web view's old.
        String merged = cookies(manager, "http://b.example.org/app");
        assertTrue(merged, merged.contains("page=3") && merged.contains("sso=1"));
        assertFalse(merged, merged.contains("sso=old"));
    }
}
