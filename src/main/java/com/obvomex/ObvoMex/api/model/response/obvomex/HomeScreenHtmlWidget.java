package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.Response;

/**
 * HTML block shown on the home screen.
 */
public class HomeScreenHtmlWidget extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean hs_widget_enabled;
    @Expose
    private String hs_widget;
    @Expose
    private String widget_border;
    @Expose
    private boolean html_widget_outline_color;

    public boolean isHs_widget_enabled() {
        return hs_widget_enabled;
    }

    public String getHs_widget() {
        return hs_widget;
    }

    public String getWidget_border() {
        return widget_border;
    }

    public boolean isHtml_widget_outline_color() {
        return html_widget_outline_color;
    }
}
