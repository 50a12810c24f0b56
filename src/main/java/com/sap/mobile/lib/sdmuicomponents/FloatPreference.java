/*
 * A dialog preference that edits a float in the default SharedPreferences through a single-line
 * text field. onCreateDialogView builds the layout, adds the field and fills it, preferring the
 * SharedPreferences value, then the SDM store's value, then the XML defaultValue. onDialogClosed
 * parses the text and saves it only on a positive result. The field's context menu resets the key
 * in the SDM store and shows the restored value, but it only changes the text, so
 * SharedPreferences changes only if the dialog is then confirmed.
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

public class FloatPreference extends DialogPreference {
	
	/**
	 * Read from the android:defaultValue attribute; 0 when the attribute is absent.
	 */
	protected float defaultValue;
	protected EditText et;
	protected Context mContext;
	protected ViewGroup layout;
	protected SharedPreferences sh;

	public FloatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultValue = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutID = this.getDialogLayoutResource();
		
		// A resource id of 0 means no dialog layout was set, so a padded vertical LinearLayout is
		// built in code instead.
		if(layoutID == 0)
		{
			layout = new LinearLayout(mContext);
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);

			layout = (ViewGroup) inflater.inflate(layoutID, null);
		}
		
		String key = getKey();
		ISDMPreferences pref = new SDMPreferences(mContext, new SDMLogger());
		
		et = new SDMEditText(mContext, pref, key);
		et.setSingleLine();
		et.setSelectAllOnFocus(true);
		InputFilter[] filters = new InputFilter[1];
		// Unsigned decimal input: digits and a decimal point but no minus sign, so only
		// non-negative values can be typed.
		filters[0] = new DigitsKeyListener(false, true);
		et.setFilters(filters);
		float initValue;
		if(pref.containsPreference(key))
		{
			// If the SDM read throws, SharedPreferences is not consulted either and the field
			// shows 0.
			initValue = 0;
			try {
				// An entry in SharedPreferences wins; the SDM value is used only when
				// SharedPreferences has no entry for the key.
				initValue = sh.getFloat(key, pref.getFloatPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			initValue = sh.getFloat(key, defaultValue);
		}
		// Float.toString always includes a fractional part, so a stored 0 shows as "0.0".
		et.setText(new Float(initValue).toString());
		layout.addView(et);
		
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){
			
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			// Parsing throws NumberFormatException if the field is empty or holds only ".", because the
			// filter still lets such text through; nothing is saved then.
			try {
				editor.putFloat(getKey(), Float.parseFloat(et.getText().toString()));
				editor.commit();
			} catch (NumberFormatException e) {
			}
		}
	}
	
	/**
	 * Text field that adds a "Restore to default" item to its context menu, using the SDM store
	 * and key it was given when created.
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
			// After the reset the store is checked again; if it no longer holds the key, or the
			// read fails, the XML default is shown instead.
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					// The restored value is read through the float getter and then shown as its
					// text.
					setText(new Float(mPreferences.getFloatPreference(mKey)).toString());
				} catch (SDMPreferencesException e) {
					setText(new Float(defaultValue).toString());
				}
			}
			else {
				setText(new Float(defaultValue).toString());
			}
			// Returning true marks the menu click as handled.
			return true;
		}
	}
}
