/*
 * Drives the app's Cordova bridge from JUnit. start builds MainActivity through Robolectric, and
 * the constructor reaches, by reflection, the activity's web view and its native-to-JavaScript
 * message queue. exec hands an action to PluginManager under a fresh callback id, and whatever the
 * plug-in sends back lands in that queue. await keeps running the main looper and draining the
 * queue into messages until a result for that id appears. Messages for other ids stay in the list
 * for later await calls.
 */
package tr.valrizo.fiori;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Starts MainActivity and runs plug-in actions the way the web page does: PluginManager.exec, results from the bridge queue. */
public final class CordovaHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView webView;
    private final NativeToJsMessageQueue queue;
    private final List<String> messages = new ArrayList<>();
    private int nextCallback;

    private CordovaHarness(ActivityController<MainActivity> controller) throws Exception {
        this.controller = controller;
        this.activity = controller.get();
        // Both fields are private in Cordova, so a Cordova with different field names fails here
        // with NoSuchFieldException.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        this.webView = (CordovaWebView) appView.get(activity);
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        this.queue = (NativeToJsMessageQueue) field.get(webView);
        // A no-op bridge mode delivers nothing to the page, so results stay queued until drain
        // pops them.
        queue.addBridgeMode(new NativeToJsMessageQueue.NoOpBridgeMode());
        queue.setBridgeMode(0);
        // Robolectric's web view never finishes a page, so Cordova's page-load timeout (20 s) would report an error
        // from this activity into a later test: cancel the launch page's, and give later loads none.
        webView.stopLoading();
        webView.getPreferences().set("LoadUrlTimeoutValue", 0);
    }

    public static CordovaHarness start() throws Exception {
        return new CordovaHarness(Robolectric.buildActivity(MainActivity.class).setup());
    }

    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T plugin(String service) {
        return (T) webView.getPluginManager().getPlugin(service);
    }

    /** Runs the action and returns its callback id. */
    public String exec(String service, String action, String jsonArgs) {
        // Ids are the service name plus a per-harness count; the first exec on Logon, for example,
        // gets MAFLogonCoreCDVPlugin1.
        String callbackId = service + (++nextCallback);
        webView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** Asks the web view's client for a page's GET request through the overload the WebView calls. */
    public WebResourceResponse intercept(final String url) {
        WebView view = (WebView) webView.getView();
        return shadowOf(view).getWebViewClient().shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /** Waits for the next result of the callback: "S01 id payload" (S success, F failure; status; keep-callback flag). */
    public String await(String callbackId, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Idling the main looper runs work that plug-ins posted to the UI thread, so their
            // results reach the queue before it is drained.
            shadowOf(Looper.getMainLooper()).idle();
            drain();
            for (int i = 0; i < messages.size(); i++) {
                String message = messages.get(i);
                // The callback id is the second space-separated field. Messages of other
                // callbacks, and those not starting with S or F, are left for later.
                if ((message.charAt(0) == 'S' || message.charAt(0) == 'F') && message.split(" ", 3)[1].equals(callbackId)) {
                    return messages.remove(i);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no result for " + callbackId + "; seen " + messages);
            }
            // Results sent from background threads can arrive during the sleep; the deadline uses
            // wall-clock time, not Robolectric's clock.
            Thread.sleep(10);
        }
    }

    public String await(String callbackId) throws InterruptedException {
        return await(callbackId, 10000);
    }

    private void drain() {
        String packed;
        // popAndEncode returns the queued messages packed as length, space, message, repeated, or
        // null once the queue is empty. For example, "3 abc5 hello" splits into abc and hello.
        while ((packed = queue.popAndEncode(false)) != null) {
            int at = 0;
            while (at < packed.length()) {
                int space = packed.indexOf(' ', at);
                int length = Integer.parseInt(packed.substring(at, space));
                messages.add(packed.substring(space + 1, space + 1 + length));
                at = space + 1 + length;
            }
        }
    }
}
