/*
 * Bridges Cordova action calls from JavaScript to the usage SDK singleton. Nearly every action
 * body runs as a Runnable posted to one dedicated looper thread, so SDK calls run off the caller's
 * thread and strictly in posting order. initialize fetches the logger and the Usage instance, and
 * onStart and onStop reopen or close the user session once the SDK is initialized. execute
 * dispatches on the action name: init, isInitialized, checkExistence, destroy and getRandomBytes
 * skip the _usage null check, and the remaining actions run after it. Timers from makeTimer stay
 * in a map, keyed by their id string, until stopTimer removes them.
 */
package com.sap.mp.cordova.plugins.usage;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.sap.mp.cordova.plugins.authProxy.AuthProxyManagerConfigurator;
import com.sap.mp.cordova.plugins.authProxy.RequestWorker;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.usage.Timer;
import com.sap.smp.client.usage.Usage;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UsagePlugin class is a wrapper for the SAP Mobile Platform SDK for Android {@link com.sap.smp.client.usage.Usage}
 * interface for Apache Cordova.
 */
public class UsagePlugin extends SMPBasePlugin {

	/**
	 * Set from Usage.getInstance() in initialize and null before that; execute checks it before
	 * the session-bound actions.
	 */
	private Usage _usage;
	/**
	 * Timers handed out by makeTimer, keyed by String.valueOf of their id; it is read and written
	 * only inside tasks on the worker thread.
	 */
	private HashMap<String, Timer> _timerMap = new HashMap<String, Timer>();

	/**
	 * Handler bound to the worker thread's looper; it is assigned on that thread inside its run
	 * method, not by the caller.
	 */
	private Handler usHandler;
	/**
	 * Worker thread whose run ends in Looper.loop, so it stays alive to process posted tasks one
	 * after another.
	 */
	private Thread usExecutor;

	/**
	 * Static logger shared by all instances and set in initialize; execute logs through it on
	 * init, so initialize must have run first.
	 */
	private static ClientLogger clientLogger = null;
	private static String LOGGER_TAG = "SMP_USAGE";

	/**
	 * Returns the handler of a dedicated looper thread, starting the thread on first use.
	 */
	private Handler getUsageTaskHandler() {
		// Both fields are null on the first call; later calls reuse the existing thread and
		// handler.
		if (usExecutor == null || usHandler == null) {
			// The caller blocks on this latch until the new thread has created its Handler;
			// without it usHandler could still be null when returned.
			CountDownLatch latch = new CountDownLatch(1);
			usExecutor = new Thread(new Runnable() {

				@Override
				public void run() {
					// prepare must come before new Handler(), because a no-argument Handler binds
					// to the current thread's looper and fails without one.
					Looper.prepare();
					usHandler = new Handler();
					latch.countDown();
					// loop blocks here and runs posted Runnables one at a time, so tasks from
					// successive execute calls never overlap.
					Looper.loop();
				}
			});

			usExecutor.start();

			try {
				// If the wait is interrupted, the exception is only logged and usHandler may still
				// be null when returned.
				latch.await();
			} catch (InterruptedException e) {
				logStackTrace(clientLogger, e);
			}
		}

		return usHandler;
	}

	/**
	 * Stops the active user session.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Runs on the caller's thread, not the worker; before init has completed there is no
		// session, so nothing is closed.
		if (_usage != null && _usage.isInitialized()) {
			_usage.closeUserSession();
		}
	}

	/**
	 * Start the active user session.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Counterpart of onStop: each return to the foreground opens a new session, but only once
		// init has succeeded.
		if (_usage != null && _usage.isInitialized()) {
			_usage.startUserSession();
		}
	}

	/**
	 * Sets the Cordova context.
	 * 
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		UsagePlugin.clientLogger = super.getLogger(LOGGER_TAG);
		// The same singleton that checkExistence and destroy later reach through
		// Usage.getInstance() directly.
		this._usage = Usage.getInstance();
	}

	/**
	 * Executes the requested action.
	 */
	@Override
	public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

