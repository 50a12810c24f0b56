/*
 * Checks SDMPreferences against the app's default shared-preferences store. Typed setters and
 * getters must round-trip values, and known SDM keys must fall back to built-in defaults. Values
 * that break a key's rules must be refused with an SDMPreferencesException carrying a fixed error
 * code, and change listeners must see only validated values. setUp builds a fresh instance for
 * each test, but every instance reads the same store, so a value written by one is visible to
 * another. codeOf turns an expected exception into its error code so each bad call fits in one
 * assertion.
 */
package com.sap.mobile.lib.sdmconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.mobile.lib.supportability.SDMLogger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferencesTest {
	private SDMPreferences preferences;
	private SDMLogger logger;

	@Before
	public void setUp() {
		// A new logger for each test; SDMPreferences takes it as a constructor argument.
		logger = new SDMLogger();
		preferences = new SDMPreferences(RuntimeEnvironment.getApplication(), logger);
	}

	/**
	 * Runs the call and returns the error code of the SDMPreferencesException it throws; a call
	 * that returns normally fails the test.
	 */
	private static int codeOf(ThrowingCall call) {
		try {
			call.run();
		} catch (SDMPreferencesException e) {
			return e.getErrorCode();
		}
		fail("no SDMPreferencesException");
		// Never reached, because fail throws; it only satisfies the compiler's need for a return.
		return 0;
	}

	/**
	 * Runnable can't declare the checked SDMPreferencesException, so the lambdas passed to codeOf
	 * target this interface instead.
	 */
	interface ThrowingCall {
		void run() throws SDMPreferencesException;
	}

	@Test
	public void typedValuesAreSetAndReadBackAndDefaultsApply() throws Exception {
		// Before anything is written, known keys give their built-in defaults while an app key
		// with no default gives null.
		assertEquals(Integer.valueOf(443), preferences.getIntPreference(ISDMPreferences.SDM_CONNECTIVITY_HTTPS_PORT));
		assertEquals(Boolean.FALSE, preferences.getBooleanPreference(ISDMPreferences.SAPPASSPORT_ENABLED));
		assertNull(preferences.getStringPreference("APP_KEY"));

		preferences.setIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY, 100);
		preferences.setStringPreference("APP_KEY", "value");
		// 5000000000 is above Integer.MAX_VALUE (2147483647), so this checks that long values are
		// stored without truncation to int.
		preferences.setLongPreference("APP_LONG", 5000000000L);
		preferences.setFloatPreference("APP_FLOAT", 1.5f);
		preferences.setBooleanPreference(ISDMPreferences.SDM_PERSISTENCE_SECUREMODE, false);
		assertEquals(Integer.valueOf(100), preferences.getIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY));
		assertEquals("value", preferences.getStringPreference("APP_KEY"));
		assertEquals(Long.valueOf(5000000000L), preferences.getLongPreference("APP_LONG"));
		assertEquals(Float.valueOf(1.5f), preferences.getFloatPreference("APP_FLOAT"));
		assertEquals(Boolean.FALSE, preferences.getBooleanPreference(ISDMPreferences.SDM_PERSISTENCE_SECUREMODE));

		// Another instance reads the same store; a reset key falls back to its default.
		SDMPreferences other = new SDMPreferences(RuntimeEnvironment.getApplication(), new SDMLogger());
		assertEquals(Integer.valueOf(100), other.getIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY));
		other.resetPreference(ISDMPreferences.SDM_CACHE_CAPACITY);
		// The reset was made through the other instance, yet this one now reads 250, the default;
		// so reset removes the stored 100 from the shared store and not just from one instance's
		// view.
		assertEquals(Integer.valueOf(250), preferences.getIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY));
	}

	@Test
	public void badValuesRaiseSDMPreferencesExceptionAndAreNotStored() throws Exception {
		// The rejected capacity must not be written: the next line still reads the default 250.
		assertEquals(252010, codeOf(() -> preferences.setIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY, 5000)));
		assertEquals(Integer.valueOf(250), preferences.getIntPreference(ISDMPreferences.SDM_CACHE_CAPACITY));
		// The value has the wrong setter type for an int key, and the code differs from the range
		// failure above, so type and range are reported apart.
		assertEquals(252009, codeOf(() -> preferences.setLongPreference(ISDMPreferences.SDM_CACHE_CAPACITY, 5)));
		// Each of these keys has its own rule and its own code, so a change to one check shows up
		// here as a code mismatch.
		assertEquals(252008, codeOf(() -> preferences.setIntPreference(ISDMPreferences.SDM_CACHE_MAX_SEARCH_RESULTS, -1)));
		assertEquals(252014, codeOf(() -> preferences.setIntPreference(ISDMPreferences.SDM_PERSISTENCE_BYTE_BUFFER_SIZE, 512)));
		assertEquals(252017, codeOf(() -> preferences.setIntPreference(ISDMPreferences.SDM_CONNECTIVITY_CONNTIMEOUT, -5)));
		assertEquals(252016, codeOf(() -> preferences.setStringPreference(ISDMPreferences.SDM_PERSISTENCE_CIPHER_TRANSFORMATION, "NoSuchCipher")));
		assertEquals(252022, codeOf(() -> preferences.setStringPreference(ISDMPreferences.SDM_PARSER_FOLDER_PATH, "/tmp")));
		assertEquals(252023, codeOf(() -> preferences.setIntPreference(ISDMPreferences.SDM_LOG_LEVEL, 9)));
		// A value of another type than asked for.
		assertEquals(252003, codeOf(() -> preferences.getIntPreference(ISDMPreferences.SAPPASSPORT_ENABLED)));
		// Defaulted keys can't be removed; unknown keys aren't there to remove.
		assertEquals(252027, codeOf(() -> preferences.removePreference(ISDMPreferences.SDM_CACHE_CAPACITY)));
		assertEquals(252028, codeOf(() -> preferences.removePreference("APP_KEY")));
		// The failed remove must not leave the key behind.
		assertFalse(preferences.containsPreference("APP_KEY"));
	}

	@Test
	public void changeListenersGetValidatedValues() throws Exception {
		// Notifications are kept as "key=value" text so both their order and their values can be
		// compared as strings.
		final List<Object> changes = new ArrayList<Object>();
		ISDMPreferenceChangeListener listener = new ISDMPreferenceChangeListener() {
			@Override
			public void onPreferenceChanged(String key, Object value) {
				changes.add(key + "=" + value);
			}
		};
		// Listeners are registered per key, so only SDM_LOG_LEVEL changes reach this one.
		preferences.registerPreferenceChangeListener(ISDMPreferences.SDM_LOG_LEVEL, listener);
		preferences.setIntPreference(ISDMPreferences.SDM_LOG_LEVEL, 3);
		// Exactly one notification, carrying the value as written.
		assertEquals("[SDM_LOG_LEVEL=3]", changes.toString());

		// A value written around SDMPreferences that breaks the rules is dropped: listeners get the default.
		RuntimeEnvironment.getApplication().getSharedPreferences(
				RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
				.edit().putInt(ISDMPreferences.SDM_LOG_LEVEL, 42).commit();
		// The direct write goes to the package name plus "_preferences" with mode 0, the same
		// store SDMPreferences uses. SDMPreferences still sees that change and must not forward
		// 42.
		assertFalse(changes.toString(), changes.contains("SDM_LOG_LEVEL=42"));
		// The last notification carries 6, the log-level default, in place of the invalid 42.
		assertEquals("SDM_LOG_LEVEL=6", changes.get(changes.size() - 1));
		// The key still counts as present, and reading it gives the default rather than 42.
		assertTrue(preferences.containsPreference(ISDMPreferences.SDM_LOG_LEVEL));
		assertEquals(Integer.valueOf(6), preferences.getIntPreference(ISDMPreferences.SDM_LOG_LEVEL));

		// After unregistering, a further valid write must add no notification.
		preferences.unRegisterPreferenceChangeListener(ISDMPreferences.SDM_LOG_LEVEL, listener);
		int seen = changes.size();
		preferences.setIntPreference(ISDMPreferences.SDM_LOG_LEVEL, 4);
		assertEquals(seen, changes.size());
	}
}
