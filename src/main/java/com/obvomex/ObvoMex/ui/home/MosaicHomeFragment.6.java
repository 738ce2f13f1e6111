package com.obvomex.ObvoMex.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.customgooglevr.activities.CardBoardInfoActivity;
import com.customgooglevr.activities.VrDetailsActivity;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedResponse;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.ui.ApplicationPager;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.DialogActivity;
import com.obvomex.ObvoMex.ui.activity.FeaturedFeedActivity;
import com.obvomex.ObvoMex.ui.activity.FeedActivity;
import com.obvomex.ObvoMex.ui.activity.ImageViewActivity;
import com.obvomex.ObvoMex.ui.activity.ReferralDetailActivity;
import com.obvomex.ObvoMex.ui.activity.ShowsListActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.NewsFeedFragment;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ContentAccessUtil;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.SharedPref;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Home screen fragment that sends each card tap to the screen for that card type, after access and
 * lock checks.
 */
public class MosaicHomeFragment extends BaseFragment implements SearchView.OnQueryTextListener, BillingManager.BillingListener, BillingManager.DeadObjectNotify, BaseActivity.BackButtonListener, OnSubItemClickListener, ContentAccessUtil.IapUnlockCallback {

    private BaseActivity mBaseActivity;
    private Activity mActivity;
    /**
     * This is the identity hash of this fragment instance, fixed at construction. Every purchase
     * request from this fragment passes it.
     */
    private int billingManagerRequestToken = hashCode();

