/*
 * A check-box preference whose checked state is loaded from the SDM preferences store when its
 * view is built. A long press opens a dialog that can restore the store's default or flip the
 * selection. onCreateView must run before either dialog action, because it sets key and pref,
 * which both Runnables read. Dialog choices do not change state inside the dialog callback; they
 * post a Runnable to mHandler, which runs it later on the looper of the thread that created this
 * preference.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

public class BooleanPreference extends CheckBoxPreference implements View.OnClickListener, View.OnLongClickListener {

	protected ISDMPreferences pref;
	protected Context mContext;
	protected View mView;
	protected String key;
	/**
	 * Null until onCreateView finds the key in the SDM store; while null, the checked state
	 * inherited from the superclass is left alone.
	 */
	protected Boolean defaultValue = null;
	protected final Handler mHandler = new Handler();
	
	public BooleanPreference(Context context) {
		super(context);
		mContext = context;
	}

	public BooleanPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BooleanPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		key = getKey();
		pref = new SDMPreferences(this.getContext(), new SDMLogger());
		if(pref.containsPreference(key)){
			try {
				defaultValue = pref.getBooleanPreference(key);
			} catch (SDMPreferencesException e) {
				// A stored value that cannot be read as a boolean counts as unchecked.
				defaultValue = false;
			}
		}
		if(defaultValue != null)
		{
			setChecked(defaultValue);
		}
		
		mView = super.onCreateView(parent);
		// Both listeners are set on the whole row. onClick forwards to the superclass, so a short
		// tap still toggles the box as usual.
		mView.setOnLongClickListener(this);
		mView.setOnClickListener(this);
		
		return mView;
	}

	public boolean onLongClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// The item index matches the switch below: 0 restores and 1 toggles. The second label
		// follows the current state, so a checked box offers "Unselect".
		String[] items = new String[2];
		items[0] = "Restore defaults";
		if (isChecked()) {
			items[1] = "Unselect";
		} else {
			items[1] = "Select";
		}
		
		builder.setTitle("Edit preference");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	switch (id) {
				case 0:
					mHandler.post(mRestoreDefault);
					break;
				case 1:
					mHandler.post(mChangeSelection);
					break;
				}
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();

		// Returning true consumes the long press, so no short click follows it.
		return true;
	}

	public void onClick(View view) {
		super.onClick();
	}
	
	final Runnable mRestoreDefault = new Runnable() {
		public void run() {
			// The key is reset and then read back, so the box shows the store's default; if the
			// read throws, the checked state stays as it was.
			pref.resetPreference(key);
			try {
				setChecked(pref.getBooleanPreference(key));
			} catch (SDMPreferencesException e) {
				e.printStackTrace();
			}
		}
	};
	
	final Runnable mChangeSelection = new Runnable() {
		public void run() {
			setChecked(!isChecked());
		}
	};
}
