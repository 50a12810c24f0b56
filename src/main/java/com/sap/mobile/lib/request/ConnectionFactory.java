/*
 * Builds Apache HttpClient instances and executes single HTTP requests for the request layer. The
 * constructor stores the logger and request manager in static fields, reads proxy settings from
 * preferences, and registers itself to track later proxy changes. Because the static getHttpClient
 * reads those fields, an instance must be constructed before getHttpClient is used. makeRequest
 * turns the code set through setRequestMethod into a request object, copies the stored headers,
 * gets a fresh client, picks a proxy, executes the request and saves the returned cookies to the
 * route. Everything from header copying to cookie saving runs under a lock on the class, since
 * that stretch writes the static HttpsTrustManager.connectionHost.
 */
package com.sap.mobile.lib.request;

import android.os.Build;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * This class is to provide common HttpClient functionality for all of Request's connections.
 */
@Deprecated
public class ConnectionFactory implements IPreferenceChangeListener {

    private static final String TAG = "Connectivity";

    /**
     * Static, so each new instance replaces the manager and logger used by every instance and by
     * getHttpClient.
     */
    private static IRequestManager mRequestManager = null;
    private static ILogger mLogger = null;
    private static ClientLogger clientLogger = null;
    PerformanceAgent pa;

    /**
     * Headers copied onto every request made by makeRequest; they persist across calls until
     * clearHeaders.
     */
    private final Hashtable<String, String> request_headers = new Hashtable<String, String>();

    /**
     * Method code 1 GET, 2 POST, 3 PUT, 4 DELETE, 5 PATCH; the initial -1 makes makeRequest throw
     * until setRequestMethod is called.
     */
    private int requestMethod = -1;

    /**
     * Proxy from preferences; makeRequest uses it over the system proxy only when the host is
     * non-empty and the port is non-zero.
     */
    private String mProxyHost = "";
    private int mProxyPort = 0;

    private IPreferences mPreferences = null;

    /**
     * Searched with contains for the request host; when the host occurs in it, the preference
     * proxy is skipped.
     */
    private String BypassProxy = "bypass";

    //Performance logging about Network Time
    protected boolean isPerformanceLoggingEnabled = false;

    private final String PERFORMANCE_TAG = "PERF";

    /**
     * Constructor
     * @param logger
     *            Logger
     * @param requestManager
     *            IRequestManager
     * @param preferences
     *            IPreferences
     */
    public ConnectionFactory(ILogger logger, IRequestManager requestManager, IPreferences preferences) {
        
        // Check parameters
        if (logger == null) {
            throw new IllegalArgumentException("Argument 'logger' must not be null.");
        }

        if (requestManager == null) {
            throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
        }

        // Initialize members
        mLogger = logger;
        mRequestManager = requestManager;
        // Read once here, so later changes to the manager's setting don't reach this instance.
        this.isPerformanceLoggingEnabled = mRequestManager.isPerformanceLoggingEnabled();

        mPreferences = preferences;
        if (mPreferences == null) {
            // By the time this check fails, the static logger and request manager have already
            // been replaced.
            throw new IllegalArgumentException("Argument 'preferences' must not be null.");
        }

        // Registers for proxy and log level changes, but onPreferenceChanged only acts on the two
        // proxy keys.
        mPreferences.registerPreferenceChangeListener("CONNECTIVITY_PROXY_HOST", this);
        mPreferences.registerPreferenceChangeListener("CONNECTIVITY_PROXY_PORT", this);
        mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this);

      // Every log call in the class goes to this client logger instead of mLogger whenever
      // RequestSupportabilitySettings reports supportability in use.
      clientLogger = Supportability.getInstance().getClientLogger(preferences.getContext(),
                "com.sap.smp.request");

