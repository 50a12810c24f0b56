/*
 * Immutable value object: the constructor stores the seven values as given, with no null checks or
 * copies, and each getter returns the same reference. The lists and the stream are therefore
 * shared with whoever built the response. Nothing here reads or closes the stream or disconnects
 * the connection.
 */
package com.sap.mp.cordova.plugins.authProxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * The answer to one request made by HttpsConnection. The body stream belongs to the connection,
 * which the caller disconnects once the body is read.
 */
public class RequestResponse {

	private final int _status;
	private final InputStream _in;
	private final JSONObject _responseHeaders;
	private final HttpURLConnection _urlConnection;
	private final List<String> _contentTypes;
	private final String _message;
	private final List<String> _cookiesToSet;

	/**
	 * contentTypes and cookiesToSet are both List<String>, so swapping them still compiles.
	 */
	public RequestResponse(int status, InputStream in, JSONObject responseHeaders, HttpURLConnection urlConnection,
			List<String> contentTypes, String message, List<String> cookiesToSet) {
		_status = status;
		_in = in;
		_responseHeaders = responseHeaders;
		_urlConnection = urlConnection;
		_contentTypes = contentTypes;
		_message = message;
		_cookiesToSet = cookiesToSet;
	}

	public int getStatus() {
		return _status;
	}

	/**
	 * The body, or null when there is none (a successful HEAD).
	 */
	public InputStream getInputStream() {
		return _in;
	}

	/**
	 * Header values merged per name ("v1, v2"); null when the response had no headers.
	 */
	public JSONObject getResponseHeaders() {
		return _responseHeaders;
	}

	public HttpURLConnection getUrlConnection() {
		return _urlConnection;
	}

	public List<String> getContentTypes() {
		return _contentTypes;
	}

	/**
	 * The reason phrase of the status line.
	 */
	public String getMessage() {
		return _message;
	}

	/**
	 * Each Set-Cookie header of the response as received, or null when there were none.
	 */
	public List<String> getSetCookieHeaders() {
		return _cookiesToSet;
	}
}
