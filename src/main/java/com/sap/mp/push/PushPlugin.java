/*
 * Keeps all push state in static fields, so the broadcast receiver, the intent service and
 * PushHandlerActivity can reach it without a plugin instance. A registration call starts an
 * asynchronous registration; its answer comes later through handleRegistrationSuccess or
 * handleRegistrationError. Notifications enter a list through storeNotification and leave it only
 * through deliverNotifications. That method sends nothing until initPush has given a callback.
 * onBoardDevice uses the connection info saved at registration.
 */
package com.sap.mp.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;
import com.sap.mp.cordova.plugins.core.ConnectionInfo;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push notifications: registers the device with the push service, on-boards the registration id with
 * the server's application connection, and hands received notifications to the page.
 *
 * Actions:
 * registerForNotificationTypes [types, senderId, connectionInfo]: types is an array of "sound" and
 * "alert"; connectionInfo has the shape core.ConnectionInfo reads. Answers with the registration id.
 * initPush []: the page is ready; its callback receives each notification (kept open).
 */
public class PushPlugin extends SMPBasePlugin {
    static final String LOGGER_TAG = "SMP_PUSH";
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    static ClientLogger clientLogger = null;
    /**
     * Set when the page has asked for notifications (initPush); until then they are only stored.
     */
    static boolean isApplicationReadyForNotificaiton = false;

