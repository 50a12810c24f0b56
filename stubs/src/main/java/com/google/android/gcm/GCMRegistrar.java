/*
 * Stand-in for the legacy GCM client library's com.google.android.gcm.GCMRegistrar (gcm.jar, not served
 * by any registry). No push service can be reached here: register only records the sender ids, and the
 * registration id arrives the way the device would deliver it, in a REGISTRATION intent whose receiver
 * stores it here.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String SENDER_IDS = "senderIds";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() { }

    /** Asks the push service for a registration of these senders; the answer comes as a REGISTRATION intent. */
    public static void register(Context context, String... senderIds) {
        // Only stores the ids; the library's register also sends a registration request to the
        // push service.
        preferences(context).edit().putString(SENDER_IDS, TextUtils.join(",", senderIds)).apply();
    }

    /** Returns the stored registration id, or null when the device is not registered. */
    public static String getRegistrationId(Context context) {
        // Null when the device is not registered, where the library returns an empty string.
        return preferences(context).getString(REGISTRATION_ID, null);
    }

    /** Stores the registration id; null removes it. */
    public static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (registrationId == null) {
            editor.remove(REGISTRATION_ID);
        } else {
            editor.putString(REGISTRATION_ID, registrationId);
        }
        editor.commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