    /**
     * The dialog fills the screen over a transparent window background, so the layout's own
     * background sets what is visible.
     */
    public void showInAppPurchasePopup(BillingManager.Sku sku) {
        final Dialog mDialog = new Dialog(mBaseActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_inapp_purchase);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps everything but width and height as the window
        // already had it.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.show();

        final TextView inapp_pop_up_text = mDialog.findViewById(R.id.inapp_pop_up_text);
        final LinearLayout linearLayout = mDialog.findViewById(R.id.emoji_root_layout);
        linearLayout.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
        final Button button_buy_inapp = mDialog.findViewById(R.id.button_buy_inapp);
        // With a null sku the title keeps the layout's text, and buying only closes the dialog.
        if (sku != null)
            inapp_pop_up_text.setText(mBaseActivity.getString(R.string.inapp_purchase_title, sku.getPrice()));
        button_buy_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sku != null) {
                    mBaseActivity.getBillingManager().requestPurchase(billingManagerRequestToken, sku.getSku(), "inapp");
                }
                // The dialog closes right after the request, whatever the purchase later does.
                mDialog.dismiss();
            }
        });

        final Button button_cancel_inapp = mDialog.findViewById(R.id.button_cancel_inapp);
        button_cancel_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Returns true only when the item may open now. Each lock branch shows its own prompt and
     * returns false, whether or not a prompt was shown.
     */
    private boolean userHasAccess(FeaturedFeeds item) {
        // A guest on an age- or gender-restricted item gets the guest check's result directly, and
        // the lock type is never examined.
        if (AppSession.getInstance().getMainUser().isGuest() && item.isRestrictedByAgeOrGender()) {
            return mBaseActivity.checkGuestUserWithWarning();
        }

        int lockType = item.getUnlockType();

        // Prompts appear only when checkGuestUserWithWarning returns true. Any lock type other
        // than 1, 2, 3, 4 or 8 falls through to true.
        if (lockType == 4) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .withExtras(item.toBundle()).dimBackground(true).enableCloseButton(true).show();

            }
            return false;
        } else if (lockType == 2 || lockType == 8) {
            // VIP pop-up without the feed's extras
            if (mBaseActivity.checkGuestUserWithWarning()) {
                new DialogActivity.Builder(getActivity())
                        .vipPopUpType(item.getAccess().isLockedForTrialUser(), AppSession.getInstance().getMainUser().isObvoMexVip())
                        .dimBackground(true).enableCloseButton(true).show();
            }
            return false;
        } else if (lockType == 1) {
            if (mBaseActivity.checkGuestUserWithWarning()) {
                unlockCoinCard(item);
            }
            return false;
        } else if (lockType == 3) {
            // The resource label is lowercased, but the client's own coin name replaces it
            // unchanged whenever it is non-blank.
            String defaultMsg = getString(R.string.label_coins).toLowerCase();
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
                defaultMsg = AppSession.getInstance().getObvoMexClient().getCoins_name();
            }
            if (mBaseActivity.checkGuestUserWithWarning()) {
                AlertDialog show = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.warning_msg_not_enough_status, defaultMsg))
                        .setNeutralButton(R.string.button_ok, null).show();

                // Button styling must follow show(), because an AlertDialog creates its buttons
                // only once it is shown.
                Button okBtn = show.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (okBtn != null) {
                    okBtn.setTextColor(AppUtils.getObvomexPrimaryColorCms(getContext()));
                    okBtn.setAllCaps(false);
                }
            }
            return false;
        }
        return true;
    }

    private void onCardClicked(NewsFeedItem theme) {
        if (theme == null) {
            return;
        }
        // Access is checked before any type dispatch, so a locked card never starts playback,
        // opens a URL or earns coins.
        if (!userHasAccess(theme)) {
            return;
        }
        String type = theme.getType();
        // Type names are matched ignoring case, so "Video" and "VIDEO" both play. A null type
        // throws here.
        if (type.toLowerCase().equals("video")) {
            playVideo(theme);
        } else if (type.toLowerCase().equals("episode")) {
            // The progress dialog comes up before the player call. Any exception from that call is
            // only printed, and the tap goes no further.
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(theme, getBaseActivity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("movieextra")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, theme, getBaseActivity(), this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("seasonextra")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoPlayerForSeriesFromFeed(theme, getBaseActivity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("movie")) {
            try {
                showProgressDialog(R.string.dialog_msg_wait);
                AppUtils.playVideoForMoviesFeed(0, theme, getBaseActivity(), this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("series")) {
            try {
                // The client setting decides between the season list screen and playing the series
                // straight away. A missing client or setting throws inside this try and is only
                // printed.
                if (AppSession.getInstance().getObvoMexClient().getSeries_setting().isSeason_intermediate_page_enabled()) {
                    Bundle b = new Bundle();
                    b.putLong("id", theme.getContent().getId());
                    b.putString("series_title", theme.getContent().getTitle());
                    b.putBundle("movie_theme", ConversionHelper.bundleFromObject(null));
                    ShowsListActivity.start(getBaseActivity(), 11, theme);
                } else {
                    showProgressDialog(R.string.dialog_msg_wait);
                    NewsFeedResponse n = new NewsFeedResponse();
                    // The card is wrapped in a response object because this player entry takes a
                    // response, not a card.
                    n.setCard(theme);
                    // Concatenating with "" turns a null slug into the text "null" rather than
                    // passing null.
                    AppUtils.playVideoForMoviesAndSeries("shows", theme.getContent().getId(), 0, n, getBaseActivity(), this,
                            "" + theme.getSlug(), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type.toLowerCase().equals("article")) {
            openArticle(theme);
        } else if (type.toLowerCase().equals("comic")) {
            if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {

                // Coins are rewarded before the URL opens, and only when the client defines coin
                // amounts. Social items below earn none.
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
                }

                // The fourth argument is the negation of the open-externally flag. The URL takes
                // priority over internal content, and a card with neither opens the feed screen.
                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
            } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {

                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
                }

                ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "comic", theme.getContent().getIc_title());
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("socialitem")) {
            if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {
                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
            } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {
                ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "socialitem", theme.getContent().getIc_title());
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("product")) {
            // Merchandise items and concert tickets, matched ignoring case, go to the feed screen
            // with no analytics event and no coin reward.
            if (theme != null && !TextUtils.isEmpty(theme.getContent().getCategory()) && theme.getContent().getCategory().equalsIgnoreCase("merchandise_item")) {
                openFeedActivity(theme);
            }else  if (theme != null && !TextUtils.isEmpty(theme.getContent().getCategory()) && theme.getContent().getCategory().equalsIgnoreCase("concert_ticket")) {
                openFeedActivity(theme);
            }else {
                if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(theme);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), theme.getType(), "");
                    }

                    AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
                } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {
                    AppUtils.attachAmplitudeAnalyticsBuy(theme);
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getClick_merch(), theme.getType(), "");
                    }
                    ApplicationPager.openWebView(mBaseActivity, theme.getContent().getInternalContent(), "product", theme.getContent().getIc_title());
                } else {
                    openFeedActivity(theme);
                }
            }

        } else if (type.toLowerCase().equals("audiotrack")) {
            String url = theme.getContent().getGooglePlayUrl();

            if (!StringUtils.isBlank(url)) {
                if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                    rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getListen_to_song(), theme.getType(), "");
                }

                // The Google Play link always passes false where other cards pass the negated
                // open-externally flag.
                AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), url, false, true, null);
            } else if (Constants.IS_AAP_ENABLED) {
                if (theme.isAudioAlbum()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForAlbum(theme, getActivity());
                } else if (theme.isAudioPlaylist()) {
                    if (getActivity() != null)
                        ((BaseActivity) getActivity()).openPlayerForPlaylist(theme, getActivity());
                } else {
                    ApplicationPager.openAdvancedAudioPlayer(getActivity(), theme.toBundle());
                }
            } else {
                openFeedActivity(theme);
            }
        } else if (type.toLowerCase().equals("photo") && theme.getContent().getChild_card_type() != 1) {
            if (theme.getContent().isVr_photo()) {
                Intent intent = new Intent(getActivity(), CardBoardInfoActivity.class);
                intent.putExtra("is_vr_image_enabled", true);
                intent.putExtra("extra_card_id", theme.getId());

                intent.putExtra("vr_video_file_title", theme.getContent().getTitle());
                intent.putExtra("vr_pano_image_url", theme.getAftyDiscussionImageUrlForLargePhoto());
                AppUtils.setExtraIntentInVR(intent, getContext());

                ObvoMexClient obvoMexClient=AppSession.getInstance().getObvoMexClient();
                if(obvoMexClient!=null)
                {
                    intent.putExtra("app_theme_color", obvoMexClient.getAppThemeColor());
                    intent.putExtra("vr_alert_icon", obvoMexClient.getVr_alert_icon());
                    intent.putExtra("vr_alert_description", obvoMexClient.getVr_alert_description());
                }


                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                intent.setData(Uri.parse(theme.getAftyDiscussionImageUrlForLargePhoto()));
                startActivity(intent);
            }
        } else if (type.toLowerCase().equals("clientchallenge")) {
            // Guests are stopped here before any challenge screen opens.
            if (!mBaseActivity.checkGuestUserWithWarning()) {
                return;

            }
            // A child card type of 1 sends the whole card, serialized to JSON, to the referral
            // detail screen.
            if (theme.getContent().getChild_card_type() == 1) {
                Intent intent = new Intent(getActivity(), ReferralDetailActivity.class);
                intent.putExtra("referral_feed_item", ConversionHelper.objectToJson(theme));
                startActivity(intent);
                return;
            }

            // A challenge the user has already unlocked, and which has no instant reward, shows a
            // warning instead of reopening. A non-empty alert description from the card replaces
            // the default text.
            if (AppSession.getInstance().getMainUser().hasUnlockedContent(String.valueOf(theme.getId())) && theme.getContent().getInstantReward() == null) {
                String warningMsg = getString(R.string.message_challenge_already_completed);
                if (theme.getContent().getAlert_description() != null && theme.getContent().getAlert_description().length() > 0) {
                    warningMsg = theme.getContent().getAlert_description();
                }

                String btnMsg = "";
                if (theme.getContent().getAlert_button_title() != null && theme.getContent().getAlert_button_title().length() > 0) {
                    btnMsg = theme.getContent().getAlert_button_title();
                }
                mBaseActivity.showWarningDialog(warningMsg);
                return;
            }
            openFeedActivity(theme);
        } else if (type.toLowerCase().equals("featuredfeed") && Constants.IS_TAB_BAR_ENABLED) {
            AppUtils.sendFeedTopicViewEvent(theme.getThemeInfo().getName());
            launchFeedTopic(theme.getThemeInfo().getId(), theme.getThemeInfo().getName());
        } else {
            openFeedActivity(theme);
        }
    }

    private void openArticle(NewsFeedItem theme) {
        if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getUrl())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
            }

            AppUtils.openUrl(mBaseActivity, theme.getContent().isUse_restricted_internal_browser(), theme.getContent().getUrl(), !theme.getContent().isOpen_externally_on_android(), true, null);
        } else if (theme.getContent() != null && !StringUtils.isBlank(theme.getContent().getInternalContent())) {

            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getRead_article(), theme.getType(), "");
            }

            Bundle bundle = new Bundle();
            bundle.putBundle("newsfeeditem", theme.toBundle());
            ApplicationPager.openWebViewWithCard(this.getBaseActivity(), bundle);
        } else {
            openFeedActivity(theme);
        }
    }

    private void playVideo(NewsFeedItem theme) {
        // Only signed-in users earn video coins. The reward comes before the live-commenting
        // check, so opening the discussion also earns it.
        if (!AppSession.getInstance().getMainUser().isGuest()) {
            if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                rewardCoins(AppSession.getInstance().getObvoMexClient().getCoin_earned().getWatch_video(), theme.getType(), "");
            }
        }
        String url = theme.getContent().getUrl();
        if (theme.getContent().isLive_commentingEnable()) {
            getBaseActivity().openDiscussion(theme, false, null, null);
            return;
        }
        // Non-VR video goes to the shared player, and VR video goes to the VR details screen with
        // its extras.
        if (theme.getContent().isVREnabled() == false) {
            showProgressDialog(R.string.dialog_msg_wait);
            AppUtils.playVideo(theme, mActivity, this);
        } else {
            // Icon and alert extras come from the delegate's client, while the theme color below
            // comes from the session's client.
            ObvoMexClient obvomexClient = AppDelegate.getInstance().getObvomexClient();
            boolean isLiveStreaming = theme.getContent().isEnable_live_streaming();


            Intent intent = new Intent(getActivity(), VrDetailsActivity.class);
            // Parsing and re-serializing the URL throws if url is null, so VR cards need a content
            // URL.
            intent.putExtra("extra_vr_video_url", Uri.parse(url).toString());
            intent.putExtra("vr_thumbnail_url", theme.getContent().getImages().getThumbnail().getOriginalUrl());
            intent.putExtra("vr_video_file_title", theme.getContent().getTitle());
            intent.putExtra("extra_card_id", theme.getId());
            intent.putExtra("extra_stereoscopic_url", theme.getContent().getStereoscopic_url());
            AppUtils.setExtraIntentInVR(intent, getContext());
            FeaturedFeeds featuredFeed = SharedPref.getInstance(getActivity()).getMainThemeInfoObject();
            if (featuredFeed != null) {
                intent.putExtra("primary_color", featuredFeed.getHeader_theme_color());
            }

            // The logo and topic-id extras are set only when the card's topic has a logo image.
            if (theme.getThemeInfo() != null && theme.getThemeInfo().getLogo_image() != null) {
                intent.putExtra("extra_app_avtar_icon", theme.getThemeInfo().getLogo_image());

                //Logic to set extra_feed_topic_id
                if ((featuredFeed == null && theme.getThemeInfo() != null) ||
                        (featuredFeed != null && theme.getThemeInfo() != null && !StringUtils.isBlank(theme.getThemeInfo().getName()) && !theme.getThemeInfo().getName().equalsIgnoreCase(featuredFeed.getName()))) {
                    intent.putExtra("extra_feed_topic_id", theme.getThemeInfo().getId());
                } else
                    intent.putExtra("extra_feed_topic_id", -1);
            }

            if (obvomexClient != null) {
                intent.putExtra("live_streaming_icon", obvomexClient.getLive_streaming_icon());
                intent.putExtra("vr_alert_icon", obvomexClient.getVr_alert_icon());
                intent.putExtra("vr_alert_description", obvomexClient.getVr_alert_description());


            }
            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getAppThemeColor()!=null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }

            if(AppSession.getInstance() != null && AppSession.getInstance().getObvoMexClient()!=null && AppSession.getInstance().getObvoMexClient().getAppThemeColor()!=null){
                intent.putExtra("app_theme_color", AppSession.getInstance().getObvoMexClient().getAppThemeColor());
            }
            intent.putExtra("vr_description", theme.getContent().getCaption());
            intent.putExtra("is_live_streaming", isLiveStreaming);
            startActivity(intent);
        }
    }

    private void openFeedActivity(NewsFeedItem theme) {
        // When the tab bar is disabled, this method opens nothing.
        if (Constants.IS_TAB_BAR_ENABLED) {
            if (AppUtils.shouldOpenInFeedtopicScreen(theme)) {
                FeaturedFeeds featuredFeeds = AppSession.getInstance().getFeaturedFeedByID(theme.getThemeInfo().getId());
                // If no featured feed matches the card's topic id, the tap opens nothing.
                // Otherwise the feed itself must also pass the access check.
                if (featuredFeeds != null) {
                    if (!userHasAccess(featuredFeeds))
                        return;
                    Intent intent = new Intent(mBaseActivity, FeaturedFeedActivity.class);
                    intent.putExtra("TAB_NAME", String.valueOf(theme.getType()));
                    intent.putExtra("CARD_DATA", theme.toBundle());
                    intent.putExtra("selected_featured_feed_id", theme.getThemeInfo().getId());
                    intent.putExtra("selected_featured_feed_name", theme.getThemeInfo().getName());
                    intent.putExtra("newsfeed_show_logo_or_title", featuredFeeds.getLogo_title_toggle());
                    intent.putExtra("newsfeed_show_logo_url", featuredFeeds.getLogo_image());
                    intent.putExtra("extra_from_class",NewsFeedFragment.class.getName());
                    // intent.setFlags(android.R.id.background);
                    intent.setFlags(android.R.id.background);
                    // Extras are added before startActivity, because the intent's extras are read
                    // when the activity starts.
                    setGetTimeIfRequired(intent, theme);
                    startActivity(intent);
                }
            } else {

                Intent intent = new Intent(mBaseActivity, FeedActivity.class);
                intent.putExtra("TAB_NAME", String.valueOf(theme.getType()));
                intent.putExtra("CARD_DATA", theme.toBundle());
                setGetTimeIfRequired(intent, theme);
                startActivity(intent);
            }
        }
    }

}
