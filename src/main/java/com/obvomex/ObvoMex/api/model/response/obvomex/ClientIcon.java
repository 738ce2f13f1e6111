package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Which icon set the client uses; 1 selects the newer icons.
 */
public class ClientIcon implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int icon_value;

    public int getIcon_value() {
        return icon_value;
    }
}
