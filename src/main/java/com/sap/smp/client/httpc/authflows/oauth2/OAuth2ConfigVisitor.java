package com.sap.smp.client.httpc.authflows.oauth2;

/**
 * Visitor interface for the <code>OAuth2Config</code> type hierarchy
 *
 * @param <T>
 *      the return type of the <code>visit</code> methods
 */
public interface OAuth2ConfigVisitor<T> {
    /**
     * This is currently the single config kind. Adding a new OAuth2Config kind means adding an
     * overload here.
     */
    T visit(AbstractOAuth2BearerTokenWebFlowConfig config);
}
