package com.sap.kapsel.browser.cache;

/**
 * Receives the cache manager's notification that cached files are no longer valid.
 */
public interface CacheListener {
    /**
     * Called after the cache manager has evicted outdated entries.
     */
    void evictAll();
}
