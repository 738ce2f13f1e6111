/*
 * Plays a live video stream for the news feed item passed in the host activity's intent extras.
 * init reads the item's stream URL, and getAbsoluteURL resolves it asynchronously through the
 * extractor into contentUri. Playback starts through onShown and preparePlayer once contentUri is
 * set and the fragment is resumed, whichever happens second. onPause and onStop release the player
 * and keep its position in playerPosition. The back button, the dialog's single button, or a local
 * "liveVideoChatEnd" broadcast (received only between onResume and onPause) close the activity,
 * while player callbacks toggle the shutter and progress views.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.squareup.picasso.Picasso;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.activity.ParentBaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoStreamingFragment extends Fragment implements Player.EventListener,IDialogListener
{

    private static final String LOG_TAG="LiveVideoChat";
    /**
     * Keeps registerReceiver and unregisterReceiver paired, so the receiver is registered at most
     * once, from onResume until the next onPause.
     */
    private boolean isBroadcastRegistered;
    private Context context;
    SimpleExoPlayerView simpleExoplayerView;
    private VideoPlayer player;
    private FrameLayout videoFrame;
    /**
     * Screen width divided by height, set in init; for example a 1080 by 1920 display gives
     * 0.5625.
     */
    private float aspectRatio;
    /**
     * Position read from the player just before it is released, then applied with seekTo to the
     * next player; starts at 0 for the first player.
     */
    private long playerPosition;
    /**
     * When true, preparePlayer calls initializePlayer again; it is set for each new player and
     * after a playback error.
     */
    private boolean playerNeedsPrepare;
    /**
     * Stays null until extraction yields a non-empty URL; onShown does nothing while it is null.
     */
    private Uri contentUri;
    private View shutterView;
    private View progressBar;
    private String streamingURL;
    private View topBar;
    /**
     * Installed as the process-wide CookieHandler in init, so Java networking in the app uses its
     * policy.
     */
    private CookieManager defaultCookieManager = new CookieManager();

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

 @Override
