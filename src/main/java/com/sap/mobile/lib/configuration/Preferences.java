/*
 * Keeps typed configuration values in the context's default SharedPreferences and falls back to a
 * built-in defaults table when a key has not been stored. Setters validate a value through
 * checkPreference and write it with a synchronous commit. When a commit changes a value,
 * SharedPreferences calls onSharedPreferenceChanged, which re-reads and re-validates the value and
 * hands it to the listeners registered for that key. Typed getters read the stored value with the
 * default as fallback and turn a type mismatch into a PreferencesException; getPreference tries
 * them in turn to read a value of unknown type. The logLevel field is seeded from LOG_LEVEL,
 * updated whenever that key passes validation, gates every log call and is pushed to the shared
 * ILogger.
 */
package com.sap.mobile.lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sap.mobile.lib.supportability.ILogger;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * This class is the implementation of the IPreferences interface to be used in
 * the framework.<br>
 * It wraps the AndroidSDK's shared <link>Preferences</link> internally.
 * 
 */
@Deprecated
public class Preferences implements IPreferences, Constants, OnSharedPreferenceChangeListener {
	/**
	 * Tag passed as the first argument of every logger call in this class.
	 */
	protected static final String PREFERENCES = "Preferences";

	/**
	 * Appended to the app's files and cache directories in fillDefaults. Being static and not
	 * final, a change here only affects instances constructed afterwards.
	 */
	public static String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "Persistence";
	public static String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "Parser";

	/**
	 * The constructor and every successful LOG_LEVEL check push logLevel into this logger through
	 * setLogLevel.
	 */
	protected ILogger logger;
	/**
	 * Default SharedPreferences of the given context. It holds only values that were explicitly
	 * stored, while built-in values live in defaultPreferences.
	 */
	private final SharedPreferences sharedPreferences;

	/**
	 * Maps a preference key to the listeners to notify when it changes. Each set is a HashSet, so
	 * registering the same listener twice for one key keeps a single entry.
	 */
	protected Hashtable<String, Set<IPreferenceChangeListener>> preferenceChangeListeners = new Hashtable<String, Set<IPreferenceChangeListener>>();

	/**
	 * Fallback values keyed like the stored preferences. The Java type of each entry decides which
	 * typed getter can read the key, because the getters cast the default to their own wrapper
	 * type. Example: CACHE_CAPACITY holds Integer 250, so getIntPreference returns 250 while
	 * getBooleanPreference fails on the cast.
	 */
	protected Hashtable<String, Object> defaultPreferences = new Hashtable<String, Object>();
	/**
	 * Threshold compared against fixed numbers before each log call: debug needs at most 3, info
	 * 4, warning 5 and error 6. Starting at 6 means only error messages are written until
	 * LOG_LEVEL has been read.
	 */
	protected int logLevel = 6;

	/**
	 * The context of the running application. Require access to android
	 * framework.
	 */
	private final Context context;

	/**
	 * Default constructor of the class.
	 * 
	 * @param context
	 *            The activity or service which will use the Preferences. Should
	 *            be of the running application.
	 * @param logger
	 *            The logger to be used in the Preferences
	 * 
	 * @exception IllegalArgumentException
	 *                Thrown if any of the given arguments is null.
	 * 
	 */
	public Preferences(Context context, ILogger logger) {
		// Assigned before the null checks. The logger is checked first, so with both arguments
		// null the exception names 'logger'.
		this.context = context;

		if (logger == null) {
			throw new IllegalArgumentException("Argumnet 'logger' must not be null.");
		}

		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null.");
		}

		this.logger = logger;

		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults must be in place before LOG_LEVEL is read, so that getIntPreference can fall
		// back to the built-in 6 when nothing is stored.
		this.fillDefaults(context);

		// A stored LOG_LEVEL that is not an int makes getIntPreference throw; the empty catch
		// leaves logLevel at its initial 6.
		try {
			this.logLevel = getIntPreference("LOG_LEVEL");
		} catch (PreferencesException e) {
			// preference must be valid intenger
		}

