/*
 * Keeps a hybrid web app's content current on the device: it asks a server for a newer revision,
 * downloads and unzips it into a download directory, and later installs it into a documents
 * directory that the web view loads from. A single shared instance holds the state every step
 * relies on: the three working directories, a cached copy of app.json (installed revision and
 * start URL), and the flag saying an update check is running. initialize must run first, because
 * it sets the directory fields and reconciles app.json with the bundled config.xml. A check runs
 * checkForUpdates, doDownload, downloadApp, unpackZip and handleDownloadSuccess in that order,
 * reporting each stage to one JavaScript callback until onUpdateEnd closes it. installApp later
 * moves the pending files into place, with a backup directory and marker files that let the next
 * initialize recover from an interrupted install or asset copy.
 */
package com.sap.mp.cordova.plugins.appUpdate;

import static com.sap.mp.cordova.plugins.appUpdate.AppUpdate.clientLogger;

import android.app.Activity;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.sap.mp.cordova.plugins.authProxy.AuthProxyException;
import com.sap.mp.cordova.plugins.authProxy.CertSource;
import com.sap.mp.cordova.plugins.authProxy.HttpsConnection;
import com.sap.mp.cordova.plugins.authProxy.RequestInfo;
import com.sap.mp.cordova.plugins.authProxy.RequestResponse;
import com.sap.mp.cordova.plugins.core.ConnectionInfo;
import com.sap.mp.cordova.plugins.core.LoggerSingleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Only one instance exists, created when the holder class is first loaded on the first getInstance
 * call; every plugin call therefore shares the fields below.
 */
class AppManager {
	/**
	 * Preference in config.xml holding the bundled content's revision; getLocalRevision falls back
	 * to 0 when it is absent.
	 */
	private static final String  REVISION_PREFERENCE = "hybridapprevision";
	private static final int     CONNECTION_TIMEOUT = 60000;

	private static class AppManagerHolder {
		public static final AppManager INSTANCE = new AppManager();
	}

	/**
	 * Set by initialize and used by later calls to reach the activity, its files directory and its
	 * assets.
	 */
	private CordovaInterface    _cordova;
	CordovaWebView              _webView;
	/**
	 * Installed content lives in "documents" under the app's files directory, and the marker files
	 * installInProgress and assetCopyInProgress are also created here.
	 */
	private File                _documentsDirectory;
	/**
	 * Holds the unzipped pending update together with __updateInfo.json, the record of which
	 * revision and update type it contains.
	 */
	private File                _downloadDirectory;
	/**
	 * Receives every documents file that an install overwrites or deletes, so restoreFromBackup
	 * can put them back if the install is interrupted.
	 */
	private File                _backupDirectory;		
	/**
	 * Cached contents of app.json with keys "revision" and "url"; it stays null until getAppInfo
	 * reads the file or setAppInfo writes it.
	 */
	private JSONObject          _appInfo = null;
	private boolean             _initialized = false;
	/**
	 * Set at the start of checkForUpdates and cleared only by onUpdateEnd; while it is set, reset
	 * and a second check are refused.
	 */
	private boolean             _isUpdating = false;
	/**
	 * Set when the server has withdrawn the installed revision, so the caller can go back to the
	 * bundle on the next launch.
	 */
	private boolean             _resetOnRelaunch = false;
	/**
	 * Update size above which a download is deferred on a non-WiFi connection; 0 turns the check
	 * off, and setWIFIDownloadLimit clamps negative values to 0.
	 */
	private int                 _wifiDownloadLimit = 0;
	/**
	 * Stored by checkForUpdates and reused by doDownload and downloadApp for the base URL, the
	 * credentials and the connection id.
	 */
	private ConnectionInfo      _connectionInfo;

	private AppManager() { }

	static AppManager getInstance() {
		return AppManagerHolder.INSTANCE;
	}

	/**
	 * Clears only the flag, so the next initialize runs the app.json reconciliation again; the
	 * directories and the cached _appInfo are kept.
	 */
	void uninitialize() {
		_initialized = false;
	}

	/**
	 * The documents and backup directories are created before the marker check so the check has a
	 * path to look at. The restore runs on every call, but the download directory and app.json are
	 * handled only on the first call after startup, uninitialize or reset.
	 */
	void initialize(CordovaInterface cordova, CordovaWebView webView) {
		_cordova = cordova;
		_webView = webView;

		createDocumentsDirectory();
		createBackupDirectory();
		// Detect if the last install completed or not.  If flag file exists that indicates
		// incomplete.  Restore from backup directory.
		File installInProgressFile = new File(_documentsDirectory.getAbsolutePath() + "/installInProgress");
		// installApp creates this file before it moves any files and deletes it only after the
		// move has finished, so finding it here means the previous install stopped partway.
		if (installInProgressFile.exists()) {
			// Reset from backup folder.
			clientLogger.logError("Last install did not complete properly.  Restoring previous install.");
			restoreFromBackup();
			if (!installInProgressFile.delete())
				clientLogger.logDebug("Unable to delete flag file for install in progress.");
		}
		if (!_initialized) {
			_initialized = true;
			// This is the only place the download directory field is set, so getPendingRevision,
			// unpackZip and the other download methods depend on this first-call branch having
			// run.
			createDownloadDirectory();

			// reconcile documents directory with app.json
			// app.json will be empty on very first launch.
			// If app.json is empty set it to the version from the config.xml

			// get content root from config.xml
			String configStartUrl = Config.getStartUrl();
			// get revision from config.xml
			int configAppRevision = getLocalRevision();

			// app.json sits in the files directory itself, not under documents, so clearing
			// documents does not remove it.
			File appFile = new File(cordova.getActivity().getApplicationContext().getFilesDir(), "app.json");
			// App.json should exist but if it does not assume initial bundle is valid and create it.
			if (!appFile.exists()) {
				// With no app.json the bundled content is assumed current. For example, a
				// config.xml revision of 4 writes {"revision":4,"url":<config start URL>}.
				setAppInfo(configAppRevision, configStartUrl);
			}
			else {
				// if app.json is there, see if the config.xml version of revision is greater than document revision
				try {
					JSONObject appInfo = getAppInfo();
					int appRevision = appInfo.getInt("revision");
					// if so, the bundled version is at least as new and we should start from it
					if (configAppRevision >= appRevision) {
						// overwrite app.json with version from config.xml
						setAppInfo(configAppRevision, configStartUrl);
						clearDocumentsDirectory();
					}
				}
				catch (JSONException jsonError) {
					// A revision that cannot be read is only logged, and app.json and the
					// documents directory are left unchanged.
					clientLogger.logDebug(jsonError.toString());
				}
			}
		}
	}

