package com.obvomex.ObvoMex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Test only: a Play store that knows some products, holds some purchases the user made, or takes a payment, in
 * place of the app's unpaid billing stand-in (com.android.billingclient.api.UnpaidBillingClient). What the test
 * does not set up is left to the stand-in itself, which answers unpaid.
 */
@Implements(className = "com.android.billingclient.api.UnpaidBillingClient", isInAndroidSdk = false)
public class ShadowStore {

    /** Products the store describes (productId -> type); empty: the stand-in answers. */
    static final List<String[]> products = new ArrayList<>();
    /** Purchases the user owns: {type, the store's JSON}. */
    static final List<String[]> owned = new ArrayList<>();
    /** When set, the next purchase flow is paid with this purchase JSON. */
    static String nextPayment;

    @RealObject
    private Object real;

    @Resetter
    public static void reset() {
        products.clear();
        owned.clear();
        nextPayment = null;
    }

    /** A purchase of a product, made for the account id (the app passes the user's email). */
    static String purchase(String productId, String token, String accountId) throws Exception {
        JSONObject json = new JSONObject();
        json.put("productId", productId);
        json.put("orderId", "GPA." + token);
        json.put("purchaseToken", token);
        json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        json.put("acknowledged", true);
        json.put("obfuscatedAccountId", accountId);
        return json.toString();
    }

    @Implementation
    protected void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) throws Exception {
        if (products.isEmpty()) {
            Shadow.directlyOn(real, "com.android.billingclient.api.UnpaidBillingClient", "querySkuDetailsAsync",
                    ReflectionHelpers.ClassParameter.from(SkuDetailsParams.class, params),
                    ReflectionHelpers.ClassParameter.from(SkuDetailsResponseListener.class, listener));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String[] product : products) {
            if (product[1].equals(params.getSkuType()) && params.getSkusList().contains(product[0])) {
                JSONObject json = new JSONObject();
                json.put("productId", product[0]);
                json.put("type", product[1]);
                json.put("price", "$4.99");
                json.put("price_amount_micros", 4990000L);
                json.put("price_currency_code", "USD");
                json.put("title", product[0]);
                found.add(new SkuDetails(json.toString()));
            }
        }
        post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    @Implementation
    protected BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws Exception {
        if (nextPayment == null) {
            return Shadow.directlyOn(real, "com.android.billingclient.api.UnpaidBillingClient", "launchBillingFlow",
                    ReflectionHelpers.ClassParameter.from(Activity.class, activity),
                    ReflectionHelpers.ClassParameter.from(BillingFlowParams.class, params));
        }
        final List<Purchase> paid = new ArrayList<>();
        paid.add(new Purchase(nextPayment, "test-signature"));
        nextPayment = null;
        final PurchasesUpdatedListener listener = ReflectionHelpers.getField(real, "purchasesUpdatedListener");
        post(() -> listener.onPurchasesUpdated(ok(), paid));
        return ok();
    }

    @Implementation
    protected void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) throws Exception {
        final List<Purchase> mine = new ArrayList<>();
        for (String[] purchase : owned) {
            if (purchase[0].equals(skuType)) {
                mine.add(new Purchase(purchase[1], "test-signature"));
            }
        }
        post(() -> listener.onQueryPurchasesResponse(ok(), mine));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).setDebugMessage("").build();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
