/*
 * Runs the FioriClient launchpad timer actions through the Cordova harness and checks what they
 * record in the Usage singleton. The Usage singleton is pointed at a local MobilePlatformServer.
 * Each action is executed by name with JSON arguments and awaited. Its answer text reads "status
 * callbackId payload", and the payload starts with a type letter. recordsOf reads the timer
 * records back out of the Usage reports. tearDown destroys Usage and closes the server, so records
 * and the initialized state never carry over into the next test.
 */
package com.sap.mp.cordova.plugins.fioriclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.usage.Usage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FioriClientTest {
    private CordovaHarness harness;
    private MobilePlatformServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        ctx = harness.activity.getApplicationContext();
        server = new MobilePlatformServer();
    }

    @After
    public void tearDown() {
        // Usage is a process-wide singleton. Destroying it here is what lets the next test see
        // "Native not initialized" again before it calls initUsage.
        Usage.getInstance().destroy(ctx);
        server.close();
    }

    /**
     * Blocks until the callback of the executed action has answered, then returns the whole
     * answer, status code and callback id included.
     */
    private String run(String action, String args) throws Exception {
        return harness.await(harness.exec("FioriClient", action, args));
    }

    private void initUsage() throws Exception {
        // The report URL is the server's base URL plus /clientusage. "k" and 7 are passed as they
        // stand.
        Usage.getInstance().init(ctx, new URL(server.url() + "/clientusage"), new HttpConversationManager(ctx), "k", 7);
    }

    /** The info of the Usage records with the key, in order. */
    private JSONArray recordsOf(String key) throws Exception {
        JSONArray found = new JSONArray();
        JSONArray reports = new JSONArray(Usage.getInstance().getReports());
        for (int i = 0; i < reports.length(); i++) {
            Object records = reports.getJSONObject(i).get("records");
            // A report whose "records" value is missing from the array form is skipped by the
            // instanceof check in the loop condition, not by an exception.
            for (int j = 0; records instanceof JSONArray && j < ((JSONArray) records).length(); j++) {
                JSONObject record = ((JSONArray) records).getJSONObject(j);
                if (record.getString("key").equals(key)) {
                    // Every record found under the key must also carry this type, so a stray
                    // record type fails the test inside the helper.
                    assertEquals("com.sap.sdk.kapsel.fioriclient", record.getString("type"));
                    found.put(record.getJSONObject("info"));
                }
            }
        }
        return found;
    }

    @Test
    public void launchpadTimerIsRecordedThroughUsage() throws Exception {
        // The third part of the split is the payload. substring(1) drops its type letter, so "S01
        // id sTimer is started" gives "Timer is started".
        assertEquals("Native not initialized", run("startLaunchpadLoadTimer", "[{\"id\":\"FLP\"}]").split(" ", 3)[2].substring(1));
        initUsage();

        assertEquals("Timer is started", run("startLaunchpadLoadTimer", "[{\"id\":\"FLP\"}]").split(" ", 3)[2].substring(1));
        // For this action the payload is only the letter "t" or "f".
        assertEquals("t", run("isLaunchpadTimerRunning", "[]").split(" ", 3)[2]);
        String stopped = run("stopLaunchpadLoadTimer", "[{\"tileCount\":12,\"infoType\":\"success\"}]");
        assertEquals("S01", stopped.substring(0, 3));
        // This assertion keeps the leading 's' type letter of the payload.
        assertEquals("sTimer is stopped", stopped.split(" ", 3)[2]);
        assertEquals("f", run("isLaunchpadTimerRunning", "[]").split(" ", 3)[2]);

        JSONArray infos = recordsOf("FLP");
        assertEquals(1, infos.length());
        assertEquals("success", infos.getJSONObject(0).getString("result"));
        // The tileCount of 12 comes back as the string "12" under "case".
        assertEquals("12", infos.getJSONObject(0).getString("case"));
    }

    @Test
    public void timerStopsOnTimeoutAndOnPauseAndRefusesBadStops() throws Exception {
        initUsage();
        assertEquals("F09", run("stopLaunchpadLoadTimer", "[{}]").substring(0, 3));

        // With no id given, the record lands under FioriLaunchpadLoad. The 100 ms timeout should
        // stop the timer well inside the 5 s polling limit below.
        run("startLaunchpadLoadTimer", "[{\"timeout\":100}]");
        long end = System.currentTimeMillis() + 5000;
        while (timerRunning() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals("f", run("isLaunchpadTimerRunning", "[]").split(" ", 3)[2]);
        // A timer stopped by its timeout is recorded with the result "fail".
        assertEquals("fail", recordsOf("FioriLaunchpadLoad").getJSONObject(0).getString("result"));

        run("startLaunchpadLoadTimer", "[{}]");
        // The unknown infoType is refused with F09, and the timer is still running afterwards.
        // That is why the activity pause below can stop it and add a second record.
        String undefined = run("stopLaunchpadLoadTimer", "[{\"infoType\":\"half\"}]");
        assertEquals("F09", undefined.substring(0, 3));
        assertEquals("sUndefined info type", undefined.split(" ", 3)[2]);
        harness.controller.pause();
        assertEquals("f", run("isLaunchpadTimerRunning", "[]").split(" ", 3)[2]);
        JSONArray infos = recordsOf("FioriLaunchpadLoad");
        assertEquals(2, infos.length());
        assertEquals("interrupt", infos.getJSONObject(1).getString("result"));
        // The interrupt record carries no "case", since no tileCount was ever given.
        assertEquals(false, infos.getJSONObject(1).has("case"));
    }

    private boolean timerRunning() throws Exception {
        // Matches the answer whose payload is exactly the letter t.
        return run("isLaunchpadTimerRunning", "[]").endsWith(" t");
    }
}
