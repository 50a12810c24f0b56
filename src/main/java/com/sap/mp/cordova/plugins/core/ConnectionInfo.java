/*
 * Holds the connection and registration settings read from a JSON object and builds request URLs
 * from them. The constructor copies the fields once, and getBaseURL combines scheme, host, port
 * and the path from getRelayPath. Missing or JSON-null keys fall back to null or fixed defaults.
 */
package com.sap.mp.cordova.plugins.core;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionInfo {

	public String appId = null;
	public String connectionId = null;

	public String domain = null;
	public String securityConfig = null;

	public String urlSuffix = null;
	public String farm = null;

	public String serverName = null;
	public int port = 80;
	public String username = null;
	public String psswrd = null;

	public boolean useHTTPS = false;

	/**
	 * A missing "registrationContext" object makes getJSONObject throw a JSONException, so
	 * construction fails. A key that is absent or JSON null takes the default on the right.
	 */
	public ConnectionInfo(JSONObject connectionInfo) throws JSONException {
		appId = connectionInfo.isNull("applicationId") ? null : connectionInfo.getString("applicationId");
		connectionId = connectionInfo.isNull("applicationConnectionId") ? null : connectionInfo.getString("applicationConnectionId");

		JSONObject registrationContext = connectionInfo.getJSONObject("registrationContext");
		
		domain = registrationContext.isNull("domain") ? null : registrationContext.getString("domain");
		securityConfig = registrationContext.isNull("securityConfig") ? null : registrationContext.getString("securityConfig");

		urlSuffix = registrationContext.isNull("resourcePath") ? null : registrationContext.getString("resourcePath");
		farm = registrationContext.isNull("farmId") ? null : registrationContext.getString("farmId");

		serverName = registrationContext.isNull("serverHost") ? "80" : registrationContext.getString("serverHost");
		port = registrationContext.isNull("serverPort") ? 80 : registrationContext.getInt("serverPort");

		username = registrationContext.isNull("user") ? null : registrationContext.getString("user");
		psswrd = registrationContext.isNull("password") ? null : registrationContext.getString("password");

		useHTTPS = registrationContext.isNull("https") ? false : registrationContext.getBoolean("https");
	}

	/**
	 * Returns base URL for given connection - consisting of the server, port and relay path and terminated by "/".
	 * The server and port are not included if the port is negative.
	 */
	public String getBaseURL() {
		StringBuilder sb = new StringBuilder(64);
		sb.append(useHTTPS ? "https:" : "http:").append("//");
		if (port >= 0) {
			sb.append(serverName).append(":");
			sb.append(port);
		}
		sb.append(getRelayPath());
		sb.append("/");

		return sb.toString();
	}

	/**
	 * Returns <ResourcePath>/<FarmId> of given connection. A farm of "0" is dropped when there is no resource path.
	 */
	public String getRelayPath() {
		StringBuilder sb = new StringBuilder(64);
		
		// A "0" farm is cleared only when there is no resource path, so "mobile" with "0" still
		// gives "/mobile/0".
		if((urlSuffix == null) || (urlSuffix.length() == 0)) {
			if ((farm != null) && farm.equals("0")) {
				farm = "";
			}
		}

		// The literal string "null" counts as absent, like a real null.
		if ((urlSuffix != null) && (urlSuffix.length() > 0) && !urlSuffix.equals("null")) {
			if (!urlSuffix.startsWith("/")) {
				sb.append("/");
			}
			sb.append(urlSuffix);
		}

		if ((farm != null) && (farm.length() > 0) && !farm.equals("null")) {
			int lastIndex = sb.lastIndexOf("/");// zero-based index
			// A slash is added unless the builder already ends in one or the farm starts with one.
			// For example, "/x/" with "f" gives "/x/f", and an empty builder with "f" gives "/f".
			if ((sb.length() == 0 || 1 + lastIndex != sb.length()) && !farm.startsWith("/")) {
				sb.append("/");
			}
			sb.append(farm);
		}
		return sb.toString();
	}

}
