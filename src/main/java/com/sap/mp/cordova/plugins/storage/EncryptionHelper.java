/*
 * Encrypts and decrypts strings, byte arrays and whole files with AES in CBC mode with PKCS5
 * padding, putting a 16-byte initialization vector in front of each result. The string and byte
 * operations take a store name. getEncryptionKey fetches 32 random bytes kept in the
 * MAFLogonCoreCDVPlugin secure store under a prefixed name, creating them on first use, and hashes
 * them into the AES key, so every call for one store uses the same key until deleteStore removes
 * the entry. The file operations instead take a Base64 key from the caller, write a sibling file
 * and return its path. One static lock serializes the public operations and guards the shared
 * MessageDigest, and every failure surfaces as DataEncryptionException with an error code.
 */
package com.sap.mp.cordova.plugins.storage;

import android.util.Base64;

import com.sap.maf.html5.android.MAFLogonCoreCDVPlugin;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sybase.persistence.DataVaultException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to provide encryption and decryption. All encryption/decryption
 * functions provided by this class are static.
 * <p>
 */
class EncryptionHelper {
	
	/**
	 * Prepended to the store name to form the secure-store entry name, e.g. store "notes" uses
	 * entry "kapsel_es_notes"; getEncryptionKey and deleteStore must build the name the same way.
	 */
	private static final String DATAVAULT_KEY_PREFIX = "kapsel_es_";
	private static final String AES_INIT_STRING = "AES/CBC/PKCS5Padding";
	/**
	 * AES block size in bytes; the IV fills exactly the first IV_SIZE bytes of every byte-array
	 * ciphertext, and toPlaintextBytes splits its input at this offset.
	 */
	static final int IV_SIZE = 16;
	/**
	 * One shared generator supplies both the stored key bytes and the per-message IVs.
	 */
	private static SecureRandom s_oRand = new SecureRandom();
	/**
	 * Serializes the public crypto entry points and guards lazy creation of s_oMessageDigest; Java
	 * monitors are reentrant, so init() can lock it again while a caller already holds it.
	 */
	private static Object s_oLock = new Object();
	/**
	 * Created lazily by init() or getNewAESKey and shared by all callers, so its reset, update and
	 * digest sequence relies on the caller holding s_oLock.
	 */
	private static MessageDigest s_oMessageDigest = null;

	/**
	 * GenerateRandomByteArray generates a random byte array
	 * 
	 * @return a random byte array of size 32
	 */
	private static byte[] generateRandomByteArray() {
		// These 32 bytes are the stored key material; hashing them with SHA-256 gives a 256-bit
		// AES key.
		final int iByteArrayLength = 32;
		byte aRandomBytes[] = new byte[iByteArrayLength];
		s_oRand.nextBytes(aRandomBytes);
		return aRandomBytes;
	}
	
	/**
	 * Returns null for null input, otherwise the IV-prefixed ciphertext of the text's bytes in the
	 * platform default charset; toPlaintext decodes with the same charset, so round trips on one
	 * device match.
	 */
	public static byte[] encryptString(String sPlainText, String storeName)  throws DataEncryptionException {
		synchronized (s_oLock) {
			if (sPlainText == null)
				return null;

			// Fetching the key can fail with ERR_CODE_LOCKED when the secure store is unavailable,
			// before any cipher work starts.
			SecretKey oKey = getEncryptionKey(storeName);
			return encrypt(sPlainText.getBytes(Charset.defaultCharset()), oKey);
		}
	}

	/**
	 * Same as encryptString but with a fixed IV, so equal plaintexts under the same store key
	 * always give equal ciphertexts that can be compared byte for byte.
	 */
	public static byte[] encryptStringConstantInitialization(String sPlainText, String storeName)  throws DataEncryptionException {
		synchronized (s_oLock) {
			if (sPlainText == null)
				return null;

			SecretKey oKey = getEncryptionKey(storeName);
			return encryptConstantInitialization(sPlainText.getBytes(Charset.defaultCharset()), oKey);
		}
	}

	/**
	 * Byte-array form of encryptString: the input is encrypted as it is, with no charset
	 * conversion.
	 */
	public static byte[] encrypt(byte[] sPlainText, String storeName)  throws DataEncryptionException {
		synchronized (s_oLock) {
			if (sPlainText == null)
				return null;

			SecretKey oKey = getEncryptionKey(storeName);
			return encrypt(sPlainText, oKey);
		}
	}
	
