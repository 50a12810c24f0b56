package com.sap.mobile.lib.sdmconnectivity;

/**
 * generic construct holding multiple sdm requests
 */
@Deprecated
public interface ISDMBundleRequest
{
	/**
	 * adds the request to a vector list
	 * @param request - request to be added to the stack
	 */
	public void addRequest(ISDMRequest request);
	
	/**
	 * removes a particular request from the queue list
	 * @param  request - request to be removed from the queue
	 */	
	public void removeRequest(ISDMRequest request);
	
	/**
	 * return the whole request vector that is queued
	 * @return array of requests currently in the queue
	 */
	public ISDMRequest[] getRequests();
	
	/**
	 * this method clears the request queue list
	 */
	public void clearRequests();
}
