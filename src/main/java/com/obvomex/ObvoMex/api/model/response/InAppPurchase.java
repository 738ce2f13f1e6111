package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Store products that unlock a card; seperate_from_lock: buying is offered beside the other locks
 * rather than as one of them.
 */
public class InAppPurchase implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private String android_product_id;
    @Expose
    private String ios_product_id;
    @Expose
    private boolean seperate_from_lock;

    public String getAndroid_product_id() {
        return android_product_id;
    }

    public String getIos_product_id() {
        return ios_product_id;
    }

    public boolean isSeperate_from_lock() {
        return seperate_from_lock;
    }
}
