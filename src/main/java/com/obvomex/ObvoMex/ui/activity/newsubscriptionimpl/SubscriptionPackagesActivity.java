package com.obvomex.ObvoMex.ui.activity.newsubscriptionimpl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.Constants;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.SubscriptionPackageData;
import com.obvomex.ObvoMex.api.model.response.SubscriptionResponse;
import com.obvomex.ObvoMex.api.model.response.UserSubscription;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PackagePlan;
import com.obvomex.ObvoMex.api.model.response.newsubscriptionflow.PlanSkus;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.fragment.dialog.IDialogListener;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The subscription packages on sale (AppDelegate.getSubscriptionPlans, loaded from the server when not yet loaded),
 * each with its billing periods and their prices. A period is bought in the store under the Android product id of
 * its PlanSkus ("subs" for monthly and yearly, "inapp" for the fixed period and the season pass); the purchase is
 * then saved on the server, and a package that ships merchandise goes on to ShippingInfoActivity for the address.
 * <p>
 * In: "fromManageScreen" (the user already subscribes) and Constants.SUBSCRIPTION_DETAIL (a SubscriptionResponse,
 * whose change-plan page is offered).
 */
public class SubscriptionPackagesActivity extends BaseActivity implements BillingManager.BillingListener {

    private static final int PERIOD_MONTHLY = 0;
    private static final int PERIOD_ANNUALLY = 1;
    private static final int PERIOD_FIXED = 3;
    private static final int PERIOD_SEASON_PASS = 4;
    /** The periods in the order they are shown; the numbers are those of PackagePlan.getPackagePrice. */
    private static final int[] PERIODS = {PERIOD_MONTHLY, PERIOD_ANNUALLY, PERIOD_SEASON_PASS, PERIOD_FIXED};

    private final int billingManagerRequestToken = hashCode();
    private PackagesAdapter adapter;
    private TextView tvMessage;
    private SubscriptionResponse subscriptionDetail;

