/*
 * Registers and deregisters an application connection with an SMP server over HTTP, and downloads
 * the connection's application settings. register first settles which registration service version
 * to use. If the logon context already names one, that version is used. Otherwise the channel
 * queries the versions endpoint and blocks on a latch until that conversation completes, then
 * POSTs an Atom entry to the Connections collection. On 201 the response feeds a new AppSettings,
 * whose download listener copies the connection id, settings and endpoint URL into the logon
 * context before success is reported; on 404 the POST is repeated with older versions through
 * fallback flags that getServiceRegistrationVersionToUse reads. lgcCtx, smpAppSettings, the
 * fallback flags and the latch are shared by every URL builder and asynchronous callback.
 */
package com.sap.maf.tools.logon.core.reg;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.sap.maf.tools.logon.core.LogonCore;
import com.sap.maf.tools.logon.core.LogonCoreContext;
import com.sap.maf.tools.logon.core.LogonCoreException;
import com.sap.maf.tools.logon.core.LogonCoreListener;
import com.sap.maf.tools.logon.core.MAFLogonCoreSupportabilitySettings;
import com.sap.maf.tools.logon.core.URLValidationListener;
import com.sap.maf.tools.logon.core.reg.AppSettings.SERVICE_REGISTRATION_VERSION;
import com.sap.maf.tools.logon.core.reg.AppSettings.SETTINGS_INPUT_FORMAT;
import com.sap.maf.tools.logon.core.reg.RegistrationManager.MyX509KeyManager;
import com.sap.maf.tools.logon.core.store.SecureStoreManager;
import com.sap.maf.utilities.logger.MAFLogger;
import com.sap.smp.client.httpc.HttpConversationManager;
import com.sap.smp.client.httpc.HttpMethod;
import com.sap.smp.client.httpc.IHttpConversation;
import com.sap.smp.client.httpc.authflows.BasicAuthCancellation;
import com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator;
import com.sap.smp.client.httpc.authflows.FilterDescriptors;
import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.events.ITransmitEvent;
import com.sap.smp.client.httpc.listeners.IRequestListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;
import com.sap.smp.client.httpc.utils.EmptyFlowListener;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sybase.persistence.DataVault.DVPasswordPolicy;

import java.io.IOException;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles SMP registations 
 *
 */
public class SMPChannel implements LogonChannel{

	// Registration payload (template)
	private static final String REGISTRATION_CONTENT =
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
					"<entry xmlns=\"http://www.w3.org/2005/Atom\"\n"+
					"xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\"\n"+
					"xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\">\n"+
					"<title type=\"text\"/>\n"+
					"<updated></updated>\n"+
					"<author><name/></author>\n"+
					"<category term=\"applications.Connection\" scheme=\"http://schemas.microsoft.com/ado/2007/08/dataservices/scheme\"/>\n"+
					"<content type=\"application/xml\">\n"+
					"<m:properties><d:DeviceType>Android</d:DeviceType>\n"+
					"</m:properties>\n"+
					"</content>\n"+
					"</entry>";

	private static int PING_TIMEOUT = 20000;

	//URL suffixes
	private static final String HTTPS = "https";
	private static final String HTTP = "http";
	private static final String COLON = ":";
	/**
	 * Version path segments chosen by getUriBuilderWithSMPAppUrl from the resolved registration
	 * version; each ends with a slash and is followed by the application id from the logon
	 * context.
	 */
	private static final String SMPSERVER_URL_SUFFIX_V1 = "odata/applications/v1/" ;
	private static final String SMPSERVER_URL_SUFFIX_V2 = "odata/applications/v2/" ;
	private static final String SMPSERVER_URL_SUFFIX_V3 = "odata/applications/v3/" ;
	private static final String SMPSERVER_URL_SUFFIX_V4 = "odata/applications/v4/" ;
	private static final String SMPSERVER_URL_SUFFIX_LATEST = "odata/applications/latest/" ;
	private static final String SMPSERVER_URL_CONNECTION_SUFFIX = "Connections" ;
	/**
	 * generateSMPConnectionURL(true) replaces the REPLACE_ME token with the application connection
	 * id, e.g. id abc gives Connections('abc').
	 */
	private static final String SMPSERVER_URL_CONNECTION_SUFFIX_WITH_ID = "Connections('REPLACE_ME')" ;
	/**
	 * Appended only to the Connections collection URL used for registration, for V2, V3 and V4; V1
	 * and LATEST get no $expand query. The V3 and V4 strings are identical.
	 */
	private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V2 = "?$expand=FeatureVectorPolicy" ;
	private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V3 = "?$expand=FeatureVectorPolicy,Capability" ;
	private static final String SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V4 = "?$expand=FeatureVectorPolicy,Capability" ;
	/**
	 * Appended straight to the base URL, without the odata/applications version segment or the
	 * application id.
	 */
	private static final String SMPSERVER_URL_SERVICE_VERSION_SUFFIX = "mobileservices/management/versions";

