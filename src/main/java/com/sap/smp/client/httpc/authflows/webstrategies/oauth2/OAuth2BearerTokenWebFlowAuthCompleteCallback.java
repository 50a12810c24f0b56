package com.sap.smp.client.httpc.authflows.webstrategies.oauth2;

/**
 * Interface for callback function from {@link DefaultOAuth2BearerTokenWebFlowStrategy} when the authentication completes
 * 
 *
 */
public interface OAuth2BearerTokenWebFlowAuthCompleteCallback {

    /**
     * Receives the access token that completeOAuth2Flow passes on.
     */
    void onComplete(final String accessToken); 

}
