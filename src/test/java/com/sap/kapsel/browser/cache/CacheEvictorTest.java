/*
 * Checks the two ways the cache evictor decides that cached content is stale. The first way
 * compares a local manifest file with the remote manifest JSON. The second compares a local token
 * file with a token downloaded from a server. Every evictor works in the rule's temporary folder,
 * which JUnit creates before and deletes after each test, so no cached files carry over between
 * tests.
 */
package com.sap.kapsel.browser.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tr.valrizo.fiori.server.FrontEndServer;

@RunWith(RobolectricTestRunner.class)
public class CacheEvictorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the local manifest as UTF-8 into a new file in the temporary folder and hands it,
     * with the remote JSON, to appChanged. The index URL only matters as the evictor's constructor
     * argument; no request goes to that host here.
     */
    private CacheEvictor.EvictorResult compare(String local, String remote) throws Exception {
        File manifest = folder.newFile();
        Files.write(manifest.toPath(), local.getBytes(StandardCharsets.UTF_8));
        return new CacheEvictor("https://host:8443/sap/bc/ui5/app/index.html", folder.getRoot())
                .appChanged(manifest, new JSONObject(remote));
    }

    @Test
    public void manifestComparison() throws Exception {
        // Two entries are app files and one lies under the /sap/public/bc/ui5_ui5/resources path.
        // A version bump on an app entry sets only appchanged, while one on the resources entry
        // sets both flags.
        String local = "{\"Component.js\":\"1\",\"view/Main.view.xml\":\"1\",\"/sap/public/bc/ui5_ui5/resources/sap-ui-core.js\":\"1\"}";
        CacheEvictor.EvictorResult same = compare(local, local);
        assertFalse(same.appchanged || same.ui5changed);

        CacheEvictor.EvictorResult changed = compare(local, local.replace("\"Component.js\":\"1\"", "\"Component.js\":\"2\""));
        assertTrue(changed.appchanged);
        assertFalse(changed.ui5changed);

        // Removing an entry counts as an app change, and so does adding one, as the next line
        // shows.
        CacheEvictor.EvictorResult removed = compare(local, "{\"Component.js\":\"1\",\"/sap/public/bc/ui5_ui5/resources/sap-ui-core.js\":\"1\"}");
        assertTrue(removed.appchanged);
        assertTrue(compare(local, local.replace("}", ",\"i18n/i18n.properties\":\"1\"}")).appchanged);

        CacheEvictor.EvictorResult ui5 = compare(local, local.replace("sap-ui-core.js\":\"1\"", "sap-ui-core.js\":\"2\""));
        assertTrue(ui5.appchanged && ui5.ui5changed);
    }

    @Test
    public void ui5TokenComparison() throws Exception {
        try (FrontEndServer server = new FrontEndServer()) {
            // The token URL is served by the local server, and the evictor's own app URL points at
            // the same server.
            String tokenUrl = server.url("/sap/public/bc/ui5_ui5/sap-ui-cachebuster");
            server.put("/sap/public/bc/ui5_ui5/sap-ui-cachebuster", "text/plain", "token-1");
            CacheEvictor evictor = new CacheEvictor(server.url("/app/index.html"), folder.getRoot());
            File local = new File(folder.newFolder(), "sap-ui-cachebuster");

            // no local copy yet: the server's becomes it
            assertFalse(evictor.ui5Changed(local, tokenUrl, null).ui5changed);
            assertArrayEquals("token-1".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(local.toPath()));
            // With the local copy now holding "token-1", asking again against the same token finds
            // no change.
            assertFalse(evictor.ui5Changed(local, tokenUrl, null).ui5changed);

            // Replacing the served token makes the next comparison report a change.
            server.put("/sap/public/bc/ui5_ui5/sap-ui-cachebuster", "text/plain", "token-2");
            assertTrue(evictor.ui5Changed(local, tokenUrl, null).ui5changed);

            try {
                // A path the server does not serve makes ui5Changed throw IOException rather than
                // report a result.
                evictor.ui5Changed(local, server.url("/missing"), null);
                fail();
            } catch (IOException expected) {
                // the failed download leaves no temporary file behind
                assertEquals(0, folder.getRoot().listFiles(f -> f.getName().endsWith(".tmp")).length);
            }
        }
    }
}
