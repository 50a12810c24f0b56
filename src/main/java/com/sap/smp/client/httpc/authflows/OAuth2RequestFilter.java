package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.OAUTH2_STATE;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.OAUTH2_REQF;
import static com.sap.smp.client.httpc.authflows.OAuth2Cancellation.OAUTH2_BEARERTOKEN_WEBFLOW_AUTH_FAILED;
import static com.sap.smp.client.httpc.authflows.OAuth2Cancellation.UNSUPPORTED_CONFIG;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2AccessTokenProxy;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2Config;
import com.sap.smp.client.httpc.authflows.oauth2.OAuth2ConfigVisitor;
import com.sap.smp.client.httpc.authflows.observers.IOAuth2AccessTokenObserver;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowAuthCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowStrategy;
import com.sap.smp.client.httpc.events.ISendEvent;
import com.sap.smp.client.httpc.filters.IRequestFilter;
import com.sap.smp.client.httpc.filters.IRequestFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Adds a Bearer token, taken directly from a provider or obtained through a web flow; only one web
 * flow runs at a time across all instances, because the fields below are static.
 */
final class OAuth2RequestFilter implements IRequestFilter {

	/**
	 * LOCK guards currentEndpoint, cdl and accessTokenHolder together. Threads needing the same
	 * endpoint share one flow, and threads needing a different endpoint wait until it ends.
	 */
	private static final ReentrantLock LOCK = new ReentrantLock();
	private static volatile String currentEndpoint = null;
	private static volatile CountDownLatch cdl;
	private static volatile String[] accessTokenHolder;

