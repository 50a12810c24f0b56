package com.sap.mp.cordova.plugins.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Online Plugin provides a 'busy indicator' while pages are loading,
 * functions to show and hide the 'busy indicator', error pages for failed
 * loads, and redirection of https://actuallylocalfile/ requests to the
 * android_asset/www directory of the application. It also applies optional
 * user agent prefix and suffix preferences.
 
<pre>
&lt;preference name="usebusyindicator" value="true"/&gt; &lt;!-- default false --&gt;
&lt;preference name="busyindicatortimeoutseconds" value="6"/&gt; &lt;!-- default 0 --&gt;
</pre>
*/
public class Online extends SMPBasePlugin {

    private static final String SMP_SSL_ERROR_BAD_SERVER_CERTIFICATE = "smpSslErrorBadServerCertificate";

    static String LOGGER_TAG = "SMP_ONLINE";
    static ClientLogger clientLogger = null;

    private boolean _useProgress = false;
    private ProgressBar _progressBar;
    private int _progessTimeout = 0;
    private Handler _progressMessageHandler;

    private String _userAgentPrefix;
    private String _userAgentSuffix;

    static final String HOST_ERROR_PAGE = "file:///android_asset/www/CannotReachHost.html";
    static final String SSL_ERROR_PAGE = "file:///android_asset/www/CertificateErrorPage.html";

    /**
     * Initializes the Online Plugin, applies the user agent preferences and
     * reads the busy indicator preferences.
     */
    @SuppressLint("NewApi")
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        clientLogger = super.getLogger(LOGGER_TAG);

        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(cordova.getActivity());
        CordovaPreferences preferences = parser.getPreferences();

        // optional user agent prefix and suffix
        this._userAgentPrefix = preferences.getString("useragentprefix", null);
        this._userAgentSuffix = preferences.getString("useragentsuffix", null);

        if (_userAgentPrefix != null || _userAgentSuffix != null) {
            boolean bUpdated = false;

            // Only for the system WebView; Crosswalk is handled in onMessage
            if (this.webView.getView() instanceof WebView) {

                // User Agent for WebView
                WebView systemWebView = (WebView)this.webView.getView();
                String userAgent = systemWebView.getSettings().getUserAgentString();
                // contains() makes this idempotent: initializing again does not prepend the same
                // prefix a second time, and a value already present anywhere in the string is not
                // added.
                if (_userAgentPrefix != null && !userAgent.contains(_userAgentPrefix)) {
                    userAgent = _userAgentPrefix + " " + userAgent;
                    bUpdated = true;
                }
                if (_userAgentSuffix != null && !userAgent.contains(_userAgentSuffix)) {
                    userAgent = userAgent + " " + _userAgentSuffix;
                    bUpdated = true;
                }
                if (bUpdated) {
                    systemWebView.getSettings().setUserAgentString(userAgent);
                }
            }

            // User Agent for standard JAVA communication
            String httpUserAgent = System.getProperty("http.agent", "");

            // Reset because the flag above tracked the web view string, which is a different value
            // from http.agent.
            bUpdated = false;
            if (_userAgentPrefix != null && !httpUserAgent.contains(_userAgentPrefix)) {
                httpUserAgent = _userAgentPrefix + " " + httpUserAgent;
                bUpdated = true;
            }
            if (_userAgentSuffix != null && !httpUserAgent.contains(_userAgentSuffix)) {
                httpUserAgent = httpUserAgent + " " + _userAgentSuffix;
                bUpdated = true;
            }
            if (bUpdated) {
                System.setProperty("http.agent", httpUserAgent);
            }
        }

