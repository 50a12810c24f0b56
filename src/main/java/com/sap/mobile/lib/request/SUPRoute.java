/*
 * Holds per-host headers in a serializable map and keeps the cookies twice: in the transient
 * CookieJar, and as a list under the "Cookie" key, which is what serialization writes. storeCookie
 * keeps the two in step, and readObject rebuilds the jar from the list after deserialization.
 */
package com.sap.mobile.lib.request;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Headers and cookies of one host, added by RouteManager to every request to that host. Routes are
 * persisted (serialized) by DBWrapper.
 */
@Deprecated
public class SUPRoute implements Serializable {
	private static final long serialVersionUID = 4735930946432051327L;

	/**
	 * Public and mutable. It holds header strings plus the cookie list under "Cookie", and
	 * everything in it must be serializable for the route to be persisted.
	 */
	public Map<String, Object> supRoute;
	/**
	 * CookieJar is not serializable; a deserialized route gets a new jar filled from its stored
	 * "Cookie" entry.
	 */
	public transient CookieJar cookieJar = new CookieJar();

	public SUPRoute() {
		supRoute = new HashMap<String, Object>();
	}

	/**
	 * Empty or null values are ignored, so an existing header with this key keeps its old value;
	 * use removeHeader to drop one.
	 */
	public void setheaders(String headerKey, String headerValue) {
		if (!"".equals(headerValue) && (headerValue != null)) {
			supRoute.put(headerKey, headerValue);
		}
	}

	public void removeHeader(String headerKey) {
		supRoute.remove(headerKey);
	}

	/**
	 * Adds the cookies to the jar and replaces the "Cookie" entry with the jar's full contents.
	 */
	public void storeCookie(List<Cookie> httpCookie) {
		for (Cookie http_cookies : httpCookie) {
			cookieJar.addCookie(http_cookies);
		}
		// The whole jar is written back each time, so the map entry holds every cookie stored so
		// far, not only this batch.
		supRoute.put("Cookie", cookieJar.getCookies());
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		cookieJar = new CookieJar();
		Object cookies = supRoute.get("Cookie");
		// The instanceof check lets a route with no stored cookies deserialize with an empty jar.
		if (cookies instanceof List) {
			for (Cookie cookie : (List<Cookie>) cookies) {
				cookieJar.addCookie(cookie);
			}
		}
	}

	/**
	 * Serializable cookie record, the element type of CookieJar's cookie list.
	 */
	public static class HttpCookie implements Serializable {
		private static final long serialVersionUID = -2390553466218236217L;
	}
}
