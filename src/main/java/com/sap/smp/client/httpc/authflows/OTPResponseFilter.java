/*
 * Asks the providers for an OTP config, in list order, and acts only when the response carries
 * that config's challenge header. The finish endpoint is resolved against the response URL and
 * used as the gate key. The web login then runs through the resolved strategy while this thread
 * blocks until the callback reports a result. Success returns the restart signal. Failure returns
 * the config, and that config becomes the conversation's cancellation result.
 */
package com.sap.smp.client.httpc.authflows;

import static com.sap.smp.client.httpc.authflows.CommonAuthFlowsConfigurator.LOGGER_ID;
import static com.sap.smp.client.httpc.authflows.FilterDescriptors.OTP_RESPF;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.webstrategies.OTPAuthenticationCompleteCallback;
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
 * Handles responses carrying the OTP challenge header of a provider's config: it runs the OTP web strategy for the
 * finish endpoint and restarts the conversation when the login succeeded. A failed login cancels the conversation
 * with the config as result.
 */
public class OTPResponseFilter implements IResponseFilter {

	/**
	 * Shared by all instances: one OTP web login at a time.
	 */
	private static final WebFlowGate GATE = new WebFlowGate();

	/**
	 * The providers are asked in list order. The list is kept as given, so any later change to it
	 * shows up in the next call.
	 */
	private final List<OTPConfigProvider> providers;
	/**
	 * The application context starts the web login and also looks up the logger.
	 */
	private final Context appContext;
	private final ClientLogger logger;

	public OTPResponseFilter(List<OTPConfigProvider> providers, Context appContext) {
		this.providers = providers;
		this.appContext = appContext;
		logger = Supportability.getInstance().getClientLogger(appContext, LOGGER_ID);
	}

	@Override
	public Object filter(IReceiveEvent event, IResponseFilterChain chain) throws IOException {
		// Only the first provider that returns a config is used. The providers after it are never
		// asked, even when that config's header is missing from the response.
		OTPConfig config = null;
		for (final OTPConfigProvider provider : providers) {
			config = provider.onOTPChallenge(event);
			if (config != null) {
				break;
			}
		}
		// Without a config, a challenge header, a finish endpoint or that header in the response,
		// the response passes on unchanged.
		if (config == null || config.getAuthChallengeHeader() == null || config.getFinishEndpoint() == null
				|| !event.getResponseHeaders().containsKey(config.getAuthChallengeHeader())) {
			return chain.filter();
		}
		// A relative endpoint is resolved against the challenged URL, so "otp/finish" on
		// "/app/data" becomes "/app/otp/finish". A malformed result throws MalformedURLException,
		// which is an IOException, out of filter.
		final String finishEndpoint = new URL(event.getResponseURL(), config.getFinishEndpoint()).toExternalForm();
		final String finishEndpointParam = config.getFinishEndpointParam();
		final String redirectParam = config.getRedirectToOriginalURLParam();
		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("OTP challenge received. Starting web authentication at " + finishEndpoint); //$NON-NLS-1$
		}
		// The key is the resolved endpoint. Concurrent challenges for the same endpoint therefore
		// share one login and its result, while a challenge for another endpoint waits for the
		// running login to end. This call blocks the filtering thread.
		final boolean success = GATE.perform(finishEndpoint, new WebFlowGate.WebFlow() {
			@Override
			public void start(final WebFlowGate.Completion completion) {
				// The strategy is resolved for every login from the endpoint and both parameters,
				// and is then given the same three values.
				WebStrategies.inst.resolve(finishEndpoint, finishEndpointParam, redirectParam).startOTPAuthentication(appContext, finishEndpoint,
						finishEndpointParam, redirectParam, new OTPAuthenticationCompleteCallback() {
							@Override
							public void onComplete(final boolean success) {
								// The callback result goes into the gate. Only the first report
								// counts, because the gate's completion ignores any later call.
								completion.complete(success);
							}
						});
			}
		});
		if (success) {
			if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
				logger.logDebug("OTP authentication succeeded. Restarting conversation."); //$NON-NLS-1$
			}
			// The conversation is sent again, this time with whatever session the web login set
			// up.
			return RESTART_SIGNAL;
		}
		if (ClientLogLevel.DEBUG.isEnabled(logger.getLogLevel())) {
			logger.logDebug("OTP authentication failed. Cancelling conversation."); //$NON-NLS-1$
		}
		return config;
	}

	@Override
	public Object getDescriptor() {
		return OTP_RESPF;
	}
}