	/**
	 * Blocks until the web flow for this endpoint completes and returns its token, or null on
	 * failure; an interrupt is turned into an IllegalStateException.
	 */
	private static String performOAuth2Authentication(final ClientLogger logger, final boolean logDebugEnabled, final boolean logErrorEnabled,
			final Context appContext,
			final AbstractOAuth2BearerTokenWebFlowConfig aOAuth2BearerTokenWebFlowConfig) {
		final String authorizationEndpointUrl = aOAuth2BearerTokenWebFlowConfig.getAuthorizationEndpointUrl();

		if(logDebugEnabled) {
			logger.logDebug("Attempting to acquire global lock for checking the current authorization endpoint. Targeted endpoint: " + authorizationEndpointUrl); //$NON-NLS-1$
		}
		LOCK.lock();
		if(logDebugEnabled) {
			logger.logDebug("Lock acquired. Checking whether current endpoint is the target endpoint."); //$NON-NLS-1$
		}

		// wait as long as a UI flow for a different endpoint is ongoing (currentEndpoint is neither null nor the one we need)
		while(currentEndpoint != null && !currentEndpoint.equals(authorizationEndpointUrl)) {
			// if some UI flow interaction is ongoing, we continue awaiting for its completion or cancellation and only then try again
			if(logDebugEnabled) {
				logger.logDebug("Current endpoint differs from targeted one. Waiting for it's completion. Current endpoint: " + currentEndpoint); //$NON-NLS-1$
			}
			// Always have a local reference of the cdl in this specific thread
			final CountDownLatch cdl = OAuth2RequestFilter.cdl;
			// CRITICAL to wait only after releasing the global lock, otherwise transactions may starve
			LOCK.unlock();
			try {
				// The latch is awaited with the lock released, so the callback and other threads
				// can make progress meanwhile.
				cdl.await();
			} catch(final InterruptedException e) {
				if(logErrorEnabled) {
					logger.logError("Waiting on latch was interrupted when waiting for the completion of the previous UI flow", e); //$NON-NLS-1$
				}
				throw new IllegalStateException("Waiting on latch was interrupted", e); //$NON-NLS-1$
			}
			LOCK.lock();
			if(logDebugEnabled) {
				logger.logDebug("Attempting to acquire global lock to retry checking the current authorization endpoint. Targeted endpoint: " + authorizationEndpointUrl); //$NON-NLS-1$
			}
			if(logDebugEnabled) {
				logger.logDebug("Lock acquired. Retrying check whether current endpoint is the target endpoint."); //$NON-NLS-1$
			}
		}
		// After the while loop the lock is held but the currentEndpoint is either null or equals the one we need
		if(currentEndpoint == null) {
			// No UI flow interaction is currently ongoing, start one now
			if(logDebugEnabled) {
				logger.logDebug("No web view is being shown currently. Start the OAuth2 bearer token flow..."); //$NON-NLS-1$
			}
			// A fresh latch and holder for each flow mean that waiters of an earlier flow keep
			// their own result and are not reset by a new flow.
			final CountDownLatch flowCdl = new CountDownLatch(1);
			final String[] flowHolder = new String[1];
			OAuth2RequestFilter.cdl = flowCdl; // take the next one for data isolation
			// Indicate that we are starting the UI flow for this endpoint
			currentEndpoint = authorizationEndpointUrl;
			try {
			final OAuth2BearerTokenWebFlowStrategy strategy = WebStrategies.inst.resolve(aOAuth2BearerTokenWebFlowConfig);
			if(logDebugEnabled) {
				logger.logDebug("Using web strategy: " + strategy); //$NON-NLS-1$
			}
			OAuth2RequestFilter.accessTokenHolder = flowHolder; // take the next for data isolation
			// The strategy may call onComplete synchronously, in which case the latch is already
			// open before the await below.
			strategy.startOAuth2Flow(appContext, aOAuth2BearerTokenWebFlowConfig, new OAuth2BearerTokenWebFlowAuthCompleteCallback() {
				@Override
				public void onComplete(final String accessToken) {
					if(logDebugEnabled) {
						logger.logDebug("OAuth2 bearer token + web flow strategy returned with result (success) '" + (accessToken != null) //$NON-NLS-1$
								+ "' for targeted endpoint: " + authorizationEndpointUrl); //$NON-NLS-1$
					}
					// Clearing currentEndpoint before the countdown lets the threads that wake up
					// start the next flow without delay.
					currentEndpoint = null;
					flowHolder[0] = accessToken;
					flowCdl.countDown();
				}
			});
			} catch(final Throwable t) {
				currentEndpoint = null;
				flowCdl.countDown();
				LOCK.unlock();
				throw t;
			}
			if(logDebugEnabled) {
				logger.logDebug("Web strategy invoked for authenticating against target authorization endpoint: " + authorizationEndpointUrl); //$NON-NLS-1$
			}
		}
		// make a local reference of the cdl in this specific thread for get blocked until the UI flow is done with the configured authorization endpoint
		final CountDownLatch cdl = OAuth2RequestFilter.cdl;
		// Both the latch and the holder are captured under the lock, so the latch and result read
		// belong to the same flow.
		final String[] accessTokenHolder = OAuth2RequestFilter.accessTokenHolder;
		// release the global lock, used in any case in order allow the UI flow to complete
		LOCK.unlock();
		// blocking the thread that invoked the strategy waiting for the access to the result. This will block only in the case of ASYNC UI flow, otherwise
		// this will continue immediately
		if(logDebugEnabled) {
			logger.logDebug("Awaiting for UI flow to finish authentication to target authorization endpoint: " + authorizationEndpointUrl); //$NON-NLS-1$
		}
		try {
			cdl.await();
		} catch(final InterruptedException e) {
			if(logErrorEnabled) {
				logger.logError("Waiting on latch was interrupted when waiting for the UI flow of the target authorization endpoint to complete: " //$NON-NLS-1$
						+ authorizationEndpointUrl, e);
			}
			throw new IllegalStateException("Waiting on latch was interrupted", e); //$NON-NLS-1$
		}
		if(logDebugEnabled) {
			logger.logDebug("Target authorization endpoint UI flow completed: " + authorizationEndpointUrl); //$NON-NLS-1$
		}
		return accessTokenHolder[0];
	}

	private final List<OAuth2ConfigProvider> providers;
	private final Context appContext;
	private final ClientLogger logger;

