/*
 * Groups several IRequest objects so IRequestManager.makeRequest can take them together.
 */
package com.sap.mobile.lib.request;

/**
 * A bundle of requests.
 */
@Deprecated
public interface IBundleRequest {
	public void addRequest(IRequest request);    
	public void removeRequest(IRequest request);
	public void clearRequests();
	public IRequest[] getRequests();
	
}
