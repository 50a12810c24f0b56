/*
 * Handles intents handed over by the push broadcast receiver. Registration results go to
 * PushPlugin, which handles the error or the success; on success the device is also onboarded with
 * its id. A received message is turned into a JSON string. When this app's package is not the top
 * task, the message becomes a system notification whose tap opens PushHandlerActivity with that
 * JSON under "c2dm_data". Otherwise the JSON is stored through PushPlugin and also passed to
 * PushPlugin.handleMessage once the plugin's ready flag is set. The static pluginVersion chooses
 * between two payload layouts, and the static notificationid counter is shared by every message in
 * the process.
 */
package com.sap.mp.push;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentService extends IntentService {
    private static final String ADITIONAL_DATA = "additionalData";
    private static final String C2DM_DATA = "c2dm_data";
    private static final String CDATA = "cdata";
    private static final String DATA = "data";
    private static final String LOG_TAG = "GCMIntentService";
    public static final int NOTIFICATION_ID = 237;
    private static final String PAYLOAD = "payload";
    public static final String TAG = "GCM";
    /**
     * Read for the notification id and the pending-intent request code, then incremented by
     * notify, so successive notifications get distinct values; being static it is shared across
     * service instances and restarts at 0 with the process.
     */
    private static int notificationid = 0;
    /**
     * Chooses the message path in onMessage: 1 means onMessageNew, any other value (including the
     * default 0) means onMessageOld.
     */
    public static int pluginVersion = 0;
    private static String LOGGERTAG = "SMP_PUSH_INTENT";
    NotificationCompat.Builder builder;
    private final String[] mSenderIds = {""};
    private NotificationManager mNotificationManager = null;

    public PushIntentService() {
        super("PushIntentService");
        Log.i(LOG_TAG, "GCMIntentService constructor called");
        // clientLogger is only touched when PushPlugin reports itself active.
        if (PushPlugin.isActive()) {
            PushPlugin.clientLogger.logDebug("GCMIntentService constructor called");
        }
    }

    protected void onError(Context context, String errorId) {
        Log.i(LOG_TAG, "GCMIntentService onError called: " + errorId);
        if (PushPlugin.isActive()) {
            PushPlugin.clientLogger.logDebug("GCMIntentService onError called: " + errorId);
        }
        PushPlugin.handleRegistrationError(context, errorId);
    }

    protected String[] getSenderIds(Context context) {
        // The single slot is refreshed from PushPlugin on each call and a clone is returned, so
        // callers cannot alter the stored array.
        this.mSenderIds[0] = PushPlugin.getSenderIdString();
        return this.mSenderIds.clone();
    }

    protected void onMessage(Context context, Intent intent) {
        if (pluginVersion == 1) {
            onMessageNew(context, intent);
        } else {
            onMessageOld(context, intent);
        }
    }

    protected void onMessageNew(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        new Bundle();
        // The flag is written into the extras themselves, so it travels into the JSON conversion
        // (where it lands in additionalData) and into handleMessage.
        if (isInForeground()) {
            extras.putBoolean("foreground", true);
        } else {
            extras.putBoolean("foreground", false);
        }
        String title = extras.getString("title");
        // A missing or empty title falls back to the application's label resource.
        if (title == null || title.length() == 0) {
            int stringId = context.getApplicationInfo().labelRes;
            title = context.getString(stringId);
        }
        String alertMessage = extras.getString("alert");
        // Built once, so the same string goes into the notification intent or into storage,
        // whichever path is taken.
        String message = convertBundleToJsonNew(extras).toString();
        if (!isInForeground()) {
            if (alertMessage == null || alertMessage.length() == 0) {
                alertMessage = "A Notification Arrived";
            }
            Notification.Builder nBuilder = new Notification.Builder(context).setContentTitle(title).setContentText(alertMessage).setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).setWhen(System.currentTimeMillis());
            if (PushPlugin.getSoundEnabled()) {
                nBuilder.setDefaults(3);
            }
            Intent notificationIntent = new Intent(getApplicationContext(), PushHandlerActivity.class);
            notificationIntent.putExtra(C2DM_DATA, message);
            notificationIntent.putExtra("NOTIFICATIONID", notificationid);
            // The request code equals the notification id so each pending intent stays distinct;
            // e.g. the first message uses id 0 and request code 0, then the counter becomes 1.
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationid, notificationIntent, 134217728);
            nBuilder.setContentIntent(contentIntent);
            String ns = "notification";
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
            mNotificationManager.notify(notificationid++, nBuilder.build());
            return;
        }
        // Foreground path: the message is always stored, but only delivered to handleMessage when
        // the application has signalled readiness; otherwise it waits in storage.
        PushPlugin.storeNotification(message);
        if (PushPlugin.isApplicationReadyForNotificaiton) {
            PushPlugin.handleMessage(context, extras, this);
        }
    }

    protected void onMessageOld(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (isInForeground()) {
            extras.putBoolean("foreground", true);
        } else {
            extras.putBoolean("foreground", false);
        }
        Log.d(LOG_TAG, "GCMIntentService onMessage called");
        Log.d(LOG_TAG, "Message is: " + intent.getStringExtra("message"));
        if (PushPlugin.isActive()) {
            PushPlugin.clientLogger.logDebug("GCMIntentService onMessage called");
            PushPlugin.clientLogger.logDebug(intent.getStringExtra("message"));
        }
        // Records whether the payload came from "c2dm_data"; payloads taken from "data" or "cdata"
        // are later replaced by a JSON of the whole bundle.
        boolean c2dmpresent = true;
        String title = extras.getString("title");
        if (title != null) {
            title = replaceEscapes(title);
        }
        // Lookup order is "c2dm_data", then "data", then "cdata"; the first non-empty one is used.
        String message = extras.getString(C2DM_DATA);
        if (message == null || message.length() == 0) {
            c2dmpresent = false;
            message = extras.getString("data");
        }
        if (message == null || message.length() == 0) {
            message = extras.getString("cdata");
        }
        String alertMessage = extras.getString("alert");
        if (alertMessage == null) {
            alertMessage = "A Notification Arrived";
        }
        if (message != null && message.length() != 0) {
            try {
                // Escapes are decoded before parsing, e.g. {%22dispmsg%22:%22Hi%20there%22}
                // becomes {"dispmsg":"Hi there"} and alertMessage becomes "Hi there".
                message = replaceEscapes(message);
                JSONObject jsonMessage = new JSONObject(message);
                String dispmsg = null;
                try {
                    // "dispmsg" is preferred and "data" is the fallback; if both are missing the
                    // second get throws, the outer catch rebuilds the message from the bundle, and
                    // alertMessage keeps its earlier value.
                    dispmsg = jsonMessage.get("dispmsg").toString();
                } catch (JSONException e) {
                    dispmsg = jsonMessage.get("data").toString();
                }
                if (dispmsg != null && dispmsg.length() > 0) {
                    alertMessage = dispmsg;
                }
                if (title == null || title.length() == 0) {
                    // getString throws if "alert" is absent, which also sends control to the outer
                    // catch; the label fallback further down then supplies the title.
                    title = jsonMessage.getString("alert");
                }
                // A "c2dm_data" payload is kept as the decoded string; otherwise the message
                // becomes the bundle wrapped under "payload".
                if (!c2dmpresent) {
                    JSONObject msgJson = convertBundleToJsonOld(extras);
                    if (msgJson != null) {
                        message = msgJson.toString();
                    } else {
                        message = "";
                    }
                    message = replaceEscapes(message);
                }
            } catch (JSONException e2) {
                // Any parse failure in the block above ends here, and the raw payload is discarded
                // in favour of the whole bundle.
                JSONObject msgJson2 = convertBundleToJsonOld(extras);
                if (msgJson2 != null) {
                    message = msgJson2.toString();
                } else {
                    message = "";
                }
                message = replaceEscapes(message);
            }
        } else {
            // No payload section at all: the alert is read straight from the bundle ("alert", then
            // "dispmsg") and may stay null here; the notification path fills in the default text.
            if (PushPlugin.isActive()) {
                PushPlugin.clientLogger.logDebug("Notification Format: c2dm/data/cdata section not present");
            }
            JSONObject msgJson3 = convertBundleToJsonOld(extras);
            if (msgJson3 != null) {
                message = msgJson3.toString();
            } else {
                message = "";
            }
            message = replaceEscapes(message);
            alertMessage = extras.getString("alert");
            if (alertMessage == null) {
                alertMessage = extras.getString("dispmsg");
            }
            if (alertMessage != null) {
                alertMessage = replaceEscapes(alertMessage);
            }
        }
        if (title == null || title.length() == 0) {
            int stringId = context.getApplicationInfo().labelRes;
            title = context.getString(stringId);
        }
        // Same delivery logic as onMessageNew, using the same shared counter.
        if (!isInForeground()) {
            if (alertMessage == null || alertMessage.length() == 0) {
                alertMessage = "A Notification Arrived";
            }
            Notification.Builder nBuilder = new Notification.Builder(context).setContentTitle(title).setContentText(alertMessage).setSmallIcon(context.getApplicationInfo().icon).setAutoCancel(true).setWhen(System.currentTimeMillis());
            boolean isSoundEnabled = PushPlugin.getSoundEnabled();
            if (isSoundEnabled) {
                nBuilder.setDefaults(3);
            }
            Intent notificationIntent = new Intent(getApplicationContext(), PushHandlerActivity.class);
            notificationIntent.putExtra(C2DM_DATA, message);
            notificationIntent.putExtra("NOTIFICATIONID", notificationid);
            PendingIntent contentIntent = PendingIntent.getActivity(this, notificationid, notificationIntent, 134217728);
            nBuilder.setContentIntent(contentIntent);
            String ns = "notification";
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
            mNotificationManager.notify(notificationid++, nBuilder.build());
            return;
        }
        PushPlugin.storeNotification(message);
        if (PushPlugin.isApplicationReadyForNotificaiton) {
            PushPlugin.handleMessage(context, extras, this);
        }
    }

    // Decodes URL-escaped double quotes, spaces and apostrophes.
    private String replaceEscapes(String message) {
        // Null is returned unchanged; only these three sequences are decoded, so other percent
        // sequences remain as they are.
        return message == null ? message : message.replaceAll("%22", "\"").replaceAll("%20", " ").replaceAll("%27", "'");
    }

    /**
     * Flattens the extras into one object: "from" and "collapse_key" go into additionalData,
     * "foreground" goes there as a boolean, "badge" becomes "count", "alert" becomes "title",
     * strings starting with { or [ are parsed into additionalData (the raw string is kept if
     * parsing fails), and everything else stays top-level. For example, alert "Hi" with info
     * "{\"a\":1}" gives {"title":"Hi","additionalData":{"info":{"a":1},...}}. A JSONException from
     * put yields null.
     */
    private JSONObject convertBundleToJsonNew(Bundle extras) {
        JSONObject json;
        JSONObject json2;
        try {
            JSONObject additionalData = new JSONObject();
            json = new JSONObject();
            Iterator<String> it = extras.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = extras.get(key);
                if (!key.equals("from") && !key.equals("collapse_key")) {
                    if (key.equals("foreground")) {
                        additionalData.put(key, extras.getBoolean("foreground"));
                    } else if (key.equals("badge")) {
                        json.put("count", value);
                    } else if (key.equals("alert")) {
                        json.put("title", value);
                    } else if (value instanceof String) {
                        String strval = (String) value;
                        if (strval.startsWith("{")) {
                            try {
                                JSONObject json22 = new JSONObject(strval);
                                additionalData.put(key, json22);
                            } catch (JSONException e) {
                                additionalData.put(key, value);
                            }
                        } else if (strval.startsWith("[")) {
                            try {
                                JSONArray json23 = new JSONArray(strval);
                                additionalData.put(key, json23);
                            } catch (JSONException e2) {
                                additionalData.put(key, value);
                            }
                        } else {
                            json.put(key, value);
                        }
                    } else {
                        json.put(key, value);
                    }
                } else {
                    additionalData.put(key, value);
                }
            }
            json.put("additionalData", additionalData);
            json2 = json;
        } catch (JSONException e3) {
            if (PushPlugin.isActive()) {
                PushPlugin.clientLogger.logDebug("Error is parsing the payload");
            }
            json2 = null;
        }
        return json2;
    }

    /**
     * Keeps only String extras, so the boolean "foreground" is dropped. Each string is decoded
     * first; strings starting with { or [ are parsed from the decoded text, but on a parse failure
     * the original undecoded value is stored. The result is {"payload":{...}}, or null if a put
     * throws.
     */
    private JSONObject convertBundleToJsonOld(Bundle extras) {
        JSONObject json;
        JSONObject json2;
        try {
            json = new JSONObject();
            JSONObject jsondata = new JSONObject();
            Iterator<String> it = extras.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Object value = extras.get(key);
                if (value instanceof String) {
                    String strval = replaceEscapes((String) value);
                    if (strval.startsWith("{")) {
                        try {
                            JSONObject json22 = new JSONObject(strval);
                            jsondata.put(key, json22);
                        } catch (JSONException e) {
                            jsondata.put(key, value);
                        }
                    } else if (strval.startsWith("[")) {
                        try {
                            JSONArray json23 = new JSONArray(strval);
                            jsondata.put(key, json23);
                        } catch (JSONException e2) {
                            jsondata.put(key, value);
                        }
                    } else {
                        jsondata.put(key, strval);
                    }
                }
            }
            json.put("payload", jsondata);
            json2 = json;
        } catch (JSONException e3) {
            if (PushPlugin.isActive()) {
                PushPlugin.clientLogger.logDebug("Error is parsing the payload");
            }
            json2 = null;
        }
        return json2;
    }

    protected void onRegistered(Context context, String registrationId) {
        Log.i(LOG_TAG, "GCMIntentService onRegistered called");
        PushPlugin.clientLogger.logDebug("GCMIntentService onRegistered called");
        Log.i(LOG_TAG, "Registration id is: " + registrationId);
        PushPlugin.clientLogger.logDebug("Registration id is: " + registrationId);
        PushPlugin.handleRegistrationSuccess(context, registrationId);
        // Onboarding runs after the registration-success handling, with the same id.
        PushPlugin.onBoardDevice(registrationId, context);
    }

    protected void onUnregistered(Context context, String registrationId) {
        Log.i(LOG_TAG, "GCMIntentService onUnregistered called");
        PushPlugin.clientLogger.logDebug("GCMIntentService onUnregistered called");
        Log.i(LOG_TAG, "Registration id is: " + registrationId);
        PushPlugin.clientLogger.logDebug("Registration id is: " + registrationId);
    }

    public boolean isInForeground() {
        // The app counts as foreground when the top activity of the first listed running task
        // belongs to this package; the comparison ignores case.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getApplicationContext().getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE);
        if (runningTasks.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getApplicationContext().getPackageName().toString())) {
            return true;
        }
        return false;
    }

    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService("notification");
        // Cancels by tag (the application label) and the fixed id 237; both must match the tag and
        // id used when the notification was posted.
        mNotificationManager.cancel(getAppName(context), 237);
    }

    private static String getAppName(Context context) {
        CharSequence appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        return (String) appName;
    }

    /**
     * Every intent from the push broadcast receiver lands here. Registration intents go to
     * onError, onRegistered or onUnregistered, receive intents go to onMessage, and any other
     * action is only completed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            String registrationId = null;
            // With Play Services the id comes from the intent's "registration_id" extra; otherwise
            // the value stored by GCMRegistrar is used.
            if (PushPlugin.checkPlayServices()) {
                registrationId = intent.getStringExtra("registration_id");
            } else {
                registrationId = GCMRegistrar.getRegistrationId(context);
            }
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            // The error takes precedence, then a present registration id, and only then the
            // unregistered marker.
            if (error != null) {
                onError(context, error);
            } else if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, registrationId);
            }
        } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            onMessage(context, intent);
        }
        // Runs after every branch, including unknown actions, so the receiver's wakeful hold is
        // released for each intent.
        PushGCMBroadCastReciever.completeWakefulIntent(intent);
    }
}
