/*
 * Extends the standard cookie manager. put stores response cookies in the in-memory store and then
 * copies every Set-Cookie value to the web view's manager. get builds a single Cookie header from
 * the store's cookies, followed by the web view cookies whose names are not already present.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.ICordovaCookieManager;

/**
 * The java.net cookie handler while AuthProxy runs. Cookies live in the usual java.net store
 * (with their Domain and Path, so a Domain cookie also goes to the domain's other hosts) and are
 * shared with the Cordova web view's store both ways: every Set-Cookie of a native response is
 * also given to the web view as received, attributes included, and a native request also carries
 * the web view's cookies for its URL that the java.net store does not have.
 */
class AuthProxyCookieManager extends CookieManager {

	private final ICordovaCookieManager _webViewCookieManager;

	AuthProxyCookieManager(ICordovaCookieManager webViewCookieManager) {
		// A null store makes the superclass use its default in-memory store, and ACCEPT_ALL keeps
		// cookies from any host.
		super(null, CookiePolicy.ACCEPT_ALL);
		_webViewCookieManager = webViewCookieManager;
	}

	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		// The java.net store is updated first, whether or not a web view manager exists.
		super.put(uri, responseHeaders);
		if (_webViewCookieManager == null || responseHeaders == null) {
			return;
		}
		for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
			// Header names are compared case-insensitively, and the null key a status line can
			// have is skipped.
			if (header.getKey() != null && (header.getKey().equalsIgnoreCase("Set-Cookie") || header.getKey().equalsIgnoreCase("Set-Cookie2"))) {
				for (String cookie : header.getValue()) {
					_webViewCookieManager.setCookie(uri.toString(), cookie);
				}
			}
		}
	}

	@Override
	public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
		Map<String, List<String>> result = super.get(uri, requestHeaders);
		String webViewCookies = _webViewCookieManager != null ? _webViewCookieManager.getCookie(uri.toString()) : null;
		if (webViewCookies == null || webViewCookies.trim().isEmpty()) {
			return result;
		}
		// Names already sent from the java.net store win over the web view's copies.
		Set<String> names = new HashSet<String>();
		List<String> cookieHeaders = result.get("Cookie");
		StringBuilder cookieHeader = new StringBuilder();
		if (cookieHeaders != null) {
			for (String header : cookieHeaders) {
				for (String pair : header.split(";")) {
					int equals = pair.indexOf('=');
					if (equals > 0) {
						names.add(pair.substring(0, equals).trim());
					}
				}
				// Several Cookie headers from the store are joined into one, separated by "; ".
				cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(header);
			}
		}
		for (String pair : webViewCookies.split(";")) {
			pair = pair.trim();
			int equals = pair.indexOf('=');
			// names.add returns false for a name already seen, so store cookies win and duplicates
			// inside the web view string are dropped. For example, store a=1 with web view a=2;
			// b=3 gives a=1; b=3. Pairs with no name before = are skipped.
			if (equals > 0 && names.add(pair.substring(0, equals).trim())) {
				cookieHeader.append(cookieHeader.length() > 0 ? "; " : "").append(pair);
			}
		}
		// A new map carries the merged header, so the superclass's result is never changed. The
		// map always holds exactly one Cookie value here.
		Map<String, List<String>> merged = new HashMap<String, List<String>>(result);
		List<String> values = new ArrayList<String>();
		values.add(cookieHeader.toString());
		merged.put("Cookie", values);
		return merged;
	}
}
