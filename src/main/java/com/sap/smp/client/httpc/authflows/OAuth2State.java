/*
 * Immutable pair, fixed in the constructor, whose package-visible final fields
 * OAuth2ResponseFilter reads directly without getters.
 */
package com.sap.smp.client.httpc.authflows;

/**
 * The OAuth2 provider and access token a conversation's request was sent with; kept in the conversation context
 * so that the response filter can ask the provider whether it accepts the response.
 */
final class OAuth2State {

	final OAuth2ConfigProvider provider;
	final String accessToken;

	OAuth2State(final OAuth2ConfigProvider provider, final String accessToken) {
		this.provider = provider;
		this.accessToken = accessToken;
	}
}