        // Get the initial preference values
        try {
            // These are only starting values until onPreferenceChanged updates host or port. If a
            // read fails, later reads are skipped and the fields keep their initial values; an
            // empty host and port 0 mean no preference proxy.
            mProxyHost = mPreferences.getStringPreference("CONNECTIVITY_PROXY_HOST");
            mProxyPort = mPreferences.getIntPreference("CONNECTIVITY_PROXY_PORT");
            BypassProxy = mPreferences.getStringPreference("BYPASS_PROXY");
        } catch (PreferencesException e) {
            if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                mLogger.e(TAG, "Preferences error!", e);
            } else {
                clientLogger.logError("Preferences error!", e);
            }
        } catch (Exception e) {
            if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                mLogger.w(TAG, "Error regarding getting preferences!", e);
            } else {
                clientLogger.logWarning("Error regarding getting preferences!", e);
            }
        }
    }

    public void setConnectionHeader(String key, String value) {
        // Null keys are dropped; a repeated key overwrites the earlier value.
        if (key != null) {
            request_headers.put(key, value);
        }
    }

    /**
     * ClearHeaders clears all headers that have been set.
     * 
     */
    public void clearHeaders() {
        this.request_headers.clear();
    }

    /**
     * getConnectionHeaders returns the map of headers that have been set
     * 
     * @return the headers by name
     */
    public Map<String, String> getConnectionHeaders() {
        // Returns the live map, so changes made through it affect later requests.
        return request_headers;
    }

    public void close() {
    }

    /**
     * Gets the HttpClient object.
     * 
     * @param requestUrl
     *            String URL for request
     * @return HttpClient
     */
    public static DefaultHttpClient getHttpClient(String requestUrl) {

        // Check parameters
        if (requestUrl == null) {
            // A null URL yields no client.
            return null;
        }

        // Performance logging
        long perfStart = 0;
        long perfValue = 0;
        // Timing only runs at log level 1 or lower; the elapsed time is logged just before
        // returning.
        if (mLogger.getLogLevel() <= 1) {
            perfStart = System.currentTimeMillis();
        }

        IRequestManager requestManager = mRequestManager;
        // These casts need the stored manager to be a RequestManager and its preferences a
        // Preferences; any other implementation throws ClassCastException here.
        ILogger logger = ((RequestManager) requestManager).getLogger();
        IConnectivityParameters params = mRequestManager.getConnectivityParameters();

        final HttpParams httpParams = new BasicHttpParams();

        // Set default parameters.
        IPreferences pref = ((RequestManager) requestManager).getPreferences();
        Preferences preferences = (Preferences) pref;
        try {

            // Both timeouts come from preferences; if reading fails, the error is logged and the
            // client keeps the library defaults.
            HttpConnectionParams.setConnectionTimeout(httpParams,
                    preferences.getIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT"));
            HttpConnectionParams.setSoTimeout(httpParams,
                    preferences.getIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT"));
        } catch (PreferencesException e) {
            if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                mLogger.e(TAG, "Error getting timeout preferences", e);
            } else {
                clientLogger.logError("Error getting timeout preferences", e);
            }
        }

        // With expect-continue off, a request body is sent right after the headers instead of
        // waiting for a 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpProtocolParams.setHttpElementCharset(httpParams, "ISO-8859-1");
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // The user agent is copied from the "http.agent" system property.
        HttpProtocolParams.setUserAgent(httpParams, System.getProperty("http.agent"));

        // Deactivate auto-redirect handling
        if (!params.isAutoRedirectEnabled()) {
            // Redirects are turned off only when the connectivity parameters disable them;
            // otherwise the client's default applies.
            HttpClientParams.setRedirecting(httpParams, false);
        }

        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        final ConnectionProtocolEnum requestProtocol;
        // Any URL starting with "https" is treated as HTTPS, everything else as HTTP.
        if (requestUrl.startsWith("https")) {
            requestProtocol = ConnectionProtocolEnum.HTTPS;
        } else {
            requestProtocol = ConnectionProtocolEnum.HTTP;
        }

        // Extract port from URL
        int nStartPos = requestUrl.indexOf(":", 9); // 9 is just to start
        // after e.g. https://, 8 is an
        // invalid position
        int nEndPos = requestUrl.indexOf("/", nStartPos);

        String sUrlPort = "";
        try {
            sUrlPort = requestUrl.substring(nStartPos + 1, nEndPos);
        } catch (IndexOutOfBoundsException e) {
            // sUrlPort already initialized with ""
        }

        // Convert to integer
        int nRequestPort = 0;
        if (!"".equals(sUrlPort))
            try {
                nRequestPort = new Integer(sUrlPort).intValue();
            } catch (NumberFormatException e) {
                // nRequestPort already initialized with 0
            }

        // A port of 0 means none was read from the URL, so the port preference for the detected
        // protocol is used.
        if (nRequestPort == 0) {
            // Extract port from preferences
            try {
                Object objPort;
                if (requestProtocol == ConnectionProtocolEnum.HTTPS) {
                    objPort = preferences.getIntPreference("CONNECTIVITY_HTTPS_PORT");
                } else {
                    objPort = preferences.getIntPreference("CONNECTIVITY_HTTP_PORT");
                }
                nRequestPort = ((Integer) objPort).intValue();
            } catch (PreferencesException e) {
                if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                    logger.w(TAG, ((requestProtocol == ConnectionProtocolEnum.HTTPS) ? 1080 : 443)
                            + " should always be an Integer value", e);
                } else {
                    clientLogger.logWarning(((requestProtocol == ConnectionProtocolEnum.HTTPS) ? 1080 : 443)
                            + " should always be an Integer value", e);
                }
                nRequestPort = (requestProtocol == ConnectionProtocolEnum.HTTPS) ? 1080 : 443;
            }
        }

        if (requestProtocol == ConnectionProtocolEnum.HTTPS) {
            if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                mLogger.d(TAG, "HTTPS protocol.");
            } else {
                clientLogger.logDebug("HTTPS protocol.");
            }
            // The custom socket factory is registered when the app supplies trust managers or an
            // app listener, or the device runs API level 14 or higher; otherwise the client's
            // default https scheme stays in place.
            try {

                // Will only look for the TrustedStore if -
                // 1. The application has provided trusted CAs or
                if (((RequestManager) mRequestManager).getConnectivityParameters().getTrustManagers() != null
                        || HttpsTrustManager.s_oAppListener != null

                        // 2. The application is running on a device with
                        // android versions 4.0 and higher
                || Build.VERSION.SDK_INT >= 14) {
                    
                    if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                        mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application");
                    } else {
                        clientLogger.logInfo("Initializing socket factory, server certificate not provided in the application");
                    }
                    // Now check what custom scheme we'll use
                    Boolean enableSNI = preferences
                            .getBooleanPreference("REQUEST_ENABLE_SNI_TLS_FACTORY");
                    LayeredSocketFactory sslSchemeSocketFactory;
                    // A missing or false SNI preference selects TrustSAPSSLSocketFactory; only an
                    // explicit true selects InternalTlsSocketFactory.
                    if (enableSNI == null || enableSNI.equals(false)) {
                        // Old scheme with SNI turned off
                        sslSchemeSocketFactory = new TrustSAPSSLSocketFactory(null, null, mRequestManager);
                    } else {
                        sslSchemeSocketFactory = new InternalTlsSocketFactory(mRequestManager);
                    }
                    // Register the custom HTTPS scheme in the registry.
                    Scheme httpsScheme = new Scheme(requestProtocol.toString(), sslSchemeSocketFactory, nRequestPort);
                    // The scheme is registered under the enum's name with the resolved port as its
                    // default, for example 8443 in the URL traced above.
                    client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
                }
            } catch (Exception ex) {
                if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                    logger.e("ConnectionFactory", "SAPSSLSocketFactory error", ex);
                } else {
                    clientLogger.logError("SAPSSLSocketFactory error", ex);
                }
                // Any failure while building or registering the socket factory makes the method
                // return null instead of a client.
                return null;
            }
        }

        // Set BASIC authentication
        if (params.getUserName() != null && params.getUserPassword() != null) {
            // The credentials are offered only to the host of the request URL.
            String authHost = null;
            try {
                authHost = URI.create(requestUrl).getHost();
            } catch (IllegalArgumentException e) {
                // authHost stays null
            }
            // Credentials are set only when both user name and password exist, scoped to the
            // request host on any port; a URL that URI.create rejects leaves that host null.
            client.getCredentialsProvider().setCredentials(
                    new AuthScope(authHost, AuthScope.ANY_PORT),
                    new UsernamePasswordCredentials(params.getUserName(), params.getUserPassword()));
        }

        // Performance logging
        if (mLogger.getLogLevel() <= 1) {
            perfValue = System.currentTimeMillis() - perfStart;
            mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + perfValue + "ms");
        }

        return client;
    }

    /**
     * Make an Http request call.
     * 
     * @param url
     *            String to be opened
     * @param data
     *            Data to pass if POST, PUT or PATCH method
     * @return HttpResponse object
     */
    public HttpResponse makeRequest(String url, byte[] data) throws Exception {

        // Check parameters
        if (url == null) {
            // A null URL returns null without building a client or sending anything.
            return null;
        }

        HttpResponse oResult = null;

        long firstByteSent = 0;
        long lastByteReceived = 0;

        // Performance logging
        long perfStart = 0;
        long perfValue = 0;
        if (mLogger.getLogLevel() <= 1) {
            perfStart = System.currentTimeMillis();
        }

        // Assign the com.sap.mobile.lib.request type and construct request method. For HttpClient the data
        // gets passed directly.
        HttpUriRequest oHttpRequest = null;
        // Chooses the request class from the stored method code, so setRequestMethod must be
        // called before this method.
        switch (requestMethod) {
            case 1:
                oHttpRequest = new HttpGet(url);
                break;
            case 2:
                oHttpRequest = new HttpPost(url);
                ((HttpPost) oHttpRequest).setEntity(new ByteArrayEntity(data));
                break;
            case 3:
            	oHttpRequest = new HttpPut(url);
                ((HttpPut) oHttpRequest).setEntity(new ByteArrayEntity(data));
                break;
            case 4:
                oHttpRequest = new HttpDelete(url);
                break;
            case 5:
                oHttpRequest = new HttpPatch(url);
                ((HttpPatch) oHttpRequest).setEntity(new ByteArrayEntity(data));
                break;
            default:
                // Codes outside 1 to 5, including the unset -1, are logged and raise HttpException
                // before any client is built.
                if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                    mLogger.e("ConnectionFactory", "Unknown method: " + requestMethod);
                } else {
                    clientLogger.logError("Unknown method: " + requestMethod);
                }
                throw new HttpException("Unknown method: " + requestMethod);
        }

        // Set synchronized request header fields
        synchronized (ConnectionFactory.class) {

            // Tracks whether the caller already supplied "X-Request-With"; the match is on that
            // exact, case-sensitive name.
            boolean hasUserDataHeaderX_request_with = false;
            final Set< Map.Entry<String,String> > requestHeadersSet= request_headers.entrySet();
            for (final Iterator<Map.Entry<String,String>> requestHeadersIterator = requestHeadersSet.iterator(); requestHeadersIterator.hasNext();) {
                final Map.Entry<String,String> currentHeadersEntry = requestHeadersIterator.next();
                hasUserDataHeaderX_request_with = hasUserDataHeaderX_request_with
                        || currentHeadersEntry.getKey().equals("X-Request-With");
                oHttpRequest.addHeader(currentHeadersEntry.getKey(),currentHeadersEntry.getValue());
            }

            // For POST, PUT and PATCH (codes 2, 3 and 5) the header "X-Request-With: X" is added
            // only when no stored header has that exact name.
            if ((requestMethod == 2 || requestMethod == 3 || requestMethod == 5) ) {
                if(!hasUserDataHeaderX_request_with) {
                    if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                        mLogger.d("Connectivity", "Automatically adding HTTP header 'X-Request-With:X'");
                    } else {
                        clientLogger.logDebug("Automatically adding HTTP header 'X-Request-With:X'");
                    }
                    oHttpRequest.addHeader("X-Request-With", "X");
                }
            }

            // A fresh client is built on every call, so timeout, scheme, port and credential
            // settings are re-read for each request.
            DefaultHttpClient oHttpClient = ConnectionFactory.getHttpClient(url);

            // A malformed URL makes this constructor throw URISyntaxException, which leaves
            // makeRequest through its throws clause before any request is sent.
            final URI uri = new URI(url);
            // Static field, set and used only while holding the class lock.
            HttpsTrustManager.connectionHost = uri.getHost();

            // Check if we need to set the proxy for the apache http client. By default it will
            // automatically be set through the startup settings of
            // the android system but we overwrite it if it's configured on SUP
            // level...
            if ((mProxyHost != null && !mProxyHost.equals("")) && mProxyPort != 0) {
                // When the request host appears in the bypass text, no explicit proxy is set for
                // this client.
                if (BypassProxy != null && BypassProxy.contains(uri.getHost()))
                    // Dont use Proxy
                    ;
                else {
                    if(! RequestSupportabilitySettings.getInstance().isUsingSupportability()){
                        mLogger.d("Connectivity", "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
                    } else {
                        clientLogger.logDebug("Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
                    }
                    final HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);
                    oHttpClient.getParams().setParameter("http.route.default-proxy", proxy);
                }
            } else {
                // Without a preference proxy, the first entry the system ProxySelector returns for
                // this URI is used, unless it is NO_PROXY or its address isn't an
                // InetSocketAddress.
                ProxySelector proxySelector = ProxySelector.getDefault();
                if (proxySelector != null) {
                    List<java.net.Proxy> proxys = proxySelector.select(uri);
                    if (proxys.size() > 0) {
                        java.net.Proxy currentProxy = proxys.get(0);
                        SocketAddress sockAddress = currentProxy.address();
                        if (!currentProxy.equals(java.net.Proxy.NO_PROXY) && sockAddress instanceof InetSocketAddress) {
                            InetSocketAddress inetSocketAddress = (InetSocketAddress) sockAddress;

                            // Use provided proxy address details to set proxy connection.
                            HttpHost proxy = new HttpHost(inetSocketAddress.getHostName(),
                                    inetSocketAddress.getPort());
                            oHttpClient.getParams().setParameter("http.route.default-proxy", proxy);
                        }
                    }
                }
            }

            // Execute the header plugin
            RouteManager.addHeaders(oHttpRequest, oHttpClient);

            // Send time taken just before execution; together with lastByteReceived it brackets
            // the network call in milliseconds.
            firstByteSent = System.currentTimeMillis();

            // The interval is started and stopped under the same name so getInterval can find it
            // for the two log lines below.
            if (this.isPerformanceLoggingEnabled) {
                pa = com.sap.performance.android.lib.PerformanceAgentImpl.getInstance();
                pa.startInterval("makeRequest-N/W", IntervalsType.HttpRequest);
            }

            /**
             * Making http request
             */
            oResult = oHttpClient.execute(oHttpRequest);

            if (this.isPerformanceLoggingEnabled) {
                pa = com.sap.performance.android.lib.PerformanceAgentImpl.getInstance();
                pa.stopInterval("makeRequest-N/W");

                mLogger.p(PERFORMANCE_TAG, "N/W-Headers:" + pa.getInterval("makeRequest-N/W").getIntervalDescriptionAsString());
                mLogger.p(PERFORMANCE_TAG, "N/W-Readings:" + pa.getInterval("makeRequest-N/W").getIntervalDataAsString());
            }

            lastByteReceived = System.currentTimeMillis();
            // While business transaction tracing runs, both timestamps are attached to the
            // response as headers, as milliseconds since the epoch.
            if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
                Long objFirstByteSent = new Long(firstByteSent);
                oResult.addHeader("BTXW_firstByteSent", objFirstByteSent.toString());
                Long objLastByteReceived = new Long(lastByteReceived);
                oResult.addHeader("BTXW_lastByteReceived", objLastByteReceived.toString());
            }

            // Performance logging
            if (mLogger.getLogLevel() <= 1) {
                perfValue = System.currentTimeMillis() - perfStart;
                mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in " + perfValue + "ms");
            }

            // Save the cookie for the use with RouteManager in next connection attempts
            List<Cookie> collectedCookies = oHttpClient.getCookieStore().getCookies();
            // Cookies are stored on the route keyed by BaseRequest.HostURL rather than by url, so
            // later connections through RouteManager reuse them.
            SUPRoute route = RouteManager.getRoute(BaseRequest.HostURL);
            route.storeCookie(collectedCookies);
        } // eof sync block

        return oResult;
    }

    /**
     * The code stays set for all following makeRequest calls until changed.
     */
    public void setRequestMethod(int method) {
        this.requestMethod = method;
    }

    public void onPreferenceChanged(String propertyName, Object aValue) {

        // Notifications with a null name or null value are ignored.
        if (propertyName == null || aValue == null) {
            return;
        }
        if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
            mLogger.d(TAG, "Got preference change notification: '" + propertyName + "' to value '"
                    + aValue + "'");
        } else {
            clientLogger.logDebug("Got preference change notification: '" + propertyName + "' to value '"
                    + aValue + "'");
        }

        // Only proxy host and port are updated; a LOG_LEVEL notification is just logged, and a
        // port value that isn't an Integer makes the cast throw ClassCastException.
        if ("CONNECTIVITY_PROXY_HOST".equals(propertyName)) {
            mProxyHost = (String) aValue;
        } else if ("CONNECTIVITY_PROXY_PORT".equals(propertyName)) {
            mProxyPort = (Integer) aValue;
        }
    }
}
