/*
 * Keeps cookies in a name-keyed map shared by every instance and hands them to an Apache HTTP
 * client. addCookie and clear change the shared map, getCookies copies its values out, and
 * setCookie loads a given list into a new store on a client.
 */
package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

@Deprecated
public class CookieJar implements CookieStore {
	protected static Map<String, Map> cookieArray;
	protected static transient Map<String, Cookie> httpCookieList;
	ArrayList<SUPRoute.HttpCookie> httpcookies;

	@SuppressWarnings("rawtypes")
	public CookieJar() {
		// Constructing any CookieJar replaces both static maps, so cookies added through earlier
		// instances are no longer returned by any of them.
		cookieArray = new HashMap<String, Map>();
		httpCookieList = new HashMap<String, Cookie>();
	}

	/**
	 * cookieObjectMap must be a List of Cookie: another type throws ClassCastException and null
	 * throws NullPointerException. The client gets a new store holding only these cookies.
	 */
	protected void setCookie(DefaultHttpClient defaultHttpClient,
			Object cookieObjectMap) {

		List<Cookie> list = new ArrayList<Cookie>();

		@SuppressWarnings("unchecked")
		List<Cookie> cookieObj2List = (List<Cookie>) cookieObjectMap;

		BasicCookieStore cookies = new BasicCookieStore();

		for (Cookie singlecookie : cookieObj2List) {
			cookies.addCookie(singlecookie);

		}

		defaultHttpClient.setCookieStore(cookies);
	}

	public void addCookie(Cookie httpCookie) {

		// A cookie with an empty value removes any stored cookie of that name. A cookie with the same name replaces the
		// earlier one, whatever its domain or path.
		if (!"".equals(httpCookie.getValue())) {
			httpCookieList.put(httpCookie.getName(), httpCookie);
		} else {
			httpCookieList.remove(httpCookie.getName());
		}
	}

	public void clear() {

		httpCookieList.clear();

	}

	public boolean clearExpired(Date date) {

		return false;
	}

	@Override
	public List<Cookie> getCookies() {
		// Builds a new list on each call, in the map's own iteration order.
		List<Cookie> cookies = new ArrayList<Cookie>();

		Set set = httpCookieList.entrySet();
		Iterator i = set.iterator();

		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			cookies.add((Cookie) me.getValue());
		}

		return cookies;
	}

}
