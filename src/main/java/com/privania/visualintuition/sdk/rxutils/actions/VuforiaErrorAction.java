package com.privania.visualintuition.sdk.rxutils.actions;

import android.util.Log;

import rx.functions.Action1;

/**
 * Vuforia setup never starts when the campaign fails to load; the campaign error itself is shown
 * by CampaignSettingsBehaviorSubjectErrorAction, so here it is only logged.
 */
public class VuforiaErrorAction implements Action1<Throwable> {

    @Override
    public void call(Throwable throwable) {
        Log.e("VideoPlayback", "Vuforia setup skipped: " + throwable);
    }
}
