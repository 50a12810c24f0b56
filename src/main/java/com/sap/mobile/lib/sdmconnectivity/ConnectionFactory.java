package com.sap.mobile.lib.sdmconnectivity;

import android.os.Build;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * This class manage Connection between the Application and the SUP System.
 * 
 * 
 */
@Deprecated
@SuppressWarnings("deprecation")
public class ConnectionFactory implements ISDMPreferenceChangeListener
{
	private static final String TAG = "SDMConnectivity";

	/**
	 * The logger and request manager are static and every new instance overwrites them, so the
	 * static getHttpClient uses whichever factory was built last.
	 */
	private static ISDMRequestManager mRequestManager                                   = null;

	/**
	 * Instance of logger
	 */
	private static ISDMLogger	mLogger		= null;

	/**
	 * Hosts for which the proxy is bypassed
	 */
	private static String BypassProxy = "bypass";

	/**
	 * HTTP reqeust Header hash tables
	 */
	private final Hashtable<String, String> request_headers                       		= new Hashtable<String, String>();

	/* HTTP request method */
	private int requestMethod                                                     		= -1;

	/**
	 * HTTP proxy information
	 */
	private String mProxyHost 											= "";
	/**
	 * Port 0 means no proxy; makeRequest sets a proxy only with a non-empty host and a non-zero
	 * port.
	 */
	private int mProxyPort													= 0;

	/*
	 * Preferences is the class which enhances the functionality of Android SharedPreferences
	 * 
	 * @see android.content.SharedPreferences
	 */
	private ISDMPreferences mPreferences 												= null;

	public ConnectionFactory(ISDMLogger logger, ISDMRequestManager requestManager, ISDMPreferences preferences)
	{
		if (logger == null)
		{
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}

		if (requestManager == null)
		{
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}

		// The statics are assigned before the preferences check, so a null preferences argument
		// still replaces them before the exception is thrown.
		ConnectionFactory.mLogger = logger;
		ConnectionFactory.mRequestManager = requestManager;

		this.mPreferences = preferences;

		if (this.mPreferences == null) 
		{
			throw new IllegalArgumentException("Argument 'preferences' must not be null.");
		}
		else
		{
			// onPreferenceChanged applies only host and port; the log level key just produces a
			// debug log.
			this.mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_HOST", this);
			this.mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_PORT", this);
			this.mPreferences.registerPreferenceChangeListener("SDM_LOG_LEVEL", this);
		}

		// A failing read skips the reads after it, which keep their previous values (empty host,
		// port 0, initial bypass list).
		try {
			this.mProxyHost = this.mPreferences.getStringPreference("SDM_CONNECTIVITY_PROXY_HOST");
			this.mProxyPort = this.mPreferences.getIntPreference("SDM_CONNECTIVITY_PROXY_PORT");
			ConnectionFactory.BypassProxy = this.mPreferences.getStringPreference("BYPASS_PROXY");
		}
		catch (SDMPreferencesException ex) {
			ConnectionFactory.mLogger.e(TAG, "SDMPreferences error!", ex);
		}
		catch (Exception e) {
			ConnectionFactory.mLogger.wtf(TAG, "Error regarding getting preferences!", e);
		}
	}
	
	public void setConnectionHeader(String key, String value)
	{
		// Null keys are ignored. A null value reaches Hashtable.put, which throws
		// NullPointerException.
		if (key != null) {
			this.request_headers.put(key, value);
		}
	}

	public void clearHeaders()
	{
		this.request_headers.clear();
	}

	public void close()
	{
	}

