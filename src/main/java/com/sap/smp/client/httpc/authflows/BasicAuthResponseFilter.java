/*
 * Reacts to Basic authentication challenges in responses. When the first WWW-Authenticate value
 * starts with "Basic", providers are asked in order for credentials. A UsernamePasswordToken is
 * stored in the conversation context and the conversation restarts, so BasicAuthRequestFilter
 * reads it on the retry. Any other result, including null, cancels with
 * BasicAuthCancellation(true, result). Responses without such a challenge pass on down the chain.
 */
package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS;
import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.BASIC_AUTH_RESPF;

import android.content.Context;

import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.util.List;

class BasicAuthResponseFilter implements IResponseFilter {

	private static final String WWW_AUTH = "WWW-Authenticate"; //$NON-NLS-1$

	private final List<UsernamePasswordProvider> providers;
	private final ClientLogger logger;

	BasicAuthResponseFilter(List<UsernamePasswordProvider> providers, Context appContext) {
		this.providers = providers;
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);
	}

	/**
	 * Only the first WWW-Authenticate value is checked, and the "Basic" prefix match is
	 * case-sensitive.
	 */
	@Override
	public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
		//Basic auth challenge response
		if(event.getResponseHeaders().containsKey(WWW_AUTH)
				&& event.getResponseHeaders().get(WWW_AUTH).get(0).startsWith("Basic")) { //$NON-NLS-1$

			Object result;
			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("Asking for user credentials from provider.");
			}

			result = null;
			//Ask the providers to supply credentials
			for(final UsernamePasswordProvider provider: providers) {
				// The first non-null provider answer ends the loop.
				result = provider.onCredentialsNeededForChallenge(event);
				if(result != null) {
					break;
				}
			}
			//UP token - store in conversation context and restart
			if(result instanceof UsernamePasswordToken) {
				//Credentials obtained, we restart
				event.getConversationContext().getStateMap(BASIC_AUTH_CREDENTIALS, true).put(BASIC_AUTH_CREDENTIALS, result);
				if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("User credentials has been successfully stored into conversation context. Restarting conversation.");
				}
				// On restart the request filter finds these stored credentials and sends them.
				return RESTART_SIGNAL;
			}

			//Cancel - use the token supplied from the provider in the cancellation
			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("No user credentials have been provided. Cancelling conversation.");
			}
			// The result is null here when no provider answered, so the cancellation's object can
			// be null.
			return new BasicAuthCancellation(true, result);
		}

		return chain.filter();
	}

	@Override
	public Object getDescriptor() {
		return BASIC_AUTH_RESPF;
	}
}