		// success is sent as soon as the task is posted, before it runs, so a success callback
		// does not mean init worked; JSON and URL errors are only logged.
		if ("init".equals(action)) {
			clientLogger.logDebug("Initializing usage");

			Runnable initTask = new Runnable() {
				@Override
				public void run() {
					try {
						final String usageServer = args.getString(0);
						// A null key argument becomes an empty string, and a null upload size
						// falls back to 7.
						String encryptKey = args.isNull(1) ? "" : args.getString(1);
						int uploadSize = args.isNull(2) ? 7 : args.getInt(2);

						// A malformed server string throws here, before the 404 pattern or the
						// manager are set up.
						URL url = new URL(usageServer);

						// Prepare HttpConversationManager configured to use Authentication Proxy
						// End-point
						RequestWorker.skipErrorPageOn404For(Pattern.compile(Pattern.quote(url.toString())));
						// The manager is configured for the auth proxy before init receives it,
						// and it is built on every init call, even when init is skipped.
						HttpConversationManager httpConversationManager = new HttpConversationManager(cordova.getActivity().getApplicationContext());
						AuthProxyManagerConfigurator configurator = new AuthProxyManagerConfigurator(cordova.getActivity().getApplicationContext());
						configurator.configure(httpConversationManager);

						// Once initialized, later init calls are ignored, including any new URL,
						// key or upload size.
						if (!_usage.isInitialized()) {
							_usage.init(cordova.getActivity().getApplicationContext(), url, httpConversationManager, encryptKey, uploadSize);
							_usage.startUserSession();
						}
					} catch (JSONException e) {
						clientLogger.logDebug(e.getLocalizedMessage());
						logStackTrace(clientLogger, e);
					} catch (MalformedURLException e) {
						clientLogger.logDebug(e.getLocalizedMessage());
						logStackTrace(clientLogger, e);
					}
				}
			};

			getUsageTaskHandler().post(initTask);

			callbackContext.success();
			return true;
		} else if ("isInitialized".equals(action)) {
			// The task sits in the same queue as init, so an init posted earlier has already
			// finished when this reads isInitialized.
			Runnable iniTask = new Runnable() {
				@Override
				public void run() {
					PluginResult pluginResult;
					if (_usage == null) {
						pluginResult = new PluginResult(PluginResult.Status.OK, false);
					} else {
						pluginResult = new PluginResult(PluginResult.Status.OK, _usage.isInitialized());
					}

					callbackContext.sendPluginResult(pluginResult);
				}
			};

			getUsageTaskHandler().post(iniTask);

			return true;
		}

		if ("checkExistence".equals(action)) {
			Runnable checkExistenceTask = new Runnable() {
				@Override
				public void run() {
					// Asks the singleton directly with the application context, so it needs
					// neither _usage nor a completed init.
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, Usage.getInstance().checkExistence(cordova
							.getActivity().getApplicationContext()));
					callbackContext.sendPluginResult(pluginResult);
				}
			};
			getUsageTaskHandler().post(checkExistenceTask);

