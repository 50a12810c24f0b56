/*
 * getRequest returns Object, so callers must check whether they received an ISDMRequest or an
 * ISDMBundleRequest.
 */
package com.sap.mobile.lib.sdmconnectivity;

/**
 * Queue of SDM requests that the connection handlers take their work from.
 */
@Deprecated
public interface ISDMRequestManager {
	public ISDMConnectivitiyParameters getConnectivityParameters();
	public boolean hasRequests();
	/** Next queued {@link ISDMRequest} or {@link ISDMBundleRequest}, high priority first; null if none. */
	public Object getRequest();
	public void terminate();
}
