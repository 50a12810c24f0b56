/*
 * A dialog preference that edits free text stored under its key in the default SharedPreferences.
 * When the dialog view is built, the field shows the SharedPreferences value if one exists,
 * otherwise the SDM store's string for the key, otherwise the XML defaultValue. A positive close
 * commits the text as typed, with no parsing, so an empty field is saved as an empty string. The
 * field's context menu resets the key in the SDM store and shows the restored value or the XML
 * default, without writing to SharedPreferences.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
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

public class StringPreference extends DialogPreference {
	
	/**
	 * The constructor replaces this with the android:defaultValue attribute, which is null when
	 * the attribute is absent.
	 */
	protected String defaultValue = "";
	protected EditText et;
	protected Context mContext;
	protected ViewGroup layout;
	protected SharedPreferences sh;

	public StringPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	protected View onCreateDialogView() {
		int layoutID = this.getDialogLayoutResource();
		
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
		String initValue = sh.getString(key, defaultValue);
		// When the SDM store has the key, its string becomes the fallback for SharedPreferences;
		// if that read throws, the field shows an empty string.
		if(pref.containsPreference(key))
		{
			initValue = "";
			try {
				initValue = sh.getString(key, pref.getStringPreference(key));
			} catch (SDMPreferencesException e) {
			}
		} else {
			// The XML default is shown only when SharedPreferences holds no value for this
			// key.
			initValue = sh.getString(key, defaultValue);
		}

		et.setText(initValue);
		layout.addView(et);
		return layout;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult){
			
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = sh.edit();
			// The text is stored exactly as typed, so a confirmed empty field saves "".
			editor.putString(getKey(), et.getText().toString());
			editor.commit();
		}
	}
	
	/**
	 * Text field whose context menu adds "Restore to default" for the SDM store and key given at
	 * creation.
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
			// After the reset, a key still present in the store supplies the shown text; a missing
			// key or a failed read shows the XML default, which may be null.
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey)) {
				try {
					setText(mPreferences.getStringPreference(mKey).toString());
				} catch (SDMPreferencesException e) {
					setText(defaultValue);
				}
			}
			else {
				setText(defaultValue);
			}
			return true;
		}
	}
}