	OAuth2RequestFilter(List<OAuth2ConfigProvider> providers, Context appContext) {
		this.providers = providers;
		this.appContext = appContext;
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);
	}

	@Override
	public Object filter(ISendEvent request, IRequestFilterChain chain) {

		// first we call the return OAuth2AccessTokenProxy methods
		// then we allow for UI flows
		OAuth2ConfigProvider tokenProv = null;
		OAuth2AccessTokenProxy proxy = null;
		OAuth2Config config = null;
		// An array so the anonymous visitor can set it; it records whether the config was a type
		// the visitor handles.
		final boolean[] isConfigAvailableSomewhere = { false };

		if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Invoking OAuth2 config providers."); //$NON-NLS-1$
		}
		// For each provider in turn, a direct token is asked for first and then a configuration;
		// the first provider giving either one is used.
		for(final OAuth2ConfigProvider prov: providers) {
			final OAuth2AccessTokenProxy p = prov.provideAccessToken(request);
			if(p != null) {
				tokenProv = prov;
				proxy = p;
				// Returned by the visitor: the chain result, or
				// OAUTH2_BEARERTOKEN_WEBFLOW_AUTH_FAILED when the flow yielded no token.
				config = null;
				break;
			} else {
				final OAuth2Config c = prov.provideConfiguration(request);
				if(c != null) {
					tokenProv = prov;
					config = c;
					break;
				}
			}
		}
		if(tokenProv != null) {
			if(config == null) {
				// The proxy token is used as is, with no check; addAccessToken gets a null config,
				// so observers see config as null for direct tokens.
				final String token = proxy.getAccessToken();
				addAccessToken(request, tokenProv, null, token);
			} else {
				if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
					logger.logDebug("OAuth2 configuration was obtained. Processing it."); //$NON-NLS-1$
				}
				final Object result;
				try {
					final OAuth2ConfigProvider tokenProv_copy = tokenProv;
					result = config.accept(new OAuth2ConfigVisitor<Object>() {

						@Override
						public Object visit(final AbstractOAuth2BearerTokenWebFlowConfig aOAuth2BearerTokenWebFlowConfig) {
							if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
								logger.logDebug("Processing OAuth2 bearer token + web flow configuration."); //$NON-NLS-1$
							}
							isConfigAvailableSomewhere[0] = true;
							final String accessToken = performOAuth2Authentication(logger, ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel()),
									ClientLogLevel.ERROR.isEnabled(logger.getLogLevel()), appContext, aOAuth2BearerTokenWebFlowConfig);
							if(accessToken != null) {
								addAccessToken(request, tokenProv_copy, aOAuth2BearerTokenWebFlowConfig, accessToken);
							} else {
								if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
									logger.logDebug("Authorization failed. Cancelling conversation."); //$NON-NLS-1$
								}
								return OAUTH2_BEARERTOKEN_WEBFLOW_AUTH_FAILED;
							}

							return chain.filter();
						}
					});
				} catch(final Throwable t) {
					// A throw from inside the handled flow is rethrown; a throw before the visitor
					// ran is taken to mean an unsupported config type.
					if(isConfigAvailableSomewhere[0]) {
						throw t;
					} else {
						if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
							logger.logDebug("The provider '" + tokenProv + "' returned an unsupported configuration object: " + config); //$NON-NLS-1$ //$NON-NLS-2$
						}
						return UNSUPPORTED_CONFIG;
					}
				}
				// the visitor was not called for this configuration type
				if(!isConfigAvailableSomewhere[0]) {
					if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
						logger.logDebug("The provider '" + tokenProv + "' returned an unsupported configuration object: " + config); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return UNSUPPORTED_CONFIG;
				}
				return result;
			}
		} else {
			if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("The OAuth2 config providers did not provide anything for this request. Continuing as usual."); //$NON-NLS-1$
			}
		}

		return chain.filter();
	}

	@Override
	public Object getDescriptor() {
		return OAUTH2_REQF;
	}

	@SuppressWarnings("unchecked")
	private void addAccessToken(ISendEvent event, OAuth2ConfigProvider tokenProv, OAuth2Config config, String token) {
		if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Access token was obtained with the help of the provider '" + tokenProv + "'. Adding token to request."); //$NON-NLS-1$ //$NON-NLS-2$
		}

		//Store state in conversation context
		event.getConversationContext().getStateMap(OAUTH2_STATE, true).put(OAUTH2_STATE, new OAuth2State(tokenProv, token));
		// The token is also stored in the conversation context as OAuth2State together with its
		// provider, replacing any earlier state.
		event.getRequestHeaders().put("Authorization", "Bearer " + token); //$NON-NLS-1$ //$NON-NLS-2$
		if(ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("Invoking observers."); //$NON-NLS-1$
		}
		//Invoke observers
		for(@SuppressWarnings("rawtypes") final IOAuth2AccessTokenObserver observer: event.getObserversByType(IOAuth2AccessTokenObserver.class)) {
			try {
				observer.observeCredentials(event.getManagerContext().getName(), event.getConversationContext().getName(), event.getRequestURL(), config,
						token);
			} catch(final Exception e) {
				//Observers are third party code - their failures must not break the request
				if(ClientLogLevel.ERROR.isEnabled(logger.getLogLevel())) {
					logger.logError("Error invoking observers", e);
				}
			}
		}
	}
}
