/*
 * Holds two server-sent switches for purchase history, filled by Gson from the JSON keys given in
 * the annotations.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseHistory {

    @Expose
    @SerializedName("enable_purchase_history")
    private boolean enable_purchase_history = false;

    @Expose
    @SerializedName("enable_purchase_history_in_digital_id")
    private boolean enable_purchase_history_in_digital_id;

    public boolean isEnable_purchase_history() {
        return enable_purchase_history;
    }

    public void setEnable_purchase_history(boolean enable_purchase_history) {
        this.enable_purchase_history = enable_purchase_history;
    }

    public boolean isEnable_purchase_history_in_digital_id() {
        return enable_purchase_history_in_digital_id;
    }

    public void setEnable_purchase_history_in_digital_id(boolean enable_purchase_history_in_digital_id) {
        this.enable_purchase_history_in_digital_id = enable_purchase_history_in_digital_id;
    }
}
