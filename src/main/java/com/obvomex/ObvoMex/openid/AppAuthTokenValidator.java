package com.obvomex.ObvoMex.openid;

import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * Tells whether a failed call was refused because the user's session token is no longer valid
 * (HTTP 401 with OAuth's "invalid_token" error), after which the user must sign in again.
 */
public final class AppAuthTokenValidator {

    private static final int HTTP_UNAUTHORIZED = 401;
    private static final String INVALID_TOKEN = "invalid_token";

    private AppAuthTokenValidator() {
    }

    public static boolean isTokenInValid(Response response) {
        if (response == null || response.isSuccess() || response.getHttpStatusCode() != HTTP_UNAUTHORIZED) {
            return false;
        }
        String message = response.getHttpStatusMsg();
        return message != null && message.contains(INVALID_TOKEN);
    }
}
