package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A deal card the server says is still on (the card as JSON under extra_quiz_feed_item, as
 * NewsFeedFragment sends it after GetDealDetail) on its own screen: the offer, until when it runs,
 * how many are left, and "Redeem now". Redeeming goes to the server; then the card's follow-up
 * message is shown with its link. A deal that has ended meanwhile, or whose last one was just
 * taken, is told to the feeds (ACTION_DEAL_HAS_EXPIRED / ACTION_DEAL_SOLD_OUT, "item": the card
 * id).
 */
public class DealsDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DEAL = "extra_quiz_feed_item";
    private static final String ACTION_DEAL_HAS_EXPIRED = "com.obvomex.ObvoMex.intent.action.ACTION_DEAL_HAS_EXPIRED";
    private static final String ACTION_DEAL_SOLD_OUT = "com.obvomex.ObvoMex.intent.action.ACTION_DEAL_SOLD_OUT";
    /**
     * The server's answer to redeeming a deal that has ended, as for GetDealDetail.
     */
    private static final int HTTP_DEAL_EXPIRED = 406;

    private NewsFeedItem item;
    private TextView tvTitle;
    private TextView tvText;
    private TextView tvInfo;
    private Button btnRedeem;
    private Button btnFollowUp;
    private boolean redeemed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_DEAL), NewsFeedItem.class);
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
        btnRedeem = (Button) findViewById(R.id.card_detail_action);
        btnFollowUp = (Button) findViewById(R.id.card_detail_second_action);

        tvTitle.setText(content.getTitle());
        tvText.setText(content.getCaption());
        int themeColor = AppUtils.getObvomexPrimaryColorCms(this);
        tvInfo.setTextColor(themeColor);
        showDealInfo();
        btnRedeem.setBackgroundColor(themeColor);
        btnRedeem.setText(StringUtils.isBlank(content.getRedeem_button_text()) ? getString(R.string.button_redeem_now) : content.getRedeem_button_text());
        btnRedeem.setOnClickListener(this);
        btnFollowUp.setTextColor(themeColor);
        btnFollowUp.setOnClickListener(this);
    }

    /**
     * Until when the deal runs and how many are left, as far as the card says.
     */
    private void showDealInfo() {
        StringBuilder info = new StringBuilder();
        Date end = item.getEndDate();
        if (end != null) {
            info.append(getString(R.string.screensb_deal_ends, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(end)));
        }
        Integer left = item.getContent().getQuantity_available();
        if (left != null) {
            if (info.length() > 0) {
                info.append('\n');
            }
            info.append(getString(R.string.screensb_deal_left, left));
        }
        tvInfo.setText(info);
        tvInfo.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_detail_action) {
            if (redeemed) {
                finish();
            } else {
                redeem();
            }
        } else if (v.getId() == R.id.card_detail_second_action) {
            AppUtils.openUrl(this, item.getContent().isUse_restricted_internal_browser(), getFollowUpUrl(), false, true, null);
        }
    }

    private void redeem() {
        if (!checkGuestUserWithWarning()) {
            return;
        }
        Date end = item.getEndDate();
        if (end != null && end.before(new Date())) {
            onDealExpired();
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.redeemUserRewardAsync(AppSession.getInstance().getMainUser().getId(), item, new OnResultListener<Response>() {
            @Override
            public void onResult(Response response) {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                if (response.isSuccess()) {
                    onRedeemed();
                } else if (response.getHttpStatusCode() == HTTP_DEAL_EXPIRED) {
                    onDealExpired();
                } else {
                    showResponseError(response);
                }
            }
        });
    }

    private void onRedeemed() {
        redeemed = true;
        NewsFeedItemContent content = item.getContent();
        content.decreaseQuantity_availableByOne();
        if (content.getQuantity_available() != null && content.getQuantity_available() == 0) {
            tellFeeds(ACTION_DEAL_SOLD_OUT);
        }
        showDealInfo();
        tvTitle.setText(StringUtils.isBlank(content.getFollow_up_message_title()) ? getString(R.string.title_congrats) : content.getFollow_up_message_title());
        tvText.setText(StringUtils.isBlank(content.getFollow_up_message_description()) ? getString(R.string.text_redeem_info) : content.getFollow_up_message_description());
        btnRedeem.setText(R.string.title_done);
        if (!StringUtils.isBlank(getFollowUpUrl())) {
            btnFollowUp.setText(StringUtils.isBlank(content.getFollow_up_ext_button_label())
                    ? getString(R.string.button_view_reward) : content.getFollow_up_ext_button_label());
            btnFollowUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The deal has ended: the feeds mark it, and the user is told and taken back.
     */
    private void onDealExpired() {
        item.getContent().setDealExpired(true);
        tellFeeds(ACTION_DEAL_HAS_EXPIRED);
        String text = item.getContent().getDeal_expired_text();
        showDialogWithOneButton(StringUtils.isBlank(text) ? getString(R.string.screensb_deal_expired) : text,
                getString(R.string.button_ok), new IDialogListener() {
                    @Override
                    public void onDialogAction(String tag, String action) {
                        finish();
                    }
                }, false);
    }

    private void tellFeeds(String action) {
        Intent intent = new Intent(action).setPackage(getPackageName());
        intent.putExtra("item", item.getId());
        sendBroadcast(intent);
    }

    /**
     * The follow-up link, else the virtual prize.
     */
    private String getFollowUpUrl() {
        NewsFeedItemContent content = item.getContent();
        return StringUtils.isBlank(content.getFollow_up_ext_url()) ? content.getVirtualPrizeUrl() : content.getFollow_up_ext_url();
    }
}
