/*
 * Tests the Online plugin's web view side. It covers the busy indicator added to the activity's
 * content view, and the local error pages loaded in place of a page that failed. It also covers
 * serving "actuallylocalfile" requests from the packaged www assets. Each test starts its own
 * Cordova harness and drives the web view client through Robolectric's shadows.
 */
package com.sap.mp.cordova.plugins.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Only the direct children of the content view are searched. If no ProgressBar is found the
     * result is null, and the test then fails on its use.
     */
    private static ProgressBar findProgressBar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ProgressBar) {
                return (ProgressBar) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void busyIndicatorIsShownAndHidden() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        ViewGroup content = harness.activity.findViewById(android.R.id.content);
        // The whole answer is compared, callback id included, so this must be the first Online
        // call of this harness.
        assertEquals("S01 Online1 sOK", harness.await(harness.exec("Online", "showBusyIndicator", "[]")));
        ProgressBar bar = findProgressBar(content);
        assertEquals(View.VISIBLE, bar.getVisibility());
        harness.await(harness.exec("Online", "hideBusyIndicator", "[]"));
        // Hiding leaves the bar in place as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void failedLoadShowsTheHostErrorPageWithTheFailingUrl() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        WebView view = (WebView) harness.webView.getView();
        // The page is started first, so the error belongs to the page being loaded. Code -2 is
        // WebViewClient.ERROR_HOST_LOOKUP, which leads to the cannot-reach-host page.
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://gateway.test:8443/app?x=1", null);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://gateway.test:8443/app?x=1");
        // Idling the main looper runs the page load that the error handling posted, before the
        // last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/www/CannotReachHost.html?failingUrl=" + Uri.encode("https://gateway.test:8443/app?x=1"),
                shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().onPageStarted(view, "https://gateway.test/", null);
        // Code -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, which leads to the certificate
        // error page with the message and the failing URL as query parameters.
        shadowOf(view).getWebViewClient().onReceivedError(view, -11, "SSL handshake failed", "https://gateway.test/");
        shadowOf(Looper.getMainLooper()).idle();
        // No certificate is handed over with this error, so the cert parameter reads "not
        // available".
        assertEquals("file:///android_asset/www/CertificateErrorPage.html?errorMessage=" + Uri.encode("SSL handshake failed")
                + "&failingUrl=" + Uri.encode("https://gateway.test/") + "&cert=" + Uri.encode("not available"),
                shadowOf(view).getLastLoadedUrl());
        // Cordova's own error dialog (which hides the page and ends the app) stays away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void actuallyLocalFileIsServedFromTheWwwAssets() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        // The upper-case scheme and host are still intercepted, and the file is served from www
        // with a JavaScript MIME type.
        WebResourceResponse script = harness.intercept("HTTPS://actuallylocalfile/cordova.js");
        assertEquals("text/javascript", script.getMimeType());
        assertTrue(new String(script.getData().readAllBytes(), "UTF-8").contains("PLATFORM_VERSION_BUILD_LABEL"));
        // The same name in the path of another host is not intercepted, so null lets the web view
        // load it from the network.
        assertNull(harness.intercept("https://gateway.test/actuallylocalfile/x"));
    }
}
