package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.dao.Song;
import com.obvomex.ObvoMex.data.SocketIOService;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the app's fragments hosted by a {@link BaseActivity}: its dialogs and spinner, the
 * screen title (getTitle) and the onUpdateUI hook on every resume, typed arguments, and for the
 * card lists the feed audio player and the song downloads (a fragment that is a
 * {@link DownloaderListener} hears how they go).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Told about song downloads started with downloadSong.
     */
    public interface DownloaderListener {
        void onStartDownload();

        void onDownloadProcess(long downloadId, NewsFeedItem item, int percent, long downloadedBytes);

        void onDownloadFinished(long downloadId, NewsFeedItem item);

        void onDownloadingError(NewsFeedItem item);

        void onDownloadCompletion();

        /**
         * The downloaded song of item was deleted.
         */
        void onResetUiAfterDeletingFile(NewsFeedItem item);

        /**
         * A downloaded song was chosen again; the delete choice is offered.
         */
        void showDownloadingOptions();

        /**
         * item is known to be on the device.
         */
        void updateDownloadedItem(NewsFeedItem item);

        void onError(String message);
    }

    private static final String DOWNLOAD_DIRECTORY = "songs";
    private static final AtomicLong DOWNLOAD_IDS = new AtomicLong(System.currentTimeMillis());

    /**
     * The card layout of this build (R.bool.IS_CARD_LAYOUT_NEW).
     */
    protected NewsFeedAdapter.CardLayout cardLayoutType;

    /**
     * The listener of the feed audio player.
     */
    protected FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener;

    private FeedAudioPlayer feedAudioPlayer;
    private DownloaderListener downloaderListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- lifecycle ----------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardLayoutType = getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW)
                ? NewsFeedAdapter.CardLayout.NEW_CARD : NewsFeedAdapter.CardLayout.OLD_CARD;
    }

    @Override
    public void onResume() {
        super.onResume();
        CharSequence title = getTitle();
        if (title != null && getBaseActivity() != null) {
            getBaseActivity().setTitle(title);
        }
        onUpdateUI();
    }

    @Override
    public void onDestroy() {
        killFeedAudioPlayer();
        super.onDestroy();
    }

    /**
     * The title the screen shows while this fragment is in front; null leaves it alone.
     */
    protected CharSequence getTitle() {
        return null;
    }

    /**
     * Runs on every resume, after the title is set: the fragment shows its current data.
     */
    protected void onUpdateUI() {
    }

    /**
     * The host was started again with a new intent.
     */
    public void onNewIntent(Intent intent) {
    }

    // ---- host -----------------------------------------------------------------------------------

    /**
     * The host screen, or null when the fragment is not in a BaseActivity (or not attached).
     */
    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /**
     * Whether the fragment is attached to a screen that is not closing, so it may touch its views.
     */
    public boolean isAlive() {
        Activity activity = getActivity();
        return activity != null && isAdded() && !isRemoving() && !activity.isFinishing();
    }

    public Context getApplicationContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext() : AppDelegate.getAppContext();
    }

    /**
     * Runs action on the main thread while the fragment has a host; dropped otherwise.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * The parent fragment or the host that navigates for this fragment; AppNavigator.NULL when
     * neither does.
     */
    protected AppNavigator getAppNavigator() {
        if (getParentFragment() instanceof AppNavigator) {
            return (AppNavigator) getParentFragment();
        }
        if (getActivity() instanceof AppNavigator) {
            return (AppNavigator) getActivity();
        }
        return AppNavigator.NULL;
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Back to the fragment this one replaced.
     */
    public void popBackStack() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }

    /**
     * The argument under key, or null.
     */
    protected <T> T getArgument(String key) {
        return getArgument(key, null);
    }

    /**
     * The argument under key, or defaultValue when there is none.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getArgument(String key, T defaultValue) {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(key)) {
            return defaultValue;
        }
        return (T) args.get(key);
    }

    // ---- dialogs ------------------------------------------------------------------------------

    public void showProgressDialog(int messageResId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showProgressDialog(messageResId);
        }
    }

    public void showProgressDialog(int messageResId, boolean cancelable) {
        if (getBaseActivity() != null) {
            getBaseActivity().showProgressDialog(messageResId, cancelable);
        }
    }

    public void dismissProgressDialog() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissProgressDialog();
        }
    }

    public boolean isShowingProgress() {
        return getBaseActivity() != null && getBaseActivity().isShowingProgress();
    }

    public void showResponseError(Response response) {
        if (getBaseActivity() != null) {
            getBaseActivity().showResponseError(response);
        }
    }

    public void showWarning(int messageResId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showWarning(messageResId);
        }
    }

    public void showWarning(String message) {
        if (getBaseActivity() != null) {
            getBaseActivity().showWarning(message);
        }
    }

    public void showWarningDialog(int messageResId) {
        if (getBaseActivity() != null) {
            getBaseActivity().showWarningDialog(messageResId);
        }
    }

    public void showWarningDialog(String message) {
        if (getBaseActivity() != null) {
            getBaseActivity().showWarningDialog(message);
        }
    }

    /**
     * A message from the server for the user.
     */
    public void showUserWarning(String message) {
        showWarningDialog(message);
    }

    /**
     * The message in a dialog, titled by titleResId (none when -1); onDismiss (may be null) runs
     * when it closes. Safe from any thread.
     */
    public void showAlert(final String message, final int titleResId, final DialogInterface.OnDismissListener onDismiss) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, null);
                if (titleResId != -1) {
                    builder.setTitle(titleResId);
                }
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(onDismiss);
                dialog.show();
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setTextColor(AppUtils.getObvomexPrimaryColorCms(getActivity()));
                }
            }
        });
    }

    /**
     * A 422 answer to a sign-in: a blocked user is told why (the server's text, with the
     * supporters' mail and the date of the report filled in); anything else gets the general
     * login error.
     */
    protected void checkIfUserIsBlock(Response response) {
        String errorMessage = response.getHttpStatusMsg();
        if (StringUtils.isBlank(errorMessage) || !errorMessage.contains("errors")) {
            showWarningDialog(R.string.warning_msg_login_general_error);
            return;
        }
        boolean isBlocked = false;
        String reportedTime = null;
        String status = "";
        try {
            JSONObject jsonObject = new JSONObject(errorMessage);
            if (jsonObject.has("errors")) {
                JSONObject errorObject = new JSONObject(jsonObject.getString("errors"));
                if (errorObject.has("error")) {
                    status = errorObject.getString("error");
                }
                if (errorObject.has("reported_time")) {
                    String reported = errorObject.getString("reported_time");
                    if (!StringUtils.isBlank(reported) && !reported.equalsIgnoreCase("null")) {
                        reportedTime = reported;
                    }
                }
                if (errorObject.has(SocketIOService.KEY_IS_BLOCKED)) {
                    isBlocked = errorObject.getBoolean(SocketIOService.KEY_IS_BLOCKED);
                }
            }
        } catch (Exception e) {
            AndroidLogger.logException(e.getMessage());
        }
        if (!isBlocked) {
            showWarningDialog(R.string.warning_msg_login_general_error);
            return;
        }
        String message = StringUtils.isBlank(status) ? "" : status;
        if (!StringUtils.isBlank(reportedTime)) {
            Date date = ConversionHelper.parseAffinityDate(reportedTime);
            if (date != null) {
                message = message.replace("####", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date));
            }
        }
        if (getBaseActivity() != null) {
            getBaseActivity().showMsgServerError(message, true);
        }
    }

    /**
     * The links of view keep working but are drawn without underline.
     */
    protected void stripUnderlines(TextView view) {
        CharSequence text = view.getText();
        if (!(text instanceof Spannable)) {
            text = new SpannableString(text);
        }
        Spannable spannable = (Spannable) text;
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        view.setText(spannable);
    }

    /**
     * Hook: the like and comment counts of a card shown by this fragment changed elsewhere.
     */
    protected void updateLikeCommentCount(NewsFeedItem newsFeedItem) {
    }

    // ---- feed audio -----------------------------------------------------------------------------

    /**
     * Plays the audio of a card in the feed (its downloaded copy when there is one), or pauses or
     * resumes it when it is the card already playing. False when the card has nothing to play.
     */
    protected boolean playFeedAudio(NewsFeedItem item) {
        String url = getAudioSource(item);
        if (StringUtils.isBlank(url)) {
            return false;
        }
        if (feedAudioPlayer == null) {
            feedAudioPlayer = new FeedAudioPlayer(getApplicationContext());
            feedAudioPlayer.setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
        if (url.equals(feedAudioPlayer.getUrl())) {
            if (feedAudioPlayer.isPlaying()) {
                feedAudioPlayer.pause();
            } else {
                feedAudioPlayer.resume();
            }
        } else {
            feedAudioPlayer.play(url);
        }
        return true;
    }

    private static String getAudioSource(NewsFeedItem item) {
        if (item == null || item.getContent() == null) {
            return null;
        }
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        if (song != null && song.isDownloaded() && song.getFilePath() != null && new File(song.getFilePath()).exists()) {
            return song.getFilePath();
        }
        return item.getContent().getUrl();
    }

    /**
     * The listener of the feed audio player, kept for players made later.
     */
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener listener) {
        this.feedAudioPlayerListener = listener;
        if (feedAudioPlayer != null) {
            feedAudioPlayer.setFeedAudioPlayerListener(listener);
        }
    }

    /**
     * Stops the feed audio and lets go of the player.
     */
    protected void killFeedAudioPlayer() {
        if (feedAudioPlayer != null) {
            feedAudioPlayer.release();
            feedAudioPlayer = null;
        }
    }

    // ---- song downloads -------------------------------------------------------------------------

    /**
     * Song downloads are told to this fragment when it is a DownloaderListener.
     */
    protected void initDownloder() {
        downloaderListener = this instanceof DownloaderListener ? (DownloaderListener) this : null;
    }

    /**
     * Marks a card whose song is on the device (downloaded and its file present): full download
     * bar, the date it was downloaded.
     */
    protected void checkExistingFile(NewsFeedItem item) {
        if (item == null || AppDelegate.getDataContext() == null) {
            return;
        }
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        if (song != null && song.isDownloaded() && song.getFilePath() != null && new File(song.getFilePath()).exists()) {
            item.isExistingFile = true;
            item.audioToken = song.getAudioDownloadId();
            item.setIsDownloading(true);
            item.setPercent(100);
            item.setDownloadedDate(song.getDownloadedDate());
        }
    }

    /**
     * Downloads the song of a card to the device. A song already there offers to delete it; one
     * being downloaded is left to finish.
     */
    protected void downloadSong(final NewsFeedItem item) {
        if (item == null || item.getContent() == null || StringUtils.isBlank(item.getContent().getUrl())) {
            return;
        }
        checkExistingFile(item);
        if (item.isExistingFile) {
            if (downloaderListener != null) {
                downloaderListener.showDownloadingOptions();
            }
            offerToDeleteSong(item);
            return;
        }
        if (item.isDownloading()) {
            return;
        }
        final Context context = getApplicationContext();
        final long downloadId = DOWNLOAD_IDS.incrementAndGet();
        item.setIsDownloading(true);
        item.setPercent(0);
        if (downloaderListener != null) {
            downloaderListener.onStartDownload();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File directory = new File(context.getFilesDir(), DOWNLOAD_DIRECTORY);
                File file = new File(directory, item.getId() + ".audio");
                try {
                    if (!directory.isDirectory() && !directory.mkdirs()) {
                        throw new IOException("cannot create " + directory);
                    }
                    download(item.getContent().getUrl(), file, downloadId, item);
                    postDownloadFinished(downloadId, item, file);
                } catch (IOException e) {
                    AndroidLogger.logException(e.getMessage());
                    file.delete();
                    postDownloadError(item, e.getMessage());
                }
            }
        }, "song-download").start();
    }

    private void download(String url, File file, final long downloadId, final NewsFeedItem item) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final long done = read;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAlive()) {
                                    onDownloadProcess(downloadId, item, percent, done);
                                }
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void postDownloadFinished(final long downloadId, final NewsFeedItem item, final File file) {
        String date = new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date());
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        Song stored = new Song(song == null ? null : song.getId(), item.getId(), ConversionHelper.objectToJson(item),
                true, song == null ? 1 : song.getCount() + 1, file.getAbsolutePath(), (int) downloadId, -1, date);
        AppDelegate.getDataContext().insertSongs(stored);
        item.isExistingFile = true;
        item.audioToken = (int) downloadId;
        item.setDownloadedDate(date);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAlive()) {
                    return;
                }
                onDownloadFinished(downloadId, item);
                if (downloaderListener != null) {
                    downloaderListener.updateDownloadedItem(item);
                    downloaderListener.onDownloadCompletion();
                }
            }
        });
    }

    private void postDownloadError(final NewsFeedItem item, final String message) {
        item.setIsDownloading(false);
        item.setPercent(0);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAlive() && downloaderListener != null) {
                    downloaderListener.onDownloadingError(item);
                    downloaderListener.onError(message);
                }
            }
        });
    }

    /**
     * Progress of a download started by downloadSong (main thread).
     */
    public void onDownloadProcess(long downloadId, NewsFeedItem item, int percent, long downloadedBytes) {
        item.setPercent(percent);
    }

    /**
     * A download started by downloadSong is complete and stored (main thread).
     */
    public void onDownloadFinished(long downloadId, NewsFeedItem item) {
        item.setPercent(100);
    }

    private void offerToDeleteSong(final NewsFeedItem item) {
        if (!isAlive()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.baseui_delete_download)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        deleteSong(item);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void deleteSong(NewsFeedItem item) {
        Song song = AppDelegate.getDataContext().getSong(item.getId());
        if (song != null) {
            if (song.getFilePath() != null) {
                new File(song.getFilePath()).delete();
            }
            AppDelegate.getDataContext().insertSongs(new Song(song.getId(), song.getSongId(), song.getItem(), false,
                    song.getCount(), null, -1, -1, null));
        }
        item.setPercent(0);
        if (downloaderListener != null) {
            downloaderListener.onResetUiAfterDeletingFile(item);
        } else {
            item.isExistingFile = false;
            item.audioToken = 0;
            item.setIsDownloading(false);
        }
    }
}
