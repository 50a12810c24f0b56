/*
 * Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase (its native library cannot load
 * here). It hands every call on to android.database.sqlite and keeps only the members the usage database calls.
 * The pages are not encrypted; instead a keyed database holds a salted SHA-256 of its key in the table
 * sqlcipher_key, and opening it with another key, or a plain one with a key, raises
 * android.database.sqlite.SQLiteException ("file is not a database") as SQLCipher does. An empty database
 * takes the key it is first opened with. rawExecSQL does SQLCipher's PRAGMA key / PRAGMA rekey,
 * ATTACH DATABASE ... KEY, SELECT sqlcipher_export(...) and DETACH.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;

    /** Only a type here: callers pass null. */
    public interface CursorFactory {
    }

    static final String KEY_TABLE = "sqlcipher_key";
    private static final String LITERAL = "'((?:[^']|'')*)'";
    private static final Pattern PRAGMA_KEY = Pattern.compile("(?is)\\s*PRAGMA\\s+(re)?key\\s*=\\s*" + LITERAL + "\\s*;?\\s*");
    private static final Pattern ATTACH = Pattern.compile("(?is)\\s*(ATTACH\\s+(?:DATABASE\\s+)?" + LITERAL
            + "\\s+AS\\s+(\\w+))(?:\\s+KEY\\s+" + LITERAL + ")?\\s*;?\\s*");
    private static final Pattern EXPORT = Pattern.compile("(?is)\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*");
    private static final Pattern DETACH = Pattern.compile("(?is)\\s*DETACH\\s+(?:DATABASE\\s+)?'?(\\w+)'?\\s*;?\\s*");
    private static final Pattern CREATE_TABLE = Pattern.compile("(?is)(\\s*CREATE\\s+TABLE\\s+)(\"[^\"]+\"|[^\\s(]+)(.*)");
    private static final SecureRandom RANDOM = new SecureRandom();

    final android.database.sqlite.SQLiteDatabase db;
    /** Keys given with ATTACH ... KEY, by schema name, for sqlcipher_export. */
    private final Map<String, String> attachedKeys = new HashMap<>();

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native libraries here; android.database.sqlite needs none, so there is nothing to do. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        try {
            database.applyKey("main", password);
        } catch (RuntimeException e) {
            database.close();
            throw e;
        }
        return database;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public void close() {
        db.close();
    }

    /** Runs SQL that may be one of SQLCipher's own statements, or a statement or query of plain SQLite. */
    public void rawExecSQL(String sql) {
        Matcher m;
        if ((m = PRAGMA_KEY.matcher(sql)).matches()) {
            if (m.group(1) == null) {
                applyKey("main", unquote(m.group(2)));
            } else {
                writeKey("main", unquote(m.group(2)));
            }
        } else if ((m = ATTACH.matcher(sql)).matches()) {
            db.execSQL(m.group(1));
            // Without a KEY clause the database is attached as a plain one here; SQLCipher gives
            // an attached database without KEY the main database's key.
            String key = m.group(4) == null ? "" : unquote(m.group(4));
            try {
                applyKey(m.group(3), key);
            } catch (SQLiteException e) {
                db.execSQL("DETACH DATABASE " + m.group(3));
                throw e;
            }
            attachedKeys.put(m.group(3).toLowerCase(Locale.ROOT), key);
        } else if ((m = EXPORT.matcher(sql)).matches()) {
            export(m.group(1));
        } else if ((m = DETACH.matcher(sql)).matches()) {
            db.execSQL("DETACH DATABASE " + m.group(1));
            attachedKeys.remove(m.group(1).toLowerCase(Locale.ROOT));
        } else if (sql.trim().toUpperCase(Locale.ROOT).matches("(?s)(SELECT|PRAGMA)\\b.*")) {
            // android.database.sqlite's execSQL refuses statements that return rows.
            Cursor cursor = db.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } else {
            db.execSQL(sql);
        }
    }

    /**
     * Checks the key against the database of the schema; an empty database takes the key. Raises
     * SQLiteException for a wrong key.
     */
    void applyKey(String schema, String password) {
        String key = password == null ? "" : password;
        byte[][] stored = readKey(schema);
        if (stored == null) {
            if (key.isEmpty()) return;
            if (isEmpty(schema)) {
                writeKey(schema, key);
                return;
            }
            throw new SQLiteException("file is not a database");
        }
        if (!MessageDigest.isEqual(stored[1], hash(stored[0], key))) {
            throw new SQLiteException("file is not a database");
        }
    }

    /** Copies the tables of main with their rows into the attached schema, keyed with the key it was attached with. */
    private void export(String schema) {
        String target = schema.toLowerCase(Locale.ROOT);
        if (!attachedKeys.containsKey(target)) {
            throw new SQLiteException("unknown database " + schema);
        }
        List<String[]> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type = 'table' AND sql IS NOT NULL"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name NOT IN ('android_metadata', ?)", new String[]{KEY_TABLE});
        try {
            while (cursor.moveToNext()) {
                tables.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        db.beginTransaction();
        try {
            for (String[] table : tables) {
                // Only tables and their rows are copied, while sqlcipher_export also copies
                // indexes, views and triggers.
                Matcher m = CREATE_TABLE.matcher(table[1]);
                if (!m.matches()) throw new SQLiteException("cannot export table " + table[0]);
                db.execSQL(m.group(1) + schema + "." + m.group(2) + m.group(3));
                db.execSQL("INSERT INTO " + schema + "." + quote(table[0]) + " SELECT * FROM main." + quote(table[0]));
            }
            if (hasTable("main", "sqlite_sequence") && hasTable(schema, "sqlite_sequence")) {
                db.execSQL("DELETE FROM " + schema + ".sqlite_sequence");
                db.execSQL("INSERT INTO " + schema + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            writeKey(schema, attachedKeys.get(target));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the key's salted hash in the schema's database; an empty key makes it a plain database. */
    private void writeKey(String schema, String key) {
        db.execSQL("DROP TABLE IF EXISTS " + schema + "." + KEY_TABLE);
        if (key == null || key.isEmpty()) return;
        db.execSQL("CREATE TABLE " + schema + "." + KEY_TABLE + " (salt BLOB, hash BLOB)");
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        ContentValues values = new ContentValues();
        values.put("salt", salt);
        values.put("hash", hash(salt, key));
        db.insertOrThrow(schema + "." + KEY_TABLE, null, values);
    }

    private byte[][] readKey(String schema) {
        if (!hasTable(schema, KEY_TABLE)) return null;
        Cursor cursor = db.rawQuery("SELECT salt, hash FROM " + schema + "." + KEY_TABLE, null);
        try {
            return cursor.moveToFirst() ? new byte[][]{cursor.getBlob(0), cursor.getBlob(1)} : null;
        } finally {
            cursor.close();
        }
    }

    private boolean hasTable(String schema, String table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + schema + ".sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** True when the database holds nothing but what android.database.sqlite adds by itself. */
    private boolean isEmpty(String schema) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM " + schema + ".sqlite_master WHERE name NOT IN ('android_metadata', ?)"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'", new String[]{KEY_TABLE});
        try {
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static byte[] hash(byte[] salt, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unquote(String literal) {
        return literal.replace("''", "'");
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
