/*
 * Wraps one of two request stacks, RequestManager or SDMRequestManager, depending on which
 * constructor runs. A non-null defaultRequestManager selects the RequestManager branch in every
 * method that branches. setConnectionProfile builds the server URL and puts the domain, connection
 * ID and security headers on that URL's route, and setApplicationConnectionID later updates the
 * route for the stored URL. uploadTrace posts the end-to-end trace as a multipart body, then
 * blocks in performRequest on lockObject until onSuccess or onError notifies it; the callbacks
 * hand any failure back through smpException. Logging goes to the Supportability logger or the
 * request manager's logger, as CoreServicesSupportabilitySettings decides.
 */
package com.sap.smp.rest;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.request.BaseRequest;
import com.sap.mobile.lib.request.INetListener;
import com.sap.mobile.lib.request.IRequest;
import com.sap.mobile.lib.request.IRequestStateElement;
import com.sap.mobile.lib.request.IResponse;
import com.sap.mobile.lib.request.RequestManager;
import com.sap.mobile.lib.request.RouteManager;
import com.sap.mobile.lib.request.SUPRoute;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ISDMNetListener;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequest;
import com.sap.mobile.lib.sdmconnectivity.ISDMRequestStateElement;
import com.sap.mobile.lib.sdmconnectivity.ISDMResponse;
import com.sap.mobile.lib.sdmconnectivity.SDMBaseRequest;
import com.sap.mobile.lib.sdmconnectivity.SDMRequestManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.coreservices.ComponentVersion;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;

@Deprecated
public class ClientConnection implements ISDMNetListener, INetListener {

	/**
	 * Used as the last path segment of the trace upload URL and passed to startTransactionResult
	 * in startTrace.
	 */
	private String m_applicationID = "";
	/**
	 * Sent as X-SUP-Domain by both setConnectionProfile overloads unless null.
	 */
	private String m_domain = "";
	/**
	 * Sent as X-SUP-SC by both setConnectionProfile overloads unless null.
	 */
	private String m_SecurityConfig = ""; 
	/**
	 * URL most recently built or given by setConnectionProfile; it selects the route in
	 * setApplicationConnectionID and prefixes the trace upload URL.
	 */
	private String serverHost = "";
	/**
	 * Sent as the X-SUP-APPCID header and also used as the trace device ID in startTrace.
	 */
	private String m_AppconnID = "";
	/**
	 * Monitor that performRequest waits on and that the four callbacks notify, which turns the
	 * asynchronous request into a blocking call.
	 */
	private final Object lockObject = new Object();
	private SDMLogger logger;
	private ILogger defaultLogger;
	/**
	 * Written by the callbacks and read by uploadTrace after the wait returns; null means no error
	 * was stored for the last request.
	 */
	private SMPException smpException = null;
	/**
	 * Holds the error between clearing smpException and rethrowing it in uploadTrace.
	 */
	private SMPException tempException = null;
	/**
	 * Set only by the SDMRequestManager constructor or setReqMan; performRequest(ISDMRequest)
	 * sends through it.
	 */
	private SDMRequestManager reqMan;
	/**
	 * Set only by the RequestManager constructor or its setter; when non-null, the route and
	 * upload methods use the RequestManager types.
	 */
	private RequestManager defaultRequestManager;
	/**
	 * Set at the start of uploadTrace and reset only by a success callback; while it is set, the
	 * callbacks log success and store errors.
	 */
	private boolean isBTXUpload;
	public static final String LOGGER_ID = "com.sap.smp.coreservices"; 
	private static final String EMPTY = "";
	private ClientLogger smpLogger;

