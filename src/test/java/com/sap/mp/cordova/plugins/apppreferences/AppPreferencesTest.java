/*
 * Checks the AppPreferences Cordova plugin. Values set through the plugin land in the default
 * SharedPreferences and come back through single and bulk get calls. configurePreferencesScreen
 * takes a JSON description of the screen and writes defaults only for keys that have no value yet.
 * showPreferencesScreen starts PrefsActivity for a result; its fragment shows the configured
 * entries, and its back key finishes it with RESULT_OK, which the plugin reports to its callback
 * as OK.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    /**
     * One web app path with a validation function name, and a "Connection" group holding one text
     * and one check-box preference, each with a default.
     */
    private static final String CONFIG = "[{\"webapppath\":\"file:///android_asset/www/index.html\",\"validationfunction\":\"validate\","
            + "\"preferences\":[{\"Connection\":["
            + "{\"type\":\"EditText\",\"title\":\"Server\",\"summary\":\"Host\",\"key\":\"serverHost\",\"defaultvalue\":\"example.test\"},"
            + "{\"type\":\"CheckBox\",\"title\":\"Secure\",\"summary\":\"HTTPS\",\"key\":\"secure\",\"defaultvalue\":true}]}]}]";

    @Test
    public void valuesAreStoredAndReadInTheDefaultPreferences() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        assertEquals("S01 AppPreferences1 skey: theme,  value: dark",
                harness.await(harness.exec("AppPreferences", "setPreferenceValue", "[\"theme\",\"dark\"]")));
        // Values of mixed types in one call: the boolean is stored as a boolean, the number 5 as
        // the string "5", and profile as a string holding JSON.
        harness.await(harness.exec("AppPreferences", "setPreferenceValues", "[{\"offline\":true,\"retries\":5,\"profile\":\"{\\\"a\\\":1}\"}]"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.activity);
        assertTrue(prefs.getBoolean("offline", false));
        assertEquals("5", prefs.getString("retries", null));

        assertEquals("S01 AppPreferences3 sdark", harness.await(harness.exec("AppPreferences", "getPreferenceValue", "[\"theme\"]")));
        assertEquals("S01 AppPreferences4 t", harness.await(harness.exec("AppPreferences", "getPreferenceValue", "[\"offline\"]")));
        // Keys that have no value are left out of the result, and the JSON string stored for
        // profile comes back as a nested object.
        String values = harness.await(harness.exec("AppPreferences", "getPreferenceValues", "[[\"theme\",\"retries\",\"profile\",\"missing\"]]"));
        JSONObject json = new JSONObject(values.split(" ", 3)[2]);
        assertEquals("dark", json.getString("theme"));
        assertEquals("5", json.getString("retries"));
        assertEquals(1, json.getJSONObject("profile").getInt("a"));
        assertFalse(json.has("missing"));
    }

    @Test
    public void configuredScreenWritesDefaultsAndShowsThePreferencesAndReturnsItsResult() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.activity);
        // A value present before configuration must survive it, while secure, which has no value
        // yet, gets its default true.
        prefs.edit().putString("serverHost", "kept.test").apply();
        String configured = harness.await(harness.exec("AppPreferences", "configurePreferencesScreen", CONFIG));
        assertTrue(configured, configured.startsWith("S01 "));
        assertEquals("kept.test", prefs.getString("serverHost", null));
        assertTrue(prefs.getBoolean("secure", false));

        String callbackId = harness.exec("AppPreferences", "showPreferencesScreen", "[]");
        // Idling lets the plugin start PrefsActivity before its intent is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(harness.activity).getNextStartedActivityForResult();
        assertEquals(PrefsActivity.class.getName(), started.intent.getComponent().getClassName());

        // PrefsActivity is built with the intent the plugin started, so it shows the configured
        // screen.
        ActivityController<PrefsActivity> prefsController = Robolectric.buildActivity(PrefsActivity.class, started.intent).setup();
        PrefsActivity prefsActivity = prefsController.get();
        PreferenceFragment fragment = (PreferenceFragment) prefsActivity.getFragmentManager().findFragmentById(android.R.id.content);
        EditTextPreference server = (EditTextPreference) fragment.findPreference("serverHost");
        assertEquals("Server", server.getTitle());
        assertEquals("kept.test", server.getText());
        assertTrue(((CheckBoxPreference) fragment.findPreference("secure")).isChecked());
        // A "Version" entry appears even though the configuration does not list one.
        assertNotNull(fragment.findPreference("Version"));

        prefsActivity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(prefsActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prefsActivity).getResultCode());
        // The activity's result is handed back to the harness activity, which passes it to the
        // plugin so that it can answer the showPreferencesScreen callback.
        shadowOf(harness.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(prefsActivity).getResultIntent());
        assertEquals("S01 " + callbackId + " sOK", harness.await(callbackId));
    }
}
