package com.sap.mobile.lib.sdmconnectivity;

import android.util.Base64;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.IOException;

import javax.net.ssl.TrustManager;

import org.apache.http.HttpStatus;

/**
 * 
 * The AbstractConnectionHandler is a {@link Thread} that can process all kind of {@link ISDMRequest} requests against a web server. It can use all four HTTP request method types (GET, POST, PUT
 * , DELETE) and performs all actions to set up a complete HTTP request. <b>You can create a {@link AbstractConnectionHandler} and run it as a Thread.</b> But hint ... take care that there is something for him to work.
 * 
 * 
 */

@Deprecated
@SuppressWarnings("deprecation")
public abstract class AbstractConnectionHandler extends Thread implements ISDMConnectionHandler 
{
	/**
	 * Holding a static ref to TAG
	 */
	protected static final String TAG = "SDMConnectivity";

	/**
	 * The handler only works if the request manager has something queued. This class never reads
	 * this constant.
	 */
	protected static final int MAX_TIMEOUT_COUNT                            = 900;

	/**
	 * Flag to cleanup all requests from queue on error.
	 */
	protected boolean           mCleanupRequestsOnError                     = true;

	protected boolean           mError                                      = false;

	/**
	 * tell the RequestManager listener to update
	 */
	protected boolean           mUpdateListener                             = true;

	protected ISDMRequest mRequest;

	/**
	 * Connectivity parameters of the request manager
	 */
	protected ISDMConnectivitiyParameters params                            = null;
	
	/**
	 * Instance of logger
	 */
	protected ISDMLogger	mLogger		= null;
	
	/**
	 * Instance of preferences
	 */
	protected ISDMPreferences mPreferences = null; 

	protected int[] codeArray = {HttpStatus.SC_OK, HttpStatus.SC_UNPROCESSABLE_ENTITY, HttpStatus.SC_METHOD_NOT_ALLOWED, HttpStatus.SC_INTERNAL_SERVER_ERROR,                            
			HttpStatus.SC_NOT_IMPLEMENTED, HttpStatus.SC_CREATED, HttpStatus.SC_NO_CONTENT, HttpStatus.SC_CONFLICT,HttpStatus.SC_FORBIDDEN, HttpStatus.SC_UNAUTHORIZED,
			HttpStatus.SC_BAD_REQUEST, HttpStatus.SC_NOT_FOUND};

	/**
	 * This is volatile so that a terminate() call from another thread is seen by the handler
	 * thread without locking. Only terminate() sets it, and nothing here resets it.
	 */
	protected volatile boolean mStop 										= false;
	
	protected ISDMRequestManager mRequestManager                            = null;
	protected TrustManager[] mTrustManagers 									= null;
	
	/** 
	 * Performance measurement. Contains start time.
	 */
	private volatile long mPerfStart 											= 0;
	
	/** 
	 * Performance measurement. Contains value
	 */
	private volatile long mPerfValue 											= 0;

	/**
	 * Initializes AbstractConnectionHandler to process Requests in mRequestManger.
	 * 
	 * @param requestManager This will be asked via getRequest() for requests to be processed.
	 * @param logger This is the logger instance that will be used for logging.
	 * @param preferences These are preferences SDMConectivity library.
	 */
	public AbstractConnectionHandler(ISDMRequestManager requestManager, ISDMLogger logger, ISDMPreferences preferences)
	{
		if (logger == null) 
		{
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}
		
		if (requestManager == null) 
		{
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}
		
		if (preferences == null)
		{
			throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
		}
		
		this.mRequestManager = requestManager;
	
		this.mLogger = logger;
		this.mPreferences = preferences;

		// params is captured once here and later read by getBasicAuthHeader and
		// addBackendLanguageToUrl.
		this.params = requestManager.getConnectivityParameters();
		
		// Only user name, language and base URL go into the logger header; the other slots stay
		// null.
		this.mLogger.setHeaderData(null, null, null, null, null, this.params.getUserName(), null, this.params.getLanguage(), this.params.getBaseUrl());
	}
	
	/**
	 * Get the requests synchronous from mRequestManager, process them and then notify listener if a result/error is present.
	 * <p/>
	 * This assumes that mRequest variable is set.
	 */
	@Override
	public void processRequestsFromQueue()
	{	
		// The whole method holds this handler's monitor, so one handler processes at most one
		// request or bundle at a time.
		synchronized(this)
		{
			if (this.mLogger.getLogLevel() <= 1) {
				this.mPerfStart = System.currentTimeMillis();
			}
			
			ISDMBundleRequest bundleRequest = null;
	
			try {
				Object nextRequest = this.mRequestManager.getRequest();
				// An empty queue returns at once, which skips the mRequest reset and the timing
				// log below.
				if (nextRequest == null) {
					return;
				}
				if(nextRequest instanceof ISDMRequest){
					mRequest = (ISDMRequest)nextRequest;
				} else if (nextRequest instanceof ISDMBundleRequest){
					bundleRequest = (ISDMBundleRequest)nextRequest;
				}
				if(bundleRequest != null){
					ISDMRequest subRequests[] = bundleRequest.getRequests();
					// Sub-requests run one after another in array order. An exception in one skips
					// the rest and reaches the catch with mRequest set to the failing sub-request.
					for(int i=0; i<subRequests.length;i++){
						mRequest = subRequests[i];
						processRequestType();
					}
				} else {
					processRequestType();
				}
			} catch (Exception e) {
				this.mLogger.e(TAG,"AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.", e);
				// Every exception is reported through the current request's listener instead of
				// being rethrown.
				ISDMRequestStateElement rse = new SDMRequestStateElement(
						5, -1, e);
				mRequest.getListener().onError(mRequest, null, rse);
			}
			
			// Cleared so that a later run never reports on a finished request.
			this.mRequest = null;
			
			if (this.mLogger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - this.mPerfStart;
				
				this.mLogger.p(TAG, "AbstractConnectionHandler.processRequestsFromQueue() was done in " + this.mPerfValue
						+ "ms");
			}
		}
	}
	
	
	/** 
	 * Calls {@link #makeHttpRequest()} according to request type of the current Request <b>mRequest</b>.
	 * 
	 * <p/>
	 * This assumes that mRequest variable is set.
	 */
	private void processRequestType()
	{
		// Requests without a listener are skipped, because results and errors are delivered only
		// through the listener.
		if ((mRequest != null) && (mRequest.getListener() != null)) {
			if (this.mLogger.getLogLevel() <= 1) {
				this.mPerfStart = System.currentTimeMillis();
			}
			
			if(mRequest != null){ 
				makeHttpRequest();
			}
			
			if (this.mLogger.getLogLevel() <= 1) {
				this.mPerfValue = System.currentTimeMillis() - this.mPerfStart;
				
				this.mLogger.p(TAG, "AbstractConnectionHandler.processRequestType() was done in " + this.mPerfValue
						+ "ms");
			}
		}
	}

