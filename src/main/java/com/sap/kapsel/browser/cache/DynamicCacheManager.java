package com.sap.kapsel.browser.cache;

import android.content.Context;
import android.net.Uri;

import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic cache manager that checks for changes in app resources at runtime as the web app requests them in order
 * to keep the cache up to date with resource files.
 */
public class DynamicCacheManager implements CacheManager {

    private static final long serialVersionUID = -3047515229203162213L;

    public static final String CACHE_ROOT = "/www/cache/fiori";
    static ClientLogger clientLogger = null;
    private static final String FILE_MIME_LIST = "keb_mime.txt";
    private static final String FILE_CACHEBUSTER_LIST = "keb_cachebusterlist.txt";
    private static DynamicCacheManager _manager;

    private boolean _initComplete = false;
    private transient Context _context;
    private transient CacheListener _cacheListener;
    private String _applicationUrl;
    private ReadWriteLock _rwLock = new ReentrantReadWriteLock(true);

    public synchronized static DynamicCacheManager getInstance() {
        if (_manager == null) {
            _manager = new DynamicCacheManager();
        }
        return _manager;
    }

    /**
     * The dynamic caching manager always returns true, because it does not require any preloading of files.
     *
     * @return true if the cache is available for use, otherwise false
     */
    @Override
    public boolean isCacheAvailable() {
        return true;
    }

    /**
     * Method used by KapselBrowser to initialize the cache directory.
     *
     * @param context - The application context.
     */
    @Override
    public void init(Context context) {
        // Only the first call takes effect; later contexts are ignored.
        if (!_initComplete) {
            // init logger
            clientLogger = Supportability.getInstance().getClientLogManager(context).getLogger("SMP_CACHE_MANAGER");

            // init environment
            _context = context;
            initializeCache();
            _initComplete = true;
        }
    }

    /**
     * Ensures that we have the directories needed to execute the manager.
     */
    private void initializeCache() {
        createCacheDirectory();
    }

    /**
     * Creates that directory structure that will be used to hold the various items.
     */
    private void createCacheDirectory() {
        File root = getCacheRootDir(null);
        if (!root.exists()) {
            boolean created = root.mkdirs();
            if (!created) {
                clientLogger.logError("Could not create cache root directory!");
            }
        }
    }

