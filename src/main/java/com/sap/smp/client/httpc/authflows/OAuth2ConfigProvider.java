package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AccessTokenProxy;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2Config;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.events.ISendEvent;

/**
 * Common interface for the OAuth2 flow config providers. Provides two methods for that:
 * <ol>
 * <li>One (which will be called first) for providing access tokens on-the-fly for the current request.
 * <li>A second (which will be called if the first one provides nothing back) for providing the configuration.
 * </ol>
 */
public interface OAuth2ConfigProvider {
	/**
	 * Called right before perfoming the request so that the application has a chance to supply{@link OAuth2AccessTokenProxy} for direct usage in the
	 * request.
	 * @param request the request so far
	 * @return an {@link OAuth2AccessTokenProxy} which content will be directly sent as access token in the request without any additional introspection
	 *         or processing.
	 */
	OAuth2AccessTokenProxy provideAccessToken(ISendEvent request);

	/**
	 * Called after a call to {@link #provideAccessToken(ISendEvent)} with result {@code null} in order to check if the application is capable of
	 * providing proper OAuth2 configuration which allows for the OAuth2 flow to be performed and valid access token to be retrieved.
	 * @param request the request so far
	 * @return the result has to be an instance of a type that extends {@code AbstractOAuth2BearerTokenWebFlowConfig}. If anything else is returned, the
	 *         request will be cancelled with {@link OAuth2Cancellation#UNSUPPORTED_CONFIG}.
	 */
	OAuth2Config provideConfiguration(ISendEvent request);

	/**
	 * The first argument is the response and the second an identifier string; the value returned
	 * is what OAuth2DeclinedResponseCancellation carries in object when a provider declines a
	 * response.
	 */
	Object isAcceptedResponse(IReceiveEvent response, String id);
}