	//max version of registration service supported
	private static int maxRegVersion = 4;
	/**
	 * The 404 handler in doSMPRegistration sets these one at a time, V3 first, then V2, then V1.
	 * getServiceRegistrationVersionToUse picks the oldest flag that is set. They matter only while
	 * no settings exist yet and the context version is DEFAULT.
	 */
	private boolean fallbackSettingsVersionToV1 = false;
	private boolean fallbackSettingsVersionToV2 = false;
	private boolean fallbackSettingsVersionToV3 = false;	
	/**
	 * Also set by getServiceRegistrationVersionToUse when the context carries a non-DEFAULT
	 * version, and by the versions response handler; once true, register skips discovery and a 404
	 * skips the v3/v2/v1 retries.
	 */
	private boolean forceRegistrationServiceVersion = false; // set once the registration service version is fixed, so no fallback is attempted
	/**
	 * register creates a fresh latch with count 1 on each call; the discovery conversation's
	 * onCompletion counts it down.
	 */
	private CountDownLatch signal = null;

	private MutualCertificateHandler mch;

	/**
	 * LogonCore singleton: supplies the initial logon context and the conversation manager that
	 * prepareConversationManager copies.
	 */
	private LogonCore lgCore = LogonCore.getInstance();

	private static final String LOG_TAG = "SMPChannel";	

	private Context ctx;
	private String appId;
	private LogonCoreListener lcListener;
	private AppSettings smpAppSettings;
	/**
	 * Overwritten by the context passed to register, deregister and downloadAppSettings; the URL
	 * builders, request headers and listeners all read this field.
	 */
	LogonCoreContext lgcCtx;
	// Custom URL validation listener (optional)
	URLValidationListener urlValidationListener;
	private RegistrationManager regMan;
	// Map to hold other predefined configuration properties (optional)
	private Map<String, Object> regPrefs;
	/**
	 * Used by writeLog when supportability is enabled, and handed to the basic auth credential
	 * provider in prepareConversationManager.
	 */
	final ClientLogger smpLogger;
	SecureStoreManager secureStoreManager;
	/**
	 * Creates an SMP channel.
	 */
	public SMPChannel(Context ctx, String appId, LogonCoreListener lcListener, 
			RegistrationManager regMan, URLValidationListener urlValidationListener,
			Map<String, Object> regPrefs)
	{
		this.ctx = ctx;
		this.appId = appId;
		this.lcListener = lcListener;
		this.urlValidationListener = urlValidationListener;
		this.regMan = regMan;
		this.regPrefs = regPrefs;		
		// Context taken from the singleton, so URLs can be built before a caller passes one in.
		lgcCtx = lgCore.getLogonContext();
		smpLogger = Supportability.getInstance().getClientLogger(this.ctx, "com.sap.smp.logoncore");

	}

	/**
	 * Handles SMP registrations 	
	 * @param lgcCtx LogonContext object
	 */
	@Override
	public void register(LogonCoreContext lgcCtx) {

		this.lgcCtx = lgcCtx;

		try {

			// One count matches the single onCompletion callback of the discovery conversation.
			signal = new CountDownLatch(1);
			//
			// trying to fetch regversion if it has not been previously provided
			//
			getServiceRegistrationVersionToUse(); // sets forceRegistrationServiceVersion if a regversion has been provided.

			// Discovery is skipped when a version is already fixed; e.g. a context carrying V2
			// leads doSMPRegistration to build the v2 Connections URL directly.
			if (!forceRegistrationServiceVersion) {
				//
				// query the server to figure out the real registration service version and then register with that version.
				//
				getSupportedRegServiceVersion();
			
				// Blocks the calling thread until the discovery conversation completes, so any
				// version and forceRegistrationServiceVersion set by its response handler are in
				// place before the registration URL is built.
				signal.await();
			}

			// Starts the registration request; its outcome reaches lcListener.registrationFinished
			// from the conversation callbacks, not from this method.
			doSMPRegistration();
		}catch(LogonCoreException e) {
			// Exceptions thrown before the request starts, such as a null host while building a
			// URL, are reported with code 70003.
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			lcListener.registrationFinished(false, e.getMessage(), 70003, null);
		} catch (InterruptedException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			lcListener.registrationFinished(false, e.getMessage(), 70003, null);
		}
	}

	/**
	 * Handles SMP Service Version discovery
	 * 
	 */