	@Override
	public boolean isSuccessful() {
		// mError starts false and nothing in this class sets it.
		return ! mError;
	}

	@Override
	public void setCleanupRequestsOnError(boolean value) {
		mCleanupRequestsOnError = value;
	}

	@Override
	public void terminate() 
	{
		this.mLogger.d(TAG, "Terminating!");
		
		// This only raises the flag and does not interrupt a request already running. It takes
		// effect only where mStop is checked.
		this.mStop = true;
	}

	/**
	 * Creates Base64 encoded Basic Auth String from the user name and password 
	 * @return String with Base64 encoded Basic Auth
	 */
	protected String getBasicAuthHeader() throws IOException 
	{
		if (this.mLogger.getLogLevel() <= 1) {
			this.mPerfStart = System.currentTimeMillis();
		}
		
		// A null name or password is appended as the text "null". Example: user "u" and password
		// "p" give "u:p", which encodes to "dTpw".
		StringBuffer auth = new StringBuffer();

		auth.append(this.params.getUserName());
		auth.append(":");
		auth.append(this.params.getUserPassword());

		String authStr = auth.toString();

		// NO_WRAP keeps the result on one line so it can be used as a header value.
		String auth64Str = Base64.encodeToString(authStr.getBytes("UTF-8"), Base64.NO_WRAP);
		
		if (this.mLogger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - this.mPerfStart;
			
			this.mLogger.p(TAG, "AbstractConnectionHandler.getBasicAuthHeader() was done in " + this.mPerfValue
					+ "ms");
		}
		
		if (this.mLogger.getLogLevel() <= 3) {
			this.mLogger.d(TAG, "Generating header data for Basic Authentication");
		}
		
		return auth64Str;
	}
	
	/**
	 * Adds backendLanguage param to Url
	 * @param String requestUrl
	 * @return requestUrl with sap-language appended if a language is set. 
	 */
	protected String addBackendLanguageToUrl(String requestUrl)
	{
		String ret = requestUrl;
		
		// A null or empty URL is returned unchanged, and so is any URL when no language is set.
		if (requestUrl != null && ! requestUrl.equals("") )
		{
			String lang = this.params.getLanguage();
			
			if (lang != null && !lang.equals(""))
			{
				char separator = '?';
				
				// A URL with a query gets '&', otherwise '?'. Example with language EN: "/x?a=1"
				// becomes "/x?a=1&sap-language=EN", and "/x" becomes "/x?sap-language=EN".
				if (requestUrl.indexOf('?') >= 0)
				{
					// The trailing slash is dropped only when a query is present; without a query
					// the slash stays before the '?'.
					if (requestUrl.endsWith("/"))
					{
						requestUrl = requestUrl.substring(0, requestUrl.length()-1);
					}
					
					separator = '&'; 
				}
				
				ret = requestUrl + separator + "sap-language=" + lang;
			}
			
			//For debugging
			this.mLogger.d(TAG, "adding backend language to url: " + ret);
		}
		
		return ret;
	}

	/**
	 * Returns the URL unchanged.
	 */
	@SuppressWarnings("unused")
	protected String processUrl(String requestUrl){
		String url = requestUrl;
		return url;
	}
	
	/**
	 * Returns the host of an URL string
	 * 
	 * @param url
	 * @return string
	 */
	protected String getHost(String url) {
		int start = url.indexOf("/") + 2;
		int end = url.indexOf("/", start);
		if (end < 0) {
			end = url.length();
		}

		String ret = url.substring(start, end);

		return ret;
	}
	
	protected static String getIMEI()
	{
		return "";
	}


	/**
	 * Maps a request type id to its HTTP method name.
	 * @param type the request type id (1 GET, 2 POST, 3 PUT, 4 DELETE).
	 * @return the method name, or "ERROR" for an unknown id.
	 */
	public static String getRequestTypeById(int type){
		String returnValue = "ERROR";
		switch (type){
			case 1:
				returnValue = "GET";
				break;
			case 2:
				returnValue = "POST";
				break;
			case 3:
				returnValue = "PUT";
				break;
			case 4:
				returnValue = "DELETE";
				break;
		}
		return returnValue;
	}

	@Override
	public abstract int makeHttpRequest();
}
