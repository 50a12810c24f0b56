/*
 * Checks the SDM preference widgets inside a real PreferenceActivity. setUp gives each test an
 * empty PreferenceScreen. Tests add widgets built from attribute sets with a key and an optional
 * android:defaultValue, open their dialogs by clicking the list row as a user would, and read the
 * EditText in the dialog. Dialog widgets show the SDMPreferences value for known SDM keys and the
 * XML default for other keys. OK writes the typed value to the default shared preferences, where a
 * new SDMPreferences reads it back.
 */
package com.sap.mobile.lib.sdmuicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferenceWidgetsTest {
	/** The app's own settings screen would be one like it. */
	public static class SettingsActivity extends PreferenceActivity {
	}

	private PreferenceActivity activity;
	private PreferenceScreen screen;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, so its list view exists
		// before preferences are added.
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		activity.setPreferenceScreen(screen);
	}

	/**
	 * Builds the attributes a widget is inflated with; the default is added only when given, so
	 * tests can also build widgets without one.
	 */
	private AttributeSet attrs(String key, String defaultValue) {
		Robolectric.AttributeSetBuilder b = Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key);
		if (defaultValue != null) b.addAttribute(android.R.attr.defaultValue, defaultValue);
		return b.build();
	}

	/** Clicks the preference in the activity's list, the way a user opens its dialog. */
	private void click(Object preference) {
		// Idling the main looper lets the adapter catch up with preferences added to the screen
		// before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches by identity, so the row found holds this exact preference object.
			if (list.getAdapter().getItem(i) == preference) {
				// A row view is created for performItemClick, which opens the preference's dialog
				// the way a tap would.
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when the preference never showed up in the adapter.
		throw new AssertionError("not in the list: " + preference);
	}

	/**
	 * Asserts that the dialog is open, then returns the first EditText found in its window.
	 */
	private static EditText field(DialogPreference preference) {
		Dialog dialog = preference.getDialog();
		assertTrue(dialog.isShowing());
		return findEditText(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search over the view tree; returns the first EditText, or null when the tree has
	 * none.
	 */
	private static EditText findEditText(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEditText(g.getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}

	@Test
	public void dialogWidgetsShowTheSdmValueAndStoreTheEditedOne() throws Exception {
		// The XML default here is 7, yet the field shows 250, so for a known SDM key the
		// SDMPreferences default wins over android:defaultValue.
		IntegerPreference capacity = new IntegerPreference(activity, attrs(ISDMPreferences.SDM_CACHE_CAPACITY, "7"));
		StringPreference attribute = new StringPreference(activity, attrs(ISDMPreferences.SDM_CACHE_PARSER_SEARCH_ATTRIBUTE, null));
		IntegerPreference plain = new IntegerPreference(activity, attrs("APP_COUNT", "7"));
		screen.addPreference(capacity);
		screen.addPreference(attribute);
		screen.addPreference(plain);

		click(capacity);
		assertEquals("250", field(capacity).getText().toString());
		click(attribute);
		// This key has no XML default but still shows the SDM value.
		assertEquals("searchable", field(attribute).getText().toString());
		// A key SDMPreferences doesn't know shows the android:defaultValue.
		click(plain);
		EditText count = field(plain);
		assertEquals("7", count.getText().toString());

		// OK stores the edited value; the SDM store reads it and the widget shows it next time.
		count.setText("12");
		((AlertDialog) plain.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dismissal and the save triggered by the positive button run.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plain.getDialog() != null && plain.getDialog().isShowing());
		// The edited text is stored as an int, not as a string.
		assertEquals(12, PreferenceManager.getDefaultSharedPreferences(activity).getInt("APP_COUNT", 0));
		// A separate SDMPreferences instance reads the value the widget saved.
		assertEquals(Integer.valueOf(12), new SDMPreferences(activity, new SDMLogger()).getIntPreference("APP_COUNT"));
	}

	@Test
	public void longWidgetWithoutDefaultOpensAndAnEmptyOkKeepsNothing() throws Exception {
		LongPreference timeout = new LongPreference(activity, attrs("APP_TIMEOUT", null));
		screen.addPreference(timeout);

		click(timeout);
		// With no default and no stored value, the field opens empty.
		assertEquals("", field(timeout).getText().toString());
		((AlertDialog) timeout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// OK on an empty field leaves the key absent rather than storing zero or an empty string.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("APP_TIMEOUT"));
	}

	@Test
	public void checkBoxWidgetShowsTheSdmValue() throws Exception {
		// The value is stored before the widget is built, so the widget has to take it from the
		// store.
		new SDMPreferences(activity, new SDMLogger()).setBooleanPreference(ISDMPreferences.SAPPASSPORT_ENABLED, true);
		BooleanPreference passport = new BooleanPreference(activity, attrs(ISDMPreferences.SAPPASSPORT_ENABLED, null));
		BooleanPreference secure = new BooleanPreference(activity, attrs(ISDMPreferences.BUSINESSTRANSACTION_ENABLED, null));
		screen.addPreference(passport);
		screen.addPreference(secure);
		// Both rows are bound through the adapter, as a shown list would bind them, before their
		// checked state is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, null, list);
		assertTrue(passport.isChecked());
		// This key has nothing stored, so its box stays unchecked.
		assertFalse(secure.isChecked());
	}
}
