/*
 * Immutable value object built once and read through getters. OTPResponseFilter needs the
 * challenge header and the finish endpoint, and ignores the config when either of them is null.
 */
package com.sap.smp.client.httpc.authflows;

/**
 * One-time password settings: the response header that marks an OTP challenge, the finish endpoint (absolute, or
 * relative to the challenged URL) with the query parameter that shows the web flow has reached it, and the name of
 * the query parameter by which the OTP page is told where to return after a successful login.
 */
public class OTPConfig {

	/**
	 * The filter triggers only when the response headers contain this exact key.
	 */
	private final String authChallengeHeader;
	private final String finishEndpoint;
	/**
	 * This value is handed on unchanged to the web strategy and the activity, which match it
	 * against the URLs the web view navigates to.
	 */
	private final String finishEndpointParam;
	private final String redirectToOriginalURLParam;

	/**
	 * No argument is checked here, so every field may be null.
	 */
	public OTPConfig(final String authChallengeHeader, final String finishEndpoint, final String finishEndpointParam,
			final String redirectToOriginalURLParam) {
		this.authChallengeHeader = authChallengeHeader;
		this.finishEndpoint = finishEndpoint;
		this.finishEndpointParam = finishEndpointParam;
		this.redirectToOriginalURLParam = redirectToOriginalURLParam;
	}

	public String getAuthChallengeHeader() {
		return this.authChallengeHeader;
	}

	public String getFinishEndpoint() {
		return this.finishEndpoint;
	}

	public String getFinishEndpointParam() {
		return this.finishEndpointParam;
	}

	public String getRedirectToOriginalURLParam() {
		return this.redirectToOriginalURLParam;
	}
}
