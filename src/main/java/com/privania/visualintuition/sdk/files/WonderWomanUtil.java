/*
 * Downloads nine icon images for a target into an "assets" folder under the app's files directory
 * and tells the camera activity once all nine have finished. downloadFiles resets a shared counter
 * and starts one download per icon. Each downloadFile deletes any old copy, then emits the
 * destination File on an io thread, where the subscriber streams the URL into it with
 * HttpURLConnection and registers it on the Target. Each download, whether it succeeds or fails,
 * increments the counter once, and the ninth increment marks the campaign loaded if the context is
 * a VICameraActivity.
 */
package com.privania.visualintuition.sdk.files;

import android.content.Context;
import android.util.Log;

import com.privania.visualintuition.sdk.activities.VICameraActivity;
import com.privania.visualintuition.sdk.apis.campaign.models.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class WonderWomanUtil {
    /**
     * Each suffix is appended to the target name to form the local file name; a target named "A"
     * gets "AswordIcon.png", so icons of different targets do not overwrite each other.
     */
    public static  final String SILHOUETTE_ICON = "silhouetteIcon.png";
    public static  final String SWORD_ICON = "swordIcon.png";
    public static  final String SHIELD_ICON = "shieldIcon.png";
    public static  final String LASSO_ICON = "lassoIcon.png";
    public static  final String BACK_ICON = "wwBackIcon.png";
	public static final String SHARE_ICON = "wwShareIcon.png";
	public static final String PLAY_ICON = "wwPlayIcon.png";
	public static final String WATERMARK_ICON = "wwWatermarkIcon.png";
	public static final String ACCESSORY_ICON = "wwAccessoryTitle.png";

    public static final int MAX_DATA_SIZE = 512;
    public static final int DATA_ERROR = -1;
    public static final int DATA_STREAM = 0;
    /**
     * Shared by every download in the current batch and incremented under the class lock in
     * onCompleted.
     */
    private static int counter = 0;

    public static void downloadFiles(Target target, Context context){
        // Reset before starting, because each finished download increments it and the activity is
        // notified when it reaches 9.
        WonderWomanUtil.counter = 0;
        // There are exactly nine calls here, matching the 9 checked in onCompleted, so adding or
        // removing an icon means changing that number too.
        downloadFile(context, target.getSilhouetteUrl(), target.getName().concat(SILHOUETTE_ICON), target);
        downloadFile(context, target.getSwordUrl(), target.getName().concat(SWORD_ICON), target); 
        downloadFile(context, target.getShieldUrl(), target.getName().concat(SHIELD_ICON), target);
        downloadFile(context, target.getLassoUrl(), target.getName().concat(LASSO_ICON), target);
        downloadFile(context, target.getPlayUrl(), target.getName().concat(PLAY_ICON), target);
        downloadFile(context, target.getWwBackUrl(), target.getName().concat(BACK_ICON), target);
        downloadFile(context, target.getWwShareUrl(), target.getName().concat(SHARE_ICON), target);
        downloadFile(context, target.getWatermark(), target.getName().concat(WATERMARK_ICON), target);
        downloadFile(context, target.getAccessoryTitle(), target.getName().concat(ACCESSORY_ICON), target);

    }
	
    /**
     * Returns the Subscription so a caller could unsubscribe; downloadFiles ignores it.
     */
    public static Subscription downloadFile(final Context context, final String url,
                                            final String fileName,
                                            final Target target){
        // Removes the previous copy so the path never holds an old icon while the new one
        // downloads.
        deleteFile(fileName, context);
        // Only the File object is made here; the network and disk work happen later, in the
        // subscriber's onNext on an io thread.
        Observable<File> manifestObservable = createObservable(context.getFilesDir().getPath(),
                fileName);
        // subscribe returns at once, and completion is reported asynchronously through the
        // Observer.
        Subscription updateSubscription = manifestObservable.subscribe(getDownloadSubscriber(url, fileName, context, target));
        return updateSubscription;
    }

    private static Observer<File> getDownloadSubscriber(final String url,final String name, final Context context, final Target target) {
        return new Observer<File>() {
            @Override
            public void onCompleted() {
                // onCompleted follows onNext on the same serial io pipeline, so this counts only
                // after the write has finished. A failed download ends in onError, which counts it
                // too, so one missing icon does not keep the campaign from loading.
                final int finished;
                synchronized (WonderWomanUtil.class) {
                    finished = ++counter;
                }
                // Tested for exactly 9, so the activity is notified once per batch and further
                // increments do not notify it again.
                if (finished == 9 && context instanceof VICameraActivity){
                    VICameraActivity activity = (VICameraActivity) context;
                    activity.onCampaignLoadedSuccessfully();
                    Log.d("VideoPlayback", "showCamera");
                    activity.getVideosLoaded().set(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                onCompleted();
            }

            // The file is registered on the target only after its bytes are written.
            @Override
            public void onNext(File file) {
                processDownload(file, context, url, name);
                // Skipped when processDownload throws; the exception leaves onNext and RxJava
                // routes it to onError.
                target.setFile(name, file);
                target.setFileWW(name, file, target);
            }
        };
    }

    /**
     * Runs on an io thread set up by createObservable; Android forbids network access on the main
     * thread. Any failure is logged, the partial file is deleted and the error is rethrown.
     */
    private static void processDownload(File file, Context context, String url, String name) {
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            outputStream = new FileOutputStream(file);

            URL urlAddr = new URL(url);
            urlConnection = (HttpURLConnection) urlAddr.openConnection();
            // For an HTTP error status, getInputStream throws, so an error response takes the
            // catch path instead of being saved as the icon.
            urlConnection.connect();

            inputStream = urlConnection.getInputStream();
            saveData(inputStream, outputStream);

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            // Wrapped because onNext cannot throw checked exceptions; this is what ends the
            // download in onError.
            throw new RuntimeException(e);
        } finally {
            closeStreams(inputStream, outputStream, urlConnection);
        }
    }

    /**
     * Any argument may be null when processDownload failed early; null ones are skipped.
     */
    private static void closeStreams(InputStream inputStream, OutputStream outputStream, HttpURLConnection urlConnection) {
        try {
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read returns -1 at end of stream. Each chunk of up to 512 bytes is written from offset 0,
     * and errors are logged and then rethrown.
     */
    private static void saveData(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte data[] = new byte[MAX_DATA_SIZE];
            int count;
            while ((count = inputStream.read(data)) != DATA_ERROR) {
                outputStream.write(data, DATA_STREAM, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static Observable<File> createObservable(final String path, final String filename){
        // The path is <files dir>/assets/<filename>, the same one deleteFile builds, so the delete
        // in downloadFile removes exactly the file about to be written.
        return Observable.just(new File(path + File.separator + "assets" + File.separator+filename))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Does nothing when the file is absent, and the result of delete is ignored.
     */
    public static void deleteFile(String fileName, Context context){
        File file = new File(context.getFilesDir().getPath()+File.separator+"assets"+File.separator + fileName);
        if(file.exists()){
            file.delete();
        }
    }
}
