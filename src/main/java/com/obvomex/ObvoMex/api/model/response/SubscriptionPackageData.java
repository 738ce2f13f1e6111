package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.Plan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PlanSkus;

import java.util.List;

/**
 * The subscription packages on sale, each with the store SKUs of its periods.
 */
public class SubscriptionPackageData extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private List<PackagePlan> package_plans;

    public List<PackagePlan> getPackage_plans() {
        return package_plans;
    }

    /**
     * The package period sold under this store SKU, or null.
     */
    public CurrentPackagePlan getSelectedSubscriptionSKUId(String sku) {
        if (package_plans == null || sku == null) {
            return null;
        }
        for (PackagePlan plan : package_plans) {
            Plan skus = plan.getPlan();
            if (skus == null) {
                continue;
            }
            if (sku.equals(idOf(skus.getMonthly()))) {
                return new CurrentPackagePlan(plan.get_id(), sku, "monthly", null, null, plan.isMonthly_merchandise_fulfillment());
            }
            if (sku.equals(idOf(skus.getAnnually()))) {
                return new CurrentPackagePlan(plan.get_id(), sku, "annually", null, null, plan.isAnnually_merchandise_fulfillment());
            }
            if (sku.equals(idOf(skus.getSeason_pass()))) {
                return new CurrentPackagePlan(plan.get_id(), sku, "season_pass", null, null, plan.isSeason_pass_merchandise_fulfillment());
            }
            if (sku.equals(idOf(skus.getFixed_period()))) {
                return new CurrentPackagePlan(plan.get_id(), sku, "fixed_period", plan.getFixed_period_start_date(),
                        plan.getFixed_period_end_date(), plan.isFixed_period_merchandise_fulfillment());
            }
        }
        return null;
    }

    private static String idOf(PlanSkus skus) {
        return skus == null ? null : skus.getAndroid_product_id();
    }
}
