/*
 * Forwards every broadcast it gets, registration or message, to PushIntentService in this package.
 * It keeps the device awake until the service reports it is done. Each started intent carries a
 * numbered wake-lock id. The matching lock sits in a static map until completeWakefulIntent
 * releases it or its 60 second timeout runs out.
 */
package com.sap.mp.push;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.google.android.gcm.GCMRegistrar;

/**
 * Receives the push service's REGISTRATION and RECEIVE broadcasts and hands them to
 * PushIntentService, holding a wake lock until the service calls completeWakefulIntent.
 */
public class PushGCMBroadCastReciever extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "com.sap.mp.push.wakelockid";
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;
    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A registration broadcast carries either a new registration_id, which is saved, or an
        // unregistered extra, which clears the saved id; either way it is also forwarded below.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                GCMRegistrar.setRegistrationId(context, registrationId);
            } else if (intent.getStringExtra("unregistered") != null) {
                GCMRegistrar.setRegistrationId(context, null);
            }
        }
        // A copy with an explicit component, so the original action and extras reach the service
        // in this package.
        Intent service = new Intent(intent);
        service.setComponent(new ComponentName(context.getPackageName(), PushIntentService.class.getName()));
        startWakefulService(context, service);
    }

    static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (activeWakeLocks) {
            int id = nextId++;
            // The id goes in before startService so the service receives it; ids start at 1
            // because 0 stands for no id in completeWakefulIntent.
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            if (component != null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "push:" + component.flattenToShortString());
                // Not reference counted, so one release frees it; the timeout frees it even when
                // the service never calls completeWakefulIntent.
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(WAKE_LOCK_TIMEOUT);
                activeWakeLocks.put(id, wakeLock);
            }
            return component;
        }
    }

    /**
     * Releases the wake lock taken for the intent; false when the intent holds none.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            activeWakeLocks.remove(id);
            return true;
        }
    }
}
