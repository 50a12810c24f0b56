/*
 * Tests the Usage recorder end to end under Robolectric. Each test starts a MobilePlatformServer
 * with one basic-auth user, fakes the Wi-Fi state, initialises Usage against the server's
 * client-usage URL, and logs events and timers. It then reads the stored records back through
 * getReports() or inspects the upload bodies the server kept. Uploads finish asynchronously, so
 * the tests poll the server or the local store with a ten-second deadline instead of asserting
 * right after uploadReport(). tearDown destroys the Usage state before closing the server.
 */
package com.sap.smp.client.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.UsernamePasswordProvider;
import com.sap.smp.client.httpc.authflows.UsernamePasswordToken;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.Supportability;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URL;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UsageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Usage usage = Usage.getInstance();
    private MobilePlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = new MobilePlatformServer();
        server.addUser("alice", "secret1");
        // Client logging goes to the console under the same tag string that loggedInvalidKey()
        // later looks up in ShadowLog.
        Supportability.getInstance().getClientLogManager(ctx)
                .setLogDestination(EnumSet.of(ClientLogDestination.CONSOLE), "com.sap.smp.usage");
    }

    @After
    public void tearDown() {
        usage.destroy(ctx);
        server.close();
    }

    /**
     * No credentials are sent upfront (null), so the first request is challenged and the provider
     * answers with the user added in setUp. Usage is then pointed at the server's /clientusage URL
     * with the given encryption key and day count, and a user session is opened. Tests call wifi()
     * before this.
     */
    private void init(String key, int days) throws Exception {
        HttpConversationManager manager = new HttpConversationManager(ctx);
        new CommonAuthFlowsConfigurator(ctx).supportBasicAuthUsing(new UsernamePasswordProvider() {
            @Override
            public Object onCredentialsNeededUpfront(ISendEvent event) {
                return null;
            }

            @Override
            public Object onCredentialsNeededForChallenge(IReceiveEvent event) {
                return new UsernamePasswordToken("alice", "secret1");
            }
        }).configure(manager);
        usage.init(ctx, new URL(server.url() + "/clientusage"), manager, key, days);
        usage.startUserSession();
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed state and the state are CONNECTED or both are DISCONNECTED, so the
        // shadowed ConnectivityManager reports Wi-Fi as fully up or fully down.
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /**
     * Builds a single-entry EnumMap for the info argument of log, stopTimer and timeEnd.
     */
    private static Map<Usage.InfoKeys, String> info(Usage.InfoKeys key, String value) {
        Map<Usage.InfoKeys, String> info = new EnumMap<>(Usage.InfoKeys.class);
        info.put(key, value);
        return info;
    }

    /** All records of all reports in getReports(). */
    private JSONArray records() throws Exception {
        JSONArray all = new JSONArray();
        JSONArray reports = new JSONArray(usage.getReports());
        for (int i = 0; i < reports.length(); i++) {
            Object records = reports.getJSONObject(i).get("records");
            // A records value that is not a JSONArray is skipped rather than failing the cast.
            if (records instanceof JSONArray) {
                for (int j = 0; j < ((JSONArray) records).length(); j++) all.put(((JSONArray) records).get(j));
            }
        }
        return all;
    }

    /**
     * Polls every 20 ms for up to ten seconds and then asserts the exact count, so an extra upload
     * fails the test as surely as a missing one.
     */
    private void awaitUploads(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (server.usageReports.size() < count && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(count, server.usageReports.size());
    }

    /**
     * Waits for an exact match on the local store; awaitRecords(0) therefore waits until the
     * post-upload deletion has happened.
     */
    private void awaitRecords(int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (records().length() != count && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(count, records().length());
    }

    @Test
    public void recordsEventsAndTimersAndUploadsThemOnWifiThenDeletesThem() throws Exception {
        wifi(true);
        init("k1", 7);
        // The info value holds quotes to check that they survive the trip into the record JSON
        // unchanged.
        usage.log("open", info(Usage.InfoKeys.i_view, "home \"main\""), "event");
        Timer timer = usage.makeTimer("load");
        // Three records are kept in call order: a logged event, a timer stopped with a result, and
        // a named timeStart/timeEnd pair stored under type perf.
        usage.stopTimer(timer, info(Usage.InfoKeys.i_result, "ok"), null);
        usage.timeStart("sync");
        usage.timeEnd("sync", null, "perf");

        JSONArray records = records();
        assertEquals(3, records.length());
        JSONObject open = records.getJSONObject(0);
        assertEquals("open", open.getString("key"));
        assertEquals("event", open.getString("type"));
        assertEquals("home \"main\"", open.getJSONObject("info").getString("view"));
        assertEquals("timer", records.getJSONObject(1).getString("type"));
        assertEquals("ok", records.getJSONObject(1).getJSONObject("info").getString("result"));
        // stopTimer adds the measured duration to the info alongside the caller's own keys.
        assertTrue(records.getJSONObject(1).getJSONObject("info").has("duration"));
        assertEquals("perf", records.getJSONObject(2).getString("type"));

        usage.uploadReport();
        awaitUploads(1);
        // The server keeps each upload body as a string: a JSON array whose first element is the
        // report with platform info and all three records.
        JSONObject report = new JSONArray(server.usageReports.get(0)).getJSONObject(0);
        assertEquals("usageReport", report.getString("type"));
        assertEquals("Android", report.getJSONObject("info").getString("Platform"));
        assertEquals(3, report.getJSONArray("records").length());
        assertEquals("sync", report.getJSONArray("records").getJSONObject(2).getString("key"));
        // After a successful upload the local records are deleted, but asynchronously, hence the
        // wait.
        awaitRecords(0);
    }

    @Test
    public void offWifiOnlyRecordsOlderThanTheThresholdGo() throws Exception {
        wifi(false);
        init("", 7);
        usage.log("open", null, "event");
        usage.uploadReport();
        awaitUploads(1);
        // Off Wi-Fi, a fresh record is held back. The upload still goes out, but its records field
        // is an empty string and the record stays in the local store.
        assertEquals("", new JSONArray(server.usageReports.get(0)).getJSONObject(0).getString("records"));
        assertEquals(1, records().length());

        // With the threshold at 0, every record counts as old enough, so the next upload carries
        // it and the store then empties.
        usage.setTimeFor3GUpload(0);
        usage.uploadReport();
        awaitUploads(2);
        assertEquals(1, new JSONArray(server.usageReports.get(1)).getJSONObject(0).getJSONArray("records").length());
        awaitRecords(0);
    }

    @Test
    public void failedUploadKeepsRecordsButServerRejectionDropsThem() throws Exception {
        wifi(true);
        init("k1", 7);
        usage.log("open", null, "event");
        // With a 503 the upload fails. The loop waits until the server has seen two requests, the
        // challenge and the authenticated retry, and the short sleep gives Usage time to react
        // before checking that the record was kept.
        server.usageStatus = 503;
        usage.uploadReport();
        long end = System.currentTimeMillis() + 10000;
        while (server.requests.size() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals(1, records().length());

        // A 500 leads to the records being dropped even though the server stored no report.
        server.usageStatus = 500;
        usage.uploadReport();
        awaitRecords(0);
        assertTrue(server.usageReports.isEmpty());
    }

    @Test
    public void changedKeyKeepsRecordsReadableAndAWrongOldKeyIsRefused() throws Exception {
        wifi(false);
        init("k1", 7);
        usage.log("open", null, "event");

        // Re-keying with the correct old key keeps records readable. The chain here also passes
        // through the empty key, and both records remain readable afterwards.
        usage.changeEncryptionKey("k1", "k2");
        assertEquals(1, records().length());
        usage.changeEncryptionKey("k2", "");
        usage.log("second", null, "event");
        usage.changeEncryptionKey("", "k3");
        assertEquals(2, records().length());
        assertFalse(loggedInvalidKey());

        // k1 is no longer the current key, so the change is refused and logged, and both records
        // stay readable.
        usage.changeEncryptionKey("k1", "k4");
        assertTrue(loggedInvalidKey());
        assertEquals(2, records().length());
    }

    /**
     * Scans the log that Robolectric captured under the setUp tag for the refusal message.
     */
    private static boolean loggedInvalidKey() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.sap.smp.usage")) {
            if (item.msg.contains("Old encryption key is invalid.")) return true;
        }
        return false;
    }
}
