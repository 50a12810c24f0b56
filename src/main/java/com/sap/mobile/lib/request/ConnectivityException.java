package com.sap.mobile.lib.request;

/**
 * This Exception class is a component special exception class. It will be thrown
 * if a problem with the connection, connectivity or request call occur.
 */
@Deprecated
public final class ConnectivityException extends Exception {

    private static final long serialVersionUID = 7149406586293143746L;

    public ConnectivityException() {
        // Default constructor
    }
    
    public ConnectivityException(String detailMessage) {
        super(detailMessage);
    }
    
    public ConnectivityException(Throwable throwable) {
        super(throwable);
    }
    
    public ConnectivityException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