    /** The period being bought: its package, its period number and its store product id. */
    private PackagePlan pendingPlan;
    private int pendingPeriod;
    private String pendingSku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_packages);
        setTitle(R.string.subscription_packages_title);
        getBillingManager().addListener(billingManagerRequestToken, this);
        getBillingManager().bind();

        tvMessage = (TextView) findViewById(R.id.tv_packages_message);
        adapter = new PackagesAdapter(this);
        ((ListView) findViewById(R.id.lv_packages)).setAdapter(adapter);

        if (getIntent().getBooleanExtra("fromManageScreen", false)) {
            showMessage(getString(R.string.subscription_packages_current));
            if (getIntent().getSerializableExtra(Constants.SUBSCRIPTION_DETAIL) instanceof SubscriptionResponse) {
                subscriptionDetail = (SubscriptionResponse) getIntent().getSerializableExtra(Constants.SUBSCRIPTION_DETAIL);
            }
        }
        setChangePlanButton();
        loadPackages();
    }

    @Override
    protected void onActivityDestroyed() {
        super.onActivityDestroyed();
        getBillingManager().removeListener(billingManagerRequestToken);
        getBillingManager().unbind();
    }

    private void setChangePlanButton() {
        if (subscriptionDetail == null || StringUtils.isBlank(subscriptionDetail.getChange_my_plan_url())) {
            return;
        }
        TextView tvChangePlan = (TextView) findViewById(R.id.tv_packages_change_plan);
        tvChangePlan.setVisibility(View.VISIBLE);
        tvChangePlan.setBackgroundColor(AppUtils.getObvomexPrimaryColorCms(this));
        tvChangePlan.setTextColor(Color.WHITE);
        tvChangePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(SubscriptionPackagesActivity.this, subscriptionDetail.getChange_my_plan_url(),
                        subscriptionDetail.getChange_my_plan_url_embedded(), true, null);
            }
        });
    }

    private void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The packages already loaded, or else those of the server (kept in AppDelegate for the whole app).
     */
    private void loadPackages() {
        SubscriptionPackageData plans = AppDelegate.getInstance().getSubscriptionPlans();
        if (plans != null) {
            showPackages(plans);
            return;
        }
        showProgressDialog(R.string.dialog_msg_wait);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.getSubscriptionPackages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        if (response.isSuccess() && response instanceof SubscriptionPackageData) {
                            AppDelegate.getInstance().setSubscriptionPlans((SubscriptionPackageData) response);
                            showPackages((SubscriptionPackageData) response);
                        } else {
                            showResponseError(response);
                            showPackages(null);
                        }
                    }
                });
            }
        }).start();
    }

    private void showPackages(SubscriptionPackageData plans) {
        List<PackagePlan> packages = plans == null ? null : plans.getPackage_plans();
        adapter.clear();
        if (packages == null || packages.isEmpty()) {
            showMessage(getString(R.string.subscription_packages_empty));
            return;
        }
        adapter.addAll(packages);
        adapter.notifyDataSetChanged();
    }

    // ---- buying ----------------------------------------------------------------------------------------------

    private void buy(PackagePlan plan, int period) {
        if (!checkGuestUserWithWarning()) {
            return;
        }
        PlanSkus skus = plan.getPlan() == null ? null : plan.getPlan().getSelectedPlan(period);
        String sku = skus == null ? null : skus.getAndroid_product_id();
        if (StringUtils.isBlank(sku)) {
            showWarningDialog(getString(R.string.inapp_fetch_product_error));
            return;
        }
        pendingPlan = plan;
        pendingPeriod = period;
        pendingSku = sku;
        boolean subscription = period == PERIOD_MONTHLY || period == PERIOD_ANNUALLY;
        getBillingManager().requestPurchase(billingManagerRequestToken, sku, subscription ? "subs" : "inapp");
    }

    @Override
    public void onPurchase(BillingManager.Purchase purchase) {
        if (purchase == null || pendingPlan == null || !purchase.getProductId().equals(pendingSku)) {
            return;
        }
        savePurchase(purchase, pendingPlan, pendingPeriod);
        pendingPlan = null;
        pendingSku = null;
    }

    /**
     * Tells the server which package and period the store purchase is for. The user is then a subscriber; a
     * package that ships merchandise asks for the address next.
     */
    private void savePurchase(BillingManager.Purchase purchase, final PackagePlan plan, final int period) {
        final boolean merchandise = isMerchandise(plan, period);
        String startDate = period == PERIOD_FIXED ? plan.getFixed_period_start_date() : null;
        String endDate = period == PERIOD_FIXED ? plan.getFixed_period_end_date() : null;
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.saveUserSubscriptionServerOneTimeAsync("" + plan.get_id(), merchandise, plan.getTitle(),
                purchase.getPurchaseToken(), getPlanType(period), purchase.getProductId(), startDate, endDate,
                new OnResultListener<Response>() {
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
                        MainUser user = AppSession.getInstance().getMainUser();
                        if (user != null && response instanceof UserSubscription) {
                            user.setIs_obvomex_vip(((UserSubscription) response).is_obvomex_vip());
                        }
                        getApplicationContext().sendBroadcast(new Intent("user_vip_purchase_success"));
                        if (merchandise) {
                            Intent intent = new Intent(SubscriptionPackagesActivity.this, ShippingInfoActivity.class);
                            intent.putExtra("package_plans", plan);
                            intent.putExtra("subscription_type", period);
                            startActivity(intent);
                            finish();
                        } else {
                            showDialogWithOneButton(getString(R.string.subscription_package_bought, plan.getTitle()),
                                    getString(R.string.button_ok), new IDialogListener() {
                                        @Override
                                        public void onDialogAction(String tag, String action) {
                                            finish();
                                        }
                                    }, false);
                        }
                    }
                });
    }

    /** The plan type the server keeps for a period (as CurrentPackagePlan.getType gives it back). */
    private static String getPlanType(int period) {
        switch (period) {
            case PERIOD_MONTHLY:
                return "monthly";
            case PERIOD_ANNUALLY:
                return "annually";
            case PERIOD_FIXED:
                return "fixed_period";
            default:
                return "season_pass";
        }
    }

    private static boolean isMerchandise(PackagePlan plan, int period) {
        switch (period) {
            case PERIOD_MONTHLY:
                return plan.isMonthly_merchandise_fulfillment();
            case PERIOD_ANNUALLY:
                return plan.isAnnually_merchandise_fulfillment();
            case PERIOD_FIXED:
                return plan.isFixed_period_merchandise_fulfillment();
            default:
                return plan.isSeason_pass_merchandise_fulfillment();
        }
    }

    private static boolean isOffered(PackagePlan plan, int period) {
        switch (period) {
            case PERIOD_MONTHLY:
                return plan.isMonthly_enabled();
            case PERIOD_ANNUALLY:
                return plan.isAnnually_enabled();
            case PERIOD_FIXED:
                return plan.isFixed_period_enabled();
            default:
                return plan.isSeason_pass_enabled();
        }
    }

    private String getPeriodLabel(PackagePlan plan, int period) {
        switch (period) {
            case PERIOD_MONTHLY:
                return getString(R.string.package_period_monthly);
            case PERIOD_ANNUALLY:
                return getString(R.string.package_period_yearly);
            case PERIOD_FIXED:
                return StringUtils.isBlank(plan.getFixed_period_label())
                        ? getString(R.string.package_period_fixed) : plan.getFixed_period_label();
            default:
                return StringUtils.isBlank(plan.getSeason_pass_label())
                        ? getString(R.string.package_period_season_pass) : plan.getSeason_pass_label();
        }
    }

    @Override
    public void onPurchaseError(int errorCode) {
        pendingPlan = null;
        pendingSku = null;
        showWarningDialog(getString(R.string.inapp_purchase_product_error));
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onSkuDetails(List<BillingManager.Sku> skus) {
    }

    @Override
    public void onGetPurchases(HashMap<String, BillingManager.Sku> purchases) {
    }

    @Override
    public void onPurchaseConsumed(BillingManager.Purchase purchase) {
    }

    @Override
    public void onPurchaseConsumeError(int errorCode) {
    }

    /**
     * One row a package: title, description, and a button for each period it is sold for, with the price the
     * community set for it.
     */
    private class PackagesAdapter extends BaseListAdapter<PackagePlan> {

        PackagesAdapter(Context context) {
            super(context, new ArrayList<PackagePlan>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_subscription_package, parent, false);
            }
            final PackagePlan plan = getItem(position);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_package_title);
            TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_package_description);
            LinearLayout llPeriods = (LinearLayout) convertView.findViewById(R.id.ll_package_periods);

            tvTitle.setText(plan.getTitle());
            tvTitle.setTextColor(getThemeColor());
            if (StringUtils.isBlank(plan.getAndroid_description())) {
                tvDescription.setVisibility(View.GONE);
            } else {
                tvDescription.setVisibility(View.VISIBLE);
                tvDescription.setText(Html.fromHtml(plan.getAndroid_description()));
            }

            llPeriods.removeAllViews();
            for (final int period : PERIODS) {
                if (!isOffered(plan, period)) {
                    continue;
                }
                TextView button = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = AppUtils.dpToPx(getContext(), 8);
                button.setLayoutParams(params);
                int padding = AppUtils.dpToPx(getContext(), 12);
                button.setPadding(padding, padding, padding, padding);
                button.setBackgroundColor(getThemeColor());
                button.setTextColor(Color.WHITE);
                button.setText(getString(R.string.package_period_price, getPeriodLabel(plan, period), plan.getPackagePrice(period)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buy(plan, period);
                    }
                });
                llPeriods.addView(button);
            }
            return convertView;
        }
    }
}
