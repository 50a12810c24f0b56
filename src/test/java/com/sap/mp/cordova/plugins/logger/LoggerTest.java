/*
 * Tests the Logger plugin's actions through the Cordova harness. The log level is kept in the
 * default shared preferences under "LogLevel". The tests read that preference directly, and also
 * write it to check that the plugin follows changes made from a preference screen. Entries reach
 * the client log on their own thread, so entriesWhen polls getLogEntries until a text appears or
 * disappears. setUp makes sure no entry from an earlier test is left behind.
 */
package com.sap.mp.cordova.plugins.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.LogonRegistration;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private CordovaHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        run("clearLog", "[]");
        // clearLog answers before its thread has wiped the files, which could take the entries logged next: wipe again
        // once that wipe is over (the manager runs one at a time), and wait for this one.
        java.util.concurrent.CountDownLatch wiped = new java.util.concurrent.CountDownLatch(1);
        // wipeClientLogs returns false while another wipe is running, so it is retried every 10 ms
        // until it is accepted. The latch then counts down once that wipe is over.
        while (!com.sap.smp.client.supportability.Supportability.getInstance().getClientLogManager(harness.activity)
                .wipeClientLogs(wiped::countDown)) {
            Thread.sleep(10);
        }
        assertTrue(wiped.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    private String run(String action, String args) throws Exception {
        return harness.await(harness.exec("Logger", action, args));
    }

    private static String payload(String result) {
        // The third field of "status callbackId payload". The payload keeps its leading type
        // letter, for example "sDEBUG".
        return result.split(" ", 3)[2];
    }

    /** The log text once it holds (or no longer holds) the text; client log entries are written on a thread of their own. */
    private String entriesWhen(String text, boolean present) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        String entries;
        // The loop ends when the text's presence matches the wanted state, or when 5 s have
        // passed. It returns the last read either way, so the caller's assertion fails on a
        // timeout instead of this loop.
        while ((entries = payload(run("getLogEntries", "[]"))).contains(text) != present && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return entries;
    }

    @Test
    public void logActionsWriteTheClientLogFilteredByTheStoredLevel() throws Exception {
        assertEquals("S01", run("setLogLevel", "[\"DEBUG\"]").substring(0, 3));
        assertEquals("sDEBUG", payload(run("getLogLevel", "[]")));
        assertEquals("DEBUG", PreferenceManager.getDefaultSharedPreferences(harness.activity).getString("LogLevel", null));
        run("logDebug", "[\"d1\",\"T\"]");
        // logInfo without a tag is written with the SMP_LOGGER tag, as asserted below.
        run("logInfo", "[\"i1\"]");
        run("logWarning", "[\"w1\",\"T\"]");
        run("logError", "[\"e1\",\"T\"]");
        // Waits for the last of the four entries and then checks that the others are present too.
        String entries = entriesWhen("[T] e1", true);
        assertTrue(entries.contains("[T] d1"));
        assertTrue(entries.contains("[SMP_LOGGER] i1"));
        assertTrue(entries.contains("[T] w1"));

        String html = payload(run("getFormattedLog", "[]"));
        // The formatted log is HTML table rows, with the newer error entry placed before the
        // earlier debug entry.
        assertTrue(html.startsWith("s<tr class=\""));
        assertTrue(html.indexOf("[T] e1") < html.indexOf("[T] d1"));

        run("setLogLevel", "[\"WARN\"]");
        assertEquals("sWARN", payload(run("getLogLevel", "[]")));
        run("logInfo", "[\"hidden\",\"T\"]");
        run("logWarning", "[\"w2\",\"T\"]");
        // Waiting for w2, which is logged after "hidden", gives the INFO entry time to have been
        // written if the WARN level had let it through.
        assertFalse(entriesWhen("[T] w2", true).contains("hidden"));

        run("setLogLevel", "[\"LOUD\"]");
        // The unknown level "LOUD" leaves the reported level at WARN while the stored preference
        // reads ERROR.
        assertEquals("sWARN", payload(run("getLogLevel", "[]")));
        assertEquals("ERROR", PreferenceManager.getDefaultSharedPreferences(harness.activity).getString("LogLevel", null));

        assertEquals("S01", run("clearLog", "[]").substring(0, 3));
        assertFalse(entriesWhen("[T] d1", false).contains("[T] d1"));
    }

    @Test
    public void preferenceScreenChangesSetTheLevelAndClearTheLog() throws Exception {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(harness.activity);
        // commit writes synchronously, so the plugin's preference listener has seen the change
        // before getLogLevel runs.
        prefs.edit().putString("LogLevel", "DEBUG").commit();
        assertEquals("sDEBUG", payload(run("getLogLevel", "[]")));
        run("logDebug", "[\"p1\",\"T\"]");
        entriesWhen("[T] p1", true);
        // Setting ClearLog to true through the preferences wipes the log, just as the clearLog
        // action does.
        prefs.edit().putBoolean("ClearLog", true).commit();
        assertFalse(entriesWhen("[T] p1", false).contains("[T] p1"));
        // Clearing the file reports a null key to the listener.
        prefs.edit().clear().commit();
        // The level stays DEBUG after the preferences are cleared, so the null key does not reset
        // it.
        assertEquals("sDEBUG", payload(run("getLogLevel", "[]")));
    }

    @Test
    public void uploadLogPostsTheEntriesToClientLogsWithTheConnectionId() throws Exception {
        try (MobilePlatformServer server = new MobilePlatformServer()) {
            // Registers a user on the local server and returns the application connection id that
            // uploadLog sends along.
            String connectionId = LogonRegistration.register(harness, server, "alice", "secret1");
            run("setLogLevel", "[\"INFO\"]");
            run("logInfo", "[\"up1\",\"T\"]");
            entriesWhen("[T] up1", true);
            // The port is the text after the last colon of the server URL.
            int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
            // The registration context aims uploadLog at the local server over plain HTTP on that
            // port.
            String result = run("uploadLog", "[{\"applicationConnectionId\":" + JSONObject.quote(connectionId) + ",\"registrationContext\":"
                    + "{\"serverHost\":\"127.0.0.1\",\"serverPort\":" + port + ",\"https\":false}}]");
            assertEquals("S01", result.substring(0, 3));
            assertEquals(1, server.clientLogs.size());
            // Each clientLogs element is a pair of the connection id and the uploaded body.
            assertEquals(connectionId, server.clientLogs.get(0)[0]);
            assertTrue(server.clientLogs.get(0)[1].contains("[T] up1"));
        }
    }

    @Test
    public void emailLogSharesTheLogFileThroughTheFileProvider() throws Exception {
        run("setLogLevel", "[\"INFO\"]");
        run("logInfo", "[\"mail1\",\"T\"]");
        entriesWhen("[T] mail1", true);
        Intent send = new Intent(Intent.ACTION_SEND).setType("message/rfc822");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        // Registers one mail app for the message/rfc822 send intent, so that intent has an app
        // that handles it.
        shadowOf(harness.activity.getPackageManager()).addResolveInfoForIntent(send, mail);

        // The action is not awaited here. Its effect is the chooser activity it starts, so the
        // loop idles the main looper until that activity shows up, for up to 5 s.
        harness.exec("Logger", "emailLog", "[\"ops@example.org\",\"Log\",\"see file\"]");
        Intent chooser = null;
        long end = System.currentTimeMillis() + 5000;
        while (chooser == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(harness.activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("ops@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri uri = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is shared as a content URI under the KapselLogger authority, which maps to the
        // logEmails folder of the app's files directory.
        assertEquals("content://tr.valrizo.fiori.KapselLogger/logEmails/emailLog.txt", uri.toString());
        File shared = new File(harness.activity.getFilesDir(), "logEmails/emailLog.txt");
        assertTrue(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8).contains("[T] mail1"));
    }
}
