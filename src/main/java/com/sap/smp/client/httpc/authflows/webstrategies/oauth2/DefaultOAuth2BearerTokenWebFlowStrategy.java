package com.sap.smp.client.httpc.authflows.webstrategies.oauth2;

import android.content.Context;
import android.content.Intent;

import com.sap.smp.client.httpc.authflows.OAuth2BearerTokenWebFlowActivity;
import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;

/**
 * Class of singleton that manages OAuth 2.0 Bearer Token flows that requires
 * user to open a WebView and interact with web flow to provide credentials. The
 * web flow in {@link OAuth2BearerTokenWebFlowActivity} handles the actual flow
 * set by {@link AbstractOAuth2BearerTokenWebFlowConfig}.
 *
 */
public enum DefaultOAuth2BearerTokenWebFlowStrategy implements OAuth2BearerTokenWebFlowStrategy  {
    inst;

    public static final String EXTRA_BEARERTOKEN_WEBFLOW_CONFIG = ".BearerTokenWebFlowConfig";

    private OAuth2BearerTokenWebFlowAuthCompleteCallback callback; // tracks a callback for event when authentication process completes

    /* (non-Javadoc)
     * @see com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowStrategy#startOAuth2Flow(android.content.Context, com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig, com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowAuthCompleteCallback)
     */
    @Override
    public void startOAuth2Flow(Context appContext, AbstractOAuth2BearerTokenWebFlowConfig configParams,
            OAuth2BearerTokenWebFlowAuthCompleteCallback callback) {
        // Only one callback is held at a time, so starting a second flow before the first
        // completes replaces the earlier callback, which is then never notified.
        this.callback = callback;

        // set up intent to pass to webview activity of this library
        Intent intent = new Intent(appContext, OAuth2BearerTokenWebFlowActivity.class);
        // The extra key is the app's package name followed by this suffix, so the activity must
        // build the same key from its own package name to read the configuration back.
        intent.putExtra(appContext.getPackageName() + EXTRA_BEARERTOKEN_WEBFLOW_CONFIG, configParams.createWrapper());
        // A new-task flag is set because appContext may be a non-activity context, which cannot
        // start an activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Completes OAuth 2.0 bearer token web flow with the access token
     *
     * @param accessToken The access token to pass on to the callback
     */
    public void completeOAuth2Flow(String accessToken) {
        // Requires that startOAuth2Flow ran first; otherwise callback is null and this throws
        // NullPointerException.
        callback.onComplete(accessToken);
    }
}
