package com.obvomex.ObvoMex.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItemContent;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * A referral card (a challenge of child card type 1; extra referral_feed_item: the card as
 * JSON) on its own screen: the program, what a recruited friend earns the user, and "Recruit now",
 * which shares the community link of the card with the user's username as "ref", so the server
 * knows who referred the friend who joins through it.
 */
public class ReferralDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_REFERRAL = "referral_feed_item";

    private NewsFeedItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = ConversionHelper.objectFromJson(getIntent().getStringExtra(EXTRA_REFERRAL), NewsFeedItem.class);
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
        ((TextView) findViewById(R.id.card_detail_title)).setText(content.getTitle());
        ((TextView) findViewById(R.id.card_detail_text)).setText(content.getCaption());
        int themeColor = AppUtils.getObvomexPrimaryColorCms(this);
        if (content.getTotal_points() > 0) {
            TextView tvInfo = (TextView) findViewById(R.id.card_detail_info);
            tvInfo.setTextColor(themeColor);
            tvInfo.setText(getString(R.string.screensb_referral_earn, StringUtils.formatRelativeNumber(content.getTotal_points()), getCoinsName()));
            tvInfo.setVisibility(View.VISIBLE);
        }
        Button btnRecruit = (Button) findViewById(R.id.card_detail_action);
        btnRecruit.setBackgroundColor(themeColor);
        btnRecruit.setText(AppDelegate.getInstance().getReferralProgramCtaText());
        btnRecruit.setOnClickListener(this);
    }

    private String getCoinsName() {
        if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getCoins_name())) {
            return AppSession.getInstance().getObvoMexClient().getCoins_name();
        }
        return getString(R.string.label_coins).toLowerCase();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_detail_action && checkGuestUserWithWarning()) {
            String link = getReferralLink();
            if (StringUtils.isBlank(link)) {
                showWarningDialog(getString(R.string.vr_something_went_wrong));
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, item.getContent().getTitle());
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_feed_card_sms) + " " + link);
            startActivity(Intent.createChooser(share, getString(R.string.cta_action_share)));
        }
    }

    /**
     * The card's own link, else its community page, with "ref" = the user's username; null when
     * there is neither.
     */
    private String getReferralLink() {
        String base = item.getContent().getUrl();
        if (StringUtils.isBlank(base)) {
            base = AppUtils.getShareUrl(true, item.getId(), false);
        }
        if (StringUtils.isBlank(base)) {
            return null;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        return Uri.parse(base.trim()).buildUpon().appendQueryParameter("ref", user.getUsername()).build().toString();
    }
}
