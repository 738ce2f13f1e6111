package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Store SKUs of one billing period of a package.
 */
public class PlanSkus implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String android_product_id;

    public String getAndroid_product_id() {
        return android_product_id;
    }
}
