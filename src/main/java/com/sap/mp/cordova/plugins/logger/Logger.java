/*
 * Bridges JavaScript calls to a client logger. It writes messages at four levels, gets and sets
 * the level, picks log destinations, and returns entries as plain text or as HTML table rows. It
 * can also write entries to a file offered through an email chooser, wipe the logs, and upload
 * them to a server on a background thread. The level is also kept in the default SharedPreferences
 * under "LogLevel", and the class listens there for outside changes to "LogLevel" or "ClearLog".
 * initialize must run before the other methods, since it sets the static clientLogger and the
 * preferences field that setLogLevel and onSharedPreferenceChanged depend on.
 */
package com.sap.mp.cordova.plugins.logger;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.support.v4.content.FileProvider;

import com.sap.mp.cordova.plugins.authProxy.AuthProxyManagerConfigurator;
import com.sap.mp.cordova.plugins.core.ConnectionInfo;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.SupportabilityUploaderImpl;
import com.sap.smp.client.supportability.ClientLogDestination;
import com.sap.smp.client.supportability.ClientLogEntry;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.UploadListener;
import com.sap.smp.client.supportability.UploadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logger extends SMPBasePlugin implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Stores the logger registered under TAG_LOGGER_ID in the static field, which all instances
     * share; execute calls this again whenever that field is null.
     */
    private void initializeLogger() {
        clientLogger = super.getLogger(TAG_LOGGER_ID);
    }

    @Override
    public void initialize(CordovaInterface aCordova, CordovaWebView webView) {
        super.initialize(aCordova, webView);
        initializeLogger();
        // The level starts at ERROR, then the stored preference is applied on top of it; a missing
        // "LogLevel" key also resolves to ERROR.
        logManager.setLogLevel(ClientLogLevel.ERROR);
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(aCordova.getActivity().getApplicationContext());
        // The listener is registered before setLogLevel runs, because setLogLevel detaches and
        // reattaches it around its own preference write.
        _sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        setLogLevel(_sharedPreferences.getString("LogLevel", "ERROR"));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Both branches also require the exact SharedPreferences instance held by this plugin;
        // other keys and other preference files are ignored.
        if (sharedPreferences == _sharedPreferences && "LogLevel".equals(key)) {
            setLogLevel(sharedPreferences.getString(key, "ERROR"));
        } else if (sharedPreferences == _sharedPreferences && "ClearLog".equals(key)) {
            // The boolean from the wipe is discarded here, whereas the clearLog action reports it
            // back to JavaScript.
            logManager.wipeClientLogs(null);
        }
    }

    /**
     * Reads an array from args index 0 and matches only the exact uppercase strings "CONSOLE" and
     * "FILESYSTEM"; other entries are skipped. For example, ["FILESYSTEM", "x", "CONSOLE"] sets
     * both destinations, while ["console"] matches nothing and leaves the current destination
     * unchanged.
     */
    private boolean setDestination(JSONArray aArgs) {
        JSONArray jsonArray = aArgs.optJSONArray(0);
        // Stays null until the first match so that EnumSet.of can create the set; a repeated name
        // has no effect because an EnumSet holds each constant once.
        EnumSet<ClientLogDestination> destinations = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.opt(i).equals("CONSOLE")) {
                if (destinations == null) {
                    destinations = EnumSet.of(ClientLogDestination.CONSOLE);
                } else {
                    destinations.add(ClientLogDestination.CONSOLE);
                }
            }
            if (jsonArray.opt(i).equals("FILESYSTEM")) {
                if (destinations == null) {
                    destinations = EnumSet.of(ClientLogDestination.FILESYSTEM);
                } else {
                    destinations.add(ClientLogDestination.FILESYSTEM);
                }
            }
        }
        if (destinations != null) logManager.setLogDestination(destinations);
        return true;
    }

    /**
     * Maps a level name, ignoring case, onto ClientLogLevel, with "WARN" becoming WARNING. A null
     * or empty name keeps the current level. An unknown name such as "verbose" also keeps the
     * current level, but "ERROR" is saved as the preference, so the next initialize starts at
     * ERROR.
     */
    private boolean setLogLevel(String aStrLogLevel) {
        ClientLogLevel clientLogLevel = clientLogger.getLogLevel();
        if (aStrLogLevel != null && aStrLogLevel.length() > 0) {
            if (aStrLogLevel.equalsIgnoreCase("DEBUG")) clientLogLevel = ClientLogLevel.DEBUG;
            else if (aStrLogLevel.equalsIgnoreCase("INFO")) clientLogLevel = ClientLogLevel.INFO;
            else if (aStrLogLevel.equalsIgnoreCase("WARN"))
                clientLogLevel = ClientLogLevel.WARNING;
            else if (aStrLogLevel.equalsIgnoreCase("ERROR")) clientLogLevel = ClientLogLevel.ERROR;
            else aStrLogLevel = "ERROR";
        }
        // The level is applied to the log manager before the preference is written.
        logManager.setLogLevel(clientLogLevel);
        // The listener is detached for the write and reattached after apply, so this method's own
        // write is not meant to be handled again as an outside change.
        _sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        SharedPreferences.Editor spe = _sharedPreferences.edit();
        spe.putString("LogLevel", aStrLogLevel);
        spe.apply();
        _sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // The result is true in every case.
        return true;
    }

    /**
     * Dispatches on the action name. It returns false only for an unrecognized action, and in that
     * case no callback is sent. Every other branch reports through callbackContext, either here or
     * later for uploads.
     */
    @Override
    public boolean execute(final String action, final JSONArray args,
                                 final CallbackContext callbackContext) throws JSONException {
        boolean success = true;

        // isNull is also true for an index past the end of the array. For example, args ["hello"]
        // gives message "hello" and tag SMP_LOGGER, which combine to "[SMP_LOGGER] hello", while
        // ["hello", "UI"] gives "[UI] hello".
        String message = args.isNull(0) ? "" : args.getString(0);
        String tag = args.isNull(1) ? TAG_LOGGER_ID : args.getString(1);
        String combinedMessage = String.format("[%s] %s", tag, message);
        if (clientLogger == null) {
            initializeLogger();
        }

        if ("logDebug".equals(action)) {
            clientLogger.logDebug(combinedMessage);
            callbackContext.success();
        } else if ("logInfo".equals(action)) {
            clientLogger.logInfo(combinedMessage);
            callbackContext.success();
        } else if ("logWarning".equals(action)) {
            clientLogger.logWarning(combinedMessage);
            callbackContext.success();
        } else if ("logError".equals(action)) {
            clientLogger.logError(combinedMessage);
            callbackContext.success();
        } else if ("setLogLevel".equals(action)) {
            // Index 0 is read again so that a JSON null reaches setLogLevel as null, which keeps
            // the current level.
            String logLevel = args.isNull(0) ? null : args.getString(0);
            if(!setLogLevel(logLevel)) success = false;
            else callbackContext.success();
        } else if ("getLogLevel".equals(action)) {
            String strLogLevel;
            // Grade 2 maps to ERROR, 4 to INFO, 5 to DEBUG, and any other grade to WARN. These are
            // the same names setLogLevel accepts, so the returned value can be passed back
            // unchanged.
            switch (clientLogger.getLogLevel().getGrade()) {
                case 2:
                    strLogLevel = "ERROR";
                    break;
                case 4:
                    strLogLevel = "INFO";
                    break;
                case 5:
                    strLogLevel = "DEBUG";
                    break;
                default:
                    strLogLevel = "WARN";
            }

            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, strLogLevel));
        } else if ("uploadLog".equals(action)) {

            // getJSONObject throws a JSONException straight out of execute if argument 0 is not an
            // object. Otherwise the callback is completed later from the thread pool or the upload
            // listener.
            final JSONObject connectionInfo = args.getJSONObject(0);
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        uploadLog(connectionInfo, callbackContext);
                    } catch (JSONException e) {
                        generateErrorCallback(callbackContext, e, ERR_MSG_BAD_CONNECTION_INFO);
                    }
                }
            });

        } else if ("getLogEntries".equals(action)) {
            StringBuilder stringBuilder = new StringBuilder();
            // Entries are joined one per line in the order the log manager returns them, without
            // sorting.
            List<ClientLogEntry> entries = logManager.getLogEntries(ClientLogLevel.ALL);

            for (ClientLogEntry log : entries) {
                stringBuilder.append(log.toString()).append("\n");
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, stringBuilder.toString()));
        } else if ("getFormattedLog".equals(action)) {
            StringBuilder stringBuilder = new StringBuilder(1024);

            List<ClientLogEntry> entries = logManager.getLogEntries(ClientLogLevel.ALL);

            // Sorting puts entries oldest first, but each row is inserted at the front, so the
            // HTML lists newest first. For entries A<B<C, row numbers 0, 1 and 2 give the output C
            // even, B odd, A even.
            Collections.sort(entries, _clientLogEntryComparator);

            int row = 0;
            for (ClientLogEntry log : entries) {
                StringBuilder entryStringBuilder = new StringBuilder(80);
                entryStringBuilder.append("<tr class=\"").append(row++ % 2 == 0 ? "even" : "odd").append("\"><td>")
                        .append(getFormattedLogDateFormat().format(log.getDate().getTime()));
                // Source, level and message are HTML-escaped through htmlText; the formatted date
                // is appended as is.
                entryStringBuilder.append(" ").append(htmlText(log.getSourceName()));
                entryStringBuilder.append(" ").append(htmlText(log.getLogLevel()));
                entryStringBuilder.append(" ").append(htmlText(log.getMessage())).append("</td></tr>");
                stringBuilder.insert(0, entryStringBuilder.toString());
            }
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, stringBuilder.toString()));
        } else if ("emailLog".equals(action)) {
            String emailTo = args.isNull(0) ? "" : args.getString(0);
            String subject = args.isNull(1) ? "" : args.getString(1);
            String message1 = args.isNull(2) ? "" : args.getString(2);
            // If the directory cannot be created, the failure is only logged; the later
            // createNewFile then throws an IOException, which the catch below turns into an error
            // callback.
            File cache = new File(cordova.getActivity().getApplicationContext().getFilesDir(), "logEmails");
            if (!cache.exists() && !cache.mkdir()) {
                clientLogger.logError("Could not create directory for emailing log temp file.");
            }

            File logFile = new File(cache, "emailLog.txt");
            // Any earlier export is removed so the file holds only this call's entries.
            if (logFile.exists()) {
                logFile.delete();
            }
            FileOutputStream fos = null;
            try {
                logFile.createNewFile();
                fos = new FileOutputStream(logFile);
                StringBuilder stringBuilder = new StringBuilder(80);
                List<ClientLogEntry> logEntries = logManager.getLogEntries(ClientLogLevel.ALL);

                // Unlike the HTML output, the file is written oldest first, one "date source level
                // message" line per entry, encoded in the platform default charset.
                Collections.sort(logEntries, _clientLogEntryComparator);

                for (ClientLogEntry log : logEntries) {
                    stringBuilder.append(getFormattedLogDateFormat().format(log.getDate().getTime())).append(" ")
                            .append(log.getSourceName()).append(" ").append(log.getLogLevel()).append(" ").append(log.getMessage()).append("\n");
                    fos.write(stringBuilder.toString().getBytes(Charset.defaultCharset()));
                    // The builder is reused for each entry and cleared after each write.
                    stringBuilder.setLength(0);
                }
                fos.close();
            } catch (IOException e) {
                logStackTrace(clientLogger, e);
                try {
                    if (null != fos) fos.close();
                } catch (IOException ex) {
                    logStackTrace(clientLogger, e);
                }
                callbackContext.error("Could not write log file for email.");
                return success;
            }
            logFile.setReadable(true, false);

            Context ctx = this.cordova.getActivity().getApplicationContext();
            Uri fileUri = null;
            try {
                // FileProvider throws IllegalArgumentException when no provider with this
                // authority covers the file; that case is logged and reported through the null-URI
                // branch below.
                fileUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".KapselLogger", logFile);
            } catch (IllegalArgumentException iae) {
                clientLogger.logError("Failed to resolve URI, email will not be sent.");
                logStackTrace(clientLogger, iae);
            }

            if (fileUri != null) {
                clientLogger.logDebug("About to email this file: " + fileUri.toString());
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, message1);
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // This second setType replaces the earlier "text/plain", so the intent is sent as
                // message/rfc822.
                emailIntent.setType("message/rfc822");
                // Grants the app chosen from the chooser read access to the content URI.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Without an activity for the intent, createChooser would have nothing to offer,
                // so this is logged and reported as an error.
                if (emailIntent.resolveActivity(this.cordova.getActivity().getPackageManager()) == null) {
                    clientLogger.logError("Cannot resolve email activity, email will not be sent.");
                    callbackContext.error("Cannot resolve email activity, email will not be sent.");
                } else {
                    // Success is reported once the chooser has been started, not once any mail has
                    // actually been sent.
                    this.cordova.startActivityForResult(this, Intent.createChooser(emailIntent, "Send mail..."), 1);
                    callbackContext.success();
                }
            } else {
                callbackContext.error("Failed to resolve URI, email will not be sent.");
            }

        } else if ("clearLog".equals(action)) {
            // Wipes the logs and reports failure with an empty error message.
            if (logManager.wipeClientLogs(null))
                callbackContext.success();
            else
                callbackContext.error("");
        } else if ("setDestination".equals(action)) {
            // The whole args array is passed, since setDestination reads its own list from index
            // 0.
            if(!setDestination(args)) success = false;
            else callbackContext.success();
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Orders entries by date, earliest first; a single instance is shared by both sorting actions.
     */
    private class ClientLogEntryComparator implements java.util.Comparator<ClientLogEntry> {
        @Override
        public int compare(ClientLogEntry v1, ClientLogEntry v2) {
            return v1.getDate().compareTo(v2.getDate());
        }
    }

    /**
     * String.valueOf turns null into "null" before it is escaped, so the method never returns
     * null.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private ClientLogEntryComparator _clientLogEntryComparator = new ClientLogEntryComparator();
    private SimpleDateFormat _formattedLogDateFormat;
    /**
     * Creates one SimpleDateFormat on first use and reuses it. Its pattern puts a colon, not a
     * dot, before the milliseconds, followed by the numeric zone offset.
     */
    private SimpleDateFormat getFormattedLogDateFormat() {
        if (_formattedLogDateFormat == null) {
            _formattedLogDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSSZ", Locale.ENGLISH);
        }
        return _formattedLogDateFormat;
    }

    private SharedPreferences _sharedPreferences;
    /**
     * Static and package-visible, so every plugin instance and generateErrorCallback use the same
     * logger.
     */
    static ClientLogger clientLogger = null;
    private static final String TAG_LOGGER_ID = "SMP_LOGGER";
    private static final String ERR_MSG_CORDOVA_WHITELIST_REJECTION = "ERROR whitelist rejection: url='%s'";
    private static final String ERR_MSG_BAD_CONNECTION_INFO = "ERROR Bad connection info";

    /*
     * upload the client log to the server. if any exception occurs reported it
     * to the log file.
     */
    public void uploadLog(JSONObject connectionInfoJSON, final CallbackContext callbackContext) throws JSONException {
        // Builds the upload URL by appending "clientlogs" to the base URL with no separator, so a
        // base URL ending in a slash yields clientlogs as its last path segment. The Cordova
        // whitelist is checked before any request is built. The request carries the connection id
        // in the X-SMP-APPCID header, and the log manager's upload listener completes the
        // callback.
        ConnectionInfo connectionInfo = new ConnectionInfo(connectionInfoJSON);

        if (connectionInfo == null)
            return;

        // get the client logger url
        URL urlSupportabilityService = null;
        String urlSupportabilityServiceStr = null;
        try {
            urlSupportabilityServiceStr = connectionInfo.getBaseURL() + "clientlogs";
            urlSupportabilityService = new URL(urlSupportabilityServiceStr);
        } catch (MalformedURLException ex) {
            logStackTrace(clientLogger, ex);
        }

        // confirm that whitelist will allow this
        if (!webView.getPluginManager().shouldAllowRequest(urlSupportabilityServiceStr)) {
            String reason = String.format(ERR_MSG_CORDOVA_WHITELIST_REJECTION, urlSupportabilityServiceStr);
            // A whitelist rejection goes back as statusCode 0 with the rejected URL in the
            // message.
            generateErrorCallback(callbackContext, null, reason);
        } else if (urlSupportabilityService != null) {
            // Create an http conversation manager
            HttpConversationManager convMgr = new HttpConversationManager(cordova.getActivity());
            AuthProxyManagerConfigurator configurater = new AuthProxyManagerConfigurator(cordova.getActivity().getApplicationContext());
            // The conversation manager is configured before the conversation is created from it.
            configurater.configure(convMgr);

            IHttpConversation conv = convMgr.create(urlSupportabilityService);
            conv.addHeader("X-SMP-APPCID", connectionInfo.connectionId);

            SupportabilityUploaderImpl uploader = new SupportabilityUploaderImpl(conv, cordova.getActivity());

            // On success the callback receives an empty success. On failure with a result, it
            // receives an object holding the server response status code and the result's hint.
            logManager.uploadClientLogs(uploader, new UploadListener() {

                @Override
                public void onUploadFailure(UploadResult result) {
                    try {
                        JSONObject statusLine = null;
                        if (result != null) {
                            statusLine = new JSONObject();
                            statusLine.put("statusCode", result.getResponseStatusCode());
                            statusLine.put("statusMessage", result.getHint());
                        } else {
                            clientLogger.logError("statusLine is null");
                            generateErrorCallback(callbackContext, null, "statusLine is null");
                        }
                        callbackContext.error(statusLine);
                    } catch (JSONException ex) {
                        logStackTrace(clientLogger, ex);
                        generateErrorCallback(callbackContext, ex, "JSONException error");
                    }
                }

                @Override
                public void onUploadSuccess() {
                    callbackContext.success();
                }

            });

        }
    }

    /**
     * Sends an error object in the same statusCode and statusMessage shape that upload failures
     * use. statusCode is always 0 here, whereas upload failures carry the server's response code.
     */
    private void generateErrorCallback(CallbackContext callbackContext, Exception e, String string) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("statusCode", 0);
            jsonObject.put("statusMessage", string);
        } catch (JSONException ex) {
            Logger.clientLogger.logError(ex.getMessage());
        }
        callbackContext.error(jsonObject);
    }

}
