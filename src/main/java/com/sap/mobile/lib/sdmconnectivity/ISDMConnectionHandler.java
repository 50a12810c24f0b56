/*
 * Contract for handlers that drain an ISDMRequestManager; the interface cannot enforce the
 * required constructor, so an implementation without it still compiles.
 */
package com.sap.mobile.lib.sdmconnectivity;

/**
 * A connection handler thread that takes requests from an {@link ISDMRequestManager} and sends them.
 * Implementations need a public constructor (ISDMRequestManager, ISDMLogger, ISDMPreferences).
 */
@Deprecated
public interface ISDMConnectionHandler {
	public boolean isSuccessful();
	public void processRequestsFromQueue();
	public void setCleanupRequestsOnError(boolean cleanup);
	public int makeHttpRequest();
	public void terminate();
}
