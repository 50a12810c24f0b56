/*
 * Wraps an app-private SQLite database that holds the offline request queues and the route map,
 * and turns every SQLException into a PersistenceException. Each public method resolves its table
 * through table(), which rejects a null schema or an empty name, and gets the writable database
 * through db(), which opens it via one StoreHelper shared by all instances in the process.
 * StoreHelper.onCreate builds TABLE_MASTER and ROUTE_MANAGER when the file is first opened. Queue
 * tables exist only after createTable, so it must run before persistEntry or any read on a new
 * queue. Rows of a queue are matched by BLOB_ID for update and delete, and filtered by STATE for
 * reads.
 */
package com.sap.mobile.lib.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.persistence.dao.model.RequestSchema;
import com.sap.mobile.lib.persistence.dao.model.RouteManagerSchema;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * App-private SQLite store of the request library. Each offline queue is a table of its own
 * (ID, REQUEST_BLOB, STATE, BLOB_ID, NAME), registered in TABLE_MASTER; table ROUTE_MANAGER holds
 * one row with the serialized route map. Table names are used as given (DBWrapper quotes them in
 * square brackets); all values go in as parameters.
 */
@Deprecated
public class PersistenceManagerImpl {
	private static final String TAG = "Persistence";

	/**
	 * File name under the context's database directory; helper() compares the full resolved path,
	 * so a context with another database directory gets a new helper.
	 */
	static final String DATABASE_NAME = "request_persistence.db";
	/**
	 * Handed to SQLiteOpenHelper; raising it makes existing files go through onUpgrade instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Registry of queue tables. NAME is its primary key, so registering the same table twice is
	 * ignored by the CONFLICT_IGNORE insert in createTable.
	 */
	private static final String TABLE_MASTER = "TABLE_MASTER";
	/**
	 * Column names shared by every queue table; ROUTE_MANAGER uses only ID and REQUEST_BLOB.
	 */
	private static final String PRIMARY_KEY = "ID";
	private static final String BLOB_COLUMN = "REQUEST_BLOB";
	private static final String STATE_COLUMN = "STATE";
	private static final String BLOB_ID_COLUMN = "BLOB_ID";
	private static final String NAME_COLUMN = "NAME";

	/**
	 * One helper, and so one connection pool, for the database file of the current context.
	 */
	private static StoreHelper sHelper = null;

	private final Context context;
	/**
	 * May be null; createTable checks it before logging, and no other method logs.
	 */
	private final ILogger logger;