	/**
	 * Creates an HTTP client which can be used in a new HTTP request call. This will act as a new HTTP session.
	 * 
	 * @param requestUrl this is the url that will be used for the connection.
	 * @return DefaultHttpClient that can be used for the requestUrl ... cookies may not be set, it is only the preparation of a HTTP client.
	 *         Returns null if the url is null or the SSL socket factory can't be initialized. 
	 */
	public static DefaultHttpClient getHttpClient(String requestUrl)
	{
		DefaultHttpClient httpClient = null;
		
		if (requestUrl == null) {
			return null;
		}
		
		ConnectionProtocolEnum requestProtocol;
		
		long perfStart = 0;
		
		if (mLogger.getLogLevel() <= 1) {
			perfStart = System.currentTimeMillis();
		}

		// These casts require the request manager to be an SDMRequestManager; any other
		// implementation throws ClassCastException.
		ISDMLogger logger = ((SDMRequestManager) ConnectionFactory.mRequestManager).getLogger();
		ISDMConnectivitiyParameters parameters = ConnectionFactory.mRequestManager.getConnectivityParameters();

		HttpParams params = new BasicHttpParams();
		SDMPreferences mPreferences = (SDMPreferences) ((SDMRequestManager) ConnectionFactory.mRequestManager).getPreferences();
		
		try 
		{
			// If a read fails, that timeout and the ones after it keep the client library
			// defaults.
			HttpConnectionParams.setConnectionTimeout(params, mPreferences.getIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT"));
			HttpConnectionParams.setSoTimeout(params, mPreferences.getIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT"));
		} 
		catch (SDMPreferencesException e) 
		{
			mLogger.e(TAG, "Error getting timeout preferences", e);
		}

		// With Expect: 100-continue turned off, request bodies are sent without waiting for an
		// interim response.
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams.setHttpElementCharset(params, "ISO-8859-1");
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, System.getProperty("http.agent"));

		// Redirects are only ever switched off here; when they are enabled, the client default
		// applies.
		if (!parameters.isAutoRedirectEnabled()) {
			HttpClientParams.setRedirecting(params, false);
		}

		httpClient = new DefaultHttpClient(params);
		// Any URL starting with "https" is treated as HTTPS, and everything else as HTTP.
		if (requestUrl.startsWith("https")){
			requestProtocol = ConnectionProtocolEnum.HTTPS;
		} else {
			requestProtocol = ConnectionProtocolEnum.HTTP;
		}
		
		int portIndexStart = requestUrl.indexOf(":", 9);
		int portIndexEnd   = requestUrl.indexOf("/", portIndexStart);
		
		String possiblePort = "";
		try {
			possiblePort = requestUrl.substring(portIndexStart + 1, portIndexEnd);
		} catch (IndexOutOfBoundsException e) {
			//expected for most cases.
		}
		
		int requestPort = 0;

		if (!"".equals(possiblePort)){
			try{
				requestPort = new Integer(possiblePort);
			} catch (NumberFormatException nfe){
				//Cant parse port number. Probably there wasn't a port number in the url. 
			}
		}
		
		//No port found in the url, fall back to the configured default port
		if (requestPort == 0) { 
			try { 
				if (requestProtocol == ConnectionProtocolEnum.HTTPS){
					requestPort = ((SDMRequestManager) ConnectionFactory.mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTPS_PORT");
				} else {
					requestPort = ((SDMRequestManager) ConnectionFactory.mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTP_PORT");
				}
			} catch (SDMPreferencesException e) {
				int wtfValue = -1;
				
				if (requestProtocol == ConnectionProtocolEnum.HTTPS){
					wtfValue = 1080;
				} else {
					wtfValue = 443;
				}
				
				logger.wtf(TAG,  wtfValue
						+" should always be an Integer value", e);
				if (requestProtocol == ConnectionProtocolEnum.HTTPS){
					requestPort = 1080;
				} else {
					requestPort = 443;
				}
			}
		}

		/* Initialize HttpsSocketFactory if protocol is HTTPS */
		if (requestProtocol == ConnectionProtocolEnum.HTTPS) {
			mLogger.d(TAG, "HTTPS protocol.");

			try {
				//Check whether 
				//* custom TrustManager is installed or
				//* an application listener for HttpsClientHandshake is installed or
				//* the API level is at least 14
				if ((((SDMRequestManager) ConnectionFactory.mRequestManager).getConnectivityParameters().getTrustManagers() != null) || (HttpsTrustManager.s_oAppListener != null) || (Integer.valueOf(Build.VERSION.SDK).intValue()>=14))
				{
					mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application");
					// The custom factory is registered only under the conditions above; otherwise
					// the client's default https scheme stays.
					SSLSocketFactory socketTrustFactory = new TrustSAPSSLSocketFactory(null, null, ConnectionFactory.mRequestManager);

					Scheme dhttps = new Scheme(requestProtocol.toString(), socketTrustFactory,
							requestPort);

					httpClient.getConnectionManager().getSchemeRegistry().register(dhttps);
				}
			} 
			catch (Exception e) 
			{
				mLogger.e(TAG, "SAPSSLSocketFactory error", e);
				// Any failure setting up HTTPS returns null, so callers must handle a null client.
				return null;
			}
		}
		
		/* Set the user name and password */
		if ((parameters.getUserName() != null) && (parameters.getUserPassword() != null)) {
			// The credentials apply only to the host (and explicit port, if any) of requestUrl. They
			// are set only when both name and password are non-null.
			try {
				URL authUrl = new URL(requestUrl);
				httpClient.getCredentialsProvider().setCredentials(new AuthScope(authUrl.getHost(), authUrl.getPort()), 
						new UsernamePasswordCredentials(parameters.getUserName(), parameters.getUserPassword()));
			} catch (MalformedURLException e) {
				mLogger.e(TAG, "Invalid request url, credentials not set", e);
			}
		}

		if (mLogger.getLogLevel() <= 1) {
			long perfValue = System.currentTimeMillis() - perfStart;
			
			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + perfValue
					+ "ms");
		}
		
		return httpClient;
	}


	/**
	 * Makes HTTP request. This is a low level method and need to adhere to following behaviors: a) set the request type b) set the connection header c) connection procedure success or fail handle.
	 * 
	 * @return HttpResponse is getting from execute DefaultHttpClient
	 * @throws Exception ...
	 */
	public HttpResponse makeRequest(String url, byte[] data) throws Exception {
		HttpResponse res;
		HttpUriRequest request;
		
		long perfStart = 0;
		
		if (url == null) {
			return null;
		}
		
		if (mLogger.getLogLevel() <= 1) {
			perfStart = System.currentTimeMillis();
		}
	
		// requestMethod starts at -1, so setRequestMethod must be called first or this throws
		// HttpException. The ids match getRequestTypeById.
		switch (requestMethod) {
			case 1:
				request = new HttpGet(url);
				break;
	
			case 2:
				request = new HttpPost(url);
				((HttpPost) request).setEntity(new ByteArrayEntity(data));
				break;
	
			case 3:
				request = new HttpPut(url);
				((HttpPut) request).setEntity(new ByteArrayEntity(data));
				break;
	
			case 4:
				request = new HttpDelete(url);
				break;
	
			default:
				mLogger.e(TAG, "Unknown method: " + requestMethod);
				throw new HttpException("Unknown method: " + requestMethod);
		}

		synchronized (ConnectionFactory.class) {
			Iterator<Map.Entry<String, String>> it = request_headers.entrySet().iterator();
			boolean foundXRequestWith = false;
			Map.Entry<String, String> e;
			while (it.hasNext()) {
				e = it.next();
				// The match is exact and case-sensitive; a header the caller set suppresses the
				// automatic one.
				if (e.getKey().equals("X-Request-With")) {
					foundXRequestWith = true;
				}
				request.addHeader(e.getKey(), e.getValue());
			}
			
			//HttpRequest
			if ((requestMethod == 3 || requestMethod == 2) && !foundXRequestWith) {
				// POST and PUT always carry X-Request-With; a value set by the caller takes
				// precedence.
				mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'");
				request.addHeader("X-Request-With", "X");
			}
			
			// Every call builds a new client, so the client keeps no cookies between requests;
			// they are copied to the route below.
			DefaultHttpClient httpClient = getHttpClient(url);

			URL yurl = new URL(url);
			
			// This static host is shared with HttpsTrustManager and set before execute so the
			// certificate check sees this request's host. It is set and used only while holding the
			// class lock.
			HttpsTrustManager.connectionHost = yurl.getHost();
			/* set proxy */
			if (mProxyHost != null && !mProxyHost.equals("") && mProxyPort != 0 && 
					(BypassProxy == null || !BypassProxy.contains(yurl.getHost()))) 
			{

				mLogger.d(TAG, "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
				
				/* we support only http proxy at the moment */
				HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			
			// add route headers
			RouteManager.addHeaders(request, httpClient);

			// The timestamps bracket only execute(). They are added as response headers only while
			// business transaction tracing is running.
			long firstByteSent = System.currentTimeMillis();
			res = httpClient.execute(request);
			long lastByteReceived = System.currentTimeMillis();
			if(BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
				Long firstByteSentResult = new Long(firstByteSent);
				res.addHeader("BTXW_firstByteSent",
						firstByteSentResult.toString());
				Long lastByteReceivedResult = new Long(lastByteReceived);
				res.addHeader("BTXW_lastByteReceived",
						lastByteReceivedResult.toString());
			}
			
			if (mLogger.getLogLevel() <= 1) {
				long perfValue = System.currentTimeMillis() - perfStart;
				
				mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in " + perfValue
						+ "ms");
			}

			// Cookies are stored on the route of SDMBaseRequest.HostURL, which need not be the
			// host of url.
			List<Cookie> httpCookies =  httpClient.getCookieStore().getCookies();
			SUPRoute route = RouteManager.getRoute(SDMBaseRequest.HostURL); 
			route.storeCookie(httpCookies);
	
		}

		return res;
	}

	public void setRequestMethod(int method) {
		requestMethod = method;
	}

	@Override
	public void onPreferenceChanged(String key, Object value)
	{
		// A null key or value is ignored, so a proxy setting can't be cleared to null this way.
		if ((key != null) && (value != null))
		{
			ConnectionFactory.mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'");

			if ("SDM_CONNECTIVITY_PROXY_HOST".equals(key))
			{
				this.mProxyHost = (String) value;
			}
			else if ("SDM_CONNECTIVITY_PROXY_PORT".equals(key))
			{
				// The unchecked cast throws ClassCastException if the port arrives as anything but
				// an Integer.
				this.mProxyPort = (Integer) value;
			}
		}
	}
}
