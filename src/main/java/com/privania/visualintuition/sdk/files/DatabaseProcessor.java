/*
 * Produces the CampaignSettings for a campaign, reusing the XML file already on the device when it
 * can and downloading otherwise. The local check emits one settings object only when the stored
 * files version equals the campaign's database version and the XML file exists. When it emits
 * nothing, switchIfEmpty downloads the .dat and .xml files together and then stores the new
 * version through VIPreferencesSession, the same value the next local check reads. Results are
 * delivered on the Android main thread.
 */
package com.privania.visualintuition.sdk.files;

import android.content.Context;
import android.net.Uri;

import com.privania.visualintuition.sdk.apis.campaign.models.Campaign;
import com.privania.visualintuition.sdk.utils.FileUtils;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class DatabaseProcessor {
    public Observable<CampaignSettings> provideFiles(final Context context, final String cloudSecret,
                                                     final Campaign campaign) {
        // The local check runs on the calling thread as soon as provideFiles is called, because it
        // is not deferred. readFilesFromServer is also built here, but its zip is subscribed only
        // if the check completes without an item, so a valid local file causes no download.
        return checkFilesVersionAndReturnCurrentFilesIfCorrect(context, cloudSecret, campaign).
                switchIfEmpty(readFilesFromServer(context, cloudSecret, campaign))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<CampaignSettings> checkFilesVersionAndReturnCurrentFilesIfCorrect(
            Context context, String cloudSecret, Campaign campaign) {
        // True only when the stored version equals the campaign's. For example, stored 3 and
        // version "3" give true. parseInt throws NumberFormatException for a non-numeric version
        // string.
        boolean updateRequired = VIPreferencesSession.getInstance().getCurrentLocalFilesVersion(
                context, cloudSecret) == Integer.parseInt(campaign.getDatabase().getVersion());

        // The local name is the last path segment of the XML URL; for a path ending in
        // /db/campaign.xml it is "campaign.xml".
        String filename = Uri.parse(campaign.getDatabase().getXmlSourceFile()).getLastPathSegment();
        File xml = FileUtils.openFile(filename, context);

        if (isXmlFileCorrect(updateRequired, xml)) {
            // The target list is passed as null on this path and on the download path.
            return Observable.just(new CampaignSettings(campaign.getName(),
                    campaign.getLicence(), xml.getAbsolutePath(), null,
                    campaign.getTopBarTitle(),
                    campaign.getTopBarHexColor()));
        }

        return Observable.empty();
    }

    /**
     * All three must hold, so a matching version with a missing or non-regular file still leads to
     * a download.
     */
    private boolean isXmlFileCorrect(boolean updateRequired, File xml) {
        return xml.exists() && xml.isFile() && updateRequired;
    }

    private Observable<CampaignSettings> readFilesFromServer(final Context context,
                                                             final String cloudSecret, final Campaign campaign) {
        // zip emits once, only after both downloads succeed. If either fails, the result errors
        // and no version is stored. The .dat File is not used in the combiner; it only has to
        // finish downloading.
        return Observable.zip(FileProcessor.getFile(context, campaign.getDatabase().getDatSourceFile(), false),
                FileProcessor.getFile(context, campaign.getDatabase().getXmlSourceFile(), false),
                new Func2<File, File, CampaignSettings>() {
                    @Override
                    public CampaignSettings call(File dat, File xml) {
                        return setupCampaignSettings(xml, context, cloudSecret, campaign);
                    }
                }
        );
    }

    private CampaignSettings setupCampaignSettings(File xml, Context context, String cloudSecret, Campaign campaign) {
        int versionCode = Integer.parseInt(campaign.getDatabase().getVersion());
        // Written only after both files are saved, so an interrupted download keeps the old
        // version and the next call downloads again.
        VIPreferencesSession.getInstance().setCurrentLocalFilesVersion(context, cloudSecret, versionCode);
        return new CampaignSettings(campaign.getName(), campaign.getLicence(), xml.getAbsolutePath(), null,
                campaign.getTopBarTitle(), campaign.getTopBarHexColor());
    }
}
