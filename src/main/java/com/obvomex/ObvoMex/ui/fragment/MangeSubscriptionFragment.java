package com.obvomex.ObvoMex.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The VIP user's own subscription (ProfileActivity "show subscription"): whether the user is a VIP, the VIP
 * subscriptions the store holds for them, with a link to manage them in Google Play, and the community's
 * "change my plan" page when the server gives one.
 */
public class MangeSubscriptionFragment extends BaseFragment implements BillingManager.BillingListener, View.OnClickListener {

    private static final String PLAY_SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";

    private final int billingManagerRequestToken = hashCode();
    private final List<BillingManager.Purchase> storeSubscriptions = new ArrayList<>();
    private SubscriptionResponse subscriptionResponse;
    private TextView tvStatus, tvStoreSubscriptions, tvManageInPlay, tvChangeMyPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getBaseActivity().getBillingManager().addListener(billingManagerRequestToken, this);
        getBaseActivity().getBillingManager().bind();
        getBaseActivity().getBillingManager().requestGetPurchases(billingManagerRequestToken, "subs", null);
        requestSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage_subscription, container, false);
        int themeColor = AppUtils.getObvomexPrimaryColorCms(getContext());
        tvStatus = (TextView) view.findViewById(R.id.tv_subscription_status);
        tvStoreSubscriptions = (TextView) view.findViewById(R.id.tv_store_subscriptions);
        tvManageInPlay = (TextView) view.findViewById(R.id.tv_manage_in_play);
        tvChangeMyPlan = (TextView) view.findViewById(R.id.tv_change_my_plan);
        for (TextView button : new TextView[]{tvManageInPlay, tvChangeMyPlan}) {
            button.setBackgroundColor(themeColor);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.manage_subscription_title);
    }

    @Override
    protected void onUpdateUI() {
        if (tvStatus == null) {
            return;
        }
        MainUser user = AppSession.getInstance().getMainUser();
        tvStatus.setText(user != null && user.isObvoMexVip() ? R.string.manage_subscription_vip : R.string.manage_subscription_not_vip);
        if (storeSubscriptions.isEmpty()) {
            tvStoreSubscriptions.setText(R.string.manage_subscription_store_none);
            tvManageInPlay.setVisibility(View.GONE);
        } else {
            StringBuilder text = new StringBuilder();
            for (BillingManager.Purchase purchase : storeSubscriptions) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(getString(R.string.manage_subscription_store_item, getSubscriptionName(purchase.getProductId())));
            }
            tvStoreSubscriptions.setText(text);
            tvManageInPlay.setVisibility(View.VISIBLE);
        }
        boolean canChangePlan = subscriptionResponse != null && !StringUtils.isBlank(subscriptionResponse.getChange_my_plan_url());
        tvChangeMyPlan.setVisibility(canChangePlan ? View.VISIBLE : View.GONE);
    }

    private String getSubscriptionName(String productId) {
        if (productId.equals(getString(R.string.IAP_VIP_MONTHLY))) {
            return getString(R.string.package_period_monthly);
        }
        if (productId.equals(getString(R.string.IAP_VIP_YEARLY))) {
            return getString(R.string.package_period_yearly);
        }
        if (productId.equals(getString(R.string.IAP_VIP_NON_RENEWABLE))) {
            return getString(R.string.package_period_fixed);
        }
        return productId;
    }

    /**
     * The server's page for changing the plan, loaded in the background.
     */
    private void requestSubscription() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.getSubscription();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.isSuccess() && response instanceof SubscriptionResponse) {
                            subscriptionResponse = (SubscriptionResponse) response;
                        }
                        if (isAlive()) {
                            onUpdateUI();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_manage_in_play:
                // Google Play's own page for the user's subscriptions, at the first one of this app.
                Uri uri = Uri.parse(PLAY_SUBSCRIPTIONS_URL).buildUpon()
                        .appendQueryParameter("sku", storeSubscriptions.get(0).getProductId())
                        .appendQueryParameter("package", getActivity().getPackageName())
                        .build();
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.tv_change_my_plan:
                AppUtils.openUrl(getActivity(), subscriptionResponse.getChange_my_plan_url(),
                        subscriptionResponse.getChange_my_plan_url_embedded(), true, null);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getBaseActivity() != null) {
            getBaseActivity().getBillingManager().removeListener(billingManagerRequestToken);
            getBaseActivity().getBillingManager().unbind();
        }
    }

    @Override
    public void onReady() {
    }

    /**
     * One of the user's subscriptions in the store.
     */
    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
        if (purchase == null) {
            return;
        }
        storeSubscriptions.add(purchase);
        if (isAlive()) {
            onUpdateUI();
        }
    }

    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {
    }

    @Override
    public void onPurchaseError(int errorCode) {
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
    }
}
