/*
 * Holds one shared open handle to the vault's SQLite database, created on the first getInstance
 * call and reused until release closes it. Opening the database creates or upgrades its schema,
 * and callers run their queries through getDb.
 */
package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This class handles the vault database access for the SQLite persistence.
 */
class PrivateVaultDatabase extends SQLiteOpenHelper 
{
  
  /**
   * This table is created by this class; the old table name is only read here, never created.
   */
  static final String TABLE_DATA_VAULT         = "DATA_VAULT_2";
  static final String TABLE_DATA_VAULT_OLD     = "DATA_VAULT";
  static final String DATABASE_NAME            = "DataVault";
  static final int DATABASE_VERSION_OLD        = 1;
  static final int DATABASE_VERSION            = 2;


  // Singleton instance object
  private static PrivateVaultDatabase privateVaultDatabase = null;
  
  // database object
  private SQLiteDatabase db = null;
  private Context context   = null;
  
  // Create Statements
  static final String SQL_CREATE_TABLE = "create table " +
             TABLE_DATA_VAULT + "( vault_id text, item_key text, is_config int, item_value blob, " +
            "PRIMARY KEY ( vault_id,item_key,is_config ) )";

  private PrivateVaultDatabase(Context ctx) 
  {
	  super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	  context = ctx;
	  // Opening here makes SQLite run onCreate or onUpgrade at once, before any caller reaches
	  // getDb.
	  db = getWritableDatabase();
	  
  }
  
  static synchronized PrivateVaultDatabase getInstance(Context ctx)
  {
	  // Only the first caller's context is kept; later contexts are ignored until release clears
	  // the instance.
	  if(privateVaultDatabase == null)
		  privateVaultDatabase = new PrivateVaultDatabase(ctx);
	  
	  return privateVaultDatabase;
  }


  @Override
  public void onCreate(SQLiteDatabase db) {
    String[] asCreateStmts = new String[] {SQL_CREATE_TABLE};
    for (String sStmt : asCreateStmts) {
      db.execSQL(sStmt);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w("Upgrade", "Upgrading database from version " + oldVersion + " to " + newVersion);
    
    // Only an upgrade from version 1 to 2 adds the new table and leaves the old rows in place;
    // other version pairs change nothing.
    if(DATABASE_VERSION_OLD == oldVersion && DATABASE_VERSION == newVersion) {
    	db.execSQL(SQL_CREATE_TABLE);
    }
  }
 
  
  /**
   * Deletes all data and drops the database.
   */
  void dropDB()
  {
	  // The handle is closed first so the file is not held open while it is deleted.
	  PrivateVaultDatabase.release();
	  this.context.deleteDatabase(DATABASE_NAME);
  }
  
  /**
   * Returns the underlying database instance.
   * 
   * @return The database instance.
   */
  SQLiteDatabase getDb() 
  {
    return db;
  }
  
  static synchronized void release() {
	  privateVaultDatabase.db.close();
	  privateVaultDatabase = null;
  }
}
