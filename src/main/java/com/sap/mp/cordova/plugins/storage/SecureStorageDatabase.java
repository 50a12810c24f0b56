/*
 * Keeps one open, writable SQLite database for the secure storage table, shared by all StorageDb
 * helpers. getInstance builds it on first use, and the constructor opens the connection
 * immediately. release closes it and clears the singleton, so the next getInstance reopens it;
 * dropDB does the same and then deletes the database file.
 */
package com.sap.mp.cordova.plugins.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper. This class is used to get an instance of the database while
 * managing concurrency requirements.
 */
class SecureStorageDatabase extends SQLiteOpenHelper {
	// Database name
	public static final String DATABASE_NAME = "SecureStorageDbEnhanced";

	// Database version
	public static final int DATABASE_VERSION = 1;

	// Secure Storage Table
	public static final String TABLE_SECURE_STORAGE_DATA = "SECURE_STORAGE";

	/**
	 * Set by the constructor and used by dropDB to delete the file after release.
	 */
	private static Context androidContext;

	private static SecureStorageDatabase s_oInstance = null;
	SQLiteDatabase m_oDb = null;

	/**
	 * Returns the singleton instance, creating it on first use.
	 * 
	 * @param aoMainActivity
	 *            The main android activity
	 */
	public static synchronized SecureStorageDatabase getInstance(
			Context aoMainActivity) {
		// Once the instance exists, the Context passed on later calls is ignored.
		if (s_oInstance == null) {
			s_oInstance = new SecureStorageDatabase(aoMainActivity);
		}

		return s_oInstance;
	}

	private SecureStorageDatabase(Context aoMainActivity) {
		super(aoMainActivity, DATABASE_NAME, null, DATABASE_VERSION);
		androidContext = aoMainActivity;
		m_oDb = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase aoDb) {
		// Each row holds one chunk of one item, with multi_part as the chunk index starting at 0.
		String[] asCreateStmts = { "create table " + TABLE_SECURE_STORAGE_DATA
				+ " ( record_id integer primary key AUTOINCREMENT, "
				+ "store text, " + "key_string text, " + "value blob, "
				+ "multi_part integer)"

		};

		for (String sStmt : asCreateStmts) {
			aoDb.execSQL(sStmt);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase aoDb, int anOldVersion,
			int anNewVersion) {
		// Only version 1 exists, so this hook just logs and changes nothing.
		EncryptedStorage.clientLogger.logError("new StorageDb should not ever be"
				+ " upgraded, but onUpgrade has been invoked.  " + "Upgrading from version " + anOldVersion + " to version "
						+ anNewVersion + ".");
	}

	public void dropDB() {
		release();

		androidContext.deleteDatabase(DATABASE_NAME);

	}

	public SQLiteDatabase getDb() {
		return m_oDb;
	}

	public static synchronized void release() {
		s_oInstance.m_oDb.close();
		s_oInstance = null;
	}

}
