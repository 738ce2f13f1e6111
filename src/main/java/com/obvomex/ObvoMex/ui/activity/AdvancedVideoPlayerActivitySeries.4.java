package com.obvomex.ObvoMex.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.example.oyalalib.CustomOoyalaPlayerLayout;
import com.example.oyalalib.Ooyala;
import com.google.android.exoplayer2.Player;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.chromecast.BaseCastAdvancedVideoPlayerActivity;
import com.obvomex.ObvoMex.chromecast.CastInterface;
import com.obvomex.ObvoMex.customexoplayer.VideoPlayer;
import com.obvomex.ObvoMex.ui.adapter.AdvancedVideoPlayerSeriesEpisodesAdapter;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.custom.CustomMediaController;
import com.obvomex.ObvoMex.ui.widget.CircularImageView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.OnVimeoExtractionListener;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoExtractor;
import com.obvomex.ObvoMex.utils.video.extractor_vimeo.VimeoVideo;
import com.obvomex.youtube_extractor.YouTubeExtractionCallback;
import com.obvomex.youtube_extractor.YoutubeExtractor;
import java.util.Observer;

public class AdvancedVideoPlayerActivitySeries extends BaseCastAdvancedVideoPlayerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DrawerLayout.DrawerListener, CustomOoyalaPlayerLayout.PlayerTouchListener, Player.EventListener, BillingManager.BillingListener, AudioPlayerInterface.AudioPlayerCallback, CastInterface, ClosedCaptioningClick, ParentBaseActivity.AlertButtonListener, CustomMediaController.MediaPlayerControl, CustomMediaController.OnAutoPlayListener, ContentAccessUtil.IapUnlockCallback, Popup.OnPopupItemClickListener, Observer {

    /**
     * AVP is the local VideoPlayer prepared from contentUri; OOYALA is played through mOoyala.
     */
    private enum PlayerType{
        OOYALA, AVP
    }

    private AdvancedVideoPlayerSeriesEpisodesAdapter adapter;
    /**
     * Set when a start was stopped for lack of access; tempItem holds the episode that was
     * waiting.
     */
    private boolean askedUserAccessBeforeVideoPlay;
    private ListView avpVideoList;
    private Uri contentUri;
    private PlayerType currentVideoPlayerType;
    private DisplayImageOptions imageOptions;
    private TextView learn_more;
    private View metadataBar;
    private ProgressBar progressBar;
    private LinearLayout season_detail_parent_layout;
    private ImageView series_image_image_view;
    private NewsFeedItem tempItem;
    /**
     * Cleared by the first start, so only later starts rebuild the episode list.
     */
    private boolean isFirstVideo = true;
    private long id = -1L;
    private boolean isSeasonTabSelected = true;


    private View metaDataControls, metaDataTopRightLayout;
    private VideoPlayer player;
    private boolean isPaused;
    
    private CustomMediaController controller;

    private boolean isMediaPlayerPrepared;
    public ImageView ivMetaDataLike;
    private ImageView ivMetaDataComment;
    private ImageView ivMetaDataActionMenu;
    private NewsFeedAdapter.CardLayout cardLayoutType;
    private ObvoMexClient.SHAPE_FEED_TOPIC feedTopicShape;
    private NewsFeedItem newsFeedItem;
    private FeaturedFeeds mainFeedThemeInfo;
    public Configuration configuration;

    private Ooyala mOoyala;
    private boolean isReplayAnimationOnGoing;


