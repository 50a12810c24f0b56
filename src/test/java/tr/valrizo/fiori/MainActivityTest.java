/*
 * Starts MainActivity through CordovaHarness. By reflection on CordovaActivity's private fields,
 * it checks that the launch URL ends in index.html and that the web view has a plug-in manager. It
 * also checks that the app name resource reads Client.
 */
package tr.valrizo.fiori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndLoadsTheConfiguredPage() throws Exception {
        MainActivity activity = CordovaHarness.start().activity;

        Field launchUrl = CordovaActivity.class.getDeclaredField("launchUrl");
        launchUrl.setAccessible(true);
        assertTrue(((String) launchUrl.get(activity)).endsWith("index.html"));

        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        assertNotNull(((CordovaWebView) appView.get(activity)).getPluginManager());

        assertEquals("Client", activity.getString(R.string.app_name));
    }
}
