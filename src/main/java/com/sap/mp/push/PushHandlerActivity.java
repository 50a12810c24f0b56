/*
 * Runs once per tapped notification and shows nothing itself: it queues the message for the page,
 * cancels the notification, brings the existing task forward and finishes.
 */
package com.sap.mp.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started when the user taps a push notification: hands the message to the page, removes the
 * notification and brings the application to the front.
 */
public class PushHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String message = extras.getString("c2dm_data");
            if (message != null) {
                PushPlugin.storeNotification(message);
                // Sends only when the page has called initPush; otherwise the message stays
                // queued.
                PushPlugin.deliverNotifications();
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing NOTIFICATIONID reads as 0, so then notification id 0 is cancelled.
            notificationManager.cancel(extras.getInt("NOTIFICATIONID"));
        }
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // These flags bring an existing instance of the launch activity forward instead of
            // starting a second one.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(launchIntent);
        }
        finish();
    }
}