		this.logger.setLogLevel(logLevel);

		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Logger for Preferences has been set. Log level is: LOG_LEVEL");
		}

		// Registered last, so any callback already sees the filled defaults table and the final
		// log level.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Preferences registered as SharedPreference ChangeListener");
		}
	}

	/**
	 * @return the Context that this instance is bound to
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * This method is initializing the {@link Preferences} instance with
	 * defaults values.
	 * 
	 * @param context
	 *            The context which will be used for accessing the file system
	 *            for default path of Parser and Persistance folers.
	 */
	private void fillDefaults(Context context) {
		// Runs once from the constructor while logLevel is still 6, so the debug messages here are
		// not written. Each value's wrapper type must match the getter that reads it: Integer for
		// the int getter, Boolean for flags, String for paths and names.
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'fillDefaults'");
		}

		// Stored as Integer 20000, which passes the non-negative timeout check in checkPreference.
		this.defaultPreferences.put("CONNECTIVITY_CONNECTION_TIMEOUT", 20 * 1000);
		this.defaultPreferences.put("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20 * 1000);
		this.defaultPreferences.put("CONNECTIVITY_HTTP_PORT", 1080);
		this.defaultPreferences.put("CONNECTIVITY_HTTPS_PORT", 443);
		this.defaultPreferences.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0");

		this.defaultPreferences.put("CONNECTIVITY_PROXY_HOST", "");
		this.defaultPreferences.put("CONNECTIVITY_PROXY_PORT", 0);

		this.defaultPreferences.put("CONNECTIVITY_HANDLER_CLASS_NAME",
				"com.sap.mobile.lib.request.SocketConnectionHandler");

		this.defaultPreferences.put("REQUEST_ENABLE_SNI_TLS_FACTORY", true);


        // Built from the app's files directory, for example the files path followed by the
        // separator and "Parser". Because this default exists, checkPreference rejects every
        // attempt to set PARSER_FOLDER_PATH.
        String parserFolderPath = context.getFilesDir().getAbsolutePath() + File.separator
                + Preferences.DEFAULT_PARSER_STRING_SUBFOLDER_NAME;

		this.defaultPreferences.put("PARSER_FOLDER_PATH", parserFolderPath);

		// Built from the cache directory. When this key is set, checkPreference creates the folder
		// if it is missing and requires it to be writable.
		String persistentFolderPath = context.getCacheDir().getAbsolutePath() + File.separator
				+ Preferences.DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME;

		this.defaultPreferences.put("PERSISTENCE_FOLDER_PATH", persistentFolderPath);
		this.defaultPreferences.put("PERSISTENCE_SECUREMODE", true);
		// 16 * 1024 = 16384, inside the 1024..131072 range that checkPreference enforces.
		this.defaultPreferences.put("PERSISTENCE_BYTE_BUFFER_SIZE", 16 * 1024);
		// Must name a Cipher algorithm that some installed security provider offers, as checked in
		// checkPreference.
		this.defaultPreferences.put("PERSISTENCE_CIPHER_TRANSFORMATION", "AES");

		// Both values lie inside the inclusive 0..1000 bounds that checkPreference enforces for
		// these keys.
		this.defaultPreferences.put("CACHE_CAPACITY", 250);
		this.defaultPreferences.put("CACHE_MAX_SEARCH_RESULTS", 25);
		this.defaultPreferences.put("CACHE_SEARCH_ATTRIBUTE_XMLNS", "http://www.sap.com/Protocols/SAPData");
		this.defaultPreferences.put("CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");

		// Same as the initial logLevel field, so an instance without a stored LOG_LEVEL keeps
		// logging at level 6.
		this.defaultPreferences.put("LOG_LEVEL", 6);

		this.defaultPreferences.put("SAPPASSPORT_ENABLED", false);
		this.defaultPreferences.put("BUSINESSTRANSACTION_ENABLED", false);

		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Default preferences has been built up.");
		}
	}

	protected void addDefaultPreferences() {

	}

	/**
	 * Rejects a null key before validation, since checkPreference calls key.equals on it. The
	 * value is boxed to Integer for checkPreference, so integer keys such as CACHE_CAPACITY are
	 * accepted here but refused through the long or float setters. commit writes synchronously,
	 * and a changed value then reaches onSharedPreferenceChanged.
	 */
	@Override
	public void setIntPreference(String key, int value) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'setIntPreference' with: " + key + " = " + value);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		// For LOG_LEVEL the check itself applies the new level to logLevel and the logger, before
		// the value is written.
		this.checkPreference(key, value);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' (int) has been changed to " + value);
		}
	}

	/**
	 * Same path as setIntPreference with a Long. Every key that checkPreference inspects refuses a
	 * Long, so such a write throws PreferencesException, while unchecked keys are stored as given.
	 */
	@Override
	public void setLongPreference(String key, long value) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES,
					"Entering to method 'setLongPreference' with: " + key + " = " + value);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		this.checkPreference(key, value);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' (long) has been changed to " + value);
		}
	}

	/**
	 * Same path with a Float. As with Long, every inspected key refuses a Float; only unchecked
	 * keys accept it.
	 */
	@Override
	public void setFloatPreference(String key, float value) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES,
					"Entering to method 'setFloatPreference' with: " + key + " = " + value);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		this.checkPreference(key, value);

		SharedPreferences.Editor editor = this.sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' (float) has been changed to " + value);
		}
	}

	/**
	 * Among inspected keys only PERSISTENCE_SECUREMODE takes a Boolean. Storing a Boolean under an
	 * unchecked key that has an Integer default, such as CONNECTIVITY_HTTP_PORT, makes
	 * getIntPreference for that key throw 252003 afterwards.
	 */
	@Override
	public void setBooleanPreference(String key, boolean value) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES,
					"Entering to method 'setBooleanPreference' with: " + key + " = " + value);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		this.checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' (boolean) has been changed to " + value);
		}
	}

	/**
	 * A null value behaves per key: for the two cache search attributes the stored entry is first
	 * reset, for the cipher name PreferencesException 252015 is thrown, and for the persistence
	 * folder an IllegalArgumentException is thrown.
	 */
	@Override
	public void setStringPreference(String key, String value) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES,
					"Entering to method 'setStringPreference' with: " + key + " = " + value);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		this.checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' (String) has been changed to " + value);
		}
	}

	/**
	 * Removing the stored entry makes the typed getters fall back to defaultPreferences; a key
	 * without a default then reads as null. Unlike removePreference it accepts any key, stored or
	 * not, and runs no validation.
	 */
	@Override
	public void resetPreference(String key) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'resetPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		Editor editor = this.sharedPreferences.edit();
		editor.remove(key);
		editor.commit();

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference '" + key + "' has been reseted to it's default value.");
		}
	}

	/**
	 * Reads a key without knowing its type by returning the first non-null result of the typed
	 * getters. A failed cast surfaces as PreferencesException and is swallowed so the next type is
	 * tried. Example: CACHE_CAPACITY with nothing stored fails the Boolean and String casts of the
	 * default 250, then getIntPreference returns 250. Returns null only when the key is neither
	 * stored nor defaulted, and throws ClassCastException when every getter fails.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getPreference(String key) {
		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		// no default value backup or preference existence
		if (!this.sharedPreferences.contains(key) && !this.defaultPreferences.containsKey(key)) {
			return null;
		}

		// the typed getters are tried in this order; the first match wins
		try {
			Object value = this.getBooleanPreference(key);

			if (value != null) {
				return (T) value;
			}
		} catch (ClassCastException e) {
		} catch (PreferencesException e) {
		}

		try {
			Object value = this.getStringPreference(key);

			if (value != null) {
				return (T) value;
			}
		} catch (ClassCastException e) {
		} catch (PreferencesException e) {
		}

		try {
			Object value = this.getIntPreference(key);

			if (value != null) {
				return (T) value;
			}
		} catch (ClassCastException e) {
		} catch (PreferencesException e) {
		}

		try {
			Object value = this.getLongPreference(key);

			if (value != null) {
				return (T) value;
			}
		} catch (ClassCastException e) {
		} catch (PreferencesException e) {
		}

		try {
			Object value = this.getFloatPreference(key);

			if (value != null) {
				return (T) value;
			}
		} catch (ClassCastException e) {
		} catch (PreferencesException e) {
		}

		throw new ClassCastException("There is no preference with the expected class with key + '" + key + "'");
	}

	/**
	 * True when the key has a built-in default even if nothing is stored, so it tells whether a
	 * getter can yield a value, not whether one was written.
	 */
	@Override
	public boolean containsPreference(String key) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'containsPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		boolean result = this.defaultPreferences.containsKey(key) || this.sharedPreferences.contains(key);

		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Exiting from method 'containsPreference' with result value:"
					+ result);
		}

		return result;
	}

	/**
	 * Returns null when the key is neither defaulted nor stored. Otherwise SharedPreferences
	 * returns the stored float or, if absent, the default. A ClassCastException from either step
	 * becomes PreferencesException 252002.
	 */
	@Override
	public Float getFloatPreference(String key) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'getFloatPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		Object defaultValue = this.defaultPreferences.get(key);
		Float result = null;

		if (defaultValue != null || this.sharedPreferences.contains(key)) {
			try {
				// The default is cast before getFloat runs. None of the defaults from fillDefaults
				// is a Float, so for any default-backed key this throws even when a float is
				// stored under it.
				float value = this.sharedPreferences.getFloat(key, defaultValue == null ? 0 : (Float) defaultValue);

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES, "Exiting from method 'getFloatPreference' with result value:"
							+ value);
				}

				result = value;
			} catch (ClassCastException e) {
				throw new PreferencesException(252002, "Preference with key '" + key
						+ "' is not a float preference", e);
			}
		}

		return result;
	}

	/**
	 * Reads the Integer defaults such as ports, timeouts, cache sizes, buffer size and log level.
	 * Example: CONNECTIVITY_HTTPS_PORT not stored gives getInt(key, 443) and returns 443. A
	 * mismatched default or stored type yields 252003.
	 */
	@Override
	public Integer getIntPreference(String key) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'getIntPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		Object defaultValue = this.defaultPreferences.get(key);
		Integer result = null;

		if (defaultValue != null || this.sharedPreferences.contains(key)) {
			try {
				int value = this.sharedPreferences.getInt(key, defaultValue == null ? 0 : (Integer) defaultValue);

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES,
							"Exiting from method 'getIntPreference' with result value:" + value);
				}

				result = value;
			} catch (ClassCastException e) {
				throw new PreferencesException(252003, "Preference with key '" + key
						+ "' is not an 'int' preference", e);
			}
		}

		return result;
	}

	/**
	 * None of the built-in defaults is a Long, so the cast of the default throws 252004 for
	 * default-backed keys. Only keys without a default that hold a stored long are read
	 * successfully.
	 */
	@Override
	public Long getLongPreference(String key) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'getLongPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		Object defaultValue = this.defaultPreferences.get(key);
		Long result = null;

		if (defaultValue != null || this.sharedPreferences.contains(key)) {
			try {
				long value = this.sharedPreferences.getLong(key, defaultValue == null ? 0 : (Long) defaultValue);

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES, "Exiting from method 'getLongPreference' with result value:"
							+ value);
				}

				result = value;
			} catch (ClassCastException e) {
				throw new PreferencesException(252004, "Preference with key '" + key
						+ "' is not a 'long' preference", e);
			}
		}

		return result;
	}

	/**
	 * Returns null, not false, for a key that is neither stored nor defaulted. A non-Boolean
	 * default or stored value yields 252005.
	 */
	@Override
	public Boolean getBooleanPreference(String key) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'getBooleanPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		Boolean result = null;
		Object defaultValue = this.defaultPreferences.get(key);

		if (defaultValue != null || this.sharedPreferences.contains(key)) {
			try {
				boolean value = this.sharedPreferences.getBoolean(key, defaultValue == null ? false
						: (Boolean) defaultValue);

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES,
							"Exiting from method 'getBooleanPreference' with result value:" + value);
				}

				result = value;
			} catch (ClassCastException e) {
				throw new PreferencesException(252005, "Preference with key '"
						+ key + "' is not a 'boolean' preference", e);
			}
		}

		return result;
	}

	/**
	 * For a key without a default the fallback passed to getString is null, so only a stored
	 * string is returned; other types yield 252006.
	 */
	@Override
	public String getStringPreference(String key) throws PreferencesException {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'getStringPreference' with key: " + key);
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}

		String result = null;
		Object defaultValue = this.defaultPreferences.get(key);

		if (defaultValue != null || this.sharedPreferences.contains(key)) {
			try {
				result = this.sharedPreferences.getString(key, defaultValue == null ? null : (String) defaultValue);

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES,
							"Exiting from method 'getStringPreference' with result value:" + result);
				}
			} catch (ClassCastException e) {
				throw new PreferencesException(252006, "Preference with key '" + key
						+ "' is not a 'String' preference", e);
			}
		}

		return result;
	}

	/**
	 * Reads a key of unknown type and re-runs checkPreference on it. If the check throws
	 * PreferencesException, the stored entry is removed and the built-in default is returned, or
	 * null when there is none. Example: a stored CACHE_CAPACITY of 5000 fails the 0..1000 bound
	 * and 250 is returned. IllegalArgumentException from a null check and ClassCastException from
	 * getPreference are not caught and reach the caller.
	 */
	protected Object confirmPreference(String key) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'confirmPreferencePreference' with key: " + key);
		}

		Object result = this.getPreference(key);

		if (result == null) {
			result = null;
		} else {
			try {
				this.checkPreference(key, result);
			} catch (PreferencesException e) {
				// preference has been changed to an invalid value, so the
				// preference should be reseted and its default value should
				// be used.

				Editor editor = this.sharedPreferences.edit();
				editor.remove(key);
				editor.commit();

				result = this.defaultPreferences.get(key);

				if (this.logLevel <= 5) {
					this.logger.w(Preferences.PREFERENCES, "Invalid preference value set for preference '" + key
							+ "'; preference has been reseted to its default value.");
				}
			}
		}

		return result;
	}

	/**
	 * Invoked by all of the methods, that attempting to set a preference.
	 * 
	 * @param key
	 *            The key of the preference.
	 * @param value
	 *            The value to be stored. Has different types according to the
	 *            methods invoking the method.
	 * @throws PreferencesException
	 *             indicates that there has been an unexpected value given to
	 *             try to set to a preference.
	 */
	private void checkPreference(String key, Object value) throws PreferencesException {
		// The branch is chosen by exact, case-sensitive key name; keys not listed pass without
		// checks. Type and range violations throw PreferencesException, while for several keys a
		// null value throws IllegalArgumentException instead. The key must be non-null.
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'checkPreference' with key: " + key);
		}

		if (key.equals("CACHE_MAX_SEARCH_RESULTS")) { // check for cache search max
		// results bound
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Maximum number of search results must not be null");
				}
				throw new IllegalArgumentException("Maximum number of search results must not be null");
			}

			if (!(value instanceof Integer)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Maximum number of search results must be an Integer");
				}
				throw new PreferencesException(252007, //
						"Maximum number of search results must be an Integer");
			}

			// Inclusive bounds: 0 and 1000 pass, -1 and 1001 fail with 252008; the default 25 lies
			// inside.
			if (((Integer) value) < 0 || ((Integer) value) > 1000) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Maximum number of search results (" + value
							+ ") must be between 0 and 1000");
				}
				throw new PreferencesException(252008, //
						"Maximum number of search results must be between 0 and 1000");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "CACHE_MAX_SEARCH_RESULTS checked");
			}
		} else if (key.equals("CACHE_CAPACITY")) { // check for cache max capacity
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Capacity of Cache must not be null");
				}
				throw new IllegalArgumentException("Capacity of Cache must not be null");
			}

			if (!(value instanceof Integer)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Capacity of Cache must be an Integer");
				}
				throw new PreferencesException(252009, //
						"Capacity of Cache must be an Integer");
			}

			// Same inclusive 0..1000 bounds for the capacity; the default 250 passes and 1001
			// fails with 252010.
			if (((Integer) value) < 0 || (Integer) value > 1000) {
				if (this.logLevel <= 6) {
					this.logger
							.e(Preferences.PREFERENCES, "Capacity of cache (" + value + ") must be between 0 and 1000");
				}
				throw new PreferencesException(252010, //
						"Capacity of cache must be between 0 and 1000");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "CACHE_CAPACITY checked");
			}
		} else if (key.equals("CACHE_PARSER_SEARCH_ATTRIBUTE")) { // check for
			// cache parser
			// attribute
			if (value == null) {
				// A null attribute removes the stored entry so readers fall back to the default.
				// setStringPreference then still passes null to putString, which SharedPreferences
				// treats as a removal.
				this.resetPreference(key);
			} else {
				if (!(value instanceof String)) {
					if (this.logLevel <= 6) {
						this.logger.e(Preferences.PREFERENCES, "Search attribute must be a string");
					}
					throw new PreferencesException(252011, //
							"Search attribute must be a string");
				}

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES, "CACHE_PARSER_SEARCH_ATTRIBUTE checked");
				}
			}
		} else if (key.equals("CACHE_SEARCH_ATTRIBUTE_XMLNS")) { // check for
			// cache search
			// attribute
			if (value == null) {
				// Same handling as the search attribute: a null namespace resets to the built-in
				// default instead of failing.
				this.resetPreference(key);
			} else {
				if (!(value instanceof String)) {
					if (this.logLevel <= 6) {
						this.logger.e(Preferences.PREFERENCES, "Search attribute namespace must be a string");
					}
					throw new PreferencesException(252012, //
							"Search attribute namespace must be a string");
				}

				if (this.logLevel <= 3) {
					this.logger.d(Preferences.PREFERENCES, "CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
				}
			}
		} else if (key.equals("PERSISTENCE_BYTE_BUFFER_SIZE")) { // check for
			// buffer size
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Default buffer size must not be null");
				}
				throw new IllegalArgumentException("Default buffer size must not be null");
			}

			if (!(value instanceof Integer)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Default buffer size must be an integer");
				}
				throw new PreferencesException(252013,//
						"Default buffer size must be an integer");
			}

			// Inclusive 1024..131072 (128 * 1024). The default 16384 passes; 512 fails with
			// 252014.
			if ((Integer) value < 1024 || (Integer) value > 128 * 1024) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Default buffer size (" + value
							+ ") must be between 1024 and 131072");
				}
				throw new PreferencesException(252014, //
						"Default buffer size must be between 1024 and 131072");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "PERSISTENCE_BYTE_BUFFER_SIZE checked");
			}
		} else if (key.equals("PERSISTENCE_CIPHER_TRANSFORMATION")) { // check
			// for
			// cipher
			// transformation
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid cipher name; " + value);
				}
				throw new PreferencesException(252015,//
						"Invalid cipher name");
			}

			if (!(value instanceof String)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid cipher name;");
				}
				throw new PreferencesException(252015, //
						"Invalid cipher name");
			}

			// cipher must be supported by a provider
			Provider[] providers = Security.getProviders("Cipher." + (String) value);

			// Security.getProviders returns null, not an empty array, when no installed provider
			// matches the filter; for the default the filter is "Cipher.AES".
			if (providers == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid cipher name; " + value);
				}
				throw new PreferencesException(252016,//
						"Invalid cipher provider");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "PERSISTENCE_CIPHER_TRANSFORMATION checked");
			}
		} else if (key.equals("CONNECTIVITY_CONNECTION_TIMEOUT") || key.equals("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")) { // check
			// for
			// connection
			// timeout
			if (!(value instanceof Integer)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Timeout must be Integer");
				}
				throw new PreferencesException(252018,//
						"Timeout must be Integer");
			}

			// Zero passes; only negative values are refused with 252017.
			if ((Integer) value < 0) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Timeout must be greater than 0");
				}
				throw new PreferencesException(252017, //
						"Timeout (" + value + ") must be greater than 0");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "CONNECTIVITY_CONNECTION_TIMEOUT checked");
			}
		} else if (key.equals("PERSISTENCE_SECUREMODE")) { // check for secure mode
			// preference
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Persistence Secure Mode preference must not be null");
				}
				throw new IllegalArgumentException("Persistence Secure Mode preference must not be null");
			}

			if (!(value instanceof Boolean)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Persistence Secure Mode preference must be a Boolean");
				}
				throw new PreferencesException(252019,//
						"Persistence Secure Mode preference must be a Boolean");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "PERSISTENCE_SECUREMODE checked");
			}
		} else if (key.equals("PERSISTENCE_FOLDER_PATH")) { // check for persistence
			// folder path
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Persistence folder path must not be null");
				}
				throw new IllegalArgumentException("Persistence folder path must not be null");
			}

			if (!(value instanceof String)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Persistence folder path must be a String");
				}
				throw new PreferencesException(
						252020,//
						"Persistence folder path must be a String");
			}

			File persistenceFolder = new File((String) value);

			// A failed mkdirs is only logged. The canWrite test below then rejects the path,
			// because canWrite is false for a folder that does not exist. Validation therefore can
			// create directories as a side effect.
			if (!persistenceFolder.exists()) { // try to create a missing folder
				try {
					if (!persistenceFolder.mkdirs()) {
						if (this.logLevel <= 6) {
							this.logger.e(Preferences.PREFERENCES, "Invalid Persistence folder path (" + value
									+ "); folder can not be created;");
						}
					}
				} catch (Exception e) {
					if (this.logLevel <= 6) {
						this.logger.e(Preferences.PREFERENCES, "Invalid Persistence folder path (" + value
								+ "); folder can not be written;");
					}
					throw new PreferencesException(252021,//
							"Invalid Persistence folder path; folder can not be written");
				}
			}

			if (!persistenceFolder.canWrite()) { // folder must be writable
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid Persistence folder path (" + value
							+ "); folder can not be written;");
				}

				throw new PreferencesException(252021,//
						"Invalid Persistence folder path; folder can not be written");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "PERSISTENCE_FOLDER_PATH checked");
			}
		} else if (key.equals("PARSER_FOLDER_PATH")) { // parser folder path
			// initially a default
			// path is set, so;
			if (this.defaultPreferences.containsKey("PARSER_FOLDER_PATH")) { // if
				// the
				// default
				// parser
				// path
				// exists,
				// it can
				// not be
				// modified
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Parser folder path can not be modified");
				}
				throw new PreferencesException(252022,//
						"Parser folder path can not be modified");
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "PARSER_FOLDER_PATH checked");
			}
		} else if (key.equals("LOG_LEVEL")) { // check for log level boundaries
			if (value == null) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid log level: " + value);
				}
				throw new PreferencesException(252023,//
						"Invalid log level");
			}

			if (!(value instanceof Integer)) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid log level tpye");
				}
				throw new PreferencesException(252024, //
						"Invalid log level type");
			}

			// Inclusive 1..8: the default 6 passes, while 0 or 9 fail with 252023.
			if (((Integer) value) < 1 || (Integer) value > 8) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Invalid log level: " + value);
				}
				throw new PreferencesException(252023,//
						"Invalid log level");
			}

			// A passing check applies the level at once to the field and the logger. From a setter
			// this happens before the value is committed; from confirmPreference it follows an
			// outside change.
			this.logLevel = (Integer) value;
			this.logger.setLogLevel(this.logLevel);

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "LOG_LEVEL checked");
			}
		} else { // no check is needed for preference, exiting from method
			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "Exiting from method 'checkPreference'");
			}
		}
	}

	/**
	 * Synchronized with unRegisterPreferenceChangeListener, so the lazy creation of a key's set
	 * and the add run as one step. The listener is checked before the key, and both must be
	 * non-null.
	 */
	@Override
	public synchronized void registerPreferenceChangeListener(String key, IPreferenceChangeListener changeListener) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'registerPreferenceChangeListener' with key: "
					+ key);
		}

		if (changeListener == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'changeListener' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null.");
		}

		// get list of listeners for a given key
		Set<IPreferenceChangeListener> changeListeners = this.preferenceChangeListeners.get(key);

		// if key list is null
		if (changeListeners == null) {
			// create set and set key list
			changeListeners = new HashSet<IPreferenceChangeListener>();
			this.preferenceChangeListeners.put(key, changeListeners);
		}

		// add listener
		changeListeners.add(changeListener);

		if (this.logLevel <= 4) {
			this.logger.i(Preferences.PREFERENCES, "Preference change listener has been added for key: " + key);
		}

		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Exiting from method 'registerPreferenceChangeListener'");
		}
	}

	/**
	 * An unknown key or a listener that was never added changes nothing besides logging. A set
	 * that becomes empty stays in the map; onSharedPreferenceChanged treats an empty set like a
	 * missing one.
	 */
	@Override
	public synchronized void unRegisterPreferenceChangeListener(String key, IPreferenceChangeListener changeListener) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES,
					"Entering to method 'runRegisterPreferenceChangeListener' with key: " + key);
		}

		if (changeListener == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'changeListener' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
		}

		if (key == null) {
			if (this.logLevel <= 6) {
				this.logger.e(Preferences.PREFERENCES, "Argument 'key' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null.");
		}

		Set<IPreferenceChangeListener> changeListeners = this.preferenceChangeListeners.get(key);

		if (changeListeners != null) {
			boolean removed = changeListeners.remove(changeListener);

			if (this.logLevel <= 4 && removed) {
				this.logger.i(Preferences.PREFERENCES, "Preference change listener has been removed for key: " + key);
			} else if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "Preference change listener not found; could not be removed for key: " + key);
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "Exiting from method 'unRegisterPreferenceChangeListener'");
			}
		}
	}

	/**
	 * Called by SharedPreferences when a commit changes a key, including commits made by this
	 * class's own setters, resets and removals. The value is read and validated only when at least
	 * one listener is registered for the key; otherwise no re-validation happens here.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (this.logLevel <= 3) {
			this.logger.d(Preferences.PREFERENCES, "Entering to method 'onSharedPreferenceChanged' with key: " + key);
		}

		// if there is no listener, nothing needs to be done
		Set<IPreferenceChangeListener> changeListeners = key == null ? null : this.preferenceChangeListeners.get(key);

		if (changeListeners != null && !changeListeners.isEmpty()) {
			// get new value and check its validity
			Object value = this.confirmPreference(key);

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "Preference changed outside to: " + key + " = " + value);
			}

			// Also copies a LOG_LEVEL that confirmPreference fell back to, such as the built-in 6,
			// into the field; the match here ignores case.
			if ("LOG_LEVEL".equalsIgnoreCase(key)) {
				logLevel = (Integer) value;
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES,
						"Preference change listener notifications have been started for key: " + key);
			}

			// fire the event
			try {
				// The loop sits inside one try, so the first listener that throws ends the loop
				// and later listeners in the set's iteration order are not called for this change;
				// the exception is only logged.
				for (IPreferenceChangeListener preferenceChangeListener : changeListeners) {
					preferenceChangeListener.onPreferenceChanged(key, value);
				}
			} catch (Exception e) {
				if (this.logLevel <= 6) {
					this.logger.e(Preferences.PREFERENCES, "Preference change listener for key '" + key
							+ "' has thrown an exception ", e);
				}
			}

			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "Exiting from method 'onSharedPreferenceChanged'");
			}
		} else {
			if (this.logLevel <= 3) {
				this.logger.d(Preferences.PREFERENCES, "No preference change listener to notify for key: " + key);
			}
		}
	}

	/**
	 * Only for keys without a built-in default: default-backed keys are refused with 252027
	 * (resetPreference clears those), keys not stored with 252028, and a null or empty key with
	 * IllegalArgumentException. These errors are logged regardless of logLevel.
	 */
	@Override
	public void removePreference(String key) throws PreferencesException {

		if (key == null || "".equals(key)) {
			this.logger.e(Preferences.PREFERENCES, "No such key");
			throw new IllegalArgumentException();
		}

		if (this.defaultPreferences.containsKey(key)) {
			this.logger.e(Preferences.PREFERENCES, "This preferences can not be deleted");
			throw new PreferencesException(252027,
					"This preferences can not be deleted");
		}

		if (!this.sharedPreferences.contains(key)) {
			this.logger.e(Preferences.PREFERENCES, "No such preferences exists");
			throw new PreferencesException(252028, "No such preferences exists");
		}

		Editor editor = this.sharedPreferences.edit();
		editor.remove(key);
		editor.commit();

	}

	/**
	 * Returns only the stored entries; built-in defaults are not merged in, so a key like
	 * CACHE_CAPACITY appears only after it has been set.
	 */
	@Override
	public Map<String, ?> getAllPreferences() throws PreferencesException {
		return this.sharedPreferences.getAll();
	}
}
