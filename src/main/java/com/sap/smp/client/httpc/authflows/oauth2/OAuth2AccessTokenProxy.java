package com.sap.smp.client.httpc.authflows.oauth2;

/**
 * Provides access to the OAuth2 access token through the getAccessToken() method.
 */
public interface OAuth2AccessTokenProxy {
    /**
     * Returns OAuth2 access token.
     * @return OAuth2 access token.
     */
    String getAccessToken();
}
