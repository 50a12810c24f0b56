/*
 * Runs a worker thread that drains a request manager's queue and sends each request over HTTP
 * through a reusable connection factory, reporting results to the request's listener. run polls
 * the queue every 200 ms and hands work to the inherited processRequestsFromQueue, while
 * makeHttpRequest is the entry that sends mRequest. makeHttpRequest calls performRequest, follows
 * at most one 307 redirect, then handles 401 and 407 challenges. performRequest sets headers,
 * sends, and wraps the response in a ResponseImpl whose entity reads the fields is1, reasonPhrase
 * and content_length lazily. It splits 202 batch bodies into per-request responses and maps the
 * status to a request state element. Fields such as sendAuthenticaFailed, m_realm and m_schemaName
 * carry what one response taught to the authentication step that follows, and terminate ends the
 * loop and closes the factory.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smp.client.supportability.E2ETrace;
import com.sap.smp.client.supportability.E2ETraceRequest;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.supportability.TraceInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * A thread subclass whose queue loop, request sending and response wrapping share per-instance
 * mutable fields, so one instance handles one request at a time; makeHttpRequest and
 * performRequest are synchronized on it.
 */
@Deprecated
@SuppressWarnings("deprecation")
/* package */final class SocketConnectionHandler extends AbstractConnectionHandler
{
	public static final int HOST = 1;
	public static final int PATH = 2;
	private static final String SPC = " ";
	public static final int SSL = 3;

	/**
	 * Counts constructions across all instances; each new handler takes the incremented value for
	 * its thread name and start-up log line.
	 */
	protected static int instanceNr = 0;
	/**
	 * Set by run and cleared by terminate; performRequest checks it three times and sends nothing,
	 * or discards the outcome, once it is false.
	 */
	protected boolean isStarted = false;

	protected ConnectionFactory mConnectionFactory;
	/**
	 * Index of the next sub-request to pair with a batch response part; reset to 0 for each 202
	 * response before parsing starts.
	 */
	int counter;
	/**
	 * Flattened, in-order list of a batch's sub-requests, with changeset members inlined, so that
	 * part n of the response belongs to element n.
	 */
	ArrayList<IRequest> requestList;
	/**
	 * Only ever set to true, when a WWW-Authenticate header other than Captcha is seen;
	 * makeHttpRequest uses it to choose between asking the authentication listener and terminating
	 * the request manager.
	 */
	boolean sendAuthenticaFailed = false;
	/**
	 * Scheme word taken from the WWW-Authenticate header, such as Basic; m_realm holds the last
	 * quoted value of that header.
	 */
	String m_schemaName = "";
	String m_realm;

	/**
	 * Per-response values that the wrapper entity built in performRequest reads only when called,
	 * so a later performRequest call overwrites what an earlier entity will return.
	 */
	String content_length = null;
	String reasonPhrase = null;
	InputStream is1 = null;
	/**
	 * Cancellation flag: cleared at the start of makeHttpRequest, set by finishCurrentRequest(),
	 * and checked by performRequest after the response arrives.
	 */
	private boolean finishCurrentRequest = false;

	/**
	 * When true, idle polls in run count toward the 900-poll limit; when false, the thread waits
	 * for requests without end.
	 */
	private boolean mLetThreadTimeOut;

	private Timer mTimer;

	/**
	 * The constructor only prepares state; the thread starts waiting for requests once run is
	 * invoked, and isModifyingRequestQueue picks which queue hasRequests inspects.
	 */
	public SocketConnectionHandler(IRequestManager requestManager, ILogger aLogger, IPreferences aPreferences, Boolean isModifyingRequestQueue)
	{
		super(requestManager, aLogger, aPreferences);

		// Incremented before naming, so the first handler is named with #1.
		instanceNr++;
		mConnectionFactory = new ConnectionFactory(aLogger, requestManager, aPreferences);

		setName("SocketConnectionHandler #" + instanceNr);

		StringBuilder details = new StringBuilder();
		details.append("Starting SocketConnectionHandler instance #");
		details.append(instanceNr);
		details.append(" with RequestManager:");
		details.append(requestManager.toString());
		details.append(" Logger:");
		details.append(aLogger.getClass().getName());
		details.append(" Preferences:");
		details.append(aPreferences == null ? "null!" : aPreferences.toString());
		// Every log call in this class follows the same split: the supportability client logger
		// when it is enabled, otherwise mLogger, here only at level 3 or below.
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		{
			if (mLogger.getLogLevel() <= 3)
			{
				mLogger.d("Connectivity", details.toString());
			}
		}
		else
		{
			clientLogger.logDebug(details.toString());
		}
		// Passed to every hasRequests call in run, so it fixes which queue this handler drains.
		this.isModifyingRequestQueue = isModifyingRequestQueue;
	}

	/**
	 * Alternates between an idle wait and a drain phase until stopped or timed out.
	 */
	@Override
	public void run()
	{
		isStarted = true;
		// Each idle poll sleeps 200 ms, so 900 polls make the 180-second limit.
		int timeoutCount = 0; //Corresponds to 180 Seconds
		while(true)
		{
			// The wait ends when requests arrive, a stop is requested, or the poll count reaches
			// 900.
			while (!mRequestManager.hasRequests(isModifyingRequestQueue) && !mStop
			// Stop thread when timed out and no request ready
					&& timeoutCount < 900)
			{
				try
				{
					sleep(200);
					// Polls count only while time-out is enabled, so switching it on later starts
					// counting from the current value.
					if (mLetThreadTimeOut)
						timeoutCount++;
				}
				catch (InterruptedException ex)
				{
					// An interrupt is logged and otherwise ignored; the wait simply continues.
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					{
						mLogger.e("Connectivity", "Socket connection thread InterruptedException", ex);
					}
					else
					{
						clientLogger.logError("Socket connection thread InterruptedException", ex);
					}

				}
			}

			// Stop this thread if mStop was set
			if (mStop
					|| (mLetThreadTimeOut && timeoutCount >= 900 && !mRequestManager.hasRequests(isModifyingRequestQueue)))
			{
				// Exit on stop, or after 180 s idle with time-out enabled; hasRequests is checked
				// again so a request arriving during the last sleep still gets served.
				return;
			}

			// Reset so each idle period gets the full 180 seconds.
			timeoutCount = 0;

			// mStop is checked before each batch, so terminate takes effect between requests
			// rather than in the middle of one.
			while (mRequestManager.hasRequests(isModifyingRequestQueue))
			{
				// Stop this thread if mStop was set in between
				if (mStop)
				{
					return;
				}

				processRequestsFromQueue();
			}
		}
	}



	/**
	 * Sends mRequest and settles its outcome; returns 64000 on completion, 64001 on rejected input
	 * or failures, 2561 for any 401, and -999 when an offline network error terminates the
	 * handler.
	 */
	@Override
	public synchronized int makeHttpRequest()
	{
	
		if (mRequest == null)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity", "Request is null!");
			}
			else
			{
				clientLogger.logError("Request is null!");
			}
			return 64001;
		}

		// Non-core requests must have a listener: online, their own; offline non-GET (method 1 is
		// GET in the switch below), the manager's; offline GET, their own. Core service requests
		// skip this check.
		if ((mRequest.getListener() == null && !RequestManager.isOffline() && !mRequest.isCoreServiceRequest())
			|| (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequestManager.getListener() == null && mRequest.getRequestMethod() != 1)
			|| (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getListener() == null && mRequest.getRequestMethod() == 1))
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity", "Request has no listener set!");
			}
			else
			{
				clientLogger.logError("Request has no listener set!");
			}

			return 64001;
		}


		// Offline non-GET non-core requests report to the manager's listener, replacing the
		// request's own, which the check above allowed to be null.
		if(mRequest.getRequestMethod() != 1 && RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequestManager.getListener()!=null)
	{
		mRequest.setListener(mRequestManager.getListener());
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		{
			mLogger.e("Connectivity", "Listener set for the request.");
		}
		else
		{
			clientLogger.logError("Listener set for the request.");
		}
	}




		
		long perfStart = 0;
		// Timing is measured only at log level 1.
		if (mLogger.getLogLevel() == 1)
		{
			perfStart = System.currentTimeMillis();
		}

		// Cleared so that a cancellation of an earlier request does not affect this one.
		finishCurrentRequest = false;

		int status = 0;
		/*
		 * When we get a 307 Redirect Error, this variable will contain the new URL or
		 * we cycle again because of the new SDMRequestStateElement.
		 */
		IRequestStateElement sDMRequestStateElement = null;

		String requestUrl = mRequest.getRequestUrl();

		if (requestUrl == null)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity", "Request url is null!");
			}
			else
			{
				clientLogger.logError("Request url is null!");
			}
			return 64001;
		}

		// Add active backend language to URL
		requestUrl = addBackendLanguageToUrl(requestUrl);
		// Correct the format
		requestUrl = processUrl(requestUrl);

		if(mLogger.getLogLevel() <= 3)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.d("Connectivity", "Request URL:" + requestUrl);
			}
			else
			{
				clientLogger.logDebug("Request URL:" + requestUrl);
			}
		}

		// The loop bound, together with the containsCode break, means performRequest's first call
		// is made exactly once per makeHttpRequest.
		int i = 0;
		// i < 1 limits the loop to one pass; a 307 is followed once to its Location within it.
		while (!finishCurrentRequest && i < 1)
		{
			// Normalize an upper-case "HTTPS" scheme prefix
			if (requestUrl.startsWith("HTTPS"))
			{
				requestUrl = "https" + requestUrl.substring(5, requestUrl.length());
			}
			// For 2xx statuses performRequest has already called sendOnSuccess; this method
			// reports errors, 304 and the authentication cases.
			sDMRequestStateElement = performRequest(requestUrl);
			status = sDMRequestStateElement.getHttpStatusCode();

			if (mLogger.getLogLevel() <= 3)
			{
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.d("Connectivity", "Request status:" + status);
				}
				else
				{
					clientLogger.logDebug("Request status:" + status);
				}
			}

			// A 307 is followed once: the Location header, if present, replaces the URL, otherwise
			// the same URL is sent again.
			if (status == 307)
			{
				try
				{
					Header location = sDMRequestStateElement.getHttpResponse().getFirstHeader("Location");
					if (location != null)
					{
						requestUrl = location.getValue();
					}
					if (requestUrl.startsWith("/"))
					{
						String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
						String protocol = "http://";
						// A base URL shorter than five characters throws here, and the catch below
						// reports it as a state 3 error.
						if (baseUrl.substring(0, 5).equalsIgnoreCase("https"))
						{
							protocol = "https://";
						}
						baseUrl = getHost(baseUrl);

						requestUrl = protocol + baseUrl + requestUrl;
					}

					// Correct the format
					requestUrl = processUrl(requestUrl);

					// The redirected response is handled in this pass
					sDMRequestStateElement = performRequest(requestUrl);
					status = sDMRequestStateElement.getHttpStatusCode();
				}
				catch (Exception ioe)
				{
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					{
						mLogger.e("Connectivity", "Error", ioe);
					}
					else
					{
						clientLogger.logError("Error", ioe);
					}

					// State code 3 with the exception; online it is reported and 64001 returned,
					// offline the handler is also terminated and -999 returned.
					IRequestStateElement rse = new RequestStateElement(3, ioe);
					if (!RequestManager.isOffline())
					{
						mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), rse);
						return 64001;
					}
					else
					{
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.d("Connectivity", " No network connectivity. Terminiating the request execution temporarily.");
						}
						else
						{
							clientLogger.logDebug(" No network connectivity. Terminiating the request execution temporarily.");
						}
						mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), rse);
						terminate();
						return -999;
					}
				}
			}
			// Network error while offline: terminate the current request execution
			if (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && sDMRequestStateElement.getErrorCode() == 3 
					&& mRequest.getRequestMethod() != 1)
			{
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.d("Connectivity", " Network error. Terminiating the request execution temporarily.");
				}
				else
				{
					clientLogger.logDebug(" Network error. Terminiating the request execution temporarily.");
				}
				// terminate sets mStop, so run returns at its next check and this handler takes no
				// more requests; the listener is not notified on this path.
				terminate();
				return -999;
			}
			else if (sDMRequestStateElement.getErrorCode() != -1 && sDMRequestStateElement.getErrorCode() != 4)
			{
				// Error code -1 marks 2xx and 304 results and 4 marks a 401, which the branch
				// below handles; every other error code is reported here.
				mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), sDMRequestStateElement);
			}
			else if (sDMRequestStateElement.getErrorCode() == -1 && sDMRequestStateElement.getHttpStatusCode() == 304)
			{
				// A "not modified" response is reported as a success
				mRequest.getListener().onSuccess(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse());
			}

			// codeArray comes from the superclass; a match ends the loop early.
			if (containsCode(status, codeArray))
			{
				break;
			}

			i++;
		}
		// 401: with a challenge parsed from WWW-Authenticate, the authentication listener may
		// return credentials, which are applied to mRequest before the request is sent again by
		// recursion.
		if (status == 401)
		{
			//status is unauthorized so call authentication failed
			if (sendAuthenticaFailed)
			{
				// Realm and scheme come from the last performRequest header parse, not from this
				// particular response.
				HttpChannelListeners.Authenticationschema authSchema = new HttpChannelListeners.Authenticationschema();
				authSchema.realm = m_realm;
				authSchema.schemaName = m_schemaName;

				// Stored on the route of requestUrl, which after a redirect is the Location URL.
				SUPRoute route = RouteManager.getRoute(requestUrl);
				route.setheaders("realm", m_realm);
				route.setheaders("schema", m_schemaName);
				if(RequestManager.authenticationListener !=null){
					// The recursive call's result is discarded, so this call returns 2561 even
					// when the retry succeeds.
					HttpChannelListeners.ICredential credentials = RequestManager.authenticationListener.OnAuthenticationFailed(authSchema, sDMRequestStateElement.getHttpResponse());
					if (credentials != null)
					{
						authSchema.processChallenge(credentials, mRequest);
						makeHttpRequest();
					}
				}
				
				else{
					// Without an authentication listener the request manager is terminated before
					// the error is reported.
					mRequestManager.terminate();
					mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), sDMRequestStateElement);
				}

			}
			else
			{
				mRequestManager.terminate();
				mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), sDMRequestStateElement);
			}

			return 2561;
		}
		else if (status == 407)
		{
			// 407 follows the 401 path, except that credentials are applied without resending, and
			// it returns 64001.
			if (sendAuthenticaFailed)
			{
				HttpChannelListeners.Authenticationschema authSchema = new HttpChannelListeners.Authenticationschema();
				authSchema.realm = m_realm;
				authSchema.schemaName = m_schemaName;

				SUPRoute route = RouteManager.getRoute(requestUrl);
				route.setheaders("realm", m_realm);
				route.setheaders("schema", m_schemaName);

				// As in the 401 path, authenticationListener is checked for null here.
				if (RequestManager.authenticationListener != null)
				{
					HttpChannelListeners.ICredential credentials = RequestManager.authenticationListener.OnAuthenticationFailed(authSchema, sDMRequestStateElement.getHttpResponse());
					if (credentials != null)
					{
						authSchema.processChallenge(credentials, mRequest);
					}
				}
			}
			else
			{
				mRequestManager.terminate();
				mRequest.getListener().onError(mRequest, (IResponse) sDMRequestStateElement.getHttpResponse(), sDMRequestStateElement);
			}

			return 64001;
		}

		if (mLogger.getLogLevel() == 1)
		{
			long perfValue = System.currentTimeMillis() - perfStart;
			mLogger.p("Connectivity", "SocketConnectionHandler.makeHttpRequest() was done in " + perfValue + "ms");
		}

		return 64000;
	}


	/**
	 * Linear scan returning true on the first match; an empty array yields false.
	 */
	private boolean containsCode(int code, int[] codeArray)
	{
		boolean result = false;
		for (int i = 0; i < codeArray.length; i++)
		{

			if (code == codeArray[i])
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Performs a single request to the given path and returns its state.
	 * @param path absolute URL or a path relative to the base URL
	 * @return the state of the request
	 */
	private synchronized IRequestStateElement performRequest(String path)
	{
		E2ETraceRequest traceRequest = null;
		TraceInfo traceInfo = null;
		// In new-trace mode a trace request is opened per call; traceRequest stays null when no
		// E2E trace is available, and every trace step below checks it.
		boolean isNewTrace = RequestSupportabilitySettings.getInstance().isUsingSupportability();
		if (isNewTrace)
		{
			E2ETrace e2eTrace = Supportability.getInstance().getE2ETrace();
			if (e2eTrace != null)
			{
				traceRequest = e2eTrace.startRequest();
				if (traceRequest != null)
				{
					traceInfo = traceRequest.getTraceInfo();

				}
			}
		}
		ResponseImpl sdmResponse = null;

		IRequestStateElement rse;


		// Before run has started, nothing is sent and a default state element is returned.
		if (!isStarted)
		{
			rse = new RequestStateElement();
		}
		else
		{
			long perfStart = 0;
			if (mLogger.getLogLevel() == 1)
			{
				perfStart = System.currentTimeMillis();
			}

			// The factory is reused across calls, so headers from the previous request are cleared
			// first.
			mConnectionFactory.clearHeaders();
			// Relative paths are resolved against the base URL
			if (path.startsWith("/"))
			{
				// A relative path is prefixed with the base URL's scheme and host; with no base
				// URL the call returns state code 5 without sending.
				String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
				if (mLogger.getLogLevel() <= 3)
				{
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					{
						mLogger.d("Connectivity", "BaseURL:" + baseUrl);
					}
					else
					{
						clientLogger.logDebug("BaseURL:" + baseUrl, traceInfo);
					}
				}
				if (baseUrl == null)
				{
					return rse = new RequestStateElement(5);
				}
				String protocol = "http://";
				if (baseUrl.regionMatches(true, 0, "https", 0, 5))
				{
					protocol = "https://";
				}
				baseUrl = getHost(baseUrl);

				path = protocol + baseUrl + path;
			}

			try
			{
				// A request method the factory rejects ends the call with state code 1 and the
				// exception.
				mConnectionFactory.setRequestMethod(mRequest.getRequestMethod());
			}
			catch (Exception e)
			{
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.e("Connectivity", "Error in setting request method!", e);
				}
				else
				{
					clientLogger.logError("Error in setting request method!", e, traceInfo);
				}

				return rse = new RequestStateElement(1, e);
			}

			// Add the X-Requested-With header
			mConnectionFactory.setConnectionHeader("X-Requested-With", "XMLHttpRequest");

			String appId;
			try
			{
				// A wrong preference type, null or empty string all fall back to the default
				// application id.
				appId = mPreferences.getStringPreference("SAP_APPLICATIONID_HEADER_VALUE");
			}
			catch (PreferencesException e)
			{
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.w("Connectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e);
				}
				else
				{
					clientLogger.logWarning("SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e, traceInfo);
				}

				appId = "APP.1.0.0.0";
			}
			if (appId == null || appId.equals(""))
			{
				appId = "APP.1.0.0.0";
			}

			mConnectionFactory.setConnectionHeader("X-SAP-applicationId", appId);

			// Device id header
			mConnectionFactory.setConnectionHeader("X-SAP-deviceId", getIMEI());


			// Request headers are set after the fixed ones, one setConnectionHeader call per map
			// entry.
			Map<String, String> headers = mRequest.getHeaders();
			if (headers != null)
			{
				for (String key : headers.keySet())
				{
					mConnectionFactory.setConnectionHeader(key, headers.get(key));
				}
			}

			try
			{
				// Checked again so a handler terminated while headers were being built sends
				// nothing.
				if (!isStarted)
				{

					rse = new RequestStateElement();
				}
				else
				{
					long startRequestTime = System.currentTimeMillis();
					// The trace headers are added before the header snapshot below, so the trace
					// record includes them.
					if (isNewTrace && traceRequest != null)
					{
						mConnectionFactory.setConnectionHeader("SAP-PASSPORT", traceRequest.getPassportHttpHeader());
						mConnectionFactory.setConnectionHeader("X-CorrelationID", traceRequest.getCorrelationIDHttpHeader());
						StringBuilder reqLine = new StringBuilder();
						String reqMethod = null;
						// Method codes 1 to 5 map to GET, POST, PUT, DELETE and PATCH; any other
						// code leaves the trace without a request line.
						switch (mRequest.getRequestMethod())
						{
						case 1:
							reqMethod = "GET";
							break;
						case 2:
							reqMethod = "POST";
							break;
						case 3:
							reqMethod = "PUT";
							break;
						case 4:
							reqMethod = "DELETE";
							break;
						case 5:
							reqMethod = "PATCH";
							break;
						default:
							break;
						}
						if (reqMethod != null)
						{
							reqLine.append(reqMethod).append(" ");
							reqLine.append(mRequest.getRequestUrl().toString()).append(" ");
							reqLine.append("HTTP/1.1");
							traceRequest.setRequestLine(reqLine.toString());
						}
						traceRequest.setRequestHeaders(mConnectionFactory.getConnectionHeaders());
						if (mRequest.getData() != null)
						{
							traceRequest.setByteCountSent(mRequest.getData().length);
						}
						traceRequest.markSending();
					}
					HttpResponse response;

					try
					{

						if (isNewTrace && traceRequest != null)
						{
							// markSent is recorded before makeRequest runs, so the trace's sent
							// time precedes the network call.
							traceRequest.markSent();
						}
						response = mConnectionFactory.makeRequest(path, mRequest.getData());

						// After a successful offline send of a non-core request, the route manager
						// is persisted on a background thread.
						if (!mRequest.isCoreServiceRequest() && RequestManager.isOffline())
						{
							saveRoutes();
						}


					}
					catch (ConnectTimeoutException ce)
					{
						// Offline non-core non-GET requests turn a connect failure into state code
						// 3 without notifying the listener; others rethrow to the outer catch,
						// which also builds state 3 but with a wrapped message.
						if (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getRequestMethod() != 1)
						{
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							{
								mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
							}
							else
							{
								clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
							}

							return rse = new RequestStateElement(3, ce);
						}
						else
						{
							throw ce;
						}

					}
					catch (UnknownHostException ce)
					{
						// Same handling as the timeout above; the log text is shared with it.
						if (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getRequestMethod() != 1)
						{
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							{
								mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
							}
							else
							{
								clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
							}

							return rse = new RequestStateElement(3, ce);
						}
						else
						{
							throw ce;
						}

					}
					catch (ConnectException ce)
					{
						if (RequestManager.isOffline() && !mRequest.isCoreServiceRequest() && mRequest.getRequestMethod() != 1)
						{
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							{
								mLogger.d("Connectivity", " ignoring ConnectTimeoutException for this request");
							}
							else
							{
								clientLogger.logDebug(" ignoring ConnectTimeoutException for this request", traceInfo);
							}

							return rse = new RequestStateElement(3, ce);
						}
						else
						{
							throw ce;
						}
					}

					long stopRequestTime = System.currentTimeMillis();
					String responseReasonPhrase = null;
					int statusCode = 0;
					// A missing response or status line leaves statusCode 0, which later maps to
					// state code 1.
					if (response != null && response.getStatusLine() != null)
					{
						responseReasonPhrase = response.getStatusLine().getReasonPhrase();
						statusCode = response.getStatusLine().getStatusCode();
					}

					sdmResponse = new ResponseImpl(new BasicStatusLine(new ProtocolVersion("", 0, 1), statusCode, responseReasonPhrase));
					String contentEnc = "default";
					String contentType = "";
					Header[] header = new Header[0];

					if (response != null)
					{
						header = response.getAllHeaders();
					}
					// Headers are walked last to first, so for repeated names the first occurrence
					// in the response is the one left in the fields.
					for (int i = header.length - 1; i >= 0; i--)
					{
						String key = header[i].getName();
						String value = header[i].getValue();


						if (key.equalsIgnoreCase("content-type"))
						{
							contentType = value;
						}

						if (key.equalsIgnoreCase("content-encoding"))
							contentEnc = value;
						else if (key.equalsIgnoreCase("WWW-Authenticate") && !value.equalsIgnoreCase("Captcha"))
						{
							sendAuthenticaFailed = true;
							// For a value like Basic realm="r1", the scheme is "Basic"; the regex
							// loop keeps the last quoted value, so the realm is "r1".
							String[] separated = value.split(" ", 2);
							m_schemaName = separated[0];


							Pattern p = Pattern.compile("\"([^\"]*)\"");
							Matcher m = p.matcher(value);

							while (m.find())
							{
								m_realm = m.group(1);
							}
						}
					}
					if (response != null)
					{
						// An entity of unknown length yields "-1", and a missing entity yields
						// "0"; the string is parsed again by the wrapper entity and the trace.
						content_length = String.valueOf(response.getEntity() != null ? response.getEntity().getContentLength() : 0);

						if (response.getEntity() != null && response.getEntity().getContentType() != null)
						{
							response.getEntity().getContentType().getValue();
						}
					}
					String content_encoding = contentEnc;
					if (isNewTrace && traceRequest != null && response != null)
					{
						traceRequest.setReturnCode(String.valueOf(response.getStatusLine().getStatusCode()));
						traceRequest.markReceiving();
						traceRequest.markReceived();
						if (response != null)
						{
							StringBuilder rHeaders = new StringBuilder();
							Header[] allHeaders = response.getAllHeaders();
							for (final Header responseHeader : allHeaders)
							{
								rHeaders.append(responseHeader.toString()).append("\n");
							}
							traceRequest.setResponseHeaders(rHeaders.toString());
						}
						traceRequest.setByteCountReceived(Long.valueOf(content_length));
						traceRequest.endRequest();
					}
					InputStream temp_is1 = null;

					// Batch responses are buffered so the body can be parsed and still be read from the entity
					String bodyTemp = "";
					// A 202 body is read fully into memory; one copy becomes is1 for the listener,
					// the other is decoded as UTF-8 for batch parsing.
					if (response != null && response.getEntity() != null && response.getStatusLine().getStatusCode() == 202)
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						InputStream inputStream = response.getEntity().getContent();

						byte[] buffer = new byte[1024];
						int len;
						while ((len = inputStream.read(buffer)) > -1)
						{
							baos.write(buffer, 0, len);
						}
						baos.flush();

						temp_is1 = new ByteArrayInputStream(baos.toByteArray());
						InputStream temp_is2 = new ByteArrayInputStream(baos.toByteArray());
						InputStreamReader inputStreamReader = new InputStreamReader(temp_is2, "UTF-8");
						bodyTemp = readData(inputStreamReader);
					}

					if (response != null)
					{
						// For other statuses is1 is the live entity stream, which can be read only
						// once.
						if (temp_is1 == null && response.getEntity() != null)
						{
							temp_is1 = response.getEntity().getContent();
						}
						// reasonPhrase is stored beside is1 because the wrapper's getContent uses
						// its length to peek at the body.
						is1 = temp_is1;
						reasonPhrase = response.getStatusLine().getReasonPhrase();
					}

					String body = bodyTemp;

					if (response != null)
					{
						sdmResponse.setHeaders(response.getAllHeaders());
					}
					// The wrapper takes its length from content_length and its content from is1,
					// both read at call time rather than when it is built.
					sdmResponse.setEntity(new HttpEntity()
					{

						public void writeTo(OutputStream arg0) throws IOException
						{

						}


						public boolean isStreaming()
						{
							return false;
						}


						public boolean isRepeatable()
						{
							return false;
						}


						public boolean isChunked()
						{
							return false;
						}

						@Override
						public Header getContentType()
						{
							return null;
						}

						@Override
						public long getContentLength()
						{
							// Parses the field on each call, so it reflects the most recent
							// response handled by this handler.
							return new Long(content_length);
						}


						public Header getContentEncoding()
						{
							return new BasicHeader("Content-Encoding", content_encoding);
						}


						@Override
						public InputStream getContent() throws IOException, IllegalStateException
						{
							// Peeks at as many bytes as the reason phrase has characters: with
							// reason "OK" and body "OK{}" it returns "{}", while with body "{a}"
							// it reads "{a" and returns a stream that replays "{a" and then the
							// rest. An empty reason phrase returns is1 unchanged.
							InputStream is2 = null;
							// A response without a body (such as 204) has no stream and no content.
							if (is1 == null)
								return null;
							// The buffer and read length come from reasonPhrase; if reasonPhrase
							// is null this throws.
							byte[] data = new byte[reasonPhrase.length()];
							int rBytes = 0;
							int n;
							while (rBytes < data.length && (n = is1.read(data, rBytes, data.length - rBytes)) > 0)
							{
								rBytes += n;
							}
							// A body shorter than the reason phrase is returned with the bytes
							// already read pushed back.
							if (rBytes == reasonPhrase.length())
							{
								if (!reasonPhrase.equals(new String(data, "UTF-8")))
								{
									is2 = new SequenceInputStream(new ByteArrayInputStream(data), is1);
								}
								else
								{
									is2 = is1;
								}
							}
							else
							{
								is2 = new SequenceInputStream(new ByteArrayInputStream(data, 0, rBytes), is1);
							}

							return is2;
						}


						@Override
						public void consumeContent() throws IOException
						{

						}

					});

					// The cast requires mRequest to be a BatchRequest whenever the server answers
					// 202.
					if (response != null && response.getStatusLine().getStatusCode() == 202)
					{
						// Checking for Batch and Changeset Boundary using ContentType header of Batch Response

						String responseBody = body;
						requestList = new ArrayList<IRequest>();
						counter = 0;

						BatchRequest bRequest = ((BatchRequest) mRequest);
						// Top-level entries are single requests or lists of changeset requests;
						// both are flattened in order so that response parts can be matched by
						// position.
						for (int i = 0; i < bRequest.batchRequestList.size(); i++)
						{
							if (bRequest.batchRequestList.get(i) instanceof IRequest)
							{
								requestList.add((IRequest) bRequest.batchRequestList.get(i));
							}
							else if (bRequest.batchRequestList.get(i) instanceof ArrayList)
							{
								@SuppressWarnings("unchecked")
								ArrayList<IRequest> changeSet = (ArrayList<IRequest>) bRequest.batchRequestList.get(i);
								for (int j = 0; j < changeSet.size(); j++)
								{
									requestList.add(changeSet.get(j));
								}
							}
						}
						// substring(26) drops the 26-character prefix, so "multipart/mixed;
						// boundary=b1" gives the delimiter "--b1"; other content types skip part
						// parsing.
						if (contentType.startsWith("multipart/mixed; boundary="))
						{
							String boundary = "--" + contentType.substring(26);

							if (boundary.length() > 1000)
								throw new IllegalStateException("Boundary too large: " + boundary);

							// Pattern.quote keeps the boundary's characters literal in the split.
							String responseParts[] = responseBody.split(Pattern.quote(boundary));

							parseResponseParts(sdmResponse, responseParts);
						}

					}

					// Business-transaction tracing requires both timing headers in the response;
					// their values replace the locally measured times, and they are removed before
					// the listener sees the response.
					if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted())
					{

						Response iResponse = new Response();
						Request iRequest = new Request();

						TraceController.getInstance().createStep(iRequest);
						Logger.e2eStep++;

						String responseContent = "";

						long requestSize = 0;
						long responseSize = 0;

						String reqMethod;
						switch (mRequest.getRequestMethod())
						{
						case 1:
							reqMethod = "GET";
							break;
						case 2:
							reqMethod = "POST";
							break;
						case 3:
							reqMethod = "PUT";
							break;
						case 4:
							reqMethod = "DELETE";
							break;
						case 5:
							reqMethod = "PATCH";
							break;
						default:
							reqMethod = "GET";
							break;
						}
						iRequest.setContent(reqMethod + " " + mRequest.getRequestUrl() + " " + "HTTP/1.1");

						iRequest.setHeaders(mRequest.getHeaders());

						if (mRequest.getData() != null)
						{
							// The sent size counts characters of the body decoded as UTF-8, not
							// bytes.
							requestSize = new String(mRequest.getData(), Charset.forName("UTF-8")).length();
						}
						iRequest.setSentBytes(requestSize);

						int statusE2e = 0;

						if (response != null)
						{
							statusE2e = response.getStatusLine().getStatusCode();
						}
						iResponse.setResponseCode(statusE2e);

						if (response != null)
						{
							startRequestTime = new Long(response.getFirstHeader("BTXW_firstByteSent").getValue());
							stopRequestTime = new Long(response.getFirstHeader("BTXW_lastByteReceived").getValue());
							response.removeHeaders("BTXW_firstByteSent");
							response.removeHeaders("BTXW_lastByteReceived");

						}

						Map<String, String> mHeaders = new HashMap<String, String>();

						if (response != null)
						{
							HeaderIterator hIt = response.headerIterator();
							while (hIt.hasNext())
							{
								Header tHead = hIt.nextHeader();
								mHeaders.put(tHead.getName(), tHead.getValue());
							}
						}
						iResponse.setHeaders(mHeaders);

						try
						{
							if (response != null && is1 != null)
							{
								// The body is buffered and is1 replaced, so the listener notified
								// later still sees the whole body.
								ByteArrayOutputStream traceBuffer = new ByteArrayOutputStream();
								byte[] traceChunk = new byte[1024];
								int traceLen;
								while ((traceLen = is1.read(traceChunk)) > -1)
								{
									traceBuffer.write(traceChunk, 0, traceLen);
								}
								is1 = new ByteArrayInputStream(traceBuffer.toByteArray());
								responseContent = new String(traceBuffer.toByteArray(), "UTF-8");
							}
							// The received size is also a character count; a read failure leaves
							// the content empty and the size 0.
							responseSize = responseContent.length();
						}
						catch (Exception readError)
						{

						}
						iResponse.setContent(responseContent);
						iResponse.setReceivedBytes(responseSize);

						try
						{
							// Trace failures are swallowed so that tracing never changes the
							// request outcome.
							TraceController.getInstance().addTransactionId(iRequest, mRequest.getTransId());
							TraceController.getInstance().addMessage(iRequest, iResponse, startRequestTime, stopRequestTime);
						}
						catch (Exception traceError)
						{

						}
					}

					// Recomputed from the response; 0 stands for no response.
					int status = 0;
					if (response != null)
					{
						status = response.getStatusLine().getStatusCode();
					}

					if (!isStarted)
					{
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.d("Connectivity", "SocketConnectionHandler not started.");
						}
						else
						{
							clientLogger.logDebug("SocketConnectionHandler not started.", traceInfo);
						}
						rse = new RequestStateElement(1);
					}
					else if (finishCurrentRequest)
					{
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.d("Connectivity", "SocketConnectionHandler had a terminated request.");
						}
						else
						{
							clientLogger.logDebug("SocketConnectionHandler had a terminated request.", traceInfo);
						}

						// A cancelled request gets error code -1 without sendOnSuccess, so its
						// listener hears nothing from this method.
						rse = new RequestStateElement(-1);
					}
					else
					{
						/*
						 * Handle possible status codes
						 */
						rse = new RequestStateElement();
						// Statuses 200, 201, 202 and 204 notify the listener right here and set
						// error code -1 with the status, which makeHttpRequest treats as handled.
						if (status == 200)
						{
							((RequestManager) mRequestManager).sendOnSuccess(mRequest.getListener(), mRequest, sdmResponse);

							rse.setHttpStatusCode(status);
							rse.setErrorCode(-1);

							if (mLogger.getLogLevel() == 1 && response != null)
							{
								try
								{
									mLogger.p("Connectivity", "SocketConnectionHandler.performRequest() returns with request size:"
											+ response.getEntity().getContentLength());
								}
								catch (NullPointerException npe)
								{
									//if the response entity null, skip the log
								}
							}
						}
						else if (status == 201)
						{
							((RequestManager) mRequestManager).sendOnSuccess(mRequest.getListener(), mRequest, sdmResponse);

							rse.setHttpStatusCode(status);
							rse.setErrorCode(-1);


							if (mLogger.getLogLevel() == 1 && response != null)
							{
								try
								{
									mLogger.p("Connectivity", "SocketConnectionHandler.performRequest() returns with request size:"
											+ response.getEntity().getContentLength());
								}
								catch (NullPointerException npe)
								{
									//if the response entity null, skip the log
								}
							}
						}
						else if (status == 202)
						{
							((RequestManager) mRequestManager).sendOnSuccess(mRequest.getListener(), mRequest, sdmResponse);
							rse.setHttpStatusCode(status);
							rse.setErrorCode(-1);


							if (mLogger.getLogLevel() == 1 && response != null)
							{
								try
								{
									mLogger.p("Connectivity", "SocketConnectionHandler.performRequest() returns with request size:"
											+ response.getEntity().getContentLength());
								}
								catch (NullPointerException npe)
								{
									//if the response entity null, skip the log
								}
							}
						}
						else if (status == 204)
						{	
							((RequestManager) mRequestManager).sendOnSuccess(mRequest.getListener(), mRequest, sdmResponse);
							rse.setHttpStatusCode(status);
							rse.setErrorCode(-1);


							if (mLogger.getLogLevel() == 1 && response != null)
							{
								try
								{
									mLogger.p("Connectivity", "SocketConnectionHandler.performRequest() returns with request size:"
											+ response.getEntity().getContentLength());
								}
								catch (NullPointerException npe)
								{
									//if the response entity null, skip the log
								}
							}
						}
						else if (status == 0)
						{
							// No status line at all is reported as state code 1 with the empty
							// wrapper response.
							rse = new RequestStateElement(1, sdmResponse);
						}
						else if (status == 401)
						{
							// Error code 4 bypasses makeHttpRequest's generic onError so that its
							// 401 branch can deal with it.
							rse = new RequestStateElement(4, sdmResponse, null);

						}
						else if (status == 307 || status == 302 || status == 301)
						{
							// Redirect statuses become error code 1; makeHttpRequest follows only
							// a 307, by reading the status code.
							rse = new RequestStateElement(1, sdmResponse, null);
						}
						else if (status == 304)
						{
							// 304 keeps error code -1 but records its status, so makeHttpRequest
							// calls onSuccess for it.
							rse = new RequestStateElement(-1, sdmResponse);
							rse.setHttpStatusCode(status);
						}
						// Bad request
						else if (status == 400)
						{
							rse = new RequestStateElement(5, sdmResponse, null);
						}
						// Any error code above 401 should be handled here
						else if (status > 401)
						{
							// Statuses matched by no branch, such as 203 or 303, keep the default
							// element created above.
							rse = new RequestStateElement(1, sdmResponse, null);
						}

						if (mLogger.getLogLevel() == 1)
						{
							long perfValue = System.currentTimeMillis() - perfStart;
							mLogger.p("Connectivity", "SocketConnectionHandler.performRequest() was done in " + perfValue + "ms");
						}

						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.d("Connectivity", "performRequest returns with status " + status);
						}
						else
						{
							clientLogger.logDebug("performRequest returns with status " + status, traceInfo);
						}

					}


				}
			}
			catch (Exception ex)
			{
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.e("Connectivity", "Error in making request!", ex);
				}
				else
				{
					clientLogger.logError("Error in making request!", ex, traceInfo);
				}

				// Any exception in sending or parsing ends here: code 1 if cancelled, otherwise
				// code 3 with a new exception that keeps only the message.
				if (finishCurrentRequest)
				{
					rse = new RequestStateElement(1);
				}
				else
				{
					Exception wrapped = null;
					if (ex.getMessage() == null)
					{
						//Generate the message for empty responses
						wrapped = new Exception("Unable to reach Backend URL");
					}
					else
					{
						wrapped = new Exception(ex.getMessage());
					}
					rse = new RequestStateElement(3, sdmResponse, wrapped);
				}
			}
		}

		return rse;
	}


	/**
	 * Checks once for the persistence class and caches the outcome in LibraryEnum, moving it from
	 * LOAD to PRESENT or MISSING; when present, each call starts a new thread that writes the
	 * route manager.
	 */
	private void saveRoutes()
	{
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		{
			mLogger.d("Connectivity", " saveRoutes");
		}
		else
		{
			clientLogger.logDebug(" saveRoutes");
		}

		// The class lookup happens only while the state is LOAD; MISSING returns at once with an
		// error log on every later call.
		if (LibraryEnum == LIBRARY.LOAD)
		{

			try
			{
				Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
				LibraryEnum = LIBRARY.PRESENT;
			}
			catch (ClassNotFoundException ce)
			{
				LibraryEnum = LIBRARY.MISSING;
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				{
					mLogger.e("Connectivity",
							"Exception in SocketConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
				}
				else
				{
					clientLogger.logDebug(
							"Exception in SocketConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. " + ce);
				}

				return;
			}
		}
		else if (LibraryEnum == LIBRARY.MISSING)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity",
						"Persistence library is missing. Please add persistence library when offline is enabled. ");
			}
			else
			{
				clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
			}

			return;
		}        
		
		try
		{

			// Persistence errors inside the thread are only logged; the caller neither waits for
			// it nor learns its outcome.
			Thread myThread = new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{

						DBWrapper dbManager = new DBWrapper(mLogger, mPreferences.getContext(), "ROUTE_MANAGER");
						dbManager.persistRouteManager();

					}
					catch (PreferencesException e)
					{
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.d("Connectivity", " Unable to save routes" + e);
						}
						else
						{
							clientLogger.logDebug(" Unable to save routes" + e);
						}
					}
					catch (Exception e)
					{
						if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						{
							mLogger.e("Connectivity", "Persistence exception in saveRoutes " + e);

						}
						else
						{
							clientLogger.logError("Persistence exception in saveRoutes " + e);
						}
					}
				}
			});
			myThread.start();
		}
		catch (Exception e)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity", "Persistence exception in saveRoutes " + e);
			}
			else
			{
				clientLogger.logError("Persistence exception in saveRoutes " + e);
			}


		}
	}

	/**
	 * Sets mStop so run returns at its next check and clears isStarted so performRequest stops
	 * sending; closing the factory may interrupt a request in progress, which then ends in
	 * performRequest's outer catch.
	 */
	@Override
	public void terminate()
	{

		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		{
			mLogger.d("Connectivity", "SocketConnectionHandler is terminating.");
		}
		else
		{
			clientLogger.logDebug("SocketConnectionHandler is terminating.");
		}

		mStop = true;
		isStarted = false;

		try
		{
			mConnectionFactory.close();
		}
		catch (Exception e)
		{
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			{
				mLogger.e("Connectivity", "Error closing ConnectionFactory!", e);
			}
			else
			{
				clientLogger.logError("Error closing ConnectionFactory!", e);
			}

		}
	}

	/**
	 * Takes effect in the next idle wait; polls already counted stay counted.
	 */
	public void setLetThreadTimeOut(boolean value)
	{
		mLetThreadTimeOut = value;
	}

	/**
	 * Marks the current request cancelled; performRequest honours it only after a response
	 * arrives, and the next makeHttpRequest clears it.
	 */
	public void finishCurrentRequest()
	{
		finishCurrentRequest = true;
	}

	public boolean wasCancelled()
	{
		return finishCurrentRequest;
	}

	//Get the data from the stream
	private String readData(InputStreamReader inputStreamReader) throws IOException
	{
		// Reads to end of stream in 4096-character chunks; the reader is left open.
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();

		char[] chars = new char[4096];
		int len;
		while ((len = reader.read(chars)) >= 0)
		{
			sb.append(chars, 0, len);
		}

		return sb.toString();
	}

	/**
	 * Each part is trimmed, and a part equal to "--" ends the batch. A part whose first line is
	 * Content-Type application/http becomes one response paired with requestList[counter]; any
	 * other content type is treated as a changeset and parsed again by recursion with its own
	 * boundary.
	 */
	private void parseResponseParts(ResponseImpl sdmResponse,
			String responseParts[])
	{
		for (int i = 0; i < responseParts.length; i++)
		{
			//Ignore if an empty part
			if (!responseParts[i].equalsIgnoreCase(""))
			{
				String reasonPhrase = "";
				String currentResponse = responseParts[i].trim();

				//End of the batch
				if (currentResponse.equals("--"))
					return;

				// A part with no CRLF makes indexOf return -1 and substring throw, which ends up
				// in performRequest's outer catch.
				String headString = currentResponse.substring(0, currentResponse.indexOf("\r\n"));
				if (headString.startsWith("Content-Type"))
				{
					// For "Content-Type: application/http", the text after the colon is trimmed to
					// "application/http".
					String contentType = headString.substring(
							headString.indexOf(": ") + 1).trim();

					if (contentType.equalsIgnoreCase("application/http"))
					{

						// Create a element Response with headers and body data
						String[] responseBlocks = currentResponse.split("\r\n\r\n", 3);

						// The limit of 3 splits a part into part headers, status line plus
						// headers, and body, so the body keeps its own blank lines; a missing body
						// block leaves it empty.
						String[] headerBlocks = responseBlocks[1].split("\r\n");
						Header headers[] = new BasicHeader[headerBlocks.length - 1];

						// "HTTP/1.1 201 Created" yields code 201 and reason "Created " with a
						// trailing space.
						String[] statusBlocks = headerBlocks[0].trim().split(" ");
						int responseCode = Integer.parseInt(statusBlocks[1]);
						for (int j = 2; j < statusBlocks.length; j++)
						{
							reasonPhrase += statusBlocks[j] + " ";
						}

						for (int j = 1; j < headerBlocks.length; j++)
						{
							// Only the text between the first and second ": " becomes the value,
							// and a line without ": " throws.
							String[] keyValue = headerBlocks[j].split(": ");
							headers[j - 1] = new BasicHeader(keyValue[0].trim(),
									keyValue[1].trim());
						}

						// A body exists only when the part has a third block, which keeps any
						// blank lines of the body.
						String s = responseBlocks.length == 3 ? responseBlocks[2].trim() : "";
						/* Create the SDMResponse */

						ResponseImpl httpResponseItem = new ResponseImpl(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), responseCode, reasonPhrase));
						httpResponseItem.setHeaders(headers);

						final String responseBody = s;

						httpResponseItem.setEntity(new HttpEntity()
						{
							@Override
							public void consumeContent() throws IOException
							{


							}

							public void writeTo(OutputStream outstream) throws IOException
							{

							}

							@Override
							public boolean isStreaming()
							{
								return false;
							}

							@Override
							public boolean isRepeatable()
							{
								return false;
							}

							@Override
							public boolean isChunked()
							{
								return false;
							}

							@Override
							public Header getContentType()
							{
								return null;
							}

							@Override
							public long getContentLength()
							{
								// Counts characters, while getContent returns UTF-8 bytes, so the
								// two differ for non-ASCII bodies.
								return responseBody.length();
							}

							@Override
							public Header getContentEncoding()
							{
								return null;
							}

							@Override
							public InputStream getContent() throws IOException,
									IllegalStateException
							{
								int l = responseBody.getBytes("UTF-8").length;
								return new ByteArrayInputStream(responseBody.getBytes("UTF-8"), 0, l);
							}
						});

						// We add the responses in the order that they come since it should correspond with the request order.
						sdmResponse.addBatchResponse(requestList.get(counter++), httpResponseItem);

					}
					else
					{
						int lastIndex = 0;

						// "multipart/mixed; boundary=cs1; x" gives "cs1"; the cut is made at the
						// first ';', or else at the first space.
						String changeSetBoundary = contentType.split("boundary=")[1];

						if (changeSetBoundary.contains(";"))
						{
							lastIndex = changeSetBoundary.indexOf(";");
						}
						else if (changeSetBoundary.contains(" "))
						{
							lastIndex = changeSetBoundary.indexOf(" ");
						}

						// lastIndex 0 means no cut, so a boundary that begins with ';' or a space
						// is kept whole.
						if (lastIndex != 0)
						{
							changeSetBoundary = changeSetBoundary.substring(0,
									lastIndex);
						}

						String boundaryText = "--" + changeSetBoundary;

						String changeSetResponseParts[] = currentResponse.split(Pattern.quote(boundaryText));

						// Skip the changeset header part before the first boundary
						String newChangeSetResponseParts[] = new String[changeSetResponseParts.length - 1];

						// The first element is the changeset's own header text before the first
						// boundary, so it is dropped; the closing "--" part then ends the
						// recursive call.
						System.arraycopy(changeSetResponseParts, 1, newChangeSetResponseParts, 0, newChangeSetResponseParts.length);


						parseResponseParts(sdmResponse, newChangeSetResponseParts);

					}
				}
			}
		}
	}
}
