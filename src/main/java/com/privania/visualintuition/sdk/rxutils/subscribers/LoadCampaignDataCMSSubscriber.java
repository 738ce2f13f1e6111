/*
 * Feeds campaign settings loaded from the CMS into the camera activity and republishes them on the
 * activity's behavior subject, so that subject's listeners see each value or the error. A null
 * activity reduces every callback to a log line.
 */
package com.privania.visualintuition.sdk.rxutils.subscribers;

import android.content.Intent;
import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.files.CampaignSettings;

import rx.Subscriber;

public class LoadCampaignDataCMSSubscriber extends Subscriber<CampaignSettings> {

    private final VICameraActivity activity;

    public LoadCampaignDataCMSSubscriber(VICameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted() {
        Log.d("VideoPlayback", "loadingDataSuccessCMS");
        // A completion with no settings stored on the activity means no onNext ever ran, so the
        // activity is closed and a new VICameraActivity is launched in its place.
        if (activity != null && activity.getCampaignSettings() == null) {
            activity.finish();
            activity.startActivity(new Intent(activity, VICameraActivity.class));
        }
    }

    @Override
    public void onError(Throwable e) {
        if(activity != null) {
            activity.getCampaignSettingsBehaviorSubject().onError(e);
            Log.d("VideoPlayback", "loadingDataErrorCMS");
        } else{
            Log.d("VideoPlayback", "loadingDataErrorCMS for application");
        }
    }

    @Override
    public void onNext(CampaignSettings settings) {
        if(activity!=null){
            Log.d("VideoPlayback", "loadingDataOnNextCMS");
            // The movies handler, the activity field and then the subject are updated in this
            // order, so subject listeners can already read the settings from the activity.
            activity.getMoviesHandler().setCampaing(settings);
            activity.setCampaignSettings(settings);
            activity.getCampaignSettingsBehaviorSubject().onNext(settings);
        } else{
            Log.d("VideoPlayback", "loadingDataOnNextCMSforApplication");
        }
    }

}
