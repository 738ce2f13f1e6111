/* Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient:billing, v4 API shape);
 * written for this project from its callers. */
package com.android.billingclient.api;

/** Hears how BillingClient.startConnection ended, and when an open connection is lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
