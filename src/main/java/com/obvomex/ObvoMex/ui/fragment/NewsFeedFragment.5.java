package com.obvomex.ObvoMex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.customgooglevr.activities.CardBoardInfoActivity;
import com.facebook.ads.NativeAdsManager;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.GalleryDetailTheme;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ChallengeDetailActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoGalleryDetailActivity;
import com.obvomex.ObvoMex.ui.activity.QuizFlowActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.activity.WhoWatchedActivity;
import com.obvomex.ObvoMex.ui.adapter.NewsFeedAdapter;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.custom.RoundProgress;
import com.obvomex.ObvoMex.ui.custom.SelfPublishDialogs;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.GroupClickListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Feed fragment whose onClick dispatches every tap on a feed card by view id. Most actions first
 * send analytics, then check the guest status through checkGuestUserWithWarning and access through
 * userHasAccess before opening anything.
 */
public class NewsFeedFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        SearchView.OnQueryTextListener, DrawerLayout.DrawerListener, NativeAdsManager.Listener, BillingManager.BillingListener,
        BillingManager.DeadObjectNotify, AudioPlayerInterface.AudioPlayerCallback, NewsFeedAdapter.SongChangeProgress,
        OnSubItemClickListener<Response>, SelfPublishDialogs.OnNextClick, BaseFragment.DownloaderListener, IDialogListener,
        GroupClickListener {
    /**
     * Static, so the value is shared by every instance of this fragment. onClick reads it to hold
     * back opening a discussion.
     */
    public static boolean commentClicked;
    private RoundProgress roundProgress;
    private Activity mActivity;
    private ListView listView;
    private NewsFeedAdapter adapter;
    private FeaturedFeeds mainFeedThemeInfo;
    private boolean hasVideoPlayed;
    private NewsFeedItem tempVideoItem;

    @Override
    public void onClick(View v, Response obj, int position) {
        // Every object passed to this listener is cast to NewsFeedItem; any other Response subtype
        // throws ClassCastException here.
        NewsFeedItem item = (NewsFeedItem) obj;
        // Ad cards are handled first. When handleAdCardClick reports the click as handled, nothing
        // below runs; otherwise the ad card goes through the same view id dispatch as any other
        // item.
        if (item.isAdCard()) {
            if (item.handleAdCardClick(getBaseActivity(), v)) {
                return;
            }

        }


        // Several ids share one case by fall-through, and the branches inside tell them apart
        // again by v.getId().
        switch (v.getId()) {
            case R.id.btn_download:
                if (userHasAccess(item)) {
                    downloadSong(item);
                }
                break;
            case R.id.topRightLayout:
            case R.id.cardLayout:
            case R.id.btnCallToAction:
            case R.id.tvTitle:
            case R.id.tvCaption:
            case R.id.articleLayout:
            case R.id.tvTitleArticle:
            case R.id.tvCaptionArticle:
                // Both analytics events are sent before the guest and access checks, so taps that
                // are then refused are still counted.
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                // checkGuestUserWithWarning returns false when the user may not continue. Guests
                // are stopped here only for client challenges; other card types go on to the
                // access check.
                if (item.getType().toLowerCase().equals("clientchallenge") && !getBaseActivity().checkGuestUserWithWarning())
                    return;

                if (!userHasAccess(item))
                    return;
                // Cards of child card type 1 open the referral detail from the call-to-action
                // button alone. Taps on the other views of such a card do nothing.
                if (item.getContent().getChild_card_type() == 1) {
                    if (v.getId() == R.id.btnCallToAction) {
                        Intent referral_intent = new Intent(getActivity(), ReferralDetailActivity.class);
                        referral_intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(item));
                        startActivity(referral_intent);
                    }
                } else
                    //for challenge item to open the challenge detail page
                    if (item.getType().toLowerCase().equals("clientchallenge")) {
                        boolean isFeedCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));
                        int attempt = AppSession.getInstance().getMainUser().hasUserHaveAttempts(item.getId(), item.getContent().getPer_user_daily_participation_cap(), item.getContent().getPer_user_participation_cap());
                        // A completed challenge is blocked when the attempt check returns 2, or
                        // when it returns 1 and the challenge has no instant reward. Any other
                        // combination opens the detail page, and so does every challenge not yet
                        // completed.
                        if (isFeedCompleted && attempt == 2) {
                            String warningMsg = getString(R.string.warning_challenge_complete_per_day);
                            getBaseActivity().showWarningDialog(warningMsg);
                            return;
                        } else if (isFeedCompleted && attempt == 1 && !item.getContent().isInstantRewardEnable()) {
                            String warningMsg = getString(R.string.message_challenge_already_completed);

                            // A non-blank alert description from the card replaces the default
                            // already-completed message.
                            if (!StringUtils.isBlank(item.getContent().getAlert_description())) {
                                warningMsg = item.getContent().getAlert_description();
                            }
                            getBaseActivity().showWarningDialog(warningMsg);
                            return;
                        } else {
                            Intent referral_intent = new Intent(getActivity(), ChallengeDetailActivity.class);
                            referral_intent.putExtra("challenge_detail_fragment_challenge", ConversionHelper.objectToJson(item));
                            startActivity(referral_intent);
                        }
                    } else if ((v.getId() == R.id.btnCallToAction || v.getId() == R.id.tvCaptionArticle || v.getId() == R.id.tvTitleArticle) && item.getType().toLowerCase().equals("article")) {
                        ApplicationPager.openArticle(getBaseActivity(), item);
                    } else if ((item.getType().toLowerCase().equals("comic") || item.getType().toLowerCase().equals("article"))) {
                        // An external URL takes precedence over internal content; with neither,
                        // the tap does nothing. Coins are paid only for articles, not comics. When
                        // the client has no coin settings the reward is skipped, but the content
                        // still opens.
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    // The trailing 7 goes with every read-article reward in this
                                    // method and 9 with every merchandise reward; keep these codes
                                    // paired with their amounts.
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }
                            AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true, null);
                        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else if (!commentClicked && !(item.getType().equalsIgnoreCase("discussion")
                            && item.getContent().isLive_chat_created()
                            && item.getContent().isStatus())) {
                        openDiscussion(item, false);
                    }
                break;
            case R.id.tvTitleMerchandise:
            case R.id.tvCaptionMerchandise:
            case R.id.merchandiseLayout:
            case R.id.btnBuy:
            case R.id.videoLayout:
            case R.id.tvCaptionsocial:
            case R.id.tvTitlesocial:
            case R.id.socialItemLayout:
                // In this group only audio tracks send the interaction event. The engaged event is
                // sent for every item, before the access check.
                if (item.getType().toLowerCase().equals("audiotrack")) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                }
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item))
                    return;
                // An internal merchandise product tapped from the buy button opens the concert
                // screen for signed-in users. It never falls back to the URL, even when a guest
                // has been refused.
                if (v.getId() == R.id.btnBuy) {
                    if (item.getContent().getProductType() != null) {
                        if (item.getContent().getProductType().equalsIgnoreCase("InternalMerchandise") && item.getType().toLowerCase().equals("product")) {
                            if (true == getBaseActivity().checkGuestUserWithWarning()) {
                                openConcertScreen(item);
                            }
                            return;
                        }
                    }

                }
                // Audio tracks link to their Google Play URL and everything else to the content
                // URL. A blank URL ends the click before any analytics or reward below.
                String merchandiseUrl = item.getType().toLowerCase().equals("audiotrack") ? item.getContent().getGooglePlayUrl() : item.getContent().getUrl();
                if (StringUtils.isBlank(merchandiseUrl))
                    return;
                openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), merchandiseUrl, !item.getContent().isOpen_externally_on_android(), true);
                // Rewards and audio analytics are sent only after the link has been opened.
                if (item.getType().toLowerCase().equals("audiotrack")) {
                    AppUtils.attachAmplitudeAnalyticsAudio(item);
                } else if (v.getId() == R.id.btnBuy && item.getType().toLowerCase().equals("product")) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false, 9);
                    }
                } else if (v.getId() == R.id.articleLayout && item.getType().toLowerCase().equals("article")) {
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                    }
                }
                break;
            case R.id.btnviewDetail:
                // The progress dialog is shown before any check, so every early return below must
                // dismiss it. On the success path it is still showing when getDealDetail is
                // called.
                showProgressDialogOnUIThread();
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!getBaseActivity().checkGuestUserWithWarning()) {
                    dismissProgressDialog();
                    return;
                }

                if (!userHasAccess(item)) {
                    dismissProgressDialog();
                    return;
                }

                // Expiry is checked before stock, so a deal that is both expired and sold out
                // shows the expired text.
                if (item.getContent().isDealExpired()) {
                    dismissProgressDialog();
                    showWarningDialog(item.getContent().getDeal_expired_text());
                    return;
                }

                if (item.getContent().isIs_sold_out()) {
                    dismissProgressDialog();
                    showWarningDialog(item.getContent().getSold_out_text());
                    return;
                }
                getDealDetail(item);
                break;
            case R.id.btnvote:
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess(item))
                    return;
                // -1 means no poll option has been chosen yet; the vote is sent only once an
                // option is selected.
                if (item.getContent().getChoosen_poll_option_id() != -1) {
                    requestPollsVote(item);
                } else {
                    getBaseActivity().showWarningDialog(R.string.message_poll_option_not_selected);
                }

                break;
            case R.id.audioImageLayout:
            case R.id.btnPlayNow:
            case R.id.audioImageLayoutAAP:

                if (!userHasAccess(item)){
                    return;
                }


                // With the advanced player enabled, albums and playlists open their own players
                // and a single track opens the advanced audio player. Otherwise the track plays
                // inline in the list.
                if (Constants.IS_AAP_ENABLED) {

                    if (item.isAudioAlbum()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                        }
                    } else if (item.isAudioPlaylist()) {
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                        }
                    } else {
                        // The view's tag is expected to hold the RoundProgress of this card; the
                        // cast fails on any other tag.
                        roundProgress = (RoundProgress) v.getTag();
                        // The whole list is paused first and this item is marked playing
                        // afterwards, so these marks are the last ones set before the player
                        // opens.
                        setAllSongPause(adapter.getAllItems());

                        item.getContent().setPlaying(true);
                        item.getContent().setRunningMediaState(true);

                        ApplicationPager.openAdvancedAudioPlayer(getActivity(), item.toBundle());

                    }

                } else {
                    // Only the inline player path sends the engaged event; the advanced player
                    // path sends none from here.
                    AppUtils.sendEngagedevent(mActivity, null, item);
                    playFeedAudio(item, v, position);
                }


                break;
            case R.id.btnAddToPlaylist:
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    if (!userHasAccess(item))
                        return;
                    AppUtils.openPopupAddToPlaylist(getActivity(), item, false, null);
                }
                break;
            case R.id.btnListenToPlaylist:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (!userHasAccess(item))
                    return;
                // Items that are neither albums nor playlists do nothing on this button.
                if (item.isAudioAlbum()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForAlbum(item, getActivity());
                    }
                } else if (item.isAudioPlaylist()) {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(item, getActivity());
                    }
                }
                break;
            case R.id.btnStartQuiz:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (!getBaseActivity().checkGuestUserWithWarning())
                    return;
                if (!userHasAccess(item))
                    return;
                // A completed quiz can be started again only when it carries an instant reward.
                if (AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId())) && item.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                Intent quiz_intent = new Intent(getActivity(), QuizFlowActivity.class);
                quiz_intent.putExtra("extra_quiz_feed_item", ConversionHelper.objectToJson(item));
                startActivity(quiz_intent);
                break;
            case R.id.btnCompleteQuiz:
                // This button only shows the already-completed warning. It has no guest or access
                // check and starts nothing itself.
                boolean isFeedCompleted = AppSession.getInstance().getMainUser().hasFeedCompleted(String.valueOf(item.getId()));
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (isFeedCompleted && item.getContent().getInstantReward() == null) {
                    getBaseActivity().showWarningDialog(R.string.message_quiz_already_completed);
                    return;
                }
                break;
            case R.id.btnCallToActionPhoto:
            case R.id.btnCallToActionVideo:
            case R.id.btnCallToActionGIF:
            case R.id.btnCallToActionGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                AppUtils.openUrlOnCtaClick(mActivity, item);
                break;
            case R.id.btnViewGallery:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item))
                    return;
                GalleryDetailTheme theme = new GalleryDetailTheme(item.getContent().getGallery_header_title(),
                        item.getContent().getBackground_color(), item.getContent().getText_color(),
                        item.getContent().getHeader_background_color(), item.getContent().getGrid_button_pressed_color(),
                        item.getContent().getHeader_text_color(), item.getContent().getList_seperator_color(),
                        item.getContent().getMessage_bubble_color(), item.getContent().getMessage_text_color());

                theme.set_id(item.getContent().getId());
                // Footer colors are taken from the item's theme info only for the new card layout,
                // so such items must carry theme info.
                if (cardLayoutType == NewsFeedAdapter.CardLayout.NEW_CARD) {
                    theme.setFooter_text_color(item.getThemeInfo().getFooter_text_color());
                    theme.setFooter_background_color(item.getThemeInfo().getFooter_background_color());
                }
                Intent intent = new Intent(getActivity(), PhotoGalleryDetailActivity.class);
                intent.putExtra("GALLERY_THEME", theme.toBundle());
                getActivity().startActivity(intent);
                break;
            // There is deliberately no break at the end of this block. A comment tap that passes
            // the VIP gate falls through into the live chat case below, where it shares the access
            // check and the checkStatusForLiveChat call.
            case R.id.ivComment:
            case R.id.tv_comment: {
                MainUser mainUser1 = AppSession.getInstance().getMainUser();
                // The client's community access control can limit comments to VIP members. Non-VIP
                // users get the new VIP popup when the new subscription is enabled, otherwise the
                // older become-VIP screen. A null main user passes the gate.
                if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                    if (mainUser1 != null && !mainUser1.isObvoMexVip()) {
                        if (AppUtils.isNewSubscriptionEnable()) {
                            new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                            return;
                        }
                        new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                }

            }
            // comment clicks without a VIP restriction continue with the live chat handling
            case R.id.btnJoinLiveChat:
                // Comment taps that arrive here by fall-through are counted by both analytics
                // calls. A direct live chat tap is counted once, by sendLivetextChatEvent, and
                // only after the access check.
                if (v.getId() != R.id.btnJoinLiveChat) {
                    AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                    AppUtils.sendEngagedevent(mActivity, null, item);
                }
                if (!userHasAccess(item))
                    return;
                if (v.getId() == R.id.btnJoinLiveChat) {
                    AppUtils.sendLivetextChatEvent(mActivity, false, item);
                }

                checkStatusForLiveChat(item);
                break;
            case R.id.btnReward:
                AppUtils.sendEngagedevent(mActivity, null, item);
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    if (!userHasAccess(item)) {
                        return;
                    } else {
                        unlockRewardCard(item);
                    }
                }
                break;
            case R.id.video_layout:
            case R.id.ivVideoPlayerState:
            case R.id.ivImage:
            case R.id.ivImage_thumb: {
                if (userHasAccess(item)) {
                    // hasVideoPlayed becomes true for the five video types. Every type except
                    // plain "video" clears it again before handing playback to AppUtils, so only
                    // playVideo leaves it set. tempVideoItem keeps the last tapped item of any
                    // type.
                    hasVideoPlayed = item.getType().toLowerCase().equals("video") || item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("movie") || item.getType().toLowerCase().equals("movieextra") || item.getType().toLowerCase().equals("episode");
                    tempVideoItem = item;
                    // Video types send no interaction or engaged event from this method; only the
                    // other types are counted here.
                    if (item.getType().toLowerCase().equals("video") || item.getType().toLowerCase().equals("seasonextra") || item.getType().toLowerCase().equals("episode") || item.getType().toLowerCase().equals("movieextra") || item.getType().toLowerCase().equals("movie")) {

                    } else {
                        AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                        AppUtils.sendEngagedevent(mActivity, null, item);
                    }
                    // VR photos are handled before any type check, so a VR photo never reaches the
                    // video or image paths below.
                    if (item.getContent().isVr_photo()) {
                        Intent intent1 = new Intent(getActivity(), CardBoardInfoActivity.class);
                        intent1.putExtra("is_vr_image_enabled", true);
                        intent1.putExtra("extra_card_id", item.getId());
                        intent1.putExtra("vr_video_file_title", item.getContent().getTitle());
                        intent1.putExtra("vr_pano_image_url", item.getAftyDiscussionImageUrlForLargePhoto());
                        AppUtils.setExtraIntentInVR(intent1, getContext());
                        ObvoMexClient obvoMexClient = AppSession.getInstance().getObvoMexClient();
                        // Without a client object the VR screen opens without the theme and alert
                        // extras.
                        if (obvoMexClient != null) {
                            intent1.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                            intent1.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                            intent1.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                            intent1.putExtra("extra_avtar_image_shape", obvoMexClient.getShape().toString());
                        }
                        startActivity(intent1);
                        return;
                    }
                    // Movies, movie extras, episodes and season extras show a wait dialog and pass
                    // this fragment as the callback to the AppUtils player calls.
                    if (item.getType().toLowerCase().equals("movie")) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoForMoviesFeed(0, item, getActivity(), this, null);
                        return;
                    }

                    if (item.getType().toLowerCase().equals("movieextra")) {
                        showProgressDialog(R.string.dialog_msg_wait);
                        hasVideoPlayed = false;
                        AppUtils.playVideoForMoviesFeed(0, item, getActivity(), this, null);
                        return;
                    }


                    if (item.getType().toLowerCase().equals("episode")) {
                        // Failures while starting series playback are only printed; the click
                        // still ends here.
                        try {
                            showProgressDialog(R.string.dialog_msg_wait);
                            hasVideoPlayed = false;
                            AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }

                    if (item.getType().toLowerCase().equals("seasonextra")) {
                        try {
                            showProgressDialog(R.string.dialog_msg_wait);
                            hasVideoPlayed = false;
                            AppUtils.playVideoPlayerForSeriesFromFeed(item, getActivity(), this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return;
                    }

                    if (item.getType().toLowerCase().equals("video")) {
                        playVideo(item);
                        return;
                    }

                    if (item.getType().toLowerCase().equals("socialitem")) {
                        playVideoSocial(item);
                        return;
                    }


                    // The full-screen image viewer opens only when a filter exists for the card
                    // type and that filter does not lock the photo to its content. Otherwise the
                    // tap goes on to the link handling below. For child card type 1 the card image
                    // is shown instead of the large photo.
                    FeedFilter feedFilter = AppSession.getInstance().getFeedsFilterByCardType(item.getType());
                    if (null != feedFilter && !feedFilter.isLockPhotoToContent()) {
                        Intent imageview_intent = new Intent(getActivity(), ImageViewActivity.class);
                        imageview_intent.setData(Uri.parse(item.getContent().getChild_card_type() == 1 ? item.getContent().getCard_image() : item.getAftyDiscussionImageUrlForLargePhoto()));
                        startActivity(imageview_intent);
                        return;
                    }


                    if (item.getType().toLowerCase().equals("comic") || item.getType().toLowerCase().equals("article")) {
                        if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }
                            openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                        } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getInternalContent())) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                if (item.getType().toLowerCase().equals("article")) {
                                    getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), item.getType(), "", false, false, 7);
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putBundle("newsfeeditem", item.toBundle());
                            ApplicationPager.openWebViewWithCard(getBaseActivity(), bundle);
                        }
                    } else if (item.getContent() != null && !StringUtils.isBlank(item.getContent().getUrl())) {
                        if (item.getType().toLowerCase().equals("product")) {
                            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                                getBaseActivity().rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), item.getType(), "", false, false, 9);
                            }
                        }
                        openLink(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getUrl(), !item.getContent().isOpen_externally_on_android(), true);
                    }
                }
                break;
            }
            case R.id.ivLike: {
                MainUser mainUser1 = AppSession.getInstance().getMainUser();
                // Likes are gated by the same comments-to-VIP setting as comment taps, and then
                // need a signed-in user.
                if ((AppSession.getInstance().getObvoMexClient().getCommunity_access_control() != null) && AppSession.getInstance().getObvoMexClient().getCommunity_access_control().isAccess_view_feed_comments_to_vip()) {
                    if (mainUser1 != null && !mainUser1.isObvoMexVip()) {
                        if (AppUtils.isNewSubscriptionEnable()) {
                            new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                            return;
                        }
                        new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                }
                if (true == getBaseActivity().checkGuestUserWithWarning()) {
                    requestLike(item);
                }
            }
            break;
            case R.id.ivUserPicture:
            case R.id.ivUserPictureSquare:
            case R.id.tvUserName:
            case R.id.tvUserLevel:
            case R.id.user_title_layout:
                // The featured feed opens only when the item belongs to a different theme than
                // this feed, or when this feed has no theme. Tapping the author of a card from the
                // current theme does nothing.
                if ((mainFeedThemeInfo == null && item.getThemeInfo() != null)
                        || (mainFeedThemeInfo != null && item.getThemeInfo() != null
                        && !StringUtils.isBlank(item.getThemeInfo().getName()) && !item.getThemeInfo().getName().equalsIgnoreCase(mainFeedThemeInfo.getName()))) {
                    FeaturedFeeds selected_feature_feeds = AppSession.getInstance().getFeaturedFeedByID(item.getThemeInfo().getId());
                    //send analytics event
                    AppUtils.sendFeedTopicViewEvent(item.getThemeInfo().getName());
                    if (!userHasAccess(selected_feature_feeds)) return;
                    Intent feature_feed_intent = new Intent(getBaseActivity(), FeaturedFeedActivity.class);
                    feature_feed_intent.putExtra("selected_featured_feed_id", item.getThemeInfo().getId());
                    feature_feed_intent.putExtra("selected_featured_feed_name", item.getThemeInfo().getName());
                    feature_feed_intent.putExtra("newsfeed_show_logo_or_title", selected_feature_feeds.getLogo_title_toggle());
                    feature_feed_intent.putExtra("newsfeed_show_logo_url", selected_feature_feeds.getLogo_image());
                    feature_feed_intent.putExtra("extra_from_class", NewsFeedFragment.class.getName());
                    feature_feed_intent.setFlags(0x01020000);
                    startActivity(feature_feed_intent);
                }

                break;
            case R.id.iv_more_options:
                showMoreOptionsPopup(item, v);
                break;
            case R.id.ivCardActionMenu:
                getBaseActivity().showCardMenu(item, listView, v);
                break;
            case R.id.gifiImage_blur:
                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendInteractionEvent(getContext(), null, item);
                AppUtils.sendEngagedevent(mActivity, null, item);
                if (!userHasAccess(item)) {
                    return;
                }
                break;
            case R.id.btnCallToActionViewSeries: {
                if (!userHasAccess(item)) {
                    return;
                }
                // With the season intermediate page enabled, the show list opens. Otherwise
                // playback starts directly, and any failure is only printed.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    ShowsListActivity.start(getActivity(), 11, item);
                } else {
                    try {
                        AppUtils.playVideoForMoviesAndSeries("shows", item.getContent().getId(), 0, null, getActivity(), this, item.getDisplayTitle(getContext()), null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.tv_vip_discount_info:
                // Guests are refused before either VIP popup is shown.
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (AppUtils.isNewSubscriptionEnable()) {

                        new DialogActivity.Builder(getActivity()).fragmentClass(NewVipPopupFragment.class).dimBackground(true).enableCloseButton(true).show();
                        return;
                    }
                    new DialogActivity.Builder(getActivity()).fragmentClass(BecomeVIPFragment.class).dimBackground(true).enableCloseButton(true).show();
                }

                break;
            case R.id.layout_who_view:
                // The who-watched list opens without an access or guest check.
                WhoWatchedActivity.start(getActivity(), item);
                break;
        }
    }


}
