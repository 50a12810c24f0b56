/*
 * Checked exception for connectivity failures, with the four usual constructor forms passing a
 * message, a cause or both to Exception.
 */
package com.sap.mobile.lib.sdmconnectivity;

@Deprecated
public final class SDMConnectivityException extends Exception {

    private static final long serialVersionUID = 7149406586293143746L;

    public SDMConnectivityException() {
        super();
    }

    public SDMConnectivityException(String detailMessage) {
        super(detailMessage);
    }

	public SDMConnectivityException(Throwable throwable) {
		super(throwable);
	}

	public SDMConnectivityException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
