package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;

/**
 * <code>OTPWebStrategy</code> implementations handle 'presentation' of the OTP authentication process to the user.
 */
public interface OTPWebStrategy {
    /**
     * Start the OTP authentication flow
     *
     * @param appContext
     *          a handle to an application context.
     * @param finishEndpoint
     *          the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *          the final destination parameter, that indicates which parameter of <code>finishEndpoint</code>
     *          indicates the result of the flow. This function should return <code>true</code> to indicate
     *          the auth flow  was successfull, <code>false</code> otherwise.
     * @param callback
     *          an instance of <code>OTPAuthenticationCompleteCallback</code> that will be invoked once the auth flow
     *          reaches its final destination.
     */
    void startOTPAuthentication(final Context appContext, final String finishEndpoint, final String finishEndpointParam,
                                       final String redirectToOriginalURLParam, final OTPAuthenticationCompleteCallback callback);
}