	/**
	 * The Base64 string is decoded and used directly as the AES key, with no hashing, so it must
	 * decode to 16, 24 or 32 bytes (44 Base64 characters for 32 bytes); any other length fails in
	 * Cipher.init with ERR_CODE_BAD_ALGORITHM. Decoding happens outside the lock because it
	 * touches no shared state.
	 */
	public static String encryptFile(String fileName, String key)  throws DataEncryptionException {
		if (fileName == null)
			return null;
		
		byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
		SecretKey secretKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
		
		synchronized (s_oLock) {
			return encryptFile(fileName, secretKey);
		}
	}

	/**
	 * Encrypts a given plaintext with a constant initialization vector, using the supplied secretKey.
	 * 
	 * @param abPlainText the plain text
	 * @param oKey the SecretKey used for encryption
	 * @return the IV followed by the encrypted bytes
	 * @throws DataEncryptionException for exceptions when doing crypto
	 */
	private static byte[] encryptConstantInitialization(byte[] abPlainText, SecretKey oKey)  throws DataEncryptionException {
		// init() runs first, so a missing digest algorithm fails with
		// ERR_CODE_INITIALIZATION_FAILURE before any cipher is built.
		init();
		byte[] abEncrypted = abPlainText;

		// With a null key the plaintext array itself is returned, unencrypted.
		if (oKey != null) {
			try {
				// Use a constant, all-zero initialization vector
				byte[] abInitializationVector = new byte[IV_SIZE];
				Arrays.fill(abInitializationVector, (byte) 0);

				// initialize the AES cipher with the IV and the key
				IvParameterSpec oIV = new IvParameterSpec(abInitializationVector);
				Cipher oAESCipher = Cipher.getInstance(AES_INIT_STRING);
				oAESCipher.init(Cipher.ENCRYPT_MODE, oKey, oIV);
				// PKCS5 padding always adds 1 to 16 bytes, so a 5-byte input gives 16 encrypted
				// bytes and a 16-byte input gives 32.
				byte[] abEncryptedData = oAESCipher.doFinal(abPlainText);

				// Create a new byte array to store the IV and the encrypted
				// data
				abEncrypted = new byte[abEncryptedData.length + IV_SIZE];
				// The layout is IV, then ciphertext; 5 bytes of plaintext give 16 + 16 = 32 bytes.
				// The constant IV is still stored so the output matches encrypt(), and
				// toPlaintextBytes can read either.
				System.arraycopy(abInitializationVector, 0, abEncrypted, 0, IV_SIZE);
				System.arraycopy(abEncryptedData, 0, abEncrypted, IV_SIZE, abEncryptedData.length);
			} catch (InvalidKeyException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (IllegalBlockSizeException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (BadPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			}
		}

		return abEncrypted;
	}

	/**
	 * Encrypts a given plaintext, using the supplied secretKey.
	 * 
	 * @param abPlainText the plain text
	 * @param oKey the SecretKey used for encryption
	 * @return the IV followed by the encrypted bytes
	 * @throws DataEncryptionException for exceptions when doing crypto
	 */
	private static byte[] encrypt(byte[] abPlainText, SecretKey oKey)  throws DataEncryptionException {
		init();
		byte[] abEncrypted = abPlainText;

		if (oKey != null) {
			try {
				// Generate the initialization vector
				byte[] abInitializationVector = new byte[IV_SIZE];
				// A fresh random IV on every call makes two encryptions of the same plaintext
				// differ, unlike encryptConstantInitialization.
				s_oRand.nextBytes(abInitializationVector);

				// initialize the AES cipher with the IV and the key
				IvParameterSpec oIV = new IvParameterSpec(abInitializationVector);
				Cipher oAESCipher = Cipher.getInstance(AES_INIT_STRING);
				oAESCipher.init(Cipher.ENCRYPT_MODE, oKey, oIV);
				byte[] abEncryptedData = oAESCipher.doFinal(abPlainText);

				// Create a new byte array to store the IV and the encrypted
				// data
				abEncrypted = new byte[abEncryptedData.length + IV_SIZE];
				// Same IV-then-ciphertext layout; even an empty plaintext gives 16 + 16 = 32
				// bytes, because padding adds a full block.
				System.arraycopy(abInitializationVector, 0, abEncrypted, 0, IV_SIZE);
				System.arraycopy(abEncryptedData, 0, abEncrypted, IV_SIZE, abEncryptedData.length);

			} catch (InvalidKeyException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (IllegalBlockSizeException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (BadPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			}
		}

		return abEncrypted;
	}

	/**
	 * Reads the plaintext file and writes filePath + ".encr" beside it, returning that path, or
	 * returns filePath unchanged when oKey is null.
	 */
	private static String encryptFile(String filePath, SecretKey oKey)  throws DataEncryptionException {
		InputStream is = null;
		CipherOutputStream os = null;

		init();
	
		File decryptedFile;
		String decFilePath;
        try {
            // The incoming path is URL-decoded first, e.g. "my%20file.txt" becomes "my file.txt"
            // and the output is "my file.txt.encr"; decryptFile does not decode its path.
            decFilePath = URLDecoder.decode(filePath, "UTF-8");
            decryptedFile = new File(decFilePath);
            
        } catch (UnsupportedEncodingException e1) {
            throw new DataEncryptionException(e1.getMessage(), DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e1);
        }
        
        String encryptedFilePath = decFilePath + ".encr";
        
        
		if (oKey != null) {
			try {
				File encryptedFile = new File(encryptedFilePath);
				// An existing .encr file is overwritten, because FileOutputStream opens it
				// truncated.
				if (!encryptedFile.exists()) {
					encryptedFile.createNewFile();
				}

				// Generate the initialization vector
				byte[] abInitializationVector = new byte[IV_SIZE];
				s_oRand.nextBytes(abInitializationVector);

				// Encrypt the file
				IvParameterSpec oIV = new IvParameterSpec(abInitializationVector);
				Cipher oAESCipher = Cipher.getInstance(AES_INIT_STRING);
				oAESCipher.init(Cipher.ENCRYPT_MODE, oKey, oIV);			
				is = new FileInputStream(decryptedFile);
				// The IV is written through this cipher stream, so the file starts with the
				// encrypted IV block, not the raw IV; decryptFile depends on that layout. A
				// 100-byte source feeds 116 bytes to the cipher, which are padded to 128 on disk.
				os = new CipherOutputStream(new FileOutputStream(encryptedFile), oAESCipher);

				// write initialization vector to the file
				os.write(abInitializationVector, 0, IV_SIZE);

				// perform encryption
				int iByteRead = 0;
				byte[] abBuffer = new byte[1024];
				// Copies in 1024-byte chunks, so memory use does not grow with file size.
				while ((iByteRead = is.read(abBuffer)) != -1) {
					os.write(abBuffer, 0, iByteRead);
				}

			} catch (InvalidKeyException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// source gets ERR_CODE_FILE_NOT_FOUND and other I/O errors get ERR_CODE_IO.
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_FILE_NOT_FOUND, e);
			} catch (IOException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_IO, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						EncryptedStorage.clientLogger.logError("IOException closing files: " + e.getLocalizedMessage());
					}
				}

				if (os != null) {
					try {
						// Closing the cipher stream processes the final padded block, so the .encr
						// file is complete only after this close; a failure here is only logged
						// and the path is still returned.
						os.close();
					} catch (IOException e) {
						EncryptedStorage.clientLogger.logError("IOException closing files: " + e.getLocalizedMessage());
					}
				}
			}
		} else {
			// key was null. return the original filename
			return filePath;
		}
		
		return encryptedFilePath;
	}

	/**
	 * Converts a ciphertext to the original String
	 * 
	 * @param abCipherText the cipher text
	 * @return the plain text
	 * @throws DataEncryptionException for exceptions when doing crypto
	 */
	public static String toPlaintext(byte[] abCipherText, String storeName)  throws DataEncryptionException {
		// Returns null for null input; decoding uses the platform default charset to mirror
		// encryptString.
		synchronized (s_oLock) {
			if (abCipherText == null)
				return null;

			SecretKey oKey = getEncryptionKey(storeName);
			return new String(toPlaintextBytes(abCipherText, oKey), Charset.defaultCharset());
		}
	}
	
	public static String decryptFile(String fileName, String key)  throws DataEncryptionException {
		if (fileName == null)
			return null;
		
		// Key handling matches encryptFile, so the same Base64 string that produced a file must be
		// passed to decrypt it.
		byte[] decodedKey = Base64.decode(key, Base64.DEFAULT);
		SecretKey secretKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
		
		synchronized (s_oLock) {
			return decryptFile(fileName, secretKey);
		}
	}

	/**
	 * Converts the given cipher text to byte[] plain text.
	 * 
	 * @param abCipherText the cipher text
	 * @param oKey the SecretKey used for encryption
	 * @return the plain text.
	 * @throws DataEncryptionException for exceptions when doing crypto
	 */
	private static byte[] toPlaintextBytes(byte[] abCipherText, SecretKey oKey)  throws DataEncryptionException {
		// The input must begin with the 16-byte IV; e.g. a 32-byte input splits into a 16-byte IV
		// and 16 encrypted bytes.
		init();
		byte[] abPlainText = abCipherText;

		if (oKey != null) {
			try {
				// Recover the IV from the ciphertext
				byte[] abRecoveredIV = new byte[IV_SIZE];
				// An input shorter than IV_SIZE makes this length negative, which throws
				// NegativeArraySizeException rather than a DataEncryptionException.
				byte[] abRecoveredEncrypted = new byte[abCipherText.length - IV_SIZE];
				System.arraycopy(abCipherText, 0, abRecoveredIV, 0, IV_SIZE);
				System.arraycopy(abCipherText, IV_SIZE, abRecoveredEncrypted, 0, abRecoveredEncrypted.length);

				// initialize AES using the IV and the key and decrypt the
				// ciphertext
				IvParameterSpec oIV = new IvParameterSpec(abRecoveredIV);
				Cipher oAESCipher = Cipher.getInstance(AES_INIT_STRING);
				oAESCipher.init(Cipher.DECRYPT_MODE, oKey, oIV);
				abPlainText = oAESCipher.doFinal(abRecoveredEncrypted);

			} catch (InvalidKeyException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (IllegalBlockSizeException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (BadPaddingException e) {
				// A padding failure after decryption usually means a wrong key or altered data,
				// e.g. data written before deleteStore replaced the store key, so it is reported
				// as ERR_CODE_BAD_PASSWORD rather than as an algorithm error.
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_PASSWORD, e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			}
		}

		return abPlainText;
	}

	/**
	 * Writes the plaintext beside the encrypted file with the last extension removed, e.g.
	 * "docs/a.txt.encr" becomes "docs/a.txt", and returns that path, or returns filePath unchanged
	 * for a null key.
	 */
	private static String decryptFile(String filePath, SecretKey oKey)  throws  DataEncryptionException {
		CipherInputStream is = null;
		FileOutputStream os = null;
		InputStream fis = null;

		init();
			
		File encryptedFile = new File(filePath);
		
		int loc = filePath.lastIndexOf(".");
	    if (loc == -1) {
	    	loc = filePath.length();
	    }
	    String decryptedFilePath = filePath.substring(0, loc);
		
	    byte[] abRecoveredIV = new byte[IV_SIZE];	
		if (oKey != null) {
			try {
				File decryptedFile = new File(decryptedFilePath);
				if (!decryptedFile.exists()) {
					decryptedFile.createNewFile();
				}

				// Read the initialization vector from the beginning of the file
				fis = new FileInputStream(encryptedFile);
				// These first 16 bytes are the encrypted IV block written by encryptFile, not the
				// raw IV. Using them as the IV makes the first decrypted block equal to these same
				// bytes, and since CBC takes each later block from the ciphertext block before it,
				// everything after that decrypts correctly.
				fis.read(abRecoveredIV, 0, IV_SIZE);

				// Initialize the ciphers and streams
				IvParameterSpec oIV = new IvParameterSpec(abRecoveredIV);
				Cipher oAESCipher = Cipher.getInstance(AES_INIT_STRING);
				oAESCipher.init(Cipher.DECRYPT_MODE, oKey, oIV);
				is = new CipherInputStream(new FileInputStream(encryptedFile), oAESCipher);
				os = new FileOutputStream(decryptedFile);

				// Perform the decryption
				int iByteRead = 0;
				byte[] abBuffer = new byte[1024];

				// get rid of iv (read: skip may skip less than asked, e.g. nothing before the first block is decrypted)
				for (int i = 0; i < IV_SIZE; i++) is.read();

				// What remains after the 16 discarded bytes is the original content: a 128-byte
				// file decrypts to 116 bytes after unpadding, minus 16, giving 100.
				while ((iByteRead = is.read(abBuffer)) != -1) {
					os.write(abBuffer, 0, iByteRead);
				}

			} catch (InvalidKeyException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (InvalidAlgorithmParameterException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (NoSuchPaddingException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_BAD_ALGORITHM, e);
			} catch (FileNotFoundException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_FILE_NOT_FOUND, e);
			} catch (IOException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_IO, e);
			} finally {
				// Each stream is closed on its own, so one failed close does not leave the others
				// open; close failures are only logged.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						EncryptedStorage.clientLogger.logError("IOException closing files: " + e.getLocalizedMessage());
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						EncryptedStorage.clientLogger.logError("IOException closing files: " + e.getLocalizedMessage());
					}
				}
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						EncryptedStorage.clientLogger.logError("IOException closing files: " + e.getLocalizedMessage());
					}
				}
			}
		} else {
			// key was null. return the original filename
			return filePath;
		}
		
		return decryptedFilePath;
	}

	/**
	 * Initializes the MessageDigest in case it hasn't been initialized yet
	 * 
	 * @throws DataEncryptionException in case SHA256 is not supported
	 */
	private static void init() throws DataEncryptionException {
		// The null check runs under s_oLock, so concurrent first calls through init() create only
		// one digest.
		synchronized (s_oLock) {
			try {
				if (s_oMessageDigest == null) {
					s_oMessageDigest = MessageDigest.getInstance("SHA256");
				}
			} catch (NoSuchAlgorithmException e) {
				throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_INITIALIZATION_FAILURE, e);
			}
		}
	}

	/**
	 * Derives an AES key from the SHA256 digest of the given bytes.
	 * 
	 * @param aBytes which are used as basis for the key
	 * @return the key derived from the input bytes, or null if they are null
	 */
	private static SecretKeySpec getNewAESKey(byte[] aBytes) throws DataEncryptionException {
		SecretKeySpec result = null;
		if (aBytes == null) {
			result = null;
		} else {
			// Repeats init()'s lazy creation, so this method also works when init() has not run
			// yet.
			if (s_oMessageDigest == null) {
				try {
					s_oMessageDigest = MessageDigest.getInstance("SHA256");
				} catch (NoSuchAlgorithmException e) {
					EncryptedStorage.clientLogger.logError("NoSuchAlgorithmException while initializing MessageDigest: "
							+ e.getLocalizedMessage());
					throw new DataEncryptionException(e.getMessage(),  DataEncryptionException.ERR_CODE_INITIALIZATION_FAILURE, e);
				}
			}
			// reset clears any leftover state, so the digest covers only aBytes; the same 32 input
			// bytes always give the same 32-byte AES key.
			s_oMessageDigest.reset();
			s_oMessageDigest.update(aBytes);
			result = new SecretKeySpec(s_oMessageDigest.digest(), "AES");
		}
		return result;
	}

	/**
	 * Returns the store's AES key, generating and saving 32 random bytes on first use. It never
	 * returns null, because the bytes passed to getNewAESKey are always a non-null array.
	 */
	static SecretKey getEncryptionKey(String storeName) throws DataEncryptionException {
		try {
			// Use the DataVault directly to store the encryption key 
			// under a name key for the store
			MAFLogonCoreCDVPlugin logonInstance = MAFLogonCoreCDVPlugin.getInstance();
			// A missing plugin instance is reported with ERR_CODE_LOCKED, the same code as a
			// locked store.
			if (logonInstance == null){
				throw new DataEncryptionException("Datavault not accessable.",  DataEncryptionException.ERR_CODE_LOCKED);
			}
			byte[] secureStoreKey = logonInstance.getSecureStoreBytes(DATAVAULT_KEY_PREFIX + storeName);
			
			if (secureStoreKey == null) {
				// Generate a new key
				secureStoreKey = generateRandomByteArray();
				// The bytes are saved before use, so later calls for this store read them back and
				// derive the same key.
				logonInstance.setSecureStoreBytes(DATAVAULT_KEY_PREFIX + storeName, secureStoreKey);
			}

			// Copy the stored bytes and derive the AES key from the copy
			byte[] challengeTemp = new byte[secureStoreKey.length];
			System.arraycopy(secureStoreKey, 0, challengeTemp, 0, secureStoreKey.length);
			return getNewAESKey(challengeTemp);
		} catch (LogonCoreException e) {
			EncryptedStorage.clientLogger.logError("LogonCoreException while getting encryption key: " + e.getLocalizedMessage());
			// Both secure-store exception types map to ERR_CODE_LOCKED, logged first with the
			// underlying message.
			throw new DataEncryptionException("Datavault locked",  DataEncryptionException.ERR_CODE_LOCKED, e);
		} catch (DataVaultException e) {
			EncryptedStorage.clientLogger.logError("DataVaultException while getting encryption key: " + e.getLocalizedMessage());
			throw new DataEncryptionException("Datavault locked",  DataEncryptionException.ERR_CODE_LOCKED, e);
		}
	}
	
	/**
	 * Clears the store's key entry by writing null, so the next getEncryptionKey for this name
	 * generates fresh bytes and data encrypted under the old key no longer decrypts with the new
	 * one.
	 */
	static void deleteStore(String storeName) throws DataEncryptionException {
		try {
			// Use the DataVault directly to clean up the 
			// encryption key associated with the store

			MAFLogonCoreCDVPlugin logonInstance = MAFLogonCoreCDVPlugin.getInstance();
			if (logonInstance == null){
				throw new DataEncryptionException("Datavault not accessable.",  DataEncryptionException.ERR_CODE_LOCKED);
			}
			byte[] secureStoreKey = logonInstance.getSecureStoreBytes(DATAVAULT_KEY_PREFIX + storeName);
			
			// Writing only when an entry exists makes deleting an unknown store a no-op rather
			// than an error.
			if (secureStoreKey != null) {
				logonInstance.setSecureStoreBytes(DATAVAULT_KEY_PREFIX + storeName, null);
			}
		} catch (LogonCoreException e) {
			EncryptedStorage.clientLogger.logError("LogonCoreException while getting encryption key to delete the store: " + e.getLocalizedMessage());
			throw new DataEncryptionException("Datavault locked",  DataEncryptionException.ERR_CODE_LOCKED, e);
		} catch (DataVaultException e) {
			EncryptedStorage.clientLogger.logError("DataVaultException while getting encryption key to delete the store: " + e.getLocalizedMessage());
			throw new DataEncryptionException("Datavault locked",  DataEncryptionException.ERR_CODE_LOCKED, e);
		}
	}
	
	/**
	 * Exception thrown when a Store data encryption problem occurs
	 */
	public static class DataEncryptionException extends Exception {
		private static final long serialVersionUID = -2278098535406023035L;

		public static final int ERR_CODE_UNKNOWN = 1;
		public static final int ERR_CODE_BAD_PASSWORD = 2;
		public static final int ERR_CODE_INITIALIZATION_FAILURE = 3;
		public static final int ERR_CODE_BAD_ALGORITHM = 4;
		public static final int ERR_CODE_IO = 5;
		public static final int ERR_CODE_PASSWORD_NOT_SET = 6;
		public static final int ERR_CODE_LOCKED = 7;
		public static final int ERR_CODE_FILE_NOT_FOUND = 8;

		/**
		 * Defaults to ERR_CODE_UNKNOWN, which the message-only constructor keeps.
		 */
		private int m_iErrorCode = ERR_CODE_UNKNOWN;

		public DataEncryptionException(String sMsg) {
			super(sMsg);
		}

		/**
		 * Initializes the exception object
		 * 
		 * @param sMsg Human readable string.
		 * @param iErrCode Exception code
		 */
		public DataEncryptionException(String sMsg, int iErrCode) {
			super(sMsg);
			m_iErrorCode = iErrCode;
		}

		/**
		 * Creates a {@link DataEncryptionException} for the given message,
		 * error code and original {@link Exception}
		 * 
		 * @param message The detail message
		 * @param errorCode The error code
		 * @param originalException The original exception
		 */
		public DataEncryptionException(String message, int errorCode, Exception originalException) {
			super(message);
			this.m_iErrorCode = errorCode;
			// initCause attaches the underlying exception, so its type and stack trace stay
			// reachable through getCause.
			this.initCause(originalException);
		}

		/**
		 * Returns the error code, one of the ERR_CODE_ constants.
		 * 
		 * @return returns the error code.
		 */
		public int getErrorCode() {
			return m_iErrorCode;
		}
	}

}
