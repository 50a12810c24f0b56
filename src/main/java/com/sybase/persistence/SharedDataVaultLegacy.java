package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A DataVault provides secure encrypted storage of data.
 * Data is encrypted using 256-bit AES using Cipher-feedback (CFB) mode and NoPadding. A
 * user-provided password is hashed into the final key used to encrypt the data.
 * Data is stored in a Shared DataVault in the (Content Provider)
 * {@link SharedDataContentProvider}.
 * Data is scoped under a data vault ID.
 */
class SharedDataVaultLegacy
{
  /*-------------------------------------------------------------------------*\
   * PRIVATE CLASS ATTRIBUTES
  \*-------------------------------------------------------------------------*/
  private static Object lockObject = new Object();

  private static Context context = null;

  private static Cipher aesCFBCipher = null;

  private static MessageDigest messageDigest = null;

  private static ContentResolver s_oContentResolver = null;

  private static final Uri DATA_PROVIDER_URI =
    DataProviderConstants.DATA_VAULT_CONTENT_URI;

  /*-------------------------------------------------------------------------*\
   * PRIVATE INSTANCE ATTRIBUTES
  \*-------------------------------------------------------------------------*/

  private byte[] encryptedPasswordCheckValue = null;

  private String dataVaultID = null;

  private SecretKey currentEncryptionKey = null;

  private SecretKey retryKey = null;

  private boolean defaultPasscodeUsed = false;

  /*-------------------------------------------------------------------------*\
   * INSTANCE METHODS
  \*-------------------------------------------------------------------------*/

