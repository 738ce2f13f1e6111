package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The subscription plans on sale, by store SKU.
 */
public class SubscriptionPackageData extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<CurrentPackagePlan> package_plans;

    /**
     * The plan sold under this store SKU, or null.
     */
    public CurrentPackagePlan getSelectedSubscriptionSKUId(String sku) {
        if (package_plans != null && sku != null) {
            for (CurrentPackagePlan plan : package_plans) {
                if (sku.equals(plan.getSku())) {
                    return plan;
                }
            }
        }
        return null;
    }
}
