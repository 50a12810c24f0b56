/*
 * Stores encrypted string values in the SECURE_STORAGE table, grouped by store name. getStorage
 * saves the Context in a static field that every StorageHelper method passes to
 * SecureStorageDatabase.getInstance, so helpers must come from getStorage. Keys are stored as
 * Base64 of EncryptionHelper's constant-initialization ciphertext, so a key can be matched by
 * equality in SQL. Values are encrypted, split into chunks of at most MAX_ITEM_SIZE bytes and
 * written one row per chunk. On read they are reordered by multi_part, joined and decrypted.
 */
package com.sap.mp.cordova.plugins.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

class StorageDb {

	static final String 
		FLD_RECORD_ID = "record_id", 
		FLD_STORE = "store",
		FLD_KEY = "key_string", 
		FLD_VALUE = "value", 
		FLD_SALT = "salt",
		FLD_MULTI_PART = "multi_part", 
		
		WHERE_RECORD = FLD_RECORD_ID + " = ?";
	/**
	 * Filtering on multi_part = 0 picks exactly one row per item, its first chunk, which is how
	 * length counts items and key indexes them.
	 */
	private static final String
		WHERE_STORE = FLD_STORE + " = ?",
		WHERE_STORE_KEY = WHERE_STORE + " and " + FLD_KEY + " = ?",
	 	WHERE_STORE_NOT_MULTI = WHERE_STORE + " and " + FLD_MULTI_PART + " = 0";
	
	// maximum size should be 1024 * 1024 - 18.
	static final int MAX_ITEM_SIZE = 1048558;
	/**
	 * Results of StorageHelper.setItem, checked by EncryptedStorage.setItem.
	 */
	public static final int 
		ERR_SUCCESS = 0,
		ERR_UNKNOWN_ERROR = 1,
	 	ERR_MAX_SIZE_REACHED = 2;
	
	private static Context androidContext;
	
	public static StorageHelper getStorage(Context mainActivity) {
		// The static Context is overwritten on every call. StorageHelper's constructor ignores its
		// argument, and its methods read this field instead.
		androidContext = mainActivity;
		return new StorageHelper(mainActivity);
	}

	
	public static class StorageHelper {
		
		StorageHelper(Context mainActivity) {
			
		}
		
		public int length(String asStore) throws EncryptionHelper.DataEncryptionException {
			int iReturn = 0;
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			Cursor oCurs = null;
			
			// A null store name is treated as the empty-string store, as in the other methods.
			if (asStore == null) {
				asStore = "";
			}
			
			logDebug("finding length of store " + asStore);
						
			try {
				// Throw exception if data is locked
				EncryptionHelper.getEncryptionKey(asStore);
				
				// COUNT(1) returns one row even when nothing matches, holding 0 in that case.
				String sQuery = "select COUNT(1) from " + SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA + " WHERE " + WHERE_STORE_NOT_MULTI;
				String [] sArgs = {asStore};
				oCurs = oDb.rawQuery(sQuery, sArgs);
				
				
				if (oCurs.moveToFirst()) {
					iReturn = oCurs.getInt(0);
				}
			} finally {
				if (oCurs != null) { oCurs.close(); }
			}
			
			return iReturn;
		}
	
		public String key(String asStore, int anIndex) throws EncryptionHelper.DataEncryptionException {
			String sPlaintextKey = null;
				
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			Cursor oCurs = null;
			
			if (asStore == null) {
				asStore = "";
			}
			
			logDebug("key(" + asStore + ", " + anIndex + ")");
			
			try {
				// Keys are ordered by record_id, so index 0 is the oldest item still stored.
				// Rewriting a key with setItem deletes and re-inserts its rows, moving it to the
				// end.
				String sQuery = "select " + FLD_KEY + " from " + SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA + " where " + WHERE_STORE_NOT_MULTI + " ORDER BY " + FLD_RECORD_ID + " LIMIT 1 OFFSET ?";
				String [] sArgs = {asStore, Integer.toString(anIndex)};
				oCurs = oDb.rawQuery(sQuery, sArgs);
				
				if (oCurs.moveToFirst()) {
					// The key column holds Base64 text of the key ciphertext, so it is decoded
					// before decryption.
					byte [] abCiphertextKey = Base64.decode(oCurs.getString(oCurs.getColumnIndex(FLD_KEY)), Base64.DEFAULT);
					sPlaintextKey = toPlaintext(abCiphertextKey, asStore);
				} else {
					// Throw exception if data is locked
					EncryptionHelper.getEncryptionKey(asStore);
				}
			} finally {
				if (oCurs != null) { oCurs.close(); }
			}
						
			return sPlaintextKey;
		}
			
