/*
 * Wraps the app's default SharedPreferences with a table of built-in defaults, typed getters and
 * setters, per-key validation and per-key change listeners. Setters validate with checkPreference
 * before committing, and getters return the stored value, else the default, else null. The object
 * listens to SharedPreferences itself: when a key with registered listeners changes,
 * confirmPreference re-validates the value and reverts a failing one to its default, and the
 * result goes to those listeners. All methods share the logLevel field, which gates logging and
 * which validating SDM_LOG_LEVEL updates. The constructor fills the defaults before reading the
 * log level, because that read falls back on them.
 */
package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.File;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * SDM Preferences. Required preferences can be seen in the {@link ISDMPreferences} and {@link SDMConstants} interfaces
 */
@Deprecated
public class SDMPreferences implements ISDMPreferences, SDMConstants, OnSharedPreferenceChangeListener
{
    /** Name of the preference container on the device */
    protected final static String SDMPREFERENCES = "SDMPreferences";
    
    /** Default SDMParser string subfolder name */
    private final static String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "SDMParser";
    
    /** Default SDMPersistence string subfolder name */
    private final static String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "SDMPersistence";
    
    /** Enclosed {@link SharedPreferences} to be used to access to the SDM Mobile Library's preferences */
    private final SharedPreferences sharedPreferences;
    
    /** Preference change listeners. Handled for the SharedPreference change */
    protected Hashtable<String, Set<ISDMPreferenceChangeListener>> preferenceChangeListeners = new Hashtable<String, Set<ISDMPreferenceChangeListener>>();
    
    /** Default preferences for the SDMLibrary */
    protected Hashtable<String, Object> defaultPreferences = new Hashtable<String, Object>();
    
    /** Enclosed Logger */
    protected ISDMLogger logger;
    
    /** Current log level. */  
    protected int logLevel = Log.ERROR; // default log level
    
    /**
     * Constructor for the SDMPreferences.
     */
    public SDMPreferences(Context context, ISDMLogger logger)
    {
        // The logger is used unconditionally at the setLogLevel call below, so a null one is
        // rejected up front with IllegalArgumentException before any state is built.
        if (logger == null)
        {
            throw new IllegalArgumentException("Argumnet 'logger' must not be null.");
        }
        if (context == null)
        {
            throw new IllegalArgumentException("Argument 'context' must not be null.");
        }

        // initialize enclosed Logger
        this.logger = logger;

        // Preferences are read from and written to the context's default SharedPreferences, so
        // these keys share one file with any other default preferences of the app. In this class
        // the SDMPREFERENCES constant serves only as the log tag.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Fills default values for the preferences
        fillDefaults(context);
        
        // Configure the log level from the parameter
        try
        {
            // fillDefaults must have run first. With nothing stored under SDM_LOG_LEVEL,
            // getIntPreference falls back on the default 6, the value of Log.ERROR. If a non-int
            // value is stored, the SDMPreferencesException is swallowed and the field keeps its
            // initial Log.ERROR. The stored level is not passed through checkPreference here, so
            // the 1 to 8 range is not applied at construction.
            logLevel = getIntPreference("SDM_LOG_LEVEL");
        }
        catch (SDMPreferencesException e)
        {
        }
        // The level read above is pushed to the logger, so the logger and the logLevel field agree
        // from here on. Later changes go through checkPreference, which updates both together.
        logger.setLogLevel(logLevel);
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Logger for SDMPreferences has been set. Log level is: SDM_LOG_LEVEL");
        }

