package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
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
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * This is the implementation for a socket-based connection handler.
 */

@Deprecated
final class SocketConnectionHandler extends AbstractConnectionHandler {
    
    public static final int HOST = 1;
    
    public static final int PATH = 2;
    
    public static final int SSL = 3;
    
    protected static int instanceNr = 0;	// instance counter
    
    private boolean mLetThreadTimeOut;	// indicates if the idle thread may time out
    
    private Timer mTimer;	// Timer, currently not used

    String m_realm;

    // indicates if the handler thread is still running or not (cancels endless loop)
    protected boolean isStarted = false;
    
    //this boolean flag is used to send Authentication Failed callback when a second challenge appears
  	boolean sendAuthenticaFailed = false;
  	String m_schemaName = "";
    
    private boolean finishCurrentRequest = false;
    
    protected ConnectionFactory mConnectionFactory;	// instance of ConnectionFactory
    
    
    /**
     * The constructor for the handler class. Initializes the object given to it.
     * 
     * @param aRequestManager	the request manager to work on
     * @param aLogger	the logger of SDMConnectivity
     * @param aPreferences	the preferences to be used in this handler
     */
    
    public SocketConnectionHandler(ISDMRequestManager aRequestManager, ISDMLogger aLogger, ISDMPreferences aPreferences) {
	super(aRequestManager, aLogger, aPreferences);
	// The counter is shared by all instances and not synchronized, so it only serves to name
	// threads and log lines.
	instanceNr++;
	mConnectionFactory = new ConnectionFactory(aLogger, aRequestManager, aPreferences);
	setName("SocketConnectionHandler #"+instanceNr);
	StringBuilder builder = new StringBuilder("Starting SocketConnectionHandler instance #");
	builder.append(instanceNr);
	builder.append(" with RequestManager:");
	builder.append(aRequestManager.toString());
	builder.append(" Logger:");
	builder.append(aLogger.getClass().getName());
	builder.append(" Preferences:");
	builder.append(aPreferences == null ? "null!" : aPreferences.toString());
	if (mLogger.getLogLevel() <= 3) mLogger.d("SDMConnectivity", builder.toString());
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
	public void run() {
		isStarted = true;
		int iTimeout = 0;
		while (true) {
			// Idle polling: each 200 ms sleep counts one tick only when timeout is enabled, so 900
			// ticks let an idle thread exit after about 180 seconds.
			if (!mRequestManager.hasRequests() && !mStop && iTimeout < 900) {
				try {
					sleep(200);
					if (mLetThreadTimeOut)
						iTimeout++;

				} catch (InterruptedException e) {
					mLogger.e("SDMConnectivity", "Socket connection thread InterruptedException", e);
				}
			} else if (mStop || (mLetThreadTimeOut && iTimeout >= 900 && !mRequestManager.hasRequests()))
				return;
			else {
				// Any work resets the idle counter so the timeout measures continuous idleness.
				iTimeout = 0;
				while (mRequestManager.hasRequests()) {
					// Checked before each request so terminate() stops the drain between requests
					// instead of after the whole queue.
					if (mStop)
						return;
					
					processRequestsFromQueue();
				}
			}
		}
	}
    

    /**
     * Sends the request to the server and gets the server's response to the request and notifies
     * the clients, which registered themselves as request listeners. If a seems as an empty request 
     * (where no stream is provided or url is <code>null</code>) is detected 64001(ERROR) is
     * returned.
     * 
     * @return 64000(SUCCESS), 64001(ERROR) or 2561(AUTHENTICATION ERROR)
     */
    public synchronized int makeHttpRequest() {
	long lStartTime = 0;
	int nMethodStop = 64000;
 	ISDMRequestStateElement responseCode = null;
 	
	if (mRequest == null) {
		mLogger.e("SDMConnectivity", "Request is null!");
	    nMethodStop = 64001; // empty request
	} else if (mRequest.getListener() == null) {
		mLogger.e("SDMConnectivity", "Request has no listener set!");
	    nMethodStop = 64001; // empty request
	}
	else {
		if (mLogger.getLogLevel() == 1)
		    lStartTime = System.currentTimeMillis();
		finishCurrentRequest = false;
		// get request URL
		int status = 0;
		String requestUrl = mRequest.getRequestUrl();

		if ( requestUrl != null ) {
		    
		    requestUrl = addBackendLanguageToUrl(requestUrl);
		    requestUrl = processUrl(requestUrl);

			if (mLogger.getLogLevel() <= 3) mLogger.d("SDMConnectivity", "Request URL:"+requestUrl);
			// perform HTTP(s) request
			int httpConnectRetries = 0;
			// With the retry limit at 1 the body runs at most once; a 307 is followed once to its
			// Location within that pass.
			while (!finishCurrentRequest 
				&&  (httpConnectRetries < 1 )) {
				
				// lower-case an upper-case https scheme
				if ( requestUrl.startsWith("HTTPS") )
				    requestUrl = "https" + requestUrl.substring(5, requestUrl.length());
				
				responseCode = performRequest(requestUrl);
				status = responseCode.getHttpStatusCode();

				if (mLogger.getLogLevel() <= 3) mLogger.d("SDMConnectivity", "Request status:"+status);

				if ((status) == 307 ) {

					try {

						Header location = (responseCode.getHttpResponse()).getFirstHeader("Location");
						if ( location != null )
							requestUrl = location.getValue();

						// A relative redirect path is made absolute with the base URL's host and
						// scheme before being sent again.
						if ( requestUrl.startsWith("/") ) {
							String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
							String protocol = "http://";
							// Requires a base URL of at least 5 characters; a shorter one throws
							// and is reported through the catch below.
							if ( baseUrl.substring(0, 5 ).equalsIgnoreCase("https") )
								protocol = "https://";
							baseUrl = getHost(baseUrl);
							requestUrl = protocol + baseUrl  + requestUrl;
						}

						requestUrl = processUrl(requestUrl);
						responseCode = performRequest(requestUrl);
						// the redirected response is handled in this pass
						status = responseCode.getHttpStatusCode();

					} catch (Exception e) {

						mLogger.e("SDMConnectivity", "Error", e);
						ISDMRequestStateElement errorState = new SDMRequestStateElement(3, e);
						mRequest.getListener().onError(mRequest,
								(ISDMResponse) responseCode.getHttpResponse(), errorState);

						return 64001;
					}

				}
				if (responseCode.getErrorCode() != -1
						&& responseCode.getErrorCode() != 4) {
					 mRequest.getListener().onError(mRequest,
					 (ISDMResponse) responseCode.getHttpResponse(), responseCode);
					  
				}

				httpConnectRetries++;
				if ( containsCode ( status, codeArray ) ) {
					// no further handling for these codes
				}
			} // end while
			
			if ( status == 401 ) {
				
				// Set only when a response carried a non-Captcha WWW-Authenticate header; without
				// a challenge the request is terminated and reported as failed.
				if ( sendAuthenticaFailed == true ) {
					// give the listener a last chance to provide credentials
					SDMHttpChannelListeners.Authenticationschema authSchema = new SDMHttpChannelListeners.Authenticationschema();
					authSchema.realm = m_realm;
					authSchema.schemaName = m_schemaName;
					SUPRoute route = RouteManager.getRoute(requestUrl);
					route.setheaders("realm", m_realm);
					route.setheaders("schema", m_schemaName);
					if (SDMRequestManager.authenticationListener != null) {
						SDMHttpChannelListeners.ICredential newcred = SDMRequestManager.authenticationListener.OnAuthenticationFailed(authSchema, responseCode.getHttpResponse());
						if ( newcred != null ) {
							authSchema.processChallenge(newcred, mRequest);
							// Retries recursively with the new credentials; the result of the
							// retry is discarded and this call still returns 2561.
							makeHttpRequest();
						}
					}	else {
					   mRequestManager.terminate();
					   mRequest.getListener().onError(mRequest, (ISDMResponse) responseCode.getHttpResponse(), responseCode);
					}
				} else {
					mRequestManager.terminate();
					mRequest.getListener().onError(mRequest, (ISDMResponse) responseCode.getHttpResponse(), responseCode);
				}
				nMethodStop =  2561; 
			} else if ( status == 407 ) {

				if ( sendAuthenticaFailed == true ) {

					SDMHttpChannelListeners.Authenticationschema authSchema = new SDMHttpChannelListeners.Authenticationschema();
					authSchema.realm = m_realm;
					authSchema.schemaName = m_schemaName;
					SUPRoute route = RouteManager.getRoute(requestUrl);
					route.setheaders("realm", m_realm);
					route.setheaders("schema", m_schemaName);
					// As in the 401 branch, the authentication listener is checked for null
					// here.
					if (SDMRequestManager.authenticationListener != null) {
						SDMHttpChannelListeners.ICredential newcred = SDMRequestManager.authenticationListener.OnAuthenticationFailed(authSchema, responseCode.getHttpResponse());
						if ( newcred != null )
							authSchema.processChallenge(newcred, mRequest);
					} else {
						mRequestManager.terminate();
						mRequest.getListener().onError(mRequest, (ISDMResponse) responseCode.getHttpResponse(), responseCode);
					}
					
				} else {
					mRequestManager.terminate();
					mRequest.getListener().onError(mRequest, (ISDMResponse) responseCode.getHttpResponse(), responseCode);
				}
				// Proxy authentication failure returns the general error code, not 2561.
				nMethodStop =  64001; 
			} else if (mLogger.getLogLevel() == 1) {
				long lStopTime = System.currentTimeMillis();
				long lResultTime = lStopTime - lStartTime;
				mLogger.p("SDMConnectivity", "SocketConnectionHandler.makeHttpRequest() was done in " + lResultTime + "ms");
			}
			
		} // end if
		else {
			mLogger.e("SDMConnectivity", "Request url is null!");
			nMethodStop = 64001; // empty request
		}
	}
	return nMethodStop;	// return success if thread execution was OK
}

    
    /**
     * Linear search; returns false for an empty array.
     */
    private boolean containsCode (int status, int[] codes) {
	    boolean found = false;
	    
	    for (int i=0; i<codes.length;i++) {
		if (status == codes [i]) {
		    found = true;
		    break;
		}
	    }
	    
	    return found;
	}

    /**
     * This sends the request to the server and gets the server's response to the request.
     * First r method creates the connection if not already created, creates the headers to be sent
     * with the request along with other entity data and executes the request. If SDM library is 
     * terminated or some exception occurs then appropriate SDM status is returned.
     * @param path this is the URL string which all the headers passed will be applied to. 
     * @return SDM status includes error codes returned by SDM library.
     */
	private synchronized ISDMRequestStateElement performRequest(String path) {

		// A handler that is not started, or was terminated, sends nothing and returns a default
		// state element.
		if (!this.isStarted)
			return new SDMRequestStateElement();
		long lStartTime = 0;		
		if (mLogger.getLogLevel() == 1)
		    lStartTime = System.currentTimeMillis();
		// Headers from the previous request are cleared so they do not leak into this one.
		mConnectionFactory.clearHeaders();
		
		HttpResponse response = null;
		if ( path.startsWith("/") ) {

			String baseUrl = mRequestManager.getConnectivityParameters().getBaseUrl();
			if (mLogger.getLogLevel() <= 3) mLogger.d("SDMConnectivity", "BaseURL:"+baseUrl );
			// A relative path cannot be resolved without a base URL, so the request fails with
			// state 5 before any connection work.
			if ( baseUrl == null )
				return new SDMRequestStateElement(5);
			String protocol = "http://";
			if ( baseUrl.regionMatches(true, 0, "https", 0, 5) )
				protocol = "https://";
			baseUrl = getHost(baseUrl);
			path = protocol + baseUrl  + path;
		}

		try {
			mConnectionFactory.setRequestMethod(mRequest.getRequestMethod());
		} catch (Exception e) {
			mLogger.e("SDMConnectivity", "Error in setting request method!",e);
			return new SDMRequestStateElement(1, e);
		}
		mConnectionFactory.setConnectionHeader("X-Requested-With", "XMLHttpRequest");
		
		String applicationId;
		try {
			applicationId = mPreferences.getStringPreference("SAP_APPLICATIONID_HEADER_VALUE");
		} catch (SDMPreferencesException e) {
			mLogger.wtf("SDMConnectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e);
			applicationId = "APP.1.0.0.0";
		}
		// Both a missing and an empty preference fall back to the same default application id.
		if (applicationId == null || applicationId.equals("")) applicationId = "APP.1.0.0.0";
		mConnectionFactory.setConnectionHeader("X-SAP-applicationId", applicationId);
		mConnectionFactory.setConnectionHeader("X-SAP-deviceId", getIMEI());

		// Request headers are applied after the defaults, so a request can override
		// X-Requested-With or the SAP headers.
		Map<String, String> headers = mRequest.getHeaders();
		if (headers != null) {
			for (String key : headers.keySet()) {
				mConnectionFactory.setConnectionHeader(key, headers.get(key));
			}
		}
		try {
			ISDMRequestStateElement dispatchResponseCode;
			// Checked again because terminate() may run on another thread while headers were being
			// prepared.
			if (!isStarted)
				return new SDMRequestStateElement();
			long lStartTime2 = System.currentTimeMillis();
			response = mConnectionFactory.makeRequest(path, mRequest
					.getData());
			long lStopTime2 = System.currentTimeMillis();

			SDMResponseImpl sdmResponse = new SDMResponseImpl(
					new BasicStatusLine(new ProtocolVersion("", 0, 1),
					response.getStatusLine().getStatusCode(), response
							.getStatusLine().getReasonPhrase()));

			Header[] header = response.getAllHeaders();
			// Iterates headers last to first, so when several WWW-Authenticate headers arrive the
			// first one in the response sets the final schema and realm.
			for (int i = header.length - 1; i >= 0; i--) {
				String key = header[i].getName();
				String value = header[i].getValue();
				if (key.equalsIgnoreCase("content-type")) {
					// the content type is not evaluated here
				} else if (key.equalsIgnoreCase("content-encoding")) {
					// the compression type is not evaluated here
				} else if (key.equalsIgnoreCase("WWW-Authenticate") && !value.equalsIgnoreCase("Captcha")) {

					sendAuthenticaFailed = true;
					// Scheme is the text before the first space, e.g. "Basic realm=\"x\"" gives
					// "Basic"; a value with no space yields the whole value.
					m_schemaName=value.split(" ", 2)[0];
					Pattern p = Pattern.compile("\"([^\"]*)\"");
					Matcher m = p.matcher(value);
					// Every quoted substring overwrites the realm, so the last quoted value in the
					// header wins, not necessarily the realm parameter.
					while(m.find()) {

						m_realm=m.group(1);

					}

				} 
			}

			// Extract Response Length
			String content_length = String.valueOf(response.getEntity() != null ? response.getEntity().getContentLength() : 0);

			// Extract Response Data Buffer
			String responseData = null;
			if (response.getEntity() != null && response.getEntity().getContentType() != null) {
				String fullContentType = response.getEntity().getContentType().getValue();
			}
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream temp_is1 = null;
			HttpEntity entity = response.getEntity();
            if (entity != null) {
            	
            	InputStream is = entity.getContent();
                
                byte[] readData = new byte[1024];
                while(true){
                  int len = is.read(readData);
                  if(len > -1){
                	  baos.write(readData, 0, len);
                  } else { break; }
                }
                baos.flush();
              
                // The body is buffered fully into memory so two independent streams can be built:
                // one is decoded to a string here, the other is handed to the listener.
                InputStream temp_is = new ByteArrayInputStream(baos.toByteArray()); //create resettable stream
                // A second copy is needed because reading temp_is to the end for responseData
                // would leave nothing for the entity returned to the caller.
                temp_is1 = new ByteArrayInputStream(baos.toByteArray());
				InputStreamReader buffIS = new InputStreamReader(temp_is,"UTF-8");
				responseData = readData(buffIS);
			}
		
            //wrap the stream to a resettable inputstream
            InputStream is = null;
            if ( temp_is1 != null ) is = temp_is1;
			sdmResponse.setHeaders(response.getAllHeaders());
			final InputStream stream = is;
			sdmResponse.setEntity(new HttpEntity () {

				@Override
				public boolean isRepeatable() {
					return false;
				}

				@Override
				public boolean isChunked() {
					return false;
				}

				@Override
				public long getContentLength() {
					// Reports the length from the original entity; a chunked or unknown-length
					// response gives -1, and no entity gives 0.
					return new Long (content_length );
				}

				@Override
				public Header getContentType() {
					return null;
				}

				@Override
				public Header getContentEncoding() {
					return new BasicHeader("Content-Encoding", "UTF-8");
				}

				@Override
				public InputStream getContent() throws IOException,
						IllegalStateException {
					return stream;
				}

				@Override
				public void writeTo(OutputStream outstream) throws IOException {
				}

				@Override
				public boolean isStreaming() {
					return false;
				}

				@Override
				public void consumeContent() throws IOException {
				}
			});
			
			//Feed response data to the Trace controller if business transaction
			//tracing started
			if (BusTransXmlWriter.getInstance()
					.isBusinessTransactionTracingStarted()) {
				Response iResponse = new Response();
				Request iRequest = mRequest.getE2eRequest();
				// First create step in XML
				TraceController.getInstance().createStep(iRequest);
				SDMLogger.e2eStep++;

				long requestSize = 0;
				long responseSize = 0;
				int statusE2e = 0;
				long startRequestTime = 0;
				long stopRequestTime = 0;
				String responseContent = "";
				String reqMethod = "GET";
				switch (mRequest.getRequestMethod()) {
				case 2:
					reqMethod = "POST";
					break;
				case 3:
					reqMethod = "PUT";
					break;
				case 4:
					reqMethod = "DELETE";
					break;
				}
				iRequest.setContent(reqMethod + " " + mRequest.getRequestUrl()
						+ " HTTP/1.1");
				iRequest.setHeaders(mRequest.getHeaders());

				if (mRequest.getData() != null) {
					@SuppressWarnings("deprecation")
					String stringData = new String(mRequest.getData(), Charset
							.forName("UTF-8"));
					// Counts characters of the UTF-8 decoded body, not bytes, so multi-byte
					// content reports fewer than were sent.
					requestSize = stringData.length();
				}
				iRequest.setSentBytes(requestSize);

				statusE2e = response.getStatusLine().getStatusCode();
				iResponse.setResponseCode(statusE2e);
				Header tempHeader = null;
				// Assumes the connection layer added both timing headers while tracing is on; if
				// either is absent getValue throws and the whole request ends in the outer catch
				// as an error.
				tempHeader = response.getFirstHeader("BTXW_firstByteSent");
				startRequestTime = new Long(tempHeader.getValue());
				tempHeader = response.getFirstHeader("BTXW_lastByteReceived");
				stopRequestTime = new Long(tempHeader.getValue());

				// Remove BTF headers from response
				response.removeHeaders("BTXW_firstByteSent");
				response.removeHeaders("BTXW_lastByteReceived");
				
				// Collect the remaining response headers
				Map<String, String> mHeaders = new HashMap<String, String>();
				HeaderIterator hIt = response.headerIterator();
				while (hIt.hasNext()){
					Header tHead = hIt.nextHeader();
					mHeaders.put(tHead.getName(), tHead.getValue());
				}
				iResponse.setHeaders(mHeaders);

				try {
					// The original entity content was already read to the end above, so this may
					// yield an empty string or throw; failures are ignored and the size stays 0.
					responseContent = EntityUtils.toString(response.getEntity());
					responseSize = responseContent.length();
				} catch (Exception e) {
				}

				iResponse.setContent(responseContent);

				iResponse.setReceivedBytes(responseSize);
				 
				try {
					TraceController.getInstance().addTransactionId(iRequest, mRequest.getTransId());
					TraceController.getInstance().addMessage(iRequest, iResponse, startRequestTime, stopRequestTime);
				} catch (Exception e) {
				}

			}
            int status = response.getStatusLine().getStatusCode();
			// A terminate during the network call produces state 1 and suppresses the success
			// callback.
			if (!isStarted) {
				mLogger.d("SDMConnectivity", "SocketConnectionHandler not started.");
				dispatchResponseCode = new SDMRequestStateElement(1);
			}
			else if (finishCurrentRequest) {
				mLogger.d("SDMConnectivity", "SocketConnectionHandler had a terminated request.");
				dispatchResponseCode = new SDMRequestStateElement(-1);
			} else {
				dispatchResponseCode = new SDMRequestStateElement();
				// if response code confirms OK then inform handlers
				if ((status == 200)
					|| (status == 201)
					|| (status == 202)
					|| (status == 204)) {
					// inform handlers on response
					((SDMRequestManager)mRequestManager).sendOnSuccess(mRequest.getListener(),
						mRequest, sdmResponse);
					dispatchResponseCode.setHttpStatusCode(status);
					dispatchResponseCode.setErrorCode(-1);
					if (mLogger.getLogLevel() == 1)
					    try {
					    		long lResultTime1 = response.getEntity().getContentLength();
					    		mLogger.p("SDMConnectivity", "SocketConnectionHandler.performRequest() returns with request size:"+String.valueOf(lResultTime1));
							} catch (java.lang.NullPointerException e) {
								;
							}					    
				} 
				// prepare error code for domain handlers
				else if (status == 0) {
					dispatchResponseCode = new SDMRequestStateElement(1, sdmResponse);
				} 
				else if ( status == 401 ) {
					dispatchResponseCode = new SDMRequestStateElement(4, sdmResponse, null);
				} else if ( status == 307 || status == 302 || status == 301 ) {
					dispatchResponseCode = new SDMRequestStateElement(1, sdmResponse, null);
				} else if ( status == 400 ) {
					dispatchResponseCode = new SDMRequestStateElement(5, sdmResponse, null);
				} else if ( status > 401 ){
					dispatchResponseCode = new SDMRequestStateElement(1, sdmResponse, null);
				}
				  
				if (mLogger.getLogLevel() == 1) {
			    		long lStopTime3 =  System.currentTimeMillis();
			    		long lResultTime2 = lStopTime3 - lStartTime; //should be lStartTime for start of performRequest
			    		mLogger.p("SDMConnectivity", "SocketConnectionHandler.performRequest() was done in " + lResultTime2 + "ms");
			    }

			    mLogger.d("SDMConnectivity", "performRequest returns with status "+status);
				}
 			return dispatchResponseCode;
		}
		catch ( Exception ex ) {
	       mLogger.e("SDMConnectivity", "Error in making request!",ex);
			// Once finishing was requested a network failure is reported as state 1 rather than a
			// connection error with the exception.
			if (finishCurrentRequest) {
		    return new SDMRequestStateElement(1);
			} else {
				// Supplies a readable message when the exception has none, e.g. some connection
				// failures.
				Exception e = new Exception (ex.getMessage() == null ? "Unable to reach Backend URL" : ex.getMessage() );
				return new SDMRequestStateElement(3, response, e );
			}
		}
	}
    
    /**
	 * Signals the connection handler to terminate the connection.
	 */
    public void terminate() {
		mLogger.d("SDMConnectivity", "SocketConnectionHandler is terminating.");
		// Setting both flags stops the run loop and makes any in-flight performRequest return
		// without dispatching callbacks.
		mStop = true;
		isStarted = false;
		try {
		    mConnectionFactory.close();
		} catch (Exception e) {
		    mLogger.e("SDMConnectivity", "Error closing ConnectionFactory!",e);
		}
    }
    
    /**
     * The boolean value passed to this method will decide whether the
     * handler will time out or not.
     * @param aBool true if you want to let the thread time out, false otherwise
     */
    public void setLetThreadTimeOut(boolean aBool) {
	mLetThreadTimeOut = aBool;
    }
    
    /**
     * This method sets the boolean flag to let the
     * current request finish upon execution.
     */
    public void finishCurrentRequest() {
	finishCurrentRequest = true;
    }
    
    /**
     * Checks if the current request has been finished.
     * @return true if the current request has been finished, false if not
     */
    public boolean wasCancelled() {
	return finishCurrentRequest;
    }
    
    /**
     * Reads until end of stream in 4096-character blocks; an empty stream yields an empty string.
     */
    private String readData(InputStreamReader inputStreamReader) throws IOException {
    	
    	BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder sb = new StringBuilder();
		char buf[] = new char[ 4096 ];
		int len;
		while( (len = reader.read(buf)) >= 0 ) {
			sb.append(buf, 0, len);
		}
		
		return sb.toString();
    }
}