  /**
   * Open an existing DataVault.
   * The client of this class must provide the ID to which the vault is associated.
   *
   * @param dataVaultID A client-provided ID scoping this vault.
   * @throws DataVaultException Upon error initializing the vault, or if the vault does not exist.
   */
  SharedDataVaultLegacy(String dataVaultID)
      throws DataVaultException
  {
    if (dataVaultID == null || dataVaultID.length() == 0)
    {
      throw new DataVaultException("Invalid parameter",
                                   4);
    }

    synchronized (lockObject)
    {
      checkContext();

      this.dataVaultID = dataVaultID;

      //Derive the key for encrypting retry-related values using the internal key.
      retryKey = getAESKeyForVault((dataVaultID +
                                           "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(),
                                   "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}".toCharArray(),
                                   dataVaultID);


      //See if password check value exists. Store it in a class level variable.
      encryptedPasswordCheckValue =
          getConfigBlob(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                        DataVault.byteArrayToHashKey(encrypt(
                            DataVault.encodeString(
                                "CheckValue"),
                            retryKey)));

      if (encryptedPasswordCheckValue == null)
      {
        throw new DataVaultException("Vault does not exist",
                                     3);
      }
    }
  }

  /**
   * Initialize the DataVault class with a ContentProvider.
   * This should be called prior to using the DataVault class so the DataVault class can resolve
   * its data scope and query the data in the content provider.
   * You can call this method inside the onCreate method in your
   * Android <tt>Activity</tt> class.
   *
   * @param oContext Android application context.
   * @throws DataVaultException Upon error initializing the vault.
   */
  static void init(Context oContext) throws DataVaultException
  {
    if (oContext == null)
    {
      throw new DataVaultException("Invalid parameter",
                                   4);
    }

    synchronized (lockObject)
    {
      context = oContext;


      try
      {

        aesCFBCipher = Cipher.getInstance("AES/CFB/NoPadding");

        messageDigest = MessageDigest.getInstance("SHA-256");

        s_oContentResolver = oContext.getContentResolver();
      }
      catch (Exception ex)
      {
        throw new DataVaultException(ex.getMessage(),
                                     4,
                                     ex);
      }
    }
  }

  /**
   * Get an existing vault from the provider.
   *
   * @param dataVaultID A client-provided ID scoping this vault.
   * @return A {@link SharedDataVaultLegacy}.
   * @throws DataVaultException Upon error initializing the vault, or if the vault does not exist.
   */
  static SharedDataVaultLegacy getVault(String dataVaultID)
      throws DataVaultException
  {
    return new SharedDataVaultLegacy(dataVaultID);
  }

  /**
   * Delete a vault from the provider.
   *
   * @param vaultId The ID of the vault to be deleted.
   */
  static void deleteVault(String vaultId)
      throws DataVaultException
  {
    if (vaultId == null)
    {
      throw new DataVaultException("Invalid parameter",
                                   4);
    }

    synchronized (lockObject)
    {
      checkContext();
      
      //Delete the vault from the provider.
      s_oContentResolver.delete(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                                "vault_id = ?",
                                new String[]{vaultId});
    }

  }

  /**
   * Lock the vault by discarding the in-memory encryption key.
   *
   * @throws DataVaultException If the vault has been deleted.
   */
  void lock()
      throws DataVaultException
  {
    checkDeleted();
    synchronized (lockObject)
    {
      currentEncryptionKey = null;
    }
  }

  /**
   * Indicates whether the vault is locked. An unlocked vault is locked
   * by this method if its lock timeout has elapsed.
   *
   * @return True if the vault is locked, false otherwise.
   * @throws DataVaultException Upon error getting the config data, or if
   *         the credentials have changed.
   */
  boolean isLocked()
      throws DataVaultException
  {
    checkDeleted();

    synchronized (lockObject)
    {
      boolean retVal = true;
      if (currentEncryptionKey != null)
      {
        //Make sure the key is actually valid, since we have a copy in memory across sessions.
        if (!isKeyValid(currentEncryptionKey))
        {
          currentEncryptionKey = null;

          throw new DataVaultException(
              "Credentials have changed. Vault is now locked.",
              8);
        }
        // Check if we need to lock the vault based on the session timeout
        // setting.
        if (hasTimeoutElapsed())
        {
          lock();
        }
        else
        {
          retVal = false;
        }
      }
      return retVal;
    }
  }

  /**
   * Return whether or not the default password is used for this vault.
   *
   * @return If the vault is unlocked, whether the default password was used to unlock it;
   *         otherwise, whether the default password opens this vault.
   */
  boolean isDefaultPasswordUsed()
  {
    checkDeleted();

    synchronized (lockObject)
    {
      boolean retVal = true;

      if (currentEncryptionKey != null)
      {
        retVal = defaultPasscodeUsed;
      }
      else
      {
        SecretKey defaultKey = getAESKeyForVault(null,
                                                 null,
                                                 dataVaultID);
        if (!isKeyValid(defaultKey))
        {
          retVal = false;
        }
      }
      return retVal;
    }
  }

  /**
   * Get the value stored against this data vault as a byte array based on the name key.
   * Returns null if the item is not found.
   *
   * @param name The name of the data element to retrieve.
   * @return The data element.
   * @throws DataVaultException Upon error retrieving the data.
   */
  byte[] getValue(String name)
      throws DataVaultException
  {
    return internalGetValue(name,
                            3);
  }

  /**
   * Get the value stored against this data vault as a <tt>String</tt> based on the name key.
   * Returns null if the item is not found.
   * String implies UTF encoding.
   *
   * @param name The name of the data element to retrieve.
   * @return The <tt>String</tt> data element.
   * @throws DataVaultException Upon error retrieving the <tt>String</tt> data.
   */
  String getString(String name)
      throws DataVaultException
  {
    return DataVault.decodeString(internalGetValue(name,
                                                   2));

  }

  /*-------------------------------------------------------------------------*\
   * PRIVATE INSTANCE METHODS
  \*-------------------------------------------------------------------------*/

  /**
   * Get a byte array from the vault. Requires an
   * appropriate unlocked vault.
   *
   * @return The data value to retrieve.
   * @throws DataVaultException Upon error retrieving the data.
   */
  private byte[] internalGetValue(String name,
                                  int type)
      throws DataVaultException
  {
    checkDeleted();

    synchronized (lockObject)
    {
      byte[] retVal = null;

      if (name == null || name.length() == 0)
      {
        throw new DataVaultException("Name argument may not be empty or null",
                                     4);
      }
      String encryptedHashKey =
          DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(name),
                                               currentEncryptionKey));
      checkContext();

      Cursor curs = null;

      try
      {
        curs =
            s_oContentResolver.query(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                                     new String[]{
                                         "item_value",
                                         "is_config"},
                                     "vault_id = ? and " +
                                     "item_key = ? and " +
                                     "is_config <> 1",
                                     new String[]{this.dataVaultID,
                                                  encryptedHashKey},
                                     null);

        if (curs.moveToFirst())
        {
          byte[] encryptedValue = curs.getBlob(0);

          if (encryptedValue != null &&
              this.getVersionNumber() > 1)
          {
            int iThisType = curs.getInt(1);

            // A type of 0 matches any stored type.
            if (type != 0 &&
                iThisType != 0 &&
                type != iThisType)
            {
              throw new DataVaultException(
                  "Name argument may not be empty or null",
                  12);
            }
          }

          retVal = decrypt(encryptedValue,
                           currentEncryptionKey);
        }
      }
      finally
      {
        if (curs != null)
        {
          curs.close();
        }
      }

      return retVal;
    }
  }

  /**
   * Return the version number of this vault. May return 1 if a
   * new version number has not been assigned.
   *
   * @return The vault version number.
   * @throws DataVaultException Upon error retrieving the config data.
   */
  private int getVersionNumber()
      throws DataVaultException
  {
    return (int)getConfigLong("VersionNumber",
                              1,
                              currentEncryptionKey);
  }

  /**
   * Returns the lock timeout value, for example the maximum time (in
   * seconds) the Vault may be left unlocked. If Vault is locked, returns 0.
   *
   * @return The lock timeout value, for example the maximum time seconds the Vault may be left unlocked.
   * @throws DataVaultException Upon error retrieving the config data.
   */
  int getLockTimeout()
      throws DataVaultException
  {
    return (int)getConfigLong("LockTimeout",
                              0,
                              currentEncryptionKey);
  }

  /**
   * Returns the retry limit value, for example
   * the number of times a user is allowed to guess before the data
   * vault is wiped from the device. If this value has not been set,
   * 0 is returned.
   *
   * @return The retry limit, for example, the number of times the user is allowed to enter the wrong passcode before the vault is wiped.
   * @throws DataVaultException Upon error retrieving the config data.
   */
  int getRetryLimit()
      throws DataVaultException
  {
    return (int)getConfigLong("RetryLimit",
                              0,
                              retryKey);
  }

  /**
   * Unlock the vault with the given credentials. On failure the retry
   * count is incremented, and the vault is deleted once the retry limit
   * is exceeded.
   *
   * @param password The password or passcode used when the vault was created.
   *                  If a zero-length password or <code>null</code> is provided, the default password will be used.
   * @param salt     The salt used when the vault was created.
   *                  If a zero-length salt or <code>null</code> is provided, the default salt will be used.
   * @param hardUnlock If true, then this method also performs hard credential-checking (for example, if the password has expired)
   * @throws DataVaultException        Upon error unlocking the vault.
   */
  void unlock(char[] password,
              char[] salt,
              boolean hardUnlock)
      throws DataVaultException
  {
    checkDeleted();

    synchronized (lockObject)
    {

      currentEncryptionKey = getAESKeyForVault(password,
                                               salt,
                                               dataVaultID);
      defaultPasscodeUsed = (password == null ? true : false);

      // Verify that the key/credentials are valid
      if (!isKeyValid(currentEncryptionKey))
      {
        currentEncryptionKey = null;

        // Increment retry count
        int retryLimit = (int)getConfigLong("RetryLimit",
                                            0,
                                            retryKey);
        int curRetryCount = getRetryCount() + 1;

        // Wipe data vault if user has unsuccessfully guessed too
        // many times.
        if (retryLimit > 0 &&
            curRetryCount > retryLimit)
        {
          SharedDataVault.deleteVault(dataVaultID);
        }
        else
        {
          setRetryCount(curRetryCount);
        }

        throw new DataVaultException("Invalid Credentials",
                                     5);
      }
      else if (hardUnlock)
      {
        try
        {
          // Make sure Password hasn't expired
          checkPasswordExpiration();
        }
        catch (DataVaultException dve)
        {
          //Password has expired. Reset the retry count and lock the vault.
          setRetryCount(0);
          currentEncryptionKey = null;
          throw dve;
        }
      }

      // Successfully opened data vault, reset retry count and
      // set last unlock time
      setRetryCount(0);
      setLastUnlockTime();
    }
  }

  private void setLastUnlockTime()
      throws DataVaultException
  {
    setConfigLong("LastUnlockTime",
                  new Date().getTime(),
                  currentEncryptionKey);
  }

  private void setRetryCount(int count)
      throws DataVaultException
  {
    setConfigLong("RetryCount",
                  count,
                  retryKey);
  }

  private int getRetryCount()
      throws DataVaultException
  {
    return (int)getConfigLong("RetryCount",
                              0,
                              retryKey);
  }

  private void checkDeleted()
      throws DataVaultException
  {
    //Check for deletion. Throw an exception for clients when the vault has been deleted.
    //This can occur when credentials have been tampered.
    if (!SharedDataVault.vaultExists(dataVaultID))
    {
      throw new DataVaultException("Vault deleted",
                                   3);
    }
  }

  private void setConfigLong(String dbKey,
                             long value,
                             SecretKey encryptionKey)
      throws DataVaultException
  {
    checkDeleted();

    synchronized (lockObject)
    {
      String hashKey =
          DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(dbKey),
                                               encryptionKey));

      checkContext();

      ContentValues cv = new ContentValues();

      try
      {
        cv.put("item_value",
               encrypt(Long.toString(value).getBytes("UTF-8"),
                       encryptionKey));
      }
      catch (UnsupportedEncodingException unee)
      {
        throw new DataVaultException(
            "Error during config data conversion.",
            2,
            unee);
      }

      // Try an update first. If there are no existing rows updated, insert
      // into table.
      if (s_oContentResolver.update(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                                    cv,
                                    "vault_id = ? and " +
                                    "item_key = ? and " +
                                    "is_config = 1",
                                    new String[]{this.dataVaultID,
                                                 hashKey}) == 0)
      {
        cv.put("vault_id",
               this.dataVaultID);
        cv.put("item_key",
               hashKey);
        cv.put("is_config",
               1);

        s_oContentResolver.insert(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                                  cv);
      }
    }
  }

  private long getConfigLong(String dbKey,
                             long defaultValue,
                             SecretKey encryptionKey)
      throws DataVaultException
  {
    checkDeleted();

    synchronized (lockObject)
    {
      long retVal = defaultValue;

      if (encryptionKey != null)
      {
        String hashKey =
            DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(dbKey),
                                                 encryptionKey));

        checkContext();

        Cursor oCurs = null;

        try
        {
          oCurs = s_oContentResolver.query(SharedDataVaultLegacy.
                                           DATA_PROVIDER_URI,
                                           new String[]{
                                               "item_value"},
                                           "vault_id = ? and " +
                                           "item_key = ? and " +
                                           "is_config = 1",
                                           new String[]{this.dataVaultID,
                                                        hashKey},
                                           null);

          if (oCurs.moveToFirst())
          {
            byte[] abCrypt = oCurs.getBlob(0);
            byte[] abVal = decrypt(abCrypt,
                                   encryptionKey);

            if (abVal != null)
            {
              try
              {
                retVal = Long.parseLong(new String(abVal,
                                                   "UTF-8"));
              }
              catch (UnsupportedEncodingException unee)
              {
                throw new DataVaultException(
                    "Error during config data conversion.",
                    2,
                    unee);
              }
            }
          }

        }
        finally
        {
          //Make sure the cursor is closed.
          if (oCurs != null)
          {
            oCurs.close();
          }
        }
      }

      return retVal;
    }
  }

  private byte[] getConfigBlob(Uri uri,
                               String dbKey)
      throws DataVaultException
  {
    synchronized (lockObject)
    {
      checkContext();

      Cursor oCurs = null;

      try
      {
        oCurs = s_oContentResolver.query(uri,
                                         new String[]{
                                             "item_value"},
                                         "vault_id = ? and " +
                                         "item_key = ? and " +
                                         "is_config = 1",
                                         new String[]{this.dataVaultID,
                                                      dbKey},
                                         null);

        if (!oCurs.moveToFirst())
        {
          return null;
        }

        return oCurs.getBlob(0);
      }
      finally
      {
        //Make sure the cursor is closed.
        if (oCurs != null)
        {
          oCurs.close();
        }
      }
    }
  }

  private boolean hasTimeoutElapsed()
      throws DataVaultException
  {
    boolean retVal = true;

    int lockTimeout = (int)getConfigLong("LockTimeout",
                                         0,
                                         currentEncryptionKey);
    //Check if timeout is 0 (ie. never timeout)
    if (lockTimeout > 0)
    {
      long now = new Date().getTime();

      long lastUnlock = getConfigLong("LastUnlockTime",
                                      0,
                                      currentEncryptionKey);

      // A last unlock time in the future is treated as elapsed; lock the vault
      if (lastUnlock > now)
      {
        lock();
      }

      // Check if we have exceeded the timeout limit
      else if (now - lastUnlock > lockTimeout * 1000)
      {
        lock();
      }
      else
      {
        retVal = false;
      }
    }
    else
    {
      retVal = false;
    }
    return retVal;
  }

  private void checkPasswordExpiration()
      throws DataVaultException
  {
    // Check if the password has expired
    if (hasPasswordExpired())
    {
      throw new DataVaultException("Password has expired.",
                                   57);
    }
  }

  private static void checkContext()
      throws DataVaultException
  {
    //Make sure the class has been initialized.
    if (context == null)
    {
      throw new DataVaultException(
          "Context not initialized",
          4);
    }
  }

  private static SecretKeySpec getAESKeyForVault(
      char[] password,
      char[] salt,
      String vaultID)
      throws DataVaultException
  {
    char[] passChars = (password == null || password.length == 0 ?
                        autoComputePassword(vaultID) :
                        password);

    char[] saltChars = (salt == null || salt.length == 0 ?
                        autoComputeSalt(vaultID) :
                        salt);

    messageDigest.reset();
    //Hash the password.
    messageDigest.update(charToByteArray(passChars));

    //Hash the salt.
    messageDigest.update(charToByteArray(saltChars));

    return new SecretKeySpec(messageDigest.digest(),
                             "AES");
  }

  private static byte[] charToByteArray(char[] chars)
  {
    CharBuffer charBuffer = CharBuffer.wrap(chars);
    ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
    byte[] bytes = Arrays.copyOfRange(byteBuffer.array(),
                                      byteBuffer.position(),
                                      byteBuffer.limit());
    Arrays.fill(charBuffer.array(),
                '\u0000'); // clear sensitive data
    Arrays.fill(byteBuffer.array(),
                (byte)0); // clear sensitive data
    return bytes;
  }

  private static char[] autoComputePassword(String dataVaultID)
      throws DataVaultException
  {
    return ("!j2H^K)y3i&L5h@6#" +
            dataVaultID).toCharArray();
  }

  private static char[] autoComputeSalt(String dataVaultID)
      throws DataVaultException
  {
    return ("*9yG4n#(2nXY$-3o" +
            dataVaultID).toCharArray();
  }

  private byte[] encrypt(byte[] plainText,
                         SecretKey encryptionKey)
      throws DataVaultException
  {
    if (encryptionKey == null)
    {
      throw new DataVaultException(
          "Vault is locked",
          8);
    }

    byte[] retVal = null;

    try
    {
      if (plainText == null)
      {
        retVal = null;
      }
      else
      {
        IvParameterSpec ivParameterSpec =
            new IvParameterSpec(DataVault.m_abInitializationVectorStart);

        aesCFBCipher.init(Cipher.ENCRYPT_MODE,
                          encryptionKey,
                          ivParameterSpec);

        retVal = aesCFBCipher.doFinal(plainText);
      }
    }
    catch (Exception e)
    {
      throw new DataVaultException(e.getMessage(),
                                   7,
                                   e);
    }

    return retVal;
  }

  private boolean isKeyValid(SecretKey encryptionKey)
      throws DataVaultException
  {
    boolean retVal = false;

    try
    {
      retVal = Arrays.equals(decrypt(encryptedPasswordCheckValue,
                                     encryptionKey),
                             DataVault.PASSWORD_CHECK_VALUE);
    }
    catch (DataVaultException eke)
    {
      //Treat the errors as though the key is bad. There is nothing the
      //clients of this class can do about it except to keep trying with
      //passcodes in the hopes that the private key gets derived and
      //the password check value is correctly decrypted.
    }

    return retVal;
  }

  private boolean hasPasswordExpired()
      throws DataVaultException
  {
    boolean retVal = true;

    int lockTimeout = (int)getConfigLong("PasswordTimeout",
                                         0,
                                         currentEncryptionKey);
    //Check if timeout is 0 (ie. never timeout)
    if (lockTimeout > 0)
    {
      long now = new Date().getTime();

      long lastUnlock = getConfigLong("LastPasswordResetTime",
                                      0,
                                      currentEncryptionKey);

      // Password should never have a last unlock time > now
      if (lastUnlock > now)
      {
        lock();
      }
      // Check if we have exceeded the timeout limit (in days)
      else
      {
        int secondToMillseconds = 1000;
        int minuteToSeconds = 60;
        int hourToMinutes = 60;
        int dayToHours = 24;
        if (now - lastUnlock <= (long)lockTimeout * dayToHours * hourToMinutes * minuteToSeconds * secondToMillseconds)
        {
          retVal = false;
        }
      }
    }
    else
    {
      retVal = false;
    }
    return retVal;
  }

  private byte[] decrypt(byte[] cipherText,
                         SecretKey encryptionKey)
      throws DataVaultException
  {
    byte[] retVal = null;

    //If key is null, throw exception.
    try
    {
      if (encryptionKey != null)
      {
        if (cipherText == null)
        {
          retVal = null;
        }
        else
        {
          IvParameterSpec ivParameterSpec =
              new IvParameterSpec(DataVault.m_abInitializationVectorStart);

          aesCFBCipher.init(Cipher.DECRYPT_MODE,
                            encryptionKey,
                            ivParameterSpec);

          retVal = aesCFBCipher.doFinal(cipherText);
        }
      }
      else
      {
        throw new DataVaultException(
            "Vault is locked",
            8);
      }

    }
    catch (Exception e)
    {
      throw new DataVaultException(e.getMessage(),
                                   6,
                                   e);
    }

    return retVal;
  }

  List<DataRecord> getDataRecords()
  {
    checkDeleted();

    List<DataRecord> recs = new ArrayList<DataRecord>();

    synchronized (lockObject)
    {
      Cursor curs = null;

      try
      {
        curs =
            s_oContentResolver.query(SharedDataVaultLegacy.DATA_PROVIDER_URI,
                                     new String[]{
                                         "vault_id",
                                         "item_key",
                                         "item_value",
                                         "is_config"},
                                     "vault_id = ? ",
                                     new String[]{this.dataVaultID},
                                     null);

        String encRetryCountKey = DataVault.byteArrayToHashKey(
            encrypt(DataVault.encodeString("RetryCount"),
                    retryKey));

        String encRetryLimitKey = DataVault.byteArrayToHashKey(
            encrypt(DataVault.encodeString("RetryLimit"),
                    retryKey));

        String encCheckValueKey = DataVault.byteArrayToHashKey(
            encrypt(DataVault.encodeString("CheckValue"),
                    retryKey));

        while (curs.moveToNext())
        {
          String key;
          byte[] value;

          // Retry-related and check values are encrypted with the retry key.
          if (encRetryCountKey.equals(curs.getString(1)) ||
              encRetryLimitKey.equals(curs.getString(1)) ||
              encCheckValueKey.equals(curs.getString(1)))
          {
            key = DataVault.decodeString(decrypt(
                DataVault.hashKeyToByteArray(curs.getString(1)),
                retryKey));

            value = decrypt(curs.getBlob(2),
                            retryKey);
          }
          else
          {
            key = DataVault.decodeString(decrypt(
                DataVault.hashKeyToByteArray(curs.getString(1)),
                currentEncryptionKey));
            value = decrypt(curs.getBlob(2),
                            currentEncryptionKey);
          }

          int type = curs.getInt(3);
          DataRecord dRec = new DataRecord(key,
                                           value,
                                           type);
          recs.add(dRec);
        }
      }
      finally
      {
        if (curs != null)
        {
          curs.close();
        }
      }
    }
    return recs;
  }
}
