/*
 * Runs as a Cordova plugin that sends HTTP requests for JavaScript, handles the web view's
 * basic-auth and client-certificate challenges, and can route web view traffic through a local
 * proxy. initialize reads config.xml preferences into static fields and registers the SAML web
 * strategy, plus the OTP strategy when Crosswalk is in use. execute dispatches JavaScript actions:
 * request actions turn their positional arguments into a RequestInfo on the thread pool and hand
 * it to HttpsConnection, while others toggle interception, cookies or certificate state. Values
 * held by the Logon plugin (connection ID, host, credentials, certificates) are reached only by
 * reflection, so the plugin still works when Logon is absent. Most state is static and is
 * overwritten by each initialize, so static helpers see the most recently initialized instance.
 */
package com.sap.mp.cordova.plugins.authProxy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import com.sap.mp.cordova.plugins.core.Common;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.SAPCookieManager;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.supportability.ClientLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.CookieStore;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import javax.net.ssl.X509KeyManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaClientCertRequest;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.ICordovaHttpAuthHandler;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Plugin that provides a network interface that can handle Logon assisted authentication.
 *
 */
public class AuthProxy extends SMPBasePlugin {

	/**
	 * Set true only by startInterceptingIfNeeded when the SAPKapselHandleHttpRequests preference
	 * is on, and set false by stopIntercepting. It gates remapUri and basic-auth handling, and its
	 * value is pushed to JavaScript on each status notification.
	 */
	private static boolean _isRedirectingRequests = false;
	/**
	 * Set in initialize and refreshed in onResume, so static helpers use the current activity.
	 */
	private static Activity _cordovaActivity;
	private static CordovaInterface _cordovaInterface;
	/**
	 * Reference to the last initialized plugin; static helpers reach the web view and thread pool
	 * through it.
	 */
	private static AuthProxy _instance;
	private static CordovaWebView _webView;
	/**
	 * Holds the most recently created redirector; stopIntercepting stops it but does not null it.
	 */
	private static RequestRedirector _requestRedirector;
	/**
	 * Created lazily by setupCookieManager on the first onPageStarted message, then kept for the
	 * life of this instance.
	 */
	private AuthProxyCookieManager cookieManager;
	/**
	 * Defaults to true and is re-read from config.xml each time startInterceptingIfNeeded runs.
	 */
	private static boolean _useMimeTypeWorkaround = true;

	/**
	 * Hosts whose requests were moved from https to http. remapUri adds hosts exactly as
	 * URL.getHost returns them, while addHttpsConversionHostUrl adds them lowercased.
	 */
	private static HashSet<String> httpsConversionHostUrls = new HashSet<String>();

	/**
	 * Becomes true after the Crosswalk session cookies are cleared once; it is never reset, so the
	 * clearing runs at most once per process.
	 */
	private static boolean _sessionCookiesCleared = false;
	private static boolean _aggressiveUrlRewriting = false;
	private static boolean _allowErrorPage = true;
	/**
	 * Incremented on each smp-reset-data message and read through getLogonResetCount.
	 */
	private static volatile int _logonResetCount = 0;
	private static boolean _handleX509Challenges = true;
	private static boolean _handleBasicAuthChallenges = true;
	/**
	 * The preference key for this flag is read in initialize exactly as spelled there, so
	 * config.xml must use the same spelling.
	 */
	private static boolean _rememberSystemCertificateSelection = false;

	/**
	 * Cache for getAppCID. null means not known yet and is retried; "" is kept when the Logon
	 * class is missing or Logon is the passcode manager with no stored ID. smp-reset-data sets it
	 * back to null.
	 */
	private static String _appCID;
	/**
	 * Cache for getAppID; only a non-null result is kept, and unlike _appCID it is not cleared by
	 * smp-reset-data.
	 */
	private static String _appID;

	/**
	 * Assigned in initialize; the static helpers log through it, so they must not run before
	 * initialize.
	 */
	static ClientLogger clientLogger = null;

	/**
	 * Registered with WebStrategies in initialize, reset in onReset, and given the JavaScript
	 * callback by the initWebStrategies action.
	 */
	private AuthProxySAMLWebStrategies samlWebStrategy;
	/**
	 * Crosswalk specific web strategy.
	 */
	private AuthProxyOTPWebStrategy otpWebStrategy;

	private boolean _usedCredentialsFromLogon = false;

	/**
	 * Object associated with the onPageFinished message being passed from cordova.  It is referenced in the onMessage method below.
	 */
	static boolean _pageHasFinished = false;
	/**
	 * Monitor guarding _pageHasFinished; onMessage sets the flag and calls notifyAll under it when
	 * a page finishes.
	 */
	static Object _lock = new Object();
	/**
	 * The useragentprefix preference from config.xml, or null when it is not set.
	 */
	static String _userAgentPrefix = null;

	/**
	 * Whether the error page may be shown on a 404 response.
	 */
	static volatile boolean _allowErrorPageOn404 = false;

	/**
	 * Stores the Cordova objects in the static fields, loads the config.xml preferences, registers
	 * the web strategies and restores persisted domain paths. When the Logon plugin class is
	 * missing, it also starts interception itself.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The base class is initialized first because getLogger on the next line is inherited from
		// it.
		super.initialize(cordova, webView);
		AuthProxy.clientLogger = super.getLogger("SMP_AUTH_PROXY");
		_cordovaActivity = cordova.getActivity();
		_cordovaInterface = cordova;
		_instance = this;
		_webView = webView;

		// A new map is created on every initialize; samlAuthenticationComplete writes into
		// whichever map is current.
		_completedSAMLAuthentications = new HashMap<String, Boolean>();

		// Below API 21 the CookieSyncManager singleton must exist before onResume and onPause call
		// CookieSyncManager.getInstance.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(cordova.getActivity().getApplicationContext());
		}

		samlWebStrategy = new AuthProxySAMLWebStrategies();
		WebStrategies.inst.registerResolver(samlWebStrategy);

		// The OTP strategy is only registered for Crosswalk, so otpWebStrategy stays null
		// otherwise and onReset checks for that.
		if (Common.crosswalkInUse(_webView)) {
			otpWebStrategy = AuthProxyOTPWebStrategy.getInstance();
			WebStrategies.inst.registerResolver(otpWebStrategy);
		}

		// Each preference falls back to the default given when config.xml does not set it.
		ConfigXmlParser configXmlParser = new ConfigXmlParser();
		configXmlParser.parse(this.getCordovaActivity());
		CordovaPreferences configPreferences = configXmlParser.getPreferences();
		_userAgentPrefix = configPreferences.getString("useragentprefix", null);
		_aggressiveUrlRewriting = configPreferences.getBoolean("SAPKapselAggressiveUrlRewriting", false);
		_handleX509Challenges = configPreferences.getBoolean("SAPKapselHandleX509Challenges", true);
		_handleBasicAuthChallenges = configPreferences.getBoolean("SAPKapselHandleBasicAuthChallenges", true);
		_rememberSystemCertificateSelection = configPreferences.getBoolean("SAPKapselRemeberSystemCertificateSelection", false);
		_allowErrorPage = configPreferences.getBoolean("AuthProxyAllowErrorPage", true);

		// The presence of the Logon plugin is probed by loading its class by name; a
		// ClassNotFoundException means it is absent.
		boolean logonPluginPresent = true;
		try {
			Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
		} catch (ClassNotFoundException cnfe) {
			logonPluginPresent = false;
		}
		// Without Logon, the 404 error page is allowed and interception is started here, but it
		// only takes effect if SAPKapselHandleHttpRequests is enabled.
		if (!logonPluginPresent) {
			_allowErrorPageOn404 = true;
			startInterceptingIfNeeded();
		}

		HttpsConnection.readPersistedTrackedDomainPaths();
	}

	/**
	 * Resets the strategies; the OTP strategy is skipped when it was never created because
	 * Crosswalk is not in use.
	 */
	@Override
	public void onReset() {
		samlWebStrategy.reset();
		if (otpWebStrategy != null)
			otpWebStrategy.reset();
	}

