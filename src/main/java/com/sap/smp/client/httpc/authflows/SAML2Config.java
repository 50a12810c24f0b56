/*
 * Immutable value object set once in the constructor. SAML2ResponseFilter ignores the config when
 * the header or the finish endpoint is null.
 */
package com.sap.smp.client.httpc.authflows;

/**
 * SAML2 settings: the response header that marks a SAML2 challenge, and the finish endpoint (absolute, or relative
 * to the challenged URL) together with the query parameter that shows the web flow has reached it.
 */
public class SAML2Config {

	private final String authChallengeHeader;
	private final String finishEndpoint;
	private final String finishEndpointParam;

	/**
	 * No argument is checked, so any field may be null. A relative endpoint is resolved later
	 * against the URL of the challenged response.
	 */
	public SAML2Config(final String authChallengeHeader, final String finishEndpoint, final String finishEndpointParam) {
		this.authChallengeHeader = authChallengeHeader;
		this.finishEndpoint = finishEndpoint;
		this.finishEndpointParam = finishEndpointParam;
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
}
