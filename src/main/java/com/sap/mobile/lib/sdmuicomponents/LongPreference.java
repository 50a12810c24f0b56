/*
 * A dialog preference for a long value in the default SharedPreferences, edited in a digits-only
 * text field. The default here is nullable: a missing or non-numeric android:defaultValue leaves
 * it null, and the field can then open empty. When the dialog view is built, the SharedPreferences
 * entry comes first, then the SDM store, then the default. A positive close parses and commits the
 * text. The context-menu item resets the key in the SDM store and refreshes only the field.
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

public class LongPreference extends DialogPreference {
	
	/**
	 * Null means there is no usable default; each place that shows it turns null into an empty
	 * field.
	 */
	protected Long defaultValue = null;
	protected EditText et;
	protected Context mContext;
	protected ViewGroup layout;
	protected SharedPreferences sh;

	public LongPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getAttributeValue returns null when the attribute is absent, and parseLong(null) throws
		// NumberFormatException; the catch turns that, and text such as "abc", into a null
		// default.
		String defValueStr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		try{
			defaultValue = Long.parseLong(defValueStr);
		}
		catch(NumberFormatException nfe)
		{
			defaultValue = null;
		}
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutID = this.getDialogLayoutResource();
		
		// A resource id of 0 means no dialog layout resource, so a padded vertical LinearLayout is
		// built in code.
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
		// Only the digits 0 to 9 pass this filter, so no minus sign can be entered.
		filters[0] = new DigitsKeyListener();
		et.setFilters(filters);
		Long initValue;
		if (defaultValue != null) {
			sh.getLong(key, defaultValue);
		}
		// When neither store has an entry and defaultValue is null, initValue is null and the
		// field is left empty.
		if(pref.containsPreference(key))
		{
			try {
				// The SharedPreferences value wins when present, otherwise the SDM value is used;
				// a failed SDM read shows 0.
				initValue = sh.getLong(key, pref.getLongPreference(key));
			} catch (SDMPreferencesException e) {
				initValue =Long.valueOf(0);
			}
		} else {
			// contains is checked first because getLong needs a primitive fallback and
			// defaultValue may be null. For example, with no entry and a default of 30 the field
			// shows "30", and with no entry and no default it shows nothing.
			initValue = sh.contains(key) ? Long.valueOf(sh.getLong(key, 0L)) : defaultValue;
		}
		et.setText(initValue == null ? "" : initValue.toString());
		layout.addView(et);
		
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){
			
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			// Digits only, so the value is never negative; an empty field, or more digits than fit
			// in a long, makes parseLong throw, and then nothing is saved.
			try {
				editor.putLong(getKey(), Long.parseLong(et.getText().toString()));
				editor.commit();
			} catch (NumberFormatException nfe) {
				// keep the stored value
			}
		}
	}
	
	/**
	 * Text field whose context menu offers "Restore to default" for the SDM store and key it was
	 * created with.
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
			if (mPreferences.containsPreference(mKey)) {
				try {
					// The restored value is read through the int getter; without a default the
					// fallback branches leave the field empty.
					setText(mPreferences.getIntPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(defaultValue == null ? "" : defaultValue.toString());
				}
			}
			else {
				setText(defaultValue == null ? "" : defaultValue.toString());
			}
			// Returning true marks the menu click as handled.
			return true;
		}
	}
}
