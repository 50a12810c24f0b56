/*
 * Queues IRequest and IBundleRequest objects in two queues chosen by an isHighPriority flag,
 * prepares the socket handlers that run them, and passes results to INetListener callbacks.
 */
package com.sap.mobile.lib.request;

import android.content.Context;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.Vector;

/**
 * Manages the queues of HTTP requests.
 */
@Deprecated
public interface IRequestManager {
	public void makeRequest(IRequest req) ;
	public void makeRequest(IBundleRequest req) ;
	public boolean hasRequests(boolean isHighPriority) ;
	public Object getRequest(boolean isHighPriority) ;
	public  int getQueueSize(boolean isHighPriority) ;
	public Vector<IRequest> getAllRequests(boolean isHighPriority) ;
	public void sendOnSuccess(INetListener listener, IRequest request, IResponse resp);	
	public void enablePerformanceLogging(); 
	public boolean isPerformanceLoggingEnabled();
	public IConnectivityParameters getConnectivityParameters();		
	public INetListener getListener() ;

	/**
	 * Each flag chooses whether a handler of that kind is prepared; an invalid handler class
	 * raises RequestManager.InvalidHandlerClassException.
	 */
	public void prepareSocketHandler(boolean connectionHandler,
			boolean batchHandler, boolean cachingHandler)
			throws RequestManager.InvalidHandlerClassException;

	public IPreferences getPreferences();

	public void setMainHandlerClassName(String className);

	public void setModifyingRequestQueue(Vector<IRequest> v) ;
	
	/**
	 * Takes the logger and Android Context from the caller instead of holding them.
	 */
	public void clearPendingRequests( ILogger mLogger ,Context context);
	
	void terminate();


}
