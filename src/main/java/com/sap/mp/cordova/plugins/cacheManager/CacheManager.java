package com.sap.mp.cordova.plugins.cacheManager;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sap.kapsel.browser.cache.CacheListener;
import com.sap.kapsel.browser.cache.DynamicCacheManager;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class CacheManager extends SMPBasePlugin implements CacheListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences _sharedPreferences;
	private boolean _lifecycleManagementEnabled = true;
	private boolean _cacheEnabled = true;
	private String _applicationUrl;
	private CallbackContext _currentCallbackContext;
	private com.sap.kapsel.browser.cache.CacheManager _cacheManager;
	static ClientLogger clientLogger = null;
	static String LOGGER_TAG = "SMP_CACHE_MANAGER";

	@Override
	public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
		clientLogger = super.getLogger(LOGGER_TAG);
		_cacheManager = DynamicCacheManager.getInstance();
		_cacheManager.init(cordova.getActivity());
		_cacheManager.setCacheListener(this);

		_sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(cordova.getActivity()
						.getApplicationContext());
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		String applicationUrl;
		applicationUrl = _sharedPreferences.getString("fioriURL", "");
		// An empty stored URL is skipped, so the cache manager keeps no application URL and
		// remapUri bypasses the cache.
		if (applicationUrl.length() > 0) {
			setApplicationUrl(applicationUrl);
		}

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				webView.clearHistory();
			}
		});

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				/*
         * Update the app url if the user has changed the Fiori URL
         */
		if (sharedPreferences == _sharedPreferences
				&& "fioriURL".equals(key)) {
			// An empty string is stored when the key was removed. That empty URL is then also
			// written back and passed to the cache manager.
			setApplicationUrl(sharedPreferences.getString(key, ""));
		}
		/*
		 * Clear the browser cache when the ClearBrowserCache preference is set
		 */
		else if (sharedPreferences == _sharedPreferences
				&& "ClearBrowserCache".equals(key)) {
			Map<String, ?> allPrefs = sharedPreferences.getAll();
			// A removed preference is treated as blank. Any non-blank value other than "false"
			// triggers a clear.
			Object configuredValue = allPrefs.get(key);
			String configuredPreference = configuredValue == null ? "" : configuredValue.toString().trim();

			if (!configuredPreference.isEmpty() && !"false".equalsIgnoreCase(configuredPreference)) {
				clientLogger.logDebug("clearCache called");
				clearCache();
			}
		}
	}

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// Only the most recent callback is kept. Events from evictAll go to whichever call came
		// last, not to a dedicated listener.
		setCurrentCallbackContext(callbackContext);
		if ("clearCache".equals(action)) {
			clientLogger.logDebug("clearCache called");
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					clearCache();
				}
			});
			result = true;
		} else if ("enableSAPUI5LifecycleManagement".equals(action)) {
			clientLogger.logDebug("enableSAPUI5LifecycleManagement called");
			_lifecycleManagementEnabled = true;
			result = true;
		} else if ("setUrl".equals(action)) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						setApplicationUrl(args.getString(0));
					} catch (JSONException e) {
						clientLogger
								.logDebug(
										"Exception getting application URL from args.",
										e);
						logStackTrace(clientLogger, e);
					}
				}
			});
			result = true;
		} else if ("checkForUpdates".equals(action)) {
			clientLogger.logDebug("checkForUpdates called");
			// The call reports success even when no check runs, for example with no URL set or
			// lifecycle management off.
			if (_applicationUrl != null && _applicationUrl.length() > 0) {
				if (_lifecycleManagementEnabled) {
					cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							String loadedURL = webView.getUrl();
							if (loadedURL != null) {
								String[] partialURL = loadedURL.split("\\?");
								loadedURL = partialURL[0];
								partialURL = loadedURL.split("#");
								loadedURL = partialURL[0];
							}
							/*
							 * We only want to attempt the application cache
							 * check if the WebView is pointed at the defined
							 * application URL. This may differ between servers
							 * using http vs https protocols and so we check the
							 * hostname and path and ignore the scheme.
							 */
							if (loadedURL != null
									&& _applicationUrl.split(":")[1]
											.indexOf(loadedURL.split(":")[1]) >= 0) {
								_cacheManager.checkCacheInvalidation();
							}
						}
					});
				}
			}
			result = true;
		} else if ("enableCache".equals(action)) {
			clientLogger.logDebug("enableCache called");
			// Throws JSONException to Cordova if args[0] is missing or not a boolean.
			_cacheEnabled = args.getBoolean(0);
			result = true;
		} else if ("reloadApplication".equals(action)) {
			clientLogger.logDebug("reloadApplication called");
			cordova.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					reloadApplication(true);
				}
			});
			result = true;
		}
		return result;
	}

	private void clearCache() {
		_cacheManager.clearCache();
		webView.clearCache(true);
		clientLogger.logDebug("Browser Cache cleared successfully");
	}

	private void setCurrentCallbackContext(CallbackContext callbackContext) {
		_currentCallbackContext = callbackContext;
	}

	private CallbackContext getCurrentCallbackContext() {
		return _currentCallbackContext;
	}

	private String getApplicationUrl() {
		return _applicationUrl;
	}

	private void setApplicationUrl(String applicationUrl) {
		_applicationUrl = applicationUrl;

		// The listener is dropped around the write so storing the URL does not call
		// onSharedPreferenceChanged, which would call this method again. The write is still
		// applied asynchronously, so the listener is back before it lands.
		_sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		SharedPreferences.Editor spe = _sharedPreferences.edit();
		spe.putString("fioriURL", _applicationUrl);
		spe.apply();
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		clientLogger.logDebug("Setting the application URL to "
				+ _applicationUrl);
		_cacheManager.setApplicationUrl(_applicationUrl);
	}

	@Override
	public void onPause(boolean multitasking) {
		/*
		 * Nothing to do
		 */
	}

	@Override
	public void onResume(boolean multitasking) {
		/*
		 * Nothing to do
		 */
	}

	@Override
	public void onDestroy() {
		/*
		 * Nothing to do
		 */
	}

	@Override
	public void onReset() {
		/*
		 * Nothing to do
		 */
	}

	void sendJSEvent(CallbackContext callbackContext, String eventType) {
		sendJSEvent(callbackContext, eventType, new JSONObject());
	}

	void sendJSEvent(CallbackContext callbackContext, String eventType,
			JSONObject json) {
		try {
			json.put("type", eventType);
			PluginResult result = new PluginResult(PluginResult.Status.OK,
					json);
			// Keep-callback leaves the JS callback open so later events can use the same context.
			result.setKeepCallback(true);
			// A null context drops the event silently.
			if (callbackContext != null) {
				callbackContext.sendPluginResult(result);
			}
		} catch (JSONException e) {
			clientLogger
					.logDebug("Unexpected JSON exception sending JS event.");
		}
	}

	private void reloadApplication(boolean hardReload) {
		// For a hard reload, loading stops before caches, history and cookies are cleared, so the
		// reload starts with no stored state.
		if (hardReload) {
			webView.stopLoading();
			clearCache();
			webView.clearHistory();
			webView.getCookieManager().clearCookies();
		}

		// While no application URL is known, the configured start page is loaded.
		webView.loadUrl(getApplicationUrl() != null ? getApplicationUrl() : Config.getStartUrl());
	}

	@Override
	public void evictAll() {
		/*
		 * We've been notified by the cache that it's no longer valid. We
		 * dispatch a JavaScript message to notify the application that the
		 * cache has been invalidated, and clear the cache.
		 */

		/*
		 * The JavaScript event is dispatched from a background thread, while
		 * the cache is cleared on the UI thread.
		 */
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				sendJSEvent(
						CacheManager.this.getCurrentCallbackContext(),
						"cacheinvalidated");
			}
		});

		cordova.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				clearCache();
			}
		});

	}

	@Override
	public Uri remapUri(Uri uri) {
		Uri remappedUri = super.remapUri(uri);

		String scheme = uri.getScheme();
		boolean tempUri = false;
		// getScheme() returns null for relative URIs, which would throw here.
		if (scheme.startsWith("authproxy")) {
			tempUri = true;
		}

		/*
		 * If we are doing AuthProxy processing and we were given a temp URI,
		 * put back the correct scheme here. We need to do this before we do
		 * cache processing because otherwise we will cache the local file which
		 * will be wrong later.
		 */
		if (authProxyExists() && tempUri) {
			Uri sourceUri;
			if (remappedUri == null) {
				/*
				 * If we weren't remapped at all, start from the given URI.
				 */
				sourceUri = uri;
			} else {
				sourceUri = remappedUri;
			}

			// Removing the "authproxy" prefix leaves the real scheme, for example "authproxyhttps"
			// becomes "https". This happens before the cache lookup so the cache is keyed by the
			// server URL, not the temporary one.
			scheme = sourceUri.getScheme().replaceFirst("authproxy", "")
					.trim();
			uri = sourceUri.buildUpon().scheme(scheme).build();
		}

		// When this branch is taken, the result is whatever super.remapUri returned, which may be
		// null. The authproxy rewrite above is then not returned.
		if (!_cacheEnabled || uri == null || _cacheManager == null
				|| _cacheManager.getApplicationUrl() == null) {
			clientLogger
					.logDebug("Bypassing cache manager because URI or application url was null.");

			if (remappedUri != null) {
				clientLogger.logDebug("Loading from server: "
						+ remappedUri.toString());
			}
		} else {
			clientLogger.logDebug("Checking for cached file.");

			Uri cachedUri = _cacheManager.getCachedFile(uri.toString());
			if (cachedUri != null) {
				clientLogger.logDebug("Loading from cache: " + uri.toString());
				remappedUri = cachedUri;
			} else {
				clientLogger.logDebug("Loading from server: " + uri.toString());
			}
		}

		return remappedUri;
	}
	
	private boolean authProxyExists() {
		CordovaPlugin authProxy = webView.getPluginManager().getPlugin("AuthProxy");
		return authProxy != null;
	}

}
