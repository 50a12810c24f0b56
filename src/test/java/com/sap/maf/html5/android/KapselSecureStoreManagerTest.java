/*
 * Takes the shared secure store manager through a whole store life cycle in one test. It creates
 * the store, sets a password policy, stores values, and locks and unlocks, including with a wrong
 * passcode. It then changes the passcode against the policy and lets the store lock itself after a
 * stay in the background, before removing it. Each step relies on the state the previous one left
 * in the singleton, so the order of calls matters.
 */
package com.sap.maf.html5.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sybase.persistence.DataVault.DVPasswordPolicy;
import com.sybase.persistence.DataVaultException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KapselSecureStoreManagerTest {

	/**
	 * Runs a call expected to throw DataVaultException and returns its error code. If nothing is
	 * thrown, fail ends the test, so the trailing return 0 is never reached.
	 */
	private static int code(Runnable call) {
		try {
			call.run();
		} catch (DataVaultException e) {
			return e.getErrorCode();
		}
		fail("no DataVaultException");
		return 0;
	}

	@Test
	public void storeLifecycleAndBackgroundLock() {
		// The manager is a singleton, so init binds it to the application context and the
		// "onlineApp" name that every later call uses.
		final KapselSecureStoreManager manager = KapselSecureStoreManager.getInstance();
		manager.init(RuntimeEnvironment.getApplication(), "onlineApp");
		assertFalse(manager.isStoreAvailable());
		assertEquals(KapselSecureStoreManager.DEFAULT_TIMEOUT, manager.getTimeout());

		// The policy is set after the store exists and before it is unlocked; getPwdOn is true
		// once the store was created with a passcode.
		manager.createStore("Pass1234", "onlineApp");
		DVPasswordPolicy policy = new DVPasswordPolicy();
		policy.setMinLength(8);
		policy.setHasDigits(true);
		manager.setSecureStorePasswordPolicy(policy);
		manager.unlockStore("Pass1234");
		manager.addDataToStore("user", "dave");
		manager.addDataToStore("provParams", new byte[] {9});
		assertTrue(manager.getPwdOn());
		assertEquals(8, manager.getSecureStorePasswordPolicy().getMinLength());

		manager.lockStore();
		assertFalse(manager.isStoreOpen());
		// A wrong passcode on a locked store gives error code 5 and leaves it locked.
		assertEquals(5, code(() -> manager.unlockStore("Pass9999")));
		manager.unlockStore("Pass1234");
		assertEquals("dave", manager.getDataFromStore("user"));

		// "NoDigits" has eight characters but no digit, so the policy refuses it with code 57;
		// "Word5678" meets both rules.
		assertEquals(57, code(() -> manager.changeApplicationPassword("Pass1234", "NoDigits")));
		manager.changeApplicationPassword("Pass1234", "Word5678");
		manager.lockStore();
		manager.unlockStore("Word5678");
		assertArrayEquals(new byte[] {9}, manager.getByteDataFromStore("provParams"));

		// With a 10-second timeout, 11 seconds in the background are past the limit, so coming
		// back to the foreground finds the store locked.
		manager.setTimeout(10);
		manager.setAppInBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		manager.setAppInForeground();
		assertFalse(manager.isStoreOpen());
		assertEquals(10, manager.getTimeout());

		manager.unlockStore("Word5678");
		// The store must be unlocked before removal; afterwards neither a store nor the password
		// flag remains.
		manager.removeStore();
		assertFalse(manager.isStoreAvailable());
		assertFalse(manager.getPwdOn());
	}
}
