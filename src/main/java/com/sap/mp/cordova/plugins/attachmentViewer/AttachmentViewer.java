package com.sap.mp.cordova.plugins.attachmentViewer;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.DownloadListener;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

/**
 * This class handles displaying the appropriate viewer for the file
 * downloaded/opened within the application.
 */
public class AttachmentViewer extends SMPBasePlugin implements DownloadListener {
    /**
     * Intents typed with this generic type are treated as having no viewer, so the lookup never
     * queries the package manager for them.
     */
    private static final String GENERIC_MIMETYPE = "application/octet-stream";
    
    private static final String ATTACHMENT_VIEWER_TAG = "SMP_ATTACHMENT_VIEWER";

    /**
     * Private app file holding one absolute path per line; downloads append to it and deleteFiles
     * rewrites it with only the paths that could not be removed.
     */
    private static final String DELETE_LIST_FILE = "ATTACHMENT_VIEWER_DELETE_LIST";

    /**
     * Static so the static helpers and ViewAttachmentTask can reach the logger and activity; both
     * stay null until initialize has run.
     */
    static ClientLogger clientLogger = null;
    static CordovaInterface cordovaInterface = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        clientLogger = super.getLogger(ATTACHMENT_VIEWER_TAG);
        cordovaInterface = cordova;

