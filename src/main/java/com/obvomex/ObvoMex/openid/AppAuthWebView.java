package com.obvomex.ObvoMex.openid;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * An OpenID Connect authorization-code login inside the app's own WebView, built on AppAuth's
 * request and response types: the provider's login page loads in the WebView; when the provider
 * redirects to the redirect URI, the code is exchanged for tokens at the token endpoint and the
 * listener gets the authorized AuthState.
 */
public class AppAuthWebView {

    private final WebView webView;
    private final AppAuthWebViewData data;
    private final int connectionTimeout;
    private final IAppAuthWebViewListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AuthorizationRequest authorizationRequest;

    private AppAuthWebView(Builder builder) {
        this.webView = builder.webView;
        this.data = builder.data;
        this.connectionTimeout = builder.connectionTimeout;
        this.listener = builder.listener;
    }

    private void start() {
        AuthorizationServiceConfiguration configuration = new AuthorizationServiceConfiguration(
                Uri.parse(data.getAuthorizationEndpointUri()), Uri.parse(data.getRegistrationEndpointUri()));
        AuthorizationRequest.Builder request = new AuthorizationRequest.Builder(configuration, data.getClientId(),
                data.getResponseType(), Uri.parse(data.getRedirectLoginUri()));
        if (data.getScopes() != null) {
            request.setScopes(data.getScopes());
        }
        authorizationRequest = request.build();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.showLoadingLayout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.hideLoadingLayout();
            }
        });
        webView.loadUrl(authorizationRequest.toUri().toString());
    }

    /**
     * Catches the redirect back to the app; every other page loads in the WebView.
     */
    private boolean onUrl(String url) {
        if (!url.startsWith(data.getRedirectLoginUri())) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String state = uri.getQueryParameter("state");
        if (uri.getQueryParameter("error") != null || uri.getQueryParameter("code") == null
                || state == null || !state.equals(authorizationRequest.state)) {
            AndroidLogger.logErrorMessage("OpenID login refused: " + url);
            listener.hideLoadingLayout();
            return true;
        }
        final AuthorizationResponse response = new AuthorizationResponse.Builder(authorizationRequest).fromUri(uri).build();
        listener.showLoadingLayout();
        Thread exchange = new Thread(new Runnable() {
            @Override
            public void run() {
                exchangeCode(response);
            }
        }, "openid-token");
        exchange.setDaemon(true);
        exchange.start();
        return true;
    }

    private void exchangeCode(AuthorizationResponse response) {
        Map<String, String> extra = new HashMap<>();
        if (data.getClientSecret() != null) {
            extra.put("client_secret", data.getClientSecret());
        }
        TokenRequest tokenRequest = response.createTokenExchangeRequest(extra);
        final AuthState authState = new AuthState(response, null);
        try {
            Map<String, String> form = tokenRequest.getRequestParameters();
            // AppAuth leaves the client id to the client authentication: the secret goes with it in the form
            form.put("client_id", tokenRequest.clientId);
            String json = post(tokenRequest.configuration.tokenEndpoint.toString(), form);
            TokenResponse tokenResponse = new TokenResponse.Builder(tokenRequest).fromResponseJsonString(json).build();
            authState.update(tokenResponse, null);
        } catch (IOException | JSONException e) {
            AndroidLogger.logException("OpenID token exchange failed: " + e);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.hideLoadingLayout();
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.hideLoadingLayout();
                listener.onUserAuthorize(authState);
            }
        });
    }

    private String post(String endpoint, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(connectionTimeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        text.write(buffer, 0, n);
                    }
                }
            }
            String answer = new String(text.toByteArray(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IOException("HTTP " + status + ": " + answer);
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    public static class Builder {
        private WebView webView;
        private AppAuthWebViewData data;
        private int connectionTimeout = 30000;
        private IAppAuthWebViewListener listener;

        public Builder webView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder authData(AppAuthWebViewData data) {
            this.data = data;
            return this;
        }

        /**
         * Connect and read timeout of the token exchange, in milliseconds.
         */
        public Builder setConnectionTimeout(int connectionTimeout) {
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        public Builder listener(IAppAuthWebViewListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Starts the login: the provider's page loads in the WebView.
         */
        public AppAuthWebView build() {
            AppAuthWebView view = new AppAuthWebView(this);
            view.start();
            return view;
        }
    }
}
