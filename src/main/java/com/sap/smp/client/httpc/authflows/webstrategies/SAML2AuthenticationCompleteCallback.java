package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * A callback interface to signal the result of the SAML2 authentication process,
 * passed to asynchronous implementations.
 */
public interface SAML2AuthenticationCompleteCallback {

    /**
     * success reports whether the SAML2 flow reached its finish endpoint with a positive result.
     */
    void onComplete(boolean success);

}
