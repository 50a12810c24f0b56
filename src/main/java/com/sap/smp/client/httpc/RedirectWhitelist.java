package com.sap.smp.client.httpc;

import java.net.URL;

/**
 * Implements a white list / black list to verify if redirects to alternate URLs are to be trusted.
 * 
 */
public interface RedirectWhitelist {

	/**
	 * Verifies if the given URL, i.e. the redirect location, is considered trusted for redirecting.
	 * 
	 * @param url
	 *            URL to check; cannot be {@code null}.
	 * 
	 * @return {@code true} if the URL is trusted (whitelisted); {@code false} if blacklisted.
	 */
	public boolean isValid(URL url);
}
