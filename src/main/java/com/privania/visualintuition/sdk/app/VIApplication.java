/*
 * Application subclass that creates the local assets directory at startup, holds app-wide
 * callbacks and a typeface provider set by the host, and starts campaign preloading on request.
 * Preloading chains through loadCampaignData or loadCampaignDataCMS, then loadData or loadDataCMS,
 * which call preloadVideoCampaign. That method stores a CMS load in preloadVideosOnStart and
 * subscribes once to log the result. The stored observable is then subscribed again with a
 * fallback load on error, and a subscriber receives the result on the main thread.
 */
package com.privania.visualintuition.sdk.app;

import android.app.Application;
import android.util.Log;

import com.privania.visualintuition.sdk.config.Config;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.listeners.VIActivityCallback;
import com.privania.visualintuition.sdk.listeners.VIFirebaseCallback;
import com.privania.visualintuition.sdk.listeners.VIShareCallback;
import com.privania.visualintuition.sdk.rxutils.observables.CampaignSettingsUtil;
import com.privania.visualintuition.sdk.rxutils.subscribers.LoadCampaignDataCMSSubscriber;
import com.privania.visualintuition.sdk.rxutils.subscribers.LoadCampaignDataSubscriber;
import com.privania.visualintuition.sdk.widget.TypefaceProvider;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VIApplication extends Application {


    private VIActivityCallback viActivityCallback;
    private VIFirebaseCallback viFirebaseCallback;
    /**
     * Set by preloadVideoCampaign and reused by loadDataCMS while it is non-null, so later CMS
     * preloads skip creating a new load.
     */
    private Observable<CampaignSettings> preloadVideosOnStart;
    private VIShareCallback viShareCallback;
    private TypefaceProvider typefaceProvider;


    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so the assets directory exists before files are written
        // into it.
        this.createDirectories();
    }

    public VIActivityCallback getViActivityCallback() {
        return viActivityCallback;
    }

    public void setViActivityCallback(VIActivityCallback viActivityCallback) {
        this.viActivityCallback = viActivityCallback;
    }

    public VIShareCallback getViShareCallback() {
        return viShareCallback;
    }

    public void setViShareCallback(VIShareCallback viShareCallback) {
        this.viShareCallback = viShareCallback;
    }

    public TypefaceProvider getTypefaceProvider() {
        return typefaceProvider;
    }

    public void setTypefaceProvider(TypefaceProvider typefaceProvider) {
        this.typefaceProvider = typefaceProvider;
    }

    public void startPreloading(final String campaignName){
        startPreloading(campaignName, null);
    }

    /**
     * A null endPoint selects the non-CMS path; any non-null value selects the CMS path, even when
     * it is empty.
     */
    public void startPreloading(final String campaignName, String endPoint){
        if (endPoint != null) {
            loadCampaignDataCMS(campaignName, endPoint);
        } else {
            loadCampaignData(campaignName);
        }
    }

    /**
     * The work is subscribed on a fresh thread and delivered on the main thread; the subscriber
     * gets a null argument here.
     */
    private void loadCampaignDataCMS(String campaignName, String endPoint) {
        loadDataCMS(campaignName, endPoint)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadCampaignDataCMSSubscriber(null));
    }

    private void loadCampaignData(String campaignName) {
        loadData(campaignName)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadCampaignDataSubscriber(null));
    }


    /**
     * Always replaces preloadVideosOnStart with a new CMS load, then falls back to
     * CampaignSettingsUtil.loadFiles for the same campaign if that load errors.
     */
    private Observable<CampaignSettings> loadData(final String campaignName) {
        preloadVideoCampaign(campaignName);
        return preloadVideosOnStart.onErrorResumeNext(new Func1<Throwable, Observable<CampaignSettings>>() {
            @Override
            public Observable<CampaignSettings> call(Throwable throwable) {
                return CampaignSettingsUtil.loadFiles(campaignName, getApplicationContext());
            }
        });
    }

    /**
     * Only creates a CMS load when none is stored yet. On error it retries from the CMS, keyed by
     * endPoint when one is given and otherwise by campaignName.
     */
    private Observable<CampaignSettings> loadDataCMS(final String campaignName, final String endPoint) {
        if(preloadVideosOnStart == null) {
            preloadVideoCampaign(campaignName);
        }

        return preloadVideosOnStart.onErrorResumeNext(new Func1<Throwable, Observable<CampaignSettings>>() {
            @Override
            public Observable<CampaignSettings> call(Throwable throwable) {
                if(endPoint == null){
                    return CampaignSettingsUtil.loadFilesFromCMS(campaignName, getApplicationContext());
                }
                return CampaignSettingsUtil.loadFilesFromCMS(endPoint, getApplicationContext());
            }
        });
    }

    /**
     * The logging subscription handles both outcomes itself, so errors here are printed rather
     * than passed to a caller.
     */
    private void preloadVideoCampaign(final String campaignName){
        preloadVideosOnStart = CampaignSettingsUtil.loadFilesFromCMS(campaignName, getApplicationContext());
        preloadVideosOnStart.subscribe(new Action1<CampaignSettings>() {
            @Override
            public void call(CampaignSettings settings) {
                Log.d("VIApplication", "got: " + settings);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.d("pairrr", "call: error");
                throwable.printStackTrace();
            }
        });
    }

    public VIFirebaseCallback getViFirebaseCallback() {
        return viFirebaseCallback;
    }

    public void setViFirebaseCallback(VIFirebaseCallback viFirebaseCallback) {
        this.viFirebaseCallback = viFirebaseCallback;
    }

    /**
     * Builds the path <filesDir>/assets; mkdir creates only that last directory, which works
     * because filesDir itself is provided by the platform.
     */
    private void createDirectories(){

        File dir = new File(this.getApplicationContext().getFilesDir().getPath()+File.separator + Config.ASSETS_DIRECTORY);

        if (!dir.exists()){
            dir.mkdir();
        }

    }
}
