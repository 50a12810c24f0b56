/*
 * Connects JavaScript actions to the app's default SharedPreferences: execute maps each action
 * name to a reader, a writer, a screen launcher or a configuration checker. All writes go through
 * setPreference, which stores Booleans as booleans and every other value as its string form.
 * configurePreferencesScreen checks the UI description, keeps it in a static field for
 * getPreferencesUIData and seeds missing defaults. showPreferencesScreen saves the callback id in
 * preferences so onActivityResult can answer the same JavaScript callback when the preferences
 * activity returns. sharedPrefs is static and set inside execute, so the helper methods depend on
 * execute having run first.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences extends SMPBasePlugin {

	final static String TAG = "SMP_APPPREFERENCE";

	/**
	 * Static, so it is shared by every plugin instance; it stays null until
	 * configurePreferencesScreen runs.
	 */
	private static JSONArray PREFERENCE_UI_DATA = null; // PREFERENCES UI DATA FROM PLUGIN CONFIGURATION IN THE UI APP

	/**
	 * Reassigned on every execute call and in each branch of onActivityResult, so it always comes
	 * from the current activity.
	 */
	static SharedPreferences sharedPrefs = null;

	static ClientLogger clientLogger = null;

	final static String LOGGER_TAG = "SMP_APPPREFERENCES";

	// Constant used when starting activity for result
	private static final int SHOW_PREFERENCEACTIVITY_INTENT = 5123;

	/**
	 * Custom result codes for the preferences activity: RESULT_PAUSED is handled like a cancel,
	 * and RESULT_CALLBACK carries a "callbackString" extra. Neither collides with
	 * Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
	 */
	final static int RESULT_PAUSED = 2;

	final static int RESULT_CALLBACK = 3;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		clientLogger = super.getLogger(LOGGER_TAG);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
					throws JSONException {
		boolean handled = true;

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
		if (action.equals("getPreferenceValue")) {
			getPreferenceValue(args, callbackContext);
		} else if (action.equals("getPreferenceValues")) {
			getPreferenceValues(args, callbackContext);
		} else if (action.equals("setPreferenceValue")) {
			setPreferenceValue(args, callbackContext);
		} else if (action.equals("setPreferenceValues")) {
			setPreferenceValues(args, callbackContext);
		} else if (action.equals("showPreferencesScreen")) {
			showPreferencesScreen(args, callbackContext);
		} else if (action.equals("configurePreferencesScreen")) {
			configurePreferencesScreen(args, callbackContext);
		} else {
			clientLogger.logDebug("Unrecognized action: " + action);
			// Returning false lets Cordova report the action name as unknown to JavaScript.
			handled = false;
		}

		return handled;
	}

	private void getPreferenceValue(JSONArray args, CallbackContext callbackContext) {
		try {
			clientLogger.logDebug("getPreferenceValue() called");

			String prefKey = args.getString(0);

			// A missing key still gets an OK reply, but with no payload.
			if (sharedPrefs.contains(prefKey)) {
				Map<String, ?> prefsMap = sharedPrefs.getAll();

				Object value = prefsMap.get(prefKey);

				// Only booleans keep their type; any other stored value is sent as its string
				// form, so a stored int 5 arrives as "5".
				if (value instanceof Boolean) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (boolean) value));
				} else {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value.toString()));
				}
			} else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
			}
		} catch (JSONException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext
							.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
		}
	}

	private void getPreferenceValues(JSONArray args, CallbackContext callbackContext) {
		try {
			clientLogger.logDebug("getPreferenceValue() called");

			JSONArray prefKeys = args.getJSONArray(0);

			JSONObject result = new JSONObject();

			for (int j = 0; j < prefKeys.length(); j++) {

				String prefKey = prefKeys.getString(j);

				// Missing keys are left out of the result object. A string starting with "{" is
				// parsed as a JSON object, so "{\"a\":1}" comes back nested. If it fails to parse,
				// the JSONException fails the whole call.
				if (sharedPrefs.contains(prefKey)) {
					Map<String, ?> prefsMap = sharedPrefs.getAll();

					Object value = prefsMap.get(prefKey);

					if (value instanceof String) {
						if (((String) value).startsWith("{")) {
							JSONObject jObj = new JSONObject((String) value);
							result.put(prefKey, jObj);
						} else {
							result.put(prefKey, (String) value);
						}
					} else {
						result.put(prefKey, value);
					}
				}
			}

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
		} catch (JSONException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext
							.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
		}
	}

	private void setPreferenceValue(JSONArray args, CallbackContext callbackContext) {
		try {
			String key = args.getString(0);
			// The value may be any JSON type. setPreference stores non-booleans with
			// String.valueOf, so the number 3 is saved as "3".
			Object value = args.get(1);

			setPreference(key, value);

			// The reply echoes the key and value as text, not as a JSON object.
			String keyValue = "key: " + key + ",  value: " + value;
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, keyValue));
		} catch (JSONException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext
							.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
		}
	}

	private void setPreferenceValues(JSONArray args, CallbackContext callbackContext) {

		try {
			JSONObject dic = args.getJSONObject(0);

			// Each key is written through its own setPreference call, each with a separate apply.
			Iterator<String> keysIterator = dic.keys();

			while (keysIterator.hasNext()) {
				String key = keysIterator.next();

				Object value = dic.get(key);

				setPreference(key, value);
			}

			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
		} catch (JSONException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext
							.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
		}

	}

	private void setPreference(String key, Object value) {

		SharedPreferences.Editor editor = sharedPrefs.edit();

		// Booleans are stored as booleans, everything else as strings
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a later read in this process sees the new value.
		editor.apply();

		clientLogger.logDebug("Set: key: " + key + ",  value: " + value);
	}

	private void showPreferencesScreen(JSONArray args, CallbackContext callbackContext) {
		try {
			clientLogger.logDebug("showPreferencesScreen() called");

			// The activity class is loaded by name. If it is absent, the ClassNotFoundException is
			// sent back as an error result.
			String className = "com.sap.mp.cordova.plugins.apppreferences.PrefsActivity";
			@SuppressWarnings("unchecked") Class<PreferenceActivity> activityClass =
							(Class<PreferenceActivity>) Class.forName(className);

			Intent myIntent = new Intent(cordova.getActivity(), activityClass);
			// REORDER_TO_FRONT brings an existing instance of the activity forward instead of
			// stacking a new one.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// Save callbackID in shared prefs to return it in onActivityResult()
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// The id is kept in preferences rather than a field because onActivityResult reads it
			// back from there to address its reply.
			editor.putString("callbackId", callbackContext.getCallbackId());
			editor.apply();

			// start activity and get the result
			cordova.startActivityForResult(this, myIntent, SHOW_PREFERENCEACTIVITY_INTENT);
		} catch (ClassNotFoundException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext
							.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Check which request we're responding to
		if (requestCode == SHOW_PREFERENCEACTIVITY_INTENT) {

			// Both cancel and RESULT_PAUSED are reported as errors, using the activity's
			// "errorInfo" extra as the message.
			if (resultCode == Activity.RESULT_CANCELED || resultCode == RESULT_PAUSED) {
				// an error has occurred
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());

				String errorentry = intent.getStringExtra("errorInfo");

				PluginResult result = new PluginResult(PluginResult.Status.ERROR, errorentry);
				result.setKeepCallback(false); // this is the last message that ever be sent
				// If no callback id was saved, the empty string is used as the id.
				webView.sendPluginResult(result, sharedPrefs.getString("callbackId", ""));

			} else if (resultCode == 1) {

				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());

				// Result code 1 equals Activity.RESULT_FIRST_USER and is reported as success with
				// the text "reset".
				PluginResult result = new PluginResult(PluginResult.Status.OK, "reset");
				result.setKeepCallback(false); // this is the last message that ever be sent
				webView.sendPluginResult(result, sharedPrefs.getString("callbackId", ""));

			} else if (resultCode == RESULT_CALLBACK) {

				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());

				String callbackString = intent.getStringExtra("callbackString");

				PluginResult result = new PluginResult(PluginResult.Status.OK, callbackString);
				result.setKeepCallback(false); // this is the last message that ever be sent
				webView.sendPluginResult(result, sharedPrefs.getString("callbackId", ""));

			} else {

				// Any other code, including RESULT_OK, gets an OK result with no payload, and the
				// code is logged.
				sharedPrefs = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity());
				PluginResult result = new PluginResult(PluginResult.Status.OK);
				result.setKeepCallback(false); // this is the last message that ever be sent
				webView.sendPluginResult(result, sharedPrefs.getString("callbackId", ""));
				clientLogger.logDebug("Pref activity result code: " + resultCode);
			}
		}
	}
	private void configurePreferencesScreen(JSONArray args, CallbackContext callbackContext) {

		PREFERENCE_UI_DATA = args;

		try {
			// These getString calls only check that the fields exist; their values are thrown
			// away.
			JSONObject jsonObject = PREFERENCE_UI_DATA.getJSONObject(0); // JSONObject with 3 tags: webapppath, validationfunction and preferences

			// required fields; a missing one throws a JSONException
			jsonObject.getString("webapppath");

			jsonObject.getString("validationfunction");

			JSONArray preferencesArray = jsonObject.getJSONArray("preferences"); // JSONArray of JSONObjects
																				 // (categories)

			for (int i = 0; i < preferencesArray.length(); i++) {
				JSONObject preferencesObject = preferencesArray.getJSONObject(i); // JSONObject (category)

				Iterator<String> prefKeyIterator = preferencesObject.keys();

				// Each category object is read by its first key only, and that key must name an
				// array of preference items.
				String categoryName = prefKeyIterator.next();

				JSONArray prefCategory = preferencesObject.getJSONArray(categoryName);

				for (int j = 0; j < prefCategory.length(); j++) {
					JSONObject prefItem = prefCategory.getJSONObject(j); // JSONObject (preference item)

					String prefType = prefItem.getString("type");
					// title and summary are required but unused here; a missing one throws before
					// the default is stored.
					prefItem.getString("title");
					prefItem.getString("summary");
					String prefKey = prefItem.getString("key");
					Object prefDefaultValue = prefItem.get("defaultvalue");

					// Defaults are written only for absent keys, so values the user already set
					// survive a reconfiguration. For example, defaultvalue true is stored as a
					// boolean, and 10 is stored as "10".
					if (!sharedPrefs.contains(prefKey)) {
						setPreference(prefKey, prefDefaultValue); // store the key-value pair as a preference
						// (if not yet in the set)
					}

					// The type match ignores case, so "list" also requires the listentries and
					// listvalues arrays.
					if (prefType.equalsIgnoreCase("List")) {
						prefItem.getJSONArray("listentries");

						prefItem.getJSONArray("listvalues");
					}
				}
			}
		} catch (JSONException e) {
			logStackTrace(clientLogger, e);

			clientLogger.logError(e.toString());
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION,
							e.toString()));
		}

		// On success the reply echoes the full args array just stored.
		callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, PREFERENCE_UI_DATA));
	}

	/**
	 * Package-private accessor for the stored UI description; it returns null until
	 * configurePreferencesScreen has run.
	 */
	static JSONArray getPreferencesUIData() {
		return PREFERENCE_UI_DATA;
	}
}
