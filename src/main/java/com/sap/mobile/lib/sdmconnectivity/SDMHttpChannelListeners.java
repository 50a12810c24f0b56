package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

/**
 * This Class has the Listeners used during the HTTP Authentication Challenge
 * Process,APIs interact with this Listeners based on the Authentication Schema
 * Implemented in the backend.
 * 
 */
@Deprecated
public class SDMHttpChannelListeners {

	/**
	 * Basic credentials are kept in static fields, so they are shared by all
	 * instances until replaced.
	 */
	@Deprecated
	public static final class BasicCredetials implements ICredential {
		public static String uName = "";
		public static String passwd = "";

		/**
		 * @param username
		 *            username for basic credentials
		 * @param pwd
		 *            password for basic credentials
		 */
		public BasicCredetials(String username, String pwd) {

			// Both fields are static, so constructing any instance overwrites the credentials that
			// every other instance returns from getAuthHeader.
			uName = username;
			passwd = pwd;
		}

		/**
		 * The authentication header is set for completing the login with basic
		 * authentication schema
		 *
		 * @see com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.
		 *      ICredential#getAuthHeader()
		 */
		public Map<String, Object> getAuthHeader() {
			Map<String, Object> authmap = (new HashMap<String, Object>());
			try {
				// The header value is "Basic " plus Base64 of "user:password"; for example "a" and
				// "b" give "YTpi", so the value is "Basic YTpi".
				StringBuffer auth = new StringBuffer();
				auth.append(uName);
				auth.append(":");
				auth.append(passwd);
				String authStr = auth.toString();
				// UTF-8 is always supported, so the catch below is not expected to run; if it did,
				// the returned map would be empty.
				byte[] authBytes = authStr.getBytes("UTF-8");
				// NO_WRAP keeps the encoded value on one line, since a line break inside a header
				// value would split the header.
				String auth64Str = Base64.encodeToString(
						authBytes, 0, authBytes.length,
						Base64.NO_WRAP);
				authmap.put("Authorization", "Basic " + auth64Str);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return authmap;
		}
	}

	// Listener to define criteria to handle the Server Certificate during
	// Authentication challenge
	/**
	 * @deprecated
	 */
	@Deprecated
	public interface ISSLChallengeListener {
		public boolean isServerTrusted(X509Certificate[] x509certs);

	}

	// Listener to define criteria to handle the Client Certificate during
	// Authentication challenge
	/**
	 * @deprecated
	 */
	@Deprecated
	public interface IMutualSSLChallengeListener {
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate();

	}

	// Listener to define the Authentication schema along with the credential
	// during the Authentication Challenge
	/**
	 * @deprecated
	 */
	@Deprecated
	public interface IAuthenticationChallengeListner {
		public ICredential OnAuthenticationFailed(
				Authenticationschema authSchema, HttpResponse response);
	}

	// Authentication schema whose credentials are applied to the route
	/**
	 * @deprecated
	 */
	@Deprecated
	public static final class Authenticationschema {
		public String schemaName;
		public String realm;

		/**
		 * Internal method which updates the route with the authorization
		 * parameters
		 * 
		 * @param credentials
		 *            credentials for the running request
		 * @param request
		 *            Request which is running currently
		 */
		public void processChallenge(ICredential credentials, ISDMRequest request) {

			Map<String, String> pairs = new HashMap<String, String>();


			// The route comes from the static host URL and not from the request argument, so the
			// credentials go to the route of the current host.
			final SUPRoute route = RouteManager.getRoute(SDMBaseRequest.HostURL);

			// getAuthHeader builds a new map on every call, so the header is rebuilt for each
			// check and each read here.
			if (credentials.getAuthHeader().containsKey("Authorization")) {

				final String authorization = (String) credentials
						.getAuthHeader().get("Authorization");
				route.setheaders("Authorization", authorization);

			} else if (credentials.getAuthHeader().containsKey("Cookie")) {

				// The value stored under "Cookie" must be a Cookie object, not a header string;
				// any other type makes this cast throw.
				final Cookie cookie = (Cookie) credentials.getAuthHeader().get(
						"Cookie");
				route.cookieJar.addCookie(cookie);

			}

		}

		/**
		 * Name of the Realm (if any) username and password
		 * 
		 * @return Realm
		 */
		public String getRealm() {
			return this.realm;
		}

		/**
		 * Name of the schema for this authentication challenge
		 * 
		 * @return SchemaName
		 * 
		 */
		public String getSchemeName() {
			return schemaName;
		}

	}

	// Interface for the Different type of Credential implemented
	/**
	 * @deprecated
	 */
	@Deprecated
	public interface ICredential {
		public Map<String, Object> getAuthHeader();

	}

	// Class to defined Cookies a Credential to be used during the
	// Authentication Process
	/**
	 * @deprecated
	 */
	@Deprecated
	public static final class CookieCredetials implements ICredential {

		protected static Cookie cookieValue;

		public CookieCredetials(Cookie cookie) {

			// The cookie is held in a static field, so the latest constructor call decides the
			// cookie that every instance returns.
			cookieValue = cookie;

		}

		// Builds the Cookie header for the Route Object
		public Map<String, Object> getAuthHeader() {

			Map<String, Object> authmap = (new HashMap<String, Object>());

			try {

				new Object();
				Cookie cookie = cookieValue;
				// The map value may be null if a null cookie was given; the caller then passes
				// null to the cookie jar.
				authmap.put("Cookie", cookie);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return authmap;

		}

	}

}
