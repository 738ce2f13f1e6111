package com.privania.visualintuition.sdk.rxutils.actions;

import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.config.Config;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.files.WonderWomanUtil;
import com.privania.visualintuition.sdk.videoplayback.MoviesHandler;

import rx.functions.Action1;

/**
 * The campaign has loaded: its targets' movies and 3D models are prepared, and the camera screen
 * is shown as ready. For Wonder Woman targets the screen is shown once their images have been
 * downloaded (WonderWomanUtil reports that to the activity).
 */
public class CampaignSettingsBehaviorSubjectAction implements Action1<CampaignSettings> {

    private final VICameraActivity activity;

    public CampaignSettingsBehaviorSubjectAction(VICameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(CampaignSettings campaignSettings) {
        MoviesHandler moviesHandler = activity.getMoviesHandler();
        // The handler's helpers take the activity, and the renderer takes the textures, so both
        // come before the movies are set up.
        moviesHandler.setActivity(activity);
        moviesHandler.loadTextures(activity);
        moviesHandler.setupMovies(campaignSettings.getTargets());
        // If Vuforia started first, its renderer is waiting for the movies.
        moviesHandler.setupRendererIfNeeded();

        if (Config.IS_3D_MODEL_MODE) {
            try {
                activity.getModelRenderer().setupModel(campaignSettings.getTargets());
            } catch (RuntimeException e) {
                // A broken model must not keep the video targets from working.
                Log.e("VideoPlayback", "3D models could not be set up", e);
            }
        }

        boolean waitsForImages = false;
        for (TrackableTarget trackableTarget : campaignSettings.getTargets()) {
            if (Config.IS_WONDERWOMAN_ACCESSORIES_ENABLED && trackableTarget.getTarget().isWwEnabled()) {
                WonderWomanUtil.downloadFiles(trackableTarget.getTarget(), activity);
                waitsForImages = true;
            }
        }

        if (!waitsForImages) {
            activity.onCampaignLoadedSuccessfully();
            activity.getVideosLoaded().set(true);
        }
    }
}
