package com.sybase.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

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
 * This class implements the private implementation of a locked/unlocked data vault object.
 */
class PrivateDataVaultLegacy
{
    private byte[]     encryptedPasswordCheckValue = null;

    /**
     * Vault uniqueID.
     */
    private String     dataVaultID = null;

    /**
     * Lock object.
     */
    private static Object lockObject = new Object();
    
    /**
     * Cached context object.
     */
    private static Context context = null;
    
    /**
     * Current/last used encryption key. If null the vault is locked.
     */
    private SecretKey currentEncryptionKey = null;

    /**
    * Key protecting the retry count, retry limit and check value entries.
    */
   private SecretKey retryKey = null;

    private boolean    defaultPasscodeUsed = false;
     
    /**
     * Constants for encryption.
     */
    private static final Cipher aesCFBCipher;
    private static final MessageDigest messageDigest;
    
    static
    {
        try
        {
            aesCFBCipher = Cipher.getInstance("AES/CFB/NoPadding");
		    messageDigest = MessageDigest.getInstance("SHA-256");
        }
        catch (Exception e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }
    
    /**
     * Constructor
     * 
     * @param vaultID Uniqueidentifier for the vault
     */
    PrivateDataVaultLegacy(String vaultID) throws DataVaultException
    {
    	if (vaultID == null || vaultID.length() == 0)
    		throw new DataVaultException("Invalid parameter", 4);
    	
    	synchronized (lockObject)
    	{
            checkContext();
            
			this.dataVaultID = vaultID;
            
            retryKey = getAESKeyForVault((vaultID+"{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(),
            		"{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}".toCharArray(),
            		vaultID);
			
            encryptedPasswordCheckValue = getConfigBlob("DATA_VAULT",
                    												  DataVault.byteArrayToHashKey(    
                    												  encrypt(DataVault.encodeString("CheckValue"), retryKey)));
        
	        if (encryptedPasswordCheckValue == null)
	            throw new DataVaultException ("Vault does not exist", 3);
    	}
    } 

    /**
     * Initialize the context during vault initialization.
     */
    static void init(Context nContext)	throws DataVaultException
    {
    	if (nContext == null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
    	synchronized (lockObject)
    	{
    		context = nContext; 
    	}
    }
    
    /**
     * Creates a new DataVaultObject
     * 
     * @return A DataVault object.
     */
    static PrivateDataVaultLegacy getVault(String vaultID) throws DataVaultException
    {	
    	return new PrivateDataVaultLegacy(vaultID);
    }
    
    /**
     * Method to delete the vault from the storage.
     * 
     * @param vaultID ID of the vault to delete
     */
    static void deleteVault(String vaultID) throws DataVaultException
    {
    	if (vaultID == null)
    		throw new DataVaultException("Invalid parameter", 4);
    	
    	synchronized (lockObject)
    	{
    		checkContext();        
            
            PrivateVaultDatabase db = PrivateVaultDatabase.getInstance(context);
            db.getDb().delete(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, 
            		"vault_id = ?", new String[] { vaultID });
    	}        
    }

    /**
     * Lock the vault.
     */
    void lock() throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {
            currentEncryptionKey = null;
        }
    }
    
    /**
     * Checks if vault is locked.
     * 
     * @return
     */
    boolean isLocked() throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {
            if (currentEncryptionKey != null)
            {
                // if key is not valid anymore, credentials have been changed and vault is locked
                if (!isKeyValid(currentEncryptionKey))
                {
                    currentEncryptionKey = null;
                    throw new DataVaultException("Credentials have changed. Vault is now locked.", 
                    								8);
                }
                else if (hasTimeoutElapsed())
                    lock();                
            }
            
            return (currentEncryptionKey == null);
        }
    }

    /**
     * Checks if default password has been used.
     * 
     * @return
     */
    boolean isDefaultPasswordUsed()
    {
    	checkDeleted();
        synchronized (lockObject)
        {
        	// if the key is null, vault is locked, if is valid it means never unlocked, use default
        	return (currentEncryptionKey!=null ? defaultPasscodeUsed : isKeyValid(getAESKeyForVault(null, null, dataVaultID)));
        }
    }
/**
 * Retrieve binary data from the vault.
 * 
 * @param sName Name of the value to retrieve data for. Must not be {@code null}.
 * @return Binary data retrieved from the vault or {@code null}
 * if there is no data associated with the parameter.
 */
    byte[] getValue(String sName) throws DataVaultException
    {
        return internalGetValue(sName, 3);
    }
/**
 * Retrieve a string from the vault.
 * 
 * @param sName Name of the string to retrieve to get the string for. Must not be {@code null}.
 * @return String retrieved from the vault or {@code null}
 * if there is no String associated with the parameter.
 */
    String getString(String sName) throws DataVaultException
    {
        return DataVault.decodeString(internalGetValue(sName, 2));
    }
/**
 * Internal method to retrieve a data/string from the vault depending on the flag.
 * 
 * @param sName Name of the entry to retrieve. Must not be {@code null}.
 * @param flags Expected type of the entry (2 for a String, 3 for binary data)
 * depending on whether a String or binary data is expected to be retrieved.
 * @return Data retrieved from the vault or {@code null}
 * if there is no data or String associated with the parameter.
 */
    private byte[] internalGetValue(String sName, int flags) throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {   
    		if (sName==null || sName.length()==0)
    			throw new DataVaultException("Name argument may not be empty or null", 4);
            
            String encryptedName = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(sName),currentEncryptionKey));

