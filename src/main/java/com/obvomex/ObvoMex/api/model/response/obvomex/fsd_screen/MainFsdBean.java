package com.obvomex.ObvoMex.api.model.response.obvomex.fsd_screen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

/**
 * What the web ("FSD") Facebook sign-in page returns: the Facebook profile and the tokens it got.
 */
public class MainFsdBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String code;
    @Expose
    private String access_token;
    @Expose
    private String refresh_token;
    @Expose
    private Map<String, Object> user;

    public String getCode() {
        return code;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public Map<String, Object> getUser() {
        return user;
    }
}
