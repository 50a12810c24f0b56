/*
 * Wraps an HTTP connection that works through the request queue and reports outcomes as the int
 * codes declared here.
 */
package com.sap.mobile.lib.request;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * The implementation of this interface serves as wrapper for HTTP connection.
 */
@Deprecated	
public interface IConnectionHandler{    
    /**
     * All status codes share one int space: 0 to 5, 200, 2561, -999 and 64000 to 64001, so each
     * value is distinct.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int FAILED_LOGIN = 2;
    public static final int FAILED_LOGOUT = 3;
    public static final int RETRY = 4;
    public static final int LOG = 5;
    public static final int TIMEOUT = 200;
    public static final int BAD_COVERAGE = -999;
    public static final int NO_ERROR = 64000;
    public static final int ERROR = 64001;
    public static final int AUTHENTICATION_ERROR =2561;

    /**
     * CRLF, the line ending HTTP uses between message lines.
     */
    public static final String CRLF = "\r\n";

    public boolean isSuccessful();    
    public void processRequestsFromQueue();    
    public void setCleanupRequestsOnError(boolean cleanup);
    
    public int makeHttpRequest() throws ConnectTimeoutException;
    public boolean isModifyingRequestQueue();
    public boolean isStopped();    
    public void terminate();

}
