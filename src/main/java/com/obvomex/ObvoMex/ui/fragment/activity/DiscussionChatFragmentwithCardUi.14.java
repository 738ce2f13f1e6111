package com.obvomex.ObvoMex.ui.fragment.activity;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import com.customgooglevr.activities.CardBoardInfoActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Album;
import com.obvomex.ObvoMex.api.model.response.Playlist;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.fragment.AudioPlayerFragment;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Handles taps on the feed cards shown inside a discussion chat, and tracks download state for one
 * download button and progress bar.
 */
public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback, BaseActivity.BackButtonListener, BaseFragment.DownloaderListener,
                                                                                                    IDialogListener, Popup.DefaultPopupClickListener {

    private Activity mActivity;
    private ProgressBar downloadProgressBar;
    private Button btnDownload;

    /**
     * Routes a tap on any view of a feed card by view id. Most branches follow the same order:
     * analytics interaction event, engaged event, guest check, then access check. Because of that
     * order, events are recorded even when the user is then refused.
     */
    public void onClick(View view, final NewsFeedItem item, final View audioImageLayout, BaseViewHolder mViewHolder) {
        switch (view.getId()) {
            case R.id.btn_download:
                // A download starts only for items the user can access.
                if (userHasAccess(item)) {

                    downloadSong(item);
                    // This must run after downloadSong, because the label and progress bar follow
                    // the item's downloading state as it stands after that call.
                    changeButtonText(item);
                }

                break;
            case R.id.ivImage:
            case R.id.ivImage_thumb:
            case R.id.video_layout:
                // Types are compared after lowercasing, so matching is case-insensitive. A null
                // type would throw here. Video cards skip the interaction event in this branch.
                if (!item.getType().toLowerCase().equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // The VR check runs before every type check, so a VR photo always opens the
                // cardboard viewer whatever its type. The order after that is video, movie,
                // series, social, then the photo-viewer fallback.
                if (item.getContent()
                        .isVr_photo()) {
                    Intent intent = new Intent(getActivity(), CardBoardInfoActivity.class);
                    intent.putExtra("is_vr_image_enabled", true);
                    intent.putExtra("extra_card_id", item.getId());
                    intent.putExtra("vr_video_file_title", item.getContent()
                            .getTitle());
                    intent.putExtra("vr_pano_image_url", item.getAftyDiscussionImageUrlForLargePhoto());

                    AppUtils.setExtraIntentInVR(intent, getContext());

                    ObvoMexClient mObvoMexClientObj;
                    mObvoMexClientObj = AppSession.getInstance()
                            .getObvoMexClient();

                    // If no client is in the session, the theme and alert extras are left out and
                    // the viewer opens without them. When a client exists, its shape must be
                    // non-null for toString.
                    if (mObvoMexClientObj != null) {
                        intent.putExtra("app_theme_color", mObvoMexClientObj.getAppThemeColor());
                        intent.putExtra("vr_alert_icon", mObvoMexClientObj.getVr_alert_icon());
                        intent.putExtra("vr_alert_description", mObvoMexClientObj.getVr_alert_description());
                        intent.putExtra("extra_avtar_image_shape", mObvoMexClientObj.getShape()
                                .toString());
                    }

                    startActivity(intent);
                    return;
                }
                if (item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    playVideo(item);
                    return;
                }
                if (item.getType()
                        .toLowerCase()
                        .equals("movie") || item.getType()
                        .toLowerCase()
                        .equals("movieextra")) {
                    playVideoMovies(item);
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("seasonepisode") || item.getType()
                        .toLowerCase()
                        .equals("episode") || item.getType()
                        .toLowerCase()
                        .equals("episode") || item.getType()
                        .toLowerCase()
                        .equalsIgnoreCase("series") || item.getType()
                        .toLowerCase()
                        .equalsIgnoreCase("seasonextra")) {
                    playVideoSeries(item);
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("socialitem")) {
                    playVideoSocial(item);
                    return;
                }
                // Fallback for the remaining types. The photo viewer opens only when a feed filter
                // exists for this card type and it does not lock photos to content. With no
                // filter, the tap does nothing beyond the events already sent.
                FeedFilter mFeedFilter = AppSession.getInstance()
                        .getFeedsFilterByCardType(item.getType());

                if (mFeedFilter != null && !mFeedFilter.isLockPhotoToContent()) {
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    // Cards with child_card_type 1 show their card image. All others show the
                    // large photo URL.
                    intent.setData(Uri.parse(item.getContent()
                                                     .getChild_card_type() == 1 ? item.getContent()
                            .getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto()));
                    startActivity(intent);
                }
                break;
            case R.id.btnReward:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                // The guest check comes before the access check. A guest therefore sees the guest
                // warning, not the access response.
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                unlockRewardCard(item, mViewHolder);
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // A quiz counts as completed only when the user has unlocked it and it has no
                // instant reward. Quizzes with an instant reward can be started again.
                if (AppSession.getInstance()
                            .getMainUser()
                            .hasUnlockedContent(String.valueOf(item.getId())) && item.getContent()
                        .getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }

                Intent intent = new Intent(getActivity(), QuizFlowActivity.class);
                // The quiz screen receives the whole feed item serialized as JSON.
                intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                startActivity(intent);
                break;
            case R.id.btnvote:
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // An option id of -1 means no poll option has been chosen yet. In that case a
                // warning is shown instead of sending the vote.
                if (item.getContent()
                        .getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item, mViewHolder);
                } else {

                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;
            case R.id.ivLike:
                // Liking needs only a non-guest user. It has no access check and sends no
                // analytics.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike(item);
                }
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // The argument order must match the GalleryDetailTheme constructor. All colors
                // come from the card content.
                GalleryDetailTheme mGalleryTheme = new GalleryDetailTheme(item.getContent()
                                                                                  .getGallery_header_title(), item.getContent()
                                                                                  .getBackground_color(), item.getContent()
                                                                                  .getText_color(), item.getContent()
                                                                                  .getHeader_background_color(), item.getContent()
                                                                                  .getGrid_button_pressed_color(), item.getContent()
                                                                                  .getHeader_text_color(), item.getContent()
                                                                                  .getList_seperator_color(), item.getContent()
                                                                                  .getMessage_bubble_color(), item.getContent()
                                                                                  .getMessage_text_color());
                // The gallery id is not a constructor argument, so it is set separately before the
                // theme is bundled.
                mGalleryTheme.set_id(item.getContent()
                                             .getId());
                Intent intentgallery = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intentgallery.putExtra("GALLERY_THEME", mGalleryTheme.toBundle());
                getActivity().startActivity(intentgallery);
                break;
            case R.id.btnCallToActionGallery:
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                if (!StringUtils.isBlank(item.getContent()
                                                 .getCta_button_url())) {
                    // The fourth argument is the inverse of the open-externally flag. It is false
                    // when the content asks to open outside the app on Android. Nothing opens for
                    // a blank URL.
                    AppUtils.openUrl(getActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), item.getContent()
                                             .getCta_button_url(), item.getContent()
                                             .isOpen_externally_on_android() ? false : true, true, null);
                }
                break;
            case R.id.gifiImage_blur:
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // A tap on the blurred GIF only records events and checks access. Nothing is
                // opened from here.
                break;

            case R.id.tvTitleArticle:
            case R.id.articleLayout:
            case R.id.tvCaptionArticle:
            case R.id.cardLayout:
            case R.id.tvCaption:
            case R.id.tvTitle:
            case R.id.btnCallToAction:
            case R.id.topRightLayout:
                // Switch cases share one scope, so isUnlockReward is declared here but is also in
                // scope for the btnCompleteQuiz case below. That case assigns it before reading
                // it.
                boolean isUnlockReward;
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                // Only client challenges require a non-guest user in this group.
                if (item.getType()
                        .toLowerCase()
                        .equals("clientchallenge")) {
                    if (!getBaseActivity().checkGuestUserWithWarning()) {
                        return;
                    }
                }
                if (!userHasAccess(item)) {
                    return;
                }
                // A card with child_card_type 1 takes every tap in this group. Only the
                // call-to-action button opens the referral detail screen; other views return
                // silently. This check runs before any type-based routing.
                if (item.getContent()
                            .getChild_card_type() == 1) {
                    if (view.getId() == R.id.btnCallToAction) {
                        Intent intentReferral = new Intent(getActivity(), ReferralDetailActivity.class);
                        intentReferral.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                        startActivity(intentReferral);
                    }
                    return;
                }

                if (item.getType()
                        .toLowerCase()
                        .equals("clientchallenge")) {

                    // This uses the same completed rule as quizzes. A non-empty alert description
                    // from the content replaces the default message.
                    if (AppSession.getInstance()
                                .getMainUser()
                                .hasUnlockedContent(String.valueOf(item.getId())) && item.getContent()
                            .getInstantReward() == null) {

                        String message = getString(R.string.message_challenge_already_completed);
                        if (item.getContent()
                                    .getAlert_description() != null && item.getContent()
                                    .getAlert_description()
                                    .length() > 0) {
                            message = item.getContent()
                                    .getAlert_description();
                        }
                        if (item.getContent()
                                    .getAlert_button_title() != null && item.getContent()
                                    .getAlert_button_title()
                                    .length() > 0) {
                            item.getContent()
                                    .getAlert_button_title();
                        }


                        getBaseActivity().showWarningDialog(message);
                        return;
                    }
                    Intent intent1 = new Intent(getActivity(), ChallengeDetailActivity.class);

                    intent1.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                    startActivity(intent1);
                } else if ((view.getId() == R.id.btnCallToAction || view.getId() == R.id.tvCaptionArticle || view.getId() == R.id.tvTitleArticle) && item.getType()
                        .toLowerCase()
                        .equals("article")) {

                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                  .getUrl())) {
                        // Coins are awarded only when the client has a coin configuration. The
                        // reward is requested before the URL opens.
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null) {
                            rewardCoins(AppSession.getInstance()
                                                .getObvoMexClient()
                                                .getCoin_earned()
                                                .getRead_article(), item.getType(), "", false, false);
                        }
                        AppUtils.openUrl(getBaseActivity(), item.getContent()
                                                 .isUse_restricted_internal_browser(), item.getContent()
                                                 .getUrl(), false, false, null);
                    }else if (item.getContent() !=null && !StringUtils.isBlank(item.getContent()
                            .getInternalContent())){
                        if (AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned() != null && item.getType()
                                .toLowerCase()
                                .equals("article")) {
                            rewardCoins(AppSession.getInstance()
                                            .getObvoMexClient()
                                            .getCoin_earned()
                                            .getRead_article(), item.getType(), "", false,
                                    false);
                        }
                    }
                } else if ((item.getType()
                        .toLowerCase()
                        .equals("comic")) || (item.getType()
                        .toLowerCase()
                        .equals("article"))) {
                    if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                  .getUrl())) {
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null && item.getType()
                                    .toLowerCase()
                                    .equals("article")) {
                            // This path rewards coins through the activity's rewardCoins, which
                            // takes an extra trailing argument. The other paths here use the
                            // fragment's rewardCoins.
                            getBaseActivity().rewardCoins(AppSession.getInstance()
                                                                  .getObvoMexClient()
                                                                  .getCoin_earned()
                                                                  .getRead_article(), item.getType(), "", false, false, 7);
                        }
                        AppUtils.openUrl(getBaseActivity(), item.getContent()
                                                 .isUse_restricted_internal_browser(), item.getContent()
                                                 .getUrl(), false, false, null);
                    } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent()
                                                                                          .getInternalContent())) {
                        if (AppSession.getInstance()
                                    .getObvoMexClient()
                                    .getCoin_earned() != null && item.getType()
                                    .toLowerCase()
                                    .equals("article")) {
                            rewardCoins(AppSession.getInstance()
                                                .getObvoMexClient()
                                                .getCoin_earned()
                                                .getRead_article(), item.getType(), "", false, false);
                        }
                        // Internal content opens in a web view titled from the content, with the
                        // lowercased type passed along.
                        ApplicationPager.openWebView(getBaseActivity(), item.getContent()
                                                             .getInternalContent(), item.getType().toLowerCase(), item.getContent().getIc_title());
                    }

                }
                break;
            case R.id.btnAddToPlaylist:
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    return;
                }
                if (!userHasAccess(item)) {
                    return;
                }
                AppUtils.openPopupAddToPlaylist(getActivity(), item, false, null);
                break;
            case R.id.btnCompleteQuiz:
                // This case only warns when the quiz is already completed without an instant
                // reward. Otherwise it does nothing after sending the events.
                isUnlockReward = AppSession.getInstance()
                        .getMainUser()
                        .hasUnlockedContent(String.valueOf(item.getId()));
                AppDelegate.getInstance()
                        .getGoogleAnalyticsProvider()
                        .sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (isUnlockReward && item.getContent()
                        .getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
            case R.id.audioImageLayoutAAP:
                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                // With the advanced audio player enabled, albums and playlists open their own
                // player screens, and any other item opens the player with its bundle. Without it,
                // the item plays inline through audioImageLayout.
                if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        openPlayerForAlbum(item);
                    } else if (item.isAudioPlaylist()) {
                        openPlayerForPlaylist(item);
                    } else {
                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());
                    }
                } else {
                    playFeedAudio(item, audioImageLayout);
                }

                break;
            case R.id.merchandiseLayout:
            case R.id.socialItemLayout:
            case R.id.tvTitleMerchandise:
            case R.id.videoLayout:
            case R.id.btnBuy:
            case R.id.tvCaptionMerchandise:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
                if (!item.getType()
                        .toLowerCase()
                        .equals("video")) {
                    AppDelegate.getInstance()
                            .getGoogleAnalyticsProvider()
                            .sendInteractionEvent(getContext(), null, item);
                }

                AppUtils.sendEngagedevent(getActivity(), null, item);
                if (!userHasAccess(item)) {
                    return;
                }

                // Audio tracks link to their Google Play URL. Every other type uses the content
                // URL.
                String contentUrl = item.getType()
                        .toLowerCase()
                        .equals("audiotrack") ? item.getContent()
                        .getGooglePlayUrl() : item.getContent()
                        .getUrl();
                if (item.getType()
                        .toLowerCase()
                        .equals("audiotrack")) {
                    // audio tracks open nothing from here
                } else if (view.getId() == R.id.btnBuy && item.getType()
                        .toLowerCase()
                        .equals("product")) {

                    // For products, the URL opens first and the merch-click coins are requested
                    // after it.
                    AppUtils.openUrl(getBaseActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), contentUrl, false, false, null);
                    if (AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance()
                                            .getObvoMexClient()
                                            .getCoin_earned()
                                            .getClick_merch(), item.getType(), "", false, false);
                    }

                } else if (view.getId() == R.id.articleLayout && item.getType()
                        .toLowerCase()
                        .equals("article")) {
                    AppUtils.openUrl(getBaseActivity(), item.getContent()
                                             .isUse_restricted_internal_browser(), contentUrl, false,false, null);
                    if (AppSession.getInstance()
                            .getObvoMexClient()
                            .getCoin_earned() != null && item.getType()
                            .toLowerCase()
                            .equals("article")) {
                        rewardCoins(AppSession.getInstance()
                                .getObvoMexClient()
                                .getCoin_earned()
                                .getRead_article(), item.getType(), "", false, false);
                    }
                }

                break;
            case R.id.btnListenToPlaylist:
                if (!userHasAccess(item)) {
                    return;
                }
                // An item that is neither an album nor a playlist is ignored.
                if (item.isAudioAlbum()) {
                    openPlayerForAlbum(item);
                } else if (item.isAudioPlaylist()) {
                    openPlayerForPlaylist(item);
                }
                break;
            case R.id.ivCardActionMenu:
                // The card menu opens without guest or access checks.
                getBaseActivity().showCardMenu(item, getmListView(), view);
                break;
        }
    }

    /**
     * Shows the start label and hides the progress bar when the item is not downloading. While it
     * downloads, it shows the bar at the item's percent with the stop label. mActivity,
     * btnDownload and downloadProgressBar must be set before this is called.
     */
    private void changeButtonText(NewsFeedItem item) {
        if (!item.isDownloading()) {
            btnDownload.setText(mActivity.getString(R.string.text_start_download));
            downloadProgressBar.setVisibility(View.GONE);
        } else {
            downloadProgressBar.setVisibility(View.VISIBLE);
            int progressLayoutResId = R.drawable.aap_download_progress;
            // Recolors the progress layer of the layer list, identified by android.R.id.progress,
            // before the progress value is applied.
            downloadProgressBar.setProgressDrawable(AppUtils.changeDrawableLayerList(getContext(), progressLayoutResId, android.R.id.progress));
            downloadProgressBar.setProgress(item.getPercent());
            btnDownload.setText(mActivity.getString(R.string.text_stop_download));
        }

    }

    /**
     * Opens the album player only when the album has at least one active track. Otherwise it shows
     * a one-button dialog. The host activity must be a BaseActivity for the cast.
     */
    private void openPlayerForAlbum(NewsFeedItem item) {
        if (item.getContent()
                    .getActive_audio_tracks_count() > 0) {
            Album album = new Album();
            album.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithAlbum(getActivity(), album);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.ALBUM));
        }

    }

    /**
     * Opens the playlist player only when the playlist has at least one active track. Otherwise it
     * shows a one-button dialog. The host activity must be a BaseActivity for the cast.
     */
    private void openPlayerForPlaylist(NewsFeedItem item) {
        if (item.getContent()
                    .getActive_audio_tracks_count() > 0) {
            Playlist playlist = new Playlist();
            playlist.setContent(item.getContent());
            ApplicationPager.openAdvancedAudioPlayerWithPlaylist(getActivity(), playlist);
        } else {
            ((BaseActivity) getActivity()).showDialogWithOneButton(AppUtils.getSongName(getActivity(), AudioPlayerFragment.screen_type.PLAYLIST));
        }
    }
}
