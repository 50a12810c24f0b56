package com.sap.smp.client.httpc.exceptions;

import java.io.IOException;
import java.net.URL;

/***
 * Exception thrown when an exceptional situation occur in URL redirect.
 * */
public final class InvalidRedirectUrlException extends IOException {

	/**
	 * Fixed serial version so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -5605184357452493208L;

	/**
	 * This contains the last URL that contain the exception in redirect.
	 * */
	public final URL invalidRedirectUrl;

	/**
	 * Creates the exception for the given invalid redirect URL.
	 * */
	public InvalidRedirectUrlException(URL url) {
		// The URL is kept both in the message and in a public field so callers can inspect it
		// without parsing text.
		super("Invalid redirect URL: " + url);
		invalidRedirectUrl = url;
	}
}
