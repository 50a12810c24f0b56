package com.sap.mp.cordova.plugins.appUpdate;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sap.mp.cordova.plugins.core.ConnectionInfo;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State management of the application
 */
public class AppUpdate extends SMPBasePlugin implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Set to true after an update to trigger a clearHistory at the next onPageFinished message
	private boolean _clearHistory = false;
	/**
	 * Default preferences of the application context, kept so onSharedPreferenceChanged can tell
	 * its own instance from others.
	 */
	private SharedPreferences _sharedPreferences;
	/**
	 * Read from the "appUpdateEnabled" preference; while false, execute handles no action and
	 * onMessage and onPause do nothing.
	 */
	private boolean _enabled = true;

	static String LOGGER_TAG = "SMP_APP_UPDATE";
	static ClientLogger clientLogger = null;

	// haveFirstOnPageStarted is set after first onPageStarted message is handled.
	private boolean _haveFirstOnPageStarted = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		clientLogger = super.getLogger(LOGGER_TAG);

		int wifiDownloadLimit = preferences.getInteger("appUpdateWifiDownloadLimit", 0);

		AppManager.getInstance().setWIFIDownloadLimit(wifiDownloadLimit);

		//Watch for change to appUpdateEnabled preference
		_sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext());
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// A missing preference counts as enabled; later changes arrive through
		// onSharedPreferenceChanged.
		_enabled = _sharedPreferences.getBoolean("appUpdateEnabled", true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Only a change to "appUpdateEnabled" in the default preferences updates the flag; other
		// keys leave it as it is.
		if (sharedPreferences == _sharedPreferences && "appUpdateEnabled".equals(key)) {
			_enabled = _sharedPreferences.getBoolean("appUpdateEnabled", true);
		}
	}

	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		boolean handled = false;

		if (_enabled) {
			if ("update".equals(action)) {
				handled = true;
		
				// A request made while an update is running sends no callback; only the log line
				// records it.
				if (!AppManager.getInstance().isUpdating()) {
					clientLogger.logDebug("AppUpdate: about to check for updates");

					// Runs on the calling thread, so the manager is set up before the background
					// check starts.
					AppManager.getInstance().initialize(cordova, webView);

					cordova.getThreadPool().execute(new Runnable() {
						public void run() {
							try {
								// args[0] must be a JSON object; if it is not, the error is only
								// logged and no callback is sent.
								ConnectionInfo connectionInfo = new ConnectionInfo(args.getJSONObject(0));
		
								AppManager.getInstance().checkForUpdates(connectionInfo, callbackContext);
							} catch (JSONException be){
								clientLogger.logDebug(be.toString());
							}
						}
					});
				} else {
					clientLogger.logDebug("AppUpdate: check for updates already in progress");
				}

				// Return true to say that this plugin is responsible for calling back into JavaScript.
				return true;
			} 
			else if ("reloadApp".equals(action)) {
				handled = true;
				
				clientLogger.logDebug("AppUpdate: reloadApp called");

				//check if there is any pending update first
				if (AppManager.getInstance().hasPendingUpdate()) {
					cordova.getThreadPool().execute(new Runnable() {
						public void run() {
							AppManager.getInstance().installApp();

							AppManager.getInstance().doRedirect();

							callbackContext.success();
						}
					});
				} 
				else if (AppManager.getInstance().shouldResetOnRelaunch()){
					// Here the reset runs on the UI thread, while the "reset" action runs on the
					// calling thread. If neither branch applies, no callback is sent.
					cordova.getActivity().runOnUiThread(new Runnable() { 
						public void run() { 
							// make sure we don't reset inside of an update transaction
							if (AppManager.getInstance().reset()) {
								callbackContext.success();
							} else {
								callbackContext.error("Reset called during update");
							}
						}
					});
				}
			}
			else if ("reset".equals(action)) {
				handled = true;
				
				clientLogger.logDebug("AppUpdate: reset called");
				
				// make sure we don't reset inside of an update transaction
				if (AppManager.getInstance().reset()) {
					callbackContext.success();
				} else {
					callbackContext.error("Reset called during update");
				}
			}
		}

		return handled;
	}

	@Override
	public Object onMessage(String id, Object data) {
		if (_enabled) {
			// Only the first relevant onPageStarted message is handled
			if ("onPageStarted".equals(id) && !_haveFirstOnPageStarted) {

				// A null URL becomes empty, so any stored URL differs from it and causes a
				// redirect.
				String url = (data == null) ? "" : data.toString();

				//ignore first onPageStart for the CannotReachHost.html or CertificateErrorPage.html pages
				if (url.contains("CannotReachHost.html") || url.contains("CertificateErrorPage.html")) {
					return null;
				}

				// Set only after the error pages are filtered out, so they do not use up the one
				// check.
				_haveFirstOnPageStarted = true;

				try {
					// We need to check UI redirects here as well in case an update has taken place
					AppManager.getInstance().initialize(cordova, this.webView);

					JSONObject appInfo = AppManager.getInstance().getAppInfo();
					
					if (appInfo != null) {
						String newURL = appInfo.getString("url");
						// Only redirect when the stored URL differs from the one being loaded
						if ( newURL != null && !newURL.equals(url) ) {
							// Stop loading the old page and load the new one
							this.webView.stopLoading();
							this.webView.loadUrlIntoView(newURL, false);
							// History is cleared when the new page finishes, so back navigation
							// cannot return to the old page.
							_clearHistory = true;
						}
					} else {
						clientLogger.logDebug("Unexpected state - onPageStarted, expected to have appInfo available.");
					}
				} catch (JSONException be){
					clientLogger.logDebug(be.toString());
				}
			} 
			else if ("onPageFinished".equals(id) && _clearHistory) {
				// Reset first so only the first onPageFinished after a redirect clears history.
				_clearHistory = false;
				this.webView.clearHistory();
			}
		}

		return null;
	}

	@Override
	public void onPause(boolean multitasking) {
		if (_enabled) {
			// Each update request and first page start calls initialize again, so uninitializing
			// on pause is undone there.
			AppManager.getInstance().uninitialize();
		}
	}
}
