/* Stand-in for Facebook Audience Network's AudienceNetworkAds (com.facebook.android:audience-network-sdk); written
 * for this project from its callers. No ads are served here. */
package com.facebook.ads;

import android.content.Context;

/** Process-wide set-up of Audience Network. */
public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /** Would start the ad SDK; there is nothing to start. */
    public static void initialize(Context context) {
    }
}
