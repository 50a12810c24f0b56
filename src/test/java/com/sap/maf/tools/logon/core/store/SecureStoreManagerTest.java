/*
 * Checks a secure store manager under Robolectric. The first test covers creating a store with a
 * passcode, storing strings and byte arrays, locking, unlocking and removal, and goes through both
 * the manager and its MAFSecureStore view. The second test covers a background lock timeout that
 * runs on the main looper's virtual clock. Each test uses its own store name.
 */
package com.sap.maf.tools.logon.core.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sap.maf.uicontrols.settingscreen.MAFSecureStore;
import com.sybase.persistence.DataVaultException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreManagerTest {

	@Test
	public void opensStoresReadsAndCloses() {
		SecureStoreManager manager = new SecureStoreManager(RuntimeEnvironment.getApplication(), "store1");
		assertFalse(manager.isStoreAvailable());
		manager.createStore("Pass1234");
		assertTrue(manager.isStoreOpen());
		// The same object is used through the MAFSecureStore type, to show that the interface
		// methods reach the same store as the manager's own methods.
		MAFSecureStore store = manager;
		store.addObjectToStore("user", "carol");
		manager.addObjectToStore("cert", new byte[] {4, 5});
		manager.lockStore();
		assertFalse(manager.isStoreOpen());
		try {
			store.getObjectFromStore("user");
			fail();
		} catch (DataVaultException e) {
			// A read from a locked store has to throw DataVaultException rather than return a
			// value, and the test pins the error code it carries.
			assertEquals(8, e.getErrorCode());
		}
		manager.unlockStore("Pass1234");
		assertEquals("carol", store.getObjectFromStore("user"));
		assertArrayEquals(new byte[] {4, 5}, manager.getByteObjectFromStore("cert"));
		// Writing null under a key clears it, so the next read returns null instead of the earlier
		// value.
		store.addObjectToStore("user", null);
		assertNull(store.getObjectFromStore("user"));
		// The store was created with an explicit passcode, so it must not report the default
		// passcode as used.
		assertFalse(manager.isDefaultPasscodeUsed());
		manager.removeStore();
		assertFalse(manager.isStoreAvailable());
	}

	@Test
	public void backgroundTimeoutLocksAndForegroundStopsIt() {
		SecureStoreManager manager = new SecureStoreManager(RuntimeEnvironment.getApplication(), "store2");
		// A null passcode is accepted both here and for the later unlockStore(null).
		manager.createStore(null);
		manager.setTimeout(60);
		manager.setAppInBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		manager.addObjectToStore("k", "v");  // access does not stop the background timeout
		// The timeout is 60 s: 30 s idle, then an access, then 31 s more makes 61 s since the
		// background call, and the store is locked, so the access did not restart the countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertFalse(manager.isStoreOpen());

		manager.unlockStore(null);
		manager.setAppInBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Going to the foreground 30 s into a 60 s timeout cancels the pending lock: 30 + 40 = 70
		// s have passed, yet the store is still open.
		manager.setAppInForeground();
		assertEquals("v", manager.getObjectFromStore("k"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertTrue(manager.isStoreOpen());
	}
}
