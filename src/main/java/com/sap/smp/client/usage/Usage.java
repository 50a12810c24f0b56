package com.sap.smp.client.usage;

import android.content.Context;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.usage.db.DataSourceException;
import com.sap.smp.client.usage.db.DatabaseHelper;
import com.sap.smp.client.usage.db.UsageDataSource;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide singleton wrapping the usage database; every public operation except destroy,
 * checkExistence and isInitialized requires init() first.
 */
public final class Usage {

  private static final String NOT_INITIALIZED = "Usage haven't been initialized!";

  /**
   * Shared generation counter bumped by destroy(); Timers copy it at creation and stopTimer
   * compares against it. Set in the private constructor, so it exists once getInstance() has run.
   */
  static AtomicLong usageCounter;

  private static final int DEFAULT_AGE_THRESHOLD = 7;
  private int uploadThreshold = DEFAULT_AGE_THRESHOLD; 
  
  private boolean isInitialized = false;
  private UsageDataSource dataSource;
  private Context ctx;
  private ClientLogger logger;

  private URL url;
  private HttpConversationManager convMan;

  private Usage() {
    usageCounter = new AtomicLong(0);
  }

  public static Usage getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public void init(Context context, URL url, HttpConversationManager conversationManager, String dataEncryptionKey, int timeFor3GUploadInDays) {
    // A second init() is ignored entirely, including a new URL, key or threshold; call destroy()
    // first to re-initialize.
    if (isInitialized) {
      return;
    }
    logger = Supportability.getInstance().getClientLogger(context, "com.sap.smp.usage");
    this.ctx = context;
    this.url = url;
    this.convMan = conversationManager;
    dataSource = new UsageDataSource(context, dataEncryptionKey);
    // rebuild device info, if it was outdated
    dataSource.refreshDeviceInfo(context);
    // attempt to upload already collected data
    if (timeFor3GUploadInDays >= 0) {
      this.uploadThreshold = timeFor3GUploadInDays;
    }
    // Uploads before isInitialized is set, so any reported failure inside leaves the instance
    // uninitialized and init() can be retried.
    dataSource.uploadReport(ctx, this.url, convMan, this.uploadThreshold);
    isInitialized = true;
  }

  /**
   * Upload all records accumulated so far.
   * The destination URL and HttpConversationManager are the same as passed during Initialization.
   */
  public void uploadReport() {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    dataSource.uploadReport(ctx, this.url, convMan, this.uploadThreshold);
  }

  public boolean isInitialized() {
    return isInitialized;
  }

  public boolean checkExistence(Context context) {
    return DatabaseHelper.checkDBExitence(context);
  }

  /**
   * Destroys the database in this application.
   * @param context - android context
   */
  public void destroy(Context context) {
    if (checkExistence(context)) {
      DatabaseHelper.deleteDatabase(context);
    }
    isInitialized = false;
    // Without this increment, Timers made against the deleted database would be written into the
    // new one.
    usageCounter.incrementAndGet();
  }

  /**
   * starts User Session
   */
  public void startUserSession() {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    try {
      dataSource.startUserSession();
    } catch (DataSourceException e) {
      logger.logError("Failed to start User session.", e);
    }
  }

  /**
   * closes User Session
   */
  public void closeUserSession() {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    try {
        dataSource.closeUserSession();
    } catch (DataSourceException e) {
      logger.logError("Failed to clope User session.", e);
    }
  }

