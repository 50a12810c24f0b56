package com.sap.mp.cordova.plugins.authProxy;

import android.net.Uri;

import com.sap.mp.cordova.plugins.core.SMPBasePlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestWorker implements Runnable {
	
	private static List queue = new LinkedList();
	private volatile Uri webViewUri;
	private static List<Pattern> noErrorPageOn404UriList = new LinkedList<Pattern>();

	private boolean _hadFirstSuccessfulRequest = false;

	/**
	 * Puts a Pattern in the list for skipping error page on 404 requests.
	 * @param requestUriPattern Pattern used to match request URI's for which the error page
	 * should not be shown if the request returns a 404 status code.
	 */
	public static void skipErrorPageOn404For(Pattern requestUriPattern){
		synchronized(noErrorPageOn404UriList){
			noErrorPageOn404UriList.add(requestUriPattern);
		}
	}
	
	/**
	 * Runs the outgoing request on the calling thread, then queues the reply for the sending loop
	 * in run().
	 */
	public void processData(SocketChannel socket, byte[] data) {

		// make the redirected request
		byte[] response = makeRequestWithAuthProxy(data);

		// push the response to be sent back through the socket channel
		synchronized (queue) {
            queue.add(new RequestDataEvent(socket, response));

            // notify the selector thread that a response is ready to be sent
            queue.notifyAll();
        }
	}

	/**
	 * Never returns; takes queued replies in FIFO order and writes each to its socket.
	 */
	public void run() {
		while (true) {

			RequestDataEvent dataEvent;

			synchronized (queue) {
				// The loop re-checks after every wake-up, so spurious or interrupted wake-ups
				// never remove from an empty queue.
				while (queue.isEmpty()) {
					try {
						queue.wait();
					}
					catch (InterruptedException e) {
						AuthProxy.clientLogger.logError("InterrupedException while waiting for something to be added to the queue: " + e.getLocalizedMessage());
						AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
					}
				}
				dataEvent = (RequestDataEvent) queue.remove(0);
			}

			RequestRedirector.send(dataEvent.socket, dataEvent.data);
		}
	}

	private byte[] makeRequestWithAuthProxy(byte[] requestBytes) {
		AuthProxy.clientLogger.logDebug("Redirecting intercepted request through AuthProxy.");

		// Captured before sending so an error page is suppressed if a logon reset happens while
		// the request is in flight.
		int logonResetCount = AuthProxy.getLogonResetCount();

		byte[] endOfHeaders = "\r\n\r\n".getBytes(Charset.defaultCharset());
		// Index of the blank line that ends the headers; -1 when the request has no header
		// terminator, in which case the whole buffer is scanned as header lines and no body is
		// taken.
		int endOfHeadersIndex = firstIndexOf(requestBytes, endOfHeaders);

		boolean hasRequestBody = false;
		Scanner scanner;

		if (endOfHeadersIndex > 0) {
			// A body exists only when bytes follow the four-byte terminator; for a 120-byte
			// request whose terminator starts at 100, bytes 104..119 form a 16-byte body.
			hasRequestBody = (requestBytes.length > endOfHeadersIndex + endOfHeaders.length);
			// Only the header block is fed to the scanner so body bytes are never split into
			// header lines.
			scanner = new Scanner(new ByteArrayInputStream(Arrays.copyOfRange(requestBytes, 0, endOfHeadersIndex
					+ endOfHeaders.length)), Charset.defaultCharset().name());
		}
		else {
			scanner = new Scanner(new ByteArrayInputStream(requestBytes), Charset.defaultCharset().name());
		}

		LinkedList<String> headerLines = new LinkedList<String>();

		Pattern delimiter = Pattern.compile("\\r\\n");
		scanner.useDelimiter(delimiter);
		while (scanner.hasNext()) {
			headerLines.add(scanner.next());
		}

		RequestInfo request = new RequestInfo();

		// An empty buffer or one with only CRLF delimiters yields no lines; answer with a
		// synthetic 000 response instead of failing on the iterator.
		if (headerLines.size() < 1) {
			AuthProxy.clientLogger.logError("Error sending redirected request - no request to send!");
			return errorSendingRequest(0, "Empty request");
		}

		JSONObject headers = new JSONObject();

		// the first line from the original request should always have the method and request url
		Iterator<String> headerIterator = headerLines.iterator();
		String firstLine = headerIterator.next();
		String[] elements = firstLine.split(" ");
		// The request line must have method, target and protocol; the protocol (element 2) is
		// echoed back on the response status line.
		if (elements.length >= 3) {
			String method = elements[0];
			// convert it to uppercase for the remote server
			method = method.toUpperCase(Locale.getDefault());
			request.setMethod(method);
		}
		else {
			AuthProxy.clientLogger.logError("Method and/or url missing from line of redirected request: " + firstLine);
			return errorSendingRequest(0, "Invalid request");
		}

		String url = elements[1];

		// in case we are dealing with a request that requires a redirect, we actually get here a url
		// such as "http://127.0.0.1:port?smpKapselActualUriThatHasBeenRedirected=....". We want to get
		// the url out of the query parameter part.
		Uri requestUri = Uri.parse(url);

		String queryString = requestUri.getQuery();
		String actualRequestUri = null;

		if (queryString != null) {
			// Redirected navigations carry the real target in this query parameter; when present
			// it replaces the local address as the outgoing URL.
			if (requestUri.getQueryParameterNames().contains("smpKapselActualUriThatHasBeenRedirected")) {
				actualRequestUri = requestUri.getQueryParameter("smpKapselActualUriThatHasBeenRedirected");
			}
		}

		if (actualRequestUri != null) {
			AuthProxy.clientLogger.logDebug("Got original URI from query parameter: " + actualRequestUri);
			url = actualRequestUri;
		}

		requestUri = Uri.parse(url);

		// check if we need to convert url to https
		boolean changedPort = false;
		// Relative or host-less targets are never scheme-converted.
		if (requestUri.getScheme() != null && requestUri.getHost() != null) {
			if (requestUri.getScheme().equalsIgnoreCase("HTTP")) {
				String lowerCaseHost = requestUri.getHost().toLowerCase(Locale.getDefault());
				for (String httpsConversionUrl : AuthProxy.getHttpsConversionUrls()) {
					// Matching is by host prefix against the conversion list, so a listed entry
					// also matches any host that begins with it.
					if (lowerCaseHost.startsWith(httpsConversionUrl)) {
						// switch scheme to https, and if port 80 switch port to 443
						url = requestUri.buildUpon().scheme("https").build().toString();
						if (requestUri.getPort() == 80) {
							int portIndex = url.indexOf(":80");
							url = url.substring(0, portIndex) + ":443" + url.substring(portIndex + 3);
							changedPort = true;
						}
						AuthProxy.clientLogger.logDebug("url after https conversion: " + url);
						break;
					}
				}

			}
		}
		request.setUrl(url);
		Uri compareRequestUri = Uri.parse(url);

		// Taken from the original request line, not the possibly rewritten URL.
		String protocol = elements[2];

		int contentLength = 0;
		boolean isChunked = false;
		while (headerIterator.hasNext()) {
			String nextInputLine = headerIterator.next();
			// An empty line marks the end of the headers; the loop stops there.
			if (nextInputLine != null && !nextInputLine.isEmpty()) {
				// A line without a colon, or starting with one, has no header name and is skipped.
				if (nextInputLine.indexOf(":") <= 0) {
					AuthProxy.clientLogger.logError("line in redirected response is not in recognized format: "
							+ nextInputLine);
					continue;
				}
				String headerName = nextInputLine.substring(0, nextInputLine.indexOf(":"));
				String headerValue = nextInputLine.substring(nextInputLine.indexOf(":") + 1).trim();
				// handle host header case - need to replace 127.0.0.1:redirectedPort with actual port
				if (headerName.equalsIgnoreCase("host")) {
					// only do this case if we have also changed the port
					if (changedPort) {
						Uri uri = Uri.parse(url);
						int port = uri.getPort();
						if (changedPort && port == 80) {
							port = 443;
						}
						headerValue = uri.getHost() + ":" + port;
					}
					// The browser addressed the local interceptor, so the Host header must name
					// the real server; an absent port is filled from the scheme, giving host:443
					// for https.
					if (headerValue.equals("127.0.0.1:" + RequestRedirector.getInterceptorProxyPort())) {
						// need to replace 127.0.0.1:port value with actual host:port
						Uri uri = Uri.parse(url);
						int port = uri.getPort();
						if (port == -1) {
							if (uri.getScheme().equalsIgnoreCase("https")) {
								port = 443;
							}
							else if (uri.getScheme().equalsIgnoreCase("http")) {
								port = 80;
							}
						}
						headerValue = uri.getHost() + ":" + port;
					}
				}
				else if (headerName.equalsIgnoreCase("Content-Length")) {
					// Content-Length and Transfer-Encoding are consumed here and not forwarded;
					// they only decide how much body to copy.
					try {
						contentLength = Integer.parseInt(headerValue);
					}
					catch (NumberFormatException e) {
						AuthProxy.clientLogger.logError("Content-Length in redirected request is not a number: "
								+ headerValue);
					}
					continue;
				}
				else if (headerName.equalsIgnoreCase("transfer-encoding")) {
					isChunked = headerValue.equalsIgnoreCase("chunked");
					continue;
				}
				else if (headerName.equalsIgnoreCase("Accept-Language")) {
					/*
					 * Check if the Accept-Language header is the default "en-us,en", but if the 
					 * device locale is set to something else. If this is the case, then change
					 * the Accept-Language header to the device's locale so that the content is localized.
					 */
					Locale currentLocale = Locale.getDefault();
					// Only the exact default value is replaced, and only on a non-English device;
					// a fr_FR device sends "fr-FR,fr;q=0.8,en;q=0.6".
					if (headerValue.equals("en-us,en") && !currentLocale.getLanguage().equalsIgnoreCase("EN")) {
						String acceptLanguage = currentLocale.getLanguage()
								+ "-"
								+ currentLocale.getCountry()
								+ ","
								+ currentLocale.getLanguage()
								+ ";q=0.8,en;q=0.6";
						AuthProxy.clientLogger.logDebug("Switching Accept-Language header from " + headerValue + " to " + acceptLanguage);
						headerValue = acceptLanguage;
					}
				}
				else if (headerName.equalsIgnoreCase("origin")) {
					// convert an http origin to https if its host is in the https conversion list
					Uri originUri = Uri.parse(headerValue);
					// Origin and Referer use exact host membership in the conversion list, unlike
					// the prefix match used for the request URL.
					if((originUri.getScheme() != null && originUri.getScheme().equalsIgnoreCase("http")) && 
						originUri.getHost() != null && AuthProxy.getHttpsConversionUrls().contains(originUri.getHost().toLowerCase(Locale.getDefault()))) {
						headerValue = originUri.buildUpon().scheme("https").build().toString();
						AuthProxy.clientLogger.logDebug("origin header after https conversion: " + headerValue);
					}
				} 
				else if (headerName.equalsIgnoreCase("referer")) {
					// convert an http referer to https if its host is in the https conversion list
					Uri refererUri = Uri.parse(headerValue);
					if((refererUri.getScheme() != null && refererUri.getScheme().equalsIgnoreCase("http")) && 
						refererUri.getHost() != null && AuthProxy.getHttpsConversionUrls().contains(refererUri.getHost().toLowerCase(Locale.getDefault()))) {
						headerValue = refererUri.buildUpon().scheme("https").build().toString();
						AuthProxy.clientLogger.logDebug("referer header after https conversion: " + headerValue);
					}
				}
				// A repeated header name overwrites the earlier value, so only the last occurrence
				// is forwarded.
				try {
					headers.put(headerName, headerValue);
				}
				catch (JSONException e) {
					AuthProxy.clientLogger.logError("JSONException while getting headers from redirected request: "
							+ e.getLocalizedMessage());
					AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
				}
			}
			else {
				break;
			}
		}

		// if there was a body on this request, we need to add it to the RequestInfo
		if (hasRequestBody) {

			int availableBodyLength = requestBytes.length - endOfHeadersIndex - endOfHeaders.length;
			int bodyLength;
			// A chunked body is forwarded as all remaining bytes; otherwise Content-Length
			// decides.
			if (isChunked) {
				bodyLength = availableBodyLength;
			}
			else {
				bodyLength = contentLength;
			}
			// A missing, negative or too-large Content-Length falls back to everything after the
			// headers.
			if (bodyLength < 0 || bodyLength > availableBodyLength) {
				AuthProxy.clientLogger.logError("Content-Length of redirected request does not match its body: "
						+ bodyLength);
				bodyLength = availableBodyLength;
			}

			byte[] requestBodyBytes = new byte[bodyLength];
			// The body is taken from just after the headers, so any extra bytes after the declared
			// body are dropped.
			System.arraycopy(requestBytes, endOfHeadersIndex + endOfHeaders.length, requestBodyBytes, 0, bodyLength);
			request.setRequestBodyBytes(requestBodyBytes);
		}

		// add headers to requestInfo
		request.setHeaders(headers);

		// Challenges are answered by the connection layer, while redirects are passed back to the
		// WebView so their Location can be rewritten below.
		request.setHandleChallenges(true);
		request.setFollowRedirects(false);

		InputStream responseStream = null;
		try {

			RequestResponse response = HttpsConnection.getResponse(request);

			AuthProxy.clientLogger.logDebug("status code of redirected request: " + response.getStatus());

			// if a received status is 404, then we should show error page
			if (response.getStatus() == 404 && showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
				postReceivedErrorMessage(-14, "File not found.", request.getUrl(),
						"Err_Type_FileNotFound");
			}

			JSONObject responseHeaders = response.getResponseHeaders();
			boolean hasContentLength = false;
			String contentLengthName = null;
			boolean hasTransferEncoding = false;
			String contentEncoding = null;

			responseStream = response.getInputStream();
			byte[] responseStreamBytes;

			// for 3xx redirect status codes, set a read timeout because we might not actually get data
			if (response.getStatus() >= 301 && response.getStatus() <= 307) {
				responseStreamBytes = readAllBytes(responseStream, 5000);
			}
			else {
				responseStreamBytes = readAllBytes(responseStream);
			}

			// check headers for content-length and content-encoding
			Iterator<String> headerNames = responseHeaders.keys();
			while (headerNames.hasNext()) {
				String headerName = headerNames.next();

				if (headerName.equalsIgnoreCase("content-length")) {
					hasContentLength = true;
					contentLengthName = headerName;
				}

				if (headerName.equalsIgnoreCase("transfer-encoding")) {
					hasTransferEncoding = true;
				}

				if (headerName.equalsIgnoreCase("content-encoding")) {
					contentEncoding = responseHeaders.optString(headerName);
				}
			}

			// if there was no transfer encoding, add transfer-encoding: chunked
			// TODO: if there was content and no content-length, perhaps we should add a correct content-length
			if (!hasTransferEncoding) {
				responseHeaders.put("Transfer-Encoding", "chunked");
			}

			// remove Content-Length header since the body is sent chunked
			if (hasContentLength) {
				responseHeaders.remove(contentLengthName);
			}

			String message = " " + response.getMessage();

			StringBuilder responseBuilder = new StringBuilder();
			responseBuilder.append(protocol + " " + response.getStatus() + message + "\r\n");

			boolean removedGzipEncoding = false;
			String contentEncodingHeader = null;

			Iterator<String> responseHeaderNames = responseHeaders.keys();
			List<String> setCookieHeaders = response.getSetCookieHeaders();
			while (responseHeaderNames.hasNext()) {
				String headerName = responseHeaderNames.next();
				String headerValue = responseHeaders.getString(headerName);

				// if using the mime type workaround, need to strip out ";charset=..." portion of text/html content
				// types
				if (AuthProxy.isUsingMimeTypeWorkaround() && headerName.equalsIgnoreCase("content-type")
						&& headerValue.toLowerCase(Locale.getDefault()).startsWith("text/html")) {
					int semiColonIndex = headerValue.indexOf(";");
					if (semiColonIndex >= 0) {
						headerValue = headerValue.substring(0, semiColonIndex);
					}
				}

				if (headerName.equalsIgnoreCase("location")) {

					/*
					 * if a redirect has an https location, add its host to the
					 * https conversion list and convert the location to http
					 */
					if ((response.getStatus() >= 300) && (response.getStatus() < 400)) {
						Uri location = Uri.parse(headerValue);

						if (location.getScheme() != null && location.getScheme().equalsIgnoreCase("https")
								&& location.getHost() != null) {

							if (!AuthProxy.getHttpsConversionUrls().contains(location.getHost().toLowerCase(Locale.getDefault()))
									|| (!location.getScheme().equalsIgnoreCase("HTTP"))) {
								AuthProxy.getHttpsConversionUrls().add(location.getHost().toLowerCase(Locale.getDefault()));
							}

							headerValue = location.buildUpon().scheme("http").build().toString();
						}
					}
				}
				else if (headerName.equalsIgnoreCase("content-type")
						&& (headerValue.toLowerCase(Locale.getDefault()).contains("text/html") || AuthProxy.getAggressiveUrlRewritingEnabled()
								&& headerValue.toLowerCase(Locale.getDefault()).contains("application/javascript"))) {

					/*
					 * scan the html (and js) body for https urls, convert them
					 * to http and add their hosts to the https conversion list
					 */
					try {

						String responseString = new String(responseStreamBytes, Charset.defaultCharset());

						// A gzip body is unzipped before the rewrite; the rewritten text is sent
						// uncompressed and the Content-Encoding header is then dropped.
						if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
							byte[] unzipped = readAllBytes(new GZIPInputStream(new ByteArrayInputStream(responseStreamBytes)));
							responseString = new String(unzipped, Charset.defaultCharset());

						}

						String rewriteRegex = "[[src|href|action|url]=[\\\"|']?](https[:|&#x3a;][/|&#x2f;][/|&#x2f;][^\\\"|'|/]*)[\\\"|'|/]";
						if (AuthProxy.getAggressiveUrlRewritingEnabled()) {
							rewriteRegex += "|(https)[:|&#x3a;|\\\"]";
						}
						Pattern pattern = Pattern.compile(rewriteRegex);
						String modifiedString = responseString;
						Matcher matcher = pattern.matcher(modifiedString);
						int findIndex = 0;
						// The matcher is rebuilt after each edit because the string changes
						// length; searching resumes after the replaced part so the same URL is not
						// matched again.
						while (matcher.find(findIndex)) {
							if (matcher.group(1) != null) {
								modifiedString = modifiedString.substring(0, matcher.start(1))
										+ convertUrlFromResponse(matcher.group(1))
										+ modifiedString.substring(matcher.end(1));
								findIndex = matcher.end(1);
							}
							else if (matcher.group(2) != null) {
								// For the aggressive alternative only the trailing "s" of "https"
								// is cut, keeping the "http" prefix.
								modifiedString = modifiedString.substring(0, matcher.start(2) + "http".length())
										+ modifiedString.substring(matcher.end(2));
								findIndex = matcher.end(2);
							}

							matcher = pattern.matcher(modifiedString);
						}

						removedGzipEncoding = true; // this flag prevents
													// header from being sent
													// later, since we unzipped
													// the data and don't need
													// the header anymore
						responseString = modifiedString;
						responseStreamBytes = responseString.getBytes(Charset.defaultCharset());

					}
					catch (IOException e) {
						AuthProxy.clientLogger.logError("IOException while checking html body for https urls: "
								+ e.getLocalizedMessage());
						AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
					}
				}

				// if we need to save the content-encoding header for later,
				// store it and continue without adding it to responseBuilder
				if (headerName.equalsIgnoreCase("content-encoding")) {
					contentEncodingHeader = headerName + ": " + headerValue + "\r\n";
					continue;
				}

				// if it is a Set-Cookie header and there were multiple, add a new header for each item
				if (setCookieHeaders != null && headerName.equalsIgnoreCase("Set-Cookie")) {
					Iterator<String> iterator = setCookieHeaders.iterator();
					while (iterator.hasNext()) {
						responseBuilder.append("Set-Cookie: " + iterator.next() + "\r\n");
					}
				}
				else {
					responseBuilder.append(headerName + ": " + headerValue + "\r\n");
				}
			}

			// if we did not remove the gzip from the html body, we need to put the content-encoding in the response
			// headers
			if (contentEncodingHeader != null && !removedGzipEncoding) {
				responseBuilder.append(contentEncodingHeader);
			}

			// append an empty line
			responseBuilder.append("\r\n");

			if (responseStreamBytes != null) {

				// add the chunk size before the chunk data, and then end the chunk data with another carriage return
				// line feed
				responseBuilder.append(Integer.toHexString(responseStreamBytes.length) + "\r\n");

				// get string ready to send back over socket
				String sResponse = responseBuilder.toString();

				byte[] allResponseBytes = sResponse.getBytes(Charset.defaultCharset());
				byte[] startChunkBytes = allResponseBytes;
				allResponseBytes = appendBytes(startChunkBytes, responseStreamBytes);
				byte[] endChunkBytes = "\r\n0\r\n\r\n".getBytes(Charset.defaultCharset());
				// add endChunkBytes to the end of allResponseBytes
				allResponseBytes = appendBytes(allResponseBytes, endChunkBytes);

				// Once any request succeeds, a failure while a file: page is shown no longer
				// produces an error page.
				_hadFirstSuccessfulRequest = true;
				return allResponseBytes;
			}
			else {
				// need some way of communicating back to the plugin that the
				// request did not work
				return errorSendingRequest(0, "Error sending request");
			}

		}
		catch (AuthProxyException e) {
			AuthProxy.clientLogger.logError("AuthProxyException: " + e.getLocalizedMessage());
			AuthProxy.logStackTrace(AuthProxy.clientLogger, e);

			// handle bad server certificate exception
			if (e.getErrorCode() == -109) {
				if (e.getCause().toString() != null && showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
					if (e.getCause().toString().contains("java.security.cert.CertPathValidatorException")) {
						postReceivedErrorMessage(-4, String.format(
								"The CA that signed the URL '%s' is not trusted by your device.",
								request.getUrl()), request.getUrl(), "Err_Type_ServerCertificateNotTrust");
					}
					else {
						if (e.getCause().toString().contains("java.io.IOException")
								&& e.getCause().toString().contains("was not verified")) {
							postReceivedErrorMessage(-4,
									String.format(
											"The common name used by the server certificate does not match the URL: '%s'",
											request.getUrl()), request.getUrl(),
									"Err_Type_ServerCertificateCommonNameDoesNotMatchURL");
						}
						else {
							postReceivedErrorMessage(-4, String.format(
									"The server certificate failed validation on client side. Details :%s.",
									e.getLocalizedMessage()), request.getUrl(), "Err_Type_ServerCertificateValidation");
						}
					}
				}

				return errorSendingRequest(-2, "Bad server certificate");
			}
			else if (e.getErrorCode() == -108) {
				// bad client certificate
				if (showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
					postReceivedErrorMessage(-11, String.format(
							"Certificate could not be used for connecting to the server. Details :%s.",
							e.getLocalizedMessage()), request.getUrl(), "Err_Type_ClientCertificateValidation");
				}

				return errorSendingRequest(403, "Bad client certificate");
			}
			else if (e.getErrorCode() == -404) {
				if (showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
					postReceivedErrorMessage(-14, "File not found.", request.getUrl(),
							"Err_Type_FileNotFound");
				}

				return errorSendingRequest(404, "File not found");
			}
			else if (e.getErrorCode() == -120) {
				// connection time out
				if (showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
					postReceivedErrorMessage(-8, "Timeout connecting to the server.",
							request.getUrl(), "Err_Type_TimeOut");
				}

				return errorSendingRequest(0, "Connection Time out");
			}
			else {
				// other errors: show an error page for connection failures
				if (e.getErrorCode() == -1) {
					if (e.getCause().toString() != null && showErrorPageOnFailure(compareRequestUri, logonResetCount)) {
						if (e.getCause().toString().contains("java.net.ConnectException")
								&& e.getCause().toString().contains("failed to connect")) {
							postReceivedErrorMessage(-6, String.format(
									"Server is down. Unable to reach the server: URL='%s'", request.getUrl()),
									request.getUrl(), "Err_Type_ServerIsDown");
						}
						else if (e.getCause().toString().contains("java.net.SocketException")
								&& e.getCause().toString().contains("Connection reset by peer")) {
							postReceivedErrorMessage(-8, "Timeout connecting to the server.",
									request.getUrl(), "Err_Type_TimeOut");
						}
						else {
							postReceivedErrorMessage(-6, String.format(
									"Unable to reach the host: URL='%s'", request.getUrl()), request.getUrl(),
									"Err_Type_UnableToReachHost");
						}
					}
				}
			}
		}
		catch (JSONException e) {
			AuthProxy.clientLogger.logError("JSONException: " + e.getLocalizedMessage());
			AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
		}
		finally {
			if (responseStream != null) {
				try {
					responseStream.close();
				}
				catch (IOException e) {
					AuthProxy.clientLogger.logError("Exception while closing response stream: "
							+ e.getLocalizedMessage());
					AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
				}
			}
		}

		// Reached after any unhandled AuthProxyException or JSONException.
		return errorSendingRequest(0, "Error sending request");
	}

	/**
	 * Posts an error message with the given errorCode, description, url and error type. If the error
	 * code is -4 (bad server certificate) or -11 (bad client certificate), it posts a plugin
	 * message named "smpSslErrorBadServerCertificate". Else, it posts an onReceivedError message.
	 * @param errorCode error code to post
	 * @param errorDescription error description to post
	 * @param errorUrl url of the failed request
	 * @param errorType error type to post
	 */
	private static void postReceivedErrorMessage(int errorCode, String errorDescription, String errorUrl, String errorType) {

		final JSONObject data = new JSONObject();
		try {
			data.put("errorCode", errorCode);
			data.put("description", errorDescription);
			data.put("url", errorUrl);
			data.put("errorType",errorType); 
			AuthProxy.clientLogger.logError(String.format(
					"AuthoProxyException posts onReceivedError: Error code=%s Description=%s URL=%s ErrorType=%s",
					data.get("errorCode"), data.get("description"), data.get("url"),data.get("errorType")));
		}
		catch (JSONException jsone) {
			AuthProxy.logStackTrace(AuthProxy.clientLogger, jsone);
			AuthProxy.clientLogger.logError(jsone.toString());
		}

		try {
			// Both certificate error codes go to the certificate message channel; everything else
			// is reported as onReceivedError.
			if (errorCode == -4 || errorCode == -11) {
				AuthProxy.getWebView().getPluginManager().postMessage("smpSslErrorBadServerCertificate", data);
			}
			else {
				AuthProxy.getWebView().getPluginManager().postMessage("onReceivedError", data);
			}
		}
		catch (ConcurrentModificationException cme) {
			// if ConcurrentModificationException thrown when attempting to post an error page, log a warning,
			// do not show the error page, and continue
			AuthProxy.clientLogger
					.logWarning("ConcurrentModificationException while posting message for unkown error: "
							+ cme.getLocalizedMessage());
		}

	}

	/**
	 * @param arrayToSearch the byte array that will be searched
	 * @param arrayToFind the byte array that will be searched for
	 * @return index at which the arrayToFind exists within arrayToSearch
	 */
	static int firstIndexOf(byte[] arrayToSearch, byte[] arrayToFind) {
		// The bound stops the inner loop from reading past the end; searching 10 bytes for a
		// 4-byte pattern tries start positions 0 through 6.
		for (int i = 0; i < arrayToSearch.length - (arrayToFind.length - 1); i++) {
			int j = 0;
			for (j = 0; j < arrayToFind.length; j++) {
				// A mismatch abandons this start position; a match on the last byte of the pattern
				// returns the start index.
				if (arrayToSearch[i + j] != arrayToFind[j]) {
					break;
				}
				else if (j == arrayToFind.length - 1) {
					return i;
				}
			}
		}
		// Returned when the pattern never occurs, including when the searched array is shorter
		// than the pattern.
		return -1;
	}

	/**
	 * @param statusCode error status code to send in HTTP response
	 * @param reasonPhrase message to accompany error status code
	 * @return byte array containing HTTP Response with the given status code and reason phrase
	 */
	private byte[] errorSendingRequest(int statusCode, String reasonPhrase) {
		AuthProxy.clientLogger.logError("Error sending intercepted request: " + reasonPhrase);

		StringBuilder responseBuilder = new StringBuilder();

		String statusCodeString = Integer.toString(statusCode);
		// A zero code is written as "000" so the status line still has three digits.
		if (statusCode == 0) {
			statusCodeString = "000";
		}

		responseBuilder.append("HTTP/1.1 " + statusCodeString + " " + reasonPhrase + "\r\n");
		responseBuilder.append("Transfer-Encoding: chunked\r\n");
		responseBuilder.append("\r\n");
		// An empty final chunk, so the chunked error response has no body.
		responseBuilder.append("0\r\n\r\n");

		return responseBuilder.toString().getBytes(Charset.defaultCharset());
	}

	/**
	 * @param first byte array that first bytes will be copied from
	 * @param second byte array that next bytes will be copied from
	 * @return new byte array containing both first and second array of bytes
	 */
	private byte[] appendBytes(byte[] first, byte[] second) {
		byte[] both = new byte[first.length + second.length];
		System.arraycopy(first, 0, both, 0, first.length);
		System.arraycopy(second, 0, both, first.length, second.length);

		return both;
	}

	static byte[] readAllBytes(final InputStream responseStream) {
		return readAllBytes(responseStream, 0);
	}

	/**
	 * Calls a callable in a separate thread that reads all bytes on the inputstream. If timeoutInMilliseconds is not 0,
	 * a timeout is set and an empty array is returned if reading takes longer than that.
	 * @param responseStream stream from which data will be read
	 * @param timeoutInMilliseconds if not 0, reading data will time out after this value is reached
	 * @return byte array containing all bytes read from the inputstream
	 */
	private static byte[] readAllBytes(final InputStream responseStream, int timeoutInMilliseconds) {
		if (responseStream != null) {

			try {
				// The read runs on the Cordova thread pool so the caller can wait for it with a
				// timeout.
				Callable<byte[]> readAllBytesCallable = new Callable<byte[]>() {

					public byte[] call() {
						LinkedList<byte[]> byteArrays = new LinkedList<byte[]>();
						LinkedList<Integer> byteArraySizes = new LinkedList<Integer>();

						int size = 8192;
						int index = 0;
						byteArrays.add(new byte[size]);
						byte[] allBytes = new byte[0];

						try {
							// Each read fills a fresh 8192-byte buffer and records its count; the
							// last buffer is the one that hit end of stream and is skipped when
							// joining.
							int bytesRead = responseStream.read(byteArrays.get(index));
							int totalBytesRead = 0;
							while (bytesRead != -1) {
								byteArraySizes.add(bytesRead);
								index++;
								totalBytesRead += bytesRead;
								byteArrays.add(new byte[size]);
								bytesRead = responseStream.read(byteArrays.get(index));
							}

							allBytes = new byte[totalBytesRead];
							int currentPosition = 0;
							for (int i = 0; i < byteArrays.size() - 1; i++) {
								System.arraycopy(byteArrays.get(i), 0, allBytes, currentPosition,
										byteArraySizes.get(i));
								currentPosition += byteArraySizes.get(i);
							}
						}
						catch (IOException e) {
							AuthProxy.clientLogger
									.logError("IOException while reading redirected response bytes: "
											+ e.getLocalizedMessage());
							AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
						}

						return allBytes;
					}
				};

				if (timeoutInMilliseconds == 0) {
					return AuthProxy.getCordovaInterface().getThreadPool().submit(readAllBytesCallable).get();
				}
				else {
					return AuthProxy.getCordovaInterface().getThreadPool().submit(readAllBytesCallable)
							.get(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
				}
			}
			catch (InterruptedException e) {
				AuthProxy.clientLogger.logError("InterruptedException while reading responseStream: "
						+ e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			}
			catch (ExecutionException e) {
				AuthProxy.clientLogger.logError("ExecutionException while reading responseStream: "
						+ e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			}
			catch (TimeoutException e) {
				AuthProxy.clientLogger.logError("TimeoutException while reading responseStream: "
						+ e.getLocalizedMessage());
				SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
			}
		}
		// A null stream, an interruption, a failure or a timeout all give an empty body, never
		// null.
		return new byte[0];
	}

	/**
	 * If the url is an https url, convert it to http and add its host to the https conversion list.
	 * Otherwise, return the url unchanged.
	 * @param urlString original url
	 * @return new url if it was replaced due to https, or original url unchanged otherwise.
	 */
	private String convertUrlFromResponse(String urlString) {

		try {
			// HTML-encoded ":" and "/" are decoded only to parse the host; the returned URL keeps
			// its original encoding.
			String encodedUrlString = urlString.replaceAll("(?i)&#x3a;", ":");
			encodedUrlString = encodedUrlString.replaceAll("(?i)&#x2f;", "/");
			URL url = new URL(encodedUrlString);

			if (urlString.toLowerCase(Locale.getDefault()).startsWith("https")) {
				// Only the first "https" is replaced, keeping the rest of the URL as written.
				String urlConvertedToHttp = urlString.replaceFirst("https", "http");

				// use this converted url in the response, and add this host to our list of https conversion url's
				String host = url.getHost().toLowerCase(Locale.getDefault());
				if (!AuthProxy.getHttpsConversionUrls().contains(host)) {
					AuthProxy.getHttpsConversionUrls().add(host);
				}
				return urlConvertedToHttp;
			}
		}
		catch (MalformedURLException e) {
			AuthProxy.clientLogger.logWarning("Was supposed to convert Url from response, but Url was malformed.");
		}

		return urlString;

	}

	/**
	 * If the request URI does not match a pattern in the list, then check if the requestUri is the
	 * current url that the WebView is displaying and that no logon reset happened since the request started.
	 * If both of those are true, then an error page should be displayed.
	 * @param requestUri URI of the request
	 * @param logonResetCount the logon reset count when the request was started
	 * @return True if the error page should be displayed for this request.
	 */
	private boolean showErrorPageOnFailure(Uri requestUri, int logonResetCount){
		boolean showPage = false;

		if(!AuthProxy._allowErrorPageOn404){
			AuthProxy.clientLogger.logDebug("Skipping error page due to _allowErrorPageOn404 being false");	
		}
		else if (AuthProxy.getAllowErrorPage()) {

			// Same lock as skipErrorPageOn404For, so patterns can be added while this list is
			// read.
			synchronized(RequestWorker.noErrorPageOn404UriList) {
				String strUri = requestUri.toString();
				for (Pattern pattern : RequestWorker.noErrorPageOn404UriList) {
					Matcher matcher = pattern.matcher(strUri);
					if (matcher.matches()) {
						// A URI matching a registered pattern never shows the error page.
						return showPage;
					}
				}

			}

			String path = requestUri.getPath();
			if(path == null || !path.toLowerCase(Locale.getDefault()).endsWith("favicon.ico")) {
				// a failed favicon.ico request does not show the error page
				webViewUri = null;
				AuthProxy.getCordovaInterface().getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						webViewUri = Uri.parse(AuthProxy.getWebView().getEngine().getUrl());
					}
				});

				// Blocks this worker until the UI thread has read the WebView URL; that URL must
				// parse to a non-null Uri or this never ends.
				while (webViewUri == null) {
					// while the runnable executes getting the URL, sleep for a tiny bit
					try {
						Thread.sleep(10);
					}
					catch (InterruptedException e1) {
						AuthProxy.clientLogger.logError("Thread interrupted getting webViewUri.");
					}
				}

				// A logon reset since the request started suppresses the page.
				if (logonResetCount >= AuthProxy.getLogonResetCount()) {
					// only if no logon reset happened since the request was started
					if (webViewUri.getScheme() != null && webViewUri.getScheme().equalsIgnoreCase("file")
							&& !_hadFirstSuccessfulRequest) {
						showPage = true;
					}
					else if (webViewUri.getHost() != null && webViewUri.getHost().equals(requestUri.getHost())
							&& webViewUri.getPath().equals(requestUri.getPath()) && webViewUri.getPort() == requestUri
							.getPort()) {
						showPage = true;
					}
				}
			}
		}
		return showPage;
	}

}
