/* Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient:billing, v4 API shape);
 * written for this project from its callers. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    /** skuDetailsList is null unless the result is OK. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
