package com.obvomex.ObvoMex.openid;

/**
 * The OpenID provider and client an AppAuthWebView logs in with.
 */
public class AppAuthWebViewData {

    private String clientId;
    private String clientSecret;
    private String authorizationEndpointUri;
    private String registrationEndpointUri;
    private String responseType;
    private String redirectLoginUri;
    private String[] scopes;

    private AppAuthWebViewData() {
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAuthorizationEndpointUri() {
        return authorizationEndpointUri;
    }

    /**
     * Where the authorization code is registered, that is exchanged for tokens: the provider's
     * token endpoint.
     */
    public String getRegistrationEndpointUri() {
        return registrationEndpointUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getRedirectLoginUri() {
        return redirectLoginUri;
    }

    /**
     * May be null: no scope is asked for.
     */
    public String[] getScopes() {
        return scopes;
    }

    public static class Builder {
        private final AppAuthWebViewData data = new AppAuthWebViewData();

        public Builder setClientId(String clientId) {
            data.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            data.clientSecret = clientSecret;
            return this;
        }

        public Builder setAuthorizationEndpointUri(String uri) {
            data.authorizationEndpointUri = uri;
            return this;
        }

        public Builder setRegistrationEndpointUri(String uri) {
            data.registrationEndpointUri = uri;
            return this;
        }

        public Builder setResponseType(String responseType) {
            data.responseType = responseType;
            return this;
        }

        public Builder setRedirectLoginUri(String uri) {
            data.redirectLoginUri = uri;
            return this;
        }

        public Builder setScopes(String[] scopes) {
            data.scopes = scopes;
            return this;
        }

        public AppAuthWebViewData build() {
            return data;
        }
    }
}
