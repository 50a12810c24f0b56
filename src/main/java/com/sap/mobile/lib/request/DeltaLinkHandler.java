/*
 * Replaces a request's URL with the delta link cached for that URL, when the cache holds a
 * non-empty one. A single static cache serves all calls.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.cache.Cache;
import com.sap.mobile.lib.cache.CacheException;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

@Deprecated
public class DeltaLinkHandler {

	/**
	 * Created on the first call with that call's context and reused by every later call, whatever
	 * preferences those calls pass.
	 */
	private static Cache cache = null;

	/**
	 * preferences must be non-null, since its context is read first. The lookup key is the URL as
	 * it stands on entry; a CacheException or a null or empty delta link leaves the URL unchanged.
	 */
	public static void handle(IRequest request, ILogger logger,
			IPreferences preferences) {
		ClientLogger clientLogger = Supportability.getInstance()
				.getClientLogger(preferences.getContext(),
						"com.sap.smp.request");

		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability()) {
			logger.d("Connectivity",
					"handleDeltaLink: initializing cache");
		} else {
			clientLogger.logDebug("handleDeltaLink: initializing cache");
		}

		if (cache == null) {
			cache = new Cache(preferences.getContext(), logger);
			cache.initializeCache();
		}

		String deltaLink = null;
		try {
			deltaLink = cache.getDeltaLink(request.getRequestUrl());
		} catch (CacheException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				logger.d("Connectivity",
						"handleDeltaLink: Error" + e);
			} else {
				clientLogger.logDebug("handleDeltaLink: Error" + e);
			}
		}
		if (deltaLink != null && !"".equalsIgnoreCase(deltaLink)) {
			request.setRequestUrl(deltaLink);
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability()) {
				logger.d("Connectivity",
						"handleDeltaLink: delta url set as request url");
			} else {
				clientLogger
						.logDebug("handleDeltaLink: delta url set as request url");
			}
		}
	}
}
