package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;
import android.content.Intent;

import com.sap.smp.client.httpc.authflows.SAML2AuthActivity;

/**
 * The default <code>SAML2WebStrategy</code> implementation.
 */
public enum DefaultSAML2WebStrategy implements SAML2WebStrategy {
    /**
     * This is a single enum instance, so the stored callback is shared and a concurrent second
     * flow overwrites it.
     */
    inst;

    /**
     * Name of the extra parameter that identifies the finish endpoint.
     */
    public static final String EXTRA_FINISH_ENDPOINT = ".FinishEndpoint";

    /**
     * Name of the extra parameter that identifies the finish endpoint parameter needed to complete the test
     * login request.
     */
    public static final String EXTRA_FINISH_ENDPOINT_PARAM = ".FinishEndpointParam";

    /**
     * Callback passed to the asynchronous implementation to capture the result
     * of the SAML2 authentication process.
     */
    private SAML2AuthenticationCompleteCallback callback;

    @Override
    public void startSaml2Authentication(final Context appContext, final String finishEndpoint, final String finishEndpointParam,
                                         final SAML2AuthenticationCompleteCallback theCallback) {
        callback = theCallback;
        final Intent intent = new Intent(appContext, SAML2AuthActivity.class);
        // Unlike the OTP strategy, these keys are prefixed only with the package name.
        // SAML2AuthActivity must read them with the same prefix.
        intent.putExtra(appContext.getPackageName() + EXTRA_FINISH_ENDPOINT, finishEndpoint);
        intent.putExtra(appContext.getPackageName() + EXTRA_FINISH_ENDPOINT_PARAM, finishEndpointParam);
        // NEW_TASK allows starting from an application context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        appContext.startActivity(intent);
    }

    /**
     * Throws NullPointerException if no flow has been started yet.
     */
    public void completeSaml2Authentication(final boolean success) {
        callback.onComplete(success);
    }
}
