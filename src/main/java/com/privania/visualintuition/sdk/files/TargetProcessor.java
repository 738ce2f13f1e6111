/*
 * Produces a TrackableTarget for one target, reusing local files when it can and downloading them
 * otherwise. The local check emits a target when the stored files version equals
 * target.getVersion() and both the rgb and alpha files pass FileUtils.isValidFile. Otherwise
 * switchIfEmpty downloads the rgb, alpha and 3D model files together, stores the version and
 * builds the target. All three downloads are flagged as target files, so each one advances the
 * shared progress counter, and results arrive on the Android main thread.
 */
package com.privania.visualintuition.sdk.files;

import android.content.Context;
import android.net.Uri;

import com.privania.visualintuition.sdk.apis.campaign.models.Target;
import com.privania.visualintuition.sdk.utils.FileUtils;
import com.privania.visualintuition.sdk.utils.VIPreferencesSession;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class TargetProcessor {
    public Observable<TrackableTarget> provideFiles(final Context context, final String cloudSecret, final Target target) {
        // As in DatabaseProcessor, the local check runs on the caller's thread when provideFiles
        // is called, and the download zip is subscribed only if that check emits nothing.
        return checkFilesVersionAndReturnCurrentFilesIfCorrect(context, cloudSecret, target).
                switchIfEmpty(readFilesFromServer(context, cloudSecret, target))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<TrackableTarget> readFilesFromServer(final Context context, final String cloudSecret, final Target target) {
        return Observable.zip(FileProcessor.getFile(context, target.getRgbFile(), true),
                FileProcessor.getFile(context, target.getAlphaFile(), true),
                FileProcessor.getFile(context, target.get3dModel(), true),
                new Func3<File, File, File, TrackableTarget>() {
                    @Override
                    public TrackableTarget call(File rgb, File alpha, File model) {
                        // Runs only after all three downloads succeed. It writes this target's
                        // own version slot: the caller keys it by campaign and target name, apart
                        // from DatabaseProcessor's per-campaign slot.
                        VIPreferencesSession.getInstance().setCurrentLocalFilesVersion(context, cloudSecret, target.getVersion());
                        return new TrackableTarget(target, rgb, alpha, model);
                    }
                });
    }

    private Observable<TrackableTarget> checkFilesVersionAndReturnCurrentFilesIfCorrect(Context context, String cloudSecret, Target target) {
        // Equality, not ordering: any change of the target's version, up or down, makes this false
        // and forces a download.
        boolean updateRequired = VIPreferencesSession.getInstance().getCurrentLocalFilesVersion(context, cloudSecret) == target.getVersion();

        Uri rgbUri = Uri.parse(target.getRgbFile());
        Uri alphaUri = Uri.parse(target.getAlphaFile());
        Uri modelUri = Uri.parse(target.get3dModel());

        String rgbFilename = rgbUri.getLastPathSegment();
        String alphaFilename = alphaUri.getLastPathSegment();
        String modelFilename = modelUri.getLastPathSegment();

        // Each local file is resolved from the last path segment of its URL.
        File rgb = FileUtils.openFile(rgbFilename, context);
        File alpha = FileUtils.openFile(alphaFilename, context);
        File model = FileUtils.openFile(modelFilename, context);

        // Only rgb and alpha are checked, so the model File goes into the result whether or not it
        // exists locally.
        if (isDataUpdateRequired(updateRequired, rgb, alpha)) {
            return Observable.just(new TrackableTarget(target, rgb, alpha, model));
        }

        return Observable.empty();
    }

    /**
     * True means the local files are reused; false sends provideFiles to the download path.
     */
    private boolean isDataUpdateRequired(boolean updateRequired, File rgb, File alpha) {
        return FileUtils.isValidFile(rgb) && FileUtils.isValidFile(alpha) && updateRequired;
    }
}
