package com.sap.smp.client.usage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.model.DeviceInfo;
import com.sap.smp.client.usage.model.Record;
import com.sap.smp.client.usage.model.Report;
import com.sap.smp.client.usage.model.UserSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The Class UsageDataSource.
 */
public class UsageDataSource {

  /** The Constant LOGGER_ID. */
  public static final String LOGGER_ID = "com.sap.smp.usage";
  
  /** The logger. */
  private ClientLogger logger;

  /** The database. */
  private SQLiteDatabase database;

  /** The db helper. */
  private DatabaseHelper dbHelper;
  
  /** The context. */
  private Context context;
  
  private Map<String, Timer> timerMap = new HashMap<String, Timer>();
  

  /**
   * Constructor of {@link UsageDataSource}.
   * 
   * @param context
   *          is the Android context
   * @param key
   *          is the encryption key for the database
   */
  public UsageDataSource(final Context context, final String key) {
    this.context = context;
    logger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);

    // The native SQLCipher libraries must be loaded before any database is opened.
    SQLiteDatabase.loadLibs(context);
    dbHelper = new DatabaseHelper(context);
    // A null key opens the database with an empty key, matching how changeEncryptionKey treats a
    // null old key.
    if(key == null)
      database = dbHelper.getWritableDatabase("");
    else
      database = dbHelper.getWritableDatabase(key);
    
  }

  /**
   * Refresh device info in the current Usage DB.
   * 
   * @param context
   *          is the Android context
   */
  public void refreshDeviceInfo(final Context context) {
    DeviceInfo devInfo = new DeviceInfo();
    devInfo.fill(context);
    logger.logDebug("Device information: \n"
        + "Application Name: " + devInfo.getApplication() + "\n"
        + "Application Version: " + devInfo.getApplicationVersion() + "\n"
        + "Phone Model: " + devInfo.getModel() + "\n"
        + "System Version: " + devInfo.getVersion());

    // get the latest persisted Device Info
    Cursor cursor = database.rawQuery("select * from DeviceInfo order by deviceinfoid desc limit 1", null);
    DeviceInfo latest = null;
    try{
      if (cursor.getCount() != 0){
        cursor.moveToFirst();
        latest = ModelCreator.createDeviceInfo(cursor);
      }
    }finally{
      cursor.close();
    }

    // A new row is stored only when any device field differs from the latest one. Repeated calls
    // with unchanged info add nothing. If no row exists, latest is null and the comparison stays
    // unequal, so the first call always inserts.
    if(!devInfo.equals(latest)){
      ContentValues values = new ContentValues();
      values.put("appName", devInfo.getApplication());
      values.put("appVersion", devInfo.getApplicationVersion());
      values.put("phoneModel", devInfo.getModel());
      values.put("version", devInfo.getVersion());
      if(database.insert("DeviceInfo", null, values) == -1)
        logger.logError("Failed to persist current device info.");
      else
        logger.logInfo("Current device info successfully persisted.");
    }else{
      logger.logInfo("No need to persist current device info: latest is up-to-date.");
    }
  }

  /**
   * Start user session -- persist UserSession record.
   * 
   * @throws DataSourceException
   */
  public void startUserSession() throws DataSourceException {
    startSession("UserSession");
  }

  /**
   * Close user session -- create a Usage Record from the current session.
   * 
   * @throws DataSourceException
   */
  public void closeUserSession() throws DataSourceException {
    Cursor cursor = database.rawQuery("select * from UserSession order by sessionId desc limit 1", null);
    try{
      if(cursor.moveToFirst()){
        UserSession session = ModelCreator.createUserSession(cursor);
        session.stop();

        // Creating the record and linking it to the session happen in one transaction. If the
        // update affects no rows, the exception skips setTransactionSuccessful and the new record
        // is rolled back.
        database.beginTransaction();
        try{
          long recordID = createRecord(session);
          ContentValues values = new ContentValues();
          values.put("record", recordID);
          // Column 0 is assumed to be sessionId, since the cursor selects every column of
          // UserSession.
          int affectedRows = database.update("UserSession", values, "sessionId=?", new String[]{Long.toString(cursor.getLong(0))});
          if (affectedRows == 0){
            throw new DataSourceException("User Session with ID: \"" + session.getUserSessionId() + "\" failed to be connected with Record.\n");
          }
          database.setTransactionSuccessful();
          logger.logDebug("User Session with ID: \"" + session.getUserSessionId() + "\" closed. \n");
        } finally {
          database.endTransaction();
        }
      }else{
        logger.logWarning("No current user session was found to close.");
      }
    }finally{
      cursor.close();
    }
  }

  /**
   * Start timer by key.
   * 
   * @param key
   *          is the key of the timer
   * @throws DataSourceException
   */
  public void timeStart(final String key) throws DataSourceException {
    // A second start with the same key replaces the in-memory timer. Only the latest one can be
    // stopped through timeEnd.
    timerMap.put(key, startTimer(key));
    logger.logDebug("Timer started with key " + key);
  }

  /**
   * Stop timer, serialize the info Map, and any other provided. Also creates
   * record from the stopped timer.
   * 
   * @param key  is the key of the timer
   * @param info is an attributes Map
   * @param type is the type of record
   * @throws DataSourceException 
   */
  public void timeEnd(final String key, final Map<String, String> info, final String type) throws DataSourceException {
    Timer timer = timerMap.get(key);
    if(timer != null){
      // This looks the timer up in the map again. Callers must not remove the key between the two
      // reads.
      stopTimer(timerMap.get(key), info, type);
    }else{
      logger.logError("No timer found with key " + key);
    }
  }

  /**
   * Make a timer with the provided key.
   * 
   * @param key is the key of the timer
   * @return the timer
   */
  public Timer makeTimer(final String key){
    Timer timer = new Timer(key);
    ContentValues values = new ContentValues();
    values.put("timerid", timer.getId());
    values.put("key", key);
    // Timers made here are not unique, so startTimer with the same key never finds or updates
    // them. Each one keeps its own row.
    values.put("isUnique", false);
    if(database.insert("Timer", null, values) == -1)
      logger.logError("Failed to create new Timer with key " + key);
    else
      logger.logDebug("New Timer created with key " + key);

    return timer;
  }

  /**
   * Start timer with the provided key.
   * 
   * @param key
   *          is the timer key
   * @return the newly created timer
   * @throws DataSourceException
   */
  private Timer startTimer(final String key) throws DataSourceException {
    // For each key there is at most one unique timer row, flagged isUnique=1. Restarting the same
    // key reuses that row and swaps in the new timer id, so the old id no longer matches in
    // stopTimer.
    Cursor timercursor = database.rawQuery("select timerid from Timer where key=? and isUnique=?", new String[]{key, "1"});
    boolean existingTimer = false;
    try{
      existingTimer = timercursor.moveToFirst();
    }finally{
      timercursor.close();
    }
    Timer timer = new Timer(key);
    if(existingTimer == false){
      ContentValues values = new ContentValues();
      values.put("timerid", timer.getId());
      values.put("key", key);
      values.put("isUnique", true);
      if(database.insert("Timer", null, values) == -1){
        throw new DataSourceException("Failed to persist new Timer with key " + key);
      }else{
        logger.logDebug("New Timer created with key " + key);
      }
    }else{
      ContentValues values = new ContentValues();
      values.put("timerid", timer.getId());
      int affectedRows = database.update("Timer", values, "key=? and isUnique=?", new String[]{key, "1"});
      if(affectedRows == 0){
        throw new DataSourceException("Failed to update already persisted Timer with key " + key);
      }else{
        logger.logDebug("Timer updated with key " + key);
      }
    }

    return timer;
  }

  /**
   * Stop the timer and re-serialize the attribute map so it includes the stopped timer info.
   * 
   * @param timer      is the timer to be stopped
   * @param info       is the attributes Map to be serialized
   * @param recordType is the type of record
   * @throws DataSourceException 
   */
  public void stopTimer(final Timer timer, final Map<String, String> info, final String recordType) throws DataSourceException {
    timer.stop();
    Map<String, String> finalInfo;
    ContentValues values = new ContentValues();
    if (info == null) finalInfo = new HashMap<String, String>();
    else {
      // Check for reserved keys
      if(info.containsKey("start") || info.containsKey("duration"))
        logger.logError("\"start\" and \"duration\" key names are reserved for timer information when using Usage timekeeping "
            + "methods. These key values will be over-written into the Usage database record by the information from the timer.");

      finalInfo = info;
    }

    // Add stop data to the info map
    finalInfo.put("start", JSONSerializer.formatDate(timer.getStart()));
    finalInfo.put("duration", String.valueOf(timer.getDuration()));

    // Get the Record, if already created
    Cursor cursor = database.rawQuery("select record from Timer where key=? and timerid=?", new String[] {timer.getKey(), timer.getId()});
    String recordId = null;
    boolean existingTimer = false;
    try{
      existingTimer = cursor.moveToFirst(); 
      if(existingTimer)
        recordId = cursor.getString(0);
    }finally{
      cursor.close();
    }

    // Set new serialized info on Timer or existing Record
    if (existingTimer == false )
      throw new DataSourceException("No timer object found in local database with key: " + timer.getKey() + " and ID: " + timer.getId());

    // A timer that was already stopped once has a record id, so stopping it again only rewrites
    // that record's info. The start and duration are recomputed.
    if(recordId == null || recordId.isEmpty()){
      // Creating the Record and storing its id on the Timer row must succeed together. Otherwise a
      // later stop would create a second record for the same timer.
      database.beginTransaction();
      try{
        long rowId = createRecord(timer, JSONSerializer.serializeInfo(finalInfo), (recordType == null) ? "timer" : recordType);

        values.clear();
        values.put("record", rowId);
        int affectedRows = database.update("Timer", values, "key=? and timerid=?", new String[] {timer.getKey(), timer.getId()});
        if (affectedRows == 0){
          throw new DataSourceException("Failed to update data for stopped Timer with key " + timer.getKey());
        }else{
          database.setTransactionSuccessful();
          logger.logDebug("Successfully persisted data for stopped Timer with key " + timer.getKey());
        }
      }finally{
        database.endTransaction();
      }
    }else{
      values.clear();
      values.put("info", JSONSerializer.serializeInfo(finalInfo) );
      int affectedRows = database.update("Record", values, "recordid=?", new String[] {recordId});
      if (affectedRows == 0){
        throw  new DataSourceException("Failed to update data for stopped Timer with key " + timer.getKey());
      }else{
        logger.logDebug("Successfully updated data for stopped Timer with key " + timer.getKey());
      }
    }
  }

  /**
   * Finishes the current session if any and creates new one.
   * 
   * @param tableName is the table name
   * 
   * @return the current session UUID
   * @throws DataSourceException
   */
  private String startSession(final String tableName) throws DataSourceException {
    Timer timer = new Timer("session");
    ContentValues values = new ContentValues();
    // At most one session stays current: the previous one is cleared before the new row is
    // inserted. This is not in a transaction, so a failed insert leaves no current session. The
    // next record then starts one through getCurrentUserSessionUUID.
    values.put("isCurrent", 0);
    database.update(tableName, values, "isCurrent=?" , new String[] { "1" });

    values.clear();
    final String uuid = generateRandomString();
    values.put("sessionUUId", uuid);
    values.put("start", Long.valueOf(timer.getStart().getTime()));
    values.put("isCurrent", 1);

    final long rowId = database.insert(tableName, null, values);
    if(rowId == -1){
      throw new DataSourceException("Failed to persist data at User session start.");
    }else{
      logger.logDebug("User session started with id " + rowId + ", and uuid " + uuid);  
    }

    return uuid;
  }

  /**
   * Get the current session UUID.
   * 
   * @return the current session uuid
   * @throws DataSourceException
   */
  private String getCurrentUserSessionUUID() throws DataSourceException {
    String uuid = null;
    Cursor cursor = database.rawQuery("select sessionUUId from UserSession where isCurrent=?", new String[]{"1"});
    try{
      if(cursor.moveToFirst()){
        uuid = cursor.getString(0);
      }
    }finally{
      cursor.close();
    }
    // Records always carry a session UUID. If none is current, a new session is started
    // implicitly.
    if(uuid == null) 
      uuid = startSession("UserSession");

    return uuid;
  }

  /**
   * Obtain the current device info ID from local Usage database.
   * 
   * @return the current device info ID
   */
  private long getCurrentDeviceInfoId() {
    return getCurrentId("DeviceInfo", "deviceinfoid");
  }

  /**
   * Get the current report Id if one exists. If none, creates a new one linked to the current device info.
   * 
   * @return the report ID
   * @throws DataSourceException 
   */
  private long getCurrentReportId() throws DataSourceException{
    long reportId = getCurrentId("Report", "reportid");
    // -1 means no current report exists. A new one is created and linked to the latest current
    // device info id. That id is itself -1 when no DeviceInfo row is flagged current.
    if(reportId == -1) {
      ContentValues values = new ContentValues();
      values.put("isCurrent", 0);
      // Only one report is current at a time. Any earlier current row is cleared first.
      database.update("Report", values, "isCurrent=?", new String[]{"1"});

      values.clear();
      values.put("info_fk", getCurrentDeviceInfoId());
      values.put("isCurrent", 1);
      values.put("lastmodified", (new Date()).getTime());
      values.put("type", "usageReport");
      values.put("reportUUId", "RepId"+generateRandomString());

      reportId = database.insert("Report", null, values);
      if(reportId == -1){
        throw new DataSourceException("Failed to create new Report to have a current Id.");
      }
    }

    return reportId;
  }

  /**
   * A generic method to get the current Id from local Usage database.
   * 
   * @param tableName is the DB table name
   * @param columnId is the Id column
   * @return the current id
   */
  private long getCurrentId(final String tableName, final String columnId) {
    // The table and column names are joined into the SQL text, so callers pass only fixed
    // identifiers. The first matching row wins if several are current.
    Cursor cursor = database.rawQuery("select " + columnId + " from " + tableName + " where isCurrent=?", new String[]{"1"});
    long id = -1;
    try{
      if(cursor.moveToFirst()){
        id = cursor.getLong(0);
      }
    }finally{
      cursor.close();
    }
    return id;
  }

  /**
   * Create record in the local DB.
   * 
   * @param timer      is the timer provider
   * @param info       is the serialized info string
   * @param recordType is the type of record
   * @return the record ID
   * @throws DataSourceException 
   */
  private long createRecord(final Timer timer, final String info, final String recordType) throws DataSourceException {
    return createRecord(recordType, timer.getKey(), info);
  }

  /**
   * Create record in the local DB.
   * 
   * @param userSession is the user session to be serialized
   * @return the record ID
   * @throws DataSourceException 
   */
  private long createRecord(final UserSession userSession) throws DataSourceException{
    return createRecord("timer", "User Session", JSONSerializer.serializeTimer(userSession));
  }

  /**
   * Create record in the local DB.
   * 
   * @param recordType is the recordType
   * @param recordKey  is the record key
   * @param info       is the serialized info string
   * @return the record ID
   * @throws DataSourceException 
   */
  private long createRecord(final String recordType, final String recordKey, final String info) throws DataSourceException{
    ContentValues values = setRecordValues(recordType, recordKey);
    values.put("info", info);
    values.put("userSession", getCurrentUserSessionUUID());

    final long rowId = database.insert("Record", null, values);
    if(rowId == -1){
      throw new DataSourceException("Failed to persist Record with values: "+values);
    }else{
      // The record is re-read only when debug logging is on. This avoids the extra query
      // otherwise.
      if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())){
        Cursor cursor = database.rawQuery("select * from Record where recordid=?", new String[]{String.valueOf(rowId)});
        try{
          if(cursor.moveToFirst()){
            logger.logDebug(JSONSerializer.serializeRecord(ModelCreator.createRecord(cursor)));
          }
        }finally{
          cursor.close();
        }
      }
    }

    return rowId;
  }

  /**
   * Set the values for a Record in a content values to be created, and update Report lastmodified value. 
   * Also a record UUID will be generated.
   * 
   * @param recordType is the recordType
   * @param recordKey is the recordKey
   * @return the record values as cv
   * @throws DataSourceException 
   */
  private ContentValues setRecordValues(final String recordType, final String recordKey) throws DataSourceException {
    // This may create a new current report, and it stamps that report's lastmodified with the same
    // timestamp the record gets.
    long reportId = getCurrentReportId();
    long timestamp = new Date().getTime();

    // Update last mod time of Report
    ContentValues values = new ContentValues(); 
    values.put("lastmodified", timestamp);
    int affectedRows = database.update("Report", values, "reportid=?", new String[]{String.valueOf(reportId)});
    if (affectedRows == 0){
      logger.logWarning("Failed to update last modified timestamp of Report with Id "+reportId);
    }

    // Create Record
    values.clear();
    values.put("type", recordType);
    values.put("key", recordKey);
    values.put("timestamp", timestamp);
    values.put("report", reportId);
    values.put("recordUUId", "RecId"+generateRandomString());

    return values;
  }

  /**
   * Get reportText until a provided timestamp.
   * 
   * @param report is the Report object
   * @param timestamp is the timestamp
   * @return reportText
   */
  private String getReportText(Report report, long timestamp) {
    String  serializedReport = JSONSerializer.serializeReport(report);
    String deviceInfos = getDeviceInfoText();
    String records = getRecordsText(report.getReportID(), timestamp);
    // The serialized report is used as a format string. Device infos and records fill its
    // placeholders in that order, so their argument order must match the template.
    return "" + String.format(serializedReport, deviceInfos, records);
  }


  private String getDeviceInfoText() {
    StringBuilder sb = new StringBuilder();
    Cursor cursor = database.rawQuery("select * from DeviceInfo", null);
    try{
      if(cursor.moveToFirst()){
        do{
          if(!cursor.isFirst()){
            sb.append(",");
          }
          DeviceInfo deviceInfo = ModelCreator.createDeviceInfo(cursor);
          sb.append(JSONSerializer.serializeDeviceInfo(deviceInfo));
        }while(cursor.moveToNext());
      }else
        return "";
    }finally{
      cursor.close();
    }
    return sb.toString();
  }

  /**
   * Get records text until a timestamp
   * 
   * @param reportId is the Report ID
   * @param timestamp is the timestamp
   * @return records text
   */
  private String getRecordsText(long reportId, long timestamp) {
    Cursor cursor = database.rawQuery("select * from Record where report=? and timestamp <=?", new String[]{Long.toString(reportId), Long.toString(timestamp)});

    StringBuilder sb = new StringBuilder();
    try{
      if(cursor.moveToFirst()){
        sb.append("[");
        do{
          if(!cursor.isFirst()){
            sb.append(",");
          }
          Record record = ModelCreator.createRecord(cursor);
          sb.append(JSONSerializer.serializeRecord(record));
        }while(cursor.moveToNext());
        sb.append("]");
      }else
        return "\"\"";
    }finally{
      cursor.close();
    }

    return sb.toString();
  }

  /**
   * Upload reports to the server.
   * 
   * @param context             is the context
   * @param urlStr              is the server URL. Report will be uploaded there.
   * @param conversationManager is the conversation manager
   * @param secondsToWait       is the number of days by which records are held back when not on WiFi
   */
  public void uploadReport(final Context context, final URL urlStr, final HttpConversationManager conversationManager, final int secondsToWait) {
    if(!isConnectionAvailable(context)){
      logger.logWarning("Failed to initiate upload, no connection is available.");
      return;
    }
    //CREATE AND UPLOAD EACH REPORT
    Cursor cursor = database.rawQuery("select * from Report order by reportid", null);
    try{
      if(cursor.moveToFirst()){
        // The parameter is converted as a count of days, not seconds: a value of 2 gives 2 ×
        // 86,400,000 = 172,800,000 ms. Off WiFi, the cutoff timestamp moves back by that amount,
        // so newer records stay local until a later upload.
        final long millisecondsPerDay =  TimeUnit.MILLISECONDS.convert(secondsToWait, TimeUnit.DAYS);

        do{
          Report report = ModelCreator.createReport(cursor);
          Long timestamp = (new Date()).getTime();
          String reportText = "";
          if(isOnWifi(context)){
            reportText = getReportText(report, timestamp);
          }else{
            // Records with a timestamp at or below this cutoff are both sent and later cleared.
            // The same value goes to the upload so that the cleanup covers exactly the records
            // that were serialized.
            timestamp = timestamp - millisecondsPerDay;
            reportText = getReportText(report, timestamp);
          }
          if(reportText != null && !reportText.isEmpty()){
            // Each report is wrapped in its own JSON array and posted separately. A failure for
            // one report does not stop the loop over the others, because the upload runs
            // asynchronously.
            uploadReport(report, "[" + reportText+"]", urlStr, conversationManager, timestamp);
          }
        }while(cursor.moveToNext());
      }else{
        logger.logWarning("Failed to initiate upload, no Report could be fetched.");
        return;
      }
    }finally{
      cursor.close();
    }
  }

  /**
   * Removes the records of a report up to a timestamp from the local database, and the report
   * and its device info once no records remain.
   * 
   * @param report
   *          is the report to be cleaned up
   * @param timestamp
   *          is the timestamp
   */
  private void clearTables(Report report, long timestamp) {
    long reportId = report.getReportID();
    logger.logDebug("Cleanup for Report " + reportId + " is initiated.");

    // This uses the same filter as getRecordsText, so only the records that were serialized for
    // this upload are removed.
    Cursor cursor = database.rawQuery("select * from Record where report=? and timestamp <=?", new String[]{Long.toString(reportId), Long.toString(timestamp)});
    int affectedRows = 0;
    try{
      if(cursor.moveToFirst()){
        do{
          Record record = ModelCreator.createRecord(cursor);
          affectedRows = database.delete("UserSession", "sessionUUId=? and record=?", new String[]{record.getUserSession(), Long.toString(record.getRecordId())});
          logCleanupInfo(reportId, "UserSession", affectedRows);
          affectedRows = database.delete("Timer", "key=? and record", new String[]{record.getKey()});
          logCleanupInfo(reportId, "Timer", affectedRows);
          affectedRows = database.delete("Record", "recordid=? and report=?", new String[]{Long.toString(record.getRecordId()), Long.toString(reportId)});
          logCleanupInfo(reportId, "Record", affectedRows);
        }while(cursor.moveToNext());  
      }
    }finally{
      cursor.close();
    }

    // The report and its device info row are deleted only once no records of any timestamp remain
    // for it. Newer records held back off WiFi keep the report alive.
    cursor = database.rawQuery("select * from Record where report=?", new String[]{Long.toString(report.getReportID())});
    try{
      if(!cursor.moveToFirst()){
        affectedRows = database.delete("DeviceInfo", "deviceinfoid=?", new String[]{Long.toString(report.getDeviceInfoID())});
        logCleanupInfo(reportId, "DeviceInfo", affectedRows);
        affectedRows = database.delete("Report", "reportid=?", new String[]{Long.toString(reportId)});
        logCleanupInfo(reportId, "Report", affectedRows);
      }
    }finally{
      cursor.close();
    }

  }

  private void logCleanupInfo(long reportId, final String tableName, int affectedRows) {
    if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())){
      String logMsg = "Cleanup for Report " + reportId + " from table " + tableName + " affected " + affectedRows + " rows.";
      logger.logDebug(logMsg);
    }
  }

  /**
   * Checks if a network connection is available.
   * 
   * @param context is the context
   * @return true, if is connection available
   */
  private boolean isConnectionAvailable(final Context context) {
    logger.logDebug("Checking network connection.");
    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    boolean isAvailable = false;
    if(activeNetwork != null && activeNetwork.isConnected())
    {
      logger.logDebug("Network connection exists.");
      isAvailable =  true;
    }else{
      logger.logDebug("No network connection.");
    }
    return isAvailable;
  }

  /**
   * Checks if the device is on a WiFi network.
   * 
   * @param context is the context
   * @return is on wifi
   */
  private boolean isOnWifi(final Context context) {
    logger.logDebug("Checking if device is on wifi.");
    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // This assumes the device reports a WiFi network info entry.
    NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

    if (wifi == NetworkInfo.State.CONNECTED){
      logger.logDebug("Device is on wifi.");
      return true;
    }else{
      logger.logDebug("Device is not on wifi.");
      return false;
    }  
  }

  /**
   * Creates and starts an http conversation to the server provided.
   * 
   * @param report
   *          is the report
   * @param msgbody
   *          is the report text
   * @param url
   *          is the URL
   * @param conversationManager
   *          is the conversation manager
   * @param timestamp
   *          is the timestamp
   */
  private void uploadReport(final Report report, final String msgbody, final URL url, final HttpConversationManager conversationManager, long timestamp) {
    logger.logDebug("Uploading of Report " + report.getReportID() + " started, to URL: " + url.toString());

    IHttpConversation conversation = conversationManager.create(url);
    conversation.setMethod(HttpMethod.POST);

    byte[] bytes;
    try {
      bytes = msgbody.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      logger.logError("UsageDataSource uploadReport() exception: UnsupportedEncodingException", e);
      return;
    }
    final byte[] reportBodyBytes = bytes;

    conversation.setRequestListener(new IRequestListener()
    {

      public Object onRequestHeaderSending(final ISendEvent event)
      {
        // Set content type and length
        event.getRequestHeaders().put("Content-Type", "multipart/form-data");
        // The length is the UTF-8 byte count, not the character count of the message.
        event.getRequestHeaders().put("Content-Length", String.valueOf(reportBodyBytes.length));

        return null;
      }

      public Object onRequestBodySending(final ITransmitEvent event) throws IOException
      {
        OutputStream os = event.getStream();
        os.write(reportBodyBytes);

        return null;
      }
    });

    conversation.setResponseListener(new IResponseListener() {
      public void onResponseReceived(IReceiveEvent event) throws IOException
      {
        int code = event.getResponseStatusCode();
        String logMessageUpladedText = "Uploaded report text: \n" + msgbody;
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED && code != HttpURLConnection.HTTP_ACCEPTED) {
          logger.logError("Upload of report " + report.getReportID() + " failed with status code: " + code);

          // In case of a HTTP_INTERNAL_ERROR (500) 
          // or HTTP_BAD_REQUEST(400) 
          // clear the tables
          if (code==500 || code == 400){
            logger.logError(getStringFromInputStream(event.getStream()));
            logger.logError(logMessageUpladedText);
            // On 400 or 500 the server is treated as having rejected the data for good. The local
            // records up to the cutoff are dropped so they are not resent on every upload. Other
            // failure codes keep the data for a later attempt.
            clearTables(report, timestamp);
          }
        } else {
          logger.logDebug("Upload of report " + report.getReportID() + " successfully finished.");
          logger.logDebug(logMessageUpladedText);
          // Cleanup runs only after a 200, 201 or 202 response, so records survive any upload that
          // never reaches the server.
          clearTables(report, timestamp);
        }
      }
    });

    conversation.start();
  }

  /**
   * Log a new Record without timing info. The attributes Map will be serialized into the Record.
   * 
   * @param key  is the key
   * @param info is the info attribute map
   * @param type is the type of record log
   * @throws DataSourceException 
   */
  public void log(final String key, final Map<String, String> info, final String type) throws DataSourceException {
    final String recordType = (type == null) ? "" : type;
    String serializedInfo = "";

    // Serialize the map
    if (info != null) 
      serializedInfo = JSONSerializer.serializeInfo(info);

    // Create Usage Record
    createRecord(recordType, key, serializedInfo);
  }

  /**
   * Generates a {@literal 12} long alphanumeric random string. This is appropriate for RecordID and ReportID.
   * 
   * @return A random string.
   */
  public static String generateRandomString() {
    char[] possibilities = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q',
        'r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9'};
    StringBuilder randomString = new StringBuilder();
    Random random = new Random();

    // The result is 12 characters from 36 symbols, giving 36^12 combinations. Records and reports
    // prefix it with "RecId" or "RepId".
    for (int i = 0; i < 12; i++) {
      int index = random.nextInt(possibilities.length); 
      char c = possibilities[index];
      randomString.append(c);
    }
    return randomString.toString();
  }

  /**
   * Get string from input stream.
   * 
   * @param is is the input stream
   * @return string
   */
  private String getStringFromInputStream(InputStream is){
    String result = null;
    if (is != null) {
      StringBuilder sb = new StringBuilder();
      String line;

      try {
        BufferedReader br = new BufferedReader(
            new InputStreamReader(is, "UTF-8"));

        // Line breaks are dropped, so a multi-line error body is logged as one line.
        while ((line = br.readLine()) != null) {
          sb.append(line);
        }
      } catch (IOException e) {
        logger.logError("Unable to read inputstream.", e);
      }
      result = sb.toString();
    }
    return result;
  }

  /**
   * Gets the reports text.
   * 
   * @return the reports text
   */
  public String getReportsText() { 
    String reportJSON = "[]";
    Cursor cursor = database.rawQuery("select * from Report order by reportid", null);
    // The cursor is closed on both paths, but only if no exception is thrown while building the
    // text.
    if(!cursor.moveToFirst()) {
      cursor.close();
    } else {
      StringBuilder allReportsText = new StringBuilder("[");

      do{
        if(!cursor.isFirst()) {
          allReportsText.append(",");
        }
        Report report = ModelCreator.createReport(cursor);
        // Every record up to now is included, with no WiFi hold-back, and nothing is cleared.
        Long timestamp = (new Date()).getTime();
        allReportsText.append(getReportText(report, timestamp));
      } while(cursor.moveToNext());

      cursor.close();
      allReportsText.append("]");
      reportJSON = allReportsText.toString();
    }
    return reportJSON;
  }

  /**
   * Destroy the database.
   */
  public void destroy() {
    // Only the database file is deleted. This object's open connection is not closed here.
    DatabaseHelper.deleteDatabase(context);
  }
  /**
   * Change the encryption key of the database
   *
   * @param oldKey the old encryption key.
   * @param newKey the new encryption key.
   * @throws DataSourceException
   */
  public void changeEncryptionKey(String oldKey, String newKey) throws DataSourceException {
    // Use empty string when no old key is given
    if (oldKey == null) oldKey = "";

    // Check if old key matches the database
    try {
      // Opening with the old key verifies it. A wrong key raises SQLiteException, which is
      // reported as an invalid old key before any change is made.
      dbHelper.getReadableDatabase(oldKey);
    } catch (SQLiteException e) {
      // We cannot change the database since the old password specified is invalid
      throw new DataSourceException("Old encryption key is invalid." + e.getLocalizedMessage(), e);
    }

    // If the database is encrypted
    // && the user provides a valid new key, re-key the existing database
    if ((oldKey != null && !oldKey.isEmpty()) && (newKey != null && !newKey.isEmpty())) {
      // Set the new password for the database
      final String PRAGMA_REKEY = "PRAGMA rekey = '%s'";
      // Single quotes are doubled so the key stays inside the SQL string literal. An encrypted
      // database keeps the same file and open connection.
      database.rawExecSQL(String.format(PRAGMA_REKEY, newKey.replace("'", "''")));
    }

    // If the database is encrypted
    // && the user does not provide a valid new key, re-key to a plain database
    // REMOVE ENCRYPTION
    if ((oldKey != null && !oldKey.isEmpty()) && (newKey == null || newKey.isEmpty())){
      // Re-key to plain database
      final File originalFile = context.getDatabasePath("usagedb.db");

      // Check if the database exists
      if (originalFile.exists()) {
        try {
          // temporary destination file
          final File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
          // The export runs on a separate connection to the original file. The main connection is
          // replaced only after the file swap.
          SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), oldKey, null, SQLiteDatabase.OPEN_READWRITE);
          db.rawExecSQL(String.format("PRAGMA key = '%s'", oldKey.replace("'", "''")));
          // Export database into new plaintext database

          String attachSQL = "ATTACH DATABASE '%s' AS plaintext KEY ''";
          db.rawExecSQL(String.format(attachSQL, newFile.getAbsolutePath()));
          // This copies schema and data into the attached database, which has an empty key.
          db.rawExecSQL("SELECT sqlcipher_export('plaintext')");
          db.rawExecSQL("DETACH DATABASE 'plaintext'");

          // Copy the db version into the plaintext database
          int version = db.getVersion();
          db.close();
          db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
          db.setVersion(version);
          db.close();

          // Overwrite original database with the plaintext database
          originalFile.delete();
          // The original is deleted before the rename. The field connection still points at the
          // old file until it is reassigned below.
          newFile.renameTo(originalFile);

          dbHelper = new DatabaseHelper(context);
          // After decryption the helper reopens with an empty key, so later opens must not pass
          // the old key.
          database = dbHelper.getWritableDatabase("");
        } catch (IOException e) {
          throw new DataSourceException("Could not create temporary database file." + e.getLocalizedMessage(), e);
        }
      }
    }

    // If the database is a plain database
    // && the user does provide a valid new key, re-key to an encrypted database
    // ADD ENCRYPTION
    if ((oldKey == null || oldKey.isEmpty()) && (newKey != null && !newKey.isEmpty())) {
      // Re-key to encrypted database
      final File originalFile = context.getDatabasePath("usagedb.db");

      // Check if the plaintext database exists
      if (originalFile.exists()) {
        try {
          // temporary destination file
          final File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
          SQLiteDatabase db = SQLiteDatabase.openDatabase(originalFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

          // Export database into new encrypted database
          final String attachSQL = "ATTACH DATABASE '%s' AS encrypted KEY '%s'";
          db.rawExecSQL(String.format(attachSQL, newFile.getAbsolutePath(), newKey.replace("'", "''")));
          db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
          db.rawExecSQL("DETACH DATABASE 'encrypted'");

          // Copy the db version into the encrypted database
          int version = db.getVersion();
          db.close();
          db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), newKey, null, SQLiteDatabase.OPEN_READWRITE);
          db.setVersion(version);
          db.close();

          // Overwrite original database with the encrypted database
          originalFile.delete();
          newFile.renameTo(originalFile);

          dbHelper = new DatabaseHelper(context);
          // From here on the database opens only with the new key.
          database = dbHelper.getWritableDatabase(newKey);
        } catch (IOException e) {
          throw new DataSourceException("Could not create temporary database file." + e.getLocalizedMessage(), e);
        }
      }
    }
  }
}
