package com.sap.smp.client.httpc.authflows.webstrategies;

/**
 * Interface that <code>OTPWebStrategy</code> <code>resolve</code> implementations should comply with in order to be
 * registered with the <code>WebStrategies.inst</code> singleton.
 */
public interface OTPWebStrategyResolver {


    /**
     * Resolve the <code>OTPWebStrategy</code> for the given arguments.
     *
     * @param finishEndpoint
     *          the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *          the final destination parameter, that indicates which parameter of <code>finishEndpoint</code>
     *          indicates the result of the flow. This function should return <code>true</code> to indicate
     *          the auth flow  was successfull, <code>false</code> otherwise.
     * @param redirectToOriginalURLParam
     *          the parameter containing the original destination endpoint URL.
     * @return
     *          an implementation of <code>OTPWebStrategy</code>.
     */
    OTPWebStrategy resolve(String finishEndpoint, String finishEndpointParam, String redirectToOriginalURLParam);
}
