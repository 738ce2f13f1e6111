package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.customgooglevr.activities.VrDetailsActivity;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.audioplayer.FeedAudioPlayer;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PublishActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.adapter.PopupItem;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;
import java.util.HashMap;
import java.util.List;

public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener,
        BillingManager.DeadObjectNotify,
        AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress, OnSubItemClickListener<Response>,
        SelfPublishDialogs.OnNextClick ,
        BaseFragment.DownloaderListener ,
        IDialogListener , GroupClickListener {

    private ListView listView;
    private boolean isVideoPlayerAlreadyOpen;
    private Handler videoPlayHandler;
    /**
     * Clears the open-player guard. It is posted 1000 ms after a player launch, so taps within
     * that second do not open a second player.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };


    private Activity mActivity;
    private FeaturedFeeds mainFeedThemeInfo;

    /**
     * Names the kind of change passed to refreshChild when redrawing the playing card's row.
     */
    enum updateType {
        UPDTAE_PLAY_PAUSE,
        UPDATE_TIME,
        UPDATE_PROGRESS
    }

    /**
     * Global variable for Audio player
     */

    private NewsFeedItem currentPlayingSong;
    private int currentPlayingSongIndex;
    private boolean hasVideoPlayed;
    /**
     * Kinds of single-card refresh. A completed poll uses COMPLETE_ITEM at line 330.
     */
    public enum RefreshType {
  LIVE_CHAT_COMPLETE,COMPLETE_ITEM, DEAL_EXPIRED, DEAL_SOLD_OUT, REFRESH_LIKE_COMMENT_COUNT
    }

    private void showMoreOptionsPopup(final NewsFeedItem item, View view) {
        List<PopupItem> popupItemList = AppUtils.getCardMenuPopupList(getContext());

        // Report and delete are removed by their enum ordinal before the popup is shown.
        AppUtils.removeItem(popupItemList,Constants.CardOptionsPopUp.MENU_REPORT.ordinal());
        AppUtils.removeItem(popupItemList,Constants.CardOptionsPopUp.MENU_DELETE.ordinal());

        AppUtils.showPopup(getActivity(),listView,view,item,popupItemList).setPopupItemClickListener(new Popup.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(int position, Object object, Popup.DefaultPopupClickListener clickListener) {
                // The clicked position is read as a CardOptionsPopUp ordinal. Only the edit entry
                // acts here.
                if(Constants.CardOptionsPopUp.values()[position] == Constants.CardOptionsPopUp.MENU_EDIT){
                    editSelfPublishPost(item);
                }
            }
        });
    }


    private void editSelfPublishPost(NewsFeedItem item) {
        // The card is handed to the publish screen as JSON under "news_feed_item".
        Intent publishIntent = new Intent(getContext(), PublishActivity.class);
        publishIntent.putExtra("news_feed_item", ConversionHelper.objectToJson(item));
        startActivity(publishIntent);
    }

    private void openDiscussion(final NewsFeedItem newsFeedItem, boolean closePopup) {
        // While guest settings have show_comment set, the discussion is not opened.
        if (AppDelegate.getInstance().getObvomexClient().getGuestUserSettings() != null &&
                AppSession.getInstance().getObvoMexClient().getGuestUserSettings().isShow_comment()) {
            return;
        } else if (isAlive()) {
            getBaseActivity().openDiscussion(newsFeedItem, closePopup, this, newsFeedItemStateItem -> refreshChild(newsFeedItemStateItem));
        }
    }

    private void playFeedAudio(NewsFeedItem newsFeedItem, View viewHolderView, int position) {
        // Local state changes only when the base playFeedAudio returns true.
        if (playFeedAudio(newsFeedItem)) {
            // When switching to a different card, the old card's flags are cleared and its row
            // redrawn before currentPlayingSong is reassigned. refreshChild finds the row by
            // currentPlayingSong's id, so after line 134 the old row could no longer be reached.
            if (currentPlayingSong != null && !currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                currentPlayingSong.getContent().setIsBuffering(false);
                currentPlayingSong.getContent().setPlaying(false);
                currentPlayingSong.getContent().setRunningMediaState(false);
                refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                refreshChild(updateType.UPDATE_PROGRESS);
            }

            // The list position of the card is kept alongside it once the base player has accepted
            // it.
            currentPlayingSong = newsFeedItem;
            currentPlayingSongIndex = position;

            setFeedAudioPlayerListener(feedAudioPlayerListener);
        }
    }

    @Override
    public void setFeedAudioPlayerListener(FeedAudioPlayer.FeedAudioPlayerListener feedAudioPlayerListener) {
        // Every player event is mirrored onto currentPlayingSong's content and its row is redrawn.
        // Each callback does nothing while no card is current.
        super.setFeedAudioPlayerListener(new FeedAudioPlayer.FeedAudioPlayerListener() {
            @Override
            public void onPreparedAudio(int duration) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(true);
                    currentPlayingSong.getContent().setProgressMaxTime(duration);
                    currentPlayingSong.getContent().setPlaying(true);
                    dismissProgressBar();
                }
            }

            @Override
            public void onCompletedAudio() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setRunningMediaState(false);
                    currentPlayingSong.getContent().setIsBuffering(false);
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPaused() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(false);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onPlaying() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setPlaying(true);
                    refreshChild(updateType.UPDTAE_PLAY_PAUSE);
                }
            }

            @Override
            public void onTimeChanged(long time) {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setProgressTimeChanged(time);
                    // The time update is posted to the UI thread because refreshChild touches list
                    // views. The content's time is set first, so the redraw reads the new value.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshChild(updateType.UPDATE_TIME);
                        }
                    });
                }
            }

            @Override
            public void onError(String message) {
                // "audio" is substituted into the error message format.
                showAlert(String.format(getString(R.string.msg_error_playing_audio), "audio"), R.string.error, null);
            }

            @Override
            public void onConnectionError() {

            }

            @Override
            public void onBufferingStatusChanged(boolean status) {
                if (status) {
                    showProgressBar();
                } else {
                    dismissProgressBar();
                }
            }

            // Clears buffering on the current card and redraws its row so the spinner hides.
            private void dismissProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(false);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }

            private void showProgressBar() {
                if (currentPlayingSong != null) {
                    currentPlayingSong.getContent().setIsBuffering(true);
                    refreshChild(updateType.UPDATE_PROGRESS);
                }
            }
        });
    }

    /**
     * Redraws the visible row of currentPlayingSong, if it is on screen. This does nothing when no
     * card is playing or the card is scrolled out of view. A failing row is logged and the scan
     * goes on, and it stops at the first id match.
     */
    private void refreshChild(updateType updateType) {
        if (currentPlayingSong == null)
            return;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            try {
                NewsFeedItem newsFeedItem = (NewsFeedItem) listView.getItemAtPosition(i);
                if (newsFeedItem == null)
                    continue;
                if (currentPlayingSong.getId().equals(newsFeedItem.getId())) {
                    // Rebinds only the playing card's row in place: ListView children are indexed
                    // from the first visible position, so row i is child i - first. Passing the
                    // existing child as the convertView redraws it without notifying the whole
                    // adapter.
                    listView.getAdapter().getView(i, listView.getChildAt(i - first), listView);
                    break;
                }
            } catch (Exception e) {
                AndroidLogger.logException(e.getMessage());
            }
        }
    }

    /**
     * Resumes the billing service after a dead object was found.
     */

    @Override
    public void findDeadObject() {
        AppUtils.resumeBillingService(getBaseActivity());
    }

    /**
     * Static, so the flag is shared by every instance of this fragment. It is reset on group open
     * and set when the group allows the next click.
     */
    public static boolean commentClicked = false;

    @Override
    public void onGroupOpen() {
        commentClicked = false;
    }

    @Override
    public void onGroupEnabledForNextClick() {
            commentClicked = true;
    }

    @Override
    public void onGroupLiveChat(Bundle bundle) {
       startLiveVideoChat(bundle);
    }


    /**
     * Every element must be a NewsFeedItem, or the cast throws. Only the playing and running flags
     * are cleared, not buffering.
     */
    private void setAllSongPause(List<Response> data) {
        for (int i = 0; i < data.size(); i++) {
            NewsFeedItemContent newsFeedItemContent = ((NewsFeedItem) data.get(i)).getContent();
            newsFeedItemContent.setPlaying(false);
            newsFeedItemContent.setRunningMediaState(false);
        }
    }


    private void requestPollsVote(final NewsFeedItem newsFeedItem) {
        // Holds the chosen poll option id, not a list position. It is read once before the request
        // and reused when saving the choice in prefs at line 328.
        final long optionIndex = newsFeedItem.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(optionIndex, AppSession.getInstance().getMainUser().getId(), newsFeedItem, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                if (response.isSuccess()) {
                    PollsOption pollsOption = (PollsOption) response;
                    HashMap<String, Integer> map = new HashMap<>();
                    // Maps option id to percentage from the server reply. If an id is repeated,
                    // the last entry wins.
                    for (int i = 0; i < pollsOption.getOptions().size(); i++) {
                        map.put(pollsOption.getOptions().get(i).get_id(), pollsOption.getOptions().get(i).getPercentage());
                    }
                    // Only local options whose id appears in the reply get a new percentage. The
                    // others keep their old value.
                    for (int i = 0; i < newsFeedItem.getContent().getOptions().size(); i++) {
                        if (map.containsKey(newsFeedItem.getContent().getOptions().get(i).get_id())) {
                            newsFeedItem.getContent().getOptions().get(i).setPercentage(
                                    map.get(newsFeedItem.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    // mark the content as unlocked for the user
                   final MainUser mainUser = AppSession.getInstance().getMainUser();
                    // The card is marked unlocked locally before the completion call. If that call
                    // fails, the user stays unlocked here but attempts are not updated.
                    mainUser.addUnlockedContent(String.valueOf(newsFeedItem.getId()));

                    // update the server attempts count
                    RestContext.feedCompletionAsync(newsFeedItem.getId(),
                            newsFeedItem.getType(),
                            new OnResultListener<Response>() {
                                @Override
                                public void onResult(Response result) {
                                    if (!result.isSuccess()) {
                                        // The wait dialog from line 286 stays up across both
                                        // requests. It is dismissed on each exit path of the
                                        // second callback.
                                        dismissProgressDialog();
                                        showResponseError(result);
                                        return;
                                    }
                                    FeedCompletionResponse feedCompletionResponse = (FeedCompletionResponse) result;
                                    mainUser.setUser_attempts(feedCompletionResponse.getUser_attempts());

                                    // save the user info
                                    AppSession.getInstance().setMainUser(mainUser);
                                    //google analytics
                                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, newsFeedItem.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);
                                    // The choice is stored per user id and card id.
                                    ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), newsFeedItem.getId(), optionIndex);
                                    dismissProgressDialog();
                                    refreshSingleFeedCard(newsFeedItem.getId(), RefreshType.COMPLETE_ITEM);
                                }
                            });


                    // A successful vote returns here, so the failure handling below runs only when
                    // the vote request fails.
                    return;
                }
                dismissProgressDialog();
                getBaseActivity().showResponseError(response);
            }
        });
    }


    /*
     * Method to play video*/
    private void playVideo(NewsFeedItem newsFeedItem) {
        // Reset on every play request, before any launch path runs.
        hasVideoPlayed = false;
        // Coins are rewarded only for non-guest users when a coin config exists. This runs before
        // the branch below, so live-commenting and VR cards earn them too.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned()
                != null) {
            getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                    newsFeedItem.getType(),
                    "",
                    false, false, 6);
        }
        AppUtils.attachAmplitudeAnalyticsVideo(newsFeedItem);
        final String videoUrl = newsFeedItem.getContent().getUrl();
        // Cards with live commenting open the discussion screen instead of a player.
        if (newsFeedItem.getContent().isLive_commentingEnable()) {
            openDiscussion(newsFeedItem, false);
        } else if (!newsFeedItem.getContent().isVREnabled()) {
            // The guard is set before the delayed reset is posted. A second tap within 1000 ms
            // skips the progress dialog and the launch.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(newsFeedItem, mActivity, this);
            }

        } else {
            String category = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String action = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // The analytics label is looked up in the card's meta tags under "V_" followed by the
            // content id.
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(category, action, newsFeedItem.getMeta_tags().getLableValue("V_" + newsFeedItem.getContent().getId()));
            AppUtils.sendEngagedevent(mActivity, null, newsFeedItem);
            ObvoMexClient obvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveStreaming = newsFeedItem.getContent().isEnable_live_streaming();
            Intent vrIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrIntent.putExtra("extra_vr_video_url", videoUrl);
            vrIntent.putExtra("extra_stereoscopic_url", newsFeedItem.getContent().getStereoscopic_url());
            vrIntent.putExtra("vr_thumbnail_url", newsFeedItem.getContent().getImages().getThumbnail().getOriginalUrl());
            vrIntent.putExtra("vr_video_file_title", newsFeedItem.getContent().getTitle());
            vrIntent.putExtra("vr_description", newsFeedItem.getContent().getCaption());
            vrIntent.putExtra("extra_card_id", newsFeedItem.getId());
            vrIntent.putExtra("is_live_streaming", isLiveStreaming);
            vrIntent.putExtra("primary_color", mainFeedThemeInfo.getHeader_theme_color());
            vrIntent.putExtra("obvomex_primary_color_cms", AppUtils.getObvomexPrimaryColorCms(getContext()));
            vrIntent.putExtra("client_name", getString(R.string.client_name));
            vrIntent.putExtra("aap_enable_vr", Constants.IS_AAP_ENABLED);
            AppUtils.setExtraIntentInVR(vrIntent, getContext());
            // Sends 0 when there is no linked card or its audio card id is 0.
            if (newsFeedItem.getVr_linking_card() != null && newsFeedItem.getVr_linking_card().getAudio_card() != 0) {
                vrIntent.putExtra("audio_card_id", newsFeedItem.getVr_linking_card().getAudio_card());
            } else {
                vrIntent.putExtra("audio_card_id", 0);
            }
            // Both the avatar icon and the topic id extra are set only when the card's theme has a
            // logo image.
            if (newsFeedItem.getThemeInfo() != null && newsFeedItem.getThemeInfo().getLogo_image() != null) {
                vrIntent.putExtra("extra_app_avtar_icon", newsFeedItem.getThemeInfo().getLogo_image());
                // A topic id is sent when there is no main feed theme, or when the card's theme
                // name is non-blank and differs from it, ignoring case. Otherwise -1 is sent. &&
                // binds tighter than ||, which gives these two alternatives.
                if (mainFeedThemeInfo == null && newsFeedItem.getThemeInfo() != null || mainFeedThemeInfo != null
                        && newsFeedItem.getThemeInfo() != null && !StringUtils.isBlank(newsFeedItem.getThemeInfo().getName())
                        && !newsFeedItem.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName())) {
                    vrIntent.putExtra("extra_feed_topic_id", newsFeedItem.getThemeInfo().getId());
                } else {
                    vrIntent.putExtra("extra_feed_topic_id", -1);
                }
            }
            if (obvoMexClient != null) {
                vrIntent.putExtra("live_streaming_icon", obvoMexClient.getLive_streaming_icon());
                vrIntent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                vrIntent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                vrIntent.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null
                    && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrIntent);
        }
    }

    /**
     * This method is used to open a card from the social feed,
     * it can be a link, a video or a photo
     */

    private void playVideoSocial(NewsFeedItem newsFeedItem) {
        FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(newsFeedItem.getType());
        // The action is matched case-insensitively against "link", "video" and "photo". Any other
        // action does nothing.
        if (newsFeedItem.getContent().getAction().equalsIgnoreCase("link")) {
            // The image viewer is used only when a filter exists for this card type and does not
            // lock photos to content. Otherwise the URL opens, but only if it is non-blank and a
            // coin config exists.
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                //open image in Imageviewer activity
                Intent imageViewIntent = new Intent(getActivity(), ImageViewActivity.class);
                // Child card type 1 shows the card image. Any other type shows the large
                // discussion photo.
                Uri uri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ?
                        newsFeedItem.getContent().getCard_image() :
                        newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                imageViewIntent.setData(uri);
                startActivity(imageViewIntent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) &&
                    AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);
            }
        } else if (newsFeedItem.getContent().getAction().equalsIgnoreCase("video")) {
            // Coins are rewarded before the link is opened, and only when a coin config exists.
            if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl())) {
                // reward coins
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(),
                            newsFeedItem.getType(),
                            newsFeedItem.getContent().getAction(),
                            false, false, 6);
                }
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);

            }
        } else if (newsFeedItem.getContent().getAction().equalsIgnoreCase("photo")) {
            if (feedFilter != null && !feedFilter.isLockPhotoToContent()) {
                //open image in Imageviewer activity
                Intent imageViewIntent = new Intent(getActivity(), ImageViewActivity.class);
                Uri uri = Uri.parse(newsFeedItem.getContent().getChild_card_type() == 1 ?
                        newsFeedItem.getContent().getCard_image() :
                        newsFeedItem.getAftyDiscussionImageUrlForLargePhoto());
                imageViewIntent.setData(uri);
                startActivity(imageViewIntent);
            } else if (newsFeedItem.getContent() != null && !StringUtils.isBlank(newsFeedItem.getContent().getUrl()) &&
                    AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                openLink(getBaseActivity(), newsFeedItem.getContent().isUse_restricted_internal_browser(), newsFeedItem.getContent().getUrl(), !newsFeedItem.getContent().isOpen_externally_on_android(), true);
            }
        }
    }

    /**
     * Wrapper over AppUtils.openUrl that passes null as the final argument.
     */
    private void openLink(Context activity, boolean isNeedInternal, String url, boolean isExternalBrowserNeeded, boolean isWebLogin) {
        AppUtils.openUrl(activity, isNeedInternal, url, isExternalBrowserNeeded, isWebLogin, null);
    }
}
