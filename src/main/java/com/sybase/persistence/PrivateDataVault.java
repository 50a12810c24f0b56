package com.sybase.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A data vault kept in the application's private database ({@link PrivateVaultDatabase#TABLE_DATA_VAULT}).
 * <p>
 * The data is encrypted with AES/GCM under a random data key. The data key is stored encrypted with a key
 * derived from the password (PBKDF2 with a random salt kept beside the vault), so a wrong password is told
 * apart from a right one and a password change does not re-encrypt the data. Item names are stored as
 * HMACs. A vault created without a password uses a default password derived from the vault ID.
 * <p>
 * Wrong passwords in a row are counted; when the policy's retry limit is reached the vault is deleted. An
 * unlocked vault locks itself after its lock timeout without access. Unlocking checks the password against
 * the policy and its age against the policy's expiration days.
 * <p>
 * A vault that exists only in the old table of a database upgraded from version 1 is read through
 * {@link PrivateDataVaultLegacy} and moved to the new table by its first unlock.
 */
public class PrivateDataVault extends DataVault
{
    // Configuration entries (is_config = 1), stored under their plain names.
    private static final String SALT = "Salt";
    private static final String WRAPPED_KEY = "WrappedKey";
    private static final String DEFAULT_PASSWORD_USED = "DefaultPasswordUsed";
    private static final String RETRY_COUNT = "RetryCount";
    private static final String RETRY_LIMIT = "RetryLimit";
    private static final String LOCK_TIMEOUT = "LockTimeout";
    private static final String PASSWORD_POLICY = "PasswordPolicy";
    private static final String LAST_PASSWORD_RESET_TIME = "LastPasswordResetTime";

    // Entry types, as in the legacy vaults.
    private static final int TYPE_ANY = 0;
    private static final int TYPE_CONFIG = 1;
    private static final int TYPE_STRING = 2;
    private static final int TYPE_BINARY = 3;

    private static final int KEY_ITERATIONS = 10000;
    private static final int IV_LENGTH = 12;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static final Object lockObject = new Object();
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, PrivateDataVault> vaults = new HashMap<String, PrivateDataVault>();

    private static Context context = null;
    private static boolean databaseOpened = false;

    private final String dataVaultID;

    /**
     * Data key and item name key; {@code null} while the vault is locked.
     */
    private SecretKey dataKey = null;
    private SecretKey nameKey = null;

    /**
     * Time of the last access, on the clock that counts from boot.
     */
    private long lastAccessTime = 0;
    private int lockTimeout = 0;
    private boolean legacy = false;
    private boolean deleted = false;

    private PrivateDataVault(String vaultID)
    {
        dataVaultID = vaultID;
    }

    /**
     * Initialize the vaults with the application context, before any other call.
     */
    public static void init(Context ctx) throws DataVaultException
    {
        if (ctx == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
            if (context != appContext)
            {
                // Another application instance: what was opened under the old one is stale.
                if (databaseOpened)
                    PrivateVaultDatabase.release();
                databaseOpened = false;
                vaults.clear();
                context = appContext;
            }
            PrivateDataVaultLegacy.init(appContext);
        }
    }

