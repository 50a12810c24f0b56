package com.sap.mobile.lib.sdmconnectivity;

/**
 * defines the callback scheme for clients 
 */
@Deprecated
public interface ISDMNetListener
{
	/**
	 * enable to callback onSuccess of request 
	 * @param oRequest : request object to which the response applies to.
	 * @param oResponse : response for the request
	 */
	public void onSuccess(ISDMRequest oRequest, ISDMResponse oResponse); 
		
	/**
	 * called when the request fails
	 * @param oRequest - to which the request applies to
	 * @param oResponse - response for the request
	 * @param reqState - indicates the state of the request
	 */
	public void onError(ISDMRequest oRequest, ISDMResponse oResponse, ISDMRequestStateElement reqState);
}
