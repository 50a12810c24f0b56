/*
 * Launch activity for a Cordova app: it hides its task when started with the cdvStartInBackground
 * extra, then builds the web view and loads the start page. Before loading, it swaps in a WebView
 * client whose request hook falls back from the request-based lookup to the URL-string lookup. It
 * also routes page downloads to a plug-in, and it skips the default error handling while the
 * Online plug-in is registered.
 */
package tr.valrizo.fiori;

import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            // The activity still initialises and loads below, so the page runs with its task in
            // the background.
            moveTaskToBack(true);
        }
        // init creates appView, and every step below depends on it.
        init();
        // Cordova answers the WebResourceRequest overload, the one the WebView calls, from its asset loader alone:
        // hand the other requests to the String overload, which runs the allow-list and the plug-ins' remapUri.
        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        ((SystemWebView) engine.getView()).setWebViewClient(new SystemWebViewClient(engine) {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse response = super.shouldInterceptRequest(view, request);
                // If the first lookup returns a response, that response is used. Otherwise the URL
                // string is tried, and if that is also null the WebView loads the resource itself.
                return response != null ? response : super.shouldInterceptRequest(view, request.getUrl().toString());
            }
        });
        // The client is replaced before this call, so the very first page load already goes
        // through it.
        loadUrl(launchUrl);
        // Cordova sets no download listener: downloads started in the page go to the AttachmentViewer plug-in.
        CordovaPlugin attachmentViewer = appView.getPluginManager().getPlugin("AttachmentViewer");
        // When the plug-in is missing, does not implement DownloadListener, or the engine's view
        // is not a WebView, no listener is set.
        if (attachmentViewer instanceof DownloadListener && appView.getView() instanceof WebView) {
            ((WebView) appView.getView()).setDownloadListener((DownloadListener) attachmentViewer);
        }
    }

    // Cordova 10 drops the plug-ins' "handled" answer to onReceivedError: the Online plug-in shows its own error pages.
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
        if (appView.getPluginManager().getPlugin("Online") == null) super.onReceivedError(errorCode, description, failingUrl);
    }
}