		public String getItem(String asStore, String asKey) throws EncryptionHelper.DataEncryptionException {
			String sReturn = null;
				
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			Cursor oCurs = null;
			
			if (asStore == null) { asStore = ""; }
			if (asKey == null) { asKey = ""; }
			
			logDebug("getting item in EncryptedStorage");
			
			try {
				// Encrypting the lookup key exactly as setItem did yields the same Base64 text,
				// which the query matches by equality. Lookups therefore need this encryption to
				// give the same output for the same key and store.
				byte [] abEncryptedKey = encryptConstantInitialization(asKey, asStore);
				String sEncodedCiphertextKey = Base64.encodeToString(abEncryptedKey, Base64.DEFAULT);
				
				oCurs = oDb.query(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA,
						new String [] {FLD_VALUE, FLD_MULTI_PART},
						WHERE_STORE_KEY,
						new String [] {asStore, sEncodedCiphertextKey},
						null, null, null, null);
								
				if (oCurs.moveToFirst()) {
					// Rows may come back in any order, so each blob is placed by its multi_part
					// index; an item of three chunks fills slots 0, 1 and 2.
					byte [][] arrayChunks = new byte[oCurs.getCount()][];
					
					while (! (oCurs.isAfterLast()) ) {
						int index = oCurs.getInt(oCurs.getColumnIndex(FLD_MULTI_PART));
						arrayChunks[index] = oCurs.getBlob(oCurs.getColumnIndex(FLD_VALUE));
						
						oCurs.moveToNext();
					}
					
					byte [] abResult = combineArrayChunks(arrayChunks);
					

					sReturn = toPlaintext(abResult, asStore);
				}
			} finally {
				if (oCurs != null) { oCurs.close(); }
			}

			return sReturn;
		}
		
		public int setItem(String asStore, String asKey, String asValue) throws EncryptionHelper.DataEncryptionException {
			byte [] abResult = null;
			
			if (asValue != null) {
				// A null value skips encryption and leaves abResult null, so the key's old rows
				// are deleted below and nothing is inserted.
				abResult = encrypt(asValue, asStore);
			}
			
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			
			if (asStore == null) { asStore = ""; }
			if (asKey == null) { asKey = ""; }
			
			logDebug("setting item in EncryptedStorage");
			
			byte [] aoEncryptedKey = encryptConstantInitialization(asKey, asStore);
			String sEncryptedKey = Base64.encodeToString(aoEncryptedKey, Base64.DEFAULT);
			
			Cursor oCurs = oDb.query(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA,
					new String [] {FLD_RECORD_ID},
					WHERE_STORE_KEY,
					new String [] {asStore, sEncryptedKey},
					null, null, null, null);
			
			try {
				// Deleting the old chunks and inserting the new ones share one transaction, so
				// they commit together or not at all.
				oDb.beginTransaction();

				if (oCurs.moveToFirst()) {
					oDb.delete(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA, 
							WHERE_STORE_KEY, 
							new String [] {asStore, sEncryptedKey});
				}

				if (abResult != null) {
					
					// A 2,500,000-byte ciphertext becomes three rows with multi_part 0, 1 and 2.
					byte [][] arrayChunks = splitArrayIntoStorableChunks(abResult);

					for (int i = 0; i < arrayChunks.length; ++i) {
						ContentValues oVals = new ContentValues();
						oVals.put(FLD_STORE, asStore);
						oVals.put(FLD_KEY, sEncryptedKey);
						oVals.put(FLD_VALUE, arrayChunks[i]);
						oVals.put(FLD_MULTI_PART, i);
						
						// Returning here skips setTransactionSuccessful, so endTransaction in the
						// finally block rolls back the delete and any chunks already inserted.
						if (oDb.insert(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA, "", oVals) == -1) {
							return ERR_UNKNOWN_ERROR;
						}
					}
				}
				oDb.setTransactionSuccessful();
				
			} finally {
				oDb.endTransaction();
				oCurs.close();
			}
			return ERR_SUCCESS;
		}
		
