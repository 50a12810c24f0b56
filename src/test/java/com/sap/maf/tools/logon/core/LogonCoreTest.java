/*
 * Runs LogonCore's public registration path against the local mobile platform server. The results
 * come through a listener that writes one line per callback into a queue, and each test reads
 * those lines in order with next. One test checks that registration steps down from v4 through v3
 * to v2 when the server answers 404. The other persists a registration and reinitialises on the
 * same files. It then checks that the store, the connection id and the settings come back, and
 * deregisters using the values read back.
 */
package com.sap.maf.tools.logon.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.maf.tools.logon.core.reg.AppSettings;
import com.sybase.persistence.DataVault.DVPasswordPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tr.valrizo.fiori.server.MobilePlatformServer;

/** LogonCore through its public entry: the registration version fallback and a registration read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class LogonCoreTest {
    private static final String APP = "com.test.logon";

    /**
     * Listener callbacks arrive on other threads; the queue hands their result lines to the test
     * thread in order.
     */
    private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
    private MobilePlatformServer server;
    private Context context;

    private final LogonCoreListener listener = new LogonCoreListener() {
        public void registrationFinished(boolean success, String m, int code, DVPasswordPolicy policy) {
            // The line holds success and the code, with the policy's minimum length appended when
            // a policy came back; for example, "registered true 201 minLength 8".
            results.add("registered " + success + " " + code + (policy == null ? "" : " minLength " + policy.getMinLength()));
        }

        public void backendPasswordChanged(boolean status) {
        }

        public void deregistrationFinished(boolean success) {
            results.add("deregistered " + success);
        }

        public void traceUploaded() {
        }

        public void applicationSettingsUpdated() {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MobilePlatformServer();
        server.addUser("bob", "builder");
        server.addApplication(APP);
        context = RuntimeEnvironment.getApplication();
        // As the plug-in does first: the logon core logs through the supportability library of the application.
        MAFLogonCoreSupportabilitySettings.getInstance().useSupportability(true, context);
        LogonCore.getInstance().init(context, APP);
        // The listener is set after init on the same singleton, so register and deregister results
        // in every test go to this queue.
        LogonCore.getInstance().setLogonCoreListener(listener);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String next() throws InterruptedException {
        // Waits at most 20 seconds. On timeout it returns "timeout" instead of null, so
        // assertEquals reports a readable mismatch.
        String result = results.poll(20, TimeUnit.SECONDS);
        return result == null ? "timeout" : result;
    }

    /**
     * A plain HTTP REST registration for bob. The port is parsed from the server URL, and the
     * credential setters' checked LogonCoreException is rethrown as an AssertionError.
     */
    private LogonCoreContext registration() {
        LogonCoreContext c = new LogonCoreContext();
        c.setHost("127.0.0.1");
        c.setPort(Integer.valueOf(server.url().substring(server.url().lastIndexOf(':') + 1)));
        c.setHttps(false);
        c.setChannel(LogonCore.Channel.REST);
        try {
            c.setBackendUser("bob");
            c.setBackendPassword("builder");
        } catch (LogonCoreException e) {
            throw new AssertionError(e);
        }
        return c;
    }

    @Test
    public void registrationFallsBackToLowerVersionsOn404() throws Exception {
        server.onboardingVersion = null;
        // The server answers only v2 and has no onboarding version, so the v4 and v3 attempts fail
        // with 404 before v2 succeeds.
        server.versions.clear();
        server.versions.add("v2");
        LogonCore.getInstance().register(registration());
        assertEquals("registered true 201 minLength 8", next());
        List<String> posts = new ArrayList<>();
        for (MobilePlatformServer.Request r : server.requests) {
            if (r.method.equals("POST")) posts.add(r.path);
        }
        // Three POSTs trace the fallback: v4, then v3, then v2, each to the application's
        // Connections collection.
        assertEquals(3, posts.size());
        assertTrue(posts.get(0), posts.get(0).startsWith("/odata/applications/v4/" + APP + "/Connections/?"));
        assertTrue(posts.get(1), posts.get(1).startsWith("/odata/applications/v3/"));
        // The v2 request asks to expand FeatureVectorPolicy, which is where the minLength 8 in the
        // result line comes from.
        assertEquals("/odata/applications/v2/" + APP + "/Connections/?$expand=FeatureVectorPolicy", posts.get(2));
        assertEquals(AppSettings.SERVICE_REGISTRATION_VERSION.V2,
                LogonCore.getInstance().getLogonContext().getServiceVersionForRegistration());

        // With no served version left the registration fails with the server's status.
        server.versions.clear();
        LogonCore.getInstance().register(registration());
        // With no version served, the failure reports the server's 404; there is no policy, so
        // nothing is appended.
        assertEquals("registered false 404", next());
    }

    @Test
    public void aPersistedRegistrationIsReadBackAfterARestart() throws Exception {
        LogonCore core = LogonCore.getInstance();
        server.addApplication(APP).put("LastChange", "2019-07-04T15:16:17.250");
        core.register(registration());
        assertEquals("registered true 201 minLength 8", next());
        String lastChange = core.getLogonContext().getConfPropMap().get("LastChange");
        // The LastChange time, 15:16:17.250, is kept as calendar fields, as this minute, second
        // and millisecond show.
        assertTrue(lastChange, lastChange.contains("MINUTE=16,SECOND=17,MILLISECOND=250,"));
        String id = core.getLogonContext().getConnId();
        // The connection id that LogonCore keeps is the key of the server's only connection.
        assertEquals(server.connections.keySet().iterator().next(), id);
        core.createStore("Passcode99", true);
        DVPasswordPolicy policy = new DVPasswordPolicy();
        policy.setMinLength(8);
        policy.setLockTimeout(300);
        // The policy's lock timeout of 300 is what the reloaded context later reports as the vault
        // timeout.
        core.setSecureStorePasswordPolicy(policy);
        core.unlockStore("Passcode99");
        // persistRegistration runs with the store unlocked, after it was created with a passcode.
        core.persistRegistration();

        // A restart: a new context on the same files, the store locked.
        core.lockStore();
        // Reinitialising on the same files must find the registration and a locked store.
        core.init(context, APP);
        assertTrue(core.isRegistered());
        assertTrue(core.isStoreAvailable());
        assertFalse(core.isStoreOpen());
        try {
            core.unlockStore("Passcode98");
            throw new AssertionError("unlocked with a wrong passcode");
        } catch (LogonCoreException e) {
            // A wrong passcode gives error code "5", as a string.
            assertEquals("5", e.getErrorCode());
        }
        core.unlockStore("Passcode99");
        LogonCoreContext c = core.getLogonContext();
        assertEquals(id, c.getConnId());
        assertEquals("127.0.0.1", c.getHost());
        assertEquals(server.url() + "/" + APP, c.getAppEndPointUrl());
        assertEquals("bob", c.getBackendUser());
        assertEquals(300, c.getVaultTimeout());
        assertEquals(LogonCore.Channel.REST, c.getChannel());

        // The connection is deleted with the values read back.
        core.deregister();
        // The deregistration uses the reloaded connection id; it succeeds, the server has no
        // connections left and LogonCore is no longer registered.
        assertEquals("deregistered true", next());
        assertTrue(server.connections.isEmpty());
        assertFalse(core.isRegistered());
    }
}
