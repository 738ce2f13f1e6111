/*
 * Delivers loaded campaign settings to the camera activity. Each value goes to the movies handler,
 * the activity's stored settings and its behavior subject, and an error is passed on to that
 * subject.
 */
package com.privania.visualintuition.sdk.rxutils.subscribers;

import android.content.Intent;
import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.files.CampaignSettings;

import rx.Subscriber;

public class LoadCampaignDataSubscriber extends Subscriber<CampaignSettings> {

    private final VICameraActivity activity;

    public LoadCampaignDataSubscriber(VICameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        Log.d("VideoPlayback", "loadingDataSuccess");
        // Completion without stored settings means no value arrived, so the activity is finished
        // and started anew as a fresh VICameraActivity.
        if (activity != null && activity.getCampaignSettings() == null) {
            activity.finish();
            Log.d("VideoPlayback", "recreateActivity");
            activity.startActivity(new Intent(activity, VICameraActivity.class));
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.d("VideoPlayback", "loadingDataError");
        if(activity != null) {
            // Forwarding the error terminates the subject, so its subscribers receive no further
            // settings.
            activity.getCampaignSettingsBehaviorSubject().onError(e);
        }

    }

    @Override
    public void onNext(CampaignSettings settings) {
        Log.d("VideoPlayback", "loadingDataOnNext");
        if(activity!=null){
            activity.getMoviesHandler().setCampaing(settings);
            activity.setCampaignSettings(settings);
            activity.getCampaignSettingsBehaviorSubject().onNext(settings);
        }
    }

}