	public PersistenceManagerImpl(Context context, ILogger logger) {
		// The context is required because every call resolves the database path from it.
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null.");
		}
		this.context = context;
		this.logger = logger;
	}

	/**
	 * Called by every operation; SQLiteOpenHelper hands back its open connection after the first
	 * call, and that first call also runs onCreate on a new file. A failure to open surfaces as
	 * PersistenceException.
	 */
	private SQLiteDatabase db() throws PersistenceException {
		try {
			return helper(context).getWritableDatabase();
		} catch (SQLException e) {
			throw new PersistenceException("Unable to open " + DATABASE_NAME, e);
		}
	}

	/**
	 * Synchronized so that concurrent first calls build a single helper. The helper is rebuilt
	 * when the resolved path differs from the cached one. The application context is preferred so
	 * the static helper does not hold on to a shorter-lived context; the given context is used
	 * only when getApplicationContext returns null.
	 */
	private static synchronized StoreHelper helper(Context context) {
		String path = context.getDatabasePath(DATABASE_NAME).getPath();
		if (sHelper == null || !sHelper.path.equals(path)) {
			Context app = context.getApplicationContext();
			sHelper = new StoreHelper(app != null ? app : context, path);
		}
		return sHelper;
	}

	/**
	 * Every operation passes through this check, so a schema with a null or empty table name fails
	 * with a PersistenceException whose cause is null.
	 */
	private static String table(IDbSchema schema) throws PersistenceException {
		if (schema == null || schema.getTableName() == null || schema.getTableName().length() == 0) {
			throw new PersistenceException("No table name given", null);
		}
		return schema.getTableName();
	}

	/**
	 * Creates the queue table if it does not exist and registers it in TABLE_MASTER.
	 */
	public void createTable(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		SQLiteDatabase db = db();
		try {
			// Creating the table and registering it run in one transaction. If the TABLE_MASTER
			// insert fails, endTransaction runs without setTransactionSuccessful and rolls the new
			// table back, so the two happen together or not at all.
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + PRIMARY_KEY
						+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + BLOB_COLUMN + " BLOB, " + STATE_COLUMN + " TEXT, "
						+ BLOB_ID_COLUMN + " TEXT, " + NAME_COLUMN + " TEXT)");
				ContentValues values = new ContentValues();
				values.put(NAME_COLUMN, table);
				// With CONFLICT_IGNORE, a repeated createTable for the same name leaves the
				// existing registry row and does not throw.
				db.insertWithOnConflict(TABLE_MASTER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException e) {
			throw new PersistenceException("Unable to create table " + table, e);
		}
		// Runs after the transaction has ended, so a failure in the logger cannot undo the table.
		if (logger != null && logger.getLogLevel() <= 3) {
			logger.d(TAG, "Table " + table + " is ready");
		}
	}

	/**
	 * Inserts a new row whose ID comes from AUTOINCREMENT, so insertion order is the replay order
	 * that getEntry uses by default. NAME is left null. Nothing checks for an existing row with
	 * the same blob id; isRequestInserted lets callers test first.
	 */
	public void persistEntry(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		ContentValues values = new ContentValues();
		values.put(BLOB_COLUMN, rs.getBlobCloumn());
		values.put(STATE_COLUMN, rs.getStateColumn());
		values.put(BLOB_ID_COLUMN, rs.getBlobIdColumn());
		try {
			db().insertOrThrow(table, null, values);
		} catch (SQLException e) {
			throw new PersistenceException("Unable to insert into " + table, e);
		}
	}

	/**
	 * Overwrites the one row of ROUTE_MANAGER.
	 */
	public void replace(RouteManagerSchema rms) throws PersistenceException {
		ContentValues values = new ContentValues();
		// Fixing ID at 1 makes replaceOrThrow swap out the same primary key each time, so this
		// method keeps ROUTE_MANAGER at one row.
		values.put(PRIMARY_KEY, 1);
		values.put(BLOB_COLUMN, rms.getBlobCloumn());
		try {
			db().replaceOrThrow(table(rms), null, values);
		} catch (SQLException e) {
			throw new PersistenceException("Unable to store routes", e);
		}
	}

	/**
	 * @return the queue tables registered in TABLE_MASTER, in creation order
	 */
	public ArrayList<String> getTableNames() throws PersistenceException {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// Ordering by rowid returns tables in the order they were first registered; a repeated
			// registration is ignored, so a table keeps its first position.
			Cursor c = db().query(TABLE_MASTER, new String[] { NAME_COLUMN }, null, null, null, null, "rowid");
			try {
				while (c.moveToNext()) {
					names.add(c.getString(0));
				}
			} finally {
				// Closed in finally so that a failing read does not leak the cursor.
				c.close();
			}
		} catch (SQLException e) {
			throw new PersistenceException("Unable to read " + TABLE_MASTER, e);
		}
		return names;
	}

	public void dropEntries(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		try {
			// A null where clause deletes every row but keeps the table and its TABLE_MASTER
			// entry.
			db().delete(table, null, null);
		} catch (SQLException e) {
			throw new PersistenceException("Unable to clear " + table, e);
		}
	}

	/**
	 * Reads rows: for a RequestSchema the rows of its table whose STATE equals its state (all rows
	 * if it has none), for a RouteManagerSchema the route rows.
	 * 
	 * @param orderBy
	 *            ORDER BY clause, null for insertion order
	 */
	public List<IDbSchema> getEntry(IDbSchema schema, String orderBy) throws PersistenceException {
		String table = table(schema);
		List<IDbSchema> rows = new ArrayList<IDbSchema>();
		// Defaults to ID, which follows insertion order because IDs autoincrement.
		if (orderBy == null) {
			orderBy = PRIMARY_KEY;
		}
		try {
			if (schema instanceof RequestSchema) {
				// With a state such as PROCESSING, only rows whose STATE is "PROCESSING" are read.
				// With a null state, both the selection and its argument are null and every row
				// comes back.
				String state = ((RequestSchema) schema).getStateColumn();
				Cursor c = db().query(table, new String[] { BLOB_COLUMN, STATE_COLUMN, BLOB_ID_COLUMN },
						state == null ? null : STATE_COLUMN + "=?", state == null ? null : new String[] { state },
						null, null, orderBy);
				try {
					while (c.moveToNext()) {
						// Rebuilt rows carry the table name, so they can go straight back into
						// updateEntry or deleteEntry.
						rows.add(new RequestSchema(table, c.getBlob(0), c.getString(1), c.getString(2)));
					}
				} finally {
					c.close();
				}
			} else {
				// Any schema that is not a RequestSchema is read as a blob-only table, which is
				// the layout of ROUTE_MANAGER.
				Cursor c = db().query(table, new String[] { BLOB_COLUMN }, null, null, null, null, orderBy);
				try {
					while (c.moveToNext()) {
						RouteManagerSchema row = new RouteManagerSchema();
						row.setBlobCloumn(c.getBlob(0));
						rows.add(row);
					}
				} finally {
					c.close();
				}
			}
		} catch (SQLException e) {
			throw new PersistenceException("Unable to read " + table, e);
		}
		return rows;
	}

	/**
	 * Passes the caller's values and where clause through unchanged and returns the number of rows
	 * changed, which is 0 when none match. PendingRequestProcessor uses it to reset PROCESSING
	 * rows.
	 */
	public int update(RequestSchema rs, ContentValues values, String whereClause, String[] whereArgs)
			throws PersistenceException {
		String table = table(rs);
		try {
			return db().update(table, values, whereClause, whereArgs);
		} catch (SQLException e) {
			throw new PersistenceException("Unable to update " + table, e);
		}
	}

	/**
	 * @return whether a row with the schema's blob id exists
	 */
	public boolean isRequestInserted(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		try {
			// queryNumEntries counts the rows matching the bound blob id; any count above zero
			// gives true, duplicates included.
			return DatabaseUtils.queryNumEntries(db(), table, BLOB_ID_COLUMN + "=?",
					new String[] { rs.getBlobIdColumn() }) > 0;
		} catch (SQLException e) {
			throw new PersistenceException("Unable to read " + table, e);
		}
	}

	/**
	 * Sets the STATE of the row with the schema's blob id.
	 */
	public void updateEntry(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		ContentValues values = new ContentValues();
		values.put(STATE_COLUMN, rs.getStateColumn());
		try {
			// Every row with this blob id gets the new state; an id with no rows changes nothing
			// and raises no error.
			db().update(table, values, BLOB_ID_COLUMN + "=?", new String[] { rs.getBlobIdColumn() });
		} catch (SQLException e) {
			throw new PersistenceException("Unable to update " + table, e);
		}
	}

	public void deleteEntry(RequestSchema rs) throws PersistenceException {
		String table = table(rs);
		try {
			// Removes every row with this blob id; when there are none, the call still succeeds.
			db().delete(table, BLOB_ID_COLUMN + "=?", new String[] { rs.getBlobIdColumn() });
		} catch (SQLException e) {
			throw new PersistenceException("Unable to delete from " + table, e);
		}
	}

	/**
	 * Keeps the resolved path so that helper() can tell whether the cached instance still matches
	 * the context's database file; SQLiteOpenHelper itself gets only the file name.
	 */
	private static final class StoreHelper extends SQLiteOpenHelper {
		final String path;

		StoreHelper(Context context, String path) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.path = path;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file is created, so later changes here do not reach existing
			// databases; queue tables come later from createTable.
			db.execSQL("CREATE TABLE " + TABLE_MASTER + " (" + NAME_COLUMN + " TEXT PRIMARY KEY)");
			db.execSQL("CREATE TABLE " + RouteManagerSchema.TABLE_NAME + " (" + PRIMARY_KEY
					+ " INTEGER PRIMARY KEY, " + BLOB_COLUMN + " BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// There is only version 1 of the schema.
		}
	}
}
