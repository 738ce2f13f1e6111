/*
 * Manages video playback for the tracked targets. setupMovies stores each target's name and its
 * RGB and alpha file paths, and creates two VideoPlayerHelper instances bound to the activity
 * field, so setActivity has to come first. setupRenderer builds the VideoRenderer once and hands
 * it whatever the textures field holds at that moment, so loadTextures should run before it.
 * setupRendererIfNeeded passes the arrays and both helpers to the renderer a single time and
 * requests a load from position 0. pauseMovie records position and playing state, which
 * reloadAllVideos uses to resume, and destroyMovie tears the helpers and textures down.
 */
package com.privania.visualintuition.sdk.videoplayback;

import android.content.Context;
import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.Rotation;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.utils.Texture;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;
import com.privania.visualintuition.sdk.vuforia.VuforiaManager;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoviesHandler {

    /**
     * Indexed like the trackable target list; getTarget turns an index into a name through this
     * array and then looks it up in campaignSettings.
     */
    private String[] targetNames = null;
    // Array of movie files
    private String[] movieNames;
    /**
     * Written by pauseMovie and read by reloadAllVideos, which resumes only when wasPlaying is
     * true.
     */
    private int seekPosition;
    private boolean wasPlaying;
    private CampaignSettings campaignSettings;
    // Array of the textures:
    private Vector<Texture> textures;
    private VideoRenderer renderer;
    private VideoPlayerHelper rgbVideoPlayerHelper;
    private VideoPlayerHelper alphaVideoPlayerHelper;

    /**
     * Once set it is never cleared in this class, so the renderer is set up at most once per
     * handler, even after destroyMovie.
     */
    private AtomicBoolean rendererInitialized = new AtomicBoolean(false);
    private List<TrackableTarget> trackableTargets;

    /**
     * For 3 targets, targetNames gets 3 entries and movieNames 6: target i's RGB path goes at 2*i
     * and its alpha path at 2*i+1, so target 1 uses slots 2 and 3.
     */
    public void setupMovies(List<TrackableTarget> trackableTargets) {
        int numAugmentables = trackableTargets.size();
        this.trackableTargets = trackableTargets;
        targetNames = new String[numAugmentables];

        // Create the array of movie files
        movieNames = new String[numAugmentables * 2];

        for (int i = 0; i < numAugmentables; i++) {
            targetNames[i] = trackableTargets.get(i).getName();
        }

        // Each call replaces both helpers with new ones initialised with the current activity
        // field.
        initVideoHelpers();

        for (int i = 0; i < numAugmentables; i++) {
            movieNames[(i * 2) + 0] = trackableTargets.get(i).getRgbPath();
            movieNames[(i * 2) + 1] = trackableTargets.get(i).getAlphaPath();
        }
    }

    private void initVideoHelpers() {
        rgbVideoPlayerHelper = new VideoPlayerHelper();
        rgbVideoPlayerHelper.init(activity);

        alphaVideoPlayerHelper = new VideoPlayerHelper();
        alphaVideoPlayerHelper.init(activity);
    }

    private VICameraActivity activity;

    /**
     * If this call performed the first renderer setup, a load from position 0 was already
     * requested, so it returns early. Otherwise it reloads only when pauseMovie saw PLAYING. The
     * saved position goes through VIPreferencesSession, which VideoPlayerHelper.play reads to
     * seek.
     */
    public void reloadAllVideos() {
        if (setupRendererIfNeeded()) return;
        if (renderer != null && movieNames != null && wasPlaying) {
            VIPreferencesSession.getInstance().setSeekPosition(seekPosition);
            renderer.requestLoad(campaignSettings);
        }
    }

    /**
     * Returns true only on the call that actually performs the setup; returns false when the
     * renderer or movie list is missing or setup already happened.
     */
    public boolean setupRendererIfNeeded() {
        if (renderer != null && movieNames != null) {
            if (rendererInitialized.get()) return false;
            // Setup the renderer only once
            rendererInitialized.set(true);
            renderer.setupRenderer(targetNames, movieNames, trackableTargets);
            renderer.setVideoPlayerHelpers(rgbVideoPlayerHelper, alphaVideoPlayerHelper);
            // Trigger the loading of the movie for playback (using
            // the VideoPlayerHelper instances created in initVideoHelpers())
            if (movieNames != null) {
                // Storing 0 in the session makes play seek to the start for this first load,
                // replacing any position left from an earlier session.
                VIPreferencesSession.getInstance().setSeekPosition(0);
                renderer.requestLoad(campaignSettings);
            }

            return true;
        }
        return false;
    }

    // Load the texture:
    public void loadTextures(Context context) {
        // Builds a new vector on each call, with the five images in fixed order at indexes 0 to 4.
        // A renderer created earlier keeps the vector it was given.
        textures = new Vector<>();
        textures.add(Texture.loadTextureFromApk("VideoPlayback/VuforiaSizzleReel_1.png", context.getAssets()));
        textures.add(Texture.loadTextureFromApk("VideoPlayback/VuforiaSizzleReel_2.png", context.getAssets()));
        textures.add(Texture.loadTextureFromApk("VideoPlayback/play.png", context.getAssets()));
        textures.add(Texture.loadTextureFromApk("VideoPlayback/busy.png", context.getAssets()));
        textures.add(Texture.loadTextureFromApk("VideoPlayback/error.png", context.getAssets()));
    }

    /**
     * Runs only when an RGB helper exists, and the alpha helper is unloaded only then. If the RGB
     * helper is NOT_READY or in ERROR, the saved position is -1.
     */
    public void pauseMovie() {
        if (rgbVideoPlayerHelper != null) {
            seekPosition = rgbVideoPlayerHelper.getCurrentPosition();
            wasPlaying = rgbVideoPlayerHelper.getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING;

            rgbVideoPlayerHelper.unload();

            if (alphaVideoPlayerHelper != null) {
                alphaVideoPlayerHelper.unload();
            }
        }
    }

    /**
     * Both helpers are paused, deinitialised and set to null. After this pauseAll only logs.
     * getSeekPosition and replayMovie dereference the helpers without checks, so they need
     * setupMovies to have run and destroyMovie not to have run since.
     */
    public void destroyMovie() {
        if (rgbVideoPlayerHelper != null) {
            rgbVideoPlayerHelper.pause();
            rgbVideoPlayerHelper.deinit();
            rgbVideoPlayerHelper = null;
        }

        if (alphaVideoPlayerHelper != null) {
            alphaVideoPlayerHelper.pause();
            alphaVideoPlayerHelper.deinit();
            alphaVideoPlayerHelper = null;
        }

        if (textures != null) {
            textures.clear();
            textures = null;
        }
    }

    /**
     * Only the first call creates a renderer. Later calls keep it, together with the textures it
     * received then.
     */
    public void setupRenderer(VICameraActivity VICameraActivity, VuforiaManager vuforiaManager) {
        if (renderer == null) {
            renderer = new VideoRenderer(VICameraActivity, vuforiaManager);
            renderer.setTextures(textures);
        }
    }

    public void pauseAll() {
        if (rgbVideoPlayerHelper != null)
            rgbVideoPlayerHelper.pause();
        else Log.e("VideoPlayback", "unable to pause rgb");
        if (alphaVideoPlayerHelper != null)
            alphaVideoPlayerHelper.pause();
        else Log.e("VideoPlayback", "unable to pause alpha");
    }

    public VideoRenderer getRenderer() {
        return renderer;
    }

    /**
     * Needs setupMovies for targetNames and setCampaing for the settings; the index follows the
     * trackable target order.
     */
    public TrackableTarget getTarget(int index) {
        return campaignSettings.getTarget(targetNames[index]);
    }


    /**
     * Requires setupRenderer to have created the renderer first.
     */
    public void setRendererActive() {
        renderer.isActive = true;
    }

    /**
     * With no renderer yet, reports false instead of asking it.
     */
    public boolean isFullscreenPossible(boolean trackingState, int currentTrackedItem) {
        return renderer != null && renderer.fullscreenMode(trackingState, currentTrackedItem);
    }

    public void resetOrientation() {
        if (renderer != null) renderer.resetOrientation();
    }

    public void setCustomRotation(Rotation rotation) {
        renderer.setCustomRotation(rotation);
    }

    public void setCampaing(CampaignSettings campaignSettings) {
        this.campaignSettings = campaignSettings;
    }

    /**
     * Reads the live player position instead of the value pauseMovie saved; this is -1 while the
     * player is NOT_READY or in ERROR.
     */
    public int getSeekPosition() {
        return rgbVideoPlayerHelper.getCurrentPosition();
    }

    /**
     * Each helper rewinds its own player to 0 and starts it; the alpha helper goes first, then the
     * RGB one.
     */
    public void replayMovie() {
        alphaVideoPlayerHelper.replayMovie();
        rgbVideoPlayerHelper.replayMovie();
    }

    public void setActivity(VICameraActivity VICameraActivity) {
        this.activity = VICameraActivity;
    }
}
