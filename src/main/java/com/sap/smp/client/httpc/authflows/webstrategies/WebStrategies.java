package com.sap.smp.client.httpc.authflows.webstrategies;

import com.sap.smp.client.httpc.authflows.oauth2.AbstractOAuth2BearerTokenWebFlowConfig;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.DefaultOAuth2BearerTokenWebFlowStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowStrategy;
import com.sap.smp.client.httpc.authflows.webstrategies.oauth2.OAuth2BearerTokenWebFlowStrategyResolver;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The <code>WebStrategies</code> singleton resolves instances of the various <code>WebStrategy</code> instances for a
 * set of root parameters (e.g.: the concrete <code>OAuth2BearerTokenWebFlowConfig</code> instance).
 * Different instances of resolver classes can be registered with this singleton. Each resolver class must support at
 * most one type of root parameter, but it can choose wether to resolve <code>WebStrategy</code> objects for any of a
 * subset of the typetree of  that root parameter.
 */
public enum WebStrategies implements SAML2WebStrategyResolver, OAuth2BearerTokenWebFlowStrategyResolver, OTPWebStrategyResolver {
    /**
     * A process-wide registry. Each strategy kind has its own resolver list and its own lock, so
     * registering one kind never blocks resolving another.
     */
    inst;

    /**
     * A read-write lock lets many resolve calls run concurrently. Registering or removing a
     * resolver needs exclusive access because LinkedList is not thread-safe.
     */
    private final ReadWriteLock rwlSaml2 = new ReentrantReadWriteLock();
    private final List<SAML2WebStrategyResolver> saml2Resolvers = new LinkedList<SAML2WebStrategyResolver>();

    private final ReadWriteLock rwlOauth2 = new ReentrantReadWriteLock();
    private final List<OAuth2BearerTokenWebFlowStrategyResolver> oauth2Resolvers = new LinkedList<OAuth2BearerTokenWebFlowStrategyResolver>();

    private final ReadWriteLock rwlOtp = new ReentrantReadWriteLock();
    private final List<OTPWebStrategyResolver> otpResolvers = new LinkedList<OTPWebStrategyResolver>();

    /**
     * Add the instance of the <code>SAML2WebStrategyResolver</code> to the <code>WebStrategies</code> singleton
     *
     * @param resolver
     *         the <code>SAML2WebStrategyResolver</code> instance to add
     * @throws <code>IllegalArgumentException</code>
     *         if the resolver argument is the <code>WebStrategies</code> singleton, because registering
     *         <code>WebStrategies</code> with itself would create an infinite loop.
     */
    public void registerResolver(final SAML2WebStrategyResolver resolver) {
        // Registering the singleton with itself would make resolve call itself endlessly and
        // overflow the stack.
        if (resolver == this) {
            throw new IllegalArgumentException("The WebStrategies singleton cannot be registered with itself.");
        }
        rwlSaml2.writeLock().lock();
        try {
            // Duplicates are allowed, and resolvers are consulted in registration order, so the
            // earliest registered one wins.
            saml2Resolvers.add(resolver);
        } finally {
            rwlSaml2.writeLock().unlock();
        }
    }

    /**
     * Add the instance of the <code>OAuth2BearerTokenWebFlowStrategyResolver</code> to the <code>WebStrategies</code>
     * singleton
     *
     * @param resolver
     *          the <code>OAuth2BearerTokenWebFlowStrategyResolver</code> instance to add
     * @throws <code>IllegalArgumentException</code>
     *          if the resolver argument is the <code>WebStrategies</code> singleton, because registering
     *          <code>WebStrategies</code> with itself would create an infinite loop.
     */
    public void registerResolver(final OAuth2BearerTokenWebFlowStrategyResolver resolver) {
        if (resolver == this) {
            throw new IllegalArgumentException("The WebStrategies singleton cannot be registered with itself.");
        }
        rwlOauth2.writeLock().lock();
        try {
            oauth2Resolvers.add(resolver);
        } finally {
            rwlOauth2.writeLock().unlock();
        }
    }

    /**
     * Add the instance of the <code>OTPWebStrategyResolver</code> to the <code>WebStrategies</code> singleton
     *
     * @param resolver
     *          the <code>OTPWebStrategyResolver</code> instance to add
     * @throws <code>IllegalArgumentException</code>
     *          if the resolver argument is the <code>WebStrategies</code> singleton, because registering
     *          <code>WebStrategies</code> with itself would create an infinite loop.
     */
    public void registerResolver(final OTPWebStrategyResolver resolver) {
        if (resolver == this) {
            throw new IllegalArgumentException("The WebStrategies singleton cannot be registered with itself.");
        }
        rwlOtp.writeLock().lock();
        try {
            otpResolvers.add(resolver);
        } finally {
            rwlOtp.writeLock().unlock();
        }
    }