    private static Context appContext = null;
    private static boolean active = false;
    private static String senderId = "";
    private static boolean soundEnabled = false;
    private static ConnectionInfo connectionInfo = null;
    private static CallbackContext registrationCallback = null;
    private static CallbackContext notificationCallback = null;
    private static final List<String> storedNotifications = new ArrayList<String>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        clientLogger = super.getLogger(LOGGER_TAG);
        appContext = cordova.getActivity().getApplicationContext();
        // Marks a live plugin for isActive; onDestroy clears it together with both callbacks.
        active = true;
    }

    @Override
    public void onDestroy() {
        active = false;
        isApplicationReadyForNotificaiton = false;
        notificationCallback = null;
        registrationCallback = null;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if ("registerForNotificationTypes".equals(action)) {
            JSONArray types = args.getJSONArray(0);
            // Reset on every call, so only the types of the latest registration count; only
            // "sound" is read, and other entries such as "alert" change nothing here.
            soundEnabled = false;
            for (int i = 0; i < types.length(); i++) {
                if ("sound".equals(types.getString(i))) {
                    soundEnabled = true;
                }
            }
            senderId = args.getString(1);
            // getJSONObject throws JSONException when argument 2 is missing, leaving the callback
            // and the registration unchanged.
            connectionInfo = new ConnectionInfo(args.getJSONObject(2));
            registrationCallback = callbackContext;
            clientLogger.logDebug("Registering for notifications with sender " + senderId);
            // Returns at once; the id arrives later and answers registrationCallback, which waits
            // until then.
            GCMRegistrar.register(appContext, senderId);
            return true;
        } else if ("initPush".equals(action)) {
            notificationCallback = callbackContext;
            isApplicationReadyForNotificaiton = true;
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            // NO_RESULT with keepCallback leaves the callback open so each notification can be
            // sent on it later.
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
            // Flushes notifications stored before the page was ready.
            deliverNotifications();
            return true;
        }
        return false;
    }

    static boolean isActive() {
        return active;
    }

    static String getSenderIdString() {
        return senderId;
    }

    static boolean getSoundEnabled() {
        return soundEnabled;
    }

    /**
     * True when Google Play services is installed, whose push client delivers the registration id
     * in the REGISTRATION intent itself.
     */
    static boolean checkPlayServices() {
        if (appContext == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // answers false.
            appContext.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static void handleRegistrationSuccess(Context context, String regId) {
        // Read and cleared before answering, so a registration callback is answered once; a later
        // result with no callback waiting is dropped.
        CallbackContext callback = registrationCallback;
        registrationCallback = null;
        if (callback != null) {
            callback.success(regId);
        }
    }

    static void handleRegistrationError(Context context, String errorId) {
        CallbackContext callback = registrationCallback;
        registrationCallback = null;
        if (callback != null) {
            callback.error(errorId);
        }
    }

    /**
     * Writes the registration id into the application connection on the server
     * (Connections('appcid') properties AndroidGcmRegistrationId and AndroidGcmPushEnabled).
     */
    static void onBoardDevice(String regId, Context context) {
        ConnectionInfo info = connectionInfo;
        if (info == null) {
            clientLogger.logDebug("No connection to on-board the device with");
            return;
        }
        // For base URL B, appId a and connectionId c this is B +
        // "odata/applications/v1/a/Connections('c')"; getBaseURL is used as is, so it must end
        // with a slash.
        String url = info.getBaseURL() + "odata/applications/v1/" + info.appId + "/Connections('" + info.connectionId + "')";
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<entry xmlns=\"http://www.w3.org/2005/Atom\" "
                + "xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" "
                + "xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\">\n"
                + "<content type=\"application/xml\">\n<m:properties>\n"
                + "<d:AndroidGcmPushEnabled m:type=\"Edm.Boolean\">true</d:AndroidGcmPushEnabled>\n"
                + "<d:AndroidGcmRegistrationId>" + regId.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</d:AndroidGcmRegistrationId>\n"
                + "</m:properties>\n</content>\n</entry>\n";
        HttpURLConnection connection = null;
        try {
            // Network I/O runs on the calling thread, so this must not be called on the main
            // thread.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Sent as POST with X-HTTP-METHOD MERGE, so only the two properties in the body change
            // on the server.
            connection.setRequestProperty("X-HTTP-METHOD", "MERGE");
            connection.setRequestProperty("Content-Type", "application/atom+xml;charset=utf-8");
            connection.setRequestProperty("X-SMP-APPCID", info.connectionId);
            if (info.username != null) {
                // A null password is sent as empty, giving "user:" before encoding; NO_WRAP keeps
                // the Base64 text free of line breaks, which a header value cannot hold.
                String credentials = info.username + ":" + (info.psswrd == null ? "" : info.psswrd);
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.getBytes(Charset.forName("UTF-8")));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            // Integer division puts every 2xx code in one case, for example 204 / 100 == 2; other
            // codes and IO failures are only logged, never retried or thrown.
            if (status / 100 == 2) {
                clientLogger.logDebug("Device on-boarded for push notifications");
            } else {
                clientLogger.logError("On-boarding for push notifications failed with HTTP " + status);
            }
        } catch (IOException e) {
            clientLogger.logError("On-boarding for push notifications failed: " + e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Keeps the notification (a JSON string) until the page takes it.
     */
    static void storeNotification(String json) {
        synchronized (storedNotifications) {
            storedNotifications.add(json);
        }
    }

    static void handleMessage(Context context, Bundle extras, PushIntentService service) {
        // context, extras and service are not read; only what is already in the list is sent.
        deliverNotifications();
    }

    /**
     * Hands the stored notifications to the page once it is ready.
     */
    static void deliverNotifications() {
        CallbackContext callback = notificationCallback;
        // Without a callback, or before initPush, the list is left as is, so nothing is lost.
        if (callback == null || !isApplicationReadyForNotificaiton) {
            return;
        }
        List<String> notifications;
        synchronized (storedNotifications) {
            // Copied and cleared under the lock so the sends below run outside it; a notification
            // stored meanwhile waits for the next call.
            notifications = new ArrayList<String>(storedNotifications);
            storedNotifications.clear();
        }
        for (String notification : notifications) {
            PluginResult result;
            try {
                result = new PluginResult(PluginResult.Status.OK, new JSONObject(notification));
            } catch (JSONException e) {
                // A string that is not a JSON object is sent as plain text instead of being
                // dropped.
                result = new PluginResult(PluginResult.Status.OK, notification);
            }
            result.setKeepCallback(true);
            callback.sendPluginResult(result);
        }
    }
}
