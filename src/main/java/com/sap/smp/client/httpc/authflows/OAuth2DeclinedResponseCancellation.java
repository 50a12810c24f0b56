package com.sap.smp.client.httpc.authflows;

/**
 * A class that is being returned by the response filter when a candidate config provider admitted to be responsible for the response and cancelled it.
 * It contains the object that is returned from the provider.
 */
public final class OAuth2DeclinedResponseCancellation {

	/**
	 * token is kept as given and may be any type, including null.
	 */
	public OAuth2DeclinedResponseCancellation(Object token) {
		object = token;
	}

	/**
	 * The object returned by the config provider, e.g. the result of {@link OAuth2ConfigProvider#isAcceptedResponse(IReceiveEvent, String)}.
	 */
	public final Object object;
}
