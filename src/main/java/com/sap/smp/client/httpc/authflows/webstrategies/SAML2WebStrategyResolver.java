package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Interface that <code>SAML2WebStrategy</code> <code>resolve</code> implementations should comply with in order to be
 * registered with the <code>WebStrategies.inst</code> singleton.
 */
public interface SAML2WebStrategyResolver {
    /**
     * Resolve the <code>SAML2WebStrategy</code> for the given arguments.
     *
     * @param finishEndpoint
     *          the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *          the final destination parameter, that indicates which parameter of <code>finishEndpoint</code>
     *          indicates the result of the flow. This function should return <code>true</code> to indicate
     *          the auth flow  was successfull, <code>false</code> otherwise.
     * @return
     *          an implementation of <code>SAML2WebStrategy</code>.
     */
    SAML2WebStrategy resolve(String finishEndpoint, String finishEndpointParam);
}
