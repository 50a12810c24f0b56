/*
 * Runs the usage plugin end to end against the local mobile platform server. It records events and
 * timers through plugin calls, then checks the stored records, re-keying and upload. setUp
 * registers a user and reports a connected Wi-Fi network, and init needs the registered server
 * URL, so setUp must run first. tearDown destroys the plugin before closing the server. Every call
 * is awaited, and its payload is read by splitting the result line on its first two spaces.
 */
package com.sap.mp.cordova.plugins.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.usage.Usage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.EnumSet;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.LogonRegistration;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UsagePluginTest {
    private CordovaHarness harness;
    private MobilePlatformServer server;

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        server = new MobilePlatformServer();
        LogonRegistration.register(harness, server, "alice", "secret1");
        ConnectivityManager cm = (ConnectivityManager) harness.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow answers with a connected Wi-Fi network for anything that queries
        // the ConnectivityManager during the test.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Sending the usage tag's log to the console makes its lines appear in ShadowLog, which
        // the re-keying check reads.
        Supportability.getInstance().getClientLogManager(harness.activity)
                .setLogDestination(EnumSet.of(ClientLogDestination.CONSOLE), "com.sap.smp.usage");
    }

    @After
    public void tearDown() throws Exception {
        run("destroy", "[]");
        server.close();
    }

    /**
     * Runs one plugin action and blocks until its callback result arrives, returning the whole
     * result line.
     */
    private String run(String action, String args) throws Exception {
        return harness.await(harness.exec("UsagePlugin", action, args));
    }

    private static String payload(String result) {
        // A result line holds a status, the callback id and the payload, separated by spaces. The
        // limit of 3 keeps any spaces inside the payload: "S01 7 t" gives "t".
        return result.split(" ", 3)[2];
    }

    private JSONArray records() throws Exception {
        // The first character of the payload is dropped before the rest is parsed as a JSON array
        // of reports.
        JSONArray reports = new JSONArray(payload(run("getReports", "[]")).substring(1));
        // Only the last report is read. With no reports, or a records value that is not an array,
        // an empty array is returned.
        Object records = reports.length() == 0 ? "" : reports.getJSONObject(reports.length() - 1).get("records");
        return records instanceof JSONArray ? (JSONArray) records : new JSONArray();
    }

    @Test
    public void usageRecordsEventsAndTimersAndUploadsThem() throws Exception {
        assertEquals("S01", run("init", "[\"" + server.url() + "/clientusage\",\"k1\",7]").substring(0, 3));
        assertEquals("t", payload(run("isInitialized", "[]")));
        run("log", "[\"open\",{\"i_view\":\"home\",\"i_action\":\"tap\"},\"event\"]");
        String timerId = payload(run("makeTimer", "[\"load\"]")).substring(1);
        run("stopTimer", "[\"" + timerId + "\",{\"i_result\":\"ok\"},\"timer\"]");
        run("timeStart", "[\"sync\"]");
        run("timeEnd", "[\"sync\",{},\"perf\"]");
        // Pausing, stopping and restarting the activity ends the session, which adds the fourth
        // record, keyed User Session.
        harness.controller.pause().stop();
        harness.controller.start().resume();

        JSONArray records = records();
        assertEquals(4, records.length());
        JSONObject open = records.getJSONObject(0);
        assertEquals("open", open.getString("key"));
        // An info key sent as i_action is stored as action, without the i_ prefix.
        assertEquals("tap", open.getJSONObject("info").getString("action"));
        assertEquals("ok", records.getJSONObject(1).getJSONObject("info").getString("result"));
        assertEquals("perf", records.getJSONObject(2).getString("type"));
        assertEquals("User Session", records.getJSONObject(3).getString("key"));

        // Re-keying with the correct old key keeps all four records readable.
        run("changeEncryptionKey", "[\"k1\",\"k2\"]");
        assertEquals(4, records().length());
        // A wrong old key is refused. Only a log line reports it, and the records stay readable
        // under the current key.
        run("changeEncryptionKey", "[\"wrong\",\"k3\"]");
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.sap.smp.usage")) {
            refused |= item.msg.contains("Old encryption key is invalid.");
        }
        assertTrue(refused);
        assertEquals(4, records().length());

        assertEquals("S01", run("uploadReport", "[]").substring(0, 3));
        // Polls for up to ten seconds until the server holds a report and the local store is
        // empty, because the upload finishes after uploadReport has already answered.
        long end = System.currentTimeMillis() + 10000;
        while ((server.usageReports.isEmpty() || records().length() > 0) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(1, server.usageReports.size());
        assertEquals(4, new JSONArray(server.usageReports.get(0)).getJSONObject(0).getJSONArray("records").length());
        assertEquals(0, records().length());
    }
}
