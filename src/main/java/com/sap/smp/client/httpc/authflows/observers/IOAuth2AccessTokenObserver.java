/*
 * Observer interface that is handed an OAuth2 access token with its app id, user id, URL and
 * OAuth2Config.
 */
package com.sap.smp.client.httpc.authflows.observers;

import com.sap.smp.client.httpc.authflows.oauth2.OAuth2Config;
import com.sap.smp.client.httpc.observers.IObserver;

import java.net.URL;

public interface IOAuth2AccessTokenObserver extends IObserver {
    /**
     * The config can be inspected through its visitor-based accept method.
     */
    void observeCredentials(String appId,
                            String userId,
                            URL url,
                            OAuth2Config config,
                            String accessToken) throws Exception;
}
