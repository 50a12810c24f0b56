package com.sap.smp.client.httpc.authflows.webstrategies.oauth2;

import android.content.Context;

import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;

/**
 * Interface for OAuth 2.0 Bearer Token flows that requires user to open a
 * WebView and interact with web flow to provide credentials.
 * 
 */
public interface OAuth2BearerTokenWebFlowStrategy {

    /**
     * Starts OAuth 2.0 bearer token web flow according to provided flow
     * configuration parameters
     */
    void startOAuth2Flow(Context appContext, AbstractOAuth2BearerTokenWebFlowConfig configParams,
            OAuth2BearerTokenWebFlowAuthCompleteCallback callback);

}
