package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * An item as the shop shows it: its picture and its price in coins.
 */
public class SwagContent extends SimpleSwagContent {
    private static final long serialVersionUID = 1L;

    @Expose
    private String img_url;
    @Expose
    private double price;

    public double getPrice() {
        return price;
    }

    public String getImgUrl() {
        return img_url;
    }
}
