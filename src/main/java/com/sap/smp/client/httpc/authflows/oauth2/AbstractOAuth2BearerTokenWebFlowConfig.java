package com.sap.smp.client.httpc.authflows.oauth2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Config for the OAuth2 bearer-token web flow. Subclasses supply the five endpoint and client
 * values, and createWrapper turns any of them into a Parcelable snapshot.
 */
public abstract class AbstractOAuth2BearerTokenWebFlowConfig implements OAuth2Config {

    /**
     * Creates an {@link AbstractOAuth2BearerTokenWebFlowConfig.OAuth2BearerTokenWebFlowConfigWrapper} from an instance
     * of {@code AbstractOAuth2BearerTokenWebFlowConfig}.
     *
     * @return an instance of {@link AbstractOAuth2BearerTokenWebFlowConfig.OAuth2BearerTokenWebFlowConfigWrapper}.
     */
    public OAuth2BearerTokenWebFlowConfigWrapper createWrapper() {
        // The wrapper reads every getter once, here. Later changes to a mutable subclass are not
        // seen by the wrapper.
        return new OAuth2BearerTokenWebFlowConfigWrapper(this);
    }

    /**
     * Gets the URL for authorization endpoint.
     *
     * @return the URL for the authorization endpoint.
     */
    public abstract String getAuthorizationEndpointUrl();

    /**
     * Gets the URL for redirect.
     *
     * @return the URL for the redirect.
     */
    public abstract String getRedirectUri();

    /**
     * Gets the parameter name of authorization code.
     *
     * @return the parameter name of authorization code.
     */
    public abstract String getAuthorizationCodeParamName();

    /**
     * Gets the URL for token endpoint.
     *
     * @return the URL for the token endpoint.
     */
    public abstract String getTokenEndpointUrl();

    /**
     * Gets the client ID.
     *
     * @return the OAuth2 client ID.
     */
    public abstract String getClientId();

    /**
     * This is final so that every subclass, the wrapper included, dispatches to the visitor
     * overload for this abstract type. That is the only overload OAuth2ConfigVisitor declares.
     */
    @Override
    public final <T> T accept(final OAuth2ConfigVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * This is a Parcelable value copy, so the config can be put into an Intent or Bundle. All
     * fields are final and set only through the private constructors.
     */
    public static final class OAuth2BearerTokenWebFlowConfigWrapper extends AbstractOAuth2BearerTokenWebFlowConfig implements Parcelable {
        private final String authorizationEndpointUrl;
        private final String redirectUri;
        private final String authorizationCodeParamName;
        private final String tokenEndpointUrl;
        private final String clientId;

        /**
         * Constructs an {@link AbstractOAuth2BearerTokenWebFlowConfig.OAuth2BearerTokenWebFlowConfigWrapper} object from an
         * instance of {@code AbstractOAuth2BearerTokenWebFlowConfig}.
         *
         * @param abstractOAuth2BearerTokenWebFlowConfig
         *          the object to be copied.
         */
        private OAuth2BearerTokenWebFlowConfigWrapper(final AbstractOAuth2BearerTokenWebFlowConfig abstractOAuth2BearerTokenWebFlowConfig) {
            // The getters are called in the same order as the constructor parameters. Swapping two
            // arguments here would silently mix up two URL strings.
            this(
                    abstractOAuth2BearerTokenWebFlowConfig.getAuthorizationEndpointUrl(),
                    abstractOAuth2BearerTokenWebFlowConfig.getRedirectUri(),
                    abstractOAuth2BearerTokenWebFlowConfig.getAuthorizationCodeParamName(),
                    abstractOAuth2BearerTokenWebFlowConfig.getTokenEndpointUrl(),
                    abstractOAuth2BearerTokenWebFlowConfig.getClientId());
        }

        /**
         * Constructs an {@link AbstractOAuth2BearerTokenWebFlowConfig.OAuth2BearerTokenWebFlowConfigWrapper} object.
         *
         * @param authorizationEndpointUrl
         *          OAuth2 authorization endpoint URL.
         * @param redirectUri
         *          OAuth2 redirect URL.
         * @param authorizationCodeParamName
         *          name of the authorization code parameter.
         * @param tokenEndpointUrl
         *          OAuth2 token endpoint URL.
         * @param clientId
         *          OAuth2 client Id.
         */
        private OAuth2BearerTokenWebFlowConfigWrapper(final String authorizationEndpointUrl, final String redirectUri,
                                                      final String authorizationCodeParamName, final String tokenEndpointUrl,
                                                      final String clientId) {
            this.authorizationEndpointUrl = authorizationEndpointUrl;
            this.redirectUri = redirectUri;
            this.authorizationCodeParamName = authorizationCodeParamName;
            this.tokenEndpointUrl = tokenEndpointUrl;
            this.clientId = clientId;
        }

        @Override
        public String getAuthorizationEndpointUrl() {
            return authorizationEndpointUrl;
        }

        @Override
        public String getRedirectUri() {
            return redirectUri;
        }

        @Override
        public String getAuthorizationCodeParamName() {
            return authorizationCodeParamName;
        }

        @Override
        public String getTokenEndpointUrl() {
            return tokenEndpointUrl;
        }

        @Override
        public String getClientId() {
            return clientId;
        }

        /**
         * There are no file descriptors among the fields, so 0 is the right content mask.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Strings are written in a fixed order, and createFromParcel reads them back in that same
         * order. Adding, removing or reordering a field means changing both methods together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(authorizationEndpointUrl);
            dest.writeString(redirectUri);
            dest.writeString(authorizationCodeParamName);
            dest.writeString(tokenEndpointUrl);
            dest.writeString(clientId);
        }

        public static final Parcelable.Creator<OAuth2BearerTokenWebFlowConfigWrapper> CREATOR
                = new Parcelable.Creator<OAuth2BearerTokenWebFlowConfigWrapper>() {
            // The reads mirror writeToParcel field for field. A null field survives the round trip
            // because writeString and readString carry null.
            public OAuth2BearerTokenWebFlowConfigWrapper createFromParcel(Parcel in) {
                final String authorizationEndpointUrl = in.readString();
                final String redirectUri = in.readString();
                final String authorizationCodeParamName = in.readString();
                final String tokenEndpointUrl = in.readString();
                final String clientId = in.readString();
                return new OAuth2BearerTokenWebFlowConfigWrapper(authorizationEndpointUrl, redirectUri,
                        authorizationCodeParamName, tokenEndpointUrl, clientId);
            }

            public OAuth2BearerTokenWebFlowConfigWrapper[] newArray(int size) {
                return new OAuth2BearerTokenWebFlowConfigWrapper[size];
            }
        };
    }
}
