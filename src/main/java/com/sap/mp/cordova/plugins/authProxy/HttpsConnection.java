package com.sap.mp.cordova.plugins.authProxy;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;
import com.sap.smp.client.httpc.SAPCookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.apache.cordova.ICordovaCookieManager;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpsConnection {    
	
	private static final int    HTTP_STATUS_OK    	   = 200;
	private static final String HTTP_CONTENT_TYPE      = "content-type";
	private static final String WWW_AUTHENTICATE       = "www-authenticate";
	private static final String LOCATION               = "Location";
	private static final String DEFAULT_ENCODING       = "UTF-8";
	/**
	 * Both limits come from JVM system properties and are read once at class load. A non-numeric
	 * value throws NumberFormatException during class initialisation.
	 */
	private static final int REDIRECT_LIMIT            = Integer.valueOf(System.getProperty("http.maxRedirects", "20"));
	private static final int MAX_CONNECTIONS           = Integer.valueOf(System.getProperty("http.maxConnections", "5"));
	private static final String LOGON_COOKIE_IGNORE_LIST = "LOGON_COOKIE_IGNORE_LIST";
	private static final String TRACKED_COOKIE_DOMAIN_AND_PATHS = "TRACKED_COOKIE_DOMAIN_AND_PATHS";
	
	private static int requestCount = 1;
	/**
	 * The field is static, so one saved exception is shared by all requests. Only
	 * suppressException assigns it here, and getResponse clears it when a request starts.
	 */
	private static AuthProxyException _suppressedException = null;
	
	private static Map<URL, ConcurrentLinkedQueue<HttpCookie>> _cookiesAddedFromWebview = new ConcurrentHashMap<URL, ConcurrentLinkedQueue<HttpCookie>>();
	private static Map<String, ConcurrentLinkedQueue<String[]>> _trackedCookieDomainPaths = new ConcurrentHashMap<String, ConcurrentLinkedQueue<String[]>>();
	private static final Object lock = new Object();
	private static AtomicInteger numRequestsOverwritingCookies = new AtomicInteger(0);
	
	/**
	 * Suppress detailed exception information.
	 * Should be called during request processing.
	 * <p>
	 * Suppressed exceptions are relayed back to the webview as part of the response JSON object.
	 * @param e The {@link AuthProxyException} to save
	 */
	static void suppressException(AuthProxyException e) {
		//SSL Handshake failed errors should be saved over any others.
		if (e.getErrorCode() == -109) {
			_suppressedException = e;
		}
		//Otherwise, save the first, previous exception.
		else if (_suppressedException == null) {
			_suppressedException = e;
		}
	}
	
	/**
	 * Synchronously sends an HTTP or HTTPS request.
	 * 
	 * @param requestInfo request information to provide to the actual HTTP(S) connection
	 * @return JSON object with the response data
	 * @throws AuthProxyException on failure, with descriptive message
	 */
	static JSONObject sendRequest(RequestInfo requestInfo) throws AuthProxyException {
		
		RequestResponse requestResponse = getResponse(requestInfo);
		JSONObject json;
		try {  
			InputStream in = requestResponse.getInputStream();
			String responseTxt = null;
			String encodedResponse = null;
			if (in != null) {
				try {
					// A charset from the content type, or a text or XML type, makes the body text.
					// Any other type, including no content type at all, returns it as unwrapped
					// Base64 in responseBase64.
					String encoding = getTextEncoding(requestResponse.getContentTypes());
					if (encoding != null) {
						responseTxt = readStringFromInputStream(in, encoding);
					}
					else {
						byte[] bytes = readBinaryFromInputStream(in);
						encodedResponse = Base64.encodeToString(bytes, Base64.NO_WRAP);
					}
				} finally {
					in.close();
				}
			}
			json = makeResultJSONObject(requestResponse.getStatus(), requestResponse.getResponseHeaders(), responseTxt, encodedResponse);
		} catch (IOException ioe) {
			AuthProxy.clientLogger.logError("IOException sending request: " + ioe.toString());            
			// Matches only a plain IOException, not a subclass, with exactly this SSL read
			// message. The saved exception is then rethrown in its place, because it holds the
			// real cause.
			if (_suppressedException != null && ioe.getClass().getName().equals(IOException.class.getName()) &&
					ioe.getMessage().equals("Read error: Failure in SSL library, usually a protocol error")) {
				//This actually occurs during reading from the input stream
				throw _suppressedException;
			}
			else if (ioe.getMessage() != null && ioe.getMessage().contains("Hostname") && ioe.getMessage().contains("was not verified")) {
				throw new AuthProxyException(-109, String.format("The server certificate failed validation on client side. Details :%s.",  ioe.getLocalizedMessage()), ioe);
			}
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", ioe.getLocalizedMessage()), ioe);
		} catch (JSONException jse) {
			AuthProxy.clientLogger.logError("JSONException sending request: " + jse.toString());            
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", jse.getLocalizedMessage()), jse);
		} finally {
			// Disconnect runs on every path, including exceptions while reading. The body must be
			// fully consumed before this point.
			requestResponse.getUrlConnection().disconnect();
		}
		return json;
	}
	
	private static JSONObject makeResultJSONObject(int status, JSONObject responseHeaders, String responseTxt, String encodedResponse) throws JSONException {        
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("headers", responseHeaders);
		if (responseTxt != null) {
			json.put("responseText", responseTxt);
		}
		if (encodedResponse != null) {
			json.put("responseBase64", encodedResponse);
		}
		// The exception saved during this request is attached to its successful response.
		if (_suppressedException != null) {
			json.put("clientError", AuthProxy.createErrorObject(_suppressedException.getErrorCode(), _suppressedException.getLocalizedMessage(), _suppressedException.getNativeErrorCode()));
		}
		return json;
	}
	
	public static RequestResponse getResponse(RequestInfo requestInfo) throws AuthProxyException {
		_suppressedException = null;
		return getResponse(requestInfo, null, false);
	}

	/**
	 * Sends an HTTP or HTTPS request synchronously.
	 * 
	 * @param requestInfo info on how to make the request
	 * @param basicAuthRealm							the value of the www-authenticate header of a previous response, or null
	 * @param isBasicAuthCredsNoGood							If true, then the basicAuthCredentials are not any good.  Try another form of authentication, or ask the user.
	 * @return RequestResponse with HTTPS request data
	 * @throws AuthProxyException on failure, with descriptive message
	 */
	static RequestResponse getResponse(RequestInfo requestInfo, String basicAuthRealm, boolean isBasicAuthCredsNoGood) throws AuthProxyException {
		RequestResponse response;
        try {//Make the request, return success or failure object
            setCertIfNeeded(requestInfo);
            String basicAuthHeaderToCache = null;
            URL url = makeUrl(requestInfo);
            setCookieManager(url);
            
            //Check here whether we need to set proxies (i.e. global or PAC)
            Proxy proxy = Proxy.NO_PROXY;
            String nonProxyHosts = null;
            if (url.getProtocol().equalsIgnoreCase("http")) {
            	proxy = RequestRedirector.getOriginalHttpProxy();
            	nonProxyHosts = RequestRedirector.getHttpNonProxyHosts();
            }
            else if (url.getProtocol().equalsIgnoreCase("https")) {
            	proxy = RequestRedirector.getOriginalHttpsProxy();
            	nonProxyHosts = RequestRedirector.getHttpsNonProxyHosts();
            }
            // nonProxyHosts is "|"-separated and matched as a case-insensitive host suffix. For
            // example, with "a.com|corp", host "x.a.com" bypasses the proxy, and so does "ba.com".
            // Empty entries are ignored.
            if (nonProxyHosts != null) {
        		String host = url.getHost().toLowerCase(Locale.getDefault());
        		String[] splitNonProxyHosts = nonProxyHosts.split("\\|");
        		for (int i=0; i < splitNonProxyHosts.length; i++) {
        			if (!splitNonProxyHosts[i].isEmpty() && host.endsWith(splitNonProxyHosts[i].toLowerCase(Locale.getDefault()))) {
        				proxy = Proxy.NO_PROXY;
        				break;
        			}
        		}
        	}

            URLConnection connection;
            // A null proxy from RequestRedirector falls back to the system default selection,
            // unlike NO_PROXY, which forces a direct connection.
            if (proxy != null) {
            	connection = url.openConnection(proxy);
            }
            else {
            	connection = url.openConnection();
            }
            // A file:, ftp: or other non-HTTP URL is rejected here with -2 before any header is
            // set.
            if (!(connection instanceof HttpURLConnection)) {
                AuthProxy.clientLogger.logError("URLConnection (created from " + url.toString() + ") is not an instance of HttpURLConnection.");
                throw new AuthProxyException(-2, "URL was not http/https: " + url.toString());
            }
            HttpURLConnection urlConnection = (HttpURLConnection) connection;

            // Order matters. The method and SSL factory must be set before headers and body, and
            // the body is written before the response code is read.
            setupConnection(requestInfo, url, urlConnection);
            setRequestHeaders(requestInfo, url, urlConnection);
            
            if (basicAuthRealm != null) {
            	/*
            	 * A basic authentication realm was passed in, so a basic authentication challenge
            	 * was received.  Try again with basic auth.
            	 */
            	basicAuthHeaderToCache = setBasicAuthCredentials(requestInfo, url, urlConnection, basicAuthRealm, isBasicAuthCredsNoGood);
            }
            String appCID = AuthProxy.getAppCID();
            if (appCID != null && !appCID.isEmpty()) {
            	// The application connection ID goes into the cookie jar rather than a header,
            	// under both the SMP and SUP cookie names.
            	addCookies(url, "X-SMP-APPCID=" + AuthProxy.getAppCID());
            	addCookies(url, "X-SUP-APPCID=" + AuthProxy.getAppCID());
            }
            
            setRequestBody(requestInfo.getMethod(), requestInfo, urlConnection);
            
            // Blocks the request until no thread is in the middle of copying or overwriting
            // cookies, so the request carries the newest jar. Interrupts are logged and the wait
            // resumes, so only a count of zero ends it.
            synchronized (numRequestsOverwritingCookies) {
 	        	while (numRequestsOverwritingCookies.get() != 0) {//Cookies are being removed/added from/to main webview/java cookie jar
 	        		try {
						numRequestsOverwritingCookies.wait();//Wait for cookie removal/addition before making request to make sure we have latest cookies
 	        		} 
 	        		catch (InterruptedException e) {
 	        			AuthProxy.clientLogger.logError("InterruptedException while waiting for cookies to be overwritten: " + e.getLocalizedMessage());
 			        }
 	        	}
 	        }
            
            int status = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            AuthProxy.clientLogger.logDebug("AuthProxy response status: " + status);
                        
            JSONObject responseHeaders = null;
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
		
            List<String> contentTypes = new ArrayList<String>();
            boolean wwwAuthenticateHeaderReturned = false;
            String wwwAuthenticateHeaderValue = null;
            List<String> cookiesToSet = null;
            String locationHeader = null;

            if (headerFields != null && headerFields.size() > 0)  {
            	responseHeaders = new JSONObject();
            	Iterator<String> headerNames = headerFields.keySet().iterator();
            	while (headerNames.hasNext()) {
            		String key = headerNames.next();
            		if (key != null) {
            			if (key.equalsIgnoreCase("Set-Cookie")) {
            				cookiesToSet = headerFields.get(key);
            			}
            			List<String> values = headerFields.get(key);
            			if (key.equalsIgnoreCase(WWW_AUTHENTICATE)) {
            				wwwAuthenticateHeaderReturned = true;
            				if (values.size() >= 1) {
            					wwwAuthenticateHeaderValue = values.get(0);
            				}
            				else {
            					//Basic auth requested, but no realm?  Note error and make request without basic auth.
            					AuthProxy.clientLogger.logError("www-authenticate header in response, but no realm!");
            				}
            			}
            			if (key.equalsIgnoreCase(HTTP_CONTENT_TYPE)) {
            				contentTypes = values;
            			}
            			if (key.equalsIgnoreCase(LOCATION)) {
            				List<String> locationHeaders = headerFields.get(key);
            				if (locationHeaders != null && locationHeaders.size() > 0) {
            					locationHeader = locationHeaders.get(0); //Only the first Location value is used.
            				}
            				else {
            					AuthProxy.clientLogger.logWarning("Location header in response is not as expected.");
            				}
            			}
            			String headerValue = mergeHeaderValues(values);
            			if (headerValue != null) {
            				responseHeaders.put(key, headerValue);
            			}
            		}
            	}                
            }
            InputStream in = null;
            try {
                // A successful HEAD leaves in as null because there is no body. Only an error
                // status reads the error stream.
                if (requestInfo.getMethod().equals("HEAD")) {
                    if (status != HTTP_STATUS_OK) {
                        in = urlConnection.getErrorStream();
                    }
                } else {
                    in = urlConnection.getInputStream();
                }
            } catch (IOException e) {
                in = urlConnection.getErrorStream();
            }
            
            // A first 401 with a challenge retries once with the realm. basicAuthRealm is no
            // longer null on the retry, so this branch cannot loop.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED && wwwAuthenticateHeaderReturned && basicAuthRealm == null) {
            	/* 
            	 * Server has returned a www-authenticate header.
            	 * Resend the request, a second time, with basic auth.
            	 */
            	readAndDiscardInput(in);//The input stream must be consumed and closed before the request is resent.
                
            	response = getResponse(requestInfo, wwwAuthenticateHeaderValue, false);                
            }
            else if (status == HttpURLConnection.HTTP_UNAUTHORIZED && 
            		wwwAuthenticateHeaderReturned && 
            		basicAuthRealm != null &&  //We've already done one round-trip of basic auth
            		requestInfo.getHandleChallenges() &&
            		(basicAuthHeaderToCache != null || requestInfo.getBasicAuthCredentialSource() == BasicAuthCredentialSource.LOGON)) { //Either we've been answering challenges, or we tried logon credentials		
            	readAndDiscardInput(in);//The input stream must be consumed and closed before the request is resent.
            	/*Second round trip with basic auth, marking the previous credentials as bad*/
            	response = getResponse(requestInfo, wwwAuthenticateHeaderValue, true);                
            }
			else {
				//Remember the new credentials or don't remember the bad credentials
				if (requestInfo.getBasicAuthCredentialSource() == BasicAuthCredentialSource.DIALOG_CORRECTING_LOGON && 
						(status < 400 || status >= 500) ) {
					//The corrected credentials were accepted, so store the new password.
					AuthProxy.setBackendPassword(requestInfo.getPassword());
				}
				else if (basicAuthHeaderToCache != null &&
						(status < 400 || status >= 500) ) { //Cache basic auth credentials, since they have passed basic auth challenge.
					AuthProxy.clientLogger.logDebug("caching basic auth credential.");
					cacheBasicAuthCredentials(url.getHost(), basicAuthRealm, basicAuthHeaderToCache);
				}
				else if ((status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN) && 
				requestInfo.getBasicAuthCredentialSource() == BasicAuthCredentialSource.CACHE) {
					AuthProxy.clientLogger.logDebug("Clearing cached basic auth credentials due to " + status + " status code in response.");
					// An empty string stands for "nothing cached". setBasicAuthCredentials ignores
					// an empty cached value.
					cacheBasicAuthCredentials(url.getHost(), basicAuthRealm, "");
					if (requestInfo.getHandleChallenges()) {
						//The input stream must be consumed and closed before the request is resent.
						readAndDiscardInput(in);
						//Now, try the request again, using the manual prompt for basic authentication credentials.
						return getResponse(requestInfo, wwwAuthenticateHeaderValue, true);
					}
				}
				
				//Update cookies in main webview (Before redirecting)
				updateMainWebViewCookies(url.toString(), cookiesToSet);
				
				if (status >= 300 && status < 400 && //Redirected
						locationHeader != null && //There's a url to redirect to
						requestInfo.getFollowRedirects() && //Caller says that any redirect responses should be followed
						requestInfo.getRedirectCount() < REDIRECT_LIMIT) { 
					readAndDiscardInput(in);//The input stream must be consumed and closed before the request is resent.
					if (locationHeader.startsWith("/")) {//The Location URL is a relative one.  Use the same host name and port
						// A Location starting with "/" keeps the scheme, host and port of the
						// current URL and replaces its path and query.
						requestInfo.setUrl(new URL(new URL(requestInfo.getUrl()), locationHeader).toString());
					}
					else {
						requestInfo.setUrl(locationHeader);
					}
					requestInfo.incrementRedirectCount();
					requestInfo.setRedirectStatus(status);
					// Only 303 switches to GET. A 301, 302 or 307 resends the same method and
					// body.
					if (status==303) {//A 303 response is followed with a GET
						requestInfo.setMethod("GET");
					}
					response = getResponse(requestInfo, basicAuthRealm, isBasicAuthCredsNoGood);
				}
				else {//We might have gotten failure status, but that's okay.  It's not a system failure sending or receiving.
					response = new RequestResponse(status, in, responseHeaders, urlConnection, contentTypes, message, cookiesToSet);
					// A SAML challenge header triggers webview authentication and one resend. On
					// failure the original response is returned.
					if (requestInfo.getAuthConfiguration() != null) {
						String authChallengeHeader = requestInfo.getAuthConfiguration().getSAMLAuthChallengeHeader();
						if (authChallengeHeader != null && responseHeaders != null && responseHeaders.has(authChallengeHeader)) {
							//We got a SAML auth challenge header.  Try to authenticate with provided SAML endpoint.
							AuthProxy.clientLogger.logDebug("Found SAML identifying header.  Attempting SAML authentication.");
							if (handleSAMLAuthentication(requestInfo.getAuthConfiguration())) {
								//We successfully completed SAML authentication.  Re-send this request.
								AuthProxy.clientLogger.logDebug("Sending second request after SAML auth succeeded.");
								response = getResponse(requestInfo, basicAuthRealm, false);
							}
						}
					}
					// Lollipop and later flush the webkit cookie store on a pool thread. Older
					// releases sync through CookieSyncManager on this thread.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {	
						AuthProxy.getCordovaInterface().getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								CookieManager cookieManager = CookieManager.getInstance();
								if (cookieManager != null) {
									cookieManager.flush();
								}
							}
						});
					}
					else {	
						CookieSyncManager.getInstance().sync();
					}
				}   
			}
        }
        catch (SSLHandshakeException shse) {
        	//If the first round-trip resulted in an SSL failure, use a keychain certificate if one exists (unless one has already been provided)
        	if (requestInfo.getHandleChallenges() && requestInfo.getCertSource() == null) {
        		AuthProxy.clientLogger.logDebug("Server requires a certificate - resending request using a certificate from system keychain.");
            	JSONObject certSource = new JSONObject();
            	try {
					certSource.put("Source", "SYSTEM");
				} 
            	catch (JSONException e) {
					AuthProxy.clientLogger.logError("JSONException while creating certSource: " + e.getLocalizedMessage());
					SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
				}
            	requestInfo.setCertSource(CertSource.create(certSource));
            	//Now try again, but this time making sure to pass in a cert
            	response = getResponse(requestInfo, null, false);
        	}
        	else {
        		CertSource certSource = requestInfo.getCertSource();
        		String certSourceType = null;
        		if (certSource != null) {
        			certSourceType = CertSource.getCertSourceType(certSource);
        		}
            	// A failed handshake with a keychain-chosen certificate forgets the stored alias,
            	// so the next request prompts again.
            	if (certSourceType != null && ("SYSTEM".equals(certSourceType) || "ALL_PURPOSE".equals(certSourceType))) {
            		//The handshake failed, so this cert maybe won't work.
            		//Remove the stored alias so that the user is prompted again on the next request.
            		SystemKeyManager.removeStoredAlias(requestInfo);
            	}
            	
	            if (_suppressedException != null) {
	                throw _suppressedException;
	            }
				AuthProxy.clientLogger.logError("SSLHandshakeException: " + shse.toString());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, shse);
				throw new AuthProxyException(-108, String.format("Certificate could not be used for connecting to the server. Details :%s.", shse.getLocalizedMessage()), shse);	
        	}
		} 
        catch (SocketTimeoutException ste) {
        	// Only a HEAD that timed out after a 302 is retried as a GET. Other timeouts map to
        	// -120.
        	if (requestInfo.getRedirectStatus() == 302 && requestInfo.getMethod().equalsIgnoreCase("head")) {
        		//A redirected HEAD request timed out, so retry it as a GET
        		requestInfo.setMethod("GET");
        		AuthProxy.clientLogger.logDebug("Redirected HEAD request timed out, making second attempt with GET");
        		response = getResponse(requestInfo, basicAuthRealm, isBasicAuthCredsNoGood);
        	}
        	else {//Map timeout exceptions differently from other IO exceptions
        		throw new AuthProxyException(-120, "Timeout connecting to the server.", ste);
        	}
		}
        catch (EOFException eofe) {//Had an unexpected EOF on the connection
        	//On older Android versions the pooled connections can fail with an unexpected EOF, so retry a limited number of times
        	if (requestInfo.getRetryCount() <= MAX_CONNECTIONS && Build.VERSION.SDK_INT <= 18) {
        		requestInfo.incrementRetryCount();
        		AuthProxy.clientLogger.logWarning("EOFException, initiating " + requestInfo.getRetryCount() + " retry...");
        		response = getResponse(requestInfo, basicAuthRealm, isBasicAuthCredsNoGood);
        	}
        	else {
        		throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", eofe.getLocalizedMessage()), eofe);
        	}
		}
		catch (IOException ioe) {
			AuthProxy.clientLogger.logError("IOException sending request: " + ioe.toString());
			SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, ioe);
			if (_suppressedException != null && ioe.getClass().getName().equals(IOException.class.getName()) &&
					ioe.getMessage().equals("Read error: Failure in SSL library, usually a protocol error")) {
				//This actually occurs during reading from the input stream
				throw _suppressedException;
			}
			else if (ioe.getMessage() != null && ioe.getMessage().contains("Hostname") && ioe.getMessage().contains("was not verified")) {
				throw new AuthProxyException(-109, String.format("The server certificate failed validation on client side. Details :%s.",  ioe.getLocalizedMessage()), ioe);
			}
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", ioe.getLocalizedMessage()), ioe);
		}
		catch (JSONException jse) {
			AuthProxy.clientLogger.logError("JSONException sending request: " + jse.toString());            
			SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, jse);
		    throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", jse.getLocalizedMessage()), jse);
		}
        return response;
	}
	
	static void cacheBasicAuthCredentials(String host, String realm, String basicAuthHeaderToCache) {
		// Host and realm are concatenated with no separator. For example, host "h1" with realm "x"
		// gives the same key as host "h" with realm "1x".
		String dataVaultKey = "AUTHPROXY_CACHED_BASIC_AUTH_CREDENTIALS" + host + realm;
		AuthProxy.setValueInLogon(dataVaultKey, basicAuthHeaderToCache);
	}
	
	static String getCachedBasicAuthCredentials(String host, String realm) {
		String dataVaultKey = "AUTHPROXY_CACHED_BASIC_AUTH_CREDENTIALS" + host + realm;
		String value = AuthProxy.getValueFromLogon(dataVaultKey);
		return value;
	}
	
	/**
	 * The body must be drained and closed before the request is resent. A read failure still
	 * closes the stream in finally.
	 */
	private static void readAndDiscardInput(InputStream in) {
		if (in != null) {
			try {
				RequestWorker.readAllBytes(in);
			} finally {
			    try { 
			    	in.close(); 
			    } catch (IOException e) { 
			    	AuthProxy.clientLogger.logWarning("IOException closing InputStream: " + e.getLocalizedMessage());
			    }
			}
		}
	}

	/**
	 * Authenticate with SAML, using the provided AuthConfiguration object
	 * @param authConfig The AuthConfiguration object to use.
	 * @return true on success, and false on failure
	 */
	static boolean handleSAMLAuthentication(AuthConfiguration authConfig) {
		boolean success = false;
		final String redirectParam = authConfig.getRedirectParam();
		final String endpoint = authConfig.getEndpoint();
		if (redirectParam != null && endpoint != null) {
			AuthProxy.getCordovaInterface().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Endpoint and redirect parameter are placed inside single-quoted JavaScript
					// literals without escaping.
					AuthProxy.getWebView().sendJavascript("sap.AuthProxy.doSAMLAuthenticationInWebview('" + endpoint + "','" + redirectParam + "');");
				}
			});
			synchronized (AuthProxy._completedSAMLAuthentications) {
				// Blocks the calling thread until a result for this redirect parameter appears in
				// the map, and waits through interrupts. Taking the entry out consumes it, and the
				// Boolean is unboxed.
				while (!AuthProxy._completedSAMLAuthentications.containsKey(redirectParam)) {
					try {
						AuthProxy._completedSAMLAuthentications.wait();
					} 
					catch (InterruptedException e) {
						AuthProxy.clientLogger.logDebug("InterruptedException while waiting for SAML authentication: " + e.getLocalizedMessage());
					}
				}
				Boolean reportedSuccess = AuthProxy._completedSAMLAuthentications.remove(redirectParam);
				success = reportedSuccess;
			}
		}
		else {
			AuthProxy.clientLogger.logError("SAML configuration is invalid.  Aborting SAML authentication.");
		}
		return success;
	}
	
	private static void setCertIfNeeded(RequestInfo requestInfo) {
		//If we haven't provided a cert AND we want to be able to handle challenges, create a "pre-emptive" keychain cert request.
		if (requestInfo.getHandleChallenges() && requestInfo.getCertSource() == null) {
			AuthProxy.clientLogger.logDebug("Configuring request to use all-purpose key manager for certificate if necessary.");
	    	JSONObject certSource = new JSONObject();
	    	try {
				certSource.put("Source", "ALL_PURPOSE");
				requestInfo.setCertSource(CertSource.create(certSource));
			} 
	    	catch (JSONException e) {//These are essentially warnings - we should still make the request and hope that we're able to handle a challenge
				AuthProxy.clientLogger.logWarning("JSONException while pre-emptively creating certSource: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
				AuthProxy.clientLogger.logWarning("Continuing with the request without a pre-emptive certificate.");
			} 
	    	catch (AuthProxyException e) {
	    		AuthProxy.clientLogger.logWarning("AuthProxyException while pre-emptively creating the CertSource object: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
				AuthProxy.clientLogger.logWarning("Continuing with the request without a pre-emptive certificate.");
			}
		}
	}
	
	@SuppressWarnings("unused")
	private static void setupConnection(RequestInfo requestInfo, URL url, HttpURLConnection urlConnection) throws AuthProxyException {
		setMethod(urlConnection, requestInfo.getMethod());
        
        if (requestInfo.getTimeout() > 0) {
            // The timeout is given in seconds. For example, 30 gives 30000 ms for both read and
            // connect. A value of zero or below keeps the platform defaults.
            urlConnection.setReadTimeout(requestInfo.getTimeout() * 1000);
            urlConnection.setConnectTimeout(requestInfo.getTimeout() * 1000);
        }
        setSSLContext(requestInfo.getCertSource(), urlConnection, requestInfo); 
        // Redirects are handled in getResponse so the limit, 303 handling and cookie updates apply
        // to each hop.
        urlConnection.setInstanceFollowRedirects(false); //We're managing redirects on our own to solve error reporting and redirect loop limitation issues
        urlConnection.setUseCaches(requestInfo.getUseCache());
	}
	
	private static URL makeUrl(RequestInfo requestInfo) throws AuthProxyException {
		URL url;
		try {
			Uri requestUri = Uri.parse(requestInfo.getUrl());
			String urlString = requestInfo.getUrl();
			if (requestUri.getHost() != null && requestUri.getScheme() != null) {
	        	// Hosts in the conversion list are matched in lower case. Their http URLs become
	        	// https, and an explicit :80 becomes :443.
	        	if (AuthProxy.getHttpsConversionUrls().contains(requestUri.getHost().toLowerCase(Locale.getDefault()))) {
	                //Convert http urls for these hosts to https
	            	if (requestUri.getScheme().equalsIgnoreCase("HTTP")) {
	            		urlString = requestUri.buildUpon().scheme("https").build().toString();
	            		//If a URL contains port 80, map it to 443 for the https request.        		
	            		if (requestUri.getPort() == 80) { 
	            			int portIndex = urlString.indexOf(":80");
	            			urlString = urlString.substring(0, portIndex) + ":443" + urlString.substring(portIndex + 3);
	            		}
	            	}
	        	}
			}
			else {
				// The URL is still passed to new URL, which decides whether to throw.
				AuthProxy.clientLogger.logError("Tried to make an invalid url (no scheme or host) from string: " + requestInfo.getUrl());
			}
			
			url = new URL(urlString);
		}
		catch (MalformedURLException mue) {
			AuthProxy.clientLogger.logError("MalformedURLException while making request for url " + requestInfo.getUrl() + ": " + mue.getLocalizedMessage());
			throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "url"), mue);
		}
		return url;
	}
	
	private static void setSSLContext(CertSource certSource, HttpURLConnection urlConnection, RequestInfo requestInfo) throws AuthProxyException {
		if (urlConnection instanceof HttpsURLConnection) {
            HttpsURLConnection sslConnection = (HttpsURLConnection)urlConnection;
            sslConnection.setSSLSocketFactory(SSLContextManager.getSSLContextFactory(certSource, requestInfo));
        }
	}
	
	private static void setRequestBody(String method, RequestInfo requestInfo, HttpURLConnection urlConnection) throws AuthProxyException {
		// A body is sent only for POST, PUT and PATCH, and only when non-empty. Raw bytes take
		// precedence over the string, which is encoded as UTF-8.
		if ((!TextUtils.isEmpty(requestInfo.getRequestBody()) || requestInfo.getRequestBodyBytes() != null) &&
		    (method.equals("POST") || 
		     method.equals("PUT") ||
		     method.equals("PATCH"))) {
		    urlConnection.setDoOutput(true);
		    OutputStream os = null;
		    try {
		    	byte[] bytesToWrite = requestInfo.getRequestBodyBytes();
		    	if (bytesToWrite == null) {
		    		bytesToWrite = requestInfo.getRequestBody().getBytes(DEFAULT_ENCODING);
		    	}
		    	// A fixed length is required before the stream is opened. It must equal the number
		    	// of bytes written.
		    	urlConnection.setFixedLengthStreamingMode(bytesToWrite.length);
		    	// PATCH needs the reflective stream because the method was set by reflection, not
		    	// through setRequestMethod.
		    	if (method.equals("PATCH")) {
		    		os = getOutputStreamWithReflection(urlConnection, true);
		    	}
		    	else {
		    		os = urlConnection.getOutputStream();
		    	}
			    os.write(bytesToWrite);
			} catch (IOException e) {
				AuthProxy.clientLogger.logError("IOException: " + e.toString());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
				// Only a ConnectException containing ETIMEDOUT maps to the -120 timeout. Any other
				// IOException while writing is reported as a bad requestBody.
				if (ConnectException.class.isInstance(e)) {
					if (e.toString().contains("ETIMEDOUT")) {
						throw new AuthProxyException(-120, "Timeout connecting to the server.", e);
					}
					else {
						throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.toString()), e);
					}					
				}
				else {
					throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "requestBody"), e);
				}				
			} finally {
				if (os != null) {
					try {
						os.close();
					} 
					catch (IOException e) {
						AuthProxy.clientLogger.logWarning("IOException while closing output stream: " + e.getLocalizedMessage());
						SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
					} 
				}
			}
		}
	}
	
	private static void setRequestHeaders(RequestInfo requestInfo, URL url, HttpURLConnection urlConnection) throws AuthProxyException {
		//Set headers
        JSONObject headers = requestInfo.getHeaders();
        if (headers != null && headers.length() > 0) {
            Iterator<String> keys = headers.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                try {
                    String headerValue = headers.getString(key);
                    // A caller-supplied Cookie header is merged into the cookie jar instead of
                    // being sent as a raw header.
                    if (key.equalsIgnoreCase("cookie")) {
                        for (String cookiePair : headerValue.split(";")) {
                            if (cookiePair.trim().indexOf("=") > 0) {
                                addCookies(url, cookiePair.trim());
                            }
                        }
                    }
                    else {
                    	urlConnection.addRequestProperty(key, headerValue);
                    }
                } 
                catch (JSONException jse) {
                    throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "header"), jse);
                }
            }
        }
        if (AuthProxy._userAgentPrefix != null) {
        	String currentUserAgent = urlConnection.getRequestProperty("User-Agent");
        	if (currentUserAgent == null) {
        		currentUserAgent = System.getProperty("http.agent");
        		if (currentUserAgent == null) {
        			currentUserAgent = "";
        		}
        	}
        	// The prefix is added only once. A User-Agent that already starts with it is left
        	// alone.
        	if (!currentUserAgent.startsWith(AuthProxy._userAgentPrefix)) {
        		urlConnection.setRequestProperty("User-Agent", AuthProxy._userAgentPrefix + currentUserAgent);	
        	}
        }
        // Mirrors the EOF retry condition in getResponse, so only those retries send "Connection:
        // close".
        if (requestInfo.getRetryCount() > 0 && requestInfo.getRetryCount() <= MAX_CONNECTIONS && Build.VERSION.SDK_INT <= 18) {
        	//After an EOFException, add 'Connection: close' to the headers for the retry.
        	AuthProxy.clientLogger.logWarning("Due to EOFException, doing the workaround that adds 'Connection: close' to the headers.");
        	urlConnection.setRequestProperty("Connection", "close");        	
        }
	}
	
	/**
	 * Set the appropriate Authorization header value, if available, and return the basic authentication header 
	 * that was set, to cache it if headers are validated successfully.
	 * @param requestInfo
	 * @param url
	 * @param urlConnection
	 * @param realm
	 * @param basicAuthCredentialsAreBad
	 * @return		the Authorization header with Basic authentication
	 */
	private static String setBasicAuthCredentials(RequestInfo requestInfo, URL url, HttpURLConnection urlConnection, String realm, boolean basicAuthCredentialsAreBad) {
		String userId = requestInfo.getUserName();
        String password = requestInfo.getPassword();
		boolean showUI = requestInfo.getHandleChallenges();                
		
		String authorizationHeaderValue = null;
		
		//Check and use the cached basic auth credentials
		String previouslyCachedCredentials = getCachedBasicAuthCredentials(url.getHost(), realm);
		//Add basic auth header, if userId and password exist
		if (!basicAuthCredentialsAreBad && ((userId != null && password != null) || url.getUserInfo() != null)) {
			//userId and password or userInfo should have better precedence over the caching of bad basic auth creds
			String auth;
			if (userId != null && password != null) {
				auth = userId + ":" + password;
				requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.PROVIDED);
			}
			else {
				auth = url.getUserInfo();
				requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.URL);
			}
			byte[] base64auth = Base64.encode(auth.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
			String base64authString = new String(base64auth, Charset.defaultCharset());
			authorizationHeaderValue = ("Basic ") + base64authString;
	        urlConnection.setRequestProperty("Authorization", authorizationHeaderValue);
        }
		else if (!basicAuthCredentialsAreBad && (previouslyCachedCredentials != null && !previouslyCachedCredentials.isEmpty()) ) { //Did we already cache basic auth credentials?
			AuthProxy.clientLogger.logDebug("Using cached basic auth credentials for request.");
			authorizationHeaderValue = previouslyCachedCredentials;
			urlConnection.setRequestProperty("Authorization", authorizationHeaderValue);
			requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.CACHE);
			// Returns null so credentials taken from the cache are not written back.
			authorizationHeaderValue = null; //No need to recache what you're getting from cache.
		}
		else {
			//If user has just registered the app and valid logon credentials are present then use them
			Uri uri = Uri.parse(url.toString());
			String hostName = uri.getHost(); //Use getHost() rather than getAuthority() because getAuthority() gives us host:port.
			String logonHostName = AuthProxy.getValueFromLogon("VK_HOST_NAME");
			String logonHostPort = null;

			boolean isStagingMode = false;
			String[] registrationDetails = AuthProxy.getRegistrationDetailsFromLogon();
			if (registrationDetails != null) {
				//Registration is in progress, so use its host name in place of the stored one
				logonHostName = registrationDetails[0];
				isStagingMode = true;
			}
			String uriPort = null;
			int uriPortNumber = uri.getPort();
			if (uriPortNumber != -1) {
				uriPort = String.valueOf(uriPortNumber);
				logonHostPort = AuthProxy.getValueFromLogon("VK_HOST_PORT");
				if (logonHostPort == null && isStagingMode) {
					//Fall back to the port of the registration in progress
					logonHostPort = registrationDetails[1];
				}
			}
			
			//Now that we have a filtered host name, see if it matches what's in logon.
			if (!basicAuthCredentialsAreBad && (logonHostName != null && logonHostName.equalsIgnoreCase(hostName)) &&
				((uriPort==null) || (uriPort.equals(logonHostPort)))) { //Make sure the port matches, if present
				String[] credentialsFromLogon = new String[2];
				if (isStagingMode) {//While registration is in progress, the app needs to use the new credentials for authentication
					credentialsFromLogon[0] = registrationDetails[2];
					credentialsFromLogon[1] = registrationDetails[3];
				}
				else {
					credentialsFromLogon[0] = AuthProxy.getValueFromLogon("VK_ENDPOINT_USER");
					credentialsFromLogon[1] = AuthProxy.getValueFromLogon("VK_ENDPOINT_PASSWORD");					
				}                    
	            if (credentialsFromLogon[0] != null && credentialsFromLogon[1] != null) {
	            	String auth = credentialsFromLogon[0] + ":" + credentialsFromLogon[1];                    
	            	byte[] base64auth = Base64.encode(auth.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
	            	String base64authString = new String(base64auth, Charset.defaultCharset());
	                authorizationHeaderValue = ("Basic ") + base64authString;
					urlConnection.setRequestProperty("Authorization", authorizationHeaderValue);
					requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.LOGON);
					// Returns null so logon credentials are never copied into the basic-auth
					// cache.
					return null; //Don't recache the credentials from logon, as we took them from logon
	            }
			}
			// No dialog is shown during registration or when challenges are not handled. The
			// header is then left unset and null is returned.
			if (!isStagingMode && showUI) {
				String[] credentials = BasicAuthDialogManager.getInstance().getBasicAuthCredentials(url.getProtocol() + "://" + url.getHost() + ":" + url.getPort(), realm, null, null);
				// After logon credentials failed, the dialog password is kept so that an accepted
				// retry can store it as the new backend password.
				if (requestInfo.getBasicAuthCredentialSource() == BasicAuthCredentialSource.LOGON) {
					requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.DIALOG_CORRECTING_LOGON);
					//Keep the password provided, if any, 
					//indicating that the logon password was an issue.
					if (credentials != null) {//null is returned if the dialog produced no credentials.
						requestInfo.setPassword(credentials[1]);
					}
				}
				else {
					requestInfo.setBasicAuthCredentialSource(BasicAuthCredentialSource.DIALOG);
				}
				if (credentials != null) {
					String auth = credentials[0] + ":" + credentials[1];                    
					byte[] base64auth = Base64.encode(auth.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
					String base64authString = new String(base64auth, Charset.defaultCharset());
					authorizationHeaderValue = ("Basic ") + base64authString;
					urlConnection.setRequestProperty("Authorization", authorizationHeaderValue);
					//We will now cache the credentials for further reuse
				}
			}
		}
		return authorizationHeaderValue;
	}
	
	@SuppressWarnings("unused")
	private static void setMethod(HttpURLConnection urlConnection, String method) throws AuthProxyException {
		AuthProxy.clientLogger.logDebug("Setting method to " + method);
        if (TextUtils.isEmpty(method)) {
            throw new AuthProxyException(-3, String.format("Missing a required parameter: %s.", "method"));
        } 
        else {
            try {
                if (method.equals("PATCH")) {
    				setMethodWithReflection(urlConnection, method, true);
    			}
            	else {
            		urlConnection.setRequestMethod(method);
            	}
            } 
            catch (ProtocolException pe) {
                throw new AuthProxyException(-2, String.format("Invalid Parameter Value for parameter: %s.", "method"), pe);
            }
        }
	}

	static private void setMethodWithReflection(Object urlConnection, String method, boolean checkForDelegate) throws AuthProxyException {
		AuthProxy.clientLogger.logDebug("Setting http method (" + method + ") with reflection.");
		try {
			Class<?> class_HttpUrlConnection = urlConnection.getClass();
			if (checkForDelegate) {
				try {
					// A wrapping connection keeps the real connection in a "delegate" field. The
					// method is then set on that object, with no further delegate check, because
					// setRequestMethod rejects names outside a fixed set such as PATCH.
					Field field_delegate = class_HttpUrlConnection.getDeclaredField("delegate");
					field_delegate.setAccessible(true);
					//Set the method on the delegate directly because java.net.HttpURLConnection.setRequestMethod()
					//only accepts a fixed set of methods
					setMethodWithReflection(field_delegate.get(urlConnection), method, false);
					return;
				} 
				catch (NoSuchFieldException e) {
					//No delegate, so the class_HttpUrlConnection should have a "method" field which we will set to our desired method.
					AuthProxy.clientLogger.logDebug("NoSuchFieldException checking for delegate: " + e.getLocalizedMessage());
				}
			}
			
			//Now we can try to set the "method" field
			Field field_method = getField(class_HttpUrlConnection, "method");
			field_method.setAccessible(true);
			field_method.set(urlConnection, method);
		}
		catch (IllegalArgumentException e) {
			AuthProxy.clientLogger.logError("IllegalArgumentException while setting method with reflection: " + e.getLocalizedMessage());
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		} 
		catch (IllegalAccessException e) {
			AuthProxy.clientLogger.logError("IllegalAccessException while setting method with reflection: " + e.getLocalizedMessage());
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		} 
	}
	
	static private OutputStream getOutputStreamWithReflection(Object urlConnection, boolean checkForDelegate) throws AuthProxyException {
		AuthProxy.clientLogger.logDebug("Getting OutputStream with reflection.");
		OutputStream os;
		try {
			Class<?> class_HttpUrlConnection = urlConnection.getClass();
			if (checkForDelegate) {
				try {
					Field field_delegate = class_HttpUrlConnection.getDeclaredField("delegate");
					field_delegate.setAccessible(true);
					Object delegate = field_delegate.get(urlConnection);
					//Get the stream associated with the delegate.
					return getOutputStreamWithReflection(delegate, false);
				} 
				catch (NoSuchFieldException e) {
					//No delegate, so work on the connection object itself.
					AuthProxy.clientLogger.logDebug("NoSuchFieldException checking for delegate: " + e.getLocalizedMessage());
				}
			}
			//The fields may be defined in any of the superclasses, so getField() also checks them.
			
			//First, set boolean field to true to indicate the connection is connected.
			Field field_connected = getField(urlConnection.getClass(), "connected");
			field_connected.setAccessible(true);
			Field field_httpEngine = getField(urlConnection.getClass(), "httpEngine");
			field_httpEngine.setAccessible(true);
			Field field_rawHeaders = getField(urlConnection.getClass(), "rawRequestHeaders");
			field_rawHeaders.setAccessible(true);
			Method newHttpEngine = getMethod(class_HttpUrlConnection, "newHttpEngine");
			newHttpEngine.setAccessible(true);

			field_connected.set(urlConnection, true);
			// Builds a new engine for "PATCH" from the connection's own raw request headers.
			// Connected is set to true first so the connection treats itself as already open.
			Object httpEngine = newHttpEngine.invoke(urlConnection, "PATCH", field_rawHeaders.get(urlConnection), null, null);
			field_httpEngine.set(urlConnection, httpEngine);
			// KitKat and later need execute() plus a transport-created request body. Earlier
			// releases use the engine's sendRequest and initRequestBodyOut instead.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				Method execute = getMethod(class_HttpUrlConnection, "execute");
				execute.setAccessible(true);
				while(!((Boolean)execute.invoke(urlConnection, false)));//Loop until the above invoke returns true
				Field field_transport = getField(httpEngine.getClass(), "transport");
		        field_transport.setAccessible(true);
		        Object transport = field_transport.get(httpEngine);
		        Method method_createRequestBody = transport.getClass().getDeclaredMethod("createRequestBody");
		        Object requestBody = method_createRequestBody.invoke(transport);
		        Field field_requestBodyOut = getField(httpEngine.getClass(), "requestBodyOut");
		        field_requestBodyOut.setAccessible(true);
		        field_requestBodyOut.set(httpEngine, requestBody);
			}
			else {
				Method sendRequest = getMethod(httpEngine.getClass(), "sendRequest");
				sendRequest.setAccessible(true);
				sendRequest.invoke(httpEngine);
				Method initRequestBodyOut = getMethod(httpEngine.getClass(), "initRequestBodyOut");
				initRequestBodyOut.setAccessible(true);
				initRequestBodyOut.invoke(httpEngine);
			}
			//At this point urlConnection's getOutputStream() should return the OutputStream for the request body.
			Method getRequestBody = getMethod(class_HttpUrlConnection, "getOutputStream");
			getRequestBody.setAccessible(true);
			os = (OutputStream)getRequestBody.invoke(urlConnection);
		}
		catch (IllegalArgumentException e) {
			AuthProxy.clientLogger.logError("IllegalArgumentException while getting OutputStream with reflection: " + e.getLocalizedMessage());
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		} 
		catch (IllegalAccessException e) {
			AuthProxy.clientLogger.logError("IllegalAccessException while getting OutputStream with reflection: " + e.getLocalizedMessage());
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		}
		catch (InvocationTargetException e) {
			AuthProxy.clientLogger.logError("InvocationTargetException while getting OutputStream with reflection: " + e.getLocalizedMessage());
			Throwable cause = e.getCause();
			// Failures inside the reflected calls arrive wrapped. Hostname and trust-anchor
			// messages map to -109 like other certificate failures, and everything else maps to
			// -1.
			if (cause.getMessage() != null && cause.getMessage().contains("Hostname") && cause.getMessage().contains("was not verified")) {
				throw new AuthProxyException(-109, String.format("The server certificate failed validation on client side. Details :%s.",  cause.getLocalizedMessage()), e);
			}
			if (cause.getMessage() != null && cause.getMessage().contains("Trust anchor for certification path not found")) {
				throw new AuthProxyException(-109, String.format("The server certificate failed validation on client side. Details :%s.",  cause.getLocalizedMessage()), e);
			}
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		}
		catch (NoSuchMethodException e) {
			AuthProxy.clientLogger.logError("NoSuchMethodException while getting OutputStream with reflection: " + e.getLocalizedMessage());
			throw new AuthProxyException(-1, String.format("Unknown Error. Details : %s.", e.getLocalizedMessage()), e);
		} 
		return os;
	}
    
    /**
     * Walks up the superclasses until the field is found. Returns null when no class declares it,
     * and a null result fails at setAccessible.
     */
    private static Field getField(Class<?> javaClass, String fieldName) {
    	Field field = null;
    	boolean tryAgain = true;
    	while (tryAgain) {
	    	try {
				field = javaClass.getDeclaredField(fieldName);
				//We got it.
				tryAgain = false;
			} 
	    	catch (NoSuchFieldException e) {
				if (javaClass.getSuperclass() == null) {
					tryAgain = false;
				}
				//Try the super-class.
				javaClass = javaClass.getSuperclass();
			}
	    	catch (IllegalArgumentException e) {
	    		AuthProxy.clientLogger.logError("IllegalArgumentException while getting field " + fieldName + ": " + e.getLocalizedMessage());
	    		tryAgain = false;
	    	}
    	}
    		
		return field;
	}
    
    /**
     * Returns the first declared method with the name, whatever its parameters, searching the
     * class before its superclasses.
     */
    private static Method getMethod(Class<?> javaClass, String methodName) {
    	Method method = null;
    	boolean tryAgain = true;
    	while (tryAgain) {
	    	try {
				//Search the declared methods by name
	    		Method[] methods = javaClass.getDeclaredMethods();
				for (int i=0; i<methods.length; i++) {
					if (methods[i].getName().equals(methodName)) {
						method = methods[i];
						break;
					}
				}
				if (method != null) {
					tryAgain = false;
				}
				else {//Look at the superclass of javaClass
					javaClass = javaClass.getSuperclass();
				}
			}
	    	catch (IllegalArgumentException e) {
	    		AuthProxy.clientLogger.logError("IllegalArgumentException while getting method " + methodName + ": " + e.getLocalizedMessage());
	    		tryAgain = false;
	    	}
    	}
    		
		return method;
	}
	
	/**
	 * Merges multiple values for the same header into a single, comma delimited string
	 * 
	 * @param values
	 * @return merged String, or null if there is nothing valid in values
	 */
	private static String mergeHeaderValues(List<String> values) {
		String headerValue = null;
		// Values are joined last to first. For example, ["a", "b"] gives "b, a". Null values are
		// skipped, and a list of only nulls gives null.
		for (int i = values.size() - 1; i >= 0; i--) { //Operate in reverse order so multiple headers show up in the right order to the client.
			String v = values.get(i);
			if (v != null) {
				if (headerValue == null) {
					headerValue = v;
				} 
				else {
					headerValue = headerValue + ", " + v;
				}
			}
		}
		return headerValue;
	}
	
	/**
	 * Reads characters from the InputStream using the given encoding
	 * 
	 * @param in InputStream to read from
	 * @param encoding encoding string to use when converting bytes
	 * @return String representation of the bytes read in from the InputStream
	 * @throws IOException 
	 */
	private static String readStringFromInputStream(InputStream in, String encoding) throws IOException {
		InputStreamReader iReader;
		try {
			iReader = new InputStreamReader(in, encoding);
		}
		catch (UnsupportedEncodingException e) {
			iReader = new InputStreamReader(in, DEFAULT_ENCODING);
		}
		BufferedReader reader = new BufferedReader(iReader);
		StringBuilder sb = new StringBuilder();	
		try {
			final char[] buf = new char[1024];
			// Reads in 1024-character chunks until read returns -1. An unknown charset falls back
			// to UTF-8.
			for(int length; (length = reader.read(buf)) > 0; )
				sb.append(buf, 0, length);
			
		} finally {
			//close the stream
			if (reader != null) {
				try {
					reader.close(); 
				} 
				catch (IOException e) {
					AuthProxy.clientLogger.logWarning("IOException while closing input stream: " + e.getLocalizedMessage());
				}
			}
		}	
		return sb.toString();
	}
	
	/**
	 * Reads bytes from the InputStream and closes it.
	 * @param in InputStream
	 * @return byte array containing all the bytes from the stream.
	 * @throws IOException
	 */
	private static byte[] readBinaryFromInputStream(InputStream in) throws IOException {
		BufferedInputStream stream = new BufferedInputStream(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = stream.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		} finally {
			if (stream != null) {
				try {
					stream.close();
	        	} catch (IOException ioe) {
	        		AuthProxy.clientLogger.logError("IOException closing input stream: " + ioe.toString());
	        	}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					AuthProxy.clientLogger.logError("IOException closing byte array output stream: " + ioe.toString());
	            }                
			}
		}
		// toByteArray stays valid after close, because closing a ByteArrayOutputStream has no
		// effect.
		return out.toByteArray();
	}
	
	/**
	 * Returns the encoding of the first encoding specified in the content type headers
	 * @param contentTypes (Java) string array of content type values 
	 * @return encoding string, null if no valid encoding exists
	 */
	private static String getTextEncoding(List<String> contentTypes) {
	    String result = null;
	    // The first entry with a charset or a text or XML type decides. A charset is read only
	    // from the first parameter, so "text/html; q=1; charset=x" yields UTF-8 from the type. An
	    // empty list yields null.
	    for (String contentType : contentTypes) {
	        String[] parts = contentType.split(";");    //Contains mimeType and optionally charset
	        //Get Mime Type
	        if (parts.length < 1)  {
	            continue;        //Bad content type, move on to the next one
	        }
	        String mimeType = parts[0].trim();
	        //Get the charset if set
	        if (parts.length >= 2) {
	            String[] vals = parts[1].split("=");
	            // For example, "text/html; charset=ISO-8859-1" gives "ISO-8859-1".
	            if (vals.length == 2 && vals[0].trim().equalsIgnoreCase("charset")) {
	                result = vals[1].trim();
	                break;
	            }
	        }  
	    //If we have a text mimetype, return UTF-8 as the default
	        String[] types = mimeType.split("/");
	        if (types.length >= 1 && types[0].equalsIgnoreCase("text")) {
	            result = "UTF-8";
	            break;
	        }
	        
	    if (types.length >= 2) {
	            //Check for "xml"
	            if (types[1].equalsIgnoreCase("xml")) {
	                result = "UTF-8";
	                break;
	            }
	            
	            //Check for "<blah>+xml"
	            String[] suffixes = types[1].split("\\+");
	            if (suffixes.length >= 2 && 
	            		(suffixes[1].equalsIgnoreCase("xml") || suffixes[1].equalsIgnoreCase("vrml") )) {
	            	result = "UTF-8";
	                break;
	            }
	        }
	    }
	    return result;
	}
	
	/**
	 * Adds cookies to the cookie jar (or whichever implementation of java.net.CookieHandler is set as default)
	 * @param url
	 * @param cookiesHeaderString
	 */
	static void addCookies(URL url, String cookiesHeaderString) {
		// Installs a plain java.net.CookieManager only if no handler exists. The casts elsewhere
		// in this class assume the default handler is a java.net.CookieManager.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new java.net.CookieManager()); //Use default java.net.CookieManager
		}
		URI uri = null;
		try {
			uri = url.toURI();
		} 
		catch (URISyntaxException e) {
			AuthProxy.clientLogger.logError("URISyntaxException while adding cookies: " + e.getLocalizedMessage());
			SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
		}
		if (uri != null) {
			List<HttpCookie> httpCookies = HttpCookie.parse(cookiesHeaderString);
			if (httpCookies != null) {
				Iterator<HttpCookie> it = httpCookies.iterator();
				// The counter stays raised for the whole batch of overwrites. The notifyAll after
				// the decrement wakes requests parked in getResponse on the same monitor.
				numRequestsOverwritingCookies.incrementAndGet();
				while (it.hasNext()) {
				    HttpCookie nextCookie = it.next();
				    overwriteCookie(uri, nextCookie);
				}
				numRequestsOverwritingCookies.decrementAndGet();
				synchronized (numRequestsOverwritingCookies) {
					numRequestsOverwritingCookies.notifyAll();
				}
			}
		}
	}
	
	/**
	 * Replaces/Adds a cookie in the cookie jar that has the same name, and is tied to the given uri.
	 * @param uri
	 * @param cookie
	 */
	private static void overwriteCookie(URI uri, HttpCookie cookie) {
		// One lock serialises every read-modify-write of the default cookie store made through
		// this method.
		synchronized (lock) {
			java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler.getDefault();
			List<HttpCookie> existingCookies;
			boolean addCookie = true;
			// With a plain java.net.CookieManager, a cookie with the same name for this URI keeps
			// its attributes and only takes the new value. In that case it is not added a second
			// time.
			if (!(cookieManager instanceof SAPCookieManager)) {
				existingCookies = cookieManager.getCookieStore().get(uri);
				Iterator<HttpCookie> it = existingCookies.iterator();
				while (it.hasNext()) {
				    HttpCookie nextCookie = it.next();
				    if (nextCookie.getName().equals(cookie.getName())) {
				    	//Replace the value, keeping all other attributes intact
				    	nextCookie.setValue(cookie.getValue());
				    	addCookie = false;
				    	break;
				    }
				}
			}
			else {//Tracking domains and paths for the cookies added to CookieManager
				try {
					//Make a new URI from the old one, to get rid of path information.
					URI baseUri = new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), null, null, null);
					existingCookies = cookieManager.getCookieStore().get(baseUri);
		    		Iterator<HttpCookie> it = existingCookies.iterator();
		    		StringBuilder cookieNames = new StringBuilder();
		    		while (it.hasNext()) {
		    			HttpCookie nextCookie = it.next();
		    			cookieNames.append(" " + nextCookie.getName());
		    			if (nextCookie.getName().equals(cookie.getName())) {
		    				//Just always reset the cookie to "/"
		    				cookie.setPath("/");
		    			}
		    		}
					
		    		ConcurrentLinkedQueue<String[]> trackedCookieList = _trackedCookieDomainPaths.get(cookie.getName());
					if (trackedCookieList != null) {
						Iterator<String[]> trackedDomainPathsIterator = trackedCookieList.iterator();
						// Only the first tracked entry for the name is used, even when several
						// domains are tracked. The same rule applies in makeHttpCookie.
						if (trackedDomainPathsIterator.hasNext()) {
							String[] trackedDomainPath = trackedDomainPathsIterator.next();
							String trackedDomain = trackedDomainPath[0];
							if (trackedDomain != null) {
								cookie.setDomain(trackedDomain);
							}
							String trackedPath = trackedDomainPath[1];					
							if (trackedPath != null) {
								cookie.setPath(trackedPath);
							}
							String trackedSecure = trackedDomainPath[2];
							// A non-empty third field means secure. addTrackedCookieDomainPath and
							// readPersistedTrackedDomainPaths always store a non-null string
							// there.
							if (!trackedSecure.isEmpty()) {
								cookie.setSecure(true);
							}
						}
					}
				} catch (URISyntaxException ex) {
					AuthProxy.clientLogger.logWarning("Exception creating URI while adding cookies: " + ex.getLocalizedMessage());
				}
				// Removal runs before the add below, so the expired strings wipe the old copy
				// rather than the one about to be stored.
				removeCookieFromSapCookieManager(uri, cookie);
			}
			
			if (addCookie) {
				cookieManager.getCookieStore().add(uri, cookie);
			}
		}
	}
	
	//Removes the cookie by setting an expired copy of it through the webkit cookie manager, trying attribute combinations until it is gone.
	private static void removeCookieFromSapCookieManager(URI uri, HttpCookie cookie) {
		java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler.getDefault();
		if (cookieManager instanceof SAPCookieManager) {
			HttpCookie modifiedCookie = (HttpCookie) cookie.clone();
			// Max-Age 0 makes every generated Set-Cookie string an expiry. Working on a clone
			// leaves the caller's cookie, which is stored right after this call, unexpired.
			modifiedCookie.setMaxAge(0);
			boolean cookieRemoved = false;
			// Tries up to 16 expired-cookie strings, one for each combination of the four include
			// flags. For each flag, a clear bit in count means include. For example, count 5
			// (binary 0101) gives domain off, path on, secure off and httpOnly on. The loop stops
			// at the first string after which the jar no longer returns a cookie with this name
			// for the URI.
			for (int count=0; count < 16 && !cookieRemoved; count++) {
				// create a cookie string using the modified cookie with varying values for domain, path, secure and httpOnly based on value of count
		        // loop through combinations and try to remove cookie
		        String cookieString = cookieToString(modifiedCookie, uri.getHost(), (count % 2 == 0), ((count >> 1) % 2 == 0), ((count >> 2) % 2 == 0), ((count >> 3) % 2 == 0));
		        android.webkit.CookieManager.getInstance().setCookie(uri.toString(), cookieString);
		        List<HttpCookie> existingCookies = cookieManager.getCookieStore().get(uri);
				Iterator<HttpCookie> it = existingCookies.iterator();
				boolean cookieStillExists = false;
				while (it.hasNext()) {
					HttpCookie nextCookie = it.next();
					if (nextCookie.getName().equals(cookie.getName())) {
						cookieStillExists = true;
					}
				}
				if (!cookieStillExists) {
					cookieRemoved = true;
				}
				else {
					cookieRemoved= false;
				}
			}
		}
	}
	
	private static String cookieToString(HttpCookie cookie, String uriHost, boolean includeDomain, boolean includePath, boolean includeSecure, boolean includeHttpOnly) {
        final StringBuilder sb = new StringBuilder();

        // name + value
        sb.append(cookie.getName())
                .append('=')
                .append(cookie.getValue());

        String domain = cookie.getDomain();
        if (includeDomain) {
	        if (domain != null) {
	            sb.append("; Domain=").append(domain);
	        }
	        else {//If there's no domain, use the host name.
	        	sb.append("; Domain=").append(uriHost);
            }
        }

        String path = cookie.getPath();
        if (includePath && path != null) {
            sb.append("; Path=").append(path);
        }

        long maxAge = cookie.getMaxAge();
        // A non-negative Max-Age is always written. A session cookie, whose Max-Age is -1, gets
        // Max-Age=0 only when it reports itself expired.
        if (maxAge > -1) {
            sb.append("; Max-Age=").append(maxAge);
        } 
        else if (cookie.hasExpired()) {
            sb.append("; Max-Age=0");
        }

        if (includeSecure && cookie.getSecure()) {
            sb.append("; Secure");
        }

        if (includeHttpOnly) {
            sb.append("; HttpOnly");
        }

        return sb.toString();
    }
	
	/**
	 * Make a java.net.HttpCookie from the string cookie.
	 * @param url
	 * @param stringCookie
	 */
	static HttpCookie stringCookieToHttpCookie(URL url, String stringCookie) {
		HttpCookie cookie = null;
		URI uri = null;
		try {
			uri = new URI(url.toString());
		} 
		catch (URISyntaxException e) {
			AuthProxy.clientLogger.logWarning("Exception creating URI while adding cookies: " + e.getLocalizedMessage());
		}
		if (uri != null) {
			String[] cookieNameValue = new String[2];
			int equalsIndex = stringCookie.indexOf("=");
			// Only "name=value" pairs with a non-empty name are converted. For example, "a=b=c"
			// gives name "a" and value "b=c", while "=v" or a bare flag yields null.
			if (equalsIndex > 0) {
				cookieNameValue[0] = stringCookie.substring(0, equalsIndex);
				cookieNameValue[1] = stringCookie.substring(equalsIndex+1);
				//Attributes are not kept when converting cookies.
				cookie = makeHttpCookie(cookieNameValue[0].trim(), cookieNameValue[1].trim(), uri.getHost(), null, uri.getScheme().equalsIgnoreCase("https"));
			}
		}
		return cookie;
	}
	
	private static HttpCookie makeHttpCookie(String name, String value, String domain, String path, boolean secure) {
		HttpCookie cookie = new HttpCookie(name, value);
		// A path containing ";" is ignored, so the cookie keeps the default path.
		if (path != null && !path.contains(";")) {
			cookie.setPath(path);
		}
		cookie.setVersion(0);
		cookie.setSecure(secure);
		
		ConcurrentLinkedQueue<String[]> trackedCookieList = _trackedCookieDomainPaths.get(name);
		boolean trackedCookie = false;
		if (trackedCookieList != null) {
			Iterator<String[]> it = trackedCookieList.iterator();
			if (it.hasNext()) {
				String[] trackedDomainPath = it.next();
				String trackedDomain = trackedDomainPath[0];
				if (trackedDomain != null) {
					cookie.setDomain(trackedDomain);
				}
				trackedCookie = true;
				String trackedPath = trackedDomainPath[1];					
				if (trackedPath != null) {
					cookie.setPath(trackedPath);
				}
				String trackedSecure = trackedDomainPath[2];
				if (!trackedSecure.isEmpty()) {
					cookie.setSecure(true);
				}
			}
		}
		// The host passed in is used as the domain only when no tracked entry exists for this
		// name.
		if (!trackedCookie && domain != null) {
			cookie.setDomain(domain);
		}
		return cookie;
	}
	
	/**
	 * Remove the provided cookie from the cookie jar if it's set
	 * @param url URL the cookie belongs to
	 * @param cookie HttpCookie
	 */
	private static void removeCookie(URL url, HttpCookie cookie) {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new java.net.CookieManager()); //Use default java.net.CookieManager
		}
		URI uri = null;
		try {
			uri = new URI(url.toString());
		} 
		catch (URISyntaxException e) {
			AuthProxy.clientLogger.logWarning("Exception creating URI while removing cookie: " + e.getLocalizedMessage());
		}
		if (uri != null && cookie != null) {
			java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler.getDefault();
	        CookieStore cookieStore = cookieManager.getCookieStore();
	        try {
	        	// Cookie stores that cannot remove are logged and left unchanged.
	        	cookieStore.remove(uri, cookie);
	        }
	        catch (UnsupportedOperationException e) {
	        	AuthProxy.clientLogger.logWarning("Could not remove a cookie because the current java.net.CookieManager does not support removing cookies.");
	        }
		}
	}
	
	/**
	 * Put cookies from WebView into java.net.CookieManager
	 * @param url
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void setCookieManager(final URL url) {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new java.net.CookieManager()); //Use default java.net.CookieManager
		}
		/*
		 * Get all of the cookies from the main webview, and put them into the java.net.CookieManager if they don't already exist.
		 */
		putMainWebviewCookiesIntoJavaCookieJar(url);
	}
	
	static void putMainWebviewCookiesIntoJavaCookieJar(final URL url) {
		if (isPluggableWebView()) {
	         String cordovaCookie = null;
	         try {
					// Cookies are read on the Cordova thread pool and waited for at most 250 ms.
					// On interrupt, failure or timeout cordovaCookie stays null and the jar is
					// left unchanged for this request.
					cordovaCookie =  AuthProxy.getCordovaInterface().getThreadPool().submit(new Callable<String>() {
					@Override
				     public String call() {
						return AuthProxy.getWebView().getCookieManager().getCookie(url.toString());
					}}).get(250, TimeUnit.MILLISECONDS);
			} 
	         catch (InterruptedException e) {
				AuthProxy.clientLogger.logError("InterruptedException while getting webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			} 
	         catch (ExecutionException e) {
				AuthProxy.clientLogger.logError("ExecutionException while getting webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			} 
	         catch (TimeoutException e) {
	        	AuthProxy.clientLogger.logError("TimeoutException while getting webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			} //give up after 250ms
	        if (cordovaCookie != null) {
	        	String[] cordovaCookies = cordovaCookie.split(";");
	        	ConcurrentLinkedQueue<HttpCookie> cookiesAddedFromWebview = new ConcurrentLinkedQueue<HttpCookie>();
	        	// Diff against the previous copy for this URL. Every cookie still present in the
	        	// webview is taken off the "previous" list. Whatever is left afterwards has
	        	// vanished from the webview and is removed from the jar below. Cookies already
	        	// copied last time are not overwritten again.
	        	ConcurrentLinkedQueue<HttpCookie> cookiesPreviouslyAddedFromSameURL = _cookiesAddedFromWebview.get(url);
	        	if (cookiesPreviouslyAddedFromSameURL == null) {
	        		cookiesPreviouslyAddedFromSameURL = new ConcurrentLinkedQueue<HttpCookie>();
	        	}
	        	// Raised while webview cookies are copied into the jar, which holds requests back
	        	// at the wait in getResponse. It is lowered and waiters notified before stale
	        	// cookies are removed.
	        	numRequestsOverwritingCookies.incrementAndGet();
	        	for (int i=0; i < cordovaCookies.length; i++) {//Every time, check if they already exist in java.net.CookieManager.  If they don't, add them!
	    			HttpCookie cookie = stringCookieToHttpCookie(url, cordovaCookies[i].trim());
	    			if (cookie != null) {
	    				cookiesAddedFromWebview.add(cookie);
	    				// HttpCookie equality is by name, and domain and path where set, not by
	    				// value. A cookie whose value changed still counts as already copied and
	    				// is not overwritten here.
	    				if (cookiesPreviouslyAddedFromSameURL.contains(cookie)) {//This cookie was just added on a previous check, so it may eventually need to be removed if it's no longer present in WebView cookies
	    					cookiesPreviouslyAddedFromSameURL.remove(cookie);
	    				}
	    				else {
		    				URI uri = null;
	    					try {
								uri = url.toURI();
							} 
	    					catch (URISyntaxException e) {
								AuthProxy.clientLogger.logError("URISyntaxException while putting main webview cookies into java cookie jar: " + e.getLocalizedMessage());
								SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
							}
	    					if (uri != null) {
	    						overwriteCookie(uri, cookie);
	    					}
	    				}
	    			}
	    		}
	        	numRequestsOverwritingCookies.decrementAndGet();
	        	synchronized (numRequestsOverwritingCookies) {
	        		numRequestsOverwritingCookies.notifyAll();
	 	        }
	        	// An empty result does not replace the entry, so the previous list for this URL
	        	// stays in the map.
	        	if (cookiesAddedFromWebview.size() > 0) {
	        		_cookiesAddedFromWebview.put(url, cookiesAddedFromWebview);
	        	}
	        	//Now, remove any cookies that were added on a previous check, but no longer in the main webview
	        	Iterator<HttpCookie> it = cookiesPreviouslyAddedFromSameURL.iterator();
	        	while (it.hasNext()) {
	        		HttpCookie cookie = it.next();
	        		removeCookie(url, cookie);
	        	}
	        }
		}
	}

	static boolean isPluggableWebView() {
		// Any webview view that is not android.webkit.WebView counts as pluggable. Only then are
		// cookies synchronised between it and the Java jar.
		return (AuthProxy.getWebView().getView() instanceof WebView) == false;
	}
	
	private static void updateMainWebViewCookies(final String url, final List<String> cookiesToSet) {
		if (cookiesToSet != null && isPluggableWebView()) {
	        try {
	        	// Same 250 ms limit as the read. Every caught exception here is only logged, so
	        	// the response is still returned when the webview could not be updated.
	        	AuthProxy.getCordovaInterface().getThreadPool().submit(new Callable<Void>() {
				     @Override
				     public Void call() {
				    	ICordovaCookieManager cordovaCookieManager = AuthProxy.getWebView().getCookieManager();
				    	// Only a webview cookie manager that is not the SAPCookieManager receives
				    	// the Set-Cookie strings and has their domain and path tracked. The
				    	// tracked list is persisted in both cases.
				    	if (!(cordovaCookieManager instanceof SAPCookieManager)) {
				    		for (int i=0; i < cookiesToSet.size(); i++) {
				    			String cookieToSet = cookiesToSet.get(i);
				    			List<HttpCookie> httpCookies = HttpCookie.parse(cookieToSet);
				    			if (httpCookies != null) {
				    				Iterator<HttpCookie> it = httpCookies.iterator();
									while (it.hasNext()) {
										HttpCookie hc = it.next();
										// Null is passed for secure, which
										// addTrackedCookieDomainPath stores as "". Cookies tracked
										// from responses therefore never force the secure flag
										// when rebuilt.
										addTrackedCookieDomainPath(hc.getName(), hc.getDomain(), hc.getPath(), null, url);//The secure flag is not tracked here.
									}
				    			}
				    			cordovaCookieManager.setCookie(url, cookieToSet);
				    		}
				    	}
			    		persistTrackedDomainPaths();
						return null;
					}}).get(250, TimeUnit.MILLISECONDS); //give up after 250ms
			} 
			catch (InterruptedException e) {
				AuthProxy.clientLogger.logError("InterruptedException while updating webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			} 
			catch (ExecutionException e) {
				AuthProxy.clientLogger.logError("ExecutionException while updating webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			} 
			catch (TimeoutException e) {
				AuthProxy.clientLogger.logError("TimeoutException while updating webkit cookie: " + e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			}
		}
	}
	
	/**
	 * Persist the tracked domains and paths for later reading.
	 */
	private static void persistTrackedDomainPaths() {
		AuthProxy.getCordovaInterface().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AuthProxy.getCordovaActivity());
				SharedPreferences.Editor editor = sharedPrefs.edit();
				//This editor will create a shared preference entry if the value doesn't exist, or overwrite the existing one if it does.
				StringBuilder trackedDomainsStringBuilder = new StringBuilder();
				Set<String> cookieNames = _trackedCookieDomainPaths.keySet();
				Iterator<String> cookieNameIterator = cookieNames.iterator();
				while (cookieNameIterator.hasNext()) {
					String cookieName = cookieNameIterator.next();
					ConcurrentLinkedQueue<String[]> domainPaths = _trackedCookieDomainPaths.get(cookieName);
					Iterator<String[]> domainPathIterator = domainPaths.iterator();
					while (domainPathIterator.hasNext()) {
						String[] domainPath = domainPathIterator.next();
						String domain = domainPath[0];
						if (domain == null) {
							domain = "";
						}
						String path = domainPath[1];
						if (path == null) {
							path = "";
						}
						String secure = domainPath[2];
						if (secure == null) {
							secure = "";
						}
						// One line per cookie name and domain, in the form
						// name^domain^path^secure. Nulls are written as empty fields, for example
						// "sid^host^/^". A name or value containing "^" or a newline would shift
						// the fields when read back.
						trackedDomainsStringBuilder.append(cookieName + "^" + domain + "^" + path + "^" + secure + "\n");//Use "^" to separate the cookies, domains, paths, and secure values, use "\n" to separate cookie domain and path combinations
					}
				}
				editor.putString(TRACKED_COOKIE_DOMAIN_AND_PATHS, trackedDomainsStringBuilder.toString());
				editor.apply();//apply() writes asynchronously.
			}
	    });		
	}
	
	/**
	 * Read the domains/paths out of SharedPreferences and into memory
	 */
	static void readPersistedTrackedDomainPaths() {
		// Loads only into an empty map, so persisted entries never duplicate or override what is
		// already in memory.
		if (_trackedCookieDomainPaths.size() == 0) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AuthProxy.getCordovaActivity());
			String trackedDomainsString = sharedPrefs.getString(TRACKED_COOKIE_DOMAIN_AND_PATHS, null);
			if (trackedDomainsString != null) {
				String[] nameDomainStrings = trackedDomainsString.split("\n");
				for (int i=0; i < nameDomainStrings.length; i++) {
					// The -1 limit keeps trailing empty fields, so a line such as "sid^^^" still
					// gives four values. Lines with fewer fields are skipped.
					String[] values = nameDomainStrings[i].split("\\^", -1);
					if (values.length > 3) {
						String cookieName = values[0];
						String cookieDomain = values[1];
						String cookiePath = values[2];
						String cookieSecure = values[3];
						ConcurrentLinkedQueue<String[]> existing = _trackedCookieDomainPaths.get(cookieName);
						if (existing != null) {
							existing.add(new String[] {cookieDomain, cookiePath, cookieSecure});
						} 
						else {
							ConcurrentLinkedQueue<String[]> newDomainPath = new ConcurrentLinkedQueue<String[]>();
							newDomainPath.add(new String[] {cookieDomain, cookiePath, cookieSecure});
							_trackedCookieDomainPaths.put(cookieName, newDomainPath);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Delete the tracked domains and paths from SharedPreferences and clear the map variable
	 */
	static void clearPersistedTrackedDomainPaths() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AuthProxy.getCordovaActivity());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove(TRACKED_COOKIE_DOMAIN_AND_PATHS);
		editor.apply();//apply() writes asynchronously.
		// The in-memory map is cleared at once, while apply() removes the stored value
		// asynchronously.
		_trackedCookieDomainPaths.clear();
	}
	
	/**
	 * Tracks the domain and path of a cookie received from a server.  This allows us to retrieve the cookie with this path/domain in the future.
	 * @param cookieName
	 * @param cookieDomain
	 * @param cookiePath
	 * @param cookieSecure
	 * @param url
	 */
	static void addTrackedCookieDomainPath(String cookieName, String cookieDomain, String cookiePath, String cookieSecure, String url) {
		// Nulls become "" so that later isEmpty checks and persistence never meet null fields.
		if (cookieDomain == null) {
			cookieDomain = "";
		}
		if (cookieSecure == null) {
			cookieSecure = "";
		}
		if (cookiePath == null) {
			cookiePath = "";
		}
		
		ConcurrentLinkedQueue<String[]> existingTrackedDomainPaths = _trackedCookieDomainPaths.get(cookieName);
		if (existingTrackedDomainPaths != null) {
			//Make sure not to add the same trackedDomainPath twice.
			try {
				// A URL that fails to parse skips the update for an already tracked name. The
				// existing entries are kept and the map entry is put back unchanged.
				new URI(url);//Validates the url
				boolean overwroteCookie = false;
				Iterator<String[]> it = existingTrackedDomainPaths.iterator();
				// At most one entry is kept per cookie name and domain. A matching entry is
				// replaced by the new path and secure values at the end of the queue.
				while (it.hasNext()) {//Overwrite any domain path that may exist for the same cookie, so that only one cookie path is ever tracked per cookie name and domain
					String[] trackedDomainPath = it.next();
					String trackedDomain = trackedDomainPath[0];
					if (trackedDomain != null) {
						if (trackedDomain.equals(cookieDomain)) {
							it.remove();//Replace existing trackedDomainPath if it matches and add the new one -- we only want latest anyway, and we don't want duplicates.
							existingTrackedDomainPaths.add(new String[] {cookieDomain, cookiePath, cookieSecure});
							overwroteCookie = true;
							break;
						}
					}
				}
				if (!overwroteCookie) {//The loop didn't find the domain to overwrite, just add it now.
					existingTrackedDomainPaths.add(new String[] {cookieDomain, cookiePath, cookieSecure});	
				}
			} 
			catch (URISyntaxException e) {
				AuthProxy.clientLogger.logError("URISyntaxException while checking tracked cookies: " + e.getLocalizedMessage());
			}
			_trackedCookieDomainPaths.put(cookieName, existingTrackedDomainPaths);
		}
		else {
			ConcurrentLinkedQueue<String[]> trackedDomains = new ConcurrentLinkedQueue<String[]>();
			trackedDomains.add(new String[] {cookieDomain, cookiePath, cookieSecure});
			_trackedCookieDomainPaths.put(cookieName, trackedDomains);
		}
	}
}