            checkContext();

            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            
            // Select non empty items for this key
            Cursor curs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD,new String[] {"item_value", "is_config"},
                            "vault_id = ? and item_key = ? and is_config <> 1", new String[] {dataVaultID, encryptedName}, null, null, null);
            
            try
            {
	            if (!curs.moveToFirst())
	            	return null;
	            else
	            {
	                byte[] encryptedValue = curs.getBlob(0);
	                if (encryptedValue!=null && getVersionNumber() > 1)
	                {
	                	int iThisType = curs.getInt(1);
	                	if (!(flags==0 || iThisType==0 || flags==iThisType))
	                		throw new DataVaultException("Name argument may not be empty or null", 12);
	                }
	                return decrypt(encryptedValue, currentEncryptionKey);
	            }
            }
            finally
            {
                curs.close();
            }
        }
    }
    
    private int getVersionNumber() throws DataVaultException
    {
		return (int)getConfigLong("VersionNumber", 1, currentEncryptionKey);
    }
    
    int getLockTimeout() throws DataVaultException
    {
    	return (int)getConfigLong("LockTimeout", 0, currentEncryptionKey);	
    }
    
    int getRetryLimit() throws DataVaultException
    {
    	return (int)getConfigLong("RetryLimit", 0, retryKey);	
    }

    void unlock(char[] password, char[] salt, boolean hardUnlock) throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {
        	currentEncryptionKey = getAESKeyForVault(password, salt, dataVaultID);
        	defaultPasscodeUsed = (password==null);
        	
            // Check if unlock successfull or not
    		if (!isKeyValid(currentEncryptionKey))
    		{
    			currentEncryptionKey = null;
    			
    			int maxRetryCount = (int)getConfigLong("RetryLimit", 0, retryKey);
    			int retryCount = getRetryCount() + 1;
    			
    			if (maxRetryCount>0 && retryCount > maxRetryCount)
    				PrivateDataVault.deleteVault(dataVaultID);
    			else
    				setRetryCount(retryCount);
    			
    			throw new DataVaultException("Invalid Credentials", 5);
    		}
    		else
    		{
    			if (hardUnlock)
    			{
					try
					{
						checkPasswordExpiration();
					}
					catch (DataVaultException exception)
					{
						setRetryCount(0);
						currentEncryptionKey = null;
						throw exception;
					}
    			}
    			
				setRetryCount(0);
				setLastUnlockTime();
    		}
        }
    }
    
    private void setLastUnlockTime() throws DataVaultException
    {
		setConfigLong("LastUnlockTime", new Date().getTime(), currentEncryptionKey);
    }
    
    private void setRetryCount(int iCount) throws DataVaultException
    {
    	setConfigLong("RetryCount", iCount, retryKey);
    }
    
    private int getRetryCount() throws DataVaultException
    {
    	return (int)getConfigLong("RetryCount", 0, retryKey);
    }
    
    private void checkDeleted() throws DataVaultException
    {
    	if (!PrivateDataVault.vaultExists(dataVaultID))
    		throw new DataVaultException("Vault deleted", 3);
    }
    
    private void setConfigLong(String sName, long lValue, SecretKey encryptionKey) throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {
    		String encryptedName = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(sName),encryptionKey));
            checkContext();
        	PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            
            ContentValues cv = new ContentValues();
            try
            {
            	cv.put("item_value", encrypt(Long.toString(lValue).getBytes("UTF-8"), encryptionKey));
            }
            catch (UnsupportedEncodingException oException)
            {
            	throw new DataVaultException("Error during config data conversion.", 2, oException);
            }
    		if (oDb.getDb().update(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD,cv,"vault_id = ? and item_key = ? and is_config = 1", 
    				new String[] {dataVaultID, encryptedName})==0)
    		{
    			cv.put("vault_id", dataVaultID);
    			cv.put("item_key", encryptedName);
    			cv.put("is_config", 1);
    			oDb.getDb().insert(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD, null, cv);
    		}
        }
    }
   
    private long getConfigLong(String sName, long lDefault, SecretKey encryptionKey)  throws DataVaultException
    {
    	checkDeleted();
        synchronized (lockObject)
        {
        	long lValue = lDefault;
			if (encryptionKey != null)
			{
				String encryptedName = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString(sName),encryptionKey));
	            checkContext();

	            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
	            
	            Cursor oCurs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD,new String[] {"item_value"},
					            "vault_id = ? and item_key = ? and is_config = 1", new String[] {dataVaultID, encryptedName}, null, null, null);
	            
	            try
	            {
		            if (oCurs.moveToFirst())
		            {
		                byte[] encryptedValue = oCurs.getBlob(0);
		                byte[] bytes = decrypt(encryptedValue, encryptionKey);
		                if (bytes!=null)
				            try
				        	{
				            	lValue = Long.parseLong(new String(bytes, "UTF-8"));
				        	}
				        	catch (UnsupportedEncodingException oException)
				        	{
				        		throw new DataVaultException("Error during config data conversion.", 2, oException);
				        	}      
		            }
	            }
	            finally
	            {
	            	if (oCurs!=null)
	            		oCurs.close();
	            }
			}
			return lValue;
        }
    }
    
    /**
     * Retrieves binary data.
     * 
     * @param sTable
     * @param sName
     * @return
     */
    private byte[] getConfigBlob(String sTable, String sName) throws DataVaultException
    {
        synchronized (lockObject)
        {
            checkContext();

            PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
            
            Cursor oCurs = oDb.getDb().query(sTable,new String[] {"item_value"}, 
		            "vault_id = ? and item_key = ? and is_config = 1", new String[] {dataVaultID, sName}, null, null, null);
            
            try
            {
	            if (oCurs.moveToFirst())
	            	return oCurs.getBlob(0);
	            else
	            	return null;
            }
            finally
            {
            	if (oCurs!=null)
            		oCurs.close();
            }
        }
    }
    
    /**
     * Internal method to check if the lock timeout has elapsed and if so, lock the vault
     * by invalidating the current key.
     */
    private boolean hasTimeoutElapsed() throws DataVaultException
    {
        int iLockTimeout = (int)getConfigLong("LockTimeout", 0, currentEncryptionKey);
	    if (iLockTimeout>0)
	    {
		    long lNow = new Date().getTime();
		    long lLastUnlockTime = getConfigLong("LastUnlockTime", 0, currentEncryptionKey);
		    
		    if (lLastUnlockTime>lNow)
		    {
		    	lock();
		    	return true;
		    }
		    else if (lNow - lLastUnlockTime > iLockTimeout * 1000)
		    {
		    	lock();
		    	return true;
		    }
	    }
	    
	    return false;
    }
    
    private void checkPasswordExpiration() throws DataVaultException
    {
    	if (hasPasswordExpired())
    		throw new DataVaultException("Password has expired.", 57);
    }

    /**
     * Internal method to check if the context has been initialized.
     */
    private static void checkContext() throws DataVaultException
    {
        if (context==null)
            throw new DataVaultException("Context not initialized", 4);
    }

    /**
     * Return an AES key which is created from the password and salt for this vault. If password or salt
     * are empty, compuete a password. Store the password as char array and convert it to byte array 
     * for computation. The KeySpec only support byte based passwords.
     * 
     * @return AES secret key used to access encrypted data.
     * @throws Exception 
     */
     private static SecretKeySpec getAESKeyForVault(char[] password, char[] salt, String vaultID) throws DataVaultException
     {       
         if (password==null || password.length==0)
             password = autoComputePassword(vaultID);
         
         if (salt==null || salt.length==0)
             salt = autoComputeSalt(vaultID);

	       messageDigest.reset();
	       messageDigest.update(charToByteArray(password));
	       messageDigest.update(charToByteArray(salt));
	       return new SecretKeySpec(messageDigest.digest(), "AES");
     }
     
     private static byte[] charToByteArray(char[] c)
     {
         CharBuffer charBuffer = CharBuffer.wrap(c);
         ByteBuffer byteBuffer = Charset.forName("UTF-8").encode(charBuffer);
         
         byte[] b =  Arrays.copyOfRange(byteBuffer.array(), byteBuffer.position(), byteBuffer.limit());
         Arrays.fill(charBuffer.array(), '\u0000'); 
         Arrays.fill(byteBuffer.array(), (byte) 0); 
         
         return b;
     }

     private static char[] autoComputePassword(String vaultID) throws DataVaultException
     {
         return ("!j2H^K)y3i&L5h@6#" + vaultID).toCharArray();  
     }
     
     private static char[] autoComputeSalt(String vaultID) throws DataVaultException
     {
         return ("*9yG4n#(2nXY$-3o" + vaultID).toCharArray();
     }

     private byte[] encrypt(byte[] data, SecretKey encryptionKey) throws DataVaultException
     {
         if (encryptionKey==null)
        	throw new DataVaultException("Vault is locked", 8);
         
         if (data==null)
        	 return null;
         
         try
         {
        	 aesCFBCipher.init(Cipher.ENCRYPT_MODE, encryptionKey, new IvParameterSpec(DataVault.m_abInitializationVectorStart));
        	 return aesCFBCipher.doFinal(data);
         }
         catch (Exception oException)
         {
        	 throw new DataVaultException(oException.getMessage(), 7, oException);
         }
     }

     /**
      * Internal method to check if the current key is valid or not.
      */
     private boolean isKeyValid(SecretKey key) throws DataVaultException
     {
         boolean valid = false;

         // Decrypt the password value and verify the result
         try
         {
             valid = Arrays.equals(decrypt(encryptedPasswordCheckValue, key), DataVault.PASSWORD_CHECK_VALUE);
         }
         catch (DataVaultException ex)
         {
         }

         return valid;
     }
     
     private boolean hasPasswordExpired() throws DataVaultException
     {
         int iLockTimeout = (int)getConfigLong("PasswordTimeout", 0, currentEncryptionKey);
 	    if (iLockTimeout>0)
 	    {
 		    long lNow = new Date().getTime();
 		    long lLastUnlockTime = getConfigLong("LastPasswordResetTime", 0, currentEncryptionKey);
 		    
 		    if (lLastUnlockTime>lNow)
 		    {
 		    	lock();
 		    	return true;
 		    }
 		    // password timeout is given in days
 		    else if (lNow - lLastUnlockTime > iLockTimeout * 24L * 60 * 60 * 1000)
 		    {
 		    	return true;
 		    }
 	    }
 	    
 	    return false;
     }
     
     private byte[] decrypt(byte[] data, SecretKey encryptionKey) throws DataVaultException
     {
		 try
		 {
			 if (encryptionKey==null)
				 throw new DataVaultException("Vault is locked", 8);
			 else if (data==null)
				 return null;
			 else
			 {
				 aesCFBCipher.init(Cipher.DECRYPT_MODE, encryptionKey, new IvParameterSpec(DataVault.m_abInitializationVectorStart));
				 return aesCFBCipher.doFinal(data);
			 }
		 }
		 catch (Exception oException)
		 {
		        throw new DataVaultException(oException.getMessage(), 6, oException);
		 }
     }
     
     List<DataRecord> getDataRecords()
     {
    	 checkDeleted();
         List<DataRecord> recs = new ArrayList<DataRecord>();
         synchronized (lockObject)
         {
        	 PrivateVaultDatabase oDb = PrivateVaultDatabase.getInstance(context);
             Cursor curs = null;

             try
             {
        	   curs = oDb.getDb().query(PrivateVaultDatabase.TABLE_DATA_VAULT_OLD,new String[] {"vault_id", "item_key", "item_value", "is_config"},
        			   "vault_id = ? ", new String[] {dataVaultID},
                 null, null, null);
        	   
        	   String
        	   encRetryCountKey = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("RetryCount"),retryKey)),
        	   encRetryLimitKey = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("RetryLimit"),retryKey)),
        	   encCheckValueKey = DataVault.byteArrayToHashKey(encrypt(DataVault.encodeString("CheckValue"),retryKey));
        	   
            	String key;
            	byte[] value;
        	   while (curs.moveToNext())
        	   {
        		   if (encRetryCountKey.equals(curs.getString(1)) ||
        			   encRetryLimitKey.equals(curs.getString(1)) ||
        			   encCheckValueKey.equals(curs.getString(1)))
	            {
	            	key = DataVault.decodeString(decrypt(DataVault.hashKeyToByteArray(curs.getString(1)),retryKey));
	            	value= decrypt(curs.getBlob(2), retryKey);
	            }
	            else
	            {
	            	key = DataVault.decodeString(decrypt(DataVault.hashKeyToByteArray(curs.getString(1)),currentEncryptionKey));        	  	 
	            	value =decrypt(curs.getBlob(2), currentEncryptionKey);
	            }
            	
        		   int type = curs.getInt(3);
            	    DataRecord dRec = new DataRecord(key, value, type); 
            	    recs.add(dRec);
        	   }
             }
             finally
             {
            	 if (curs!=null)
            		 curs.close();
             }
             
             return recs;
         }
     }
 }
