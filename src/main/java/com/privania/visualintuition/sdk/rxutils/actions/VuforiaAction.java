package com.privania.visualintuition.sdk.rxutils.actions;

import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.vuforia.VuforiaManager;
import com.vuforia.Vuforia;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Starts Vuforia with the campaign's licence once the campaign and the permissions are there.
 * The engine initialises off the main thread; on success its trackers are loaded with the
 * campaign's data set, which ends in the activity's onInitSuccessful. Failures reach the activity
 * through onInitFailed (VuforiaManager reports them).
 */
public class VuforiaAction implements Action1<CampaignSettings> {

    private final VICameraActivity activity;

    public VuforiaAction(VICameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(final CampaignSettings campaignSettings) {
        final VuforiaManager vuforiaManager = activity.getVuforiaManager();
        Subscription subscription = vuforiaManager
                .initialize(VICameraActivity.PHONE_ORIENTATION, campaignSettings.getLicence())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // A negative init code has already been reported; the engine is then not
                        // initialised and there is nothing to load.
                        if (Vuforia.isInitialized()) {
                            vuforiaManager.initVuforiaTrackers(campaignSettings.getDataSetXmlPath());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("VideoPlayback", "Vuforia init failed: " + throwable);
                    }
                });
        activity.setInitARSubscription(subscription);
    }
}