	@Override
	public Uri remapUri(Uri uri) {

		Uri result = null;

		if (_isRedirectingRequests) {
			//first time remapping from native executable request.
			if (!uri.toString().contains("actuallylocalfile")) {
				String scheme = uri.getScheme();
				if (scheme.equalsIgnoreCase("https")) {
					URL newUrl;
					try {
						// The URL is built only to extract the host; if it is malformed the error
						// is logged and null is returned, so the request is not remapped.
						newUrl = new URL(uri.toString());
						if (!getHttpsConversionUrls().contains(newUrl.getHost()))
							getHttpsConversionUrls().add(newUrl.getHost());
						result = uri.buildUpon().scheme("http").build();

					} catch (MalformedURLException e) {
						clientLogger.logError("MalformedURLException in remapUri for Uri: " + uri.toString() + " message: " + e.getLocalizedMessage());
					}
				}
			} else {
				// already handled for the proxy
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns true for every known action and false for an unrecognized one. sendRequest and
	 * sendRequest2 run on the Cordova thread pool, so execute returns before the request finishes.
	 * Any AuthProxyException is turned into an error object on the callback.
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		clientLogger.logDebug("AuthProxy native code invoked with action: " + action);

		boolean handled;
		if (action.equals("sendRequest")) {
			handled = true;

			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						sendRequest(args, callbackContext);
					} catch (AuthProxyException ape) {
						clientLogger.logError(ape.toString());
						callbackContext.error(createErrorObject(ape.getErrorCode(), ape.getMessage(), ape.getNativeErrorCode()));
					}
				}
			});
			handled = true;
		} else if (action.equals("sendRequest2")) {
			handled = true;

			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						sendRequest2(args, callbackContext);
					} catch (AuthProxyException ape) {
						clientLogger.logError(ape.toString());
						callbackContext.error(createErrorObject(ape.getErrorCode(), ape.getMessage(), ape.getNativeErrorCode()));
					}
				}
			});
			handled = true;
		} else if (action.equals("putLogonCookiesIntoWebview")) {
			// Runs synchronously on the calling thread and always reports success; a malformed URL
			// is only logged.
			String url = args.optString(0);
			putLogonCookiesIntoWebview(url);
			callbackContext.success();
			handled = true;
		} else if (action.equals("samlAuthenticationComplete")) {
			String endpointParam = args.optString(0);
			// A missing second argument reads as false, and a missing first argument stores under
			// the empty-string key.
			Boolean success = new Boolean(args.optBoolean(1)); 
			clientLogger.logDebug("SAML authentication completed; succeeded: " + success);
			//we store our completion information
			synchronized (_completedSAMLAuthentications) {
				_completedSAMLAuthentications.put(endpointParam, success);
				//we wake up the threads that are waiting for this completion
				_completedSAMLAuthentications.notifyAll();
			}
			handled = true;
		} else if (action.equals("addHttpsConversionHostUrl")) {
			// The host is stored lowercased; a URL with no parsable host is ignored but still
			// reported as success.
			String url = args.optString(0);
			clientLogger.logDebug("Adding https conversion for host url: " + url);
			addHttpsConversionHostUrl(url);
			callbackContext.success();
			handled = true;

		} else if (action.equals("getHttpsConversionHosts")) {
			// Returns the current host set as a JSON array of strings.
			JSONArray conversionHosts = new JSONArray();

			for (String host : httpsConversionHostUrls) {
				conversionHosts.put(host);
			}

			callbackContext.success(conversionHosts);
			handled = true;

		} else if (action.equals("isInterceptingRequests")) {

			if (_isRedirectingRequests) {
				callbackContext.success(1);

				boolean notify = args.optBoolean(0);
				if (notify) {
					// call back cordova proxy to tell it that we are redirecting
					RequestRedirector.notifyProxyChange(AuthProxy.getAnInstance().webView, "127.0.0.1",
							RequestRedirector.getInterceptorProxyPort());
				}
			} else {
				callbackContext.success(0);
			}
			// The status is pushed to JavaScript in both cases.
			notifyJavascriptRedirectingStatus();

			handled = true;
		} else if (action.equals("getSAMLCookiesFromWebview")) {
			// The URL is parsed only to reject malformed input; getSAMLCookiesFromWebview does not
			// use it.
			String urlString = args.optString(0);

			try {
				URL url = new URL(urlString);
				getSAMLCookiesFromWebview(url);
				callbackContext.success();
			} catch (MalformedURLException e) {
				clientLogger.logError("MalformedURLException: " + e.getLocalizedMessage());
				AuthProxy.logStackTrace(clientLogger, e);
				callbackContext.error("MalformedURLException: " + e.getLocalizedMessage());
			}

			handled = true;
		} else if (action.equals("stopIntercepting")) {
			if (_isRedirectingRequests)
				stopIntercepting();
			callbackContext.success();
			handled = true;
		} else if (action.equals("startInterceptingIfNeeded")) {

			// The 404 error page is allowed even if interception is already running or ends up
			// disabled by config.
			_allowErrorPageOn404 = true;

			if (!_isRedirectingRequests) {
				startInterceptingIfNeeded();
			}
			callbackContext.success();
			handled = true;
		} else if (action.equals("initWebStrategies")) {
			// No result is sent here; the strategy keeps this callback context for later results.
			samlWebStrategy.setCallbackContext(callbackContext);
			handled = true;
		} else if (action.equals("strategiesSaml2Complete")) {
			// A missing or non-boolean argument makes getBoolean throw a JSONException out of
			// execute.
			boolean isSuccess = args.getBoolean(0);
			samlWebStrategy.saml2Complete(isSuccess);

			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
			// keepCallback stays true so the JavaScript callback can still receive later results.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			handled = true;
		} else if (action.equals("clearClientCertPreferences")) {
			// The success result is sent from the completion runnable once clearing has finished
			// on the UI thread, not when execute returns.
			clearClientCertPreferences(new Runnable() {
				@Override
				public void run() {
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					callbackContext.sendPluginResult(pluginResult);
				}
			});
			handled = true;
		} else {
			clientLogger.logWarning("Unrecognized action: " + action);
			handled = false;
		}
		return handled;
	}

	/**
	 * Only request code 0 is acted on; other codes are ignored.
	 */
	@Override
	public void onRequestPermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) throws JSONException {
		switch (requestCode) {
		/*
		 * Request code 0 is the permission request made by the file key manager.
		 */
		case 0:
			FileKeyManager.userPermissionResult();
			break;
		}
	}

	/**
	 * Starts the local proxy once when SAPKapselHandleHttpRequests is true, then pushes the status
	 * to JavaScript and reloads the mime-type workaround flag. It needs initialize to have run,
	 * because it uses the static activity, instance and logger.
	 */
	public static void startInterceptingIfNeeded() {

		// The caller is found from a fresh exception's stack trace: element 0 is this method and
		// element 1 is its caller. A caller class whose name contains MAFLogonCoreCDVPlugin turns
		// on the 404 error page.
		if (!_allowErrorPageOn404) {
			// allow the error page on 404 when called from the Logon plugin
			AuthProxyException ape = new AuthProxyException(0, "placeholder");
			StackTraceElement[] stack = ape.getStackTrace();
			String callerClassName = null;
			if (stack.length >= 1 && stack[1] != null) {
				callerClassName = stack[1].getClassName();
			}

			if (callerClassName != null && callerClassName.contains("MAFLogonCoreCDVPlugin")) {
				_allowErrorPageOn404 = true;
			}
		}

		// check the config preferences
		ConfigXmlParser configXmlParser = new ConfigXmlParser();
		// config.xml is parsed again on every call, so the redirect preference reflects the file
		// as packaged, not any runtime change.
		configXmlParser.parse(AuthProxy.getCordovaActivity());
		CordovaPreferences configPreferences = configXmlParser.getPreferences();
		boolean configRedirectRequests = configPreferences.getBoolean("SAPKapselHandleHttpRequests", false);
		clientLogger.logDebug("configRedirectRequests: " + configRedirectRequests);
		// The redirecting flag prevents a second redirector and listener from being created when
		// the method is called again.
		if (configRedirectRequests && !_isRedirectingRequests) {
			_isRedirectingRequests = true;
			_requestRedirector = new RequestRedirector();
			// The socket listener runs on the Cordova thread pool; the proxy port it exposes is
			// what setWebViewProxy uses below.
			_requestRedirector.setupSocketChannelListener(AuthProxy.getAnInstance().cordova.getThreadPool());

			// set the proxy on the UI thread
			getCordovaInterface().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (Common.crosswalkInUse(AuthProxy.getWebView())) {
						// with Crosswalk, create a plain WebView first
						new WebView(AuthProxy.getAnInstance().cordova.getActivity());
					}
					// we need to call this for the correct webview
					RequestRedirector.setWebViewProxy(AuthProxy.getAnInstance().webView, "127.0.0.1",
							RequestRedirector.getInterceptorProxyPort());
				}
			});
		}
		notifyJavascriptRedirectingStatus();

		// Read after the proxy setup and even when redirecting stays off; it defaults to true.
		_useMimeTypeWorkaround = configPreferences.getBoolean("SAPKapselUseMimetypeWorkaround".toLowerCase(Locale.getDefault()), true);
	}

	/**
	 * Does nothing if no redirector was ever created; otherwise it stops the proxy on the web
	 * view, clears the flag and tells JavaScript.
	 */
	void stopIntercepting() {
		if (_requestRedirector != null) {
			_requestRedirector.stop(webView);

			_isRedirectingRequests = false;

			// tell javascript that we are no longer redirecting
			notifyJavascriptRedirectingStatus();
		}
	}

	/**
	 * Tells the javascript side whether requests are being redirected.
	 * 
	 */
	private static void notifyJavascriptRedirectingStatus() {

		// this has to be done on the UI thread
		getCordovaInterface().getActivity().runOnUiThread(new Runnable() {
			// _isRedirectingRequests is read when the runnable executes on the UI thread, not when
			// it was posted, so JavaScript gets the latest value; for example it sends
			// "sap.AuthProxy._isRedirectingRequestsAndroid = true;". Nothing is sent when no web
			// view has been stored.
			public void run() {

				String javascript = "sap.AuthProxy._isRedirectingRequestsAndroid = " + _isRedirectingRequests + ";";
				if (_webView != null) {
					_webView.sendJavascript(javascript);
				}
			}
		});
	}

	/**
	 * Builds the error payload, such as {"errorCode":-2,"description":"...","nativeErrorCode":N}.
	 * nativeErrorCode is left out when null, and null is returned if the JSON object cannot be
	 * built.
	 */
	static JSONObject createErrorObject(int errorCode, String description, Integer nativeErrorCode) {

		JSONObject error = null;

		try {
			error = new JSONObject();
			error.put("errorCode", errorCode);
			error.put("description", description);
			if (nativeErrorCode != null) {
				error.put("nativeErrorCode", nativeErrorCode);
			}
		} catch (JSONException e) {
			error = null;
		}

		return error;
	}

	/**
	 * Reads the positional arguments method, url, headers, body, user, password, timeout and cert
	 * source from indices 0 to 7, where a JSON null means not set. A value of the wrong type
	 * raises AuthProxyException -2 naming the parameter. A URL the Cordova whitelist rejects
	 * raises -121 before any network call, and the HttpsConnection response object is sent as the
	 * success result.
	 */
	private void sendRequest(JSONArray args, CallbackContext callbackContext) throws AuthProxyException {

		RequestInfo requestInfo = new RequestInfo();

		try {
			requestInfo.setMethod(args.isNull(0) ? null : args.getString(0));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 1 (method):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "method"), jse);
		}

		try {
			requestInfo.setUrl(args.isNull(1) ? null : args.getString(1));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 2 (url):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "url"), jse);
		}

		try {
			requestInfo.setHeaders(args.isNull(2) ? null : args.getJSONObject(2));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 3 header):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "header"), jse);
		}

		try {
			requestInfo.setRequestBody(args.isNull(3) ? null : args.getString(3));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 4 (requestBody):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "requestBody"),
							jse);
		}

		try {
			requestInfo.setUserName(args.isNull(4) ? null : args.getString(4));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 5 (userId):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.",
							"userId for basic authentication"), jse);
		}

		try {
			requestInfo.setPassword(args.isNull(5) ? null : args.getString(5));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 6 (password):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.",
							"password for basic authentication"), jse);
		}

		try {
			// A null timeout becomes 60; a non-numeric value fails with -2.
			requestInfo.setTimeout(args.isNull(6) ? 60 : args.getInt(6));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 7 (timeout):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "timeout"), jse);
		}

		try {
			// CertSource.create receives null when index 7 is JSON null.
			CertSource certSource = CertSource.create(args.isNull(7) ? null : args.getJSONObject(7));
			requestInfo.setCertSource(certSource);
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 8 (certSource):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "certSource"), jse);
		}
		// If cordova was configured to only allow access to certain whitelisted urls, then enforce it.
		if (!webView.getPluginManager().shouldAllowRequest(requestInfo.getUrl())) {
			clientLogger.logError("The url (" + requestInfo.getUrl() + ") is not on the cordova whitelist.");
			throw new AuthProxyException(-121, String.format("ERROR whitelist rejection: url='%s'", requestInfo.getUrl()));
		}
		JSONObject res = HttpsConnection.sendRequest(requestInfo);
		callbackContext.success(res);
	}

	/**
	 * Variant of sendRequest with no user or password arguments: timeout is at index 4 and an auth
	 * configuration object is at index 5. optJSONObject passes null when index 5 is missing or not
	 * an object. The cert source, challenge handling and redirect following are all taken from
	 * that configuration.
	 */
	private void sendRequest2(JSONArray args, CallbackContext callbackContext) throws AuthProxyException {

		RequestInfo requestInfo = new RequestInfo();

		try {
			requestInfo.setMethod(args.isNull(0) ? null : args.getString(0));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 1 (method):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "method"), jse);
		}

		try {
			requestInfo.setUrl(args.isNull(1) ? null : args.getString(1));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 2 (url):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "url"), jse);
		}

		try {
			requestInfo.setHeaders(args.isNull(2) ? null : args.getJSONObject(2));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 3 header):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "header"), jse);
		}

		try {
			requestInfo.setRequestBody(args.isNull(3) ? null : args.getString(3));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 4 (requestBody):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "requestBody"),
							jse);
		}

		try {
			// A null timeout becomes 60, as in sendRequest.
			requestInfo.setTimeout(args.isNull(4) ? 60 : args.getInt(4));
		} catch (JSONException jse) {
			clientLogger.logError("JSON exception on argument 7 (timeout):\n" + jse.toString());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "timeout"), jse);
		}

		AuthConfiguration authConfig = new AuthConfiguration(args.optJSONObject(5));
		requestInfo.setAuthConfiguration(authConfig);
		requestInfo.setCertSource(authConfig.getCertSource());
		requestInfo.setHandleChallenges(authConfig.getHandleChallenges());
		requestInfo.setFollowRedirects(authConfig.getFollowRedirects());

		// If cordova was configured to only allow access to certain whitelisted urls, then enforce it.
		if (!webView.getPluginManager().shouldAllowRequest(requestInfo.getUrl())) {
			clientLogger.logError("The url (" + requestInfo.getUrl() + ") is not on the cordova whitelist.");
			throw new AuthProxyException(-121, String.format("ERROR whitelist rejection: url='%s'", requestInfo.getUrl()));
		}
		JSONObject res = HttpsConnection.sendRequest(requestInfo);
		callbackContext.success(res);
	}

	static Activity getCordovaActivity() {
		return _cordovaActivity;
	}

	static CordovaInterface getCordovaInterface() {
		return _cordovaInterface;
	}

	public static boolean isRedirectingRequests() {
		return _isRedirectingRequests;
	}

	/**
	 * The activity reference is refreshed on resume so static helpers use the current activity;
	 * below API 21 cookie syncing resumes.
	 */
	@Override
	public void onResume(boolean multitasking) {
		_cordovaActivity = cordova.getActivity();
		if (android.os.Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().startSync();
		}
	}

	@Override
	public void onPause(boolean multitasking) {
		// Below API 21 cookie syncing is paused while the app is in the background.
		if (android.os.Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().stopSync();
		}
	}

	/**
	 * Returns the last instance that ran initialize, or null before that.
	 */
	static AuthProxy getAnInstance() {
		return _instance;
	}

	/**
	 * @return True if we should be using the mime type workaround.
	 */
	static boolean isUsingMimeTypeWorkaround() {
		return _useMimeTypeWorkaround;
	}

	/**
	 * Attempts to get the SMP application connection ID from key store.
	 * 
	 * @return the SMP application connection ID. null represents inability to retrieve the value.
	 */

	static String getAppCID() {
		String result = null;
		if (_appCID != null) {
			result = _appCID;
		}
		else if ((_appCID == null) || (!_appCID.isEmpty())) {
			try {
				Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
				Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
				Method getSecureStoreObject = logonCoreClass.getMethod("getSecureStoreObject", new Class[] { String.class });
				Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
				if (mafLogonCoreCDVPlugin != null) {
					_appCID = (String) getSecureStoreObject.invoke(mafLogonCoreCDVPlugin, new Object[] { "VK_CONNECTION_ID" });
					if (_appCID == null) {
						Method isPasscodeManager = logonCoreClass.getMethod("isPasscodeManager");
						boolean logonIsPasscodeManager = (Boolean) isPasscodeManager.invoke(mafLogonCoreCDVPlugin);
						if (logonIsPasscodeManager) {
							_appCID = "";
						}
					}
				}
			} catch (ClassNotFoundException e) {
				_appCID = "";
				clientLogger.logDebug("ClassNotFoundException while trying to get connection ID from Logon's datavault.");
			} catch (IllegalArgumentException e) {
				clientLogger.logWarning("IllegalArgumentException while trying to get connection ID from Logon's datavault: " + e.getLocalizedMessage());
			} catch (IllegalAccessException e) {
				clientLogger.logWarning("IllegalAccessException while trying to get connection ID from Logon's datavault: " + e.getLocalizedMessage());
			} catch (InvocationTargetException e) {
				clientLogger.logWarning("InvocationTargetException while trying to get connection ID from Logon's datavault: " + e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				clientLogger.logWarning("NoSuchMethodException while trying to get connection ID from Logon's datavault: " + e.getLocalizedMessage());
			}
			result = _appCID;
		}
		return result;
	}

	/**
	 * Message received from cordova.
	 * 
	 */
	@Override
	public Object onMessage(String id, Object data) {

		Object result = super.onMessage(id, data);

		if ("onPageStarted".equals(id)) {

			// Safe to call on every page start because the cookie manager is only created once.
			setupCookieManager();
			if (!_sessionCookiesCleared) {
				if (data != null && data instanceof String) {
					String pageThatFinished = (String) data;
					if (pageThatFinished != null) {
						// Clear the Crosswalk session cookies once, when a local file page starts loading.
						if (pageThatFinished.startsWith("file:///")) {
							ICordovaCookieManager cookieManager = webView.getCookieManager();
							if (cookieManager != null && cookieManager.getClass().getName().equals("org.crosswalk.engine.XWalkCordovaCookieManager")) {
								try {
									Field xwalkCookieManagerField = cookieManager.getClass().getDeclaredField("cookieManager");
									xwalkCookieManagerField.setAccessible(true);
									Object xwalkCookieManager = xwalkCookieManagerField.get(cookieManager);
									Method clearSessionCookieMethod = xwalkCookieManager.getClass().getDeclaredMethod("removeSessionCookie");
									clearSessionCookieMethod.invoke(xwalkCookieManager);
									_sessionCookiesCleared = true;
									clientLogger.logDebug("Cleared Crosswalk session cookies.");
								} catch (NoSuchFieldException e) {
									clientLogger
													.logError("NoSuchFieldException while attempting to remove session cookies from the Crosswalk cookie store: "
																	+ e.getLocalizedMessage());
									logStackTrace(clientLogger, e);
								} catch (IllegalAccessException e) {
									clientLogger
													.logError("IllegalAccessException while attempting to remove session cookies from the Crosswalk cookie store: "
																	+ e.getLocalizedMessage());
									logStackTrace(clientLogger, e);
								} catch (IllegalArgumentException e) {
									clientLogger
													.logError("IllegalArgumentException while attempting to remove session cookies from the Crosswalk cookie store: "
																	+ e.getLocalizedMessage());
									logStackTrace(clientLogger, e);
								} catch (NoSuchMethodException e) {
									clientLogger
													.logError("NoSuchMethodException while attempting to remove session cookies from the Crosswalk cookie store: "
																	+ e.getLocalizedMessage());
									logStackTrace(clientLogger, e);
								} catch (InvocationTargetException e) {
									clientLogger.logError("InvocationTargetException while attempting to remove session cookies from the Crosswalk cookie store: "
													+ e.getLocalizedMessage());
									logStackTrace(clientLogger, e);
								}
							}
						}
					}
				}
			}
		}

		if ("onPageFinished".equals(id)) {
			// The flag is set and notifyAll called under _lock so that any thread waiting on _lock
			// wakes and sees it.
			synchronized (_lock) {
				_pageHasFinished = true;
				_lock.notifyAll();
			}
		} else if (id.equals("smp-reset-data")) {
			// A reset clears the persisted domain paths, the WebKit, java.net and Cordova cookie
			// stores, the cached connection ID and the client certificate choices, then increments
			// the reset count.
			clientLogger.logDebug("reset data message received.");
			HttpsConnection.clearPersistedTrackedDomainPaths();
			android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();
			if (webkitCookieManager != null) {
				webkitCookieManager.removeAllCookie();
			}
			java.net.CookieManager javaCookieManager = (java.net.CookieManager) java.net.CookieManager.getDefault();
			if (javaCookieManager != null) {
				CookieStore javaCookieStore = javaCookieManager.getCookieStore();
				if (javaCookieStore != null) {
					javaCookieStore.removeAll();
				}
			}
			this.webView.getCookieManager().clearCookies();
			_appCID = null;
			clearClientCertPreferences(null);

			_logonResetCount++;
		}

		return result;
	}

	/**
	 * Installs the AuthProxy cookie manager as the default cookie handler, if not done yet.
	 */
	private void setupCookieManager() {
		if (this.cookieManager == null) {
			// Create our cookies wrapper for CookieManager
			this.cookieManager = new AuthProxyCookieManager(webView.getCookieManager());

			// Set default Handler so connections use ours
			SAPCookieManager.getInstance().setForceOverride(false);
			java.net.CookieHandler.setDefault(this.cookieManager);
		}
	}

	/**
	 * Adds the https host url to the set.
	 * 
	 * @param url the url whose host is added
	 */
	private void addHttpsConversionHostUrl(final String url) {

		Uri uri = Uri.parse(url);
		if (uri.getHost() != null) {
			clientLogger.logDebug("adding https conversion host: " + uri.getHost());
			httpsConversionHostUrls.add(uri.getHost().toLowerCase(Locale.getDefault()));
		}
	}

	/**
	 * Lowercases the URL's host before the lookup so it matches entries stored by
	 * addHttpsConversionHostUrl.
	 */
	private boolean isHttpsConversionHostUrl(final String url) {
		Uri uri = Uri.parse(url);
		return httpsConversionHostUrls.contains(uri.getHost().toLowerCase(Locale.getDefault()));
	}

	/**
	 * Returns the live set, not a copy; remapUri adds to it directly.
	 */
	static HashSet<String> getHttpsConversionUrls() {
		return httpsConversionHostUrls;
	}

	/* Check to see if logon has anything to provide */
	private void putLogonCookiesIntoWebview(final String urlString) {
		try {
			@SuppressWarnings("unused")
			URL url = new URL(urlString);

			Uri uri = Uri.parse(urlString);
			// Put app connection identifier in the webview store
			if (getAppCID() != null) {
				// The value goes through validateCookieValue, so an ID containing a control
				// character is written as an empty value.
				String cookieStringSMP = "X-SMP-APPCID=" + validateCookieValue(getAppCID()) + "; Path=/; Domain=" + uri.getHost();
				webView.getCookieManager().setCookie(urlString, cookieStringSMP);

				String cookieStringSUP = "X-SUP-APPCID=" + validateCookieValue(getAppCID()) + "; Path=/; Domain=" + uri.getHost();
				webView.getCookieManager().setCookie(urlString, cookieStringSUP);
				// The path is reset to "/" so the java.net cookies apply to the whole host,
				// matching Path=/ on the web view cookies.
				uri = uri.buildUpon().path("/").build();

				// Inject the cookie to the java.net cookie jar
				HttpsConnection.addCookies(new URL(uri.toString()), "X-SMP-APPCID=" + getAppCID());
				HttpsConnection.addCookies(new URL(uri.toString()), "X-SUP-APPCID=" + getAppCID());
			}
		} catch (MalformedURLException e) {
			clientLogger.logError("MalformedURLException while adding Logon cookies to java.net cookie jar: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		}
	}

	/**
	 * Only writes REST as the preferred channel into MAF_PREFERENCE_FILE; the url argument is not
	 * read. commit writes the preference synchronously before returning.
	 */
	private void getSAMLCookiesFromWebview(@SuppressWarnings("unused") URL url) {
		// Set the preferred Logon channel to REST.
		SharedPreferences prefs = this.cordova.getActivity().getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("PREFERENCE_ID_PREFERRED_CHANNEL", "REST");
		edit.commit();
	}

	static CordovaWebView getWebView() {
		return _webView;
	}

	/**
	 * Validate the cookie value for any invalid characters.
	 */
	private String validateCookieValue(String cookieValue) {
		String value = cookieValue;
		for (int i = 0; i < cookieValue.length(); i++) {
			char character = cookieValue.charAt(i);
			int asciiChar = (int) character;
			if ((asciiChar >= 0x0000) && (asciiChar <= 0x001F)) {
				clientLogger.logError("Cookie had invalid character(s).  Setting value to \"\".");
				value = "";
				break;
			}
		}
		return value;
	}

	/**
	 * Reads one key from Logon's secure store through the reflected singleton. It returns null
	 * when the Logon class is absent, the singleton is null, or any reflection step fails. A
	 * missing class is logged only at debug level, while other failures are logged as errors with
	 * their stack trace.
	 */
	static String getValueFromLogon(final String logonDataVaultKey) {
		try {
			Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
			Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
			Method getSecureStoreObject = logonCoreClass.getMethod("getSecureStoreObject", new Class[] { String.class });

			Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
			if (mafLogonCoreCDVPlugin == null)
				return null;
			else
				return (String) getSecureStoreObject.invoke(mafLogonCoreCDVPlugin, new Object[] { logonDataVaultKey });
		} catch (ClassNotFoundException e) {
			clientLogger.logDebug("ClassNotFoundException while trying to get value from Logon's datavault.");
		} catch (IllegalArgumentException e) {
			clientLogger.logError("IllegalArgumentException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (IllegalAccessException e) {
			clientLogger.logError("IllegalAccessException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (InvocationTargetException e) {
			clientLogger.logError("InvocationTargetException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (NoSuchMethodException e) {
			clientLogger.logError("NoSuchMethodException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		}

		return null;
	}

	/**
	 * Writes one key into Logon's secure store by reflection. When the Logon class is absent or
	 * the singleton is null, nothing is written and no error reaches the caller.
	 */
	static void setValueInLogon(final String logonDataVaultKey, final String logonDataVaultValue) {
		try {
			Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
			Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
			Method setSecureStoreObject = logonCoreClass.getMethod("setSecureStoreObject", new Class[] { String.class, String.class });

			Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
			if (mafLogonCoreCDVPlugin == null) {
				clientLogger.logWarning("AuthProxy could not get a non-null instance of MAFLogonCoreCDVPlugin.");
			} else {
				setSecureStoreObject.invoke(mafLogonCoreCDVPlugin, new Object[] { logonDataVaultKey, logonDataVaultValue });
			}
		} catch (ClassNotFoundException e) {
			clientLogger.logDebug("ClassNotFoundException while trying to get value from Logon's datavault.");
		} catch (IllegalArgumentException e) {
			clientLogger.logError("IllegalArgumentException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (IllegalAccessException e) {
			clientLogger.logError("IllegalAccessException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (InvocationTargetException e) {
			clientLogger.logError("InvocationTargetException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (NoSuchMethodException e) {
			clientLogger.logError("NoSuchMethodException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		}
	}

	/**
	 * A null parameter-type array passed to getMethod is treated as an empty one, so this looks up
	 * a no-argument getRegistrationDetails. It returns null on the same failures as
	 * getValueFromLogon.
	 */
	static String[] getRegistrationDetailsFromLogon() {
		try {
			Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
			Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
			Method getRegistrationDetails = logonCoreClass.getMethod("getRegistrationDetails", (Class<?>[]) null);
			Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
			if (mafLogonCoreCDVPlugin == null)
				return null;
			else
				return (String[]) getRegistrationDetails.invoke(mafLogonCoreCDVPlugin, (Object[]) null);
		} catch (ClassNotFoundException e) {
			clientLogger.logDebug("ClassNotFoundException while trying to get value from Logon's datavault.");
		} catch (IllegalArgumentException e) {
			clientLogger.logError("IllegalArgumentException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (IllegalAccessException e) {
			clientLogger.logError("IllegalAccessException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (InvocationTargetException e) {
			clientLogger.logError("InvocationTargetException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		} catch (NoSuchMethodException e) {
			clientLogger.logError("NoSuchMethodException while trying to get value from Logon's datavault: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(clientLogger, e);
		}

		return null;
	}
	
	/**
	 * Attempts to get the SMP application ID from Logon.
	 * 
	 * @return the SMP application ID. null means the operation failed.
	 */
	static String getAppID() {
		String result = null;
		if (_appID != null) {
			result = _appID;
		} else {
			// Fetch the app id once and cache it
			try {
				Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
				Method getAppID = logonCoreClass.getMethod("getAppID", new Class[] {});
				_appID = (String) getAppID.invoke(null, new Object[] {});
				result = _appID;
			} catch (ClassNotFoundException e) {
				clientLogger.logDebug("ClassNotFoundException while trying to get value from Logon's appID.");
			} catch (IllegalArgumentException e) {
				clientLogger.logError("IllegalArgumentException while trying to get value from Logon's appID: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(clientLogger, e);
			} catch (IllegalAccessException e) {
				clientLogger.logError("IllegalAccessException while trying to get value from Logon's appID: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(clientLogger, e);
			} catch (InvocationTargetException e) {
				clientLogger.logError("InvocationTargetException while trying to get value from Logon's appID: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(clientLogger, e);
			} catch (NoSuchMethodException e) {
				clientLogger.logError("NoSuchMethodException while trying to get value from Logon's appID: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(clientLogger, e);
			}
		}
		return result;
	}

	/**
	 * @return An X509KeyManager object from Logon if available (or null).
	 */
	static X509KeyManager getLogonKeyManager() {
		try {
			Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
			Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
			Method getLogonCertificate = logonCoreClass.getMethod("getLogonCertificate", new Class[] { String.class });
			Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
			Object[] parameters = { getAppID() };
			if (mafLogonCoreCDVPlugin != null)
				return (X509KeyManager) getLogonCertificate.invoke(mafLogonCoreCDVPlugin, parameters);
		} catch (ClassNotFoundException e) {
			clientLogger.logError("Attempted to retrieve certificate from logon manager, but required library is missing!");
		} catch (NoSuchMethodException e) {
			clientLogger.logError("Attempted to retrieve certificate from logon manager, but required method is missing!");
		} catch (IllegalArgumentException e) {
			clientLogger.logError("Getting certificate from Logon Manager failed due to IllegalArgumentException: " + e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			clientLogger.logError("Getting certificate from Logon Manager failed due to IllegalAccessException: " + e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			clientLogger.logError("Getting certificate from Logon Manager failed due to InvocationTargetException: " + e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Passes the new password to Logon's setBackendPassword by reflection; failures are logged and
	 * not reported to the caller.
	 */
	static void setBackendPassword(String newPassword) {
		try {
			Class<?> logonCoreClass = Class.forName("com.sap.maf.html5.android.MAFLogonCoreCDVPlugin");
			Method getInstance = logonCoreClass.getMethod("getInstance", new Class[] {});
			Method changeBackendPassword = logonCoreClass.getMethod("setBackendPassword", new Class[] { String.class });
			Object mafLogonCoreCDVPlugin = getInstance.invoke(null, new Object[] {});
			Object[] parameters = { newPassword };
			changeBackendPassword.invoke(mafLogonCoreCDVPlugin, parameters);
		} catch (ClassNotFoundException e) {
			clientLogger.logError("Attempted change backend password in Logon, but required library is missing!");
		} catch (NoSuchMethodException e) {
			clientLogger.logError("Attempted change backend password in Logon, but required method is missing!");
		} catch (IllegalArgumentException e) {
			clientLogger.logError("Attempting to change backend password in Logon failed due to IllegalArgumentException: " + e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			clientLogger.logError("Attempting to change backend password in Logon failed due to IllegalAccessException: " + e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			clientLogger.logError("Attempting to change backend password in Logon failed due to InvocationTargetException: " + e.getLocalizedMessage());
		}
	}

	/**
	 * @return True if aggressive url rewriting is enabled in the config preferences.
	 */
	static boolean getAggressiveUrlRewritingEnabled() {
		return _aggressiveUrlRewriting;
	}

	/**
	 * With Crosswalk, reads the private handler field of the Cordova wrapper and calls its
	 * isFirstAttempt method. Otherwise it uses HttpAuthHandler.useHttpAuthUsernamePassword, which
	 * is true while the server has not yet rejected credentials for this request. Any reflection
	 * failure yields false, so the caller skips stored credentials and shows the dialog.
	 */
	private boolean isFirstHttpAuthRequest(final ICordovaHttpAuthHandler successHandler) {
		boolean firstRequest = false;
		if (Common.crosswalkInUse(webView)) {
			try {
				Field privateHandlerField = successHandler.getClass().getDeclaredField("handler");
				privateHandlerField.setAccessible(true);
				Object handlerObject = privateHandlerField.get(successHandler);
				Method method = handlerObject.getClass().getDeclaredMethod("isFirstAttempt");
				method.setAccessible(true);
				Object firstAttempt = method.invoke(handlerObject);
				if (firstAttempt != null && firstAttempt instanceof Boolean) {
					firstRequest = ((Boolean) firstAttempt).booleanValue();
				}
			} catch (NoSuchFieldException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
			}
		} else {
			try {
				Field privateHandlerField = successHandler.getClass().getDeclaredField("handler");
				privateHandlerField.setAccessible(true);
				HttpAuthHandler httpAuthHander = (HttpAuthHandler) privateHandlerField.get(successHandler);
				firstRequest = httpAuthHander.useHttpAuthUsernamePassword();
			} catch (NoSuchFieldException | IllegalAccessException ex) {
			}
		}
		return firstRequest;
	}

	/**
	 * With Crosswalk the key types are read from the wrapped request by reflection, and a
	 * reflection exception returns null. If the reflective call succeeds but does not yield a
	 * String array, the wrapper's own getKeyTypes is used instead.
	 */
	private String[] getKeyTypes(final ICordovaClientCertRequest request) {
		if (Common.crosswalkInUse(webView)) {
			try {
				Field privateRequestField = request.getClass().getDeclaredField("request");
				privateRequestField.setAccessible(true);
				Object requestObject = privateRequestField.get(request);
				Method method = requestObject.getClass().getDeclaredMethod("getKeyTypes");
				method.setAccessible(true);
				Object keyTypesObject = method.invoke(requestObject);
				if (keyTypesObject != null && keyTypesObject instanceof String[]) {
					return (String[]) keyTypesObject;
				}
			} catch (NoSuchFieldException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
				return null;
			}
		}
		String[] keyTypes = request.getKeyTypes();
		return keyTypes;
	}

	/**
	 * Reads the principals the same way as getKeyTypes: by reflection under Crosswalk, with null
	 * on reflection errors and the wrapper's getPrincipals as the fallback.
	 */
	private Principal[] getPrincipals(final ICordovaClientCertRequest request) {
		if (Common.crosswalkInUse(webView)) {
			try {
				Field privateRequestField = request.getClass().getDeclaredField("request");
				privateRequestField.setAccessible(true);
				Object requestObject = privateRequestField.get(request);
				Method method = requestObject.getClass().getDeclaredMethod("getPrincipals");
				method.setAccessible(true);
				Object principalsObject = method.invoke(requestObject);
				if (principalsObject != null && principalsObject instanceof Principal[]) {
					return (Principal[]) principalsObject;
				}
			} catch (NoSuchFieldException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
				return null;
			}
		}
		Principal[] principals = request.getPrincipals();
		return principals;
	}

	/**
	 * Splits at the first colon only. For example, "server:8080" is checked as name "server" with
	 * port "8080", while "server" is checked by name alone.
	 */
	private boolean isLogonHost(String host) {
		String[] hostPort = host.split(":", 2);
		if (hostPort.length == 1) {
			return isLogonHost(hostPort[0], null);
		} else {
			return isLogonHost(hostPort[0], hostPort[1]);
		}
	}

	/**
	 * The host name must equal Logon's VK_HOST_NAME exactly, with case counting. When a port is
	 * given it must also equal VK_HOST_PORT as a string, so "8080" matches "8080" but a port with
	 * no stored Logon port does not match.
	 */
	private boolean isLogonHost(String hostName, String port) {
		boolean result = false;
		String logonHostName = AuthProxy.getValueFromLogon("VK_HOST_NAME");

		if (logonHostName != null && hostName.equals(logonHostName)) {
			if (port != null) {
				String logonPort = AuthProxy.getValueFromLogon("VK_HOST_PORT");
				result = port.equals(logonPort);
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs on the UI thread. It first drops the cached socket factories and stored aliases, then
	 * the web view's remembered client-certificate choices. onCleared may be null, as it is on
	 * reset.
	 */
	private void clearClientCertPreferences(final Runnable onCleared) {
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SSLContextManager.clearSocketFactories();
				SystemKeyManager.removeAllStoredAliases();
				if (Common.crosswalkInUse(webView)) {
					try {
						View view = webView.getView();
						// Crosswalk's clearClientCertPreferences is looked up on the superclass of
						// the view's class. When the lookup or call fails, onCleared is run
						// directly so the caller still gets a completion.
						Method method = view.getClass().getSuperclass().getDeclaredMethod("clearClientCertPreferences", Runnable.class);
						method.invoke(view, onCleared);
					} catch (InvocationTargetException ex) {
						clientLogger.logError("Crosswalk clearClientCertPreferences is not available.", ex);
						if (onCleared != null) {
							onCleared.run();
						}
					} catch (IllegalAccessException ex) {
						clientLogger.logError("Crosswalk clearClientCertPreferences is not available.", ex);
						if (onCleared != null) {
							onCleared.run();
						}
					} catch (NoSuchMethodException ex) {
						clientLogger.logError("Crosswalk clearClientCertPreferences is not available.", ex);
						if (onCleared != null) {
							onCleared.run();
						}
					}
				} else {
					// From API 21 the platform runs onCleared after clearing; below that nothing
					// is cleared at this level and onCleared runs at once.
					if (Build.VERSION.SDK_INT >= 21) {
						WebView.clearClientCertPreferences(onCleared);
					} else if (onCleared != null) {
						onCleared.run();
					}
				}
			}
		});
	}

	/**
	 * Returns the Logon endpoint user and password as a pair, or null unless both are stored.
	 */
	private String[] getLogonCredentials() {
		String[] result = null;
		String user = AuthProxy.getValueFromLogon("VK_ENDPOINT_USER");
		String password = AuthProxy.getValueFromLogon("VK_ENDPOINT_PASSWORD");
		if ((user != null) && (password != null)) {
			result = new String[] { user, password };
		}
		return result;
	}

	/**
	 * Returning false leaves the challenge to Cordova's default handling. While redirecting, the
	 * challenge is cancelled here. Otherwise the challenge is answered later on the thread pool
	 * and true is returned at once.
	 */
	@Override
	public boolean onReceivedHttpAuthRequest(CordovaWebView view, final ICordovaHttpAuthHandler handler, final String host, final String realm) {
		boolean handled;
		if (!_handleBasicAuthChallenges) {
			handled = false;
		} else if (_isRedirectingRequests) {
			handler.cancel();
			handled = true;
		} else {
			this.cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					boolean canUseLogonCredentials = isLogonHost(host);
					String[] logonCredentials = null;
					if (canUseLogonCredentials) {
						logonCredentials = getLogonCredentials();
					}
					boolean firstHttpAuthRequest = isFirstHttpAuthRequest(handler);
					// On the first attempt, Logon credentials are used for the Logon host;
					// otherwise cached "user:password" credentials for this host and realm are
					// used. The split is at the first colon, so a cached password may contain
					// colons but a user name may not.
					if (firstHttpAuthRequest) {
						if ((canUseLogonCredentials) && (logonCredentials != null)) {
							handler.proceed(logonCredentials[0], logonCredentials[1]);
							return;
						}
						String credentials = HttpsConnection.getCachedBasicAuthCredentials(host, realm);
						if (credentials != null) {
							String[] usernamePassword = credentials.split(":", 2);
							handler.proceed(usernamePassword[0], usernamePassword[1]);
							return;
						}
					}
					// Once stored credentials are exhausted or were rejected, a dialog is shown,
					// prefilled with the Logon user when the host is the Logon host.
					String prepopulatedUser = null;
					if (canUseLogonCredentials) {
						prepopulatedUser = AuthProxy.getValueFromLogon("VK_ENDPOINT_USER");
					}
					String[] basicAuthCredentials = BasicAuthDialogManager.getInstance().getBasicAuthCredentials(host, realm, prepopulatedUser, null);
					// A password the user enters for the Logon user on the Logon host is saved
					// back to Logon. Entering a different user there saves nothing. For other
					// hosts, the pair is cached per host and realm as "user:password". A cancelled
					// dialog, which returns null, cancels the challenge.
					if (basicAuthCredentials != null) {
						if ((canUseLogonCredentials) && (logonCredentials != null)) {
							if ((prepopulatedUser != null) && prepopulatedUser.equals(basicAuthCredentials[0])) {
								setBackendPassword(basicAuthCredentials[1]);
							}
						} else {
							HttpsConnection.cacheBasicAuthCredentials(host, realm, basicAuthCredentials[0] + ":" + basicAuthCredentials[1]);
						}
						handler.proceed(basicAuthCredentials[0], basicAuthCredentials[1]);
					} else {
						handler.cancel();
					}
				}
			});
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Returning false leaves the client-certificate request to Cordova when X.509 handling is
	 * disabled. Otherwise the alias is chosen on the thread pool by a key manager for the
	 * request's host and port, and the request proceeds with that alias's private key and chain,
	 * or is cancelled when no alias is chosen.
	 */
	@Override
	public boolean onReceivedClientCertRequest(CordovaWebView view, final ICordovaClientCertRequest request) {
		boolean handled;
		if (!_handleX509Challenges) {
			handled = false;
		} else {
			this.cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					AllPurposeKeyManager apkm = new AllPurposeKeyManager(cordova.getActivity(),  request.getHost(), request.getPort());
					String alias = apkm.chooseClientAlias(getKeyTypes(request), getPrincipals(request), null);
					if (alias != null) {
						request.proceed(apkm.getPrivateKey(alias), apkm.getCertificateChain(alias));
					} else {
						request.cancel();
					}
				}
			});
			handled = true;
		}
		return handled;
	}

	static boolean getRememberSystemCertificateSelection() {
		return _rememberSystemCertificateSelection;
	}
	
	/**
	 * The count grows by one per smp-reset-data message, so two reads that differ mean a reset
	 * happened between them.
	 */
	static int getLogonResetCount() {
		return _logonResetCount;
	}

	static boolean getAllowErrorPage() {
		return _allowErrorPage;
	}

	/**
	 * Maps an endpoint string to whether its SAML authentication succeeded. It is created in
	 * initialize, and writers and waiters must synchronize on the map itself, as execute does.
	 */
	static HashMap<String, Boolean> _completedSAMLAuthentications;
}
