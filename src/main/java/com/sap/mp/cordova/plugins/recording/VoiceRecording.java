/*
 * Bridges JavaScript calls to one shared AudioRecorder. execute maps each action string to an
 * ActionEnum and runs it on the Cordova thread pool, where every action except key generation,
 * init and closeDialog needs a recorder created by initAudioRecorder. Init first checks storage
 * and microphone permissions. Missing ones are requested under a fresh sequence number, and the
 * request is parked in pendingPermissions until onRequestPermissionResult replays it. The init
 * callback stays open for later events until close or closeDialog sends a final result. A reset
 * message deletes the media directory, and pausing the app suspends and drops the recorder.
 */
package com.sap.mp.cordova.plugins.recording;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.supportability.ClientLogger;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice Recording client-side implementation.
 */
public class VoiceRecording extends SMPBasePlugin {

	/**
	 * Request codes stored in PermissionResultWrapper to choose what to resume after a grant and
	 * which "extra" to report on denial. They are not the codes passed to Cordova, which are
	 * sequence numbers.
	 */
	private final int STORAGE_REQ_CODE = 1;
	private final int MIC_REQ_CODE = 2;
	private final int INIT_REQ_CODE = 3;
	private final int RESET_REQ_CODE = 4;

	static final public String LOGGER_TAG = "SMP_VOICE_RECORDING";
	/**
	 * Set in initialize. Because it is static, it is shared by all instances and used by static
	 * helpers such as createErrorObject.
	 */
	static ClientLogger clientLogger = null;

	/** Handler to AudioRecorder  */
	private static AudioRecorder audioRecorder = null;

	/** Used for callbacks to pass events to the Javascript library */
	private static CallbackContext initCallbackContext = null;

	/** Secure random used for static key generation*/
	private static SecureRandom secureRandom = new SecureRandom();

	/**Message digest used for static key generation*/
	private static MessageDigest messageDigest = null;

	/**
	 * Application context taken in initialize, used to locate the files directory and to suspend
	 * the recorder.
	 */
	private Context context;
	/**
	 * Name of the local directory for media files.
	 */
	public static final String FILE_DIRECTORY = "VoiceRecordingPluginData";

	/**
	 * Cached media directory. It is non-null after a successful init, so later inits skip the
	 * exists and mkdir check; removeAllFiles clears it again.
	 */
	private File directory;

	private static final int ERROR_NO_ALGORITHM_AVAILABLE = 1;

	/**
	 * Gives each permission request a distinct code for Cordova, starting at 1 since
	 * incrementAndGet is used; the map below links that code back to the parked request.
	 */
	private AtomicInteger pendingPermissionSequence = new AtomicInteger();
	private ConcurrentHashMap<Integer, PermissionResultWrapper> pendingPermissions =
			new ConcurrentHashMap<Integer, PermissionResultWrapper>();

	/**
	 * Holds what is needed to resume an action after the user answers a permission prompt; the
	 * reset case fills only the request code, leaving args, ctx and callback null.
	 */
	private class PermissionResultWrapper {
		private int requestCode;
		private JSONArray args;
		private Context ctx;
		private CallbackContext callbackContext;

		public PermissionResultWrapper(int requestCode) {
			this.requestCode = requestCode;
		}

		public PermissionResultWrapper(int requestCode, JSONArray args, CallbackContext callbackContext) {
			this(requestCode);
			this.args = args;
			this.callbackContext = callbackContext;
		}

		public PermissionResultWrapper(int requestCode, JSONArray args, Context ctx,
									   CallbackContext callbackContext) {
			this(requestCode, args, callbackContext);
			this.ctx = ctx;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public JSONArray getArgs() {
			return args;
		}

		public Context getCtx() {
			return ctx;
		}

		public CallbackContext getCallbackContext() {
			return callbackContext;
		}
	}

	/**
	 * Enumeration used to easily dispatch action
	 */
	private enum ActionEnum {
		/**
		 * Each constant carries the exact action string sent from JavaScript, and recognizeAction
		 * matches on toString, so these strings must equal the JS side's names.
		 */
		GET_KEY("getEncryptionKeyAsString"), INIT_RECORDER("initAudioRecorder"), START_RECORD(
				"startRecord"), START_PLAY("startPlay"), PAUSE("pause"), SEEK_PLAY("seekPlay"), CLOSE(
				"close"), CLOSE_DIALOG("closeDialog"), GET_PLAY_POSITION("getPlayPosition"),
		GET_RECORD_DURATION("getRecordDuration"), GET_STATE("getState");

