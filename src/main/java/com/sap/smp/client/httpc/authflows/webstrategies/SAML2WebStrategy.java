package com.sap.smp.client.httpc.authflows.webstrategies;

import android.content.Context;

/**
 * <code>SAML2WebStrategy</code> implementations handle 'presentation' of the SAML2 authentication process to the user.
 */
public interface SAML2WebStrategy {
    /**
     * Start the SAML2 authentication.
     *
     * @param appContext
     *          a handle to an application context.
     * @param finishEndpoint
     *          the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *          the final destination parameter, that indicates which parameter of <code>finishEndpoint</code>
     *          indicates the result of the flow. This function should return <code>true</code> to indicate
     *          the auth flow  was successful, <code>false</code> otherwise.
     * @param callback
     *          an instance of <code>SAML2AuthenticationCompleteCallback</code> that will be invoked once the auth flow
     *          reaches its final destination.
     */
    void startSaml2Authentication(final Context appContext, final String finishEndpoint,
                                         final String finishEndpointParam,
                                         final SAML2AuthenticationCompleteCallback callback);
}
