/*
 * Checks Preferences, which is backed by the app's default SharedPreferences. It covers typed
 * setters and getters with their defaults, change listeners registered per key, and the way
 * LOG_LEVEL drives the Logger's level. It also checks that bad values, wrong types and refused
 * removals raise PreferencesException with distinct error codes. The last check writes straight
 * into SharedPreferences, to show that validation also runs on changes made outside the class.
 */
package com.sap.mobile.lib.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sap.mobile.lib.supportability.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Context ctx;
	private Logger logger;
	private Preferences prefs;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		logger = new Logger();
		prefs = new Preferences(ctx, logger);
	}

	/**
	 * Runs a call that is expected to fail and returns the PreferencesException error code. A call
	 * that returns normally fails the test, and fail() throws, so the trailing return 0 only
	 * satisfies the compiler.
	 */
	private static int errorOf(ThrowingRunnable call) {
		try {
			call.run();
		} catch (PreferencesException e) {
			return e.getErrorCode();
		}
		fail("no PreferencesException");
		return 0;
	}

	/**
	 * Runnable cannot throw the checked PreferencesException, so the lambdas in errorOf need their
	 * own interface.
	 */
	interface ThrowingRunnable {
		void run() throws PreferencesException;
	}

	@Test
	public void typedValuesAreStoredAndListenersNotified() throws Exception {
		// Before any set, the HTTPS port reads its default of 443.
		assertEquals(443, (int) prefs.getIntPreference(IPreferences.CONNECTIVITY_HTTPS_PORT));
		prefs.setIntPreference(IPreferences.CONNECTIVITY_CONNTIMEOUT, 5000);
		prefs.setStringPreference(IPreferences.SAP_APPLICATIONID_HEADER_VALUE, "APP.2");
		prefs.setBooleanPreference(IPreferences.SAPPASSPORT_ENABLED, true);
		prefs.setLongPreference("APP_LONG", 7L);
		prefs.setFloatPreference("APP_FLOAT", 1.5f);
		assertEquals(5000, (int) prefs.getIntPreference(IPreferences.CONNECTIVITY_CONNTIMEOUT));
		assertEquals("APP.2", prefs.getStringPreference(IPreferences.SAP_APPLICATIONID_HEADER_VALUE));
		assertTrue(prefs.getBooleanPreference(IPreferences.SAPPASSPORT_ENABLED));
		assertEquals(7L, (long) prefs.getLongPreference("APP_LONG"));
		assertEquals(1.5f, prefs.getFloatPreference("APP_FLOAT"), 0f);
		// getAllPreferences returns values boxed by key, so the stored 5000 comes back as an
		// Integer.
		assertEquals(5000, prefs.getAllPreferences().get(IPreferences.CONNECTIVITY_CONNTIMEOUT));

		final List<String> seen = new ArrayList<String>();
		IPreferenceChangeListener listener = (key, value) -> seen.add(key + "=" + value);
		// The listener is tied to CACHE_CAPACITY only. The write of 300 is reported, the
		// CACHE_MAX_SEARCH_RESULTS write is not, and the write of 400 after unregistering is not,
		// which leaves exactly one entry.
		prefs.registerPreferenceChangeListener(IPreferences.CACHE_CAPACITY, listener);
		prefs.setIntPreference(IPreferences.CACHE_CAPACITY, 300);
		prefs.setIntPreference(IPreferences.CACHE_MAX_SEARCH_RESULTS, 30);
		prefs.unRegisterPreferenceChangeListener(IPreferences.CACHE_CAPACITY, listener);
		prefs.setIntPreference(IPreferences.CACHE_CAPACITY, 400);
		assertEquals(Arrays.asList("CACHE_CAPACITY=300"), seen);

		// Setting LOG_LEVEL through preferences also changes the level of the Logger passed to the
		// constructor.
		prefs.setIntPreference(IPreferences.LOG_LEVEL, 3);
		assertEquals(3, logger.getLogLevel());
	}

	@Test
	public void badValuesRaisePreferencesExceptionAndKeepTheOldValue() throws Exception {
		// 1001 is rejected and CACHE_CAPACITY still reads 250, so a failed set leaves the old
		// value in place.
		assertEquals(252010, errorOf(() -> prefs.setIntPreference(IPreferences.CACHE_CAPACITY, 1001)));
		assertEquals(250, (int) prefs.getIntPreference(IPreferences.CACHE_CAPACITY));
		// An out-of-range level and a non-numeric string are refused with different codes, and the
		// logger keeps level 6 through both.
		assertEquals(252023, errorOf(() -> prefs.setIntPreference(IPreferences.LOG_LEVEL, 9)));
		assertEquals(252024, errorOf(() -> prefs.setStringPreference(IPreferences.LOG_LEVEL, "debug")));
		assertEquals(6, logger.getLogLevel());
		// Reading a string-valued key as an int is its own error, not a conversion.
		assertEquals(252003, errorOf(() -> prefs.getIntPreference(IPreferences.SAP_APPLICATIONID_HEADER_VALUE)));
		assertEquals(252022, errorOf(() -> prefs.setStringPreference(IPreferences.PARSER_FOLDER_PATH, "/tmp")));
		// Removing a built-in key and removing an unknown key are both refused, each with its own
		// code.
		assertEquals(252027, errorOf(() -> prefs.removePreference(IPreferences.CACHE_CAPACITY)));
		assertEquals(252028, errorOf(() -> prefs.removePreference("NOT_THERE")));

		// an invalid value written past the class is reset to the default before listeners see it
		// (the reset itself is a second change)
		final List<Object> seen = new ArrayList<Object>();
		prefs.registerPreferenceChangeListener(IPreferences.CACHE_MAX_SEARCH_RESULTS, (key, value) -> seen.add(value));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putInt(IPreferences.CACHE_MAX_SEARCH_RESULTS, 5000).commit();
		assertEquals(Arrays.<Object> asList(25, 25), seen);
		// The key is gone from SharedPreferences after the reset, so the 25 that both listener
		// calls received is the default, not a stored value.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(ctx).contains(IPreferences.CACHE_MAX_SEARCH_RESULTS));
	}
}
