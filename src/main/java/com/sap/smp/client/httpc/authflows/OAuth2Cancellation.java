package com.sap.smp.client.httpc.authflows;

/**
 * The cancellation tokens used when canceling the OAuth2 flow without an exception. Normally one would not bother about those and can safely ignore them.
 *
 */
public enum OAuth2Cancellation {

	/**
	 * Cancellation token issued when the OAuth2 config provider did not produce a valid configuration.
	 */
	UNSUPPORTED_CONFIG,

	/**
	 * Cancellation token issued when the OAuth2 flow was cancelled due to an authentication failure.
	 */
	OAUTH2_BEARERTOKEN_WEBFLOW_AUTH_FAILED;
}
