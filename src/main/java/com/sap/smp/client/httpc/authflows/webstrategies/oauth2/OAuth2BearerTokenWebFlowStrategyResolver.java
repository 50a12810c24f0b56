package com.sap.smp.client.httpc.authflows.webstrategies.oauth2;

import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;

/**
 * Strategy selection based on {@link AbstractOAuth2BearerTokenWebFlowConfig}
 */
public interface OAuth2BearerTokenWebFlowStrategyResolver {

    /**
     * Chooses respective bearer token web flow strategy.
     * 
     * @param config The configuration data for the bearer token web flow
     * @return The bearer token web flow strategy that is chosen with given config
     */
    public OAuth2BearerTokenWebFlowStrategy resolve(AbstractOAuth2BearerTokenWebFlowConfig config);
}
