/*
 * Checks each response against the OAuth2 state stored in the conversation context. With no stored
 * state, or a provider that accepts the response, the response goes on down the filter chain. When
 * the provider declines it, filtering stops and the provider's answer is wrapped as the
 * cancellation result. The filter holds no state of its own besides the logger, so one instance
 * can serve any number of conversations.
 */
package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.OAUTH2_STATE;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.OAUTH2_RESPF;

import android.content.Context;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.util.Map;

/**
 * Asks the provider whose access token the request carried whether it accepts the response; a non-null answer
 * cancels the conversation with an {@link OAuth2DeclinedResponseCancellation}.
 */
final class OAuth2ResponseFilter implements IResponseFilter {

	private final ClientLogger logger;

	OAuth2ResponseFilter(Context appContext) {
		// The logger is fetched once per filter instance. Its level is read again at each call, so
		// a level change takes effect on the next response.
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);
	}

	@Override
	public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
		// The map may be null when nothing was stored for the conversation. State is then null
		// too, and the response passes through.
		final Map<String, Object> stateMap = event.getConversationContext().getStateMap(OAUTH2_STATE, false);
		final Object state = stateMap != null ? stateMap.get(OAUTH2_STATE) : null;
		// instanceof also rejects a null state, so only a full OAuth2State reaches the provider.
		if (state instanceof OAuth2State) {
			final OAuth2State oauth2State = (OAuth2State) state;
			// The provider gets the same token the request was sent with, not whatever token is
			// current now.
			final Object declined = oauth2State.provider.isAcceptedResponse(event, oauth2State.accessToken);
			if (declined != null) {
				if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("The OAuth2 config provider '" + oauth2State.provider + "' declined the response. Cancelling conversation."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// chain.filter() is not called on this path, so the remaining filters are not run
				// from here.
				return new OAuth2DeclinedResponseCancellation(declined);
			}
		}
		return chain.filter();
	}

	@Override
	public Object getDescriptor() {
		return OAUTH2_RESPF;
	}
}