public void onGlobalLayout() {
 // Root view height minus the top bar's height is compared with the bar's top offset to decide
 // whether the keyboard is up.
 int heightDiff = topBar.getRootView().getHeight() - topBar.getHeight();
 if (heightDiff <= topBar.getTop()) {
onHideKeyboard();
 }
 else {

onShowKeyboard();
 }
}
};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        View view=inflater.inflate(R.layout.fragment_live_video_streaming,null);
        // init must run first because it sets streamingURL and progressBar, which getAbsoluteURL
        // reads; if init finishes the activity early, streamingURL stays null and the error dialog
        // is shown instead.
        init(view);
        getAbsoluteURL();
        return view;
    }

    private void getAbsoluteURL() {

        // A null or empty URL, including the case where no news item was found, skips extraction
        // and only shows the error dialog.
        if(TextUtils.isEmpty(streamingURL)) {

            showDialog(getString(R.string.error_stream_api_parse));
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // The callback fires when extraction completes, which may be after the fragment has been
        // paused or stopped.
        YoutubeExtractor youtubeExtractor =new YoutubeExtractor(streamingURL, new YouTubeExtractionCallback() {

            @Override
            public void onUrlExtracted(String url) {

                if(!TextUtils.isEmpty(url)) {

                    contentUri=Uri.parse(url);
                    // While the screen is paused or stopped, onResume starts the player.
                    if(isResumed())
                        onShown();
                } else
                {
                    // An empty extracted URL goes through the same error path as a failed
                    // extraction.
                    onFailed(null);
                }

            }

            @Override
            public void onFailed(String url) {

               try
                {
                    // getString throws when the fragment is no longer attached, which the catch
                    // turns into a log entry.
                    showDialog(getString(R.string.error_stream_api_parse));

                } catch (Exception e)
                {

                   AndroidLogger.logException(e.getMessage());
                }
            }

        });
        youtubeExtractor.extract();
    }

    private void init(View view) {

        context=getActivity();
        // The item comes from the "newsfeeditem" bundle in the activity's extras; when it is null
        // the activity is finished and no views are bound.
        NewsFeedItem newsFeedItem =(NewsFeedItem) ConversionHelper.objectFromBundle(getActivity().getIntent().getExtras().getBundle("newsfeeditem"));
        if(newsFeedItem ==null)
        {
            getActivity().finish();
            return;
        }
        streamingURL= newsFeedItem.getContent().getLive_video_chat_url();
        shutterView=view.findViewById(R.id.shutter);
        simpleExoplayerView=(SimpleExoPlayerView)view.findViewById(R.id.player_view);
        simpleExoplayerView.setUseController(false);
        // resize mode "fill"
        simpleExoplayerView.setResizeMode(3);
        videoFrame=(FrameLayout)view.findViewById(R.id.video_frame);
        DisplayMetrics metrics=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The video frame is sized to the full display in pixels.
        int videoHeight=metrics.heightPixels;
        int videoWidth=metrics.widthPixels;
        FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(videoWidth,videoHeight);
        videoFrame.setLayoutParams(layoutParams);
        progressBar=view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        AppUtils.setProgressColor(getActivity(),view,R.id.progressbar);
        // Bringing the progress bar and then the top bar to front keeps both drawn above the
        // player view.
        progressBar.bringToFront();
        topBar=view.findViewById(R.id.topbar);
        topBar.bringToFront();
        view.findViewById(R.id.toolbar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finishScreen();
            }
        });

        // Set only when it is not already the default, so repeated creation does not reinstall it.
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        aspectRatio = (float) displayMetrics.widthPixels / displayMetrics.heightPixels;
        // The listener runs on every global layout pass of the top bar's view tree.
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    private void finishScreen() {

        // context is assigned in init, so this is a no-op if init never ran.
        if(context!=null)
        {
            ((Activity)context).finish();
        }
    }

    protected void onShowKeyboard(){
        topBar.bringToFront();
        topBar.setFocusable(true);
    }

    protected void onHideKeyboard(){
    }

    /**
     * A new player seeks to the saved position before initialization; the flag makes sure
     * initializePlayer runs once per player, or again after an error.
     */
    private void preparePlayer(boolean playWhenReady) {

        if (player == null) {

            player = new VideoPlayer(getActivity(),simpleExoplayerView);
            player.seekTo(playerPosition);
            player.setScaleWithCropping();
            playerNeedsPrepare = true;
        }
        if (playerNeedsPrepare) {

            // Passing this as the listener routes the state and error callbacks below to this
            // fragment.
            player.initializePlayer(contentUri,this);
            playerNeedsPrepare = false;
        }
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Clearing player after release makes the next preparePlayer build a fresh instance.
     */
    private void releasePlayer() {

        if (player != null) {

            playerPosition = player.getCurrentPosition();
            player.releasePlayer();
            player=null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // If extraction has not finished yet, onShown returns and the extraction callback starts
        // playback later.
        onShown();
        if(!isBroadcastRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("liveVideoChatEnd");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brodcastReceiver, filter);
            isBroadcastRegistered=true;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(isBroadcastRegistered)
        {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brodcastReceiver);
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
            isBroadcastRegistered=false;

        }
        onHidden();
    }
    @Override
    public void onStop() {
        super.onStop();
        // onPause has already called onHidden, so here releasePlayer normally finds player null
        // and only the shutter is shown again.
        onHidden();
        releasePlayer();
    }

    private void onShown() {

        if (contentUri == null) {

            return;
        }

        // An existing player is left untouched, so resuming does not prepare it twice.
        if(player==null)
            preparePlayer(true);
    }

    private void onHidden() {

        releasePlayer();
        // init binds no views when it closes the screen for a missing news item
        if (shutterView != null) {
            // The shutter covers the video until STATE_READY hides it.
            shutterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }



    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Only buffering and ready change the UI; idle and ended leave the views as they are.
        switch (playbackState)
        {
            case Player.STATE_IDLE:
                break;
            case Player.STATE_BUFFERING:

                progressBar.setVisibility(View.VISIBLE);
                break;

            case Player.STATE_READY:
                shutterView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_ENDED:
                break;

        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Sets the flag so that the next preparePlayer call on this player runs initializePlayer
        // again.
        playerNeedsPrepare=true;
        progressBar.setVisibility(View.GONE);
        showDialog(getString(R.string.video_not_available));

    }

    private BroadcastReceiver brodcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The filter registered in onResume admits only this action.
            if (action.equals("liveVideoChatEnd")) {

                finishScreen();
            }
        }
    };


    private void showDialog(String message)
    {
        try
        {
            // One button is added under the action "cancel", and onDialogAction receives the
            // result.
            ButtonDialogFragment.Builder builder= new ButtonDialogFragment.Builder(getString(R.string.client_name),message,"ButtonDialogFragment");
            builder.addButton("cancel",getString(R.string.button_ok));
            builder.setListener(this);
            // The cast needs the host activity to be a ParentBaseActivity; any failure here is
            // caught and logged.
            builder.showDialog((ParentBaseActivity) context);
        }
        catch (Exception e)
        {
            AndroidLogger.logException(e.getMessage());
        }
    }
    @Override
    public void onDialogAction(String tag, String action) {
        // showDialog adds its single button as "cancel", so pressing it closes the activity; "ok"
        // does nothing.
        if(action.equals("ok"))
        {

        } else if(action.equals("cancel"))
        {
            ((Activity)context).finish();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView=(ImageView)view.findViewById(R.id.live_broadcast_bt_broadcast);
        // Loads the live streaming icon URL from the client configuration into the broadcast image
        // view.
        Picasso.with(getActivity()).load(AppDelegate.getInstance().getObvomexClient().getLive_streaming_icon()).into(imageView);
    }
}