        // Read after the user agent setup; with the defaults the indicator is off and has no
        // automatic timeout.
        _useProgress = preferences.getBoolean("usebusyindicator", false);
        _progessTimeout = preferences.getInteger("busyindicatortimeoutseconds", 0);
    }

    /**
     * Exposes the function to show and hide the busy indicator to the
     * JavaScript layer.
     *
     * @param action
     *     "showBusyIndicator" or "hideBusyIndicator".
     * @param args
     *     Not used.
     * @param callbackContext
     *     The callback context used when calling back into JavaScript.
     * @return True if the action was valid, false otherwise.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;

        // Explicit calls pass a timeout of 0, so an indicator shown from JavaScript stays visible
        // until hideBusyIndicator is called.
        if ("showBusyIndicator".equals(action)) {
            showBusyIndicator(0);
            callbackContext.success();
        }
        else if ("hideBusyIndicator".equals(action)) {
            hideBusyIndicator();
            callbackContext.success();
        }
        else {
            // Returning false reports the action as unknown to Cordova, and no callback is sent.
            result = false;
        }

        return result;
    }

    /**
     * Redirects requests for https://actuallylocalfile/ to
     * file:///android_asset/www/.
     *
     * @param uri
     *     The Uri of the resource to be loaded.
     * @return
     *     The redirected Uri for actuallylocalfile requests, otherwise the
     *     result of the base implementation.
     */
    @Override
    public Uri remapUri(Uri uri) {
        // The base result is kept for every URI that does not name actuallylocalfile, so other
        // plugins' remapping still applies.
        Uri result = super.remapUri(uri);
        String currentUri = uri.getEncodedSchemeSpecificPart();
        if (currentUri != null) {
            // Strips every leading slash so "//actuallylocalfile/x" and "///actuallylocalfile/x"
            // both match below, but keeps a lone "/" so substring(1) never leaves an empty string.
            while (currentUri.startsWith("/")) {
                if (currentUri.length() > 1) {
                    currentUri = currentUri.substring(1);
                }
                else {
                    break;
                }
            }

            if (currentUri.startsWith("actuallylocalfile/")) {
                result = Uri.parse("file:///android_asset/www/" + currentUri.substring("actuallylocalfile/".length()));
            }
        }

        return result;
    }

    /**
     * Shows the busy indicator, with optional timeout.
     *
     * @param timeout
     *     The time (in seconds) for the busy indicator to be active.
     */
    private void showBusyIndicator(final int timeout) {

        if (_useProgress) {
            // The bar, its timeout handler and the view attachment are created once and reused;
            // later calls only change visibility.
            if (_progressBar == null) {
                _progressBar = new ProgressBar(cordova.getActivity());

                // scale progress to 40% if running on Honeycomb or higher version
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    _progressBar.setScaleX(0.4f);
                    _progressBar.setScaleY(0.4f);
                }

                // hide progress bar after x seconds
                _progressMessageHandler = new Handler(cordova.getActivity().getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        hideBusyIndicator();
                    }
                };

                // Attaching to android.R.id.content overlays the bar on the app's content; this
                // has to run on the UI thread because it changes the view hierarchy.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        FrameLayout layout = (FrameLayout)cordova.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                        layout.addView(_progressBar);
                    }
                });
            }

            // Queued after the attach runnable on the same UI thread, so the bar is already in the
            // layout when it becomes visible.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    _progressBar.setVisibility(View.VISIBLE);
                    // A timeout of 0, as execute passes, keeps the indicator until it is hidden
                    // explicitly; e.g. a preference of 6 sends the hide message after 6000 ms.
                    if (timeout > 0) {
                        _progressMessageHandler.sendMessageDelayed(_progressMessageHandler.obtainMessage(), timeout * 1000);
                    }
                }
            });
        }
    }

    /**
     * Hides the busy indicator.
     */
    private void hideBusyIndicator() {
        if (_progressBar != null) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // INVISIBLE rather than GONE keeps the bar attached so showBusyIndicator can
                    // reuse it without adding it again.
                    _progressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Handles web view messages: applies the user agent for Crosswalk, shows
     * or hides the busy indicator, injects cordova.js into loaded pages and
     * shows error pages for load and certificate errors.
     *
     * @param id
     *     The message id.
     * @param data
     *     The message payload.
     * @return
     *     The result of the base implementation, or a non-null object for
     *     handled onReceivedError messages.
     */
    @Override
    public Object onMessage(String id, Object data) {

        Object result = super.onMessage(id, data);

        if ("onXWalkReady".equals(id)) {

            // Reflection is used because the Crosswalk view class is not a compile-time
            // dependency; a missing method is only logged and the user agent is left unchanged.
            Class xWalkViewClass = webView.getView().getClass();

            // Dynamically handle crosswalk implementation of methods.
            try {
                // User Agent for Crosswalk
                boolean bUpdated = false;

                Method getUserAgentStringMethod = xWalkViewClass.getMethod("getUserAgentString");

                String userAgent = (String) getUserAgentStringMethod.invoke(webView.getView());

                if (_userAgentPrefix != null && !userAgent.contains(_userAgentPrefix)) {
                    userAgent = _userAgentPrefix + " " + userAgent;
                    bUpdated = true;
                }
                if (_userAgentSuffix != null && !userAgent.contains(_userAgentSuffix)) {
                    userAgent = userAgent + " " + _userAgentSuffix;
                    bUpdated = true;
                }

                if (bUpdated) {

                    Method setUserAgentStringMethod = xWalkViewClass.getMethod("setUserAgentString", String.class);

                    setUserAgentStringMethod.invoke(webView.getView(), userAgent);
                }
            }
            catch (NoSuchMethodException e) {
                clientLogger.logError("NoSuchMethodException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            }
            catch (InvocationTargetException e) {
                clientLogger.logError( "InvocationTargetException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            }
            catch (IllegalAccessException e) {
                clientLogger.logError( "IllegalAccessException while getting/setting useragent on Crosswalk: " + e.getLocalizedMessage());
            }
        }

        if ("onPageStarted".equals(id)) {
            // Only http and https loads show the indicator; file, data and javascript URLs hide it
            // instead, so local error pages never leave a spinner running.
            if (data.toString().toLowerCase(Locale.US).startsWith("http")) {
                showBusyIndicator(_progessTimeout);
            }
            else {
                hideBusyIndicator();
            }

        }
        else if ("onPageFinished".equals(id)) {
            hideBusyIndicator();

            String loadedUrl = (String) data;
            // Skips about:blank and loads before the web view has a URL, since injecting into a
            // blank document would add cordova.js to a page that is discarded.
            if(loadedUrl != null &&
               !loadedUrl.equals("about:blank") &&
               webView.getUrl() != null)
            {
                // The script checks typeof cordova first, so pages that already include cordova.js
                // do not load it twice when onPageFinished fires again.
                String jsLoader =
                        "javascript:(function() {" +
                                "try{" +
                                "    if(window.location.href !== 'about:blank' && " +
                                "typeof cordova === 'undefined'){" +
                                "        var script = document.createElement('script');" +
                                "        script.type = 'text/javascript';" +
                                "        script.src = '"
                                            // see remapUri(): the actuallylocalfile
                                            // host is redirected to
                                            // file:///android_asset/www/
                                            + "HTTPS://actuallylocalfile/cordova.js"
                                            + "';" +
                                "        document.head.appendChild(script);" +
                                "    }" +
                                "} catch (err) {" +
                                "    console.log ('cordova injection error: ' + err.message);" +
                                "}" +
                                "})();";
                webView.loadUrl(jsLoader);
            }
        }
        else if (SMP_SSL_ERROR_BAD_SERVER_CERTIFICATE.equals(id)) {
            try {
                // JSONObject with errorType
                JSONObject sslError = ((JSONObject) data);
                String failingUrl = sslError.getString("url");

                if(sslError.has("errorType")) {
                     String errorType = sslError.getString("errorType");
                     if(errorType != null) {
                         String description;
                         // getString throws JSONException when "description" is absent, so the
                         // fallback text is not used in that case; the catch below then logs the
                         // error and no error page loads.
                         if(sslError.getString("description") != null) {
                             description = sslError.getString("description");
                         }
                         else {
                             description = "Server certificate failed validation.";
                         }


                         String urlString = SSL_ERROR_PAGE+
                                 "?errorMessage=" + Uri.encode(description) +
                                 "&failingUrl=" + Uri.encode(failingUrl) +
                                 "&cert=" + Uri.encode("not available") +
                                 "&errorType=" + Uri.encode( sslError.getString("errorType") );

                         loadErrorScreen (urlString);
                     }

                }

            } catch (JSONException e) {
                clientLogger.logError("JSONExcaption during retrieving error data: " + e.getLocalizedMessage());
                logStackTrace(clientLogger, e);
            }

            // The indicator is hidden whether or not the error page could be built.
            Online.this.hideBusyIndicator();

        } else if ("onReceivedError".equals(id)) {
            Online.this.hideBusyIndicator();

            try {

                JSONObject sslError = ((JSONObject) data);
                String failingUrl = sslError.getString("url");

                if(sslError.has("errorType")) {

                   String errorType = sslError.getString("errorType");
                   if(errorType != null) {
                       String urlString = HOST_ERROR_PAGE+
                               "?failingUrl=" + Uri.encode(failingUrl) +
                               "&errorType=" + Uri.encode( sslError.getString("errorType") );
                       loadErrorScreen (urlString);
                   }
                }
                else if(sslError.has("errorCode"))
                {
                    String description = sslError.getString("description");
                    int errorCode = sslError.getInt("errorCode");
                    clientLogger.logError("onReceivedError called with error code " + errorCode + " and description: " + description);

                    String urlString;
                    // -11 is WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                    if (errorCode == -11 || description.contains("ERR_INSECURE_RESPONSE"))
                    {
                        if (description == null) {
                            description = "Server certificate failed validation.";
                        }
                        urlString = SSL_ERROR_PAGE + "?errorMessage=" + Uri.encode(description) + "&failingUrl=" + Uri.encode(failingUrl) + "&cert=" + Uri.encode("not available");
                        loadErrorScreen(urlString);
                    }
                    else
                    {
                        urlString = HOST_ERROR_PAGE + "?failingUrl=" + Uri.encode(failingUrl);
                        loadErrorScreen(urlString);
                    }

                }

            } catch (JSONException e) {
                clientLogger.logError("JSONExcaption during retrieving error data: " + e.getLocalizedMessage());
                logStackTrace(clientLogger, e);
            }

            // Returning a non-null object marks onReceivedError as handled by this plugin, even
            // when the payload had neither errorType nor errorCode and no error page was loaded.
            result = new Object();
        }


        return result;
    }

    /**
     * The web view must be used on the UI thread, and the current load is stopped first so it
     * cannot replace the error page once it finishes. It is posted, not run at once: the load
     * re-creates the plug-ins, which must wait until the web view message has reached them all.
     */
    private void loadErrorScreen(final String url) {

        final Activity activity = cordova.getActivity();

        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                clientLogger.logInfo(url);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * This callback is executed when a URL is about to be loaded in the
     * webview. Loading of the bare "cannot reach host" error page is
     * overridden.
     *
     * @param urlString
     *     The URL to be loaded.
     * @return True if the URL is the bare "cannot reach host" error page,
     *         false otherwise.
     */

    @Override
    public boolean onOverrideUrlLoading(String urlString) {
        // Only the exact bare page is blocked; the error pages this plugin loads always carry a
        // query string and are not equal to it, so they still load.
        if (urlString != null && urlString.equals(HOST_ERROR_PAGE)) {
            return true;
        }
        else {
            return false;
        }
    }

}
