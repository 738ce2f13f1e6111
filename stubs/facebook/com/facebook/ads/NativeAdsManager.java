/* Stand-in for Facebook Audience Network's NativeAdsManager; written for this project from its callers. No ads are
 * served here: loadAds reports a no-fill error to the listener (on the main thread) and there is never a next ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Loads a batch of native ads for one placement and hands them out one at a time. */
public class NativeAdsManager {

    /** Hears whether a batch loaded. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Asks for ads; none can be had, so the listener hears a no-fill error. */
    public void loadAds() {
        final Listener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onAdError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill: ads are not available"));
            }
        });
    }

    /** Whether a batch has loaded; never here. */
    public boolean isLoaded() {
        return false;
    }

    /** The next ad of the batch, or null when there is none (always here). */
    public NativeAd nextNativeAd() {
        return null;
    }
}
