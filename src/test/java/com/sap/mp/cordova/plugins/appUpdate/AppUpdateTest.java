/*
 * Runs the AppUpdate Cordova plugin against MobilePlatformServer through CordovaHarness. setUp
 * registers a user, an application and a connection, and builds the connection JSON that update
 * receives, naming host, port and credentials. update() calls the plugin and gathers progress
 * events until a payload that is not JSON ends the call; install() publishes a zipped bundle as a
 * revision, expects checking, downloading and updateready events, then reloads the app. The tests
 * check what lands under the files directory (documents/, app.json, download/) for complete and
 * delta updates, for reset, and for an update withdrawn on the server.
 */
package com.sap.mp.cordova.plugins.appUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final String APP = "com.example.app";
    private MobilePlatformServer server;
    private CordovaHarness harness;
    private File files;
    private String connection;

    @Before
    public void start() throws Exception {
        // AppManager is a process-wide singleton: each test starts as a fresh process would.
        for (String name : new String[] {"_initialized", "_isUpdating", "_resetOnRelaunch", "_appInfo"}) {
            Field field = AppManager.class.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields are set back to false and all others to null, through reflection.
            field.set(AppManager.getInstance(), field.getType() == boolean.class ? (Object) false : null);
        }
        server = new MobilePlatformServer();
        server.addUser("u", "p");
        server.addApplication(APP);
        harness = CordovaHarness.start();
        files = harness.activity.getFilesDir();
        // Registers block counts for the files directory with the StatFs shadow, so StatFs queries
        // on it return these sizes.
        ShadowStatFs.registerStats(files, 100000, 100000, 100000);
        // addConnection returns the connection id placed in the JSON; the port is taken from the
        // server's URL.
        connection = "{\"applicationId\":\"" + APP + "\",\"applicationConnectionId\":\"" + server.addConnection(APP, "u") + "\","
                + "\"registrationContext\":{\"serverHost\":\"127.0.0.1\",\"serverPort\":" + URI.create(server.url()).getPort()
                + ",\"https\":false,\"user\":\"u\",\"password\":\"p\"}}";
    }

    @After
    public void stop() {
        server.close();
    }

    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments come in pairs, an entry name followed by its content.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Runs update and returns the event types up to the closing result. */
    private List<String> update() throws Exception {
        String callback = harness.exec("AppUpdate", "update", "[" + connection + "]");
        List<String> events = new ArrayList<>();
        while (true) {
            String result = harness.await(callback);
            // The third space-separated field of the result is its payload; progress events arrive
            // as JSON objects, and any other payload closes the call.
            String payload = result.split(" ", 3)[2];
            if (!payload.startsWith("{")) {
                return events;
            }
            JSONObject event = new JSONObject(payload);
            // The revision is appended when present, so revision 2 ready reads "updateready2".
            events.add(event.getString("type") + (event.has("revision") ? event.getInt("revision") : ""));
        }
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(files, path).toPath()), StandardCharsets.UTF_8);
    }

    private void install(int revision, String type, byte[] zip) throws Exception {
        // The bundle is stored under "<revision>.zip", for example "2.zip", and offered with the
        // given update type.
        server.putBundle(APP, revision + ".zip", zip);
        server.offerUpdate(APP, revision, type, revision + ".zip");
        List<String> events = update();
        assertEquals("checking", events.get(0));
        assertEquals("downloading", events.get(1));
        assertEquals("updateready" + revision, events.get(events.size() - 1));
        String reload = harness.exec("AppUpdate", "reloadApp", "[]");
        assertEquals("S01 " + reload + " sOK", harness.await(reload));
    }

    @Test
    public void updateInstallsAndLoadsTheNewContentAndResetRemovesIt() throws Exception {
        // With nothing offered yet, the check ends in noupdate.
        assertEquals(List.of("checking", "noupdate"), update());

        // Entries under www/ land directly in documents/, and config.xml's content src picks the
        // page recorded as the url in app.json.
        install(2, "complete", zip("www/main.html", "<p>2</p>", "config.xml",
                "<widget xmlns=\"http://www.w3.org/ns/widgets\"><content src=\"main.html\"/></widget>"));
        String installed = "file://" + new File(files, "documents/main.html");
        assertEquals("<p>2</p>", read("documents/main.html"));
        assertEquals(installed, new JSONObject(read("app.json")).getString("url"));
        // The download info file is gone once the update is installed.
        assertFalse(new File(files, "download/__updateInfo.json").exists());
        // the server still offers the installed revision: nothing to do, the installed page stays
        assertEquals(List.of("checking", "noupdate"), update());
        assertEquals("<p>2</p>", read("documents/main.html"));

        // the next start: the first page start goes to the installed content
        CordovaHarness next = CordovaHarness.start();
        // A new harness plays a later app start; posting onPageStarted with its current URL leaves
        // the web view on the installed page.
        next.webView.getPluginManager().postMessage("onPageStarted", next.webView.getUrl());
        assertEquals(installed, next.webView.getUrl());

        String reset = next.exec("AppUpdate", "reset", "[]");
        assertEquals("S01 " + reset + " sOK", next.await(reset));
        // reset empties documents/ and sets the revision in app.json back to 0.
        assertEquals(0, new File(files, "documents").list().length);
        assertEquals(0, new JSONObject(read("app.json")).getInt("revision"));
    }

    @Test
    public void deltaUpdateKeepsUnchangedFilesWhereCompleteReplacesAll() throws Exception {
        install(2, "complete", zip("www/main.html", "<p>2</p>", "www/old.js", "old", "www/lib.js", "lib"));
        // Revision 2 is complete, so every file it lists exists.
        assertTrue(new File(files, "documents/old.js").exists());

        // The delta carries only main.html plus a .smpdelta file that lists deleted paths.
        install(3, "delta", zip("www/main.html", "<p>3</p>", ".smpdelta", "{\"delta\":{\"deleted\":[\"www/old.js\"]}}"));
        assertEquals("<p>3</p>", read("documents/main.html"));
        // lib.js was not in the delta and stays, while old.js, listed as deleted, is removed.
        assertEquals("lib", read("documents/lib.js"));
        assertFalse(new File(files, "documents/old.js").exists());
        assertEquals(3, new JSONObject(read("app.json")).getInt("revision"));

        install(4, "complete", zip("www/main.html", "<p>4</p>"));
        assertEquals("<p>4</p>", read("documents/main.html"));
        // A complete update replaces everything, so lib.js, missing from revision 4, is gone.
        assertFalse(new File(files, "documents/lib.js").exists());
    }

    @Test
    public void updateWithdrawnOnTheServerRevertsToTheBundledApp() throws Exception {
        install(2, "complete", zip("www/index.html", "<p>2</p>"));
        // The server no longer offers any update for the app.
        server.updates.remove(APP);

        // The check then reports revision 0 ready, and the reload clears the installed content the
        // same way reset does.
        assertEquals(List.of("checking", "updateready0"), update());
        String reload = harness.exec("AppUpdate", "reloadApp", "[]");
        assertEquals("S01 " + reload + " sOK", harness.await(reload));
        assertEquals(0, new File(files, "documents").list().length);
        assertEquals(0, new JSONObject(read("app.json")).getInt("revision"));
    }
}
