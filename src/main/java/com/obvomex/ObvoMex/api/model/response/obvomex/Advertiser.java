package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Author shown on an advertisement card.
 */
public class Advertiser implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String name;
    @Expose
    private String first_name;
    @Expose
    private String last_name;
    @Expose
    private String user_name;
    @Expose
    private String image;

    public String getName() {
        return name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getImage() {
        return image;
    }
}
