/*
 * A dialog preference that edits an int in the default SharedPreferences through a text field
 * limited to digits. When the dialog view is built, the field is filled from the SharedPreferences
 * entry if there is one, otherwise from the SDM store's int for the key, otherwise from the XML
 * defaultValue. Confirming the dialog parses the text and commits it, and cancelling saves
 * nothing. A context-menu item on the field resets the key in the SDM store and puts the restored
 * or default value into the field without saving it.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

public class IntegerPreference extends DialogPreference {

	/**
	 * Read from android:defaultValue as an int; 0 when the attribute is absent.
	 */
	protected int defaultValue;
	protected EditText et;
	protected Context mContext;
	protected ViewGroup layout;
	protected SharedPreferences sh;

	public IntegerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutID = this.getDialogLayoutResource();
		
		// A resource id of 0 means no dialog layout was set, so a padded vertical LinearLayout is
		// created instead.
		if(layoutID == 0)
		{
			layout = new LinearLayout(mContext);
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			layout = (ViewGroup) inflater.inflate(layoutID, null);
		}
		
		ISDMPreferences pref = new SDMPreferences(mContext, new SDMLogger());
		String key = getKey();
		
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine();
		et.setSelectAllOnFocus(true);
		InputFilter[] filters = new InputFilter[1];
		// The no-argument DigitsKeyListener accepts only 0 to 9, so neither a sign nor a decimal
		// point can be typed, and values entered here are never negative.
		filters[0] = new DigitsKeyListener();
		et.setFilters(filters);
		int initValue;
		if(pref.containsPreference(key))
		{
			// Stays 0 when the SDM read throws; SharedPreferences is then not consulted.
			initValue = 0;
			try {
				// The SharedPreferences entry takes precedence, and the SDM value serves only as
				// the fallback.
				initValue = sh.getInt(key, pref.getIntPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			initValue = sh.getInt(key, defaultValue);
		}
		// For example, a stored 42 appears as the text "42".
		et.setText(new Integer(initValue).toString());
		layout.addView(et);
		
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){
			
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			// An empty field, or a number above Integer.MAX_VALUE such as 3000000000, makes
			// parseInt throw NumberFormatException, and then nothing is saved.
			try {
				editor.putInt(getKey(), Integer.parseInt(et.getText().toString()));
				editor.commit();
			} catch (NumberFormatException nfe) {
			}
		}
	}
	
	/**
	 * Text field whose context menu gains "Restore to default", acting on the SDM store and key
	 * passed in at creation.
	 */
	private class SDMEditText extends EditText implements MenuItem.OnMenuItemClickListener {
		private ISDMPreferences mPreferences;
		private String mKey;

		public SDMEditText(Context context, ISDMPreferences preferences, String key) {
			super(context);
			mPreferences = preferences;
			mKey = key;
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			super.onCreateContextMenu(menu);
			menu.add("Restore to default").setOnMenuItemClickListener(this);
		}

		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			// The store is checked again after the reset; a missing key or a failed read falls
			// back to the XML default.
			if (mPreferences.containsPreference(mKey)) {
				try {
					// The getter's result is turned into text by calling toString on it directly.
					setText(mPreferences.getIntPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(new Integer(defaultValue).toString());
				}
			}
			else {
				setText(new Integer(defaultValue).toString());
			}
			return true;
		}
	}
}
