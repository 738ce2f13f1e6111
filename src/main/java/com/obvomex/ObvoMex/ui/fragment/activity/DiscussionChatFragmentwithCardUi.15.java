package com.obvomex.ObvoMex.ui.fragment.activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOption;
import com.obvomex.ObvoMex.api.model.response.obvomex.PollsOptionContent;
import com.obvomex.ObvoMex.audioplayer.AudioPlayerInterface;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.ProfileActivity;
import com.obvomex.ObvoMex.ui.adapter.DiscussionMessageAdapter;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.ui.fragment.core.BaseChatFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.ButtonDialogFragment;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.GoogleAnalyticsProvider;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.Popup;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.ObvomexPrefs;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class DiscussionChatFragmentwithCardUi
        extends BaseChatFragment<DiscussionMessage>
        implements AudioPlayerInterface.AudioPlayerCallback,
        BaseActivity.BackButtonListener,
        BaseFragment.DownloaderListener,
        IDialogListener,
        Popup.DefaultPopupClickListener {

    private DiscussionMessageAdapter mAdapter;

    private static class PollOptionHolder {
        public View pollOptionView;
        public TextView pollDescription;
        public ImageView ivOptionImage;
        public ImageView ivTickImage;
        public ProgressBar pbImageLoading;
        public ProgressBar percentageDisplay;
        public TextView tvPercentage;
    }

    /**
     * Opens a reward card. A card that has only a virtual prize URL (blank follow-up URL,
     * non-blank prize URL) skips the per-user limit check. Any other card may be redeemed only
     * while the locally stored redemption count is below getMax_redemption_per_user(). Otherwise
     * the limit-reached dialog is shown.
     */
    private void unlockRewardCard(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        MainUser mainUser = AppSession.getInstance().getMainUser();
        final String contentId = String.valueOf(item.getContent().getId());
        // The first clause reduces to "follow-up URL blank and virtual prize URL set". The same
        // test appears in requestRedeemReward at 213 and 238, so keep all three in step.
        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                        (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))

                || ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId)
                < item.getContent().getMax_redemption_per_user()) {

            // Once such a card is unlocked, its prize URL is opened directly. No dialog is shown
            // and no coins are charged again.
            if (mainUser.hasUnlockedContent(contentId) && !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) {

                AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(), false, false, null);

            } else {
                String initialTitle = getString(R.string.title_redeem_reward);
                if (!StringUtils.isBlank(item.getContent().getInitial_message_title())) {
                    initialTitle = item.getContent().getInitial_message_title();
                }
                String pointName = getString(R.string.label_coins).toLowerCase();
                if (AppSession.getInstance().getObvoMexClient() != null) {
                    pointName = AppSession.getInstance().getObvoMexClient().getCoins_name();
                }
                // A cost equal to the balance counts as affordable. Only a strictly higher cost
                // leads to the not-enough-coins dialog.
                if (item.getContent().getPointCost() > mainUser.getCoinBalance()) {
                    boolean canBuyCoins = AppSession.getInstance().getObvoMexClient().canPurchaseCoins();
                    String initialMessage = canBuyCoins ?
                            getString(R.string.message_redeem_reward_not_enough_coins, pointName) :
                            getString(R.string.message_redeem_reward_not_enough_coins_purchase_disabled, pointName, pointName);
                    ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(initialTitle, initialMessage);
                    if (canBuyCoins) {
                        dialogBuilder.addButton("buy_coins", getString(R.string.button_buy_more_coins, pointName))
                                .addButton("cancel", getString(R.string.button_cancel))
                                .setListener(new IDialogListener() {
                                    @Override
                                    public void onDialogAction(String s, String s1) {
                                        // The keys compared here must match the keys given to
                                        // addButton above.
                                        if (s1.equals("buy_coins")) {
                                            Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                            intent.setAction("show_purchase_coin");
                                            startActivity(intent);
                                        }
                                    }
                                });
                    } else {
                        dialogBuilder.addButton("ok", getString(R.string.button_ok));
                    }
                    dialogBuilder.showDialog(getBaseActivity());
                } else {
                    // The cost is formatted with locale grouping, so 12500 shows as "12,500" in a
                    // US locale.
                    String initialMessage = getString(R.string.message_redeem_reward, NumberFormat.getInstance().format(item.getContent().getPointCost()), pointName);

                    if (!StringUtils.isBlank(item.getContent().getInitial_message_description())) {
                        initialMessage = item.getContent().getInitial_message_description();
                    }

                    String buttonContent = getString(R.string.button_redeem);

                    if (!StringUtils.isBlank(item.getContent().getRedeem_button_text())) {
                        buttonContent = item.getContent().getRedeem_button_text();
                    }

                    new ButtonDialogFragment.Builder(initialTitle, initialMessage)
                            .addButton("redeem", buttonContent)
                            .addButton("cancel", getString(R.string.button_cancel))
                            .setListener(new IDialogListener() {
                                @Override
                                public void onDialogAction(String s, String s1) {
                                    if (s1.equals("redeem")) {
                                        requestRedeemReward(item, mViewHolder);
                                    }
                                }
                            }).showDialog(getActivity());
                }
            }
        } else {
            // Reached when a card with a redemption limit has used all of it on this device.
            ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(getString(R.string.client_name), getString(R.string.warning_mx_no_redemptions));
            dialogBuilder.addButton("ok", getString(R.string.button_ok))
                    .setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String s, String s1) {
                            if (s1.equals("ok")) {

                            }
                        }
                    });
            dialogBuilder.showDialog(getBaseActivity());
        }
    }

    /**
     * Sends the redemption and, on success, updates the local count, the card's quantity and its
     * view holder, then shows the follow-up dialog.
     */
    private void requestRedeemReward(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                // The response can arrive after the fragment has gone. Returning here keeps
                // getString and getContext from running without a host.
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {

                    // This is the exact complement of the test at 61. The local count grows only
                    // for cards that are limited by it, never for cards that have only a virtual
                    // prize URL.
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) ||
                            (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))) {

                        ObvomexPrefs.getAppPrefs(getContext()).setNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()));

                    }

                    // Lowers the available quantity on the in-memory item. The "remaining" label
                    // at 230 then shows the new value without a reload.
                    item.getContent().decreaseQuantity_availableByOne();

                    String followUpTitle = getString(R.string.title_congrats);
                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_title())) {
                        followUpTitle = item.getContent().getFollow_up_message_title();
                    }

                    String followUpMessage = getContext().getString(R.string.text_redeem_info);

                    // Remaining redemptions are the maximum minus the count just stored. For
                    // example, a maximum of 3 with a count of 1 gives "2".
                    if ((StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) > 0))) {
                        followUpMessage = getContext().getString(R.string.text_redeem_info_no_url, "" + (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId()))));
                    }

                    // When nothing remains, the limit warning is appended to the standard info
                    // text. A non-blank follow-up description at 179 still replaces either
                    // message.
                    if ((StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) && (item.getContent().getMax_redemption_per_user() - ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), String.valueOf(item.getContent().getId())) == 0))) {
                        followUpMessage = getContext().getString(R.string.text_redeem_info) + getString(R.string.warning_mx_no_redemptions);
                    }

                    if (!StringUtils.isBlank(item.getContent().getFollow_up_message_description())) {
                        followUpMessage = item.getContent().getFollow_up_message_description();
                    }
                    String buttonCText = getString(R.string.button_view_reward);
                    if (!StringUtils.isBlank( item.getContent().getFollow_up_ext_button_label())) {
                        buttonCText = item.getContent().getFollow_up_ext_button_label();
                    }
                    final ButtonDialogFragment.Builder dialogBuilder = new ButtonDialogFragment.Builder(followUpTitle, followUpMessage);

                    // A "redeem" button is added only when there is a URL to open. Without either
                    // URL, the dialog has just the OK button.
                    if (!(StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) && StringUtils.isBlank(item.getContent().getVirtualPrizeUrl() ))  ) {
                        dialogBuilder.addButton("redeem", buttonCText);
                        dialogBuilder.addButton("cancel", getString(R.string.button_ok));
                    } else {
                        dialogBuilder.addButton("cancel", getString(R.string.button_ok));

                    }

                    dialogBuilder.setListener(new IDialogListener() {
                        @Override
                        public void onDialogAction(String s, String s1) {
                            if (s1.equals("redeem")) {
                                // The follow-up URL takes precedence over the virtual prize URL
                                // when both are set.
                                if (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url())) {

                                    AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getFollow_up_ext_url(), false, false, null);
                                } else  if (!StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()) ) {
                                    AppUtils.openUrl(getBaseActivity(), item.getContent().isUse_restricted_internal_browser(), item.getContent().getVirtualPrizeUrl(), false, false, null);
                                }
                            }
                        }
                    });
                    dialogBuilder.showDialog(getActivity());

                    // Only a reward holder's views are refreshed in place. For other holders, the
                    // adapter refresh at 251 is all that happens.
                    if (mViewHolder instanceof RewardViewHolder) {
                        RewardViewHolder rewardViewHolder = (RewardViewHolder)mViewHolder;
                        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                                (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl()))    ) {

                            // Cards with only a virtual prize URL drop the coin icon and label, so
                            // the button reads as "view reward" instead of a price.
                            rewardViewHolder.redeem_button_coin_icon.setVisibility(View.GONE);
                            rewardViewHolder.redeem_button_redeem_lable.setVisibility(View.GONE);

                            rewardViewHolder.redeem_button_coin_amount.setText(getContext().getString(R.string.text_view_reward));
                        } else {

                            rewardViewHolder.redeem_button_coin_icon.setVisibility(View.VISIBLE);
                            rewardViewHolder.redeem_button_redeem_lable.setVisibility(View.VISIBLE);
                            rewardViewHolder.redeem_button_coin_amount.setText(StringUtils.formatRelativeNumber(item.getContent().getPointCost()));

                        }

                        if (item.getContent().display_quantity_available()) {
                            rewardViewHolder.availableredumptions.setVisibility(View.VISIBLE);
                            rewardViewHolder.availableredumptions.setText(getContext().getString(R.string.remaining, String.format(Locale.getDefault(), "%,d", item.getContent().getQuantity_available())));

                        } else {
                            rewardViewHolder.availableredumptions.setVisibility(View.GONE);

                        }

                        final String contentId = String.valueOf(item.getContent().getId());
                        // Cards with only a virtual prize URL stay fully opaque. Others dim to 0.6
                        // once the local count reaches the maximum.
                        if (StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) &&
                                (!StringUtils.isBlank(item.getContent().getFollow_up_ext_url()) || !StringUtils.isBlank(item.getContent().getVirtualPrizeUrl())) ) {

                            rewardViewHolder.btnReward.setAlpha(1F);
                        } else {
                            if ( ObvomexPrefs.getAppPrefs(getContext()).getNoOfRedumptionPerUserPerRewardCard(AppDelegate.getUserManager().getUser().getId(), contentId) >= item.getContent().getMax_redemption_per_user()) {
                                rewardViewHolder.btnReward.setAlpha(0.6f);
                            } else {

                                rewardViewHolder.btnReward.setAlpha(1F);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    showResponseError(response);
                }
            }
        });

    }

    /**
     * Sends the chosen option and copies the returned percentages into the item. It then reports
     * feed completion and, if that succeeds, redraws the poll card with results.
     */
    private void requestPollsVote(final NewsFeedItem item, final BaseViewHolder mViewHolder) {
        // The option id is read once here. The vote sent, the id saved at 296 and the highlighted
        // row at 332 all use this one value.
        final long chosenPollOptionId = item.getContent().getChoosen_poll_option_id();
        getBaseActivity().showProgressDialog(R.string.dialog_msg_wait);
        RestContext.pollsVotyeAsync(chosenPollOptionId, AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (!isAlive()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {

                    // A successful vote response is expected to be a PollsOption. Any other type
                    // throws here.
                    PollsOption pollsOption = (PollsOption)response;

                    // Maps option id to new percentage. Local options whose id is absent from the
                    // response keep their old percentage. If an id repeats, the last one wins.
                    HashMap<Long, Integer> itemUpdated = new HashMap<>();
                    int i;
                    for (i = 0; i < pollsOption.getOptions().size(); i++) {
                        itemUpdated.put(pollsOption.getOptions().get(i).get_id(), pollsOption.getOptions().get(i).getPercentage());
                    }
                    for (i = 0; i < item.getContent().getOptions().size(); i++) {
                        if (itemUpdated.containsKey(item.getContent().getOptions().get(i).get_id())) {
                            item.getContent().getOptions().get(i).setPercentage(itemUpdated.get(item.getContent().getOptions().get(i).get_id()));
                        }
                    }

                    final MainUser mainUser = AppSession.getInstance().getMainUser();
                    // Completion is reported only after a successful vote. Attempts, the analytics
                    // event and the saved choice all depend on it succeeding.
                    RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
                        @Override
                        public void onResult(Response response) {
                            if (response.isSuccess()) {

                                FeedCompletionResponse feedCompletion = (FeedCompletionResponse) response;
                                mainUser.setUser_attempts(feedCompletion.getUser_attempts());
                                AppSession.getInstance().setMainUser(mainUser);
                                AppDelegate.getInstance().getGoogleAnalyticsProvider().sendGAEvent(GoogleAnalyticsProvider.CATEGORY_POLL, item.getContent().getTitle(), GoogleAnalyticsProvider.QUIZ_POLL_LABEL_COMPLETE);

                                // The choice is saved only after completion succeeds. If
                                // completion fails, the item keeps the new percentages but no
                                // choice is stored.
                                ObvomexPrefs.getAppPrefs(getActivity()).setChoosenPollOptionId(AppDelegate.getUserManager().getUser().getId(), item.getId(), chosenPollOptionId);
                                dismissProgressDialog();
                                if (mViewHolder instanceof PollsViewHolder) {
                                    PollsViewHolder pollsViewHolder = (PollsViewHolder)mViewHolder;

                                    pollsViewHolder.tvPollTitle.setText(getString(R.string.poll_result_label) + " " + item.getContent().getTitle());

                                    pollsViewHolder.tvpollRewardpoints.setText(getString(R.string.earned_label) + " " + StringUtils.formatRelativeNumber(item.getContent().getTotal_points()) + " " + AppSession.getInstance().getObvoMexClient().getCoins_name().toUpperCase() + "!");
                                    pollsViewHolder.tvpollRewardpoints.setVisibility(View.VISIBLE);
                                    pollsViewHolder.btnVote.setVisibility(View.GONE);
                                    pollsViewHolder.btnVoted.setVisibility(View.VISIBLE);

                                    if (item.getContent().isAllow_ad_followup()) {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.earn_more_point));
                                    } else {
                                        pollsViewHolder.btnVoted.setText(getString(R.string.voted_text));
                                    }

                                    long votedOption = chosenPollOptionId;
                                    int i;
                                    // optionHolderArray is indexed by option position. The loops
                                    // below assume at most four options.
                                    int optionLength = item.getContent().getOptions().size();
                                    // Hide the option rows that this poll does not use
                                    for (i = item.getContent().getOptions().size(); i < 4; i++) {
                                        pollsViewHolder.optionHolderArray[i].pollOptionView.setVisibility(View.GONE);
                                    }

                                    for (i = 0; i < optionLength; i++) {

                                        PollsOptionContent dataItem = item.getContent().getOptions().get(i);
                                        final PollOptionHolder polOptionView = pollsViewHolder.optionHolderArray[i];

                                        polOptionView.pollOptionView.setVisibility(View.VISIBLE);
                                        polOptionView.pollDescription.setText(dataItem.getDescription());

                                        populatePollImageInfo(dataItem, polOptionView, i);

                                        // The voted option gets the blue bar and every other
                                        // option the grey one.
                                        if (votedOption == dataItem.get_id()) {
                                            polOptionView.percentageDisplay.setProgressDrawable(AppUtils.changeDrawableLayerList(
                                                    getContext(),
                                                    R.drawable.poll_percentage_progress_bar_blue, android.R.id.progress));
                                        } else {
                                            polOptionView.percentageDisplay.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.poll_percentage_progress_bar_grey));
                                        }

                                        polOptionView.percentageDisplay.setProgress(dataItem.getPercentage());
                                        polOptionView.tvPercentage.setText(dataItem.getPercentage() + "%");
                                        // The tick is hidden once results are shown. The
                                        // percentage text and bar take its place.
                                        polOptionView.ivTickImage.setVisibility(View.INVISIBLE);
                                        polOptionView.tvPercentage.setVisibility(View.VISIBLE);
                                        polOptionView.percentageDisplay.setVisibility(View.VISIBLE);

                                    }
                                    // Redraws the list so adapter-bound rows match the updated
                                    // item.
                                    mAdapter.notifyDataSetChanged();

                                }
                            } else {
                                dismissProgressDialog();
                                showResponseError(response);
                                return;
                            }

                        }
                    });

                } else {
                    getBaseActivity().showResponseError(response);
                }
            }
        });

    }

}
