/* Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing); written for this project
 * from its callers, which use only the product-type names. */
package com.android.billingclient.api;

/** The client of Google Play's billing service. */
public abstract class BillingClient {

    /** The kinds of products: one-time in-app products and subscriptions. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
