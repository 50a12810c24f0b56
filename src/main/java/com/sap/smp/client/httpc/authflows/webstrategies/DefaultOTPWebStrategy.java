package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;
import android.content.Intent;

import com.sap.smp.client.httpc.authflows.OTPAuthActivity;
import com.sap.smp.client.httpc.authflows.OTPResponseFilter;

/**
 * Default <code>OTPWebStrategy</code> implementation
 */
public enum DefaultOTPWebStrategy implements OTPWebStrategy {
    /**
     * This is a single enum instance shared by every caller, so the stored callback is
     * process-wide state.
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
     * Name of the extra parameter that identifies the parameter containing the original destination endpoint URL.
     */
    public static final String EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM = ".RedirectToOriginalURL";

    /**
     * Callback passed to the asynchronous implementation to capture the result
     * of the OTP authentication process.
     */
    private OTPAuthenticationCompleteCallback callback;

    /**
     * @param appContext
     *         the app context
     * @param finishEndpoint
     *         the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *         the parameter of <code>finishEndpoint</code> that indicates the result of the flow.
     * @param redirectToOriginalURLParam
     *         the parameter containing the original destination endpoint URL.
     * @param callback
     *         the callback invoked once the auth flow completes.
     */
    @Override
    public void startOTPAuthentication(final Context appContext, final String finishEndpoint, final String finishEndpointParam,
                                       final String redirectToOriginalURLParam, final OTPAuthenticationCompleteCallback callback) {
        // Only the most recent callback is kept. Starting a second flow before the first completes
        // replaces the callback, and the first flow's completion is then reported to the second
        // caller.
        this.callback = callback;
        final Intent intent = new Intent(appContext, OTPAuthActivity.class);
        // The extra keys are namespaced with the package name plus the OTPResponseFilter class
        // name. OTPAuthActivity has to build its keys the same way to find these extras.
        final String packagePrefix = appContext.getPackageName() + "." + OTPResponseFilter.class.getName();
        intent.putExtra(packagePrefix + EXTRA_FINISH_ENDPOINT, finishEndpoint);
        intent.putExtra(packagePrefix + EXTRA_FINISH_ENDPOINT_PARAM, finishEndpointParam);
        intent.putExtra(packagePrefix + EXTRA_REDIRECT_TO_ORIGINAL_URL_PARAM, redirectToOriginalURLParam);
        // NEW_TASK is required because appContext may be a non-Activity context, and startActivity
        // throws without this flag in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Calling this before startOTPAuthentication has ever run throws NullPointerException, because
     * callback is still null at that point.
     */
    public void completeOTPAuthentication(final boolean success) {
        callback.onComplete(success);
    }
}