    /**
     * @return {@code true} if the vault exists.
     */
    public static boolean vaultExists(String vaultID) throws DataVaultException
    {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            return getConfig(vaultID, WRAPPED_KEY) != null || legacyVaultExists(vaultID);
        }
    }

    /**
     * Creates a vault and returns it unlocked.
     *
     * @param password The password; {@code null} or empty for the default password. The array is cleared.
     */
    public static PrivateDataVault createVault(String vaultID, char[] password) throws DataVaultException
    {
        if (vaultID == null || vaultID.length() == 0)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            if (vaultExists(vaultID))
                throw new DataVaultException("Vault already exists", 51);

            PrivateDataVault vault = new PrivateDataVault(vaultID);
            vault.createEntries(password, generateDataKey());
            vaults.put(vaultID, vault);
            return vault;
        }
    }

    /**
     * @return The vault, locked unless it was opened before.
     */
    public static PrivateDataVault getVault(String vaultID) throws DataVaultException
    {
        if (vaultID == null || vaultID.length() == 0)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            if (!vaultExists(vaultID))
                throw new DataVaultException("Vault does not exist", 3);

            PrivateDataVault vault = vaults.get(vaultID);
            if (vault == null)
            {
                vault = new PrivateDataVault(vaultID);
                vault.legacy = getConfig(vaultID, WRAPPED_KEY) == null;
                vaults.put(vaultID, vault);
            }
            return vault;
        }
    }

    /**
     * Deletes the vault with all its data.
     */
    public static void deleteVault(String vaultID) throws DataVaultException
    {
        if (vaultID == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            db().delete(PrivateVaultDatabase.TABLE_DATA_VAULT, "vault_id = ?", new String[] {vaultID});
            if (legacyTableExists())
                PrivateDataVaultLegacy.deleteVault(vaultID);

            PrivateDataVault vault = vaults.remove(vaultID);
            if (vault != null)
            {
                vault.deleted = true;
                vault.clearKeys();
            }
        }
    }

    /**
     * @return {@code true} if the vault is locked; an open vault locks here when its lock timeout has passed.
     */
    public boolean isLocked() throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            if (dataKey != null && lockTimeout > 0 && SystemClock.elapsedRealtime() - lastAccessTime > lockTimeout * 1000L)
                clearKeys();
            return dataKey == null;
        }
    }

    public void lock() throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            clearKeys();
        }
    }

    /**
     * Unlocks the vault.
     *
     * @param password The password; {@code null} or empty for the default password. The array is cleared.
     * @throws DataVaultException 5 for a wrong password (3 on later calls when this one reached the retry
     * limit), 57 with the policy when the password breaks the policy or has expired.
     */
    public void unlock(char[] password) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            if (legacy)
            {
                migrate(password, true);
                return;
            }

            DVPasswordPolicy policy = getPasswordPolicy();
            String violation = getPolicyViolation(password, policy);
            boolean defaultPassword = password == null || password.length == 0;
            SecretKey key = openDataKey(password);

            if (violation == null && !defaultPassword && policy.getExpirationDays() > 0)
            {
                long resetTime = getConfigLong(LAST_PASSWORD_RESET_TIME, 0), now = System.currentTimeMillis();
                if (resetTime > now || now - resetTime > policy.getExpirationDays() * DAY_MILLIS)
                    violation = "Password has expired.";
            }
            if (violation != null)
            {
                clearKeys();
                throw new DataVaultException(violation, 57, policy);
            }
            setKeys(key);
        }
    }

    /**
     * Changes the password; the vault is unlocked afterwards.
     *
     * @param oldPassword The current password, {@code null} for the default one. The array is cleared.
     * @param newPassword The new password, {@code null} for the default one; it must follow the policy
     * (else 57 with the policy). The array is cleared.
     */
    public void modifyPassword(char[] oldPassword, char[] newPassword) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            if (legacy)
            {
                char[] copy = oldPassword == null ? null : oldPassword.clone();
                migrate(oldPassword, false);
                oldPassword = copy;
            }

            DVPasswordPolicy policy = getPasswordPolicy();
            SecretKey key = openDataKey(oldPassword);
            String violation = getPolicyViolation(newPassword, policy);
            if (violation != null)
            {
                if (newPassword != null)
                    Arrays.fill(newPassword, '\u0000');
                throw new DataVaultException(violation, 57, policy);
            }
            writeDataKey(newPassword, key);
            setKeys(key);
        }
    }

    /**
     * Stores the policy; its retry limit applies at once, its lock timeout (if not 0) replaces the vault's.
     * The vault must be unlocked.
     */
    public void setPasswordPolicy(DVPasswordPolicy policy) throws DataVaultException
    {
        if (policy == null)
            throw new DataVaultException("Invalid parameter", 4);

        synchronized (lockObject)
        {
            checkUnlocked();
            int[] values = {policy.getExpirationDays(), policy.getHasDigits() ? 1 : 0, policy.getHasLower() ? 1 : 0,
                policy.getHasSpecial() ? 1 : 0, policy.getHasUpper() ? 1 : 0, policy.getIsDefaultPasswordAllowed() ? 1 : 0,
                policy.getLockTimeout(), policy.getMinLength(), policy.getMinUniqueChars(), policy.getRetryLimit()};
            StringBuilder text = new StringBuilder();
            for (int value : values)
                text.append(text.length() == 0 ? "" : ",").append(value);
            setConfig(PASSWORD_POLICY, encodeString(text.toString()));
            setConfigLong(RETRY_LIMIT, policy.getRetryLimit());
            if (policy.getLockTimeout() > 0)
                setLockTimeout(policy.getLockTimeout());
        }
    }

    /**
     * @return The vault's policy; a new {@link DVPasswordPolicy} if none was set.
     */
    public DVPasswordPolicy getPasswordPolicy() throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            DVPasswordPolicy policy = new DVPasswordPolicy();
            if (legacy)
                return policy;
            String text = decodeString(getConfig(dataVaultID, PASSWORD_POLICY));
            if (text != null)
            {
                String[] v = text.split(",");
                policy.setExpirationDays(Integer.parseInt(v[0]));
                policy.setHasDigits("1".equals(v[1]));
                policy.setHasLower("1".equals(v[2]));
                policy.setHasSpecial("1".equals(v[3]));
                policy.setHasUpper("1".equals(v[4]));
                policy.setIsDefaultPasswordAllowed("1".equals(v[5]));
                policy.setLockTimeout(Integer.parseInt(v[6]));
                policy.setMinLength(Integer.parseInt(v[7]));
                policy.setMinUniqueChars(Integer.parseInt(v[8]));
                policy.setRetryLimit(Integer.parseInt(v[9]));
            }
            return policy;
        }
    }

    /**
     * @param seconds Seconds without access after which the vault locks; 0 for never. The vault must be unlocked.
     */
    public void setLockTimeout(int seconds) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkUnlocked();
            setConfigLong(LOCK_TIMEOUT, seconds);
            lockTimeout = seconds;
        }
    }

    public int getLockTimeout() throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            if (legacy)
                return 0;
            return (int) getConfigLong(LOCK_TIMEOUT, 0);
        }
    }

    /**
     * @return {@code true} if the vault's password is the default password.
     */
    public boolean isDefaultPasswordUsed() throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkDeleted();
            if (legacy)
                return PrivateDataVaultLegacy.getVault(dataVaultID).isDefaultPasswordUsed();
            return getConfigLong(DEFAULT_PASSWORD_USED, 0) == 1;
        }
    }

    /**
     * Stores binary data; {@code null} deletes the entry.
     */
    public void setValue(String name, byte[] value) throws DataVaultException
    {
        putItem(name, value, TYPE_BINARY);
    }

    /**
     * @return The binary data stored under the name, or {@code null}.
     */
    public byte[] getValue(String name) throws DataVaultException
    {
        return getItem(name, TYPE_BINARY);
    }

    /**
     * Stores a string; {@code null} deletes the entry.
     */
    public void setString(String name, String value) throws DataVaultException
    {
        putItem(name, encodeString(value), TYPE_STRING);
    }

    /**
     * @return The string stored under the name, or {@code null}.
     */
    public String getString(String name) throws DataVaultException
    {
        return decodeString(getItem(name, TYPE_STRING));
    }

    public void deleteValue(String name) throws DataVaultException
    {
        putItem(name, null, TYPE_ANY);
    }

    private void putItem(String name, byte[] value, int type) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkUnlocked();
            String itemKey = itemKey(name);
            db().delete(PrivateVaultDatabase.TABLE_DATA_VAULT, "vault_id = ? and item_key = ? and is_config <> 1",
                new String[] {dataVaultID, itemKey});
            if (value != null)
            {
                ContentValues cv = new ContentValues();
                cv.put("vault_id", dataVaultID);
                cv.put("item_key", itemKey);
                cv.put("is_config", type);
                cv.put("item_value", seal(dataKey, value, encodeString(itemKey), 7));
                db().insert(PrivateVaultDatabase.TABLE_DATA_VAULT, null, cv);
            }
        }
    }

    private byte[] getItem(String name, int type) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkUnlocked();
            String itemKey = itemKey(name);
            Cursor curs = db().query(PrivateVaultDatabase.TABLE_DATA_VAULT, new String[] {"item_value", "is_config"},
                "vault_id = ? and item_key = ? and is_config <> 1", new String[] {dataVaultID, itemKey}, null, null, null);
            try
            {
                if (!curs.moveToFirst())
                    return null;
                int storedType = curs.getInt(1);
                if (storedType != TYPE_ANY && storedType != type)
                    throw new DataVaultException("Entry " + name + " has another type", 12);
                try
                {
                    return open(dataKey, curs.getBlob(0), encodeString(itemKey));
                }
                catch (GeneralSecurityException e)
                {
                    throw new DataVaultException(e.getMessage(), 6, e);
                }
            }
            finally
            {
                curs.close();
            }
        }
    }

    /**
     * Writes the entries of a new vault (or a moved legacy one) and leaves it unlocked.
     */
    private void createEntries(char[] password, SecretKey key) throws DataVaultException
    {
        db().delete(PrivateVaultDatabase.TABLE_DATA_VAULT, "vault_id = ?", new String[] {dataVaultID});
        writeDataKey(password, key);
        setKeys(key);
    }

    /**
     * Stores the data key under a key derived from the password and a new salt.
     */
    private void writeDataKey(char[] password, SecretKey key) throws DataVaultException
    {
        boolean defaultPassword = password == null || password.length == 0;
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        SecretKey passwordKey = derivePasswordKey(defaultPassword ? defaultPassword() : password, salt);
        setConfig(SALT, salt);
        setConfig(WRAPPED_KEY, seal(passwordKey, key.getEncoded(), encodeString(dataVaultID), 7));
        setConfigLong(DEFAULT_PASSWORD_USED, defaultPassword ? 1 : 0);
        setConfigLong(LAST_PASSWORD_RESET_TIME, System.currentTimeMillis());
        setConfigLong(RETRY_COUNT, 0);
    }

    /**
     * Opens the data key with the password. A wrong password counts as a failed attempt.
     */
    private SecretKey openDataKey(char[] password) throws DataVaultException
    {
        boolean defaultPassword = password == null || password.length == 0;
        SecretKey passwordKey = derivePasswordKey(defaultPassword ? defaultPassword() : password,
            getConfig(dataVaultID, SALT));
        try
        {
            SecretKey key = new SecretKeySpec(open(passwordKey, getConfig(dataVaultID, WRAPPED_KEY),
                encodeString(dataVaultID)), "AES");
            if (getConfigLong(RETRY_COUNT, 0) != 0)
                setConfigLong(RETRY_COUNT, 0);
            return key;
        }
        catch (AEADBadTagException e)
        {
            clearKeys();
            int retryLimit = (int) getConfigLong(RETRY_LIMIT, 0);
            int retryCount = (int) getConfigLong(RETRY_COUNT, 0) + 1;
            if (retryLimit > 0 && retryCount >= retryLimit)
            {
                deleteVault(dataVaultID);
                throw new DataVaultException("Invalid Credentials. The retry limit was reached and the vault deleted.", 5);
            }
            setConfigLong(RETRY_COUNT, retryCount);
            throw new DataVaultException("Invalid Credentials", 5);
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), 6, e);
        }
    }

    /**
     * Moves a legacy vault to the new table: unlocks it with the password, copies its data and its retry
     * limit and lock timeout, deletes it from the old table and leaves the new vault unlocked.
     */
    private void migrate(char[] password, boolean hardUnlock) throws DataVaultException
    {
        PrivateDataVaultLegacy oldVault = PrivateDataVaultLegacy.getVault(dataVaultID);
        char[] copy = password == null ? null : password.clone();
        oldVault.unlock(password, null, hardUnlock);
        List<DataRecord> records = oldVault.getDataRecords();
        int retryLimit = oldVault.getRetryLimit();
        int oldLockTimeout = oldVault.getLockTimeout();

        createEntries(copy, generateDataKey());
        legacy = false;
        for (DataRecord record : records)
        {
            if (record.getType() != TYPE_CONFIG)
                putItem(record.getKey(), record.getValue(), record.getType());
        }
        setConfigLong(RETRY_LIMIT, retryLimit);
        setLockTimeout(oldLockTimeout);
        PrivateDataVaultLegacy.deleteVault(dataVaultID);
    }

    private void setKeys(SecretKey key) throws DataVaultException
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            nameKey = new SecretKeySpec(mac.doFinal(encodeString("item names")), "HmacSHA256");
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
        dataKey = key;
        lockTimeout = (int) getConfigLong(LOCK_TIMEOUT, 0);
        lastAccessTime = SystemClock.elapsedRealtime();
    }

    private void clearKeys()
    {
        dataKey = null;
        nameKey = null;
    }

    private String itemKey(String name) throws DataVaultException
    {
        if (name == null || name.length() == 0)
            throw new DataVaultException("Name argument may not be empty or null", 4);
        try
        {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(nameKey);
            return byteArrayToHashKey(mac.doFinal(encodeString(name)));
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
    }

    private void checkUnlocked() throws DataVaultException
    {
        if (isLocked())
            throw new DataVaultException("Vault is locked", 8);
        lastAccessTime = SystemClock.elapsedRealtime();
    }

    private void checkDeleted() throws DataVaultException
    {
        if (deleted || !vaultExists(dataVaultID))
        {
            clearKeys();
            throw new DataVaultException("Vault deleted", 3);
        }
    }

    private char[] defaultPassword()
    {
        return ("DataVault default password/" + dataVaultID).toCharArray();
    }

    /**
     * Derives the AES key of a password; the password array is cleared.
     */
    private static SecretKey derivePasswordKey(char[] password, byte[] salt) throws DataVaultException
    {
        PBEKeySpec spec = new PBEKeySpec(password, salt, KEY_ITERATIONS, 256);
        try
        {
            return new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec)
                .getEncoded(), "AES");
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
        finally
        {
            spec.clearPassword();
            Arrays.fill(password, '\u0000');
        }
    }

    private static SecretKey generateDataKey() throws DataVaultException
    {
        try
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            return generator.generateKey();
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), 7, e);
        }
    }

    /**
     * @return The initialization vector followed by the AES/GCM encryption of the data.
     */
    private static byte[] seal(SecretKey key, byte[] data, byte[] associatedData, int errorCode) throws DataVaultException
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            cipher.updateAAD(associatedData);
            byte[] encrypted = cipher.doFinal(data);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return result;
        }
        catch (GeneralSecurityException e)
        {
            throw new DataVaultException(e.getMessage(), errorCode, e);
        }
    }

    private static byte[] open(SecretKey key, byte[] sealed, byte[] associatedData) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, sealed, 0, IV_LENGTH));
        cipher.updateAAD(associatedData);
        return cipher.doFinal(sealed, IV_LENGTH, sealed.length - IV_LENGTH);
    }

    private static SQLiteDatabase db() throws DataVaultException
    {
        if (context == null)
            throw new DataVaultException("Context not initialized", 4);
        databaseOpened = true;
        return PrivateVaultDatabase.getInstance(context).getDb();
    }

    private static byte[] getConfig(String vaultID, String name) throws DataVaultException
    {
        Cursor curs = db().query(PrivateVaultDatabase.TABLE_DATA_VAULT, new String[] {"item_value"},
            "vault_id = ? and item_key = ? and is_config = 1", new String[] {vaultID, name}, null, null, null);
        try
        {
            return curs.moveToFirst() ? curs.getBlob(0) : null;
        }
        finally
        {
            curs.close();
        }
    }

    private void setConfig(String name, byte[] value) throws DataVaultException
    {
        ContentValues cv = new ContentValues();
        cv.put("item_value", value);
        if (db().update(PrivateVaultDatabase.TABLE_DATA_VAULT, cv, "vault_id = ? and item_key = ? and is_config = 1",
            new String[] {dataVaultID, name}) == 0)
        {
            cv.put("vault_id", dataVaultID);
            cv.put("item_key", name);
            cv.put("is_config", TYPE_CONFIG);
            db().insert(PrivateVaultDatabase.TABLE_DATA_VAULT, null, cv);
        }
    }

    private long getConfigLong(String name, long defaultValue) throws DataVaultException
    {
        String text = decodeString(getConfig(dataVaultID, name));
        try
        {
            return text == null ? defaultValue : Long.parseLong(text);
        }
        catch (NumberFormatException e)
        {
            throw new DataVaultException("Error during config data conversion.", 2, e);
        }
    }

    private void setConfigLong(String name, long value) throws DataVaultException
    {
        setConfig(name, encodeString(Long.toString(value)));
    }

    /**
     * The old table exists only in databases upgraded from version 1.
     */
    private static boolean legacyTableExists() throws DataVaultException
    {
        Cursor curs = db().rawQuery("select 1 from sqlite_master where type = 'table' and name = ?",
            new String[] {PrivateVaultDatabase.TABLE_DATA_VAULT_OLD});
        try
        {
            return curs.moveToFirst();
        }
        finally
        {
            curs.close();
        }
    }

    private static boolean legacyVaultExists(String vaultID) throws DataVaultException
    {
        if (!legacyTableExists())
            return false;
        Cursor curs = db().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, new String[] {"vault_id"},
            "vault_id = ? and is_config = 1", new String[] {vaultID}, null, null, null);
        try
        {
            return curs.moveToFirst();
        }
        finally
        {
            curs.close();
        }
    }
}
