/*
 * Groups one PlanSkus entry for each billing option and lets a caller pick one by numeric code.
 * getSelectedPlan uses the same codes as PackagePlan.getPackagePrice, so a code picks the matching
 * entry here and price there. Writing a Plan with Java serialization works only if each non-null
 * PlanSkus it holds is serializable.
 */
package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;

public class Plan implements Serializable {
    private PlanSkus monthly;
    private PlanSkus annually;
    private PlanSkus season_pass;
    private PlanSkus fixed_period;

    public PlanSkus getMonthly() {
        return monthly;
    }

    public void setMonthly(PlanSkus monthly) {
        this.monthly = monthly;
    }

    public PlanSkus getAnnually() {
        return annually;
    }

    public void setAnnually(PlanSkus annually) {
        this.annually = annually;
    }

    public PlanSkus getSeason_pass() {
        return season_pass;
    }

    public void setSeason_pass(PlanSkus season_pass) {
        this.season_pass = season_pass;
    }

    public PlanSkus getFixed_period() {
        return fixed_period;
    }

    public void setFixed_period(PlanSkus fixed_period) {
        this.fixed_period = fixed_period;
    }

    /**
     * Returns null for code 2 or any other unmatched code, and also when the matched field was
     * never set. For example, getSelectedPlan(4) returns season_pass and getSelectedPlan(2)
     * returns null, so callers need a null check.
     */
    public PlanSkus getSelectedPlan(int selectedRadioButtonId) {
        PlanSkus planSkus = null;
        switch (selectedRadioButtonId) {
            case 0:
                planSkus = monthly;
                break;
            case 1:
                planSkus = annually;
                break;
            case 3:
                planSkus = fixed_period;
                break;
            case 4:
                planSkus = season_pass;
                break;
        }
        return planSkus;
    }
}
