/*
 * Builds a content URI for a file through FileProvider's own mapping first. When that rejects the
 * file, it builds the URI by hand for files whose absolute path lies under the app's
 * files/attachments directory.
 */
package com.sap.mp.cordova.plugins.attachmentViewer;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The provider that hands downloaded attachments to viewer apps. FileProvider compares canonical
 * paths with its configured roots; where the files directory is reached through a path that does
 * not resolve to the configured root, the content URI is built from the attachments root directly.
 */
public class FileProviderWithWorkaround extends FileProvider {
    /**
     * Name and path of the root in xml/filepaths.
     */
    private static final String ATTACHMENTS_ROOT = "attachments";

    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            // The trailing separator keeps a sibling such as files/attachmentsOld from matching
            // the prefix.
            String rootPath = new File(context.getFilesDir(), ATTACHMENTS_ROOT).getAbsolutePath() + File.separator;
            String path = file.getAbsolutePath();
            if (!path.startsWith(rootPath)) {
                throw e;
            }
            return new Uri.Builder().scheme("content").authority(authority)
                    .encodedPath(ATTACHMENTS_ROOT + "/" + Uri.encode(path.substring(rootPath.length()), "/")).build();
        }
    }
}