	private void getSupportedRegServiceVersion() throws LogonCoreException {

		//Make server call to figure out the supported version of Registraion service
		String serviceVersionURL = generateSMPServiceVersionURL();
		//conversation Manager
		HttpConversationManager conversationManager = prepareConversationManager();

		try {
			// The conversation uses a manager prepared with the same authentication as the
			// registration request.
			IHttpConversation conversation = conversationManager.create(new URL(serviceVersionURL));

			conversation.setMethod(HttpMethod.GET);
			// No restarts are allowed, so the discovery request is attempted once.
			conversation.setMaximumRestarts(0);

			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(final IReceiveEvent event) throws IOException {
					int statusCode = event.getResponseStatusCode();
					String responseContent = "";

					// Without a reader the body stays empty, the JSON parse below fails and the
					// version is left unchanged.
					if (event.getReader() != null) {
						responseContent = IReceiveEvent.Util.getResponseBody(event.getReader());
					}

					writeLog(ClientLogLevel.INFO,"service version response received. Status code: " + statusCode);

					if(statusCode == 200) {
						/* Retrieve the supported registration service version and set it*/
						JSONObject responseJSON;
						// Zero marks "no version found" and survives a failed parse.
						int regServiceFromServer=0;
						try {
							responseJSON = new JSONObject(responseContent);

							if(responseJSON != null ){
								// Expects a body like {"services":{"onboarding":"3"}}; the value
								// is read as a string and parsed, giving 3.
								regServiceFromServer =  Integer.parseInt(responseJSON.getJSONObject("services").getString("onboarding"));
							}
						} catch (JSONException e) {
							writeLog(ClientLogLevel.DEBUG, e.getLocalizedMessage());
						}
						// A nonzero value no greater than maxRegVersion (4) is accepted, and 1 to
						// 4 each store the matching version. A result of 0, or above 4 (e.g. 5),
						// leaves the context untouched and forceRegistrationServiceVersion false,
						// so the 404 retries stay available.
						if((regServiceFromServer != 0) && (regServiceFromServer <= maxRegVersion)){
							//Set the version as obtained from the server

							if(regServiceFromServer == 1){
								lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V1);
							}else if(regServiceFromServer == 2){
								lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V2);	
							}else if(regServiceFromServer == 3){
								lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V3);	
							}else if(regServiceFromServer == 4){
								lgcCtx.setRegistrationServiceVersion(AppSettings.SETTINGS_VERSION.VERSION_V4);	
							}
							// After this, a 404 during registration goes straight to the last two
							// branches of the 404 handler.
							forceRegistrationServiceVersion = true;
						} else {
							// not change registration service version
						}
					}
				}
			});

			// When the conversation completes, the latch that register awaits is released, so
			// registration proceeds whatever status the discovery request received.
			conversation.setFlowListener(new EmptyFlowListener()
			{
				@Override
				public void onCompletion() {
					signal.countDown();
				}
			});

			conversation.start();

		} catch (MalformedURLException e1) {
			// Code 22 is used for URL problems throughout this class.
			final String msg = "Service version URL has an invalid format.";
			writeLog(ClientLogLevel.INFO,msg);
			lcListener.registrationFinished(false, msg, 22, null);
		}
	}

	/**
	 * Handles SMP registrations using the API: /odata/applications/&lt;version&gt;/&lt;appId&gt;/Connections
	 * 
	 */
	private void doSMPRegistration() throws LogonCoreException{

		//Make server call to register
		String registrationURL = generateSMPConnectionURL(false);

		//conversation Manager
		final HttpConversationManager conversationManager = prepareConversationManager();
		//Delete application connection cookies before registration
		try {
			// Removes the X-SMP-APPCID and X-SUP-APPCID cookies before the POST, as the comment
			// above describes; see cleanUpCookies for how they are matched.
			cleanUpCookies(new URI(registrationURL));
		} catch (URISyntaxException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			// After a bad URI is reported with code 22, execution still continues to the URL check
			// and request below.
			lcListener.registrationFinished(false, "Cookies could not be deleted becuse of invalid URI.", 22, null);
		}

		// The optional validation listener can veto the URL; a rejected URL is reported with code
		// 22 before any network call.
		if(urlValidationListener != null)
		{
			if(!urlValidationListener.isValidURL(registrationURL))
			{
				lcListener.registrationFinished(false, "Can not register. URL is not permitted!", 22, null);
				return;
			}
		}

		try {
			IHttpConversation conversation = conversationManager.create(new URL(registrationURL));

			conversation.setMethod(HttpMethod.POST);
			// The length is the UTF-8 byte count of the payload, matching what
			// onRequestBodySending writes.
			conversation.setContentLength(REGISTRATION_CONTENT.getBytes(Charset.forName("UTF-8")).length);

			conversation.setRequestListener(new IRequestListener() {

				@Override
				public Object onRequestHeaderSending(ISendEvent event) {
					Map<String, String> requestHeaders = event.getRequestHeaders();
					requestHeaders.put("Content-Type", "application/atom+xml;charset=utf-8");
					// X-SUP-SC carries the context's security configuration only when one is set.
					if (lgcCtx.getSecurtityConfig() != null) {
						requestHeaders.put("X-SUP-SC", lgcCtx.getSecurtityConfig());						
					}

					//send domain if it is available
					String domain = lgcCtx.getDomain();
					// A null domain sends no header; an empty one is sent as default, e.g. ""
					// becomes X-SUP-Domain: default.
					if(domain != null) {
						if(domain.isEmpty()) {
							domain = "default";
						}
						requestHeaders.put("X-SUP-Domain", domain);						
					}

					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent event)
						throws IOException {
					Writer writer = event.getWriter();
					if (writer != null) {
						event.getWriter().write(REGISTRATION_CONTENT);
					}
					return null;
				}
			});

			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException
				{
					// The event's string form is the message passed to the listener in every
					// outcome below.
					final String message = event.toString();
					final int statusCode = event.getResponseStatusCode();
					String responseContent = "";
					if (event.getReader() == null) {
						responseContent = "";
					} else {
						responseContent = IReceiveEvent.Util.getResponseBody(event.getReader());
					}
					String responseContentType = event.getContentType();
					writeLog(ClientLogLevel.INFO,"Registration response received. Status code: " + statusCode);


					if (statusCode == HttpURLConnection.HTTP_CREATED) {		
						try {
							AppSettings.SETTINGS_INPUT_FORMAT inputFormat;
							// A content type without "xml", e.g. application/json, selects JSON. A
							// null content type, or one containing "xml" such as
							// application/atom+xml, selects XML.
							if (responseContentType != null && responseContentType.indexOf("xml") == -1) {
								inputFormat = AppSettings.SETTINGS_INPUT_FORMAT.JSON_FORMAT;
							}
							else
							{
								inputFormat = AppSettings.SETTINGS_INPUT_FORMAT.XML_FORMAT;
							}
							final SETTINGS_INPUT_FORMAT format = inputFormat;
							// The version is read before smpAppSettings is replaced, so it is the
							// version this POST actually used. Stored in the new AppSettings, it
							// is what later deregistration and settings downloads build their URLs
							// from.
							AppSettings.SERVICE_REGISTRATION_VERSION versionToUse = getServiceRegistrationVersionToUse();
							// Once this field is set, getServiceRegistrationVersionToUse returns
							// the version stored here instead of consulting the context and
							// fallback flags.
							smpAppSettings = new AppSettings(SMPChannel.this); 
							smpAppSettings.serviceVersionForRegistration = versionToUse;
							smpAppSettings.setListener(new IAppSettingsDownloadListener() {
								@Override
								public void appSettingsDownloadFinished() {
									try {
										lgcCtx.setServiceVersionForRegistration(getServiceRegistrationVersionToUse());
										lgcCtx.setConnId(smpAppSettings.getApplicationConnectionId());
										lgcCtx.setConfPropMap(smpAppSettings.generateSimpleSettings());
										lgcCtx.setSettingsFormat(format);
										lgcCtx.setAppEndPointUrl(smpAppSettings.getApplicationEndPointURL().toString());
										lcListener.registrationFinished(true, message, statusCode, getPasswordPolicy());
									} catch (LogonCoreException e) {
										writeLog(ClientLogLevel.ERROR, e.getMessage());
										lcListener.registrationFinished(false, message, statusCode, null);
									}
								}
								@Override
								public void appSettingsDownloadFailed() {
									try {
										cleanUpCookies(new URI(registrationURL));
										doSMPUnregistration(false);
									} catch (LogonCoreException e) {
										writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
									} catch (URISyntaxException e) {
										writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
									}
									lcListener.registrationFinished(false, message, statusCode, null);
								}
							});
							// For a 201, the registration outcome is reported only from the
							// listener above or from the catch below.
							smpAppSettings.configure(responseContent, inputFormat);



						} catch (Exception e) {
							writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
							lcListener.registrationFinished(false, message, statusCode, null);							
						}
					} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) { //404

						// On 404, a version that is not forced is retried once per older version
						// by setting its flag and posting again. With a DEFAULT context the chain
						// is v4, then v3, v2 and v1, each after another 404.
						if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV3) {
							// try settings version V3
							fallbackSettingsVersionToV3 = true;
							writeLog(ClientLogLevel.DEBUG, "fallback to settings version v3");
							try {
								doSMPRegistration();
							} catch (LogonCoreException lce) {
								writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
							}

						} else if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV2) {
							// try settings version V2
							fallbackSettingsVersionToV2 = true;
							writeLog(ClientLogLevel.DEBUG, "fallback to settings version v2");
							try {
								doSMPRegistration();
							} catch (LogonCoreException lce) {
								writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
							}

						} else if (!forceRegistrationServiceVersion && !fallbackSettingsVersionToV1) {
							// try settings version V1
							fallbackSettingsVersionToV1 = true;
							writeLog(ClientLogLevel.DEBUG, "fallback to settings version v1");
							try {
								doSMPRegistration();
							} catch (LogonCoreException lce) {
								writeLog(ClientLogLevel.ERROR, lce.getLocalizedMessage());
							}

						} else if (regMan.fallbacktoIMO()) {
							// fallback to IMO registration, if imo is enabled

						} else {
							// give up
							lcListener.registrationFinished(false, message, statusCode, null);
						}

					} else {
						// all other status codes will fail
						lcListener.registrationFinished(false, message, statusCode, null);
					}						
				}

			});



			// Transport-level failures report code 0 with an empty message, except a basic auth
			// cancellation, which reports 401.
			conversation.setFlowListener(new EmptyFlowListener()
			{
				@Override
				public void onMaximumRestartsReached(ICancellationEvent event){
					lcListener.registrationFinished(false, "", 0, null);			
				}

				@Override
				public void onCommunicationError(IOException ce) {
					lcListener.registrationFinished(false, "", 0, null);
				}	


				@Override
				public void onCancellationByResponseFilter(ICancellationEvent event){

					if (event.getResult() instanceof BasicAuthCancellation){
						lcListener.registrationFinished(false, "", 401, null);
					}								
					else{
						lcListener.registrationFinished(false, "", 0, null);
					}
				}

			});

			conversation.start();

		} catch (MalformedURLException e1) {
			final String msg = "Registration URL has an invalid format.";
			writeLog(ClientLogLevel.INFO,msg);
			lcListener.registrationFinished(false, msg, 22, null);
		}

	}

	/**
	 * Generate and construct SMP endpoint 
	 * @return base SMP endpoint
	 * @throws LogonCoreException 
	 */
	private Uri.Builder getUriBuilderWithBaseUrl() throws LogonCoreException {
		Uri.Builder uriBuilder = new Uri.Builder();		
		if (lgcCtx.isHttps()) {
			uriBuilder.scheme(HTTPS);
		} else {
			uriBuilder.scheme(HTTP);
		}

		String host = lgcCtx.getHost();

		// A null host is the only missing value that aborts; the LogonCoreException propagates
		// through the URL generators to their callers.
		if (host == null) {
			throw new LogonCoreException("SMPBaseUrl", "Failed to assemble base URL, host can't be obtained.");
		}

		int port = lgcCtx.getPort();
		String hostAndPort = host;
		if (port != 0)
		{
			hostAndPort += COLON + port;
		}

		// Host and port are set as an already-encoded authority, so no escaping is applied.
		uriBuilder.encodedAuthority(hostAndPort);

		String resourcePath = lgcCtx.getResourcePath();
		if ((resourcePath != null) && (resourcePath.length() > 0))
		{
			// Leading slashes are stripped before appending, e.g. "//mobile" becomes "mobile"; the
			// farm id gets the same treatment.
			resourcePath = resourcePath.replaceAll("^/+", "");
			uriBuilder.appendEncodedPath(resourcePath);
		}
		String farmId = lgcCtx.getFarmId();
		if ((farmId != null) && (farmId.length() > 0) && (!farmId.equals("0")))
		{
			farmId = farmId.replaceAll("^/+", "");
			uriBuilder.appendEncodedPath(farmId);
		}
		return uriBuilder;
	}

	/**
	 * Adds the version segment and the context's application id to the base URL; any version other
	 * than V1, V2, V3 and LATEST, including V4, takes the final else and uses v4. E.g. V3 with app
	 * id myapp gives .../odata/applications/v3/myapp.
	 */
	private Uri.Builder getUriBuilderWithSMPAppUrl() throws LogonCoreException {
		Uri.Builder uriBuilder = getUriBuilderWithBaseUrl();
		if(getServiceRegistrationVersionToUse() ==  AppSettings.SERVICE_REGISTRATION_VERSION.V1){
			uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V1);
		} else if (getServiceRegistrationVersionToUse() ==  AppSettings.SERVICE_REGISTRATION_VERSION.V2) {
			uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V2);
		} else if (getServiceRegistrationVersionToUse() ==  AppSettings.SERVICE_REGISTRATION_VERSION.V3) {
			uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V3);
		} else if (getServiceRegistrationVersionToUse() ==  AppSettings.SERVICE_REGISTRATION_VERSION.LATEST) {
			uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_LATEST);
		}else {
			uriBuilder.appendEncodedPath(SMPSERVER_URL_SUFFIX_V4);
		}
		uriBuilder.appendEncodedPath(lgcCtx.getAppId());
		return uriBuilder;
	}

	/** 
	 * Returns base SMP Service Version url static
	 * @throws LogonCoreException 
	 */
	String generateSMPServiceVersionURL() throws LogonCoreException{
		Uri.Builder uriBuilder = getUriBuilderWithBaseUrl();
		uriBuilder.appendEncodedPath(SMPSERVER_URL_SERVICE_VERSION_SUFFIX);
		return uriBuilder.toString();
	}

	/** 
	 * Returns base SMP endpoint 
	 * @throws LogonCoreException 
	 */
	String generateSMPBaseURL() throws LogonCoreException {
		// Base URL plus the context's application id, without the odata/applications version
		// segment.
		Uri.Builder uriBuilder = getUriBuilderWithBaseUrl();
		uriBuilder.appendEncodedPath(lgcCtx.getAppId());
		return uriBuilder.toString();
	}

	/** 
	 * Returns as SMP endpoint Application URL 
	 * @throws LogonCoreException 
	 */
	String generateSMPAppURL() throws LogonCoreException {
		Uri.Builder uriBuilder = getUriBuilderWithSMPAppUrl();
		String url = uriBuilder.build().toString();
		writeLog(ClientLogLevel.INFO,"Application URL: " + url);
		return url;
	}

	/** 
	 * Returns the SMP connection URL, either for a single connection or for the registration collection
	 * @param addConnectionId whether the URL addresses the connection identified by its connection id
	 * @throws LogonCoreException 
	 */
	String generateSMPConnectionURL(final boolean addConnectionId) throws LogonCoreException{
		Uri.Builder uriBuilder = getUriBuilderWithSMPAppUrl();


		// With a connection id, the id comes from the current AppSettings when they exist, else
		// from the context. A null id leaves the URL at application level, with no Connections
		// segment.
		if (addConnectionId) {
			// Construct an Odata Connection object identified by a connection ID
			String appcid = null;
			if (getApplicationSettings() != null) {
				appcid = getApplicationSettings().getApplicationConnectionId();
			}
			else {
				appcid = lgcCtx.getConnId();
			}

			if (appcid != null) {
				String connectionSuffix = SMPSERVER_URL_CONNECTION_SUFFIX_WITH_ID.replaceAll("REPLACE_ME", appcid);
				uriBuilder.appendEncodedPath(connectionSuffix);
			}
		}
		else {
			// Construct an OData Connection collection
			uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_SUFFIX);

			if(getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V2){
				uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V2);
			} else if(getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V3){
				uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V3);
			} else if(getServiceRegistrationVersionToUse() == AppSettings.SERVICE_REGISTRATION_VERSION.V4){
				uriBuilder.appendEncodedPath(SMPSERVER_URL_CONNECTION_EXPAND_SUFFIX_V4);
			}
		}

		String url = uriBuilder.build().toString();
		writeLog(ClientLogLevel.INFO,"Registration URL: " + url);
		return url;	
	}

	/** 
	 * Prepares HTTPConversationManager object with the authFlow descriptors
	 * @return conversationManager object
	 * @throws LogonCoreException 
	 */

	HttpConversationManager prepareConversationManager() throws LogonCoreException {

		// Starts from copy() of the LogonCore manager. When that manager was configured from
		// outside, the copy is returned without any authentication being added here.
		final HttpConversationManager conversationManager = lgCore.getLogonCoreConversationManager().copy();

		if(!lgCore.isConvMngrConfiguredFromOutside()){
			if (LogonCore.UserCreationPolicy.certificate.equals(lgcCtx.getUserCreationPolicy())) {
				// Certificate based authentication

				// In case of the very first registration, the certificate needs to be downloaded
				// before handling a protected resource is possible (therefore the call to downloadCert).
				regMan.downloadCert(ctx, lgcCtx);

				// The certificate and private key are read from the x509 and pkey entries for this
				// channel's appId; without a map, no key manager is added.
				Map<String, Object> certInfoMap = LogonCore.getClientCertInfoMap(appId);
				if (certInfoMap != null) {
					X509Certificate cert = (X509Certificate) certInfoMap.get("x509");
					PrivateKey pk = (PrivateKey) certInfoMap.get("pkey");

					final MyX509KeyManager keyMan = new RegistrationManager.MyX509KeyManager(
							"MAF_LOGON", pk, cert);
					conversationManager.addKeyManager(keyMan);
				}
			}
			else{
				
				final CommonAuthFlowsConfigurator configurator = new CommonAuthFlowsConfigurator(ctx);
				// Basic auth and OTP support are each added only when the manager lacks the
				// corresponding filter, so an existing flow is kept.
				if(!conversationManager.hasRequestFilter(FilterDescriptors.BASIC_AUTH_RESPF)){
					configurator.supportBasicAuthUsing(new LogonCore.LogonCoreUserNamePasswordProvider(lgcCtx,smpLogger));					
				}
				if(!conversationManager.hasResponseFilter(FilterDescriptors.OTP_RESPF)){
					configurator.supportOTPUsing( new LogonCore.LogonCoreOTPProvider());	
				}
				configurator.configure(conversationManager);
			}

		}


		return conversationManager;
	}


	/** 
	 * handles SMP De-registrations 	
	 * @param lgcCtx LogonContext object
	 */
	@Override
	public void deregister(LogonCoreContext lgcCtx) {
		// Only an exception thrown before the request starts is reported here; otherwise the
		// conversation callbacks report the result.
		this.lgcCtx = lgcCtx;
		try {
			doSMPUnregistration(true);
		} catch (LogonCoreException e) {
			writeLog(ClientLogLevel.ERROR, e.getLocalizedMessage());
			lcListener.deregistrationFinished(false);
		}
	}	


	/**
	 * Handles SMP De-registrations using the API: /odata/applications/&lt;version&gt;/&lt;appId&gt;/Connections(&lt;applicationConnectionId&gt;)
	 *	
	 */
	private void doSMPUnregistration(final boolean callListeners) throws LogonCoreException {
		//Make server call to de-register
		String unregistrationURL;
		try {
			// Any exception while building the URL reports failure and returns, even when
			// callListeners is false.
			unregistrationURL = generateSMPConnectionURL(true);
		} catch (Exception e1) {
			//
			// Fails to generate a URL to unregister.
			//
			lcListener.deregistrationFinished(false);
			writeLog(ClientLogLevel.ERROR, "Failed to generate URL for deregistration.");
			return;
		}

		//conversation Manager
		final HttpConversationManager conversationManager = prepareConversationManager();
		if(urlValidationListener != null)
		{
			if(!urlValidationListener.isValidURL(unregistrationURL))
			{
				writeLog(ClientLogLevel.ERROR, "Can not deregister. URL is not permitted!");
				// callListeners is false on the failed-settings path of registration, which
				// reports its own result; a rejected URL then only logs.
				if (callListeners) {
					lcListener.deregistrationFinished(false);
				}
				return;
			}
		}

		try {
			IHttpConversation conversation = conversationManager.create(new URL(unregistrationURL));

			// A DELETE with no body: the request listener adds only X-SUP-SC and writes nothing.
			conversation.setMethod(HttpMethod.DELETE);

			conversation.setRequestListener(new IRequestListener() {

				@Override
				public Object onRequestHeaderSending(ISendEvent event) {
					Map<String, String> requestHeaders = event.getRequestHeaders();
					if (lgcCtx.getSecurtityConfig() != null) {
						requestHeaders.put("X-SUP-SC", lgcCtx.getSecurtityConfig());
					}
					return null;
				}

				@Override
				public Object onRequestBodySending(ITransmitEvent event)
						throws IOException {
					return null;
				}
			});

			conversation.setResponseListener(new IResponseListener() {
				@Override
				public void onResponseReceived(IReceiveEvent event) throws IOException
				{
					final int responseStatusCode = event.getResponseStatusCode();

					writeLog(ClientLogLevel.INFO,"Response status code: " + responseStatusCode);
					// With callListeners false, the response is only logged.
					if(callListeners) { 
						// Only 200 and 204 count as success; any other code is reported
						// as failure.
						if (responseStatusCode == 200 || responseStatusCode == HttpURLConnection.HTTP_NO_CONTENT) {
							lcListener.deregistrationFinished(true);
						}
						else
						{
							writeLog(ClientLogLevel.INFO,"Deregistration was unsuccessful");
							lcListener.deregistrationFinished(false);
						}
					}
				}
			});

			// These transport failures call deregistrationFinished(false) whatever the value of
			// callListeners.
			conversation.setFlowListener(new EmptyFlowListener()
			{
				@Override
				public void onMaximumRestartsReached(ICancellationEvent event){
					lcListener.deregistrationFinished(false);			
				}

				@Override
				public void onCommunicationError(IOException ce) {
					lcListener.deregistrationFinished(false);
				}	
			});
			conversation.start();

		} catch (MalformedURLException e1) {
			final String msg = "Registration URL has an invalid format.";
			writeLog(ClientLogLevel.ERROR,msg);
			lcListener.registrationFinished(false, msg, 0, null);
		}

	}

	/**
	 * Checks if the user is already registered to the application / connection,

	 * @return true if registered, false if not
	 */
	@Override
	public boolean isUserRegistered() {
		return false;
	}

	/**
	 * Gets the channel type of the current channel
	 * @return channel type
	 */
	@Override
	public LogonCore.Channel getChannelId() {
		return LogonCore.Channel.REST;
	}


	/**
	 * @deprecated replaced by {@link #updateAppSettings(LogonCoreContext)}
	 */

	@Override
	@Deprecated
	public void updateAppSettings(
			LogonCoreContext lgc,
			HashMap<String, String> appSettings) {	
	}

	/**
	 * Downloads the application settings.
	 * 
	 * @param lgc
	 * @deprecated replaced by {@link #downloadAppSettings(LogonCoreContext)}
	 *
	 */
	@Override
	@Deprecated 
	public void updateAppSettings(LogonCoreContext lgc){	
		this.downloadAppSettings(lgc);
	}


	/**
	 * Downloads the application settings and stores them in the logon context.
	 * @param lgc logon context
	 */
	@Override
	public void downloadAppSettings(final LogonCoreContext lgc) {
		// Requires smpAppSettings to be set already, by a completed registration or by
		// setApplicationSettings. Only the connection id, settings and endpoint URL are refreshed;
		// version and format are not. Failures are logged and no listener is called.
		this.lgcCtx = lgc;	
		try{
			smpAppSettings.setListener(new IAppSettingsDownloadListener() {
				@Override
				public void appSettingsDownloadFinished() {
					try{
						lgcCtx.setConnId(smpAppSettings.getApplicationConnectionId());
						lgcCtx.setConfPropMap(smpAppSettings.generateSimpleSettings());	
						lgcCtx.setAppEndPointUrl(smpAppSettings.getApplicationEndPointURL().toString());

					}catch(Exception e){
						writeLog(ClientLogLevel.INFO,"Could not download latest settings");		
					}
				}
				@Override
				public void appSettingsDownloadFailed() {
					writeLog(ClientLogLevel.INFO,"Could not download latest settings");
				}
			});
			smpAppSettings.downloadAppSettings();
		}catch(LogonCoreException e){
			writeLog(ClientLogLevel.ERROR,"Could not download app settings " + e.getMessage());
		}		
	}

	

	/**
	 * Query the regstration serversion to use depending on whether we queried the server versions
	 * or they were set by admin
	 */
	private SERVICE_REGISTRATION_VERSION getServiceRegistrationVersionToUse() {
		// Before settings exist, a non-DEFAULT context version is returned as is and marked as
		// forced. A DEFAULT one resolves to the oldest fallback flag that is set, else V4; e.g.
		// after two 404s the V3 and V2 flags are both set and V2 is returned. Once settings exist,
		// their stored version wins.
		SERVICE_REGISTRATION_VERSION serviceVersionForRegistration;
		if(smpAppSettings == null){
			//Case when register has just been called and no AppSettings exist yet.
			serviceVersionForRegistration = lgcCtx.getServiceVersionForRegistration();
			if(serviceVersionForRegistration == SERVICE_REGISTRATION_VERSION.DEFAULT){
				if(fallbackSettingsVersionToV1){
					writeLog(ClientLogLevel.DEBUG, "settings version: v1");
					serviceVersionForRegistration  = SERVICE_REGISTRATION_VERSION.V1;
				}else if(fallbackSettingsVersionToV2){
					writeLog(ClientLogLevel.DEBUG, "settings version: v2");
					serviceVersionForRegistration  = SERVICE_REGISTRATION_VERSION.V2;
				}else if(fallbackSettingsVersionToV3){
					writeLog(ClientLogLevel.DEBUG, "settings version: v3");
					serviceVersionForRegistration  = SERVICE_REGISTRATION_VERSION.V3;
				} else {
					writeLog(ClientLogLevel.DEBUG, "settings version: v4");
					// Use the default version value (highest)
					serviceVersionForRegistration  = SERVICE_REGISTRATION_VERSION.V4;
				}
			} else {
				forceRegistrationServiceVersion = true;
			}
		} else {
			// Case when registration is done. ApplicaionSettings are set for DeRegister, UpDownload etc.
			serviceVersionForRegistration = smpAppSettings.serviceVersionForRegistration;
		}
		return serviceVersionForRegistration;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void cleanUpCookies(URI endpoint)
	{
		// If a default CookieHandler is set, it must be a CookieManager, since the cast throws
		// otherwise.
		CookieHandler handler = CookieHandler.getDefault();
		if (handler != null)
		{
			CookieManager cookieManager = (CookieManager)handler;

			CookieStore cookieStore = cookieManager.getCookieStore();
			if (cookieStore != null)
			{
				try {
					// Removes the X-SMP-APPCID and X-SUP-APPCID cookies, matched without regard to
					// case, from every URI the store lists.
					List<URI> uris = cookieStore.getURIs();
					if (uris != null)
					{
						for (URI uri : uris)
						{
							List<HttpCookie> cookies = cookieStore.get(uri);
							if (cookies != null)
							{
								for (HttpCookie cookie : cookies)
								{
									if (cookie.getName().equalsIgnoreCase("X-SMP-APPCID") || cookie.getName().equalsIgnoreCase("X-SUP-APPCID"))
									{
										cookieStore.remove(uri, cookie);
									}
								}
							}
						}
					}
				}
				catch (UnsupportedOperationException e) {
					// If the store throws UnsupportedOperationException, only the endpoint's
					// cookies are checked, by exact name, and the whole store is cleared if either
					// id cookie is found.
					writeLog(ClientLogLevel.DEBUG,"Check cookie store for session cookie.");					

					List<HttpCookie> httpCookies = cookieStore.get(endpoint);
					for (HttpCookie cookie : httpCookies) {
						String cookieName = cookie.getName();
						if (("X-SMP-APPCID".equals(cookieName)) ||
								("X-SUP-APPCID".equals(cookieName))) {
							writeLog(ClientLogLevel.DEBUG,"Session cookie exists in cookie store. Delete all cookies.");					

							cookieStore.removeAll();
							writeLog(ClientLogLevel.DEBUG,"All cookies cleared");					

						}
					}
				}
			}
		}
	}


	private void writeLog(ClientLogLevel loglevel, String msg){

		// Without supportability, every message goes to MAFLogger.e whatever level is requested;
		// with it, the level is passed to the client logger.
		if(!MAFLogonCoreSupportabilitySettings.getInstance().isUsingSupportability()){
			MAFLogger.e(LOG_TAG, msg);
		}else{
			smpLogger.log(loglevel,msg);
		}
	}

	// Fill UI Password Policy with Password Policy from the Policy object
	private DVPasswordPolicy getPasswordPolicy(){

		// Reads the PasswordPolicy* read-only properties from the downloaded settings. Integer
		// values are applied only when non-null, while the Boolean flags are passed straight to
		// their setters.
		DVPasswordPolicy policy = new DVPasswordPolicy();
		Integer  expInDays = (Integer) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyExpiresInNDays")).getValue();
		if (expInDays != null) {
			policy.setExpirationDays(expInDays);
		}
		
		Boolean  digReq = (Boolean) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyDigitRequired")).getValue();
		policy.setHasDigits(digReq);

		Boolean  lowReq = (Boolean) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyLowerRequired")).getValue();
		policy.setHasLower(lowReq);

		Boolean  hasSpec = (Boolean) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicySpecialRequired")).getValue();
		policy.setHasSpecial(hasSpec);

		Boolean  upReq = (Boolean) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyUpperRequired")).getValue();
		policy.setHasUpper(upReq);

		Boolean  defPass = (Boolean) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyDefaultPasswordAllowed")).getValue();
		policy.setIsDefaultPasswordAllowed(defPass);
		
		Integer  lockTO = (Integer) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyLockTimeout")).getValue();
		if (lockTO != null) {
			policy.setLockTimeout(lockTO);
		}

		Integer  minLength = (Integer) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyMinLength")).getValue();
		if (minLength != null) {
			policy.setMinLength(minLength);
		}
		
		Integer  minUniq = (Integer) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyMinUniqueChars")).getValue();
		if (minUniq != null) {	
			policy.setMinUniqueChars(minUniq);
		}

		Integer  retLimit = (Integer) ((AppSettingsReadOnlyProperty) smpAppSettings.getSettingProperties().get("PasswordPolicyRetryLimit")).getValue();
		if (retLimit != null) {	
			policy.setRetryLimit(retLimit);
		}

		return policy;
	}

	@Override
	public AppSettings getApplicationSettings() {
		return smpAppSettings;
	}

	@Override
	public void setApplicationSettings(AppSettings applicationSettings) {
		// Attaching settings also links them back to this channel. From then on, version
		// resolution and connection-id URLs use these settings.
		smpAppSettings = applicationSettings;		
		if (applicationSettings != null) {
			applicationSettings.setChannel(this);
		}
	}

}
