/*
 * Writes vault rows in the legacy layout, either straight into the SQLite table or through the
 * content provider, then opens them with the legacy classes and with PrivateDataVault. Config rows
 * use a key derived only from the vault id, and data rows use the password key. A successful
 * PrivateDataVault unlock moves the rows out of the legacy table. Both tests end by exceeding the
 * retry limit of 2, after which the vault no longer exists.
 */
package com.sybase.persistence;

import static com.sybase.persistence.PrivateDataVaultTest.assertCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Vaults written in the legacy form (AES/CFB under a hash of password and salt), read through the legacy classes. */
@RunWith(RobolectricTestRunner.class)
public class LegacyDataVaultTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric supplies the application context that the vault init calls need.
        app = RuntimeEnvironment.getApplication();
    }

    private static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        // CFB without padding gives ciphertext as long as the plaintext, and the same IV is used
        // every time, so equal inputs always encrypt to equal bytes; this lets an encrypted item
        // name act as a lookup key.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
            new IvParameterSpec(DataVault.m_abInitializationVectorStart));
        return cipher.doFinal(data);
    }

    private static byte[] key(String password, String salt) throws Exception {
        // The password bytes are hashed before the salt, so swapping the order gives a different
        // key and the vault would not open.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(DataVault.encodeString(password));
        return digest.digest(DataVault.encodeString(salt));
    }

    /** Writes a legacy vault: check value, version 2, retry limit 2, lock timeout 120, a string and bytes. */
    private static void writeLegacyVault(String id, String password, Consumer<ContentValues> insert) throws Exception {
        // The retry key depends only on the vault id, so the RetryLimit row can be read without
        // the password. CheckValue's name uses the retry key but its value uses the password key,
        // so decrypting it to PASSWORD_CHECK_VALUE tests the password.
        byte[] user = key(password, "*9yG4n#(2nXY$-3o" + id);
        byte[] retry = key(id + "{DDB45DB3-2637-4dd1-9031-00113148FE44}", "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}");
        // Each row holds the key for the name, the name, the is_config value (which comes back as
        // the record type, 2 for the string and 3 for the bytes), the key for the value, and the
        // value.
        Object[][] rows = {
            {retry, "CheckValue", 1, user, DataVault.PASSWORD_CHECK_VALUE},
            {retry, "RetryLimit", 1, retry, DataVault.encodeString("2")},
            {user, "VersionNumber", 1, user, DataVault.encodeString("2")},
            {user, "LockTimeout", 1, user, DataVault.encodeString("120")},
            {user, "user", 2, user, DataVault.encodeString("alice")},
            {user, "blob", 3, user, new byte[] {7, 8}}};
        for (Object[] row : rows) {
            ContentValues cv = new ContentValues();
            cv.put("vault_id", id);
            // item_key stores the hash-key string of the encrypted name rather than the raw
            // ciphertext.
            cv.put("item_key", DataVault.byteArrayToHashKey(encrypt((byte[]) row[0], DataVault.encodeString((String) row[1]))));
            cv.put("is_config", (Integer) row[2]);
            cv.put("item_value", encrypt((byte[]) row[3], (byte[]) row[4]));
            insert.accept(cv);
        }
    }

    private static Map<String, DataRecord> byKey(List<DataRecord> records) {
        Map<String, DataRecord> map = new HashMap<>();
        for (DataRecord record : records) {
            map.put(record.getKey(), record);
        }
        return map;
    }

    @Test
    public void privateLegacyVaultIsReadAndMovedOnUnlock() throws Exception {
        PrivateDataVault.init(app);
        SQLiteDatabase db = PrivateVaultDatabase.getInstance(app).getDb();
        assertFalse(PrivateDataVault.vaultExists("old"));  // no old table yet
        db.execSQL("create table DATA_VAULT (vault_id text, item_key text, is_config int, item_value blob, "
            + "PRIMARY KEY (vault_id, item_key, is_config))");
        writeLegacyVault("old", "Legacy1", cv -> db.insert("DATA_VAULT", null, cv));
        assertTrue(PrivateDataVault.vaultExists("old"));

        PrivateDataVaultLegacy legacy = PrivateDataVaultLegacy.getVault("old");
        assertTrue(legacy.isLocked());
        assertFalse(legacy.isDefaultPasswordUsed());
        // A wrong password fails with code 5 and leaves the vault locked for the correct attempt
        // that follows.
        assertCode(5, () -> legacy.unlock("Legacy2".toCharArray(), null, true));
        legacy.unlock("Legacy1".toCharArray(), null, true);
        assertEquals("alice", legacy.getString("user"));
        assertArrayEquals(new byte[] {7, 8}, legacy.getValue("blob"));
        assertEquals(2, legacy.getRetryLimit());
        Map<String, DataRecord> records = byKey(legacy.getDataRecords());
        assertEquals(8, records.size());  // with RetryCount and LastUnlockTime of the unlock
        assertEquals("2", DataVault.decodeString(records.get("RetryLimit").getValue()));
        assertEquals(2, records.get("user").getType());

        // The same id opened through PrivateDataVault reads the legacy rows; after the correct
        // unlock they are moved, which empties DATA_VAULT.
        PrivateDataVault vault = PrivateDataVault.getVault("old");
        assertCode(5, () -> vault.unlock("wrong".toCharArray()));
        vault.unlock("Legacy1".toCharArray());
        assertEquals("alice", vault.getString("user"));
        assertArrayEquals(new byte[] {7, 8}, vault.getValue("blob"));
        assertEquals(120, vault.getLockTimeout());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "DATA_VAULT"));
        vault.lock();
        vault.unlock("Legacy1".toCharArray());
        // the retry limit came along
        vault.lock();
        // The carried-over limit of 2 means two wrong passwords delete the migrated vault.
        assertCode(5, () -> vault.unlock("a".toCharArray()));
        assertCode(5, () -> vault.unlock("b".toCharArray()));
        assertFalse(PrivateDataVault.vaultExists("old"));
    }

    @Test
    public void sharedLegacyVaultIsReadThroughTheProvider() throws Exception {
        // Registers the provider under the vault URI's authority so that content resolver inserts
        // reach it under Robolectric.
        Robolectric.setupContentProvider(SharedDataContentProvider.class,
            DataProviderConstants.DATA_VAULT_CONTENT_URI.getAuthority());
        SharedDataVault.init(app);
        assertFalse(SharedDataVault.vaultExists("shared"));
        writeLegacyVault("shared", "Shared1",
            cv -> app.getContentResolver().insert(DataProviderConstants.DATA_VAULT_CONTENT_URI, cv));
        assertTrue(SharedDataVault.vaultExists("shared"));

        SharedDataVaultLegacy vault = SharedDataVaultLegacy.getVault("shared");
        assertCode(5, () -> vault.unlock("nope".toCharArray(), null, true));
        vault.unlock("Shared1".toCharArray(), null, true);
        assertFalse(vault.isLocked());
        assertEquals("alice", vault.getString("user"));
        // "user" is stored with the string type, so getValue fails with code 12 while getString
        // works.
        assertCode(12, () -> vault.getValue("user"));
        assertEquals(120, vault.getLockTimeout());
        assertArrayEquals(new byte[] {7, 8}, byKey(vault.getDataRecords()).get("blob").getValue());

        // the legacy count must exceed the retry limit of 2
        vault.lock();
        assertCode(5, () -> vault.unlock("nope".toCharArray(), null, true));
        assertCode(5, () -> vault.unlock("nope".toCharArray(), null, true));
        assertCode(5, () -> vault.unlock("nope".toCharArray(), null, true));
        // The third failure deletes the shared vault, and the object still held then fails with
        // code 3.
        assertFalse(SharedDataVault.vaultExists("shared"));
        assertCode(3, () -> vault.getString("user"));
    }
}
