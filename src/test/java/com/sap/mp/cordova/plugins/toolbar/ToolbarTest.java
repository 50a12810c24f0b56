/*
 * Drives the Toolbar plugin through the Cordova harness and checks the activity's action bar and
 * options menu under Robolectric. Plugin calls go through harness.exec. Their effects on the bar
 * show only after the main looper is idled. Menu clicks come back as results on the callback ids
 * that exec returned. The second test checks that refresh on an error page loads the URL saved in
 * shared preferences.
 */
package com.sap.mp.cordova.plugins.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {

    /** The options menu as the activity builds it for its action bar. */
    private static Menu optionsMenu(CordovaHarness harness) {
        // RoboMenu is an in-memory Menu, so the activity fills it as it would the real action bar
        // menu. A fresh menu on each call lets the tests see items that clear removed.
        Menu menu = new RoboMenu(harness.activity);
        // onCreateOptionsMenu must return true for the menu to be displayed, so false fails the
        // test here.
        assertTrue(harness.activity.onCreateOptionsMenu(menu));
        return menu;
    }

    @Test
    public void menuShowsTheBuiltInAndAddedItemsAndReportsSelectionsToTheObserver() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        ActionBar bar = harness.activity.getActionBar();
        assertNotNull(bar);
        // Work the activity posts runs only when the main looper is idled, and the bar starts out
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());

        String observer = harness.exec("Toolbar", "setObserver", "[]");
        String share = harness.exec("Toolbar", "add", "[{\"label\":\"Share\",\"id\":\"share\",\"icon\":\"ic_menu_home\"}]");
        harness.exec("Toolbar", "show", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());

        Menu menu = optionsMenu(harness);
        // There are three built-in items with ids 1, 3 and 4 plus the added item, which gets id 5;
        // id 2 is not in this menu.
        assertEquals(4, menu.size());
        assertEquals("Refresh", menu.findItem(1).getTitle().toString());
        assertEquals("Home", menu.findItem(3).getTitle().toString());
        assertEquals("Help", menu.findItem(4).getTitle().toString());
        assertEquals("Share", menu.findItem(5).getTitle().toString());
        assertNotNull(menu.findItem(5).getIcon());

        assertTrue(shadowOf(harness.activity).clickMenuItem(5));
        // The add callback answers the click first. Only its prefix is compared: the 4-character
        // status and space, the callback id, and one more space, which is share.length() + 5
        // characters.
        assertEquals("S11 " + share + " ", harness.await(share).substring(0, share.length() + 5));
        assertEquals("S11 " + observer + " [\"itemClick\",\"share\"]", harness.await(observer));
        assertTrue(shadowOf(harness.activity).clickMenuItem(3));
        // A built-in item reports its title, while an added item reports the id it was given in
        // add.
        assertEquals("S11 " + observer + " [\"itemClick\",\"Home\"]", harness.await(observer));

        assertEquals("S01", harness.await(harness.exec("Toolbar", "clear", "[]")).substring(0, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());
        // After clear, the added item is gone and only the three built-in items remain.
        assertEquals(3, optionsMenu(harness).size());

        harness.exec("Toolbar", "show", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());
        // setEnabled with false hides a bar that is showing.
        harness.exec("Toolbar", "setEnabled", "[false]");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());
    }

    @Test
    public void refreshOnAnErrorPageLoadsTheFailingUrl() throws Exception {
        CordovaHarness harness = CordovaHarness.start();
        PreferenceManager.getDefaultSharedPreferences(harness.activity).edit()
                .putString("failingUrl", "http://localhost/app.html").commit();
        // Loading this error-page URL makes refresh load the saved failingUrl instead of the
        // current page.
        harness.webView.loadUrlIntoView("https://localhost/CannotReachHost.html", false);
        // The menu must be created before clickMenuItem can find item 1.
        optionsMenu(harness);

        assertTrue(shadowOf(harness.activity).clickMenuItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/app.html", harness.webView.getUrl());
    }
}
