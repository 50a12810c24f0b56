package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * A callback interface to signal the result of the OTP authentication process,
 * passed to asynchronous implementations.
 */
public interface OTPAuthenticationCompleteCallback {

    /**
     *
     * @param success
     *          whether the OTP authentication succeeded.
     */
    void onComplete(boolean success);

}
