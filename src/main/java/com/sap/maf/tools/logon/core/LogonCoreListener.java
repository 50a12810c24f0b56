package com.sap.maf.tools.logon.core;

import com.sybase.persistence.DataVault;

/**
 * This listener is used by the core to notify about the result from asynchronous calls. Be aware that the listener
 * object might be created as anonymous class.
 *
 */
public interface LogonCoreListener {

    /**
     * Fields in an interface are implicitly public static final, so the ones without modifiers are
     * constants just like the rest.
     */
    int ERROR_URL_NOT_PERMITTED = 22;
    int ERROR_EXCEPTION = -2;
    int ERROR_NO_IMO_LIBRARY = -3;
     /**
      * HTTP_ERROR through AUTHENTICATION_ERROR use 80001-80004, and the codes below use 70003,
      * 70004 and 70009. New codes must not collide with these or with the negative ones.
      */
     int HTTP_ERROR            = 80001;
     int PARSE_ERROR           = 80002;
     int NETWORK_ERROR         = 80003;
     int AUTHENTICATION_ERROR  = 80004;
	public static final int ERROR_NULL_RESPONSE = -1;
	 /**
     * Called when registration is finished.
     * 
     * @param success 
     *             flag which determines if registration was successful
     * @param mcimCredentials
     *            credentials which represent mcim response
     * @param progress
     *            progress flag, which indicates whether there was an progress at all
     * @param passwordPolicy
     *            password policy         
     */
    void registrationFinished(boolean success, String mcimCredentials, int progress,
            DataVault.DVPasswordPolicy passwordPolicy);
    
    /**
     * Called when backend password changed
     */
    void backendPasswordChanged(boolean status);
    /**
     * Called when deregistration is finished.
     * 
     * @param success
     *            flag which determines if deregistration was successful
     */
    void deregistrationFinished(boolean success);
    
    /**
     * Called once trace uploaded.
     */
    void traceUploaded();
    
    /**
     * Called once application settings are updated.
     */
    void applicationSettingsUpdated();
    
    public static final int REGISTRATION_LISTENER_NULL = 70004;
    public static final int REGISTRATION_FAILED_UNKNOWN_ERROR = 70003;
    public static final int CAPTCHA_LISTENER_NULL = 70009;
    /**
     * These equal the standard HTTP status codes, so they can be compared directly with a response
     * status.
     */
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;    
}