		private ActionEnum(String action) {
			this.action = action;
		}

		@Override
		public String toString() {
			return action;
		}

		private final String action;
	}

	/**
	 * Suspends any live recorder when the activity pauses and drops the reference, so later
	 * actions other than init, key and closeDialog answer "invalid" until init runs again.
	 */
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		if(audioRecorder != null) {
			audioRecorder.onSuspend(context);
			audioRecorder = null;
		}
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Only the reset message is handled, and every message returns null. Files are deleted at
		// once if both storage permissions are held, otherwise after the grant arrives through the
		// RESET_REQ_CODE branch.
		if (id.equals("smp-reset-data")) {
			// There may be files that need to be removed
			// If we have permissions, delete them now.
			// Otherwise, request permissions from the user,
			// and then delete.
			ArrayList<String> needPermissions = new ArrayList<String>();
			if (!cordova.hasPermission(READ_EXTERNAL_STORAGE)) {
				needPermissions.add(READ_EXTERNAL_STORAGE);
			}
			if (!cordova.hasPermission(WRITE_EXTERNAL_STORAGE)) {
				needPermissions.add(WRITE_EXTERNAL_STORAGE);
			}

			if (needPermissions.size() == 0) {
				// We already have permissions, so delete all files
				removeAllFiles();
			}
			else {
				// Request the missing permissions
				int sequence = pendingPermissionSequence.incrementAndGet();

				// Copies the list into the array form requestPermissions expects; for example with
				// only write missing the array holds just WRITE_EXTERNAL_STORAGE.
				String [] needPermissionsArray = new String[needPermissions.size()];
				for (int i = 0; i < needPermissions.size(); ++i) {
					needPermissionsArray[i] = needPermissions.get(i);
				}

				// Parked before the request is sent so the result callback can find it by sequence
				// number.
				pendingPermissions.put(sequence, new PermissionResultWrapper(RESET_REQ_CODE));
				cordova.requestPermissions(this, sequence, needPermissionsArray);
			}
		}
		return null;
	}

	/**
	 * Deletes the media directory under the app files directory with everything in it, then clears
	 * the cached directory so the next init recreates it.
	 */
	private void removeAllFiles() {
		String path = context.getFilesDir().getAbsolutePath() + "/" + FILE_DIRECTORY;
		directory = new File(path);

		if (directory.exists()) {
			removeAllFilesRecursion(directory);
		}
		directory = null;
	}

