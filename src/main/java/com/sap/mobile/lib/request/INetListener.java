/*
 * Callback pair for a finished request: onSuccess gets the response, and onError also gets an
 * IRequestStateElement describing the failure.
 */
package com.sap.mobile.lib.request;

/**
 * The implementation of this interface serves as listener to HTTP response
 * and receives errors and HTTP response data.
 */
@Deprecated
public interface INetListener {

	public void onSuccess(IRequest req, IResponse res) ;
	public  void onError(IRequest req,  IResponse res, IRequestStateElement resError);
}