		public void removeItem(String asStore, String asKey) throws EncryptionHelper.DataEncryptionException {
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			
			if (asStore == null) { asStore = ""; }
			if (asKey == null) { asKey = ""; }
			
			logDebug("removing item from EncryptedStorage");
			byte [] abEncryptedKey = encryptConstantInitialization(asKey, asStore);
			String sEncryptedKey = Base64.encodeToString(abEncryptedKey, Base64.DEFAULT);
			
			oDb.delete(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA, 
					WHERE_STORE_KEY, 
					new String [] { asStore, sEncryptedKey });
		}
		
		
		public void resetData() throws EncryptionHelper.DataEncryptionException {
			
			logDebug("Resetting data.");
			
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			
			Cursor oCurs = null;
			
			try {
				// Distinct store names are read first, then all rows of each store are deleted.
				// Unlike deleteStore, this does not call EncryptionHelper.deleteStore.
				oCurs = oDb.query(true, // distinct 
						SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA,
						new String [] { FLD_STORE },
						null, null, null, null, null, null);
				
				if (oCurs.moveToFirst()) {
					while (! (oCurs.isAfterLast()) ) {
						String store = oCurs.getString(0);
						// erase all collections.
						oDb.delete(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA, "store is ?", new String [] {store});
						
						oCurs.moveToNext();
					}
				}
			} finally {
				if (oCurs != null) { oCurs.close(); }
			}			
		}
	
		
		public void deleteStore(String storeName) throws EncryptionHelper.DataEncryptionException {
			
			logDebug("Deleting store " + storeName);
			
			SecureStorageDatabase oSCDb = SecureStorageDatabase.getInstance(androidContext);
			SQLiteDatabase oDb = oSCDb.getDb();
			
			// The store is removed on the encryption side before its rows are deleted; if that
			// call throws, the rows are left in place.
			EncryptionHelper.deleteStore(storeName);
			
			oDb.delete(SecureStorageDatabase.TABLE_SECURE_STORAGE_DATA, "store is ?", new String [] {storeName});
		}
		
		
		
		/**
		 * Failures are logged and turned into a null result instead of being thrown.
		 */
		final static byte [] encrypt(String toEncrypt, String storeName) {
			byte [] result = null;
			
			try {
				result = EncryptionHelper.encryptString(toEncrypt, storeName);
			} catch (EncryptionHelper.DataEncryptionException ex) {
				logError(ex.toString());
			}

			return result;
		}
		
		
		final static byte [] encryptConstantInitialization(String toEncrypt, String storeName) throws EncryptionHelper.DataEncryptionException {
			
			return EncryptionHelper.encryptStringConstantInitialization(toEncrypt, storeName);
		}
				
		final static String toPlaintext(byte [] cipherTextBytes, String storeName) throws EncryptionHelper.DataEncryptionException {
			
			return EncryptionHelper.toPlaintext(cipherTextBytes, storeName);
		}
		
		static void logDebug(String msg) {
			EncryptedStorage.clientLogger.logDebug(msg);
		}

	
		static void logError(String msg) {
			EncryptedStorage.clientLogger.logError(msg);
		}
		
		
		byte [][] splitArrayIntoStorableChunks (byte array []) {			
			
			// There is always one more chunk than the number of full chunks. For 2,500,000 bytes,
			// 2,500,000 / 1,048,558 = 2, giving three chunks of 1,048,558, 1,048,558 and 402,884
			// bytes. A length of exactly 1,048,558 gives two chunks, the second one empty.
			byte [][] arrayChunks = new byte [array.length/StorageDb.MAX_ITEM_SIZE + 1][];		
			
			for (int i = 0; i <= array.length/StorageDb.MAX_ITEM_SIZE; ++i) {
				
				int length = MAX_ITEM_SIZE;
				
				// Only the last chunk can be shorter than MAX_ITEM_SIZE.
				if ((array.length - i * MAX_ITEM_SIZE) < MAX_ITEM_SIZE) {
					length = (array.length - i * MAX_ITEM_SIZE);
				}
				
				byte [] arrayChunk = new byte[length];
				
				System.arraycopy(array, i * MAX_ITEM_SIZE, arrayChunk, 0, length);
				arrayChunks[i] = arrayChunk;
				
			}
			
			return arrayChunks;
		}
		
		byte [] combineArrayChunks (byte [][] array) {
			int length = 0;
			for (int i = 0; i < array.length; ++i) {
				length += array[i].length;
			}
			
			byte [] combinedArray = new byte [length];
			
			for (int i = 0; i < array.length; ++i) {
				// Each chunk goes to offset i * MAX_ITEM_SIZE. This lines up only because every
				// chunk except the last is exactly MAX_ITEM_SIZE long, as
				// splitArrayIntoStorableChunks produces them.
				System.arraycopy(array[i], 0, combinedArray, i * StorageDb.MAX_ITEM_SIZE, array[i].length);
			}
			
			return combinedArray;
		}
	}

}
