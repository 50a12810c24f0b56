/*
 * Drives the logon plug-in's actions through a started Cordova activity against the local mobile
 * platform server. Each test registers a new random application id. It also resets the static
 * lifecycle tracker, so the static state of the plug-in and of LogonCore begins again. exec sends
 * the actions as JSON arrays and waits for each answer string, and json parses the object that
 * follows an answer's prefix. The tests cover registration over REST and the gateway, the secure
 * store, timeouts in the background, a restart, deregistration, reset and the companion-app
 * answers. Several of them share registerAndPersist, which leaves a registered application with an
 * open store protected by PASSCODE.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sap.maf.tools.logon.core.LogonCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.UUID;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.MobilePlatformServer;

/** The logon plug-in's jobs, run through the started app against the mobile platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MAFLogonCoreCDVPluginTest {
    private static final String S = "MAFLogonCoreCDVPlugin";
    /**
     * Satisfies the server's default policy of at least 8 characters and includes digits and a
     * symbol; registerAndPersist protects the store with it.
     */
    private static final String PASSCODE = "Secret123!";

    private MobilePlatformServer server;
    private CordovaHarness harness;
    private String appId;

    @Before
    public void setUp() throws Exception {
        server = new MobilePlatformServer();
        server.addUser("alice", "wonderland");
        // The plug-in and LogonCore keep their state in statics: a new application id initializes them anew.
        appId = "app" + UUID.randomUUID().toString().replace("-", "");
        // The application must exist on the server before registration, or the connection request
        // has nothing to register against.
        server.addApplication(appId);
        // The lifecycle tracker of an earlier test's application is forgotten (one tracker per application).
        java.lang.reflect.Field tracker = ForegroundLifecycle.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        // Writing null into the static field lets the activity started next create a new tracker
        // for this test's application.
        tracker.set(null, null);
        harness = CordovaHarness.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Waits up to 20000 ms for the answer of the callback that harness.exec returned.
     */
    private String exec(String action, Object... args) throws Exception {
        return harness.await(harness.exec(S, action, new JSONArray(args).toString()), 20000);
    }

    /**
     * Parses the JSON object after an answer's prefix, starting at its first '{'. An answer
     * without '{' gives indexOf -1, and substring(-1) throws.
     */
    private static JSONObject json(String result) throws Exception {
        return new JSONObject(result.substring(result.indexOf('{')));
    }

    private String context(String user, String password, String communicatorId) throws Exception {
        JSONObject c = new JSONObject().put("serverHost", "127.0.0.1")
                .put("serverPort", server.url().substring(server.url().lastIndexOf(':') + 1))
                .put("https", "false").put("user", user).put("password", password)
                .put("communicatorId", communicatorId).put("registrationServiceVersion", "");
        return c.toString();
    }

    /**
     * Init, then registration over REST. The persist request reuses the policyContext that the
     * registration answer returned, together with PASSCODE. An answer starting with "S" means
     * success and "F" means failure.
     */
    private JSONObject registerAndPersist() throws Exception {
        exec("initWithApplicationId", appId);
        JSONObject registered = json(exec("registerWithContext", context("alice", "wonderland", "REST")));
        JSONObject persist = new JSONObject().put("passcode", PASSCODE)
                .put("policyContext", registered.getJSONObject("context").getJSONObject("policyContext"));
        String persisted = exec("persistRegistration", persist.toString());
        assertTrue(persisted, persisted.startsWith("S"));
        return json(persisted);
    }

    /**
     * The registration version the plug-in settled on, read from the registrationContext of
     * getContext.
     */
    private String serviceVersion() throws Exception {
        return json(exec("getContext")).getJSONObject("context").getJSONObject("registrationContext")
                .getString("serviceVersionForRegistration");
    }

    @Test
    public void initReportsANewApplication() throws Exception {
        // A new application answers init with the number 0; state and context then show no
        // connection id and automatic afaria registration.
        assertEquals("S01 " + S + "1 n0", exec("initWithApplicationId", appId));
        JSONObject state = json(exec("getState"));
        assertEquals(appId, state.getString("applicationId"));
        assertEquals("new", state.getString("status"));
        assertFalse(state.getBoolean("secureStoreOpen"));
        assertEquals("notAvailable", state.getString("stateClientHub"));
        JSONObject context = json(exec("getContext")).getJSONObject("context");
        assertTrue(context.isNull("applicationConnectionId"));
        assertEquals("automatic", context.getString("afariaRegistration"));
    }

    @Test
    public void registersOverRestAndPersistsTheRegistration() throws Exception {
        // addApplication on an existing id returns its settings map, so this lock timeout of 120
        // reaches the policy and the store timeout.
        server.addApplication(appId).put("PasswordPolicyLockTimeout", "120");
        JSONObject result = registerAndPersist();
        assertEquals(1, server.connections.size());
        MobilePlatformServer.Connection connection = server.connections.values().iterator().next();
        assertEquals("alice", connection.user);
        // The connection records the registering user and the device type the plug-in sent.
        assertEquals("Android", connection.properties.get("DeviceType"));

        JSONObject state = result.getJSONObject("state");
        assertEquals("fullRegistered", state.getString("status"));
        assertTrue(state.getBoolean("secureStoreOpen"));
        JSONObject context = json(exec("getContext")).getJSONObject("context");
        assertEquals(connection.properties.get("ApplicationConnectionId"), context.getString("applicationConnectionId"));
        assertEquals(server.url() + "/" + appId, context.getString("applicationEndpointURL"));
        assertEquals("REST", context.getJSONObject("registrationContext").getString("communicatorId"));
        // minLength 8 is the server's default policy, since this test only changes the lock
        // timeout.
        assertEquals(8, context.getJSONObject("policyContext").getInt("minLength"));
        assertEquals(120, context.getJSONObject("policyContext").getInt("lockTimeout"));
        // Numeric answers end in " n" followed by the value, so 120 arrives as " n120";
        // isRegistered answers 1 for true.
        assertTrue(exec("getTimeout").endsWith(" n120"));
        assertTrue(exec("isRegistered", appId).endsWith(" n1"));
    }

    @Test
    public void aWrongPasswordGives401() throws Exception {
        exec("initWithApplicationId", appId);
        // Both channels turn the wrong password into a failure with errorCode "401", and neither
        // creates a connection.
        for (String channel : new String[]{"REST", "GATEWAY"}) {
            String result = exec("registerWithContext", context("alice", "wrong", channel));
            assertTrue(result, result.startsWith("F"));
            assertEquals("401", json(result).getString("errorCode"));
        }
        assertTrue(server.connections.isEmpty());
    }

    @Test
    public void registersOverTheGatewayChannel() throws Exception {
        exec("initWithApplicationId", appId);
        // The gateway client value becomes sap-client=100 on the ping that the registration sends
        // last.
        JSONObject c = new JSONObject(context("alice", "wonderland", "GATEWAY")).put("gatewayClient", "100");
        String result = exec("registerWithContext", c.toString());
        assertTrue(result, result.startsWith("S"));
        MobilePlatformServer.Request ping = server.requests.get(server.requests.size() - 1);
        assertEquals("/sap/bc/ping?sap-client=100", ping.path);
        assertEquals("alice", ping.user);
        // A gateway registration only reaches "registered" and creates no connection, unlike
        // REST's "fullRegistered".
        assertEquals("registered", json(exec("getState")).getString("status"));
        assertTrue(server.connections.isEmpty());
    }

    @Test
    public void thePingChoosesTheChannelWhenNoneIsGiven() throws Exception {
        // With no channel given, a ping answered as SAP NetWeaver makes the plug-in pick GATEWAY;
        // the first request is that ping.
        server.pingServer = "SAP NetWeaver";
        exec("initWithApplicationId", appId);
        String result = exec("registerWithContext", context("alice", "wonderland", ""));
        assertTrue(result, result.startsWith("S"));
        assertEquals("GATEWAY", json(result).getJSONObject("context").getJSONObject("registrationContext")
                .getString("communicatorId"));
        assertEquals("/bc/ping", server.requests.get(0).path);

        // An X-SMP ping answer leads to a REST registration, which creates a connection. A fresh
        // id is needed because the first application is already registered.
        server.pingServer = "X-SMP";
        appId = appId + "b";
        server.addApplication(appId);
        exec("initWithApplicationId", appId);
        result = exec("registerWithContext", context("alice", "wonderland", ""));
        assertTrue(result, result.startsWith("S"));
        assertEquals(1, server.connections.size());
    }

    @Test
    public void locksUnlocksAndChangesTheSecureStore() throws Exception {
        registerAndPersist();
        assertTrue(exec("lockSecureStore").startsWith("S"));
        assertFalse(json(exec("getState")).getBoolean("secureStoreOpen"));

        String wrong = exec("unlockSecureStore", "Wrong1234!");
        assertTrue(wrong, wrong.startsWith("F"));
        // A wrong passcode fails with code 5 in the secure store error domain and returns the
        // passcode policy so the page can show it.
        assertEquals("5", json(wrong).getString("errorCode"));
        assertEquals("MAFSecureStoreManagerErrorDomain", json(wrong).getString("errorDomain"));
        assertTrue(json(wrong).has("passcodePolicy"));
        assertTrue(exec("unlockSecureStore", PASSCODE).startsWith("S"));

        // The server's policy (at least 8 characters) was applied to the store.
        String tooShort = exec("changePasscode", PASSCODE, "Ab1");
        // "Ab1" is 3 characters long, so the policy refuses it with code 8.
        assertEquals("8", json(tooShort).getString("errorCode"));
        assertTrue(exec("changePasscode", PASSCODE, "Other4567?").startsWith("S"));
        assertTrue(exec("lockSecureStore").startsWith("S"));
        // After the change the old passcode no longer unlocks, again with code 5.
        assertEquals("5", json(exec("unlockSecureStore", PASSCODE)).getString("errorCode"));
        assertTrue(exec("unlockSecureStore", "Other4567?").startsWith("S"));

        assertTrue(exec("setSecureStoreObject", "color", "blue").startsWith("S"));
        // String answers end in " s" followed by the value.
        assertTrue(exec("getSecureStoreObject", "color").endsWith(" sblue"));
        assertTrue(exec("setTimeout", 60).startsWith("S"));
        assertTrue(exec("getTimeout").endsWith(" n60"));
    }

    @Test
    public void theStoreLocksAfterTheTimeoutInTheBackground() throws Exception {
        registerAndPersist();
        assertTrue(exec("setTimeout", 60).startsWith("S"));
        // Pausing puts the app in the background. Thirty seconds stay under the 60-second timeout,
        // so the store is still open on resume, while 61 seconds lock it.
        harness.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        harness.controller.resume();
        assertTrue(json(exec("getState")).getBoolean("secureStoreOpen"));

        harness.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        harness.controller.resume();
        assertFalse(json(exec("getState")).getBoolean("secureStoreOpen"));
        assertTrue(exec("unlockSecureStore", PASSCODE).startsWith("S"));
    }

    @Test
    public void appsWithoutRegistrationKeepTheirOwnStore() throws Exception {
        // A secure store id without any registration, derived from appId so it is new for this
        // run.
        String store = appId + "store";
        assertEquals("S01 " + S + "1 n0", exec("initWithSecureStoreId", store));
        // Boolean answers end in " f" or " t".
        assertTrue(exec("hasSecureStore", store).endsWith(" f"));
        JSONObject create = new JSONObject().put("passcode", "Abcdefg1")
                .put("policyContext", new JSONObject().put("minLength", "8").put("lockTimeout", "120"));
        JSONObject created = json(exec("createSecureStore", create.toString()));
        assertTrue(created.getJSONObject("state").getBoolean("secureStoreOpen"));
        assertTrue(exec("hasSecureStore", store).endsWith(" t"));
        assertTrue(exec("lockSecureStore").startsWith("S"));
        // A locked store cannot be deleted (code 4), and a wrong passcode still gives 5; once
        // unlocked, deletion succeeds and the store is gone.
        assertEquals("4", json(exec("deleteSecureStore")).getString("errorCode"));
        assertEquals("5", json(exec("unlockSecureStore", "Abcdefg2")).getString("errorCode"));
        assertTrue(exec("unlockSecureStore", "Abcdefg1").startsWith("S"));
        assertTrue(exec("deleteSecureStore").startsWith("S"));
        assertTrue(exec("hasSecureStore", store).endsWith(" f"));
    }

    @Test
    public void deleteRegistrationRemovesTheConnectionAndTheStore() throws Exception {
        // A server that serves only v2: the registration's settings and version are kept across a restart.
        server.onboardingVersion = null;
        // Only "v2" stays in the server's version list, so the registration ends up with service
        // version V2.
        server.versions.retainAll(java.util.Collections.singleton("v2"));
        registerAndPersist();
        assertEquals("V2", serviceVersion());
        assertTrue(exec("lockSecureStore").startsWith("S"));
        // Takes the activity through pause, stop and destroy before a new one starts.
        harness.controller.pause().stop().destroy();
        harness = CordovaHarness.start(); // a restart: a new activity, the plug-in's statics as a new process has them
        // Clears the plug-in's cached application id and context map by reflection. The values
        // that follow must then be read back from persisted storage.
        for (String name : new String[]{"_appId", "_cachedContextMap"}) {
            java.lang.reflect.Field field = MAFLogonCoreCDVPlugin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        exec("initWithApplicationId", appId);
        assertTrue(exec("unlockSecureStore", PASSCODE).startsWith("S"));
        // V2 after the restart shows the registration version was kept with the persisted
        // registration.
        assertEquals("V2", serviceVersion());
        assertTrue(exec("checkServerPasscodePolicyUpdate").startsWith("S"));
        assertTrue(exec("deleteRegistration").startsWith("S"));
        assertTrue(server.connections.isEmpty());
        // Deregistration deletes the connection through the v2 path, the version stored with the
        // registration.
        MobilePlatformServer.Request delete = server.requests.get(server.requests.size() - 1);
        assertEquals("DELETE", delete.method);
        assertTrue(delete.path, delete.path.startsWith("/odata/applications/v2/"));
        assertTrue(exec("isRegistered", appId).endsWith(" n0"));
        assertEquals("new", json(exec("getState")).getString("status"));
    }

    @Test
    public void cancelRegistrationBeforePersistingDeletesTheConnection() throws Exception {
        exec("initWithApplicationId", appId);
        // A registration that was never persisted has a connection on the server; cancelling
        // deletes it and returns the state to "new".
        assertTrue(exec("registerWithContext", context("alice", "wonderland", "REST")).startsWith("S"));
        assertEquals(1, server.connections.size());
        assertTrue(exec("cancelRegistration").startsWith("S"));
        assertTrue(server.connections.isEmpty());
        assertEquals("new", json(exec("getState")).getString("status"));
    }

    @Test
    public void checkServerPasscodePolicyUpdateRereadsThePolicy() throws Exception {
        registerAndPersist();
        // Raising the server's minimum to 12 characters only reaches the store once
        // checkServerPasscodePolicyUpdate rereads it.
        server.addApplication(appId).put("PasswordPolicyMinLength", "12");
        assertTrue(exec("checkServerPasscodePolicyUpdate").startsWith("S"));
        // The store now asks for 12 characters.
        assertEquals("8", json(exec("changePasscode", PASSCODE, "Short12345!")).getString("errorCode"));
    }

    @Test
    public void userCreationPolicyIsRegisteredAndReset() throws Exception {
        // The profile's port 4711 shows up later in the registration context, which proves the
        // profile was stored.
        JSONObject profile = new JSONObject().put("serverHost", "127.0.0.1").put("serverPort", "4711")
                .put("https", "false");
        assertTrue(exec("setUserCreationPolicy", "manual", "", profile).startsWith("S"));
        // The plug-in keeps the policy in the MAF_PREFERENCE_FILE preferences under
        // PREFERENCE_ID_USERCREATIONPOLICY.
        SharedPreferences prefs = harness.activity.getSharedPreferences("MAF_PREFERENCE_FILE", Context.MODE_PRIVATE);
        assertEquals("manual", prefs.getString("PREFERENCE_ID_USERCREATIONPOLICY", null));
        exec("initWithApplicationId", appId);
        JSONObject context = json(exec("getContext")).getJSONObject("context");
        assertEquals("manual", context.getString("afariaRegistration"));
        assertEquals(4711, context.getJSONObject("registrationContext").getInt("serverPort"));
        assertTrue(exec("isRegistered", appId).endsWith(" n0"));

        // A new id so that this registration starts clean after the manual-policy checks above.
        appId = appId + "r";
        server.addApplication(appId);
        registerAndPersist();
        // After reset LogonCore is neither registered nor has a store, yet the key passed in the
        // argument is in the default shared preferences.
        String reset = exec("reset", "{\"keep\":\"me\"}");
        assertTrue(reset, reset.startsWith("S"));
        assertFalse(LogonCore.getInstance().isRegistered());
        assertFalse(LogonCore.getInstance().isStoreAvailable());
        assertEquals("me", android.preference.PreferenceManager.getDefaultSharedPreferences(harness.activity)
                .getString("keep", null));
    }

    @Test
    public void absentCompanionAppsGiveTheCodesAnswers() throws Exception {
        exec("initWithApplicationId", appId);
        // With no companion apps installed, skipClientHub reports "notAvailable", the SSO passcode
        // is accepted, and afaria credentials mark the afaria state as initialised.
        JSONObject skipped = json(exec("skipClientHub"));
        assertEquals("notAvailable", skipped.getJSONObject("state").getString("stateClientHub"));
        assertTrue(exec("setSSOPasscode", "1234").startsWith("S"));
        JSONObject credentials = new JSONObject().put("afariaUser", "u").put("afariaPassword", "p");
        JSONObject afaria = json(exec("setAfariaCredential", credentials.toString()));
        assertTrue(afaria.getJSONObject("state").getBoolean("isAfariaCredentialsProvided"));
        assertEquals("initializationSuccessful", afaria.getJSONObject("state").getString("stateAfaria"));
    }
}
