package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One purchasable period of a subscription package: its store SKU, its plan type ("monthly",
 * "annually", "season_pass", "fixed_period") and, for a fixed period, its dates.
 */
public class CurrentPackagePlan implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int package_id;
    @Expose
    private String sku;
    @Expose
    private String type;
    @Expose
    private String fixed_period_start_date;
    @Expose
    private String fixed_period_end_date;
    @Expose
    private boolean merchandise_enable;

    public CurrentPackagePlan(int package_id, String sku, String type, String fixed_period_start_date,
                              String fixed_period_end_date, boolean merchandise_enable) {
        this.package_id = package_id;
        this.sku = sku;
        this.type = type;
        this.fixed_period_start_date = fixed_period_start_date;
        this.fixed_period_end_date = fixed_period_end_date;
        this.merchandise_enable = merchandise_enable;
    }

    public int getPackage_id() {
        return package_id;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getFixed_period_start_date() {
        return fixed_period_start_date;
    }

    public String getFixed_period_end_date() {
        return fixed_period_end_date;
    }

    /**
     * Whether the package ships merchandise (the buyer gives an address).
     */
    public boolean isMerchandiseEnable() {
        return merchandise_enable;
    }
}
