/*
 * Drives the attachment viewer through the web view's download listener under Robolectric. One
 * test serves a PDF from a local front-end server and registers a fake activity that views PDFs.
 * It then checks that the download is written under the app's attachments folder, opened through a
 * content URI with read permission, and deleted when the app starts again. The other test checks
 * that a type no activity handles raises a dialog and starts nothing.
 */
package com.sap.mp.cordova.plugins.attachmentViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.server.FrontEndServer;

@RunWith(RobolectricTestRunner.class)
public class AttachmentViewerTest {

    /**
     * Reads the listener installed on the harness's web view through its Robolectric shadow; both
     * tests rely on this being the AttachmentViewer.
     */
    private static DownloadListener downloadListener(CordovaHarness harness) {
        return shadowOf((WebView) harness.webView.getView()).getDownloadListener();
    }

    @Test
    public void downloadIsSavedOpenedInAViewerAndDeletedAtTheNextStart() throws Exception {
        try (FrontEndServer server = new FrontEndServer()) {
            server.put("/files/report", "application/pdf", "%PDF-1.4 report");
            CordovaHarness harness = CordovaHarness.start();
            // Without an activity whose filter matches ACTION_VIEW, the default category and the
            // PDF type, the viewer would find no handler and show the No Viewer dialog as in the
            // second test.
            ShadowPackageManager packages = shadowOf(harness.activity.getPackageManager());
            ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
            packages.addActivityIfNotPresent(viewer);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("application/pdf");
            packages.addIntentFilterForActivity(viewer, filter);

            DownloadListener listener = downloadListener(harness);
            assertTrue(listener instanceof AttachmentViewer);
            // The content length 15 is the byte count of the served body "%PDF-1.4 report".
            listener.onDownloadStart(server.url("/files/report"), "agent", "attachment; filename=\"report.pdf\"",
                    "application/pdf", 15);

            Intent view = null;
            // The download runs off the main thread, so the loop alternates draining the main
            // looper, which delivers posted work, with 10 ms sleeps for at most 500 rounds (about
            // five seconds) until an activity start is recorded.
            for (int i = 0; i < 500 && view == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                view = shadowOf(harness.activity).getNextStartedActivity();
                Thread.sleep(10);
            }
            assertNotNull(view);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/pdf", view.getType());
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri content = view.getData();
            assertEquals("content", content.getScheme());
            assertEquals("tr.valrizo.fiori.KapselAttachmentViewer", content.getAuthority());
            // The URI's last segment is the stored file's name, which lets the test find the file
            // directly in the attachments folder under the files directory.
            File saved = new File(new File(harness.activity.getFilesDir(), "attachments"), content.getLastPathSegment());
            assertTrue(saved.getName().endsWith(".pdf"));
            assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

            // Destroying the first activity and starting a new harness triggers the cleanup; the
            // deletion may not be immediate, hence the same bounded polling before asserting the
            // file is gone.
            harness.controller.pause().stop().destroy();
            CordovaHarness.start();
            for (int i = 0; i < 500 && saved.exists(); i++) {
                Thread.sleep(10);
            }
            assertFalse(saved.exists());
        }
    }

    @Test
    public void unknownTypeShowsNoViewer() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        // The assertions check only that a dialog titled No Viewer appears and that no activity
        // was started for the unknown type.
        downloadListener(harness).onDownloadStart("https://127.0.0.1:1/file.bin", "agent", null,
                "application/x-unknown", 1);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("No Viewer", shadowOf(dialog).getTitle());
        assertNull(shadowOf(harness.activity).getNextStartedActivity());
    }
}
