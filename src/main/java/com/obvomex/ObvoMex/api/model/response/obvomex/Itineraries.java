package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Hamburger menu entry that opens the community web site's itineraries page.
 */
public class Itineraries implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String label_text;
    @Expose
    private String url_path;
    @Expose
    private boolean enable_on_app_hamburger_menu;

    public String getLabelText() {
        return label_text;
    }

    /**
     * Path on the community web site (appended to ObvoMexClient.getCommunity_base_url()).
     */
    public String getUrlPath() {
        return url_path;
    }

    public boolean isEnableOnAppHamburgerMenu() {
        return enable_on_app_hamburger_menu;
    }
}
