package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * OAuth token of the ObvoMex content API.
 */
public class OAuthAccessToken extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String access_token;

    public String getAccessToken() {
        return access_token;
    }
}
