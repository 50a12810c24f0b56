package com.sap.mobile.lib.request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

@Deprecated
public class RouteManager implements Serializable {

	private static final long serialVersionUID = -8346773558749019005L;
	static HashMap<String,SUPRoute> routeManager = new HashMap<String,SUPRoute>();

	public static SUPRoute getRoute(String URL){
		String[] urls = URL.split("/", 4);
		String url = urls[0] + "//" + urls[2];
		SUPRoute suproute = routeManager.get(url);
		if(suproute == null)
			suproute = new SUPRoute();
		// The put runs even when the route already existed, so any looked-up host is registered
		// afterwards.
		routeManager.put(url, suproute);
		return suproute;
	}

	public static HashMap<String,SUPRoute> getAllRoutes(){
		return routeManager;
	}

	public static void addRoute(SUPRoute suproute, String URL){
		String[] urls = URL.split("/", 4);
		String url = urls[0] + "//" + urls[2];

		if(suproute == null)
			suproute = new SUPRoute();
		
		routeManager.put(url, suproute);
	}
		
	public static void addHeaders(HttpUriRequest request,
			DefaultHttpClient httpClient){
			 	
		/*
		 * Parse the URI and map the header defaultValues based on the host name 
		 */
		BaseRequest.HostURL = request.getURI().getScheme() + "://" + request.getURI().getHost();
		// A port of -1 means the URI named none, so the key omits the port and matches only routes
		// registered without one.
		if (request.getURI().getPort() != -1)
			BaseRequest.HostURL = BaseRequest.HostURL + ":" + request.getURI().getPort();
			
		/*
		 * parse the record for the key on the Host name and retireve the header and cookie defaultValue
		 */

		SUPRoute route = routeManager.get(BaseRequest.HostURL);
		if(route != null){

			for (Iterator<Map.Entry<String, Object>> it = route.supRoute.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Object> entry = it.next();
				// The key is compared by reference, so this branch is taken only when the stored
				// key is the same String instance as the literal.
				if(entry.getKey() == "Cookie"){
					// add into the cookieJar
					route.cookieJar.setCookie(httpClient, entry.getValue());
				}else{
					//here we need to get the headers and add if it deosn't exists
					String eKey = entry.getKey();
					// Route defaults never override a header the request already carries under
					// that name.
					Header[] headers = request.getHeaders(eKey);
					if ((headers == null) || (headers.length == 0))
						// add the default headers only if the key is not found in the headers which has been set 
						request.addHeader(entry.getKey(), entry.getValue().toString());
				}
			}

		}
	}

}