        // Registering last means the callback only meets an object whose defaults are in place.
        // From now on every commit on the default preferences ends in onSharedPreferenceChanged,
        // including commits made by this class's own setters, resets and removals.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "SDMPreferences registered as SharedPreference ChangeListener");
        }
    }

    /**
     * Fill the defaults values for the Preferences (used only as initalization method). 
     * 
     * The main values are:
     * 
     *  <ul>
     *      <li><code>SDM_CONNECTIVITY_CONNECTION_TIMEOUT</code>:<code>20000</code></li>
     *      <li><code>SDM_CONNECTIVITY_HTTP_PORT</code>:<code>1080</code></li>
     *      <li><code>SDM_CONNECTIVITY_HTTPS_PORT</code>:<code>443</code></li>
     *      <li><code>SDM_CONNECTIVITY_PROXY_HOST</code>:<code>""</code></li>
     *      <li><code>SDM_CONNECTIVITY_PROXY_PORT</code>:<code>0</code></li>
     *      <li><code>SDM_PARSER_FOLDER_PATH</code>:<code>$App'sFilesDir + File.separator + SDMParser</code></li>
     *      <li><code>SDM_PERSISTENCE_SECUREMODE</code>:<code>true</code></li>
     *      <li><code>SDM_PERSISTENCE_FOLDER_PATH</code>:<code>$App'sCacheDir + File.separator + SDMPersistence</code></li>
     *      <li><code>SDM_PERSISTENCE_BYTE_BUFFER_SIZE</code>:<code>16 * 1024</code></li>
     *      <li><code>SDM_PERSISTENCE_CIPHER_TRANSFORMATION</code>:<code>AES</code></li>
     *      <li><code>SDM_CACHE_CAPACITY</code>:<code>250</code></li>
     *      <li><code>SDM_CACHE_MAX_SEARCH_RESULTS</code>:<code>25</code></li>
     *      <li><code>SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS</code>:<code>http://www.sap.com/Protocols/SAPData</code></li>
     *      <li><code>SDM_CACHE_PARSER_SEARCH_ATTRIBUTE</code>:<code>searchable</code></li>
     *  </ul>
     * @param context context used to resolve the files and cache folders
     */
    private void fillDefaults(Context context)
    {
        // This only runs from the constructor, while logLevel still holds its initial Log.ERROR,
        // because SDM_LOG_LEVEL is read only after this method. The debug messages here therefore
        // never print.
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'fillDefaults'");
        }
        // Set default values
        // Connectivity
        defaultPreferences.put("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 20000);
        // All numeric defaults are stored as boxed Integer values. getLongPreference and
        // getFloatPreference cast the default to Long or Float, so on these keys they fail with
        // SDMPreferencesException, and only getIntPreference reads them.
        defaultPreferences.put("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20000);
        // Both port defaults are plain Integers. checkPreference has no rule for the port keys, so
        // any int can later be stored under them.
        defaultPreferences.put("SDM_CONNECTIVITY_HTTP_PORT", 1080);
        defaultPreferences.put("SDM_CONNECTIVITY_HTTPS_PORT", 443);
        // The application id header default is a String with no validation rule, so any String
        // value is accepted for this key.
        defaultPreferences.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0"); 
        // Default: no proxy
        defaultPreferences.put("SDM_CONNECTIVITY_PROXY_HOST", "");
        // Port 0 pairs with the empty host. Neither proxy key has a validation rule in
        // checkPreference.
        defaultPreferences.put("SDM_CONNECTIVITY_PROXY_PORT", 0);
        
        
        // Default: use the internal connection handler
        defaultPreferences.put("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sybase.mobile.lib.client.IMOConnectionHandler");

        // The path is built from the app's private files directory as filesDir + separator +
        // "SDMParser". Because the key is put into the defaults here, checkPreference later
        // refuses every new value for it, so this path is in effect fixed.
        String parserFolder = context.getFilesDir().getAbsolutePath() + File.separator
                + DEFAULT_PARSER_STRING_SUBFOLDER_NAME;
        defaultPreferences.put("SDM_PARSER_FOLDER_PATH", parserFolder);

        // The persistence default sits under the cache directory rather than the files directory.
        // The folder is not created here; it is created only when a value for this key is
        // validated in checkPreference.
        String persistenceFolder = context.getCacheDir().getAbsolutePath() + File.separator
                + DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME;
        defaultPreferences.put("SDM_PERSISTENCE_FOLDER_PATH", persistenceFolder);
        // This is a Boolean default, and checkPreference accepts only Boolean values for the key.
        // setIntPreference or setStringPreference on it fail with error 252019.
        defaultPreferences.put("SDM_PERSISTENCE_SECUREMODE", true);
        // 16 * 1024 = 16384 bytes, which is inside the 1024 to 131072 range that checkPreference
        // enforces for this key.
        defaultPreferences.put("SDM_PERSISTENCE_BYTE_BUFFER_SIZE", 16 * 1024); // 16 KB
        // The cipher name is later checked by asking java.security.Security for a provider
        // matching "Cipher." + value. For this default the filter is "Cipher.AES".
        defaultPreferences.put("SDM_PERSISTENCE_CIPHER_TRANSFORMATION", "AES");

        // Cache configuration
        defaultPreferences.put("SDM_CACHE_CAPACITY", 250);
        // 25 lies inside the inclusive 0 to 1000 range that checkPreference enforces. The capacity
        // default of 250 is checked against the same range.
        defaultPreferences.put("SDM_CACHE_MAX_SEARCH_RESULTS", 25);
        // The namespace and attribute name defaults are Strings. For a null value under either
        // key, checkPreference removes the stored value instead of throwing, so reads fall back to
        // these defaults.
        defaultPreferences.put("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS", "http://www.sap.com/Protocols/SAPData");
        defaultPreferences.put("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");

        // Default log level
        defaultPreferences.put("SDM_LOG_LEVEL", 6);
        
        // Both flags default to false. checkPreference has no rule for them, so
        // setBooleanPreference stores any value.
        defaultPreferences.put("SAPPASSPORT_ENABLED", false);
        defaultPreferences.put("BUSINESSTRANSACTION_ENABLED", false);        
        
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Default preferences has been built up.");
        }
    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void addDefaultPreferences()
    {

    }

    /**
     * Like the other setters, this rejects a null key, validates the boxed value with
     * checkPreference, and writes only if validation passes, so a rejected value leaves storage
     * unchanged. Example: setIntPreference("SDM_CACHE_MAX_SEARCH_RESULTS", 1001) throws
     * SDMPreferencesException 252008 before any editor is opened.
     */
    @Override
    public void setIntPreference(String key, int value) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'setIntPreference' with: " + key + " = " + value);
        }

        // A null key raises the unchecked IllegalArgumentException, not the declared
        // SDMPreferencesException, so callers catching only the latter do not see it.
        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // The int arrives as an Integer, the type every Integer rule in checkPreference expects.
        // For SDM_LOG_LEVEL this call already changes logLevel and the logger before the value is
        // written.
        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // After the write, the registered SharedPreferences listener is notified. This leads to
        // onSharedPreferenceChanged for this key, and its listeners receive the confirmed value.
        editor.commit();
        

        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' (int) has been changed to " + value);
        }
    }

    /**
     * The long is boxed as Long, so every key whose rule requires Integer rejects it. For example,
     * setLongPreference("SDM_CACHE_CAPACITY", 100L) throws 252009 although 100 is in range. Keys
     * without a rule in checkPreference store the value unchecked.
     */
    @Override
    public void setLongPreference(String key, long value) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'setLongPreference' with: " + key + " = " + value);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();

        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' (long) has been changed to " + value);
        }
    }

    /**
     * Float values are boxed as Float and likewise fail the Integer, Boolean and String type tests
     * in checkPreference. For example, a timeout key rejects 1.5f with error 252018.
     */
    @Override
    public void setFloatPreference(String key, float value) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'setFloatPreference' with: " + key + " = " + value);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.commit();

        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' (float) has been changed to " + value);
        }
    }

    /**
     * A Boolean passes checkPreference only for keys without a rule or for
     * SDM_PERSISTENCE_SECUREMODE. Integer and String keys reject it, for example SDM_LOG_LEVEL
     * with 252024.
     */
    @Override
    public void setBooleanPreference(String key, boolean value) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'setBooleanPreference' with: " + key + " = " + value);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();

        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' (boolean) has been changed to " + value);
        }
    }

    /**
     * A null value behaves differently per key. The search attribute and namespace keys remove the
     * stored value, and the cipher key throws 252015. The persistence folder, cache size and
     * buffer size keys throw IllegalArgumentException, and a timeout key throws 252018.
     */
    @Override
    public void setStringPreference(String key, String value) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'setStringPreference' with: " + key + " = " + value);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // Validating SDM_PERSISTENCE_FOLDER_PATH calls mkdirs before the write check, so even a
        // path later rejected as unwritable may already have created folders.
        checkPreference(key, value);
        Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();

        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' (String) has been changed to " + value);
        }
    }

    /**
     * This removes only the stored value. Keys with a default read back that default afterwards,
     * and keys without one read back null. No validation runs, and removing a key that is not
     * stored changes nothing.
     */
    @Override
    public void resetPreference(String key)
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'resetPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // The commit counts as a change, so onSharedPreferenceChanged fires for the key.
        // checkPreference also calls this method for null search attribute values.
        editor.commit();
        
        
        // log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference '" + key + "' has been reseted to it's default value.");
        }
    }

    /**
     * This is the generic read used by confirmPreference. T is inferred by the caller and the
     * unchecked cast is never verified, so the caller receives whatever the first matching typed
     * getter returned.
     */
    @SuppressWarnings("unchecked")
    private <T> T getPreference(String key)
    {
        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        
        // A key found in neither the defaults nor storage skips the getters and yields null at the
        // end, not an exception.
        if (sharedPreferences.contains(key) || defaultPreferences.containsKey(key))
        {
            // The first getter that matches the stored type wins
            Object object;
            // The typed getters are tried in the order Boolean, String, Integer, Long, Float. Each
            // throws SDMPreferencesException when the stored value or the default has another
            // type; that is swallowed and the next getter is tried. Example for SDM_CACHE_CAPACITY
            // with nothing stored: the Boolean and String getters fail when casting the Integer
            // default 250, and the Integer getter returns 250.
            try
            {
                if ((object = getBooleanPreference(key)) != null)
                {
                    return (T) object;
                }
            }
            catch (ClassCastException ie)
            {
            }
            catch (SDMPreferencesException e)
            {
            }
            
            try
            {
                if ((object = getStringPreference(key)) != null)
                {
                    return (T) object;
                }
            }
            catch (ClassCastException ie)
            {
            }
            catch (SDMPreferencesException e)
            {
            }
            
            try
            {
                // An int stored under a key with no default is returned here. A stored long or
                // float under such a key makes getInt throw, and the read falls through to the
                // next getter.
                if ((object = getIntPreference(key)) != null)
                {
                    return (T) object;
                }
            }
            catch (ClassCastException ie)
            {
            }
            catch (SDMPreferencesException e)
            {
            }
            
            try
            {
                // Long and Float are reached with success only for keys without a default. For a
                // key with an Integer, Boolean or String default, the cast of that default to Long
                // or Float itself throws.
                if ((object = getLongPreference(key)) != null)
                {
                    return (T) object;
                }
            }
            catch (ClassCastException ie)
            {
            }
            catch (SDMPreferencesException e)
            {
            }
            
            try
            {
                if ((object = getFloatPreference(key)) != null)
                {
                    return (T) object;
                }
            }
            catch (ClassCastException ie)
            {
            }
            catch (SDMPreferencesException e)
            {
            }
            
            // This is reached when every getter failed. Example: a Long stored under a key whose
            // default is an Integer makes getInt fail on the stored value and getLong fail on
            // casting the Integer default.
            throw new ClassCastException (
                "There is no preference with the expected class with key + '" 
                + key + "'");
        }
        return null;
    }

    /**
     * This reports true for every key that has a default, even when nothing is stored, so it
     * cannot tell stored values from defaults. sharedPreferences.contains alone answers that.
     */
    @Override
    public boolean containsPreference(String key)
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'containsPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }
        
        boolean result;
        
        if (defaultPreferences.containsKey(key) || sharedPreferences.contains(key))
        {
            result = true;
        }
        else
        {
            result = false;
        }

        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Exiting from method 'containsPreference' with result value:" + result);
        }
        return result;
    }

    /**
     * The typed getters share one pattern. The default decides the fallback passed to
     * SharedPreferences, a stored value wins over it, and a key absent from both gives null. A
     * type mismatch in the stored value, or in the cast of the default, raises
     * SDMPreferencesException, here with code 252002.
     */
    @Override
    public Float getFloatPreference(String key) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'getFloatPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        Float result;
        Object defaultValue = defaultPreferences.get(key);
        if (defaultValue != null || sharedPreferences.contains(key))
        {
            try
            {
                // The 0f fallback is used only when there is no default but the key is stored, and
                // in that case the stored value is returned anyway.
                float retValue = sharedPreferences.getFloat(key, defaultValue != null ? (Float) defaultValue : 0f);
                result = retValue;

                // log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Exiting from method 'getFloatPreference' with result value:"
                            + retValue);
                }

            }
            catch (ClassCastException e)
            {
                throw new SDMPreferencesException(252002,
                        "Preference with key '" + key + "' is not a float preference", e);
            }
        }
        else
        {
            result = null;
        }
        return result;
    }

    /**
     * Example: SDM_CACHE_CAPACITY with no stored value returns the default 250. After
     * setIntPreference with 300 it returns 300, and after resetPreference it returns 250 again.
     */
    @Override
    public Integer getIntPreference(String key) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'getIntPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        // Try to return preference
        Integer result;
        Object defaultValue = defaultPreferences.get(key);
        if (defaultValue != null || sharedPreferences.contains(key))
        {
            try
            {
                // When a float or String is stored under the key, getInt throws
                // ClassCastException. That becomes SDMPreferencesException 252003; no conversion
                // is attempted.
                int retValue = sharedPreferences.getInt(key, defaultValue != null ? (Integer) defaultValue : 0);
                result = retValue;

                // log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Exiting from method 'getIntPreference' with result value:" + retValue);
                }
            }
            catch (ClassCastException e)
            {
                throw new SDMPreferencesException(252003, "Preference with key '" + key
                        + "' is not an 'int' preference", e);
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    @Override
    public Long getLongPreference(String key) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'getLongPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        Long result;
        Object defaultValue = defaultPreferences.get(key);
        if (defaultValue != null || sharedPreferences.contains(key))
        {

            try
            {
                // The Long cast on the default runs before getLong. For keys with Integer defaults
                // this throws and becomes 252004, even when a long value is stored.
                long retValue = sharedPreferences.getLong(key, defaultValue != null ? (Long) defaultValue : 0);
                result = retValue;

                // log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Exiting from method 'getLongPreference' with result value:" + retValue);
                }
            }
            catch (ClassCastException e)
            {
                throw new SDMPreferencesException(252004, "Preference with key '" + key
                        + "' is not a 'long' preference", e);
            }

        }
        else
        {
            result = null;
        }
        return result;
    }

    @Override
    public Boolean getBooleanPreference(String key) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'getBooleanPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        Boolean result;
        Object defaultValue = defaultPreferences.get(key);
        if (defaultValue != null || sharedPreferences.contains(key))
        {

            try
            {
                // Because of the Boolean cast on the default, only keys with Boolean defaults, or
                // keys without a default, can be read here. Other keys that have defaults raise
                // 252005.
                boolean retValue = sharedPreferences.getBoolean(key, defaultValue != null ? (Boolean) defaultValue
                        : false);
                result = retValue;

                // log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Exiting from method 'getBooleanPreference' with result value:"
                            + retValue);
                }

            }
            catch (ClassCastException e)
            {
                throw new SDMPreferencesException(252005, "Preference with key '"
                        + key + "' is not a 'boolean' preference", e);
            }

        }
        else
        {
            result = null;
        }
        return result;
    }

    @Override
    public String getStringPreference(String key) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'getStringPreference' with key: " + key);
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null");
        }

        String result = null;
        Object defaultValue = defaultPreferences.get(key);
        if (defaultValue != null || sharedPreferences.contains(key))
        {

            try
            {
                // The null fallback applies only to keys without a default. Such keys reach this
                // line only when stored, so the stored String is what gets returned.
                String retValue = sharedPreferences.getString(key, defaultValue != null ? (String) defaultValue : null);
                result = retValue;

                // log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Exiting from method 'getStringPreference' with result value:"
                            + retValue);
                }

            }
            catch (ClassCastException e)
            {
                throw new SDMPreferencesException(252006, "Preference with key '" + key
                        + "' is not a 'String' preference", e);
            }
        }

        return result;
    }

    /**
     * This reads the current value and re-runs the key's validation rule on it. A value that fails
     * is removed from storage and the default is returned instead, so the caller gets a validated
     * value, the default, or null. onSharedPreferenceChanged uses it for values written by any
     * path, including direct SharedPreferences edits.
     */
    protected Object confirmPreference(String key)
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'confirmPreferencePreference' with key: " + key);
        }

        Object value = getPreference(key);
        // A null value means the key is neither stored nor defaulted, so it is returned without
        // validation.
        if (value == null)
        {
            value = null;
        }
        else
        {
            try
            {
                // For SDM_LOG_LEVEL, a valid value also updates logLevel and the logger here. For
                // the persistence folder, validation may create the directory.
                checkPreference(key, value);
            }
            catch (SDMPreferencesException e)
            {
                // The preference value is not valid. Remove it from the preferences so next time default value used.

                Editor editor = sharedPreferences.edit();
                // Removing the stored value makes later reads fall back to the default. This
                // commit is itself a change and is reported to the SharedPreferences listener
                // again.
                editor.remove(key);
                editor.commit();

                // For keys without a default this is null. Example: an external write of 5000 to
                // SDM_CACHE_CAPACITY fails the 0 to 1000 range with 252010, is removed, and 250 is
                // returned.
                value = defaultPreferences.get(key);

                // Log
                if (logLevel <= Log.WARN)
                {
                    logger.w(SDMPREFERENCES, "Invalid preference value set for preference '" + key
                            + "'; preference has been reseted to its default value.");
                }
            }
        }
        return value;
    }

    /**
     * Validates a preference value, also when it has been changed directly through {@link SharedPreferences}
     * instead of the methods of this class.
     * 
     * @param key Key of the preference.
     * @param preferenceValue Value of the preference.
     * @throws SDMPreferencesException Thrown in case if the preference is not valid.
     */
    private void checkPreference(String key, Object preferenceValue) throws SDMPreferencesException
    {
        // log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'checkPreference' with key: " + key);
        }

        // Keys are matched exactly and case-sensitively, and a key without a branch passes
        // unchecked, so a new rule needs a new branch here. The key must be non-null; the setters
        // and getPreference reject null keys first. A null value raises IllegalArgumentException
        // for several keys, which confirmPreference does not catch, while wrong types and ranges
        // raise SDMPreferencesException with a numeric code.
        if (key.equals("SDM_CACHE_MAX_SEARCH_RESULTS"))
        {
            // check max search result preference value

            if (preferenceValue == null)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Maximum number of search results must not be null");
                }
                throw new IllegalArgumentException("Maximum number of search results must not be null");
            }
            else if (!(preferenceValue instanceof Integer))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Maximum number of search results must be an Integer");
                }
                throw new SDMPreferencesException(252007,
                        "Maximum number of search results must be an Integer");
            }
            else if (((Integer) preferenceValue) < 0 || ((Integer) preferenceValue) > 1000)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Maximum number of search results (" + preferenceValue
                            + ") must be between 0 and 1000");
                }
                // Both bounds are inclusive: 0 and 1000 pass, while -1 and 1001 fail with 252008.
                throw new SDMPreferencesException(252008,
                        "Maximum number of search results must be between 0 and 1000");
            }
            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_CACHE_MAX_SEARCH_RESULTS checked");
            }
        }
        else if (key.equals("SDM_CACHE_CAPACITY"))
        {
            // check the cache capacity preference value

            if (preferenceValue == null)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Capacity of SDMCache must not be null");
                }
                throw new IllegalArgumentException("Capacity of SDMCache must not be null");
            }
            else if (!(preferenceValue instanceof Integer))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Capacity of SDMCache must be an Integer");
                }
                throw new SDMPreferencesException(252009,
                        "Capacity of SDMCache must be an Integer");
            }
            else if (((Integer) preferenceValue) < 0 || ((Integer) preferenceValue) > 1000)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Capacity of cache (" + preferenceValue + ") must be between 0 and 1000");
                }
                // The capacity uses the same inclusive 0 to 1000 range: 1000 passes and 1001 fails
                // with 252010.
                throw new SDMPreferencesException(252010,
                        "Capacity of cache must be between 0 and 1000");
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_CACHE_CAPACITY checked");
            }
        }
        else if (key.equals("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE"))
        {
            // check the search attribute preference value

            if (preferenceValue == null)
            {
                // A null search attribute is not an error here. The stored value is removed so
                // reads return the default "searchable", and validation then succeeds.
                resetPreference(key);
            }
            else if (!(preferenceValue instanceof String))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Search attribute must be a string");
                }
                throw new SDMPreferencesException(252011,
                        "Search attribute must be a string");
            }
            else
            {
                // Log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "SDM_CACHE_PARSER_SEARCH_ATTRIBUTE checked");
                }
            }
        }
        else if (key.equals("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS"))
        {
            // check the search attribute namespace preference value

            if (preferenceValue == null)
            {
                // A null namespace gets the same treatment: the stored value is removed and
                // validation passes, so the default namespace applies.
                resetPreference(key);
            }
            else if (!(preferenceValue instanceof String))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Search attribute namespace must be a string");
                }
                throw new SDMPreferencesException(252012,
                        "Search attribute namespace must be a string");
            }
            else
            {
                // Log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
                }
            }
        }
        else if (key.equals("SDM_PERSISTENCE_BYTE_BUFFER_SIZE"))
        {
            // check byte buffer's size

            if (preferenceValue == null)
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Default buffer size must not be null");
                }
                throw new IllegalArgumentException("Default buffer size must not be null");
            }
            else if (!(preferenceValue instanceof Integer))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Default buffer size must be an integer");
                }
                throw new SDMPreferencesException(252013,
                        "Default buffer size must be an integer");
            }
            else
            {
                // Both bounds are inclusive: 1024 and 131072 (128 * 1024) pass, while 1023 and
                // 131073 fail with 252014. The 16384 default lies inside this range.
                int bufVal = ((Integer) preferenceValue).intValue();
                if (bufVal < 1024 || bufVal > 128 * 1024) // 128 KB
                {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Default buffer size (" + preferenceValue + ") must be between 1024 and " + 128 * 1024);
                }
                throw new SDMPreferencesException(252014,
                    "Default buffer size must be between 1024 and " + 128 * 1024);
                }
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_PERSISTENCE_BYTE_BUFFER_SIZE checked");
            }
        }
        else if (key.equals("SDM_PERSISTENCE_CIPHER_TRANSFORMATION"))
        {
            // check the cipher transformation

            if (preferenceValue == null)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid cipher name; " + preferenceValue);
                }
                // Null and non-String cipher values share error code 252015. Only a String with no
                // supporting provider gets 252016.
                throw new SDMPreferencesException(252015,
                        "Invalid cipher name");
            }
            else if (!(preferenceValue instanceof String))
            {

                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid cipher name;");
                }
                throw new SDMPreferencesException(252015,
                        "Invalid cipher name");

            }
            else if (Security.getProviders("Cipher." + (String) preferenceValue) != null)
            {
                // a provider supports the cipher
            }
            else
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid cipher name; " + preferenceValue);
                }
                // This is reached when Security.getProviders finds no installed provider for the
                // filter "Cipher." + value, in which case it returns null.
                throw new SDMPreferencesException(252016,
                        "Invalid cipher provider");
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_PERSISTENCE_CIPHER_TRANSFORMATION checked");
            }
        }
        else if (key.equals("SDM_CONNECTIVITY_CONNECTION_TIMEOUT") || key.equals("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT"))
        {
            // check the timeout

            if (!(preferenceValue instanceof Integer))
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Timeout must be Integer");
                }
                // A null timeout fails the instanceof test above, so it is reported as 252018 like
                // a wrong type, not as IllegalArgumentException.
                throw new SDMPreferencesException(252018,
                        "Timeout must be Integer");
            }
            else if (((Integer) preferenceValue).intValue() < 0)
            {
                // Log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Timeout must be greater than 0");
                }
                // Only negative values are rejected: 0 passes and -1 fails with 252017. The same
                // rule serves both the connection timeout key and the socket timeout key.
                throw new SDMPreferencesException(252017,
                        "Timeout (" + preferenceValue + ") must be greater than 0");
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_CONNECTIVITY_CONNECTION_TIMEOUT checked");
            }
        }
        else if (key.equals("SDM_PERSISTENCE_SECUREMODE"))
        {
            // check the secure mode preferences's value

            if (preferenceValue == null)
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "SDMPersistence Secure Mode preference must not be null");
                }
                throw new IllegalArgumentException("SDMPersistence Secure Mode preference must not be null");
            }
            else if (!(preferenceValue instanceof Boolean))
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "SDMPersistence Secure Mode preference must be a Boolean");
                }
                throw new SDMPreferencesException(252019,
                        "SDMPersistence Secure Mode preference must be a Boolean");

            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_PERSISTENCE_SECUREMODE checked");
            }
        }
        else if (key.equals("SDM_PERSISTENCE_FOLDER_PATH"))
        {
            // check the persistence folder path

            if (preferenceValue == null)
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "SDMPersistence folder path must not be null");
                }
                throw new IllegalArgumentException("SDMPersistence folder path must not be null");
            }
            else if (!(preferenceValue instanceof String))
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "SDMPersistence folder path must be a String");
                }
                throw new SDMPreferencesException(252020,
                        "SDMPersistence folder path must be a String");
            }
            // check the folder
            String path = (String) preferenceValue;
            // Validating this key has a side effect: a missing folder is created with mkdirs,
            // including missing parents, before writability is tested.
            File folder = new File(path);
            if (!folder.exists())
            {
                try
                {
                    if (!folder.mkdirs())
                    {
                        // This exception is thrown inside the try and caught by the catch below,
                        // which logs it and throws an equal one. A failed mkdirs and an exception
                        // from mkdirs both end as 252021.
                        throw new SDMPreferencesException(
                                252021,
                                "Invalid SDMPersistence folder path; folder can not be written");
                    }
                }
                catch (Exception e)
                {
                    // log
                    if (logLevel <= Log.ERROR)
                    {
                        logger.e(SDMPREFERENCES, "Invalid SDMPersistence folder path (" + preferenceValue
                                + "); folder can not be written;");
                    }
                    throw new SDMPreferencesException(
                            252021,
                            "Invalid SDMPersistence folder path; folder can not be written");
                }
            }

            // An existing folder, or one just created, is accepted only if canWrite returns true;
            // otherwise this also fails with 252021.
            if (!folder.canWrite())
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid SDMPersistence folder path (" + preferenceValue
                            + "); folder can not be written;");
                }
                throw new SDMPreferencesException(
                        252021,
                        "Invalid SDMPersistence folder path; folder can not be written");
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_PERSISTENCE_FOLDER_PATH checked");
            }
        }
        else if (key.equals("SDM_PARSER_FOLDER_PATH"))
        {
            // Parser folder can not be changed
            if (defaultPreferences.containsKey("SDM_PARSER_FOLDER_PATH"))
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "SDMParser folder path can not be modified");
                }
                // fillDefaults always puts this key into defaultPreferences, so every value is
                // rejected with 252022. Setters cannot change the key, and confirmPreference
                // removes any stored value and returns the default path.
                throw new SDMPreferencesException(252022,
                        "SDMParser folder path can not be modified");
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_PARSER_FOLDER_PATH checked");
            }
        }
        else if (key.equals("SDM_LOG_LEVEL"))
        {
            // check the log level's value

            if (preferenceValue == null)
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid log level: " + preferenceValue);
                }

                throw new SDMPreferencesException(252023,
                        "Invalid log level");
            }
            else if (!(preferenceValue instanceof Integer))
            {
                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid log level tpye");
                }
                throw new SDMPreferencesException(252024,
                        "Invalid log level type");
            }
            else if (((Integer) preferenceValue).intValue() < 1
                    || ((Integer) preferenceValue).intValue() > 8)
            {

                // log
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Invalid log level: " + preferenceValue);
                }

                // The valid range is 1 to 8 inclusive. 6 (Log.ERROR) passes, while 0 and 9 fail
                // with 252023, the same code used for null.
                throw new SDMPreferencesException(252023,
                        "Invalid log level");
            }
            else
            {
                // Validation applies the level at once: logLevel and the logger change here,
                // before a setter commits the value, so the debug message just below is already
                // gated by the new level. Example: 3 (Log.DEBUG) turns on debug logging in every
                // method.
                this.logLevel = (Integer) preferenceValue;
                logger.setLogLevel(this.logLevel);
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "SDM_LOG_LEVEL checked");
            }

        }
        else
        {
            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "Exiting from method 'checkPreference'");
            }
        }
    }

    /**
     * Listeners are kept per exact key in a HashSet. Registering the same listener twice for one
     * key leaves one entry, and one listener may be registered under several keys. Listeners are
     * notified only from onSharedPreferenceChanged.
     */
    @Override
    public synchronized void registerPreferenceChangeListener(String key, ISDMPreferenceChangeListener changeListener)
    {

        // Log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'registerPreferenceChangeListener' with key: " + key);
        }

        if (changeListener == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null.");
        }

        Set<ISDMPreferenceChangeListener> changeListeners = preferenceChangeListeners.get(key);
        // The set for a key is created on first registration and is never removed from the map,
        // even when unregistering empties it.
        if (changeListeners == null)
        {
            changeListeners = new HashSet<ISDMPreferenceChangeListener>();
            preferenceChangeListeners.put(key, changeListeners);
        }

        changeListeners.add(changeListener);

        // Log
        if (logLevel <= Log.INFO)
        {
            logger.i(SDMPREFERENCES, "Preference change listener has been added for key: " + key);
        }

        // Log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Exiting from method 'registerPreferenceChangeListener'");
        }
    }

    @Override
    public synchronized void unRegisterPreferenceChangeListener(String key,
            ISDMPreferenceChangeListener changeListener)
    {
        // Log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'runRegisterPreferenceChangeListener' with key: " + key);
        }

        if (changeListener == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'changeListener' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
        }

        if (key == null)
        {
            // log
            if (logLevel <= Log.ERROR)
            {
                logger.e(SDMPREFERENCES, "Argument 'key' must not be null.");
            }
            throw new IllegalArgumentException("Argument 'key' must not be null.");
        }

        // An unknown key does nothing and logs nothing beyond the entry message. An emptied set
        // stays in the map, and onSharedPreferenceChanged treats it like having no listeners.
        Set<ISDMPreferenceChangeListener> changeListeners = preferenceChangeListeners.get(key);
        if (changeListeners != null)
        {
            boolean isRemoved = changeListeners.remove(changeListener);

            if (logLevel <= Log.INFO && isRemoved)
            {
                logger.i(SDMPREFERENCES, "Preference change listener has been removed for key: " + key);
            }
            else
            {
                // Log
                if (logLevel <= Log.DEBUG)
                {
                    logger.d(SDMPREFERENCES, "Preference change listener not found; could not be removed for key: "
                            + key);
                }
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "Exiting from method 'unRegisterPreferenceChangeListener'");
            }
        }
    }

    /**
     * SharedPreferences calls this for every change to any key in the default file, removals
     * included, whether made by this class or elsewhere. Keys with no registered listener are
     * ignored, so values written directly to SharedPreferences are validated and reverted only for
     * keys that someone listens to.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Log
        if (logLevel <= Log.DEBUG)
        {
            logger.d(SDMPREFERENCES, "Entering to method 'onSharedPreferenceChanged' with key: " + key);
        }
        Set<ISDMPreferenceChangeListener> changeListeners = preferenceChangeListeners.get(key);
        if (changeListeners != null && !changeListeners.isEmpty())
        {
            // confirmPreference validates the new value; if it fails, the value is removed and the
            // default is used. Listeners therefore receive the confirmed value, not necessarily
            // what was written.
            Object value = confirmPreference(key);

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "Preference changed outside to: " + key + " = " + value);
            }

            // For the log level key, the confirmed value becomes the gate for the logging below.
            // When the written level was rejected, that value is the default 6.
            if ("SDM_LOG_LEVEL".equalsIgnoreCase(key))
            {
                logLevel = (Integer)value;
            }
            
            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "Preference change listener notifications have been started for key: "
                        + key);
            }

            // The try surrounds the whole loop, so the first listener that throws ends
            // notification for the listeners after it in the set. The exception is logged, not
            // rethrown. A HashSet gives no fixed notification order.
            try
            {
                for (ISDMPreferenceChangeListener listener : changeListeners)
                {
                    listener.onPreferenceChanged(key, value);
                }
            }
            catch (Exception e)
            {
                if (logLevel <= Log.ERROR)
                {
                    logger.e(SDMPREFERENCES, "Preference change listener for key '" + key
                            + "' has thrown an exception ", e);
                }
            }

            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "Exiting from method 'onSharedPreferenceChanged'");
            }

        }
        else
        {
            // Log
            if (logLevel <= Log.DEBUG)
            {
                logger.d(SDMPREFERENCES, "No preference change listener to notify for key: " + key);
            }
        }
    }

    /**
     * This deletes a key that exists only in storage. Keys with a default must use resetPreference
     * instead and are refused with 252027. A null or empty key throws IllegalArgumentException,
     * and a key that is not stored throws 252028. Unlike the other methods, its errors are logged
     * whatever logLevel is.
     */
    @Override
    public void removePreference(String key) throws SDMPreferencesException
    {
        if(key == null || "".equals(key))
        {
            logger.e(SDMPREFERENCES, "No such key");
            throw new IllegalArgumentException();
        }
        
        if(defaultPreferences.containsKey(key))
        {
            logger.e(SDMPREFERENCES, "This preferences can not be deleted");
            throw new SDMPreferencesException(252027,
                    "This preferences can not be deleted");   
        }
        
        if(!sharedPreferences.contains(key))
        {
            logger.e(SDMPREFERENCES, "No such preferences exists");
            throw new SDMPreferencesException(252028,
                    "No such preferences exists");
        }
        
        Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // The removal still reaches onSharedPreferenceChanged. Any listeners for this key then
        // receive null, because the key now has neither a stored nor a default value.
        editor.commit();
    }
}
