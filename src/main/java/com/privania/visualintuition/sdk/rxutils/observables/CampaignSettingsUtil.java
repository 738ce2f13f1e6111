package com.privania.visualintuition.sdk.rxutils.observables;

import android.content.Context;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.CampaignApi;
import com.privania.visualintuition.sdk.apis.campaign.models.Campaign;
import com.privania.visualintuition.sdk.apis.campaign.models.CampaignsResponse;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.files.CampaignSettings;
import com.privania.visualintuition.sdk.files.DatabaseProcessor;
import com.privania.visualintuition.sdk.files.TargetProcessor;
import com.privania.visualintuition.sdk.files.TrackableTarget;
import com.privania.visualintuition.sdk.utils.FileUtils;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Loads a campaign and everything it needs on the device: the campaign list from the server, the
 * Vuforia data set and each target's movies and model (downloaded, or taken from local storage
 * when the stored version is current), combined into one CampaignSettings.
 *
 * The campaign list is fetched once per returned Observable and shared by all its subscribers, so
 * a preload that is already running is joined rather than started again.
 */
public class CampaignSettingsUtil {

    /**
     * Last CMS address used; the list at "/vivideos2/campaigns.json" is read from the same host.
     */
    private static String lastApiUrl;

    /**
     * Reads the campaign named campaignName from the host's full campaign list.
     */
    public static Observable<CampaignSettings> loadFiles(String campaignName, Context context) {
        if (lastApiUrl == null) {
            return Observable.error(new IllegalStateException("No campaign server known yet"));
        }
        return loadCampaign(CampaignApi.getInstance(lastApiUrl).getCampaignResponse(), campaignName, context);
    }

    /**
     * endPoint is the full address of the campaign list, e.g. "http://host/ar/app": everything up to
     * the last '/' is the API address and the rest the application name. Anything that is not a
     * web address fails with MalformedURLException.
     */
    public static Observable<CampaignSettings> loadFilesFromCMS(String endPoint, Context context) {
        try {
            URL url = new URL(endPoint);
            if (!url.getProtocol().startsWith("http")) {
                throw new MalformedURLException("Not a web address: " + endPoint);
            }
        } catch (MalformedURLException e) {
            return Observable.error(e);
        }
        int slash = endPoint.lastIndexOf('/') + 1;
        return loadFilesFromCMS(endPoint.substring(0, slash), endPoint.substring(slash), context);
    }

    /**
     * Reads the application's campaigns from "{apiUrl}{appName}" (apiUrl ends with '/') and uses
     * the one named appName, or the first one. A full address given as appName is used as it is.
     */
    public static Observable<CampaignSettings> loadFilesFromCMS(String apiUrl, String appName, Context context) {
        if (appName != null && (appName.startsWith("http://") || appName.startsWith("https://"))) {
            return loadFilesFromCMS(appName, context);
        }
        final Observable<CampaignsResponse> response;
        try {
            response = CampaignApi.getInstance(apiUrl).getCampaignResponseCMS(appName);
        } catch (RuntimeException e) {
            // Retrofit rejects a missing or malformed base address when it is built.
            return Observable.error(e);
        }
        lastApiUrl = apiUrl;
        return loadCampaign(response, appName, context);
    }

    private static Observable<CampaignSettings> loadCampaign(Observable<CampaignsResponse> response,
                                                             final String campaignName, Context context) {
        final Context appContext = context.getApplicationContext();
        // The processors keep file versions in the preferences session, which the camera screen
        // otherwise creates only when it resumes.
        if (VIPreferencesSession.getInstance() == null) {
            VIPreferencesSession.newInstance(appContext);
        }
        return response
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<CampaignsResponse, Observable<CampaignSettings>>() {
                    @Override
                    public Observable<CampaignSettings> call(CampaignsResponse campaignsResponse) {
                        Campaign campaign = findCampaign(campaignsResponse, campaignName);
                        if (campaign == null) {
                            return Observable.error(new IllegalStateException("No campaign in the response"));
                        }
                        // Files of campaigns no longer served are removed first.
                        FileUtils.handleFiles(appContext, campaignsResponse);
                        return provideCampaignSettings(appContext, campaign);
                    }
                })
                .cache();
    }

    private static Campaign findCampaign(CampaignsResponse response, String campaignName) {
        if (response == null || response.getCampaigns() == null || response.getCampaigns().isEmpty()) {
            return null;
        }
        for (Campaign campaign : response.getCampaigns()) {
            if (campaign.getName() != null && campaign.getName().equals(campaignName)) {
                return campaign;
            }
        }
        return response.getCampaigns().get(0);
    }

    /**
     * The data set and every target are provided in parallel; targets keep the campaign's order.
     * Versions are stored per campaign for the data set and per campaign and target for targets.
     */
    private static Observable<CampaignSettings> provideCampaignSettings(Context context, final Campaign campaign) {
        List<Target> targets = campaign.getTargets() != null ? campaign.getTargets() : new ArrayList<Target>();
        VICameraActivity.PART_PROGRESS = 0;
        VICameraActivity.PART_TOTAL_PROGRESS = targets.size();

        Observable<CampaignSettings> database = new DatabaseProcessor().provideFiles(context, campaign.getName(), campaign);

        List<Observable<TrackableTarget>> targetFiles = new ArrayList<>();
        for (Target target : targets) {
            targetFiles.add(new TargetProcessor().provideFiles(context, campaign.getName() + target.getName(), target));
        }
        Observable<List<TrackableTarget>> trackableTargets = Observable.concatEager(targetFiles).toList();

        return Observable.zip(database, trackableTargets, new Func2<CampaignSettings, List<TrackableTarget>, CampaignSettings>() {
            @Override
            public CampaignSettings call(CampaignSettings databaseSettings, List<TrackableTarget> trackableTargets) {
                return new CampaignSettings(databaseSettings.getName(), databaseSettings.getLicence(),
                        databaseSettings.getDataSetXmlPath(), trackableTargets,
                        campaign.getTopBarTitle(), campaign.getTopBarHexColor());
            }
        });
    }
}
