package com.sap.mobile.lib.sdmconnectivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * An AoD implementation for storing headers and cookies of AoD requests.
 *
 * @deprecated SDM library internal use only.
 */
@Deprecated
public class SUPRoute {

	public Map<String, Object> supRoute;
	public CookieJar cookieJar = new CookieJar();

	/**
	 * Creates a new SUPRoute object with an empty header map.
	 */
	public SUPRoute() {
		supRoute = new HashMap<String, Object>();
	}
	
	/**
	 * Sets the specified AoD request header.
	 * 
	 * @param headerKey The header name to assign to an AoD request URI.
	 * @param headerValue The header value to assign to an AoD request URI.
	 */
	public void setheaders(String headerKey, String headerValue) {
		
		// Empty or null values are ignored, so an existing header with this key keeps its old
		// value instead of being cleared; use removeHeader to drop one.
		if (!"".equals(headerValue) && (headerValue  != null)) {
		supRoute.put(headerKey, headerValue);
		}
	}
	
	/**
	 * Removes the specified AoD request header.
	 * 
	 * @param headerKey The header name to remove from the AoD request URI.
	 */
	public void removeHeader(String headerKey) {
		supRoute.remove(headerKey);
	}
	
	/**
	 * Stores a list of HTTP-based cookies for the AoD request URI.
	 * 
	 * @param httpCookie A collection of cookies to be assigned to an AoD request URI.
	 */
	public void storeCookie(List<Cookie> httpCookie) {
		for (Cookie http_cookies : httpCookie) {
			// Each cookie goes into the jar that lives for the life of this route, so cookies
			// gather across calls.
			cookieJar.addCookie(http_cookies);
		}
		// Replaces the "Cookie" entry with the jar's full current contents on every call; a null
		// list throws before this line is reached.
		supRoute.put("Cookie", cookieJar.getCookies());
	}

}