    /**
     * The bar is made VISIBLE first so the fade-in can be seen. Hiding ends as INVISIBLE rather
     * than GONE, which keeps its layout space. The slide uses its own height: at 120px tall it
     * moves to translationY -120 over 100 ms.
     */
    private void changeVisiblityWithAnimation(final boolean doShow) {

        if (metadataBar != null) {
            metadataBar.setVisibility(View.VISIBLE);
            metadataBar.animate().translationY(doShow ? 0 : -metadataBar.getHeight()).alpha(doShow ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AdvancedVideoPlayerActivitySeries.this.metadataBar.setVisibility(doShow ? View.VISIBLE : View.INVISIBLE);
                        }
                    }).setDuration(100);

        }

    }


    private void setMetaData(View metadataBar) {
        CircularImageView logo = metadataBar.findViewById(R.id.meta_data_logo);
        ImageView logo_rect = metadataBar.findViewById(R.id.meta_data_logo_rect);
        ImageView ivIcon = logo;

        // Square topic shapes use the rectangular logo. Every other shape uses the circular logo
        // with no border.
        if (feedTopicShape == ObvoMexClient.SHAPE_FEED_TOPIC.SQUARE) {
            logo.setVisibility(View.GONE);
            logo_rect.setVisibility(View.VISIBLE);
            ivIcon = logo_rect;
        }
        else {
            logo.setBorderWidth(0);
            logo.setVisibility(View.VISIBLE);
            logo_rect.setVisibility(View.GONE);
        }

        TextView tvTitle = metadataBar.findViewById(R.id.meta_data_title);
        tvTitle.setText(newsFeedItem.getContent().getTitle());
        TextView meta_data_feed_topic = metadataBar.findViewById(R.id.meta_data_feed_topic);

        // Theme fallback order is the item's own theme, then the main feed theme (each missing
        // field falling back to the community), then the community.
        try {
            if (newsFeedItem.getThemeInfo() != null) {
                meta_data_feed_topic.setText(newsFeedItem.getThemeInfo().getName());
                ImageHelper.displayAvatarImage(newsFeedItem.getThemeInfo().getLogo_image(), ivIcon, imageOptions);
            } else if (mainFeedThemeInfo != null) {
                meta_data_feed_topic.setText(mainFeedThemeInfo.getName() != null ? mainFeedThemeInfo.getName() : AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(mainFeedThemeInfo.getLogo_image() != null ? mainFeedThemeInfo.getLogo_image() : AppSession.getInstance().getCommunity().getIconUrl(), ivIcon, imageOptions);
            } else {
                meta_data_feed_topic.setText(AppSession.getInstance().getCommunity().getName());
                ImageHelper.displayAvatarImage(AppSession.getInstance().getCommunity().getIconUrl(), ivIcon, imageOptions);
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        // The metadata bar reuses the episode row holder so it shows the same subscriber info,
        // always as position 0.
        adapter.setSubscriberInfo(newsFeedItem, new AdvancedVideoPlayerSeriesEpisodesAdapter.EpisodesViewHolder(metadataBar), 0);
        metaDataControls = metadataBar.findViewById(R.id.video_overlay_controls);
        metaDataTopRightLayout = metadataBar.findViewById(R.id.topRightLayout);
        ivMetaDataLike = (ImageView) metadataBar.findViewById(R.id.iv_metadata_Like);
        ivMetaDataLike.setOnClickListener(this);
        ivMetaDataComment = (ImageView) metadataBar.findViewById(R.id.iv_metadata_Comment);
        ivMetaDataComment.setOnClickListener(this);

        ivMetaDataActionMenu = (ImageView) metadataBar.findViewById(R.id.iv_meta_data_CardActionMenu);
        ivMetaDataActionMenu.setOnClickListener(this);

        try {

            boolean isClientIconTrue = false;
            // Only an icon_value of exactly 1 selects the new icon set. A missing client icon or
            // any other value uses the older icons.
            if (AppSession.getInstance().getObvoMexClient().getClient_icon() != null) {
                if (AppSession.getInstance().getObvoMexClient().getClient_icon().getIcon_value() == 1) {
                    isClientIconTrue = true;
                }
            }

            if (isClientIconTrue) {
                ivMetaDataLike.setImageResource(R.drawable.like_new);
                ivMetaDataComment.setImageResource(R.drawable.comment_new);
                ivMetaDataActionMenu.setImageResource(R.drawable.share_new);
            } else {
                ivMetaDataLike.setImageResource(R.drawable.discussion_post_icon_like);
                ivMetaDataComment.setImageResource(R.drawable.discussion_post_icon_comment);
                ivMetaDataActionMenu.setImageResource(R.drawable.icon_menu);
            }

            // Custom header colour applies only to NEW_CARD layouts. Color.parseColor throws on a
            // malformed string, and the catch below logs it while keeping the icons already set.
            if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getHeader_text_color() != null) {
                    meta_data_feed_topic.setTextColor(Color.parseColor(newsFeedItem.getThemeInfo().getHeader_text_color()));
                }
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    // Start video Player
    private void startVideoPlayer(final NewsFeedItem temp,final Bundle savedInstanceState) {
        if (!AppDelegate.getInstance().isOnline()) {
            showWarning(R.string.warning_msg_undefined_error);
        }

        // Both players are stopped before a new episode starts so two videos never play at once.
        // Nulling the player makes the code below treat it as gone.
        if (mOoyala != null) {
            mOoyala.stopOoyalaPlayer();
        }

        if (player != null) {
            player.releasePlayer();
            player = null;
        }

        avpVideoList.smoothScrollToPosition(adapter.getCurrentVideoPosition());
        // The list is rebuilt for every start except the first.
        if (!isFirstVideo) {
            initList();
        }
        isFirstVideo = false;

        // Without access, playback stops here, but only after the previous player has been
        // released and the list moved. The item and flag are kept so the same episode can be
        // started again once access is granted.
        if (!userHasAccess(temp, true)) {
            tempItem = temp;
            askedUserAccessBeforeVideoPlay = true;
            return;
        }

        try {
            ImageLoader.getInstance().cancelDisplayTask(series_image_image_view);
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }

        learn_more.setVisibility(View.GONE);
        season_detail_parent_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The player counts as paused while the stream is still being resolved.
        isPaused = true;

        // Getting Current video details

        newsFeedItem = temp;


        // When smartPlay returns true it has taken over playback, and the steps below are skipped.
        if (smartPlay(newsFeedItem, 0L)) {
            return;
        }

        learn_more.setVisibility(View.GONE);
        findViewById(R.id.learn_more_description_text).setVisibility(View.GONE);

        season_detail_parent_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        isPaused = true;
        if (series_image_image_view != null && series_image_image_view.getVisibility() == View.VISIBLE) {
            series_image_image_view.setVisibility(View.GONE);
        }

        handleVisibilityNextPrevious();
        populateDiscussionDetails(newsFeedItem);
        final String tUrl = newsFeedItem.getContent().getUrl();

        // Vimeo and YouTube page URLs are not streams. They are extracted only while playableUrl
        // is null, and the result is cached on the item so a replay skips extraction. The listener
        // posts its work to the UI thread before touching views.
        if (newsFeedItem.playableUrl == null && tUrl.contains("vimeo")) {

            VimeoExtractor.getInstance().fetchVideoWithURL(tUrl, null, new OnVimeoExtractionListener() {

                @Override
                public void onSuccess(VimeoVideo video) {
                    String streamUrl = video.getBestStream();
                    if (streamUrl != null) {
                        newsFeedItem.playableUrl = streamUrl;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                                playVideoAfterUrl(savedInstanceState);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                playVideoAfterUrl(savedInstanceState);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.e("Vimeo Error", throwable.getMessage());
                }

            });
        } else if (newsFeedItem.playableUrl == null && (tUrl.contains("youtube") || tUrl.contains("youtu.be"))) {
            extractYouTubeUrl(newsFeedItem, this, tUrl,savedInstanceState);
        } else {
            playVideoAfterUrl(savedInstanceState);
        }
    }



    private void playVideoAfterUrl(final Bundle savedInstanceState) {
        try {
            isReplayAnimationOnGoing = false;
            if (newsFeedItem != null) {
                // For Vimeo and YouTube items only the extracted playableUrl is used. Other items
                // play their content URL directly. A null playableUrl or an empty URL leaves
                // contentUri as it was.
                if (newsFeedItem.getContent().getUrl().contains("youtube")
                        || newsFeedItem.getContent().getUrl().contains("youtu.be")
                        || newsFeedItem.getContent().getUrl().contains("vimeo")) {
                    if (newsFeedItem.playableUrl != null)
                        contentUri = Uri.parse(newsFeedItem.playableUrl);
                } else if (newsFeedItem.getContent().getUrl() != null && !newsFeedItem.getContent().getUrl().isEmpty()) {
                    contentUri = Uri.parse(newsFeedItem.getContent().getUrl());
                }
            }

            int currentPlayerPosition = getResumePlaybackPosition();

            // A restored state wins over the resume position. Bundle.getInt returns 0 when
            // "videoPosition" is absent, which restarts from the beginning. The reset of prepared
            // state and metadata only happens on a fresh start.
            if(savedInstanceState != null) {
                currentPlayerPosition = savedInstanceState.getInt("videoPosition");
            }
            else {
                isMediaPlayerPrepared = false;
                progressBar.setVisibility(View.VISIBLE);
                populateDiscussionDetails(newsFeedItem);

                if (controller.isShowing())
                    controller.hide();
                showMetaData(true);
            }
            setPlayerType(newsFeedItem);
            // Only the AVP player is prepared with contentUri here; Ooyala playback is not
            // prepared in this method.
            if(currentVideoPlayerType == PlayerType.AVP)
                preparePlayer(contentUri, true);

            setupPlayersVisibility();
            startVideo(currentPlayerPosition);
            changeVisiblityWithAnimation(true);
            adapter.setMovieTabSelected(isSeasonTabSelected);
            progressBar.setVisibility(View.GONE);
            AppUtils.changeStatusBarStuff(this);
            // Rotation follows the sensor only once playback has been set up.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            updateLayout();
            startUpdateThread();
            // Views are only recorded for signed-in users, never for guests.
            if(newsFeedItem != null && !AppSession.getInstance().getMainUser().isGuest()) {
                requestViewGroup(newsFeedItem);
            }
        } catch (Exception ex) {
            AndroidLogger.logException(ex.getMessage());
        }
    }

    // Adding google analytics
    public void sendGAnalyticsOnPlayVideo() {
        try {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // The label starts as "V_" plus the content id, e.g. id 42 gives "V_42". The value
            // returned by getLableValue is what gets sent.
            String label="V_" + newsFeedItem.getContent().getId();
            label = newsFeedItem.getMeta_tags().getLableValue(label);
            AppDelegate.getInstance().getGoogleAnalyticsProvider().
                    sendGAEvent(category, action, label);
            AppUtils.sendEngagedevent(this,null,newsFeedItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void extractYouTubeUrl(NewsFeedItem item, Context context, final String tUrl, final Bundle savedInstanceState) {
        YoutubeExtractor extractor = new YoutubeExtractor(tUrl, new YouTubeExtractionCallback() {

            @Override
            public void onUrlExtracted(String url) {
                // Playback goes ahead even for an empty result; playableUrl is only set when the
                // URL is non-empty.
                if (!TextUtils.isEmpty(url)) {
                    newsFeedItem.playableUrl = url;
                }
                progressBar.setVisibility(View.GONE);
                AppUtils.changeStatusBarStuff(AdvancedVideoPlayerActivitySeries.this);
                playVideoAfterUrl(savedInstanceState);
            }

            @Override
            public void onFailed(String error) {
                try {
                    showWarning(R.string.video_not_available);
                    dismissProgressDialog();
                    // When YouTube extraction fails the user is warned and the next episode is
                    // tried.
                    onPlayNext();
                    // Trying to play video next as it throws error for Youtube url extraction
                } catch (Exception ex) {
                    AndroidLogger.logException(ex.getMessage());
                }
            }
        });
        extractor.extract();
    }

    private void showMetaData(final boolean startAnimation) {
        if (metadataBar == null)
            return;
        // The bar's visibility is saved and put back, so switching the portrait or landscape
        // layout does not change whether the bar is shown.
        int visibility = metadataBar.getVisibility();

        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateMetaDataBar(true);
        }
        else {
            updateMetaDataBar(false);
        }
        metadataBar.setVisibility(visibility);
        controller.setMetaDataOverlay(metadataBar);
        if (newsFeedItem != null) {
            controller.setLiveVideo(newsFeedItem.getContent().isEnable_live_streaming());
        }

        // With startAnimation the bar slides in. Otherwise it is shown at once only while the
        // controller is visible, and if neither holds it keeps its current visibility.
        if (controller.isShowing() || startAnimation) {
            if (startAnimation) {
                changeVisiblityWithAnimation(true);
            } else {
                metadataBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // update meta_data component
    public void updateMetaDataBar(boolean visible) {
        // visible is true in portrait, where the top-right layout replaces the overlay controls;
        // landscape does the reverse.
        if (visible) {
            metaDataControls.setVisibility(View.GONE);
            if(metaDataTopRightLayout != null)
                metaDataTopRightLayout.setVisibility(View.VISIBLE);
        } else {
            metaDataControls.setVisibility(View.VISIBLE);
            if(metaDataTopRightLayout != null)
                metaDataTopRightLayout.setVisibility(View.GONE);
        }
        setCastButtonMargin(visible);
        controller.showHeader();
        controller.updateFullScreen();
    }
}
