package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.FeedCompletionResponse;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A challenge card ("clientchallenge", extra challenge_detail_fragment_challenge: the card
 * as JSON) on its own screen: what to do, what it earns, and the button that takes it. Taking it
 * opens the challenge's link, when it has one, and tells the server the challenge is done; the
 * server counts the attempt (and pays the card's points). The follow-up message of the card is
 * then shown, with its link (follow-up or virtual prize) when there is one, and the feeds hear
 * ACTION_USER_FEED_COMPLETE ("item": the card id).
 */
public class ChallengeDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_CHALLENGE = "challenge_detail_fragment_challenge";
    private static final String ACTION_USER_FEED_COMPLETE = "com.obvomex.ObvoMex.intent.action.ACTION_USER_FEED_COMPLETE";

    private NewsFeedItem item;
    private TextView tvTitle;
    private TextView tvText;
    private TextView tvInfo;
    private Button btnAction;
    private Button btnFollowUp;
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_CHALLENGE), NewsFeedItem.class);
        if (item == null || item.getContent() == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_card_detail);
        ActionBarUtils.setTitle(this, item.getContent().getTitle());
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        initViews();
    }

    private void initViews() {
        NewsFeedItemContent content = item.getContent();
        ImageView ivImage = (ImageView) findViewById(R.id.card_detail_image);
        if (content.getImages() != null && content.getImages().getThumbnail() != null
                && !StringUtils.isBlank(content.getImages().getThumbnail().getOriginalUrl())) {
            ivImage.setVisibility(View.VISIBLE);
            ImageHelper.displayDefaultImage(content.getImages().getThumbnail().getOriginalUrl(), ivImage);
        }
        tvTitle = (TextView) findViewById(R.id.card_detail_title);
        tvText = (TextView) findViewById(R.id.card_detail_text);
        tvInfo = (TextView) findViewById(R.id.card_detail_info);
        btnAction = (Button) findViewById(R.id.card_detail_action);
        btnFollowUp = (Button) findViewById(R.id.card_detail_second_action);

        tvTitle.setText(StringUtils.isBlank(content.getInitial_message_title()) ? content.getTitle() : content.getInitial_message_title());
        tvText.setText(StringUtils.isBlank(content.getInitial_message_description()) ? content.getCaption() : content.getInitial_message_description());
        int themeColor = AppUtils.getObvomexPrimaryColorCms(this);
        tvInfo.setTextColor(themeColor);
        if (content.getTotal_points() > 0) {
            tvInfo.setText(getString(R.string.screensb_challenge_earn, StringUtils.formatRelativeNumber(content.getTotal_points()), getCoinsName()));
            tvInfo.setVisibility(View.VISIBLE);
        }
        btnAction.setBackgroundColor(themeColor);
        btnAction.setText(StringUtils.isBlank(content.getCta_button_text()) ? getString(R.string.screensb_challenge_take) : content.getCta_button_text());
        btnAction.setOnClickListener(this);
        btnFollowUp.setTextColor(themeColor);
        btnFollowUp.setOnClickListener(this);
    }

    private String getCoinsName() {
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            return AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        return getString(R.string.label_coins).toLowerCase();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_detail_action) {
            if (completed) {
                finish();
            } else {
                takeChallenge();
            }
        } else if (v.getId() == R.id.card_detail_second_action) {
            openLink(getFollowUpUrl());
        }
    }

    private void takeChallenge() {
        if (!checkGuestUserWithWarning()) {
            return;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        NewsFeedItemContent content = item.getContent();
        int attempts = user.hasUserHaveAttempts(item.getId(), content.getPer_user_daily_participation_cap(), content.getPer_user_participation_cap());
        if (attempts == MainUser.ATTEMPTS_DAILY_CAP_REACHED) {
            showWarningDialog(getString(R.string.warning_challenge_complete_per_day));
            return;
        }
        if (attempts == MainUser.ATTEMPTS_TOTAL_CAP_REACHED) {
            showWarningDialog(StringUtils.isBlank(content.getAlert_description())
                    ? getString(R.string.message_challenge_already_completed) : content.getAlert_description());
            return;
        }
        openLink(content.getUrl());
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.feedCompletionAsync(item.getId(), item.getType(), new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (!response.isSuccess()) {
                    showResponseError(response);
                    return;
                }
                MainUser mainUser = AppSession.getInstance().getMainUser();
                if (response instanceof FeedCompletionResponse) {
                    mainUser.setUser_attempts(((FeedCompletionResponse) response).getUser_attempts());
                }
                mainUser.addUnlockedContent(String.valueOf(item.getId()));
                AppDelegate.getUserManager().save();
                Intent intent = new Intent(ACTION_USER_FEED_COMPLETE).setPackage(getPackageName());
                intent.putExtra("item", item.getId());
                sendBroadcast(intent);
                showFollowUp();
            }
        });
    }

    /**
     * The card's follow-up message after the challenge is done, and its link.
     */
    private void showFollowUp() {
        completed = true;
        NewsFeedItemContent content = item.getContent();
        tvTitle.setText(StringUtils.isBlank(content.getFollow_up_message_title()) ? getString(R.string.title_congrats) : content.getFollow_up_message_title());
        if (!StringUtils.isBlank(content.getFollow_up_message_description())) {
            tvText.setText(content.getFollow_up_message_description());
        } else if (content.getTotal_points() > 0) {
            tvText.setText(getString(R.string.earned_for_completing_challenge, StringUtils.formatRelativeNumber(content.getTotal_points()) + " " + getCoinsName()));
        } else {
            tvText.setText(getString(R.string.message_challenge_already_completed));
        }
        if (!StringUtils.isBlank(content.getInstantReward())) {
            tvInfo.setText(content.getInstantReward());
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        btnAction.setText(R.string.title_done);
        if (!StringUtils.isBlank(getFollowUpUrl())) {
            btnFollowUp.setText(StringUtils.isBlank(content.getFollow_up_ext_button_label())
                    ? getString(R.string.button_view_reward) : content.getFollow_up_ext_button_label());
            btnFollowUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The follow-up link, else the virtual prize.
     */
    private String getFollowUpUrl() {
        NewsFeedItemContent content = item.getContent();
        return StringUtils.isBlank(content.getFollow_up_ext_url()) ? content.getVirtualPrizeUrl() : content.getFollow_up_ext_url();
    }

    private void openLink(String url) {
        if (!StringUtils.isBlank(url)) {
            AppUtils.openUrl(this, item.getContent().isUse_restricted_internal_browser(), url,
                    !item.getContent().isOpen_externally_on_android(), true, null);
        }
    }
}
