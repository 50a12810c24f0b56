/*
 * Gives the Apache client a PATCH method; the entity-enclosing base lets a body be attached, and
 * URI.create rejects a malformed url with IllegalArgumentException.
 */
package com.sap.mobile.lib.request;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * HTTP PATCH request (the legacy Apache client on Android has none).
 */
@Deprecated
public class HttpPatch extends HttpEntityEnclosingRequestBase {
	public static final String METHOD_NAME = "PATCH";

	public HttpPatch(String uri) {
		super();
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
