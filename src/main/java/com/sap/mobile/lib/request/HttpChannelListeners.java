/*
 * Declares callback interfaces for server trust, client certificates and authentication
 * challenges, plus two ICredential classes that turn a cookie or a user name and password into an
 * auth-header map. Authenticationschema.processChallenge reads such a map and copies its
 * Authorization header or Cookie onto the route RouteManager returns for BaseRequest.HostURL, so
 * the credentials apply to later requests on that route.
 */
package com.sap.mobile.lib.request;

import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;

/**
 * Callback interfaces and credential helpers used by the app for SSL
 * challenges and authentication.
 */
@Deprecated
public class HttpChannelListeners{
		
	public interface ISSLChallengeListener {
		/**
		* Returns whether the given server certificate chain is trusted.
		*/
		public boolean isServerTrusted(final X509Certificate[] chain);
	}
	
	public interface IMutualSSLChallengeListener {
		public  HttpsTrustManager.HttpsClientCertInfo getClientCertificate();
	}	
	

	public interface IAuthenticationChallengeListner {
		/**
		 * Gets the challenged scheme and the failing response, and returns the credential whose
		 * header map processChallenge then applies.
		 */
		ICredential OnAuthenticationFailed(Authenticationschema schema, HttpResponse response);
	}
	
	public static interface ICredential {
		Map<String, Object> getAuthHeader();
	}

	public final static class Authenticationschema {
		public String realm;
		public  String schemaName;

		/**
		 * Checks only the two keys the credential classes below produce. Authorization wins if
		 * both are present, and a map with neither changes nothing. A Cookie is added to the
		 * route's jar, and the jar's whole cookie list then replaces the route's Cookie entry, so
		 * earlier cookies are kept.
		 */
		public void processChallenge(ICredential Credentials,
			IRequest httpRequest) {
			Map<String, Object> head = new HashMap();
			SUPRoute route = RouteManager.getRoute(BaseRequest.HostURL);

			if (Credentials.getAuthHeader().containsKey("Authorization")) {
				String cookieObj2String = (String) Credentials.getAuthHeader().get("Authorization");
				route.setheaders("Authorization", cookieObj2String);

			} else if (Credentials.getAuthHeader().containsKey("Cookie")) {
				Cookie Obj2Cookie = (Cookie) Credentials.getAuthHeader().get(
					"Cookie");
				route.cookieJar.addCookie(Obj2Cookie);
				route.supRoute.put("Cookie", route.cookieJar.getCookies());

			}
		}

		public String getRealm() {
			return this.realm;
		}

		public String getSchemeName() {
			return this.schemaName;
		}
	}

	public final static class CookieCredetials implements ICredential {
		protected static Cookie cookieValue;

		public CookieCredetials(Cookie _cookie) {
			cookieValue = _cookie;
		}

		@Override
		public Map<String, Object> getAuthHeader() {
			Map<String, Object> authmap = new HashMap();
			try {

				Object cookie2Obj = new Object();
				cookie2Obj = (Object) cookieValue;
				// The map holds the Cookie object itself, not a header string; processChallenge
				// casts it back to Cookie.
				authmap.put("Cookie", cookie2Obj);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return authmap;
		}
	}

	public final static class BasicCredetials implements ICredential {
		private static String uName = "";
		private static String passwd = "";

		public BasicCredetials(String username, String pwd) {
			uName = username;
			passwd = pwd;
		}

		@Override
		public Map<String, Object> getAuthHeader() {
			Map<String, Object> authmap = new HashMap();
			try {
				// Base64 in Android
				StringBuffer auth = new StringBuffer();
				// Builds user:password and Base64-encodes its UTF-8 bytes with NO_WRAP so the
				// header stays on one line; for example "u" and "p" give "u:p" and the header
				// "Basic dTpw".
				auth.append(uName).append(":").append(passwd);
				String authStr = auth.toString();
				byte[] authBytes = authStr.getBytes("UTF-8");
				String auth64Str = android.util.Base64.encodeToString(
						authBytes, 0, authBytes.length,
						android.util.Base64.NO_WRAP);
				authmap.put("Authorization", "Basic " + auth64Str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return authmap;

		}

	}

}
