package com.sybase.persistence;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the content provider of another application that keeps the shared data vaults
 * ({@link DataProviderConstants#DATA_VAULT_CONTENT_URI}): one table of vault rows in an in-memory database,
 * queried and changed with the caller's selection.
 */
public class SharedDataContentProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table DATA_VAULT (vault_id text, item_key text, is_config int, item_value blob, "
            + "primary key (vault_id, item_key, is_config))");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("DATA_VAULT", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("DATA_VAULT", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("DATA_VAULT", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("DATA_VAULT", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
