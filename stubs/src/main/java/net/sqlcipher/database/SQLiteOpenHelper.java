/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper (see SQLiteDatabase beside it):
 * an android.database.sqlite.SQLiteOpenHelper underneath creates and upgrades the database, and every
 * getWritableDatabase/getReadableDatabase checks the key given, raising SQLiteException for a wrong one.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private String password;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory argument is ignored in this stub, which always passes null to the Android
        // helper, so cursors come from the default factory; SQLCipher's own helper opens its
        // databases with the factory it is given.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // The key is checked (or taken by a new database) before anything else reads or writes.
                new SQLiteDatabase(db).applyKey("main", password);
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        this.password = password;
        return checked(helper.getWritableDatabase(), password);
    }

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        this.password = password;
        return checked(helper.getReadableDatabase(), password);
    }

    private SQLiteDatabase checked(android.database.sqlite.SQLiteDatabase db, String password) {
        SQLiteDatabase wrapper = wrap(db);
        wrapper.applyKey("main", password);
        return wrapper;
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }
}
