package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.ObvoMexClient;
import com.obvomex.ObvoMex.api.model.response.obvomex.Packages;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

/**
 * Shown instead of the VIP popup when content is locked to subscription packages that the community does not sell
 * in the Android app (new subscriptions on, not enabled for Android): it says so and offers the packages page of
 * the community's web site, when the client settings give one.
 */
public class PackageLockedActivity extends BaseActivity implements View.OnClickListener {

    private String packagesUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_locked);
        packagesUrl = getPackagesUrl();
        initViews();
    }

    private void initViews() {
        int themeColor = AppUtils.getObvomexPrimaryColorCms(this);
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_package_locked);
        TextView tvTitle = (TextView) findViewById(R.id.tv_package_locked_title);
        TextView tvSeePackages = (TextView) findViewById(R.id.tv_see_packages);
        TextView tvClose = (TextView) findViewById(R.id.tv_close_package_locked);

        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        SubscriptionControlBean controls = client == null ? null : client.getSubscription_controls();
        if (controls != null && !StringUtils.isBlank(controls.getSubscription_icon())) {
            ImageHelper.displayDefaultImage(controls.getSubscription_icon(), ivIcon);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        tvTitle.setTextColor(themeColor);

        if (StringUtils.isBlank(packagesUrl)) {
            tvSeePackages.setVisibility(View.GONE);
        } else {
            tvSeePackages.setBackgroundColor(themeColor);
            tvSeePackages.setTextColor(Color.WHITE);
            tvSeePackages.setOnClickListener(this);
        }
        tvClose.setTextColor(themeColor);
        tvClose.setOnClickListener(this);
    }

    /**
     * The community web site's packages page (base URL + the packages path), or null.
     */
    private static String getPackagesUrl() {
        ObvoMexClient client = AppSession.getInstance().getObvoMexClient();
        if (client == null || StringUtils.isBlank(client.getCommunity_base_url())) {
            return null;
        }
        Packages packages = client.getPackages();
        if (packages == null || StringUtils.isBlank(packages.getUrlPath())) {
            return null;
        }
        return client.getCommunity_base_url() + packages.getUrlPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_see_packages:
                AppUtils.openUrl(this, packagesUrl, false, true, null);
                finish();
                break;
            case R.id.tv_close_package_locked:
                finish();
                break;
        }
    }
}
