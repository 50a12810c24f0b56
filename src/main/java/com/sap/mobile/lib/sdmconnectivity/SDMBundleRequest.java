/*
 * Keeps an ordered list of requests in a Vector, whose methods are synchronized. Duplicates are
 * allowed, removeRequest drops only the first equal entry, and getRequests returns a new array
 * holding the list as it was at the time of the call.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.Vector;

/**
 * This class holds a list of requests
 */
@Deprecated
public class SDMBundleRequest
	implements ISDMBundleRequest

{
	private Vector<ISDMRequest> requests = new Vector<ISDMRequest>();

	public void addRequest(ISDMRequest request)
	{
		requests.add(request);
	}

	public void removeRequest(ISDMRequest request)
	{
		requests.remove(request);
	}

	public ISDMRequest[] getRequests()
	{
		ISDMRequest[] ret = new ISDMRequest[requests.size()];
		requests.toArray(ret);
		return ret;
	}
	
	public void clearRequests()
	{
		requests.clear();
	}
}
