/* Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient:billing, v4 API shape);
 * written for this project from its callers. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
