/*
 * Tests the CacheManager plugin with a front-end server that serves an application and its
 * cache-buster files. Setup resets the DynamicCacheManager singleton, points the plugin at the
 * app, enables caching and loads the page. It then waits until both cache-buster files are stored
 * under the cache root. The tests check that a changed info file removes the app folder, posts the
 * app's URL and tells the page. They also check that clearing the cache and reloading empty the
 * store, return to the app URL and drop its cookies.
 */
package com.sap.mp.cordova.plugins.cacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.sap.kapsel.browser.cache.DynamicCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.FrontEndServer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private FrontEndServer server;
    private CordovaHarness harness;
    private String appUrl;
    private File root;

    @Before
    public void startAppWithCachedApplication() throws Exception {
        // The cache manager is a process-wide singleton: start each test with a fresh one.
        Field manager = DynamicCacheManager.class.getDeclaredField("_manager");
        manager.setAccessible(true);
        manager.set(null, null);
        server = new FrontEndServer();
        // The info maps Component.js to a version stamp; changing the stamp later is what
        // checkForUpdates detects.
        server.put("/app/sap-ui-cachebuster-info.json", "application/json", "{\"Component.js\":\"20240101\"}");
        server.put("/sap/public/bc/ui5_ui5/sap-ui-cachebuster", "text/plain", "ui5-1");
        harness = CordovaHarness.start();
        appUrl = server.url("/app/index.html");
        harness.exec("CacheManager", "setUrl", "[\"" + appUrl + "\"]");
        harness.exec("CacheManager", "enableCache", "[true]");
        harness.webView.loadUrlIntoView(appUrl, false);

        // The page loads its component: the resource still comes from the network, and the cache
        // manager keeps the application's and UI5's cache-buster files.
        assertNull(harness.intercept(server.url("/app/Component.js")));
        root = new File(harness.activity.getApplicationInfo().dataDir, DynamicCacheManager.CACHE_ROOT);
        // The UI5 file is fetched last, after the application's file and the list are written.
        waitFor(new File(root, "sap/public/bc/ui5_ui5/sap-ui-cachebuster"));
        assertTrue(new File(root, "app/sap-ui-cachebuster-info.json").exists());
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void changedCacheBusterInfoEvictsTheApplicationAndTellsThePage() throws Exception {
        server.put("/app/sap-ui-cachebuster-info.json", "application/json", "{\"Component.js\":\"20240202\"}");

        String callback = harness.exec("CacheManager", "checkForUpdates", "[]");

        // The page gets a cacheinvalidated event, and the application's folder is removed from
        // disk.
        assertEquals("S11 " + callback + " {\"type\":\"cacheinvalidated\"}", harness.await(callback));
        assertTrue(!new File(root, "app").exists());
        // One POST whose body is the app folder's URL followed by a newline must have reached the
        // server.
        boolean batchPosted = false;
        for (FrontEndServer.Request request : server.requests) {
            batchPosted |= request.method.equals("POST") && request.body.equals(server.url("/app/") + "\n");
        }
        assertTrue(batchPosted);
    }

    @Test
    public void clearCacheAndReloadApplicationStartAfresh() throws Exception {
        harness.exec("CacheManager", "clearCache", "[]");
        // The cache root stays but is left empty.
        assertEquals(0, root.list().length);

        // A cookie and a different page are set first, so the reload must visibly return to the
        // app URL and remove the cookie.
        CookieManager.getInstance().setCookie(appUrl, "session=1");
        harness.webView.loadUrlIntoView(server.url("/other.html"), false);
        harness.exec("CacheManager", "reloadApplication", "[]");

        assertEquals(appUrl, harness.webView.getUrl());
        assertNull(CookieManager.getInstance().getCookie(appUrl));
    }

    private static void waitFor(File file) throws InterruptedException {
        // Waits until the file has content, up to 500 rounds of 10 ms, because it is fetched in
        // the background; a file still empty afterwards fails only if it does not exist.
        for (int i = 0; i < 500 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(file + " missing", file.exists());
    }
}
