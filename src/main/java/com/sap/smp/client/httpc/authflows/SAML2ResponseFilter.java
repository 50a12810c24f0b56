/*
 * Picks the config of the first provider that returns one, and handles the response only if it
 * carries that config's challenge header. The finish endpoint, resolved against the response URL,
 * keys the gate and starts the SAML2 strategy. The thread waits on the gate until the strategy's
 * callback reports a result. Success restarts the conversation, while failure ends it with the
 * config as its result.
 */
package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.SAML2_RESPF;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.SAML2AuthenticationCompleteCallback;
import com.sap.smp.client.httpc.authflows.webstrategies.WebStrategies;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.filters.IResponseFilter;
import com.sap.smp.client.httpc.filters.IResponseFilterChain;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * Handles responses carrying the SAML2 challenge header of a provider's config: it runs the SAML2 web strategy
 * for the finish endpoint and restarts the conversation when the login succeeded. A failed login cancels the
 * conversation with the config as result.
 */
class SAML2ResponseFilter implements IResponseFilter {

	/**
	 * Shared by all instances: one SAML2 web login at a time.
	 */
	private static final WebFlowGate GATE = new WebFlowGate();

	/**
	 * The providers are asked in order and the first non-null config wins. The list is not copied.
	 */
	private final List<SAML2ConfigProvider> providers;
	/**
	 * The context is passed to the strategy when the login starts and is also used to get the
	 * logger.
	 */
	private final Context appContext;
	private final ClientLogger logger;

	SAML2ResponseFilter(List<SAML2ConfigProvider> providers, Context appContext) {
		this.providers = providers;
		this.appContext = appContext;
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);
	}

	@Override
	public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
		SAML2Config config = null;
		// Later providers are not asked once one returns a config, even if that config does not
		// match this response.
		for (final SAML2ConfigProvider provider : providers) {
			config = provider.onSAML2Challenge(event);
			if (config != null) {
				break;
			}
		}
		// The response passes on unchanged unless the config names both a header and an endpoint,
		// and the response carries that header.
		if (config == null || config.getAuthChallengeHeader() == null || config.getFinishEndpoint() == null
				|| !event.getResponseHeaders().containsKey(config.getAuthChallengeHeader())) {
			return chain.filter();
		}
		// With a response URL of "/app/data", the endpoint "saml/finish" becomes
		// "/app/saml/finish", and an absolute endpoint is kept as it is. A malformed URL
		// propagates as an IOException.
		final String finishEndpoint = new URL(event.getResponseURL(), config.getFinishEndpoint()).toExternalForm();
		final String finishEndpointParam = config.getFinishEndpointParam();
		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("SAML2 challenge received. Starting web authentication at " + finishEndpoint); //$NON-NLS-1$
		}
		// This gate is a static field separate from the OTP filter's gate. SAML2 logins therefore
		// run one at a time, but can overlap with an OTP login. Requests for the same endpoint
		// join the login already running, and the thread blocks until it ends.
		final boolean success = GATE.perform(finishEndpoint, new WebFlowGate.WebFlow() {
			@Override
			public void start(final WebFlowGate.Completion completion) {
				// The strategy is resolved from the endpoint and the parameter on every call.
				WebStrategies.inst.resolve(finishEndpoint, finishEndpointParam).startSaml2Authentication(appContext, finishEndpoint,
						finishEndpointParam, new SAML2AuthenticationCompleteCallback() {
							@Override
							public void onComplete(final boolean success) {
								// Reports reach the gate's completion, which keeps only the first
								// result.
								completion.complete(success);
							}
						});
			}
		});
		if (success) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("SAML2 authentication succeeded. Restarting conversation."); //$NON-NLS-1$
			}
			// Restarting sends the request again now that the login has finished.
			return RESTART_SIGNAL;
		}
		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("SAML2 authentication failed. Cancelling conversation."); //$NON-NLS-1$
		}
		// Any object other than the restart signal serves as the cancellation result, and here
		// that object is the config.
		return config;
	}

	@Override
	public Object getDescriptor() {
		return SAML2_RESPF;
	}
}