    /**
     * Remove a previously registered resolver instance from the <code>Webstrategies</code> singleton
     *
     * @param resolver
     *          the resolver instance to remove.
     */
    public void removeResolver(final Object resolver) {
        // A resolver implementing several resolver interfaces is removed only from the first
        // matching list, in the order SAML2, OAuth2, OTP. It stays registered in the others.
        ReadWriteLock rwl = null;
        List<?> list = null;

        if (resolver instanceof SAML2WebStrategyResolver) {
            rwl = rwlSaml2;
            list = saml2Resolvers;
        } else if (resolver instanceof OAuth2BearerTokenWebFlowStrategyResolver) {
            rwl = rwlOauth2;
            list = oauth2Resolvers;
        } else if (resolver instanceof OTPWebStrategyResolver) {
            rwl = rwlOtp;
            list = otpResolvers;
        }

        // An object that is not a resolver, or null, is ignored. List.remove removes only the
        // first occurrence of a resolver registered more than once.
        if (rwl != null && list != null) {
            rwl.writeLock().lock();
            try {
                list.remove(resolver);
            } finally {
                rwl.writeLock().unlock();
            }
        }
    }

    /**
     * Resolves the corresponding <code>SAML2WebStrategy</code> for the given argument or the default
     * <code>SAML2WebStrategy</code>. When invoked, the method loops over all attached resolvers until one returns
     * a non-null value. If no such value can be found the fixed <code>DefaultSAML2WebStrategy</code> is returned.
     * Note that it is possible that a single resolver may return different <code>SAML2WebStrategy</code>
     * instances for different calls with the same arguments.
     * This method is thread-safe.
     *
     * @param finishEndpoint
     *          the page where the auth flow should be redirected once it reaches its final destination.
     * @param finishEndpointParam
     *          the final destination parameter, that indicates which parameter of <code>finishEndpoint</code>
     *          indicates the result of the flow. This function should return <code>true</code> to indicate
     *          the auth flow  was successfull, <code>false</code> otherwise.
     * @return
     *          the resolved <code>SAML2WebStrategy</code> instance or the default
     *          <code>SAML2WebStrategy</code> if it could not be resolved.
     */
    @Override
    public SAML2WebStrategy resolve(final String finishEndpoint, final String finishEndpointParam) {
        // The first non-null answer wins, and later resolvers are not asked. Resolvers run while
        // the read lock is held, so a resolver must not call registerResolver or removeResolver,
        // because taking the write lock while holding the read lock deadlocks.
        SAML2WebStrategy result = null;
        rwlSaml2.readLock().lock();
        try {
            for (final SAML2WebStrategyResolver r : saml2Resolvers) {
                result = r.resolve(finishEndpoint, finishEndpointParam);
                if (result != null) {
                    break;
                }
            }
        } finally {
            rwlSaml2.readLock().unlock();
        }
        // The fallback is applied outside the lock. With no resolvers registered, or all of them
        // returning null, the result is always the default singleton, never null.
        if (result == null) {
            result = DefaultSAML2WebStrategy.inst;
        }
        return result;
    }

    /**
     * Resolves the corresponding <code>OAuth2BearerTokenWebFlowStrategy</code> for the given argument or the default
     * <code>OAuth2BearerTokenWebFlowStrategy</code>. When invoked, the method loops over all attached resolvers until
     * one returns a non-null value. If no such value can be found the fixed
     * <code>DefaultOAuth2BearerTokenWebFlowStrategy</code> is returned.
     * Note that it is possible that a single resolver may return different <code>OAuth2BearerTokenWebFlowStrategy</code>
     * instances for different calls with the same arguments.
     * This method is thread-safe.
     *
     * @param config
     *          the concrete <code>OAuth2BearerTokenWebFlowConfig</code> instance.
     * @return
     *          the resolved <code>OAuth2BearerTokenWebFlowStrategy</code> instance or the default
     *          <code>OAuth2BearerTokenWebFlowStrategy</code> if it could not be resolved.
     */
    @Override
    public OAuth2BearerTokenWebFlowStrategy resolve(final AbstractOAuth2BearerTokenWebFlowConfig config) {
        // Same first-match rule as the SAML2 resolve. A resolver may return null for config
        // subtypes it does not handle, which passes the config on to the next resolver.
        OAuth2BearerTokenWebFlowStrategy result = null;
        rwlOauth2.readLock().lock();
        try {
            for (final OAuth2BearerTokenWebFlowStrategyResolver r : oauth2Resolvers) {
                result = r.resolve(config);
                if (result != null) {
                    break;
                }
            }
        } finally {
            rwlOauth2.readLock().unlock();
        }
        // The caller always gets a non-null strategy.
        if (result == null) {
            result = DefaultOAuth2BearerTokenWebFlowStrategy.inst;
        }
        return result;
    }

    /**
     * Resolves the corresponding <code>OTPWebStrategy</code> for the given arguments or the default
     * <code>DefaultOTPWebStrategy</code> if no attached resolver returns a non-null value.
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
     *          the resolved <code>OTPWebStrategy</code> instance or the default one.
     */
    @Override
    public OTPWebStrategy resolve(String finishEndpoint, String finishEndpointParam, String redirectToOriginalURLParam) {
        // Same first-match rule under the OTP read lock, and the same rule that resolvers must not
        // re-enter registration.
        OTPWebStrategy result = null;
        rwlOtp.readLock().lock();
        try {
            for (final OTPWebStrategyResolver r : otpResolvers) {
                result = r.resolve(finishEndpoint, finishEndpointParam, redirectToOriginalURLParam);
                if (result != null) {
                    break;
                }
            }
        } finally {
            rwlOtp.readLock().unlock();
        }
        // The default OTP strategy is returned whenever no resolver answers, so the result is
        // never null.
        if (result == null) {
            result = DefaultOTPWebStrategy.inst;
        }
        return result;
    }
}
