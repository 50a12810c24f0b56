/*
 * Looks up delta links by request URL in a private SharedPreferences file. initializeCache must
 * run before getDeltaLink, which throws otherwise. Both methods are synchronized, so opening the
 * store and reading from it never overlap.
 */
package com.sap.mobile.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.ILogger;

/**
 * The OData cache's delta links: for a request URL, the delta link the service last returned for
 * it. The links are kept app-private, keyed by request URL.
 */
@Deprecated
public class Cache {
	private static final String TAG = "Cache";
	static final String STORE_NAME = "com.sap.mobile.lib.cache.deltalinks";

	private final Context context;
	private final ILogger logger;
	private SharedPreferences deltaLinks = null;

	public Cache(Context context, ILogger logger) {
		if (context == null) {
			throw new IllegalArgumentException("Argument 'context' must not be null.");
		}
		this.context = context;
		this.logger = logger;
	}

	/**
	 * Opens the delta link store.
	 */
	public synchronized void initializeCache() {
		// Later calls keep the store that is already open.
		if (deltaLinks == null) {
			deltaLinks = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			// Counting the links reads every entry, so the count is logged only when a logger is
			// set at level 3 or lower.
			if (logger != null && logger.getLogLevel() <= 3) {
				logger.d(TAG, "Cache initialized with " + deltaLinks.getAll().size() + " delta link(s)");
			}
		}
	}

	/**
	 * @return the delta link stored for the URL, or null if there is none
	 * @throws CacheException
	 *             if the cache is not initialized or the URL is null
	 */
	public synchronized String getDeltaLink(String requestUrl) throws CacheException {
		if (deltaLinks == null) {
			throw new CacheException("Cache is not initialized");
		}
		if (requestUrl == null) {
			throw new CacheException("Request URL must not be null");
		}
		try {
			return deltaLinks.getString(requestUrl, null);
		} catch (ClassCastException e) {
			throw new CacheException("No delta link stored for " + requestUrl, e);
		}
	}
}