    /**
     * Method used to evict cache entries. When path is null ALL cache entries will be evicted, otherwise only the
     * specified path or file will be deleted.
     *
     * @param path the url whose cached directory is evicted, or null for the whole cache
     */
    private void evictCache(String path) {
        // The write lock is reentrant, so clearCache can hold it and call this method without
        // deadlock.
        Lock lock = _rwLock.writeLock();
        try {
            lock.lock();
            if (path != null) {
                // purge either a specific file or a directory
                String dirPath = getDirPath(path);
                // Only the directory part of the url is used, so evicting an app url clears the
                // whole directory of its manifest.
                File file = getCacheRootDir(encode(dirPath));
                if (!isInCacheRoot(file)) {
                    clientLogger.logError("Cache path is outside of the cache root: " + path);
                    return;
                }
                if (file.isFile()) {
                    // if the path is a file, then purge its parent directory
                    purgeDirectory(file.getParentFile());
                } else {
                    purgeDirectory(file);
                }
            } else {
                // purge cache root directory and reinitialize the cache
                purgeDirectory(getCacheRootDir(null));
                initializeCache();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Recursively purges files in a given directory
     *
     * @param fileOrDirectory The file or directory
     */
    void purgeDirectory(File fileOrDirectory) {
        // listFiles can return null on an I/O error or when the directory vanished meanwhile,
        // which would throw here.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                purgeDirectory(child);
        // Children are deleted first because File.delete fails on a non-empty directory.
        boolean result = fileOrDirectory.delete();
        if (!result) {
            clientLogger.logError("could not delete cached file: " + fileOrDirectory);
        }
    }

    /**
     * Notifies the listeners that all cache files have been deleted
     */
    private void fireEvictAll() {
        if (_cacheListener != null)
            _cacheListener.evictAll();
    }

    /**
     * Checks if the cache is valid and if not flush the outdated cache
     */
    @Override
    public void checkCacheInvalidation() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                clientLogger.logDebug("Cache Invalidation started");
                invalidateCache();
                clientLogger.logDebug("Cache Invalidation complete");
            }
        });
        t.start();
    }

    /**
     * Returns the current manifest files for a list of applications
     *
     * @param batchUrl - the url used for making a batch request to the server
     * @param appNames - the list of application names
     * @return Map of appName -> JSONObject containing the contents of the manifest file
     * @throws MalformedURLException
     * @throws IOException
     * @throws JSONException
     */
    private Map<String, JSONObject> getManifestFiles(String batchUrl, List<String> appNames)
            throws MalformedURLException, IOException, JSONException {
        String postBody = "";
        try {
            postBody = getBatchRequestPostData(appNames);
            String content = DownloadHelper.getInstance().postData(batchUrl, postBody.toString(), getApplicationUrl());
            // parse JSON
            JSONObject obj = new JSONObject(content);
            // check if we have a valid batch response
            boolean validBatchResponse = true;
            // A response holding a "batch" key is a multi-app response; without it the whole
            // object is taken as the manifest of a single app.
            try {
                obj.getString("batch");
            } catch (JSONException e) {
                validBatchResponse = false;
                // continue processing to account for the case when we are requesting a single app
            }
            // store the results of this batch request
            Map<String, JSONObject> manifestFiles = new LinkedHashMap<>();
            if (validBatchResponse) {
                // we have a valid batch response
                JSONArray appNameArray = obj.names();
                if (appNameArray != null)
                    for (int i = 0; i < appNameArray.length(); i++) {
                        String appName = appNameArray.getString(i);
                        // the batch response includes the name of the "batch" itself, and we should ignore that name
                        if (!appName.equalsIgnoreCase("batch")) {
                            try {
                                JSONObject appObj = obj.getJSONObject(appName);
                                manifestFiles.put(appName, appObj);
                            } catch (JSONException e) {
                                clientLogger.logDebug("Invalid response from batch request. Details: " + e.toString());
                                clientLogger.logDebug("PostBody = " + postBody);
                                clientLogger.logDebug(content);
                            }
                        }
                    }
            } else {
                // the server has returned a non-batch JSON file
                // this is expected when we are requesting a single app (appNames.size() == 1)
                if (appNames != null) {
                    // With several app names and no "batch" key the response cannot be matched to
                    // an app, so an empty map is returned.
                    if (appNames.size() == 1) {
                        String appName = appNames.get(0);
                        manifestFiles.put(appName, obj);
                    } else {
                        clientLogger.logDebug("Invalid server response for batch request. Enable debug logging for details.");
                        clientLogger.logDebug("PostBody = " + postBody);
                        clientLogger.logDebug(content);
                    }
                }
            }
            clientLogger.logDebug("(Batch) found " + manifestFiles.size() + "app manifests");
            return manifestFiles;
        } catch (JSONException e) {
            clientLogger.logError("Batch request to get manifest files failed. Details: "
                    + e.toString());
            throw e;
        }
    }

    /**
     * Returns the batch url
     *
     * @param cacheBusterProps - a property list of urls for cache busters
     * @return The batch url
     */
    private String getBatchRequestUrl(Properties cacheBusterProps) {
        String result = null;
        // get the batch url, eg: http://host:port/sap/opu/userrequest/SM_ESSFND/sap-ui-cachebuster-info.json
        if (cacheBusterProps != null && cacheBusterProps.size() > 0) {
            // process all the keys
            Set<String> keys = cacheBusterProps.stringPropertyNames();
            // Properties has no order, so with several entries an arbitrary key becomes the batch
            // url.
            for (String key : keys) {
                // get the url for the batch
                result = key;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a list of application names based on entries in the property list
     *
     * @param cacheBusterProps The list of entries
     * @return the list of application names
     */
    private List<String> getAppNames(Properties cacheBusterProps) {
        List<String> result = new ArrayList<String>();
        if (cacheBusterProps != null && cacheBusterProps.size() > 0) {
            // process all the keys
            Set<String> keys = cacheBusterProps.stringPropertyNames();
            for (String key : keys) {
                int index = key.lastIndexOf("/");
                StringBuilder sb = new StringBuilder();
                if (index != -1) {
                    sb.append(key.substring(0, index));
                    sb.append("/");
                } else {
                    sb.append(key);
                }
                result.add(sb.toString());
            }
        }
        return result;
    }

    /**
     * Returns the post data for the batch request
     *
     * @param appNames - list of application names
     * @return The post data for the batch request
     */
    private String getBatchRequestPostData(List<String> appNames) {
        String postRequest = "";
        if (appNames != null) {
            StringBuilder sb = new StringBuilder();
            // append each entry
            for (String str : appNames) {
                sb.append(str);
                sb.append("\n");
            }
            postRequest = sb.toString();
        }
        return postRequest;
    }

    /**
     * Returns the query string for the specified url
     *
     * @param key the url
     * @return The query string for the specified url
     */
    private String getQueryString(String key) {
        String result = null;
        // get query string, eg: http://host:port/sap/opu/userrequest/SM_ESSFND/sap-ui-cachebuster-info.json?id1=one
        String customData = getQuery(key);
        if (customData != null) {
            result = customData;
        }
        return result;
    }

    /**
     * Performs the cache invalidation for both apps and UI5
     */
    private void invalidateCache() {
        // Runs on a background thread started by checkCacheInvalidation, so this must never touch
        // UI objects.
        CacheEvictor evictor = new CacheEvictor(getApplicationUrl(), new File(_context.getApplicationInfo().dataDir));
        Properties cacheBusterProps = readCacheBusterList();

        boolean deletedCache = false;

        // first compare the UI5 cacheBusterToken
        String ui5ManifestUrl = FioriUrlHelper.getCacheBusterUrlForUI5(getApplicationUrl());
        if (ui5ManifestUrl != null) {
            try {
                clientLogger.logDebug("UI5 Processing " + ui5ManifestUrl);
                long start = System.currentTimeMillis();
                // first download the file if it is not already available locally
                downloadUI5ManifestIfNotExists();
                File localFile = getLocalFile(ui5ManifestUrl);
                if (localFile != null) {
                    CacheEvictor.EvictorResult result = evictor.ui5Changed(localFile, ui5ManifestUrl,
                            getApplicationUrl());
                    long end = System.currentTimeMillis();
                    clientLogger.logDebug("UI5 Time (ms): " + (end - start));
                    if (result.ui5changed) {
                        // UI5 has changed
                        evictCache(null);
                        deletedCache = true;
                        clientLogger.logDebug("UI5 changed ... blowing away the kapsel and browser cache");
                    }
                }
            } catch (MalformedURLException e) {
                clientLogger.logDebug("Could not check invalidation for UI5 url path: " + ui5ManifestUrl
                        + " due to " + e.toString());
            } catch (IOException e) {
                clientLogger.logDebug("Could not check invalidation for UI5 url path: " + ui5ManifestUrl
                        + " due to " + e.toString());
            }
        }

        // if the UI5 hasn't changed, then compare the app manifests
        if (!deletedCache) {
            String batchUrl = getBatchRequestUrl(cacheBusterProps);
            if (batchUrl == null)
                return;
            // get the apps cachebuster urls by trimming cacheBusterProps
            List<String> appNames = getAppNames(cacheBusterProps);
            // get query strings
            String queryString = getQueryString(batchUrl);
            // perform the batch request
            Map<String, JSONObject> manifestFiles = null;
            try {
                manifestFiles = getManifestFiles(batchUrl, appNames);
                if (manifestFiles == null)
                    return;
            } catch (MalformedURLException e) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + e.toString());
                return;
            } catch (IOException e) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + e.toString());
                return;
            } catch (JSONException e) {
                clientLogger.logError("Cache Invalidation FAILURE. Details: " + e.toString());
                return;
            }

            // process all the retrieved manifests
            Set<String> appNameSet = manifestFiles.keySet();
            for (String appName : appNameSet) {
                // The lookup key is rebuilt as app name plus the manifest name plus the batch
                // url's query, so it only matches entries logged with that same query.
                String appUrl = appName + "sap-ui-cachebuster-info.json";
                if (queryString != null) {
                    appUrl += "?" + queryString;
                }
                // get the file
                String localManifestFileName = cacheBusterProps.getProperty(appUrl);
                if (localManifestFileName != null) {
                    File localManifestFile = new File(localManifestFileName);
                    if (localManifestFile.exists()) {
                        // get the corresponding remote manifest
                        JSONObject remoteManifest = manifestFiles.get(appName);
                        try {
                            clientLogger.logDebug("Processing ... " + appName);
                            long start = System.currentTimeMillis();
                            CacheEvictor.EvictorResult result = evictor.appChanged(localManifestFile, remoteManifest);
                            long end = System.currentTimeMillis();
                            clientLogger.logDebug("Time (ms): " + (end - start));
                            // A UI5 change found in one app clears everything, so the remaining
                            // apps need no check.
                            if (result.ui5changed) {
                                // UI5 has changed
                                evictCache(null);
                                deletedCache = true;
                                clientLogger.logDebug("UI5 changed ... deleting browser cache");
                                break;
                            } else if (result.appchanged) {
                                deletedCache = true;
                                evictCache(appName);
                                clientLogger.logDebug("app changed ... deleting browser cache");
                            }
                        } catch (JSONException e) {
                            clientLogger.logError("Could not check invalidation for url path: " + appName
                                    + " due to: " + e.toString());
                        } catch (IOException e) {
                            clientLogger.logError("Could not check invalidation for url path: " + appName
                                    + " due to: " + e.toString());
                        }
                    }
                }
            }
        }

        // Listeners are told once at the end, even when only single apps were evicted.
        if (deletedCache) {
            fireEvictAll();
        }
    }

    private File getCacheRootDir(String subDirPath) {
        File result = null;
        if (subDirPath != null && !subDirPath.isEmpty()) {
            String cacheDir = _context.getApplicationInfo().dataDir + CACHE_ROOT;
            if (!subDirPath.startsWith("/")) {
                subDirPath = "/" + subDirPath;
            }
            result = new File(cacheDir + subDirPath);
        } else {
            result =  new File(_context.getApplicationInfo().dataDir + CACHE_ROOT + "/");
        }
        return result;
    }

    /**
     * Only file names ending in component.js or component-preload.js count, compared in lower case
     * so "Component.js" matches too.
     */
    private boolean isNewResource(final String urlPath) {
        boolean result = false;
        String filename = getFileName(urlPath);
        if (filename != null) {
            if (filename.toLowerCase(Locale.getDefault()).endsWith("component.js")
                    || filename.toLowerCase(Locale.getDefault()).endsWith("component-preload.js")) {
                result = true;
            }
        }
        return result;
    }

    private void downloadCacheBusterFile(final String cacheBusterUrl) {
        if (cacheBusterUrl != null) {
            File cacheBusterFile = writeToFile(cacheBusterUrl);
            if (cacheBusterFile != null) {
                logCacheBuster(cacheBusterUrl);
            }
        } else {
            clientLogger.logError("Invalid url for cachebuster file " + cacheBusterUrl);
        }
    }

    private void downloadCacheBusterFiles(final String urlPath) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // download the app cache buster file
                String cacheBusterUrl = FioriUrlHelper.getCacheBusterUrl(urlPath);
                downloadCacheBusterFile(cacheBusterUrl);
                // now get the UI5 cache buster file
                downloadUI5ManifestIfNotExists();
            }
        });
        t.start();
    }

    /**
     * Always returns null so the resource is loaded from the network; the call only starts the
     * background download of cache buster files.
     */
    @Override
    public Uri getCachedFile(final String urlPath) {
        // only component files trigger the cache buster download
        boolean isNewResource = isNewResource(urlPath);
        if (isNewResource) {
            downloadCacheBusterFiles(urlPath);
        }
        return null;
    }

    /**
     * Returns the local file that is associated with a specified url
     *
     * @param url - the url
     * @return the local file
     */
    private File getLocalFile(String url) {
        String filename = getFileName(url);
        String dirPath = getDirPath(url);
        // The directory is built from the url path only; host, port and query are dropped, so two
        // hosts with the same path share one local directory.
        File destDir = getCacheRootDir(encode(dirPath));
        // Checked before mkdirs so no directory is ever created outside the cache root.
        if (!isInCacheRoot(destDir)) {
            clientLogger.logError("Cache path is outside of the cache root! Url: " + url);
            return null;
        }
        if (!destDir.exists()) {
            boolean created = destDir.mkdirs();
            // mkdirs returns false when another thread created the directory first, so existence
            // is checked again before reporting failure.
            if (!created && !destDir.exists()) {
                clientLogger.logError("Couldn't create the destination directory!  Url: " + url
                        + " destDir: " + destDir.getAbsolutePath());
                return null;
            }
        }
        File destFile = new File(destDir, encode(filename));
        // The file name is checked separately because an encoded last segment can still resolve
        // outside the directory checked above.
        if (!isInCacheRoot(destFile)) {
            clientLogger.logError("Cache path is outside of the cache root! Url: " + url);
            return null;
        }
        return destFile;
    }

    /**
     * Checks that the given file resolves to a location inside the cache root directory.
     *
     * @param file - the file
     * @return true if the file is inside the cache root, otherwise false
     */
    private boolean isInCacheRoot(File file) {
        try {
            // Both sides are canonicalized so "..", "." and symbolic links are resolved before the
            // prefix test; comparing raw paths would let a url like "/a/../../x" escape the cache
            // root.
            String root = getCacheRootDir(null).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling such as ".../fiori2" does not pass as a
            // child of ".../fiori"; the root itself also counts as inside.
            return path.equals(root) || path.startsWith(root + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the root, so callers refuse it.
            return false;
        }
    }

    /**
     * Writes the cache buster file to local storage
     *
     * @param cacheBusterUrl the url for the cache buster
     */
    private File writeToFile(String cacheBusterUrl) {
        File destFile = null;
        try {
            destFile = getLocalFile(cacheBusterUrl);
            // now download the file from the server
            if (destFile != null) {
                // An existing file is never downloaded again, so a stale local manifest stays
                // until eviction removes it.
                if (!destFile.exists()) {
                    DownloadHelper.DownloadResult result = DownloadHelper.getInstance().downloadFile(
                            cacheBusterUrl, destFile, getApplicationUrl());
                    writeToMimeFile(result.getContentType(), destFile);
                } else {
                    clientLogger.logDebug("Exists: " + destFile.toString());
                }
            }
        } catch (MalformedURLException e) {
            clientLogger.logError("Cannot create file :(" + (destFile != null ? destFile.toString() : "null")
                    + ") due to : " + e.toString());
            destFile = null;
        } catch (IOException e) {
            clientLogger.logError("Cannot create file :(" + (destFile != null ? destFile.toString() : "null")
                    + ") due to : " + e.toString());
            destFile = null;
        }
        return destFile;
    }

    /**
     * Downloads the UI5 manifest cache buster file locally if it does not exist.
     */
    private void downloadUI5ManifestIfNotExists() {
        // use a different url for UI5 cache buster
        String launchpadurl = FioriUrlHelper.getCacheBusterUrlForUI5(getApplicationUrl());
        if (launchpadurl != null) {
            File file = getLocalFile(launchpadurl);
            if (file == null || !file.exists()) {
                file = writeToFile(launchpadurl);
                if (file == null) {
                    clientLogger.logError("Could not download the UI5 manifest file at : " + launchpadurl);
                }
            }
        }
    }

    /**
     * Appends an entry mapping the local file to its content type to the mime list file.
     *
     * @param contentType - the content type of the file
     * @param destFile    - the local file
     */
    private void writeToMimeFile(String contentType, File destFile) {
        try {
            // Opened in append mode, so each download adds a line and older lines for the same
            // file remain.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(new File(getCacheRootDir(null),
                    FILE_MIME_LIST),
                    true)));
            String entry = destFile.toString() + "=" + contentType;
            out.println(entry);
            out.flush();
            out.close();
        } catch (IOException e) {
            clientLogger.logError("Error writing to the mime list file");
        }
    }

    /**
     * Logs the cache buster to file
     *
     * @param actualUrl - actual url
     */
    private void logCacheBuster(String actualUrl) {
        Properties props = new Properties();
        File localCacheBuster = getLocalFile(actualUrl);
        if (localCacheBuster != null) {
            props.put(actualUrl, localCacheBuster.toString());
        } else {
            return;
        }

        PrintWriter out = null;
        try {
            // Appending stores a full properties block each time; when loading, a later entry for
            // the same key overrides the earlier one.
            out = new PrintWriter(new FileWriter(new File(getCacheRootDir(null),
                    FILE_CACHEBUSTER_LIST), true));
            props.store(out, null);
        } catch (IOException e) {
            clientLogger.logError("Cannot add cachebuster entry to list. Application invalidation may be affected.");
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Returns the cache buster list as a property list
     *
     * @return the cache buster list
     */
    private Properties readCacheBusterList() {
        Properties l = new Properties();
        FileReader reader = null;
        BufferedReader in = null;
        try {
            // A missing list file is logged and an empty Properties returned, which makes
            // getBatchRequestUrl return null and ends the invalidation.
            reader = new FileReader(new File(getCacheRootDir(null), FILE_CACHEBUSTER_LIST));
            l.load(reader);
        } catch (FileNotFoundException e) {
            clientLogger.logError("cannot read from cachebuster list  due to: " + e.toString());
        } catch (IOException e) {
            clientLogger.logError("cannot read from cachebuster list  due to: " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    clientLogger.logDebug("Cannot close cachebuster file due to : " + e.toString());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    clientLogger.logDebug("Cannot close cachebuster file due to : " + e.toString());
                }
            }
        }
        return l;
    }

    @Override
    public void setCacheListener(CacheListener listener) {
        _cacheListener = listener;
    }

    /**
     * Clears the data from the entire cache immediately and synchronously.
     */
    @Override
    public void clearCache() {
        Lock lock = _rwLock.writeLock();
        try {
            lock.lock();
            // This call takes the write lock again inside; the reentrant lock allows that on the
            // same thread.
            evictCache(null);
            clientLogger.logDebug("Cache cleared successfully");
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets the application URL for the particular Kapsel-enabled app that is being displayed
     *
     * @param url app URL.
     */
    @Override
    public void setApplicationUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException("setApplicationUrl(); URL cannot be null");
        }
        // Whitespace is trimmed because the url is later cut by index and used as a prefix.
        _applicationUrl = url.trim();
    }

    /**
     * Returns the application URL
     *
     * @return application URL
     */
    @Override
    public String getApplicationUrl() {
        return _applicationUrl;
    }

    /**
     * Every "~" becomes "tt", so "a~b" maps to "attb"; decode reverses it only when the original
     * text held no "tt" of its own.
     */
    public static String encode(final String text) {
        return text.replace("~", "tt");
    }

    public static String decode(final String text) {
        return text.replace("tt", "~");
    }

    /**
     * Extracts the file name for the given url
     *
     * @param urlString The url
     * @return The filename
     */
    public static String getFileName(final String urlString) {
        Uri uri = Uri.parse(urlString);
        return uri.getLastPathSegment();
    }

    /**
     * Extracts the directory path for the specified url
     *
     * @param urlString The url
     * @return The directory path
     */
    public static String getDirPath(final String urlString) {
        Uri uri = Uri.parse(urlString);
        String path = uri.getPath();
        // Throws when the path has no "/"; for "/app/x.json" it returns "/app" and for "/x.json"
        // an empty string, which getCacheRootDir maps to the root.
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * Returns the query string for the specified url
     *
     * @param urlString The url
     * @return The query string
     */
    public static String getQuery(final String urlString) {
        Uri uri = Uri.parse(urlString);
        return uri.getQuery();
    }

    /**
     * Removes everything from the last ";" on, e.g. a charset parameter, from the mime type.
     *
     * @param mimeType - the mime type
     * @return The fixed mime type
     */
    public static String fixMimeType(final String mimeType) {
        int idx = mimeType.lastIndexOf(";");
        String fixedMimeType = mimeType;
        // idx > 0 leaves a value that starts with ";" as it is; "text/html; charset=utf-8" becomes
        // "text/html".
        if (idx > 0) {
            fixedMimeType = mimeType.substring(0, idx);
        }
        return fixedMimeType;
    }
}
