package com.sap.mobile.lib.request;

/**
 * This enumeration contains used URL protocols.
 */
@Deprecated
public enum ConnectionProtocolEnum {

    /**
     * Use secure Hypertext Transfer Protocol for HTTP connection.
     */
    HTTPS,

    /**
     * Use Hypertext Transfer Protocol for HTTP connection.
     */
    HTTP
}
