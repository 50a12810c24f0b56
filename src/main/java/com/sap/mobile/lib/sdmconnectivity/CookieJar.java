package com.sap.mobile.lib.sdmconnectivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This is class to recover cookie
 */
@Deprecated
@SuppressWarnings("deprecation")
public class CookieJar implements CookieStore
{

	/**
	 * Both maps are static and replaced by every constructor call, so a new CookieJar discards
	 * cookies held by all instances.
	 */
	protected static Map<String, Map> cookieArray;
	protected static Map<String, Cookie> httpCookieList;
	
	public CookieJar ()
	{
		cookieArray = new HashMap<String, Map>();
		httpCookieList = new HashMap<String, Cookie>();
	}
	
	/**
	 * Sets the Cookie from the cookieObjMap into the DefaultHttpClient
	 * @param httpclient, {@link DefaultHttpClient}
	 * @param cookieObjMap
	 */
	protected void setCookie(DefaultHttpClient httpclient, Object cookieObjectMap)
	{		
		List<Cookie> cookieObjMapArr = new ArrayList<Cookie>();
		
	    // The argument must be a List<Cookie>. The cast is unchecked, so wrong elements fail only
	    // when iterated.
	    cookieObjMapArr = (List<Cookie>) cookieObjectMap;	
		
		BasicCookieStore ClientCookieStore = new BasicCookieStore();
	    for (Cookie singlecookie: cookieObjMapArr ){
			ClientCookieStore.addCookie(singlecookie);
		}		
		
		// This replaces the client's cookie store and drops any cookies it held.
		httpclient.setCookieStore(ClientCookieStore);
	}
	
	@Override
	public void addCookie(Cookie httpCookie)
	{
		Cookie httpCookieObj;		
		httpCookieObj = httpCookie;
		// Cookies are keyed by name only, so a later cookie with the same name replaces the
		// earlier one whatever its domain or path. An empty value removes the stored cookie.
		if(!"".equals(httpCookie.getValue())){
			httpCookieList.put(httpCookie.getName(), httpCookieObj);
		} else {
			httpCookieList.remove(httpCookie.getName());
		}
	}

	@Override
	public void clear()
	{
		httpCookieList.clear();		
	}

	@Override
	public boolean clearExpired(Date date)
	{
		// Expired cookies are not removed here; always reports that nothing was cleared.
		return false;
	}

	@Override
	public List<Cookie> getCookies()
	{
		List<Cookie> cookieArray = new ArrayList<Cookie>();
		
		for (Map.Entry<String,Cookie> e : httpCookieList.entrySet()){
			cookieArray.add(e.getValue());
		}		
		return cookieArray;
	}

}
