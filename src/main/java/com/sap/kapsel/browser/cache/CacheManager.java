/*
 * Contract for the browser's resource cache. init prepares storage, checkCacheInvalidation
 * compares against the server and evicts, getCachedFile maps a url to a local file or to null for
 * network loading, and the registered CacheListener hears of evictions. Implementations are
 * Serializable through this interface.
 */
package com.sap.kapsel.browser.cache;

import android.content.Context;
import android.net.Uri;

import java.io.Serializable;

/**
 * A cache of the resources of the web application shown by the browser.
 */
public interface CacheManager extends Serializable {

    /**
     * @return true if the cache is available for use, otherwise false
     */
    boolean isCacheAvailable();

    /**
     * Prepares the cache directories.
     *
     * @param context - The application context.
     */
    void init(Context context);

    /**
     * Compares the cached state with the server and evicts outdated entries.
     */
    void checkCacheInvalidation();

    /**
     * @param urlPath - the url of the requested resource
     * @return the local file for the url, or null if the resource is loaded from the network
     */
    Uri getCachedFile(String urlPath);

    void setCacheListener(CacheListener listener);

    /**
     * Clears the data from the entire cache.
     */
    void clearCache();

    void setApplicationUrl(String url);

    String getApplicationUrl();
}
