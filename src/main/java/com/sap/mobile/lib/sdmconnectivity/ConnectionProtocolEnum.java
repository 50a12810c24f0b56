package com.sap.mobile.lib.sdmconnectivity;

/**
 * This Enumeration is used to specify on {@link ConnectionFactory} which protocol to be used for the connection. The communication protocol can be either HTTP or HTTPS
 */
@Deprecated
public enum ConnectionProtocolEnum
{
	/**
	 * getHttpClient uses toString() of these constants as the scheme name.
	 */
	HTTPS, HTTP
}
