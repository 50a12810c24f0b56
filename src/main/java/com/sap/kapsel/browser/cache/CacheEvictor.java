/*
 * Detects server-side changes to cached web content in two ways. ui5Changed downloads a single
 * token file into a temporary file in the data directory and compares it byte for byte with the
 * local copy. appChanged diffs two JSON maps of resource path to timestamp. Both return a fresh
 * EvictorResult whose flags the caller reads to decide what to evict, and getUi5Root derives the
 * UI5 path prefix from the application url given at construction so appChanged can tell UI5
 * resources from application ones.
 */
package com.sap.kapsel.browser.cache;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides whether cached files are outdated by comparing the local cache buster files with the
 * server's.
 */
public class CacheEvictor {

    /**
     * What changed on the server.
     */
    public static class EvictorResult {
        /**
         * Both flags start false, so a result reports no change unless a comparison sets them.
         */
        public boolean ui5changed = false;
        public boolean appchanged = false;
    }

    private final String _applicationUrl;
    private final File _appDataDir;

    /**
     * @param applicationUrl - the url of the web application
     * @param appDataDir     - the application's data directory, which holds temporary downloads
     */
    public CacheEvictor(String applicationUrl, File appDataDir) {
        _applicationUrl = applicationUrl;
        _appDataDir = appDataDir;
    }

    /**
     * Downloads the UI5 cache buster token and compares it with the local copy. When there is no
     * local copy yet, the downloaded one takes its place and nothing counts as changed.
     *
     * @param localUi5Marker    - the local copy of the token
     * @param ui5CacheBusterUrl - the url of the token
     * @param applicationUrl    - the url whose cookies are sent
     * @return the result, ui5changed set when the token differs
     * @throws IOException if the download fails
     */
    public EvictorResult ui5Changed(File localUi5Marker, String ui5CacheBusterUrl, String applicationUrl)
            throws IOException {
        EvictorResult result = new EvictorResult();
        // The temp file is created inside the data directory, so it can be renamed onto the marker
        // and the finally block always has a file to delete.
        File remote = File.createTempFile("ui5cachebuster", ".tmp", _appDataDir);
        try {
            DownloadHelper.getInstance().downloadFile(ui5CacheBusterUrl, remote, applicationUrl);
            if (!localUi5Marker.exists()) {
                if (remote.renameTo(localUi5Marker)) {
                    // Clearing the reference keeps the finally block from deleting the file that
                    // is now the local marker; if the rename fails the download is discarded and
                    // the result still reports no change.
                    remote = null;
                }
            } else {
                // Whole-file comparison: any byte difference, including a length difference, sets
                // ui5changed.
                result.ui5changed = !Arrays.equals(readBytes(localUi5Marker), readBytes(remote));
            }
        } finally {
            if (remote != null) {
                remote.delete();
            }
        }
        return result;
    }

    /**
     * Compares the local sap-ui-cachebuster-info.json (resource path to timestamp) with the
     * server's. Any added, removed or changed entry counts as an application change; a changed
     * entry under the UI5 root of the application's server counts as a UI5 change as well.
     *
     * @param localManifest  - the local manifest file
     * @param remoteManifest - the manifest the server sent
     * @return the result
     * @throws JSONException if the local manifest is not a JSON object
     * @throws IOException   if the local manifest cannot be read
     */
    public EvictorResult appChanged(File localManifest, JSONObject remoteManifest) throws JSONException, IOException {
        EvictorResult result = new EvictorResult();
        JSONObject local = new JSONObject(new String(readBytes(localManifest), Charset.forName("UTF-8")));
        // The union of both key sets lets the loop see added, removed and shared entries alike.
        Set<String> keys = new HashSet<String>();
        for (Iterator<String> it = local.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (Iterator<String> it = remoteManifest.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        String ui5Root = getUi5Root();
        for (String key : keys) {
            String localValue = local.has(key) ? local.get(key).toString() : null;
            String remoteValue = remoteManifest.has(key) ? remoteManifest.get(key).toString() : null;
            // A key only on the server has a null local value; a key only present locally compares
            // against null and fails equals; both count as changed, as does a different timestamp.
            if (localValue == null || !localValue.equals(remoteValue)) {
                result.appchanged = true;
                String path = Uri.parse(key).getPath();
                // Example: with ui5Root "/a/b/" a changed key whose path is "/a/b/x.js" sets both
                // flags, while "/app/x.js" sets only appchanged.
                if (ui5Root != null && path != null && path.startsWith(ui5Root)) {
                    result.ui5changed = true;
                }
            }
        }
        return result;
    }

    /**
     * @return the path of the UI5 root directory, e.g. "/sap/public/bc/ui5_ui5/", or null
     */
    private String getUi5Root() {
        if (_applicationUrl == null) {
            return null;
        }
        String ui5Url = FioriUrlHelper.getCacheBusterUrlForUI5(_applicationUrl);
        if (ui5Url == null) {
            return null;
        }
        String path = Uri.parse(ui5Url).getPath();
        // Keeps everything up to and including the last slash, so "/a/b/token" becomes "/a/b/".
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Sized from the file length when reading starts; the loop stops at end of stream or
            // when the buffer is full, so a short read leaves trailing zeros and a file that has
            // grown is cut at that length.
            byte[] content = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < content.length && (read = in.read(content, offset, content.length - offset)) != -1) {
                offset += read;
            }
            return content;
        } finally {
            in.close();
        }
    }
}
