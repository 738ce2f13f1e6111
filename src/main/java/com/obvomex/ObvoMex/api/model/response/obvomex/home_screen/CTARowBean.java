package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.io.Serializable;
import java.util.List;

/**
 * A row of call-to-action buttons on the home screen.
 */
public class CTARowBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<CTAButtonBean> cta_buttons;
    @Expose
    private float row_height;
    @Expose
    private int row_type;

    public List<CTAButtonBean> getCta_buttons() {
        return cta_buttons;
    }

    public float getRow_height() {
        return row_height;
    }

    public int getRow_type() {
        return row_type;
    }

    public void setCta_buttons(ResponseList<CTAButtonBean> cta_buttons) {
        this.cta_buttons = cta_buttons;
    }
}
