/*
 * Shows a settings screen built from JSON UI data supplied by AppPreferences, and checks each
 * change with a JavaScript validation function before storing it in the default SharedPreferences.
 * PrefsActivity hosts SettingsFragment, which reads the UI data, builds categories and items,
 * loads the web app into a hidden WebView and attaches one change listener to every item. The
 * listener records the pending item and value in prefComponent and storedNewValue, then runs the
 * validation function. Its result comes back through WebAppInterface to javascriptCallFinished,
 * which either writes the value or reopens the editor and shows a dialog that restores the last
 * stored value. The activity reports its outcome to the caller through result codes and extras.
 */
package com.sap.mp.cordova.plugins.apppreferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefsActivity extends Activity {

	/**
	 * Shared by the fragment: loadWebApp creates it, and the change listener runs each validation
	 * call in it.
	 */
	private static WebView webView;

	// a flag that specifies whether the activity is being finished via the back button
    private boolean finishing = false;

	@Override
	protected void onPause () {

		super.onPause();

		// Any pause not started by the back key (for example, leaving the app) ends the screen
		// with result code 2 and an errorInfo extra. The back path sets finishing first, so its
		// RESULT_OK is kept.
		if (!finishing) {
			Intent returnIntent = new Intent(this, AppPreferences.class);
			returnIntent.putExtra("errorInfo", "Left app.");
			setResult(2, returnIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// display the fragment as the main content.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	@Override
	//set return intent with page result to calling activity
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean returnCode = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// finishing must be set before finish() so that the onPause that follows does not
				// replace RESULT_OK with code 2.
				setResult(RESULT_OK);
				finishing = true;
				finish();

				returnCode = true;

				break;

			default:
				// Other keys go to the base handler, and its return value tells whether the event
				// was consumed.
				returnCode = super.onKeyDown(keyCode, event);
				break;
		}

		return returnCode;
    }

	/**
	 * This fragment shows the preferences built from the preferences UI data.
	 */
	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * Holds the item being built while buildPreferencesScreen runs, because
		 * setSummaryWithValue reads it. After that it holds the item whose change is awaiting
		 * validation, and javascriptCallFinished, undoSelection and showKapselDialog act on it.
		 */
		private PreferenceScreen screen = null;
		private Preference prefComponent = null;
		private SharedPreferences preferences = null;
		/**
		 * Trimmed text of the value awaiting validation. Boolean items store "true" or "false"
		 * here, which are parsed back when the value is written.
		 */
		private String storedNewValue = "";

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			JSONArray preferencesJsonArray = AppPreferences.getPreferencesUIData();
			// Must be set before buildPreferencesScreen, because every item reads its current
			// value from it.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

			buildPreferencesScreen (preferencesJsonArray);
		}

		@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
		private void loadWebApp (String webAppPath) {

			// JavaScript is enabled and WebAppInterface is exposed as "AndroidFunction". The
			// validation call depends on that name to send its result back.
			webView = new WebView(getActivity());

			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new WebAppInterface(getActivity()), "AndroidFunction");

			webView.loadUrl(webAppPath);
		}

		public void javascriptCallFinished(final String value) {

			// Expects JSON shaped like {"validationResult":true,"descriptionResult":"..."}. If
			// parsing fails, validationResult stays false, so the change is treated as invalid
			// with an empty description.
			boolean validationResult = false;
			String descriptionResult = "";
			try {

				JSONObject validationReturnValue = new JSONObject(value);

				validationResult = validationReturnValue.getBoolean("validationResult");
				descriptionResult = validationReturnValue.getString("descriptionResult");

			} catch (JSONException e) {
				SMPBasePlugin.logStackTrace(AppPreferences.clientLogger, e);
				AppPreferences.clientLogger.logError(e.toString());
			}

			// Showing error message if it was not valid, otherwise store value in default shared preference
			if (!validationResult) {

				// Reopens the editor so the user can enter another value. findPreference returns
				// the item built as EditTextPref or ListPref for that key.
				if (prefComponent instanceof EditTextPreference) {
					EditTextPref editTestPref = (EditTextPref) findPreference(prefComponent.getKey());
					editTestPref.show();
				} else if (prefComponent  instanceof  ListPreference){
					ListPref listPref = (ListPref) findPreference(prefComponent.getKey());
					listPref.show();
				}

				// Buttons get no dialog. Every other type shows the description in a dialog whose
				// OK button reverts the item.
				if (!(prefComponent instanceof  ButtonPref)) {
					showKapselDialog(descriptionResult, prefComponent.getTitle().toString());
				}

			} else {

				// The listener switched persistence off so the framework would not save the
				// unvalidated value. The write happens here instead.
				prefComponent.setPersistent(true);
				SharedPreferences.Editor editor = preferences.edit();

				if (prefComponent instanceof CheckBoxPreference || prefComponent instanceof SwitchPreference) {

					// For example, storedNewValue "true" stores the boolean true.
					editor.putBoolean(prefComponent.getKey(), Boolean.parseBoolean(storedNewValue));
					editor.apply();

				} else  if (prefComponent instanceof EditTextPreference || prefComponent  instanceof  ListPreference){

					editor.putString(prefComponent.getKey(), storedNewValue);
					editor.apply();

					// Reads back the string just applied, so the summary shows the stored value.
					setSummaryWithValue(preferences.getString(prefComponent.getKey(), ""));
				}
			}
		}

		//this function is invoked from showKapselDialog
		public void undoSelection(final Object value) {

			// Puts both the widget and the stored value back to the given value. Edit text items
			// are not handled here, so for them only an empty edit is applied.
			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					SharedPreferences.Editor editor = preferences.edit();

					if (prefComponent instanceof CheckBoxPreference || prefComponent instanceof SwitchPreference) {

						// value arrives as a Boolean from showKapselDialog, so its text parses
						// back to the same flag.
						boolean undoneValue = Boolean.parseBoolean(value.toString());
				        ((TwoStatePreference) prefComponent).setChecked(undoneValue);
						editor.putBoolean(prefComponent.getKey(), undoneValue);

					} else if (prefComponent instanceof ListPreference) {

						String undoneValue = value.toString();
				        ((ListPreference) prefComponent).setValue(undoneValue);
						editor.putString(prefComponent.getKey(), undoneValue);

					}

					editor.apply();
				}
			});
		}

		/**
		 * Only the first element of the array is used. It must hold "webapppath",
		 * "validationfunction" and "preferences", with "titles" optional. Any missing required key
		 * ends the activity through setExceptionResult.
		 */
		private void buildPreferencesScreen (JSONArray preferencesUIData) {

			try {

				screen = getPreferenceManager().createPreferenceScreen(getActivity());
				JSONObject jsonObject = preferencesUIData.getJSONObject(0);

				//found the webAppPath
				String webAppPath = jsonObject.getString("webapppath");

				//found the validation function
				String validationFunction = jsonObject.getString("validationfunction");

				//check if there is title on preferences menu
				JSONObject titles = (jsonObject.isNull("titles") ? null : jsonObject.getJSONObject("titles"));

				//check if there is app setting text and preference title text
				String appsettingstitle = null;
				if (titles != null) {
					appsettingstitle = (titles.isNull("title1") ? null : titles.getString("title1"));
					appsettingstitle = (titles.isNull("title2") ? null : titles.getString("title2"));
				}

				// founded the preferences
				JSONArray preferencesArray = jsonObject.getJSONArray("preferences");

				//load the page according to the webAppPath
				loadWebApp (webAppPath);

				//Adding each preference object to it's according category
				for (int k2 = 0; k2 < preferencesArray.length(); k2++) {

					// Each element is an object such as {"General":[...]}. Its first key is taken
					// as the category title, and the array under it lists the items.
					JSONObject preferencesObject = preferencesArray.getJSONObject(k2);
					Iterator<String> prefKeyIterator = preferencesObject.keys(); // prefKeyIterator = iteration over the key in that category
					String categoryName = prefKeyIterator.next();// each category name
					JSONArray prefCategory = preferencesObject.getJSONArray(categoryName); // the preferences in category is an array JSON object

					PreferenceCategory category = new PreferenceCategory(getActivity());
					category.setTitle(categoryName);
					screen.addPreference(category);

					for(int z = 0; z < prefCategory.length(); z++) {

						JSONObject prefItem = prefCategory.getJSONObject(z);
						String prefKey = prefItem.getString("key");
						String prefType = prefItem.getString("type");
						String prefTitle = prefItem.getString("title");

						// "readonly" is optional and defaults to false. Only the checkbox, edit
						// text and switch branches act on it.
						boolean ro = false;
						if (prefItem.has("readonly")) {
							ro = prefItem.getBoolean("readonly");
						}

						if (prefType.equalsIgnoreCase("CheckBox")) { // CheckBox preference item creation

							prefComponent = new CheckBoxPreference(getActivity());
							// The default value comes from the currently stored value so the
							// widget shows it. The key itself is set after the type branches.
							prefComponent.setDefaultValue(preferences.getBoolean(prefKey, false));

							String prefSummary = prefItem.getString("summary");
							prefComponent.setSummary(prefSummary);
							if (ro) {
								prefComponent.setEnabled(false);
							}

						} else if (prefType.equalsIgnoreCase("EditText")) { // EditText preference item creation

							// Passes the item to itself so its Cancel handling can look up its
							// key.
							prefComponent = new EditTextPref(getActivity());
							((EditTextPref) prefComponent).setPreferenceObject(prefComponent);

							String prefCurrentValue = preferences.getString(prefKey, "");
							prefComponent.setDefaultValue(prefCurrentValue);
							// setSummaryWithValue works on prefComponent, so it must run after
							// prefComponent is assigned to this item.
							setSummaryWithValue(prefCurrentValue);

							if (ro) {
								prefComponent.setEnabled(false);
							}

						} else if (prefType.equalsIgnoreCase("List")) { // List preference item creation

							JSONArray prefListEntries = prefItem.getJSONArray("listentries");
							JSONArray prefListValues = prefItem.getJSONArray("listvalues");

							prefComponent = new ListPref(getActivity());

							ArrayList<String> prefListEntriesArrayList = convertJsonArraytoArrayList(prefListEntries);
							((ListPreference) prefComponent).setEntries(prefListEntriesArrayList.toArray(new CharSequence[prefListEntriesArrayList.size()]));

							ArrayList<String> prefListValuesArrayList = convertJsonArraytoArrayList(prefListValues);
							((ListPreference) prefComponent).setEntryValues(prefListValuesArrayList.toArray(new CharSequence[prefListValuesArrayList.size()]));

							String prefCurrentValue = preferences.getString(prefKey, "");
							prefComponent.setDefaultValue(prefCurrentValue);
							// Runs after entries and values are set. Otherwise the lookup of the
							// current value would fail and only an error would be logged.
							setSummaryWithValue(prefCurrentValue);

						} else if (prefType.equalsIgnoreCase("switch")) { // switch preference item creation

							prefComponent = new SwitchPref(getActivity());

							((SwitchPref) prefComponent).setPreferenceObject(prefComponent);
							prefComponent.setDefaultValue(preferences.getBoolean(prefKey, false));

							String prefSummary = prefItem.getString("summary");
							prefComponent.setSummary(prefSummary);
							if (ro) {
								prefComponent.setEnabled(false);
							}

						} else if (prefType.equalsIgnoreCase("button")) { // button preference item creation
							prefComponent = new ButtonPref(getActivity());

							((ButtonPref) prefComponent).setPreferenceObject(prefComponent);
							String prefSummary = prefItem.getString("summary");
							prefComponent.setSummary(prefSummary);

							// Get values from preference and stash in extras
							final Bundle bundle = prefComponent.getExtras();
							String postClickToast = (prefItem.isNull("postClickToast") ? null
									: prefItem.getString("postClickToast"));
							if (postClickToast != null) {
								bundle.putString("postClickToast", postClickToast);
							}

							String confirmTitle = (prefItem.isNull("confirmTitle") ? null : prefItem.getString("confirmTitle"));
							if (confirmTitle != null) {
								bundle.putString("confirmTitle", confirmTitle);
							}

							String confirmMessage = (prefItem.isNull("confirmMessage") ? null : prefItem.getString("confirmMessage"));
							if (confirmMessage != null) {
								bundle.putString("confirmMessage", confirmMessage);
							}

							String confirmButton1 = (prefItem.isNull("confirmButton1") ? null : prefItem.getString("confirmButton1"));
							if (confirmButton1 != null) {
								bundle.putString("confirmButton1", confirmButton1);
							}

							String confirmButton2 = (prefItem.isNull("confirmButton2") ? null : prefItem.getString("confirmButton2"));
							if (confirmButton2 != null) {
								bundle.putString("confirmButton2", confirmButton2);
							}

							// Get the callback flag from the preference
							boolean callbackOnPress = (prefItem.isNull("callbackOnPress") ? false : prefItem.getBoolean("callbackOnPress"));
							((ButtonPref) prefComponent).setCallbackOnPress(callbackOnPress);
						} else {

							// Unknown types become a plain item with only a key, a title and the
							// listener.
							prefComponent = new Preference(getActivity());

						}

						prefComponent.setKey(prefKey);
						prefComponent.setTitle(prefTitle);

						category.addPreference(prefComponent);

						prefComponent.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
							@SuppressLint("NewApi")
							public boolean onPreferenceChange(Preference preference, Object newValue) {

								// An edit that matches the current text after trimming is rejected
								// without validation. For example, existing "abc" and new " abc "
								// returns false here.
								if (preference instanceof EditTextPref) {
									String existingText = ((EditTextPref) preference).getText();

									if (existingText.equals(newValue.toString().trim())) {
										return false;
									}
								}

								// Returning true below lets the widget show the new value at once.
								// Persistence is turned off so nothing is stored until
								// javascriptCallFinished accepts the value.
								prefComponent = preference;

								prefComponent.setPersistent(false);
								storedNewValue = newValue.toString().trim();

								Map<String, ?> preferencesMap = preferences.getAll();
								JSONObject preferencesJson = new JSONObject(preferencesMap);

								// All stored preferences are sent as JSON inside single quotes.
								// Escaped double quotes gain an extra backslash, and single quotes
								// are escaped.
								String preferenceJsonStr = preferencesJson.toString().replace("\\\"", "\\\\\"")
										.replace("'", "\\'");

								// escape the value so it stays inside the single-quoted JavaScript string
								String escapedNewValue = storedNewValue.replace("\\", "\\\\").replace("'", "\\'");

								// For function validate, key "name" and value it's, this yields
								// validate ('name', 'it\'s', '{...}').
								String javascript = String.format("%s ('%s', '%s', '%s')",
										validationFunction, prefComponent.getKey(), escapedNewValue,
										preferenceJsonStr);

								// The function's return value is passed straight to
								// resultCallback, which is exposed by WebAppInterface.
								String javascriptCall = "javascript:AndroidFunction.resultCallback (" + javascript + ")";

								webView.loadUrl(javascriptCall);

								return true;
							}
						});
					}
				}

				// The version category is added after all configured items, so it appears last. On
				// any exception the screen is never set and the activity ends with
				// RESULT_CANCELED.
				addVersionPreference(appsettingstitle); //add the version number of the app the actual preferences screen
				setPreferenceScreen(screen);

			} catch (JSONException e) {
				SMPBasePlugin.logStackTrace(AppPreferences.clientLogger, e);
				AppPreferences.clientLogger.logError(e.toString());
				setExceptionResult(e.toString());
			} catch (Exception e) {
				SMPBasePlugin.logStackTrace(AppPreferences.clientLogger, e);
				AppPreferences.clientLogger.logError(e.toString());
				setExceptionResult(e.toString());
			}
		}

		/**
		 * Adds a category, titled when a title is given, holding one item. That item shows the app
		 * label as its title and the package version name as its summary.
		 */
		private void addVersionPreference(String appsettingstitle) {

			PreferenceCategory category = new PreferenceCategory(getActivity());

			if (appsettingstitle != null) {

				category.setTitle(appsettingstitle);
			}
			screen.addPreference(category);

			CharSequence appName = getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager());
			CharSequence versionName;

			try {
				versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				SMPBasePlugin.logStackTrace(AppPreferences.clientLogger, e);
				// If the package cannot be found, the category stays on the screen with no item in
				// it.
				return;
			}

			Preference prefComponent = new Preference(getActivity());

			prefComponent.setKey("Version");
			prefComponent.setTitle(appName);
			prefComponent.setSummary(versionName);

			category.addPreference(prefComponent);
		}

		/**
		 * Shows the validation message titled with the item's title. The dialog cannot be
		 * cancelled, so OK is the only way out, and it always reverts the item.
		 */
		private void showKapselDialog(final String resultMsg, final String PrefTitle) {

			this.getActivity().runOnUiThread(new Runnable() {

				public void run() {

					final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
					builder.setMessage(resultMsg).setTitle(PrefTitle);
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							// The rejected value was never written, so the stored value is the
							// last accepted one. Edit text items leave o null and are reverted by
							// their own Cancel handling instead.
							Object o = null;
							if (SettingsFragment.this.prefComponent instanceof CheckBoxPreference || SettingsFragment.this.prefComponent instanceof SwitchPreference) {

								o = SettingsFragment.this.preferences.getBoolean(SettingsFragment.this.prefComponent.getKey(), false);

							} else if (SettingsFragment.this.prefComponent instanceof ListPreference) {
								o = SettingsFragment.this.preferences.getString(SettingsFragment.this.prefComponent.getKey(), "");
							}

							SettingsFragment.this.undoSelection(o);

						}
					});

					final AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}

		/**
		 * Converts each element to a string. If a conversion fails, the entries converted so far
		 * are returned and the activity is finished with the error.
		 */
		private ArrayList<String> convertJsonArraytoArrayList(JSONArray jsonArray) {

			ArrayList<String> arrayList = new ArrayList<>();

			if (jsonArray != null) {

				try {

					for (int i = 0; i < jsonArray.length(); i++){

						arrayList.add(jsonArray.getString(i));
					}
				} catch (JSONException e) {
					SMPBasePlugin.logStackTrace(AppPreferences.clientLogger, e);
					AppPreferences.clientLogger.logError(e.toString());
					setExceptionResult(e.toString());
				}
			}

			return arrayList;
		}

		private void setExceptionResult(String exceptionString) {

			// Ends the activity with RESULT_CANCELED and puts the error text in errorInfo.
			Intent returnIntent = new Intent(getActivity(), AppPreferences.class);
			returnIntent.putExtra("errorInfo", exceptionString);
			getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
			getActivity().finish();
		}

		/**
		 * Updates prefComponent's summary. Edit text items show the raw value, and list items show
		 * the label that matches the value.
		 */
		private void setSummaryWithValue(String value) {

		    String summary;

			if (prefComponent instanceof EditTextPreference) {

                summary = String.format("%s", value);
                ((EditTextPref) prefComponent).setSummaryValue(summary, prefComponent);

            } else if (prefComponent  instanceof  ListPreference){

				CharSequence[] listEntries =((ListPreference) prefComponent).getEntries();

				// For entries [Low, High], values [1, 2] and value "2", the index is 1, so the
				// summary becomes "High".
				if(((ListPreference) prefComponent).findIndexOfValue(value) > -1 ) { //check if value found in list of values
                    summary = String.format("%s", listEntries[((ListPreference) prefComponent).findIndexOfValue(value)]);
                    ((ListPref) prefComponent).setSummaryValue(summary, prefComponent);
                } else {
                    // When no match is found, the summary stays as it was and the full entry list
                    // is logged. This also happens for "", the value used when nothing is stored
                    // yet.
                    StringBuilder builder = new StringBuilder();
                    builder.append("Error setting summary for list preference.  Value '");
                    builder.append(value).append("' not found in list[");

                    for (int i=0; i<listEntries.length; i++) {
                        if (i>0) builder.append(",");

                        builder.append(listEntries[i]);
                    }

                    builder.append("]");

                    AppPreferences.clientLogger.logError(builder.toString());
                }
            }
        }

		/**
		 * Lets javascriptCallFinished reopen the list dialog, and lets the summary be set from the
		 * validation callback thread by posting work to the UI thread.
		 */
		public class ListPref extends ListPreference {

			public ListPref(Context context) {
				super(context);
			}

			public void show() {

				SettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						ListPref.this.showDialog(null);
					}
				});
			}

			public void setSummaryValue(final String summary, final Preference pref) {

				SettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
                        pref.setSummary(summary);
					}
				});
			}
		}


		/**
		 * Adds reopening and summary posting like ListPref, and restores the stored text when the
		 * dialog is cancelled.
		 */
		public class EditTextPref extends EditTextPreference {

            private Preference preference;

			public EditTextPref(Context context) {
				super(context);
			}

			public void show() {
				SettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						EditTextPref.this.showDialog(null);
					}
				});
			}

			public void setPreferenceObject (Preference pref) {
			    preference = pref;
            }

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// After a rejected edit, the widget may still hold the rejected text. Cancel
				// resets it to the last stored value before the base handler runs.
				if(which == DialogInterface.BUTTON_NEGATIVE) { // Cancel button
					this.setText(preferences.getString(preference.getKey(), ""));
				}

				super.onClick(dialog, which);
			}

			public void setSummaryValue(final String summary, final Preference pref) {

				SettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						pref.setSummary(summary);
					}
				});
			}
		}

		/**
		 * Replaces the framework toggle, so every tap goes through the change listener and
		 * validation.
		 */
		public class SwitchPref extends SwitchPreference {

		    private Preference preference;

            public SwitchPref(Context context) {
                super(context);
            }

            public void setPreferenceObject (Preference pref) {

                preference = pref;
            }

            @Override
            protected void onClick () {

                SettingsFragment.this.getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        boolean newValue = false;
                        // The new value is the opposite of the stored one, not of the widget
                        // state, so a rejected toggle does not carry over to the next tap.
                        boolean previousValue = preferences.getBoolean(preference.getKey(), false);

                        if (!previousValue) {
                            newValue = true;
                        }
                        // Notify the listener manually, since the click is handled here
                        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);

                        ((SwitchPref)preference).setChecked(newValue);
                    }
                });
            }
        }

        /**
         * A clickable item whose behavior depends on its key. Confirmation texts and the
         * post-click toast come from the extras bundle filled in buildPreferencesScreen.
         */
        public class ButtonPref extends Preference {

            private boolean callbackOnPress = false;

            private Preference preference;
            public ButtonPref(Context context) { super(context); }

            void setCallbackOnPress(boolean useCallback) { callbackOnPress = useCallback; }

            public void setPreferenceObject (Preference pref) {
                preference = pref;
            }

            @Override
            protected void onClick () {

                boolean newvalue = false;

                try {
                    // newvalue becomes the opposite of the stored flag. If the stored value is not
                    // a boolean, the ClassCastException leaves it false.
                    boolean previousValue = preferences.getBoolean(preference.getKey(), false);
                    if (!previousValue) { newvalue = true; } else { newvalue = false; }
                } catch(ClassCastException ex) {
                // user-clicked is not bool value
                }

                final String key = preference.getKey();

                final Bundle bundle = getExtras();
                final String confirmMessage = bundle.getString("confirmMessage", null);

                // Reset asks for confirmation first. On confirm it stores true, finishes with
                // result code 1, and the caller acts on that.
                if (key.equals("ResetSettings")) {

                    String confirmTitle = bundle.getString("confirmTitle", "");
                    String confirmButton1 = bundle.getString("confirmButton1", "");
                    String confirmButton2 = bundle.getString("confirmButton2", "");

                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(confirmTitle)
                            .setMessage(confirmMessage)
                            .setPositiveButton(confirmButton1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with reset
                                    AppPreferences.clientLogger.logError("Set ResetSettings true");
                                    getEditor().putBoolean(preference.getKey(), true).apply();

                                    getActivity().setResult(1);
                                    getActivity().finish();
                                }
                            })
                            .setNegativeButton(confirmButton2, null)
                            .show();
                } else if (key.equals("ClearLog") || key.equals("ClearBrowserCache")) {

                    String confirmTitle = bundle.getString("confirmTitle", "");
                    String confirmButton1 = bundle.getString("confirmButton1", "");
                    String confirmButton2 = bundle.getString("confirmButton2", "");

                    // Clearing the browser cache always stores true, while ClearLog stores the
                    // toggled flag.
                    final boolean value = newvalue || key.equals("ClearBrowserCache");

                    new AlertDialog.Builder(getActivity())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(confirmTitle)
                            .setMessage(confirmMessage)
                            .setPositiveButton(confirmButton1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // continue with Delete
                                    getEditor().putBoolean(preference.getKey(), value).apply();
                                }
                            })
                            .setNegativeButton(confirmButton2, null)
                            .show();
                } else if (key.equals("SwitchToProduction")) {

                    // Stores true and finishes with result code 1 right away, without any
                    // confirmation.
                    AppPreferences.clientLogger.logDebug("Set " + preference.getKey() + " true");
                    getEditor().putBoolean(preference.getKey(), true).apply();

                    getActivity().setResult(1);
                    getActivity().finish();
                } else if (key.equals("ClearCertificateSelections")) {

                    AppPreferences.clientLogger.logError("Clearing certificate selection is not implemented yet!");
                    String postClickToast = bundle.getString("postClickToast",null);
                    if (postClickToast != null) {
                        showToast(postClickToast);
                    }
                } else {
                    // Any other key toggles its stored flag and shows the optional toast.
                    getEditor().putBoolean(preference.getKey(), newvalue).apply();

                    String postClickToast = bundle.getString("postClickToast",null);
                    if (postClickToast != null) {
                        showToast(postClickToast);
                    }
                }

                // Result code 3 with the key in callbackString tells the caller which button was
                // pressed.
                if (callbackOnPress) {
                    // Send the callback event to the AppPreferences class that launched us
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("callbackString", key);

                    getActivity().setResult(3, returnIntent);
                    getActivity().finish();
                }

            }

            private void showToast(String toastText) {

                // Blocks the calling thread for 200 ms, then shows a short toast at the top of the
                // screen.
                SystemClock.sleep(200); // pause 200ms


                Toast tmpToast = Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT);
                tmpToast.setGravity(Gravity.TOP, 0, 0);
                tmpToast.show();
            }
        }

		/**
		 * Its public method is reachable from the page's JavaScript as
		 * AndroidFunction.resultCallback. JavascriptInterface methods run on a WebView thread, not
		 * the UI thread, which is why the result handlers post their UI work with runOnUiThread.
		 */
		public class WebAppInterface {
			Context mContext;

			/** Instantiate the interface and set the context */
			WebAppInterface(Context c) {
				mContext = c;
			}

			@JavascriptInterface
			public void resultCallback(String returnValue) {
				// Forwards the validation function's return value, expected to be a JSON string,
				// to javascriptCallFinished.
				javascriptCallFinished(returnValue);
			}
		}
	}
}