  /**
   * timeStart should be called at the beginning of the code block,
   * the performance of which will be measured.
   *
   * @param key - the name of a measured functionality
   */
  public void timeStart(String key) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    try {
      dataSource.timeStart(key);
    } catch (DataSourceException e) {
      logger.logError("Failed to start Timer with key " + key, e);
    }
  }

  /**
   * timeEnd should be called at the end of the code block,
   * the performance of which is measured.
   * Saves collected time to the database
   *
   * @param key  - the name of a measured functionality
   * @param info - a map of additional context available from the caller, e.g. view, element
   * @param type - type of this operation, e.g. performance
   */
  public void timeEnd(String key, Map<InfoKeys, String> info, String type) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    try {
      dataSource.timeEnd(key, convertInfo(info), type);
    } catch (DataSourceException e) {
      logger.logError("Failed to end Timer with key " + key, e);
    }
  }

  /**
   * Creates a Timer object, which holds on to the start time of the Timer.
   *
   * @param key - the name of a measured functionality. 
   */
  public Timer makeTimer(String key) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    return dataSource.makeTimer(key);
  }

  /**
   * Stops a Timer object and saves it, unless the Timer belongs to a database
   * that has been destroyed since it was created.
   *
   * @param timer - time object that holds the timer id, key, and start time.
   * @param info - a map of additional context available from the caller, e.g. view, element
   * @param type - type of this operation, e.g. Performance
   */
  public void stopTimer(Timer timer, Map<InfoKeys, String> info, String type) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    // Throws NullPointerException if the Timer was created when usageCounter was null.
    if (timer.getUsageCounter().get() != usageCounter.get()) {
      logger.logError("Timer object with key " + timer.getKey() + 
                " was stored in a different database, which was already deleted.");
    } else {
      try {
        dataSource.stopTimer(timer, convertInfo(info), type);
      } catch (DataSourceException e) {
        logger.logError("Failed to stop Timer with key " + timer.getKey(), e);
      }
    }
  }

  /**
   * Saves collected information in the database.
   *
   * @param key  - a string to describe the context of data. It can be repeatable
   * @param info - a map of additional context available from the caller
   * @param type - type of this operation
   */
  public void log(String key, Map<InfoKeys, String> info, String type) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    try {
      dataSource.log(key, convertInfo(info), type);
    } catch (DataSourceException e) {
      logger.logError("Failed log with key " + key, e);
    }
  }

  /**
   * Convenience function to reset the time for 3G upload. This threshold indicates the age that a report must
   * have to qualify for upload from a 3G network. A negative value restores the default of 7 days.
   * The threshold can also be set when the Usage library is initialized.
   * @param timeFor3GUploadInDays - the time to set (in days)
   */
  public void setTimeFor3GUpload(int timeFor3GUploadInDays) {
    if (!isInitialized) {
      throw new IllegalStateException(NOT_INITIALIZED);
    }
    if (timeFor3GUploadInDays >= 0) {
      this.uploadThreshold = timeFor3GUploadInDays;
    } else {
      this.uploadThreshold = DEFAULT_AGE_THRESHOLD;
    }
  }

  /**
   * Converts type of info, as the API of this class uses a map with Info Keys, that users can choose from.
   * The database stores original strings, e.g. "view", "element", "action".
   *
   * @param info - info map in predefined format
   * @return - map with string keys - the friendly names of the InfoKeys
   */
  private Map<String, String> convertInfo(Map<InfoKeys, String> info) {
    // Null input yields null, not an empty map; duplicate friendly names cannot occur since each
    // enum constant has its own.
    Map<String, String> result = null;
    if (info != null) {
      result = new HashMap<>();
      Iterator<Map.Entry<InfoKeys, String>> iterator = info.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<InfoKeys, String> entry = iterator.next();
        result.put(entry.getKey().getFriendlyName(), entry.getValue());
      }
    }
    return result;
  }

  /**
   * For debug reasons you might need to get data collected by the usage library.
   * @return - the collected reports as text
   */
  public String getReports() {
      if (!isInitialized) {
          throw new IllegalStateException(NOT_INITIALIZED);
      }
      return dataSource.getReportsText();
  }
    
  /**
   * Change the encryption key and re encrypt the database
   * @param oldKey the old encryption key
   * @param newKey the new encryption key
   */
  public void changeEncryptionKey(String oldKey, String newKey) {
	  if (!isInitialized) {
		  throw new IllegalStateException(NOT_INITIALIZED);
	  }
	  try {
		  dataSource.changeEncryptionKey(oldKey, newKey);
	  } catch (DataSourceException e) {
		  // The DataSourceException is logged with its own message, which tells why the key was not changed.
		  logger.logError(e.getMessage(), e);
	  }
  }

    // Enum is used for the proper info map compilation
    public enum InfoKeys {
    /**
     * Indicates Info map key
     */
    i_screen("screen"),
    i_view("view"),
    i_element("element"),
    i_action("action"),
    i_behavior("behavior"),
    i_case("case"),
    i_type("type"),
    i_category("category"),
    i_result("result"),
    //for performance
    i_unit("unit"),
    i_measurement("measurement"),
    i_value("value");

    private final String friendlyName;

    InfoKeys(String friendlyName) {
      this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
      return this.friendlyName;
    }
  }

	private static class SingletonHolder {
		private static final Usage INSTANCE = new Usage();
	}
}