	/**
	 * Constructor of this class which is supposed to be called by the library user
	 */
	public ClientConnection(Context context, String appID, String Domain, String securityConfig, RequestManager requestManager) {
		// Tracks whether the component version reached a logger, so the finally block can fall
		// back to the Android log.
		boolean versionLogged = false;
		try {
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				// if Supportability isn't used, then the RequestManagers' Logger will be used
				if (requestManager != null) {
					defaultLogger = requestManager.getLogger();
					// Without Supportability, the version goes to the manager's logger only if
					// that logger can log and its level is 4 or lower.
					if (defaultLogger.canLog() && defaultLogger.getLogLevel() <= 4) {
						defaultLogger.i(PropertyID.SMP_REST_TAG, ComponentVersion.getAllInfo());
						versionLogged = true;
					}
				}
			} else {
				// if Supportability is used and set to be active than that library's Logger will be called...
				smpLogger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);
				if (ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel())) {
					smpLogger.logInfo(ComponentVersion.getAllInfo());
					versionLogged = true;
				}
			}
		} finally {
			// Runs even when obtaining a logger throws, so the version is written to the Android
			// log whenever no other logger took it.
			if (!versionLogged) {
				Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
			}
		}
		// The null check comes after version logging, so the version still appears before the
		// constructor throws.
		if (requestManager == null) {
			final String msg = "Failed to initialize the ClientConnection, requestManager is null.";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				// no request manager, so there is no request manager logger either
				Log.e(LOGGER_ID, msg);
			} else {
				smpLogger.logError(msg);
			}
			throw new IllegalArgumentException("The parameter 'requestManager' must not be null.");
		}
		try
		{
			m_applicationID = appID;
			m_domain = Domain;
			m_SecurityConfig = securityConfig;
			defaultRequestManager  = requestManager;
			// Forces the socket connectivity handler in the manager's preferences;
			// performRequest(IRequest) sets the same preference again before each request.
			defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME","com.sap.mobile.lib.request.SocketConnectionHandler");
			final String msg = "ClientConnection initialized.";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				defaultLogger.v(PropertyID.SMP_REST_TAG, msg);
			} else {
				smpLogger.logDebug(msg);
			}
		}
		catch(Exception e)
		{
			// Failures in this block are logged and swallowed, so the object is still built;
			// fields assigned before the failing step keep their values.
			final String msg = "Failed to initialize the ClientConnection";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				defaultLogger.e(PropertyID.SMP_REST_TAG, msg, e);
			} else {
				smpLogger.logError(msg, e);
			}
		}  
	}

	/**
	 * Same flow as the RequestManager constructor, but for the SDM stack: the logger is cast to
	 * SDMLogger and kept in logger, and reqMan is set instead of defaultRequestManager, so later
	 * calls take the SDM branches.
	 */
	public ClientConnection(Context context, String appID, String Domain, String securityConfig, SDMRequestManager requestManager) {
		boolean versionLogged = false;
		try {
			// if Supportability isn't used, then the RequestManagers' Logger will be used
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				if (requestManager != null) {
					logger = (SDMLogger) requestManager.getLogger();
					if (logger.canLog() && logger.getLogLevel() <= 4) {
						logger.i(PropertyID.SMP_REST_TAG, ComponentVersion.getAllInfo());
						versionLogged = true;
					}
				}
			} else {
				// if Supportability is used and set to be active than that library's Logger will be called...
				smpLogger = Supportability.getInstance().getClientLogger(context, LOGGER_ID);
				if (ClientLogLevel.INFO.isEnabled(smpLogger.getLogLevel())) {
					smpLogger.logInfo(ComponentVersion.getAllInfo());
					versionLogged = true;
				}
			}
		} finally {
			if (!versionLogged) {
				Log.i(LOGGER_ID, ComponentVersion.getAllInfo());
			}
		}
		if (requestManager == null) {
			final String msg = "Failed to initialize the ClientConnection, requestManager is null.";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				// no request manager, so there is no request manager logger either
				Log.e(LOGGER_ID, msg);
			} else {
				smpLogger.logError(msg);
			}
			throw new IllegalArgumentException("The parameter 'requestManager' must not be null.");
		}
		try
		{

			m_applicationID = appID;
			m_domain = Domain;
			m_SecurityConfig = securityConfig;
			reqMan  = requestManager;
			// Forces the SDM socket connectivity handler; performRequest(ISDMRequest) sets it
			// again before each request.
			requestManager.getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME","com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");

			final String msg = "ClientConnection initialized.";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				logger.v(PropertyID.SMP_REST_TAG, msg);
			} else {
				smpLogger.logDebug(msg);
			}
		}
		catch(Exception e)
		{
			final String msg = "Failed to initialize the ClientConnection";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				logger.e(PropertyID.SMP_REST_TAG, msg, e);
			} else {
				smpLogger.logError(msg , e);
			}			
		}  
	}

	/**
	 * For internal use only.
	 * @param appConID the application connection id sent in the X-SUP-APPCID header
	 */
	public void setApplicationConnectionID(String appConID)
	{ 
		// Stored first, so a later setConnectionProfile call picks up the ID even when the route
		// update below fails.
		m_AppconnID = appConID;
		if ( defaultRequestManager != null ) {
			{
				final String msg = "inside setApplicationConnectionID";
				if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
					defaultLogger.v(PropertyID.SMP_REST_TAG, msg);
				} else {
					smpLogger.logDebug(msg);
				}
			}
			try 
			{
				// Works on the route for the URL stored by the last setConnectionProfile call.
				SUPRoute route = RouteManager.getRoute(serverHost);
				// A null ID removes the header instead of setting it; the Cookie header is dropped
				// in both cases.
				if (m_AppconnID != null)
					route.setheaders("X-SUP-APPCID", m_AppconnID);
				else
					route.removeHeader("X-SUP-APPCID");
				route.removeHeader("Cookie");
			} 
			catch (Exception e) 
			{
				final String msg = "Error getting the route instance";
				if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
					defaultLogger.w(PropertyID.SMP_REST_TAG, msg, e);
				} else {
					smpLogger.logWarning(msg,e);
				}
			}
		} else {
			{
				final String msg = "inside setApplicationConnectionID";
				if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.v(PropertyID.SMP_REST_TAG, msg);
				} else {
					smpLogger.logDebug(msg);
				}
			}
			try 
			{
				// The same update, applied to the route from the SDM route manager.
				com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(serverHost);
				if (m_AppconnID != null)
					route.setheaders("X-SUP-APPCID", m_AppconnID);
				else
					route.removeHeader("X-SUP-APPCID");
				route.removeHeader("Cookie");
			} 
			catch (Exception e) 
			{
				final String msg = "Error getting the route instance";
				if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.w(PropertyID.SMP_REST_TAG, msg, e);
				} else {
					smpLogger.logWarning(msg,e);
				}
			}
		}
	}

	/**
	 * Overloaded method to set connection profile on route
	 * connection profile is set in one single string, url is passed instead of scheme, host and port
	 */
	public void setConnectionProfile(String url)
	{
		if ( defaultRequestManager != null ) {
			// Headers are set on the route for the exact URL given, and serverHost is updated only
			// after they are in place.
			SUPRoute route = RouteManager.getRoute(url);
			if (m_domain != null)
				route.setheaders("X-SUP-Domain", m_domain);
			// Unlike the five-argument overload, an empty connection ID is not sent here.
			if (m_AppconnID != null && !EMPTY.equals(m_AppconnID))
				route.setheaders("X-SUP-APPCID", m_AppconnID);
			if (m_SecurityConfig != null)
				route.setheaders("X-SUP-SC", m_SecurityConfig);
			serverHost = url;
		} else {
			com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(url);
			if (m_domain != null)
				route.setheaders("X-SUP-Domain", m_domain);
			if (m_AppconnID != null && !EMPTY.equals(m_AppconnID))
				route.setheaders("X-SUP-APPCID", m_AppconnID);
			if (m_SecurityConfig != null)
				route.setheaders("X-SUP-SC", m_SecurityConfig);
			serverHost = url;
		}
	}

	
	/**
	 * For internal use only. 
	 * @param isHttpRequest
	 * @param host it might be the host url OR the server ip
	 * @param port
	 * @param relayserverURLTemplate
	 * @param farmID
	 * 
	 * it constructs a URL from the given attributes and initializes a route with this by using the internal request manager
	 */
	public void setConnectionProfile(boolean isHttpRequest, String host, String port, String relayserverURLTemplate, String farmID)
	{
		String url = "";

		if (isHttpRequest)
			url = "http://" + host;
		else
			url = "https://" + host;
		// A port that is null, empty or "0" is left out of the URL.
		if (port != null && !EMPTY.equals(port) && !"0".equals(port))
			url = url + ":" + port;

		if (relayserverURLTemplate != null && !"".equals(relayserverURLTemplate))
			url = url + "/" + relayserverURLTemplate;	

		// A farmID that is null, empty or "0" adds no path segment.
		if (farmID != null && !"".equals(farmID) && !farmID.equalsIgnoreCase("0"))
			url = url + "/" + farmID;

		// Stored before the route is touched, unlike in the URL overload.
		serverHost =url;
		if ( defaultRequestManager != null ) {
			SUPRoute route = RouteManager.getRoute(url);
			if (m_domain != null)
				route.setheaders("X-SUP-Domain", m_domain);
			// Here an empty connection ID is still set as a header; only null skips it.
			if (m_AppconnID != null)
				route.setheaders("X-SUP-APPCID", m_AppconnID);
			if (m_SecurityConfig != null)
				route.setheaders("X-SUP-SC", m_SecurityConfig);

		} else {
			com.sap.mobile.lib.sdmconnectivity.SUPRoute route = com.sap.mobile.lib.sdmconnectivity.RouteManager.getRoute(url);
			if (m_domain != null)
				route.setheaders("X-SUP-Domain", m_domain);
			if (m_AppconnID != null)
				route.setheaders("X-SUP-APPCID", m_AppconnID);
			if (m_SecurityConfig != null)
				route.setheaders("X-SUP-SC", m_SecurityConfig);
		}
	}

	/**
	 * Works only on the older tracing path: with Supportability on, it logs and throws
	 * IllegalStateException.
	 */
	public void uploadTrace() throws SMPException {
		if( CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
			final String msg = "The 'old' trace library is inactive!";
			smpLogger.logError(msg);
			throw new IllegalStateException(msg);
		}
		if ( defaultRequestManager != null ) {
			// Set before sending, so the callbacks treat this request as a trace upload.
			isBTXUpload = true;
			BaseRequest request = new BaseRequest();
			String boundary = "----MyCustomBTXBoundary";
			String Url = this.getServerHost()+"/btx"+"/"+this.getApplicationID()+"/";
			request.setRequestUrl(Url);
			byte[] theByteArray;
			try {
				// Any failure while building the body becomes SMPException 70012 before anything
				// is sent.
				theByteArray = getMultipartBTXBody(boundary);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SMPException(70012, "Error uploading E2E trace");
			}
			request.setData(theByteArray);
			// 2 = POST
			request.setRequestMethod(2);
			Map<String, String> headers = new HashMap<String, String>();
			// This boundary must match the one getMultipartBTXBody writes into the body.
			headers.put("Content-Type", "multipart/form-data; boundary="+ boundary);
			request.setHeaders(headers);
			// Blocks until onSuccess or onError notifies lockObject.
			performRequest(request);
			//if there is an exception thrown then return that
			if(getSmpException() != null) {
				// The stored error is cleared before the rethrow so a later upload does not see
				// it; only its code and message are copied into the new exception.
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
		} else {
			// SDM branch: the same steps with SDMBaseRequest, sent through reqMan.
			isBTXUpload = true;
			SDMBaseRequest request = new SDMBaseRequest();
			String boundary = "----MyCustomBTXBoundary";
			String Url = this.getServerHost()+"/btx"+"/"+this.getApplicationID()+"/";
			request.setRequestUrl(Url);
			byte[] theByteArray;
			try {
				theByteArray = getMultipartBTXBody(boundary);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SMPException(70012, "Error uploading E2E trace");
			}
			request.setData(theByteArray);
			// 2 = POST
			request.setRequestMethod(2);
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "multipart/form-data; boundary="+ boundary);
			request.setHeaders(headers);
			performRequest(request);
			//if there is an exception thrown then return that
			if(getSmpException() != null) {
				tempException = getSmpException();
				setSmpException(null);
				throw new SMPException(tempException.getErrorCode(), tempException.getMessage());
			}
		}
	}
	/**
	 * For internal use only
	 * @param boundary 
	 */
	private static byte[] getMultipartBTXBody(String boundary) {
		// Builds one form-data part named file with filename btx.xml, uses CRLF line ends and ends
		// with the closing delimiter plus trailing dashes. The trace XML bytes are decoded as
		// UTF-8 and the whole body is encoded back to UTF-8.
		StringBuffer body = new StringBuffer();
		body.append("--");
		body.append(boundary);
		body.append("\r\n");
		body.append("Content-Disposition: form-data; " + "name=\"file\"; "
				+ "filename=\"btx.xml\"");
		body.append("\r\n");
		body.append("Content-Type: text/plain");
		body.append("\r\n");
		body.append("\r\n");
		body.append(new String(BusTransXmlWriter.getInstance().getTransactionXML(),
				Charset.forName("UTF-8")));
		body.append("\r\n");
		body.append("--");
		body.append(boundary);
		body.append("--");
		body.append("\r\n");
		return String.valueOf(body).getBytes(Charset.forName("UTF-8"));
	}
	
	
	
	
	/**
	 * Also requires Supportability to be off. Passes the connection ID as device ID and the
	 * application ID to the trace controller, then sets the step counter to 1 on Logger when
	 * defaultLogger exists and on SDMLogger otherwise. Exceptions are printed and swallowed.
	 */
	public void startTrace()
	{
		if( CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
			final String msg = "Tracing can be done just with the " +
					"'new'Supportability library!";
			smpLogger.logError(msg);
			throw new IllegalStateException(msg);
		}
		try {
			TraceController.getInstance().setDeviceId(m_AppconnID);
			TraceController.getInstance().
			startTransactionResult(m_applicationID);
			if ( defaultLogger != null )
				Logger.e2eStep = 1;
			else
				SDMLogger.e2eStep = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counterpart of startTrace: resets the step counter to 0, and any failure in the trace
	 * controller surfaces as SMPException 70011.
	 */
	public  void stopTrace() throws SMPException {
		if( CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
			final String msg = "'startTrace' didn't start any tracing, " +
					"the old tracing library isn't active!";
			smpLogger.logError(msg);
			throw new IllegalStateException(msg);
		}
		try{
			TraceController.getInstance().stopTransactionResult();
			if ( defaultLogger != null )
				Logger.e2eStep = 0;
			else
				SDMLogger.e2eStep =  0;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMPException(70011, "E2E tracing not started yet.");
		}
	}


	/**
	 * Only the four PropertyID trace levels pass through; any other value, for example 5, becomes
	 * TrcLvl_MEDIUM.
	 */
	public void setTraceLevel(int level) {
		if((level == PropertyID.TrcLvl_HIGH || 
				level == PropertyID.TrcLvl_NONE || 
				level == PropertyID.TrcLvl_MEDIUM || 
				level == PropertyID.TrcLvl_LOW	)) {
			TraceController.getInstance().setTraceFlag(level);
		}else{
			TraceController.getInstance().setTraceFlag(PropertyID.TrcLvl_MEDIUM); // default level
		}
	}

	/**
	 * For internal use only.
	 * @param request
	 */
	private void performRequest(ISDMRequest request) 
	{
		// Registering this object as listener sends completion to onSuccess or onError, which
		// notify lockObject.
		request.setListener(this);
		try {
			// Goes through reqMan via getRequestManager; a preference failure is printed and the
			// request is still sent.
			this.getRequestManager().getPreferences().setStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME","com.sap.mobile.lib.sdmconnectivity.SocketConnectionHandler");
		} catch (SDMPreferencesException e1) {			
			e1.printStackTrace();
		}
		// makeRequest and wait share one synchronized block; wait releases the monitor so a
		// callback can enter its own block and notify. An interrupt ends the wait silently and
		// leaves smpException unchanged.
		synchronized (lockObject)
		{
			try {
				this.getRequestManager().makeRequest(request);
				lockObject.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * For internal use only.
	 * @param request
	 */
	private void performRequest(IRequest request)
	{
		request.setListener(this);
		try {
			// 1 = GET
			if (request.getRequestMethod() != 1) {
			 // Every request except GET is flagged as a core service request.
			 request.setCoreServiceRequest(true);
			}
			defaultRequestManager.getPreferences().setStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME","com.sap.mobile.lib.request.SocketConnectionHandler");
		} catch (PreferencesException e1) {
			e1.printStackTrace();
		}
		synchronized (lockObject) {
			try {
				// Same blocking pattern as the SDM overload, but on defaultRequestManager.
				defaultRequestManager.makeRequest(request);
				lockObject.wait();
			} catch (InterruptedException e) {
			}
		}
	}


	/**********************************************************************************************/
	/* Getter and Setter methods*/
	/**********************************************************************************************/

	protected SDMLogger getLogger() {
		return logger;
	}

	protected ILogger getDefaultLogger() {
		return defaultLogger;
	}

	protected void setLogger(SDMLogger logger) {
		this.logger = logger;
	}

	protected void setDefaultLogger(Logger logger) {
		this.defaultLogger = logger;
	}

	public String getApplicationID() {
		return m_applicationID;
	}

	protected void setApplicationID(String applicationID) {
		this.m_applicationID = applicationID;
	}

	public String getServerHost() {
		return serverHost;
	}

	protected void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	protected String getAppConnID() {
		return m_AppconnID;
	}

	protected void setAppConnID(String AppconnID) {
		this.m_AppconnID = AppconnID;
	}

	/**
	 * Null when the object was built with a RequestManager.
	 */
	public SDMRequestManager getRequestManager() {
		return reqMan;
	}

	protected void setReqMan(SDMRequestManager requestManager) {
		this.reqMan = requestManager;
	}

	public String getDomain() {
		return m_domain;
	}

	public String getSecurityConfig() {
		return m_SecurityConfig;
	}

	protected void setSecurityConfig(String m_SecurityConfig) {
		this.m_SecurityConfig = m_SecurityConfig;
	}

	protected void setDomain(String m_domain) {
		this.m_domain = m_domain;
	}	

	/**
	 * For internal use only
	 */
	@Override
	public void onSuccess(ISDMRequest aRequest, ISDMResponse aResponse) 
	{
		// Logs only for trace uploads and then clears the flag; any stored error is cleared before
		// the waiting caller is woken.
		if(isBTXUpload) {
			String msg = "BTX upload successful";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				getLogger().i("SMP", msg);
			} else {
				smpLogger.logInfo(msg);
			}
			isBTXUpload = false;
		}
		setSmpException(null);
		synchronized (lockObject)
		{
			// Wakes the thread blocked in performRequest.
			lockObject.notify();
		}
	}

	/**
	 * For internal use only
	 */
	@Override
	public void onError(ISDMRequest aRequest, ISDMResponse aResponse, ISDMRequestStateElement aRequestStateElement) 
	{	
		try
		{
			// The body is only read when there is one. A null response stores an upload error
			// for a BTX upload and then wakes the caller.
			if (aResponse != null && aResponse.getEntity() != null) {
				// The error body is read whenever an entity exists, but an SMPException is stored
				// only for trace uploads, built from the HTTP status code, the reason phrase and
				// the body.
				String errorContent = EntityUtils.toString(aResponse.getEntity());

				if(isBTXUpload)
					setSmpException(new SMPException(aResponse.getStatusLine().getStatusCode(), aResponse.getStatusLine().getReasonPhrase() + ": " + errorContent));
			} else if (isBTXUpload) {
				setSmpException(new SMPException(70012, "Error uploading E2E trace"));
			}
		}catch(Exception e) {
			// A failure while reading the body stores an exception even outside trace uploads; the
			// notify below still runs because it sits outside the try.
			setSmpException(new SMPException(e.getMessage()));
		}
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	protected SMPException getSmpException() {
		return smpException;
	}

	protected void setSmpException(SMPException smpException) {
		this.smpException = smpException;
	}

	/**
	 * For internal use only
	 */
	@Override
	public void onSuccess(IRequest aRequest, IResponse aResponse) {
		// Same as the SDM onSuccess, but logs through defaultLogger.
		if(isBTXUpload) {
			String msg = "BTX upload successful";
			if (!CoreServicesSupportabilitySettings.getInstance().isUsingSupportability()) {
				defaultLogger.i("SMP", msg);
			} else {
				smpLogger.logInfo(msg);
			}
			isBTXUpload = false;
		}
		setSmpException(null);
		synchronized (lockObject)
		{
			lockObject.notify();
		}
	}

	/**
	 * For internal use only
	 */
	@Override
	public void onError(IRequest aRequest, IResponse aResponse, IRequestStateElement aRequestStateElement) {
		try
		{
			// Same handling as the SDM onError.
			if (aResponse != null && aResponse.getEntity() != null) {
				String errorContent = EntityUtils.toString(aResponse.getEntity());

				if(isBTXUpload)
					setSmpException(new SMPException(aResponse.getStatusLine().getStatusCode(), aResponse.getStatusLine().getReasonPhrase() + ": " + errorContent));
			} else if (isBTXUpload) {
				setSmpException(new SMPException(70012, "Error uploading E2E trace"));
			}
		}catch(Exception e) {
			setSmpException(new SMPException(e.getMessage()));
		}
		synchronized (lockObject) {
			lockObject.notify();
		}
	}

	public RequestManager getDefaultRequestManager() {
		return defaultRequestManager;
	}

	/**
	 * Replacing this changes which stack every branching method uses; setting null switches them
	 * to the SDM branches.
	 */
	public void setDefaultRequestManager(RequestManager defaultRequestManager) {
		this.defaultRequestManager = defaultRequestManager;
	}

	public ClientLogger getSMPLogger() {
		return smpLogger;
	}

}