	/**
	 * Does nothing and returns false while an update is running. Otherwise it removes app.json,
	 * installed content and any pending download, then reinitializes. Because app.json no longer
	 * exists at that point, initialize rewrites it and the cache from config.xml before the web
	 * view is sent to the stored URL.
	 */
	boolean reset() {
		boolean didReset = false;

		if (!_isUpdating) {
			_resetOnRelaunch = false;

			File appFile = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "app.json");
			if (appFile.exists()) {
				if (!appFile.delete())
					clientLogger.logDebug("Unable to delete file: " + appFile.getName());
			}

			clearDocumentsDirectory();
			clearDownloadDirectory();
			// Without clearing the flag, initialize would skip the branch that recreates the
			// download directory and rewrites app.json.
			_initialized = false;
			initialize(_cordova, _webView);
			
			String newURL = null;
			try {
				newURL = getAppInfo().getString("url");
			}
			catch (JSONException e) {
				clientLogger.logDebug("Failed to get url from app info: " + e.toString());
			}
			if (newURL == null)
				newURL = Config.getStartUrl();
			_webView.clearHistory();
			// JSONObject.quote turns the URL into a quoted, escaped string literal, so it can be
			// placed directly inside the replace call.
			_webView.sendJavascript("window.location.replace(" + JSONObject.quote(newURL) + ");");
			didReset = true;
		}
		return didReset;
	}

	boolean isUpdating() {
		return _isUpdating;
	}

	/**
	 * A call that arrives while a check is running has its callback closed at once and receives no
	 * events. Otherwise the server's HTTP status decides the outcome: 404 means no update or a
	 * withdrawn one, any other non-200 is an error, and 200 carries the update list.
	 */
	void checkForUpdates(final ConnectionInfo connectionInfo, final CallbackContext callbackContext) throws JSONException {
		if (_isUpdating) {
			clearJSCallback(callbackContext);
			clientLogger.logDebug("checkForUpdates called.  Already updating, abandon second call.");
		}
		else {
			InputStream in = null;
			_resetOnRelaunch = false;
			// The flag is set before any event is sent, so a check started from inside a callback
			// is refused.
			_isUpdating = true;
			_connectionInfo = connectionInfo;
			clientLogger.logDebug("Starting check for updates");
			sendJSEvent(callbackContext, "checking");
			JSONObject installedApp = getAppInfo();
			if (installedApp == null) {
				clientLogger.logDebug("Unexpected state - checkForUpdates, expected to have appInfo available.");
				sendJSEvent(callbackContext, "error");
				onUpdateEnd(callbackContext);
			}
			else {
				clientLogger.logDebug("About to look for an update.  Current revision " + installedApp.getInt("revision"));
				JSONObject requestData = new JSONObject();
				// Request body sent to the server: a fixed client version, the device locale and
				// OS, the installed revision and an empty feature list.
				requestData.put("clientVersion", "3.0");
				requestData.put("locale", Locale.getDefault().toString());
				requestData.put("osName", "Android");
				requestData.put("osVersion", android.os.Build.VERSION.RELEASE);
				requestData.put("appRevision", installedApp.getInt("revision"));
				requestData.put("installedFeatures", new JSONArray());
				// The endpoint path is added to the base URL with no separator between them.
				String requestURL = _connectionInfo.getBaseURL() + "odata/lcm/v1/ListApps";
				// A URL blocked by the web view's allow list gets an error event carrying
				// statusCode 404 even though no request was sent.
				if (!_webView.getPluginManager().shouldAllowRequest(requestURL.toLowerCase(Locale.getDefault()))) {
					Uri uri = Uri.parse(requestURL);
					clientLogger.logDebug("The url (" + uri.getScheme() + "://" + uri.getAuthority()+ ") is not on the cordova white list.");
					JSONObject args = new JSONObject();
					args.put("statusCode", 404);
					args.put("statusMessage","The url (" + uri.getScheme() + "://" + uri.getAuthority() + ") is not on the cordova white list.");
					sendJSEvent(callbackContext, "error", args);
					onUpdateEnd(callbackContext);
				}
				else {
					clientLogger.logDebug("Sending request to " + requestURL);
					clientLogger.logDebug("Request data = " + requestData.toString());
					clientLogger.logDebug("connectionId = " + _connectionInfo.connectionId);
					try {
						// Stays -1 when an exception is thrown before a response arrives, and the
						// error event reports that value.
						int statusCode = -1;
						try {
							JSONObject headers = new JSONObject();
							headers.put("Content-Type", "application/json");
							headers.put("Accept", "application/json");
							headers.put("X-SMP-APPCID", _connectionInfo.connectionId);
							JSONObject certSource = new JSONObject();
							certSource.put("Source", "LOGON");
							certSource.put("AppID", _connectionInfo.appId);
							// The POST uses the connection's username and password, with a
							// certificate source built from "LOGON" and the connection's app id.
							RequestInfo requestInfo = new RequestInfo("POST", requestURL, headers, requestData.toString(), _connectionInfo.username, _connectionInfo.psswrd, 60, CertSource.create(certSource));
							RequestResponse response = HttpsConnection.getResponse(requestInfo);
							statusCode = response.getStatus();
							clientLogger.logDebug("download app status: " + statusCode);
							if (statusCode == 404) {
								// handle no update
								// possible two cases - the server no longer has an update and local revision higher than installedApp revision
								if (getLocalRevision() != installedApp.getInt("revision")) {
									// handle reverting back to bundle
									clientLogger.logDebug("Server update removed.  Revert back to bundle.");
									_resetOnRelaunch = true;
									clearDownloadDirectory();
									fireUpdateReady(getLocalRevision(), callbackContext);
									onUpdateEnd(callbackContext);
								}
								else {
									// handle true no update
									clientLogger.logDebug("There are no updates on the server for this app.");
									sendJSEvent(callbackContext, "noupdate");
									onUpdateEnd(callbackContext);
								}
							}
							else if (statusCode != 200) {
								// handle non-200 error
								JSONObject args = new JSONObject();
								try {
									args.put("statusCode",statusCode);
								} catch (JSONException ignore) {
									clientLogger.logDebug(ignore.toString());
								}
								sendJSEvent(callbackContext, "error", args);
								onUpdateEnd(callbackContext);
							}
							else {
								// Success
								in = response.getInputStream();
								if (in != null) {
									BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
									StringBuilder responseBuilder = new StringBuilder();
									int c = 0;
									int charsReadCount = 0;
									// Reads one character at a time and stops once the count
									// reaches 65536. At most 65535 characters are kept, and a
									// truncated body that fails to parse is reported through
									// checkForUpdatesError.
									while ((c = reader.read()) != -1) {
										// limit the size of the response that is read
										charsReadCount++;
										if (charsReadCount >= 65536) {
											break;
										}
										responseBuilder.append((char) c);
									}
									reader.close();
									String serverResponse = responseBuilder.toString();
									
									JSONObject latestUpdate = null;
									if(serverResponse != null && serverResponse.length()>0){
										JSONObject responseJson = new JSONObject(serverResponse);
										// The body must be an object whose "d" member holds a
										// "results" array; a missing key throws JSONException and
										// becomes an error event.
										JSONObject dObject = responseJson.getJSONObject("d");
										JSONArray updates = dObject.getJSONArray("results");
										// Do check on if we have updates or not.
										JSONObject appInfo = getAppInfo();
										clientLogger.logDebug("Have revision " + appInfo.getInt("revision"));
										// The loop stops after its first pass, so only the first
										// result is used; an empty array leaves latestUpdate null.
										for (int i = 0; i < updates.length(); i++) {
											JSONObject update = updates.getJSONObject(i);
											int revision = update.getInt("Revision");
											clientLogger.logDebug("Revision " + revision + " is available.");
											latestUpdate = updates.getJSONObject(i);
											break;
										}
									}

									// Revision recorded by an earlier download that has not yet
									// been installed, or -1 when there is none.
									int pendingRevision = getPendingRevision();
									if(latestUpdate != null){
										JSONObject update = latestUpdate;
										clientLogger.logDebug("update data = " + update);
										int size = update.getInt("Size");
										int revision = update.getInt("Revision");
										String updateType = update.getString("UpdateType");
										// A positive size for a revision other than the installed
										// one starts a download. The next branch can only be
										// reached with a negative size and a different revision.
										// Every other case ends in the bump branch: size 0 with
										// server revision 8 and installed revision 7 just records
										// 8 in app.json.
										if (size > 0 && (revision != installedApp.getInt("revision"))) {
											// do download
											// if over wifi download limit, then check network settings and adjust
											if (_wifiDownloadLimit > 0) {
												ConnectivityManager connManager = (ConnectivityManager)
														_cordova.getActivity().getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
												NetworkInfo info = connManager.getActiveNetworkInfo();
												boolean isConnected = false;
												if (info != null) {
													isConnected = info.isConnectedOrConnecting();
												}

												boolean isWiFi = false;
												if (info != null) {
													isWiFi = (info.getType() == ConnectivityManager.TYPE_WIFI);
												}

												// Deferral needs all three conditions. For example,
												// limit 1000 and size 5000 on a mobile connection
												// sends updateTooLargeForCellular; on WiFi, or with
												// no active network info, the download goes ahead.
												if (size > _wifiDownloadLimit && isConnected && !isWiFi) {
													clientLogger.logDebug("Update size of " + size + " is greater than WIFI download limit of " + _wifiDownloadLimit + ".  Deferring download.");
													sendJSEvent(callbackContext, "updateTooLargeForCellular");
												}
												else {
													doDownload(callbackContext, update, revision, updateType, size);
												}
											}
											else {
												doDownload(callbackContext, update, revision, updateType, size);
											}
										}
										else if (size != 0 && (revision != installedApp.getInt("revision"))) {
											// possible we downloaded one already
											if (pendingRevision > -1) {
												clientLogger.logDebug("Have pending revision " + pendingRevision + " downloaded earlier.");
												// If asset copy still in progress(from a previous download), clear & start again.
												File assetCopyInProgressFile = new File(_documentsDirectory.getAbsolutePath() + "/assetCopyInProgress");
												if (assetCopyInProgressFile.exists()) {
													clientLogger.logDebug("Looks like previous attempt to copy assets was interrupted.  Starting copy again.");
													clearDocumentsDirectory();
													handleDownloadSuccess(callbackContext, update, pendingRevision, updateType);
												}
												else {
													fireUpdateReady(pendingRevision, callbackContext);
												}
											}
										}
										else {
											// otherwise just bump up the revision and do nothing else.
											clientLogger.logDebug("A zero length update was downloaded. No changes to apply. Will not notify user. Bumping revision to " + revision + ".");
											// The start URL is read again from config.xml, so a
											// missing or unparsable file falls through to the
											// parser exceptions caught below.
											setAppInfo(revision, getApplicationURL());
											sendJSEvent(callbackContext, "noupdate");
										}
									}
									else{
										// no updates from server
										// check if we we have a pending update
										if (pendingRevision > -1) {
											// else if theres an update waiting to be installed fire the ready and do install
											clientLogger.logDebug("Have pending revision " + pendingRevision + " downloaded earlier.");
											// If asset copy still in progress(from a previous download), clear & start again.
											File assetCopyInProgressFile = new File(_documentsDirectory.getAbsolutePath() + "/assetCopyInProgress");
											if (assetCopyInProgressFile.exists()) {
												clientLogger.logDebug("Looks like previous attempt to copy assets was interrupted.  Starting copy again.");
												clearDocumentsDirectory();
												// latestUpdate is always null here, which keeps the
												// existing __updateInfo.json. Passing "delta" makes
												// handleDownloadSuccess copy the bundled assets
												// again into the documents directory, which has just
												// been emptied.
												handleDownloadSuccess(callbackContext, latestUpdate, pendingRevision, "delta");
											}
											else {
												fireUpdateReady(pendingRevision, callbackContext);
											}
										}
										else {
											// no updates
											clientLogger.logDebug("No update available.");
											sendJSEvent(callbackContext, "noupdate");
										}
									}
								}
							}
						}
						catch (JSONException e) {
							// Every failure becomes a single error event carrying the last known
							// HTTP status, or -1 when no response was received.
							checkForUpdatesError(callbackContext, statusCode, e);
						}
						catch (AuthProxyException e) {
							checkForUpdatesError(callbackContext, statusCode, e);
						}
						catch (IOException e) {
							checkForUpdatesError(callbackContext, statusCode, e);
						}
						catch (ParserConfigurationException e) {
							checkForUpdatesError(callbackContext, statusCode, e);
						}
						catch (SAXException e) {
							checkForUpdatesError(callbackContext, statusCode, e);
						}
					}
					finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException ioe) {
								LoggerSingleton.logStackTrace(AppUpdate.LOGGER_TAG, ioe);
							}
						}
						// The update always ends here once the request branch finishes, whichever
						// path it took, so the flag is cleared and the callback is closed.
						onUpdateEnd(callbackContext);
					}
				}
			}
		}
	}

	/**
	 * Payload carries the status and the exception's localized message; sendJSEvent adds the
	 * "error" type.
	 */
	private void checkForUpdatesError(CallbackContext callbackContext, int statusCode, Exception exception) throws JSONException {
		JSONObject args = new JSONObject();
		args.put("statusCode",statusCode);
		args.put("statusMessage", exception.getLocalizedMessage());
		sendJSEvent(callbackContext, "error", args);
		clientLogger.logDebug(exception.getLocalizedMessage());
		LoggerSingleton.logStackTrace(AppUpdate.LOGGER_TAG, exception);
	}

	/**
	 * Returns -1 when __updateInfo.json is absent or unreadable, or when its Revision is missing
	 * or null. The file is written only after a download unzips completely.
	 */
	private int getPendingRevision() {
		File updateInfoFile = new File(_downloadDirectory.getAbsolutePath() + "/__updateInfo.json");
		JSONObject updateInfo;
		int pendingRevision = -1;
		if (updateInfoFile.exists()) {
			updateInfo = readFileToJSON(updateInfoFile);
			try {
				if (updateInfo != null && updateInfo.isNull("Revision") == false)
					pendingRevision = updateInfo.getInt("Revision");
			} catch (JSONException ignore) {
				clientLogger.logDebug("No pending revision\n" + ignore.toString());
			}
		}
		return pendingRevision;
	}

	/**
	 * The revision in the payload is the one the caller passes in: the pending, downloaded or
	 * bundled revision, depending on the branch.
	 */
	private void fireUpdateReady(int revision, CallbackContext callbackContext) {
		try {
			JSONObject args = new JSONObject();
			args.put("type", "updateready");
			args.put("revision", revision);
			sendJSEvent(callbackContext, "updateready", args);
			clientLogger.logDebug("Firing update ready event");
		} catch (JSONException e) {
			clientLogger.logDebug(e.toString());
		}
	}

	void sendJSEvent(CallbackContext callbackContext, String evt) {
		sendJSEvent(callbackContext, evt, new JSONObject());
	}

	/**
	 * The event name is written into the payload object the caller passed, replacing any "type"
	 * key already there. keepCallback leaves the JavaScript callback open for further events until
	 * clearJSCallback closes it.
	 */
	void sendJSEvent(CallbackContext callbackContext, String evt, JSONObject payload) {
		try {
			payload.put("type", evt);
			PluginResult result = new PluginResult(Status.OK, payload);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
		} catch (JSONException ignore) {
			clientLogger.logDebug("Unexpected JSON exception sending JS event.");
		}
	}

	/**
	 * The flag is cleared before the callback is closed, so a check started in reaction to the
	 * close is accepted.
	 */
	void onUpdateEnd(CallbackContext callbackContext) {
		_isUpdating = false;
		clearJSCallback(callbackContext);
	}

	/**
	 * The counting stream sits under the ZipInputStream, so progress is measured in compressed
	 * bytes taken from the network and compared with Content-Length. Progress is reported after
	 * each extracted file and once more after the archive is closed.
	 */
	private void unpackZip(InputStream is, CallbackContext callbackContext, long streamLength) throws IOException {  
		SimpleTrackingInputStream        simpleTrackingInputStream = new SimpleTrackingInputStream(is);
		ZipInputStream                   zis = null;
		String                           filename = "";
		int                              size;
		byte[]                           buffer = new byte[4096];

		zis = new ZipInputStream(simpleTrackingInputStream);
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			filename = ze.getName();
			// the filename should not include "../" if so there is a potential security threat!
			if (!filename.contains("../")) {
				clientLogger.logDebug("Extracting: " + filename);
				filename = _downloadDirectory.getAbsolutePath() + "/" + filename;
				if (ze.isDirectory()) {
					// mkdir creates only the last level, so this works only when the zip lists
					// parent directories first; file entries instead rely on verifyDirectoryPath.
					File fmd = new File(filename);
					if (!fmd.exists()) {
						if (!fmd.mkdir())
							clientLogger.logDebug("Unable to create directory: " + filename);
					}
				}
				else {
					FileOutputStream fout = null;
					verifyDirectoryPath(filename);
					try {
						fout = new FileOutputStream(filename);
						// read returns data for the current entry only and gives -1 at the entry's
						// end, so each file receives exactly its own bytes.
						while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
							fout.write(buffer, 0, size);
						}
						fout.flush();
					} finally {
						if (fout != null) {
							try {
								fout.close();
							} catch (IOException e) {
								clientLogger.logDebug(e.toString());
							}
						}
					}
					fireDownloadProgress(callbackContext, simpleTrackingInputStream.getTotalRawBytesRead(), streamLength);
				}
			}
			zis.closeEntry();
		}
		zis.close();
		is.close();
		fireDownloadProgress(callbackContext, simpleTrackingInputStream.getTotalRawBytesRead(), streamLength);
	}

	private void fireDownloadProgress(CallbackContext callbackContext, long bytesRead, long bytesExpected) {
		JSONObject args = new JSONObject();
		try {
			// Expected length 0 means getDownloadSize found no Content-Length, so the event marks
			// the total as unknown; the fields follow a browser progress event.
			args.put("lengthComputable", (bytesExpected != 0));
			args.put("loaded", bytesRead);
			args.put("total", bytesExpected);
			sendJSEvent(callbackContext, "progress", args);
		} catch (JSONException e) {
			clientLogger.logDebug(e.toString());
		}
	}

	/**
	 * A result with no payload and keepCallback false ends the JavaScript callback opened by
	 * sendJSEvent.
	 */
	void clearJSCallback(CallbackContext callbackContext) {
		PluginResult result = new PluginResult(Status.OK);
		result.setKeepCallback(false);
		callbackContext.sendPluginResult(result);
	}

	/**
	 * Checks free space, then the allow list, then points the update's path at the connection's
	 * base URL before downloading.
	 */
	private void doDownload(final CallbackContext callbackContext, final JSONObject update, final int revision, final String updateType, final int size) 
			throws JSONException {
		StatFs stat = new StatFs(_downloadDirectory.getAbsolutePath());
		// StatFs gives available bytes on the filesystem that holds the download directory.
		long availableSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		// Twice the update size must be free. For example, Size 10,000,000 needs at least
		// 20,000,000 available bytes, or the event is insufficientspace.
		if (availableSize < size * 2) {
			clientLogger.logDebug("There is not enough free space to download the update.");
			sendJSEvent(callbackContext, "insufficientspace");
		}
		else {
			sendJSEvent(callbackContext, "downloading");
			String path = update.getString("Path");
			if (path == null)
				path = "";
			// make sure path is on the cordova whitelist
			if (!_webView.getPluginManager().shouldAllowRequest(path.toLowerCase(Locale.getDefault()))) {
				Uri uri = Uri.parse(path);
				clientLogger.logDebug("The url (" + uri.getScheme() + "://" + uri.getAuthority()+ ") is not on the cordova white list.");
				JSONObject args = new JSONObject();
				args.put("statusCode", 404);
				args.put("statusMessage","The url (" + uri.getScheme() + "://" + uri.getAuthority() + ") is not on the cordova white list.");
				sendJSEvent(callbackContext, "error", args);
				onUpdateEnd(callbackContext);
			}
			else {
				// download through the connection's base URL, keeping only the path of the update
				String baseURL = _connectionInfo.getBaseURL();
				if (!path.startsWith(baseURL)) {
					int startIndex = path.indexOf("://") + 3;
					int prefixIndex = path.indexOf("/",startIndex);
					path = baseURL + path.substring(prefixIndex + 1);
				}
				downloadApp(path, callbackContext, update, revision, updateType);
			}
		}
	}

	/**
	 * Tries the exact header name first and then a case-insensitive match on every key; 0 means
	 * the size is unknown.
	 */
	private long getDownloadSize(JSONObject responseHeaders) throws JSONException {
		long streamLength;
		if (responseHeaders.has("Content-Length")) {
			streamLength = responseHeaders.getLong("Content-Length");
		}
		else {
			streamLength = 0;
			JSONArray keys = responseHeaders.names();
			int length = keys.length();
			for(int i=0;i<length;i++) {
				String headerField = keys.get(i).toString();
				if (headerField.toLowerCase(Locale.getDefault()).equals("content-length")) {
					streamLength = responseHeaders.getLong(headerField);
					break;
				}
			}
		}
		return streamLength;
	}

	/**
	 * The download directory is emptied first, which also removes any older __updateInfo.json, so
	 * a failed download leaves no pending revision behind. Any exception or non-200 status ends
	 * the update through handleDownloadFail.
	 */
	private void downloadApp(String updateSource, CallbackContext callbackContext, JSONObject updateArgs, int revision, String updateType) {
		InputStream in = null;
		clearDownloadDirectory(); // clear files from previous failed attempts
		clientLogger.logDebug("download app from: " + updateSource);
		try {
			try {
				JSONObject headers = new JSONObject();
				headers.put("X-SMP-APPCID", _connectionInfo.connectionId);
				JSONObject certSource = new JSONObject();
				certSource.put("Source", "LOGON");
				certSource.put("AppID", _connectionInfo.appId);
				// The GET sends only the connection id header plus the same credentials and
				// certificate source as the update check.
				RequestInfo requestInfo = new RequestInfo("GET", updateSource, headers, null, _connectionInfo.username, _connectionInfo.psswrd, 60, CertSource.create(certSource));
				RequestResponse response = HttpsConnection.getResponse(requestInfo);
				int status = response.getStatus();
				clientLogger.logDebug("download app status: " + status);
				in = response.getInputStream();
				if (in != null && status == HttpURLConnection.HTTP_OK) {	
					// handleDownloadSuccess writes __updateInfo.json only after unpackZip returns,
					// so a partly extracted archive is never marked as pending.
					unpackZip(in, callbackContext, getDownloadSize(response.getResponseHeaders()));
					clientLogger.logDebug("Updated app successfully downloaded.");
					handleDownloadSuccess(callbackContext, updateArgs, revision, updateType);
				}
				else {
					clientLogger.logDebug("Failed to download complete updated app.");
					handleDownloadFail(callbackContext);
				}	
			}
			catch (JSONException e) {
				clientLogger.logDebug(e.toString());
				clientLogger.logDebug("Failed to download complete updated app.");
				handleDownloadFail(callbackContext);
			}
			catch (AuthProxyException e) {
				clientLogger.logDebug(e.toString());
				clientLogger.logDebug("Failed to download complete updated app.");
				handleDownloadFail(callbackContext);
			}
			catch (IOException e) {
				clientLogger.logDebug(e.toString());
				clientLogger.logDebug("Failed to download complete updated app.");
				handleDownloadFail(callbackContext);
			}
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					clientLogger.logDebug(e.toString());
				}
			}
		}
	}	

	/**
	 * Creates the parent directories outermost first by recursing on the shorter prefix. For
	 * "/d/a/b/f.js" it recurses on "/d/a/", then "/d/", then "/", and stops there because that
	 * string has only one slash; "/d/", "/d/a/" and "/d/a/b/" are then created in that order.
	 */
	private void verifyDirectoryPath(String filename) {
		// create every missing parent directory of the given file path
		int lastSlash = filename.lastIndexOf("/");
		String directory = filename.substring(0,lastSlash + 1);
		if (directory.indexOf("/") != directory.lastIndexOf("/")) {
			int nextIndex = filename.lastIndexOf("/",lastSlash - 1);
			verifyDirectoryPath(directory.substring(0,nextIndex + 1));
		}
		File fmd = new File(directory);
		if (!fmd.exists()) {
			if (!fmd.mkdir())
				clientLogger.logDebug("Unable to create directory: " + directory);
		}
	}

	/**
	 * A single mkdir is enough because the app's files directory already exists.
	 */
	private void createDocumentsDirectory() {
		_documentsDirectory = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "documents");
		if (!_documentsDirectory.exists()) {
			if (!_documentsDirectory.mkdir())
				clientLogger.logDebug("Unable to create directory: documents");
		}
	}

	private void createDownloadDirectory() {
		_downloadDirectory = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "download");
		if (!_downloadDirectory.exists()) {
			if (!_downloadDirectory.mkdir())
				clientLogger.logDebug("Unable to create directory: download");
		}
	}

	private void createBackupDirectory() {
		_backupDirectory = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "backup");
		if (!_backupDirectory.exists()) {
			if (!_backupDirectory.mkdir())
				clientLogger.logDebug("Unable to create directory: backup");
		}
	}

	/**
	 * Deleting and recreating the directory keeps the field pointing at an existing, empty
	 * directory.
	 */
	private void clearDocumentsDirectory() {
		deleteDirectory(_documentsDirectory);
		createDocumentsDirectory();
	}

	private void clearDownloadDirectory() {
		deleteDirectory(_downloadDirectory);
		createDownloadDirectory();
	}

	private void clearBackupDirectory() {
		deleteDirectory(_backupDirectory);
		createBackupDirectory();
	}

	/**
	 * Removes children depth first and then the directory itself. A failure is only logged, so
	 * part of the tree can remain.
	 */
	private void deleteDirectory(File path) {
		File[] files = path.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				}
				else {
					if (!f.delete())
						clientLogger.logDebug("Unable to delete file: " + f.getName());
				}
			}
		}
		if (!path.delete())
			clientLogger.logDebug("Unable to delete directory: " + path.getName());
	}
	/**
	 * Mirrors the source tree into the target by renaming files, and creates a matching
	 * subdirectory under the backup when one is given. The source directories are left in place,
	 * emptied of files.
	 */
	private void moveFiles(File fromDirectory, File toDirectory, File backupDirectory) {
		File[] files = fromDirectory.listFiles();     
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					File newDirectory = new File(toDirectory, f.getName());
					if (!newDirectory.exists()) {
						if (!newDirectory.mkdir())
							clientLogger.logDebug("Unable to create directory: " + f.getName());
					}
					File backupSubDirectory = null;
					if (backupDirectory != null) {
						backupSubDirectory = new File(backupDirectory, f.getName());
						if (!backupSubDirectory.exists()) {
							if (!backupSubDirectory.mkdir())
								clientLogger.logDebug("Unable to create backup directory: " + f.getName());
						}
					}
					moveFiles(f, newDirectory, backupSubDirectory);
				}
				else {
					moveFile(f, toDirectory, backupDirectory);
				}
			}
		}
	}

	private void moveFiles(File fromDirectory, File toDirectory) {
		moveFiles(fromDirectory, toDirectory, null);
	}

	/**
	 * A target that already exists is renamed into the backup directory when one is given, or
	 * deleted otherwise, before the source is renamed into its place.
	 */
	private void moveFile(File fromFile, File toDirectory, File backupDirectory) {
		File toFile = new File(toDirectory, fromFile.getName()); 
		if (toFile.exists()) {
			if (backupDirectory != null) {
				toFile = new File(toDirectory, fromFile.getName());
				File backupFile = new File(backupDirectory, fromFile.getName());
				if (!toFile.renameTo(backupFile))
					clientLogger.logDebug("Could not rename " + toFile.toString() + " to " + backupFile.toString());
			}
			else {
				if (!toFile.delete())
					clientLogger.logDebug("Unable to delete file: " + toFile.getName());
			}
		}
		if (!fromFile.renameTo(toFile))
			clientLogger.logDebug("Could not rename " + fromFile.toString() + " to " + toFile.toString());		 
	}

	private void moveFile(File fromFile, File toDirectory) {
		moveFile(fromFile, toDirectory, null);
	}

	/**
	 * AssetManager.list returns no children for a file, so an empty list is copied as a single
	 * file; otherwise a directory is created and each child is handled recursively.
	 */
	private void copyAssets(AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			String [] files = assetManager.list(fromAssetPath);
			if (files.length == 0) {
				copyAsset(assetManager, fromAssetPath, toPath);
			} 
			else {
				String path = toPath;
				File dir = new File(path);
				if (!dir.exists()) {
					if (!dir.mkdirs())
						clientLogger.logDebug("Unable to create directory: " + path);
				}
				for (int i = 0; i < files.length; ++i) {
					// Avoids a leading slash in the asset path when starting from the asset root
					// "".
					copyAssets(assetManager,
							(fromAssetPath.equals("") ? "" : fromAssetPath+"/") + files[i],
									toPath+"/"+files[i]);
				}
			}
		}
		catch (IOException ex) {
			clientLogger.logDebug("Error copying assets", ex);
		}
	}

	/**
	 * Copies the files named in the bundled asset.index, one relative path per line, from the
	 * asset folder to the target directory. The map records directories already created so each
	 * one is made only once.
	 */
	private void indexCopyAssets(String fromAssetPath, String toPath) {
		AssetManager assetManager = _cordova.getActivity().getAssets();
		InputStream in = null;
		Scanner s = null;
		try {
			String assetIndexName = "asset.index";
			in = assetManager.open(assetIndexName);
			s = new Scanner(new BufferedInputStream(in), Charset.defaultCharset().name());
			String line;
			File dir;
			HashMap<String,String> dirs = new HashMap<String,String>(100);
			while (s.hasNextLine()) {
				line = s.nextLine();
				String fromFile = fromAssetPath + "/" + line;
				String toFile = toPath + "/" + line;
				int lastSlash = line.lastIndexOf('/');
				if (lastSlash > -1) {
					String path = toPath + "/" + line.substring(0,lastSlash);
					if (!dirs.containsKey(path)) {
						dirs.put(path,path);
						dir = new File(path);
						if (!dir.exists()) {
							if (!dir.mkdirs())
								clientLogger.logDebug("Unable to create directory: " + path);
						}
					}
				}
				copyAsset(assetManager, fromFile, toFile);
			}
		}
		catch (IOException ex) {
			String message = ex.getMessage();
			// An exception whose message is exactly the index's name is taken to mean the index is
			// missing, and the slower list-based copy runs instead; any other error is only
			// logged.
			if ("asset.index".equals(message)) {
				clientLogger.logDebug("asset.index not found, using list");
				copyAssets(assetManager, fromAssetPath, toPath);
			}
			else
				clientLogger.logDebug("Error copying assets", ex);
		}
		finally {
			if (s != null) {
				s.close();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					clientLogger.logDebug(ioe.toString());
				}
			}
		}
	}

	/**
	 * Streams the asset in 4096-byte chunks; an error is logged and a partly written target file
	 * may remain.
	 */
	private void copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(fromAssetPath);
			out = new FileOutputStream(toPath);
			byte[] buffer = new byte[4096];
			int read;
			while((read = in.read(buffer)) != -1){
				out.write(buffer, 0, read);
			}
			out.flush();
		}
		catch(IOException ex) {
			clientLogger.logError("Error copying assets " + fromAssetPath, ex);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					clientLogger.logDebug(ioe.toString());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					clientLogger.logDebug(ioe.toString());
				}
			}
		}
	}

	private void restoreFromBackup() {
		// Moves without a backup, so a documents file with the same name is deleted and replaced
		// by the backed-up copy.
		moveFiles(_backupDirectory, _documentsDirectory);
		clearBackupDirectory();
	}

	boolean hasPendingUpdate() {
		// Any entry in the download directory, even a leftover from a failed attempt, counts as a
		// pending update.
		return (_downloadDirectory.exists() && _downloadDirectory.listFiles().length > 0);
	}

	boolean shouldResetOnRelaunch() {
		return _resetOnRelaunch;
	}

	/**
	 * Does nothing when the documents directory is empty, which leaves the bundled content
	 * showing.
	 */
	void doRedirect() {
		if (_documentsDirectory.exists() && _documentsDirectory.listFiles().length > 0) {
			try {
				final String newURL = getAppInfo().getString("url");
				if (newURL != null) {
					// The web view's methods are called on the UI thread. The cache is cleared
					// before navigating and the history after it, so neither stale files nor the
					// old page can be reached.
					_cordova.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							_webView.clearCache();
							_webView.sendJavascript("window.location.replace(" + JSONObject.quote(newURL) + ");");
							clientLogger.logDebug("Launching the application from " + newURL);
							_webView.clearHistory();
						}
					});
				}
			} catch (JSONException e) {
				clientLogger.logDebug(e.toString());
			}
		}
	}

	private void createInstallInProgressFile() throws IOException {
		File installInProgressFlag = new File(_documentsDirectory.getAbsolutePath() + "/installInProgress");
		if (!installInProgressFlag.exists()) {
			if (!installInProgressFlag.createNewFile())
				clientLogger.logError("Unable to create flag file for install in progress.");
		}	
	}

	/**
	 * Reads and deletes __updateInfo.json first so it is not moved into documents. A "complete"
	 * update replaces the documents directory wholesale, while a "delta" update lays files over it
	 * and then applies the delete list. Each failure is only logged, and nothing is reported to
	 * the caller.
	 */
	void installApp() {
		try {
			File update = new File(_downloadDirectory.getAbsolutePath() + "/__updateInfo.json");
			JSONObject jsonSource;
			if (update.exists()) {
				jsonSource = readFileToJSON(update);	
				String updateType = jsonSource.getString("UpdateType");
				int revision = jsonSource.getInt("Revision");
				if (!update.delete())
					clientLogger.logDebug("Unable to delete file: " + update.getName());
				boolean hasWWWDirectory = false;
				File www = new File(_downloadDirectory.getAbsolutePath() + "/www");
				// A package can hold its content in a www folder with config.xml beside it, or
				// hold the content at its root.
				hasWWWDirectory = (www.exists() && www.isDirectory());
				clearBackupDirectory(); // extra precaution
				if (updateType.equals("complete")) {
					// Documents is emptied before the move, so existing files have nothing to back
					// up during a complete install.
					clearDocumentsDirectory();
					createInstallInProgressFile();
					if (hasWWWDirectory) {
						moveFiles(www, _documentsDirectory, _backupDirectory);
						// config.xml sits beside the www folder
						File configXML = new File(_downloadDirectory, "config.xml");
						if (configXML.exists())
							moveFile(configXML, _documentsDirectory, _backupDirectory);
					}
					else {
						moveFiles(_downloadDirectory, _documentsDirectory, _backupDirectory);
					}
					clearDownloadDirectory();
				}
				else if (updateType.equals("delta")) {
					createInstallInProgressFile();
					File delta;
					if (hasWWWDirectory) {
						moveFiles(www, _documentsDirectory, _backupDirectory);
						// config.xml sits beside the www folder
						File configXML = new File(_downloadDirectory, "config.xml");
						if (configXML.exists())
							moveFile(configXML, _documentsDirectory, _backupDirectory);
						// With the www layout the .smpdelta file stays at the download root;
						// otherwise it moves into documents along with the rest of the content.
						delta = new File(_downloadDirectory.getAbsolutePath() + "/.smpdelta");
					}
					else {
						moveFiles(_downloadDirectory, _documentsDirectory, _backupDirectory);
						delta = new File(_documentsDirectory.getAbsolutePath() + "/.smpdelta");
					}
					if (delta.exists()) {
						JSONObject smpdelta = readFileToJSON(delta);
						JSONObject deltaObject = smpdelta.getJSONObject("delta");
						JSONArray deleted;
						if (deltaObject.isNull("deleted"))
							deleted = null;
						else
							deleted = deltaObject.getJSONArray("deleted");
						if (deleted != null) {
							int length = deleted.length();
							for (int i=0;i<length;i++) {
								String fileName = deleted.getString(i);
								// Delete paths are relative to the package, so the "www/" prefix
								// is dropped for the www layout. For example, "www/js/old.js"
								// becomes "js/old.js" and moves to backup/js/.
								if (hasWWWDirectory && (deleted.getString(i).startsWith("www/")))
									fileName = fileName.substring(4);
								clientLogger.logDebug("About to delete (move to backup) " + fileName);
								File from = new File(_documentsDirectory.getAbsolutePath() + "/" + fileName);
								File toPath = new File(_backupDirectory.getAbsolutePath() + "/" + fileName);
								// Both ends are checked after canonical resolution, so an entry
								// that resolves outside documents or backup is skipped rather than
								// moved.
								if (!isInsideDirectory(from, _documentsDirectory) || !isInsideDirectory(toPath, _backupDirectory)) {
									clientLogger.logDebug("Skipping delete of " + fileName + ", it is outside the documents directory.");
									continue;
								}
								if (from.exists()) {
									if (from.isDirectory()) {
										toPath.mkdirs();
										moveFiles(from, toPath);
									}
									else {
										toPath.getParentFile().mkdirs();
										moveFile(from, toPath.getParentFile());
									}
								}
							}
						}
						if (!delta.delete())
							clientLogger.logDebug("Unable to delete file: " + delta.getName());
					}
					clearDownloadDirectory();
				}
				// The revision and the start URL from the newly installed config.xml are recorded
				// only after every file is in place.
				setAppInfo(revision, getApplicationURL());
				// Backup and the marker are cleared last; an exception before this point leaves
				// the marker, so the next initialize restores from backup.
				clearBackupDirectory();
				File installInProgressFlag = new File(_documentsDirectory.getAbsolutePath() + "/installInProgress");
				if (!installInProgressFlag.delete())
					clientLogger.logDebug("Unable to delete flag file for install in progress.");
			}
		} catch (FileNotFoundException e) {
			clientLogger.logDebug(e.toString());
		} catch (IOException e) {
			clientLogger.logDebug(e.toString());
		} catch (JSONException e) {
			clientLogger.logDebug(e.toString());
		} catch (ParserConfigurationException e) {
			clientLogger.logDebug(e.toString());
		} catch (SAXException e) {
			clientLogger.logDebug(e.toString());
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator is appended so that
	 * "documents2" does not match "documents", and the directory itself counts as outside.
	 */
	private boolean isInsideDirectory(File file, File directory) throws IOException {
		String basePath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(basePath + File.separator);
	}

	private String getApplicationURL() throws ParserConfigurationException, SAXException, IOException {
		String contentFileName = null;
		InputStream configInputStream;
		if (_documentsDirectory.exists() && _documentsDirectory.listFiles().length > 0) {
			File configXML = new File(_documentsDirectory, "config.xml");
			if (configXML.exists()) {
				configInputStream = null;
				try {
					configInputStream = new FileInputStream(configXML);
					PluginConfig newConfig = PluginConfig.parse(configInputStream);
					contentFileName = newConfig.getContentFileName();
				}
				finally {
					if (configInputStream != null) {
						try {
							configInputStream.close();
						} catch (IOException ioe) {
							clientLogger.logDebug(ioe.toString());
						}
					}
				}
			}
		}
		if (contentFileName == null) {
			AssetManager assetManager = _cordova.getActivity().getAssets();
			configInputStream = null;
			try {
				configInputStream = assetManager.open("www/config.xml");
			} catch (FileNotFoundException e) {
				clientLogger.logDebug(e.toString());
			}
			if (configInputStream != null) {
				try {
					PluginConfig newConfig = PluginConfig.parse(configInputStream);
					contentFileName = newConfig.getContentFileName();
				}
				finally {
					if (configInputStream != null) {
						try {
							configInputStream.close();
						} catch (IOException ioe) {
							clientLogger.logDebug(ioe.toString());

						}
					}
				}
			}
		}
		if (contentFileName == null)
			contentFileName = "index.html";
		return "file://" + new File(_documentsDirectory, contentFileName).toString();
	}

	/**
	 * Returns null when the file is missing or cannot be read or parsed. An empty file gives a
	 * zero-length buffer, reads 0 bytes, and fails to parse "" as JSON, so it also yields null.
	 */
	private JSONObject readFileToJSON(File file) {
		JSONObject returnValue = null;
		if (file.exists()) {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				// Sizes the buffer from available(); the loop keeps reading until read returns 0
				// or -1.
				StringBuilder sb = new StringBuilder(inputStream.available());
				byte[] input = new byte[inputStream.available()];
				int count;
				while ((count = inputStream.read(input)) > 0) {
					sb.append(new String(input, 0, count, Charset.defaultCharset()));
				}
				JSONObject json = new JSONObject(sb.toString());
				returnValue = json;
			} catch (FileNotFoundException e) {
				clientLogger.logDebug(e.toString());
			} catch (IOException e) {
				clientLogger.logDebug(e.toString());
			} catch (JSONException e) {
				clientLogger.logDebug(e.toString());
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
						clientLogger.logDebug(ioe.toString());
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Reads disk only while the cache is null, so a failed or missing read is tried again on the
	 * next call; setAppInfo replaces the cache directly.
	 */
	JSONObject getAppInfo() {
		if (_appInfo == null) {
			File appFile = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "app.json");
			if (appFile.exists())
				_appInfo = readFileToJSON(appFile);
		}
		return _appInfo;
	}
	
	public int getLocalRevision() {
		// Parses config.xml on every call instead of caching the result.
		ConfigXmlParser configXMLParser = new ConfigXmlParser();
		configXMLParser.parse(_cordova.getActivity());
		CordovaPreferences preferences = configXMLParser.getPreferences();
		return preferences.getInteger(REVISION_PREFERENCE, 0);
	}

	/**
	 * The cache is replaced before the file is written, so even when the write fails, later
	 * getAppInfo calls return the new values for this run.
	 */
	private void setAppInfo(int revision, String startUrl) {
		FileOutputStream outputStream = null;
		File appFile = new File(_cordova.getActivity().getApplicationContext().getFilesDir(), "app.json");
		try {
			if (appFile.exists()) {
				if (!appFile.delete())
					clientLogger.logDebug("Unable to delete file: " + appFile.getName());
			}
			_appInfo = new JSONObject();
			_appInfo.put("revision", revision);
			_appInfo.put("url", startUrl);
			outputStream = new FileOutputStream(appFile);
			outputStream.write(_appInfo.toString().getBytes(Charset.defaultCharset()));
		} catch (IOException e) {
			clientLogger.logDebug(e.toString());
		} catch (JSONException e) {
			clientLogger.logDebug(e.toString());
		}
		finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ioe) {
					clientLogger.logDebug(ioe.toString());
				}
			}
		}
	}

	/**
	 * Records the downloaded update as pending in __updateInfo.json and fires updateready. A delta
	 * arriving while documents is empty first gets the bundled www assets copied in, so it can be
	 * applied on top of complete content.
	 */
	private void handleDownloadSuccess(CallbackContext callbackContext, JSONObject updateArgs, int revision, String updateType) throws FileNotFoundException, IOException {
		File updateInfoJSONFile = new File(_downloadDirectory.getAbsolutePath() + "/__updateInfo.json");
		// A non-null update replaces any existing record; with a null update the existing record
		// is kept.
		if (updateInfoJSONFile.exists() && updateArgs != null) {
			if (!updateInfoJSONFile.delete())
				clientLogger.logDebug("Unable to delete file: " + updateInfoJSONFile.getName());
		}
		// updateArgs may be null when re-running an interrupted asset copy. In that case the
		// existing file is kept and is not rewritten.
		if (!updateInfoJSONFile.exists() && updateArgs != null) {
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(updateInfoJSONFile);
				outputStream.write(updateArgs.toString().getBytes(Charset.defaultCharset()));
				outputStream.flush();
			}
			finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException ioe) {
						clientLogger.logDebug(ioe.toString());
					}
				}
			}
		}
		if (updateType.equals("delta")) {
			File[] files = _documentsDirectory.listFiles(); 
			if (files == null || files.length == 0) {
				// a first delta needs the bundled assets copied into the documents directory
				clientLogger.logDebug("Copying assets for initial delta.");
				// The marker makes an interrupted copy visible to the next checkForUpdates, which
				// then empties documents and copies again.
				File assetCopyInProgressFlag = new File(_documentsDirectory.getAbsolutePath() + "/assetCopyInProgress");
				if (!assetCopyInProgressFlag.exists()) {
					if (!assetCopyInProgressFlag.createNewFile())
						clientLogger.logError("Unable to create flag file for delta assets copy.");
				}
				indexCopyAssets("www", _documentsDirectory.getAbsolutePath());
				if (!assetCopyInProgressFlag.delete())
					clientLogger.logDebug("Unable to delete flag file for delta assets copy.");
				clientLogger.logDebug("Copying assets for initial delta is complete.");
			}
		}

		// Ends the update here as well; checkForUpdates' finally block then calls onUpdateEnd
		// again on the same callback.
		fireUpdateReady(revision, callbackContext);
		onUpdateEnd(callbackContext);
	}

	/**
	 * Sends a bare error event with no status, then ends the update.
	 */
	private void handleDownloadFail(CallbackContext callbackContext) {
		sendJSEvent(callbackContext, "error");
		onUpdateEnd(callbackContext);		
	}

	void setWIFIDownloadLimit(int limit) {
		// Negative limits become 0, which turns the cellular size check off.
		limit = limit < 0 ? 0 : limit;
		_wifiDownloadLimit = limit;
	}

	/**
	 * Counts the bytes that pass through to the wrapped stream, so unzip progress can be compared
	 * with the download's Content-Length.
	 */
	private static class SimpleTrackingInputStream extends FilterInputStream {
		private long bytesRead = 0;
		
		public SimpleTrackingInputStream(InputStream inputStream) {
			super(inputStream);
		}
		
		private int updateBytesRead(int byteCount) {
			// The -1 end-of-stream marker is not added to the count.
			if (byteCount != -1) {
				bytesRead += byteCount;
			}
			return byteCount;
		}
		
		@Override
		public int read() throws IOException {
			return updateBytesRead(super.read());
		}
		
		@Override
		public int read(byte[] buffer) throws IOException {
			return updateBytesRead(super.read(buffer));
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			return updateBytesRead(super.read(buffer, offset, length));
		}

		@Override
		public long skip(long byteCount) throws IOException {
			// Bytes that are skipped are counted as well, since they were still consumed from the
			// underlying stream.
			byteCount = super.skip(byteCount);
			updateBytesRead((int)byteCount);
			return byteCount;
		}
		
		public long getTotalRawBytesRead() {
			return bytesRead;
		}
	}
}
