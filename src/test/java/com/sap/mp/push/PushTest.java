/*
 * Tests the push plugin's GCM path under Robolectric against a local mobile platform server. Each
 * test starts the harness and calls initPush; its callback id becomes the listener on which
 * messages reach the page. deliver sends a GCM broadcast, checks that the receiver started
 * PushIntentService and runs that service's onHandleIntent directly on the test thread.
 * Registration must reach the server as a connection update. A received message goes straight to
 * the page when this app's activity is on top; otherwise it becomes a notification whose tap hands
 * it to the page.
 */
package com.sap.mp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import tr.valrizo.fiori.CordovaHarness;
import tr.valrizo.fiori.MainActivity;
import tr.valrizo.fiori.server.MobilePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * dispmsg supplies the notification text, and the whole JSON object is what the page receives.
     */
    private static final String MESSAGE = "{\"alert\":\"Order\",\"dispmsg\":\"Order 7 approved\"}";
    private MobilePlatformServer server;
    private CordovaHarness harness;
    private Application app;
    private String listener;

    @Before
    public void startAndListen() throws Exception {
        server = new MobilePlatformServer();
        server.addUser("u", "p");
        server.addApplication("com.example.app");
        harness = CordovaHarness.start();
        app = RuntimeEnvironment.getApplication();
        // Every message later handled by the plugin arrives as a result on this callback id.
        listener = harness.exec("PushPlugin", "initPush", "[]");
    }

    @After
    public void stop() {
        server.close();
    }

    /** The broadcast the device's push service sends, run through the receiver and the service it starts. */
    private void deliver(Intent broadcast) {
        app.sendBroadcast(broadcast);
        // The broadcast receiver runs only when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(PushIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric builds the service but does not run its work, so onHandleIntent is called
        // here and its results are ready when deliver returns.
        Robolectric.buildIntentService(PushIntentService.class, started).create().get().onHandleIntent(started);
    }

    private void topActivityIn(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        // A single running task with packageName's activity on top decides whether the code under
        // test treats a message as foreground or background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void registrationIsStoredAndOnBoarded() throws Exception {
        String id = server.addConnection("com.example.app", "u");
        // The connection JSON points the plugin at the local server's host and port over plain
        // HTTP, with the test user's credentials.
        String connection = "{\"applicationId\":\"com.example.app\",\"applicationConnectionId\":\"" + id + "\","
                + "\"registrationContext\":{\"serverHost\":\"127.0.0.1\",\"serverPort\":" + URI.create(server.url()).getPort()
                + ",\"https\":false,\"user\":\"u\",\"password\":\"p\"}}";
        String register = harness.exec("PushPlugin", "registerForNotificationTypes", "[[\"alert\",\"sound\"],\"4711\"," + connection + "]");

        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("registration_id", "reg-42"));

        // The registration callback answers only after the REGISTRATION broadcast, with the
        // registration id prefixed by s as its payload.
        assertEquals("S01 " + register + " sreg-42", harness.await(register));
        assertEquals("reg-42", GCMRegistrar.getRegistrationId(app));
        // The first request the server saw is the MERGE on this connection, identified both in the
        // path and in the X-SMP-APPCID header.
        MobilePlatformServer.Request merge = server.requests.get(0);
        assertEquals("MERGE", merge.method);
        assertEquals("/odata/applications/v1/com.example.app/Connections('" + id + "')", merge.path);
        assertEquals(id, merge.header("X-SMP-APPCID"));
        // The merge stores the registration id and turns push on in the connection's properties.
        Map<String, String> properties = server.connections.get(id).properties;
        assertEquals("reg-42", properties.get("AndroidGcmRegistrationId"));
        assertEquals("true", properties.get("AndroidGcmPushEnabled"));
    }

    @Test
    public void messageInTheBackgroundPostsANotificationThatHandsItToThePage() throws Exception {
        // With a launcher activity on top, the app counts as being in the background.
        topActivityIn("org.example.launcher");
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "Orders").putExtra("c2dm_data", MESSAGE));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled from the title extra and with dispmsg as its
        // text.
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Orders", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Order 7 approved", notification.extras.getString(Notification.EXTRA_TEXT));

        // The content intent is what a tap would start, so building PushHandlerActivity from it
        // acts out the tap.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<PushHandlerActivity> handler = Robolectric.buildActivity(PushHandlerActivity.class, tapped).create();

        // Creating the handler passes the message JSON to the listener, cancels the notification,
        // finishes itself and starts MainActivity.
        assertEquals("S11 " + listener + " " + new JSONObject(MESSAGE), harness.await(listener));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(handler.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(handler.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageInTheForegroundGoesToThePage() throws Exception {
        // With the app's own activity on top, the message goes to the page directly and no
        // notification is posted.
        topActivityIn(app.getPackageName());
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("c2dm_data", MESSAGE));

        assertEquals("S11 " + listener + " " + new JSONObject(MESSAGE), harness.await(listener));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void messageWithANumberAsDisplayTextStillGoesToThePage() throws Exception {
        topActivityIn(app.getPackageName());
        String message = "{\"alert\":\"Order\",\"dispmsg\":7}";
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("c2dm_data", message));

        // The expected text comes from new JSONObject, so field order and number formatting follow
        // org.json rather than the literal string.
        assertEquals("S11 " + listener + " " + new JSONObject(message), harness.await(listener));
    }
}
