/*
 * Stores one SUPRoute per scheme-and-authority key in a static map shared by the whole process,
 * and copies a route's stored entries onto outgoing requests. getRoute creates or fetches the
 * route for a URL, and addHeaders finds it again from a request URI, so both must produce the same
 * key string.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Keeps the routes (headers and cookies) per host
 */
@Deprecated
public class RouteManager {
	static HashMap<String, SUPRoute> routeManager = new HashMap<String, SUPRoute>();

	/**
	 * Returns the routes from the user request
	 *
	 * @param URL: The entered URL by the user
	 * @return SUPRoute: The route discovered for the URL received.
	 */
	public static SUPRoute getRoute(String URL) {
		String[] urls = URL.split("/", 4);
		URL = urls[0] + "//" + urls[2];
		SUPRoute suproute = routeManager.get(URL);
		if (suproute == null) {
			suproute = new SUPRoute();
		}
		// The put happens even for an existing route, so a new route is registered the first time
		// any URL on that host is asked for.
		routeManager.put(URL, suproute);
		return suproute;
	}

	/**
	 * Adds the stored route headers and cookies of the request's host to the request.
	 */
	public static void addHeaders(HttpUriRequest request, DefaultHttpClient httpClient) {

		// Also records this key in the shared SDMBaseRequest.HostURL. A port of -1 means the URI
		// has no explicit port, so none is appended, and the key then matches only routes
		// registered without a port.
		SDMBaseRequest.HostURL = request.getURI().getScheme() + "://" + request.getURI().getHost();
		if (request.getURI().getPort() != -1) {
			SDMBaseRequest.HostURL += ":" + request.getURI().getPort();
		}
		SUPRoute route = routeManager.get(SDMBaseRequest.HostURL);
		if (route != null) {
			Iterator<Map.Entry<String, Object>> it = route.supRoute.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				if (entry.getKey() == "Cookie") {
					route.cookieJar.setCookie(httpClient, entry.getValue());
				} else {
					// Entries are added with addHeader, so they sit beside any header of the same
					// name instead of replacing it.
					request.addHeader(entry.getKey(), entry.getValue().toString());
				}
			}
		}
	}
}
