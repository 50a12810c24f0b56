/*
 * The constant's name() is used directly as the request method of the connection.
 */
package com.sap.smp.client.httpc;

/**
 * The HTTP verb of a conversation. The constant names are the verbs as they appear in the request line.
 */
public enum HttpMethod {
	GET,
	POST,
	DELETE;
}
