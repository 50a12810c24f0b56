/*
 * Exposes an encrypted key-value store and file encryption to JavaScript as a Cordova plugin.
 * execute checks the action name on the calling thread, then hands the matching handler to
 * Cordova's thread pool. Each handler reads its arguments from the JSONArray, does its storage or
 * file work inside synchronized(this), and answers through the CallbackContext. Storage work goes
 * through StorageDb helpers and file work through EncryptionHelper. Helper exceptions become the
 * numeric ERROR_ codes the script side receives. The static clientLogger is assigned in initialize
 * and is used by every handler, the static file methods and the StorageDb classes.
 */
package com.sap.mp.cordova.plugins.storage;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class EncryptedStorage extends SMPBasePlugin {
	public static final String LOGGER_TAG = "SMP_ENCRYPTED_STORAGE";
	/**
	 * Shared across the package: StorageDb and SecureStorageDatabase log through it, so it stays
	 * null until initialize has run on an instance.
	 */
	static ClientLogger clientLogger = null;
	/**
	 * Constructor.
	 */
	public EncryptedStorage() {		
		// Runs PRNGFixes.apply at construction, so it has happened before any action can reach the
		// thread pool.
		initializeEncryptedStorage();
	}
	
	/**
	 * Sets the context of the Command. This can then be used to do things like
	 * get file paths associated with the Activity.
	 * 
	 * @param cordova
	 *            The context of the main Activity.
	 * @param webView
	 *            The CordovaWebView Cordova is running in.
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Every handler's catch block and StorageDb's logDebug and logError dereference this
		// static logger, so actions depend on this assignment having run.
		clientLogger = super.getLogger(LOGGER_TAG);
	}
	
	
	/**
	 * Action names sent from JavaScript. A new action must be added both to actionRecognized and
	 * to the dispatch in execute. Otherwise it is either rejected or accepted and then never
	 * handled.
	 */
	private final static String ACTION_LENGTH = "length";
	private final static String ACTION_KEY = "key";
	private final static String ACTION_GET_ITEM = "getItem";
	private final static String ACTION_SET_ITEM = "setItem";
	private final static String ACTION_REMOVE_ITEM = "removeItem";
	private final static String ACTION_CLEAR = "clear";
	
	
	private final static String ACTION_ENCRYPT_FILE = "encryptFile";
	private final static String ACTION_DECRYPT_FILE = "decryptFile";
	

	private final static String ACTION_DELETE_STORE = "deleteStore";
	
	/**
	 * Executes the request.
	 * 
	 * This method is called from the WebView thread. To do a non-trivial amount
	 * of work, use: cordova.getThreadPool().execute(runnable);
	 * 
	 * To run on the UI thread, use:
	 * cordova.getActivity().runOnUiThread(runnable);
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            The exec() arguments.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return Whether the action was valid.
	 */
	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// Unknown actions return false at once so Cordova reports an invalid action; nothing is
		// scheduled for them.
		if (!actionRecognized(action)) {
			return false;
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final String action2 = action;
		
		CordovaInterface cd = cordova;
		// The work runs off the WebView thread and its result arrives later through
		// callbackContext, so the true returned below only means the action was accepted.
		cd.getThreadPool().execute(new Runnable() {
			public void run() {
				if (action2.equals(ACTION_LENGTH)) {
					length(args, callbackContext);
				} else if (action2.equals(ACTION_KEY)) {
					key(args, callbackContext);
				} else if (action2.equals(ACTION_GET_ITEM)) {
					getItem(args, callbackContext);
				} else if (action2.equals(ACTION_SET_ITEM)) {
					setItem(args, callbackContext);
				} else if (action2.equals(ACTION_REMOVE_ITEM)) {
					removeItem(args, callbackContext);
				} else if (action2.equals(ACTION_CLEAR)) {
					clear(args, callbackContext);
				} else if (action2.equals(ACTION_DELETE_STORE)) {
					deleteStore(args, callbackContext);
				} else if (action2.equals(ACTION_ENCRYPT_FILE)) {
					encryptFile(args, callbackContext);
				} else if (action2.equals(ACTION_DECRYPT_FILE)) {
					decryptFile(args, callbackContext);
				}
			}
		});
		return true;
	}

	private void initializeEncryptedStorage() {
		PRNGFixes.apply();
	}

	private boolean actionRecognized(final String action) {
		return   action.equals(ACTION_LENGTH)
				|| action.equals(ACTION_KEY)
				|| action.equals(ACTION_GET_ITEM)
				|| action.equals(ACTION_SET_ITEM)
				|| action.equals(ACTION_REMOVE_ITEM)
				|| action.equals(ACTION_CLEAR)
				|| action.equals(ACTION_DELETE_STORE)
				|| action.equals(ACTION_ENCRYPT_FILE)
				|| action.equals(ACTION_DECRYPT_FILE);
	}

	/**
	 * Values passed to callbackContext.error as the failure seen by JavaScript. They use this
	 * plugin's own numbering, separate from the EncryptionHelper exception codes that the handlers
	 * map onto them; for example, helper code 7 becomes 4.
	 */
	static final int
	ERROR_UNKNOWN = 0,
	ERROR_JSON = 1,
	ERROR_BAD_PASSWORD = 2,
	ERROR_GREATER_THAN_MAXIMUM_SIZE = 3,
	ERROR_DATAVAULT_LOCKED = 4,
	ERROR_DATAVAULT_NOT_ACCESSIBLE = 6,
	// to distinguish error when getting a file on encryption
	ERROR_FILE_DOES_NOT_EXISTS = 7,
	ERROR_WRITE_TO_FILE_FAILED = 8;
	
	/**
	 * Answers with the number of items in the store named by args[0]; a missing or non-string
	 * argument gives ERROR_JSON.
	 */
	private void length(final JSONArray args, final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			        
			// The lock is the plugin instance, so only one storage or file operation from this
			// instance runs at a time even when several pool threads are busy.
			synchronized (this) {
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				int result = s.length(sStore);
				
				callbackContext.success(result);
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			// 7: data vault locked
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
		
	}
	
	
	/**
	 * Answers with the key at zero-based position args[1] of store args[0]; the helper returns
	 * null when no item sits at that position.
	 */
	private void key(final JSONArray args, final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			// get key index
			final int sKeyIndex = args.getInt(1);
			
			synchronized (this) {
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				String result = s.key(sStore, sKeyIndex);
				
				callbackContext.success(result);
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext );
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
		
	}
	
	/**
	 * Answers with the decrypted value of key args[1] in store args[0]; the helper returns null
	 * when the key is not stored.
	 */
	private void getItem(final JSONArray args, final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			final String sKey = args.getString(1); 
			
			synchronized (this) {
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				String result = s.getItem(sStore, sKey);
				
				callbackContext.success(result);
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext );
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
		
	}

	private void setItem(final JSONArray args,
			final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			final String sKey = args.getString(1);
			final String sValue;
			// A JSON null, or a missing third element (isNull reports that too), becomes a null
			// value, which makes the helper delete the key and store nothing.
			if (args.isNull(2)) {
				sValue = null;
			} else {
				sValue = args.getString(2);
			}
			synchronized (this) {
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				int result = s.setItem(sStore, sKey, sValue); 
				// Helper result codes map onto plugin codes: ERR_MAX_SIZE_REACHED becomes 3, and
				// any other non-success result becomes ERROR_UNKNOWN.
				if (result == StorageDb.ERR_SUCCESS) {
					callbackContext.success();
				} else if (result == StorageDb.ERR_MAX_SIZE_REACHED) {
					callbackContext.error(ERROR_GREATER_THAN_MAXIMUM_SIZE);
				} else {
					callbackContext.error(ERROR_UNKNOWN);
				}
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
	}
	

	/**
	 * Removing a key that is not stored still answers success, since the helper only issues a
	 * delete.
	 */
	private void removeItem(final JSONArray args, final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			final String sKey = args.getString(1);
			synchronized (this) {
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				s.removeItem(sStore, sKey);
				
				callbackContext.success();
			}
		} 
		catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
	}
	
	/**
	 * Clears the store named by args[0] through the same helper call that deleteStore uses, so
	 * both actions have the same storage effect.
	 */
	private void clear(final JSONArray args,
			final CallbackContext callbackContext) {
		try {
			final String sStore = args.getString(0);
			
			synchronized (this)
			{
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				s.deleteStore(sStore);	
				
				callbackContext.success();
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
		
	}
	
	private void deleteStore(final JSONArray args,
			final CallbackContext callbackContext) {
		try {
			// Only the store name is read; any further arguments are ignored.
			final String sStore = args.getString(0);			
			synchronized (this)
			{
				StorageDb.StorageHelper s = StorageDb.getStorage(cordova.getActivity());
				s.deleteStore(sStore);
																
				callbackContext.success();
			}
		} catch (JSONException e) {			
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}	
		
		callbackContext.success();
	}
	
	private void error (int errorCode, CallbackContext callbackContext)
	{
		callbackContext.error(errorCode);
	}
	
	/**
	 * Only the "smp-reset-data" message is acted on: it deletes every row of every store through
	 * resetData. Failures are only logged, since no callback exists to report them. Every message
	 * gets null back.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		
		if (id.equals("smp-reset-data")) {
			clientLogger.logDebug("reset data message received.");
        	StorageDb.StorageHelper storageHelper = StorageDb.getStorage(cordova.getActivity());
        	
        	try {
        		storageHelper.resetData();
        	} catch (EncryptionHelper.DataEncryptionException ex) {
        		clientLogger.logError("Exception resetting data: " + ex.toString());
        	}
        	
		}
		
		return null;
	}
	// Encrypt and decrypt a file
	
	private void encryptFile(final JSONArray args,
			final CallbackContext callbackContext) {
		// Encrypts the file at path args[0] with args[1] through EncryptionHelper and answers with
		// the string the helper returns. Helper codes map onto plugin codes as 7 to 4, 8 to 7 and
		// 5 to 8.
		try {
			final String sPath = args.getString(0);
			final String sKey = args.getString(1);		    
		     			
			synchronized (this)
			{				
				final String result = EncryptionHelper.encryptFile(sPath, sKey);						
				callbackContext.success(result);
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			// helper codes: 7 data vault locked, 8 file does not exist, 5 write to file failed
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else if(e.getErrorCode() == 8) {
				error(ERROR_FILE_DOES_NOT_EXISTS, callbackContext);
			} else if(e.getErrorCode() == 5) {
				error(ERROR_WRITE_TO_FILE_FAILED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}
		
	}

	/**
	 * The same file encryption for callers that have no CallbackContext. Any helper exception is
	 * logged and null is returned, so callers must test for null. clientLogger must already have
	 * been set by initialize.
	 */
	public static String encryptFileNative (final String sPath, final String sKey) {

		  String result = null;
		  try {	
		   result = EncryptionHelper.encryptFile(sPath, sKey);
				  
		  } catch (EncryptionHelper.DataEncryptionException e) {
			  clientLogger.logError(e.toString());
		  }
				return result;
	}

	
	/**
	 * Mirror of encryptFile that calls EncryptionHelper.decryptFile, with the same argument order
	 * and the same error-code mapping.
	 */
	private void decryptFile(final JSONArray args,
			final CallbackContext callbackContext) {
		try {
			final String sPath = args.getString(0);
			final String sKey = args.getString(1);		    
		     			
			synchronized (this)
			{				
				final String result = EncryptionHelper.decryptFile(sPath, sKey);						
				callbackContext.success(result);
			}
		} catch (JSONException e) {
			clientLogger.logError(e.toString());
			error(ERROR_JSON, callbackContext);
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
			if (e.getErrorCode() == 7) {
				error(ERROR_DATAVAULT_LOCKED, callbackContext);
			} else if(e.getErrorCode() == 8) {
				error(ERROR_FILE_DOES_NOT_EXISTS, callbackContext);
			} else if(e.getErrorCode() == 5) {
				error(ERROR_WRITE_TO_FILE_FAILED, callbackContext);
			} else {
				error(ERROR_UNKNOWN, callbackContext);
			}
		}		
	}
	

	/**
	 * Like encryptFileNative: null on any helper failure, with the exception logged.
	 */
	public static String decryptFileNative (final String sPath, final String sKey) {

		String result = null;
		
		try {	
			result = EncryptionHelper.decryptFile(sPath, sKey);
		  
		} catch (EncryptionHelper.DataEncryptionException e) {
			clientLogger.logError(e.toString());
		}
		
		return result;
		  
	}
}
