/*
 * Finds the finish endpoint, its finish parameter and the redirect parameter name in the intent
 * extras, and builds the start URL from them. Each navigation is compared with the finish
 * endpoint. The first navigation that reaches it reports success to DefaultOTPWebStrategy.inst and
 * closes the activity, while deliverFailure reports failure to the same strategy.
 */
package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.authflows.webstrategies.DefaultOTPWebStrategy;

/**
 * Runs the one-time password web login for {@link DefaultOTPWebStrategy}: loads the finish endpoint, telling the
 * OTP page through the redirect parameter to come back to it, and succeeds when the flow reaches the finish
 * endpoint with the finish parameter.
 */
public class OTPAuthActivity extends AbstractWebFlowActivity {

	private String finishEndpoint;
	private String finishEndpointParam;

	@Override
	String getStartUrl() {
		// Extras are looked up under the package name, a dot and OTPResponseFilter's class name,
		// followed by the constant for each value.
		final String prefix = getPackageName() + "." + OTPResponseFilter.class.getName();
		finishEndpoint = getIntent().getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_FINISH_ENDPOINT);
		finishEndpointParam = getIntent().getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_FINISH_ENDPOINT_PARAM);
		final String redirectParam = getIntent().getStringExtra(prefix + DefaultOTPWebStrategy.EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM);
		// Without a finish endpoint the start URL is null. Without a redirect parameter name the
		// bare endpoint is loaded.
		if (finishEndpoint == null || redirectParam == null) {
			return finishEndpoint;
		}
		// The endpoint is passed as its own return target, so after login the OTP page sends the
		// user back to the URL that onNavigation waits for.
		return withParameter(finishEndpoint, redirectParam, finishEndpoint);
	}

	@Override
	boolean onNavigation(final String url) {
		if (!reaches(url, finishEndpoint, finishEndpointParam)) {
			return false;
		}
		// Success is reported only when claim() returns true, but the activity finishes and
		// consumes the navigation either way.
		if (claim()) {
			DefaultOTPWebStrategy.inst.completeOTPAuthentication(true);
		}
		finish();
		return true;
	}

	@Override
	void deliverFailure() {
		DefaultOTPWebStrategy.inst.completeOTPAuthentication(false);
	}
}
