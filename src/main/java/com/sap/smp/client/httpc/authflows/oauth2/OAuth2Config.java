package com.sap.smp.client.httpc.authflows.oauth2;

/**
 * This is the root of a visitor hierarchy, so callers can branch on the concrete config kind
 * without instanceof checks.
 */
public interface OAuth2Config {

    /**
     * Accepts the visitor
     *
     * @param visitor
     *      the <code>OAuth2ConfigVisitor</code> instance
     * @param <T>
     *      the return type of the {@link OAuth2ConfigVisitor#visit(AbstractOAuth2BearerTokenWebFlowConfig)} method
     * @return
     *      the return value of the {@link OAuth2ConfigVisitor#visit(AbstractOAuth2BearerTokenWebFlowConfig)} call
     */
    <T> T accept(OAuth2ConfigVisitor<T> visitor);

}
