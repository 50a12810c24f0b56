/*
 * Reads the finish endpoint and its parameter from the intent extras and loads the endpoint itself
 * as the start page. Navigations are then watched until one reaches that endpoint with the
 * parameter. That navigation reports success to DefaultSAML2WebStrategy.inst and closes the
 * activity, while deliverFailure reports failure to the same strategy.
 */
package com.sap.smp.client.httpc.authflows;

import com.sap.smp.client.httpc.authflows.webstrategies.DefaultSAML2WebStrategy;

/**
 * Runs the SAML2 web login for {@link DefaultSAML2WebStrategy}: loads the finish endpoint, which sends the user
 * through the identity provider, and succeeds when the flow comes back to the finish endpoint with the finish
 * parameter. The session cookies set on the way stay in the web view's cookie store, which the conversations
 * share.
 */
public class SAML2AuthActivity extends AbstractWebFlowActivity {

	private String finishEndpoint;
	private String finishEndpointParam;

	@Override
	String getStartUrl() {
		// Unlike the OTP activity, the keys here are the package name followed directly by the
		// constant, with no class name in between.
		finishEndpoint = getIntent().getStringExtra(getPackageName() + DefaultSAML2WebStrategy.EXTRA_FINISH_ENDPOINT);
		finishEndpointParam = getIntent().getStringExtra(getPackageName() + DefaultSAML2WebStrategy.EXTRA_FINISH_ENDPOINT_PARAM);
		// This is null when the extra is missing, and onNavigation then compares against a null
		// endpoint.
		return finishEndpoint;
	}

	@Override
	boolean onNavigation(final String url) {
		if (!reaches(url, finishEndpoint, finishEndpointParam)) {
			return false;
		}
		// Success is reported only when claim() allows it. The activity still finishes and
		// consumes the navigation.
		if (claim()) {
			DefaultSAML2WebStrategy.inst.completeSaml2Authentication(true);
		}
		finish();
		return true;
	}

	@Override
	void deliverFailure() {
		DefaultSAML2WebStrategy.inst.completeSaml2Authentication(false);
	}
}
