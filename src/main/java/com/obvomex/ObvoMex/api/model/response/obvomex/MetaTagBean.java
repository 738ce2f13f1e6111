package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

/**
 * Analytics labels of a card, by key.
 */
public class MetaTagBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private Map<String, String> labels;

    /**
     * The analytics label stored under key (for example "V_42" for the video of content 42), or
     * null.
     */
    public String getLableValue(String key) {
        return labels == null ? null : labels.get(key);
    }
}
