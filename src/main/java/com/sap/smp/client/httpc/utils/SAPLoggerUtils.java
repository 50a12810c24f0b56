package com.sap.smp.client.httpc.utils;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;

import java.util.List;
import java.util.Map;

public final class SAPLoggerUtils {

	private enum AuthorizationTypes {
		Basic, Digest, Bearer
	};

	public static final String LOGGER_ID = "com.sap.smp.http";

	/**
	 * Helper for logging the Response and related request details.
	 * String outputs are safe (i.e. they obfuscate authorization values).
	 * Nothing is logged if the event, the logger or the log level is null.
	 * @param receiveEvent - the receive event containing all the data
	 * @param logger - the logger to be used
	 * @param logLevel - the log level to be used
	 * @param includeRequestHeaders - whether to include the Request headers dump or not
	 * @param includeResponseHeaders - whether to include the Response headers dump or not
	 */
	public static void logResponseDetails(final IReceiveEvent receiveEvent, final ClientLogger logger,
			final ClientLogLevel logLevel, final boolean includeRequestHeaders, final boolean includeResponseHeaders) {
		if (receiveEvent == null || logger == null || logLevel == null) {
			return;
		}

		// Logging is skipped only for null arguments; headers maps from the events are assumed
		// non-null.
		logger.log(logLevel, "Response status: " + receiveEvent.getResponseStatusCode());
		logger.log(logLevel, "Content type: " + receiveEvent.getContentType());
		logger.log(logLevel, "Original request URL: " + receiveEvent.getSendEvent().getRequestURL());
		// Both URL lines read the send event's request URL, so they always print the same value.
		logger.log(logLevel,
				"Response URL (might differ in case of redirect): " + receiveEvent.getSendEvent().getRequestURL());

		if (includeRequestHeaders) {
			logger.log(logLevel, "---------------");
			logger.log(logLevel, "Request header dump:");
			for (final Map.Entry<String, String> header : receiveEvent.getSendEvent().getRequestHeaders().entrySet()) {
				// Case-insensitive match on the header name; only the Authorization value is
				// masked.
				if (header.getKey().toLowerCase().equals("authorization")) {
					logger.log(logLevel, "=> " + header.getKey() + ": "
							+ obfuscateAuthorizationHeaderValue(header.getValue()));
				} else {
					logger.log(logLevel, "=> " + header.getKey() + ": " + header.getValue());
				}
			}
			logger.log(logLevel, "---------------");
		}

		if (includeResponseHeaders) {
			logger.log(logLevel, "---------------");
			logger.log(logLevel, "Response header dump:");
			for (final Map.Entry<String, List<String>> responseHeaders : receiveEvent.getResponseHeaders().entrySet()) {
				final String headerName = responseHeaders.getKey();
				final List<String> headerValues = responseHeaders.getValue();

				if (headerValues == null || headerValues.isEmpty()) {
					final String errorMsg = "=> " + headerName + ": " + "<no values were given>";
					logger.log(logLevel, errorMsg);
					continue;
				}

				if (headerValues.size() == 1) {
					logger.log(logLevel, "=> " + headerName + ": " + headerValues.get(0));
					continue;
				}

				logger.log(logLevel, "=> Header (multiple values): " + headerName);
				for (String currentValue : headerValues) {
					logger.log(logLevel, "===> Value: " + currentValue);
				}
			}
			logger.log(logLevel, "---------------");
		}
	}

	// hide the constructor
	private SAPLoggerUtils() {
	}

	/**
	 * Keeps only a recognised scheme name, e.g. "Bearer abc" becomes "Bearer ***************";
	 * anything else is fully masked.
	 */
	private static String obfuscateAuthorizationHeaderValue(String toobfuscate) {
		final String obfuscator = "***************";
		String authType = obfuscator;

		for (AuthorizationTypes type : AuthorizationTypes.values()) {
			if (toobfuscate.startsWith(type.toString())) {
				authType = type.toString() + " " + authType;
				break;
			}
		}

		return authType;
	};
}
