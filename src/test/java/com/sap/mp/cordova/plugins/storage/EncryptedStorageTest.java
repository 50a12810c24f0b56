/*
 * Tests the EncryptedStorage plugin's actions. A vault is first opened through the logon plugin
 * with a store id and a passcode. Items then live in the SECURE_STORAGE table, which atRest reads
 * directly to check that no key or value is stored as plain text. es returns the payload with its
 * type letter, 's' for strings and 'n' for numbers. The tests also cover splitting a large value
 * into parts, encrypting and decrypting files, and the error given while the vault is locked.
 */
package com.sap.mp.cordova.plugins.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageTest {
    /**
     * The service name under which the logon plugin's actions are executed.
     */
    static final String LOGON = "MAFLogonCoreCDVPlugin";
    private CordovaHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        // The database helper is a process-wide singleton, which an earlier test may have opened in its own files:
        // close it, so that this test's actions open this test's database.
        SecureStorageDatabase.getInstance(harness.activity);
        SecureStorageDatabase.release();
    }

    private String run(String service, String action, String args) throws Exception {
        return harness.await(harness.exec(service, action, args));
    }

    private String es(String action, String args) throws Exception {
        return run("EncryptedStorage", action, args).split(" ", 3)[2];
    }

    private void openVault() throws Exception {
        assertEquals("S01", run(LOGON, "initWithSecureStoreId", "[\"es.test\"]").substring(0, 3));
        // The single argument is itself JSON text, so it is quoted into a JSON string.
        assertEquals("S01", run(LOGON, "createSecureStore",
                "[" + JSONObject.quote("{\"passcode\":\"Secret12!\",\"policyContext\":{\"defaultAllowed\":false}}") + "]").substring(0, 3));
    }

    /** Every key and value as stored in the database, as text. */
    private String atRest() {
        File file = harness.activity.getDatabasePath(SecureStorageDatabase.DATABASE_NAME);
        StringBuilder all = new StringBuilder();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select store, key_string, value from SECURE_STORAGE", null)) {
            while (c.moveToNext()) {
                all.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ')
                        .append(new String(c.getBlob(2), StandardCharsets.ISO_8859_1)).append('\n');
            }
        }
        return all.toString();
    }

    @Test
    public void storesKeepEncryptedItemsApart() throws Exception {
        openVault();
        assertEquals("sOK", es("setItem", "[\"s1\",\"color\",\"green-value\"]"));
        es("setItem", "[\"s1\",\"size\",\"large-value\"]");
        es("setItem", "[\"s2\",\"color\",\"blue-value\"]");
        assertEquals("n2", es("length", "[\"s1\"]"));
        assertEquals("scolor", es("key", "[\"s1\",0]"));
        assertEquals("sgreen-value", es("getItem", "[\"s1\",\"color\"]"));
        assertEquals("sblue-value", es("getItem", "[\"s2\",\"color\"]"));
        String stored = atRest();
        // Neither the key names nor the values may appear at rest. Only those are checked.
        assertFalse(stored.contains("color") || stored.contains("-value"));

        es("removeItem", "[\"s1\",\"color\"]");
        assertEquals("n1", es("length", "[\"s1\"]"));
        es("clear", "[\"s1\"]");
        assertEquals("n0", es("length", "[\"s1\"]"));
        // Clearing s1 leaves the same key in s2 untouched.
        assertEquals("sblue-value", es("getItem", "[\"s2\",\"color\"]"));
        es("deleteStore", "[\"s2\"]");
        assertEquals("n0", es("length", "[\"s2\"]"));
    }

    @Test
    public void largeValuesAreStoredInPartsAndFilesRoundTrip() throws Exception {
        openVault();
        // The value is 1000 characters over MAX_ITEM_SIZE. Its last character differs, so a lost
        // or misjoined tail fails the round trip.
        char[] big = new char[StorageDb.MAX_ITEM_SIZE + 1000];
        Arrays.fill(big, 'x');
        big[big.length - 1] = 'y';
        es("setItem", "[\"s1\",\"big\"," + JSONObject.quote(new String(big)) + "]");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(harness.activity.getDatabasePath(SecureStorageDatabase.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select multi_part from SECURE_STORAGE order by multi_part", null)) {
            // The two rows show that the value was stored in two parts, yet length below still
            // counts it as one item.
            assertEquals(2, c.getCount());
        }
        assertEquals("s" + new String(big), es("getItem", "[\"s1\",\"big\"]"));
        assertEquals("n1", es("length", "[\"s1\"]"));

        File plain = new File(harness.activity.getFilesDir(), "note one.txt");
        Files.write(plain.toPath(), "attachment bytes".getBytes(StandardCharsets.UTF_8));
        byte[] rawKey = new byte[32];
        Arrays.fill(rawKey, (byte) 7);
        // A 32-byte key of all 7s in Base64 without line breaks, as encryptFile expects.
        String key = Base64.encodeToString(rawKey, Base64.NO_WRAP);
        // The path is sent with its space as %20. The answer is the decoded path plus ".encr", and
        // substring(1) drops the type letter.
        String encrypted = es("encryptFile", "[" + JSONObject.quote(plain.getPath().replace(" ", "%20")) + ",\"" + key + "\"]").substring(1);
        assertEquals(plain.getPath() + ".encr", encrypted);
        assertFalse(new String(Files.readAllBytes(new File(encrypted).toPath()), StandardCharsets.ISO_8859_1).contains("attachment"));
        // The plain file is deleted, so the decrypt step must write it again.
        plain.delete();
        assertEquals("s" + plain.getPath(), es("decryptFile", "[" + JSONObject.quote(encrypted) + ",\"" + key + "\"]"));
        assertArrayEquals("attachment bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(plain.toPath()));
    }

    @Test
    public void lockedVaultGivesError4() throws Exception {
        openVault();
        es("setItem", "[\"s1\",\"color\",\"green-value\"]");
        // Once the vault is locked, both reading and writing fail with F09 and the number 4.
        run(LOGON, "lockSecureStore", "[]");
        assertEquals("F09 n4", drop(run("EncryptedStorage", "getItem", "[\"s1\",\"color\"]")));
        assertEquals("F09 n4", drop(run("EncryptedStorage", "setItem", "[\"s1\",\"color\",\"red\"]")));
    }

    private static String drop(String result) {
        // The callback id in the middle changes with every call, so it is dropped to compare only
        // the status and the payload.
        String[] parts = result.split(" ", 3);
        return parts[0] + " " + parts[2];
    }
}
