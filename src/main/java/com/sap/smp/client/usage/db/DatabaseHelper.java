/*
 * Defines the schema of the usage database, opened through SQLCipher's open helper: six tables
 * (DeviceInfo, Report, Record, Timer, UserSession, SDKInfo), built from public column-name
 * constants. The tables are created when the file is first opened. When the stored version differs
 * from DATABASE_VERSION, every table is dropped and rebuilt, so any version change discards all
 * collected data. Two static helpers work on the database file by name: one deletes it and one
 * checks whether it exists.
 */
package com.sap.smp.client.usage.db;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * As with Android's open helper, onCreate runs when the file has no schema yet, and onUpgrade runs
 * when the stored version is lower than DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * The constructor, deleteDatabase and checkDBExitence all use this name, so all three act on the
   * same file.
   */
  public static final String DATABASE_NAME = "usagedb.db";
  /**
   * Raising this value makes onUpgrade run on existing installs, which drops every table and its
   * rows.
   */
  public static final int DATABASE_VERSION = 1;

  //DeviceInfo
  public static final String DEVICEINFO_TABLE_NAME = "DeviceInfo";
  public static final String APPLICATION_NAME = "appName";
  public static final String APPLICATION_VERSION = "appVersion";
  public static final String PHONE_MODEL = "phoneModel";
  public static final String SYSTEM_VERSION = "version";
  public static final String DEVICEINFO_ID = "deviceinfoid";
  public static final String SDKINFO_FK = "sdkinfo_fk";
  /**
   * The same column name is reused in the DeviceInfo, Report and UserSession tables.
   */
  public static final String IS_CURRENT = "isCurrent";

  /**
   * The column order matters: ModelCreator.createDeviceInfo reads appName, appVersion, phoneModel
   * and version by positions 1 to 4, so reordering the columns here changes what it reads.
   */
  private static String CREATE_DEVICEINFO_TABLE =
          "create table " + DEVICEINFO_TABLE_NAME + " ( " +
                  DEVICEINFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  APPLICATION_NAME + " TEXT, " +
                  APPLICATION_VERSION + " TEXT, " +
                  PHONE_MODEL + " TEXT, " +
                  SYSTEM_VERSION + " TEXT, " +
                  SDKINFO_FK + " INTEGER, "+
                  IS_CURRENT + " INTEGER, " +
                  "FOREIGN KEY( " + SDKINFO_FK + " ) REFERENCES " + DatabaseHelper.SDKINFO_TABLE_NAME + " ( " + DatabaseHelper.SDKINFO_ID + " )" +
                  " );";

  //Report
  public static final String REPORT_TABLE_NAME = "Report";
  public static final String TYPE = "type";
  public static final String REPORT_ID = "reportid";
  public static final String LAST_MODIFIED = "lastmodified";
  public static final String INFO_FK = "info_fk";
  public static final String REPORT_UUID = "reportUUId";

  /**
   * ModelCreator.createReport reads these six columns by positions 0 to 5 in exactly this declared
   * order.
   */
  private static String CREATE_REPORT_TABLE =
          "create table " + REPORT_TABLE_NAME + " ( " +
                  REPORT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  IS_CURRENT + " INTEGER, " +
                  TYPE + " TEXT, " +
                  LAST_MODIFIED + " INTEGER, " +
                  INFO_FK + " INTEGER, " +
                  REPORT_UUID + " TEXT NOT NULL, " +
                  "FOREIGN KEY( " + INFO_FK + " ) REFERENCES " + DEVICEINFO_TABLE_NAME + " ( " + DEVICEINFO_ID + " )" +
                  " );";


  //Record
  public static final String RECORD_TABLE_NAME = "Record";
  public static final String INFO = "info";
  public static final String KEY = "key";
  public static final String TIMESTAMP = "timestamp";
  public static final String REPORT_FK = "report";
  public static final String USERSESSION_FK = "userSession";
  public static final String RECORD_ID = "recordid";
  public static final String RECORD_UUID = "recordUUId";

  /**
   * The autoincrement id is the seventh column, not the first, because ModelCreator.createRecord
   * reads info at 0 and recordid at 6 by position.
   */
  private static String CREATE_RECORD_TABLE =
          "create table " + RECORD_TABLE_NAME + " ( " +
                  INFO + " TEXT NOT NULL, " +
                  KEY + " TEXT, " +
                  TIMESTAMP + " INTEGER, " +
                  TYPE + " TEXT, " +
                  REPORT_FK + " INTEGER, " +
                  USERSESSION_FK + " INTEGER, " +
                  RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  RECORD_UUID + " TEXT NOT NULL, " +
                  "FOREIGN KEY( " + REPORT_FK + " ) REFERENCES " + REPORT_TABLE_NAME + " ( " + REPORT_ID + " ), " +
                  "FOREIGN KEY( " + USERSESSION_FK + " ) REFERENCES " + DatabaseHelper.USERSESSION_TABLE_NAME + " ( " + DatabaseHelper.SESSION_UUID + " )" +
                  " );";

  //Timer
  public static final String TIMER_TABLE_NAME = "Timer";
  public static final String TIMER_ID = "timerid";
  public static final String IS_UNIQUE = "isUnique";
  public static final String START = "start";
  public static final String DURATION = "duration";
  public static final String RECORD_FK = "record";

  /**
   * The primary key is TEXT, not autoincrement, so the caller must supply each row's id. Timer
   * objects carry a random string id for this.
   */
  private static String CREATE_TIMER_TABLE =
          "create table " + TIMER_TABLE_NAME + " ( " +
                  TIMER_ID + " TEXT PRIMARY KEY, " +
                  KEY + " TEXT NOT NULL, " +
                  IS_UNIQUE + " BOOLEAN, " +
                  START + " INTEGER, " +
                  DURATION + " INTEGER, " +
                  RECORD_FK + " INTEGER, " +
                  "FOREIGN KEY( " + RECORD_FK + " ) REFERENCES " + RECORD_TABLE_NAME + " ( " + RECORD_ID + " )" +
                  " );";


  public static final String USERSESSION_TABLE_NAME = "UserSession";
  public static final String SESSION_ID = "sessionId";
  public static final String SESSION_UUID = "sessionUUId";

  /**
   * ModelCreator.createUserSession reads isCurrent, start and sessionUUId at positions 1, 2 and 4,
   * skipping duration at 3.
   */
  private static String CREATE_USERSESSION_TABLE =
          "create table " + USERSESSION_TABLE_NAME + " ( " +
                  SESSION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  IS_CURRENT + " INTEGER, " +
                  START + " INTEGER, " +
                  DURATION + " INTEGER, " +
                  SESSION_UUID + " TEXT NOT NULL," +
                  RECORD_FK + " INTEGER, " +
                  "FOREIGN KEY( " + RECORD_FK + " ) REFERENCES " + RECORD_TABLE_NAME + " ( " + RECORD_ID + " )" +
                  " );";


  //SDKInfo
  public static final String SDKINFO_TABLE_NAME = "SDKInfo";
  public static final String SDKINFO_ID = "sdkinfoid";
  public static final String LIBRARY_ID = "libraryid";
  public static final String CORDOVA = "cordova";
  public static final String PLUGIN_NAME = "pluginname";

  private static String CREATE_SDKINFO_TABLE =
          "create table " + SDKINFO_TABLE_NAME + " ( " +
                  SDKINFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  LIBRARY_ID + " TEXT, " +
                  CORDOVA + " TEXT, " +
                  PLUGIN_NAME + "TEXT" +
                  " );";

  /**
   * The null cursor factory makes queries return the library's default cursor type.
   */
  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // SQLite checks REFERENCES targets when rows are written, not when a table is created. That is
    // why DeviceInfo and Record can be created before the tables they point to.
    db.execSQL(CREATE_DEVICEINFO_TABLE);
    db.execSQL(CREATE_RECORD_TABLE);
    db.execSQL(CREATE_REPORT_TABLE);
    db.execSQL(CREATE_TIMER_TABLE);
    db.execSQL(CREATE_USERSESSION_TABLE);
    db.execSQL(CREATE_SDKINFO_TABLE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // IF EXISTS lets each drop succeed even if that table is absent. The rows are not migrated.
    db.execSQL("DROP TABLE IF EXISTS " + DEVICEINFO_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + RECORD_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + REPORT_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + TIMER_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + USERSESSION_TABLE_NAME);
    db.execSQL("DROP TABLE IF EXISTS " + SDKINFO_TABLE_NAME);
    onCreate(db);
  }

  /**
   * Usage.destroy calls this only after checkDBExitence has found the file.
   */
  public static void deleteDatabase(Context context) {
    context.deleteDatabase(DATABASE_NAME);
  }

  /**
   * getDatabasePath only builds the path in the app's database directory; it does not create the
   * file. So this returns false until the helper has first opened the database.
   */
  public static boolean checkDBExitence(Context context) {
    File databaseFile = context.getDatabasePath(DATABASE_NAME);
    return databaseFile.exists();
  }
}