	/**
	 * Depth-first: children are deleted before their parent, since File.delete removes a directory
	 * only once it is empty. Delete results are not checked.
	 */
	private void removeAllFilesRecursion(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				removeAllFilesRecursion(child);
			}
		}
		fileOrDirectory.delete();
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// The logger must be set before any action runs, because every error path logs through it.
		clientLogger = super.getLogger(LOGGER_TAG);
		context = this.cordova.getActivity().getApplicationContext();
	}

	/**
	 * Function to receive the callback from requestPermissions,
	 * and retrieve the matching request's callback context and arguments.
	 *
	 * If the permission was denied, signal a JS error and return.
	 * Otherwise, call the appropriate method depending on the
	 * request code.
	 */
	@Override
	public void onRequestPermissionResult(int requestCode,
										  String[] permissions, int[] grantResults) throws JSONException {
		// requestCode here is the sequence number given to requestPermissions, not a request code.
		// remove makes each parked request handled at most once, and an unknown sequence is
		// ignored.
		PermissionResultWrapper pendingPermissionResult =
				pendingPermissions.remove(requestCode);

		if (pendingPermissionResult != null) {
			int cbSequence = pendingPermissionResult.getRequestCode();
			// A single denial aborts the whole request; for example grantResults of GRANTED then
			// DENIED reports the denial and resumes nothing.
			for (int result : grantResults) {
				if (result == PackageManager.PERMISSION_DENIED) {
					// For RESET_REQ_CODE the wrapper has no callback context, so a denial there
					// has no JS caller to answer.
					if (pendingPermissionResult.getCallbackContext() != null) {
						signalPermissionDenied(cbSequence,
								pendingPermissionResult.getCallbackContext());
					}
					return;
				}
			}
			// Resumes the parked action by calling it again, which re-checks permissions; with all
			// three now granted, init goes straight on to creating the recorder.
			switch (cbSequence) {
				case (STORAGE_REQ_CODE):
				case (INIT_REQ_CODE):
					jsInitRecorder(pendingPermissionResult.getArgs(),
							pendingPermissionResult.getCtx(),
							pendingPermissionResult.getCallbackContext());
					break;
				case (MIC_REQ_CODE):
					jsStartRecord(pendingPermissionResult.getCallbackContext());
					break;
				case (RESET_REQ_CODE):
					removeAllFiles();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Create and send a JS error to let the user
	 * know why the method they expected to succeed failed.
	 */
	private void signalPermissionDenied(int requestCode,
										CallbackContext callbackContext) {
		// Builds an error object with code "permission_denied" and an extra naming the permission
		// group, for example "storage_and_microphone" for INIT_REQ_CODE. Unknown codes get
		// "unrecognized".
		JSONObject args = new JSONObject();
		try {
			args.put("code", "permission_denied");
			switch (requestCode) {
				case (STORAGE_REQ_CODE):
					args.put("extra", "storage");
					break;
				case (MIC_REQ_CODE):
					args.put("extra", "microphone");
					break;
				case (INIT_REQ_CODE):
					args.put("extra", "storage_and_microphone");
					break;
				default:
					args.put("extra", "unrecognized");
					break;
			}
		}
		catch (JSONException jex) {
			// Give up and just send the code.
			callbackContext.error("permission_denied");
			return;
		}
		callbackContext.error(args);
	}

	/**
	 * Needs read storage, write storage and record audio. Missing ones are requested, and after
	 * the grant this method is replayed with the same args, context and callback.
	 */
	private void jsInitRecorder(JSONArray args, Context ctx, CallbackContext callbackContext) {
		ArrayList<String> needPermissions = new ArrayList<String>();
		if (!cordova.hasPermission(READ_EXTERNAL_STORAGE)) {
			needPermissions.add(READ_EXTERNAL_STORAGE);
		}
		if (!cordova.hasPermission(WRITE_EXTERNAL_STORAGE)) {
			needPermissions.add(WRITE_EXTERNAL_STORAGE);
		}
		if (!cordova.hasPermission(RECORD_AUDIO)) {
			needPermissions.add(RECORD_AUDIO);
		}

		if (needPermissions.size() == 0) {
			// Call init
			try {
				// Creates the media directory once; mkdir makes only the last path level. On
				// failure it answers "file_system" and leaves directory null so the next call
				// tries again.
				if (directory == null) {
					String path = context.getFilesDir().getAbsolutePath() + "/" + FILE_DIRECTORY;
					directory = new File(path);

					boolean dir_exists = true;
					if(!directory.exists())
					{
						dir_exists = directory.mkdir();
					}

					if(!dir_exists) {
						directory = null;
						callbackContext.error("file_system");
						return;
					}
				}

				// Replaces any earlier recorder; the new one becomes the shared target of every
				// later action.
				audioRecorder = new AudioRecorder(clientLogger, args, ctx);

				// Kept so asynchronous events later in the session can be pushed to the JS code
				// that called init.
				initCallbackContext = callbackContext;
				JSONObject result = new JSONObject();
				try {
					result.put("event", "initOK");
					result.put("newState", audioRecorder.getState());
					result.put("filePath", audioRecorder.getFilePath());
					result.put("duration", audioRecorder.getRecordDuration());
				} catch (JSONException e) {
					clientLogger.logError("initOK json error", e);
				}
				PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
				// Keeping the callback open lets the same JS callback receive maxLengthExceeded,
				// playStopped, closed and interrupted events later.
				pluginResult.setKeepCallback(true);

				callbackContext.sendPluginResult(pluginResult);
			} catch (JSONException e) {
				clientLogger.logError("init failed", e);
				callbackContext.error("init failed");
			} catch (IllegalArgumentException e) {
				clientLogger.logError("init failed", e);
				callbackContext.error("init failed");
			} catch (IllegalStateException e) {
				clientLogger.logError("init failed", e);
				callbackContext.error("init failed");
			} catch (SecurityException e) {
				clientLogger.logError("init failed", e);
				callbackContext.error("init failed");
			} catch (IOException e) {
				clientLogger.logError("init failed", e);
				callbackContext.error("init failed");
			}
		} else {
			// The parked wrapper uses INIT_REQ_CODE, so a denial reports "storage_and_microphone"
			// even when only one permission was missing.
			int sequence = pendingPermissionSequence.incrementAndGet();

			String [] needPermissionsArray = new String[needPermissions.size()];
			for (int i = 0; i < needPermissions.size(); ++i) {
				needPermissionsArray[i] = needPermissions.get(i);
			}

			pendingPermissions.put(sequence, new PermissionResultWrapper(INIT_REQ_CODE, args,
					ctx, callbackContext));
			cordova.requestPermissions(this, sequence, needPermissionsArray);
		}
	}

	/**
	 * Starts recording and answers with the new state and duration. The listener later sends a
	 * maxLengthExceeded event through the init callback, not this one.
	 */
	private void jsStartRecord(CallbackContext callbackContext) {
		try {
			String newState = audioRecorder
					.startRecord(new AudioRecorder.MaxLengthExceededListener() {

						@Override
						public void maxLengthExceeded(final String status) {
							final JSONObject result = new JSONObject();
							try {
								result.put("event", "maxLengthExceeded");
								result.put("duration", audioRecorder.getRecordDuration());
								result.put("newState", audioRecorder.getState());
							} catch (JSONException e) {
								clientLogger.logError("maxLengthExceeded json error", e);
							}
							PluginResult pluginResult = new PluginResult(
									PluginResult.Status.OK, result);
							pluginResult.setKeepCallback(true);
							initCallbackContext.sendPluginResult(pluginResult);
						}
					});
			JSONObject result = new JSONObject();
			try {
				result.put("state", newState);
				result.put("duration", audioRecorder.getRecordDuration());
			} catch (JSONException e) {
				clientLogger.logError("initOK json error", e);
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);

			callbackContext.sendPluginResult(pluginResult);
		} catch (IOException e) {
			clientLogger.logError("startRecord() failed", e);
			callbackContext.error("startRecord() failed");
		} catch (IllegalStateException e) {
			// A "muted" message, compared case-insensitively, is passed to JS as the error text so
			// the caller can tell it apart from a generic failure.
			if (e.getMessage().equalsIgnoreCase("muted")) {
				clientLogger.logError("microphone muted", e);
				callbackContext.error(e.getMessage());
			} else {
				clientLogger.logError("startRecord() failed", e);
				callbackContext.error("startRecord() failed");
			}
		}
	}

	@Override
	public boolean execute(String actionString, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// Unknown actions return false, which Cordova reports to JS as an invalid action; known
		// ones return true at once and answer later from the thread pool.
		final ActionEnum action = recognizeAction(actionString);

		if (action == null) {
			// unknown action, failure will be signaled
			return false;
		}

		// Captured as a final local so the Runnable can use it.
		final Context ctx = this.context;

		// Every action runs on Cordova's thread pool, so the JS caller always gets its answer
		// asynchronously.
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// Only key generation, init and closeDialog may run with no recorder; for example
				// startPlay after onPause dropped the recorder answers "invalid".
				if (audioRecorder == null && action != ActionEnum.GET_KEY
						&& action != ActionEnum.INIT_RECORDER && action != ActionEnum.CLOSE_DIALOG) {
					callbackContext.error("invalid");
					return;
				}
				switch (action) {
				case GET_KEY:
					getEncryptionKeyAsString(args, callbackContext);
					break;
				case INIT_RECORDER: {
					jsInitRecorder(args, ctx, callbackContext);
					break;
				}
				case GET_STATE:
					String state = audioRecorder.getState();
					callbackContext.success(state);
					break;
				case GET_PLAY_POSITION:
					try {
						long position = audioRecorder.getPlayPosition();
						// The long is narrowed to int before being sent, because this success
						// overload takes an int.
						callbackContext.success((int) position);
					} catch (IllegalStateException e) {
						clientLogger.logError("getPlayPosition failed", e);
						callbackContext.error("getPlayPosition failed");
					}
					break;
				case GET_RECORD_DURATION:
					try {
						long duration = audioRecorder.getRecordDuration();
						callbackContext.success((int) duration);
					} catch (IllegalStateException e) {
						clientLogger.logError("getRecordDuration failed", e);
						callbackContext.error("getRecordDuration failed");
					}
					break;
				case START_RECORD: {
					jsStartRecord(callbackContext);
					break;
				}
				case START_PLAY:
					try {
						String newState = audioRecorder
								.startPlay(new AudioRecorder.PlayCompletionListener() {
									// Runs when playback finishes and sends a playStopped event
									// with the current duration and state through the init
									// callback, not the startPlay callback.
									@Override
									public void finished(String newState) {

										JSONObject result = new JSONObject();
										try {
											result.put("event", "playStopped");
											result.put("duration", audioRecorder.getRecordDuration());
											result.put("newState", audioRecorder.getState());
										} catch (JSONException e) {
											clientLogger.logError("playStopped json error", e);
										}
										PluginResult pluginResult = new PluginResult(
												PluginResult.Status.OK, result);
										pluginResult.setKeepCallback(true);
										initCallbackContext.sendPluginResult(pluginResult);
									}
								});
						JSONObject result = new JSONObject();
						try {
							result.put("state", newState);
							result.put("duration", audioRecorder.getRecordDuration());
						} catch (JSONException e) {
							clientLogger.logError("initOK json error", e);
						}
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);

						callbackContext.sendPluginResult(pluginResult);
					} catch (IllegalStateException e) {
						clientLogger.logError("startPlay Failed", e);
						callbackContext.error("startPlay Failed");
					} catch (SecurityException e) {
						clientLogger.logError("startPlay Failed", e);
						callbackContext.error("startPlay Failed");
					} catch (IOException e) {
						clientLogger.logError("startPlay Failed", e);
						callbackContext.error("startPlay Failed");
					} catch (IllegalArgumentException e) {
						clientLogger.logError("startPlay Failed", e);
						callbackContext.error("startPlay Failed");
					}
					break;
				case PAUSE:
					try {
						String newState = audioRecorder.pause();
						JSONObject result = new JSONObject();
						try {
							result.put("state", newState);
							// For pause, "duration" carries the pause time rather than the record
							// duration used by the other actions.
							result.put("duration", audioRecorder.getPauseTime());
						} catch (JSONException e) {
							clientLogger.logError("initOK json error", e);
						}
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
						callbackContext.sendPluginResult(pluginResult);
					} catch (IllegalStateException e) {
						clientLogger.logError("invalid", e);
						callbackContext.error("invalid");
					} catch (IOException e) {
						clientLogger.logError("pause failed", e);
						callbackContext.error("pause failed");
					}
					break;
				case SEEK_PLAY:
					try {
						// The recorder reads the seek target from args; a malformed argument
						// surfaces as JSONException and answers "seek failed".
						String newState = audioRecorder.seekPlay(args);
						JSONObject result = new JSONObject();
						try {
							result.put("state", newState);
							result.put("duration", audioRecorder.getRecordDuration());
						} catch (JSONException e) {
							clientLogger.logError("initOK json error", e);
						}
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
						callbackContext.sendPluginResult(pluginResult);
					} catch (IllegalStateException e) {
						clientLogger.logError("invalid", e);
						callbackContext.error("invalid");
					} catch (JSONException e) {
						clientLogger.logError("seek failed", e);
						callbackContext.error("seek failed");
					}
					break;
				case CLOSE:
					try {
						// Close answers twice: the close caller gets newState, changed and
						// duration, then the init callback gets a final "closed" event. Both
						// callbacks are released, and the recorder is discarded afterwards.
						String newState = audioRecorder.close();
						JSONObject resultClose = new JSONObject();
						try {
							resultClose.put("newState", newState);
							resultClose.put("changed", audioRecorder.isChanged());
							resultClose.put("duration", audioRecorder.getRecordDuration());
						}  catch (JSONException e) {
							clientLogger.logError("close json error", e);
						}
						PluginResult pluginResultClose = new PluginResult(PluginResult.Status.OK, resultClose);
						pluginResultClose.setKeepCallback(false);
						callbackContext.sendPluginResult(pluginResultClose);

						JSONObject result = new JSONObject();
						try {
							result.put("event", "closed");
							result.put("newState", audioRecorder.getState());
						} catch (JSONException e) {
							clientLogger.logError("close json error", e);
						}
						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
						pluginResult.setKeepCallback(false);
						initCallbackContext.sendPluginResult(pluginResult);
						audioRecorder = null;
					} catch (IllegalStateException e) {
						clientLogger.logError("invalid", e);
						callbackContext.error("invalid");
					} catch (IOException e) {
						clientLogger.logError("invalid", e);
						callbackContext.error("invalid");
					}
					break;
				case CLOSE_DIALOG:
					// Unlike close, closeDialog always answers success. If a recorder exists, it
					// is suspended and the init callback receives a final ERROR result with code
					// "interrupted", plus the changed flag and duration.
					if (audioRecorder != null) {
						audioRecorder.onSuspend(context);

						JSONObject args = new JSONObject();
						JSONObject recording = new JSONObject();
						try {
							recording.put("newState", "interrupted");
							recording.put("changed", audioRecorder.isChanged());
							recording.put(
									"duration",
									audioRecorder
											.getRecordDuration());
							args.put("code", "interrupted");
							args.put("extra", recording);
						} catch (JSONException e) {
							clientLogger.logError("close json error", e);
						}
						PluginResult result = new PluginResult(PluginResult.Status.ERROR,
								args);
						result.setKeepCallback(false);
						initCallbackContext.sendPluginResult(result);
						audioRecorder = null;
					}
					callbackContext.success();
					break;
				}
			}

		});

		return true;
	}

	/**
	 * Linear scan over the constants; returns null when nothing matches, including for a null
	 * actionString.
	 */
	private ActionEnum recognizeAction(String actionString) {
		for (ActionEnum action : ActionEnum.values()) {
			if (action.toString().equals(actionString)) {
				return action;
			}
		}
		return null;
	}

	/**
	 * Each call yields a fresh random AES key: 32 random bytes hashed with SHA-256 give a 32-byte
	 * key, which Base64 turns into 44 characters.
	 */
	private void getEncryptionKeyAsString(final JSONArray args, final CallbackContext callbackContext) {
		final byte[] staticKeyBArr = generateRandomByteArray();
		SecretKeySpec secretStaticKey = getNewAESKey(staticKeyBArr, callbackContext);
		String keyAsString = Base64.encodeToString(secretStaticKey.getEncoded(), Base64.DEFAULT);

		callbackContext.success(keyAsString);
	}

	/**
	 * The digest is created lazily and cached in a static field, then reset before each use so
	 * earlier input does not carry over. A null byte array yields null.
	 */
	private static SecretKeySpec getNewAESKey(final byte[] bArr, final CallbackContext callbackContext) {
		SecretKeySpec secretKeySpec = null;
		if (bArr != null) {
			if (messageDigest == null) {
				try {
					messageDigest = MessageDigest.getInstance("SHA256");
				} catch (final NoSuchAlgorithmException e) {
					callbackContext.error(createErrorObject(ERROR_NO_ALGORITHM_AVAILABLE, e.toString()));
				}
			}
			messageDigest.reset();
			messageDigest.update(bArr);
			secretKeySpec = new SecretKeySpec(messageDigest.digest(), "AES");
		}
		return secretKeySpec;
	}

	/**
	 * Fills 32 bytes from the shared SecureRandom.
	 */
	private static byte[] generateRandomByteArray() {
		final byte[] key = new byte[32];
		secureRandom.nextBytes(key);
		return key;
	}

	/**
	 * Builds an object with code and message; if either put fails, it logs and returns null
	 * instead.
	 */
	private static JSONObject createErrorObject(int code, String message) {
		JSONObject error = new JSONObject();
		try {
			error.put("code", code);
			error.put("message", message);
		} catch (JSONException e) {
			clientLogger.logError(e.getMessage());
			error = null;
		}
		return error;
	}
}