			return true;
		} else if ("destroy".equals(action)) {
			Runnable destroyTask = new Runnable() {
				@Override
				public void run() {
					// OK is sent only after destroy returns, and the result carries no payload.
					Usage.getInstance().destroy(cordova.getActivity().getApplicationContext());
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					callbackContext.sendPluginResult(pluginResult);
				}
			};

			getUsageTaskHandler().post(destroyTask);
			return true;
		} else if ("getRandomBytes".equals(action)) {
			Runnable getRandomTask = new Runnable() {
				@Override
				public void run() {
					// 32 random bytes encode to 44 Base64 characters (11 groups of 3 bytes, 4
					// characters each); flag 0 is Base64.DEFAULT.
					String secretKey = Base64.encodeToString(generateRandomByteArray(), 0);
					callbackContext.success(secretKey);
				}
			};

			getUsageTaskHandler().post(getRandomTask);
			return true;
		}

		// Checks only that initialize ran, not that init succeeded; when it fails, the error goes
		// to the callback and false is returned.
		if (_usage == null) {
			reportUninitializedPlugin(callbackContext);
			return false;
		}

		if ("changeEncryptionKey".equals(action)) {

			Runnable changeKeyTask = new Runnable() {
				@Override
				public void run() {
					try {
						// Null arguments become empty strings before they reach
						// changeEncryptionKey.
						String oldKey = args.isNull(0) ? "" : args.getString(0);
						String newKey = args.isNull(1) ? "" : args.getString(1);

						_usage.changeEncryptionKey(oldKey, newKey);

						PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
						callbackContext.sendPluginResult(pluginResult);
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};

			getUsageTaskHandler().post(changeKeyTask);
			return true;
		} else if ("uploadReport".equals(action)) {
			Runnable uploadTask = new Runnable() {
				@Override
				public void run() {
					_usage.uploadReport();
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
					callbackContext.sendPluginResult(pluginResult);
				}
			};
			getUsageTaskHandler().post(uploadTask);

			return true;
		} else if ("log".equals(action)) {
			Runnable logTask = new Runnable() {
				@Override
				public void run() {
					try {
						String key = args.getString(0);
						if (key == null) {
							reportUndefinedTimerKey(callbackContext);
						} else {
							// A non-object argument 1 or a missing argument 2 throws
							// JSONException, which goes to the error callback.
							JSONObject json = args.getJSONObject(1);
							String type = args.getString(2);

							_usage.log(key, jsonObjectToMap(json), type);

							PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
							callbackContext.sendPluginResult(pluginResult);
						}
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};
			getUsageTaskHandler().post(logTask);
			return true;
		} else if ("makeTimer".equals(action)) {
			Runnable makeTimerTask = new Runnable() {
				@Override
				public void run() {
					try {
						String key = args.getString(0);
						if (key == null) {
							reportUndefinedTimerKey(callbackContext);
						} else {
							Timer timer = _usage.makeTimer(key);
							// The id string is both the map key and the value returned to
							// JavaScript, which must pass it back to stopTimer.
							String timerID = String.valueOf(timer.getId());
							_timerMap.put(timerID, timer);

							PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, timerID);
							callbackContext.sendPluginResult(pluginResult);
						}
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};
			getUsageTaskHandler().post(makeTimerTask);
			return true;
		} else if ("stopTimer".equals(action)) {
			Runnable stopTimerTask = new Runnable() {
				@Override
				public void run() {
					try {
						String timerID = args.getString(0);
						if (timerID == null) {
							reportUndefinedTimerID(callbackContext);
						} else {
							// The data and type are read before the lookup, so malformed arguments
							// fail even for an unknown id.
							JSONObject json = args.getJSONObject(1);
							String type = args.getString(2);

							// remove means a timer can be stopped only once; an unknown or already
							// stopped id still gets OK without any SDK call.
							Timer timer = _timerMap.remove(timerID);
							if (timer == null) {
								PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
								callbackContext.sendPluginResult(pluginResult);
							} else {
								_usage.stopTimer(timer, jsonObjectToMap(json), type);
								PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
								callbackContext.sendPluginResult(pluginResult);
							}
						}
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};
			getUsageTaskHandler().post(stopTimerTask);
			return true;
		} else if ("timeStart".equals(action)) {
			Runnable timeStartTask = new Runnable() {
				@Override
				public void run() {
					try {
						String key = args.getString(0);
						if (key == null) {
							reportUndefinedTimerKey(callbackContext);
						} else {
							// The SDK tracks this timing by key alone, so nothing is added to
							// _timerMap.
							_usage.timeStart(key);

							PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
							callbackContext.sendPluginResult(pluginResult);
						}
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};
			getUsageTaskHandler().post(timeStartTask);
			return true;
		} else if ("timeEnd".equals(action)) {
			Runnable timeEndTask = new Runnable() {
				@Override
				public void run() {
					try {
						String key = args.getString(0);
						if (key == null) {
							reportUndefinedTimerKey(callbackContext);
						} else {
							JSONObject json = args.getJSONObject(1);
							String type = args.getString(2);
							_usage.timeEnd(key, jsonObjectToMap(json), type);
							PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
							callbackContext.sendPluginResult(pluginResult);
						}
					} catch (JSONException e) {
						reportJsonException(callbackContext, e);
					}
				}
			};
			getUsageTaskHandler().post(timeEndTask);
			return true;
		} else if ("getReports".equals(action)) {
			Runnable getReportsTask = new Runnable() {
				@Override
				public void run() {
					// The report string from the SDK is passed unchanged as the success message.
					String success = _usage.getReports();
					callbackContext.success(success);
				}
			};

			getUsageTaskHandler().post(getReportsTask);
			return true;
		}

		// Any unmatched action returns false, which Cordova reports to JavaScript as an invalid
		// action.
		return false;
	}

	/**
	 * Generates a 32-byte random byte array using {@link SecureRandom}.
	 * 
	 * @return generated random secret
	 */
	private static byte[] generateRandomByteArray() {
		// 32 bytes give 256 random bits; a new SecureRandom is created on each call.
		byte[] clearSecret = new byte[32];
		SecureRandom random = new SecureRandom();
		random.nextBytes(clearSecret);
		return clearSecret;
	}

	/**
	 * Reports that the Usage plugin has not been initialized.
	 * 
	 * @param cbc
	 *            callback for the specific action, associated with the current session.
	 * 
	 */
	private void reportUninitializedPlugin(CallbackContext cbc) {
		// Sent through the error callback; the caller then returns false from execute.
		cbc.error("Usage plugin should be initialized with init function before calling other Usage functions.");
	}

	/**
	 * Reports a {@link JSONException} internally and in the PluginResult object, sent to the callback context cbc.
	 * 
	 * @param cbc
	 *            The CallbackContext of the method associated with this session.
	 * @param e
	 *            Associated {@link JSONException}
	 */
	private void reportJsonException(CallbackContext cbc, JSONException e) {
		clientLogger.logDebug(e.getLocalizedMessage());
		logStackTrace(clientLogger, e);
		// toString adds the exception class name to the message, so JavaScript sees the type as
		// well as the cause.
		cbc.error(e.toString());
	}

	/**
	 * Reports the lack of a timer key in the PluginResult object, sent to the callback context cbc.
	 * 
	 * @param cbc
	 *            The CallbackContext of the method associated with this session.
	 */
	private void reportUndefinedTimerKey(CallbackContext cbc) {
		cbc.error("Timer key must be not null.");
	}

	/**
	 * Reports the lack of a timer ID in the PluginResult object, sent to the callback context cbc.
	 * 
	 * @param cbc
	 *            The CallbackContext of the method associated with this session.
	 */
	private void reportUndefinedTimerID(CallbackContext cbc) {
		cbc.error("Timer ID must be not null.");
	}

	/**
	 * Converts a JSON object to a map. If the param JSONObject is null, null is returned.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private Map<Usage.InfoKeys, String> jsonObjectToMap(JSONObject json) throws JSONException {
		// A null object yields a null map rather than an empty one.
		if (json == null) {
			return null;
		} else {
			Map<Usage.InfoKeys, String> map = new HashMap<Usage.InfoKeys, String>();
			// Keys are unique within a JSONObject, so no map entry is overwritten.
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Each JSON key must exactly match an InfoKeys constant name, or valueOf throws
				// IllegalArgumentException. Each value must be a JSON string, or the cast throws
				// ClassCastException. Neither is a JSONException, so both are rethrown as one for
				// the callers' handlers.
				try {
					map.put(Usage.InfoKeys.valueOf(key), (String) json.get(key));
				} catch (IllegalArgumentException e) {
					throw new JSONException(e.toString());
				} catch (ClassCastException e) {
					throw new JSONException(e.toString());
				}
			}
			// An empty JSON object yields an empty, non-null map.
			return map;
		}
	}

}
