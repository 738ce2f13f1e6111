package com.privania.visualintuition.sdk.rxutils.actions;

import com.privania.visualintuition.sdk.files.CampaignSettings;

import rx.functions.Func2;

/**
 * Joins the loaded campaign with the granted-permissions signal: the campaign passes on once
 * both are there.
 */
public class VuforiaSubscriptionCampaignAction implements Func2<CampaignSettings, Void, CampaignSettings> {

    @Override
    public CampaignSettings call(CampaignSettings campaignSettings, Void permissionsGranted) {
        return campaignSettings;
    }
}
