package com.privania.visualintuition.sdk.rxutils.actions;

import android.util.Log;

import com.privania.visualintuition.sdk.R;
import com.privania.visualintuition.sdk.activities.VICameraActivity;

import java.io.IOException;

import rx.functions.Action1;

/**
 * The campaign could not be loaded: the activity shows the connection error (which offers a
 * retry) when the server could not be reached, else a general loading error.
 */
public class CampaignSettingsBehaviorSubjectErrorAction implements Action1<Throwable> {

    private final VICameraActivity activity;

    public CampaignSettingsBehaviorSubjectErrorAction(VICameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Throwable throwable) {
        Log.e("VideoPlayback", "campaign loading failed", throwable);
        if (throwable instanceof IOException) {
            activity.showDialogError(activity.getString(R.string.internet_connection_error));
        } else {
            activity.showDialogError(activity.getString(R.string.cta_error_message));
        }
    }
}
