/* Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing, v4 API shape); written for
 * this project from its callers (the app's BillingManager). The Play store cannot be had here: newBuilder() builds an
 * UnpaidBillingClient, which connects, owns no purchases, knows no products and lets no purchase through. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/** The client of Google Play's billing service. */
public abstract class BillingClient {

    /** The kinds of products: one-time in-app products and subscriptions. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Result codes of BillingResult.getResponseCode(). */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Whether the client is connected to the billing service. */
    public abstract boolean isReady();

    /** Connects to the billing service; the listener hears the outcome on the main thread. */
    public abstract void startConnection(BillingClientStateListener listener);

    /** Closes the connection; the client cannot be connected again afterwards. */
    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    /**
     * Opens the store's purchase sheet. The returned result says whether the sheet opened; the purchase itself is
     * reported to the PurchasesUpdatedListener given to the builder.
     */
    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    /** The purchases the user owns of the given SkuType. */
    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

    /** Builds a BillingClient; a PurchasesUpdatedListener and enablePendingPurchases() are required. */
    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new UnpaidBillingClient(listener);
        }
    }
}
