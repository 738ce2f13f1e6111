package com.obvomex.ObvoMex.ui.fragment.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeedFilter;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnItemRefreshListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

public class DiscussionChatFragmentwithCardUi extends BaseChatFragment<DiscussionMessage> implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener, IDialogListener, Popup.DefaultPopupClickListener {

    /**
     * These views are static and shared by every instance. requestLike redraws whichever views
     * were assigned last.
     */
    private static TextView like_comment_textView;
    private static ImageView cardivLike;

    private Activity mActivity;

    private DiscussionMessageAdapter mAdapter;

    private boolean isVideoPlayerAlreadyOpen = false;

    private Handler videoPlayHandler;

    private int width;

    /**
     * Fixed at construction and passed with every purchase request from this fragment, so billing
     * requests can be told apart per instance.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * This clears the open flag, ending the one-second window in which repeat taps are ignored.
     */
    private Runnable videoPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            isVideoPlayerAlreadyOpen = false;
        }
    };

    private void requestLike(final NewsFeedItem item) {
        getBaseActivity().requestLike(item, new OnItemRefreshListener() {
            @Override
            public void onItemRefresh(NewsFeedItem newsFeedItem) {
                // The like and comment views are updated first, then the whole list is redrawn so
                // the changed item shows its new state.
                updateLikeAndCommentsforFeeds(newsFeedItem, cardivLike, like_comment_textView);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void playVideo(NewsFeedItem feed) {
        // The reward is attempted before the open guard, so a repeat tap still calls rewardCoins.
        // The video time gate there keeps it from paying twice. No contentAction is passed, so
        // only a feed type of "video" gets gated.
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            // Repeat taps within about one second of opening a player are ignored. The VR branch
            // has no such guard.
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideo(feed, mActivity, this);
            }
        } else {

            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            // Here the label is resolved through the item's meta tags. The movie and series
            // variants send the raw "V_" + id instead.
            String eventLabel = feed.getMeta_tags().getLableValue("V_" + feed.getContent().getId());
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            // Black is used when no main theme object is stored.
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                // The avatar shape and icons are added only when the client object exists.
                // getShape() must then be non-null.
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            // The app theme color is added only when the whole session chain exists and the color
            // is set.
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }
    }

    private void playVideoMovies(NewsFeedItem feed) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                // Movies start at position 0 with no extra options.
                AppUtils.playVideoForMovies(0, feed, mActivity, this, null);
            }
        } else {
            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            String eventLabel = "V_" + feed.getContent().getId();
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }
    }

    private void playVideoSeries(NewsFeedItem feed) {
        if (!AppSession.getInstance().getMainUser().isGuest() && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
            rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), "", false, false);
        }
        String videoUrl = feed.getContent().getUrl();
        if (!feed.getContent().isVREnabled()) {
            if (!isVideoPlayerAlreadyOpen) {
                isVideoPlayerAlreadyOpen = true;
                videoPlayHandler.postDelayed(videoPlayerRunnable, 1000);
                showProgressDialog(R.string.dialog_msg_wait);
                // Series go through the "shows" path using the content id and title, starting at
                // 0.
                AppUtils.playVideoForMoviesAndSeries("shows", feed.getContent().getId(), 0, null, mActivity, this, feed.getContent().getTitle(), null);
            }
        } else {

            // Sending GA event for start video
            String eventCategory = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_CATEGORY;
            String eventAction = GoogleAnalyticsProvider.VIDEO_ENGAGEMENT_ACTION_START;
            String eventLabel = "V_" + feed.getContent().getId();
            AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(eventCategory, eventAction, eventLabel);
            FeaturedFeeds mainThemeInfoObject = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            ObvoMexClient mObvoMexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveVideo = feed.getContent().isEnable_live_streaming();
            Intent vrVideoIntent = new Intent(getActivity(), VrDetailsActivity.class);
            vrVideoIntent.putExtra("extra_vr_video_url", videoUrl);
            vrVideoIntent.putExtra("vr_thumbnail_url", feed.getContent().getImages().getThumbnail().getOriginalUrl());
            vrVideoIntent.putExtra("vr_video_file_title", feed.getContent().getTitle());
            vrVideoIntent.putExtra("vr_description", feed.getContent().getCaption());
            vrVideoIntent.putExtra("is_live_streaming", isLiveVideo);
            vrVideoIntent.putExtra("primary_color", mainThemeInfoObject != null ? mainThemeInfoObject.getHeader_theme_color() : "#000000");
            AppUtils.setExtraIntentInVR(vrVideoIntent, getContext());
            if (mObvoMexClient != null) {
                vrVideoIntent.putExtra("live_streaming_icon", mObvoMexClient.getLive_streaming_icon());
                vrVideoIntent.putExtra("vr_alert_icon", mObvoMexClient.getVr_alert_icon());
                vrVideoIntent.putExtra("vr_alert_description", mObvoMexClient.getVr_alert_description());
                vrVideoIntent.putExtra("extra_avtar_image_shape", mObvoMexClient.getShape().toString());
            }
            if (AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient() != null && AppSession.getInstance().getObvoMexClient().getAppThemeColor() != null) {
                vrVideoIntent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            startActivity(vrVideoIntent);
        }

    }

    private void playVideoSocial(NewsFeedItem feed) {
        // A null filter counts the same as a locked filter in the branches below.
        FeedFilter mFeedFilter = AppSession.getInstance().getFeedsFilterByCardType(feed.getType());
        // The action is compared case-insensitively and must not be null. Actions other than link,
        // video or photo do nothing.
        if (feed.getContent().getAction().equalsIgnoreCase("link")) {
            // With no filter for this card type, or one locked to content, the item opens its URL.
            // Otherwise its image is shown full screen.
            if (mFeedFilter == null || mFeedFilter.isLockPhotoToContent()) {
                // The URL opens only when it is non-blank and the client has a coin_earned config.
                // No coins are granted on this path.
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // A child card type of 1 shows the card image. Every other type uses the large
                // discussion photo URL.
                intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (feed.getContent().getAction().equalsIgnoreCase("video")) {
            // A URL wins over internal content. Either way the watch-video reward is attempted
            // before opening.
            if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), feed.getContent().getAction(), false, false);
                }
                AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
            } else if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getInternalContent())) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), feed.getType(), feed.getContent().getAction(), false, false);
                }
                ApplicationPager.openWebView(getBaseActivity(), feed.getContent().getInternalContent(), "socialitem", feed.getContent().getIc_title());
            }
        } else if (feed.getContent().getAction().equalsIgnoreCase("photo")) {
            if (mFeedFilter == null || mFeedFilter.isLockPhotoToContent()) {
                if (feed.getContent() != null && !StringUtils.isBlank(feed.getContent().getUrl()) && AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    AppUtils.openUrl(getBaseActivity(), feed.getContent().isUse_restricted_internal_browser(), feed.getContent().getUrl(), false, false, null);
                }
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(feed.getContent().getChild_card_type() == 1 ? feed.getContent().getCard_image() : feed.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        }
    }

    private void rewardCoins(double amount, String contentType, String contentAction, boolean isFixedReward, boolean silentTransaction) {
        // Rewards without their own id are sent with rewardId 0.
        rewardCoins(amount, 0, contentType, contentAction, isFixedReward, silentTransaction);
    }

    private void rewardCoins(double amount, int rewardId, String contentType, String contentAction, boolean isFixedReward, boolean silentTransaction) {
        // Guests and a missing user never earn coins, so callers may call this without checking.
        if (AppSession.getInstance().getMainUser() == null || AppSession.getInstance().getMainUser().isGuest()) {
            return;
        }

        // Get Current Date
        String currentDate = DateUtils.getTodayDate();
        // Product and article rewards share one stored day and one counter per type. These types
        // never go through the video time gate below.
        if (contentType.toLowerCase().equals("product") || contentType.toLowerCase().equals("article")) {
            // at most two product and two article rewards per day
            if ((SharedPref.getInstance(getActivity()).getCurrentDate() != null) && (currentDate.equals(SharedPref.getInstance(getActivity()).getCurrentDate()))) {

                if (contentType.toLowerCase().equals("product")) {
                    if (SharedPref.getInstance(getActivity()).getProductCount() >= 2) {
                        return;
                    }
                } else if (contentType.toLowerCase().equals("article")) {
                    if (SharedPref.getInstance(getActivity()).getArticleCount() >= 2) {
                        return;
                    }
                }
            } else {
                // The stored day is missing or is not today, so both counters start from zero
                // again. A new day therefore resets product and article together, even if only one
                // of them is being rewarded.
                SharedPref.getInstance(getActivity()).setCurrentDate(currentDate);
                SharedPref.getInstance(getActivity()).setArticleCount(0);
                SharedPref.getInstance(getActivity()).setProductCount(0);
            }
            // This is reached only after the cap check, so the stored count equals the rewards
            // granted today. For example, a count of 2 makes the third product reward that day
            // return before anything is credited.
            if (contentType.toLowerCase().equals("product")) {
                if (SharedPref.getInstance(getActivity()).getProductCount() < 2) {
                    SharedPref.getInstance(getActivity()).setProductCount(SharedPref.getInstance(getActivity()).getProductCount() + 1);
                }
            } else if (contentType.toLowerCase().equals("article")) {
                if (SharedPref.getInstance(getActivity()).getArticleCount() < 2) {
                    SharedPref.getInstance(getActivity()).setArticleCount(SharedPref.getInstance(getActivity()).getArticleCount() + 1);
                }
            }
        } else if (!isFixedReward && (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) {
            long curtime = System.currentTimeMillis();
            long starttime = SharedPref.getInstance(getActivity()).getTimeofVedioReward();
            boolean status = AppUtils.isTimeIsGreatorThanThreeMinute(curtime, starttime);
            if (status) {
                // The timestamp is saved only when a reward goes through. A rejected attempt does
                // not move the window forward.
                SharedPref.getInstance(getActivity()).saveTimeofVedioReward(System.currentTimeMillis());
            } else {
                // Too soon since the last video reward: nothing is credited and no request is
                // sent.
                return;
            }
        }
        // reward type code chosen by content type
        CoinManager.incrementUserBalanceAsync(amount, rewardId, silentTransaction, isFixedReward ? 5 :
                contentType.toLowerCase().equals("product") ? 9 :
                        contentType.toLowerCase().equals("article") ? 7 :
                                (!isFixedReward && (contentType.toLowerCase().equals("video") || (contentType.toLowerCase().equals("socialitem") && contentAction.equalsIgnoreCase("video")))) ? 6 : contentType.toLowerCase().equals("product") ? 8 : -1,
                new OnResultListener<Response>() {
                    @Override
                    public void onResult(Response response) {
                        // The result can arrive after the fragment is gone. Skip any UI work in
                        // that case.
                        if (!isAlive()) {
                            return;
                        }
                        // Only failures are reported. A successful credit shows nothing here.
                        if (!response.isSuccess()) {
                            getBaseActivity().showMsgServerError(getString(R.string.error_message_coin_api_failed));
                        }
                    }
                });
    }

    public void showInAppPurchasePopup(final NewsFeedItem feed) {
        final Dialog d = new Dialog(getBaseActivity());
        d.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_inapp_purchase);

        // set to match parent
        Window window = d.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // A transparent window background lets the layout's own background show, not the default
        // dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        d.show();


        TextView tvInappPrice = (TextView) d.findViewById(R.id.inapp_pop_up_text);

        LinearLayout inappContainer = (LinearLayout) d.findViewById(R.id.emoji_root_layout);

        // The container takes the primary color configured for the app.
        inappContainer.setBackgroundColor(com.obvomex.ObvoMex.utils.AppUtils.getObvomexPrimaryColorCms(getContext()));

        Button btnBuy = (Button) d.findViewById(R.id.button_buy_inapp);

        final BillingManager.Sku sku = feed.getSku();

        // Without a SKU the price text keeps its layout default, and Buy only closes the dialog.
        if (sku != null) {
            tvInappPrice.setText(getBaseActivity().getString(R.string.inapp_purchase_title, sku.getPrice()));
        }
        // if button is clicked, close the custom dialog
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request the in-app purchase
                if (sku != null) {
                    ((BaseActivity) getBaseActivity()).getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                // The dialog closes whether or not a purchase was requested. The purchase result
                // is handled by the billing manager, not here.
                d.dismiss();
            }
        });

        Button btnCancel = (Button) d.findViewById(R.id.button_cancel_inapp);
        // if button is clicked, close the custom dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
    }

}
