package com.obvomex.ObvoMex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.model.request.APIRequest;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.OAuthAccessToken;
import com.obvomex.ObvoMex.utils.OnResultListener;

/**
 * The OAuth access token of the content host (OBVOMEX_API_HOST_URL), got with the app's client
 * credentials (OBVOMEX_OAUTH_IDENTIFIER / OBVOMEX_OAUTH_SECRET) and kept until the host refuses it
 * (RestContext then clears it, and the next call gets a new one).
 */
public final class ObvoMexOAuthManager {

    private static OAuthAccessToken token;

    private ObvoMexOAuthManager() {
    }

    /**
     * The cached token, or a new one from the server; null when none can be had. Blocks: call it
     * off the main thread.
     */
    public static OAuthAccessToken getAccessToken() {
        OAuthAccessToken result = currentOrNew();
        return result.isSuccess() ? result : null;
    }

    /**
     * Gets the token in the background and hands it over on the main thread: the token, or a
     * failed OAuthAccessToken carrying the error.
     */
    public static void getAccessTokenAsync(final OnResultListener<OAuthAccessToken> listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthAccessToken answer = currentOrNew();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(answer);
                    }
                });
            }
        }, "oauth-token");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Forgets the token, e.g. after the server refused it.
     */
    public static synchronized void clearAccessToken() {
        token = null;
    }

    /**
     * The cached token while it is good, else the server's answer (kept when it is a token).
     */
    private static synchronized OAuthAccessToken currentOrNew() {
        if (token != null) {
            return token;
        }
        OAuthAccessToken fresh = requestToken();
        if (fresh.isSuccess()) {
            token = fresh;
        }
        return fresh;
    }

    private static OAuthAccessToken requestToken() {
        Context context = AppDelegate.getInstance().getContext();
        APIRequest request = new APIRequest();
        request.setKeyValue("grant_type", "client_credentials");
        request.setKeyValue("client_id", context.getString(R.string.OBVOMEX_OAUTH_IDENTIFIER));
        request.setKeyValue("client_secret", context.getString(R.string.OBVOMEX_OAUTH_SECRET));
        Response response = AppDelegate.getObvoMexApiClient().requestSync(RequestType.OAuthToken, request);
        if (response instanceof OAuthAccessToken) {
            return (OAuthAccessToken) response;
        }
        OAuthAccessToken failed = new OAuthAccessToken();
        failed.setRestError(response.getRestError());
        return failed;
    }
}