        // The cleanup runs on the Cordova thread pool so reading and deleting files does not block
        // plugin startup.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                deleteFiles();
            }
        });
    }

    @Override
    public boolean execute(String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        boolean status = false;
        
        // Only this action is handled; for any other action execute returns false.
        if (action.equals("sapauthenticator")) {
            final String sapAuthenticatorUrl = args.getString(0);
        	// The lookup and launch run on the UI thread; execute returns true before the activity
        	// has been resolved or started.
        	cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                boolean isIntentOK = false;
                try {
                    clientLogger.logDebug("SAP Authenticator is being launched...");
                    PackageManager packageManager = cordovaInterface.getActivity().getPackageManager();
                    Uri sapAuthenticatorUri = Uri.parse(sapAuthenticatorUrl);
                    Intent sapAuthenticatorIntent = new Intent(Intent.ACTION_VIEW, sapAuthenticatorUri);
                    sapAuthenticatorIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Pinning the class name means queryIntentActivities matches only that one
                    // activity, so an empty result means the app is not installed.
                    sapAuthenticatorIntent.setClassName("com.sap.csi.authenticator", "com.sap.csi.authenticator.ui.CustomSchemeLauncherActivity");
                    List<ResolveInfo> activities =
                            packageManager.queryIntentActivities(sapAuthenticatorIntent, 0);
                    isIntentOK = activities.size() > 0;
                    if (isIntentOK){
                        cordovaInterface.getActivity().startActivity(sapAuthenticatorIntent);
                    }
                    else
                    {
                        clientLogger.logError("Failed to start application because there is no application to match with intent.");
                    }
                } catch(ActivityNotFoundException anfe) {
                    clientLogger.logError("Exception to launch sap authenticator: " + anfe.toString());
                }
            }
        }); 
            // Set to true even when no matching activity is found, because failures are only
            // logged.
            status = true;
        }
        return status;
    }

    /**
     * Event handler called when attachment is tapped in the UI. Attempts to find
     * a viewer for the filetype and displays the file to the user in that viewer.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The resource API is asked for a type only for non-HTTP(S) URIs with no type supplied,
        // such as local or content URIs.
        if ((mimetype == null || mimetype.length() == 0) && !"http".equals(uri.getScheme())
            && !"https".equals(uri.getScheme())) 
        {
            mimetype = webView.getResourceApi().getMimeType(uri);
        }        

        if (mimetype != null) 
        {
            intent.setType(mimetype);
        }
        String mimeTypeToUse = mimetype;

        // If we can find an intent for this mime type, use it.
        boolean isIntentValid =
            isIntentAvailable(cordovaInterface.getActivity().getApplicationContext(), intent);
        // The second attempt runs only when the first lookup found no viewer and a
        // Content-Disposition header is present.
        if (!isIntentValid && (contentDisposition != null)) {
            int dispositionPosition =
                contentDisposition.toLowerCase(Locale.getDefault()).indexOf("filename=\"");
            // If we don't have a viewer for this attachment, try to infer the mime type from the filename
            // contained within the contentDisposition header
            if (dispositionPosition >= 0) {
                // Example: for 'attachment; filename="Report.PDF"', startIndex points at R and
                // endIndex at the closing quote, giving "Report.PDF". The index comes from the
                // lower-cased header, but the name is cut from the original, so its case is kept.
                int startIndex =
                    contentDisposition.toLowerCase(Locale.getDefault()).indexOf("filename=\"") +
                        "filename=\"".length();
                int endIndex = contentDisposition.toLowerCase(Locale.getDefault()).indexOf("\"", 
                                                                           startIndex);
                // startIndex should always be >= 0 here since we received dispositionPosition >=0
                // it is possible though for the endIndex to be < 0 under bad input conditions
                // so make sure we have extracted a valid file name before proceeding 
                if (endIndex >= 0) {
                    // The name is used exactly as sent; it is appended to the attachments path
                    // without any checks.
                    String filename =
                        contentDisposition.substring(startIndex,
                                       contentDisposition.toLowerCase(Locale.getDefault()).indexOf("\"",
                                                                            startIndex));
                    // construct the filepath in the attachments dir and parse it into a uri for intent
                    // resolution
                    String filePathToUse =
                        cordovaInterface.getActivity().getApplicationContext().getFilesDir() +
                            "/attachments/" + filename;
                    // This URI only drives viewer resolution. The download itself still uses the
                    // original url.
                    Uri fileToCheck = Uri.parse(filePathToUse);
                    intent = new Intent(Intent.ACTION_VIEW, fileToCheck);
                    String mimeTypeInferredFromFilename = guessMimeTypeFromFilename(filename);
                    // With an unknown extension the new intent has no type, and isIntentAvailable
                    // then returns false.
                    if (mimeTypeInferredFromFilename != null) {
                        clientLogger.logDebug("Could not find a viewer for the given mime type (" + 
                                          mimetype + "), attempting to find a viewer for a mimetype " +
                                          "inferred from the filename (" + mimeTypeInferredFromFilename
                                          + ")");
                        intent.setType(mimeTypeInferredFromFilename);
                        mimeTypeToUse = mimeTypeInferredFromFilename;
                    } 
                        
                    isIntentValid = 
                        isIntentAvailable(cordovaInterface.getActivity().getApplicationContext(), 
                                          intent);
                }
            }
        }
        
        /*
         * We only want to display the "no viewer" error dialog if no viewer was found _AND_ 
         * the file is not an HTML file (which the user could view in the browser if they desired to).
         */
        if (isIntentValid || ((mimeTypeToUse != null) && mimeTypeToUse.equals("text/html"))) {
            String[] params = { 
                url 
            };
            new ViewAttachmentTask(mimeTypeToUse, webView).execute(params);
        } else {
            // The dialog and log show the original mimetype, not any type inferred from the
            // filename.
            showNoViewerDialog(mimetype);
            clientLogger.logError("No viewer found for file type " + mimetype);
        }
    }

    /**
     * removes the last segment of the filename (file extension) and compares
     * to the known file types 
     * @param filename
     * @return The mime type
     */
    private String guessMimeTypeFromFilename(String filename) {
        String mimeType = null;
        // Only the text after the last dot counts, so "a.tar.pdf" maps to application/pdf, and the
        // comparison ignores case.
        int extensionStart = filename.lastIndexOf(".");
        if (extensionStart < 0) {
            return null;
        }
        // The substring keeps the leading dot, which is why the comparisons below include it.
        String fileExtension = filename.substring(extensionStart);
        if (fileExtension.equalsIgnoreCase(".pdf")) {
            mimeType = "application/pdf";
        } else if (fileExtension.equalsIgnoreCase(".xlsx")) {
            mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        } else if (fileExtension.equalsIgnoreCase(".docx")) {
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        } else if (fileExtension.equalsIgnoreCase(".pptx")) {
            mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
        } else if (fileExtension.equalsIgnoreCase(".doc")) {
            mimeType = "application/msword";
        } else if (fileExtension.equalsIgnoreCase(".xls")) {
            mimeType = "application/vnd.ms-excel";
        } else if (fileExtension.equalsIgnoreCase(".ppt")) {
            mimeType = "application/vnd.ms-powerpoint";
        } else if (fileExtension.equalsIgnoreCase(".html")) {
            mimeType = "text/html";
        } else if (fileExtension.equalsIgnoreCase(".mp4")) {
            mimeType = "video/mp4";
        }
        
        return mimeType;
    }
    
    /**
     * Checks whether there is an application that can open the
     * specified intent. If the mimetype is invalid, immediately
     * returns false.
     * 
     * @param ctx
     * @param intent
     * @return
     */
    static boolean isIntentAvailable(Context ctx, Intent intent) {
        boolean isIntentAvailable = false;
        // A null or generic type always gives false here.
        if ((intent.getType() == null) || intent.getType().equals(GENERIC_MIMETYPE)) {
            /*
             * Don't even bother trying to find an intent if the mime type is generic, which is default if we default the mime type
             */
        } else {
            final PackageManager mgr = ctx.getPackageManager();
            List<ResolveInfo> list =
                mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            isIntentAvailable = (list.size() > 0);
        }
        return isIntentAvailable;
    }

    /**
     * Shows the no viewer dialog.
     */
    static void showNoViewerDialog(String mimetype) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(cordovaInterface.getActivity());
        builder.setTitle("No Viewer");
        builder.setMessage("This file cannot be displayed.\n"
            + "Please install an Android App that can display this file type\n(" + mimetype + ")");
        // The dialog cannot be dismissed with back or an outside tap; only OK closes it.
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Event handler for when the application is brought back into focus, we need
     * to delete any files that are no longer needed and have not already been
     * deleted.
     */
    @Override
    public void onResume(boolean multitasking) {
        // This runs on the calling thread, not the thread pool, and it competes with downloads
        // that append to the same list.
        deleteFiles();
    }

    /**
     * Removes files from the file system that are in the delete_list file.
     */
    private static void deleteFiles() {
        FileInputStream deleteListFile = null;
        FileOutputStream deleteListFileOut = null;

        try {
            deleteListFile = cordovaInterface.getActivity().openFileInput(DELETE_LIST_FILE);
            // A single read is taken; if the list is longer than the buffer or the stream returns
            // fewer bytes, the remaining paths are not processed on this pass.
            byte[] buffer = new byte[64000];
            int bufferSize = deleteListFile.read(buffer);

            if (bufferSize > 0) {
                // The whole 64000-byte buffer is decoded, so NUL bytes after the data end up in
                // the last path. Entries created by addFileToDeleteList end in "\n", which keeps
                // that trailing piece separate from real paths.
                String test = new String(buffer, Charset.defaultCharset());
                String[] filePaths = test.split("\n");
                clientLogger.logDebug("There are " + filePaths.length + " files to delete.");

                List<String> failedDeletes = new LinkedList<String>();
                for (int i = 0; i < filePaths.length; i++) {
                    File fileToDelete = new File(filePaths[i]);
                    // A failed delete is kept for retry only if the path is still a regular file,
                    // so paths that are already gone or are directories drop off the list.
                    if (!fileToDelete.delete()) {
                        if (fileToDelete.isFile()) {
                            clientLogger.logDebug("failed to delete attachment file "
                                + fileToDelete.getAbsolutePath());
                            failedDeletes.add(fileToDelete.getAbsolutePath());
                        }
                    }
                }

                // update the file with failed deletes
                if (failedDeletes.size() > 0) {
                    Iterator<String> iterator = failedDeletes.iterator();
                    StringBuilder builder = new StringBuilder();
                    while (iterator.hasNext()) {
                        builder.append(iterator.next() + "\n");
                    }
                    String failedDeletesStr = builder.toString();

                    // MODE_PRIVATE truncates the file, so it is rewritten to contain only the
                    // paths that failed.
                    deleteListFileOut =
                        cordovaInterface.getActivity().openFileOutput(DELETE_LIST_FILE, Context.MODE_PRIVATE);
                    deleteListFileOut.write(failedDeletesStr
                        .getBytes(Charset.defaultCharset()));
                } else {
                    // With no failures the list file is removed, and the next run sees
                    // FileNotFoundException.
                    cordovaInterface.getActivity().deleteFile(DELETE_LIST_FILE);
                }

            }
        } catch (FileNotFoundException e) {
            // no delete list file nothing to do
            clientLogger.logDebug("FileNotFoundException while reading delete list file, must be no files to delete.");
        } catch (IOException e) {
            clientLogger.logError("IOException while reading delete list file: " + e.getLocalizedMessage());
            logStackTrace(clientLogger, e);
        } finally {
            if (deleteListFile != null) {
                try {
                    deleteListFile.close();
                } catch (IOException e) {
                    clientLogger.logError("IOException while closing delete list file: " + e.getLocalizedMessage());
                    logStackTrace(clientLogger, e);
                }
            }
            if (deleteListFileOut != null) {
                try {
                    deleteListFileOut.close();
                } catch (IOException e) {
                    clientLogger.logError("IOException while closing delete list file: " + e.getLocalizedMessage());
                    logStackTrace(clientLogger, e);
                }
            }
        }
    }

    /**
     * This is the AsncTask used to download files from the backend, open them
     * in the appropriate viewer and the store the name of the file for future
     * deletion.
     */
    static class ViewAttachmentTask extends AsyncTask<String, String, File> {
        private File _baseDir;
        private CordovaWebView _webView;
        private String _mimeType;

        /**
         * Constructor for ViewAttachment. Gets the base directory for files,
         * creates it if necessary.
         * 
         * @param mimetype
         * @param webView
         */
        public ViewAttachmentTask(String mimetype, CordovaWebView webView) {
            _mimeType = mimetype;
            _webView = webView;

            // All downloads go into filesDir/attachments. This must match the directory that the
            // onDownloadStart filename check and the FileProvider configuration expect.
            _baseDir =
                new File(cordovaInterface.getActivity().getApplicationContext()
                    .getFilesDir(), "attachments");

            // mkdir returns false if the directory already exists, so failure is reported only
            // when it is still not a directory.
            if (!_baseDir.mkdir() && !_baseDir.isDirectory()) {
                clientLogger.logError("Could not create base directory for AttachmentViewer.");
            }
        }

        /**
         * Standard mapping of mime types to file extensions. If there is not a
         * mapping for a certain type, then no extension is returned.
         * 
         * @param mimetype
         * @return
         */
        private String getExtension(String mimetype) {
            //NOTE: we do NOT want to remove the dot "."
            String extension = "";

            // mimetype must not be null here, or this call throws.
            if (mimetype.equalsIgnoreCase("application/pdf")) {
                extension = ".pdf";
            } else if (mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                extension = ".xlsx";
            } else if (mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                extension = ".docx";
            } else if (mimetype.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                extension = ".pptx";
            } else if (mimetype.equalsIgnoreCase("application/msword")) {
                extension = ".doc";
            } else if (mimetype.equalsIgnoreCase("application/vnd.ms-excel")) {
                extension = ".xls";
            } else if (mimetype.equalsIgnoreCase("application/vnd.ms-powerpoint")) {
                extension = ".ppt";
            } else if (mimetype.equalsIgnoreCase("text/html")) {
                extension = ".html";
            }

            return extension;
        }

        /**
         * Creates the local file and downloads the attachment to that file.
         */
        @Override
        protected File doInBackground(String... params) {
            File destinationFile = null;
            try {
                // A nanoTime-based name keeps each download in its own file, so repeated downloads
                // of the same attachment do not overwrite each other.
                destinationFile =
                    new File(_baseDir, String.valueOf(System.nanoTime())
                        + this.getExtension(_mimeType));
                destinationFile.createNewFile();
                Uri str = Uri.parse(params[0]);
                CordovaResourceApi.OpenForReadResult inputstream = _webView.getResourceApi().openForRead(str);
                FileOutputStream sourceFile = new FileOutputStream(destinationFile);
                _webView.getResourceApi().copyResource(inputstream, sourceFile);
                // The file is recorded for deletion only after a successful copy; a file that
                // fails is deleted right away in the catch block.
                addFileToDeleteList(destinationFile);
            } catch (IOException e) {
                // Only IOException is caught. Any other exception thrown from this block
                // propagates out of doInBackground.
                destinationFile.delete();
                clientLogger.logError("Error downloading file: (" + params[0] + ") due to :" + e.toString());
                destinationFile = null;
            }
            return destinationFile;
        }

        /**
         * Adds the files name to the list of items to delete.
         * 
         * @param destinationFile
         */
        private void addFileToDeleteList(File destinationFile) {
            FileOutputStream deleteListFile = null;
            try {
                // MODE_APPEND adds entries without disturbing paths already recorded by earlier
                // downloads.
                deleteListFile =
                    cordovaInterface.getActivity().openFileOutput(
                        DELETE_LIST_FILE, Context.MODE_APPEND);

                deleteListFile
                    .write((destinationFile.getAbsolutePath() + "\n").getBytes(Charset
                        .defaultCharset()));
            } catch (FileNotFoundException e) {
                clientLogger.logError("FileNotFoundException while adding file to delete list: " + e.getLocalizedMessage());
                logStackTrace(clientLogger, e);
            } catch (IOException e) {
                clientLogger.logError("IOException while adding file to delete list: " + e.getLocalizedMessage());
                logStackTrace(clientLogger, e);
            } finally {
                if (deleteListFile != null) {
                    try {
                        deleteListFile.close();
                    } catch (IOException e) {
                        clientLogger.logError("IOException while closing delete list file: " + e.getLocalizedMessage());
                        logStackTrace(clientLogger, e);
                    }
                }
            }
        }

        /**
         * Displays the downloaded file to the user in the appropriate viewer.
         * If no viewer is found for HTML, fall back to the
         * WebView for viewing.
         * 
         * @param destinationFile
         */
        private void launchActivity(File destinationFile) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(destinationFile));
            if (_mimeType != null) {
                Context context = cordovaInterface.getActivity().getApplicationContext();
                Uri contentUri = FileProviderWithWorkaround.getUriForFile(context,
                        context.getPackageName() + ".KapselAttachmentViewer", destinationFile);
                intent.setDataAndType(contentUri, _mimeType);
            }
            // add temporary read-only permission for accessing the file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                cordovaInterface.getActivity().startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                // This dereferences _mimeType, which would throw here if _mimeType were null.
                if (_mimeType.equals("text/html")) {
                    // The HTML fallback asks the web view to open the local file in the system
                    // browser through window.open with the '_system' target.
                    _webView.loadUrl("javascript:window.open('" +
                            Uri.fromFile(destinationFile).toString() + "','_system')");
                } else {
                    showNoViewerDialog(_mimeType);
                    clientLogger.logError("No viewer found for file type " + _mimeType);
                }
            }
        }
        
        /**
         * After attachment file has been downloaded, try to display the file to the
         * user in an external viewer. If the download failed, show the "no viewer" dialog.
         */
        protected void onPostExecute(File result) {
            // onPostExecute runs on the UI thread, so the dialog and startActivity calls are made
            // there. A null result means the download failed, and the same "no viewer" dialog is
            // shown.
            if (result != null && result.exists()) {
                launchActivity(result);
            } else { 
                showNoViewerDialog(_mimeType);
            }
        }
    }

}
