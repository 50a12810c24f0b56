/*
 * Adds HTTP Basic credentials to outgoing requests. Credentials come first from the
 * BASIC_AUTH_CREDENTIALS state map of the conversation context, where BasicAuthResponseFilter
 * stores them after a challenge; if none are there, the providers are asked up front. A
 * UsernamePasswordToken becomes an Authorization header and is reported to observers before the
 * chain continues. Any other non-null provider result cancels the request with a
 * BasicAuthCancellation. If nothing is supplied, the request passes on unchanged.
 */
package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.BASIC_AUTH_CREDENTIALS;
import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.BASIC_AUTH_REQF;

import android.content.Context;
import android.util.Base64;

import com.sap.smp.client.httpc.authflows.observers.IBasicAuthCredentialsObserver;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

class BasicAuthRequestFilter implements IRequestFilter {

	private final List<UsernamePasswordProvider> providers;
	private final ClientLogger logger;

	BasicAuthRequestFilter(List<UsernamePasswordProvider> providers, Context appContext) {
		this.providers = providers;
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object filter(ISendEvent event, IRequestFilterChain chain) {
		Object upToken=null;

		//Get credentials from conversation context
		final Map<String, Object> convContext = event.getConversationContext().getStateMap(BASIC_AUTH_CREDENTIALS, false);
		// The state map is fetched without creating it, so it can be null until a challenge has
		// stored credentials.
		if(convContext != null) {
			upToken = convContext.get(BASIC_AUTH_CREDENTIALS);
		}
		if(upToken == null) {
			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("No user credentials in context. Getting them from provider.");
			}
			//If not present in context, ask the providers for credentials up front
			for(final UsernamePasswordProvider provider: providers) {
				// Providers are asked in list order; the first non-null answer wins and later
				// providers are never asked.
				upToken = provider.onCredentialsNeededUpfront(event);
				if(upToken != null) {
					break;
				}
			}
			//No provider supplied credentials - do not apply basic auth
			if(upToken == null) {
				if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("No user credentials have been provided. Continuing with next filter.");
				}
				return chain.filter();
			}
		}

		// A non-null result that is not a UsernamePasswordToken skips the header and falls through
		// to the cancellation below, with wasChallenge set to false.
		if(upToken instanceof UsernamePasswordToken) {
			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("Adding user credentials to request headers.");
			}
			//Add basic auth information to request
			final UsernamePasswordToken usernamepwdToken = (UsernamePasswordToken) upToken;
			final String userPassword = usernamepwdToken.username + ":" + usernamepwdToken.password; //$NON-NLS-1$
			// For example, username "a" and password "b" give "a:b", which encodes to "YTpi".
			// NO_WRAP keeps the encoded value on one line so it stays a valid header value.
			final String encodedUserPassword = Base64.encodeToString(userPassword.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP); //$NON-NLS-1$

			event.getRequestHeaders().put("Authorization", "Basic " + encodedUserPassword); //$NON-NLS-1$ //$NON-NLS-2$

			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("Invoking observers.");
			}
			//Invoke observers
			for(final IBasicAuthCredentialsObserver observer: event.getObserversByType(IBasicAuthCredentialsObserver.class)) {
				// A failing observer is only logged, so the header stays set and the request still
				// goes down the chain.
				try {
					observer.observeCredentials(event.getManagerContext().getName(),
							event.getConversationContext().getName(),
							event.getRequestURL(),
							usernamepwdToken);
				} catch(final Exception e) {
					//Observers are third party code - their failures must not break the request
					if(ClientLogLevel.ERROR.isEnabled(logger.getLogLevel())) {
						logger.logError("Error invoking observers", e);
					}
				}
			}

			return chain.filter();
		}

		//Cancel - use the token supplied from the provider in the cancellation
		return new BasicAuthCancellation(false, upToken);
	}

	@Override
	public Object getDescriptor() {
		return BASIC_AUTH_REQF;
	}
}
