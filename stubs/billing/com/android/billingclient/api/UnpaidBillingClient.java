/* Stand-in for the Google Play store behind Google Play Billing's BillingClient (com.android.billingclient:billing);
 * written for this project. There is no store here, so the client answers as a store would for a user who has paid
 * for nothing: it connects, knows no products (no SKU details, so no prices), owns no purchases, and any purchase
 * flow ends with USER_CANCELED. Nothing in it can be switched to let a purchase through. */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/** The BillingClient that BillingClient.newBuilder() builds. Every answer comes on the main thread. */
final class UnpaidBillingClient extends BillingClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1;
    private static final int CLOSED = 2;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    UnpaidBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    @Override
    public boolean isReady() {
        return state == CONNECTED;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        if (state == CLOSED) {
            post(() -> listener.onBillingSetupFinished(
                    result(BillingResponseCode.DEVELOPER_ERROR, "Client was already closed and can't be reused.")));
            return;
        }
        state = CONNECTED;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    @Override
    public void endConnection() {
        state = CLOSED;
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        String type = params.getSkuType();
        if (!SkuType.INAPP.equals(type) && !SkuType.SUBS.equals(type)) {
            post(() -> listener.onSkuDetailsResponse(
                    result(BillingResponseCode.DEVELOPER_ERROR, "Unknown SKU type " + type), null));
            return;
        }
        // The store lists no products, so no id has details.
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), new ArrayList<SkuDetails>()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        // The purchase sheet opens and closes without a payment.
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "No payment was made."), null));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = isReady() ? result(BillingResponseCode.OK, "") : disconnected();
        post(() -> listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>()));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = isReady() ? notOwned() : disconnected();
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    @Override
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = isReady() ? notOwned() : disconnected();
        post(() -> listener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult notOwned() {
        return result(BillingResponseCode.ITEM_NOT_OWNED, "The user does not own this purchase.");
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The client is not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
